/*
 * Exercises the wallpaper picker. A tap on a row marks it, saves its asset path as id_wallpaper,
 * and loads it into both the preview and the lock screen background of a running GeneralService.
 * The set and share menu items then act on the chosen asset. The nested shadow replaces
 * WallpaperManager.setBitmap and keeps the last bitmap in a static field, which tests read and
 * tearDown clears. Without a tap the screen falls back to the saved id, or else to wallpaper_4.
 */
package com.elvelia.galaxys9.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.layouts.LockScreenLayout;
import com.elvelia.galaxys9.services.GeneralService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Robolectric 4.18.1's ShadowWallpaperManager names the API 36 class WallpaperDescription, which
// the SDK 35 jar lacks, so WallpaperManager cannot load with it; this shadow records the bitmap.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetWallpagerActivityTest.Wallpapers.class)
public class SetWallpagerActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Last bitmap passed to setBitmap, or null when the dialog was refused. It is static
         * because Robolectric creates the shadow instance, so tests reach it through the class.
         */
        static Bitmap set;

        @Implementation
        public void setBitmap(Bitmap bitmap) {
            set = bitmap;
        }
    }

    @After
    public void tearDown() {
        // Robolectric does not reset static fields of app classes between tests, so the recorded
        // bitmap and the service and layout references are cleared here.
        Wallpapers.set = null;
        GeneralService.showLockscreenService = null;
        LockScreenLayout.mLayoutLockScreen = null;
    }

    private ViewGroup rows(SetWallpagerActivity a) {
        // The list's first child is the group holding one view per wallpaper row.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.lvImagetoSelect)).getChildAt(0);
    }

    private String checkedRows(SetWallpagerActivity a) {
        // Collects the indices of rows whose check mark is visible, so "" means none and "1" means
        // only the second row.
        String s = "";
        for (int i = 0; i < rows(a).getChildCount(); i++) {
            View check = rows(a).getChildAt(i).findViewById(R.id.imgChecked);
            s += check.getVisibility() == View.VISIBLE ? i : "";
        }
        return s;
    }

    private void answerSetWallpaper(SetWallpagerActivity a, int button) {
        a.findViewById(R.id.menu_item_set_wallpaper).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs work the button posted to the main looper before the caller asserts on the toast
        // and the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertWallpaperAndShare(SetWallpagerActivity a, String asset) throws Exception {
        answerSetWallpaper(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Bitmap expected = BitmapFactory.decodeStream(app.getAssets().open(asset));
        // sameAs compares size, configuration and pixels, so the wallpaper must be exactly the
        // decoded asset.
        assertTrue(Wallpapers.set.sameAs(expected));
        a.findViewById(R.id.menu_item_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // No MediaStore provider here, so the app's fallback sends the asset path itself.
        assertEquals(Uri.parse(asset), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapPreviewsMarksSavesUpdatesLockThenSetsAndShares() throws Exception {
        // A created GeneralService supplies the lock screen background view, which a row tap must
        // also update.
        ImageView lockBg = Robolectric.buildService(GeneralService.class).create().get()
                .img_backgroundLockScreen;
        Drawable lockBefore = lockBg.getDrawable();
        SetWallpagerActivity a = Robolectric.buildActivity(SetWallpagerActivity.class).setup().get();
        ImageView preview = a.findViewById(R.id.imgShow);
        Drawable previewBefore = preview.getDrawable();
        assertEquals("", checkedRows(a));
        rows(a).getChildAt(1).performClick();
        assertEquals("1", checkedRows(a));
        // Row 1 maps to wallpaper_2, so row i holds wallpaper_(i + 1).
        assertEquals("wallpapers/wallpaper_2.png",
                app.getSharedPreferences("pre_S8Lockscreen", 0).getString("id_wallpaper", null));
        // Glide starts loading the asset into both views, replacing what they showed.
        assertNotSame(previewBefore, preview.getDrawable());
        assertNotSame(lockBefore, lockBg.getDrawable());
        rows(a).getChildAt(2).performClick();
        assertEquals("2", checkedRows(a));
        assertWallpaperAndShare(a, "wallpapers/wallpaper_3.png");
    }

    @Test
    public void withoutTapUsesSavedIdElseLastAssetAndNoKeepsWallpaper() throws Exception {
        SetWallpagerActivity a = Robolectric.buildActivity(SetWallpagerActivity.class).setup().get();
        ImageView preview = a.findViewById(R.id.imgShow);
        // Before any tap the preview shows the bundled image drawable, not an asset.
        assertEquals(R.drawable.image, shadowOf(preview.getDrawable()).getCreatedFromResId());
        // Answering no must leave setBitmap uncalled.
        answerSetWallpaper(a, AlertDialog.BUTTON_NEGATIVE);
        assertNull(Wallpapers.set);
        // With no id saved, setting and sharing both use wallpaper_4.
        assertWallpaperAndShare(a, "wallpapers/wallpaper_4.png");
        app.getSharedPreferences("pre_S8Lockscreen", 0).edit()
                .putString("id_wallpaper", "wallpapers/wallpaper_1.png").commit();
        // A fresh screen reads the saved id, so wallpaper_1 takes the place of the default.
        assertWallpaperAndShare(Robolectric.buildActivity(SetWallpagerActivity.class).setup().get(),
                "wallpapers/wallpaper_1.png");
    }
}
