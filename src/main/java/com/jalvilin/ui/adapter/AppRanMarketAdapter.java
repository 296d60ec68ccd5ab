/*
 * Binds a ranked list of AppMarketItem entries to rows showing a rank number, name, size, a
 * five-star bar, an icon, two badges and an action button. Rows are recycled through a ViewHolder
 * injected by xUtils and kept in the row's tag, so every bind resets each view it touches. Tapping
 * a row opens AppDetailActivity and, when the free count is positive, GetDataTask records the item
 * in RecordAppDb off the UI thread. The button only acts when the package is installed, opening
 * it; for an uninstalled package the tap does nothing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.R;
import com.jalvilin.entity.AppMarketItem;
import com.jalvilin.storage.db.RecordAppDb;
import com.jalvilin.ui.activity.AppDetailActivity;
import com.jalvilin.util.CacheUtil;
import com.jalvilin.util.SystemUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppRanMarketAdapter extends BaseAdapter {
	/**
	 * Read by getCount, getItem and getView, so it must be non-null; setAllData swaps it without
	 * notifying the view.
	 */
	private List<AppMarketItem> data;
    Context mContext;
    
    public AppRanMarketAdapter(List<AppMarketItem> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }
    public void setAllData(List<AppMarketItem> data) {
        this.data = data;
    }
    /**
     * mian and song are badge images shown or hidden per item; the other fields carry the row's
     * text, icon, stars and button.
     */
    public class ViewHolder {
        @ViewInject(R.id.ic_app)
		public ImageView iv_thumb;
		@ViewInject(R.id.app_name)
	    public TextView tv_title;
		@ViewInject(R.id.app_info)
	    public TextView tv_content;
		@ViewInject(R.id.btn)
	    public Button btn_download;
		@ViewInject(R.id.xing_bar)
	    public LinearLayout xing_bar;
		@ViewInject(R.id.mian)
		private ImageView mian;
		@ViewInject(R.id.song)
		private ImageView song;
		@ViewInject(R.id.app_size)
		public TextView appsize;
		@ViewInject(R.id.posion)
		public TextView position;
		@ViewInject(R.id.user_ins)
		public TextView downloadnumber;
    }
    /**
     * The shared holder is reassigned on each getView call; listeners use the captured item
     * instead.
     */
    ImageLoader Loader = ImageLoader.getInstance();
    private DisplayImageOptions options;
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
        return position;
    }
    
    /**
     * Picks download.adId, else use.adId, else 0, and saves it with the first category id; if
     * saveRecord throws, the result is 1.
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
				// An empty categoryIds array throws inside the try and is logged, giving 1.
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
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app_mark_ran, null);
        	 holder = new ViewHolder();
	          ViewUtils.inject(holder, convertView);
	          convertView.setTag(holder);
        } else {
        	
        	  holder = (ViewHolder) convertView.getTag();
        	
		}
        if (positions > getCount() - 1) {
		
        	return null;

		} 
        // Rank is one-based, e.g. position 0 shows "1.".
        holder.position.setText(String.valueOf(positions+1)+".");
		holder.tv_title.setText(item.appName);
		holder.appsize.setText("大小："+item.appSize);
		// A recycled row still holds the previous item's stars; without clearing, each bind would
		// append five more.
		holder.xing_bar.removeAllViews();
		// five stars, filled up to half the rating
		for (int i = 0; i < 5; i++) {
			// Each star is inflated from its own layout on every bind, then the ImageView is added
			// to the bar.
			View view = LayoutInflater.from(mContext).inflate(R.layout.activity_app_xing, null);
			
			ImageView xing = (ImageView) view.findViewById(R.id.xing);
			
			// Integer division sets the filled count to stars/2 + 1, e.g. stars 7 gives 7/2 = 3,
			// so stars 0 to 3 are filled and star 4 is empty; stars 0 still fills one.
			if (i > item.stars/2) {
				xing.setBackgroundResource(R.drawable.xingxing_un);
			}else{
				xing.setBackgroundResource(R.drawable.xingxing_true);
			}
			
			 holder.xing_bar.addView(xing);
				 
         }
		try {
			// The icon is taken from download.iconFile; a load failure is logged and leaves
			// whatever image the view held.
			CacheUtil.imageLoader(item.download.iconFile, holder.iv_thumb);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		// Both branches set visibility so a recycled row never keeps a badge from an earlier item.
		if (item.use.freeCount>0) {
			holder.mian.setVisibility(View.VISIBLE);
		} else {
			holder.mian.setVisibility(View.GONE);
		}
		if (item.download.giveCount>0) {
			holder.song.setVisibility(View.VISIBLE);
		} else {
			holder.song.setVisibility(View.GONE);
		} 
		
		
		// Reset to the download state first, then switched to the open state only when the package
		// is installed now.
		holder.btn_download.setText("下载");
		holder.btn_download.setBackgroundResource(R.drawable.btn_download_selecto3r);
		if (SystemUtil.isAppInstalled(item.packageName)) {
			holder.btn_download.setText("打开");
			holder.btn_download.setBackgroundResource(R.drawable.btn_download_open);
		}

        // Replaced on each bind so a recycled row opens the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	Map<String, Object> param = new HashMap<String, Object>();
				param.put("appMarketItem", item);
				param.put("title", "App详情");
				SystemUtil.startActivity(AppDetailActivity.class, param, mContext);
				if (item.getFreeCount()>0) {
					new GetDataTask().execute(item);
				}
            	
            }
        });
        holder.btn_download.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	// Installation is checked at click time; when it is absent, no download is started
            	// here.
            	if (SystemUtil.isAppInstalled(item.packageName)) {
            		SystemUtil.clickApp(mContext, item);
            		
            	}
            	
            	
            }
        });
        return convertView;
    }
    
   
}
