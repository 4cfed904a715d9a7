/*
 * Wraps one MMAPI Player built from a stream. The constructor realizes and prefetches it for a
 * single run. play sets mute from the app flag and full volume before starting. release stops the
 * player, detaches the last listener set, deallocates it and closes it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayer extends MediaSource2 {
  private final Player player;
  private PlayerListener listener;

  public MediaPlayer(InputStream stream, String contentType)
      throws IOException, MediaException {
    this.player = Manager.createPlayer(stream, contentType);
    // One run per start.
    this.player.setLoopCount(1);
    this.player.realize();
    this.player.prefetch();
  }

  public final void prime() {
    try {
      this.player.prefetch();
    } catch (MediaException e) {
    }
  }

  public final boolean play() {
    try {
      VolumeControl control = (VolumeControl) this.player
          .getControl("javax.microedition.media.control.VolumeControl");
      // A player without a volume control (getControl gives null) is started as it is.
      if (control != null) {
        // Mute follows the app setting on every play, and the level is reset to 100 each time.
        control.setMute(AppState.getInstance().isFlagEnabled());
        control.setLevel(100);
      }
      this.player.start();
    } catch (MediaException e) {
      return false;
    }

    return true;
  }

  /**
   * Starts the clip; a failure to start is ignored.
   */
  public final void start() {
    this.play();
  }

  /**
   * Prefetches the player again after stop() and tells whether it is ready to start.
   */
  public final boolean isReady() {
    this.prime();
    return this.player.getState() == Player.PREFETCHED;
  }

  public final boolean isBusy() {
    return this.player.getState() == Player.STARTED;
  }

  public final void stop() {
    if (this.player.getState() == 300) {
      try {
        this.player.stop();
        this.player.deallocate();
      } catch (MediaException e) {
      }
    }

  }

  /**
   * MMAPI reports microseconds, or Player.TIME_UNKNOWN when the length is unknown.
   */
  public final long getDuration() {
    return this.player.getDuration();
  }

  public final void release() {
    if (this.player.getState() != 0) {
      try {
        this.player.stop();
      } catch (MediaException e) {
      }

      this.player.removePlayerListener(this.listener);
      this.player.deallocate();
      this.player.close();
    }

  }

  public final void setPlayerListener(PlayerListener listener) {
    this.listener = listener;
    // Each call adds another listener, but only the last one is kept and removed by release.
    this.player.addPlayerListener(listener);
  }
}
