/*
 * Runs a DOM document through the jaxp helpers end to end. It parses with a pooled builder, walks
 * the tree with XmlUtils, writes it out with a pooled writer and parses the bytes back, then
 * applies an XSLT built by TemplatesFactory. Each step consumes the previous step's output, so an
 * early failure makes the later assertions meaningless.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlTest {

    /**
     * Has a comment before the first a and a whitespace text node between a and b, so element
     * navigation must skip both.
     */
    private static final String XML = "<root><!-- c --><a id=\"1\">x</a> <b><a id=\"2\">y</a></b></root>";

    private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"//a\">"
            + "<xsl:value-of select=\"@id\"/>=<xsl:value-of select=\".\"/>;</xsl:for-each></xsl:template></xsl:stylesheet>";

    private static Document parse(DocumentBuilderPool pool, byte[] xml) throws Exception {
        return pool.parse(new ByteArrayInputStream(xml));
    }

    @Test
    public void parseNavigateWriteAndTransform() throws Exception {
        XmlUtils.verifyXmlSupport();
        DocumentBuilderPool pool = DocumentBuilderPool.getInstance(null, null);
        Document doc = parse(pool, XML.getBytes("UTF-8"));
        Element root = doc.getDocumentElement();

        Element first = XmlUtils.getFirstChild(root);
        assertEquals("1", XmlUtils.getAttributeValue(first, "id"));
        assertNull(XmlUtils.getAttributeValue(first, "none"));
        Element b = XmlUtils.getNextSibling(first);
        assertEquals("b", b.getTagName());
        // b is the last element child of root.
        assertNull(XmlUtils.getNextSibling(b));
        assertEquals("y", XmlUtils.getElement(b, "a").getTextContent());
        try {
            // A missing child element is an error, not a null result.
            XmlUtils.getElement(root, "none");
            fail();
        } catch (JAXPException expected) {
        }

        DocumentWriter writer = BasicDocumentWriterPool.getInstance(null, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(doc, out);
        Document again = parse(pool, out.toByteArray());
        // Uses the plain DOM getFirstChild on b, so this also checks that the writer put no
        // whitespace text before the nested a.
        assertEquals("2", XmlUtils.getAttributeValue(XmlUtils.getElement(again.getDocumentElement(), "b")
                .getFirstChild(), "id"));

        Transformer transformer = TemplatesFactory.build(null, new ByteArrayInputStream(XSL.getBytes("UTF-8")))
                .newTransformer();
        StringWriter text = new StringWriter();
        transformer.transform(new DOMSource(again), new StreamResult(text));
        // The stylesheet lists every a in document order as id=text;.
        assertEquals("1=x;2=y;", text.toString());
    }
}
