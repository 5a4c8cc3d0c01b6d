/*
 * Contract for objects that encode to a ByteBuffer, decode from bytes and report their length.
 */
package org.peltevia.c.storage;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public interface ByteSerializable {
    public static final Charset CHARSET= Charset.forName("UTF-8");

    public ByteBuffer toBytes();
    public void fromBytes(byte[] bytes);
    public int getSize();
}
