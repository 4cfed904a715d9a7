/*
 * Stand-in for a Bluetooth GPS receiver (not part of the app): a plain emulated device on its own
 * BlueCove emulator stack, started by Launcher when the system property "wmmg.gps.track" names a
 * track file. It offers the serial-port service (UUID 0x1101, name "GPS"), reads and counts the
 * init bytes the app writes, and sends NMEA 0183 sentences (RMC, GSA, GSV with correct *hh
 * checksums and CRLF) once a second on every open connection.
 *
 * The track file has one point a line: "lat,lon,speed in knots,course in degrees" (decimal
 * degrees; '#' starts a comment). The receiver moves from each point to the next at that point's
 * speed (a point with speed 0 is held for one second) and starts over after the last one.
 *
 * Its Bluetooth name and class come from the emulator properties (stubs/standin/gps-emu.properties,
 * passed as -Dbluecove.emulator.properties; the device is 0B1000000001 when it starts second).
 *
 * Tests steer it through the static members: silent (keep the link, send nothing), dropLinks()
 * (the receiver switched off: its open links end), accepted (connections taken), initBytes (bytes
 * received), fixes (sentence sets sent).
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class GpsDevice implements Runnable {
  /** While true the link stays open but no sentence is sent (a receiver that went quiet). */
  public static volatile boolean silent;
  /** Connections accepted so far. */
  public static volatile int accepted;
  /** Bytes received from the app (the init message) so far. */
  public static volatile int initBytes;
  /** Sentence sets (RMC, GSA, GSV) sent so far. */
  public static volatile int fixes;

  /** Satellites in view: PRN, elevation, azimuth, SNR; the first six are used in the fix. */
  static final int[][] SATELLITES = {
    {4, 67, 112, 45}, {9, 41, 58, 42}, {12, 25, 290, 38}, {17, 74, 205, 47},
    {22, 33, 160, 40}, {28, 18, 330, 35}, {31, 8, 20, 0}
  };
  static final int USED = 6;

  /** Raised by dropLinks; a link opened before ends when it sees the change. */
  private static volatile int generation;

  private final List<double[]> track;

  public GpsDevice() throws IOException {
    this(System.getProperty("wmmg.gps.track"));
  }

  public GpsDevice(String trackFile) throws IOException {
    track = readTrack(trackFile);
  }

  static List<double[]> readTrack(String file) throws IOException {
    List<double[]> points = new ArrayList<double[]>();
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#")) {
          continue;
        }
        String[] f = line.split(",");
        points.add(new double[] {Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()),
            Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim())});
      }
    } finally {
      in.close();
    }
    if (points.isEmpty()) {
      throw new IOException("empty track " + file);
    }
    return points;
  }

  /** Runs on the device's own emulated stack: offers the service and serves each connection. */
  public void run() {
    try {
      LocalDevice local = LocalDevice.getLocalDevice();
      local.setDiscoverable(DiscoveryAgent.GIAC);
      StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector.open(
          "btspp://localhost:0000110100001000800000805F9B34FB;name=GPS");
      System.out.println("GPS device " + local.getBluetoothAddress() + " ready, " + track.size() + " track points");
      while (true) {
        final StreamConnection connection = notifier.acceptAndOpen();
        accepted++;
        Thread t = new Thread(new Runnable() {
          public void run() {
            serve(connection);
          }
        }, "GpsDevice-link");
        t.setDaemon(true);
        t.start();
      }
    } catch (IOException e) {
      System.out.println("GPS device stopped: " + e);
    }
  }

  /** Ends every open link within a second, as when the receiver is switched off; new links are still taken. */
  public static void dropLinks() {
    generation++;
  }

  /** Drains what the app sends and writes one sentence set a second until the link breaks. */
  void serve(StreamConnection connection) {
    int started = generation;
    InputStream in = null;
    OutputStream out = null;
    try {
      in = connection.openInputStream();
      final InputStream input = in;
      Thread drain = new Thread(new Runnable() {
        public void run() {
          try {
            while (input.read() >= 0) {
              initBytes++;
            }
          } catch (IOException e) {
            // link closed
          }
        }
      }, "GpsDevice-drain");
      drain.setDaemon(true);
      drain.start();
      out = connection.openOutputStream();
      Walker walker = new Walker(track);
      while (generation == started) {
        double[] fix = walker.next();
        if (!silent) {
          out.write(sentences(fix[0], fix[1], fix[2], fix[3], System.currentTimeMillis()).getBytes("US-ASCII"));
          out.flush();
          fixes++;
        }
        Thread.sleep(1000);
      }
    } catch (Exception e) {
      // the app closed the link
    } finally {
      try {
        if (out != null) {
          out.close();
        }
        if (in != null) {
          in.close();
        }
        connection.close();
      } catch (IOException e) {
        // already closed
      }
    }
  }

  /** Steps along the track one second at a time. */
  static final class Walker {
    private final List<double[]> track;
    private int index;
    private double done; // metres covered since track point index

    Walker(List<double[]> track) {
      this.track = track;
    }

    /** lat, lon, speed (knots), course (degrees) for the next second. */
    double[] next() {
      double[] from = track.get(index);
      double[] to = track.get((index + 1) % track.size());
      double length = metres(from, to);
      double[] fix;
      if (from[2] <= 0 || length == 0) {
        fix = new double[] {from[0], from[1], 0, from[3]};
        index = (index + 1) % track.size();
        done = 0;
        return fix;
      }
      double f = Math.min(1, done / length);
      fix = new double[] {from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f, from[2], from[3]};
      done += from[2] * 1852.0 / 3600.0;
      if (done >= length) {
        done -= length;
        index = (index + 1) % track.size();
      }
      return fix;
    }

    static double metres(double[] a, double[] b) {
      double dy = (b[0] - a[0]) * 111320.0;
      double dx = (b[1] - a[1]) * 111320.0 * Math.cos(Math.toRadians((a[0] + b[0]) / 2));
      return Math.sqrt(dx * dx + dy * dy);
    }
  }

  /** One set of sentences for a fix: RMC, GSA, then the GSV messages. */
  public static String sentences(double lat, double lon, double knots, double course, long time) {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    c.setTimeInMillis(time);
    StringBuilder s = new StringBuilder();
    s.append(sentence(String.format(Locale.ROOT, "GPRMC,%02d%02d%02d.00,A,%s,%s,%.1f,%.1f,%02d%02d%02d,,,A",
        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
        angle(lat, 2, 'N', 'S'), angle(lon, 3, 'E', 'W'), knots, course,
        c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100)));
    StringBuilder gsa = new StringBuilder("GPGSA,A,3");
    for (int i = 0; i < 12; i++) {
      gsa.append(',');
      if (i < USED) {
        gsa.append(String.format(Locale.ROOT, "%02d", SATELLITES[i][0]));
      }
    }
    gsa.append(",1.8,1.0,1.5");
    s.append(sentence(gsa.toString()));
    int messages = (SATELLITES.length + 3) / 4;
    for (int m = 0; m < messages; m++) {
      StringBuilder gsv = new StringBuilder(String.format(Locale.ROOT, "GPGSV,%d,%d,%02d", messages, m + 1, SATELLITES.length));
      for (int i = m * 4; i < Math.min(SATELLITES.length, m * 4 + 4); i++) {
        int[] sat = SATELLITES[i];
        gsv.append(String.format(Locale.ROOT, ",%02d,%02d,%03d,", sat[0], sat[1], sat[2]));
        if (sat[3] > 0) {
          gsv.append(String.format(Locale.ROOT, "%02d", sat[3]));
        }
      }
      s.append(sentence(gsv.toString()));
    }
    return s.toString();
  }

  /** "ddmm.mmmm,N" or "dddmm.mmmm,E". */
  static String angle(double value, int degreeDigits, char positive, char negative) {
    double a = Math.abs(value);
    int degrees = (int) a;
    double minutes = (a - degrees) * 60;
    if (Math.round(minutes * 10000) >= 600000) {
      degrees++;
      minutes = 0;
    }
    return String.format(Locale.ROOT, "%0" + degreeDigits + "d%07.4f,%c", degrees, minutes, value < 0 ? negative : positive);
  }

  /** "$" body "*hh" CRLF, hh the XOR of the body's bytes. */
  public static String sentence(String body) {
    int sum = 0;
    for (int i = 0; i < body.length(); i++) {
      sum ^= body.charAt(i);
    }
    return String.format(Locale.ROOT, "$%s*%02X\r\n", body, sum);
  }
}
