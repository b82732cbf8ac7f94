/*
 * Covers the util helpers against known answers: hex digests of "abc", stream reading and deep
 * copying in IoUtils, directory creation, query string editing in UrlUtils, number parsing with a
 * default, and PropertiesWrapper loading typed values and storing them to a file. Files go under a
 * TemporaryFolder, so each run starts empty.
 */
package cn.com.talvevo.cinas.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.cinas.commons.lang.InvalidKeyException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void digestsAreHexEncoded() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        // The one-argument form gives the SHA-1 digest; the expected value is the standard test
        // vector for "abc".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtils.getHexEncodedDigest(abc));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtils.getHexEncodedDigest(abc, " ", ""));
        // The MD5 test vector for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtils.getHexEncodedDigest(abc, "MD5"));
        try {
            DigestUtils.getHexEncodedDigest(abc, "NO-SUCH");
            fail();
        } catch (NoSuchAlgorithmException expected) {
        }
    }

    @Test
    public void ioUtilsReadsCopiesAndCreatesDirectories() throws Exception {
        byte[] data = new byte[1500];
        for (int i = 0; i < data.length; i++) {
            // Values wrap past 127, so every byte value appears.
            data[i] = (byte) i;
        }
        assertArrayEquals(data, IoUtils.read(new ByteArrayInputStream(data)));

        List source = new ArrayList();
        source.add(new StringBuffer("x"));
        List copy = (List) IoUtils.copy(source);
        ((StringBuffer) source.get(0)).append("y");
        assertEquals("x", copy.get(0).toString());
        assertNotSame(source.get(0), copy.get(0));

        File dir = new File(tmp.getRoot(), "a/b/c");
        IoUtils.createDIR(dir.getPath());
        // Creating an existing directory again does not fail.
        IoUtils.createDIR(dir.getPath());
        assertTrue(dir.isDirectory());
        try {
            // A blank path is rejected.
            IoUtils.createDIR(" ");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            IoUtils.openInputStream(new File(dir, "missing"));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void urlQueryParametersAreAppendedAndRemoved() {
        // The value is form-encoded: a space becomes + and & becomes %26.
        assertEquals("http://h/s?q=a+b%26c", UrlUtils.appendQueryString("http://h/s", "q", "a b&c"));
        // A null value is appended as an empty one.
        assertEquals("http://h/s?id=3&code=", UrlUtils.appendQueryString("http://h/s?id=3", "code", null));
        // Removing the first parameter keeps the rest after a single ?.
        assertEquals("http://h/s?guid=9&code=1", UrlUtils.removeQueryString("http://h/s?id=3&guid=9&code=1", "id"));
        assertEquals("http://h/s?id=3", UrlUtils.removeQueryString("http://h/s?id=3&code=1", "code"));
        // Removing the only parameter drops the ? as well.
        assertEquals("http://h/s", UrlUtils.removeQueryString("http://h/s?code=1", "code"));
        // An absent name leaves the URL unchanged.
        assertEquals("http://h/s?id=3", UrlUtils.removeQueryString("http://h/s?id=3", "abc"));
    }

    @Test
    public void numbersFallBackToTheDefault() {
        assertEquals(12, NumberUtils.parseIntValue("12", 7));
        // Text that does not parse as a whole, or null, gives the default.
        assertEquals(7, NumberUtils.parseIntValue("12a", 7));
        assertEquals(7, NumberUtils.parseIntValue(null, 7));
    }

    @Test
    public void propertiesLoadTypedValuesAndStore() throws Exception {
        PropertiesWrapper props = new PropertiesWrapper();
        // Reads the same messages.properties that TextBundleTest uses; it also holds size and
        // enabled.
        props.loadFromResource("/cn/com/talvevo/cinas/commons/i18n/messages.properties");
        assertEquals(12, props.getIntProperty("size"));
        assertEquals(12L, props.getLongProperty("size"));
        assertTrue(props.getBooleanProperty("enabled"));
        try {
            // A missing key fails with different exceptions for the long and int getters.
            props.getLongProperty("none");
            fail();
        } catch (InvalidKeyException expected) {
        }
        try {
            props.getIntProperty("none");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        props.setStringProperty("name", "value");
        File file = tmp.newFile("out.properties");
        props.store(file, "test");
        PropertiesWrapper loaded = new PropertiesWrapper();
        loaded.load(file.getPath());
        assertEquals("value", loaded.getStringProperty("name"));
        // The stored file keeps the loaded entries beside the new one, and the braces survive the
        // round trip.
        assertEquals("Hello {0}", loaded.getStringProperty("greeting"));
    }
}
