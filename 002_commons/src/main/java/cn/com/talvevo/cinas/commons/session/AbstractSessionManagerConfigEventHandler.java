/*
 * Base for configuration event handlers that act on one SessionManager, which is given at
 * construction and kept in a protected field for subclasses.
 */
package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.config.AbstractConfigEventHandler;

public abstract class AbstractSessionManagerConfigEventHandler extends AbstractConfigEventHandler {
    /**
     * 关联的{@link SessionManager}实例
     */
    protected SessionManager sessionManager;

    public AbstractSessionManagerConfigEventHandler(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
