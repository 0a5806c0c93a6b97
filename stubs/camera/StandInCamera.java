// STAND-IN, not the real library or device: the class comment below says what it replaces and why.
package jalronia.tw.com.deeplet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInDevice;

/**
 * Stand-in for an IP camera, for tests and manual runs; it is not part of the app. It listens on
 * 127.0.0.1 only and serves:
 * - RTSP over TCP (OPTIONS, DESCRIBE, SETUP with interleaved RTP only, PLAY, GET_PARAMETER,
 *   TEARDOWN) at any path, asking for Digest or Basic authentication from DESCRIBE on. The video
 *   is real H.264 made of I_PCM macroblocks (StandInDevice's encoder, 5 IDR frames a second, sent as
 *   a single-NAL AUD, a STAP-A with SPS and PPS, and FU-A fragments). A path ending in "sub" gets
 *   160x128, any other 320x240. The audio track is a 1 kHz PCMU tone.
 * - ONVIF SOAP over HTTP (GetCapabilities, GetProfiles, GetStreamUri), checking the WS-Security
 *   UsernameToken digest. Profile "main" is 320x240 and "sub" 160x128.
 * Run: javac -d target/standin stubs/device/standin/StandInDevice.java, then
 *      java -cp target/standin stubs/camera/StandInCamera.java --rtsp-port N --onvif-port M --user U --password P
 * In-process: StandInCamera.start(rtspPort, onvifPort, user, pwd), 0 for an ephemeral port,
 * getRtspPort(), getOnvifPort(), getLog(), close().
 */
public class StandInCamera {
	private static final String REALM = "StandInCamera";
	private final ServerSocket m_rtsp, m_onvif;
	private final String m_user, m_pwd, m_nonce = Long.toHexString(System.nanoTime());
	private final List<String> m_log = Collections.synchronizedList(new ArrayList<String>());
	private final List<Socket> m_clients = Collections.synchronizedList(new ArrayList<Socket>());
	private volatile boolean m_closed;

	public static void main(String[] args) throws Exception {
		Map<String, String> a = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2)
			a.put(args[i], args[i + 1]);
		StandInCamera cam = start(Integer.parseInt(a.getOrDefault("--rtsp-port", "0")),
				Integer.parseInt(a.getOrDefault("--onvif-port", "0")),
				a.getOrDefault("--user", "admin"), a.getOrDefault("--password", "admin"));
		System.out.println("StandInCamera rtsp port " + cam.getRtspPort() + ", onvif port " + cam.getOnvifPort());
		int shown = 0;
		while (true) {
			Thread.sleep(500);
			while (shown < cam.m_log.size())
				System.out.println(cam.m_log.get(shown++));
		}
	}

	public static StandInCamera start(int rtspPort, int onvifPort, String user, String pwd) throws IOException {
		return new StandInCamera(rtspPort, onvifPort, user, pwd);
	}

	private StandInCamera(int rtspPort, int onvifPort, String user, String pwd) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		m_rtsp = new ServerSocket(rtspPort, 50, lo);
		m_onvif = new ServerSocket(onvifPort, 50, lo);
		m_user = user;
		m_pwd = pwd;
		acceptLoop(m_rtsp, true);
		acceptLoop(m_onvif, false);
	}

	public int getRtspPort() { return m_rtsp.getLocalPort(); }

	public int getOnvifPort() { return m_onvif.getLocalPort(); }

	/** One line per request seen, e.g. "RTSP DESCRIBE rtsp://... 200" or "ONVIF GetProfiles 200". */
	public List<String> getLog() {
		synchronized (m_log) {
			return new ArrayList<>(m_log);
		}
	}

	public void close() {
		m_closed = true;
		try { m_rtsp.close(); } catch (IOException e) { }
		try { m_onvif.close(); } catch (IOException e) { }
		synchronized (m_clients) {
			for (Socket s : m_clients)
				try { s.close(); } catch (IOException e) { }
		}
	}

	private void acceptLoop(final ServerSocket server, final boolean rtsp) {
		Thread t = new Thread("StandInCamera-" + (rtsp ? "rtsp" : "onvif")) {
			public void run() {
				while (!m_closed) {
					try {
						final Socket s = server.accept();
						m_clients.add(s);
						Thread c = new Thread() {
							public void run() {
								try {
									if (rtsp) serveRtsp(s); else serveOnvif(s);
								} catch (Exception e) {
									// the client went away
								} finally {
									try { s.close(); } catch (IOException e) { }
									m_clients.remove(s);
								}
							}
						};
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	// ---- request reading shared by RTSP and HTTP ----

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) throw new IOException("eof");
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	/** Returns the request line in key "", the headers with lower-case names, the body in " body". */
	private static Map<String, String> readRequest(InputStream in) throws IOException {
		Map<String, String> req = new HashMap<>();
		req.put("", readLine(in));
		String line;
		while (!(line = readLine(in)).isEmpty()) {
			int i = line.indexOf(':');
			if (i > 0) req.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
		}
		byte[] body = new byte[Integer.parseInt(req.getOrDefault("content-length", "0"))];
		for (int n = 0, r; n < body.length; n += r)
			if ((r = in.read(body, n, body.length - n)) < 0) throw new IOException("eof");
		req.put(" body", new String(body, StandardCharsets.UTF_8));
		return req;
	}

	// ---- RTSP ----

	private void serveRtsp(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		final OutputStream out = s.getOutputStream();
		Streamer streamer = null;
		boolean audio = false;
		while (true) {
			int c = in.read();
			if (c < 0) break;
			if (c == '$') { // RTCP from the client: skip it
				in.read();
				int len = (in.read() << 8) | in.read();
				for (int i = 0; i < len; i++) in.read();
				continue;
			}
			Map<String, String> req = readRequest(new SequenceInput((byte) c, in));
			String[] rl = req.get("").split(" ");
			String method = rl[0], uri = rl.length > 1 ? rl[1] : "";
			String cseq = req.getOrDefault("cseq", "0");
			String headers = "", body = "";
			int status = 200;
			if (!method.equals("OPTIONS") && !authorized(method, req.get("authorization"))) {
				status = 401;
				headers = "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + m_nonce + "\"\r\n"
						+ "WWW-Authenticate: Basic realm=\"" + REALM + "\"\r\n";
			} else if (method.equals("OPTIONS")) {
				headers = "Public: OPTIONS, DESCRIBE, SETUP, PLAY, GET_PARAMETER, TEARDOWN\r\n";
			} else if (method.equals("DESCRIBE")) {
				int[] size = size(uri);
				byte[][] h = nals(size[0], size[1], 0);
				body = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=StandInCamera\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\na=control:*\r\n"
						+ "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;profile-level-id=42001e;sprop-parameter-sets="
						+ Base64.getEncoder().encodeToString(h[0]) + "," + Base64.getEncoder().encodeToString(h[1])
						+ "\r\na=control:trackID=1\r\nm=audio 0 RTP/AVP 0\r\na=control:trackID=2\r\na=rtpmap:0 PCMU/8000\r\n";
				headers = "Content-Base: " + (uri.endsWith("/") ? uri : uri + "/") + "\r\nContent-Type: application/sdp\r\n";
				if (streamer == null) streamer = new Streamer(out, size);
			} else if (method.equals("SETUP")) {
				String tr = req.getOrDefault("transport", "");
				if (streamer == null || !tr.contains("TCP") || !tr.contains("interleaved")) {
					status = 461;
				} else {
					if (uri.endsWith("trackID=2")) audio = true;
					// The Transport header is echoed as the client sent it, but Streamer always
					// sends video on channel 0 and audio on channel 2, whatever interleaved pair
					// was asked for, where an RTSP server sends on the agreed channels. Every
					// client gets the same session id, 12345678, and the 60 s timeout is never
					// enforced.
					headers = "Transport: " + tr + "\r\nSession: 12345678;timeout=60\r\n";
				}
			} else if (method.equals("PLAY")) {
				// PLAY is accepted after a DESCRIBE even if no SETUP came, and the Session header
				// is never checked, where an RTSP server would reject an unknown session with 454.
				if (streamer == null) status = 455;
				else headers = "Session: 12345678\r\nRange: npt=0.000-\r\n";
			} else if (method.equals("TEARDOWN")) {
				if (streamer != null) streamer.m_stop = true;
			} else if (!method.equals("GET_PARAMETER")) {
				status = 501;
			}
			m_log.add("RTSP " + method + " " + uri + " " + status);
			byte[] b = ("RTSP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\nCSeq: " + cseq + "\r\n" + headers
					+ "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8);
			synchronized (out) {
				out.write(b);
				out.flush();
			}
			if (method.equals("PLAY") && status == 200 && !streamer.isAlive()) {
				streamer.m_audio = audio;
				streamer.start();
			}
			if (method.equals("TEARDOWN")) break;
		}
		if (streamer != null) streamer.m_stop = true;
	}

	private static int[] size(String uri) {
		return uri.endsWith("sub") || uri.endsWith("sub/") ? new int[] {160, 128} : new int[] {320, 240};
	}

	private boolean authorized(String method, String auth) throws Exception {
		if (auth == null) return false;
		if (auth.startsWith("Basic "))
			return auth.substring(6).trim().equals(Base64.getEncoder().encodeToString((m_user + ":" + m_pwd).getBytes(StandardCharsets.UTF_8)));
		Map<String, String> p = new HashMap<>();
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth);
		while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		if (!auth.startsWith("Digest ") || !m_user.equals(p.get("username")) || !m_nonce.equals(p.get("nonce"))) return false;
		String ha1 = md5(m_user + ":" + REALM + ":" + m_pwd), ha2 = md5(method + ":" + p.get("uri"));
		return md5(ha1 + ":" + m_nonce + ":" + ha2).equals(p.get("response"));
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/** Puts back the first byte of a request that the interleave check has already read. */
	private static class SequenceInput extends InputStream {
		private int m_first;
		private final InputStream m_in;

		SequenceInput(byte first, InputStream in) { m_first = first & 0xFF; m_in = in; }

		public int read() throws IOException {
			if (m_first < 0) return m_in.read();
			int c = m_first;
			m_first = -1;
			return c;
		}
	}

	/** Sends 5 frames a second on channel 0 and, with audio, 200 ms of tone on channel 2. */
	private class Streamer extends Thread {
		private final OutputStream m_out;
		private final int[] m_size;
		volatile boolean m_stop, m_audio;
		private int m_seq, m_aseq;

		Streamer(OutputStream out, int[] size) { m_out = out; m_size = size; setDaemon(true); }

		public void run() {
			try {
				byte[] tone = new byte[1600];
				for (int i = 0; i < tone.length; i++)
					tone[i] = ulaw((int) (8000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0)));
				for (int n = 0; !m_stop && !m_closed; n++) {
					int ts = n * 18000;
					rtp(0, 96, false, ts, new byte[] {9, (byte) 0xF0}); // access unit delimiter
					byte[][] au = nals(m_size[0], m_size[1], n);
					byte[] sps = au[0], pps = au[1];
					ByteArrayOutputStream stap = new ByteArrayOutputStream();
					stap.write(24);
					stap.write(sps.length >> 8); stap.write(sps.length); stap.write(sps);
					stap.write(pps.length >> 8); stap.write(pps.length); stap.write(pps);
					rtp(0, 96, false, ts, stap.toByteArray());
					byte[] idr = au[2];
					for (int off = 1; off < idr.length; off += 1400) {
						int len = Math.min(1400, idr.length - off);
						byte[] fu = new byte[len + 2];
						fu[0] = (byte) ((idr[0] & 0xE0) | 28);
						fu[1] = (byte) ((off == 1 ? 0x80 : 0) | (off + len == idr.length ? 0x40 : 0) | (idr[0] & 0x1F));
						System.arraycopy(idr, off, fu, 2, len);
						rtp(0, 96, off + len == idr.length, ts, fu);
					}
					if (m_audio) rtp(2, 0, true, n * 1600, tone);
					Thread.sleep(200);
				}
			} catch (Exception e) {
				// the connection is gone
			}
		}

		private void rtp(int channel, int pt, boolean marker, int ts, byte[] payload) throws IOException {
			int seq = channel == 0 ? m_seq++ : m_aseq++;
			byte[] p = new byte[16 + payload.length];
			p[0] = '$';
			p[1] = (byte) channel;
			p[2] = (byte) ((12 + payload.length) >> 8);
			p[3] = (byte) (12 + payload.length);
			p[4] = (byte) 0x80;
			p[5] = (byte) ((marker ? 0x80 : 0) | pt);
			p[6] = (byte) (seq >> 8); p[7] = (byte) seq;
			p[8] = (byte) (ts >> 24); p[9] = (byte) (ts >> 16); p[10] = (byte) (ts >> 8); p[11] = (byte) ts;
			p[15] = (byte) (channel + 1); // SSRC
			System.arraycopy(payload, 0, p, 16, payload.length);
			synchronized (m_out) {
				m_out.write(p);
				m_out.flush();
			}
		}
	}

	private static byte ulaw(int pcm) {
		int sign = pcm < 0 ? 0x80 : 0;
		int mag = Math.min(Math.abs(pcm), 32635) + 0x84;
		int exp = 7;
		while (exp > 0 && (mag & (0x4000 >> (7 - exp))) == 0) exp--;
		return (byte) ~(sign | (exp << 4) | ((mag >> (exp + 3)) & 0x0F));
	}

	/** SPS, PPS and IDR slice of picture n, cut at the start codes of an access unit of StandInDevice's encoder. */
	private static byte[][] nals(int w, int h, int n) {
		byte[] au = StandInDevice.H264.frame(w, h, 0, n, System.currentTimeMillis() / 1000);
		List<byte[]> out = new ArrayList<>();
		for (int start = 4, i = 4; i <= au.length; i++) {
			if (i == au.length || au[i] == 0 && au[i + 1] == 0 && au[i + 2] == 0 && au[i + 3] == 1) {
				out.add(Arrays.copyOfRange(au, start, i));
				start = i + 4;
			}
		}
		return out.toArray(new byte[0][]);
	}

	// ---- ONVIF ----

	private void serveOnvif(Socket s) throws Exception {
		Map<String, String> req = readRequest(s.getInputStream());
		String body = req.get(" body"), name = "?", reply = null;
		Matcher m = Pattern.compile("<(?:\\w+:)?(GetCapabilities|GetProfiles|GetStreamUri)\\b").matcher(body);
		if (m.find()) name = m.group(1);
		int status = 200;
		if (!tokenValid(body)) {
			status = 400;
			reply = "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>ter:NotAuthorized</s:Value></s:Subcode></s:Code>"
					+ "<s:Reason><s:Text xml:lang=\"en\">Sender not authorized</s:Text></s:Reason></s:Fault>";
		} else if (name.equals("GetCapabilities")) {
			reply = "<tds:GetCapabilitiesResponse><tds:Capabilities><tt:Media><tt:XAddr>http://127.0.0.1:" + getOnvifPort()
					+ "/onvif/media_service</tt:XAddr></tt:Media></tds:Capabilities></tds:GetCapabilitiesResponse>";
		} else if (name.equals("GetProfiles")) {
			reply = "<trt:GetProfilesResponse>" + profile("main", 320, 240) + profile("sub", 160, 128) + "</trt:GetProfilesResponse>";
		} else if (name.equals("GetStreamUri")) {
			Matcher t = Pattern.compile("ProfileToken>\\s*([^<\\s]+)").matcher(body);
			String token = t.find() ? t.group(1) : "main";
			reply = "<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://127.0.0.1:" + getRtspPort() + "/onvif/" + token
					+ "</tt:Uri><tt:InvalidAfterConnect>false</tt:InvalidAfterConnect><tt:InvalidAfterReboot>false</tt:InvalidAfterReboot>"
					+ "<tt:Timeout>PT0S</tt:Timeout></trt:MediaUri></trt:GetStreamUriResponse>";
		} else {
			status = 400;
			reply = "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en\">Not supported</s:Text></s:Reason></s:Fault>";
		}
		m_log.add("ONVIF " + name + " " + status);
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
				+ " xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:ter=\"http://www.onvif.org/ver10/error\"><s:Body>"
				+ reply + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: application/soap+xml; charset=utf-8\r\n"
				+ "Content-Length: " + xml.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(xml);
		out.flush();
	}

	private static String profile(String token, int w, int h) {
		return "<trt:Profiles token=\"" + token + "\" fixed=\"true\"><tt:Name>" + token + "</tt:Name><tt:VideoEncoderConfiguration token=\"enc_"
				+ token + "\"><tt:Name>enc_" + token + "</tt:Name><tt:Encoding>H264</tt:Encoding><tt:Resolution><tt:Width>" + w
				+ "</tt:Width><tt:Height>" + h + "</tt:Height></tt:Resolution></tt:VideoEncoderConfiguration></trt:Profiles>";
	}

	/** Checks Username and PasswordDigest = Base64(SHA-1(nonce + created + password)). */
	private boolean tokenValid(String body) throws Exception {
		String user = tag(body, "Username"), digest = tag(body, "Password"), nonce = tag(body, "Nonce"), created = tag(body, "Created");
		if (!m_user.equals(user) || digest == null || nonce == null || created == null) return false;
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		sha.update(Base64.getDecoder().decode(nonce));
		sha.update(created.getBytes(StandardCharsets.UTF_8));
		sha.update(m_pwd.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(sha.digest()).equals(digest);
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "\\b[^>]*>([^<]*)<").matcher(xml);
		return m.find() ? m.group(1).trim() : null;
	}
}
