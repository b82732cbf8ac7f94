/*
 * Callback DocumentBuilderPool runs once on its factory, inside its constructor.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import javax.xml.parsers.DocumentBuilderFactory;

public interface DocumentBuilderFactoryConfigurator {
  public void configure(DocumentBuilderFactory factory) throws JAXPException;
}
