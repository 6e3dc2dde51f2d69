/*
 * Callback that reports a selection by its position in a list.
 */
package com.adapter.files;

public interface OnItemClickListener {
    void onSelect(int position);
}
