package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Distance, speed, duration and coordinate rules shown on every screen with a route or a fix. */
public class GeoFormatTest {

  private static String distance(int unit, int meters) {
    StringBuffer sb = new StringBuffer();
    GeoFormat.appendDistance(unit, meters, sb);
    return sb.toString();
  }

  @Test
  public void metricDistancesRoundByMagnitude() {
    assertEquals("7 m", distance(0, 7));
    assertEquals("65 m", distance(0, 63));
    assertEquals("990 m", distance(0, 994));
    assertEquals("1.0 km", distance(0, 996));
    assertEquals("2.5 km", distance(0, 2460));
    assertEquals("10 km", distance(0, 9960));
    assertEquals("124 km", distance(0, 123600));
  }

  @Test
  public void imperialDistancesSwitchToMiles() {
    assertEquals("1.2 mi", distance(2, 2000));
    assertEquals("330 ft", distance(2, 100));
    assertEquals("12 mi", distance(2, 19000));
    assertEquals("110 yds", distance(1, 100));
    assertEquals("0.6 mi", distance(1, 1000));
  }

  @Test
  public void speedsConvertFromKnotsAndFromText() {
    StringBuffer sb = new StringBuffer();
    GeoFormat.appendSpeed(0, 10, sb);
    sb.append('|');
    GeoFormat.appendSpeed(1, 10, sb);
    sb.append('|');
    GeoFormat.appendSpeed(0, -3, sb);
    sb.append('|');
    GeoFormat.appendSpeed(0, "12.345", sb);
    sb.append('|');
    GeoFormat.appendSpeed(1, "12.34", sb);
    assertEquals("18 km/h|11 mph|0 km/h|44 km/h|27 mph", sb.toString());
    assertEquals(5, GeoFormat.knotsToMps(10));
  }

  @Test
  public void durationIsHoursMinutesSeconds() {
    StringBuffer sb = new StringBuffer();
    GeoFormat.appendDuration(3725, sb);
    assertEquals("1:02:05", sb.toString());
  }

  @Test
  public void fixedAnglesAndPixelsRoundTrip() {
    int quarter = 1 << 30;
    assertEquals(Math.PI / 2, GeoFormat.fixedToRadians(quarter), 1e-9);
    assertEquals(256, GeoFormat.fixedToScaled(quarter, 256, 4));
    int x = GeoFormat.fixedToScaled(123456789, 256, 1 << 16);
    assertEquals(123456789, GeoFormat.pixelToFixedX(x, 256, 1 << 16), 400);
    int y = GeoFormat.mercatorY(400000000, 256, 1 << 16);
    assertEquals(400000000, GeoFormat.pixelToFixedY(y, 256, 1 << 16), 400);
  }

  @Test
  public void flatDistanceShrinksLongitudeByLatitude() {
    assertEquals(1000, GeoFormat.distance(0, 0, 0, 1000));
    assertEquals(1000, GeoFormat.distance(0, 0, 1000, 0));
    // at 60 degrees north a degree of longitude is half as long
    int lat60 = (int) (60.0 / 360 * 4294967296.0);
    assertEquals(500, GeoFormat.distance(0, lat60, 1000, lat60), 1);
  }
}
