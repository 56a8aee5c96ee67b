/*
 * Tests the delay-time screen. Eleven rows, from two bars down to a 1/128 beat, follow the tempo
 * field; the tempo is clamped and stored in shared preferences under "tempo"; and a three-position
 * seek bar scales every row. delays strips the " ms" suffix so rows compare as plain numbers.
 */
package app.lorvera.lorvera.ui.delay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.lorvera.lorvera.AppScreens;
import app.lorvera.lorvera.MainActivity;
import app.lorvera.lorvera.R;

@RunWith(RobolectricTestRunner.class)
public class DelayFragmentTest {

    /**
     * Rows run from longest to shortest, each half of the one before, in the same order as the
     * figures asserted below.
     */
    static final int[] ROWS = {R.id.bar2TextView, R.id.bar1TextView, R.id.beat2TextView, R.id.beat1TextView,
            R.id.beat12TextView, R.id.beat14TextView, R.id.beat18TextView, R.id.beat116TextView,
            R.id.beat132TextView, R.id.beat164TextView, R.id.beat1128TextView};

    MainActivity activity;
    DelayFragment delay;

    @Before
    public void openDelayTimes() {
        activity = AppScreens.launch();
        delay = (DelayFragment) AppScreens.open(activity, R.id.nav_delay);
    }

    private List<String> delays() {
        List<String> shown = new ArrayList<>();
        for (int row : ROWS) {
            shown.add(((TextView) delay.getView().findViewById(row)).getText().toString().replace(" ms", ""));
        }
        return shown;
    }

    private void switchTo(int position) {
        delay.delaySwitch.setProgress(position);
        // Only onStopTrackingTouch applies the switch, so it is called after setProgress, as the
        // end of a drag would call it.
        shadowOf(delay.delaySwitch).getOnSeekBarChangeListener().onStopTrackingTouch(delay.delaySwitch);
    }

    private int storedTempo() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("tempo", 0);
    }

    @Test
    public void delaysFollowTheTempoAndTheSwitch() {
        assertEquals("140", delay.bpmTextView.getText().toString());
        // At the default 140 bpm a beat is 60000/140 ms, and the two-bar row is eight beats:
        // 3428.571 ms.
        assertEquals("3428.571", delays().get(0));
        delay.bpmTextView.setText("120");
        // At 120 bpm a beat is 500 ms and two bars are 4000 ms; rows keep at most three decimals,
        // so 7.8125 shows as 7.813.
        assertEquals(Arrays.asList("4000", "2000", "1000", "500", "250", "125", "62.5", "31.25", "15.625",
                "7.813", "3.906"), delays());
        assertEquals(120, storedTempo());

        // Setting the progress without ending a touch leaves the delays unchanged.
        delay.delaySwitch.setProgress(1);
        assertEquals("500", delays().get(3));
        switchTo(1);
        // Position 1 multiplies every row by 1.5, so a beat at 120 bpm becomes 750 ms.
        assertEquals(Arrays.asList("6000", "3000", "1500", "750", "375", "187.5", "93.75", "46.875", "23.438",
                "11.719", "5.859"), delays());
        switchTo(2);
        // Position 2 multiplies every row by two thirds, so a beat becomes 333.333 ms.
        assertEquals(Arrays.asList("2666.667", "1333.333", "666.667", "333.333", "166.667", "83.333",
                "41.667", "20.833", "10.417", "5.208", "2.604"), delays());
        switchTo(0);
        assertEquals("500", delays().get(3));
    }

    @Test
    public void theTempoStaysWithinOneTo250() {
        delay.bpmTextView.setText("300");
        // A typed 300 is held to 250 bpm, giving a 240 ms beat.
        assertEquals("240", delays().get(3));
        AppScreens.click(activity, R.id.upButton);
        assertEquals(250, storedTempo());
        AppScreens.click(activity, R.id.downButton);
        assertEquals("249", delay.bpmTextView.getText().toString());
        assertEquals(249, storedTempo());

        delay.bpmTextView.setText("0");
        // A typed 0 is held to 1 bpm, giving a 60000 ms beat.
        assertEquals("60000", delays().get(3));
        AppScreens.click(activity, R.id.downButton);
        assertEquals(1, storedTempo());
        AppScreens.click(activity, R.id.upButton);
        assertEquals("2", delay.bpmTextView.getText().toString());
        assertEquals("30000", delays().get(3));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aCommaLocaleStillShowsTrimmedDelays() {
        delay.bpmTextView.setText("120");
        assertEquals("62.5", delays().get(6));
    }
}
