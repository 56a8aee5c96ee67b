/*
 * Holds one fixed string in LiveData, set in the constructor and exposed as read-only LiveData.
 * TunerFragment observes it without using the value.
 */
package app.lorvera.lorvera.ui.tuner;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TunerViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public TunerViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is send fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
