/*
 * Java side of a native HLS player: loads the native libraries, forwards settings to static native
 * setters and drives one native player instance through a handle. openStream can prepare the VCAS
 * client once per process, then start returns the handle that every later instance call passes on,
 * so it must run before position, info, seek, pause, stop or release. configureAudio can start a
 * shared AudioTrack thread that repeatedly gives a buffer to the native side through onAudioData
 * and writes it to the track. getVideoInfo turns the native JSON description into a VideoInfo.
 */
package com.galbero.sdkhls;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

import playerinfo.ProxyInfo;
import media.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.rt.video.vmxclient.viewrightwebclient.exception.ViewRightWebClientException;
import ru.rt.video.vmxclient.viewrightwebclient.exception.VmxException;
import ru.rt.video.vmxclient.viewrightwebclient.wrap.ViewRightWebClientWrap;

public class BradburyPlayer {

	static {
		// Runs once when the class is first used, so the native methods below are bound before any
		// call; a missing library fails class initialisation with UnsatisfiedLinkError.
		System.loadLibrary("avutil");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("hlssdk2");
	}

	/**
	 * Native player handle: 0 until openStream stores the result of start, then passed unchanged
	 * to every instance native call.
	 */
	private long m_lThis = 0L;

	/**
	 * Shared by all instances; configureAudio reuses it rather than starting a second thread.
	 */
	private static AudioPlaybackThread audioThread = null;
	/**
	 * Set by setDocumentsDirectory and reused by openStream as the VCAS identifier and store
	 * directory, so it must be set before a casType 1 open.
	 */
	private static String documentsDirectory;
	/**
	 * Becomes true only after the whole VCAS setup in openStream completes without an exception.
	 */
	private static boolean vcasInitialized;

	private static boolean assetExists(String filename, Context context) {
		try {
			// Lists only the asset root, so a name inside a subfolder never matches; an
			// IOException is logged and reported as false.
			String[] assets = context.getResources().getAssets().list("");
			if (Arrays.asList(assets).contains(filename)) {
				return true;
			}
		} catch (IOException e) {
			Log.e("BradburyPlayer", "FileExistInAssets" + e.getMessage());
		}
		return false;
	}

	private static boolean copyAsset(Context context, String assetfile, String destfile) {
		AssetManager assetManager = context.getAssets();
		InputStream in = null;
		OutputStream out = null;
		// ok turns true only after the last chunk is flushed, so any exception along the way makes
		// the method return false.
		boolean ok = false;
		try {
			in = assetManager.open(assetfile);
			File outFile = new File(destfile);
			outFile.createNewFile();
			out = new FileOutputStream(destfile);
			// Copies in 1024-byte chunks until read returns -1.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
			ok = true;
		} catch (Exception e) {
			Log.e("BradburyPlayer", "CopyAssets" + e.getMessage());
		}
		return ok;
	}

	public static int decryptHls(byte[] arrInBuf, long curPos, String wsUrl, String key, byte[] iv) {
		try {
			// A VmxException is printed and 0 returned in place of the wrapper's result.
			return ViewRightWebClientWrap.INSTANCE.decryptHLS(arrInBuf, curPos, wsUrl, key, iv);
		} catch (VmxException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static final int getOutputSampleRate() {
		return AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	}

	public static ProxyInfo getProxyInfo(Context context) {
		String proxyAddress;
		int    proxyPort;

		// From API 14 the proxy comes from the http.proxyHost and http.proxyPort system
		// properties, and an unset or empty port becomes -1; older versions ask android.net.Proxy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			proxyAddress = System.getProperty("http.proxyHost");
			String portStr = System.getProperty("http.proxyPort");

			if (!TextUtils.isEmpty(portStr)) {
				proxyPort = Integer.parseInt(portStr);
			} else {
				proxyPort = -1;
			}
		} else {
			proxyAddress = Proxy.getHost(context);
			proxyPort =  Proxy.getPort(context);
		}

		Log.d("BradburyPlayer", "Proxy: " + proxyAddress + ":" + proxyPort);

		return new ProxyInfo(proxyAddress, proxyPort);
	}

	public static void initCaCertificate(Context context) {
		if (context != null && assetExists("cacert.pem", context)) {
			String certificateFile = context.getApplicationInfo().dataDir + "/cacert.pem";
			File fileCertificate = new File(certificateFile);
			// Deleting any earlier copy first means the current asset always replaces it;
			// setCAPath runs only when the copy succeeds, so on failure the native side is not
			// given a new path.
			if (fileCertificate.exists()) {
				fileCertificate.delete();
			}
			boolean result = copyAsset(context, "cacert.pem", certificateFile);
			if (result) {
				setCAPath(certificateFile);
			}
		} else {
			Log.i("BradburyPlayer", "Context is null or asset file doesnt exist");
		}
	}

	private static boolean startAudioThread(BradburyPlayer player) {
		// The track and the native side both use the device's native output rate. The 512-byte
		// buffer of 16-bit stereo holds 128 frames, about 2.7 ms at 48000 Hz.
		int sampleRate = getOutputSampleRate();
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT,
				512, AudioTrack.MODE_STREAM);
		// On failure, configureAudio falls back to audio API 0.
		if (track.getState() != AudioTrack.STATE_INITIALIZED) {
			track.release();
			return false;
		}
		// Native audio mode 1 is selected only once the track is known to be initialized.
		setAudioAPI(1, sampleRate);
		AudioPlaybackThread thread = new AudioPlaybackThread(player, track, 512);
		// Stored before start, so a later configureAudio finds the running thread and only swaps
		// its player.
		BradburyPlayer.audioThread = thread;
		thread.start();
		return true;
	}

	/**
	 * Maps each track index to its name; e.g. {"eng":0,"rus":1} gives 0 to "eng" and 1 to "rus".
	 * Entries whose value cannot be read as a non-negative int are skipped through the optInt
	 * default of -1, a repeated index keeps whichever name the iterator reaches last, and an
	 * absent section yields null.
	 */
	private SparseArray<String> parseTrackMap(JSONObject obj, String section) {
		JSONObject trackMap = obj.optJSONObject(section);
		SparseArray<String> result;
		if (trackMap == null) {
			return null;
		}

		result = new SparseArray<>();
		Iterator<String> keys = trackMap.keys();
		while (keys.hasNext()) {
			String trackName = keys.next();
			int trackIndex = trackMap.optInt(trackName, -1);
			if (trackIndex >= 0) {
				result.put(trackIndex, trackName);
			}
		}
		return result;
	}

	public static native void addHttpHeader(String field, String value);
	
	private native void audioCallback(long handle, byte[] buffer);

	public static native void bwMode(int maxBw, int minBw, int durationMs);

	public static native void clearHttpHeaders();
        
	public static native int getScaleMode();

	private native byte[] nativeGetChangedVideoInfo(long handle);

	private native int nativeGetCurrentPosition(long handle);

	private native int nativeGetDuration(long handle);

	private native byte[] nativeGetVideoInfo(long handle);

	private native void nativeSeekTo(long handle, int time);

	private static native void nativeSetDocumentsDirectory(String path);

	private static native void nativeSetNativeDirectory(String path);

	private native void nativeStop(long handle);

	private native boolean nativeTogglePause(long handle);

	private static native void release(long handle);

	public static native void render();

	public static native void renderInit(int width, int height);

	public static void noOp(String comment) {
	}
        
	private static native void setAudioAPI(int type, int sampleRate);

	private static native void setCAPath(String path);

	public static native void setCasType(int casType);

	public static native void setDebugLevel(int level);

	public static native void setLivePlaybackChunks(int chunkCount);

	public static native void setProxy(String address, int port);

	public static native void setScaleMode(int mode);

	public static native void setThrottlingEnabled(boolean enabled);

	public static native void setTimeoutConfig(int readTimeout, int writeTimeout);

	public static native void setToken(String token);

	private static native long start(String wsUrl, int mediaType, String drmPlugin, byte[] f3k1, byte[] f5k1, byte[] f5k2, int durationMs);

	/**
	 * Keeps the path for openStream before handing it to the native side.
	 */
	public static void setDocumentsDirectory(String path) {
		documentsDirectory = path;
		nativeSetDocumentsDirectory(documentsDirectory);
	}

	public static void setNativeDirectory(String path) {
		nativeSetNativeDirectory(path);
	}

	public void openStream(String wsUrl, int mediaType, String drmPlugin,
			byte[] f3k1, byte[] f5k1, byte[] f5k2, int casType, int durationMs) {
		setCasType(casType);
		// casType 1 runs VCAS setup before the stream starts; other types go straight to start.
		if (casType == 1) {
			try {
				// Runs once per process; after a VmxException the flag stays false, so the next
				// casType 1 open repeats the whole sequence, while start below still runs.
				if (!vcasInitialized) {
					ViewRightWebClientWrap.INSTANCE.setLogging(false);
					ViewRightWebClientWrap.INSTANCE.initializeCommonResources();
					ViewRightWebClientWrap.INSTANCE.verifyHandshake();
					ViewRightWebClientWrap.INSTANCE.setUniqueIdentifier(documentsDirectory);
					String serverUrl = "vcas.example";
					String serverPath = "ExampleOperator";
					ViewRightWebClientWrap.INSTANCE.setVCASCommunicationHandlerSettings(serverUrl, documentsDirectory, serverPath);

					boolean deviceIsProvisioned =
							ViewRightWebClientWrap.INSTANCE.isDeviceProvisioned(serverUrl, documentsDirectory, serverPath);
					// Provisioning is tried only for an unprovisioned device; error code 15 is
					// logged and skipped, any other code is rethrown.
					if (!deviceIsProvisioned) {
						Log.d("VmxService", "Device is not provisioned, provision device...");
						try {
							ViewRightWebClientWrap.INSTANCE.connectAndProvisionDevice();
						} catch (ViewRightWebClientException e) {
							switch (e.getErrorCode()) {
								case 15:
									Log.d("VmxService", "(code: 15), Store file does not exist. Ignore...");
									break;
								default:
									throw e;
							}
						}
					}
					Log.d("VmxService", "Check VCAS connection...");
					ViewRightWebClientWrap.INSTANCE.checkVCASConnection();
					ViewRightWebClientWrap.INSTANCE.setOfflineMode(false);
					vcasInitialized = true;
				}
			} catch (VmxException e2) {
				e2.printStackTrace();
			}
		}
		// start runs whether or not VCAS setup completed.
		this.m_lThis = start(wsUrl, mediaType, drmPlugin, f3k1, f5k1, f5k2, durationMs);
	}

	public String getChangedVideoInfo() {
		// The native bytes are decoded with the platform default charset.
		return new String(nativeGetChangedVideoInfo(m_lThis));
	}

	public int getCurrentPosition() {
		return nativeGetCurrentPosition(m_lThis);
	}

	public int getDuration() {
		return nativeGetDuration(m_lThis);
	}

	public VideoInfo getVideoInfo() {
		String videoInfoString = getVideoInfoJson();
		// Returns null for empty native output or JSON that fails to parse; numeric fields missing
		// from the JSON read as 0.
		if (!TextUtils.isEmpty(videoInfoString)) {
			try {
				JSONObject videoInfoJson = new JSONObject(videoInfoString);
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setWidth(videoInfoJson.optInt("width"));
				videoInfo.setHeight(videoInfoJson.optInt("height"));
				videoInfo.setNetworkBw(videoInfoJson.optInt("networkBw"));
				videoInfo.setFps(videoInfoJson.optInt("fps"));
				videoInfo.setIsVod(videoInfoJson.optInt("isVod"));
				videoInfo.setStreamBw(videoInfoJson.optInt("streamBw"));
				videoInfo.setChunkBw(videoInfoJson.optInt("chunkBw"));
				videoInfo.setBuffered(videoInfoJson.optInt("buffered"));

				videoInfo.setAudioTracks(parseTrackMap(videoInfoJson, "audiotracks"));
				videoInfo.setSubtitleTracks(parseTrackMap(videoInfoJson, "subtitletracks"));

				JSONArray bitratesArray = videoInfoJson.optJSONArray("bitrates");
				// Bitrates stay unset on the VideoInfo when the array is absent.
				if (bitratesArray != null) {
					int arrayLength = bitratesArray.length();
					int[] bitrates = new int[arrayLength];
					for (int i = 0; i < arrayLength; i++) {
						bitrates[i] = (Integer) bitratesArray.get(i);
					}

					videoInfo.setBitrates(bitrates);
				}
				return videoInfo;
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	public String getVideoInfoJson() {
		return new String(nativeGetVideoInfo(m_lThis));
	}

	public boolean configureAudio(int type) {
		if (type == 1) {
			// The audio thread is static, so later players reuse it instead of starting another and
			// it feeds the player that configured it last. Non-1 types, or a failed start, select
			// native audio API 0. The method always returns true.
			if (audioThread != null) {
				audioThread.player = this;
				return true;
			} else if (startAudioThread(this)) {
				return true;
			}
		}
		setAudioAPI(0, getOutputSampleRate());
		return true;
	}

	public void onAudioData(byte[] buffer) {
		// Called by the audio thread with its buffer; after this native callback the same buffer
		// is written to the track.
		audioCallback(m_lThis, buffer);
	}

	public void releasePlayer() {
		release(m_lThis);
	}

	public void seekTo(int time) {
		nativeSeekTo(m_lThis, time);
	}

	public void stopPlayback() {
		nativeStop(m_lThis);
	}

	public boolean togglePause() {
		return nativeTogglePause(m_lThis);
	}

	private static class AudioPlaybackThread extends Thread {

		private final AudioTrack audioTrack;
		private final int bufferSize;
		/**
		 * volatile because configureAudio may reassign it from another thread while run reads it.
		 */
		private volatile BradburyPlayer player;
		private boolean paused = false;

		AudioPlaybackThread(BradburyPlayer player, AudioTrack audioTrack, int bufferSize) {
			super("AudioThread");
			this.audioTrack = audioTrack;
			this.bufferSize = bufferSize;
			this.player = player;
			// As a daemon, the thread does not keep the process alive.
			setPriority(Thread.MAX_PRIORITY);
			setDaemon(true);
		}

		@Override // java.lang.Runnable
		public void run() {
			// Starts zeroed, so the first pass writes a full buffer of silence before the first
			// native callback.
			byte[] audioBuffer = new byte[this.bufferSize];
			this.audioTrack.play();
			try {
				int bytesWritten = 0;
				while (true) {
					synchronized (this) {
						while (this.paused) {
							wait();
						}
					}
					// Only a fully written buffer is refilled; a partial write resumes from its
					// offset with the same data.
					if (bytesWritten == this.bufferSize) {
						this.player.onAudioData(audioBuffer);
						bytesWritten = 0;
					}
					int bytesToWrite = this.bufferSize - bytesWritten;
					int res = this.audioTrack.write(audioBuffer, bytesWritten, bytesToWrite);
					// A short write sleeps 100 ms before the rest is retried; a negative result is
					// an AudioTrack error code and ends the thread.
					if (res >= 0) {
						if (res != bytesToWrite) {
							Thread.sleep(100L);
						}
						bytesWritten += res;
					} else {
						return;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt during the wait or the sleep also ends the thread after logging.
				Log.e(toString(), "Audio thread interrupted", e);
			}
		}
	}
}
