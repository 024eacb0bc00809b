package net.evlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void storedTokenOpensMainScreenAndNoTokenEndsAtLogin() {
        logIn("s-priya");
        LoginActivity login = open(LoginActivity.class, new Intent());
        assertTrue(login.isFinishing());
        MainActivity main = follow(login, MainActivity.class);
        assertEquals(8, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
    }

    @Test
    public void withoutTokenMainActivityHandsOverToLogin() {
        MainActivity main = open(MainActivity.class, new Intent());
        LogoutActivity logout = follow(main, LogoutActivity.class);
        settle();
        LoginActivity login = follow(logout, LoginActivity.class);
        settle();
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
        System.out.println(screen(login.getWindow().getDecorView()));
    }
}
