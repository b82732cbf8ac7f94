/*
 * A Cache that can also be told to drop its expired elements.
 */
package cn.com.talvevo.cinas.commons.cache;

public interface ReapableCache extends Cache {
	public abstract void removeExpiredElements();
}
