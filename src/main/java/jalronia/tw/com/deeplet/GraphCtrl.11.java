package jalronia.tw.com.deeplet;

import android.util.Log;

/**
 * The ShareMemAccess methods check the success flags after WaitFlag and read the reply buffers
 * share_mem_data and add_share_mem_data. None of these methods fill those buffers.
 */
class GraphCtrl extends Thread implements GraphCtrl_H
{
     boolean bGet_Ok = false;
     boolean bSet_Ok = false;
     byte[] share_mem_data = null;
     byte[] add_share_mem_data = null;

     boolean bGet_Additional_Cfg_Ok = false;
     boolean bSet_Additional_Cfg_Ok = false;
     boolean bAck_ShareMemAccess = false;
     boolean bAck_AddShareMemsAccess = false;
     boolean is_connecting;



/**
     * Shared memory access for get&set.
     *
     * @param d_id the data id.
     * @param data the share memory data.
     * @param data_len the length of the data.
     * @param isSet the action is set.
     *
     * @return -1:fail, 1:ok
     */
    public long ShareMemAccess(int d_id, AlarmIns16_Tag data, int data_len, boolean isSet)
    {

    	// Returns 1 on success and -1 otherwise. result starts at -2, but that value is never
    	// returned.
    	Message_Tag tag = new Message_Tag();
        long result = -2;

        // alarm in
        if(d_id < 19) {
            int cmd = 0;
            int data_size = data_len;

            // 4: set share memory, 5: get share memory
            if (isSet) {
                cmd = 4;
            } else {
                cmd = 5;
            }

            // check data size
            if ((is_connecting) && (data_size <= 16384)) {
                tag.cmd = (short)cmd;
                tag.bAck = true; // waits ACK

                if(isSet){ // SET
                    VtShareMemSetTag set_data = new VtShareMemSetTag();
                    {
                    	 set_data.alarmIn_data= data;
                         set_data.share_mem_id = d_id;
                        tag.param_len = data_size + Sizeof.sizeof(set_data.share_mem_id);
                    }
                    // SET writes into the param buffer the new Message_Tag already holds, so that
                    // buffer must fit 4 + 192 bytes. GET instead replaces it with the 4-byte id.
                    System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 0, Sizeof.sizeof(set_data.share_mem_id));
                    int index=0 + Sizeof.sizeof(set_data.share_mem_id);
                    // Each of the 16 pins takes 12 bytes in this order: installed flag (1 or 0), 9
                    // title bytes, normal-open byte, packed action/delay byte. That makes a
                    // 192-byte payload after the 4-byte id, and the GET loop below must read the
                    // same order.
                    for(int i=0;i<16; i++)
                    {
                    	tag.param[index]=(byte)(set_data.alarmIn_data.pin[i].bInstalled?1:0);
                    	index++;
                    	for(int j=0;j<9;j++)

                        {
                    		tag.param[index]=(byte)set_data.alarmIn_data.pin[i].strTitle[j];
                    		index++;
                    	}
                    	tag.param[index]=(byte)set_data.alarmIn_data.pin[i].bNormalOpen;
                    	index++;
                    	// Pin flags share one byte: bit 0 is bAIAct and bits 1 to 7 hold bDelay.
                    	// For example bAIAct 1 with bDelay 5 packs to 1 | (10 & 0xFE) = 0x0B, and
                    	// the GET path splits it back with & 0x01 and >> 1.
                    	tag.param[index]=(byte)((set_data.alarmIn_data.pin[i].bAIAct&0x01)|((set_data.alarmIn_data.pin[i].bDelay<<1)&0xFE));
                    	Log.d("AlarmIn","1.installed="+set_data.alarmIn_data.pin[i].bInstalled+" nAIAct="+tag.param[index]);
                    	index++;
                    }
                    // Cleared right before sending, so a value left over from an earlier request
                    // does not carry into this one.
                    bAck_ShareMemAccess = false;
                    result = SendMsg(tag);
                    // Success needs all three: SendMsg returned 1, WaitFlag returned true and
                    // bSet_Ok is set. Any other outcome falls through to the -1 at the end.
                    if((result == 1) && (WaitFlag(5, 10)) && (bSet_Ok)){
                         return 1; // ok
                     }
                }else{ // GET
                	tag.param_len = Sizeof.sizeof(d_id);
                	// The GET request is only the 4-byte data id. The reply is read from
                	// share_mem_data, which needs at least 16 × 12 = 192 bytes.
                	tag.param = Converter.Int2ByteLH(d_id);

                    bAck_ShareMemAccess = false;
                    result = SendMsg(tag);
                    if((result == 1) && (WaitFlag(5, 10)) && (bGet_Ok)){
                        int index=0;
                        for(int i=0;i<16; i++)
                        {
                        	// On GET, data is filled in place; the passed object and each of its
                        	// pin entries must already exist.
                        	data.pin[i].bInstalled=(share_mem_data[index]>0?true:false);
                        	index++;
                        	for(int j=0;j<9;j++)

                            {
                        		data.pin[i].strTitle[j]=(char)share_mem_data[index];
                        		index++;
                        	}
                        	data.pin[i].bNormalOpen=share_mem_data[index];
                        	index++;
                        	data.pin[i].bAIAct=(byte) (share_mem_data[index]&0x01);
                        	data.pin[i].bDelay=(byte) (share_mem_data[index]>>1);
                        	Log.e("AlarmIn","1~16 "+i+"bInstalled="+data.pin[i].bInstalled+" bAIAct="+data.pin[i].bAIAct+" delay="+data.pin[i].bDelay);
                        	index++;
                        }


                        return 1; // ok
                    }
                    Log.e("AlarmIn", "d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+result);
                }
            }
        }else { // additional share memories access.

            int cmd;
            int data_size = data_len;

            // 16: set additional share memories, 17: get additional share memories
            if (isSet) {
                cmd = 16;
            } else {
                cmd = 17;
            }

             //check data size
            if ((is_connecting) && (data_size <= 4096)) {
            	tag.cmd = (short)cmd;
                tag.bAck = true; // waits ACK

                if(isSet){ // SET
                    VtAddShareMemSetTag set_data = new VtAddShareMemSetTag();
                    {
                    	set_data.alarmIn_data= data;
                        set_data.counts = 1;
                        set_data.share_mem_id = d_id;
                        set_data.length = data_size;
                        // The request carries a 12-byte header of counts, share_mem_id and length,
                        // 4 bytes each, followed by the pin records. param_len is built from
                        // data_size, not from the bytes the loop writes, so data_size should be 16
                        // × 12 = 192 for this record.
                        tag.param_len = set_data.length + Sizeof.sizeof(set_data.counts)+ Sizeof.sizeof(set_data.share_mem_id)+ Sizeof.sizeof(set_data.length);
                    }
                    System.arraycopy(Converter.Int2ByteLH(set_data.counts), 0, tag.param, 0, Sizeof.sizeof(set_data.counts));
                    int index=0 + Sizeof.sizeof(set_data.counts);
                    // The fixed offsets 4 and 8 agree with index only while each header field is 4
                    // bytes wide; change both together.
                    System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 4, Sizeof.sizeof(set_data.share_mem_id));
                    index=index+Sizeof.sizeof(set_data.share_mem_id);
                    System.arraycopy(Converter.Int2ByteLH(set_data.length), 0, tag.param, 8, Sizeof.sizeof(set_data.length));
                    index=index+Sizeof.sizeof(set_data.length);
                    for(int i=0;i<16; i++)
                    {
                    	tag.param[index]=(byte)(set_data.alarmIn_data.pin[i].bInstalled?1:0);
                    	index++;
                    	for(int j=0;j<9;j++)

                        {
                    		tag.param[index]=(byte)set_data.alarmIn_data.pin[i].strTitle[j];
                    		index++;
                    	}
                    	tag.param[index]=(byte)set_data.alarmIn_data.pin[i].bNormalOpen;
                    	index++;
                    	tag.param[index]=(byte)((set_data.alarmIn_data.pin[i].bAIAct&0x01)|((set_data.alarmIn_data.pin[i].bDelay<<1)&0xFE));
                    	index++;
                    }
                    bAck_AddShareMemsAccess = false;
                    result = SendMsg(tag);
                    if((result == 1) && (WaitFlag(10, 10)) && (bSet_Additional_Cfg_Ok)){
                         return 1; // ok
                     }
                }else{ // GET
                	 VtGetAddShareMemsTag get_data = new VtGetAddShareMemsTag();
                     {
                    	 get_data.counts = 1;
                         get_data.share_mem_id[0] = cmd;
                         // A GET of an additional memory sends 8 bytes: counts (1) followed by
                         // d_id.
                         tag.param_len = Sizeof.sizeof(get_data.counts) + Sizeof.sizeof(d_id);
                     }
                     System.arraycopy(Converter.Int2ByteLH(get_data.counts), 0, tag.param, 0, Sizeof.sizeof(get_data.counts));
                     System.arraycopy(Converter.Int2ByteLH(d_id), 0, tag.param, Sizeof.sizeof(get_data.counts), Sizeof.sizeof(d_id));

                    bAck_AddShareMemsAccess = false;
                    result = SendMsg(tag);
                    if((result == 1) && (WaitFlag(10, 10)) && (bGet_Additional_Cfg_Ok)){
                    	VtAddShareMemsAccessTag access_data = new VtAddShareMemsAccessTag();
                    	// The reply starts with the same 12-byte header, read low byte first, and
                    	// the pin records begin at offset 12. add_share_mem_data must hold at
                    	// least 12 + 192 = 204 bytes here.
                    	access_data.counts=(add_share_mem_data[0] | (add_share_mem_data[1]<<8) | (add_share_mem_data[2]<<16) | (add_share_mem_data[3]<<24));
                       access_data.mem.share_mem_id=(add_share_mem_data[4] | (add_share_mem_data[5]<<8) | (add_share_mem_data[6]<<16) | (add_share_mem_data[7]<<24));
                       access_data.mem.length=(add_share_mem_data[8] | (add_share_mem_data[9]<<8) | (add_share_mem_data[10]<<16) | (add_share_mem_data[11]<<24));
                        int index=12;
                       for(int i=0;i<16; i++)
                       {
                       	data.pin[i].bInstalled=(add_share_mem_data[index]>0?true:false);
                       	index++;
                       	for(int j=0;j<9;j++)
                        {
                       		data.pin[i].strTitle[j]=(char)add_share_mem_data[index];
                       		index++;
                       	}
                       	data.pin[i].bNormalOpen=add_share_mem_data[index];
                       	index++;
                       	data.pin[i].bAIAct=(byte) (add_share_mem_data[index]&0x01);
                       	data.pin[i].bDelay=(byte) (add_share_mem_data[index]>>1);
                       	index++;
                       	if(d_id==95)
                       		Log.e("AlarmIn","17~32 "+i+" bInstalled="+data.pin[i].bInstalled+" no="+data.pin[i].bNormalOpen+" delay="+data.pin[i].bDelay+" str="+String.valueOf(data.pin[i].strTitle));
                       }
                        return 1; // ok
                    }
                    Log.e("AlarmIn", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+result);
                }
            }
        }
        return -1; // fail
    }
    /**
     * Same pin layout as the 16-pin version, but always uses the additional commands 16 and 17
     * whatever d_id is, and carries 32 pin records.
     */
    public long ShareMemAccess(int d_id, AlarmIns32_Tag data, int data_len, boolean isSet){
    	 long result = -2;
    	 Log.i("ShareMemAccess","=== get AlarmIns32 ===");
    	 Message_Tag tag = new Message_Tag();
	        int cmd = 0;
	        int data_size = data_len;
	        // 16: set additional share memories, 17: get additional share memories
	        if (isSet) {
	            cmd = 16;
	        } else {
	            cmd = 17;
	        }

            if ((is_connecting) && (data_size <= 4096)) {
            	tag.cmd = (short)cmd;
                tag.bAck = true; // waits ACK
                if(isSet){ // SET
                    VtAddShareMemSetTag set_data = new VtAddShareMemSetTag();
                    {
                    	set_data.alarmIn32_data= data;
                        set_data.counts = 1;
                        set_data.share_mem_id = d_id;
                        set_data.length = data_size;
                        tag.param_len = set_data.length + Sizeof.sizeof(set_data.counts)+ Sizeof.sizeof(set_data.share_mem_id)+ Sizeof.sizeof(set_data.length);
                    }
                    System.arraycopy(Converter.Int2ByteLH(set_data.counts), 0, tag.param, 0, Sizeof.sizeof(set_data.counts));
                    int index=0 + Sizeof.sizeof(set_data.counts);
                    System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 4, Sizeof.sizeof(set_data.share_mem_id));
                    index=index+Sizeof.sizeof(set_data.share_mem_id);
                    System.arraycopy(Converter.Int2ByteLH(set_data.length), 0, tag.param, 8, Sizeof.sizeof(set_data.length));
                    index=index+Sizeof.sizeof(set_data.length);
                    for(int i=0;i<32; i++)
                    {
                    	tag.param[index]=(byte)(set_data.alarmIn32_data.pin[i].bInstalled?1:0);
                    	index++;
                    	for(int j=0;j<9;j++)

                        {
                    		tag.param[index]=(byte)set_data.alarmIn32_data.pin[i].strTitle[j];
                    		index++;
                    	}
                    	tag.param[index]=(byte)set_data.alarmIn32_data.pin[i].bNormalOpen;
                    	index++;
                    	tag.param[index]=(byte)((set_data.alarmIn32_data.pin[i].bAIAct&0x01)|((set_data.alarmIn32_data.pin[i].bDelay<<1)&0xFE));
                    	index++;
                    }
                    bAck_AddShareMemsAccess = false;
                    result = SendMsg(tag);
                    if((result == 1) && (WaitFlag(10, 10)) && (bSet_Additional_Cfg_Ok)){
                         return 1; // ok
                     }
                }else{ // GET
                	 VtGetAddShareMemsTag get_data = new VtGetAddShareMemsTag();
                    {
                        get_data.counts = 1;
                        get_data.share_mem_id[0] = cmd;
                        tag.param_len = Sizeof.sizeof(get_data.counts) + Sizeof.sizeof(d_id);
                    }
                    System.arraycopy(Converter.Int2ByteLH(get_data.counts), 0, tag.param, 0, Sizeof.sizeof(get_data.counts));
                    System.arraycopy(Converter.Int2ByteLH(d_id), 0, tag.param, Sizeof.sizeof(get_data.counts), Sizeof.sizeof(d_id));
                    bAck_AddShareMemsAccess = false;
                    result = SendMsg(tag);
                    if((result == 1) && (WaitFlag(10, 10)) && (bGet_Additional_Cfg_Ok)){
                    	// With 32 pins of 12 bytes each, the reply must hold at least 12 + 384 =
                    	// 396 bytes.
                    	VtAddShareMemsAccessTag access_data = new VtAddShareMemsAccessTag();
                    	access_data.counts=(add_share_mem_data[0] | (add_share_mem_data[1]<<8) | (add_share_mem_data[2]<<16) | (add_share_mem_data[3]<<24));
                       access_data.mem.share_mem_id=(add_share_mem_data[4] | (add_share_mem_data[5]<<8) | (add_share_mem_data[6]<<16) | (add_share_mem_data[7]<<24));
                       access_data.mem.length=(add_share_mem_data[8] | (add_share_mem_data[9]<<8) | (add_share_mem_data[10]<<16) | (add_share_mem_data[11]<<24));
                       int index=12;
                       for(int i=0;i<32; i++)
                       {
                       	data.pin[i].bInstalled=(add_share_mem_data[index]>0?true:false);
                       	index++;
                       	for(int j=0;j<9;j++)
                        {
                       		data.pin[i].strTitle[j]=(char)add_share_mem_data[index];
                       		index++;
                       	}
                       	data.pin[i].bNormalOpen=add_share_mem_data[index];
                       	index++;
                       	data.pin[i].bAIAct=(byte) (add_share_mem_data[index]&0x01);
                       	data.pin[i].bDelay=(byte) (add_share_mem_data[index]>>1);
                       	index++;
                       	if(d_id==112)
                       		Log.e("AlarmIn","33~64 "+i+" bInstalled="+data.pin[i].bInstalled+" no="+data.pin[i].bNormalOpen+" delay="+data.pin[i].bDelay+" str="+String.valueOf(data.pin[i].strTitle));
                       }
                        return 1; // ok
                    }
                    Log.e("AlarmIn", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result=0x"+Long.toHexString(result));
                }
            }
    	 return -1;
    }
    /**
     * Reads or writes 64 alarm source entries through the additional commands only.
     */
    public long ShareMemAccess(int d_id, AlarmSrcs_Tag data, int data_len, boolean isSet){
    	Message_Tag tag = new Message_Tag();
	        long result = -2;
	        // Only ids above 19 are handled; any other id returns -1 without sending anything.
	        if(d_id > 19) { // additional share memories access.

	            int cmd = 0;
	            int data_size = data_len;

	            // 16: set additional share memories, 17: get additional share memories
	            if (isSet) {
	                cmd = 16;
	            } else {
	                cmd = 17;
	            }

	             //check data size
	            if ((is_connecting) && (data_size <= 4096)) {
	            	tag.cmd = (short)cmd;
	                tag.bAck = true; // waits ACK

	                if(isSet){ // SET
	                    VtAddShareMemSetTag set_data = new VtAddShareMemSetTag();
	                    {
	                    	set_data.counts = 1;
	                    	set_data.alarmSrcs_data= data;
	                        set_data.share_mem_id = d_id;
	                        set_data.length = data_size;
	                        tag.param_len = set_data.length + Sizeof.sizeof(set_data.counts)+ Sizeof.sizeof(set_data.share_mem_id)+ Sizeof.sizeof(set_data.length);
	                    }
	                    System.arraycopy(Converter.Int2ByteLH(set_data.counts), 0, tag.param, 0, Sizeof.sizeof(set_data.counts));
	                    int index=0 + Sizeof.sizeof(set_data.counts);
	                    System.arraycopy(Converter.Int2ByteLH(set_data.share_mem_id), 0, tag.param, 4, Sizeof.sizeof(set_data.share_mem_id));
	                    index=index+Sizeof.sizeof(set_data.share_mem_id);
	                    System.arraycopy(Converter.Int2ByteLH(set_data.length), 0, tag.param, 8, Sizeof.sizeof(set_data.length));
	                    index=index+Sizeof.sizeof(set_data.length);
	                    // Each source entry is written as 8 bytes (type, id, sub_id, 5 reserved),
	                    // each field cut to its low byte. 64 entries make a 512-byte payload after
	                    // the 12-byte header.
	                    for(int i=0;i<64; i++)
	                    {
	                    	tag.param[index]=(byte)set_data.alarmSrcs_data.info[i].type;
	                    	index++;
	                    	tag.param[index]=(byte)set_data.alarmSrcs_data.info[i].id;
	                    	index++;
	                    	tag.param[index]=(byte)set_data.alarmSrcs_data.info[i].sub_id;
	                    	index++;
	                    	for(int j=0;j<5;j++)

	                        {
	                    		tag.param[index]=(byte)set_data.alarmSrcs_data.info[i].reserved[j];
	                    		index++;
	                    	}
	                    	if(i<32)
	                    		Log.d("AlarmInSrcs",i+" type"+set_data.alarmSrcs_data.info[i].type+" id="+set_data.alarmSrcs_data.info[i].id+" sub_id="+set_data.alarmSrcs_data.info[i].sub_id);
	                    }
	                    bAck_AddShareMemsAccess = false;
	                    result = SendMsg(tag);
	                    if((result == 1) && (WaitFlag(10, 10)) && (bSet_Additional_Cfg_Ok)){
	                         return 1; // ok
	                     }
	                }else{ // GET
	                	 VtGetAddShareMemsTag get_data = new VtGetAddShareMemsTag();
	                     {
	                    	 get_data.counts = 1;
	                         get_data.share_mem_id[0] = cmd;
	                         tag.param_len = Sizeof.sizeof(get_data.counts) + Sizeof.sizeof(d_id);
	                     }
	                     System.arraycopy(Converter.Int2ByteLH(get_data.counts), 0, tag.param, 0, Sizeof.sizeof(get_data.counts));
	                     System.arraycopy(Converter.Int2ByteLH(d_id), 0, tag.param, Sizeof.sizeof(get_data.counts), Sizeof.sizeof(d_id));

	                    bAck_AddShareMemsAccess = false;
	                    result = SendMsg(tag);
	                    if((result == 1) && (WaitFlag(10, 10)) && (bGet_Additional_Cfg_Ok)){
	                    	// The reply must hold at least 12 + 64 × 8 = 524 bytes, read in the
	                    	// same entry order as the SET path writes.
	                    	VtAddShareMemsAccessTag access_data = new VtAddShareMemsAccessTag();
	                    	access_data.counts=(add_share_mem_data[0] | (add_share_mem_data[1]<<8) | (add_share_mem_data[2]<<16) | (add_share_mem_data[3]<<24));
	                       access_data.mem.share_mem_id=(add_share_mem_data[4] | (add_share_mem_data[5]<<8) | (add_share_mem_data[6]<<16) | (add_share_mem_data[7]<<24));
	                       access_data.mem.length=(add_share_mem_data[8] | (add_share_mem_data[9]<<8) | (add_share_mem_data[10]<<16) | (add_share_mem_data[11]<<24));
	                        int index=12;
	                       for(int i=0;i<64; i++)
	                       {
	                    	   data.info[i].type=add_share_mem_data[index];
	                    	   index++;
	                    	   data.info[i].id=add_share_mem_data[index];
	                    	   index++;
	                    	   data.info[i].sub_id=add_share_mem_data[index];
	                    	   index++;
	                        	for(int j=0;j<5;j++)

	                            {
	                        		data.info[i].reserved[j]=add_share_mem_data[index];
	                        		index++;
	                        	}
	                        	if(i<32)
		                    		Log.e("AlarmInSrcs","1~32 "+i+"type="+data.info[i].type+" id="+data.info[i].id+" sub_id="+data.info[i].sub_id);
	                       }
	                        return 1; // ok
	                    }
	                    Log.e("AlarmInSrcs", "additionalShareMem d_id="+d_id+" bGet_Ok="+bGet_Ok+" result="+result);
	                }
	            }
	        }
	        return -1; // fail
    }
}
