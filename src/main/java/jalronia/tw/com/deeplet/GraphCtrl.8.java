package jalronia.tw.com.deeplet;

import android.util.Log;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Commands that wait for an acknowledge go through m_ctrlMsg. Data acknowledges go through
 * m_dataMsg without waiting. Each sender clears its message before filling it.
 */
class GraphCtrl extends Thread implements GraphCtrl_H
{
	Message_Small_Tag m_ctrlMsg;
	Message_Small_Tag m_dataMsg;
	/**
	 * One queued playback time, used as sec * 1000 + msec milliseconds.
	 */
	class PB_Time
	{
		int sec = 0;
		int msec = 0;
	}
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue;

	public enum PB_FLAG_ID_ENUM
	{
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int value)
		{
			PbIdValue = value;
		}

		public int get_value()
		{
			return PbIdValue;
		}
	}

	/** start of playback */
	boolean bAck_OpenPlayback = false;
	/** result of the last acknowledged command */
	boolean bSet_Ok = false;
	int error_code = 0;

	public void setPlaybackFlags(int id, boolean is_enable)
	{
		// Only ids 0 and 1 change a flag; any other id is ignored.
		if (id == PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value())
		{
			this.m_is_pb_normal_play = is_enable;
		}
		if (id == PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value())
		{
			this.m_clear_pb_time_queue = is_enable;
		}
	}
	boolean m_is_playback = false;
	/** whether the event status has been checked */
	boolean is_event_checked = false;
	boolean m_is_status_after_sendpbcmd = false;
	boolean m_is_pb_normal_play;
	/** if true, then clear the data in the queue */
	boolean m_clear_pb_time_queue = false;
	int pb_avg_time = 0;

	boolean bAck_ClosePlayback = false;
	/** end of playback */

	boolean isHI353X = false;
	boolean isS7xx = false;

	_LOG_LIST_DATA_ m_Log_List_Data;
	my_tm my_tm_ClassSize;

	boolean is_connecting = false;
	/** the size of periodically received data from device */
	int ack_recv_data_count = 0;
	/** to verify the periodically received data, the time(sec) receiving the last data packet */
	long last_pkt_time = 0;
	/** to verify the periodically received data, the flag indicating whether the checksum is valid */
	boolean is_strm_pkt_head_valid;

	/** get the status of smart recordings */
	GetStatusTag m_GetStatus;
	EventStatusTag2 event_status;
	/** release the data control acknowledge, polling data*/
	VtDataAckTag m_VtDataAck;

	/*****	end of mutual variables	***********************/
	/*****	start of mutual subroutines	*******************/
	/** average the intervals between the queued playback times, calculate the pb_avg_time */
	public void calcPB_AvgTime()
	{
		// Average gap, in ms, between consecutive queued playback times. It needs at least 3
		// entries (2 gaps). Example: times 10.000, 10.400 and 11.000 s give gaps 400 and 600, so
		// the sum 1000 / 2 = 500 ms.
		Object[] aDataList = m_pbTimeQueue.toArray();
		int len = m_pbTimeQueue.size();

		if(len>=3)
		{
			pb_avg_time = 0;
			for (int i = 1; i < len; i++)
			{
				pb_avg_time = (((PB_Time)aDataList[i]).sec*1000+((PB_Time)aDataList[i]).msec) -
						(((PB_Time)aDataList[i-1]).sec*1000+((PB_Time)aDataList[i-1]).msec) + pb_avg_time;
			}

			pb_avg_time = (pb_avg_time / (len-1));
			// The result is clamped. A zero or negative average (times not rising) becomes 1000
			// ms, and anything from 1 to 199 is raised to 200 ms.
			if(pb_avg_time<=0)
			{
				pb_avg_time = 1000;
			}
			else if(pb_avg_time < 200)
			{
				pb_avg_time = 200;
			}
		}
		else
		{
			// With fewer than 3 samples the previous average is kept, falling back to 1000 ms only
			// when it is not yet positive.
			if(pb_avg_time<=0)
			{ pb_avg_time = 1000; }
		}
	}

	/**
	 * Wait time in ms. Other devices get the average, or 1000 when it is not positive: 500 gives
	 * 500, and 0 gives 1000. HI353X/S7xx devices get pb_avg_time plus 400, so 500 gives 900.
	 */
	public long getPB_GoBack_Time()
	{
		int wait_time = pb_avg_time;
		if(pb_avg_time<=0)
		{
			wait_time = 1000;
		}

		if(isHI353X || isS7xx)
		{
			wait_time = pb_avg_time + 400;
		}
		return wait_time;
	}
	/**
	 * @return true, if is HI353X or S7xx, false, otherwise
	 */
	public boolean isHI353X_S7xx()
	{
		if(isHI353X || isS7xx)
		{  return true;  }
		else
		{  return false;  }
	}
	/**
	 * Copies the received packet head into st_dst and acknowledges the packet.
	 *
	 * @param st_dst
	 * @param st_source
	 */
	void SendDataRecvAck(StrmPktHead_Tag st_dst, StrmPktHead_Tag st_source)
	{
		// Receiving a head resets the received-data count and marks the head valid. The time of
		// this packet is then recorded in whole seconds.
		is_strm_pkt_head_valid = true;
		ack_recv_data_count = 0;
		st_dst.dwLength 	= st_source.dwLength;
		st_dst.dwSendNo 	= st_source.dwSendNo;
		st_dst.dwStartCode 	= st_source.dwStartCode;
		st_dst.dwToken 		= st_source.dwToken;
		// The source tp must hold at least Sizeof(st_dst.tp) bytes.
		System.arraycopy(st_source.tp, 0, st_dst.tp, 0, Sizeof.sizeof(st_dst.tp));

		this.DataRecvAck(st_source.dwSendNo, st_source.tp);
		last_pkt_time = (System.currentTimeMillis()/1000);
	}
	/**
	 * @param nSendNo send number of last received packet
	 * @param tp_Data receive status of last received packet
	 * @return result whether sending the ack_msg was done.
	 */
	boolean DataRecvAck(long nSendNo, byte[] tp_Data)
	{
		m_VtDataAck.dwSendNo = nSendNo;

		// tp_Data must hold at least 12 bytes, or arraycopy throws.
		System.arraycopy(tp_Data, 0, m_VtDataAck.tp, 0, 12);

		// m_dataMsg is reused for every data acknowledge, so it is cleared before the new fields
		// are written.
		m_dataMsg.clear();
        m_dataMsg.cmd = 2;
        m_dataMsg.bAck = false; //No need to wait ACK for polling data control
        m_dataMsg.param_len = 16 ;

        // Send number, low byte first, in 4 bytes. Only its low 32 bits are sent. Example:
        // 0x01020304 goes out as 04 03 02 01.
        m_dataMsg.param[0] = (byte)(m_VtDataAck.dwSendNo & 0x000000FF); 			//send no Low
		m_dataMsg.param[1] = (byte)((m_VtDataAck.dwSendNo >> 8) & 0x000000FF);
        m_dataMsg.param[2] = (byte)((m_VtDataAck.dwSendNo >> 16) & 0x000000FF);
        m_dataMsg.param[3] = (byte)((m_VtDataAck.dwSendNo >> 24) & 0x000000FF);	//send no High

        // The 12 status bytes follow at offset 4, making the 16 bytes set in param_len.
        System.arraycopy(tp_Data, 0, m_dataMsg.param, 4, 12);
		// True only when SendMsg returns exactly 1.
		return (SendMsg(m_dataMsg)==1);
	}
	@Override
	public long is_ERROR(){
		return error_code;
	}
	/**
	 * Send command GET_STATUS
	 * @param version status version
	 * @param event_get_type sub version of the request
	 * @param bAck whether the device must acknowledge
	 * @return result of sending the message
	 */
	public long sendPollStatus(int version, int event_get_type, boolean bAck){
		Message_Tag msg = new Message_Tag();

		m_GetStatus.version = version;
		// event_get_type is cut to its low byte.
		m_GetStatus.sub_version = (byte)event_get_type;

		int start = 0;//param plus 0
		int length = 0;

		length = Sizeof.sizeof(m_GetStatus.version);
		// Layout: version in 4 bytes via Int2ByteLH, sub_version at offset 4, reserved at offset
		// 5.
		System.arraycopy(Converter.Int2ByteLH(m_GetStatus.version),0,msg.param,start,length); //version, 4bytes
		start += length; //+4;

		length = Sizeof.sizeof(m_GetStatus.sub_version); //sub_version 1byte
		msg.param[start] = m_GetStatus.sub_version;
		start += length; //+1;

		length = Sizeof.sizeof(m_GetStatus.reserved);
		msg.param[start] = m_GetStatus.reserved; //reserved
		start += length;

		msg.bAck        = bAck;
		msg.cmd         = 45;
		// The length sent is Sizeof of the whole status tag, not the running offset.
		msg.param_len   = Sizeof.sizeof(m_GetStatus);
		return SendMsg(msg);
	}

	public boolean getIsPollStatus(){
		return is_event_checked;
	}
	/**
	 * Returns the PTZ camera of the event status once it has been checked.
	 */
	@Override
	public int getPtz_Cam(){
		// Returns 0 until the event status has been checked. Callers cannot tell that from a real
		// camera value of 0.
		if (!is_event_checked)
		{ return 0;	} 							// the checked status is false, return 0
		else
		{ return event_status.ptzCam;   	} 		// return event status
	}

	@Override
	public long OpenPlayback(_VtOpenPlaybackTag param)
	{
		Log.i("GraphCtrl","======== OpenPlayback ========");
		if(param == null)
		{ return -1; }

		m_ctrlMsg.clear();				/**	Clear ctrlMsg */
		m_ctrlMsg.cmd = 0x36;			/**	write the command code */
		m_ctrlMsg.bAck = true;			/**	write bAck */
    	m_ctrlMsg.param_len = 0;		/**	must initial this variable */

		// Hybrid path, taken only when bit 0x10 is set and bit 0x80 is clear. It sends the same
		// fields plus a 36-byte extension.
		if ((param.lld.event_type & 0x10) > 0 && (param.lld.event_type & 0x80) == 0)
		{
			VtOpenPlayback1Tag vt_hybrid_pb = new VtOpenPlayback1Tag();

			/** Set up of initial parameters to set up the log list data to be examined*/
			int param_len = 0;				/**	index for parameter length, offset to param[] */
			System.arraycopy(Converter.Int2ByteLH(param.lld.time), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.time));			  param_len += Sizeof.sizeof(param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(param.lld.node_id), 0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.node_id));			  param_len += Sizeof.sizeof(param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(param.lld.ch), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.ch));				  param_len += Sizeof.sizeof(param.lld.ch);

			// Bit 0x10 is cleared in the byte sent, so the device sees the plain event type. The
			// extension alone marks the hybrid request.
			m_ctrlMsg.param[param_len] = (byte)(param.lld.event_type & ~0x10); 							 param_len += Sizeof.sizeof(param.lld.event_type);
			m_ctrlMsg.param[param_len] = param.lld.source_id; 		  param_len += Sizeof.sizeof(param.lld.source_id);
			m_ctrlMsg.param[param_len] = param.lld.hdd_id; 			  param_len += Sizeof.sizeof(param.lld.hdd_id);
			m_ctrlMsg.param[param_len] = param.lld.prealarm_time;     param_len += Sizeof.sizeof(param.lld.prealarm_time);
			m_ctrlMsg.param[param_len] = (byte) (param.lld.with_log == true ? 1:0);	 param_len += Sizeof.sizeof(param.lld.with_log);
			m_ctrlMsg.param[param_len] = param.lld.reserved;			  param_len += Sizeof.sizeof(param.lld.reserved);

			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_sec), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_sec));    param_len += Sizeof.sizeof(param.tm_play.tm_sec);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_min), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_min));    param_len += Sizeof.sizeof(param.tm_play.tm_min);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_hour), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_hour));   param_len += Sizeof.sizeof(param.tm_play.tm_hour);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mday));   param_len += Sizeof.sizeof(param.tm_play.tm_mday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mon), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mon));    param_len += Sizeof.sizeof(param.tm_play.tm_mon);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_year), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_year));   param_len += Sizeof.sizeof(param.tm_play.tm_year);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_wday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_wday));   param_len += Sizeof.sizeof(param.tm_play.tm_wday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_yday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_yday));   param_len += Sizeof.sizeof(param.tm_play.tm_yday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_isdst), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_isdst));  param_len += Sizeof.sizeof(param.tm_play.tm_isdst);

			/** Hybrid Smart Record, Start */
			vt_hybrid_pb.pb_period = param.lld.time; /** pb_period = lld.time */
			System.arraycopy(Converter.Int2ByteLH(vt_hybrid_pb.pb_period),  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(vt_hybrid_pb.pb_period));   param_len += Sizeof.sizeof(vt_hybrid_pb.pb_period); 		//pb_period: 4

			// The reserved block is always sent as 32 zero bytes.
			for (int i = 0; i < 32 ; i++)
			{ m_ctrlMsg.param[param_len] = (byte) (0); param_len++;}	 //this is reserved[32]: 32, reserved

			// The sent length comes from the Sizeof totals, not the write cursor. The writes above
			// must add up to log-list size + tm size + 4 (pb_period) + 32 (reserved), or the
			// device reads a shifted or short payload.
			int send_size = Sizeof.sizeof(this.m_Log_List_Data) + Sizeof.sizeof(this.my_tm_ClassSize)+ 4 + 32; //this is: pb_period(4)+ reserved(32)
			m_ctrlMsg.param_len = send_size;
			/* 	-- Hybrid smart recording End	-- */
		}
		else
		{
			// Plain request: log-list data followed by the nine tm fields. Its length is the sum
			// of their Sizeof values.
			int send_size = Sizeof.sizeof(this.m_Log_List_Data) + Sizeof.sizeof(this.my_tm_ClassSize);
			m_ctrlMsg.param_len = send_size;

			/** Set up of initial parameters to set up the log list data to be examined*/
			int param_len = 0;			/** index for parameter length */
			System.arraycopy(Converter.Int2ByteLH(param.lld.time), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.time));			  param_len += Sizeof.sizeof(param.lld.time);
			System.arraycopy(Converter.Int2ByteLH(param.lld.node_id), 0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.node_id));			  param_len += Sizeof.sizeof(param.lld.node_id);
			System.arraycopy(Converter.Short2ByteLH(param.lld.ch), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.ch));				  param_len += Sizeof.sizeof(param.lld.ch);

			m_ctrlMsg.param[param_len] = param.lld.event_type; 		  param_len += Sizeof.sizeof(param.lld.event_type);
			m_ctrlMsg.param[param_len] = param.lld.source_id; 		  param_len += Sizeof.sizeof(param.lld.source_id);
			m_ctrlMsg.param[param_len] = param.lld.hdd_id; 			  param_len += Sizeof.sizeof(param.lld.hdd_id);
			m_ctrlMsg.param[param_len] = param.lld.prealarm_time;     param_len += Sizeof.sizeof(param.lld.prealarm_time);
			m_ctrlMsg.param[param_len] = (byte) (param.lld.with_log == true ? 1:0);   param_len += Sizeof.sizeof(param.lld.with_log);
			m_ctrlMsg.param[param_len] = param.lld.reserved;			  param_len += Sizeof.sizeof(param.lld.reserved);

			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_sec), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_sec));    param_len += Sizeof.sizeof(param.tm_play.tm_sec);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_min), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_min));    param_len += Sizeof.sizeof(param.tm_play.tm_min);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_hour), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_hour));   param_len += Sizeof.sizeof(param.tm_play.tm_hour);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mday));   param_len += Sizeof.sizeof(param.tm_play.tm_mday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mon), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mon));    param_len += Sizeof.sizeof(param.tm_play.tm_mon);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_year), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_year));   param_len += Sizeof.sizeof(param.tm_play.tm_year);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_wday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_wday));   param_len += Sizeof.sizeof(param.tm_play.tm_wday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_yday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_yday));   param_len += Sizeof.sizeof(param.tm_play.tm_yday);
			System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_isdst), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_isdst));  param_len += Sizeof.sizeof(param.tm_play.tm_isdst);
		}

		/**	get Acknowledgment from the device */
		bAck_OpenPlayback = false;
		long ret = SendMsg(m_ctrlMsg);
		m_is_playback = true;

		// Success needs all three: SendMsg returning 1, WaitFlag(3, 10) returning true, and
		// bSet_Ok true. Anything else gives -1. m_is_playback is set to true whatever the outcome.
		if (ret == 1L && WaitFlag(3 , 10) && this.bSet_Ok == true)
		{
			Log.i("GraphCtrl","OpenPlayback No Error");
			return 1L;
		} else {
			return -1L; 			/** cannot open Playback*/
		}

	}
	@Override
	public long OpenPlaybackTs(_VtOpenPlaybackTsTag param) {
		Log.i("GraphCtrl","======== OpenPlaybackTs ========");
		if(param == null)
		{ return -1; }

		m_ctrlMsg.clear();				/**	Clear ctrlMsg */
		m_ctrlMsg.cmd = 0x36;			/**	write the command code */
		m_ctrlMsg.bAck = true;			/**	write bAck */
    	m_ctrlMsg.param_len = 0;			/**	must initial this variable */

       	{
    		/** Set up of initial parameters to set up the log list data to be examined*/
    		int send_size = Sizeof.sizeof(this.m_Log_List_Data) + Sizeof.sizeof(this.my_tm_ClassSize);
    		m_ctrlMsg.param_len = send_size;

    		int param_len = 0;			/** index for parameter length */
    		// Same command 0x36 as OpenPlayback, but chs32_hi takes node_id's slot, and checksum
    		// and chs_hi follow hdd_id. The length still comes from the log-list and tm sizes, so
    		// this layout must fill exactly that many bytes.
    		System.arraycopy(Converter.Int2ByteLH(param.lld.time), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.time));			  			param_len += Sizeof.sizeof(param.lld.time);
    		System.arraycopy(Converter.Int2ByteLH(param.lld.chs32_hi),0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.chs32_hi));				param_len += Sizeof.sizeof(param.lld.chs32_hi);
    		System.arraycopy(Converter.Short2ByteLH(param.lld.ch), 	  0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.ch));			  			param_len += Sizeof.sizeof(param.lld.ch);

    		m_ctrlMsg.param[param_len] = param.lld.event_type; 		param_len += Sizeof.sizeof(param.lld.event_type);
    		m_ctrlMsg.param[param_len] = param.lld.source_id; 		param_len += Sizeof.sizeof(param.lld.source_id);
    		m_ctrlMsg.param[param_len] = param.lld.hdd_id; 			param_len += Sizeof.sizeof(param.lld.hdd_id);
    		m_ctrlMsg.param[param_len] = param.lld.checksum; 		param_len += Sizeof.sizeof(param.lld.checksum);
    		System.arraycopy(Converter.Short2ByteLH(param.lld.chs_hi),0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.lld.chs_hi));				param_len += Sizeof.sizeof(param.lld.chs_hi);

    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_sec), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_sec));    param_len += Sizeof.sizeof(param.tm_play.tm_sec);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_min), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_min));    param_len += Sizeof.sizeof(param.tm_play.tm_min);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_hour), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_hour));   param_len += Sizeof.sizeof(param.tm_play.tm_hour);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mday));   param_len += Sizeof.sizeof(param.tm_play.tm_mday);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_mon), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_mon));    param_len += Sizeof.sizeof(param.tm_play.tm_mon);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_year), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_year));   param_len += Sizeof.sizeof(param.tm_play.tm_year);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_wday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_wday));   param_len += Sizeof.sizeof(param.tm_play.tm_wday);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_yday), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_yday));   param_len += Sizeof.sizeof(param.tm_play.tm_yday);
    		System.arraycopy(Converter.Int2ByteLH(param.tm_play.tm_isdst), 	0, m_ctrlMsg.param, param_len, Sizeof.sizeof(param.tm_play.tm_isdst));  param_len += Sizeof.sizeof(param.tm_play.tm_isdst);
		}

		/**	get Acknowledgment from the device */
		bAck_OpenPlayback = false;
		long ret = SendMsg(m_ctrlMsg);
		m_is_playback = true;

		if (ret == 1L && WaitFlag(3 , 10) && this.bSet_Ok == true)
		{
			Log.i("GraphCtrl","OpenPlaybackTs No Error");
			return 1L;
		} else {
			return -1L; 			/** cannot open Playback*/
		}
	}
	@Override
	public long ClosePlayback()
	{
		Log.i("GraphCtrl","======== ClosePlayback ========");
		// Returns -1 without sending anything when not connecting.
		if(is_connecting == false)
		{
			return -1L;
		}

		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 0x37; /**	write the command code */
		m_ctrlMsg.bAck = true;
    	m_ctrlMsg.param_len = 0;	/**	must initial this variable */
		bAck_ClosePlayback = false;

		// Both flags are cleared before the command is sent, so they stay false even if closing
		// fails.
		m_is_playback = false;

		m_is_status_after_sendpbcmd = false;
		// Waits with WaitFlag(0, 10), and succeeds only when bSet_Ok is also true.
		if (SendMsg(m_ctrlMsg)==1 && WaitFlag(0 , 10) && this.bSet_Ok == true)
		{
			return 1L;
		}
		else
		{
			return -1L;
		}
	}
}
