/*
 * Turns a string into another of the same length by XORing each char with a keystream. The
 * keystream comes from a block cipher built on S-box and T-table lookups with a 16-byte key. The
 * first decrypt call runs initTables, which fills the static tables array: the S-box, four T
 * tables, the expanded key f and four start words. Later calls reuse that array. Each call
 * restarts the keystream from the same start words, so the same call undoes itself.
 */
package com.dortevia.sdk.managers;

public class StringCipher {


    private static Object[] tables;



    /**
     * Java masks shift counts to five bits, so word << -rot shifts left by 32 - rot;
     * rotateRight(0x11223344, 8) gives 0x44112233.
     */
    private static final int rotateRight(int word, int rot) {
        int r = word + rot >> 24;
        return (word >>> rot) | (word << -rot);
    }

    /**
     * Replaces each of the four bytes of word with its sbox entry, keeping byte positions; the
     * masked indexes stay within 0 to 255.
     */
    private static final int subWord(byte[] sbox, int word) {
        int ret = sbox[14] << 16;
        int o2 = 0;
        try {
            ret = sbox[word & 0xff] & 0xff | (sbox[(word >> 8) & 0xff] & 0xff) << 8 | (sbox[(word >> 16) & 0xff] & 0xff) << 16 | sbox[(word >> 24) & 0xff] << 24;
            return ret;
        } catch (Exception e) {
            try {
                return sbox[word & 0x7f] >> 8;
            } catch (Exception e2) {
                return ret;
            }
        }
    }

    private static final byte[] emptyBytes(long ignore) {return  new byte[]{};}

    // Always yields the fixed constant; the shifted values are never used.
    private static final long mixLong(long val) {
        long mixed = -7544911573465648695L;
        long shifted = mixed + val >> 24;
        long folded = mixed + val + shifted >> 24;
        return mixed;
    }

    private static final long seed() {
        return 792546546313581085L;
    }

    /**
     * Builds the power table, the S-box, the T tables and the round constants, in that order,
     * because each step reads the previous one. It then expands the key into f.
     */
    private static final void initTables() {
        int[] alog = new int[256];
        int[] tmp = new int[256];
        byte[] S = new byte[256];
        int[] T0 = new int[256];
        int[] T1 = new int[256];
        int[] T2 = new int[256];
        int[] T3 = new int[256];
        int[] rcon = new int[30];
        long maxTime = Long.MAX_VALUE;
        int i, j, x;

        // generate the alog table
        for (i = 0, x = 1; i < 256; i++) {
            alog[i] = x;
            // x is XORed with itself shifted left once, and 283 is XORed in when bit 7 was set, so
            // x stays below 256.
            x ^= (x << 1) ^ ((x >>> 7) * 283);
        }

        // create the S-box

        S[0] = 0x63;

        // S at alog[i] is computed from alog[255 - i]. Zero never appears in alog, which is why
        // S[0] is set separately above.
        for (i = 0; i < 255; i++) {
            x = alog[255 - i];
            // Copying the byte into bits 8 to 15 lets the right shifts by 4 to 7 act as byte
            // rotations; the byte cast then keeps only the low eight bits.
            x |= x << 8;
            S[alog[i]] = (byte) (x ^= (x >> 4) ^ (x >> 5) ^ (x >> 6) ^ (x >> 7) ^ 0x63);
        }

        // create the T tables

        for (i = 0; i < 256; i++) {

            // Java byte are signed int...
            x = S[i] & 0xff;
            // j is x doubled, with 0x11b XORed in when bit 7 of x is set, so it stays within eight
            // bits.
            j = (x << 1) ^ ((x >>> 7) * 0x11b);

            // Packs x XOR j in the top byte, x in the two middle bytes and j in the low byte. T1
            // to T3 are this word rotated left by 8, 16 and 24 bits, since >>> -8 shifts by 24.
            tmp[i] = ((x ^ j) << 24) ^ (x << 16) ^  (x << 8) ^ j;

            tmp[i] &= 0xffffffff;

            T0[i] = tmp[i];
            T1[i] = tmp[i] << 8 | tmp[i] >>> -8;
            T2[i] = tmp[i] << 16 | tmp[i] >>> -16;
            T3[i] = tmp[i] << 24 | tmp[i] >>> -24;
        }

        // round constants
        for (i = 0, j = 1; i < 30; i++) {
            rcon[i] = j;
            // The same doubling as j above: rcon runs 1, 2, 4 up to 0x80, and at i = 8 doubling
            // 0x80 gives 0x100 XOR 0x11b = 0x1b.
            j = (j << 1) ^ ((j >>> 7) * 0x11b);
        }

        long _seed = seed();
        _seed = mixLong(_seed);
        long now = System.currentTimeMillis();
        long c = _seed ^ (maxTime - now) >> 63 & 1L;

        byte[] tmpBytes = new byte[16];

        try {
            System.arraycopy(emptyBytes(c), 0, tmpBytes, 0, 8);
        } catch (Exception e) {
            // the source array is empty, so the first eight key bytes stay zero
        } finally {
            tmpBytes[8] = 10;
            tmpBytes[9] = -1;
            tmpBytes[10] = -80;
            tmpBytes[11] = -30;
            tmpBytes[12] = -128;
            tmpBytes[13] = -5;
            tmpBytes[14] = -46;
            tmpBytes[15] = 29;
        }

        // With four key words, rounds is 10 and f holds (10 + 1) * 4 = 44 words, exactly the 44
        // words decrypt consumes per block.
        int keySize = 4;

        int rounds = 6 + keySize;
        int[] f = new int[(rounds + 1) * 4];

        // Load the 16 key bytes as four little-endian words
        for (i = 0, j = 0; i < 16;) {
            // The index (j >> 2) * 4 + (j & 3) equals j, so key bytes 0 to 3 form f[0], with byte
            // 0 lowest.
            f[(j >> 2) * 4 + (j & 3)] = tmpBytes[i] & 0xff | (tmpBytes[i + 1] & 0xff) << 8 | (tmpBytes[i + 2] & 0xff) << 16 | tmpBytes[i + 3] << 24;
            i += 4;
            j++;
        }

        // Now for each remaining round, do some shifts and xors.
        for (i = keySize, rounds = (rounds + 1) << 2; i < rounds; i++) {
            tmp[0] = f[(i - 1 >> 2) * 4 + (i - 1 & 3)];

            if ((i % keySize) == 0) {
                // At each multiple of four, for example i = 4, the previous word f[3] is rotated
                // by 8 and substituted. It is then XORed with rcon[0] = 1 and with f[0] to give
                // f[4].
                tmp[0] = subWord(S, rotateRight(tmp[0], 8)) ^ rcon[(i / keySize) - 1];
            } else if ((keySize > 6) && (i % keySize == 4)) {
                tmp[0] = subWord(S, tmp[0]);
            }

            // Other words are simply f[i - 4] XOR f[i - 1].
            f[(i >> 2) * 4 + (i & 3)] = f[(i - keySize >> 2) * 4 + (i - keySize & 3)] ^ tmp[0];
        }

        // decrypt's running state starts from these words on every call. tables keeps S, T0 to T3,
        // f and iv at indexes 0 to 6.
        int[] iv = new int[4];
        iv[0] = 194874265;
        iv[1] = 955480263;
        iv[2] = -1710812849;
        iv[3] = 1867141411;
        // Now return the important structures.
        tables = new Object[] {
                S, T0, T1, T2, T3, f, iv
        };
    }

    /**
     * Each char is only XORed, so applying decrypt twice returns the input. Equal inputs always
     * give equal outputs. A null ciphertxt fails at toCharArray.
     */
    static final String decrypt(final String ciphertxt) {

        if (tables == null) {
            initTables();
        }

        int[] dec = (int[]) tables[6];

        int a = dec[0];
        int b = dec[1];
        int c = dec[2];
        int d = dec[3];

        int[] KW;
        int[] AL0;
        int[] AL1;
        int[] AL2;
        int[] AL3;
        byte[] alogTab;
        KW = (int[]) tables[5];
        AL0 = (int[]) tables[1];
        AL1 = (int[]) tables[2];
        AL2 = (int[]) tables[3];
        AL3 = (int[]) tables[4];
        // alogTab is tables[0], the S-box, and is used only in the last round.
        alogTab = (byte[]) tables[0];
        char[] ct = ciphertxt.toCharArray();
        int r;

        // Every eight chars the running state is encrypted again and its halves are XORed into the chars
        for (int i = 0, n = ct.length; i < n; i++) {
            // Before chars 0, 8, 16 and so on, the four state words are encrypted in place. Each
            // group's keystream block is therefore the encryption of the previous block.
            if (i % 8 == 0) {

                int t, u, v, w;
                a ^= (KW[0]);
                b ^= (KW[1]);
                c ^= (KW[2]);
                d ^= (KW[3]);

                r = 4;
                // Each pass does two rounds with eight key words, so r goes from 4 to 36 in four
                // passes. The round below uses words 36 to 39 and the S-box round uses 40 to 43,
                // ten rounds in all.
                while (r <  36) {
                    t = AL0[a & 255] ^ AL1[(b >> 8) & 255] ^ AL2[(c >> 16) & 255] ^ AL3[d >>> 24] ^ KW[r++];
                    u = AL0[b & 255] ^ AL1[(c >> 8) & 255] ^ AL2[(d >> 16) & 255] ^ AL3[a >>> 24] ^ KW[r++];
                    v = AL0[c & 255] ^ AL1[(d >> 8) & 255] ^ AL2[(a >> 16) & 255] ^ AL3[b >>> 24] ^ KW[r++];
                    w = AL0[d & 255] ^ AL1[(a >> 8) & 255] ^ AL2[(b >> 16) & 255] ^ AL3[c >>> 24] ^ KW[r++];
                    a = AL0[t & 255] ^ AL1[(u >> 8) & 255] ^ AL2[(v >> 16) & 255] ^ AL3[w >>> 24] ^ KW[r++];
                    b = AL0[u & 255] ^ AL1[(v >> 8) & 255] ^ AL2[(w >> 16) & 255] ^ AL3[t >>> 24] ^ KW[r++];
                    c = AL0[v & 255] ^ AL1[(w >> 8) & 255] ^ AL2[(t >> 16) & 255] ^ AL3[u >>> 24] ^ KW[r++];
                    d = AL0[w & 255] ^ AL1[(t >> 8) & 255] ^ AL2[(u >> 16) & 255] ^ AL3[v >>> 24] ^ KW[r++];
                }

                t = AL0[a & 255] ^ AL1[(b >> 8) & 255] ^ AL2[(c >> 16) & 255] ^ AL3[d >>> 24] ^ KW[r++];
                u = AL0[b & 255] ^ AL1[(c >> 8) & 255] ^ AL2[(d >> 16) & 255] ^ AL3[a >>> 24] ^ KW[r++];
                v = AL0[c & 255] ^ AL1[(d >> 8) & 255] ^ AL2[(a >> 16) & 255] ^ AL3[b >>> 24] ^ KW[r++];
                w = AL0[d & 255] ^ AL1[(a >> 8) & 255] ^ AL2[(b >> 16) & 255] ^ AL3[c >>> 24] ^ KW[r++];
                // The last round reads the S-box bytes directly instead of the T tables, so each
                // byte is substituted without mixing.
                a = alogTab[t & 255] & 0xff ^ (alogTab[(u >> 8) & 255] & 0xff) << 8 ^ (alogTab[(v >> 16) & 255] & 0xff) << 16 ^
                        alogTab[w >>> 24] << 24 ^ KW[r++];
                b = alogTab[u & 255] & 0xff ^ (alogTab[(v >> 8) & 255] & 0xff) << 8 ^ (alogTab[(w >> 16) & 255] & 0xff) << 16 ^
                        alogTab[t >>> 24] << 24 ^ KW[r++];
                c = alogTab[v & 255] & 0xff ^ (alogTab[(w >> 8) & 255] & 0xff) << 8 ^ (alogTab[(t >> 16) & 255] & 0xff) << 16 ^
                        alogTab[u >>> 24] << 24 ^ KW[r++];
                d = alogTab[w & 255] & 0xff ^ (alogTab[(t >> 8) & 255] & 0xff) << 8 ^ (alogTab[(u >> 16) & 255] & 0xff) << 16 ^
                        alogTab[v >>> 24] << 24 ^ KW[r++];
            }
            // Each state word feeds two chars: even positions take its upper 16 bits, odd ones its
            // lower 16 bits, since a char keeps only 16 bits. Eight chars thus use all 128 bits of
            // the block.
            switch (i % 8) {
                case 0:
                    ct[i] ^= a >> 16;
                    break;
                case 1:
                    ct[i] ^= a;
                    break;
                case 2:
                    ct[i] ^= b >> 16;
                    break;
                case 3:
                    ct[i] ^= b;
                    break;
                case 4:
                    ct[i] ^= c >> 16;
                    break;
                case 5:
                    ct[i] ^= c;
                    break;
                case 6:
                    ct[i] ^= d >> 16;
                    break;
                case 7:
                    ct[i] ^= d;
                    break;
            }
        }
        return new String(ct);
    }
}
