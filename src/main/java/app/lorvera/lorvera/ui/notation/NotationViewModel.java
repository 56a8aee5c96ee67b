/*
 * Holds one observable text value, set once to a fixed string when the view model is created and
 * handed out read-only through getText.
 */
package app.lorvera.lorvera.ui.notation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotationViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public NotationViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
