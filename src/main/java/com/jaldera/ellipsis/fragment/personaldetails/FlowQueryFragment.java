/*
 * Draws a two-slice pie chart of redeemable versus redeemed traffic from the counts in
 * ConstantData, and routes the exchange button by login state. Refresh is static and reads the
 * static peiChart, mActivity and values fields, so it can be called without an instance, but only
 * after initWidget has assigned those fields. Each call rebuilds the dataset and renderer and
 * replaces the chart view.
 */
package com.jaldera.ellipsis.fragment.personaldetails;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.view.chart.CategorySeries;
import com.ab.view.chart.ChartFactory;
import com.ab.view.chart.DefaultRenderer;
import com.ab.view.chart.GraphicalView;
import com.ab.view.chart.SimpleSeriesRenderer;
import com.jalvilin.R;
import com.jalvilin.ui.activity.ExchangeActivity;
import com.jaldera.ellipsis.activity.LoginActivity;
import com.jaldera.ellipsis.activity.RegisterActivity;
import com.jaldera.ellipsis.constant.ConstantData;
import com.jaldera.ellipsis.fragment.BaseFragment;

public class FlowQueryFragment extends BaseFragment{
	private static final String TAG = "FlowQueryFragment";
	
	private LinearLayout phoneChart;
	/**
	 * Static so that the static Refresh can reach it; it holds the container from whichever
	 * instance ran initWidget last.
	 */
	private static LinearLayout peiChart;
	private GraphicalView graphicalView1;
	private static GraphicalView graphicalView;
	private Button exchange;
	private static Activity mActivity;
	private View mView;
	/**
	 * The default is {10, 0}. It is overwritten only when either ConstantData count is positive,
	 * and the array is static, so later calls with both counts zero keep the last numbers written.
	 */
	private static double[] values = new double[]{10,0};
	
	@Override
	public void onNetChange() {
		
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.flow_query_fragment, container, false);
		return mView;
	}

	@Override
	public void initWidget() {
		// Stored statically because Refresh passes it to ChartFactory as the context.
		mActivity = getActivity();
		phoneChart = (LinearLayout) mView.findViewById(R.id.pie_chart_right);
		peiChart = (LinearLayout) mView.findViewById(R.id.pie_chart_left);
		exchange = (Button) mView.findViewById(R.id.flow_query_exchange);
		exchange.setOnClickListener(this);
		Refresh();
	}
	
	/** 
	     * 该饼状图可以多组显示 
	     *  
	     * @param colors  
	     *            当前数据集的颜色显示，colors[]的颜色只能比dataset的大，否则系统会出错 
	     */  
	    protected static DefaultRenderer buildCategoryRenderer(int[] colors) {  
	        DefaultRenderer defaultRenderer = new DefaultRenderer();  
	        defaultRenderer.setLegendTextSize(16);//设置图例文字大小  
	        defaultRenderer.setZoomButtonsVisible(true);//显示缩放按钮   
	        defaultRenderer.setZoomEnabled(false);//禁止放大和缩小操作  
	          
	        defaultRenderer.setChartTitleTextSize(30);//设置标题文字大小  
	        defaultRenderer.setLabelsTextSize(20);//设置显示文字的大小  
	        defaultRenderer.setLabelsColor(Color.GRAY);// 设置字体颜色  
	          
	        defaultRenderer.setPanEnabled(false);//设置图表是否允许拖动  
	        defaultRenderer.setDisplayValues(true);//是否显示数值  
	          
	        defaultRenderer.setClickEnabled(true);    
	        defaultRenderer.setMargins(new int[] { 10, 10, 10, 10 });  
	          
	        // Each colour becomes one series renderer in order, so colors[i] styles slice i of the
	        // dataset.
	        for (int color : colors) {  
	            SimpleSeriesRenderer r = new SimpleSeriesRenderer();  
	            r.setColor(color);  
	            defaultRenderer.addSeriesRenderer(r);  
	        }  
	        return defaultRenderer;  
	    }  
	    /** 
	     * 构造出饼状组，该饼图可以实现多组饼状图 
	     *  
	     * @param title 
	     *            标题 
	     * @param values 
	     *            当前数据集的描述 
	     */  
	    protected static CategorySeries buildCategoryDataset(String title,double[] values) {  
	          
	        CategorySeries series = new CategorySeries(title);  
	        // The slices are added in a fixed order: values[0] as "可兑" first, then values[1] as
	        // "已兑".
	        series.add("可兑", values[0],-1);  
	        series.add("已兑", values[1],-1);  
	          
	        return series;  
	    }

	@Override
	public void initData() {
		
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.flow_query_exchange:
			Intent intent;
			// A LoginState of 0 sends the user to login with entry 0 and stops there. Otherwise a
			// Logintype of 1 opens registration with entry 0, and any other type opens the
			// exchange screen.
			if (ConstantData.LoginState == 0) {
				Toast.makeText(getActivity(),"您还未登录，请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(getActivity(), LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			if (ConstantData.Logintype == 1) {
				intent = new Intent(getActivity(), RegisterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("entry", 0);
				intent.putExtras(bundle);
			} else {
				intent = new Intent(getActivity(),ExchangeActivity.class);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public static void Refresh() {
		// The old chart is cleared first, so repeated calls replace it instead of stacking charts
		// in the layout.
		peiChart.removeAllViews();
		Log.i(TAG, "刷新");
		// For example, flowRemainder 30 and exchangeFlow 0 give values {30, 0}; if both are 0, the
		// previous values are reused.
		if (ConstantData.flowRemainder > 0 || ConstantData.exchangeFlow > 0) {
			values[0] = ConstantData.flowRemainder;
			values[1] = ConstantData.exchangeFlow;
		}
		CategorySeries dataset = buildCategoryDataset("测试饼图", values);  
        // There is one colour per slice: red for the redeemable slice and the parsed hex colour
        // for the redeemed slice.
        int[] colors = new int[] {Color.RED,  
                Color.parseColor("#f4af1c") };  
        DefaultRenderer defaultRenderer = buildCategoryRenderer(colors);  
        graphicalView = ChartFactory.getPieChartView(mActivity, dataset, defaultRenderer);  
        peiChart.addView(graphicalView);
	}
	
    /**
     * Only adds logging before the normal resume.
     */
    @Override  
    public void onResume() {  
    	Log.i(TAG, "onResume");
        super.onResume();  
    }  
    
    @Override
    public void onPause() {
    	Log.i(TAG, "onPause");
    	super.onPause();
    }

}
