/*
 * Compiles an XSL stylesheet, read from a stream, a stream with system ID, or a file, into a
 * reusable Templates object. All three public overloads wrap the input in a StreamSource and
 * delegate to the private build. That method creates a fresh TransformerFactory, applies the
 * optional configurator, and compiles. Nothing is cached, so each call compiles again.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import java.io.File;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public final class TemplatesFactory {
  private TemplatesFactory() {
  }

  public static Templates build(TransformerFactoryConfigurator configurator,
                                InputStream xsl) throws
      javax.xml.transform.TransformerConfigurationException, JAXPException {
    return build(configurator, new StreamSource(xsl));
  }

  /**
   * The systemId lets relative includes and imports in the stylesheet resolve.
   */
  public static Templates build(TransformerFactoryConfigurator configurator,
                                InputStream xsl, String systemId) throws
      javax.xml.transform.TransformerConfigurationException, JAXPException {
    return build(configurator, new StreamSource(xsl, systemId));
  }

  public static Templates build(TransformerFactoryConfigurator configurator, File xsl) throws
      javax.xml.transform.TransformerConfigurationException, JAXPException {
    return build(configurator, new StreamSource(xsl));
  }

  private static Templates build(TransformerFactoryConfigurator configurator,
                                 Source src) throws JAXPException,
      javax.xml.transform.TransformerConfigurationException {
    // A new factory per call means configurator settings affect only this compilation.
    TransformerFactory factory = TransformerFactory.newInstance();
    if (configurator != null) {
      configurator.configure(factory);
    }
    return factory.newTemplates(src);
  }
}
