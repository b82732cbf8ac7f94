package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.event.EventSource;

import java.io.Serializable;
import java.util.List;

/**
 * Managers are also event sources, so session monitors register directly on them and receive
 * SessionEvents for every session the manager holds.
 */
public interface SessionManager extends Serializable, EventSource {

    /**
     * Session的无参数接口。 通过这个接口，SessionManager会自动创建一个独一无二的SessionID来创建Session对象
     *
     * @return Session对象
     * @throws SessionManagementException SessionManagementException
     */
    Session getSession() throws SessionManagementException;

    /**
     * 保持指定的Session.
     * <p/>
     * <ul>
     * <li>已有的Session对象会产生更新的会话事件通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}</li>
     * <li>新增加的Session对象会产生创建的会话事件通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}</li>
     * </ul>
     *
     * @param session 将要新增或者更新的Session
     * @throws SessionManagementException SessionManagementException
     */
    void save(Session session) throws SessionManagementException;

    /**
     * 更新指定的Session.
     * <p/>
     * <ul>
     * <li>已有的Session对象会产生更新的会话事件通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}</li>
     * <li>新增加的Session对象会产生创建的会话事件通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}</li>
     * </ul>
     *
     * @param session 将要新增或者更新的Session
     * @throws SessionManagementException SessionManagementException
     */
    void update(Session session) throws SessionManagementException;

    /**
     * 删除指定的Session，使其无效，从会话池中移除，并且会发出DESTROY事件
     *
     * @param session 需要删除的Session
     */
    void remove(Session session);

    /**
     * 根据session ID 获取session实例
     *
     * @param sid session ID
     * @return session实例, 如果session不存在或已经失效，返回null
     * @throws SessionManagementException SessionManagementException
     */
    Session getSession(String sid) throws SessionManagementException;

    /**
     * 查询当前全部的session集
     *
     * @return 当前全部的session集
     * @throws SessionManagementException SessionManagementException
     */
    List list() throws SessionManagementException;

    /**
     * 查询拥有相同属性值的session
     *
     * @param attributeName  属性名
     * @param attributeValue 属性值
     * @return 拥有相同属性值的session集
     * @throws SessionManagementException SessionManagementException
     */
    List findByAttribute(String attributeName, String attributeValue) throws SessionManagementException;

    /**
     * 获取当前会话池中会话的数目
     */

    int getCurrentSessionPoolSize();

    /**
     * 设置会话池的最大值
     *
     * @param size 大小 ，如果小于等于0，则声明为无穷大
     */
    void setMaxSessionPoolSize(int size);

    /**
     * 获取会话池的最大值，如果会话池被声明为无穷大，则此值无效
     *
     * @return 会话池的最大值
     */
    int getMaxSessionPoolSize();

    /**
     * 设置当前管理器管理的所有会话的最大的闲置时间
     *
     * @param maxIdleTime 以秒为单位的最大闲置时间
     */
    void setSessionMaxIdleTime(int maxIdleTime);

    /**
     * 设置当前管理器管理的所有的会话的最大的存活时间
     *
     * @param maxLiveTime 以秒为单位的最大活动时间
     */
    void setSessionMaxLiveTime(int maxLiveTime);

    /**
     * 获取当前管理器所有会话在会话池中的最大闲置时间
     *
     * @return 会话最大闲置时间
     */
    int getSessionMaxIdleTime();

    /**
     * 获取当前管理器所有会话的最大存活时间
     *
     * @return 会话最大活动时间
     */
    int getSessionMaxLiveTime();

    /**
     * Shuts the manager down. In MemorySessionManager this drops all monitors, clears and
     * finalizes the cache, and later calls do nothing; session operations then fail with
     * SessionManagementException.
     */
    void finialize();

    /**
     * True once finialize has completed; monitor calls become no-ops and most session operations
     * throw.
     */
    boolean isFinialized();

    /**
     * 获取当前会话池中会话的数目
     */

    int getSize();

    /**
     * Stores a session built elsewhere under its own ID, subject to the same pool limit as
     * getSession(), and returns that same session.
     */
    Session setSession(Session session) throws SessionManagementException;
}
