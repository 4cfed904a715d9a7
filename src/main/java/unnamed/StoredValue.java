package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A named value with a kind and hidden/enabled flags, serializable to a data stream
public final class StoredValue {
    public String name, // nullable name for this value
                  value = null; // value of this DataValue
    public int kind = 0;
    public boolean hidden = false,
                   enabled = true; // enable/disable the use of this value
    
    // Set the kind and the value
    public final void set(int k, String v) {
        kind = k;
        value = v;
    }
    
    public final boolean isValid() {
        // Valid only with a non-empty value and kind 0.
        return value != null && value.length() > 0 && kind == 0;
    }
    public final void disable() { // marks this value as disabled
        enabled = false;
    }
    
    // Merge the specified StoredValue's contents into this
    // Do not modify enabled - if the other is enabled and this is not, this will create problems
    // Modifies -hidden-
    public final void merge(final StoredValue value) {
        if(value.name != null)
            name = value.name;
        if(value.value != null) {
            // An empty incoming value clears this one and resets kind to 0. A null incoming value
            // leaves both unchanged.
            if(value.value.length() == 0) {
                this.value = null;
                this.kind = 0;
            }
            else {
                this.value = value.value;
                this.kind = value.kind;
            }
        }
        // hidden is always taken from the other value; enabled never is.
        hidden = value.hidden;
    }
    
    public final void readFrom(final DataInputStream untypedStream) throws IOException {
        // Field order must match writeTo: name, value, kind, hidden, enabled. Empty strings come
        // back as null, so null and "" both read back as null.
        name = untypedStream.readUTF();
        if(name.length() == 0)
            name = null;
        
        value = untypedStream.readUTF();
        if(value.length() == 0)
            value = null;
        kind = untypedStream.readInt();
        hidden = untypedStream.readBoolean();
        enabled = untypedStream.readBoolean();
    }
    
    public final void writeTo(final DataOutputStream untypedStream) throws IOException {
        // Null strings are written as empty strings
        String emptyString = "";
        // writeUTF throws UTFDataFormatException for strings over 65535 encoded bytes.
        untypedStream.writeUTF(name != null ? name : emptyString);
        untypedStream.writeUTF(value != null ? value : emptyString);
        untypedStream.writeInt(kind);
        untypedStream.writeBoolean(hidden);
        untypedStream.writeBoolean(enabled);
    }
}
