/*
 * Restarts the host app and forwards messages to a Unity game object, reaching UnityPlayer only
 * through reflection so that nothing here links against Unity at compile time. getInstance creates
 * the single shared instance, whose constructor looks up the UnityPlayer class, its
 * currentActivity field and its static UnitySendMessage method, then caches the activity. Each
 * restart variant schedules the app's own launch intent with AlarmManager, finishes the activity
 * and kills the process, so the relaunch relies on that alarm.
 */
package com.tool.restartgame;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Restart {
	private static final String TAG = "restart";
	
	/**
	 * getInstanceInActivity returns null until getInstance has been called once.
	 */
	private static Restart _instance = null;
	public static Restart getInstanceInActivity()
	{
		return _instance;
	}

	/**
	 * The gameobject argument only matters on the first call; later calls return the existing
	 * instance with its original target.
	 */
	public static Restart getInstance(String gameobject){
		if (_instance == null)
			_instance = new Restart(gameobject);

		return _instance;
	}

    public Activity _activity = null;
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;
	private String gameObject;

    private Restart(String gameObject){
		this.gameObject = gameObject;
        // A lookup failure is only logged and skips the remaining lookups, so a missing
        // currentActivity field also leaves _unitySendMessageMethod null.
        try
        {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        }
        catch(ClassNotFoundException cnfe)
        {
            Log.i(TAG, "could not find UnityPlayer class: " + cnfe.getMessage());
        }
        catch(NoSuchFieldException nsfe)
        {
            Log.i(TAG, "could not find currentActivity field: " + nsfe.getMessage());
        }
        catch(NoSuchMethodException nsme)
        {
            Log.i(TAG, "could not find UnityPlayer class: " + nsme.getMessage());
        }
        catch(Exception e)
        {
            Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
        }

        getActivity();
	}

	/**
	 * Reads the static field lazily and retries on each call while the result is null, so an
	 * activity set later by Unity is still picked up; returns null if the field was never found.
	 */
	public Activity getActivity()
    {
        if(_activity == null && _unityPlayerActivityField != null)
        {
            try
            {
                _activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
            }
            catch(IllegalArgumentException iae)
            {
               Log.i(TAG, "error getting currentActivity: " + iae.getMessage());
            }
            catch(IllegalAccessException iae)
            {
				Log.i(TAG, "error getting currentActivity: " + iae.getMessage());
            }
        }
        return _activity;
    }

	public void UnitySendMessage(String method, String msg)
    {
        // Without the reflected method the message is only logged, so callers never see a failure.
        if(_unitySendMessageMethod != null)
        {
            try
            {
                // The receiver is null because UnitySendMessage is static.
                _unitySendMessageMethod.invoke(null, this.gameObject, method, msg);
            }
            catch(IllegalArgumentException iae)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + iae.getMessage());
            }
            catch(IllegalAccessException iae)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + iae.getMessage());
            }
            catch(InvocationTargetException ite)
            {
                Log.i(TAG, "could not find UnitySendMessage method: " + ite.getMessage());
            }
        }
        else
        {
            Log.i(TAG, "UnitySendMessage: " + this.gameObject + ", " + method + ", " + msg);
        }
    }

	public  void restart() {
		// getActivity must return non-null here, or this line throws a NullPointerException.
		Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
		PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), 0, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and fires 2000 ms from now without waking a sleeping device.
		mgr.set(AlarmManager.RTC,System.currentTimeMillis()+2000, mPendingIntent);
		getActivity().finish();
		// Killing the process right after finish ends the app; only the pending intent scheduled
		// above brings it back.
		Process.killProcess(Process.myPid());
	}
	public  void restart(int delayMillis) {
		// A zero or negative delay becomes 10 seconds, so restart(0) relaunches at now plus 10000
		// ms.
		if(delayMillis <= 0)
			delayMillis = 10*1000;

		Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
		PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), 0, mStartActivity, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC,System.currentTimeMillis()+delayMillis, mPendingIntent);
		getActivity().finish();
		Process.killProcess(Process.myPid());
	}
}
