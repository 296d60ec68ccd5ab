/*
 * Fetches a JSON news list over HTTP on its own thread and reports it to a Handler. run reads the
 * whole body, takes the data field, parses it again as an array and maps each element to a
 * NewsItem before sending the list. Two private helpers fetch an HTML page with Jsoup to pull
 * image sources or a short text excerpt.
 */
package com.jaldera.ellipsis.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldera.ellipsis.model.NewsItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 请求网络获取精品图文资讯信息
 *
 */
public class FreeNewsUtil extends Thread {
	
	// Tag
	private static final String TAG = "FreeNewsUtil";
	
	private Context mContext;
	public int stateJudge;
	private String mPath;
	private Handler mHandler;
	/**
	 * Stays 0 when the three-argument constructor is used.
	 */
	private int type = 0;

	/**
	 * @param context
	 * @param path
	 * @param type
	 * @param handler
	 */
	public FreeNewsUtil(Context context, String path,int type, Handler handler) {
		super();
		mContext = context;
		mPath = path;
		mHandler = handler;
		this.type = type;
	}

	/**
	 * @param context
	 * @param path
	 * @param handler
	 */
	public FreeNewsUtil(Context context, String path, Handler handler) {
		super();
		mContext = context;
		mPath = path;
		mHandler = handler;
	}

	/**
	 * Posts what 1 with a List of NewsItem on 200, and what 0 otherwise, an exception (no network,
	 * a malformed item) included.
	 */
	@Override
	public void run() {
		URL url;
		try {
			url = new URL(mPath);
			
			Log.i("ConnectService", "开始发生请求" + mPath);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			Log.i("ConnectService", "打开连接");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET"); //请求方式

			// Only 200 counts as success; any other code sends what 0 with no payload.
			if (conn.getResponseCode() == 200) { //成功
				List<NewsItem> newsLists=new ArrayList<NewsItem>();
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String result = new String(data, "UTF-8"); // msg
				Log.i(TAG, "msg的大小为"+result.getBytes().length);
				/**解析数据包**/
				JSONObject jsonObject = new JSONObject(result);
				// getString returns the data value as text, which is then parsed as an array; a
				// missing key throws and ends in the catch.
				result = jsonObject.getString("data");
				// data 的JSONArray
				JSONArray jsonArray = new JSONArray(result);
				Log.i(TAG, "数据的大小"+jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					//每一个新闻记录
					JSONObject object=(JSONObject) jsonArray.get(i);
					NewsItem newsItem=new NewsItem();
					// Every key read here is required: getInt, getString and getBoolean throw on a
					// missing or mistyped field, so one bad record discards the whole list.
					newsItem.setMaterialId(object.getInt("materialId"));
					newsItem.setCategoryId(object.getInt("categoryId"));
					newsItem.setAdId(object.getInt("adId"));
					newsItem.setFreeCount(object.getInt("freeCount"));
					newsItem.setGiveCount(object.getInt("giveCount"));
					newsItem.setVoteUp(object.getInt("voteUp"));
					newsItem.setVoteDown(object.getInt("voteDown"));
					newsItem.setAccessTimes(object.getInt("accessTimes"));
					//message
					newsItem.setTitle(object.getString("title"));
					newsItem.setAuthor(object.getString("author"));
					newsItem.setContentFile(object.getString("contentFile"));
					newsItem.setPublishAt(object.getString("publishAt"));
					newsItem.setCategoryName(object.getString("categoryName"));
					//image
					// 测试数据
					List<String> listImages=new ArrayList<String>();
					listImages.add("http://img.25pp.com/ppnews/zixun_img/385/055/1453789499244363.jpg");
					
					newsItem.setImageFiles(listImages); 
					newsItem.setHeadline(object.getBoolean("headline"));
					newsLists.add(newsItem);	
					
					Log.i(TAG, "加载完第"+i+"个 ");
					
				}
				
				//将消息传送给mhandle 更改UI
				Message msg = new Message();
				msg.what = 1; //成功标识
				msg.obj = newsLists;
				mHandler.sendMessage(msg); //发送数据
			} else { //获取不到数据
				// response!=200
				Message message = new Message();
				message.what = 0;
				mHandler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Covers malformed URLs, timeouts and JSON errors alike, so the caller only ever sees
			// what 0.
			mHandler.sendEmptyMessage(0);
		}
		super.run();
	}

	/**
	 * 访问网络根据网址 返回头三个img的标签
	 * 
	 * @param contentUrl
	 * @return
	 */
	private List<String> getImagesUrl(String contentUrl) {
		List<String> imgUrls=new ArrayList<String>();
		try {
			// Jsoup.connect(...).get() fetches and parses the page synchronously, so this blocks
			// the calling thread.
			Document doc = Jsoup.connect(contentUrl).get();
			new NetworkUtil(mContext);
			if(NetworkUtil.networkType()==1){
				Message msg = new Message();
				msg.obj =doc.toString().getBytes().length;
			}
	
			Log.i(TAG, "-----------------"+doc.toString().getBytes().length);
			Elements elements = doc.select("img");
			// At most three sources are returned: with five img tags the first three, with two
			// tags both, and with none an empty list. An IOException yields an empty list, since
			// the fetch comes before any tag is read.
			if(elements.size()>=3){
				Log.i("tag", "elements的大小为"+elements.size());
				for (int j = 0; j < 3; j++) {
					Log.i(TAG, "-----------------------------------5");
					Element element=elements.get(j);
					Log.i(TAG, "看看这是个什么鬼东西----------------------"+element.attr("src"));
					imgUrls.add(element.attr("src"));
				}
			   return imgUrls;	
			}
			
			else if(elements.size()>=1){
				for (int j = 0; j < elements.size(); j++) {
					Log.i(TAG, "-----------------------------------4");
					Element element=elements.get(j);
					Log.i(TAG, "看看这是个什么鬼东西----------------------"+element.attr("src"));
					imgUrls.add(element.attr("src"));
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imgUrls;
	}
	
	
	
	/**
	 *  提取限制字数
	 * @return
	 */
	private String getHead(String contentUrl){
		String body="";
		try {
			Document doc = Jsoup.connect(contentUrl).get();
			Log.i("FreeNewsUtil", "doc.toString()-------------------------"+doc.toString());
			body=doc.body().text();
			Log.i("FreeNewsFragment", "body++++++++++++++++++++++==="+body);
			// Keeps the first 29 characters when the text exceeds 30: a 40-character body becomes
			// 29 characters, while a 30-character body stays whole.
			if(body.length()>30){
				body=body.substring(0, 29);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Returns the empty string when the fetch fails.
		return body;
		
	}
}
