/*
 * Speaks HTTP/1.1 by hand over one kept-alive socket. send and getBody fetch queued paths with
 * GET, while enqueue, flushRequests and processResponse pack up to 10 resource keys into each POST
 * /TMap and split the reply into payloads. A TimedRequest moves from requestQueue into
 * pendingRequests, keyed by resource key, once its packet is written, and leaves when its reply
 * record arrives; expiry or a reconnect puts it back in the queue. checkConnection tries connect
 * at most every 5 s, connect doubles its back-off after failures, and each reply body must be read
 * or the socket closed to keep replies in step.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class HttpClient {

    public HttpClient() {
        this.enabled = true;
        this.sentCount = 0;
        this.skippedCount = 0;
        this.failedCount = 0;
        this.unusedCount = 0;
        this.lastSendTime = 0L;
        this.lastActivityTime = 0L;
        // Starting back-off. Each failed connect doubles it before waiting, a successful connect
        // sets it to 2 s, and resetRetryDelay puts it back to 1 s.
        this.retryDelay = 1000L;
        this.requestQueue = new RequestQueue();
        this.pendingRequests = new Hashtable();
    }

    /**
     * Creates the shared client for a host given as "name:port" without a scheme, and returns it.
     * The map loaders find it through getInstance and fetch their tiles over its socket.
     */
    public static final synchronized HttpClient create(String host) {
        // Each call replaces the shared instance; no socket is opened until initialize or a
        // connection check runs.
        instance = new HttpClient();
        instance.host = host;
        return instance;
    }

    /** The client made by create, or null before. */
    public static final HttpClient getInstance() {
        return instance;
    }

    /**
     * Follows the server list: the first address of the first usable server group becomes the
     * host. A changed host drops the open connection, so the next check connects to the new one.
     */
    public final synchronized void setHosts(RandomStringCycle[] servers) {
        for (int i = 0; i < servers.length; i++) {
            if (servers[i].isUsable()) {
                String address = (String) servers[i].elements().nextElement();
                if (address.startsWith("http://")) {
                    address = address.substring(7);
                }
                if (!address.equals(host)) {
                    host = address;
                    closeConnection();
                    connected = false;
                    // Zeroing the check time lets the next checkConnection connect at once instead
                    // of waiting out its 5 s window.
                    lastConnectCheck = 0L;
                }
                return;
            }
        }
    }

    /**
     * Opens the first connection. Throws when the host cannot be reached; the loaders then use
     * plain HTTP connections instead.
     */
    public final void initialize() throws IOException {
        // On a new client lastConnectCheck is 0, so this always makes a real connection attempt.
        if (!checkConnection()) {
            throw new IOException("No connection to " + host);
        }
    }

    /** True while the socket is open; a lost connection is retried at most every 5 s. */
    public final boolean isConnected() {
        return connected || checkConnection();
    }

    /** Replaces the paths that the following send calls request, in order. */
    public final synchronized void setUrls(String[] paths) {
        urls.removeAllElements();
        for (int i = 0; i < paths.length; i++) {
            urls.addElement(paths[i]);
        }
    }

    /** Appends a path for a following send call. */
    public final synchronized void addUrl(String path) {
        urls.addElement(path);
    }

    /**
     * Sends a GET for the next queued path over the kept-alive socket and reads the status line and
     * headers of the reply. A 200 body is then read with getBody. Other bodies are skipped here,
     * and a reply without a length closes the connection, so the next reply starts in step. Any
     * failure closes the connection and is thrown.
     */
    public final void send() throws IOException {
        String path;
        synchronized (this) {
            // The path is taken under the lock, but the socket writes and reads below run without
            // it.
            if (urls.isEmpty()) {
                throw new IllegalStateException("No url to send");
            }
            path = (String) urls.elementAt(0);
            urls.removeElementAt(0);
        }
        // Reset first so callers see -1 and no pending body if the request fails before a reply is
        // parsed.
        statusCode = -1;
        contentLength = -1;
        bodyPending = false;
        try {
            if (outputStream == null) {
                throw new IOException("Not connected");
            }
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            request.write((new StringBuffer()).append("GET ").append(path).append(" HTTP/1.1\r\n").toString().getBytes());
            request.write((new StringBuffer()).append("Host: ").append(host).append("\r\n").toString().getBytes());
            request.write("Connection: keep-alive\r\n\r\n".getBytes());
            outputStream.write(request.toByteArray());
            outputStream.flush();
            lastSendTime = System.currentTimeMillis();

            int[] status = readResponseHeaders();
            // A length of -2 is readResponseHeaders' marker for the stream ending before the blank
            // line that ends the headers.
            if (status[1] == -2) {
                throw new IOException("Connection closed");
            }
            statusCode = status[0];
            contentLength = status[1];
            if (contentLength < 0) {
                closeConnection();
                connected = false;
            } else if (statusCode != 200) {
                // Reading and discarding the body leaves the next reply starting at its status
                // line.
                readBytes(contentLength);
            } else {
                bodyPending = true;
            }
        } catch (IOException e) {
            closeConnection();
            connected = false;
            throw e;
        }
    }

    /** Status code of the last reply, -1 when none was read. */
    public final int getStatusCode() {
        return statusCode;
    }

    /** Content-Length of the last reply, -1 when it had none. */
    public final int getContentLength() {
        return contentLength;
    }

    /** Reads the body of the last 200 reply; null when it cannot be read in full. */
    public final byte[] getBody() {
        bodyPending = false;
        // After a failed send contentLength is -1, and readBytes returns null for a negative
        // count, so the connection is closed here too.
        byte[] body = readBytes(contentLength);
        if (body == null) {
            closeConnection();
            connected = false;
        }
        return body;
    }

    /**
     * Drops the paths not yet sent. A reply whose body was not read closes the connection, since
     * the socket is no longer in step.
     */
    public final synchronized void abort() {
        urls.removeAllElements();
        if (bodyPending) {
            bodyPending = false;
            closeConnection();
            connected = false;
        }
    }

    /**
     * Collects bytes in the shared 1024-byte readBuffer until a line end, and returns the line
     * without its last two bytes, "" for a bare line end, or null on end of stream or any error. A
     * line longer than the buffer ends in ArrayIndexOutOfBoundsException, which is caught, so the
     * method returns null.
     */
    public final String readLine() {
        int k;
        k = 0;
        try {
            int i;
            if ((i = this.inputStream.read()) != -1) {
                readBuffer[k++] = (byte) i;
                int j;
                if ((j = this.inputStream.read()) != -1) {
                    readBuffer[k++] = (byte) j;
                    while (readBuffer[k - 2] != '\r' && readBuffer[k - 1] != '\n')
                    {
                        int l;
                        if ((l = this.inputStream.read()) == -1) {
                            return null;
                        }
                        readBuffer[k++] = (byte) l;
                    }
                    // Subtracting 2 drops the CR LF; the empty string returned for a bare
                    // terminator is what ends the header loop in readResponseHeaders.
                    return k > 2 ? new String(readBuffer, 0, k - 2) : "";
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (NullPointerException nullpointerexception) {
            nullpointerexception.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
        } catch (IOException ioexception) {
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Returns {status code, Content-Length}, each -1 when its header was absent, with -2 in the
     * length slot when the stream ended before the blank line.
     */
    public final int[] readResponseHeaders() {
        int ai[];
        ai = new int[]{
            -1, -1
        };
        String s;
        do {
            if ((s = this.readLine()) == null) {
                ai[1] = -2;
                return ai;
            }
            if (s.startsWith("Content-Length:")) {
                // substring(16) skips "Content-Length:" plus exactly one space.
                ai[1] = Integer.parseInt(s.substring(16));
            }
            if (s.startsWith("HTTP")) {
                // For "HTTP/1.1 200 OK" the first space is at 8, so i is 9 and j is 12, giving
                // 200.
                int i = s.indexOf(" ") + 1;
                int j = s.indexOf(" ", i);
                if (i != -1 && j != -1) {
                    ai[0] = Integer.parseInt(s.substring(i, j));
                }
            }
            if (s.startsWith("Connection: close")) {
                // A server close notice blocks header parsing until a connection is back; the
                // following lines are read from whatever input stream is then open.
                this.waitForConnection();
            }
        } while (!s.equals(""));
        return ai;
    }

    /**
     * Polls every 500 ms until checkConnection reports a connection or the client is disabled.
     * Since checkConnection only retries every 5 s and connect refuses during its back-off window,
     * this can take many polls; an interrupt is printed and the loop goes on.
     */
    public final void waitForConnection() {
        while (!this.checkConnection() && this.enabled) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
    }

    /**
     * Reads one reply to a /TMap packet: a 200 body holds records, each a key string then a length
     * and that many bytes. response_pos counts consumed bytes as key characters plus data length
     * plus 5 per record, and parsing stops when it reaches the body size.
     */
    public final void processResponse(RequestQueue rq, RecordCache rc, MapTileData mc) {
        int[] status = readResponseHeaders();
        if(status[0] == 200 && status[1] > 0) {
            byte raw_response[] = readBytes(status[1]);
            if(raw_response == null) {
                waitForConnection();
                return;
            }
            DataReader2 data_reader = new DataReader2(raw_response);
            int response_pos = 0;
            while(response_pos < data_reader.size()) {
                String request_code = data_reader.readString();
                // The record's key is looked up among pending requests; a record for a key no
                // longer pending is counted in unusedCount and skipped.
                TimedRequest timed_request = (TimedRequest)pendingRequests.get(request_code);
                if(timed_request == null) {
                    unusedCount += 1;
                    long skipLength = data_reader.readLength();
                    // A negative length or one longer than the rest of the body ends parsing of
                    // this reply, leaving any later records unread.
                    if(skipLength < 0 || skipLength > data_reader.size() - response_pos)
                        break;
                    int length = (int)skipLength;
                    data_reader.readBytes( length);
                    response_pos += request_code.length() + length + 5;
                    continue;
                }
                // Counts each record that matched a pending request.
                failedCount += 1;
                // Item layout handed to rq: [0] payload bytes, [1] the ResourceType, [2] the
                // LabelRenderer it belongs to.
                Object response_item[] = new Object[3];

                ResourceType request = timed_request.request;
                LabelRenderer position = timed_request.position;
                response_item[1] = request;
                response_item[2] = position;

                long length = data_reader.readLength();
                if(length < 0 || length > data_reader.size() - response_pos)
                    break;
                response_item[0] = data_reader.readBytes((int)length);
                // Marking the slot present keeps flushRequests from asking for it again.
                position.markPresent(request.index);

                try {
                    // The payload is also cached under its key when mc is null or has nothing for
                    // the category and KeyFilter does not exclude the key; any cache exception is
                    // ignored so the item is still queued.
                    if((mc == null || mc.getSize(request.category) == 0) && !KeyFilter.isExcluded(request.getKey()))
                        rc.put(request.getKey(), (byte[])response_item[0], 0);
                } catch(Exception exception) {
                }
                rq.add(response_item);
                response_pos += request_code.length() + length + 5;
                // Once removed, expireRequests can no longer resend this key.
                pendingRequests.remove(request_code);
                GameWorld.onResponseProcessed();
            }
        } else
        if(status[0] < 0 && status[1] != -2)
            waitForConnection();
        else
        if(status[0] == -1)
            pendingRequests.clear();
    }

    public final boolean hasPendingRequests() {
        if(!pendingRequests.isEmpty())
            return true;
        else
            return false;
    }

    public final void enqueue(TimedRequest timedrequest)
        throws NoConnectionException
    {
        // A disabled client drops the request without queueing it.
        if(!enabled)
            return;
        requestQueue.add(timedrequest);
        // Each enqueue renews lastActivityTime, so flushIfReady's idle rule keeps waiting until
        // 100 ms pass without new requests.
        lastActivityTime = System.currentTimeMillis();
        // Skipped keys are still queued; only the counter that is incremented differs.
        if(KeyFilter.isSkipped(timedrequest.request.getKey()))
        {
            skippedCount++;
            return;
        }
        sentCount++;
    }

    /**
     * Flushes at once when 10 or more requests are queued; otherwise a non-empty queue is flushed
     * only when the last send was over 50 ms ago and the last enqueue over 100 ms ago, e.g. 60 ms
     * and 120 ms.
     */
    public final void flushIfReady() {
        int i = 0;
        RequestQueue requestqueue = requestQueue;
        synchronized (requestqueue) {
            if (requestQueue.count >= 10) {
                i = 1;
            } else if (!requestQueue.isEmpty()) {
                long j = System.currentTimeMillis();
                if (j - this.lastSendTime > sendIntervalMs && j - this.lastActivityTime > idleTimeoutMs) {
                    i = 1;
                }
            }
        }
        if (i != 0) {
            this.flushRequests();
        }
    }

    public final void flushRequests() {
        int i;
        String key;
        ResourceType dataPacketType;
        LabelRenderer labelRenderer;
        int index;
        long currentTime = System.currentTimeMillis();
        // Returns without sending when there has been no enqueue for over 100 ms yet the last send
        // was no more than 50 ms ago.
        if (currentTime - this.lastActivityTime > idleTimeoutMs && currentTime - this.lastSendTime <= sendIntervalMs) {
            return;
        }
        String[] packetKeys = new String[10];
        TimedRequest[] requests = new TimedRequest[10];
        DataReader2 writer = new DataReader2(704);
        writer.writeAt(0, 32);
        writer.writeAt(10240, 32);
        int packetCount = 0;
        TimedRequest timedRequest = (TimedRequest) this.requestQueue.poll();
        while (timedRequest != null) {
            dataPacketType = timedRequest.request;
            key = dataPacketType.getKey();
            // A request whose key is already pending is polled and discarded here, not requeued.
            if (!this.pendingRequests.containsKey(key)) {
                labelRenderer = timedRequest.position;
                index = dataPacketType.index;
                // Only slots not yet present that are either visible or allowed by
                // GameWorld.canRequest are packed; the others are marked for retry when mode is 1
                // and skipped otherwise, and are not sent.
                if (!labelRenderer.isPresent(index) && (GameWorld.isVisible(labelRenderer) || GameWorld.canRequest(labelRenderer.layer, index, dataPacketType.mode))) {
                    writer.writeString(key);
                    timedRequest.touch();
                    packetKeys[packetCount] = key;
                    requests[packetCount] = timedRequest;
                    ++packetCount;
                } else if (dataPacketType.mode == 1) {
                    labelRenderer.markRetry(index);
                } else {
                    labelRenderer.markSkipped(index);
                }
                // At 10 keys polling stops, so later requests stay queued for the next flush.
                if (packetCount >= 10) break;
            }
            timedRequest = (TimedRequest) this.requestQueue.poll();
        }
        if (packetCount > 0) {
            // The packet is a copy of the first writer.count bytes of the writer's buffer.
            byte[] bytes = new byte[writer.count];
            System.arraycopy(writer.data, 0, bytes, 0, bytes.length);
            DataReader2 packet = new DataReader2(bytes);
            boolean sent = false;
            // Each failed write waits for a reconnect and tries the same packet again.
            while (!sent) {
                try {
                    this.sendRequest(packet);
                    sent = true;
                    continue;
                }
                catch (Exception exception) {
                    this.waitForConnection();
                }
            }
            for (i = 0; i < packetCount; ++i) {
                // Keys become pending only after their packet is written, so expiry is timed from
                // the send.
                this.pendingRequests.put(packetKeys[i], requests[i]);
            }
            GameWorld.onRequestsSent();
        }
    }

    /**
     * Builds the POST headers with Content-Length from packet.length(), appends the whole
     * packet.data array as the body, and writes everything in one write and flush.
     */
    public final void sendRequest(DataReader2 packet)
        throws IOException
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        bytearrayoutputstream.write("POST /TMap HTTP/1.1\r\n".getBytes());
        int i = packet.length();
        bytearrayoutputstream.write((new StringBuffer()).append("Content-Length: ").append(i).append("\r\n").toString().getBytes());
        bytearrayoutputstream.write((new StringBuffer()).append("Host: ").append(host).append("\r\n").toString().getBytes());
        bytearrayoutputstream.write("Connection: keep-alive \r\n\r\n".getBytes());
        bytearrayoutputstream.write(packet.data);
        outputStream.write(bytearrayoutputstream.toByteArray());
        outputStream.flush();
    }

    public final synchronized boolean checkConnection()
    {
        long dt = System.currentTimeMillis() - lastConnectCheck;
        // Calls within 5 s of the last attempt return the stored flag without touching the socket.
        if(dt>5000) {
            connected = false;
            connected = connect(true);
            lastConnectCheck = System.currentTimeMillis();
        }
        return connected;
    }

    public final void openStreams()
        throws IOException
    {
        // Both streams are opened from the socket connect just made; closeConnection nulls them
        // again.
        outputStream = connection.openOutputStream();
        inputStream = connection.openInputStream();
    }

    public final boolean connect(boolean flag)   {
        if(!enabled)
            return false;
        try {
            // Nothing is attempted until the back-off deadline set by an earlier failure has
            // passed.
            if(System.currentTimeMillis() <= retryAfterTime)
                return false;
            // Any earlier socket and streams are closed before the new socket is opened.
            closeConnection();
            try {
                try  {
                    connection = openSocket(host);
                } catch(ConnectionNotFoundException connectionnotfoundexception)   {
                    closeConnection();
                    connection = openSocket(host);
                }
                if(connection == null)
                    throw new IOException();
                openStreams();
                // After a success the next failure waits 4 s, since 2 s is doubled before use.
                retryDelay = 2000L;
                retryAfterTime = -1L;
            } catch(SecurityException securityexception) {
                closeConnection();
                // switch from the standard HTTP ports to the fallback port
                int k;
                // For example "maps:80" or "maps:8080" becomes "maps:12211", "maps" becomes
                // "maps:12211", and any other port is kept.
                if((k = host.lastIndexOf(':')) != -1) {
                    int s1 = Integer.parseInt(host.substring(k + 1));
                    if(s1 == 80 || s1 == 8080)
                        host = (new StringBuffer()).append(host.substring(0, k)).append(":12211").toString();
                } else  {
                    host = (new StringBuffer()).append(host).append(":12211").toString();
                }
                // Doubling from 1 s gives waits of 2 s, 4 s, 8 s and so on across repeated
                // failures.
                retryDelay += retryDelay;
                retryAfterTime = System.currentTimeMillis() + retryDelay;
                return false;
            } catch(Exception exception) {
                closeConnection();
                retryDelay += retryDelay;
                retryAfterTime = System.currentTimeMillis() + retryDelay;
                return false;
            }
        } catch(SecurityException securityexception) {
            // A SecurityException outside the socket attempt disables the client; enqueue, connect
            // and expireRequests then return at once.
            closeConnection();
            enabled = false;
            return false;
        }
        // After a reconnect every pending request is put back in the queue, because the old socket
        // can no longer deliver their replies, and a flush is tried.
        if(flag && enabled)
        {
            synchronized(pendingRequests)
            {
                Enumeration enumeration = pendingRequests.elements();
                do
                {
                    if(!enumeration.hasMoreElements())
                        break;
                    TimedRequest timedrequest = (TimedRequest)enumeration.nextElement();
                    try {
                        enqueue(timedrequest);
                    } catch(NoConnectionException noconnectionexception) {
                    }
                } while(true);
                pendingRequests.clear();
            }
            flushRequests();
        }
        return true;
    }

    public final boolean isIdle() {
        if(requestQueue.isEmpty() && pendingRequests.isEmpty())
            return true;
        else
            return false;
    }

    public final void closeConnection()
    {
        // Input, output and socket are closed in that order with errors ignored, and each is
        // nulled so a repeated call does nothing.
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (IOException ioexception) {
            }
            this.inputStream = null;
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException ioexception) {
            }
            this.outputStream = null;
        }
        if (this.connection != null) {
            try {
                this.connection.close();
            } catch (IOException ioexception) {
            }
            this.connection = null;
        }
    }

    public final SocketConnection openSocket(String host) throws IOException {
        SocketConnection connection = (SocketConnection) Connector.open(new StringBuffer().append("socket://")
                .append(host).toString());
        // The option codes are SocketConnection constants: KEEPALIVE on, DELAY off, LINGER 0.
        connection.setSocketOption((byte) 2, 1);
        connection.setSocketOption((byte) 0, 0);
        connection.setSocketOption((byte) 1, 0);
        // SNDBUF and RCVBUF are both set to 1024 bytes.
        connection.setSocketOption((byte) 4, 1024);
        connection.setSocketOption((byte) 3, 1024);
        return connection;
    }

    public final boolean isPendingEmpty() {
        return pendingRequests.isEmpty();
    }

    public final int getQueueSize() {
        return requestQueue.count;
    }

    public final void clearAll() {
        this.pendingRequests.clear();
        this.requestQueue.clear();
    }

    /**
     * Reads exactly n bytes in chunks of at most 1024, e.g. 2500 bytes in reads of up to 1024,
     * 1024 and 452. Returns null for negative n, for end of stream before n bytes, or on any
     * exception, and an empty array for n = 0.
     */
    public final byte[] readBytes(int n)
    {
        if (n < 0) {
            return null;
        }
        byte abyte0[];
        int i = 0;
        try {
            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(n, 1024));
            byte chunk[] = new byte[Math.min(n, 1024)];
            while (i < n) {
                int j = this.inputStream.read(chunk, 0, Math.min(n - i, chunk.length));
                if (j == -1) {
                    return null;
                }
                received.write(chunk, 0, j);
                i += j;
            }
            abyte0 = received.toByteArray();
            return abyte0;
        }
        catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
            abyte0 = null;
        }
        catch (Exception exception) {
            abyte0 = null;
        }
        return abyte0;
    }

    public final void expireRequests()
    {
        if (!this.enabled) {
            return;
        }
        boolean bl = false;
        Hashtable hashtable = this.pendingRequests;
        // Expired requests are first collected and only then removed, so the Hashtable is not
        // changed while its enumeration runs.
        synchronized (hashtable) {
            Enumeration enumeration = this.pendingRequests.elements();
            RequestQueue expired = new RequestQueue();
            while (enumeration.hasMoreElements()) {
                TimedRequest timedRequest;
                timedRequest = (TimedRequest) enumeration.nextElement();
                // A request has expired once the clock is past its timestamp plus timeoutMillis.
                if (System.currentTimeMillis() <= timedRequest.timestamp + timedRequest.timeoutMillis) continue;
                expired.add(timedRequest);
                bl = true;
            }
            TimedRequest timedRequest = (TimedRequest) expired.poll();
            while (timedRequest != null) {
                String string = timedRequest.request.getKey();
                this.pendingRequests.remove(string);
                timedRequest.touch();
                // Each expired request is touched and backed off before it is queued again.
                timedRequest.backOff();
                try {
                    this.enqueue(timedRequest);
                }
                catch (Exception exception) {
                }
                timedRequest = (TimedRequest) expired.poll();
            }
        }
        // A flush is attempted only when something expired.
        if (bl) {
            this.flushRequests();
        }
    }

    public final void resetRetryDelay() {
        retryDelay = 1000L;
    }

    private static HttpClient instance;
    private Vector urls = new Vector();
    private int statusCode = -1;
    private int contentLength = -1;
    private boolean bodyPending;
    public SocketConnection connection;
    public String host;
    public OutputStream outputStream;
    public InputStream inputStream;
    /**
     * Connect refuses to try while the clock is at or before this; -1 after a success.
     */
    private long retryAfterTime;
    private boolean connected;
    /**
     * Minimum gap since the last send before a partial batch is flushed.
     */
    private static long sendIntervalMs = 50L;
    /**
     * Quiet time after the last enqueue before a partial batch is flushed.
     */
    private static long idleTimeoutMs = 100L;
    private RequestQueue requestQueue;
    /**
     * Resource key to the TimedRequest written and awaiting its reply record.
     */
    private Hashtable pendingRequests;
    /**
     * Static, so every instance shares it; it caps a header line at 1024 bytes.
     */
    private static byte readBuffer[] = new byte[1024];
    /**
     * Zero makes the next checkConnection try a connection immediately.
     */
    private long lastConnectCheck;
    public boolean enabled;
    private int sentCount;
    private int skippedCount;
    private int failedCount;
    private int unusedCount;
    /**
     * Set only by send, after the GET is written.
     */
    private long lastSendTime;
    private long lastActivityTime;
    private long retryDelay;
}
