package com.up.ads.strings;

/**
 * Each method rebuilds its string from the paired array and key on every call.
 */
class StringTableFive {
    /**
     * Only the last four digits of each entry reach the decoder.
     */
    static String getEntry1() {
        return StringDecoder.decode(new int[]{
                5137805, 99581116, 7513291, 87035580, 42182234, 854460
        }, 589);
    }

    static String getEntry2() {
        return StringDecoder.decode(new int[]{
                2976570, 62112156, 35402138, 24167609, 37724380, 1242138, 20429792, 48552134,
                17335345, 34065400, 33045420, 80737511, 25302158, 79977546
        }, 251);
    }

    static String getEntry3() {
        return StringDecoder.decode(new int[]{
                44593114, 4084380, 24321095, 53227805, 18275500, 47034428, 60607665, 33316708,
                94742202, 11197798, 55651061
        }, 503);
    }

    /**
     * The cast to byte keeps the low eight bits, so larger intermediate values wrap.
     */
    static String getEntry4() {
        return StringDecoder.decode(new int[]{
                605315, 71695475, 98911095, 21048896, 6725535, 59335515, 6386366
        }, 42);
    }

    static String getEntry5() {
        return StringDecoder.decode(new int[]{
                62361095, 89056414, 32738704, 90883201, 15369621, 94151080, 79472168, 97228584,
                71112158, 73559702
        }, 387);
    }

    static String getEntry6() {
        return StringDecoder.decode(new int[]{
                21275495, 51811111, 25894440, 37818880, 47763303, 47977693, 38076696, 15981105, 53305590,
                78491105, 50532232, 41076726
        }, 97);
    }

    static String getEntry7() {
        return StringDecoder.decode(new int[]{
                57886570, 97815380, 45728632, 36817455, 67724272
        }, 370);
    }

    /**
     * The output length equals the entry count, here three.
     */
    static String getEntry8() {
        return StringDecoder.decode(new int[]{
                23461071, 89768552, 1675420
        }, 319);
    }

    static String getEntry9() {
        return StringDecoder.decode(new int[]{
                6195400, 46905395, 67779747, 13815420
        }, 216);
    }

    static String getEntry10() {
        return StringDecoder.decode(new int[]{
                95022144, 47437483, 71819585, 36508544
        }, 405);
    }
}
