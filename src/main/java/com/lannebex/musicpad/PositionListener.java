/*
 * Callback that receives a row and column position.
 */
package com.lannebex.musicpad;

public interface PositionListener {
    public void onPositionChanged(int row, int column);
}
