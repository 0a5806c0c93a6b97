/*
 * Puts video frames from several devices on one shared timeline and merges them into a global list
 * sorted by that time. putVideoData first gives each frame a synchronized time based on the first
 * device in the sync list and registers its device. It then waits while that device's own queue is
 * full and appends the frame to both that queue and the global list. Frames leave through the two
 * delete methods, and removeDeviceFromVSyncList drops a device from every structure. Two
 * ReentrantLocks guard the two linked lists, the global list is guarded by its own monitor, and
 * init must run first because the global-list methods do nothing while that list is null.
 */
package jalronia.tw.com.deeplet;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSynchronization extends Thread
{
	/**
	 * Guards the Device_List_Tag chain from m_devList_head to m_devList_tail.
	 */
	static final ReentrantLock g_dev_list_Lock = new ReentrantLock();
	private static Device_List_Tag m_devList_head = null;
	private static Device_List_Tag m_devList_tail = null;
	
	/**
	 * Per-device limit: updateDevListQueue makes a producer wait while its device already has this
	 * many frames queued.
	 */
	static final int MAX_VIDEO_QUEUE_SIZE = 2;
	/**
	 * Frames sorted by m_vsync_time. It is null until init, and each access synchronizes on the
	 * list itself.
	 */
	static ArrayList<Frame> m_video_list = null;
	/**
	 * Guards the DeviceSyncInfo chain and each node's vdo_queue. It is reentrant, so
	 * updateDevListQueue can hold it while addFrameToVideoQueue locks it again.
	 */
	static final ReentrantLock syncInfo_list_Lock = new ReentrantLock();
	private static DeviceSyncInfo m_devSync_head = null;
	private static DeviceSyncInfo m_devSync_tail = null;
	
	private static VideoSyncPutVideoToQueue videoSyncPutVideoToQueue = null;
	
	/**
	 * Safe to repeat: the list and the worker thread are created only when missing, so a new
	 * worker starts only after stopPutVideo has cleared the old reference.
	 */
	public static void init() {
		if ( null == m_video_list) {
			m_video_list = new ArrayList<Frame>();
		}
		
		if ( null == videoSyncPutVideoToQueue) {
			videoSyncPutVideoToQueue = new VideoSyncPutVideoToQueue();
			videoSyncPutVideoToQueue.start();
		}
	}
	
	/**
	 * Does no locking of its own; callers hold g_dev_list_Lock. node.next is not reset, so the
	 * node should arrive with next null.
	 */
	public static void ADD_TO_TAIL(Device_List_Tag node) {
		Device_List_Tag tmp;
		
		if (node == null)
			return;

		if (m_devList_tail != null)
			m_devList_tail.next = node;
		else
			m_devList_head = node;

		node.prev = m_devList_tail;
		m_devList_tail = node;
		// walks the list without using the result
		tmp = m_devList_head;
		while (tmp != null){
			tmp = tmp.next;
		}
	}
	
	/**
	 * Unlinks by pointing the neighbours at each other, or by moving head or tail when the node is
	 * at an end. The removed node keeps its own links.
	 */
	public static void DEL_FROM_LIST(Device_List_Tag node) {
		if (node == null)
			return;

		if (node.prev != null)
			node.prev.next = node.next;
		else
			m_devList_head = node.next;

		if (node.next != null)
			node.next.prev = node.prev;
		else
			m_devList_tail = node.prev;
		
	}
	
	/**
	 * Same append for the sync chain; callers hold syncInfo_list_Lock.
	 */
	public static void ADD_TO_TAIL(DeviceSyncInfo node) {
		DeviceSyncInfo tmp;
		if (node == null)
			return;

		if (m_devSync_tail != null)
			m_devSync_tail.next = node;
		else
			m_devSync_head = node;

		node.prev = m_devSync_tail;
		m_devSync_tail = node;
		// walks the list without using the result
		tmp = m_devSync_head;
		while (tmp != null){
			tmp = tmp.next;
		}
	}
	
	public static void DEL_FROM_LIST(DeviceSyncInfo node) {
		if (node == null)
			return;

		if (node.prev != null)
			node.prev.next = node.next;
		else
			m_devSync_head = node.next;

		if (node.next != null)
			node.next.prev = node.prev;
		else
			m_devSync_tail = node.prev;
	}
	
	/**
	 * Computes frame.m_vsync_time as offset plus pts. The offset lines each device up with the
	 * head device's last time.
	 */
	private static int updateDevListData(Frame frame) {
		DeviceSyncInfo p_dev;
		float offset, time;
		Device_List_Tag p_dev_list = null;
		
		syncInfo_list_Lock.lock();
		p_dev = m_devSync_head;
		while (p_dev != null) {
			if (p_dev.m_dev_name.equals(frame.m_devName)) {
				break;
			}
			p_dev = p_dev.next;
		}
		if (p_dev == null) {
			if (m_devSync_head == null) {
				offset = 0;
				time = frame.m_pts;
			} else {
				// A new device's first frame is mapped onto the head's last time. Example: head
				// last time 100, pts 40 gives offset 60 and time 100.
				offset = m_devSync_head.m_last_time - frame.m_pts;
				time = frame.m_pts + offset;
			}
			p_dev = new DeviceSyncInfo(frame.m_devName, time, offset);
			ADD_TO_TAIL(p_dev);
		} else {
			// The head keeps its offset. Other devices re-derive it but replace it only on a
			// change of more than 5: with a stored 60, a new 63 is ignored and a new 66 replaces
			// it.
			if (m_devSync_head != p_dev) {
				offset = m_devSync_head.m_last_time - frame.m_pts;
				if (offset > (p_dev.m_offset + 5) || offset < (p_dev.m_offset - 5)) {
					p_dev.m_offset = offset;
				}
			}
		}
		if(p_dev != null) {
			p_dev.m_last_time = p_dev.m_offset + frame.m_pts;
			frame.m_vsync_time = p_dev.m_offset + frame.m_pts;
		}
		syncInfo_list_Lock.unlock();
		
		// The device-list lock is taken only after the sync lock is released, so this method never
		// holds both at once.
		g_dev_list_Lock.lock();
		p_dev_list = m_devList_head;
		while (p_dev_list != null) {
			if (p_dev_list.m_dev_name.equals(frame.m_devName)) {
				break;
			}
			p_dev_list = p_dev_list.next;
		}
		if (p_dev_list == null) {
			p_dev_list = new Device_List_Tag();
			p_dev_list.m_dev_name = frame.m_devName;
			ADD_TO_TAIL(p_dev_list);
		}
		g_dev_list_Lock.unlock();
		return 0;
	}

	/**
	 * Counts by walking the chain under the lock; a null device counts as 0.
	 */
	private static int getVideoQueueSize(DeviceSyncInfo p_dev) {
		Video_Queue_Tag video_queue = null;
		int size = 0;
		
		syncInfo_list_Lock.lock();
		if (p_dev != null) {
			video_queue = p_dev.vdo_queue;
			while (video_queue != null) {
				size = size + 1;
				video_queue = video_queue.next;
			}
		}
		syncInfo_list_Lock.unlock();
		return size;
	}

	/**
	 * Appends at the tail of the device's queue. If the device is not in the sync list, the frame
	 * is not queued.
	 */
	private static void addFrameToVideoQueue(Frame frame) {
		DeviceSyncInfo p_dev;
		Video_Queue_Tag video_queue = null;
		
		syncInfo_list_Lock.lock();
		p_dev = m_devSync_head;
		while (p_dev != null) {
			if (p_dev.m_dev_name.equals(frame.m_devName)) {
				break;
			}
			p_dev = p_dev.next;
		}
		
		if (p_dev != null) {
			video_queue = p_dev.vdo_queue;
			while (video_queue != null && video_queue.next != null) {
				video_queue = video_queue.next;
			}

			if (video_queue == null) {
				video_queue = new Video_Queue_Tag();
				video_queue.frame = frame;
				p_dev.vdo_queue = video_queue;
			} else {
				video_queue.next = new Video_Queue_Tag();
				video_queue.next.frame = frame;
			}
		}
		syncInfo_list_Lock.unlock();
	}
	
	/**
	 * Matches by identity. Removing the first entry moves vdo_queue to the next entry.
	 */
	public static void deleteFrameFromVideoQueue(Frame frame) {
		DeviceSyncInfo p_dev;
		Video_Queue_Tag p_video_queue_prev = null;
		Video_Queue_Tag p_video_queue_current = null;
		
		syncInfo_list_Lock.lock();
		p_dev = m_devSync_head;
		while (p_dev != null) {
			if (p_dev.m_dev_name.equals(frame.m_devName)) {
				break;
			}
			p_dev = p_dev.next;
		}
		
		if (p_dev != null) {
			p_video_queue_prev = p_dev.vdo_queue;
			p_video_queue_current = p_dev.vdo_queue;
			while (p_video_queue_current != null) {
				if (p_video_queue_current.frame == frame) {
					if (p_video_queue_current == p_video_queue_prev) {
						p_dev.vdo_queue = p_dev.vdo_queue.next;
					} else {
						p_dev.vdo_queue.next = null;
					}
					break;
				}
				p_video_queue_current = p_video_queue_current.next;
			}
		}
		syncInfo_list_Lock.unlock();
	}
	
	/**
	 * Identity match; only the first occurrence is removed, and nothing happens before init.
	 */
	public static void deleteFrameFromGlobalVideoQueue(Frame frame) {
		if ( null == m_video_list) {
			return;
		}
		
		synchronized(m_video_list) {
			int size = m_video_list.size(), i;
			
			for (i = 0 ; i < size ; i++) {
				Frame queued_frame = m_video_list.get(i);
				if (queued_frame == frame) {
					m_video_list.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Scans from the back and inserts after the first entry found with an earlier or equal time or
	 * from the same device, so each device's frames keep their order. Example: times 10, 20, 30
	 * and a new 25 gives 10, 20, 25, 30. If no entry matches, including on an empty list, the
	 * frame is appended.
	 */
	private static void addFrameToGlobalVideoQueue(Frame frame) {
		if ( null == m_video_list) {
			return;
		}
		
		boolean inserted = false;
		synchronized(m_video_list) {
			int i, size = m_video_list.size();
			for (i = size - 1; i >= 0; i--) {
				if (m_video_list.get(i).m_vsync_time <= frame.m_vsync_time
						|| m_video_list.get(i).m_devName
								.equals(frame.m_devName)) {
					m_video_list.add(i + 1, frame);
					inserted = true;
					break;
				}
			}

			if (inserted == false) {
				m_video_list.add(frame);
			}
		}
	}
	
	/**
	 * Empties only the global list; per-device queues keep their nodes.
	 */
	public static void removeGlobalVideoQueueFrame() {
		if ( null == m_video_list) {
			return;
		}
		
		synchronized(m_video_list) {
			m_video_list.clear();
		}
	}
	
	private static void removeGlobalVideoQueue(String devName) {
		if ( null == m_video_list) {
			return;
		}
		
		int i, size;
		
		ArrayList<Integer> idx = new ArrayList<Integer>();
		synchronized(m_video_list) {
			size = m_video_list.size();
			for (i = 0; i < size; i++) {
				if (devName.equals(m_video_list.get(i).m_devName)) {
					idx.add(i);
				}
			}
			
			// Goes from the last collected index to the first, so each removal leaves the lower
			// indices still pointing at the same frames.
			for (i = idx.size() - 1; i >= 0; i--) {
				m_video_list.remove(m_video_list.get(idx.get(i)));
			}
		}
		idx.clear();
	}
	
	/**
	 * Reads without removing; returns null when the list is empty or not yet created.
	 */
	public static Frame getFirstFrameFromGlobalVideoQueue() {
		Frame frame = null;
		
		if ( null == m_video_list) {
			return null;
		}
		
		synchronized(m_video_list) {
			if (m_video_list.size() > 0) {
				frame = m_video_list.get(0);
			}
		}
		return frame;
	}
	
	/**
	 * If the device is missing, the size is 0, so the wait loop exits before reading m_isClose and
	 * no frame is queued.
	 */
	private static void updateDevListQueue(Frame frame) {
		DeviceSyncInfo p_dev = null;

		syncInfo_list_Lock.lock();
		p_dev = m_devSync_head;
		while (p_dev != null) {
			if (p_dev.m_dev_name.equals(frame.m_devName)) {
				break;
			}
			p_dev = p_dev.next;
		}
		syncInfo_list_Lock.unlock();
		
		// wait while the queue is full and the device is still open
		while (getVideoQueueSize(p_dev) == MAX_VIDEO_QUEUE_SIZE && p_dev.m_isClose == false) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and drops the frame without queuing it.
				Thread.currentThread().interrupt();
				return;
			}
		}

		// m_isClose is checked again under the lock, so a device closed during the wait gets
		// nothing. The lock is held across both adds so the two queues change together.
		syncInfo_list_Lock.lock();
		if (p_dev != null && p_dev.m_isClose == false) {
			addFrameToVideoQueue(frame);
			addFrameToGlobalVideoQueue(frame);
		}
		syncInfo_list_Lock.unlock();
	}

	private static void removeSyncDeviceInfoNode(String devName) {
		DeviceSyncInfo p_dev = null;
		
		syncInfo_list_Lock.lock();
		p_dev = m_devSync_head;
		while (p_dev != null) {
			if (p_dev.m_dev_name.equals(devName)) {
				break;
			}
			p_dev = p_dev.next;
		}
		
		if (p_dev != null) {
			DEL_FROM_LIST(p_dev);
		}
		syncInfo_list_Lock.unlock();
	}
	
	private static void removeDevNode(String devName) {
		Device_List_Tag p_dev_list = null;

		g_dev_list_Lock.lock();
		p_dev_list = m_devList_head;
		while (p_dev_list != null) {
			if (p_dev_list.m_dev_name.equals(devName)) {
				break;
			}
			p_dev_list = p_dev_list.next;
		}
		if (p_dev_list != null) {
			DEL_FROM_LIST(p_dev_list);
		}
		g_dev_list_Lock.unlock();
	}
	
	/**
	 * Takes no lock; the caller must hold syncInfo_list_Lock.
	 */
	private static DeviceSyncInfo findDeviceInfo(String devName) {
		boolean found = false;
		DeviceSyncInfo p_dev = null, pprev = null;
		
		p_dev = m_devSync_head;
		while (p_dev != null) {
			if (p_dev.m_dev_name.equals(devName)) {
				found = true;
				break;
			}
			pprev = p_dev;
			p_dev = p_dev.next;
		}
		
		if (found == true) {
			return p_dev;
		} else {
			return null;
		}
	}
	
	/**
	 * updateDevListData returns 0, so every frame goes on to the queueing step.
	 */
	public static void putVideoData(Frame frame) {
		if (updateDevListData(frame) >= 0) {
			updateDevListQueue(frame);
		}
	}

	public static void removeDeviceFromVSyncList(String devName) {
		DeviceSyncInfo p_dev = null;
		
		syncInfo_list_Lock.lock();
		p_dev = findDeviceInfo(devName);
		if (p_dev == null) {
			syncInfo_list_Lock.unlock();
			return ;
		}
		
		// Marking the device closed under the lock ends any producer waiting in
		// updateDevListQueue. Only after that is it removed from the global list, then the device
		// list, then the sync list.
		p_dev.vdo_queue = null;
		p_dev.m_isClose = true;
		p_dev.m_last_time = 0;
		p_dev.m_offset = 0;
		syncInfo_list_Lock.unlock();
		
		//remove from global video queue
		removeGlobalVideoQueue(devName);
		//remove from device list
		removeDevNode(devName);
		//remove from sync info list
		removeSyncDeviceInfoNode(devName);
	}
	
	/**
	 * Stops the worker, then clears the reference so a later init can start a new one.
	 */
	public static void stopPutVideo() {
		Log.i("stopPutVideo", "****stopPutVideo");
		if ( null != videoSyncPutVideoToQueue) {
			videoSyncPutVideoToQueue.stopPutVideo();
			videoSyncPutVideoToQueue = null;
		}
	}
}
