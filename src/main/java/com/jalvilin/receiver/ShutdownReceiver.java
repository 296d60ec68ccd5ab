package com.jalvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.jalvilin.entity.TrafficApp;
import com.jalvilin.storage.db.traffic.TrafficAppDb;
import com.jalvilin.storage.db.traffic.TrafficBeginDb;

import java.util.ArrayList;
import java.util.List;

public class ShutdownReceiver extends BroadcastReceiver {
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext=context;
		if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)){
			recordAppFlow();
		}

	}

	private void recordAppFlow(){
		TrafficBeginDb trafficbegin=new TrafficBeginDb(mContext);
		List<TrafficApp> lists=new ArrayList<TrafficApp>();
		lists=trafficbegin.queryAll();
		TrafficAppDb appDb=new TrafficAppDb(mContext);
        for (int i = 0; i < lists.size(); i++) {
            TrafficApp app=lists.get(i);                    
    	    PackageManager pm = mContext.getPackageManager(); 
    	     PackageInfo packinfo;
			try {
				packinfo = pm.getPackageInfo(app.packName, 0);
				int uid = packinfo.applicationInfo.uid; 
	    	    long received = TrafficStats.getUidRxBytes(uid);
	    	    long send = TrafficStats.getUidTxBytes(uid); 
	    	    long trafficend=received+send-app.trafficNum;
	    	    if(trafficend!=0){
	    	    	appDb.saveTraffic(pm.getApplicationLabel(packinfo.applicationInfo).toString(), app.packName, trafficend, app.appId);	
	    	    }
	    	    
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
        }
	}
	
}
