package com.up.ads.strings;

/**
 * Each method rebuilds its string from the paired array and key on every call, with no caching.
 */
class StringTableSix {
    /**
     * An entry's thousands digit selects the rule: zero subtracts the key, and any other digit
     * divides the last three digits by it.
     */
    static String getEntry1() {
        return StringDecoder.decode(new int[]{
                66859873, 44622200, 7937805, 50526270, 82784460, 7491100, 63781107, 85144184,
                73487819, 80071112, 43057756, 37413348, 11181118, 8898368, 31282198, 46463333,
                33755545
        }, 547);
    }

    static String getEntry2() {
        return StringDecoder.decode(new int[]{
                56993357, 68924404, 11243294, 6371100, 8799990, 93402230, 95518360, 18478888,
                54968856, 66605225
        }, 591);
    }

    static String getEntry3() {
        return StringDecoder.decode(new int[]{
                25944404, 87392240, 11943297, 42627707, 58007784, 55645580, 34653315, 4306666,
                39332220, 17194180, 42276648, 50771111, 23232206, 82374200
        }, 474);
    }

    static String getEntry4() {
        return StringDecoder.decode(new int[]{
                74421119, 47147707, 61097686, 84626600, 92988880, 72777805, 91946270, 46464440,
                21841111, 18416642, 66404180
        }, 192);
    }

    static String getEntry5() {
        return StringDecoder.decode(new int[]{
                87774468, 14531110, 20115535, 82392222, 6796714, 51175550, 19204416, 85988888,
                73504460, 64761116, 88119405
        }, 505);
    }

    /**
     * The longest tables cost one loop pass per entry on each call.
     */
    static String getEntry6() {
        return StringDecoder.decode(new int[]{
                14561072, 15864464, 88375580, 16716672, 16545335, 53622216, 7063315, 58945505,
                715550, 46285580, 23535360, 31045505, 10724432, 90695560, 57649909, 66482228,
                98166192, 26069927, 91767707, 10835580, 96481068, 80968880, 95062230, 71043204,
                17167777, 6958872, 58766582, 78952210, 17847770, 37775290, 19902064
        }, 228);
    }

    static String getEntry7() {
        return StringDecoder.decode(new int[]{
                4779936, 71318928, 26041116, 37855560, 67367406, 42113141, 23987329,
                72297371, 71456300, 63223138, 99966336, 32743171, 12523138, 8115245,
                80243156, 26559432, 41505230, 74867343, 20591050, 17528400, 77108376
        }, 501);
    }

    static String getEntry8() {
        return StringDecoder.decode(new int[]{
                27477707, 34667840, 67628792, 11378808, 48401112, 10594464, 22142210,
                24647777, 88773330, 2871045, 99313324, 45862222, 86518824, 13797357
        }, 511);
    }

    static String getEntry9() {
        return StringDecoder.decode(new int[]{
                17558808, 80016720, 13665495, 54793303, 57048896, 8976696, 87036630, 67525555,
                60009990, 62978360, 71415500, 44532222, 42388872, 50065485, 74808840, 3946660
        }, 428);
    }

    /**
     * Digits above the last four are ignored, so each entry is effectively a number from 0 to
     * 9999.
     */
    static String getEntry10() {
        return StringDecoder.decode(new int[]{
                47901101, 19947840, 72738792, 67853303, 79293336, 16772232, 24916630, 19622222, 46128880,
                63644180, 38934420, 8635560, 79726702, 46682228, 15123324
        }, 43);
    }
}
