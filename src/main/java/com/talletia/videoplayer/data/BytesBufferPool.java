/*
 * Holds the BytesBuffer type: a byte array sized at creation, with offset and length fields.
 */
package com.talletia.videoplayer.data;

public class BytesBufferPool {

    public static class BytesBuffer {
        public byte[] data;
        public int offset;
        public int length;

        BytesBuffer(int capacity) {
            data = new byte[capacity];
        }
    }
}
