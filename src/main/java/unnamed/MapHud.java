/*
 * Keeps the map overlay in step with GPS status and route guidance on each onTick. updateIcon
 * turns the receiver status into iconState and, when there is a fix, passes position, heading and
 * speed to the MapController. updateText formats the next distance and hands it, together with the
 * current route record, to applyState. applyState caches the laid-out number, the turn icon and
 * the warning icons, then sets dirty. bindSession must run before the first onTick, because
 * updateText reads the session and route state it binds.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MapHud implements KeyListener
{
    private final MapController canvas;
    private final GpsReceiver statusSource;
    
    private RouteState settings;
    private RouteSettings session;
    
    public boolean dirty;
    public boolean altMode;
    
    public String primaryLabel;
    public String secondaryLabel;
    
    private MapResources iconSet;
    public int iconState;
    private int pendingIndex;
    public Image warnIcon;
    public Image alertIcon;
    public boolean warnShown = false;
    public boolean alertShown = false;
    
    public Image mainIcon;
    private long stateKey;
    
    private String currentText = " ";
    public String currentSuffix = " ";
    
    public int level;
    public int subLevel;
    public RunLayout glyphText;
    
    public MapHud( MapController canvas )
    {
        this.canvas = canvas;
        
        statusSource = GpsReceiver.getInstance();
        
        iconState = 15;
    }
    
    public final void bindSession()
    {
        session = RouteSettings.getInstance();
        settings = session.engine;
        iconSet = session.textResources;
    }
    
    public final boolean isStatusFresh()
    {
        // True only when there is a fix and it is younger than 10 seconds: a fix 9999 ms old
        // counts, one 10000 ms old does not.
        if( statusSource.hasFix() && System.currentTimeMillis() -
            statusSource.lastFixTime < 10000 )
            return true;
        
        return false;
    }

    public final void onTick()
    {
        updateIcon();
        updateText();
    }
    
    private void updateIcon()
    {
        // Without a provider, iconState keeps its last value; statuses not listed in the switch
        // also leave it unchanged.
        if( ! statusSource.hasProvider() ) return;
        
        switch( statusSource.getStatus() )
        {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                iconState = 15;
                break;
            case 10:
                iconState = 4;
                return ;
            case 2:
                if( statusSource.suspended )
                {
                    iconState = 13;
                }
                else
                {
                    short hdop = statusSource.hdop, hp;
                    // When hdop is above 2 and precision is at most 100, the state is 7 for
                    // precision below 20 and 6 otherwise. Every other combination, such as hdop 3
                    // with precision 150, gives 5; precision is read only when hdop is above 2.
                    if( hdop > 2 && ( hp = statusSource.precision ) <= 100 )
                    {
                        if( hp < 20 ) iconState = 7;
                        else iconState = 6;
                    }
                    else
                    {
                        iconState = 5;
                    }
                }
                
                // The position is passed on whenever a fix exists, even while the receiver is
                // suspended.
                if( statusSource.hasFix() )
                {
                    pendingIndex = statusSource.heading;
                        level = statusSource.speed;
                    canvas.showPosition( statusSource.latitude,
                        statusSource.longitude, pendingIndex, level );
                }
                break;
        }
    }
    
    private synchronized void applyState( String text, RouteRecord record,
        boolean altMode, long stateKey )
    {
        this.altMode = altMode;
        
        // The text must contain a space. The part before the first space is laid out with the
        // bitmap font and the rest is kept as currentSuffix, so "350 m" lays out "350" and keeps "
        // m".
        if( ! currentText.equals( text ) )
        {
            currentText = text;
            currentSuffix = text.substring( text.indexOf( ' ' ) );
            glyphText = BitmapFont.getFont( "/mapfont.bmf" ).layout(
                text.substring( 0, text.indexOf( ' ' ) ) );
            glyphText.layoutRuns( subLevel, subLevel, 2, 4 );
        }
        
        // The icon is looked up only when stateKey changes, so ticks that repeat the same key
        // reuse mainIcon.
        if( this.stateKey != stateKey )
        {
            this.stateKey = stateKey;

            // The map-itinerary icons, as StatusPanel draws them.
            if( altMode )
                mainIcon = iconSet.getMapItiImageAt( 0 );
            else
                mainIcon = iconSet.getMapItiImageFor( record );
        }
        
        // A flag drops back to false once its route condition clears, so the icon is shown again
        // if the condition returns; the icon images are loaded only once.
        if( warnShown && ! settings.finished ) warnShown = false;
        if( alertShown && ! settings.muted ) alertShown = false;
        
        // In alt mode the flags can only be cleared here, never raised.
        if( ! altMode )
        {
            if( settings.finished && warnShown != settings.finished )
            {
                warnShown = settings.finished;
                if( warnIcon == null )
                    warnIcon = iconSet.getSmallGuideIcon( 103 );
            }

            if( settings.muted && alertShown != settings.muted )
            {
                alertShown = settings.muted;
                if( alertIcon == null )
                    alertIcon = iconSet.getSmallGuideIcon( 99 );
            }
        }
        
        dirty = true;
    }

    private void updateText()
    {
        // While another route is active, the overlay is marked clean and the labels keep their old
        // values.
        if( session.activeRoute != settings.guidance )
        {
            dirty = false;
            return;
        }
        
        StringBuffer sb = new StringBuffer();
        GeoFormat.appendDistance( session.languageIndex,
            settings.nextDistance, sb );

        applyState( sb.toString(), settings.currentSegment, settings.active,
            settings.lastTime );
        
        primaryLabel = settings.currentName;
        secondaryLabel = settings.currentStreet;
    }
}
