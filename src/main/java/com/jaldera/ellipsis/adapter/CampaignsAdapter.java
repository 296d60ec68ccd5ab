/*
 * Shows joined campaigns as list rows, each with an image, a countdown to the campaign's end and a
 * participant count. getView builds and tags a Holder only for new rows, then binds the item and
 * sets a click handler. The click either opens the campaign's web page or, when the global login
 * flags do not match, sends the user to the login screen. The page's url, title and description
 * come from the campaign's stored history record, whose clickUrl field holds JSON for a
 * CampaignInfo.DataEntity, and timeDeal turns the end timestamp into the countdown text.
 */
package com.jaldera.ellipsis.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilin.R;
import com.google.gson.Gson;
import com.jaldera.ellipsis.activity.LoginActivity;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.model.CampaginsJoin;
import com.jalvilin.entity.CampaignInfo;
import com.jaldera.ellipsis.util.CacheUtil;
import com.jalvilin.storage.db.CampaginsDb;
import com.jalvilin.ui.activity.WebViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CampaignsAdapter extends BaseAdapter {

    protected LayoutInflater listContainer;
    protected List<CampaginsJoin> dataEntities;
    protected Context context;
    protected ListItemView listItemView;

    /**
     * This constructor leaves the context, list and inflater null, so getCount and getView cannot
     * run until those protected fields are set.
     */
    public CampaignsAdapter(){

    }
    public CampaignsAdapter(Context context, List<CampaginsJoin> dataEntities){

        this.context = context;
        this.dataEntities = dataEntities;
        this.listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts straight from the list passed in, so any later change to that list shows on the
        // next redraw.
        return dataEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listItemView = new ListItemView();
        // A Holder is built only when inflating; recycled rows already carry theirs as the tag,
        // which is read back just below.
        if(convertView == null){
            convertView = listContainer.inflate(R.layout.item_campagin,null);
            Holder holder = new Holder();

            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            holder.date = (TextView) convertView.findViewById(R.id.campagin_time);
            holder.times = (TextView) convertView.findViewById(R.id.join_times);
            convertView.setTag(holder);

        }

        final CampaginsJoin campaginsJoin = dataEntities.get(position);
        Holder holder = (Holder) convertView.getTag();
        CacheUtil.imageLoader(campaginsJoin.ImageFile,holder.imageView);
        // endAt must be in yyyy-MM-dd HH:mm:ss form, otherwise timeDeal yields an empty string.
        holder.date.setText(timeDeal(campaginsJoin.endAt));
        holder.times.setText("共计已有" + campaginsJoin.userCount + "人参与");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The campaign opens only when LoginState is 1 and Logintype is 0. Any other
                // combination shows a prompt to bind a phone number and opens LoginActivity with
                // entry 0.
                if (ConstantData.LoginState == 1 && ConstantData.Logintype == 0){
                    try{
                        Intent intent = new Intent(context,WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        CampaginsDb db = new CampaginsDb(context);
                        // The record is found by the campaign's adId. If it is missing or its JSON
                        // cannot be parsed, the exception is caught below and nothing opens.
                        CampaginsDb.CampaginsHistory campaginsHistory = db.findCampagins(campaginsJoin.adId);
                        Gson gson = new Gson();
                        CampaignInfo.DataEntity dataEntity = gson.fromJson(campaginsHistory.clickUrl , CampaignInfo.DataEntity.class);
                        Log.i("tag",campaginsHistory.clickUrl);
                        // WebViewActivity receives the page under the keys url, title and content.
                        bundle.putString("url", dataEntity.getClickUrl());
                        bundle.putString("title", dataEntity.getCampaignName());
                        bundle.putString("content", dataEntity.getCampaignDescription());

                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(context,"您还未绑定手机号码，请先绑定手机号码",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("entry",0);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }


    /**
     * Returns countdown text for a yyyy-MM-dd HH:mm:ss timestamp read in the default time zone.
     * Once that time is no longer in the future it returns the ended message, and if parsing fails
     * it returns an empty string.
     */
    public  String timeDeal(String time){
        String content = "";

        try{
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date t = dfs.parse(time);
            Date now = new Date();

            if(t.getTime() - now.getTime() > 0){
                // Takes the whole seconds left and splits them into days, leftover hours and
                // leftover minutes, dropping the seconds. For example, 90061 s gives day 1, hour 1
                // (3661 / 3600) and minute 1 (61 / 60).
                long times = (t.getTime() - now.getTime())/1000;

                long day = times/(24*60*60);
                long hour = times%(24*60*60)/3600;
                long minute = times%3600/60;

                // When there are days, hours and minutes always follow. Without days, hours appear
                // only if positive, and under an hour only minutes show, which can be 0.
                if(day> 0){
                    content = "活动还剩："+day+"天"+hour+"小时"+minute+"分";
                }else {
                    if(hour > 0){
                        content = "活动还剩："+hour+"小时"+minute+"分";
                    }else {
                        content = "活动还剩："+minute+"分";
                    }
                }
            }else {
                content = "活动结束";
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        return content;
    }

    protected static class ListItemView{
        public ImageView image;
    }

    private class Holder{

        private ImageView imageView;
        private TextView date;
        private TextView times;
    }
}
