package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import wmmg.MIDletBoot;

/**
 * A progress value below 100 sets the message text. A value of 100 hands over to finishIfLoaded
 * instead.
 */
public abstract class LoadingScreen extends BaseScreen
{
    public String splashImage = "splash.png";
    
    private MIDletBoot midlet;
    public boolean loading;
    public String message;
    private StringBuffer messageBuffer;

    /**
     * What the MIDlet shows while loading, and the canvas that draws it; both are set by the
     * concrete loader.
     */
    public Displayable screen;
    public SplashCanvas canvas;

    /**
     * The only command of a fatal message. The shared commands do not exist yet while loading.
     */
    private Command exitCommand;

    public LoadingScreen( MIDletBoot midlet )
    {
        this.midlet = midlet;
        message = " ";
        messageBuffer = new StringBuffer( 20 );
    }
    
    public final void exitApp()
    {
        midlet.exit();
    }
    
    /**
     * Example: 42 gives "Laden...(42%)". At 100 the message stays as it was. refreshProgress runs
     * in both cases.
     */
    public final void setProgress( int progress )
    {
        if( progress == 100 ) finishIfLoaded();
        else
        {
            // Locks the shared buffer so concurrent calls cannot interleave their appends.
            synchronized( messageBuffer )
            {
                messageBuffer.setLength( 0 );
                messageBuffer.append( "Laden..." );
                messageBuffer.append( "(" );
                messageBuffer.append( progress );
                messageBuffer.append( "%)" );

                message = messageBuffer.toString();
            }
        }
        
        refreshProgress();
    }
    
    public abstract void refreshProgress();

    public final void finishIfLoaded()
    {
        if( settings.isLoaded() )
        {
            // A missing or empty name exits the app instead of showing the main screen.
            if( settings.getName() == null || settings.getName().length() == 0 )
            {
                canvas.getScreen().exitApp();
                return;
            }
            
            canvas.getScreen().showMain();
        }
    }
    
    public abstract void showScreen( String name, boolean restore );

    /**
     * Shows the first screen of the application: the start page, whose links lead on to the main
     * menu. With credentials MobileMapGuide has already opened it (the news page); without them it
     * is the browser's main page (the terms), through the tunnel request.
     */
    public void showMain()
    {
        if( settings.isCredentialsMissing() ) dataStore.getSettings().getImageCache().loadMainPage();
        else if( BrowserPage.getInstance() != null ) BrowserPage.getPageHost( BrowserPage.getInstance() ).refreshScreen();
        else presenter.showScreen( AppController.DEFAULT_SCREEN, false );
    }

    /**
     * Shows text in an alert over the loader. It works before the AppController exists. A fatal
     * message can only be left by its exit command, which ends the application; a non-fatal one is
     * dismissed back to the loader.
     */
    public void showMessage( String text, boolean fatal )
    {
        Alert alert = new Alert( null, text, null, fatal ? AlertType.ERROR : AlertType.WARNING );
        alert.setTimeout( Alert.FOREVER );
        if( fatal )
        {
            exitCommand = new Command( "Beenden", Command.EXIT, 1 );
            alert.addCommand( exitCommand );
            alert.setCommandListener( this );
            Constants.display.setCurrent( alert );
        }
        else Constants.display.setCurrent( alert, screen );
    }

    public void commandAction( Command c, Displayable d )
    {
        if( c == exitCommand ) exitApp();
    }
}
