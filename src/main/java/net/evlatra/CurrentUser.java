/*
 * Holds the signed-in user as one lazily created instance that registers itself with
 * MemoryCacheHandler, so a cache clear drops the stored user. get, set and update each create the
 * instance on first use. update starts an ApiMethod request to the "me" path. Its response becomes
 * a User, which is added to UsersHandler and stored through set before onSuccess runs the caller's
 * callback.
 */
package net.evlatra;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser implements MemoryCache {
	
	private User user;
	private static CurrentUser currentUser;
	
	public interface UserCallbacks {
		void onUserLoaded();
	}
	
	private CurrentUser() {
		MemoryCacheHandler.registerCache(this);
		user = null;
	}
	
	public static User get() {
		if (currentUser == null)
			currentUser = new CurrentUser();
		
		return currentUser.user;
	}
	
	/**
	 * Reports false while no user has been loaded or set, instead of failing on null.
	 */
	public static boolean isAdmin() {
		final User user = get();
		return user != null && user.isAdmin();
	}
	
	public static synchronized void set(User user) {
		if (currentUser == null)
			currentUser = new CurrentUser();
		
		currentUser.user = user;
	}
	
	public static synchronized void update(Context context, UserCallbacks callbacks) {
		if (currentUser == null) {
			currentUser = new CurrentUser();
			
		}
		currentUser.fetch(context, callbacks);
	}
	
	/**
	 * Each call starts a new request; nothing stops two fetches from running at once.
	 */
	private void fetch(Context context, UserCallbacks callbacks) {
		new UserFetcher(context, callbacks).execute();
	}
	
	private class UserFetcher extends ApiMethod {

		private UserCallbacks mCallbacks;
		
		public UserFetcher(Context context, UserCallbacks callbacks) {
			super(context);
			
			mCallbacks = callbacks;
		}

		@Override
		public void onSuccess() {
			// The callback is called with no null check, so update must be given non-null
			// callbacks.
			mCallbacks.onUserLoaded();
		}

		@Override
		public void processResponse(JSONObject response) throws JSONException {
			User newUser = User.fromJson(response);	
			// Add this user to the global users
			UsersHandler.get().put(newUser);
			
			// And set it as the current user
			CurrentUser.set(newUser);
		}

		@Override
		public String getApiPath() {
			return "me";
		}
		
	}

	@Override
	public void clear() {
		user = null;
	}
	
	

}
