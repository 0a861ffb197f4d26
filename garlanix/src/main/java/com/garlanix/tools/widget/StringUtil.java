package com.garlanix.tools.widget;

public class StringUtil {
	private static final String HEX = "0123456789abcdef";

	/**
	 * Lower-case hex text of the bytes, two digits each: {0x10, 0x0F} gives "100f".
	 */
	public static String bytes2Hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
		}
		return sb.toString();
	}

	/**
	 * The bytes of a hex text of either case, two digits each: "104A" gives {0x10, 0x4A}.
	 */
	public static byte[] hexStringToBytes(String hex) {
		String lower = hex.toLowerCase();
		byte[] data = new byte[lower.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) ((HEX.indexOf(lower.charAt(2 * i)) << 4) | HEX.indexOf(lower.charAt(2 * i + 1)));
		}
		return data;
	}

	/**
	 * The value as length bytes, most significant first: (5, 2) gives {0x00, 0x05}.
	 */
	public static byte[] int2Bytes(int value, int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[length - 1 - i] = (byte) (value >> (8 * i));
		}
		return data;
	}

	/**
	 * True when the key is a pass phrase, not all hex digits; a 64-character Wi-Fi key must be
	 * hex.
	 */
	public static boolean isAssicPassword(String password) {
		return !password.matches("[0-9a-fA-F]+");
	}
}
