/*
 * Tests the track-notation screen. A track is picked through a content picker and named by its
 * provider's display name, and its notes are kept in a "Tasks" table of that name with a done
 * flag. The Tracks provider answers for the "tracks" authority so a picked URI resolves to a name,
 * and ShadowMediaPlayer is told each track's length so the player can prepare. Tests cover
 * playback and seeking; adding, editing, moving and swiping notes; handing a track's list to the
 * task timer; and releasing the player and position timer when the screen is left.
 */
package app.lorvera.lorvera.ui.notation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

import app.lorvera.lorvera.AppScreens;
import app.lorvera.lorvera.MainActivity;
import app.lorvera.lorvera.R;
import app.lorvera.lorvera.RecycleAdapter;
import app.lorvera.lorvera.ui.interval.IntervalFragment;

@RunWith(RobolectricTestRunner.class)
public class NotationFragmentTest {

    /** Answers the display-name query as the system's document provider would. */
    public static class Tracks extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    MainActivity activity;
    NotationFragment notation;

    @Before
    public void launch() {
        // The provider is registered before launch so the track URIs used later resolve.
        Robolectric.setupContentProvider(Tracks.class, "tracks");
        activity = AppScreens.launch();
        notation = (NotationFragment) AppScreens.current(activity);
    }

    private void loadTrack(String name) {
        Uri track = Uri.parse("content://tracks/" + name);
        // Each track is given 180000 ms, three minutes, which the seek bar later takes as its
        // maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, track), new ShadowMediaPlayer.MediaInfo(180000, 0));
        // A device ignores, with an error, the rewind that Load makes on the emptied player; the
        // host's player would finish that seek on no track and fail, so it is told not to.
        shadowOf(notation.mediaPlayer).setSeekDelay(-1);
        AppScreens.click(activity, R.id.loadButton);
        // Load asks for an audio file with ACTION_GET_CONTENT; the test checks that intent and
        // answers it with the track's URI, as a picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(track));
        ShadowLooper.idleMainLooper();
        // Seeks complete at once again after loading, which the playback test relies on.
        shadowOf(notation.mediaPlayer).setSeekDelay(0);
    }

    private void addNote(String text) {
        AppScreens.click(activity, R.id.addNoteButton);
        AppScreens.answerDialog(notation.input, text, DialogInterface.BUTTON_POSITIVE);
    }

    private String shownTime() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000); // the position timer polls every 500 ms on its own thread
        ShadowLooper.idleMainLooper();
        return ((TextView) notation.getView().findViewById(R.id.timerTextView)).getText().toString();
    }

    @Test
    public void loadingATrackShowsItsNameCreatesItsTableAndPreparesThePlayer() {
        loadTrack("song.mp3");
        assertEquals("song.mp3", ((TextView) notation.getView().findViewById(R.id.titleTextView2)).getText().toString());
        // Loading creates an empty table named after the track.
        assertEquals(Collections.emptyList(), AppScreens.rows(activity, "song.mp3"));
        assertTrue(notation.getView().findViewById(R.id.playButton).isEnabled());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(notation.mediaPlayer).getState());
    }

    @Test
    public void playbackTogglesSeeksAndShowsWholeMinutes() throws Exception {
        loadTrack("song.mp3");
        AppScreens.click(activity, R.id.playButton);
        assertTrue(notation.mediaPlayer.isPlaying());
        // Playing sets the seek bar's maximum to the track's 180000 ms length.
        assertEquals(180000, notation.tuneSeekBar.getMax());
        assertEquals(android.R.drawable.ic_media_pause,
                shadowOf(notation.playButton.getBackground()).getCreatedFromResId());
        AppScreens.click(activity, R.id.playButton);
        assertFalse(notation.mediaPlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_play,
                shadowOf(notation.playButton.getBackground()).getCreatedFromResId());

        AppScreens.click(activity, R.id.backButton);
        // The back button returns to the start, shown as 00:00.
        assertEquals("00:00", shownTime());
        for (int i = 0; i < 7; i++) {
            AppScreens.click(activity, R.id.btnFWD);
        }
        AppScreens.click(activity, R.id.btnBACK);
        // Seven steps forward and one back leave the player at 60000 ms, which shows as 01:00, and
        // the seek bar moves with it.
        assertEquals(60000, notation.mediaPlayer.getCurrentPosition());
        assertEquals("01:00", shownTime());
        assertEquals(60000, notation.tuneSeekBar.getProgress());

        // A user drag to 95000 ms seeks the player, which shows as 01:35 once the timer polls.
        shadowOf(notation.tuneSeekBar).getOnSeekBarChangeListener().onProgressChanged(notation.tuneSeekBar, 95000, true);
        assertEquals("01:35", shownTime());
    }

    @Test
    public void notesAreAddedEditedMovedUpAndSaved() {
        loadTrack("song.mp3");
        addNote("");
        assertEquals("No text entered", ShadowToast.getTextOfLatestToast());
        addNote("intro");
        addNote("chorus");
        // Each note is stored with the position it was added at, here 00:00, in front of its text.
        assertEquals(Arrays.asList("00:00 - intro|0", "00:00 - chorus|0"), AppScreens.rows(activity, "song.mp3"));

        AppScreens.tapRow(notation.notesRecyclerView, 1);
        // The positive button stores the edited text as typed, timestamp included.
        AppScreens.answerDialog(notation.editInput, "00:00 - solo", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("00:00 - intro|0", "00:00 - solo|0"), AppScreens.rows(activity, "song.mp3"));

        AppScreens.tapRow(notation.notesRecyclerView, 1);
        AppScreens.answerDialog(notation.editInput, "00:00 - solo", DialogInterface.BUTTON_NEUTRAL);
        // The neutral button moves the tapped note up one place, here to the top, both in memory
        // and in the table.
        assertEquals(Arrays.asList("00:00 - solo", "00:00 - intro"), notation.taskList);
        assertEquals(Arrays.asList("00:00 - solo|0", "00:00 - intro|0"), AppScreens.rows(activity, "song.mp3"));
    }

    @Test
    public void swipingANoteDeletesItAndUndoPutsItBack() throws Exception {
        SQLiteDatabase db = activity.openOrCreateDatabase("Tasks", Context.MODE_PRIVATE, null);
        // The table exists before loading and holds one done row, so loading must keep old rows
        // rather than recreate the table.
        db.execSQL("CREATE TABLE \"song.mp3\" (task VARCHAR, done INT(1))");
        db.execSQL("INSERT INTO \"song.mp3\" (task, done) VALUES (?, 1)", new Object[]{"warm up"});
        loadTrack("song.mp3");
        addNote("intro");
        addNote("verse");
        addNote("chorus");
        AppScreens.swipe(activity, notation.notesRecyclerView, 1, true);
        assertEquals(Arrays.asList("00:00 - intro", "00:00 - verse", "00:00 - chorus"), notation.taskList);
        // Open notes are written first and the done row last, even though the done row was
        // inserted first.
        assertEquals(Arrays.asList("00:00 - intro|0", "00:00 - verse|0", "00:00 - chorus|0", "warm up|1"),
                AppScreens.rows(activity, "song.mp3"));
        AppScreens.swipe(activity, notation.notesRecyclerView, 0, false);
        // A swipe without undo on the first note removes it from the table.
        assertEquals(Arrays.asList("00:00 - verse|0", "00:00 - chorus|0", "warm up|1"), AppScreens.rows(activity, "song.mp3"));

        AppScreens.swipe(activity, notation.doneRecyclerView, 0, true);
        // The done list shows warm up; undoing its swipe keeps it, and the plain swipe next
        // deletes it.
        assertEquals(Arrays.asList("00:00 - verse|0", "00:00 - chorus|0", "warm up|1"), AppScreens.rows(activity, "song.mp3"));
        AppScreens.swipe(activity, notation.doneRecyclerView, 0, false);
        assertEquals(Arrays.asList("00:00 - verse|0", "00:00 - chorus|0"), AppScreens.rows(activity, "song.mp3"));
    }

    @Test
    public void sendOpensTaskTimerOnTheTracksListAndBackReturns() {
        loadTrack("song.mp3");
        addNote("intro");
        // Send opens the task timer on the loaded track's table, with its notes as the tasks.
        AppScreens.click(activity, R.id.sendTimerlButton);
        IntervalFragment timer = (IntervalFragment) AppScreens.current(activity);
        assertEquals("song.mp3", ((TextView) timer.getView().findViewById(R.id.titleTextView2)).getText().toString());
        assertEquals(Collections.singletonList("00:00 - intro"), ((RecycleAdapter) ((RecyclerView) timer.getView().findViewById(R.id.tasksRecyclerView)).getAdapter()).getData());

        AppScreens.click(activity, R.id.startButton);
        // Finishing intro in the timer marks its row done.
        AppScreens.click(activity, R.id.doneButton);

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back returns to this same fragment instance, not a new one, with the track still loaded.
        assertEquals(notation, AppScreens.current(activity));
        assertEquals("song.mp3", ((TextView) notation.getView().findViewById(R.id.titleTextView2)).getText().toString());
        addNote("outro"); // the note that the timer finished stays done
        // The new note is stored open and first, and intro keeps the done flag the timer gave it.
        assertEquals(Arrays.asList("00:00 - outro|0", "00:00 - intro|1"), AppScreens.rows(activity, "song.mp3"));
    }

    @Test
    public void leavingTheScreenStopsThePositionTimerAndReleasesThePlayer() throws Exception {
        // Counts the timer threads while the first Notation screen is alive.
        long timers = liveTimers();
        AppScreens.open(activity, R.id.nav_delay);
        // Leaving releases the player, which ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(notation.mediaPlayer).getState());
        AppScreens.open(activity, R.id.nav_notation);
        AppScreens.open(activity, R.id.nav_delay);
        // After a second visit and a second leave there is one thread fewer than at the start, so
        // both screens' timers ended and none was left running.
        assertEquals(timers - 1, liveTimers());
    }

    private long liveTimers() throws InterruptedException {
        Thread.sleep(300); // a cancelled timer's thread ends
        // java.util.Timer names its threads "Timer-" followed by a number, so this counts live
        // timers of that kind.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void withNoTrackTheHelpShowsAndNothingIsWritten() throws Exception {
        assertEquals("Start by loading a track", notation.taskList.get(0));
        // With no track loaded, the list holds seven help lines.
        assertEquals(7, notation.taskList.size());
        // Add is disabled, yet a click still reaches its handler, which answers with a toast.
        assertFalse(notation.getView().findViewById(R.id.addNoteButton).isEnabled());
        AppScreens.click(activity, R.id.addNoteButton);
        assertEquals("No track loaded", ShadowToast.getTextOfLatestToast());
        AppScreens.swipe(activity, notation.notesRecyclerView, 0, false);
        // Swiping a help line removes it from the list only: no table is created, so
        // android_metadata is the only table.
        assertEquals(6, notation.taskList.size());
        assertEquals(Collections.singletonList("android_metadata"), AppScreens.tables(activity));
    }
}
