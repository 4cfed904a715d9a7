/*
 * Stand-in for the phone's sms:// connection (JSR-120), whose MicroEmulator handler does not work
 * here. Register it with MicroEmulator's "--impl standin.SmsStandIn".
 *
 * Sent messages are kept in an in-memory outbox and, when the system property "wmmg.sms.outbox"
 * names a file, appended to it as "to<TAB>text" lines. Incoming messages are injected with
 * deliver(), or by dropping a file "*.sms" (first line the sender, the rest the text) into the
 * folder that the system property "wmmg.sms.inbox" names; it is picked up within a second.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsStandIn extends ConnectorAdapter implements ImplementationInitialization {

  /** Messages sent by the app, oldest first, each "to<TAB>text". */
  public static final List<String> OUTBOX = new ArrayList<String>();

  /** Server connections ("sms://:port") that listen, by port. */
  private static final Map<String, Channel> LISTENING = new java.util.HashMap<String, Channel>();

  private static Thread inboxPoller;

  public void registerImplementation(Map parameters) {
    ImplFactory.registerGCF("sms", this);
    startInboxPoller();
  }

  public void notifyMIDletStart() {
  }

  public void notifyMIDletDestroyed() {
  }

  public Connection open(String name, int mode, boolean timeouts) throws IOException {
    String address = name.substring("sms://".length());
    if (address.startsWith(":")) {
      Channel c = new Channel(null);
      synchronized (LISTENING) {
        // as on a phone: a port another open server connection listens on is refused
        Channel old = LISTENING.get(address.substring(1));
        if (old != null && !old.closed) {
          throw new IOException("port in use: " + address);
        }
        LISTENING.put(address.substring(1), c);
      }
      return c;
    }
    return new Channel(name);
  }

  /** Hands an incoming text message from the sender to the app's connection on the port. */
  public static boolean deliver(String from, String port, String text) {
    Channel c;
    synchronized (LISTENING) {
      c = LISTENING.get(port);
    }
    if (c == null || c.closed) {
      return false;
    }
    Text m = new Text("sms://" + from);
    m.setPayloadText(text);
    MessageListener listener;
    synchronized (c) {
      c.queue.add(m);
      listener = c.listener;
    }
    if (listener != null) {
      listener.notifyIncomingMessage(c);
    }
    return true;
  }

  private static synchronized void startInboxPoller() {
    final String dir = System.getProperty("wmmg.sms.inbox");
    if (dir == null || inboxPoller != null) {
      return;
    }
    inboxPoller = new Thread("sms-inbox") {
      public void run() {
        while (true) {
          File[] files = new File(dir).listFiles();
          for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().endsWith(".sms")) {
              continue;
            }
            try {
              String s = new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8);
              int nl = s.indexOf('\n');
              if (nl > 0 && deliver(s.substring(0, nl).trim(), "16235", s.substring(nl + 1))) {
                files[i].delete();
              }
            } catch (IOException e) {
              System.err.println("sms inbox: " + e);
            }
          }
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    inboxPoller.setDaemon(true);
    inboxPoller.start();
  }

  /** A client ("sms://number") or server ("sms://:port") message connection. */
  static final class Channel implements MessageConnection {

    private final String address;
    private final List<Message> queue = new ArrayList<Message>();
    private MessageListener listener;
    private volatile boolean closed;

    Channel(String address) {
      this.address = address;
    }

    public Message newMessage(String type) {
      return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
      if (!TEXT_MESSAGE.equals(type)) {
        throw new IllegalArgumentException("Only text messages: " + type);
      }
      return new Text(to);
    }

    public int numberOfSegments(Message message) {
      String text = ((TextMessage) message).getPayloadText();
      return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
    }

    public void send(Message message) throws IOException {
      if (closed) {
        throw new IOException("closed");
      }
      String to = message.getAddress();
      if (to == null) {
        throw new IllegalArgumentException("No address");
      }
      String line = to.substring("sms://".length()) + "\t" + ((TextMessage) message).getPayloadText();
      synchronized (OUTBOX) {
        OUTBOX.add(line);
        String file = System.getProperty("wmmg.sms.outbox");
        if (file != null) {
          Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
          try {
            w.write(line.replace('\n', ' ') + "\n");
          } finally {
            w.close();
          }
        }
      }
    }

    public synchronized Message receive() throws IOException {
      if (closed) {
        throw new IOException("closed");
      }
      if (queue.isEmpty()) {
        throw new InterruptedIOException("No message");
      }
      return queue.remove(0);
    }

    public synchronized void setMessageListener(MessageListener l) throws IOException {
      listener = l;
    }

    public void close() {
      closed = true;
    }
  }

  /** A text message. */
  static final class Text implements TextMessage {

    private String address;
    private String text;
    private final Date timestamp = new Date();

    Text(String address) {
      this.address = address;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public Date getTimestamp() {
      return timestamp;
    }

    public String getPayloadText() {
      return text;
    }

    public void setPayloadText(String text) {
      this.text = text;
    }
  }
}
