/*
 * Implemented by whatever HomeWatchClass should notify while its watch runs.
 */
package com.elvelia.galaxys9.callbacks;

/**
 * Told when the Home key (onHomePressed) or the recent-apps key (onHomeLongPressed) is pressed.
 */
public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
