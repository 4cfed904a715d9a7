/*
 * Serializes client requests as XML documents onto one output stream through XmlWriter. Each
 * public write method opens the document with an auth header, either with user id and auth token
 * through beginRequest or with an empty activation marker through beginAuthRequest, then opens the
 * request element, stamps the transaction id and adds request-specific attributes and children,
 * finishing with endDocument. Language and user id are read once from the shared settings when the
 * writer is built, and the private helpers emit reusable fragments such as positions, bounding
 * boxes and search areas.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class RequestWriter
{
    private XmlWriter writer;
    private RecordStoreManager prefs = RecordStoreManager.getInstance();
    private AppState config = AppState.getInstance();
    public final String language;
    public String uin;
    /**
     * Becomes the transaction_id attribute of every request, prefixed with ID.
     */
    public int transactionId;

    /**
     * prefs and config are field-initialized before this body runs, so language and uin take their
     * current values; later settings changes are not seen by this writer.
     */
    public RequestWriter(OutputStream outputstream, String encoding, int transactionId) throws IOException
    {
        language = config.language.name;
        uin = prefs.getUserName();
        writer = new XmlWriter();
        writer.setOutput(outputstream, encoding);
        this.transactionId = transactionId;
    }

    /**
     * Writes one search request: a header asking for item and area positions in the given index
     * ranges, user and language settings, then either a proximity query or an area query. The
     * entry must be a NamedEntry, TitledEntry, TitledItem or Waypoint, because the final label
     * branch casts anything else to Waypoint.
     */
    public final void writeSearchRequest(Element entry,
            int startAreaIndex, int endAreaIndex, int startItemIndex, int endItemIndex)
            throws IOException
    {
        beginRequest("search_request");
        writer.startTag("search_request_header");
        writer.attribute("position_search_items",
                true);
        writer.attribute("position_search_areas",
                true);
        writer.attribute("search_area_starting_index", startAreaIndex);
        writer.attribute("search_area_ending_index", endAreaIndex);
        writer.attribute("search_item_starting_index", startItemIndex);
        writer.attribute("search_item_ending_index", endItemIndex);
        writer.startTag("search_preferences");
        writeElement("uin", uin);
        writer.startTag("search_settings");
        // TitledEntry adds street and misc search flags, TitledItem company and misc; any other
        // entry adds neither.
        if(entry instanceof TitledEntry)
        {
            writeElement("search_for_street", "");
            writeElement("search_for_misc", "");
        } else
        if(entry instanceof TitledItem)
        {
            writeElement("search_for_company", "");
            writeElement("search_for_misc", "");
        }
        writeElement("language", language);
        writer.endTag("search_settings");
        writer.endTag("search_preferences");
        writer.endTag("search_request_header");
        // A NamedEntry searches near its target position by title, with no top region or area.
        if(entry instanceof NamedEntry) {
            NamedEntry entry2;
            writer.startTag("proximity_query");
            writeLocatedItem((entry2 = (NamedEntry)entry).target);
            writeElement("search_item_query", entry2.title);
            writer.endTag("proximity_query");
        } else
        {
            writer.startTag("search_query");
            writeTopRegion(entry.owner);
            // With currentValue null, entry.name goes as free area query text; otherwise that
            // LocationInfo is sent as a search_area.
            if(entry.currentValue == null)
                writeElement("search_area_query", entry.name);
            else
                writeSearchArea(entry.currentValue);
            if(entry instanceof TitledEntry)
                writeElement("search_item_query", ((TitledEntry)entry).label);
            else
            if(entry instanceof TitledItem)
                writeElement("search_item_query", ((TitledItem)entry).label);
            else
                writeElement("search_item_query", ((Waypoint)entry).key.label);
            writer.endTag("search_query");
        }
        writer.endDocument();
    }

    /**
     * Route request from the session's start point to its end point, each in its own
     * routeable_item_list, with vehicle, toll and highway avoidance and language taken from
     * AppState.
     */
    public final void writeRouteRequest(GpsSession session)
            throws IOException
    {
        beginRequest("route_request");
        writer.startTag("route_request_header");
        // A reroute carries the previous route id from secondaryLabel and the reason from
        // primaryLabel.
        if(session.hasSecondaryLabel())
        {
            writer.attribute("previous_route_id", session.secondaryLabel);
            writer.attribute("reroute_reason", session.primaryLabel);
        }
        writer.startTag("route_preferences");
        writer.attribute("route_description_type", "normal");
        writer.attribute("route_turn_data", true);
        writer.attribute("route_turn_boundingbox", true);
        writer.attribute("route_landmarks", true);
        writer.startTag("route_settings");
        writer.attribute("route_vehicle", config.getVehicleType());
        // Avoidance flags negate the cost settings: isCostA true writes avoid_toll_road false.
        writer.attribute("avoid_toll_road", !config.isCostA());
        writer.attribute("avoid_highway", !config.isCostB());
        writeIntElement(config.getRouteCost(), 1);
        writeElement("language", language);
        writer.endTag("route_settings");
        writer.endTag("route_preferences");
        writer.endTag("route_request_header");
        writer.startTag("routeable_item_list");
        writeItem(session.startPoint);
        writer.endTag("routeable_item_list");
        writer.startTag("routeable_item_list");
        writeItem(session.endPoint);
        writer.endTag("routeable_item_list");
        writer.endTag("route_request");
        writer.endDocument();
    }

    /**
     * Asks the server to email a map of the given point to address x, signed with y: the bounding
     * box reaches 0x186a0 units each way, e.g. latitude 5000000 gives north 5100000 and south
     * 4900000, and one map symbol marks the point under title.
     */
    public final void writeLocalMap(int latititude, int longitude,
            String title, String x,
            String y)
            throws IOException
    {
        writeEmailRequest(x, "Map");
        writer.startTag("local_map_data");
        writeElement("language", language);
        writeElement("signature", y);
        writeBoundingBox(0x186a0 + latititude, longitude - 0x186a0,
                latititude - 0x186a0, longitude + 0x186a0);
        writeElement("local_map_string", title);
        writer.startTag("map_symbol_list");
        writer.startTag("map_symbol_item");
        writer.attribute("href", "");
        writePositionItem(latititude, longitude);
        writeElement("name", title);
        writer.endDocument();
    }

    /**
     * Asks the server to email the route identified by session.sourceId to address x with
     * signature y; origin and destination text come from the start and end stop subtitles, with a
     * single space as each location string.
     */
    public final void writeRouteMessage(GpsSession session,
            String x, String y)
            throws IOException
    {
        writeEmailRequest(x, "Route");
        writer.startTag("route_message_data");
        writer.attribute("route_id", session.sourceId);
        writeElement("language", language);
        writeElement("signature", y);
        writeElement("originString", session.startStop.getSubtitle());
        writeElement("originLocationString", " ");
        writeElement("destinationString", session.endStop.getSubtitle());
        writeElement("destinationLocationString", " ");
        writer.endDocument();
    }

    /**
     * Builds a favourites sync request from what list.flush leaves in three lists: favourite ids,
     * ids to delete and RecordEntry favourites to add. Returns 131072 without writing anything
     * when flush reports false, and 0 after writing the document.
     */
    public final int writeFavoritesRequest(PendingList list)
            throws IOException
    {
        CommandList commandList = new CommandList(10);
        CommandList commandList1 = new CommandList(10);
        CommandList commandList2 = new CommandList(20);
        if (!list.flush(transactionId, commandList, commandList1, commandList2))
        {
            return 131072;
        }

        beginRequest("user_favorites_request");
        writer.attribute("sync_favorites",
                true);
        writer.attribute("position_system", "MC2");
        if (commandList2.size > 0)
        {
            writer.startTag("favorite_id_list");
            // Empty lists produce no element at all; each id is written as its own favorite_id
            // child.
            for (int j = 0, k = commandList2.size; j < k; j++)
            {
                writeElement("favorite_id", (String) commandList2.elementAt(j));
            }

            writer.closeTag();
        }
        if (commandList.size > 0)
        {
            writer.startTag("delete_favorite_id_list");
            for (int k1 = 0, k = commandList.size; k1 < k; k1++)
            {
                writeElement("favorite_id", (String) commandList.elementAt(k1));
            }

            writer.endTag("delete_favorite_id_list");
        }
        if (commandList1.size > 0)
        {
            writer.startTag("add_favorite_list");
            for (int l = 0, j1 = commandList1.size; l < j1; l++)
            {
                RecordEntry favorite = (RecordEntry) commandList1.elementAt(l);
                writer.startTag("favorite");
                // New favourites go with id 0 and empty short name, category and icon, and their
                // label as description.
                writer.attribute("id", 0);
                writer.attribute("name", favorite.name);
                writer.attribute("short_name", "");
                writer.attribute("description", favorite.label);
                writer.attribute("category", "");
                writer.attribute("map_icon_name", "");
                writeLocatedItem(favorite);
                writer.endTag("favorite");
            }

            writer.endTag("add_favorite_list");
        }
        writer.endTag("user_favorites_request");
        writer.endDocument();
        return 0;
    }

    public final void writeActivateRequest()
            throws IOException
    {
        // Activation uses the header without user credentials, an empty activation code and an
        // external_auth element typed A1.
        beginActivate();
        writer.attribute("activation_code", "");
        writer.startTag("external_auth");
        Object value = null;
        writer.attribute("type", "A1");
        writer.endTag("external_auth");
        writer.endTag("activate_request");
        writer.endDocument();
    }

    public final void writeTopRegionRequest(String crc)
            throws IOException
    {
        beginRequest("top_region_request");
        writer.attribute("top_region_crc", crc);
        writer.startTag("top_region_request_header");
        writer.attribute("position_system", "MC2");
        writeElement("language", language);
        writer.endTag("top_region_request_header");
        writer.endDocument();
    }

    public final void writePoiInfoRequest(MapEntry entry)
            throws IOException
    {
        beginRequest("poi_info_request");
        writeSearchItem((LocatedItem) entry);
        writeElement("language", language);
        writer.endDocument();
    }

    /**
     * Each stored point becomes a user_track_item with its time in whole seconds, e.g. savedAt
     * 90500 ms gives 90, and its position, with an angle when present.
     */
    public final void writeTrackAdd(ScoreRecord entries[])
            throws IOException
    {
        beginRequest("user_track_add_request");
        writeElement("uin", uin);
        for (int i = 0, j = entries.length; i < j; i++)
        {
            writer.startTag("user_track_item");
            writer.attribute("time", (int) (entries[i].savedAt / 1000L));
            writer.attribute("source", "");
            writeLocatedItem(entries[i]);
            writer.endTag("user_track_item");
        }

        writer.endDocument();
    }

    /**
     * A null value leaves the user element without a pin; an empty string adds a pin of that kind
     * with a delete child; any other value is set as the PIN with a fixed comment.
     */
    public final void writeUserRequest(StoredValue pin)
            throws IOException
    {
        beginRequest("user_request");
        writer.startTag("user");
        writer.attribute("uin", uin);
        String s = pin.value;
        int kind = pin.kind;
        if(s != null) {
            writer.startTag("pin");
            writer.attribute("id", kind);
            if(s.length() == 0) {
                writer.startTag("delete");
                writer.closeTag();
            } else {
                writer.attribute("PIN", s);
                writer.attribute("comment", "set by WFNavigator");
            }
            writer.closeTag();
        }
        writer.endDocument();
    }

    public final void writeUserShowRequest()
            throws IOException
    {
        beginRequest("user_show_request");
        writer.attribute("uin", uin);
        writer.attribute("show", "active");
        writer.endDocument();
    }

    /**
     * Sends the server-auth blob under the credential-free header: c as its crc attribute and d as
     * text.
     */
    public final void writeServerAuth(String c, String d)
            throws IOException
    {
        beginActivate();
        writer.attribute("activation_code", "");
        writer.startTag("server_auth_bob");
        writer.attribute("crc", c);
        writer.text(d);
        writer.endDocument();
    }

    public final void writeTunnelRequest(String url, byte[] data)
            throws IOException
    {
        // When credentials are missing, the activation-style header replaces uin and auth token.
        if(prefs.isCredentialsMissing())
            beginAuthRequest("tunnel_request");
        else
            beginRequest("tunnel_request");
        writer.attribute("url", url);
        // Post data, if any, goes as an identity-encoded post_data element through writeBytes; a
        // null array sends none.
        if(data != null)
        {
            writer.startTag("post_data");
            writer.attribute("te", "identity");
            writer.writeBytes(data);
            writer.endTag("post_data");
        }
        writer.endDocument();
    }

    /**
     * Opens the document and writes the auth element with client attributes, the two CRCs from
     * AppState display settings, uin and auth token, then starts the request element and sets its
     * transaction id; callers add request attributes right after, before any child tag.
     */
    private void beginRequest(String requestType)
            throws IOException
    {
        writer.startDocument(null, null);
        writer.docType("isab-mc2");
        writer.startTag("isab-mc2");
        writer.startTag("auth");
        writer.attribute("indentingandlinebreaks", false);
        writer.attribute("client_type", "jn-1-a1austria");
        writer.attribute("client_lang", language);
        writer.attribute("server_list_crc", config.display.serverKey);
        writer.attribute("server_auth_bob_crc", config.display.settingsKey);
        writeElement("uin", uin);
        writeElement("auth_token", prefs.getUserPassword());
        writer.endTag("auth");
        writer.startTag(requestType);
        writeTransactionId();
    }

    private void beginActivate()
            throws IOException
    {
        beginAuthRequest("activate_request");
    }

    /**
     * Same client attributes as beginRequest, but an empty auth_activate_request element stands in
     * for uin and auth token.
     */
    private void beginAuthRequest(String s)
            throws IOException
    {
        writer.startDocument(null, null);
        writer.docType("isab-mc2");
        writer.startTag("isab-mc2");
        writer.startTag("auth");
        writer.attribute("indentingandlinebreaks", false);
        writer.attribute("client_type", "jn-1-a1austria");
        writer.attribute("client_lang", language);
        writer.attribute("server_list_crc", config.display.serverKey);
        writer.attribute("server_auth_bob_crc", config.display.settingsKey);
        writer.startTag("auth_activate_request");
        writer.endTag("auth_activate_request");
        writer.endTag("auth");
        writer.startTag(s);
        writeTransactionId();
    }

    /**
     * Arguments go in order north, west, south, east.
     */
    private void writeBoundingBox(int i, int j, int k, int l)
            throws IOException
    {
        writer.startTag("boundingbox");
        writer.attribute("north_lat", i);
        writer.attribute("west_lon", j);
        writer.attribute("south_lat", k);
        writer.attribute("east_lon", l);
        writer.attribute("position_sytem", "MC2");
        writer.endTag("boundingbox");
    }

    /**
     * Leaves email_request open so the caller can add its data element; the subject is s1 followed
     * by a fixed suffix.
     */
    private void writeEmailRequest(String s, String s1)
            throws IOException
    {
        beginRequest("email_request");
        writer.startTag("email_request_header");
        writer.attribute("image_format", "gif");
        writer.attribute("message_type", "html");
        writeElement("email_address", s);
        writeElement("subject", new StringBuffer().append(s1).append(" from Navigator").toString());
        writeElement("return_email_address", "noreply@mailer.example");
        writer.endTag("email_request_header");
    }

    private void writeNameNode(String s)
            throws IOException
    {
        writer.startTag("name_node");
        writer.attribute("language", language);
        writer.text(s);
        writer.endTag("name_node");
    }

    /**
     * A LocatedItem target is sent by item id as a search_item, any other ListItem by raw
     * position.
     */
    private void writeItem(ListItem entry)
            throws IOException
    {
        if(entry instanceof LocatedItem)
            writeSearchItem((LocatedItem)entry);
        else
            writeLocatedItem(entry);
    }

    /**
     * The area type name comes from WireCodes for area.code, and area.name travels as areaid with
     * an empty display name.
     */
    private void writeSearchArea(LocationInfo area)
            throws IOException
    {
        writer.startTag("search_area");
        writer.attribute("search_area_type", WireCodes.enumName(1, area.code));
        writeElement("name", "");
        writeElement("areaid", area.name);
        writer.endTag("search_area");
    }

    /**
     * Only the id is sent, as item.name, always typed street, with an empty name.
     */
    private void writeSearchItem(LocatedItem item)
            throws IOException
    {
        writer.startTag("search_item");
        writer.attribute("search_item_type", "street");
        writeElement("name", "");
        writeElement("itemid", item.name);
        writer.endTag("search_item");
    }

    /**
     * The country is sent by id with an all-zero bounding box and an empty name node.
     */
    private void writeTopRegion(Waypoint2 topRegion)
            throws IOException
    {
        writer.startTag("top_region");
        writer.attribute("top_region_type", "country");
        writeElement("top_region_id", topRegion.name);
        writeBoundingBox(0, 0, 0, 0);
        writeNameNode("");
        writer.endTag("top_region");
    }

    /**
     * E.g. transactionId 42 gives ID42.
     */
    private void writeTransactionId()
            throws IOException
    {
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer(12)).append("ID");
        stringbuffer.append(transactionId);
        writer.attribute("transaction_id", stringbuffer.toString());
    }

    private void writePositionItem(int lat, int lon)
            throws IOException
    {
        writer.startTag("position_item");
        writer.attribute("position_system", "MC2");
        writeIntElement("lat", lat);
        writeIntElement("lon", lon);
        writer.endTag("position_item");
    }

    /**
     * lat comes from getEnd and lon from getStart; a ScoreRecord whose flags are not -1 adds them
     * as angle.
     */
    private void writeLocatedItem(ListItem item)
            throws IOException
    {
        writer.startTag("position_item");
        writer.attribute("position_system", "MC2");
        writeIntElement("lat", item.getEnd());
        writeIntElement("lon", item.getStart());
        short s;
        if((item instanceof ScoreRecord) && (s = ((ScoreRecord)item).flags) != -1)
            writeIntElement("angle", s);
        writer.endTag("position_item");
    }

    /**
     * Element with text content, closed at once.
     */
    private void writeElement(String s, String s1)
            throws IOException
    {
        writer.startTag(s);
        writer.text(s1);
        writer.closeTag();
    }

    /**
     * Same as writeElement, but the content is written with writeInt.
     */
    private void writeIntElement(String s, int i)
            throws IOException
    {
        writer.startTag(s);
        writer.writeInt(i);
        writer.closeTag();
    }
}
