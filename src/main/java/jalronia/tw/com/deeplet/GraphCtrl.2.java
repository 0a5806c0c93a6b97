package jalronia.tw.com.deeplet;

import android.os.Handler;
import android.util.Log;
import java.util.ArrayList;

class GraphCtrl extends Thread implements GraphCtrl_H
{
	Handler serverDeviceChangeNotify_Handler;
	
	
	boolean m_CtrlRecv_Exit;
	boolean m_DataRecv_Exit;
	boolean m_bUseTuTk = false;
	
	NetStream  									netStream;
	_DCOMMAND_									m_dcmd;
	String										m_device_name;
	String										m_cIp;
	int 										m_CtrlPortNo;
	int 										m_DataPortNo;
	
	int 										m_LocalCtrlPortNo;
	int 										m_LocalDataPortNo;
	
	String										m_QRCode;
	String										m_User;
	String										m_Password;
	
	int                 						m_nat_mapping;
	int                							m_connect_result;
	boolean										bAck_Login;
	byte   										m_Login_Err_Msg;
	Message_Tag   								m_ctrlMessage;
    Message_Small_Tag                    		m_ctrlMsg;
	
	VtLoginTag      							VtLogin;
	int                    						m_videostream_Type;
	MessageQueueHelper							queueHelper;
	
	
	ArrayList<VtServerDevTag>					m_server_child_list;
	ArrayList<String>							m_child_name_list;
	int 										m_dev_type;
	int                                         m_current_magic_no;
	char[]                                      m_current_child_device;
	NetStream 									m_parent_netStream;
	String                                      m_parent_name;
	VtServerDevTag                              servDev;
	
	private long ServerLogin()
	{
		Log.i("GraphCtrl", "ServerLogin");
		VtServerDevListTag dev = new VtServerDevListTag();
		VtLoginTag2 VtLoginTag = new VtLoginTag2();
		//clear
		m_Login_Err_Msg = -1;
		//copy
		VtLoginTag.name  = m_User.getBytes();
		VtLoginTag.pwd   = m_Password.getBytes();
		//set login message
		m_ctrlMessage.clear();
		m_ctrlMessage.cmd       = 22;
    	m_ctrlMessage.bAck      = true;
    	int paramlen = Sizeof.sizeof(VtLogin.name) + Sizeof.sizeof(VtLogin.pwd) + Sizeof.sizeof(VtLogin.level);
    	m_ctrlMessage.param_len = paramlen;
    	System.arraycopy(VtLoginTag.name, 0, m_ctrlMessage.param, 0, VtLoginTag.name.length);
    	System.arraycopy(VtLoginTag.pwd, 0, m_ctrlMessage.param, 15, VtLoginTag.pwd.length);
    	//Login
    	bAck_Login = false;
		int login_cnt = 0;
		boolean b_login_ok = false;
		if(SendMsg(m_ctrlMessage) == 1L)
		{
			// Replies other than 102 are skipped and the wait goes on.
			while(!m_CtrlRecv_Exit)
			{
				if(IsReadyToRecv(1000) == 1L)
				{
					if(RecvMsg(m_ctrlMessage) != 1L)
					{
						Log.i("GraphCtrl", "ServerLogin Login RecvMsg ERROR");
						break;
					}
					else if(m_ctrlMessage.cmd == 102)
					{
						m_Login_Err_Msg = m_ctrlMessage.param[0];
						b_login_ok = (m_Login_Err_Msg == 0);
						bAck_Login = true;
						break;
					}
					else
					{}
				}
				else
				{
					Log.i("GraphCtrl", "ServerLogin Login isReadyToRecv ERROR retry=" + login_cnt);
					// Post-increment means the 42nd consecutive one-second timeout ends the wait,
					// so about 42 s pass without a reply.
					if(login_cnt++ > 40)
					{
						break;
					}
				}
			}
		}
		if(b_login_ok == true)
		{
			Log.i("GraphCtrl", "ServerLogin OK");
			m_server_child_list.clear();
			m_child_name_list.clear();
			dev.num = Converter.byteArray2Int(m_ctrlMessage.param, 1);
			// The reply keeps the error code in param[0], the device count from offset 1, and
			// 135-byte records from offset 5. The count is capped by what fits, e.g. a param of
			// 275 bytes allows at most (275-5)/135 = 2 records.
			if(dev.num < 0 || dev.num > (m_ctrlMessage.param.length - 5) / 135)
			{
				Log.i("GraphCtrl", "ServerLogin invalid device count=" + dev.num);
				return -1L;
			}
			dev.sdev = new VtServerDevTag[dev.num];
			// each child device record is 135 bytes, starting at offset 5
			for(int num=0; num<dev.num; num++)
			{
				dev.sdev[num] = new VtServerDevTag();
				
				System.arraycopy(m_ctrlMessage.param, (num*135)+5, dev.sdev[num].dev_ip_addr, 0, 4);
				dev.sdev[num].ctrl_port = Converter.byteArray2Short(m_ctrlMessage.param, (num*135)+9);
				dev.sdev[num].data_port = Converter.byteArray2Short(m_ctrlMessage.param, (num*135)+11);
				dev.sdev[num].dev_name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+13, 81);
				dev.sdev[num].name = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+94, 15);
				dev.sdev[num].pwd = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+109, 15);
				dev.sdev[num].resecved = Converter.convertByteArrayToCharArray(m_ctrlMessage.param, (num*135)+124, 16);
			}
			
		    //copy
			for(int num=0; num<dev.num; num++)
			{
				VtServerDevTag serverdev = new VtServerDevTag();
				serverdev.ctrl_port = dev.sdev[num].ctrl_port;
				serverdev.data_port = dev.sdev[num].data_port;
				serverdev.dev_ip_addr = dev.sdev[num].dev_ip_addr;
				// The stored name is prefixed with the parent name and ".", so GetChildIndexByName
				// has to be given the prefixed form. m_child_name_list keeps the bare name at the
				// same index.
				serverdev.dev_name = (m_device_name+"."+(new String(dev.sdev[num].dev_name))).toCharArray();
				// serverdev.name and pwd must be at least as long as the parsed 15-char fields.
				System.arraycopy(dev.sdev[num].name, 0, serverdev.name, 0, (new String(dev.sdev[num].name)).length());
				System.arraycopy(dev.sdev[num].pwd, 0, serverdev.pwd, 0, (new String(dev.sdev[num].pwd)).length());
				m_server_child_list.add(serverdev);
				String str = new String(dev.sdev[num].dev_name);
				m_child_name_list.add(str);
				if(num==0)
				{
				    // The first child becomes the current target, and its index serves as the
				    // magic number.
				    m_current_magic_no = num;
					m_current_child_device = (new String(dev.sdev[num].dev_name)).toCharArray();
				}
			}

			return 1L;
		}
		else
		{
			Log.i("GraphCtrl", "ServerLogin E_FAIL");
			return -1L;
		}


	}
	
	public void SetChildDevice(int no, byte[] name) 
	{
		m_current_magic_no = no;
		// Decoded with the platform default charset, and no check is made on no.
		String str = new String(name);
		m_current_child_device = str.toCharArray();
	}
	
	public int GetChildIndexByName(String name) 
	{
		if(this.m_server_child_list.size() > 0) 
		{
           for(int i=0; i<this.m_server_child_list.size(); i++) 
           {
        	  String str = new String(this.m_server_child_list.get(i).dev_name);
        	  if(name.equals(str)) 
        	  {
        		 return i;
        	  }
           }
           return -1;
		}
		return -1;
	}
	
	/**
	 * Returns "" when idx is out of range. servDev ends up holding the last entry visited.
	 */
	public String GetChildDeviceNameByIndex(int idx) 
	{
		String name = "";
		if(this.m_server_child_list.size() > 0)
		{
			for(int i=0; i<this.m_server_child_list.size(); i++)
			{
				servDev = this.m_server_child_list.get(i);
				if(i == idx) {
					name = m_child_name_list.get(i);
					break;
				}
			}
		}
		return name;
	}
	
	private long ServerConnectDataPort()
	{
		Message_Small_Tag msg = new Message_Small_Tag();
		int susflag = 0;
		int nosus_cnt = 0;

		DATAPORT_CONNECT_LOCK.lock();
		while(nosus_cnt < 3)
		{
			susflag = 0;
			//Header
			msg.cmd = 23;
			msg.bAck = true;
			msg.param_len = 0;
			//Send
			if(SendMsg(msg) == 1L)
			{
				//Receive
				int nr_cnt = 0;
				while(!m_CtrlRecv_Exit)
				{
					if( IsReadyToRecv(1000) == 1L)
					{
						if(RecvMsg(msg) != 1L) break;
						if(msg.cmd == 103)
						{
							// Success also needs at least one missed reply first, because the data
							// port is only connected on that first miss. A 103 arriving before
							// then is treated like a rejection.
							if((msg.param[0] == 0) && (nr_cnt >= 1))
							{
								// Every return path releases DATAPORT_CONNECT_LOCK. Here it is
								// released before the receive loop starts.
								DATAPORT_CONNECT_LOCK.unlock();
								startRecvData();
								return 1L;
							}
							else
							{
								ServerDisconnectDataPort(true);
								Log.i("Alarmnotify", "Server CMD_DISCONNECT");
								susflag = 2;
							}
							break;
						}
					}
					else
					{
						nr_cnt++;
						if(nr_cnt > 25) break;

						// the data port is connected on the first missed reply
						if(nr_cnt == 1)
						{
							if(netStream.ConnectDataPort(m_cIp, m_DataPortNo, m_LocalDataPortNo) == -1L) break;
						}
					}
				}
			}
			else
				break;
			
			// Only a server rejection (susflag 2) is retried, up to 3 rounds. The third one queues
			// command 17 under COMMAND_LOCK. A send failure, receive error, more than 25 timeouts
			// or a failed data-port connect leave at once.
			if(susflag == 2)
			{
				nosus_cnt++;
				if(nosus_cnt >= 3)
				{
					COMMAND_LOCK.lock();
					m_dcmd.d_id = 17;
					m_dcmd.ptr = 0;
					COMMAND_LOCK.unlock();
				}
			}
			else
				break;
		}
		DATAPORT_CONNECT_LOCK.unlock();
		return -1L;
	}
	
	private long ServerDisconnectDataPort(boolean status)
	{
		// The exit flag is set before the data port is closed. When status is true, the server is
		// told first with command 24.
		m_DataRecv_Exit = true;
		
		if(status == true)
		{
			m_ctrlMsg.cmd   = 24;
			m_ctrlMsg.bAck  = true;
			m_ctrlMsg.param_len = 0;
			SendMsg(m_ctrlMsg);
		}
		netStream.DisconnectDataPort();
		return 1L;
	}
	
	void ConfigLiveStream()
	{
		m_ctrlMsg.clear();
		m_ctrlMsg.cmd   = 40;
		// Sent without an ack. param[0] carries the low 8 bits of the stream type, and the other
		// 31 bytes stay as clear() left them.
		m_ctrlMsg.bAck  = false;
		m_ctrlMsg.param_len = 32;
		m_ctrlMsg.param[0] = (byte)m_videostream_Type;
		
		SendMsg(m_ctrlMsg);
	}
	
	long IsReadyToRecv (int timeout) {
		// Type 2 talks through the parent's stream and the shared queue, keyed by parent name and
		// magic number. The loop polls every 1 ms, so timeout counts polls, and the real wait can
		// be longer. An interrupt is swallowed and polling continues.
		if (m_dev_type == 2) {
			boolean ready = false;
			int currentDealy = 0;
			queueHelper = MessageQueueHelper.sharedInstance();
			while (currentDealy < timeout) {
				ready = MessageQueueHelper.canGetRecvMessage(m_parent_name, m_current_magic_no);
				if (ready) {
					break;
				}
				else {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// current delay is in ms
					currentDealy += 1;

				}

			}
			return ready ? 1L : -1L;
		}
		else {
			return netStream.Is_Ready_To_Recv(timeout);
		}
	}


	long RecvMsg(Message_Small_Tag pkt) {
		if (m_dev_type == 2) {
			long ret = 1L;
			queueHelper = MessageQueueHelper.sharedInstance();
			// In type 2 this always reports success, even if nothing was fetched.
			MessageQueueHelper.getRecvMessage(m_parent_name, pkt, m_current_magic_no);
			return ret;
		}
		else {
			return netStream.Recv_Msg(pkt);
		}
	}

	long RecvMsg(Message_Tag pkt) {
		if (m_dev_type == 2) {
			long ret = 1L;
			queueHelper = MessageQueueHelper.sharedInstance();
			MessageQueueHelper.getRecvMessage(m_parent_name, pkt, m_current_magic_no);
			return ret;
		}
		else {
			return netStream.Recv_Msg(pkt);
		}
	}




	public long SendMsg(Message_Small_Tag pkt) {
		if (m_dev_type == 2) {
			long ret = 1L;
			// A child device cannot send until its parent stream is set.
			if (m_parent_netStream == null) {
				return -1;
			}
			ret = this.m_parent_netStream.Send_Server_Msg(pkt, m_current_magic_no, m_current_child_device);
			return ret;
		}
		else {
			return netStream.Send_Msg(pkt);
		}
	}
	
	
	@Override
	public long SendMsg(Message_Tag packet)
	{
		if (m_dev_type == 2) {
			long ret = 1L;
			if (m_parent_netStream == null) {
				return -1;
			}
			ret = this.m_parent_netStream.Send_Server_Msg(packet, m_current_magic_no, m_current_child_device);
			return ret;
		}else
		{
			return netStream.Send_Msg(packet);
		}
	}

	
	void serverDeviceChangeNotify() {

		if (this.serverDeviceChangeNotify_Handler != null) {
			this.serverDeviceChangeNotify_Handler.sendMessage(this.serverDeviceChangeNotify_Handler.obtainMessage(0, m_device_name));
		}
	}
	
	void setServerDeviceChangeNotifyHandler(Handler handler) {
		this.serverDeviceChangeNotify_Handler = handler;
	}
	
	// just set the device type
	public void setM_dev_type(int device_type) {
		this.m_dev_type = device_type;
	}
	
	@Override
	public void SetDevice(String Device_name, String cIp)
	{
		m_device_name = Device_name;
		m_cIp = cIp;
	}

	public void SetDevicePort(long CtrlPortNo, long DataPortNo)
	{
		// The casts keep only the low 32 bits of each port.
		m_CtrlPortNo = (int)CtrlPortNo;
		m_DataPortNo = (int)DataPortNo;
	}

	public void setDeviceLocalPort(long port, boolean isCtrl)
	{
		if(isCtrl) {
		   this.m_LocalCtrlPortNo = (int)port;
		}else {
           this.m_LocalDataPortNo = (int)port;
		}
	}
	
	public void SetDevicePort(long Port, boolean isCtrl) {
		if(isCtrl) {
			m_CtrlPortNo = (int)Port;
		}else {
			m_DataPortNo = (int)Port;
		}
	}

	
	public void setDeviceQrcode(String qrcode)
	{
		m_QRCode = qrcode;
	}
	
	public void setNatMapping(int nat_mapping)
	{
		m_nat_mapping = nat_mapping;
		// The value is always stored but only forwarded once a stream exists.
		if (netStream != null)
		{
			netStream.setNatMapping(nat_mapping);
		}
	}
	
	public void setP2PConnectType(int connect_result)
	{
		m_connect_result = connect_result;
		if (netStream != null)
		{
			netStream.setConnectResult(connect_result);
		}
	}
	
	public boolean getUseTuTk() 
	{
		return m_bUseTuTk;
	}
	
	public void setUseTuTk(boolean use) 
	{
		m_bUseTuTk = use;
	}
	
	public void SetUser(String User,String Password )
	{
		m_User = User ;
		m_Password = Password;
	}
	
}
