package app.lorvera.lorvera;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as its users do, and reaches its screens through the drawer. */
public final class AppScreens {

    private AppScreens() {
    }

    public static MainActivity launch() {
        // The host knows the beep's length, as a device knows the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://app.lorvera.lorvera/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static Fragment open(MainActivity activity, int menuItem) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(menuItem, 0);
        ShadowLooper.idleMainLooper();
        return current(activity);
    }

    public static void click(MainActivity activity, int viewId) {
        View view = current(activity).getView().findViewById(viewId);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
