/*
 * Stateless helpers used by screens and services. The instance keeps no fields, so any number can
 * be created and the methods called in any order, each working only on the arguments it is given.
 */
package com.elvelia.galaxys9.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.elvelia.galaxys9.services.GeneralService;
import com.elvelia.galaxys9.services.ShowPhotoLockService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers. Every method takes the Context it needs, because GeneralService builds this
 * with a null Context.
 */
public class Method {

    public Method(Context context) {
    }

    public void SaveBoolean(boolean value, String key, SharedPreferences preferences) {
        // commit() writes synchronously in all three Save methods, so the value is stored by the
        // time the call returns; its success result is not checked.
        preferences.edit().putBoolean(key, value).commit();
    }

    public void SaveString(String value, String key, SharedPreferences preferences) {
        preferences.edit().putString(key, value).commit();
    }

    public void SaveInt(int value, String key, SharedPreferences preferences) {
        preferences.edit().putInt(key, value).commit();
    }

    public void readPolicy(String url, Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles the URL, and that is
        // not caught here.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void shareAppWithIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the web store page for this app's own package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Rate saves "rate_app" true and opens the store page; Later only closes the dialog.
     */
    public void requestRate(final Activity activity, final SharedPreferences preferences) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved first, so the flag is set whatever the store launch below does.
                        SaveBoolean(true, "rate_app", preferences);
                        String id = activity.getPackageName();
                        // The market scheme needs a store app to handle it; when none does, the
                        // web page for the same id opens instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public void runVibrate(Context context) {
        vibrate(context, 200);
    }

    public void runVibrateShort(Context context) {
        vibrate(context, 100);
    }

    public void runVibrateDot(Context context) {
        vibrate(context, 30);
    }

    /**
     * A missing vibrator service is skipped quietly; the three public variants differ only in
     * length: 200, 100 and 30 ms.
     */
    private void vibrate(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    /**
     * The file path MediaStore holds for a picked image, or the Uri's own path when it has none.
     */
    public String getImagePathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The DATA column holds a file path for MediaStore content URIs. Other URIs may give a
        // null cursor, no such column (index -1) or no row, and all of these fall through to the
        // Uri's path.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String path = null;
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    /**
     * A running lock service shows the wallpaper just saved.
     */
    public void onRunning(Context context, String path) {
        // Each service is reached through its static instance, so only services currently alive
        // reload their background; nothing is started here.
        if (GeneralService.getInstance() != null) {
            GeneralService.getInstance().setupBackGroundLockScreen();
        }
        if (ShowPhotoLockService.getInstance() != null) {
            ShowPhotoLockService.getInstance().setupBackGroundLockScreen();
        }
    }

    /**
     * Asset paths "type/name" of every file under assets/type.
     */
    public List<String> getAllNameImageByType(Context context, String type) {
        List<String> list = new ArrayList<>();
        try {
            // A missing folder lists as empty; an IOException from list is logged and gives an
            // empty list.
            for (String name : context.getAssets().list(type)) {
                list.add(type + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Bitmap getBitmapFromAsset(Context context, String path) throws IOException {
        InputStream stream = context.getAssets().open(path);
        try {
            // decodeStream returns null for data it cannot decode; the finally closes the stream
            // on success and on failure alike.
            return BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
    }

    /**
     * True when the screen is larger than the area apps get, i.e. on-screen navigation keys.
     */
    public boolean hasSoftKeys(Context context, WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        display.getMetrics(shown);
        // Real metrics include areas the system reserves, such as a navigation bar; e.g. a real
        // height of 2220 against 2076 usable gives true.
        return real.widthPixels > shown.widthPixels || real.heightPixels > shown.heightPixels;
    }

    public float dipToPx(Context context, float dip) {
        // E.g. 16 dp on a density-3 screen is 48 px; fractions are kept.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public boolean isPhonePluggedIn(Context context) {
        // A null receiver only reads the sticky battery broadcast and registers nothing;
        // EXTRA_PLUGGED is 0 on battery and non-zero for any kind of charger.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    public String getGSMMobile(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to an empty string when the service or the name is missing, so callers can
        // show the result without a null check.
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
