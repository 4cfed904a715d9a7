/*
 * Parses one map's tile metadata from a DataReader2 and answers lookups about its zoom levels,
 * tile scaling, features and region rules. load reads the sections in a fixed order: level table,
 * feature groups, timestamps, symbol table, label groups, a skipped block, then trailing sections
 * each guarded by a remaining() check. It may stop early with true, leaving later fields at their
 * defaults. Most lookups take a zoom id and turn it into a level position with indexOfId, so they
 * need load to have run and the id to be present. Each level's pairTable vector alternates a Long
 * step and an Integer value; scaleRange and scaleBounds floor-divide coordinates by the step and
 * return reused scratch arrays.
 */
package unnamed;

import java.util.Vector;

public final class MapTileData {

    public String          copyright;
    /**
     * Default id until load parses the real one.
     */
    public int             mapId          = 65535;
    public int             tileWidth;
    public int             tileHeight;
    /**
     * Stays -1 until load reads the level count.
     */
    public short           levelCount     = -1;

    /**
     * Read only when the final optional section is present; otherwise it stays 0.
     */
    private long           extent;

    /**
     * Unsigned value read after the skipped block; getLength returns it truncated to int.
     */
    private long           pt;
    /**
     * One FileHeader per level position; every slot is null unless the file-header section was
     * read.
     */
    private Vector         entries;
    /**
     * Offsets from the file headers by level position; null until that section is read.
     */
    private int            sizes[];
    private Vector[]       features;
    private int            groupCount;
    private SymbolTable    symbols;
    /**
     * Empty until a rule section is loaded, so isAllowed allows every type by default.
     */
    private RegionRule[]   rules = new RegionRule[0];
    /**
     * Indexed by the group id read from the data; ids that never appear leave null slots.
     */
    public Vector[]        labelGroups;
    /**
     * Per level position, alternating a Long step and an Integer value; built by fillLevel and
     * replaced when an explicit pair table follows.
     */
    private Vector[]       pairTable;
    private ItemIndex[]    levels;
    /**
     * Alternating zoom id and level name, two slots per level.
     */
    private Vector         levelSizes      = new Vector();
    private Vector         timestamps     = new Vector(10);
    private int[]          zoomIds;
    private int[]          scratchBounds  = new int[4];

    /**
     * Static, so every instance returns the same array from scaleRange.
     */
    private static int[]   scratchPair    = new int[2];

    public MapTileData() {
        symbols = new SymbolTable();
        copyright = "";
    }

    /**
     * When forGame is true, a fixed key is returned whatever the other arguments are. Otherwise
     * the key is DX-type-name, with -file added only for a non-empty file: type T, name n, file f
     * give DX-T-n-f, and an empty file leaves a trailing space that trim removes, giving DX-T-n.
     */
    public static final String buildKey(int idx, String name, String file,
            boolean forGame) {
        StringBuffer buf = new StringBuffer(1 << 10);
        String type = TypeNames.nameOf(idx);
        if (!forGame) {
            buf.append("DX-").append(type).append("-").append(name)
                    .append(file.equals("") ? ' ' : '-').append(file);
        }
        else {
            buf.append("DYYY");
        }
        return buf.toString().trim();
    }

    /**
     * Same layout as buildKey's non-game key, with a lowercase d prefix.
     */
    public static final String buildLowerKey(int idx, String name, String file) {
        StringBuffer buf = new StringBuffer(1 << 10);
        String type = TypeNames.nameOf(idx);
        buf.append("dX-").append(type).append("-").append(name)
                .append(file.equals("") ? ' ' : '-').append(file);
        return buf.toString().trim();
    }

    /**
     * Returns false on bad counts, unknown feature ids or a zero pair-table limit.
     * NumberFormatException from the id and IllegalArgumentException from loadRules propagate to
     * the caller.
     */
    public final boolean load(DataReader2 dataReader, MapTileData mapData) {
        dataReader.align();
        mapId = Integer.parseInt(dataReader.readText());
        levelCount = dataReader.readShort();
        // Rejecting counts larger than the remaining byte count bounds the arrays allocated below.
        if (levelCount < 0 || levelCount > dataReader.remaining()) {
            return false;
        }
        levelSizes.setSize(levelCount << 1);
        pairTable = new Vector[levelCount];
        zoomIds = new int[levelCount];
        levels = new ItemIndex[levelCount];
        for (int i = 0; i < levelCount; i++) {
            // Each level record holds three chars, two unsigned ints scaled by 1/1000 into
            // coefficients, and a step count, which fillLevel expands into that level's default
            // pair table; a coefficient read as 1500 becomes 1.5.
            fillLevel(i, dataReader.readChar(), dataReader.readChar(),
                dataReader.readChar(), (float) dataReader.readUnsignedInt() / 1000f,
                (float) dataReader.readUnsignedInt() / 1000f, dataReader.readShort());
            final short zoomId = dataReader.readShort();
            zoomIds[i] = zoomId;
            // Level i occupies slots 2i (zoom id) and 2i+1 (name).
            levelSizes.setElementAt(new Integer(zoomId), i << 1);
            levelSizes.setElementAt(dataReader.readText(), (i << 1) + 1);
            levels[i] = new ItemIndex();
            levels[i].load(dataReader);
        }
        // calculates the array length
        int length = (levelSizes.size()) >> 1;
        // One slot per level; replaced later if the file-header section is present.
        entries = new Vector();
        entries.setSize(length);
        // read feature sets
        char groupCount = dataReader.readChar();
        features = new Vector[groupCount];
        this.groupCount = groupCount;
        for (int j = 0; j < groupCount; j++) {
            features[j] = new Vector();
        }
        for (int j = 0; j < groupCount; j++) {
            // The leading char of each group is read and discarded; groups are stored in file
            // order.
            dataReader.readChar();
            short mapLength = dataReader.readShort();
            for (int k = 0; k < mapLength; k++) {
                Feature feature = Feature.read(dataReader);
                features[j].addElement(feature);
            }
            dataReader.align();
        }
        // gets the timestamps
        short len = dataReader.readShort();
        for (int j = 0; j < len; j++) {
            long t = dataReader.readUnsignedInt();
            timestamps.addElement(new Long(t));
        }
        symbols.load(dataReader);
        dataReader.align();
        // tile label groups.
        char count = dataReader.readChar();
        labelGroups = new Vector[count];
        for (int j = 0; j < count; j++) {
            char id = dataReader.readChar();
            short labelsNb = dataReader.readShort();
            Vector labels;
            labels = new Vector(labelsNb);
            for (int k = 0; k < labelsNb; k++) {
                int type = dataReader.readBits(16);
                FeatureSpec label = new FeatureSpec(type);
                short featureCount = dataReader.readShort();
                Vector labelFeatures = new Vector();
                for (int i = 0; i < featureCount; i++) {
                    char featureID = dataReader.readChar();
                    // Label features must already exist in the symbol table just loaded; an
                    // unknown id fails the whole load.
                    Feature feature = symbols.lookup(featureID);
                    if (feature == null) {
                        return false;
                    }
                    labelFeatures.addElement(feature);
                }
                label.features = labelFeatures;
                labels.addElement(label);
                dataReader.align();
            }
            // The group id must fit the count read above; groups may arrive in any order.
            if (id >= labelGroups.length) {
                return false;
            }
            labelGroups[id] = labels;
        }
        // skip unused records
        char gNb = dataReader.readChar();
        // Read only to move past the block: each record is a char, then a count of
        // short/char/short triples.
        for (int a = 0; a < gNb; a++) {
            dataReader.readChar();
            char dNb = dataReader.readChar();
            for (int b = 0; b < dNb; b++) {
                dataReader.readShort();
                dataReader.readChar();
                dataReader.readShort();
            }
        }
        pt = dataReader.readUnsignedInt();
        // With fewer than 8 bytes left, the tile size falls back to 6 by 3 and loading succeeds.
        if (dataReader.remaining() < 8) {
            tileWidth = 6;
            tileHeight = 3;
            return true;
        }
        tileWidth = (int) dataReader.readUnsignedInt();
        tileHeight = (int) dataReader.readUnsignedInt();
        if (dataReader.remaining() < 12) {
            return true;
        }
        // skip unknown integer.
        dataReader.readUnsignedInt();
        // Region Rules
        loadRules(dataReader, mapData);
        // check and skip two unknown integers.
        if (dataReader.remaining() < 8) {
            return true;
        }
        dataReader.readUnsignedInt();
        dataReader.readUnsignedInt();
        if (dataReader.remaining() > 0) {
            try {
                // pair table array
                for (int i = 0; i < levelCount; i++) {
                    // gets the limit
                    short limit = 0;
                    Vector pairTable = new Vector();
                    // A level with a zero limit fails the load, and any exception inside this
                    // block also makes load return false.
                    if ((limit = dataReader.readShort()) == 0) {
                        System.out
                                .println("Index: -1 (Unknown error in parsing TMFD)");
                        return false;
                    }
                    // read items
                    for (int j = 0; j < limit; j++) {
                        // gets the value
                        long value = dataReader.readUnsignedInt();
                        char text = dataReader.readChar();
                        // add pairs
                        pairTable.addElement(new Long(value));
                        pairTable.addElement(new Integer(text));
                    }
                    this.pairTable[i] = pairTable;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // gets the copyright notice
        if (dataReader.remaining() > 0) {
            copyright = dataReader.readString();
        }
        // A missing or empty string gets a default notice.
        if (copyright.equals("")) {
            copyright = "\ufffd2005 Example Navigation, Example Mapdata";
        }
        if (dataReader.remaining() < 8) {
            return true;
        }
        // A second rule section replaces the rules from the first.
        loadRules(dataReader, mapData);
        if (dataReader.remaining() < 8) {
            return true;
        }
        // reads the file headers
        dataReader.align();
        dataReader.readUnsignedInt();
        long tileTotal = dataReader.readUnsignedInt();
        // The header count is checked against the remaining bytes before the arrays are sized.
        if (tileTotal > dataReader.remaining()) {
            return false;
        }
        int tileCount = (int) tileTotal;
        entries = new Vector();
        entries.setSize(tileCount);
        sizes = new int[tileCount];
        for (int i = 0; i < tileCount; i++) {
            FileHeader fh = new FileHeader();
            fh.read(dataReader);
            // Headers may arrive in any order: each goes to the level position whose zoom id
            // equals its limit, and an unknown id fails the load.
            int entryIndex = indexOfId(fh.limit);
            if (entryIndex < 0 || entryIndex >= tileCount) {
                return false;
            }
            entries.setElementAt(fh, entryIndex);
            sizes[entryIndex] = fh.offset;
        }
        // Reset so that a reload which stops early does not keep a previous extent.
        extent = 0;
        if (dataReader.remaining() < 8) {
            return true;
        }
        extent = dataReader.readUnsignedInt();
        // skip one int.
        dataReader.readUnsignedInt();
        if (dataReader.remaining() < 4) {
            return true;
        }
        // skip one int.
        dataReader.readUnsignedInt();
        return true;
    }

    /**
     * Reads idc rules that share one int buffer of nd entries. Each rule refills the buffer's
     * first nd2 values, and the same array is passed to every RegionRule. Counts larger than the
     * remaining bytes could hold throw IllegalArgumentException.
     */
    public final void loadRules(DataReader2 dataReader, MapTileData mapData) {
        long idc = dataReader.readUnsignedInt();
        long nd = dataReader.readUnsignedInt();
        if (idc > dataReader.remaining() || nd > dataReader.remaining() / 4) {
            throw new IllegalArgumentException("Invalid region rule counts");
        }
        rules = new RegionRule[(int) idc];
        int[] data = new int[(int) nd];
        for (int j = 0; j < idc; j++) {
            // A leading string and char of each rule are read and discarded.
            dataReader.readString();
            dataReader.readChar();
            short nct = dataReader.readShort();
            long nd2 = dataReader.readUnsignedInt();
            if (nd2 > data.length) {
                throw new IllegalArgumentException("Invalid region rule length");
            }
            for (int k = 0; k < nd2; k++) {
                data[k] = (int) dataReader.readUnsignedInt();
            }
            rules[j] = new RegionRule(nct, (int) nd2, data);
        }
    }

    public final int getLength() {
        return (int) pt;
    }

    /**
     * Appends byteCount pairs (a Long and an Integer, as the pair-table block stores them) to the
     * level's vector, with each step multiplied by latCoeff. Results outside int range become the
     * int minimum. Float division by a zero startLongitude yields infinity or NaN rather than
     * throwing.
     */
    private void fillLevel(int i, int startLatitude, int startLongitude,
            int latDiff, float latCoeff, float lonCoeff, int byteCount) {
        pairTable[i] = new Vector();
        Vector v = pairTable[i];
        // With startLatitude 10, startLongitude 5, latCoeff 2 and lonCoeff 0.5, the ratio starts
        // at 2 and scaled at 1071, and two steps append (2142, 3) and (4284, 6).
        float ratio = (float) startLatitude / startLongitude;
        int scaled = (int) (startLatitude * 107.17319F);
        for (int j = 0; j < byteCount; j++) {
            float nextRatio = ratio * latCoeff;
            float value;
            // out-of-range values fall back to the int minimum
            if ((value = (int) (scaled * latCoeff)) < -2.1474836E09F
                    || value > 2.1474836E09F) {
                value = -2.1474836E09F;
            }
            int next = (int) value;
            v.addElement(new Long(next));
            // The Integer interpolates between the current and next ratio by lonCoeff, truncated
            // toward zero.
            v.addElement(new Integer((int) (ratio + (nextRatio - ratio) * lonCoeff)));
            ratio = nextRatio;
            scaled = next;
        }
    }

    /**
     * Appends the non-null features of group level to r and reports whether r is non-empty
     * afterwards, so a caller passing a non-empty r gets true even for an out-of-range level.
     */
    public final boolean collectFeatures(int level, Vector r) {
        Feature feature;
        if (level < groupCount) {
            Vector fg = (Vector) features[level];
            for (int i = 0; i < fg.size(); i++) {
                feature = (Feature) fg.elementAt(i);
                if (feature == null) {
                    continue;
                }
                r.addElement(feature);
            }
        }
        if (r.size() < 1) {
            return false;
        }
        return true;
    }

    public final boolean containsId(int id) {
        for (int j = 0; j < zoomIds.length; j++) {
            if (zoomIds[j] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both outputs scale the same Long step of pair idx, once by lat and once by lon: step 4 with
     * lat 3 and lon 5 gives dim {12, 20}. The return value is that pair's Integer. An unknown
     * zoomId makes indexOfId return -1 and the array access throw.
     */
    public final int computeBounds(int zoomId, int idx, int lat, int lon,
            long[] dim) {
        int index = indexOfId(zoomId);
        Vector pt = (Vector) pairTable[index];
        long sLat = ((Long) pt.elementAt(idx << 1)).longValue() * lat;
        long sLon = ((Long) pt.elementAt(idx << 1)).longValue() * lon;
        dim[0] = sLat;
        dim[1] = sLon;
        return valueAt(index, idx);
    }

    /**
     * Returns the position of the first level with this zoom id, or -1.
     */
    public final int indexOfId(int id) {
        for (int j = 0, len = zoomIds.length; j < len; j++) {
            if (zoomIds[j] == id) {
                return j;
            }
        }
        return -1;
    }

    public final int idAt(int idx) {
        return zoomIds[idx];
    }

    public final int valueAt(int index, int idx) {
        int dim = ((Integer) pairTable[index].elementAt((idx << 1) + 1))
                .intValue();
        return dim;
    }

    /**
     * Takes a level position, not a zoom id. It returns one less than the first pair whose Integer
     * is at least relTileScale, floored at 0, or the last pair when none qualifies: with values 3,
     * 6 and 12, a scale of 5 gives 0, 7 gives 1, 20 gives 2 and 1 gives 0. An empty table gives
     * -1.
     */
    public final int findLevel(int id, int relTileScale) {
        Vector data = pairTable[id];
        int k = 0;
        int len = data.size();
        int end = 0;
        for (k = 0; k < len - 1; k += 2) {
            end = ((Integer) data.elementAt(k + 1)).intValue();
            if (relTileScale <= end) {
                return Math.max((k >> 1) - 1, 0);
            }
        }
        return (len >> 1) - 1;
    }

    /**
     * Floor-divides each of the four bounds by the step for pair index, in the level holding zoom
     * id id, keeping their positions: with step 4, {9, -5, 3, 8} becomes {2, -2, 0, 2}. The
     * per-instance scratch array is returned and overwritten by the next call.
     */
    public final int[] scaleBounds(int[] bounds, int id, int index) {
        int[] level;
        level = scaleRange(indexOfId(id), index, bounds[2], bounds[0]);
        scratchBounds[0] = level[0];
        scratchBounds[2] = level[1];
        level = scaleRange(indexOfId(id), index, bounds[3], bounds[1]);
        scratchBounds[1] = level[0];
        scratchBounds[3] = level[1];
        return scratchBounds;
    }

    /**
     * Returns a static array shared by every instance. Long division truncates toward zero, so
     * negative inputs not evenly divided are stepped down by one: -5/4 gives -1, then -2. A zero divisor throws
     * ArithmeticException.
     */
    public final int[] scaleRange(int id, int level, int pLatitude,
            int pLongitude) {
        Vector data = (Vector) pairTable[id];
        // The step is the Long at slot 2 * level of the level's pair table.
        long dim = ((Long) data.elementAt(level + level)).longValue();
        scratchPair[1] = (int) (pLatitude / dim);
        if (pLatitude < 0 && pLatitude % dim != 0) {
            scratchPair[1] -= 1;
        }
        // Slot 0 comes from pLongitude and slot 1 from pLatitude, the reverse of the parameter
        // order.
        scratchPair[0] = (int) (pLongitude / dim);
        if (pLongitude < 0 && pLongitude % dim != 0) {
            scratchPair[0] -= 1;
        }
        return scratchPair;
    }

    public final Sample getSample(int index, int lat, int lon) {
        // Passes the coordinates to the level's index as (lon, lat), while sampleAt passes them as
        // (lat, lon).
        return levels[indexOfId(index)].getSample(lon, lat);
    }

    public final int sampleAt(int lat, int lon, int zoomId) {
        int result = levels[indexOfId(zoomId)].sampleAt(lat, lon);
        return result;
    }

    public final boolean isVisible(int id) {
        // Slots are null until the file-header section is loaded, so calling this earlier throws
        // NullPointerException.
        FileHeader fh = ((FileHeader) entries.elementAt(indexOfId(id)));
        return fh.enabled;
    }

    /**
     * The first rule that matches the type decides; with no match, including when there are no
     * rules, the type is allowed.
     */
    public final boolean isAllowed(int dataType) {
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].matches(dataType)) {
                return rules[i].isAllowed();
            }
        }
        return true;
    }

    public final int getSize(int id) {
        // sizes is null until the file-header section is loaded, so an earlier call throws
        // NullPointerException.
        return sizes[indexOfId(id)];
    }

    public final boolean isLocked(int id) {
        // Returns the header's visible flag; like isVisible, it throws NullPointerException before
        // the file-header section is loaded.
        FileHeader fh = ((FileHeader) entries.elementAt(indexOfId(id)));
        return fh.visible;
    }

    public final int getExtent() {
        return (int) extent;
    }
}
