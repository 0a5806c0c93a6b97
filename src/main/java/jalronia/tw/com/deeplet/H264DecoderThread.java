/*
 * Runs a background thread that takes frames from FrameReceiveQueue.m_videoQueue, decodes each one
 * with H264Decoder into one shared RGB_565 pixel buffer, and posts bitmaps with title and
 * timestamp messages to DeviceView handlers. In run(), the thread waits while the queue is empty
 * and filters frames by channel and device. It then applies a key-frame and posted-frame-count
 * gate, reinitialises a slot's decoder when the encoding size, format or standard changes,
 * decodes, and calls Refresh or Refresh_MultipleDevice. m_msgFrameQueueCount rises with each post
 * and falls through decreaseMsgFrameCount, which forms a feedback limit. free() sets the stop flag
 * and wakes the thread, and run() then releases the decoders and nulls all state.
 */
package jalronia.tw.com.deeplet;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

class H264DecoderThread extends Thread {

	/**
	 * Bounds the channel indices that run() accepts and sizes every per-slot array. A slot is the
	 * channel number in single mode or the searchPosition result in multiple mode.
	 */
	private final static int MAX_CH=64;
	private final static int MAX_VW=64;
	private byte m_pixel[]=null;

	/**
	 * Holds the size passed to InitDecoder and used for each slot's Bitmap. It is replaced by the
	 * decoder's output size after a successful decode.
	 */
	private int m_give_width[]=null;
	private int m_give_height[]=null;
	/**
	 * One-element arrays so that DecoderNal can write the decoded width and height back to the
	 * caller.
	 */
	private int m_out_width[]=null;
	private int m_out_height[]=null;
	/**
	 * Holds the last encoding size seen per slot. A frame whose value differs triggers a decoder
	 * reinit, and the starting value of -1 makes the first frame of a slot reinitialise unless it
	 * carries that value.
	 */
	private byte m_byEncSize[]=null;
	private byte m_byEncStandard[]=null;
	Message_H.VideoFormat m_videoFormat[]=null;
	static volatile boolean updateframe=true;

	/**
	 * Static and overwritten to 3686400 by the constructor before run() allocates. The buffer
	 * therefore becomes 3686400*2 = 7372800 bytes, two bytes for each RGB_565 pixel.
	 */
	private static int MAX_FRAME_PIXEL=480000;

	private DeviceView m_view = null;
	private ByteBuffer m_buffer;

	/**
	 * Counts frames posted to frameUpdateHandler that have not yet been released by
	 * decreaseMsgFrameCount. While it is above 5, run() drops incoming frames.
	 */
	private int m_msgFrameQueueCount = 0;	// for 回授模型
	static final ReentrantLock msgFrameQueue_LOCK = new ReentrantLock() ;	// for 回授模型

	volatile boolean m_h264_stopUpdated;//停止更新畫面

	// 是否需要等key frame
	private boolean m_need_wait_next_key_frame[]=null;

	//是否根據single & multiple 相對應的去做失敗重試的動作
	private boolean m_last_multiple = false;
	/**
	 * Set to true when DeviceView.isMultipleDevice is true and local playback is off. A change
	 * from m_last_multiple forces every slot to wait for a key frame, because slot indices mean
	 * different things in the two modes.
	 */
	private boolean m_is_multiple = false;


	//設定Refresh_View image delay 30 frames
	boolean bufferEnough=false;

	public H264DecoderThread(DeviceView view) {
		super();
		m_videoFormat=new Message_H.VideoFormat[MAX_CH];
		m_byEncSize=new byte[MAX_CH];
		m_give_height=new int[MAX_CH];
		m_give_width=new int[MAX_CH];
		m_out_height=new int[1];
		m_out_width=new int[1];
		m_byEncStandard = new byte[MAX_CH];
		for(int i=0;i<MAX_CH;i++){
			m_byEncStandard[i]= 16;
			m_byEncSize[i]=-1;

			//沒有解析度時指定為1
			m_give_width[i]=1;
			// A width and height of 1 keep Bitmap.createBitmap valid before any decode has
			// reported a real size.
			m_give_height[i]=1;
		}
		m_out_width[0] =  0;
		m_out_height[0] = 0;
		m_h264_stopRequested = false;
		m_h264_stopUpdated = false;
		m_view = view;

		MAX_FRAME_PIXEL = 3686400;

		// The pool has one core thread, and it only runs the delayed refreshes that myRefresh
		// schedules.
		scheduledThreadPoolExecutor= (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1 );
		scheduledThreadPoolExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        frame_dataLinkedList = new LinkedList<>();
	}


	/**
	 * Discards frames that myRefresh has buffered but not yet scheduled.
	 */
	public void clearFrameLListBuffer()
    {
        frame_dataLinkedList.clear();
    }



	/**
	 * Sets the stop flag first, then wakes the thread out of wait(), so the loop condition is
	 * rechecked and the teardown after the loop runs.
	 */
	public void free() {
		m_h264_stopRequested=true;
		Notify_Wakeup();
	}

	public void stopUpdate() {
		m_h264_stopUpdated = true;
	}

	/**
	 * Starts the pool's worker thread ahead of the first scheduled refresh.
	 */
	public void startUpdate() {
		scheduledThreadPoolExecutor.prestartAllCoreThreads();
		m_h264_stopUpdated = false;
	}

	/**
	 * Waits up to 10 ms and then shuts the executor down, so calling this also ends the
	 * scheduled-refresh pool.
	 */
	public boolean is_stopUpdate() {
		try{
			scheduledThreadPoolExecutor.awaitTermination(10, TimeUnit.MILLISECONDS);
		}catch (InterruptedException e){

		}finally {
			scheduledThreadPoolExecutor.shutdown();
		}
		return m_h264_stopUpdated;
	}

	/**
	 * Builds a bitmap sized by the slot at multipleDeviceIdx and sends the title (what=2), then
	 * the image (what=1), with arg1 as the channel and arg2 as the slot. The count is raised
	 * before posting so that run()'s gate sees the frame as outstanding.
	 */
	public void Refresh_MultipleDevice(int iCh,int timestamp, String camName, String devName, int multipleDeviceIdx){
		if (m_h264_stopUpdated)
			return;

		// copyPixelsFromBuffer reads from the buffer's current position and advances it, so the
		// position is rewound each time.
		m_buffer.position(0);
		FrameImgObj imgObj = new FrameImgObj();
		FrameCamTitleInfo titleInfo = new FrameCamTitleInfo();
		imgObj.m_devName = devName;
		imgObj.m_img = Bitmap.createBitmap(m_give_width[multipleDeviceIdx], m_give_height[multipleDeviceIdx],
				Bitmap.Config.RGB_565);
		imgObj.m_img.copyPixelsFromBuffer(m_buffer);
		titleInfo.m_devName = devName;
		titleInfo.m_camName = camName;

        msgFrameQueue_LOCK.lock();
        m_msgFrameQueueCount++;
        msgFrameQueue_LOCK.unlock();

		//Notify updata camera title
		m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
				2, iCh, multipleDeviceIdx, titleInfo));

		//Notify updata camera image
		m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
				1, iCh, multipleDeviceIdx, imgObj));

		m_view.labelTimerHandler.sendMessage(
				m_view.labelTimerHandler.obtainMessage(
						0,
						timestamp, multipleDeviceIdx, devName));

	}


	/**
	 * Single-mode variant of the same steps: the bitmap uses iCh's size, arg2 is 0 for frame
	 * messages, and the label message carries iCh.
	 */
	public void Refresh(int iCh,int timestamp, String camName, String devName){
		if (m_h264_stopUpdated)
			return;

		m_buffer.position(0);

		FrameCamTitleInfo titleInfo = new FrameCamTitleInfo();
		titleInfo.m_devName = devName;
		titleInfo.m_camName = camName;
		FrameImgObj imgObj = new FrameImgObj();
		imgObj.m_devName = devName;

		imgObj.m_img = Bitmap.createBitmap(m_give_width[iCh], m_give_height[iCh],
				Bitmap.Config.RGB_565);

		imgObj.m_img.copyPixelsFromBuffer(m_buffer);

        msgFrameQueue_LOCK.lock();
        m_msgFrameQueueCount++;
        msgFrameQueue_LOCK.unlock();


        //Notify updata camera title
		m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
				2, iCh, 0, titleInfo));

		//Notify updata camera image
		m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
				1, iCh, 0, imgObj));


		m_view.labelTimerHandler.sendMessage(
				m_view.labelTimerHandler.obtainMessage(
						0,
						timestamp, iCh, devName));
	}

    //for thread pool delay
    int flag=0;
    int delay_time = 33;

    boolean needDecoderReset=false;

    volatile boolean m_h264_stopRequested;

    ScheduledThreadPoolExecutor scheduledThreadPoolExecutor ;
    static final ReentrantLock UPDATE_FRAME_LOCK = new ReentrantLock();
	static final ReentrantLock notify_LOCK = new ReentrantLock();
    static final ReentrantLock frameDataLList_LOCK = new ReentrantLock();
    LinkedList<Frame_Data> frame_dataLinkedList;


    /**
     * Holds one decoded frame with its channel, timestamp and title so that myRefresh can post it
     * later.
     */
    class Frame_Data {
		int ch_num;
		int time;
		FrameCamTitleInfo frameInfo;
		FrameImgObj frameImgObj;
		public Frame_Data(int ch, int nowTime, FrameCamTitleInfo info, FrameImgObj obj){
			ch_num=ch;
			time=nowTime;
			frameInfo=info;
			frameImgObj=obj;
		}
    }


	/**
	 * Decodes nothing itself; it wraps the current pixel buffer in a Frame_Data and adds it to
	 * frame_dataLinkedList.
	 */
	public void myRefresh(int iCh,int timestamp, String camName, String devName){

		if (m_h264_stopUpdated)
			return;

		m_buffer.position(0);


		FrameCamTitleInfo titleInfo = new FrameCamTitleInfo();
		titleInfo.m_devName = devName;
		titleInfo.m_camName = camName;
		FrameImgObj imgObj = new FrameImgObj();
		imgObj.m_devName = devName;

		imgObj.m_img = Bitmap.createBitmap(m_give_width[iCh], m_give_height[iCh],
				Bitmap.Config.RGB_565);

		imgObj.m_img.copyPixelsFromBuffer(m_buffer);

		Frame_Data refresh_data = new Frame_Data(iCh,timestamp,titleInfo,imgObj);


		frame_dataLinkedList.add(refresh_data);

		Log.i("MythreadName", "Frame_dataLinkedList size ========="+frame_dataLinkedList.size());

		//Buffer frames before starting to refresh images
		if(!bufferEnough && frame_dataLinkedList.size() < 15) {
			return;
		}

		//bufferEnough to true
		if(frame_dataLinkedList.size() >= 30){
			bufferEnough=true;
            delay_time = 33;
			Log.i("MythreadName","FrameDataLList Size and WorkingQueue Size" + frame_dataLinkedList.size() + " &&&&&&&  "+ scheduledThreadPoolExecutor.getQueue().size());
			frameDataLList_LOCK.lock();
			scheduledThreadPoolExecutor.schedule(new Refresh_thread(frame_dataLinkedList.poll()), 25, TimeUnit.MILLISECONDS);
            frameDataLList_LOCK.unlock();
		}else{
			delay_time = 35;
		}
	}



	/**
	 * Runs on the pool thread and posts a buffered frame's title, image and timestamp. Unlike
	 * Refresh, it does not increment m_msgFrameQueueCount.
	 */
	class Refresh_thread implements Runnable
	{
		Frame_Data frame_data;
		public Refresh_thread(Frame_Data data){
			frame_data=data;
		}

		@Override
		public void run()
		{
			if (m_h264_stopUpdated)
				return;
		    //取值
			int ch_num = frame_data.ch_num;
			int time = frame_data.time;
			String devName = frame_data.frameInfo.m_devName;
			FrameCamTitleInfo titleInfo = frame_data.frameInfo;
			FrameImgObj imgObj = frame_data.frameImgObj;

			//Notify updata camera title
			m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
					2, ch_num, 0, titleInfo));

			//Notify updata camera image
			m_view.frameUpdateHandler.sendMessage(m_view.frameUpdateHandler.obtainMessage(
					1, ch_num, 0, imgObj));


			m_view.labelTimerHandler.sendMessage(
					m_view.labelTimerHandler.obtainMessage(
							0,
							time, ch_num, devName));

			Log.i("MythreadName", Thread.currentThread().getName());
		}
	}


	/**
	 * Performs the same teardown as the end of run(), except for the pool shutdown. Afterwards
	 * m_view and the buffers are null, so no Refresh method can run.
	 */
	public void stopRequest_value_setting() {
		for(int i=0;i<MAX_CH;i++){
			H264Decoder.UninitDecoder(i);
			m_videoFormat[i]=null;
		}
		H264Decoder.Uninit();
		DropFrames();


		m_buffer=null;
		m_pixel=null;
		m_byEncSize=null;
		m_give_width=null;
		m_give_height=null;
		m_out_width=null;
		m_out_height=null;
		m_byEncStandard=null;
		m_videoFormat=null;
		m_view = null;

		msgFrameQueue_LOCK.lock();
		m_msgFrameQueueCount = 0;
		msgFrameQueue_LOCK.unlock();
		m_need_wait_next_key_frame = null;
		Log.i("H264Decoder", "=== H264Decoder Stop === "+ "FrameReceiveQueue.m_videoQueue.size()="+FrameReceiveQueue.m_videoQueue.size());
	}

	@Override
	public synchronized void run(){
		System.gc();
		m_pixel=new byte[MAX_FRAME_PIXEL*2];
		m_buffer=ByteBuffer.wrap(m_pixel);
		// Clears any stale queued frames and marks every slot as waiting for a key frame, so that
		// decoding starts from one.
		DropFrames();
		H264Decoder.Init();
		m_need_wait_next_key_frame = new boolean[MAX_CH];
		for(int i = 0; i < MAX_CH; i++)
			m_need_wait_next_key_frame[i] = true;

		Log.i("H264Decoder", "=== H264Decoder run === " + "FrameReceiveQueue.m_videoQueue.size()="+FrameReceiveQueue.m_videoQueue.size());
		int iCh=-1;
		int re_init=0;
		int nowTime=0;
		String camName=null;
		boolean isSTD17 = false;
		String devName=null;
		byte frameType = 1;
		int find = 0;
		boolean last_md_1D = false;
		int refresh_View=0;
		int decodeRet=0;
		while (!m_h264_stopRequested) {
			try{
				if(FrameReceiveQueue.m_videoQueue.size()==0){
					// Blocks with no timeout until Notify_Wakeup calls notify. The continue then
					// rechecks both the stop flag and the queue.
					wait();
					continue;
				}

				Frame frame = FrameReceiveQueue.m_videoQueue.take();

				iCh = frame.m_ch;
				nowTime = frame.m_nowTime;
				camName = frame.m_camName;
				isSTD17 = (frame.m_byEnc_std == 17);
				devName = frame.m_devName;
				frameType = frame.m_byFrameType;
				if(iCh < 0 || iCh >= MAX_CH)
					continue;

				m_is_multiple = DeviceView.isMultipleDevice && !m_view.isLocalPB;
				if( m_is_multiple ){
					// A negative position means this device and channel has no slot on screen, so
					// the frame is dropped.
					find = m_view.searchPosition(devName, iCh);
					if(find < 0) continue;
				}


				//當single & multiple 模式改變時, 重置所有的 connection buffer flag
				if(m_last_multiple != m_is_multiple){
					for(int k = 0; k < MAX_CH; k++){
						m_need_wait_next_key_frame[k] = true;
					}
				}

				/*
				 * 回授模型
				 */

				msgFrameQueue_LOCK.lock();
				if(m_msgFrameQueueCount <= 5){


					msgFrameQueue_LOCK.unlock();
					if((!m_is_multiple && m_need_wait_next_key_frame[iCh]) ||
							(m_is_multiple && m_need_wait_next_key_frame[find])){
						if(frameType == 1){
							if(m_is_multiple)
								m_need_wait_next_key_frame[find] = false;
							else
								m_need_wait_next_key_frame[iCh] = false;
						}
						else{
							sleep(0);
							continue;
						}
					}
				}
				else{
					if(m_is_multiple)
						m_need_wait_next_key_frame[find] = true;
					else
						m_need_wait_next_key_frame[iCh] = true;
					sleep(0);
					msgFrameQueue_LOCK.unlock();
					continue;
				}
				m_last_multiple = m_is_multiple;

				if(m_view.stopUpdateView){
					continue;
				}

				// m_is_multiple already includes !isLocalPB, so this test is just !m_is_multiple.
				if(!(m_is_multiple  && !m_view.isLocalPB)){
					// Only frames from the device named by dvr_Btn_title, or frames named
					// "Playback" during local playback, are decoded in single mode.
					if (DeviceView.dvr_Btn_title.equals(frame.m_devName) || m_view.isLocalPB && frame.m_devName.equals("Playback")){
						// When m_is_MD_to_1D turns on, the decoder is reinitialised twice: first
						// with re_init 0 and last_md_1D false, which makes re_init 1, and then
						// with last_md_1D true and re_init 1 < 2, which makes re_init 2. After
						// that, only a change in size, format or standard reinitialises it.
						if(frame.m_byEncSize != m_byEncSize[iCh]
								|| frame.m_videoFormat != m_videoFormat[iCh]
								|| (m_view.m_is_MD_to_1D && !last_md_1D && re_init == 0)|| (m_view.m_is_MD_to_1D && last_md_1D && re_init < 2)|| frame.m_byEnc_std != m_byEncStandard[iCh]){

							H264Decoder.UninitDecoder(iCh);
							H264Decoder.InitDecoder(m_give_width[iCh], m_give_height[iCh],iCh);
							m_byEncSize[iCh]=frame.m_byEncSize;
							m_videoFormat[iCh]=frame.m_videoFormat;
							m_byEncStandard[iCh]=frame.m_byEnc_std;
							re_init ++;

						}
						byte[] m_ch_buffer=frame.m_ch_buffer;
						int m_bytesRead=frame.m_bytesRead;
						byte[] m_pixel=this.m_pixel;
						int[] m_out_width=this.m_out_width;
						int[] m_out_height=this.m_out_height;
						int window_width = m_view.getFrameScreenWidth();
						int window_height = m_view.getFrameScreenHeight();
						boolean isSingleImg = (m_view.getCurrentSplitViewCount() == 1);
						// Writes pixels into m_pixel, which backs m_buffer, and the output size
						// into the one-element arrays. A return of zero or less means there is no
						// picture to show.
						decodeRet = H264Decoder.DecoderNal(m_ch_buffer, m_bytesRead,
								m_pixel, m_out_width, m_out_height, iCh, window_width, window_height, isSingleImg, isSTD17);

						// refresh_View is never cleared in the single branch. Once it is set,
						// either directly or at the first key frame after the two MD-to-1D
						// reinits, it stays at 1 until a multiple-mode frame arrives.
						if((m_view.m_is_MD_to_1D && frameType == 1 && re_init >= 2)|| !m_view.m_is_MD_to_1D){
							refresh_View = 1;
						}
						last_md_1D = m_view.m_is_MD_to_1D;
					}

				}
				else{ // multiple device
					if(find != -1){
						if(frame.m_byEncSize != m_byEncSize[find]
								|| frame.m_videoFormat != m_videoFormat[find]
								|| frame.m_byEnc_std != m_byEncStandard[find]){
							H264Decoder.UninitDecoder(find);
							H264Decoder.InitDecoder(m_give_width[find], m_give_height[find], find);
							m_byEncSize[find] = frame.m_byEncSize;
							m_videoFormat[find] = frame.m_videoFormat;
							m_byEncStandard[find] = frame.m_byEnc_std;
						}
						byte[] m_ch_buffer = frame.m_ch_buffer;
						int m_bytesRead = frame.m_bytesRead;
						byte[] m_pixel = this.m_pixel;
						int[] m_out_width = this.m_out_width;
						int[] m_out_height = this.m_out_height;
						int window_width = m_view.getFrameScreenWidth();
						int window_height = m_view.getFrameScreenHeight();
						boolean isSingleImg = (m_view.getCurrentSplitViewCount() == 1);
						decodeRet = H264Decoder.DecoderNal(m_ch_buffer, m_bytesRead,
								m_pixel, m_out_width, m_out_height, find, window_width, window_height, isSingleImg, isSTD17);

					}
					// Resets re_init and refresh_View so that the next switch back to single mode
					// goes through the two-reinit sequence again.
					re_init = 0;
					refresh_View = 0;

				}


				if(decodeRet <= 0 || m_out_width[0] == 0 || m_out_height[0] == 0) continue;

				if (!m_is_multiple){
					if((DeviceView.dvr_Btn_title.equals(frame.m_devName) || m_view.isLocalPB && frame.m_devName.equals("Playback")) && refresh_View==1){

						//for 修正顯示位置
						if(m_out_width[0] != m_give_width[iCh] || m_out_height[0] != m_give_height[iCh]){
							m_give_width[iCh]=m_out_width[0];
							m_give_height[iCh]=m_out_height[0];
						}

						//Refresh the frame
						Refresh(iCh, nowTime, camName, devName);
					}
					else{
						// A decoded frame that is not shown only sets the updateframe flag.
						UPDATE_FRAME_LOCK.lock();
						updateframe = true;
						UPDATE_FRAME_LOCK.unlock();
					}
				}else{
					if(find != -1){
						if(m_out_width[0] != m_give_width[find] || m_out_height[0] != m_give_height[find]){
							m_give_width[find]=m_out_width[0];
							m_give_height[find]=m_out_height[0];
						}
						Refresh_MultipleDevice(iCh, nowTime, camName, devName, find);
					}
					else{
						UPDATE_FRAME_LOCK.lock();
						updateframe = true;
						UPDATE_FRAME_LOCK.unlock();
					}

				}
			}catch(InterruptedException e){
				Log.i("H264Decoder", e.getStackTrace() + " - " + e.getMessage());
			}
		}

		for(int i=0;i<MAX_CH;i++){
			H264Decoder.UninitDecoder(i);
			m_videoFormat[i]=null;
		}
		H264Decoder.Uninit();
		DropFrames();


		m_buffer=null;
		m_pixel=null;
		m_byEncSize=null;
		m_give_width=null;
		m_give_height=null;
		m_out_width=null;
		m_out_height=null;
		m_byEncStandard=null;
		m_videoFormat=null;
		m_view = null;

		msgFrameQueue_LOCK.lock();
		m_msgFrameQueueCount = 0;
		msgFrameQueue_LOCK.unlock();
		m_need_wait_next_key_frame = null;


		//關閉ThreadPool
	    scheduledThreadPoolExecutor.shutdown();
		boolean loop = false;
		do {
			try {   // wait until all tasks are finished
				loop=scheduledThreadPoolExecutor.awaitTermination(1, TimeUnit.DAYS);
				System.out.println("awaitTermination...");
			} catch (InterruptedException e) {
			}
		} while (!loop);


		Log.i("H264Decoder", "=== H264Decoder Stop === "+ "FrameReceiveQueue.m_videoQueue.size()="+FrameReceiveQueue.m_videoQueue.size());
	}



	/**
	 * Recreates the decoder of every slot up to MAX_VW with its current size, repeating the whole
	 * pass twice, then clears needDecoderReset.
	 */
	public void ResetAllChannel_Decoder(){
		for(int i=0;i<2;i++){
			for(int j=0;j<MAX_VW;j++){
				H264Decoder.UninitDecoder(j);
				H264Decoder.InitDecoder(m_give_width[j], m_give_height[j],j);
			}
		}
		needDecoderReset=false;
	}

	public void DropFrames(){
		FrameReceiveQueue.m_videoQueue.clear();
	}

	/**
	 * Synchronized because notify() requires this object's monitor. The notify is sent only if the
	 * thread is in wait() right now.
	 */
	public synchronized void Notify_Wakeup(){
		notify_LOCK.lock();
		if (getState().equals(Thread.State.WAITING)){
			notify();
		}
		notify_LOCK.unlock();
	}

   /**
    * Blocks the caller on this object's monitor until a notify arrives. An interrupt is printed
    * and the method returns.
    */
   public synchronized void Wait (){
        try{wait();}
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

    }

	/**
	 * Releases one outstanding frame, letting run() accept frames again once the count is 5 or
	 * less.
	 */
	public void decreaseMsgFrameCount(){
    	msgFrameQueue_LOCK.lock();
    	m_msgFrameQueueCount --;
    	msgFrameQueue_LOCK.unlock();
	}
}
