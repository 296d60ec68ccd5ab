/*
 * Callbacks that AppEventManager invokes on each live registered listener for install, uninstall
 * and deletion events.
 */
package com.jaldera.providers;

import com.jaldera.providers.downloads.AppDownLoadVO;

public interface AppEventListenner {
	
	public void doneInstall(String packageName, int versionCode);
	
	public void doneUninstall(String packageName);

	public void doneDelApp(AppDownLoadVO[] vos); 
}
