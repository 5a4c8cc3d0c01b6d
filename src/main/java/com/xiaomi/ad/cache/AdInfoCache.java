/*
 * Process-wide cache of ad data per slot key, each key holding an insertion-ordered list of at
 * most MAX_CACHE_SIZE timestamped entries. Callers put batches in, check with hasValidCache, then
 * either read AdInfo handles without removing entries or take AdData out by id or oldest first.
 * Expired entries are purged lazily at the start of hasValidCache and both take methods, not in
 * getCachedAdItems. Public methods are synchronized on the one instance and turn any exception
 * into a logged error and a false or null result.
 */
package com.xiaomi.ad.cache;

import android.text.TextUtils;

import com.xiaomi.ad.AdInfo;
import com.xiaomi.ad.framework.core.utils.AdLogger;
import com.xiaomi.ad.model.AdData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AdInfoCache {
    /**
     * Per-key cap; adding past 50 entries to one key's list makes BoundedList throw.
     */
    private static final int MAX_CACHE_SIZE = 50;
    private static final String TAG = AdInfoCache.class.getSimpleName();
    private static AdInfoCache instance;
    private ConcurrentHashMap<String, BoundedList<CachedAd>> cacheMap = new ConcurrentHashMap<>();

    /**
     * Compares elapsed milliseconds with the ad's own cache duration: cached at 1000 with duration
     * 500, the entry counts as expired from 1500 on.
     */
    private boolean isExpired(CachedAd entry) {
        return System.currentTimeMillis() - entry.cachedTime >= entry.ad.getCacheDuration();
    }

    public static synchronized AdInfoCache getInstance() {
        if (instance == null) {
            instance = new AdInfoCache();
        }
        return instance;
    }

    private AdInfoCache() {
    }

    /**
     * True only if, after purging, the key still has at least size entries; an unknown key gives
     * false even for size 0.
     */
    public synchronized boolean hasValidCache(String key, int size) {
        try {
            evictExpired();
            if (this.cacheMap.get(key) != null && this.cacheMap.get(key).size() >= size) {
                return true;
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "containValidCache e : ", e);
        }
        return false;
    }

    /**
     * Returns handles for the first number entries, oldest first, pairing each ad id with the key;
     * nothing is removed, and null means too few entries.
     */
    public synchronized List<AdInfo> getCachedAdItems(String key, int number) {
        try {
            List<AdInfo> list = new ArrayList<>();
            if (this.cacheMap.get(key) != null && this.cacheMap.get(key).size() >= number) {
                for (int i = 0; i < number; i++) {
                    AdData adData = this.cacheMap.get(key).get(i).ad;
                    list.add(new AdInfo(adData.getAdId(), key));
                }
                return list;
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "getCachedAdInfoIndex e : ", e);
        }
        return null;
    }

    /**
     * Removes the first entry whose ad id matches; null if the key is absent, the ad has expired
     * or no id matches.
     */
    public synchronized AdData takeCachedAdInfo(String key, long adId) {
        try {
            evictExpired();
            if (this.cacheMap.get(key) != null) {
                List<CachedAd> innercache = this.cacheMap.get(key);
                for (int i = 0; i < innercache.size(); i++) {
                    if (innercache.get(i).ad.getAdId() == adId) {
                        return innercache.remove(i).ad;
                    }
                }
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "getCachedAdInfo e : ", e);
        }
        return null;
    }

    /**
     * The size check runs before any removal, so either number entries leave from the head, oldest
     * first, or nothing changes and null is returned.
     */
    public synchronized List<AdData> takeCachedAdInfos(String key, int number) {
        try {
            int i = 0;
            evictExpired();
            if (this.cacheMap.get(key) != null && this.cacheMap.get(key).size() >= number) {
                List<AdData> list = new ArrayList<>();
                for (; i < number; i++) {
                    list.add(this.cacheMap.get(key).remove(0).ad);
                }
                return list;
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "getCachedAdInfos e : ", e);
        }
        return null;
    }

    public synchronized void putCachedAdInfos(String key, List<AdData> adDataList) {
        try {
            if (!(TextUtils.isEmpty(key) || adDataList == null || adDataList.size() == 0)) {
                if (this.cacheMap.get(key) == null) {
                    this.cacheMap.put(key, new BoundedList<>(MAX_CACHE_SIZE));
                }
                for (int i = 0; i < adDataList.size(); i++) {
                    // Each entry gets its own timestamp; a full list makes add throw, which the
                    // catch logs, so earlier items stay and the rest are dropped, e.g. 48 cached
                    // plus 5 new keeps 2.
                    this.cacheMap.get(key).add(new CachedAd(adDataList.get(i), System.currentTimeMillis()));
                }
                AdLogger.debug(TAG, "putCachedAdInfo finish " + this.cacheMap.get(key).get(0).ad);
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "putCachedAdInfo e : ", e);
        }
    }

    /**
     * Removes keys that are empty strings, then null entries, entries without ad data and expired
     * ones; a key whose list ends up empty is kept.
     */
    private void evictExpired() {
        Iterator<String> it = this.cacheMap.keySet().iterator();
        while (it != null && it.hasNext()) {
            String key = it.next();
            if (TextUtils.isEmpty(key) || this.cacheMap.get(key) == null) {
                it.remove();
            } else {
                Iterator<CachedAd> its = this.cacheMap.get(key).iterator();
                while (its != null && its.hasNext()) {
                    CachedAd info = its.next();
                    if (info == null || info.ad == null || isExpired(info)) {
                        its.remove();
                    }
                }
            }
        }
    }

    // List that refuses to grow beyond a fixed maximum size
    class BoundedList<E> extends ArrayList<E> {
        private int maxSize;

        public BoundedList(int maxSize) {
            this.maxSize = maxSize;
        }

        @Override
        public boolean addAll(Collection<? extends E> collection) {
            checkCapacity(collection.size());
            return super.addAll(collection);
        }

        @Override
        public boolean add(E o) {
            checkCapacity(1);
            return super.add(o);
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            super.removeRange(fromIndex, toIndex);
        }

        public int getMaxSize() {
            return maxSize;
        }

        /**
         * Throws before anything is added, so a rejected add or addAll leaves the list unchanged;
         * at size 50 one more gives 51 > 50.
         */
        private void checkCapacity(int count) {
            if (size() + count > maxSize) {
                throw new ArrayIndexOutOfBoundsException("max size is " + maxSize + "!");
            }
        }
    }

    /**
     * Pairs ad data with the currentTimeMillis value taken when it was stored.
     */
    class CachedAd {
        public AdData ad;
        public long cachedTime;

        public CachedAd(AdData ad, long cachedTime) {
            this.ad = ad;
            this.cachedTime = cachedTime;
        }
    }
}
