/*
 * Gives a cache key and its possibly cleared value, so a polled reference can be traced back to
 * its map entry.
 */
package cn.com.talvevo.cinas.commons.cache.ref;

import java.io.Serializable;

public interface RefEntity {

    public abstract Serializable getKey();

    public abstract Object getValue();

}
