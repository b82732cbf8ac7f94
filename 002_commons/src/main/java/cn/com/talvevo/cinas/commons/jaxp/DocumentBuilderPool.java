/*
 * Parses XML into DOM Documents, and creates empty ones, by borrowing DocumentBuilders from a
 * stack. The factory is created and configured once at construction, and each new builder is
 * configured before use. Every public method follows the same sequence: get a builder, use it, and
 * put it back in a finally block. Because of that finally block, a builder goes back to the pool
 * even when parsing threw. get and put lock the instance, so two threads never hold the same
 * builder. Idle builders are never removed, so the pool grows to the peak number of builders in
 * use at once.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class DocumentBuilderPool {
    private static final Logger log = Logger
            .getLogger(DocumentBuilderPool.class);
    private final DocumentBuilderFactory factory;
    /**
     * Package-private and non-final, but only assigned in the constructor.
     */
    DocumentBuilderConfigurator documentBuilderConfigurator = null;
    private final Stack pool = new Stack();

    private DocumentBuilderPool(DocumentBuilderFactoryConfigurator configurator,
            DocumentBuilderConfigurator documentBuilderConfigurator) throws JAXPException {
        if (log.isDebugEnabled()) {
            log.debug("Initializing DocumentBuilderFactory");
        }
        factory = DocumentBuilderFactory.newInstance();
        // The factory is configured before any builder exists, so all builders share these
        // settings.
        if (configurator != null) {
            configurator.configure(factory);
        }
        // Only the constructor assigns this field, so every builder created later sees the same
        // configurator.
        this.documentBuilderConfigurator = documentBuilderConfigurator;
    }

    public static DocumentBuilderPool getInstance(DocumentBuilderFactoryConfigurator configurator,
            DocumentBuilderConfigurator documentBuilderConfigurator) throws JAXPException {
        return new DocumentBuilderPool(configurator, documentBuilderConfigurator);
    }

    /**
     * Pops an idle builder or creates a new one; a ParserConfigurationException becomes a
     * JAXPException carrying only its message.
     */
    private DocumentBuilder get() throws JAXPException {
        synchronized (this) {
            if (pool.empty()) {
                if (log.isDebugEnabled()) {
                    log.debug("Create new DocumentBuilder");
                }
                try {
                    DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                    if (documentBuilderConfigurator != null) {
                        documentBuilderConfigurator.configure(documentBuilder);
                    }
                    return documentBuilder;
                } catch (ParserConfigurationException e) {
                    log.error("Initialize DocumentBuilder error !", e);
                    throw new JAXPException(e.getMessage());
                }
            } else {
                return (DocumentBuilder) pool.pop();
            }
        }
    }

    private void put(DocumentBuilder builder) {
        synchronized (this) {
            // Ignores the null left behind when get threw, so a failed get never adds an entry to
            // the pool.
            if (builder != null) {
                pool.push(builder);
            }
        }
    }

    public Document newDocument() throws JAXPException {
        DocumentBuilder builder = null;
        try {
            // If get throws, builder stays null and put ignores it, so the pool is unchanged.
            builder = get();
            return builder.newDocument();
        } finally {
            put(builder);
        }
    }

    public Document parse(File src) throws SAXException, IOException,
            JAXPException {

        DocumentBuilder builder = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug((new StringBuffer("parse Document from File : "))
                        .append(src.getAbsolutePath()).toString());
            }
            builder = get();
            return builder.parse(src);
        } finally {
            put(builder);
        }

    }

    public Document parse(InputSource is) throws SAXException, IOException,
            JAXPException {

        DocumentBuilder builder = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("parse Document from InputSource");
            }
            builder = get();
            return builder.parse(is);
        } finally {
            put(builder);
        }

    }

    public Document parse(InputStream is) throws JAXPException, SAXException,
            IOException {
        DocumentBuilder builder = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("parse Document from InputStream");
            }
            builder = get();
            return builder.parse(is);
        } finally {
            put(builder);
        }
    }

    /**
     * The string is treated as a URI to fetch and parse, not as XML content.
     */
    public Document parse(String uri) throws SAXException, IOException,
            JAXPException {

        DocumentBuilder builder = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug((new StringBuffer("parse Document from URI : "))
                        .append(uri).toString());
            }
            builder = get();
            return builder.parse(uri);
        } finally {
            put(builder);
        }

    }

    /**
     * The systemId gives the base against which relative URIs inside the document are resolved.
     */
    public Document parse(InputStream is, String systemId) throws SAXException,
            IOException, JAXPException {
        DocumentBuilder builder = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug((new StringBuffer(
                        "parse Document from InputStream with SystemId : "))
                        .append(systemId).toString());
            }
            builder = get();
            return builder.parse(is, systemId);
        } finally {
            put(builder);
        }

    }
}
