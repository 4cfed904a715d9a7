/*
 * Holds the name tables of a text protocol and converts between value names and integer codes.
 * readCode and codeToName share one type index into the parallel valueNames and valueCodes rows: 0
 * search area, 1 search type, 2 info type, 3 input type, 4 mapset type. Within a row, a name's
 * position gives its code. readInt parses a decimal field and reports any failure as
 * RequestException.
 */
package unnamed;

public final class ProtocolTables {

    /**
     * The tag identifiers
     */
    public static final String[] fieldNames = {
        "user_id",
        "user_track_add_reply",
        "pin",
        "cap",
        "server_list",
        "server_auth_bob",
        "average_speed_nbr",
        "routing_vehicle",
        "total_time",
        "status_code",
        "description",
        "boundingbox",
        "location_name",
        "info_field",
        "auth_token",
        "search_item",
        "name",
        "add_favorite_list",
        "delete_favorite_id_list",
        "search_area",
        "lat",
        "lon",
        "position_item",
        "top_region_id",
        "name_node",
        "ext_services_crc_ok",
        "top_region_crc_ok",
        "header",
        "body",
        "compact_search_reply",
        "search_hit_list",
        "crc_ok",
        "image_name",
        "status_uri"
    };
    public static final String[] tagNames = {
        "PIN",
        "field",
        "te",
        "crc",
        "uin",
        "id",
        "name",
        "route_id",
        "north_lat",
        "south_lat",
        "east_lon",
        "west_lon",
        "search_area_type",
        "search_item_type",
        "transaction_id",
        "numberfields",
        "info_type",
        "description",
        "numberitems",
        "total_numberitems",
        "type",
        "top_region_crc",
        "switch_group_threshold",
        "status_line",
        "heading",
        "round",
        "length",
        "crc_match",
        "image",
        "href"
    };
    /**
     * Value names per type, matched by index with valueCodes
     */
    private static final String[][] valueNames = {
        /* search area */{"municipal", "city", "citypart", "other"},
        /* search type */{"street", "pointofinterest", "person", "misc", "other"},
        /* info type */{"phone_number", "mobile_phone", "image_url"},
        /* input type */{"string", "number", "choice"},
        /* mapset type */{"server", "backup", "config", "map"}};
    /**
     * Source type names
     */
    public static final String[] sourceTypes = {
        "gps",
        "locator",
        "route",
        "fleet",
        "traffic"
    };
    /**
     * The possible integer values for matching names
     */
    private static final int[][] valueCodes = {
        /* search area */{0, 1, 2, 3},
        /* search type */{0, 1, 2, 3, 4},
        /* info type */{0, 1, 2, 3},
        /* input type */{0, 1, 2, 3},
        /* mapset type */{0, 1, 2, 3, -2}
    };
    /**
     * Choice type names, not referenced
     */
    private static final String[] choiceNames = {"yes_no", "goto_or_exit"};

    /**
     * A null source or a non-numeric value both become RequestException.
     */
    public static final int readInt(final TextBuffer u) throws RequestException {
        if (u == null) {
            throw new RequestException();
        }
        try {
            return u.parseDecimal();
        } catch (NumberFormatException ex) {
            throw new RequestException();
        }
    }

    /**
     * Returns -1 for a missing source. Otherwise it returns the code at the position that
     * TextBuffer.lastIndexOfAny reports within the type's name row.
     */
    public static final int readCode(final int type, final TextBuffer u) {
        if (u == null) {
            return -1;
        }
        final int index;
        if ((index = u.lastIndexOfAny(valueNames[type])) != -1) {
            return valueCodes[type][index];
        }
        // An unmatched value takes the last code of its row: 3 for search area, 4 for search type,
        // -2 for mapset type.
        return valueCodes[type][valueCodes[type].length - 1];
    }

    /**
     * Searches the row from its end and returns the name paired with the code, so type 4 with code
     * -2 yields "map" and type 1 with code 0 yields "street".
     */
    public static final String codeToName(final int type, final int code) {
        int length;
        // Only indices below the row's name count are checked, so a code placed after the last
        // name is never matched.
        for (length = valueNames[type].length; length != 0; --length) {
            if (code == valueCodes[type][length - 1]) {
                return valueNames[type][length - 1];
            }
        }
        // A code with no paired name is rejected instead of being mapped to a default.
        throw new IllegalArgumentException();
    }

}
