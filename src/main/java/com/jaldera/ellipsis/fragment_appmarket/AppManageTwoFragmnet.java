/*
 * Fragment that lists the device's third-party apps through AppUnistallAdapter. Each onResume
 * starts a GetDataTask, which queries SystemUtil with FILTER_THIRD_APP off the main thread and
 * hands the result to onPostExecute on the main thread. The first result creates the adapter;
 * later results reuse it. onCreateView must run before a task finishes, because onPostExecute
 * writes into mlistview.
 */
package com.jaldera.ellipsis.fragment_appmarket;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvilin.R;
import com.jalvilin.ui.adapter.AppUnistallAdapter;
import com.jaldera.ellipsis.fragment.BaseFragmentText;
import com.jalvilin.entity.AppManage;
import com.jalvilin.util.SystemUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AppManageTwoFragmnet extends BaseFragmentText {

	private boolean isPrepared;
	Map<String, String> respame;
	private ListView mlistview;
	/**
	 * Static, so one flag is shared by every instance, and each onCreateView resets it to false.
	 */
	public static boolean mHasLoadedOnce = false;
	AppUnistallAdapter appUnistallAdapter;

	/**
	 * The cast needs res to be a Serializable map such as HashMap; any other Map throws
	 * ClassCastException here.
	 */
	static AppManageTwoFragmnet newInstance(Map<String, String> res) {
		AppManageTwoFragmnet f = new AppManageTwoFragmnet();

		Bundle args = new Bundle();
		args.putSerializable("data", (Serializable) res);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mrootView = inflater.inflate(R.layout.fragment_unintall, null);
		mlistview = (ListView) mrootView.findViewById(R.id.download_list);
		// Marks that mlistview exists, so lazyLoad may go past its guard.
		isPrepared = true;
		mHasLoadedOnce = false;
		lazyLoad();
		return mrootView;
	}

	private void setData() {
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<AppManage>> {

		@Override
		protected List<AppManage> doInBackground(Void... params) {

			return SystemUtil.queryFilterAppInfo(getActivity(), SystemUtil.FILTER_THIRD_APP);
		}

		@Override
		protected void onPostExecute(List<AppManage> result) {
			// A freshly inflated ListView has no adapter, so each recreated view gets a new one; a
			// later resume on the same view swaps the data into the existing adapter.
			if (mlistview.getAdapter()==null){
				appUnistallAdapter = new AppUnistallAdapter(result, getActivity());
				mlistview.setAdapter(appUnistallAdapter);
			}else{
				appUnistallAdapter.setData(result);
				appUnistallAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		if (!mHasLoadedOnce) {

		}
	}

	@Override
	public void onResume() {
		// Every resume queries again, so returning to the fragment refreshes the list.
		setData();
		super.onResume();
	}

}
