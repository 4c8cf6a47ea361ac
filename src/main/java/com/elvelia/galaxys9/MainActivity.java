/*
 * Runs the settings screen of a lock screen, keeping every option in one private SharedPreferences
 * file and showing each as a switch or radio image. onCreate wires every row to the shared onClick
 * and asks for storage and camera permissions. onClick routes each tap by view id to a toggle, a
 * dialog helper, a store link or another activity. Four flags, enable_lock, enable_pass,
 * pattern_lock and enable_keypad, decide which verify or set activity a lock-related tap opens.
 * onResume repaints the switches, radios and the orientation and time labels from the stored
 * values, so whatever a launched activity changed shows when this screen returns.
 */
package com.elvelia.galaxys9;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.facebook.adx.custom.utils.RateUtil;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.elvelia.galaxys9.activitys.ChangesKeyPadActivity;
import com.elvelia.galaxys9.activitys.ChangesPassActivity;
import com.elvelia.galaxys9.activitys.CheckKeyPadActivity;
import com.elvelia.galaxys9.activitys.CheckPasscodeActivity;
import com.elvelia.galaxys9.activitys.SetKeyPadSettingActivity;
import com.elvelia.galaxys9.activitys.SetKeypadForS8;
import com.elvelia.galaxys9.activitys.SetWallpagerActivity;
import com.elvelia.galaxys9.customview.SFUIBoldTextView;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.services.GeneralService;
import com.elvelia.galaxys9.services.LockScreenService;
import com.elvelia.galaxys9.utils.AdsUtils;
import com.elvelia.galaxys9.utils.Method;

import java.util.List;

/**
 * Registered as the click listener for the rows in findView, so a row reacts only if onClick's
 * switch has a case for its id; a registered id with no case does nothing on tap.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private SFUIRegularTextView tv_OrientationDate, tv_timeLock;
    private ImageView swEnablePass, swEnableVibration, swEnableSound, swEnableLock, swCameraShortcut;
    private ImageView imgRdoPinLock, imgRdoPatternLock;
    private SFUIRegularTextView tvPinLock, tvPatternLock;
    /**
     * Built once in findView, played when sound is switched on and released in onDestroy; it can
     * be null, so every use checks it first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Helper that every save, share, rate, vibrate and wallpaper call in this class goes through,
     * always passing the preferences object below.
     */
    private Method method;
    /**
     * The one store this screen reads and writes; each key read in onResume is written by a toggle
     * or dialog in this class.
     */
    private SharedPreferences sharedPreferences;
    private AdView mAdView;
    /**
     * Built in findView and then handed to showInterstitiaAds after most navigation taps, so it
     * must exist before any of those taps.
     */
    private InterstitialAd mInterstitialAd;
    private AdsUtils adsUtils;

    /**
     * Order matters: the layout must be set before findView looks up views, and findView must
     * create the helpers and preferences before onResume reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RateUtil.show(this, 2);
        findView();
        requestPermission();
    }

    /**
     * Besides looking up views, this creates the helper, media player, preferences and ad objects,
     * so it must run before any click handler or onResume uses them.
     */
    private void findView() {
        method = new Method(this);
        // MediaPlayer.create returns null when the sound cannot be prepared, which is why
        // enableSound and onDestroy check for null.
        mediaPlayer = MediaPlayer.create(this, R.raw.screen_sound);
        // Every key this screen uses lives in this single file opened in private mode.
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        findViewById(R.id.rltWallpaper).setOnClickListener(this);
        findViewById(R.id.rltColorDateTime).setOnClickListener(this);
        findViewById(R.id.rltDateFormat).setOnClickListener(this);
        findViewById(R.id.rltLockSound).setOnClickListener(this);
        findViewById(R.id.rltVibration).setOnClickListener(this);
        findViewById(R.id.lnlSetTextSlide).setOnClickListener(this);
        findViewById(R.id.rltTimeLock).setOnClickListener(this);
        findViewById(R.id.rltShareWithFriend).setOnClickListener(this);
        findViewById(R.id.rltRate).setOnClickListener(this);
        findViewById(R.id.rltPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.lnlPreview).setOnClickListener(this);
        findViewById(R.id.rltSetPin).setOnClickListener(this);
        findViewById(R.id.lnlSetLockscreen).setOnClickListener(this);
        findViewById(R.id.rltChangePass).setOnClickListener(this);
        findViewById(R.id.rltChangeEmoji).setOnClickListener(this);
        findViewById(R.id.rltOrientationDate).setOnClickListener(this);
        findViewById(R.id.rltThemeLock).setOnClickListener(this);
        findViewById(R.id.rltTextToPhoto).setOnClickListener(this);
        findViewById(R.id.rltMyPhotoLock).setOnClickListener(this);
        findViewById(R.id.rltEmojiLock).setOnClickListener(this);
        findViewById(R.id.rltCameraShortcut).setOnClickListener(this);

        imgRdoPatternLock = findViewById(R.id.imgRdoPatternLock);
        tvPatternLock = findViewById(R.id.tvPatternLock);
        imgRdoPinLock = findViewById(R.id.imgRdoPinLock);
        tvPinLock = findViewById(R.id.tvPinLock);
        tv_OrientationDate = findViewById(R.id.tv_OrientationDate);
        swEnablePass = findViewById(R.id.swEnablePass);
        swEnableVibration = findViewById(R.id.swEnableVibration);
        swEnableLock = findViewById(R.id.swEnableLock);
        swEnableSound = findViewById(R.id.swEnableSound);
        tv_timeLock = findViewById(R.id.tv_timeLock);
        swCameraShortcut = findViewById(R.id.swCameraShortcut);

        // The banner and interstitial are built here, once, before any click can ask for an
        // interstitial to be shown.
        mAdView = findViewById(R.id.adView);
        mInterstitialAd = new InterstitialAd(this);
        adsUtils = new AdsUtils(this);
        adsUtils.buildBannerAds(mAdView);
        adsUtils.buildInterstitialAds(mInterstitialAd);

        // Acts only while the lock is enabled and the current mode is not already pattern.
        // Example: enable_lock true, enable_pass true, pattern_lock false, enable_keypad true
        // opens CheckKeyPadActivity with checkKeyPadToSetPattern, so the keypad code is verified
        // before switching; with enable_keypad false it opens SetKeypadForS8 instead.
        imgRdoPatternLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPreferences.getBoolean("enable_lock", false)) {
                    boolean isEnableSwitchPass = sharedPreferences.getBoolean("enable_pass", false);
                    boolean isPattern = sharedPreferences.getBoolean("pattern_lock", false);
                    if (!isPattern) {
                        boolean isEnableKeyPad = sharedPreferences.getBoolean("enable_keypad", false);
                        if (isEnableSwitchPass) {
                            if (isEnableKeyPad) {
                                Intent intent = new Intent(MainActivity.this, CheckKeyPadActivity.class);
                                intent.putExtra("checkKeyPadToSetPattern", true);
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(MainActivity.this, SetKeypadForS8.class));
                            }
                        }
                        // The radios flip at once even when the pass switch is off and nothing was
                        // launched; onResume repaints them from the stored flags when the screen
                        // returns.
                        imgRdoPatternLock.setImageResource(R.drawable.rdo_on);
                        imgRdoPinLock.setImageResource(R.drawable.rdo_off_final);
                    }
                }
            }
        });

        // Mirror of the pattern radio, gated on enable_keypad being false rather than on
        // pattern_lock. With the pass on, a current pattern is verified first through
        // CheckPasscodeActivity with checkPatternToSetKeyPass; otherwise SetKeyPadSettingActivity
        // opens directly.
        imgRdoPinLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isEnableKeyPad = sharedPreferences.getBoolean("enable_keypad", false);
                if (sharedPreferences.getBoolean("enable_lock", false)) {
                    if (!isEnableKeyPad) {
                        boolean isEnableSwitchPass = sharedPreferences.getBoolean("enable_pass", false);
                        boolean isPattern = sharedPreferences.getBoolean("pattern_lock", false);
                        if (isEnableSwitchPass) {
                            if (isPattern) {
                                Intent intent = new Intent(MainActivity.this, CheckPasscodeActivity.class);
                                intent.putExtra("checkPatternToSetKeyPass", true);
                                startActivity(intent);
                            } else {
                                startActivity(new Intent(MainActivity.this, SetKeyPadSettingActivity.class));
                            }
                        }
                        // Immediate visual swap only; the stored mode is decided by the launched
                        // activity and redrawn in onResume.
                        imgRdoPatternLock.setImageResource(R.drawable.rdo_off_final);
                        imgRdoPinLock.setImageResource(R.drawable.rdo_on);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each case reads the preferences fresh at tap time, so a change made by another activity
        // is seen without reloading.
        switch (view.getId()) {
            case R.id.rltDateFormat:
                setDateTimeFormat();
                break;
            case R.id.rltLockSound:
                enableSound();
                break;
            case R.id.rltMyPhotoLock:
                // Each store row passes only a package id; gotoStore builds the store links from
                // it.
                gotoStore("com.elvelia.galaxys9");
                break;
            case R.id.rltThemeLock:
                gotoStore("com.locker.lockscreentheme.themeforlock.patternlock.keypadlock");
                break;
            case R.id.rltTextToPhoto:
                gotoStore("com.textonphoto.photomaker.share");
                break;
            case R.id.rltPrivacyPolicy:
                // The policy address is handed to the helper together with this activity.
                method.readPolicy("https://policy.example/privacy-policy/", this);
                break;
            case R.id.rltOrientationDate:
                setOrientationDate();
                break;
            case R.id.rltEmojiLock:
                gotoStore("com.pattern.lockscreen.patternpassword.withphoto.deranged");
                break;
            case R.id.rltShareWithFriend:
                method.shareAppWithIntent(this);
                break;
            case R.id.rltTimeLock:
                setTimeLock();
                break;
            case R.id.rltRate:
                method.requestRate(this, sharedPreferences);
                break;
            case R.id.rltWallpaper:
                // The wallpaper dialog opens only after read storage access is granted; a refusal
                // shows a toast and opens nothing.
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                setWallpapers();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(MainActivity.this, R.string.photo_access, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing the token lets the system permission prompt appear
                                // instead of stopping at the rationale step, since no rationale is
                                // shown here.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.rltCameraShortcut:
                // The default is true, so a missing key counts as on and the first tap turns the
                // shortcut off; onResume uses the same default.
                if (sharedPreferences.getBoolean("enable_shortcut_camera", true)) {
                    swCameraShortcut.setImageResource(R.drawable.switch_off);
                    method.SaveBoolean(false, "enable_shortcut_camera", sharedPreferences);
                } else {
                    swCameraShortcut.setImageResource(R.drawable.switch_on);
                    method.SaveBoolean(true, "enable_shortcut_camera", sharedPreferences);
                }
                break;
            case R.id.rltVibration:
                enableVibration();
                break;
            case R.id.lnlPreview:
                preview();
                break;
            case R.id.lnlSetTextSlide:
                setTextSlide();
                break;
            case R.id.rltColorDateTime:
                showDialogToSelectColor();
                break;
            // Decision table for the set-pin row. Lock off shows a toast. Lock on and pass on
            // verifies the current code with isDisablePass, through CheckPasscodeActivity for
            // pattern and CheckKeyPadActivity otherwise. Lock on and pass off opens
            // SetKeyPadSettingActivity when a keypad exists, else SetKeypadForS8. Every launch is
            // followed by an interstitial.
            case R.id.rltSetPin:
                boolean isEnableLock = sharedPreferences.getBoolean("enable_lock", false);
                if (isEnableLock) {
                    boolean isEnableSwitchPass = sharedPreferences.getBoolean("enable_pass", false);
                    if (isEnableSwitchPass) {
                        boolean isPattern = sharedPreferences.getBoolean("pattern_lock", false);
                        if (isPattern) {
                            Intent intent = new Intent(MainActivity.this, CheckPasscodeActivity.class);
                            intent.putExtra("isDisablePass", true);
                            startActivity(intent);
                            adsUtils.showInterstitiaAds(mInterstitialAd);
                        } else {
                            Intent intent = new Intent(MainActivity.this, CheckKeyPadActivity.class);
                            intent.putExtra("isDisablePass", true);
                            startActivity(intent);
                            adsUtils.showInterstitiaAds(mInterstitialAd);
                        }
                    } else {
                        boolean isEnableKeyPad = sharedPreferences.getBoolean("enable_keypad", false);
                        if (isEnableKeyPad) {
                            startActivity(new Intent(MainActivity.this, SetKeyPadSettingActivity.class));
                            adsUtils.showInterstitiaAds(mInterstitialAd);
                        } else {
                            startActivity(new Intent(MainActivity.this, SetKeypadForS8.class));
                            adsUtils.showInterstitiaAds(mInterstitialAd);
                        }
                    }
                } else {
                    Toast.makeText(this, "Enable S9 Lockscreen!", Toast.LENGTH_SHORT).show();
                }
                break;
            // Unlike the set-pin row this checks only enable_pass, not enable_lock; the pattern
            // flag picks the pattern or keypad change screen.
            case R.id.rltChangePass:
                if (sharedPreferences.getBoolean("enable_pass", false)) {
                    boolean isPattern = sharedPreferences.getBoolean("pattern_lock", false);
                    if (isPattern) {
                        startActivity(new Intent(MainActivity.this, ChangesPassActivity.class));
                        adsUtils.showInterstitiaAds(mInterstitialAd);
                    } else {
                        startActivity(new Intent(MainActivity.this, ChangesKeyPadActivity.class));
                        adsUtils.showInterstitiaAds(mInterstitialAd);
                    }
                } else {
                    Toast.makeText(this, "Enable pass!", Toast.LENGTH_SHORT).show();
                }
                break;
            // Toggles the lock. Turning on opens a vendor screen if one resolves, then the overlay
            // permission step or the service, and saves enable_lock true. Turning off stops the
            // service directly when no pass is set, but with a pass it defers to a verify activity
            // carrying isDisableLock.
            case R.id.lnlSetLockscreen:
                boolean isEnableLock1 = sharedPreferences.getBoolean("enable_lock", false);
                boolean isEnableSwitchPass = sharedPreferences.getBoolean("enable_pass", false);
                if (!isEnableLock1) {
                    // Open the vendor's auto-start settings where such a screen exists
                    try {
                        // The intent gets a component only for five manufacturer names, compared
                        // ignoring case; on other devices it stays empty and the lookup below
                        // finds nothing to start.
                        Intent intent = new Intent();
                        String manufacturer = Build.MANUFACTURER;
                        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.elvelia.galaxys9", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.elvelia.galaxys9", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.elvelia.galaxys9", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.elvelia.galaxys9", "com.letv.android.letvsafe.AutobootManageActivity"));
                        } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                            intent.setComponent(new ComponentName("com.elvelia.galaxys9", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                        }
                        // Starting only when the query returns a match keeps a missing screen from
                        // throwing; any exception is logged and the flow still reaches the overlay
                        // step.
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0) {
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // From API 23 the overlay permission is required, so without it the settings
                    // screen for this package opens and the service is not started on this tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                        } else {
                            startService(new Intent(MainActivity.this, LockScreenService.class));
                        }
                    } else {
                        startService(new Intent(MainActivity.this, LockScreenService.class));
                    }
                    // enable_lock is saved true even when only the overlay settings screen was
                    // opened; onResume still paints the switch off until canDrawOverlays returns
                    // true.
                    swEnableLock.setImageResource(R.drawable.switch_on);
                    method.SaveBoolean(true, "enable_lock", sharedPreferences);
                } else {
                    if (!isEnableSwitchPass) {
                        // With no pass set, the lock is turned off at once: service stopped,
                        // switch image off, flag cleared.
                        stopService(new Intent(MainActivity.this, LockScreenService.class));
                        swEnableLock.setImageResource(R.drawable.switch_off);
                        method.SaveBoolean(false, "enable_lock", sharedPreferences);
                    } else {
                        boolean isPattern = sharedPreferences.getBoolean("pattern_lock", false);

                        // With a pass set, turning off is left to the verify activity, which gets
                        // isDisableLock; this screen changes no flag here.
                        if (isPattern) {
                            Intent intent = new Intent(MainActivity.this, CheckPasscodeActivity.class);
                            intent.putExtra("isDisableLock", true);
                            startActivity(intent);
                            adsUtils.showInterstitiaAds(mInterstitialAd);
                        } else {
                            Intent intent = new Intent(MainActivity.this, CheckKeyPadActivity.class);
                            intent.putExtra("isDisableLock", true);
                            startActivity(intent);
                        }
                    }

                }
                break;
        }
    }


    /**
     * Tries the store app first with a market link restricted to its package; if no activity
     * handles that, it falls back to the web details page for the same id.
     */
    private void gotoStore(String idApp) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + idApp));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + idApp)));
        }

    }

    /**
     * Repaints from preferences on every resume, so results from activities launched by this
     * screen, such as a changed mode or a disabled lock, show on return.
     */
    @Override
    protected void onResume() {

        boolean isEnableSound = sharedPreferences.getBoolean("enable_sound", false);
        if (isEnableSound) {
            swEnableSound.setImageResource(R.drawable.switch_on);
        } else {
            swEnableSound.setImageResource(R.drawable.switch_off);
        }

        boolean isEnableVibration = sharedPreferences.getBoolean("enable_vibration", false);
        if (isEnableVibration) {
            swEnableVibration.setImageResource(R.drawable.switch_on);
        } else {
            swEnableVibration.setImageResource(R.drawable.switch_off);
        }

        // From API 23 the lock switch shows off whenever overlay permission is missing, whatever
        // enable_lock says; below that it follows the flag alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                swEnableLock.setImageResource(R.drawable.switch_off);
            } else {
                boolean isEnableLockScreen = sharedPreferences.getBoolean("enable_lock", false);
                if (isEnableLockScreen) {
                    swEnableLock.setImageResource(R.drawable.switch_on);
                } else {
                    swEnableLock.setImageResource(R.drawable.switch_off);
                }
            }
        } else {
            if (sharedPreferences.getBoolean("enable_lock", false)) {
                swEnableLock.setImageResource(R.drawable.switch_on);
            } else {
                swEnableLock.setImageResource(R.drawable.switch_off);
            }
        }

        // With the pass on, the radios follow pattern_lock and both labels are black. With it off,
        // both labels turn grey and enable_keypad picks which radio gets rdo_off rather than
        // rdo_off_final.
        boolean isEnableSwitchPass = sharedPreferences.getBoolean("enable_pass", false);
        if (isEnableSwitchPass) {
            swEnablePass.setImageResource(R.drawable.switch_on);
            boolean isPattern = sharedPreferences.getBoolean("pattern_lock", false);
            if (isPattern) {
                imgRdoPatternLock.setImageResource(R.drawable.rdo_on);
                imgRdoPinLock.setImageResource(R.drawable.rdo_off_final);
                tvPatternLock.setTextColor(Color.BLACK);
                tvPinLock.setTextColor(Color.BLACK);
            } else {
                imgRdoPatternLock.setImageResource(R.drawable.rdo_off_final);
                imgRdoPinLock.setImageResource(R.drawable.rdo_on);
                tvPatternLock.setTextColor(Color.BLACK);
                tvPinLock.setTextColor(Color.BLACK);
            }
        } else {
            swEnablePass.setImageResource(R.drawable.switch_off);
            boolean isKeyPass = sharedPreferences.getBoolean("enable_keypad", false);
            if (isKeyPass) {
                imgRdoPatternLock.setImageResource(R.drawable.rdo_off_final);
                imgRdoPinLock.setImageResource(R.drawable.rdo_off);
            } else {
                imgRdoPatternLock.setImageResource(R.drawable.rdo_off);
                imgRdoPinLock.setImageResource(R.drawable.rdo_off_final);
            }
            tvPatternLock.setTextColor(Color.parseColor("#aeadb6"));
            tvPinLock.setTextColor(Color.parseColor("#aeadb6"));

        }

        // Only a stored value equal to vertical, ignoring case, shows the vertical label; any
        // other value, including horizontal, shows the horizontal one.
        String orientationDateTime = sharedPreferences.getString("format_date_time", "vertical");
        if (orientationDateTime.equalsIgnoreCase("vertical")) {
            tv_OrientationDate.setText(R.string.vertical);
        } else {
            tv_OrientationDate.setText(R.string.horizontal);
        }

        // A missing time_lock reads as 0 and shows as "0 s".
        tv_timeLock.setText(String.valueOf(sharedPreferences.getInt("time_lock", 0)).concat(" s"));

        if (sharedPreferences.getBoolean("enable_shortcut_camera", true)) {
            swCameraShortcut.setImageResource(R.drawable.switch_on);
        } else {
            swCameraShortcut.setImageResource(R.drawable.switch_off);
        }
        super.onResume();
    }

    /**
     * Toggles enable_sound and its switch; the sample sound plays only when switching on, and only
     * if the player was created.
     */
    private void enableSound() {
        if (sharedPreferences.getBoolean("enable_sound", false)) {
            method.SaveBoolean(false, "enable_sound", sharedPreferences);
            swEnableSound.setImageResource(R.drawable.switch_off);
        } else {
            method.SaveBoolean(true, "enable_sound", sharedPreferences);
            swEnableSound.setImageResource(R.drawable.switch_on);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * Same toggle pattern for enable_vibration; a short vibration runs through the helper only
     * when switching on.
     */
    private void enableVibration() {
        if (sharedPreferences.getBoolean("enable_vibration", false)) {
            method.SaveBoolean(false, "enable_vibration", sharedPreferences);
            swEnableVibration.setImageResource(R.drawable.switch_off);
        } else {
            method.SaveBoolean(true, "enable_vibration", sharedPreferences);
            swEnableVibration.setImageResource(R.drawable.switch_on);
            method.runVibrate(this);
        }
    }

    /**
     * The preview flag is saved before either path, so it is already stored when the lock is
     * shown. A running service instance is told to show the lock; otherwise the service is
     * started.
     */
    private void preview() {
        method.SaveBoolean(true, "preview", sharedPreferences);
        if (GeneralService.getInstance() != null) {
            GeneralService.getInstance().visibleLock(true);
        } else {
            startService(new Intent(MainActivity.this, GeneralService.class));
        }
    }

    /**
     * The picker always opens at red rather than the stored color. Only OK saves the chosen value
     * under color_date_time; live selection and cancel do nothing.
     */
    private void showDialogToSelectColor() {
        ColorPickerDialogBuilder.with(this)
                .setTitle("Choose color")
                .initialColor(Color.RED)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setColorEditTextColor(Color.BLACK)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int i) {

                    }
                })
                .setPositiveButton("OK", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int color, Integer[] integers) {
                        method.SaveInt(color, "color_date_time", sharedPreferences);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Request code 1 is the one used by the gallery pick in setWallpapers. A cancelled pick or
     * missing data saves nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri path = data.getData();
                    // The picked content URI is turned into a file path before saving;
                    // id_wallpaper is set to "0" alongside it, and onRunning then receives the
                    // same path.
                    String pathImage = method.getImagePathFromUri(this, path);
                    method.SaveString(pathImage, "path_wallpaper", sharedPreferences);
                    method.SaveString("0", "id_wallpaper", sharedPreferences);
                    method.onRunning(this, pathImage);
                }
            }
        }
    }

    /**
     * Shows a two-choice dialog after storage access is granted. The gallery choice starts a pick
     * with request code 1, answered in onActivityResult; the other opens SetWallpagerActivity.
     * Each dismisses the dialog before showing an interstitial.
     */
    private void setWallpapers() {
        final Dialog localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.setContentView(R.layout.dialog_changes_wallpaper);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.show();

        SFUIBoldTextView tv_new_wallpager = localDialog.findViewById(R.id.tv_new_wallpager);
        SFUIBoldTextView tv_wallpager_from_gallery = localDialog.findViewById(R.id.tv_wallpager_from_gallery);
        tv_wallpager_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 1);
                localDialog.dismiss();
                adsUtils.showInterstitiaAds(mInterstitialAd);
            }
        });

        tv_new_wallpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SetWallpagerActivity.class);
                startActivity(intent);
                localDialog.dismiss();
                adsUtils.showInterstitiaAds(mInterstitialAd);
            }
        });

    }

    /**
     * format_date defaults to "12h"; any other stored value checks the 24h radio. The check is set
     * before the listeners are attached, so the initial state neither saves nor closes the dialog.
     */
    private void setDateTimeFormat() {
        final Dialog localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.setContentView(R.layout.dialog_select_datetime_format);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.show();
        RadioButton rdo12H = localDialog.findViewById(R.id.rdo12H);
        RadioButton rdo24h = localDialog.findViewById(R.id.rdo24h);
        String currentFormat = sharedPreferences.getString("format_date", "12h");
        if (currentFormat.equalsIgnoreCase("12h")) {
            rdo12H.setChecked(true);
        } else {
            rdo24h.setChecked(true);
        }

        // Checking the other radio fires both listeners: the newly checked one saves its value,
        // the unchecked one sees b false and saves nothing, and both call dismiss. Tapping the
        // already-checked radio fires neither, so the dialog stays open.
        rdo12H.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    method.SaveString("12h", "format_date", sharedPreferences);
                }
                localDialog.dismiss();
            }
        });
        rdo24h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    method.SaveString("24h", "format_date", sharedPreferences);
                }
                localDialog.dismiss();
            }
        });


    }

    /**
     * Same pattern as setDateTimeFormat but for format_date_time, defaulting to vertical;
     * listeners are attached after the initial check for the same reason.
     */
    private void setOrientationDate() {
        final Dialog localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.setContentView(R.layout.dialog_select_orizontal_date);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.show();

        RadioButton rdoVertical = localDialog.findViewById(R.id.rdoVertical);
        RadioButton rdoHorizontal = localDialog.findViewById(R.id.rdoHorizontal);
        String currentFormat = sharedPreferences.getString("format_date_time", "vertical");
        if (currentFormat.equalsIgnoreCase("vertical")) {
            rdoVertical.setChecked(true);
        } else {
            rdoHorizontal.setChecked(true);
        }

        rdoVertical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    method.SaveString("vertical", "format_date_time", sharedPreferences);
                    // The label gets literal text here, while onResume sets it from string
                    // resources on the next resume.
                    tv_OrientationDate.setText("vertical");
                }
                localDialog.dismiss();
            }
        });
        rdoHorizontal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    method.SaveString("horizontal", "format_date_time", sharedPreferences);
                    tv_OrientationDate.setText("horizontal");
                }
                localDialog.dismiss();
            }
        });

    }

    /**
     * The hint shows the stored seconds, 0 when unset, so an empty field means the stored value is
     * kept.
     */
    private void setTimeLock() {
        final Dialog localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.setContentView(R.layout.dialog_set_time_lock);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.show();

        final EditText edtTimeLock = localDialog.findViewById(R.id.edtTimeLock);
        edtTimeLock.setHint(String.valueOf(sharedPreferences.getInt("time_lock", 0)));
        SFUIBoldTextView tv_OkTimelock = localDialog.findViewById(R.id.tv_OkTimelock);
        SFUIBoldTextView tv_CancelTimelock = localDialog.findViewById(R.id.tv_CancelTimelock);

        tv_OkTimelock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input keeps the stored value. Otherwise the trimmed text must parse as an
                // int: "30" saves 30 and shows "30 s", while non-digits or a value outside int
                // range keep the stored value too.
                if (!edtTimeLock.getText().toString().trim().equalsIgnoreCase("")) {
                    try {
                        method.SaveInt(Integer.parseInt(edtTimeLock.getText().toString().trim()), "time_lock", sharedPreferences);
                        tv_timeLock.setText(edtTimeLock.getText().toString().trim().concat(" s"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Blank input saves nothing and just shows the stored value again, for example
                    // "0 s" when none was ever set.
                    tv_timeLock.setText(String.valueOf(sharedPreferences.getInt("time_lock", 0)).concat(" s"));
                }
                localDialog.dismiss();
            }
        });

        // Cancel closes the dialog without touching the preference or the label.
        tv_CancelTimelock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localDialog.dismiss();
            }
        });

    }

    /**
     * The hint shows the stored slide text, or "Swipe up to unlock" when none is stored.
     */
    private void setTextSlide() {
        final Dialog localDialog = new Dialog(this);
        localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        localDialog.setContentView(R.layout.dialog_set_text_slide);
        localDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        localDialog.show();

        final EditText edtTextSlide = localDialog.findViewById(R.id.edtTextSlide);
        edtTextSlide.setHint(sharedPreferences.getString("text_slide", "Swipe up to unlock"));
        SFUIBoldTextView tv_Ok = localDialog.findViewById(R.id.tv_Ok);
        SFUIBoldTextView tv_Cancel = localDialog.findViewById(R.id.tv_Cancel);

        tv_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever is typed is trimmed and saved as is, with no blank check; an empty
                // field saves an empty string.
                method.SaveString(edtTextSlide.getText().toString().trim(), "text_slide", sharedPreferences);
                localDialog.dismiss();
            }
        });

        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localDialog.dismiss();
            }
        });

    }

    /**
     * Releases the player created in findView; the null check covers a failed create.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Leaves the screen only once rate_app is true; until then each back press calls requestRate
     * again instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (sharedPreferences.getBoolean("rate_app", false)) {
            super.onBackPressed();
            finish();
        } else {
            method.requestRate(this, sharedPreferences);
        }

    }

    /**
     * Runs only from API 23. If any of read, write or camera access is missing, all three are
     * requested together, but only when no rationale is due for read storage; otherwise nothing is
     * requested.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkReadPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int checkWritePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkCameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);

            if (checkReadPermission != PackageManager.PERMISSION_GRANTED
                    || checkWritePermission != PackageManager.PERMISSION_GRANTED
                    || checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            1306);

                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a one-element result that was refused reaches super. The request in
        // requestPermission asks for three permissions, so its results have length 3 and are
        // handled here without forwarding.
        if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
