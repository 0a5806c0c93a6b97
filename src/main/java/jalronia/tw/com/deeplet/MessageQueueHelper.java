package jalronia.tw.com.deeplet;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Control messages a CMS server's connection receives for its children, one FIFO per server name
 * and magic number; the child's connection polls its own. A FIFO keeps the newest MAX_QUEUED.
 */
class MessageQueueHelper {
	private static final int MAX_QUEUED = 64;
	private static final MessageQueueHelper m_instance = new MessageQueueHelper();
	private static final HashMap<String, ArrayDeque<Message_Tag>> m_queues = new HashMap<String, ArrayDeque<Message_Tag>>();

	static MessageQueueHelper sharedInstance() {
		return m_instance;
	}

	private static String key(String server, int magic) {
		return magic + "/" + server;
	}

	static boolean canGetRecvMessage(String server, int magic) {
		synchronized (m_queues) {
			ArrayDeque<Message_Tag> q = m_queues.get(key(server, magic));
			return q != null && !q.isEmpty();
		}
	}

	/** Stores a copy, as the caller reuses msg. */
	static void putRecvMessage(String server, Message_Tag msg, int magic) {
		Message_Tag copy = new Message_Tag();
		copy.cmd = msg.cmd;
		copy.bAck = msg.bAck;
		copy.param_len = Math.max(0, Math.min(msg.param_len, Math.min(msg.param.length, copy.param.length)));
		System.arraycopy(msg.param, 0, copy.param, 0, copy.param_len);
		synchronized (m_queues) {
			ArrayDeque<Message_Tag> q = m_queues.get(key(server, magic));
			if (q == null)
				m_queues.put(key(server, magic), q = new ArrayDeque<Message_Tag>());
			if (q.size() >= MAX_QUEUED)
				q.poll();
			q.add(copy);
		}
	}

	private static Message_Tag take(String server, int magic) {
		synchronized (m_queues) {
			ArrayDeque<Message_Tag> q = m_queues.get(key(server, magic));
			return q == null ? null : q.poll();
		}
	}

	/** Moves the oldest message into out; param is cut to out's size. Nothing queued: out stays. */
	static void getRecvMessage(String server, Message_Tag out, int magic) {
		Message_Tag m = take(server, magic);
		if (m == null)
			return;
		out.cmd = m.cmd;
		out.bAck = m.bAck;
		out.param_len = Math.min(m.param_len, out.param.length);
		System.arraycopy(m.param, 0, out.param, 0, out.param_len);
	}

	static void getRecvMessage(String server, Message_Small_Tag out, int magic) {
		Message_Tag m = take(server, magic);
		if (m == null)
			return;
		out.cmd = m.cmd;
		out.bAck = m.bAck;
		out.param_len = Math.min(m.param_len, out.param.length);
		System.arraycopy(m.param, 0, out.param, 0, out.param_len);
	}
}
