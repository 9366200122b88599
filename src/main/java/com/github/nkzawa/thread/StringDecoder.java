/*
 * Decodes a string by XORing each character with a 16-bit slice of a generated key stream. On
 * first use, initTables builds byte-substitution and lookup tables and expands a 16-byte key into
 * 44 round words. It stores these with a fixed four-word starting block in cryptoTables. For every
 * eight characters, decryptString runs the block through ten table-driven rounds, feeds the output
 * back as the next block, and XORs the characters with it. Because the stream is the same on every
 * call, applying it twice restores the input.
 */
package com.github.nkzawa.thread;

public class StringDecoder {

    /**
     * Holds seven arrays built once by initTables, at indices 0 to 6 in this order: the
     * substitution bytes, four rotated lookup tables, the expanded key words and the starting
     * block.
     */
    private static Object[] cryptoTables = null;

    /**
     * Each call restarts from the same starting block, so the key stream depends only on character
     * position. Two inputs of equal length are XORed with the same stream.
     */
    public static final String decryptString(String str) {
        if (null == cryptoTables) {
            initTables();
        }

        int[] tableValueInts = (int[]) cryptoTables[6];
        int bufferA1 = tableValueInts[0];
        int bufferA2 = tableValueInts[1];
        int bufferA3 = tableValueInts[2];
        int bufferA4 = tableValueInts[3];
        int[] tableValues2 = (int[]) cryptoTables[5];
        int[] tableValues3 = (int[]) cryptoTables[1];
        int[] tableValues4 = (int[]) cryptoTables[2];
        int[] tableValues5 = (int[]) cryptoTables[3];
        int[] tableValues6 = (int[]) cryptoTables[4];
        byte[] sboxValues = (byte[]) cryptoTables[0];

        char[] chars = str.toCharArray();
        for (int k = 0, len = chars.length; k < len; k++) {
            // every eight characters the 128-bit block is encrypted again to produce the next key stream
            if (0 == k % 8) {
                // i walks the 44 expanded key words: four are used before the rounds and four in
                // each round after that.
                int i = 0;
                int count = 0;

                int in11 = bufferA1 ^ tableValues2[i++];
                int in12 = bufferA2 ^ tableValues2[i++];
                int in13 = bufferA3 ^ tableValues2[i++];
                int in14 = bufferA4 ^ tableValues2[i++];
                int out11;
                int out12;
                int out13;
                int out14;
                // Each pass does two full rounds, so the four passes cover rounds one to eight
                // with key words 4 to 35. A full round builds each output word from four table
                // lookups, one per byte, each taken from a different input word, and XORs in the
                // next key word.
                while (count < 8) {
                    out11 = tableValues3[in11 & 255] ^ tableValues4[(in12 >> 8) & 255]
                            ^ tableValues5[(in13 >> 16) & 255] ^ tableValues6[in14 >>> 24] ^ tableValues2[i++];
                    out12 = tableValues3[in12 & 255] ^ tableValues4[(in13 >> 8) & 255]
                            ^ tableValues5[(in14 >> 16) & 255] ^ tableValues6[in11 >>> 24] ^ tableValues2[i++];
                    out13 = tableValues3[in13 & 255] ^ tableValues4[(in14 >> 8) & 255]
                            ^ tableValues5[(in11 >> 16) & 255] ^ tableValues6[in12 >>> 24] ^ tableValues2[i++];
                    out14 = tableValues3[in14 & 255] ^ tableValues4[(in11 >> 8) & 255]
                            ^ tableValues5[(in12 >> 16) & 255] ^ tableValues6[in13 >>> 24] ^ tableValues2[i++];
                    count++;
                    in11 = tableValues3[out11 & 255] ^ tableValues4[(out12 >> 8) & 255]
                            ^ tableValues5[(out13 >> 16) & 255] ^ tableValues6[out14 >>> 24] ^ tableValues2[i++];
                    in12 = tableValues3[out12 & 255] ^ tableValues4[(out13 >> 8) & 255]
                            ^ tableValues5[(out14 >> 16) & 255] ^ tableValues6[out11 >>> 24] ^ tableValues2[i++];
                    in13 = tableValues3[out13 & 255] ^ tableValues4[(out14 >> 8) & 255]
                            ^ tableValues5[(out11 >> 16) & 255] ^ tableValues6[out12 >>> 24] ^ tableValues2[i++];
                    in14 = tableValues3[out14 & 255] ^ tableValues4[(out11 >> 8) & 255]
                            ^ tableValues5[(out12 >> 16) & 255] ^ tableValues6[out13 >>> 24] ^ tableValues2[i++];
                    count++;
                }

                // The ninth full round uses key words 36 to 39. Its last lookup reads word 39
                // without advancing i, so the ++i below starts at 40.
                out11 = tableValues3[in11 & 255] ^ tableValues4[(in12 >> 8) & 255]
                        ^ tableValues5[(in13 >> 16) & 255] ^ tableValues6[in14 >>> 24] ^ tableValues2[i++];
                out12 = tableValues3[in12 & 255] ^ tableValues4[(in13 >> 8) & 255]
                        ^ tableValues5[(in14 >> 16) & 255] ^ tableValues6[in11 >>> 24] ^ tableValues2[i++];
                out13 = tableValues3[in13 & 255] ^ tableValues4[(in14 >> 8) & 255]
                        ^ tableValues5[(in11 >> 16) & 255] ^ tableValues6[in12 >>> 24] ^ tableValues2[i++];
                out14 = tableValues3[in14 & 255] ^ tableValues4[(in11 >> 8) & 255]
                        ^ tableValues5[(in12 >> 16) & 255] ^ tableValues6[in13 >>> 24] ^ tableValues2[i];

                // The final round substitutes each byte through the byte table instead of the word
                // tables, and XORs key words 40 to 43. The result replaces the block, so the next
                // group of eight characters encrypts this output.
                bufferA1 =
                        (sboxValues[out11 & 255] & 255)
                                ^ ((sboxValues[(out12 >> 8) & 255] & 255) << 8)
                                ^ ((sboxValues[(out13 >> 16) & 255]  & 255) << 16)
                                ^ (sboxValues[out14 >>> 24] << 24)
                                ^ tableValues2[++i];
                bufferA2 = (sboxValues[out12 & 255] & 255) ^ ((sboxValues[(out13 >> 8) & 255] & 255) << 8)
                        ^ ((sboxValues[(out14 >> 16) & 255] & 255) << 16) ^ (sboxValues[out11 >>> 24] << 24)
                        ^ tableValues2[++i];
                bufferA3 = (sboxValues[out13 & 255] & 255) ^ ((sboxValues[(out14 >> 8) & 255] & 255) << 8)
                        ^ ((sboxValues[(out11 >> 16) & 255] & 255) << 16) ^ (sboxValues[out12 >>> 24] << 24)
                        ^ tableValues2[++i];
                bufferA4 = (sboxValues[out14 & 255] & 255) ^ ((sboxValues[(out11 >> 8) & 255] & 255) << 8)
                        ^ ((sboxValues[(out12 >> 16) & 255] & 255) << 16) ^ (sboxValues[out13 >>> 24] << 24)
                        ^ tableValues2[++i];
            }

            // Each 32-bit word covers two characters. Even positions take its upper 16 bits and
            // odd positions its lower 16, because the char cast keeps only the low 16 bits. For k
            // = 9, k % 8 is 1, so that character is XORed with the low half of the second block's
            // first word.
            switch (k % 8) {
                case 0:
                    chars[k] = (char) (bufferA1 >> 16 ^ chars[k]);
                    break;
                case 1:
                    chars[k] = (char) (bufferA1 ^ chars[k]);
                    break;
                case 2:
                    chars[k] = (char) (bufferA2 >> 16 ^ chars[k]);
                    break;
                case 3:
                    chars[k] = (char) (bufferA2 ^ chars[k]);
                    break;
                case 4:
                    chars[k] = (char) (bufferA3 >> 16 ^ chars[k]);
                    break;
                case 5:
                    chars[k] = (char) (bufferA3 ^ chars[k]);
                    break;
                case 6:
                    chars[k] = (char) (bufferA4 >> 16 ^ chars[k]);
                    break;
                case 7:
                    chars[k] = (char) (bufferA4 ^ chars[k]);
                    break;
            }
        }

        return new String(chars);
    }

    /**
     * Builds every table from arithmetic on byte values rather than stored data, then expands the
     * key.
     */
    private static final void initTables() {
        byte[] tableValues9 = new byte[16];

        int e = 1;
        int f = 256;
        int l_e = 1;
        int k = 30;

        byte tableValues1[] = new byte[256];
        int tableValues2[] = new int[256];
        int tableValues3[] = new int[256];
        int tableValues4[] = new int[256];
        int tableValues5[] = new int[256];
        int tableValues6[] = new int[k];

        int[] tableValues7 = new int[4];
        tableValues7[0] = 238173009;
        tableValues7[1] = 999546016;
        tableValues7[2] = -1832049680;
        tableValues7[3] = -1939031020;

        int sboxValues[] = new int[256];


        // Each step XORs e with its doubled value. When bit 7 was set, it also XORs in 283, which
        // clears bit 8 and keeps e below 256. The loop records 256 successive values.
        for (int i = 0; i < 256; i++) {
            sboxValues[i] = e;
            e ^= (e << 1) ^ ((e >>> 7) * 283);
        }

        // Index 0 is set on its own because the loop below only writes indices read from the power
        // table.
        tableValues1[0] = 99;

        for (int j = 0; j < 255; j++) {
            l_e = sboxValues[255 - j];
            l_e |= l_e << 8;
            // Doubling the byte into 16 bits makes the right shifts act as rotations within the
            // low byte. The byte cast then drops everything above it.
            tableValues1[sboxValues[j]] = (byte) (l_e ^ (l_e >> 4 ^ l_e >> 5 ^ l_e >> 6 ^ l_e >> 7 ^ 99));
        }

        int lr = 0;
        int rr = 1;

        // Packs each substituted byte s with its doubled value d as the word
        // ((s^d)<<24)|(s<<16)|(s<<8)|d. It then stores that word rotated left by 8, 16 and 24
        // bits, so a round fetches the contribution of any byte position with one lookup.
        for (int i = 0; i < f; i++) {
            lr = tableValues1[i] & 255;
            rr = (lr << 1) ^ ((lr >>> 7) * 283);
            lr = ((lr ^ rr) << 24) ^ (lr << 16) ^ (lr << 8) ^ rr;
            tableValues2[i] = lr & 0xffffffff;
            tableValues3[i] = (tableValues2[i] << 8) | (tableValues2[i] >>> (32 - 8));
            tableValues4[i] = (tableValues2[i] << 16) | (tableValues2[i] >>> (32 - 16));
            tableValues5[i] = (tableValues2[i] << 24) | (tableValues2[i] >>> (32 - 24));
        }

        l_e = 1;

        // Stores thirty successive doublings of 1. Key expansion reads only the first ten, one for
        // each fourth word from 4 to 40.
        for (int i = 0; i < k; i++) {
            tableValues6[i] = l_e;
            l_e = (l_e << 1) ^ ((l_e >>> 7) * 283);
        }

        try {
            System.arraycopy(emptyBytes(mixLong(constantKey()) ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L),
                    0, tableValues9, 0, 8);
        } catch (Exception ex) {
            // emptyBytes returns an empty array, so the first eight key bytes stay zero
        } finally {
            // These are set in finally so the upper eight key bytes are filled whether or not the
            // copy above completed.
            tableValues9[8] = -74;
            tableValues9[9] = -38;
            tableValues9[10] = -102;
            tableValues9[11] = 84;
            tableValues9[12] = 51;
            tableValues9[13] = -52;
            tableValues9[14] = -100;
            tableValues9[15] = -111;
        }

        // Four key words and ten rounds give (10 + 1) * 4 = 44 expanded words, which matches what
        // decryptString consumes.
        int kl = 4;
        int rounds = kl + 6;

        int[] tableValues8 = new int[(rounds + 1) * 4];

        // Packs the key bytes little-endian: bytes 0 to 3 form word 0, with byte 0 lowest. The top
        // byte needs no mask because the shift by 24 pushes its sign bits out.
        for (int i = 0, j = 0; j < 16; i++, j += 4) {
            tableValues8[i] = tableValues9[j] & 255
                    | (tableValues9[j + 1] & 255) << 8
                    | (tableValues9[j + 2] & 255) << 16
                    | tableValues9[j + 3] << 24;
        }

        int total = (rounds + 1) << 2;

        // Each word is word i - 4 XORed with the previous word. At every fourth word, the previous
        // word is first rotated by 8 bits, byte-substituted and XORed with a constant, so i = 4
        // uses constant index 0 and i = 40 uses index 9.
        for (int i = kl; i < total; i++) {
            int y0 = tableValues8[i - 1];
            if (i % kl == 0) {
                y0 = readWord(tableValues1, rotateRight(y0, 8)) ^ tableValues6[i / kl - 1];
            } else if (kl > 6 && i % kl == 4) {
                y0 = readWord(tableValues1, y0);
            }
            tableValues8[i] = tableValues8[i - kl] ^ y0;
        }

        cryptoTables = new Object[7];
        cryptoTables[0] = tableValues1;
        cryptoTables[1] = tableValues2;
        cryptoTables[2] = tableValues3;
        cryptoTables[3] = tableValues4;
        cryptoTables[4] = tableValues5;
        cryptoTables[5] = tableValues8;
        cryptoTables[6] = tableValues7;
    }

    /**
     * Substitutes each of the four bytes of n through the byte table, keeping each byte in its
     * position.
     */
    private static final int readWord(byte[] tableValues1, int n) {

        int result = tableValues1[14] << 16;

        try {
            result = tableValues1[n & 255] & 255 | (tableValues1[n >> 8 & 255]
                    & 255) << 8
                    | (tableValues1[n >> 16 & 255] & 255) << 16
                    | tableValues1[n >> 24 & 255] << 24;
        } catch (Exception e) {
            try {
                return tableValues1[n & 127] >> 8;
            } catch (Exception e2) {
                //NOP
            }
        }
        return result;
    }

    /**
     * Java keeps only the low five bits of a shift count, so n << -8 shifts by 24. For example,
     * rotateRight(0x11223344, 8) gives 0x44112233.
     */
    private static final int rotateRight(int n, int d) {
        return (n >>> d) | (n << (-d));
    }

    private static final byte[] emptyBytes(long n) {
        return new byte[]{};
    }

    private static final long mixLong(long n) {
        long result = 1315676819692979099L;
        long shifted = result + n >> 24;
        return result;
    }

    private static final long constantKey() {
        return -5270730727446766447L;
    }
}
