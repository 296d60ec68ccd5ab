/*
 * Shows the remaining flow as a draggable overlay text view, redrawn from Data.flowRemainder every
 * REFRESH milliseconds by a Runnable that reposts itself; a touch that barely moves opens
 * MainActivity. If adding the view fails, floatView is nulled and the service stops, so onDestroy
 * removes only a view that was actually added, after first cancelling the pending refresh.
 */
package com.jalvilin.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvilin.constant.Data;
import com.jalvilin.ui.activity.MainActivity;

/**
 * 悬浮窗：在其他应用之上显示剩余流量，可拖动，点击回到应用
 */
public class FloatingWindowService extends Service {
	private static final String TAG = "FloatingWindowService";
	private static final long REFRESH = 3000;

	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private TextView floatView;
	/**
	 * Created in a field initializer on the service's main thread, so refresh runs on that thread
	 * and can touch the view.
	 */
	private final Handler handler = new Handler();
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			floatView.setText("剩余\n" + Data.flowRemainder + "M");
			// Reposts itself, so the single call in onCreate starts a loop that only
			// removeCallbacks in onDestroy ends.
			handler.postDelayed(this, REFRESH);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY, so TYPE_PHONE is used only
		// on older systems; FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Starts one third of the way down the screen; on a 1920-pixel-high display, y is 640.
		params.y = getResources().getDisplayMetrics().heightPixels / 3;
		floatView = new TextView(this);
		floatView.setGravity(Gravity.CENTER);
		floatView.setTextColor(Color.WHITE);
		floatView.setBackgroundColor(Color.parseColor("#E71A19"));
		floatView.setPadding(16, 8, 16, 8);
		floatView.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY;
			private int startX, startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					startX = params.x;
					startY = params.y;
					// Consuming DOWN is needed to receive the MOVE and UP events that follow.
					return true;
				case MotionEvent.ACTION_MOVE:
					// The new position is the start position plus finger travel in raw screen
					// coordinates; for example, a start x of 0, a down point at 100 and the finger
					// now at 160 give x 60.
					params.x = startX + (int) (event.getRawX() - downX);
					params.y = startY + (int) (event.getRawY() - downY);
					windowManager.updateViewLayout(floatView, params);
					return true;
				case MotionEvent.ACTION_UP:
					// 几乎没有移动：当作点击，回到应用
					if (Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10) {
						Intent intent = new Intent(FloatingWindowService.this, MainActivity.class);
						// Starting an activity from a service context requires
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					return true;
				}
				return false;
			}
		});
		try {
			windowManager.addView(floatView, params);
		} catch (RuntimeException e) {
			// 没有悬浮窗权限时系统拒绝添加
			Log.w(TAG, "悬浮窗无法显示", e);
			floatView = null;
			stopSelf();
			return;
		}
		refresh.run();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		if (floatView != null) {
			windowManager.removeView(floatView);
		}
		super.onDestroy();
	}
}
