/*
 * A group item that collects Prompt parameters and builds a URL query string from their titles and
 * trimmed subtitles. toQueryString writes "?name=value" pairs joined by '&'. Values are left
 * unencoded only when the browser page's context matches this host. layout places the group with
 * an inset of 3 on each side and 4 on top inside a list panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UrlQuery extends Group
{
	public String	host	= null;
	private Vector	params;

	public UrlQuery( final Group parent, final String refHost, final String dataString )
	{
		super( parent );
		this.host = refHost;

		this.params = new Vector();
	}

	public final void paint( final Graphics g )
	{
		super.paint( g );
	}

	/**
	 * Moves panel.offsetX right by 3 for this item and 3 more for its children, then subtracts 6
	 * afterwards. If super.layout leaves panel.selected alone, offsetX goes 10, 13, 16 and back to
	 * 10.
	 */
	public final void layout( final ListPanel panel )
	{
		panel.offsetX += 3;
		this.x = panel.offsetX;
		this.y = panel.offsetY;

		panel.offsetY += 4;
		panel.offsetX += 3;
		panel.selected = panel.offsetX;

		super.layout( panel );

		this.width = this.getWidth() + 3 + 3;
		this.height = this.getHeight();

		panel.selected -= 6;
		panel.offsetX = panel.selected;
		panel.measureItem( this );
	}

	public final String toQueryString()
	{
		final StringBuffer query = new StringBuffer();

		// With no params the '?' is never removed, so the result is just "?".
		query.append( '?' );

		for ( int i = 0 ; i < this.params.size() ; i++ )
		{
			final Prompt param = ( Prompt ) this.params.elementAt( i );

			// build substrings
			final String name = param.getTitle();
			final String data = param.getSubtitle().trim();

			// append paramname and equal sign without encoding
			query.append( name ).append( '=' );

			// check if need to append without encoding
			final AppBase app = BrowserPage.getInstance().context;
			// A null context means the value is encoded; names are never encoded.
			if ( ( app != null ) &&
					app.matchesPrefix( this.host ) )
				query.append( data );
			else
				UrlEncoder.encode( data, query );

			// append separator
			query.append( '&' );
		}

		// remove last separator
		if ( query.charAt( query.length() - 1 ) == '&' )
			query.deleteCharAt( query.length() - 1 );

		return query.toString();
	}

	public final void addParam( final Prompt param )
	{
		this.params.addElement( param );
	}
}
