package unnamed;

/**
* Contains utility methods for handling mathematical operations.
*
*/
public final class MathUtil {

    /**
     * Calculates the atan of x and multiplies it with 180 / PI to make it a
     * degree value.
     *
     * <p>
     * The series used is s = x - x^3/3 + x^5/5 - x^7/7 + ... and can be
     * generalized as follows: s = sigma (r_k = (-1)^(k+1) * x^(2k-1)/(2k-1))
     * where sigma means the sum from k=1 to k=inf.
     * </p>
     *
     * @param x The value to atan
     * @return atan(x) in degrees, a 16 bit integer value
     */
    public static final short atanDegrees(final double x) {
        // Ten terms are summed, n = 1 to 19. The series converges only for |x| <= 1, and slowly
        // near 1. For x = 1 it sums to about 0.7605, i.e. 43.57 degrees, and the short cast
        // truncates that to 43.
        double sum = x;
        // The negated square produces the alternating signs.
        double xsquare = (-1.0d) * x * x;
        double powerofx = sum * xsquare;

        for (int n = 3; n < 20; n += 2) {
            sum += powerofx / n;
            powerofx *= xsquare;
        }

        return (short) (sum * 180.0 / Math.PI);
    }

    /**
     * Sums the series x + x^3/3! + x^5/5! + x^7/7!.
     *
     * <p>
     * All terms are added, so this is the start of the hyperbolic sine
     * series rather than the alternating sine series.
     * </p>
     *
     * @param x The value to use
     * @return The sum of the first four terms
     */
    public static final double sinSeries(double x) {
        double sum = x;

        // fac builds the odd factorials: 1*2*3 = 6 = 3!, then 6*4*5 = 120 = 5!, then 120*6*7 =
        // 5040 = 7!.
        for (int i = 1, fac = 1; i < 4; i++) {
            int i2 = i << 1;
            fac *= i2 * (i2 + 1);
            sum += power(x, i2 + 1) / fac;
        }

        return sum;
    }

    /**
     * Calculates a raised to exponent.
     *
     * @param a The base value
     * @param exponent The exponent value
     * @return Result of <code>a</code> raised to <code>exponent</code>
     */
    public static final double power(double a, int exponent) {
        // For an exponent of 0 or below the loop does not run and a itself is returned.
        double sum = a;

        for (int i = 1; i < exponent; i++) {
            sum *= a;
        }

        return sum;
    }

    /**
     * Calculates the natural logarithm of x.
     *
     * @param x Value to calculate natural logarithm of
     * @return Natural logarithm of <code>x</code>
     */
    public static final double ln(double x) {
        // Find the factor n = 2^k that brings x close to 1 before the
        // series is applied.
        long c;

        // Worked example: x = 10 gives c = 7 and bit length k = 3. The series at 10/8 = 1.25 is
        // about 0.2231, and adding 3 * ln 2 gives 2.3026. Likewise x = 0.1 gives c = 6, k = 3, and
        // the series is taken at 0.8.
        if (x > 1.0) {
            c = (long) (x * 0.75);
        } else {
            c = (long) ((1.0 / 1.5) / x);
        }

        int bits;
        int k;

        // Values above the int range are shifted by 31 first, and k starts at 31 to count those
        // bits.
        if (c > Integer.MAX_VALUE) {
            System.out.println(c);
            bits = (int) (c >> 31);
            k = 31;
        } else {
            bits = (int) c;
            k = 0;
        }

        while (bits != 0) {
            bits >>= 1;
            k++;
        }

        // Calculate an approximate solution
        if (x > 1.0) {
            return lnSeries(x / (1L << k)) + (k * 0.6931471805599453);
        } else {
            return lnSeries(x * (1L << k)) - (k * 0.6931471805599453);
        }
    }

    private static double lnSeries(double x) {
        // ln(x) = ln(1 - y) = -(y + y^2/2 + ... + y^24/24). This converges only for 0 < x < 2. The
        // scaling in ln keeps the argument roughly between 2/3 and 4/3.
        double y = 1.0 - x;
        double sum = -y;
        double ypow = y;

        // Calculate the series for ln(1-y) with y = 1 - x
        for (int n = 2; n < 25; n++) {
            ypow *= y;
            sum -= ypow / n;
        }

        return sum;
    }

    /**
     * Calculates the atan of a value x that is within the limit -r < x < +r,
     * where the value of r = sqrt(2)-1, using a rational approximation.
     *
     * @param x The angle in tangens
     * @return Value in radians
     */
    private static double atanRational(double x) {
        double xx = x * x;

        return ((896.7859740366387d + xx * (1780.406316433197d + xx * (1153.029351540485d + xx
                * (268.42548195503974d + xx * 16.15364129822302d)))) / (896.7859740366387d + xx * (2079.33497444541d + xx
                * (1666.7838148816338d + xx * (536.2653740312153d + xx * (58.95697050844462d + xx)))))) * x;
    }

    private static double atanHelper(final double x) {
        double xx;

        // Range reduction with sqrt(2) - 1 and sqrt(2) + 1 as limits. Large x uses atan(x) = pi/2
        // - atan(1/x), and the middle band uses atan(x) = pi/4 + atan((x-1)/(x+1)). Either way,
        // atanRational gets an argument of at most sqrt(2) - 1 in magnitude.
        if (x < 0.41421356237309503) {
            xx = atanRational(x);
        } else if (x > 2.414213562373095) {
            xx = 1.5707963267948966 - atanRational(1 / x);
        } else {
            xx = 0.7853981633974483 + atanRational((x - 1) / (x + 1));
        }

        return xx;
    }

    /**
     * Calculates the atan of a value x.
     *
     * @param x The angle in tangens
     * @return Value in radians
     */
    public static final double atan(final double x) {
        // atan is odd, so negative input is mirrored. Zero takes the else branch and yields
        // -atanHelper(0).
        if (x > 0.0) {
            return atanHelper(x);
        } else {
            return -atanHelper(-x);
        }
    }
}
