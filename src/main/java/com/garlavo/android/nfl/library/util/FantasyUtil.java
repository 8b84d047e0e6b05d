/*
 * Produces a lowercase hex MD5 digest of a string, and normalizes pick scores for display. md5hash
 * turns the key into bytes, gets a MessageDigest for the algorithm, and writes each digest byte as
 * two hex digits.
 */
package com.garlavo.android.nfl.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FantasyUtil {
	
	   private static final String HASH_ALGORITHM_MD5 = "MD5";
	   
	   public static String md5hash(final String key) 
	   {
		return hashWithAlgorithm(HASH_ALGORITHM_MD5, key);
	   }
	   
	   private static String hashWithAlgorithm(final String algorithm, final String key)
	   {
		  // getBytes() uses the platform default charset, so the same text could give different
		  // bytes on platforms with different defaults.
		  return hashWithAlgorithm(algorithm, key.getBytes());
	   }
	   
	   private static String hashWithAlgorithm(final String algorithm, final byte[] keyBytes) 
	   {
		   String result = null;
		   MessageDigest algorithmInstance;
		   try {
			   
			algorithmInstance = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// If the algorithm is unavailable, the result is null rather than an exception.
			return result;
		}
		  return hashBytes(algorithmInstance, keyBytes);
	   }
	   
	   private static String hashBytes(final MessageDigest algorithmInstance, final byte[] keyBytes) 
	   {
		   algorithmInstance.update(keyBytes);
		   byte digest[] = algorithmInstance.digest();
	       StringBuilder stringBuilder = new StringBuilder();
	       for (byte b : digest) {
	           // Masking and shifting give the high and low nibbles, 0 to 15 each. Byte 0x07
	           // becomes "07", so leading zeros are kept and a 16-byte MD5 digest always gives 32
	           // characters.
	           stringBuilder.append(Integer.toHexString((b & 0xF0)>>4)).append(Integer.toHexString((b & 0x0F)>>0));
	       }

	       return stringBuilder.toString();
	   }
	   
	   /**
	    * Re-parses the score as an int: "007" becomes "7", while null or non-numeric text becomes
	    * "-".
	    */
	   public static String formatPicksScore(String score) {
		   String result = "-";
		try {
			result = String.valueOf(Integer.valueOf(score));
		} catch (Exception e) {
		}
		return result;
	}
}
