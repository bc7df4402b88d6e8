package com.up.ads.strings;

/**
 * Entries are decoded independently, so the output byte at each position depends only on that
 * entry and the key.
 */
class StringTableFour {
    /**
     * The result length always equals the number of array entries.
     */
    static String getEntry1() {
        return StringDecoder.decode(new int[]{
                68329891, 791111, 90122218, 43467322, 60589927, 10921111, 3157777, 46954412,
                20152216, 82073303, 18563138, 37464388, 13282220, 58258800, 45833342, 57027777,
                44046630, 46536600, 5809414, 24808824, 59376654, 22824460
        }, 505);
    }

    static String getEntry2() {
        return StringDecoder.decode(new int[]{
                5746582, 52058944, 71055525, 56187700, 97073324, 71078968, 62762190, 94789873,
                99668800, 463345, 38823285, 72673345, 54313300, 77181107
        }, 180);
    }

    static String getEntry3() {
        return StringDecoder.decode(new int[]{
                39682190, 21044380, 2617805, 61204400, 22917749, 49485475, 7686708, 7412202,
                69294456
        }, 460);
    }

    static String getEntry4() {
        return StringDecoder.decode(new int[]{
                38105475, 30809855, 37402218, 25476690, 51609927
        }, 168);
    }

    /**
     * The same key governs every zero-rank entry in the table, so one key change shifts all of
     * them together.
     */
    static String getEntry5() {
        return StringDecoder.decode(new int[]{
                59374396, 87688888, 55424436, 58394184, 41644408, 23091097, 63209891, 9932202, 35442196,
                76453333, 85014444, 4245535, 32092, 5321107, 13249873, 94674464, 54561097, 35168880, 7051097
        }, 207);
    }

    static String getEntry6() {
        return StringDecoder.decode(new int[]{
                92603285, 14356570, 70762222, 91634448, 70384404, 32174440, 60586570, 31676630, 75428800
        }, 392);
    }

    /**
     * A nonzero thousands digit makes the entry's last three digits a dividend. Integer division
     * drops any remainder.
     */
    static String getEntry7() {
        return StringDecoder.decode(new int[]{
                42182198, 46082222, 73093327, 24098368, 45983291, 43844440, 85886600, 38972228, 61746666,
                25477735, 88795500, 10398368, 72625590, 91482202, 34723330, 42573300, 81409945, 82784440, 60674412
        }, 97);
    }

    static String getEntry8() {
        return StringDecoder.decode(new int[]{
                57017665, 44937665, 65602194, 78025495, 23776696
        }, 198);
    }

    static String getEntry9() {
        return StringDecoder.decode(new int[]{
                65339855, 30271095, 14122230, 25731116, 7712194, 53539855, 1988928, 47023333,
                37406642, 86549909, 31952220
        }, 524);
    }

    /**
     * Nothing is cached; each call allocates a fresh array and string.
     */
    static String getEntry10() {
        return StringDecoder.decode(new int[]{
                38436570, 51245475, 67512224, 87885535, 41572206
        }, 514);
    }
}
