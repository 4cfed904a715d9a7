/*
 * On its own thread, reads NMEA text sentences from a stream connection opened on the given URL.
 * run opens the link, waits until data is readable, writes the initBytes table, reports the
 * connection and then loops. Each pass skips to a '$', reads the three-letter sentence type and
 * passes GSA, RMC and GSV sentences to parsers. These parsers read fields one character at a time
 * and push the values into the AudioEngine. Any exception or a stop ends the loop, and the finally
 * block closes the reader, stream and connection, sets state 3 and calls onStopped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class NmeaParser
extends BaseReceiver
implements Runnable {
    private final AudioEngine receiver;
    private Reader reader;
    private final String url;
    private StreamConnection connection = null;
    private InputStream input = null;
    private boolean running;
    /**
     * Set by readShortField when a field ends at '*' or '\r'. parseGsv reads groups until it is
     * set.
     */
    private boolean checksumReached;

    public NmeaParser(String url, AudioEngine receiver, ThreadedConnector connector) {
        super(connector);
        this.receiver = receiver;
        this.url = url;
        this.running = true;
    }

    // 接收器GPS配置字节序列
    public static int[] initBytes = new int[]{160, 162, 0, 24, 129, 2, 0, 1, 0, 1, 1, 1, 5, 1, 1, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 37, 128, 1, 57, 176, 179};

    public final void run() {
        char[] nmeaType = new char[3];
        try {
            this.reader = this.openReader();
            // 等待数据可读
            while (!this.reader.ready() && this.running) {
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException interruptedException) {
                }
            }
            this.sendInit();
            this.onConnected();
            // State 2 holds while sentences are read. The finally block sets 3 on every exit from
            // the try, including a failed open.
            this.receiver.state = 2;
            while (this.running) {
                this.beforeSentence();
                // 等待 $ 字符
                int ch;
                while ((ch = this.reader.read()) != 36) {
                    // -1: the device closed the link, which ends this reader
                    if (ch < 0) throw new IOException();
                }
                // 跳过地址字段
                this.reader.skip(2L);
                // 读取 NMEA 消息类型标识
                this.reader.read(nmeaType, 0, 3);
                // 跳过逗号
                this.reader.skip(1L);
                // 按消息类型分发解析
                if (nmeaType[0] == 'G' && nmeaType[1] == 'S' && nmeaType[2] == 'A') {
                    this.parseGsa();
                    continue;
                }
                if (nmeaType[0] == 'R' && nmeaType[1] == 'M' && nmeaType[2] == 'C') {
                    this.parseRmc();
                    continue;
                }
                // Other sentence types are left unread. The next pass skips their remaining text
                // while it searches for '$'.
                if (nmeaType[0] != 'G' || nmeaType[1] != 'S' || nmeaType[2] != 'V') continue;
                this.parseGsv();
            }
        }
        catch (SecurityException se) {
            // A denied connection is reported through onSecurityError. Every other exception,
            // including the IOException raised at end of stream, ends the loop silently.
            this.onSecurityError();
        }
        catch (Exception exception) {
        }
        finally {
            if (this.reader != null) {
                try {
                    this.reader.close();
                }
                catch (Exception exception) {
                }
                this.reader = null;
            }
            if (this.input != null) {
                try {
                    this.input.close();
                }
                catch (Exception exception) {
                }
                this.input = null;
            }
            if (this.connection != null) {
                try {
                    this.connection.close();
                }
                catch (Exception exception) {
                }
                this.connection = null;
            }
            this.receiver.state = 3;
            System.gc();
            this.onStopped();
        }
    }

    // 建立连接并返回输入流阅读器
    public final Reader openReader() throws IOException {
        // Connection and stream are kept in fields so that stop and the finally block in run can
        // close them. The reader uses the platform default encoding.
        this.connection = (StreamConnection)Connector.open(this.url);
        this.input = this.connection.openInputStream();
        return new InputStreamReader(this.input);
    }

    public final void start3() {
        new Thread(this, "NMEAParser").start();
    }

    public final void stop() {
        // running is cleared first, so the loop ends even if a close fails. Before openReader has
        // set the fields, the close calls throw and are caught.
        this.running = false;
        // A read blocked on a link that stays silent holds the reader's lock, so the reader could
        // be closed only after data came; closing its input and connection first ends that read.
        try {
            this.input.close();
            this.connection.close();
        }
        catch (Exception exception) {
        }
        try {
            this.reader.close();
            this.reader = null;
        }
        catch (Exception exception) {
        }
    }

    private void parseGsa() throws IOException {
        // The first field is skipped and the second is stored as receiver.mode. When enabled, each
        // non-zero value among the next twelve goes to stopChannel (an empty field reads as 0),
        // and then stopChannels runs.
        this.skipFields(1);
        short i = this.readShortField();
        this.receiver.mode = i;
        if (this.receiver.enabled) {
            int j = 12;
            while (j != 0) {
                short k;
                if ((k = this.readShortField()) != 0) {
                    this.receiver.stopChannel((int)k);
                }
                --j;
            }
            this.receiver.stopChannels();
        } else {
            this.skipFields(12);
        }
        // The decimal point is dropped, so "1.8" passes 18.
        short infoB = this.readShortField();
        this.receiver.setThreshold(infoB);
    }

    private void parseGsv() throws IOException {
        if (!this.receiver.enabled) {
            return;
        }
        // Two equal leading fields, e.g. "3,3", make this the last message, and startChannels runs
        // at the end. The third field is discarded. checksumReached is tested only between groups
        // of four fields, so each group is read in full.
        this.checksumReached = false;
        boolean flag = false;
        if (this.readShortField() == this.readShortField()) {
            flag = true;
        }
        this.readShortField();
        while (!this.checksumReached) {
            this.receiver.configureChannel(this.readShortField(), this.readShortField(), this.readShortField(), this.readShortField());
        }
        if (flag) {
            this.receiver.startChannels();
        }
    }

    private void parseRmc() throws IOException {
        this.skipFields(1);
        char validFlag = (char)this.reader.read();
        // Only status 'A' updates the position. Any other flag leaves the receiver unchanged.
        if (validFlag == 'A') {
            this.reader.skip(1L);
            // E.g. "4807.038,N,01131.000,E,022.4,084.4": px 48, py 7, ay 380 (padded to four
            // digits), 'N', lx 11, ly 31, ax 0, 'E', speed 22. skipFields then drops ".4," and
            // altitude is 84.
            int px = this.readInt(2, false);
            int py = this.readInt(2, false);
            this.reader.skip(1L);
            int ay = this.readInt(4, true);
            char unit = this.readSeparator();
            int lx = this.readInt(3, false);
            int ly = this.readInt(2, false);
            this.reader.skip(1L);
            int ax = this.readInt(4, true);
            char altMode = this.readSeparator();
            short speed = this.readShort(3);
            this.skipFields(1);
            short altitude = this.readShort(3);
            this.receiver.setPosition(px, py, ay, unit, lx, ly, ax, altMode, speed, altitude);
        }
    }

    /**
     * Consumes characters through the count-th comma. End of stream throws IOException, which ends
     * run.
     */
    private void skipFields(int count) throws IOException {
        int i = 0;
        while (i < count) {
            int ch;
            while ((ch = this.reader.read()) != 44) {
                if (ch < 0) throw new IOException();
            }
            ++i;
        }
    }

    // 读取单字符字段，空字段返回 'X'
    private char readSeparator() throws IOException {
        // A filled one-character field also has its trailing comma consumed, so in both cases the
        // reader is left at the next field.
        char c;
        if ((c = (char)this.reader.read()) == ',') {
            return 'X';
        }
        this.reader.skip(1L);
        return c;
    }

    private int readInt(int digits, boolean separator) throws IOException {
        // A comma ends the read and is consumed. With separator set, a short field is padded with
        // zeros ("038" with 4 digits gives 380), and a full-length field has the rest of its text
        // skipped through the next comma.
        int value = 0;
        int i = 0;
        char ch;
        while (i < digits && (ch = (char)this.reader.read()) != ',') {
            value = value * 10 + Character.digit(ch, 10);
            ++i;
        }
        if (separator && i == digits) {
            this.skipFields(1);
        } else if (separator) {
            while (i < digits) {
                value *= 10;
                ++i;
            }
        }
        return value;
    }

    private short readShort(int digits) throws IOException {
        // Stops at a comma or '.' (consuming it) or after digits characters. Any remaining
        // characters of the field are left for the caller to skip.
        short value = 0;
        int i = 0;
        while (i < digits) {
            char ch;
            if ((ch = (char)this.reader.read()) == ',') {
                return value;
            }
            if (ch == '.') {
                return value;
            }
            value = (short)((short)(value * 10) + Character.digit(ch, 10));
            ++i;
        }
        return value;
    }

    // 读取一个数值字段，遇到 '*' 或 '\r' 时标记语句结束
    private short readShortField() throws IOException {
        // "12.5" yields 125 and an empty field yields 0. At '*' or '\r' the field ends and the
        // reader is left at that point.
        short value = 0;
        int c = this.reader.read();
        char ch = (char)c;
        while (ch != ',') {
            if (c < 0) throw new IOException();
            if (ch == '*' || ch == '\r') {
                this.checksumReached = true;
                return value;
            }
            if (ch == '.') {
                ch = (char)(c = this.reader.read());
                continue;
            }
            value = (short)((short)(value * 10) + Character.digit(ch, 10));
            ch = (char)(c = this.reader.read());
        }
        return value;
    }

    public final void sendInit() throws IOException {
        // Each table value is written as one byte (the low eight bits). The output stream is
        // closed even if a write fails, and the connection stays open for reading.
        OutputStream output = this.connection.openOutputStream();
        try {
            int i = 0;
            while (i < initBytes.length) {
                output.write(initBytes[i]);
                ++i;
            }
            output.flush();
        } finally {
            output.close();
        }
    }
}
