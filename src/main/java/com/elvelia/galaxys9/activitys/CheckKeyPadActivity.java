/*
 * Checks a passcode entered on a keypad. It either confirms a newly chosen code or verifies the
 * saved one before a lock setting changes. findView reads the launch flags and the expected code,
 * then picks the input mode: four or six dots for digit codes, or a text field with a Done button
 * for numeric and alphanumeric codes. Digit presses go through onClickedNum into mPassConfirm, and
 * fillDot redraws the dots and tries the match once the code reaches full length, while text codes
 * are matched in onClick. A match writes to the pre_S8Lockscreen preferences, refreshes
 * LockScreenLayout when an instance exists and finishes; a miss clears the entry for another try.
 */
package com.elvelia.galaxys9.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.customview.ANumber;
import com.elvelia.galaxys9.customview.SFUIBoldTextView;
import com.elvelia.galaxys9.customview.SFUIRegularTextView;
import com.elvelia.galaxys9.layouts.LockScreenLayout;
import com.elvelia.galaxys9.services.LockScreenService;
import com.elvelia.galaxys9.utils.Method;

import java.util.ArrayList;
import java.util.List;

public class CheckKeyPadActivity extends Activity implements View.OnClickListener {
    private SharedPreferences sharedPreferences;
    private EditText edtPass;
    private LinearLayout lnlDelete;
    private ImageView imgPass1, imgPass2, imgPass3, imgPass4, imgPass5, imgPass6;
    private List<ImageView> listDot;
    private SFUIBoldTextView tvDone;
    /**
     * Passcode kind, tested case-insensitively against alphanumeric, numeric, digit_6 and digit_4;
     * any other value matches no branch in findView, so every input area keeps its layout default.
     */
    private String typePass = "";
    /**
     * The code the entry must equal: the saved pass_save when verifying, or the pass_code extra
     * when confirming a code chosen on an earlier screen.
     */
    private String mPassIntent = "";
    /**
     * Characters entered so far through the keypad handlers; its length drives fillDot and the
     * digit caps in onClickedNum.
     */
    private String mPassConfirm = "";
    private Intent intent;
    private LinearLayout lnlImageDot;
    private boolean isEnableLock, isDisablePass, isDisableLock, checkKeyPadToSetPattern;
    private SFUIRegularTextView tvTitle;
    private Method method;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_keypad_activity);
        findView();
    }

    private void findView() {
        // The same preference file is opened by CheckPasscodeActivity and ControlLockMainActivity,
        // so all three read and write shared keys such as pass_save, enable_pass and enable_lock.
        sharedPreferences = getSharedPreferences("pre_S8Lockscreen", MODE_PRIVATE);
        method = new Method(this);
        edtPass = findViewById(R.id.edtPass);
        lnlDelete = findViewById(R.id.lnlDelete);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        tvDone = findViewById(R.id.tvDone);
        tvTitle = findViewById(R.id.tvTitle);

        imgPass1 = findViewById(R.id.imgPass1);
        imgPass2 = findViewById(R.id.imgPass2);
        imgPass3 = findViewById(R.id.imgPass3);
        imgPass4 = findViewById(R.id.imgPass4);
        imgPass5 = findViewById(R.id.imgPass5);
        imgPass6 = findViewById(R.id.imgPass6);

        // Kept in on-screen order so fill_unfill_Circle can reset all six dots in one loop.
        listDot = new ArrayList<>();
        listDot.add(imgPass1);
        listDot.add(imgPass2);
        listDot.add(imgPass3);
        listDot.add(imgPass4);
        listDot.add(imgPass5);
        listDot.add(imgPass6);

        tvDone.setOnClickListener(this);
        lnlDelete.setOnClickListener(this);

        intent = getIntent();
        // These flags pick the action after a match. onClick and fillDot test them in the order
        // isDisablePass, isEnableLock, isDisableLock, checkKeyPadToSetPattern, so if several are
        // set only the first one counts.
        isEnableLock = intent.getBooleanExtra("enable_lock", false);
        isDisablePass = intent.getBooleanExtra("isDisablePass", false);
        isDisableLock = intent.getBooleanExtra("isDisableLock", false);
        checkKeyPadToSetPattern = intent.getBooleanExtra("checkKeyPadToSetPattern", false);

        // Verifying an existing passcode reads it from preferences; otherwise it comes from the intent
        if (isEnableLock || isDisablePass || isDisableLock || checkKeyPadToSetPattern) {
            // Falls back to digit_4 when no type was saved.
            typePass = sharedPreferences.getString("type_pass_save", "digit_4");
            mPassIntent = sharedPreferences.getString("pass_save", "");
            tvTitle.setText(R.string.verify_old_pass);
        } else {
            // name_type_passcode must be present here, because typePass is dereferenced right
            // after this branch.
            typePass = intent.getStringExtra("name_type_passcode");
            mPassIntent = intent.getStringExtra("pass_code");
        }

        // Alphanumeric input is read from edtPass when Done is pressed. Numeric input is built by
        // the keypad handlers and mirrored into edtPass, and Done then compares that text.
        if (typePass.equalsIgnoreCase("alphanumeric")) {
            edtPass.setText("");
            // Only alphanumeric mode relabels Done as next.
            tvDone.setText(R.string.next);
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText("");
            // Rewrites the value in lowercase, so a later save to type_pass_save stores numeric in
            // that exact spelling.
            typePass = "numeric";
            lnlImageDot.setVisibility(View.GONE);
            edtPass.setVisibility(View.VISIBLE);
            tvDone.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            // All six dots start empty.
            fill_unfill_Circle(false);
            lnlImageDot.setVisibility(View.VISIBLE);
        } else if (typePass.equalsIgnoreCase("digit_4")) {
            // A four-digit code hides the last two dots. fillDot still writes to them, but they
            // stay hidden.
            imgPass5.setVisibility(View.GONE);
            imgPass6.setVisibility(View.GONE);
            lnlImageDot.setVisibility(View.VISIBLE);
            fill_unfill_Circle(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Done is made visible here only for the text-field types. The dot types are checked in
        // fillDot instead.
        if (v.getId() == R.id.tvDone) {
            // The comparison ignores case, so for an alphanumeric code Abc matches aBC.
            if (edtPass.getText().toString().equalsIgnoreCase(mPassIntent)) {
                // Same action chain as in fillDot. isEnableLock and isDisableLock both switch off
                // the lock and the passcode and stop LockScreenService. The final branch stores a
                // newly confirmed code as the active keypad lock and switches pattern_lock off.
                if (isDisablePass) {
                    method.SaveBoolean(false, "enable_pass", sharedPreferences);
                } else if (isEnableLock) {
                    method.SaveBoolean(false, "enable_lock", sharedPreferences);
                    method.SaveBoolean(false, "enable_pass", sharedPreferences);
                    stopService(new Intent(this, LockScreenService.class));
                } else if (isDisableLock) {
                    method.SaveBoolean(false, "enable_lock", sharedPreferences);
                    method.SaveBoolean(false, "enable_pass", sharedPreferences);
                    stopService(new Intent(this, LockScreenService.class));
                } else if (checkKeyPadToSetPattern) {
                    // This path only opens SetKeypadForS8 and writes no preferences.
                    startActivity(new Intent(this, SetKeypadForS8.class));
                } else {
                    method.SaveString(mPassIntent, "pass_save", sharedPreferences);
                    method.SaveBoolean(true, "enable_pass", sharedPreferences);
                    method.SaveString(typePass, "type_pass_save", sharedPreferences);
                    method.SaveBoolean(true, "enable_keypad", sharedPreferences);
                    method.SaveBoolean(false, "pattern_lock", sharedPreferences);
                }
                Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                // LockScreenLayout reloads from the updated preferences only when an instance is
                // live.
                if (LockScreenLayout.getInstance() != null) {
                    LockScreenLayout.getInstance().buildData();
                }
                finish();
            } else {
                Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                // Empties both the keypad buffer and the text field, so the next attempt starts
                // from nothing.
                mPassConfirm = "";
                edtPass.setText(mPassConfirm);
            }
        }
    }

    /**
     * Casts the view to ANumber, so this handler must only receive ANumber views or a
     * ClassCastException follows. The digit comes from that view.
     */
    public void NumbericClicked(View v) {
        ANumber aNumber = (ANumber) v;
        onClickedNum(aNumber.getNumber());
    }

    /**
     * Zero has its own handler and passes the digit directly.
     */
    public void Clicked_0_Number(View v) {
        onClickedNum("0");
    }

    /**
     * Removes the last entered character and redraws; pressing it on an empty entry does nothing.
     * In alphanumeric mode only mPassConfirm shrinks and edtPass is left as typed.
     */
    public void Delete_Clicked(View v) {
        if (mPassConfirm.length() != 0) {
            // For 123 this leaves 12, and fillDot then fills dot two and empties dot three.
            mPassConfirm = mPassConfirm.substring(0, mPassConfirm.length() - 1);
            if (typePass.equalsIgnoreCase("digit_4") || typePass.equalsIgnoreCase("digit_6")) {
                fillDot(mPassConfirm);
            } else if (typePass.equalsIgnoreCase("numeric")) {
                edtPass.setText(mPassConfirm);
            }
        }
    }

    public void onClickedNum(String num) {
        if (typePass.equalsIgnoreCase("digit_4")) {
            // Refuses a fifth digit: with four already held, length 4 is greater than 3, so the
            // press only shows a toast.
            if (mPassConfirm.length() > 3) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            // Caps six-digit codes at six.
            if (mPassConfirm.length() > 5) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Numeric and alphanumeric modes have no length cap.
        mPassConfirm += num;
        if (typePass.equalsIgnoreCase("digit_4") || typePass.equalsIgnoreCase("digit_6")) {
            fillDot(mPassConfirm);
        } else if (typePass.equalsIgnoreCase("numeric")) {
            edtPass.setText(mPassConfirm);
        }
    }

    /**
     * Redraws incrementally. For length n it fills dot n and empties dot n+1, and leaves earlier
     * dots as previous calls drew them. This is correct only because every call follows a single
     * added or removed character. For example, typing 1 and 2 fills dots one and two; a delete
     * then gives length 1, which fills dot one and empties dot two.
     */
    private void fillDot(String pass) {
        Bitmap bmLineDot = BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        Bitmap bmFillDot = BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        // Length zero resets all six dots at once.
        if (pass.length() == 0) {
            imgPass1.setImageBitmap(bmLineDot);
            imgPass2.setImageBitmap(bmLineDot);
            imgPass3.setImageBitmap(bmLineDot);
            imgPass4.setImageBitmap(bmLineDot);
            imgPass5.setImageBitmap(bmLineDot);
            imgPass6.setImageBitmap(bmLineDot);
        } else if (pass.length() == 1) {
            imgPass1.setImageBitmap(bmFillDot);
            imgPass2.setImageBitmap(bmLineDot);
        } else if (pass.length() == 2) {
            imgPass2.setImageBitmap(bmFillDot);
            imgPass3.setImageBitmap(bmLineDot);
        } else if (pass.length() == 3) {
            imgPass3.setImageBitmap(bmFillDot);
            imgPass4.setImageBitmap(bmLineDot);
        } else if (pass.length() == 4) {
            imgPass4.setImageBitmap(bmFillDot);
            imgPass5.setImageBitmap(bmLineDot);
            // A match is tried only when the length equals the mode's size: four for digit_4 here,
            // six for digit_6 below.
            if (typePass.equalsIgnoreCase("digit_4")) {
                // Compares the mPassConfirm field rather than the pass argument; every call site
                // passes mPassConfirm itself.
                if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                    if (isDisablePass) {
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                    } else if (isEnableLock) {
                        method.SaveBoolean(false, "enable_lock", sharedPreferences);
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                        stopService(new Intent(this, LockScreenService.class));
                    } else if (isDisableLock) {
                        method.SaveBoolean(false, "enable_lock", sharedPreferences);
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                        stopService(new Intent(this, LockScreenService.class));
                    } else if (checkKeyPadToSetPattern) {
                        startActivity(new Intent(this, SetKeypadForS8.class));
                    } else {
                        method.SaveString(mPassIntent, "pass_save", sharedPreferences);
                        method.SaveBoolean(true, "enable_pass", sharedPreferences);
                        method.SaveString(typePass, "type_pass_save", sharedPreferences);
                        method.SaveBoolean(true, "enable_keypad", sharedPreferences);
                        method.SaveBoolean(false, "pattern_lock", sharedPreferences);
                    }
                    if (LockScreenLayout.getInstance() != null) {
                        LockScreenLayout.getInstance().buildData();
                    }
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                    // On a miss the buffer empties and fill_unfill_Circle blanks every dot,
                    // including the fourth one just filled.
                    mPassConfirm = "";
                    edtPass.setText(mPassConfirm);
                    fill_unfill_Circle(false);
                }
            }
        } else if (pass.length() == 5) {
            imgPass5.setImageBitmap(bmFillDot);
            imgPass6.setImageBitmap(bmLineDot);
        } else if (pass.length() == 6) {
            imgPass6.setImageBitmap(bmFillDot);
            if (typePass.equalsIgnoreCase("digit_6")) {
                if (mPassConfirm.equalsIgnoreCase(mPassIntent)) {
                    if (isDisablePass) {
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                    } else if (isEnableLock) {
                        method.SaveBoolean(false, "enable_lock", sharedPreferences);
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                        stopService(new Intent(this, LockScreenService.class));
                    } else if (isDisableLock) {
                        method.SaveBoolean(false, "enable_lock", sharedPreferences);
                        method.SaveBoolean(false, "enable_pass", sharedPreferences);
                        stopService(new Intent(this, LockScreenService.class));
                    } else if (checkKeyPadToSetPattern) {
                        startActivity(new Intent(this, SetKeypadForS8.class));
                    } else {
                        method.SaveString(mPassIntent, "pass_save", sharedPreferences);
                        method.SaveBoolean(true, "enable_pass", sharedPreferences);
                        method.SaveString(typePass, "type_pass_save", sharedPreferences);
                        method.SaveBoolean(true, "enable_keypad", sharedPreferences);
                        method.SaveBoolean(false, "pattern_lock", sharedPreferences);
                    }
                    if (LockScreenLayout.getInstance() != null) {
                        LockScreenLayout.getInstance().buildData();
                    }
                    Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, R.string.input_again, Toast.LENGTH_SHORT).show();
                    mPassConfirm = "";
                    edtPass.setText(mPassConfirm);
                    fill_unfill_Circle(false);
                }
            }
        }
    }


    /**
     * Sets every dot in listDot to the filled or the empty drawable. Every call in this class
     * passes false, to reset the display.
     */
    private void fill_unfill_Circle(boolean isFill) {
        if (isFill) {
            for (int i = 0; i < listDot.size(); i++) {
                listDot.get(i).setImageResource(R.drawable.fill_circle_number);
            }
        } else {
            for (int i = 0; i < listDot.size(); i++) {
                listDot.get(i).setImageResource(R.drawable.line_black);
            }
        }
    }

}
