package com.up.ads.strings;

/**
 * Every call decodes again, so callers that need a value repeatedly pay the loop each time.
 */
class StringTableThree {

    /**
     * The key is used only for entries whose thousands digit is zero; the other entries divide
     * instead.
     */
    static String getEntry1() {
        return StringDecoder.decode(new int[]{
                26809855, 66248760, 82325515, 96352194, 78158840, 73753300
        }, 100);
    }

    static String getEntry2() {
        return StringDecoder.decode(new int[]{
                90173285, 77662190, 53337714, 51151098, 69916570, 34512196, 80737819, 92793363,
                95518808, 5126684, 60964380, 54342210, 32138800
        }, 257);
    }

    static String getEntry3() {
        return StringDecoder.decode(new int[]{
                92109873, 87946660, 27498800, 65425570, 82574444, 48445525, 93588800
        }, 563);
    }

    /**
     * The output is a byte array turned into text with the default charset, so the result depends
     * on that charset for bytes above 127.
     */
    static String getEntry4() {
        return StringDecoder.decode(new int[]{
                59098760, 1635475, 42705555, 40864460
        }, 232);
    }

    static String getEntry5() {
        return StringDecoder.decode(new int[]{
                71229855, 13639855, 15411097, 7052212, 96814380, 41818840, 78957700
        }, 392);
    }

    static String getEntry6() {
        return StringDecoder.decode(new int[]{
                76264380, 5542190, 61829972, 23704388, 2854440, 53958824, 11007819, 2727679,
                93692206, 65374404
        }, 68);
    }

    static String getEntry7() {
        return StringDecoder.decode(new int[]{
                50199855, 61931095, 87312194, 47418816, 64766570, 3361105, 54619900
        }, 198);
    }

    static String getEntry8() {
        return StringDecoder.decode(new int[]{
                6019855, 28437665, 32033354, 80473303, 392228, 16799855, 46907693, 95528888,
                59764400, 52381101
        }, 473);
    }

    static String getEntry9() {
        return StringDecoder.decode(new int[]{
                60142190, 20893285, 53422222, 6053342, 71781105, 59691101, 32493330, 9048928,
                54944388, 34301116, 54121105, 3396666, 48444440
        }, 438);
    }

    /**
     * Editing any digit above the last four of an entry leaves this result unchanged.
     */
    static String getEntry10() {
        return StringDecoder.decode(new int[]{
                19244380, 80416570, 60928944, 43203303, 47222228, 26561095, 35551110, 84477679,
                16862218, 84042202
        }, 461);
    }
}
