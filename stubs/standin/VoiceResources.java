/*
 * Not part of the app: writes the voice-prompt resources it reads into a resource folder
 * (java standin.VoiceResources src/main/resources). The grammar (de.syn, read by SyntaxReader;
 * the same file as DE_A1.syn, the name SyntaxParser builds from the language code) is the plainest
 * one that answers the prompt types the code asks for, with German phrases; every sound it names,
 * and endofturn, is a silent placeholder MP3 (one MPEG-1 Layer III frame).
 *
 * Grammar format (as SyntaxReader reads it): the header "WF_AUDIO_SYNTAX: 1\n", free bytes up to a
 * 0 byte, a little-endian short N and N sounds (spoken text, then the file base name; only the name
 * is kept), a short M and M lists: a name, then records (1 sound: next, sound index; 3 condition:
 * subject, operator, value, next, else; 4 return point: next, return; 5 track: next, 1|2), closed by
 * record 0 with the entry record. A record may only point at records written before it, so each
 * list is written back to front. Subjects: 1 the rounded distance of the track, 2 its turn code.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoiceResources {
  /** Spoken text and file name of each sound, in the order of the sound table. */
  static final String[][] SOUNDS = {
      {"Jetzt", "jetzt"}, {"In 100 Metern", "in_100_m"}, {"In 200 Metern", "in_200_m"},
      {"In 500 Metern", "in_500_m"}, {"In einem Kilometer", "in_1_km"},
      {"In zwei Kilometern", "in_2_km"}, {"links abbiegen", "links_abbiegen"},
      {"rechts abbiegen", "rechts_abbiegen"}, {"links halten", "links_halten"},
      {"rechts halten", "rechts_halten"}, {"wenden", "wenden"},
      {"die Ausfahrt nehmen", "ausfahrt_nehmen"}, {"erreichen Sie Ihr Ziel", "ziel_voraus"},
      {"dann", "dann"}, {"Sie haben die Route verlassen", "route_verlassen"},
      {"Sie haben Ihr Ziel erreicht", "ziel_erreicht"}, {"Achtung, Radarkontrolle", "radarkontrolle"}};

  /** Announced distances (ScaleTable, metres) and their sounds. */
  static final int[] DISTANCES = {0, 100, 200, 500, 1000, 2000};
  static final String[] DISTANCE_SOUNDS = {"jetzt", "in_100_m", "in_200_m", "in_500_m", "in_1_km", "in_2_km"};

  /** Turn codes (WireCodes) and their phrases: left, right, keep left/right, u-turn, ramps, end of road, destination. */
  static final int[] TURNS = {12, 13, 17, 18, 6, 0, 24, 25, 22, 23, 27};
  static final String[] TURN_SOUNDS = {"links_abbiegen", "rechts_abbiegen", "links_halten", "rechts_halten",
      "wenden", "ausfahrt_nehmen", "ausfahrt_nehmen", "ausfahrt_nehmen", "links_abbiegen", "rechts_abbiegen",
      "ziel_voraus"};

  /** One list being assembled: records in spoken order, referring to each other by label. */
  static final class ListBuilder {
    final String name;
    final List<Object[]> records = new ArrayList<>();
    final Map<String, Integer> labels = new HashMap<>();

    ListBuilder(String name) {
      this.name = name;
    }

    /** A record: label, type, then its fields; label references are strings, numbers stay. */
    ListBuilder add(String label, int type, Object... fields) {
      labels.put(label, records.size());
      Object[] r = new Object[fields.length + 1];
      r[0] = type;
      System.arraycopy(fields, 0, r, 1, fields.length);
      records.add(r);
      return this;
    }

    /** Written back to front, so the first record (the entry) comes last. */
    void write(ByteArrayOutputStream out) {
      string(out, name);
      int n = records.size();
      for (int i = n - 1; i >= 0; i--) {
        Object[] r = records.get(i);
        int type = (Integer) r[0];
        out.write(type);
        switch (type) {
          case 1: // next, sound
          case 4: // next, return point
            shortLe(out, ref(r[1], n));
            shortLe(out, type == 1 ? index((String) r[2]) : ref(r[2], n));
            break;
          case 3: // subject, operator, value, next, else
            out.write((Integer) r[1]);
            out.write((Integer) r[2]);
            shortLe(out, (Integer) r[3]);
            shortLe(out, ref(r[4], n));
            shortLe(out, ref(r[5], n));
            break;
          case 5: // next, track
            shortLe(out, ref(r[1], n));
            out.write((Integer) r[2]);
            break;
          default:
            throw new IllegalArgumentException("record type " + type);
        }
      }
      out.write(0);
      shortLe(out, n - 1);
    }

    /** A label becomes the written index of its record (n-1-position); numbers are ends (-1, -3). */
    int ref(Object target, int n) {
      if (target instanceof Integer) {
        return (Integer) target;
      }
      return n - 1 - labels.get(target);
    }
  }

  static int index(String sound) {
    for (int i = 0; i < SOUNDS.length; i++) {
      if (SOUNDS[i][1].equals(sound)) {
        return i;
      }
    }
    throw new IllegalArgumentException(sound);
  }

  /** Conditions on the turn code of the active track, each leading to its phrase and then to next. */
  static void turns(ListBuilder b, String prefix, Object next) {
    for (int i = 0; i < TURNS.length; i++) {
      b.add(prefix + "t" + i, 3, 2, 0, TURNS[i], prefix + "s" + i, i + 1 < TURNS.length ? prefix + "t" + (i + 1) : -3);
    }
    for (int i = 0; i < TURNS.length; i++) {
      b.add(prefix + "s" + i, 1, next, TURN_SOUNDS[i]);
    }
  }

  /**
   * Turn prompt: [distance] turn [dann next turn]. An unknown distance (yards, feet, -1) is left
   * out; an unknown turn drops the prompt; the "dann" part is dropped when there is no next step
   * or its turn is unknown.
   */
  static ListBuilder normal() {
    ListBuilder b = new ListBuilder("SoundListNormal");
    for (int i = 0; i < DISTANCES.length; i++) {
      b.add("e" + i, 3, 1, 0, DISTANCES[i], "d" + i, i + 1 < DISTANCES.length ? "e" + (i + 1) : "pt0");
    }
    for (int i = 0; i < DISTANCES.length; i++) {
      b.add("d" + i, 1, "pt0", DISTANCE_SOUNDS[i]);
    }
    turns(b, "p", "then");
    b.add("then", 4, "track2", -1);
    b.add("track2", 5, "dann", 2);
    b.add("dann", 1, "nt0", "dann");
    turns(b, "n", -1);
    return b;
  }

  static ListBuilder single(String name, String sound) {
    return new ListBuilder(name).add("s", 1, -1, sound);
  }

  static byte[] grammar() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] header = "WF_AUDIO_SYNTAX: 1\n".getBytes(StandardCharsets.US_ASCII);
    out.write(header, 0, header.length);
    byte[] note = "German turn prompts".getBytes(StandardCharsets.US_ASCII);
    out.write(note, 0, note.length);
    out.write(0);
    shortLe(out, SOUNDS.length);
    for (String[] s : SOUNDS) {
      string(out, s[0]);
      string(out, s[1]);
    }
    ListBuilder[] lists = {normal(), single("SoundListOffTrack", "route_verlassen"),
        single("SoundListAtDest", "ziel_erreicht"), single("SoundListSpeedCam", "radarkontrolle")};
    shortLe(out, lists.length);
    for (ListBuilder l : lists) {
      l.write(out);
    }
    return out.toByteArray();
  }

  /** One silent MPEG-1 Layer III frame: 32 kbit/s, 44.1 kHz, mono, 104 bytes. */
  static byte[] silentMp3() {
    byte[] frame = new byte[104];
    frame[0] = (byte) 0xFF;
    frame[1] = (byte) 0xFB;
    frame[2] = (byte) 0x10;
    frame[3] = (byte) 0xC4;
    return frame;
  }

  static void string(ByteArrayOutputStream out, String s) {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    if (b.length > 127) {
      throw new IllegalArgumentException(s);
    }
    out.write(b.length);
    out.write(b, 0, b.length);
  }

  static void shortLe(ByteArrayOutputStream out, int v) {
    out.write(v & 0xff);
    out.write((v >> 8) & 0xff);
  }

  static void write(String path, byte[] data) throws IOException {
    try (FileOutputStream f = new FileOutputStream(path)) {
      f.write(data);
    }
  }

  public static void main(String[] args) throws IOException {
    String dir = args.length > 0 ? args[0] : "src/main/resources";
    byte[] g = grammar();
    write(dir + "/de.syn", g);
    write(dir + "/DE_A1.syn", g);
    byte[] mp3 = silentMp3();
    for (String[] s : SOUNDS) {
      write(dir + "/" + s[1] + ".mp3", mp3);
    }
    write(dir + "/endofturn.mp3", mp3);
  }
}
