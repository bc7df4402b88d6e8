package com.zalvovia.share;

import static org.junit.Assert.assertSame;

import com.fl.mhsy.UnityPlayerActivity;
import com.zalvovia.sdkconnector.Connector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareConnectorTest {

    @Test
    public void initHandsTheGameActivityToConnector() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShareConnector.Init(activity);
        // The connector must hold the same activity instance that the share connector was given.
        assertSame(activity, Connector.mActivity);
    }
}
