/*
 * Decodes strings by XORing each char with a keystream from an AES-128 block cipher whose tables
 * and key schedule are built here. decryptString builds the tables through initTables on its first
 * call and caches them in cipherTables. It then encrypts a four-word block, uses the result as the
 * next block, and draws eight chars of keystream from each block. Each call starts again from the
 * same stored block, so every string is XORed with the same keystream prefix. Applying
 * decryptString twice returns the original chars.
 */
package com.squareup.okhttp.internal.http;

public class AesStrings {
    /**
     * Java masks shift distances to five bits, so num << -i equals num << (32 - i); for i = 8 the
     * low byte moves to the top.
     */
    private static final int rotateRight(int num, int i) {
        return (num >>> i) | (num << -i);
    }

    /**
     * Substitutes each byte of a little-endian word through sbox; the top byte is not masked
     * because shifting by 24 discards its sign-extended bits.
     */
    private static final int subWord(byte[] sbox, int word) {
        return sbox[word & 0xFF] & 0xFF
                | (sbox[(word >> 8) & 0xFF] & 0xFF) << 8
                | (sbox[(word >> 16) & 0xFF] & 0xFF) << 16
                | sbox[(word >> 24) & 0xFF] << 24;
    }

    private static final byte[] longToBytes(long l) {
        return new byte[]{};
    }

    private static final long scrambleLong(long l) {
        return -7255773934158281639L;
    }

    private static final long seedConstant() {
        return -9170019079069725206L;
    }

    /**
     * Builds the S-box, four round tables and the 44-word key schedule, then publishes them
     * together in cipherTables as its last step.
     */
    private static final void initTables() {
        int[] exp = new int[256];
        byte[] sbox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];

        int x = 1;
        for (int i = 0; i < 256; i++) {
            exp[i] = x;
            // Multiplies x by 3 in GF(2^8), which is x ^ 2x: when bit 7 is set, x >>> 7 is 1 and
            // XOR with 0x11b clears bit 8, so exp[i] = 3^i stays within 0..255.
            x ^= (x << 1) ^ ((x >>> 7) * 0x11b);
        }

        try {
            sbox[0] = 99;
            for (int i = 0; i < 255; i++) {
                // exp[255 - i] is the multiplicative inverse of exp[i], because 3^255 = 1.
                int index = 255 - i;
                int y = exp[index];
                // Doubling the byte into 16 bits lets the right shifts by 4 to 7 act as byte
                // rotations, so val is the S-box affine map and the byte cast keeps its low 8
                // bits; 0 has no inverse and is set to 99 directly above.
                int val = y | (y << 8);
                val = val ^ (val >> 4) ^ (val >> 5) ^ (val >> 6) ^ (val >> 7) ^ 99;
                sbox[exp[i]] = (byte) val;
            }

            for (int i = 0; i < 256; i++) {
                int alpha = sbox[i] & 0xFF;
                int xtime = alpha << 1 ^ (alpha >>> 7) * 0x11b & ~0;
                // Packs the MixColumns column (3s, s, s, 2s) of the substituted byte s into one
                // word; t1 to t3 are the same word rotated left by 8, 16 and 24 bits.
                int x32 = (alpha ^ xtime) << 24 ^ alpha << 16 ^ alpha << 8 ^ xtime & ~0;
                t0[i] = x32;
                x32 = (x32 << 8) | (x32 >>> -8);
                t1[i] = x32;
                x32 = (x32 << 8) | (x32 >>> -8);
                t2[i] = x32;
                x32 = (x32 << 8) | (x32 >>> -8);
                t3[i] = x32;
            }

            int rc = 1;
            for (int i = 0; i < 30; i++) {
                rcon[i] = rc;
                // Successive doublings in GF(2^8) give the round constants; with a 16-byte key
                // only rcon[0] to rcon[9] are read.
                rc = (rc << 1) ^ ((rc >>> 7) * 0x11b);
            }
        } catch (Exception e) { }

        // The copy fails on the empty source array, so the lower half of the key stays zero.
        byte[] key = new byte[16];
        // The finally block fills bytes 8 to 15 whether or not the first copy completes; both
        // offset expressions in the first copy reduce to 0, since x & ~x is 0.
        try {
            System.arraycopy(longToBytes(scrambleLong(seedConstant()) ^ (Long.MAX_VALUE - System.currentTimeMillis()) >> 63 & 1L), ((0xb9 ^ 0x89) & ~(0xb9 ^ 0x89)), key, ((0x6 ^ 0x2) & ~(0x6 ^ 0x2)), Long.BYTES);
        } catch (Exception e) {
        } finally {
            // fixed upper half of the key
            System.arraycopy(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}, 0, key, 8, 8);
        }

        int keySize = key.length;
        int ks = keySize >> 2;
        // A 16-byte key gives ks = 4 and 10 rounds, so expanded holds 11 round keys of four words,
        // which is 44 words.
        int keyRounds = ks + 6;
        int[] expanded = new int[(keyRounds + 1) * 4];

        for (int i = 0, r = 0, kIndex = 0; r < keySize; i++, r += 4) {
            byte a0 = key[kIndex++];
            byte a1 = key[kIndex++];
            byte a2 = key[kIndex++];
            byte a3 = key[kIndex++];

            int a2Mask = a3 << 24;
            int a3Mask = (a2 & 0xff) << 16;
            int a4Mask = (a1 & 0xff) << 8;
            int a5Mask = a0 & 0xff;

            // The index ((i >> 2) * 4) + (i & 3) is just i; the key bytes are packed
            // little-endian, with a0 in the low byte.
            expanded[((i >> 2) * 4) + (i & 3)] = a5Mask | a4Mask | a3Mask | a2Mask;
        }

        int limit = (keyRounds + 1) * 4;
        for (int i = ks; i < limit; i++) {
            int temp = expanded[((i - 1) >> 2) * 4 + ((i - 1) & 3)];
            if (i % ks == 0) {
                // For little-endian words, rotating right by 8 is the cipher's RotWord; with ks =
                // 4 this runs at i = 4, 8 and so on up to 40, reading rcon[0] to rcon[9].
                temp = subWord(sbox, rotateRight(temp, 8)) ^ rcon[(i / ks) - 1];
            } else if (ks > 6 && i % ks == 4) {
                temp = subWord(sbox, temp);
            }
            expanded[((i >> 2) * 4) + (i & 3)] = expanded[((i - ks) >> 2) * 4 + ((i - ks) & 3)] ^ temp;
        }

        // initial keystream block
        int[] i = new int[]{0, 0, 0, 0};
        cipherTables = new Object[]{sbox, t0, t1, t2, t3, expanded, i};
    }

    /**
     * Holds the tables in this order: sbox, t0 to t3, the key schedule, and the starting block; it
     * stays null until the first decode.
     */
    private static Object[] cipherTables = null;

    static final String decryptString(String s) {
        if (cipherTables == null) initTables();
        // Only the locals i0 to i3 change below, so the stored block is never advanced between
        // calls.
        int[] i = (int[]) cipherTables[6];
        int i0 = i[0];
        int i1 = i[1];
        int i2 = i[2];
        int i3 = i[3];
        int[] expanded = (int[]) cipherTables[5];
        int[] t0 = (int[]) cipherTables[1];
        int[] t1 = (int[]) cipherTables[2];
        int[] t2 = (int[]) cipherTables[3];
        int[] t3 = (int[]) cipherTables[4];
        byte[] sbox = (byte[]) cipherTables[0];
        // toCharArray returns a fresh array, so s is left unchanged; an empty s skips the loop and
        // returns an empty string.
        char[] c = s.toCharArray();
        try {
            for (int i4 = 0, len = c.length; i4 < len; i4++) {
                // A new block is needed at every multiple of 8 because each block supplies 32 bits
                // in each of four words, which is eight 16-bit chars.
                if (i4 % 8 == 0) {
                    // Encrypt the running block; its words give the next eight keystream chars.
                    int rnd = 0;
                    int c0 = i0 ^ expanded[rnd++];
                    int c1 = i1 ^ expanded[rnd++];
                    int c2 = i2 ^ expanded[rnd++];
                    int c3 = i3 ^ expanded[rnd++];

                    int a0, a1, a2;
                    // Each pass runs two full rounds, so the four passes cover rounds 1 to 8 and
                    // move rnd from 4 to 36.
                    for (int roundCount = 0; roundCount < 4; roundCount++) {
                        // Taking byte k from word (j + k) mod 4 folds ShiftRows into the table
                        // lookups.
                        a0 = t0[c0 & 0xff] ^ t1[(c1 >> 8) & 0xff] ^ t2[(c2 >> 16) & 0xff] ^ t3[c3 >>> 24] ^ expanded[rnd++];
                        a1 = t0[c1 & 0xff] ^ t1[(c2 >> 8) & 0xff] ^ t2[(c3 >> 16) & 0xff] ^ t3[c0 >>> 24] ^ expanded[rnd++];
                        a2 = t0[c2 & 0xff] ^ t1[(c3 >> 8) & 0xff] ^ t2[(c0 >> 16) & 0xff] ^ t3[c1 >>> 24] ^ expanded[rnd++];
                        int a3 = t0[c3 & 0xff] ^ t1[(c0 >> 8) & 0xff] ^ t2[(c1 >> 16) & 0xff] ^ t3[c2 >>> 24] ^ expanded[rnd++];
                        c0 = t0[a0 & 0xff] ^ t1[(a1 >> 8) & 0xff] ^ t2[(a2 >> 16) & 0xff] ^ t3[a3 >>> 24] ^ expanded[rnd++];
                        c1 = t0[a1 & 0xff] ^ t1[(a2 >> 8) & 0xff] ^ t2[(a3 >> 16) & 0xff] ^ t3[a0 >>> 24] ^ expanded[rnd++];
                        c2 = t0[a2 & 0xff] ^ t1[(a3 >> 8) & 0xff] ^ t2[(a0 >> 16) & 0xff] ^ t3[a1 >>> 24] ^ expanded[rnd++];
                        c3 = t0[a3 & 0xff] ^ t1[(a0 >> 8) & 0xff] ^ t2[(a1 >> 16) & 0xff] ^ t3[a2 >>> 24] ^ expanded[rnd++];
                    }

                    // ninth round, then the final round through the S-box
                    a0 = t0[c0 & 0xff] ^ t1[(c1 >> 8) & 0xff] ^ t2[(c2 >> 16) & 0xff] ^ t3[c3 >>> 24] ^ expanded[rnd++];
                    a1 = t0[c1 & 0xff] ^ t1[(c2 >> 8) & 0xff] ^ t2[(c3 >> 16) & 0xff] ^ t3[c0 >>> 24] ^ expanded[rnd++];
                    a2 = t0[c2 & 0xff] ^ t1[(c3 >> 8) & 0xff] ^ t2[(c0 >> 16) & 0xff] ^ t3[c1 >>> 24] ^ expanded[rnd++];
                    int a3 = t0[c3 & 0xff] ^ t1[(c0 >> 8) & 0xff] ^ t2[(c1 >> 16) & 0xff] ^ t3[c2 >>> 24] ^ expanded[rnd++];
                    // The last round skips MixColumns and uses plain S-box bytes with key words 40
                    // to 43.
                    i0 = (sbox[a0 & 0xff] & 0xff ^ ((sbox[(a1 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(a2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[a3 >>> 24] << 24)) ^ expanded[rnd];
                    i1 = (sbox[a1 & 0xff] & 0xff ^ ((sbox[(a2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(a3 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[a0 >>> 24] << 24)) ^ expanded[++rnd];
                    i2 = (sbox[a2 & 0xff] & 0xff ^ ((sbox[(a3 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(a0 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[a1 >>> 24] << 24)) ^ expanded[++rnd];
                    i3 = (sbox[a3 & 0xff] & 0xff ^ ((sbox[(a0 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(a1 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[a2 >>> 24] << 24)) ^ expanded[++rnd];
                }

                // Even positions take the high 16 bits of a word and odd positions take the low
                // 16; for example, char 9 falls in the second block and uses the low half of i0.
                switch (i4 % 8) {
                    case 0:
                        c[i4] = (char) (c[i4] ^ i0 >> 16);
                        break;
                    case 1:
                        c[i4] = (char) (c[i4] ^ i0);
                        break;
                    case 2:
                        c[i4] = (char) (c[i4] ^ i1 >> 16);
                        break;
                    case 3:
                        c[i4] = (char) (c[i4] ^ i1);
                        break;
                    case 4:
                        c[i4] = (char) (c[i4] ^ i2 >> 16);
                        break;
                    case 5:
                        c[i4] = (char) (c[i4] ^ i2);
                        break;
                    case 6:
                        c[i4] = (char) (c[i4] ^ i3 >> 16);
                        break;
                    case 7:
                        c[i4] = (char) (c[i4] ^ i3);
                        break;
                }
            }
        } catch (Exception e) { }

        return new String(c);
    }
}
