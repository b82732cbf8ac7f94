package cn.com.talvevo.cinas.commons.session;

import java.io.Serializable;
import java.util.Date;

/**
 * A session is stored under its ID in its manager and must stay Serializable and clonable.
 */
public interface Session extends Serializable, Cloneable {

    /**
     * 获取Session的唯一标志.
     *
     * @return Session的唯一标志.
     */
    String getId();

    /**
     * 设置Session的属性值.
     *
     * @param key   属性的键.
     * @param value 属性的值.
     */
    void setAttribute(String key, Object value);

    /**
     * 使Session无效.
     *
     * 如果调用了invalidate方法，将会触发会话销毁事件通知。
     * @see cn.com.talvevo.cinas.commons.session.SessionEvent#DESTROY
     */
    void invalidate();

    /**
     * 获取Session的创建时间.
     *
     * @return Session的创建时间.
     */
    Date getCreationTime();

    /**
     * 获取Session的属性.
     *
     * @param key 属性的键.
     * @return 属性的实例.
     */
    Object getAttribute(String key);

    /**
     * 删除Session的属性.
     *
     * @param key 属性的键.
     * @return 被删除的Session的属性.
     */
    Object removeAttribute(String key);

    /**
     * Links the session to the manager that invalidate() calls.
     */
    void setManager(SessionManager manager);

    /**
     * Drops the link set by setManager.
     */
    void clearManager();
    /**
     * 获取Session的一个副本。
     *
     * @return 副本。
     */
    Session getClone();

}
