/*
 * Callback run on a fresh TransformerFactory by BasicDocumentWriterPool and by TemplatesFactory.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import javax.xml.transform.TransformerFactory;

public interface TransformerFactoryConfigurator {
  public void configure(TransformerFactory factory) throws JAXPException;
}
