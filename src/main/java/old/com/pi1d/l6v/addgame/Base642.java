/*
 * Converts bytes to and from Base64 text using the alphabet A–Z, a–z, 0–9, '+' and '/', with byte
 * 61 (ASCII '=') as padding. Two lookup tables are built in static initializers. ENCODE_TABLE maps
 * a 6-bit value to its character, and DECODE_TABLE maps a character byte back to its value, or to
 * -1 when the byte is outside the alphabet. encode can break its output into 76-character lines,
 * each ended by LINE_SEPARATOR. decodeBytes first drops every byte that is neither in the alphabet
 * nor padding, so line breaks and spaces in the input are ignored.
 */
package old.com.pi1d.l6v.addgame;

public class Base642 {

  /**
   * Indexed by character byte. Only indexes 0 to 127 are ever read, because isValidBase64Char
   * rejects negative bytes and decodeBytes only looks up bytes that passed it.
   */
  private static byte[] DECODE_TABLE = new byte[255];

  static {
    for (int i = 0; i < 255; i++) {
      DECODE_TABLE[i] = -1;
    }

    // Maps 'A'..'Z' to 0..25. The next two loops map 'a'..'z' to 26..51 and '0'..'9' to 52..61,
    // and then '+' and '/' take 62 and 63.
    for (int i = 90; i >= 65; i--) {
      DECODE_TABLE[i] = (byte) (i - 65);
    }

    for (int i = 122; i >= 97; i--) {
      DECODE_TABLE[i] = (byte) (i - 97 + 26);
    }

    for (int i = 57; i >= 48; i--) {
      DECODE_TABLE[i] = (byte) (i - 48 + 52);
    }
    DECODE_TABLE[43] = 62;
    DECODE_TABLE[47] = 63;
  }


  /**
   * Holds two bytes, CR and LF. encode uses its length both to size the output and to place line
   * breaks.
   */
  static final byte[] LINE_SEPARATOR = "\r\n".getBytes();

  private static boolean isValidBase64Char(byte value) {
    // Padding is accepted at any position, so stripped input keeps its '=' bytes, and decodeBytes
    // relies on finding them at the end.
    if (value == 61) {
      return true;
    }
    // non-ASCII bytes are never part of the alphabet
    if (value < 0) {
      return false;
    }
    return DECODE_TABLE[value] != -1;
  }

  public static byte[] decode(byte[] encoded) {
    return decodeBytes(encoded);
  }

  private static byte[] ENCODE_TABLE = new byte[64];

  static {
    for (int i = 0; i <= 25; i++) {
      ENCODE_TABLE[i] = (byte) ('A' + i);
    }

    for (int i = 0, j = 26; i <= 25; i++, j++) {
      ENCODE_TABLE[j] = (byte) ('a' + i);
    }

    for (int i = 0, j = 52; i <= 9; i++, j++) {
      ENCODE_TABLE[j] = (byte) ('0' + i);
    }

    ENCODE_TABLE[62] = '+';
    ENCODE_TABLE[63] = '/';
  }

  public static byte[] encode(byte[] data, boolean chunked) {
    // Each full 3-byte group gives 4 characters, and a leftover of 1 or 2 bytes gives one more
    // padded group. For 4 input bytes, 32 bits leave 8 over, so 1 triplet plus 1 partial group
    // gives 8 characters.
    int lengthDataBits = data.length * 8;
    int fewerThan24bits = lengthDataBits % 24;
    int numberTriplets = lengthDataBits / 24;
    int encodedDataLength = 0;

    if (fewerThan24bits != 0) {
      encodedDataLength = (numberTriplets + 1) * 4;
    } else {
      encodedDataLength = numberTriplets * 4;
    }

    int finalChunkLine = 0;
    if (chunked) {
      if (LINE_SEPARATOR.length == 0) {
        finalChunkLine = 0;
      } else {
        // One separator is counted for each started 76-character line. For 57 input bytes the
        // output is exactly 76 characters, ceil(76/76) = 1, so the array is 78 long.
        finalChunkLine = (int) Math.ceil((float) encodedDataLength / 76);
      }

      encodedDataLength += finalChunkLine * LINE_SEPARATOR.length;
    }

    byte encodedData[] = new byte[encodedDataLength];

    byte k, l, b1, b2, b3;

    int encodedIndex = 0;
    int chunkLineNumber = 0;
    int nextSeparatorIndex = 76;
    int dataIndex;
    for (dataIndex = 0; dataIndex < numberTriplets; dataIndex++) {
      b1 = data[dataIndex * 3];
      b2 = data[dataIndex * 3 + 1];
      b3 = data[dataIndex * 3 + 2];

      l = (byte) (b2 & 0x0f);
      k = (byte) (b1 & 0x03);

      // Shifting a negative byte copies its sign bit in from the left, and the XOR clears those
      // copied bits so the index stays within 0..63. For b1 = -1, -1 >> 2 is -1, and -1 ^ 0xc0
      // cast to byte is 63.
      byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) :
          (byte) ((b1) >> 2 ^ 0xc0);
      byte val2 = (b2 & -128) == 0 ? (byte) (b2 >> 4) :
          (byte) ((b2) >> 4 ^ 0xf0);
      byte val3 = (b3 & -128) == 0 ? (byte) (b3 >> 6) :
          (byte) ((b3) >> 6 ^ 0xfc);

      // Worked example for the input "Man" (77, 97, 110): val1 = 19 gives 'T', 6 | (1 << 4) = 22
      // gives 'W', (1 << 2) | 1 = 5 gives 'F', and 110 & 0x3f = 46 gives 'u'.
      encodedData[encodedIndex] = ENCODE_TABLE[val1];
      encodedData[encodedIndex + 1] = ENCODE_TABLE[val2 | (k << 4)];
      encodedData[encodedIndex + 2] = ENCODE_TABLE[(l << 2) | val3];
      encodedData[encodedIndex + 3] = ENCODE_TABLE[b3 & 0x3f];

      encodedIndex += 4;

      if (chunked) {
        if (encodedIndex == nextSeparatorIndex) {
          System.arraycopy(LINE_SEPARATOR, 0,
              encodedData, encodedIndex,
              LINE_SEPARATOR.length);
          chunkLineNumber++;
          // The next break position counts the separators already written. After the first line it
          // is 2 * 76 + 1 * 2 = 154.
          nextSeparatorIndex =
              (chunkLineNumber + 1) * 76 +
                  chunkLineNumber * LINE_SEPARATOR.length;

          encodedIndex += LINE_SEPARATOR.length;
        }
      }
    }


    dataIndex *= 3;

    // One leftover byte yields two characters and two pads, and two leftover bytes yield three
    // characters and one pad. The compound assignment on the last slot only writes index + 3,
    // because encodedIndex is not read afterwards.
    if (fewerThan24bits == 8) {
      b1 = data[dataIndex];
      k = (byte) (b1 & 0x03);
      byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) :
          (byte) ((b1) >> 2 ^ 0xc0);
      encodedData[encodedIndex] = ENCODE_TABLE[val1];
      encodedData[encodedIndex + 1] = ENCODE_TABLE[k << 4];
      encodedData[encodedIndex + 2] = 61;
      encodedData[encodedIndex += 3] = 61;
    } else if (fewerThan24bits == 16) {
      b1 = data[dataIndex];
      b2 = data[dataIndex + 1];
      l = (byte) (b2 & 0x0f);
      k = (byte) (b1 & 0x03);

      byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) :
          (byte) ((b1) >> 2 ^ 0xc0);
      byte val2 = (b2 & -128) == 0 ? (byte) (b2 >> 4) :
          (byte) ((b2) >> 4 ^ 0xf0);

      encodedData[encodedIndex] = ENCODE_TABLE[val1];
      encodedData[encodedIndex + 1] = ENCODE_TABLE[val2 | (k << 4)];
      encodedData[encodedIndex + 2] = ENCODE_TABLE[l << 2];
      encodedData[encodedIndex += 3] = 61;
    }

    if (chunked) {
      // Adds the trailing separator when the last line ended short of 76 characters. If it ended
      // exactly at 76, the loop already wrote the separator, chunkLineNumber equals
      // finalChunkLine, and nothing is added. For 3 input bytes, the loop writes no break and CRLF
      // goes into slots 4 and 5.
      if (chunkLineNumber < finalChunkLine) {
        System.arraycopy(LINE_SEPARATOR, 0,
            encodedData, encodedDataLength - LINE_SEPARATOR.length,
            LINE_SEPARATOR.length);
      }
    }

    return encodedData;
  }

  public static byte[] decodeBytes(byte[] encoded) {
    encoded = stripInvalidChars(encoded);
    if (encoded.length == 0) {
      return new byte[0];
    }

    int numberQuadruple = encoded.length / 4;
    int dataIndex = 0;
    byte b1, b2, b3, b4;

    int encodedIndex = encoded.length;

    // Steps back past the trailing pads, so input made only of '=' bytes gives an empty result.
    while (encoded[encodedIndex - 1] == 61) {
      encodedIndex--;
      if (encodedIndex == 0) {
        return new byte[0];
      }
    }

    // Each quadruple decodes to one fewer byte than its count of non-pad characters. Unpadded
    // "TWFu" gives 4 - 1 = 3 bytes, "TWE=" gives 3 - 1 = 2, and "TQ==" gives 2 - 1 = 1.
    byte decodedData[] = new byte[encodedIndex - numberQuadruple];

    encodedIndex = 0;

    for (int i = 0; i < numberQuadruple; i++) {
      b1 = DECODE_TABLE[encoded[encodedIndex]];
      b2 = DECODE_TABLE[encoded[encodedIndex + 1]];
      b3 = encoded[encodedIndex + 2];
      b4 = encoded[encodedIndex + 3];

      // A pad in the third position means the group holds one byte, and a pad only in the fourth
      // means it holds two. The raw bytes are tested for '=' before lookup because DECODE_TABLE
      // maps '=' to -1.
      if (b3 == 61 || b4 == 61) {
        if (b3 == 61) {
          decodedData[dataIndex] = (byte) (b1 << 2 | (b2 >> 4));
        } else if (b4 == 61) {
          b3 = DECODE_TABLE[b3];
          decodedData[dataIndex] = (byte) (b1 << 2 | (b2 >> 4));
          decodedData[dataIndex + 1] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
        }
      } else {
        b3 = DECODE_TABLE[b3];
        b4 = DECODE_TABLE[b4];

        decodedData[dataIndex] = (byte) (b1 << 2 | b2 >> 4);
        decodedData[dataIndex + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        decodedData[dataIndex + 2] = (byte) (b3 << 6 | b4);
      }
      encodedIndex += 4;
      dataIndex += 3;
    }
    return decodedData;
  }

  static byte[] stripInvalidChars(byte[] data) {
    // Sized for the case where every byte is kept, then copied into an array trimmed to maxIndex.
    byte validBuffer[] = new byte[data.length];
    int maxIndex = 0;

    for (int i = 0; i < data.length; i++) {
      if (isValidBase64Char(data[i])) {
        validBuffer[maxIndex++] = data[i];
      }
    }

    byte[] validOutput = new byte[maxIndex];
    System.arraycopy(validBuffer, 0, validOutput, 0, maxIndex);

    return validOutput;
  }

  public static byte[] encodeWithoutBreaks(byte[] decodedArray) {
    return encode(decodedArray, false);
  }
}
