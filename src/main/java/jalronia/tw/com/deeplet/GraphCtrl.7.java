package jalronia.tw.com.deeplet;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

class GraphCtrl extends Thread implements GraphCtrl_H
{
	class PB_Time {
		int msec;
		int sec;
	};

	String m_device_name; //Group device name
	long current_sys_time, last_sys_time;
	ArrayBlockingQueue<PB_Time> m_pbTimeQueue; //A queue for calculate the average time of Playback receiving video.
	GpsData_Tag		m_lastGps_live; //GPS data for live
	GpsData_Tag		m_lastGps_pb;   //GPS data for playback
	
	Message_H.VideoFormat   m_VideoSystem;
	int     m_live_chs;
	int     m_live_auds;
	int     m_pb_chs;
	int     m_pb_auds;
	int     m_live_chs32;
	int     m_live_auds32;
	int     m_pb_chs32;
	int     m_pb_auds32;
	boolean	m_is_playback;
	NetStream netStream;
	ADPCM_STATE adpcm_state;
	boolean dataLoopIsFinish;
	boolean m_is_pb_normal_play;
	boolean m_clear_pb_time_queue;
	boolean m_DataRecv_Exit;
	int m_dev_type;
	String m_dvrCharset;
	
	/*
	 * Receives stream packets and dispatches video, audio and GPS frames
	 * until m_DataRecv_Exit is set.
	 *===========================================================*/
	void DATAConnect_LOOP() throws IOException {
		dataLoopIsFinish = false;
		StrmPktHead_Tag		strmData = new StrmPktHead_Tag();
		StrmPktHead_Tag		subStrmData = new StrmPktHead_Tag();
		StrmPktHead_Tag     ackHead = new StrmPktHead_Tag();
		byte realname[] = new byte[8];		
		byte[] audio_buffer = new byte[4096];
		short adpcm_out[] = new short[4096];
		FrameData_Tag frameData = new FrameData_Tag();
		byte[] head_buffer = new byte[28];   
		byte[] tmp_buffer = new byte[28];   
		byte[] data_in = new byte[1024*1024];
		int head_lenRead, head_lenReadNum = 28;
		int buffer_Num = 0;
		boolean body_is_read = false;
		boolean HasSendAck = false;
		boolean pre_m_is_playback = false;
		int bodyOffset, firstSubToken = -1;

		for (;;) {
			if (m_DataRecv_Exit) break;

			// Header and body reading; a failed read leaves body_is_read false and
			// the loop goes on with the frame parsing without dispatching the frame.
			readHead: {
				head_lenRead = netStream.read_data(head_buffer, buffer_Num, head_lenReadNum);
				if(m_DataRecv_Exit) break;
				if (head_lenReadNum != head_lenRead) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						System.out.println("sleep(10) in method of DATAConnect_LOOP()");
					}
					body_is_read = false;
					continue;
				}
				
				/*--- find data grap start procedure ---*/	
				boolean find_head = false;
				for (buffer_Num = 0; buffer_Num <= 20; buffer_Num++) {
					if (Converter.byteArray2Int(head_buffer, buffer_Num) == -11118849L) {
						find_head = true;
						head_lenReadNum = 28 - buffer_Num;
						break;
					}
				}
				
				if( !find_head ){
					System.arraycopy(head_buffer, buffer_Num, tmp_buffer, 0, 28 - buffer_Num);
					System.arraycopy(tmp_buffer, 0, head_buffer, 0, 28);
					buffer_Num = 28 - buffer_Num;
					body_is_read = false;
					head_lenReadNum = 28 - buffer_Num;
					continue;
				}
				
				if(buffer_Num != 0){
					if(m_DataRecv_Exit) 	break;
					System.arraycopy(head_buffer, buffer_Num, tmp_buffer, 0, 28 - buffer_Num);
					System.arraycopy(tmp_buffer, 0, head_buffer, 0, 28);	
					int buffer_Num1 = netStream.read_data(head_buffer, head_lenReadNum, buffer_Num);
					if(buffer_Num != buffer_Num1){
						if(m_DataRecv_Exit) 	break;
						body_is_read = false;
						break readHead;
					}
					// The header is complete again, so the next one is read whole from the start.
					buffer_Num = 0;
					head_lenReadNum = 28;
				}
				
				/*--- copy head data ---*/
				strmData.dwStartCode = Converter.byteArray2Int(head_buffer, 0);
				strmData.dwLength = Converter.byteArray2Int(head_buffer, 4);
				strmData.dwToken = Converter.byteArray2Int(head_buffer, 8);
				strmData.dwSendNo = Converter.byteArray2Int(head_buffer, 12);
				System.arraycopy(head_buffer, 16, strmData.tp, 0, Sizeof.sizeof(strmData.tp));

				// === Has Ack
				HasSendAck = true;

				/*--- Invalid  data ---*/
				if (!(strmData.dwLength <= (1024*1024)) || m_DataRecv_Exit) {
					body_is_read = false;
					break readHead;
				}

				/*--- read body data ---*/
				head_lenRead = netStream.read_data(data_in, 0, strmData.dwLength);			
				if(head_lenRead < strmData.dwLength) {
					body_is_read = false;
					break readHead;
				}

				if (m_dev_type == 1) {
					/*--- sub device stream header ---*/
					subStrmData.dwStartCode = Converter.byteArray2Int(head_buffer, 0);
					strmData.dwStartCode = Converter.byteArray2Int(data_in, 0);

					subStrmData.dwLength = Converter.byteArray2Int(head_buffer, 4);
					strmData.dwLength = Converter.byteArray2Int(data_in, 4);

					subStrmData.dwToken = Converter.byteArray2Int(head_buffer, 8);
					strmData.dwToken = Converter.byteArray2Int(data_in, 8);

					subStrmData.dwSendNo = Converter.byteArray2Int(head_buffer, 12);
					strmData.dwSendNo = Converter.byteArray2Int(data_in, 12);

					System.arraycopy(head_buffer, 16, subStrmData.tp, 0, 
							Sizeof.sizeof(subStrmData.tp));
					System.arraycopy(data_in, 16, strmData.tp, 0, Sizeof.sizeof(strmData.tp));
				}
							
				if(m_DataRecv_Exit)	break;
				try {
					sleep(0);
				} catch (InterruptedException e) {
					System.out.println("sleep(0) in method of DATAConnect_LOOP()");
				}
				body_is_read = true;
			}

			if (m_DataRecv_Exit) break;
			   
			// === SET FRAME HEADER
			// Sub device packets carry their own stream header before the frame header.
			int frameHeadOffset = (m_dev_type == 1) ? 28 : 0;
			System.arraycopy(data_in, frameHeadOffset, frameData.byID, 0,
					Sizeof.sizeof(frameData.byID));
			frameData.byVersion = data_in[frameHeadOffset + 8];
			frameData.byCh = data_in[frameHeadOffset + 9];
			frameData.byAudioCh = data_in[frameHeadOffset + 10];
			System.arraycopy(data_in, frameHeadOffset + 11, frameData.cTag, 0,
					Sizeof.sizeof(frameData.cTag));
			System.arraycopy(data_in, frameHeadOffset + 20, frameData.cTagReserved, 0,
					Sizeof.sizeof(frameData.cTagReserved));
			frameData.byStreamType = data_in[frameHeadOffset + 22];
			frameData.byFrameType = data_in[frameHeadOffset + 23];
			frameData.byEncStandard = data_in[frameHeadOffset + 24];
			frameData.byEncSize = data_in[frameHeadOffset + 25];
			frameData.byiIPS = data_in[frameHeadOffset + 26];
			frameData.byoIPS = data_in[frameHeadOffset + 27];
			frameData.dwLength = Converter.byteArray2Int(data_in, frameHeadOffset + 28);
			frameData.wTimeCode = (short)data_in[frameHeadOffset + 32];
			frameData.byStatus = data_in[frameHeadOffset + 34];
			System.arraycopy(data_in, frameHeadOffset + 35, frameData.byReserved1, 0,
					Sizeof.sizeof(frameData.byReserved1));
			frameData.dwSec = Converter.byteArray2Int(data_in, frameHeadOffset + 40);
			frameData.dwMs = Converter.byteArray2Int(data_in, frameHeadOffset + 44);
			frameData.dwHiPTS = Converter.byteArray2Int(data_in, frameHeadOffset + 48);
			frameData.dwLoPTS = Converter.byteArray2Int(data_in, frameHeadOffset + 52);
			frameData.dwOffPrevGop = Converter.byteArray2Int(data_in, frameHeadOffset + 56);
			frameData.dwOffNextGop = Converter.byteArray2Int(data_in, frameHeadOffset + 60);
			frameData.dwChSeq = Converter.byteArray2Int(data_in, frameHeadOffset + 64);
			frameData.dwSequence = Converter.byteArray2Int(data_in, frameHeadOffset + 68);
			System.arraycopy(data_in, frameHeadOffset + 72, frameData.byReserved2, 0,
					Sizeof.sizeof(frameData.byReserved2));
			frameData.dwCheckSum = Converter.byteArray2Int(data_in, frameHeadOffset + 88);
			
			String device_chlInfo="";
			int copySize;
			if(frameData.dwLength == 100){
				bodyOffset = frameHeadOffset + 92;
				copySize = frameData.dwLength;
			} else {
				device_chlInfo = MapCtrl.getDVRCharset(this.m_device_name+"."+GetChildDeviceNameByIndex(subStrmData.dwToken));
				bodyOffset = frameHeadOffset + 92;
				byte bTmp = data_in[bodyOffset + 27];
				int byRealnameLen = (bTmp & 0x80)>0 ? (bTmp & 0x7F) : 0;
				Arrays.fill(realname, (byte)0);
				if(	byRealnameLen>0 && byRealnameLen<=8 ){
					System.arraycopy(data_in, bodyOffset + 19, realname, 0, byRealnameLen);
				}
				bodyOffset += 32;
				copySize = frameData.dwLength - 32;
			}
			
			try{
				System.arraycopy(data_in, bodyOffset, frameData.byData, 0, copySize);
			}catch(Exception e){ 
				try {
					sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} 
				continue;
			}
			
			if(m_DataRecv_Exit)	break;
					
			if (body_is_read) {
				String sub_device_name = "";
				if (m_dev_type == 1)
					sub_device_name = m_device_name+"."+GetChildDeviceNameByIndex(subStrmData.dwToken);

				boolean is_playback = (strmData.dwToken & 0x80000000) == 0x80000000 ? true : false;
					
				if (Backup.m_backup_stat) { // === Now are backup process opration.
					try {
						int dw_Seq = Converter.byteArray2Int(data_in, 64);
						FrameReceiveQueue.m_backupQueue.put(data_in);
						Log.e("Backup00", "Put data seq =>"+dw_Seq);
						sleep(10);
						Backup.notify_BackupThread();	
						Log.i("Backup00", "Call Notify ++++++++++++");
						Backup.wait_count = 0;
					} catch (InterruptedException e1) {
						Log.i("GraphCtrl", "Backup Data Queue Put error");
					}

					if(HasSendAck){
						SendDataRecvAck(ackHead, strmData);
					}

					continue;
				}

				if (m_is_playback == is_playback ) {				
					String tmpTag = Converter.convertByteArrayToString(frameData.byID, Sizeof.sizeof(frameData.byID));	
					if(tmpTag.equals("pteeeld") && frameData.dwLength < 1048576 
							&& (frameData.byStreamType&0x7F)==2
							&& !
							((m_VideoSystem == Message_H.VideoFormat.PAL)
							&& frameData.byEncSize == 1 
							&& frameData.byFrameType == 3)
							){
						if(m_DataRecv_Exit)	break;
						
						if( m_dev_type != 1 ){
							int ch_mask = 0;
							int ch_mask32 = 0;
							if (frameData.byCh < 32){
								ch_mask = 1 << frameData.byCh;
								ch_mask32 = 0;
							}
							else if (frameData.byCh >= 32 && frameData.byCh < 64){
								ch_mask = 0;
								ch_mask32 = 1 << (frameData.byCh - 32);
							}
							if(!is_playback){ // Live
								if (((m_live_chs & ch_mask) != ch_mask) || ((m_live_chs32 & ch_mask32) != ch_mask32)) {
									FrameReceiveQueue.m_videoQueue.clear();

									if(HasSendAck && (m_dev_type==0)){
										SendDataRecvAck(ackHead, strmData);
									}

									continue;
								}
							}
							else{ // Playback
								if (((m_pb_chs & ch_mask) != ch_mask) || ((m_pb_chs32 & ch_mask32) != ch_mask32)) {
									FrameReceiveQueue.m_videoQueue.clear();

									if(HasSendAck && (m_dev_type==0)){
										SendDataRecvAck(ackHead, strmData);
									}
									
									continue;
								}
							}
						}
						
						Frame frame = new Frame(copySize);
						frame.m_bytesRead = copySize;
						frame.m_byEncSize = frameData.byEncSize;
						frame.m_ch = frameData.byCh;
						frame.m_nowTime = frameData.dwSec;
						frame.m_byEnc_std = frameData.byEncStandard;

						// === Get camera name
						byte[] tmpTakeStr = new byte[18];
						System.arraycopy(frameData.cTag, 0, tmpTakeStr, 0, 9);
						System.arraycopy(realname, 0, tmpTakeStr, 8, 8);
						frame.m_camName = Converter.convertByteArrayToString(tmpTakeStr, 18, (m_dev_type==1) ? device_chlInfo : m_dvrCharset);
						if(m_dev_type == 1)
							frame.m_devName = sub_device_name;
						else
							frame.m_devName = m_device_name;
						
						frame.m_videoFormat = m_VideoSystem;				
						frame.m_byFrameType = frameData.byFrameType;
						if(m_dev_type == 1){
							frame.m_is_sdevice = true;
							frame.m_magic_no = subStrmData.dwToken;
						}
						else{
							frame.m_is_sdevice = false;
							frame.m_magic_no = -1;
						}
						System.arraycopy(frameData.byData, 0, frame.m_ch_buffer, 0, copySize);
						try {
							if (is_playback != pre_m_is_playback)
								FrameReceiveQueue.m_videoQueue.clear();

							FrameReceiveQueue.m_videoQueue.put(frame);
							H264Decoder.H264Thread_Wakeup();
						} catch (InterruptedException e) {
							Log.i("frame_DATAConnect_LOOP", e.getStackTrace()+" - "+e.getMessage());
						}
						pre_m_is_playback = is_playback;
						if (is_playback && m_is_pb_normal_play) {
							// === Get current system time
							current_sys_time = System.currentTimeMillis()/1000;

							if (firstSubToken < 0&&m_dev_type==1)
								firstSubToken = subStrmData.dwToken;

							if (m_pbTimeQueue.size() == 6) {
								try {
									m_pbTimeQueue.take();
								} catch (InterruptedException e4) {
									e4.printStackTrace();
								}
							}

							if (((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1)&&m_dev_type==0)
									|| ((m_pbTimeQueue.size() == 0 || current_sys_time - last_sys_time == 1)&&firstSubToken == subStrmData.dwToken&&m_dev_type==1)) {								
								try {
									PB_Time pbTime = new PB_Time();
									pbTime.msec = frameData.dwMs;
									pbTime.sec = frameData.dwSec;
									
									if(m_pbTimeQueue.size() != 0)
									{
										int sz = m_pbTimeQueue.size();
										Object[] arr = m_pbTimeQueue.toArray();
										
										if(((PB_Time)arr[sz-1]).sec > frameData.dwSec || 
												(((PB_Time)arr[sz-1]).sec == frameData.dwSec && 
												((PB_Time)arr[sz-1]).msec >= frameData.dwMs)){
											m_pbTimeQueue.clear();
											firstSubToken = -1;
										}
									}
									
									m_pbTimeQueue.put(pbTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								last_sys_time = current_sys_time;
							}
							calcPB_AvgTime();
						}
						
						if(m_clear_pb_time_queue)
						{
							m_pbTimeQueue.clear();
							m_clear_pb_time_queue = false;
							firstSubToken = -1;
						}
					}
					
					if(frameData.byStreamType == 1){
						int audio_samplerate = frameData.byEncSize == 16 ?
								16000 : 8000;
						if (Audio_Struct.m_player == null) {
							Audio_Struct.AudioThread_Player_Init(audio_samplerate);
							Audio_Struct.AudioThread_Player_Start();
						} else if (Audio_Struct.m_player.getSampleRate() != audio_samplerate) {
							Audio_Struct.AudioThread_Player_Stop();
							Audio_Struct.AudioThread_Player_Init(audio_samplerate);
							Audio_Struct.AudioThread_Player_Start();
						}
					}
					
					boolean if_play_audio_2_channel = false;

					if(frameData.byCh < 32){
						if( ((m_pb_auds!=0) && ((m_pb_auds & (1<<frameData.byCh)) != 0))){
							if_play_audio_2_channel = true;
						}
					}
					else if (frameData.byCh >= 32&&frameData.byCh < 64){
						if(((m_pb_auds32!=0) && ((m_pb_auds32 & (1<<(frameData.byCh - 32))) != 0)))
							if_play_audio_2_channel = true;
					}

					/*--- get audio data ---*/
					if ( (Audio_Struct.m_player != null) && (frameData.byStreamType == 1) && 
							((m_live_auds!=0||m_live_auds32!=0||if_play_audio_2_channel) && (m_is_playback == is_playback)) && ((frameData.byVersion&8)>0)
							&& audioLengthFits(frameData.byEncStandard, copySize, audio_buffer.length, adpcm_out.length) ) 
					{	
						if(frameData.byEncStandard == -127 ){ //PCM_U
							int data_len = copySize;
							System.arraycopy(frameData.byData, 0, audio_buffer, 0, data_len);
							G711uLaw2PcmDecoder(audio_buffer, adpcm_out, data_len);
							AudioFrame audioFrame = new AudioFrame((data_len<<1));
							for( int i=0; i<data_len; i++ ){
								audioFrame.m_buffer[i*2] = (byte)(adpcm_out[i] & 0xff);
								audioFrame.m_buffer[i*2+1] = (byte)((adpcm_out[i] >> 8) & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}
						else if(frameData.byEncStandard == -126 ){ //PCM_A
							int data_len = copySize;
							System.arraycopy(frameData.byData, 0, audio_buffer, 0, data_len);
							G711ALaw2PcmDecoder(audio_buffer, adpcm_out, data_len);
							AudioFrame audioFrame = new AudioFrame((data_len<<1));
							for( int i=0; i<data_len; i++ ){
								audioFrame.m_buffer[i*2] = (byte)(adpcm_out[i] & 0xff);
								audioFrame.m_buffer[i*2+1] = (byte)((adpcm_out[i] >> 8) & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}
						else if(frameData.byEncStandard == -125 ){ //raw
							int data_len = copySize;
							System.arraycopy(frameData.byData, 0, audio_buffer, 0, data_len);
								
							AudioFrame audioFrame = new AudioFrame(data_len);
							for( int i=0; i<data_len; i++ ){
								audioFrame.m_buffer[i] = (byte)(audio_buffer[i] & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}else {//--for ADPCM
							adpcm_state.valprev[0] = Converter.byteArray2Short(frameData.byData, 28);
							adpcm_state.index[0] = Converter.byteArray2Short(frameData.byData, 28+2);
							int data_len = copySize - 32;
							Log.i("audDATAConLOOP[A_PCMU]", "=== audio_len>"+data_len);
							System.arraycopy(frameData.byData, 32, audio_buffer, 0, data_len);
							Adpcm2PcmDecoder(audio_buffer, adpcm_out, data_len, adpcm_state.valprev, adpcm_state.index);
							AudioFrame audioFrame = new AudioFrame((data_len<<2));
							for( int i=0; i<(data_len*2); i++ ){
								audioFrame.m_buffer[i*2] = (byte)(adpcm_out[i] & 0xff);
								audioFrame.m_buffer[i*2+1] = (byte)((adpcm_out[i] >> 8) & 0xff);
							}
							try {
								FrameReceiveQueue.m_audioQueue.put(audioFrame);
								Audio_Struct.AudioThread_Player_Wakeup();
							} catch (InterruptedException e) {
								Log.i("audDATAConLOOP[A_PCMU]", e.getMessage()+e.getStackTrace());
							}
						}										
					}	
						
					if ((tmpTag.equals("pteeeld") && frameData.dwLength < 1048576 
							&& !((m_VideoSystem == Message_H.VideoFormat.PAL)
							&& frameData.byEncSize == 1 
							&& frameData.byFrameType == 3)
							&& frameData.byStreamType == 3
							&& frameData.byFrameType == 16)) {
						try {
							GpsCoordinate gpsCoordinate = new GpsCoordinate();
							byte[] p_GPS_Byte = is_playback ? m_lastGps_pb.data : m_lastGps_live.data;
							System.arraycopy(frameData.byData, 0, p_GPS_Byte, 0, 100);
							p_GPS_Byte[99] = 0;
							if (GPS_Str2Deg(p_GPS_Byte, gpsCoordinate) == true) {
								GPS_Str2Speedx10(p_GPS_Byte, gpsCoordinate);
								gpsCoordinate.m_ch = frameData.byCh;							
								if(m_dev_type == 1) 
									gpsCoordinate.m_dev_name = sub_device_name;
								else
									gpsCoordinate.m_dev_name = m_device_name;
								GPSReceiveQueue.m_gpsQueue.put(gpsCoordinate);
								GPSReciver.GPSThread_Wakeup();
							}
						} catch (InterruptedException e) {
							Log.i("gps_DATAConnect_LOOP", e.getMessage()+e.getStackTrace());
						}
					}
				}
			}
			
			try {
				sleep(0);
			} catch (InterruptedException e) {
				System.out.println("sleep(0) in method of CtrlRecv_Proc()");
			}			
			
			if(m_DataRecv_Exit)	break;
						
			if(HasSendAck&&(m_dev_type==0)){
				SendDataRecvAck(ackHead, strmData);
			}
			
			if(m_DataRecv_Exit)	break;
		}
		
		Log.i("DATAConnect_LOOP", "=== DATAConnect_LOOP Over === name="+m_device_name);
		dataLoopIsFinish = true;
	}

	private static boolean audioLengthFits(int encStandard, int copySize, int bufLen, int outLen) {
		if (encStandard == -127 || encStandard == -126)
			return copySize >= 0 && copySize <= bufLen && copySize <= outLen;
		if (encStandard == -125)
			return copySize >= 0 && copySize <= bufLen;
		int dataLen = copySize - 32;
		return dataLen >= 0 && dataLen <= bufLen && dataLen * 2 <= outLen;
	}
}
