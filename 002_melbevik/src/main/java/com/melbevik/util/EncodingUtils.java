package com.melbevik.util;

import com.melbevik.exception.SplkIllegalArgumentException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * This class deals with implementing encoding of buffer to string (and vice
 * versa).
 * <p>
 * Public enum strings here: HexEncoding, DelimiteredEncoding
 */
public final class EncodingUtils {

	public static final String HEX_ENCODING = "HexEncoding";

	public static final String DELIMITERED_ENCODING = "DelimiteredEncoding";

	public static final String UNICODE_CHARSET = "ISO-10646-UCS-2";

	public static final String UTF_8_CHARSET = "UTF-8";

	public static final String WINDOWS_CHARSET = "windows-1252";

	public static final String LATIN1_CHARSET = "ISO-8859-1";

	public static final String SHIFT_JIS_CHARSET = "Shift_JIS";

	/**
	 * Hex character lookup array.
	 */
	private static char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7',
	'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	private EncodingUtils() {
		// do nothing
	}

	/**
	 * This method generates a string like: 40B3CC2D0A6812
	 * 
	 * @param buffer
	 * @return a string of hex numbers representing the buffer.
	 */
	public static String toHexString(byte[] buffer) {
		// Null or empty input gives null, not an empty string.
		if ((null != buffer) && (0 != buffer.length)) {
			StringBuilder strbuf = new StringBuilder(buffer.length * 2);
			for (int i = 0; i < buffer.length; i++) {
				// Masking before shifting keeps the index in the range 0-15 even for negative
				// bytes. For example, 0xB3 (-77) gives 0xB0, then 11, then 'B'.
				strbuf.append(hexChar[(buffer[i] & 0xF0) >>> 4]);
				strbuf.append(hexChar[buffer[i] & 0x0F]);
			}
			return strbuf.toString();
		}
		return null;
	}

	/**
	 * This method translate a valid hex string into a byte string.
	 * 
	 * @param hexString a valid hex string.
	 * @return the byte string representation of hexString.
	 * @throws SplkIllegalArgumentException declared for callers; invalid hex
	 *             characters raise a NumberFormatException.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS", justification = "legacy code. caller checks return.")
	public static byte[] fromHexString(String hexString) throws SplkIllegalArgumentException {
		if ((null != hexString) && (0 != hexString.length())) {
			byte[] byteArray = new byte[hexString.length() / 2];
			for (int i = 0; i < (hexString.length() / 2); i++) {
				// Each nibble parses to 0-15. A bad character throws NumberFormatException, which
				// is not wrapped.
				byte firstNibble = Byte.parseByte(hexString.substring(2 * i, (2 * i) + 1), 16);
				byte secondNibble = Byte.parseByte(hexString.substring((2 * i) + 1, (2 * i) + 2), 16);
				int finalByte = secondNibble | (firstNibble << 4);
				// The cast wraps values above 127, so "FF" gives 255, which becomes -1.
				byteArray[i] = (byte) finalByte;
			}
			return byteArray;
		}
		return null;
	}

	/**
	 * Convert byte array into a delimited string of ints
	 * 
	 * @param buffer
	 * @return the delimited string.
	 */
	public static String toDelimString(byte[] buffer) {
		if ((null != buffer) && (0 != buffer.length)) {
			StringBuilder strbuf = new StringBuilder();
			for (int i = 0; i < buffer.length; i++) {
				// The mask prints each byte unsigned, so -1 is written as "255".
				strbuf.append(buffer[i] & 0xFF);
				if ((i + 1) < buffer.length) {
					strbuf.append('-');
				}
			}
			return strbuf.toString();
		}
		return null;
	}

	/**
	 * Convert delimited string of ints into byte array
	 * 
	 * @param buffer delimited string of ints
	 * @return the byte array.
	 * @throws SplkIllegalArgumentException if string contains a non integer
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "PZLA_PREFER_ZERO_LENGTH_ARRAYS", justification = "legacy code. caller checks return.")
	public static byte[] fromDelimString(String buffer) throws SplkIllegalArgumentException {
		if ((null != buffer) && (0 != buffer.length())) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Because '-' is the delimiter, a minus sign cannot mark a negative number: "-1"
				// splits into an empty element, which is skipped, and "1".
				String[] elements = buffer.split("-");
				for (int i = 0; i < elements.length; i++) {
					if ((null != elements[i]) && (0 < elements[i].length())) {
						// The cast keeps only the low eight bits, so 255 becomes -1 and 256
						// becomes 0.
						bos.write((byte) Integer.parseInt(elements[i]));
					}
				}
				return bos.toByteArray();
			} catch (NumberFormatException nestedException) {
				SplkIllegalArgumentException exception = new SplkIllegalArgumentException(String.format("Internal error: Buffer contains non integer %s.", buffer), nestedException);
				exception.logWarn();
				throw exception;
			}
		}
		return null;
	}
	
	/**
	 * Take a byte array buffer and a string encoding and return encoded string
	 * of buffer based on the desired encoding.
	 * 
	 * @param buffer the byte array to be encoded.
	 * @param stringEncoding the string encoding type
	 * @return the encoded string.
	 * @see #HEX_ENCODING
	 * @see #DELIMITERED_ENCODING
	 */
	public static String encodeString(byte[] buffer, String stringEncoding) {
		// Any other value, including null, falls back to hex.
		if (DELIMITERED_ENCODING.equals(stringEncoding)) {
			return toDelimString(buffer);
		} else {
			return toHexString(buffer);
		}
	}

	/**
	 * Take an encoded string and a string encoding and return byte array
	 * based on the encoding.
	 * 
	 * @param buffer the encoded string
	 * @param stringEncoding the string encoding type
	 * @return the decoded byte array.
	 * @throws SplkIllegalArgumentException decoding of the buffer fails.
	 * @see #HEX_ENCODING
	 * @see #DELIMITERED_ENCODING
	 */
	public static byte[] decodeString(String buffer, String stringEncoding) throws SplkIllegalArgumentException {
		if (DELIMITERED_ENCODING.equals(stringEncoding)) {
			return fromDelimString(buffer);
		} else {
			return fromHexString(buffer);
		}
	}
	
	/**
	 * Verifies if a character set is valid.
	 * 
	 * @param charset
	 * @return true if the name is a valid java character set
	 */
	public static boolean isValidCharacterSet(String charset) {
		try {
			Charset.forName(charset);
		} catch (Exception exception) {
			return false;
		}
		return true;
	}
	
}
