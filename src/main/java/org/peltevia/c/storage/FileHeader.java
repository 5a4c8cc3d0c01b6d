/*
 * Fixed-size file header made of the magic bytes, a two-byte version and an embedded IndexBlock,
 * in that order. toBytes writes these into a buffer of exactly SIZE bytes. fromBytes accepts only
 * an array of that exact length that starts with the magic. It reads the version and hands the
 * trailing IndexBlock.SIZE bytes to the index to decode.
 */
package org.peltevia.c.storage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class FileHeader implements ByteSerializable {

	private static final String TAG = FileHeader.class.getSimpleName();

    private static final byte[] MAGIC = "ink.example".getBytes(CHARSET);
    /**
     * Magic length plus 2 for the short version plus the index block's fixed length.
     */
    public static final int SIZE = MAGIC.length + Short.SIZE / Byte.SIZE + IndexBlock.SIZE;

    private short version;
    private IndexBlock index = new IndexBlock();

    @Override
    public void fromBytes(byte[] bytes) {
        if(bytes == null || bytes.length != SIZE) {
            throw new IllegalArgumentException(String.format("Must be an %d length bytes!", SIZE));
        }

        // Only the leading magic is checked here; the index block checks its own markers when it
        // decodes.
        if(Arrays.equals(MAGIC, Arrays.copyOf(bytes, MAGIC.length))) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            ((Buffer) buffer).position(MAGIC.length);
            this.version = buffer.getShort();
            byte[] indexBytes = new byte[IndexBlock.SIZE];
            buffer.get(indexBytes);
            index.fromBytes(indexBytes);
        }
        else {
            throw new IllegalArgumentException(String.format("It's not an valid %s!", TAG));
        }
    }

    @Override
    public ByteBuffer toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.put(MAGIC);
        buffer.putShort(version);
        buffer.put(index.toBytes());
        ((Buffer) buffer).flip();
        // The flip() above leaves position 0 and limit SIZE, so channel.write sends the whole
        // header.
        return buffer;
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public IndexBlock getIndex() {
        return index;
    }

    public void setIndex(IndexBlock index) {
        this.index = index;
    }
}
