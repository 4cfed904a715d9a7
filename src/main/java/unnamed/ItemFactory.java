/*
 * Returns a speed text segment for kind 99 or above and null for any lower kind, so callers must
 * handle null.
 */
package unnamed;

public final class ItemFactory {

	public static final TextSegment createItem( final int kind, final int value, final String text, final String widthSpec, final boolean bold, final boolean wrap, final boolean firstLine, final boolean centered )
    {
		if( kind  >= 99 ) { 		    	
			return new SpeedText( kind, centered, value, text, widthSpec, bold, wrap, firstLine );	
		}
		return null;
	}
}
