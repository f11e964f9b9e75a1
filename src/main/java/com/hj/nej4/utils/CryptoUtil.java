package com.hj.nej4.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reversible text cipher for stored values and the reader for unit files.
 */
public final class CryptoUtil {

	/**
	 * XORs the UTF-8 bytes of plain with the key's bytes and returns them as Base64 without line
	 * breaks.
	 */
	public static String encrypt(String plain, String key) {
		return Base64.getEncoder().encodeToString(xor(plain.getBytes(StandardCharsets.UTF_8), key));
	}

	/**
	 * Inverse of encrypt. Text that is not Base64 (such as the "#" default) comes back unchanged.
	 */
	public static String decrypt(String cipher, String key) {
		try {
			return new String(xor(Base64.getDecoder().decode(cipher), key), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return cipher;
		}
	}

	private static byte[] xor(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++)
			data[i] ^= k[i % k.length];
		return data;
	}

	/**
	 * UTF-8 reader on the file, or null when it is missing or unreadable.
	 */
	public static BufferedReader openReader(String path) {
		try {
			return new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
		} catch (IOException e) {
			Logger.error("CryptoUtil", e.toString());
			return null;
		}
	}
}
