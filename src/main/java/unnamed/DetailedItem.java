/*
 * Passes its constructor arguments to LocatedItem and exposes the inherited address as a second
 * title and, when id is set, as a subtitle with the id appended.
 */
package unnamed;

public final class DetailedItem extends LocatedItem
{
    public DetailedItem( String aName, String aSocket, String aPort, int aLon, int aLat )
    {
        super( aName, aSocket, aPort, aLon, aLat );
    }

    public final String getTitle2()
    {
        return address;
    }

    public final String getSubtitle()
    {
        if ( id == null )
        {
            return address;
        }
        return address + ", " + id;
    }
}
