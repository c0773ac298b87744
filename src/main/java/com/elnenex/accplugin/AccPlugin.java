package com.elnenex.accplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.elnenex.accplugin.server.CloudConfig;
import com.elnenex.accplugin.server.PluginModel;
import com.elnenex.accplugin.server.SdkUpdater;
import com.elnenex.accplugin.ui.AccFloatBall;
import com.elnenex.accplugin.ui.SpeedPanel;
import com.elnenex.plugin.plugin.BaseFloatBall;
import com.elnenex.plugin.plugin.BasePlugin;
import com.elnenex.plugin.plugin.PluginInfo;
import com.elnenex.plugin.utils.FLog;
import com.elnenex.shell.accplugin.AcceleratorManager;

public class AccPlugin extends BasePlugin {
	private static final String TAG = "AccPlugin";
	private static AccPlugin sInstance;
	private boolean mEnabled;
	
	private BroadcastReceiver mCmdReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				String api_action = "com.x8.api." + mContext.getPackageName() + ".action.acc";
				if (intent.getAction().equals(api_action)) {
					String cmd = intent.getStringExtra("cmd");
					FLog.d(TAG, "[onReceive] cmd = " + cmd);
					if ("start_acc".equals(cmd)) {
						String scale_str = intent.getStringExtra("scale");
						float scale = 0f;
						try {
							scale = Float.parseFloat(scale_str);
						} catch (Throwable t) {
							FLog.e(TAG, "[onReceive] invalid scale string: " + scale_str);
						}
						if (scale != scale || scale == 0f) {
							FLog.d(TAG, "[onReceive] no need scale: " + scale);
							return;
						}
						
						getInstance().setEnabled();
						int speed = (int)(scale * 100) + 1000;
						AccManager.getInstance().startAcc(speed, scale);
						AccManager.getInstance().saveSpeed(speed, scale);
						
					} else if ("stop_acc".equals(cmd)) {
						AccManager.getInstance().stopAndReport();
					} else if ("pause_acc".equals(cmd)) {
						AccManager.getInstance().stopAndReport();
					} else if ("resume_acc".equals(cmd)) {
						AccManager.getInstance().resumeAcc();
					}
					refreshFloatBall();
				}
			}
		}
	};
	
	public AccPlugin(Context shellContext, Context context, Resources resource) {
		super(shellContext, context, resource);
		sInstance = this;
	}
	
	public static AccPlugin getInstance() {
		return sInstance;
	}
	
	public BaseFloatBall getFloatBall(Activity activity) {
		return new AccFloatBall(activity);
	}
	
	public PluginInfo getInfo() {
		PluginInfo info = new PluginInfo();
		info.id_name = "x8acc";
		info.display_name = mResource.getString(R.string.plugin_name);
		info.icon = getResource().getDrawable(R.drawable.logo);
        info.icon_frame = getResource().getDrawable(R.drawable.logo_frame);
		return info;
	}
	
	public View getPanelView(Activity activity) {
		return new SpeedPanel(activity);
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AcceleratorManager.initLibrary(mShellContext, mContext);
		ImageFetcher.init(mContext);
		CloudConfig.init(mContext);
		CloudConfig.getInstance().loadData();
		CloudConfig.getInstance().syncConfig();
		AccRewardManager.init(mContext);
		AccManager.init(mContext);
		AccManager.getInstance().connectAsync();
		AccManager.getInstance().registerAdReceiver();
		SdkUpdater.init(mContext);
		SdkUpdater.getInstance().checkUpdate(mContext);
		PluginModel.init(mContext);
		PluginModel.getInstance().requestSdkData();
		PluginModel.getInstance().syncAdConfigAsync();
		
		try {
			String api_action = "com.x8.api." + mContext.getPackageName() + ".action.acc";
			IntentFilter filter = new IntentFilter(api_action);
			mContext.registerReceiver(mCmdReceiver, filter);
			FLog.d(TAG, "[onCreate] register api action succeeded: " + api_action);
		} catch (Throwable t) {
			FLog.e(TAG, "[onCreate] register api action failed : " + t.getMessage());
			t.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			mContext.unregisterReceiver(mCmdReceiver);
			FLog.d(TAG, "[onDestroy] unregister api action succeeded");
		} catch (Throwable t) {
			FLog.e(TAG, "[onDestroy] unregister api action failed : " + t.getMessage());
			t.printStackTrace();
		}
		
		sInstance = null;
	}
	
	public void setEnabled() {
		mEnabled = true;
	}
	
}
