/*
 * Stateless formatting and map math. Speeds, distances, durations and times are appended to a
 * caller's StringBuffer, with the unit picked by an int mode; distances switch to coarser rounding
 * and larger units as they grow. Angles are fixed-point ints turned into radians and then into
 * world pixels on a map scale*multiplier pixels wide: Mercator on the latitude axis, linear on the
 * longitude axis, with clamping and a way back from pixels. Two text helpers shorten a string to a
 * font width and pull a host out of a URL.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;

public final class GeoFormat {

  /**
   * Rounds base to the nearest multiple of factor, with halves going up: round(328, 10) = 338 / 10
   * * 10 = 330.
   */
  private static int round(int base, int factor) {
    return (base + factor / 2) / factor * factor;
  }

  /**
   * Negative speeds print as 0. Mode 0 multiplies by 1.852 and modes 1 and 2 by about 1.151,
   * truncating, so 10 gives 18 km/h or 11 mph; any other mode appends nothing.
   */
  public static final void appendSpeed(int mode, int speed, StringBuffer buffer) {
    int safeSpeed = (speed <= 0) ? 0 : speed;
    switch (mode) {
      case 0:
        buffer.append((int)(1.8520043 * safeSpeed));
        buffer.append(" km/h");
        return;
      case 2:
      case 1:
        buffer.append((int)(1.1507788 * safeSpeed));
        buffer.append(" mph");
        return;
    }
  }

  public static final int knotsToMps(int knots) {
    return (int)(0.5144456388888888 * knots);
  }

  /**
   * Each unit switches to miles or kilometres once the distance passes a threshold.
   */
  public static final void appendDistance(int unit, int meters, StringBuffer buffer) {
    switch (unit) {
      case 1:
        appendYards(meters, buffer);
        return;
      case 2:
        appendFeet(meters, buffer);
        return;
      default:
        appendMetric(meters, buffer);
        return;
    }
  }

  public static final void appendSpeed(int mode, String speedText, StringBuffer buffer) {
    switch (mode) {
      case 0:
        appendKmh(speedText, buffer);
        return;
      default:
        appendMph(speedText, buffer);
        return;
    }
  }

  private static void appendFeet(int meters, StringBuffer buffer) {
    // feet100 holds the distance in hundredths of a mile (1609 m each). Above 10 miles whole miles
    // are printed, and above 0.15 miles tenths: 5000 m gives 310, which rounds to 310 and prints
    // as 3.1 mi.
    int feet100 = meters * 100 / 1609;
    if (feet100 > 1000) {
      int rounded100 = round(feet100, 100);
      buffer.append(rounded100 / 100);
      buffer.append(" mi");
      return;
    }
    if (feet100 > 15) {
      int value = round(feet100, 10);
      buffer.append(value / 100);
      buffer.append(".");
      buffer.append(value % 100 / 10);
      buffer.append(" mi");
      return;
    }
    // Shorter distances print in feet (328 per 100 m), with a rounding step that grows with the
    // value: 100 m gives 328 ft, which rounds to 330 ft.
    int feet = meters * 328 / 100;
    if (feet >= 600) {
      buffer.append(round(feet, 50));
    } else if (feet >= 400) {
      buffer.append(round(feet, 25));
    } else if (feet >= 200) {
      buffer.append(round(feet, 10));
    } else if (feet >= 100) {
      buffer.append(round(feet, 5));
    } else {
      buffer.append(feet);
    }
    buffer.append(" ft");
  }

  private static void appendYards(int meters, StringBuffer buffer) {
    // Same scheme as appendFeet, but tenths of a mile start above 0.5 miles, and shorter distances
    // print in yards (109 per 100 m): 100 m gives 109, which rounds to 110 yds.
    int feet100 = meters * 100 / 1609;
    if (feet100 > 1000) {
      buffer.append(round(feet100, 100) / 100);
      buffer.append(" mi");
      return;
    }
    if (feet100 > 50) {
      int value = round(feet100, 10);
      buffer.append(value / 100);
      buffer.append(".");
      buffer.append(value % 100 / 10);
      buffer.append(" mi");
      return;
    }
    int yards = meters * 109 / 100;
    if (yards >= 200) {
      buffer.append(round(yards, 10));
    } else if (yards >= 50) {
      buffer.append(round(yards, 5));
    } else {
      buffer.append(yards);
    }
    buffer.append(" yds");
  }

  private static void appendMetric(int meters, StringBuffer buffer) {
    // Under 10 m the metres print exactly, negative values included; under 100 m they round to the
    // nearest 5.
    if (meters < 10) {
      buffer.append(meters);
      buffer.append(" m");
      return;
    }
    if (meters < 100) {
      buffer.append(round(meters, 5));
      buffer.append(" m");
      return;
    }
    // The +5 keeps values that would round up to 1000 m out of this branch: 995 m falls through
    // and prints 1.0 km, not 1000 m.
    if (meters + 5 < 1000) {
      buffer.append(round(meters, 10));
      buffer.append(" m");
      return;
    }
    // Likewise the +50 sends 9950 m on to whole kilometres (10 km) instead of 10.0 km. Below that,
    // one decimal is kept: 2340 m rounds to 23 hundreds and prints 2.3 km.
    if (meters + 50 < 10000) {
      int value = round(meters, 100) / 100;
      buffer.append(value / 10);
      buffer.append(".");
      buffer.append(value % 10);
      buffer.append(" km");
      return;
    }
    buffer.append(round(meters, 1000) / 1000);
    buffer.append(" km");
  }

  private static void appendKmh(String speedText, StringBuffer buffer) {
    // parseSpeed returns hundredths, so the factor 36/1000 is 3.6 with the hundredths removed:
    // "12.5" gives 1250, and 1250 * 36 / 1000 = 45.
    int value = parseSpeed(speedText);
    buffer.append(value * 36 / 1000);
    buffer.append(" km/h");
  }

  private static void appendMph(String speedText, StringBuffer buffer) {
    int value = parseSpeed(speedText);
    // Same hundredths input, times 223/10000 and truncated: "12.5" gives 1250 * 223 / 10000 = 27.
    buffer.append(value * 223 / 10000);
    buffer.append(" mph");
  }

  // Fixed-point angles: 2^32 units make one full turn.
  public static final double fixedToRadians(int value) {
    // A signed int covers -π up to just under π: 2^30 gives π/2.
    return ((double)6.283185307179586) * (value / ((double)4.294967296E9));
  }

  /**
   * Smallest turn between two directions in radians, 0 to π whichever way round: 350° and 10°
   * give 20°.
   */
  public static final double angleDifference(double a, double b) {
    double difference = Math.abs(a - b) % 6.283185307179586;
    return (difference > Math.PI) ? 6.283185307179586 - difference : difference;
  }

  public static final int radiansToFixed(double radians) {
    // Inverse of fixedToRadians: π/2 gives 2^30.
    return (int)(radians * ((double)4.294967296E9) / ((double)6.283185307179586));
  }

  public static final int fixedToScaled(int value, int scale, int multiplier) {
    double radians = fixedToRadians(value);
    // The fraction of a full turn times the world width scale*multiplier: 2^30 (a quarter turn)
    // with scale 256 and multiplier 1 gives 64.
    return (int)(radians * scale * multiplier / ((double)6.283185307179586));
  }

  public static final int mercatorY(int value, int scale, int multiplier) {
    double radians = fixedToRadians(value);
    // tan plus 1/cos of the angle goes through MathUtil.ln and is then scaled exactly as in
    // fixedToScaled, so both axes share one pixel scale.
    double angle = Math.tan(radians) + 1.0 / Math.cos(radians);
    return (int)(MathUtil.ln(angle) * scale * multiplier / ((double)6.283185307179586));
  }

  /**
   * World pixel of a latitude on the map's x axis, which points north (MapScreen draws x
   * upwards): the Mercator value of mercatorY. scale is the level-0 slot count, multiplier the
   * slot size.
   */
  public static final int toTileX(int value, int scale, int multiplier) {
    return mercatorY(value, scale, multiplier);
  }

  /**
   * World pixel of a longitude on the map's y axis, which points east: linear, as fixedToScaled.
   */
  public static final int toTileY(int value, int scale, int multiplier) {
    return fixedToScaled(value, scale, multiplier);
  }

  /**
   * toTileX kept inside the world: scale * multiplier pixels centred on 0, so a latitude near a
   * pole lands on the edge row instead of far outside the map.
   */
  public static final int clampX(int value, int scale, int multiplier) {
    return clampToWorld(toTileX(value, scale, multiplier), scale * multiplier);
  }

  /**
   * toTileY kept inside the world, as clampX.
   */
  public static final int clampY(int value, int scale, int multiplier) {
    return clampToWorld(toTileY(value, scale, multiplier), scale * multiplier);
  }

  private static int clampToWorld(int pixel, int worldSize) {
    // The allowed range is -half to half-1: on a world of 256 pixels, 200 becomes 127 and -300
    // becomes -128.
    int half = worldSize >> 1;
    if (pixel >= half) {
      return half - 1;
    }
    return (pixel < -half) ? -half : pixel;
  }

  public static final int pixelToFixedX(int x, int scale, int multiplier) {
    // Reverses fixedToScaled. 2x·π/world is the angle in radians, and angle/π times about 2^31
    // gives fixed units: x = 64 on a 256-pixel world gives π/2, which is about 2^30.
    double angle = ((long)(x << 1)) * ((double)3.141592653589793) / (scale * multiplier);
    return (int)(angle / ((double)3.141592653589793) * ((double)2.147483647998E9));
  }

  public static final int pixelToFixedY(int y, int scale, int multiplier) {
    // Same scaling as pixelToFixedX, but the radians first pass through MathUtil.sinSeries and
    // then MathUtil.atan.
    double value = MathUtil.sinSeries(((long)(y << 1)) * ((double)3.141592653589793) / (scale * multiplier));
    return (int)(MathUtil.atan(value) / ((double)3.141592653589793) * ((double)2.147483647998E9));
  }

  public static final int distance(int lon1, int lat1, int lon2, int lat2) {
    // Flat approximation in fixed units: the longitude difference is shrunk by the cosine of the
    // mean latitude before Pythagoras. At latitude 0 it is plain Euclidean, and near 2^30 (a
    // quarter turn) east-west differences count for almost nothing.
    int midLat = (lat1 + lat2) / 2;
    double cosine = Math.cos(fixedToRadians(midLat));
    long dy = lat2 - lat1;
    long dx = (long)((lon2 - lon1) * cosine);
    return (int)Math.sqrt(dx * dx + dy * dy);
  }

  public static final float scaledDistance(int lon1, int lat1, int lon2, int lat2) {
    return 0.009330692F * distance(lon1, lat1, lon2, lat2);
  }

  private static int parseSpeed(String text) {
    // Reads a decimal as hundredths. Each digit is added to result; after the dot, each digit
    // divides the remaining multiplier by 10, and the second one returns at once. So "3.456" gives
    // 345, "7" gives 700 and "12.5" gives 1250. The first character that is neither a digit nor a
    // dot ends the scan.
    int result = 0;
    boolean sawDot = false;
    int digits = 100;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (Character.isDigit(c)) {
        result *= 10;
        result += Character.digit(c, 10);
        if (sawDot) {
          digits /= 10;
          if (digits == 1) return result;
        }
      } else if (c == '.') {
        sawDot = true;
      } else {
        return result * digits;
      }
    }
    return result * digits;
  }

  public static final void appendDuration(int seconds, StringBuffer buffer) {
    // Prints H:MM:SS with the hours unpadded and unbounded: 3725 gives 1:02:05.
    int hours = seconds / 3600;
    int minutes = (seconds - hours * 3600) / 60;
    int secs = seconds - hours * 3600 - minutes * 60;
    buffer.append(hours);
    buffer.append(':');
    if (minutes < 10) buffer.append('0');
    buffer.append(minutes);
    buffer.append(':');
    if (secs < 10) buffer.append('0');
    buffer.append(secs);
  }

  public static final void appendDateTime(long time, StringBuffer buffer) {
    // Calendar.getInstance uses the default time zone. The date part comes from DateFormatter,
    // followed by a space and HH:MM:SS.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(time));
    buffer.append(DateFormatter.format(calendar));
    buffer.append(' ');
    appendTime(calendar, buffer, true);
  }

  private static void appendTime(Calendar calendar, StringBuffer buffer, boolean withSeconds) {
    // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, each padded to two digits.
    int hour = calendar.get(11);
    if (hour < 10) buffer.append('0');
    buffer.append(hour);
    buffer.append(':');
    int minute = calendar.get(12);
    if (minute < 10) buffer.append('0');
    buffer.append(minute);
    if (withSeconds) {
      buffer.append(':');
      int second = calendar.get(13);
      if (second < 10) buffer.append('0');
      buffer.append(second);
    }
  }

  public static final void appendTime(long time, StringBuffer buffer, boolean withSeconds) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(time));
    appendTime(calendar, buffer, withSeconds);
  }

  public static final String ellipsize(String text, int maxWidth, Font font) {
    // Returns "" for a null text or font, and the text itself when it fits maxWidth. Otherwise it
    // drops characters from the end until the prefix fits maxWidth minus the width of "...", then
    // appends "...".
    if (text != null && font != null) {
      String ellipsis = "...";
      int ellipsisWidth = font.stringWidth(ellipsis);
      char[] chars = text.toCharArray();
      int visibleLength = chars.length;
      if (font.charsWidth(chars, 0, visibleLength) <= maxWidth) return text;

      do {
        visibleLength--;
      } while (font.charsWidth(chars, 0, visibleLength) > maxWidth - ellipsisWidth);

      StringBuffer out = new StringBuffer(visibleLength + 3);
      out.append(chars, 0, visibleLength);
      out.append(ellipsis);
      return out.toString();
    }
    return "";
  }

  public static final String extractHost(String url) {
    int start = 0;
    int slash = url.indexOf("/");
    if (slash != -1) {
      start = slash + 2;
    }
    int colon = (url.indexOf(":", start) != -1) ? url.indexOf(":", start) : url.length();
    int pathSlash = url.indexOf("/", start);
    if (pathSlash != -1 && pathSlash < colon) colon = pathSlash;
    return url.substring(start, colon);
  }
}
