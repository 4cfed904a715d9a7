/*
 * Follows a GPS position along a route on its own thread. setMapData writes the route's first
 * nodes into the shared ScheduleState and queues the route's coordinate arrays. onFix, called
 * while this object is the AudioEngine listener, hands each fix with a threshold of 50 or less to
 * the thread. run takes the newest fix and any new route under this object's lock and matches the
 * position to the nearest segment with a RouteMatcher. While following, it updates the node,
 * offset, off-track count and a nearby-entry flag in the state, then calls routeNotifier.update.
 * The state's count is the phase: 0 after cancel, 1 after setMapData, 2 once the thread takes the
 * route, 3 while following, 4 while paused.
 */
package unnamed;

import java.util.Enumeration;

public final class RouteFollower implements Runnable {
    /**
     * The number of consecutive unmatched fixes that triggers an automatic off_track reroute; it
     * also needs app.optionA and everOnTrack. Static, so it is shared by all followers.
     */
    public static int offTrackLimit = 6;
    /**
     * Reset by a match, a new route, pauseRoute and cancel.
     */
    private int offTrackCount = 0;

    private AudioEngine locationSource;

    private RouteNotifier routeNotifier;

    private ScheduleState routeState;

    private AppState app = AppState.getInstance();

    /**
     * Set to the opposite of matcher.onRoute when a route is taken, and set to true by any match.
     */
    private boolean everOnTrack = false;

    /**
     * Written by onFix under this object's lock; run copies nextX and nextY into curX and curY
     * before matching.
     */
    private boolean hasNewFix = false;
    private int nextX;
    private int nextY;
    private int curX;
    private int curY;

    /**
     * The pending fields hold a route from setMapData until run moves it into the current fields.
     */
    private boolean hasNewRoute = false;

    private GpsSession pendingRoute;
    private int[] pendingXs;
    private int[] pendingYs;
    private GpsSession currentRoute;
    private int[] currentXs;
    private int[] currentYs;

    private RouteMatcher matcher;
    /**
     * True only while run is inside wait; onFix notifies only then and otherwise increments
     * routeState.left.
     */
    private boolean waiting = false;
    /**
     * Index of the matched segment, or -1 when no segment matched the fix.
     */
    private int matchIndex;
    /**
     * Running values taken from routeState.top and flags when a segment starts, then reduced by
     * each passed node's length and extent; top and flags inside a node are computed from them.
     */
    private int segStartX;
    private int segStartY;
    /**
     * Position in the current node's speed entries, reset when the node changes.
     */
    private int pointIndex;
    private Node currentSegment;

    /**
     * The thread starts at once and waits until a fix arrives.
     */
    public RouteFollower(
        ScheduleState navigationState,
        AudioEngine poller,
        RouteNotifier navigationHandler
    ) {
        this.routeState = navigationState;
        this.locationSource = poller;
        this.routeNotifier = navigationHandler;
        new Thread(this, "RouteFollower").start();
    }

    /**
     * Requires a route whose point enumeration yields at least two nodes: the first gives the
     * name, the second the source, and a third, if any, the target. Fewer than two makes
     * nextElement throw NoSuchElementException.
     */
    public final void setMapData(MapData route) {
        GpsSession request = route.owner;
        synchronized(this.routeState) {
            this.routeState.count = 1;
            this.routeState.active = false;
            this.offTrackCount = 0;
            this.routeState.left = 0;
            this.routeState.owner = request;
            Enumeration points = request.getPointEnumeration();
            Node nextNode;
            if (points == null) {
                throw new RuntimeException("RouteFollower.newRoute(): incomplete Route!");
            }
            nextNode = (Node)points.nextElement();
            this.routeState.name = nextNode.label;
            nextNode = (Node)points.nextElement();
            this.routeState.y = 1;
            this.routeState.source = nextNode;
            this.routeState.width = nextNode.kind;
            this.routeState.total = nextNode.limit;
            this.routeState.label = nextNode.label;
            if (points.hasMoreElements()) {
                nextNode = (Node)points.nextElement();
                this.routeState.target = nextNode;
                this.routeState.rows = nextNode.kind;
                this.routeState.columns = nextNode.length;
            } else {
                this.routeState.target = null;
                this.routeState.columns = 0;
            }

            // Both counters advance, as updateRouteState advances startTime on each update and
            // endTime on node and off-track changes.
            ++this.routeState.startTime;
            ++this.routeState.endTime;
        }

        synchronized(this) {
            this.hasNewRoute = true;
            this.pendingRoute = request;
            int[][] points;
            if ((points = route.points) == null || points[0] == null || points[1] == null) {
                throw new RuntimeException();
            }

            if (points[0].length < 2) {
                throw new RuntimeException();
            }

            this.pendingXs = points[0];
            this.pendingYs = points[1];
            // An older fix is discarded, so the new route is first matched against a fresh fix.
            this.hasNewFix = false;
        }

        // Attached last, so fixes arrive only after the state and arrays are ready.
        this.locationSource.listener = this;
    }

    public final void onFix() {
        synchronized(this) {
            if (this.locationSource.threshold <= 50) {
                this.nextX = this.locationSource.latDecimal;
                this.nextY = this.locationSource.lonDecimal;
                this.hasNewFix = true;
                if (this.waiting) {
                    this.notify();
                } else {
                    ++this.routeState.left;
                }
            }

        }
    }

    public final void run() {
        try {
            while(true) {
                boolean routeChanged = false;
                synchronized(this) {
                    // The loop guards against spurious wakeups.
                    while(!this.hasNewFix) {
                        this.waiting = true;
                        this.wait();
                        this.waiting = false;
                    }

                    this.curX = this.nextX;
                    this.curY = this.nextY;
                    this.hasNewFix = false;
                    if (this.hasNewRoute) {
                        this.currentRoute = this.pendingRoute;
                        this.currentXs = this.pendingXs;
                        this.currentYs = this.pendingYs;
                        this.pendingXs = null;
                        this.pendingYs = null;
                        synchronized(this.routeState) {
                            // Moves to phase 2 only if the state still belongs to this route; a
                            // cancel to 0 in the meantime blocks the move.
                            if (this.routeState.count == 1 && this.routeState.owner == this.currentRoute) {
                                this.routeState.count = 2;
                            }
                        }
                        this.hasNewRoute = false;
                        routeChanged = true;
                    }
                }

                if (routeChanged) {
                    this.currentSegment = null;
                    // Built outside the lock; the coordinate arrays are dropped after the matcher
                    // has them.
                    this.matcher = new RouteMatcher(this.currentRoute, this.currentXs, this.currentYs);
                    this.currentXs = null;
                    this.currentYs = null;
                    this.everOnTrack = !this.matcher.onRoute;
                    this.matchPosition();
                    synchronized(this.routeState) {
                        // The first update after a route change moves the phase to 3; continue
                        // then skips the second match for the same fix.
                        if (this.routeState.count == 2) {
                            this.updateRouteState();
                            this.routeState.owner = this.currentRoute;
                            this.routeState.count = 3;
                        }
                        continue;
                    }
                }

                this.matchPosition();
                synchronized(this.routeState) {
                    if (this.routeState.count == 3) {
                        this.updateRouteState();
                    }
                }
            }
        } catch (InterruptedException ie) {
            // Interrupting the thread ends it.
            return;
        }
    }

    private void matchPosition() {
        this.matchIndex = this.matcher.findNearestSegment(this.curY, this.curX);
    }

    /**
     * Called with routeState locked.
     */
    private void updateRouteState() {
        if (this.currentSegment != null && this.currentSegment.kind == 27) {
            int distance = this.routeState.x;
            // On a kind-27 node, the follower pauses when the last stored offset is 0 or less. It
            // also pauses when the offset is under 5 and the match is lost, moved past it, or
            // moved to another node. Example: x = 3 with matchIndex -1 pauses.
            if (distance <= 0 || distance < 5 && (this.matchIndex == -1 || this.matcher.offset > distance || this.matcher.getNode() != this.currentSegment)) {
                this.pauseRoute();
                return;
            }
        }

        ++this.routeState.startTime;
        Node node;
        if (this.matchIndex == -1) {
            this.routeState.active = true;
            ++this.offTrackCount;
            this.routeState.x = -1;
            ++this.routeState.endTime;
            this.currentSegment = null;
            // With the limit at 6, the sixth consecutive unmatched fix asks for a reroute once
            // optionA and everOnTrack hold, and the count starts again.
            if (this.offTrackCount >= offTrackLimit && this.app.optionA && this.everOnTrack) {
                this.offTrackCount = 0;
                this.stopWithReason("off_track");
            }
        } else {
            this.everOnTrack = true;
            this.routeState.active = false;
            this.offTrackCount = 0;
            node = this.matcher.getNode();
            // The running start is taken again from top and flags on the first match and on nodes
            // of kind 29 or 10.
            if (this.currentSegment == null || node.kind == 29 || node.kind == 10) {
                this.segStartX = this.routeState.top;
                this.segStartY = this.routeState.flags;
            }

            this.routeState.x = this.matcher.offset;
            if (this.currentSegment != node) {
                this.pointIndex = 0;
                this.routeState.y = this.matcher.getNodeIndex();
                Node parent;
                if ((parent = node.prev) != null) {
                    this.routeState.name = parent.label;
                }

                this.routeState.source = node;
                this.routeState.width = node.kind;
                this.routeState.total = node.limit;
                this.routeState.label = node.label;
                Node nextNode;
                if ((nextNode = node.next) != null) {
                    this.routeState.target = nextNode;
                    this.routeState.rows = nextNode.kind;
                    this.routeState.columns = nextNode.length;
                } else {
                    this.routeState.target = null;
                    this.routeState.columns = 0;
                }

                if (this.currentSegment != null) {
                    // Passing to a new node subtracts the previous node's length and extent from
                    // the running start.
                    this.segStartX -= this.currentSegment.length;
                    this.segStartY -= this.currentSegment.extent;
                }
                ++this.routeState.endTime;
            } else {
                // Example: segStartX 1000, length 200 and x 50 give top 850. segStartY 600, extent
                // 100, x 50 and length 200 give flags 600 - 100 + 25 = 525; the long product keeps
                // x * extent from overflowing an int.
                this.routeState.top = this.segStartX - node.length + this.routeState.x;
                this.routeState.flags = this.segStartY - node.extent + (int)((long)this.routeState.x * node.extent / node.length);
            }

            if (this.currentSegment != null) {
                boolean present = false;

                TextSegment[] regions = this.currentSegment.segments;
                if (regions != null && this.pointIndex < regions.length) {
                    SpeedText speedDisp = (SpeedText)regions[this.pointIndex];
                    int withinSegment = this.currentSegment.length - this.matcher.offset;
                    // Example: node length 300 and matcher offset 100 leave 200 within the
                    // segment; an entry typeCode of 250 then gives an offset of 50.
                    int offset = regions[this.pointIndex].typeCode - withinSegment;

                    // A kind-103 entry from 50 behind to 500 ahead sets the flag.
                    if (speedDisp.speedKmh == 103 && offset > -50 && offset < 500) {
                        present = true;
                    }

                    // Within 50 of a unit entry, showMph sets done and showKm clears it.
                    if (speedDisp.showUnit && offset < 50) {
                        if (speedDisp.showMph && !this.routeState.done) {
                            this.routeState.done = true;
                        } else if (speedDisp.showKm && this.routeState.done) {
                            this.routeState.done = false;
                        }
                    }

                    // An entry passed by more than 50 moves the index to the next one.
                    if (offset < -50) {
                        ++this.pointIndex;
                    }
                }

                int ahead = 1;
                int lastSegment = 0;
                // Without a target node, no look-ahead runs.
                if (this.routeState.target == null) {
                    lastSegment = 1;
                }

                // look ahead along the following nodes for a speed entry within 500
                if ((regions == null || this.pointIndex >= regions.length) && this.matcher.offset < 500 && lastSegment == 0) {
                    int distance = 0;
                    if (this.matcher.offset < 500) {
                        // Walks the nodes after routeState.y, adding their lengths, and stops at
                        // the first node with a kind-103 entry or at the last node. The flag is
                        // set when the total lies strictly between 0 and 500.
                        while (distance < 500) {
                            if (this.routeState.y + ahead < this.matcher.nodes.length) {
                                Node aheadNode;
                                if ((aheadNode = this.matcher.nodes[this.routeState.y + ahead]) != null) {
                                    regions = aheadNode.segments;
                                }

                                if (regions != null) {
                                    int index;
                                    for (index = 0; index < regions.length; index++) {
                                        if (((SpeedText)regions[index]).speedKmh == 103) {
                                            // Example: matcher offset 120 and an entry typeCode of
                                            // 200 on the next node give 320, which sets the flag.
                                            distance = distance + this.matcher.offset + regions[index].typeCode;
                                            break;
                                        }
                                    }

                                    if (index < regions.length) {
                                        if (distance > 0 && distance < 500) {
                                            present = true;
                                            break;
                                        }
                                        break;
                                    }

                                    if (this.routeState.y + ahead == this.matcher.nodes.length - 1) {
                                        break;
                                    }

                                    distance += aheadNode.length;
                                    ahead++;
                                    continue;
                                }

                                if (this.routeState.y + ahead == this.matcher.nodes.length - 1) {
                                    break;
                                }

                                distance += aheadNode.length;
                                ahead++;
                            }
                        }
                    }
                }


                // Written only while a previous node exists.
                routeState.failed = present;
            }

            // Kept so the next fix can tell whether the node changed.
            this.currentSegment = node;
        }

        // Runs after every update except one that ended in a pause.
        this.routeNotifier.update();
    }

    /**
     * Only a following route (phase 3) is paused; the listener is detached, so fixes stop until
     * resumeRoute.
     */
    public final void pauseRoute() {
        synchronized(this.routeState) {
            if (this.routeState.count == 3) {
                this.routeState.count = 4;
                if (this.routeState.active) {
                    ++this.routeState.endTime;
                    this.routeState.active = false;
                }

                this.offTrackCount = 0;
                this.pointIndex = 0;
                this.routeState.done = false;
                this.locationSource.listener = null;
            }
        }
    }

    /**
     * Only a paused route (phase 4) resumes; the listener is attached again.
     */
    public final void resumeRoute() {
        synchronized(this.routeState) {
            if (this.routeState.count == 4) {
                this.routeState.count = 3;
                this.locationSource.listener = this;
            }

        }
    }

    /**
     * Stops following the route for good: the status goes back to no route (count 0), a route
     * not yet taken by the thread is dropped, and the listener is detached so fixes stop
     * arriving. Unlike pauseRoute, resumeRoute cannot continue it.
     */
    public final void cancel() {
        synchronized(this) {
            this.hasNewRoute = false;
            this.pendingRoute = null;
        }
        // The two locks are taken one after the other, not nested.
        synchronized(this.routeState) {
            if (this.routeState.count != 0) {
                this.routeState.count = 0;
                this.routeState.active = false;
                this.routeState.done = false;
                this.routeState.failed = false;
                this.offTrackCount = 0;
                this.pointIndex = 0;
                ++this.routeState.endTime;
                this.locationSource.listener = null;
            }
        }
    }

    public final void requestReroute() {
        this.stopWithReason("user_request");
    }

    /**
     * Acts only while following. It makes the last fix, with its course, the start point and
     * builds a new route request labelled with the reason and the current route's sourceId. It
     * then switches the presenter to state 14, or shows a dialog when no route can be built.
     */
    public final void stopWithReason(String reason) {
        if (this.routeState.count == 3) {
            // Text 147 fills both name fields of the start point.
            ScoreRecord route = new ScoreRecord(BaseForm.controller.getText((short)147), BaseForm.controller.getText((short)147), this.locationSource.latDecimal, this.locationSource.lonDecimal, this.locationSource.course);
            this.app.setStartPoint(route);
            GpsSession request;
            if ((request = this.app.buildRoute()) != null) {
                request.setLabels(reason, currentRoute.sourceId);
                this.app.lastPoint = route;
                this.app.requestMode = 0;
                this.app.requestType = 12;
                // The presenter's current mode is kept as the mode to return to.
                this.app.returnMode = BaseForm.presenter.mode;
                BaseForm.presenter.setState(14, true);
            } else {
                BaseForm.presenter.showDialog(BaseForm.controller.getText((short)12), BaseForm.controller.getText((short)14));
            }
        }
    }
}
