// Stand-in for the Vungle SDK's AdConfig (the SDK is not served here): the project only creates a default one.
package com.vungle.warren;

/**
 * No ad settings, unlike Vungle's.
 */
public class AdConfig {
}
