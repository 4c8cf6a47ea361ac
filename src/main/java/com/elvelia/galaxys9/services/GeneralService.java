/*
 * Runs a sticky background service that draws a full-screen lock screen overlay through
 * WindowManager and keeps its status strip up to date. onCreate registers broadcast receivers for
 * battery, charging, Wi-Fi, airplane mode, Bluetooth and system-dialog closing. It then builds and
 * attaches the overlay through initState, initView and attachLockScreenView, where findID binds
 * the views that the receivers and listeners later update. Two PhoneStateListeners feed the signal
 * bars and the call state, and a call hides the overlay through visibleLock(false). visibleLock
 * and visibleLockNormal show or hide the attached view without removing it, while the vertical
 * pager's scroll offset drives the blur over the wallpaper.
 */
package com.elvelia.galaxys9.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.adapters.LockScreenViewPagerAdapter;
import com.elvelia.galaxys9.callbacks.OnHomePressedListener;
import com.elvelia.galaxys9.customview.BlurView;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.layouts.LockScreenLayout;
import com.elvelia.galaxys9.utils.AdsUtils;
import com.elvelia.galaxys9.utils.Method;
import com.elvelia.galaxys9.utils.VerticalViewPager;

import java.util.List;

public class GeneralService extends Service {
    private LayoutInflater mInflater;
    private Method otherMethods;
    private LockScreenViewPagerAdapter LockScreenAdapter;
    /**
     * True from ringing or off-hook until the call state returns to idle; while it is set,
     * visibleLock skips writing light_now in both directions.
     */
    private boolean isCalling = false;
    private Context mContext;
    private SFUIRegularTextView tv_mobi, tv_batter;
    /**
     * Kept in a field together with MyListener so onDestroy can pass LISTEN_NONE to the same
     * manager for both listeners.
     */
    private TelephonyManager Tel;
    private MyPhoneStateListener MyListener;
    private MyPhoneStateCallingListener phoneStateListener;
    /**
     * Window parameters built once in initState and reused for every addView of viewLock.
     */
    private WindowManager.LayoutParams mParams;
    public WindowManager mWindowManager;
    private AdView adViewCenter;
    private AdsUtils adsAdmob;
    private BlurView blurring_view;
    public ImageView img_backgroundLockScreen;
    private LinearLayout ln_wave;
    private ImageView img_wifi, img_plane, img_charging, wave, img_batter, img_bluetooth;
    private RelativeLayout infor_statusbar;
    private SharedPreferences sharedPreferences;
    /**
     * Set to the running instance in onCreate; it is the public access point for callers outside
     * the service that need topAction, bottomAction or visibleLock.
     */
    public static GeneralService showLockscreenService;
    /**
     * Static so the pager can be reached without the service instance; assigned in settingLockView
     * each time the overlay is attached.
     */
    public static VerticalViewPager vpg_layout_lockscreen_bettery;
    /**
     * Root of the inflated overlay; it is inflated once and kept, so hiding only changes its
     * visibility and onDestroy removes it from the window manager.
     */
    private View viewLock;
    private Bitmap mBitmap;

    /**
     * Returns whatever onCreate last stored, so it is null until the service has been created.
     */
    public static GeneralService getInstance() {
        return showLockscreenService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the overlay
        // and receivers come back without a new start call.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering for the sticky battery broadcast delivers the current battery intent
        // straight away, so the level shows without waiting for a change.
        this.registerReceiver(this.mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(ChargingOnReceiver, new IntentFilter(
                Intent.ACTION_POWER_CONNECTED));
        registerReceiver(ChargingOffReceiver, new IntentFilter(
                Intent.ACTION_POWER_DISCONNECTED));
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(StrengthWifi, filter);
        registerReceiver(ActionAirPlane, new IntentFilter(
                Intent.ACTION_AIRPLANE_MODE_CHANGED));
        registerReceiver(mReceiverBluetooth, new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED));
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a reason extra that homeKeyClicked uses to tell the
        // home key from the recent-apps key.
        registerReceiver(homeKeyClicked, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
        otherMethods = new Method(mContext);
        mContext = this;
        showLockscreenService = this;
        // initState builds and attaches the overlay and binds its views, so it has to run before
        // setNameMobi and the charging check, which write into those views.
        initState();
        setNameMobi();
        // ACTION_POWER_CONNECTED only fires on a change, so the current plug state is checked once
        // here to show the charging icon from the start.
        if (otherMethods.isPhonePluggedIn(GeneralService.this)) {
            img_charging.setVisibility(View.VISIBLE);
            img_batter.setImageResource(R.drawable.ic_battery_full);
        }
        phoneStateListener = new MyPhoneStateCallingListener();
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        // Registers the separate signal-strength listener and stores the TelephonyManager in Tel,
        // which onDestroy uses to unregister both listeners.
        getSignalStrengths();


    }

    /**
     * Builds full-screen, portrait, non-focusable overlay parameters, then inflates and attaches
     * the view; mWindowManager must be set first because attachLockScreenView returns early when
     * it is null.
     */
    private void initState() {
        mParams = new WindowManager.LayoutParams();
        mParams.gravity = Gravity.CENTER;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, FLAG_NOT_TOUCH_MODAL
        // lets touches outside this window pass through, and FLAG_KEEP_SCREEN_ON holds the screen
        // on while the overlay is shown.
        mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.TRANSPARENT;
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // From Android O, apps can no longer use system window types such as TYPE_SYSTEM_ERROR for
        // overlays and must use TYPE_APPLICATION_OVERLAY, which needs the draw-over-other-apps
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from Lollipop, so it is added behind the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        initView();
        attachLockScreenView();

    }

    /**
     * Inflation happens only once, with no parent, because the view becomes a window root through
     * addView rather than the child of a layout.
     */
    private void initView() {

        if (mInflater == null) {
            mInflater = (LayoutInflater) getBaseContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        if (viewLock == null) {
            viewLock = mInflater.inflate(R.layout.genneral_service, null);
        }

    }

    /**
     * Adds viewLock as a window, then sets up the pager and binds the child views; it returns
     * without doing anything if the window manager, view or parameters are missing.
     */
    private void attachLockScreenView() {
        if (mWindowManager == null || viewLock == null || mParams == null) {
            return;
        }
        hideNavigationBar();
        mWindowManager.addView(viewLock, mParams);
        viewLock.setFocusableInTouchMode(true);
        settingLockView();
        findID();

    }


    /**
     * Requests immersive full-screen mode on the overlay so the navigation and status bars stay
     * hidden until the user swipes from an edge; it is called again on each show because the
     * system clears these flags once the bars are revealed.
     */
    public void hideNavigationBar() {
        try {
            viewLock.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the overlay's child views, points the blur view at the wallpaper image, loads the
     * wallpaper, and then gives the status strip a fixed height computed from the screen density.
     */
    private void findID() {

        adViewCenter = viewLock.findViewById(R.id.adView);
        adsAdmob = new AdsUtils(mContext);
        tv_mobi = viewLock.findViewById(R.id.tv_mobi);
        tv_batter = viewLock.findViewById(R.id.tv_batter);
        img_wifi = viewLock.findViewById(R.id.img_wifi);
        img_plane = viewLock.findViewById(R.id.img_plane);
        img_bluetooth = viewLock.findViewById(R.id.img_bluetooth);
        img_charging = viewLock.findViewById(R.id.img_charging);
        img_batter = viewLock.findViewById(R.id.img_batter);
        ln_wave = viewLock.findViewById(R.id.ln_wave);
        wave = viewLock.findViewById(R.id.wave);
        infor_statusbar = viewLock.findViewById(R.id.infor_statusbar);
        img_backgroundLockScreen = viewLock.findViewById(R.id.img_backgroundLockScreen);
        blurring_view = viewLock.findViewById(R.id.blurring_view);
        blurring_view.setBlurredView(img_backgroundLockScreen);
        // The radius is used when the blur view next draws; invalidate forces that redraw now.
        blurring_view.setBlurRadius(15);
        blurring_view.invalidate();

        setupBackGroundLockScreen();


        // status bar height: 25dp in pixels
        int pixels = (int) Math.ceil(25 * mContext.getResources()
                .getDisplayMetrics().density);
        // Example: at density 2.75, 25 * 2.75 = 68.75, which is rounded up to 69 pixels; the strip
        // spans the full width at that height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, pixels);
        infor_statusbar.setLayoutParams(layoutParams);

    }

    /**
     * Shows the overlay at once and hides the system bars again, or hides it after 500 ms; unlike
     * visibleLock, it plays no animation and writes no preferences.
     */
    public void visibleLockNormal(boolean value) {
        if (value) {
            if (viewLock != null) {
                viewLock.setVisibility(View.VISIBLE);
            }
            hideNavigationBar();
        } else
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewLock.setVisibility(View.GONE);
                }
            }, 500);

    }

    /**
     * Undoes onCreate: removes the overlay window, unregisters the seven receivers and stops both
     * telephony listeners. Unregistering a receiver that was never registered throws, so this
     * depends on onCreate having completed.
     */
    @Override
    public void onDestroy() {
        mWindowManager.removeView(viewLock);
        unregisterReceiver(mBatInfoReceiver);
        unregisterReceiver(ChargingOnReceiver);
        unregisterReceiver(ChargingOffReceiver);
        unregisterReceiver(StrengthWifi);
        unregisterReceiver(ActionAirPlane);
        unregisterReceiver(mReceiverBluetooth);
        unregisterReceiver(homeKeyClicked);
        Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
        Tel.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * Maps the GSM signal strength to one of four bar images, or hides the bars when there is no
     * SIM or the value is 0. Example: a reading of 8 falls in the 6 to 10 band and shows wave_2,
     * and any value above 15 shows wave_4.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                if (signalStrength.getGsmSignalStrength() == 0) {
                    wave.setVisibility(View.GONE);
                } else if (signalStrength.getGsmSignalStrength() > 0 && signalStrength.getGsmSignalStrength() <= 5) {
                    wave.setImageResource(R.drawable.wave_1);
                } else if (signalStrength.getGsmSignalStrength() > 5 && signalStrength.getGsmSignalStrength() <= 10) {
                    wave.setImageResource(R.drawable.wave_2);
                } else if (signalStrength.getGsmSignalStrength() > 10 && signalStrength.getGsmSignalStrength() <= 15) {
                    wave.setImageResource(R.drawable.wave_3);
                } else {
                    wave.setImageResource(R.drawable.wave_4);
                }

            } else {
                wave.setVisibility(View.GONE);
            }

        }
    }

    //set background LockScreen
    public void setupBackGroundLockScreen() {
        // An id_wallpaper other than 0 names a file under the app's assets and wins over
        // path_wallpaper. Otherwise a path_wallpaper other than 0 is loaded by Glide, and when
        // both are 0 the bundled image is shown stretched to fill. Glide loads asynchronously, so
        // the picture can appear after this method returns.
        if (!sharedPreferences.getString("id_wallpaper", "0").equalsIgnoreCase("0")) {
            String nameWallpaperAssets = sharedPreferences.getString("id_wallpaper", "0");
            blurring_view.setBlurredView(img_backgroundLockScreen);
            Glide.with(mContext).load("file:///android_asset/" + nameWallpaperAssets).into(img_backgroundLockScreen);

        } else {
            String path = sharedPreferences.getString("path_wallpaper", "0");
            if (path.equalsIgnoreCase("0")) {
                img_backgroundLockScreen.setScaleType(ImageView.ScaleType.FIT_XY);
                img_backgroundLockScreen.setImageResource(R.drawable.image);
                blurring_view.setBlurredView(img_backgroundLockScreen);
            } else {
                Glide.with(mContext).load(path).into(img_backgroundLockScreen);
            }
        }
    }


    /**
     * Keeps the listener in MyListener and the manager in Tel so onDestroy can unregister the same
     * listener.
     */
    private void getSignalStrengths() {
        MyListener = new MyPhoneStateListener();
        Tel = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    // set name Mobiphone
    private void setNameMobi() {
        // The stored name_mobiphone falls back to the carrier name from getGSMMobile when it is
        // absent. An empty carrier name shows no_sim even if a custom name is stored, an empty
        // stored name with a carrier shows the carrier, and otherwise the stored name is shown.
        String nameMoBi = sharedPreferences.getString("name_mobiphone", otherMethods.getGSMMobile(this));
        if (nameMoBi.equalsIgnoreCase("") && !otherMethods.getGSMMobile(this).equalsIgnoreCase("")) {
            tv_mobi.setText(otherMethods.getGSMMobile(this));
        } else if (otherMethods.getGSMMobile(this).equalsIgnoreCase("")) {
            tv_mobi.setText(getResources().getString(R.string.no_sim));
        } else {
            tv_mobi.setText(nameMoBi);
        }
    }


    //Setting locksreen view
    private void settingLockView() {
        // Starts the pager on page 1 and hooks its scroll offset to the blur; the clamp keeps the
        // offset within 0 to 1, the range setAlpha accepts.
        vpg_layout_lockscreen_bettery = viewLock.findViewById(R.id.vpg_layout_lockscreen_bettery);
        LockScreenAdapter = new LockScreenViewPagerAdapter(GeneralService.this);
        vpg_layout_lockscreen_bettery.setAdapter(LockScreenAdapter);
        vpg_layout_lockscreen_bettery.setCurrentItem(1);
        vpg_layout_lockscreen_bettery.addOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (positionOffset < 0) {
                    positionOffset = 0;
                }

                if (positionOffset > 1) {
                    positionOffset = 1;
                }

                scrollViewpager(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        vpg_layout_lockscreen_bettery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });


    }

    /**
     * Puts the overlay into its covered state: full blur with the stronger tint, status strip
     * hidden, and paging disabled so the pager stays on its current page. bottomAction reverses
     * each of these.
     */
    public void topAction() {
        blurring_view.setAlpha(1.0f);
        blurring_view.setOverlayColor(Color.parseColor("#5a000000"));
        blurring_view.invalidate();
        infor_statusbar.setVisibility(View.INVISIBLE);
        vpg_layout_lockscreen_bettery.setPagingEnabled(false);

    }

    public void bottomAction() {
        blurring_view.setAlpha(0.0f);
        blurring_view.setOverlayColor(Color.parseColor("#30000000"));
        blurring_view.invalidate();
        infor_statusbar.setVisibility(View.VISIBLE);
        vpg_layout_lockscreen_bettery.setPagingEnabled(true);
    }


    //Scroll View pager
    private void scrollViewpager(int position, float positionOffset, int positionOffsetPixels) {
        // The blur follows the drag: an offset of 0.4 gives alpha 0.4, so part-way between pages
        // the wallpaper is partly blurred; position and pixel offset are not used.
        blurring_view.setAlpha(positionOffset);
        blurring_view.setOverlayColor(Color.parseColor("#30000000"));
        blurring_view.invalidate();


    }

    /**
     * Showing passes LOCK with the key light_now (unless a call is active) and Yes with
     * viewservice_running, then slides the existing overlay in and resets the pager to page 1, or
     * rebuilds the overlay if it is missing. Hiding writes UNLOCK and No at once but delays the
     * visual change.
     */
    public void visibleLock(boolean value) {
        if (value) {
            if (!isCalling) {
                otherMethods.SaveString("LOCK", "light_now", sharedPreferences);
            }
            otherMethods.SaveString("Yes", "viewservice_running", sharedPreferences);
            if (viewLock != null && vpg_layout_lockscreen_bettery != null) {
                YoYo.with(Techniques.SlideInDown).duration(300).playOn(viewLock);
                viewLock.setVisibility(View.VISIBLE);
                vpg_layout_lockscreen_bettery.setCurrentItem(1);
            } else {
                initView();
                attachLockScreenView();
            }
            hideNavigationBar();
            // Assumes LockScreenLayout already has an instance; changeColor runs on every show.
            LockScreenLayout.getInstance().changeColor();
            // banner ad is requested on every third lock
            int countRequestLock = sharedPreferences.getInt("request_ads_lock", 0);
            // Worked through: counts 0 and 1 are raised to 1 and 2 with the banner hidden, and at
            // 2 the banner is built and the count goes back to 0.
            if (countRequestLock == 2) {
                adsAdmob.buildBannerAds(adViewCenter);
                otherMethods.SaveInt(0, "request_ads_lock", sharedPreferences);
            } else {
                otherMethods.SaveInt(countRequestLock + 1, "request_ads_lock", sharedPreferences);
                adViewCenter.setVisibility(View.GONE);

            }

        } else {
            if (!isCalling) {
                otherMethods.SaveString("UNLOCK", "light_now", sharedPreferences);
            }
            otherMethods.SaveString("No", "viewservice_running", sharedPreferences);


            // Timeline from the call: at 500 ms the slide-out starts and the blur alpha drops to
            // 0; at 1000 ms the phone vibrates if enable_vibration is set and the view is set to
            // GONE. The view stays attached, so a later show only needs to make it visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    YoYo.with(Techniques.SlideOutUp).duration(500).playOn(viewLock);
                    viewLock.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sharedPreferences.getBoolean("enable_vibration", false)) {
                                otherMethods.runVibrate(mContext);
                            }
                            viewLock.setVisibility(View.GONE);
                        }
                    }, 500);


                    blurring_view.setAlpha(0.0f);

                }
            }, 500);
        }
    }

    /**
     * Ringing and off-hook both set isCalling and hide the overlay; idle only clears the flag and
     * does not show the overlay again.
     */
    private class MyPhoneStateCallingListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    isCalling = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isCalling = true;
                    visibleLock(false);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    isCalling = true;
                    visibleLock(false);
                    break;
            }
        }
    }

    /*
     * the battery receiver
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level is read raw, with 0 as the default, and shown as a percentage. Icons
            // change in ten-point bands: for example, 37 falls in 30 to 39 and shows
            // ic_battery_30, while a value outside 0 to 100 leaves the icon as it was.
            int level = intent.getIntExtra("level", 0);
            tv_batter.setText(String.valueOf(level).concat("%"));
            if (level >= 0 && level < 5) {
                img_batter.setImageResource(R.drawable.ic_battery_alert);
            } else if (level >= 5 && level < 10) {
                img_batter.setImageResource(R.drawable.ic_battery_alert);
            } else if (level >= 10 && level < 20) {
                img_batter.setImageResource(R.drawable.ic_battery_20);
            } else if (level >= 20 && level < 30) {
                img_batter.setImageResource(R.drawable.ic_battery_30);
            } else if (level >= 30 && level < 40) {
                img_batter.setImageResource(R.drawable.ic_battery_30);
            } else if (level >= 40 && level < 50) {
                img_batter.setImageResource(R.drawable.ic_battery_50);
            } else if (level >= 50 && level < 60) {
                img_batter.setImageResource(R.drawable.ic_battery_60);
            } else if (level >= 60 && level < 70) {
                img_batter.setImageResource(R.drawable.ic_battery_60);
            } else if (level >= 70 && level < 80) {
                img_batter.setImageResource(R.drawable.ic_battery_80);
            } else if (level >= 80 && level < 90) {
                img_batter.setImageResource(R.drawable.ic_battery_80);
            } else if (level >= 90 && level < 100) {
                img_batter.setImageResource(R.drawable.ic_battery_90);
            } else if (level == 100) {

                img_batter.setImageResource(R.drawable.ic_battery_full);
            }
        }
    };

    /*
     * charging receiver
     */
    private BroadcastReceiver ChargingOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            img_charging.setVisibility(View.VISIBLE);
        }
    };

    private BroadcastReceiver ChargingOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout when charging stops.
            img_charging.setVisibility(View.INVISIBLE);

        }
    };
    /*
     * connectivity changed for wifi strength
     */
    private BroadcastReceiver StrengthWifi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = (WifiManager) context
                    .getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // Only the scan result whose BSSID matches the connected network updates the icon; if
            // none matches, the Wi-Fi icon keeps its previous image.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                img_wifi.setVisibility(View.VISIBLE);
                List<ScanResult> wifiList = wifiManager.getScanResults();
                for (ScanResult scanResult : wifiList) {
                    if (scanResult.BSSID.equals(wifiManager.getConnectionInfo()
                            .getBSSID())) {
                        // Five levels, 0 to 4, so level 4 is 100 percent.
                        int value = WifiManager
                                .calculateSignalLevel(wifiManager
                                        .getConnectionInfo().getRssi(), 5) * 100;
                        try {
                            // Example: calculateSignalLevel returns 3, value is 300, percent is 75
                            // and ic_signal_wifi_3 is shown; levels 0 to 4 give exactly 0, 25, 50,
                            // 75 and 100.
                            int percent = value / 4;
                            if (percent >= 100) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_4);
                            } else if (percent >= 75) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_3);
                            } else if (percent >= 50) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_2);
                            } else if (percent >= 25) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_1);
                            } else if (percent < 25) {
                                img_wifi.setImageResource(R.drawable.wifi_black_0);
                            }
                        } catch (ArithmeticException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                img_wifi.setVisibility(View.GONE);
            }


        }
    };


    /*
     * get action air plane
     */
    private BroadcastReceiver ActionAirPlane = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the airplane setting directly instead of the intent extra; when it is on, the
            // plane icon takes the place of the carrier name.
            boolean on = Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            if (on) {
                img_plane.setVisibility(View.VISIBLE);
                tv_mobi.setVisibility(View.GONE);
            } else {
                img_plane.setVisibility(View.GONE);
                tv_mobi.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * get state bluetooth
     */
    private final BroadcastReceiver mReceiverBluetooth = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action
                    .equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Only the final on and off states change the icon; the turning-on and turning-off
                // states leave it unchanged.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        img_bluetooth.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        img_bluetooth.setVisibility(View.VISIBLE);
                        break;

                }
            }
        }
    };

    /*
     * the home key broadcast receiver
     */
    private BroadcastReceiver homeKeyClicked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The reason extra tells which key closed the dialogs: homekey maps to onHomePressed
            // and recentapps to onHomeLongPressed, and nothing is called when the reason or
            // mListener is null.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && mListener != null) {
                    if (reason.equals("homekey")) {

                        // call back
                        mListener.onHomePressed();
                    } else if (reason.equals("recentapps")) {

                        // call back
                        mListener.onHomeLongPressed();
                    }
                }
            }
        }
    };

    private OnHomePressedListener mListener;
}
