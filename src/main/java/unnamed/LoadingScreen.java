package unnamed;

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
}
