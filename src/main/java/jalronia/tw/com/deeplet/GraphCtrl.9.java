package jalronia.tw.com.deeplet;
import android.util.Log;

@SuppressWarnings("unused")
class GraphCtrl extends Thread implements GraphCtrl_H{
	
	/**
	 * Each ack flag is reset to false right before its request is sent.
	 */
	boolean bAck_GetLog;
	boolean bAck_OpenPlayback;
	boolean bAck_SetPlaybackCmd;
	boolean bGet_Ok;
	boolean bSet_Ok;
	Message_H.PB_ENUM pb_enum_var;
	VtGetLog2Tag VtGetLog2;
	VtAckGetLogHeadTag VtAckGetLogHead;
	_LOG_LIST_DATA_ m_Log_List_Data;
	_Log_ m_Log;
	VtSetPlaybackCmdTagEx m_VtSetPlaybackCmdEx;
	my_tm my_tm_ClassSize;
	VtAckGetLogTag2 ack_log_ptr;
	Cameras m_cameras;
	_SystemInfo2_ sys_info;
	/**
	 * One shared request buffer. Every request clears and refills it, so two requests must not
	 * build or send at the same time.
	 */
	Message_Small_Tag m_ctrlMsg;
	/** 是否连接*/
	boolean is_connecting;
	boolean m_is_playback;
		
	/** 是否已获得摄像机信息*/
	boolean bCameras;


	
	/**
	 * 取得摄像机画面保存时间阙值
	 */
	public int getCameraSaveToFileSecond(int nCh) {
		
		int saveToFileSecond = 0;
		int delay_tab[][] = null;
		
		// Returns 0 until camera information has been received.
		if(bCameras==false)		return saveToFileSecond;
		
		// nCh must be a valid index into m_cameras.chs; only the table lookup below runs inside
		// the try.
		if (m_cameras.chs[nCh].bHD == true) {
			//高画质
			if (m_cameras.chs[nCh].nHDSize == 1)
					delay_tab = Message_H.FHD_delay_tab;
				else
					delay_tab = Message_H.HD_delay_tab;
			
		}else{

			// Size codes 1 to 3 and 9 to 11 each pick their own table, and any other code uses the
			// FD1 table. nHDSize 1 picks the FHD table for HD channels.
			if ( m_cameras.chs[nCh].nSize == 1)	
					delay_tab = Message_H.FD1_delay_tab;
			else if ( m_cameras.chs[nCh].nSize == 2)	
					delay_tab = Message_H.HD1_delay_tab;
			else if ( m_cameras.chs[nCh].nSize == 3)	
					delay_tab = Message_H.CIF_delay_tab;
				
			else if ( m_cameras.chs[nCh].nSize == 9)	
					delay_tab = Message_H.FD1_960H_delay_tab;
				else if ( m_cameras.chs[nCh].nSize == 10)	
					delay_tab = Message_H.HD1_960H_delay_tab;
				else if ( m_cameras.chs[nCh].nSize == 11)	
					delay_tab = Message_H.CIF_960H_delay_tab;
		
			else
					delay_tab = Message_H.FD1_delay_tab;
				
		}
		
		if(delay_tab != null){
			
			try{
				// nPreIPS is 1-based, so it is shifted down one to index the column, e.g. nPreIPS
				// 5 reads column 4. A value of 0 is used as-is, so it also reads column 0.
				if (m_cameras.chs[nCh].nPreIPS - 1 < 0)
					saveToFileSecond = delay_tab[ m_cameras.chs[nCh].nQuality][ m_cameras.chs[nCh].nPreIPS];
				else
					saveToFileSecond = delay_tab[ m_cameras.chs[nCh].nQuality][ m_cameras.chs[nCh].nPreIPS-1];
				
				Log.i("DeviceView", "saveToFileSecond="+saveToFileSecond);
			}catch(Exception exception){
				Log.i("DeviceView", "exception="+exception.getMessage());
				// Any failure in the lookup above falls back to row 4, column 15 of the same
				// table.
				saveToFileSecond = delay_tab[4][15];
			}
			
		}
		
		return saveToFileSecond;
		
	}
	
	/** 备份*/
	public long openBackup(String ip, _VtOpenPlaybackTsTag tsInfo
			,int nAudioMask){ 
		
		Log.i("GraphCtrl", "======== OpenPlaybackTs ========");
		
		int i = 0;
		int offset = 0, size = 0;

		VtOpenPlayback1Tag tag1 = new VtOpenPlayback1Tag();
		
		// A null tsInfo returns -1 before the shared message buffer is touched.
		if(null == tsInfo) 	return -1;
		
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd 		= 54;
		m_ctrlMsg.bAck		= true;
		m_ctrlMsg.param_len = 0;
		
		// The field writes below must add up to this length and keep this order, since offset only
		// moves forward. They are the log list entry, then the nine tm ints, then the audio mask,
		// pb_flag and the zeroed filter and reserved area.
		m_ctrlMsg.param_len = Sizeof.sizeof(m_Log_List_Data)
									+Sizeof.sizeof(my_tm_ClassSize)
									+36;
		
		size = Sizeof.sizeof(tsInfo.lld.time);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.lld.time), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.chs32_hi);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.lld.chs32_hi), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.ch);
		System.arraycopy(Converter.Short2ByteLH(tsInfo.lld.ch), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		
		size = Sizeof.sizeof(tsInfo.lld.event_type);
		m_ctrlMsg.param[offset] = tsInfo.lld.event_type;
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.source_id);
		m_ctrlMsg.param[offset] = tsInfo.lld.source_id;
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.hdd_id);
		m_ctrlMsg.param[offset] = tsInfo.lld.hdd_id;
		offset+=size;
		
		size = Sizeof.sizeof(tsInfo.lld.checksum);
		m_ctrlMsg.param[offset] = tsInfo.lld.checksum;
		offset+=size;
		size = Sizeof.sizeof(tsInfo.lld.chs_hi);
		System.arraycopy(Converter.Short2ByteLH(tsInfo.lld.chs_hi), 0
				, m_ctrlMsg.param, offset, size);
		offset += size;
		
		size = Sizeof.sizeof(tsInfo.tm_play.tm_sec);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_sec), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_min);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_min), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_hour);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_hour), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_mday);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_mday), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_mon);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_mon), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_year);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_year), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_wday);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_wday), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_yday);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_yday), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		size = Sizeof.sizeof(tsInfo.tm_play.tm_isdst);
		System.arraycopy(Converter.Int2ByteLH(tsInfo.tm_play.tm_isdst), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		
		
		size = Sizeof.sizeof(nAudioMask);
		System.arraycopy(Converter.Int2ByteLH(nAudioMask), 0
				, m_ctrlMsg.param, offset, size);
		offset+=size;
		
		tag1.pb_flag = (int)1;
		size = Sizeof.sizeof(tag1.pb_flag);
		System.arraycopy(Converter.Int2ByteLH(tag1.pb_flag), 0
				, m_ctrlMsg.param, offset, size);
		offset +=size;
		
		// dataFilter, dataFilter32_hi and reserved are sent as zero bytes; tag1 only supplies
		// their sizes.
		size = Sizeof.sizeof(tag1.dataFilter);
		size += Sizeof.sizeof(tag1.dataFilter32_hi);
		size += Sizeof.sizeof(tag1.reserved);
		for (i=0;i<size;i++,offset++) m_ctrlMsg.param[offset] = 0;
		
		bAck_OpenPlayback = false;
		long result = SendMsg(m_ctrlMsg);
		// Set to true after any send, even one that failed or was never acknowledged.
		m_is_playback = true; 

		//Check the flag or set a maximum waiting time
		if (result == 1L && WaitFlag(3, 10)&&bSet_Ok) {
			Log.i("GraphCtrl", "OpenPlaybackTs No Error");
			return 1L;
		} else {			
			return -1L;
		}
				
	}


	/** 备份*/
	public long setBackupCMD(int cmd, short wUnit, short wValue) {

		m_VtSetPlaybackCmdEx.clear();

		// Only the low 16 bits of cmd are kept.
		m_VtSetPlaybackCmdEx.cmd = cmd & 0xffff;			

		pb_enum_var = Message_H.PB_ENUM.PB_PLAY;

		if (SendMsg(m_ctrlMsg) == 1L && WaitFlag(4, 10)&&bSet_Ok) {
			Log.i("GraphCtrl", "SetBackupCmd No Error");
			return 1L;
		} else {
			return -1L;
		}

	}

	
	/** 播戏*/
	@Override
	public long SetPlaybackCmd(int cmd, short wUnit, short wValue) {
		
		Log.i("GraphCtrl", "======== SetPlaybackCmd cmd=" + cmd + " unit=" + wUnit + " value=" + wValue);
		
		int offset = 0;
		// cmd packs two values: the high 16 bits carry the speed and the low 16 bits the playback
		// command. For example, cmd = 0x00030001 gives speed 3 and cmd1 1.
		int speed  = (cmd >> 16)	& 0xffff;
		int cmd1   =  cmd 			& 0xffff; 

		m_VtSetPlaybackCmdEx.clear();
		
		m_VtSetPlaybackCmdEx.cmd = cmd1;			

		pb_enum_var = Message_H.PB_ENUM.PB_PLAY;
		
		// nMedia is 3 only for PB_PLAY; every other command sends 1.
		m_VtSetPlaybackCmdEx.nMedia = (cmd1 == pb_enum_var.get_value() ? 3 : 1);
		
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd 		= 57;
		m_ctrlMsg.bAck		= true;
		
		m_VtSetPlaybackCmdEx.speed = -1;

		// Speeds 1 to 6 are sent as 0 to 5. Any other value, including 0, leaves speed at -1.
		if (speed >= 1 && speed <= 6)
			m_VtSetPlaybackCmdEx.speed = speed - 1;
		
			// 28 reserved bytes follow the command fields
			m_ctrlMsg.param_len	= Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit)
					+ Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue)							
					+ 28;
			
			m_VtSetPlaybackCmdEx.wUnit = wUnit;
	    	m_VtSetPlaybackCmdEx.wValue = wValue;
	    
	    	System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.cmd), 0
	    			, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd));
	    	offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.cmd);
	    	System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.nMedia), 0
	    			, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia));
	    	offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.nMedia);
	    	System.arraycopy(Converter.Int2ByteLH(m_VtSetPlaybackCmdEx.speed), 0
	    			, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed));
	    	offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.speed);
	    	
		
	    	// wUnit and wValue are written only when bit 0x20 of dwAddFields is set and the
	    	// command is PB_GO_BACK. Otherwise their four bytes are skipped and keep whatever
	    	// clear() left there, so the offsets of the reserved bytes do not change.
	    	if ((sys_info.dwAddFields & 0x20) > 0 && cmd1 == Message_H.PB_ENUM.PB_GO_BACK.get_value()) {
	    		
	    		System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wUnit), 0
		    			, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit));
	    		offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
		 		System.arraycopy(Converter.Short2ByteLH(m_VtSetPlaybackCmdEx.wValue), 0
		    			, m_ctrlMsg.param, offset, Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue));
		    	offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
	    		
	    		
	    	} else {	    		
	    		
	    		offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wUnit);
	    		offset += Sizeof.sizeof(m_VtSetPlaybackCmdEx.wValue);
	    		
	    	}

			for (int i = 0; i < 28; i++) {
				m_ctrlMsg.param[offset] = 0;
				offset++;
			}
	    	
			bAck_SetPlaybackCmd = false;
			if (SendMsg(m_ctrlMsg) == 1L && WaitFlag(4, 10)&&bSet_Ok) {
				Log.i("GraphCtrl", "SetPlaybackCmd No Error");
				return 1L;
			} else {
				return -1L;
			}
	
	}

	
	/** 取得LOG*/
	@Override
	public long GetLog(VtGetLog2Tag pGetLog, VtAckGetLogTag2 ack_log_ptr) {
		
		System.out.println("============== GraphCtrl GetLog(2) ================");
		
		int nSize = 0, offset = 0, i = 0;
		boolean ret_tmp_2 = false;
		long ret_tmp = 0;
		
		m_ctrlMsg.clear();
		
		// Nothing is sent unless connected and both arguments are non-null; -1 is returned in
		// every other case.
		if((is_connecting) && (ack_log_ptr!=null) && (pGetLog !=null)){
			m_ctrlMsg.cmd 		= 53;
			m_ctrlMsg.bAck		= true;
			// The length comes from the VtGetLog2 field, not from pGetLog. The bytes written below
			// must match it: two flag bytes, four int fields, the event type byte, two more ints
			// and the reserved block.
			m_ctrlMsg.param_len	=  Sizeof.sizeof(VtGetLog2) + Sizeof.sizeof(VtGetLog2.reserved) - 4;
			System.out.printf("set bAck_GetLog = false\n");
			bAck_GetLog = false;
			m_ctrlMsg.param[offset] = (byte)(pGetLog.isEvent ? 1 : 0); 
	    	offset+=1;
	    	m_ctrlMsg.param[offset] = (byte)(pGetLog.isReset ? 1 : 0);	    			    			    	
	    	offset +=1;
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.actType), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.actType));
	    	offset += Sizeof.sizeof(pGetLog.actType);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.readNumber), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.readNumber));
	    	offset += Sizeof.sizeof(pGetLog.readNumber);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId));
	    	offset += Sizeof.sizeof(pGetLog.srcId);		    	
	    	m_ctrlMsg.param[offset] 			= pGetLog.eventType;
	    	offset +=  1;	    			    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId));
	    	offset += Sizeof.sizeof(pGetLog.alarm_srcId);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId_hi));
	    	offset += Sizeof.sizeof(pGetLog.srcId_hi);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId_hi));
	    	offset += Sizeof.sizeof(pGetLog.alarm_srcId_hi);		    	

	    	//保留
	    	System.arraycopy(pGetLog.reserved, 0, m_ctrlMsg.param, offset, Sizeof.sizeof(pGetLog.reserved));
	    	offset += Sizeof.sizeof(pGetLog.reserved);
	    	
	    	// The caller's object is stored in the field before sending, and the copy below reads
	    	// back from that field.
	    	this.ack_log_ptr = ack_log_ptr;
	    	ret_tmp = SendMsg(m_ctrlMsg);
		    if (ret_tmp == 1L) {	    		
		    	// This overload waits with 20 as the second argument; the three-argument GetLog
		    	// passes 10.
		    	ret_tmp_2 = WaitFlag(1, 20);	    		
		    	if(ret_tmp_2 && bGet_Ok){		    		
			    	ack_log_ptr.isEvent    = this.ack_log_ptr.isEvent;		// is event log
			    	ack_log_ptr.readNumber = this.ack_log_ptr.readNumber;		// read number
			    	nSize = Sizeof.sizeof(this.ack_log_ptr.isEvent ? (Object) m_Log_List_Data : (Object) m_Log);// define log data structure size			    		
			    	System.out.printf("size =  %d\n",nSize );
			    	// readNumber must not exceed the length of logListData.
			    	for (i = 0; i < this.ack_log_ptr.readNumber; i++) {// log data content							
			    		ack_log_ptr.data.logListData[i].ch 		 = this.ack_log_ptr.data.logListData[i].ch;		
			    		ack_log_ptr.data.logListData[i].event_type  = this.ack_log_ptr.data.logListData[i].event_type;
			    		ack_log_ptr.data.logListData[i].hdd_id 	 = this.ack_log_ptr.data.logListData[i].hdd_id;
			    		ack_log_ptr.data.logListData[i].node_id 	= this.ack_log_ptr.data.logListData[i].node_id;
			    		ack_log_ptr.data.logListData[i].prealarm_time  = this.ack_log_ptr.data.logListData[i].prealarm_time;
			    		ack_log_ptr.data.logListData[i].reserved 	 = this.ack_log_ptr.data.logListData[i].reserved;
			    		ack_log_ptr.data.logListData[i].source_id  = this.ack_log_ptr.data.logListData[i].source_id;
			    		ack_log_ptr.data.logListData[i].time 		 = this.ack_log_ptr.data.logListData[i].time;
			    		ack_log_ptr.data.logListData[i].with_log 	 = this.ack_log_ptr.data.logListData[i].with_log;
			    	}		    		
			    	System.out.println("============== GraphCtrl GetLog(2) Finished! ================");
			    	return 1L;
		    	}
		    	
		    }
		    System.out.println("GraphCtrl GetLog(2)   return Config_H.E_FAIL;");
	    	System.out.printf("ret_tmp: %d \t ret_tmp_2: %s \t bGet_Ok: %s\n", ret_tmp, ret_tmp_2?"true":"false", !bGet_Ok?"false":"true");
		    System.out.println("============== GraphCtrl GetLog(2) B ================");
		    return -1;
	    				
		}else{
			
			System.out.println("============== GraphCtrl GetLog(2) C ================");
			return -1;
			
		}
		
	}
	
	/** 取得LOG*/
	@Override
	public long GetLog(String ip, VtGetLog2Tag pGetLog, VtAckGetLogTag2 ack_log_ptr) {
		
		System.out.println("============== GraphCtrl GetLog(3) ================");
		
		int nSize = 0, offset = 0;
		
		m_ctrlMsg.clear();
		
		// Uses the same request layout and preconditions as the two-argument GetLog.
		if((is_connecting) && (ack_log_ptr!=null) && (pGetLog !=null)){
			m_ctrlMsg.cmd 		= 53;
			m_ctrlMsg.bAck		= true;
			m_ctrlMsg.param_len =  Sizeof.sizeof(VtGetLog2) + Sizeof.sizeof(VtGetLog2.reserved) - 4;
			System.out.printf("set bAck_GetLog = false\n");
			bAck_GetLog = false;
			m_ctrlMsg.param[offset] = (byte)(pGetLog.isEvent ? 1 : 0); 
	    	offset+=1;
	    	m_ctrlMsg.param[offset] = (byte)(pGetLog.isReset ? 1 : 0);	    			    			    	
	    	offset +=1;
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.actType), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.actType));
	    	offset += Sizeof.sizeof(pGetLog.actType);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.readNumber), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.readNumber));
	    	offset += Sizeof.sizeof(pGetLog.readNumber);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId));
	    	offset += Sizeof.sizeof(pGetLog.srcId);		    	
	    	m_ctrlMsg.param[offset] 			= pGetLog.eventType;
	    	offset +=  1;	    			    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId));
	    	offset += Sizeof.sizeof(pGetLog.alarm_srcId);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.srcId_hi));
	    	offset += Sizeof.sizeof(pGetLog.srcId_hi);		    	
	    	System.arraycopy(Converter.Int2ByteLH(pGetLog.alarm_srcId_hi), 0, m_ctrlMsg.param, offset,  Sizeof.sizeof(pGetLog.alarm_srcId_hi));
	    	offset += Sizeof.sizeof(pGetLog.alarm_srcId_hi);		    	

	    	//保留
	    	System.arraycopy(pGetLog.reserved, 0, m_ctrlMsg.param, offset, Sizeof.sizeof(pGetLog.reserved));
	    	offset += Sizeof.sizeof(pGetLog.reserved);
	    	
	    	this.ack_log_ptr = ack_log_ptr;
	    	if (SendMsg(m_ctrlMsg) == 1L && WaitFlag(1, 10)&&bGet_Ok) {
		    		
	    		System.arraycopy(this.ack_log_ptr,  0, ack_log_ptr, 0,  Sizeof.sizeof(VtAckGetLogHead));
	    		nSize = Sizeof.sizeof(this.ack_log_ptr.isEvent ? (Object) m_Log_List_Data : (Object) m_Log);// define log data structure size
	    		System.arraycopy(this.ack_log_ptr.data.logListData, 0, ack_log_ptr.data.logListData, 0, this.ack_log_ptr.readNumber * nSize);
		    	System.out.printf("ack_log_ptr.readNumber %d", this.ack_log_ptr.readNumber);
	    		
	    		return 1L;
	    		
		    }
			
		}
		
		return -1;
					
	}
	
	
 
	
}
