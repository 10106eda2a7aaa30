/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes it back, using a forward
 * alphabet and a 256-entry reverse table that the static initializer builds once. Decoding skips
 * every character the table maps to -1, including '=' and whitespace, and sizes its output from
 * how many characters remain.
 */
package com.kx.androidsdk;

public class Base64Util {
    /**
     * Defines the alphabet.
     */
    private static char[] alphabet;
    /**
     * Defines the codes.
     */
    private static byte[] codes;


    static {
        // Index 64 holds the padding '=' that encode picks for missing bytes.
        alphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a',
                'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
                'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
                't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1',
                '2', '3', '4', '5', '6', '7', '8', '9', '+',
                '/', '='};

        int index = 0;
        // Reverse lookup by character code: 'A'-'Z' map to 0-25, 'a'-'z' to 26-51 and '0'-'9' to
        // 52-61; every other entry, '=' included, stays -1, and decode skips those characters.
        codes = new byte[256];
        for (index = 0; index < 256; index++) {
            codes[index] = -1;
        }
        for (index = 65; index <= 90; index++) {
            codes[index] = (byte) (index - 65);
        }
        for (index = 97; index <= 122; index++) {
            codes[index] = (byte) (index + 26 - 97);
        }
        for (index = 48; index <= 57; index++) {
            codes[index] = (byte) (index + 52 - 48);
        }
        codes[43] = 62;
        codes[47] = 63;
    }


    public static String encode(byte[] data) {
        return encode(data, data.length);
    }

    public static String encode(byte[] buf, int len) {
        // Four characters for each started group of three bytes, so len 4 gives 8.
        char[] out = new char[(len + 2) / 3 * 4];
        int i = 0;
        int index = 0;
        while (i < len) {
            boolean padThird = true;
            boolean padFourth = true;
            // Packs up to three bytes into 24 bits, with missing bytes left as zero; the single
            // byte 0x4D becomes TQ==.
            int b = (buf[i] & 255) << 8;
            if (i + 1 < len) {
                b |= buf[i + 1] & 255;
                padThird = false;
            }
            b <<= 8;
            if (i + 2 < len) {
                b |= buf[i + 2] & 255;
                padFourth = false;
            }
            out[index + 3] = alphabet[padFourth ? 64 : b & 63];
            b >>= 6;
            out[index + 2] = alphabet[padThird ? 64 : b & 63];
            b >>= 6;
            out[index + 1] = alphabet[b & 63];
            b >>= 6;
            out[index] = alphabet[b & 63];

            i += 3;
            index += 4;
        }

        return new String(out);
    }

    public static byte[] decode(String str) {
        int len = str.length();
        // Counts only the characters decode will use; a char above 255 is tested first, so it
        // never indexes codes.
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) > 255 || codes[str.charAt(i)] < 0)
                --len;
        }

        // Each full quad gives 3 bytes, and a leftover of 3 or 2 chars gives 2 or 1 more; for TQ==
        // len is 2, so size is 1.
        int size = len / 4 * 3;

        if (len % 4 == 3) {
            size += 2;
        }

        if (len % 4 == 2) {
            size += 1;
        }

        byte[] out = new byte[size];

        int shift = 0;
        int accum = 0;
        int index = 0;

        for (int i = 0; i < str.length(); ++i) {
            int value = -1;
            if (str.charAt(i) > 255) {
                value = -1;
            } else {
                value = codes[str.charAt(i)];
            }

            // Adds 6 bits per character and emits a byte once 8 are pending; bits shifted past the
            // top of the int are never read again.
            if (value >= 0) {
                accum <<= 6;
                shift += 6;
                accum |= value;
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) (accum >> shift & 255);
                }
            }
        }
        if (index != out.length) {
            return new byte[0];
        }
        return out;
    }


}
