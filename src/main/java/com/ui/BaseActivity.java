package com.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.network.APIService;
import com.network.ApiServiceFactory;
import com.zenvitor.files.GeneralFunctions;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the MVP screens: sets the layout of getLayoutId(), creates the shared helpers and the
 * presenter, then calls initView(). The screen's requests are cleared in onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected GeneralFunctions generalFunc;
    protected APIService apiService;
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private BasePresenter basePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, before generalFunc exists, so getLayoutId must not use the
        // helpers.
        setContentView(getLayoutId());
        generalFunc = new GeneralFunctions(this);
        apiService = ApiServiceFactory.create(this, generalFunc);
        // The presenter exists before initView, which drives it.
        basePresenter = getPresenter();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Disposes pending requests before the views go, so their callbacks do not reach a
        // destroyed screen; clear lets the container be reused.
        compositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * The presenter created for this screen in onCreate.
     */
    public BasePresenter getBasePresenter() {
        return basePresenter;
    }

    /**
     * Creates the screen's presenter; called once, in onCreate.
     */
    public abstract BasePresenter getPresenter();

    /**
     * Layout resource set by onCreate before the helpers and the presenter are created.
     */
    public abstract int getLayoutId();

    /**
     * Binds the views; called in onCreate after the layout is set and the presenter created.
     */
    public abstract void initView();
}
