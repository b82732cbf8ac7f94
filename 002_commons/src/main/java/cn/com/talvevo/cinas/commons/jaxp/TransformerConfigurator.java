/*
 * Callback BasicDocumentWriterPool runs on each Transformer it newly creates.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import javax.xml.transform.Transformer;

public interface TransformerConfigurator {
  public void configure(Transformer trans) throws JAXPException;
}
