/*
 * Round-trip tests of FileStore's stroke file: a fixed-size header with a version and an index of
 * record offsets, followed by stroke records written back to back. One test writes two records,
 * reopens the file and reads them back through the index's offsets. The other requires a header of
 * zero bytes to be refused.
 */
package org.peltevia.c.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class FileStoreTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The stroke id is set to the record's byte offset, which is the value the index stores and
     * readRecord takes.
     */
    private static StrokeRecord record(int offset, float[]... strokes) {
        StrokeRecord record = new StrokeRecord();
        record.setStrokeId(offset);
        record.setScale(1.5f);
        record.setOffsetX(12);
        record.setSegmented(true);
        record.setStrokes(Arrays.asList(strokes));
        return record;
    }

    @Test
    public void strokeFileKeepsHeaderIndexAndRecords() throws Exception {
        File file = dir.newFile("strokes.ink");
        FileStore store = new FileStore(file);
        StrokeRecord first = record(FileHeader.SIZE, new float[] {1, 2, 3, 4}, new float[] {5, 6});
        // Records follow the header directly, so the second one starts at FileHeader.SIZE plus the
        // first's getSize().
        StrokeRecord second = record(FileHeader.SIZE + first.getSize(), new float[] {7, 8});
        FileHeader header = new FileHeader();
        header.setVersion((short) 2);
        header.getIndex().getEntries()[0] = first.getStrokeId();
        header.getIndex().getEntries()[1] = second.getStrokeId();
        // usedCount tells how many index entries are in use.
        header.getIndex().setUsedCount(2);
        store.writeHeader(header);
        store.writeRecord(first);
        store.writeRecord(second);
        store.close();
        // The length check shows that writes append with no padding or trailer.
        assertEquals(FileHeader.SIZE + first.getSize() + second.getSize(), file.length());

        store = new FileStore(file);
        FileHeader read = store.readHeader();
        assertEquals(2, read.getVersion());
        assertEquals(2, read.getIndex().getUsedCount());
        StrokeRecord back = store.readRecord(read.getIndex().getEntries()[0]);
        assertEquals(2, back.getStrokes().size());
        assertArrayEquals(new float[] {5, 6}, back.getStrokes().get(1), 0);
        assertEquals(1.5f, back.getScale(), 0);
        assertEquals(12f, back.getOffsetX(), 0);
        assertArrayEquals(new float[] {7, 8}, store.readRecord(read.getIndex().getEntries()[1]).getStrokes().get(0), 0);

        // an offset where no record starts is refused
        try {
            // SIZE + 2 falls inside the first record.
            store.readRecord(FileHeader.SIZE + 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        store.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public void fileWithoutTheMagicIsRefused() throws Exception {
        File file = dir.newFile("blank.ink");
        try (RandomAccessFile raw = new RandomAccessFile(file, "rw")) {
            // setLength zero-fills, giving a file of header size with no magic in it.
            raw.setLength(FileHeader.SIZE);
        }
        new FileStore(file).readHeader();
    }
}
