/*
 * Three static bounded blocking queues, shared across threads, for video frames, audio frames and
 * byte arrays, with capacities 20, 20 and 30. When a queue is full, put blocks and offer returns
 * false.
 */
package jalronia.tw.com.deeplet;

import java.util.concurrent.ArrayBlockingQueue;

public class FrameReceiveQueue {
	final static int MAX_VIDEO_QUEUE_SIZE = 20;
	final static int MAX_AUDIO_QUEUE_SIZE = 20;		
	final static int BACKUP_QUEUE_SIZE = 30;
	
	static ArrayBlockingQueue<Frame> m_videoQueue = new ArrayBlockingQueue<Frame>(MAX_VIDEO_QUEUE_SIZE);
	static ArrayBlockingQueue<AudioFrame> m_audioQueue = new ArrayBlockingQueue<AudioFrame>(MAX_AUDIO_QUEUE_SIZE);
	
	static ArrayBlockingQueue<byte[]> m_backupQueue = new ArrayBlockingQueue<byte[]>(BACKUP_QUEUE_SIZE);

}
