/*
 * Holds a name with its type, a label and dirty and enabled flags, and saves them to a stream.
 * readFrom reads the fields in the same order that writeTo writes them. A null label or name is
 * written as an empty string, and an empty one is read back as null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Route name.
 */
public final class RouteName
{
	public String name;
	public int type;
	public boolean dirty;
	public String label;
	public boolean enabled;

	/**
	 * Creates a new route name.
	 */
	public RouteName()
	{
		name = null;
		type = 0;
		dirty = false;
		enabled = true;
	}

	public final void setTypeAndName(int type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public final boolean isValid()
	{
		// Only a non-empty name of type 0 is valid, so any other type fails even when a name is
		// present.
		if ((name == null) || (name.length() <= 0) || (type != 0))
		{
			return false;
		}

		return true;
	}

	public final void disable()
	{
		enabled = false;
	}

	public final void copyFrom(RouteName other)
	{
		// A null label in the source keeps this object's label rather than clearing it.
		if (other.label != null)
		{
			this.label = other.label;
		}

		String name = other.name;
		if (name != null)
		{
			// An empty name clears the name and resets the type to 0, while a null name leaves
			// both as they were.
			if (name.length() == 0)
			{
				this.name = null;
				type = 0;
			}
			else
			{
				this.name = name;
				type = other.type;
			}
		}

		dirty = other.dirty;
	}

	public final void readFrom(DataInputStream dataInputStream) throws IOException
	{
		label = dataInputStream.readUTF();
		if (label.length() == 0)
		{
			label = null;
		}
		name = dataInputStream.readUTF();
		if (name.length() == 0)
		{
			name = null;
		}
		type = dataInputStream.readInt();
		dirty = dataInputStream.readBoolean();
		enabled = dataInputStream.readBoolean();
	}

	public final void writeTo(DataOutputStream dataOutputStream) throws IOException
	{
		String label = this.label;
		if (label == null)
		{
			label = "";
		}
		dataOutputStream.writeUTF(label);

		String name = this.name;
		if (name == null)
		{
			name = "";
		}
		dataOutputStream.writeUTF(name);
		dataOutputStream.writeInt(type);
		dataOutputStream.writeBoolean(dirty);
		dataOutputStream.writeBoolean(enabled);
	}
}
