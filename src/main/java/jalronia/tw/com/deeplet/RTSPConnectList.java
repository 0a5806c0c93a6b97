package jalronia.tw.com.deeplet;

import android.os.Handler;

import java.util.ArrayList;

/**
 * The app's RTSP client for IP cameras and for DVRs flagged RTSP: one RTSPLiveSession per device
 * channel, each on its own thread. Every method is static and synchronized on the class, so the
 * UI thread and workers may call them. Closing only flags a session; its thread sends TEARDOWN.
 */
public class RTSPConnectList {
	/** Error codes posted to the alert handler in arg1, as DeviceView.AlertHandler reads them. */
	static final int ERR_CONNECT = -1;
	static final int ERR_VIDEO_FORMAT = -4;
	static final int ERR_DATA_PORT = 36864;
	static final int ERR_LOGIN = 40960;

	/** Open sessions; DeviceView creates the list and reads size() == 0 as "none open". */
	public static ArrayList<RTSPLiveSession> m_rtsp_list = null;

	/**
	 * Opens a live session for every channel bit of ch_bits whose session is missing or has another
	 * resolution. With is_audio, ch_bits is a channel number whose audio is switched on instead.
	 * Playback of RTSP DVRs comes over the device's data socket, so nothing opens for it.
	 */
	public static synchronized void openRTSPLiveVideo(DeviceData dev, long ch_bits, String res, int switchable, boolean is_audio,
			boolean is_playback, Handler alert, Handler disconnected, Handler reconnected) {
		if (is_playback || dev == null) {
			return;
		}
		if (m_rtsp_list == null) {
			m_rtsp_list = new ArrayList<>();
		}
		if (is_audio) {
			setAudio(dev.m_dev_name, (int) ch_bits, true, false);
			return;
		}
		boolean ipcam = "IPCAM".equals(dev.m_dev_type);
		for (int ch = 0; ch < 64; ch++) {
			if ((ch_bits & (1L << ch)) == 0) {
				continue;
			}
			RTSPLiveSession session = find(dev.m_dev_name, ch);
			if (session != null) {
				if (session.m_res.equals(res)) {
					continue;
				}
				close(session);
			}
			session = new RTSPLiveSession(dev, ch, ipcam, res, alert, disconnected, reconnected);
			m_rtsp_list.add(session);
			session.start();
		}
	}

	/** True when every channel of ch_bits has an open live session at resolution res. */
	public static synchronized boolean isRTSPLiveVideoExist(String dev, long ch_bits, boolean is_audio, boolean is_playback,
			String res, boolean check_res) {
		if (m_rtsp_list == null || ch_bits == 0 || is_playback) {
			return false;
		}
		for (int ch = 0; ch < 64; ch++) {
			if ((ch_bits & (1L << ch)) != 0) {
				RTSPLiveSession session = find(dev, ch);
				if (session == null || (check_res && !session.m_res.equals(res))) {
					return false;
				}
			}
		}
		return true;
	}

	public static synchronized void closeRtspLiveVideo(String dev) {
		closeDevice(dev, 0);
	}

	/** With is_audio, ch is a channel number whose audio goes off; otherwise every session of dev closes. */
	public static synchronized void closeRtspLiveVideo(String dev, long ch, boolean is_audio, boolean is_playback) {
		if (is_audio) {
			setAudio(dev, (int) ch, false, false);
		} else {
			closeDevice(dev, 0);
		}
	}

	public static synchronized void closeALLRTSPLiveCH() {
		if (m_rtsp_list != null) {
			for (RTSPLiveSession session : new ArrayList<>(m_rtsp_list)) {
				close(session);
			}
		}
		VideoSynchronization.stopPutVideo();
		VideoSynchronization.removeGlobalVideoQueueFrame();
	}

	/** Closes the sessions of dev except those of the channels in keep_bits. */
	public static synchronized void closeALLRTSPLiveCH(String dev, long keep_bits) {
		closeDevice(dev, keep_bits);
	}

	/** Switches the audio of one IP camera on (turning every other session's audio off) or off. */
	public static synchronized void setRTSPLiveAudioForIPCAM(String dev, int ch, boolean enable) {
		setAudio(dev, ch, enable, false);
	}

	/** Switches the audio of every IP camera off. */
	public static synchronized void setRTSPLiveAudioForIPCAM() {
		setAudio(null, 0, false, true);
	}

	public static synchronized void closeALLRTSPLiveAudioCH() {
		setAudio(null, 0, false, false);
	}

	/** Called by a session that gave up; false when it had already been closed. */
	static synchronized boolean ended(RTSPLiveSession session) {
		return m_rtsp_list != null && m_rtsp_list.remove(session);
	}

	/** An IP camera has one session, which matches any channel. */
	private static RTSPLiveSession find(String dev, int ch) {
		if (m_rtsp_list != null) {
			for (RTSPLiveSession session : m_rtsp_list) {
				if (session.m_devName.equals(dev) && (session.m_ipcam || session.m_ch == ch)) {
					return session;
				}
			}
		}
		return null;
	}

	private static void closeDevice(String dev, long keep_bits) {
		if (m_rtsp_list == null || dev == null) {
			return;
		}
		for (RTSPLiveSession session : new ArrayList<>(m_rtsp_list)) {
			if (session.m_devName.equals(dev) && (keep_bits & (1L << session.m_ch)) == 0) {
				close(session);
			}
		}
	}

	private static void close(RTSPLiveSession session) {
		session.close();
		m_rtsp_list.remove(session);
		VideoSynchronization.removeDeviceFromVSyncList(session.m_devName);
	}

	/**
	 * dev null means every session (only IP cameras with ipcam_only). Switching one on switches
	 * all others off, because there is one audio player.
	 */
	private static void setAudio(String dev, int ch, boolean on, boolean ipcam_only) {
		if (m_rtsp_list == null) {
			return;
		}
		for (RTSPLiveSession session : m_rtsp_list) {
			boolean match = dev == null ? (!ipcam_only || session.m_ipcam)
					: session.m_devName.equals(dev) && (session.m_ipcam || session.m_ch == ch);
			if (on) {
				session.m_audio = match;
			} else if (match) {
				session.m_audio = false;
			}
		}
	}
}
