// Stand-in for the MoPub SDK's MoPubErrorCode (the SDK is not served here): the codes the stand-ins report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    VIDEO_PLAYBACK_ERROR
}
