/*
 * Detects whether the screen has a notch and records a notch height in pixels in static state that
 * getNotchHeight and isChecked expose. On API 28 and later it asks the platform for a
 * DisplayCutout and uses the status bar height as the notch height. On older versions it matches
 * the manufacturer name against four values and runs a matching check, most of them through
 * reflection on system classes. The height is stored, not returned, so read it only after
 * detectNotch; it keeps its last value when a later check finds nothing.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;

import com.up.ads.tool.LogHelper;

import java.lang.reflect.Method;

public class NotchHelper {

    private static int notchHeight;
    /**
     * Set as soon as detectNotch starts, even when it returns early, so it marks that detection
     * ran, not that a notch was found.
     */
    private static boolean checked;

    public static int getNotchHeight() {
        return notchHeight;
    }

    public static boolean isChecked() {
        return checked;
    }

    public static boolean detectNotch(Activity activity){
        checked = true;
        boolean hasNotch = false;
        if(Build.VERSION.SDK_INT >=28){
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                hasNotch = true;
                notchHeight = getStatusBarHeight(activity);
            }
        }else{
			String manufacturer = Build.MANUFACTURER;
			if (TextUtils.isEmpty(manufacturer)) {
				// With no manufacturer name no check runs, and notchHeight keeps its earlier
				// value.
				return false;
			}
			LogHelper.cpLogI("MANUFACTURER :" + manufacturer);
			String manuFacturerLowerCase = manufacturer.toLowerCase();
			if ("huawei".equals(manuFacturerLowerCase)) {
				hasNotch = checkHuawei(activity);
			} else if ("vivo".equals(manuFacturerLowerCase)) {
				hasNotch = checkVivo(activity);
			} else if ("oppo".equals(manuFacturerLowerCase)) {
				hasNotch = checkOppo(activity);
			} else if ("xiaomi".equals(manuFacturerLowerCase)) {
				hasNotch = checkXiaomi(activity);
			}
        }
        return hasNotch;
    }

    private static boolean checkHuawei(Activity activity) {
        boolean hasNotch = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");

            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");

            // The static method ignores the receiver passed to invoke. Reflection failures are
            // swallowed and the current hasNotch is returned, so a failure after it turned true
            // still reports a notch.
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
            if(hasNotch){
                Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
                int[] ret = (int[]) getNotchSize.invoke(HwNotchSizeUtil);

                if (ret != null && ret.length == 2) {
                    // Index 1 of a two-element result is taken as the height; any other shape
                    // falls back to a fixed 80.
                    notchHeight = ret[1];
                } else {
                    notchHeight = 80;
                }
            }
        } catch (Exception e) {
        }
        return hasNotch;
    }

    private static boolean checkVivo(Activity activity) {
	boolean hasNotch = false;
	try {
		ClassLoader classLoader = activity.getClassLoader();
		Class FtFeature = classLoader.loadClass("android.util.FtFeature");

		Method get = FtFeature.getMethod("isFeatureSupport",int.class);

		hasNotch =(boolean) get.invoke(FtFeature,0x00000020);
                if(hasNotch){
			int windowHeight = activity.getWindow().getDecorView().getHeight();
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point point = new Point();
			// getRealSize includes the system bars; below API 17 the plain display size is used.
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealSize(point);
			} else {
				display.getSize(point);
			}
			int screenHeight = point.y;
			int statusBarHeight = getStatusBarHeight(activity);
			// Example: real height 2340, window 2260 and status bar 80 give difference 80, equal
			// to the bar, so height 0; a 2200 window gives difference 140 and height min(80, 140)
			// = 80.
			int difference = screenHeight - windowHeight;

			if (difference == statusBarHeight) {
				notchHeight = 0;
			} else {
				notchHeight = Math.min(statusBarHeight, difference);
			}
		}
	} catch (Exception e) {
	}
	return hasNotch;
    }

    private static boolean checkOppo(Activity activity) {
        boolean hasNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if(hasNotch){
            notchHeight = 80;
        }
        return hasNotch;
    }

    private static boolean checkXiaomi(Activity activity) {
        // Starts true but ends false unless the system property reads exactly 1; a reflection
        // failure leaves notchEnable at 0 and so returns false.
        boolean hasNotch = true;
        int notchEnable = 0;

        try {
            ClassLoader cl = activity.getClassLoader();
            Class ProperClass = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeParams = new Class[2];
            typeParams[0] = String.class;
            typeParams[1] = int.class;
            Method getInt = ProperClass.getMethod("getInt", typeParams);
            Object[] valueParams = new Object[2];
            valueParams[0] = "ro.miui.notch";
            valueParams[1] = 0;
            Integer hasNotchInScreen = (Integer) getInt
                    .invoke(ProperClass, valueParams);
            notchEnable = hasNotchInScreen;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(notchEnable == 1) {
            notchHeight = getStatusBarHeight(activity);
            // Heights below 89 get 5 added and are then raised to at least 89: 60 becomes 89, 86
            // becomes 91; 89 and above stay as they are.
            if(notchHeight < 89) {
                notchHeight += 5;
                notchHeight = Math.max(notchHeight, 89);
            }
        } else {
            hasNotch = false;
        }
        return hasNotch;
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own status_bar_height dimension by name and returns 0 when it is
        // not found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");

        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }


}
