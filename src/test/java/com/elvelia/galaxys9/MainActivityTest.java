/*
 * Drives MainActivity under Robolectric. Each test writes preferences first, builds the screen,
 * taps rows by id and checks the drawables, texts, dialogs, intents, services and stored values
 * that follow. The helpers idle the main looper after taps so posted work and dialogs settle
 * before anything is checked. Static lock state from GeneralService and LockScreenLayout is
 * cleared after every test.
 */
package com.elvelia.galaxys9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvelia.galaxys9.activitys.SetWallpagerActivity;
import com.elvelia.galaxys9.layouts.LockScreenLayout;
import com.elvelia.galaxys9.services.GeneralService;
import com.karumi.dexter.DexterActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; this is the same file the screen reads when it is created and writes
     * from its rows.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pre_S8Lockscreen", 0);
    private MainActivity activity;

    /**
     * Static fields live in the JVM beyond each test's fresh application, so a service or lock
     * layout built by the preview test would otherwise still be found by later tests.
     */
    @After
    public void resetStatics() {
        GeneralService.showLockscreenService = null;
        GeneralService.vpg_layout_lockscreen_bettery = null;
        LockScreenLayout.mLayoutLockScreen = null;
    }

    private void start() {
        // setup() carries the activity through resume, so any preference meant to shape the screen
        // must be written before this call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog tap(int id) {
        activity.findViewById(id).performClick();
        // Idling runs posted work before the latest dialog is read; the dialog returned may be one
        // recorded earlier, or null when none was ever shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void assertImage(int res, int view) {
        // Each getDrawable call returns a new Drawable, so the two are matched through the
        // ConstantState they share for the same resource.
        assertSame(activity.getDrawable(res).getConstantState(),
                ((ImageView) activity.findViewById(view)).getDrawable().getConstantState());
    }

    private String text(int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    private Intent next() {
        // The intent returned is removed from the shadow's record, so two calls give two different
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void press(int button) {
        // Clicks a button of the most recent alert dialog, then idles so the work its handler
        // posts completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithEverySwitchAndLabelFromPrefsAndAsksForPermissions() {
        prefs.edit().putBoolean("enable_sound", true).putBoolean("enable_vibration", true)
                .putBoolean("enable_lock", true).putBoolean("enable_pass", true).putBoolean("pattern_lock", true)
                .putString("format_date_time", "horizontal").putInt("time_lock", 15)
                .putBoolean("enable_shortcut_camera", false).commit();
        // With the overlay grant, the saved enable_lock is drawn as on; the next test keeps the
        // flag without the grant and sees it off.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        assertImage(R.drawable.switch_on, R.id.swEnableSound);
        assertImage(R.drawable.switch_on, R.id.swEnableVibration);
        assertImage(R.drawable.switch_on, R.id.swEnableLock);
        assertImage(R.drawable.switch_on, R.id.swEnablePass);
        assertImage(R.drawable.rdo_on, R.id.imgRdoPatternLock);
        assertImage(R.drawable.rdo_off_final, R.id.imgRdoPinLock);
        assertImage(R.drawable.switch_off, R.id.swCameraShortcut);
        assertEquals(activity.getString(R.string.horizontal), text(R.id.tv_OrientationDate));
        assertEquals("15 s", text(R.id.tv_timeLock));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 1306 carries the three permissions; they are compared as sets, so their
        // order does not matter.
        assertEquals(1306, asked.requestCode);
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)),
                new HashSet<>(Arrays.asList(asked.requestedPermissions)));
    }

    @Test
    public void defaultsAndAMissingOverlayDrawTheLockOffAndGrantedPermissionsAreNotAskedAgain() {
        prefs.edit().putBoolean("enable_lock", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        start();
        // With no saved values the switches read off except the camera shortcut, which defaults
        // on, and the pin label is drawn in grey #aeadb6.
        assertImage(R.drawable.switch_off, R.id.swEnableLock);
        assertImage(R.drawable.switch_off, R.id.swEnableSound);
        assertImage(R.drawable.switch_off, R.id.swEnableVibration);
        assertImage(R.drawable.switch_off, R.id.swEnablePass);
        assertImage(R.drawable.rdo_off, R.id.imgRdoPatternLock);
        assertImage(R.drawable.switch_on, R.id.swCameraShortcut);
        assertEquals(Color.parseColor("#aeadb6"), ((TextView) activity.findViewById(R.id.tvPinLock)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.vertical), text(R.id.tv_OrientationDate));
        assertEquals("0 s", text(R.id.tv_timeLock));
        // All three permissions were granted beforehand, so none is requested.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void wallpaperRowPicksFromGalleryOrOpensTheWallpaperScreen() {
        start();
        tap(R.id.rltWallpaper);
        // Refused in Dexter's own request: only a toast.
        DexterActivity asker = Robolectric.buildActivity(DexterActivity.class, next()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asker).getLastRequestedPermission();
        asker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals(activity.getString(R.string.photo_access), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Once read access is granted, the same row shows the choice dialog instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog dialog = tap(R.id.rltWallpaper);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_wallpager_from_gallery).performClick();
        assertFalse(dialog.isShowing());
        // Choosing the gallery closes the dialog and asks for an image from external storage,
        // expecting a result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri photo = Uri.parse("file:///sdcard/DCIM/a.jpg");
        // A cancelled pick or one without data changes nothing.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent().setData(photo));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertFalse(prefs.contains("path_wallpaper"));
        // Only an OK result that carries data is stored: the path saved is the Uri's own path, and
        // id_wallpaper is set to 0 as a string alongside it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals("/sdcard/DCIM/a.jpg", prefs.getString("path_wallpaper", null));
        assertEquals("0", prefs.getString("id_wallpaper", null));

        dialog = tap(R.id.rltWallpaper);
        // The other choice closes the dialog and opens SetWallpagerActivity.
        dialog.findViewById(R.id.tv_new_wallpager).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SetWallpagerActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void settingsDialogsAndTogglesSaveTheirValues() {
        start();
        tap(R.id.rltColorDateTime);
        // The negative button saves nothing; the positive one saves the colour the dialog has
        // selected at first, here red.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("color_date_time"));
        tap(R.id.rltColorDateTime);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Color.RED, prefs.getInt("color_date_time", 0));

        Dialog dialog = tap(R.id.rltDateFormat);
        // With format_date unset, the 12-hour choice is checked when the dialog opens.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rdo12H)).isChecked());
        // Showing the current choice neither saves it nor closes the dialog.
        assertTrue(dialog.isShowing());
        assertFalse(prefs.contains("format_date"));
        // Picking the other choice saves it and closes the dialog at once; reopening shows it
        // checked.
        dialog.findViewById(R.id.rdo24h).performClick();
        assertEquals("24h", prefs.getString("format_date", null));
        assertFalse(dialog.isShowing());
        assertTrue(((RadioButton) tap(R.id.rltDateFormat).findViewById(R.id.rdo24h)).isChecked());

        dialog = tap(R.id.rltOrientationDate);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rdoVertical)).isChecked());
        // Orientation works the same way, and the row label updates at once; the label is compared
        // without regard to case.
        dialog.findViewById(R.id.rdoHorizontal).performClick();
        assertEquals("horizontal", prefs.getString("format_date_time", null));
        assertTrue(text(R.id.tv_OrientationDate).equalsIgnoreCase("horizontal"));
        assertFalse(dialog.isShowing());

        dialog = tap(R.id.lnlSetTextSlide);
        EditText slide = dialog.findViewById(R.id.edtTextSlide);
        assertEquals("Swipe up to unlock", slide.getHint().toString());
        slide.setText("  Slide me ");
        // Cancel drops the typed text, while Ok saves it with the surrounding spaces trimmed.
        dialog.findViewById(R.id.tv_Cancel).performClick();
        assertFalse(prefs.contains("text_slide"));
        dialog = tap(R.id.lnlSetTextSlide);
        ((EditText) dialog.findViewById(R.id.edtTextSlide)).setText("  Slide me ");
        dialog.findViewById(R.id.tv_Ok).performClick();
        assertEquals("Slide me", prefs.getString("text_slide", null));
        assertFalse(dialog.isShowing());

        // Input is trimmed before it is parsed, so " 30 " saves 30 and relabels the row as 30 s.
        dialog = tap(R.id.rltTimeLock);
        ((EditText) dialog.findViewById(R.id.edtTimeLock)).setText(" 30 ");
        dialog.findViewById(R.id.tv_OkTimelock).performClick();
        assertEquals(30, prefs.getInt("time_lock", 0));
        assertEquals("30 s", text(R.id.tv_timeLock));
        // Blank input keeps the stored seconds, shown as the hint.
        dialog = tap(R.id.rltTimeLock);
        EditText seconds = dialog.findViewById(R.id.edtTimeLock);
        assertEquals("30", seconds.getHint().toString());
        seconds.setText("  ");
        dialog.findViewById(R.id.tv_OkTimelock).performClick();
        assertEquals(30, prefs.getInt("time_lock", 0));
        assertEquals("30 s", text(R.id.tv_timeLock));
        assertFalse(dialog.isShowing());
        // So does a number past int range.
        dialog = tap(R.id.rltTimeLock);
        ((EditText) dialog.findViewById(R.id.edtTimeLock)).setText("99999999999");
        // 99999999999 is above Integer.MAX_VALUE, 2147483647, so it cannot be read as an int.
        dialog.findViewById(R.id.tv_OkTimelock).performClick();
        assertEquals(30, prefs.getInt("time_lock", 0));
        assertEquals("30 s", text(R.id.tv_timeLock));
        assertFalse(dialog.isShowing());

        // Each row tap flips its flag and its switch image; the first tap turns a flag that
        // defaults to off on.
        tap(R.id.rltLockSound);
        assertTrue(prefs.getBoolean("enable_sound", false));
        assertImage(R.drawable.switch_on, R.id.swEnableSound);
        tap(R.id.rltLockSound);
        assertFalse(prefs.getBoolean("enable_sound", true));
        assertImage(R.drawable.switch_off, R.id.swEnableSound);

        tap(R.id.rltVibration);
        assertTrue(prefs.getBoolean("enable_vibration", false));
        assertImage(R.drawable.switch_on, R.id.swEnableVibration);
        // Turning vibration on also vibrates once for 200 ms, the same length Method.runVibrate
        // uses.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());

        // The camera shortcut starts on, so its first tap turns it off.
        tap(R.id.rltCameraShortcut);
        assertFalse(prefs.getBoolean("enable_shortcut_camera", true));
        assertImage(R.drawable.switch_off, R.id.swCameraShortcut);
        tap(R.id.rltCameraShortcut);
        assertTrue(prefs.getBoolean("enable_shortcut_camera", false));
        assertImage(R.drawable.switch_on, R.id.swCameraShortcut);
    }

    @Test
    public void shareRateBackPolicyAndStoreLinks() {
        start();
        tap(R.id.rltShareWithFriend);
        // The started intent is a chooser; the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.elvelia.galaxys9"));
        tap(R.id.rltPrivacyPolicy);
        assertEquals("https://policy.example/privacy-policy/", next().getDataString());
        // The theme row's intent uses the market scheme with another app's id and names the store
        // app's package outright.
        tap(R.id.rltThemeLock);
        Intent store = next();
        assertEquals("market://details?id=com.locker.lockscreentheme.themeforlock.patternlock.keypadlock", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Back only asks to rate until the app is rated.
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Later leaves rate_app false and keeps the activity open.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean("rate_app", false));
        assertFalse(activity.isFinishing());
        tap(R.id.rltRate);
        // Rate saves the flag and opens this app's store page; after that, back finishes the
        // activity without asking.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("rate_app", false));
        assertEquals("market://details?id=com.elvelia.galaxys9", next().getDataString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutPlayStore() {
        start();
        String web = "https://play.google.com/store/apps/details?id=";
        // A fake browser resolves only the two web store URLs, so the market-scheme intents find
        // no handler.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String id : new String[]{"com.textonphoto.photomaker.share", "com.elvelia.galaxys9"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(web + id)), browser);
        }
        // As on a device, an intent nothing can handle throws.
        shadowOf(app).checkActivities(true);
        // The text-to-photo row and Rate both catch that failure and reopen with the web URL for
        // the same id.
        tap(R.id.rltTextToPhoto);
        assertEquals(web + "com.textonphoto.photomaker.share", next().getDataString());
        tap(R.id.rltRate);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(web + "com.elvelia.galaxys9", next().getDataString());
    }

    @Test
    public void previewSavesTheFlagAndShowsTheLock() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        // With no service running, the preview tap saves the flag and starts GeneralService.
        tap(R.id.lnlPreview);
        assertTrue(prefs.getBoolean("preview", false));
        assertEquals(GeneralService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Once the service runs, preview shows its lock instead of starting it again.
        Robolectric.buildService(GeneralService.class).create().get().visibleLock(false);
        // Two seconds of looper time let the hidden lock settle, so its root view reads GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View lock = LockScreenLayout.getInstance().getRootView();
        assertEquals(View.GONE, lock.getVisibility());
        tap(R.id.lnlPreview);
        // The tap now only makes the existing lock visible, starts no service, and saves the
        // running and light state strings.
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals("Yes", prefs.getString("viewservice_running", null));
        assertEquals("LOCK", prefs.getString("light_now", null));
    }
}
