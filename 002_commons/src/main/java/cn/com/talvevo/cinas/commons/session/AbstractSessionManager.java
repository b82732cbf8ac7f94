/*
 * Base for session managers. It owns the event source that session monitors register with and
 * forwards session events to them. Its inner cache listener turns cache callbacks into session
 * events. Subclasses supply storage and the finalized state, and the monitor methods here return
 * without action once isFinialized() is true. The nested IdGenerator produces random session IDs.
 */
package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.cache.AbstractCacheListener;
import cn.com.talvevo.cinas.commons.event.BasicEventSource;
import cn.com.talvevo.cinas.commons.event.EventHandlerException;
import cn.com.talvevo.cinas.commons.event.EventMonitor;
import cn.com.talvevo.cinas.commons.event.EventMonitorException;
import cn.com.talvevo.cinas.commons.event.EventSource;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.EventObject;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractSessionManager implements SessionManager {

    private static final Logger LOG = Logger.getLogger(AbstractSessionManager.class);

    /**
     * Subclasses register this with their cache (MemorySessionManager does so in init()), and each
     * callback it receives is re-sent as a SessionEvent through notifyEventMonitors.
     */
    protected final EventMonitor innerMonitor = new InnerListener();

    /**
     * The source is named after the runtime class, e.g.
     * cn.com.talvevo.cinas.commons.session.MemorySessionManager, until setName replaces it.
     */
    protected final EventSource eventSource = new BasicEventSource(this.getClass().getName());

    /**
     * Session变更的事件通知，主要用于当Session发生改变时告知所有的{@link EventMonitor},
     * 不建议对这个方法进行同步
     *
     * @param event session事件
     * @see cn.com.talvevo.cinas.commons.event.BasicEventSource#notifyEventMonitors(EventObject)
     */
    public final void notifyEventMonitors(EventObject event) {
        // After finalization, events are dropped instead of reaching monitors; this applies to
        // cache callbacks arriving through innerMonitor as well.
        if (this.isFinialized()) {
            return;
        }
        eventSource.notifyEventMonitors(event);
    }

    /**
     * 注册监听
     *
     * @param name    监听器名字
     * @param monitor EventMonitor实例
     * @see cn.com.talvevo.cinas.commons.event.EventSource#registerEventMonitor(String, EventMonitor)
     */
    public final void registerEventMonitor(String name, EventMonitor monitor) {
        // Registration after finalization is ignored rather than thrown.
        if (this.isFinialized()) {
            return;
        }

        // The log shows the monitor's own getName(), which need not equal the name key it is
        // registered under.
        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("Add new SessionMonitor : [").append(monitor.getName()).append("]")
                    .toString());
        }

        eventSource.registerEventMonitor(name, monitor);
    }

    /**
     * 注销全部监听器
     *
     * @see cn.com.talvevo.cinas.commons.event.EventSource#removeAllMonitors()
     */
    public final void removeAllMonitors() {
        // Ignored after finalization; MemorySessionManager.finialize() already empties the event
        // source itself before setting its flag.
        if (this.isFinialized()) {
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Remove all SessionMonitors");
        }

        eventSource.removeAllMonitors();

    }

    /**
     * 注销监听器
     *
     * @param name 监听器名字
     * @see cn.com.talvevo.cinas.commons.event.EventSource#removeEventMonitor(String)
     */
    public final void removeEventMonitor(String name) {
        // Like the other monitor methods, this does nothing after finalization.
        if (this.isFinialized()) {
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(new StringBuffer().append("Remove SessionMonitor : [").append(name).append("]").toString());
        }

        eventSource.removeEventMonitor(name);
    }

    /**
     * Reads the event source's name, which setName below replaces.
     */
    public final String getName() {
        return eventSource.getName();
    }

    /**
     * Renames the event source itself, so getName reports the new value.
     */
    public final void setName(String name) {
        eventSource.setName(name);
    }

    /**
     * 唯一ID生成类
     */
    protected static final class IdGenerator implements Serializable {
        private static final long serialVersionUID = -5320702808638360570L;

        private static final int IPADDR;

        private static short counter = 0;

        /**
         * Shared by all generator instances; generate() locks it so the four draws for one ID are
         * taken together.
         */
        private static final SecureRandom RANDOM = new SecureRandom();

        static {
            int ipaddr;
            try {
                ipaddr = toInt(InetAddress.getLocalHost().getAddress());
            } catch (Exception ex) {
                ipaddr = 0;
            }
            IPADDR = ipaddr;
        }

        private static final int JVM;

        static {
            JVM = (int) (System.currentTimeMillis() >>> 8);
        }

        /**
         * Builds an underscore plus four random ints, each written as eight hex digits, then
         * upper-cases the result, giving 33 characters to match the buffer capacity. For example,
         * draws 255, -1, 16 and 0 give _000000FFFFFFFFFF0000001000000000. No check against IDs
         * already in use is made.
         */
        String generate() {
            StringBuffer sb = new StringBuffer(33);
            sb.append("_");
            synchronized (RANDOM) {
                for (int i = 0; i < 4; i++) {
                    sb.append(format(RANDOM.nextInt()));
                }
            }

            return sb.toString().toUpperCase();
        }

        private static int toInt(byte[] bytes) {
            int result = 0;
            for (int i = 0; i < 4; i++) {
                result = (result << 8) - Byte.MIN_VALUE + bytes[i];
            }
            return result;
        }

        private short getCount() {
            synchronized (IdGenerator.class) {
                if (counter < 0) {
                    counter = 0;
                }
                return counter++;
            }
        }

        private short getHiTime() {
            return (short) (int) (System.currentTimeMillis() >>> 32);
        }

        private int getLoTime() {
            return (int) System.currentTimeMillis();
        }

        /**
         * Left-pads the hex form with zeros to eight characters. Negative values already give
         * eight digits in two's complement: -1 gives ffffffff, while 255 gives ff, which is padded
         * to 000000ff.
         */
        private String format(int intval) {
            String formatted = Integer.toHexString(intval);
            StringBuffer buf = new StringBuffer("00000000");
            buf.replace(8 - formatted.length(), 8, formatted);
            return buf.toString();
        }

        private String format(short shortval) {
            String formatted = Integer.toHexString(shortval);
            StringBuffer buf = new StringBuffer("0000");
            buf.replace(4 - formatted.length(), 4, formatted);
            return buf.toString();
        }
    }

    /**
     * Stores a caller-built session under its existing ID; MemorySessionManager applies the same
     * finalized and pool-size checks here as in getSession().
     */
    public abstract Session setSession(Session session) throws SessionManagementException;

    /**
     * 获取当前会话池中会话的数目
     */

    public abstract int getSize();

    /**
     * The monitor methods above consult this before doing anything.
     */
    public abstract boolean isFinialized();

    /**
     * Shuts the manager down; in MemorySessionManager, a second call does nothing.
     */
    public abstract void finialize();

    /**
     * 获取当前管理器所有会话的最大存活时间
     *
     * @return 会话最大活动时间
     */
    public abstract int getSessionMaxLiveTime();

    /**
     * 获取当前管理器所有会话在会话池中的最大闲置时间
     *
     * @return 会话最大闲置时间
     */
    public abstract int getSessionMaxIdleTime();

    /**
     * 设置当前管理器管理的所有的会话的最大的存活时间
     *
     * @param maxLiveTime 以秒为单位的最大活动时间
     */
    public abstract void setSessionMaxLiveTime(int maxLiveTime);

    /**
     * 设置当前管理器管理的所有会话的最大的闲置时间
     *
     * @param maxIdleTime 以秒为单位的最大闲置时间
     */
    public abstract void setSessionMaxIdleTime(int maxIdleTime);

    /**
     * 获取会话池的最大值，如果会话池被声明为无穷大，则此值无效
     *
     * @return 会话池的最大值
     */
    public abstract int getMaxSessionPoolSize();

    /**
     * 设置会话池的最大值
     *
     * @param maxSize 大小 ，如果小于等于0，则声明为无穷大
     */
    public abstract void setMaxSessionPoolSize(int maxSize);

    /**
     * 获取当前会话池中会话的数目
     */

    public abstract int getCurrentSessionPoolSize();

    /**
     * 查询拥有相同属性值的session
     *
     * @param attributeName  属性名
     * @param attributeValue 属性值
     * @return 拥有相同属性值的session集
     * @throws SessionManagementException SessionManagementException
     */
    public abstract List findByAttribute(String attributeName, String attributeValue) throws SessionManagementException;

    /**
     * 查询当前全部的session集
     *
     * @return 当前全部的session集
     * @throws SessionManagementException SessionManagementException
     */
    public abstract List list() throws SessionManagementException;

    /**
     * 根据session ID 获取session实例
     *
     * @param sid session ID
     * @return session实例,如果session不存在或已经失效，返回null
     * @throws SessionManagementException SessionManagementException
     */
    public abstract Session getSession(String sid) throws SessionManagementException;

    /**
     * 删除指定的Session，使其无效，从会话池中移除，并且会发出DESTROY事件
     *
     * @param session 需要删除的Session
     */
    public abstract void remove(Session session);

    /**
     * 更新指定的Session，例如Session的属性被修改并且需要重新发出更新的会话事件通知
     *
     * @param session 需要更新的Session
     * @throws SessionManagementException SessionManagementException
     */
    public abstract void update(Session session) throws SessionManagementException;

    /**
     * 保持Session，并且进行会话激活通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}
     *
     * @param session 需要保存的Session
     */
    public abstract void save(Session session) throws SessionManagementException;

    /**
     * 获取Session的无参数接口。 通过这个接口，SessionManager会自动创建一个独一无二的SessionID来创建Session对象
     *
     * @return Session对象
     * @throws SessionManagementException SessionManagementException
     */
    public abstract Session getSession() throws SessionManagementException;

    /**
     * Turns each cache callback into a SessionEvent of the matching type whose source is the
     * cached element. Monitors therefore receive the cache entry as the session, and that element
     * must be a Session for SessionEvent.getSession() to succeed.
     */
    private final class InnerListener extends AbstractCacheListener {

        public InnerListener() {
            name = "Inner CacheListener for MemorySessionManager";
        }

        protected void onCreate(Object elem) throws EventHandlerException, EventMonitorException {
            // Sending through the outer notifyEventMonitors means the finalized check also applies
            // to cache callbacks.
            AbstractSessionManager.this.notifyEventMonitors(new SessionEvent(SessionEvent.CREATE, elem));
        }

        protected void onDestroy(Object elem) throws EventHandlerException, EventMonitorException {
            AbstractSessionManager.this.notifyEventMonitors(new SessionEvent(SessionEvent.DESTROY, elem));
        }

        protected void onInactivate(Object elem) throws EventHandlerException, EventMonitorException {
            AbstractSessionManager.this.notifyEventMonitors(new SessionEvent(SessionEvent.INACTIVATE, elem));
        }

        protected void onUnknow(Object elem) throws EventHandlerException, EventMonitorException {
            // Unrecognised cache events become UNKNOW events, which AbstractSessionListener routes
            // to onUnknow.
            AbstractSessionManager.this.notifyEventMonitors(new SessionEvent(SessionEvent.UNKNOW, elem));
        }

        protected void onUpdate(Object elem) throws EventHandlerException, EventMonitorException {
            AbstractSessionManager.this.notifyEventMonitors(new SessionEvent(SessionEvent.UPDATE, elem));
        }
    }
}
