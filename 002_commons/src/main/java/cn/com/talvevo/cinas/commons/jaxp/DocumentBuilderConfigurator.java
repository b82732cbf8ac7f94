/*
 * Callback DocumentBuilderPool runs on each DocumentBuilder it newly creates, before its first
 * use.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import javax.xml.parsers.DocumentBuilder;

public interface DocumentBuilderConfigurator {
  public void configure(DocumentBuilder docBuilder) throws JAXPException;
}
