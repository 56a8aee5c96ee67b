/*
 * Shows echo-delay times for a tempo in beats per minute, each in milliseconds: two bars, one bar,
 * two beats, one beat and note values down to 1/128. The tempo lives in setTempo, kept in 1..250,
 * and is restored from and saved to the default SharedPreferences under "tempo". It is changed by
 * the up and down buttons or by editing the bpm text. The seek bar picks normal, dotted or triplet
 * timing in delayType. Every change ends in calcDelays, which derives msPerBeat from both fields
 * and rewrites all eleven labels. A banner ad is also loaded when the view is created.
 */
package app.lorvera.lorvera.ui.delay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class DelayFragment extends Fragment implements View.OnClickListener{

    private DelayViewModel delayViewModel;
    TextView bpmTextView;
    int setTempo;
    TextView bar2;
    TextView bar1;
    TextView beat2;
    TextView beat1;
    TextView beat12;
    TextView beat14;
    TextView beat18;
    TextView beat116;
    TextView beat132;
    TextView beat164;
    TextView beat1128;
    SharedPreferences preferences;
    SeekBar delaySwitch;

    /**
     * Milliseconds for one beat under the chosen timing. Only calcDelays writes it, and every
     * label is a multiple or fraction of it.
     */
    double msPerBeat = 0;


    /**
     * One of "normal", "dotted" or "triplet", and calcDelays compares against these exact strings.
     */
    String delayType = "normal";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        delayViewModel =
                ViewModelProviders.of(this).get(DelayViewModel.class);
        View root = inflater.inflate(R.layout.fragment_delay, container, false);


        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = root.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());


        Button btnUp = root.findViewById(R.id.upButton);
        Button btnDown = root.findViewById(R.id.downButton);

        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);

        bar2 = root.findViewById(R.id.bar2TextView);
        bar1 = root.findViewById(R.id.bar1TextView);
        beat2 = root.findViewById(R.id.beat2TextView);
        beat1 = root.findViewById(R.id.beat1TextView);
        beat12 = root.findViewById(R.id.beat12TextView);
        beat14 = root.findViewById(R.id.beat14TextView);
        beat18 = root.findViewById(R.id.beat18TextView);
        beat116 = root.findViewById(R.id.beat116TextView);
        beat132 = root.findViewById(R.id.beat132TextView);
        beat164= root.findViewById(R.id.beat164TextView);
        beat1128 = root.findViewById(R.id.beat1128TextView);

        bpmTextView = root.findViewById(R.id.bpmTextView);


        delaySwitch = root.findViewById(R.id.delaySwitch);
        delaySwitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seek bar positions 0, 1 and 2 map to the three timings, and any other value
                // leaves delayType as it was. Only the type is stored here, and the labels are
                // recomputed when the touch ends.
                switch (i) {
                    case 0:
                        delayType = "normal";
                        break;
                    case 1:
                        delayType = "dotted";
                        break;
                    case 2:
                        delayType = "triplet";
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                calcDelays();
            }
        });

        // This one preferences object is reused for all later saves.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // 140 is the tempo used when nothing has been saved yet.
        setTempo = preferences.getInt("tempo", 140);
        // Set before the watcher below is attached, so this does not trigger a recalculation or a
        // save. calcDelays is called explicitly further down.
        bpmTextView.setText(Integer.toString(setTempo));

        bpmTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is ignored, keeping the previous tempo and labels.
                if (s.length() > 0) {
                    int editTextValue = Integer.parseInt(s.toString());
                    // Out-of-range input is clamped for calculation and saving, while the typed
                    // text stays as entered. For example, 300 is used as 250 and 0 as 1.
                    if (editTextValue < 1) {
                        setTempo = 1;
                    } else if (editTextValue > 250) {
                        setTempo = 250;
                    } else setTempo = editTextValue;
                    calcDelays();
                    preferences.edit().putInt("tempo", setTempo).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fills the labels once from the restored tempo and the default normal timing.
        calcDelays();


        delayViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });
        return root;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.upButton:
                // Each step is one bpm and stops at 250. setText also fires the text watcher,
                // which reaches the same tempo, recalculates and saves again.
                if (setTempo < 250) {
                    setTempo += 1;
                    bpmTextView.setText(Integer.toString(setTempo));
                    calcDelays();
                    preferences.edit().putInt("tempo", setTempo).apply();
                }
                break;
            case R.id.downButton:
                // Stops at 1, which keeps the divisor in calcDelays above zero.
                if (setTempo > 1) {
                    setTempo -= 1;
                    bpmTextView.setText(Integer.toString(setTempo));
                    calcDelays();
                    preferences.edit().putInt("tempo", setTempo).apply();
                }
                break;
        }
    }

    /**
     * Every shown write keeps setTempo in 1..250, so the divisor is never zero. At 120 bpm the
     * beat is 500 ms normal, 750 dotted and 333.333 triplet. Dotted is one and a half beats and
     * triplet two thirds. A bar is 4 beats, so normal at 120 gives 2000 ms per bar and 4000 ms
     * for two bars.
     */
    public void calcDelays() {


        // The numerators are 60000 ms per minute scaled by 1, 1.5 and 2/3. At 140 bpm normal this
        // gives about 428.571 ms.
        if (delayType.equals("normal")) {
            msPerBeat = 60000.0/setTempo;
        } else if (delayType.equals("dotted"))
        {
            msPerBeat = 90000.0/setTempo;
        }
        else if (delayType.equals("triplet")) {
            msPerBeat = 40000.0/setTempo;
        }




        // Rounds to 3 decimals, then trims trailing zeros and a bare dot: "500.000" becomes "500"
        // and "62.500" becomes "62.5". The format's locale is fixed, so the separator is always a
        // dot.
        String temp2bar = String.format(Locale.US, "%.3f", msPerBeat * 8);
        if (temp2bar.indexOf(".") >= 0) {
            temp2bar = temp2bar.replaceAll("0*$", "");
            temp2bar = temp2bar.replaceAll("\\.$", "");
        }
        bar2.setText(temp2bar + " ms");



        // Bar values multiply the beat, and note values divide it. At 140 bpm normal, one bar is 4
        // × 428.571... = 1714.286 ms.
        String temp1bar = String.format(Locale.US, "%.3f", msPerBeat * 4);
        if (temp1bar.indexOf(".") >= 0) {
            temp1bar = temp1bar.replaceAll("0*$", "");
            temp1bar = temp1bar.replaceAll("\\.$", "");
        }
        bar1.setText(temp1bar + " ms");


        String temp2 = String.format(Locale.US, "%.3f", msPerBeat * 2);
        if (temp2.indexOf(".") >= 0) {
            temp2 = temp2.replaceAll("0*$", "");
            temp2 = temp2.replaceAll("\\.$", "");
        }
        beat2.setText(temp2 + " ms");


        String temp1 = String.format(Locale.US, "%.3f", msPerBeat);
        if (temp1.indexOf(".") >= 0) {
            temp1 = temp1.replaceAll("0*$", "");
            temp1 = temp1.replaceAll("\\.$", "");
        }
        beat1.setText(temp1 + " ms");

        // From here each label is the beat divided by 2, 4, 8 and so on. At 140 bpm normal, 1/128
        // is 428.571... / 128 = 3.348 ms.
        String temp12 = String.format(Locale.US, "%.3f", msPerBeat / 2);
        if (temp12.indexOf(".") >= 0) {
            temp12 = temp12.replaceAll("0*$", "");
            temp12 = temp12.replaceAll("\\.$", "");
        }
        beat12.setText(temp12 + " ms");

        String temp14 = String.format(Locale.US, "%.3f", msPerBeat / 4);
        if (temp14.indexOf(".") >= 0) {
            temp14 = temp14.replaceAll("0*$", "");
            temp14 = temp14.replaceAll("\\.$", "");
        }
        beat14.setText(temp14 +" ms");

        String temp18 = String.format(Locale.US, "%.3f", msPerBeat / 8);
        if (temp18.indexOf(".") >= 0) {
            temp18 = temp18.replaceAll("0*$", "");
            temp18 = temp18.replaceAll("\\.$", "");
        }
        beat18.setText(temp18 + " ms");

        String temp116 = String.format(Locale.US, "%.3f", msPerBeat / 16);
        if (temp116.indexOf(".") >= 0) {
            temp116 = temp116.replaceAll("0*$", "");
            temp116 = temp116.replaceAll("\\.$", "");
        }
        beat116.setText(temp116 + " ms");

        String temp132 = String.format(Locale.US, "%.3f", msPerBeat / 32);
        if (temp132.indexOf(".") >= 0) {
            temp132 = temp132.replaceAll("0*$", "");
            temp132 = temp132.replaceAll("\\.$", "");
        }
        beat132.setText(temp132 + " ms");

        String temp164 = String.format(Locale.US, "%.3f", msPerBeat / 64);
        if (temp164.indexOf(".") >= 0) {
            temp164 = temp164.replaceAll("0*$", "");
            temp164 = temp164.replaceAll("\\.$", "");
        }
        beat164.setText(temp164 + " ms");

        // The labels range from 720000 ms (two bars at 1 bpm, dotted) down to 1.25 ms (this label
        // at 250 bpm, triplet).
        String temp1128 = String.format(Locale.US, "%.3f", msPerBeat / 128);
        if (temp1128.indexOf(".") >= 0) {
            temp1128 = temp1128.replaceAll("0*$", "");
            temp1128 = temp1128.replaceAll("\\.$", "");
        }
        beat1128.setText(temp1128 + " ms");

    }
}
