/*
 * Holds a single fixed string as LiveData, set once in the constructor and never changed
 * afterwards.
 */
package app.lorvera.lorvera.ui.delay;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DelayViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public DelayViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is tools fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
