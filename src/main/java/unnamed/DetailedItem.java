package unnamed;

public final class DetailedItem extends LocatedItem
{
    public DetailedItem( String aName, String aSocket, String aPort, int aLon, int aLat )
    {
        super( aName, aSocket, aPort, aLon, aLat );
    }

    public final String getTitle()
    {
        // The title is the socket alone.
        return socket;
    }

    public final String getSubtitle()
    {
        if ( port == null )
        {
            return socket;
        }
        // For example, "A" and "B" give "A, B".
        return socket + ", " + port;
    }
}
