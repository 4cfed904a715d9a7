/*
 * Reads server XML replies through an XmlParser cursor and passes the parsed values to the objects
 * the caller supplies: the GPS session, a search element, a pending favourites list, a map entry
 * or a stub HTTP connection, or to the record store. Every public parse method first calls
 * checkReplyType. It steps two elements in and, if a status_code is found there, records the error
 * and reads any auth token, server list or settings that come with it. Results reach the caller
 * through the public status, statusCode, authToken and driveOnRightSide fields as well as through
 * the receivers. The private helpers read one structure each and leave the cursor where the
 * calling loop expects it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public final class ResponseParser
{
	/**
	 * Cursor over the reply; each step reads tag names, attributes and text from its current
	 * element.
	 */
	private XmlParser							xmlReader;
	/**
	 * Shared application state; server lists and settings found in a status reply are handed to
	 * its display.
	 */
	private AppState							session;
	/**
	 * Outcome of the parse. It is STATUS_ERROR after a status_code element, STATUS_MEMORY when a
	 * receiver refused data, and STATUS_WRONG_REPLY when the reply had fewer than two elements.
	 */
	public int									status;
	/**
	 * Stays -1 until a status_code element is read.
	 */
	public int									statusCode;
	/**
	 * Message text that follows status_code; parseTunnelReply puts it into the response message.
	 */
	private String								statusMessage;
	/**
	 * Only filled when a status reply carries an auth_token element.
	 */
	public String								authToken;
	/**
	 * Starts true and keeps the last drive_on_right_side attribute seen, so a route step without
	 * the attribute inherits the value of an earlier step.
	 */
	public boolean								driveOnRightSide;
	/**
	 * Created on the first base64 tunnel body, sized to the encoded length, and reset for each
	 * later one.
	 */
	private java.io.ByteArrayOutputStream		buffer;

	public ResponseParser( final InputStream is, final String recvEncoding ) throws IOException
	{
		this.session = AppState.getInstance();
		this.status = ResponseParser.STATUS_OK;
		this.statusCode = -1;
		this.driveOnRightSide = true;

		// Tag comparisons in this class use ==, which compares references, so a match needs
		// getName to return the very same String instance as the constant.
		this.xmlReader = new XmlParser( WireCodes.keyNames, WireCodes.fieldNames );
		this.xmlReader.open( is, recvEncoding );
	}

	/**
	 * Reads the route header values, the start and end points and the list of steps, then hands
	 * them all to the GPS session in one setRoute call.
	 */
	public final void parseRouteReply( final GpsSession gpsSession ) throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_ROUTE_REPLY ) != ResponseParser.STATUS_OK )
			return;

		// read <transaction_id> and the route id
		final int transactionId = this.readTransactionId();
		final String routeId = this.xmlReader.getValue( ResponseParser.XML_TAG_RT_ID );
		// A route reply with no child element here is malformed and throws RequestException.
		this.requireNext();

		// A status_code child ends the parse with status set to STATUS_ERROR.
		if ( this.handleStatusCode() )
			return;

		// read route info
		Rect boundingBox = null;
		String duration = null, gps = null, vehicle = null;
		LocatedItem startPoint = null, endPoint = null;
		int totalDistance = 0;
		this.requireNext();

		// Info tags may come in any order and unknown tags are skipped; absent values stay null,
		// and totalDistance stays 0. readInt turns the text "inf" into -1.
		do
			if ( this.xmlReader.getName() == ResponseParser.XML_TAG_AVERAGE_SPEED_NBR )
				gps = this.xmlReader.getText();
			else if ( this.xmlReader.getName() == ResponseParser.XML_TAG_BOUNDINGBOX )
				boundingBox = this.parseBoundingBox();
			else if ( this.xmlReader.getName() == ResponseParser.XML_TAG_ROUTING_VEHICLE )
				vehicle = this.xmlReader.getText();
			else if ( this.xmlReader.getName() == ResponseParser.XML_TAG_TOTAL_DISTANCE_NBR )
				totalDistance = this.readInt();
			else if ( this.xmlReader.getName() == ResponseParser.XML_TAG_TOTAL_TIME )
				duration = this.xmlReader.getText();
		 while ( this.xmlReader.next() );

		// read start point
		this.xmlReader.next();
		// Each end point sits one level below its wrapper element; parseSearchItem reads it, and
		// the empty loop that follows skips whatever is left at that level.
		this.requireNext();
		startPoint = this.parseSearchItem();
		while ( this.xmlReader.next() )
			;

		// read end point
		this.xmlReader.next();
		this.requireNext();
		// The end point uses the same layout as the start point.
		endPoint = this.parseSearchItem();
		while ( this.xmlReader.next() )
			;

		this.xmlReader.next();

		// read route steps
		final Vector routeNodes = new Vector( 30, 10 );
		// Steps are optional; when no child element follows, an empty vector (capacity 30, growing
		// by 10) is still passed on.
		if ( this.xmlReader.nextElement() )
			do
				routeNodes.addElement( this.parseRouteStep() );
			 while ( this.xmlReader.next() );

		// A false result from setRoute is recorded as STATUS_MEMORY, not thrown, so the caller has
		// to check status.
		if ( !gpsSession.setRoute( transactionId, routeId, totalDistance, duration, gps,
				vehicle, startPoint, endPoint, boundingBox, routeNodes ) )
			this.status = ResponseParser.STATUS_MEMORY;
	}

	/**
	 * Fills the element with search areas as values and search items as alt values for this
	 * transaction. Either list may be missing, and a list whose total is zero clears the matching
	 * values instead.
	 */
	public final void parseSearchReply( final Element element ) throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_SEARCH_REPLY ) != ResponseParser.STATUS_OK )
			return;

		// read <transaction_id>
		final int transactionId = this.readTransactionId();
		// A body with no child element leaves the element untouched and status OK.
		if ( !this.xmlReader.nextElement() )
			return;

		if ( this.handleStatusCode() )
			return;

		// read <search_area_list> list
		if ( this.xmlReader.getName() == ResponseParser.XML_TAG_SEARCH_AREA_LIST )
		{
			// numberitems must be present, but only total_numberitems is used; it goes with every
			// addValue call so the receiver knows the full size.
			this.readRequiredInt( ResponseParser.XML_TAG_NUMBERITEMS );
			final int numberItems = this.readRequiredInt( ResponseParser.XML_TAG_TOTAL_NUMBERITEMS );
			// For example, total_numberitems="0" calls clearValues, and a false result from it
			// becomes STATUS_MEMORY.
			if ( numberItems == 0 )
			{
				if ( !element.clearValues( transactionId ) )
				{
					this.status = ResponseParser.STATUS_MEMORY;
					return;
				}
			}
			else if ( this.xmlReader.nextElement() )
				do
				{
					// Areas are added one at a time; a refusal stops the parse at once and the
					// rest of the reply is left unread.
					final LocationInfo searchArea = this.parseSearchArea();
					if ( !element.addValue( transactionId, numberItems, searchArea ) )
					{
						this.status = ResponseParser.STATUS_MEMORY;
						return;
					}
				}
				 while ( this.xmlReader.next() );

			// Moves past the area list; if nothing follows, there is no item list to read.
			if ( !this.xmlReader.next() )
				return;
		}

		// read <search_item_list> list
		if ( this.xmlReader.getName() == ResponseParser.XML_TAG_SEARCH_ITEM_LIST )
		{
			// Same handling as the area list, but the entries become alt values built from search
			// items.
			this.readRequiredInt( ResponseParser.XML_TAG_NUMBERITEMS );
			final int numberItems = this.readRequiredInt( ResponseParser.XML_TAG_TOTAL_NUMBERITEMS );
			if ( numberItems == 0 )
			{
				if ( !element.clearAltValues( transactionId ) )
				{
					this.status = ResponseParser.STATUS_MEMORY;
					return;
				}
			}
			else if ( this.xmlReader.nextElement() )
				do
				{
					final LocatedItem searchItem = this.parseSearchItem();
					if ( !element.addAltValue( transactionId, numberItems, searchItem ) )
					{
						this.status = ResponseParser.STATUS_MEMORY;
						return;
					}
				}
				 while ( this.xmlReader.next() );

			this.xmlReader.next();
		}
	}

	/**
	 * Only checks one element deeper for a status_code; no other part of an email reply is read.
	 */
	public final void parseEmailReply() throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_EMAIL_REPLY ) == ResponseParser.STATUS_OK )
		{
			this.requireNext();
			this.handleStatusCode();
		}
	}

	/**
	 * On success, stores the transaction id, uin and auth token as credentials. On a status reply
	 * or a reply that is too short, it sets the stored user name according to statusCode.
	 */
	public final void parseActivateReply() throws RequestException, IOException, RecordStoreException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_ACTIVATE_REPLY ) != ResponseParser.STATUS_OK )
		{
			// Suspended (-210) and barred (-211) accounts get a blank stored user name.
			if ( ( this.statusCode == ResponseParser.STAT_ACCOUNT_SUSPENDED ) ||
					( this.statusCode == ResponseParser.STAT_ACCOUNT_BARRED ) )
				RecordStoreManager.getInstance().setUserName( "" );
			else if ( this.statusCode != 0 )
			{
				// statusCode is still -1 when the reply was too short, so that case also takes
				// this branch. The user name becomes the uin attribute of the current element, or
				// is blanked when there is none.
				final String uin = this.xmlReader.getValue( ResponseParser.XML_TAG_UIN );
				if ( uin != null )
					RecordStoreManager.getInstance().setUserName( uin );
				else
					RecordStoreManager.getInstance().setUserName( "" );
			}

			return;
		}

		// read <transaction_id>
		final int transactionId = this.readTransactionId();
		// uin is read from the same element as the transaction id, before the cursor moves.
		final String uin = this.xmlReader.getValue( ResponseParser.XML_TAG_UIN );
		if ( !this.xmlReader.nextElement() )
			return;

		if ( this.handleStatusCode() )
			return;

		String authToken = null;

		// Only auth_token is picked out among the children; other tags are ignored.
		do
		{
			final String name = this.xmlReader.getName();

			if ( name == ResponseParser.XML_TAG_AUTH_TOKEN )
				authToken = this.xmlReader.getText();
		}
		 while ( this.xmlReader.next() );

		// A missing token or one shorter than two characters throws, so no credentials are stored.
		if ( ( authToken == null ) || ( authToken.length() < 2 ) )
			throw new RequestException();

		// uin may be null here if the element had no uin attribute.
		RecordStoreManager.getInstance().setCredentials( transactionId, uin, authToken );
	}

	/**
	 * Applies favourite additions and deletions from the reply to the pending list for this
	 * transaction.
	 */
	public final void parseFavoritesReply( final PendingList pendingList )
			throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_USER_FAVORITES_REPLY ) != ResponseParser.STATUS_OK )
			return;

		// read <transaction_id>
		final int transactionId = this.readTransactionId();
		// Pending entries for the transaction are discarded before any change is applied; a false
		// result becomes STATUS_MEMORY.
		if ( !pendingList.discardPending( transactionId ) )
		{
			this.status = ResponseParser.STATUS_MEMORY;
			return;
		}

		// A body with no children still leaves the pending entries discarded.
		if ( !this.xmlReader.nextElement() )
			return;

		do
		{
			final String name = this.xmlReader.getName();

			// Each child of add_favorite_list is read by parseFavorite; each child of
			// delete_favorite_id_list holds an id as text, and that entry is removed.
			if ( name == ResponseParser.XML_TAG_ADD_FAVORITE_LIST )
			{
				// An add or delete list element with no child throws RequestException.
				this.requireNext();
				do
					this.parseFavorite( transactionId, pendingList );
				 while ( this.xmlReader.next() );
			}

			else if ( name == ResponseParser.XML_TAG_DELETE_FAVORITE_ID_LIST )
			{
				this.requireNext();
				do
					pendingList.removeEntryById( transactionId, WireCodes.readInt( this.xmlReader.getBuffer() ) );
				 while ( this.xmlReader.next() );
			}
		}
		 while ( this.xmlReader.next() );
	}

	/**
	 * Reads a POI title, an info text and up to numberfields detail rows into the map entry. Phone
	 * fields are cleaned up and stored in e.extra, and the row of a type 2 field is stored in
	 * e.index.
	 */
	public final void parsePoiInfoReply( final MapEntry e ) throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_POI_INFO_REPLY ) != ResponseParser.STATUS_OK )
			return;

		if ( !this.xmlReader.nextElement() )
			return;

		if ( this.handleStatusCode() )
			return;

		// numberfields is required; a value of zero or less skips the detail table, and setDetails
		// gets null for it.
		final int numFields = this.readRequiredInt( ResponseParser.XML_TAG_NUMBERFIELDS );
		String header, info;

		// POI title
		this.requireNext();
		header = this.xmlReader.getText();

		// POI info
		this.xmlReader.next();
		info = this.xmlReader.getText();

		if ( numFields <= 0 )
		{
			e.setDetails( header, info, null );
			return;
		}

		int infoType;
		String[][] details = null;
		// Each row holds two strings: [0] is the text of the field's first child and [1] the text
		// of the next one.
		details = new String[numFields][2];

		// i counts info_field elements only, and other siblings are passed over. One field more
		// than numberfields throws; if fewer fields arrive, the remaining rows stay null.
		for ( int i = 0 ; this.xmlReader.next() ; )
		{
			final String tag = this.xmlReader.getName();

			if ( tag == ResponseParser.XML_TAG_INFO_FIELD )
			{
				if ( i >= details.length )
					throw new RequestException();

				infoType = WireCodes.readEnum( 4, this.xmlReader.findValue( ResponseParser.XML_TAG_INFOTYPE ) );

				this.requireNext();
				details[i][0] = this.xmlReader.getText();
				this.xmlReader.next();
				details[i][1] = this.xmlReader.getText();

				switch ( infoType )
				{
				case 0:
				case 1:
					// decodePhone keeps only '+' and digits and adds "tel:" in front. For example
					// "+1 (555) 010" becomes "tel:+1555010". e.extra gets this prefixed form and
					// the table gets it without the prefix. With several phone fields, the last
					// one is left in e.extra.
					final String phone = ResponseParser.decodePhone( details[i][1] );
					e.extra = phone;
					details[i][1] = phone.substring( 4 ); // skip "tel:"
					break;
				case 2:
					// A later type 2 field overwrites the index recorded here.
					e.index = i;
					break;
				}

				i++;
				this.xmlReader.next();
			}
		}

		e.setDetails( header, info, details );
	}

	/**
	 * Returns null on a status reply or when a top_region_crc_ok element comes first. Otherwise it
	 * returns an Object[2] with the Waypoint2 array at [0] and the crc attribute at [1].
	 */
	public final Object parseTopRegionReply() throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_TOP_REGION_REPLY ) != ResponseParser.STATUS_OK )
			return null;

		final Object[] data = new Object[2];
		final String crc = this.xmlReader.getValue( ResponseParser.XML_TAG_TOP_REGION_CRC );

		this.requireNext();
		// This returns null while status is still STATUS_OK, unlike the status reply case.
		if ( this.xmlReader.getName() == ResponseParser.XML_TAG_TOP_REGION_CRC_OK )
			return null;

		// numberitems sizes the array; a negative count throws, and a region beyond the count
		// throws at the top of the loop.
		final int numItems = this.readRequiredInt( ResponseParser.XML_TAG_NUMBERITEMS );
		if ( numItems < 0 )
			throw new RequestException();

		data[1] = crc;

		// With no region elements, data[0] stays null and only the crc is returned.
		if ( !this.xmlReader.nextElement() )
			return data;

		final Waypoint2[] top = new Waypoint2[numItems];

		// The loop ends only when next() finds no further region; if fewer regions arrive than
		// announced, the trailing slots stay null.
		for ( int i = 0 ; true ; i++ )
		{
			if ( i >= top.length )
				throw new RequestException();

			this.requireNext();
			String id = null, name = null;
			Rect boundingBox = null;

			do
			{
				final String tag = this.xmlReader.getName();
				if ( tag == ResponseParser.XML_TAG_TOPREGION_ID )
					id = this.xmlReader.getText();
				else if ( tag == ResponseParser.XML_TAG_BOUNDINGBOX )
					boundingBox = this.parseBoundingBox();
				else if ( tag == ResponseParser.XML_TAG_NAME_NODE )
					name = this.xmlReader.getText();
			}
			 while ( this.xmlReader.next() );

			// id, name and boundingBox are each null when their tag is missing from this region.
			top[i] = new Waypoint2( 0, id, name, boundingBox );

			if ( !this.xmlReader.next() )
				break;
		}

		data[0] = top;
		return data;
	}

	/**
	 * Reads the transaction id only so that its absence throws, then checks one level down for a
	 * status_code.
	 */
	public final void parseTrackAddReply() throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_USER_TRACK_ADD_REPLY ) != ResponseParser.STATUS_OK )
			return;

		this.readTransactionId();
		this.requireNext();
		this.handleStatusCode();
	}

	/**
	 * Same checks as parseTrackAddReply; every path returns null, so callers learn the outcome
	 * from status.
	 */
	public final Object parseUserReply() throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_USER_REPLY ) != ResponseParser.STATUS_OK )
			return null;

		this.readTransactionId();
		this.requireNext();
		this.handleStatusCode();
		
		return null;
	}

	/**
	 * Builds a StoredValue from the children: user_id sets the name, pin elements are stored by
	 * numeric id, and right elements can hide or disable the user. Returns null on a status reply.
	 */
	public final StoredValue parseUserShowReply() throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_USER_SHOW_REPLY ) != ResponseParser.STATUS_OK )
			return null;

		readTransactionId();
		this.requireNext();

		if ( this.handleStatusCode() )
			return null;
		
		final StoredValue user = new StoredValue();

		if ( this.xmlReader.nextElement() )
			do
			{
				final String tag = this.xmlReader.getName();

				if ( tag == ResponseParser.XML_TAG_USER_ID )
					user.name = this.xmlReader.getText();

				// The PIN attribute is stored under the number read from the element's id
				// attribute.
				if ( tag == ResponseParser.XML_TAG_PIN )
					user.set( WireCodes.readInt( this.xmlReader.findValue( ResponseParser.XML_TAG_FILTERS_ID ) ), this.xmlReader.getValue( "PIN" ) );
				else if ( tag == ResponseParser.XML_TAG_RIGHT )
				{
					// A type of 1 or 2 disables the user and falls through to hide it as well; 0
					// only hides it, and any other value changes nothing.
					switch ( WireCodes.readEnum( 6, this.xmlReader.findValue( ResponseParser.XML_TAG_TYPE ) ) )
					{
						case 1:
						case 2:
							user.disable();
							// fall through

						case 0:
							user.hidden = true;
							break;
					}
				}
			}
			 while ( this.xmlReader.next() );
		
		return user;
	}

	// keep only '+' and digits of a phone number, prefixed with "tel:"
	private static String decodePhone( final String phone )
	{
		// The array is sized for the case where every character is kept, and c ends as the count
		// actually written. For example "0 12-3" keeps 0, 1, 2 and 3, so c = 8 and the result is
		// "tel:0123".
		final int size = phone.length();
		final char[] num = new char[4 + size];
		"tel:".getChars( 0, 4, num, 0 );
		int c = 4;

		for ( int i = 0 ; i != size ; i++ )
		{
			final char ch = phone.charAt( i );

			if ( ( ch == '+' ) || ( ( ch >= '0' ) && ( ch <= '9' ) ) )
				num[c++] = ch;
		}

		return new String( num, 0, c );
	}

	/**
	 * Returns -1 with status STATUS_WRONG_REPLY if two elements can't be entered. Returns -1 with
	 * status STATUS_ERROR after a status_code and its siblings have been read. Otherwise returns
	 * STATUS_OK with the cursor on the second element.
	 */
	private int checkReplyType( final String expectTag ) throws RequestException, IOException
	{
		System.gc(); // time to clean the garbage

		// The second nextElement only runs when the first succeeds, so a reply with a single
		// element also counts as wrong.
		if ( !( this.xmlReader.nextElement() &&
				this.xmlReader.nextElement() ) )
		{
			this.status = ResponseParser.STATUS_WRONG_REPLY;
			return -1;
		}

		if ( this.handleStatusCode() )
		{
			while ( this.xmlReader.next() )
			{
				final String tag = this.xmlReader.getName();

				if ( tag == ResponseParser.XML_TAG_AUTH_TOKEN )
					this.authToken = this.xmlReader.getText();
				else if ( tag == ResponseParser.XML_TAG_SERVER_LIST )
					this.parseServerList();
				else if ( tag == ResponseParser.XML_TAG_SERVER_AUTH_BOB )
					this.parseServerAuthBob();
			}

			// -1 matches none of the STATUS_ constants, so every caller that compares the result
			// with STATUS_OK stops.
			return -1;
		}

		return ResponseParser.STATUS_OK;
	}

	/**
	 * Reads numberitems server groups and passes them with the crc attribute to the display.
	 */
	private void parseServerList() throws RequestException, IOException
	{
		final int numberItems = WireCodes.readInt( this.xmlReader.findValue( ResponseParser.XML_TAG_NUMBERITEMS ) );
		final String crc = this.xmlReader.getValue( ResponseParser.XML_TAG_CRC );
		int i;

		if ( numberItems < 0 )
			throw new RequestException();

		// A count of zero always ends in RequestException: requireNext needs a child, and the
		// first size check then fails because 0 >= 0.
		final RandomStringCycle[] cycle = new RandomStringCycle[numberItems];

		this.requireNext();
		i = 0;

		do
		{
			if ( i >= cycle.length )
				throw new RequestException();
			cycle[i++] = this.parseServerInfo();
		}
		 while ( this.xmlReader.next() );

		// This runs only when every announced slot can hold a group; if fewer groups arrive, the
		// trailing entries are null.
		this.session.display.setServers( crc, cycle );
	}

	/**
	 * Builds one server group from its type, switch threshold and host names. As in the list, a
	 * host count of zero always ends in RequestException.
	 */
	private RandomStringCycle parseServerInfo() throws RequestException, IOException
	{
		// type of requests for which the server group should be used
		final int type = WireCodes.readEnum( 8,
				this.xmlReader.findValue( ResponseParser.XML_TAG_TYPE ) );

		// the number of requests from the group before switching
		final int threshold = WireCodes.readInt( this.xmlReader.findValue( ResponseParser.XML_TAG_SWITCHGROUPNUMBER ) );

		// number of servers in the group
		final int numberItems = WireCodes.readInt( this.xmlReader.findValue( ResponseParser.XML_TAG_NUMBERITEMS ) );
		int i;
		if ( numberItems < 0 )
			throw new RequestException();
		final String[] hosts = new String[numberItems];

		this.requireNext();
		i = 0;

		do
		{
			if ( i >= hosts.length )
				throw new RequestException();
			// Host names are the text of each child element, kept in the order they arrive.
			hosts[i++] = this.xmlReader.getText();
		}
		 while ( this.xmlReader.next() );

		return new RandomStringCycle( type, threshold, hosts );
	}

	/**
	 * Passes the element's crc attribute and its text to the display settings without moving the
	 * cursor.
	 */
	private void parseServerAuthBob() throws IOException
	{
		final String crc = this.xmlReader.getValue( ResponseParser.XML_TAG_CRC );
		final String authBob = this.xmlReader.getText();

		this.session.display.setSettings( crc, authBob );
	}

	/**
	 * When the current element is status_code, reads its number, moves on once for the message
	 * text, sets STATUS_ERROR and returns true so the caller stops. Otherwise nothing changes.
	 */
	private boolean handleStatusCode() throws RequestException, IOException
	{
		if ( this.xmlReader.getName() == ResponseParser.XML_TAG_STATUS_CODE )
		{
			this.statusCode = this.readInt();
			this.xmlReader.next();
			this.statusMessage = this.xmlReader.getText();

			this.status = ResponseParser.STATUS_ERROR;
			return true;
		}
		return false;
	}

	/**
	 * Java evaluates the arguments left to right, so the attributes are read north, south, east
	 * and west; a missing one throws.
	 */
	private Rect parseBoundingBox() throws RequestException, IOException
	{
		// read boundingbox tag
		return new Rect( this.readRequiredInt( ResponseParser.XML_TAG_LAT_MAX ),
				this.readRequiredInt( ResponseParser.XML_TAG_LAT_MIN ),
				this.readRequiredInt( ResponseParser.XML_TAG_LONG_MAX ),
				this.readRequiredInt( ResponseParser.XML_TAG_LONG_MIN ) );
	}

	/**
	 * Reads one favourite: a required id, optional name and description attributes, and then
	 * latitude and longitude as text two levels down. The remaining elements are skipped and the
	 * cursor moves past the favourite.
	 */
	private void parseFavorite( final int transactionId, final PendingList pendingList )
			throws RequestException, IOException
	{
		final int id = this.readRequiredInt( ResponseParser.XML_TAG_ID );
		final String title = this.xmlReader.getValue( ResponseParser.XML_TAG_NAME );
		final String description = this.xmlReader.getValue( ResponseParser.XML_TAG_DESCRIPTION );
		this.requireNext();
		this.requireNext();

		// Latitude must come before longitude; readInt turns "inf" into -1.
		final int latitude = this.readInt();
		this.xmlReader.next();
		final int longitude = this.readInt();
		while ( this.xmlReader.next() )
			;
		this.xmlReader.next();

		pendingList.createEntry( id, title, description, latitude, longitude, null );
	}

	/**
	 * Builds one route Node from a step's children. Recognised tags may come in any order, and a
	 * landmark is kept only if its type is 103 or it is a detour, and only once.
	 */
	private Node parseRouteStep() throws RequestException, IOException
	{
		String description = null, street = null;
		// turnType is 28 when no turn tag is present; crossingType and exitCount are -1.
		int nodeDistance = 0, nodeTime = 0, crossingType = -1, exitCount = -1, turnType = 28/*turn type*/, position_x = 0, position_y = 0;
		Vector landmarks = null;
		Rect boundingBox = null;
		TextBuffer value;

		// landmark values are kept from one landmark item to the next
		int type = 0, distance = 0;
		String name = null, iDescription = null;

		// The attribute is optional; when present it updates the field this step and all later
		// ones use.
		if ( ( value = this.xmlReader.findValue( ResponseParser.XML_TAG_DRIVE_ON_RIGHT_SIDE ) ) != null )
			this.driveOnRightSide = value.isTrue();

		this.xmlReader.nextElement();

		landmarks = new Vector();

		do
		{
			final String tag = this.xmlReader.getName();
			if ( tag == ResponseParser.XML_TAG_DESCRIPTION )
				description = this.xmlReader.getText();
			else if ( tag == ResponseParser.XML_TAG_NODE_TURN )
				turnType = WireCodes.readEnum( 0, this.xmlReader.getBuffer() );
			else if ( tag == ResponseParser.XML_TAG_NODE_DISTANCE )
				nodeDistance = this.readInt();
			else if ( tag == ResponseParser.XML_TAG_NODE_TIME )
				nodeTime = this.readInt();
			else if ( tag == ResponseParser.XML_TAG_NODE_ROADNAME )
				street = this.xmlReader.getText();
			else if ( tag == ResponseParser.XML_TAG_NODE_CROSSINGTYPE )
				crossingType = WireCodes.readEnum( 2, this.xmlReader.getBuffer() );
			else if ( tag == ResponseParser.XML_TAG_EXITCOUNT )
				exitCount = this.readInt();
			else if ( tag == ResponseParser.XML_TAG_BOUNDINGBOX )
				boundingBox = this.parseBoundingBox();
			else if ( tag == ResponseParser.XML_TAG_NODE_ITEM_MAP_POSITION )
			{
				// x and y are the text of the first two children; the empty loop skips any further
				// ones.
				this.requireNext();
				position_x = this.readInt();
				this.xmlReader.next();
				position_y = this.readInt();
				while ( this.xmlReader.next() )
					;
			}
			else if ( tag == ResponseParser.XML_TAG_ROUTE_LANDMARK_ITEM )
			{
				boolean isStart = false, isStop = false, isDetour = false;

				final boolean atTurn = this.xmlReader.findValue( ResponseParser.XML_TAG_AT_TURN ).isTrue();

				// is_detour, is_start and is_stop are optional and count as false when absent.
				if ( ( value = this.xmlReader.findValue( ResponseParser.XML_TAG_IS_DETOUR ) ) != null )
					isDetour = value.isTrue();

				if ( ( value = this.xmlReader.findValue( ResponseParser.XML_TAG_IS_START ) ) != null )
					isStart = value.isTrue();

				if ( ( value = this.xmlReader.findValue( ResponseParser.XML_TAG_IS_STOP ) ) != null )
					isStop = value.isTrue();

				this.requireNext();
				// Tags missing from this item keep the previous item's values; for example, if one
				// item has a name and the next has none, the second landmark reuses the first
				// name.
				do
				{
					final String iTag = this.xmlReader.getName();
					if ( iTag == ResponseParser.XML_TAG_DESCRIPTION )
						iDescription = this.xmlReader.getText();
					else if ( iTag == ResponseParser.XML_TAG_LANDMARKTYPE )
						type = WireCodes.readEnum( 7, this.xmlReader.getBuffer() );
					else if ( iTag == ResponseParser.XML_TAG_DISTANCE )
						distance = this.xmlReader.getBuffer().parseDecimal();
					else if ( iTag == ResponseParser.XML_TAG_NAME )
						name = this.xmlReader.getText();
				}
				while ( this.xmlReader.next() );

				// containsLandmark gets distance as rngBottom and type as descrTop, and a match
				// skips the new landmark.
				if ( ( type == 103 ) || isDetour )
					if ( !this.containsLandmark( distance, type, landmarks ) )
					{
						// containsLandmark casts every element of this vector to SpeedText.
						landmarks.addElement( ItemFactory.createItem( type, distance, name, iDescription, isStart, isStop, isDetour, atTurn ) );
					}
			}
		}
		 while ( this.xmlReader.next() );

		TextSegment[] landmarkList = null;

		// landmarkList stays null rather than empty when no landmark was kept.
		if ( !landmarks.isEmpty() )
		{
			landmarkList = new TextSegment[landmarks.size()];
			landmarks.copyInto( landmarkList );
		}

		// Turn type 29 uses the shorter Node constructor, which takes no distance, time, crossing
		// type, exit count or map position.
		if ( turnType == 29 )
			return new Node( turnType, description, street, this.driveOnRightSide,
					boundingBox, landmarkList );

		return new Node( turnType, description, nodeDistance, nodeTime, street,
				crossingType, exitCount, this.driveOnRightSide, boundingBox, position_x,
				position_y, landmarkList );
	}

	/**
	 * Scans the kept landmarks from newest to oldest and returns true when speedKmh equals
	 * descrTop and typeCode equals rngBottom. An empty vector gives false.
	 */
	private boolean containsLandmark( final int rngBottom, final int descrTop, final Vector landmarks )
	{
		SpeedText landmark = null;

		for ( int i = landmarks.size() - 1 ; i >= 0 ; i-- )
		{
			landmark = ( SpeedText ) landmarks.elementAt( i );

			if ( ( landmark.speedKmh == descrTop ) && ( landmark.typeCode == rngBottom ) )
				return true;
		}

		return false;
	}

	/**
	 * Reads one search area: its type attribute, lat and lon as the text of the first two
	 * children, and a location_name if it is the third child; any other children are skipped.
	 * LocationInfo takes lon before lat.
	 */
	private LocationInfo parseSearchArea() throws RequestException, IOException
	{
		// search_area item
		String lat = null, lon = null, location = null;
		int itemType;
		itemType = WireCodes.readEnum( 1, this.xmlReader.findValue( ResponseParser.XML_TAG_SEARCH_AREA_TYPE ) );
		this.requireNext();

		lat = this.xmlReader.getText();
		this.xmlReader.next();
		lon = this.xmlReader.getText();

		if ( this.xmlReader.next() )
		{
			if ( this.xmlReader.getName() == ResponseParser.XML_TAG_LOCATION_NAME )
				location = this.xmlReader.getText();
			while ( this.xmlReader.next() )
				;
		}

		return new LocationInfo( itemType, lon, lat, location );
	}

	/**
	 * Reads lat and lon strings from the first two children. Later children may set location_name
	 * and the numeric lat and lon in any order, and the item type decides which class is built.
	 */
	private LocatedItem parseSearchItem() throws RequestException, IOException
	{
		LocatedItem item = null;
		String latString = null, lonString = null, location = null;
		int latitude = 0, longitude = 0, itemType;
		itemType = WireCodes.readEnum( 3, this.xmlReader.findValue( ResponseParser.XML_TAG_SEARCH_ITEM_TYPE ) );
		this.requireNext();

		latString = this.xmlReader.getText();
		this.xmlReader.next();
		lonString = this.xmlReader.getText();

		while ( this.xmlReader.next() )
			if ( this.xmlReader.getName() == ResponseParser.XML_TAG_LOCATION_NAME )
				location = this.xmlReader.getText();
			else if ( this.xmlReader.getName() == ResponseParser.XML_TAG_LAT )
				latitude = this.readInt();
			else if ( this.xmlReader.getName() == ResponseParser.XML_TAG_LON )
				longitude = this.readInt();

		// Types 0, 1, 3 and 4 each map to a class, with 3 and 4 both building a NamedPlace that
		// differs in its first argument. Any other type leaves item null.
		switch ( itemType )
		{
		case 0:
			item = new DetailedItem( lonString, latString, location, latitude, longitude );
			break;
		case 1:
			item = new MapEntry( lonString, latString, location, latitude, longitude );
			break;
		case 3:
			item = new NamedPlace( 0, lonString, latString, location,
					latitude, longitude );
			break;
		case 4:
			item = new NamedPlace( 1, lonString, latString, location,
					latitude, longitude );
			break;
		}

		return item;
	}

	// reads the current element's text as a number, "inf" gives -1
	private int readInt() throws RequestException, IOException
	{
		// A missing text buffer counts as a malformed reply.
		final TextBuffer value = this.xmlReader.getBuffer();

		if ( value == null )
			throw new RequestException();

		if ( value.matches( "inf" ) )
			return -1;

		return WireCodes.readInt( value );
	}

	/**
	 * Reads a required attribute of the current element; if it is absent, RequestException is
	 * thrown. Unlike readInt, "inf" gets no special value here.
	 */
	private int readRequiredInt( final String attribute ) throws RequestException, IOException
	{
		final TextBuffer value = this.xmlReader.findValue( attribute );

		if ( value == null )
			throw new RequestException();

		return WireCodes.readInt( value );
	}

	/**
	 * A missing transaction_id attribute throws; the buffer goes through skipChars(2) before the
	 * number is read.
	 */
	private int readTransactionId() throws RequestException, IOException
	{
		final TextBuffer value = this.xmlReader.findValue( ResponseParser.XML_TAG_TRANSACTION_ID );

		if ( value == null )
			throw new RequestException();

		return WireCodes.readInt( value.skipChars( 2 ) );
	}

	/**
	 * Used wherever a child element is mandatory, so a missing one throws instead of returning
	 * false.
	 */
	private void requireNext() throws RequestException, IOException
	{
		if ( !this.xmlReader.nextElement() )
			throw new RequestException();
	}

	/**
	 * Fills a stub HTTP response from a tunnel reply. On failure it sets the status code and a
	 * message; on success it sets status_line as the message and the body as input bytes. For
	 * example a code of -1 with no message gives "Status code -1: null", because StringBuffer
	 * appends a null String as "null".
	 */
	public final void parseTunnelReply( final StubHttpConnection response ) throws RequestException, IOException
	{
		if ( this.checkReplyType( ResponseParser.XML_TAG_TUNNEL_REPLY ) != ResponseParser.STATUS_OK )
		{
			response.responseCode = this.statusCode;
			response.responseMessage = new StringBuffer().append( "Status code " ).append( this.statusCode )
					.append( ": " ).append( this.statusMessage ).toString();
			return;
		}

		this.readTransactionId();
		response.responseMessage = this.xmlReader.getValue( ResponseParser.XML_TAG_STATUS_LINE );

		if ( !this.xmlReader.nextElement() )
			return;

		// headers are skipped
		while ( this.xmlReader.getName() == ResponseParser.XML_TAG_HEADER )
			this.xmlReader.next();

		// Only a body element that comes right after the headers is used; otherwise no input bytes
		// are set.
		if ( this.xmlReader.getName() == ResponseParser.XML_TAG_BODY )
		{
			// Only the exact value "base64" is decoded; any other te, or none, uses the text's
			// bytes in the platform default encoding.
			if ( "base64".equals( this.xmlReader.getValue( ResponseParser.XML_TAG_TE ) ) )
			{
				final TextBuffer body = this.xmlReader.getBuffer();

				// toByteArray returns a new array, so the reused buffer is not shared with the
				// response.
				if ( this.buffer == null )
					this.buffer = new ByteArrayOutputStream( body.length() );
				else
					this.buffer.reset();

				Base64.decode( body, this.buffer );
				response.setInputBytes( this.buffer.toByteArray() );
				return;
			}

			response.setInputBytes( this.xmlReader.getText().getBytes() );
		}
	}

	public static final String		XML_TAG_TRANSACTION_ID			= "transaction_id";

	public static final String		XML_TAG_NODE_TURN				= "turn";
	public static final String		XML_TAG_NODE_CROSSINGTYPE		= "crossing_type";
	public static final String		XML_TAG_NODE_DISTANCE			= "distance";
	public static final String		XML_TAG_NODE_TIME				= "time";
	public static final String		XML_TAG_NODE_ROADNAME			= "roadname";
	public static final String		XML_TAG_EXITCOUNT				= "exitcount";
	/**
	 * Same text as XML_TAG_NODE_DISTANCE; the two are told apart only by where they appear.
	 */
	public static final String		XML_TAG_DISTANCE				= "distance";
	public static final String		XML_TAG_IS_DETOUR				= "is_detour";
	public static final String		XML_TAG_IS_START				= "is_start";
	public static final String		XML_TAG_IS_STOP					= "is_stop";
	public static final String		XML_TAG_AT_TURN					= "at_turn";
	public static final String		XML_TAG_ROUTE_LANDMARK_ITEM		= "route_landmark_item";

	/**
	 * Server status codes after which parseActivateReply blanks the stored user name.
	 */
	public static final int			STAT_ACCOUNT_SUSPENDED			= -210;
	public static final int			STAT_ACCOUNT_BARRED				= -211;

	/**
	 * Values of the status field; the -1 that checkReplyType returns is not one of them.
	 */
	public static final int			STATUS_OK						= 0;
	public static final int			STATUS_ERROR					= 1;
	public static final int			STATUS_MEMORY					= 2;
	public static final int			STATUS_WRONG_REPLY				= 3;

	public static final String		XML_TAG_POI_INFO_REPLY			= "poi_info_reply";
	public static final String		XML_TAG_NUMBERFIELDS			= "numberfields";
	public static final String		XML_TAG_INFO_FIELD				= "info_field";
	public static final String		XML_TAG_INFOTYPE				= "info_type";
	public static final String		XML_TAG_USER_SHOW_REPLY			= "user_show_reply";
	public static final String		XML_TAG_ACTIVATE_REPLY			= "activate_reply";
	public static final String		XML_TAG_UIN						= "uin";

	public static final String		XML_TAG_SEARCH_REPLY			= "search_reply";
	public static final String		XML_TAG_SEARCH_ITEM_LIST		= "search_item_list";
	public static final String		XML_TAG_SEARCH_AREA_LIST		= "search_area_list";
	public static final String		XML_TAG_SEARCH_AREA_TYPE		= "search_area_type";
	public static final String		XML_TAG_SEARCH_ITEM_TYPE		= "search_item_type";
	public static final String		XML_TAG_LOCATION_NAME			= "location_name";
	public static final String		XML_TAG_LAT						= "lat";
	public static final String		XML_TAG_LON						= "lon";

	public static final String		XML_TAG_ROUTE_REPLY				= "route_reply";
	public static final String		XML_TAG_RT_ID					= "route_id";
	public static final String		XML_TAG_TOTAL_TIME				= "total_time";

	public static final String		XML_TAG_NODE_ITEM_MAP_POSITION	= "position_item";

	public static final String		XML_TAG_DRIVE_ON_RIGHT_SIDE		= "drive_on_right_side";
	public static final String		XML_TAG_LANDMARKTYPE			= "landmark_type";

	public static final String		XML_TAG_AVERAGE_SPEED_NBR		= "average_speed_nbr";

	public static final String		XML_TAG_BOUNDINGBOX				= "boundingbox";
	public static final String		XML_TAG_LONG_MIN				= "west_lon";
	public static final String		XML_TAG_LONG_MAX				= "east_lon";
	public static final String		XML_TAG_LAT_MIN					= "south_lat";
	public static final String		XML_TAG_LAT_MAX					= "north_lat";

	public static final String		XML_TAG_TOP_REGION_REPLY		= "top_region_reply";
	public static final String		XML_TAG_TOP_REGION_CRC			= "top_region_crc";
	public static final String		XML_TAG_TOP_REGION_CRC_OK		= "top_region_crc_ok";
	public static final String		XML_TAG_TOPREGION_ID			= "top_region_id";
	public static final String		XML_TAG_NAME_NODE				= "name_node";

	public static final String		XML_TAG_USER_TRACK_ADD_REPLY	= "user_track_add_reply";

	public static final String		XML_TAG_AUTH_TOKEN				= "auth_token";
	public static final String		XML_TAG_SERVER_AUTH_BOB			= "server_auth_bob";
	public static final String		XML_TAG_SERVER_LIST				= "server_list";
	public static final String		XML_TAG_SWITCHGROUPNUMBER		= "switch_group_threshold";

	public static final String		XML_TAG_USER_REPLY				= "user_reply";
	public static final String		XML_TAG_USER_ID					= "user_id";
	public static final String		XML_TAG_RIGHT					= "right";
	public static final String		XML_TAG_TYPE					= "type";
	public static final String		XML_TAG_PIN						= "pin";
	public static final String		XML_TAG_FILTERS_ID				= "id";

	public static final String		XML_TAG_STATUS_CODE				= "status_code";

	public static final String		XML_TAG_ROUTING_VEHICLE			= "routing_vehicle";
	public static final String		XML_TAG_TOTAL_DISTANCE_NBR		= "total_distance_nbr";
	public static final String		XML_TAG_TOTAL_NUMBERITEMS		= "total_numberitems";

	public static final String		XML_TAG_EMAIL_REPLY				= "email_reply";
	public static final String		XML_TAG_CRC						= "crc";

	public static final String		XML_TAG_NUMBERITEMS				= "numberitems";

	public static final String		XML_TAG_USER_FAVORITES_REPLY	= "user_favorites_reply";

	public static final String		XML_TAG_ADD_FAVORITE_LIST		= "add_favorite_list";
	public static final String		XML_TAG_DELETE_FAVORITE_ID_LIST	= "delete_favorite_id_list";
	public static final String		XML_TAG_ID						= "id";
	public static final String		XML_TAG_NAME					= "name";
	public static final String		XML_TAG_DESCRIPTION				= "description";

	public static final String		XML_TAG_TUNNEL_REPLY			= "tunnel_reply";
	public static final String		XML_TAG_STATUS_LINE				= "status_line";
	public static final String		XML_TAG_HEADER					= "header";
	public static final String		XML_TAG_BODY					= "body";
	public static final String		XML_TAG_TE						= "te";
}
