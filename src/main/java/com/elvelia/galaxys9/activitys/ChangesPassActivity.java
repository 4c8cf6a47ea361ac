/*
 * Reuses the pattern check screen to change the pattern. The flag is put on the launch intent
 * before the inherited onCreate runs, so it is present for all of that setup.
 */
package com.elvelia.galaxys9.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Changes the saved pattern. The pattern check screen verifies the current pattern first; after a
 * match, the next screen is pattern setup instead of keypad setup, and that screen saves the new
 * pattern.
 */
public class ChangesPassActivity extends CheckPasscodeActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This flag makes the check screen verify pass_save and open the next screen on a match.
        getIntent().putExtra("checkPatternToSetKeyPass", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivity(Intent intent) {
        // The given intent is discarded: every start from this screen opens SetKeypadForS8, with
        // none of the caller's extras.
        super.startActivity(new Intent(this, SetKeypadForS8.class));
    }
}
