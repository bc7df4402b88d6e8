// Stand-in for the game's com.fl.mhsy.UnityPlayerActivity (the Unity game is not available here): an empty Activity.
package com.fl.mhsy;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
