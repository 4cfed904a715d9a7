package unnamed;

/**
 * Holds the current state of the route follower.
 */
public final class RouteState
{
	public int count;
	public long startTime;
	public long lastTime;
	public RouteRecord currentSegment;
	public int currentSegmentId;
	public int currentDirection;
	public String currentStreet;
	public String currentName;
	public int nextDistance;
	public int currentDistance;
	public int nextSegmentId;
	public int nextDirection;
	public boolean active;
	public boolean muted;
	public boolean finished;
	public int maxLevel;
	public int segmentCount;
	public int speedLimit;
	public int speedCamDistance;
	public float progress;
	public long lastUpdate;
	public int routeLength;
	public int remainingLength;
	public int warningCount;
	public int errorCount;
	public int offTrackCount;
	public RouteRecord nextSegment;
	public Guidance guidance;

	/**
	 * Creates a new route state structure.
	 */
	public RouteState()
	{
		count = 0;
		startTime = 0;
		lastTime = 0;
		maxLevel = 0;
		progress = 0;
		routeLength = 0;
		remainingLength = 0;
		warningCount = 0;
		errorCount = 0;
	}

	/**
	 * Instantiate route follower.
	 * 
	 * @param gpsReceiver the GPS receiver.
	 * @param soundConductor the sound conductor.
	 * @param routeSettings the route settings.
	 * 
	 * @return the route follower.
	 */
	public final RouteTracker startFollower(GpsReceiver gpsReceiver, SoundConductor soundConductor, RouteSettings routeSettings)
	{
		RouteTracker result = new RouteTracker(this, gpsReceiver, soundConductor, routeSettings);

		// The follower runs on its own thread. It is registered for GPS updates only after the
		// thread starts.
		Thread thread = new Thread(result, "RouteFollower");
		thread.start();

		gpsReceiver.updateListener = result;

		return result;
	}

	/**
	 * Set current segment.
	 * 
	 * @param segment the current segment.
	 */
	public final void setSegment(RouteRecord segment)
	{
		this.currentSegment = segment;
		// segment must be non-null. Its length, id, turn and street are copied.
		currentDistance = segment.length;
		currentSegmentId = segment.id;
		currentDirection = segment.turn;
		currentStreet = segment.street;
	}

	/**
	 * Set next segment.
	 * 
	 * @param segment the next segment.
	 */
	public final void setNextSegment(RouteRecord segment)
	{
		nextSegment = segment;
		if (segment != null)
		{
			nextSegmentId = segment.id;
			// The next direction comes from segment.direction, whereas setSegment takes turn for
			// currentDirection.
			nextDirection = segment.direction;
		}
		else
		{
			// Without a next segment, the id falls back to 28 and the direction to 0.
			nextSegmentId = 28;
			nextDirection = 0;
		}
	}

	/**
	 * Set route level.
	 * 
	 * @param routeLevel the route level.
	 */
	public final void setMaxLevel(int routeLevel)
	{
		// maxLevel only grows. Lower or equal levels are ignored.
		if (routeLevel > maxLevel)
		{
			maxLevel = routeLevel;
		}
	}

	public final int getTotal()
	{
		// For example, a routeLength of 1200 and a remainingLength of 800 give 2000.
		return routeLength + remainingLength;
	}
}
