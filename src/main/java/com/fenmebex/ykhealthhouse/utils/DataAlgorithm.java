package com.fenmebex.ykhealthhouse.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Byte helpers for the Bluetooth meter protocol.
 */
public class DataAlgorithm {

	/**
	 * Hex for log lines: upper case, bytes separated by a space, e.g. "24 50 43".
	 */
	public static String bytesToHexStr(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Hex for parsing: two lower-case digits per byte with no separator, e.g. "245043".
	 */
	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			sb.append(String.format("%02x", data[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Reads the bytes the meter has sent so far, at most max. Does not wait for more: with
	 * nothing available it returns an empty array.
	 */
	public static byte[] readComBytes(InputStream in, int max) throws IOException {
		byte[] buffer = new byte[max];
		int length = 0;
		while (length < max && in.available() > 0) {
			int count = in.read(buffer, length, Math.min(in.available(), max - length));
			if (count < 0) {
				break;
			}
			length += count;
		}
		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}
}
