/*
 * Moves SLDService callbacks, which arrive on a worker thread, onto the main thread for page
 * fragments. onResponse posts onUpdateUI, and onException posts the dialog close and a toast of
 * the reason. The class also binds annotated views once the view exists. It keeps at most one
 * broadcast receiver, which forwards to handleReceiver and is unregistered in onDestroy.
 */
package com.rentarix.fxyyapp.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.util.AnnotateUtil;
import com.rentarix.fxyyapp.util.ToastUtil;

/**
 * Base of the pages that call SLDService with themselves as the callback: @BindView fields bound
 * in onViewCreated, replies on the main thread, one broadcast receiver.
 */
public abstract class SLDBaseFragment extends Fragment implements SLDUICallback {
    /**
     * Bound to the main looper when the fragment is constructed, so a post from any thread runs on
     * the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver mReceiver;

    public abstract void onUpdateUI(SLDResponse response);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnnotateUtil.initBindView(this, view);
    }

    @Override
    public void onResponse(final SLDResponse response) {
        // Posted rather than handled here because views may only be touched on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUpdateUI(response);
            }
        });
    }

    @Override
    public void onException(final String reason) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed before the toast, so a failed call does not leave the
                // page blocked. The default closedLoadingDialog does nothing, so a subclass must
                // override it to have a dialog closed.
                closedLoadingDialog();
                ToastUtil.showMessage(reason);
            }
        });
    }

    /**
     * Closes the page's loading dialog, if it has one.
     */
    public void closedLoadingDialog() {
    }

    /**
     * Must be called while the fragment is attached, since it uses getActivity. Each call replaces
     * the previous receiver, so all actions have to be passed in one call.
     */
    protected void registerReceiver(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The old receiver is unregistered before it is replaced, so it does not stay registered
        // with the activity.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(intent);
            }
        };
        getActivity().registerReceiver(mReceiver, filter);
    }

    public void handleReceiver(Intent intent) {
    }

    @Override
    public void onDestroy() {
        // The fragment is still attached during onDestroy, so getActivity is available to
        // unregister with.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }
}
