/*
 * Walks the app's screens in order. Each round builds the activity named by the current intent,
 * runs its main looper, records its texts and a picture of its decor view, then moves to the
 * activity that screen started. It prints results instead of asserting them.
 */
package com.elvelia.galaxys9;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the manifest's launcher activity, lets the splash delay
 * pass, follows each activity started, and prints each screen with its visible texts and a PNG
 * under target/. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvelia.galaxys9");
        // Stops after five screens or when a screen starts nothing, so screens that open each
        // other in a loop cannot run forever.
        for (int screen = 1; next != null && screen <= 5; screen++) {
            // Throws when the named class is not an Activity; setup() takes the new activity
            // through create, start and resume before the waiting below.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Thirty steps of 100 ms advance about 3 s of looper time, so posted delays up to that
            // length run.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View decor = activity.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            collectTexts(decor, texts);
            System.out.println("SCREEN " + screen + ": " + type.getSimpleName() + "\n  texts:" + texts);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            String png = "target/screen-" + screen + "-" + type.getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + png);
            // The intent is taken from what this screen started, and the next round builds its
            // activity from it, extras included.
            next = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as a plain view action, or one for another package
            // ends the walk.
            if (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(activity.getPackageName()))) {
                System.out.println("  then opens outside the app: " + next);
                next = null;
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible or gone views are skipped along with all their children, so hidden texts are
        // not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n    ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
