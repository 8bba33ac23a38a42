/*
 * Static helpers that convert between backslash escape notation and characters, with the hex
 * conversions they rely on. Others escape XML special characters, turn a name into a
 * file-name-safe form, and copy, recreate or delete files and directory trees. escSeqToAscii and
 * asciiToEscSeq mostly reverse each other, and convertText hands its output to asciiToEscSeq when
 * apostrophes are not turned into entities.
 */
package com.caldalix.kmaster.formatting.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Repository {

	/**
	 * Change "escape sequence" to the corresponding "ASCII" (i.e: '\n' to 10)
	 */
	public static String escSeqToAscii(String str) {
		// A null input gives null rather than an exception.
		if (str == null)
			return null;
		StringBuffer outStr = new StringBuffer();
		// While they are input characters
		for (int i = 0; i < str.length(); i++) {
			// Get next
			char currChar = str.charAt(i);
			// The loop index is advanced past the backslash here, so the switch below reads the
			// escaped character.
			if (currChar == '\\') {
				i++;
				// A trailing lone backslash throws, because there is no character left to read.
				if (i == str.length()) {
					throw new RuntimeException("escSeqToAscii - '\\' isn't followed by another character");
				}
				currChar = str.charAt(i);
				// The switch has no default branch, so for an unlisted letter both the backslash
				// and the letter are dropped. For example, "\q" adds nothing to the output.
				switch (currChar) {
					case ('"') : {
						outStr = outStr.append("\"");
						break;
					}
					case ('\'') : {
						outStr = outStr.append("'");
						break;
					}
					case ('\\') : {
						outStr = outStr.append("\\");
						break;
					}
					case ('b') : {
						outStr = outStr.append("\b");
						break;
					}
					case ('f') : {
						outStr = outStr.append("\f");
						break;
					}
					case ('n') : {
						outStr = outStr.append("\n");
						break;
					}
					case ('r') : {
						outStr = outStr.append("\r");
						break;
					}
					case ('t') : {
						outStr = outStr.append("\t");
						break;
					}
					case ('v') : {
						// "\v" becomes the vertical tab character, 0x0B.
						outStr = outStr.append((char) 0x000b);
						break;
					}
					case ('x') : {
						// "\x" at the very end throws.
						if (str.length() == i + 1) {
							throw new RuntimeException("escSeqToAscii - '\\x' isn't followed by 2 digits");
						} else {
							StringBuffer hexNotation = new StringBuffer();
							// If only one character follows "x", it is padded with a leading zero,
							// so "\x4" decodes as hex "04". Otherwise exactly two characters are
							// taken.
							if (str.length() == i + 2) {
								i++;
								hexNotation = hexNotation.append("0");
								hexNotation = hexNotation.append(str.charAt(i));
							} else {
								i += 2;
								hexNotation = hexNotation.append(str.charAt(i - 1));
								hexNotation = hexNotation.append(str.charAt(i));
							}
							// The two characters are not checked until hexToDec, which throws for
							// a non-hex character. For example, "\x41" gives 65, the character
							// 'A'.
							char specialChar = (char) hexToDec(hexNotation);
							outStr = outStr.append(specialChar);
						}
						break;
					}
				}
			} else {
				outStr = outStr.append(currChar);
			}
		}
		return outStr.toString();
	}

	/**
	 * This function converts hexadecimal notation to decimal
	 */
	public static long hexToDec(StringBuffer hexStr) {
		// Digits are read from the right, and the factor grows by 16 each step. For example, "1F"
		// gives 15*1 + 1*16 = 31. An empty buffer gives 0, and values longer than 16 digits wrap
		// around as Java long arithmetic does.
		long factor = 1L;
		long out_dec = 0L;
		for (int i = hexStr.length() - 1; i >= 0; i--) {
			long curr_digit;
			char currChar = hexStr.charAt(i);
			if (currChar >= 0x0030 && currChar <= 0x0039) {
				curr_digit = (long) currChar - (long) 0x0030;
			} else if (currChar >= 0x0041 && currChar <= 0x0046) {
				curr_digit = (long) currChar - (long) 0x0041 + 10L;
			} else if (currChar >= 0x0061 && currChar <= 0x0066) {
				curr_digit = (long) currChar - (long) 0x0061 + 10L;
			} else {
				// Only 0-9, A-F and a-f are accepted.
				throw new RuntimeException("hexToDec - Improper characters in hexadecimal notation");
			}
			out_dec = out_dec + curr_digit * factor;
			factor = factor * VR_HEXADECIMAL;
		}
		return out_dec;
	}

	/**
	 * This function converts a given string to a string acceptable as an
	 * escape sequence - an ascii string
	 */
	public static String asciiToEscSeq(String inStr) {
		String outStr = "";
		long min = 0L;
		for (int i = 0; i < inStr.length(); i++) {
			char currChar = inStr.charAt(i);
			// Named escapes are written for backspace, tab, newline, form feed, carriage return,
			// both quote characters and backslash. Each is the inverse of the matching case in
			// escSeqToAscii.
			switch (currChar) {
				case ('\b') : {
					outStr = outStr + "\\b";
					break;
				}
				case ('\t') : {
					outStr = outStr + "\\t";
					break;
				}
				case ('\n') : {
					outStr = outStr + "\\n";
					break;
				}
				case ('\f') : {
					outStr = outStr + "\\f";
					break;
				}
				case ('\r') : {
					outStr = outStr + "\\r";
					break;
				}
				case ('\"') : {
					outStr = outStr + "\\" + (char) 0x0022;
					break;
				}
				case ('\'') : {
					outStr = outStr + "\\" + (char) 0x0027;
					break;
				}
				case ('\\') : {
					outStr = outStr + "\\\\";
					break;
				}
				default : {
					min = 0x001f;
					// Characters above 0x1F are kept as they are if they are below 0x7F or above
					// 0xFF. Other control characters, 0x7F and 0x80-0xFF become "\x" plus
					// lowercase hex. For example, 0xE9 gives "\xe9", and 0x0B gives "\x0b" rather
					// than "\v".
					if (currChar > min && (currChar < 0x007f || currChar > 0x00ff)) {
						outStr = outStr + currChar;
					} else {
						outStr = outStr + "\\x";
						//convert currChar to hexadecimal notation
						long inDec = (long) currChar;
						String temp = decToHex(inDec);
						// Single-digit values get a leading zero, so 0x01 becomes "\x01", which
						// escSeqToAscii reads back as two digits.
						if (temp.length() == 1)
							temp = '0' + temp;
						outStr = outStr + temp;
					}
				}
			}
		}
		return outStr;
	}

	/**
	 * This function converts a decimal notation to hexadecimal
	 */
	public static String decToHex(long inDec) {
		// Builds lowercase hex digits from least to most significant, with no padding. For
		// example, 255 gives "ff", and 0 or any negative value gives an empty string.
		String outHex = "";
		while (inDec > 0L) {
			long currDigit = inDec % VR_HEXADECIMAL;
			inDec = inDec - currDigit;
			inDec = inDec / VR_HEXADECIMAL;
			long currChar;
			if (currDigit >= 0L && currDigit <= 9) {
				currChar = (long) 0x0030 + currDigit;
			} else {
				currChar = (long) 0x0061 + currDigit - 10L;
			}
			outHex = (char) currChar + outHex;
		}
		return outHex;
	}

	/**
	 * Replaces &, <, > and double quotes with XML entities, and apostrophes too when changeApos is
	 * true. When changeApos is false, the result is also passed through asciiToEscSeq. For
	 * example, "a<'b" gives "a&lt;&apos;b" with true, and "a&lt;\'b" with false.
	 */
	public static String convertText(String st, boolean changeApos) {

		char[] LT_STRING = "&lt;".toCharArray();
		int LT_STRING_LEN = LT_STRING.length;
		char[] GT_STRING = "&gt;".toCharArray();
		int GT_STRING_LEN = GT_STRING.length;
		char[] APOS_STRING = "&apos;".toCharArray();
		int APOS_STRING_LEN = APOS_STRING.length;
		char[] QUOT_STRING = "&quot;".toCharArray();
		int QUOT_STRING_LEN = QUOT_STRING.length;
		char[] AMP_STRING = "&amp;".toCharArray();
		int AMP_STRING_LEN = AMP_STRING.length;

		char[] block = st.toCharArray();
		int blockLen = block.length;
		// Six output slots per input character cover the longest replacements, "&apos;" and
		// "&quot;", so the buffer cannot overflow.
		char[] newBlock = new char[blockLen * 6];
		int currentInNewBlock = 0;
		for (int i = 0; i < blockLen; i++) {
			switch (block[i]) {
				case '&' : // &amp;
					for (int j = 0; j < AMP_STRING_LEN; j++) {
						newBlock[currentInNewBlock] = AMP_STRING[j];
						currentInNewBlock++;
					}
					break;
				case '<' : // &lt;
					for (int j = 0; j < LT_STRING_LEN; j++) {
						newBlock[currentInNewBlock] = LT_STRING[j];
						currentInNewBlock++;
					}
					break;
				case '>' : // &gt;
					for (int j = 0; j < GT_STRING_LEN; j++) {
						newBlock[currentInNewBlock] = GT_STRING[j];
						currentInNewBlock++;
					}
					break;
				case '\"' : // &quot;
					for (int j = 0; j < QUOT_STRING_LEN; j++) {
						newBlock[currentInNewBlock] = QUOT_STRING[j];
						currentInNewBlock++;
					}
					break;
				case '\'' : // &apos;
					// Apostrophes become &apos; only when changeApos is set; otherwise they are
					// left for asciiToEscSeq below.
					if (changeApos) {
						for (int j = 0; j < APOS_STRING_LEN; j++) {
							newBlock[currentInNewBlock] = APOS_STRING[j];
							currentInNewBlock++;
						}
					} else {
						newBlock[currentInNewBlock] = block[i];
						currentInNewBlock++;
					}
					break;
				default:
					newBlock[currentInNewBlock] = block[i];
					currentInNewBlock++;
			}
		}
		if (changeApos) return new String(newBlock, 0, currentInNewBlock);
		else return asciiToEscSeq(new String(newBlock, 0, currentInNewBlock));
	}


	/**
	 * Only & and apostrophes are replaced here; <, > and double quotes pass through unchanged. For
	 * example, "a&'b" gives "a&amp;&apos;b".
	 */
	public static String convertTextForXML(String st) {
          char[] AMP_STRING = "&amp;".toCharArray();
          int AMP_STRING_LEN = AMP_STRING.length;
          char[] APOS_STRING = "&apos;".toCharArray();
          int APOS_STRING_LEN = APOS_STRING.length;
          char[] block = st.toCharArray();
          int blockLen = block.length;
          // Six slots per character fit "&apos;", the longest replacement here.
          char[] newBlock = new char[blockLen * 6];
          int currentInNewBlock = 0;
          for (int i = 0; i < blockLen; i++) {
            switch (block[i]) {
              case '&':
                for (int j = 0; j < AMP_STRING_LEN; j++) {
                  newBlock[currentInNewBlock] = AMP_STRING[j];
                  currentInNewBlock++;
                }
                break;
              case '\'': 
                  for (int j = 0; j < APOS_STRING_LEN; j++) {
                      newBlock[currentInNewBlock] = APOS_STRING[j];
                      currentInNewBlock++;
                  }
                  break;
              
              default:
                newBlock[currentInNewBlock] = block[i];
                currentInNewBlock++;
            }
          }
      
          return new String(newBlock, 0, currentInNewBlock);
        }


	/**
	 * Null or empty input gives "Untitled".
	 */
	public static String getFileNameWithRightChars(String name) {
        char c;
        String result = "";
        if (name == null || "".equals(name))
        	return "Untitled";
        for (int i = 0; i < name.length(); i++) {
            c = name.charAt(i);
            // Each listed character becomes an underscore, except a double quote, which becomes a
            // single quote. Dots and spaces are replaced too, so "my file.txt" gives
            // "my_file_txt".
            switch(c) {
                case '<':  result += "_"; break;
                case '>':  result += "_"; break;
                case ':':  result += "_"; break;
                case '"':  result += "\'"; break;
                case '/':  result += "_"; break;
                case '\\': result += "_"; break;
                case '|':  result += "_"; break;
                case '?':  result += "_"; break;
                case '*':  result += "_"; break;
                case '.':  result += "_"; break;
                case '#':  result += "_"; break;
                case ' ':  result += "_"; break;
                default:   result += c;
            }
        }
        return result;
	}

	/**
	 * Recreates the file: copies it to an unused sibling name, deletes it, then copies it back.
	 * The finally block deletes the temporary copy, unless copying back failed after the file was
	 * deleted, when the temporary copy is all that is left.
	 */
	public static void setAsNonReadOnly(File file) {
		//first find a temp file name that does not exist
		int index = 0;
		String tempName = "temp_file";
		File tempFile = null;
		// Tries temp_file0, temp_file1 and so on in the same directory until it finds a name that
		// does not exist yet.
		do
		{
			tempFile = new File(file.getParentFile(), tempName + index);
			index++;
		} while (tempFile.exists());
		boolean keepTempFile = false;
		try {
			copy(file, tempFile);
			file.delete();
			keepTempFile = true;
			copy(tempFile, file);
			keepTempFile = false;
		} finally {
			if (!keepTempFile)
				tempFile.delete();
		}
	}


	/**
	 * The destination is created or overwritten. Bytes move in 1024-byte chunks until read signals
	 * the end, and any IOException is rethrown wrapped in a RuntimeException.
	 */
	public static void copy(File src, File dst) {
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Directories are emptied depth first and then deleted, and files are never deleted. A
	 * directory that still holds a file stays in place, and so do all its parent directories, so
	 * only subtrees without files disappear. A plain file passed in is left untouched.
	 */
	public static void deleteEmptyDirectory(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (int i = 0; i < children.length; i++) {
				deleteEmptyDirectory(children[i]);
			}
			file.delete();
    	}
	}

	public static void copyDirectoryWithoutFiles(String source, String target){
		File sourceDir = new File(source);
		File targetDir = new File(target);
		copyDirectoryWithoutFiles(sourceDir,targetDir);
	}
	/**
	 * Recreates only the subdirectory tree of sourceDir under targetDir; files are not copied.
	 */
	private static void copyDirectoryWithoutFiles(File sourceDir, File targetDir){
		File[] children = sourceDir.listFiles();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isDirectory()){
				// Cutting the source path prefix off the child's path leaves the separator-led
				// name. For example, source "a" with child "a/x" gives "/x", which resolves under
				// target "b" as "b/x".
				File currTargetChildDir = new File(targetDir,
								children[i].getPath().substring(sourceDir.getPath().length()));
				// mkdirs also creates targetDir itself if it is missing. The recursion then
				// continues one level down, with the child as the new source.
				currTargetChildDir.mkdirs();		
				copyDirectoryWithoutFiles(children[i], currTargetChildDir);
			}
		}
	}	
	
	/**
	 * The radix that hexToDec and decToHex use.
	 */
	private final static int VR_HEXADECIMAL = 16;

	private final static int VR_DECIMAL = 10;

}
