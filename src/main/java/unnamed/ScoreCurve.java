/*
 * Static helpers over a shared zoom state: setGameState stores a ZoomSettings and copies its pixel
 * size and level count, which the slot counters and relativeLevel divide and compare by.
 * countSlotsAbove and countSlotsBelow give how many unitSize steps fit across a level's X or Y
 * range, and relativeLevel scales an offset by the ratio of level 0's count to a level's count.
 * lookupCurve maps a value to a mirrored position in an ascending sample table, and packKey
 * combines three numbers into one long. Until setGameState is called the counters return -1.
 */
package unnamed;

public final class ScoreCurve {
    /**
     * The casts keep only the low 16 and 8 bits, so pixelSize must fit a short and the level count
     * a byte; currentLevel holds the count, not an index.
     */
    public static final void setGameState(ZoomSettings gsp) {
        unitSize = (short)(gsp).pixelSize;
        currentLevel = (byte)(gsp).getLevelCount();
        gameState = gsp;
    }

    public static final void setListener(LocalizedName tpl) {
        listener = tpl;
    }

    /**
     * Each curve method returns a fresh eight-entry array whose fifth and sixth entries equal the
     * distance between the first two and between the third and fourth; the last two are the same
     * in all four.
     */
    private static final int[] curveA() {
        return new int[]{1073741823, 0, 2147483647, 0, 1073741823, 2147483647, 152, 304};
    }

    private static final int[] curveB() {
        return new int[]{1073741823, 0, 0, -2147483647, 1073741823, Math.abs(-2147483647), 152, 304};
    }

    private static final int[] curveC() {
        return new int[]{0, -1073741824, 0, -2147483647, Math.abs(-1073741824), Math.abs(-2147483647), 152, 304};
    }

    private static final int[] curveD() {
        return new int[]{0, -1073741824, 2147483647, 0, Math.abs(-1073741824), 2147483647, 152, 304};
    }

    // Scans the sample table outward from its middle and returns the mirrored index
    public static final short lookupCurve(int value, boolean scaled) {
        // Without scaling the stored unitSize is returned and the table is not read.
        if(!scaled)
            return unitSize;
        // The scan ends beside where value falls in the table, and results run from 1 to 301:
        // value 0 stops at index 0 and gives 300, a value above every entry stops at 299 and gives
        // 1, and a negative value runs down to -1 and gives 301.
        short index = 150;
        if(sampleCurve[index] < value) {
            while(index < 299 && sampleCurve[index + 1] < value)
                ++index;
        }
        else {
            while(index >= 0 && sampleCurve[index] > value)
                --index;
        }
        return (short)(300 - index);
    }

    public static final int countSlotsAbove(int level) {
        // -1 signals that no state was set; level equal to currentLevel returns 2, as it would map
        // to index -1 below.
        if(gameState == null)
            return -1;
        if(level == currentLevel)
            return 2;
        // Levels are looked up in reverse order. An X range from 0 to 160 with unitSize 16 gives
        // 160 / 16 + 1 = 11 slots; unitSize must not be 0.
        return (gameState.getMaxX(gameState.getLevelCount() - level - 1) - gameState.getMinX(gameState.getLevelCount() - 1 - level)) / unitSize + 1;
    }

    public static final int countSlotsBelow(int level) {
        if(gameState == null)
            return -1;
        if(level == currentLevel)
            return 2;
        // Same as countSlotsAbove, over the Y range.
        return (gameState.getMaxY(gameState.getLevelCount() - 1 - level) - gameState.getMinY(gameState.getLevelCount() - 1 - level)) / unitSize + 1;
    }

    public static final int relativeLevel(byte level, int offset, boolean vertical) {
        // Levels at or past currentLevel collapse to 0 or -1 by the offset's sign.
        if(level >= currentLevel)
            return (offset < 0) ? -1 : 0;
        int result;
        float quotient;
        // The slot-count ratio is integer-divided first: 21 slots at level 0 and 10 at the level
        // give 2, so offset 40 with unitSize 16 yields 40 / 2 / 16 = 1.25, truncated to 1.
        if(vertical)
            quotient = (float)offset / (countSlotsBelow(0) / countSlotsBelow(level)) / unitSize;
        else
            quotient = (float)(long)offset / (countSlotsAbove(0) / countSlotsAbove(level)) / unitSize;
        result = (int)quotient;
        // The cast truncates toward zero, so a negative offset that does not divide exactly is moved
        // down one. Offset -5, ratio 1, unitSize 16 gives -0.31, which casts to 0 and becomes -1.
        if(offset < 0 && result != quotient)
            --result;
        return result;
    }

    // Packs two values and a byte into a single long key
    public static final long packKey(long high, long middle, byte low) {
        // high starts at bit 40 and middle at bit 8, so a middle of 2^32 or more overlaps high.
        // low is sign-extended: packKey(1, 2, (byte)3) is 1099511628291, but packKey(0, 1,
        // (byte)-1) is 255.
        return (high << 40) + (middle << 8) + (long)low;
    }

    public static byte currentLevel;
    public static ZoomSettings gameState;
    public static LocalizedName listener;
    public static short unitSize;
    public static short combo;
    public static final int[] thresholds;
    private static final int[][] curveTables;
    private static int[] sampleCurve;
    public static final int[] rewards;

    static {
        ScoreCurve.combo = 0;
        // Seven ascending entries ending at Integer.MAX_VALUE, which no int exceeds; rewards also
        // has seven.
        thresholds = new int[]{37500, 135000, 300000, 1425000, 27000000, 47250000, Integer.MAX_VALUE};
        rewards = new int[]{50, 150, 350, 1500, 30000, 70000, 400000};
        (curveTables = new int[4][8])[0] = curveA();
        ScoreCurve.curveTables[1] = curveB();
        ScoreCurve.curveTables[2] = curveC();
        ScoreCurve.curveTables[3] = curveD();
        // The samples ascend from 0 to 1073741823; lookupCurve's scans stop at the first entry out
        // of place, so they depend on that order.
        ScoreCurve.sampleCurve = new int[]{0, 55828386, 78975235, 96751469, 111750144, 124975362, 136941941, 147955624, 158215565, 167860060, 176989775, 185680684, 193991798, 201970032, 209653415, 217073282, 224255812, 231223145, 237994202, 244585305, 251010651, 257282678, 263412358, 269409425, 275282565, 281039566, 286687442, 292232539, 297680617, 303036926, 308306266, 313493040, 318601297, 323634770, 328596913, 333490927, 338319782, 343086247, 347792902, 352442158, 357036275, 361577367, 366067425, 370508317, 374901807, 379249556, 383553135, 387814028, 392033643, 396213311, 400354299, 404457809, 408524985, 412556914, 416554636, 420519138, 424451366, 428352223, 432222571, 436063237, 439875012, 443658654, 447414891, 451144420, 454847912, 458526011, 462179338, 465808487, 469414033, 472996529, 476556509, 480094486, 483610956, 487106399, 490581276, 494036035, 497471108, 500886913, 504283854, 507662324, 511022701, 514365354, 517690637, 520998898, 524290470, 527565679, 530824841, 534068262, 537296241, 540509067, 543707020, 546890375, 550059399, 553214349, 556355479, 559483034, 562597252, 565698367, 568786607, 571862191, 574925337, 577976254, 581015149, 584042220, 587057665, 590061673, 593054432, 596036123, 599006925, 601967012, 604916553, 607855715, 610784660, 613703548, 616612533, 619511769, 622401404, 625281585, 628152453, 631014150, 633866811, 636710571, 639545562, 642371913, 645189750, 647999197, 650800376, 653593405, 656378402, 659155481, 661924756, 664686336, 667440330, 670186845, 672925985, 675657853, 678382549, 681100174, 683810824, 686514594, 689211580, 691901874, 694585566, 697262747, 699933503, 702597921, 705256087, 707908085, 710553996, 713193902, 715827882, 718456016, 721078380, 723695050, 726306103, 728911611, 731511647, 734106283, 736695591, 739279638, 741858494, 744432228, 747000904, 749564589, 752123349, 754677246, 757226344, 759770705, 762310391, 764845461, 767375977, 769901996, 772423577, 774940777, 777453654, 779962262, 782466658, 784966896, 787463030, 789955113, 792443197, 794927336, 797407579, 799883978, 802356584, 804825445, 807290611, 809752130, 812210049, 814664418, 817115281, 819562687, 822006679, 824447305, 826884608, 829318633, 831749425, 834177026, 836601479, 839022827, 841441113, 843856377, 846268662, 848678009, 851084457, 853488047, 855888819, 858286811, 860682064, 863074616, 865464505, 867851770, 870236447, 872618574, 874998188, 877375327, 879750025, 882122320, 884492246, 886859841, 889225138, 891588172, 893948979, 896307592, 898664047, 901018375, 903370612, 905720791, 908068944, 910415104, 912759305, 915101578, 917441956, 919780471, 922117154, 924452037, 926785151, 929116528, 931446198, 933774192, 936100541, 938425275, 940748424, 943070018, 945390088, 947708662, 950025770, 952341442, 954655707, 956968594, 959280131, 961590348, 963899273, 966206935, 968513361, 970818581, 973122621, 975425511, 977727278, 980027949, 982327553, 984626116, 986923666, 989220231, 991515837, 993810511, 996104282, 998397174, 1000689216, 1002980433, 1005270853, 1007560501, 1009849405, 1012137591, 1014425085, 1016711913, 1018998102, 1021283677, 1023568665, 1025853091, 1028136981, 1030420362, 1032703259, 1034985697, 1037267703, 1039549303, 1041830521, 1044111383, 1046391916, 1048672144, 1050952093, 1053231788, 1055511255, 1057790519, 1060069606, 1062348541, 1064627350, 1066906057, 1069184688, 1071463268, 1073741823};
    }
}
