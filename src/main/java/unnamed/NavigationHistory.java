/*
 * Keeps one shared back and forward list of resolved URL strings, with an index that marks the
 * current entry. push resolves the URL and ignores a repeat of the current entry. Otherwise it
 * drops every entry after the cursor, appends the new one and moves the cursor onto it. goBack and
 * goForward only move the cursor. peekBack reads the entry before the cursor without moving it,
 * and clear empties the list.
 */
package unnamed;

import java.util.Vector;

public final class NavigationHistory
{
	/**
	 * Position of the current entry in entries, or -1 while the list is empty.
	 */
	private int		index	= -1;
	private Vector	entries	= null;

	private NavigationHistory()
	{
		this.entries = new Vector();
	}

	private final static NavigationHistory instance = new NavigationHistory();

	public final static NavigationHistory getInstance()
	{
		return NavigationHistory.instance;
	}

	public final void push( String urlString )
	{
		if ( urlString == null )
			return;

		urlString = HttpUtil.resolveUrl( urlString );
		// current() is null while the list is empty, and equals(null) is false, so the first push
		// always goes through.
		if ( urlString.equals( this.current() ) )
			return; // don't push the same url twice

		// a new entry drops all entries after the current one
		if ( this.canGoForward() )
			for ( int i = this.index + 1 ; i < this.entries.size() ; i++ )
				this.entries.removeElementAt( i-- );

		this.entries.addElement( urlString );
		// All entries after the old cursor were removed above, so the cursor now sits on the last
		// element, the one just added.
		this.index++;
	}

	public final String goForward()
	{
		if ( this.canGoForward() )
			return ( String ) this.entries.elementAt( ++this.index );

		return null;
	}

	public final String peekBack()
	{
		if ( this.canGoBack() )
			return ( String ) this.entries.elementAt( this.index - 1 );

		return null;
	}

	public final String current()
	{
		if ( this.index >= 0 )
			return ( String ) this.entries.elementAt( this.index );

		return null;
	}

	public final boolean canGoForward()
	{
		if ( ( this.index + 1 ) < this.entries.size() )
			return true;

		return false;
	}

	public final boolean canGoBack()
	{
		if ( this.index > 0 )
			return true;

		return false;
	}

	public final void clear()
	{
		this.entries.removeAllElements();
		this.index = -1;
	}

	public final void goBack()
	{
		if ( this.canGoBack() )
			this.index--;
	}
}
