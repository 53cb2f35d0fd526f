/*
 * Shows one screen at a time in R.id.content, swapped by the options menu, with the search options
 * fragment in the drawer. On the first run it clears the first-run flag before opening the login
 * options and finishing, so the next start reaches the map. mMapFragment holds the map created by
 * the latest showMap call; a drawer close and a city search are sent to it. Which of login,
 * profile and logout are visible comes from UserUtils.isLoggedIn each time the menu is rebuilt,
 * which happens on resume and after logout.
 */
package de.daldabex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;

import de.daldabex.R;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.user.HunterDetailActivity;
import de.daldabex.ui.dialogs.NotificationDialog;
import de.daldabex.ui.fragments.HunterRankingFragment;
import de.daldabex.ui.fragments.MapFragment;
import de.daldabex.ui.fragments.NewestSpotsFragment;
import de.daldabex.ui.fragments.NewsFragment;
import de.daldabex.ui.fragments.SpotSearchOptionsFragment;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.UserUtils;

/**
 * The launcher screen: the spot map with its filter drawer, and a menu that reaches every other
 * screen. On the first run it hands over to the login options instead.
 */
public class MainActivity extends AppCompatActivity implements SpotSearchOptionsFragment.Callback {

    private static final String TAG = MainActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    /**
     * Replaced on each showMap call. Other menu actions put a different fragment in R.id.content
     * but leave this reference as it is, so it can point to a map that is no longer added.
     */
    private MapFragment mMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "Remind me later" in the login options starts this activity again.
        if (Preferences.isFirstRun(this)) {
            Preferences.setFirstRun(this, false);
            startActivity(new Intent(this, LoginOptionsActivity.class));
            // The return is needed because neither the layout nor mDrawerLayout has been set up at
            // this point.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);

        // The filters and the map type of the drawer apply once it closes.
        mDrawerLayout = ButterKnife.findById(this, R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // If another screen has replaced the map when the drawer closes, there is no map
                // to refresh.
                if (mMapFragment.isAdded()) {
                    mMapFragment.invalidateUI();
                }
            }
        });

        SpotSearchOptionsFragment searchOptions = SpotSearchOptionsFragment.newInstance();
        // The drawer's city search comes back through onSearchCity.
        searchOptions.setCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer, searchOptions).commit();
        // Each onCreate builds a new MapFragment.
        showMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login and logout change the menu.
        supportInvalidateOptionsMenu();
    }

    private void showMap() {
        mMapFragment = new MapFragment();
        showFragment(mMapFragment);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // For example, when logged in, login is hidden and profile and logout are shown; when
        // logged out, it is the other way round.
        boolean loggedIn = UserUtils.isLoggedIn();
        menu.findItem(R.id.action_login).setVisible(!loggedIn);
        menu.findItem(R.id.action_profile).setVisible(loggedIn);
        menu.findItem(R.id.action_logout).setVisible(loggedIn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_map_filter:
                // Opens the drawer that holds the search options.
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.action_map:
                showMap();
                break;
            case R.id.action_newest_spots:
                showFragment(new NewestSpotsFragment());
                break;
            case R.id.action_ranking:
                showFragment(new HunterRankingFragment());
                break;
            case R.id.action_news:
                showFragment(new NewsFragment());
                break;
            case R.id.action_notifications:
                new NotificationDialog().show(getSupportFragmentManager(), TAG);
                break;
            case R.id.action_login:
                startActivity(new Intent(this, LoginOptionsActivity.class));
                break;
            case R.id.action_profile:
                Intent intent = new Intent(this, HunterDetailActivity.class);
                // This entry is visible only while isLoggedIn is true, so there is a stored user
                // whose id is used here.
                intent.putExtra(HunterDetailActivity.HUNTER_ID, UserUtils.getUser().userId);
                startActivity(intent);
                break;
            case R.id.action_logout:
                UserUtils.logoutUser();
                // The menu is rebuilt at once, because onResume does not run after a logout.
                supportInvalidateOptionsMenu();
                break;
            default:
                // The fragments' own actions, e.g. removing the ads.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSearchCity(LatLng coord, int searchRadiusInKm) {
        // The drawer closes before the map moves, so the result is not hidden behind it.
        mDrawerLayout.closeDrawers();
        mMapFragment.searchCity(coord, searchRadiusInKm);
    }
}
