// Stand-in for the ironSource SDK's model.Placement (the SDK is not served here): passed to the rewarded callbacks;
// the project reads nothing from it.
package com.ironsource.mediationsdk.model;

public class Placement {
}
