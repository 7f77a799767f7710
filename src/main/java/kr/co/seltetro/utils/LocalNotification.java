/*
 * Local notifications: SendNotification and the cancel methods form the game-facing API, act on
 * the LocalNotificationManager singleton and save its list to file after every change. As a
 * broadcast receiver, the class reposts all stored alarms after a reboot, and when an alarm fires
 * it shows the notification and drops that entry from the stored list.
 */
package kr.co.seltetro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alberex.momatr.MoodoMarble;

import java.io.UnsupportedEncodingException;

public class LocalNotification extends BroadcastReceiver{
	
	public static final String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";
	private static final String GMB_DEFAULT_CHANNEL_ID = "LocalPush";
	/**
	 * Splits value into four bytes, most significant first; e.g. 0x1F600 gives {0x00, 0x01, 0xF6,
	 * 0x00}, the big-endian UTF-32 form of that code point.
	 */
	public static byte[] intToByteArray(int value) {
	    byte[] byteArray = new byte[4];  
	    byteArray[0] = (byte)(value >>> 24);
	    byteArray[1] = (byte)(value >>> 16);
	    byteArray[2] = (byte)(value >>> 8);
	    byteArray[3] = (byte)value;
	    return byteArray;
	}	
	public static void SendNotification(int pushID, long notiTime, String title, String message,
	        boolean bIsEmoji) {
		// Any earlier notification with this pushID is cancelled before the message check, so a
		// null or empty message just cancels.
		CancelNotification(pushID);
		
	    if (message == null || message.equals("")) {
			return ;
		}
        Log.d("MOMA","SendNotification notiTime : pushID : , notiTime : , title : , message : " 
        			+ pushID + notiTime + title  + message);
		// A '#' that is not followed by 8 hex digits is left as it is. The
		// replace also changes every identical "#xxxxxxxx" later in the string.
		if (bIsEmoji) {
			// '#' 뒤의 16진수 8자리를 UTF-32 문자로 치환
			for (int j = 0; j < message.length(); j++) {
				// The bound keeps substring(j + 1, j + 9) inside the string; e.g. a '#' at index 3
				// needs a length of at least 12.
				if (message.charAt(j) == '#' && j + 9 <= message.length()) {
					String _temp = message.substring(j + 1, j + 9);
					Log.d("MOMA","SendNotification _temp " + _temp);
					byte[] temp;
					try {
						// Eight hex digits above 7FFFFFFF overflow int and throw, so such a
						// sequence is skipped like non-hex text.
						temp = intToByteArray(Integer.parseInt(_temp.substring(0),16));
					} catch (NumberFormatException e) {
						continue;
					}
					
					try {
						// Java's UTF-32 decoder reads bytes without a byte-order mark as
						// big-endian, so "#0001F600" becomes the single character U+1F600. After
						// the replace the string is shorter and the scan goes on from the next
						// index.
						String byteToString = new String(temp, "UTF-32");			
						message = message.replace(message.substring(j + 0, j + 9), byteToString);
						Log.d("MOMA","SendNotification byteToString " + byteToString);						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}		
			}
		}
			
	    // notiTime is in seconds; e.g. 60 sets the alarm 60000 ms from now in wall-clock time.
	    long triggerAtMillis = System.currentTimeMillis() + (notiTime * 1000);
        // Passing null makes a first-time creation fall back to Gateway's activity, so this needs
        // Gateway.onCreate to have run.
        LocalNotificationManager mInstance = LocalNotificationManager.GetInstance(null);
        mInstance.ScheduleNotification(pushID, triggerAtMillis, title, message);
        mInstance.WriteNotifyListFile();

	}
	
	public static void CancelNotification( int requestCode ) {
        LocalNotificationManager mInstance = LocalNotificationManager.GetInstance(null);
        mInstance.CancelNofitication(requestCode);
        mInstance.WriteNotifyListFile();
	}
	
	public static void CancelNotifications() {
        LocalNotificationManager mInstance = LocalNotificationManager.GetInstance(null);
        mInstance.CancelAllNotifications();
        mInstance.WriteNotifyListFile();
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) {
        
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { // if device rebooted
	           LocalNotificationManager mInstance = LocalNotificationManager.GetInstance(context);
	           // Alarms do not survive a reboot, so every stored entry is reposted; with true,
	           // past-due entries are kept and fire shortly after boot.
	           mInstance.RegisterAllNotications(true);
	           mInstance.WriteNotifyListFile();
	       
	    } else if (intent.getAction().equals(ACTION_NOTIFICATION)) { // if notification was fired
	           int m_nCode = intent.getIntExtra("request_code_value", -1);
	            String title = intent.getStringExtra("title_value");
	            String message = intent.getStringExtra("message_value");
	            generateLocalNotification(context, m_nCode, title, message);
	            
	            LocalNotificationManager mInstance = LocalNotificationManager.GetInstance(context);
		        // Once shown, the entry is removed and the file is rewritten, so it is not
		        // reposted after the next reboot.
		        mInstance.RemoveNotifyList(m_nCode);
		        mInstance.WriteNotifyListFile();

        }
    }
	
	/**
	 * The int parameter named message is the notification id passed to notify, so a new
	 * notification with the same code replaces the one on screen. Any exception is swallowed and
	 * nothing is shown.
	 */
	public static void generateLocalNotification(Context mContext, int message,String title, String mess) {
		long when = System.currentTimeMillis();
		try
		{
			NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
	   	     NotificationChannel channel = notificationManager.getNotificationChannel(GMB_DEFAULT_CHANNEL_ID);
	   	     // From Android 8 a notification needs a channel, so the LocalPush channel is created
	   	     // when it is missing.
	   	     if (channel == null) {
	   	    	 CharSequence name = GMB_DEFAULT_CHANNEL_ID;
	                NotificationChannel mChannel = new NotificationChannel(
	                		GMB_DEFAULT_CHANNEL_ID,
	                        name,
	                        NotificationManager.IMPORTANCE_DEFAULT);
	                notificationManager.createNotificationChannel(mChannel);
	   	     }
	        }        
			String titleMes = title;
	          if (title == null) {
	              titleMes = MoodoMarble.GetAppName();
	          }

			Intent notificationIntent = new Intent(mContext, MoodoMarble.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
			// PendingIntent that reopens MoodoMarble; SINGLE_TOP reuses the instance if it is
			// already on top.
			PendingIntent contentPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
			        PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,GMB_DEFAULT_CHANNEL_ID)
                          .setContentTitle(titleMes)
                          .setContentText(mess)
                          .setOnlyAlertOnce(true)
                          .setAutoCancel(true)
                          .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                          .setContentIntent(contentPendingIntent)
                          .setWhen(when);
          // From Lollipop a separate push icon is the small icon and the app icon becomes the
          // large bitmap; earlier versions use the app icon as the small icon.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
              //icon appears in device notification bar and right hand corner of notification
        	  builder.setColor(0x8000);
        	  Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), MoodoMarble.GetAppIcon());
        	  builder.setLargeIcon(bm);
        	  builder.setSmallIcon(MoodoMarble.GetPushIcon());
          } else {
              builder.setSmallIcon(MoodoMarble.GetAppIcon());
          }
          builder.setDefaults(Notification.DEFAULT_ALL);
          Notification notification = builder.build();
			
			notificationManager.notify(message, notification);
		}
		catch(Exception e)
		{
			
		}
		

    }
}
