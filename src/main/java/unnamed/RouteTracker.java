/*
 * Matches GPS fixes to the active guidance route on a worker thread and publishes the results into
 * a shared RouteState. onLocation stores each accepted fix in the pending fields and notifies, and
 * startGuidance queues a route; run blocks until both are pending, copies them into working
 * fields, then calls tick to snap the fix onto route segments and updateState to count misses and
 * choose the next search mode. After that it either publishes progress or marks the route lost and
 * may request a reroute. Locks are taken in the order this, then routeState, and routeState.count
 * value 4 (set by abort, cleared by resume) stops all updates.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class RouteTracker implements Runnable {
  /**
   * Counts consecutive fixes that were not matched within the allowed distance; updateState
   * switches to a full search after 2 and reports the route lost after 6.
   */
  private int missCount;
  // 0 and 2: search near the last match first, 1 and 3: search from the route start
  private int searchMode;
  private final RouteState routeState;
  private final GpsReceiver gps;
  private final SoundConductor sound;
  private final RouteSettings settings;
  /**
   * Set by onLocation, cleared by run once consumed, and by startGuidance and abort so that only a
   * newer fix is processed.
   */
  private boolean positionPending;
  private float pendingLatitude;
  private float pendingLongitude;
  private boolean pendingMoving;
  private int speed;
  private int pendingSpeed;
  private short pendingHeading;
  /**
   * While true, reroute does nothing and run skips publishing until the worker has loaded
   * pendingGuidance.
   */
  private boolean guidancePending;
  private Guidance pendingGuidance;
  private Guidance guidance;
  /**
   * Working copies of the pending fix, used only by the worker thread outside the lock.
   */
  private float latitude;
  private float longitude;
  private boolean moving;
  private short heading;
  /**
   * True only while run is blocked in wait, letting onLocation tell a busy worker from an idle
   * one.
   */
  private boolean waiting;
  private RoutePosition routeStart;
  private RoutePosition matched;
  /**
   * remainingOnSegment of the best segment found, i.e. the distance from the projected fix to that
   * segment's end.
   */
  private int matchedOffset;
  /**
   * Distance from the fix to the best matching segment, in the tile's local units.
   */
  private int matchDistance;
  private RoutePosition segmentStart;
  private RoutePosition segmentEnd;
  /**
   * Side outputs written by distanceToSegment for the segment last measured.
   */
  private int remainingOnSegment;
  private int segmentLength;
  private RouteRecord nextRecord;
  /**
   * Filled by updateManeuver; time is accumulated as length * 36 / speed and divided by 10 when
   * stored.
   */
  private int distanceToManeuver;
  private int timeToManeuver;
  private RouteCursor cursor;
  /**
   * Set by updateAlerts when any symbol range covers the current position.
   */
  private boolean finishZone;
  private boolean muteZone;

  public RouteTracker(RouteState state, GpsReceiver gps, SoundConductor sound, RouteSettings settings) {
    this.missCount = 0;
    this.positionPending = false;
    this.speed = 0;
    this.guidancePending = false;
    this.waiting = false;

    this.routeState = state;
    this.gps = gps;
    this.sound = sound;
    this.settings = settings;
    synchronized(this) {
    }
  }

  /**
   * Rebuilds routeState from the route's first record and queues the route for run. A resumed
   * route adds its remainingLength to routeLength instead of zeroing the totals, so the running
   * totals carry over.
   */
  public final synchronized void startGuidance(Guidance guidance) {
    RouteRecord record = guidance.getFirstRecord();
    synchronized(this.routeState) {
      this.routeState.active = false;
      this.routeState.speedLimit = 0;
      this.routeState.guidance = guidance;
      this.routeState.currentName = record.street;
      this.routeState.setSegment(record);
      this.routeState.nextDistance = record.length;
      record = record.next;
      this.routeState.setNextSegment(record);
      this.routeState.speedCamDistance = guidance.getLength();
      this.routeState.offTrackCount = guidance.getDuration();
      if(!guidance.isResumed()) {
        this.routeState.progress = 0.0F;
        this.routeState.maxLevel = 0;
        this.routeState.routeLength = 0;
        this.routeState.warningCount = 0;
        this.routeState.errorCount = 0;
        this.routeState.lastUpdate = System.currentTimeMillis();
        this.routeState.remainingLength = 0;
      } else {
        this.routeState.routeLength += this.routeState.remainingLength;
        this.routeState.remainingLength = 0;
      }

      this.routeState.warningCount = this.routeState.routeLength + guidance.getLength();
      // Seconds since lastUpdate plus the route duration: 120000 ms elapsed and a duration of 600
      // give 720.
      this.routeState.errorCount = (int)(System.currentTimeMillis() - this.routeState.lastUpdate) / 1000 + guidance.getDuration();

      // If reading the first position fails, segmentCount keeps its previous value.
      try {
        this.routeState.segmentCount = guidance.newPosition().getSpeed();
      } catch (IOException ignored) {
      }

      this.routeState.count = 1;
      // Both counters are bumped here, as run and publishProgress also do when they change what
      // routeState shows.
      ++this.routeState.startTime;
      ++this.routeState.lastTime;
    }

    this.guidancePending = true;
    this.pendingGuidance = guidance;
    // Forces run to wait for a fresh fix before matching against the new route.
    this.positionPending = false;
  }

  public final void onLocation() {
    synchronized(this) {
      // Fixes with a precision value above 50 are dropped entirely.
      if(this.gps.precision <= 50) {
        this.pendingLatitude = (float)GeoFormat.fixedToRadians(this.gps.latitude);
        this.pendingLongitude = (float)GeoFormat.fixedToRadians(this.gps.longitude);
        this.pendingMoving = this.gps.speed > 0;
        this.pendingSpeed = this.gps.speed;
        this.pendingHeading = this.gps.heading;
        synchronized(this.routeState) {
          // After abort (count 4) fixes are ignored, so run stays blocked.
          if(this.routeState.count != 4) {
            if(!this.waiting) {
              // Counts fixes that arrive while the worker is still processing rather than waiting.
              ++this.routeState.speedLimit;
            }

            this.positionPending = true;
            this.notify();
          }
        }
      }
    }
  }

  public final void run() {
    boolean reload = false;
    boolean retry = false;

    try {
      while(true) {
        if(!retry) {
          synchronized(this) {
            // Looping guards against early wakeups; run proceeds only once a route has been queued
            // and a fix is pending.
            while(this.pendingGuidance == null || !this.positionPending) {
              this.waiting = true;
              this.wait();
              this.waiting = false;
            }

            this.latitude = this.pendingLatitude;
            this.longitude = this.pendingLongitude;
            this.moving = this.pendingMoving;
            this.speed = this.pendingSpeed;
            this.heading = this.pendingHeading;
            this.positionPending = false;
            if(this.guidancePending) {
              this.guidance = this.pendingGuidance;
              this.routeState.count = 2;
              this.guidancePending = false;
              reload = true;
            }
          }
        } else {
          retry = false;
        }

        // A new route needs new position and cursor objects, and mode 3 makes the first match
        // search from the route start.
        if(reload) {
          this.searchMode = 3;
          this.missCount = 0;
          this.routeStart = this.guidance.newPosition();
          this.matched = this.guidance.newPosition();
          this.segmentStart = this.guidance.newPosition();
          this.segmentEnd = this.guidance.newPosition();
          this.cursor = this.guidance.newCursor();
          reload = false;
        }

        boolean lost = this.updateState(this.tick());
        // searchMode 2 means only one or two misses so far; a moving fix is then matched again
        // immediately without waiting for the next one.
        if(this.moving && this.searchMode == 2 && this.missCount < 10) {
          // repeat the match at once with a search from the route start
          this.searchMode = 3;
          retry = true;
          continue;
        }

        synchronized(this) {
          synchronized(this.routeState) {
            // Publishing is skipped when a newer route is queued or tracking was aborted.
            if(!this.guidancePending && this.routeState.count != 4) {
              if(lost) {
                // lastTime is bumped only on the transition into the lost state, not on each
                // further lost fix.
                if(!this.routeState.active) {
                  ++this.routeState.lastTime;
                }

                this.routeState.active = true;
                this.routeState.count = 3;
                ++this.routeState.startTime;
                this.sound.update();
                if(this.settings.showWarnings) {
                  if(this.guidance.reason != "off_track") {
                    this.reroute("off_track");
                  } else {
                    // A route already created because of going off track is replaced only once the
                    // fix is more than 30 from that route's start, so it is not rerouted again
                    // while still near where it began.
                    RouteInfo info = this.guidance.start;
                    int distance;
                    if((distance = (int)GeoFormat.scaledDistance(GeoFormat.radiansToFixed(this.pendingLongitude), GeoFormat.radiansToFixed(this.pendingLatitude), info.getLongitude(), info.getLatitude())) > 30) {
                      this.reroute("off_track");
                    }
                  }
                }
              } else {
                this.publishProgress();
                this.sound.update();
                // Ends guidance when standing still within 10 of a next record whose type is 27.
                if(!this.moving && this.nextRecord.type == 27 && this.distanceToManeuver < 10) {
                  this.abort();
                }
              }
            }
          }
        }
      }
    } catch (InterruptedException e) {
      return;
    } catch (IOException e) {
      return;
    }
  }

  /**
   * Runs the search chosen by searchMode, then refreshes maneuver and alert data; it returns false
   * only when the full search measured no segment at all.
   */
  private boolean tick() throws IOException {
    int distance = 0;
    switch(this.searchMode) {
    case 0:
    case 2:
      if((distance = this.findClosestDistance(500)) >= 0) {
        break;
      }
      // nothing found nearby: fall through to a search from the route start

    case 1:
    case 3:
      this.matched.copyFrom(this.routeStart);
      if((distance = this.findClosestDistance(2147483647)) == -2) {
        return false;
      }
      break;
    default:
      break;
    }

    this.updateManeuver();
    this.updateAlerts();
    if(this.nextRecord.isAnnounced()) {
      // Records that report themselves announced have 100 subtracted from the remaining distance,
      // clamped at 0.
      this.distanceToManeuver -= 100;
      if(this.distanceToManeuver < 0) {
        this.distanceToManeuver = 0;
      }
    }

    return true;
  }

  /**
   * The allowed distance is 60, plus 30 seconds of travel on a directional segment; if knotsToMps
   * returns 10 the limit is 360. Misses 1 and 2 give mode 2, misses 3 to 6 give mode 3, and the
   * seventh and later return true to report the route lost.
   */
  private boolean updateState(boolean found) {
    int limit = 60;
    if(found && this.matched.isDirectional()) {
      limit += GeoFormat.knotsToMps(this.speed) * 30;
    }

    if(found && this.matchDistance <= limit) {
      this.missCount = 0;
      this.searchMode = 0;
      return false;
    } else {
      ++this.missCount;
      if(this.missCount > 6) {
        this.searchMode = 3;
        return true;
      } else if(this.missCount > 2) {
        this.searchMode = 3;
        return false;
      } else {
        this.searchMode = 2;
        return false;
      }
    }
  }

  /**
   * Walks forward from matched segment by segment, measuring the fix against each and keeping the
   * closest in matched, matchedOffset and matchDistance. It returns -1 when no segment follows
   * matched and -2 when nothing was measured.
   */
  private int findClosestDistance(int budget) throws IOException {
    this.segmentStart.copyFrom(this.matched);
    this.segmentEnd.copyFrom(this.matched);
    this.segmentEnd.advance(false);
    MapGrid tile = this.segmentEnd.tile;
    if(!this.segmentEnd.isValid()) {
      return -1;
    } else {
      int best = Integer.MAX_VALUE;
      int localX = tile.toLocalX(this.longitude);
      int localY = tile.toLocalY(this.latitude);
      int steps = 0;
      short pointX = 0;
      short pointY = 0;
      // phase 0 walks segments on the current tile, phase 1 looks for a tile the point fits on
      int phase;
      // The fix is usable only on a tile where its local coordinates lie within ±16000 and so fit
      // in a short; otherwise phase 1 looks for another tile.
      if(Math.abs(localX) < 16000 && Math.abs(localY) < 16000) {
        pointX = (short)localX;
        pointY = (short)localY;
        phase = 0;
      } else {
        phase = 1;
      }

      boolean searching = true;

      while(searching) {
        switch(phase) {
        case 0:
          short startX;
          short startY;
          // A segment that began on an earlier tile is measured from this tile's entry point
          // instead.
          if(tile != this.segmentStart.tile) {
            startX = tile.entryX;
            startY = tile.entryY;
          } else {
            startX = this.segmentStart.x;
            startY = this.segmentStart.y;
          }

          int distance = this.distanceToSegment(startX, startY, this.segmentEnd.x, this.segmentEnd.y, pointX, pointY);
          if(distance < best) {
            best = distance;
            this.matched.copyFrom(this.segmentStart);
            this.matchedOffset = this.remainingOnSegment;
            this.matchDistance = distance;
          }

          // The first segment is not charged against the budget; with budget 500 and segments of
          // 200, charging begins with the second, leaving 300, then 100, and the fourth charge
          // stops the walk.
          if(steps++ != 0 && (budget -= this.segmentLength) <= 0) {
            searching = false;
            continue;
          }

          this.segmentStart.copyFrom(this.segmentEnd);
          this.segmentEnd.advance(false);
          if(!this.segmentEnd.isValid()) {
            searching = false;
            continue;
          }

          // Crossing onto a new tile needs the fix re-projected into that tile's local
          // coordinates.
          if(tile != this.segmentEnd.tile) {
            localX = (tile = this.segmentEnd.tile).toLocalX(this.longitude);
            localY = tile.toLocalY(this.latitude);
            if(Math.abs(localX) < 16000 && Math.abs(localY) < 16000) {
              pointX = (short)localX;
              pointY = (short)localY;
              continue;
            }

            phase = 1;
          }
          continue;
        case 1:
          // Tries each following tile until the fix fits, then repositions both segment ends on
          // that tile and resumes phase 0.
          if((tile = tile.next) == null) {
            searching = false;
            continue;
          }

          localX = tile.toLocalX(this.longitude);
          localY = tile.toLocalY(this.latitude);
          if(Math.abs(localX) < 16000 && Math.abs(localY) < 16000) {
            pointX = (short)localX;
            pointY = (short)localY;
            tile.initEnd(this.segmentEnd);
            tile.initStart(this.segmentStart);
            phase = 0;
          }
          continue;
        default:
          continue;
        }
      }

      if(best == Integer.MAX_VALUE) {
        return -2;
      } else {
        return this.matchDistance;
      }
    }
  }

  /**
   * Measures point-to-segment distance in tile units and records how much of the segment lies
   * beyond the projected point. For start (0,0), end (10,0) and point (4,3): dot is 40, cross is
   * 30, so the result is 3 and remainingOnSegment is 10 - 4 = 6.
   */
  private int distanceToSegment(short startX, short startY, short endX, short endY, short pointX, short pointY) {
    int dx = endX - startX;
    int dy = endY - startY;
    int px = pointX - startX;
    int py = pointY - startY;
    int result;
    // A zero-length segment is measured as a point and reports no length.
    if(dx == 0 && dy == 0) {
      result = (int)Math.sqrt((double)(px * px + py * py));
      this.remainingOnSegment = 0;
      this.segmentLength = 0;
      return result;
    } else {
      int lengthSquared = dx * dx + dy * dy;
      int length = (int)Math.sqrt((double)lengthSquared);
      this.segmentLength = length;
      int dot;
      // A point before the start measures to the start and leaves the whole segment remaining.
      if((dot = dx * px + dy * py) < 0) {
        result = (int)Math.sqrt((double)(px * px + py * py));
        this.remainingOnSegment = length;
        return result;
      } else if(dot > lengthSquared) {
        int ex = pointX - endX;
        int ey = pointY - endY;
        result = (int)Math.sqrt((double)(ex * ex + ey * ey));
        this.remainingOnSegment = 0;
        return result;
      } else {
        int cross;
        if((cross = dx * py - dy * px) < 0) {
          cross = -cross;
        }

        result = cross / length;
        this.remainingOnSegment = length - dot / length;
        if(this.remainingOnSegment < 0) {
          this.remainingOnSegment = 0;
        }

        return result;
      }
    }
  }

  /**
   * Finds the next record at or after the matched segment and estimates distance and time to it by
   * summing the following segments.
   */
  private void updateManeuver() throws IOException {
    this.cursor.copyFrom(this.matched);
    this.cursor.advance(false);
    int offset = this.matchedOffset;
    // A heading of -1 skips the direction check.
    if(this.matched.isDirectional() && this.cursor.segmentLength > 5 && this.heading != -1) {
      double difference;
      // Heading more than 80 degrees off the segment's bearing means moving away, so the matched
      // record is treated as reached with zero distance and time.
      if((difference = GeoFormat.angleDifference(this.cursor.bearing, Math.toRadians((double)this.heading))) > Math.toRadians(80.0D)) {
        this.nextRecord = this.matched.record;
        this.distanceToManeuver = 0;
        this.timeToManeuver = 0;
        return;
      }

      // When the fix projected before the segment start, the gap to the segment is added to the
      // distance.
      if(this.matchedOffset == this.cursor.segmentLength) {
        offset += this.matchDistance;
      }
    }

    // With offset 500 and speed 50 this gives 360, stored as 36.
    int time = offset * 36 / this.matched.getSpeed();
    if(this.cursor.isAtRecord()) {
      this.nextRecord = this.cursor.record;
      this.distanceToManeuver = offset;
      this.timeToManeuver = time / 10;
      return;
    }

    int segmentSpeed = this.cursor.getSpeed();
    this.cursor.advance(true);

    while(!this.cursor.isAtEnd()) {
      offset += this.cursor.segmentLength;
      time += this.cursor.segmentLength * 36 / segmentSpeed;
      if(this.cursor.isAtRecord()) {
        break;
      }

      segmentSpeed = this.cursor.getSpeed();
      this.cursor.advance(true);
      if(!this.cursor.isValid()) {
        break;
      }
    }

    // At the end of the cursor, distance and time come from the cursor's totals minus the record's
    // start values plus the partial sums.
    if(this.cursor.isAtEnd()) {
      int totalDistance = this.cursor.totalDistance;
      int totalTime = this.cursor.totalTime;
      this.cursor.seekRecord();
      this.nextRecord = this.cursor.record;
      this.distanceToManeuver = totalDistance - this.nextRecord.startDistance + offset;
      this.timeToManeuver = totalTime - this.nextRecord.startTime + time / 10;
      return;
    }

    if(this.cursor.isAtRecord()) {
      this.nextRecord = this.cursor.record;
      this.distanceToManeuver = offset;
      this.timeToManeuver = time / 10;
    }
  }

  /**
   * A symbol covers the position when it lies between (fromIndex, fromOffset) and (toIndex,
   * toOffset); on a boundary record the offset is compared with the distance still to go, so with
   * fromIndex equal to the index and fromOffset 200, it applies once distanceToManeuver is 200 or
   * less.
   */
  private void updateAlerts() {
    this.finishZone = false;
    this.muteZone = false;
    Vector symbols = this.guidance.symbols;
    int index = this.nextRecord.index;

    for(int i = 0; i < symbols.size(); ++i) {
      Symbol symbol;
      if((symbol = (Symbol)symbols.elementAt(i)).fromIndex <= index && (symbol.fromIndex != index || symbol.fromOffset >= this.distanceToManeuver) && symbol.toIndex >= index && (symbol.toIndex != index || symbol.toOffset <= this.distanceToManeuver)) {
        if(symbol.finishes) {
          this.finishZone = true;
        }

        if(symbol.mutes) {
          this.muteZone = true;
        }
      }
    }

  }

  /**
   * Nothing is written when routeState holds another route or tracking was aborted.
   */
  private void publishProgress() {
    synchronized(this.routeState) {
      if(this.routeState.guidance != this.guidance || this.routeState.count == 4) {
        return;
      }

      this.routeState.count = 3;
      // Distances and times are rewritten only when the distance changed or the route had been
      // marked lost.
      if(this.routeState.nextDistance != this.distanceToManeuver || this.routeState.active) {
        this.routeState.nextDistance = this.distanceToManeuver;
        if(this.nextRecord == null) {
          this.nextRecord = this.cursor.record;
        }

        this.routeState.speedCamDistance = this.nextRecord.startDistance + this.distanceToManeuver;
        this.routeState.offTrackCount = this.nextRecord.startTime + this.timeToManeuver;
        this.routeState.setMaxLevel(this.speed);
        this.routeState.remainingLength = this.guidance.getLength() - this.routeState.speedCamDistance;
        int elapsed;
        // The progress ratio is recomputed only after more than 30 seconds have elapsed, and only
        // for a non-negative total.
        if((elapsed = (int)(System.currentTimeMillis() - this.routeState.lastUpdate) / 1000) > 30 && this.routeState.getTotal() >= 0) {
          this.routeState.progress = (float)this.routeState.getTotal() / elapsed;
        }

        this.routeState.segmentCount = this.matched.getSpeed();
        ++this.routeState.startTime;
        this.routeState.active = false;
      }

      // Segment, street and zone fields are rewritten, and lastTime bumped, only when one of them
      // changed.
      if(this.routeState.currentSegment != this.nextRecord || this.routeState.currentName != this.matched.streetName || this.routeState.muted != this.muteZone || this.routeState.finished != this.finishZone) {
        this.routeState.currentName = this.matched.streetName;
        this.routeState.setSegment(this.nextRecord);
        this.routeState.setNextSegment(this.nextRecord.next);
        this.routeState.muted = this.muteZone;
        this.routeState.finished = this.finishZone;
        ++this.routeState.lastTime;
      }
    }
  }

  /**
   * Does nothing while count is 0; otherwise count 4 makes onLocation, run and publishProgress
   * stop updating, and clearing both pending flags drops any queued fix or route.
   */
  public final synchronized void abort() {
    synchronized(this.routeState) {
      if(this.routeState.count == 0) {
        return;
      }

      this.routeState.count = 4;
    }

    this.positionPending = false;
    this.guidancePending = false;
  }

  /**
   * Always clears the lost flag, but acts only after abort; a queued route that run never loaded
   * is started again through startGuidance.
   */
  public final synchronized void resume() {
    synchronized(this.routeState) {
      this.routeState.active = false;
      if(this.routeState.count != 4) {
        return;
      }

      this.routeState.count = 3;
    }

    if(this.guidance != this.pendingGuidance) {
      this.startGuidance(this.pendingGuidance);
    }

  }

  public final void requestReroute() {
    this.reroute("user_request");
  }

  /**
   * Ignored while a route is queued or none is loaded; otherwise it sets the last fix as the start
   * point, and when commitRoute returns a route it is prepared with the reason and the current
   * destination and then posted as message 12.
   */
  public final void reroute(String reason) {
    synchronized(this) {
      if(this.guidancePending) {
        return;
      }

      if(this.guidance == null) {
        return;
      }

      String label = this.settings.textResources.getText((short)147);
      StoredRecord record = new StoredRecord(label, label, GeoFormat.radiansToFixed(this.pendingLatitude), GeoFormat.radiansToFixed(this.pendingLongitude), this.pendingHeading);
      this.settings.setStartPoint(record);
      this.settings.pointIndex = 0;
      Guidance rerouted;
      if((rerouted = this.settings.commitRoute()) != null) {
        rerouted.prepareReroute(reason, this.guidance.destination);
        this.settings.messages.post(new Message(12, rerouted, 50, null));
      }

    }
  }
}
