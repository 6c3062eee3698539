/*
 * Robolectric tests of Speex: recording from a shadowed microphone, the paths taken when the
 * microphone gives nothing or throws, and playback of recorded frames. Speex reports to the
 * Handler given to init. The handler copies each Message because the Looper recycles the original
 * after dispatch. messageCodes flattens the copies as what*10+arg1. recordTone returns the what=1
 * payload, whose layout the first test checks: a leading flag byte, length-prefixed frames, eight
 * duration bytes and a trailing byte.
 */
package com.example.speex;

import static com.briteza.mobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SpeexTest {

	private final List<Message> messages = new ArrayList<Message>();
	private Speex speex;

	@Before
	public void initWithTheGamesHandler() {
		speex = new Speex();
		speex.init(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		});
	}

	/** A microphone that gives a 500 Hz tone at 8000 Hz, in real time. */
	private static void microphoneTone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int t;

			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, t++) {
					// Amplitude 8000 at 500 Hz, so one cycle spans 16 samples at 8000 Hz.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 500 * t / 8000));
				}
				try {
					// size / 8 milliseconds is the real time of size samples at 8000 per second,
					// so 160 samples sleep 20 ms.
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	private List<Integer> messageCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Message msg : messages) {
			// For example, what 2 with arg1 1 gives 21.
			codes.add(msg.what * 10 + msg.arg1);
		}
		return codes;
	}

	/** Records the tone for a while; answers the bytes of the what=1 message. */
	private byte[] recordTone() throws Exception {
		microphoneTone();
		speex.StartToRecord();
		// About 300 ms, enough for several 20 ms frames of 160 samples.
		Thread.sleep(300);
		speex.StopRecord();
		waitFor(() -> !messages.isEmpty());
		assertEquals(1, messages.get(0).what);
		@SuppressWarnings("unchecked")
		List<Byte> list = (List<Byte>) messages.get(0).obj;
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = list.get(i);
		}
		// Cleared so that the caller counts only the messages that follow.
		messages.clear();
		return bytes;
	}

	@Test
	public void recordGivesFlagSpeexFramesAndDuration() throws Exception {
		byte[] bytes = recordTone();
		assertEquals(1, bytes[0]);
		assertEquals(8, bytes[bytes.length - 1]);
		// The eight bytes before the trailing byte hold the duration.
		long duration = Speex.bytes2Long(Arrays.copyOfRange(bytes, bytes.length - 9, bytes.length - 1));
		assertTrue(duration > 100 && duration < 10000);

		int frames = 0;
		double energy = 0;
		// Walks from after the flag byte to before the duration. Each frame is a four-byte length
		// read by Speex.getInt, followed by that many encoded bytes.
		for (int index = 1; index < bytes.length - 9; frames++) {
			int length = Speex.getInt(bytes[index], bytes[index + 1], bytes[index + 2], bytes[index + 3]);
			short[] lin = new short[speex.getFrameSize()];
			assertEquals(160, speex.decode(Arrays.copyOfRange(bytes, index + 4, index + 4 + length), lin, length));
			for (short s : lin) {
				energy += s * (double) s;
			}
			index += 4 + length;
		}
		assertTrue(frames >= 5);
		// The tone comes back through the codec: its RMS is 8000 / sqrt(2), about 5657.
		double rms = Math.sqrt(energy / (frames * 160));
		assertTrue("rms " + rms, rms > 2500 && rms < 8000);
	}

	@Test
	public void silentMicrophoneAnswersNoPermission() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				return 0;
			}
		});
		speex.StartToRecord();
		// A microphone that reads nothing gives the no-permission message first, then a result
		// whose list holds a single 0 byte.
		waitFor(() -> messages.size() == 2);
		assertEquals(MessageType.NOPERSSION, messages.get(0).what);
		assertEquals(1, messages.get(1).what);
		assertEquals(Arrays.asList((byte) 0), messages.get(1).obj);

		// A microphone that fails while recording still gives the result: no voice.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				throw new IllegalStateException("microphone failed");
			}
		});
		speex.StartToRecord();
		waitFor(() -> messages.size() == 3);
		assertEquals(1, messages.get(2).what);
		assertEquals(Arrays.asList((byte) 0), messages.get(2).obj);
	}

	/** StartToRecord and the ending record thread interrupt the timer to cancel it, not to stop. */
	@Test
	public void interruptedTimerLeavesTheRecordingRunning() throws Exception {
		microphoneTone();
		speex.StartToRecord();
		// Waits until the recorder reports recording before touching the timer thread.
		waitFor(() -> speex.mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
		Thread timer = speex.timeForRecord;
		timer.interrupt();
		timer.join();
		// Interrupting the timer must leave the recorder running.
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, speex.mAudioRecord.getRecordingState());
		speex.StopRecord();
		waitFor(() -> !messages.isEmpty());
	}

	@Test
	public void playRecordDecodesToTheTrack() throws Exception {
		byte[] bytes = recordTone();
		// Passes only the frames: the flag byte and the nine trailing bytes are cut off.
		speex.PlayRecord(Arrays.copyOfRange(bytes, 1, bytes.length - 9));
		waitFor(() -> messages.size() == 4);
		// Codes 21 and 31 arrive when playback starts, then 20 and 30 when it ends.
		assertEquals(Arrays.asList(21, 31, 20, 30), messageCodes());
		speex.playRecordThread.join();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track().getPlayState());
	}

	/** Starts playing the recorded frames 5000 times over. */
	private void playLongVoice(byte[] bytes) throws Exception {
		ByteArrayOutputStream longVoice = new ByteArrayOutputStream();
		// Offset 1 and length bytes.length-10 keep only the frames. 5000 copies keep playback
		// running far longer than the test does.
		for (int i = 0; i < 5000; i++) {
			longVoice.write(bytes, 1, bytes.length - 10);
		}
		AudioTrack track = track();
		speex.PlayRecord(longVoice.toByteArray());
		waitFor(() -> track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
	}

	@Test
	public void playRecordAgainReplacesThePlayback() throws Exception {
		byte[] bytes = recordTone();
		playLongVoice(bytes);
		Thread.sleep(50);
		Thread first = speex.playRecordThread;
		// Starting a second playback ends the first thread. The replaced playback sends its start
		// codes but no end codes.
		speex.PlayRecord(Arrays.copyOfRange(bytes, 1, bytes.length - 9));
		first.join();
		speex.playRecordThread.join();
		// An always-true condition just idles the main looper once, delivering pending messages.
		waitFor(() -> true);
		assertEquals(Arrays.asList(21, 31, 21, 31, 20, 30), messageCodes());
	}

	@Test
	public void stopPlayVoiceStopsThePlayback() throws Exception {
		byte[] bytes = recordTone();
		AudioTrack track = track();
		playLongVoice(bytes);
		speex.StopPlayVoice();
		speex.playRecordThread.join();
		waitFor(() -> true);
		// A stopped playback sends only its two start codes.
		assertEquals(Arrays.asList(21, 31), messageCodes());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
	}

	private AudioTrack track() throws Exception {
		// mAudioTrack is private, so reflection reads it.
		Field track = Speex.class.getDeclaredField("mAudioTrack");
		track.setAccessible(true);
		return (AudioTrack) track.get(speex);
	}
}
