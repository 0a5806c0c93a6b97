package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
   /**
    * Static, so the last time search is shared by every DeviceView instance.
    */
   static int m_year, m_month, m_day, m_hour, m_minute, m_second, m_stream_type;
   static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];

   static int[] m_ch_bits = new int[75];
   static int[] m_ch_bits32 = new int[75];

   public static String dvr_Btn_title;
   public static Boolean isMultipleDevice = false;
   static final ReentrantLock allCountries_LOCK = new ReentrantLock();
   private String[] m_dvrItems;

   private int m_default_view = 4, m_number_of_cameras = 0;
   private boolean m_back_btn_press, m_is_SbT, m_is_pb_normal_play;

   public boolean m_is_SbT_MD, m_is_MD_to_1D;
   private boolean is_recvAudio, is_sendAudio;
   private boolean m_is_SbE_MD;
   private boolean m_is_rtsp;

   private int lastViewNum;
   private String lastServer_name;
   private AlertDialog m_videoStreamAlertDlg = null;

   private int currentSplitViewCount;
   private String m_dev_type, m_dvr_url, m_qr_code;
   public CurrentDevice[] currentDevices;
   private Spinner devicePicker;
   private Bitmap[] ImgCH_Bitmap;
   private TextView desLabel, m_gpsTextView;
   private Animation alpha;
   private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();
   private ArrayAdapter<String> adapter;
   private boolean lastViewFromTouch;
   private int nowSelectDevice, lastSelectDevice, mainChannel, m_group_id;
   private int lastFocusPos, lastSplitPage, splitPageNumber;
   private String lastDevice_name, last_dev_type;

   private boolean m_isUIActive = true;
   private long m_openPBResult = 1, m_sendPBResult = 1;
   private boolean m_sendPlaybackCmd;
   public boolean stopUpdateView;

   private int m_videoStreamTypeSwitch;

   Handler autoClosePlaybackHandler;
   Handler startAnimating;
   Handler stopAnimating;
   Handler waitDevicePickerChangeName_Handler;
   Handler audioRecvFunctionHandler;

   enum Rtsp_PB
   {
      SbT, SbE, PushAlarm
   }

   /**
    * The ids are sent as the flag index to MapCtrl.setPlaybackFlags.
    */
   public enum PB_FLAG_ID_ENUM
   {
      IS_PB_NORMAL_PLAY(0), IS_PB_CLR_TIME_QUEUE(1);

      private int PbIdValue;

      PB_FLAG_ID_ENUM(int myvalue)
      {
         PbIdValue = myvalue;
      }

      public int get_value()
      {
         return PbIdValue;
      }

   }

   /**
    * One entry per split-view slot; ch picks the thumbnail bitmap, and PB_time and goBack_count
    * hold the per-slot playback state.
    */
   class CurrentDevice
   {
      int page = 0;
      String dev_name = "", cms_server = "", dev_type = "";
      int ch = 0;
      long PB_time = 0, tmp_PB_time = 0, last_PB_time = 0;
      short goBack_count = 0;
      boolean is_rtsp = false;
      DeviceData dev_data = null;
   }

   class DeviceContent
   {
      String dev_name = "";
      String dev_type = "";
      String server_name = "";
      VtServerDevTag child_Data = null;
      boolean is_rtsp = false;
   }

   private AlertDialog setupSwitchVideoStream_alertDialog()
   {
      CharSequence[] items =
      { getResources().getText(R.string.STR_RECORD).toString(), getResources().getText(R.string.STR_EXTRA).toString() };
      int checkedItem;
      // Only the value 1 checks the second item; any other stored value, including 2, shows the
      // first item checked.
      if (m_videoStreamTypeSwitch == 1)
      {
         checkedItem = 1;
      }
      else
      {
         checkedItem = 0;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
      {
         public void onClick(DialogInterface dialog, int item)
         {
            int videoStreamType = 0;
            switch (item)
            {
            case 0:
               videoStreamType = 0;
               break;
            case 1:
               videoStreamType = 1;
               break;
            default:
               videoStreamType = 2;
               break;
            }

            switchVideoStream(videoStreamType);
         }
      });
      return builder.create();

   }

   private void switchVideoStream(int videoStreamType)
   {
      m_videoStreamTypeSwitch = videoStreamType;

      SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();

      // The choice is written to preferences before the stream switch is requested, so it survives
      // a restart even if the switch fails.
      editor.putInt("KEY_videoStreamTypeSwitch", m_videoStreamTypeSwitch);
      editor.commit();

      MapCtrl.SwitchVideoStreamType(dvr_Btn_title, m_videoStreamTypeSwitch);

      // m_videoStreamAlertDlg must already hold the dialog built by
      // setupSwitchVideoStream_alertDialog, or this call throws.
      m_videoStreamAlertDlg.dismiss();
   }

   private void devicePicker(String device_name, String dvr_title, boolean is_Online)
   {
      ArrayList<String> list = new ArrayList<String>();
      int count, m_now = 0;

      // allCountries is read and replaced only while holding this lock, which is static and so
      // shared by all instances.
      allCountries_LOCK.lock();
      if (is_Online)
      {
         // The list is rebuilt from the database only when online and the title is not "DVR/CMS
         // Server"; otherwise the existing entries are reused.
         if (!dvr_title.equals("DVR/CMS Server"))
         {
            if (allCountries != null)
            {
               allCountries.clear();
               allCountries = null;
            }

            allCountries = new ArrayList<DeviceContent>();
         }

         if (!dvr_title.equals("DVR/CMS Server"))
         {
            UpdatePickerListNameFromDataBase();
         }
      }

      for (count = 0; count < allCountries.size(); count++)
      {
         // Entry 0 is shown under the localized multiple-device name; the other entries use their
         // dev_name.
         if (count == 0)
         {
            list.add(ActivityCommonAction.getResString(R.string.STR_MULTIPLE_DEVICE_NAME));
         }
         else
         {
            list.add(allCountries.get(count).dev_name);
         }

         // If several entries match device_name, the last one wins; with no match, entry 0 is
         // selected.
         if (device_name.equals(allCountries.get(count).dev_name))
         {
            m_now = count;
         }
      }
      allCountries_LOCK.unlock();

      m_dvrItems = getAllDeviceName(m_dvrItems, false);

      adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      devicePicker.setAdapter(adapter);
      // The initial selection is skipped while m_is_MD_to_1D is set.
      if (!m_is_MD_to_1D)
         devicePicker.setSelection(m_now, true); // selectItem to default
      devicePicker.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
      {
         public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
         {
            // Position 0 is always the multiple-device entry, whatever its stored dev_name is.
            if (position == 0)
            {
               if (m_is_SbE_MD || m_is_SbT_MD || m_is_MD_to_1D)
               {
                  // Returning to the multiple view happens only when a single view was reached by
                  // touch from a multiple view; the saved view count and split page are restored
                  // from lastViewNum and lastSplitPage.
                  if (lastSelectDevice != 0 && m_is_MD_to_1D && currentSplitViewCount == 1 && lastViewFromTouch)
                  {
                     resetZoomParameter();
                     // Reset open & close audio Flag
                     if (is_recvAudio)
                     {
                        is_recvAudio = false;
                        MapCtrl.SetAudioOutput(is_recvAudio, dvr_Btn_title, mainChannel);
                        if (m_is_rtsp)
                        {
                           closeRtspLiveVideo(dvr_Btn_title, mainChannel, true, false);
                        }
                     }

                     DeviceContent dev_cont = getDeviceContent("Custom/Multiple");
                     last_dev_type = dev_cont.dev_type;
                     lastDevice_name = dev_cont.dev_name;
                     lastServer_name = dev_cont.server_name;
                     lastViewFromTouch = false;

                     currentSplitViewCount = lastViewNum;
                     splitPageNumber = lastSplitPage;

                     isMultipleDevice = true;

                     m_group_id = 0;
                     m_dvr_url = "";
                     m_qr_code = "";
                     m_default_view = 4;
                     m_number_of_cameras = 64;

                     devicePicker.setSelection(0, true); // selectItem to default

                     nowSelectDevice = 0;
                     dev_cont = getDeviceContent("Custom/Multiple");
                     m_dev_type = dev_cont.dev_type;
                     dvr_Btn_title = "Custom/Multiple";
                     disableUIButton(m_number_of_cameras);

                     m_gpsTextView.setText("");

                     // When sending audio is on, it is switched off and then on again for every
                     // device, so each device in the group gets input; otherwise it is just set
                     // off.
                     if (is_sendAudio)
                     {
                        SetALLMultipleDeviceAudioInput(false);
                     }
                     SetALLMultipleDeviceAudioInput(is_sendAudio);
                     setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

                     showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1); // show multiple page
                     recordLastDeviceInfoByPos(lastFocusPos);
                     changeMD_channels();

                     // These flags are cleared only after the multiple page is shown, so the calls
                     // above still see the single-view state.
                     m_is_SbT_MD = false;
                     m_is_MD_to_1D = false;
                     lastSelectDevice = position;
                     lastViewNum = 0;

                     resetGoogleMapSetting();
                     checkCh();

                     changePageForRTSPLiveCHs();
                     setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
                  }
                  else if (lastSelectDevice != 0 && m_is_MD_to_1D)
                  {
                     nowSelectDevice = position;
                     lastSelectDevice = position;
                     setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
                  }
               }
               else
               {
                  dvr_Btn_Function(position, "Custom/Multiple");
               }

            }
            else
            {
               String title = devicePicker.getSelectedItem().toString();
               dvr_Btn_Function(position, title);
            }
            // Every selection, whichever branch ran, posts the new position as arg1 of message
            // 98764.
            waitDevicePickerChangeName_Handler.sendMessage(waitDevicePickerChangeName_Handler.obtainMessage(98764, position, 0));
         }

         public void onNothingSelected(AdapterView<?> arg0)
         {
         }
      });
   }

   private void desLabel_anim()
   {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label is left hidden once this returns.
      desLabel.setVisibility(0);
      desLabel.setAnimation(alpha);
      desLabel.startAnimation(alpha);
      desLabel.setVisibility(4);
   }

   private void searchByTime(TimeSearchInfo timeInfo, final boolean b_trigger_auto_close_playback)
   {
      for (int compu = 0; compu < 75; compu++)
      {
         if (isMultipleDevice && currentDevices != null)
         {
            // In multiple-device mode a slot shows the thumbnail of the channel it holds, so each
            // ch must be a valid index into ImgCH_Bitmap.
            objArrayView[compu].img.setImageBitmap(ImgCH_Bitmap[currentDevices[compu].ch]);
         }
         else
         {
            objArrayView[compu].img.setImageBitmap(ImgCH_Bitmap[compu]);
         }
      }
      // These are plain reference assignments, so the static arrays become the TimeSearchInfo's
      // own arrays, shared by every instance.
      m_ch_bits = timeInfo.m_ch_bits;
      m_ch_bits32 = timeInfo.m_ch_bits32;
      m_year = timeInfo.m_year;
      m_month = timeInfo.m_month;
      m_day = timeInfo.m_day;
      m_hour = timeInfo.m_hour;
      m_minute = timeInfo.m_minute;
      m_second = timeInfo.m_second;
      m_stream_type = timeInfo.m_stream_type;

      // Both results are -1 and m_sendPlaybackCmd is false until the worker thread has sent its
      // playback commands; the thread then sets m_sendPlaybackCmd to true.
      m_sendPlaybackCmd = false;
      m_openPBResult = -1;
      m_sendPBResult = -1;
      SearchBy();
      setPlayBack(true);
      checkCh();

      m_is_SbT = true;
      m_is_pb_normal_play = true;
      startAnimating.sendMessage(startAnimating.obtainMessage());

      if (!isMultipleDevice && m_is_rtsp)
      {
         setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
      }
      else if (isMultipleDevice && currentDevices[lastFocusPos].is_rtsp)
      {
         setMainBarBtnStateForRTSPDVR(currentDevices[lastFocusPos].dev_name, currentDevices[lastFocusPos].dev_type, currentDevices[lastFocusPos].is_rtsp);
      }

      new Thread()
      {
         public void run()
         {

            // Slots shown on the current split page are p_start up to p_end; with 4 views on page
            // 2 that is slots 8 to 11, so currentDevices must hold at least p_end entries.
            int p_start = currentSplitViewCount * splitPageNumber;

            if (isMultipleDevice)
            {
               int p_end = p_start + currentSplitViewCount;

               ArrayList<String> tmpList = new ArrayList<String>();
               for (int counts = p_start; counts < p_end; counts++)
               {
                  // A device can fill several slots, so tmpList keeps each name once and each
                  // device gets only one playback open.
                  if (!tmpList.contains(currentDevices[counts].dev_name))
                  {
                     tmpList.add(currentDevices[counts].dev_name);

                     if (!isIPCAM_Device(currentDevices[counts].dev_type))
                     {
                        boolean is_supportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[counts].dev_name);
                        // Only non-IPCAM devices that are flagged for RTSP and that the library
                        // reports as RTSP-capable get their own connect-and-wait thread, so a slow
                        // connect does not hold up the other devices.
                        if (currentDevices[counts].is_rtsp && is_supportRtsp) // SbT in MD Mode
                        {
                           final CurrentDevice device = currentDevices[counts];
                           final long ch_bits = getSearchByTimeChs(device.dev_name);
                           closeRtspLiveVideo(device.dev_name);
                           new Thread()
                           {
                              public void run()
                              {
                                 MapCtrl.SetRtspPlaybackFlag(device.dev_name, true);
                                 MapCtrl.ConnectToDevice(device.dev_name, true, true);
                                 WAIT_Data(device.dev_name, Rtsp_PB.SbT, -1, ch_bits);
                              }
                           }.start();
                        }
                     }
                  }
               }

               // The multiple-device path never posts to autoClosePlaybackHandler, whatever
               // b_trigger_auto_close_playback is.
               for (int counts = 0; counts < tmpList.size(); counts++)
               {
                  String multi_dev_name = tmpList.get(counts);

                  // m_ch_bits and m_ch_bits32 are indexed by a device's place in tmpList, not by
                  // its slot, so the caller must fill them in that same first-seen order.
                  Log.i("DeviceView", "================ searchByTime list dev_name=" + multi_dev_name + " m_ch_bits[i]=" + m_ch_bits[counts] + " m_ch_bits32[i]="
                        + m_ch_bits32[counts]);
                  DeviceContent dev_cont = getDeviceContent(multi_dev_name);
                  // For a device of type "DVR/CMS Server" the normal-play flag is set on its
                  // server as well as on the device itself.
                  if ("DVR/CMS Server".equals(dev_cont.dev_type))
                  {
                     MapCtrl.setPlaybackFlags(dev_cont.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
                  }

                  MapCtrl.setPlaybackFlags(multi_dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

                  DataBase dbhelper = new DataBase(DeviceView.this);
                  DeviceData dev_data2 = dbhelper.getDeviceData(dbhelper.getDeviceIndexByName(multi_dev_name));
                  dbhelper.close();

                  if (isIPCAM_Device(dev_data2.m_dev_type))
                  {
                     closeRtspLiveVideo(dev_data2.m_dev_name);
                  }
                  else if (dev_data2.m_rtsp && MapCtrl.IsDeviceSupportRtsp(multi_dev_name))
                  {
                     // RTSP playback is opened by the WAIT_Data thread started above
                  }
                  else
                  {
                     m_openPBResult = MapCtrl.PlaybackOpenByTime(multi_dev_name, m_ch_bits[counts], m_ch_bits32[counts], (byte) 0x0F, (short) m_year, (short) m_month, (short) m_day,
                           (short) m_hour, (short) m_minute, (short) m_second, m_stream_type);
                     m_sendPBResult = MapCtrl.SetPlaybackCmd(multi_dev_name, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
                  }
               }

            }
            else
            {
               DeviceContent dev_cont = getDeviceContent(dvr_Btn_title);
               if ("DVR/CMS Server".equals(dev_cont.dev_type))
               {
                  MapCtrl.setPlaybackFlags(dev_cont.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
               }

               MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
               if (m_is_rtsp)
               {
                  closeRtspLiveVideo(dvr_Btn_title);
                  // A connected state of 3 lets playback be opened at once; any other state first
                  // connects on a separate thread.
                  if (MapCtrl.IsDeviceConnected(dvr_Btn_title) == 3L)
                  {
                     m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 0x0F, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,
                           (short) m_minute, (short) m_second, m_stream_type);
                     m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);

                     if (b_trigger_auto_close_playback)
                     {
                        autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
                     }
                  }
                  else
                  {
                     new Thread()
                     {
                        public void run()
                        {
                           MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
                           MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
                           // The two channel masks for slot 0 are passed to WAIT_Data as a single
                           // long value.
                           long ch_bits = Converter.IntLoHi2Long(m_ch_bits32[0], m_ch_bits[0]);
                           WAIT_Data(dvr_Btn_title, Rtsp_PB.SbT, -1, ch_bits);
                           // Here auto-close is requested only after WAIT_Data returns, so it
                           // cannot run before the RTSP playback has been set up.
                           if (b_trigger_auto_close_playback)
                           {
                              autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
                           }
                        }
                     }.start();

                  }
               }
               else
               {
                  m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 0x0F, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,
                        (short) m_minute, (short) m_second, m_stream_type);
                  m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
                  if (b_trigger_auto_close_playback)
                  {
                     autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
                  }
               }
            }

            // arg1 of 1 is sent to the audio handler only when audio receiving was already on.
            if (is_recvAudio)
            {
               audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
            }

            // stopUpdateView is cleared and the animation stopped only after every playback
            // request has been issued.
            m_sendPlaybackCmd = true;
            stopUpdateView = false;
            stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
         }
      }.start();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      super.onConfigurationChanged(newConfig);
      shouldAutorotateToInterfaceOrientation(newConfig);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         Log.i("DeviceView", "onKeyDown()");
         // Back is always consumed, so the default finish never runs; m_back_btn_press stops a
         // second press from repeating the back action.
         if (!m_back_btn_press)
         {
            back_Btn_Function();
         }
         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      // m_isUIActive starts true, so checkStatus runs only on a resume that follows a pause, not
      // on the first one.
      if (!m_isUIActive)
      {
         m_isUIActive = true;
         checkStatus();
      }
   }

   @Override
   protected void onPause()
   {
      super.onPause();
      m_isUIActive = false;
   }
}
