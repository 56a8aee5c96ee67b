/*
 * Drives the real app under Robolectric. launch builds the activity, while open and click press
 * what a user would, and the list and dialog helpers act on RecyclerView rows and the newest
 * dialog. Every action ends by idling the main looper, because fragment commits, clicks and
 * Snackbar callbacks only take effect on later looper passes. rows and tables read the app's
 * "Tasks" database directly, so tests can check what was saved, not only what is shown.
 */
package app.lorvera.lorvera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the app as its users do, and reaches its screens through the drawer. */
public final class AppScreens {

    private AppScreens() {
    }

    public static MainActivity launch() {
        // The host knows the beep's length, as a device knows the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://app.lorvera.lorvera/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle after it runs the first screen's pending transaction.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static Fragment open(MainActivity activity, int menuItem) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Acting on the menu item fires the same listener that a drawer tap does, so the screen
        // swap follows the app's own path.
        nav.getMenu().performIdentifierAction(menuItem, 0);
        ShadowLooper.idleMainLooper();
        return current(activity);
    }

    /** The rows of a list's table in the "Tasks" database, as "task|done". */
    public static List<String> rows(MainActivity activity, String table) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = activity.openOrCreateDatabase("Tasks", Context.MODE_PRIVATE, null);
        // The table name is quoted because names taken from tracks, such as "song.mp3", contain a
        // dot.
        Cursor c = db.rawQuery("SELECT task, done FROM \"" + table + "\"", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getInt(1));
        }
        c.close();
        return rows;
    }

    /** The tables in the "Tasks" database. */
    public static List<String> tables(MainActivity activity) {
        List<String> tables = new ArrayList<>();
        SQLiteDatabase db = activity.openOrCreateDatabase("Tasks", Context.MODE_PRIVATE, null);
        // Every table is listed, so SQLite's own android_metadata table appears beside the app's
        // lists.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        return tables;
    }

    /** Swipes a row away as ItemTouchHelper reports it, then presses the Snackbar's UNDO if asked. */
    public static void swipe(MainActivity activity, RecyclerView list, int position, boolean undo) throws Exception {
        layout(list);
        // The list's ItemTouchHelper is taken to be its first item decoration.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // The helper keeps its callback in a private field, which is read through reflection so
        // onSwiped can be called as a real swipe would call it.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper))
                .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        ShadowLooper.idleMainLooper();
        // Undo must be pressed while the Snackbar is still shown, before the long idle below.
        if (undo) {
            activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the Snackbar is gone
    }

    /** Taps a row of a list. */
    public static void tapRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void layout(RecyclerView list) {
        // A RecyclerView creates view holders only once it is measured and laid out, so without
        // this findViewHolderForAdapterPosition returns null; 320 by 2000 pixels gives the rows
        // room to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
    }

    /** Types into the latest dialog's text field, if it has one, and presses one of its buttons. */
    public static void answerDialog(EditText field, String text, int button) {
        if (field != null) {
            field.setText(text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs may be framework or AppCompat AlertDialogs; ShadowDialog records both, but each
        // class declares its own getButton.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    public static void click(MainActivity activity, int viewId) {
        // Searches only inside the current fragment's view, so the id must belong to the screen
        // now shown.
        View view = current(activity).getView().findViewById(viewId);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
