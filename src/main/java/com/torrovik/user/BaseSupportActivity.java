package com.torrovik.user;

import android.content.Context;
import android.os.Bundle;

import com.network.APIService;
import com.network.ApiServiceFactory;
import com.zenvitor.files.GeneralFunctions;

import io.reactivex.disposables.CompositeDisposable;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base of the screens that host SupportFragments (the home tabs). Like BaseActivity, it creates
 * the shared helpers in onCreate and clears the screen's requests in onDestroy.
 */
public abstract class BaseSupportActivity extends SupportActivity {

    /**
     * Created in onCreate, so subclasses may use them after super.onCreate has returned.
     */
    protected GeneralFunctions generalFunc;
    protected APIService apiService;
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helpers are created after super.onCreate, so a subclass can use generalFunc and
        // apiService only once super.onCreate has returned.
        super.onCreate(savedInstanceState);
        generalFunc = new GeneralFunctions(this);
        // The API service is built with generalFunc, so it must be created after it.
        apiService = ApiServiceFactory.create(this, generalFunc);
    }

    @Override
    protected void onDestroy() {
        // Drops the screen's pending requests so their callbacks never reach this destroyed
        // screen. clear, unlike dispose, leaves the container able to take new requests.
        compositeDisposable.clear();
        super.onDestroy();
    }

    public Context getActivityContext() {
        return this;
    }

    public GeneralFunctions getGeneralFunc() {
        return generalFunc;
    }
}
