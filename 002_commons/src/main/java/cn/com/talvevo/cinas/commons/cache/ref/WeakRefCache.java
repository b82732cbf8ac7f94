/*
 * Supplies weak-reference wrappers for AbstractRefCache, so a cached value can be cleared as soon
 * as nothing else holds it strongly; the key stays strongly held so removeExpiredElements can find
 * the entry after the wrapper is enqueued.
 */
package cn.com.talvevo.cinas.commons.cache.ref;

import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class WeakRefCache extends AbstractRefCache {
    public static final class WeakRefEntity extends
            WeakReference implements RefEntity {

        private final Serializable key;

        public WeakRefEntity( Serializable key, Object value,
                ReferenceQueue queue ) {
            super( value, queue );
            this.key = key;
        }

        public Serializable getKey() {
            return key;
        }

        public Object getValue() {
            return get();
        }
    }

    protected RefEntity createRefEntity( Serializable key,
            Object value ) {
        return new WeakRefEntity( key, value, queue );
    }
}
