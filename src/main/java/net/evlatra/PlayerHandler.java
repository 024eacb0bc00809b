/*
 * A process-wide cache of players keyed by id, created lazily on first use and registered with
 * MemoryCacheHandler so that clearAll empties it.
 */
package net.evlatra;

import java.util.HashMap;

public class PlayerHandler implements MemoryCache {
    private static PlayerHandler sHandler;

    private HashMap<Long, Player> mPlayers;

    private PlayerHandler() {
        mPlayers = new HashMap<>();
    }

    public static PlayerHandler getInstance() {
        if (sHandler == null) {
            sHandler = new PlayerHandler();
            MemoryCacheHandler.registerCache(sHandler);
        }
        return sHandler;
    }

    public Player get(long id) {
        return mPlayers.get(id);
    }

    public void put(Player player) {
        // A player with an id already present replaces the earlier entry.
        mPlayers.put(player.getId(), player);
    }

    public Player[] getAll() {
        // The order follows the HashMap, so callers that need an order must sort.
        return mPlayers.values().toArray(new Player[mPlayers.size()]);
    }

    @Override
    public void clear() {
        mPlayers.clear();
    }
}
