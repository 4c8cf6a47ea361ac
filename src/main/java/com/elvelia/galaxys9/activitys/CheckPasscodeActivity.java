/*
 * Verifies a drawn pattern against an expected pattern string, either the saved pass_save or one
 * passed in, and then applies one lock-setting change. The listener turns each completed drawing
 * into a string in passPatternDraw, and nothing is compared until the check button is pressed.
 * Launch flags choose the action after a match and are tested in the order isDisablePass,
 * isEnableLock, isDisableLock, checkPatternToSetKeyPass. A banner ad is loaded at startup.
 */
package com.elvelia.galaxys9.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.google.android.gms.ads.AdView;
import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.utils.AdsUtils;
import com.elvelia.galaxys9.utils.Method;

import java.util.List;

public class CheckPasscodeActivity extends Activity implements View.OnClickListener{
    private SharedPreferences sharedPreferences;
    private PatternLockView mPatternLockView;
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Only a completed drawing updates passPatternDraw. onCleared leaves it as is, so
            // after clearPattern the last completed string stays until another drawing finishes.
            passPatternDraw = PatternLockUtils.patternToString(mPatternLockView, pattern);
        }

        @Override
        public void onCleared() {
        }
    };
    private SFUIRegularTextView tvWrong;
    private String mPassIntent = "", mPassConfirm = "";
    private Intent intent;
    private boolean isEnableLock, isDisablePass, isDisableLock, checkPatternToSetKeyPass;
    private Method method;
    private String passPatternDraw = "";
    private AdView mAdView;
    private AdsUtils adsUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_passcode_activity);
        findView();
    }

    private void findView() {
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        method = new Method(this);
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
        findViewById(R.id.tvCheckPass).setOnClickListener(this);
        tvWrong = findViewById(R.id.tvWrong);
        findViewById(R.id.imgBack).setOnClickListener(this);

        intent = getIntent();
        isEnableLock = intent.getBooleanExtra("enable_lock", false);
        isDisablePass = intent.getBooleanExtra("isDisablePass", false);
        isDisableLock = intent.getBooleanExtra("isDisableLock", false);
        checkPatternToSetKeyPass = intent.getBooleanExtra("checkPatternToSetKeyPass", false);

        // Verifying reads the saved pattern from preferences, and confirming a new pattern reads
        // it from the pass_code extra.
        if (isEnableLock || isDisablePass || isDisableLock || checkPatternToSetKeyPass) {
            mPassIntent = sharedPreferences.getString("pass_save", "");
        } else {
            mPassIntent = intent.getStringExtra("pass_code");
        }

        mAdView = findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.buildBannerAds(mAdView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCheckPass:
                // An empty string means no pattern has been completed since launch.
                if (passPatternDraw.equalsIgnoreCase("")) {
                    Toast.makeText(this, "Draw your pass", Toast.LENGTH_SHORT).show();
                } else if (mPassIntent.equalsIgnoreCase(passPatternDraw)) {
                    if (isDisablePass) {
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                    } else if (isEnableLock) {
                        // Unlike CheckKeyPadActivity, isEnableLock here sets enable_lock to true
                        // and stops no service.
                        method.SaveBoolean(true, "enable_lock", sharedPreferences);
                    } else if (isDisableLock) {
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                        method.SaveBoolean(false, "enable_lock", sharedPreferences);
                    } else if (checkPatternToSetKeyPass) {
                        startActivity(new Intent(this, SetKeyPadSettingActivity.class));
                    } else {
                        // Saving a new pattern sets pattern_lock and clears enable_keypad, the
                        // reverse of the keypad save; type_pass_save is not written.
                        method.SaveString(mPassIntent, "pass_save", sharedPreferences);
                        method.SaveBoolean(true, "enable_pass", sharedPreferences);
                        method.SaveBoolean(true, "pattern_lock", sharedPreferences);
                        method.SaveBoolean(false, "enable_keypad", sharedPreferences);
                    }
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A wrong pattern shows the warning, vibrates and clears the drawing, and the
                    // activity stays open for another try.
                    tvWrong.setVisibility(View.VISIBLE);
                    method.runVibrateShort(this);
                    mPatternLockView.clearPattern();
                }
                break;
            case R.id.imgBack:
                onBackPressed();
                finish();
                break;
        }
    }
}
