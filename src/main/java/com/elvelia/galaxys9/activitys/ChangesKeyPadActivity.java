/*
 * Reuses the keypad check screen to change the code. The flag is put on this screen's own launch
 * intent before the inherited onCreate runs, so it is already there for all of that setup.
 */
package com.elvelia.galaxys9.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Changes the saved keypad code. The keypad check screen verifies the current code in its saved
 * type first; after a match, the next screen is keypad setup instead of pattern setup, and the new
 * code is confirmed and saved from there.
 */
public class ChangesKeyPadActivity extends CheckKeyPadActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // This flag makes the check screen verify pass_save and open the next screen on a match.
        getIntent().putExtra("checkKeyPadToSetPattern", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void startActivity(Intent intent) {
        // The intent passed in is ignored: any start from this screen opens
        // SetKeyPadSettingActivity, without the caller's extras.
        super.startActivity(new Intent(this, SetKeyPadSettingActivity.class));
    }
}
