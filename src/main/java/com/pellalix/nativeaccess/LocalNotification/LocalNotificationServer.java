/*
 * Keeps a list of local notification entries, saved in private files, and schedules them one alarm
 * at a time through AlarmManager. Each alarm intent is aimed back at this service. A start command
 * carries either a whole new list, which is sorted so its earliest entry can be scheduled, or,
 * with flag 1, the details of a fired alarm. A fired alarm is shown as a notification, and then
 * the next entry is scheduled. sendPendingIntentRepead sets an alarm for an entry, and pushNext
 * then removes that entry or moves a recurring one to its next time, using the shared data, code
 * and lastSchedTimestamp. State is saved after each start command and on destroy.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class LocalNotificationServer extends Service {
	private AlarmManager alarmManager;
	private PowerManager.WakeLock wakeLock;
	private NotificationManager notificationManager;
	/**
	 * The pending entries, sorted by timestamp before each scheduling step. Null until a list is
	 * read from file or received.
	 */
	public ArrayList<MyData> data;
	/**
	 * The next notification id. It starts at 100, grows by one per scheduled alarm, and is saved
	 * under codename so ids stay distinct across restarts.
	 */
	private int code = 100;
	/**
	 * Timestamp of the last alarm set. Entries at or before it are not scheduled again.
	 */
	private long lastSchedTimestamp = 0;
	private Context context;
	private final String filename="localNotificatonObj";
	private final String codename="codename";
	private final String LSTname="LSTname";
	private final static String CHANNEL_ID_LOCATION = "NotificationServer";

	@SuppressLint("InvalidWakeLockTag")
	@Override
	public void onCreate() {
		Log.d("localnoti","service oncrate");
		context =  getApplicationContext();
		// Restores the list, code and lastSchedTimestamp before any start command is handled.
		readAllData();
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//获取wakeLock电源锁
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Held only while onStartCommand processes an intent.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "LocalNotificationServer");
		//初始化 notificationManager
		notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
		initChannel();
	}

	//版本兼容
	private void initChannel() {
		// From Android O a channel is needed, and the service is moved to the foreground with
		// notification id 1 and no content.
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID_LOCATION, "LocalNotificationServer", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID_LOCATION).build();
			startForeground(1, notification);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("localnoti","service onbind");
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		Log.d("localnoti","service onstartCommand");
		wakeLock.acquire();

		// A START_STICKY restart can deliver a null intent, leaving only the state restored in
		// onCreate.
		if (intent  != null ) {
			//每次都接受全部的 反序列化的 数据
			getParceData(intent);
			//每次 接收到 具体某一个数据的时候 或者数据移除的时候 也要更新
			getNotificationData(intent);
			saveAllData();
		}
		wakeLock.release();

		return START_STICKY;
	}
    
    private void getParceData(Intent intent){
        //得到序列化的 数据
        DataParcelable dataParcelable = intent.getParcelableExtra("DataParcelable");
        // A DataParcelable extra replaces the whole list and clears lastSchedTimestamp, so earlier
        // alarms no longer block the new entries.
        if (dataParcelable!=null){
            //数据情况 data初始化 和 报警更新
            lastSchedTimestamp=0;
            if (dataParcelable.data==null) return;
            data=dataParcelable.data;
            sort(data);
            if (data.size() >= 1) {
                pushNext(data.get(0));
            }
        }
    }
    
	private void getNotificationData(Intent intent){
		//是否接受到了  某一个数据
		int flag = intent.getIntExtra("flag", 0);
		//得到当前的具体数据
		if (flag == 1) {
			String title = intent.getStringExtra("title");
			String body = intent.getStringExtra("body");
			String type = intent.getStringExtra("type");
			int id = intent.getIntExtra("id", 0);
			String pk = intent.getStringExtra("package");
			// Any missing field, or an id of 0, drops the alarm without showing a notification or
			// scheduling the next entry.
			if (title == null || body == null || type == null || id==0 || pk==null){
				return;
			}
			showNotification(title, body, type,pk,id);
	  	//data 初始化 并且消除 已经通知的数据 之后发送下一个数据
			sort(data);
			// Schedules the earliest remaining entry. A recurring entry that just fired was
			// already moved forward by pushNext when its alarm was set.
			if (data.size() >= 1) {
				pushNext(data.get(0));
			}
		}else {
				test_show("flag!=1");
		}
	}
	/*
	 * 跳过5分钟内的数据，调度第一个更晚的数据
	 * */
	public void recivedData() {
		if (data == null) return;
		sort(data);
    long nowtime = System.currentTimeMillis();
    long interval = 1000 * 60 * 5;
    //结束循环的两种可能
    // 2.遍历完所有数据
    // 1.找到时间超过当前时间5分钟的数据
    int index=0;
    // Example: the time is T and entries are due at T+2min and T+20min. The first falls within
    // 300000 ms, so index moves to 1 and the T+20min entry is pushed. If every entry falls within
    // the window, nothing is pushed.
    while(index<data.size()){
      long timestamp=data.get(index).timestamp;
      if (timestamp<=nowtime+interval){
          index++;
      }else {
          if (data.size()>=1)
		          pushNext(data.get(index));
          break;
      }
    }
}
	
	/**
	 * Writes the list, code and lastSchedTimestamp to three private files.
	 */
	public  void saveAllData(){
		writeFileList(filename,data);
		writefile(codename,String.valueOf(code));
		writefile(LSTname,String.valueOf(lastSchedTimestamp));

	}
	
	public void readAllData(){
		 data=readFile(filename);
		 String ccode=readfile(codename,context);
		  if(ccode!=null){
		  	 code=Integer.valueOf(ccode);
		  }
		String clst=readfile(LSTname,context);
		if(clst!=null){
			lastSchedTimestamp=Long.valueOf(clst);
		}
	}


	//获取 本地通知需要的数据
	private void pushNext(MyData d) {
		if (d == null) return;
		long due = d.timestamp;
		sendPendingIntentRepead(d);
		// An overdue entry was rolled forward and pushed there already: moving it again skips a turn.
		if (d.timestamp != due) return;
		// Once scheduled, an entry is removed or moved to its next occurrence. everyDay adds a
		// day, everyWeek adds 604800000 ms (seven days) and test adds ten minutes. once and
		// unknown types are removed.
		switch (d.type) {
			case "once":
				data.remove(d);
				break;
			case "everyDay":
				d.timestamp += AlarmManager.INTERVAL_DAY;
				break;
			case "everyWeek":
				d.timestamp += 604800000;
				break;
			case "test":
			    d.timestamp+=1000*60*10;
			break;
			default:
				data.remove(d);
				break;
		}
	}
	//通过 lastSchedTimestamp 避免重复调度
	private void sendPendingIntentRepead(MyData d){
		// This guard also stops the recursive rescheduling below from setting a second alarm for
		// an entry already given to AlarmManager.
		if (d.timestamp <= lastSchedTimestamp){
			test_show("d.timestamp <= lastSchedTimestamp");
			return;
		}
		long nowtime = System.currentTimeMillis();
		if (d.timestamp<=nowtime){
			test_show("timestamp<=nowtime");
			//过期了
			if (d.type.equals("everyDay")){
				// The number of whole periods missed, plus one, puts the entry in the future. For
				// example, 1.5 days overdue gives s=2 and a new time half a day ahead.
				int s=(int)((nowtime-d.timestamp)/AlarmManager.INTERVAL_DAY)+1;
				test_show("s="+s);
				d.timestamp+=s*AlarmManager.INTERVAL_DAY;
			}else if (d.type.equals("everyWeek")){
		    int s=(int)((nowtime-d.timestamp)/604800000)+1;
		    d.timestamp+=s*604800000L;
			   }else {
			   //once
          test_show("once <=nowtime");
					// Every other type, test included, is dropped when overdue.
					data.remove(d);
			}
				// No alarm is set for an overdue entry. Instead the list is re-sorted and the
				// earliest entry goes back through pushNext.
				sort(data);
		     	if (data.size() >= 1) pushNext(data.get(0));
			return;
	}
		
		Intent alarmIntent = new Intent(context,LocalNotificationServer.class);
		alarmIntent.putExtra("title", d.title);
		alarmIntent.putExtra("body", d.body);
		alarmIntent.putExtra("type", d.type);
		// Each alarm takes the next code, so its notification does not replace the last one.
		alarmIntent.putExtra("id", code++);
		alarmIntent.putExtra("flag", 1);
		alarmIntent.putExtra("package",d.pacageName);
		// The fixed request code 1314 with FLAG_CANCEL_CURRENT replaces the previous pending
		// intent. Only one alarm is pending at a time, which is why only the earliest entry is
		// scheduled.
		PendingIntent pendingIntent = PendingIntent.getService(context, 1314,alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// From API 23, setExact asks for delivery at the given time. Older versions use set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//6.0
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, d.timestamp, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, d.timestamp, pendingIntent);
		}
		lastSchedTimestamp = d.timestamp;
		Log.d("localnoti","service sendPendingIntentRepead");
		}
	//会有杀死服务的情况
	@Override
	public void onDestroy() {
		// The service can be killed, so the state is written here as well as after each start
		// command.
		Log.d("localnoti","service ondestroy");
		//保存数据
		saveAllData();
	}

	//排序
	private void sort(ArrayList<MyData> d) {
		// In-place bubble sort, ascending by timestamp. Entries with equal timestamps keep their
		// order.
		if (d == null)return;
		//冒泡排序
		for (int j = d.size(); j > 1; j--) {
			for (int i = 0; i < j - 1; i++) {
				if (d.get(i).timestamp >d.get( i + 1).timestamp) {
					MyData swap = d.get(i);
					d.set(i, d.get(i + 1));
					d.set(i + 1, swap);
				}
			}
		}
	}

	private void showNotification(String title, String content, String type,String packageName,int code) {
		// A tap opens the given package's launch activity. The request code is the notification
		// id, so each notification gets its own PendingIntent.
		Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_ONE_SHOT);
		Notification.Builder notifyB = new Notification.Builder(getApplicationContext());

		notifyB.setContentIntent(pendingIntent);
		notifyB.setContentTitle(title);
		notifyB.setContentText(content);
		notifyB.setTicker(content);
		notifyB.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notifyB.setPriority(Notification.PRIORITY_MAX);
		}

		notifyB.setDefaults(Notification.DEFAULT_SOUND);

		Resources resources = context.getResources();
		// Looks up a drawable named app_icon in the given package; 0 means none was found.
		int icon = resources.getIdentifier("app_icon","drawable",packageName);

		if (icon==0){
			//小标 默认
			try {
				// Falls back to the package's application icon. The cast fails for icons that are
				// not a BitmapDrawable, and the catch then uses the system default icon.
				Bitmap bmp = ((BitmapDrawable)context.getPackageManager().getApplicationIcon(packageName)).getBitmap();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					//6.0
					Icon ic = Icon.createWithBitmap(bmp);
					notifyB.setSmallIcon(ic);
				} else {
					notifyB.setSmallIcon(android.R.drawable.sym_def_app_icon);
				}
				notifyB.setLargeIcon(bmp);
			}catch (Exception e){
				notifyB.setSmallIcon(android.R.drawable.sym_def_app_icon);
			}
		}else {
			notifyB.setSmallIcon(icon);
			Bitmap bmpIC = BitmapFactory.decodeResource(resources, icon);
			notifyB.setLargeIcon(bmpIC);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The notification id is the per-alarm code, so earlier notifications stay visible
			// instead of being replaced.
			notificationManager.notify(code, notifyB.build());
		} else {
			notificationManager.notify(code,notifyB.getNotification());
		}
	}

	/*****************************文件存储*******************************/

	private ArrayList<MyData> readFile(String fileName) {
		ArrayList<MyData> data1;
		try {
			// Any failure, including no saved file on first run, returns null and leaves data
			// null.
			FileInputStream fi = context.openFileInput(fileName);
			ObjectInputStream oi = new ObjectInputStream(fi);
			data1 = (ArrayList<MyData>) oi.readObject();
			oi.close();
		} catch (Exception ee) {
			Log.d("localnoti","service read file faild");
			return null;
		}
		return data1;
	}


	private void writeFileList(String fileName, ArrayList<MyData> data1) {
		FileOutputStream fo = null;
		try {
			fo = context.openFileOutput(fileName ,MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fo);
			// Java serialization needs every entry to be serializable. A failure is only logged.
			os.writeObject(data1);
			os.close();
		} catch (Exception e) {
			Log.d("localnoti","service save file faild" + e.getMessage());
		}

	}
	/**********************************************************************/

	public boolean writefile(String fname, String fvalue) {
		FileOutputStream fo;
		try {
			fo = context.openFileOutput(fname ,MODE_PRIVATE);
			// Uses the platform default charset, the same one readfile's InputStreamReader uses.
			fo.write(fvalue.getBytes());
			fo.flush();
			fo.close();
		} catch (Exception e) {
			Log.d("localnoti","write failed msg="+e.getMessage());
			return false;
		}
		return true;
	}

	public String readfile(String fname,Context context) {
		StringBuilder sb=new StringBuilder();
		try {
			char[] buff=new char[1024];
			InputStreamReader inputreader=new InputStreamReader(context.openFileInput(fname));
			int charnum=0;
			// Reads in 1024-character chunks until read returns -1.
			while((charnum=inputreader.read(buff,0,1024))>=0)
			{
				sb.append(buff,0,charnum);
			}
			inputreader.close();
		} catch (Exception e) {
			Log.d("localnoti","service read file faild2"+e.getMessage());
			// A null result makes readAllData keep its default value.
			return null;
		}
		return sb.toString();
	}


	private void test_show(String s){
		Log.e("localnoti",s);
	}
	
	
}
