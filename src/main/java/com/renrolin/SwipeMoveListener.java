/*
 * Receives item moves and swipes as adapter positions from a touch callback.
 */
package com.renrolin;

public interface SwipeMoveListener {
    boolean onMove(int sourcePosition, int targetPosition);
    void onSwiped(int position);
}
