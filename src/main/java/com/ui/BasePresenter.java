package com.ui;

/**
 * Marker of the presenters of the MVP screens ({@link BaseActivity}).
 */
public interface BasePresenter {
}
