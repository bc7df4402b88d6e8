/*
 * A second table of encoded text, built the same way as EncodedStrings. Each method creates a
 * fresh int array and returns StringDecoder.decode of it with a per-method second int, without
 * caching, so every call repeats the decode. Its getStringN methods are separate from the ones of
 * the same name in EncodedStrings: the same name in the two classes passes different arrays and
 * arguments. The class and its methods are package-private, limiting callers to this package.
 */
package com.up.ads.analytics.strings;

import com.up.ads.strings.StringDecoder;

/** 编码字符串表 */
class ExtraEncodedStrings {
   
    static String getString1() {
        int[] data = {37173345, 28393315, 80749990, 11785495, 6656606, 90262190, 83782232, 15807735, 69762218, 98817707};
        return StringDecoder.decode(data, 159);
    }
   
    static String getString2() {
        int[] data = {45336606, 48275590, 11404404, 22079990, 70774464, 53649756, 10263363, 5442224, 9253303};
        return StringDecoder.decode(data, 276);
    }
   
    static String getString3() {
        // getString3 and getString4 pass the largest arrays in this class, 27 ints each, against 4
        // to 12 in the other methods.
        int[] data = {55287728, 12452232, 96713348, 46894448, 99753345, 75078464, 80932094, 877329, 19551116, 55882228, 95977679, 26231099, 97039963, 84705230, 36777819, 55425560, 13183324, 49063348, 36461118, 94247322, 95676594, 41538888, 66195545, 92775235, 11776690, 24099909, 83457770};
        return StringDecoder.decode(data, 147);
    }
   
    static String getString4() {
        int[] data = {20403312, 44166696, 95196696, 99511112, 85716690, 46532116, 84901047, 47838376, 50074464, 30683342, 85746582, 62335495, 7249963, 3527322, 33488936, 34086672, 38046648, 88291116, 69822236, 25363138, 10182198, 57373333, 81454436, 97045235, 82448840, 20608880, 50272230};
        return StringDecoder.decode(data, 45);
    }
   
    static String getString5() {
        int[] data = {93732230, 31351101, 74841115, 36117805, 44374420, 94311111, 45336660, 65713219, 62125500};
        return StringDecoder.decode(data, 365);
    }
   
    static String getString6() {
        int[] data = {51081108, 28912194, 50517700, 97574464};
        return StringDecoder.decode(data, 322);
    }
   
    static String getString7() {
        int[] data = {33328792, 97158864, 52405525, 31166606, 14378880, 87093348, 77091084, 15913315, 8002218, 861101};
        return StringDecoder.decode(data, 419);
    }
   
    static String getString8() {
        int[] data = {97218912, 14823303, 98649918, 7365505, 49285570, 5142228, 81429909, 616684};
        return StringDecoder.decode(data, 15);
    }
   
    static String getString9() {
        int[] data = {98536618, 89174448, 32932190, 68595495, 36352216, 16563315, 37749891, 46065535, 89379855, 77064464, 88016690};
        return StringDecoder.decode(data, 445);
    }
   
    /**
     * Like every method here, its result depends only on the constants written inline, so editing
     * one array or argument changes only that method's string.
     */
    static String getString10() {
        int[] data = {24651114, 93389909, 69742204, 56773285, 63749891, 87986648, 25351105, 93726594, 85681107, 76453285, 92795580, 24276690};
        return StringDecoder.decode(data, 196);
    }
}
