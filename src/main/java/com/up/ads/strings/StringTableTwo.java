package com.up.ads.strings;

/**
 * Each method rebuilds its string from the paired array and key on every call.
 */
class StringTableTwo {

    /**
     * One array entry yields one output byte, so the string length equals the entry count.
     */
    static String getEntry1() {
        return StringDecoder.decode(new int[]{
                24707665, 53532190, 16847763, 50753333, 41422200, 59736606, 98653324
        }, 513);
    }

    static String getEntry2() {
        return StringDecoder.decode(new int[]{
                33041095, 13365475, 49858864, 69781111, 95253297, 65548776, 51664464, 94075525,
                3633333, 96646660
        }, 456);
    }

    static String getEntry3() {
        return StringDecoder.decode(new int[]{
                97214380, 93387665, 81794460, 71857847, 24324460, 14214464, 93642202, 42189981,
                2207665, 1328944, 97198808, 68836684, 7824460, 23057735, 47854444, 14164440
        }, 482);
    }

    static String getEntry4() {
        return StringDecoder.decode(new int[]{
                86007665, 82094380, 70174444, 12415485, 94937826
        }, 421);
    }

    static String getEntry5() {
        return StringDecoder.decode(new int[]{
                82033285, 26763285, 84406588, 72812234, 75715525, 93182216, 15329900
        }, 182);
    }

    static String getEntry6() {
        return StringDecoder.decode(new int[]{
                33554380, 37614380, 9458776, 45497770, 99405500, 96482228, 36764444, 22272210,
                2869900, 22759855, 1144420, 69487700
        }, 535);
    }

    static String getEntry7() {
        return StringDecoder.decode(new int[]{
                99878760, 25434380, 29302196, 60025570, 15522194, 18548880, 48483300
        }, 356);
    }

    /**
     * Even a three-entry table goes through the full decode loop; no result is kept.
     */
    static String getEntry8() {
        return StringDecoder.decode(new int[]{
                2299855, 62358760, 80163357
        }, 32);
    }

    static String getEntry9() {
        return StringDecoder.decode(new int[]{
                90843285, 23794380, 214420, 84422220, 37507805, 46445580, 55822194, 4598864,
                53989972, 10644380, 13316612, 93391098
        }, 109);
    }

    /**
     * Digits above the last four of each entry are ignored by the decoder.
     */
    static String getEntry10() {
        return StringDecoder.decode(new int[]{
                57022190, 96942190, 99081104
        }, 597);
    }
}
