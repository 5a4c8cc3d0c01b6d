/*
 * One stroke record in a binary layout. The layout is start marker, version short, size int,
 * segmented flag byte, stroke id, scale, two offsets and stroke width. After these come one block
 * per stroke, each a four-byte byte length followed by its floats, and then the end marker.
 * getSize computes the encoded length and stores it in the size field; toBytes calls it first so
 * the size it writes matches the buffer. fromBytes checks both markers, reads the fixed fields,
 * then reads length-prefixed float blocks until it meets the end marker. FileStore relies on size
 * sitting right after the two-byte marker and the two-byte version.
 */
package org.peltevia.c.storage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StrokeRecord implements ByteSerializable {
    private static final String TAG = StrokeRecord.class.getSimpleName();

    public static final byte[] START_MARKER = "SE".getBytes(CHARSET);
    public static final byte[] END_MARKER = "EE".getBytes(CHARSET);

    private short version = 0x0000;
    private int size = 0;
    private boolean segmented = false;
    private int strokeId = 0; // 即笔画的起始offset
    private float scale = 0;
    private float offsetX = 0;
    private float offsetY = 0;
    private int strokeWidth = 0;
    /**
     * Byte lengths of each decoded stroke; only fromBytes fills this list, toBytes never reads it,
     * and fromBytes appends to both lists without clearing them.
     */
    private List<Integer> strokeLengths = new ArrayList<Integer>();
    private List<float[]> strokes = new ArrayList<float[]>();

    @Override
    public void fromBytes(byte[] bytes) {
        if(bytes != null && Arrays.equals(START_MARKER, Arrays.copyOf(bytes, START_MARKER.length)) && Arrays
                .equals(END_MARKER, Arrays.copyOfRange(bytes, bytes.length - END_MARKER.length, bytes.length))) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            ((Buffer) buffer).position(START_MARKER.length);

            this.version = buffer.getShort();
            this.size = buffer.getInt();
            // Any non-zero byte reads as true.
            this.segmented = buffer.get() != 0;
            this.strokeId = buffer.getInt();
            this.scale = buffer.getFloat();
            this.offsetX = buffer.getFloat();
            this.offsetY = buffer.getFloat();
            this.strokeWidth = buffer.getInt();

            byte[] tempMarker = new byte[END_MARKER.length];
            // Each pass peeks two bytes: if they are the end marker the loop stops, otherwise it
            // rewinds and reads one length-prefixed stroke. Input without an end marker after the
            // last stroke ends in BufferUnderflowException.
            while(true) {
                int pos = buffer.position();
                buffer.get(tempMarker);
                if(Arrays.equals(END_MARKER, tempMarker)) {
                    break;
                }

                ((Buffer) buffer).position(pos);
                int length = buffer.getInt();
                this.strokeLengths.add(length);
                // The prefix counts bytes, not floats: a stroke of 6 floats is stored as 24 and
                // decodes back to 6 floats.
                byte[] bytesStroke = new byte[length];
                buffer.get(bytesStroke);
                this.strokes.add(ByteBufferUtil.bytesToFloats(bytesStroke));
            }
        }
        else {
            // Failure path: tries to read the stored size only for the message and keeps -1 when
            // the bytes are too short to hold it.
            int storedSize = -1;
            try{
                ByteBuffer tmp = ByteBuffer.wrap(bytes);
                ((Buffer) tmp).position(START_MARKER.length);
                tmp.getShort();//version
                storedSize = tmp.getInt();
            } catch(Exception ignored) {

            }
            throw new IllegalArgumentException(String.format("It's not an valid %s! bytes length %d, biSize %d", TAG, bytes.length, storedSize));
        }
    }

    @Override
    public ByteBuffer toBytes() {
        // getSize also rewrites the size field, so the size written below equals this buffer's
        // capacity.
        final int capacity = getSize();

        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.put(START_MARKER);
        buffer.putShort(version);
        buffer.putInt(size);
        buffer.put((byte) (segmented ? 1:0));
        buffer.putInt(strokeId);
        buffer.putFloat(scale);
        buffer.putFloat(offsetX);
        buffer.putFloat(offsetY);
        buffer.putInt(strokeWidth);

        for(int sIndex = 0, sCount = strokes.size(); sIndex < sCount; sIndex ++) {
            float[] stroke = strokes.get(sIndex);
            // Prefix in bytes, four per float, matching how fromBytes reads it.
            buffer.putInt(stroke.length * 4);
            buffer.put(ByteBufferUtil.floatsToBytes(stroke));
        }

        buffer.put(END_MARKER);
        ((Buffer) buffer).flip();
        return buffer;
    }

    @Override
    public int getSize() {
        int strokeCount = 0;
        for(float[] stroke : strokes) {
            strokeCount += stroke.length;
        }

        // Fixed part: marker 2 + version 2 + size 4 + flag 1 + stroke id 4 + four four-byte fields
        // (scale, both offsets, width) 16 = 29 bytes.
        int expectedSize = START_MARKER.length + Short.SIZE / Byte.SIZE + Integer.SIZE / Byte.SIZE + 1
                + Integer.SIZE / Byte.SIZE + Float.SIZE / Byte.SIZE * 4;
        // Four bytes per length prefix plus four per float value; one stroke of 6 floats gives 29
        // + 4 + 24 + 2 = 59 bytes with the end marker.
        expectedSize += strokes.size() * Float.SIZE / Byte.SIZE + Integer.SIZE / Byte.SIZE * strokeCount;
        expectedSize += END_MARKER.length;

        // Caches the result in size as a side effect.
        size = expectedSize;

        return this.size;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public List<float[]> getStrokes() {
        return strokes;
    }

    public void setStrokes(List<float[]> strokes) {
        this.strokes = strokes;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public boolean isSegmented() {
        return segmented;
    }

    public void setSegmented(boolean segmented) {
        this.segmented = segmented;
    }

    public int getStrokeId() {
        return strokeId;
    }

    public void setStrokeId(int strokeId) {
        this.strokeId = strokeId;
    }
}
