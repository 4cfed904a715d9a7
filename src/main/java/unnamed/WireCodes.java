package unnamed;

/**
* Name tables and enumeration mappings of the protocol.
*/
public final class WireCodes {
	/**
	 * The string "name_node" occurs twice, at positions 34 and 50, so a name does not lead back to
	 * a single position.
	 */
	public static final String[] keyNames = {
		"user_show_reply",
		"user_id",
		"user_track_add_reply",
		"pin",
		"right",
		"route_reply",
		"poi_info_reply",
		"average_speed_nbr",
		"routing_vehicle",
		"total_distance_nbr",
		"total_time",
		"email_reply",
		"activate_reply",
		"user_reply",
		"user_favorites_reply",
		"status_message",
		"status_code",
		"description",
		"turn",
		"distance",
		"time",
		"roadname",
		"crossing_type",
		"exitcount",
		"location_name",
		"search_reply",
		"search_item_list",
		"info_field",
		"search_area_list",
		"isab-mc2",
		"auth_token",
		"server_list",
		"server_auth_bob",
		"boundingbox",
		"name_node",
		"search_item",
		"name",
		"itemid",
		"add_favorite_list",
		"favorite",
		"favorite_id",
		"delete_favorite_id_list",
		"search_area",
		"areaid",
		"lat",
		"lon",
		"position_item",
		"route_landmark_item",
		"landmark_type",
		"top_region_id",
		"name_node",
		"top_region_reply",
		"ext_services_reply",
		"ext_services_crc_ok",
		"top_region_crc_ok",
		"tunnel_reply",
		"header",
		"body",
	};
	public static final String[] fieldNames = {
		"PIN",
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
		"drive_on_right_side",
		"description",
		"numberitems",
		"total_numberitems",
		"type",
		"top_region_crc",
		"switch_group_threshold",
		"at_turn",
		"is_detour",
		"is_start",
		"is_stop",
		"status_line",
		"te",
	};

	/**
	* Symbolic names for enumerated constants, one pool per enumeration.
	*
	* @see WireCodes#enumCodes
	*/
	private static final String[][] enumValues = {
		{
			"left",
			"right",
			"ahead",
			"u_turn",
			"followroad",
			"left_roundabout",
			"right_roundabout",
			"ahead_roundabout",
			"enter_roundabout",
			"exit_roundabout",
			"off_ramp",
			"on_ramp",
			"off_ramp_left",
			"off_ramp_right",
			"change_bus",
			"enter_bus",
			"exit_bus",
			"exit",
			"keep_left",
			"keep_right",
			"change_ferry",
			"enter_ferry",
			"exit_ferry",
			"start_with_u_turn",
			"u_turn_roundabout",
			"endofroad_left_turn",
			"endofroad_right_turn",
			"park_car",
			"finally",
			"start",
			"on_main",
			"off_main",
		},
		{
			"municipal",
			"city",
			"citypart",
			"other",
		},
		{
			"no_crossing",
			"crossing_3ways_t",
			"crossing_3ways_y",
			"crossing_4ways",
			"crossing_2roundabout",
			"crossing_3roundabout",
			"crossing_4roundabout",
			"crossing_4roundabout_asymmetric",
			"crossing_5ways",
			"crossing_6ways",
			"crossing_7ways",
			"crossing_8ways",
			"crossing_5roundabout",
			"crossing_6roundabout",
			"crossing_7roundabout",
			"undefined_crossing",
		},
		{
			"street",
			"pointofinterest",
			"person",
			"misc",
			"other",
		},
		{
			"phone_number",
			"mobile_phone",
			"image_url",
		},
		{
			"string",
			"number",
			"choice",
		},
		{
			"8192",
			"65536",
			"1152921504606912512",
			"6",
			"1152921504606846982",
			"5",
			"1152921504606846981",
			"other",
		},
		{
			"camera",
		},
		{
			"server",
			"backup",
			"config",
		},
	};
	/**
	* Numeric codes for enumerated constants, matching the names by index;
	* the last entry of a pool is its default.
	*
	* @see WireCodes#enumValues
	*/
	private static final int[][] enumCodes = {
		{
			12,
			13,
			14,
			6,
			15,
			8,
			9,
			7,
			4,
			5,
			0,
			1,
			24,
			25,
			30,
			31,
			32,
			16,
			17,
			18,
			19,
			20,
			21,
			10,
			11,
			22,
			23,
			26,
			27,
			29,
			3,
			2,
			28,
		},
		{
			0,
			1,
			2,
			3,
		},
		{
			0,
			10,
			11,
			20,
			100,
			110,
			120,
			121,
			30,
			40,
			50,
			60,
			130,
			140,
			150,
			-1,
		},
		{
			0,
			1,
			2,
			3,
			4,
		},
		{
			0,
			1,
			2,
			3,
		},
		{
			0,
			1,
			2,
			3,
		},
		{
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			7,
		},
		{
			103,
			99,
		},
		{
			0,
			1,
			2,
			-2,
		},
	};

	/**
	* Unserialize the text representation of an integer number
	*
	* @param src  source for the integer number.
	* @return  the read number.
	*/
	public static final int readInt(TextBuffer src)
			throws RequestException {
		// A null source is reported as a request error, the same as malformed text.
		if(src == null) {
			throw new RequestException();
		}
		// NumberFormatException is turned into RequestException so callers handle one checked
		// exception for any bad number.
		try {
			return src.parseDecimal();
		} catch(NumberFormatException ex) {
			throw new RequestException();
		}
	}
	
	/**
	* Unserialize the symbolic name of an enumerated constant
	*
	* @param poolIndex  index of the enumeration pool to use.
	* @param src  source for the well-known string.
	* @return  the numeric constant for the given well-known string,
	*   or the last entry for the enumeration pool if not found.
	*/
	public static final int readEnum(int poolIndex, TextBuffer src) {
		// A null source yields -1 rather than the pool default. In pool 2, -1 is also the code of
		// "undefined_crossing".
		if(src == null) {
			return -1;
		}
		int strRet;
		// A match index picks the code at the same position. A poolIndex outside 0..8 throws
		// ArrayIndexOutOfBoundsException.
		if((strRet = src.lastIndexOfAny(enumValues[poolIndex])) != -1) {
			return enumCodes[poolIndex][strRet];
		} else {
			// The default is the pool's last code, which need not have a name: pool 0 has 33 codes
			// for 32 names, so its default is 28. Pool 7 maps "camera" to 103 and anything else to
			// 99.
			return enumCodes[poolIndex][enumCodes[poolIndex].length - 1];
		}
	}

	/**
	* Serialize the numeric code of an enumerated constant
	*
	* @param poolIndex  index of the enumeration pool to use.
	* @param val  value of the numeric constant.
	* @return  the well-known string for the given numeric constant.
	*/
	public static final String enumName(int poolIndex, int val) {
		// Only indices that have a name are searched, from the end. A code that exists only as a
		// pool default, such as 28 in pool 0, throws IllegalArgumentException.
		for(int i = enumValues[poolIndex].length; i != 0;) {
			if(val == enumCodes[poolIndex][--i]) {
				return enumValues[poolIndex][i];
			}
		}
		throw new IllegalArgumentException();
	}
}
