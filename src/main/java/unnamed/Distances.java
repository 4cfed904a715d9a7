package unnamed;

/**
 * Announcement distances for the voice prompts of RouteSettings: the distances a prompt may name,
 * per unit system, and how far ahead of such a distance a prompt has to start.
 */
public final class Distances {
    /** Metres, yards and feet/miles, in that order. */
    private static final int[][] TABLES = {
        {0, 100, 200, 500, 1000, 2000},
        {0, 91, 182, 402, 803, 1609},
        {0, 61, 152, 402, 803, 1609}};

    /**
     * The largest announcement distance not above value, or -1. The unit system is
     * RouteSettings.languageIndex (0 metres, 1 yards, other feet); bit i of optionMask enables
     * entry i.
     */
    public static final int roundDistance(int value) {
        RouteSettings settings = RouteSettings.getInstance();
        int[] table;
        if (settings.languageIndex == 0) {
            table = TABLES[0];
        } else if (settings.languageIndex == 1) {
            table = TABLES[1];
        } else {
            table = TABLES[2];
        }
        int mask = settings.optionMask;
        for (int i = table.length - 1; i >= 0; i--) {
            if ((mask >> i & 0x1) == 1 && value >= table[i]) {
                return table[i];
            }
        }
        return -1;
    }

    /**
     * Distance travelled while a prompt of the given length in seconds plays, at a speed in knots,
     * plus a lead: 100 for turn codes 0, 24 and 25, else two seconds of travel and 10.
     */
    public static final int computeDelay(RouteRecord record, int seconds, int speed) {
        int metresPerSecond = GeoFormat.knotsToMps(speed);
        int lead;
        switch (record.id) {
            case 0:
            case 24:
            case 25:
                lead = 100;
                break;
            default:
                lead = 10 + 2 * metresPerSecond;
                break;
        }
        return lead + seconds * metresPerSecond;
    }
}
