/*
 * Drives the map's status overlay on each periodic tick. onTick first derives a mode from the
 * audio engine's state and may recentre the map on its position. It then formats a distance from
 * the app's data store into text, an image and icon flags, and finally asks the map to repaint.
 * dimmed and active together decide whether the map follows the position and is zoomed. bind must
 * supply the app state before the first tick.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class StatusPanel implements KeyListener {
    private final AudioEngine playerInfo;
    private final MapScreen owner;
    private MapResources imageBank;
    private ScheduleState snapshot;
    private AppState game;
    public boolean dimmed;
    public boolean active;
    public int mode;
    public int level;
    public boolean updated;
    public boolean compact;
    public int textWidth;
    public RunLayout textLayout;
    private String lastText = " ";
    public String textTail = " ";
    public Image mainImage;
    public Image linkIcon;
    public Image alertIcon;
    public boolean linkShown = false;
    public boolean alertShown = false;
    private long lastStamp;

    public StatusPanel(MapScreen map) {
        owner = map;
        playerInfo = AudioEngine.getInstance();
        mode = 4;
        dimmed = true;
        active = true;
    }

    /**
     * Must be called before onTick (the PeriodicTask tick), because updateText reads game and
     * snapshot.
     */
    public final void bind() {
        game = AppState.getInstance();
        snapshot = game.dataStore;
        imageBank = game.resources;
    }

    public final boolean toggle() {
        if (active) {
            hide();
            return false;
        }
        show();
        return true;
    }

    /**
     * Clears active only while dimmed is set; hide clears both.
     */
    public final void softHide() {
        if (dimmed) {
            active = false;
        }
    }

    public final void hide() {
        dimmed = false;
        active = false;
    }

    public final void show() {
        dimmed = true;
        active = true;
    }

    public final void onTick() {
        updateMode();
        updateText();
        owner.repaintIfNeeded();
    }

    private void updateMode() {
        if (!playerInfo.isReady()) {
            return;
        }
        switch (playerInfo.state) {
            // In state 2, the system backend gives 13. Otherwise a mode above 2 with threshold at
            // most 100 gives 7 below 20 and 6 from 20, and anything else gives 5. Example: mode 3
            // with threshold 15 gives 7; threshold 150 gives 5.
            case 2:
                if (playerInfo.useSystemBackend) {
                    mode = 13;
                } else {
                    short md = playerInfo.mode;
                    short vol = playerInfo.threshold;
                    if (md > 2 && vol <= 100) {
                        if (vol < 20) {
                            mode = 7;
                        } else {
                            mode = 6;
                        }
                    } else {
                        mode = 5;
                    }
                }
                // When audible, the map follows the position only if dimmed, zooming to 3 first if
                // it is also active.
                if (playerInfo.isAudible()) {
                    owner.setCursor(playerInfo.latDecimal, playerInfo.lonDecimal);
                    int cx = owner.cursorX;
                    int cy = owner.cursorY;
                    level = playerInfo.course;
                    if (dimmed) {
                        if (active && owner.zoom != 3) {
                            owner.setZoom((byte) 3, true);
                        }
                        owner.moveTo(cx, cy, true);
                    }
                }
                return;
            // States not listed here leave mode unchanged.
            case 0:
            case 3:
            case 4:
            case 5:
                mode = 4;
                return;
        }
    }

    private synchronized void applyState(String label, Node stop, boolean dim, long stamp) {
        compact = dim;
        // Layout is redone only when the text changes. The label must contain a space: the part
        // before the first space is laid out in the bitmap font, and the rest, space included,
        // becomes textTail. For example, "12 km" gives "12" and " km".
        if (!lastText.equals(label)) {
            lastText = label;
            textLayout = BitmapFont.getFont("/mapfont.bmf").layout(label.substring(0, label.indexOf(' ')));
            textTail = label.substring(label.indexOf(' '));
            textLayout.layoutRuns(textWidth, textWidth, 2, 4);
        }
        // The image is fetched again only when the stamp changes; dim selects the first itinerary
        // image instead of the one for the stop.
        if (lastStamp != stamp) {
            lastStamp = stamp;
            if (dim) {
                mainImage = imageBank.getMapItiImageAt(0);
            } else {
                mainImage = imageBank.getMapItiImageFor(stop);
            }
        }
        // Each flag is cleared as soon as its snapshot flag drops, but is set again only when not
        // dim. Each icon is loaded once and then kept.
        if (linkShown && !snapshot.failed) {
            linkShown = false;
        }
        if (alertShown && !snapshot.done) {
            alertShown = false;
        }
        if (!dim) {
            if (snapshot.failed && linkShown != snapshot.failed) {
                linkShown = snapshot.failed;
                if (linkIcon == null) {
                    linkIcon = imageBank.getSmallGuideIcon(103);
                }
            }
            if (snapshot.done && alertShown != snapshot.done) {
                alertShown = snapshot.done;
                if (alertIcon == null) {
                    alertIcon = imageBank.getSmallGuideIcon(99);
                }
            }
        }
        updated = true;
    }

    private void updateText() {
        // updated is cleared when the snapshot belongs to another route request; nothing else runs
        // unless count is 3.
        if (game.routeRequest != snapshot.owner) {
            updated = false;
        }
        if (snapshot.count != 3) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        GeoFormat.appendDistance(game.level, snapshot.x, sb);
        String s = sb.toString();
        applyState(s, snapshot.source, snapshot.active, snapshot.endTime);
        owner.title = snapshot.name;
    }
}
