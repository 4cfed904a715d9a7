/*
 * Stand-in for the Nokia UI API's DeviceControl, absent from the host emulator. The emulator has
 * no backlight, so setting the lights does nothing.
 */
package com.nokia.mid.ui;

/** Device lights. */
public final class DeviceControl {

  private DeviceControl() {
  }

  public static void setLights(int num, int level) {
  }
}
