/*
 * Static helpers that split and join 16-bit values, convert between bytes and hex or bit strings,
 * and format byte arrays for logs.
 */
package com.evdevio.ble.data;

import java.util.Formatter;

public class ConvertUtils {

	public static class ConversionException extends Exception {
		public ConversionException() {
			super();
		}

		public ConversionException(String str) {
			super(str);
		}
	}

	/**
	 * Keep the low or high eight bits: 0x1234 gives 0x34 and 0x12; the int overloads ignore bits
	 * above 15.
	 */
	public static byte loUint16(short v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(short v) {
		return (byte) ((v >> 8) & 0xFF);
	}
	public static byte loUint16(int v) {
		return (byte) (v & 0xFF);
	}

	public static byte hiUint16(int v) {
		return (byte) ((v >> 8) & 0xFF);
	}
	public static byte[] toLEBytes(short v) {
		return new byte[] { loUint16(v), hiUint16(v) };
	}

	public static byte[] toBEBytes(short v) {
		return new byte[] { hiUint16(v), loUint16(v) };
	}

	/**
	 * Masking lo stops sign extension: hi 0x12 and lo 0xFF give 0x12FF, where an unmasked lo of -1
	 * would give 0x11FF.
	 */
	public static short toUint16(byte hi, byte lo) {
		return (short) ((hi << 8) + (lo & 0xFF));
	}

	/**
	 * Throws ConversionException unless both chars are hex digits of either case; 'A' and 'f' give
	 * 0xAF.
	 */
	public static byte toByte(char hiNibble, char loNibble) throws ConversionException {
		
		if (!isHex(hiNibble) || !isHex(loNibble)) {
			throw new ConversionException("Not proper hex char");
		}

		return (byte) ((Character.digit(hiNibble, 16) << 4) + Character.digit(loNibble, 16));
	}

	public static boolean isHex(char c) {
		return ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F'));
	}

	private static boolean isPrintable(char c) {
		return (c >= 32 && c < 127);
	}

	// Accepts a byte and returns a String representation in hex
	public static String toHexString(byte b) {
		// %02X on a byte prints its unsigned value, so (byte) -1 gives FF.
		return String.format("%02X", b);
	}

	// Accepts an array of bytes and returns a hex string separated by spaces
	public static String toHexString(byte[] data) {
		return toHexString(data, " ");
	}

	public static String toHexString(byte[] data, String separator) {
		return toHexString(data, separator, false);
	}

	// Accepts an array of bytes and returns in a hex string with specified
	// separator char
	public static String toHexString(byte[] data, String separator, boolean bigEndian) {
		if (data == null) {
			return null;
		}

		if (separator == null) {
			separator = "";
		}

		int size = data.length;
		int lastByte = size - 1;
		String format = "%02X" + separator;
		StringBuilder sb = new StringBuilder((separator.length() + 2) * size);
		Formatter fm = new Formatter(sb);

		if (!bigEndian) {
			for (int i = 0; i <= lastByte; i++) {
				if (i == lastByte) {
					fm.format("%02X", data[i]);
				} else {
					fm.format(format, data[i]);
				}
			}
		} else {
			for (int i = lastByte; i >= 0; i--) {
				if (i == 0) {
					fm.format("%02X", data[i]);
				} else {
					fm.format(format, data[i]);
				}
			}
		}

		fm.close();
		return sb.toString();
	}

	/**
	 * Converts a hex string to bytes. Without a separator the string is read
	 * two chars per byte; with a separator each part gives one byte.
	 * 
	 * @throws ConversionException
	 */
	public static byte[] toBytes(String data, String separator) throws ConversionException {
		if (data == null || data.isEmpty()) {
			return null;
		}

		if (separator == null || separator.isEmpty()) {
			// An odd-length string gets a leading zero: ABC becomes 0ABC, giving 0x0A, 0xBC.
			if (data.length() % 2 == 1) {
				data = "0" + data;
			}

			int size = data.length();
			int byteCount = 0;

			byte[] bytes = new byte[size / 2];
			for (int i = 0; i < size; i = i + 2) {
				bytes[byteCount++] = toByte(data.charAt(i), data.charAt(i + 1));
			}
			return bytes;
		} else {
			// split treats the separator as a regular expression. Empty parts become 0x00,
			// one-char parts get a leading zero, and longer parts use only their last two chars,
			// so 123 gives 0x23.
			String[] byteArray = data.split(separator);
			int size = byteArray.length;

			byte[] bytes = new byte[size];

			for (int i = 0; i < size; i++) {
				String sByte = byteArray[i];
				if (sByte.isEmpty()) {
					sByte = "00";
				} else if (sByte.length() == 1) {
					sByte = "0" + sByte;
				}

				bytes[i] = toByte(sByte.charAt(sByte.length() - 2), sByte.charAt(sByte.length() - 1));
			}
			return bytes;
		}
	}

	public static byte bit2byte(String bString) {
		byte result = 0;
		// Reads right to left, weighting each digit by a power of two: 101 gives 5. Non-digit
		// chars throw NumberFormatException.
		for (int i = bString.length() - 1, j = 0; i >= 0; i--, j++) {
			result += (Byte.parseByte(bString.charAt(i) + "") * Math.pow(2, j));
		}
		return result;
	}

	public static String byteToBit(byte b) {
		// Most significant bit first: 5 gives 00000101 and -1 gives 11111111.
		return "" + ((b >> 7) & 0x1) + ((b >> 6) & 0x1) + ((b >> 5) & 0x1) + ((b >> 4) & 0x1) + ((b >> 3) & 0x1) + ((b >> 2) & 0x1) + ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
	}
	
	/**
	 * Bit 0 is the least significant, so getBit(0x04, 2) is 1.
	 */
	public static int getBit(byte b, int bit) {
		return ((b >> bit) & 0x1);
	}
	
}
