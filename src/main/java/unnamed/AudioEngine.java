/*
 * Holds one shared position in degrees, minutes and seconds with hemisphere letters, its
 * fixed-point form, and the backend that feeds it. setPosition ignores fixes while no backend is
 * set. Each fix that passes isAudible is converted with dmsToDegrees, stamped with the current
 * time and reported to the listener. The same object holds 32 channel slots: resetChannelScan and
 * nextActiveChannel walk the pressed ones, and the getChannel methods read the slot found last.
 */
package unnamed;

public final class AudioEngine {
  private static final AudioEngine instance = new AudioEngine();
  /**
   * Shared by every describe call, which empties it first; the String that call returns is a
   * separate copy.
   */
  private static StringBuffer textBuffer = new StringBuffer(10);
  public ButtonState[] channels = new ButtonState[32];
  public short channelIndex;
  /**
   * Null until nextActiveChannel first returns true, so the getChannel methods and
   * isChannelPlaying must not run before that.
   */
  private ButtonState currentChannel;
  public Refreshable backend;
  public boolean useSystemBackend;
  public RouteFollower listener;
  public boolean enabled = false;

  /**
   * Degrees start at -1 and hemispheres at 'X', so isAudible stays false until setPosition stores
   * a positive degree.
   */
  private int latDeg = -1;
  private int latMin = -1;
  private int latSec = -1;
  private char latHemi = 'X';
  public int lonDeg = -1;
  private int lonMin = -1;
  private int lonSec = -1;
  public char lonHemi = 'X';
  public int latDecimal;
  public int lonDecimal;
  public long timestamp;

  public short course = -1;
  public int speed = -1;
  /**
   * 32767 marks that no threshold is set; isAudible requires any other value.
   */
  public short threshold = 32767;
  public short mode = -1;

  public short state = 0;

  public static final AudioEngine getInstance() {
    return instance;
  }

  private AudioEngine() {
    // Fills slots 31 down to 0, so no slot is ever null.
    short index = 32;

    while (index != 0) {
      this.channels[--index] = new ButtonState();
    }
  }

  public final void setThreshold(short value) {
    // Zero counts as unset: setThreshold(0) leaves 32767 and makes isAudible false.
    if(value != 0) {
       this.threshold = value;
    }else {
      this.threshold = 32767;
    }
  }

  public final boolean startBackend() {
    MapResources resources = AppState.getInstance().resources;
    // An existing backend is kept, and the method reports success without restarting it.
    if (this.backend == null) {
      try {
        if (this.useSystemBackend) {
          this.backend = RouteSimulator.getInstance();
        } else {
          this.backend = new BluetoothTask(this);
        }

        // Any failure below clears backend so isReady reports false. It sets state 6 for a
        // SecurityException and 5 otherwise, shows the matching text and returns false.
        this.backend.onStart();
      } catch (SecurityException e) {
        this.backend = null;
        this.state = 6;
        BaseScreen.presenter
            .showMessage("Error", resources.getText((short) 151));
        return false;
      } catch (NoClassDefFoundError e) {
        this.backend = null;
        this.state = 5;
        BaseScreen.presenter
            .showMessage("Error", resources.getText((short) 150));
        return false;
      } catch (Exception e) {
        this.backend = null;
        String message = null;
        message = resources.getText((short) 148);
        this.state = 5;
        BaseScreen.presenter.showMessage("Error", message);
        return false;
      }
    }

    return true;
  }

  public final void releaseBackend() {
    if (this.backend == null) {
      return;
    }

    // onStop runs before the reference is dropped; with no backend the method does nothing.
    this.backend.onStop();
    this.backend = null;
    System.gc();
  }

  public final boolean isReady() {
    return this.backend != null ? true : false;
  }

  public final boolean isAudible() {
    // Example: before any fix both degrees are -1, so the result is false even with a backend and
    // a threshold set.
    return this.backend != null
        && (this.threshold != 32767)
        && (this.latDeg > 0 || this.lonDeg > 0) ? true : false;
  }

  // Converts degrees, minutes and seconds to fixed-point units; south and west are negative.
  public static final int dmsToDegrees(int degrees, int minutes, int seconds, char hemisphere) {
    // Seconds use the scale that describe divides out: multiplied by 60 and divided by 10000
    // before their factor. Example: (1, 0, 0, 'N') gives 11930465 and (1, 0, 0, 'S') gives
    // -11930465.
    float result = 0.0F + (float) degrees * 1.1930465E7F;
    result += (float) minutes * 198841.08F;
    result += seconds * 60 * 3314.018F / 10000.0F;
    switch (hemisphere) {
      case 'S':
      case 'W':
        // Falls through into default, which returns the negated value.
        result *= -1.0F;
      default:
        return (int) result;
    }
  }

  public final void configureChannel(int channel, short first, short second,
      short third) {
    // Channels are numbered from 1; 0 or anything above 32 throws ArrayIndexOutOfBoundsException.
    this.channels[channel - 1].set(first, second, third);
  }

  public final void stopChannel(int channel) {
    this.channels[channel - 1].release();
  }

  public final void startChannels() {
    short index = 32;

    while (index != 0) {
      this.channels[--index].updateState();
    }

  }

  public final void stopChannels() {
    short index = 32;

    while (index != 0) {
      this.channels[--index].updateReleaseState();
    }

  }

  public final void resetChannelScan() {
    this.channelIndex = 0;
  }

  public final boolean nextActiveChannel() {
    // Moves past the slot it returns, so repeated calls visit pressed slots in ascending order.
    // After it returns false the index stays at 32 until resetChannelScan.
    while (this.channelIndex < 32) {
      if (this.channels[this.channelIndex].pressed) {
        this.currentChannel = this.channels[this.channelIndex++];
        return true;
      }

      this.channelIndex++;
    }

    return false;
  }

  public final short getChannelPitch() {
    return this.currentChannel.value;
  }

  public final short getChannelVolume() {
    return this.currentChannel.previousValue;
  }

  public final short getChannelPan() {
    return this.currentChannel.extra;
  }

  public final boolean isChannelPlaying() {
    return this.currentChannel.released;
  }

  public final String describe() {
    textBuffer.setLength(0);
    textBuffer.append(this.latDeg);
    textBuffer.append('\u00b0');
    textBuffer.append(this.latMin);
    textBuffer.append('\'');
    // Example: latDeg 48, latMin 8, latSec 5000 and 'N' give 48°8'30"N before the longitude part.
    textBuffer.append((int) ((double) this.latSec * 60.0D / 10000.0D));
    textBuffer.append('"');
    textBuffer.append(this.latHemi);
    textBuffer.append(',');
    textBuffer.append(' ');
    textBuffer.append(this.lonDeg);
    textBuffer.append('\u00b0');
    textBuffer.append(this.lonMin);
    textBuffer.append('\'');
    textBuffer.append((int) ((double) this.lonSec * 60.0D / 10000.0D));
    textBuffer.append('"');
    textBuffer.append(this.lonHemi);
    return textBuffer.toString();
  }

  public final ScoreRecord toEvent() {
    // Both names are empty; the coordinates come from the last accepted fix or from
    // setComputedPosition.
    return new ScoreRecord("", "", this.latDecimal, this.lonDecimal,
        this.course);
  }

  public final void setPosition(int latDeg, int latMin, int latSec,
      char latHemi, int lonDeg, int lonMin, int lonSec, char lonHemi,
      short speed, short course) {
    // Without a backend the fix is dropped entirely, raw fields included.
    if (this.backend == null) {
      return;
    }
    this.latDeg = latDeg;
    this.latMin = latMin;
    this.latSec = latSec;
    this.latHemi = latHemi;
    this.lonDeg = lonDeg;
    this.lonMin = lonMin;
    this.lonSec = lonSec;
    this.lonHemi = lonHemi;
    // Raw fields are always stored here. The fixed-point values, timestamp, speed and course
    // change, and the listener is told, only when isAudible holds.
    if (this.isAudible()) {
      this.timestamp = System.currentTimeMillis();
      this.latDecimal = dmsToDegrees(this.latDeg, this.latMin,
          this.latSec, this.latHemi);
      this.lonDecimal = dmsToDegrees(this.lonDeg, this.lonMin,
          this.lonSec, this.lonHemi);
      this.speed = speed;
      this.course = course;
      // Read once into a local, so the null check and the call use the same listener.
      RouteFollower follower = this.listener;
      if (follower != null) {
        follower.onFix();
      }
    }

  }

  public final void setComputedPosition(int latDecimal, int lonDecimal, long timestamp) {
    // Skips the backend check, isAudible and the listener, and leaves the degree fields, speed and
    // course untouched.
    this.latDecimal = latDecimal;
    this.lonDecimal = lonDecimal;
    this.timestamp = timestamp;
  }
}
