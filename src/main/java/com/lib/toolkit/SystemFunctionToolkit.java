/*
 * Static Android helpers that launch system screens through intents (browser, SMS, camera, package
 * installer), build and lock dialogs, send a launcher shortcut broadcast, query running services
 * and package info, and end the process. installApk reports failures through createAlertDialog,
 * and checkAndExitSDCardNotExist kills the process from its dialog. The class keeps no state; each
 * method works only from the Context or Activity passed in.
 */
package com.lib.toolkit;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统功能验证
 * 
 *
 */
public class SystemFunctionToolkit
{
	
	/**
	 * 生成一个系统网页浏览窗口
	 */
	public static void showWebBrowser(Context context,String url)
	{
		if(context!=null && url!=null)
		{
			// The URL is not checked. If no app handles it, startActivity throws
			// ActivityNotFoundException, which is not caught here.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}
	
	/**
	 * 弹出一个系统的AlertDialog
	 * @param context 上下文
	 * @param dlg 弹出对话框对象引用，如果不为null，则会先关闭此对话框
	 * @param title 标题
	 * @param text 正文文本
	 * @return
	 */
	public static AlertDialog 
			createAlertDialog(Context context
					,final AlertDialog dlg
					,String title
					,String text
					,boolean... useProcessDialog)
	{
		AlertDialog result = null;
		
		if(context==null)
		{
			result = null;
		}
		else
		{
			if(dlg!=null)
			{///存在旧的对话框索引
				// The old dialog is cancelled before the new one is built, so passing the previous
				// result back in keeps only one dialog open.
				dlg.cancel();
			}
			
			if(useProcessDialog!=null&&useProcessDialog.length>0&&useProcessDialog[0])
			{
				// ProgressDialog extends AlertDialog, so both branches fit the return type.
				// Neither is shown here: the caller must call show().
				result = new ProgressDialog(context);
			}
			else
			{
				result = new AlertDialog.Builder(context).create();
			}
			
			if(title!=null)
			{
				result.setTitle(title);
			}
			
			if(text!=null)
			{
				result.setMessage(text);
			}
		}
		
		return result;
	}
	
	
	public static void shieldDialogBackKey(Dialog dlg)
	{
		if(dlg!=null)
		{
			// This replaces any key listener already set on the dialog. Returning true consumes
			// only the back key, so back cannot dismiss the dialog while other keys pass through.
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) 
				{
					boolean result = false;
					
					if(keyCode==KeyEvent.KEYCODE_BACK)
					{
						result = true;
					}
					
					return result;
				}
			});
		}
	}
	
	
	public static void exitProgram()
	{
		// Ends the process at once; no activity or service lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	
	/**
	 * 创建一个应用程序快捷方式
	 * @param launchAct 设定一个启动Activity对象,用于查找
	 * @param shortcurName 快捷方式的名字，如果设置为null,则会使用桌面上显示的应用程序名字
	 */
	public static void createApplicationShortcut(Activity launchAct,String shortcurName)
	{
		if(launchAct!=null)
		{
			final String ACTION_SHORTCUT = 
					"com.android.launcher.action.INSTALL_SHORTCUT";
			try
			{
				PackageManager pManager = launchAct.getPackageManager();
				String mPackageName = launchAct.getPackageName();
				
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				
				///获得类标识
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				///获取列表
				List<ResolveInfo> mList = pManager.queryIntentActivities(mainIntent,
						PackageManager.GET_ACTIVITIES);
				String appName = null;
				String clsName = null;
				///图标资源id
				int iconID = 0;
				
				ResolveInfo info = null;
				
				// The first launcher activity of this package gives the class name and application
				// icon. If none is found, clsName stays null and no broadcast is sent.
				for(int i=0;i<mList.size();i++)
				{
					info = mList.get(i);
					if(info.activityInfo.packageName.equals(mPackageName))
					{
						///找到应用程序
						if(shortcurName==null)
						{///使用桌面显示名称
							appName = info.loadLabel(pManager).toString();
						}
						else
						{
							appName = shortcurName;
						}
						
						clsName = info.activityInfo.name;
						iconID = info.activityInfo.applicationInfo.icon;
						break;
					}
				}
				
				if(clsName!=null)
				{
					Intent shortcutIntent = new Intent(ACTION_SHORTCUT);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
					// The "duplicate" extra set to false asks the launcher not to add a second
					// copy of an existing shortcut.
					shortcutIntent.putExtra("duplicate", false);
					
					ComponentName com = new ComponentName(mPackageName, clsName);
					Intent mpIntent = new Intent(Intent.ACTION_MAIN).setComponent(com);
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mpIntent);
					
					Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(launchAct, iconID);
					///设置图标
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
					
					launchAct.sendBroadcast(shortcutIntent);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void installApk(Context context,String apkPath)
	{
		if(context!=null)
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				intent.setDataAndType(
						Uri.parse("file://"+apkPath), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				final AlertDialog dlg = 
						createAlertDialog(context, null, "apk installer", "安装apk时发成错误: "+e.getLocalizedMessage()+"\n"+e.getMessage());
				dlg.setButton("OK", (DialogInterface.OnClickListener)null);
				dlg.show();
			}
		}
	}
	
	
	public static List<ActivityManager.RunningServiceInfo> 
			getCurrentAppServiceInfo(Context context)
	{
		List<ActivityManager.RunningServiceInfo> result = null;
		
		if(context!=null)
		{
			// At most 999 services are returned, and only those whose pid equals this process's
			// pid are kept. Services the app runs in other processes are left out.
			List<ActivityManager.RunningServiceInfo> src = 
					((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(999);
			
			result = new ArrayList<ActivityManager.RunningServiceInfo>();
			
			int pid = android.os.Process.myPid();
			
			for(ActivityManager.RunningServiceInfo si:src)
			{
				if(pid==si.pid)
				{
					result.add(si);
				}
			}
		}
		
		return result;
	}
	
	public static List<ActivityManager.RunningServiceInfo> 
				getAllServiceInfo(Context context)
	{
		List<ActivityManager.RunningServiceInfo> result = null;
		
		if(context!=null)
		{
			result = 
					((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(999);
		}
		
		return result;
	}
	
	
	public static boolean isServiceRunning(Context context,Class<?> cls)
	{
		boolean result = false;
		
		// Unlike the methods above, context and cls must be non-null. A match on class name
		// succeeds for a service in any package.
		List<ActivityManager.RunningServiceInfo> src = 
				((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(999);
		String serviceName = cls.getName();
		
		for(ActivityManager.RunningServiceInfo si:src)
		{
			if(si.service.getClassName().equals(serviceName))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	
	public static PackageInfo 
			getPacakgeInfo(Context context)
	{
		PackageInfo result = null;
		
		if(context!=null)
		{
			Application temp = null;
			if(context instanceof Application)
			{
				temp = (Application)context;
			}
			else
			{
				// Non-Application contexts are resolved to their application context, so the
				// package name is always the app's own.
				temp = (Application)context.getApplicationContext();
			}
			
			PackageManager pManager = temp.getPackageManager();
			try
			{
				// Flags 0 request only basic fields such as versionName and versionCode. A lookup
				// failure is printed and null is returned.
				result = 
					pManager.getPackageInfo(
						temp.getPackageName(), 
						0);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	public static void 
		StartCamera(Activity activity,String filePath,int resultCode)
	{
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		
		if(filePath.indexOf("file://")==-1)
		{
			///路径中没有file://标识,添加标识
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"+filePath));
		}
		else
		{
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(filePath));
		}
		
		activity.startActivityForResult(
				intent, 
				resultCode);
	}
	
	
	public static void StartSmsActivity(Context context,String number,String text)
	{
		if(context!=null)
		{
			Uri uri = null;
			if(number==null)
			{
				// A null number still opens the SMS composer, with no recipient filled in.
				uri = Uri.parse("smsto://");
			}
			else
			{
				uri = Uri.parse("smsto://"+number);
			}
			
			try
			{
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
				// Empty text is not attached, so the composer opens with a blank body.
				if(text!=null && text.length()!=0)
				{
					intent.putExtra("sms_body", text);		
				}
				context.startActivity(intent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				
				Toast.makeText(context, "您的系统中未安装短信发送程序!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 判断并弹出存储卡不存在警告
	 * @return 如果存储卡不存在，则返回true，否则返回false
	 */
	public static boolean checkAndExitSDCardNotExist(Context context)
	{
		boolean result = false;
		
		String state = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED, including mounted read-only, counts as missing
		// storage.
		if(!state.equals(Environment.MEDIA_MOUNTED))
		{
			///没有挂载存储器
			try 
			{
				AlertDialog ad = new AlertDialog.Builder(context).create();
				ad.setTitle("提示");
				ad.setMessage("    未检测到您的存储卡，请确保存储卡已被插入!");
				// Both the button and the back key kill the process, so the user cannot keep the
				// app running without storage.
				ad.setButton("退出", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				ad.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) 
					{
						boolean result = false;
						
						if(keyCode==KeyEvent.KEYCODE_BACK)
						{
							android.os.Process.killProcess(android.os.Process.myPid());
							result = true;
						}
						
						return result;
					}
				});
				ad.show();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Returns true right after show() without waiting for the user, and also when building
			// the dialog failed.
			result = true;
		}
		
		return result;
	}
	
}
