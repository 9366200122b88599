/*
 * Decodes strings by XORing their chars with a keystream made by an AES-128 style block cipher. On
 * the first call, initTables builds the S-box, four round lookup tables, the round constants and a
 * 44-word key schedule, and stores them with a fixed starting block in the shared static array;
 * decrypt then reads them back from that array by index. Each decrypt call starts again from the
 * same starting block and re-encrypts it every eight chars, so the output depends only on the
 * input and each char's position. Running decrypt twice gives back the input, because XOR undoes
 * itself.
 */
package com.dortevia.sdk.network;

public class AesStringCipher {

    /**
     * Filled by initTables: index 0 is the byte S-box, 1 to 4 are the int lookup tables, 5 holds
     * the 44 round keys and 6 the four-word starting block. It stays null until the first decrypt
     * call.
     */
    private static Object[] ciphertext;

    /**
     * Because the if condition is constant, the result is always value rotated right by distance
     * bits. For example, 0x11223344 rotated by 8 gives 0x44112233, which moves the low byte of a
     * little-endian word to the top.
     */
    private static final int rotateRight(int value, int distance) {
        int scratch = 0;
        int original = value;
        int result = distance;
        int mixed = result + original >> 24;
        if (0 == 0) {
            int marker = 3;
            result = value >>> distance | value << -distance;
        } else {
            Object slot = null;
            int marker = 0;
            if (marker == 0) {
                marker++;
                result = original + mixed;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    private static final int subWord(byte[] sbox, int value) {
        int scratch = 0;
        int result = sbox[14] << 16;
        int attempt = 0;
        Exception failure = null;
        while (true) {
            if (attempt != 0) {
                Exception lastFailure = failure;
                int retry = 0;
                Exception retryFailure = null;
                while (retry == 0) {
                    try {
                        retry = 2;
                        return sbox[value & 0x7f] >> 8;
                    } catch (Exception e) {
                        retryFailure = e;
                    }
                }
                Exception lastRetryFailure = retryFailure;
                return result;
            }
            try {
                attempt = 3;
                // Each byte is masked with 0xff before indexing because Java bytes are signed, and
                // each result byte goes back to the position it came from. For example, a low byte
                // of 0x00 becomes sbox[0] = 0x63.
                result = sbox[value & 0xff] & 0xff | (sbox[value >> 8 & 0xff] & 0xff) << 8
                        | (sbox[value >> 16 & 0xff] & 0xff) << 16 | sbox[value >> 24 & 0xff] << 24;
                return result;
            } catch (Exception e) {
                failure = e;
            }
        }
    }

    private static final byte[] longToBytes(long x) {
        return new byte[]{};
    }

    private static final long mixLong(long x) {
        int scratch = 0;
        long input = x;
        long result = -2945640819114564520L;
        long mixed = result + input >> 24;
        if (0 == 0) {
            int marker = 1;
            long combined = result + input + mixed >> 24;
        } else {
            Object slot = null;
            int marker = 0;
            if (marker == 0) {
                marker++;
                result = input + mixed;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    private static final long seedConstant() {
        return 8810567105721225448L;
    }

    // builds the S-box, the four lookup tables, the round constants and the key schedule
    private static final void initTables() {
        int minOffset = 0;
        int maxOffset = 0;
        int[] intArray = new int[256];
        byte[] sbox = new byte[256];
        int[] parity0 = new int[256];
        int[] parity1 = new int[256];
        int[] parity2 = new int[256];
        int[] parity3 = new int[256];
        int[] checksum = new int[30];
        long limit = Long.MAX_VALUE;
        int generator = 1;
        // Fills intArray with successive powers of 3 in GF(2^8) modulo 283 (0x11B): g ^ 2g is 3g,
        // and the (g >>> 7) * 283 term cancels any carry out of bit 7. The sequence runs 1, 3, 5,
        // 15, 17, and so on.
        for (int index = 0; index < 256; index++) {
            intArray[index] = generator;
            generator ^= generator << 1 ^ (generator >>> 7) * 283;
        }
        // Zero has no inverse and is never a power of 3, so its S-box entry is set directly to
        // 0x63, the affine constant.
        sbox[0] = 99;
        int tableAttempt = 0;
        Exception tableFailure = null;
        while (true) {
            if (tableAttempt != 0) {
                Exception lastFailure = tableFailure;
                break;
            }
            try {
                tableAttempt = 1;
                for (int index = 0; index < 255; index++) {
                    // Since 3 has order 255, intArray[255 - index] is the inverse of
                    // intArray[index]. Repeating the byte in doubled makes the shifts by 4, 5, 6
                    // and 7 act as left rotations by 4, 3, 2 and 1 once the byte cast keeps the
                    // low eight bits.
                    int element = intArray[255 - index];
                    int doubled = element | element << 8;
                    sbox[intArray[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                }
                for (int index = 0; index < 256; index++) {
                    int value = sbox[index] & 0xff;
                    // doubled is value times 2 in the field. The packed word holds 2s in its low
                    // byte, s in the middle two bytes and 3s in the top byte, which is one
                    // column-mixing column for a little-endian state word. The other three tables
                    // are that word rotated left by 8, 16 and 24 bits; a shift count of -8 acts as
                    // 24 because int shifts use only the low five bits.
                    int doubled = value << 1 ^ (value >>> 7) * 283;
                    int word = ((value ^ doubled) << 24 ^ value << 16 ^ value << 8 ^ doubled) & ~0;
                    parity0[index] = word;
                    parity1[index] = word << 8 | word >>> -8;
                    parity2[index] = word << 16 | word >>> -16;
                    parity3[index] = word << 24 | word >>> -24;
                }
                int roundConstant = 1;
                // Round constants start at 1 and double in the field at each step, so 0x80 is
                // followed by 0x100 ^ 283 = 0x1B. The key schedule reads only indices 0 to 9.
                for (int index = 0; index < 30; index++) {
                    checksum[index] = roundConstant;
                    roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
                }
            } catch (Exception e) {
                tableFailure = e;
                continue;
            }
            break;
        }
        // The finally block writes the upper eight bytes whether or not the copy into the lower
        // half throws.
        byte[] key_bytes = new byte[16];
        int copyAttempt = 0;
        Exception copyFailure = null;
        try {
            while (true) {
                if (copyAttempt != 0) {
                    Exception lastFailure = copyFailure;
                    Exception reported = lastFailure;
                    break;
                }
                try {
                    copyAttempt = 1;
                    System.arraycopy(longToBytes(mixLong(seedConstant()) ^ limit - System.currentTimeMillis() >> 63 & 1L), 0, key_bytes, 0, 8);
                    break;
                } catch (Exception e) {
                    copyFailure = e;
                }
            }
        } finally {
            // fixed upper half of the key
            key_bytes[8] = 0;
            key_bytes[9] = 0;
            key_bytes[10] = 0;
            key_bytes[11] = 0;
            key_bytes[12] = 0;
            key_bytes[13] = 0;
            key_bytes[14] = 0;
            key_bytes[15] = 0;
        }
        // keySize counts 32-bit key words. Four words give 10 rounds and (10 + 1) * 4 = 44
        // round-key words.
        int keySize = 4;
        int rounds = keySize + 6;
        int[] rijanRoundKeys = new int[(rounds + 1) * 4];
        int scheduleAttempt = 0;
        Exception scheduleFailure = null;
        schedule:
        while (true) {
            if (scheduleAttempt != 0) {
                Exception lastFailure = scheduleFailure;
                break;
            }
            int wordIndex;
            int byteIndex;
            try {
                scheduleAttempt++;
                wordIndex = 0;
                byteIndex = 0;
            } catch (Exception e) {
                scheduleFailure = e;
                continue;
            }
            expand:
            while (true) {
                int step = 0;
                Exception stepFailure = null;
                try {
                    while (true) {
                        if (step == 0) {
                            try {
                                step = 2;
                                // Key bytes are packed four per word with the first byte lowest.
                                // Once byteIndex reaches 16, control falls through to the
                                // expansion loop.
                                if (byteIndex < 16) {
                                    rijanRoundKeys[(wordIndex >> 2) * 4 + wordIndex & 3] = key_bytes[byteIndex] & 0xff | (key_bytes[byteIndex + 1] & 0xff) << 8
                                            | (key_bytes[byteIndex + 2] & 0xff) << 16 | key_bytes[byteIndex + 3] << 24;
                                    byteIndex += 4;
                                    wordIndex++;
                                    break;
                                }
                            } catch (Exception e) {
                                stepFailure = e;
                                continue;
                            }
                        } else {
                            Exception lastStepFailure = stepFailure;
                        }
                        // This parses as (rounds + 1) << 2, which is 44 here.
                        int totalWords = rounds + 1 << 2;
                        for (int word = keySize; word < totalWords; word++) {
                            int temp = rijanRoundKeys[(word - 1 >> 2) * 4 + (word - 1 & 3)];
                            // Every fourth word (4, 8, up to 40) is rotated, passed through the
                            // S-box and XORed with round constant word / 4 - 1; for example, word
                            // 8 uses checksum[1] = 2. The keySize > 6 branch never fires with a
                            // keySize of 4.
                            if (word % keySize == 0) {
                                temp = subWord(sbox, rotateRight(temp, 8)) ^ checksum[word / keySize - 1];
                            } else if (keySize > 6 && word % keySize == 4) {
                                temp = subWord(sbox, temp);
                            }
                            // Each new word is the word keySize places back XORed with temp. The
                            // index (w >> 2) * 4 + (w & 3) equals w, so the schedule is a flat
                            // array.
                            rijanRoundKeys[(word >> 2) * 4 + (word & 3)] = rijanRoundKeys[(word - keySize >> 2) * 4 + (word - keySize & 3)] ^ temp;
                        }
                        break expand;
                    }
                } catch (Exception e) {
                    scheduleFailure = e;
                    continue schedule;
                }
            }
            break;
        }
        // This is the fixed starting block for the keystream. decrypt copies these words into
        // locals, so the stored block itself never advances between calls.
        int[] counterBlock = new int[4];
        counterBlock[0] = 729080502;
        counterBlock[1] = -1886463177;
        counterBlock[2] = -1166022322;
        counterBlock[3] = -887641874;
        Object[] tables = new Object[7];
        tables[0] = sbox;
        tables[1] = parity0;
        tables[2] = parity1;
        tables[3] = parity2;
        tables[4] = parity3;
        tables[5] = rijanRoundKeys;
        tables[6] = counterBlock;
        // ciphertext is assigned only after every table is built, so within one thread decrypt's
        // null check sees either nothing or the complete set.
        ciphertext = tables;
    }

    // encrypts the running block once per eight chars and XORs its halves into the chars
    static final String decrypt(String stringToDecrypt) {
        int rpad = 0;
        int currentRPad = 0;
        // The tables are built on the first call, and later calls reuse them.
        if (ciphertext == null) {
            initTables();
        }
        int[] key_Ints = (int[]) ciphertext[6];
        // byteA, byteC, byteE and byteG hold the current 128-bit keystream block, starting from
        // the fixed block.
        int byteA = key_Ints[0];
        int byteC = key_Ints[1];
        int byteE = key_Ints[2];
        int byteG = key_Ints[3];
        int[] roundKeys = (int[]) ciphertext[5];
        int[] parity0 = (int[]) ciphertext[1];
        int[] parity1 = (int[]) ciphertext[2];
        int[] parity2 = (int[]) ciphertext[3];
        int[] parity3 = (int[]) ciphertext[4];
        byte[] rijandellTable = (byte[]) ciphertext[0];
        // toCharArray gives a new array, so the input String is left unchanged. An empty input
        // skips the loop and returns an empty string, and a null input throws NullPointerException
        // here, outside the try.
        char[] charString = stringToDecrypt.toCharArray();
        int attempt = 0;
        Exception failure = null;
        while (true) {
            if (attempt == 0) {
                try {
                    attempt += 2;
                    int length = charString.length;
                    int position = 0;
                    while (position < length) {
                        // At positions 0, 8, 16 and so on, the block is replaced by its own
                        // encryption, so chars 0 to 7 use the first encrypted block, chars 8 to 15
                        // the second, and so on.
                        if (position % 8 == 0) {
                            int scratch0 = 0;
                            int scratch1 = 0;
                            int scratch2 = 0;
                            int scratch3 = 0;
                            // This is the initial key addition with round-key words 0 to 3.
                            int state0 = byteA ^ roundKeys[0];
                            int state1 = byteC ^ roundKeys[1];
                            int state2 = byteE ^ roundKeys[2];
                            int state3 = byteG ^ roundKeys[3];
                            int round;
                            int nextRound;
                            // Each pass does two full rounds and moves round forward by 8, so
                            // round takes the values 4, 12, 20 and 28 and leaves the loop at 36.
                            // That gives eight rounds here, one more at 36 below and the final one
                            // at 40, using all 44 key words.
                            for (round = 4; round < 36; round = nextRound + 4) {
                                // Each output word takes byte 0 from its own column and bytes 1, 2
                                // and 3 from the next three columns in turn, so the row shift is
                                // done through the choice of lookups.
                                int mid0 = parity0[state0 & 0xff] ^ parity1[state1 >> 8 & 0xff] ^ parity2[state2 >> 16 & 0xff]
                                        ^ parity3[state3 >>> 24] ^ roundKeys[round];
                                int mid1 = parity0[state1 & 0xff] ^ parity1[state2 >> 8 & 0xff] ^ parity2[state3 >> 16 & 0xff]
                                        ^ parity3[state0 >>> 24] ^ roundKeys[round + 1];
                                int mid2 = parity0[state2 & 0xff] ^ parity1[state3 >> 8 & 0xff] ^ parity2[state0 >> 16 & 0xff]
                                        ^ parity3[state1 >>> 24] ^ roundKeys[round + 2];
                                int mid3 = parity0[state3 & 0xff] ^ parity1[state0 >> 8 & 0xff] ^ parity2[state1 >> 16 & 0xff]
                                        ^ parity3[state2 >>> 24] ^ roundKeys[round + 3];
                                nextRound = round + 4;
                                state0 = parity0[mid0 & 0xff] ^ parity1[mid1 >> 8 & 0xff] ^ parity2[mid2 >> 16 & 0xff] ^ parity3[mid3 >>> 24]
                                        ^ roundKeys[nextRound];
                                state1 = parity0[mid1 & 0xff] ^ parity1[mid2 >> 8 & 0xff] ^ parity2[mid3 >> 16 & 0xff] ^ parity3[mid0 >>> 24]
                                        ^ roundKeys[nextRound + 1];
                                state2 = parity0[mid2 & 0xff] ^ parity1[mid3 >> 8 & 0xff] ^ parity2[mid0 >> 16 & 0xff] ^ parity3[mid1 >>> 24]
                                        ^ roundKeys[nextRound + 2];
                                state3 = parity0[mid3 & 0xff] ^ parity1[mid0 >> 8 & 0xff] ^ parity2[mid1 >> 16 & 0xff] ^ parity3[mid2 >>> 24]
                                        ^ roundKeys[nextRound + 3];
                            }
                            int last0 = parity0[state0 & 0xff] ^ parity1[state1 >> 8 & 0xff] ^ parity2[state2 >> 16 & 0xff] ^ parity3[state3 >>> 24]
                                    ^ roundKeys[round];
                            int last1 = parity0[state1 & 0xff] ^ parity1[state2 >> 8 & 0xff] ^ parity2[state3 >> 16 & 0xff] ^ parity3[state0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int last2 = parity0[state2 & 0xff] ^ parity1[state3 >> 8 & 0xff] ^ parity2[state0 >> 16 & 0xff] ^ parity3[state1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int last3 = parity0[state3 & 0xff] ^ parity1[state0 >> 8 & 0xff] ^ parity2[state1 >> 16 & 0xff] ^ parity3[state2 >>> 24]
                                    ^ roundKeys[round + 3];
                            int finalRound = round + 4;
                            // The last round uses the plain S-box instead of the lookup tables, so
                            // there is no column mixing. The top byte needs no 0xff mask because
                            // << 24 pushes its sign bits out.
                            byteA = rijandellTable[last0 & 0xff] & 0xff ^ (rijandellTable[last1 >> 8 & 0xff] & 0xff) << 8
                                    ^ (rijandellTable[last2 >> 16 & 0xff] & 0xff) << 16 ^ rijandellTable[last3 >>> 24] << 24 ^ roundKeys[finalRound + 0];
                            byteC = rijandellTable[last1 & 0xff] & 0xff ^ (rijandellTable[last2 >> 8 & 0xff] & 0xff) << 8
                                    ^ (rijandellTable[last3 >> 16 & 0xff] & 0xff) << 16 ^ rijandellTable[last0 >>> 24] << 24 ^ roundKeys[finalRound + 1];
                            byteE = rijandellTable[last2 & 0xff] & 0xff ^ (rijandellTable[last3 >> 8 & 0xff] & 0xff) << 8
                                    ^ (rijandellTable[last0 >> 16 & 0xff] & 0xff) << 16 ^ rijandellTable[last1 >>> 24] << 24 ^ roundKeys[finalRound + 2];
                            byteG = rijandellTable[last3 & 0xff] & 0xff ^ (rijandellTable[last0 >> 8 & 0xff] & 0xff) << 8
                                    ^ (rijandellTable[last1 >> 16 & 0xff] & 0xff) << 16 ^ rijandellTable[last2 >>> 24] << 24 ^ roundKeys[finalRound + 3];
                        }
                        int step = 0;
                        Exception stepFailure = null;
                        while (true) {
                            if (step == 0) {
                                try {
                                    step = 2;
                                    // Each 32-bit word supplies two chars: even positions use its
                                    // high 16 bits and odd positions its low 16, and the char cast
                                    // keeps only 16 bits. For example, position 13 gives 13 % 8 =
                                    // 5, so it is XORed with the low half of byteE.
                                    switch (position % 8) {
                                        case 0:
                                            charString[position] = (char) (byteA >> 16 ^ charString[position]);
                                            break;
                                        case 1:
                                            charString[position] = (char) (byteA ^ charString[position]);
                                            break;
                                        case 2:
                                            charString[position] = (char) (byteC >> 16 ^ charString[position]);
                                            break;
                                        case 3:
                                            charString[position] = (char) (byteC ^ charString[position]);
                                            break;
                                        case 4:
                                            charString[position] = (char) (byteE >> 16 ^ charString[position]);
                                            break;
                                        case 5:
                                            charString[position] = (char) (byteE ^ charString[position]);
                                            break;
                                        case 6:
                                            charString[position] = (char) (byteG >> 16 ^ charString[position]);
                                            break;
                                        case 7:
                                            charString[position] = (char) (byteG ^ charString[position]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    stepFailure = e;
                                    continue;
                                }
                            } else {
                                Exception lastStepFailure = stepFailure;
                            }
                            // position advances only after that char has been XORed.
                            position++;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // If the pass throws, the loop runs again with attempt nonzero and returns the
                    // chars as they stand at that point.
                    failure = e;
                    continue;
                }
            } else {
                Exception lastFailure = failure;
            }
            return new String(charString);
        }
    }
}
