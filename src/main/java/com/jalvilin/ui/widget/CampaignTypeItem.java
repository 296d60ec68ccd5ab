/*
 * A selectable category label. The constructor's state flag picks the starting text colour,
 * setData binds a category's name and id, and a tap recolours the label with the highlight colour
 * and reports the stored id to the LabelOnTouchInterface listener. The view never resets its own
 * colour after a tap; setTextColor is the public way to change it.
 */
package com.jalvilin.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilin.Interface.LabelOnTouchInterface;
import com.jalvilin.R;
import com.jalvilin.entity.CompaignCaegoryInfo;

public class CampaignTypeItem extends LinearLayout implements View.OnClickListener {

    private int categoryId;
    private CompaignCaegoryInfo.DataEntity entity;
    private View mView;
    private LinearLayout item;
    private TextView nameTv;
    private Context mContext;
    private LabelOnTouchInterface labelOnTouchListener;
    private boolean state;

    public CampaignTypeItem(Context context, boolean state, LabelOnTouchInterface labelOnTouchListener) {
        super(context);
        this.state = state;
        this.mContext = context;
        this.labelOnTouchListener = labelOnTouchListener;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.campain_item, this);
        item = (LinearLayout)mView.findViewById(R.id.campain_item_layout);
        nameTv = (TextView) mView.findViewById(R.id.campaign_type_name);
        // #E71A19 is the same colour that onClick applies, so a label built with state true starts
        // out looking already tapped.
        if (state) {
            nameTv.setTextColor(Color.parseColor("#E71A19"));
        }else {
            nameTv.setTextColor(Color.parseColor("#999999"));
        }
        item.setOnClickListener(this);
    }

    /**
     * Call this before any tap; until then categoryId stays 0, and 0 is what the listener would
     * receive.
     */
    public void setData(CompaignCaegoryInfo.DataEntity entity) {
        this.entity = entity;
        nameTv.setText(entity.getCategoryName());
        categoryId = entity.getCategoryId();
    }

    /**
     * Takes a colour string in a form Color.parseColor accepts, such as #999999; an unparsable
     * string throws IllegalArgumentException.
     */
    public void setTextColor(String color) {
        nameTv.setTextColor(Color.parseColor(color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.campain_item_layout:
                nameTv.setTextColor(Color.parseColor("#E71A19"));
                labelOnTouchListener.OnTouch(categoryId);
                break;
            default:
                break;
        }
    }
}
