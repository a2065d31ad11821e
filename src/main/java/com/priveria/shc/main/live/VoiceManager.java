/*
 * Records, stores and plays short voice clips in the app's private "voice" directory, and keeps a
 * persisted map from slot numbers to names. One process-wide instance is created lazily; its
 * constructor resolves the directory and loads the map from a JSON list file. Recording collects
 * audio in memory and writes it to slot 99 when the recorder ends, and moveRecordingToSlot renames
 * that file into a numbered slot. Playback streams a slot file into an AudioPlayer, and both flows
 * report progress and completion through VoiceCallback.
 */
package com.priveria.shc.main.live;

import android.content.Context;
import android.media.AudioManager;

import com.priveria.shc.main.live.refactoring.AudioPlayer;
import com.priveria.shc.main.live.refactoring.AudioReadListener;
import com.priveria.shc.main.live.refactoring.AudioReadingThread;
import com.priveria.shc.main.live.refactoring.AudioRecordThread;
import com.priveria.shc.main.live.refactoring.FileReaderThread;
import com.priveria.shc.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class VoiceManager {
	private static final String	TAG			= VoiceManager.class.getSimpleName();
	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile VoiceManager instance	= null;
	
	private String voiceDirectory = null;
	
	/**
	 * Keys are slot numbers; loadVoiceList restores only keys 0 to 9.
	 */
	private Hashtable<Integer, String> voiceFileMap = null;
	
	/**
	 * Shared by startRecording and the listener callbacks, which write to it, flush it and finally
	 * close it.
	 */
	private ByteArrayOutputStream recordBuffer = null;
	private AudioRecordThread recorder = null;
	private FileReaderThread player = null;
	
	private VoiceManager(Context context) {
		voiceFileMap = new Hashtable<Integer, String>();
		initVoiceDirectory(context);
		loadVoiceList();
	}
	
	public static VoiceManager getInstance(Context context){
        if(instance == null){
            synchronized (VoiceManager.class) {
                if(instance == null){
                    // Keeps the application context, so the instance does not hold on to the
                    // caller's own context.
                    instance = new VoiceManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

	/**
	 * Each call replaces the buffer and recorder, and the returned slot is always 99, where the
	 * finished recording is written.
	 */
	public int startRecording(final float maxSeconds, final VoiceCallback callback) {
		recordBuffer = new ByteArrayOutputStream();
		recorder = new AudioRecordThread();

		recorder.setListener(new AudioReadListener() {
			
			@Override
			public void onAudioData(byte[] audio) {
				try {
					recordBuffer.write(audio);
					recordBuffer.flush();
					
					// Seconds are the buffer's byte count divided by 16000, so 48000 bytes report
					// 3.0; once past maxSeconds the callback gets maxSeconds and recording is
					// stopped.
					float recordingSeconds = samplesToSeconds(recordBuffer.size());
					if (recordingSeconds <= maxSeconds) {
						callback.onProgress(recordingSeconds);
					} else {
						callback.onProgress(maxSeconds);
						stopRecording();
					}
				} catch (IOException e) {
					AppLog.logException(TAG, e);
				}
			}
			
			@Override
			public void onReadingEnded(AudioReadingThread.ReadEndReason reason) {
				// slot 99 holds a new recording until it is moved to a favorite slot
				File voiceFile = getVoiceFile(99);
				// An empty buffer writes nothing, leaving any earlier slot 99 file in place.
				if (recordBuffer.size() > 0) {
					byte[] bytesAudio = recordBuffer.toByteArray();
					writeFile(voiceFile, bytesAudio);
				}
				
				try {
					recordBuffer.close();
				} catch (Exception e) {
					AppLog.logException(TAG, e);
				}
				
				// Called after the file is written, so the callback can move the recording into a
				// slot.
				callback.onFinished();
			}
		});

		recorder.start();
		return 99;
	}

	public void stopRecording() {
		AppLog.debug2(TAG, "stopRecording start");
		final AudioRecordThread stopping;
		// Swapping the field to null under the lock means concurrent callers stop one recorder
		// once; later calls return early.
		synchronized (this) {
			stopping = recorder;
			recorder = null;
		}
		if (stopping == null) {
			return;
		}

		stopping.stopReading();
	}
	
	
	/**
	 * Returns false without creating a player when the slot file is missing; the AudioPlayer is
	 * started before the reader so data has somewhere to go.
	 */
	public boolean startPlayback(int favorite, final VoiceCallback callback) {
		File voiceFile = getVoiceFile(favorite);
		if (!fileExists(voiceFile)) {
			return false;
		}
		
		final AudioPlayer audioPlayer = new AudioPlayer(AudioManager.STREAM_MUSIC);
		audioPlayer.start();
		
		player = new FileReaderThread(voiceFile);
		player.setListener(new AudioReadListener() {
			
			@Override
			public void onAudioData(byte[] audio) {
				audioPlayer.write(audio);
				
				// Progress comes from the player's position, not from how many bytes have been
				// read.
				float playbackSeconds = audioPlayer.getPlaybackPositionSeconds();
				callback.onProgress(playbackSeconds);
			}
			
			@Override
			public void onReadingEnded(AudioReadingThread.ReadEndReason reason) {
				audioPlayer.stop();
				callback.onFinished();
			}
		});
		
		player.start();
		return true;
	}

	/**
	 * Requests the stop and drops the reference; a call with no active player does nothing.
	 */
	public void stopPlayback() {
		AppLog.debug2(TAG, "stopVoice start");
		if (player == null) {
			return;
		}

		player.stopReading();
		player = null;
	}

	/**
	 * Reads the whole file to count its bytes; a missing or unreadable file gives 0.
	 */
	public float getDuration(int favorite) {
		File voiceFile = getVoiceFile(favorite);
		if (!fileExists(voiceFile)) {
			AppLog.debug2(TAG, "getDuration : file not found : " + voiceFile);
			return 0;
		}
		
		byte[] audio = readFile(voiceFile);
		if (audio == null) {
			return 0;
		}

		return samplesToSeconds(audio.length);
	}
	
	/**
	 * Deletes an existing target file first, then renames slot 99 into place; after success slot
	 * 99 is gone, so another move fails until a new recording. The name map is not touched;
	 * setVoiceEntry handles that.
	 */
	public boolean moveRecordingToSlot(int favorite) {
		File voiceFile = getVoiceFile(99);
		if (!fileExists(voiceFile)) {
			AppLog.error2(TAG, "there is no recorded voice dummy file : "+voiceFile.getPath());
			return false;
		}

		File toVoiceFile = getVoiceFile(favorite);
		if (fileExists(toVoiceFile)) {
			toVoiceFile.delete();
		}
		
		boolean rename = voiceFile.renameTo(toVoiceFile);
		if (!rename) {
			AppLog.error2(TAG, "fail to rename(from:"+voiceFile+", to:"+toVoiceFile+")");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rewrites the whole list file on every change and returns whether that write succeeded.
	 */
	public boolean setVoiceEntry(int key, String fileName) {
		voiceFileMap.put(key, fileName);

		return saveVoiceList();
	}

	/**
	 * The result of saving is ignored; the slot's audio file is deleted after the map is saved.
	 */
	public void removeVoiceEntry(int key) {
		voiceFileMap.remove(key);

		saveVoiceList();
		
		File voiceFile = getVoiceFile(key);
		if (fileExists(voiceFile)) {
			voiceFile.delete();
		}
	}

	/**
	 * Returns the live map, so changes made through it are saved only by the next setVoiceEntry or
	 * removeVoiceEntry.
	 */
	public Hashtable<Integer, String> getVoiceFileMap() {
		return voiceFileMap;
	}

	private void initVoiceDirectory(Context context) {
		voiceDirectory = context.getDir("voice", Context.MODE_PRIVATE).getAbsolutePath();
		File volDir = new File(voiceDirectory);
		if (!volDir.exists()) {
			volDir.mkdir();
			AppLog.debug2(TAG, "file to mkdir() for " + voiceDirectory);
		}
	}

	private File getVoiceListFile() {
		String voiceListPath = voiceDirectory + File.separator + "shcmobile_voice.list";
		AppLog.debug2(TAG, "voiceListFile : " + voiceListPath);
		return new File(voiceListPath);
	}

	/**
	 * Example: slot 3 maps to shcmobile_voice_file3.bin in the voice directory.
	 */
	public File getVoiceFile(int refCount) {
		String voiceFilePath = voiceDirectory + File.separator
				+ "shcmobile_voice_file" + refCount
				+ ".bin";
		AppLog.debug2(TAG, "voiceFile[" + refCount + "] : " + voiceFilePath);
		return new File(voiceFilePath);
	}

	private boolean fileExists(File file) {
		return (file != null && file.exists());
	}

	/**
	 * Replaces any existing file and writes the whole array; a failed createNewFile is only
	 * logged, while a failed open or write returns false.
	 */
	private boolean writeFile(File file, byte[] writeBytes) {
		if (file == null || writeBytes == null) {
			return false;
		}

		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		try {
			FileOutputStream fout = new FileOutputStream(file);
			try {
				fout.write(writeBytes);
				fout.flush();
				fout.close();
			} catch (IOException e) {
				AppLog.logException(TAG, e);
				try {
					fout.close();
				} catch (IOException closeException) {
					AppLog.logException(TAG, closeException);
				}
				return false;
			}

		} catch (FileNotFoundException e) {
			AppLog.logException(TAG, e);
			return false;
		}
		return true;
	}

	/**
	 * Sizes the array from the file length and fills it with one read; returns null when the file
	 * is missing or cannot be opened.
	 */
	private byte[] readFile(File file) {
		if (file == null) {
			return null;
		}
		if (!file.exists()) {
			return null;
		}

		byte[] bytes = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			bytes = new byte[(int) file.length()];
			in.read(bytes);
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					AppLog.logException(TAG, e);
				}
			}
		}

		return bytes;
	}

	private boolean saveVoiceList() {
		// An empty map is not written: any existing list file is removed instead.
		if (voiceFileMap.size() == 0) {
			File emptyListFile = getVoiceListFile();
			return !emptyListFile.exists() || emptyListFile.delete();
		}

		// Keys are written as decimal strings, e.g. {"3":"name"}; if a put throws, the entries
		// added so far are still written.
		JSONObject jsonObj = new JSONObject();
		try {
			Iterator<Integer> iter = voiceFileMap.keySet().iterator();
			Integer key = null;
			while (iter.hasNext()) {
				key = iter.next();
				jsonObj.put(key.toString(), voiceFileMap.get(key));
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		String jsonString = jsonObj.toString();
		AppLog.debug2(TAG, "Write::VoiceList::jsonString=" + jsonString);
		File voiceListFile = getVoiceListFile();

		boolean success = false;
		success = writeFile(voiceListFile, jsonString.getBytes());
		if (!success) {
			AppLog.debug2(TAG, "fail to write voice list file : "+voiceListFile.getPath());
			AppLog.debug2(TAG, "list contents : "+jsonString);
			return false;
		}

		return true;
	}

	/**
	 * A missing file returns false and leaves the map empty; parse errors are logged and still
	 * return true. Keys outside 0 to 9 in the file are ignored.
	 */
	private boolean loadVoiceList() {
		File voiceListFile = getVoiceListFile();
		if (!fileExists(voiceListFile)) {
			return false;
		}

		byte[] voiceListData = readFile(voiceListFile);
		if (voiceListData == null) {
			AppLog.error2(TAG, "fail to read voice : "+voiceListFile);
			return false;
		}
		String jsonString = new String(voiceListData);
		AppLog.debug2(TAG, "Read::VoiceList::jsonString=" + jsonString);

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			for (int i = 0; i < 10; i++) {
				String key = String.valueOf(i);

				String value = null;
				if (!jsonObj.isNull(key)) {
					value = jsonObj.getString(key);
				}

				if (value != null) {
					voiceFileMap.put(i, value);
				}
			}
		} catch (Exception e) {
			AppLog.logException(TAG, e);
		}

		return true;
	}
	
	/**
	 * Example: 80000 bytes give 5.0 seconds.
	 */
	private float samplesToSeconds(int samples) {
		return samples / 16000.0F;
	}
	
	
	/**
	 * onProgress gets elapsed seconds for recording or playback; onFinished follows once the
	 * reader ends.
	 */
	public interface VoiceCallback {
		void onProgress(float playbackSeconds);
		void onFinished();
	}

}
