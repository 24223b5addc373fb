/*
 * Widens the swipe-from-left edge zone of a DrawerLayout by reflection, and reports whether the
 * app's process runs in the foreground. setDrawerEdgeSize reaches the layout's left ViewDragHelper
 * and that helper's edge size field. isAppForeground scans the process list the ActivityManager
 * returns.
 */
package com.alvivel.camera.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.List;

public class DrawerUtils {
    /**
     * Raises the edge size to at least multi times the screen width in pixels and never lowers it.
     * With a 1080 px wide screen and multi 0.3 the target is 324, so a current edge of 40 becomes
     * 324. With multi 0.01 the target is 10, so the edge stays at 40. A reflection or cast failure
     * is printed and leaves the drawer unchanged, because the write is the last step.
     */
    public static void setDrawerEdgeSize(Activity activity, DrawerLayout drawer, float multi) {
        if (drawer == null) return;
        try {
            Field mDragger = drawer.getClass().getDeclaredField(
                    "mLeftDragger");//mRightDragger for right obviously
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawer);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int w = metrics.widthPixels;

            mEdgeSize.setInt(draggerObj, Math.max(edge, (int) (w * multi)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 判断app是否在前台 */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance ==
                    ActivityManager
                            .RunningAppProcessInfo
                            .IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
