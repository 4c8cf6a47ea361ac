/*
 * Opens one phone screen or the camera torch on behalf of a lock overlay owned by GeneralService,
 * choosing the action from the "key_start" string extra. Each screen launcher starts its target
 * for a result, asks the service to hide the overlay with visibleLockNormal(false), and starts a
 * HomeWatchClass watcher. Pressing Home, or coming back from the launched screen, shows the
 * overlay again through the service; every path except the emergency dialer then ends the activity
 * through onFinish. A static sInstance exposes the running activity, and a static Camera with its
 * Parameters holds torch state across instances. The torch methods need getCamera to have filled
 * camera and params first, or they do nothing.
 */
package com.elvelia.galaxys9.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.callbacks.OnHomePressedListener;
import com.elvelia.galaxys9.services.GeneralService;
import com.elvelia.galaxys9.utils.HomeWatchClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ControlSmartActivity extends Activity {
    /**
     * Request codes 200 to 206 each tag one launcher; onActivityResult handles all seven in the
     * same branch, so their exact values only need to stay distinct from each other and from the
     * dialer's 12.
     */
    private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private static final int CALCULATOR_ACTIVITY_REQUEST_CODE = 201;
    private static final int ALARMMANAGER_ACTIVITY_REQUEST_CODE = 202;
    private static final int MUSIC_PLAYER_ACTIVITY_REQUEST_CODE = 203;
    private static final int FLIGHT_MODE_ACTIVITY_REQUEST_CODE = 204;
    private static final int AIRPLANE_MODE_ACTIVITY_REQUEST_CODE = 205;
    private static final int G3_MODE_ACTIVITY_REQUEST_CODE = 206;
    /**
     * Package and explicit activity class that build3G puts on its intent to reach the data-usage
     * screen.
     */
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String SETTINGS_CLASS_DATA_USAGE_SETTINGS = "com.android.settings.Settings$DataUsageSummaryActivity";
    /**
     * Holds the last answer of hasFlashFeature; it is overwritten on every call and not read
     * elsewhere here.
     */
    private boolean hasFlash;
    private static ControlSmartActivity sInstance;
    /**
     * Static, so a camera opened by one instance is seen by the next; only stopCamera, called from
     * onDestroy, releases it and sets it back to null.
     */
    private static Camera camera;
    /**
     * Filled by getCamera and re-read by turnOnFlash and turnOffFlash before each change;
     * addflashmode reads it as last stored, without asking the camera.
     */
    static Camera.Parameters params;
    private HomeWatchClass mHomeWatcherClass;
    private SharedPreferences sharedPreferences;
    /**
     * Per instance and false at start, while the camera is static, so a new activity always treats
     * the torch as off until checkflash turns it on.
     */
    private boolean isFlashOn;

    /**
     * Returns the running activity, set in onCreate; onFinish and onDestroy reset it to null, so
     * callers must check for null.
     */
    public static ControlSmartActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the watcher and startUp run, so getInstance already returns this
        // activity while a launcher is starting its screen.
        sInstance = this;
        // Created here but only started by a launcher after its screen has started; onFinish stops
        // it and drops the reference.
        mHomeWatcherClass = new HomeWatchClass(ControlSmartActivity.this);
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        // Short and long Home presses do the same thing: show the overlay with
        // visibleLockNormal(true) and finish. When the service instance is null, neither happens
        // and the activity stays open.
        mHomeWatcherClass.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                GeneralService generalService = GeneralService.getInstance();
                if (generalService != null) {
                    // Both calls share one try, so an exception from the service skips onFinish
                    // and the activity stays.
                    try {
                        generalService.visibleLockNormal(true);
                        onFinish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onHomeLongPressed() {
                GeneralService generalService = GeneralService.getInstance();
                if (generalService != null) {
                    try {
                        generalService.visibleLockNormal(true);
                        onFinish();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        // No layout is ever set, so the activity has no screen of its own; its only work is the
        // dispatch done by startUp.
        startUp();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the emergency dialer request
        if (requestCode == 12) {
            GeneralService generalService = GeneralService.getInstance();
            if (generalService != null) {
                try {
                    generalService.visibleLockNormal(true);
                    // Unlike the branch below, the activity is not finished here: the overlay
                    // comes back and the watcher stops, but the activity stays until Home or
                    // another result ends it.
                    mHomeWatcherClass.stopWatch();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } else if ((requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) || (requestCode == CALCULATOR_ACTIVITY_REQUEST_CODE)
                || (requestCode == ALARMMANAGER_ACTIVITY_REQUEST_CODE) || (requestCode == MUSIC_PLAYER_ACTIVITY_REQUEST_CODE)
                || (requestCode == FLIGHT_MODE_ACTIVITY_REQUEST_CODE) || (requestCode == G3_MODE_ACTIVITY_REQUEST_CODE)
                || (requestCode == AIRPLANE_MODE_ACTIVITY_REQUEST_CODE)) {
            // Returning from any of the seven launched screens calls visibleLock(true), stops the
            // watcher, then onFinish, which stops the same watcher again before clearing it.
            GeneralService generalService = GeneralService.getInstance();
            if (generalService != null) {
                try {
                    generalService.visibleLock(true);
                    mHomeWatcherClass.stopWatch();
                    onFinish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the shared static camera before the instance is cleared, so torch state does
        // not outlive the activity that opened it.
        stopCamera();
        // Cleared only when this object is still the registered one, so a newer instance that
        // already set sInstance in its onCreate keeps it.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    private void startUp() {
        // Keys match case-insensitively, so "Flash" and "FLASH" both reach buildFlash. A missing
        // or unknown key launches nothing and leaves the activity open with no layout.
        String bKey = this.getIntent().getStringExtra("key_start");
        if (bKey != null) {
            if (bKey.equalsIgnoreCase("calculator")) {
                buildCalculator();
            } else if (bKey.equalsIgnoreCase("alarm")) {
                buildAlarmclock();
            } else if (bKey.equalsIgnoreCase("start_camera_s8")) {
                buildCamera();
            } else if (bKey.equalsIgnoreCase("emergency")) {
                buildEmergencyDialer();
            } else if (bKey.equalsIgnoreCase("flash")) {
                buildFlash();
            } else if (bKey.equalsIgnoreCase("music")) {
                buildMusicPlayer();
            } else if (bKey.equalsIgnoreCase("filghtmode")) {
                // The key must be the text "filghtmode" as written (case aside) to reach this
                // launcher.
                buildFlightMode();
            } else if (bKey.equalsIgnoreCase("plane")) {
                buildPlaneMode();
            } else if (bKey.equalsIgnoreCase("3g")) {
                build3G();
            }
        }
    }

    /**
     * Can be called more than once: the watcher is stopped and set to null on the first call, so
     * later calls skip that step. Unlike onDestroy, sInstance is cleared here without checking
     * which instance is registered.
     */
    public void onFinish() {
        try {
            if (mHomeWatcherClass != null) {
                mHomeWatcherClass.stopWatch();
                mHomeWatcherClass = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
        sInstance = null;
    }

    /**
     * Every launcher follows the same order: start the screen for a result, then hide the overlay
     * and start watching Home, so a screen that fails to start leaves the lock shown. If the
     * service instance is null, nothing happens.
     */
    public void buildAlarmclock() {
        GeneralService generalService = GeneralService.getInstance();
        if (generalService == null) {
            return;
        }
        try {
            // Uses the platform set-alarm action string; if no app handles it, the start call
            // throws and the catch below leaves the overlay shown.
            Intent intentAlarmClock = new Intent("android.intent.action.SET_ALARM");
            intentAlarmClock.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intentAlarmClock, ALARMMANAGER_ACTIVITY_REQUEST_CODE);
            generalService.visibleLockNormal(false);
            mHomeWatcherClass.startWatch();
        } catch (Exception ex) {
            Log.e("", "", ex);
        }
    }

    /**
     * Opens the same airplane-mode settings action as buildFlightMode, but under request code 205;
     * onActivityResult treats both results alike.
     */
    public void buildPlaneMode() {
        GeneralService generalService = GeneralService.getInstance();
        if (generalService == null) {
            return;
        }
        try {
            Intent intentPlaneMode = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            intentPlaneMode.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intentPlaneMode, AIRPLANE_MODE_ACTIVITY_REQUEST_CODE);
            generalService.visibleLockNormal(false);
            mHomeWatcherClass.startWatch();
        } catch (Exception ex) {
            Log.e("", "", ex);
        }
    }

    /**
     * The data-usage screen is addressed by explicit component in the settings package. Only
     * ActivityNotFoundException is caught, and after it the overlay stays shown.
     */
    public void build3G() {
        GeneralService generalService = GeneralService.getInstance();
        if (generalService == null) {
            return;
        }
        try {
            // ACTION_MAIN with an explicit component opens that activity directly, without
            // matching on action or category.
            Intent in3G = new Intent(Intent.ACTION_MAIN, null);
            in3G.setComponent(new ComponentName(SETTINGS_PACKAGE, SETTINGS_CLASS_DATA_USAGE_SETTINGS));

            in3G.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(in3G, G3_MODE_ACTIVITY_REQUEST_CODE);
            generalService.visibleLockNormal(false);
            mHomeWatcherClass.startWatch();

        } catch (ActivityNotFoundException a) {
            Log.v("fff", "Data settings usage Activity is not present");
        }
    }

    /**
     * Request code 12 is the value onActivityResult matches for this dialer.
     */
    public void buildEmergencyDialer() {
        GeneralService generalService = GeneralService.getInstance();
        // Same start, hide and watch order as the other launchers, written as a nested check
        // instead of an early return.
        if (generalService != null) {
            try {
                startActivityForResult(new Intent("com.android.phone.EmergencyDialer.DIAL"), 12);
                generalService.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
            } catch (ActivityNotFoundException a) {
                Log.e("", "", a);
            }
        }

    }

    public void buildCamera() {
        GeneralService generalService = GeneralService.getInstance();
        if (generalService == null) {
            return;
        }
        try {

            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 200 puts the camera's return in the group branch of onActivityResult,
            // which shows the overlay again and finishes.
            startActivityForResult(cameraIntent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            generalService.visibleLockNormal(false);
            mHomeWatcherClass.startWatch();

        } catch (Exception ex) {
            Log.e("thunt", "Exception:", ex);
        }
    }

    public void buildFlightMode() {
        GeneralService generalService = GeneralService.getInstance();
        if (generalService == null) {
            return;
        }
        try {
            Intent intentFlightMode = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            intentFlightMode.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivityForResult(intentFlightMode, FLIGHT_MODE_ACTIVITY_REQUEST_CODE);
            generalService.visibleLockNormal(false);
            mHomeWatcherClass.startWatch();
        } catch (Exception ex) {
            Log.e("", "", ex);
        }
    }

    public void buildMusicPlayer() {
        GeneralService generalService = GeneralService.getInstance();
        if (generalService == null) {
            return;
        }
        try {
            // Uses the platform music-player action string; as with the other launchers, a start
            // failure is caught and the overlay stays.
            Intent intentMusic = new Intent("android.intent.action.MUSIC_PLAYER");

            intentMusic.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intentMusic, MUSIC_PLAYER_ACTIVITY_REQUEST_CODE);
            generalService.visibleLockNormal(false);
            mHomeWatcherClass.startWatch();
        } catch (Exception ex) {
            Log.e("", "", ex);
        }
    }

    /**
     * Picks the first installed package whose lowercased name contains "calcul", in the order
     * getInstalledPackages returns them. If none matches, nothing is launched and the overlay stays
     * shown.
     */
    public void buildCalculator() {
        GeneralService generalService = GeneralService.getInstance();
        if (generalService == null) {
            return;
        }
        try {
            // Holds at most one entry, because the loop breaks after the first match.
            ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
            PackageManager pm = getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            // Take the first installed package whose name looks like a calculator
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo packageInfo = packs.get(i);
                // Lowercased before matching, so a package named "com.android.Calculator2" becomes
                // "com.android.calculator2" and matches "calcul".
                String packageName = packageInfo.packageName.toLowerCase();
                if (!packageName.contains("calcul")) {
                    continue;
                }
                HashMap<String, Object> entry = new HashMap<String, Object>();
                // The label is stored, but only "packageName" is read back below.
                entry.put("appName", packageInfo.applicationInfo.loadLabel(pm));
                entry.put("packageName", packageInfo.packageName);
                data.add(entry);
                break;
            }
            if (data.size() > 0) {
                String launchPackageName = (String) data.get(0).get("packageName");
                // getLaunchIntentForPackage returns null for a package with no launcher activity;
                // setFlags then throws a NullPointerException, the catch below logs it, and the
                // overlay stays shown.
                Intent intentCalculator = pm.getLaunchIntentForPackage(launchPackageName);
                intentCalculator.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intentCalculator, CALCULATOR_ACTIVITY_REQUEST_CODE);
                generalService.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
            }
        } catch (Exception ex) {
            Log.e("", "", ex);
        }
    }

    /**
     * Opens the shared camera and shows a toast only when the device reports no flash. Switching
     * the torch happens later through checkflash; onDestroy releases the camera.
     */
    public void buildFlash() {
        // Unlike the launchers, this neither hides the overlay nor starts the Home watcher; it
        // only readies the camera for later checkflash calls.
        getCamera();
        checkflashsystem(this);
    }

    /**
     * Opens the camera only when none is held. If Camera.open or getParameters throws a
     * RuntimeException, the error is dropped; camera or params may then be null, and the torch
     * methods return early.
     */
    public static void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Shows the "on" icon when the stored parameters report torch mode, otherwise the "off" icon.
     * Any exception, such as params still being null, releases the camera and falls back to the
     * "off" icon.
     */
    public void addflashmode(ImageButton toggleButton) {
        try {
            String flashMode = params.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                toggleButton.setImageResource(R.drawable.ic_flash_on);
            } else {
                toggleButton.setImageResource(R.drawable.ic_flash_off);
            }
        } catch (Exception ex) {
            stopCamera();
            toggleButton.setImageResource(R.drawable.ic_flash_off);
        }
    }

    /**
     * Asks the package manager for FEATURE_CAMERA_FLASH on every call, using the application
     * context.
     */
    public Boolean hasFlashFeature(Context context) {
        hasFlash = context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        return hasFlash;
    }


    /**
     * Returns false after a short toast when the device reports no flash, true otherwise; callers
     * only get a result and no torch change.
     */
    public boolean checkflashsystem(Context context) {
        if (!hasFlashFeature(context)) {
            Toast.makeText(context, "no flash!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Flips the torch from the per-instance isFlashOn flag; id1 is the image shown when the torch
     * ends up on, id2 when it ends up off.
     */
    public void checkflash(ImageView toggleButton, int id1, int id2) {

        if (isFlashOn) {
            turnOffFlash(toggleButton, id1, id2);
        } else {
            turnOnFlash(toggleButton, id1, id2);
        }
    }

    private void turnOffFlash(ImageView toggleButton, int id1, int id2) {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            // Re-read from the camera so the change starts from its current settings, not the copy
            // stored by getCamera.
            params = camera.getParameters();

            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            camera.setParameters(params);

            // Preview is stopped after torch mode is set to off, the reverse of turnOnFlash, which
            // starts the preview after setting torch mode.
            camera.stopPreview();
            // Set only after the camera calls succeed; an exception from them reaches the caller
            // with the flag and icon unchanged.
            isFlashOn = false;
            toggleButtonImage(toggleButton, id1, id2);
        }
    }

    /**
     * Picks the image from the flag, so it must run after isFlashOn has been updated.
     */
    private void toggleButtonImage(ImageView toggleButton, int id1, int id2) {
        if (isFlashOn) {
            toggleButton.setImageResource(id1);
        } else {
            toggleButton.setImageResource(id2);
        }
    }

    private void turnOnFlash(ImageView toggleButton, int id1, int id2) {

        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
            toggleButtonImage(toggleButton, id1, id2);
        }

    }

    /**
     * Releases and clears only the camera; params and isFlashOn keep their values, and the next
     * getCamera refills params because camera is null again.
     */
    public void stopCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
