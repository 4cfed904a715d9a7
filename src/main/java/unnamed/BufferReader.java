package unnamed;

/**
 * This class provides the handling to read a section as specified in a file's
 * file table.  The table entry is read first, then the section it points to;
 * the buffered data is returned to the parent via a callback for further
 * processing.
 * <p>
 * No thread is created; each step continues when the source reports
 * that its read is done.
 */
public final class BufferReader implements ReadListener {
    
    //next access value
    private int state;
    
    //source of the file data
    public FileSource source;
    
    //provides the offset of the file table
    public ProgressListener owner;
    
    /**
     * Internal memory buffer used to read the file table entry.
     */
    public DataReader2 buffer;

    /**
     * Internal memory buffer used to read the section data.
     */
    public DataReader2 copy;
    
    //parent handler for results from reading file segment.
    private ReadCallback callback;
    
    /**
     * State 0 means idle, 1 means waiting for a table entry, 2 means waiting for section data.
     */
    public BufferReader(ProgressListener owner,FileSource src,ReadCallback parent) {
    	this.owner= owner;
        buffer= new DataReader2(8);
        callback= parent;
        source= src;
        state= 0;
        copy= (DataReader2)null;
    }

    /**
     * Load the section of the given file table entry.
     * @param index
     */
    public final void read(int index) {
    	int offset;
    	offset= this.entryOffset(index);
    	requestData(offset);
    }
    
    /**
     * Reads the file table entry at the given offset from the source.
     * @param base this value contain the absolute file offset to start
     *             reading data. 
     * 
     */
    public final void requestData(int base) {
        // In state 400 every request reports null at once without reading.
        if (state==400) {
            callback.dataRead((DataReader2)null);
            return;
        }
        state= 1;

        source.skipAndRead(buffer.data,buffer.length(),this,base);
    }

    public final void onRead(int location) {
    	int start,length;
    	
        // The entry holds this section's start and the next section's start, and their difference
        // is the length. Example: 1000 and 1400 read 400 bytes from 1000.
        if (state==1) {
            state= 2;
            buffer.reset();
            start= (int)buffer.readUnsignedInt();
            length= ((((int)buffer.readUnsignedInt())-start));
            // A zero or negative length reports null and returns to idle.
            if (length<=0) {
                System.out.println("Empty buffer, that's bad");
                state= 0;
                callback.dataRead((DataReader2)null);
                return;
            }
            copy= new DataReader2(length);
            source.skipAndRead(copy.data,copy.length(),this,start);
            return;
        }

        if (state==2) {
            state= 0;
            // The callback gets its own array, separate from the read buffer.
            byte[] temp= new byte[copy.data.length];//copy of the section data
            System.arraycopy(copy.data,0,temp,0,copy.data.length);
            DataReader2 r2= new DataReader2(temp);
            callback.dataRead(r2);
        }
    }

    /**
     * Calculates the file offset of an entry in the file table. Offset is
     * used to read values from the file.
     * @param index
     * @return an absolute file position pointing to nth entry in the file table.
     */
    private int entryOffset(int index) {
        // Entries are 4 bytes apart, so index 3 reads from tableOffset+12. The 8 byte read also
        // takes the following entry.
        return (int)(owner.tableOffset+((long)(index*4)));
    }
 }
