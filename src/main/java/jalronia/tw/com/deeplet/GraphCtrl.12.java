package jalronia.tw.com.deeplet;
import android.util.Log;

/**
 * Control thread that builds command messages in m_ctrlMsg or m_ctrlMessage, sends them with
 * SendMsg and, for commands marked bAck, waits on a flag with WaitFlag.
 */
class GraphCtrl extends Thread implements GraphCtrl_H{
    short alarm_o;
    boolean bAck_UpdateShareMem;
    boolean bAck_GetAlarmOState;
    boolean bAck_Login;
    boolean bAck_Reboot;
    boolean bAck_AlarmNotify;
    boolean bRegister_Ok;
    boolean bAlarmIns, bAlarmInsOv16, bAlarmInsOv32, bAlarmEx, bAlarmInSrcs;
    
    boolean bSet_Ok, bGet_Ok;
    
    boolean can_play_remote_audio;
    boolean bAck_AudioBroadCast;

    String m_device_name;
	byte m_state;
			
    int m_dev_type;
    
	byte m_Register_status;
	boolean is_connecting;
	
	Message_Small_Tag m_ctrlMsg;
	Message_Tag m_ctrlMessage;
    
	EventStatusTag2 event_status;
    _SystemInfo2_ sys_info;
    VtAudioBroadcastTag m_VtAudioBroadcast;
    
    /*ALARM extern tag*/
    boolean isSupportMoreAlarm;
    AlarmIns16_Tag m_alarmIns;
    AlarmIns16_Tag m_alarmInsEx;
    AlarmIns16_Tag m_alarmInsOv16;
    AlarmIns32_Tag m_alarmInsOv32;
    AlarmSrcs_Tag m_alarmInSrcs;
    
	public long UpdateShareMem(){
		long ret;
		// Device type 1 does not support this and always gets -1.
		if (m_dev_type == 1) {
			ret = -1;
			return ret;
		}
		Log.d("UpdateShareMem","UpdateShareMem In");
		m_ctrlMsg.clear();
		if (is_connecting)
		{
			// Command 18 is sent without waiting, then command 6 is sent and only its flag and
			// bSet_Ok decide success.
			m_ctrlMsg.cmd = 18;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_UpdateShareMem = false;
			if (SendMsg(m_ctrlMsg) == 1)
			{
				Log.d("UpdateShareMem","bAck_UpdateShareMem VTC_UPDATE_ADDITIONAL_SHARE_MEMS OK");
				m_ctrlMsg.clear();
				m_ctrlMsg.cmd = 6;
				m_ctrlMsg.bAck = true;
				m_ctrlMsg.param_len = 0;
				bAck_UpdateShareMem = false;
				if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(11, 10))
				{
					if(bSet_Ok) {
						Log.d("UpdateShareMem","bAck_UpdateShareMem VTC_UPDATE_SHARE_MEMS OK");
						return 1;
					}
				}
			}
		}
		return -1;
	}
	public long SendPtzKey(VtSendPtzKeyTag tag){
		long ret = -1;

		is_connecting = true;
		m_ctrlMsg.clear();
		System.out.println("SendPtzKey ..." );
		if (is_connecting && tag !=null) {
			m_ctrlMsg.cmd = 13;
            // No acknowledgement is requested, so success only means the message was sent.
            m_ctrlMsg.bAck = false;
            
            int pos = 0;
            // Fields are packed in order keyState, keyCode, ch, param, multi-byte values low byte
            // first.
            m_ctrlMsg.param[0] =  tag.keyState;
            pos +=  Sizeof.sizeof(tag.keyState);
            
    		System.arraycopy(Converter.Short2ByteLH(tag.keyCode), 0, m_ctrlMsg.param, pos , Sizeof.sizeof(tag.keyCode));
    		pos += Sizeof.sizeof(tag.keyCode);
    		
    		System.arraycopy(Converter.Short2ByteLH(tag.ch), 0, m_ctrlMsg.param, pos , Sizeof.sizeof(tag.ch));
    		pos += Sizeof.sizeof(tag.ch);
    		
    		System.arraycopy(Converter.Int2ByteLH(tag.param), 0, m_ctrlMsg.param, pos , Sizeof.sizeof(tag.param));
    		pos += Sizeof.sizeof(tag.param);
    		
    		for(int i=0;i<pos;i++){
    			System.out.println(" "+ m_ctrlMsg.param[i]);
    		}
            
            m_ctrlMsg.param_len = Sizeof.sizeof(tag);
            
			if (SendMsg(m_ctrlMsg) == 1) {
				System.out.printf("SendPtzKey msg.cmd : %d msg.bAck : %b msg.param_len : %d",m_ctrlMsg.cmd, m_ctrlMsg.bAck, m_ctrlMsg.param_len);
				ret = 1;
			}
		}
		return ret;
		
	}
	
	
    public boolean GetAlarmExtensionIsSupport(){
        if(event_status.is_alarmEx_support > 0){
        	return true;
        }else{
            return false;
        }
    }
    
    public long GetAlarmExtension(Alarm_state alarm_state){
        long ret;
        alarm_state.alarmEx_State =  event_status.wAIEx;
        ret = 1;
        return ret;
    }
	public long GetAlarmExEnables(){
		return sys_info.wAIExsEnable;
	}
	public long GetAlarmIn(Alarm_state alarm_state) {
		long ret;
		// Shift binds tighter than OR, so wAI fills bits 0 to 15 and wAIHi bits 16 to 31; wAI
		// 0x0003 and wAIHi 0x0001 give 0x00010003, and dwAIHi2 then becomes the upper 32 bits of
		// the 64-bit state.
		int cc = event_status.wAI | event_status.wAIHi << 16;
		alarm_state.alarmIn_State = Converter.IntLoHi2Long(event_status.dwAIHi2, cc);
		ret = 1;
		Log.i("GraphCtrl","GetAlarmIn alarmIn_State=0x"+Long.toHexString(alarm_state.alarmIn_State));
		return ret;
	}
	public long GetAlarmOut(Alarm_state alarm_state) {
		long ret;
		// Zeroed first so a caller sees no outputs set when the request fails.
		alarm_state.alarmOut_State = 0;
		m_ctrlMsg.clear();
		if (is_connecting)
		{
			m_ctrlMsg.cmd = 44;
			m_ctrlMsg.bAck = true;
			m_ctrlMsg.param_len = 0;
			bAck_GetAlarmOState = false;
			if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(6, 10))
			{
				if (bGet_Ok) {
					System.out.println("bAck_GetAlarmOState OK");
					alarm_state.alarmOut_State = alarm_o;
					ret = 1;
					return ret;
				}
			}
		}
		return -1;
	}
	public long TriggerAlarmOut(long alarmOut) {
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd = 43;
		m_ctrlMsg.bAck = false;
		// The whole long is sent, low byte first.
		m_ctrlMsg.param_len = Sizeof.sizeof(alarmOut);
		System.arraycopy(Converter.Long2ByteLH(alarmOut), 0, m_ctrlMsg.param, 0, m_ctrlMsg.param_len);
		System.out.println("VTC_TRIGGER_ALARM_O send");
		if (SendMsg(m_ctrlMsg) == 1) {
			System.out.println("VTC_TRIGGER_ALARM_O send OK");
			return 1;
		}
		return -1;
	}
	
	public long getAlarmInSwitchState(Alarm_switch_state alarm_switch_state){
		boolean value=false;
		alarm_switch_state.alarmIn_switch_State = 0;
		// Bits 0 to 15 come from m_alarmIns, 16 to 31 from m_alarmInsOv16 and 32 to 63 from
		// m_alarmInsOv32, each only if getAlarmData loaded that block; pin 3 of the Ov16 block
		// sets bit 19.
		for (int i = 0; i < 64; i++)
		{
			if(bAlarmIns){
				if(i < 16){
					value = (m_alarmIns.pin[i].bInstalled)?true:false;
					// Uses 1L so bits 32 to 63 land in the long; an int shift would wrap at 32 and
					// set low bits instead.
					alarm_switch_state.alarmIn_switch_State |= (value)?(1L<<i):0;
				}
			}
			if(bAlarmInsOv16 && i >= 16 && i < 32){
				value =  (m_alarmInsOv16.pin[i-16].bInstalled)?true:false;
				alarm_switch_state.alarmIn_switch_State |= (value)?(1L<<i):0;
			}
			if(bAlarmInsOv32 && i >= 32){
				value =  (m_alarmInsOv32.pin[i-32].bInstalled)?true:false;
				alarm_switch_state.alarmIn_switch_State |= (value)?(1L<<i):0;
			}
		}
		return 1;
	}
	
	public long getAlarmExSwitchState(Alarm_switch_state alarm_switch_state){
		boolean value = false;
		alarm_switch_state.alarmEx_switch_State = 0;
		// Only two extension inputs exist, so an int mask is wide enough.
		for (int i=0; i<2; i++){
			if(bAlarmEx){
				value = (m_alarmInsEx.pin[i].bInstalled)?true:false;
				alarm_switch_state.alarmEx_switch_State |= (value)?(1<<i):0;
			}
		}
		return 1;
	}
	
	/**
	 * Negative indexes are rejected; 0 to 15 map to m_alarmIns, 16 to 31 to m_alarmInsOv16 and
	 * anything higher to m_alarmInsOv32 at index minus 32.
	 */
	public long setAlarmInSwitch(int index,boolean enable){
		if(index < 0 ){
			return -1;
		}else if(index < 16)	{
			m_alarmIns.pin[index].bInstalled =  enable;
		}else if(index >= 16 && index < 32){
			m_alarmInsOv16.pin[index-16].bInstalled =  enable;		    	
		}else{
			m_alarmInsOv32.pin[index-32].bInstalled =  enable;		    		    	
		}
		Log.e("setAlarmInSwitch","1.index="+index + " enable="+enable);
		// The whole block is written back, then UpdateShareMem commits it; a write failure is only
		// logged and the method still returns 1.
		if(index < 16){
			
			if(ShareMemAccess(11, m_alarmIns, m_alarmIns.AlarmIns16_Tag_Size, true) == 1){
				UpdateShareMem();
			}else{
				Log.e("setAlarmInSwitch","===Message_H.I_AIS_ATTR fail");
			}
		}else if(index >= 16 && index < 32){
			if(ShareMemAccess(95, m_alarmInsOv16, m_alarmInsOv16.AlarmIns16_Tag_Size, true) == 1){
				UpdateShareMem();
			}
		}else{
			if(ShareMemAccess(112, m_alarmInsOv32, m_alarmInsOv32.AlarmIns32_Tag_Size, true) == 1){
				UpdateShareMem();
			}
		}
		return 1;
	}
	
	public long getAlarmData(){
		// Device type 1 skips the reads and leaves the flags from the previous call untouched.
		if (m_dev_type == 1) {
			return 1;
		}
		// The flags are reset before every read so getAlarmInSwitchState only trusts blocks this
		// call actually loaded; the Ov16, Ov32 and source blocks are read only when
		// isSupportMoreAlarm is set.
		bAlarmIns = false;
		bAlarmInsOv16 = false;
		bAlarmInsOv32 = false;
		bAlarmEx = false;
		bAlarmInSrcs = false;
		if(ShareMemAccess(11, m_alarmIns, m_alarmIns.AlarmIns16_Tag_Size, false) == 1) bAlarmIns = true;
		if(isSupportMoreAlarm && !bAlarmInsOv16){
			if(ShareMemAccess(95, m_alarmInsOv16, m_alarmInsOv16.AlarmIns16_Tag_Size, false) == 1)  bAlarmInsOv16 = true;			
		}
		if(isSupportMoreAlarm && !bAlarmInsOv32 ){
			if(ShareMemAccess(112, m_alarmInsOv32, m_alarmInsOv32.AlarmIns32_Tag_Size, false) == 1)  bAlarmInsOv32 = true;
		}
		if(!bAlarmEx ){
			if(ShareMemAccess(77, m_alarmInsEx, m_alarmInsEx.AlarmIns16_Tag_Size, false) == 1){
				bAlarmEx = true;
			}
		}
		if(isSupportMoreAlarm && !bAlarmInSrcs){
			if(ShareMemAccess(97, m_alarmInSrcs, m_alarmInSrcs.AlarmSrcs_Tag_Size, false) == 1){
				bAlarmInSrcs = true;
			}
		}
		Log.e("AlarmIn","getAlarmData bAlarmIns="+bAlarmIns
				+ " bAlarmInsOv16="+bAlarmInsOv16
				+ " bAlarmInsOv32="+bAlarmInsOv32
				+ " bAlarmEx="+bAlarmEx
				+ " bAlarmInSrcs="+bAlarmInSrcs);
		
		return 1;
	}
	
    public long Reboot(){
    	System.out.println("Reboot");
        System.out.println("Reboot ===   m_state :" + m_state);
        return RebootThread();
    }
    
    public long RebootThread(){
        int timeout = 60;
        // Wait up to 60 seconds for a logged-in connection before sending the reboot command
        do
        {
        	if (is_connecting && bAck_Login)
            {
                System.out.println("Connect");
                m_ctrlMsg.clear();
                if (is_connecting)
                {
                    System.out.println("Send Reboot");
                    m_ctrlMsg.cmd = 47;
                    m_ctrlMsg.bAck = true;
                    m_ctrlMsg.param_len = 0;
                    bAck_Reboot = false;
                    if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(7, 20))
                    {
                        if (bSet_Ok)
                        {
                            return 1;
                        }
                    }
                }
                // Once logged in, a single attempt is made; a failed send is not retried within
                // the remaining wait.
                return -1;
            }
            System.out.println("TRY " + timeout);
            timeout--;
            try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        } while (timeout != 0);
        return -1;
    }
    
    @Override
    public long AudioBroadcast(boolean bOn){
        System.out.println("=============== AudioBroadcast() ================\n");
        m_ctrlMsg.clear();
        if (m_dev_type == 1)
        {
            return -1;
        }
        if (bOn)
        {
        	// Set before the connection check, so it stays true even when the request is never
        	// sent.
        	can_play_remote_audio = true;
            if (!is_connecting)
            {
            	System.out.println("=====  !is_connecting ======");
                return -1;
            }
            System.out.println("===== is_connecting() =====");
            m_ctrlMsg.cmd = 11;
            m_ctrlMsg.bAck = true;
            m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
            // 0 asks the device to start the broadcast, 1 to stop it.
            m_VtAudioBroadcast.icmd = 0;
            bAck_AudioBroadCast = false;
            System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
            System.out.println("===== SendMsg() WaitFlag(8, 20) bSet_Ok="+String.valueOf(bSet_Ok)+"=====");
            if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(8, 20))
            {
                if (bSet_Ok)
                {
                	System.out.println("=== Config_H.NOERROR === ( bOn )");
                	return 1;
                }
                
            }
            System.out.println("=== ERR === ( bOn  )");
            return -1;
        }
        can_play_remote_audio = false;
        m_ctrlMsg.cmd = 11;
        m_ctrlMsg.bAck = true;
        m_ctrlMsg.param_len = Sizeof.sizeof(m_VtAudioBroadcast);
        m_VtAudioBroadcast.icmd = 1;
        bAck_AudioBroadCast = false;
        System.arraycopy(Converter.Int2ByteLH(m_VtAudioBroadcast.icmd), 0, m_ctrlMsg.param, 0, Sizeof.sizeof(m_VtAudioBroadcast.icmd));
        // Stopping counts as success on the ack alone, without checking bSet_Ok.
        if (SendMsg(m_ctrlMsg) == 1 && WaitFlag(8, 20))
        {
            System.out.println("=== Config_H.NOERROR === ( !bOn )");
            return 1;
        }
        System.out.println("=== ERR === ( !bOn )");
        return -1;
    }
    
    public boolean RegisterAlarmNotify(boolean bRegister, Reg_AlarmNotify_Param params)
    {
        Log.i("GCM","=== RegisterAlarmNotify() === dvr_name="+params.dvr_name);
    	// An empty token sends nothing and reports failure.
    	if(params.token_length == 0) return false;	
    	m_ctrlMessage.clear();
        int j = 0;
        int msg_len = 0;
        
        // Fixed field widths: app name 33, DVR name 17, DVR URL 81, token 1024
        msg_len += Sizeof.sizeof(params.version);
        msg_len += Sizeof.sizeof(params.m_mobile_id);
        msg_len += 33 + 17 + 81;
        msg_len += Sizeof.sizeof(params.is_first_send);
        msg_len += Sizeof.sizeof(params.control_port);
        msg_len += Sizeof.sizeof(params.reserved);
        msg_len += Sizeof.sizeof(params.token_length);
        msg_len += 1024;
        if (bRegister)
        {
            m_ctrlMessage.cmd = 66;
        }
        else
        {
            m_ctrlMessage.cmd = 67;
        }
        m_ctrlMessage.param_len = msg_len;
        m_ctrlMessage.bAck = true;
        bAck_AlarmNotify = false;
        bRegister_Ok = false;
        
        System.arraycopy(Converter.Short2ByteLH(params.version), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.version));
        j += Sizeof.sizeof(params.version);
        System.arraycopy(Converter.Int2ByteLH(params.m_mobile_id), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.m_mobile_id));
    	j += Sizeof.sizeof(params.m_mobile_id);
    	// app_name is not truncated, so it must encode to at most 33 bytes or it spills into the
    	// DVR name slot.
    	System.arraycopy(params.app_name.getBytes(), 0, m_ctrlMessage.param, j, params.app_name.getBytes().length);
        j += (33);
        
        // Names and URLs longer than their slot are cut to 17 and 81 bytes so later fields keep
        // fixed offsets.
        if (params.dvr_name.getBytes().length > 17)
        {
            System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, 17);
        }
        else
        {
        	System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_name.getBytes().length);
        }
        j += 17;
        
        if (params.dvr_url.getBytes().length > 81)
        {
        	System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, 81);
        }
        else
        {
        	System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_url.getBytes().length);
        }
        j += 81;
        
        System.arraycopy(Converter.Bool2ByteLH(params.is_first_send), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.is_first_send));
        j += Sizeof.sizeof(params.is_first_send);
        System.arraycopy(Converter.Short2ByteLH(params.control_port), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.control_port));
        j += Sizeof.sizeof(params.control_port);
        System.arraycopy(params.reserved, 0, m_ctrlMessage.param, j, params.reserved.length);
        j += params.reserved.length;        
        System.arraycopy(Converter.Short2ByteLH(params.token_length), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.token_length));
        j += Sizeof.sizeof(params.token_length);      
        // The token is copied at full length and must fit the 1024 bytes counted in msg_len.
        System.arraycopy(params.token.getBytes(), 0, m_ctrlMessage.param, j, params.token.getBytes().length);
        
        // The status bits change whenever the ack arrives, but the return value is bRegister_Ok,
        // reset to false above, so it stays false unless set during the wait.
        if (SendMsg(m_ctrlMessage) == 1 && WaitFlag(9, 10))
        {
            if (bRegister)
            {
                // Registering sets bit 0x02; unregistering keeps only bit 0x01.
                m_Register_status |= (byte)0x02;
            }
            else
            {
            	m_Register_status &= 0x01;
            }
        }
        return bRegister_Ok;
    }
    
    public long SendGetAlarmNotifyStatusMsg(Reg_AlarmNotify_Param params){

        Log.i("SendGetAlarmNotifyStatusMsg","=== GetAlarmNotifyStatus() === dev_name="+ m_device_name);
        m_ctrlMessage.clear();
        int j = 0;
        int msg_len = 0;
        msg_len += Sizeof.sizeof(params.version);
        msg_len += Sizeof.sizeof(params.m_mobile_id);
        msg_len += 33 + 17 + 81;
        msg_len += Sizeof.sizeof(params.is_first_send);
        msg_len += Sizeof.sizeof(params.control_port);
        msg_len += Sizeof.sizeof(params.reserved);
        msg_len += Sizeof.sizeof(params.token_length);
        msg_len += 1024;
        m_ctrlMessage.cmd = 68;
        m_ctrlMessage.param_len = msg_len;
        m_ctrlMessage.bAck = true;
        bAck_AlarmNotify = false;
        // 0xFF, the value GetAlarmNotifyStatus also reports for device type 2, stays in place
        // until something overwrites it, because this method does not wait for a reply.
        m_Register_status = (byte)0xFF;
        
        // Layout must match RegisterAlarmNotify byte for byte, including the truncation and the
        // 33-byte app name slot.
        System.arraycopy(Converter.Short2ByteLH(params.version), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.version));
        j += Sizeof.sizeof(params.version);
        System.arraycopy(Converter.Int2ByteLH(params.m_mobile_id), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.m_mobile_id));
    	j += Sizeof.sizeof(params.m_mobile_id);
    	System.arraycopy(params.app_name.getBytes(), 0, m_ctrlMessage.param, j, params.app_name.getBytes().length);
        j += (33);
        
        if (params.dvr_name.getBytes().length > 17)
        {
            System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, 17);
        }
        else
        {
        	System.arraycopy(params.dvr_name.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_name.getBytes().length);
        }
        j += 17;
        
        if (params.dvr_url.getBytes().length > 81)
        {
        	System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, 81);
        }
        else
        {
        	System.arraycopy(params.dvr_url.getBytes(), 0, m_ctrlMessage.param, j, params.dvr_url.getBytes().length);
        }
        j += 81;
        
        System.arraycopy(Converter.Bool2ByteLH(params.is_first_send), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.is_first_send));
        j += Sizeof.sizeof(params.is_first_send);
        System.arraycopy(Converter.Short2ByteLH(params.control_port), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.control_port));
        j += Sizeof.sizeof(params.control_port);
        System.arraycopy(params.reserved, 0, m_ctrlMessage.param, j, params.reserved.length);
        j += params.reserved.length;        
        System.arraycopy(Converter.Short2ByteLH(params.token_length), 0, m_ctrlMessage.param, j, Sizeof.sizeof(params.token_length));
        j += Sizeof.sizeof(params.token_length);      
        System.arraycopy(params.token.getBytes(), 0, m_ctrlMessage.param, j, params.token.getBytes().length);
        
        if (SendMsg(m_ctrlMessage) == 1)
        {
            return 1;
        }
        return -1;
    }

    
    public byte GetAlarmNotifyStatus(){
        if (m_dev_type == 2) return (byte)0xFF;
        return m_Register_status;
    }
    
}
