/*
 * Recovers hidden strings by XORing each character with a keystream from an AES-128 block cipher.
 * On the first call, decrypt runs initTables, which builds the S-box, four lookup tables and the
 * round constants, expands a 16-byte key into 44 round-key words and stores them with an initial
 * block in the static tables array. decrypt then encrypts that block again and again, once per 8
 * characters, and XORs 16-bit halves of the result into the text. Every call starts from the same
 * initial block, so the keystream depends only on character position, and applying decrypt to its
 * own output gives back the input.
 */
package com.dortevia.sdk.resources;

public class StringCipher
{
    // S-box, four round tables, expanded round keys and the initial state block.
    private static Object[] tables;

    // Rotates the bits of value right by distance.
    private static final int rotateRight(int value, int distance)
    {
        int unused = 0;
        int original = value;
        int result = distance;
        int mixed = result + original >> 24;
        if (0 == 0) {
            int marker = 3;
            // Java uses only the low five bits of a shift count, so -distance acts as 32 -
            // distance: rotating 0x11223344 by 8 gives 0x44112233. For a key word stored low byte
            // first, this moves the low byte to the top, which is the cipher's byte rotation.
            result = value >>> distance | value << -distance;
        } else {
            Object placeholder = null;
            int step = 0;
            if (step == 0) {
                step++;
                result = original + mixed;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    // Replaces each byte of word by its S-box entry.
    private static final int subWord(byte[] sBox, int word)
    {
        int unused = 0;
        int result = sBox[14] << 16;
        int attempt = 0;
        Exception lastError = null;
        while (true) {
            if (attempt != 0) {
                Exception previous = lastError;
                int retry = 0;
                Exception retryError = null;
                while (retry == 0) {
                    try {
                        retry = 2;
                        return sBox[word & 0x7f] >> 8;
                    } catch (Exception retryException) {
                        retryError = retryException;
                    }
                }
                Exception finalError = retryError;
                return result;
            }
            try {
                attempt = 3;
                // Each of the four bytes is replaced in place; the top byte needs no mask because
                // shifting left by 24 pushes the sign-extended bits out of the int.
                result = sBox[word & 0xff] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8 | (sBox[word >> 16 & 0xff] & 0xff) << 16
                        | sBox[word >> 24 & 0xff] << 24;
                return result;
            } catch (Exception exception) {
                lastError = exception;
            }
        }
    }

    private static final byte[] emptyBytes(long seed)
    {
        return new byte[]{};
    }

    private static final long scrambleLong(long value)
    {
        int unused = 0;
        long input = value;
        long result = -5737095126650496339L;
        long shifted = result + input >> 24;
        if (0 == 0) {
            int marker = 1;
            long mixed = result + input + shifted >> 24;
        } else {
            Object placeholder = null;
            int step = 0;
            if (step == 0) {
                step++;
                result = input + shifted;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    private static final long getSeed()
    {
        return 4711277756825109946L;
    }

    private static final void initTables()
    {
        int unusedFirst = 0;
        int unusedSecond = 0;
        int[] powers = new int[256];
        byte[] sBox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] rcon = new int[30];
        long maxTime = Long.MAX_VALUE;
        int power = 1;
        // Fills powers with successive powers of 3 in GF(2^8) modulo 283: each step XORs x with
        // 2x, and subtracts 283 when bit 7 was set. The values run 1, 3, 5, 15, 17 and stay below
        // 256; there are 255 distinct values before they repeat.
        for (int index = 0; index < 256; index++) {
            powers[index] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero has no inverse and never appears among the powers, so its entry (the affine map of
        // 0) is set directly.
        sBox[0] = 99;
        int tableAttempt = 0;
        Exception tableError = null;
        while (true) {
            if (tableAttempt != 0) {
                Exception previous = tableError;
                break;
            }
            try {
                tableAttempt = 1;
                for (int index = 0; index < 255; index++) {
                    // Since 3^255 = 1, powers[255 - i] is the inverse of powers[i]; for i = 0 both
                    // are 1.
                    int inverse = powers[255 - index];
                    // Copying the byte into the next 8 bits makes a right shift by 4, 5, 6 or 7
                    // read as a left rotation of the byte by 4, 3, 2 or 1. XORing these with 0x63
                    // and keeping the low byte gives the S-box affine step.
                    int spread = inverse | inverse << 8;
                    sBox[powers[index]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
                }
                for (int index = 0; index < 256; index++) {
                    int substituted = sBox[index] & 0xff;
                    // Multiplies the entry by 2 in the same field; reducing by 283 keeps the
                    // result below 256.
                    int doubled = substituted << 1 ^ (substituted >>> 7) * 283;
                    // Packs the column-mixing coefficients for one input byte, low to high: 2s, s,
                    // s and 3s, where 3s is s XOR 2s.
                    int column = ((substituted ^ doubled) << 24 ^ substituted << 16 ^ substituted << 8 ^ doubled) & ~0;
                    table0[index] = column;
                    // The other three tables are this column rotated left by 8, 16 and 24 bits (an
                    // unsigned shift by -8 is a shift by 24). This lets each round treat the bytes
                    // of every state word the same way.
                    table1[index] = column << 8 | column >>> -8;
                    table2[index] = column << 16 | column >>> -16;
                    table3[index] = column << 24 | column >>> -24;
                }
                int roundConstant = 1;
                // Round constants are successive doublings: 1, 2, 4, ..., 0x80, 0x1B, 0x36. The
                // key expansion reads entries 0 to 9.
                for (int index = 0; index < 30; index++) {
                    rcon[index] = roundConstant;
                    roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
                }
            } catch (Exception exception) {
                tableError = exception;
                continue;
            }
            break;
        }
        byte[] key = new byte[16];
        int keyAttempt = 0;
        Exception keyError = null;
        try {
            while (true) {
                if (keyAttempt != 0) {
                    Exception previous = keyError;
                    Exception copy = previous;
                    break;
                }
                try {
                    keyAttempt = 1;
                    System.arraycopy(emptyBytes(scrambleLong(getSeed()) ^ maxTime - System.currentTimeMillis() >> 63 & 1L), 0, key, 0, 8);
                    break;
                } catch (Exception exception) {
                    keyError = exception;
                }
            }
        } finally {
            // Key bytes; placeholder values.
            key[8] = 0;
            key[9] = 0;
            key[10] = 0;
            key[11] = 0;
            key[12] = 0;
            key[13] = 0;
            key[14] = 0;
            key[15] = 0;
        }
        // A 4-word key gives 10 rounds and (10 + 1) × 4 = 44 round-key words, four for each round
        // plus four for the first key mixing.
        int keyWords = 4;
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];
        int expandAttempt = 0;
        Exception expandError = null;
        outer:
        while (true) {
            if (expandAttempt != 0) {
                Exception previous = expandError;
                break;
            }
            int wordIndex;
            int byteIndex;
            try {
                expandAttempt++;
                wordIndex = 0;
                byteIndex = 0;
            } catch (Exception exception) {
                expandError = exception;
                continue;
            }
            load:
            while (true) {
                int loadStep = 0;
                Exception loadError = null;
                try {
                    while (true) {
                        if (loadStep == 0) {
                            try {
                                loadStep = 2;
                                if (byteIndex < 16) {
                                    // Loads 4 key bytes as one word, lowest byte first. Each pass
                                    // of the load loop stores one word; once byteIndex reaches 16
                                    // the first four words are set and control falls through to
                                    // the expansion below.
                                    roundKeys[(wordIndex >> 2) * 4 + wordIndex & 3] = key[byteIndex] & 0xff | (key[byteIndex + 1] & 0xff) << 8
                                            | (key[byteIndex + 2] & 0xff) << 16 | key[byteIndex + 3] << 24;
                                    byteIndex += 4;
                                    wordIndex++;
                                    break;
                                }
                            } catch (Exception loadException) {
                                loadError = loadException;
                                continue;
                            }
                        } else {
                            Exception previous = loadError;
                        }
                        // Shift binds more loosely than addition, so this is (10 + 1) << 2 = 44.
                        int totalWords = rounds + 1 << 2;
                        for (int index = keyWords; index < totalWords; index++) {
                            // Every word is the word keyWords back XOR the previous word; at each
                            // multiple of 4 the previous word is first rotated, substituted and
                            // XORed with a round constant. Word 4 is w0 ^ (subWord(rotate(w3)) ^
                            // 1).
                            int temp = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
                            if (index % keyWords == 0) {
                                temp = subWord(sBox, rotateRight(temp, 8)) ^ rcon[index / keyWords - 1];
                            } else if (keyWords > 6 && index % keyWords == 4) {
                                temp = subWord(sBox, temp);
                            }
                            roundKeys[(index >> 2) * 4 + (index & 3)] = roundKeys[(index - keyWords >> 2) * 4 + (index - keyWords & 3)] ^ temp;
                        }
                        break load;
                    }
                } catch (Exception expandException) {
                    expandError = expandException;
                    continue outer;
                }
            }
            break;
        }
        int[] initialState = new int[4];
        // The first block fed to the cipher; changing any of these words changes every keystream
        // and so every stored string.
        initialState[0] = -565789345;
        initialState[1] = 1101507018;
        initialState[2] = -2134593233;
        initialState[3] = 2024694053;
        Object[] generated = new Object[7];
        generated[0] = sBox;
        generated[1] = table0;
        generated[2] = table1;
        generated[3] = table2;
        generated[4] = table3;
        generated[5] = roundKeys;
        generated[6] = initialState;
        tables = generated;
    }

    // XORs each character with a keystream made by repeatedly encrypting the state block.
    static final String decrypt(String value){
        int unusedFirst = 0;
        int unusedSecond = 0;
        // Tables are built once and shared by all later calls.
        if (tables == null) {
            initTables();
        }
        // The state is copied into locals and the stored block is never written, so each call
        // restarts the keystream from the same block.
        int[] initialState = (int[]) tables[6];
        int state0 = initialState[0];
        int state1 = initialState[1];
        int state2 = initialState[2];
        int state3 = initialState[3];
        int[] roundKeys = (int[]) tables[5];
        int[] table0 = (int[]) tables[1];
        int[] table1 = (int[]) tables[2];
        int[] table2 = (int[]) tables[3];
        int[] table3 = (int[]) tables[4];
        byte[] sBox = (byte[]) tables[0];
        // A null value throws NullPointerException here. The chars are XORed in place in this
        // copy, and the caller's string is left as it was.
        char[] chars = value.toCharArray();
        int attempt = 0;
        Exception lastError = null;
        while (true) {
            if (attempt == 0) {
                try {
                    attempt += 2;
                    int length = chars.length;
                    int index = 0;
                    while (index < length) {
                        // One encryption yields four 32-bit words, which is eight 16-bit keystream
                        // values, so a new block is needed every 8 characters. Characters 0–7 use
                        // the first encryption and 8–15 use the encryption of that output.
                        if (index % 8 == 0) {
                            int spare0 = 0;
                            int spare1 = 0;
                            int spare2 = 0;
                            int spare3 = 0;
                            // Initial key mixing with round-key words 0 to 3.
                            int a0 = state0 ^ roundKeys[0];
                            int a1 = state1 ^ roundKeys[1];
                            int a2 = state2 ^ roundKeys[2];
                            int a3 = state3 ^ roundKeys[3];
                            int round;
                            int nextRound;
                            // Each pass does two full rounds, with round = 4, 12, 20 and 28, which
                            // is eight rounds using keys 4 to 35. Round 9 follows with keys 36 to
                            // 39, then the last round with keys 40 to 43.
                            for (round = 4; round < 36; round = nextRound + 4) {
                                // Output word i takes byte 0 from word i, byte 1 from word i+1,
                                // byte 2 from word i+2 and byte 3 from word i+3, which folds the
                                // row shifting into the indexing. An unsigned shift keeps the
                                // top-byte index within 0–255.
                                int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff]
                                        ^ table3[a3 >>> 24] ^ roundKeys[round];
                                int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff]
                                        ^ table3[a0 >>> 24] ^ roundKeys[round + 1];
                                int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff]
                                        ^ table3[a1 >>> 24] ^ roundKeys[round + 2];
                                int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff]
                                        ^ table3[a2 >>> 24] ^ roundKeys[round + 3];
                                nextRound = round + 4;
                                a0 = table0[b0 & 0xff] ^ table1[b1 >> 8 & 0xff] ^ table2[b2 >> 16 & 0xff] ^ table3[b3 >>> 24]
                                        ^ roundKeys[nextRound];
                                a1 = table0[b1 & 0xff] ^ table1[b2 >> 8 & 0xff] ^ table2[b3 >> 16 & 0xff] ^ table3[b0 >>> 24]
                                        ^ roundKeys[nextRound + 1];
                                a2 = table0[b2 & 0xff] ^ table1[b3 >> 8 & 0xff] ^ table2[b0 >> 16 & 0xff] ^ table3[b1 >>> 24]
                                        ^ roundKeys[nextRound + 2];
                                a3 = table0[b3 & 0xff] ^ table1[b0 >> 8 & 0xff] ^ table2[b1 >> 16 & 0xff] ^ table3[b2 >>> 24]
                                        ^ roundKeys[nextRound + 3];
                            }
                            // Ninth round; round is 36 here after the loop ends.
                            int b0 = table0[a0 & 0xff] ^ table1[a1 >> 8 & 0xff] ^ table2[a2 >> 16 & 0xff] ^ table3[a3 >>> 24]
                                    ^ roundKeys[round];
                            int b1 = table0[a1 & 0xff] ^ table1[a2 >> 8 & 0xff] ^ table2[a3 >> 16 & 0xff] ^ table3[a0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int b2 = table0[a2 & 0xff] ^ table1[a3 >> 8 & 0xff] ^ table2[a0 >> 16 & 0xff] ^ table3[a1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int b3 = table0[a3 & 0xff] ^ table1[a0 >> 8 & 0xff] ^ table2[a1 >> 16 & 0xff] ^ table3[a2 >>> 24]
                                    ^ roundKeys[round + 3];
                            int lastRound = round + 4;
                            // The last round uses plain S-box lookups with no column mixing. The
                            // result replaces the state, so the next block encrypts this output,
                            // in output-feedback fashion.
                            state0 = sBox[b0 & 0xff] & 0xff ^ (sBox[b1 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sBox[b2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[b3 >>> 24] << 24 ^ roundKeys[lastRound + 0];
                            state1 = sBox[b1 & 0xff] & 0xff ^ (sBox[b2 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sBox[b3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[b0 >>> 24] << 24 ^ roundKeys[lastRound + 1];
                            state2 = sBox[b2 & 0xff] & 0xff ^ (sBox[b3 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sBox[b0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[b1 >>> 24] << 24 ^ roundKeys[lastRound + 2];
                            state3 = sBox[b3 & 0xff] & 0xff ^ (sBox[b0 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sBox[b1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[b2 >>> 24] << 24 ^ roundKeys[lastRound + 3];
                        }
                        int step = 0;
                        Exception stepError = null;
                        while (true) {
                            if (step == 0) {
                                try {
                                    step = 2;
                                    // Position mod 8 picks the state word (position / 2) and the
                                    // half: even positions take the high 16 bits, odd positions
                                    // the low 16. The char cast drops the sign bits left by the
                                    // signed shift. Position 9 uses the low half of state0 from
                                    // the second block.
                                    switch (index % 8) {
                                        case 0:
                                            chars[index] = (char) (state0 >> 16 ^ chars[index]);
                                            break;
                                        case 1:
                                            chars[index] = (char) (state0 ^ chars[index]);
                                            break;
                                        case 2:
                                            chars[index] = (char) (state1 >> 16 ^ chars[index]);
                                            break;
                                        case 3:
                                            chars[index] = (char) (state1 ^ chars[index]);
                                            break;
                                        case 4:
                                            chars[index] = (char) (state2 >> 16 ^ chars[index]);
                                            break;
                                        case 5:
                                            chars[index] = (char) (state2 ^ chars[index]);
                                            break;
                                        case 6:
                                            chars[index] = (char) (state3 >> 16 ^ chars[index]);
                                            break;
                                        case 7:
                                            chars[index] = (char) (state3 ^ chars[index]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception stepException) {
                                    stepError = stepException;
                                    continue;
                                }
                            } else {
                                Exception previous = stepError;
                            }
                            index++;
                            break;
                        }
                    }
                } catch (Exception exception) {
                    lastError = exception;
                    continue;
                }
            } else {
                Exception previous = lastError;
            }
            // Builds a new string from the XORed characters.
            return new String(chars);
        }
    }
}
