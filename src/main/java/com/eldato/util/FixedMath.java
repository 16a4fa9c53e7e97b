/*
 * Fixed-point arithmetic on long values with 4096 as 1.0, so the low 12 bits hold the fraction.
 * multiply and divide give up low operand bits as magnitudes grow. sqrt runs Newton steps through
 * divide. sin reduces an angle to one turn (25736) and folds it into the 0–90 degree sineTable,
 * interpolating in tenths of a degree. cos, arcSin and arcCos reuse sin or the same table.
 */
package com.eldato.util;

/**
 * 定点数运算, 4096 表示 1.0, 角度以弧度表示 (12868 约为 π).
 */
public final class FixedMath {

    // 0 到 90 度的正弦值, 以 4096 为 1.0
    public final static int[] sineTable;

    static {
        // Indexed by whole degrees, so 91 slots cover 0 through 90 inclusive; interpolate reads
        // slot i+1 only when i is below 90.
        int[] array = new int[91];
        array[0] = 0;
        array[1] = 71;
        array[2] = 142;
        array[3] = 214;
        array[4] = 285;
        array[5] = 357;
        array[6] = 428;
        array[7] = 499;
        array[8] = 570;
        array[9] = 641;
        array[10] = 711;
        array[11] = 781;
        array[12] = 851;
        array[13] = 921;
        array[14] = 990;
        array[15] = 1060;
        array[16] = 1128;
        array[17] = 1197;
        array[18] = 1265;
        array[19] = 1333;
        array[20] = 1400;
        array[21] = 1468;
        array[22] = 1534;
        array[23] = 1600;
        array[24] = 1665;
        array[25] = 1730;
        array[26] = 1795;
        array[27] = 1859;
        array[28] = 1922;
        array[29] = 1985;
        array[30] = 2048;
        array[31] = 2109;
        array[32] = 2170;
        array[33] = 2230;
        array[34] = 2290;
        array[35] = 2349;
        array[36] = 2407;
        array[37] = 2464;
        array[38] = 2521;
        array[39] = 2577;
        array[40] = 2632;
        array[41] = 2686;
        array[42] = 2740;
        array[43] = 2793;
        array[44] = 2845;
        array[45] = 2896;
        array[46] = 2946;
        array[47] = 2995;
        array[48] = 3043;
        array[49] = 3091;
        array[50] = 3137;
        array[51] = 3183;
        array[52] = 3227;
        array[53] = 3271;
        array[54] = 3313;
        array[55] = 3355;
        array[56] = 3395;
        array[57] = 3434;
        array[58] = 3473;
        array[59] = 3510;
        array[60] = 3547;
        array[61] = 3582;
        array[62] = 3616;
        array[63] = 3649;
        array[64] = 3681;
        array[65] = 3712;
        array[66] = 3741;
        array[67] = 3770;
        array[68] = 3797;
        array[69] = 3823;
        array[70] = 3849;
        array[71] = 3872;
        array[72] = 3895;
        array[73] = 3917;
        array[74] = 3937;
        array[75] = 3956;
        array[76] = 3974;
        array[77] = 3991;
        array[78] = 4006;
        array[79] = 4020;
        array[80] = 4033;
        array[81] = 4045;
        array[82] = 4056;
        array[83] = 4065;
        array[84] = 4073;
        array[85] = 4080;
        array[86] = 4086;
        array[87] = 4090;
        array[88] = 4093;
        array[89] = 4095;
        array[90] = 4096;
        sineTable = array;
    }

    /**
     * Adds offset tenths of the step from entry i to entry i+1. An offset outside 1–9, or i of 90,
     * returns entry i unchanged. The step is divided by 10 before multiplying, so i=14, offset=7
     * gives 990 + (70/10)*7 = 1039.
     */
    private static int interpolate(int i, int offset) {
        if (offset <= 0 || offset >= 10 || i >= 90)
            return sineTable[i];
        else {
            return sineTable[i]
                    + ((sineTable[i + 1] - sineTable[i]) / 10 * offset);
        }
    }

    /**
     * Adding or subtracting half of 4096 before the truncating division rounds halves away from
     * zero: 6144 (1.5) gives 2, -6144 gives -2, 2047 gives 0.
     */
    public static int toInt(long value) {
        if (value > 0)
            value += 2048;
        else if (value < 0)
            value -= 2048;
        return (int) (value / 4096L);
    }

    public static long fromInt(int value) {
        return value * 4096;
    }

    /**
     * When b is ±1.0 the result is ±a. When b is a whole number, its integer part divides a
     * directly; b of 0 takes that path, and Java's long division throws ArithmeticException.
     */
    public static long divide(long a, long b) {
        long z;
        if (b == 4096) {
            z = a;
        } else if (b == -4096) {
            z = -a;
        } else if ((b & 0xFFF) == 0) {
            z = a / (b >> 12);
        } else {
            boolean negative = false;
            if (a < 0) {
                negative = true;
                a = -a;
            }
            if (b < 0) {
                b = -b;
                negative = !negative;
            }
            // m grows with a. Shifting a left by 12-m and b right by m still scales the quotient
            // by 4096, and 1 << m is added to both first. With m of 0, 2.0/0.5 is (8192 << 12) /
            // 2048 = 16384, i.e. 4.0.
            int m = 0;
            if (a > 413695)
                m = 3;
            if (a > 4100095)
                m = 4;
            if (a > 8257535)
                m = 6;
            if (a > 32833535)
                m = 8;
            if (a > 132120575)
                m = 10;
            if (m > 0) {
                int half = 1 << (m - 1) << 1;
                a += half;
                b += half;
            }
            z = ((a << (12 - m)) / (b >> m));
            if (negative)
                z = -z;
        }
        return z;
    }

    public static long abs(long x) {
        return x < 0 ? -x : x;
    }

    /**
     * If either operand is a whole number, its integer part multiplies the other directly.
     * Otherwise both are split into integer and fraction parts, and the partial products are
     * summed.
     */
    public static long multiply(long a, long b) {
        if ((a & 0xFFF) == 0) {
            return (a >> 12) * b;
        }
        if ((b & 0xFFF) == 0) {
            return (b >> 12) * a;
        }
        boolean negative = (a < 0 && b > 0) || (a > 0 && b < 0);
        a = abs(a);
        b = abs(b);
        int m = 0;
        if (a > 413695 || b > 413695)
            m = 2;
        if (a > 4100095 || b > 4100095)
            m = 4;
        if (a > 41025535 || b > 41025535)
            m = 6;
        if (m > 0) {
            int half = 1 << (m - 1) << 1;

            a += half;
            b += half;
        }
        // hi is integer times integer, lo is fraction times fraction, and the grow terms are
        // integer times the other fraction. For 1.5×1.5 (6144 each, m 0): hi 4096, lo 1024, each
        // cross term 2048, total 9216, which is 2.25.
        long hi = ((a >> 12) * (b >> 12)) << 12;
        long lo = ((a & 0xFFF) * (b & 0xFFF)) >> 12;
        long growlo = ((a & ~0xFFFL) >> m) * ((b & 0xFFF) >> m);
        long growhi = ((b & ~0xFFFL) >> m) * ((a & 0xFFF) >> m);
        growhi = growhi >> (12 - (m << 1));
        growlo = growlo >> (12 - (m << 1));
        long result = hi + lo + growhi + growlo;
        if (result < 0)
            throw new ArithmeticException("Overflow");
        if (negative) {
            result = -result;
        }
        return result;
    }

    public static long sqrt(long n) {
        // Inputs above 1000.0 get 16 Newton steps, above 100.0 get 12, and all others get 8.
        return sqrtWithIterations(n, (n > 4096000) ? 16 : ((n > 409600) ? 12 : 8));
    }

    // 牛顿迭代求平方根
    public static long sqrtWithIterations(long n, long iterations) {
        if (n < 0) {
            throw new ArithmeticException("Input Error");
        }
        if (n == 0) {
            return 0;
        } else {
            // Starts from (n + 1.0)/2 and averages the guess with n/guess; for 4.0 (16384) the
            // guess goes 10240, 8396, 8194, approaching 8192.
            long result = (n + fromInt(1)) >> 1;
            for (long iter = 0; iter < iterations; iter++) {
                result = (result + divide(n, result)) >> 1;
            }
            if (result < 0) {
                System.out.println("sqrt Overflow");
                return 0;
            }
            return result;
        }
    }

    public static int sin(long th) {
        // Adds full turns until the angle is non-negative, then reduces values above 25736 modulo
        // one turn.
        for (; th < 0; th += 25736)
            ;
        if (th > 25736)
            th = th % 25736;
        // 714 约为十度对应的弧度, index 为整数度数, offset 为十分之一度
        long index = (10 * th / 714);
        long offset = 0;
        if (th != 0 && th != 6434 && th != 12868 && th != 19302 && th != 25736)
            offset = (100 * th / 714 - (10 * index));
        int sin;
        // The other quadrants mirror or negate the first. When mirroring between whole degrees,
        // 179 - index and 10 - offset are used, so tenths still count up from the lower table
        // entry.
        if (index <= 90) {
            sin = interpolate((int) index, (int) offset);
        } else if (index <= 180) {
            sin = (offset > 0 && index < 180) ? interpolate((int) (179 - index), (int) (10 - offset))
                    : interpolate((int) (180 - index), (int) offset);
        } else if (index <= 270) {
            sin = -interpolate((int) (index - 180), (int) offset);
        } else {
            sin = (offset > 0 && index < 360) ? -interpolate((int) (359 - index), (int) (10 - offset))
                    : -interpolate((int) (360 - index), (int) offset);
        }
        return sin;
    }

    public static int cos(long angle) {

        // Shifts the angle by a quarter turn, since cos x equals sin(x + π/2).
        return sin(6435 + angle);
    }

    public static long toRadians(long degrees) {
        return multiply(divide(degrees, fromInt(180)), 12868);
    }

    public static long toDegrees(long radians) {
        return multiply(divide(radians, 12868), fromInt(180));
    }

    /**
     * Clamps |sine| to 1.0 and picks the nearest table entry, keeping the lower index on ties.
     * That whole degree is converted at 72 per degree and the sign restored; 2048 gives entry 30
     * and 2160.
     */
    public static long arcSin(long sine) {
        boolean negative = sine < 0;
        sine = abs(sine);
        if (abs(sine) > fromInt(1))
            sine = fromInt(1);
        long least = sineTable.length;
        int index = 0;
        for (int i = 0; i < sineTable.length; i++) {
            long diff = abs(sine - sineTable[i]);
            if (diff < least) {
                least = diff;
                index = i;
            }
        }
        if (negative)
            return -index * 72;
        else
            return index * 72;
    }

    public static long arcCos(long cosine) {
        return 6434 - arcSin(cosine);
    }
}
