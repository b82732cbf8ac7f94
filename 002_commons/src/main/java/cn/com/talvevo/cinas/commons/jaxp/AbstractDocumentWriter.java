/*
 * Serializes a DOM Document to an output stream, a URI or a file using the template-method
 * pattern. Each write asks the subclass for a Transformer, copies a DOMSource into a StreamResult,
 * and in a finally block hands the Transformer back through releaseTransformer. Subclasses decide
 * how Transformers are made and whether they are reused.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import java.io.File;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class AbstractDocumentWriter implements DocumentWriter {
  private static final Logger log = Logger
      .getLogger(
          AbstractDocumentWriter.class);

  public AbstractDocumentWriter() {
  }

  protected abstract Transformer createTransformer() throws JAXPException,
      TransformerException;

  /**
   * Receives null when createTransformer threw, because trans starts as null before the try.
   */
  protected abstract void releaseTransformer(Transformer trans);

  public final void write(Document doc, OutputStream outputStream) throws
      JAXPException, TransformerException {
    if (log.isDebugEnabled()) {
      log.debug("writing document to OutputStream");
    }
    Transformer trans = null;
    try {
      trans = createTransformer();
      Result result = new StreamResult(outputStream);
      Source source = new DOMSource(doc);
      trans.transform(source, result);
    }
    finally {
      releaseTransformer(trans);
    }
  }

  /**
   * The string is passed to StreamResult as a system ID, so it names a URI location rather than
   * XML text.
   */
  public final void write(Document doc, String systemId) throws JAXPException,
      TransformerException {
    if (log.isDebugEnabled()) {
      log.debug("writing document to SystemId : " + systemId);
    }
    Transformer trans = null;
    try {
      trans = createTransformer();
      Result result = new StreamResult(systemId);
      Source source = new DOMSource(doc);
      trans.transform(source, result);
    }
    finally {
      releaseTransformer(trans);
    }
  }

  public final void write(Document doc, File outputFile) throws JAXPException,
      TransformerException {
    if (log.isDebugEnabled()) {
      log.debug("writing document to File : " + outputFile.getAbsolutePath());
    }
    Transformer trans = null;
    try {
      trans = createTransformer();
      Result result = new StreamResult(outputFile);
      Source source = new DOMSource(doc);
      trans.transform(source, result);
    }
    finally {
      releaseTransformer(trans);
    }
  }
}
