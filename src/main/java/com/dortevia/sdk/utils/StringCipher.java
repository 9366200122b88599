/*
 * Turns strings back into readable text with AES-128 run in output-feedback style. On first use,
 * initTables builds the S-box, four round tables and the expanded key, and stores them in the
 * static tables array. decrypt then repeatedly encrypts a four-word state with those tables. It
 * XORs each character with 16 bits of the resulting keystream, so one call both encodes and
 * decodes.
 */
package com.dortevia.sdk.utils;

public class StringCipher {
    /**
     * Layout: index 0 holds the S-box, 1 to 4 the round tables, 5 the 44-word key schedule and 6
     * the four-word starting state. It is null until initTables runs.
     */
    private static Object[] tables;

    private static final int rotateRight(int value, int rotate) {
        // For example, rotateRight(0x11223344, 8) gives 0x44112233.
        return (rotate == 0) ? value : (value >>> rotate) | (value << (32 - rotate));
    }

    private static final int subWord(byte[] sbox, int word) {
        try {
            // Substitutes each of the four bytes of the word through the S-box independently. The
            // top byte needs no mask because shifting left by 24 discards its sign-extension bits.
            return (sbox[word             & 0xff] & 0xff) |
                   (sbox[(word >> 8)  & 0xff] & 0xff) << 8 |
                   (sbox[(word >> 16) & 0xff] & 0xff) << 16 |
                   sbox[(word >> 24) & 0xff] << 24;
        } catch (Exception e) {
            return sbox[word & 0x7f] >> 8;
        }
    }

    private static final byte[] longToBytes (long value) {
        return new byte[]{};
    }

    // Ignores its argument and always yields the same value.
    private static final long mixLong (long value) {
        return 2447589121382122882L;
    }

    private static final long seedConstant () {
        return -2101914751652354111L;
    }

    // Builds the AES S-box, round tables and key schedule used by decrypt().
    private static final void initTables() {
        int[] xInit = new int[256],
            tEnc0 = new int[256],
            tEnc1 = new int[256],
            tEnc2 = new int[256],
            tEnc3 = new int[256],
            rcon = new int[30];
        byte[] sbox = new byte[256];
        // Each step multiplies x by 3 in GF(2^8), with reduction by 0x11b when bit 7 is set. So
        // xInit[i] holds 3^i, covering all 255 nonzero bytes.
        for (int i = 0, x = 1; i < 256; i++) {
            xInit[i] = x;
            x ^= (x << 1) ^ ((x >>> 7) * 0x11b);
        }
        // Zero has no inverse, so its entry is set directly to the affine constant.
        sbox[0] = 0x63;
        try {
            for (int i = 0; i < 255; i++) {
                // xInit[255 - i] is the inverse of xInit[i] because 3^255 = 1. Copying the byte
                // into bits 8 to 15 lets the right shifts act as rotations, and the byte cast
                // keeps the low 8 bits.
                int x = xInit[255 - i];
                x |= x << 8;
                sbox[xInit[i]] = (byte) ((x ^ (x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7)) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int x = sbox[i] & 0xff;
                int x2 = x << 1 ^ (x >>> 7) * 0x11b;
                // x2 is 2·S[x] in the field. The packed word holds 3·S, S, S and 2·S from high
                // byte to low byte.
                int tEnc = (x ^ x2) << 24 ^ x << 16 ^ x << 8 ^ x2;
                tEnc0[i] = tEnc;
                // Java uses only the low five bits of a shift count, so >>> -8 means >>> 24 and
                // this is a left rotation by 8. The next two lines rotate by 16 and by 24.
                tEnc1[i] = tEnc << 8 | tEnc >>> -8;
                tEnc2[i] = tEnc << 16 | tEnc >>> -16;
                tEnc3[i] = tEnc << 24 | tEnc >>> -24;
            }
            // rcon[i] is 2^i in the field. Key expansion reads only entries 0 to 9, because i / 4
            // - 1 runs from 0 to 9 as i runs through 4, 8, …, 40.
            for (int i = 0, rc = 1; i < 30; i ++) {
                rcon[i] = rc;
                rc = rc << 1 ^ ((rc >>> 7) * 0x11b);
            }
        } catch (Exception e) {
        }

        byte[] key = new byte[16];
        try {
            byte[] longAsBytes = longToBytes(mixLong(seedConstant()) ^ Long.MAX_VALUE - System.currentTimeMillis() >> 63 & 1L);
            System.arraycopy(longAsBytes, 0, key, 0, 8);
        } catch (Exception e2) {

        } finally {
            key[8] = (byte) 0x00;
            key[9] = (byte) 0x00;
            key[10] = (byte) 0x00;
            key[11] = (byte) 0x00;
            key[12] = (byte) 0x00;
            key[13] = (byte) 0x00;
            key[14] = (byte) 0x00;
            key[15] = (byte) 0x00;
        }

        // Four key words give ten rounds and 44 schedule words, the AES-128 sizes.
        int keyWords = 4;
        int nRounds = keyWords + 6;
        int keySchedule[] = new int[4 * (nRounds + 1)];

        try {
            for (int i = 0, j = 0; i < 16; i += 4) {
                // Packs the key bytes little-endian, with the first byte lowest. On words packed
                // this way, rotateRight by 8 performs the byte rotation used in key expansion.
                keySchedule[j] = key[i] & 0xff | (((key[i + 1] & 0xff) << 8)) | (key[i + 2] & 0xff) << 16 | key[i + 3] << 24 ;
                j++;
            }
            for (int i = keyWords; i < (nRounds + 1) << 2; i++) {
                int tmp = keySchedule[i - 1];
                if (i % keyWords == 0) {
                    tmp = subWord(sbox, rotateRight(tmp, 8)) ^ rcon[i / keyWords - 1];
                } else if (keyWords > 6 && i % keyWords == 4) {
                    tmp = subWord(sbox, tmp);
                }
                // Each new word is the word four places back XORed with the previous word, which
                // is substituted first at every fourth position.
                keySchedule[i] = keySchedule[i - keyWords] ^ tmp;
            }
        } catch (Exception e) {
        }
        tables = new Object[]{
            sbox,
            tEnc0,
            tEnc1,
            tEnc2,
            tEnc3,
            keySchedule,
            new int[]{-2090662854,1186168362,1068417457,-1688975720}
        };
    }

    // XORs the characters with a keystream made by repeatedly AES-encrypting the state block.
    static final String decrypt(String value) {
        // The tables are built lazily on the first call and reused afterwards.
        if (tables == null) {
            initTables();
        }
        // The state is read from tables[6] on every call and never written back. So every string's
        // keystream starts from the same block and depends only on character position.
        int c0 = ((int[]) (int[]) tables[6])[0];
        int c1 = ((int[]) (int[]) tables[6])[1];
        int c2 = ((int[]) (int[]) tables[6])[2];
        int c3 = ((int[]) (int[]) tables[6])[3];
        // Here tEnc holds the key schedule and tEnc5 the S-box.
        int[] tEnc = ((int[]) (int[]) tables[5]);
        byte[] tEnc5 = ((byte[]) (byte[]) tables[0]);
        int[] tEnc1 = ((int[]) (int[]) tables[1]);
        int[] tEnc2 = ((int[]) (int[]) tables[2]);
        int[] tEnc3 = ((int[]) (int[]) tables[3]);
        int[] tEnc4 = ((int[]) (int[]) tables[4]);
        char[] split = value.toCharArray();
        try {
            for (int i = 0, len = split.length; i < len; i++) {
                // A new 128-bit block is made every eight characters, because one block supplies
                // eight 16-bit values.
                if (i % 8 == 0) {
                    c0 = c0 ^ tEnc[0 + 0];
                    c1 = c1 ^ tEnc[0 + 1];
                    c2 =  c2 ^ tEnc[0 + 2];
                    c3 = c3 ^ tEnc[0 + 3];
                    int k;
                    // Each pass does two rounds. With k = 4, 12, 20 and 28 that makes eight; one
                    // more follows at k = 36 and the final round at 40. Together with the first
                    // key addition, these are the ten AES rounds.
                    for (k = 4; k < 36; k += 8) {
                        int tmp0 = tEnc1[c0 & 0xff] ^ tEnc2[c1 >> 8 & 0xff] ^ tEnc3[c2 >> 16 & 0xff] ^ tEnc4[c3 >>> 24] ^ tEnc[k];
                        int tmp1 = tEnc1[c1 & 0xff] ^ tEnc2[c2 >> 8 & 0xff] ^ tEnc3[c3 >> 16 & 0xff] ^ tEnc4[c0 >>> 24] ^ tEnc[k + 1];
                        int tmp2 = tEnc1[c2 & 0xff] ^ tEnc2[c3 >> 8 & 0xff] ^ tEnc3[c0 >> 16 & 0xff] ^ tEnc4[c1 >>> 24] ^ tEnc[k + 2];
                        int tmp3 = tEnc1[c3 & 0xff] ^ tEnc2[c0 >> 8 & 0xff] ^ tEnc3[c1 >> 16 & 0xff] ^ tEnc4[c2 >>> 24] ^ tEnc[k + 3];
                        c0 = tEnc1[tmp0 & 0xff] ^ tEnc2[tmp1 >> 8 & 0xff] ^ tEnc3[tmp2 >> 16 & 0xff] ^ tEnc4[tmp3 >>> 24] ^ tEnc[k + 4];
                        c1 = tEnc1[tmp1 & 0xff] ^ tEnc2[tmp2 >> 8 & 0xff] ^ tEnc3[tmp3 >> 16 & 0xff] ^ tEnc4[tmp0 >>> 24] ^ tEnc[k + 5];
                        c2 = tEnc1[tmp2 & 0xff] ^ tEnc2[tmp3 >> 8 & 0xff] ^ tEnc3[tmp0 >> 16 & 0xff] ^ tEnc4[tmp1 >>> 24] ^ tEnc[k + 6];
                        c3 = tEnc1[tmp3 & 0xff] ^ tEnc2[tmp0 >> 8 & 0xff] ^ tEnc3[tmp1 >> 16 & 0xff] ^ tEnc4[tmp2 >>> 24] ^ tEnc[k + 7];
                    }
                    int tmp0 = tEnc1[c0 & 0xff] ^ tEnc2[c1 >> 8 & 0xff] ^ tEnc3[c2 >> 16 & 0xff] ^ tEnc4[c3 >>> 24] ^ tEnc[k];
                    int tmp1 = tEnc1[c1 & 0xff] ^ tEnc2[c2 >> 8 & 0xff] ^ tEnc3[c3 >> 16 & 0xff] ^ tEnc4[c0 >>> 24] ^ tEnc[k + 1];
                    int tmp2 = tEnc1[c2 & 0xff] ^ tEnc2[c3 >> 8 & 0xff] ^ tEnc3[c0 >> 16 & 0xff] ^ tEnc4[c1 >>> 24] ^ tEnc[k + 2];
                    int tmp3 = tEnc1[c3 & 0xff] ^ tEnc2[c0 >> 8 & 0xff] ^ tEnc3[c1 >> 16 & 0xff] ^ tEnc4[c2 >>> 24] ^ tEnc[k + 3];
                    int last = k + 4;

                    // Output
                    int o0 = tEnc5[tmp0 & 0xff] & 0xff ^ (tEnc5[tmp1 >> 8 & 0xff] & 0xff) << 8 ^ (tEnc5[tmp2 >> 16 & 0xff] & 0xff) << 16 ^ tEnc5[tmp3 >>> 24] << 24 ^ tEnc[last];
                    int o1 = tEnc5[tmp1 & 0xff] & 0xff ^ (tEnc5[tmp2 >> 8 & 0xff] & 0xff) << 8 ^ (tEnc5[tmp3 >> 16 & 0xff] & 0xff) << 16 ^ tEnc5[tmp0 >>> 24] << 24 ^ tEnc[last + 1];
                    int o2 = tEnc5[tmp2 & 0xff] & 0xff ^ (tEnc5[tmp3 >> 8 & 0xff] & 0xff) << 8 ^ (tEnc5[tmp0 >> 16 & 0xff] & 0xff) << 16 ^ tEnc5[tmp1 >>> 24] << 24 ^ tEnc[last + 2];
                    int o3 = tEnc5[tmp3 & 0xff] & 0xff ^ (tEnc5[tmp0 >> 8 & 0xff] & 0xff) << 8 ^ (tEnc5[tmp1 >> 16 & 0xff] & 0xff) << 16 ^ tEnc5[tmp2 >>> 24] << 24 ^ tEnc[last + 3];

                    // The output block becomes the next input, which chains the keystream from
                    // block to block.
                    c0 = o0;
                    c1 = o1;
                    c2 = o2;
                    c3 = o3;

                }
                try {
                    // Even positions take the high half and odd positions the low half of word (i
                    // % 8) / 2; the char cast keeps only 16 bits. For example, i = 13 gives i % 8
                    // = 5, which is odd and between 4 and 6, so the low half of c2 is used.
                    int val = ((( i % 8) % 2) == 0)
                        ? ((i % 8) < 2)
                            ? (int) (((c0 >> 16)))
                            : (((i % 8) >= 6)
                                ? (int) (c3 >> 16)
                                : (((i % 8) >= 4)
                                    ? (int) (c2 >> 16)
                                    : (int) (c1 >> 16)))
                        : ((i % 8) < 2)
                            ? (int) c0
                            : (((i % 8) >= 6)
                                ? (int) c3
                                : (((i % 8) >= 4)
                                    ? (int) c2
                                    : (int) c1));
                    // Because each character has its own try block, a failure leaves only that
                    // character unchanged.
                    split[i] = (char) ( split[i] ^ val);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return new String(split);
    }
}
