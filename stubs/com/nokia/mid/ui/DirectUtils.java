/*
 * Stand-in for the Nokia UI API's DirectUtils, absent from the host emulator. Image decoding is
 * handed on to MIDP's Image.createImage.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/** Image helpers. */
public final class DirectUtils {

  private DirectUtils() {
  }

  public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
    return Image.createImage(imageData, imageOffset, imageLength);
  }
}
