package jalronia.tw.com.deeplet;
import android.util.Log;

/**
 * Reads and writes DVR shared-memory blocks over the connection and decodes each reply into its
 * tag. Multi-byte fields are low byte first. Each access returns 1 on success and -1 otherwise.
 */
class GraphCtrl extends Thread implements GraphCtrl_H {
	
	byte share_mem_data[];
	byte add_share_mem_data[];
	boolean bGet_Ok;
	boolean bGet_Additional_Cfg_Ok;
	boolean bAck_ShareMemAccess;
	boolean bAck_AddShareMemsAccess;
	boolean is_connecting;
	String m_dvrCharset;
	boolean bSysData;
	boolean bAuth;
	boolean bAlarmActs;
	boolean bCameras;
	boolean bNetworkEx;
	SysData_Tag m_sysData;
	Auth_Tag m_authData;
	AlarmActs m_alarmActs;
	Cameras m_cameras;
	NetworkEx_Tag m_networkEx;
	int m_dev_type;
		
	@Override
	public void getSystem()
	{
		// Device type 1 skips the read. Unlike the alarm, camera and network reads, this one is
		// redone on every call; the flag only records that one read once succeeded.
		if(m_dev_type == 1)
			return;
		long ret = ShareMemAccess(10, m_sysData, m_sysData.SysData_Tag_Size, false);
		if(bSysData == false && ret ==1)
			bSysData = true;
	}
	
	@Override
	public void getAuth()
	{
		if(m_dev_type == 1)
			return;
		long ret = ShareMemAccess(5, m_authData, 559, false);
		if(bAuth == false && ret ==1)
			bAuth = true;
	}
	
	/**
	 * Fetched once: after a success the flag stays set and later calls send nothing. No
	 * device-type check is made here.
	 */
	public void getAlarmInputActs(){
		long ret;
		if(bAlarmActs== false)
		{
				ret = ShareMemAccess(2, m_alarmActs, m_alarmActs.AlarmActs_Size);
				if(ret == 1)
					bAlarmActs = true;
		}		
	}
	
	public void getCameras()
	{
		if(m_dev_type == 1)
			return;
		long ret;
		// Fetched once: later calls do nothing until bCameras is cleared elsewhere.
		if(bCameras == false)
		{
			ret = ShareMemAccess(13, m_cameras, m_cameras.Cameras_Size);
			if(ret == 1)
				bCameras = true;
		}		
	}

    public void getNetWorkEx(){
        if(m_dev_type == 1)
            return;
        long ret;
        // Fetched once: later calls do nothing until bNetworkEx is cleared elsewhere.
        if(bNetworkEx== false)
        {
            ret = ShareMemAccess(66, m_networkEx, m_networkEx.NetworkEx_Size);
            if(ret == 1)
                bNetworkEx = true;
        }
    }


	@Override
	public long ShareMemAccess(int share_mem_id,Auth_Tag data, int size, boolean flag){
		Message_Tag msg = new Message_Tag();
		VtShareMemSetTag set_data;
		int count_tag = 0;
		Log.i("ShareMemAccess", "=== get Auth_Tag ===");
		// Ids of 19 and up are refused here. Reads or writes over 16384 bytes, or any call while
		// not connecting, return -1 with nothing sent.
		if(share_mem_id >= 19)
			return -1;
		boolean bSet = flag;
		if(bSet == true)
			msg.cmd = (short)4;          // set shared memory
		else
			msg.cmd = (short)5;          // get shared memory
		if(is_connecting == false || size > 16384)
			return -1;

		msg.bAck = true;

		if(bSet == true)
		{
			set_data = new VtShareMemSetTag();
			System.arraycopy(data, 0, set_data.auth_data, 0, size);
			set_data.share_mem_id = share_mem_id;
			msg.param_len = size + Sizeof.sizeof(set_data.share_mem_id);
			// Parameter starts with the id, then 18 x 31 account bytes, then defaultLogin.
			// param_len is size plus the id's width.
			System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id),0, msg.param, 0, Sizeof.sizeof(set_data.share_mem_id) );
			count_tag = Sizeof.sizeof(set_data.share_mem_id);
			// 18 accounts: 15 bytes user name, 15 bytes password, 1 byte level
			for(int i = 0; i < 18; i++)
			{
				System.arraycopy(set_data.auth_data.data[i].username, 0, msg.param, count_tag, 15);
				count_tag = count_tag+15;
				System.arraycopy(set_data.auth_data.data[i].password, 0, msg.param, count_tag, 15);
				count_tag = count_tag+15;
				msg.param[count_tag] = set_data.auth_data.data[i].level;
				count_tag++;
			}
			msg.param[count_tag] = set_data.auth_data.defaultLogin;

			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1 && WaitFlag(5,10) == true && bGet_Ok == true)
			{
				return 1;
			}
		}
		else
		{
			msg.param_len = Sizeof.sizeof(share_mem_id);
			msg.param = Converter.Int2ByteLH(share_mem_id);
			// Cleared before sending, so an ack from an earlier request cannot satisfy this wait.
			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1 && WaitFlag(5,10) == true && bGet_Ok == true)
			{
				// Each of the 18 accounts is 31 bytes, so defaultLogin lands at offset 558 and the
				// block is 559 bytes, the size getAuth passes.
				for(int i = 0; i < 18; i++)
				{
					System.arraycopy(share_mem_data, count_tag, data.data[i].username, 0, 15);
					count_tag = count_tag+15;
					System.arraycopy(share_mem_data, count_tag, data.data[i].password, 0, 15);
					count_tag = count_tag+15;
					data.data[i].level = share_mem_data[count_tag];
					count_tag++;
				}
				data.defaultLogin = share_mem_data[count_tag];
				return 1;
			}
		}

		return -1;
	}

	@Override
	public long ShareMemAccess(int share_mem_id,SysData_Tag data, int size, boolean flag){
		Message_Tag msg = new Message_Tag();
		VtShareMemSetTag set_data;
		int count_tag = 0;
		Log.i("ShareMemAccess", "=== get SysData_Tag ===");
		if(share_mem_id >= 19)
			return -1;
		boolean bSet = flag;
		if(bSet == true)
			msg.cmd = (short)4;          // set shared memory
		else
			msg.cmd = (short)5;          // get shared memory
		if(is_connecting == false || size > 16384)
			return -1;

		msg.bAck = true;

		if(bSet == true)
		{
			set_data = new VtShareMemSetTag();
			System.arraycopy(data, 0, set_data.share_mem_id, 0, size);
			set_data.share_mem_id = share_mem_id;
			msg.param_len = size + Sizeof.sizeof(set_data.share_mem_id);
			System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id),0, msg.param, 0, Sizeof.sizeof(set_data.share_mem_id) );
			count_tag = Sizeof.sizeof(set_data.share_mem_id);
			msg.param[count_tag] = (byte)(set_data.sysdata_data.tsync.isEnable ? 1 : 0);					
			count_tag++;
			for(int i = 0; i < 65; i++)
			{
				msg.param[count_tag] = set_data.sysdata_data.tsync.TSP[i];
				count_tag++;
			}
			msg.param[count_tag] = set_data.sysdata_data.tzone.index;					//each count add 1	
			count_tag++;
			System.arraycopy(Converter.Short2ByteLH(set_data.sysdata_data.tzone.offset_hour),0, msg.param, count_tag, Sizeof.sizeof(set_data.sysdata_data.tzone.offset_hour) );
			count_tag = count_tag+Sizeof.sizeof(set_data.sysdata_data.tzone.offset_hour);				//each count add size
			System.arraycopy(Converter.Short2ByteLH(set_data.sysdata_data.tzone.offset_min),0, msg.param, count_tag, Sizeof.sizeof(set_data.sysdata_data.tzone.offset_min) );
			count_tag = count_tag+Sizeof.sizeof(set_data.sysdata_data.tzone.offset_min);
			msg.param[count_tag] = (byte)(set_data.sysdata_data.tzone.isDSTEnable ? 1 : 0);			//bool one byte 
			count_tag++;
			System.arraycopy(set_data.sysdata_data.tzone.dst,0, msg.param, count_tag, Sizeof.sizeof(set_data.sysdata_data.tzone.dst) );
			count_tag = count_tag+ Sizeof.sizeof(set_data.sysdata_data.tzone.dst) ;
			msg.param[count_tag] = set_data.sysdata_data.tzone.dateTimeFormat;           //each count add 1
			count_tag++;
			msg.param[count_tag] = set_data.sysdata_data.language;
			count_tag++;
			// The 20 bytes that a read returns as protection key are always sent as zeros.
			for(int i = 0; i < 20; i++)
			{
				msg.param[count_tag] = 0;
				count_tag++;
			}			
			
			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1)
			{
				if(this.WaitFlag(5,10) == true)
				{
					if(bGet_Ok == true)
					{
						return 1;
					}
					
				}
			}
		}
		else
		{
			msg.param_len = Sizeof.sizeof(share_mem_id);
			msg.param = Converter.Int2ByteLH(share_mem_id);
			bAck_ShareMemAccess = false;
			if(SendMsg(msg) == 1 && WaitFlag(5,10) == true && bGet_Ok == true)
			{
				// Reply layout: 0 enable, 1-65 TSP, 66 zone index, 67-68 hour offset, 69-70 minute
				// offset, 71 DST flag, 72-77 DST start and end, 78 format, 79 language, 80-99
				// protection key, 100 bytes in all.
				data.tsync.isEnable = (share_mem_data[0] > 0 ? true : false);
				count_tag = 1;
				for(int i = 0; i < 65; i++)
				{
					data.tsync.TSP[i] = share_mem_data[count_tag];
					count_tag++;
				}//TSP
				data.tzone.index = share_mem_data[count_tag];
				count_tag++;                                          //each count add 1
				data.tzone.offset_hour = (short)(byte)((share_mem_data[count_tag+1] << 8 ) | share_mem_data[count_tag]);
				count_tag = count_tag+2;
				data.tzone.offset_min = (short)(byte)((share_mem_data[count_tag+1] << 8 ) | share_mem_data[count_tag]);
				count_tag = count_tag+2;	
				data.tzone.isDSTEnable =(share_mem_data[count_tag]>0 ? true : false);//bool one byte 
				count_tag++;
				data.tzone.dst.s_month = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.s_day = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.s_hour = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.e_month = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.e_day = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dst.e_hour = share_mem_data[count_tag];
				count_tag++;
				data.tzone.dateTimeFormat = share_mem_data[count_tag];           //each count add 1
				count_tag++;
				data.language = share_mem_data[count_tag];
				// Charset follows the language byte, so it is refreshed on every successful read.
				m_dvrCharset = getDVRCharSet(data.language);
				count_tag++;
				for(int i = 0; i < 4; i++)
					for(int j = 0; j < 5; j++)
					{
						data.protectionKey[i][j] = share_mem_data[count_tag];
						count_tag++;
					}	
				
				return 1;
			}
			// Even when the read is not reported as OK, an ack means a reply arrived, and its
			// language byte still sets the charset.
			if(bAck_ShareMemAccess == true)
			{
				// offset 79 holds the language byte of the reply
				m_dvrCharset = getDVRCharSet(share_mem_data[79]);
			}
		}
		
		return -1;
	}
	
	public long ShareMemAccess(int share_mem_id,AlarmActs data,int size)
	{
		Message_Tag msg = new Message_Tag();
		Log.i("ShareMemAccess", "=== get AlarmActs ===");
		if(share_mem_id >= 19)
			return -1;
		if(is_connecting == false || size > 16384)
			return -1;
		
		msg.cmd = (short)5;
		msg.bAck = true;	
		msg.param_len = Sizeof.sizeof(share_mem_id);
		msg.param = Converter.Int2ByteLH(share_mem_id);
		bAck_ShareMemAccess = false;
		if(SendMsg(msg) != 1)
		{
			return -1;
		}
		if(WaitFlag(5,10) == true)
		{
			if(bGet_Ok == false)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
		int count_tag = 0;

		// Each of the 64 entries is 10 bytes: duration 2, flag byte 1, alarm out, focus and preset
		// 1 each, then pre- and post-record 2 each, so 640 bytes in all.
		for(int i = 0; i < 64; i++)
		{
			// Low byte is masked with 0xFF so its sign extension cannot wipe the high byte. Bytes
			// 0x2C, 0x01 give 0x012C = 300.
			data.data[i].nDuration = (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;
			data.data[i].bLog = (share_mem_data[count_tag] & 0x01) > 0 ? true : false;
			data.data[i].bBuzzer = (share_mem_data[count_tag] & 0x02) > 0 ? true : false;
			data.data[i].bMail = (share_mem_data[count_tag] & 0x04) > 0 ? true : false;
			data.data[i].bFtpOut = (share_mem_data[count_tag] & 0x08) > 0 ? true : false;
			data.data[i].bSMS = (share_mem_data[count_tag] & 0x10) > 0 ? true : false;
			data.data[i].bScrnMsg = (share_mem_data[count_tag] & 0x20) > 0 ? true : false;
			// Bits 6-7 are kept in place, not shifted down, so bResolved holds 0, 0x40, 0x80 or
			// 0xC0 as a byte.
			data.data[i].bResolved = (byte)(share_mem_data[count_tag] & 0xC0);
			count_tag++;
			data.data[i].nAlarmOut = share_mem_data[count_tag];
			count_tag++;
			data.data[i].nFocusCh= share_mem_data[count_tag];
			count_tag++;
			data.data[i].nGoToPreset= share_mem_data[count_tag];
			count_tag++;
			data.data[i].nPreRecord= (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;
			data.data[i].nPostRecord= (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;			
		}
		return 1;
	}
	
	public long ShareMemAccess(int share_mem_id,Cameras data,int size)
	{
		Message_Tag msg = new Message_Tag();
		if(share_mem_id >= 19)
			return -1;
		if(is_connecting == false || size > 16384)
			return -1;
		msg.cmd = (short)5;
		msg.bAck = true;	
		msg.param_len = Sizeof.sizeof(share_mem_id);
		msg.param = Converter.Int2ByteLH(share_mem_id);
		bAck_ShareMemAccess = false;
		if(SendMsg(msg) != 1)
		{
			return -1;
		}
		if(WaitFlag(5,10) == true)
		{
			if(bGet_Ok == false)
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
		int count_tag = 0;

		data.byBestRes = share_mem_data[count_tag];
		count_tag++;
		data.bWatermark = (share_mem_data[count_tag] > 0 ? true : false);
		count_tag++;
		data.byCompression = share_mem_data[count_tag];
		count_tag++;
		data.reserved = share_mem_data[count_tag];
		count_tag++;
		// Each channel takes 25 bytes plus reserved.length, after the 4-byte header of best
		// resolution, watermark, compression and reserved.
		for(int i = 0; i < 64; i++)
		{
			data.chs[i].nId = share_mem_data[count_tag];
			count_tag++;
			for(int j = 0; j < 9; j++)
			{
				// Each title byte becomes one char with no charset decoding.
				data.chs[i].strTitle[j] = (char)share_mem_data[count_tag];
				count_tag++;
			}
			data.chs[i].nSize = share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nGroupId = share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nStandard = share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nQuality= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nPreIPS= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nNormalIPS= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nAlarmIPS= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nAudioCh= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nPtzId= (short)((share_mem_data[count_tag+1] << 8 ) | (share_mem_data[count_tag] & 0xFF));
			count_tag = count_tag+2;
			data.chs[i].nCallDispEvent0= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nCallDispDwell0= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nCallDispEvent1= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].nCallDispDwell1= share_mem_data[count_tag];
			count_tag++;
			data.chs[i].bInstalled = (share_mem_data[count_tag] & 0x01) > 0 ? true : false;
			data.chs[i].bCovered = (share_mem_data[count_tag] & 0x02) > 0 ? true : false;
			data.chs[i].bMotionAct = (share_mem_data[count_tag] & 0x04) > 0 ? true : false;
			data.chs[i].bVLossAct = (share_mem_data[count_tag] & 0x08) > 0 ? true : false;
			// Bits 4-5 are shifted down, so nHDSize is 0 to 3.
			data.chs[i].nHDSize = (byte)((share_mem_data[count_tag] & 0x30)>>4);
			data.chs[i].bResolved = (share_mem_data[count_tag] & 0x40) > 0 ? true : false;
			data.chs[i].bHD = (share_mem_data[count_tag] & 0x80) > 0 ? true : false;
			count_tag++;	
			System.arraycopy(share_mem_data, count_tag, data.chs[i].reserved, 0, data.chs[i].reserved.length);
			count_tag = count_tag + data.chs[i].reserved.length;
		}
		return 1;
	}

    public long ShareMemAccess(int share_mem_id,NetworkEx_Tag data,int size)
    {
        VtGetAddShareMemsTag addshmem = new VtGetAddShareMemsTag();
        VtAddShareMemsAccessTag tag = new VtAddShareMemsAccessTag();
        Message_Tag msg = new Message_Tag();
        Log.i("ShareMemAccess", "=== get NetworkEx_Tag ===");
        // Only ids above 19 go through this additional-memory request (cmd 17). The plain path
        // rejects ids of 19 and up, so getNetWorkEx passes 66.
        if(share_mem_id <= 19)
            return -1;
        // Limit here is 4096 bytes, lower than the 16384 of the plain path.
        if(is_connecting == false || size > 4096)
            return -1;
        addshmem.counts = 1;
        addshmem.share_mem_id[0]= 17;
        msg.cmd=(short)17;
        msg.bAck = true;
        // Request body holds a count of 1 followed by the one id being asked for.
        msg.param_len = Sizeof.sizeof(addshmem.counts)+Sizeof.sizeof(share_mem_id);
        System.arraycopy(Converter.Int2ByteLH(addshmem.counts), 0, msg.param, 0, Sizeof.sizeof(addshmem.counts));
        System.arraycopy(Converter.Int2ByteLH(share_mem_id), 0, msg.param,  Sizeof.sizeof(addshmem.counts), Sizeof.sizeof(share_mem_id));
        // Cleared before sending, so an ack from an earlier request cannot satisfy this wait.
        bAck_AddShareMemsAccess = false;
        if (SendMsg(msg) != 1)
            return -1;
        if (false == this.WaitFlag(10,10))
            return -1;
        if (false == bGet_Additional_Cfg_Ok)
            return -1;

        // reply header: counts, share_mem_id and length, 4 bytes each
        tag.counts =  add_share_mem_data[0] | add_share_mem_data[1] << 8 | add_share_mem_data[2] << 16 | add_share_mem_data[3] << 24;
        tag.mem.share_mem_id= add_share_mem_data[4] | add_share_mem_data[5] << 8 | add_share_mem_data[6] << 16 | add_share_mem_data[7] << 24;
        tag.mem.length= add_share_mem_data[8] | add_share_mem_data[9] << 8 | add_share_mem_data[10] << 16 | add_share_mem_data[11] << 24;
        data.dvr_name=  Converter.convertByteArrayToCharArray(add_share_mem_data,12,17);
        int count_tag = 29;
        for (int i=0;i <5;i++)
        {
            for(int j =0; j <81; j++)
            {
                data.cms_url[i][j] =  add_share_mem_data[count_tag];
                count_tag++;
            }
        }
        data.ftp_port = (short)((add_share_mem_data[count_tag+1] << 8 ) | (add_share_mem_data[count_tag ] & 0xFF));
        count_tag = count_tag + 2;
        data.smtp_port = (short)((add_share_mem_data[count_tag+1] << 8 ) | (add_share_mem_data[count_tag ] & 0xFF));
        count_tag = count_tag + 2;
        for (int i=0;i <4;i++)
        {
            for(int j =0; j <6; j++)
            {
                data.filter_ip_bcd[i][j] =  add_share_mem_data[count_tag];
                count_tag++;
            }
        }
        data.misc =  add_share_mem_data[count_tag];
        count_tag++;
        data.push_alarm =  add_share_mem_data[count_tag];
        count_tag++;
        data.dynamic_type =  add_share_mem_data[count_tag];
        count_tag++;
        data.reserved =  add_share_mem_data[count_tag];
        return 1;
    }

}
