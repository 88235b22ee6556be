/*
 * Caches paged lists of upload records, one for each (type, status) pair, and fetches each page in
 * a background Loader through Protocal_UploadInfoList. refreshList records the key in requested
 * and the task in loaders. When the task finishes, onPostExecute runs onLoaded on the UI thread.
 * onLoaded drops stale tasks, then either replaces or merges the stored list and reports to the
 * single listener. clearData cancels every task and empties all three maps. A cancelled AsyncTask
 * calls onCancelled instead of onPostExecute, and the identity check in onLoaded drops any result
 * that still arrives.
 */
package com.jalsaRex.Data;

import android.os.AsyncTask;

import com.jalsaRex.protocals.Protocal_UploadInfoList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * 上传记录管理：按类型（0 照片，1 小区）× 状态（2 已通过，3 已拒绝，4 待审核）保存列表，
 * 通过Protocal_UploadInfoList在后台下载，每页20条，可追加下一页。
 * 所有方法都应在UI线程调用，回调也在UI线程。
 */
public class UploadInfoManager
{
	/** 每页条数 */
	private static final int perCount = 20;
	
	/**
	 * onAboutToRefresh always comes before the matching success or failure, because refreshList
	 * sends it before returning and both run on the UI thread.
	 */
	public interface OnLoadResultListener
	{
		/**
		 * 下载成功
		 * @param list 当前的完整列表
		 * @param appendList 本次下载到的数据（刷新时与list相同）
		 * @param isAppend 是否为追加下一页
		 */
		void onDownloadSuccess(byte type, byte status, UploadInfoDataList list, UploadInfoDataList appendList, boolean isAppend);
		
		/**
		 * 下载失败
		 * @param data 当前保留的列表，可能为null
		 */
		void onDownloadFailed(byte type, byte status, UploadInfoDataList data, boolean isAppend);
		
		/**
		 * 即将开始下载，此时isFirstGet已为false，isInfoLoadding已为true
		 */
		void onAboutToRefresh(byte type, byte status, boolean isAppend);
	}
	
	/**
	 * These are read only when a Loader is created, so a download that is already running keeps
	 * the credentials it started with.
	 */
	private String user = null;
	private String pwd = null;
	private OnLoadResultListener listener = null;
	
	/** 已下载的列表 */
	private HashMap<Integer, UploadInfoDataList> lists = new HashMap<Integer, UploadInfoDataList>();
	/** 已请求过的列表（无论成功与否） */
	private HashSet<Integer> requested = new HashSet<Integer>();
	/** 正在下载的任务 */
	private HashMap<Integer, Loader> loaders = new HashMap<Integer, Loader>();
	
	public UploadInfoManager()
	{
	}
	
	private static Integer key(byte type, byte status)
	{
		// Type goes into the high bits and status into the low 8 bits. Masking the status stops a
		// negative byte from spilling into the type bits. Example: type 1 with status 3 gives
		// (1<<8)|3 = 259.
		return Integer.valueOf((type << 8) | (status & 0xff));
	}
	
	/**
	 * 设置用户信息
	 * @param reset 用户信息有变化时为true：停止下载并清空已有列表
	 */
	public void setUserInfo(String user, String pwd, boolean reset)
	{
		this.user = user;
		this.pwd = pwd;
		
		// Without reset, the stored lists and running tasks are kept, and only later Loaders use
		// the new credentials.
		if(reset)
			clearData();
	}
	
	/**
	 * 停止所有下载，清空列表和请求标记
	 * @param clearUserInfo 是否同时清除用户信息
	 */
	public void clear(boolean clearUserInfo)
	{
		clearData();
		
		if(clearUserInfo)
		{
			user = null;
			pwd = null;
		}
	}
	
	private void clearData()
	{
		// Cancelling with true interrupts the download thread as well as stopping the result from
		// being delivered.
		for(Loader l : loaders.values())
			l.cancel(true);
		
		loaders.clear();
		lists.clear();
		requested.clear();
	}
	
	public void setOnDownloadResultListener(OnLoadResultListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 获取列表，尚未成功下载过时返回null
	 */
	public UploadInfoDataList get(byte type, byte status)
	{
		return lists.get(key(type, status));
	}
	
	/**
	 * 是否还没有请求过该列表
	 */
	public boolean isFirstGet(byte type, byte status)
	{
		return !requested.contains(key(type, status));
	}
	
	/**
	 * 该列表是否正在下载
	 */
	public boolean isInfoLoadding(byte type, byte status)
	{
		return loaders.containsKey(key(type, status));
	}
	
	/**
	 * 刷新或追加下一页。
	 * 正在下载时：追加请求被忽略；刷新请求会取代正在进行的追加，但不打断另一个刷新。
	 * 还没有列表时追加当作刷新处理。
	 */
	public void refreshList(byte type, byte status, boolean isAppend)
	{
		Integer k = key(type, status);
		UploadInfoDataList current = lists.get(k);
		
		// An append needs a stored page to continue from, so with no list yet it becomes a page-1
		// refresh.
		if(current == null)
			isAppend = false;
		
		Loader running = loaders.get(k);
		if(running != null)
		{
			// Example: a new append while anything is running is ignored, and so is a refresh
			// while a refresh is running. A refresh while an append is running cancels and
			// replaces the append.
			if(isAppend || !running.isAppend)
				return;
			
			// Removing the entry makes onLoaded ignore the cancelled task if it still delivers a
			// result.
			running.cancel(true);
			loaders.remove(k);
		}
		
		// A refresh always asks for page 1. Example for an append: a list whose getPage() is 3
		// asks for nextPage(), while a list stored with page 0 asks for page 2.
		int page = 1;
		if(isAppend)
		{
			// 服务器未返回页码时，按已载入第一页处理
			page = current.getPage() > 0 ? current.nextPage() : 2;
		}
		
		// 先标记“已请求”和“正在载入”，再通知监听器：监听器会回到isFirstGet/isInfoLoadding
		requested.add(k);
		Loader loader = new Loader(type, status, isAppend, page, user, pwd);
		loaders.put(k, loader);
		// THREAD_POOL_EXECUTOR lets loaders for different keys run in parallel instead of queueing
		// on the serial executor.
		loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		if(listener != null)
			listener.onAboutToRefresh(type, status, isAppend);
	}
	
	/**
	 * 在小区列表中查找记录
	 * @param status 审核状态
	 * @param city 城市名称（也接受城市代码）
	 * @param commCode 小区编号
	 * @return 找不到时返回null
	 */
	public UploadInfo getCommInfo(byte status, String city, String commCode)
	{
		if(commCode == null)
			return null;
		
		// This only searches an already downloaded comm list for this status and never starts a
		// download.
		UploadInfoDataList list = lists.get(key(UploadInfoDataList.Type_comm, status));
		if(list == null || list.getAll() == null)
			return null;
		
		for(UploadInfo info : list.getAll())
		{
			if(!commCode.equals(info.commCode))
				continue;
			
			// A null city accepts the first record with this commCode. Otherwise the city must
			// equal either the stored name or the stored code.
			if(city == null || city.equals(info.cityName) || city.equals(info.cityCode))
				return info;
		}
		
		return null;
	}
	
	/**
	 * 把下一页并入当前列表：照片列表中已存在的小区组，其照片接到该组后面
	 */
	private static void merge(UploadInfoDataList current, UploadInfoDataList next)
	{
		// Groups are merged only when both lists are picture lists; any other combination is
		// plainly appended.
		if(current.getType() == UploadInfoDataList.Type_pic && next.getType() == UploadInfoDataList.Type_pic)
		{
			Vector<UploadInfoPicGroup> groups = next.getGroup();
			if(groups == null)
				return;
			
			for(UploadInfoPicGroup g : groups)
			{
				Vector<UploadInfo> pics = next.getPicInfoFromGroup(g.id);
				UploadInfoPicGroup old = current.getGroupInfo(g.id);
				Vector<UploadInfo> have = current.getPicInfoFromGroup(g.id);
				// Example: current group A holds 20 pictures and the next page brings 5 more for
				// A. They are added to A's vector and imageCount becomes 25.
				if(old != null && have != null)
				{
					if(pics != null)
						have.addAll(pics);
					old.imageCount = have.size();
				}
				else
				{
					// A group that is new to current, or that has no picture vector there, is
					// added whole with the pictures from the next page.
					current.addGroup(g, pics);
				}
			}
		}
		else
		{
			current.append(next);
		}
	}
	
	private void onLoaded(Loader loader, UploadInfoDataList result)
	{
		Integer k = key(loader.type, loader.status);
		// This drops results from tasks that were replaced or cleared, so an old response never
		// overwrites newer state.
		if(loaders.get(k) != loader)
			return;
		
		loaders.remove(k);
		
		UploadInfoDataList current = lists.get(k);
		
		// On failure the stored list stays unchanged and is passed to the listener, or null if
		// nothing was downloaded before.
		if(result == null)
		{
			if(listener != null)
				listener.onDownloadFailed(loader.type, loader.status, current, loader.isAppend);
			return;
		}
		
		if(loader.isAppend && current != null)
		{
			merge(current, result);
			// When the server sends no page, the requested page is used instead, so the next
			// append continues from it. The total always comes from the newest page.
			current.setPage(result.getPage() > 0 ? result.getPage() : loader.page);
			current.setTotalCount(result.getTotalCount());
			
			if(listener != null)
				listener.onDownloadSuccess(loader.type, loader.status, current, result, true);
		}
		else
		{
			// A refresh replaces the stored object. Example: a result that reports page 0 is
			// stored as page 1.
			if(result.getPage() <= 0)
				result.setPage(loader.page);
			lists.put(k, result);
			
			if(listener != null)
				listener.onDownloadSuccess(loader.type, loader.status, result, result, false);
		}
	}
	
	/**
	 * 后台下载一页
	 */
	private class Loader extends AsyncTask<Void, Void, UploadInfoDataList>
	{
		final byte type;
		final byte status;
		final boolean isAppend;
		final int page;
		final String user;
		final String pwd;
		
		Loader(byte type, byte status, boolean isAppend, int page, String user, String pwd)
		{
			this.type = type;
			this.status = status;
			this.isAppend = isAppend;
			this.page = page;
			this.user = user;
			this.pwd = pwd;
		}
		
		@Override
		protected UploadInfoDataList doInBackground(Void... params)
		{
			try
			{
				// Any exception becomes a null result, which onLoaded reports as a failure.
				return new Protocal_UploadInfoList().download(user, pwd, type, status, perCount, page);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(UploadInfoDataList result)
		{
			onLoaded(this, result);
		}
	}
}
