/*
 * Receives Firebase Cloud Messaging tokens and data messages. A new token is saved to the app's
 * private preferences when it differs from the stored one. It is also copied to the static
 * FCM_REGISTRATION_ID and, if m_reg_param is set, into that record. Each data message's alert text
 * and fields are parsed into an AlarmNotifyInfo, queued with NotificationService and shown as a
 * high-priority notification. The screen is then briefly woken.
 */
package jalronia.tw.com.deeplet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;


public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessagingService.class.getSimpleName();

    /**
     * Latest token seen by this process; empty until onNewToken runs.
     */
    public static String FCM_REGISTRATION_ID = "";

    private PowerManager m_powerManager;
    private PowerManager.WakeLock m_wakeLock;
    private static final int EMPTY = 99;

    private static final String STR_ALERT = "alert";
    private static final String STR_CTRLPORT = "CtrlPort";
    private static final String STR_DVRURL = "DVRURL";
    private static final String STR_FOCUSCH = "FocusCh";
    private static final String STR_FALG = "Flag";
    private static final String STR_TYPE = "Type";
    private static final String STR_QRCODE = "QRCode";
    private static final String STR_PRERECORDTIME = "PreRecordTime";
    private static final String STR_POSTRECORDTIME = "PostRecordTime";

    /**
     * Registration record that updateToken keeps in step with the latest token; while it is null,
     * updates are skipped.
     */
    public static Reg_AlarmNotify_Param m_reg_param = null;

    @Override
    public void onNewToken(String registration_id) {
        super.onNewToken(registration_id);

        String oldToken = loadRegIdInPref();
        // A stored empty value equals only an empty token, so in practice the token is written
        // whenever it changes.
        if (oldToken.isEmpty() || !oldToken.equals(registration_id)) {
            saveRegIdInPref(registration_id);
        }

        Log.e(TAG, " refresh token: " + registration_id);

        sendRegistrationToServer(registration_id);
    }

    public void sendRegistrationToServer(String registration_id)
    {
        FCM_REGISTRATION_ID = registration_id;
        updateToken(registration_id);
    }

    public void saveRegIdInPref(String registrationId)
    {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit();
        editor.putString("KEY_FCMToken", registrationId);
        // commit writes synchronously, so loadRegIdInPref sees the new value at once.
        editor.commit();
    }

    public String loadRegIdInPref()
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        return settings.getString("KEY_FCMToken" , "");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null){
            return;
        }

        // Only the data payload is used here.
        if (remoteMessage.getData() != null){
            Map<String, String> map = remoteMessage.getData();
            sendNotification(map);

        }

    }

    private void sendNotification(Map<String, String> data) {
        String strAlert = data.get(STR_ALERT);
        // Words are counted from the end of the alert text to find the channel, time and date.
        String[] words = strAlert.split(" ");

        PendingIntent pendingIntent = null;
        // Chooses what a tap opens: EmptyActivity while MapCtrl reports running, otherwise
        // EnterView.
        if(MapCtrl.GetIsRunning())
        {
            Intent intent = new Intent(getApplicationContext(), EmptyActivity.class);
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), EMPTY, intent, 0);
        }
        else
        {
            Intent intent = new Intent(this, EnterView.class);
            pendingIntent = PendingIntent.getActivity(this, 0 /*request code*/, intent, 0);
        }

        AlarmNotifyInfo alarmNotifyInfo = new AlarmNotifyInfo();
        try {
            // The device name is everything before the last two commas of the alert text.
            String tmp = strAlert.substring(0, strAlert.lastIndexOf(","));
            // Example: for "Lobby, event, tail", tmp is "Lobby, event" and the name is "Lobby".
            // With fewer than two commas, lastIndexOf returns -1 and substring throws into the
            // catch below.
            alarmNotifyInfo.m_device_name = tmp.substring(0, tmp.lastIndexOf(","));

            alarmNotifyInfo.m_ctrl_port = Integer.parseInt(data.get(STR_CTRLPORT));
            alarmNotifyInfo.m_device_url = data.get(STR_DVRURL);
            // FocusCh becomes a one-bit mask in the first element: FocusCh 2 gives 1 << 2 = 4.
            alarmNotifyInfo.m_ch_bits[0] = 1 << Integer.parseInt(data.get(STR_FOCUSCH));
            alarmNotifyInfo.m_flag = Integer.parseInt(data.get(STR_FALG));
            alarmNotifyInfo.m_type = Integer.parseInt(data.get(STR_TYPE));
            // The fifth word from the end is a 1-based channel stored 0-based, so "3" becomes 2.
            alarmNotifyInfo.m_alarm_ch = Integer.parseInt(words[words.length - 5]) - 1;

            // The second-to-last word is the time with a trailing comma: "12:30:45," gives hour
            // 12, minute 30 and second 45.
            tmp = words[words.length - 2].replace(",", "");
            alarmNotifyInfo.m_hour = Short.parseShort(tmp.split(":")[0]);
            alarmNotifyInfo.m_minute = Short.parseShort(tmp.split(":")[1]);
            alarmNotifyInfo.m_second = Short.parseShort(tmp.split(":")[2]);

            // The last word is year/month/day; its period is removed before splitting on slashes.
            tmp = words[words.length - 1].replace(".", "");
            alarmNotifyInfo.m_year = Short.parseShort(tmp.split("/")[0]);
            alarmNotifyInfo.m_month = Short.parseShort(tmp.split("/")[1]);
            alarmNotifyInfo.m_day = Short.parseShort(tmp.split("/")[2]);

            alarmNotifyInfo.m_receive_time = System.currentTimeMillis();
            alarmNotifyInfo.m_focus_camera_ch = Integer.parseInt(data.get(STR_FOCUSCH));

            alarmNotifyInfo.m_pre_record_sec = Integer.parseInt(data.get(STR_PRERECORDTIME));
            alarmNotifyInfo.m_post_playback_sec = Integer.parseInt(data.get(STR_POSTRECORDTIME));
            alarmNotifyInfo.m_qr_code = data.get(STR_QRCODE);
            if (alarmNotifyInfo.m_qr_code == null) {
                alarmNotifyInfo.m_qr_code = "";
            }

            Random random = new Random();
            // Random ID for this alarm; nothing checks it for duplicates.
            alarmNotifyInfo.m_notify_Id = random.nextInt();

        } catch (Exception e) {
            // A parse failure is logged, and the info, filled only up to the failing step, is
            // still queued and shown below.
            Log.i("GCM", "alarmNotify parse error=" + e.getStackTrace() + " - " + e.getMessage());
        }

        NotificationService.putAlarmNotify(alarmNotifyInfo);

        // The title resource depends on the parsed flag and type.
        int resId = ActivityCommonAction.getNotificationResID(alarmNotifyInfo.m_flag, alarmNotifyInfo.m_type, true);

        String channelId = "alarm_notification_1";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setTicker(strAlert)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(ActivityCommonAction.getResString(resId))
                .setContentText(strAlert)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not reset settings the user changed,
            // so this can run for every message.
            NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.STR_ALARM_NOTIFY),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getResources().getString(R.string.STR_ALARM_NOTIFY));
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); // Hide sensitive content on the lock screen.
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed ID 0, so each alarm notification replaces the one before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        m_powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired and released at once: ACQUIRE_CAUSES_WAKEUP turns the screen on, and
        // ON_AFTER_RELEASE leaves it on for the normal timeout after release.
        m_wakeLock = m_powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "giraffe:INFO");
        m_wakeLock.acquire();
        m_wakeLock.release();

    }


    /**
     * The length is the token's byte count in the platform default charset, cast to short.
     */
    public static void updateToken(String token) {
        if (m_reg_param != null) {
            m_reg_param.token = token;
            m_reg_param.token_length = (short) token.getBytes().length;
        }
    }

}
