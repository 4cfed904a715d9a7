package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This user stored data describes a route by its name, label, numbers,
 * flags and the time of its last update.
 */
public final class StoredRecord implements RouteInfo{
	/** The user assigned name of this route. */
    public String name= null;
    public String label= null;
    public int major;
    public int minor;
    //the time of the last route update
    public long timestamp;
    //flags used to manage routes in store
    public short flags;

	public StoredRecord(){
	}
    /**
     * Name and label stay null.
     */
    public StoredRecord(int major,int minor,short flags,long time){
        this.timestamp= time;
        this.major= major;
        this.minor= minor;
        this.flags= flags;
    }
	
    /**
     * Contains information about a single stored route.
     * 
     * @param name
     * @param orderDid the label of the route
     * @param major
     * @param minor
     * @param flags
     */
    public StoredRecord(String name,String orderDid,int major,int minor, short flags){
        this.name= name;
        this.label= orderDid;
        this.major= major;
        this.minor= minor;
        this.flags= flags;
        // last modified in msecs
        this.timestamp= System.currentTimeMillis();
    }
    
    public final String getLabel(){
        return this.label;
    }
    public final int getMajor(){
        return this.major;
    }
    public final int getMinor(){
        return this.minor;
    }
    public final String getName(){
        return this.name;
    }
    /**
     * major is the latitude (x) and minor the longitude (y).
     */
    public final int getX(){
        return this.major;
    }
    public final int getY(){
        return this.minor;
    }
    public final int getLatitude(){
        return this.major;
    }
    public final int getLongitude(){
        return this.minor;
    }
    /**
     * The two routes match if their major and minor numbers match.
     */
    public final boolean equals(Object oth) {
    	//compare methods on valid objects
    	if ((oth instanceof StoredRecord)&&
             (((StoredRecord)oth).major==this.major)&&
             (((StoredRecord)oth).minor==this.minor)){
            return true;
    	}else{
            return false;
    	}
    }
    
    /**
     * Reads the record from the input stream. Empty strings are
     * restored as null.
     * @param r
     * @throws java.io.IOException
     */
    public final void read(DataInputStream r) throws IOException{
        // An empty string is read back as null. Since write stores null as an empty string, both
        // forms come back as null.
        name= r.readUTF();
        if (name.length()==0){
            name= null;
        }
        label= r.readUTF();
        if (label.length()==0){
            label= null;
        }
        major= r.readInt();
        minor= r.readInt();
        flags= r.readShort();
        timestamp= r.readLong();
    }
    /**
     * The field order must match read exactly.
     */
    public final void write(DataOutputStream stream) throws IOException{
        if (this.name!=null){
                stream.writeUTF(this.name);
        }else{
                stream.writeUTF("");
        }
        if (this.label!=null){
            stream.writeUTF(this.label);
        }else{
            stream.writeUTF("");
        }
        stream.writeInt(this.major);
        stream.writeInt(this.minor);
        stream.writeShort(this.flags);
        stream.writeLong(this.timestamp);
    }

}
