package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity for viewing a selected device. It implements the map, message and touch handler
 * interfaces. Its own views are its OnTouchListener, as set on the map WebView in init_Controls.
 */
public class DeviceView
extends
		Activity
implements 	MapCtrl_H,
		 	Message_H,
		 	View.OnTouchListener
{
    // dvr element in db
    /**
     * field for store all device in db
     */
    private String []                 m_dvrItems;
    
	// one device data lock
	static final ReentrantLock dvrItem_LOCK = new ReentrantLock();

	// all device
	static final ReentrantLock allCountries_LOCK = new ReentrantLock();
	
	// user switch window (most upon)
	private int[] ch_switch_Id = {
			R.id.ch_switch_01,
			R.id.ch_switch_02,
			};
	/**
	 * Parallel to ch_switch_Id for the landscape layout. Both arrays must keep exactly two
	 * entries, because init_Controls loops over indices 0 and 1 and fills two-slot button arrays.
	 */
	private int[] ch_switch_Id_Land = {
			R.id.ch_switch_01_land,
			R.id.ch_switch_02_land,
			};

	// (customize spinner)
	private ArrayList<DeviceContent> allCountries     =new ArrayList<DeviceContent>();
	
	/**
	 * One entry of allCountries. getAllDeviceName never reads entry 0 of that list, so names shown
	 * in the picker dialog start at entry 1.
	 */
	class    DeviceContent {
        String  dev_name;      // devicename;    / drop-down-list / 
        String  dev_type;      // devicetype;    /
        String  server_name;   // servername;    /
        VtServerDevTag child_Data;    // childData;     /
        boolean is_rtsp;       // isRTSP;        /
        
        /**
         * Every field starts empty, null or false, so a new entry never holds a null name.
         * child_Data stays null until something assigns it.
         */
        DeviceContent() {
        	
        	this.dev_name     = "";
        	this.dev_type     = "";
        	this.server_name  = "";
        	this.child_Data   = null;
        	this.is_rtsp      = false;
        }
    }
	
	/**
	 * Sized to match the two ids in ch_switch_Id and ch_switch_Id_Land.
	 */
	private ImageButton[]               chswitchButton     = new ImageButton[2];
	private ImageButton[]               chswitchLandButton = new ImageButton[2];
	/**
	 * Holds the 64 portrait channel buttons filled in init_Controls. ch_Id must supply at least 64
	 * view ids.
	 */
	private ImageButton[]               chButton           = new ImageButton[64];
	private ImageButton                 audioSend_Btn;
	private ImageButton                 audioRecv_Btn;
	private ImageButton                 screenPrint_Btn;
	private ImageButton                 SearchByTime_Btn;
	private ImageButton                 SearchByEvent_Btn;
    private ImageButton                 alarmIO_Btn;
    
    private ImageButton                 ptz_Btn;
    private ImageButton                 ptzCtrl_backToBar1_Btn;
    private ImageButton                 Zoomin_Btn;
    private ImageButton                 Zoomout_Btn;
    private ImageButton                 ptzCtrl_Goto_Btn;
    private ImageButton                 ptzCtrl_AutoPan_Btn;
    private ImageButton                 ptzCtrl_SEQ_Btn;
    private ImageButton                 ptzCtrl_goToptzBar1_Btn;
    private ImageButton                 ptzCtrl_backToptzBar0_Btn;
    private ImageButton                 Focusout_Btn;
    private ImageButton                 Focusin_Btn;
    private ImageButton                 IrisOut_Btn;
    private ImageButton                 Irisin_Btn;
    private ImageButton                 ptzCtrl_setPreset_Btn;
    private ImageButton                 ptzCtrl_clearPreset_Btn;

    private ImageButton                 playback_gotoMain_Btn;
    private ImageButton                 playback_Rewind_Btn;
    private ImageButton                 playback_Forward_Btn;
    private ImageButton                 playback_ForwardToEnd_Btn;
    private ImageButton                 playback_PlayAndPause_Btn;
    private ImageButton                 playback_Stop_Btn;
    private ImageButton                 playback_GoBack_Btn;
    private ImageButton                 playback_gotoSlider_Btn;
    private ImageButton                 slider_gotoPlayback_Btn;
    
    private ImageButton                 leftArrow_To_Adv_Btn;
    private ImageButton                 adv_leftArrow_Btn;
    private ImageButton                 mirror_Btn;
    private ImageButton                 rightArrow_to_Adv_Btn;
    private ImageButton                 searchVideo_Btn;
    private ImageButton                 fullVideo_Btn;
    private ImageButton                 videoStream_Btn;
    private ImageButton                 backup_Btn;
    private ImageButton                 gmap_api_key_btn;
    private ImageButton                 adv_rightArrow_Btn;
    
    // screen up-left corner option button
	private Spinner                     devicePicker;
	private ImageButton                 chView_Btn;
	private ImageButton                 split_Btn;

	private     Button              back_Btn;
	private     Button              back_mainBar_Btn;
	private     Button              back_mainBar2_Btn;
	private     Button              back_mainBar3_Btn;
	private     Button              ptz_Goto_Ok_Btn;
	private     Button              ptz_SetPreset_Ok_Btn;
	private     Button              ptz_ClearPreset_Ok_Btn;

	// channel selection views
	private     LinearLayout        chView;
	private     LinearLayout        chViewLand;
	private     LinearLayout        chViewP2;
	private     LinearLayout        chViewLandP2;

	// split selection views
	private     LinearLayout        splitView;
	private     LinearLayout        splitViewP2;
	private     LinearLayout        splitView_division25_1;
	private     LinearLayout        splitView_division25_2;
	private     LinearLayout        splitView_division36_1;
	private     LinearLayout        splitView_division36_2;
	/**
	 * split_Id and split_IdP2 must be set, together with splitButton and splitButtonP2, before
	 * init_Controls runs. Each button array must be at least as long as its id array, because the
	 * loops index both by the id array's length.
	 */
	private     int[]               split_Id;
	private     int[]               split_IdP2;
	private     ImageButton[]       splitButton;
	private     ImageButton[]       splitButtonP2;
	
	private     EditText            ptz_Goto_Text;
	private     EditText            ptz_SetPreset_Text;
	private     EditText            ptz_ClearPreset_Text;
	
	private     ProgressBar         circleProgress;
    private     LinearLayout        progress_layout;

    // screen left down corner device information
    private     LinearLayout        Channel_View;
    
    // up menu bar
    private     FrameLayout         frameLayout_t;
    private     LinearLayout        main_MenuBar;

    private     LinearLayout        ptz_MenuBar;
    private     LinearLayout        ptz_MenuBar2;
    private     LinearLayout        ptz_MenuBar3;

    private     LinearLayout        ptz_GotoView;
    private     LinearLayout        ptz_SetPresetView;
    private     LinearLayout        ptz_ClearPresetView;

    
    private     LinearLayout        ptzCtrlBar_0;
    private     LinearLayout        ptzCtrlBar_1;
    private     LinearLayout        ptzCtrlBar_2;
    
    // bottom tool bar
    private     LinearLayout        main_ToolBar;

    private     LinearLayout        playbackToolBar;
    private     LinearLayout        playbackToolBar_2;
    private     LinearLayout        linearLayoutslider;

    private     TextView            playbackStartTimeLabel;
    private     TextView            playbackCurTimeLabel;
    private     TextView            playbackEndTimeLabel;
    
    private     SeekBar             playbackSlider;
    
    private     LinearLayout        bar;    // top status bar

    private     FrameLayout         FrameLayout01;
    private     FrameLayout         FrameLayout02;
    
    // Action Title
    private     TextView            desLabel;         // show alart message
    private     TextView            labelTimer;       // connect device Timer
    
    /**
     *  浮childView 背景漸漸不見
     */
    private     Animation           alpha;         // fade in & fade out
    private     int                 viewTimeCount; // show how long a child view is open
    
    private     LinearLayout        adv_ToolBar;
    private     TextView            m_gpsTextView;
    private     WebView             m_webView;
    private     PopupMenu           popupMenu;

    /**
     * DVR選擇設備alert dlg
     */ 
    AlertDialog                     m_selectDeviceAlertDlg;
    
    /**
     * Looks up and sizes every view, so the layout must already be set on the activity. Otherwise
     * findViewById returns null and the first dereference throws. On phones, i.e. when isTablet is
     * false, controls are resized to the sizes in ActivityCommonAction. On tablets the layout's
     * own sizes are kept, apart from the playback slider area.
     */
    private void init_Controls() {
        
        alpha                   = AnimationUtils.loadAnimation(this, R.anim.alpha_animation); //载入XML中动画
        
        // INVISIBLE keeps the view's space in the layout, unlike GONE, so showing it later does
        // not shift neighbouring views.
        progress_layout         = (LinearLayout)this.findViewById(R.id.progressLinearLayout);
        progress_layout.setVisibility(View.INVISIBLE);
        
        circleProgress          = (ProgressBar)this.findViewById(R.id.circleProgressBar);

        // One filter is shared by every tinted background below. Alpha 200 of 255 leaves the tint
        // slightly see-through, and SRC_ATOP colours only the drawable's non-transparent pixels.
        // Each tinted view's background must be a StateListDrawable, or the casts below throw
        // ClassCastException.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);
        {
            // Action Title - left return btn
            back_Btn                = (Button)this.findViewById(R.id.BTN_Back_Choice);
    
            ((StateListDrawable)back_Btn.getBackground()).setColorFilter(colorFilter);
        }
        
        {
            back_mainBar_Btn        = (Button)this.findViewById(R.id.Back_mainBar);
            ((StateListDrawable)back_mainBar_Btn.getBackground()).setColorFilter(colorFilter);
        }

        {
            ptz_Goto_Ok_Btn         = (Button)this.findViewById(R.id.PTZ_Goto_Ok_Btn);
            ((StateListDrawable)ptz_Goto_Ok_Btn.getBackground()).setColorFilter(colorFilter);
        }
        
        {
            back_mainBar2_Btn       = (Button)this.findViewById(R.id.Back_mainBar2);
            ((StateListDrawable)back_mainBar2_Btn.getBackground()).setColorFilter(colorFilter);
        }
        
        {
            ptz_SetPreset_Ok_Btn    = (Button)this.findViewById(R.id.PTZ_SetPreset_Ok_Btn);
            ((StateListDrawable)ptz_SetPreset_Ok_Btn.getBackground()).setColorFilter(colorFilter);
        }
        
        {
            back_mainBar3_Btn       = (Button)this.findViewById(R.id.Back_mainBar3);
            ((StateListDrawable)back_mainBar3_Btn.getBackground()).setColorFilter(colorFilter);
        }
        
        {
            ptz_ClearPreset_Ok_Btn  = (Button)this.findViewById(R.id.PTZ_ClearPreset_Ok_Btn);
            ((StateListDrawable)ptz_ClearPreset_Ok_Btn.getBackground()).setColorFilter(colorFilter);
        }
        
        // Action Title - device spinner
        devicePicker            = (Spinner)this.findViewById(R.id.DEVICES_spinner);
        ((StateListDrawable)devicePicker.getBackground()).setColorFilter(colorFilter);
        
//---------------------------------------------------------------------------------------------------        
        
        chView_Btn              = (ImageButton)this.findViewById(R.id.BTN_choice_CH);
        chView                  = (LinearLayout  )this.findViewById(R.id.chView);
        chView.setVisibility(View.INVISIBLE);
        
        chViewLand              = (LinearLayout  )this.findViewById(R.id.chViewLand);
        chViewLand.setVisibility(View.INVISIBLE);
        
        chViewP2                = (LinearLayout  )this.findViewById(R.id.chViewP2);
        chViewP2.setVisibility(View.INVISIBLE);

        chViewLandP2            = (LinearLayout  )this.findViewById(R.id.chViewLandP2);
        chViewLandP2.setVisibility(View.INVISIBLE);

        
        // Fixed at 64 iterations. ch_Id, ch_Id_Land and both button arrays must each have at least
        // 64 entries, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 64; i++) {
            chButton[i]         = (ImageButton)this.findViewById(ch_Id[i]);
          
            // Square phone sizing. Both width and height take back_Btn_width_size.
            if (ActivityCommonAction.isTablet == false) {
                chButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
                chButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
            }
          
            chButtonLand[i]     = (ImageButton)this.findViewById(ch_Id_Land[i]);
          
            if (ActivityCommonAction.isTablet == false) {
                chButtonLand[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
                chButtonLand[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
            }
        }

        for (int i = 0; i < 2; i++) {
            chswitchButton[i]       = (ImageButton)this.findViewById(ch_switch_Id[i]);
          
            if (ActivityCommonAction.isTablet == false) {
                chswitchButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
                chswitchButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
            }
            
            chswitchLandButton[i]   = (ImageButton)this.findViewById(ch_switch_Id_Land[i]);
          
            if (ActivityCommonAction.isTablet == false) {
                chswitchLandButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
                chswitchLandButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
            }
        }
        
        split_Btn               = (ImageButton)this.findViewById(R.id.split_Btn);

        splitView               = (LinearLayout  )this.findViewById(R.id.splitView);
        splitView.setVisibility(View.INVISIBLE);

        splitViewP2             = (LinearLayout  )this.findViewById(R.id.splitViewP2);
        splitViewP2.setVisibility(View.INVISIBLE);

        splitView_division25_1  = (LinearLayout)this.findViewById(R.id.division_25_1);
        splitView_division25_2  = (LinearLayout)this.findViewById(R.id.division_25_2);
        splitView_division36_1  = (LinearLayout)this.findViewById(R.id.division_36_1);
        splitView_division36_2  = (LinearLayout)this.findViewById(R.id.division_36_2);
        
        // Bounded by the id array, not by the button array, so a shorter splitButton throws here.
        for (int i = 0; i < split_Id.length; i++) {
            splitButton[i]      = (ImageButton)this.findViewById(split_Id[i]);
            
            if (ActivityCommonAction.isTablet == false) {
                splitButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
                splitButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
            }
        }
        
        for (int i = 0; i < split_IdP2.length; i++) {
            splitButtonP2[i]    = (ImageButton)this.findViewById(split_IdP2[i]);
            
            if (ActivityCommonAction.isTablet == false) {
                splitButtonP2[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
                splitButtonP2[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
            }
        }

        desLabel                = (TextView      )this.findViewById(R.id.desLabel);
        labelTimer              = (TextView      )this.findViewById(R.id.labelTimer); // connect device Timer

        m_gpsTextView           = (TextView      )this.findViewById(R.id.GPSTextView);
        
        Channel_View            = (LinearLayout  )this.findViewById(R.id.LinearLayoutChannelView);
        

        main_MenuBar            = (LinearLayout  )this.findViewById(R.id.LinearLayoutMenubar);
        main_ToolBar            = (LinearLayout  )this.findViewById(R.id.LinearLayoutToolbar);
        
        ptz_MenuBar             = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZMenubar);
        ptz_MenuBar.setVisibility(View.INVISIBLE);

        ptz_MenuBar2            = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZMenubar2);
        ptz_MenuBar2.setVisibility(View.INVISIBLE);

        ptz_MenuBar3            = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZMenubar3);
        ptz_MenuBar3.setVisibility(View.INVISIBLE);
        
        ptzCtrlBar_0            = (LinearLayout  )this.findViewById(R.id.ptzCtrlBar_0);
        ptzCtrlBar_1            = (LinearLayout  )this.findViewById(R.id.ptzCtrlBar_1);
        ptzCtrlBar_2            = (LinearLayout  )this.findViewById(R.id.ptzCtrlBar_2);
        
        ptz_GotoView            = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZGotoView);
        ptz_SetPresetView       = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZSetPresetView);
        ptz_ClearPresetView     = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZClearPresetView);
        
        playbackToolBar         = (LinearLayout  )this.findViewById(R.id.playbackToolBar);
        playbackToolBar_2       = (LinearLayout  )this.findViewById(R.id.playbackToolBar_2);
        
        bar                     = (LinearLayout  )this.findViewById(R.id.bar);
        
        FrameLayout01           = (FrameLayout   )this.findViewById(R.id.FrameLayout01);
        FrameLayout02           = (FrameLayout   )this.findViewById(R.id.FrameLayout02);
        frameLayout_t           = (FrameLayout   )this.findViewById(R.id.FrameLayout);
        
        {
            ptz_Goto_Text       = (EditText)this.findViewById(R.id.PTZ_Goto_Text);
        }
        
        {
            ptz_SetPreset_Text     = (EditText)this.findViewById(R.id.PTZ_SetPreset_Text);
        }
        
        {
            ptz_ClearPreset_Text = (EditText)this.findViewById(R.id.PTZ_ClearPreset_Text);
        }

        
        audioSend_Btn           = (ImageButton)this.findViewById(R.id.audioSend_Btn);
        audioRecv_Btn           = (ImageButton)this.findViewById(R.id.audioRecv_Btn);
        screenPrint_Btn         = (ImageButton)this.findViewById(R.id.screenPrint_Btn);
        SearchByTime_Btn        = (ImageButton)this.findViewById(R.id.SearchByTime_Btn);
        SearchByEvent_Btn       = (ImageButton)this.findViewById(R.id.SearchByEvent_Btn);
        alarmIO_Btn             = (ImageButton)this.findViewById(R.id.alarmIO_Btn);
        
        ptz_Btn                 = (ImageButton)this.findViewById(R.id.rightarrow_Btn);

        ptzCtrl_backToBar1_Btn  = (ImageButton)this.findViewById(R.id.leftrow_Btn);
        Zoomin_Btn              = (ImageButton)this.findViewById(R.id.zoomin_Btn);
        Zoomout_Btn             = (ImageButton)this.findViewById(R.id.zoomout_Btn);
        ptzCtrl_Goto_Btn        = (ImageButton)this.findViewById(R.id.goto_Btn);
        ptzCtrl_AutoPan_Btn     = (ImageButton)this.findViewById(R.id.pan_btn);
        ptzCtrl_SEQ_Btn         = (ImageButton)this.findViewById(R.id.seq_btn);
        ptzCtrl_goToptzBar1_Btn = (ImageButton)this.findViewById(R.id.rightrow_Btn2);
        ptzCtrl_backToptzBar0_Btn = (ImageButton)this.findViewById(R.id.leftrow_Btn2);
        Focusout_Btn            = (ImageButton)this.findViewById(R.id.focusout_Btn);
        Focusin_Btn             = (ImageButton)this.findViewById(R.id.focusin_Btn);
        IrisOut_Btn             = (ImageButton)this.findViewById(R.id.irisout_Btn);
        Irisin_Btn              = (ImageButton)this.findViewById(R.id.irisin_Btn);
        ptzCtrl_setPreset_Btn   = (ImageButton)this.findViewById(R.id.setpreset_Btn);
        ptzCtrl_clearPreset_Btn = (ImageButton)this.findViewById(R.id.clearpreset_Btn);
        
        // ptz holds pairs of (view id, image resource)
        for (int i = 0; i < 7; i++) {
            // ptz stores pairs, so button i uses ptz[2i] as its view id and ptz[2i+1] as its
            // image. For example, i = 3 reads ptz[6] and ptz[7]. Seven buttons consume ptz[0] to
            // ptz[13], and ptz_BtnBtn must hold seven entries.
            ptz_BtnBtn[i] = (ImageButton)this.findViewById(ptz[i * 2]);
            ptz_BtnBtn[i].setImageResource(ptz[i * 2 + 1]);
            
            if (ActivityCommonAction.isTablet == false) {
                ptz_BtnBtn[i].getLayoutParams().width   = ActivityCommonAction.icon_size;
                ptz_BtnBtn[i].getLayoutParams().height  = ActivityCommonAction.icon_size;
            }
        }
        
        
        // playback media controller
        {
            playback_gotoMain_Btn     = (ImageButton)this.findViewById(R.id.playback_gotoMain_Btn);
            playback_Rewind_Btn       = (ImageButton)this.findViewById(R.id.playback_Rewind);
            playback_Forward_Btn      = (ImageButton)this.findViewById(R.id.playback_Forward);
            playback_ForwardToEnd_Btn = (ImageButton)this.findViewById(R.id.playback_ForwardToEnd);
            playback_PlayAndPause_Btn = (ImageButton)this.findViewById(R.id.playback_PlayAndPause);
            playback_Stop_Btn         = (ImageButton)this.findViewById(R.id.playback_Stop_Btn);
            playback_GoBack_Btn       = (ImageButton)this.findViewById(R.id.playback_GoBack_Btn);
            playback_gotoSlider_Btn   = (ImageButton)this.findViewById(R.id.playback_gotoSlider_Btn);
            
            slider_gotoPlayback_Btn   = (ImageButton)this.findViewById(R.id.slider_gotoPlayback_Btn);
            
            linearLayoutslider        = (LinearLayout  )this.findViewById(R.id.LinearLayoutSlider);
            
            // Applied on phones and tablets alike, unlike the height, which each branch below sets
            // differently.
            linearLayoutslider.getLayoutParams().width  = ActivityCommonAction.playback_slider_linearlayout_width_size;
            
            playbackStartTimeLabel    = (TextView      )this.findViewById(R.id.playbackStartTimeLabel);
            playbackCurTimeLabel      = (TextView      )this.findViewById(R.id.playbackCurTimeLabel);
            playbackEndTimeLabel      = (TextView      )this.findViewById(R.id.playbackEndTimeLabel);
            
            playbackSlider            = (SeekBar       )this.findViewById(R.id.playbackSlider);
        }
        
        // Select Device list
        if (m_selectDeviceAlertDlg == null || ActivityCommonAction.isTablet) {
            m_selectDeviceAlertDlg  = selectDVRDevice_alertDialog(true); 
        }
        
        // Same reuse rule as the device picker: built when missing, and always rebuilt on tablets.
        if (m_disconnectAlertDlg == null || ActivityCommonAction.isTablet) {
            m_disconnectAlertDlg    = (new AlertDialog.Builder(this)).create();
        }
        
        if (m_audioBroadcastAlertDlg == null || ActivityCommonAction.isTablet) {
            m_audioBroadcastAlertDlg = (new AlertDialog.Builder(this)).create();
        }

        if (m_serverDevChangeAlertDlg == null || ActivityCommonAction.isTablet) {
            m_serverDevChangeAlertDlg = (new AlertDialog.Builder(this)).create();
        }

        // map view touch event
        m_webView          = (WebView)this.findViewById(R.id.webview);
        // Touches on the map go to this activity's onTouch.
        m_webView.setOnTouchListener(this);

        m_gps_name_spinner = (CustomedSpinner)this.findViewById(R.id.GPSName_spinner);
        
        leftArrow_To_Adv_Btn      = (ImageButton)this.findViewById(R.id.leftarrow_to_adv_Btn);
        rightArrow_to_Adv_Btn     = (ImageButton)this.findViewById(R.id.rightarrow_to_adv_Btn);
        
        adv_ToolBar               = (LinearLayout  )this.findViewById(R.id.advBar_0);
        
        adv_leftArrow_Btn         = (ImageButton)this.findViewById(R.id.adv_leftarrow_Btn);
        mirror_Btn                = (ImageButton)this.findViewById(R.id.mirror_Btn);
        searchVideo_Btn           = (ImageButton)this.findViewById(R.id.searchVideo_Btn);
        fullVideo_Btn             = (ImageButton)this.findViewById(R.id.fullVideo_Btn);
        videoStream_Btn           = (ImageButton)this.findViewById(R.id.videoStream_Btn);
        
        backup_Btn                = (ImageButton)this.findViewById(R.id.backup_btn);
        backup_Btn.setEnabled(true);
        
        gmap_api_key_btn          = (ImageButton)this.findViewById(R.id.gmap_api_key_btn);
        gmap_api_key_btn.setEnabled(true);
        
        // playback speed menu
        popupMenu = new PopupMenu(this, playback_Forward_Btn);
        
        // playback_times_menu must define at least six items. The titles below overwrite items 0
        // to 5 by position, and a shorter menu throws IndexOutOfBoundsException.
        popupMenu.getMenuInflater().inflate(R.menu.playback_times_menu, popupMenu.getMenu());
        
        // Each title doubles the previous one, from x2 up to x64.
        popupMenu.getMenu().getItem(0).setTitle("x2");
        popupMenu.getMenu().getItem(1).setTitle("x4");
        popupMenu.getMenu().getItem(2).setTitle("x8");
        popupMenu.getMenu().getItem(3).setTitle("x16");
        popupMenu.getMenu().getItem(4).setTitle("x32");
        popupMenu.getMenu().getItem(5).setTitle("x64");
        
        adv_rightArrow_Btn        = (ImageButton)this.findViewById(R.id.adv_rightarrow_Btn);
        
        // Phone-only sizing of title buttons, toolbar icons and playback controls. Tablets skip
        // this and only get the slider heights in the else branch.
        if (ActivityCommonAction.isTablet == false) {
            back_Btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
        
            back_mainBar_Btn.getLayoutParams().width  = ActivityCommonAction.DeviceList_Title_Btn_width;
            back_mainBar_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
            
            ptz_Goto_Ok_Btn.getLayoutParams().width   = ActivityCommonAction.DeviceList_Title_Btn_width;
            ptz_Goto_Ok_Btn.getLayoutParams().height  = ActivityCommonAction.DeviceList_Title_Btn_height;
            
            back_mainBar2_Btn.getLayoutParams().width  = ActivityCommonAction.DeviceList_Title_Btn_width;
            back_mainBar2_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
            
            ptz_SetPreset_Ok_Btn.getLayoutParams().width   = ActivityCommonAction.DeviceList_Title_Btn_width;
            ptz_SetPreset_Ok_Btn.getLayoutParams().height  = ActivityCommonAction.DeviceList_Title_Btn_height;
            
            back_mainBar3_Btn.getLayoutParams().width  = ActivityCommonAction.DeviceList_Title_Btn_width;
            back_mainBar3_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
            
            ptz_ClearPreset_Ok_Btn.getLayoutParams().width   = ActivityCommonAction.DeviceList_Title_Btn_width;
            ptz_ClearPreset_Ok_Btn.getLayoutParams().height  = ActivityCommonAction.DeviceList_Title_Btn_height;
            
            chView_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            chView_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            split_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            split_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

            // The 25- and 36-way split rows are hidden only on phones. On tablets they keep
            // whatever visibility the layout gives them.
            splitView_division25_1.setVisibility(View.INVISIBLE);
            splitView_division25_2.setVisibility(View.INVISIBLE);

            splitView_division36_1.setVisibility(View.INVISIBLE);
            splitView_division36_2.setVisibility(View.INVISIBLE);

            audioSend_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
            audioSend_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;
            
            audioRecv_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
            audioRecv_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;
            
            screenPrint_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            screenPrint_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            SearchByTime_Btn.getLayoutParams().width  = ActivityCommonAction.icon_size;
            SearchByTime_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
            
            SearchByEvent_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
            SearchByEvent_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;
            
            alarmIO_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
            alarmIO_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;
            
            ptz_Btn.getLayoutParams().width           = ActivityCommonAction.icon_size;
            ptz_Btn.getLayoutParams().height          = ActivityCommonAction.icon_size;

            ptzCtrl_backToBar1_Btn.getLayoutParams().width    = ActivityCommonAction.icon_size;
            ptzCtrl_backToBar1_Btn.getLayoutParams().height   = ActivityCommonAction.icon_size;

            Zoomin_Btn.getLayoutParams().width        = ActivityCommonAction.icon_size;
            Zoomin_Btn.getLayoutParams().height       = ActivityCommonAction.icon_size;
            
            Zoomout_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
            Zoomout_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;
            
            ptzCtrl_Goto_Btn.getLayoutParams().width  = ActivityCommonAction.icon_size;
            ptzCtrl_Goto_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
            
            ptzCtrl_AutoPan_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            ptzCtrl_AutoPan_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            ptzCtrl_SEQ_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            ptzCtrl_SEQ_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            ptzCtrl_goToptzBar1_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            ptzCtrl_goToptzBar1_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            ptzCtrl_backToptzBar0_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            ptzCtrl_backToptzBar0_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            Focusout_Btn.getLayoutParams().width      = ActivityCommonAction.icon_size;
            Focusout_Btn.getLayoutParams().height     = ActivityCommonAction.icon_size;
            
            Focusin_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
            Focusin_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;
            
            IrisOut_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
            IrisOut_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;
            
            Irisin_Btn.getLayoutParams().width        = ActivityCommonAction.icon_size;
            Irisin_Btn.getLayoutParams().height       = ActivityCommonAction.icon_size;
            
            ptzCtrl_setPreset_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
            ptzCtrl_setPreset_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;
            
            ptzCtrl_clearPreset_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            ptzCtrl_clearPreset_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_gotoMain_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_gotoMain_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_Rewind_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_Rewind_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_Forward_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_Forward_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_ForwardToEnd_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_ForwardToEnd_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_PlayAndPause_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_PlayAndPause_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_Stop_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_Stop_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_GoBack_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_GoBack_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            playback_gotoSlider_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            playback_gotoSlider_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            slider_gotoPlayback_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            slider_gotoPlayback_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            linearLayoutslider.getLayoutParams().height = ActivityCommonAction.icon_size;
            
            // The multiplication comes first, so integer division keeps the result. With icon_size
            // 80 the labels are 80*25/100 = 20. Writing 25/100 first would give 0.
            playbackStartTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 25/100;
            playbackCurTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 25/100;
            playbackEndTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 25/100;
            
            // With icon_size 80 the slider is 80*6/10 = 48, about half again the label height.
            playbackSlider.getLayoutParams().height = ActivityCommonAction.icon_size * 6/10;
            
            leftArrow_To_Adv_Btn.getLayoutParams().width    = ActivityCommonAction.icon_size;
            leftArrow_To_Adv_Btn.getLayoutParams().height   = ActivityCommonAction.icon_size;
            
            rightArrow_to_Adv_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            rightArrow_to_Adv_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            adv_leftArrow_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            adv_leftArrow_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

            mirror_Btn.getLayoutParams().width      = ActivityCommonAction.icon_size;
            mirror_Btn.getLayoutParams().height     = ActivityCommonAction.icon_size;
            
            searchVideo_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
            searchVideo_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;
            
            fullVideo_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
            fullVideo_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;
            
            videoStream_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
            videoStream_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;
            
            backup_Btn.getLayoutParams().width      = ActivityCommonAction.icon_size;
            backup_Btn.getLayoutParams().height     = ActivityCommonAction.icon_size;
            
            adv_rightArrow_Btn.getLayoutParams().width  = ActivityCommonAction.icon_size;
            adv_rightArrow_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
        } else {
            // Tablet sizes are smaller fractions of icon_size. With icon_size 80 the slider area
            // is 36, each label is 12 and the slider is 24.
            linearLayoutslider.getLayoutParams().height     = ActivityCommonAction.icon_size * 45/100;
            
            playbackStartTimeLabel.getLayoutParams().height = ActivityCommonAction.icon_size * 15/100;
            playbackCurTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 15/100;
            playbackEndTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 15/100;
            
            playbackSlider.getLayoutParams().height = ActivityCommonAction.icon_size * 3/10;
        }
    }
    
    /**
     * Returns the names for the device picker. With is_from_db true they come from the database.
     * Otherwise they come from allCountries, skipping entry 0. A count of zero returns null. A
     * count of one returns an empty array. A null allCountries returns dvrItems unchanged.
     */
    private String []  getAllDeviceName(String [] dvrItems, boolean is_from_db) {
		String[] getAllDevName = null;

        if (is_from_db == true) {
            // The database count is read before the lock is taken, so only filling the array is
            // guarded by dvrItem_LOCK.
            DataBase DB = new DataBase(this);

            int dev_id_count = DB.GetDevicesCount();

            dvrItem_LOCK.lock();
            if (dev_id_count > 0) {
                // The array gets one slot fewer than the database count. For example, a count of 3
                // gives a two-element array for getDBDeviceNameList to fill.
                getAllDevName = new String[dev_id_count - 1];
                DB.getDBDeviceNameList(getAllDevName, false);
            }
            dvrItem_LOCK.unlock();
        } else {
        	// Holds allCountries_LOCK while reading the list so its size and entries are read
        	// under one lock. The lock is static, so it is shared by every DeviceView instance.
        	allCountries_LOCK.lock();
            if (allCountries != null) {
            	int         dev_id_count = allCountries.size();

                if (dev_id_count > 0) {
            	    // For example, a list of 5 entries gives 4 names: entries 1 to 4 go to slots 0
            	    // to 3.
            	    getAllDevName = new String[dev_id_count - 1];
        	
                    // entry 0 is skipped
                    for (int i = 1; i < dev_id_count; i++) {
                	    getAllDevName[i - 1] = allCountries.get(i).dev_name;
                    }
                }
            } else {
                // no device list: keep the current items
                getAllDevName = dvrItems;
            }
            allCountries_LOCK.unlock();
        }

        return (getAllDevName);
    }
    

    /**
     * Builds the picker dialog from a freshly loaded name list. The names are read once here, so a
     * later change to the list is not shown until the dialog is built again. A null name list
     * gives a dialog with no items.
     */
    private AlertDialog   selectDVRDevice_alertDialog( boolean is_from_db ) {

        // Refreshes m_dvrItems before setItems, so the dialog and m_dvrItems hold the same array.
        // The index passed to onClick below is therefore a position in m_dvrItems.
        m_dvrItems = getAllDeviceName(m_dvrItems, is_from_db);

        AlertDialog.Builder builder         = new AlertDialog.Builder(this);
        
        builder.setTitle(R.string.SELECT_DVR_DEVICE);
        {
            builder.setIcon(android.R.drawable.ic_dialog_info);
        }
        
        builder.setItems(m_dvrItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a position in m_dvrItems, not in allCountries. When the names come from
                // allCountries, which = 0 corresponds to allCountries.get(1).
                m_nowSelectDVR_index = which;

                // Reset to -50 before ch_Btn_Function runs, so that call sees the new value.
                viewTimeCount = -50;
        
                ch_Btn_Function();
            }
        });
        
        // The empty handler only closes the dialog. m_nowSelectDVR_index and viewTimeCount are
        // left as they were.
        builder.setNegativeButton(getResources().getText(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        
        return (builder.create());
    }
    
    /**
     * Last device picked in the select-device dialog, as a position in m_dvrItems. It keeps the
     * Java default of 0 until a pick is made.
     */
    private int                 m_nowSelectDVR_index;
    
}
