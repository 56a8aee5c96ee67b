/*
 * Inflates the tuner layout and gets a TunerViewModel scoped to this fragment. The view has no
 * click handlers and shows no data from the model.
 */
package app.lorvera.lorvera.ui.tuner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.lorvera.lorvera.R;

public class TunerFragment extends Fragment {

    private TunerViewModel tunerViewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        tunerViewModel =
                ViewModelProviders.of(this).get(TunerViewModel.class);
        View root = inflater.inflate(R.layout.fragment_tuner, container, false);
        // The callback is empty, so changes to the model's text are observed but never shown.
        tunerViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
            }
        });
        return root;
    }
}
