/*
 * Paints a box with an optional solid background and one image, drawn either once at an alignment
 * anchor or repeated as tiles. The image is loaded on the first paint from source. Afterwards
 * source is cleared and loaded is set, so a failed load leaves no image and is not retried. A
 * background of -1 skips the fill, and a tiling of -1 selects the single draw.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImagePainter extends Renderable {
    private Image image;
    private final int backgroundColor;
    private final int tiling;
    private boolean loaded;
    private String source;
    private final int alignment;
    private final boolean aligned;

    public ImagePainter(int backgroundColor, String source, int tiling, int alignment) {
        this.backgroundColor = backgroundColor;
        this.tiling = tiling;
        this.source = source;
        this.alignment = alignment;
        // In MIDP, HCENTER is 1 and VCENTER is 2, so an alignment of exactly 3 centres the image
        // in the box.
        this.aligned = alignment == 3;
    }

    public final void paint(int x, int y, int w, int h, Graphics graphics) {
        if (!loaded) {
            try {
                image = Constants.loadImage(source, this, false);
            } catch (IOException e) {
            }

            source = null;
            loaded = true;
        }

        int startX;
        if (backgroundColor != -1) {
            graphics.setColor(backgroundColor);
            // The fill is one pixel wider and taller than the box.
            graphics.fillRect(x, y, w + 1, h + 1);
        }

        if (image != null) {
            if (tiling == -1) {
                if (aligned) {
                    startX = x + w / 2;
                    int centerY = y + h / 2;
                    graphics.drawImage(image, startX, centerY, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    // The anchor point is moved to the matching side of the box, so drawImage with
                    // the same anchor keeps the image inside it; for example, RIGHT on a box at x
                    // 10 with w 50 puts the image's right edge at 60.
                    if ((alignment & Graphics.HCENTER) == Graphics.HCENTER) {
                        x += w / 2;
                    } else if ((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
                        x += w;
                    }

                    if ((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
                        y += h / 2;
                    } else if ((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
                        y += h;
                    }

                    graphics.drawImage(image, x, y, alignment);
                }
            } else {
                // Tiling 1 covers the whole box from the top-left. Tiling
                // 2 draws one row centred vertically. Any other value
                // draws one column down the left edge. The last tile may extend past the box.
                int width = image.getWidth();
                int height = image.getHeight();
                startX = x;
                int startY = y;
                int endX = x + w;
                int endY = y + h;
                int centerY;
                if (tiling == 1) {
                    // With 16-pixel tiles and h 40, rows start at y, y+16 and y+32.
                    while (startY < endY) {
                        while (startX < endX) {
                            graphics.drawImage(image, startX, startY, Graphics.TOP | Graphics.LEFT);
                            startX += width;
                        }

                        startY += height;
                        // Each row restarts at the box's left edge.
                        startX = x;
                    }
                } else if (tiling == 2) {
                    centerY = y + h / 2;

                    while (startX < endX) {
                        graphics.drawImage(image, startX, centerY, Graphics.VCENTER | Graphics.LEFT);
                        startX += width;
                    }
                } else {
                    while (startY < endY) {
                        graphics.drawImage(image, startX, startY, Graphics.TOP | Graphics.LEFT);
                        startY += height;
                    }
                }
            }
        }

    }
}
