package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

    /**
     * Bar modes: 0 is the main toolbar, 1 to 3 are PTZ control bars, 4 and 10 are playback bars,
     * and 5 is the main toolbar with search disabled. 6 to 8 are PTZ goto, set-preset and
     * clear-preset entry views, and 9 is the advanced toolbar.
     */
    private int nowBarMode = 0;
    private LinearLayout bar;
    private LinearLayout main_MenuBar;
    private LinearLayout main_ToolBar;
    private LinearLayout adv_ToolBar;
    private LinearLayout playbackToolBar;
    private LinearLayout playbackToolBar_2;
    private FrameLayout FrameLayout01;
    static boolean isPortrait = true;
    private WebView m_webView;

    private TextView desLabel;
    private ImageButton SearchByEvent_Btn;
    private ImageButton SearchByTime_Btn;
    private ImageButton audioRecv_Btn;
    private ImageButton audioSend_Btn;
    private ImageButton ptz_Btn;
    private ImageButton playback_GoBack_Btn;
    private ImageButton playback_gotoSlider_Btn;

    private LinearLayout ptzCtrlBar_0;
    private LinearLayout ptzCtrlBar_1;
    private LinearLayout ptzCtrlBar_2;
    private LinearLayout ptz_MenuBar;
    private LinearLayout ptz_MenuBar2;
    private LinearLayout ptz_MenuBar3;

    private LinearLayout ptz_GotoView;
    private Button ptz_Goto_Ok_Btn;
    private EditText ptz_Goto_Text;
    private LinearLayout ptz_SetPresetView;
    private Button ptz_SetPreset_Ok_Btn;
    private EditText ptz_SetPreset_Text;
    private LinearLayout ptz_ClearPresetView;
    private Button ptz_ClearPreset_Ok_Btn;
    private EditText ptz_ClearPreset_Text;

    class CurrentDevice{
        int				page;
        String			dev_name;
        int 			ch;
        long			PB_time;
        long			tmp_PB_time;
        long			last_PB_time;
        short			goBack_count;
        String			cms_server;
        String			dev_type;

        boolean			is_rtsp;
        DeviceData		dev_data;
        CurrentDevice(){
            page			= 0;
            dev_name		= "";
            ch				= 0;
            PB_time			= 0;
            tmp_PB_time		= 0;
            last_PB_time	= 0;
            goBack_count	= 0;
            cms_server		= "";
            dev_type		= "";
            is_rtsp 		= 	false;
            dev_data		= null;
        }
    }

    /**
     * Every loop over this array runs all 75 slots, so every slot must be filled before those
     * loops run.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];

    private LinearLayout Channel_View;

    public static boolean isPlayBack;
    public static Boolean isMultipleDevice = false;
    public static String dvr_Btn_title;

    private boolean is_recvAudio;
    private boolean is_sendAudio;
    private int mainChannel;

    private Handler	TimerViewHandler = new Handler();

    public  CurrentDevice []currentDevices;
    private int nowFocusChannel;
    private String lastFocusDvrName;
    private int currentSplitViewCount;
    public  boolean m_is_MD_to_1D;
    private boolean m_is_SbE;
    private int 	m_switchable;

    private boolean m_is_rtsp;
    private String  m_dev_type;
    private DeviceData m_device_data;
    private String m_rtsp_res;

    private boolean m_open_google_map;

    private LocalPB videoPlayback;
    public boolean isLocalPB;

    private Runnable resetTimerView_Delay;

    private int viewTimeCount;

    /**
     * Only modes 1 to 3 count as PTZ bars here; the preset entry modes 6 to 8 do not.
     */
    private boolean isPTZBAR() {
        if(nowBarMode == 1 || nowBarMode == 2 || nowBarMode == 3)
            return true;
        else
            return false;
    }

    /**
     * In live view, this falls back to mode 0 when a PTZ bar is up but no shown channel supports
     * PTZ. With more than one split view is_ptz_obj stays false, so any PTZ bar is closed.
     */
    private void check_tool_Bar() {
        if(!isPlayBack) {
            boolean is_ptz_obj = false;
            if ( currentSplitViewCount == 1 ) {
                for ( int nChannel = 0; nChannel < 75; nChannel++ ) {
                    if ( objArrayView[nChannel].is_Show && objArrayView[nChannel].is_PTZ) {
                        is_ptz_obj = true;
                        break;
                    }
                }
            }

            if(isPTZBAR()) {
                if (!is_ptz_obj)
                    selectBarMode(0);
            }
        }
    }

    /**
     * In playback the PTZ button is always enabled. In a split view it is dimmed and disabled,
     * except in mode 5, which keeps the state selectBarMode gave it.
     */
    private void check_ptz_Btn_Enable() {

        if(isPlayBack)
        {
            ptz_Btn.setEnabled(true);
            ptz_Btn.setAlpha(255);
        }
        else
        {
            boolean is_ptz_obj = false;

            if ( currentSplitViewCount == 1 ) {
                for ( int nChannel = 0; nChannel < 75; nChannel++ ) {
                    if ( objArrayView[nChannel].is_Show && objArrayView[nChannel].is_PTZ) {
                        is_ptz_obj = true;
                        break;
                    }
                }
                ptz_Btn.setEnabled(is_ptz_obj);
                if(is_ptz_obj)
                    ptz_Btn.setAlpha(255);
                else
                    ptz_Btn.setAlpha(70);
            }
            else {
                // Mode 5 is left alone here so the enabled PTZ button it sets is not overridden.
                if(nowBarMode != 5) {
                    ptz_Btn.setEnabled(is_ptz_obj);
                    ptz_Btn.setAlpha(70);
                }
            }

            if(isPTZBAR()) {
                if (!is_ptz_obj)
                    selectBarMode(0);
            }
        }
    }

    /**
     * Every bar and entry view is hidden and the keyboard dismissed before the requested mode is
     * shown. A mode without a case leaves only bar and Channel_View visible.
     */
    private void selectBarMode(int mode) {

        nowBarMode = mode;
        main_MenuBar.setVisibility(View.INVISIBLE);
        main_ToolBar.setVisibility(View.INVISIBLE);
        playbackToolBar.setVisibility(View.INVISIBLE);
        playbackToolBar_2.setVisibility(View.INVISIBLE);
        adv_ToolBar.setVisibility(View.INVISIBLE);
        ptz_GotoView.setVisibility(View.INVISIBLE);
        ptz_Goto_Ok_Btn.setVisibility(View.INVISIBLE);
        ptz_SetPresetView.setVisibility(View.INVISIBLE);
        ptz_SetPreset_Ok_Btn.setVisibility(View.INVISIBLE);
        ptz_ClearPresetView.setVisibility(View.INVISIBLE);
        ptz_ClearPreset_Ok_Btn.setVisibility(View.INVISIBLE);
        ptzCtrlBar_0.setVisibility(View.INVISIBLE);
        ptzCtrlBar_1.setVisibility(View.INVISIBLE);
        ptzCtrlBar_2.setVisibility(View.INVISIBLE);
        ptz_MenuBar.setVisibility(View.INVISIBLE);
        ptz_MenuBar2.setVisibility(View.INVISIBLE);
        ptz_MenuBar3.setVisibility(View.INVISIBLE);
        bar.setVisibility(View.VISIBLE);
        Channel_View.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ptz_Goto_Text.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(ptz_SetPreset_Text.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(ptz_ClearPreset_Text.getWindowToken(), 0);

        // The search buttons are re-enabled on every switch; only modes 4, 5 and 10 disable them
        // again.
        SearchByEvent_Btn.setEnabled(true);
        SearchByEvent_Btn.setAlpha(255);
        SearchByTime_Btn.setEnabled(true);
        SearchByTime_Btn.setAlpha(255);


        switch(mode)
        {
            case 0 :
                main_MenuBar.setVisibility(View.VISIBLE);
                main_ToolBar.setVisibility(View.VISIBLE);
                break;

            case 1 :
                main_MenuBar.setVisibility(View.VISIBLE);
                ptzCtrlBar_0.setVisibility(View.VISIBLE);
                break;

            case 2 :
                main_MenuBar.setVisibility(View.VISIBLE);
                ptzCtrlBar_1.setVisibility(View.VISIBLE);
                break;

            case 3 :
                ptz_MenuBar.setVisibility(View.VISIBLE);
                ptzCtrlBar_2.setVisibility(View.VISIBLE);
                break;

            case 6 :
                imm.toggleSoftInput(R.id.PTZ_Goto_Text, 0);
                // The entry modes hide the channel view and the bar so the entry view and keyboard
                // get the screen.
                Channel_View.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.INVISIBLE);
                ptz_MenuBar.setVisibility(View.VISIBLE);
                ptz_MenuBar2.setVisibility(View.INVISIBLE);
                ptz_MenuBar3.setVisibility(View.INVISIBLE);
                ptz_Goto_Ok_Btn.setVisibility(View.VISIBLE);
                ptz_GotoView.setVisibility(View.VISIBLE);
                break;

            case 7 :
                imm.toggleSoftInput(R.id.PTZ_SetPreset_Text, 0);
                Channel_View.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.INVISIBLE);
                ptz_MenuBar.setVisibility(View.INVISIBLE);
                ptz_MenuBar2.setVisibility(View.VISIBLE);
                ptz_MenuBar3.setVisibility(View.INVISIBLE);
                ptz_SetPreset_Ok_Btn.setVisibility(View.VISIBLE);
                ptz_SetPresetView.setVisibility(View.VISIBLE);
                break;

            case 8 :
                imm.toggleSoftInput(R.id.PTZ_ClearPreset_Text, 0);
                Channel_View.setVisibility(View.INVISIBLE);
                bar.setVisibility(View.INVISIBLE);
                ptz_MenuBar.setVisibility(View.INVISIBLE);
                ptz_MenuBar2.setVisibility(View.INVISIBLE);
                ptz_MenuBar3.setVisibility(View.VISIBLE);
                ptz_ClearPreset_Ok_Btn.setVisibility(View.VISIBLE);
                ptz_ClearPresetView.setVisibility(View.VISIBLE);
                break;
            case 9 :
                main_MenuBar.setVisibility(View.VISIBLE);
                adv_ToolBar.setVisibility(View.VISIBLE);
                break;
            case 10 :
                main_MenuBar.setVisibility(View.VISIBLE);
                playbackToolBar_2.setVisibility(View.VISIBLE);
                SearchByEvent_Btn.setEnabled(false);
                SearchByEvent_Btn.setAlpha(70);
                SearchByTime_Btn.setEnabled(false);
                SearchByTime_Btn.setAlpha(70);
                break;

            case 4 :
                main_MenuBar.setVisibility(View.VISIBLE);
                playbackToolBar.setVisibility(View.VISIBLE);
                ptz_Btn.setEnabled(true);
                ptz_Btn.setAlpha(255);
                SearchByEvent_Btn.setEnabled(false);
                SearchByEvent_Btn.setAlpha(70);
                SearchByTime_Btn.setEnabled(false);
                SearchByTime_Btn.setAlpha(70);

                // Go-back is disabled only when searching by event and the device reports no
                // go-back support. With several devices, the last focused device is asked instead
                // of dvr_Btn_title.
                if(m_is_SbE) {
                    if(isMultipleDevice ?
                            !MapCtrl.IsSupportPB_GoBack(lastFocusDvrName) :
                            !MapCtrl.IsSupportPB_GoBack(dvr_Btn_title)){
                        playback_GoBack_Btn.setEnabled(false);
                        playback_GoBack_Btn.setAlpha(70);
                    }
                    else {
                        playback_GoBack_Btn.setEnabled(true);
                        playback_GoBack_Btn.setAlpha(255);
                    }
                }
                else {
                    playback_GoBack_Btn.setEnabled(true);
                    playback_GoBack_Btn.setAlpha(255);
                }
                playback_gotoSlider_Btn.setEnabled(true);
                playback_gotoSlider_Btn.setAlpha(255);
                break;

            case 5 :
                main_MenuBar.setVisibility(View.VISIBLE);
                main_ToolBar.setVisibility(View.VISIBLE);
                ptz_Btn.setEnabled(true);
                ptz_Btn.setAlpha(255);
                SearchByEvent_Btn.setEnabled(false);
                SearchByEvent_Btn.setAlpha(70);
                SearchByTime_Btn.setEnabled(false);
                SearchByTime_Btn.setAlpha(70);
                break;
        }
        // In landscape, every mode change restarts the auto-hide countdown.
        if(!isPortrait)
            resetViewTimeCount();

    }


    private void audioSend_Btn_Function() {
        desLabel.setText(ActivityCommonAction.getResString(R.string.STR_AUDIO_IN));
        desLabel_anim();
        if ( ! isPortrait ) {
            // In landscape, using a control restarts the 4-tick countdown. The timer runnable is
            // posted only when the frame was hidden, once the view has been shown again.
            viewTimeCount = 4;
            if ( !FrameLayout01.isShown() ) {
                setHiddenView( false );
                TimerViewHandler.postDelayed( resetTimerView_Delay, 1000 );
            }
        }

        // is_sendAudio still holds the old state here; the icon set in each branch shows the new
        // one.
        if(is_sendAudio) {
            if ( isMultipleDevice)
                SetALLMultipleDeviceAudioInput(false);
            else
                MapCtrl.SetAudioInput(dvr_Btn_title, false);
            audioSend_Btn.setImageResource( R.drawable.btn_audiosend );
        }
        else{
            if ( isMultipleDevice)
                SetALLMultipleDeviceAudioInput(true);
            else
                MapCtrl.SetAudioInput(dvr_Btn_title, true);
            audioSend_Btn.setImageResource( R.drawable.btn_audiosend_down );
        }
        is_sendAudio = !is_sendAudio;
    }

    /**
     * This sends the audio input switch once per distinct device name across all 75 slots. For a
     * "DVR/CMS Server" entry its cms_server is switched as well, before the device itself.
     * currentDevices must hold 75 non-null entries.
     */
    private void SetALLMultipleDeviceAudioInput(boolean open)
    {
        ArrayList<String> device_name = new ArrayList<String>();
        for (int nChannel = 0; nChannel < 75; nChannel++) {
            if(!device_name.contains(currentDevices[nChannel].dev_name))
            {
                if(currentDevices[nChannel].dev_type.equals("DVR/CMS Server"))
                {
                    MapCtrl.SetAudioInput(currentDevices[nChannel].cms_server, open);
                }
                MapCtrl.SetAudioInput(currentDevices[nChannel].dev_name, open);
                device_name.add(currentDevices[nChannel].dev_name);
            }
        }
        device_name.clear();
    }

    /**
     * With isClose, all audio output and RTSP audio are closed and is_recvAudio is reset to false
     * first. The toggle below then takes its open path for mainChannel and ends with the state set
     * to true.
     */
    private void audioRecv_Btn_Function( boolean isClose ) {
        if( !isClose ) {
            desLabel.setText( ActivityCommonAction.getResString( R.string.STR_AUDIO_OUT ) );
            desLabel_anim();
        }
        if ( ! isPortrait ) {
            viewTimeCount = 4;
            if ( !FrameLayout01.isShown() ) {
                setHiddenView( false );
                TimerViewHandler.postDelayed( resetTimerView_Delay, 1000 );
            }
        }

        // Close all audio output and reset the receive state
        if(isClose) {
            MapCtrl.CloseAllAudioOutput();
            closeALLRTSPLiveAudioCH();
            closeRtspLiveAudioForIPCAM();
            is_recvAudio = false;
            mainChannel = nowFocusChannel;
        }

        // In a split view, or after switching from multi-device to one device, audio follows the
        // focused channel instead of the stored main channel.
        if(currentSplitViewCount!=1 || m_is_MD_to_1D)
        {
            mainChannel = nowFocusChannel;
        }

        if(is_recvAudio) {
            if ( isLocalPB ) {
                videoPlayback.SetAudioOutput( false, mainChannel );
            }
            else if(isMultipleDevice || m_is_MD_to_1D)
            {
                MapCtrl.CloseAllAudioOutput();
            }else
            {
                MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
            }

            audioRecv_Btn.setImageResource( R.drawable.btn_audiorec );
        }
        else {
            Log.i("AudioINTest", "===== AudioOut OPEN ===== mainChannel="+mainChannel);
            if ( isLocalPB ) {
                videoPlayback.SetAudioOutput( true, mainChannel );
                audioRecv_Btn.setImageResource( R.drawable.btn_audiorec_down );
            }
            else if(isMultipleDevice || m_is_MD_to_1D)
            {
                // Only the multi-device open path checks currentDevices for null. It uses the
                // focused slot's own channel, not mainChannel.
                if(currentDevices!=null)
                {
                    MapCtrl.SetAudioOutput(true, currentDevices[nowFocusChannel].dev_name,
                            currentDevices[nowFocusChannel].ch);
                    audioRecv_Btn.setImageResource( R.drawable.btn_audiorec_down );
                }
            }else
            {
                MapCtrl.SetAudioOutput( true, dvr_Btn_title, mainChannel );
                audioRecv_Btn.setImageResource( R.drawable.btn_audiorec_down );
            }
        }
        // This second phase handles only RTSP streams. It is skipped during local playback, where
        // videoPlayback already handled the audio above.
        if ( !isLocalPB ) {
            if (is_recvAudio) {
                audioRecv_Btn.setImageResource( R.drawable.btn_audiorec );
                if (isMultipleDevice || m_is_MD_to_1D) {
                    closeALLRTSPLiveAudioCH();
                    closeRtspLiveAudioForIPCAM();
                }
                else if(m_is_rtsp)
                {
                    closeRtspLiveVideo(m_device_data.m_dev_name, mainChannel, true, isPlayBack);
                    if (isIPCAM_Device(m_dev_type)) {
                        openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, !is_recvAudio);
                    }
                }
            } else {
                audioRecv_Btn.setImageResource(R.drawable.btn_audiorec_down);
                if(isMultipleDevice)
                {
                    if(currentDevices!=null)
                    {
                        DeviceData device_data = currentDevices[nowFocusChannel].dev_data;
                        int channel = currentDevices[nowFocusChannel].ch;
                        boolean is_rtsp = false;
                        if ( device_data != null ) {
                            // A device counts as RTSP when it is flagged RTSP and MapCtrl reports
                            // support for it, or when it is an IPCAM type. IPCAMs get a separate
                            // audio stream; other RTSP devices get the live channel URL command.
                            if ((device_data.m_rtsp && MapCtrl.IsDeviceSupportRtsp(device_data.m_dev_name)) || isIPCAM_Device(device_data.m_dev_type))
                                is_rtsp = true;
                        }

                        if ( is_rtsp )
                        {
                            if (!isIPCAM_Device(device_data.m_dev_type)) {
                                SendRTSPLiveCH_URLCmd(device_data, channel, m_rtsp_res, m_switchable, true, isPlayBack);
                            }
                            else {
                                openRtspLiveAudioForIPCAM(device_data.m_dev_name, channel, !is_recvAudio);
                            }
                        }
                    }
                } else if(m_is_rtsp)
                {
                    if ( !isIPCAM_Device( m_dev_type ) ) {
                        SendRTSPLiveCH_URLCmd( m_device_data, mainChannel, m_rtsp_res, m_switchable, true, isPlayBack );
                    }
                    else {
                        openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, !is_recvAudio);
                    }
                }
            }
        }
        // The flip happens last because every branch above reads the old value of is_recvAudio.
        // The !is_recvAudio passed at 461, 484 and 494 is therefore the new state.
        is_recvAudio = !is_recvAudio;
    }

    private void scanMedia(File file) {
        new ImageMediaScanner( DeviceView.this, file );
    }

    private void screenPrint_Btn_Function() {
        desLabel.setText(ActivityCommonAction.getResString(R.string.STR_SNAPSHOT));
        desLabel_anim();
        if ( ! isPortrait ) {
            viewTimeCount = 4;
            if ( !FrameLayout01.isShown() ) {
                setHiddenView( false );
                TimerViewHandler.postDelayed( resetTimerView_Delay, 1000 );
            }
        }

        int screen_width = 640;
        int screen_height = 480;
        int w, h;
        // The grid side is the truncated square root of the split count. A count of 1 gives one
        // 640x480 cell and 4 gives 2x2 cells of 320x240. A count of 0 would divide by zero below.
        int screen_count = (int) Math.sqrt(currentSplitViewCount);
        w = screen_width / screen_count;
        h = screen_height / screen_count;
        Rect dst = new Rect();
        Rect src = new Rect();

        src.top = 0;
        src.left = 0;

        Bitmap outBitmap = Bitmap.createBitmap( screen_width, screen_height, Bitmap.Config.RGB_565 );
        Canvas canvas = new Canvas( outBitmap );
        // In map mode, only the web view is captured, scaled into the top-left cell.
        if ( m_open_google_map ) {
            m_webView.setDrawingCacheEnabled(true);
            Bitmap webView_bitmap = m_webView.getDrawingCache();
            src.top = 0;
            src.left = 0;
            src.right = (int)(webView_bitmap.getWidth());
            src.bottom = (int)(webView_bitmap.getHeight());
            dst.top = 0;
            dst.bottom = dst.top + h;
            dst.left = 0;
            dst.right = dst.left + w;
            canvas.drawBitmap(webView_bitmap, src, dst, null);
            m_webView.setDrawingCacheEnabled(false);
        }
        else {
            // Tile each visible channel into its grid cell
            for (int i = 0; i < 75; i++) {
                if (objArrayView[i].is_Show) {
                    System.out.println("obj[" + i + "]"+" pos = "+objArrayView[i].now_pos);
                    // This cast assumes every shown channel image holds a BitmapDrawable; anything
                    // else throws.
                    Bitmap bitmap = ((BitmapDrawable) objArrayView[i].img.getDrawable()).getBitmap();
                    src.right = (int) (bitmap.getWidth());
                    src.bottom = (int) (bitmap.getHeight());
                    // Cells are filled row by row from now_pos. For example, with a count of 9 the
                    // grid side is 3 and cells are 213x160. Position 5 is then row 1, column 2, so
                    // the cell starts at top 160, left 426.
                    dst.top = (int) Math.floor(objArrayView[i].now_pos * 1.0 / screen_count) * h;
                    dst.bottom = dst.top + h;
                    dst.left = (int) (w * (objArrayView[i].now_pos % screen_count));
                    dst.right = dst.left + w;
                    canvas.drawBitmap(bitmap, src, dst, null);
                }
            }
        }
        canvas.save();
        canvas.restore();

        // mkdir creates only the last directory, so the parent path must already exist.
        File outputPath = new File( "/sdcard/DCIM/dvr_image" );
        if ( !outputPath.exists() ) {
            outputPath.mkdir();
        }

        try {
            Date d = new Date();
            // The name has one-second resolution, so two snapshots taken within the same second
            // write to the same file.
            File outputFile = new File( outputPath.getPath() + "/" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")).format(d) + ".jpg"	);
            BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( outputFile ) );
            outBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();
            scanMedia( outputFile );
        } catch ( Exception e ) {
            System.out.println( e.toString() );
        }
    }

}
