/*
 * Sets a pattern lock in two rounds: draw and tap Continue, then redraw and tap Continue again.
 * The listener turns each finished drawing into a string in pathPatternDraw. On the first
 * Continue, onClick moves that string into passInput and sets isCheckPass. On the second, it
 * compares the redraw against passInput. A match writes the pattern and three flags to the
 * pre_S8Lockscreen preferences through Method and closes; a mismatch vibrates and clears the grid
 * for another attempt.
 */
package com.elvelia.galaxys9.activitys;

import android.app.Activity;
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
import com.elvelia.galaxys9.customview.SFUIBoldTextView;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.utils.AdsUtils;
import com.elvelia.galaxys9.utils.Method;

import java.util.List;

public class SetKeypadForS8 extends Activity implements View.OnClickListener {
    private PatternLockView mPatternLockView;
    /**
     * Empty until a drawing completes; it is emptied again by Draw again and after the first
     * round.
     */
    private String pathPatternDraw = "";
    /**
     * false during the first drawing, then true for the rest of the screen's life, because nothing
     * sets it back.
     */
    private boolean isCheckPass;
    private String passInput;
    private SharedPreferences sharedPreferences;
    private Method method;
    private SFUIBoldTextView tvSetPass;
    private SFUIRegularTextView tvWrong, tvDrawAgain, tvContinues;
    private AdsUtils adsUtils;
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_keypad_s8);
        findView();
    }

    private void findView() {
        method = new Method(this);
        // The same preferences file name must be used wherever these saved keys are read back.
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        tvSetPass = findViewById(R.id.tvSetPass);
        tvWrong = findViewById(R.id.tvWrong);
        tvDrawAgain = findViewById(R.id.tvDrawAgain);
        tvContinues = findViewById(R.id.tvContinues);

        findViewById(R.id.imgBack).setOnClickListener(this);
        mAdView = findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.buildBannerAds(mAdView);
        tvContinues.setOnClickListener(this);
        tvDrawAgain.setOnClickListener(this);
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            onBackPressed();
            finish();
        } else if (view.getId() == R.id.tvDrawAgain) {
            // Clears only the current attempt; a stored first pattern and the verify stage are
            // kept.
            pathPatternDraw = "";
            mPatternLockView.clearPattern();
        } else if (view.getId() == R.id.tvContinues) {
            if (pathPatternDraw.equalsIgnoreCase("")) {
                Toast.makeText(this, "Draw your pass", Toast.LENGTH_SHORT).show();
            } else if (!isCheckPass) {
                passInput = pathPatternDraw;
                isCheckPass = true;
                pathPatternDraw = "";
                tvSetPass.setText(R.string.verify_pass_s8);
                tvContinues.setText(R.string.verify);
                mPatternLockView.clearPattern();
                Toast.makeText(this, R.string.verify_pass_s8, Toast.LENGTH_SHORT).show();
            } else if (passInput.equalsIgnoreCase(pathPatternDraw)) {
                tvWrong.setVisibility(View.GONE);
                // Saves the pattern and sets enable_pass on, enable_keypad off and pattern_lock
                // on.
                method.SaveString(passInput, "pass_save", sharedPreferences);
                method.SaveBoolean(true, "enable_pass", sharedPreferences);
                method.SaveBoolean(false, "enable_keypad", sharedPreferences);
                method.SaveBoolean(true, "pattern_lock", sharedPreferences);
                Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // passInput is kept, so the next attempt is checked against the same first
                // pattern.
                tvWrong.setVisibility(View.VISIBLE);
                method.runVibrateShort(this);
                mPatternLockView.clearPattern();
                Toast.makeText(this, R.string.draw_try, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Converts the finished dot list to a string with PatternLockUtils; the other
            // callbacks leave state alone.
            pathPatternDraw = PatternLockUtils.patternToString(mPatternLockView, pattern);
        }

        @Override
        public void onCleared() {

        }
    };
}
