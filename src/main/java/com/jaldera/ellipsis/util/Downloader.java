/*
 * Downloads one file into external storage with several threads, each fetching its own byte range
 * and resuming from progress saved in DownDb. download probes the size, preallocates the file and
 * starts the threads; pause and resume toggle a flag and use the dao monitor to park and wake
 * them. Progress reaches the handler as what 0 with the total length, what 1 with the bytes done
 * so far, and what 2 when a thread pauses.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldera.ellipsis.db.DownDb;
import com.jalvilin.entity.DownInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class Downloader {
	private final AtomicInteger done = new AtomicInteger();

	private volatile boolean isPause;
	private int fileLen;
	private DownDb dao;
	private static final String TAG = "Downloader";
	private int count=0;
	private int thCount;
	private Handler handler;
	public Downloader( Context context,Handler handler){
		super();
		this.dao = new DownDb(context);
		this.handler=handler;
	}
	
	
	public void download(String packName,String path,int thCount) throws Exception{
		this.thCount=thCount;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(3*1000);
		Log.i(TAG, "getResponseCode="+conn.getResponseCode());
		if(conn.getResponseCode()==200){
			this.fileLen = conn.getContentLength();
			Log.i(TAG, "此应用的大小为"+fileLen/1024/1024+"M");
			String filename = path.substring(path.lastIndexOf("/")+1);
			File desc = new File(Environment.getExternalStorageDirectory(),filename);
			// Without the file, saved offsets would point into missing data, so the rows for this
			// package and URL are cleared and every thread starts at zero.
			if(!desc.exists()){
				dao.delete(packName,path);
			}
			RandomAccessFile raf = new RandomAccessFile(desc,"rws");
			raf.setLength(fileLen);
			raf.close();
			Message msg=new Message();
			msg.what=0;
			msg.getData().putInt("fileLen", fileLen);
			handler.sendMessage(msg);
			
			// Ceiling division makes the parts cover the whole file: 1000 bytes over 3 threads
			// gives 334, for ranges 0-333, 334-667 and 668-1001.
			int partLen=(this.fileLen+thCount-1)/thCount;
			for(int i=0;i<thCount;i++){
				new DownloadThread(packName,url, desc, partLen, i).start();
			}
		}else{
			throw new IllegalArgumentException("404 path: " + path);
		}
	}
	public void pause(){
		isPause = true;
	}
	public void resume(){
		isPause = false;
		// Notifies under the same lock the threads wait on; the volatile flag is already false
		// when they recheck it.
		synchronized (dao) {
			dao.notifyAll();
		}
	}
		private final class DownloadThread extends Thread {

		private URL url;
		private File file;
		//表示每条线程负责下载文件的大小。
		private int partLen;
		private int id; //线程号 
		private String packName;

		public DownloadThread(String packName,URL url, File file, int partLen, int id) {
			this.url = url;
			this.file = file;
			this.partLen = partLen;
			this.id = id;
			this.packName=packName;
		}

		@Override
		public void run() {
			DownInfo info= dao.query(packName, url.toString(), this.id);//查询数据库
			
			if(info!=null){//数据库中有下载记录
				// Seeds the shared counter with bytes saved in an earlier run, so reported
				// progress counts them too.
				done.addAndGet(info.getDone());
				
			}else{
				info  = new DownInfo(packName, url.toString(), 0, this.id);
				dao.insert(info); //没有下载记录，插入一条新的记录
			}
			
			//0-299 300-599 600-899
			int start = this.id*this.partLen+info.getDone();//开始下载的位置
			int end = (this.id+1)*this.partLen-1; //结束下载位置
			try {
					HttpURLConnection conn = (HttpURLConnection)this.url.openConnection();
					conn.setReadTimeout(3*1000);
					conn.setRequestProperty("Range", "bytes="+start+"-"+end);
					RandomAccessFile raf;
				raf = new RandomAccessFile(this.file,"rws");
				raf.seek(start);
			    InputStream in = conn.getInputStream();
			    int len = 0;
				byte[] buf = new byte[10*1024]; //10k
			    while((len=in.read(buf))!=-1){
			    	if (isPause) {
			    		count+=1;
			    		Message msg=new Message();
						msg.what=2;
						handler.sendMessage(msg);
			    		Log.i("xx","上锁了");
			    		// 暂停时在dao上等待，resume()唤醒
			    		synchronized (dao) {
							try {
								// The loop rechecks the flag, so a wakeup that comes before resume
								// leaves the thread parked.
								while (isPause) {
									dao.wait();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
			    	raf.write(buf, 0, len);
			    	int now = done.addAndGet(len);
			    	Log.i(TAG, now+"");
					info.setDone(info.getDone()+len);
					// Persisting after every chunk of up to 10 KB lets a restart resume at the
					// part start plus the saved done count.
					dao.update(info);	
					Message msg=new Message();
					msg.what=1;
					msg.obj=now;
					Log.i("xx","返回去");
					handler.sendMessage(msg);
			    }
			    in.close();
			    raf.close();
				dao.deleteAll(info.getPath(), fileLen);
			} catch (IOException e) {
				e.printStackTrace();
			}

			
		}
		
	}
	
}
