/*
 * Inflates the camera lock-screen layout from XML and keeps the inflated view, its context and its
 * parent in static fields, so other code can reach it through getInstance. openCamera either asks
 * a running ControlSmartActivity to build the camera, or starts that activity in a new task with
 * an extra that asks it to start the camera. getLayoutFromXml must run before openCamera takes the
 * start path, because that path uses the stored context.
 */
package com.elvelia.galaxys9.layouts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elvelia.galaxys9.R;
import com.elvelia.galaxys9.activitys.ControlSmartActivity;

public class CameraLockScreenDefault extends RelativeLayout {
    public static ViewGroup mViewGroup;
    public static Context mContext;

    public CameraLockScreenDefault(Context context) {
        super(context);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static CameraLockScreenDefault mCameraLockScreenDefault;

    /**
     * Returns null until getLayoutFromXml has run, and afterwards returns the view from its latest
     * call.
     */
    public static CameraLockScreenDefault getInstance() {
        return mCameraLockScreenDefault;
    }


    public static CameraLockScreenDefault getLayoutFromXml(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
        // attachToRoot is false, so the caller must add the view to viewGroup itself; each call
        // replaces the stored instance.
        mCameraLockScreenDefault = (CameraLockScreenDefault) LayoutInflater.from(context).inflate(R.layout.camera_layout_default, viewGroup, false);
        return mCameraLockScreenDefault;
    }

    /**
     * Only clears focus; the view stays in its parent.
     */
    public void closeLayout() {
        clearFocus();
    }

    public void openCamera() {
        if (ControlSmartActivity.getInstance() != null) {
            ControlSmartActivity.getInstance().buildCamera();
        } else {
            Intent intent = new Intent(mContext, ControlSmartActivity.class);
            // Needed because mContext need not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_start", "start_camera_s8");
            mContext.startActivity(intent);
        }
    }

}
