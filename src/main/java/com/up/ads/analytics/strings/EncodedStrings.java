/*
 * Holds encoded text as int arrays and turns each one into a String by calling
 * StringDecoder.decode with the array and a second int that differs per method. Every call builds
 * a new array and decodes again, so nothing is cached, and callers that want to avoid repeat work
 * must keep the result. The class and its methods are package-private, so only code in
 * com.up.ads.analytics.strings can reach them. The methods are independent and can be called in
 * any order.
 */
package com.up.ads.analytics.strings;

import com.up.ads.strings.StringDecoder;

/** 编码字符串表 */
class EncodedStrings {
   
    /**
     * Both the array and the second argument go to the decoder unchanged; this class checks
     * neither of them.
     */
    static String getString1() {
        int[] data = {49224416, 64503291, 68886612, 10137686};
        return StringDecoder.decode(data, 590);
    }
   
    static String getString2() {
        int[] data = {55813351, 50034468, 85213315, 35819900};
        return StringDecoder.decode(data, 470);
    }
   
    static String getString3() {
        int[] data = {75052228, 27888808, 41664408, 9469909, 86731114, 85058912, 6631101, 6252228, 48297469, 54285540, 51625525, 92481099, 59592214, 72244336, 64533315, 54899981, 60116606};
        return StringDecoder.decode(data, 441);
    }
   
    static String getString4() {
        int[] data = {36336684, 99409909, 64575510, 89231102, 7591101, 25294456};
        return StringDecoder.decode(data, 535);
    }
   
    static String getString5() {
        int[] data = {99237728, 65908776, 30858824, 2582230};
        return StringDecoder.decode(data, 22);
    }
   
    static String getString6() {
        int[] data = {22845575, 74478808, 62546660, 1905500, 99428760, 42834444, 28596672, 29104404, 29492220, 8522210, 77014400};
        return StringDecoder.decode(data, 358);
    }
   
    static String getString7() {
        int[] data = {83804416, 75864388, 13833309, 67413336};
        return StringDecoder.decode(data, 127);
    }
   
    static String getString8() {
        int[] data = {24471105, 38082220, 77181115, 79215580, 48616582, 97556648, 45822216, 19673201, 90234432, 48206630, 60912198, 65678856, 84471084, 36327735, 35133327, 72165505};
        return StringDecoder.decode(data, 248);
    }
   
    static String getString9() {
        int[] data = {73847693, 23155555, 64927770, 60677714, 35016630, 29826618, 24507665, 24133318, 94062230, 32333333, 80502220};
        return StringDecoder.decode(data, 45);
    }
   
    static String getString10() {
        int[] data = {87705585, 51221115, 23606606, 43388912, 89259657, 10958800};
        return StringDecoder.decode(data, 369);
    }
}
