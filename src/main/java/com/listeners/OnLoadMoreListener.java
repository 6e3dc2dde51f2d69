package com.listeners;

/**
 * Called when a paged list is scrolled to its end and the next page should be loaded.
 */
public interface OnLoadMoreListener {
    /**
     * Takes no arguments: the receiver itself keeps track of which page comes next.
     */
    void onLoadMore();
}
