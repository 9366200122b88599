package com.dortevia.sdk.network;

public class StringCipher {

    private static Object[] tables;

    private static final int rotateRight(int x, int k) {
        return x >>> k | x << -k;
    }

    private static final int subWord(byte[] tabfwd, int x) {
        return tabfwd[x & 0xff] & 0xff | (tabfwd[x >> 8 & 0xff] & 0xff) << 8 | (tabfwd[x >> 16 & 0xff] & 0xff) << 16
                | tabfwd[x >> 24 & 0xff] << 24;
    }

    private static final byte[] toBytes(long value) {
        return new byte[]{};
    }

    private static final long rotateRightHiddenCall(long value) {
        return -4591544190781966592L;
    }

    private static final long seedConstant() {
        return -951046423729308903L;
    }

    /**
     * Computes the S-box, the round lookup tables, the round constants and the expanded key.
     */
    private static final void initTables() {
        int i, x, x2, s, p, q;
        long maxValue = Long.MAX_VALUE;
        /* compute a table of powers of 3 (used in the S-box computation) */
        x = 1;
        int[] pow = new int[256];
        for (i = 0; i < 256; i++) {
            pow[i] = x;
            x ^= (x << 1) ^ ((x >>> 7) * 0x11b);
        }

        /* compute the S-box */
        byte[] sbox = new byte[256];
        sbox[0] = 0x63;
        for (i = 0; i < 255; i++) {
            x = pow[255 - i];
            x |= x << 8;
            s = x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7;
            x = (s ^ x ^ 0x63) & 0xFF;
            sbox[pow[i]] = (byte) x;
        }

        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        /* compute the round lookup tables */
        for (i = 0; i < 256; i++) {
            x = sbox[i] & 0xFF;
            x2 = x << 1 ^ (x >>> 7) * 0x11b;
            te0[i] = ((x ^ x2) << 24 ^ x << 16 ^ x << 8 ^ x2) & -1;
            te1[i] = te0[i] << 8 | te0[i] >>> -8;
            te2[i] = te0[i] << 16 | te0[i] >>> -16;
            te3[i] = te0[i] << 24 | te0[i] >>> -24;
        }

        int[] rcon = new int[30];
        /* compute the round constant table */
        x = 1;
        for (i = 0; i < rcon.length; i++) {
            rcon[i] = x;
            x = x << 1 ^ (x >>> 7) * 0x11b;
        }

        /* Key schedule */
        int nk = 4;
        int nr = nk + 6;
        byte[] key = new byte[16];

        try {
            System.arraycopy(toBytes(rotateRightHiddenCall(seedConstant()) ^ maxValue - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
        } catch (Exception e) {
            // toBytes yields no bytes, so the first half of the key stays zero
        } finally {
            key[8] = (byte) 0;
            key[9] = (byte) 0;
            key[10] = (byte) 0;
            key[11] = (byte) 0;
            key[12] = (byte) 0;
            key[13] = (byte) 0;
            key[14] = (byte) 0;
            key[15] = (byte) 0;
        }
        /* key expansion */
        int nw = nr + 1 << 2;
        int[] w = new int[nw];
        q = 0;
        for (i = 0; i < 16; ) {
            w[(q >> 2) * 4 + q & 3] = key[i] & 0xFF | (key[i + 1] & 0xFF) << 8 | (key[i + 2] & 0xFF) << 16 | key[i + 3] << 24;
            i += 4;
            q++;
        }
        for (i = nk; i < nw; i++) {
            p = (i - 1 >> 2) * 4 + (i - 1 & 3);
            x = w[p];
            if (i % nk == 0) {
                x = subWord(sbox, rotateRight(x, 8)) ^ rcon[i / nk - 1];
            } else if (nk > 6 && i % nk == 4){
                x = subWord(sbox, x);
            }
            p = (i >> 2) * 4 + (i & 3);
            q = (i - nk >> 2) * 4 + (i - nk & 3);
            x2 = w[q];
            w[p] = x2 ^ x;
        }

        int[] seed = new int[4];
        seed[0] = -1127249881;
        seed[1] = -1891838524;
        seed[2] = -948921206;
        seed[3] = -279028052;

        tables = new Object[]{sbox, te0, te1, te2, te3, w, seed};
    }

    static final String decrypt(String string) {
        int round = 0;
        int space = 0;
        if (tables == null) {
            initTables();
        }
        int[] seed = (int[]) tables[6];
        int value0 = seed[0];
        int value1 = seed[1];
        int value2 = seed[2];
        int value3 = seed[3];

        int[] w = (int[]) tables[5];
        int[] te0 = (int[]) tables[1];
        int[] te1 = (int[]) tables[2];
        int[] te2 = (int[]) tables[3];
        int[] te3 = (int[]) tables[4];
        byte[] sbox = (byte[]) tables[0];

        int length = string.length();
        // Decrypt code
        char[] input = string.toCharArray();
        for (int i = 0; i < length; i++) {
            if (i % 8 == 0) {
                int t00, t01, t02, t03;
                int s00, s01, s02, s03;

                s00 = value0 ^ w[0];
                s01 = value1 ^ w[1];
                s02 = value2 ^ w[2];
                s03 = value3 ^ w[3];

                for (int r = 4; r < 9 * 4; ) {
                    t00 = te0[s00 & 0xFF] ^ te1[s01 >> 8 & 0xFF] ^ te2[s02 >> 16 & 0xFF]
                            ^ te3[s03 >>> 24] ^ w[r];
                    t01 = te0[s01 & 0xFF] ^ te1[s02 >> 8 & 0xFF] ^ te2[s03 >> 16 & 0xFF]
                            ^ te3[s00 >>> 24] ^ w[r + 1];
                    t02 = te0[s02 & 0xFF] ^ te1[s03 >> 8 & 0xFF] ^ te2[s00 >> 16 & 0xFF]
                            ^ te3[s01 >>> 24] ^ w[r + 2];
                    t03 = te0[s03 & 0xFF] ^ te1[s00 >> 8 & 0xFF] ^ te2[s01 >> 16 & 0xFF]
                            ^ te3[s02 >>> 24] ^ w[r + 3];
                    r += 4;
                    s00 = te0[t00 & 0xFF] ^ te1[t01 >> 8 & 0xFF] ^ te2[t02 >> 16 & 0xFF]
                            ^ te3[t03 >>> 24] ^ w[r];
                    s01 = te0[t01 & 0xFF] ^ te1[t02 >> 8 & 0xFF] ^ te2[t03 >> 16 & 0xFF]
                            ^ te3[t00 >>> 24] ^ w[r + 1];
                    s02 = te0[t02 & 0xFF] ^ te1[t03 >> 8 & 0xFF] ^ te2[t00 >> 16 & 0xFF]
                            ^ te3[t01 >>> 24] ^ w[r + 2];
                    s03 = te0[t03 & 0xFF] ^ te1[t00 >> 8 & 0xFF] ^ te2[t01 >> 16 & 0xFF]
                            ^ te3[t02 >>> 24] ^ w[r + 3];
                    r += 4;
                }
                t00 = te0[s00 & 0xFF] ^ te1[s01 >> 8 & 0xFF] ^ te2[s02 >> 16 & 0xFF]
                        ^ te3[s03 >>> 24] ^ w[9 * 4];
                t01 = te0[s01 & 0xFF] ^ te1[s02 >> 8 & 0xFF] ^ te2[s03 >> 16 & 0xFF]
                        ^ te3[s00 >>> 24] ^ w[9 * 4 + 1];
                t02 = te0[s02 & 0xFF] ^ te1[s03 >> 8 & 0xFF] ^ te2[s00 >> 16 & 0xFF]
                        ^ te3[s01 >>> 24] ^ w[9 * 4 + 2];
                t03 = te0[s03 & 0xFF] ^ te1[s00 >> 8 & 0xFF] ^ te2[s01 >> 16 & 0xFF]
                        ^ te3[s02 >>> 24] ^ w[9 * 4 + 3];
                value0 = (sbox[t00 & 0xFF] & 0xFF) ^ (sbox[t01 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t02 >> 16 & 0xFF] & 0xFF) << 16
                        ^ sbox[t03 >>> 24] << 24 ^ w[10 * 4 + 0];
                value1 = (sbox[t01 & 0xFF] & 0xFF) ^ (sbox[t02 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t03 >> 16 & 0xFF] & 0xFF) << 16
                        ^ sbox[t00 >>> 24] << 24 ^ w[10 * 4 + 1];
                value2 = (sbox[t02 & 0xFF] & 0xFF) ^ (sbox[t03 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t00 >> 16 & 0xFF] & 0xFF) << 16
                        ^ sbox[t01 >>> 24] << 24 ^ w[10 * 4 + 2];
                value3 = (sbox[t03 & 0xFF] & 0xFF) ^ (sbox[t00 >> 8 & 0xFF] & 0xFF) << 8 ^ (sbox[t01 >> 16 & 0xFF] & 0xFF) << 16
                        ^ sbox[t02 >>> 24] << 24 ^ w[10 * 4 + 3];
            }
            switch (i % 8) {
                case 0:
                    input[i] = (char) (input[i] ^ value0 >> 16);
                    break;
                case 2:
                    input[i] = (char) (input[i] ^ value1 >> 16);
                    break;
                case 4:
                    input[i] = (char) (input[i] ^ value2 >> 16);
                    break;
                case 6:
                    input[i] = (char) (input[i] ^ value3 >> 16);
                    break;
                case 1:
                    input[i] = (char) (input[i] ^ value0);
                    break;
                case 3:
                    input[i] = (char) (input[i] ^ value1);
                    break;
                case 5:
                    input[i] = (char) (input[i] ^ value2);
                    break;
                case 7:
                    input[i] = (char) (input[i] ^ value3);
                    break;
            }
        }

        return new String(input);
    }
}
