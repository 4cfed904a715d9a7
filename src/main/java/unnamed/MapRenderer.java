/*
 * Drives an interactive map view drawn with MIDP Graphics. Key presses and releases are folded
 * into a bitmask, and each update call reads that mask to move an on-screen cursor, pan, zoom or
 * rotate the Camera, cycle through hotspots and switch overview mode. The constructor builds the
 * Camera, a second tracker Camera, a MapPainter that draws into an off-screen Image, and a
 * GameWorld, then starts the GameWorld on its own Thread. Because that thread runs at the same
 * time, update copies each object group under the group's lock before drawing it. When the camera
 * is scrolling or the world is busy, update repaints the back buffer in full; otherwise it copies
 * the cached buffer to the screen and adds the cursor and a hover label, found by hit-testing the
 * hotspot and label lists the painter filled on the last full repaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
    /**
     * Target passed in by the caller; finished frames are copied here from backBuffer.
     */
    private Graphics screenGraphics;
    /**
     * Graphics of backBuffer; the MapPainter is built on it, so all map drawing lands off-screen
     * until update copies it across.
     */
    private Graphics bufferGraphics;
    private Image backBuffer;

    private int screenWidth;
    private int screenHeight;

    public MapPainter renderer;
    public GameWorld world;
    public Camera camera;
    /**
     * Second camera, built with zoom 1 and rotation 0. When the main camera's bounds reach the int
     * limits, update clamps it to this one and draws every object a second time through its
     * bounds.
     */
    private Camera tracker;

    /**
     * Told after each full repaint whether the world is ready.
     */
    private Overlay stateListener;

    private Thread worker;
    private boolean running;
    public boolean overviewMode;
    public boolean cursorVisible;
    public boolean followTarget;

    /**
     * Set during an update when the camera was panned or zoomed. It makes the repaint draw only
     * pass 1, and it makes update call camera.commit once the frame ends.
     */
    private boolean dirty;
    /**
     * Latch for one-shot keys ('1', '3' and '9'). It is set when their action runs and cleared
     * only in a frame with no keys held, so holding a key fires its action once.
     */
    private boolean actionDone;
    /**
     * True for a frame when the camera bounds reached Integer.MIN_VALUE or Integer.MAX_VALUE; it
     * selects the extra draw pass through the tracker.
     */
    private boolean wrapped;

    /**
     * OR of the flags from keyToFlag for every key currently held.
     */
    private int keyMask = 0;

    /**
     * Angle handed to camera.setRotation and drawCursor in overview; setZoom writes it.
     * lastRotation holds the value last sent, so a change can be detected.
     */
    private float rotation;
    private float lastRotation;

    /**
     * Cursor position on screen, starting at (120, 160). Methods pass viewPos minus (120, 160) to
     * camera.toWorld to get world coordinates.
     */
    private int[] viewPos;
    /**
     * Touch point as {x, y, 0, 1}. An x of Integer.MAX_VALUE means no touch yet, and overview then
     * leaves the camera target alone.
     */
    private int[] touchTarget;
    /**
     * Touch point last applied in overview; update replaces it with a two-element copy whenever it
     * retargets the camera.
     */
    private int[] lastTarget;
    /**
     * Cursor speed factor. It grows by speedStep each frame the cursor moves, is capped at 1.0
     * while keys are held, and drops to 0.25 when all keys are released.
     */
    private float moveSpeed;
    private float speedStep;
    /**
     * Index of the first element of the next hotspot record; it advances by 5 because each record
     * takes five Vector slots.
     */
    private int hotspotIndex;

    /**
     * Edges of the viewport, first set to the full screen size. They bound cursor movement and
     * position the title, label and compass.
     */
    private int mapLeft;
    private int mapRight;
    private int mapTop;
    private int mapBottom;
    /**
     * Width and height of uiSprites. Half of each is kept as a margin between the cursor and the
     * viewport edge before movement turns into camera panning.
     */
    private final int mapWidth;
    private final int mapHeight;

    /**
     * Hover text for the cursor. lastLabel starts as "-" so that the first comparison sees a
     * change and resets the display timer.
     */
    private String currentLabel;
    private String lastLabel;
    private boolean labelIsLink;
    
    /**
     * World coordinates under the cursor, recomputed by updateCameraPos whenever viewPos or the
     * camera changes.
     */
    private long[] cameraPos;
    /**
     * Filled during a full repaint with Object[]{String, int[]{x, y}} entries that drawObject
     * collects; in overview they are drawn as text at camera.toScreen of the coordinates.
     */
    private Vector pendingLabels;
    private boolean showLabel;
    /**
     * Milliseconds the same label has stayed under the cursor; past 5000 it stops being shown.
     */
    private long labelTime;
    private long lastTime;
    /**
     * Either 0 or 105, chosen by update from follow and overview state, then stored in
     * camera.cursorState and passed to every drawObject call.
     */
    private int cameraMode;
    public boolean trackingEnabled = false;

    private int zoomLevel;
    private int lastZoomLevel;

    /**
     * Hit-test data taken from the painter after each full repaint. hotspots uses five slots per
     * record: top-left int[], bottom-right int[], label String, MapObject, and int[] whose [0] is
     * the data index. labels uses four slots: top-left, bottom-right, String and an int[] flag.
     */
    private Vector hotspots;
    private Vector labels;

    /**
     * frameTime is the gap between the ends of the last two updates and scales cursor speed; the
     * zoom fields run a timed zoom started by startZoom.
     */
    private long frameStart = 0L;
    private long frameTime = 0L;
    private boolean zoomingIn = false;
    private boolean zoomingOut = false;
    private int zoomSteps = 0;

    public MapRenderer(Graphics g, Image friendSprites, Image enemySprites,
                       Image uiSprites, Image scaledSprites, int width, int height,
                       Overlay callback, String cachePrefix, String footerString,
                       int dataFormat, int[] offsets, float startZoom,
                       boolean dualCache, int shipStyle) {

        pendingLabels = new Vector();

        stateListener = callback;
        running = true;

        mapRight = screenWidth = width;
        mapBottom = screenHeight = height;
        mapTop = mapLeft = 0;
        wrapped = false;
        mapWidth = uiSprites.getWidth();
        mapHeight = uiSprites.getHeight();
        screenGraphics = g;
        overviewMode = false;
        cursorVisible = true;

        int startX = -offsets[0];
        int startY = -offsets[1];
        // 1.5707964f is π/2, the same offset setHeading adds, so a new camera matches a heading of
        // 0.
        camera = new Camera(startZoom, new int[]{startX, startY}, 1.5707964f);

        tracker = new Camera(1.0f, new int[]{0, 0}, 0.0f);
        // Only the tracker is init'ed here; the main camera is used as built.
        tracker.init();

        backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
        currentLabel = new String("");
        lastLabel = new String("-");
        this.showLabel = true;
        this.lastTime = System.currentTimeMillis();
        moveSpeed = 0.5f;
        hotspotIndex = 0;
        speedStep = 0.05f;

        bufferGraphics = backBuffer.getGraphics();
        bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        cameraMode = 0;
        // Written straight to the screen because nothing is in the back buffer until the first
        // full repaint.
        screenGraphics.drawString("Initializing...", 120, 160, Graphics.TOP | Graphics.LEFT);

        viewPos = new int[]{120, 160};
        cameraPos = new long[]{0L, 0L};
        // Both arrays start with the Integer.MAX_VALUE sentinel; overview does not retarget the
        // camera until setTouchTarget stores a real x.
        touchTarget = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 1};
        lastTarget = new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 1};
        zoomLevel = 5;
        this.lastZoomLevel = 5;
        followTarget = false;

        renderer = new MapPainter(bufferGraphics, camera, friendSprites, enemySprites,
                                  uiSprites, scaledSprites, shipStyle);
        world = new GameWorld(camera, tracker, renderer, cachePrefix, footerString,
                              dataFormat, dualCache);
        // The painter and world refer to each other, so the back-link is set before build.
        renderer.world = world;
        renderer.build();

        actionDone = false;
        this.rotation = 0.0f;
        this.lastRotation = 0.0f;

        // GameWorld is run as the worker thread's Runnable; priority 5 is Thread.NORM_PRIORITY.
        // From here on the world's groups can change while update draws.
        worker = new Thread(world);
        worker.setPriority(5);
        worker.start();
        // Fills cameraPos before the first update reads it.
        updateCameraPos();
    }

    /**
     * Unknown keys map to 0, so pressing or releasing them leaves keyMask unchanged.
     */
    public final void pressKey(int key) {
        int flag = keyToFlag(key);
        keyMask |= flag;
    }

    public final void releaseKey(int key) {
        int flag = keyToFlag(key);
        keyMask &= ~flag;
    }

    public final void clearKeys() {
        keyMask = 0;
    }

    // Maps a key event to a bit flag used by the input bitmask
    private int keyToFlag(int keyCode) {
        // Codes 48–57 are the characters '0'–'9' (MIDP's KEY_NUM0..KEY_NUM9). '1'..'9' take bits
        // 1..256 in order, '0' takes 512, and codes -1..-4 take 1024..8192. Each code maps to
        // exactly one bit.
        switch (keyCode) {
    case -1:
      return 1024;
    case -2:
      return 2048;
    case -3:
      return 4096;
    case -4:
      return 8192;
    case 48:
      return 512;
    case 49:
      return 1;
    case 50:
      return 2;
    case 51:
      return 4;
    case 52:
      return 8;
    case 53:
      return 16;
    case 54:
      return 32;
    case 55:
      return 64;
    case 56:
      return 128;
    case 57:
      return 256;
    default: 
      return 0;
        }
    }

    /**
     * Stores the value as rotation, not as camera zoom; in overview the change is applied on the
     * next update by the retarget block.
     */
    public final void setZoom(float z) {
        this.rotation = z;
        if (overviewMode) world.invalidate();
    }

    /**
     * Called once per frame. The outer try lets a camera.commit for a dirty frame still run after
     * any exception in the frame body, which the inner try catches and prints.
     */
    public final void update() {
        try {
            dirty = false;
            // Nothing is drawn and dirty stays false until the world has a current level.
            if (world.getCurrentLevel() == null) return;

            try {
                if (!this.running) return;

                camera.update();
                // Speed up movement based on how long the frame took
                int speed = (int)(moveSpeed * 0.08F * (float)frameTime) << 2;
                if (speed > 8) speed = 8;

                boolean didMove = false;

                // A zoom started by startZoom takes one step per frame for 11 frames, as zoomSteps
                // counts to 11. It stops early once zoom leaves the range 0.1 to 24000, because
                // the else branch then clears both flags.
                if (zoomingIn && camera.zoom > 0.1F) {
                    didMove = true;
                    moveCamera(false);
                    zoomSteps++;
                    if (zoomSteps > 10) {
                        zoomSteps = 0;
                        zoomingIn = false;
                    }
                } else if (zoomingOut && camera.zoom < 24000.0F) {
                    didMove = true;
                    moveCamera(true);
                    zoomSteps++;
                    if (zoomSteps > 10) {
                        zoomSteps = 0;
                        zoomingOut = false;
                    }
                } else {
                    zoomSteps = 0;
                    zoomingOut = false;
                    zoomingIn = false;
                }

                // Key '5' zooms out when following in overview, otherwise it steps the camera
                // inward around the cursor. Key '0' does the reverse, but only below zoom 24000.
                if ((keyMask & 0x10) != 0) {
                    if (camera.following && overviewMode) {
                        camera.zoomOut();
                        camera.commit();
                    } else {
                        didMove = true;
                        moveCamera(false);
                    }
                }

                if ((keyMask & 0x200) != 0) {
                    if (camera.following && overviewMode) {
                        camera.zoomIn();
                        camera.commit();
                    } else if (camera.zoom < 24000.0F) {
                        didMove = true;
                        moveCamera(true);
                    }
                }

                // In follow mode inside overview, all cursor, pan and one-shot keys below are
                // ignored.
                if (camera.following && overviewMode) {
                    // Skip cursor movement while in follow mode
                } else {
                    // Up (code -1). Example: with mapTop 0, mapHeight 20 and speed 8, the limit is
                    // 0 + 10 + 4 = 14. A cursor at y = 30 moves to 21, and at y = 14 the camera
                    // pans up one step instead. The new y is clamped to no less than mapTop + 10.
                    if ((keyMask & 0x400) != 0) {
                        if (camera.following || viewPos[1] <= mapTop + (mapHeight >> 1) + (speed >> 1)) {
                            // While following, the cursor moves only while it stays above the
                            // half-height margin plus camera.bound; otherwise the camera pans.
                            if (camera.following && viewPos[1] > (mapHeight >> 1) + (speed >> 1) + camera.bound) {
                                viewPos[1] -= speed;
                                moveSpeed += speedStep;
                                viewPos[1]--;
                                updateCameraPos();
                            } else {
                                camera.move(0.0F, -1.0F);
                                dirty = true;
                                world.invalidate();
                                updateCameraPos();
                            }
                        } else {
                            viewPos[1] -= speed;
                            moveSpeed += speedStep;
                            viewPos[1]--;
                            if (viewPos[1] < mapTop + (mapHeight >> 1)) {
                                viewPos[1] = mapTop + (mapHeight >> 1);
                            }
                            updateCameraPos();
                        }
                        // Any direction key leaves overview, resets the heading to 0 and shows the
                        // cursor again.
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                    }

                    // Down (code -2): the cursor moves until it is within half the sprite height
                    // plus half the speed of mapBottom; after that the camera pans down. No clamp
                    // is applied on this side.
                    if ((keyMask & 0x800) != 0) {
                        if (viewPos[1] < mapBottom - (mapHeight >> 1) - (speed >> 1)) {
                            viewPos[1] += speed;
                            moveSpeed += speedStep;
                            viewPos[1]++;
                            updateCameraPos();
                        } else {
                            camera.move(0.0F, 1.0F);
                            dirty = true;
                            world.invalidate();
                            updateCameraPos();
                        }
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                    }

                    // Left and right (codes -3 and -4) use the same margin rule against mapLeft
                    // and mapRight with half the sprite width.
                    if ((keyMask & 0x1000) != 0) {
                        if (viewPos[0] <= mapLeft + (mapWidth >> 1) + (speed >> 1)) {
                            camera.move(-1.0F, 0.0F);
                            dirty = true;
                            world.invalidate();
                            updateCameraPos();
                        } else {
                            viewPos[0] -= speed;
                            moveSpeed += speedStep;
                            viewPos[0]--;
                            updateCameraPos();
                        }
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                    }

                    if ((keyMask & 0x2000) != 0) {
                        if (viewPos[0] < mapRight - (mapWidth >> 1) - (speed >> 1)) {
                            viewPos[0] += speed;
                            moveSpeed += speedStep;
                            viewPos[0]++;
                            updateCameraPos();
                        } else {
                            camera.move(1.0F, 0.0F);
                            dirty = true;
                            world.invalidate();
                            updateCameraPos();
                        }
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                    }

                    // Keys '4', '6', '8' and '2' pan the camera one step left, right, down and up
                    // without moving the cursor, and each redraws the world.
                    if ((keyMask & 8) != 0) {
                        camera.move(-1.0F, 0.0F);
                        dirty = true;
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                        updateCameraPos();
                        world.invalidate();
                    }

                    if ((keyMask & 0x20) != 0) {
                        camera.move(1.0F, 0.0F);
                        dirty = true;
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                        updateCameraPos();
                        world.invalidate();
                    }

                    if ((keyMask & 0x80) != 0) {
                        camera.move(0.0F, 1.0F);
                        dirty = true;
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                        updateCameraPos();
                        world.invalidate();
                    }

                    if ((keyMask & 2) != 0) {
                        camera.move(0.0F, -1.0F);
                        dirty = true;
                        if (overviewMode) {
                            setOverview(false);
                            setHeading(0.0F);
                            cursorVisible = true;
                        }
                        updateCameraPos();
                        world.invalidate();
                    }

                    // Key '3', once per press: retargets the camera at the world point under the
                    // cursor, then puts the cursor back at (120, 160), so the map moves under a
                    // fixed cursor.
                    if ((keyMask & 4) != 0 && !actionDone) {
                        camera.setTarget(cameraPos[0], cameraPos[1]);
                        camera.isMoving();
                        world.invalidate();
                        viewPos[0] = 120;
                        viewPos[1] = 160;
                        updateCameraPos();
                        camera.commit();
                        actionDone = true;
                    }

                    // Key '1' jumps the cursor into the next hotspot. The index is reset when the
                    // list has shrunk since the last press; each press moves it 5 slots and wraps
                    // to 0.
                    if ((keyMask & 1) != 0 && hotspots != null) {
                        int count = hotspots.size();
                        if (hotspotIndex >= count) {
                            hotspotIndex = 0;
                        }

                        if (count > 0) {
                            if (!actionDone) {
                                int[] point = (int[])hotspots.elementAt(hotspotIndex);
                                // The cursor lands 35% of the sprite width and 40% of the sprite
                                // height past the hotspot's top-left corner.
                                viewPos[0] = point[0] + (int)(0.35F * mapWidth);
                                viewPos[1] = point[1] + (int)(0.4F * mapHeight);
                                hotspotIndex += 5;
                                if (hotspotIndex >= count) {
                                    hotspotIndex = 0;
                                }
                                actionDone = true;
                            }
                            updateCameraPos();
                        }
                    }

                    // Key '9' toggles overview once per press; leaving overview also resets the
                    // heading.
                    if ((keyMask & 0x100) != 0 && !actionDone) {
                        setOverview(!overviewMode);
                        if (!overviewMode) setHeading(0.0F);
                        camera.commit();
                        actionDone = true;
                    }

                    // Releasing every key re-arms the one-shot keys and resets acceleration to
                    // 0.25.
                    if (keyMask == 0) {
                        actionDone = false;
                        moveSpeed = 0.25F;
                    } else {
                        if (moveSpeed > 1.0F) moveSpeed = 1.0F;
                        world.markDirty();
                    }
                }

                if (camera.following) cameraMode = 105;
                else if (overviewMode) cameraMode = 105;
                else cameraMode = 0;

                camera.cursorState = cameraMode;

                boolean scrolling = camera.isMoving();
                int[] bounds = camera.getBounds();
                wrapped = false;

                // A bound at the int limit marks the view as wrapped. The tracker is clamped with
                // a positive offset for the lower bound and a negative one for the upper bound,
                // and the tracker's bounds are then used for the second draw pass.
                if (bounds[2] <= Integer.MIN_VALUE) {
                    wrapped = true;
                    camera.clampTo(tracker, 4294967295L);
                }
                if (bounds[3] >= Integer.MAX_VALUE) {
                    wrapped = true;
                    camera.clampTo(tracker, -4294967295L);
                }

                world.setWrapped(wrapped);
                // Counts are reset only in frames where no zoom step ran.
                if (!didMove) world.resetCounts();
                world.updateFrame();

                float currentZoom = camera.zoom;
                boolean busy = world.isBusy();

                if (!overviewMode) {
                    // In normal mode the pending world work is dropped and the camera is committed
                    // once the camera has stopped and the world reports no change.
                    if (!scrolling && !world.changed) {
                        world.clearPending();
                        camera.commit();
                    }
                } else if ((lastTarget[0] != touchTarget[0] || lastTarget[1] != touchTarget[1] ||
                           lastRotation != rotation || zoomLevel != lastZoomLevel) &&
                           touchTarget[0] != Integer.MAX_VALUE) {
                    world.clearPending();
                    camera.setTarget((long)touchTarget[0], (long)touchTarget[1]);
                    camera.setRotation(rotation);
                    if (followTarget) camera.setZoomLevel(zoomLevel);

                    lastTarget = new int[]{touchTarget[0], touchTarget[1]};
                    lastRotation = rotation;
                    lastZoomLevel = zoomLevel;
                    scrolling = true;
                    camera.commit();
                    world.markDirty();
                }

                // Cheap path: nothing moved and the world is idle, so the last back buffer is
                // reused and only the cursor and label are drawn on top.
                if (!scrolling && !busy) {
                    screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (!overviewMode && world.pointerObject != null) {
                        renderer.drawCursor(touchTarget[0], touchTarget[1], rotation, screenGraphics);
                    }

                    if (cursorVisible) {
                        boolean onTarget = false;
                        if (hotspots != null) {
                            int size = hotspots.size();
                            // The loop steps by 5, one hotspot record at a time. Slots 0 and 1
                            // form an inclusive box. A miss clears the label, so an empty label
                            // means no record contained the cursor.
                            for (int i = 0; i < size; i += 5) {
                                int[] r1 = (int[])hotspots.elementAt(i);
                                int[] r2 = (int[])hotspots.elementAt(i + 1);
                                if (viewPos[0] >= r1[0] && viewPos[0] <= r2[0] &&
                                    viewPos[1] >= r1[1] && viewPos[1] <= r2[1]) {
                                    onTarget = true;
                                    MapObject object = (MapObject)hotspots.elementAt(i + 3);
                                    ObjectData data = object.data;
                                    int index = ((int[])hotspots.elementAt(i + 4))[0];
                                    // When the label's data is not loaded yet, an empty label is
                                    // shown and a single request is made, skipped while the entry
                                    // is loading or marked missing.
                                    if (data.isLoaded(index)) {
                                        currentLabel = (String)hotspots.elementAt(i + 2);
                                    } else {
                                        currentLabel = "";
                                        // Request the entry unless it is already loading or unavailable
                                        if (!data.isLoading(index) && !data.isMissing(index)) {
                                            world.requestData(object, index);
                                        }
                                    }
                                    labelIsLink = false;
                                    break;
                                }
                                currentLabel = "";
                            }
                        }

                        // With no hotspot label and no camera following, the painter is asked for
                        // a label at the cursor's world point in the current level's first group.
                        if ((currentLabel == null || currentLabel.equals("")) && !camera.following) {
                            String label = findLabelAt(cameraPos[0], cameraPos[1]);
                            if (label != null) {
                                currentLabel = label;
                                labelIsLink = false;
                            }
                        }

                        if (labels != null && (currentLabel == null || currentLabel.equals(""))) {
                            int len = labels.size();
                            // Label boxes use strict bounds and test y between the bottom-right y
                            // and the top-left y. Only entries with flag above -1 count, and there
                            // is no break, so the last match wins and is marked as a link.
                            for (int j = 0; j < len; j += 4) {
                                int[] opt = (int[])labels.elementAt(j + 3);
                                int flag = opt[0];
                                int[] tl = (int[])labels.elementAt(j);
                                int[] br = (int[])labels.elementAt(j + 1);
                                if (viewPos[0] > tl[0] && viewPos[0] < br[0] &&
                                    viewPos[1] > br[1] && viewPos[1] < tl[1] && flag > -1) {
                                    currentLabel = (String)labels.elementAt(j + 2);
                                    labelIsLink = true;
                                }
                            }
                        }

                        // The label hides once it has stayed the same for over 5000 ms, counted
                        // across cheap frames; any change shows it again with the timer reset.
                        long dt = System.currentTimeMillis() - lastTime;
                        lastTime = System.currentTimeMillis();
                        if (lastLabel.equals(currentLabel)) {
                            labelTime += dt;
                            if (labelTime > 5000L) showLabel = false;
                        } else {
                            labelTime = 0L;
                            showLabel = true;
                        }

                        renderer.drawTarget(viewPos[0], viewPos[1], screenGraphics, onTarget);
                        if (currentLabel != null && !currentLabel.equals("") && showLabel) {
                            renderer.drawLabel(screenGraphics, mapLeft, mapRight, mapTop, mapBottom, currentLabel);
                        }
                        // A null label leaves lastLabel as it was.
                        if (currentLabel != null) lastLabel = currentLabel;
                    }
                } else {
                    // Full repaint: clear, background, grid and tiles, then objects, title, labels
                    // and compass into the back buffer, which is then copied to the screen.
                    Vector[] groups = world.objectGroups;
                    bufferGraphics.setColor(GameWorld.BG_COLOR);
                    bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
                    renderer.drawBackground();
                    renderer.drawGrid();
                    renderer.drawTiles();

                    int startDraw = 0;
                    // A dirty or overview frame draws only pass 1 of each layer; otherwise passes
                    // 0 and 1 are both drawn.
                    if (dirty || overviewMode) startDraw = 1;

                    int[] viewBounds = camera.getBounds();
                    // world.objects are drawn first on all 16 layers with force set and no label
                    // list. pendingLabels is cleared only after that, so it holds labels from the
                    // layer loops alone.
                    refreshObjects(viewBounds, cameraMode);
                    pendingLabels.removeAllElements();

                    MapObject[][] renderLists = new MapObject[groups.length][];

                    renderer.drawMarkers();
                    renderer.drawOverlays();

                    // Each visible group is copied under its lock, because the worker thread may
                    // change it while the layer loops run. Hidden groups keep a null entry that
                    // the loops skip.
                    for (int i = 0; i < groups.length; i++) {
                        if (world.isGroupVisible(i)) {
                            Vector group = groups[i];
                            synchronized (group) {
                                int c = group.size();
                                renderLists[i] = new MapObject[c];
                                for (int j = 0; j < c; j++) {
                                    renderLists[i][j] = (MapObject)group.elementAt(j);
                                }
                            }
                        }
                    }

                    // Layer is the outer loop, so every object's layer 0 is drawn before any
                    // object's layer 1, which stacks layers across groups.
                    for (int layer = 0; layer <= 15; layer++) {
                        for (int pass = startDraw; pass <= 1; pass++) {
                            for (int i = 0; i < groups.length; i++) {
                                if (world.isGroupVisible(i)) {
                                    for (int j = 0; j < renderLists[i].length; j++) {
                                        if (world.getCurrentLevel() != null) {
                                            drawObject(renderLists[i][j], layer, pass, startDraw, viewBounds, cameraMode, dirty, pendingLabels, false, camera);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (wrapped) {
                        int[] wrapBounds = tracker.getBounds();
                        for (int layer = 0; layer <= 15; layer++) {
                            for (int pass = startDraw; pass <= 1; pass++) {
                                for (int i = 0; i < groups.length; i++) {
                                    if (world.isGroupVisible(i)) {
                                        for (int j = 0; j < renderLists[i].length; j++) {
                                            drawObject(renderLists[i][j], layer, pass, startDraw, wrapBounds, cameraMode, dirty, pendingLabels, false, tracker);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    applyBounds(viewBounds, camera);

                    // These lists are read by the hit tests in later cheap frames.
                    hotspots = renderer.hotspots;
                    labels = renderer.labels;

                    bufferGraphics.setColor(RenderConfig.LABEL_COLOR);
                    bufferGraphics.setFont(RenderConfig.LABEL_FONT);
                    // The title is centred horizontally, 2 pixels above the bottom edge.
                    bufferGraphics.drawString(world.getTitle(), mapLeft + (mapRight - mapLeft >> 1), mapBottom - 2, Graphics.BOTTOM | Graphics.HCENTER);

                    // In normal mode, overlay points and the footer are drawn only once the world
                    // is complete. In overview, labels are drawn unless following, in which case
                    // they are drawn only in compact mode.
                    if (!overviewMode && world.isComplete()) {
                        drawOverlay();
                        renderer.drawFooter();
                    } else if (overviewMode && (!camera.following || RenderConfig.COMPACT)) {
                        renderer.drawLabels();
                        int size = pendingLabels.size();
                        for (int i = 0; i < size; i++) {
                            Object[] entry = (Object[])pendingLabels.elementAt(i);
                            String msg = (String)entry[0];
                            int[] coords = (int[])entry[1];
                            int[] screen = camera.toScreen(coords[0], coords[1]);
                            renderer.drawText(msg, screen[0], screen[1]);
                        }
                    }

                    if (camera.following) renderer.hideCursor();
                    renderer.setZoomStep(camera.getZoomStep(true));
                    // The listener is told the world's ready state on every full repaint, and the
                    // cache is flushed when it is ready.
                    stateListener.onStateChanged(world.isReady());
                    if (world.isReady()) GameWorld.flushCache();
                    if (overviewMode) renderer.setLabelOffset(120);

                    renderer.drawCompass(mapRight - 14, mapBottom - 53, camera.heading);
                    if (!camera.following) renderer.drawNorth(mapRight, mapBottom, currentZoom);

                    screenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (cursorVisible) {
                        renderer.drawTarget(viewPos[0], viewPos[1], screenGraphics, false);
                    }

                    // Recomputed because the camera may have moved during this frame.
                    updateCameraPos();
                    // The touch cursor is drawn only below the top edge of the viewport.
                    if (!overviewMode && world.pointerObject != null && mapTop < touchTarget[1]) {
                        renderer.drawCursor(touchTarget[0], touchTarget[1], rotation, screenGraphics);
                    }
                }

                // Measured from the end of the previous update, so it includes any time the caller
                // spent between calls; the first value is the whole clock reading, which the speed
                // cap of 8 limits.
                frameTime = System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dirty) camera.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expired objects, unless forced, are removed from the world by their group mode instead of
     * being drawn, and the camera is committed. A failure for one object is printed and does not
     * stop the frame.
     */
    private void drawObject(MapObject object, int layer, int pass, int startLayer, int[] bounds,
                            int cameraMode, boolean dirty, Vector labels, boolean force, Camera cam) {
        try {
            if (!object.isExpired(world.getGroupIndex(object.groupMode)) || force) {
                renderer.drawObject(object, layer, pass, startLayer, bounds, cameraMode, dirty, labels, force, cam);
            } else {
                world.removeObject(object.groupMode);
                camera.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawOverlay() {
        // Points are skipped only when following in overview.
        if (!camera.following || !overviewMode) {
            renderer.drawPoints(world.overlayPoints, false);
        }
    }

    public final long[] getCameraPosition() {
        // Offsets from (120, 160) are converted through the current camera; update keeps the same
        // result in cameraPos.
        return camera.toWorld(viewPos[0] - 120, viewPos[1] - 160);
    }

    public final void setTouchTarget(int x, int y) {
        touchTarget[0] = x;
        touchTarget[1] = y;
        // In overview the world is invalidated and the next update retargets the camera at this
        // point.
        if (overviewMode) world.invalidate();
    }

    /**
     * Overview hides the cursor and turns on followTarget, so the touch retarget also applies
     * zoomLevel. World labels are toggled only while tracking and outside compact mode.
     */
    public final void setOverview(boolean enabled) {
        cursorVisible = !enabled;
        this.overviewMode = enabled;
        followTarget = enabled;
        world.overviewOn = enabled;
        renderer.overview = enabled;
        if (trackingEnabled && !RenderConfig.COMPACT) world.labelsVisible = !enabled;
        world.invalidate();
    }

    /**
     * Zoom step around a pivot: the camera target in overview, otherwise the cursor's world point
     * with its offset from (120, 160). Any zoom step turns off followTarget.
     */
    private void moveCamera(boolean outward) {
        if (overviewMode) {
            camera.setCamera(outward, camera.getTargetX(), camera.getTargetY(), 0, 0);
        } else {
            camera.setCamera(outward, cameraPos[0], cameraPos[1], viewPos[0] - 120, viewPos[1] - 160);
        }
        dirty = true;
        world.invalidate();
        followTarget = false;
    }

    public final void startZoom(boolean zoomIn) {
        if (zoomIn) {
            zoomingIn = true;
            zoomingOut = false;
        } else {
            zoomingIn = false;
            zoomingOut = true;
        }
    }

    /**
     * Adds π/2 and wraps negatives by 2π. Example: a heading of -π gives -π/2, then 3π/2.
     */
    public final void setHeading(float heading) {
        float result = heading + 1.5707964f;
        if (result < 0.0f) result += 6.2831855f;
        camera.setRotation(result);
        world.invalidate();
    }

    /**
     * Returns "" when there is no label. Otherwise the form is C:x:y:link:label with integer world
     * coordinates, for example "C:10:-4:1:Name" when the label came from the labels list.
     */
    public final String getStatusString() {
        String result = "";
        if (!currentLabel.equals("")) {
            long[] pos = getCameraPosition();
            int linkFlag = labelIsLink ? 1 : 0;
            result = new String(new StringBuffer().append("C:").append((int)pos[0]).append(":").append((int)pos[1]).append(":").append(linkFlag).append(":").append(currentLabel).toString());
        }
        return result;
    }

    public final int[] getViewPosition() {
        // In overview this returns the touchTarget array itself, not a copy, and it still holds
        // the sentinel before any touch.
        if (overviewMode) return touchTarget;
        long[] pos = getCameraPosition();
        return new int[]{(int)pos[0], (int)pos[1]};
    }

    public final void setTheme(boolean dark, Image light, Image darkImg) {
        renderer.setTheme(dark, light, darkImg);
        world.setNightMode(dark);
    }

    public final void stop() {
        // The world is reset and its pending flag cleared; the worker thread is not stopped here.
        world.reset();
        world.pending = false;
    }

    public final void startTracking() {
        if (!camera.following) camera.setFollowing(true);
        // Following turns off world labels in overview outside compact mode; stopTracking turns
        // them back on in overview.
        if (overviewMode && !RenderConfig.COMPACT) world.labelsVisible = false;
        trackingEnabled = true;
        updateCameraPos();
    }

    public final void stopTracking() {
        if (camera.following) camera.setFollowing(false);
        if (overviewMode) world.labelsVisible = true;
        trackingEnabled = false;
        updateCameraPos();
    }

    public final void updateCameraPos() {
        long[] pos = camera.toWorld(viewPos[0] - 120, viewPos[1] - 160);
        cameraPos[0] = pos[0];
        cameraPos[1] = pos[1];
    }

    /**
     * Draws each non-null world object on all 16 layers in pass 1 with force set, so expiry is not
     * checked and no labels are collected.
     */
    public final void refreshObjects(int[] coords, int state) {
        MapObject[] objects = world.objects;
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                MapObject object;
                if ((object = objects[i]) != null) {
                    // Draw the same object on every layer
                    for (int layer = 0; layer <= 15; layer++) {
                        drawObject(object, layer, 1, -1, coords, state, false, null, true, camera);
                    }
                }
            }
        }
    }

    /**
     * Uses the same int-limit tests as update's wrap check: the lower bound clips with true, the
     * upper with false.
     */
    private void applyBounds(int[] bounds, Camera cam) {
        if (bounds[2] <= Integer.MIN_VALUE) {
            renderer.applyClip(true, bounds, cam);
        }
        if (bounds[3] >= Integer.MAX_VALUE) {
            renderer.applyClip(false, bounds, cam);
        }
    }

    /**
     * Copies the current level's first group under its lock, then returns the first non-null label
     * the painter finds at this world point and zoom, or null.
     */
    private String findLabelAt(long x, long y) {
        Vector[] groups = world.objectGroups;
        Vector group = groups[world.getCurrentLevel().getGroup(0)];
        MapObject[] array = null;
        synchronized (group) {
            int count = group.size();
            array = new MapObject[count];
            group.copyInto(array);
        }

        for (int i = 0; i < array.length; i++) {
            String label = renderer.findLabel(x, y, array[i], camera.zoom);
            if (label != null) return label;
        }
        return null;
    }
}
