package com.up.ads.util;

import android.os.Looper;
import android.util.DisplayMetrics;

import com.up.ads.UPAdsSdk;

import java.util.Calendar;
import java.util.Date;

public class AdUtils {

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Requires the SDK context to be set. Rounds to the nearest pixel, e.g. 15dp at density 1.5 is
     * 22.5, which gives 23.
     */
    public static int dpToPx(long dp) {
        DisplayMetrics displayMetrics = UPAdsSdk.getContext().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.density));
        return px;
    }

    // Number of calendar months from the given date's month to the current month.
    public static int monthsBetween(Date date) {
        if (date != null) {
            int currentYear;
            int currentMonth;

            Calendar current = Calendar.getInstance();
            currentYear = current.get(Calendar.YEAR);
            currentMonth = current.get(Calendar.MONTH) + 1; // Calendar.MONTH starts from zero

            Calendar reference = Calendar.getInstance();
            reference.setTime(date);
            int refYear = reference.get(Calendar.YEAR);
            int refMonth = reference.get(Calendar.MONTH) + 1; // Calendar.MONTH starts from zero

            // Day of month is ignored. December to the following January gives 12 + (1 - 12) = 1.
            // A future date gives a negative count.
            return (currentYear - refYear) * 12 + (currentMonth - refMonth);
        }

        // A null date gives 0, the same as a date in the current month.
        return 0;
    }
}
