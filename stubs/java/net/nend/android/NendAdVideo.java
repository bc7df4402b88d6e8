// Stand-in for the nend SDK's NendAdVideo (the SDK is not served here): the video type the rewarded callbacks receive.
package net.nend.android;

public abstract class NendAdVideo {
}
