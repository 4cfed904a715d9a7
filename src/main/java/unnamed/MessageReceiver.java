/*
 * Background thread that waits for one incoming text message and checks that it carries a
 * well-formed request starting with the //WAYF marker. A valid request is stored as a UserMessage,
 * and the presenter is notified with the sender's host. The payload holds the marker, a type
 * letter, space-terminated numbers ending in a checksum, then text fields separated by '}'. Every
 * rejected message shows the same alert and stops: a receive error, a non-text message, a bad
 * marker, an unknown type, a missing or non-numeric number, or a checksum mismatch. A null message
 * is dropped without an alert.
 */
package unnamed;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MessageReceiver extends Thread
{
  private MessageConnection connection;
  private String payload;
  private String sender;
  private MapResources strings;

  public MessageReceiver(MessageConnection c, MapResources localizer)
  {
    this.connection = c;
    this.strings = localizer;
  }

  public final void run()
  {
    Message msg = null;
    try
    {
      // receive blocks until a message arrives; each run handles only one message.
      msg = this.connection.receive();
    }
    catch (IOException ex) {
      BaseScreen.presenter.showAlert(this.strings.getText((short)74), this.strings.getText((short)389), 4);

      return;
    }

    if (msg == null)
      return;
    if (!(msg instanceof TextMessage)) {
      BaseScreen.presenter.showAlert(this.strings.getText((short)74), this.strings.getText((short)389), 4);

      return;
    }
    this.sender = msg.getAddress();
    this.payload = ((TextMessage)msg).getPayloadText();

    // The marker must be followed by at least one character, the type letter that parseRequest
    // reads.
    if ((this.payload == null) || (!this.payload.startsWith("//WAYF")) || (this.payload.length() <= "//WAYF".length())) {
      BaseScreen.presenter.showAlert(this.strings.getText((short)74), this.strings.getText((short)389), 4);

      return;
    }

    parseRequest();
  }

  private void parseRequest()
  {
    int[] codes = new int[5];
    int offset = "//WAYF".length();
    // The type letter is case-insensitive. For 'D' the offset moves past one extra character,
    // while 'R' and 'F' start right after the letter.
    char type = this.payload.toUpperCase().charAt(offset);
    int fieldCount = 0;
    int stringCount = 0;

    switch (type)
    {
    case 'R':
      fieldCount = 4;
      offset++;
      stringCount = 3;
      break;
    case 'D':
      fieldCount = 2;
      offset += 2;
      stringCount = 2;
      break;
    case 'F':
      fieldCount = 2;
      offset++;
      stringCount = 6;
      break;
    default:
      BaseScreen.presenter.showAlert(this.strings.getText((short)74), this.strings.getText((short)389), 4);

      return;
    }

    // Reads fieldCount + 1 numbers, the last being the checksum; each number must end with a
    // space, so offset finishes at the first text field.
    for (int i = 0; i <= fieldCount; i++) {
      int index;
      if ((index = this.payload.indexOf(32, offset)) == -1) {
        BaseScreen.presenter.showAlert(this.strings.getText((short)74), this.strings.getText((short)389), 4);

        return;
      }

      try {
        codes[i] = Integer.parseInt(this.payload.substring(offset, index));
      }
      catch (NumberFormatException ex) {
        BaseScreen.presenter.showAlert(this.strings.getText((short)74), this.strings.getText((short)389), 4);

        return;
      }
      offset = index + 1;
    }

    // the last number is an XOR checksum of the low bytes of the others
    int checksum = 0;

    for (int i = 0; i < fieldCount; i++) {
      checksum ^= codes[i] & 0xFF;
    }
    // E.g. with fields 100 and 200: 100 ^ 200 = 172, and 172 ^ 87 = 251 must be the checksum
    // field.
    if ((checksum ^= 87) != codes[fieldCount]) {
      BaseScreen.presenter.showAlert(this.strings.getText((short)74), this.strings.getText((short)389), 4);

      return;
    }

    for (int i = 0; i < fieldCount; i++)
      codes[i] = GeoFormat.radiansToFixed(codes[i] / 1.0E8D);
    String[] textFields = new String[stringCount];

    // text fields are separated by '}' and stored back to front
    for (int i = stringCount - 1; i >= 0; i--)
    {
      int index;
      if ((index = this.payload.indexOf("}", offset)) == -1) {
        // When separators run out, the remaining higher slots become empty, and slot 0, read last,
        // takes the rest of the payload. E.g. for 'D', text "A}B" gives textFields[1] = "A" and
        // textFields[0] = "B".
        if (i != 0) {
          textFields[i] = "";
          continue;
        }

        index = this.payload.length();
      }

      textFields[i] = this.payload.substring(offset, index);
      offset = index + 1;
    }
    // Only the host part of the message address is stored and reported.
    this.sender = GeoFormat.extractHost(this.sender);

    UserMessage record;
    switch (type) {
    case 'F':
      // Passing slots 5 down to 0 puts the six texts into the record in payload order; 'R' and 'D'
      // both give records of kind 1.
      record = new UserMessage(5, this.sender, codes[0], codes[1], textFields[5], textFields[4], textFields[3], textFields[2], textFields[1], textFields[0]);
      break;
    default:
      record = new UserMessage(1, this.sender, codes[0], codes[1], textFields[1], textFields[0]);
    }

    RecordStoreManager.getInstance().saveUserMessage(record);

    BaseScreen.presenter.notifyMessage(this.sender);
  }
}
