/*
 * Drives a map page loaded into a WebView from an asset HTML file. Java sends commands by loading
 * "javascript:" URLs, and the page answers through JSInterface, which is registered under the name
 * "GoogleMapAndroid". setupWebView must load the page before any command can reach it. Most
 * commands go through MarkerThread, which hands the URL to a Handler. setCurrentSplitPortrait and
 * setCurrentSplitLandscape compute x, y, w and h, and the setFrameLayout handler applies them to
 * the view.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Spinner;

import java.util.Locale;

public class GoogleMapObject {
	private static final String GOOGLE_MAP_URL = "file:///android_asset/googleMap.html";	
	private static final String GOOGLE_MAP_URL_TW = "file:///android_asset/googleMap_tw.html";
	private static final String GOOGLE_MAP_URL_CN = "file:///android_asset/googleMap_cn.html";
	private static final String GOOGLE_MAP_URL_JP = "file:///android_asset/googleMap_jp.html";	
	
	private MarkerThread markerThread = null;
	
	private Activity m_activity = null;
	private WebView m_webView = null;
	private Spinner m_spinner = null;
	
	/**
	 * Position and size of the map view in pixels, written by the split methods and read by
	 * setFrameLayout, getHeight and getY.
	 */
	int x,y,w,h;
	int side;
	float landscape_ratio = 1.0f;
	
	JSInterface js_Interface;
	
	public boolean bMapLoaded = false;
	
	String custom_api_key_str = "";
	
    /**
     * Only stores the key and clears bMapLoaded. The next setupWebView call puts the key into the
     * page URL.
     */
    public void setGooGleApiKey(String api_key)
    {
    	custom_api_key_str = api_key;
    	bMapLoaded = false;
    }
    
    public void showWebView(boolean bShow)
	{
		if(bShow)
		{
			m_webView.setVisibility(WebView.VISIBLE);
		}
		else
		{
			m_webView.setVisibility(WebView.INVISIBLE);
		}
	}
    
    public void unloadWebView()
    {
    	m_webView.clearCache(true); 
    	m_webView.clearHistory();
        // Below API 18 the view is cleared directly. From API 18 a blank page is loaded instead.
        // freeMemory is called only below API 19.
        if(Build.VERSION.SDK_INT < 18)    	
        	m_webView.clearView();
        else
        	m_webView.loadUrl("about:blank"); 
        if(Build.VERSION.SDK_INT < 19)
        	m_webView.freeMemory();         
        bMapLoaded = false;
    }
    
    public void setupWebView()
    {
    	String google_map_url = "";
    	String api_key = "";
    	
    	Locale current = m_activity.getResources().getConfiguration().locale;
    	String cur_Locale = current.toString();
        String googleMapLanguage = "en";
        // Matches on the locale's toString form. Traditional Chinese forms, including zh_HK and
        // the script-tagged zh_TW_#Hant, give "zh-tw". Simplified forms give "zh-cn". Japanese has
        // its own branch, and every other locale gives "en".
        if ((cur_Locale.equals(Locale.TAIWAN
                .toString()))
                || (cur_Locale.equals(Locale.TRADITIONAL_CHINESE
                        .toString()))
                || (cur_Locale.equals("zh_HK"))
                || (cur_Locale.equals("zh_TW_#Hant"))) {
            // tw hk
            googleMapLanguage = "zh-tw";
        } else if ((cur_Locale
                .equals(Locale.CHINA.toString()))
                || (cur_Locale
                        .equals(Locale.SIMPLIFIED_CHINESE
                                .toString()))
                || (cur_Locale
                        .equals("zh_CN_#Hans"))) {
            // cn
            googleMapLanguage = "zh-cn";
        } else if ((cur_Locale
                .equals(Locale.JAPAN.toString()))
                || (cur_Locale
                        .equals(Locale.JAPANESE.toString()))) {
            // jp
            googleMapLanguage = "zh-ja";
        } else {
            // others
            googleMapLanguage = "en";
        }
        
        if(!custom_api_key_str.equals(""))
    	{
    		// Example: a Taiwan locale with key k gives "?v=3&sensor=true&language=zh-tw&key=k",
    		// which is added to the end of GOOGLE_MAP_URL.
    		api_key = String.format(
    				"?v=3&sensor=true&language=%s&key=%s", 
    				googleMapLanguage,
    				custom_api_key_str
    				);
    	}
    	else
    	{
    		final String key = "YOUR_GOOGLE_MAPS_API_KEY";
			api_key = String.format(
    				"?v=3&sensor=true&language=%s&key=%s", 
    				googleMapLanguage,
    				key
    				);                
    	}
        google_map_url = GOOGLE_MAP_URL + api_key;
        m_webView.loadUrl(google_map_url);  
        // Set as soon as the load starts, not when the page finishes. Whether the page is ready is
        // read separately through getInitStatus.
        bMapLoaded = true;
    }
    
    // escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value)
    {
    	if(value == null)
    		return null;
    	// Backslashes are doubled first, so the backslashes added after that are not doubled
    	// again. Example: a'b becomes a\'b. A null name joins the string as the word null.
    	return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    public void setFocusDVRName(String in_dev_name)
    {
    	String command = "javascript:setCurrentFocusDVR('" + escapeJs(in_dev_name) + "')";
    	m_webView.loadUrl(command);       
    }
    
    public void setDeviceCenter(String in_dev_name)
    {    	
    	String command = "javascript:markerCenter('" + escapeJs(in_dev_name) + "')";
    	m_webView.loadUrl(command);       
    }
    
    /**
     * loadUrl runs the script asynchronously. This waits up to a second for the page's answer;
     * without one it returns whatever the page last reported.
     */
    public String getCurrentFocusDVRName()
    {    	
    	// wait releases the js_Interface lock, and the page's callback needs that lock. The
    	// synchronized getCurrentFocusDVR on the same object stores the name and wakes this
    	// thread.
    	synchronized (js_Interface) {
    		m_webView.loadUrl("javascript:getCurrentFocusDVR()");
    		try {
    			js_Interface.wait(1000);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    	return js_Interface.getDevName();
    }
    
    /**
     * After a 10 ms wait this returns the last status the page reported, and false until it has
     * reported "true". Its caller asks again on each GPS message.
     */
    public boolean getInitStatus()
    {
    	m_webView.loadUrl("javascript:getInitStatus()");
    	try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    	
    	return js_Interface.getInit_Status();
    }
    
    public void setMarker(
    	String dev_name, 
    	int connection_state,
    	int device_type,
    	double longitude,
		double latitude,
		int live_chs
		)
    {
    	// Example: setMarker("Cam'1", 1, 2, 121.5, 25.0, 4) builds javascript:markerSet('Cam\'1',
    	// 1, 2, 121.5, 25.0, 4).
    	String command = "javascript:markerSet('" + escapeJs(dev_name) + "', " + connection_state + ", " + device_type + ", " + longitude + ", " + latitude + ", " + live_chs + ")";
    	markerThread = new MarkerThread(command);
    	markerThread.start();
    }
    
    public void setConnectingStatus(String in_dev_name, boolean bConnecting)
    {    	
    	String command = "javascript:setConnectingStatus('" + escapeJs(in_dev_name) + "', " + bConnecting + ")";
    	markerThread = new MarkerThread(command);
    	markerThread.start();      
    }
    
    public void setZoom(int zoom_level)
    {    	
    	String command = "javascript:mapZoomSet(" + zoom_level + ")";    	
    	markerThread = new MarkerThread(command);
    	markerThread.start();  
    }
    
    public void GPSComboBoxSelect(String in_dev_name)
    {    	
    	String command = "javascript:GPSComboBoxSelect('" + escapeJs(in_dev_name) + "')";
    	markerThread = new MarkerThread(command);
    	markerThread.start();    	    	
    }
    
    public void refreshMap()
    {    	
    	String command = "javascript:refreshMap()";
    	markerThread = new MarkerThread(command);
    	markerThread.start();    	    	
    }
    
    public class JSInterface {
		Context m_Context;
		String m_dev_name = "";
		boolean m_initStatus = false;
		private Spinner m_spinner = null;
		
		JSInterface(Context context, Spinner in_spinner) {
			m_Context = context;
			m_spinner = in_spinner;
		}

		/**
		 * Called by the page with its focused device name. notifyAll ends the wait in
		 * getCurrentFocusDVRName early.
		 */
		@JavascriptInterface
		public synchronized void getCurrentFocusDVR(String dev_name){			
			m_dev_name = dev_name;
			notifyAll();
		}
		
		@JavascriptInterface
		public void getInitStatus(String init_s){	
			// Only the exact string "true" sets the flag. Any other text clears it.
			if(init_s.equals("true"))
			{
				m_initStatus = true;
			}
			else
			{
				m_initStatus = false;
			}
		}
		
		public String getDevName(){
			return m_dev_name;
		}
		
		public boolean getInit_Status(){
			return m_initStatus;
		}		
		
		@JavascriptInterface
		public void showComboBox(boolean isShow){
			// arg1 carries the flag as 1 or 0, because the spinner must be changed on the
			// Handler's thread and not on the thread that runs the JavaScript callback.
			showSpinnerHandler.sendMessage(showSpinnerHandler.obtainMessage(0, isShow?1:0, 0));
		}
		
		/**
		 * Built when JSInterface is constructed, so it is bound to the looper of the thread that
		 * runs the GoogleMapObject constructor.
		 */
		Handler showSpinnerHandler = new Handler(){
			@Override
            public void handleMessage(Message msg) {
				if(msg.arg1 > 0)
					m_spinner.setVisibility(Spinner.VISIBLE);
				else
					m_spinner.setVisibility(Spinner.INVISIBLE);
            }	
		};
	}
    
    GoogleMapObject(final Activity in_activity, final WebView in_webView, final Spinner in_spinner)
    {
    	m_activity = in_activity;
    	m_webView = in_webView;
    	m_spinner = in_spinner;
    	
    	// The view starts hidden. showWebView makes it visible.
    	m_webView.setVisibility(WebView.INVISIBLE);
    	m_webView.getSettings().setJavaScriptEnabled(true);
    	
    	js_Interface = new JSInterface(m_activity, m_spinner);
    	m_webView.addJavascriptInterface(js_Interface, "GoogleMapAndroid");
    	
    	m_webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg){
                // Sends the page's console output to the log under the tag GoogleMapAndroid, with
                // the source file and line number.
                Log.d("GoogleMapAndroid", cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId());
                return true;
            }
        });
    }
    
    public class MarkerThread extends Thread{
    	String m_command = "";
    	    	
    	public MarkerThread(String command){
    		m_command = command;
    	}
 
		@Override
		public void run() {
			// The new thread only posts the command. setMarkerSet was created while this
			// MarkerThread was being constructed, so loadUrl runs on the looper of the calling
			// thread.
			setMarkerSet.sendMessage(setMarkerSet.obtainMessage(0, m_command));
		}
		
		Handler setMarkerSet = new Handler(){
			@Override
            public void handleMessage(Message msg) {
				String command = (String)msg.obj;
				if(command!=null)
					m_webView.loadUrl(command);
            }	
		};		
    }
    
    /**
     * After this, setFrameLayout messages still in the queue return without touching any view.
     */
    public void removeRefrence(){    	
    	m_activity = null;
    	m_webView = null;
    	m_spinner = null;    	
    }
    
    Handler setFrameLayout = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			// The view may already be gone because removeRefrence was called.
			if(m_webView == null)
				return;
			
			m_webView.setX(x);
			m_webView.setY(y);
			ViewGroup.LayoutParams lp = m_webView.getLayoutParams();
			lp.width = w;
			lp.height = h;
			m_webView.setLayoutParams(lp);
        }	
	};
	
	public void setCurrentSplitPortrait(int multiDisplaySize, int current) {
		// Example: 4 cells, width 1080, height 1920, current 3. The root is 2, w is 540, h is 405,
		// side is 0, x is 540, and y is 960 - 405 + 405 = 960.
		int multiRootSize = (int) Math.sqrt(multiDisplaySize);
		w = ActivityCommonAction.DM_WIDTH / multiRootSize;
		h = w * 3/4;
		// h is worked out before this step, so cutting w down to a multiple of the root does not
		// change the height.
		if (w % multiRootSize != 0) {
			w = w - (w % multiRootSize);
		}
		
		side = (ActivityCommonAction.DM_WIDTH - w * multiRootSize) / 2;
		x = side + (current % multiRootSize) * w;
		y = (ActivityCommonAction.DM_HEIGHT / 2)
				- (h * multiRootSize / 2)
				+ (current / multiRootSize) * h;
		
		setFrameLayout.sendMessage(setFrameLayout.obtainMessage());
	}
	
	public void setCurrentSplitLandscape(int multiDisplaySize, int current) {	
		float DM_W;
		float DM_H;
		
		// DM_W is set to the long side. On phones it is DM_HEIGHT no matter how the screen is
		// turned. On tablets it is whichever dimension is larger.
		if(!ActivityCommonAction.isTablet){
			DM_W = ActivityCommonAction.DM_HEIGHT;
			DM_H = ActivityCommonAction.DM_WIDTH;
		}else if(ActivityCommonAction.DM_WIDTH > ActivityCommonAction.DM_HEIGHT){			
			DM_W = ActivityCommonAction.DM_WIDTH;
			DM_H = ActivityCommonAction.DM_HEIGHT;
		}else{
			DM_W = ActivityCommonAction.DM_HEIGHT;
			DM_H = ActivityCommonAction.DM_WIDTH;
		}

		float ratio = DM_W / DM_H;
		
		// The width-to-height ratio used for a cell is capped at 1.6.
		if(ratio < 1.6){
			landscape_ratio = ratio;
    	}else{
    		landscape_ratio = 1.6f;
    	}
		
		// On a phone with more than one cell, nothing is worked out again. The message below
		// reapplies the x, y, w and h from the last call.
		if(ActivityCommonAction.isTablet || (multiDisplaySize == 1)){
			int multiRootSize = (int) Math.sqrt(multiDisplaySize);
			if(!ActivityCommonAction.isTablet){
				h = ActivityCommonAction.DM_WIDTH / multiRootSize;
			}else{
				h = (int) DM_H / multiRootSize;
			}
			// Example for a phone with one cell at 1080x1920: h is 1080, w is 1728 (ratio 1.6),
			// side is (1920 - 1728) / 2 = 96, x is 96 and y is 0.
			w = (int) (h * landscape_ratio);
			if (w % multiRootSize != 0) {
				// Rounds w up to the next multiple of the root, while the portrait method rounds
				// it down.
				w = w + multiRootSize - (w % multiRootSize);
			}			
			
			if(!ActivityCommonAction.isTablet){
				side = (ActivityCommonAction.DM_HEIGHT - w * multiRootSize) / 2;
			}else{
				side = ((int) DM_W - w * multiRootSize) / 2;
			}
			x = side + (current % multiRootSize) * w;
			y = (current / multiRootSize) * h;
		}
		
		setFrameLayout.sendMessage(setFrameLayout.obtainMessage());	
	}
	
    public int getHeight(){
    	return h;
    }
    
    public int getY(){
    	return y;
    }
    
    /**
     * The x and y parameters hide the fields of the same name. The method blocks its thread for
     * about 200 ms while it sends a down event and then an up event at that point.
     */
    private void refreshWebViewByTouch(int x, int y){
		try {  
			Thread.sleep(100);  
		} catch (Exception e) {  
		}
		
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis() + 100;
		int metaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(
		    downTime, 
		    eventTime, 
		    MotionEvent.ACTION_DOWN, 
		    x, 
		    y, 
		    metaState
		);
		
		m_webView.dispatchTouchEvent(motionEvent);
		try {  
			Thread.sleep(100);  
		} catch (Exception e) {  
		}
		MotionEvent motionEvent2 = MotionEvent.obtain(
			    SystemClock.uptimeMillis(), 
			    SystemClock.uptimeMillis() + 100, 
			    MotionEvent.ACTION_UP, 
			    x, 
			    y, 
			    0
			);
		m_webView.dispatchTouchEvent(motionEvent2);
    }
}
