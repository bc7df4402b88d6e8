package com.up.ads.tool;

import android.content.Context;

import com.up.ads.UpBaseSdk;
import com.up.ads.core.util.PrefsHelper;
import com.up.ads.strings.HttpConstants;

/**
 * The user's privacy choice, stored by UPAdsSdk.updateAccessPrivacyInfoStatus as the ordinal of
 * UPAccessPrivacyInfoStatusEnum; an absent value reads as Unkown.
 */
public class AccessPrivacyInfoManager {

    /**
     * Stored as ordinals, so new constants go at the end. Reordering would change what saved
     * values mean.
     */
    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,
        UPAccessPrivacyInfoStatusAccepted,
        UPAccessPrivacyInfoStatusDefined;

        /**
         * Any int with no matching ordinal, e.g. -1 or 3, reads as Unkown.
         */
        public static UPAccessPrivacyInfoStatusEnum valueOf(int ordinal) {
            for (UPAccessPrivacyInfoStatusEnum status : values()) {
                if (status.ordinal() == ordinal) {
                    return status;
                }
            }
            return UPAccessPrivacyInfoStatusUnkown;
        }
    }

    /**
     * Sets up the base SDK (session parameters) so that a choice made before UPAdsSdk's init can
     * be reported to the server.
     */
    public static void init(Context context) {
        UpBaseSdk.init(context);
    }

    private static UPAccessPrivacyInfoStatusEnum getStatus(Context context) {
        return UPAccessPrivacyInfoStatusEnum.valueOf(PrefsHelper.getInt(context, HttpConstants.KEY_PRIVACY_STATUS));
    }

    public static boolean isPrivacyInfoAccepted(Context context) {
        return getStatus(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted;
    }

    public static boolean isPrivacyInfoDefined(Context context) {
        return getStatus(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined;
    }

    /**
     * The user must be asked when the privacy config says so (ConsentHelper stores its
     * need_validated) and no choice is stored yet.
     */
    public static boolean isPrivacyInfoNeedAsk(Context context) {
        // Once Accepted or Defined is stored, this stays false whatever the config says.
        return PrefsHelper.getBoolean(context, HttpConstants.NEED_VALIDATED_KEY)
                && getStatus(context) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown;
    }
}
