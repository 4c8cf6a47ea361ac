/*
 * Onboarding screen with four tappable rows: grant runtime permissions through Dexter, allow
 * drawing over other apps through a dialog that opens system settings, open a manufacturer
 * auto-start screen, and start. Rows show a check or not-allowed icon as their step is done.
 * Starting works only on API 23 or higher once overlay drawing is allowed: it opens MainActivity,
 * saves "request_permisson" as true so the splash skips this screen later, and finishes. Otherwise
 * the overlay row shakes. Each onResume checks the overlay permission again after a delay so the
 * icon updates after the user returns from settings.
 */
package com.elvelia.galaxys9.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.florent37.viewanimator.ViewAnimator;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elvelia.galaxys9.MainActivity;
import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.customview.SFUIBoldTextView;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.utils.Method;
import com.elvelia.galaxys9.utils.PermissionUtils;

import java.util.List;

public class PermissionActivity extends Activity implements View.OnClickListener {

    private SFUIRegularTextView tvStart, tvAutoStart, tvGrantDrawOver, tvGrantPermission;
    private Dialog dialogDraw;
    private ImageView imgWelcome;
    private Method method;
    private SharedPreferences sharedPreferences;
    private PermissionUtils permissionUtils;
    private boolean isDrawOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_permission_activity);

        tvGrantPermission = findViewById(R.id.tvGrantPermission);
        tvGrantDrawOver = findViewById(R.id.tvGrantDrawOver);
        tvAutoStart = findViewById(R.id.tvAutoStart);
        tvStart = findViewById(R.id.tvStart);

        imgWelcome = findViewById(R.id.imgWelcome);

        tvGrantPermission.setOnClickListener(this);
        tvGrantDrawOver.setOnClickListener(this);
        tvAutoStart.setOnClickListener(this);
        tvStart.setOnClickListener(this);

        // Method writes the "request_permisson" flag through SaveBoolean, and PermissionUtils
        // reports overlay permission for the row icon.
        method = new Method(this);
        permissionUtils = new PermissionUtils(this);
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        // The dialog is built once here; tapping the overlay row only shows it.
        dialogDrawOver();
        // Sets the overlay row's first icon; onResume sets it again after its delay.
        if (permissionUtils.hasDrawOverLaysPermission()) {
            tvGrantDrawOver.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
        } else tvGrantDrawOver.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unallow, 0);

        // Same Glide call as the splash screen, with both listener methods returning false so
        // Glide handles the result itself.
        Glide.with(this)
                .asGif()
                .load(R.drawable.ic_s8_gif)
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
                .into(imgWelcome);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGrantDrawOver:
                dialogDraw.show();
                break;
            case R.id.tvGrantPermission:
                // Storage, camera and phone-state permissions are requested together. The check
                // icon is set once the check completes with all of them granted.
                Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // When any permission is denied, nothing changes; the row keeps its
                        // current icon and there is no failure icon.
                        if (report.areAllPermissionsGranted()) {
                            tvGrantPermission.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues at once, so the system permission dialog comes back without
                        // any explanation screen of this app's own.
                        token.continuePermissionRequest();
                    }
                }).check();
                break;
            case R.id.tvStart:
                // Below API 23 tapping start does nothing, but the splash screen sends users here
                // only on API 23 or higher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        startActivity(new Intent(this, MainActivity.class));
                        // Saved only on this path, so the splash screen keeps showing this
                        // activity until the user starts with overlay permission granted.
                        method.SaveBoolean(true, "request_permisson", sharedPreferences);
                        finish();
                    } else {
                        // A 500 ms linear shake of the overlay row points to the missing step
                        // instead of moving on.
                        ViewAnimator
                                .animate(tvGrantDrawOver)
                                .shake()
                                .interpolator(new LinearInterpolator())
                                .duration(500)
                                .start();
                    }
                }
                break;
            case R.id.tvAutoStart:
                addAutoStartup();
                break;
        }
    }

    private void dialogDrawOver() {
        dialogDraw = new Dialog(this);
        dialogDraw.setContentView(R.layout.dialog_grant_draw_overapps);
        dialogDraw.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        SFUIBoldTextView tvDrawOver = dialogDraw.findViewById(R.id.tvDrawOver);
        tvDrawOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "package:" URI with this app's package name opens the overlay-permission
                // page for this app.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                dialogDraw.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        // The icon shows the overlay permission 1000 ms after each resume, including the return
        // from the settings page opened by the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (permissionUtils.hasDrawOverLaysPermission()) {
                    tvGrantDrawOver.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
                } else tvGrantDrawOver.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unallow, 0);
            }
        }, 1000);
        super.onResume();
    }

    private void addAutoStartup() {

        try {
            Intent intent = new Intent();
            // Build.MANUFACTURER is compared case-insensitively with five manufacturer names, each
            // mapped to an explicit settings activity; any other value leaves the intent without a
            // component.
            String manufacturer = Build.MANUFACTURER;

            // Vendor-specific auto-start settings screens
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // The screen opens only when queryIntentActivities with MATCH_DEFAULT_ONLY finds at
            // least one activity, so a screen missing on the device is skipped without an error.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try in every case, so the row shows checked whether or not a settings
        // screen opened.
        tvAutoStart.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checked, 0);
    }

}
