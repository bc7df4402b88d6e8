// Stand-in for Facebook Audience Network's Ad (the SDK is not served here): a marker type the
// project only receives in listener callbacks.
package com.facebook.ads;

public interface Ad {
}
