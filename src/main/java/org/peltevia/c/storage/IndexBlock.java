/*
 * Fixed-size table of 5000 int entries plus a used count, framed by two-byte markers. The layout
 * is head marker, 20000 bytes of big-endian entries, mid marker, a four-byte count, then tail
 * marker. FileHeader embeds this block, so its length also fixes the header's length.
 */
package org.peltevia.c.storage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class IndexBlock implements ByteSerializable {
    private static final int ENTRY_COUNT = 5000;

    private static final String TAG = IndexBlock.class.getSimpleName();

    private static final byte[] HEAD_MARKER = "SI".getBytes(CHARSET);
    private static final byte[] MID_MARKER = "NP".getBytes(CHARSET);
    private static final byte[] TAIL_MARKER = "EI".getBytes(CHARSET);

    /**
     * 2 + 4 * 5000 + 2 + 4 + 2 = 20010 bytes, since each marker encodes to two UTF-8 bytes.
     */
    public static final int SIZE = HEAD_MARKER.length + Integer.SIZE / Byte.SIZE * ENTRY_COUNT + MID_MARKER
            .length + Integer.SIZE / Byte.SIZE + TAIL_MARKER.length;

    private int[] entries = new int[ENTRY_COUNT];
    private int usedCount = 0;

    @Override
    public ByteBuffer toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE);
        buffer.put(HEAD_MARKER);
        // Precondition: entries holds ENTRY_COUNT ints, because the layout reserves room for
        // exactly that many.
        buffer.put(ByteBufferUtil.intsToBytes(entries));
        buffer.put(MID_MARKER);
        buffer.putInt(usedCount);
        buffer.put(TAIL_MARKER);
        ((Buffer) buffer).flip();
        return buffer;
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public void fromBytes(byte[] bytes) {
        if(bytes == null || bytes.length != SIZE) {
            throw new IllegalArgumentException(String.format("Must be an %d length bytes!", SIZE));
        }

        // Checks the head marker in the first two bytes and the tail marker in the last two; any
        // other array of the right length is rejected.
        if(Arrays.equals(HEAD_MARKER, Arrays.copyOf(bytes, HEAD_MARKER.length)) && Arrays.equals(TAIL_MARKER, Arrays
                .copyOfRange(bytes, bytes.length - HEAD_MARKER.length, bytes.length))) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            ((Buffer) buffer).position(HEAD_MARKER.length);
            byte[] array = new byte[Integer.SIZE / Byte.SIZE * ENTRY_COUNT];
            buffer.get(array);
            // Replaces the entries array with a new one decoded from the 20000 entry bytes.
            this.entries = ByteBufferUtil.bytesToInts(array);
            ((Buffer) buffer).position(HEAD_MARKER.length + array.length + MID_MARKER.length);
            // The count is taken as stored, with no check against ENTRY_COUNT.
            this.usedCount = buffer.getInt();
        }
        else {
            throw new IllegalArgumentException(String.format("It's not an valid %s!", TAG));
        }
    }

    public int[] getEntries() {
        return entries;
    }

    public void setEntries(int[] entries) {
        this.entries = entries;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(int usedCount) {
        this.usedCount = usedCount;
    }
}
