/*
 * Base ViewModel holding a loading flag that subclasses raise around remote calls and that the UI
 * observes as read-only LiveData.
 */
package com.pelratro.ddzzs.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BaseViewModel extends ViewModel {

    protected MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public void setLoading(Boolean b) {
        this.loading.setValue(b);
    }
}
