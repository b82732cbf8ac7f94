/*
 * Immutable cache event that pairs a source object with an int type code. AbstractCacheListener
 * dispatches on the named codes and treats any other code as unknown.
 */
package cn.com.talvevo.cinas.commons.cache;

import java.util.EventObject;

public final class CacheEvent extends EventObject
{

    public static final int UNKNOW = 0;
    public static final int CREATE = 1;
    public static final int UPDATE = 2;
    public static final int INACTIVATE = 3;
    public static final int DESTROY = 4;
    private static final long serialVersionUID = -2798399278688229284L;
    private final int type;

    public CacheEvent(int type, Object source)
    {
        super(source);
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
