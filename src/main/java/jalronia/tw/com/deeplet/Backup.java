/*
 * Lets the user pick a start and end time, a main or sub stream and up to 64 channels, then asks
 * the device named dev_name through MapCtrl to play back that range. Frames arrive as byte arrays
 * in FrameReceiveQueue.m_backupQueue and are written to one file per channel by BackupThreadTask.
 * ok_Btn_Function builds the channel bitmask, startBackUp sends the command and starts the
 * consumer plus a watchdog that resends the command when the queue stays idle. Each file reserves
 * its first 8192 bytes for a table of key-frame offsets and a checksum, written when the channel
 * finishes. The three Handler subclasses carry polling, progress and dialog work back to the UI
 * thread.
 */
package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Backup extends Activity {
    TableLayout ch_checkbox_table;
    ListView dirList;
    ScrollView mainScrollVw, scrollView_land;
    /**
     * Passed with REFLECTION_FUNCTION_NAME to ActivityCommonAction.showAlarmNotifyMsg on every
     * polling tick.
     */
    private static final int UNREGISTER = 3;
    private Button back_btn, startTime_btn, endTime_btn, ch_checkbox_table_btn;
    private TextView txtView, startTime_txt, endTime_txt, backup_progress_txt, dirName_txtView,
            current_dirPath_txtView;
    private ImageButton ok_btn, path_setting_btn, prev_dir_btn;
    private ProgressBar progressBar;
    private Spinner m_main_sub_stream_selector;
    private static final String REFLECTION_FUNCTION_NAME  = "reflection_back_Btn_Function";
    /**
     * Set by the start or end button just before pickersDialogCreate, and read by the picker
     * listeners to decide whether they write the start fields or the end fields.
     */
    private boolean isStartTime;
    /**
     * Months are zero-based, as from Calendar.MONTH, and get +1 when formatted; the seconds are
     * never set by init_Controls, so they stay 0 until the seconds picker changes them.
     */
    private int startYear, startMonth, startDate, startHour, startMinute, startSecond;
    private int endYear, endMonth, endDate, endHour, endMinute, endSecond;

    AlertDialog m_alertDlg;
    private boolean m_checking;
    /**
     * checkAlarmNotify compares its own thread against this reference, so storing a newer thread
     * here makes the older loop exit; volatile lets the old thread see the new value.
     */
    private volatile Thread m_checkThread;

    Calendar nowTime;
    /**
     * Both use the pattern yyyyMMdd-HHmmss and are rebuilt from the int fields by updateDisplay
     * and SendBackupCommand; every time calculation parses them back.
     */
    String startTime_str, endTime_str;
    /**
     * The header is (MAX_KEEP_SIZE − 1) offsets of 4 bytes plus one 4-byte checksum: 2047 × 4 + 4
     * = 8192, so it fills exactly the bytes before GOP_START_LOCATION. MIN_STORAGE_LEFT is
     * compared with getStorageSize, which is in GiB.
     */
    int GOP_START_LOCATION = 8192, MAX_KEEP_SIZE = 2048, MIN_STORAGE_LEFT = 1;
    /**
     * RandomAccessFile.writeInt widens this byte to the int −1, so each unused table slot is
     * written as four 0xFF bytes and adds −1 to the checksum.
     */
    byte END_FILE_FLAG = (byte) 0xFF;
    /**
     * MAX_VIEW is the channel count and the size of every per-channel array; FRAME_HEADER_LEN is
     * the number of bytes before a frame's payload, and every frame is written as header plus
     * payload.
     */
    final int MAX_VIEW = 64, FRAME_HEADER_LEN = 92;
    /**
     * Whole range in seconds, set by the first SendBackupCommand; a negative value makes that call
     * return −1 without contacting the device.
     */
    private int require_time_duration = 0;

    CheckBox[] checkBoxes_arr = new CheckBox[MAX_VIEW];
    Thread timer_thread;
    private int nowSelectDevice = 0;
    int stream_type;
    private String dev_name = "", m_selected_stream;
    /**
     * On Android 9 and later getCustomBackupPath overwrites customBackupPath with the app-specific
     * directory, so this default and any path chosen in the dialog are used only on older
     * versions.
     */
    String BACKUP_DIR_NAME = "Backup", customBackupPath = "/sdcard/" + BACKUP_DIR_NAME,
            userSelectPath = "", file_name_str;

    /**
     * getOutputFileName uses only index 2.
     */
    String[] extension = new String[]{".h264", ".h265", ".video"};
    /**
     * In seconds, set at the start of BackupThreadTask.run; the watchdog treats 0 as the end
     * having been reached and stops the backup.
     */
    long endTime = 0;
    volatile long storage_size;
    /**
     * require_ch_num counts channels whose files are not yet finished; the consumer decrements it
     * and exits at 0. last_frame_time is the seconds field of the newest frame, and the watchdog
     * resumes from it.
     */
    int require_ch_num = 0, last_frame_time = 0;
    /**
     * Set only by the watchdog; the consumer checks it after each wake-up from an empty queue and
     * then writes all pending headers and stops.
     */
    boolean is_backup_stop = false;
    static boolean m_backup_stat = false;
    View dirPathView;
    /**
     * output_file_arr and raf_arr are parallel arrays indexed by the channel byte of a frame; a
     * null slot means that channel has not yet started a file.
     */
    FileStruct[] output_file_arr = new FileStruct[MAX_VIEW];
    File outputDir, output_file;

    RandomAccessFile[] raf_arr = new RandomAccessFile[MAX_VIEW];
    ShowAlarmNotifyMsgHandler showAlarmNotifyMsgHandler = new ShowAlarmNotifyMsgHandler(this);
    ProgressHandler progressHandler = new ProgressHandler(this);
    AlertHandler message_alertHandler = new AlertHandler(this);

    private FileArrayAdapter flie_arr_adapter;

    public final int BACKUP_FINISH = 1, NO_SELECT_CHANNEL = 2, STORAGE_NOT_ACCESSIABLE = 3,
            STORAGE_NOT_ENOUGH = 4, FILE_ALREADY_EXIST = 5, DIR_PATH_SETTING = 0;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter pathAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private boolean prevent_btn_double_trigger = false;
    /**
     * Number of consecutive 2-second watchdog ticks on which the consumer was waiting on an empty
     * queue.
     */
    static int wait_count;

    static ReentrantReadWriteLock frame_queue_Lock = new ReentrantReadWriteLock();
    /**
     * Static so that the static notify_BackupThread and getThreadState can reach the current
     * consumer; each startBackUp replaces it.
     */
    static BackupThreadTask backupThread;
    /**
     * After ok_Btn_Function, bit n is set when channel n (checkbox backup_ch_check(n+1)) is
     * selected.
     */
    long ch_checked_bit = 0x0000000000000000;

    private int[] m_ch_bits = new int[64];
    private int[] m_ch_bits32 = new int[64];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before init_Controls, which looks up views in the content view set here; it
        // also starts the polling thread.
        setLayoutOrientation(getResources().getConfiguration());

        // Without extras dev_name stays empty and stream_type stays 0 until ok_Btn_Function sets
        // it from the spinner.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            dev_name = bundle.getString("dev_name");
            stream_type = bundle.getInt("StreamType");
        }
        ActivityCommonAction.AppInit(Backup.this);
        init_Controls();
        m_checking = true;
    }

    private void checkStatus() {
        // Replacing m_checkThread makes any earlier polling thread leave its loop at its next
        // check.
        m_checkThread = new Thread() {
            @Override
            public void run() {
                checkAlarmNotify();
            }
        };
        m_checkThread.start();
    }

    /**
     * Posts one message per second until backup_finish or onDestroy clears m_checking, or a later
     * checkStatus starts a newer thread.
     */
    private void checkAlarmNotify() {
        while (m_checking && Thread.currentThread() == m_checkThread) {
            // The handler was created in a field initializer on the UI thread, so the notification
            // work runs there and not on this thread.
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            try {
                // An interrupt is only logged; the loop keeps going until m_checking is cleared or
                // a newer thread takes over.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void testProgressBar(int progress, int total) {
        progressBar.setMax(total);

        new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBar.setProgress(progress);
                } while (progress < total);

                message_alertHandler.sendMessage(message_alertHandler.obtainMessage(0, "Finish"));
            }
        }.start();
    }

    private void back_Btn_Function() {
        backup_finish();
    }

    @Override
    public void onBackPressed() {
        back_Btn_Function();
    }

    /**
     * Stops polling, clears the static backup flag and interrupts the consumer if it is still
     * alive; an interrupt during its wait() ends run through the InterruptedException catch. The
     * activity then finishes with RESULT_OK.
     */
    private void backup_finish() {
        m_checking = false;
        m_backup_stat = false;
        if (backupThread != null && !backupThread.getState().equals(Thread.State.TERMINATED)) {
            backupThread.interrupt();
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void ok_Btn_Function() {
        // A start later than the end is swapped first, so the command below gets a non-negative
        // duration.
        if (dateStringToMilsec(startTime_str) > dateStringToMilsec(endTime_str)) {
            swapTime();
        }
        boolean is_selected = false;
        require_ch_num = 0;
        // Each of the 64 passes shifts the mask left by one before OR-ing the checkbox, so all
        // earlier bits are pushed out and the mask is rebuilt from scratch on every call. Channel
        // 0 ends in bit 63 and channel 63 in bit 0.
        for (int ch_id = 0; ch_id < 64; ch_id++) {
            ch_checked_bit = ch_checked_bit << 1;
            if (checkBoxes_arr[ch_id].isChecked()) {
                ch_checked_bit = ch_checked_bit | (long) 1;
                require_ch_num++;
                is_selected = true;
            }
        }

        // Reversing puts channel n at bit n. Example: only channels 0 and 2 checked gives bits 63
        // and 61 before the reverse and bits 0 and 2, value 5, after it.
        ch_checked_bit = Long.reverse(ch_checked_bit);
        if (is_selected) {
            if(!ActivityCommonAction.isTablet) mainScrollVw.fullScroll(View.FOCUS_DOWN);
            progressBar.setVisibility(View.VISIBLE);

            progressBar.setMax(100);
            backup_progress_txt.setVisibility(View.VISIBLE);
            // The spinner holds only "Main" and "Sub", mapped here to stream types 0 and 1 for
            // MapCtrl.setBackupCmdParam.
            if (m_selected_stream.equals("Main")) stream_type = 0;
            else stream_type = 1;

            startBackUp();
        } else {
            // With no checkbox ticked, AlertHandler shows the "No select Channel" dialog (case 2).
            message_alertHandler.sendMessage(message_alertHandler.obtainMessage(NO_SELECT_CHANNEL));
        }
    }

    /**
     * Swaps all six start and end fields together, then calls updateDisplay so startTime_str and
     * endTime_str match the swapped values.
     */
    private void swapTime() {
        int temp_year = endYear, temp_month = endMonth, temp_date = endDate, temp_hour =
                endHour, temp_minute = endMinute, temp_second = endSecond;
        endYear = startYear;
        startYear = temp_year;
        endMonth = startMonth;
        startMonth = temp_month;
        endDate = startDate;
        startDate = temp_date;
        endHour = startHour;
        startHour = temp_hour;
        endMinute = startMinute;
        startMinute = temp_minute;
        endSecond = startSecond;
        startSecond = temp_second;
        updateDisplay();
    }

    private void path_setting_Btn_func() {
        pathDialogCreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fields are shown with month + 1 because they hold Calendar's zero-based month. Example:
     * startMonth 0, startDate 5, 9:03:07 gives "…0105-090307" after the year in startTime_str.
     */
    private void updateDisplay() {
        txtView.setText(startYear + "/" + format(startMonth + 1) + "/" + format(startDate) +
                "  " + format(startHour) + ":" + format(startMinute) + ":" + format(startSecond) + "\n" +
                "to\n" + endYear + "/" + format(endMonth + 1) + "/" + format(endDate) + "  " +
                format(endHour) + ":" + format(endMinute) + ":" + format(endSecond) + "\n" +
                m_selected_stream + " Stream ");
        startTime_str = String.format(Locale.getDefault(), "%d%02d%02d-%02d%02d%02d",
                startYear, (startMonth + 1), startDate, startHour, startMinute, startSecond);
        endTime_str = String.format(Locale.getDefault(), "%d%02d%02d-%02d%02d%02d",
                endYear, (endMonth + 1), endDate, endHour, endMinute, endSecond);
    }

    /**
     * Pads one-digit values with a leading zero: 7 becomes "07", 12 stays "12". Only non-negative
     * values reach it here.
     */
    private Object format(int x) {
        String s = String.valueOf(x);
        return (s.length() == 1) ? "0" + s : s;
    }

    private void updatePorgressBar(int progress_value) {
        backup_progress_txt.setText(String.valueOf(progress_value) + " % ");
    }

        private void startBackUp() {
        // checkStorageAccessible also sets outputDir, which BackupThreadTask uses for every file
        // it creates.
        if (checkStorageAccessible()) {

            backupThread = new BackupThreadTask();
            is_backup_stop = false;

            // The first request covers the whole selected range; the consumer thread is started
            // only if MapCtrl reports 1.
            long result = SendBackupCommand(false, 0);

            if (result == 1) {
                // Clearing first keeps frames left from an earlier request out of the new files.
                FrameReceiveQueue.m_backupQueue.clear();
                backupThread.start();
            }

            // Disabled whether or not the command succeeded; the Cancel button of the finish
            // dialog and the IOException path re-enable it.
            ok_btn.setEnabled(false);
            // Watchdog: every 2 s it checks whether the backup thread is waiting on an empty
            // queue. 30 idle checks in a row (about 30 × 2 s = 60 s) make it resend the backup
            // command from a later start. It runs until backupThread ends or the watchdog is
            // interrupted.
            timer_thread = new Thread() {
                @Override
                public void run() {
                    while (backupThread.isAlive() && !isInterrupted()) {
                        if (wait_count >= 30) {
                            // The first resend starts at the selected start time in seconds; later
                            // ones start 60 seconds after the newest frame seen. Example: last
                            // frame at second T gives a request from T + 60.
                            last_frame_time = last_frame_time == 0 ? (int) (dateStringToMilsec(startTime_str) / 1000) : last_frame_time + 60;
                            // When the resume point passes the end, or the consumer has not set
                            // endTime, the watchdog sets the stop flag and wakes the consumer so
                            // it writes headers and exits.
                            if (last_frame_time >= endTime || endTime == 0) {
                                is_backup_stop = true;
                                notify_BackupThread();
                                return;
                            }
                            // When the resend fails wait_count stays at 30 or more, so the next
                            // tick tries again, 60 seconds further on.
                            if (SendBackupCommand(true, last_frame_time) == 1) {
                                wait_count = 0;
                            }
                        }
                        // Counts only ticks where the consumer is blocked in wait() and nothing is
                        // queued; any activity resets the count.
                        if (backupThread.getState().equals(State.WAITING) && FrameReceiveQueue.m_backupQueue.size() == 0) {
                            wait_count++;
                        } else {
                            wait_count = 0;
                        }
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            timer_thread.start();
        } else {
            message_alertHandler.sendMessage(message_alertHandler.obtainMessage(STORAGE_NOT_ACCESSIABLE));
        }
    }

    /**
     * Only the MEDIA_MOUNTED state counts as accessible; on success outputDir is set, creating the
     * directory if needed.
     */
    private boolean checkStorageAccessible() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            outputDir = getBackupDirPath(getCustomBackupPath());
            return true;
        } else {
            Log.i("Backup", "External Stroage Cannot be mount for accessing!");
            return false;
        }
    }

    /**
     * Creates the folder with mkdirs when it does not exist and returns the File either way,
     * without checking whether creation succeeded.
     */
    private File getBackupDirPath(String BACKUP_PATH) {
        File BackupFolder;

        getDirectory("EXTERNAL_STORAGE", "/sdcard");
        BackupFolder = new File(BACKUP_PATH);
        if (!BackupFolder.exists()) {
            BackupFolder.mkdirs();
        }
        Log.i("Backup", "Created Backup directory + Name = " + BACKUP_PATH + " Now File Path :" + BackupFolder.getPath());
        return BackupFolder;
    }

    /**
     * Returns the path from the environment variable, or defaultPath when the variable is not set.
     */
    static File getDirectory(String variableName, String defaultPath) {
        String path = System.getenv(variableName);
        return path == null ? new File(defaultPath) : new File(path);
    }

    public void setCustomBackupPath(String customBackupPath) {
        this.customBackupPath = customBackupPath;
    }

    /**
     * From Android 9 the path is the app-specific external files directory plus "/Backup", and the
     * field is overwritten on each call; the path button is disabled on those versions for the
     * same reason.
     */
    public String getCustomBackupPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return customBackupPath = getExternalFilesDir(null).toString() + File.separator + BACKUP_DIR_NAME;
        } else {
            return this.customBackupPath;
        }
    }

    public void setUserSelectDirPath(String userSelectPath) {
        this.userSelectPath = userSelectPath;
    }

    public String getUserSelectDirPath() {
        return userSelectPath;
    }

    /**
     * Rebuilds the time strings from the int fields, fills a my_tm and sends parameters then a
     * play command. The result is the bitwise AND of both MapCtrl results, which callers compare
     * with 1.
     */
    private long SendBackupCommand(boolean isRetry, int start_time) {
        my_tm backupTime = new my_tm();
        long ret;
        startTime_str = String.format(Locale.getDefault(), "%d%02d%02d-%02d%02d%02d",
                startYear, (startMonth + 1), startDate, startHour, startMinute, startSecond);
        endTime_str = String.format(Locale.getDefault(), "%d%02d%02d-%02d%02d%02d",
                endYear, (endMonth + 1), endDate, endHour, endMinute, endSecond);
        // Retry branch: start_time is in epoch seconds. The my_tm fields follow struct tm, so the
        // year is offset by 1900 and the month is zero-based.
        if (start_time != -1 && isRetry) {
            String[] playback_time = milsecToDateString(start_time);
            backupTime.tm_year = Integer.valueOf(playback_time[0]) - 1900;
            backupTime.tm_mon = Integer.valueOf(playback_time[1]) - 1;
            backupTime.tm_mday = Integer.valueOf(playback_time[2]);
            backupTime.tm_hour = Integer.valueOf(playback_time[3]);
            backupTime.tm_min = Integer.valueOf(playback_time[4]);
            backupTime.tm_sec = Integer.valueOf(playback_time[5]);
            // The duration runs from the retry point to the end. Example: resuming at 10:02:00
            // with an end of 10:05:00 gives 180 seconds.
            int calculated_duration = duration_Calculation(playback_time[6], endTime_str);
            if(require_time_duration < 0) return -1;
            // The running playback is closed before the new parameters are sent.
            MapCtrl.ClosePlayback(dev_name);
            ret = MapCtrl.setBackupCmdParam(dev_name, backupTime, calculated_duration,
                    ch_checked_bit, stream_type);
            ret &= MapCtrl.SetPlaybackCmd(dev_name, Message_H.PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
        } else {
            int backup_start = (int) (dateStringToMilsec(startTime_str) / 1000);
            String[] playback_time;
            // A start_time of −1 requests from 60 seconds after the selected start; any other
            // value uses the selected start itself.
            if (start_time == -1) {
                playback_time = milsecToDateString(backup_start += 60);
            } else {
                playback_time = milsecToDateString(backup_start);
            }
            backupTime.tm_year = Integer.valueOf(playback_time[0]) - 1900;
            backupTime.tm_mon = Integer.valueOf(playback_time[1]) - 1;
            backupTime.tm_mday = Integer.valueOf(playback_time[2]);
            backupTime.tm_hour = Integer.valueOf(playback_time[3]);
            backupTime.tm_min = Integer.valueOf(playback_time[4]);
            backupTime.tm_sec = Integer.valueOf(playback_time[5]);
            // The full range in seconds, for example 300 for 10:00:00 to 10:05:00.
            require_time_duration = duration_Calculation(startTime_str, endTime_str);
            if(require_time_duration < 0) return -1;
            ret = MapCtrl.setBackupCmdParam(dev_name, backupTime, require_time_duration, ch_checked_bit, stream_type);
            ret &= MapCtrl.SetPlaybackCmd(dev_name, Message_H.PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
        }
        return ret;
    }

    /**
     * Expects backupThread to have been created by startBackUp.
     */
    public static void notify_BackupThread() {
        backupThread.wakeUp();
    }

    public static Thread.State getThreadState() {
        return backupThread.getState();
    }

    /**
     * Builds "<dev_name>-P-cam<NN>-<yyyyMMdd-HHmmss>.video", where NN is the zero-based channel
     * plus one, padded to two digits. Example: channel 4 on device "DVR" gives "DVR-P-cam05-"
     * followed by the frame's time.
     */
    private String getOutputFileName(byte channel_id, int time_in_second, byte encode_standard) {
        String file_ext = extension[2];
        String[] f_name = milsecToDateString(time_in_second);
        return String.format(Locale.getDefault(), "%s-P-cam%02d-%s%s", dev_name, channel_id + 1, f_name[6], file_ext);
    }

    /**
     * Parses with the pattern yyyyMMdd-HHmmss in the default time zone. An unparsable or null
     * string is logged and yields 0, which callers then treat as epoch zero.
     */
    private long dateStringToMilsec(String sDate) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Date date = null;
        try {
            date = sdf.parse(sDate);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return date != null ? date.getTime(): 0;
    }

    /**
     * Returns the time split into year, month (1-based), day, hour, minute and second strings at
     * indices 0 to 5, and the whole yyyyMMdd-HHmmss string at index 6.
     */
    private String[] milsecToDateString(int time_in_second) {
        // Multiplying by a long avoids int overflow, which would occur for any value above
        // 2,147,483 seconds.
        long time_in_millis = time_in_second * 1000L;
        String[] file_name = new String[7];

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Calendar calendar = Calendar.getInstance();

        Log.i("Backup", "time_in_second is : " + time_in_millis + "/");
        calendar.setTimeInMillis(time_in_millis);
        String results = sdf.format(calendar.getTime());
        Log.i("Backup", "Results: " + results);
        // The offsets assume a four-digit year: characters 0–3 year, 4–5 month, 6–7 day, 8 the
        // dash, 9–10 hour, 11–12 minute, 13–14 second.
        file_name[0] = results.substring(0, 4);
        file_name[1] = results.substring(4, 6);
        file_name[2] = results.substring(6, 8);
        file_name[3] = results.substring(9, 11);
        file_name[4] = results.substring(11, 13);
        file_name[5] = results.substring(13, 15);
        file_name[6] = results;
        return file_name;
    }

    /**
     * Difference in seconds between two yyyyMMdd-HHmmss strings; it is negative when the end is
     * earlier than the start.
     */
    private int duration_Calculation(String startTime_string, String endTime_string) {
        long startTime_log = (dateStringToMilsec(startTime_string)) / 1000;
        long endTime_log = (dateStringToMilsec(endTime_string)) / 1000;

        return (int) (endTime_log - startTime_log);
    }

    /**
     * Returns the long's eight bytes in the device's native byte order.
     */
    private byte[] convertEndian(long num_long) {
        byte[] bytes = new byte[8];
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.nativeOrder());
        buffer.putLong(num_long);
        buffer.flip();
        buffer.get(bytes);
        return bytes;
    }

    /**
     * Passes the big-endian bytes of num_long to Converter.byteArray2Int; every header offset and
     * checksum goes through this before RandomAccessFile.writeInt.
     */
    private int converInt2LEndianInt(int num_long) {
        return Converter.byteArray2Int(convertBigEndian(num_long), 0);
    }

    /**
     * Free space on the volume holding Environment.getDataDirectory(), in GiB (bytes divided by
     * 1,073,741,824); values below MIN_STORAGE_LEFT stop writing.
     */
    private double getStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        double availableBytes = stat.getAvailableBytes();
        return availableBytes / (1024 * 1024 * 1024);
    }

    /**
     * Writes a single int to a fixed test file in the backup folder and reports the folder through
     * the finish dialog; both parameters are ignored.
     */
    private void write_file(File file, String data) {
        outputDir = getBackupDirPath(getCustomBackupPath());

        try {
            output_file = new File(outputDir, "CustomPathWriteFileTest.txt");
            RandomAccessFile raf = new RandomAccessFile(output_file, "rw");

            raf.writeInt(2137939276);

            raf.close();

            message_alertHandler.sendMessage(message_alertHandler.obtainMessage(BACKUP_FINISH, outputDir));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Both orientations use the same layout. Each call starts a polling thread in place of the last.
     */
    public void setLayoutOrientation(Configuration config) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.videobackup);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.videobackup);
        }
        // Sets the polling flag before starting the thread, because the thread's loop ends as soon
        // as it sees m_checking false.
        m_checking = true;
        checkStatus();
    }

    /**
     * Must run after setContentView, since every view is looked up in the current layout; it also
     * seeds both times with the current date, hour and minute.
     */
    private void init_Controls() {
        mainScrollVw = (ScrollView) findViewById(R.id.mainScrollVw);
        scrollView_land = (ScrollView) findViewById(R.id.backup_scroll_view);
        txtView = (TextView) findViewById(R.id.Backup_select_txt);
        back_btn = (Button) findViewById(R.id.Backup_back_Btn);

        startTime_btn = (Button) findViewById(R.id.startTime_btn);
        startTime_txt = (TextView) findViewById(R.id.startTime_txt);

        endTime_btn = (Button) findViewById(R.id.endTime_btn);
        endTime_txt = (TextView) findViewById(R.id.endTime_txt);

        ch_checkbox_table_btn = (Button) findViewById(R.id.channel_table_btn);
        ch_checkbox_table = (TableLayout) findViewById(R.id.channel_table);

        ok_btn = (ImageButton) findViewById(R.id.Backup_ok_Btn);
        path_setting_btn = (ImageButton) findViewById(R.id.path_setting_btn);

        m_main_sub_stream_selector = (Spinner) findViewById(R.id.backup_main_sub_spin);

        backup_progress_txt = (TextView) findViewById(R.id.progress_title);
        progressBar = (ProgressBar) findViewById(R.id.backup_progressBar);

        current_dirPath_txtView = (TextView) findViewById(R.id.folderPath);
        recyclerView = (RecyclerView) findViewById(R.id.folder_list);

        // Adjust button size on phones
        if ( !ActivityCommonAction.isTablet ) {
            back_btn.getLayoutParams().width = ActivityCommonAction.DeviceList_Title_Btn_width;
            back_btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;
            ok_btn.getLayoutParams().width = ActivityCommonAction.EditDevice_ok_Btn_size;
            ok_btn.getLayoutParams().height = ActivityCommonAction.EditDevice_ok_Btn_size;
        }

        back_btn.setOnClickListener(view -> back_Btn_Function());

        // prevent_btn_double_trigger is shared by the start, end and path buttons, so only one
        // dialog opens at a time; the dialogs' buttons or dismiss listener clear it.
        startTime_btn.setOnClickListener(view -> {
            if (!prevent_btn_double_trigger) {
                isStartTime = true;
                pickersDialogCreate();
                prevent_btn_double_trigger = true;
            }
        });

        endTime_btn.setOnClickListener(view -> {
            if (!prevent_btn_double_trigger) {
                isStartTime = false;
                pickersDialogCreate();
                prevent_btn_double_trigger = true;
            }
        });

        ch_checkbox_table_btn.setOnClickListener(view -> {
            // INVISIBLE keeps the table's space in the layout while hiding it.
            if (ch_checkbox_table.getVisibility() == View.VISIBLE) {
                ch_checkbox_table.setVisibility(View.INVISIBLE);
            } else {
                ch_checkbox_table.setVisibility(View.VISIBLE);
            }
        });
        ch_checkbox_table.setVisibility(View.INVISIBLE);

        // Must run before any ok_Btn_Function call, which reads all 64 entries of checkBoxes_arr.
        findViewOfCheckBoxes_arr();

        ok_btn.setOnClickListener(view -> ok_Btn_Function());

        // On Android 9 and later getCustomBackupPath ignores any chosen path, so the button is
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            path_setting_btn.setEnabled(false);
        } else {
            path_setting_btn.setOnClickListener(view -> {
                if (!prevent_btn_double_trigger) {

                    path_setting_Btn_func();
                    prevent_btn_double_trigger = true;
                }
            });
        }

        // Assumes the back button's background is a StateListDrawable; the filter tints every
        // state of it.
        StateListDrawable states = (StateListDrawable) back_btn.getBackground();
        int alpha = 200;
        PorterDuffColorFilter porterDuffColorFilter_darkerState = new
                PorterDuffColorFilter(Color.argb(alpha, 73, 107, 154),
                PorterDuff.Mode.SRC_ATOP);
        states.setColorFilter(porterDuffColorFilter_darkerState);

        String[] main_sub_arr = new String[]{"Main", "Sub"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_item, main_sub_arr);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        m_main_sub_stream_selector.setAdapter(adapter);

        m_main_sub_stream_selector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // m_selected_stream is set only here, and updateDisplay and ok_Btn_Function both
                // read it.
                m_selected_stream = m_main_sub_stream_selector.getSelectedItem().toString();
                updateDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Start and end begin equal, down to the seconds, which are left at 0, so without a picker
        // change the computed duration is 0.
        nowTime = Calendar.getInstance();
        startYear = nowTime.get(Calendar.YEAR);
        endYear = nowTime.get(Calendar.YEAR);
        startMonth = nowTime.get(Calendar.MONTH);
        endMonth = nowTime.get(Calendar.MONTH);
        startDate = nowTime.get(Calendar.DAY_OF_MONTH);
        endDate = nowTime.get(Calendar.DAY_OF_MONTH);
        startHour = nowTime.get(Calendar.HOUR_OF_DAY);
        endHour = nowTime.get(Calendar.HOUR_OF_DAY);
        startMinute = nowTime.get(Calendar.MINUTE);
        endMinute = nowTime.get(Calendar.MINUTE);
        startTime_str = String.format(Locale.getDefault(), "%d%02d%02d-%02d%02d%02d",
                startYear, (startMonth + 1), startDate, startHour, startMinute,
                startSecond);
        endTime_str = String.format(Locale.getDefault(), "%d%02d%02d-%02d%02d%02d",
                endYear, (endMonth + 1), endDate, endHour, endMinute, endSecond);
        Arrays.fill(output_file_arr, null);

        backup_progress_txt.setText("Backup processing.....");
        backup_progress_txt.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Checkbox i is found by the resource name backup_ch_check(i + 1), so channel 0 uses
     * backup_ch_check1 and channel 63 uses backup_ch_check64.
     */
    private void findViewOfCheckBoxes_arr() {
        for (int i = 0; i < MAX_VIEW; i++) {
            String index_str = "backup_ch_check" + (i + 1);
            int id = this.getResources().getIdentifier(index_str, "id", this.getPackageName());
            checkBoxes_arr[i] = (CheckBox) findViewById(id);
        }
    }

    /**
     * Inflates a date, time and seconds picker whose listeners write straight into the start or
     * end fields selected by isStartTime. Only fields whose picker actually changes are updated,
     * so untouched parts keep earlier values.
     */
    public void pickersDialogCreate() {

        android.view.LayoutInflater inflater = getLayoutInflater();
        final View pickers_view = inflater.inflate(R.layout.backuppickers, null);

        final DatePicker datePicker = (DatePicker) pickers_view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) pickers_view.findViewById(R.id.timePicker);
        final NumberPicker second_picker = (NumberPicker) pickers_view.findViewById(R.id.second_picker);
        // Dates after the current moment cannot be selected.
        datePicker.setMaxDate(System.currentTimeMillis());
        timePicker.setIs24HourView(true);
        second_picker.setMinValue(0);
        second_picker.setMaxValue(59);
        // The pickers open at the current date, not at the previously chosen one.
        datePicker.init(nowTime.get(Calendar.YEAR), nowTime.get(Calendar.MONTH), nowTime.get(Calendar.DAY_OF_MONTH), (datePicker1, year, month, dayOfMonth) -> {
            if (isStartTime) {
                startYear = year;
                startMonth = month;
                startDate = dayOfMonth;
            } else {
                endYear = year;
                endMonth = month;
                endDate = dayOfMonth;
            }
        });
        timePicker.setOnTimeChangedListener((timePicker1, hourOfDay, minute) -> {
            if (isStartTime) {
                startHour = hourOfDay;
                startMinute = minute;
            } else {
                endHour = hourOfDay;
                endMinute = minute;
            }
        });
        second_picker.setOnValueChangedListener((numberPicker, i, i1) -> {
            if (isStartTime) {
                startSecond = i1;
            } else {
                endSecond = i1;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(pickers_view);
        builder.setTitle("Select Time");

        // Cancel does not undo fields the listeners already changed; they show up at the next
        // updateDisplay or SendBackupCommand.
        builder.setNegativeButton("Cancle", (dialogInterface, i)
                -> prevent_btn_double_trigger = false);

        builder.setPositiveButton("OK", (dialogInterface, i)
                -> {
            updateDisplay();
            prevent_btn_double_trigger = false;
        });
        builder.create().show();
    }

    /**
     * Opens a folder browser starting at the current backup path and rebinds
     * current_dirPath_txtView and recyclerView to the dialog's views, which listFile then fills.
     */
    public void pathDialogCreate() {
        File draw_path = getBackupDirPath(getCustomBackupPath());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        dirPathView = getLayoutInflater().inflate(R.layout.dirpathchoose, null);

        prev_dir_btn = dirPathView.findViewById(R.id.prev_folder);
        dirName_txtView = dirPathView.findViewById(R.id.folderName);
        current_dirPath_txtView = dirPathView.findViewById(R.id.folderPath);
        recyclerView = dirPathView.findViewById(R.id.folder_list);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The parent path is the shown path text cut before the last occurrence of the folder name.
        prev_dir_btn.setOnClickListener(v -> {
            String prev_dir_name_String = dirName_txtView.getText().toString();
            String prev_dir_path_String = current_dirPath_txtView.getText().toString();
            // Example: folder name "Backup" and path "/sdcard/Backup" give "/sdcard/".
            prev_dir_path_String = prev_dir_path_String.substring(0, prev_dir_path_String.lastIndexOf(prev_dir_name_String));
            File prev_Dir = new File(prev_dir_path_String);
            listFile(prev_Dir);
        });

        builder.setView(dirPathView);
        builder.setTitle("Backup Path Select");

        builder.setNegativeButton(R.string.CANCEL, (dialog, id) -> { });
        builder.setPositiveButton(R.string.OK, (dialog, id) -> {
            // Copies the folder last chosen in the list, through setUserSelectDirPath, into
            // customBackupPath.
            setCustomBackupPath(getUserSelectDirPath());
        });

        AlertDialog m_alertDlg = builder.create();
        m_alertDlg.show();
        // Any way of closing the dialog clears the shared button guard.
        m_alertDlg.setOnDismissListener(dialog -> prevent_btn_double_trigger = false);
        listFile(draw_path);
    }

    /**
     * Shows the folder's name and path, then lists only its non-hidden subdirectories with their
     * item count and last-modified time, sorted by FileItem's ordering. When listFiles returns
     * null, the labels change but the previous list stays.
     */
    public void listFile(File f) {
        File[] files = f.listFiles();
        dirName_txtView.setText(f.getName());
        current_dirPath_txtView.setText(f.getPath());
        List<FileItem> dir = new ArrayList<>();

        if (files == null) {
            Log.i("path", "No such DIT && CurrnetPathFile Path is -> " + f.getPath());
            return;
        }
        for (File file : files) {
            java.sql.Date lastModDate = new java.sql.Date(file.lastModified());
            DateFormat formatter = DateFormat.getDateTimeInstance();
            String date_modify = formatter.format(lastModDate);
            if (file.isDirectory()) {
                // skip hidden directories
                if (!file.getName().startsWith(".")) {
                    File[] item_file_list = file.listFiles();
                    int file_num = 0;
                    if (item_file_list != null) {
                        file_num = item_file_list.length;
                    }
                    String numOfFile = String.valueOf(file_num);
                    // A folder with no entries is labelled "0 item"; any other count uses "items".
                    numOfFile = (file_num == 0) ? numOfFile + " item" : numOfFile + " items";
                    dir.add(new FileItem(file.getName(), numOfFile, date_modify,
                            file.getAbsolutePath(), "folder_icon"));
                }
            }
        }
        Collections.sort(dir);

        // A new adapter each time resets the selection state of the rows.
        pathAdapter = new PathAdapter(dir);
        recyclerView.setAdapter(pathAdapter);
    }

    @Override
    public void onDestroy() {
        // Stops polling and the watchdog and drops queued frames; the consumer thread itself is
        // interrupted only by backup_finish.
        m_checking = false;
        m_backup_stat = false;
        if (timer_thread != null) {
            timer_thread.interrupt();
        }
        FrameReceiveQueue.m_backupQueue.clear();
        super.onDestroy();
    }

    /**
     * Splits the int into bytes, most significant first. Example: 8192 (0x2000) gives {0x00, 0x00,
     * 0x20, 0x00}.
     */
    private byte[] convertBigEndian(int integer) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (integer & 0xFF);
        bytes[2] = (byte) ((integer >> 8) & 0xFF);
        bytes[1] = (byte) ((integer >> 16) & 0xFF);
        bytes[0] = (byte) ((integer >> 24) & 0xFF);

        return bytes;
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive; get() may return null after the activity is collected.
     */
    static class ShowAlarmNotifyMsgHandler extends Handler {
        final WeakReference<Backup> weakRef_Backup;

        ShowAlarmNotifyMsgHandler(Backup _backup) {
            weakRef_Backup = new WeakReference<>(_backup);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityCommonAction.showAlarmNotifyMsg(weakRef_Backup.get(), UNREGISTER, REFLECTION_FUNCTION_NAME);
        }
    }



    /**
     * Treats msg.what as the current frame time in seconds and advances the bar by 1 for each new
     * time once past 1% of the range. The range is multiplied by the number of selected channels,
     * with 0 treated as 1.
     */
    static class ProgressHandler extends Handler{
        private final WeakReference<Backup> backupWeakReference;
        double progress_percentage = 0.0;
        int last_time = 0;
        double startTime_sec, endTime_sec;
        int require_ch_num;
        ProgressBar progressBar;

        public ProgressHandler(Backup _backup){
            backupWeakReference = new WeakReference<>(_backup);
        }

        @Override
        public void handleMessage(Message msg) {
            int current_time_sec = msg.what;
            startTime_sec = (int) backupWeakReference.get().dateStringToMilsec(backupWeakReference.get().startTime_str)/1000;
            endTime_sec = (int) backupWeakReference.get().dateStringToMilsec(backupWeakReference.get().endTime_str)/1000;
            require_ch_num = backupWeakReference.get().require_ch_num;
            progressBar = backupWeakReference.get().progressBar;
            if (require_ch_num == 0) require_ch_num = 1;

            // Example: with end − start equal to 300 and 2 channels, a time 7 seconds past the
            // start gives 7 / 600 ≈ 0.0117, which is above 0.01.
            progress_percentage = (current_time_sec - startTime_sec) / (((endTime_sec - startTime_sec) * (require_ch_num)));
            // The same time arriving twice advances the bar only once, because last_time is
            // compared first.
            if (progress_percentage > 0.01 && last_time != current_time_sec) {
                progressBar.incrementProgressBy(1);
            }
            last_time = current_time_sec;
        }
    }

    /**
     * Turns message codes into dialogs: 1 finish, 2 no channel, 3 storage not accessible, 4
     * storage not enough, 5 file exists, and anything else, such as the −1 sent on an IOException,
     * a generic error. Each message builds and shows a new dialog.
     */
    static class AlertHandler extends Handler {
        final WeakReference<Backup> BackupWeakReference;

        Backup weakRef;
        AlertDialog m_alertDlg;
        AlertDialog.Builder builder;

        /**
         * Runs during the activity's field initialization, so the activity's m_alertDlg is still
         * null when it is copied here; weakRef is an ordinary field that holds the activity
         * directly.
         */
        public AlertHandler(Backup _bakcup) {
            BackupWeakReference = new WeakReference<>(_bakcup);
            weakRef = BackupWeakReference.get();
            m_alertDlg = weakRef.m_alertDlg;
        }

        @Override
        public void handleMessage(Message msg) {
            File outFile;
            switch (msg.what) {
                case 1:
                    // For BACKUP_FINISH, msg.obj carries the output directory as a File.
                    outFile = (File) msg.obj;
                    builder = new AlertDialog.Builder(weakRef);
                    builder.setTitle("Backup finish   ");
                    builder.setMessage("Bakucp file Done　\n file location : " + outFile.getPath());
                    // OK leaves the activity through backup_finish; Cancel keeps it open and
                    // resets the controls so another backup can be started.
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> {
                        weakRef.backup_finish();
                    });
                    builder.setNegativeButton(R.string.CANCEL, (dialog, which) -> {
                        weakRef.ok_btn.setEnabled(true);
                        weakRef.progressBar.setVisibility(View.INVISIBLE);
                        weakRef.backup_progress_txt.setVisibility(View.INVISIBLE);
                    });
                    m_alertDlg = builder.create();
                    break;

                case 2:
                    builder = new AlertDialog.Builder(weakRef);
                    builder.setTitle("No select Channel ");
                    builder.setMessage("Please selece at least one channel to start backup");
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> {

                    });
                    m_alertDlg = builder.create();
                    break;
                case 3:
                    builder = new AlertDialog.Builder(weakRef);
                    builder.setTitle("Storage not accessible");
                    builder.setMessage("Please check storage status");
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> {

                    });
                    m_alertDlg = builder.create();
                    break;
                case 4:
                    builder = new AlertDialog.Builder(weakRef);
                    builder.setTitle("Storage Not Enough");
                    builder.setMessage("Storage is not enough , forcing to stop backup");
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> {

                    });
                    m_alertDlg = builder.create();
                    break;
                case 5:
                    builder = new AlertDialog.Builder(weakRef);
                    builder.setTitle("File Exist");
                    builder.setMessage("Selected time already exist,\n please change the file name or select new time period");
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> {

                    });
                    m_alertDlg = builder.create();
                    break;

                default:
                    builder = new AlertDialog.Builder(weakRef);
                    builder.setTitle("Error");
                    builder.setMessage("Error occurred, backup file may failed");
                    builder.setPositiveButton(R.string.OK, (dialog, which) -> {

                    });
                    m_alertDlg = builder.create();
                    break;
            }
            m_alertDlg.show();
        }
    }

    /**
     * Per-channel write state: the output file, the offsets of up to MAX_KEEP_SIZE key frames, the
     * count used so far and the running checksum of the offset table.
     */
    class FileStruct {

        File outputFile, filePath;
        String fileName, fileExtend;
        String file_time_stamp;
        long gopOffset;
        long[] gopOffsetPtr;

        int gopNum, check_sum;
        boolean isFileHeaderWrote;

        public FileStruct(File filepath, String filename) {
            filePath = filepath;
            fileName = filename;
            outputFile = new File(filePath, fileName);
            // Header writers fill the first MAX_KEEP_SIZE − 1 slots into the file; gopNum counts
            // the slots that hold real offsets.
            gopOffsetPtr = new long[MAX_KEEP_SIZE];
            Arrays.fill(gopOffsetPtr, 0);
            // New files start writing frames at 8192, right after the space reserved for the
            // header.
            gopOffset = GOP_START_LOCATION;
            gopNum = 0;
            isFileHeaderWrote = false;
        }

        public void setGopOffset(long gopOffset) {
            this.gopOffset = gopOffset;
        }

        public void setFileName(String fileName) {
        }

        public void setFileExtend(String fileExtend) {
            this.fileExtend = fileExtend;
        }

        public void setFile_time_stamp(String file_time_stamp) {
            this.file_time_stamp = file_time_stamp;
        }

        public void setGopNum(int gopNum) {
            this.gopNum = gopNum;
        }

        public void setCheck_sum(int check_sum) {
            this.check_sum = check_sum;
        }

        public void setOutputFile(File outputFile) {
            this.outputFile = outputFile;
        }

        public void setFileHeaderWrote(boolean fileHeaderWrote) {
            isFileHeaderWrote = fileHeaderWrote;
        }

        public long getGopOffset() {
            return gopOffset;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileExtend() {
            return fileExtend;
        }

        public int getGopNum() {
            return gopNum;
        }

        public String getFile_time_stamp() {
            return file_time_stamp;
        }

        public int getCheck_sum() {
            return check_sum;
        }

        public boolean isFileHeaderWrote() {
            return isFileHeaderWrote;
        }

        public File getOutputFile() {
            return outputFile;
        }

        /**
         * Adds the raw offset before any byte conversion; the writers later negate the sum so that
         * the table's raw values plus the checksum total 0 modulo 2^32.
         */
        public void addToCheckSum(int value) {
            check_sum += value;
        }

        public File createNewFile(File dir_path, String file_name) {
            outputFile = new File(dir_path, file_name);
            return outputFile;
        }

        public boolean isOutputFileExist() {
            return outputFile.exists();
        }
    }

    /**
     * Consumer thread: it takes frames from FrameReceiveQueue.m_backupQueue, starts each channel's
     * file at its first key frame, records key-frame offsets and writes the header when the
     * channel reaches the end time. run is synchronized so its wait() and wakeUp's notify() use
     * this thread object's monitor.
     */
    class BackupThreadTask extends Thread {

        @Override
        public synchronized void run() {
            long startTime_sec = dateStringToMilsec(startTime_str) / 1000;
            // Sets the shared endTime that the watchdog compares its resume point against.
            endTime = dateStringToMilsec(endTime_str) / 1000;
            boolean is_key_start[] = new boolean[MAX_VIEW];
            boolean has_error = false, can_write = true;
            m_backup_stat = true;
            int[] lastKey_id = new int[MAX_VIEW];
            Arrays.fill(raf_arr, null);
            Arrays.fill(output_file_arr, null);
            Arrays.fill(is_key_start, true);
            Arrays.fill(lastKey_id, 0);
            FrameData_Tag tag = new FrameData_Tag();
            int frame_key_id;
            // One reusable 1 MiB buffer; larger frames are skipped before copying.
            byte[] tmp = new byte[1 << 20];
                try {
                while (!Thread.currentThread().isInterrupted()) {
                    // Checked on every iteration; once space is short, queued frames are dropped
                    // and later frames finish their channels through the header branch instead of
                    // being written.
                    if (getStorageSize() < MIN_STORAGE_LEFT) {
                        can_write = false;
                        m_backup_stat = false;
                        FrameReceiveQueue.m_backupQueue.clear();
                        message_alertHandler.sendMessage(message_alertHandler.obtainMessage(STORAGE_NOT_ENOUGH));
                    }

                    // The loop ends when every selected channel has had its header written.
                    if (require_ch_num <= 0) {
                        break;
                    }
                    // With nothing queued the thread waits for wakeUp; after waking, the
                    // watchdog's stop flag makes it finish every open file and leave.
                    if (FrameReceiveQueue.m_backupQueue.isEmpty()) {
                        wait();
                        if (is_backup_stop) {
                            writeHeader();
                            break;
                        }
                    } else {
                        byte[] byte_arr = FrameReceiveQueue.m_backupQueue.take();
                        frame_key_id = 0;
                        // Frames shorter than the 92-byte header, or longer than the buffer, are
                        // dropped.
                        if (byte_arr == null || byte_arr.length < FRAME_HEADER_LEN || byte_arr.length > tmp.length) {
                            continue;
                        }
                        System.arraycopy(byte_arr, 0, tmp, 0, byte_arr.length);
                        // Header fields read from the frame: key id at byte 64, time in seconds at
                        // 40, channel at 9, frame type at 23, encoding at 24 and payload length at
                        // 28.
                        frame_key_id = Converter.byteArray2Int(tmp, 64);
                        last_frame_time = Converter.byteArray2Int(tmp, 40);

                        tag.byCh = tmp[9];
                        tag.byFrameType = tmp[23];
                        tag.byEncStandard = tmp[24];
                        int TINT = Converter.byteArray2Int(tmp, 28);
                        // The payload bound keeps TINT + 92 within the buffer, so the largest
                        // accepted payload is 1,048,576 − 92 = 1,048,484 bytes.
                        if (tag.byCh < 0 || tag.byCh >= MAX_VIEW
                                || TINT < 0 || TINT > tmp.length - FRAME_HEADER_LEN) {
                            continue;
                        }
                        tag.dwSec = Converter.byteArray2Int(tmp, 40);
                        last_frame_time = tag.dwSec;
                        boolean isKeyFrame = tag.byFrameType == 1;
                        if (lastKey_id[tag.byCh] != frame_key_id) {
                            // Until a channel sees a key frame at or before endTime, its frames
                            // are skipped; that key frame's id becomes the channel's recorded key
                            // id and starts its file.
                            if (is_key_start[tag.byCh]) {
                                if (isKeyFrame && (tag.dwSec <= endTime)) {
                                    is_key_start[tag.byCh] = false;
                                    lastKey_id[tag.byCh] = frame_key_id;
                                } else {
                                    continue;
                                }
                            }
                            file_name_str = getOutputFileName(tag.byCh, tag.dwSec, tag.byEncStandard);
                            // The file is opened on the channel's first accepted frame, named from
                            // that frame's time.
                            if (output_file_arr[tag.byCh] == null) {
                                output_file_arr[tag.byCh] = new FileStruct(outputDir, file_name_str);
                                if (output_file_arr[tag.byCh].isOutputFileExist()) {
                                    message_alertHandler.sendMessage(message_alertHandler.obtainMessage(FILE_ALREADY_EXIST));
                                    has_error = true;
                                    // break leaves the loop before has_error is reset, so the
                                    // finish dialog is not sent.
                                    break;
                                }
                                output_file_arr[tag.byCh].setFile_time_stamp(milsecToDateString(tag.dwSec)[6]);
                                raf_arr[tag.byCh] = new RandomAccessFile(output_file_arr[tag.byCh].getOutputFile(), "rw");
                                // Frames are written after the reserved header space.
                                raf_arr[tag.byCh].seek(output_file_arr[tag.byCh].getGopOffset());
                            }
                            FileStruct file_struct = output_file_arr[tag.byCh];
                            RandomAccessFile raf = raf_arr[tag.byCh];
                            int gopNum = output_file_arr[tag.byCh].getGopNum();

                            if (!file_struct.isFileHeaderWrote()) {
                                // Frames before endTime are written while storage allows; the
                                // first one at or after endTime, or any frame after storage runs
                                // short, finalizes the channel.
                                if ((tag.dwSec < endTime) && can_write) {
                                    if (isKeyFrame) {
                                        // When the offset table holds 2047 entries, the current
                                        // file is finished and this key frame starts a new file.
                                        if(file_struct.getGopNum() == (MAX_KEEP_SIZE - 1) ){
                                            // write the next GOP timestamp into the previous GOP info
                                            String timeStemp = milsecToDateString(tag.dwSec)[6];
                                            raf.seek(file_struct.gopOffsetPtr[gopNum-1] + 72 );
                                            raf.write(timeStemp.getBytes());

                                            // The finished file's start time is copied into this
                                            // frame's header at byte 72, so the new file's first
                                            // frame carries it.
                                            byte[] time_stamp_bytes = file_struct.getFile_time_stamp().getBytes();
                                            System.arraycopy(time_stamp_bytes, 0, tmp, 72, time_stamp_bytes.length);
                                            raf.seek(0);
                                            // Writes all 2047 slots: real offsets for the used
                                            // ones and −1 for the rest, each added to the
                                            // checksum.
                                            for (int block_count = 0; block_count < (MAX_KEEP_SIZE - 1); block_count++) {
                                                if (block_count >= file_struct.getGopNum()) {
                                                    raf.writeInt(END_FILE_FLAG);
                                                    file_struct.gopOffsetPtr[block_count] = END_FILE_FLAG;
                                                } else {
                                                    raf.writeInt(converInt2LEndianInt((int) file_struct.gopOffsetPtr[block_count]));
                                                }
                                                file_struct.addToCheckSum((int) file_struct.gopOffsetPtr[block_count]);
                                            }

                                            // Negating makes the table's raw values plus the
                                            // checksum sum to 0. Example: offsets 8192 and 20000
                                            // with 2045 unused slots sum to 28192 − 2045 = 26147,
                                            // so the checksum is −26147.
                                            file_struct.setCheck_sum(0 - file_struct.getCheck_sum());
                                            raf.writeInt(converInt2LEndianInt(file_struct.getCheck_sum()));
                                            Log.i("Backup000","Channel >" + tag.byCh + "< Header Write && Switch File ");
                                            raf.close();

                                            file_name_str = getOutputFileName(tag.byCh, tag.dwSec, tag.byEncStandard);

                                            output_file_arr[tag.byCh] = new FileStruct(outputDir, file_name_str);
                                            if (output_file_arr[tag.byCh].isOutputFileExist()) {
                                                message_alertHandler.sendMessage(message_alertHandler.obtainMessage(FILE_ALREADY_EXIST));
                                                has_error = true;
                                                break;
                                            }
                                            output_file_arr[tag.byCh].setFile_time_stamp(milsecToDateString(tag.dwSec)[6]);
                                            file_struct = output_file_arr[tag.byCh];
                                            raf_arr[tag.byCh] = new RandomAccessFile(output_file_arr[tag.byCh].getOutputFile(), "rw");
                                            raf = raf_arr[tag.byCh];
                                            raf.seek(file_struct.getGopOffset());
                                            // This key frame is the new file's first GOP, so the
                                            // table starts with one entry at offset 8192.
                                            file_struct.gopOffsetPtr[0] = file_struct.getGopOffset();
                                            file_struct.setGopNum(1);
                                        } else{
                                            // Records the file position where this key frame
                                            // begins as the next GOP offset.
                                            file_struct.gopOffsetPtr[gopNum] = raf.getFilePointer();
                                            file_struct.setGopNum(++gopNum);
                                        }
                                    }
                                    // Writes the 92-byte header and the payload as one block.
                                    raf.write(tmp, 0, TINT + FRAME_HEADER_LEN);
                                } else {
                                    // seek to the beginning of file header
                                    raf.seek(0);
                                    for (int block_count = 0; block_count < (MAX_KEEP_SIZE - 1); block_count++) {
                                        if (block_count >= file_struct.getGopNum()) {
                                            raf.writeInt(END_FILE_FLAG);
                                            file_struct.gopOffsetPtr[block_count] = END_FILE_FLAG;
                                        } else {
                                            raf.writeInt(converInt2LEndianInt((int) file_struct.gopOffsetPtr[block_count]));
                                        }
                                        file_struct.addToCheckSum((int) file_struct.gopOffsetPtr[block_count]);
                                    }
                                    file_struct.setCheck_sum(0 - file_struct.getCheck_sum());
                                    raf.writeInt(converInt2LEndianInt(file_struct.getCheck_sum()));
                                    // Once marked, this channel's later frames fall through
                                    // without being written.
                                    file_struct.setFileHeaderWrote(true);
                                    raf.close();
                                    // One channel fewer to finish; at 0 the loop exits.
                                    require_ch_num--;
                                }
                            }
                        } else {
                            wait();
                        }
                    }
                    // Reset after every completed iteration; only the break paths keep it true,
                    // and they suppress the finish dialog.
                    has_error = false;
                }
                Log.i("Backup00", "Finish Backup***************");
                // The finish dialog appears only when storage never ran short and no output file
                // already existed.
                if(can_write && !has_error) {
                    message_alertHandler.sendMessage(message_alertHandler.obtainMessage(BACKUP_FINISH, outputDir));
                }
            } catch (IOException e) {
                e.printStackTrace();
                closeFiles();
                message_alertHandler.sendMessage(message_alertHandler.obtainMessage(-1));
                message_alertHandler.post(() -> ok_btn.setEnabled(true));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Closes every channel file that was opened, logging and skipping any close that fails.
         */
        private void closeFiles() {
            for (int ch_id = 0; ch_id < MAX_VIEW; ch_id++) {
                if (raf_arr[ch_id] != null) {
                    try {
                        raf_arr[ch_id].close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Finishes each open channel whose header was not yet written, using the same table and
         * checksum layout as the main loop; run exits right after, so require_ch_num is not
         * updated.
         */
        private void writeHeader() {
            for (int ch_id = 0; ch_id < MAX_VIEW; ch_id++) {
                if (raf_arr[ch_id] != null && !output_file_arr[ch_id].isFileHeaderWrote) {
                    try {
                        raf_arr[ch_id].seek(0);
                        for (int block_count = 0; block_count < (MAX_KEEP_SIZE - 1); block_count++) {
                            if (block_count >= (output_file_arr[ch_id].getGopNum())) {
                                raf_arr[ch_id].writeInt(END_FILE_FLAG);
                                output_file_arr[ch_id].gopOffsetPtr[block_count] = END_FILE_FLAG;
                            } else {
                                raf_arr[ch_id].writeInt(converInt2LEndianInt((int) output_file_arr[ch_id].gopOffsetPtr[block_count]));
                            }
                            output_file_arr[ch_id].addToCheckSum((int) output_file_arr[ch_id].gopOffsetPtr[block_count]);
                        }
                        output_file_arr[ch_id].setCheck_sum(0 - output_file_arr[ch_id].getCheck_sum());
                        raf_arr[ch_id].writeInt(converInt2LEndianInt(output_file_arr[ch_id].getCheck_sum()));
                        output_file_arr[ch_id].setFileHeaderWrote(true);
                        raf_arr[ch_id].close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /**
         * Sends notify only while the consumer is in WAITING; a wake-up while it is busy is
         * dropped, and the consumer checks the queue again on its next pass.
         */
        public synchronized void wakeUp() {
            State state = getState();
            if (state.equals(State.WAITING)) {
                notify();
            }
        }
    }

    /**
     * Lists folders for the path dialog. The first tap on a row selects it as the backup path; a
     * tap on the row already selected opens that folder.
     */
    class PathAdapter extends RecyclerView.Adapter<PathAdapter.ViewHolder> {

        List<FileItem> dirList;
        /**
         * listView holds the row most recently inflated; last_listView is the row last selected,
         * whose highlight is cleared on the next selection.
         */
        View listView, last_listView;

        public PathAdapter(List<FileItem> framesList) {
            // Copies the list, so the caller's list is not changed by selection updates.
            dirList = new ArrayList<>();
            dirList.addAll(framesList);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            listView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.file_view, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(listView);
            Log.i("path", "call times count   get position clicked => " + viewHolder.getAdapterPosition());
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.folder_name.setText(dirList.get(i).getName());
            viewHolder.folder_icon.setImageResource(R.drawable.folder_icon);
        }

        @Override
        public int getItemCount() {
            return dirList.size();
        }

        /**
         * Returns the previously selected row to white before another row turns blue.
         */
        public void setLast_press_View() {
            if (last_listView == null)
                return;
            else {
                last_listView.setBackgroundColor(Color.WHITE);
            }

        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView folder_icon;
            private TextView folder_name;

            private ViewHolder(@NonNull View itemView) {
                super(itemView);
                folder_icon = (ImageView) itemView.findViewById(R.id.fd_Icon1);
                folder_name = (TextView) itemView.findViewById(R.id.folder_tv);
                itemView.setOnClickListener(v -> {
                    final int i = getAdapterPosition();
                    // Selection is exclusive: every item is cleared before the tapped one is
                    // marked.
                    if (!dirList.get(i).isSelected()) {
                        for (FileItem f : dirList) {
                            f.setSelected(false);
                        }
                        dirList.get(i).setSelected(true);
                        setLast_press_View();
                        v.setBackgroundColor(Color.BLUE);
                        setUserSelectDirPath(dirList.get(i).getPath());
                        // getBackupDirPath inside this log call also creates the folder if it does
                        // not exist.
                        Log.i("path", "Set the Directory to => " + String.valueOf(getBackupDirPath(dirList.get(i).getPath())));
                        last_listView = v;
                    } else {
                        // listFile replaces the adapter with the chosen folder's subfolders, so
                        // nothing is selected in the new list.
                        listFile(new File(dirList.get(i).getPath()));
                        Log.i("path", "List Got clicked in Position" + getAdapterPosition());
                    }
                });
            }
        }
    }

}
