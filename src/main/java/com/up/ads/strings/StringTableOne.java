package com.up.ads.strings;

/**
 * Each method decodes its table anew on every call, and nothing is cached.
 */
class StringTableOne {

    /**
     * The output has one byte per array entry. The key only affects entries whose thousands digit
     * is zero.
     */
    static String getEntry1() {
        return StringDecoder.decode(new int[]{
                55385360, 27981116, 52696696, 68664448, 20501067, 38365540, 52205525, 985505, 25214440,
                71795580, 89663216, 16358808, 14648864, 16725560, 9815505, 93454456, 15531032, 83666618,
                45898808, 5868928, 85372146, 43333336, 65868680, 52784456, 35757756, 19902116, 69253096
        }, 501);
    }

    /**
     * The key and the array form a pair; changing either one alone changes the resulting text.
     */
    static String getEntry2() {
        return StringDecoder.decode(new int[]{
                32465360, 56986696, 17442232, 42231112, 70826402, 20295540, 10051105,
                32667707, 60402220, 37051116, 25272144, 4807707, 61389972, 58087784,
                58844404, 51085570, 87334128, 28734416, 57838928, 82572232, 25543336,
                41791083, 84288808, 52827770, 83202200, 19447224, 22427756, 59369999,
                6692206, 50855245, 87615290, 85387224
        }, 360);
    }

    static String getEntry3() {
        return StringDecoder.decode(new int[]{
                38932144, 88374464, 15295580, 87403336, 4911067, 46289972, 8524420,
                80689909, 42261110, 16773348, 93793216, 55959909, 36265540, 42653336,
                60316606, 14931114, 85472064, 66421104, 48817812, 15963348, 72633336,
                93999747, 80201101, 28321110, 48207700, 45812064, 10788864, 33769999,
                39269927, 8787350, 36713174, 50225160
        }, 411);
    }

    /**
     * An entry below 10,000 keeps all its digits; the leading zero digits still count toward the
     * four.
     */
    static String getEntry4() {
        return StringDecoder.decode(new int[]{
                266432, 80481116, 19717812, 87258896, 65767469, 9586648, 7429945, 18462202,
                54477770, 88885580, 31966432, 28693303, 84143324, 37774448, 48497707,
                37075570, 76933096, 21512208, 1701116, 84747812, 33193336, 44013249,
                23753303, 58555550, 32099900, 60338256, 47073324, 80956666, 52581103,
                76175255, 30893174, 74674128
        }, 175);
    }

}
