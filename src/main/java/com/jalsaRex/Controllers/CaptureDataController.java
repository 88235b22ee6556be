/*
 * Keeps the index of captured photos (a CaptureMap) on disk under the app's SD-card directory and
 * uploads the photos to a server one at a time. The constructor loads the current index file,
 * falls back to older index files the first time no app version is stored, and then records the
 * installed version. An upload goes through sendCapture, which registers the photo in
 * picSenddingMap and picSendProtocolMap and either starts its Protocal_PictureSend or queues it in
 * sendList. The shared listener's callbacks and the cancel and delete methods release the photo
 * through removeSenddingPicture and then call beginNextTranlate to start the next queued send.
 * Background AsyncTasks add new captures, rename a community, and send, cancel or delete all
 * photos of a community; every outcome is reported through excuteFinished with an operation code.
 */
package com.jalsaRex.Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lib.GPS.AddressInfo;
import com.lib.Logger;
import com.lib.camera.CaptureFileData;
import com.lib.camera.CaptureFileList;
import com.lib.camera.CaptureInfo;
import com.lib.camera.CaptureMap;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.Controller;
import com.lib.network.Network;
import com.lib.toolkit.GeneralToolkit;
import com.lib.toolkit.JpgDataAdder;
import com.lib.toolkit.TemporaryFlodersOperator;
import com.jalsaRex.Configure.SystemConfigure;
import com.jalsaRex.Data.NetPicStatus;
import com.jalsaRex.protocals.Protocal_PicUserStatus;
import com.jalsaRex.protocals.Protocal_PictureSend;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class CaptureDataController extends Controller {
	/**
	 * Caps the number of sends running at once. With 1, a second photo queued while one uploads
	 * waits in sendList until the first finishes or is removed.
	 */
	private static final byte maxSendThread = 1;//最大同时进行传送线程数
	
	/**
	 * Replaced by each result that arrives in the status listener; until then it is an empty
	 * NetPicStatus.
	 */
	private NetPicStatus picUserStatus = null;
	
	/**
	 * Can be null only while the constructor runs; the constructor creates an empty map if no
	 * index file could be loaded.
	 */
	private CaptureMap capMap = null;
	/**
	 * Path of the older index file, read with the last argument of CaptureMap.load set to false.
	 */
	private String capMapFilePath = "";
	/**
	 * Path of the current index file, read and written with the last argument set to true; every
	 * save in this class targets this path.
	 */
	private String capMapFilePathDes = "";
	

	/**
	 * At most one community cancel task exists at a time; it is null when none runs.
	 */
	private CancleCommSender commCanceler = null;
	
	/**
	 * At most one community delete task exists at a time; it is null when none runs.
	 */
	private CommDeleter commDeleter = null;
	
	/**
	 * Keyed by each task's toString(), so several community send tasks can run side by side.
	 */
	private HashMap<String, CommSender> commSendThreads = new HashMap<String, CaptureDataController.CommSender>();
	/**
	 * Photos that are queued or uploading, keyed by capture id; an entry here makes sendCapture
	 * ignore a second request for the same photo.
	 */
	private HashMap<String, CaptureInfo> picSenddingMap = new HashMap<String, CaptureInfo>();
	/**
	 * The send object for each id in picSenddingMap, kept so it can be cancelled and so its
	 * presence in sendList tells whether it has started.
	 */
	private HashMap<String, Protocal_PictureSend> picSendProtocolMap = new HashMap<String, Protocal_PictureSend>();
	/**
	 * Counts started sends that are not yet removed; reduceTheadCounter keeps it from going below
	 * 0.
	 */
	private byte senddingCount = 0;
	/**
	 * Configured sends that wait for a free slot; beginNextTranlate takes them from index 0, so
	 * the oldest is started first.
	 */
	private Vector<Protocal_PictureSend> sendList = new Vector<Protocal_PictureSend>();
	
	private Protocal_PicUserStatus protocal_picUserStatus = null;
	private Protocal_PictureSend.OnPicSendResultListener pisSendListener = null;
	
	private CommNameModifier commModifier = null;
	/**
	 * Set true when a status request starts and false when its listener fires.
	 */
	private boolean isGettingNetPisStatus = false;
	
	/**
	 * The steps run in a fixed order: build the file paths, load the current index, migrate older
	 * data if no version is stored, tidy the picture files, store the version, then make sure
	 * capMap exists before the protocol objects are set up.
	 */
	public CaptureDataController(Context context){
		super(context);
		StringBuffer sb = new StringBuffer(TemporaryFlodersOperator.mainAppDirInSdCard);
		capMapFilePath = TemporaryFlodersOperator.mainAppDirInSdCard;
		if(TemporaryFlodersOperator.mainAppDirInSdCard.lastIndexOf("/") != TemporaryFlodersOperator.mainAppDirInSdCard.length()){
			sb.append("/");
		}
		// At this point capMapFilePathDes holds only the directory plus "/"; for a directory
		// "/sdcard/app" it becomes "/sdcard/app/captureInfo.dat" at the next assignment.
		capMapFilePathDes = sb.toString();
		sb.append("captureInfo.bat");
		capMapFilePath = sb.toString();
		capMapFilePathDes = capMapFilePathDes + "captureInfo.dat";
		// Loads the current index before the version check, so migration only runs when this load
		// produced no data.
		loadDesDataFile();
		SharedPreferences vsp = app.getSharedPreferences("version", Context.MODE_PRIVATE);//下面的判断保证，更新时对版本的数据进行更新
		// The stored value is -1 when no version was ever written under "version".
		int ver = vsp.getInt("ver", -1);
		int verNew = -1;
		try{
			ApplicationInfo info = app.getApplicationInfo();
			PackageInfo pf = app.getPackageManager().getPackageInfo(info.packageName, 0);
			// If the package lookup throws, verNew stays -1, and that -1 is what gets stored
			// below.
			verNew = pf.versionCode;
		}catch(Exception e){
			e.printStackTrace();
		}
		// When no version is stored, older data is tried in order: the older index file first, and
		// the first-version file only if that also gave no entries.
		if(ver == -1){
			if(capMap == null || capMap.isEmpty()){
				loadUnEncypedData();
			}
			
			if(capMap == null || capMap.isEmpty()){//未从数据文件中中得到有效数据
				loadFirstVersionData();
			}
		}
		
		if(capMap != null && !capMap.isEmpty()){
			//遇到意外情况时，易使拍摄数据混乱，但文件仍在，加此步操作就是为了保证这些大照片被删除
			capMap.clearUselessFile(null);
			// Getting the DataController creates it if needed, which sets the capture paths used here.
			app.controllers.getController(DataController.class);
			capMap.movePicToAimPath(DataController.capturePathZoom, DataController.capturePathSrc);
		}
		
		// commit() writes the preference synchronously, so the version is on disk before the
		// constructor returns.
		vsp.edit().putInt("ver", verNew).commit();
		
		if(capMap == null){
			capMap = new CaptureMap();
		}
		
		picUserStatus = new NetPicStatus();
		initPicStatusProtocal();
		initPicSendProtocal();
	}
	//----------------------------------------------------------------------------
	//修改捕获数据中小区名称
	public void changeCommName(String haCode, String name){
		// A rename that is still running is cancelled and replaced. id and name are set before
		// execute() because onPreExecute reports them before doInBackground assigns them from the
		// parameters.
		if(haCode != null && name != null){
			if(commModifier != null){
				commModifier.cancel(true);
				commModifier = null;
			}
			commModifier = new CommNameModifier();
			commModifier.id = haCode;
			commModifier.name = name;
			commModifier.execute(haCode, name);
		}
	}
	
	public boolean isSaveModifyCommInfo(){
		// True from changeCommName until the rename's onPostExecute sets commModifier back to
		// null.
		return commModifier != null ? true : false;
	}
	
	public CommNameModifier getCommNameSaver(){
		return commModifier;
	}
	//----------------------------------------------------------
	//加载当前的照片索引信息
	private void loadDesDataFile(){
		// Loads the current index with "captureInfo.bak2" as its backup in the app's private
		// files. A loaded index is saved straight back; only when that save succeeds are the
		// backup, the older index file and its backup deleted.
		capMap = CaptureMap.load(capMapFilePathDes, app, "captureInfo.bak2", true);
		if(capMap != null){
			if(capMap.save(capMapFilePathDes, app, true)){
				app.deleteFile("captureInfo.bak2");
				deleteFile(capMapFilePath, "captureInfo.bak");
			}else{
				Logger.v(this, "拍照索引保存失败![loadUnEncypedData]");
			}
		}
	}
	
	//加载未加密的照片索引信息(最初的数据文件readed)
	private void loadUnEncypedData(){
		// Reads the older index and resets each photo's status before writing it to the current
		// path. The old files are deleted only after a successful save, so a failed save leaves
		// them for the next start.
		capMap = CaptureMap.load(capMapFilePath, app, "captureInfo.bak", false);
		if(capMap != null && !capMap.isEmpty()){
			capMap.resetPicStatus();
			if(capMap.save(capMapFilePathDes, app, true)){
				app.deleteFile("captureInfo.bak2");
				deleteFile(capMapFilePath, "captureInfo.bak");
			}else{
				Logger.v(this, "拍照索引保存失败![loadUnEncypedData]");
			}
		}
	}
	
	//加载第一版的拍摄数据
	private void loadFirstVersionData(){
		// The first-version index lives in the app data directory and is loaded with no context
		// and no backup name.
		String oldPath = GeneralToolkit.createFileInAppDataDir(this.getContext(), "captureInfo", false, false).getAbsolutePath();
		capMap = null;
		capMap = CaptureMap.load(oldPath, null, null, false);
		if(capMap != null && !capMap.isEmpty()){
			capMap.resetPicStatus();
			if(capMap.save(capMapFilePathDes, app, true)){
				app.deleteFile("captureInfo.bak2");
				// Only the first-version file is removed here; it has no backup in private
				// storage.
				deleteFile(oldPath, null);
			}else{
				Logger.v(this, "拍照索引保存失败![loadFirstVersionData]");
			}
		}
	}
	
	//删除文件数据
	private void deleteFile(String path, String desPath){
		// path is a full file path, while desPath is a name resolved in the app's private files
		// directory. Directories are never deleted, and any exception is logged and ignored.
		try{
			File fp = new File(path);
			if(fp.exists() && !fp.isDirectory()){
				fp.delete();
			}
			
			if(desPath != null){
				fp = app.getFileStreamPath(desPath);
				if(fp.exists() && !fp.isDirectory()){
					fp.delete();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//------------------------------------------------------------------------------
	public boolean isGetNetPicStatus(){
		return isGettingNetPisStatus;
	}
	
	//获得当前拍摄过的照片信息
	public CaptureMap getCaptureInfoMap(){
		return capMap;
	}
	//指定的照片是否正在传送
	public boolean isSenddingPic(String picId){
		// A null id gives false instead of a lookup.
		return picId != null ? picSenddingMap.containsKey(picId) : false;
	}
	
	//获得指定照片
	public CaptureInfo getSenndinPic(String picId){
		// Returns null for a null id or for a photo that is not queued or sending.
		return picId != null ? picSenddingMap.get(picId) : null;
	}
	//----------------------------------------------------------------------------
	//初始化获取用户当前网络中照片上传状态类
	private void initPicStatusProtocal(){
		// Created only when no object exists; updatePicUserStatus discards the old one and calls
		// this again to get a fresh one.
		if(protocal_picUserStatus == null){
			protocal_picUserStatus = new Protocal_PicUserStatus();
			protocal_picUserStatus.setOnPicUserResultListener(new Protocal_PicUserStatus.OnPicUserStatusResultListener() {
				@Override
				public void onPicStatucResult(NetPicStatus status) {
					// The listener clears the busy flag, keeps the new status, and reports it
					// together with the number of photos still in the index under
					// "waitForUpdated".
					isGettingNetPisStatus = false;
					picUserStatus = status;
					ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicUserStatusUpdated);
					result.value.put("waitForUpdated", capMap.getCount());
					result.value.put("userStatusData", status);
					CaptureDataController.this.excuteFinished(result);
				}
			});
		}
	}
	
	//初始化图片发送类的属性
	private void initPicSendProtocal(){
		// One listener instance is shared by every Protocal_PictureSend that sendCapture creates.
		pisSendListener = new Protocal_PictureSend.OnPicSendResultListener() {
			@Override
			public void onPicSendSuccess(CaptureInfo ci, String info) {
				ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged);
				result.value.put("capInfo", ci);
				// A successful upload marks the photo uploaded before listeners see the result.
				ci.status = CaptureInfo.Status_uploaded;
				result.value.put("sendSuccess", true);
				result.value.put("message", info);
				CaptureDataController.this.excuteFinished(result);
				// This detaches and cancels the send that just finished and, because it is no
				// longer in sendList, frees its slot in senddingCount.
				CaptureDataController.this.removeSenddingPicture(ci.id);
				Context con = getContext();
				if(con != null){
					StringBuffer sb = new StringBuffer();
					sb.append(capMap.getCommunityName(ci.belongTo));
					sb.append("所拍摄的照片 [").append(ci.name).append("]\n发送成功" + "!");
					Toast.makeText(con, sb.toString(), Toast.LENGTH_LONG).show();
				}
				// The photo is removed from the index together with its local file once it has
				// been uploaded.
				capMap.deleteInfo(ci.belongTo, ci.id, true);//小区索引中删除
				// The index is saved and the server status refreshed only when nothing else is
				// queued or sending, so a batch of uploads triggers one save and one refresh.
				if(picSenddingMap.size() == 0){
					if(capMap.save(capMapFilePathDes, app, true)){
						app.deleteFile("captureInfo.bak2");
					}else{
						Logger.v(this, "拍照索引保存失败![initPicSendProtocal]");
					}
					updatePicUserStatus();
				}
				
				ExcuteResult result2 = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicUserStatusUpdated);
				result2.value.put("waitForUpdated", capMap.getCount());
				CaptureDataController.this.excuteFinished(result2);
				// Runs after the slot was freed above, so the next queued photo can start.
				beginNextTranlate();
			}
			
			@Override
			public void onPicSendFailed(CaptureInfo ci, int errCode, String info) {
				ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged);
				// A failed photo goes back to not uploaded and stays in the index, so it can be
				// sent again; the index is not saved on this path.
				ci.status = CaptureInfo.Status_unUpload;
				ci.couldCancelTransfer = true;
				result.value.put("capInfo", ci);
				result.value.put("sendSuccess", false);
				result.value.put("errCode", errCode);
				result.value.put("message", info);
				CaptureDataController.this.excuteFinished(result);
				ExcuteResult result2 = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicUserStatusUpdated);
				result2.value.put("waitForUpdated", capMap.getCount());
				CaptureDataController.this.excuteFinished(result2);
				CaptureDataController.this.removeSenddingPicture(ci.id);
				Context con = getContext();
				if(con != null){
					StringBuffer sb = new StringBuffer();
					sb.append(capMap.getCommunityName(ci.belongTo)).append("所拍摄的照片 [").append(ci.name).append("]");
					sb.append("发送失败!\n原因: ").append(info);
					Toast.makeText(con, sb.toString(), Toast.LENGTH_LONG).show();
				}
				beginNextTranlate();
			}
			
			@Override
			public void onPicSendProgressChanged(CaptureInfo ci, int progress) {
				// Progress is only forwarded to listeners; no state of this controller changes.
				ExcuteResult result2 = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicProgressChanged);
				result2.putValue("info", ci);
				result2.putValue("progress", progress);
				CaptureDataController.this.excuteFinished(result2);
			}
		};
	}
	
	//从传送图片序列中删除
	public synchronized void removeSenddingPicture(String id, boolean... getRefreshMessage){
		// Calls without a boolean argument or with false never start a status refresh; a true
		// first argument refreshes only when the photo was being sent and no other photo remains.
		if(id != null){
			Protocal_PictureSend pic = picSendProtocolMap.remove(id);
			if(pic != null){
				pic.setOnPicSendResultListener(null);
				pic.cancel();
				// remove returns false when the object had already left sendList, which means it
				// had been started and its slot must be freed. For example, a photo waiting behind
				// a running upload is only dropped from the queue, and senddingCount stays the
				// same.
				boolean re = sendList.remove(pic);
				if(re == false){//等待队列中没有，说明在传送中
					reduceTheadCounter();
				}
			}
			CaptureInfo ci = null;
			if(picSenddingMap.containsKey(id)){
				ci = picSenddingMap.remove(id);
			}
			
			if(getRefreshMessage != null && getRefreshMessage.length > 0 
					&& getRefreshMessage[0] && ci != null && picSenddingMap.size() == 0){
				//当没有更多图片了，才更新
				updatePicUserStatus();
			}
		}
	}
	
	//获得用户关联在网络中照片上的当前信息
	public NetPicStatus getUserPicStatus(){
		return picUserStatus;
	}
	
	//更新用户网络中照片的当前信息
	public void updatePicUserStatus(){
		// The old request is cancelled and its listener cleared before a new object is made, so a
		// late reply from the old request cannot change the state. The request uses the city code
		// and account from DataController.
		if(protocal_picUserStatus != null){
			protocal_picUserStatus.cancel();
			protocal_picUserStatus.setOnPicUserResultListener(null);
			protocal_picUserStatus = null;
			initPicStatusProtocal();
		}
		isGettingNetPisStatus = true;
		DataController dc = (DataController)app.controllers.getController(DataController.class);
		protocal_picUserStatus.getPicStatus(this.getContext(), dc.systemCfg.cityCode, 
				picUserStatus, dc.account.userName, dc.account.getPassword(true));	
	}
	
	@Override
	public synchronized void cancelOperation() {
		//停止小区发送
		if(commCanceler != null){
			commCanceler.stop();
			commCanceler = null;
		}
		
		if(commDeleter != null){
			commDeleter.stop();
			commDeleter = null;
		}
		
		//停止所有全部发送线程
		if(!commSendThreads.isEmpty()){
			// The tasks are first copied to an array so the map can be emptied inside the loop
			// without changing what the loop walks over.
			int len = commSendThreads.size();
			CommSender[] item = new CommSender[commSendThreads.size()];
			commSendThreads.values().toArray(item);
			for(int i = 0; i < len; i++){
				item[i].stop();
				commSendThreads.remove(item[i].toString());
				item[i] = null;
			}
		}
		System.gc();
	}

	@Override
	public void release() {
		// Background tasks are stopped before the index is saved for the last time.
		cancelOperation();
		if(capMap.save(capMapFilePathDes, app, true)){
			app.deleteFile("captureInfo.bak2");
		}else{
			Logger.v(this, "拍照索引保存失败![release]");
		}
	}

	//追加一个图片到拍照中
	public void addCapturedFile(String title, CaptureFileList list, 
			String cityCode, boolean sendNow, String userName, String password,
			AddressInfo address, boolean couldCancelFileTrans){
		// A null list does nothing. The other arguments are copied into the task, and
		// couldCancelFileTrans becomes its execute parameter.
		if(list != null){
			PictureAdder pa = new PictureAdder();
			pa.title = title;
			pa.list = list;
			pa.cityCode = cityCode;
			pa.sendNow = sendNow;
			pa.userName = userName;
			pa.password = password;
			pa.address = address;
			pa.execute(couldCancelFileTrans);
		}
	}
	
	//将拍摄的图片加入发送行程
	private void sendPicData(Vector<CaptureInfo> pdata){
		// Null entries are skipped; sendCapture also ignores photos that are already queued or
		// sending.
		if(pdata != null){
			for(CaptureInfo data : pdata){
				if(data != null){
					sendCapture(data);
				}
			}
		}
	}
	
	//指定拍摄信息在本地被发送
	public void sendCapture(String commId, String capId){
		// An unknown pair of ids gives a null CaptureInfo, which the private overload ignores.
		if(commId != null && capId != null){
			CaptureInfo item = capMap.getCaptureInfo(commId, capId);
			sendCapture(item);
		}
	}
	
	//指定的拍摄信息发送
	private synchronized void sendCapture(CaptureInfo data){
		// A photo already in picSenddingMap is ignored, so the same id is never queued twice. The
		// photo is marked uploading and announced before its send object is built.
		if(data != null && !picSenddingMap.containsKey(data.id)){
			picSenddingMap.put(data.id, data);
			ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged);
			result.value.put("capInfo", data);
			result.value.put("isSendding", true);
			data.status = CaptureInfo.Status_uploadding;
			this.excuteFinished(result);
			Context con = getContext();
			DataController dc = (DataController)app.controllers.getController(DataController.class);
			Protocal_PictureSend pc = new Protocal_PictureSend();
			picSendProtocolMap.put(data.id, pc);
			pc.setOnPicSendResultListener(pisSendListener);
			NetworkInfo info = Network.getActiveNetworkInfo(app);
			// The network type stays "wifi" for Wi-Fi, becomes "gsm" for any other active network,
			// and stays null when no network is active.
			String netType = null;
			if(info != null){
				netType = info.getTypeName();
				if(netType != null){
					netType = netType.toLowerCase();
					if(!netType.equals("wifi")){
						netType = "gsm";
					}
				}
			}
			
			// The last argument of sendPic depends on the setting: true for Big_NoAsk, false for
			// Small, and for any other setting true only on Wi-Fi. For example, with neither
			// setting on a "MOBILE" network the type becomes "gsm" and false is passed.
			if(dc.systemCfg.sendSize == SystemConfigure.PicSendSize_Big_NoAsk){
				pc.sendPic(con, data.cityCode, dc.account.userName, dc.account.getPassword(true), data, netType, true);
			}else if(dc.systemCfg.sendSize == SystemConfigure.PicSendSize_Small){
				pc.sendPic(con, data.cityCode, dc.account.userName, dc.account.getPassword(true), data, netType, false);
			}else{
				if(netType != null && netType.equals("wifi")){
					pc.sendPic(con, data.cityCode, dc.account.userName, dc.account.getPassword(true), data, netType, true);
				}else{
					pc.sendPic(con, data.cityCode, dc.account.userName, dc.account.getPassword(true), data, netType, false);
				}
			}
			// sendPic has already been called on the object, so a queued one only needs excute().
			// With senddingCount 0 the first photo starts and the count becomes 1; a second photo
			// finds 1, which is not below 1, and is queued.
			if(senddingCount < maxSendThread){
				senddingCount++;
				pc.excute();
			} else{
				sendList.add(pc);
			}
		}
	}
	
	//从数据中删除拍照记录，并取消该照片的传送
	public synchronized void deleteCaptureAndCancelTranslate(String commId, String captureId, boolean deleteLocalFile){
		// Listeners are told about the deletion first, with status 3. The photo is then removed
		// from sending, the next queued send starts, and only then is the index entry removed. The
		// index is not saved here, and the timing is logged at each step.
		if(commId != null && captureId != null){
			CaptureInfo dData = capMap.getCaptureInfo(commId, captureId);
			if(dData != null){
				long bt = System.currentTimeMillis();
				long bbt = bt;
				ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicDeleted);
				dData.status = 3;
				result.putValue("info", dData);
				result.putValue("commId", commId);
				result.putValue("captureId", captureId);
				this.excuteFinished(result);
				long et = System.currentTimeMillis();
				Logger.v(this, "\nexcute delete time: " + (float)(et - bt)/1000 + "s");
				bt = et;
				this.removeSenddingPicture(captureId);
				beginNextTranlate();
				et = System.currentTimeMillis();
				Logger.v(this, "remove sendding time: " + (float)(et - bt)/1000 + "s");
				bt = et;
				capMap.deleteInfo(commId, captureId, deleteLocalFile);//小区索引中删除
				et = System.currentTimeMillis();
				Logger.v(this, "delete info time: " + (float)(et - bt)/1000 + "s");
				Logger.v(this, "total remove time: " + (float)(et - bbt)/1000 + "s");
			}
		}
	}
	
	//取消图片发送
	public synchronized void cancelCaptureSend(String commId, String id){
		// false stops a status refresh. The photo's status is reset and announced only when it
		// still exists in the index.
		if(id != null){
			this.removeSenddingPicture(id, false);
			beginNextTranlate();
			if(capMap != null){
				CaptureInfo ci = capMap.getCaptureInfo(commId, id);
				if(ci != null){
					ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged);
					result.value.put("capInfo", ci);
					result.value.put("isSendding", false);
					ci.status = CaptureInfo.Status_unUpload;//item属于拍照数据类
					this.excuteFinished(result);
				}
			}
		}
	}
	
	//取消小区所有照片发送
	public synchronized boolean cancelCommunitySend(String commId){
		// Returns false when commId is null or another cancel task is still running, and true when
		// a new task was started.
		boolean re = false;
		if(commId != null && commCanceler == null){
			commCanceler = new CancleCommSender();
			commCanceler.execute(commId);
			re = true;
		}
		return re;
	}
	
	public synchronized boolean deleteCommunitySend(String commId){
		boolean re = false;
		// Returns false when commId is null or another delete task is still running.
		if(commId != null && commDeleter == null){
			if(commDeleter == null){
				commDeleter = new CommDeleter();
				commDeleter.execute(commId);
			}
			re = true;
		}
		return re;
	}
	
	//小区所有照片发送
	public synchronized void sendCommunityPic(String commId){
		// Every call starts a new task, even for the same community; the photos it repeats are
		// ignored by sendCapture.
		if(commId != null){
			CommSender sender = new CommSender();
			commSendThreads.put(sender.toString(), sender);
			sender.execute(commId);
		}
	}
	
	//后台操作活动的控制
	//---------------------------------------------------
	//减少当前业务线程记数
	private void reduceTheadCounter(){
		// The value is clamped at 0, so an extra call never makes the count negative.
		senddingCount--;
		if(senddingCount < 0){
			senddingCount = 0;
		}
	}
	//开解发送图片
	private void beginNextTranlate(){
		// Called after a finished, cancelled or deleted send has gone through removeSenddingPicture,
		// so a freed slot is taken by the head of sendList; while a send still runs, nothing starts.
		if(senddingCount < maxSendThread){
			if(!sendList.isEmpty()){
				senddingCount++;
				// The oldest queued send is started first.
				Protocal_PictureSend pc = sendList.remove(0);
				pc.excute();
			}
		}
	}
	//--------------------------------------------------
	//取消小区发送系列（异步进行）
    private class CancleCommSender extends AsyncTask<String, CaptureInfo, Void>{
    	/**
    	 * Read between photos so that stop() ends the loop early; cancel(true) also interrupts a
    	 * pending sleep.
    	 */
    	private boolean running = true;
		@Override
		protected Void doInBackground(String... params) {
			String comId = params[0];
			HashMap<String, CaptureInfo> items;
			if(capMap != null && !capMap.isEmpty()){
				items = capMap.getCommunityPics(comId);
				if(items != null && !items.isEmpty()){
					int len = items.size();
					// Ids are copied into an array first, and each photo is then looked up again,
					// so a photo removed meanwhile comes back as null and is skipped.
					String[] ids = new String[len];
					len = ids.length;
					items.keySet().toArray(ids);
					for(int i = 0; i < len && running; i++){
						CaptureInfo item = items.get(ids[i]);
						if(item != null){
							// Runs on the background thread; removeSenddingPicture is synchronized
							// on the controller. The status reset is sent to the UI thread through
							// publishProgress.
							removeSenddingPicture(item.id, false);
							item.status = CaptureInfo.Status_unUpload;//item属于拍照数据类
							this.publishProgress(item);
						}
						try{
							// 50 ms pause between photos.
							Thread.sleep(50);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Under the controller lock the task marks itself finished and fills any slot freed by
			// the removals.
			synchronized (CaptureDataController.this) {
				commCanceler = null;	
				beginNextTranlate();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(CaptureInfo... values) {
			// Each reset photo is announced as no longer sending.
			if(values != null && values.length > 0){
				int len = values.length;
				for(int i = 0; i < len; i++){
					ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged);
					result.value.put("capInfo", values[i]);
					result.value.put("isSendding", false);
					CaptureDataController.this.excuteFinished(result);
				}
			}
			super.onProgressUpdate(values);
		}
		
		public void stop(){
			running = false;
			super.cancel(true);
		}
    }
    
    private class CommDeleter extends AsyncTask<String, CaptureInfo, Void>{
    	private boolean running = true;
    	/**
    	 * Filled in the same order as ids; an entry stays null when its photo is missing from the
    	 * map.
    	 */
    	private String[] paths = null;
    	@Override
    	protected Void doInBackground(String... params) {
    		String comId = params[0];
    		if(capMap != null && !capMap.isEmpty()){
    			HashMap<String, CaptureInfo> items = capMap.getCommunityPics(comId);
    			if(items != null && !items.isEmpty()){
    				int len = items.size();
    				String[] ids = new String[len];
    				len = ids.length;
    				items.keySet().toArray(ids);
    				paths = new String[len]; 
    				for(int i = 0; i < len; i++){
    					try{
    						Thread.sleep(50);
    					}catch(Exception e){
    						e.printStackTrace();
    					}
    					
    					// Checked after each pause, so stop() ends the loop before the next photo
    					// is handled.
    					if(!running){
    						return null;
    					}
						CaptureInfo item = items.get(ids[i]);
						if(item != null){
							paths[i] = item.path;
						}
    					// Each photo is handed to the UI thread, where onProgressUpdate removes it
    					// from the index.
    					this.publishProgress(item);
					}
    			}
    		}
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		synchronized (CaptureDataController.this) {
    			commDeleter = null;
			}
    		
    		// Files are deleted in one batch after the loop. This step runs only when the task was
    		// not cancelled, because AsyncTask skips onPostExecute after cancel.
    		GeneralToolkit.deleteFilesWithThread(paths);
    		super.onPostExecute(result);
    	}

    	@Override
    	protected void onProgressUpdate(CaptureInfo... values) {
    		if(values != null && values.length > 0){
    			int len = values.length;
    			for(int i = 0; i < len; i++){
    				// false keeps deleteCaptureAndCancelTranslate from deleting files one by one;
    				// the collected paths are deleted together in onPostExecute.
    				CaptureDataController.this.deleteCaptureAndCancelTranslate(values[i].belongTo, values[i].id, false);
    			}
    		}
    		super.onProgressUpdate(values);
    	}
    	
    	public void stop(){
    		this.running = false;
    		super.cancel(true);
    	}
    }
    
    private class CommSender extends AsyncTask<String, CaptureInfo, Void>{
		private boolean running = true;
		@Override
		protected Void doInBackground(String... params) {
			// capMap is read without a null check here; the constructor always leaves it non-null.
			HashMap<String, CaptureInfo> items = capMap.getCommunityPics(params[0]);
			if(items != null && !items.isEmpty()){
				String[] keys = new String[items.size()];
				items.keySet().toArray(keys);
				int len = keys.length;
				for(int i = 0; i < len; i++){
					try{
						Thread.sleep(50);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					if(!running){
						return null;
					}
					CaptureInfo item = items.get(keys[i]);
					if(item != null){
						// Photos are passed to the UI thread one at a time, 50 ms apart;
						// sendCapture there queues or starts each one.
						publishProgress(item);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			synchronized (CaptureDataController.this) {
				// Removes itself with the same toString() key that sendCommunityPic used to store
				// it.
				commSendThreads.remove(this.toString());	
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(CaptureInfo... values) {
			if(values != null){
				int len = values.length;
				for(int i = 0; i < len; i++){
					sendCapture(values[i]);
				}
			}
			super.onProgressUpdate(values);
		}
		
		public void stop(){
			running = false;
			super.cancel(true);
		}
	}
    
    //---------------------------------------------------
    private class PictureAdder extends AsyncTask<Boolean, Void, Vector<CaptureInfo>>{
    	String title;
    	CaptureFileList list;
    	boolean sendNow;
    	/**
    	 * Set to the community id of the first added file and reported as "id" in the result.
    	 */
    	String id = null;
    	String cityCode;
    	String userName;
    	String password;
    	AddressInfo address;
    	
		@Override
		protected Vector<CaptureInfo> doInBackground(Boolean... canCancel) {
			// The whole body holds the controller lock, so adding files and saving the index do
			// not overlap with the synchronized send and delete methods.
			synchronized(CaptureDataController.this){
				Vector<CaptureFileData> data = list.getAll();
				Vector<CaptureInfo> addData = new Vector<CaptureInfo>();
				boolean couldCancelTrans = true;
				// Files can be cancelled by default; only a non-null first argument changes that.
				if(canCancel != null && canCancel.length != 0 && canCancel[0] != null){
					couldCancelTrans = canCancel[0].booleanValue();
				}
				String cityName = null;
				int index;
				if(address != null){
					if(address.cityName != null){
						// The city name is cut before the first "市", so "北京市" becomes "北京"; a name
						// without it is kept whole.
						index = address.cityName.indexOf("市");
						if(index == -1){
							cityName = address.cityName;
						}else{
							cityName = address.cityName.substring(0, index);
						}
					}
				}
				
				boolean isUnRecoredCity = false;
				// Every photo is marked as being in an unrecorded city when no city code was
				// passed in.
				if(cityCode == null ){
					isUnRecoredCity = true;
				}
				
				JpgDataAdder jpgAdder = new JpgDataAdder();
				for(CaptureFileData item : data){
					CaptureInfo info = new CaptureInfo();
					info.cityCode = cityCode;
					info.id = item.id;
					info.belongTo = item.belongTo;
					info.belongToName = title;
					info.path = item.path;
					info.name = item.fileName;
					info.latitude = item.latitude;
					info.longitude = item.longitude;
					info.userName = userName;
					info.password = password;
					info.isUnrecoredCity = isUnRecoredCity;
					info.couldCancelTransfer = couldCancelTrans;
					info.initFileSize();
					// An AddressInfo attached to the file wins over the address of the call, and
					// its city code replaces the one set above. A missing code sets the unrecorded
					// flag, but a present code never clears it.
					if(item.addition != null && item.addition instanceof AddressInfo){
						AddressInfo addr2 = (AddressInfo)item.addition;
						info.builddingNo = addr2.builddingNo;
						info.cityCode = addr2.cityCode;
						info.cityName = addr2.cityName;
						info.district = addr2.districtName;
						info.province = addr2.province;
						info.street = addr2.street;
						if(info.cityCode == null){
							info.isUnrecoredCity = true;
						}
					}else if(address != null){
						info.builddingNo = address.builddingNo;
						info.cityCode = cityCode;
						info.cityName = cityName;
						info.district = address.districtName;
						info.province = address.province;
						info.street = address.street;
					}
					info.exif_src = item.exif;
					capMap.addCaptureInfo(item.belongTo, title, info);
					info.saveToJPGFile(jpgAdder);
					addData.add(info);
					if(id == null){	
						id = item.belongTo;
					}
				}
				// The index is saved once, after all files have been added.
				if(capMap.save(capMapFilePathDes, app, true)){
					app.deleteFile("captureInfo.bak2");
				}else{
					Logger.v(this, "拍照索引保存失败![initPicSendProtocal]");
				}
				return addData;
			}
		}
		
		@Override
		protected void onPostExecute(Vector<CaptureInfo> result) {
			// Listeners learn about the new photos before any upload starts; uploads begin only if
			// sendNow was set.
			if(result != null){
				ExcuteResult notice = new ExcuteResult(OperationCodes.CaptureDataController.optCode_netPicAdded);
				notice.value.put("id", id);
				notice.value.put("list", result);
				notice.value.put("sendNow", sendNow);
				CaptureDataController.this.excuteFinished(notice);
				if(sendNow){
					sendPicData(result);
				}
			}
			super.onPostExecute(result);
		}
	}
    //------------------------------------------------------------
    //将拍照中的某个小区拍照名称进行改变
    public class CommNameModifier extends AsyncTask<String, String, ExcuteResult>{
    	/**
    	 * Set by changeCommName before execute and set again from the parameters in
    	 * doInBackground, with the same values.
    	 */
    	public String id = null;
    	public String name = null;
    	@Override
    	protected void onPreExecute() {
    		ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_beginModifyCommName);
    		result.putValue("commId", this.id);
    		result.putValue("name", this.name);
    		CaptureDataController.this.excuteFinished(result);
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected ExcuteResult doInBackground(String... params) {
    		ExcuteResult result = new ExcuteResult(OperationCodes.CaptureDataController.optCode_modifyCommName);
    		id = params[0];
    		name = params[1];
    		result.putValue("commId", this.id);
    		result.putValue("name", this.name);
    		try{
    			// The rename counts as successful only if the index was also saved; a failed save
    			// or an exception records success false and a message.
    			capMap.changeCommName(id, name);
    			if(capMap.save(capMapFilePathDes, app, true)){
    				result.putValue("success", true);
    			}else{
    				result.putValue("success", false);
    				result.putValue("msg", "保存照片数据失败");
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    			result.putValue("success", false);
				result.putValue("msg", e.toString());
    		}
    		
    		return result;
    	}
    	
    	@Override
    	protected void onPostExecute(ExcuteResult result) {
    		// doInBackground sets "success" on every path, so unboxing it here finds a value.
    		Boolean success = (Boolean)result.getValue("success");
			String msg = (String)result.getValue("msg");
			StringBuilder sb = new StringBuilder();
			if(success){
				sb.append("小区").append(name).append("保存成功!");
			}else{
				sb.append("小区").append(name).append("保存失败");
				if(msg != null){
					sb.append(":").append(msg);
				}else{
					sb.append("!");
				}
			}
			Toast.makeText(app, sb.toString(), Toast.LENGTH_LONG).show();
    		CaptureDataController.this.excuteFinished(result);
    		super.onPostExecute(result);
    		// Cleared last, so isSaveModifyCommInfo still returns true while listeners handle the
    		// result.
    		commModifier = null;
    	}
    }
}
