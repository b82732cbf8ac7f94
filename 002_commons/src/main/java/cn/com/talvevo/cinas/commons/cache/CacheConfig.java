/*
 * Holds the settings CacheManager uses to build a cache: whether it is enabled, the size limit,
 * the idle and live times, the implementation class name and the id it is stored under. The id is
 * either a full class name or a package name. CacheManager tries the class name first and then
 * each shorter package prefix. The set of cache names using this config lets a replacement config
 * reach every cache built from it.
 */
package cn.com.talvevo.cinas.commons.cache;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CacheConfig implements Serializable {

    public static final String CACHE_ALGORITHM_DOUBLE_KEY_LRU = "DOUBLE_KEY_LRU";

    public static final String CACHE_ALGORITHM_LRU = "LRU";

    public static final String CACHE_ALGORITHM_FIFO = "FIFO";

    private static final long serialVersionUID = 8533936299761245518L;

    /**
     * Passed as given to the implementation constructors; CacheManager's default config also uses
     * 0.
     */
    private int maxSize = 0;

    private boolean enable = true;

    /**
     * The defaults of 180 and 300 match the values CacheManager sets in its own default config,
     * and both go to the implementation constructors as given.
     */
    private int idleTime = 180;

    private int maxLiveTime = 300;

    /**
     * Compared case-insensitively with the LRU and double-key LRU class names. Any other value,
     * including this empty default, builds a ReapableMemoryCache.
     */
    private String cacheClass = "";

    /**
     * 缓冲配置标识，按类名或其所在包名查找
     */
    private String cacheConfigId = "";

    private Set    cacheClassesWhoUseThis = new HashSet();

    public CacheConfig() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(int idleTime) {
        this.idleTime = idleTime;
    }

    public int getMaxLiveTime() {
        return maxLiveTime;
    }

    public void setMaxLiveTime(int maxLiveTime) {
        this.maxLiveTime = maxLiveTime;
    }

    public String getCacheClass() {
        return cacheClass;
    }

    public void setCacheClass(String cacheClass) {
        this.cacheClass = cacheClass;
    }

    public String getCacheConfigId() {
        return cacheConfigId;
    }

    public void setCacheConfigId(String cacheConfig) {
        this.cacheConfigId = cacheConfig;
    }


    /**
     * 增加一个使用该缓冲配置对象的缓冲名
     * 
     * @see cn.com.talvevo.cinas.commons.cache.CacheManager
     * @param cacheName
     * @return
     */
    public boolean addToWhoUseThisCfgList(String cacheName) {
        // Returns false if the name is already present, because the names are kept in a HashSet.
        return cacheClassesWhoUseThis.add(cacheName);
    }

    public Set getWhoUseThisCfgList() {
        // Returns the live set, not a copy, so CacheManager's addAll on it changes this config.
        return cacheClassesWhoUseThis;
    }

}
