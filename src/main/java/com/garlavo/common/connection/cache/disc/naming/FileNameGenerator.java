/*
 * One method that maps any cache key to the name its file is stored under.
 */
package com.garlavo.common.connection.cache.disc.naming;

/**
 * Turns a cache key, such as a URL, into a file name.
 */
public interface FileNameGenerator {

    String generate(String key);
}
