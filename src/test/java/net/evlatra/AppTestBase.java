package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import league.LeagueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the stand-in league server, started afresh for each
 * test, with the app's own background tasks run when a test settles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private PausedExecutorService mExecutor;

    @Before
    public void startLeague() throws Exception {
        LeagueServer.start();
        installSigned();
        mExecutor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);
    }

    @After
    public void endSession() {
        // Calls still on their way finish, so that none holds the app's statics busy for the next test.
        settle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        mExecutor.shutdownNow();
        MemoryCacheHandler.clearAll();
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    /** As on a device, the installed app carries its signing certificate. */
    static void installSigned() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("net.evlatra").signatures =
                new Signature[]{new Signature("0a1b2c3d")};
    }

    /** Stores a session of the league's data, as a login would. */
    static void logIn(String token) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(LoginActivity.PREF_AUTH_TOKEN, token).commit();
    }

    static MainActivity openMain(String token) {
        logIn(token);
        return open(MainActivity.class, new Intent());
    }

    /** Chooses a drawer item; the new screen's calls wait for settle(). */
    static void choose(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app's background tasks and the main looper until neither has work left. */
    void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (mExecutor.runAll() > 0);
    }

    /** Runs only the first of the app's waiting background tasks, then the main looper. */
    void runFirstTask() {
        mExecutor.runNext();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of every shown TextView below the view, one a line, as a person reads it. */
    static String screen(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder lines = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lines.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return lines.toString();
    }
}
