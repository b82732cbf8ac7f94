/*
 * Keeps entries of a ReapableMemoryCache in least-recently-used order by threading them onto a
 * doubly linked list of Node elements. The base class owns the store, size, maxSize and sync lock,
 * and calls back into this class through createElement, afterGet, afterPut, afterRemove,
 * afterClear and purgeIfNeed. The head, first, is the most recently used node and the tail, last,
 * is evicted first. createElement is the only place nodes are made, and every hook depends on
 * getNode, so each stored element must be a Node. Each change to the links happens while sync is
 * held.
 */
package cn.com.talvevo.cinas.commons.cache.algorithm;

import cn.com.talvevo.cinas.commons.cache.CacheException;
import cn.com.talvevo.cinas.commons.cache.Element;
import cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache;
import cn.com.talvevo.cinas.commons.event.EventSource;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * LRU缓存算法实现<br>
 * <p>
 * 使用一个双向链表，命中时将节点移动到第一位，表头为最近使用的项，移除时从表尾开始.
 * </p>
 */
public final class LruMemoryCache extends ReapableMemoryCache {
    
    private static final Logger log = Logger.getLogger(LruMemoryCache.class);
    
    
    private static final long serialVersionUID = -2582677430877940062L;
    
    
    /**
     * Cache element that also carries the list links; the constructors only pass their arguments
     * on to Element.
     */
    private static final class Node extends Element {
        
        private static final long serialVersionUID = -3001453667260611905L;
        
        /** 下一节点 */
        private Node next;
        
        /** 上一节点 */
        private Node previous;
        
        /**
         * 
         * @param key 键
         * @param value 值
         */
        public Node(final Serializable key, final Object value) {
            super(key, value);
        }
        
        public Node(final Serializable key, final Object value, final long creationTime, final long version,
                final long lastAccessTime, final long lastUpdateTime, final long hitCount, final int timeToIdle,
                final int timeToLive, final boolean eternal, final EventSource eventSource) {
            super(key, value, creationTime, version, lastAccessTime, lastUpdateTime, hitCount, timeToIdle, timeToLive,
                    eternal, eventSource);
        }
        
        public Node(final Serializable key, final Object value, final int timeToIdle, final int timeToLive) {
            super(key, value, timeToIdle, timeToLive);
        }
        
        public Node(final Serializable key, final Object value, final int timeToIdle, final int timeToLive,
                final EventSource eventSource) {
            super(key, value, timeToIdle, timeToLive, eventSource);
        }
        
        public Node(final Serializable key, final Object value, final long version, final EventSource eventSource) {
            super(key, value, version, eventSource);
        }
        
        public Node(final Serializable key, final Object value, final EventSource eventSource) {
            super(key, value, eventSource);
        }
        
    }
    
    
    /** 指向链表第一个节点 */
    private Node first;
    
    /** 指向链表最后一个节点 */
    private Node last;
    
    /** 默认构造函数 */
    public LruMemoryCache() {
        super();
    }
    
    /**
     * @param maxSize
     * @param timeToIdle
     * @param timeToLive
     * @param reapInterval
     */
    public LruMemoryCache(final int maxSize, final int timeToIdle, final int timeToLive, final int reapInterval) {
        super(maxSize, timeToIdle, timeToLive, reapInterval);
    }
    
    /**
     * @param maxSize
     * @param timeToIdle
     * @param timeToLive
     */
    public LruMemoryCache(final int maxSize, final int timeToIdle, final int timeToLive) {
        super(maxSize, timeToIdle, timeToLive);
    }
    
    /**
     * @param maxSize
     * @param timeToLive
     */
    public LruMemoryCache(final int maxSize, final int timeToLive) {
        // Passes zero as timeToIdle, so only timeToLive is set by the caller.
        super(maxSize, 0, timeToLive);
    }
    
    /**
     * @param maxSize
     */
    public LruMemoryCache(final int maxSize) {
        super(maxSize);
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache#getKeys()
     */
    @Override
    public List getKeys() throws CacheException {
        // Walks from head to tail while holding sync, so the keys come out most recently used
        // first.
        checkStatus();
        try {
            sync.acquire();
            try {
                // A new list is built on each call, so later cache changes do not show up in a
                // list already returned.
                final LinkedList result = new LinkedList();
                Node element = first;
                while (null != element) {
                    final Serializable key = element.getKey();
                    result.addLast(key);
                    element = element.next;
                }
                return result;
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            log.error("", ex);
            throw new CacheException(ex);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache#afterClear()
     */
    @Override
    protected void afterClear() {
        // Breaks every link between neighbouring nodes, head to tail. For A<->B<->C the loop
        // clears A.previous, A.next, B.previous, B.next and C.previous, and then sets last to
        // null.
        try {
            sync.acquire();
            try {
                if (log.isDebugEnabled()) {
                    log.debug("clear linked element list");
                }
                Node current = first;
                // An empty list has nothing to unlink.
                if (null == first) {
                    return;
                }
                first = null;
                /*
                 * 将整个链断裂
                 */
                while (current != last) {
                    // 断前不顾尾
                    current.previous = null;
                    current = current.next;
                    // 断尾不顾头
                    current.previous.next = null;
                    // 断前顾尾
                    current.previous = null;
                    // 前面两次断开是为了减少对象的循环引用关系
                }
                // A list with one node skips the loop, and its node is dropped here.
                last = null;
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            log.error("", ex);
            throw new CacheException(ex);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache#afterGet(cn.com.talvevo.cinas.commons.cache
     * .Element, boolean)
     */
    @Override
    protected void afterGet(final Element element, final boolean quiet) {
        // Only a non-quiet hit counts as a use. A quiet get leaves the element in its place.
        if (!quiet) {
            // Moving the node to the head is what makes a normal get count as a use, so the node
            // is evicted later.
            final Node node = getNode(element);
            moveToFirst(node);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache#afterPut(cn.com.talvevo.cinas.commons.cache
     * .Element, boolean, boolean)
     */
    @Override
    protected void afterPut(final Element element, final boolean quiet, final boolean replaced) {
        // A new element is always linked in at the head; a replaced one moves there only on a
        // non-quiet put.
        if (!quiet || !replaced) {
            // A new node has null links, and moveToFirst also works as an insert for such a node.
            final Node node = getNode(element);
            moveToFirst(node);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache
     * #afterRemove(cn.com.talvevo.cinas.commons.cache .Element)
     */
    @Override
    protected void afterRemove(final Element element) {
        // Only the list links are changed here.
        final Node node = getNode(element);
        removeNode(node);
    }
    
    /*
     * (non-Javadoc)
     * @see cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache#purgeIfNeed()
     */
    @Override
    protected void purgeIfNeed() {
        // Evicts from the tail until size is below maxSize, which leaves room for one more entry.
        // For example, with maxSize 3 and size 3 one node is removed and size becomes 2. A maxSize
        // of zero or less means no limit.
        while ((maxSize > 0) && (size >= maxSize)) {
            removeLast();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.com.talvevo.cinas.commons.cache.ReapableMemoryCache
     * #createElement(java.io.Serializable, java.lang.Object)
     */
    @Override
    protected Element createElement(final Serializable key, final Object object) {
        // Each new node gets the cache-wide timeToIdle and timeToLive.
        return new Node(key, object, timeToIdle, timeToLive);
    }
    
    /** 将元素转换为链表节点，类型不符时抛出异常 */
    private Node getNode(final Element element) {
        // Every hook goes through this cast, so an element that was not made by createElement
        // stops the hook with a CacheException.
        if (element instanceof Node) {
            return (Node) element;
        } else {
            throw new CacheException("Illegal date class type");
        }
    }
    
    /** 从链表中摘除节点 */
    private void removeNode(final Node node) {
        // Joins the node's neighbours to each other and moves first or last past it if it was the
        // head or the tail. The node's own next and previous fields are left as they were.
        try {
            sync.acquire();
            try {
                if (null != node.previous) {
                    node.previous.next = node.next;
                }
                if (null != node.next) {
                    node.next.previous = node.previous;
                }
                if (first == node) {
                    first = node.next;
                }
                if (last == node) {
                    last = node.previous;
                }
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            log.error("", ex);
            throw new CacheException(ex);
        }
    }
    
    /** 将节点移动到链表头 */
    private void moveToFirst(final Node node) {
        // Unlinks the node if it is in the list and then links it in at the head. Tracing
        // A<->B<->C with node C: B.next becomes null, last becomes B, then C.next becomes A,
        // A.previous becomes C and first becomes C, which gives C, A, B. For a new node in an
        // empty list, only first and last are set.
        try {
            sync.acquire();
            try {
                if (log.isDebugEnabled()) {
                    log.debug("move node to first , key=" + node.getKey());
                }
                // The head is already the most recently used node, so there is nothing to change.
                if (first == node) {
                    if (log.isDebugEnabled()) {
                        log.debug("node is already first");
                    }
                    return;
                }
                /*
                 * 取出node并调整链路关系
                 */
                if (null != node.previous) {
                    node.previous.next = node.next;
                }
                // This is safe because a node that is last and not first always has a previous
                // node.
                if (last == node) {
                    last = node.previous;
                    last.next = null;
                }
                if (null != node.next) {
                    node.next.previous = node.previous;
                }
                /*
                 * 将node放到整个链路的头
                 */
                if (null != first) {
                    // The old head becomes the second node.
                    node.next = first;
                    first.previous = node;
                }
                first = node;
                first.previous = null;
                // Only true when the list was empty, so the single node is both head and tail.
                if (null == last) {
                    last = first;
                }
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            log.error("", ex);
            throw new CacheException(ex);
        }
    }
    
    /** 移除最后一条记录，如果最后一条记录为最后一个元素，则设定头尾均为NULL */
    private void removeLast() {
        // Removes the tail from both the list and the store directly and decreases size itself. If
        // the list is already empty it returns without changing anything.
        try {
            sync.acquire();
            try {
                if (null == last) {
                    if (log.isDebugEnabled()) {
                        log.debug("last node is null!");
                    }
                    return;
                }
                /*
                 * 取出最后一个node进行操作
                 */
                final Element node = last;
                // With no previous node the tail is also the head, so the list becomes empty.
                if (null == last.previous) {
                    first = null;
                    last = null;
                } else {
                    /*
                     * 取掉最后一个元素
                     */
                    last = last.previous;
                    last.next = null;
                }
                // A list node with no matching store entry means the list and the store are out of
                // step, which is reported as IllegalStateException.
                if (null == store.remove(node.getKey())) {
                    throw new IllegalStateException("Target Node not found");
                }
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append("remove last node , key=[").append(node.getKey()).append("]")
                            .toString());
                }
                // Size is kept by hand here because the store entry was removed directly.
                size--;
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer().append("current cache size is : [").append(size).append("]")
                            .toString());
                    // This consistency check runs only when debug logging is on. It throws a
                    // CacheException when the store's own count differs from size.
                    if (store.size() != size) {
                        throw new CacheException(new StringBuffer().append("store size is : ").append(store.size())
                                .toString());
                    }
                }
            } finally {
                sync.release();
            }
        } catch (InterruptedException ex) {
            log.error("", ex);
            throw new CacheException(ex);
        }
    }
}
