/*
 * Keeps sessions in a ReapableMemoryCache keyed by session ID and enforces an optional pool-size
 * limit. Each constructor stores its settings and then calls init(), which builds the cache from
 * them and registers the inherited inner listener, so cache events reach monitors as
 * SessionEvents. getSession() and setSession() check the finalized flag and the limit before
 * putting; save and update put without that limit check, and list and findByAttribute read entries
 * quietly. After finialize() clears the cache, the guarded methods throw
 * SessionManagementException.
 */
package cn.com.talvevo.cinas.commons.session;

import cn.com.talvevo.cinas.commons.cache.CacheException;
import cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache;
import cn.com.talvevo.cinas.commons.lang.InvalidKeyException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class MemorySessionManager extends AbstractSessionManager {

    private static final long serialVersionUID = -7778346717912044574L;

    private static final Logger log = Logger.getLogger(MemorySessionManager.class);

    /**
     * Default scan period in seconds handed to the cache when no cycle is given.
     */
    private static final int DEFAULT_CYCLE = 60;

    private ReapableMemoryCache cache;

    private final IdGenerator gen = new IdGenerator();

    private static final String FINIALIZED = "SessionManager has been Finialized !";

    /**
     * Pool limit, 10 unless a constructor or setMaxSessionPoolSize changes it; zero or less means
     * unlimited, which is tracked in unlimited.
     */
    private volatile int maxSize = 10;

    private volatile boolean unlimited = false;

    private volatile int maxIdleTime = 600;

    private volatile int maxLiveTime = -1;

    private volatile boolean finialized = false; // 已终结的标志

    /**
     * Read only by init(), so it fixes the cache's scan period for the lifetime of the manager.
     */
    private int cycle = DEFAULT_CYCLE;

    /**
     * 构造函数
     *
     * @param maxSize      会话池的最大尺寸
     * @param maxIdleTime  会话的最大闲置时间,单位（秒）
     * @param maxLiveTime  会话的最大存活时间,单位（秒）
     * @param cycle        扫描线程扫描会话的周期（秒）
     */
    public MemorySessionManager(int maxSize, int maxIdleTime, int maxLiveTime, int cycle) {
        // Fields are set before init() because init() builds the cache from them. The shorter
        // constructors leave the other fields at their defaults: MemorySessionManager(50) gives
        // pool 50, idle 600 s, live -1 and cycle 60 s.
        this.maxIdleTime = maxIdleTime;
        this.maxLiveTime = maxLiveTime;
        this.maxSize = maxSize;
        this.cycle = cycle;

        init();
    }

    /**
     * 构造函数
     *
     * @param maxSize      会话池的最大尺寸
     * @param maxIdleTime  会话的最大闲置时间,单位（秒）
     * @param maxLiveTime  会话的最大存活时间,单位（秒）
     */
    public MemorySessionManager(int maxSize, int maxIdleTime, int maxLiveTime) {
        this.maxIdleTime = maxIdleTime;
        this.maxLiveTime = maxLiveTime;
        this.maxSize = maxSize;

        init();
    }

    /**
     * 构造函数
     *
     * @param maxSize      会话池的最大尺寸
     * @param maxIdleTime  会话的最大闲置时间,单位（秒）
     */
    public MemorySessionManager(int maxSize, int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
        this.maxSize = maxSize;

        init();
    }

    /**
     * 构造函数
     *
     * @param maxSize 会话池的最大尺寸
     */
    public MemorySessionManager(int maxSize) {
        this.maxSize = maxSize;
        init();
    }

    /**
     * 构造函数
     */
    public MemorySessionManager() {
        init();
    }

    private void init() {

        // unlimited is only switched on here, never off; it can start out true only through a
        // non-positive maxSize.
        this.finialized = false;

        // The cache gets the same size, idle, live and cycle values the manager reports, and the
        // setters below update both together.
        this.cache = new ReapableMemoryCache(maxSize, maxIdleTime, maxLiveTime, cycle);
        cache.registerEventMonitor(innerMonitor.getName(), innerMonitor);

        // A non-positive size marks the pool unlimited, so getSession and setSession skip their
        // size check.
        if (this.maxSize <= 0) {
            this.unlimited = true;
        }
    }

    /**
     * Shared guard that turns use after finialize() into a SessionManagementException carrying the
     * FINIALIZED message.
     */
    private void checkStatus() throws SessionManagementException {
        if (this.isFinialized()) {
            throw new SessionManagementException(FINIALIZED);
        }
    }

    /**
     * 保持Session，并且进行创建会话通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}
     *
     * @return Session s
     * @throws SessionManagementException SessionManagementException
     */
    public Session getSession() throws SessionManagementException {
        try {
            this.checkStatus();

            // The check locks this, the same lock setMaxSessionPoolSize holds, so it sees maxSize
            // and the limit together; with maxSize 10 and 10 cached sessions, the call is refused.
            if (!unlimited) {
                synchronized (this) {
                    if (cache.getSize() >= maxSize) {
                        throw new SessionManagementException("Creating new Session failed,"
                                + "MaxSessionPoolSize limited");
                    }
                }
            }

            // The manager is set before the put so that invalidate() on the returned session can
            // reach remove().
            SessionImpl session = new SessionImpl();
            session.setId(gen.generate());
            session.setManager(this);
            cache.put(session.getId(), session);
            return session;
        } catch (CacheException ce) {
            log.error("Try to create a new session failed ! ", ce);
            throw new SessionManagementException();
        }

    }

    /**
     * 保持指定Session，并且进行创建会话通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}
     *
     * @param session 需要保存的Session
     * @return Session 新创建的Session
     * @throws SessionManagementException SessionManagementException
     */
    public Session setSession(Session session) throws SessionManagementException {
        try {
            this.checkStatus();

            // The same finalized and size checks as getSession() apply, but the session is stored
            // under the ID it already carries.
            if (!unlimited) {
                synchronized (this) {
                    if (cache.getSize() >= maxSize) {
                        throw new SessionManagementException("Creating new Session failed,"
                                + "MaxSessionPoolSize limited");
                    }
                }
            }

            session.setManager(this);
            cache.put(session.getId(), session);
            return session;
        } catch (CacheException ce) {
            log.error("Try to create a new session failed ! ", ce);
            throw new SessionManagementException();
        }
    }

    /**
     * 根据session ID 获取session实例
     *
     * @param sid session ID
     * @return session实例,如果session不存在或已经失效，返回null
     * @throws SessionManagementException SessionManagementException
     */
    public Session getSession(String sid) throws SessionManagementException {
        // Unlike getSessionQuiet and list, this checks no finalized flag and uses the cache's
        // ordinary get rather than getQuiet.
        try {
            return (Session) cache.get(sid);
        } catch (CacheException e) {
            throw new SessionManagementException("", e);
        }
    }

    /**
     * 删除指定的Session，使其无效，从会话池中移除，并且会发出DESTROY事件
     *
     * @param session 需要删除的Session
     */
    public void remove(Session session) {
        // Removal goes straight to the cache by ID with no finalized check; any event the cache
        // raises for it reaches monitors through the inner listener.
        cache.remove(session.getId());
    }

    /**
     * 保持Session，并且进行会话激活通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}
     *
     * @param session 需要保存的Session
     * @throws SessionManagementException SessionManagementException
     */
    public void save(Session session) throws SessionManagementException {
        // save and update share saveOrUpdate, so they behave identically; any event raised is
        // decided by the cache.
        this.saveOrUpdate(session);
    }

    /**
     * 更新指定的Session，例如Session的属性被修改并且需要重新发出更新的会话事件通知
     *
     * @param session 需要更新的Session
     * @throws SessionManagementException SessionManagementException
     */
    public void update(Session session) throws SessionManagementException {
        this.saveOrUpdate(session);
    }

    /**
     * <ul>
     * <li>已有的Session对象会产生更新的会话事件通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}</li>
     * <li>新增加的Session对象会产生创建的会话事件通知{@link cn.com.talvevo.cinas.commons.session.SessionEvent}</li>
     * </ul>
     *
     * @param session 将要新增或者更新的Session
     * @throws SessionManagementException SessionManagementException
     */
    private void saveOrUpdate(Session session) throws SessionManagementException {
        // This put applies no pool-size check of its own, unlike getSession and setSession.
        if (this.isFinialized()) {
            throw new SessionManagementException(FINIALIZED);
        }
        try {
            cache.put(session.getId(), session);
        } catch (CacheException ce) {
            log.error("Save session failed ! ", ce);
            throw new SessionManagementException(ce);
        }
    }

    /**
     * 根据session ID安静的获取session实例
     * <ul>
     * <li>安静的获取Session方法，既不会导致闲置时间的刷新，也不会触发缓存事件</li>
     * <li>注意，通过这个方法获取的Session如果修改了，需要使用update方法</li>
     * </ul>
     *
     * @param sid session ID
     * @return session实例,如果session不存在或已经失效，返回null
     * @throws SessionManagementException SessionManagementException
     */
    protected Session getSessionQuiet(String sid) throws SessionManagementException {
        try {
            if (this.isFinialized()) {
                throw new SessionManagementException(FINIALIZED);
            }
            return (Session) cache.getQuiet(sid);
        } catch (CacheException e) {
            throw new SessionManagementException(e);
        }
    }

    /**
     * 查询当前全部的session集
     *
     * @return 当前全部的session集
     * @throws SessionManagementException SessionManagementException
     */
    public List list() throws SessionManagementException {
        if (this.isFinialized()) {
            throw new SessionManagementException(FINIALIZED);
        }
        // Keys are snapshotted first and each entry is then read quietly; a key whose entry is
        // gone by then yields null and is skipped, so the list can be shorter than the key count.
        List sessions = new ArrayList();
        List keys = cache.getKeys();
        int size = keys.size();
        try {
            for (int i = 0; i < size; i++) {
                // 安静的获取
                Session s = (Session) cache.getQuiet((Serializable) keys.get(i));
                if (null != s) {
                    sessions.add(s);
                }
            }
            return sessions;
        } catch (CacheException ce) {
            throw new SessionManagementException(ce);
        }
    }

    public void setMaxSessionPoolSize(int maxSize) {
        // The field, the unlimited flag and the cache limit change under one lock. For example, 0
        // makes the pool unlimited and passes 0 to the cache, and a later 20 restores a limit of
        // 20.
        synchronized (this) {
            this.maxSize = maxSize;
            if (this.maxSize <= 0) {
                this.unlimited = true;
            } else {
                this.unlimited = false;
            }
            cache.setMaxSize(maxSize);
        }

    }

    public int getMaxSessionPoolSize() {
        return maxSize;
    }

    public int getCurrentSessionPoolSize() {
        // Returns -1 when the cache fails, which callers can tell apart from an empty pool (0).
        try {
            return cache.getSize();
        } catch (CacheException e) {
            log.error("", e);
        }
        return -1;
    }

    public void setSessionMaxIdleTime(int maxIdleTime) {
        // The field and the cache's idle limit change together, under the lock the size checks
        // also use.
        synchronized (this) {
            this.maxIdleTime = maxIdleTime;
            cache.setTimeToIdle(maxIdleTime);
        }
    }

    public void setSessionMaxLiveTime(int maxLiveTime) {
        synchronized (this) {
            this.maxLiveTime = maxLiveTime;
            cache.setTimeToLive(maxLiveTime);
        }
    }

    public int getSessionMaxIdleTime() {
        return maxIdleTime;
    }

    public int getSessionMaxLiveTime() {
        return maxLiveTime;
    }

    /**
     * Entries are read quietly, so a search refreshes no idle time. Only String attribute values
     * can match, compared ignoring case: "Admin" matches "admin", an Integer 5 never matches "5",
     * and a null attributeValue matches nothing.
     */
    public List findByAttribute(String attributeName, String attributeValue) throws SessionManagementException {
        this.checkStatus();

        List r = new ArrayList();
        try {
            for (Iterator it = cache.getKeys().iterator(); it.hasNext();) {
                Serializable sid = (Serializable) it.next();

                Session session = (Session) cache.getQuiet(sid);
                if (null != session) {
                    Object attr = session.getAttribute(attributeName);
                    if (attr instanceof String) {
                        String attrStr = (String) attr;
                        if (attrStr.equalsIgnoreCase(attributeValue)) {
                            r.add(session);
                        }
                    }
                }
            }

            return r;
        } catch (CacheException ce) {
            throw new SessionManagementException(ce);
        }
    }

    public void finialize() {
        // Runs at most once, because the flag is checked and set under the same lock. Monitors are
        // removed before the cache is cleared, so nothing the cache raises during clear() reaches
        // them, and the flag is set last.
        synchronized (this) {
            if (this.finialized) {
                return;
            }
            if (log.isDebugEnabled()) {
                log.debug("finialize this session manager");
            }

            super.eventSource.removeAllMonitors();

            cache.clear();
            cache.finialize();

            this.finialized = true;
        }
    }

    public int getSize() {
        return cache.getSize();
    }

    public boolean isFinialized() {
        return finialized;
    }

    /**
     * The session type this manager creates itself: a creation time fixed at construction, a
     * synchronized attribute map, and the manager it reports removal to.
     */
    private static class SessionImpl implements Serializable, Session, Cloneable {

        private static final long serialVersionUID = 4371136797514618210L;

        private String sessionId;

        private final Date creationTime;

        private SessionManager manager;

        private final Map attributes = Collections.synchronizedMap(new HashMap(8));

        SessionImpl() {
            this.creationTime = new Date();
        }

        public final Object getAttribute(String key) {
            return attributes.get(key);
        }

        public final String getId() {
            return sessionId;
        }

        public Date getCreationTime() {
            return creationTime;
        }

        /**
         * Needs a manager, which getSession() and setSession() set; removal then goes through that
         * manager's cache.
         */
        public final void invalidate() {
            manager.remove(this);
        }

        /**
         * A null key is rejected here with IllegalArgumentException but with InvalidKeyException
         * in removeAttribute; null values are stored.
         */
        public final void setAttribute(String key, Object value) {
            if (key == null) {
                throw new IllegalArgumentException("input key is NULL!");
            }
            attributes.put(key, value);
        }

        public final Object removeAttribute(String key) {
            if (key == null) {
                throw new InvalidKeyException();
            }
            return attributes.remove(key);
        }

        final void setId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setManager(SessionManager sm) {
            this.manager = sm;
        }

        public void clearManager() {
            this.manager = null;
        }

        /**
         * Object.clone() is shallow: the copy shares this session's attribute map and creation
         * Date, so attribute changes made through either object are seen by both.
         */
        public Session getClone() {
            return (Session) this.clone();
        }

        protected Object clone() {
            try {
                return super.clone();
            } catch (Exception ex) {
                throw new InternalError();
            }
        }

        /**
         * Hash and equality use only the ID and the attribute map, not creation time or manager,
         * so the hash changes whenever attributes change.
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
            result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SessionImpl other = (SessionImpl) obj;
            if (attributes == null) {
                if (other.attributes != null) {
                    return false;
                }
            } else if (!attributes.equals(other.attributes)) {
                return false;
            }
            if (sessionId == null) {
                if (other.sessionId != null) {
                    return false;
                }
            } else if (!sessionId.equals(other.sessionId)) {
                return false;
            }
            return true;
        }

    }
}
