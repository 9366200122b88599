/*
 * Turns encoded string constants back into text by XOR-ing each char with a keystream made by
 * AES-style block encryption. The first decrypt call runs initTables, which builds the S-box, four
 * mixing tables, the round-constant list and the expanded round keys, and stores them in the
 * static tables array. Each decrypt then starts from the stored starting state, encrypts it with
 * those tables to get four 32-bit words, uses them for the next 8 chars, and re-encrypts its own
 * output for every further 8 chars. Decoded text has the same length as the input.
 */
package com.dortevia.sdk;

/**
 * Decodes the SDK's encoded string constants by XOR-ing them with an AES-generated keystream.
 */
public class StringDecoder {
    /**
     * Null until the first decrypt; after that it holds the arrays decrypt unpacks by index.
     */
    private static Object[] tables;


    public static final String decrypt(String encoded) {
        if(tables == null) {
            initTables();
        }

        // The state words are locals, so every call restarts the keystream from the same starting
        // state no matter what was decoded before.
        int[] iv = (int[]) tables[6];
        int s0 = iv[0];
        int s1 = iv[1];
        int s2 = iv[2];
        int s3 = iv[3];
        int[] roundKeys = (int[]) tables[5];
        int[] t0 = (int[]) tables[1];
        int[] t1 = (int[]) tables[2];
        int[] t2 = (int[]) tables[3];
        int[] t3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;

        while(index < length) {
            // Every 8 chars the state is encrypted again to produce the next keystream block
            if(index % 8 == 0) {
                // First key addition uses round-key words 0 to 3.
                int a0 = s0 ^ roundKeys[0];
                int a1 = s1 ^ roundKeys[1];
                int a2 = s2 ^ roundKeys[2];
                int a3 = s3 ^ roundKeys[3];
                int round;

                // Runs with round = 4, 12, 20 and 28, two table rounds each, and leaves round at
                // 36 for one more table round below.
                for(round = 4; round < 36; round += 8) {
                    int b0 = t0[a0 & 255] ^ t1[a1 >> 8 & 255] ^ t2[a2 >> 16 & 255] ^ t3[a3 >>> 24] ^ roundKeys[round];
                    int b1 = t0[a1 & 255] ^ t1[a2 >> 8 & 255] ^ t2[a3 >> 16 & 255] ^ t3[a0 >>> 24] ^ roundKeys[round + 1];
                    int b2 = t0[a2 & 255] ^ t1[a3 >> 8 & 255] ^ t2[a0 >> 16 & 255] ^ t3[a1 >>> 24] ^ roundKeys[round + 2];
                    int b3 = t0[a3 & 255] ^ t1[a0 >> 8 & 255] ^ t2[a1 >> 16 & 255] ^ t3[a2 >>> 24] ^ roundKeys[round + 3];
                    int next = round + 4;
                    a0 = t0[b0 & 255] ^ t1[b1 >> 8 & 255] ^ t2[b2 >> 16 & 255] ^ t3[b3 >>> 24] ^ roundKeys[next];
                    a1 = t0[b1 & 255] ^ t1[b2 >> 8 & 255] ^ t2[b3 >> 16 & 255] ^ t3[b0 >>> 24] ^ roundKeys[next + 1];
                    a2 = t0[b2 & 255] ^ t1[b3 >> 8 & 255] ^ t2[b0 >> 16 & 255] ^ t3[b1 >>> 24] ^ roundKeys[next + 2];
                    a3 = t0[b3 & 255] ^ t1[b0 >> 8 & 255] ^ t2[b1 >> 16 & 255] ^ t3[b2 >>> 24] ^ roundKeys[next + 3];
                }

                int b0 = t0[a0 & 255] ^ t1[a1 >> 8 & 255] ^ t2[a2 >> 16 & 255] ^ t3[a3 >>> 24] ^ roundKeys[round];
                int b1 = t0[a1 & 255] ^ t1[a2 >> 8 & 255] ^ t2[a3 >> 16 & 255] ^ t3[a0 >>> 24] ^ roundKeys[round + 1];
                int b2 = t0[a2 & 255] ^ t1[a3 >> 8 & 255] ^ t2[a0 >> 16 & 255] ^ t3[a1 >>> 24] ^ roundKeys[round + 2];
                int b3 = t0[a3 & 255] ^ t1[a0 >> 8 & 255] ^ t2[a1 >> 16 & 255] ^ t3[a2 >>> 24] ^ roundKeys[round + 3];
                int last = round + 4;
                // The last round uses only the S-box with round keys 40 to 43; the & 255 masks
                // stop sign extension of the bytes, and the top byte needs no mask because
                // shifting by 24 drops its sign bits.
                s0 = (sbox[b0 & 255] & 255 ^ (sbox[b1 >> 8 & 255] & 255) << 8 ^ (sbox[b2 >> 16 & 255] & 255) << 16 ^ sbox[b3 >>> 24] << 24 ^ roundKeys[last + 0]);
                s1 = (sbox[b1 & 255] & 255 ^ (sbox[b2 >> 8 & 255] & 255) << 8 ^ (sbox[b3 >> 16 & 255] & 255) << 16 ^ sbox[b0 >>> 24] << 24 ^ roundKeys[last + 1]);
                s2 = (sbox[b2 & 255] & 255 ^ (sbox[b3 >> 8 & 255] & 255) << 8 ^ (sbox[b0 >> 16 & 255] & 255) << 16 ^ sbox[b1 >>> 24] << 24 ^ roundKeys[last + 2]);
                s3 = (sbox[b3 & 255] & 255 ^ (sbox[b0 >> 8 & 255] & 255) << 8 ^ (sbox[b1 >> 16 & 255] & 255) << 16 ^ sbox[b2 >>> 24] << 24 ^ roundKeys[last + 3]);
            }

            // Each state word covers two chars: the cast to char keeps the low 16 bits, so the
            // shift by 16 gives an even position the high half and the odd position after it the
            // low half; index 3, for example, uses the low half of s1.
            switch(index % 8) {
                case 0:
                    chars[index] = (char)(s0 >> 16 ^ chars[index]);
                    break;
                case 1:
                    chars[index] = (char)(s0 ^ chars[index]);
                    break;
                case 2:
                    chars[index] = (char)(s1 >> 16 ^ chars[index]);
                    break;
                case 3:
                    chars[index] = (char)(s1 ^ chars[index]);
                    break;
                case 4:
                    chars[index] = (char)(s2 >> 16 ^ chars[index]);
                    break;
                case 5:
                    chars[index] = (char)(s2 ^ chars[index]);
                    break;
                case 6:
                    chars[index] = (char)(s3 >> 16 ^ chars[index]);
                    break;
                case 7:
                    chars[index] = (char)(s3 ^ chars[index]);
            }

            ++index;
        }

        return new String(chars);
    }

    /**
     * The condition is always true, so the result is value rotated right by distance; Java takes
     * shift counts mod 32, so -8 acts as a left shift by 24.
     */
    private static final int rotateRight(int value, int distance) {
        int shifted = distance + value >> 24;
        return 0 == 0?value << -distance | value >>> distance:value + shifted;
    }

    /**
     * Passes each of the four bytes of word through the S-box and keeps their positions; the top
     * byte needs no mask because shifting by 24 drops its sign bits.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int fallback = sbox[14] << 16;

        try {
            return (sbox[word & 255] & 255 | (sbox[word >> 8 & 255] & 255) << 8 | (sbox[word >> 16 & 255] & 255) << 16 | sbox[word >> 24 & 255] << 24);
        } catch (Exception e) {
            try {
                return sbox[word & 127] >> 8;
            } catch (Exception e2) {
                return fallback;
            }
        }
    }

    private static final byte[] longToBytes(long value) {
        byte[] bytes = new byte[0];
        return bytes;
    }

    private static final long scrambleLong(long value) {
        long base = 8801932780586271214L;
        long shifted = base + value >> 24;
        return 0 == 0?base:value + shifted;
    }

    private static final long seedConstant() {
        return 6001348279711907272L;
    }

    /**
     * Must run before decrypt reads tables; it builds everything from scratch with no inputs but
     * the key bytes set below.
     */
    private static final void initTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];
        int value = 1;

        for(int i = 0; i < 256; ++i) {
            powers[i] = value;
            // Each step multiplies by 3 in the 8-bit field, reducing when the value overflows 8
            // bits, so powers[255 - i] is the inverse of powers[i].
            value = value ^ value << 1 ^ (value >>> 7) * 283;
        }

        for(int i = 0; i < 255; ++i) {
            int x = powers[255 - i];
            x |= x << 8;
            // Copying x into its upper byte lets the right shifts act as 8-bit rotations, and the
            // byte cast keeps only the low 8 bits.
            sbox[powers[i]] = (byte)(x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 99);
        }

        // The loop only writes at nonzero powers, so entry 0 is set here.
        sbox[0] = 99;

        for(int i = 0; i < 256; ++i) {
            int s = sbox[i] & 255;
            int doubled = s << 1 ^ (s >>> 7) * 283;
            // Bytes from low to high are 2s, s, s and 3s; t1 to t3 hold the same word rotated left
            // by 8, 16 and 24 bits.
            int word = s << 16 ^ s << 8 ^ doubled ^ (s ^ doubled) << 24;
            t0[i] = word;
            t1[i] = word << 8 | word >>> -8;
            t2[i] = word << 16 | word >>> -16;
            t3[i] = word << 24 | word >>> -24;
        }

        int rconValue = 1;

        // Successive doublings; with four key words expansion reads only rcon[0] to rcon[9].
        for(int i = 0; i < 30; ++i) {
            rcon[i] = rconValue;
            rconValue = rconValue << 1 ^ (rconValue >>> 7) * 283;
        }

        byte[] key = new byte[16];

        try {
            System.arraycopy(longToBytes(scrambleLong(seedConstant()) ^ (Long.MAX_VALUE - System.currentTimeMillis()) >> 63 & 1L), 0, key, 0, 8);
        } catch (Exception e) {
            // longToBytes yields no bytes, so the lower half of the key stays zero
        } finally {
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }

        // AES-128 key expansion
        int keyWords = 4;
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];

        // Packs each 4 key bytes into a word with the first byte lowest.
        for(int word = 0, offset = 0; offset < 16; offset += 4, ++word) {
            roundKeys[word] = key[offset] & 255 | (key[offset + 1] & 255) << 8 | (key[offset + 2] & 255) << 16 | key[offset + 3] << 24;
        }

        // (10 + 1) * 4 = 44 words, the count the last round in decrypt reaches with index 43.
        int total = rounds + 1 << 2;

        for(int i = keyWords; i < total; ++i) {
            int temp = roundKeys[i - 1];
            // Every fourth word is rotated, passed through the S-box and XOR-ed with the next
            // round constant before being combined with the word four back.
            if(i % keyWords == 0) {
                temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[i / keyWords - 1];
            } else if(keyWords > 6 && i % keyWords == 4) {
                temp = substituteWord(sbox, temp);
            }

            roundKeys[i] = roundKeys[i - keyWords] ^ temp;
        }

        int[] iv = new int[]{0, 0, 0, 0};
        // The array order must match the indices decrypt reads: 0 the S-box, 1 to 4 the mixing
        // tables, 5 the round keys, 6 the starting state.
        tables = new Object[]{sbox, t0, t1, t2, t3, roundKeys, iv};
    }


}
