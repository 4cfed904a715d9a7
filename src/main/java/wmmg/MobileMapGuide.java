/*
 * Handles the MIDlet lifecycle. The first startApp checks network permission and shows a splash
 * screen. It then builds the app singletons in order, advancing the progress bar, and turns each
 * kind of startup failure into a message on that screen. A later startApp after pauseApp only
 * restarts SMS listening and shows the first screen if nothing is displayed. destroyApp persists
 * state only if startup completed.
 */
package wmmg;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreFullException;

import unnamed.AppController;
import unnamed.AppState;
import unnamed.AudioEngine;
import unnamed.BaseScreen;
import unnamed.PersistentKeeper;
import unnamed.Constants;
import unnamed.FailoverHttpClient;
import unnamed.LoadingScreen;
import unnamed.MapController;
import unnamed.MapResources;
import unnamed.PendingList;
import unnamed.RecordStoreManager;
import unnamed.SplashScreen;
import unnamed.SmsMessenger;
import unnamed.StoredValue;

/**
 * Main MIDlet class.
 */
public class MobileMapGuide
    extends MIDletBoot {

  /**
   * Set by pauseApp and cleared at the end of every startApp, so it separates a resume from the
   * first start.
   */
  private boolean paused = false;
  /**
   * Set only when the whole startup sequence finished without a throwable; otherwise destroyApp
   * saves nothing.
   */
  private boolean started;

  public final void startApp() throws MIDletStateChangeException {
    // Stored globally so other classes can switch screens.
    Constants.display = Display.getDisplay(this);
    final Display display = Display.getDisplay(this);

    if (!paused) {
      LoadingScreen loader = new SplashScreen(this);
      try {
        try {
          // Opening a connection triggers the network permission check
          HttpConnection checkConn = (HttpConnection) Connector.open("http://127.0.0.1:80");
          checkConn.close();
        } catch (SecurityException se) {
          // A security failure is rethrown to the outer handler, which reports it. Any other
          // connection failure is ignored.
          throw se;
        } catch (Exception ex) {
          // expect a connection failure, which is ok because we are only testing for a SecurityException.
        }
        display.setCurrent(loader.screen);
        final FailoverHttpClient httpClient = new FailoverHttpClient();
        loader.setProgress(20);
        // The order matters: each step uses objects built earlier, such as the HTTP client passed
        // to the record store manager and to AppState.
        final RecordStoreManager recordStoreManager = RecordStoreManager.createInstance(httpClient);
        loader.setProgress(30);
        PersistentKeeper.create(this);
        loader.setProgress(40);
        final MapResources mapResources = new MapResources();
        final AppState core;
        // System.getProperty returns null when the handset does not define this property.
        final String imei = System.getProperty("com.sonyericsson.imei");
        core = AppState.create(mapResources, httpClient, getAppProperty("WF-Language"), imei);
        core.initData();
        core.activation = getAppProperty("WF-Activation");
        // An empty activation property is treated like a missing one.
        if (core.activation != null && core.activation.length() == 0) {
          core.activation = null;
        }
        // When activated, the user name comes from the descriptor and the stored user id is
        // cleared.
        if (core.activation != null) {
          recordStoreManager.setUserName(getAppProperty("WF-Uin"));
          core.userId = null;
        }
        loader.setProgress(60);
        System.gc();
        mapResources.loadTexts();
        loader.setProgress(70);
        PendingList.getInstance();
        core.core.start4();
        loader.setProgress(80);
        new AppController(this);
        // Stored settings are applied only when credentials are present.
        if (!recordStoreManager.isCredentialsMissing()) {
          core.getSettings().apply();
          Thread.yield();
        }
        try {
          String property = getAppProperty("MIDlet-For-Java-Verified");
          // A missing property yields null, so equals throws and the handler below leaves verified
          // unchanged.
          if (property.equals("1"))
            core.verified = true;
        } catch (Exception e) {
          // this is expected to fail for non-verified apps
        }

        loader.setProgress(90);
        recordStoreManager.loadTopRegions();
        recordStoreManager.loadLocator();
        StoredValue obj = recordStoreManager.loadUserRights();
        // Without stored rights, a default StoredValue is used.
        if (obj == null) {
          obj = new StoredValue();
        }
        core.setRenderer(obj);
        try {
         SmsMessenger.getInstance().startListening();
        } catch(SecurityException e) {
         // If receiving SMS is not permitted, the messenger is disposed and startup continues
         // after the message.
         SmsMessenger.getInstance().dispose();
         loader.showMessage("The application does not have the permision to receive messages."+
                "Please check the application permisions.", false);

        }
        loader.setProgress(100);
        // The audio backend starts only when a request is pending.
        if (core.pendingRequest != null) {
          AudioEngine.getInstance().startBackend();
        }
        started = true;
      } catch (IOException ioError) {
        loader.showMessage("RouteMate konnte die Verbindung zum Internet nicht herstellen. Bitte kontrollieren Sie Ihren Internet Zugangspunkt. Wenn das Problem bestehen bleibt, setzen Sie sich bitte mit Ihrem Telekommun Message: "+ioError.getMessage(), true);
      } catch (SecurityException error) {
        // A security failure can happen before the splash screen was shown, so it is set here.
        display.setCurrent(loader.screen);
        loader.showMessage("RouteMate hat nicht die Erlaubnis mit dem Internet zu verbinden. Bitte kontrollieren Sie Ihren Internet Zugangspunkt.", true);
      } catch (RecordStoreFullException fullError) {

        loader.showMessage("RouteMate konnte die Installation nicht beenden!"
          + " Ihr Handy hat nicht genug Kapazit\u00e4t um den zweiten Teil "
          + "der Installation zu speichern. "
          + "Bitte machen Sie mehr Speicherplatz frei "
          + "indem Sie andere Programme entfernen", true);

      } catch(OutOfMemoryError mError) {
        loader.showMessage("RouteMate konnte nicht gestartet werden. "
          + "Nicht genug Speicherplatz auf Ihrem Handy "
          + "vorhanden um RouteMate zu starten", true);

      } catch (VirtualMachineError vError) {
        loader.showMessage("RouteMate konnte nicht gestartet werden. "
          + "Ein VirtualMachineError ist beim starten RouteMate"
          + " aufgetreten. "
          + "Das Javasystem in Ihrem Handy ist vorraussichtlich kaputt. "
          + "Bitte kontaktieren Sie Ihren Telefonhersteller f\ufffdr "
          + "mehr Information.", true);
      } catch (Throwable thError) {
        loader.showMessage("Ein Problem, welches das Starten RouteMate nicht erm\u00f6glicht ist aufgetreten. "
          + "Bitte kontaktieren Sie die Kundenbetreuung mit der nachstehenden Information"+thError.toString(), true);
      }

    } else {

      try {
        // A missing SMS permission on resume is silently ignored.
        SmsMessenger.getInstance().startListening();
      } catch(SecurityException e) {

      }
      if (display.getCurrent() == null) {
        // nothing is on screen after resuming
        BaseScreen.presenter.showScreen(0, false);
      }
    }
    // Also reached after a failed first start, so a later startApp takes the resume branch.
    paused = false;
  }

  // called by the system to indicate that the MIDlet is entering the Paused state
  public final void pauseApp() {
    // The SMS connection closes while paused and is reopened by the next startApp.
    SmsMessenger.getInstance().closeConnection();
    paused = true;
  }

  // Saves the application state before the MIDlet is destroyed.
  public final void destroyApp(final boolean unconditional) {
    AppState appState;
    RecordStoreManager recordStoreManager;
    if (started) {
      // Listening stops before the state is written.
      SmsMessenger.getInstance().stopListening(unconditional);

      appState = AppState.getInstance();
      recordStoreManager = RecordStoreManager.getInstance();
      // Saves settings, navigation, locator and map page only when both singletons exist.
      if (appState != null && recordStoreManager != null) {
        recordStoreManager.saveSettings(appState);
        recordStoreManager.saveNavigation(appState);
        recordStoreManager.saveLocator();
        recordStoreManager.pushLocator();
        recordStoreManager.saveMapSettings(MapController.getCurrentPage());
        // The server list is written only when it is marked dirty.
        if (appState.display.dirty) {
          recordStoreManager.saveServerList(appState.display);
        }
      }
    }
  }

}
