/*
 * Tests the task-timer screen end to end. Task lists are tables in the "Tasks" database, and each
 * row carries a done flag that is 0 while a task is open and 1 once it is finished. Two minute
 * fields are clamped and remembered, and a countdown runs the first open task. Helpers press the
 * screen's own buttons and answer its dialogs, then the tests check both the views and the stored
 * rows.
 */
package app.lorvera.lorvera.ui.interval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.lorvera.lorvera.AppScreens;
import app.lorvera.lorvera.MainActivity;
import app.lorvera.lorvera.R;

@RunWith(RobolectricTestRunner.class)
public class IntervalFragmentTest {

    MainActivity activity;
    IntervalFragment timer;

    @Before
    public void openTaskTimer() {
        activity = AppScreens.launch();
        timer = (IntervalFragment) AppScreens.open(activity, R.id.nav_interval);
    }

    private String text(int id) {
        return ((TextView) timer.getView().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return timer.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A list is created through the load panel's create button and named in a dialog, and the new
     * list becomes the loaded one.
     */
    private void createList(String name) {
        AppScreens.click(activity, R.id.taskLoadButton);
        AppScreens.click(activity, R.id.createButton);
        AppScreens.answerDialog(timer.cInput, name, DialogInterface.BUTTON_POSITIVE);
    }

    private void addTask(String text) {
        AppScreens.click(activity, R.id.addButton);
        AppScreens.answerDialog(timer.input, text, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void withNoStoredListTheHelpShowsAndAddOpensNothing() {
        // With no list ever created, both the open list and the done list show help lines.
        assertEquals("no track loaded", text(R.id.titleTextView2));
        assertEquals("Load a track or Task List", timer.taskList.get(0));
        assertEquals(Collections.singletonList("Swipe right to delete"), timer.doneList);
        AppScreens.click(activity, R.id.addButton);
        // No dialog opens, so no task can be added to a list that does not exist.
        assertNull(ShadowDialog.getLatestDialog());
        AppScreens.click(activity, R.id.startButton);
        // Start stays on the list panel instead of showing the timer.
        assertTrue(shown(R.id.listLayout));
    }

    @Test
    public void listsAreCreatedLoadedAndDeleted() {
        // An empty name is refused with a toast and creates no table.
        createList("");
        assertEquals("No text entered", ShadowToast.getTextOfLatestToast());
        createList("scales");
        createList("songs");
        assertEquals("songs", text(R.id.titleTextView2));
        assertEquals("songs", text(R.id.timerTitleTextView));
        assertTrue(shown(R.id.listLayout) && !shown(R.id.loadLayout));
        assertEquals(Collections.emptyList(), timer.taskList);

        AppScreens.click(activity, R.id.taskLoadButton);
        // The load panel offers each created list by name and leaves out android_metadata.
        assertEquals(Arrays.asList("scales", "songs"), timer.tableList);
        AppScreens.click(activity, R.id.cancelButton);
        assertTrue(shown(R.id.listLayout) && !shown(R.id.loadLayout));
        AppScreens.click(activity, R.id.taskLoadButton);
        // Picking the first entry loads "scales" and returns to the list panel.
        timer.tableListView.performItemClick(null, 0, 0);
        assertEquals("scales", text(R.id.titleTextView2));
        assertTrue(shown(R.id.listLayout));

        AppScreens.click(activity, R.id.deleteListButton);
        AppScreens.answerDialog(null, null, DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete drops only the loaded list's table and brings back the help text.
        assertEquals(Arrays.asList("android_metadata", "songs"), AppScreens.tables(activity));
        assertEquals("no track loaded", text(R.id.titleTextView2));
        assertEquals("Load a track or Task List", timer.taskList.get(0));
    }

    @Test
    public void tasksAreAddedEditedMovedAndSwipedAway() throws Exception {
        createList("songs");
        addTask("");
        assertEquals("No text entered", ShadowToast.getTextOfLatestToast());
        addTask("scales");
        addTask("chords");
        addTask("solo");
        // Tasks are stored in the order they were added, each one open.
        assertEquals(Arrays.asList("scales|0", "chords|0", "solo|0"), AppScreens.rows(activity, "songs"));

        AppScreens.tapRow(timer.tasksRecyclerView, 1);
        // The positive button replaces the tapped task's text in place.
        AppScreens.answerDialog(timer.editInput, "arpeggios", DialogInterface.BUTTON_POSITIVE);
        AppScreens.tapRow(timer.tasksRecyclerView, 2);
        // The neutral button, with the text unchanged, moves the tapped task up one place, so solo
        // swaps with arpeggios.
        AppScreens.answerDialog(timer.editInput, "solo", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("scales|0", "solo|0", "arpeggios|0"), AppScreens.rows(activity, "songs"));

        AppScreens.swipe(activity, timer.tasksRecyclerView, 1, true);
        // Undo leaves the stored rows as they were; without undo the swiped task is removed.
        assertEquals(Arrays.asList("scales|0", "solo|0", "arpeggios|0"), AppScreens.rows(activity, "songs"));
        AppScreens.swipe(activity, timer.tasksRecyclerView, 1, false);
        assertEquals(Arrays.asList("scales|0", "arpeggios|0"), AppScreens.rows(activity, "songs"));

        AppScreens.click(activity, R.id.startButton);
        // Start then Done finishes scales, the first open task, and its row is rewritten as done
        // after the open ones.
        AppScreens.click(activity, R.id.doneButton);
        AppScreens.swipe(activity, timer.doneRecyclerView, 0, true);
        // Undoing a swipe on the done list keeps scales stored; the plain swipe next removes it.
        assertEquals(Arrays.asList("arpeggios|0", "scales|1"), AppScreens.rows(activity, "songs"));
        AppScreens.swipe(activity, timer.doneRecyclerView, 0, false);
        assertEquals(Collections.singletonList("arpeggios|0"), AppScreens.rows(activity, "songs"));
    }

    @Test
    public void minutesAreSteppedAndClampedAndKept() {
        // Ninety-five presses of the up button end at 120, the cap of the first minutes field.
        for (int i = 0; i < 95; i++) {
            AppScreens.click(activity, R.id.upButton2);
        }
        assertEquals("120", text(R.id.minsTextView));
        timer.minsTextView.setText("0");
        // Typed values outside the range are pulled back in: 0 becomes 1 and 150 becomes 120, and
        // a press down at 1 stays at 1.
        assertEquals("1", text(R.id.minsTextView));
        AppScreens.click(activity, R.id.downButton2);
        assertEquals("1", text(R.id.minsTextView));
        timer.minsTextView.setText("150");
        assertEquals("120", text(R.id.minsTextView));

        timer.minsTextView2.setText("0");
        AppScreens.click(activity, R.id.downButton4);
        assertEquals("1", text(R.id.minsTextView2));
        timer.minsTextView2.setText("45");
        AppScreens.click(activity, R.id.upButton4);
        // The second field is capped at 30: a typed 45 plus one press reads 30, and one press down
        // then leaves 29.
        assertEquals("30", text(R.id.minsTextView2));
        AppScreens.click(activity, R.id.downButton4);

        AppScreens.open(activity, R.id.nav_delay);
        // Leaving the screen and coming back builds a new fragment, which must show 120 and 29
        // again.
        timer = (IntervalFragment) AppScreens.open(activity, R.id.nav_interval);
        assertEquals("120", text(R.id.minsTextView));
        assertEquals("29", text(R.id.minsTextView2));
    }

    @Test
    public void theCountdownPausesContinuesAndMovesTheTaskWhenItEnds() {
        createList("songs");
        addTask("scales");
        addTask("chords");
        timer.minsTextView.setText("2");
        timer.minsTextView.setText(""); // the last minutes given stand
        AppScreens.click(activity, R.id.startButton);
        assertTrue(shown(R.id.timerLayout) && !shown(R.id.listLayout));
        assertEquals("scales", text(R.id.taskTextView));
        // The countdown starts from the two minutes typed, and after 5 seconds it shows 01:55.
        assertEquals("02:00", text(R.id.timeTextView));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("01:55", text(R.id.timeTextView));

        AppScreens.click(activity, R.id.pauseButton);
        assertEquals("Continue", text(R.id.pauseButton));
        // While paused, thirty seconds pass without the shown time changing.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("01:55", text(R.id.timeTextView));
        AppScreens.click(activity, R.id.pauseButton);
        assertEquals("Pause", text(R.id.pauseButton));
        // The remaining 115 seconds finish the count from 01:55.
        ShadowLooper.idleMainLooper(115, TimeUnit.SECONDS);

        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(timer.mediaPlayer).getState()); // the beep
        // When the count ends, the beep plays through, the list panel returns, and scales is
        // stored as done after the open chords.
        assertTrue(shown(R.id.listLayout) && !shown(R.id.timerLayout));
        assertEquals(Arrays.asList("chords|0", "scales|1"), AppScreens.rows(activity, "songs"));

        AppScreens.click(activity, R.id.startButton);
        // Exit leaves the timer without finishing chords, which stays the one open task.
        AppScreens.click(activity, R.id.exitButton);
        assertTrue(shown(R.id.listLayout) && !shown(R.id.timerLayout));
        assertEquals(Collections.singletonList("chords"), timer.taskList);

        addTask("solo");
        AppScreens.click(activity, R.id.startButton);
        AppScreens.click(activity, R.id.pauseButton);
        // Done works while paused and finishes chords.
        AppScreens.click(activity, R.id.doneButton);
        AppScreens.click(activity, R.id.startButton);
        // A new start counts again unpaused, this time for solo.
        assertEquals("Pause", text(R.id.pauseButton));
        AppScreens.open(activity, R.id.nav_delay); // leaving ends the count
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        // Three minutes after leaving is more than the two minutes set, yet solo stays open, so no
        // count finished it.
        assertEquals(Arrays.asList("solo|0", "scales|1", "chords|1"), AppScreens.rows(activity, "songs"));
    }
}
