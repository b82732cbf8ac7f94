/*
 * A cache whose backing implementation can be read and swapped at runtime.
 */
package cn.com.talvevo.cinas.commons.cache;

public interface ChangeableCache
    extends Cache
{

    public abstract Cache getCacheImp();

    public abstract void setCacheImp(Cache cache);
}
