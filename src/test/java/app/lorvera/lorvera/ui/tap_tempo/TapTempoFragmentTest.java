/*
 * Robolectric tests drive the tap-tempo screen through AppScreens clicks, timing taps with real
 * sleeps so the shown BPM comes from wall-clock gaps. Each test starts from a freshly launched
 * activity with tap tempo open. Helpers read the BPM text, tap after a pause, reopen the screen
 * with a tempo set on the delay screen, and count sound-pool playbacks.
 */
package app.lorvera.lorvera.ui.tap_tempo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import app.lorvera.lorvera.AppScreens;
import app.lorvera.lorvera.MainActivity;
import app.lorvera.lorvera.R;
import app.lorvera.lorvera.ui.delay.DelayFragment;

@RunWith(RobolectricTestRunner.class)
public class TapTempoFragmentTest {

    MainActivity activity;
    TapTempoFragment tapTempo;

    @Before
    public void openTapTempo() {
        activity = AppScreens.launch();
        tapTempo = (TapTempoFragment) AppScreens.open(activity, R.id.nav_tap_tempo);
    }

    private String bpm() {
        return tapTempo.bpm.getText().toString();
    }

    /** Taps after a pause; the taps are timed by the real clock, as on a device. */
    private double tapAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        AppScreens.click(activity, R.id.tapButton);
        // The pattern rejects a comma decimal or more than two decimals, so a locale-formatted
        // value fails here with the text shown, not later in parseDouble.
        assertTrue(bpm(), bpm().matches("\\d+(\\.\\d{1,2})?"));
        return Double.parseDouble(bpm());
    }

    /**
     * Tap tempo is expected to pick up the tempo written into the delay screen's BPM field when it
     * is reopened, which the step-limit checks below rely on.
     */
    private TapTempoFragment openAt(String tempo) {
        DelayFragment delay = (DelayFragment) AppScreens.open(activity, R.id.nav_delay);
        ((TextView) delay.getView().findViewById(R.id.bpmTextView)).setText(tempo);
        return (TapTempoFragment) AppScreens.open(activity, R.id.nav_tap_tempo);
    }

    private int plays(ShadowSoundPool pool, int sound) {
        return pool.getResourcePlaybacks(sound).size();
    }

    @Test
    public void tapsGiveTheTempoAndRoundSavesItForDelayTimes() throws Exception {
        // 140 is the tempo shown before any tap.
        assertEquals("140", bpm());
        tapAfter(0);
        // One 700 ms gap gives 60000 / 700 = 85.71; the wide tolerance absorbs sleep overrun.
        assertEquals(85.71, tapAfter(700), 5);
        // 100 matches the mean of the 700 and 500 ms gaps: 60000 / 600.
        assertEquals(100, tapAfter(500), 6);
        // A 2600 ms pause is expected to reset the reading to exactly 0, so the next two taps
        // start a new measurement.
        assertEquals(0, tapAfter(2600), 0);
        tapAfter(0);
        String measured = String.valueOf(tapAfter(500));
        AppScreens.click(activity, R.id.roundButton);
        // The integer part of the double's text is expected, so 119.52 should show as 119.
        assertEquals(measured.split("\\.")[0], bpm());
        DelayFragment delay = (DelayFragment) AppScreens.open(activity, R.id.nav_delay);
        assertEquals(bpm(), ((TextView) delay.getView().findViewById(R.id.bpmTextView)).getText().toString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aCommaLocaleStillShowsAndReadsTheTempo() throws Exception {
        tapAfter(0);
        tapAfter(500);
        AppScreens.click(activity, R.id.upButton3);
        assertTrue(bpm(), bpm().matches("\\d+(\\.\\d{1,2})?"));
        AppScreens.click(activity, R.id.roundButton);
        assertTrue(bpm(), bpm().matches("\\d+"));
    }

    @Test
    public void theMetronomeTicksThenTocksAndStepsOnlyWhileStopped() throws Exception {
        // Steps are bounded: 140 goes up to 141, but 1 cannot go lower and 250 cannot go higher.
        AppScreens.click(activity, R.id.upButton3);
        assertEquals("141", bpm());
        tapTempo = openAt("1");
        AppScreens.click(activity, R.id.downButton3);
        assertEquals("1", bpm());
        tapTempo = openAt("250");
        AppScreens.click(activity, R.id.upButton3);
        assertEquals("250", bpm());

        // soundPool is private, so reflection reaches it; its shadow records each playback.
        Field field = TapTempoFragment.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(tapTempo));
        AppScreens.click(activity, R.id.metroButton);
        assertEquals("Stop Metronome", tapTempo.metroButton.getText().toString());
        // While the metronome runs, stepping leaves the tempo unchanged.
        AppScreens.click(activity, R.id.downButton3);
        assertEquals("250", bpm());
        Thread.sleep(1300); // the metronome runs on its own timer, one beat each 240 ms
        AppScreens.click(activity, R.id.metroButton);
        assertEquals("Start Metronome", tapTempo.metroButton.getText().toString());
        Thread.sleep(300); // a beat already under way ends
        int ticks = plays(pool, R.raw.tick);
        int tocks = plays(pool, R.raw.tock);
        assertTrue(ticks + tocks >= 5);
        // One tick opens each group of four beats, so 5 beats give (5 + 3) / 4 = 2 ticks.
        assertEquals((ticks + tocks + 3) / 4, ticks);
        Thread.sleep(500);
        assertEquals(ticks + tocks, plays(pool, R.raw.tick) + plays(pool, R.raw.tock));

        // Leaving for the tuner while running must stop the beats, as the counts after it show.
        AppScreens.click(activity, R.id.metroButton);
        AppScreens.open(activity, R.id.nav_tuner);
        Thread.sleep(300);
        int stopped = plays(pool, R.raw.tick) + plays(pool, R.raw.tock);
        Thread.sleep(500);
        assertEquals(stopped, plays(pool, R.raw.tick) + plays(pool, R.raw.tock));
    }
}
