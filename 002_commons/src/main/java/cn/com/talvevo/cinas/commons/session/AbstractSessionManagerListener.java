/*
 * Base for event listeners tied to one SessionManager, which the constructor stores in a protected
 * field for subclasses.
 */
package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.event.AbstractEventListener;

public abstract class AbstractSessionManagerListener extends AbstractEventListener {
    /**
     * 关联的{@link SessionManager}实例
     */
    protected SessionManager sessionManager;

    public AbstractSessionManagerListener(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }
}
