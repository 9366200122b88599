package com.dortevia.sdk.datatypes;

/**
 * Decodes obfuscated strings by xoring each character with a keystream
 * produced by repeatedly encrypting an initial state with AES.
 */
public class StringDecryptor {
    private static Object[] tables;


    private static final int rotateRight(int word, int bits) {
        return word << ((-bits) & 0xFF) | word >>> bits; // The Java shift operators don't rotate for us so we write it manually.
    }

    /**
     * Split a word into bytes, put each byte through the rijndael sBox, and recombine.
     * @param word integer to substitute.
     * @return integer with sBox substituted bytes.
     */
    private static final int substituteWord(byte[] sBox, int word) {
        return (sBox[word & 255] & 255) | ((sBox[(word >> 8) & 255] & 255) << 8) | ((sBox[(word >> 16) & 255] & 255) << 16) | (sBox[(word >> 24) & 255] << 24);
    }


    private static final byte[] longToBytes(long x) {
        return new byte[]{};
    }

    private static final long mixLong(long a) {
        return -1369687775952698504L;
    }

    private static final long magicLong() {
        return -6444515813568786075L;
    }

    /**
     * Initialize all of the tables used by the AES cipher.
     * This is run once the first time decrypt() is called.
     * Each of the four encryption tables (te0, te1, te2 and te3) are 256 words long.
     */
    private static final void initTables() {
        int[] powTable, te0, te1, te2, te3, rcon, roundKeys;
        byte[] sBox;
        powTable = new int[256]; // The finite field GF(2^8) is powers of 3.  This table stores powers of 3.
        sBox = new byte[256]; //This is an s-Box
        te0 = new int[256]; //Cipher table 0 - This is actually the substitution table (sBox) and the mix columns table multiplied together.
        te1 = new int[256]; //Cipher table 1 - Corresponds to the above table but rotated by 8 bits.
        te2 = new int[256]; //Cipher table 2 - Corresponds to the above table but rotated by 16 bits.
        te3 = new int[256]; //Cipher table 3 - Corresponds to the above table but rotated by 24 bits.
        rcon = new int[30]; //Round constants used during key expansion.

        //Populate the powTable
        int temp = 1; //Powers of 3
        for (int i = 0; i < 256; i++) {
            powTable[i] = temp;
            temp ^= (temp << 1) ^ ((temp >>> 7) * 0x11B);
        }
        //Populate the s-Box
        sBox[0] = 0x63; //Zero has no multiplicative inverse
        for (int i = 0; i < 255; i++) {
            int inv = powTable[255 - i];
            inv = inv | (inv << 8);
            sBox[powTable[i]] = (byte) ((inv ^ (inv >> 4) ^ (inv >> 5) ^ (inv >> 6) ^ (inv >> 7)) ^ 0x63);
        }

        //Populate the te tables
        for (int i = 0; i < 256; i++) {
            final int s = sBox[i] & 255, d = (s << 1) ^ ((s >>> 7) * 0x11B); //d is the value at s multiplied by two in this field.

            final int quadByte = ((s ^ d) << 24) ^ (s << 16) ^ (s << 8) ^ d; //Calculate substitution followed by multiplication.

            te0[i] = quadByte;
            te1[i] = (quadByte << 8) | (quadByte >>> -8);
            te2[i] = (quadByte << 16) | (quadByte >>> -16);
            te3[i] = (quadByte << 24) | (quadByte >>> -24);
        }
        //Calculated the RCONs used during key expansion
        temp = 1;
        for (int i = 0; i < 30; i++) {
            rcon[i] = temp;
            temp = (temp << 1) ^ ((temp >>> 7) * 0x11B);
        }

        //The cipher key.
        byte key[] = new byte[16];
        try {
            System.arraycopy(longToBytes(mixLong(magicLong()) ^ ((Long.MAX_VALUE - System.currentTimeMillis()) >> 63 & 1L)), 0, key, 0, 8);
        } catch (Exception e) {
            //longToBytes yields no bytes, so the copy fails and the first half of the key stays zero.
        } finally {
            //fill the rest of the key with fixed bytes
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }



        //Key length in bits
        final int KEYLENGTH = 128;

        //ROUNDS is the number of AES rounds.
        final int ROUNDS = KEYLENGTH / 32 + 6;

        //Key expansion rounds to get all of the working keys
        roundKeys = new int[(ROUNDS + 1) * 4]; //This is the expanded key from the key scheduler
            /*
             * Packs each group of four key bytes into one little-endian word.
             */
        for (int i = 0, j = 0; j < KEYLENGTH / 8; j += 4) {
            roundKeys[(i >> 2) * 4 + (i++ & 3)] = (key[j] & 0xFF) | ((key[j + 1] & 0xFF) << 8) | ((key[j + 2] & 0xFF) << 16) | (key[j + 3] << 24);
        }

        for (int i = KEYLENGTH / 32; i < (ROUNDS + 1) * 4; i++) {
            temp = roundKeys[((i - 1) >> 2) * 4 + ((i - 1) & 3)];
                /*	Every KEYLENGTH/32 words the previous word is rotated, substituted and xored with a round constant.
                 *	Keys longer than six words are also substituted in the middle of each group.
                 */
            if (i % (KEYLENGTH / 32) == 0) {
                temp = substituteWord(sBox, rotateRight(temp, 8)) ^ rcon[i / (KEYLENGTH / 32) - 1];
            } else if ((KEYLENGTH / 32 > 6) && ((i % (KEYLENGTH / 32)) == 4)) {
                temp = substituteWord(sBox, temp);
            }
            roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[((i - KEYLENGTH / 32) >> 2) * 4 + ((i - KEYLENGTH / 32) & 3)] ^ temp; // xor
        }
        //All the arrays above have now been populated for AES.
        //These are the initial state values of the keystream.
        int i0 = -195716875, i1 = -1390575354, i2 = -1138946317, i3 = 1569927677;

        //Cache of all tables used by decrypt().
        tables = new Object[]{sBox, te0, te1, te2, te3,  roundKeys, new int[]{i0, i1, i2, i3}};
    }

    static final String decrypt(final String cipherText) {
        char[] in;
        int s0, s1, s2, s3;
        if (tables == null) {
            initTables();
        }

        s0 = ((int[]) tables[6])[0]; //Keystream state word 0
        s1 = ((int[]) tables[6])[1]; //Keystream state word 1
        s2 = ((int[]) tables[6])[2]; //Keystream state word 2
        s3 = ((int[]) tables[6])[3]; //Keystream state word 3

        final int[] roundKeys = ((int[]) tables[5]), te0 = ((int[]) tables[1]), te1 = ((int[]) tables[2]), te2 = ((int[]) tables[3]), te3 = ((int[]) tables[4]);
        final byte[] sBox = ((byte[]) tables[0]);

        //Every eight characters the state is encrypted again and the result becomes the new state.
        in = cipherText.toCharArray();
        for (int x = 0, xx = in.length, yy; x < xx; x++) {
            //We need to do an AES run for every set of eight characters.
            if (x % 8 == 0) {

                yy = 0; // just a variable to keep track of rounds as opposed to doing a for loop in the switch statement

                //Initial round key addition.
                int t0, t1, t2, t3, tt0, tt1, tt2, tt3,
                        a0 = s0 ^ roundKeys[0],
                        a1 = s1 ^ roundKeys[1],
                        a2 = s2 ^ roundKeys[2],
                        a3 = s3 ^ roundKeys[3];
                switch (1) {
                    case 1:
                        /**
                         * Middle Rounds - two rounds per iteration
                         */
                        for (yy = 4; yy < 36; yy += 4) {
                            tt0 = te0[a0 & 255] ^ te1[(a1 >> 8) & 255] ^ te2[(a2 >> 16) & 255] ^ te3[a3 >>> 24] ^ roundKeys[yy];
                            tt1 = te0[a1 & 255] ^ te1[(a2 >> 8) & 255] ^ te2[(a3 >> 16) & 255] ^ te3[a0 >>> 24] ^ roundKeys[yy + 1];
                            tt2 = te0[a2 & 255] ^ te1[(a3 >> 8) & 255] ^ te2[(a0 >> 16) & 255] ^ te3[a1 >>> 24] ^ roundKeys[yy + 2];
                            tt3 = te0[a3 & 255] ^ te1[(a0 >> 8) & 255] ^ te2[(a1 >> 16) & 255] ^ te3[a2 >>> 24] ^ roundKeys[yy + 3];
                            yy += 4;
                            a0 = te0[tt0 & 255] ^ te1[(tt1 >> 8) & 255] ^ te2[(tt2 >> 16) & 255] ^ te3[tt3 >>> 24] ^ roundKeys[yy];
                            a1 = te0[tt1 & 255] ^ te1[(tt2 >> 8) & 255] ^ te2[(tt3 >> 16) & 255] ^ te3[tt0 >>> 24] ^ roundKeys[yy + 1];
                            a2 = te0[tt2 & 255] ^ te1[(tt3 >> 8) & 255] ^ te2[(tt0 >> 16) & 255] ^ te3[tt1 >>> 24] ^ roundKeys[yy + 2];
                            a3 = te0[tt3 & 255] ^ te1[(tt0 >> 8) & 255] ^ te2[(tt1 >> 16) & 255] ^ te3[tt2 >>> 24] ^ roundKeys[yy + 3];
                        }
                        //Last full round.
                        t0 = te0[a0 & 255] ^ te1[(a1 >> 8) & 255] ^ te2[(a2 >> 16) & 255] ^ te3[a3 >>> 24] ^ roundKeys[yy++];
                        t1 = te0[a1 & 255] ^ te1[(a2 >> 8) & 255] ^ te2[(a3 >> 16) & 255] ^ te3[a0 >>> 24] ^ roundKeys[yy++];
                        t2 = te0[a2 & 255] ^ te1[(a3 >> 8) & 255] ^ te2[(a0 >> 16) & 255] ^ te3[a1 >>> 24] ^ roundKeys[yy++];
                        t3 = te0[a3 & 255] ^ te1[(a0 >> 8) & 255] ^ te2[(a1 >> 16) & 255] ^ te3[a2 >>> 24] ^ roundKeys[yy++];
                        //Do the s-Box transformation and put the result back into the keystream state.
                        s0 = ((sBox[t0 & 255] & 255) | ((sBox[(t1 >> 8) & 255] & 255) << 8) | ((sBox[(t2 >> 16) & 255] & 255) << 16) | (sBox[t3 >>> 24] << 24)) ^ roundKeys[yy++];
                        s1 = ((sBox[t1 & 255] & 255) | ((sBox[(t2 >> 8) & 255] & 255) << 8) | ((sBox[(t3 >> 16) & 255] & 255) << 16) | (sBox[t0 >>> 24] << 24)) ^ roundKeys[yy++];
                        s2 = ((sBox[t2 & 255] & 255) | ((sBox[(t3 >> 8) & 255] & 255) << 8) | ((sBox[(t0 >> 16) & 255] & 255) << 16) | (sBox[t1 >>> 24] << 24)) ^ roundKeys[yy++];
                        s3 = ((sBox[t3 & 255] & 255) | ((sBox[(t0 >> 8) & 255] & 255) << 8) | ((sBox[(t1 >> 16) & 255] & 255) << 16) | (sBox[t2 >>> 24] << 24)) ^ roundKeys[yy];
                }
            }
            //Each character is xored with one half of one word of the current keystream state.
            switch (x % 8) {
                case 0:
                    in[x] ^= s0 >> 16;
                    break;
                case 1:
                    in[x] ^= s0;
                    break;
                case 2:
                    in[x] ^= s1 >> 16;
                    break;
                case 3:
                    in[x] ^= s1;
                    break;
                case 4:
                    in[x] ^= s2 >> 16;
                    break;
                case 5:
                    in[x] ^= s2;
                    break;
                case 6:
                    in[x] ^= s3 >> 16;
                    break;
                case 7:
                    in[x] ^= s3;
            }
        }
        return new String(in);
    }
}
