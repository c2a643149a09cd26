/*
 * Computes the MD5 digest of a string's bytes as 32 lowercase hex digits. md5Hex has toWords pad
 * the bytes into 16-word blocks. It then runs each block through 64 steps in four groups of 16,
 * each group using one round helper with its own bit function, and adds the block's result into
 * four chaining words. The 32-bit additions that fold each block into the chaining words go
 * through addModular.
 */
package unnamed;

public class Md5Hasher {
   private static final int BYTES_PER_WORD = 4;
   private static final int BITS_PER_BYTE = 8;
   private static final int BITS_PER_WORD = 32;

   /**
    * Bit function of the third group: each result bit is the parity of the three input bits.
    */
   private static int hFunc(int x, int y, int z) {
      return x ^ y ^ z;
   }

   /**
    * Bit function of the second group: takes x's bit where z is 1 and y's bit where z is 0.
    */
   private static int gFunc(int x, int y, int z) {
     return x & z | y & ~z;
   }

   /**
    * Yields the same bits as Java's wrapping int addition, the sum modulo 2 to the 32nd; for
    * 0x7FFFFFFF plus 1 it returns 0x80000000, and any carry out of bit 31 is dropped.
    */
   private static int addModular(int a, int b) {
      // 32-bit addition: the low 30 bits are added, the two top bits are handled separately
      int a1 = a & 0x80000000;
      int b1 = b & 0x80000000;
      int a2 = a & 0x40000000;
      int b2 = b & 0x40000000;
      int a3 = (a & 0x3FFFFFFF) + (b & 0x3FFFFFFF);
      // Both bit 30s set: together they carry into bit 31, and bit 30 of the result is just the
      // carry already held in a3.
      if ((a2 & b2) != 0) {
         a3 = a3 ^ 0x80000000 ^ a1 ^ b1;
      } else if ((a2 | b2) != 0) {
         // Exactly one bit 30 set: if the low sum already carried into bit 30, the pair clears bit
         // 30 and carries into bit 31; otherwise bit 30 is simply set.
         if ((a3 & 0x40000000) != 0) {
            a3 = a3 ^ 0xC0000000 ^ a1 ^ b1;
         } else {
            a3 = a3 ^ 0x40000000 ^ a1 ^ b1;
         }
      } else {
         // Neither bit 30 set: only the two bit 31s are combined with the result.
         a3 = a3 ^ a1 ^ b1;
      }
      return a3;
   }

   public static String md5Hex(String s) {
     // Left-rotation amounts, four per group; each group of 16 steps cycles through its own four.
     final int[] rotateAmounts = new int[]{
       7, 12, 17, 22,
       5, 9, 14, 20,
       4, 11, 16, 23,
       6, 10, 15, 21
     };

     // Constants taken one per step, in order, through sineIndex, 64 in all.
     final int[] sineTable = new int[]{
       0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
       0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
       0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
       0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
       0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
       0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
       0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
       0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
       0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
       0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
       0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
       0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
       0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
       0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
       0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
       0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
     };

      // Chaining words: they start at fixed initial values and accumulate every block's result,
      // and their final values form the digest.
      int a0 = 0x67452301;
      int b0 = 0xefcdab89;
      int c0 = 0x98badcfe;
      int d0 = 0x10325476;

     int[] x = toWords(s);
     // x.length is always a multiple of 16, so each pass reads exactly x[blockBase] to x[blockBase
     // + 15].
     for (int blockBase = 0; blockBase < x.length; blockBase += 16) {
        int A = a0;
        int B = b0;
        int C = c0;
        int D = d0;
        int sineIndex = 0;
        //round 1
           A = roundF(A, B, C, D, x[blockBase + 0], rotateAmounts[0], sineTable[sineIndex++]);
           // Each step overwrites one working word, in the cycle A, D, C, B, and takes the other
           // three as inputs; the first group reads message words 0 to 15 in order.
           D = roundF(D, A, B, C, x[blockBase + 1], rotateAmounts[1], sineTable[sineIndex++]);
           C = roundF(C, D, A, B, x[blockBase + 2], rotateAmounts[2], sineTable[sineIndex++]);
           B = roundF(B, C, D, A, x[blockBase + 3], rotateAmounts[3], sineTable[sineIndex++]);
           A = roundF(A, B, C, D, x[blockBase + 4], rotateAmounts[0], sineTable[sineIndex++]);
           D = roundF(D, A, B, C, x[blockBase + 5], rotateAmounts[1], sineTable[sineIndex++]);
           C = roundF(C, D, A, B, x[blockBase + 6], rotateAmounts[2], sineTable[sineIndex++]);
           B = roundF(B, C, D, A, x[blockBase + 7], rotateAmounts[3], sineTable[sineIndex++]);
           A = roundF(A, B, C, D, x[blockBase + 8], rotateAmounts[0], sineTable[sineIndex++]);
           D = roundF(D, A, B, C, x[blockBase + 9], rotateAmounts[1], sineTable[sineIndex++]);
           C = roundF(C, D, A, B, x[blockBase + 10], rotateAmounts[2], sineTable[sineIndex++]);
           B = roundF(B, C, D, A, x[blockBase + 11], rotateAmounts[3], sineTable[sineIndex++]);
           A = roundF(A, B, C, D, x[blockBase + 12], rotateAmounts[0], sineTable[sineIndex++]);
           D = roundF(D, A, B, C, x[blockBase + 13], rotateAmounts[1], sineTable[sineIndex++]);
           C = roundF(C, D, A, B, x[blockBase + 14], rotateAmounts[2], sineTable[sineIndex++]);
           B = roundF(B, C, D, A, x[blockBase + 15], rotateAmounts[3], sineTable[sineIndex++]);

           // The second group reads message word (1 + 5k) modulo 16 at step k: 1, 6, 11, 0, 5 and
           // onward.
           A = roundG(A, B, C, D, x[blockBase + 1], rotateAmounts[4], sineTable[sineIndex++]);
           D = roundG(D, A, B, C, x[blockBase + 6], rotateAmounts[5], sineTable[sineIndex++]);
           C = roundG(C, D, A, B, x[blockBase + 11], rotateAmounts[6], sineTable[sineIndex++]);
           B = roundG(B, C, D, A, x[blockBase + 0], rotateAmounts[7], sineTable[sineIndex++]);
           A = roundG(A, B, C, D, x[blockBase + 5], rotateAmounts[4], sineTable[sineIndex++]);
           D = roundG(D, A, B, C, x[blockBase + 10], rotateAmounts[5], sineTable[sineIndex++]);
           C = roundG(C, D, A, B, x[blockBase + 15], rotateAmounts[6], sineTable[sineIndex++]);
           B = roundG(B, C, D, A, x[blockBase + 4], rotateAmounts[7], sineTable[sineIndex++]);
           A = roundG(A, B, C, D, x[blockBase + 9], rotateAmounts[4], sineTable[sineIndex++]);
           D = roundG(D, A, B, C, x[blockBase + 14], rotateAmounts[5], sineTable[sineIndex++]);
           C = roundG(C, D, A, B, x[blockBase + 3], rotateAmounts[6], sineTable[sineIndex++]);
           B = roundG(B, C, D, A, x[blockBase + 8], rotateAmounts[7], sineTable[sineIndex++]);
           A = roundG(A, B, C, D, x[blockBase + 13], rotateAmounts[4], sineTable[sineIndex++]);
           D = roundG(D, A, B, C, x[blockBase + 2], rotateAmounts[5], sineTable[sineIndex++]);
           C = roundG(C, D, A, B, x[blockBase + 7], rotateAmounts[6], sineTable[sineIndex++]);
           B = roundG(B, C, D, A, x[blockBase + 12], rotateAmounts[7], sineTable[sineIndex++]);

           // The third group reads word (5 + 3k) modulo 16: 5, 8, 11, 14, 1 and onward.
           A = roundH(A, B, C, D, x[blockBase + 5], rotateAmounts[8], sineTable[sineIndex++]);
           D = roundH(D, A, B, C, x[blockBase + 8], rotateAmounts[9], sineTable[sineIndex++]);
           C = roundH(C, D, A, B, x[blockBase + 11], rotateAmounts[10], sineTable[sineIndex++]);
           B = roundH(B, C, D, A, x[blockBase + 14], rotateAmounts[11], sineTable[sineIndex++]);
           A = roundH(A, B, C, D, x[blockBase + 1], rotateAmounts[8], sineTable[sineIndex++]);
           D = roundH(D, A, B, C, x[blockBase + 4], rotateAmounts[9], sineTable[sineIndex++]);
           C = roundH(C, D, A, B, x[blockBase + 7], rotateAmounts[10], sineTable[sineIndex++]);
           B = roundH(B, C, D, A, x[blockBase + 10], rotateAmounts[11], sineTable[sineIndex++]);
           A = roundH(A, B, C,D, x[blockBase + 13], rotateAmounts[8], sineTable[sineIndex++]);
           D = roundH(D, A, B, C, x[blockBase + 0], rotateAmounts[9], sineTable[sineIndex++]);
           C = roundH(C, D, A, B, x[blockBase + 3], rotateAmounts[10], sineTable[sineIndex++]);
           B = roundH(B, C, D, A, x[blockBase + 6], rotateAmounts[11], sineTable[sineIndex++]);
           A = roundH(A, B, C, D, x[blockBase + 9], rotateAmounts[8], sineTable[sineIndex++]);
           D = roundH(D, A, B, C, x[blockBase + 12], rotateAmounts[9], sineTable[sineIndex++]);
           C = roundH(C, D, A, B, x[blockBase + 15], rotateAmounts[10], sineTable[sineIndex++]);
           B = roundH(B, C, D, A, x[blockBase + 2], rotateAmounts[11], sineTable[sineIndex++]);

           // The fourth group reads word 7k modulo 16: 0, 7, 14, 5, 12 and onward.
           A = roundI(A, B, C, D, x[blockBase + 0], rotateAmounts[12], sineTable[sineIndex++]);
           D = roundI(D, A, B, C, x[blockBase + 7], rotateAmounts[13], sineTable[sineIndex++]);
           C = roundI(C, D, A, B, x[blockBase + 14], rotateAmounts[14], sineTable[sineIndex++]);
           B = roundI(B, C, D, A, x[blockBase + 5], rotateAmounts[15], sineTable[sineIndex++]);
           A = roundI(A, B, C, D, x[blockBase + 12], rotateAmounts[12], sineTable[sineIndex++]);
           D = roundI(D, A, B, C, x[blockBase + 3], rotateAmounts[13], sineTable[sineIndex++]);
           C = roundI(C, D, A, B, x[blockBase + 10], rotateAmounts[14], sineTable[sineIndex++]);
           B = roundI(B, C, D, A, x[blockBase + 1], rotateAmounts[15], sineTable[sineIndex++]);
           A = roundI(A, B, C, D, x[blockBase + 8], rotateAmounts[12], sineTable[sineIndex++]);
           D = roundI(D, A, B, C, x[blockBase + 15], rotateAmounts[13], sineTable[sineIndex++]);
           C = roundI(C, D, A, B, x[blockBase + 6], rotateAmounts[14], sineTable[sineIndex++]);
           B = roundI(B, C, D, A, x[blockBase + 13], rotateAmounts[15], sineTable[sineIndex++]);
           A = roundI(A, B, C, D, x[blockBase + 4], rotateAmounts[12], sineTable[sineIndex++]);
           D = roundI(D, A, B, C, x[blockBase + 11], rotateAmounts[13], sineTable[sineIndex++]);
           C = roundI(C, D, A, B, x[blockBase + 2], rotateAmounts[14], sineTable[sineIndex++]);
           B = roundI(B, C, D, A, x[blockBase + 9], rotateAmounts[15], sineTable[sineIndex++]);

           // Added only after all 64 steps, so the next block starts from the updated totals.
           a0 = addModular(A, a0);
           b0 = addModular(B, b0);
           c0 = addModular(C, c0);
           d0 = addModular(D, d0);
      }
      // the digest's bytes in order: each word little-endian, two hex digits a byte
      return String.format("%08x%08x%08x%08x", Integer.reverseBytes(a0), Integer.reverseBytes(b0),
        Integer.reverseBytes(c0), Integer.reverseBytes(d0));
   }

   /**
    * Adds the old word, the bit function of the other three, the message word k and the constant i
    * with wrapping int addition, rotates left by s, and adds x; the four helpers differ only in
    * their bit function.
    */
   private static int roundF(int w,int x,int y,int z,int k,int s,int i) {
      int value = w + fFunc(x, y, z) + k + i;
      // Bits pushed out at the top by << s come back at the bottom through the unsigned >>> (32 -
      // s), which fills with zeros rather than sign bits.
      value = value << s | value >>> 32 - s;
      value = addModular(x, value);
      return value;
   }

   private static int roundG(int w,int x,int y,int z,int k,int s,int i) {
      int value = w + gFunc(x, y, z) + k + i;
      value = value << s | value >>> 32 - s;
      value = addModular(x, value);
      return value;
   }

   private static int roundH(int w,int x,int y,int z,int k,int s,int i) {
      int value = w + hFunc(x, y, z) + k + i;
      value = value << s | value >>> 32 - s;
      value = addModular(x, value);
      return value;
   }

   private static int roundI(int w,int x,int y,int z,int k,int s,int i) {
      int value = w + iFunc(x, y,z) + k + i;
      value = value << s | value >>> 32 - s;
      value = addModular(x, value);
      return value;
   }

   /**
    * Bit function of the first group: takes y's bit where x is 1 and z's bit where x is 0.
    */
   private static int fFunc(int x, int y, int z) {
     return (x & y) | ((~x) & z);
   }

   /**
    * Bit function of the fourth group: y XOR (x OR NOT z).
    */
   private static int iFunc(int x, int y, int z) {
     return (y) ^ (x | (~z));
   }

   /**
    * Packs the bytes little-endian into words, appends one 0x80 byte, leaves zeros after it, and
    * stores the length in bits in the last two words.
    */
   private static int[] toWords(String text) {
     int[] previousWords = null;
     int blockBits = 512;
     int messageBits = blockBits - 64;
     // getBytes uses the platform default charset, so the same non-ASCII text can hash differently
     // under different defaults.
     byte[] bytes = text.getBytes(); // as the report's writer sends them
     int length = bytes.length;
     // The smallest multiple of 16 words that holds the bytes, the marker and 8 length bytes: 55
     // bytes give (63 / 64 + 1) * 16 = 16, since 55 + 1 + 8 = 64; 56 bytes give 32.
     int wordsCount = ((length + 8) / 64 + 1) * 16;
     int[] words = new int[wordsCount];
     int offset = 0;

     int index;
     for (index = 0; index < length; index++) {
       int wordIndex = index / 4;
       int shift = index % 4 * 8;
       // Byte i goes into word i / 4 at bit offset (i % 4) * 8; the 0xFF mask stops a negative
       // byte from sign-extending over higher bits.
       words[wordIndex] |= (bytes[index] & 0xFF) << shift;
     }

     // index now equals length, so the marker sits right after the last data byte; for 3 bytes it
     // fills bits 24 to 31 of word 0.
     int wordIndex = index / 4;
     int shift = index % 4 * 8;
     words[wordIndex] |= 128 << shift;
     // length << 3 is the bit count, 24 for 3 bytes; the next line keeps the bits shifted out,
     // length >> 29, as the high word.
     words[wordsCount - 2] = length << 3;
     words[wordsCount - 1] = length >> 29;
     return words;
  }
}
