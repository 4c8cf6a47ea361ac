/*
 * Lets the user choose a new passcode in one of four forms and passes it to CheckPasscodeActivity
 * to be confirmed. The public handlers that take a View (NumbericClicked, Clicked_0_Number,
 * Delete_Clicked) all edit the shared mPassCode string through onClickedNum or directly. In the
 * two fixed-length modes, fillDot repaints the dot row and submits by itself when the last digit
 * arrives. In the two custom modes, the Done button reads the text field instead. Picking an
 * option in the dialog changes typePass and clears mPassCode, so digits entered before a mode
 * change are dropped.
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

import java.util.ArrayList;
import java.util.List;

public class SetKeyPadActivity extends Activity implements View.OnClickListener {
    private ImageView imgPass1, imgPass2, imgPass3, imgPass4, imgPass5, imgPass6;
    private LinearLayout lnlImageDot;
    private SFUIBoldTextView tvCancel, tvDone;
    /**
     * The same six dot views in on-screen order, kept so fill_unfill_Circle can reset them in one
     * loop.
     */
    private List<ImageView> listDot;
    /**
     * Created anew on each passcodeOptions call; the dialog-option cases in onClick dismiss it, so
     * they can only run after it has been shown.
     */
    private Dialog passcodeOptionsDialog;
    private EditText edtPass;
    /**
     * One of digit_6, digit_4, numeric or alphanumeric, and every input method branches on it. It
     * starts as digit_6 so the six-dot row works before any option is picked.
     */
    private String typePass = "digit_6";
    /**
     * Characters entered so far. It is cleared on every mode change and on dialog cancel, and it
     * is replaced by the field's text when Done is pressed.
     */
    private String mPassCode = "";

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

        // Cancel and Done share the same onClick as the dialog's option views, so every view id is
        // handled in one switch.
        tvCancel.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // passcodeOptions registers this activity as the listener for views inside the dialog,
            // which is why dialog ids appear beside the screen's own ids.
            case R.id.tvPasscodeOptions:
                passcodeOptions();
                break;

            // Cancelling the dialog blanks the code and all six dots but leaves typePass as it
            // was.
            case R.id.tvCancelOptions:
                passcodeOptionsDialog.dismiss();
                mPassCode = "";
                fill_unfill_Circle(false);
                break;

            // Dots 5 and 6 are made visible again in case four-digit mode hid them; Done is hidden
            // because the sixth digit submits through fillDot.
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

            // Dots 5 and 6 are hidden and Done stays invisible, because fillDot submits by itself
            // once the fourth digit is entered.
            case R.id.tv4DigitNumeric:
                mPassCode = "";
                typePass = "digit_4";
                imgPass5.setVisibility(View.GONE);
                imgPass6.setVisibility(View.GONE);
                edtPass.setVisibility(View.GONE);
                lnlImageDot.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.INVISIBLE);
                passcodeOptionsDialog.dismiss();
                fill_unfill_Circle(false);
                break;

            // Hides the dots and shows the field and Done; keypad digits are echoed into the field
            // by onClickedNum.
            case R.id.tvCustomNumeric:
                mPassCode = "";
                edtPass.setText("");
                typePass = "numeric";
                lnlImageDot.setVisibility(View.GONE);
                edtPass.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
                passcodeOptionsDialog.dismiss();
                break;
            // Keypad digits still extend mPassCode here but are not echoed, so the text in the
            // field is what Done sends. Done's label is switched to the next string.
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

            // Goes back and finishes, so nothing entered here is kept.
            case R.id.tvCancel:
                onBackPressed();
                finish();
                break;

            // An empty field only shows a toast and the screen stays. Done is hidden in the digit
            // modes, so this path serves the custom modes.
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
     * Builds the dialog without a title and with a transparent window background, so only the
     * layout's own shape shows. Listeners are attached after show() by looking the views up in the
     * dialog.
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
     * Casts v to ANumber, so only ANumber views may use this handler; any other view would throw
     * ClassCastException.
     */
    public void NumbericClicked(View v) {
        onClickedNum(((ANumber) v).getNumber());

    }

    /**
     * Removes the last character, for example "123" becomes "12", then redraws. In digit modes,
     * fillDot with length 2 fills dot 2 and blanks dot 3. An empty code is left alone.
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
     * Feeds a literal "0" into the same path that the other number keys use.
     */
    public void Clicked_0_Number(View v) {
        onClickedNum("0");
    }

    /**
     * Limits length only in the fixed modes. In digit_4 mode, a fifth character is refused because
     * the length is already above 3; in digit_6 mode, a seventh is refused. The custom modes have
     * no limit.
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

        // Numeric mode mirrors the code into the field, digit modes repaint the dots, and
        // alphanumeric mode only stores it.
        if (!typePass.equalsIgnoreCase("digit_4") && !typePass.equalsIgnoreCase("digit_6")) {
            if (typePass.equalsIgnoreCase("numeric")) {
                edtPass.setText(mPassCode);
            }
        } else {
            fillDot(mPassCode);
        }
    }

    /**
     * Repaints only around the current length n: dot n is filled and dot n+1 is blanked. This
     * marks a new digit and also undoes one deletion. Length 0 blanks all six dots.
     */
    private void fillDot(String passCode) {
        // Both bitmaps are decoded again from resources on every call.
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
        if (passCode.length() == 4) {
            imgPass4.setImageBitmap(blue_bitmap);
            imgPass5.setImageBitmap(black_bitmap);
            // With length 4, digit_4 mode submits at once, while digit_6 mode waits for two more
            // digits.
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
     * Sends the code and its type as the extras pass_code and name_type_passcode with no
     * transition animation. It then finishes, so Back from the next screen does not return here.
     */
    private void confirmPass() {
        Intent intent = new Intent(this, CheckPasscodeActivity.class);
        intent.putExtra("pass_code", mPassCode);
        intent.putExtra("name_type_passcode", typePass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * true paints every dot filled and false paints every dot as a blank line; every call here
     * passes false.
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

    @Override
    protected void onResume() {
        super.onResume();
    }
}
