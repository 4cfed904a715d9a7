package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Builds SMS text payloads and sends them to app.requestBase, the recipient the share, recommend
 * and hotline screens set. It also listens for incoming SMS on port 16235.
 */
public final class SmsMessenger implements MessageListener {
    //connection on which incoming messages are received
    private static MessageConnection connection;

    private static final SmsMessenger instance = new SmsMessenger();

    private static boolean pendingCheck = true;

    private final AppState app;

    /**
     * A single buffer is shared by all builders. The send methods are synchronized, so only one
     * message is assembled at a time.
     */
    private final StringBuffer messageBuffer = new StringBuffer(160);

    private final MapResources strings;

    private boolean closed = false;

    private SmsMessenger() {
        app = AppState.getInstance();
        strings = app.resources;
    }

    public static final SmsMessenger getInstance() {
        return instance;
    }

    public final synchronized int sendFormatted(String fromName,
            String fromNumber, String messageBody) {
        messageBuffer.setLength(0);
        messageBuffer.append(strings.getText((short) 291));
        messageBuffer.append(": \"");
        messageBuffer.append(fromName);
        messageBuffer.append('"');
        messageBuffer.append(' ');
        messageBuffer.append(strings.getText((short) 292));
        messageBuffer.append(": \"");
        messageBuffer.append(fromNumber);
        messageBuffer.append('"');
        messageBuffer.append('.');
        messageBuffer.append(' ');
        messageBuffer.append(messageBody);
        return sendSms(messageBuffer.toString());
    }

    public final synchronized int sendAppLink() {
        //construct the SMS recommendation
        messageBuffer.setLength(0);
        //add a text that offers the application as URL
        messageBuffer.append(strings.getText((short) 308));
        messageBuffer.append(" http://www.carrier.example/navi");

        return sendSms(messageBuffer.toString());
    }

    public final synchronized int sendWaypoints(int[] pos, String[] dest,
            char msgType) {
        messageBuffer.setLength(0);

        messageBuffer.append("//WAYF");
        int ptsToWrite = 0;
        int namesToWrite = 0;
        switch (msgType) {
            case 'D': {
                ptsToWrite = 2;
                namesToWrite = 2;
                messageBuffer.append('D');
                messageBuffer.append('z');
            }
                break;

            case 'F': {
                ptsToWrite = 2;
                namesToWrite = 6;
                messageBuffer.append('F');
            }
                break;

            case 'R': {
                ptsToWrite = 4;
                namesToWrite = 3;
                messageBuffer.append('R');
            }
                break;
        }

        for (int i = 0; i < ptsToWrite; i++) {
            // Converts the caller's array in place: radians × 1E08, truncated. For example, 1.5
            // radians becomes 150000000.
            pos[i] = (int) (GeoFormat.fixedToRadians(pos[i]) * 1E08);
        }

        int crc = 0;
        for (int i = 0; i < ptsToWrite; i++) {
            messageBuffer.append(pos[i]);
            messageBuffer.append(' ');
            // The checksum is the XOR of the low bytes of all coordinates, then XORed with 87 when
            // appended.
            crc = crc ^ (pos[i] & 0xff);
        }

        messageBuffer.append(crc ^ 87);
        messageBuffer.append(' ');

        for (int j = 0; j < namesToWrite; j++) {
            messageBuffer.append(dest[j]);
            messageBuffer.append("}");
        }
        // Drops the trailing "}" separator. With no names, as for an unknown type, it removes the
        // space after the checksum instead.
        messageBuffer.setLength(messageBuffer.length() - 1);

        // At 152 chars or more, sanitizeBuffer cuts the message down.
        if (messageBuffer.length() >= 152) {
            sanitizeBuffer(messageBuffer);
        }

        return sendSms(messageBuffer.toString());
    }

    /**
     * Returns 0 on success, -65535 on any I/O failure including interruption, and -65534 when
     * sending is not permitted.
     */
    private int sendSms(String messageText) {
        // open the connection
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector
                    .open("sms://" + app.requestBase);
            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(messageBuffer.toString());
            conn.send(msg);
            return 0;
        } catch (InterruptedIOException e) {
            return -65535;
        } catch (java.io.IOException e) {
            return -65535;
        } catch (java.lang.SecurityException e) {
            return -65534;
        } finally {
            //close no matter what
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Builds a ';'-separated report: header 2, route id, customer, lat, lon, speed, heading, type,
     * two route code fields, version, "Carrier", then five empty fields.
     */
    public final synchronized int sendPosition(int messageID, String customer) {
        messageBuffer.setLength(0);

        messageBuffer.append(";");
        final int header = 2;
        messageBuffer.append(header);
        messageBuffer.append(";");

        if (app.routeRequest != null) {
            messageBuffer.append(app.routeRequest.sourceId);
        }
        messageBuffer.append(";");

        // "(x-y)" becomes "y": the text after the first '-' with the last character dropped.
        if (customer.trim().startsWith("(")) {
            customer = customer.substring(customer.indexOf('-') + 1, customer
                    .length() - 1);
        }
        messageBuffer.append(customer);
        messageBuffer.append(";");

        int lat = -1;
        int lon = -1;

        final AudioEngine gps = AudioEngine.getInstance();
        if (gps.isAudible()) {
            lat = (int) (GeoFormat.fixedToRadians(gps.latDecimal) * 1E08);
            lon = (int) (GeoFormat.fixedToRadians(gps.lonDecimal) * 1E08);
        }

        // -1 marks the missing fix, and both coordinates are then written as empty fields.
        if ((lat != -1) && (lon != -1)) {
            messageBuffer.append(lat + ";");
            messageBuffer.append(lon + ";");
        } else {
            messageBuffer.append(";;"); // NULL data
        }

        double ovSpeed = gps.speed;
        // A speed or heading of zero or less is written as an empty field.
        if (ovSpeed > 0.0) {
            messageBuffer.append(ovSpeed + ";");
        } else {
            messageBuffer.append(";");
        }

        double heading = gps.course;
        if (heading > 0.0) {
            messageBuffer.append(heading + ";");
        } else {
            messageBuffer.append(";");
        }

        int direction = 0;

        char type = 'o';
        // Message IDs 2, 3 and 20 map to 'm', 'r' and 'g'. Any other ID keeps 'o'.
        switch (messageID) {
            case 2: {
                type = 'm';
            }
                break;
            case 3: {
                type = 'r';
            }
                break;
            case 20: {
                type = 'g';
            }
                break;
        }
        messageBuffer.append(type);
        messageBuffer.append(";");

        if (app.activeRoute != null) {
            String movField = app.activeRoute.code;
            if (app.activeRoute.code != null) {
                // The route code is written as two fields, split at its first '_'.
                final int usIndx = movField.indexOf("_");
                messageBuffer.append(movField.substring(0, usIndx));
                messageBuffer.append(";");
                messageBuffer.append(movField.substring(usIndx + 1,
                        movField.length()));
                messageBuffer.append(";");
            } else {
                messageBuffer.append(";;");
            }
        } else {
            messageBuffer.append(";;");
        }

        final String ver = "7.0.31";
        messageBuffer.append(ver);
        messageBuffer.append(";");

        final Object as = null;
        messageBuffer.append("Carrier");
        messageBuffer.append(";");

        messageBuffer.append(";;;;;"); //NULL-Daten


        return sendSms(messageBuffer.toString());
    }

    public final void notifyIncomingMessage(final MessageConnection connection) {
        // Only messages on the listening connection are handled. Reading is handed to
        // platform.dispatch instead of being done in this callback.
        if (connection == SmsMessenger.connection) {
            // new SMS message arrived
            final MessageReceiver msg = new MessageReceiver(SmsMessenger.connection,
                    strings);
            msg.start();
        }
    }

    public final void checkPendingPush() {
        // pendingCheck is static, so the pending push check runs at most once per class load.
        if (!pendingCheck) return;
        pendingCheck = false;
        final String[] connections = PushRegistry.listConnections(true);
        if (connections.length != 0) {
            //handle pending push requests
            notifyIncomingMessage(connection);
        }
    }

    public final void closeConnection() {
        if (closed) return;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ioe) {
        }
    }

    public final void stopListening(boolean deactivate) {
        if (closed) return;
        try {
            if (connection != null) {
                connection.setMessageListener(null);
                connection.close();
            }
        } catch (IOException ioe) {
        }
    }

    public final void startListening() {
        if (closed) return;
        try {
            connection = (MessageConnection) Connector.open("sms://:16235");
            connection.setMessageListener(this);
        } catch (IOException ioe) {
        }
    }

    public final void dispose() {
        // Once set, closed makes startListening, stopListening and closeConnection do nothing.
        closed = true;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ex) {
            } finally {
                connection = null;
            }
        }
    }

    /**
     * Truncates to 152 chars, then shortens by one more char for each reserved character among
     * them. Three reserved chars give 149.
     */
    public final void sanitizeBuffer(StringBuffer sb) {
        final String reserved = "^{}\\[~]|?";
        sb.setLength(152);
        short mlen = 152;
        for (short i = 0; i < mlen; ++i) {
            final char chr = sb.charAt(i);
            if (reserved.indexOf(chr) != -1) {
                --mlen;
            }
        }
        sb.setLength(mlen);
    }
}
