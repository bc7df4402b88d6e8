// Stand-in for the Chartboost SDK's Model.CBError (the SDK is not served here): only the impression-error enum the
// project's delegates receive.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INVALID_LOCATION
    }
}
