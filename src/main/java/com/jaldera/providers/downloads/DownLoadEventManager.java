/*
 * Keeps a global registry of download listeners held through weak references, so registering does
 * not keep a listener alive. Adding and removing lazily create the lists, prune cleared references
 * and match listeners by identity under the list lock. A change notification copies the live
 * entries into a shared scratch list and drops the list lock. It then calls each listener whose
 * entry was not flagged as removed in the meantime.
 */
package com.jaldera.providers.downloads;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownLoadEventManager {
	private static class DownloadBean {
		public WeakReference<DownLoadListener> reference;
		/**
		 * Set under the bean's own lock on removal, so a notification already in progress skips
		 * this entry even though it has left the main list.
		 */
		public boolean delState = false;
	}

	private static List<DownloadBean> list;
	private static List<DownloadBean> cacheList;
	/**
	 * Both lists must exist before anything locks on them; synchronizing here makes concurrent
	 * first calls create a single instance.
	 */
	private static synchronized void init(){
		if(list == null){
			list = new ArrayList<DownloadBean>();
		}
		if(cacheList == null){
			cacheList = new ArrayList<DownloadBean>();
		}
	}
	public static void addDownLoadListenner(DownLoadListener listenner){
		init();
		synchronized (list){
			boolean isAdd = false;
			for(int i=0;i<list.size();i++){
				DownloadBean bean = list.get(i);
				WeakReference<DownLoadListener> r = bean.reference;
				DownLoadListener temp = r.get();
				if(temp == null){
					// 缓存列表不考虑，因为通知里面有判断处理
					list.remove(i);
					// Step back so the element that shifted into slot i is not skipped.
					i--;
				}else{
					if(temp == listenner){
						isAdd = true;
						break;
					}
				}
			}
			if(!isAdd){
				DownloadBean bean = new DownloadBean();
				bean.reference = new WeakReference<DownLoadListener>(listenner);
				list.add(bean);
			}
		}
		
	}
	
	public static void removeDownLoadListenner(DownLoadListener listenner){
		init();
		synchronized (list){
			boolean isDel = false;
			int delIndex = -1;
			for(int i=0;i<list.size();i++){
				DownloadBean bean = list.get(i);
				WeakReference<DownLoadListener> r = bean.reference;
				DownLoadListener temp = r.get();
				if(temp == null){
					synchronized (bean) {
						bean.delState = true;
					}
					list.remove(i);
					i--;
				}else{
					if(temp == listenner){
						synchronized (bean) {
							bean.delState = true;
						}
						isDel = true;
						delIndex = i;
						break;
					}
				}
			}
			if(isDel){
				list.remove(delIndex);
			}
		}
		
	}
	
	static void sendDownLoadChange(Collection<DownloadInfo> infos){
		init();
		synchronized (cacheList){
			// snapshot live listeners so callbacks run outside the list lock
			synchronized (list){
				for(int i=0;i<list.size();i++){
					DownloadBean bean = list.get(i);
					WeakReference<DownLoadListener> r = bean.reference;
					DownLoadListener temp = r.get();
					if(temp == null){
						list.remove(i);
						i--;
					}else{
						cacheList.add(bean);
					}
				}
			}
			for(int i=0;i<cacheList.size();i++){
				DownloadBean bean = cacheList.get(i);
				synchronized (bean) {
					// Skips entries removed after the snapshot was taken; removal needs this
					// bean's lock, so it waits while this listener's callback runs.
					if(!bean.delState){
						WeakReference<DownLoadListener> r = bean.reference;
						DownLoadListener temp = r.get();
						if(temp != null){
							temp.downChange(infos);
						}
					}					
				}
			}
			// Cleared so the next notification starts from an empty snapshot.
			cacheList.clear();
		}
		
	}
}
