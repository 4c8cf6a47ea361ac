/*
 * Runs a full-screen lock screen as an overlay window owned by a long-lived service, and keeps it
 * up to date from system broadcasts. onCreate registers receivers for battery, charging, wifi,
 * airplane mode, Bluetooth, home key and clock ticks, then builds the window params, inflates and
 * attaches the layout, and binds its views. Swiping up either unlocks directly or reveals a
 * pattern panel whose result is checked against a stored pattern string. visibleLock shows or
 * hides the window, records lock state in shared preferences and reloads user settings. A
 * call-state listener hides the lock while the phone rings or a call is active.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdView;
import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.activitys.ControlLockMainActivity;
import com.elvelia.galaxys9.activitys.ControlSmartActivity;
import com.elvelia.galaxys9.callbacks.OnHomePressedListener;
import com.elvelia.galaxys9.customview.BlurView;
import com.elvelia.galaxys9.customview.ClockopiaTextView;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.models.EmojiModel;
import com.elvelia.galaxys9.utils.AdsUtils;
import com.elvelia.galaxys9.utils.Method;
import com.elvelia.galaxys9.utils.OnSwipeTouchListener;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener only for the camera icon; the overlay view belongs to the
 * service from onCreate until onDestroy removes it from the window manager.
 */
public class ShowPhotoLockService extends Service implements View.OnClickListener {

    private Context mContext;
    /**
     * Assigned in onCreate and read through getInstance by the swipe and pattern handlers; null
     * before the service is created.
     */
    public static ShowPhotoLockService showLockscreenService;

    public ImageView img_backgroundLockScreen;
    private BlurView blurring_view;
    private RelativeLayout infor_statusbar, rltpattern_lock_view, rlt_slide_camera;
    private Shimmer shimmer;
    public ShimmerTextView stvLayoutUnlock;
    public FrameLayout frame_imageCustom;
    private ImageView imgCameraS8, img_wifi, img_plane, img_bluetooth, img_charging, img_batter;
    private RelativeLayout sliding_down_toolbar_layout;
    private AdView adViewCenter;
    private AdsUtils adsAdmob;

    private Method otherMethods;
    private LayoutInflater inflater;
    private PatternLockView mPatternLockView;
    private SharedPreferences sharedPreferences;
    private String passCheck;
    private SFUIRegularTextView tvWrong;
    private List<EmojiModel> listEmoji;
    private View childLayout;
    private ClockopiaTextView txv_layout_unlock_hour, txv_layout_unlock_minus;
    private SFUIRegularTextView txv_layout_unlock_day;
    private SFUIRegularTextView tv_mobi, tv_batter;
    private LinearLayout ln_wave;
    private ImageView wave;
    private Bitmap mBitmap;
    private TelephonyManager Tel;
    private MyPhoneStateListener MyListener;
    private MyPhoneStateCallingListener phoneCalling;
    /**
     * True from a ringing or answered call until the phone returns to idle; visibleLock reads it
     * to leave the light_now preference untouched during a call.
     */
    private boolean isCalling = false;

    /**
     * Window attributes built once in initState and reused each time the view is attached again.
     */
    private WindowManager.LayoutParams mParams;
    public WindowManager mWindowManager;
    /**
     * Root of the inflated lock layout; every view field is looked up inside it by findID, so
     * those fields are only set after attachLockScreenView has run.
     */
    private View viewLock;
    private LayoutInflater mInflater;

    public static ShowPhotoLockService getInstance() {
        return showLockscreenService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-attaches the lock view.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onDestroy unregisters exactly the eight receivers registered here, so a receiver added
        // or removed here needs the matching change there.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); // battery

        registerReceiver(ChargingOnReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(ChargingOffReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // This receiver runs on connectivity changes and on wifi on/off.
        registerReceiver(StrengthWifi, filter);
        registerReceiver(ActionAirPlane, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        registerReceiver(mReceiverBluetooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(homeKeyClicked, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(updateTime, intentFilter);
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
        // mContext and otherMethods must be set before initState, because the window lookup and
        // findID use them.
        mContext = this;
        otherMethods = new Method(mContext);
        showLockscreenService = this;
        // initState inflates, attaches and binds the views, so the following steps, which touch
        // tv_mobi, img_charging and img_batter, depend on it running first.
        initState();
        setNameMobi();
        // Power-connected broadcasts only arrive on a change, so the plugged-in state at start is
        // read directly to show the charging icon and a full battery image.
        if (otherMethods.isPhonePluggedIn(this)) {
            img_charging.setVisibility(View.VISIBLE);
            img_batter.setImageResource(R.drawable.ic_battery_full);
        }
        // Keeps isCalling current and hides the lock screen as soon as a call rings or is
        // answered.
        phoneCalling = new MyPhoneStateCallingListener();
        TelephonyManager tmCalling = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        tmCalling.listen(phoneCalling, PhoneStateListener.LISTEN_CALL_STATE);
        // Stores the signal listener and telephony manager in fields so onDestroy can stop it.
        getSignalStrengths();

    }

    /**
     * on home Button pressed
     */

    private BroadcastReceiver homeKeyClicked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The broadcast carries a reason extra; only homekey and recentapps are forwarded,
                // and only while mListener is set. A missing reason or any other value is ignored.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (mListener != null) {
                        if (reason.equals("homekey")) {
                            mListener.onHomePressed();

                        } else if (reason.equals("recentapps")) {
                            mListener.onHomeLongPressed();

                        }
                    }
                }
            }

        }
    };

    private class MyPhoneStateCallingListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // Idle only clears the flag and does not bring the lock back; ringing and off-hook
            // both set it and start the delayed hide in visibleLock(false).
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    isCalling = false;
                }
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    isCalling = true;
                    visibleLock(false);
                }
                break;
                case TelephonyManager.CALL_STATE_RINGING: {
                    isCalling = true;
                    visibleLock(false);
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * Builds params for a portrait overlay that fills the screen, stays awake and takes no key
     * focus, then inflates and attaches the view in that order.
     */
    private void initState() {
        mParams = new WindowManager.LayoutParams();
        mParams.gravity = Gravity.CENTER;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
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
        // From Android O apps may only add overlay windows of TYPE_APPLICATION_OVERLAY; earlier
        // releases use the system error type. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // On Lollipop and later the window draws behind the system bars, so the wallpaper also
        // fills the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;

        }


        // Kept across calls so re-attaching after the view was cleared reuses the same manager.
        if (mWindowManager == null)
            mWindowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);

        initView();
        attachLockScreenView();

    }

    /**
     * Inflates with a null parent, so the layout root's own params are ignored and the window uses
     * mParams at addView. An existing view is reused, not inflated again.
     */
    private void initView() {
        if (mInflater == null)
            mInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        if (viewLock == null)
            viewLock = mInflater.inflate(R.layout.layout_lockscreen_service, null);

    }

    private void attachLockScreenView() {
        // Returns without attaching when any prerequisite is missing, which leaves all view fields
        // unset.
        if (mWindowManager == null || viewLock == null || mParams == null)
            return;
        hideNavigationBar();
        // Adding the view shows it at once; findID runs afterwards to bind listeners and text on
        // the attached view.
        mWindowManager.addView(viewLock, mParams);
        viewLock.setFocusableInTouchMode(true);
        findID();
    }

    /**
     * The immersive flags hide navigation and status bars; both show paths call this again because
     * user interaction can bring the bars back. A null viewLock throws here, and the exception is
     * caught and printed.
     */
    public void hideNavigationBar() {
        try {
            viewLock.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |

                    View.SYSTEM_UI_FLAG_FULLSCREEN |

                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |

                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |

                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |

                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findID() {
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
        // The blur layer samples img_backgroundLockScreen and starts fully transparent; it only
        // becomes visible when a swipe up reveals the pattern panel.
        blurring_view.setBlurredView(img_backgroundLockScreen);
        blurring_view.setBlurRadius(15);
        blurring_view.setAlpha(0);
        blurring_view.setOverlayColor(Color.parseColor("#30000000"));
        blurring_view.invalidate();
        setupBackGroundLockScreen();
        // The status strip is 25 dp high, rounded up to whole pixels: at density 2.75 that is
        // ceil(68.75) = 69 px.
        float density = mContext.getResources().getDisplayMetrics().density;
        int newHeight = (int) (Math.ceil(density * 25));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
        infor_statusbar.setLayoutParams(params);
        stvLayoutUnlock = viewLock.findViewById(R.id.stv_layout_unlock);
        rlt_slide_camera = viewLock.findViewById(R.id.rlt_slide_camera);
        frame_imageCustom = viewLock.findViewById(R.id.frame_imageCustom);
        imgCameraS8 = viewLock.findViewById(R.id.imgCameraS8);
        rltpattern_lock_view = viewLock.findViewById(R.id.rltpattern_lock_view);
        // Must be set before setParamTopCenter, which inflates the clock layout with it.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The slide hint comes from preferences, with an English default when none is stored;
        // visibleLock re-reads it on each show.
        String textSave = sharedPreferences.getString("text_slide", "Swipe up to unlock");
        stvLayoutUnlock.setText(textSave);
        tvWrong = viewLock.findViewById(R.id.tvWrong);
        sliding_down_toolbar_layout = viewLock.findViewById(R.id.sliding_down_toolbar_layout);
        imgCameraS8.setOnClickListener(this);

        // Runs the shimmer sweep over the hint text once every 3000 ms.
        shimmer = new Shimmer();
        shimmer.setDuration(3000);
        shimmer.start(stvLayoutUnlock);

        // Creates the clock text views that InitDataTask writes to, so it has to come before the
        // task is executed below.
        setParamTopCenter();

        /**
         * swipe up unlocks or shows the pattern lock, swipe down hides the pattern lock
         */

        sliding_down_toolbar_layout.setOnTouchListener(new OnSwipeTouchListener(mContext) {

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeBottom() {
                // Swipe down only matters when a pattern is enabled: it hides the pattern panel
                // and makes the blur layer transparent again.
                if (sharedPreferences.getBoolean("enable_pass", false)) {
                    rltpattern_lock_view.setVisibility(View.INVISIBLE);
                    blurring_view.setBlurRadius(20);
                    blurring_view.setAlpha(0);
                    blurring_view.setOverlayColor(Color.parseColor("#30000000"));
                    blurring_view.invalidate();
                }
            }

            @Override
            public void onSwipeTop() {
                // With a pattern enabled, swipe up shows the blur at full opacity with a darker
                // overlay and reveals the pattern panel; unlocking then happens in onComplete.
                if (sharedPreferences.getBoolean("enable_pass", false)) {
                    blurring_view.setAlpha(1);
                    blurring_view.setOverlayColor(Color.parseColor("#70000000"));
                    blurring_view.invalidate();
                    rltpattern_lock_view.setVisibility(View.VISIBLE);
                } else {
                    // Without a pattern, swipe up unlocks at once, with the optional unlock sound
                    // first.
                    if (sharedPreferences.getBoolean("enable_sound", false)) {
                        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.screen_sound);
                        if (mp != null) {
                            // Each player releases itself when playback ends, so repeated unlocks
                            // do not pile up players.
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                        }
                    }
                    /**
                     * hide the lock screen
                     */
                    if (getInstance() != null) {
                        // Starts the delayed slide-out and marks the lock state as unlocked in
                        // preferences.
                        getInstance().visibleLock(false);
                    }
                    // The main lock activity, when it has an instance, is told through onFinish.
                    if (ControlLockMainActivity.getInstance() != null) {
                        ControlLockMainActivity.getInstance().onFinish();
                    }
                }
            }
        });
        // Fills the clock at once instead of waiting for the next minute tick.
        new InitDataTask().execute();

        mPatternLockView = viewLock.findViewById(R.id.pattern_lock_view);
        // All pattern checking is done by mPatternLockViewListener.
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);

    }
    /**
     * Centres the date and time block horizontally, with a top margin of screen width / 33 in
     * integer pixels: a 1080 px wide screen gives 32.
     */
    public void setParamTopCenter() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.topMargin = Resources.getSystem().getDisplayMetrics().widthPixels / 33;
        // The hour, minute and day views are looked up on the view this call returns.
        childLayout =  inflater.inflate(R.layout.layout_show_date_time,
                viewLock.findViewById(R.id.include_normal));
        txv_layout_unlock_hour = childLayout.findViewById(R.id.txv_layout_unlock_hour);
        txv_layout_unlock_minus = childLayout.findViewById(R.id.txv_layout_unlock_minus);
        txv_layout_unlock_day = childLayout.findViewById(R.id.txv_layout_unlock_day);
        // Clearing old children first keeps a rebuilt clock from stacking on top of the previous
        // one.
        if (frame_imageCustom.getChildCount() != 0) {
            frame_imageCustom.removeAllViews();
        }
        frame_imageCustom.addView(childLayout, params);
        // The same params object also becomes the frame's own layout params, so the frame gets the
        // centred position and top margin.
        frame_imageCustom.setLayoutParams(params);
    }

    /**
     * Runs a new InitDataTask on each minute tick and on time or time-zone changes; a new task is
     * needed each time because an AsyncTask can execute only once.
     */
    BroadcastReceiver updateTime = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            new InitDataTask().execute();
        }
    };
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            // Re-reading the stored pattern at the start of each attempt means a pattern changed
            // in settings applies without restarting the service.
            passCheck = sharedPreferences.getString("pass_save", "");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // Clears any earlier error message before the new attempt is judged.
            tvWrong.setVisibility(View.INVISIBLE);
            // The drawn dots become a string with PatternLockUtils and are compared with the
            // stored string, ignoring case.
            if (passCheck.equalsIgnoreCase(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                rltpattern_lock_view.setVisibility(View.INVISIBLE);

                if (sharedPreferences.getBoolean("enable_sound", false)) {
                    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.screen_sound);
                    if (mp != null) {
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    }
                }
                /**
                 * hide the lock screen
                 */
                if (getInstance() != null) {
                    // A correct pattern hides the panel, plays the optional sound, hides the lock
                    // and informs the main activity, the same as an unlock without a pattern.
                    getInstance().visibleLock(false);
                }
                if (ControlLockMainActivity.getInstance() != null) {
                    ControlLockMainActivity.getInstance().onFinish();
                }
                // Clearing afterwards makes the pattern grid blank the next time the panel is
                // shown.
                mPatternLockView.clearPattern();
            } else {
                // A wrong pattern shows the message, shakes it for 500 ms, vibrates briefly, turns
                // the wrong state red and clears the grid for another try.
                tvWrong.setVisibility(View.VISIBLE);
                ViewAnimator.animate(tvWrong).shake()
                        .interpolator(new LinearInterpolator()).duration(500).start();
                otherMethods.runVibrateShort(mContext);
                mPatternLockView.setWrongStateColor(Color.RED);
                mPatternLockView.clearPattern();
            }
        }

        @Override
        public void onCleared() {

        }
    };

    /**
     * update time and date to header time layout
     */

    private class InitDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Pads numbers to two digits, so an hour of 1 shows as 01.
         */
        DecimalFormat df = new DecimalFormat("00");
        String dayOfWeekInMonth, hourOf12, dayOfMonth, amPmText, monthText, weekdayText, timeText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread; only plain strings are filled here, and every view is
            // written in onPostExecute on the UI thread.
            Calendar c = Calendar.getInstance();
            int weekInMonth = c.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int hour12 = c.get(Calendar.HOUR);
            dayOfMonth = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            this.dayOfWeekInMonth = String.valueOf(weekInMonth);
            this.hourOf12 = String.valueOf(hour12);
            Date now = new Date();

            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm", Locale.US);
            timeText = timeFormat.format(now);
            SimpleDateFormat sdf = new SimpleDateFormat("a", Locale.US);
            amPmText = sdf.format(now);

            // The "format_date" preference (default "24h") decides the final text and replaces the
            // values computed above. "H" counts hours from 0 to 23, so midnight shows as 00:05.
            if (sharedPreferences.getString("format_date", "24h").equalsIgnoreCase("12h")) {
                Date now12h = new Date();
                SimpleDateFormat df12h = new SimpleDateFormat("h:mm", Locale.US);
                timeText = df12h.format(now12h);
                SimpleDateFormat sdf12h = new SimpleDateFormat("a", Locale.US);
                amPmText = sdf12h.format(now12h);
            } else {
                Date now24h = new Date();
                SimpleDateFormat df24h = new SimpleDateFormat("H:mm", Locale.US);
                timeText = df24h.format(now24h);
                amPmText = "";
            }
            // Month and weekday names use Locale.US, so they stay English abbreviations whatever
            // the device language; only the order below changes.
            monthText = new SimpleDateFormat("MMM", Locale.US).format(c.getTime());
            weekdayText = new SimpleDateFormat("EEE", Locale.US).format(new Date());

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so this Handler posts back to the main looper.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A Vietnamese device language puts the day number before the month,
                            // otherwise the month comes first.
                            boolean vi = Locale.getDefault().getLanguage().equals("vi");
                            // The time text is split on the colon and each part padded: "1:05"
                            // gives 01 and 05, and "13:05" gives 13 and 05.
                            String hour = df.format(Integer.parseInt(timeText.split("\\:")[0]));
                            String minute = df.format(Integer.parseInt(timeText.split("\\:")[1]));
                            txv_layout_unlock_hour.setText(hour);
                            txv_layout_unlock_minus.setText(minute);
                            if (!vi) {
                                txv_layout_unlock_day.setText(weekdayText + ", " + monthText + " " + dayOfMonth);
                            } else {
                                txv_layout_unlock_day.setText(weekdayText + ", " + dayOfMonth + " " + monthText);
                            }
                        }
                    });
                    // Calling run directly runs the body on the current thread, which is the main
                    // thread here, so the text views may be written.
                    t.run();
                }
            });

        }
    }

    /**
     * Shows the view at once with bars hidden, or hides it after 500 ms; unlike visibleLock it
     * plays no animation and writes no preferences.
     */
    public void visibleLockNormal(boolean visible) {
        if (visible) {
            if (viewLock != null) {
                viewLock.setVisibility(View.VISIBLE);
            }
            hideNavigationBar();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewLock.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * Shows or hides the lock window, writing lock state into preferences in both directions.
     */
    public void visibleLock(boolean visible) {
        if (visible) {
            // During a call the light_now value is left as it was, so a call neither records a
            // lock nor an unlock.
            if (!isCalling) {
                otherMethods.SaveString("LOCK", "light_now", sharedPreferences);
            }
            // The viewservice_running flag is written on every show and hide, call or not.
            otherMethods.SaveString("Yes", "viewservice_running", sharedPreferences);
            if (viewLock != null) {
                // An attached view slides down in 300 ms; if the view was never created it is
                // inflated and attached instead.
                YoYo.with(Techniques.SlideInDown).duration(300).playOn(viewLock);
                viewLock.setVisibility(View.VISIBLE);
            } else {
                initView();
                attachLockScreenView();
            }
            hideNavigationBar();
            // Slide text and clock colour are reloaded from preferences on each show, so changes
            // in settings appear without restarting the service; the colour defaults to white.
            String textSave = sharedPreferences.getString("text_slide", "Swipe up to unlock");
            stvLayoutUnlock.setText(textSave);
            txv_layout_unlock_hour.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
            txv_layout_unlock_minus.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
            txv_layout_unlock_day.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
        } else {
            if (!isCalling) {
                otherMethods.SaveString("UNLOCK", "light_now", sharedPreferences);
            }
            otherMethods.SaveString("No", "viewservice_running", sharedPreferences);
            // Hiding runs in stages: after 500 ms the view slides up over 500 ms, and about 1000
            // ms after the call it is set GONE, with an optional vibration.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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
                    // The blur layer is reset when the slide-out starts, so the next show begins
                    // with it transparent.
                    blurring_view.setAlpha(0);
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the overlay first, then unregisters the same eight receivers onCreate
        // registered; unregistering one that was never registered throws.
        mWindowManager.removeView(viewLock);
        unregisterReceiver(mBatInfoReceiver);
        unregisterReceiver(ChargingOnReceiver);
        unregisterReceiver(ChargingOffReceiver);
        unregisterReceiver(StrengthWifi);
        unregisterReceiver(ActionAirPlane);
        unregisterReceiver(mReceiverBluetooth);
        unregisterReceiver(homeKeyClicked);
        unregisterReceiver(updateTime);
        // Both telephony listeners are stopped so no callbacks reach the view fields after the
        // service is gone.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
        Tel.listen(phoneCalling, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
    /**
     * Chooses the wallpaper in order: an asset named by id_wallpaper, then a gallery path, then
     * the bundled image; "0" in either preference means nothing chosen.
     */
    public void setupBackGroundLockScreen() {
        if (!sharedPreferences.getString("id_wallpaper", "0").equalsIgnoreCase("0")) {  // select background in assets
            String path_assets = sharedPreferences.getString("id_wallpaper", "0");
            blurring_view.setBlurredView(img_backgroundLockScreen);
            // Asset wallpapers are loaded by Glide through the android_asset file URI.
            Glide.with(mContext).load("file:///android_asset/" + path_assets).into(img_backgroundLockScreen);
        } else {
            String wallpaperPath = sharedPreferences.getString("path_wallpaper", "0"); // wallpaper gallery
            if (wallpaperPath.equalsIgnoreCase("0")) {
                // The bundled image is stretched to fill the screen with FIT_XY.
                img_backgroundLockScreen.setScaleType(ImageView.ScaleType.FIT_XY);
                img_backgroundLockScreen.setImageResource(R.drawable.image);
                blurring_view.setBlurredView(img_backgroundLockScreen);
            } else {
                Glide.with(mContext).load(wallpaperPath).into(img_backgroundLockScreen);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With a running instance the camera is built in place; otherwise the activity is started
        // with an extra naming the camera start.
        if (v == imgCameraS8) {
            if (ControlSmartActivity.getInstance() != null) {
                ControlSmartActivity.getInstance().buildCamera();
            } else {
                Intent intent = new Intent(mContext, ControlSmartActivity.class);
                // NEW_TASK is needed because the activity is started from a service context, not
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("key_start", "start_camera_s8");
                mContext.startActivity(intent);
            }
        }

    }

    private BroadcastReceiver ChargingOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon only tracks plug and unplug events; the state at start is set in onCreate.
            img_charging.setVisibility(View.VISIBLE);

        }
    };

    private BroadcastReceiver ChargingOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            img_charging.setVisibility(View.INVISIBLE);
        }
    };

    private BroadcastReceiver StrengthWifi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While wifi is enabled the icon is shown and its bars are taken from the connection;
            // in any other wifi state it is hidden.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                img_wifi.setVisibility(View.VISIBLE);
                // Only the scan result whose BSSID matches the current connection updates the
                // icon; if none matches, the previous image stays.
                List<ScanResult> scanResultList = wm.getScanResults();
                for (ScanResult scanResult : scanResultList) {
                    if (scanResult.BSSID.equals(wm.getConnectionInfo().getBSSID())) {
                        // Five levels, 0 to 4, so level 4 is 100 percent.
                        int level = WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
                        // Level 3 gives 300, then unit 75 and three bars; level 0 gives 0 and the
                        // empty icon.
                        int percentage = 100 * level;
                        try {
                            int unit = percentage / 4;
                            if (unit >= 100) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_4);
                            } else if (unit >= 75) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_3);
                            } else if (unit >= 50) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_2);
                            } else if (unit >= 25) {
                                img_wifi.setImageResource(R.drawable.ic_signal_wifi_1);
                            } else if (unit < 25) {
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

    private BroadcastReceiver ActionAirPlane = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current state is read from the global setting, not from the intent, so the icon
            // matches the device whatever the broadcast holds.
            boolean isEnabled = Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            if (isEnabled) {
                img_plane.setVisibility(View.VISIBLE);
                // In airplane mode the plane icon replaces the carrier name, and turning the mode
                // off brings the name back.
                tv_mobi.setVisibility(View.GONE);
            } else {
                img_plane.setVisibility(View.GONE);
                tv_mobi.setVisibility(View.VISIBLE);
            }
        }
    };

    private final BroadcastReceiver mReceiverBluetooth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Only the final off and on states change the icon; turning-on, turning-off and a
                // missing extra, which defaults to ERROR, leave it as it is.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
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
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level extra is shown with a percent sign and defaults to 0 when missing.
            int level = intent.getIntExtra("level", 0);
            tv_batter.setText(String.valueOf(level).concat("%"));
            // Ranges are half-open with shared icons: for example 45 falls in 40 to 49 and shows
            // the 50 image, while 100 shows the full image. Values above 100 or below 0 leave the
            // image unchanged.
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

    /**
     * Maps the GSM signal value to one of four wave images, or hides the wave when no SIM is
     * present or the value is 0.
     */
    private class MyPhoneStateListener extends PhoneStateListener  // method signal
    {
        @Override
        public void onSignalStrengthsChanged( SignalStrength signalStrength ){
            super.onSignalStrengthsChanged(signalStrength);
            TelephonyManager manager = (TelephonyManager) ShowPhotoLockService.this.getSystemService(Context.TELEPHONY_SERVICE);
            if(manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT){
                // Bands are 1 to 5, 6 to 10, 11 to 15 and anything higher: a value of 12 shows
                // wave_3 and 20 shows wave_4.
                if(signalStrength.getGsmSignalStrength() == 0){
                    wave.setVisibility(View.GONE);
                }else if (signalStrength.getGsmSignalStrength() > 0 && signalStrength.getGsmSignalStrength()<= 5) {
                    wave.setImageResource(R.drawable.wave_1);
                } else if(signalStrength.getGsmSignalStrength() > 5 && signalStrength.getGsmSignalStrength() <= 10){
                    wave.setImageResource(R.drawable.wave_2);
                }else if(signalStrength.getGsmSignalStrength() > 10 && signalStrength.getGsmSignalStrength() <= 15){
                    wave.setImageResource(R.drawable.wave_3);
                }else{
                    wave.setImageResource(R.drawable.wave_4);
                }
            } else{
                wave.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Keeps the listener and manager in fields because onDestroy needs both to stop signal
     * updates.
     */
    private void getSignalStrengths(){
        MyListener  = new MyPhoneStateListener();
        Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Tel.listen(MyListener ,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * The stored carrier name falls back to the carrier name from Method. An empty stored name
     * with a known carrier shows the carrier; an empty carrier shows the no-SIM text even if a
     * name is stored; otherwise the stored name is shown.
     */
    private void setNameMobi() {
        String name = sharedPreferences.getString("name_mobiphone", otherMethods.getGSMMobile(ShowPhotoLockService.this));
        if (name.equalsIgnoreCase("") && !otherMethods.getGSMMobile(this).equalsIgnoreCase("")) {
            tv_mobi.setText(otherMethods.getGSMMobile(this));
        } else if (otherMethods.getGSMMobile(this).equalsIgnoreCase("")) {
            tv_mobi.setText(getResources().getString(R.string.no_sim));
        } else {
            tv_mobi.setText(name);
        }
    }



    /**
     * Receives home and recent-apps presses from homeKeyClicked, which skips them while this is
     * null.
     */
    private OnHomePressedListener mListener;
}
