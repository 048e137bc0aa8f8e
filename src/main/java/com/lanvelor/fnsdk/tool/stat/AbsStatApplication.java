/*
 * Starts the log 2.0 pipeline, then runs the subclass's initConfig. Only when PluginControl
 * reports the SDK open does it install the stat adapter and initialize StatMgr. Subclasses supply
 * initConfig and setStatAdapterInApplication. An exception from StatMgr initialization is reported
 * as an "init" event rather than rethrown.
 */
package com.lanvelor.fnsdk.tool.stat;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.log2.FNLog2Manager;

import java.lang.reflect.Field;

/**
 * 
 * 描述	    ：抽象拓展Application类
 */
public abstract class AbsStatApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化回传日志2.0
		initYDLog();

        // 初始化配置
        initConfig();

        // 判断是否开启回传插件
		PluginControl.getInstance().checkNeedReOpenSdk(getApplicationContext());
		// checkNeedReOpenSdk is called before this check, and the check gates both optional steps;
		// when it is false neither the adapter nor StatMgr is touched.
		if (PluginControl.getInstance().isOpenSdk(getApplicationContext())) {

			// 【可选】设置统计框架Application方法访问类
			setStatAdapterInApplication();
			
			try{
				// 【可选】初始化统计Application
				StatMgr.getInstance().initApplication(this);
			}catch(Exception e){
                //失败事件
				String errorParam = EventLogCenter.getEnentValue(
						EventLogCenter.MSG_RET_FAIL
						,StatMgr.getInstance().getExtData()
						, EventLogCenter.getBuildTime(getApplicationContext())
                        ,"err:"+e.getMessage());
				// The failure value is joined with "|" and ends in the rid field, e.g.
				// ret:fail|<ext>|build_time:x|err:msg|rid:y.
				EventLogCenter.logYdEvent(getApplicationContext(),EventLogCenter.YD_VALUE_INIT_NAME,errorParam);
				e.printStackTrace();
			}
			
		}else{
			LogUtil.e("未启用插件，关闭插件所有功能...");
		}
	}
	
	
	/**
	 * 【必须】初始化配置 
	 */
	protected abstract void initConfig();
	/**
	 * 【可选】设置统计框架Application方法访问类
	 */
	protected abstract void setStatAdapterInApplication();


	/**
	 * 贰：初始化统计2.0
	 */
	protected void initYDLog(){
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle makes this line throw, and a missing key yields null.
			// Either way the projectId override is skipped and initStart below still runs.
			String projectId = (String) appInfo.metaData.get("fnweb_projectid");
			if(!TextUtils.isEmpty(projectId)){
				// The project id is written by reflection into the static ChannelEnv.projectId
				// field before initStart is called.
				Class<?> channelClz = Class.forName("com.lanvelor.fnsdk.core.log2.ChannelEnv");
				Field projectIdField = channelClz.getField("projectId");
				projectIdField.set(null,projectId);
			}
		} catch (Exception e) {
		}
		FNLog2Manager.getInstance().initStart(getApplicationContext());
	}

	
}
