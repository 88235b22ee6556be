/*
 * Turns picture uploads reported by the capture data controller into ongoing status-bar
 * notifications, each with a thumbnail and a progress bar. onCreate registers NotifyReceiver for
 * the SERVICE_SIGN action and subscribes a listener to the controller. Status changes to uploading
 * add a notice, while finished, not-uploaded or deleted pictures cancel it. Progress changes are
 * rebroadcast as SERVICE_SIGN intents, which the receiver turns into progress-bar updates. Three
 * maps keyed by picture id hold the notification id, the Notification object and its thumbnail;
 * addNotice fills all three together, and deleteNotice and clear empty them.
 */
package com.jalsaRex.Toolkit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.evmeTra.R;
import com.lib.camera.CaptureInfo;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.Graphics.ImageToolkit;
import com.jalsaRex.Activites.CapturePreviewActivity;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.OperationCodes;

import java.util.HashMap;
import java.util.Iterator;

public class PicSendNotifaction extends Service 
{
	EvmeTraApplication app = null;
	CaptureDataController controller = null;
	NotificationManager manager;
	/**
	 * Picture id to notification id; whether a key is present decides if a picture already has a
	 * notice.
	 */
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	/**
	 * The posted Notification objects, kept so a progress update can edit the same contentView and
	 * re-post it under the same id.
	 */
	private HashMap<String, Notification> noticeMap = new HashMap<String, Notification>();
	/**
	 * Thumbnails shown in the notices; they are recycled when their notice is removed.
	 */
	private HashMap<String, Bitmap> pics = new HashMap<String, Bitmap>();
	
	/**
	 * Each new notice takes the current value and then increments it, so the first notice is 0 and
	 * the second is 1; being static, the count carries over to later instances in the same
	 * process.
	 */
	private static int noticeId = 0;
	private NotifyReceiver receiver = null;
	private ControlListener sendListener = null;
	
	/**
	 * Values of the "type" extra that NotifyReceiver switches on.
	 */
	private static final int code_add = 0;
	private static final int code_delete = 1;
	private static final int code_progress = 2;
	
	
	
	/**
	 * Action string used both to register the receiver and to send the progress broadcasts.
	 */
	public final static String SERVICE_SIGN = "pic_send";
	
    @Override
    public void onCreate() 
    {    	
        app = (EvmeTraApplication) this.getApplication();
    	manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);	
    	receiver = new NotifyReceiver();
    	// Must run after app is set on the line above, because it finds the controller through it.
    	initSendListener();
    	
    	IntentFilter filter = new IntentFilter(SERVICE_SIGN);
    	// Without this registration the progress broadcasts sent by the listener would never reach
    	// NotifyReceiver.
    	this.registerReceiver(receiver, filter);
        super.onCreate();
    }
    
	@Override
	public boolean onUnbind(Intent intent) 
	{
		unregisterReceiver(receiver);
		return super.onUnbind(intent);
	}

	public void initSendListener()
    {
    	// The listener below is stored in sendListener so that onDestroy can remove the same
    	// instance.
    	controller = (CaptureDataController) app.controllers.getController(CaptureDataController.class);
    	
    	try 
		{
			controller.addExcuteListener(sendListener = new ControlListener()
			{
				@Override
				public void onExcuteResult(ExcuteResult result) 
				{
					if(result.optCode == OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged)
					{
						CaptureInfo info = (CaptureInfo) result.getValue("capInfo");
						
						// Repeated uploading events for a picture that already has a notice are
						// ignored; addNotice repeats this check.
						if(map.containsKey(info.id) && info.status == CaptureInfo.Status_uploadding )
						{
							// notice already shown for this picture
						}
						else
						{
							Log.v("notification" ,  "item status: " + info.id + " --> " + info.status);
							
							Intent intent = new Intent(SERVICE_SIGN);
							setIntentInfo(intent, info);
							
							// Statuses other than the three tested here change nothing.
							if(info.status == CaptureInfo.Status_uploadding )
							{
								addNotice(intent);
							}
							else if(info.status == CaptureInfo.Status_unUpload || info.status == CaptureInfo.Status_uploaded)
							{
								intent.putExtra("type", code_delete);
								deleteNotice(info.id);
							}
						}
					}
					else if(result.optCode == OperationCodes.CaptureDataController.optCode_netPicDeleted)
					{
						// Deletion results carry the picture under "info", whereas status changes
						// use "capInfo".
						CaptureInfo info = (CaptureInfo) result.getValue("info");
						
						deleteNotice(info.id);
					}
					else if(result.optCode == OperationCodes.CaptureDataController.optCode_netPicProgressChanged)
					{
						CaptureInfo info = (CaptureInfo) result.getValue("info");
						int progress = (Integer) result.getValue("progress");
						
						// Progress is forwarded only for pictures with a notice, and it goes out
						// as a broadcast so that NotifyReceiver applies it.
						if(map.containsKey(info.id))
						{
							Intent intent = new Intent(SERVICE_SIGN);
							intent.putExtra("type", code_progress);				
							intent.putExtra("progress", progress);
							setIntentInfo(intent, info);						
							sendBroadcast(intent);
						}
					}	
				}
			});
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
	
	public void setIntentInfo(Intent intent, CaptureInfo info)
	{
		if(intent != null && info != null)
		{
			intent.putExtra("id", info.id);
			// The title is "community name" + " " + "picture name", so "A" and "p1" give "A p1";
			// the sending prefix is inserted only after the title is taken, so the title never
			// contains it.
			StringBuffer sb = new StringBuffer();
			sb.append(controller.getCaptureInfoMap().getCommunityName(info.belongTo));
			sb.append(" ");
			sb.append(info.name);
			intent.putExtra("title", sb.toString());
			
			sb.insert(0, this.getString(R.string.senddingPic));
			intent.putExtra("notice", sb.toString());
			intent.putExtra("path", info.path);
			intent.putExtra("name", info.name);
			intent.putExtra("belongTo", info.belongTo);
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onDestroy() 
	{
		this.unregisterReceiver(receiver);
		controller.removeListener(sendListener);
		// Cancels every notice and recycles the thumbnails after detaching from the controller, so
		// that no callback recreates a notice.
		clear();
		
		super.onDestroy();
	}
	
	public static void start(Context context)
	{			
		Intent intent = new Intent();
		intent.setClass(context, PicSendNotifaction.class);
		context.startService(intent);
	}
	
	public void clear()
	{
		// Cancels each tracked notice and recycles its thumbnail before all maps are emptied.
		Iterator<String> iter = map.keySet().iterator();
		while(iter.hasNext())
		{
			String key = iter.next();
			int id = map.get(key);
			manager.cancel(id);
			
			Bitmap pic = pics.remove(key);
			if(pic != null)
				pic.recycle();
		}
		map.clear();
		noticeMap.clear();
		System.gc();
	}
	
	public static void stop(Context context)
	{
		Intent intent = new Intent();
		intent.setClass(context, PicSendNotifaction.class);
		context.stopService(intent);
	}
	
	private  void initPaddingIntent(Intent intent, String picId, String title)
	{
		if(intent != null)
		{
			// CLEAR_TOP brings an existing CapturePreviewActivity to the front by closing the
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			if(picId != null && controller != null)
			{
				// If the picture can't be found, or picId or controller is null, the intent
				// carries only the flag and no preview extras.
				CaptureInfo info = controller.getSenndinPic(picId);
				if(info != null)
				{
					intent.putExtra(CapturePreviewActivity.key_id_comm, info.belongTo);
					intent.putExtra(CapturePreviewActivity.key_id_pic,  info.id);
					intent.putExtra(CapturePreviewActivity.key_path_img, info.path);
					intent.putExtra(CapturePreviewActivity.key_title, title);
				}
			}		
		}
	}
	
	private void deleteNotice(String id)
	{
		Log.v("notification", "delete: " + id + " , map: " + map + " , ----> " + this);
		// A null or unknown id does nothing, so repeated deletes are harmless.
		if(id != null && map.containsKey(id))
		{
			int nid = map.remove(id);
			noticeMap.remove(id);
			
			manager.cancel(nid);
			
			Bitmap pic = pics.remove(id);
			if(pic != null)
			{
				pic.recycle();
			}
		}
	}

	public void addNotice(Intent intent)
	{
		Log.v("notification", "add notice: " + intent);
		if(intent != null)
		{
			String id = intent.getStringExtra("id");
			String title = intent.getStringExtra("title");
			String notice = intent.getStringExtra("notice");
			String path = intent.getStringExtra("path");
			// setIntentInfo puts no progress extra, so this reads the default of 0 on the add
			// path.
			Integer progres = intent.getIntExtra("progress",0);
			
			Log.v("notification", "add notice param: " + id + " , "  + map.containsKey(id));
			Log.v("notificationProgress", "progress: " +  progres);
			// A picture gets at most one notice; later calls for the same id change nothing.
			if(!map.containsKey(id))
			{
				Notification notification = new Notification(R.drawable.icon_noticebar,
						notice,
						System.currentTimeMillis());
				
				// Ongoing notices are not removed by the user's clear-all action.
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				
				// This thumbnail is stored in pics and recycled when the notice is removed.
				Bitmap bmp = ImageToolkit.createScaledBitmapSamllerThan(path, 80, 80);
				
				Intent notificationIntent = new Intent(app, CapturePreviewActivity.class);
	 			initPaddingIntent(notificationIntent, id, title);

	 			// The request code equals the notice id, so each picture's PendingIntent keeps its
	 			// own extras under FLAG_UPDATE_CURRENT.
	 			PendingIntent contentIntent = PendingIntent.getActivity(this, noticeId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
	 			 			
				notification.setLatestEventInfo(app, "", notice, contentIntent);					
				// Replacing contentView swaps in the custom layout, while keeping the
				// contentIntent set just above.
				notification.contentView = new RemoteViews(getPackageName(), R.layout.notice_send);					
				notification.contentView.setTextViewText(R.id.txt_info, title);
				notification.contentView.setImageViewBitmap(R.id.imageView, bmp);

				manager.notify(noticeId, notification);
				
				// noticeId is recorded before it is incremented, so the map holds the id that was
				// actually posted.
				map.put(id, noticeId);
				pics.put(id,  bmp);
				noticeMap.put(id, notification);
				noticeId++;
				
			}
		}
	}
		
	public class NotifyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing type reads as -1, which matches no branch.
			int type = intent.getIntExtra("type", -1);
			String id = intent.getStringExtra("id");
			String title = intent.getStringExtra("title");
			Integer progres = intent.getIntExtra("progress", 0);
			
			if(type == code_add)
			{				
			}
			else if(type  == code_delete)
			{
				if(map.containsKey(id))
				{
					int nid = map.remove(id);
					noticeMap.remove(id);
					
					manager.cancel(nid);
				}
			}
			else if(type ==  code_progress)
			{	
				if(map.containsKey(id))
				{
					Notification notification = noticeMap.get(id);
					int nid = map.get(id);
					
					Intent notificationIntent = new Intent(app, CapturePreviewActivity.class);
		 			initPaddingIntent(notificationIntent, id, title);
		 			
		 			// The bar has a maximum of 100, so a progress of 45 shows as 45 of 100.
		 			notification.contentView.setProgressBar(R.id.progressBar, 100, progres ,false);
		 			// Using nid as the request code targets the same PendingIntent slot that
		 			// addNotice created, and re-notifying with nid replaces the shown notice
		 			// instead of adding another.
		 			notification.contentIntent = PendingIntent.getActivity(PicSendNotifaction.this, nid, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					manager.notify(nid, notification);
				}
			}
		}
	};
}
