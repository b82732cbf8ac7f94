/*
 * Contract for writing a DOM Document to an output stream, a URI or system ID, or a file. In
 * AbstractDocumentWriter, JAXPException comes from obtaining a Transformer and
 * TransformerException from the transform itself.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import java.io.File;
import java.io.OutputStream;

import org.w3c.dom.Document;

public interface DocumentWriter {
  public void write(Document document, OutputStream output) throws JAXPException,
      javax.xml.transform.TransformerException;

  /**
   * @param document Document对象
   * @param systemId URI或系统ID
   * @throws javax.xml.transform.TransformerException
   */
  public void write(Document document, String systemId) throws JAXPException,
      javax.xml.transform.TransformerException;

  /**
   * Output is written to the given file.
   */
  public void write(Document document, File output) throws JAXPException,
      javax.xml.transform.TransformerException;
}
