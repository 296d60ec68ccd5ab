/*
 * Produces hex strings from SHA-1 digests and HMAC-SHA1 signatures, and rethrows any checked
 * failure through Exceptions.unchecked.
 */
package com.jaldera.ellipsis.util;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public class Digests{

	public static String sha1(String input) {
		return digest(input, "SHA1");
	}

	public static String hmac(String key, String value) {
		return digest(key, value, "HmacSHA1");
	}

	private static String digest(String key, String value, String algorithm) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			// The key must be hex text; an odd length or a non-hex character makes decodeHex
			// throw, and the error surfaces wrapped.
			byte[] keyBytes = Hex.decodeHex(key.toCharArray());
			SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algorithm);
			mac.init(keySpec);
			byte[] encodeBytes = mac.doFinal(value.getBytes("UTF-8"));
			// The MAC is Base64-encoded first and those ASCII bytes are then hex-encoded, so a
			// 20-byte MAC becomes 28 Base64 characters and then 56 hex characters.
			encodeBytes = Base64.encodeBase64(encodeBytes);
			return new String(Hex.encodeHex(encodeBytes));
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}

	private static String digest(String input, String algorithm) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			byte[] result = messageDigest.digest(input.getBytes("UTF-8"));
			return new String(Hex.encodeHex(result));
		} catch (Exception e) {
			throw Exceptions.unchecked(e);
		}
	}
}
