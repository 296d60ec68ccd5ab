/*
 * Static FAQ screen: initWidget sets the layout and makes the activity the back image's click
 * listener, and the click only finishes the activity.
 */
package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.jalvilin.R;

/**
 * 常见问题
 */
public class AnswerActivity extends BaseActivity {

	private ImageView back;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_answer);
		back = (ImageView) findViewById(R.id.answer_back);
		back.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.answer_back:
			finish();
			break;
		}
	}
}
