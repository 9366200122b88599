/*
 * Turns a coded string back into text by XORing its characters with a keystream produced by a
 * table-driven AES-style block transform. On the first decrypt call, initTables builds an S-box,
 * four round tables, an expanded key schedule and a starting block, and stores them in the static
 * tables array; later calls reuse that array. Each call starts again from the same stored block,
 * so the keystream depends only on character position, and applying the routine twice restores the
 * input. Request uses it for its event names, methods, headers and log formats.
 */
package com.github.nkzawa.engineio.client.transports;

public class StringCipher {

    /**
     * Holds, by index: 0 the S-box, 1 to 4 the round tables, 5 the key schedule and 6 the starting
     * block; it stays null until initTables runs.
     */
    private static Object[] tables;

    // 32-bit rotate right
    private static final int rotateRight(final int x, final int n) {
        // Java masks int shift distances to five bits, so x << -n shifts by 32 - n; n = 8 gives (x
        // >>> 8) | (x << 24).
        return (x >>> n) | (x << (-n));
    }

    // Applies the S-box to each byte of a word
    private static final int subWord(final byte[] sbox, final int w) {
        // The top byte needs no 0xff mask because shifting left by 24 discards its sign-extended
        // bits.
        return (sbox[w & 0xff] & 0xff) | ((sbox[(w >> 8) & 0xff] & 0xff) << 8)
             | ((sbox[(w >> 16) & 0xff] & 0xff) << 16) | (sbox[(w >> 24) & 0xff] << 24);
    }

    // Always empty, so copying the first 8 key bytes from it fails and they stay zero
    private static final byte[] toBytes(final long n) {
        return new byte[] {};
    }

    private static final long mixLong(final long v) {
        return -3964713602431345690L;
    }

    private static final long constantKey() {
        return -2994385981021625337L;
    }

    /**
     * Must finish before decrypt reads tables; it runs once, guarded only by the null check in
     * decrypt.
     */
    private static final void initTables() {

        final int[] alog = new int[256];
        final byte[] sbox = new byte[256];
        final int[] T1 = new int[256];
        final int[] T2 = new int[256];
        final int[] T3 = new int[256];
        final int[] T4 = new int[256];

        // Powers of the generator 3 in GF(2^8)
        int i = 1;
        for (int k = 0; k < 256; k++) {
            alog[k] = i;
            // Multiplies i by 3 (i ^ 2i), and when bit 7 was set, the XOR with 0x11b reduces the
            // result back to eight bits; starting at 1 this gives 1, 3, 5, 15 and so on.
            i = i ^ (i << 1) ^ (((i >>> 7) & 1) * 0x11b);
        }

        // Compute sbox and related tables
        sbox[0] = 0x63;
        for (int k = 0; k < 255; k++) {
            // alog[255 - k] is the multiplicative inverse of alog[k] because the generator's
            // powers repeat every 255 steps; the shifted XORs apply the affine step, and zero has
            // no inverse, which is why sbox[0] is set separately.
            final int s = alog[255 - k];
            final int s2 = s | (s << 8);
            final int s3 = s2 ^ (s2 >> 4) ^ (s2 >> 5) ^ (s2 >> 6) ^ (s2 >> 7);
            sbox[alog[k]] = (byte) (s3 ^ 0x63);
        }
        for (int k = 0; k < 256; k++) {
            final int q = sbox[k] & 0xff;
            // q2 is 2q in GF(2^8). t1val packs 2q, q, q and 3q from the low byte to the high byte,
            // and T2 to T4 are the same word rotated left by 8, 16 and 24 bits, so each round
            // needs one lookup per table.
            final int q2 = q << 1 ^ ((q >>> 7) * 0x11b);
            final int t1val = (q ^ q2) << 24 ^ q << 16 ^ q << 8 ^ q2;
            T1[k] = t1val;
            T2[k] = (t1val << 8) | (t1val >>> 24);
            T3[k] = (t1val << 16) | (t1val >>> 16);
            T4[k] = (t1val << 24) | (t1val >>> 8);
        }

        // Round constants
        final int[] rcon = new int[30];
        // Successive doublings in GF(2^8) starting at 1; the key schedule reads only the first
        // ten, at indices 0 to 9 for rows 4 to 40.
        int v = 1;
        for (int r = 0; r < rcon.length; r++) {
            rcon[r] = v;
            v = v << 1 ^ (((v >>> 7) & 1) * 0x11b);
        }

        // Build the 128-bit AES key
        final byte[] keyBytes = new byte[16];
        try {
            System.arraycopy(toBytes(mixLong(constantKey()) ^ ((Long.MAX_VALUE - System.currentTimeMillis()) >> 63 & 1L)), 0, keyBytes, 0, 8);
        } catch (Exception e) {
        } finally {
            // Fixed last 8 key bytes (placeholder values)
            keyBytes[8]  = (byte) 0x00;
            keyBytes[9]  = (byte) 0x00;
            keyBytes[10] = (byte) 0x00;
            keyBytes[11] = (byte) 0x00;
            keyBytes[12] = (byte) 0x00;
            keyBytes[13] = (byte) 0x00;
            keyBytes[14] = (byte) 0x00;
            keyBytes[15] = (byte) 0x00;
        }

        // Expand the cipher key into the encryption key schedule
        final int AES_keySize = 128;
        final int AES_Nb = 4;
        final int AES_Nk = AES_keySize / 32;
        // For a 128-bit key, Nk = 4 and Nr = 10, so the schedule holds (10 + 1) * 4 = 44 words,
        // which matches the 44 words that decrypt reads.
        final int AES_Nr = AES_Nk + 6;

        final int AES_ksRows = (AES_Nr + 1) * AES_Nb;
        final int[] AES_Ke = new int[AES_ksRows];

        int row = 0;
        try {
            // Initialize the key schedule from the cipher key
            for (row = 0; row < AES_Nk; row++) {
                final int r1 = row >> 2;
                final int r2 = row % 4;
                AES_Ke[((r1 << 2) + r2) & 3] = (keyBytes[row * 4] & 0xff)
                       | ((keyBytes[row * 4 + 1] & 0xff) << 8)
                       | ((keyBytes[row * 4 + 2] & 0xff) << 16)
                       | (keyBytes[row * 4 + 3] << 24);
            }

            row = AES_Nk;
            // Each new word XORs the word Nk places back with the previous word, and every fourth
            // word is first rotated, substituted and given a round constant; the index ((row >> 2)
            // * 4) + (row & 3) equals row itself.
            while (row < AES_Nb * (AES_Nr + 1)) {
                final int prevRow = row - 1;
                final int temp = AES_Ke[((prevRow >> 2) * 4) + (prevRow & 3)];
                if ((row % AES_Nk) == 0) {
                    // With bytes packed little-endian, rotating right by 8 moves byte 1 into byte
                    // 0, which is the usual byte rotation of the word.
                    final int mixed = subWord(sbox, rotateRight(temp, 8)) ^ rcon[row / AES_Nk - 1];
                    AES_Ke[((row >> 2) * 4) + (row & 3)] = AES_Ke[(((row - AES_Nk) >> 2) * 4) + ((row - AES_Nk) & 3)] ^ mixed;
                } else if (AES_Nk > 6 && (row % AES_Nk) == 4) {
                    AES_Ke[((row >> 2) * 4) + (row & 3)] = AES_Ke[(((row - AES_Nk) >> 2) * 4) + ((row - AES_Nk) & 3)] ^ subWord(sbox, temp);
                } else {
                    AES_Ke[((row >> 2) * 4) + (row & 3)] = AES_Ke[(((row - AES_Nk) >> 2) * 4) + ((row - AES_Nk) & 3)] ^ temp;
                }
                row++;
            }
        } catch (Exception e) { }

        // Initial counter block for the keystream
        final int[] AES_KS = new int[4];
        AES_KS[0] = 1320459809;
        AES_KS[1] = 895074465;
        AES_KS[2] = -1559035768;
        AES_KS[3] = 981019358;

        // Stored as Object[], so decrypt must cast each entry back according to its index.
        tables = new Object[] { sbox, T1, T2, T3, T4, AES_Ke, AES_KS };
    }

    /**
     * A null argument throws from toCharArray before the try block; toCharArray returns a new
     * array, so the argument string is left unchanged.
     */
    static final String decrypt(final String cryptArg) {
        if (tables == null) initTables();

        final int[] AES_CBCIV = (int[]) tables[6];
        // Copy the IV to the work area
        int a = AES_CBCIV[0];
        int b = AES_CBCIV[1];
        int c = AES_CBCIV[2];
        int d = AES_CBCIV[3];

        final int[] AES_Ke = (int[]) tables[5];
        final int[] T1 = (int[]) tables[1];
        final int[] T2 = (int[]) tables[2];
        final int[] T3 = (int[]) tables[3];
        final int[] T4 = (int[]) tables[4];
        final byte[] sbox = (byte[]) tables[0];

        final char[] data = cryptArg.toCharArray();
        final int length = data.length;

        int ctpos = 0;
        try {
            while (ctpos < length) {
                // Encrypt the state into the next keystream block every 8 characters
                if (ctpos % 8 == 0) {
                    // Key words 0 to 3 are the initial whitening; a 9-character string runs this
                    // block step twice, at positions 0 and 8.
                    a = a ^ AES_Ke[0];
                    b = b ^ AES_Ke[1];
                    c = c ^ AES_Ke[2];
                    d = d ^ AES_Ke[3];

                    int a2, b2, c2, d2, i;
                    // Each pass performs two rounds with key words i to i+7, so four passes cover
                    // words 4 to 35, which is eight rounds.
                    for (i = 4; i < 36;) {
                        a2 = T1[a & 0xff] ^ T2[(b >> 8) & 0xff] ^ T3[(c >> 16) & 0xff] ^ T4[d >>> 24] ^ AES_Ke[i++];
                        b2 = T1[b & 0xff] ^ T2[(c >> 8) & 0xff] ^ T3[(d >> 16) & 0xff] ^ T4[a >>> 24] ^ AES_Ke[i++];
                        c2 = T1[c & 0xff] ^ T2[(d >> 8) & 0xff] ^ T3[(a >> 16) & 0xff] ^ T4[b >>> 24] ^ AES_Ke[i++];
                        d2 = T1[d & 0xff] ^ T2[(a >> 8) & 0xff] ^ T3[(b >> 16) & 0xff] ^ T4[c >>> 24] ^ AES_Ke[i++];
                        a = T1[a2 & 0xff] ^ T2[(b2 >> 8) & 0xff] ^ T3[(c2 >> 16) & 0xff] ^ T4[d2 >>> 24] ^ AES_Ke[i++];
                        b = T1[b2 & 0xff] ^ T2[(c2 >> 8) & 0xff] ^ T3[(d2 >> 16) & 0xff] ^ T4[a2 >>> 24] ^ AES_Ke[i++];
                        c = T1[c2 & 0xff] ^ T2[(d2 >> 8) & 0xff] ^ T3[(a2 >> 16) & 0xff] ^ T4[b2 >>> 24] ^ AES_Ke[i++];
                        d = T1[d2 & 0xff] ^ T2[(a2 >> 8) & 0xff] ^ T3[(b2 >> 16) & 0xff] ^ T4[c2 >>> 24] ^ AES_Ke[i++];
                    }
                    // The ninth full round uses words 36 to 39; the last round below skips column
                    // mixing by using the plain S-box with words 40 to 43.
                    a2 = T1[a & 0xff] ^ T2[(b >> 8) & 0xff] ^ T3[(c >> 16) & 0xff] ^ T4[d >>> 24] ^ AES_Ke[i++];
                    b2 = T1[b & 0xff] ^ T2[(c >> 8) & 0xff] ^ T3[(d >> 16) & 0xff] ^ T4[a >>> 24] ^ AES_Ke[i++];
                    c2 = T1[c & 0xff] ^ T2[(d >> 8) & 0xff] ^ T3[(a >> 16) & 0xff] ^ T4[b >>> 24] ^ AES_Ke[i++];
                    d2 = T1[d & 0xff] ^ T2[(a >> 8) & 0xff] ^ T3[(b >> 16) & 0xff] ^ T4[c >>> 24] ^ AES_Ke[i++];
                    a = (sbox[a2 & 0xff] & 0xff) ^ ((sbox[(b2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(c2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(d2 >>> 24)] << 24) ^ AES_Ke[i++];
                    b = (sbox[b2 & 0xff] & 0xff) ^ ((sbox[(c2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(d2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(a2 >>> 24)] << 24) ^ AES_Ke[i++];
                    c = (sbox[c2 & 0xff] & 0xff) ^ ((sbox[(d2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(a2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(b2 >>> 24)] << 24) ^ AES_Ke[i++];
                    d = (sbox[d2 & 0xff] & 0xff) ^ ((sbox[(a2 >> 8) & 0xff] & 0xff) << 8) ^ ((sbox[(b2 >> 16) & 0xff] & 0xff) << 16) ^ (sbox[(c2 >>> 24)] << 24) ^ AES_Ke[i++];
                }

                // XOR the keystream into the characters
                switch (ctpos % 8) {
                    // The cast to char keeps the low 16 bits, so even positions take a word's high
                    // half and odd positions its low half; position 5, for example, uses the low
                    // half of c.
                    case 0:
                        data[ctpos] = (char) (data[ctpos] ^ ((a) >> 16));
                        break;
                    case 1:
                        data[ctpos] = (char) (data[ctpos] ^ (a));
                        break;
                    case 2:
                        data[ctpos] = (char) (data[ctpos] ^ ((b) >> 16));
                        break;
                    case 3:
                        data[ctpos] = (char) (data[ctpos] ^ (b));
                        break;
                    case 4:
                        data[ctpos] = (char) (data[ctpos] ^ ((c) >> 16));
                        break;
                    case 5:
                        data[ctpos] = (char) (data[ctpos] ^ (c));
                        break;
                    case 6:
                        data[ctpos] = (char) (data[ctpos] ^ ((d) >> 16));
                        break;
                    case 7:
                        data[ctpos] = (char) (data[ctpos] ^ (d));
                        break;
                    default: break;
                }
                ctpos++;
            }
        } catch (Exception e) {}
        // Any exception in the loop is swallowed, so the characters transformed up to that point
        // are returned.
        return new String(data);
    }
}
