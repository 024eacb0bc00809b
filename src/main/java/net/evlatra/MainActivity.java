/*
 * Hosts the app's screens in one fragment container, chosen from a navigation drawer list. The
 * last drawer item starts LogoutActivity instead of showing a fragment. The selected position is
 * kept in mCurrentPosition and saved across recreation, and onResume shows it again. onCreate
 * sends the user to LogoutActivity when no auth token is stored, and the options menu shows an
 * admin entry only when CurrentUser.isAdmin() is true.
 */
package net.evlatra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends ActionBarActivity implements ListView.OnItemClickListener {

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

    /**
     * Drawer labels. Each index matches a POSITION_ constant below, so reordering one list means
     * reordering the other.
     */
    private final String[] MENU_ITEMS = new String[]{
            "My Team", "Ladder", "Players", "Results", "Matchups", "Recent Trades", "Trash Talk", "Log out"
    };

    /**
     * Indices into MENU_ITEMS. showFragment maps each of them to a fragment, and POSITION_LOG_OUT
     * is handled in onItemClick before it can reach showFragment.
     */
    private static final int POSITION_MY_TEAM = 0;
    private static final int POSITION_LADDER = 1;
    private static final int POSITION_PLAYERS = 2;
    private static final int POSITION_SCORES = 3;
    private static final int POSITION_MATCHUPS = 4;
    private static final int POSITION_TRADES = 5;
    private static final int POSITION_CHAT = 6;
    private static final int POSITION_LOG_OUT = 7;


    private DrawerLayout mDrawerLayout;
    private ListView mDrawer;
    private int mCurrentPosition;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a stored token, LogoutActivity clears state and ends at the login screen. This
        // activity finishes, so Back cannot return to it.
        if (!prefs.contains(LoginActivity.PREF_AUTH_TOKEN)) {
            Intent i = new Intent();
            i.setClass(this, LogoutActivity.class);
            startActivity(i);
            finish();
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = (ListView) findViewById(R.id.left_drawer);
        mCurrentPosition = 0;
        // The toggle drives the drawer icon in the action bar. It must also see option selections
        // and resync after a restore, which onOptionsItemSelected and onPostCreate handle.
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, R.layout.drawer_item, MENU_ITEMS);
        mDrawer.setAdapter(adapter);
        mDrawer.setOnItemClickListener(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
            mCurrentPosition = savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM);
        } else {
            mCurrentPosition = 0;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        // Above Honeycomb the menu is rebuilt, so the admin item's visibility is checked again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        // Each resume replaces the fragment with a new instance for the current position.
        showFragment(mCurrentPosition);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onRestoreInstanceState.
        outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, mCurrentPosition);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem adminItem = menu.findItem(R.id.menu_item_admin);
        // Checked on every menu preparation, so a change in admin status shows once the menu is
        // invalidated.
        if (CurrentUser.isAdmin()) {
            adminItem.setVisible(true);
        } else {
            adminItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Below Honeycomb the support action bar shows the title, so the title is set there as
        // well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first claim, so the home icon opens and closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_item_admin:
                Intent intent = new Intent(this, AdminActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFragment(int position) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        Fragment fragment;
        switch (position) {
            case POSITION_MY_TEAM:
                fragment = new TeamFragment();
                break;
            case POSITION_LADDER:
                fragment = new LadderFragment();
                break;
            case POSITION_MATCHUPS:
                fragment = new MatchupsFragment();
                break;
            case POSITION_PLAYERS:
                fragment = new PlayersFragment();
                break;
            case POSITION_SCORES:
                fragment = new RoundListFragment();
                break;
            case POSITION_TRADES:
                fragment = new TradesFragment();
                break;
            case POSITION_CHAT:
                fragment = new ChatFragment();
                break;
            // An unmapped position logs an error and shows the team screen, but the position
            // itself is still stored in mCurrentPosition.
            default:
                Log.e("FantasyCricket", "No fragment found");
                fragment = new TeamFragment();
        }
        mCurrentPosition = position;
        // replace removes whatever fragment was in the container. The transaction is not added to
        // the back stack, so Back leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Logging out finishes this activity, so it is built fresh after the next login.
        if (position == POSITION_LOG_OUT) {
            Intent intent = new Intent(this, LogoutActivity.class);
            startActivity(intent);
            finish();
        } else {
            showFragment(position);
            mDrawerLayout.closeDrawer(mDrawer);
        }
    }
}
