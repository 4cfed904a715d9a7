/*
 * Start helper for the MIDlet in MicroEmulator (not part of the app): sets up BlueCove's emulated
 * Bluetooth stack in this JVM, starts the emulated GPS device when one is present, then hands the
 * remaining arguments to MicroEmulator (org.microemu.app.Headless, or org.microemu.app.Main with
 * "--window"). It reads commands from standard input, one a line, while the MIDlet starts too: a
 * wait runs at once, a shot once the screen shows anything (so a shot can show the loader), the
 * others once the start is done:
 *   key <code> [<code> ...]   press and release keys (e.g. -6 left soft key, -5 fire, 48-57 digits)
 *   hold <code> <ms>          press a key, keep it down ms milliseconds, release it (the map's key
 *                             thread acts on a key only while it is down, and repeats it)
 *   shot <file.png>           save the screen as PNG
 *   sms <from> <text>         deliver an incoming SMS on port 16235
 *   type <text>               the text typed on the keypad into the text box on display
 *   signin                    sign in with the server stand-in through the program's own
 *                             activation request (empty activation code): tries begin behind the
 *                             program's activation check, which no user path passes without a code
 *   wait <ms>                 pause
 *   gps off|on                the emulated GPS receiver goes quiet and drops its links, or sends again
 *   simulate                  the GPS the app starts next ("Route starten") is its route simulator
 *                             (AudioEngine.useSystemBackend, which nothing in the app sets)
 *   quit                      end the MIDlet and exit
 * End of input leaves the MIDlet running until it exits by itself.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.ui.CommandManager;
import org.microemu.device.j2se.J2SESoftButton;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public final class Launcher {

  private Launcher() {
  }

  /** Set once MicroEmulator's start (startApp) has returned. */
  private static volatile boolean started;

  public static void main(String[] args) throws Exception {
    List<String> rest = new ArrayList<String>(Arrays.asList(args));
    boolean window = rest.remove("--window");
    startBluetooth();
    new Thread("commands") {
      public void run() {
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
          String line;
          while ((line = in.readLine()) != null) {
            String w = line.trim().split("\\s+")[0];
            while (!started && !w.equals("wait") && !(w.equals("shot") && painted())) Thread.sleep(10);
            try {
              command(line.trim());
            } catch (Exception e) {
              System.out.println(line + ": " + e);
            }
          }
        } catch (Exception e) {
          System.out.println("commands: " + e);
        }
      }
    }.start();
    if (window) {
      org.microemu.app.Main.main(rest.toArray(new String[0]));
    } else {
      org.microemu.app.Headless.main(rest.toArray(new String[0]));
    }
    started = true;
  }

  /** Whether the emulated screen shows anything yet: the program has put a screen on display. */
  private static boolean painted() {
    return DeviceFactory.getDevice() != null && MIDletBridge.getMIDletAccess() != null
        && MIDletBridge.getMIDletAccess().getDisplayAccess() != null
        && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() != null
        && ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage() != null;
  }

  /** One simulated Bluetooth radio in this JVM; every MIDlet thread uses the same stack. */
  public static void startBluetooth() throws Exception {
    BlueCoveImpl.useThreadLocalBluetoothStack();
    BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
    BlueCoveImpl.setConfigProperty("bluecove.emu.rmiRegistryPort", "0");
    Object id = BlueCoveImpl.getThreadBluetoothStackID();
    BlueCoveImpl.setDefaultThreadBluetoothStackID(id);
    BlueCoveImpl.releaseThreadBluetoothStack();
    Runnable gps = gpsDevice();
    if (gps != null) {
      EmulatorTestsHelper.runNewEmulatorStack(gps);
    }
  }

  /** The emulated GPS device (standin.GpsDevice), when it is in the build and a track is named. */
  private static Runnable gpsDevice() throws Exception {
    if (System.getProperty("wmmg.gps.track") == null) {
      return null;
    }
    try {
      return (Runnable) Class.forName("standin.GpsDevice").newInstance();
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  public static void command(String line) throws Exception {
    String[] w = line.split("\\s+", 3);
    if (w[0].equals("key")) {
      for (int i = 1; i < line.split("\\s+").length; i++) {
        press(Integer.parseInt(line.split("\\s+")[i]));
      }
    } else if (w[0].equals("hold")) {
      hold(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
    } else if (w[0].equals("shot")) {
      screenshot(new File(w[1]));
    } else if (w[0].equals("sms")) {
      System.out.println("sms delivered: " + SmsStandIn.deliver(w[1], "16235", w.length > 2 ? w[2] : ""));
    } else if (w[0].equals("type")) {
      javax.microedition.lcdui.Displayable d = javax.microedition.lcdui.Display
          .getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
      if (d instanceof javax.microedition.lcdui.TextBox) {
        ((javax.microedition.lcdui.TextBox) d).setString(line.substring(4).trim());
      }
    } else if (w[0].equals("gps")) {
      GpsDevice.silent = w.length > 1 && w[1].equals("off");
      if (GpsDevice.silent) {
        GpsDevice.dropLinks();
      }
    } else if (w[0].equals("signin")) {
      // The program has no keyless sign-in a user can reach (its activation needs a licence code);
      // a try begins behind that check: the program's own activation request, with no code.
      System.out.println("signin flags: " + unnamed.AppState.getInstance().display.syncStore(null, null));
    } else if (w[0].equals("simulate")) {
      unnamed.AudioEngine.getInstance().useSystemBackend = true;
    } else if (w[0].equals("wait")) {
      Thread.sleep(Long.parseLong(w[1]));
    } else if (w[0].equals("quit")) {
      MIDletAccess access = MIDletBridge.getMIDletAccess();
      if (access != null) {
        access.destroyApp(true);
      }
      System.exit(0);
    } else if (w[0].length() > 0) {
      System.out.println("unknown command: " + line);
    }
  }

  /** Presses and releases one key on the current screen, then lets it repaint. */
  public static void press(int code) throws InterruptedException {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    // As the device's key handler does: outside full-screen mode a soft key that carries a command
    // fires it (the menu command opens the device's command list) instead of reaching the screen.
    if (!DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode()) {
      for (Object b : ((DeviceImpl) DeviceFactory.getDevice()).getSoftButtons()) {
        if (b instanceof J2SESoftButton && ((J2SESoftButton) b).getKeyCode() == code
            && ((J2SESoftButton) b).getCommand() != null) {
          Command cmd = ((J2SESoftButton) b).getCommand();
          if (cmd.equals(CommandManager.CMD_MENU)) CommandManager.getInstance().commandAction(cmd);
          else if (cmd.getCommandType() != Command.OK || !pickFromMenu(display)) {
            display.commandAction(cmd, display.getCurrent());
          }
          Thread.sleep(150);
          return;
        }
      }
    }
    if (code == -5 && pickFromMenu(display)) return;
    display.keyPressed(code);
    display.keyReleased(code);
    Thread.sleep(150);
  }

  /**
   * Select (or fire) in the emulator's command list ("Menu"): a phone closes its menu before the
   * picked command reaches the screen below. The emulator hands the command on while its switch
   * back to that screen is still queued, and the switch then replaces an alert the command shows
   * ("Über"). So the list is closed first, and the command goes to the screen once it is on display.
   * False when the emulator's command list is not on display.
   */
  private static boolean pickFromMenu(DisplayAccess display) throws InterruptedException {
    Object list = menuField("menuList");
    if (list == null || display.getCurrent() != list) return false;
    Displayable previous = (Displayable) menuField("previous");
    Command picked = (Command) ((Vector) menuField("menuCommands"))
        .elementAt(((javax.microedition.lcdui.List) list).getSelectedIndex());
    display.setCurrent(previous);
    for (int i = 0; i < 40 && display.getCurrent() != previous; i++) Thread.sleep(50);
    display.commandAction(picked, previous);
    Thread.sleep(150);
    return true;
  }

  private static Object menuField(String name) {
    try {
      Field f = CommandManager.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(CommandManager.getInstance());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Presses a key, keeps it down for ms milliseconds and releases it. */
  public static void hold(int code, int ms) throws InterruptedException {
    DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    display.keyPressed(code);
    Thread.sleep(ms);
    display.keyReleased(code);
    Thread.sleep(150);
  }

  /** Saves what the emulated screen shows. */
  public static void screenshot(File file) throws IOException {
    J2SEDeviceDisplay dd = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    J2SEMutableImage mi = (J2SEMutableImage) dd.getDisplayImage();
    if (mi == null) {
      throw new IOException("nothing painted yet");
    }
    BufferedImage out = new BufferedImage(mi.getWidth(), mi.getHeight(), BufferedImage.TYPE_INT_RGB);
    out.getGraphics().drawImage(mi.getImage(), 0, 0, null);
    ImageIO.write(out, "png", file);
  }
}
