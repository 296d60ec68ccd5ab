/*
 * Background service that acts on an int action code carried in the start Intent's extras; the
 * static action* methods build those intents and start it. Install, delete and uninstall requests
 * are handed to AppEventManager on a new thread each, so listener callbacks never run on the
 * thread that delivers onStartCommand. onBind returns null, so the service is only started, and it
 * keeps no state between requests.
 */
package com.jaldera.providers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.jaldera.providers.downloads.AppDownLoadDAO;
import com.jaldera.providers.downloads.AppDownLoadVO;

import java.io.Serializable;

public class ActionService extends Service{
	
	// ACTION
	public static final int ACTION_APP_INSTALL_REQUEST = 1;
	public static final int ACTION_APP_DEL = 2;
	public static final int ACTION_APP_UNINSTALL_REQUEST = 3;
	public static final int ACTION_APP_DOWNLOAD_REQUEST = 4;

    /**
     * Extras keys: SERVICE_WHAT_KEY holds one of the ACTION_ codes, and the other keys carry that
     * action's arguments.
     */
    public static final String APP_ID_KEY = "APP_ID_KEY";
    
	// KEY
	public static final String SERVICE_WHAT_KEY = "SERVICE_WHAT_KEY";	
	public static final String APP_PACKAGE_NAME_KEY = "APP_PACKAGE_NAME_KEY";
	public static final String APP_VERSION_CODE_KEY = "APP_VERSION_CODE_KEY";
	public static final String APP_DEL_LIST_KEY = "APP_DEL_LIST_KEY";
	
	

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception from dispatch is printed and swallowed, so the super result is still
        // returned.
        try {
    		runTask(intent, flags, startId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void runTask(Intent intent, int flags, int startId){
		if (intent != null){
			Bundle extras = intent.getExtras();
			if (extras != null){
				// A missing code reads as 0, which matches no case and falls to default.
				int service_what = extras.getInt(SERVICE_WHAT_KEY,0);
				
				switch (service_what) {
				case ACTION_APP_INSTALL_REQUEST:
					installRequest(extras);
					break;
				case ACTION_APP_DEL:
					Serializable serializable = extras.getSerializable(APP_DEL_LIST_KEY);
					if (serializable != null){
						try {
							// The payload is cast to Object[] and then copied into a typed
							// AppDownLoadVO[]. An element of another type makes arraycopy throw
							// ArrayStoreException, which is printed, and nothing is sent. An empty
							// array sends nothing.
							final Object[] objs = (Object[])serializable;
							
							if (objs.length > 0){
								Thread th = new Thread(){
									public void run() {
										try {
							                AppDownLoadVO[] vos = new AppDownLoadVO[objs.length];
									         System.arraycopy(objs, 0, vos, 0, objs.length); 
											AppEventManager.sendDelChange(vos);
										} catch (Exception e) {
											e.printStackTrace();
										}
									};
							     };
								th.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case ACTION_APP_UNINSTALL_REQUEST:
					final String packageName = extras.getString(APP_PACKAGE_NAME_KEY);
					if (!TextUtils.isEmpty(packageName)){
						Thread th = new Thread(){
							public void run() {
								try {
									AppEventManager.sendUninstall(packageName);
								} catch (Exception e) {
									e.printStackTrace();
								}
							};
					    };
					    th.start();
					}
					break;
			    case ACTION_APP_DOWNLOAD_REQUEST:
			    	// Read without a default, so a missing id arrives as 0.
			    	int appID = extras.getInt(APP_ID_KEY);
			    	downloadDoneRequest(this, appID);
			    	break;
				default:
					break;
				}
				
			}
		}
	}
	
    private void downloadDoneRequest(Context context, int appID){
    }
	
	/**
	 * Acts only when the package name is non-empty and the version code is above 0, so the default
	 * 0 for a missing code drops the request. The listener notification runs on its own thread
	 * while the DAO lookup below runs here, so the two are not ordered. The lookup's result is not
	 * used.
	 */
	private void installRequest(Bundle extras){
		String packageName = extras.getString(APP_PACKAGE_NAME_KEY);
		int    versionCode = extras.getInt(APP_VERSION_CODE_KEY,0);
		
		if (!TextUtils.isEmpty(packageName) && versionCode > 0){
			
			Thread th = new Thread(){
				public void run() {
					try {
						AppEventManager.sendInstallChange(packageName,versionCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
		     };
		     th.start();
			
			AppDownLoadDAO dao = new AppDownLoadDAO(getApplicationContext());
			dao.findByAppComplete(packageName, versionCode);
		}
	}
	
	
	/**
	 * Values are not checked here; installRequest filters out empty names and non-positive version
	 * codes.
	 */
	public static void actionAppInstall(Context context, String packageName, int versionCode){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(SERVICE_WHAT_KEY, ACTION_APP_INSTALL_REQUEST);
		bundle.putString(APP_PACKAGE_NAME_KEY, packageName);
		bundle.putInt(APP_VERSION_CODE_KEY, versionCode);
		
		intent.putExtras(bundle);
		intent.setClass(context, ActionService.class);
		context.startService(intent);
	}
	
	/**
	 * A null or empty array starts nothing.
	 */
	public static void actionAppDel(Context context, AppDownLoadVO[] vos){
		if (vos != null && vos.length > 0){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt(SERVICE_WHAT_KEY, ACTION_APP_DEL);
			bundle.putSerializable(APP_DEL_LIST_KEY, vos);

			intent.putExtras(bundle);
			intent.setClass(context, ActionService.class);
			context.startService(intent);
		}
	}
	
	public static void actionAppUninstall(Context context, String packageName){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(SERVICE_WHAT_KEY, ACTION_APP_UNINSTALL_REQUEST);
		bundle.putString(APP_PACKAGE_NAME_KEY, packageName);
		
		intent.putExtras(bundle);
		intent.setClass(context, ActionService.class);
		context.startService(intent);
	}
	
	public static void actionAppDownloadDone(Context context, int appID){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt(SERVICE_WHAT_KEY, ACTION_APP_DOWNLOAD_REQUEST);
		bundle.putInt(APP_ID_KEY, appID);
		
		intent.putExtras(bundle);
		intent.setClass(context, ActionService.class);
		context.startService(intent);
	}
	
}
