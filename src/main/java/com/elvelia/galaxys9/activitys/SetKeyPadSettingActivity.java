/*
 * Does the same passcode entry as the basic keypad screen but sends the result to
 * CheckKeyPadActivity. The options dialog sets typePass and clears mPassCode. Key handlers append
 * to or trim mPassCode. In the fixed-length modes, fillDot both draws the dots and submits when
 * the last digit lands. In the custom modes, Done copies the text field into mPassCode before
 * submitting.
 */
package com.elvelia.galaxys9.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.customview.ANumber;
import com.elvelia.galaxys9.customview.SFUIBoldTextView;
import com.elvelia.galaxys9.utils.AdsUtils;

import java.util.ArrayList;
import java.util.List;

public class SetKeyPadSettingActivity extends Activity implements View.OnClickListener {
    private ImageView imgPass1, imgPass2, imgPass3, imgPass4, imgPass5, imgPass6;
    private LinearLayout lnlImageDot;
    private SFUIBoldTextView tvCancel, tvDone;
    /**
     * The six dot views in display order, so fill_unfill_Circle can blank them all in one loop.
     */
    private List<ImageView> listDot;
    /**
     * Set only when passcodeOptions runs; the option cases dismiss it and so depend on it having
     * been opened first.
     */
    private Dialog passcodeOptionsDialog;
    private EditText edtPass;
    /**
     * Mode key (digit_6, digit_4, numeric or alphanumeric) that every input path checks. The
     * default digit_6 matches the six dots shown before any choice is made.
     */
    private String typePass = "digit_6";
    /**
     * Code built so far from key presses. It is reset by every mode change and by dialog cancel,
     * and it is replaced with the field text on Done.
     */
    private String mPassCode = "";
    private AdsUtils adsUtils;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_keypad);
        findViewById(R.id.tvPasscodeOptions).setOnClickListener(this);
        edtPass = findViewById(R.id.edtPass);
        lnlImageDot = findViewById(R.id.lnlImageDot);
        tvCancel = findViewById(R.id.tvCancel);
        tvDone = findViewById(R.id.tvDone);
        imgPass1 = findViewById(R.id.imgPass1);
        imgPass2 = findViewById(R.id.imgPass2);
        imgPass3 = findViewById(R.id.imgPass3);
        imgPass4 = findViewById(R.id.imgPass4);
        imgPass5 = findViewById(R.id.imgPass5);
        imgPass6 = findViewById(R.id.imgPass6);
        listDot = new ArrayList<>();
        listDot.add(imgPass1);
        listDot.add(imgPass2);
        listDot.add(imgPass3);
        listDot.add(imgPass4);
        listDot.add(imgPass5);
        listDot.add(imgPass6);

        // Both buttons go to the same onClick that also receives the dialog's options.
        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);

        // Created after all views are bound, with this activity as its context.
        adsUtils = new AdsUtils(this);
    }

    @Override
    public void onClick(View view) {
        // The dialog's views use this activity as their listener too, so screen ids and dialog ids
        // meet in this one switch.
        switch (view.getId()) {
            case R.id.tvPasscodeOptions:
                passcodeOptions();
                break;

            // Clears the code and blanks every dot without touching the current mode.
            case R.id.tvCancelOptions:
                passcodeOptionsDialog.dismiss();
                mPassCode = "";
                fill_unfill_Circle(false);
                break;

            // Makes dots 5 and 6 visible again after a possible four-digit choice and hides Done,
            // since fillDot submits at the sixth digit.
            case R.id.tv6DigitNumeric:
                mPassCode = "";
                typePass = "digit_6";
                imgPass5.setVisibility(View.VISIBLE);
                imgPass6.setVisibility(View.VISIBLE);
                edtPass.setVisibility(View.GONE);
                fill_unfill_Circle(false);
                tvDone.setVisibility(View.INVISIBLE);
                lnlImageDot.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                break;

            // In four-digit mode dots 5 and 6 disappear and Done stays hidden, since the fourth
            // digit submits through fillDot.
            case R.id.tv4DigitNumeric:
                mPassCode = "";
                typePass = "digit_4";
                imgPass5.setVisibility(View.GONE);
                imgPass6.setVisibility(View.GONE);
                edtPass.setVisibility(View.GONE);
                lnlImageDot.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                tvDone.setVisibility(View.INVISIBLE);
                fill_unfill_Circle(false);
                break;

            // Shows the field and Done in place of the dots; onClickedNum writes keypad digits
            // into the field.
            case R.id.tvCustomNumeric:
                mPassCode = "";
                edtPass.setText("");
                typePass = "numeric";
                lnlImageDot.setVisibility(View.GONE);
                edtPass.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                tvDone.setVisibility(View.VISIBLE);
                break;
            // Key presses still add to mPassCode but are not displayed, so Done sends whatever was
            // typed into the field. The Done label becomes the next string.
            case R.id.tvCustomAlpha:
                mPassCode = "";
                edtPass.setText("");
                typePass = "alphanumeric";
                tvDone.setVisibility(View.VISIBLE);
                tvDone.setText(R.string.next);
                passcodeOptionsDialog.dismiss();
                lnlImageDot.setVisibility(View.GONE);
                edtPass.setVisibility(View.VISIBLE);
                break;

            // Leaves without saving anything entered.
            case R.id.tvCancel:
                onBackPressed();
                finish();
                break;

            // With an empty field, only a toast appears. Done is hidden in the digit modes, so
            // this is the custom-mode exit.
            case R.id.tvDone:
                if (edtPass.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Input passcode", Toast.LENGTH_SHORT).show();
                } else {
                    // A custom code may be typed, so the field, not the keys, holds all of it.
                    mPassCode = edtPass.getText().toString();
                    confirmPass();
                }
                break;
        }
    }

    /**
     * The title is removed and the window background made transparent so only the dialog layout is
     * seen. Click listeners are bound after show() through the dialog's own findViewById.
     */
    private void passcodeOptions() {
        passcodeOptionsDialog = new Dialog(this);
        passcodeOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passcodeOptionsDialog.setContentView(R.layout.dialog_select_type_pass);
        passcodeOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        passcodeOptionsDialog.show();
        passcodeOptionsDialog.findViewById(R.id.tvCancelOptions).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tvCustomAlpha).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tvCustomNumeric).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tv4DigitNumeric).setOnClickListener(this);
        passcodeOptionsDialog.findViewById(R.id.tv6DigitNumeric).setOnClickListener(this);
    }

    /**
     * Reads the key's value from the ANumber view, so this handler throws ClassCastException for
     * any other view type.
     */
    public void NumbericClicked(View v) {
        onClickedNum(((ANumber) v).getNumber());

    }

    /**
     * Trims one character, for example "45" to "4", then redraws. In digit modes, fillDot with
     * length 1 fills dot 1 and blanks dot 2. An empty code is ignored.
     */
    public void Delete_Clicked(View v) {
        if (mPassCode.length() != 0) {
            mPassCode = mPassCode.substring(0, mPassCode.length() - 1);
            if (!typePass.equalsIgnoreCase("digit_4") && !typePass.equalsIgnoreCase("digit_6")) {
                if (typePass.equalsIgnoreCase("numeric")) {
                    edtPass.setText(mPassCode);
                }
            } else {
                fillDot(mPassCode);
            }
        }
    }

    /**
     * Passes "0" through onClickedNum like any other digit.
     */
    public void Clicked_0_Number(View v) {
        onClickedNum("0");
    }

    /**
     * Only the fixed modes are capped: digit_4 rejects input once 4 characters exist, and digit_6
     * rejects it once 6 exist. Custom codes can grow without a limit.
     */
    public void onClickedNum(String value) {
        if (typePass.equalsIgnoreCase("digit_4")) {
            if (mPassCode.length() > 3) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (typePass.equalsIgnoreCase("digit_6")) {
            if (mPassCode.length() > 5) {
                Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mPassCode += value;

        // Routing after the append: numeric echoes the code to the field, the digit modes redraw
        // the dots, and alphanumeric just keeps it.
        if (!typePass.equalsIgnoreCase("digit_4") && !typePass.equalsIgnoreCase("digit_6")) {
            if (typePass.equalsIgnoreCase("numeric")) {
                edtPass.setText(mPassCode);
            }
        } else {
            fillDot(mPassCode);
        }
    }

    /**
     * For a length n it fills dot n and blanks dot n+1, so the same call works after an added or a
     * removed digit. Length 0 clears every dot.
     */
    private void fillDot(String passCode) {
        Bitmap blue_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fill_circle_number);
        Bitmap black_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line_black);
        if (passCode.length() == 0) {
            imgPass1.setImageBitmap(black_bitmap);
            imgPass2.setImageBitmap(black_bitmap);
            imgPass3.setImageBitmap(black_bitmap);
            imgPass4.setImageBitmap(black_bitmap);
            imgPass5.setImageBitmap(black_bitmap);
            imgPass6.setImageBitmap(black_bitmap);
        }
        if (passCode.length() == 1) {
            imgPass1.setImageBitmap(blue_bitmap);
            imgPass2.setImageBitmap(black_bitmap);
        }
        if (passCode.length() == 2) {
            imgPass2.setImageBitmap(blue_bitmap);
            imgPass3.setImageBitmap(black_bitmap);
        }
        if (passCode.length() == 3) {
            imgPass3.setImageBitmap(blue_bitmap);
            imgPass4.setImageBitmap(black_bitmap);
        }
        // At length 4, digit_4 mode submits immediately, while digit_6 mode continues to six.
        if (passCode.length() == 4) {
            imgPass4.setImageBitmap(blue_bitmap);
            imgPass5.setImageBitmap(black_bitmap);
            if (typePass.equalsIgnoreCase("digit_4")) {
                confirmPass();
            }
        }
        if (passCode.length() == 5) {
            imgPass5.setImageBitmap(blue_bitmap);
            imgPass6.setImageBitmap(black_bitmap);
        }
        if (passCode.length() == 6) {
            imgPass6.setImageBitmap(blue_bitmap);
            if (typePass.equalsIgnoreCase("digit_6")) {
                confirmPass();
            }
        }
    }

    /**
     * Starts CheckKeyPadActivity with the extras pass_code and name_type_passcode and no
     * animation, then finishes so this screen is not returned to.
     */
    private void confirmPass() {
        Intent intent = new Intent(this, CheckKeyPadActivity.class);
        intent.putExtra("pass_code", mPassCode);
        intent.putExtra("name_type_passcode", typePass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Paints all dots filled for true and blank for false; only false is passed in this class.
     */
    private void fill_unfill_Circle(boolean fill) {
        if (fill) {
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
