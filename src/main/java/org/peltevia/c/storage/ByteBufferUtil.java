/*
 * Converts ints and floats to and from big-endian byte form with java.nio, using ByteBuffer's
 * default byte order. Each encoder allocates exactly four bytes per value and fills the buffer. It
 * then rewinds the buffer so a caller can put or read the whole thing. Each decoder wraps the
 * given array and reads from its start.
 */
package org.peltevia.c.storage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

public class ByteBufferUtil {
    public static ByteBuffer intsToBytes(int... ints) {
        // Four bytes per int: three ints give a 12-byte buffer, and zero ints give an empty one.
        ByteBuffer buffer = ByteBuffer.allocate(ints.length * Integer.SIZE / Byte.SIZE);
        for (int i : ints) {
            buffer.putInt(i);
        }
        ((Buffer) buffer).clear();
        // The clear() above sets position to 0 and limit to capacity. The buffer is exactly full,
        // so this exposes every written byte, just as flip would.
        return buffer;
    }

    public static int[] bytesToInts(byte[] bytes) {
        IntBuffer buffer = ByteBuffer.wrap(bytes).asIntBuffer();
        // The int view's limit is bytes.length / 4, so trailing bytes that don't fill an int are
        // ignored; for example, 10 bytes give 2 ints.
        int[] array = new int[buffer.limit()];
        buffer.get(array);
        return array;
    }

    public static ByteBuffer intToBytes(int anInt) {
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE).putInt(anInt);
        ((Buffer) buffer).clear();
        return buffer;
    }

    public static int bytesToInt(byte[] bytes) {
        // Needs at least four bytes or getInt throws BufferUnderflowException; any bytes after the
        // first four are ignored.
        return ByteBuffer.wrap(bytes).getInt();
    }

    public static ByteBuffer floatListToBytes(List<Float> floats) {
        // Four bytes per element; a null element throws NullPointerException when it is unboxed
        // for putFloat.
        ByteBuffer buffer = ByteBuffer.allocate(floats.size() * Float.SIZE / Byte.SIZE);
        for (Float aFloat : floats) {
            buffer.putFloat(aFloat);
        }
        ((Buffer) buffer).clear();
        return buffer;
    }

    public static ByteBuffer floatsToBytes(float... floats) {
        ByteBuffer buffer = ByteBuffer.allocate(floats.length * Float.SIZE / Byte.SIZE);
        for (float aFloat : floats) {
            buffer.putFloat(aFloat);
        }
        ((Buffer) buffer).clear();
        return buffer;
    }

    public static float[] bytesToFloats(byte[] bytes) {
        FloatBuffer buffer = ByteBuffer.wrap(bytes).asFloatBuffer();
        float[] array = new float[buffer.limit()];
        buffer.get(array);
        return array;
    }

    public static ByteBuffer floatToBytes(float aFloat) {
        ByteBuffer buffer = ByteBuffer.allocate(Float.SIZE / Byte.SIZE).putFloat(aFloat);
        ((Buffer) buffer).clear();
        return buffer;
    }

    public static float bytesToFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }
}
