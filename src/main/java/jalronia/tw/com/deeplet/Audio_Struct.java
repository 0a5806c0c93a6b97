package jalronia.tw.com.deeplet;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * The one audio player (device sound from FrameReceiveQueue.m_audioQueue) and the one talk-back
 * recorder. The recorder thread reads the microphone (8 kHz mono 16-bit PCM) in 4096-byte blocks
 * and sends each with MapCtrl.SendAudioToNetwork, which encodes it to ADPCM; m_recorder and
 * m_encoder both name that thread, and both are null while no talk-back runs.
 */
class Audio_Struct {
	static final int REC_SAMPLE_RATE = 8000;
	static final int REC_BLOCK_SIZE = 4096;

	static volatile PCMAudioTrack m_player = null;
	static volatile Thread m_recorder = null;
	static volatile Thread m_encoder = null;

	static synchronized void AudioThread_Player_Init(int sampleRate) {
		AudioThread_Player_Stop();
		m_player = new PCMAudioTrack(sampleRate);
	}

	static synchronized void AudioThread_Player_Start() {
		if (m_player != null && m_player.getState() == Thread.State.NEW)
			m_player.start();
	}

	static synchronized void AudioThread_Player_Stop() {
		if (m_player != null)
			m_player.free();
		m_player = null;
	}

	static void AudioThread_Player_Wakeup() {
		PCMAudioTrack player = m_player;
		if (player != null)
			player.Notify_Wakeup();
	}

	/** Resets the ADPCM encoder and makes the recorder thread; Rec_Start runs it. */
	static synchronized void AudioThread_Rec_Init() {
		AudioThread_Rec_Stop();
		MapCtrl.AudioDataInit();
		m_recorder = m_encoder = new Thread() {
			@Override
			public void run() {
				record(this);
			}
		};
	}

	static synchronized void AudioThread_Rec_Start() {
		if (m_recorder != null && m_recorder.getState() == Thread.State.NEW)
			m_recorder.start();
	}

	static synchronized void AudioThread_Rec_Stop() {
		if (m_recorder != null)
			m_recorder.interrupt();
		m_recorder = m_encoder = null;
	}

	private static void record(Thread self) {
		AudioRecord rec;
		try {
			int min = AudioRecord.getMinBufferSize(REC_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, REC_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 2 * REC_BLOCK_SIZE));
		} catch (RuntimeException e) {	// no microphone or no permission
			Log.e("Audio_Struct", "AudioRecord: " + e);
			return;
		}
		if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
			rec.release();
			return;
		}
		byte[] block = new byte[REC_BLOCK_SIZE];
		rec.startRecording();
		while (!self.isInterrupted()) {
			int n = 0;
			while (n < REC_BLOCK_SIZE && !self.isInterrupted()) {
				int r = rec.read(block, n, REC_BLOCK_SIZE - n);
				if (r < 0) {
					self.interrupt();
					break;
				}
				n += r;
			}
			if (n == REC_BLOCK_SIZE)
				MapCtrl.SendAudioToNetwork(block, REC_BLOCK_SIZE);
		}
		rec.stop();
		rec.release();
	}
}
