/*
 * Reads and writes the header and stroke records at byte offsets of one file, through the
 * FileChannel of a read-write RandomAccessFile. The header sits at offset 0. A record is written
 * at the offset given by its stroke id. readRecord first peeks at the record's size field, then
 * reads that many bytes from the same offset. Every read and write sets the channel position
 * first, so no call depends on where an earlier one left it.
 */
package org.peltevia.c.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class FileStore {

	private RandomAccessFile file;
    private FileChannel channel;

    public FileStore(File file) throws FileNotFoundException {
        // Mode "rw" creates the file when it doesn't exist; a path that can't be opened throws
        // FileNotFoundException.
        this.file = new RandomAccessFile(file, "rw");
	    this.channel = this.file.getChannel();
	}

	public void close() {
		if(file != null) {
			try {
				file.close();
			} catch (IOException ignored) {
				
			}
		}
	}
	
	public StrokeRecord readRecord(int offset) throws IOException {
		int length = StrokeRecord.START_MARKER.length;

        channel.position(offset);
        // Peeks only at the start marker, the two-byte version and the four-byte size; with a
        // two-byte marker this is 8 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(length + 2 + Integer.SIZE / Byte.SIZE);
		channel.read(buffer);
        // Doing this to change the limit of buffer to current position and set the position back to 0
        // . it means we’re basically preparing it for read!
        ((Buffer) buffer).flip();
        ((Buffer) buffer).position(length + 2);
        // The size sits right after the marker and version; with a two-byte marker it is bytes 4
        // to 7 of the record.
        int size = buffer.getInt();

        // Goes back to the record start so the full record, markers included, lands in a buffer of
        // exactly size bytes.
        channel.position(offset);

        buffer = ByteBuffer.allocate(size);
        channel.read(buffer);

        StrokeRecord result = new StrokeRecord();
		result.fromBytes(buffer.array());

		return result;
	}
	
	public List<float[]> readStrokes(int offset) {
		return null;
	}

    public FileHeader readHeader() throws IOException {
        FileHeader header = new FileHeader();
        channel.position(0);
        ByteBuffer buffer = ByteBuffer.allocate(header.getSize());
        channel.read(buffer);
        // buffer.array() is always header-size long even when the file is shorter, and the unread
        // tail stays zero, so an empty file fails the magic check with IllegalArgumentException.
        header.fromBytes(buffer.array());
        return header;
    }

    public int writeHeader(FileHeader header) throws IOException {
        channel.position(0);
        // Returns the number of bytes the channel wrote.
        return channel.write(header.toBytes());
    }

    public int getRecordSize(int index) {
		return 0;
	}
	
	public int getRecordOffset(int index) {
		return 0;
	}
	
	public void writeRecord(StrokeRecord record) throws IOException {
        // The stroke id doubles as the record's byte offset in the file, matching how readRecord
        // is called with an offset.
        int offset = record.getStrokeId();

        channel.position(offset);
        channel.write(record.toBytes());
	}

}
