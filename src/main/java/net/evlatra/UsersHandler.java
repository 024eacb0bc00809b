package net.evlatra;

import java.util.Collection;
import java.util.HashMap;

/**
 * Process-wide cache of users, keyed by id.
 */
public class UsersHandler implements MemoryCache {
    private static UsersHandler sHandler;

    private HashMap<Long, User> mUsers;

    private UsersHandler() {
        mUsers = new HashMap<>();
    }

    /**
     * Created on first use and registered with MemoryCacheHandler, so clearAll empties it.
     */
    public static UsersHandler get() {
        if (sHandler == null) {
            sHandler = new UsersHandler();
            MemoryCacheHandler.registerCache(sHandler);
        }
        return sHandler;
    }

    /**
     * Returns null for an id that was never put.
     */
    public User get(long id) {
        return mUsers.get(id);
    }

    public void put(User user) {
        mUsers.put(user.getId(), user);
    }

    public Collection<User> getUsers() {
        return mUsers.values();
    }

    @Override
    public void clear() {
        mUsers.clear();
    }
}
