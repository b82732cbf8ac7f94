/*
 * Reuses Transformers from a single TransformerFactory by keeping the idle ones on a stack.
 * createTransformer pops an idle one or builds and configures a new one, and releaseTransformer
 * pushes it back after each write. Both methods lock the instance, so concurrent writers never
 * share a Transformer. The stack never shrinks; it grows to the highest number of writes that ran
 * at once.
 */
package cn.com.talvevo.cinas.commons.jaxp;

import java.util.Stack;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.log4j.Logger;

public final class BasicDocumentWriterPool extends AbstractDocumentWriter {
    private static final Logger log = Logger
            .getLogger(BasicDocumentWriterPool.class);
    /**
     * Configured once in the constructor; every Transformer in this pool comes from it.
     */
    private final TransformerFactory factory;
    private final TransformerConfigurator transConfigurator;
    private final Stack pool;

    private BasicDocumentWriterPool(TransformerFactoryConfigurator configurator,
            TransformerConfigurator transConfigurator) throws JAXPException {
        this.transConfigurator = transConfigurator;
        pool = new Stack();
        if (log.isDebugEnabled()) {
            log.debug("Initializing TransformerFactory");
        }
        factory = TransformerFactory.newInstance();
        if (configurator != null) {
            configurator.configure(factory);
        }
    }

    /**
     * Returns a new pool on every call; pools are not shared.
     */
    public static DocumentWriter getInstance(TransformerFactoryConfigurator configurator,
            TransformerConfigurator transConfigurator) throws JAXPException {
        return new BasicDocumentWriterPool(configurator, transConfigurator);
    }

    protected Transformer createTransformer() throws JAXPException {
        synchronized (this) {
            if (pool.empty()) {
                if (log.isDebugEnabled()) {
                    log.debug("Create new Transformer");
                }
                try {
                    Transformer trans = factory.newTransformer();
                    // Runs only for a newly created Transformer; popped ones keep whatever state
                    // they had when they were returned.
                    if (transConfigurator != null) {
                        transConfigurator.configure(trans);
                    }
                    return trans;
                } catch (TransformerConfigurationException e) {
                    log.error("Initialize Transformer error !", e);
                    // Only the message is carried over; the original exception is not attached as
                    // cause.
                    throw new JAXPException(e.getMessage());
                }
            } else {
                return (Transformer) pool.pop();
            }
        }
    }

    protected void releaseTransformer(Transformer trans) {
        synchronized (this) {
            // Skips the null that write passes when creation failed.
            if (trans != null) {
                pool.push(trans);
            }
        }
    }
}
