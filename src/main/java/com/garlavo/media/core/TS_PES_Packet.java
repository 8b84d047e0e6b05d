/*
 * Public fields hold a PES payload, its stream offset and time stamp; the constructor keeps the
 * passed array, not a copy.
 */
package com.garlavo.media.core;

/**
 * The payload of a transport stream PES packet carrying ID3 data, with its offset in the stream
 * and its presentation time stamp.
 */
public class TS_PES_Packet {
    public long offset;
    public long pts;
    public byte[] data;

    public TS_PES_Packet(long offset, long pts, byte[] data) {
        this.offset = offset;
        this.pts = pts;
        this.data = data;
    }
}
