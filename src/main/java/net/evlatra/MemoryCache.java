package net.evlatra;

/**
 * Implemented by in-memory caches so MemoryCacheHandler can empty them all in one call.
 */
public interface MemoryCache {
    /**
     * Empty this in-memory cache.
     */
    public void clear();
}
