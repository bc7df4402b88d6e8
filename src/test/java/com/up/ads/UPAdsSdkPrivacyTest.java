package com.up.ads;

import static com.up.ads.SdkTestSupport.freshSdk;
import static com.up.ads.load.manager.LoadTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;

import com.up.ads.core.util.PrefsHelper;
import com.up.ads.strings.HttpConstants;
import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;
import com.up.ads.wrapper.activity.UPAccessPrivacyInfoNotifyActivity;
import com.up.stub.server.StandInAds;
import com.up.stub.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UPAdsSdkPrivacyTest {
    /**
     * Answers are kept in callback order, and the tests compare the whole list.
     */
    private final List<String> answers = new ArrayList<>();
    private final UPAdsSdk.UPAccessPrivacyInfoStatusCallBack callback = new UPAdsSdk.UPAccessPrivacyInfoStatusCallBack() {
        @Override
        public void onAccessPrivacyInfoAccepted() {
            answers.add("accepted");
        }

        @Override
        public void onAccessPrivacyInfoDefined() {
            answers.add("defined");
        }
    };

    /** Opens the dialog as a first call does, clicks the button and returns the dialog's message. */
    private String answerDialog(Activity activity, int button) {
        UPAdsSdk.notifyAccessPrivacyInfoStatus(activity, callback);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The first call starts the notify activity rather than showing a dialog over the caller's
        // activity.
        assertEquals(UPAccessPrivacyInfoNotifyActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records started activities but does not run them, so the activity is built
        // from the captured intent.
        Activity notify = Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, started).setup().get();
        // The dialog floats over the game: no title bar, a see-through window.
        assertNull(notify.getActionBar());
        TypedArray window = notify.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(window.getBoolean(0, false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper runs any work posted by the click before the answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void firstCallAsksInTheDialogAndStoresTheAnswer() throws Exception {
        Activity activity = freshSdk();
        // The dialog's message is the ad_gdpr_message string resource.
        assertEquals(activity.getString(R.string.ad_gdpr_message), answerDialog(activity, DialogInterface.BUTTON_POSITIVE));
        assertEquals(List.of("accepted"), answers);
        assertEquals(UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted, UPAdsSdk.getAccessPrivacyInfoStatus(activity));

        // Status 0 in the prefs clears the stored answer, so the next call opens the dialog again.
        PrefsHelper.putInt(activity, HttpConstants.KEY_PRIVACY_STATUS, 0);
        answerDialog(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("accepted", "defined"), answers);
        assertEquals(UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined, UPAdsSdk.getAccessPrivacyInfoStatus(activity));
    }

    @Test
    public void dialogRecreatedByARotationStillReportsTheAnswer() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.notifyAccessPrivacyInfoStatus(activity, callback);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        // recreate destroys and rebuilds the activity as a rotation does; the click below goes to
        // the newest dialog.
        Robolectric.buildActivity(UPAccessPrivacyInfoNotifyActivity.class, started).setup().recreate();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("accepted"), answers);
    }

    @Test
    public void storedAnswerCallsBackWithoutDialog() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
        UPAdsSdk.notifyAccessPrivacyInfoStatus(activity, callback);
        assertEquals(List.of("defined"), answers);
        // A stored answer is reported at once and starts no activity.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void initFetchesThePrivacyConfigAndReportsAnAnswerGivenBeforeInit() throws Exception {
        Activity activity = freshSdk();
        String appId = activity.getPackageName();
        // The answer is stored before init, and init must still send it to the server.
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);

        await(() -> Integer.valueOf(2).equals(StandInAds.status(appId))
                && "Stand-in consent text.".equals(PrefsHelper.getString(activity, HttpConstants.CONSENT_STRING_KEY)));
        // The privacy config fetch also stores the need-validated flag.
        assertTrue(PrefsHelper.getBoolean(activity, HttpConstants.NEED_VALIDATED_KEY));
    }

    @Test
    public void anAnswerChangedAfterInitIsReported() throws Exception {
        Activity activity = freshSdk();
        String appId = activity.getPackageName();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        // Waits for the privacy config, so the updates below are reported after init has finished.
        await(() -> "Stand-in consent text.".equals(PrefsHelper.getString(activity, HttpConstants.CONSENT_STRING_KEY)));

        UPAdsSdk.updateAccessPrivacyInfoStatus(activity, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
        await(() -> Integer.valueOf(1).equals(StandInAds.status(appId)));
        UPAdsSdk.updateAccessPrivacyInfoStatus(activity, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
        await(() -> Integer.valueOf(2).equals(StandInAds.status(appId)));
    }

    @Test
    public void europeanUserIsTheServersAnswerAndFalseWhenItIsDown() throws Exception {
        Activity activity = freshSdk();
        UPAdsSdk.init(activity, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign);
        // Callbacks may add from another thread while the test thread reads, hence a copy-on-write
        // list.
        List<Boolean> eu = new CopyOnWriteArrayList<>();
        UPAdsSdk.isEuropeanUnionUser(activity, eu::add);
        await(() -> eu.size() == 1);
        StandInServer.failStatus = 503;
        // While every request fails with 503, the callback still comes, with false.
        UPAdsSdk.isEuropeanUnionUser(activity, eu::add);
        await(() -> eu.size() == 2);
        StandInServer.failStatus = 0;
        assertEquals(List.of(true, false), eu);
    }
}
