/*
 * Holds, for each string key, the latest state value and a weakly held view, and pushes that state
 * into the view on the main thread through the subclass's update. setState and setView create the
 * per-key record on demand while holding the map lock, then write their own field while holding
 * the record's lock. notiffyUpdateState reads both fields and posts a runnable that reads them
 * again when it runs. A view is bound to at most one key at a time, tracked by its hashCode, so
 * calling setView again moves it to the new key.
 */
package com.jaldera.ellipsis.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class UIStateHelper<T> {
    private final static String TAG = UIStateHelper.class.getSimpleName();

    /**
     * Bound to the main looper and shared by every instance, so update always runs on the UI
     * thread whichever thread calls notiffyUpdateState.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());

    private HashMap<String, UIUpdateBean<T>> map = new HashMap<String, UIUpdateBean<T>>();
    /**
     * Maps a view's hashCode to the key it was last bound to, so setView can detach that view from
     * its previous record.
     */
    private HashMap<Integer, String> viewKeyMap = new HashMap<Integer, String>();


    /**
     * Only stores the value; the view changes only after notiffyUpdateState is called for the same
     * key.
     */
    public void setState(String key, T newState)
    {
        UIUpdateBean<T> bean = null;
        synchronized (map) {
            bean = map.get(key);
            if (bean == null) {
                bean = new UIUpdateBean<T>();
            }

            map.put(key, bean);

        }

        synchronized (bean) {
            bean.state = newState;
        }

    }

    public T getState(String key) {
        UIUpdateBean<T> bean = null;

        synchronized (map) {
            bean = map.get(key);
        }

        T ret = null;
        if (bean != null) {
            synchronized (bean) {
                ret = bean.state;
            }
        }

        return ret;
    }

    protected abstract void update(View view, T state);


    public void setView(String key, View view) {
        UIUpdateBean<T> bean = null;
        synchronized (map) {
            // Detaching from the old key first stops a view reused for another key from getting
            // the old key's updates; the identity check leaves the old record untouched if it
            // already points at a different view.
            String oldKey = viewKeyMap.get(view.hashCode());
            UIUpdateBean<T> oldBean = map.get(oldKey);
            if (oldBean != null) {
                synchronized (oldBean) {
                    if (oldBean.viewReference != null && oldBean.viewReference.get() == view) {
                        oldBean.viewReference = null;
                    }
                }
            }

            bean = map.get(key);
            if (bean == null) {
                bean = new UIUpdateBean<T>();
            }

            map.put(key, bean);
            viewKeyMap.put(view.hashCode(), key);
        }

        synchronized (bean) {
            bean.viewReference = new WeakReference<View>(view);
        }

    }

    /**
     * Returns without posting when the key has no record, no view is bound, the view has been
     * collected, or the state is null.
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
                if (viewReference == null) {
                    return;
                }
                T state = tempBean.state;
                View view = viewReference.get();
                if (view == null || state == null) {
                    return;
                }


                // The runnable checks everything again under the record lock, because setState or
                // setView may change the record before it runs; update then gets the values
                // current at run time.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (tempBean) {
                            WeakReference<View> viewReference = tempBean.viewReference;
                            if (viewReference == null) {
                                return;
                            }

                            T state = tempBean.state;
                            View view = viewReference.get();
                            if (view == null || state == null) {
                                return;
                            }

                            update(view, state);
                        }
                    }
                };
                handler.post(runnable);
            }
        }

    }

    private static class UIUpdateBean<T> {

        public T state;
        public WeakReference<View> viewReference;
    }

}
