/*
 * Records 8000 Hz mono 16-bit microphone audio, Speex-encodes it frame by frame through native
 * methods, and posts the bytes to a Handler; it also decodes such frames and plays them through an
 * AudioTrack. init must run first, because it stores the static handler that every callback uses,
 * loads the native library and opens the codec. StartToRecord runs a capture thread beside a
 * 10-second timer thread, and the two share the recorder and the unityRecordState flag with
 * StopRecord. PlayRecord parses length-prefixed frames on its own thread and reports its state
 * through SendMyMessage.
 */
package com.example.speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Speex {
	static final private int DEFAULT_COMPRESSION = 6;
	public AudioRecord mAudioRecord;
	private AudioTrack mAudioTrack;
	private short[] mAudioRecordData;
	private short[] mAudioTrackData;
	static private Handler callbackHandler;
	private boolean unityRecordState = false;
	public final String UNITY_OBJ_NAME = "KartJava";
	private static boolean isDestoryThread = false;
	static public byte[] dataBytes;
	public Thread recordThread = null;
	public Thread timeForRecord = null;
	public Thread playRecordThread = null;

	/**
	 * Buffers use the platform minimum sizes for this format. Any exception is logged and
	 * swallowed, so fields assigned after the failing step stay null.
	 */
	public Speex() {
		int recordBufferSize = 0;
		int trackBufferSize = 0;
		int sampleRate = 8000;
		try {
			recordBufferSize = AudioRecord.getMinBufferSize(sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			Log.i("Unity", "recordBufferSizeInBytes=" + recordBufferSize);
			mAudioRecordData = new short[recordBufferSize];
			mAudioRecord = new AudioRecord(AudioSource.MIC, sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
			trackBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			mAudioTrackData = new short[trackBufferSize];
			Log.i("Unity", "trackBufferSizeInBytes" + trackBufferSize);
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
			mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
		} catch (Exception e) {
			Log.i("Unity", e.toString());
		}
	}

	/**
	 * Call this before recording or playback; the handler it stores is static and shared by all
	 * instances.
	 */
	public void init(Handler _callBackHandler) {
		callbackHandler = _callBackHandler;
		load();
		open(DEFAULT_COMPRESSION);
	}

	/**
	 * A load failure is only printed; later native calls then throw UnsatisfiedLinkError.
	 */
	private void load() {
		try {
			System.loadLibrary("Speex");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public native int open(int compression);

	public native int getFrameSize();

	/**
	 * PlayRecord treats a positive return as the number of samples written into lin.
	 */
	public native int decode(byte encoded[], short lin[], int size);

	/**
	 * The capture thread treats a positive return as the number of bytes written into encoded.
	 */
	public native int encode(short lin[], int offset, byte encoded[], int size);

	public native void close();

	/**
	 * Returns at once; the encoded result arrives later as a START message from the capture
	 * thread.
	 */
	public void StartToRecord() {
		unityRecordState = true;
		// Cancels the previous recording's timer so its leftover time cannot stop this new
		// recording early.
		if (timeForRecord != null) {
			try {
				timeForRecord.interrupt();
			} catch (Exception e) {
			}
			timeForRecord = null;

		}
		// Caps recording at 10 s: stopping the recorder ends the read loop. An interrupt cancels the
		// cap and leaves the recorder alone.
		timeForRecord = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
					return;
				}
				if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					mAudioRecord.stop();
				}
			}
		});

		timeForRecord.start();
		recordThread = new Thread(new Runnable() {

			public void run() {

				try {
					final LinkedList<Byte> _bytesList = new LinkedList<Byte>();
					boolean permission = false;
					long voiceTime = System.currentTimeMillis();
					mAudioRecord.startRecording();
					// Each loop pass reads and encodes one codec frame.
					int sizeInShorts = getFrameSize();
					short[] audioData = new short[sizeInShorts];
					int number = 0;
					int sizeInBytes = getFrameSize();
					Log.i("StartToRecord", "\u8930\u66e2\u7176\u7efe\u8de8\u25bc\u5bee\ufffd\u935a\ufffd"
							+ mAudioRecord.getRecordingState());

					// Ends when StopRecord or the timer stops the recorder, or when StopRecord
					// clears the flag.
					while (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
							&& unityRecordState == true) {
						Log.i("StartToRecord", "获得number" + mAudioRecord.getRecordingState());
						number = mAudioRecord.read(audioData, 0, sizeInShorts);
						Log.i("StartToRecord", "已获得number" + mAudioRecord.getRecordingState());

						if (number > 0) {
							// Restarting the clock at the first successful read makes the duration
							// count from real audio, not from thread start.
							if (!permission) {
								voiceTime = System.currentTimeMillis();
							}
							permission = true;
							Log.i("StartToRecord", "while" + mAudioRecord.getRecordingState() + "number" + number
									+ permission);
							// A short read leaves the tail zero: with a 160-short frame and 100
							// shorts read, the last 60 stay 0.
							short[] dest = new short[sizeInBytes];
							System.arraycopy(audioData, 0, dest, 0, number);
							byte[] encoded = new byte[sizeInBytes];
							int encodeNumber = encode(dest, 0, encoded, number);
							if (encodeNumber > 0) {
								// Each frame is stored as a 4-byte little-endian length followed
								// by the encoded bytes, the layout PlayRecord parses.
								byte[] _getLengthBytes = getBytesByInt(encodeNumber);
								for (int i = 0; i < _getLengthBytes.length; i++) {
									_bytesList.add(_getLengthBytes[i]);
								}
								for (int i = 0; i < encodeNumber; i++) {
									_bytesList.add(encoded[i]);
								}
							}
						} else {
							// 小于0，没有说话或者其它 不计时
							if (permission) {
								continue;
							} else {
								Message msg = new Message();
								msg.what = MessageType.NOPERSSION;
								callbackHandler.sendMessage(msg);
								Log.i("没有权限", "permission" + mAudioRecord.getRecordingState() + permission);
								StopRecord();
								break;
							}
						}
					}
					// Stops the timer once the loop has ended by itself.
					if (timeForRecord != null) {
						try {
							timeForRecord.interrupt();
						} catch (Exception e) {
						}

					}
					// Added after the loop, so the flag byte (1 if any audio was read) comes
					// before every frame.
					_bytesList.addFirst(permission ? (byte) 1 : (byte) 0);
					// Trailer: the duration in ms as 8 big-endian bytes, then one byte holding 8.
					// For 3500 ms that is 0,0,0,0,0,0,0x0D,0xAC,8.
					if (permission) {
						voiceTime = System.currentTimeMillis() - voiceTime;
						Log.i("voiceTime", voiceTime + "");
						byte[] voiceTimeByte = long2Bytes(voiceTime);
						Log.i("voiceTimeByte", voiceTimeByte.length + ":" + voiceTime + "");
						for (int i = 0; i < voiceTimeByte.length; i++) {
							_bytesList.add(voiceTimeByte[i]);
							Log.i("voiceTimeByte", voiceTimeByte[i] + "");
						}
						_bytesList.add((byte) voiceTimeByte.length);
					}
					SendBackByte(_bytesList);
				} catch (Exception e) {
					Log.i("Unity", "出错" + e.toString());
					// On any exception the handler gets a list holding only a 0 flag byte.
					SendBackByte(Arrays.asList((byte) 0));
				}
			}
		});
		recordThread.start();
		Log.i("Thread", Thread.currentThread().getName() + Thread.currentThread().getId());
	}

	public void SendMessage(String methodName, String arg) {
		// Invokes methodName with one string argument on the Unity object named by UNITY_OBJ_NAME.
		UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, methodName, arg);
	}

	public void PlayRecord(final byte[] _bytes) {
		// Interrupts any earlier playback, which then stops at its next frame check.
		if (playRecordThread != null) {
			playRecordThread.interrupt();
		}

		dataBytes = _bytes;
		playRecordThread = new Thread(new Runnable() {

			public void run() {
				try {
					 // arg1 is 1 when playback starts and 0 when it ends.
					 SendMyMessage(MessageType.PLAYSTATE, 1);
					 SendMyMessage(MessageType.MUSICSTATE, 1);
					Log.i("Unity", "播放");
					Log.i("1dataBytes", _bytes.length + "");
					Log.i("Unity", "zhuangtai" + mAudioTrack.getPlayState());
					// Discards any data still queued from earlier playback.
					mAudioTrack.flush();
					mAudioTrack.play();
					Log.i("2dataBytes", _bytes.length + "");
					// Parsing starts at offset 0 with a length header and stops once fewer than
					// two bytes remain; an interrupt exits between frames without sending the end
					// messages.
					for (int index = 0; index + 1 < _bytes.length;) {
						if (Thread.interrupted()) {
							return;
						}
						// 处理存储数据
						index += 4;// 读取int 长度后 跳过4位长度
						int _length = getInt(_bytes[index - 4], _bytes[index - 3], _bytes[index - 2],
								_bytes[index - 1]);
						// With two or three bytes left, the header read itself throws; that and a
						// bad length both end in the catch, which stops the track without end
						// messages.
						if (_length < 0 || _length > _bytes.length - index) {
							throw new IndexOutOfBoundsException("length " + _length + " at " + index);
						}
						byte[] _playByte = new byte[_length];
						for (int i = 0; i < _length; i++) {
							_playByte[i] = _bytes[i + index];// 从index处开始取数据
						}
						// 处理存储数据
						short[] lin = new short[getFrameSize()];
						int result = decode(_playByte, lin, _length);
						if (result > 0) {
							// In stream mode the write blocks until the samples are queued, which
							// paces the loop to playback speed.
							mAudioTrack.write(lin, 0, result);
						}
						index += _length; // 播放完这段数据后，拿下一个数据
					}

					 Log.i("Unity", "播放结束");
					 SendMyMessage(MessageType.PLAYSTATE, 0);
					 SendMyMessage(MessageType.MUSICSTATE, 0);
					 Log.i("Unity", "播放结束" + mAudioTrack.getPlayState());
					 mAudioTrack.stop();
					 Log.i("Unity", "播放结束2" + mAudioTrack.getPlayState());
				} catch (Exception e) {
					 mAudioTrack.stop();
					Log.i("Unity", e.toString());
				}
			}
		});
		playRecordThread.start();
	}

	/**
	 * Stops output at once; the playback thread only notices the interrupt at its next frame.
	 */
	public void StopPlayVoice() {
		if (playRecordThread != null) {
			playRecordThread.interrupt();
		}
		mAudioTrack.stop();
	}

	/**
	 * Clearing the flag and stopping the recorder both end the capture loop, which then sends its
	 * result.
	 */
	public void StopRecord() {
		unityRecordState = false;
		Log.i("Unity", "StopRecord     " + mAudioRecord.getRecordingState());
		if (mAudioRecord != null && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			mAudioRecord.stop();
			Log.i("Unity", "StopRecord");
		}

		if (timeForRecord != null && timeForRecord.isAlive()) {
			timeForRecord.interrupt();
		}
	}

	/**
	 * Static so the capture thread can call it; it throws if init has not set the handler.
	 */
	public static void SendBackByte(List<Byte> _list) {
		Message msg = new Message();
		// The handler receives the byte list in obj.
		msg.what = MessageType.START;
		msg.obj = _list;
		callbackHandler.sendMessage(msg);
		Log.i("Unity", "SendBackByte" + _list.size());
	}

	public static void SendMyMessage(int _what, int _param) {
		Message msg = new Message();
		msg.what = _what;
		msg.arg1 = _param;
		callbackHandler.sendMessage(msg);
	}

	/**
	 * Little-endian, so 0x1234 becomes {0x34, 0x12}.
	 */
	public static byte[] getBytesByShort(short data) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data & 0xff00) >> 8);
		return bytes;
	}

	/**
	 * Little-endian, so 300 becomes {0x2C, 0x01, 0, 0}; this is the frame-length header.
	 */
	public static byte[] getBytesByInt(int data) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data & 0xff00) >> 8);
		bytes[2] = (byte) ((data & 0xff0000) >> 16);
		bytes[3] = (byte) ((data & 0xff000000) >> 24);
		return bytes;
	}

	/**
	 * Big-endian, the opposite order from getBytesByInt: the first byte takes bits 56 to 63.
	 */
	public static byte[] long2Bytes(long num) {
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}

	/**
	 * Inverse of long2Bytes; reads the first 8 bytes as big-endian.
	 */
	public static long bytes2Long(byte[] byteNum) {
		long num = 0;
		for (int ix = 0; ix < 8; ++ix) {
			num <<= 8;
			num |= (byteNum[ix] & 0xff);
		}
		return num;
	}

	/**
	 * Reads the last 4 bytes little-endian: {9, 0x2C, 1, 0, 0} gives 300.
	 */
	public static int getInt(byte[] _byte) {
		byte[] bytes = new byte[4];
		for (int i = 3; i >= 0; i--) {
			bytes[i] = _byte[_byte.length - (4 - i)];
		}
		int b0 = bytes[0] & 0xff;
		int b1 = (bytes[1] << 8) & 0xff00;
		int b2 = (bytes[2] << 16) & 0xff0000;
		int b3 = (bytes[3] << 24) & 0xff000000;
		return b0 | b1 | b2 | b3;
	}

	public static int getInt(byte bt0, byte bt1, byte bt2, byte bt3) {

		// The masks drop sign extension, so (byte) 0xAC counts as 172 rather than -84.
		int b0 = bt0 & 0xff;
		int b1 = (bt1 << 8) & 0xff00;
		int b2 = (bt2 << 16) & 0xff0000;
		int b3 = (bt3 << 24) & 0xff000000;
		return b0 | b1 | b2 | b3;
	}

}
