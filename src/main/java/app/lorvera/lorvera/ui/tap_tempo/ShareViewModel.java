/*
 * Holds one fixed string in LiveData, set in the constructor. TapTempoFragment observes it with an
 * empty callback, so the value is never used.
 */
package app.lorvera.lorvera.ui.tap_tempo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ShareViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public ShareViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is share fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
