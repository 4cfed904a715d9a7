/*
 * Keeps byte blocks keyed by long ids as hidden files in a category directory, holding it near
 * 100000 bytes. initialize creates the single instance, leaving it null if preparing the resources
 * directory throws IOException. store picks the working directory, and write2, read, trimCache and
 * clear all act on it, so store must run first. read stamps each file it returns with the time of
 * reading, and trimCache deletes in listing order until new data fits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileCacheStore
    implements RecordStorage {
  private FileConnection dir;
  private final String basePath = defaultPath();
  private final String separator = "/";
  private static FileCacheStore instance;

  public static final FileCacheStore getInstance() {
    return instance;
  }

  public static final void initialize() {
    if (instance == null) {
      try {
        instance = new FileCacheStore();
      } catch (IOException e) {
        // ignored
      }
    }
  }

  private FileCacheStore() throws IOException {
    String basePathResources = basePath + "resources" + separator;
    ensureDirectory(basePathResources);
    FileConnection fileconnection = (FileConnection) Connector.open(
        basePathResources, 3);
    fileconnection.getURL();
    fileconnection.close();
  }

  /**
   * Creates the directory when absent; if the path exists but is a file, throws an unchecked
   * exception instead.
   */
  private void ensureDirectory(String path) throws IOException {
    FileConnection fc = (FileConnection) Connector.open(path, 3);
    if (!fc.exists()) {
      fc.mkdir();
      fc.close();
    } else {
      if (!fc.isDirectory()) {
        fc.close();
        throw new RuntimeException();
      }
      fc.close();
    }
  }

  private String defaultPath() {
    String path = "file:///C:/other/";
    return path;
  }

  public final void store(LocalizedName resourceName) {
    try {
      // The working directory is mapcache1 and then the category under the base path; both levels
      // are created if missing, and the old connection is closed before the new one opens.
      String directoryPath = basePath + "mapcache" + Integer.toString(1)
          + separator;
      ensureDirectory(directoryPath);
      String mesageDirectoryPath = directoryPath + resourceName.category
          + separator;
      ensureDirectory(mesageDirectoryPath);
      closeAll(dir, null, null);
      dir = (FileConnection) Connector.open(mesageDirectoryPath, 3);
    } catch (IOException e) {
      // Any I/O failure is rethrown unchecked, without its cause.
      throw new RuntimeException();
    }
  }

  public final void write2(long l, byte data[]) {
    FileConnection fileconnection = null;
    OutputStream outputstream = null;
    try {
      // Only files directly in dir count; e.g. 95000 stored plus 8000 new exceeds 100000, so files
      // are trimmed first.
      if (dir.directorySize(false) + data.length > 100000L)
        trimCache(data.length);
      // The file name is an underscore plus the id, e.g. _42; if create throws, as it does when
      // that file already exists, the exception is swallowed and nothing is written.
      fileconnection =
          (FileConnection) Connector.open((new StringBuffer())
              .append(dir.getURL()).append('_').append(l).toString());
      fileconnection.create();
      fileconnection.setHidden(true);
      outputstream = fileconnection.openOutputStream();
      outputstream.write(data);
    } catch (IOException e) {
    } finally {
      closeAll(fileconnection, null, outputstream);
    }
  }

  public final byte[] read(long id) {
    FileConnection fc = null;
    DataInputStream data = null;
    byte[] cached;
    try {
      Enumeration enumeration;
      // Matches any file name ending in "_" and the id, so the timestamp prefix added below does
      // not hide it and no other id that ends in the same digits matches.
      if ((enumeration =
          dir.list(new StringBuffer().append("*_").append(Long.toString(id))
              .toString(), true)).hasMoreElements()) {
        fc =
            (FileConnection) Connector.open(new StringBuffer().append(
                dir.getURL()).append(enumeration.nextElement()).toString(), 3);
        data = fc.openDataInputStream();
        cached = new byte[(int) fc.fileSize()];
        data.readFully(cached);
        // Renaming to the current time, an underscore and the id keeps the file findable by the
        // pattern above while its name records when it was last read, e.g. 5000_42.
        fc.rename(new StringBuffer().append(Long.toString(System
            .currentTimeMillis())).append('_').append(id).toString());
      } else {
        cached = null;
      }
    } catch (IOException e) {
      cached = null;
    } finally {
      closeAll(fc, data, null);
    }
    return cached;
  }

  private void trimCache(int freeSpaceRequired) {
    FileConnection connection = null;
    try {
      Enumeration entries =
          this.dir.list(
              "*",
              true);

      // Loops until the listing ends or stored size plus needed space is at most 100000; resetting
      // connection to null keeps finally from closing it again.
      while ((entries.hasMoreElements())
          && (this.dir.directorySize(false) + freeSpaceRequired > 100000L)) {
        connection =
            (FileConnection) Connector.open(this.dir.getURL()
                + entries.nextElement());
        connection.delete();
        connection.close();
        connection = null;
      }
    } catch (IOException e) {
      // If trimming fails partway, the whole directory is emptied instead.
      clear();
    } finally {
      closeAll(connection, null, null);
    }
  }

  public final void clear() {
    FileConnection connection = null;
    try {
      Enumeration entries = dir.list("*", true);
      while (entries.hasMoreElements()) {
        connection =
            (FileConnection) Connector.open(dir.getURL()
                + entries.nextElement());
        connection.delete();
        connection.close();
        connection = null;
      }
      // After every file, hidden ones included, is deleted, the directory itself is deleted and
      // recreated; errors are ignored.
      dir.delete();
      dir.mkdir();
    } catch (IOException e) {
    } finally {
      closeAll(connection, null, null);
    }
  }

  /**
   * Closes streams before the connection, flushing output first; nulls are skipped and close
   * failures ignored.
   */
  private void closeAll(FileConnection fc1,
      DataInputStream datainputstream,
      OutputStream outputstream) {
    if (datainputstream != null)
      try {
        datainputstream.close();
      } catch (IOException e) {
      }
    if (outputstream != null)
      try {
        outputstream.flush();
        outputstream.close();
      } catch (IOException e) {
      }
    if (fc1 != null)
      try {
        fc1.close();
      } catch (IOException e) {
      }
  }
}
