/*
 * STAND-IN DEVICE, NOT PART OF THE APP: a plain recorder (DVR) and CMS server that listens on
 * loopback only, so the app's own networking (GraphCtrl, NetStream, MapCtrl) can run every job
 * against it in tests. It speaks the control and data framing that the app reads and writes: login,
 * system info, data connect, poll, share-mem blocks, live H.264 and PCM audio, PTZ, talk-back,
 * event/system log, playback by event and by time, backup, alarm I/O, GPS, push registration,
 * reboot; with --cms N it is a CMS server relaying N child recorders (messages wrapped in 29).
 * Video is real H.264 made by the tiny I_PCM encoder below (intra-only, no outside tools).
 *
 * Run:   java stubs/device/standin/StandInDevice.java --ctrl-port 6700 --data-port 6800 --user aa --password 11
 *        [--cameras 4] [--cms 2] [--cust-code 61] [--quiet]
 * Tests: StandInDevice d = StandInDevice.start(0, 0, "aa", "11"); d.ctrlPort(); d.seen(3); d.close();
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

public class StandInDevice implements Closeable {
	static final int CUST_CODE = 61;
	/** pb_state in the poll reply, as Message_H.PB_STATE_ENUM (stop 0, play 1); paused is neither. */
	static final int PB_STOP_STATE = 0, PB_PLAY_STATE = 1, PB_PAUSE_STATE = 2;
	static final int TICK_MS = 200;

	final String user, pwd;
	final int cameras, children, custCode;
	final ServerSocket ctrlSrv, dataSrv;
	final BlockingQueue<Socket> dataQueue = new LinkedBlockingQueue<>();
	final List<Conn> conns = new CopyOnWriteArrayList<>();
	final int[] counts = new int[65536];
	final List<Integer> requests = new ArrayList<>();
	final Map<Integer, byte[]> lastParam = new ConcurrentHashMap<>();
	final List<String> journal = Collections.synchronizedList(new ArrayList<>());
	final Set<String> tokens = ConcurrentHashMap.newKeySet();
	final Map<Integer, byte[]> shareMem = new ConcurrentHashMap<>(), addMem = new ConcurrentHashMap<>();
	final List<int[]> events = new ArrayList<>(), sysLog = Collections.synchronizedList(new ArrayList<>());
	final int tzMin = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	final long startSec = System.currentTimeMillis() / 1000;
	volatile long alarmOut;
	volatile long talkBytes;
	volatile boolean quiet, closed;

	StandInDevice(int ctrlPort, int dataPort, String user, String pwd, int cameras, int children, int custCode) throws IOException {
		this.user = user;
		this.pwd = pwd;
		this.cameras = Math.max(1, Math.min(cameras, 32));
		this.children = children;
		this.custCode = custCode;
		InetAddress lo = InetAddress.getLoopbackAddress();
		ctrlSrv = new ServerSocket(ctrlPort, 50, lo);
		dataSrv = new ServerSocket(dataPort, 50, lo);
		// one day of events (newest first) and system records, made once at start
		for (int i = 1; i <= 96; i++) {
			int ch = i % this.cameras, type = new int[] {0x04, 0x02, 0x08, 0x04}[i % 4];
			events.add(new int[] {(int) (startSec - i * 900L), ch, type});
		}
		for (int i = 1; i <= 48; i++)
			sysLog.add(new int[] {(int) (startSec - i * 1800L), new int[] {2, 3, 39, 97}[i % 4]}); // power on/off, user 1 login/logout
		for (int id : new int[] {2, 5, 10, 11, 13})
			shareMem.put(id, defaultShareMem(id));
		for (int id : new int[] {66, 77, 95, 97, 112})
			addMem.put(id, defaultAddMem(id));
		thread("ctrl-accept", () -> { while (!closed) { Socket s = ctrlSrv.accept(); conns.add(new Conn(s)); } });
		thread("data-accept", () -> { while (!closed) dataQueue.add(dataSrv.accept()); });
	}

	// ---- API for tests and main ----------------------------------------------------------------

	/** A DVR with 4 cameras; port 0 picks a free port (see ctrlPort()/dataPort()). */
	public static StandInDevice start(int ctrlPort, int dataPort, String user, String pwd) throws IOException {
		return start(ctrlPort, dataPort, user, pwd, 4, 0);
	}

	/** children > 0 makes it a CMS server that lists that many stand-in DVR children. */
	public static StandInDevice start(int ctrlPort, int dataPort, String user, String pwd, int cameras, int children) throws IOException {
		StandInDevice d = new StandInDevice(ctrlPort, dataPort, user, pwd, cameras, children, CUST_CODE);
		d.quiet = true;
		return d;
	}

	public int ctrlPort() { return ctrlSrv.getLocalPort(); }
	public int dataPort() { return dataSrv.getLocalPort(); }
	/** Whether a control message with this id was received (data acks 2 included). */
	public boolean seen(int msgId) { return count(msgId) > 0; }
	public int count(int msgId) { synchronized (counts) { return counts[msgId & 0xFFFF]; } }
	/** Ids of the control messages received, in order (the latest 10000). */
	public List<Integer> requests() { synchronized (counts) { return new ArrayList<>(requests); } }
	/** Param of the last message with this id, or null. */
	public byte[] lastParam(int msgId) { return lastParam.get(msgId); }
	/** Readable lines for what the device did (login, PTZ keys, playback commands, ...). */
	public List<String> journal() { synchronized (journal) { return new ArrayList<>(journal); } }
	public long alarmOut() { return alarmOut; }
	public Set<String> pushTokens() { return new HashSet<>(tokens); }
	/** Bytes the app sent on data sockets (talk-back audio). */
	public long talkBytes() { return talkBytes; }
	/** Sends a control message unasked to every app connected, as a device may. */
	public void push(int id, byte[] p) throws IOException { for (Conn c : conns) c.send(id, p); }

	/** Waits until a message with this id has been received, up to ms. */
	public boolean await(int msgId, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !seen(msgId); Thread.sleep(20))
			if (System.currentTimeMillis() > end) return false;
		return true;
	}

	@Override
	public void close() {
		closed = true;
		closeQuietly(ctrlSrv);
		closeQuietly(dataSrv);
		for (Conn c : conns) c.close();
		for (Socket s; (s = dataQueue.poll()) != null; ) closeQuietly(s);
	}

	public static void main(String[] a) throws Exception {
		Map<String, String> o = new HashMap<>();
		for (int i = 0; i < a.length; i++)
			o.put(a[i], i + 1 < a.length && !a[i + 1].startsWith("--") ? a[++i] : "1");
		StandInDevice d = new StandInDevice(Integer.parseInt(o.getOrDefault("--ctrl-port", "6700")),
				Integer.parseInt(o.getOrDefault("--data-port", "6800")), o.getOrDefault("--user", "aa"),
				o.getOrDefault("--password", "11"), Integer.parseInt(o.getOrDefault("--cameras", "4")),
				Integer.parseInt(o.getOrDefault("--cms", "0")),
				Integer.parseInt(o.getOrDefault("--cust-code", "" + CUST_CODE)));
		d.quiet = o.containsKey("--quiet");
		System.out.println("stand-in " + (d.children > 0 ? "CMS server" : "DVR") + " on loopback, ctrl "
				+ d.ctrlPort() + " data " + d.dataPort());
		Runtime.getRuntime().addShutdownHook(new Thread(d::close));
		Thread.currentThread().join();
	}

	// ---- internals -----------------------------------------------------------------------------

	interface Body { void run() throws Exception; }

	Thread thread(String name, Body b) {
		Thread t = new Thread(() -> {
			try { b.run(); } catch (EOFException | SocketException e) { // a peer closed
			} catch (Exception e) { if (!closed) note(name + " ended: " + e); }
		}, "standin-" + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	void note(String s) {
		journal.add(s);
		if (!quiet) System.out.println(s);
	}

	static void closeQuietly(Closeable c) {
		try { if (c != null) c.close(); } catch (IOException ignored) { }
	}

	static int i32(byte[] b, int o) { return o + 4 > b.length ? 0 : (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | b[o + 3] << 24; }
	static int u16(byte[] b, int o) { return o + 2 > b.length ? 0 : (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8; }
	static void put32(byte[] b, int o, long v) { for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> 8 * i); }
	static void put16(byte[] b, int o, int v) { b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); }
	static void putStr(byte[] b, int o, String s, int max) {
		byte[] x = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(x, 0, b, o, Math.min(x.length, max));
	}
	static String cstr(byte[] b, int o, int max) {
		int n = 0;
		while (n < max && o + n < b.length && b[o + n] != 0) n++;
		return new String(b, o, n, StandardCharsets.ISO_8859_1);
	}
	static byte[] status(int s) { return new byte[] {(byte) s}; }

	String title(int ch) { return "CAM" + (ch + 1); }

	byte[] defaultShareMem(int id) {
		switch (id) {
			case 10: { // system data: time zone as a raw offset (index > 64), language 0
				byte[] b = new byte[100];
				b[66] = 65;
				put16(b, 67, tzMin / 60);
				put16(b, 69, tzMin % 60);
				return b;
			}
			case 5: { // accounts: 18 x (user[15], pwd[15], level) + defaultLogin
				byte[] b = new byte[559];
				putStr(b, 0, user, 15);
				putStr(b, 15, pwd, 15);
				b[30] = 1;
				return b;
			}
			case 13: { // cameras: 4-byte header, 64 x 32-byte records (25 known bytes + reserved)
				byte[] b = new byte[4 + 64 * 32];
				for (int ch = 0; ch < cameras; ch++) {
					int o = 4 + ch * 32;
					b[o] = (byte) ch;
					putStr(b, o + 1, title(ch), 9);
					b[o + 24] = 1; // installed
				}
				return b;
			}
			case 11: return alarmPins(16);
			default: return new byte[id == 2 ? 640 : 256];
		}
	}

	byte[] alarmPins(int n) { // n x (installed, title[9], normalOpen, act|delay<<1)
		byte[] b = new byte[n * 12];
		for (int i = 0; i < Math.min(n, 4); i++) {
			b[i * 12] = 1;
			putStr(b, i * 12 + 1, "IN" + (i + 1), 9);
			b[i * 12 + 11] = 1;
		}
		return b;
	}

	byte[] defaultAddMem(int id) {
		switch (id) {
			case 66: { byte[] b = new byte[454]; putStr(b, 0, "STANDIN", 17); return b; }
			case 77: case 95: return alarmPins(16);
			case 112: return alarmPins(32);
			case 97: return new byte[64 * 8];
			default: return new byte[256];
		}
	}

	/** DVR wall-clock tm ints (9 x i32 at o) to UTC epoch seconds. */
	long tmToEpoch(byte[] p, int o) {
		java.time.LocalDateTime t = java.time.LocalDateTime.of(Math.max(1970, Math.min(2100, i32(p, o + 20) + 1900)), 1, 1, 0, 0)
				.plusMonths(i32(p, o + 16)).plusDays(i32(p, o + 12) - 1L).plusHours(i32(p, o + 8))
				.plusMinutes(i32(p, o + 4)).plusSeconds(i32(p, o));
		return t.toEpochSecond(java.time.ZoneOffset.ofTotalSeconds(tzMin * 60));
	}

	void record(int id, byte[] p) {
		lastParam.put(id, p); // before the count, so a caller that sees the count reads this param
		synchronized (counts) {
			counts[id & 0xFFFF]++;
			requests.add(id);
			if (requests.size() > 10000) requests.subList(0, 1000).clear();
		}
	}

	// ---- one control connection (a DVR session, or a CMS server with child sessions) -----------

	final class Conn {
		final Socket ctrl;
		final DataOutputStream out;
		volatile Socket data;
		final Session dvr;
		final Session[] kids;
		final Object dataLock = new Object();
		int sendNo;

		Conn(Socket s) throws IOException {
			ctrl = s;
			s.setTcpNoDelay(true);
			out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			dvr = new Session(this, -1, "STANDIN");
			kids = new Session[children];
			for (int i = 0; i < children; i++) kids[i] = new Session(this, i, "DVR" + (i + 1));
			thread("ctrl", this::readLoop);
			thread("stream", this::streamLoop);
		}

		void readLoop() throws IOException {
			DataInputStream in = new DataInputStream(new BufferedInputStream(ctrl.getInputStream()));
			try {
				while (!closed) {
					in.readUnsignedByte();
					int id = Short.reverseBytes(in.readShort()) & 0xFFFF, len = Integer.reverseBytes(in.readInt());
					if (len < 0 || len > (1 << 20)) throw new IOException("bad length " + len);
					byte[] p = new byte[len];
					in.readFully(p);
					if (children == 0) { record(id, p); dvr.handle(id, p); }
					else server(id, p);
				}
			} catch (EOFException e) {
				// the app closed the connection
			} finally {
				close();
			}
		}

		/** CMS server: 22 login, 23/24 data connect, 29 wraps a child's message. */
		void server(int id, byte[] p) throws IOException {
			record(id, p);
			switch (id) {
				case 22: {
					boolean ok = cstr(p, 0, 15).equals(user) && cstr(p, 15, 15).equals(pwd);
					note("server login " + (ok ? "ok" : "refused"));
					byte[] r = new byte[5 + 135 * kids.length];
					r[0] = (byte) (ok ? 0 : 1);
					put32(r, 1, ok ? kids.length : 0);
					for (int i = 0; ok && i < kids.length; i++) {
						int o = 5 + i * 135;
						System.arraycopy(InetAddress.getLoopbackAddress().getAddress(), 0, r, o, 4);
						put16(r, o + 4, ctrlPort());
						put16(r, o + 6, dataPort());
						putStr(r, o + 8, kids[i].name, 81);
						putStr(r, o + 89, user, 15);
						putStr(r, o + 104, pwd, 15);
					}
					send(102, r);
					break;
				}
				case 23: send(103, status(openData() ? 0 : 1)); break;
				case 24: closeData(); break;
				case 45: send(124, dvr.pollReply()); break;
				case 29: {
					int magic = i32(p, 0), inner = u16(p, 86), len = Math.max(0, Math.min(i32(p, 88), p.length - 92));
					byte[] ip = Arrays.copyOfRange(p, 92, 92 + len);
					Session k = magic >= 0 && magic < kids.length ? kids[magic] : null;
					for (int i = 0; k == null && i < kids.length; i++)
						if (cstr(p, 4, 81).endsWith(kids[i].name)) k = kids[i];
					record(inner, ip);
					if (k != null) k.handle(inner, ip);
					break;
				}
				default: note("server: ignored message " + id);
			}
		}

		synchronized void send(int id, byte[] p) throws IOException {
			out.writeByte(0);
			out.writeShort(Short.reverseBytes((short) id));
			out.writeInt(Integer.reverseBytes(p.length));
			out.write(p);
			out.flush();
		}

		/**
		 * Waits for the app's data connection, then drains what it sends (talk-back audio). A P2P
		 * session may connect before 58 arrives, so a queued connection is taken unless its peer has
		 * already closed it.
		 */
		boolean openData() throws IOException {
			closeData();
			long end = System.currentTimeMillis() + 20000;
			Socket s;
			do {
				try { s = dataQueue.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS); } catch (InterruptedException e) { s = null; }
				if (s == null) return false;
			} while (!peerOpen(s));
			s.setTcpNoDelay(true);
			data = s;
			Socket ds = s;
			InputStream din = s.getInputStream();
			thread("data-in", () -> {
				byte[] buf = new byte[8192];
				for (int n; (n = din.read(buf)) > 0; ) talkBytes += n;
				if (data == ds) closeData();
			});
			return true;
		}

		/** False, and the socket closed, when the app has already closed its end. */
		boolean peerOpen(Socket s) throws IOException {
			s.setSoTimeout(1);
			try {
				if (s.getInputStream().read() < 0) { closeQuietly(s); return false; }
			} catch (SocketTimeoutException e) {
			} finally {
				if (!s.isClosed()) s.setSoTimeout(0);
			}
			return true;
		}

		void closeData() {
			Socket s = data;
			data = null;
			closeQuietly(s);
		}

		/** Writes one stream packet; a child's packet gets an outer header whose token is the child index. */
		void sendData(int kid, int token, byte[] body) {
			Socket s = data;
			if (s == null) return;
			synchronized (dataLock) { // not the control lock: a blocked data write must not stop replies
				byte[] pkt = head(token, body.length);
				if (kid >= 0) {
					byte[] inner = new byte[28 + body.length];
					System.arraycopy(pkt, 0, inner, 0, 28);
					System.arraycopy(body, 0, inner, 28, body.length);
					body = inner;
					pkt = head(kid, body.length);
				}
				try {
					OutputStream o = s.getOutputStream();
					o.write(pkt);
					o.write(body);
					o.flush();
				} catch (IOException e) {
					if (data == s) closeData();
				}
			}
		}

		byte[] head(int token, int len) {
			byte[] h = new byte[28];
			put32(h, 0, 0xFF5656FF);
			put32(h, 4, len);
			put32(h, 8, token);
			put32(h, 12, sendNo++);
			return h;
		}

		void streamLoop() throws Exception {
			while (!closed && !ctrl.isClosed()) {
				long t0 = System.currentTimeMillis();
				dvr.tick();
				for (Session k : kids) k.tick();
				Thread.sleep(Math.max(10, TICK_MS - (System.currentTimeMillis() - t0)));
			}
		}

		void close() {
			conns.remove(this);
			closeData();
			closeQuietly(ctrl);
		}
	}

	// ---- the recorder itself: one per direct connection, or one per CMS child ------------------

	final class Session {
		final Conn c;
		final int kid;
		final String name;
		volatile boolean logged, talking, backupRun;
		volatile int liveChs, liveChs32, liveAuds, streamType;
		final int[] width = new int[32], height = new int[32], chSeq = new int[64];
		// playback: open mask, mask from 20 (null until one arrives), time, rate in s per s
		volatile boolean pbOpen, backup;
		volatile int pbMask, pbState;
		volatile Integer pb20;
		volatile double pbTime, rate;
		volatile long bkStart, bkEnd;
		int logPage, sysPage, frameNo, ticks;

		Session(Conn c, int kid, String name) { this.c = c; this.kid = kid; this.name = name; }

		void reply(int id, byte[] p) throws IOException {
			if (kid < 0) { c.send(id, p); return; }
			byte[] w = new byte[92 + p.length];
			put32(w, 0, kid);
			putStr(w, 4, name, 81);
			put16(w, 86, id);
			put32(w, 88, p.length);
			System.arraycopy(p, 0, w, 92, p.length);
			c.send(29, w);
		}

		void handle(int id, byte[] p) throws IOException {
			if (id == 2) return; // data ack
			if (id == 3) {
				byte[] acc = shareMem.get(5); // the accounts block, which the app may change with 4
				logged = false;
				for (int i = 0; i < 18 && !logged; i++)
					logged = !cstr(acc, i * 31, 15).isEmpty() && cstr(p, 0, 15).equals(cstr(acc, i * 31, 15))
							&& cstr(p, 15, 15).equals(cstr(acc, i * 31 + 15, 15));
				note(name + " login " + cstr(p, 0, 15) + (logged ? " ok" : " refused"));
				if (logged) sysLog.add(0, new int[] {(int) (System.currentTimeMillis() / 1000), 39});
				reply(82, logged ? new byte[] {0, 1, 1, 2} : new byte[] {1, (byte) 0xFF, 0, 0});
				return;
			}
			if (id == 45) { reply(124, pollReply()); return; }
			if (!logged) { note(name + ": message " + id + " before login ignored"); return; }
			switch (id) {
				case 40: streamType = p.length > 0 ? p[0] : 0; note(name + " stream type " + streamType); break;
				case 48: reply(127, sysInfo()); break;
				case 58:
					if (kid >= 0 || c.openData()) reply(137, status(0));
					else note(name + ": no data connection after 58");
					break;
				case 59: liveChs = liveChs32 = liveAuds = 0; pbOpen = false; break;
				case 60:
					for (int i = 0; i < 16; i++) {
						width[i] = i32(p, 28 + 4 * i);
						height[i] = i32(p, 92 + 4 * i);
						width[16 + i] = i32(p, 176 + 4 * i);
						height[16 + i] = i32(p, 240 + 4 * i);
					}
					// noted before the stream loop sees the channels, so a decoded frame implies the line
					note(name + " live chs " + Integer.toHexString(i32(p, 0)) + " auds " + Integer.toHexString(i32(p, 4)));
					liveChs = i32(p, 0);
					liveAuds = i32(p, 4);
					liveChs32 = i32(p, 304);
					break;
				case 5: {
					byte[] b = shareMem.get(i32(p, 0));
					byte[] r = new byte[1 + (b == null ? 256 : b.length)];
					if (b != null) System.arraycopy(b, 0, r, 1, b.length);
					reply(84, r);
					break;
				}
				case 4: shareMem.put(i32(p, 0), Arrays.copyOfRange(p, 4, p.length)); reply(83, status(0)); break;
				case 6: reply(85, status(0)); break;
				case 17: {
					int aid = i32(p, 4);
					byte[] b = addMem.getOrDefault(aid, new byte[256]), r = new byte[13 + b.length];
					put32(r, 1, 1);
					put32(r, 5, aid);
					put32(r, 9, b.length);
					System.arraycopy(b, 0, r, 13, b.length);
					reply(97, r);
					break;
				}
				case 16: addMem.put(i32(p, 4), Arrays.copyOfRange(p, 12, Math.min(p.length, 12 + Math.max(0, i32(p, 8))))); reply(16, status(0)); break;
				case 18: reply(98, status(0)); break;
				case 13: note(name + " PTZ key " + u16(p, 1) + " state " + p[0] + " ch " + u16(p, 3) + " param " + i32(p, 5)); break;
				case 11:
					talking = i32(p, 0) == 0;
					note(name + " talk-back " + (talking ? "start" : "stop"));
					reply(90, status(0));
					break;
				case 43: alarmOut = (i32(p, 0) & 0xFFFFFFFFL) | (long) i32(p, 4) << 32; note(name + " alarm out " + Long.toHexString(alarmOut)); break;
				case 44: { byte[] r = new byte[3]; put16(r, 1, (int) alarmOut); reply(123, r); break; }
				case 47:
					note(name + " reboot");
					reply(126, status(0));
					if (kid < 0) thread("reboot", () -> { Thread.sleep(1000); c.close(); });
					break;
				case 53: reply(132, log(p)); break;
				case 54: reply(133, status(openPlayback(p) ? 0 : 1)); break;
				case 55: pbOpen = backup = false; pbState = PB_STOP_STATE; note(name + " playback closed"); reply(134, status(0)); break;
				case 57: pbCmd(i32(p, 0) & 0xFFFF, i32(p, 8)); reply(136, status(0)); break;
				case 20: pb20 = i32(p, 0); break;
				case 66: case 67: case 68: push(id, p); break;
				default: note(name + ": ignored message " + id);
			}
		}

		byte[] sysInfo() {
			byte[] r = new byte[141];
			putStr(r, 1, "STANDIN-DVR", 20);
			putStr(r, 21, "SD0001", 30);
			put16(r, 51, 1);
			put16(r, 53, 100);
			r[55] = (byte) cameras;
			r[56] = (byte) cameras;
			r[57] = 4;
			r[58] = 2;
			r[59] = (byte) cameras;
			r[60] = 1;
			r[61] = 1;
			r[62] = (byte) custCode; // dwAddFields @75 and dwAddFields2 @87 stay 0: no RTSP, not an IP camera
			return r;
		}

		byte[] pollReply() {
			long sec = System.currentTimeMillis() / 1000;
			int all = cameras >= 16 ? 0xFFFF : (1 << cameras) - 1;
			byte[] r = new byte[69];
			put16(r, 3, 1 << (int) (sec / 7 % cameras)); // motion moves over the cameras
			put16(r, 5, 1 << (int) (sec / 5 % 4)); // one of 4 alarm inputs on at a time
			put16(r, 7, (int) alarmOut);
			put16(r, 11, 2);
			put16(r, 13, all); // PTZ on every camera
			r[15] = 1; r[16] = 8; r[17] = 1; r[18] = 8; r[19] = 1; r[20] = 8;
			put32(r, 25, pbState);
			r[29] = (byte) (pbOpen ? 1 : 0);
			return r;
		}

		/** 53: event log (16-byte records) or system log (8-byte records) with a page cursor. */
		byte[] log(byte[] p) {
			boolean ev = p[0] != 0;
			int act = i32(p, 2), n = Math.max(1, Math.min(i32(p, 6) <= 0 ? 11 : i32(p, 6), 11)), mask = p.length > 14 ? p[14] & 0xFF : 0;
			List<int[]> src = new ArrayList<>();
			if (ev) { for (int[] e : events) if (mask == 0 || (e[2] & mask) != 0) src.add(e); }
			else synchronized (sysLog) { src.addAll(sysLog); }
			int page = ev ? logPage : sysPage;
			page = p[1] != 0 || act == 1 ? 0 : act == 2 ? (page + 1) * n < src.size() ? page + 1 : page : act == 4 ? Math.max(0, page - 1) : page;
			if (ev) logPage = page; else sysPage = page;
			int from = Math.min(page * n, src.size()), rows = Math.min(n, src.size() - from);
			byte[] r = new byte[6 + rows * (ev ? 16 : 8)];
			r[1] = (byte) (ev ? 1 : 0);
			put32(r, 2, rows);
			for (int i = 0; i < rows; i++) {
				int[] e = src.get(from + i);
				int o = 6 + i * (ev ? 16 : 8);
				put32(r, o, e[0]);
				if (ev) {
					put16(r, o + 8, e[1]);
					r[o + 10] = (byte) e[2];
					r[o + 11] = (byte) e[1];
					r[o + 13] = 5;
					r[o + 14] = 1;
				} else put16(r, o + 4, e[1]);
			}
			note(name + (ev ? " event" : " system") + " log page " + page + ": " + rows + " rows");
			return r;
		}

		/** 54: by event (log record with 0x80), by time (type 0x0F, channel mask), or backup (pb_flag @56). */
		boolean openPlayback(byte[] p) {
			int type = p.length > 10 ? p[10] & 0xFF : 0;
			backup = backupRun = false;
			pb20 = null;
			rate = 0;
			pbState = PB_PAUSE_STATE;
			if ((type & 0x80) != 0) {
				pbMask = 1 << (u16(p, 8) & 31);
				pbTime = i32(p, 0) & 0xFFFFFFFFL;
			} else {
				pbMask = u16(p, 8) | u16(p, 14) << 16;
				pbTime = tmToEpoch(p, 16);
				if (p.length >= 60 && i32(p, 56) == 1) {
					backup = true;
					bkStart = (long) pbTime;
					bkEnd = bkStart + Math.max(1, i32(p, 52));
				}
			}
			pbOpen = pbMask != 0;
			note(name + (backup ? " backup" : " playback") + " open chs " + Integer.toHexString(pbMask) + " from " + (long) pbTime
					+ (backup ? " to " + bkEnd : ""));
			return pbOpen;
		}

		void pbCmd(int cmd, int speed) {
			switch (cmd) {
				case 0: rate = 0; pbState = PB_STOP_STATE; break;
				case 2: rate = 1; pbState = PB_PLAY_STATE; break;
				case 3: rate = 0; pbState = PB_PAUSE_STATE; break;
				case 4: rate = speed > 0 ? 1 << speed : rate >= 2 ? Math.min(rate * 2, 32) : 2; pbState = PB_PLAY_STATE; break;
				case 5: rate = rate > 0 && rate < 1 ? Math.max(rate / 2, 0.125) : 0.5; pbState = PB_PLAY_STATE; break;
				case 6: rate = rate <= -2 ? Math.max(rate * 2, -32) : -2; pbState = PB_PLAY_STATE; break;
				default: // go back / step: one frame from the current time, then pause
					rate = 0;
					pbState = PB_PAUSE_STATE;
					if (pbOpen && !backup) { sendPlayback(); pbTime += 1; }
			}
			note(name + " playback cmd " + cmd + " speed " + speed + " rate " + rate);
			if (cmd == 2 && backup && !backupRun) {
				backupRun = true;
				thread("backup", this::runBackup);
			}
		}

		/** Each selected channel from start to end + 1 s, one key frame per second, 25 ms apart. */
		void runBackup() throws InterruptedException {
			for (long t = bkStart; t <= bkEnd + 1 && backup && pbOpen; t++) {
				for (int ch = 0; ch < 32; ch++) {
					if ((pbMask >> ch & 1) == 0) continue;
					video(0x80000000, ch, t, 0, 160, 120);
					Thread.sleep(25);
				}
			}
			note(name + " backup sent");
			backupRun = false;
		}

		int mask() {
			return pbOpen ? pbMask & (pb20 == null ? -1 : pb20) : liveChs;
		}

		void sendPlayback() {
			int m = mask();
			for (int ch = 0; ch < 32; ch++)
				if ((m >> ch & 1) != 0 && ch < cameras) video(0x80000000, ch, (long) pbTime, (int) ((pbTime % 1) * 1000), 320, 240);
		}

		void tick() {
			if (c.data == null || !logged) return;
			long now = System.currentTimeMillis();
			if (pbOpen) {
				if (backup || rate == 0) return;
				sendPlayback();
				pbTime = Math.max(0, pbTime + rate * TICK_MS / 1000.0);
				return;
			}
			for (int ch = 0; ch < Math.min(cameras, 32); ch++)
				if ((liveChs >> ch & 1) != 0) video(0, ch, now / 1000, (int) (now % 1000), width[ch], height[ch]);
			if (liveAuds != 0) audio(Integer.numberOfTrailingZeros(liveAuds), now);
			if (liveChs != 0 && ticks++ % 5 == 0) gps(now / 1000);
		}

		/** Stream packet body: 92-byte frame header, 32-byte sub-header, payload. */
		byte[] frame(int ch, int streamType, int frameType, int enc, int encSize, long sec, int ms, byte[] payload) {
			int fl = payload.length + 32;
			if (fl == 100) fl = (payload = Arrays.copyOf(payload, payload.length + 1)).length + 32; // 100 means GPS
			byte[] b = new byte[92 + fl];
			putStr(b, 0, "pteeeld", 8);
			b[8] = 0x08;
			b[9] = (byte) ch;
			b[10] = (byte) ch;
			putStr(b, 11, title(ch), 9);
			b[22] = (byte) streamType;
			b[23] = (byte) frameType;
			b[24] = (byte) enc;
			b[25] = (byte) encSize;
			b[26] = b[27] = 5;
			put32(b, 28, fl);
			put32(b, 40, sec);
			put32(b, 44, ms);
			put32(b, 64, ++chSeq[ch & 63]);
			put32(b, 68, frameNo);
			System.arraycopy(payload, 0, b, 124, payload.length);
			return b;
		}

		void video(int token, int ch, long sec, int ms, int w, int h) {
			w = w <= 0 ? 320 : Math.max(64, Math.min(352, w)) & ~15; // small sizes: I_PCM frames are raw
			h = h <= 0 ? 240 : Math.max(48, Math.min(288, h)) & ~15;
			byte[] au = H264.frame(w, h, ch, frameNo++, sec);
			c.sendData(kid, token, frame(ch, 2, 1, 16, 0, sec, ms, au));
		}

		/** 200 ms of a 440 Hz tone (channel-shifted), raw 16-bit PCM at 8 kHz (enc 0x83). */
		void audio(int ch, long now) {
			byte[] pcm = new byte[3200];
			double f = 440 + 110 * ch;
			for (int i = 0; i < 1600; i++) {
				double t = (now * 8 + i) / 8000.0;
				put16(pcm, 2 * i, (int) (6000 * Math.sin(2 * Math.PI * f * t)));
			}
			c.sendData(kid, 0, frame(ch, 1, 0, 0x83, 8, now / 1000, (int) (now % 1000), pcm));
		}

		/** A $GPRMC sentence along a small circle, as a type-3 packet with frame length 100. */
		void gps(long sec) {
			double a = (sec - startSec) / 60.0, lat = 2503.0 + 0.5 * Math.sin(a), lon = 12131.0 + 0.5 * Math.cos(a);
			Calendar u = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			u.setTimeInMillis(sec * 1000);
			String s = String.format(Locale.ROOT, "GPRMC,%02d%02d%02d.00,A,%.4f,N,%.4f,E,12.0,%.1f,%02d%02d%02d,,,A",
					u.get(Calendar.HOUR_OF_DAY), u.get(Calendar.MINUTE), u.get(Calendar.SECOND), lat, lon,
					(Math.toDegrees(a) + 90) % 360, u.get(Calendar.DAY_OF_MONTH), u.get(Calendar.MONTH) + 1, u.get(Calendar.YEAR) % 100);
			int cs = 0;
			for (char ch : s.toCharArray()) cs ^= ch;
			byte[] b = new byte[192];
			putStr(b, 0, "pteeeld", 8);
			b[22] = 3;
			b[23] = 16;
			put32(b, 28, 100);
			put32(b, 40, sec);
			putStr(b, 92, "$" + s + String.format("*%02X", cs), 99);
			c.sendData(kid, 0, b);
		}

		/** 66 register / 67 unregister / 68 status; the token is the last 1024 bytes, its length just before. */
		void push(int id, byte[] p) throws IOException {
			int L = p.length, n = L >= 1026 ? Math.min(u16(p, L - 1026), 1024) : 0;
			String token = n > 0 ? new String(p, L - 1024, n, StandardCharsets.ISO_8859_1) : "";
			if (id == 66) tokens.add(token);
			if (id == 67) tokens.remove(token);
			note(name + " push " + (id == 66 ? "register" : id == 67 ? "unregister" : "status") + " token length " + n);
			if (id == 68) reply(149, status(tokens.contains(token) ? 3 : 1));
			else reply(id == 66 ? 147 : 148, status(n > 0 ? 0 : 1));
		}
	}

	// ---- a tiny H.264 encoder: one IDR access unit (SPS, PPS, slice) of I_PCM macroblocks ---------

	public static final class H264 {
		static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
				"101101111001001", "111100111001111", "111100111101111", "111001001010010", "111101111101111", "111101111001111"};
		final ByteArrayOutputStream o = new ByteArrayOutputStream();
		int acc, n;

		void u(int bits, int v) {
			for (int i = bits - 1; i >= 0; i--) {
				acc = acc << 1 | (v >> i & 1);
				if (++n == 8) { o.write(acc); acc = n = 0; }
			}
		}
		void ue(int v) { int len = 32 - Integer.numberOfLeadingZeros(v + 1); u(len - 1, 0); u(len, v + 1); }
		void align() { while (n != 0) u(1, 0); }
		void trailing() { u(1, 1); align(); }

		/** Start code, NAL header, then the RBSP with emulation-prevention bytes. */
		static void nal(ByteArrayOutputStream out, int header, H264 rbsp) {
			out.write(0); out.write(0); out.write(0); out.write(1); out.write(header);
			int zeros = 0;
			for (byte b : rbsp.o.toByteArray()) {
				if (zeros >= 2 && (b & 0xFF) <= 3) { out.write(3); zeros = 0; }
				out.write(b);
				zeros = b == 0 ? zeros + 1 : 0;
			}
		}

		public static byte[] frame(int w, int h, int ch, int count, long sec) {
			ByteArrayOutputStream out = new ByteArrayOutputStream(w * h * 3 / 2 + 1024);
			H264 sps = new H264();
			sps.u(8, 66); sps.u(8, 0); sps.u(8, 30); // baseline, level 3.0
			sps.ue(0); sps.ue(0); sps.ue(2); sps.ue(0); sps.u(1, 0); // sps id, frame_num bits 4, poc type 2, no refs
			sps.ue(w / 16 - 1); sps.ue(h / 16 - 1);
			sps.u(1, 1); sps.u(1, 1); sps.u(1, 0); sps.u(1, 0); sps.trailing(); // frame only, 8x8 inference, no crop, no vui
			nal(out, 0x67, sps);
			H264 pps = new H264();
			pps.ue(0); pps.ue(0); pps.u(1, 0); pps.u(1, 0); pps.ue(0); pps.ue(0); pps.ue(0); // CAVLC, one slice group
			pps.u(1, 0); pps.u(2, 0); pps.ue(0); pps.ue(0); pps.ue(0); // qp/qs/chroma offsets 0 (se(0) = ue(0))
			pps.u(1, 1); pps.u(1, 0); pps.u(1, 0); pps.trailing(); // deblocking control present
			nal(out, 0x68, pps);
			// picture: moving diagonal bars, channel tint, "ch counter" in digits at the top left
			byte[] y = new byte[w * h];
			for (int j = 0; j < h; j++)
				for (int i = 0; i < w; i++) y[j * w + i] = (byte) (40 + ((i + j + count * 6) >> 4 & 7) * 22);
			String text = (ch + 1) + " " + count + " " + sec % 100000;
			for (int k = 0; k < text.length(); k++) {
				char d = text.charAt(k);
				for (int py = 0; py < 28; py++)
					for (int px = 0; px < 16; px++) {
						int X = 4 + k * 16 + px, Y = 4 + py;
						if (X >= w || Y >= h) continue;
						boolean on = d != ' ' && px >= 2 && px < 14 && py >= 4 && py < 24
								&& FONT[d - '0'].charAt((py - 4) / 4 * 3 + (px - 2) / 4) == '1';
						y[Y * w + X] = (byte) (on ? 235 : 16);
					}
			}
			int cb = 90 + 40 * (ch % 3), cr = 90 + 40 * (ch / 3 % 3);
			H264 s = new H264();
			s.ue(0); s.ue(7); s.ue(0); s.u(4, 0); s.ue(count & 1); // first mb, I slice, pps, frame_num, idr_pic_id
			s.u(1, 0); s.u(1, 0); s.ue(0); s.ue(1); // ref pic marking, qp delta 0, deblocking off
			for (int my = 0; my < h / 16; my++)
				for (int mx = 0; mx < w / 16; mx++) {
					s.ue(25); // I_PCM
					s.align();
					for (int j = 0; j < 16; j++) s.o.write(y, (my * 16 + j) * w + mx * 16, 16);
					for (int k = 0; k < 128; k++) s.o.write(k < 64 ? cb : cr);
				}
			s.trailing();
			nal(out, 0x65, s);
			return out.toByteArray();
		}
	}
}
