/*
 * Binds string keys to a state object and a view so that a subclass's update(view, state) runs on
 * the main thread whenever notiffyUpdateState is called, from any thread. map holds one bean per
 * key and viewKeyMap remembers the key each view was last bound to, keyed by its hashCode; both
 * maps are guarded by locking map, and each bean's fields by locking the bean. State and view can
 * be set in either order, and a notify does nothing until both are present.
 */
package com.jalvilin.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * ui更新辅助器
 * 便于解决异步更新ui复杂逻辑
 * 
 * ui控件和状态可改变对象进行绑定，在状态改变时，进行ui状态控制更新
 * 
 * 
 * @param <T>
 */
public abstract class UIStateHelper<T> {
	private static final String TAG = UIStateHelper.class.getSimpleName();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private HashMap<String, UIUpdateBean<T>> map = new HashMap<String, UIUpdateBean<T>>();
	private HashMap<Integer, String> viewKeyMap = new HashMap<Integer, String>();

	/**
	 * 给指定的状态改变对象，绑定ui，初始化状态，
	 * 
	 * @param key
	 * @param state
	 *            状态对象
	 */
	public void setState(String key, T state) {
		UIUpdateBean<T> bean = null;
		synchronized (map) {
			bean = map.get(key);
			if (bean == null) {
				bean = new UIUpdateBean<T>();
			}
			map.put(key, bean);
		}

		synchronized (bean) {
			bean.state = state;
		}

	}

	/**
	 * 获取绑定的状态改变对象
	 * 
	 * @param key
	 * @return
	 */
	public T getState(String key) {
		T state = null;
		UIUpdateBean<T> bean = null;
		synchronized (map) {
			bean = map.get(key);
		}
		if (bean != null) {
			synchronized (bean) {
				state = bean.state;
			}
		}
		return state;

	}

	/**
	 * 给指定的状态改变对象，绑定ui
	 * 
	 * @param key
	 * @param view
	 *            ui对象
	 */
	public void setView(String key, View view) {
		UIUpdateBean<T> bean = null;
		synchronized (map) {
			// Rebinding a view to a new key clears the old key's view, so a view drives at most
			// one key; views with equal hashCodes share one entry.
			String oldKey = viewKeyMap.get(view.hashCode());
			UIUpdateBean<T> oldBean = map.get(oldKey);
			if (oldBean != null) {
				oldBean.viewReference = null;
			}

			bean = map.get(key);
			if (bean == null) {
				bean = new UIUpdateBean<T>();
			}
			map.put(key, bean);
			viewKeyMap.put(view.hashCode(), key);
		}
		synchronized (bean) {
			// Only a weak reference is held, so binding does not keep the view alive, and a
			// collected view turns notify into a no-op.
			bean.viewReference = new WeakReference<View>(view);
		}

	}

	/**
	 * 通知状态更新
	 * 
	 * @param key
	 */
	public void notiffyUpdateState(String key) {
		UIUpdateBean<T> bean = null;
		synchronized (map) {
			bean = map.get(key);
		}
		if (bean != null) {
			synchronized (bean) {
				final UIUpdateBean<T> tempBean = bean;
				WeakReference<View> viewReference = tempBean.viewReference;
				if (viewReference != null) {
					T state = tempBean.state;
					View view = viewReference.get();
					if (view != null && state != null) {
						// The checks are repeated on the main thread under the bean lock, because
						// the view or state may change or be cleared before the post runs; the
						// values current at that moment are used.
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								synchronized (tempBean) {
									WeakReference<View> viewReference = tempBean.viewReference;
									if (viewReference != null) {
										T state = tempBean.state;
										View view = viewReference.get();
										if (view != null && state != null) {
											update(view, state);
										}
									}
								}
							}
						};
						handler.post(runnable);

					}
				}

			}

		}

	}

	protected abstract void update(View view, T state);

	private static class UIUpdateBean<T> {
		public WeakReference<View> viewReference;
		public T state;
	}

}
