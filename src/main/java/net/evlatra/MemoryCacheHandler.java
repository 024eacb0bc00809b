/*
 * Keeps registered in-memory caches in a static set so clearAll empties each of them in one call;
 * registering the same cache twice keeps one entry.
 */
package net.evlatra;

import java.util.HashSet;
import java.util.Set;

public class MemoryCacheHandler {
    private static Set<MemoryCache> caches = new HashSet<>();

    public static void registerCache(MemoryCache cache) {
        caches.add(cache);
    }

    public static void deregisterCache(MemoryCache cache) {
        caches.remove(cache);
    }

    public static void clearAll() {
        for (MemoryCache cache : caches)
            cache.clear();
    }
}
