/*
 * Implements a lock screen overlay that shows a clock and date, a swipe-up prompt, a camera
 * shortcut and either a pattern grid or a PIN/password keypad, and unlocks when the user's input
 * matches the stored secret. Callers must create it through getLayoutFromXml, because inflation
 * triggers onFinishInflate, which uses the static context to register a time receiver and wire
 * every view. openLayout then adds it to the host ViewGroup, and closeLayout removes it and
 * unregisters the receiver. Settings such as the stored pass, pass type, sound, vibration and
 * colours are read from SharedPreferences at the moment each action runs. A successful unlock goes
 * through GeneralService.visibleLock(false) and ControlLockMainActivity.onFinish().
 */
package com.elvelia.galaxys9.layouts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.activitys.ControlLockMainActivity;
import com.elvelia.galaxys9.activitys.ControlSmartActivity;
import com.elvelia.galaxys9.customview.ClockopiaTextView;
import com.elvelia.galaxys9.customview.SFButton;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.customview.ShapeCircelCustom;
import com.elvelia.galaxys9.services.GeneralService;
import com.elvelia.galaxys9.utils.Method;
import com.elvelia.galaxys9.utils.OnSwipeTouchListener;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Root view of the lock screen; it also serves as the click listener for the camera shortcut and
 * the "done" button of the text password field.
 */
public class LockScreenLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Most recent instance inflated by getLayoutFromXml. Each new inflation replaces it, along
     * with the other static fields.
     */
    public static LockScreenLayout mLayoutLockScreen;

    /**
     * Context and host set by getLayoutFromXml before inflation. The constructors do not set them,
     * so a view inflated any other way would have neither during onFinishInflate.
     */
    public static Context mContext;
    public static ViewGroup mViewGroup;

    /**
     * Static so other classes can reach the shimmer prompt and camera shortcut of the current
     * instance; they are reassigned whenever a new layout is inflated.
     */
    public static ShimmerTextView stvLayoutUnlock;
    private LayoutInflater inflater;
    private RelativeLayout rltpattern_lock_view;
    private PatternLockView mPatternLockView;
    private ConstraintLayout rltKeypad;
    private SharedPreferences sharedPreferences;

    private FrameLayout frame_imageCustom;

    private ClockopiaTextView txv_layout_unlock_hour;
    private ClockopiaTextView txv_layout_unlock_minus;
    private SFUIRegularTextView txv_layout_unlock_day;
    private SFUIRegularTextView tvWrong;
    /**
     * Stored secret from "pass_save". It is reloaded before each comparison, so a changed setting
     * takes effect without rebuilding the view.
     */
    private String passCheck;

    private Shimmer shimmer;
    private View childLayout;

    /**
     * Current pass type from "type_pass_save": "digit_4" or "digit_6" use the dot keypad,
     * "numeric" uses the edit text, and any other value also shows the edit text.
     */
    private String typePass;

    private ImageView img_layout_passcode_shape1;
    private ImageView img_layout_passcode_shape2;
    private ImageView img_layout_passcode_shape3;
    private ImageView img_layout_passcode_shape4;
    private ImageView img_layout_passcode_shape5;
    private ImageView img_layout_passcode_shape6;
    private ShapeCircelCustom btn_layout_passcode_number1;
    private ShapeCircelCustom btn_layout_passcode_number2;
    private ShapeCircelCustom btn_layout_passcode_number3;
    private ShapeCircelCustom btn_layout_passcode_number4;
    private ShapeCircelCustom btn_layout_passcode_number5;
    private ShapeCircelCustom btn_layout_passcode_number6;
    private ShapeCircelCustom btn_layout_passcode_number7;
    private ShapeCircelCustom btn_layout_passcode_number8;
    private ShapeCircelCustom btn_layout_passcode_number9;
    private SFButton btn_layout_passcode_number0;
    private SFUIRegularTextView txv_layout_passcode_clear;
    private SFUIRegularTextView txv_layout_passcode_emergency;
    /**
     * Digits typed so far on the keypad, or the edit-text contents after Done is pressed. It is
     * reset to empty after every check, whether or not it matched.
     */
    private String strPasscode="";
    private LinearLayout lnlImageDot;
    private EditText edtPass;
    private SFUIRegularTextView tvDonePass;
    public static ImageView imgCameraShortcut;
    /**
     * Created when the view is constructed, so it posts to that thread's looper (the UI thread for
     * normal inflation); checkPassInput uses it to defer dot updates.
     */
    private Handler mHandler = new Handler();

    private RelativeLayout rltEditText;
    private Method otherMethods;

    /**
     * Handles the pattern grid: the stored pass is reloaded when a drag starts and compared when
     * it ends.
     */
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            // Refreshing passCheck here means onComplete always compares against the current saved
            // value.
            passCheck = sharedPreferences.getString("pass_save", "");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        // On a match, this plays the optional sound, hides the lock through the service, finishes
        // the lock activity and returns the layout to the clock view. On a mismatch, it shows the
        // error text, gives a short vibration, colours the wrong state red and clears the grid for
        // another try.
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            tvWrong.setVisibility(View.INVISIBLE);
            // The drawn pattern is turned into a string by PatternLockUtils and compared
            // case-insensitively with the saved pass, so the pass must have been saved in that
            // same string form.
            if (passCheck.equalsIgnoreCase(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                rltpattern_lock_view.setVisibility(View.INVISIBLE);
                if (sharedPreferences.getBoolean("enable_sound", false)) {
                    // MediaPlayer.create returns null when the sound cannot be prepared, hence the
                    // check. Releasing the player on completion frees it without keeping a
                    // reference.
                    MediaPlayer mp = MediaPlayer.create(mContext, R.raw.screen_sound);
                    if (mp != null) {
                        mp.setOnCompletionListener(MediaPlayer::release);
                        mp.start();
                    }
                }
                // Both singletons may be absent (service not running, activity not open), so each
                // call is guarded.
                if (GeneralService.getInstance() != null) {
                    GeneralService.getInstance().visibleLock(false);
                }
                if (ControlLockMainActivity.getInstance() != null) {
                    ControlLockMainActivity.getInstance().onFinish();
                }
                // Clearing the grid and restoring the prompt and clock leaves the view ready for
                // the next lock cycle.
                mPatternLockView.clearPattern();
                rltpattern_lock_view.setVisibility(View.INVISIBLE);
                stvLayoutUnlock.setVisibility(View.VISIBLE);
                frame_imageCustom.setVisibility(View.VISIBLE);
                GeneralService.getInstance().bottomAction();
            } else {
                // The wrong-state colour is applied before clearing, so the red state belongs to
                // the grid's next display.
                tvWrong.setVisibility(View.VISIBLE);
                otherMethods.runVibrateShort(mContext);
                mPatternLockView.setWrongStateColor(Color.RED);
                mPatternLockView.clearPattern();
            }

        }

        @Override
        public void onCleared() {

        }
    };

    public LockScreenLayout(Context context) {
        super(context);
    }

    public LockScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The only entry point that sets mContext and mViewGroup. They must be assigned before
     * inflate, because inflation calls onFinishInflate, which depends on mContext.
     */
    public static LockScreenLayout getLayoutFromXml(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
        // attachToRoot is false, so the view is not added yet; openLayout adds it later. The cast
        // requires the layout's root element to be this class.
        mLayoutLockScreen = (LockScreenLayout) LayoutInflater.from(context).inflate(R.layout.layout_lockscreen, viewGroup, false);
        return mLayoutLockScreen;
    }

    public static LockScreenLayout getInstance() {
        return mLayoutLockScreen;
    }

    /**
     * Runs once the XML children exist, so findViewById calls inside it can succeed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Registers the time receiver on every inflation; closeLayout is its matching unregister.
        createFilter();

        findViewMainAndPanel();
    }


    /**
     * Shows the lock: it adjusts the camera shortcut margin, attaches to the host, and refreshes
     * the prompt text and shortcut visibility from settings. GeneralService must be running,
     * because its window manager is read without a null check.
     */
    public void openLayout() {
        // On devices with on-screen navigation keys, the camera shortcut gets a 10 dp bottom
        // margin (converted to pixels through Method.dipToPx).
        if (otherMethods.hasSoftKeys(mContext,GeneralService.getInstance().mWindowManager)){
            LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgCameraShortcut.getLayoutParams();
            layoutParams.bottomMargin= (int) otherMethods.dipToPx(mContext,10);
            imgCameraShortcut.setLayoutParams(layoutParams);
        }

        // Adding a view that already has a parent throws, so openLayout must not be called twice
        // without closeLayout in between.
        mViewGroup.addView(this);
        this.requestFocus();
        this.requestLayout();
        // The prompt text and camera visibility are read on every open, so changed settings appear
        // the next time the lock is shown.
        String text_slide = sharedPreferences.getString("text_slide", "Swipe up to unlock");
        stvLayoutUnlock.setText(text_slide);
        if (sharedPreferences.getBoolean("enable_shortcut_camera", true)) {
            imgCameraShortcut.setVisibility(VISIBLE);
        } else {
            imgCameraShortcut.setVisibility(INVISIBLE);
        }
    }

    /**
     * Detaches the view and unregisters the receiver registered in createFilter. Calling it a
     * second time makes unregisterReceiver throw IllegalArgumentException, because the receiver is
     * no longer registered.
     */
    public void closeLayout() {
        mViewGroup.removeView(this);
        // Without this, the context would keep delivering time ticks to a detached view.
        mContext.unregisterReceiver(updateTime);
        this.clearFocus();
    }

    /**
     * Looks up every child view and sets up the preferences, helpers, shimmer, date/time panel,
     * swipe gestures and keypad listeners. The preferences, helper and inflater are assigned first
     * because setParamTopCenter and InitDataTask depend on them.
     */
    private void findViewMainAndPanel() {
        sharedPreferences =
                mContext.getSharedPreferences("pre_S8Lockscreen", Context.MODE_PRIVATE);
        otherMethods = new Method(mContext);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stvLayoutUnlock = findViewById(R.id.stv_layout_unlock);
        frame_imageCustom = findViewById(R.id.frame_imageCustom);
        rltKeypad = findViewById(R.id.rltKeypad);
        // The shimmer repeats across the unlock prompt, with each pass lasting 3000 ms.
        shimmer = new Shimmer();
        shimmer.setDuration(3000);
        shimmer.start(stvLayoutUnlock);

        // Needs inflater to be set already; it fills the hour, minute and day text views that
        // InitDataTask writes to.
        setParamTopCenter(frame_imageCustom);

        tvWrong = findViewById(R.id.tvWrong);
        rltpattern_lock_view = findViewById(R.id.rltpattern_lock_view);
        imgCameraShortcut=findViewById(R.id.imgCameraShortcut);
        imgCameraShortcut.setOnClickListener(this);
        // First clock fill; after that, the updateTime receiver starts a new task on each time
        // broadcast.
        new InitDataTask().execute();
        mPatternLockView = findViewById(R.id.pattern_lock_view);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);
        // Swipe up reveals the unlock input or unlocks directly; swipe down returns to the clock
        // view. Left and right swipes do nothing.
        this.setOnTouchListener(new OnSwipeTouchListener(mContext) {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {

            }

            // With "enable_pass" off, a swipe up unlocks immediately. With it on, the swipe shows
            // the pattern grid when "pattern_lock" is set, or otherwise the keypad configured for
            // the pass type.
            @Override
            public void onSwipeTop() {

                // In both branches the clock and prompt are hidden and GeneralService.topAction is
                // called, so the input panel takes their place.
                if (sharedPreferences.getBoolean("enable_pass", false)) {
                    if (sharedPreferences.getBoolean("pattern_lock", false)) {
                        rltpattern_lock_view.setVisibility(VISIBLE);
                        rltKeypad.setVisibility(GONE);
                    } else {
                        rltKeypad.setVisibility(VISIBLE);
                        rltpattern_lock_view.setVisibility(GONE);
                        passCheck = sharedPreferences.getString("pass_save", "");
                        // Defaults to "digit_6" when no type was saved.
                        typePass = sharedPreferences.getString("type_pass_save", "digit_6");
                        // digit_4 hides dots 5 and 6. digit_6 shows all six, restoring them if an
                        // earlier digit_4 setup had hidden them.
                        if (typePass.equalsIgnoreCase("digit_4")) {
                            lnlImageDot.setVisibility(VISIBLE);
                            rltEditText.setVisibility(GONE);
                            img_layout_passcode_shape5.setVisibility(GONE);
                            img_layout_passcode_shape6.setVisibility(GONE);
                        } else if (typePass.equalsIgnoreCase("digit_6")) {
                            lnlImageDot.setVisibility(VISIBLE);
                            rltEditText.setVisibility(GONE);
                            img_layout_passcode_shape5.setVisibility(VISIBLE);
                            img_layout_passcode_shape6.setVisibility(VISIBLE);
                        } else {
                            lnlImageDot.setVisibility(GONE);
                            rltEditText.setVisibility(VISIBLE);
                        }
                    }
                    // The singleton is dereferenced without a null check, so the service must be
                    // running for a protected swipe.
                    GeneralService.getInstance().topAction();
                    frame_imageCustom.setVisibility(GONE);
                    stvLayoutUnlock.setVisibility(GONE);
                } else {
                    // Same unlock steps as a correct pattern or passcode, minus resetting the
                    // input panels, because none are showing.
                    if (sharedPreferences.getBoolean("enable_sound", false)) {
                        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.screen_sound);
                        if (mp != null) {
                            mp.setOnCompletionListener(MediaPlayer::release);
                            mp.start();
                        }
                    }
                    if (GeneralService.getInstance() != null) {
                        GeneralService.getInstance().visibleLock(false);
                    }
                    if (ControlLockMainActivity.getInstance() != null) {
                        ControlLockMainActivity.getInstance().onFinish();
                    }
                }
                Log.d("lockdebug", "top");
            }

            // Hides both input panels and brings back the prompt and clock, letting the user back
            // out of entering a pass.
            @Override
            public void onSwipeBottom() {
                rltKeypad.setVisibility(INVISIBLE);
                rltpattern_lock_view.setVisibility(INVISIBLE);
                stvLayoutUnlock.setVisibility(VISIBLE);
                frame_imageCustom.setVisibility(VISIBLE);
                GeneralService.getInstance().bottomAction();

            }

        });

        img_layout_passcode_shape1 = findViewById(R.id.img_layout_passcode_shape1);
        img_layout_passcode_shape2 = findViewById(R.id.img_layout_passcode_shape2);
        img_layout_passcode_shape3 = findViewById(R.id.img_layout_passcode_shape3);
        img_layout_passcode_shape4 = findViewById(R.id.img_layout_passcode_shape4);
        img_layout_passcode_shape5 = findViewById(R.id.img_layout_passcode_shape5);
        img_layout_passcode_shape6 = findViewById(R.id.img_layout_passcode_shape6);

        btn_layout_passcode_number1 = findViewById(R.id.btn_layout_passcode_number1);
        btn_layout_passcode_number2 = findViewById(R.id.btn_layout_passcode_number2);
        btn_layout_passcode_number3 = findViewById(R.id.btn_layout_passcode_number3);
        btn_layout_passcode_number4 = findViewById(R.id.btn_layout_passcode_number4);
        btn_layout_passcode_number5 = findViewById(R.id.btn_layout_passcode_number5);
        btn_layout_passcode_number6 = findViewById(R.id.btn_layout_passcode_number6);
        btn_layout_passcode_number7 = findViewById(R.id.btn_layout_passcode_number7);
        btn_layout_passcode_number8 = findViewById(R.id.btn_layout_passcode_number8);
        btn_layout_passcode_number9 = findViewById(R.id.btn_layout_passcode_number9);
        btn_layout_passcode_number0 = findViewById(R.id.btn_layout_passcode_number0);

        txv_layout_passcode_emergency = findViewById(R.id.txv_layout_passcode_emergency);
        txv_layout_passcode_clear = findViewById(R.id.txv_layout_passcode_clear);

        // One shared listener serves all keys; it tells them apart by comparing view identity.
        btn_layout_passcode_number1.setOnClickListener(numberPassClick);
        btn_layout_passcode_number2.setOnClickListener(numberPassClick);
        btn_layout_passcode_number3.setOnClickListener(numberPassClick);
        btn_layout_passcode_number4.setOnClickListener(numberPassClick);
        btn_layout_passcode_number5.setOnClickListener(numberPassClick);
        btn_layout_passcode_number6.setOnClickListener(numberPassClick);
        btn_layout_passcode_number7.setOnClickListener(numberPassClick);
        btn_layout_passcode_number8.setOnClickListener(numberPassClick);
        btn_layout_passcode_number9.setOnClickListener(numberPassClick);
        btn_layout_passcode_number0.setOnClickListener(numberPassClick);
        txv_layout_passcode_emergency.setOnClickListener(numberPassClick);
        txv_layout_passcode_clear.setOnClickListener(numberPassClick);
        edtPass = findViewById(R.id.edtPass);
        rltEditText = findViewById(R.id.rltEditText);

        tvDonePass = findViewById(R.id.tvDonePass);
        tvDonePass.setOnClickListener(this);
        lnlImageDot = findViewById(R.id.lnlImageDot);

    }

    /**
     * Reloads the saved pass and type and configures the keypad the same way a protected swipe up
     * does. Callers can use it to apply changed settings without waiting for a swipe.
     */
    public void buildData() {

        passCheck = sharedPreferences.getString("pass_save", "");
        typePass = sharedPreferences.getString("type_pass_save", "digit_6");

        if (typePass.equalsIgnoreCase("digit_4")) {
            lnlImageDot.setVisibility(VISIBLE);
            rltEditText.setVisibility(GONE);
            img_layout_passcode_shape5.setVisibility(GONE);
            img_layout_passcode_shape6.setVisibility(GONE);
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            lnlImageDot.setVisibility(VISIBLE);
            rltEditText.setVisibility(GONE);
            img_layout_passcode_shape5.setVisibility(VISIBLE);
            img_layout_passcode_shape6.setVisibility(VISIBLE);
        } else {
            lnlImageDot.setVisibility(GONE);
            rltEditText.setVisibility(VISIBLE);
        }

    }

    /**
     * Reapplies the prompt text, the date/time text colour (default white) and camera shortcut
     * visibility from settings.
     */
    public void changeColor() {
        // Any exception, for example a missing view, is printed and swallowed, so a failed refresh
        // leaves the previous appearance in place.
        try {
            String text_slide = sharedPreferences.getString("text_slide", "Swipe up to unlock");
            stvLayoutUnlock.setText(text_slide);
            txv_layout_unlock_hour.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
            txv_layout_unlock_minus.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
            txv_layout_unlock_day.setTextColor(sharedPreferences.getInt("color_date_time", Color.WHITE));
            if (sharedPreferences.getBoolean("enable_shortcut_camera", true)) {
                imgCameraShortcut.setVisibility(VISIBLE);
            } else {
                imgCameraShortcut.setVisibility(INVISIBLE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Reads the current time on a background thread and writes the hour, minute and day text on
     * the UI thread. A new task is created for each refresh, because an AsyncTask can execute only
     * once.
     */
    private class InitDataTask extends AsyncTask<Void, Void, Void> {
        String time;
        String month;
        String dayName;
        /**
         * Pads to two digits: 5 becomes "05", 12 stays "12".
         */
        DecimalFormat df = new DecimalFormat("00");
        String dayOfMonthText;
        String weekInMonthText;
        String hourText;
        String amPm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds the time string from the "format_date" setting plus English month and weekday
         * abbreviations. The results are kept in fields that onPostExecute reads.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Calendar cal = Calendar.getInstance();
            int weekInMonth = cal.get(Calendar.WEEK_OF_MONTH);
            // HOUR is the 12-hour clock value (0–11).
            int hour = cal.get(Calendar.HOUR);
            dayOfMonthText = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            weekInMonthText = String.valueOf(weekInMonth);
            hourText = String.valueOf(hour);
            if (hourText.length() < 2) {
                hourText = "0" + hourText;
            }
            if (weekInMonthText.length() < 2) {
                weekInMonthText = "0" + weekInMonthText;
            }


            // This first formatting is overwritten by the branch below, which chooses the pattern
            // from the saved format.
            DateFormat dateFormat = new SimpleDateFormat("h:mm", Locale.US);
            Date now = new Date();
            time = dateFormat.format(now);
            DateFormat dfAmPm = new SimpleDateFormat("a", Locale.US);
            amPm = dfAmPm.format(now);
            // Default is "24h". Only "12h", in any letter case, chooses the 12-hour clock.
            String format = sharedPreferences.getString("format_date", "24h");
            if (format.equalsIgnoreCase("12h")) {
                DateFormat dfTime = new SimpleDateFormat("h:mm", Locale.US);
                Date nowTime = new Date();
                time = dfTime.format(nowTime);
                DateFormat dfam = new SimpleDateFormat("a", Locale.US);
                amPm = dfam.format(nowTime);

            } else {
                // 24-hour form with an unpadded hour, such as "9:05" or "21:40"; onPostExecute
                // pads the hour later.
                DateFormat dfTime = new SimpleDateFormat("H:mm", Locale.US);
                Date nowTime = new Date();
                time = dfTime.format(nowTime);
                amPm = "";
            }

            // Locale.US always gives English abbreviations, whatever the device language.
            DateFormat df1 = new SimpleDateFormat("MMM", Locale.US); //Month
            month = df1.format(cal.getTime());

            DateFormat df2 = new SimpleDateFormat("EEE", Locale.US); //Day
            Date date1 = new Date();
            dayName = df2.format(date1);
            return null;
        }


        /**
         * Splits the stored time at ':' and pads each part. For example, "9:05" becomes hour "09"
         * and minute "05"; in 12-hour mode, 13:07 formats as "1:07" and becomes "01" and "07".
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The Handler is created in onPostExecute, which runs on the UI thread, so the posted
            // runnable also runs there.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calling run() rather than start() executes the body on the current (UI)
                    // thread, so setting the text views is done on the thread that owns them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isUseVi = Locale.getDefault().getLanguage().equals("vi");
                            String timeHour = df.format(Integer.parseInt(time.split("\\:")[0]));
                            String timeMinute = df.format(Integer.parseInt(time.split("\\:")[1]));
                            txv_layout_unlock_hour.setText(timeHour);
                            txv_layout_unlock_minus.setText(timeMinute);
                            // For Vietnamese the day number comes before the month ("weekday, day
                            // month"). Every other language gets "weekday, month day".
                            if (!isUseVi){
                                txv_layout_unlock_day.setText(dayName + ", " + month + " " + dayOfMonthText);
                            }else {
                                txv_layout_unlock_day.setText(dayName + ", " + dayOfMonthText + " " + month);
                            }
                        }
                    }).run();
                }
            });
        }
    }

    /**
     * The camera shortcut uses an existing ControlSmartActivity when one is open, or starts it
     * with a "key_start" extra. Done takes the edit-text contents as the passcode to check.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCameraShortcut:
                if (ControlSmartActivity.getInstance()!=null){
                    ControlSmartActivity.getInstance().buildCamera();
                }else {
                    Intent intent = new Intent(mContext, ControlSmartActivity.class);
                    // NEW_TASK is required when startActivity is called from a Context that is not
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_start","start_camera_s8");
                    mContext.startActivity(intent);
                }

                break;
            // Passes true so checkPass does not refresh the dot row, which is hidden in this
            // text-field mode.
            case R.id.tvDonePass:
                strPasscode = edtPass.getText().toString();
                checkPass(true);
                break;
        }
    }

    /**
     * Registered in createFilter. Each time broadcast starts a fresh InitDataTask, so the clock
     * stays current while the lock is shown.
     */
    BroadcastReceiver updateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new InitDataTask().execute();
        }
    };

    /**
     * Builds the date/time panel: it inflates layout_show_date_time, finds the hour, minute and
     * day views, and places the panel centred horizontally near the top of frame_imageCustom.
     */
    private void setParamTopCenter(FrameLayout frame_imageCustom) {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin scales with the physical screen width. For example, a 1080 px wide
        // display gives 1080 / 30 = 36 px.
        int numImage = Resources.getSystem().getDisplayMetrics().widthPixels / 30;
        relativeParams.topMargin = numImage;

        // With a non-null root, inflate attaches the new layout to that container and returns the
        // container, not the new layout. With a null root, it returns the freshly inflated layout.
        childLayout = inflater.inflate(R.layout.layout_show_date_time, frame_imageCustom.findViewById(R.id.include_normal));
        txv_layout_unlock_hour = childLayout.findViewById(R.id.txv_layout_unlock_hour);
        txv_layout_unlock_minus = childLayout.findViewById(R.id.txv_layout_unlock_minus);
        txv_layout_unlock_day = childLayout.findViewById(R.id.txv_layout_unlock_day);
        // The frame must be emptied before addView, because a view that still has a parent cannot
        // be added again.
        if (frame_imageCustom.getChildCount() != 0) {
            frame_imageCustom.removeAllViews();
        }
        frame_imageCustom.addView(childLayout, relativeParams);
        frame_imageCustom.setLayoutParams(relativeParams);

    }

    /**
     * Listens for the minute tick and for time or timezone changes, which are the events that make
     * the shown clock stale. TIME_TICK is delivered only to receivers registered at runtime like
     * this one.
     */
    private void createFilter() {

        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK arrives once a minute.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);

        mContext.registerReceiver(updateTime, filter);
    }

    /**
     * Maps each keypad view to a digit, or to the clear or emergency action. A view that matches
     * none of them is ignored.
     */
    public View.OnClickListener numberPassClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The comparisons use == on the view references found in findViewMainAndPanel.
            if (v == btn_layout_passcode_number1) {
                numberClicked("1");
            } else if (v == btn_layout_passcode_number2) {
                numberClicked("2");
            } else if (v == btn_layout_passcode_number3) {
                numberClicked("3");
            } else if (v == btn_layout_passcode_number4) {
                numberClicked("4");
            } else if (v == btn_layout_passcode_number5) {
                numberClicked("5");
            } else if (v == btn_layout_passcode_number6) {
                numberClicked("6");
            } else if (v == btn_layout_passcode_number7) {
                numberClicked("7");
            } else if (v == btn_layout_passcode_number8) {
                numberClicked("8");
            } else if (v == btn_layout_passcode_number9) {
                numberClicked("9");
            } else if (v == btn_layout_passcode_number0) {
                numberClicked("0");
            } else if (v == txv_layout_passcode_clear) {
                onClickedClear();
            } else if (v == txv_layout_passcode_emergency) {
                onClickedEmergency();
            }
        }
    };

    /**
     * Erases all typed digits, also empties the text field in numeric mode, resets the dot row,
     * and vibrates only when "enable_vibration" is on.
     */
    private void onClickedClear() {
        strPasscode = "";
        if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(strPasscode);
        }
        // Passing an empty string takes the length-0 branch, which resets all six dots to the
        // empty image.
        checkPassInput(strPasscode);
        boolean enable_vibration = sharedPreferences.getBoolean("enable_vibration", false);
        if (enable_vibration) {
            otherMethods.runVibrate(mContext);
        }
    }

    /**
     * Opens the emergency dialer through ControlSmartActivity, either reusing the open instance or
     * starting it with a "key_start" extra.
     */
    private void onClickedEmergency() {
        if (ControlSmartActivity.getInstance()!=null){
            ControlSmartActivity.getInstance().buildEmergencyDialer();
        }else {
            Intent intent = new Intent(mContext, ControlSmartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_start","emergency");
            mContext.startActivity(intent);
        }
    }

    /**
     * Updates the dot row to match the length of the typed passcode and triggers the check when
     * the passcode is complete. Only the dot at the new length is filled, so this relies on digits
     * arriving one at a time, with length 0 as the only way to reset.
     */
    private void checkPassInput(final String passInput) {
        // Posting defers the update until the current click handling (including its vibration) has
        // finished. The inner run() then executes on that same looper thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Both bitmaps are decoded again on every call, which keeps no decoded
                        // bitmaps in fields between calls.
                        Bitmap btmpShapeCircleDot = BitmapFactory.decodeResource(getResources(), R.drawable.input_number);
                        // Length 0 resets every dot, including 5 and 6, which may be hidden in
                        // digit_4 mode.
                        if (passInput.length() == 0) {
                            Bitmap btmpShapeCirclePin = BitmapFactory.decodeResource(getResources(), R.drawable.shape_circle_pin);
                            img_layout_passcode_shape1.setImageBitmap(btmpShapeCirclePin);
                            img_layout_passcode_shape2.setImageBitmap(btmpShapeCirclePin);
                            img_layout_passcode_shape3.setImageBitmap(btmpShapeCirclePin);
                            img_layout_passcode_shape4.setImageBitmap(btmpShapeCirclePin);
                            img_layout_passcode_shape5.setImageBitmap(btmpShapeCirclePin);
                            img_layout_passcode_shape6.setImageBitmap(btmpShapeCirclePin);
                        } else if (passInput.length() == 1) {
                            img_layout_passcode_shape1.setImageBitmap(btmpShapeCircleDot);
                        } else if (passInput.length() == 2) {
                            img_layout_passcode_shape2.setImageBitmap(btmpShapeCircleDot);
                        } else if (passInput.length() == 3) {
                            img_layout_passcode_shape3.setImageBitmap(btmpShapeCircleDot);
                        } else if (passInput.length() == 4) {
                            img_layout_passcode_shape4.setImageBitmap(btmpShapeCircleDot);
                            if (typePass.equalsIgnoreCase("digit_4")) {
                                checkPass(false);
                            }
                        } else if (passInput.length() == 5) {
                            img_layout_passcode_shape5.setImageBitmap(btmpShapeCircleDot);
                        } else if (passInput.length() == 6) {
                            img_layout_passcode_shape6.setImageBitmap(btmpShapeCircleDot);
                            checkPass(false);
                        }
                    }
                }).run();
            }
        });


    }

    /**
     * Compares strPasscode with the freshly reloaded stored pass; isTvDonePass is true when the
     * text field's Done triggered the check. Both outcomes clear the input; a match also unlocks,
     * and a mismatch shakes and vibrates.
     */
    private void checkPass(boolean isTvDonePass) {
        passCheck = sharedPreferences.getString("pass_save", "");
        // The comparison ignores case, which matters only for text passwords from the edit field.
        if (strPasscode.equalsIgnoreCase(passCheck)) {
            boolean enable_vibration = sharedPreferences.getBoolean("enable_vibration", false);
            if (enable_vibration) {
                otherMethods.runVibrate(mContext);
            }
            strPasscode = "";
            if (typePass.equalsIgnoreCase("numeric")) {
                edtPass.setText(strPasscode);
            }
            // Keypad checks also reset the dot row; the text-field path skips it because the dots
            // are hidden.
            if (!isTvDonePass) {
                checkPassInput(strPasscode);
            }
            if (GeneralService.getInstance() != null) {
                GeneralService.getInstance().visibleLock(false);
            }
            if (ControlLockMainActivity.getInstance() != null) {
                ControlLockMainActivity.getInstance().onFinish();
            }
            // The keypad stays up for 400 ms after the lock is hidden before the view returns to
            // the clock state for next time. bottomAction runs without a null check.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rltKeypad.setVisibility(INVISIBLE);
                    stvLayoutUnlock.setVisibility(VISIBLE);
                    frame_imageCustom.setVisibility(VISIBLE);
                    GeneralService.getInstance().bottomAction();
                }
            }, 400);


        } else {
            // Exceptions during the failure feedback are printed and ignored, so a failed
            // animation cannot leave strPasscode half-cleared without a trace.
            try {
                animShake(mContext, lnlImageDot);
                boolean enable_vibration = sharedPreferences.getBoolean("enable_vibration", false);
                if (enable_vibration) {
                    otherMethods.runVibrate(mContext);
                }
                strPasscode = "";
                if (typePass.equalsIgnoreCase("numeric")) {
                    edtPass.setText(strPasscode);
                }
                checkPassInput(strPasscode);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Plays the shake animation on the given view and vibrates.
     */
    private void animShake(Context context, View myAnimView) {


        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.anim_shake);
        myAnimView.startAnimation(myAnim);
        // This vibration always runs, whatever "enable_vibration" says. With that setting on, a
        // wrong entry therefore vibrates twice: here and in checkPass.
        otherMethods.runVibrate(context);
    }

    /**
     * Appends one digit after enforcing the length limit for the current pass type. The dot types
     * refresh the dot row (and may trigger a check); numeric mode mirrors the digits into the edit
     * text. The pass type is reloaded on every press.
     */
    public void numberClicked(String numberClicked) {
        typePass = sharedPreferences.getString("type_pass_save", "digit_6");
        if (typePass.equalsIgnoreCase("digit_4")) {

            // A length above 3 means four digits are already typed, so a fifth is refused with a
            // toast. For example, "1234" stays "1234".
            if (strPasscode.length() > 3) {
                Toast.makeText(mContext, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            // A length above 5 refuses a seventh digit in digit_6 mode. Numeric mode has no limit
            // here.
            if (strPasscode.length() > 5) {
                Toast.makeText(mContext, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // String concatenation keeps the digits in the order they were pressed, for example "12" +
        // "3" becomes "123".
        strPasscode = strPasscode + numberClicked;
        if (typePass.equalsIgnoreCase("digit_4") || typePass.equalsIgnoreCase("digit_6")) {
            checkPassInput(strPasscode);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(strPasscode);
        }
        // The per-digit feedback uses runVibrateDot, which is a different call from the runVibrate
        // used for clear and check results.
        boolean enable_vibration = sharedPreferences.getBoolean("enable_vibration", false);
        if (enable_vibration) {
            otherMethods.runVibrateDot(mContext);
        }

    }
}
