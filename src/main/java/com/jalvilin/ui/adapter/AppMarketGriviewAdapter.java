/*
 * Binds a list of AppMarketItem entries to grid cells that show an icon, a name and an action
 * button. getView recycles cells through a ViewHolder whose views xUtils injects from @ViewInject
 * ids; the holder is stored as the cell's tag. The button's label and drawable follow whether the
 * package is installed at bind time. Tapping a cell opens AppDetailActivity with the item, and
 * when its free count is positive, GetDataTask also records the item in RecordAppDb off the UI
 * thread. Tapping the button opens an installed app, or queues a download, asking for confirmation
 * first when not on Wi-Fi.
 */
package com.jalvilin.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.DialogInterface;

import com.jalvilin.Interface.AlertDialogButtonInterface;
import com.jalvilin.R;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.storage.db.RecordAppDb;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.jalvilin.util.WifiUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMarketGriviewAdapter extends BaseAdapter {
	/**
	 * Held by reference; getCount, getItem and getView all index into it, so it must be non-null
	 * before the view asks for rows.
	 */
	private List<AppMarketItem> data;
    Context mContext;
    
    public AppMarketGriviewAdapter(List<AppMarketItem> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }
    
   
    
    /**
     * Only swaps the reference; nothing here calls notifyDataSetChanged, so the caller must
     * trigger the refresh.
     */
    public void setAllData(List<AppMarketItem> data) {
    
        this.data = data;
    }
    
    /**
     * One holder per inflated cell, filled by ViewUtils.inject from the annotated ids, so
     * findViewById runs only once per cell.
     */
    public class ViewHolder {
        @ViewInject(R.id.ic_app)
		public ImageView iv_thumb;
		@ViewInject(R.id.app_name)
	    public TextView tv_title;
		@ViewInject(R.id.btn)
	    public Button btn_download;
     
    }

    ImageLoader Loader = ImageLoader.getInstance();
    private DisplayImageOptions options;
	/**
	 * Reassigned on every getView call; the listeners capture the final item rather than this
	 * field.
	 */
	ViewHolder holder = null;
	int pos = 0;
    
    @Override
    public int getCount() {
        return data.size();
    }
    
    @Override
    public Object getItem(int position ) {
        return data.get(position);
    }
    
    @Override
    public long getItemId(int position ) {
        // The id is just the position, so it is not stable when the list is replaced.
        return position;
    }
    
    /**
     * Saves an ad id and the first category id as strings; download.adId wins, otherwise use.adId,
     * otherwise 0, e.g. download.adId 0 and use.adId 42 saves "42".
     */
    public class GetDataTask extends AsyncTask<AppMarketItem, Void, Integer> {
		@Override
		protected Integer doInBackground(AppMarketItem... params) {
			RecordAppDb recordAppDb = new RecordAppDb(mContext);
			// prefer the download ad id, fall back to the use ad id
			int adId = 0;
			if (params[0].download.adId != 0) {
				adId = params[0].download.adId;
			} else if (params[0].use.adId != 0) {
				adId = params[0].use.adId;
			}
			try {
				// An empty categoryIds array throws here inside the try, so the task logs it and
				// yields 1 instead of saveRecord's result.
				return recordAppDb.saveRecord(
						String.valueOf(adId),
						String.valueOf(params[0].categoryIds[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;

		}
	}

    @Override
    public View getView(int positions, View convertView, ViewGroup parent) {
    	
    	final AppMarketItem item = data.get(positions);
    	
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.griview_apk_item, null);
        	 holder = new ViewHolder();
	          ViewUtils.inject(holder, convertView);
	          convertView.setTag(holder);
        } else {
        	
        	  holder = (ViewHolder) convertView.getTag();
        	
		}
        if (positions > getCount() - 1) {
		
        	return null;

		} 
		
		holder.tv_title.setText(item.appName);
		try {
			CacheUtil.imageLoader(item.use.iconFile, holder.iv_thumb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reset to the download state on every bind, because a recycled cell may still show the
		// open state of an earlier item.
		holder.btn_download.setText("下载");
		holder.btn_download.setBackgroundResource(R.drawable.btn_download_selecto3r);
		if (SystemUtil.isAppInstalled(item.packageName)) {
			holder.btn_download.setText("打开");
			holder.btn_download.setBackgroundResource(R.drawable.btn_download_open);
		}

        // Listeners are replaced on each bind, so a recycled cell acts on the item it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	Map<String, Object> param = new HashMap<String, Object>();
				param.put("appMarketItem", item);
				param.put("title", "App详情");
				SystemUtil.startActivity(AppDetailActivity.class, param, mContext);
				// The detail screen opens either way; the background record is made only for items
				// with a positive free count.
				if (item.getFreeCount()>0) {
					new GetDataTask().execute(item);
				}
            	
            }
        });
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	// Installation is checked again at click time, so an install made after binding is
            	// still seen.
            	if (SystemUtil.isAppInstalled(item.packageName)) {
            		SystemUtil.clickApp(mContext, item);
            		
            	}else{
            		
            		try {
            			if (WifiUtil.isWifiConnect(mContext)) {
            				SystemUtil.addDownload(mContext, item);
            			}else{
                			// Button index 1, the second label, confirms the download; every
                			// button dismisses the dialog.
                			SystemUtil.showAlertDialog(mContext,0, "不是wifi会产生较大流量！！", new String[] {"取消","下载"},
                    				new AlertDialogButtonInterface() {

                    					@Override
                    					public void onButtonClickListener(int buttonIndex,
                    							DialogInterface dialog) {
                    						if (buttonIndex == 1) {
                    							try {
            										SystemUtil.addDownload(mContext, item);
            									} catch (UnsupportedEncodingException e) {
            										e.printStackTrace();
            									}
                    							
                    						}
                    						dialog.dismiss();
                    					}
                    				});
            			}
            				
					} catch (Exception e) {
						// Failures from the Wi-Fi check or addDownload are only logged, so the tap
						// has no further effect.
						e.printStackTrace();
					}
            	}
            	
            	
            }
        });
        return convertView;
    }
   
}
