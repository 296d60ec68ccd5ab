/*
 * Fragment that only inflates the item_app_home layout and adds no behaviour of its own.
 */
package com.jaldera.ellipsis.fragment_appmarket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilin.R;

public class ManegeUIFragment extends Fragment {
	
	private TextView app_name;
	private TextView app_info;
	private ImageView ad_image;
	private Button   mDownload;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// false leaves the view unattached, because the fragment manager adds the returned view to
		// container itself.
		View rootView = inflater.inflate(R.layout.item_app_home, container, false);
		
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
