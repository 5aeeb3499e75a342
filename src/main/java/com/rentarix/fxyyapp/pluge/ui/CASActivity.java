/*
 * Gives each screen a vertical root: a bar container above the screen's own layout, which takes
 * all the remaining height. onCreate builds this root, binds annotated views against it, and puts
 * up the default bar titled with the activity's title. showActionbar can swap in a subclass's bar
 * or hide the container. updateUI runs onUpdateUI on the UI thread and sends anything it throws to
 * onError. onError and onDestroy both close the loading dialog, and onDestroy also unregisters the
 * receiver.
 */
package com.rentarix.fxyyapp.pluge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.pluge.model.Document;
import com.rentarix.fxyyapp.ui.bars.BarCenterTitle;
import com.rentarix.fxyyapp.util.AnnotateUtil;
import com.rentarix.fxyyapp.util.ToastUtil;
import com.rentarix.fxyyapp.view.CustomProgressDialog;

/**
 * Base screen: the layout of setLayoutResourseID() below a bar container, @BindView fields bound,
 * a loading dialog and one broadcast receiver. The default bar (the screen's title and a back view)
 * shows until a subclass calls showActionbar.
 */
public abstract class CASActivity extends FragmentActivity {
    private FrameLayout mBarContainer;
    private BarCenterTitle mDefaultBar;
    private BroadcastReceiver mReceiver;
    private CustomProgressDialog mLoadingDialog;

    protected abstract int setLayoutResourseID();

    protected abstract void onUpdateUI(Document document) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mBarContainer = new FrameLayout(this);
        root.addView(mBarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated with root as parent only to get layout params, not attached to it. It is then
        // added with height 0 and weight 1, so it fills the space under the bar.
        View content = getLayoutInflater().inflate(setLayoutResourseID(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // Binding happens after setContentView and before any bar view has been added to the
        // container.
        AnnotateUtil.initBindView(this, root);
        mDefaultBar = new BarCenterTitle();
        // String.valueOf turns a null title into the text "null".
        setActionbarTitle(String.valueOf(getTitle()));
        putBar(mDefaultBar.getBarView());
    }

    /**
     * The bar view of this screen; null means the default bar.
     */
    protected View setCustomeActionbar() {
        // The default returns null, so showActionbar(true) falls back to the default bar.
        return null;
    }

    protected void showActionbar(boolean show) {
        if (!show) {
            mBarContainer.setVisibility(View.GONE);
            return;
        }
        // Asked again on every call, so a subclass may supply a different bar each time. A null
        // result falls back to the default bar.
        View bar = setCustomeActionbar();
        putBar(bar != null ? bar : mDefaultBar.getBarView());
    }

    private void putBar(View bar) {
        // A bar already in the container stays where it is. Only its back listener and visibility
        // are refreshed.
        if (bar.getParent() != mBarContainer) {
            // A view can have only one parent, so the bar is detached from any other parent before
            // it is added.
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            // The container holds exactly one bar at a time.
            mBarContainer.removeAllViews();
            mBarContainer.addView(bar);
        }
        // Only a bar with a tv_back view gets a back handler, and the handler is set again on
        // every put.
        View back = bar.findViewById(R.id.tv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionbarBack(v);
                }
            });
        }
        mBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Always writes to the default bar, even while a custom bar is showing.
     */
    protected void setActionbarTitle(String title) {
        ((TextView) mDefaultBar.getBarView().findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * The base version only hides the keyboard and does not close the screen.
     */
    protected void onActionbarBack(View v) {
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Does nothing unless a view has focus and is attached to a window.
        if (imm != null && focus != null && focus.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void displaySoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * One receiver for these actions, handing each intent to handleReceiver until onDestroy.
     */
    protected void registerReceiver(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Each call replaces the previous receiver, so all actions have to be passed in one call.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(intent);
            }
        };
        registerReceiver(mReceiver, filter);
    }

    public void handleReceiver(Intent intent) {
    }

    public void showLoadingDialog() {
        // Closes any earlier dialog first, so at most one is showing and none is left without a
        // reference.
        closedLoadingDialog();
        // No dialog is shown while the screen is finishing.
        if (isFinishing()) {
            return;
        }
        mLoadingDialog = CustomProgressDialog.createDialog(this, false);
        mLoadingDialog.show();
    }

    public void closedLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    protected void closeConnectionProgress() {
        closedLoadingDialog();
    }

    /**
     * Runs onUpdateUI(document) on the main thread; what it throws goes to onError.
     */
    public void updateUI(final Document document) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onUpdateUI(document);
                } catch (Exception e) {
                    // The exception is reported with the request key of the document that failed.
                    onError(document.getRequestKey(), e);
                }
            }
        });
    }

    /**
     * The default ignores the request key. It closes the dialog and shows the exception's message
     * as a toast.
     */
    public void onError(String requestKey, Exception e) {
        closedLoadingDialog();
        ToastUtil.showMessage(e.getMessage());
    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // The dialog is dismissed before super.onDestroy, so it does not outlive the screen.
        closedLoadingDialog();
        super.onDestroy();
    }
}
