/*
 * Supplies soft-reference wrappers for AbstractRefCache, so the collector may clear cached values
 * when memory runs low; each wrapper holds its key strongly and is enqueued on the cache's queue
 * once cleared.
 */
package cn.com.talvevo.cinas.commons.cache.ref;

import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public final class SoftRefCache extends AbstractRefCache {
    public static final class SoftRefEntity extends
            SoftReference implements RefEntity {

        private final Serializable key;

        public SoftRefEntity( Serializable key, Object value,
                ReferenceQueue queue ) {
            super( value, queue );
            this.key = key;
        }

        public Serializable getKey() {
            return key;
        }

        /**
         * Returns null once the referent has been cleared.
         */
        public Object getValue() {
            return get();
        }
    }

    protected RefEntity createRefEntity( Serializable key,
            Object value ) {
        return new SoftRefEntity( key, value, queue );
    }

  
}
