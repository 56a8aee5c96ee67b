/*
 * Turns taps on a button into a tempo in beats per minute and runs a metronome at the tempo shown.
 * The bpm text view is the shared state: tapping writes it, the round, up and down buttons rewrite
 * it, and the metronome parses it when started. A rounded-down tempo is stored under the
 * preference key "tempo" and shown when the view is created, with 140 as the default. onCreateView
 * must run before any click, because it binds the views, sound pool and preferences the handlers
 * use. onPause stops the timer, and onDestroyView releases the sounds.
 */
package app.lorvera.lorvera.ui.tap_tempo;

import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.lorvera.lorvera.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TapTempoFragment extends Fragment implements View.OnClickListener{
    public static final String ID = "TapTempoFragment";

    //tap tempo variables
    TextView bpm;
    Button tapButton;
    /**
     * Counts the taps in the current measurement; 0 means the next tap starts a new one.
     */
    int tapCount;
    Button roundButton;
    int round;
    double bpmCalc;
    Integer bpmTemp;
    String bpmText;
    Button metroButton;
    /**
     * nanoTime of the first tap in the measurement; tapTime holds the latest tap.
     */
    long start;
    long tapTime;
    double timePassed;
    double bpmTempDouble;

    //metronome variables
    private SoundPool soundPool;
    int sound1;
    int sound2;
    /**
     * Position 0 to 3 in the four-beat pattern that Tick plays.
     */
    int soundPlay;
    /**
     * Time of the previous tap, which the tap handler uses to detect a long pause.
     */
    long lastSplit;
    /**
     * True while the metronome is marked as running; pressing metroButton toggles it.
     */
    boolean metro = false;
    /**
     * Period between ticks, in milliseconds.
     */
    int timerTick;
    Timer timer;
    TimerTask tt;
    double bpmforMet;
    Button upButton;
    Button downButton;


    private ShareViewModel shareViewModel;
    SharedPreferences preferences;



    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        shareViewModel =
                ViewModelProviders.of(this).get(ShareViewModel.class);
        View root = inflater.inflate(R.layout.fragment_tap_tempo, container, false);


        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // The initialization listener does nothing, and the banner request is sent straight after
        // it.
        AdView mAdView = root.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        // SoundPool.Builder and AudioAttributes need API 21, so older devices use the deprecated
        // constructor on the music stream. Two streams let a tick and a tock overlap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool= new SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(attrs)
                    .build();

        }
        else{
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,0);
        }

        // load works asynchronously; Tick plays the ids it returns.
        sound1 = soundPool.load(getActivity(),R.raw.tick,1);
        sound2 = soundPool.load(getActivity(),R.raw.tock,1);

        preferences =  PreferenceManager.getDefaultSharedPreferences(getActivity());

        metro = false;

        //initialise for tap tempo
        bpm = root.findViewById(R.id.bpmTextView);
        tapButton = root.findViewById(R.id.tapButton);
        tapButton.setOnClickListener(this);
        tapCount = 0;
        roundButton = root.findViewById(R.id.roundButton);
        roundButton.setOnClickListener(this);
        metroButton = root.findViewById(R.id.metroButton);
        metroButton.setOnClickListener(this);
        upButton = root.findViewById(R.id.upButton3);
        upButton.setOnClickListener(this);
        downButton = root.findViewById(R.id.downButton3);
        downButton.setOnClickListener(this);


        //show last used tempo
        bpm.setText(Integer.toString(preferences.getInt("tempo",140)));
        // The observer's callback is empty, so the view model's text never reaches the layout.
        shareViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });
        return root;
    }


    // plays one accented tick followed by three tocks
    private void Tick() {
        // Runs on the Timer's background thread. Starting the metronome resets soundPlay to 0, so
        // each run opens with the accented sound1.
        if(soundPlay == 0){
            soundPool.play(sound1,1,1,0,0,1);
            soundPlay++;
        }
        else{
            soundPool.play(sound2,1,1,0,0,1);
            if(soundPlay < 3){soundPlay++;}
            else{soundPlay =0;}
        }
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.tapButton:


                // The first tap only records the time, because a tempo needs at least two taps.
                if(tapCount == 0){
                    tapTime = System.nanoTime();
                    start = tapTime;
                    tapCount++;
                }
                else{
                    tapCount++;
                    lastSplit = tapTime;
                    tapTime = System.nanoTime();
                    // Integer division truncates to whole milliseconds since the first tap. For
                    // example, four taps over 1500 ms give 3 / 1.5 * 60 = 120 bpm.
                    timePassed = (tapTime - start)/1000000;
                    // tapCount taps span tapCount - 1 beats
                    bpmCalc = ((double)(tapCount - 1) /(timePassed/1000)) *60;
                    // The text parsed here is the value shown before this tap, so round and the
                    // saved tempo come from that earlier reading; the display is rewritten below.
                    // If parsing fails, round keeps its old value, and that value is saved.
                    bpmText = bpm.getText().toString();

                    //round down and show
                    bpmText = bpmText.split("\\.")[0];
                    try {
                        round = Integer.parseInt(bpmText);
                        bpmText = Integer.toString(round);
                        bpm.setText(bpmText);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    preferences.edit().putInt("tempo", round).apply();

                    // a pause longer than 2.5 s starts a new measurement
                    if(((tapTime - lastSplit)/1000000) > 2500) {
                        // For example, taps 3 s apart show 0 and throw away bpmCalc, and the next
                        // tap starts a fresh measurement.
                        tapCount = 0;
                        tapTime = 0;
                        bpm.setText("0");
                    }
                    else {
                        // Shows at most two decimals, with a dot whatever the locale, and strips
                        // trailing zeros: 120.50 shows as "120.5" and 120.00 as "120".
                        String formatted = String.format(Locale.US, "%.2f", bpmCalc);
                        if(formatted.indexOf(".")>=0) {
                            formatted = formatted.replaceAll("0*$", "");
                            formatted = formatted.replaceAll("\\.$", "");
                        }
                        bpm.setText(formatted);
                    }
                }

                break;

            case R.id.roundButton:
                // Drops everything after the first dot, so "120.5" becomes 120. This value is also
                // saved as the tempo shown on the next launch; unlike the tap branch, the parse is
                // not guarded here.
                bpmText = bpm.getText().toString();
                //round down
                bpmText = bpmText.split("\\.")[0];
                round = Integer.parseInt(bpmText);
                bpmText = Integer.toString(round);
                bpm.setText(bpmText);

              preferences.edit().putInt("tempo", round).apply();
                break;
            case R.id.metroButton:


                // The metro flag, not the button label, decides which branch runs.
                if(metro){
                    metro = false;
                    metroButton.setText("Start Metronome");
                    Log.i("Metronome:", "Stopped");
                    try{
                        // The catch covers the case where no timer was ever created.
                        timer.cancel(); } catch (Exception e) {
                        Log.i("Exception", e.toString());

                    }
                }
                else {
                    metro = true;


                    // This class always writes the tempo text with a dot, so parseDouble can read
                    // it directly.
                    bpmforMet = Double.parseDouble(bpm.getText().toString());
                    metroButton.setText("Stop Metronome");
                    soundPlay = 0;
                    // With a tempo of 0, as after a pause reset, metro is still set and the label
                    // still changes, but no timer is scheduled.
                    if (bpmforMet > 0) {
                        // The period in ms is 60000 / bpm. At 120 bpm, calcTick is 500000 and
                        // timerTick is 500; at 140 bpm, 428.57 rounds to 429.
                        Double calcTick = (1000/ (bpmforMet/60))*1000;
                        timerTick = (int) Math.round((calcTick/1000));
                        Log.i("calc tick time",Integer.toString(timerTick));
                        // A new Timer is created on each start, because a cancelled Timer cannot
                        // schedule tasks again.
                        timer = new Timer();
                        tt = new TimerTask() {
                            @Override
                            public void run() {
                                Tick();
                            }
                        };

                        // A fixed-delay schedule with no initial delay, so the accent plays at
                        // once.
                        timer.schedule(tt, 0, timerTick);
                        Log.i("Metronome:", "Started");
                    }
                }

                break;

            case R.id.downButton3:
                // Here the label acts as the running flag, so the tempo can only change while the
                // metronome is stopped.
                if(metroButton.getText().toString().equals("Start Metronome") ) {
                    bpmTempDouble = Double.parseDouble(bpm.getText().toString());
                    // Only values above 1 are lowered: 1 stays at 1, and 1.5 becomes 0.5.
                    if ( bpmTempDouble > 1) {
                        bpmTempDouble = bpmTempDouble - 1;
                        // Uses the same two-decimal formatting as the tap result, trimming
                        // trailing zeros and a bare dot.
                        String formatted = String.format(Locale.US, "%.2f", bpmTempDouble);
                        if(formatted.indexOf(".")>=0) {
                            formatted = formatted.replaceAll("0*$", "");
                            formatted = formatted.replaceAll("\\.$", "");
                        }
                        bpm.setText(formatted);
                    }
                }

                break;
            case R.id.upButton3:
                if(metroButton.getText().toString().equals("Start Metronome")) {
                    bpmTempDouble = Double.parseDouble(bpm.getText().toString());
                    // Only values below 250 are raised: 250 stays at 250, and 249.5 becomes 250.5.
                    if ( bpmTempDouble < 250 ) {
                        bpmTempDouble = bpmTempDouble + 1;
                        String formatted = String.format(Locale.US, "%.2f", bpmTempDouble);
                        if(formatted.indexOf(".")>=0) {
                            formatted = formatted.replaceAll("0*$", "");
                            formatted = formatted.replaceAll("\\.$", "");
                        }
                        bpm.setText(formatted);
                    }
                }

                break;
        }


    }

    @Override
    public void onPause(){
        super.onPause();

        // Stops ticking when the fragment leaves the foreground, and shows the metronome as
        // stopped. The timer is null if the metronome never started.
        try{
        timer.cancel();} catch (Exception e) {
            e.printStackTrace();
        }
        metro = false;
        metroButton.setText("Start Metronome");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each new view loads its own sounds, so this view's pool is released with it.
        soundPool.release();
    }

}
