/*
 * Opens audio clips packaged as resources and wraps them in a MediaPlayer. A format pair holds the
 * file extension in slot 0 and the MIME type in slot 1. The openers return null when building the
 * player throws, so callers test for null rather than catching.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public abstract class MediaSource2 {
	public static final String[] defaultFormat = new String[] { ".mp3", "audio/mpeg" };

	public abstract void start();
	public abstract void stop();
	public abstract boolean isReady();
	public abstract long getDuration();
	public abstract void release();
	/**
	 * True while the clip is playing.
	 */
	public abstract boolean isBusy();

	/**
	 * Joins several clips into one stream. Each name becomes '/' + name + extension, and the
	 * resources are read back to back into one array sized by the sum of available(). One player
	 * then plays the result. The sizing relies on available() reporting each resource's full
	 * length. An IOException closes every opened stream and yields null.
	 */
	public static final MediaSource2 openWithFormats(final String[] names, final String[] formats) {
		final StringBuffer buffer = new StringBuffer();
		final InputStream[] array = new InputStream[names.length];
		int size = 0;
		byte[] byteArray = null;
		try {
			for (int i = 0; i < names.length; i++) {
				buffer.setLength(0);
				buffer.append('/');
				buffer.append(names[i]);
				buffer.append(formats[0]);
				array[i] = MapResources.openResource(buffer.toString());
				size += array[i].available();
			}
			byteArray = new byte[size];
			int offset = 0;
			for (int i = 0; i < names.length; i++) {
				final int available = array[i].available();
				new DataInputStream(array[i]).readFully(byteArray, offset, available);
				array[i].close();
				offset += available;
			}
		} catch (IOException e) {
			for (int i = 0; i < array.length; i++) {
				closeQuietly(array[i]);
			}
			return null;
		}
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
		MediaPlayer source = null;
		try {
			source = new MediaPlayer(inputStream, formats[1]);
		} catch (Exception e) {
			source = null;
		}
		return source;
	}

	public static final MediaSource2 openNamed(final String s, final String[] array) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append('/');
		buffer.append(s);
		buffer.append(array[0]);
		// Unlike openWithFormats, the stream goes to the player unread and is closed only when
		// construction fails.
		final InputStream stream = MapResources.openResource(buffer.toString());
		MediaPlayer source = null;
		try {
			source = new MediaPlayer(stream, array[1]);
		} catch (MediaException ex) {
			source = null;
			closeQuietly(stream);
		} catch (Exception ex2) {
			source = null;
			closeQuietly(stream);
		}
		return source;
	}

	public static final MediaSource2 openDefault(final String[] array) {
		return openWithFormats(array, MediaSource2.defaultFormat);
	}

	private static void closeQuietly(final InputStream s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	static {
		final String[] wavFormat = new String[] { ".wav", "audio/x-wav" };
		final String[] midiFormat = new String[] { ".mid", "audio/midi" };
		final String[] adpcmFormat = new String[] { ".adp", null };
		final String[] amrWbFormat = new String[] { ".awb", "audio/amr-wb" };
		final String[] amrFormat = new String[] { ".awb", "audio/amr" };
	}
}
