/*
 * Tests the lang ByteBuffer and CharBuffer: appending, inserting at the front, middle and end,
 * reading back by index, and round-tripping bytes through a stream.
 */
package cn.com.talvevo.cinas.commons.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class BuffersTest {

    @Test
    public void byteBufferAppendsInsertsAndReads() throws Exception {
        ByteBuffer buffer = new ByteBuffer(new byte[] {1, 2});
        // The offset form takes 2 bytes from index 1, so 5 and 6 are appended, not 4.
        buffer.append((byte) 3).append(new byte[] {4, 5, 6}, 1, 2);
        buffer.insertToFirst(new byte[] {0});
        buffer.insert(2, new byte[] {9, 9});
        buffer.insertToLast(new byte[0]);
        // Trace: [1,2,3,5,6], then 0 at the front, then 9,9 at index 2; the empty insert changes
        // nothing.
        assertArrayEquals(new byte[] {0, 9, 9, 1, 2, 3, 5, 6}, buffer.toByteArray());
        assertEquals(3, buffer.indexOf((byte) 1));
        assertEquals(6, buffer.byteAt(7));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        buffer.write(out);
        ByteBuffer read = ByteBuffer.read(new ByteArrayInputStream(out.toByteArray()), 3);
        assertArrayEquals(buffer.toByteArray(), read.toByteArray());
        try {
            // An empty buffer has no input stream to give.
            new ByteBuffer().getInputStream();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void charBufferAppendsAnyValueIncludingEmptyText() {
        CharBuffer buffer = new CharBuffer(1);
        // 255 in radix 16 appends "ff"; the empty strings add nothing, and the capacity of 1 grows
        // as needed.
        buffer.append("").append('a').append(255L, 16).append(new StringBuffer("xyz")).append("");
        buffer.append(new char[0]).append(-1L);
        assertEquals("affxyz-1", buffer.toString());
        assertEquals(8, buffer.getPosition());
        try {
            // Offset 1 on a one-element array leaves nothing to read, which throws.
            buffer.append(new char[] {'a'}, 1, 1);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
