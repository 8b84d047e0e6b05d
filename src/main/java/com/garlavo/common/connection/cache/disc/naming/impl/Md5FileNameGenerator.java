/*
 * Names cache files by the MD5 digest of the key's bytes in the platform default charset, written
 * as a base 36 number using digits and lowercase letters.
 */
package com.garlavo.common.connection.cache.disc.naming.impl;

import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * {@link FileNameGenerator} using MD5 digest to hash the file name
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final String HASH_ALGORITHM = "MD5";
    private static final int RADIX = 10 + 26; // 10 digits + 26 letters

    @Override
    public String generate(String input) {
        byte md5[] = generateMD5(input.getBytes());
        // The digest bytes are read as a signed number, so abs removes a possible minus sign
        // before the base 36 text is made.
        BigInteger bi = new BigInteger(md5);
        return bi.abs().toString(RADIX);
    }

    private byte[] generateMD5(byte[] input) {

        byte[] digest = null;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);
            messageDigest.update(input);
            digest = messageDigest.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }
}
