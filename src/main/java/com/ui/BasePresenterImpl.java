package com.ui;

/**
 * Base of the presenters: holds the view it drives.
 */
public class BasePresenterImpl<V extends BaseView> {

    /**
     * Fixed at construction and never replaced.
     */
    private final V view;

    public BasePresenterImpl(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
