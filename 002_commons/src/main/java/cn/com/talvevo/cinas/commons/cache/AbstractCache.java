/*
 * Template for caches in which the final get, getQuiet, put and putQuiet methods check their input
 * and then delegate to doGet or doPut. The plain forms pass false as the quiet flag and the Quiet
 * forms pass true. A null key, or a null value on a put, throws IllegalArgumentException before
 * any subclass code runs. Subclasses supply storage, removal, sizing and the finialized state, and
 * can call checkStatus to refuse work after finialize.
 */
package cn.com.talvevo.cinas.commons.cache;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractCache implements Cache {

    public final Object get(Serializable key) throws CacheException {

        checkInputKey(key);
        return doGet(key, false);
    }

    public final Object getQuiet(Serializable key)
            throws CacheException {
        checkInputKey(key);
        return doGet(key, true);
    }

    /**
     * 这是一个不需要对外公开的方法，用户通常不要自行调用，该方法用于每个实现类自行定制取得对象的方式。
     * quiet为true时采用不知觉的取得方式。
     *
     * @param key
     * @param quiet
     * @return
     */
    protected abstract Object doGet(Serializable key, boolean quiet)
            throws CacheException;

    public final void put(Serializable key, Object value)
            throws CacheException {
        checkInputKeyAndValue(key, value);
        doPut(key, value, false);

    }

    public final void putQuiet(Serializable key, Object value)
            throws CacheException {

        checkInputKeyAndValue(key, value);
        doPut(key, value, true);
    }

    /**
     * 这是一个不需要对外公开的方法，用户通常不要自行调用，该方法用于每个实现类自行定制放入对象的方式。
     * putQuiet为true时采用不知觉的放入方式。
     *
     * @param key
     * @param object
     * @param putQuiet
     * @throws CacheException
     */
    protected abstract void doPut(Serializable key, Object object, boolean putQuiet)
            throws CacheException;

    /**
     * 检查输入参数Key是否非法
     * 
     * @param key
     */
    protected final void checkInputKey(Object key) {
        if (null == key) {
            throw new IllegalArgumentException("Input key is null!");
        }
    }

    /**
     * The key is checked first, so a call where both key and value are null reports the key.
     */
    protected final void checkInputKeyAndValue(Object key, Object value) {
        checkInputKey(key);

        if (null == value) {
            throw new IllegalArgumentException("Input value is null!");
        }

    }

    /**
     * 当该Cache的状态为结束状态时候，抛出IllegalStateException
     */
    protected final void checkStatus() {
        // None of the methods here calls this, so each subclass decides which operations refuse to
        // run on a finialized cache.
        if (this.isFinialized()) {
            throw new IllegalStateException("Cache is finialized");
        }
    }

    public abstract void clear();

    public abstract void finialize();

    public abstract List getKeys() throws CacheException;

    public abstract int getSize() throws CacheException;

    public abstract boolean isFinialized();

    public abstract Object remove(Serializable key);

}
