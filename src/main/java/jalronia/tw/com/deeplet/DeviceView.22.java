package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
	private String m_dvrItems[];
	/**
	 * Picker entry. child_Data is null for database rows and set for children of a CMS server.
	 * server_name is the device's own name for a CMS server, empty for other rows, and the parent
	 * server for children.
	 */
	class DeviceContent
	{
		String dev_name;
		String dev_type;
		String server_name;
		VtServerDevTag child_Data;
		boolean is_rtsp;
		
		public DeviceContent(){
			dev_name = "";
			dev_type = "";
			server_name = "";
			child_Data = null;
			is_rtsp = false;
		}
	}
    
    public CurrentDevice[] currentDevices;
    public static Boolean isMultipleDevice = false;
    static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
    static final ReentrantLock allCountries_LOCK = new ReentrantLock();
	/**
	 * Name to picker entry, first entry wins. The lock is static, so it is shared by every
	 * instance.
	 */
	private HashMap <String,DeviceContent> devTable_tmp;
	
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
	/**
	 * Static and shared across instances. The loops over it assume exactly 75 slots.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
	private ImageButton[] chswitchButton = new ImageButton[2];
	private ImageButton[] chswitchLandButton = new ImageButton[2];
	private ImageButton[] splitswitchButton = new ImageButton[2];
	private ImageButton[] chButton = new ImageButton[64];
	private ImageButton[] chButtonLand = new ImageButton[64];
	private ImageButton ptz_Btn, ptzCtrl_backToBar1_Btn, Zoomin_Btn, Zoomout_Btn, ptzCtrl_Goto_Btn, ptzCtrl_AutoPan_Btn, ptzCtrl_SEQ_Btn,
						ptzCtrl_goToptzBar1_Btn, ptzCtrl_setPreset_Btn, ptzCtrl_clearPreset_Btn, ptzCtrl_backToptzBar0_Btn, Focusout_Btn, Focusin_Btn, IrisOut_Btn, Irisin_Btn;
	private ImageButton playback_gotoMain_Btn, playback_PlayAndPause_Btn, playback_Stop_Btn, playback_Forward_Btn, playback_Rewind_Btn, 
					    playback_ForwardToEnd_Btn, playback_GoBack_Btn, playback_gotoSlider_Btn, slider_gotoPlayback_Btn, screenPrint_Btn;
	private ImageButton audioRecv_Btn, audioSend_Btn, SearchByTime_Btn, SearchByEvent_Btn, chView_Btn, split_Btn;	
	private Button ptz_Goto_Ok_Btn, ptz_SetPreset_Ok_Btn, ptz_ClearPreset_Ok_Btn, back_Btn, back_mainBar_Btn,back_mainBar2_Btn, back_mainBar3_Btn;

    private ImageButton[] ptz_BtnBtn = new ImageButton[7];
    
    private ImageButton[] splitButton;
    private ImageButton[] splitButtonP2;
    
    private int m_group_id;
    
    private Handler handler = new Handler();

    Handler ConnectCMS_Child;
    
    /**
     * Every slot must be non-null. Map objects are deleted first, and the channels are redrawn
     * once at the end rather than per slot.
     */
    void resetObjViewParameter(){
        for(int i=0;i<75;i++){
        	if (objArrayView[i].obj_ptr!=null){
        		MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
        	}
    		objArrayView[i].obj_ptr = null;
    		objArrayView[i].is_PTZ = false;
    		objArrayView[i].is_Playback = false;        	
        }
        MapCtrl.UpdateAllChs();
    }    

	/**
	 * Builds connection data for a child of a CMS server. Stream, view, camera count and
	 * auto-connect come from the parent server's row, while address, ports and credentials come
	 * from the child tag. deviceContent.child_Data must be non-null.
	 */
	private DeviceData CreateChildDeviceData(String server_name, DeviceContent deviceContent){
		DataBase dataBase = new DataBase(this);
		int server_index = dataBase.getDeviceIndexByName(server_name);
		DeviceData deviceData = dataBase.getDeviceData(server_index); 
		DeviceData dvrDeviceData = new DeviceData();
		dvrDeviceData.m_auto_connnect = deviceData.m_auto_connnect;
		dvrDeviceData.m_video_stream = deviceData.m_video_stream;
		dvrDeviceData.m_default_view = deviceData.m_default_view;
		dvrDeviceData.m_number_of_cameras = deviceData.m_number_of_cameras;
		dvrDeviceData.m_server_name = deviceData.m_dev_name;
		dvrDeviceData.m_qrcode_string = "";
		
		// The child row must be written before line 90 reads it back; swapping the two calls would
		// read a row that may not exist yet.
		checkAndAddCMSChildDataToDatabase(deviceData.m_dev_name, deviceContent.dev_name);
		DeviceData dvrChildData = dataBase.getChildDataByChildName(deviceContent.dev_name);
		dvrDeviceData.m_mirror_64ch_string = dvrChildData.m_mirror_ch_str;
		dvrDeviceData.m_ctrl_port = deviceContent.child_Data.ctrl_port;  
		dvrDeviceData.m_data_port = deviceContent.child_Data.data_port;	
		dvrDeviceData.m_dev_name = deviceContent.dev_name;
		dvrDeviceData.m_dev_type = deviceContent.dev_type;  
		dvrDeviceData.m_ip_addr = String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[0]) + "."
				  	+ String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[1]) + "." 
				  	+ String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[2]) + "." 
				  	+ String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[3]); 
		dvrDeviceData.m_username = new String(deviceContent.child_Data.name);  
		dvrDeviceData.m_password = new String(deviceContent.child_Data.pwd);
		dataBase.close();
		return dvrDeviceData;
	}
	
	/**
	 * Deep-copies the tag so the returned content does not share arrays with the server's child
	 * list. The type "DVR/CMS Server" is how the other methods tell a child entry from a database
	 * row.
	 */
	private DeviceContent getChilDeviceContent(VtServerDevTag childData, String server_name){
		DeviceContent childDeviceData = new DeviceContent();
		childDeviceData.child_Data = new VtServerDevTag();
		childDeviceData.child_Data.ctrl_port = childData.ctrl_port;
		childDeviceData.child_Data.data_port = childData.data_port;
		// Addresses are always four bytes, so only IPv4 is carried.
		System.arraycopy(childData.dev_ip_addr, 0, childDeviceData.child_Data.dev_ip_addr, 0, 4);
		System.arraycopy(childData.name, 0, childDeviceData.child_Data.name, 0, (new String(childData.name)).length());
		System.arraycopy(childData.pwd, 0, childDeviceData.child_Data.pwd, 0, (new String(childData.pwd)).length());
		System.arraycopy(childData.dev_name, 0, childDeviceData.child_Data.dev_name, 0, (new String(childData.dev_name)).length());
		childDeviceData.child_Data.data_port = childData.data_port;

		childDeviceData.dev_name = new String(childData.dev_name);
		childDeviceData.dev_type ="DVR/CMS Server";
		childDeviceData.server_name = server_name;
		return childDeviceData;		
	}
    
    /**
     * The caller's list is emptied and a fresh list is returned, so callers must use the return
     * value. Device-name, type and RTSP arrays are read by column, so index i of each refers to
     * the same row.
     */
    private synchronized ArrayList<DeviceContent> UpdatePickerListNameforSingleDevice(ArrayList<DeviceContent> _allCountries, String dev_name, String dev_type) 
    {
    	if(_allCountries != null){
    		_allCountries.clear();    		
    	}
    	_allCountries = new ArrayList<DeviceContent>();
    	final DataBase dataBase = new DataBase(this);
    	
    	int index, device_count = dataBase.GetDevicesCount();
    	String[] _dev_name = new String[device_count];
    	String[] _dev_type = new String[device_count];
    	String[] _is_rtsp  = new String[device_count];
    	
    	// columns: 2 = device name, 1 = device type, 14 = RTSP flag
    	dataBase.getDBColumnValueList(_dev_name, true, 2);  
    	dataBase.getDBColumnValueList(_dev_type, true, 1);
    	dataBase.getDBColumnValueList(_is_rtsp, true, 14); 
    	
    	for (index = 0;index < device_count;index++) { 
    		String _name_device = _dev_name[index];
    		String _type_device = _dev_type[index];
    		// Any value other than "Y" counts as non-RTSP.
    		boolean _isRtsp = (_is_rtsp[index].equals("Y"))?true:false;
            ArrayList<VtServerDevTag> childDeviceList = null;
            // a connected CMS server lists its children instead of itself
            if(_name_device.equals(dev_name) && MapCtrl.IsDeviceConnected(dev_name) == 3L
            		&& (childDeviceList = MapCtrl.getServerChildList(dev_name)) != null
            		&& _type_device.equals("CMS Server") && dev_type.equals("CMS Server")){
                for(int i =0; i < childDeviceList.size(); i++){
	                VtServerDevTag childDeviceData = childDeviceList.get(i);
	                String child_dev_name = new String(childDeviceData.dev_name);     
	                DeviceContent deviceContent = getChilDeviceContent(childDeviceData, _name_device);  
	                
	                _allCountries.add(deviceContent);
	            	deviceContent_LOCK.lock();
	            	// devTable_tmp keeps the first content stored for a name and never overwrites
	            	// it.
	            	if(!devTable_tmp.containsKey(child_dev_name)){
	            		devTable_tmp.put(child_dev_name, deviceContent);
	            	}
	            	deviceContent_LOCK.unlock();
	            }            		
            }
            else {
 	            DeviceContent deviceContent = new DeviceContent();
	            deviceContent.dev_name = _name_device;
	            deviceContent.dev_type = _type_device;
                deviceContent.child_Data = null;
                if("CMS Server".equals(_type_device)){
                	deviceContent.server_name = _name_device;
                } else {
                	deviceContent.server_name = "";
                }
    	  
                deviceContent.is_rtsp = _isRtsp;
                _allCountries.add(deviceContent);
                if(!devTable_tmp.containsKey(_name_device)){
	            	devTable_tmp.put(_name_device, deviceContent);
	            }
            }
        }
    	dataBase.close();
    	
    	// In multiple-device mode the device name list is rebuilt too, so it stays in step with
    	// the picker.
    	if(isMultipleDevice){
            m_dvrItems = getAllDeviceName(m_dvrItems, false);
    	}
    	return _allCountries;
     }
    /**
     * Appends to allCountries without clearing it first. It does nothing once freeObjectMemory has
     * set allCountries to null.
     */
    private void UpdatePickerListNameFromDataBase() 
    {
    	DeviceContent deviceContent;
    	final DataBase dataBase = new DataBase(this);
    	int index, device_count;

    	device_count = dataBase.GetDevicesCount();
    	if(allCountries == null)
            return;
    	
    	String[] _dev_name = new String[device_count];
    	String[] _dev_type = new String[device_count];
    	String[] _is_rtsp  = new String[device_count];
    	
    	// columns: 2 = device name, 1 = device type, 14 = RTSP flag
    	dataBase.getDBColumnValueList(_dev_name, true, 2);  
    	dataBase.getDBColumnValueList(_dev_type, true, 1);
    	dataBase.getDBColumnValueList(_is_rtsp, true, 14); 
 
    	for (index = 0;index < device_count;index++)
        {
    		deviceContent = new DeviceContent();
            deviceContent.dev_name = _dev_name[index];
            deviceContent.dev_type = _dev_type[index];
            deviceContent.child_Data = null;
            
            if("CMS Server".equals(_dev_type[index])){
                deviceContent.server_name = _dev_name[index];
            } else {
            	deviceContent.server_name = "";
            }
            deviceContent.is_rtsp = (_is_rtsp[index].equals("Y"))?true:false;
            allCountries.add(deviceContent);
            
        	deviceContent_LOCK.lock();
        	if(!devTable_tmp.containsKey(_dev_name[index])){
        		devTable_tmp.put(_dev_name[index], deviceContent);
        	}
        	deviceContent_LOCK.unlock();
        }
    	dataBase.close();
     }
    
    /**
     * For each child the group wants connected, connection is posted to ConnectCMS_Child as
     * message 0 rather than done here. Children already at connection state 3 are skipped.
     */
    private void ConnectMD_OneCMSServer_Children(DeviceData deviceData) {
    	String newDevName = "";
    	DeviceData childDeviceData = null;	
    	int child_index;
    	
    	final DataBase dataBase = new DataBase(this);
    	ArrayList<VtServerDevTag> childDeviceList = MapCtrl.getServerChildList(deviceData.m_dev_name);

    	if(childDeviceList != null && childDeviceList.size() > 0){
    		VtServerDevTag temp = childDeviceList.get(0);
    		DeviceContent tempDeviceContent = getChilDeviceContent(temp, deviceData.m_dev_name);
    		newDevName = new String(tempDeviceContent.dev_name);
    		// The group entry for the server is rewritten to point at the server's first child.
    		dataBase.UpdateMDG_DevType_DevName_ServerName(m_group_id,
												          deviceData.m_dev_type, 
												          deviceData.m_dev_name,
												          deviceData.m_server_name,
												          "DVR/CMS Server",
												          newDevName, 
												          deviceData.m_dev_name);
    		childDeviceData = CreateChildDeviceData(deviceData.m_dev_name, tempDeviceContent);
            currentDevices = getDevicesArray(currentDevices);
            ArrayList<String> needConnectChildArray = dataBase.getNeedConnectChildListByServerName(deviceData.m_dev_name);
            for(int i = 0; i < needConnectChildArray.size(); i++){
                child_index = -1;
                for(int j = 0; j < childDeviceList.size(); j++){
                	if(needConnectChildArray.get(i).equals(new String(childDeviceList.get(j).dev_name))){
                		child_index = j;
                		break;
                	}
                }
                // A wanted child the server no longer lists has its group entry renamed to the
                // first child's name.
                if(child_index == -1){
                	temp = childDeviceList.get(0);
                	tempDeviceContent = getChilDeviceContent(temp, deviceData.m_dev_name);
                	dataBase.UpdateMDG_DevType_DevName_ServerName(m_group_id,
							          	  						  "DVR/CMS Server",
							          	  						  needConnectChildArray.get(i),
							          	  					      deviceData.m_dev_name,
	 	               											  "DVR/CMS Server",				          	  						  
							          						  	  newDevName, 
							          						  	  deviceData.m_dev_name);  
                	getDevicesArray(currentDevices);
                } else if (child_index != -1){
                	tempDeviceContent = getChilDeviceContent(childDeviceList.get(child_index), deviceData.m_dev_name);
                }
                long connect_id = MapCtrl.IsDeviceConnected(tempDeviceContent.dev_name);
                if(connect_id != 3L){
                	childDeviceData = CreateChildDeviceData(deviceData.m_dev_name, tempDeviceContent);
                	ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, childDeviceData));
        		}
            }
    	}
    	dataBase.close();
    }
    
    /**
     * Children are disconnected before the server, because the child list is read from the server
     * while it is still connected. Only connected devices (result > 0) are touched.
     */
    private void disconnectCMS_ServerAndAllChildren(String server_name){
    	
    	if(MapCtrl.IsDeviceConnected(server_name) > 0){	
        	ArrayList<VtServerDevTag> childDeviceList = MapCtrl.getServerChildList(server_name);
        	if(childDeviceList != null){
                for(int index=0; index < childDeviceList.size(); index++){
                	String dev_name = new String(childDeviceList.get(index).dev_name);                      	
                    if(MapCtrl.IsDeviceConnected(dev_name) > 0){
        			    // Handlers are detached before DisconnectDevice so this disconnect is not
        			    // reported through them.
        			    MapCtrl.setNotifyDisconnectDVR_handler(dev_name, null);
        			    MapCtrl.setReconnectSuccess_handler(dev_name, null);
     					MapCtrl.setAudioBroadcastEject_handler(dev_name, null);
     					MapCtrl.DisconnectDevice(dev_name);
     					MapCtrl.DeleteDeviceObj(dev_name, true);                    		
                    }                                        			
                }    
        	}
		    MapCtrl.setNotifyDisconnectDVR_handler(server_name, null);
		    MapCtrl.setReconnectSuccess_handler(server_name, null);
			MapCtrl.setAudioBroadcastEject_handler(server_name, null);
			MapCtrl.DisconnectDevice(server_name);
			MapCtrl.DeleteDeviceObj(server_name, true);
    	}
    }
    
    /**
     * splitButton and splitButtonP2 must be non-null on entry and are null afterwards, so this
     * runs only once per instance.
     */
    void freeObjectMemory()
    {
    	
    	for(int splitIndex = 0; splitIndex < splitButton.length; splitIndex++){
    		if(splitButton[splitIndex] != null){
    			splitButton[splitIndex].setImageDrawable(null);
    			splitButton[splitIndex] = null;
    		}
    	}
    	
    	for(int splitIndex = 0; splitIndex < splitButtonP2.length; splitIndex++){
    		if(splitButtonP2[splitIndex] != null){
    			splitButtonP2[splitIndex].setImageDrawable(null);
    			splitButtonP2[splitIndex] = null;
    		}
    	}
    	
    	for(int btnIndex = 0; btnIndex < ptz_BtnBtn.length; btnIndex++){
    		if(ptz_BtnBtn[btnIndex] != null){
    			ptz_BtnBtn[btnIndex].setImageDrawable(null);
    			ptz_BtnBtn[btnIndex] = null;
    		}
    	}
    	
    	splitButton = null;
    	splitButtonP2 = null;
    	ptz_BtnBtn = null;
        for(int i=0;i<64;i++){
        	if(chButton!=null && chButton[i]!=null){
        		chButton[i].setImageDrawable(null);
        	}   
        	if(chButtonLand!=null && chButtonLand[i]!=null){
        		chButtonLand[i].setImageDrawable(null);
        	}    	
        }
        for(int i=0;i<75;i++){
        	if (objArrayView!=null && objArrayView[i]!=null && objArrayView[i].img!=null){
        		// Bitmaps are recycled, and isRecycled avoids recycling twice. objArrayView is
        		// static, so every holder of these images loses them.
        		BitmapDrawable bmpDraw = (BitmapDrawable)objArrayView[i].img.getDrawable();
        		if(bmpDraw != null && bmpDraw.getBitmap() != null){
        			if(!bmpDraw.getBitmap().isRecycled()){
	        			bmpDraw.getBitmap().recycle();
	        		}
        		}
        		objArrayView[i].img.setImageDrawable(null);
        	}    	
        }
        for(int i=0;i<2;i++){
        	if(chswitchButton!=null && chswitchButton[i]!=null){
        		chswitchButton[i].setImageDrawable(null);
        	}   
        	if(chswitchLandButton!=null && chswitchLandButton[i]!=null){
        		chswitchLandButton[i].setImageDrawable(null);
        	}
        	
        }
        for(int i=0;i<2;i++){
        	if(splitswitchButton!=null && splitswitchButton[i]!=null){
        		splitswitchButton[i].setImageDrawable(null);
        	}
        	
        }

        
        setBtnBitmapNull(back_Btn);
        setBtnBitmapNull(back_mainBar_Btn);
        setBtnBitmapNull(back_mainBar2_Btn);
        setBtnBitmapNull(back_mainBar3_Btn);
        setImageBtnBitmapNull(chView_Btn); 
        setImageBtnBitmapNull(split_Btn);
        // allCountries is cleared and nulled under its lock; anything using it afterwards must
        // check for null.
        allCountries_LOCK.lock();
        allCountries.clear();
        allCountries = null;
        allCountries_LOCK.unlock();
        

		setImageBtnBitmapNull(audioRecv_Btn);
		setImageBtnBitmapNull(audioSend_Btn);
		setImageBtnBitmapNull(screenPrint_Btn);
		setImageBtnBitmapNull(SearchByTime_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);		
		setImageBtnBitmapNull(ptz_Btn);		
		
		setImageBtnBitmapNull(ptzCtrl_backToBar1_Btn);		
		setImageBtnBitmapNull(Zoomin_Btn);		
		setImageBtnBitmapNull(Zoomout_Btn);		
		setImageBtnBitmapNull(ptzCtrl_Goto_Btn);		
		setImageBtnBitmapNull(ptzCtrl_AutoPan_Btn);		
		setImageBtnBitmapNull(ptzCtrl_SEQ_Btn);		
		setImageBtnBitmapNull(ptzCtrl_goToptzBar1_Btn);		
		setImageBtnBitmapNull(ptzCtrl_setPreset_Btn);		
		setImageBtnBitmapNull(ptzCtrl_clearPreset_Btn);		
		setImageBtnBitmapNull(ptzCtrl_backToptzBar0_Btn);		
		setImageBtnBitmapNull(Focusout_Btn);
		setImageBtnBitmapNull(Focusin_Btn);
		setImageBtnBitmapNull(IrisOut_Btn);
		setImageBtnBitmapNull(Irisin_Btn);
		
		setImageBtnBitmapNull(playback_gotoMain_Btn);        		
		setImageBtnBitmapNull(playback_PlayAndPause_Btn);
		setImageBtnBitmapNull(playback_Stop_Btn);        		
		setImageBtnBitmapNull(playback_Forward_Btn);        		
		setImageBtnBitmapNull(playback_Rewind_Btn);        		
		setImageBtnBitmapNull(playback_ForwardToEnd_Btn);        		
		setImageBtnBitmapNull(playback_GoBack_Btn);        		
		setImageBtnBitmapNull(playback_gotoSlider_Btn);        		
		setImageBtnBitmapNull(slider_gotoPlayback_Btn);
		setBtnBitmapNull(ptz_Goto_Ok_Btn);		
		setBtnBitmapNull(ptz_SetPreset_Ok_Btn);		
		setBtnBitmapNull(ptz_ClearPreset_Ok_Btn);
    }
    
    /**
     * A null button is ignored.
     */
    void setImageBtnBitmapNull(ImageButton btn){
    	
    	if(btn == null){
    		return;
    	}
    	synchronized (btn) {
    		btn.setBackgroundDrawable(null);    		
    	}    	
    }
    
    void setBtnBitmapNull(Button btn){
    	
    	if(btn == null){
    		return;
    	}
    	synchronized (btn) {
    		btn.setBackgroundDrawable(null);
    	}
    }
	
	/**
	 * Only RTSP-capable or IP-camera devices have a live stream to close; others return early. A
	 * child entry is rebuilt from its server's row because it has no row of its own.
	 */
	private void closeRtspLiveVideo(String dev_name, long thisChDevConnectID, boolean isPlayback, boolean is_add_TL_event) {
		boolean isRtspDevice = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceContent deviceContent = getDeviceContent(dev_name);
		DeviceData deviceData;
		if(deviceContent.dev_type.equals("DVR/CMS Server")){
			deviceData = CreateChildDeviceData(deviceContent.server_name, deviceContent);
		} else {
			final DataBase dataBase = new DataBase(this);
			int deviceIndex = dataBase.getDeviceIndexByName(dev_name);
			deviceData = dataBase.getDeviceData(deviceIndex);
			dataBase.close();
		}
		
		boolean ipcam_Device  = isIPCAM_Device(deviceData.m_dev_type);
		if(!isRtspDevice && !ipcam_Device){
			return;
		}
		
		RTSPConnectList.closeRtspLiveVideo(dev_name, thisChDevConnectID, isPlayback, is_add_TL_event);
	}
	
	private void closeRtspLiveVideo(String dev_name) {
		boolean isRtspDevice = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceContent deviceContent = getDeviceContent(dev_name);
		// An unknown device name is ignored.
		if(deviceContent == null){
			return;
		}		
		DeviceData deviceData;
		if(deviceContent.dev_type.equals("DVR/CMS Server")){
			deviceData = CreateChildDeviceData(deviceContent.server_name, deviceContent);
		} else {
			final DataBase dataBase = new DataBase(this);
			int deviceIndex = dataBase.getDeviceIndexByName(dev_name);
			deviceData = dataBase.getDeviceData(deviceIndex);
			dataBase.close();
		}
		
		boolean ipcam_Device  = isIPCAM_Device(deviceData.m_dev_type);
		if(!isRtspDevice && !ipcam_Device){
			return;
		}
		
		RTSPConnectList.closeRtspLiveVideo(dev_name);	}
}
