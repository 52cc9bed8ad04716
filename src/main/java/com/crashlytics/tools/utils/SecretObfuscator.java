/*
 * Turns a 64-character app id and secret into shuffled, Base64-encoded chunk arrays, printed as
 * Java constant declarations, and decode reverses this at runtime. encode splits the text into
 * 8-byte chunks, reorders them by a digit string, Base64-encodes the result and splits it into
 * 16-character chunks that are reordered again. generateConstants picks random orders and emits
 * the inverse index strings that decode passes to reconstitute. main validates both values and
 * prints the generated block.
 */
package com.crashlytics.tools.utils;

import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.primitives.Chars;
import com.crashlytics.reloc.org.apache.commons.cli.CommandLine;
import com.crashlytics.reloc.org.apache.commons.cli.CommandLineParser;
import com.crashlytics.reloc.org.apache.commons.cli.GnuParser;
import com.crashlytics.reloc.org.apache.commons.cli.Options;
import com.crashlytics.reloc.org.apache.commons.cli.ParseException;
import com.crashlytics.reloc.org.apache.commons.codec.binary.Base64;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Generates 'chunks' of characters for app id and secret to be put into source code
 * in order to protect the unobfuscated strings from reverse engineering
 */
public class SecretObfuscator {
  /**
   * Maps the digit characters to 0-9, so every order string can address at most ten chunks.
   */
  private static int atoi(char c) {
    return c - '0';
  }

  private static char itoa(int i) {
    return (char)(i + '0');
  }

  /**
   * The output is parts[order[0]], then parts[order[1]], and so on, concatenated; e.g. parts
   * {"ab","cd","ef"} with order "201" give "efabcd". The length loop sums the first order.length
   * parts, which matches the output length only when order is a permutation of those indexes.
   */
  public static char[] reconstitute(char[][] parts, char[] order) {
    int result = 0;
    for (int i = 0 ; i < order.length; i++) {
      result += parts[i].length;
    }
    char[] reconstituted = new char[result];
    int offset = 0;
    for (int i = 0; i < order.length; i++) {
      char[] part = parts[atoi(order[i])];
      System.arraycopy(part, 0, reconstituted, offset, part.length);
      offset += part.length;
    }
    return reconstituted;
  }

  public static char[][] split(byte[] bytes, int chunkLength) {
    // Ceiling division: 64 bytes at a length of 8 give 8 chunks, and 88 bytes at 16 give 6 chunks,
    // the last one 8 long.
    int size = (int) Math.ceil((double)bytes.length / (double)chunkLength);
    int offset = 0;
    int remaining = bytes.length; // remaining length
    char[][] parts = new char[size][];
    for (int i = 0; i < size; i++) {
      // copyOfRange pads past the end with zeros, and the Math.min length drops that padding from
      // the last chunk. Bytes become chars through the platform default charset.
      parts[i] = new String(Arrays.copyOfRange(bytes, offset, offset + chunkLength),
          0, Math.min(chunkLength, remaining)).toCharArray();
      offset += chunkLength;
      remaining -= chunkLength;
    }
    return parts;
  }

  /** The reverse of {@link #encode(String, String, String)} */
  public static String decode(char[][] what, char[] encodedShuffle, char[] decodedShuffle) {
    // Undoes the chunk reordering, Base64-decodes, then undoes the text reordering in 8-byte
    // chunks. Both shuffle arguments must be the inverse strings from index(), not the orders that
    // were passed to encode.
    char[] encodedReconstituted = reconstitute(what, encodedShuffle);
    byte[] encodedReconstitutedBytes = new String(encodedReconstituted).getBytes();
    byte[] decoded = Base64.decodeBase64(encodedReconstitutedBytes);
    return new String(reconstitute(split(decoded, 8), decodedShuffle));
  }


  /** Returns the characters of the given string in a random order */
  private static String shuffle(String order) {
    List<Character> chars = Chars.asList(order.toCharArray());
    Collections.shuffle(chars);
    return Joiner.on("").join(chars);
  }

  public static char[][] encode(String what, String order, String encodedOrder) {
    // A 64-character input becomes 8 chunks of 8, rearranged by the 8-digit order.
    char[] shuffled = reconstitute(split(what.getBytes(), 8), order.toCharArray());
    // 64 single-byte characters Base64-encode to 88 characters, which split into five chunks of 16
    // and a last chunk of 8. That is why generateConstants uses 6-digit encoded orders.
    byte[] encoded = Base64.encodeBase64(new String(shuffled).getBytes());
    char[][] parts = split(encoded, 16);
    char[][] encodedOrdered = new char[parts.length][];
    // Slot i receives the chunk whose index is the i-th digit of encodedOrder.
    for (int i = 0; i < encodedOrder.length(); i++) {
      int part = atoi((char)encodedOrder.getBytes()[i]);
      encodedOrdered[i] = parts[part];
    }
    return encodedOrdered;
  }

  private static String generateEncoded(String what, String order, String encodedOrder) {
    StringBuilder builder = new StringBuilder();
    char[][] encoded = encode(what, order, encodedOrder);
    for (int i = 0; i < encoded.length; i++) {
      builder.append("\t\t\t\"" + new String(encoded[i], 0, encoded[i].length) + "\".toCharArray(),\n");
    }
    return builder.toString();
  }

  /**
   * Builds the inverse permutation: digit i of the result is the position of i in order, e.g.
   * "2013" gives "1203".
   */
  private static String index(String order) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < order.length(); i++) {
      builder.append(order.indexOf(itoa(i)));
    }
    return builder.toString();
  }

  /** Generate the block of constant declarations for the app id and secret, as a string */
  private static String generateConstants(String appId, String secret) {
    StringBuilder builder = new StringBuilder();
    // Fresh random orders on every run, so repeated runs print different constants that decode
    // equally well.
    String appIdOrder = shuffle("01234567");
    String appIdEncodedOrder = shuffle("012345");
    String secretOrder = shuffle("01234567");
    String secretEncodedOrder = shuffle("012345");

    builder.append("\tprivate static final char[][] ENCODED_APP_ID = new char[][]{\n");
    builder.append(generateEncoded(appId, appIdOrder, appIdEncodedOrder));
    builder.append("\t};\n");
    builder.append("\tprivate static final char[][] ENCODED_SECRET = new char[][]{\n");
    builder.append(generateEncoded(secret, secretOrder, secretEncodedOrder));
    builder.append("\t};\n");
    builder.append("\tprivate static final char[][] SHUFFLE = new char[][]{\n");
    // The SHUFFLE rows hold the inverse index strings, which is what decode expects.
    builder.append("\t\t\t\"" + index(appIdOrder) + "\".toCharArray(), // AppId ordering\n");
    builder.append("\t\t\t\"" + index(appIdEncodedOrder) + "\".toCharArray(),   // AppId encoded ordering\n");
    builder.append("\t\t\t\"" + index(secretOrder) + "\".toCharArray(), // Secret ordering\n");
    builder.append("\t\t\t\"" + index(secretEncodedOrder) + "\".toCharArray()    // Secret encoded ordering\n");
    builder.append("\t};\n");
    return builder.toString();
  }

  private static String generate(String appId, String secret) {
    StringBuilder builder = new StringBuilder();
    builder.append("For app-id {" + appId + "}, and secret {" + secret + "}, the code is:\n");
    builder.append("---------------------------------------------------------------------\n");
    builder.append("\t// The following block is auto-generated by the SecretObfuscator utility\n");
    builder.append("\t// Do not change unless you know what you are doing!\n");
    builder.append("\t//\n");
    builder.append("\t// GENERATED CODE BEGIN\n");
    builder.append(generateConstants(appId, secret));
    builder.append("\t// GENERATED CODE END\n");
    builder.append("---------------------------------------------------------------------\n");
    return builder.toString();
  }

  /**
   * Requires exactly 64 characters, which the chunk counts used in generateConstants depend on.
   */
  private static boolean validate(String what, String caption) {
    if (what == null) {
      System.out.println("No " + caption + " is specified");
      return false;
    }
    if (what.length() != 64) {
      System.out.println("The " + caption + " needs to be of length 64");
      return false;
    }
    return true;
  }

  private static String usage() {
    return "Usage:\n" +
        "-a <app-id> -s <secret>\n\n" +
        "Generates proper code for the given app-id and secret\n";
  }

  public static void main(String[] args) {
    Options options = new Options();
    options.addOption("a", true, "app-id");
    options.addOption("s", true, "secret");

    try {
      CommandLineParser parser = new GnuParser();
      CommandLine cmd = parser.parse(options, args);
      String appId = cmd.getOptionValue("a");
      String secret = cmd.getOptionValue("s");

      // Short-circuits: an invalid app id is reported, and the secret is then not checked.
      if (!validate(appId, "appId") || !validate(secret, "secret")) {
        return;
      }

      System.out.println(generate(appId, secret));
    }
    catch (ParseException e) {
      System.out.println(e.getMessage());
      System.out.println(usage());
    }
  }
}
