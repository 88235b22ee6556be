/*
 * Fetches the image list for each city, ha and isNotOpened triple at most once, caching a
 * QueryInfo per triple that callers and listeners read. getImage creates the entry and starts a
 * request, removeImage and clear cancel requests, and onQueryFinished fills in the entry when an
 * answer arrives. Three maps link each key to its entry and protocol and each protocol back to its
 * key. They are changed together under this object's lock, so a late or cancelled answer can be
 * recognized and dropped.
 */
package com.jalsaRex.Controllers;

import android.os.Bundle;

import com.belvetra.general.Data.ImageList;
import com.lib.framework_controller.protocal.ExcuteResultData;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader;
import com.jalsaRex.protocals.Protocol_HaImageList;

import java.util.HashMap;
import java.util.Vector;

public class HouseImageGotter implements Protocol_HaImageList.OnQuery {

	/**
	 * Leaves the downloader null and no uid set; only the public constructor builds a downloader.
	 */
	protected HouseImageGotter() {

	}

	public interface OnHaImgListEventListener {
		void onQueryFinished(HouseImageGotter gotter, QueryInfo queryInfo);

		void onQueryStart(HouseImageGotter gotter, QueryInfo queryInfo);

		void onQueryRemoved(HouseImageGotter gotter, String city, String ha,
				QueryInfo queryInfo);
	}

	/**
	 * The object returned from getImage is the one onQueryFinished later updates, so callers watch
	 * its status move from running to success or failed.
	 */
	public class QueryInfo {
		public static final byte STATUS_RUNNING = 0;
		public static final byte STATUS_SUCCESS = 1;
		public static final byte STATUS_FAILED = 2;
		public int status = STATUS_RUNNING;
		public ImageList imgs;
		public String city;
		public String ha;
		public String errMessage;
		public int errCode;
		public boolean isNotOpened;
	}

	private HashMap<String, QueryInfo> mInfoMap = new HashMap<String, QueryInfo>();
	private HashMap<String, Protocol_HaImageList> mIdProtocolMap = new HashMap<String, Protocol_HaImageList>();
	/**
	 * This reverse map is needed because the callback hands back only the protocol object.
	 */
	private HashMap<Protocol_HaImageList, String> mProtocolIdMap = new HashMap<Protocol_HaImageList, String>();
	private ImageLoadAndDownloader mImageDownloader;
	private Vector<OnHaImgListEventListener> mListeners = new Vector<HouseImageGotter.OnHaImgListEventListener>();
	private String mUid;
	private final String apiKey = "YOUR_API_KEY";

	/**
	 * @param cacheFolder
	 *            图片缓存目录
	 * @param uid
	 * @param phototWidth
	 *            显示列表时图片宽度，单位dip
	 * @param phototHeight
	 *            显示列表时图片高度，单位dip
	 */
	public HouseImageGotter(String cacheFolder, String uid, int phototWidth,
			int phototHeight) {

		// A null or empty folder is rejected before the downloader is built on it.
		if (cacheFolder == null || cacheFolder.length() == 0) {
			throw new IllegalArgumentException(
					"can not construct HouseImageGotter, param savedPath is empty!");
		}

		mImageDownloader = new ImageLoadAndDownloader(cacheFolder,
				2, phototWidth,
				phototHeight);
		mUid = uid;
	}

	synchronized public void registEventListener(
			OnHaImgListEventListener onHaImgListEventListener) {
		if (!mListeners.contains(onHaImgListEventListener)) {
			mListeners.add(onHaImgListEventListener);
		}
	}

	synchronized public void unRegistEventListener(
			OnHaImgListEventListener onHaImgListEventListener) {
		if (onHaImgListEventListener != null) {
			mListeners.remove(onHaImgListEventListener);
		}
	}

	public void clearEventListeners() {
		mListeners.clear();
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	private String getKey(String city, String ha, boolean isNotOpened) {
		// For example, city "c1", ha "h2" and true give "c1_h2_true", so the opened and not-opened
		// lists of one ha are separate entries.
		return city + "_" + ha + "_" + isNotOpened;
	}

	/**
	 * 获取户型图片
	 * 
	 * @param city
	 * @param ha
	 * @param isNotOpened
	 * @param createWhenNotExist
	 *            不存在时是否发起查询
	 * @return 查询信息，不存在且不查询时为null
	 */
	public QueryInfo getImage(String city, String ha, boolean isNotOpened,
			boolean createWhenNotExist) {
		if (city == null || city.length() == 0) {
			throw new IllegalArgumentException(
					"can not query house image list, param cityCode is empty!");
		}
		if (ha == null || ha.length() == 0) {
			throw new IllegalArgumentException(
					"can not query house image list, param haCode is empty!");
		}
		String key = getKey(city, ha, isNotOpened);
		QueryInfo info = mInfoMap.get(key);
		// An existing entry is returned as is, whatever its status, so a failed entry stays failed
		// until removeImage or clear drops it.
		if (info == null) {
			// 当户型图片不存在时，如果不创建则退出
			if (!createWhenNotExist) {
				return info;
			}
			// 创建户型图片
			Protocol_HaImageList protocol;
			// All three maps are filled under the lock that onQueryFinished also takes, so it sees
			// the protocol, key and entry together.
			synchronized (this) {
				info = new QueryInfo();
				mInfoMap.put(key, info);
				info.city = city;
				info.ha = ha;
				info.isNotOpened = isNotOpened;
				info.status = QueryInfo.STATUS_RUNNING;
				protocol = new Protocol_HaImageList();
				protocol.setOnQueryListener(this);
				mIdProtocolMap.put(key, protocol);
				mProtocolIdMap.put(protocol, key);
			}
			try {
				// The try wraps the whole loop, so an exception from one listener skips the
				// listeners after it.
				for (OnHaImgListEventListener listener : mListeners) {
					listener.onQueryStart(this, info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The request starts only after listeners have seen the running entry.
			protocol.query(mUid, city, ha, isNotOpened, apiKey);
		}
		return info;
	}

	/**
	 * 移除指定的户型图片组件
	 * 
	 * @param city
	 * @param ha
	 * @param isNotOpened
	 * @return 被移除的查询信息，不存在时为null
	 */
	public QueryInfo removeImage(String city, String ha, boolean isNotOpened) {
		if (city == null || city.length() == 0) {
			throw new IllegalArgumentException("param cityCode is empty!");
		}
		if (ha == null || ha.length() == 0) {
			throw new IllegalArgumentException("param haCode is empty!");
		}
		String key = getKey(city, ha, isNotOpened);
		QueryInfo info;
		synchronized (this) {
			info = mInfoMap.remove(key);
			if (info == null) {
				return null;
			}
			Protocol_HaImageList protocol = mIdProtocolMap.remove(key);
			// The listener is detached before cancelling, so this object no longer handles that
			// request's answer.
			if (protocol != null) {
				protocol.setOnQueryListener(null);
				protocol.cancel();
				mProtocolIdMap.remove(protocol);
			}
		}
		try {
			for (OnHaImgListEventListener listenter : mListeners) {
				listenter.onQueryRemoved(this, city, ha, info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public ImageLoadAndDownloader getImageDownloadder() {
		return mImageDownloader;
	}

	/**
	 * 清空所有查询之户型图片，如果图片请求在运行，则运行中的请求会停止，在请求停止后由接口返回的请求结果也不会有任何动作
	 */
	public void clear() {
		// Unlike removeImage, this sends no onQueryRemoved events.
		synchronized (this) {
			mInfoMap.clear();
			mIdProtocolMap.clear();
			int count = mProtocolIdMap.size();
			if (count > 0) {
				Protocol_HaImageList[] protols = new Protocol_HaImageList[count];
				mProtocolIdMap.keySet().toArray(protols);
				for (Protocol_HaImageList prot : protols) {
					prot.setOnQueryListener(null);
					prot.cancel();
				}
			}
		}
	}

	@Override
	public void onQueryFinished(Protocol_HaImageList protocol, Bundle param,
			ExcuteResultData result) {
		QueryInfo info;
		synchronized (this) {
			// Removing the protocol up front means a second answer from the same protocol finds no
			// key and is ignored.
			String key = mProtocolIdMap.remove(protocol);
			if (key == null) {
				return;// 在返回请求结果前，请求已被停止、移除或清除
			}
			Protocol_HaImageList src = mIdProtocolMap.remove(key);
			// If the key is now bound to a different protocol, this answer belongs to an older
			// request for the same triple and is dropped.
			if (src == null || src != protocol) {
				return;
			}
			info = mInfoMap.get(key);
			if (info == null) {
				return;// 在返回请求结果前，请求已被停止、移除或清除
			}

		}
		if (result.success) {
			info.errMessage = null;
			info.status = QueryInfo.STATUS_SUCCESS;
			// The list is read from the second slot of the results. On failure imgs keeps its old
			// value, and on success errCode keeps its old value.
			info.imgs = (ImageList) result.results[1];
		} else {
			info.status = QueryInfo.STATUS_FAILED;
			info.errMessage = result.errMsg;
			info.errCode = result.errCode;
		}
		try {
			for (OnHaImgListEventListener listenter : mListeners) {
				listenter.onQueryFinished(this, info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
