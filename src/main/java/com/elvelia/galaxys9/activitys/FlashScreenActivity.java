/*
 * Splash screen that plays an animated GIF and, 1200 ms later, opens either the permission screen
 * or the main screen and finishes itself. The choice reads the "request_permisson" flag in the
 * "pre_S8Lockscreen" preferences, which PermissionActivity sets to true when the user starts. A
 * single Handler posts the delayed step so onDestroy can cancel it.
 */
package com.elvelia.galaxys9.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elvelia.galaxys9.MainActivity;
import com.elvelia.galaxys9.R;

public class FlashScreenActivity extends Activity {
    private ImageView imgLoading;
    private SharedPreferences sharedPreferences;
    /**
     * One Handler for the activity's lifetime, so the removeCallbacksAndMessages call in onDestroy
     * reaches the runnable posted in onCreate.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_flash_screen_activity);

        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        imgLoading = findViewById(R.id.imgLoading);
        // Both listener methods return false, so Glide itself handles a failed load and sets the
        // loaded GIF on the view.
        Glide.with(this)
                .asGif()
                .load(R.drawable.ic_gif2)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imgLoading);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The permission screen opens only on API 23 or higher while the flag is not yet
                // true. On API 22 with the flag false, or on any version with the flag true, the
                // main screen opens instead.
                if (!sharedPreferences.getBoolean("request_permisson", false)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(new Intent(FlashScreenActivity.this, PermissionActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(FlashScreenActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, 1200);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay opens nothing afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
