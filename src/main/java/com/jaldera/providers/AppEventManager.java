/*
 * Keeps a static, lazily created list of weakly held listeners and forwards install, uninstall and
 * delete events to each live one. Every method is synchronized on the class, so callbacks run on
 * the caller's thread while holding that lock. Entries whose listener was garbage collected are
 * pruned while scanning, so a listener must be kept alive elsewhere to keep receiving events.
 */
package com.jaldera.providers;

import android.text.TextUtils;

import com.jaldera.providers.downloads.AppDownLoadVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppEventManager {
	
	private static List<WeakReference<AppEventListenner>> appInstallList;
	
	private static synchronized void init(){
		if (appInstallList == null){
			appInstallList = new ArrayList<WeakReference<AppEventListenner>>(); 
		}
	}

	public static synchronized void addAppEventListenner(AppEventListenner listenner){
		init();
		boolean isAdd = false;
		// The index advances only when an entry is kept, because remove(i) shifts the next entry
		// into slot i. Matching is by identity, so adding the same object twice keeps one entry.
		// The scan stops at the match, leaving later stale entries for a later scan.
		for (int i = 0; i < appInstallList.size();){
			WeakReference<AppEventListenner> wr = appInstallList.get(i);
			AppEventListenner lister = wr.get();
			if (lister == null){
				appInstallList.remove(i);
			}else if (lister == listenner){
				isAdd = true;
				break;
			}else{
				i++;
			}
		
		}
		
		if (!isAdd){
			appInstallList.add(new WeakReference<AppEventListenner>(listenner));
		}
	}
	
	public static synchronized void removeAppEventListenner(AppEventListenner listenner){
		init();
		int remove_key_index = -1;
		for (int i = 0; i < appInstallList.size();){
			WeakReference<AppEventListenner> wr = appInstallList.get(i);
			AppEventListenner lister = wr.get();
			if (lister == null){
				appInstallList.remove(i);
			}else if (lister == listenner){
				remove_key_index = i;
				break;
			}else{
				i++;
			}
		}
		
		// A listener that is not registered leaves the list unchanged apart from pruning.
		if (remove_key_index >= 0){
			appInstallList.remove(remove_key_index);
		}
	}
	
	public static synchronized void sendInstallChange(String packageName, int versionCode){
		init();
		for (int i = 0; i < appInstallList.size();){
			WeakReference<AppEventListenner> wr = appInstallList.get(i);
			AppEventListenner lister = wr.get();
			if (lister == null){
				appInstallList.remove(i);
			}else{
				lister.doneInstall(packageName, versionCode);
				i++;
			}
		}
	}
	
	public static synchronized void sendDelChange(AppDownLoadVO[] vos){
		init();
		// A null or empty array notifies nobody and prunes nothing, as an empty package name does
		// in sendUninstall.
		if (vos != null && vos.length > 0){
			for (int i = 0; i < appInstallList.size();){
				WeakReference<AppEventListenner> wr = appInstallList.get(i);
				AppEventListenner lister = wr.get();
				if (lister == null){
					appInstallList.remove(i);
				}else{
					lister.doneDelApp(vos);
					i++;
				}
			}
		}
	}
	
	public static synchronized void sendUninstall(String packageName){
		init();
		if (!TextUtils.isEmpty(packageName)){
			for (int i = 0; i < appInstallList.size();){
				WeakReference<AppEventListenner> wr = appInstallList.get(i);
				AppEventListenner lister = wr.get();
				if (lister == null){
					appInstallList.remove(i);
				}else{
					lister.doneUninstall(packageName);
					i++;
				}
			}
		}
	}
	
}
