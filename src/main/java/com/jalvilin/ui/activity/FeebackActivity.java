/*
 * Feedback form: an empty trimmed text gets a prompt and stops there. Otherwise the submit button
 * is disabled while the text is posted as content, and it is re-enabled on any outcome; the screen
 * closes only when the callback reports code 1.
 */
package com.jalvilin.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvilin.R;
import com.jalvilin.util.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

/**
 * 意见反馈：提交输入的意见
 */
public class FeebackActivity extends BaseActivity {

	private ImageView back;
	private EditText content;
	private Button submit;

	@Override
	public void initWidget() {
		setContentView(R.layout.activity_feeback);
		back = (ImageView) findViewById(R.id.feeback_back);
		content = (EditText) findViewById(R.id.feeback_content);
		submit = (Button) findViewById(R.id.feeback_submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.feeback_back:
			finish();
			break;
		case R.id.feeback_submit:
			String text = content.getText().toString().trim();
			if (text.length() == 0) {
				Toast.makeText(this, "请输入您的意见", Toast.LENGTH_SHORT).show();
				// Returns rather than breaks, leaving the button enabled for another try.
				return;
			}
			// Disabling stops repeated taps from sending the same feedback twice while the request
			// is in flight.
			submit.setEnabled(false);
			OkHttpClientManager.postAsyn("http://m.service.example/1.b.1/posts", new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					submit.setEnabled(true);
					Toast.makeText(FeebackActivity.this, "提交失败，请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response, int code) {
					submit.setEnabled(true);
					// Applies the same check the other screens use on the callback's second
					// argument, where 1 counts as success.
					if (code == 1) {
						Toast.makeText(FeebackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(FeebackActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}, new OkHttpClientManager.Param("content", text));
			break;
		}
	}
}
