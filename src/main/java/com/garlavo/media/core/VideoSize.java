/*
 * A mutable pair of pixel dimensions; both start at int default 0.
 */
package com.garlavo.media.core;

/**
 * Width and height of the decoded video in pixels; 0 while unknown.
 */
public class VideoSize {
    public int width;
    public int height;
}
