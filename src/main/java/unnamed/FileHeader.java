package unnamed;

public final class FileHeader {

	public int offset = 0x0;
	public int limit = 0x7fffffff;
	public boolean enabled, visible = true;
	public String name;

	{
		enabled = true;
	}

	public final void read(final DataReader2 reader) {
		int consumed = 0, size;
		
		reader.readShort();
		size = (int) reader.readUnsignedInt();
		
		// Offsets below are tallied in consumed so the final skip can find the end of the record.
		limit = (int) reader.readUnsignedInt();
		consumed += 4;
		
		name = reader.readString();
		// Counted as one prefix byte plus one byte per character of the string.
		consumed += 1 + name.length();
		
		offset = (int) reader.readUnsignedInt();
		consumed += 4;
		
		reader.readByte();
		reader.readByte();
		reader.skip(8);
		
		reader.readByte();
		
		enabled = (reader.readByte() == 1);
		visible = (reader.readByte() == 1);
		
		reader.readShort();
		consumed += 2;
		
		// Skips whatever remains of the record, computed as size minus the bytes tallied in
		// consumed.
		reader.skipBytes(size - consumed);
	}
}
