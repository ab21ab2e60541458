package com.galvalia.androidlibrary.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.galvalia.androidlibrary.os.FileUtill;
import com.galvalia.androidlibrary.os.Storage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * this is record. use this make a record files . I use mp4 file .
 * 
 * 
 */
public class SoRecorder {

	// recorder channed to stereo
	public static int recorderChannel = 2;
	// ENCODER AUDIO BIT YATE
	public static final int ENCODING_BIT_RATE =  128000;
	// record sampling rate .
	public static final int SAMPLING_RATE =  44100;
	// MediaRecorder
	private static MediaRecorder mRe;
	// save sd card
	private static Storage stg = new Storage();
	/**
	 * Only the service overload of getSoRecorder creates this lock; the plain overload releases
	 * and drops it.
	 */
	private static PowerManager.WakeLock mWakeLosk;
	// mime type : audio/mp4
	public static final String MIME_TYPE = "audio/mp4";
	// exe name : .mp4
	public static final String EXE_NAME = ".mp4";
	// recorder running : start
	public static final String RECORDER_START = "start";
	// recorder running : stop
	public static final String RECORDER_STOP = "stop";
	// recorder stop and start : recorder_stop_start
	public static final String RECORDER_STOP_START = "recorder_stop_start";
	// recorder running : pause
	public static final String RECORDER_PAUSE = "pause";
	// recorder running : restart
	public static final String RECORDER_RESTART = "restart";
	// recorder running state
	public static String recorderState = RECORDER_STOP;
	// file * file folder name
	public static String folderName = "SoRecorder";
	// Max Bite
	public static int MAX_BITE = 104857600;
	// recorder max bite 기본 100MB
	public static long maxBite = MAX_BITE;
	// Bundle put : folder path bundle put Name
	public static final String FOLDER_PATH_NAME = "folder_path_name";
	// now time
	public static long nowTime = 0;
	// service id
	public static int service_id = -1;

	// SoRecorder
	public static SoRecorder sc_recorder = null;

	// current file
	public File file;
	// current file temp
	public File fileTemp;

	// error listener
	public OnRecorderErrorListener onError = null;

	// info listener
	public OnRecorderInfoListener onInfo = null;

	// complete listener
	public OnRecorderComplete complete = null;

	// wait thread
	private Thread stop_thread = null;

	// stop handler
	private StopHandler stop_handler = new StopHandler();

	// stop : constant
	public static final int STOP = 1;

	// cancle : constant
	public static final int CANLCE = 2;

	// current stop state
	public int stopState = 0;

	// a catch audio_any
	public static final String AUDIO_ANY = "audio/*";

	// start error
	public static final int START_ERROR = 1;

	// recording error
	public static final int RECORDING_ERROR = 2;

	/** default service id */
	public static final int SERVICE_ID = -1;

	/**
	 * Return codes of startRecorder: 0 started, 1 not started because state was not stop, 2 start
	 * failed. stopState also uses 0 to mean no stop pending.
	 */
	public static final int S_CODE_START = 0;
	public static final int S_CODE_STARTING = 1;
	public static final int S_CODE_START_ERROR = 2;

	/**
	 * Private so the one shared instance in sc_recorder comes only from getSoRecorder.
	 */
	private SoRecorder() {
	}

	/**
	 * max time size
	 * 
	 * @return (available bite - max bite) / 16000
	 */
	public static long getMaxTime() {
		// Refreshes the StatFs snapshot first, since its figures do not update on their own.
		stg.resetSD();
		// maxBite is kept free, and the rest is divided by 16000 bytes per second, which is 128000
		// bits per second / 8. With 1,104,857,600 bytes free and the 104,857,600 default:
		// 1,000,000,000 / 16000 = 62,500 seconds. Less free space than maxBite gives 0.
		long timeSize = stg.getSDAvailableBite() - maxBite;
		timeSize = (timeSize <= 0) ? 0 : timeSize;
		timeSize = (timeSize == -1) ? -1 : (timeSize / 16000);

		return timeSize;
	}

	/**
	 * 
	 * @param sdPath
	 *            : SD PATH
	 * @return
	 */
	public static long getSDMaxTime(String sdPath) {
		stg.setSD(sdPath);
		// Same as getMaxTime, measured on the volume at sdPath.
		long timeSize = stg.getAvailableBite() - maxBite;
		timeSize = (timeSize <= 0) ? 0 : timeSize;
		timeSize = (timeSize == -1) ? -1 : (timeSize / 16000);

		return timeSize;
	}

	/**
	 * sd card setting maximum save bite
	 * 
	 * @param maxBiteSize
	 */
	public static void setBite(long maxBiteSize) {
		stg.resetSD();
		// Takes megabytes: 100 becomes 104,857,600 bytes. Capped at the space free now, so a cap
		// this large makes getMaxTime return 0.
		long localBite = maxBiteSize * 1024 * 1024;
		if (stg.getSDAvailableBite() > localBite) {
			maxBite = localBite;
		} else {
			maxBite = stg.getSDAvailableBite();
		}
	}

	/**
	 * SD Card setting maximum save bite
	 * 
	 * @param maxBiteSize
	 * 
	 * @param sdPath
	 *            : SD PATH
	 */
	public static void setSDBite(long maxBiteSize, String sdPath) {
		stg.setSD(sdPath);
		long localBite = maxBiteSize * 1024 * 1024;
		if (stg.getAvailableBite() > localBite) {
			maxBite = localBite;
		} else {
			maxBite = stg.getAvailableBite();
		}
	}

	/**
	 * get recorder : a default SD Card
	 * 
	 * @param _context
	 * @param _recorderChannel
	 *            : Mono : 1 <==> Stereo : 2
	 * @param _folderName
	 *            : folder name
	 * @return {@link SoRecorder}
	 * 
	 */
	public static SoRecorder getSoRecorder(Context _context,
			String _folderName, int _recorderChannel) {
		// Overwritten on every call, even when the instance already exists. The latest caller's
		// channel and folder apply to the next setRecorderSource. The folder only applies once
		// fileTemp is null.
		recorderChannel = _recorderChannel;
		folderName = _folderName;

		if (sc_recorder == null) {
			service_id = SERVICE_ID;
			recorderState = RECORDER_STOP;
			sc_recorder = new SoRecorder();
		}

		// Without a lock, startRecorder and the stop paths skip acquire and release.
		if (mWakeLosk != null) {
			if (mWakeLosk.isHeld()) {
				mWakeLosk.release();
				mWakeLosk = null;
			} else {
				mWakeLosk = null;
			}
		}
		return sc_recorder;
	}

	/**
	 * get recorder : Service Use
	 * 
	 * @param _context
	 * 
	 * @param _folderName
	 *            : folder name
	 * 
	 * @param _className
	 *            : service class name
	 * 
	 * @param _recorderChannel
	 *            : Mono : 1 <==> Stereo : 2
	 * 
	 * @return {@link SoRecorder}
	 */
	public static SoRecorder getSoRecorder(Context _context,
			String _folderName, String _className, int _recorderChannel) {
		recorderChannel = _recorderChannel;
		folderName = _folderName;
		// Partial lock keeps the CPU running with the screen off. It is tagged with _className and
		// acquired in startRecorder. A lock already made is kept, so one held by a recording is
		// still the one its stop releases.
		if (mWakeLosk == null) {
			mWakeLosk = ((PowerManager) _context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, _className);
		}

		if (sc_recorder == null) {
			service_id = SERVICE_ID;
			recorderState = RECORDER_STOP;
			sc_recorder = new SoRecorder();
		}
		return sc_recorder;
	}

	/**
	 * file make
	 * 
	 * @return boolean && {@link SoRecorder#file}
	 */
	public boolean fileMake() {
		// Needs fileTemp from basisFileMake. Otherwise the exception is caught and false is
		// returned. The name is yyyy.MM.dd_HH.mm.ss.mp4, and makeFileName numbers a clash within
		// the same second.
		boolean file_check = false;

		try {
			/** SimpleDateFormat */
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH.mm.ss");

			/** now calender */
			Calendar cal = Calendar.getInstance();
			String fileName = sdf1.format(cal.getTime()) + "_"
					+ sdf2.format(cal.getTime());

			FileUtill fu = new FileUtill();
			file = new File(fu.makeFileName(fileTemp.getAbsolutePath(),
					fileName, EXE_NAME, 0));
			file_check = true;
		} catch (Exception e) {
			file_check = false;
		}

		return file_check;
	}

	/**
	 * basis file : directory make
	 */
	public void basisFileMake() {
		// Runs only while fileTemp is null; clean() clears it, so the next call resolves
		// folderName again.
		if (fileTemp == null) {

			FileUtill fu = new FileUtill();
			fileTemp = new File(fu.makeDirectory(folderName));

		}
	}

	/**
	 * set media recorder source
	 * 
	 * @param AudioSource
	 *            ==> MediaRecorder.AudioSource.MIC : 해당 기기의 마이크를 사용 <br>
	 *            MediaRecorder.AudioSource.VOICE_RECOGNITION <br>
	 *            MediaRecorder.AudioSource.CAMCORDER
	 */
	public void setRecorderSource(final int AudioSource) {

		// MediaRecorder needs source, then output format, then encoder, in this order, or it
		// throws IllegalStateException. file must be set first for setOutputFile.
		mRe = new MediaRecorder();
		mRe.setAudioSource(AudioSource);
		mRe.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRe.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRe.setAudioChannels(recorderChannel);
		mRe.setAudioSamplingRate(SAMPLING_RATE);
		mRe.setAudioEncodingBitRate(ENCODING_BIT_RATE);
		mRe.setOnErrorListener(new MediaRecorder.OnErrorListener() {

			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				try {
					// stop can throw once the recorder is in error; the catch still resets and
					// releases.
					mr.stop();
					mr.reset();
					mr.release();
					mr = null;
					mRe = null;
				} catch (Exception e) {
					mr.reset();
					mr.release();
					mRe = null;
				}

				if (mWakeLosk != null) {
					if (mWakeLosk.isHeld()) {
						mWakeLosk.release();
					}
				}
				recorderState = RECORDER_STOP;
				if (onError != null) {
					onError.onRecorderErrorListener(what, extra,
							RECORDING_ERROR);
				}
				clean();

				stopState = S_CODE_START;
			}
		});
		mRe.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (onInfo != null) {
					onInfo.onRecorderInfoListener(what, extra);
				}
			}
		});
		mRe.setOutputFile(file.getAbsolutePath());
	}

	/**
	 * audio record start
	 * 
	 * @param AudioSource
	 * @return
	 */
	public int startRecorder(final int AudioSource) {
		int return_code = S_CODE_START;
		// Any other state, including the interim stop_start, returns 1 without touching the
		// recorder.
		if (recorderState.equals(RECORDER_STOP)) {

			/** MediaRecorder start and stop check */
			if (mRe != null) {
				// Releases a recorder left from an earlier session before a new one is built.
				mRe.stop();
				mRe.release();
				mRe = null;
			}
			/** WakeLosk start and stop check */
			if (mWakeLosk != null) {
				if (mWakeLosk.isHeld()) {
					mWakeLosk.release();
				}
			}

			/** file name */
			fileMake();

			/** Recorder Run */
			try {
				/** MediaRecorder create: a setup that throws ends below like a failed start */
				setRecorderSource(AudioSource);

				/** WakeLosk Check */
				if (mWakeLosk != null) {
					mWakeLosk.acquire();
				}

				/** Record Start */
				recorderState = RECORDER_START;

				mRe.prepare();
				mRe.start();

				/** now Time */
				nowTime = System.currentTimeMillis();

				stopState = S_CODE_START;
			} catch (Exception e) {
				if (mWakeLosk != null) {
					if (mWakeLosk.isHeld()) {
						mWakeLosk.release();
					}
				}
				mRe.reset();
				mRe.release();
				mRe = null;

				// Removes a partly created output when starting fails.
				if (file.exists()) {
					file.delete();
				}

				clean();
				recorderState = RECORDER_STOP;

				if (onError != null) {
					onError.onRecorderErrorListener(0, 0, START_ERROR);
				}
				stopState = S_CODE_START;
				return_code = 2;
			}
		} else {
			return_code = 1;
		}
		return return_code;
	}

	/**
	 * stop record in a separate thread
	 * 
	 * @param stop_code
	 *            <br>
	 *            : stop : {@link SoRecorder#STOP}&& canlce : {@link SoRecorder#CANLCE}
	 */
	public void stopThread(int stop_code) {
		// this thread stopState off
		if (stopState == S_CODE_START) {
			// Recorded first, so repeated stop or cancel calls are ignored until StopHandler
			// resets stopState to 0.
			stopState = stop_code;
			if (recorderState.equals(RECORDER_START)) {
				// Stopping runs off the caller's thread; the result comes back through
				// stop_handler.
				stop_thread = new Thread(new StopRunnable());
				stop_thread.start();
			}
		}
	}

	/**
	 * stop : record stop . <br>
	 * complete listener get message = onRecorderComplete(int what, int state,
	 * File file)
	 */
	public void stopRecorder() {
		stopThread(STOP);
	}

	/**
	 * cancel : record stop . <br>
	 * complete listener get message = onRecorderComplete(int what, int state,
	 * File file)
	 */
	public void cancel() {
		stopThread(CANLCE);
	}

	/**
	 * file and file folder clear
	 */
	public void clean() {
		file = null;
		fileTemp = null;
	}

	/**
	 * get amp
	 * 
	 * @return
	 */
	public static double getAmp() {
		return (mRe != null) ? mRe.getMaxAmplitude() : 0;
	}

	/**
	 * Created in the field initializer with no Looper argument. So it binds to the thread that
	 * builds SoRecorder, and complete runs there; that thread needs a Looper.
	 */
	public class StopHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/** WakeLosk destory */
			if (mWakeLosk != null) {
				if (mWakeLosk.isHeld()) {
					mWakeLosk.release();
				}
			}

			recorderState = RECORDER_STOP;

			switch (stopState) {
			case STOP:
				break;

			case CANLCE:
				// Cancel deletes the recording and clean() nulls file, so complete gets null. Stop
				// passes the recorded file.
				if (file.exists()) {
					file.delete();
				}

				clean();
				break;
			}
			// complete must be set before stopping; it is called without a null check.
			complete.onRecorderComplete(msg.arg1, stopState, file);
			stopState = S_CODE_START;
		}
	}

	/** thread */
	public class StopRunnable implements Runnable {
		@Override
		public void run() {
			// The loop body runs at most once because of the break. The interim state makes
			// startRecorder return 1 and keeps a second runnable from entering, until the handler
			// sets stop.
			while (recorderState.equals(RECORDER_START)) {
				try {
					recorderState = SoRecorder.RECORDER_STOP_START;
					mRe.stop();
					mRe.reset();
					mRe.release();
					mRe = null;

					Message msg = stop_handler.obtainMessage();
					msg.arg1 = OnRecorderComplete.OK;
					stop_handler.sendMessage(msg);
				} catch (Exception e) {
					// stop throws a RuntimeException when no valid audio was captured. The
					// recorder is still released and NO is reported.
					mRe.reset();
					mRe.release();
					mRe = null;

					Message msg = stop_handler.obtainMessage();
					msg.arg1 = OnRecorderComplete.NO;
					stop_handler.sendMessage(msg);
				}
				break;
			}
		}
	}

}
