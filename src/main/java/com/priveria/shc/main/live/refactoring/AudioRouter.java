/*
 * Routes playback audio to the speakerphone or a wired headset, and feeds audio frames from
 * registered channels. start saves the audio mode and speakerphone state, picks a device from the
 * current headset state and listens for headset plug broadcasts; stop unregisters and restores
 * both saved values. startRendering runs a background loop about every 100 ms that, while audio is
 * enabled, asks every channel to write a frame, giving the AudioPlayer only to the channel chosen
 * by enableAudio and null to the rest. The lock guards channelIndex and audioBuffer between caller
 * threads and the render thread.
 */
package com.priveria.shc.main.live.refactoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.priveria.shc.util.AppLog;

import java.util.ArrayList;

/**
 * Responsible for controlling how and where audio should be routed.
 */
public class AudioRouter {
	private final static String TAG = "d";

	private static final int STATE_UNPLUGGED = 0;
	private static final int STATE_PLUGGED = 1;

	public enum AudioDevice {
		SPEAKER_PHONE, WIRED_HEADSET
	}

	private Context context;
	private AudioManager audioManager;
	private BroadcastReceiver headsetReceiver;
	
	private ArrayList<RenderingController> channels = new ArrayList<RenderingController>();
	private AudioDevice currentDevice;
	
	private int streamType = AudioManager.STREAM_MUSIC;
	
	private RenderThread renderThread;
	/**
	 * Volatile so the render loop sees the flag written by startRendering or stopRendering on
	 * another thread.
	 */
	private volatile boolean rendering = false;
	
	private AudioPlayer audioBuffer;
	/**
	 * -1 means no channel receives the player; it is set by disableAudio and by enableAudio when
	 * the index is out of range.
	 */
	private int channelIndex = -1;
	private final Object lock = new Object();
	
	// State saved on start
    private boolean started = false;    
	/**
	 * Holds MODE_INVALID until start records the real mode, which stop writes back.
	 */
	private int savedMode = AudioManager.MODE_INVALID; // get old audio mode
	private boolean savedSpeakerphoneOn = false; // save speakerphone state
	
	/**
	 * Checked outside the lock by renderChannels, so while audio is off a tick does no work and
	 * never takes the lock.
	 */
	private boolean audioEnabled = false;
	
	/**
	 * The timing fields only hold values for the current loop pass; they exist to compute how long
	 * to sleep.
	 */
	private class RenderThread extends Thread {
		private long startTime = 0;
		private long endTime = 0;
		private long sleepTime = 0;
		
		public RenderThread() {
			this.setName(this.getClass().getSimpleName());
		}
		
	    @Override
	    public void run() {
	    	while (rendering) {
    			try {
    				startTime = System.currentTimeMillis();
    				renderChannels();

    				endTime = System.currentTimeMillis();
    				// Keeps a roughly 100 ms cadence: a 30 ms render sleeps 70 ms, while a 150 ms
    				// render gives -50 and is raised to 1 ms.
    				sleepTime = 100 - (endTime - startTime);
    				
    				if (sleepTime <= 0) {
    					sleepTime = 1;
    				} 
    				Thread.sleep(sleepTime);
    			} catch (Exception e) {
    				AppLog.logException(TAG, e);
    			}	
	    	}
	    }
	    
	}
	
	public AudioRouter(Context context) {
		this.context = context;
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	// Starts and initializes the internal state of the AudioManager.
	public void start() {
        // A repeated start returns here, so the saved state from the first start is not
        // overwritten.
        if (started) {
        	return;
        }
        
		// store the current audio state so we can restore it later
        savedMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();

        // Sets the initial route before the receiver exists; the receiver then keeps it in sync
        // with later plug changes.
        selectDeviceForHeadset(audioManager.isWiredHeadsetOn());
		
		// Register receiver for hot-plug notifications.
        registerHeadsetReceiver();
        
        started = true;
	}
	
    // Performs an explicit change of audio device, from the speaker phone to a
    // headset device or vice versa.
    // This method only selects SPEAKER_PHONE or WIRED_HEADSET.
    private void setAudioDevice2(AudioDevice device) {
		AppLog.debug2(TAG, "setAudioDevice(device="+device+")");

		// Both branches record currentDevice, which the receiver reads to skip a redundant switch.
		switch (device) {
			case SPEAKER_PHONE:
				setSpeakerphoneOn(true);
				this.currentDevice = AudioDevice.SPEAKER_PHONE;
				break;
			case WIRED_HEADSET:
				setSpeakerphoneOn(false);
				this.currentDevice = AudioDevice.WIRED_HEADSET;
			    break;
			default:
				AppLog.error2(TAG, "Invalid audio device selection");
				break;
		}
		
    }
	
  /**
   * ACTION_HEADSET_PLUG is a sticky broadcast, so registering the receiver at once delivers the
   * last known plug state, which isInitialStickyBroadcast reports in the log.
   */
  private class AudioRouterReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing state extra is treated as unplugged, which routes audio to the speakerphone.
		int state = intent.getIntExtra("state", STATE_UNPLUGGED);
        int microphone = intent.getIntExtra("microphone", 0);
        String name = intent.getStringExtra("name");

        AppLog.debug2(TAG, "BroadcastReceiver.onReceive"
			+ " a=" + intent.getAction()
                + ", s=" + (state == STATE_UNPLUGGED ? "unplugged" : "plugged")
                + ", m=" + (microphone == 1 ? "mic" : "no mic")
                + ", n=" + name
                + ", sb=" + isInitialStickyBroadcast());

		switch (state) {

			case STATE_PLUGGED:
				// Skips the switch when the headset is already selected, as with the sticky
				// broadcast that follows start on a plugged device.
				if (currentDevice != AudioDevice.WIRED_HEADSET) {
					setAudioDevice2(AudioDevice.WIRED_HEADSET);
				}
				break;
			case STATE_UNPLUGGED:
				// Unplug always forces the speakerphone, even if it is already current.
				setAudioDevice2(AudioDevice.SPEAKER_PHONE);
				break;
			default:
				AppLog.error2(TAG, "Invalid state");
				break;
        }
        }
    }
    
    // Register receiver for hot-plug notifications.
    private void registerHeadsetReceiver() {	
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		this.headsetReceiver = new AudioRouterReceiver();
		context.registerReceiver(headsetReceiver, filter);
    }
	
	
	public void stop() {
        if (!started) {
        	return;
        }
        
        // Restore previously stored audio states.
        unregisterHeadsetReceiver();
        // Speakerphone state and mode are restored only after the receiver is gone, so a late plug
        // event cannot reroute audio after stop.
        setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMode(savedMode);
		
        started = false;
	}



	private void selectDeviceForHeadset(boolean connected) {
		if (connected) {
			setAudioDevice2(AudioDevice.WIRED_HEADSET);
		} else {
			setAudioDevice2(AudioDevice.SPEAKER_PHONE);
		}
	}

    private void unregisterHeadsetReceiver() {
        context.unregisterReceiver(headsetReceiver);
        headsetReceiver = null;
    }

	// Turns the speakerphone on or off if it differs from the current state.
	private void setSpeakerphoneOn(boolean on) {
		boolean wasOn = audioManager.isSpeakerphoneOn();
		AppLog.info2(TAG, "[setSpeakerphoneOn] " + wasOn + " -> " + on );
		// Avoids calling AudioManager when the state would not change; the log line still records
		// each request.
		if (wasOn == on) {
			return;
		}
		audioManager.setSpeakerphoneOn(on);
	}
	
	public void addChannel(RenderingController channel) {
		// Duplicates are ignored, so each channel is asked for a frame once per render tick.
		if (!channels.contains(channel)) {
			this.channels.add(channel);
		}
	}
	
	/*
	 * Fires up rendering of audio data on a background thread.
	 */
	public void startRendering() {
		// The flag is set before the alive check, so a second call keeps the existing thread
		// running.
		this.rendering = true;
		
		// A live thread is kept; a thread that has already ended is replaced by a new one.
		if (renderThread != null && renderThread.isAlive()) {
			AppLog.error2(TAG, "[startRendering] thread is not null");
			return;
		}
		
		renderThread = new RenderThread();
		renderThread.start();
	}
	
	public void stopRendering() {
		// Only clears the flag; the thread exits after finishing its current pass and sleep and is
		// not joined here.
		this.rendering = false;
	}
	
	/*
	 * Enables audio of the channel at the given index.
	 */
	public void enableAudio(int channel) {
		AppLog.info2(TAG, "[enableAudio] " + channel);
		// Set before the index check, so an invalid index still leaves rendering active with every
		// channel given null.
		audioEnabled = true;
		synchronized (lock) {
			// Valid indexes run from 0 to size-1; with three channels, 3 or -1 is rejected.
			if (channel < 0 || channel > channels.size()-1) {
				AppLog.error2(TAG, "Channel Index is invalid : " + channel);
				channelIndex = -1;
				return;
			}
			
			channelIndex = channel;

			// Reset audio player.
			if (audioBuffer != null) {
				// Any previous player is stopped before being replaced, so only one AudioPlayer is
				// live at a time.
				audioBuffer.stop();
			}
			audioBuffer = new AudioPlayer(streamType);
		
			// The selected channel is handed the new player under the lock, before the render
			// thread can write frames into it.
			channels.get(channel).setupAudioPlayer(audioBuffer);
		}
	}
	
	public void disableAudio() {
		audioEnabled = false;
		synchronized (lock) {
			// Cleared under the lock so a render pass in progress cannot pair the old index with a
			// null player.
			channelIndex = -1;
			if (audioBuffer != null) {
				audioBuffer.stop();
                audioBuffer = null;
			}
		}
	}
	
	public void mute() {
		// Muting acts on the whole STREAM_MUSIC stream of the device, not on one channel.
		audioManager.setStreamMute(streamType, true);
	}
	
	public void unmute() {
		audioManager.setStreamMute(streamType, false);
	}
	
	private void renderChannels() {
		if (audioEnabled == false) {
			return;
		}
		
		synchronized (lock) {
			// Each channel gets a call per tick; the ones not selected receive null rather than
			// being skipped.
			int size = channels.size();
			for (int i=0; i<size; i++) {
				if (i == channelIndex) {
					channels.get(i).writeAudioFrame(audioBuffer);
				} else {
					channels.get(i).writeAudioFrame(null);
				}
			}
		}
		
		
	}

}
