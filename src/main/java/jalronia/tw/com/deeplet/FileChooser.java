/*
 * Lets the user walk folders below a storage root and pick files ending in .h264, .h265 or .video,
 * then returns the chosen absolute paths as a string-list extra with RESULT_OK. fill lists one
 * folder as an adapter, with subfolders first and then matching files, and it marks files already
 * picked. onListItemClick either enters a folder or toggles a file in selectedFilesList. The back
 * button climbs one level, or ends the activity at the root. While m_checking is true, a
 * background thread posts a message every second, and on the UI thread that message shows the
 * alarm notice; the lifecycle methods turn this flag on and off.
 */
package jalronia.tw.com.deeplet;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity {
	private File currentDir;
	private FileArrayAdapter adapter;
	private Button back_btn, ok_btn;
	private TextView folderTitle_tv, item_size_tv;
	
	/**
	 * Absolute paths of the chosen files, in the order they were picked. It lives across folder
	 * changes, so fill can mark entries that were picked in another folder.
	 */
	private ArrayList<String> selectedFilesList = null;
	
	private boolean m_checking;
	/**
	 * Only the thread stored here keeps looping, so starting a new checker makes the one before it
	 * stop.
	 */
	private volatile Thread m_checkThread;
	private static final int UNREGISTER = 3;
    /**
     * Passed to showAlarmNotifyMsg together with UNREGISTER. Its text equals the name of the
     * public method reflection_back_Btn_Function below.
     */
    private static final String REFLECTION_FUNCTION_NAME = "reflection_back_Btn_Function";
	private ListView m_ListView;
	
    /**
     * Number of folders entered below the root: 0 at the root, raised by onListItemClick and
     * lowered by the back button.
     */
    private int folderLayerCount = 0;
    /**
     * Null until the first folder is entered. The back button reads it only when folderLayerCount
     * was at least 1.
     */
    private String currentPathString;
    
    private String KEY_SelectedFileStringList = "SelectedFileStringList";
    
    /**
     * Built on the UI thread while the activity is constructed, so each message from the checker
     * thread is handled on the UI thread.
     */
    Handler showAlarmNotifyMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ActivityCommonAction.showAlarmNotifyMsg(FileChooser.this, UNREGISTER, REFLECTION_FUNCTION_NAME);		
		}
	}; 
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.filebrowser);
        
        ActivityCommonAction.AppInit(FileChooser.this);
        
        init_Controls();        
                                
        // The flag must be true before the thread starts, or checkAlarmNotify leaves its loop
        // right away.
        m_checking = true; 
        checkStatus();                     
        
        currentDir = new File(getSdcardPath());
        fill(currentDir);
        
        // This list is created after the first fill, so that fill sees null and marks no file.
        selectedFilesList = new ArrayList<String>();
    }
    
    private void init_Controls(){
    	m_ListView = (ListView) findViewById(android.R.id.list);
    	
    	back_btn = (Button)findViewById(R.id.fb_back);
    	if(!ActivityCommonAction.isTablet){
    		back_btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
    	}
    	// The cast needs a selector background. The same semi-transparent blue SRC_ATOP tint is
    	// applied to both buttons.
    	StateListDrawable listDrawable = (StateListDrawable) back_btn.getBackground();
    	PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP); 
		listDrawable.setColorFilter(filter);          
        
        ok_btn = (Button) findViewById(R.id.fb_ok);
        if(!ActivityCommonAction.isTablet){
        	ok_btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;
    	}
        StateListDrawable ok_listDrawable = (StateListDrawable) ok_btn.getBackground();        
		ok_listDrawable.setColorFilter(filter); 
		   
        folderTitle_tv = (TextView) findViewById(R.id.FolderTitle);
        item_size_tv = (TextView) findViewById(R.id.itemSize);
                
        back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: at ".../0/Videos" with depth 1, the depth drops to 0 and the path is
				// cut at its last "/" to ".../0". At depth 0 the count would go to -1, so it is
				// reset and the activity ends.
				folderLayerCount--;
				if(folderLayerCount < 0){
					folderLayerCount = 0;
					back_Btn_Function();
				}else{
					String parentDir_String = "";
					int slash_index = currentPathString.lastIndexOf("/");
					parentDir_String = currentPathString.substring(0, slash_index);
					
					currentPathString = parentDir_String;
					currentDir = new File(currentPathString);
					fill(currentDir);
				}
			}
		});
        
        ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the checker loop before the result is returned.
				m_checking = false;
				Intent returnIntent = new Intent();
				returnIntent.putStringArrayListExtra(KEY_SelectedFileStringList, selectedFilesList);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
    }
    
    /**
     * Returns a directory path that always ends in "/". From API 30 it uses the app's external
     * files directory, or the internal files directory when external storage is not mounted. Below
     * API 30 it uses the external storage root, or "/sdcard/".
     */
    public String getSdcardPath(){
    	String folderName = "/";
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    		if (Environment.getExternalStorageState().equals(
    				 Environment.MEDIA_MOUNTED)) {
    			folderName = (getExternalFilesDir(null)).toString() + folderName;
    		}else{
    			folderName = (getFilesDir()).toString() + folderName;
    		}
    	}else{
	    	if (Environment.getExternalStorageState().equals(
	   			 Environment.MEDIA_MOUNTED)){
	   			folderName = (Environment.getExternalStorageDirectory()).toString() + folderName;
			}else{
				folderName = "/" + "sdcard" + folderName;
			}
    	}
    	
    	return folderName;
    }
    
    /**
     * A result code of 0 equals RESULT_CANCELED, so the caller gets no path list.
     */
    private void back_Btn_Function(){
		m_checking = false;
		setResult(0);
        finish();
	}
        
    private void fill(File f)
    {
    	// listFiles returns null for an unreadable path. The for loop then throws, the catch takes
    	// it, and the view shows 0 items.
    	File[]dirs = f.listFiles();
		// At depth 0 the title is the fixed word "sdcard", not the real name of the root folder.
		if(folderLayerCount == 0){
			folderTitle_tv.setText("sdcard");
		}else{
			folderTitle_tv.setText(f.getName());
		}
        this.setTitle("Current Dir: "+f.getName());
         
        List<FileItem> dir = new ArrayList<FileItem>();
        List<FileItem> fls = new ArrayList<FileItem>();
        
        // Counts only the entries that get listed. Hidden entries and non-matching files are
        // skipped by continue, so they are not counted.
        int subFile_count = 0;
        try{
        	for(File ff: dirs)
			{
				Date lastModDate = new Date(ff.lastModified());
				DateFormat df = DateFormat.getDateTimeInstance();
				String date_modify = df.format(lastModDate);
				if(ff.isDirectory()){                    
					if(ff.getName().startsWith("."))
						continue;
					// The item text counts every child, hidden ones too, for example "1 item" or
					// "3 items".
					File[] fbuf = ff.listFiles();
		            int buf = 0;
		            if(fbuf != null){
		                buf = fbuf.length;
		            }
		            else buf = 0;
		            String num_item = String.valueOf(buf);
		            if(buf == 1) num_item = num_item + " item";
		            else num_item = num_item + " items";
		            
		            
		            dir.add(new FileItem(ff.getName(),num_item,date_modify,ff.getAbsolutePath(),"folder_icon"));                    
				}
				else{
					// only visible video files are listed
					if(ff.getName().startsWith(".") || !(ff.getName().endsWith(".h264")||ff.getName().endsWith(".h265") || ff.getName().endsWith(".video"))) continue;
					
					String fileFullNameString = ff.getAbsolutePath();
					// Compared with the same absolute-path form that onListItemClick stores.
					boolean isSelected = (selectedFilesList != null && selectedFilesList.contains(fileFullNameString))?true:false;
					fls.add(new FileItem(ff.getName(),ff.getAbsolutePath(),"h264_icon", isSelected));
				}
				subFile_count ++;				                
			}
        }catch(Exception e)
	    {
          
	    }
        
        // Each group is sorted by FileItem's own order. Folders are then put ahead of files in one
        // list.
        Collections.sort(dir);
        Collections.sort(fls);
        
        dir.addAll(fls);
        
        item_size_tv.setText(subFile_count + " items");
        
         
        adapter = new FileArrayAdapter(FileChooser.this,R.layout.file_view,dir);
        this.setListAdapter(adapter); 
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        super.onListItemClick(l, v, position, id);
        
        FileItem o = adapter.getItem(position);
        TextView folder_text = (TextView) v.getTag(R.id.folder_tv);
        ImageView iv = (ImageView) v.getTag(R.id.fd_Icon1);
        // Rows whose image is "folder_icon" or "directory_up" open a folder. Any other row toggles
        // the selection of a file.
        if(o.getImage().equalsIgnoreCase("folder_icon") || o.getImage().equalsIgnoreCase("directory_up")){
			currentDir = new File(o.getPath());
			folder_text.setBackgroundColor(Color.BLUE);         
			folderLayerCount++;
			fill(currentDir);
			// Set after fill. The back button later trims this path one segment at a time.
			currentPathString = o.getPath();
        }else{
        	// java.io.File drops a trailing separator, so even at the root this string equals the
        	// file's getAbsolutePath, which fill checks against.
        	String selectedPathString = currentDir.getAbsolutePath() + "/" + o.getName();
        	if(selectedFilesList != null){
        		if(selectedFilesList.contains(selectedPathString)){
        			selectedFilesList.remove(selectedPathString);
        			folder_text.setBackgroundColor(Color.WHITE);
        			iv.setBackgroundColor(Color.WHITE);
        			o.setSelected(false);
        		}else{
        			selectedFilesList.add(selectedPathString);
        			folder_text.setBackgroundColor(Color.BLUE);
        			iv.setBackgroundColor(Color.BLUE);
        			o.setSelected(true);
        		}
        	}
        }
    }
    
    public void reflection_back_Btn_Function(){
		back_Btn_Function();
	}
    
    /**
     * Each call starts a new thread and stores it in m_checkThread, which makes any earlier
     * checker end after its current sleep.
     */
    private void checkStatus(){
		m_checkThread = new Thread() {
			@Override
			public void run() {
				checkAlarmNotify();
			}
		};
		m_checkThread.start();
	}
	
	/**
	 * Posts one message per second while m_checking is true. Clearing the flag, or a later
	 * checkStatus starting a newer thread, ends the loop within about a second.
	 */
	private void checkAlarmNotify(){
		while (m_checking && Thread.currentThread() == m_checkThread) {
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);	
		// Both orientations restart the checker. The newest thread replaces the one that was
		// running.
		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_checking = true; 
			checkStatus();
		}else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			m_checking = true; 
			checkStatus();
		}		
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Clearing the flag stops the checker while the activity is not in front.
		m_checking = false; 
	}
	
	@Override
    protected void onStop() {
        super.onStop();
         
        // When a device view is set, a push-alarm dialog that is showing is cancelled. In the
        // CHECKING state the alarm notification is cancelled as well. The app then goes back to
        // the device list, and this chooser ends with no result.
        if(ActivityCommonAction.m_deviceView != null){
            AlertDialog m_regAlarmDL = ActivityCommonAction.getPushAlarmDialog();
            if(m_regAlarmDL!=null && m_regAlarmDL.isShowing()==true){
                m_regAlarmDL.cancel();
                if(AlarmNotifyReceiveQueue.m_check_state== AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING ){
                    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);                    
                    NotificationService.cancelAlarmNotify(nm);
                }
            }
            ActivityCommonAction.m_deviceView.gotoDeviceList();
            back_Btn_Function();
        }        
    }
	    
    @Override
    protected void onResume(){
		super.onResume();
		// Restarts the checker only when onPause cleared the flag. The first onResume after
		// onCreate finds it already true, so no second thread is started.
		if(!m_checking){
			m_checking = true;
			checkStatus();
		}
	}
}
