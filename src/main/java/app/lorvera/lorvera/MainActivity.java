/*
 * Sets up a navigation drawer whose menu picks which screen fills one fragment container, and puts
 * Track Notation there on a fresh start. onCreate wires the drawer, its toggle and the menu
 * listener before any screen is shown. Each later menu pick builds a new fragment, swaps it in
 * through showFragment, retitles the activity from the menu item and closes the drawer.
 */
package app.lorvera.lorvera;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import app.lorvera.lorvera.ui.delay.DelayFragment;
import app.lorvera.lorvera.ui.interval.IntervalFragment;
import app.lorvera.lorvera.ui.notation.NotationFragment;
import app.lorvera.lorvera.ui.tap_tempo.TapTempoFragment;
import app.lorvera.lorvera.ui.tuner.TunerFragment;

/**
 * Holds the drawer and the one container that every screen is put into. Track Notation shows
 * first.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle listens to the drawer, so the home icon turns as the drawer slides, and it
        // also answers the home button in onOptionsItemSelected, so it is kept in a field.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Calling syncState after the listener is added makes the icon match the drawer's current
        // open or closed state.
        toggle.syncState();
        // After recreation the fragment manager restores the screen that was shown, so a new
        // Notation screen is added only on a first start.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_notation);
            showFragment(new NotationFragment());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_interval:
                showFragment(new IntervalFragment());
                break;
            case R.id.nav_delay:
                showFragment(new DelayFragment());
                break;
            case R.id.nav_tap_tempo:
                showFragment(new TapTempoFragment());
                break;
            case R.id.nav_tuner:
                showFragment(new TunerFragment());
                break;
            // The default case also covers nav_notation itself, so any id not matched above falls
            // back to Track Notation.
            default:
                showFragment(new NotationFragment());
        }
        setTitle(item.getTitle());
        drawer.closeDrawer(GravityCompat.START);
        // Returning true lets the navigation view show the picked item as checked.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        // No back-stack entry is added, so Back does not undo a drawer switch, and the commit runs
        // on a later pass of the main looper rather than at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
