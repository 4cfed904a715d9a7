package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Represents a route loaded into memory and provides methods to
 * access specific elements of the loaded route.
 * <p>
 * Design: The route script is kept as a byte array containing the raw
 *         data fetched from the file.  For each route point the index
 *         of its record is written back into the script.
 *         As each sub frame of the route has its own coordinate system,
 *         a chain of the sub frames is kept using the MapGrid class.
 *         Symbol descriptors containing offsets and the string name
 *         are kept in a separate list.
 */
public final class RouteData{
    //constants for script identifiers
    static public final int RDT_SEGMENT= 0x8002;
    /**
     * Script command codes have bit 15 set; commands with bit 15 clear are route points.
     */
    static public final int RDT_HEADER= 0x8003;
    static public final int RDT_ORIGO= 0x8000;
    static public final int RDT_DESTINATION= 0x8001;

    public final MapGrid head;
    public final Vector records;
    public final Vector strings;
    //information fetched from the symbol commands
    public final Vector symbols;
    //the raw route script
    public final byte[] data;

    //icon number for each point type, selected by the low bits
    //of the previous point command
    static public final int[] rowSizes= {
        -1,
        29,
        14,
        12,
        13,
        6,
        29,
        27,
        4,
        5,
        7,
        8,
        9,
        2,
        3,
        26,
        17,
        18,
        10,
        11,
        15,
        20,
        21,
        19,
        22,
        23,
        24,
        25,
        5,
        5
    };

    //record type for each point group
    static public final int[] offsets= {
        0,
        12,
        20,
        160
    };
    /**
     * Load a binary route file from a stream.
     * @param dataStream
     * @return an instance of the loaded data
     * @throws IOException 
     */
    static public final RouteData load(InputStream dataStream) throws IOException {
        RouteData data= new RouteData(dataStream);
        return data;
    }
    private RouteData(InputStream dataStream) throws IOException {
        DataInputStream dataReader;

        // read header
        dataReader= new DataInputStream(dataStream);
        byte versionMajor= dataReader.readByte();
        int fileLength= dataReader.readInt();
        byte versionMinor= dataReader.readByte();
        
        // allocate array of space for the file
        byte[] fileData;
        
        int offset,length;
        
        // Only major version 2 with minor version 11 or higher is accepted; anything else throws
        // IOException.
        if ((2 == versionMajor)&&(versionMinor>=11)) {
            // skip creation date
            dataReader.skipBytes(44);

            // read route strings
            this.strings= new Vector(30);
            offset= this.readStrings(dataReader);

            //read the route script
            length= fileLength-50-offset-12;
            // A file too short for its string table would give a negative array size.
            if (length<0) {
                fail("invalid route length");
            }
            fileData= new byte[length];
            dataReader.readFully(fileData,0,fileData.length);

            this.records= new Vector(30);
            this.symbols= new Vector(30);
        } else {
            throw new IOException();
        }
        //create a binary stream reader
        ByteStream binaryStream= new ByteStream(fileData);
        //create a typed binary reader
        DataInputStream reader= new DataInputStream(binaryStream);

        int previous;
        int current;
        int curY= 0;
        int curX= 0;
        int type= 0;
        int destination= 0;
        int segmentType= 0;
        int segmentKey= 0;
        int warningKey= 0;
        MapGrid previousMap= null;
        MapGrid hdr= (MapGrid)null;

        // The first word is not used.
        reader.readUnsignedShort();
        //the flag selects the point type the route starts with
        previous= 1;
        // Bit 0 of this byte makes the route start as if the previous point had type 18.
        if ((reader.readUnsignedByte()&0x1)!=0){
            previous= 18;
        }
        reader.skip(9);

        //The next script command must be the first origo
        current= reader.readUnsignedShort();
        // The script must start with an origo so that previousMap is set before the first point
        // converts coordinates.
        if (!RouteData.isOrigin(current)){
            fail("no origo after start");
        }
        // Step back so the loop reads the origo again and builds the first sub frame from it.
        binaryStream.moveBy(-2);

        //process file in memory, for each script command
        while (binaryStream.available()>0) {

            //read next raw data command
            current= reader.readUnsignedShort();

            //handle the next script command
            if (RouteData.isOrigin(current)){
                //process nav_origo command
                MapGrid mapFrame= new MapGrid(reader,previousMap,destination,segmentType,getString(segmentKey));
                // The offset is the script position after the frame has read its own data.
                mapFrame.offset= binaryStream.position();
                // The first frame becomes head, and later frames chain to it through previousMap.
                if (previousMap==null) {
                    hdr= mapFrame;
                }
                previousMap= mapFrame;
                continue;
            }
            // Every command except an origo takes 12 bytes, counting its 2 byte code. Points with
            // nonzero low bits carry 12 more.
            if (RouteData.hasFlag(current)) {
                //a route part is added

                //read point flags
                segmentType= reader.readUnsignedByte();
                //read second point value
                destination= reader.readUnsignedByte();

                //handle type, if position, process; otherwise keep the values
                if (RouteData.isValidPoint(current)) {
                    boolean onRoute;

                    // Bit 1 of the flags marks a point on the route. The record stores the
                    // inverse.
                    onRoute= (((segmentType&0x2)==2))?true:false;
                    //convert the coordinates in the current sub frame
                    curX= previousMap.toX(reader.readShort());
                    curY= previousMap.toY(reader.readShort());
                    // This is the index of the record added below. After a type 18 point it is
                    // one more, as an extra record is added first.
                    int index= this.records.size();
                    if ((previous&0x3ff)==18) {
                        index= this.records.size()+1;
                    }
                    //store the record index in the script
                    fileData[binaryStream.position()]= (byte)(index>>8);
                    fileData[binaryStream.position()+1]= (byte)(index);
                    //process segment description for a point
                    reader.skip(2);
                    warningKey= reader.readUnsignedShort();
                    // If the previous point type has no row in rowSizes, no record is made, but
                    // this point still becomes the previous one.
                    if ((previous&0x3ff)>=RouteData.rowSizes.length) {
                        previous= current;
                        continue;
                    }
                    int direction= 0;
                    int placeKey= 0;
                    // Nonzero low bits mean a 12 byte extension follows: terminator, 2 skipped
                    // bytes, direction and place key. This point's warning key then becomes the
                    // name key for later records.
                    if ((current&0x3ff)!=0) {
                        if (!RouteData.isTerminator(reader.readUnsignedShort())) {
                            fail("No TDL after nav_route_point which is not end");
                        }
                        reader.skip(2);

                        direction= reader.readInt();
                        placeKey= reader.readInt();
                        segmentKey= warningKey;
                    }
                    // The icon, type and size come from the previous point command, not the
                    // current one.
                    int cursorStop= rowSizes[previous&0x3ff];
                    int id= RouteData.getType(previous);
                    if (id>=RouteData.offsets.length) {
                        id= 0;
                    }
                    type= RouteData.offsets[id];
                    // After a type 18 point, an extra record with icon 29 is added before the
                    // regular one.
                    if ((previous&0x3ff)==18){
                        RouteRecord pt= new RouteRecord(29,getString(segmentKey),0,
                                                0,!onRoute,curY,curX,direction,placeKey,0);
                        this.records.addElement(pt);
                    }
                    RouteRecord temp=
                        new RouteRecord(cursorStop,getString(segmentKey),type,
                                        RouteData.getSize(previous),
                                        !onRoute,curY,curX,direction,placeKey,
                                        this.records.size());

                    this.records.addElement(temp);
                    previous= current;
                    continue;
                }
                //not a position, keep the name key
                reader.skip(6);
                segmentKey= reader.readUnsignedShort();
                continue;
            }
            //not a position

            switch (current) {
            case 0x8007://the script command is a symbol descriptor
                //read key to name of the symbol
                final int symbolNameKey= reader.readUnsignedShort();
                //find name using key
                final String symbolName= getString(reader.readUnsignedShort());
                //read description of the type and index of the symbol
                final int symbolType= reader.readUnsignedShort();
                // The low 14 bits give the index and the top two bits give the group. Example:
                // 0xC005 is group 3, index 5.
                final int symbolIndex= symbolType&0x3fff;
                final int symbolGroup= getGroup(symbolType);
                final int symbolBase= reader.readInt();
                // This is the index of the next record to be added.
                final int iconId= this.records.size();

                final Symbol symbol;
                // Groups 2 and 3 add a symbol. An index other than the current list size is
                // dropped, so duplicate or out of order symbols are ignored.
                if ((symbolGroup==3)||(symbolGroup==2)) {
                    //new symbol, added only in index order
                    symbol= new Symbol(iconId,symbolBase,symbolNameKey,symbolName,symbolIndex);
                    if (this.symbols.size()!=symbolIndex) {
                        continue;
                    }
                    this.symbols.addElement(symbol);
                } else {//symbol should exist already
                    // Groups 0 and 1 refer to an existing symbol. An unknown index skips the
                    // command.
                    try {
                        symbol= (Symbol)(this.symbols.elementAt(symbolIndex));
                    } catch (ArrayIndexOutOfBoundsException ae) {
                        continue;
                    }
                }

                // Groups 1 and 3 point the symbol at the next record and update its base.
                if ((symbolGroup==3)||(symbolGroup==1)) {
                    symbol.toIndex= iconId;
                    symbol.toOffset= symbolBase;
                }
                break;
            default://any other script command
                reader.skip(10);
                break;
            }
        }

        //initialize internal variables
        head= hdr;
        data= fileData;
    }

    /**
     * Reads the string block and returns the bytes it used: the 2 byte length plus the table
     * padded to even length. Example: a 7 byte table returns 10, and an empty one returns 2.
     */
    private int readStrings(DataInputStream dataReader) throws IOException {

        int symbolLength= dataReader.readUnsignedShort();

        //if no strings exist, end process
        if (!(0!=symbolLength)) {
            return 2;
        }

        //read in the string table
        byte[] symbolTable= new byte[symbolLength];
        dataReader.readFully(symbolTable);
        StringTable stringTab= new StringTable(symbolTable);

        // A nonempty table always yields at least one string.
        do{
            strings.addElement(stringTab.next());
        }while (stringTab.position<symbolTable.length);
        
        //the table is padded to an even length
        if (symbolTable.length%2!=0) {
            dataReader.readByte();
            symbolLength++;
        }
        return 2+symbolLength;
    }

    public final String getString(int active){
        // A key outside the table gives an empty string, not an error.
        if ((active>=0)&&(active<strings.size())){
            return (String)strings.elementAt(active);
        }
        return "";
    }

    /**
     * True when bit 15 is clear, which marks a route point command.
     */
    public final static boolean hasFlag(int data){
        if ((data&0x8000)==0) {
            return true;
        }
        return false;
    }

    public final static boolean isSegment(int data){
        if (data==RDT_SEGMENT){
            return true;
        }
        return false;
    }
    public final static boolean isHeader(int data){
        if (data==RDT_HEADER){
            return true;
        }
        return false;
    }
    public final static boolean isOrigin(int data){
        if (data==RDT_ORIGO){
            return true;
        }
        return false;
    }
    public final static boolean isDestination(int data){
        if (data==RDT_DESTINATION){
            return true;
        }
        return false;
    }

    public final static boolean isTerminator(int data) {
        if (0x8006==data) {
            return true;
        }
        return false;
    }

    /**
     * The low 10 bits must index rowSizes, which has entries 0 to 29.
     */
    public final static boolean isValidPoint(int data) {
        if (hasFlag(data)&&((data&0x3ff)<=29)) {
            return true;
        }
        return false;
    }

    /**
     * Bits 13 and 14 give a value from 0 to 3, always within offsets.
     */
    public final static int getType(int t){
        return (t&0x6000)>>13;
    }
    /**
     * Bits 10 to 12 extend the size. Types 28 and 29 add 8 and 16. Example: 0x041C gives 28 with
     * extension 1, so the size is 9.
     */
    public final static int getSize(int t){
        int value= t&0x3ff;
        int ext= (t&0x1C00)>>10;//extension
        if (value==28) {
            return ext+8;
        }
        if (value==29) {
            return ext+16;
        }
        return ext;
    }
    public final static int getGroup(int t){
        return (t&-16384)>>14;
    }
    
    /**
     * Always throws, so a failing check never continues parsing.
     */
    private void fail(String message) throws IOException {
    	throw new IOException();
    }
} //RouteData
