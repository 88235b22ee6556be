/*
 * Central Android controller that tracks the device location, keeps a search condition and loads a
 * paged list of communities near that position. It also handles charge info, community add and
 * modify requests, confirm-info lookups, upload status lists and photo capture. Two GPS locators
 * feed shared fields: the main one drives list refreshes and the city settings, and the temporary
 * one only records a separate point and address. Network protocol objects report back through
 * listeners, and every outcome reaches the UI as an ExcuteResult passed to excuteFinished. A
 * normal cycle is startGps, then a fix, then refreshList, then a download callback that stops GPS
 * and sets listStatus to finished or failed.
 */
package com.jalsaRex.Controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.lib.Data.AccountConfigure;
import com.lib.Data.CityList;
import com.lib.GPS.AddressInfo;
import com.lib.GPS.FromatedPoint;
import com.lib.GPS.GPSToolkit;
import com.lib.GPS.GpsLocationLocator;
import com.lib.Logger;
import com.lib.camera.CameraParam;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.MainApplication;
import com.lib.framework_controller.controller.Controller;
import com.lib.toolkit.GeneralToolkit;
import com.lib.toolkit.TemporaryFlodersOperator;
import com.jalsaRex.Activites.CaptureActivity;
import com.jalsaRex.Configure.SystemConfigure;
import com.jalsaRex.Data.ChargeInfoList;
import com.jalsaRex.Data.CommunicateAddResult;
import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Data.NetPicStatus;
import com.jalsaRex.Data.Param_AddCommunity;
import com.jalsaRex.Data.UploadInfo;
import com.jalsaRex.Data.UploadInfoDataList;
import com.jalsaRex.Data.UploadInfoManager;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader;
import com.jalsaRex.adapters.WaterFallCommListAdapter;
import com.jalsaRex.conditions.Conditions;
import com.jalsaRex.conditions.SearchCondition;
import com.jalsaRex.protocals.Protocal_AddCommunity;
import com.jalsaRex.protocals.Protocal_Charge;
import com.jalsaRex.protocals.Protocal_CommunityList;
import com.jalsaRex.protocals.Protocal_ConfirmInfo;
import com.jalsaRex.protocals.Protocal_ModifyComm;

import java.io.File;

@SuppressLint("NewApi")
public class DataController extends Controller
{
	/**
	 * Name under which systemCfg is loaded in the constructor and saved by saveConfigure.
	 */
	public final static String configName = "configure";
	/**
	 * Name under which account is loaded in the constructor and saved by saveAccount.
	 */
	public final static String accountName = "account";
	/**
	 * Shared search state. GPS callbacks write coordinates and city into it, getNextCommList
	 * advances its page, and saveCondition serializes it to conditonPath.
	 */
	private SearchCondition condition;
	private String conditonPath;
	public AccountConfigure account;
	public SystemConfigure systemCfg;
	public CityList citiesInfo;
	/**
	 * Monitor held by clearCommList while it empties and drops communityList.
	 */
	public Object listLock = new Object();
	/**
	 * Starts true, is set back to true by updateChargeList, and becomes false when a charge result
	 * or failure arrives or on release.
	 */
	private boolean isUpdattingCharge=true;
	/**
	 * True between addCommunity starting a request and stopAddCommunity. The add callbacks ignore
	 * results while it is false.
	 */
	private boolean wasAddingCommunicate=false;
	/**
	 * Records whether the last refreshList call appended a page (true) or reloaded from page 1
	 * (false).
	 */
	private boolean isAppendUpdate=false;
	/**
	 * Cleared after the first fix that resolves a city code, so the district download check runs
	 * at most once per controller.
	 */
	private boolean isFirstGetGps=true;
	
	private ImageLoadAndDownloader imageDownloader;
	private WaterFallCommListAdapter commListAdapter;
	
	private ChargeInfoList chargeList=null;
	
	private Protocal_Charge protocal_charge;
	private Protocal_CommunityList protocal_commu;
	private Protocal_AddCommunity protocal_addComm;
	private Protocal_ConfirmInfo protocal_confirmInfo;
	private Protocal_ModifyComm protocal_modiComm;
	
	private CommunityData communityList;
	public GpsLocationLocator locator;
	
	private AddressInfo currentAddress=null;
	private AddressInfo tempAddress=null;
	private FromatedPoint tempLocation=null;
	
	
	/**
	 * Wall-clock time of the last main-locator fix. It is compared with tempGpsPointTimeStame to
	 * choose the newer source.
	 */
	private long gpsPointTimeStamp=0;//current
	/**
	 * Wall-clock time of the last temporary-locator fix.
	 */
	private long tempGpsPointTimeStame=0;
	
	/**
	 * Outcome of the last modify request. stopModifyComm resets it to false.
	 */
	private boolean isLastCommModiSuccess=false;
	
	/**
	 * Fixed coordinates passed to both locators through setTestGps only when
	 * MainApplication.enableTestCode is set.
	 */
	public static float testLat=39.90f;
	public static float testLot=116.40f;
	
	public GpsLocationLocator tempLocator;
	
	/**
	 * Static paths filled in by the constructor: the capture folder and its src and scaled
	 * subfolders. capturePathZoom is the path handed to CameraParam.
	 */
	public static String capturePath="";
	public static String capturePathSrc="";
	public static String capturePathZoom="";
	
	/**
	 * Result of the last addCommunity callback. It is null while a request is pending or before
	 * any request.
	 */
	private CommunicateAddResult lastCommAddResult=null;
	
	/**
	 * Values of listStatus: 0 waiting for GPS, 1 list request in flight, 2 list received, 3 list
	 * request failed.
	 */
	public final static byte CommListStatus_get_gps=0;
	public final static byte CommListStatus_get_comm_list=1;
	public final static byte CommListStatus_get_comm_finished=2;
	public final static byte CommListStatus_get_comm_failed=3;
	
	/**
	 * Last modify outcome, kept so a screen can read it after the event. stopModifyComm clears it.
	 */
	public ExcuteResult modifyResult=null;
	
	private UploadInfoManager uploadInfos=new UploadInfoManager();
	private boolean isFirstSetUserInfo=true;
	
	private byte listStatus=CommListStatus_get_gps;
	/**
	 * Incremented on each refreshList that sends a request, so callers can tell that the list they
	 * hold has been replaced.
	 */
	private int commListVersion=0;
	private HouseImageGotter mHouseImageGotter;
	
	public DataController(Context c)
	{
		super(c);
		// Folders are created before the saved condition is loaded. If nothing loads, a fresh
		// SearchCondition is used so that condition is never null afterwards.
		conditonPath=GeneralToolkit.createFileInAppDataDir(app, "searchCondition", false, false).getAbsolutePath();
		capturePath=GeneralToolkit.createFlodersUnderApplactionFloderInStorageCard(app, "capture");
		File src=GeneralToolkit.createFile(capturePath+"/src", true, false);
		capturePathSrc=src.getAbsolutePath();
		File scaledFloder=GeneralToolkit.createFile(capturePath+"/scaled", true, false);
		capturePathZoom=scaledFloder.getAbsolutePath();
		TemporaryFlodersOperator.create(app);
		condition=(SearchCondition)Conditions.load(conditonPath);
		if(condition==null) condition=new SearchCondition();
		account=new AccountConfigure();
		account.load(app, accountName);
		systemCfg=new SystemConfigure();
		systemCfg.load(app, configName);
		
		// The city comes from the saved configuration and the keyword is reset, so a restored
		// condition keeps only its other fields. sendSize is forced to small on every start.
		condition.cityCode=systemCfg.cityCode;
		condition.cityName=systemCfg.cityName;
		condition.keyword="";
		systemCfg.sendSize=SystemConfigure.PicSendSize_Small;
		
		// The city list must exist before the name lookup below. createCityInfo may also start a
		// city list update.
		createCityInfo();
		
		// Only a saved code with no saved name is repaired. The name is looked up from the city
		// list by code.
		if(systemCfg.cityCode!=null&&systemCfg.cityCode.length()!=0&&(systemCfg.cityName==null||systemCfg.cityName.length()==0))
		{
			systemCfg.cityName=citiesInfo.getCityName(systemCfg.cityCode);
			Logger.v(DataController.class, "src cityName: "+systemCfg.cityName);
		}
		
		// Both protocol listeners are attached here, once, so callbacks are in place before the
		// first request.
		initCommlistProtocal();
		
		initChargeProtocal();
	}
	
	public byte getCommListStatus()
	{
		return this.listStatus;
	}
	
	public int getCommListVersion()
	{
		return this.commListVersion;
	}
	
	/**
	 * Creates the adapter once, with the downloader held at that moment and the current
	 * communityList. Later calls only push the current condition coordinates into its view
	 * inflater.
	 */
	public WaterFallCommListAdapter getCommListAdapter(Context c)
	{
		if(this.commListAdapter==null)
		{
			this.commListAdapter=new WaterFallCommListAdapter(c, this.imageDownloader);
			this.commListAdapter.setData(this.communityList);
		}
		if(condition!=null)
		{
			this.commListAdapter.getViewInflater().setLocation(condition.latitude, condition.longitude);
		}
		return this.commListAdapter;
	}
	
	/**
	 * Sets listStatus to waiting for GPS. The locator and its listener are created only on the
	 * first call, and later calls reuse them.
	 */
	public synchronized void startGps()
	{
		this.listStatus=CommListStatus_get_gps;
		if(locator==null)
		{
			locator=new GpsLocationLocator(app, this.app.locationManager, 200, systemCfg.cityCode, systemCfg.cityName);
			locator.enableTest=MainApplication.enableTestCode;
			locator.addListener(new GpsLocationLocator.OnLocationChangedListener() 
			{
				
				@Override
				public void onLocationChanged(Location[] data, float accuracy, AddressInfo[] addressInfo) 
				{
					// Each fix is stamped so getLastestLocation and getLastestAddressInfo prefer
					// the main locator when it reported last.
					gpsPointTimeStamp=System.currentTimeMillis();
					if(data==null) 
					{
						// With no location array the condition falls back to 0,0. Otherwise
						// data[1] is preferred over data[0], and if both are null it also falls
						// back to 0,0.
						condition.latitude=0.0f;
						condition.longitude=0.0f;
					}
					else
					{
						if(data[1]!=null)
						{
							condition.latitude=(float)data[1].getLatitude();
							condition.longitude=(float)data[1].getLongitude();
						}
						else if(data[0]!=null)
						{
							condition.latitude=(float)data[0].getLatitude();
							condition.longitude=(float)data[0].getLongitude();
						}
						else
						{
							condition.latitude=0.0f;
							condition.longitude=0.0f;
						}
					}
					
					// Here addressInfo[0] is preferred over addressInfo[1], the reverse of the
					// location order above. If both are null, the previous currentAddress is kept.
					if(addressInfo[0] != null) currentAddress=addressInfo[0];
					else if(addressInfo[1] != null) currentAddress=addressInfo[1];
					
					// The city list may not exist yet if the callback fires early, so it is
					// created on demand.
					if(citiesInfo  == null)
					{
						createCityInfo();
					}
					
					if(currentAddress==null)
					{
						currentAddress=new AddressInfo();
						if(data!=null&&(data[0]!=null||data[1]!=null))
						{
							currentAddress.cityCode=currentAddress.cityName;
							currentAddress.cityName=DataController.this.systemCfg.cityName;
						}
					}
					// The code is looked up from the city name and may be null when the name is
					// not in the list. A null code skips the district check below but is still
					// written to systemCfg.
					String cityCode=citiesInfo.getCityCode(currentAddress.cityName);
					currentAddress.cityCode = cityCode;
					Logger.v(DataController.class, "city changed: "+currentAddress.cityName+" --> "+cityCode);
					DataController.this.systemCfg.cityName=currentAddress.cityName;
					// The district check runs only on the first fix with a resolved code.
					// Districts are downloaded when the city has none, or when the list is older
					// than 3600000 × 360 ms, which is 1,296,000,000 ms or 15 days.
					if(cityCode!=null&&(isFirstGetGps||systemCfg.cityCode==null||!systemCfg.cityCode.equals(cityCode)))
					{
						boolean shallDownload=false;
						if(isFirstGetGps)
						{
							if(!citiesInfo.hasDistricts(cityCode))
							{
								shallDownload=true;
							}
							else if((System.currentTimeMillis()-citiesInfo.getLastUpdateTime())>(3600000f*360f))
							{
								shallDownload=true;
							}
							
							if(shallDownload)
							citiesInfo.downloadDistrictList(app, cityCode, true, null);
						}
						isFirstGetGps=false;
					}
					systemCfg.cityCode=cityCode;
					// Listeners get the new coordinates and city before the condition is updated
					// and the list is reloaded.
					noticeGpsChanger(OperationCodes.DataController.optCode_gpsChanged);
					
					condition.cityCode=DataController.this.systemCfg.cityCode;
					condition.cityName=DataController.this.systemCfg.cityName;
					// Address fields are copied into the condition, or cleared when no address
					// exists, so a stale district or street never filters the next request.
					if(DataController.this.currentAddress!=null)
					{
						condition.province=currentAddress.province;
						condition.district=currentAddress.districtName;
						condition.street=currentAddress.street;
						condition.builddingNo=currentAddress.builddingNo;
					}else
					{
						condition.province=null;
						condition.district=null;
						condition.street=null;
						condition.builddingNo=null;
					}
					// Each fix triggers a full reload from page 1. The download callbacks call
					// stopGps, which usually ends the fix stream once a list has arrived.
					refreshList(condition, false);
				}

				@Override
				public void onCityNameChanged(AddressInfo cityNames) 
				{
					// Only the city is updated here. Coordinates stay as they are and no list
					// reload is started.
					if(cityNames!=null)
					{
						String cityCode=citiesInfo.getCityCode(cityNames.cityName);
						Logger.v(DataController.class, "city changed2: "+cityNames.cityName+" --> "+cityCode);
						DataController.this.systemCfg.cityName=cityNames.cityName;
						DataController.this.systemCfg.cityCode=cityCode;
						condition.cityCode=DataController.this.systemCfg.cityCode;
						condition.cityName=DataController.this.systemCfg.cityName;
						noticeGpsChanger(OperationCodes.DataController.optCode_gpsCityChanged);
					}
				}
			});
		}
		// doInBackground does nothing. The task only defers the work to onPostExecute, which
		// AsyncTask runs on the main thread.
		AsyncTask<Integer, Integer, Integer> task=new AsyncTask<Integer, Integer, Integer>() 
		{

			@Override
			protected Integer doInBackground(Integer... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) 
			{
				// The old list is cleared and listeners receive optCode_gpsRestart before the
				// locator starts again. The test position is injected before start when test code
				// is enabled.
				DataController.this.clearCommList();
				DataController.this.listStatus=CommListStatus_get_gps;
				ExcuteResult r=new ExcuteResult(OperationCodes.DataController.optCode_gpsRestart);
				DataController.this.excuteFinished(r);
				if(MainApplication.enableTestCode)
				{
					DataController.this.locator.setTestGps(testLat, testLot);
				}
				DataController.this.locator.start(app.getApplicationContext(), 15000, 50);
				super.onPostExecute(result);
			}
			
		};
		task.execute(0);
	}
	
	public synchronized void stopGps()
	{
		if(locator!=null)
		{
			locator.stop();
		}
	}
	
	/**
	 * Picks the newer source by timestamp, and the main locator wins a tie. When the chosen source
	 * has no point, it falls back to the other one and finally to tempLocator's own last point.
	 * The result is null if none has a point.
	 */
	public FromatedPoint getLastestLocation()
	{
		FromatedPoint point=null;
		if(gpsPointTimeStamp>=tempGpsPointTimeStame)
		{
			if(locator!=null) point=locator.getLastPoint();
			if(point==null) 
			{
				point=tempLocation;
			}
			if(tempLocator!=null&&point==null)
			{
				point=tempLocator.getLastPoint();
			}
		}else
		{
			point=tempLocation;
			if(point==null&&locator!=null)
			{
				point=locator.getLastPoint();
			}
			if(tempLocator!=null&&point==null)
			{
				point=tempLocator.getLastPoint();
			}
		}
		return point;
	}
	
	public AddressInfo getLastestAddressInfo()
	{
		// Uses the same timestamp rule as getLastestLocation. This result may be null when the
		// chosen locator has not resolved an address yet.
		return gpsPointTimeStamp>=tempGpsPointTimeStame?this.currentAddress : tempAddress;
	}
	
	/**
	 * Creates the temporary locator once and starts it only if it is not already running, so
	 * repeated calls do not restart it.
	 */
	public void startTempGps()
	{
		if(tempLocator==null)
		{
			tempLocator=new GpsLocationLocator(app, this.app.locationManager, 200, systemCfg.cityCode, systemCfg.cityName);
			tempLocator.enableTest=MainApplication.enableTestCode;
			tempLocator.addListener(new GpsLocationLocator.OnLocationChangedListener() 
			{
				
				@Override
				public void onLocationChanged(Location[] data, float accuracy, AddressInfo[] addressInfo) 
				{
					// Stamps the time and stores a formatted point from data[1] or, failing that,
					// data[0]. It does not touch the search condition or trigger a list refresh.
					tempGpsPointTimeStame=System.currentTimeMillis();
					if(data!=null)
					{
						if(data[1]!=null)
						{
							tempLocation=GPSToolkit.getFormatedPointValue(data[1].getLongitude(),data[1].getLatitude());
						}
						else if(data[0]!=null)
						{
							tempLocation=GPSToolkit.getFormatedPointValue(data[0].getLongitude(),data[0].getLatitude());
						}
						
					}
					
					if(addressInfo!=null)
					{
						if(addressInfo[0]!=null)
						{
							tempAddress=addressInfo[0];
						}else if(addressInfo[1]!=null)
						{
							tempAddress=addressInfo[1];
						}
					}
					
					// The city code is recomputed on every fix from the stored name. This also
					// applies to an address kept from an earlier fix.
					if(tempAddress!=null)
					{
						tempAddress.cityCode=citiesInfo.getCityCode(tempAddress.cityName);
					}
					
					
					
					if(tempLocation==null) 
					{
						Logger.v(DataController.class, "temp position changed: null");
					}
					else
					{
						Logger.v(DataController.class, "temp position changed: "+tempLocation.longitude+"  ,  "+tempLocation.latitude);
					}
				}

				@Override
				public void onCityNameChanged(AddressInfo cityNames)
				{
				}
			});
		}
		if(!tempLocator.isStarted())
		{
			if(MainApplication.enableTestCode)
			{
				tempLocator.setTestGps(testLat, testLot);
			}
			tempLocator.start(app, 10000, 50);
		}
	}
	
	public void stopTempGps()
	{
		if(tempLocator!=null)
		{
			tempLocator.stop();
		}
	}
	
	public AddressInfo getTempAddressInfo()
	{
		return this.tempAddress;
	}
	
	public FromatedPoint getTempLocation()
	{
		return this.tempLocation;
	}
	
	/**
	 * Synchronized lazy creation, so the constructor and the GPS callback cannot build two lists.
	 * The update is checked against the stored refresh time.
	 */
	private synchronized void createCityInfo()
	{
		if(this.citiesInfo==null)
		{
			
			this.citiesInfo=new CityList();
			this.citiesInfo.Init(app);
			updateCityList(true, cityUpdateListener);
		}
	}
	
	/**
	 * Only success is recorded: the refresh time goes into systemCfg, which saveConfigure can
	 * persist. Failure changes nothing.
	 */
	private CityList.onRefreshResultListener cityUpdateListener=new CityList.onRefreshResultListener() 
	{
		
		@Override
		public void onCityListRefreshed(CityList list) 
		{
			systemCfg.citysUpdateTime=System.currentTimeMillis();
		}
		
		@Override
		public void onCityListRefreshFailed() 
		{
			
		}
	};
	
	/**
	 * The previous user and password are captured before they are overwritten. The upload manager
	 * is recreated if destroyUploadInfos dropped it.
	 */
	public void setAccountInfo(String usr,String pwd)
	{
		String srcUsr=account.userName,srcPwd=account.getPassword(true);
		account.userName=usr;
		account.setPassWord(pwd);
		
		
		if(uploadInfos==null)
		{
			uploadInfos=new UploadInfoManager();
		}
		// The third argument to setUserInfo is true on the first call, when earlier credentials
		// were empty, or when either value changed. It is false only when the same user and
		// password are set again.
		if(this.isFirstSetUserInfo)
		{
			uploadInfos.setUserInfo(usr, this.account.getPassword(true), true);
		}else
		{
			if(srcUsr==null||srcUsr.length()==0||srcPwd==null||srcPwd.length()==0)
			{
				uploadInfos.setUserInfo(usr, this.account.getPassword(true), true);
			}else
			{
				if(!srcUsr.equals(usr)||!srcPwd.equals(this.account.getPassword(true)))
				{
					uploadInfos.setUserInfo(usr, this.account.getPassword(true), true);
				}else
				{
					uploadInfos.setUserInfo(usr, this.account.getPassword(true), false);
				}
				
			}
		}
		
		
		this.isFirstSetUserInfo=false;
	}
	
	/**
	 * Lazily recreates the manager after destroyUploadInfos, passing the stored credentials with
	 * the flag false.
	 */
	public UploadInfoManager getUploadInfos()
	{
		if(uploadInfos==null)
		{
			this.uploadInfos=new UploadInfoManager();
			uploadInfos.setUserInfo(this.account.userName, this.account.getPassword(true), false);
		}
		return uploadInfos;
	}
	
	public void destroyUploadInfos()
	{
		// The result listener is detached before the reference is dropped, so the discarded
		// manager cannot report back.
		if(uploadInfos!=null)
		{
			uploadInfos.clear(false);
			uploadInfos.setOnDownloadResultListener(null);
			uploadInfos=null;
		}
	}
	
	/**
	 * 更新城市列表，成功返回true，否则返回false
	 * @param checkDate 是否检测日期
	 * @param listener
	 * @return is success
	 */
	public boolean updateCityList(boolean checkDate,CityList.onRefreshResultListener listener)
	{
		boolean result=false;
		if(this.citiesInfo!=null)
		{
			if(checkDate)
			{
				// The check runs only when checkDate is true and compares milliseconds. For
				// example, 3,000,000 ms since citysUpdateTime is at least 2,592,000 and updates,
				// while 1,000,000 ms does not. Without a city list it returns false either way.
				if(System.currentTimeMillis()*1.0-this.systemCfg.citysUpdateTime>=2592000d)
				{
					this.citiesInfo.updateCityList(app,listener);
					result=true;
				}
				else
				{
					Logger.v(this, "did not update city list: date is not out of date");
				}
			}
			else
			{
				this.citiesInfo.updateCityList(app,listener);
				result=true;
			}
		}
		return result;
	}
	
	private void initCommlistProtocal()
	{
		protocal_commu=new Protocal_CommunityList();
		protocal_commu.setDownloadResultListener(
				new Protocal_CommunityList.CommunityDownloadListener() {
					
					@Override
					public void onCommunityDownload(CommunityData data, boolean increate) {
						// Either outcome stops the main locator, so no further fix triggers
						// another reload until startGps is called again.
						stopGps();
						DataController.this.listStatus=CommListStatus_get_comm_finished;
						ExcuteResult result;
						// An appended page is merged into the existing list, or becomes the list
						// when there is none. A refill replaces the list. In both cases the event
						// carries only the newly received data.
						if(increate)
						{
							result=new ExcuteResult(OperationCodes.DataController.optCode_commuList_append);
							if(communityList==null)
							{
								communityList=data;
							}
							else
							{
								communityList.append(data);
							}
							result.value.put("data", data);
						}
						else
						{
							result=new ExcuteResult(OperationCodes.DataController.optCode_commuList_refill);
							communityList=data;
							result.value.put("data", data);
						}
						if(commListAdapter!=null) commListAdapter.setData(communityList);
						excuteFinished(result);
					}
			
					@Override
					public void onCommunityDownloadFailed(boolean isIncreate) 
					{
						stopGps();
						DataController.this.listStatus=CommListStatus_get_comm_failed;
						ExcuteResult result;
						if(isIncreate)
						{
							result=new ExcuteResult(OperationCodes.DataController.optCode_commuList_append_failed);
							// Undoes the page++ from getNextCommList, so the next attempt asks for
							// the same page again. It never goes below -1.
							if(condition.page>-1) condition.page--;
						}
						else
						{
							result=new ExcuteResult(OperationCodes.DataController.optCode_commuList_refill_failed);
						}
						excuteFinished(result);
					}
				});
	}
	
	private void initChargeProtocal()
	{
		this.protocal_charge=new Protocal_Charge();
		this.protocal_charge.setOnChargeResultListener(new Protocal_Charge.OnChargeResultListener() {
			
			@Override
			public void chargeResultSucced(ChargeInfoList info) {
				// A successful result replaces the held list after clearing the old one. A failure
				// keeps the old object but empties it and stores the message in its description.
				if(DataController.this.chargeList!=null)
				{
					DataController.this.chargeList.clear();
					DataController.this.chargeList=null;
				}
				DataController.this.chargeList=info;
				isUpdattingCharge=false;
				ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_chargeUpdate);
				result.putValue("chargeList", info);
				excuteFinished(result);
			}
			
			@Override
			public void chargeResultFailed(int code, String info) 
			{
				if(DataController.this.chargeList!=null)
				{
					DataController.this.chargeList.description=info;
					DataController.this.chargeList.clear();
				}
				isUpdattingCharge=false;
				ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_chargeUpdateFailed);
				result.putValue("code", code);
				result.putValue("description", info);
				excuteFinished(result);
			}
		});
	}
	
	public void refreshUserInfo()
	{
		ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_refreshUserInfo);
		excuteFinished(result);
	}
	
	public void createImageDownlader()
	{
		if(imageDownloader==null)
		{
			imageDownloader=new ImageLoadAndDownloader(TemporaryFlodersOperator.tmpPicFloder+"/", 2, 240, 240);
		}
		if(mHouseImageGotter==null)
		{
			mHouseImageGotter=new HouseImageGotter(TemporaryFlodersOperator.tmpPicFloder, null, 480, 600);
		}
	}
	
	public HouseImageGotter getCommImageListGotter()
	{
		return this.mHouseImageGotter;
	}
	
	/**
	 * The current protocol's listener is detached and the request cancelled, then a fresh protocol
	 * with a new listener is built. A cancelled request therefore cannot deliver into the new
	 * state.
	 */
	public void updateChargeList()
	{
		if(this.protocal_charge!=null)
		{
			this.protocal_charge.setOnChargeResultListener(null);
			protocal_charge.cancel();
			this.initChargeProtocal();
		}
		
		this.isUpdattingCharge=true;
		
		this.protocal_charge.updateCharge(getContext(), "qd", this.account.userName, this.account.getPassword(true));
	}
	
	public boolean isUpdattingChargeInfo()
	{
		return this.isUpdattingCharge;
	}
	
	@Override
	public void cancelOperation() {

	}

	/**
	 * Stops modify, upload and GPS work first, then cancels the remaining protocols and empties
	 * the image cache and community list. The object stays usable, since startGps or refreshList
	 * can rebuild these.
	 */
	@Override
	public void release() 
	{
		this.stopModifyComm();
		this.destroyUploadInfos();
		this.stopGps();
		if(protocal_confirmInfo!=null)
		{
			protocal_confirmInfo.setOnConfirmInfoListener(null);
			protocal_confirmInfo.cancel();
			protocal_confirmInfo=null;
		}
		if(this.protocal_commu!=null) this.protocal_commu.cancel();
		if(this.protocal_charge!=null) this.protocal_charge.cancel();
		if(imageDownloader!=null) imageDownloader.clear();
		if(communityList!=null)
		{
			communityList.clear();
			communityList=null;
		}
		this.isUpdattingCharge=false;
		
	}
	
	public SearchCondition getSearchCondition()
	{
		return this.condition;
	}
	
	/**
	 * Persists the search condition when the object is collected, as well as on explicit
	 * saveCondition calls.
	 */
	@Override
	protected void finalize() throws Throwable {
		this.saveCondition();
		super.finalize();
	}
	
	public void saveCondition()
	{
		if(this.condition!=null) GeneralToolkit.saveSerializableObject(conditonPath, condition);
	}
	
	/**
	 * Returns false while GPS or a list request is in progress, or when every item has loaded. For
	 * example, 20 items of 45 total bumps page and appends, while 45 of 45 returns false. An empty
	 * list or a non-positive total reloads from page 1 instead.
	 */
	public boolean getNextCommList()
	{
		boolean result=false;
		SearchCondition searchCondition;
		do{
			if(listStatus==CommListStatus_get_gps||listStatus==CommListStatus_get_comm_list)break;
			searchCondition=getSearchCondition();
			if(communityList==null||communityList.isEmpty()) 
			{
				refreshList(searchCondition,false);
				result=true;
				break;
			}
			
			if(communityList.total<=0)
			{
				refreshList(searchCondition, false);
				result=true;
				break;
			}
			
			if(communityList.size()>=communityList.total) 
			{
				result=false;
				break;
			}
			
			if(searchCondition!=null)
			{
				result=true;
				searchCondition.page++;
				refreshList(searchCondition,true);
			}
			else 
			{
				result=true;
				refreshList(null,false);
			}
		}
		while(false);
		return result;
	}
	
	/**
	 * A different condition object passed in replaces the stored one. Nothing is requested while
	 * there is no condition or the main locator has no fix.
	 */
	public void refreshList(SearchCondition searchCondition,boolean increase)
	{
		do 
		{
			if(searchCondition!=null&&searchCondition!=condition)
			{
				condition=null;
				condition=searchCondition;
			}
			
			if(this.condition==null) break;
			
			if(locator==null||locator.getLastPoint()==null) break;
			
			if(this.condition!=null)
			{
				commListAdapter.getViewInflater().setLocation(this.condition.latitude, this.condition.longitude);
			}
			
			// Pending image loads are dropped before the new request, since the list they belong
			// to is being replaced or extended.
			if(this.imageDownloader!=null)
			{
				this.imageDownloader.clear();
			}
			
			this.commListVersion++;
			this.listStatus=CommListStatus_get_comm_list;
			
			this.isAppendUpdate=increase;
			
			// Listeners learn a load has started, and whether it is an append, before a reload
			// clears the list. A reload also resets page to 1.
			ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_commuList_refreshing);
			result.value.put("isIncreate", increase);
			this.excuteFinished(result);
			
			if(!increase)
			{
				this.condition.page=1;
				this.clearCommList();
			}
			this.protocal_commu.downloadComminuteList(this.condition,increase);
			
		} while (false);
		
	}
	
	public void clearCommList()
	{
		// Locked on listLock. The notification is also sent when the list was already null.
		synchronized (listLock) {
			if(communityList!=null)
			{
				communityList.clear();
			}
			communityList=null;
			ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_commuList_clear);
			excuteFinished(result);
		}
	}
	
	public CommunityData getCommListData()
	{
		return this.communityList;
	}
	
	/**
	 * Packs the current coordinates and city into an event with the given code. It is used for
	 * both a new fix and a city-name change.
	 */
	private void noticeGpsChanger(int opt)
	{
		ExcuteResult result=new ExcuteResult(opt);
		result.value.put("latitude", condition.latitude);
		result.value.put("longitude", condition.longitude);
		result.value.put("cityCode", systemCfg.cityCode);
		result.value.put("cityName", systemCfg.cityName);
		excuteFinished(result);
	}
	
	/**
	 * 开始拍照，返回值定义：
	 * 0：未找到小区信息，无法拍照
	 * 1：正常返回，可正常拍照
	 * 2：正常返回，达到可上传照片上限，需要提示
	 * @param id
	 * @return
	 */
	public int startCapture(String id)
	{
		int result=0;
		Logger.v(DataController.class, "start capture: "+id+" , "+this.communityList+" , "+(this.communityList==null?0:this.communityList.size()));
		do 
		{
			// An id that is not in a non-empty list still returns 1 without opening the camera.
			// More than 3 images gives 2, but the camera still opens.
			if(id==null||id.length()==0) return 0;
			if(this.communityList==null||this.communityList.size()==0) 
			{
				return 0;
			}
			else result=1;
			
			CommunityData.HaData data=this.communityList.getDataById(id);
			if(data==null) break;
			if(data.imageCount>3) result=2;//达到最大数
			
			// Prefers the city code. When only the name is known it is passed in that slot
			// instead, and with neither it returns 0 without opening the camera.
			if(systemCfg.cityCode==null)
			{
				if(systemCfg.cityName==null)
				{
					return 0;
				}else
				{
					CameraParam p=new CameraParam(id, data.name, capturePathZoom, systemCfg.cityName,600,800,true);
					CaptureActivity.startCarmaraActivityForResult(currentAct, null, p, false);
					break;
				}
			}
			
			CameraParam p=new CameraParam(id, data.name, capturePathZoom, systemCfg.cityCode,600,800,true);
			CaptureActivity.startCarmaraActivityForResult(currentAct, null, p, false);
		} while (false);
		Logger.v(DataController.class, "start capture result: "+result);
		return result;
	}
	
	/**
	 * readonly is optional and only its first element is read, defaulting to false. A null
	 * activity falls back to currentAct. An empty id or name returns without doing anything.
	 */
	public void startCapture(String id,String name,Activity act,boolean...readonly)
	{
		do 
		{
			if(id==null||id.length()==0)break;
			if(name==null||name.length()==0)break;
			CameraParam p=new CameraParam(id, name, this.systemCfg.cityCode, capturePathZoom,600,800,true);
			boolean r=false;
			if(readonly!=null&&readonly.length>0)r=readonly[0];
			if(act==null)
			{
				CaptureActivity.startCarmaraActivityForResult(this.currentAct, null, p, r);
			}else
			{
				CaptureActivity.startCarmaraActivityForResult(act, null, p, r);
			}
		} while (false);
	}
	
	/**
	 * Same as the overload above, except that a non-null city replaces systemCfg.cityCode in the
	 * camera parameters.
	 */
	public void startCapture(String id,String name,String city,Activity act,boolean...readonly)
	{
		do 
		{
			if(id==null||id.length()==0)break;
			if(name==null||name.length()==0)break;
			CameraParam p=null;
			if(city==null)p=new CameraParam(id, name, this.systemCfg.cityCode, capturePathZoom,600,800,true);
			else p=new CameraParam(id, name, city, capturePathZoom,600,800,true);
			boolean r=false;
			if(readonly!=null&&readonly.length>0)r=readonly[0];
			if(act==null)
			{
				CaptureActivity.startCarmaraActivityForResult(this.currentAct, null, p, r);
			}else
			{
				CaptureActivity.startCarmaraActivityForResult(act, null, p, r);
			}
		} while (false);
	}
	
	public ChargeInfoList getChargeList()
	{
		return this.chargeList;
	}
	
	public void saveAccount()
	{
		this.account.save(app, accountName);
	}
	
	/**
	 * With no argument or true, it saves on a new thread. Both paths lock the controller, so a
	 * save never overlaps the synchronized methods such as startGps or addCommunity.
	 */
	public void saveConfigure(boolean...useThread)
	{
		if(useThread==null||useThread.length==0||useThread[0])
		{
			new Thread()
			{
				public void run()
				{
					synchronized (DataController.this) {
						systemCfg.save(app, configName);
					}
				}
			}.start();
		}
		else
		{
			synchronized (this) {
				systemCfg.save(app, configName);
			}
			
		}
	}
	
	
	/**
	 * The temporary folders and tmpImage are always deleted. The cache, picture and web cache
	 * folders are deleted only when cleanCacheOnexit is set.
	 */
	public void clearTmpData()
	{
		TemporaryFlodersOperator.delete(this.app);
		GeneralToolkit.deleteFile(TemporaryFlodersOperator.mainAppDirInSdCard+"/tmpImage");
		if(this.systemCfg.cleanCacheOnexit)
		{
			GeneralToolkit.deleteFile(TemporaryFlodersOperator.cache);
			GeneralToolkit.deleteFile(TemporaryFlodersOperator.tmpPicFloder);
			GeneralToolkit.deleteFile(TemporaryFlodersOperator.tmpWebCache);
			
		}
	}
	
	public AddressInfo getCurrentAddress()
	{
		return this.currentAddress;
	}
	
	public boolean isIncreateRefreshList()
	{
		return this.isAppendUpdate;
	}
	
	public boolean isAddingCommunicate()
	{
		return this.wasAddingCommunicate;
	}
	/**
	 * Needs a fix from the main locator. Without one it reports a failure with code -1 and a fixed
	 * message, before the name and address are checked. A null name or address then returns
	 * without any event.
	 */
	public synchronized void addCommunity(String name,String address,String type,String description,AddressInfo addrInfo)
	{
		FromatedPoint point=null;
		if(this.locator!=null)
		{
			point=locator.getLastPoint();
		}
		if(locator==null||point==null)
		{
			ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_addCommunityFalied);
			result.putValue("name", name);
			result.putValue("code", -1);
			result.putValue("desc", "无法获得当前gps位置信息，稍后后重试！");
			this.excuteFinished(result);
			return;
		}
		if(name==null||address==null) return;

		// Any earlier add request is cancelled first, and the last result is reset, so only one
		// request is ever live.
		stopAddCommunity();
		this.lastCommAddResult=null;
		this.wasAddingCommunicate=true;
		this.protocal_addComm=new Protocal_AddCommunity();
		this.protocal_addComm.setOnCommunityAddResultListener(new Protocal_AddCommunity.OnCommunityAddResultListener() {
			
			@Override
			public void onCommunityAddSuccess(String commCode,String commName) {
				// The wasAddingCommunicate check drops results after stopAddCommunity. On success
				// the capture controller is asked to refresh its picture status.
				if(DataController.this.wasAddingCommunicate)
				{
					lastCommAddResult=new CommunicateAddResult();
					lastCommAddResult.resultCode=0;
					lastCommAddResult.id=commCode;
					lastCommAddResult.success=true;
					ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_addCommunitySuccess);
					result.putValue("name", commName);
					result.putValue("id", commCode);
					DataController.this.excuteFinished(result);
					DataController.this.stopAddCommunity();
					CaptureDataController cdc = (CaptureDataController)DataController.this.app
							.controllers.getController(CaptureDataController.class);
					cdc.updatePicUserStatus();
				}
			}
			
			@Override
			public void onCommunityAddFailed(int code,String desc,String commName) 
			{
				if(DataController.this.wasAddingCommunicate)
				{
					lastCommAddResult=new CommunicateAddResult();
					lastCommAddResult.resultCode=code;
					lastCommAddResult.id=null;
					lastCommAddResult.success=false;
					ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_addCommunityFalied);
					result.putValue("name", commName);
					result.putValue("code", code);
					// Codes 3050 and 3051 replace the server description with a fixed message. Any
					// other code passes the server text through.
					result.putValue("desc", code==3050||code==3051?"小区已存在":desc);
					DataController.this.excuteFinished(result);
					DataController.this.stopAddCommunity();
				}
			}
		});
		Param_AddCommunity param=new Param_AddCommunity();
		param.uid=this.account.userName;
		param.password=this.account.getPassword(true);
		param.type=type;
		param.commName=name;
		param.address=address;
		param.latitude=point.latitude;
		param.longitude=point.longitude;
		param.description=description;
		// A missing city code marks the city as unrecorded and sends the name in its place. The
		// district code is looked up only when both a district name and a city code exist.
		if(addrInfo!=null)
		{
			param.province=addrInfo.province;
			if(addrInfo.cityCode==null||addrInfo.cityCode.length()==0)
			{
				param.isUnrecordedCity=true;
				param.city=addrInfo.cityName;
			}else
			{
				param.isUnrecordedCity=false;
				param.city=addrInfo.cityCode;
			}
			param.cityName=addrInfo.cityName;
			if(addrInfo.districtName!=null)
			{
				param.districtName=addrInfo.districtName;
				if(addrInfo.cityCode!=null)
				{
					param.districtCode=this.citiesInfo.getDistrictCode(addrInfo.cityCode, addrInfo.districtName);
				}
				
			}
			
			param.street=addrInfo.street;
			param.builddingNo=addrInfo.builddingNo;
		}
		
		this.protocal_addComm.addCommunity(param);
	}
	/**
	 * Cancels before detaching the listener and sets the flag false. Callbacks that still arrive
	 * are then ignored.
	 */
	public void stopAddCommunity()
	{
		if(this.protocal_addComm!=null)
		{
			this.protocal_addComm.cancel();
			this.protocal_addComm.setOnCommunityAddResultListener(null);
			this.protocal_addComm=null;
			System.gc();
		}
		this.wasAddingCommunicate=false;
	}
	
	public CommunicateAddResult getLastCommunityAddResult()
	{
		return this.lastCommAddResult;
	}
	
	private Protocal_ConfirmInfo.OnConfirmInfoListener confrimListener=new Protocal_ConfirmInfo.OnConfirmInfoListener() {
		
		@Override
		public void OnGetFailed(String code, int errCode, String description) {
			ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_confirmRefreshFailed);
			result.putValue("id", code);
			result.putValue("errCode", errCode);
			result.putValue("description", description);
			excuteFinished(result);
		}
		
		@Override
		public void OnConfirmInfoGoted(String code, Protocal_ConfirmInfo.ConfirmInfo info) {
			ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_confirmRefreshSuccesses);
			result.putValue("id", code);
			result.putValue("info", info);
			excuteFinished(result);
		}
	};
	
	/**
	 * A null id does nothing. Any earlier request is detached and cancelled first. When no city
	 * code is known, the request is sent by city name with the flag true.
	 */
	public void getCommunityConfirmInfo(Context context,String id)
	{
		if(id==null) return;
		
		if(this.protocal_confirmInfo!=null)
		{
			protocal_confirmInfo.setOnConfirmInfoListener(null);
			protocal_confirmInfo.cancel();
			protocal_confirmInfo=null;
		}
		this.protocal_confirmInfo=new Protocal_ConfirmInfo();
		this.protocal_confirmInfo.setOnConfirmInfoListener(confrimListener);
		
		if(systemCfg.cityCode==null||systemCfg.cityCode.length()==0)
		{
			protocal_confirmInfo.requestInfo(context, true, this.systemCfg.cityName, id);
		}else
		{
			protocal_confirmInfo.requestInfo(context, false, this.systemCfg.cityCode, id);
		}
	}
	
	/**
	 * Compares each of six local lists (pictures and communities, passed, refused and waiting)
	 * with the server counts held by the capture controller. A list is refreshed only when its
	 * total differs.
	 */
	public void SynchronizeUploadInfoList()
	{
		if(this.uploadInfos==null) return;
		CaptureDataController cdc=(CaptureDataController)this.app.controllers.getController(CaptureDataController.class);
		if(cdc==null) return;
		NetPicStatus status=cdc.getUserPicStatus();
		if(status==null)return;
		UploadInfoDataList list=this.uploadInfos.get(UploadInfoDataList.Type_pic, UploadInfoDataList.CheckStatus_passed);
		updateUploadInfoIfSizeChanged(list, status.getData(NetPicStatus.Type_passed));
		list=this.uploadInfos.get(UploadInfoDataList.Type_pic, UploadInfoDataList.CheckStatus_refused);
		updateUploadInfoIfSizeChanged(list, status.getData(NetPicStatus.Type_refused));
		list=this.uploadInfos.get(UploadInfoDataList.Type_pic, UploadInfoDataList.CheckStatus_unpassed);
		updateUploadInfoIfSizeChanged(list, status.getData(NetPicStatus.Type_waitForConfirm));
		
		list=this.uploadInfos.get(UploadInfoDataList.Type_comm, UploadInfoDataList.CheckStatus_passed);
		updateUploadInfoIfSizeChanged(list, status.getData(NetPicStatus.Type_comm_passed));
		list=this.uploadInfos.get(UploadInfoDataList.Type_comm, UploadInfoDataList.CheckStatus_refused);
		updateUploadInfoIfSizeChanged(list, status.getData(NetPicStatus.Type_comm_refused));
		list=this.uploadInfos.get(UploadInfoDataList.Type_comm, UploadInfoDataList.CheckStatus_unpassed);
		updateUploadInfoIfSizeChanged(list, status.getData(NetPicStatus.Type_comm_waitForConfirm));
	}
	
	private void updateUploadInfoIfSizeChanged(UploadInfoDataList list,int thisSize)
	{
		// A negative count or a missing list is skipped. For example, a local total of 5 against a
		// server count of 7 refreshes that list, and 7 against 7 does nothing.
		if(list==null||thisSize<0) return;
		byte type=list.getType();
		byte status=list.getStatus();
		if(list.getTotalCount()!=thisSize)
		{
			this.uploadInfos.refreshList(type, status, false);
		}
	}
	
	/**
	 * Cancels any earlier modify first and returns false only for a null item. The request is
	 * addressed by the item's city name and community code.
	 */
	public boolean modifyUncheckedComm(UploadInfo item,String name,String address,String remark)
	{
		this.stopModifyComm();
		if(item==null) return false;
		protocal_modiComm=new Protocal_ModifyComm();
		protocal_modiComm.setOnModifyListener(new Protocal_ModifyComm.OnModifyResultListener() {
			
			@Override
			public void onModifySuccess(String itemCityCode,String commCode, String name, String address,
					String remark) {
				// The item is found again by city and code rather than captured, so the cached
				// entry is updated. The new address is stored as its street. No event is sent if
				// the item is no longer in the unpassed list.
				UploadInfo item=uploadInfos.getCommInfo(UploadInfoDataList.CheckStatus_unpassed, itemCityCode,commCode);
				if(item!=null)
				{
					item.commName=name;
					item.remark=remark;
					item.street=address;
					
					ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_modifyCommunity);
					result.putValue("success", true);
					result.putValue("info", item);
					modifyResult=result;
					isLastCommModiSuccess=true;
					excuteFinished(result);
				}
			}
			
			@Override
			public void onModifyFailed(String itemCityCode, String commCode,int errCode, String message) {
				UploadInfo item=uploadInfos.getCommInfo(UploadInfoDataList.CheckStatus_unpassed, itemCityCode,commCode);
				if(item!=null)
				{
					ExcuteResult result=new ExcuteResult(OperationCodes.DataController.optCode_modifyCommunity);
					result.putValue("success", false);
					result.putValue("info", item);
					result.putValue("code", errCode);
					result.putValue("message", message);
					modifyResult=result;
					isLastCommModiSuccess=false;
					excuteFinished(result);
				}
			}
		});
		protocal_modiComm.modifyComm(this.systemCfg.cityCode, this.account.userName, this.account.getPassword(true),item.cityName, item.commCode, name, address, remark);
		return true;
	}
	
	public boolean isCommModiSuccess()
	{
		return this.isLastCommModiSuccess;
	}
	
	public boolean isModifyComm()
	{
		// True only while a modify protocol exists and reports it is running. stopModifyComm drops
		// the protocol, so this then returns false.
		return this.protocal_modiComm!=null&&this.protocal_modiComm.isRunning();
	}
	
	public void stopModifyComm()
	{
		if(this.protocal_modiComm!=null)
		{
			this.protocal_modiComm.setOnModifyListener(null);
			this.protocal_modiComm.cancel();
			this.protocal_modiComm=null;
			this.modifyResult=null;
			this.isLastCommModiSuccess=false;
		}
	}
}
