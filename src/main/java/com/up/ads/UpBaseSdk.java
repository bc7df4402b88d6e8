/*
 * Does the one-time setup of the base SDK that the ads layer calls during its init: it stores the
 * application context and starts logging, decoding, event reporting, a storage-space check and
 * analytics. The sInited guard makes the second and later init calls do nothing, except that the
 * two-argument form still updates ChannelConfig.isForeign first. The debug and reporting flags are
 * plain static switches set from outside.
 */
package com.up.ads;

import android.content.Context;

import com.sm.up.decode.UpDecode;
import com.up.ads.strings.HttpConstants;
import com.up.ads.util.AdUtils;
import com.up.ads.core.util.EventReporter;
import com.up.ads.common.util.TaskRunner;
import com.up.ads.task.TaskRunnable;
import com.up.ads.tool.LogHelper;
import com.up.ads.tool.utils.StorageUtils;
import com.up.channel.ChannelConfig;
import com.up.channel.UpAnalysis;

public class UpBaseSdk {
    private static boolean sInited;
    private static boolean sCpLogable;
    private static boolean sIsOpenReporting;

    private static Context sContext;

    public static boolean baseFlavorIsForeign() {
        return "foreign".equals("foreign");
    }

    public static void init(Context context, boolean isForeign) {
        // Written before the guard, so a later call changes the flag even when setup is skipped.
        ChannelConfig.isForeign = isForeign;
        init(context);
    }

    public static void init(final Context context) {
        if (!sInited) {
            // Set first, so a repeated or re-entrant call during setup skips straight past.
            sInited = true;
            sContext = context.getApplicationContext();
            LogHelper.enableLogModeByFile(context);

            TaskRunner.execute(new TaskRunnable() {
                @Override
                public void run() {
                    if (!HttpConstants.isStringTableValid()) {
                        LogHelper.i("BaseStrTable exist empty string.....");
                    }
                }
            });

            AdUtils.setContext(context.getApplicationContext());
            UpDecode.initWithContext(context.getApplicationContext());
            EventReporter.init();
            EventReporter.start();
            StorageUtils.checkAvailableSpaceOfDesk();

            // Analytics starts last, after the reporter and decoder are ready.
            UpAnalysis.init(context.getApplicationContext(), null, null, null);
        }
    }

    public static void setDebuggable(boolean debuggable) {
        sCpLogable = debuggable;
    }

    public static void setIsOpenReporting(boolean isReporting) {
        sIsOpenReporting = isReporting;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean isDebuggable() {
        return sCpLogable;
    }

    public static boolean isOpenReporting() {
        return sIsOpenReporting;
    }
}
