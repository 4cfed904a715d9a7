/*
 * Drives one HTTP request to a single URL. connection and outputStream are public and never
 * assigned here, so the caller must set them before createWriter or connect. connect checks the
 * status and opens the response body, createReader parses it, and handleResult turns the outcome
 * into resultFlags plus a retry decision. handleResult also tells the failover client how this URL
 * answered, and closeStreams releases the streams and the connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public final class HttpFetch {
  public int responseCode;
  public HttpConnection connection;
  public int readLimit;
  public OutputStream outputStream;
  public InputStream inputStream;
  public String url;
  public int resultFlags;
  private FailoverHttpClient host;
  private ResponseParser reader;

  public HttpFetch(final FailoverHttpClient host, final String url) {
    this.url = url;
    this.host = host;
  }

  /**
   * Each close has its own try block, so a failure on one does not stop the others from closing. A
   * field is nulled only after its close succeeds.
   */
  public final void closeStreams() {
    try {
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
    } catch(IOException error) { }

    try {
      if( outputStream != null ) {
        outputStream.close();
        outputStream = null;
      }
    } catch(IOException error) { }

    try {
      if (connection != null) {
        connection.close();
        connection = null;
      }
      return;
    } catch(IOException error) { }
  }

  public final RequestWriter createWriter() throws IOException {
    // The same readLimit value is also passed to setUserPassword in handleResult.
    return new RequestWriter(outputStream, "UTF-8", readLimit);
  }

  public final boolean connect() throws IOException {
    String contentType;
    // Reset first so that a failing getResponseCode leaves 0, which handleResult then treats as a
    // non-200 status.
    responseCode = 0;
    try {
      responseCode = connection.getResponseCode();
      // only XML answers count as a successful response
      if (responseCode == 200 && ((contentType = connection.getType()) == null || contentType.startsWith("text/xml") == false)) {
        responseCode = 0;
      }
    } catch (final IOException error) {}

    if (responseCode == 200) {
      inputStream = connection.openInputStream();
      final String encoding = connection.getEncoding();
      // Only a gzip content encoding is unwrapped; any other encoding is read unchanged.
      if ("gzip".equals(encoding)) {
        inputStream = new GzipInputStream(inputStream);
      }
      return true;
    }
    return false;
  }

  /**
   * Needs the input stream that connect opened. handleResult dereferences reader whenever the
   * status was 200, so this must run before handleResult.
   */
  public final ResponseParser createReader() throws RequestException, IOException {
    reader = new ResponseParser(inputStream, FailoverHttpClient.DEFAULT_SETTINGS_KEY);
    return reader;
  }

  public final boolean handleResult() {
    boolean retry;
    // For a non-200 status, for example 404, the flags become mergeFlags(65536, 404) and the
    // failover client decides whether a retry makes sense.
    if (responseCode != 200) {
      resultFlags = FailoverHttpClient.mergeFlags(65536, responseCode);
      retry = host.advanceOnStatus(url, responseCode);
      return retry;
    }
    retry = false;
    final int status = reader.status;
    // Parser status 2 ends without retry. Status 3 is reported to the failover client as status 0,
    // as if the transport had failed.
    if (status == 2) {
      resultFlags = 131072;
      retry = false;
      return retry;
    }
    if (status == 3) {
      resultFlags = 65536;
      retry = host.advanceOnStatus(url, 0);
      return retry;
    }
    if (status == 1) {
      final int statusCode = reader.statusCode;
      switch (statusCode) {
        // These codes clear the stored password and the cached settings, then fail without retry.
        case -402:
        case -206:
        case -201:
          retry = false;
          try {
            RecordStoreManager.getInstance().setUserPassword(readLimit, "");
          } catch (RecordStoreException e) {}
          AppState.getInstance().getSettings().clearCache();
          resultFlags = FailoverHttpClient.mergeFlags(262144, statusCode);
          break;
        case -401:
        case -5:
          retry = false;
          resultFlags = FailoverHttpClient.mergeFlags(262144, statusCode);
          break;
        // Retry is requested and resultFlags keeps its previous value.
        case -211:
        case -210:
          retry = true;
          break;
        // Stores the new token delivered by the parser, then retries.
        case -208:
          retry = true;
          try {
            RecordStoreManager.getInstance().setUserPassword(readLimit, reader.authToken);
          } catch (RecordStoreException e) {}
          break;
        // Clears the stored password and invalidates the settings instead of clearing the cache.
        case -207:
        case -202:
          retry = false;
          resultFlags = FailoverHttpClient.mergeFlags(327680, statusCode);
          try {
            RecordStoreManager.getInstance().setUserPassword(readLimit, "");
          } catch (RecordStoreException e) {}
          AppState.getInstance().getSettings().invalidate();
          break;
        default:
          retry = false;
          // Codes -308 through -301 get one flag group and every other code gets another. For
          // example, -305 gives mergeFlags(393216, -305).
          if (statusCode >= -308 && statusCode <= -301) {
            resultFlags = FailoverHttpClient.mergeFlags(393216, statusCode);
          } else {
            resultFlags = FailoverHttpClient.mergeFlags(524288, statusCode);
          }
          break;
      }
    } else {
      resultFlags = 0;
      retry = false;
      host.markPreferred(url);
    }
    return retry;
  }

}
