package net.evlatra;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: with the stand-in league server running, launches the
 * app's launcher activity under Robolectric and prints what its screen shows.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.evlatra");
        LoginActivity login = open(LoginActivity.class, launcher);
        settle();
        System.out.println("== " + login.getTitle() + " ==\n"
                + screen(login.getWindow().getDecorView()));
    }
}
