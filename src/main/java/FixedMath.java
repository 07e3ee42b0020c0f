/**
 * Provides 12-bit fixed-point arithmetic (4096 means 1.0): conversion to and from ints, a multiply
 * that guards against int overflow, and table-based sine and cosine. Angles are fixed-point
 * radians where 25736 is a full turn. sin maps any angle onto the 0–90 degree table, and toRadians
 * feeds its quotient through multiply.
 */
public final class FixedMath {
    // 0~90度的正弦值，12位定点数
    private static int[] sinTable;

    static {
        int[] table = new int[91];
        table[1] = 71;
        table[2] = 142;
        table[3] = 214;
        table[4] = 285;
        table[5] = 357;
        table[6] = 428;
        table[7] = 499;
        table[8] = 570;
        table[9] = 641;
        table[10] = 711;
        table[11] = 781;
        table[12] = 851;
        table[13] = 921;
        table[14] = 990;
        table[15] = 1060;
        table[16] = 1128;
        table[17] = 1197;
        table[18] = 1265;
        table[19] = 1333;
        table[20] = 1400;
        table[21] = 1468;
        table[22] = 1534;
        table[23] = 1600;
        table[24] = 1665;
        table[25] = 1730;
        table[26] = 1795;
        table[27] = 1859;
        table[28] = 1922;
        table[29] = 1985;
        table[30] = 2048;
        table[31] = 2109;
        table[32] = 2170;
        table[33] = 2230;
        table[34] = 2290;
        table[35] = 2349;
        table[36] = 2407;
        table[37] = 2464;
        table[38] = 2521;
        table[39] = 2577;
        table[40] = 2632;
        table[41] = 2686;
        table[42] = 2740;
        table[43] = 2793;
        table[44] = 2845;
        table[45] = 2896;
        table[46] = 2946;
        table[47] = 2995;
        table[48] = 3043;
        table[49] = 3091;
        table[50] = 3137;
        table[51] = 3183;
        table[52] = 3227;
        table[53] = 3271;
        table[54] = 3313;
        table[55] = 3355;
        table[56] = 3395;
        table[57] = 3434;
        table[58] = 3473;
        table[59] = 3510;
        table[60] = 3547;
        table[61] = 3582;
        table[62] = 3616;
        table[63] = 3649;
        table[64] = 3681;
        table[65] = 3712;
        table[66] = 3741;
        table[67] = 3770;
        table[68] = 3797;
        table[69] = 3823;
        table[70] = 3849;
        table[71] = 3872;
        table[72] = 3895;
        table[73] = 3917;
        table[74] = 3937;
        table[75] = 3956;
        table[76] = 3974;
        table[77] = 3991;
        table[78] = 4006;
        table[79] = 4020;
        table[80] = 4033;
        table[81] = 4045;
        table[82] = 4056;
        table[83] = 4065;
        table[84] = 4073;
        table[85] = 4080;
        table[86] = 4086;
        table[87] = 4090;
        table[88] = 4093;
        table[89] = 4095;
        table[90] = 4096;
        sinTable = table;
    }

    private FixedMath() {
    }

    public static int toFixed(int value) {
        return value << 12;
    }

    public static int toInt(int value) {
        if (value >= 0) {
            // Rounds half away from zero: 6144 (1.5) becomes 8192 >> 12 = 2, and -6144 becomes
            // -(8192 >> 12) = -2.
            value += 2048;
        } else {
            return -((2048 - value) >> 12);
        }
        return value >> 12;
    }

    public static int multiply(int x, int y) {
        int sign = 0;
        // If either factor is a whole number, a single shift and multiply is enough.
        if ((x & 0xFFF) == 0) {
            return (x >> 12) * y;
        }
        if ((y & 0xFFF) == 0) {
            return x * (y >> 12);
        }
        if ((x < 0 && y > 0) || (x > 0 && y < 0)) {
            sign = 1;
        }
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        int shift = 0;
        // Larger magnitudes make the cross terms overflow, so both operands are shifted right by
        // 2, 4 or 6 bits first. The result is shifted back by 12 - 2*shift, and 2 << (shift - 1) =
        // 2^shift is added first to round.
        if (x > 413695 || y > 413695) {
            shift = 2;
        }
        if (x > 4100095 || y > 4100095) {
            shift = 4;
        }
        if (x > 41025535 || y > 41025535) {
            shift = 6;
        }
        if (shift > 0) {
            int round = 2 << shift - 1;
            x += round;
            y += round;
        }
        // 整数部分与小数部分分别相乘后相加
        int product = ((x >> 12) * (y >> 12)) << 12;
        // Example 1.5 * 2.5 (6144, 10240): 2 << 12 = 8192, fractions 2048*2048 >> 12 = 1024, cross
        // terms 2048 and 4096, total 15360 = 3.75.
        int part = (x & 0xFFF) * (y & 0xFFF) >> 12;
        product += part + (((x & ~0xFFF) >> shift) * ((y & 0xFFF) >> shift) >> 12 - (shift << 1))
                + (((x & 0xFFF) >> shift) * ((y & ~0xFFF) >> shift) >> 12 - (shift << 1));
        // A sum that wraps past the int range shows up as negative, because both operands are
        // non-negative at this point.
        if (product < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (sign != 0) {
            return -product;
        }
        return product;
    }


    // 角度为定点弧度，25736 即 2π
    public static int sin(int angle) {
        int frac = 0;
        // Negative angles are lifted by full turns. Values above 25736 are reduced by modulo, and
        // exactly 25736 is kept as it is.
        while (angle < 0) {
            angle += 25736;
        }
        if (angle > 25736) {
            angle %= 25736;
        }
        // angle*10/714 gives whole degrees, and frac gives tenths of a degree. For example, 1050
        // gives index 14 and frac 147 - 140 = 7.
        int index = angle * 10 / 714;
        // At 0 and the exact quarter-turn angles, frac stays 0 so the table value is returned
        // exactly, e.g. 6434 gives index 90 and 4096.
        if (angle != 0 && angle != 6434 && angle != 12868 && angle != 19302 && angle != 25736) {
            frac = angle * 100 / 714 - index * 10;
        }
        // Mirrors quadrants 2–4 onto the 0–90 table, negating in the lower half. A mirrored angle
        // counts its tenths back from the lower index: 100.5 degrees reads 79.5.
        if (index <= 90) {
            return interpolate(index, frac);
        }
        if (index <= 180) {
            return frac > 0 && index < 180 ? interpolate(179 - index, 10 - frac) : interpolate(180 - index, frac);
        }
        if (index <= 270) {
            return -interpolate(index - 180, frac);
        }
        return -(frac > 0 && index < 360 ? interpolate(359 - index, 10 - frac) : interpolate(360 - index, frac));
    }

    private static int interpolate(int index, int frac) {
        // Outside tenths 1–9, or at index 90 (which has no next entry), the table value is
        // returned directly. Otherwise the per-tenth step is truncated first: index 14, frac 7
        // gives 990 + (70/10)*7 = 1039.
        if (frac <= 0 || frac >= 10 || index >= 90) {
            return sinTable[index];
        }
        return sinTable[index] + (sinTable[index + 1] - sinTable[index]) / 10 * frac;
    }

    public static int cos(int angle) {
        // Shifts the angle a quarter turn forward.
        return sin(angle + 6434);
    }

    public static int toRadians(int degrees) {
        int halfTurn = 180;
        int halfTurnFixed = halfTurn << 12;
        int value = degrees;
        int result;
        int negative = 0;
        if (halfTurnFixed == 4096) {
            result = value;
        } else if ((halfTurnFixed & 0xFFF) == 0) {
            // The input is degrees in the same fixed format. 90 degrees (368640) / 180 = 2048, or
            // 0.5, and multiply(2048, 12868) = 290 + 6144 = 6434, a quarter turn.
            result = value / (halfTurnFixed >> 12);
        } else {
            if (value < 0) {
                value = -value;
                negative = 1;
            }
            if (halfTurnFixed < 0) {
                halfTurnFixed = -halfTurnFixed;
                if (negative != 0) {
                    negative = 0;
                } else {
                    negative = 1;
                }
            }
            int shift = 0;
            // Same overflow guard as multiply, but the value is shifted left before dividing, so
            // the thresholds and shifts differ.
            if (value > 413695) {
                shift = 3;
            }
            if (value > 4100095) {
                shift = 4;
            }
            if (value > 8257535) {
                shift = 6;
            }
            if (value > 32833535) {
                shift = 8;
            }
            if (value > 132120575) {
                shift = 10;
            }
            if (shift > 0) {
                int round = 2 << shift - 1;
                value += round;
                halfTurnFixed += round;
            }
            result = (value << 12 - shift) / (halfTurnFixed >> shift);
            if (negative != 0) {
                result = -result;
            }
        }
        return multiply(result, 12868);
    }
}
