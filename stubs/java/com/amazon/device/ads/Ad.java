// Stand-in for Amazon Mobile Ads' Ad (the SDK is not served here): a marker type the project only
// receives in listener callbacks.
package com.amazon.device.ads;

public interface Ad {
}
