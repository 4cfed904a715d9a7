package unnamed;

import javax.microedition.lcdui.Displayable;

import wmmg.MIDletBoot;

/**
 * The loader the MIDlet shows while it starts: a SplashCanvas that is repainted on every
 * progress step, at once (the start runs on until it is done).
 */
public final class SplashScreen extends LoadingScreen
{
    public SplashScreen( MIDletBoot midlet )
    {
        super( midlet );
        canvas = new SplashCanvas( this );
        screen = canvas;
    }

    public final Displayable getDisplayable()
    {
        return screen;
    }

    public final void refreshProgress()
    {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Shows name as the loader's message; restore puts the loader back on the display.
     */
    public final void showScreen( String name, boolean restore )
    {
        message = name;
        if( restore ) Constants.display.setCurrent( screen );
        refreshProgress();
    }
}
