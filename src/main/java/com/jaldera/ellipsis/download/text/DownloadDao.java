package com.jaldera.ellipsis.download.text;

import java.util.ArrayList;

/**
 * Download records are keyed by the entity id. An implementation may hold no rows at all.
 */
public interface DownloadDao {
	/**
	 * 添加下載任務
	 * 
	 * @param entity
	 * @return
	 */
	public boolean add(DownloadEntity entity);
	
	
	/**
	 * 設置下載狀態
	 * 
	 * @param entity
	 * @param status
	 */
	public void setStatus(DownloadEntity entity, int status);
	
	
	/**
	 * 取得所有資源
	 * 
	 * @return
	 */
	public ArrayList<DownloadJob> getAllDownloadJobs(String downloadUrl, String packName);
	
	
	/**
	 * 移除下載實體
	 * 
	 * @param entity
	 */
	public void remove(DownloadJob entity);
	
	
	/**
	 * 取得資料庫中指定下載地址的下載工作
	 * 
	 * @return
	 */
	public ArrayList<DownloadJob> getFinfDownloadJobs(String downloadUrl);
}
