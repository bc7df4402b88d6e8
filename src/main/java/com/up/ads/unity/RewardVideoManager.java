/*
 * Drives one rewarded-video ad shared by all placements and turns its callbacks into
 * AdEventCallback events. loadVideoAd, isVideoReady and showVideoAd create the RewardVideoAd on
 * demand once an activity is set. Load results reach the listener at once, while display, click,
 * reward, no-reward and close events are queued and delivered later on the main thread. setEnabled
 * pauses or resumes that delivery without dropping queued events. Since one ad object serves every
 * placement, events carry the placement of the latest showVideoAd call.
 */
package com.up.ads.unity;

import android.app.Activity;

import com.up.ads.common.util.TaskRunner;
import com.up.ads.debug.DebugConfig;
import com.up.ads.strings2.AdConstants;
import com.up.ads.tool.Helper;
import com.up.ads.wrapper.video.RewardVideoWrapper;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

import java.util.Vector;

public class RewardVideoManager {

	private static RewardVideoManager instance;
	private Activity activity;
	private RewardVideoAd rewardVideoAd;
	/**
	 * Built on the first loadVideoAd and reused for every later load.
	 */
	UPRewardVideoLoadCallback loadCallback;
	private AdEventCallback listener;
	private boolean enabled = true;
	/**
	 * A Vector, so adds from callbacks and removals on the main thread go through a synchronized
	 * list; events are delivered oldest first.
	 */
	private Vector<PendingEvent> pendingEvents = new Vector<PendingEvent>(12);

	// delivers queued events one at a time on the main thread
	private Runnable dispatchRunnable = new Runnable() {
		@Override
		public void run() {
			if(!enabled) {
				return;
			}
			if(pendingEvents.size() <= 0 || listener == null) {
				return;
			}
			PendingEvent event = pendingEvents.remove(0);
			listener.onEvent(event.eventType, event.message, event.placement);
			// Reposts itself instead of looping, so each event gets its own main-thread turn:
			// three queued events take three runs, then the chain stops. A null listener leaves
			// the queue untouched.
			if(pendingEvents.size() > 0) {
				Helper.runOnMainThread(this);
			}
		}
	};

	public static RewardVideoManager getInstance() {
		synchronized (RewardVideoManager.class) {
			if(instance == null) {
				instance = new RewardVideoManager();
			}
		}
		return instance;
	}

	private void initVideoAd() {
		if(activity != null && rewardVideoAd == null) {
			rewardVideoAd = new RewardVideoAd(activity);
			// The wrapper receives its own callbacks and forwards them to rewardVideoListener.
			rewardVideoAd.setUpVideoAdListener(rewardVideoAd);
			rewardVideoAd.listener = rewardVideoListener;
		}
	}

	protected void setActivity(Activity activity) {
		this.activity = activity;
	}

	protected void setListener(AdEventCallback listener) {
		this.listener = listener;
	}

	protected void loadVideoAd() {
		if(activity == null) return;
		if(loadCallback == null){
			// Activity is known to be set here, so when the callback is first built the ad gets
			// created and the load below has an ad to call.
			if(rewardVideoAd == null) {
				initVideoAd();
			}
			loadCallback = new UPRewardVideoLoadCallback() {
				@Override
				public void onLoadSuccessed() {
					if(rewardVideoAd != null) {
						rewardVideoListener.onAdLoaded(rewardVideoAd);
					}
				}
				@Override
				public void onLoadFailed() {
					if(rewardVideoAd != null) {
						rewardVideoListener.onAdLoadFailed(rewardVideoAd);
					}
				}
			};
		}
		rewardVideoAd.load(loadCallback);
	}

	/**
	 * Creates the ad on the first call, so readiness can be asked before any load; false without
	 * an activity.
	 */
	protected boolean isVideoReady() {
		if(activity == null) return false;
		if(rewardVideoAd == null) {
			initVideoAd();
		}
		if(rewardVideoAd != null) {
			return rewardVideoAd.isReady();
		} else {
			return false;
		}
	}

	/**
	 * This and the other report calls do nothing until the ad exists.
	 */
	protected void reportShowDid(String placement) {
		if(rewardVideoAd != null) {
			rewardVideoAd.reportPluginShowDid(placement);
		}
	}
	
	protected void reportRewardGiven(String placement) {
		if(rewardVideoAd != null) {
			rewardVideoAd.reportRDRewardGiven(placement);
		}
	}
	
	protected void reportRewardCancel(String placement) {
		if(rewardVideoAd != null) {
			rewardVideoAd.reportRDRewardCancel(placement);
		}
	}
	
	protected void reportRewardClick(String placement) {
		if(rewardVideoAd != null) {
			rewardVideoAd.reportRDRewardClick(placement);
		}
	}
	
	protected void reportRewardClose(String placement) {
		if(rewardVideoAd != null) {
			rewardVideoAd.reportRDRewardClose(placement);
		}
	}

	protected void showVideoAd(String placement) {
		if(activity == null) return;
		if(rewardVideoAd == null) {
			initVideoAd();
		}
		if(listener != null) {
			// Sent directly, before the show that is delayed 50 ms, so it reaches the listener
			// ahead of the queued events this show produces.
			listener.onEvent(AdConstants.REWARD_WILL_SHOW, "",placement);
		}
		rewardVideoAd.placement = placement;
		TaskRunner.runOnMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				rewardVideoAd.show(rewardVideoAd.placement);
				if(DebugConfig.isDebug()) rewardVideoAd.reportPluginShow("will show reward ad from plugin.");
			}
		}, 50L);
	}

	protected void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Resuming with events waiting schedules delivery after 100 ms; with no listener nothing
		// is scheduled and the events keep waiting.
		if(this.enabled && listener != null && pendingEvents.size() > 0) {
			scheduleDispatch(100);
		}
	}

	private void scheduleDispatch(int delay) {
		// Waits on a worker thread, then checks enabled and the queue again before handing off, so
		// a pause during the delay stops delivery.
		Helper.runOnWorkThread(new Runnable() {
			@Override
			public void run() {
				if(!enabled) {
					return;
				}
				if(pendingEvents.size() <= 0) {
					return;
				}
				Helper.runOnMainThread(dispatchRunnable);
			}
		}, delay);
	}

	private void enqueueEvent(String eventType, String message, String placement) {
		PendingEvent event = new PendingEvent();
		event.eventType = eventType;
		event.message = message;
		event.placement = placement;
		pendingEvents.add(event);
		// Each enqueue schedules its own dispatch; extra dispatches find the queue empty or
		// deliver later events, still in order because all removals happen on the main thread.
		if(enabled) {
			scheduleDispatch(50);
		}
	}

	private class PendingEvent{
		String eventType;
		String message;
		String placement;
	}




	/**
	 * Load results are sent at once; the other five events are queued, and only if a listener is
	 * set when they occur.
	 */
	private RewardVideoAd.RewardVideoListener rewardVideoListener = new RewardVideoAd.RewardVideoListener() {

		@Override
		public void onAdClosed(RewardVideoAd ad) {
			if(listener != null) {
				enqueueEvent(AdConstants.REWARD_CLOSED, AdConstants.REWARD_CLOSED_MSG,ad.placement);
			}
		}

		@Override
		public void onAdClicked(RewardVideoAd ad) {
			if(listener != null) {
				enqueueEvent(AdConstants.REWARD_CLICKED, AdConstants.REWARD_CLICKED_MSG,ad.placement);
			}
		}

		@Override
		public void onAdDontReward(RewardVideoAd ad, String msg) {
			if(listener != null) {
				enqueueEvent(AdConstants.REWARD_NOT_GRANTED, AdConstants.REWARD_NOT_GRANTED_MSG,ad.placement);
			}
		}

		@Override
		public void onAdDisplayed(RewardVideoAd ad) {
			if(listener != null) {
				enqueueEvent(AdConstants.REWARD_DISPLAYED, AdConstants.REWARD_DISPLAYED_MSG,ad.placement);
			}
		}

		@Override
		public void onAdReward(RewardVideoAd ad) {
			if(listener != null) {
				enqueueEvent(AdConstants.REWARD_GRANTED, AdConstants.REWARD_GRANTED_MSG,ad.placement);
			}
		}

		@Override
		public void onAdLoadFailed(RewardVideoAd ad) {
			if(listener != null) {
				listener.onEvent(AdConstants.REWARD_LOAD_FAILED, AdConstants.REWARD_LOAD_FAILED_MSG,ad.placement);
			}
		}

		@Override
		public void onAdLoaded(RewardVideoAd ad) {
			if(listener != null) {
				listener.onEvent(AdConstants.REWARD_LOADED, AdConstants.REWARD_LOADED_MSG,ad.placement);
			}
		}
	};

	/**
	 * Holds the placement of the latest show and forwards each wrapper callback to the manager's
	 * RewardVideoListener when one is set.
	 */
	private static class RewardVideoAd extends RewardVideoWrapper implements UPRewardVideoAdListener {
		RewardVideoListener listener;
		String placement;
		boolean displayed;

		public RewardVideoAd(Activity activity) {
			super(activity);
		}

		@Override
		public void onVideoAdClicked() {
			if(listener != null) {
				listener.onAdClicked(this);
			}
		}

		@Override
		public void onVideoAdClosed() {
			if(listener != null) {
				listener.onAdClosed(this);
			}
		}

		@Override
		public void onVideoAdDisplayed() {
			displayed = true;
			if(listener != null) {
				listener.onAdDisplayed(this);
			}
		}

		@Override
		public void onVideoAdReward() {
			if(listener != null) {
				listener.onAdReward(this);
			}
		}

		@Override
		public void onVideoAdDontReward(String message) {
			if(listener != null) {
				listener.onAdDontReward(this, message);
			}
		}

		protected interface RewardVideoListener {
			public void onAdLoaded(RewardVideoAd ad);
			public void onAdLoadFailed(RewardVideoAd ad);
			public void onAdDisplayed(RewardVideoAd ad);
			public void onAdReward(RewardVideoAd ad);
			public void onAdDontReward(RewardVideoAd ad, String reason);
			public void onAdClicked(RewardVideoAd ad);
			public void onAdClosed(RewardVideoAd ad);
		}
	}

}
