/*
 * Describes one image resource and loads it through a chain of sources: bytes held in memory, the
 * record store slot at cacheIndex, the app's resources, then a download that is stored afterwards.
 * Every load stamps lastUsed, which compareTo uses to put recent entries first. readFrom and
 * writeTo persist every field except the cached bytes in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteEntry implements Orderable {
	public int resId;
	public String name;
	private String path;
	public int cacheIndex;
	public long lastUsed;
	private byte[] cachedBytes;
	private AppState appState = AppState.getInstance();
	private RecordStoreManager imageCache = RecordStoreManager.getInstance();
	public SpriteEntry() {
			this.resId = -1;
			this.name = null;
			this.path = null;
			this.cacheIndex = -1;
			this.lastUsed = -1L;
			this.cachedBytes = null;
	}

	public SpriteEntry(int resId, String name, String path) {
		this.resId = resId;
		this.name = name;
		this.path = path;
		this.cacheIndex = -1;
		this.lastUsed = -1L;
		this.cachedBytes = null;
	}

	/**
	 * A larger lastUsed sorts first: -1 for a newer entry, 0 for a tie, 1 for an older one.
	 */
	public final int compareTo(Object other) {
		if(this.lastUsed > ((SpriteEntry)other).lastUsed) {
			return -1;
		} else {
			return this.lastUsed == ((SpriteEntry)other).lastUsed?0:1;
		}
	}

	public final void readFrom(DataInputStream in) throws IOException {
		this.resId = in.readInt();
		this.name = in.readUTF();
		this.path = in.readUTF();
		this.cacheIndex = in.readInt();
		this.lastUsed = in.readLong();
	}

	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(this.resId);
		out.writeUTF(this.name);
		out.writeUTF(this.path);
		out.writeInt(this.cacheIndex);
		out.writeLong(this.lastUsed);
	}

	/**
	 * Entries match on resId and name alone; path, cacheIndex and lastUsed are ignored.
	 */
	public final boolean equals(Object other) {
		return this.resId != ((SpriteEntry)other).resId?false:this.name.equals(((SpriteEntry)other).name);
	}

	public final Image getImage(boolean keepBytes) {
		this.lastUsed = System.currentTimeMillis();
		if(this.cachedBytes == null) {
			byte[] bytes;
			if(this.cacheIndex >= 0) {
				bytes = this.imageCache.loadPoiTypeImage(this.cacheIndex);
				if(keepBytes) {
					this.cachedBytes = bytes;
				}

				return Image.createImage(bytes, 0, bytes.length);
			}

			Image image = null;
			if((image = this.appState.resources.loadImageFromSource(this)) != null) {
				return image;
			}

			StringBuffer buffer;
			(buffer = new StringBuffer()).append(FailoverHttpClient.sharedValue);
			buffer.append(this.name);
			buffer.append(".png");
			bytes = null;

			try {
				bytes = this.appState.display.loadImage(buffer.toString());
			} catch(IOException e) {
				;
			}

			// A download is saved to the record store; when saving returns a negative index the
			// bytes stay in memory, so later calls needn't fetch again.
			if(bytes != null) {
				this.cacheIndex = RecordStoreManager.getInstance().savePoiTypeImage(bytes, this.cacheIndex);
				if(keepBytes || this.cacheIndex < 0) {
					this.cachedBytes = bytes;
				}

				return Image.createImage(bytes, 0, bytes.length);
			}

			// Null when every source fails; an IOException from the download is swallowed.
			return null;
		} else {
			return Image.createImage(this.cachedBytes, 0, this.cachedBytes.length);
		}
	}
}
