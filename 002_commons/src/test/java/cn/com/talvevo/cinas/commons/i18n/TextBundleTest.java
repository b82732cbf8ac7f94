/*
 * Checks that TextBundle keeps one instance per name and locale, formats texts with arguments, and
 * falls back to a text ending in " Text Key = <key>" for missing keys or bundles.
 */
package cn.com.talvevo.cinas.commons.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class TextBundleTest {

    private static final String NAME = "cn.com.talvevo.cinas.commons.i18n.messages";

    @Test
    public void textsAreFormattedFromTheBundle() {
        TextBundle bundle = TextBundle.getInstance(NAME, Locale.ROOT);
        assertSame(bundle, TextBundle.getInstance(NAME, Locale.ROOT));
        assertEquals("Hello Bob", bundle.getText("greeting", "Bob"));
        assertEquals("Hello null", bundle.getText("greeting", (Object) null));
        // A malformed pattern is not formatted; the raw text comes back with each argument
        // appended as arg[i]=value.
        assertEquals("Broken {0 arg[0]=x", bundle.getText("bad", "x"));
    }

    @Test
    public void missingKeysGiveTheFallbackText() {
        TextBundle bundle = TextBundle.getInstance(NAME, Locale.ROOT);
        assertTrue(bundle.getText("missing").endsWith(" Text Key = missing"));
        assertTrue(bundle.getText("").endsWith(" Text Key = "));
        assertTrue(bundle.getText("missing", new Object[] {"x"}).endsWith(" Text Key = missing"));
        // No bundle exists under this name, so even a key present in messages gives the fallback.
        TextBundle none = TextBundle.getInstance(NAME + ".none", Locale.ROOT);
        assertTrue(none.getText("greeting", "Bob").endsWith(" Text Key = greeting"));
    }
}
