package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas of the loader: the splash image in the middle and the loader's progress
 * message below it.
 */
public final class SplashCanvas extends Canvas {
    private final LoadingScreen screen;
    private Image splash;

    public SplashCanvas(LoadingScreen screen) {
        this.screen = screen;
        try {
            splash = Image.createImage("/" + screen.splashImage);
        } catch (IOException e) {
            // no splash image in the JAR: only the message is drawn
        }
    }

    /**
     * The loader this canvas belongs to.
     */
    public final LoadingScreen getScreen() {
        return screen;
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        if (splash != null) {
            g.drawImage(splash, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(0x000000);
        g.drawString(screen.message, w / 2, h - font.getHeight() - 2, Graphics.TOP | Graphics.HCENTER);
    }
}
