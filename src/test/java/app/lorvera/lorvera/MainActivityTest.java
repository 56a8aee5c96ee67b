/*
 * Checks that the app opens on Track Notation and that the home button slides the drawer open. It
 * then picks each drawer item in turn and expects the matching screen class, resumed, under its
 * menu title, ending back on Track Notation.
 */
package app.lorvera.lorvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.lorvera.lorvera.ui.delay.DelayFragment;
import app.lorvera.lorvera.ui.interval.IntervalFragment;
import app.lorvera.lorvera.ui.notation.NotationFragment;
import app.lorvera.lorvera.ui.tap_tempo.TapTempoFragment;
import app.lorvera.lorvera.ui.tuner.TunerFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTrackNotationAndTheDrawerOpensEachScreen() {
        MainActivity activity = AppScreens.launch();
        assertTrue(AppScreens.current(activity) instanceof NotationFragment);
        assertEquals("Track Notation", activity.getTitle().toString());

        // The home menu item reaches the drawer toggle through onOptionsItemSelected.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.computeScroll(); // the frame that the host does not draw ends the slide
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));

        int[] items = {R.id.nav_interval, R.id.nav_delay, R.id.nav_tap_tempo, R.id.nav_tuner, R.id.nav_notation};
        Class<?>[] screens = {IntervalFragment.class, DelayFragment.class, TapTempoFragment.class,
                TunerFragment.class, NotationFragment.class};
        // The interval screen's menu item carries the title "Task Timer".
        String[] titles = {"Task Timer", "Delay Times", "Tap Tempo", "Tuner", "Track Notation"};
        for (int i = 0; i < items.length; i++) {
            Fragment shown = AppScreens.open(activity, items[i]);
            assertEquals(screens[i], shown.getClass());
            // isResumed shows that the replace transaction has run and the fragment reached its
            // resumed state, not merely that it was created.
            assertTrue(shown.isResumed());
            assertEquals(titles[i], activity.getTitle().toString());
        }
    }
}
