package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Thread-hostile store for reading/writing to recordstores.
// Calls are non-reentrant, use from one thread only.
// Set the buffer size hint high enough that you typically won't have to allocate more
public final class RecordBuffer {
    private ReusableByteStream buffer;
    private java.io.DataOutputStream output;
    private RecordReader stream;
    private java.io.DataInputStream input;
    
    // Allocates the initial buffer of sizeHint bytes
    public RecordBuffer(final int sizeHint) {
        // The writer and the reader share one byte array, so a write and a read overwrite each
        // other's data.
        buffer = new ReusableByteStream(sizeHint);
        output = new java.io.DataOutputStream(buffer);
        stream = new RecordReader(getBytes());
        input = new java.io.DataInputStream(stream);
    }
    
    // Return the output stream associated with the cached buffer
    public final DataOutputStream getOutputStream() {
        // Resetting here means writeRecord and addRecord store only what was written since this
        // call.
        buffer.reset();
        return output;
    }
    
    // Returns the underlying byte array
    public final byte[] getBytes() {
        return buffer.getBuffer();
    }
    
    // Refill the buffer array from the record
    // Reads the entire record
    public final java.io.DataInputStream readRecord(final RecordStore recordstore, final int recordID) throws RecordStoreException, java.io.IOException {
        // Get the size of the record
        final int recordSize = recordstore.getRecordSize(recordID);
        
        // ensureCapacity
        ensureCapacity(recordSize);
        
        // Drop the previous read position so the new record is read from its start.
        stream.reset(); // clear the stream state
        input.reset();
        
        // Copy the entire buffer
        recordstore.getRecord(recordID, getBytes(), 0);
        // The array can be longer than the record, so reading stops at the record size.
        stream.setLimit(recordstore.getRecordSize(recordID));
        return input;
    }
    
    // Write the buffer contents over the indicated recordID
    public final void writeRecord(final RecordStore recordstore, final int recordID) throws RecordStoreException {
        // Writes only buffer.size() bytes, not the whole array.
        recordstore.setRecord(recordID, getBytes(), 0, buffer.size());
    }
    
    // Add a new record with exactly enough data
    public final int addRecord(final RecordStore recordstore) throws RecordStoreException {
        final int recordSize = buffer.size();
        return recordstore.addRecord(getBytes(), 0, recordSize);
    }
    
    private void ensureCapacity(final int minSize) {
        // Check the capacity, grow if lacking, +33% headroom
        byte[] oldBuffer = getBytes();
        if(oldBuffer.length < minSize) {// insufficient space
            buffer.setBuffer(null);
            stream.setBuffer(null);
            // Growth discards the old contents. For example, a 300-byte record allocates 400
            // bytes.
            oldBuffer = new byte[minSize*4/3]; // a third more than needed
            buffer.setBuffer(oldBuffer);
        }
        // After this call the reader always points at the current array.
        stream.setBuffer(oldBuffer);
    }
}
