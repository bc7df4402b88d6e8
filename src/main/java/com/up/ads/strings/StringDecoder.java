package com.up.ads.strings;

public class StringDecoder {
	// Each entry keeps its last four digits: the thousands digit is a divisor,
	// the rest the value; a zero divisor means the value is shifted by the key.
	public static String decode(final int[] input, final int add) {
		if (input == null || input.length == 0)
			return "";
		byte[] output = new byte[input.length];
		for (int i = 0; i < input.length; i++) {
			// Only the last four digits matter, so higher digits can change without changing the
			// output.
			final int originalData = input[i] % 10000;
			final int dataRank = originalData / 1000;
			final int dataValue = originalData % 1000;
			if (dataRank == 0)
				output[i] = (byte) (dataValue - add);
			else
				output[i] = (byte) (dataValue / dataRank);
		}
		// Bytes become text through the platform default charset.
		return new String(output);
	}
}
