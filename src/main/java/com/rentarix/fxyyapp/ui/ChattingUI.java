/*
 * The contact's voip id from the intent is the key of its messages in SQLManager, and refresh
 * rebuilds the whole list from the database each time it runs. onCreate shows what is stored, then
 * asks RLVoiceHelper for new messages on a pool thread. If any arrived it broadcasts
 * INTENT_IM_RECIVE, and handleReceiver turns that broadcast into another refresh. A successful
 * send stores the text as the user's own read message before refreshing on the main thread.
 */
package com.rentarix.fxyyapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.callback.SLDUICallback;
import com.rentarix.fxyyapp.pluge.callback.RLVoiceHelper;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.ui.base.SLDBaseActivity;
import com.rentarix.fxyyapp.util.BindView;
import com.rentarix.fxyyapp.util.LogUtil;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.ToastUtil;

import java.io.IOException;

/**
 * The conversation with one contact (extra recipients = voip id, contact_user = name): its stored
 * messages, read once shown, and a text to send through RLVoiceHelper.
 */
public class ChattingUI extends SLDBaseActivity {
    @BindView(id = R.id.lv_chat)
    private ListView mListView;
    @BindView(id = R.id.et_chat)
    private EditText mTextEdt;
    @BindView(id = R.id.btn_send)
    private Button mSendBtn;
    /**
     * Holds one line per message in the form "sender：text".
     */
    private ArrayAdapter<String> mAdapter;
    private String mRecipients;
    private String mContactName;

    @Override
    protected int setLayoutResourseID() {
        return R.layout.activity_chatting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecipients = getIntent().getStringExtra("recipients");
        mContactName = getIntent().getStringExtra("contact_user");
        if (TextUtils.isEmpty(mContactName)) {
            // With no name given, the voip id is shown as the title and as the contact's label in
            // the list.
            mContactName = mRecipients;
        }
        setActionbarTitle(mContactName);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // handleReceiver below runs for this action, so messages broadcast by another screen also
        // refresh this one.
        registerReceiver(new String[]{RLVoiceHelper.INTENT_IM_RECIVE});
        // Stored messages are shown at once, before the network check below finishes.
        refresh();
        // receiveMessages can throw IOException and so is run off the main thread; only a positive
        // count sends the broadcast, and a failure is only logged.
        SLDService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (RLVoiceHelper.getInstance().receiveMessages() > 0) {
                        sendBroadcast(new Intent(RLVoiceHelper.INTENT_IM_RECIVE));
                    }
                } catch (IOException e) {
                    LogUtil.e(LogUtil.getLogUtilsTag(ChattingUI.class), "receive: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the conversation and marks it read.
     */
    private void refresh() {
        // Marking read before the query means messages that arrive while this screen is open are
        // counted as read too.
        SQLManager.getInstance().markRead(mRecipients);
        mAdapter.clear();
        for (SQLManager.IMMessage message : SQLManager.getInstance().queryMessages(mRecipients)) {
            // Example: an own message "你好" shows as "我：你好", and a received one starts with the
            // contact's name.
            mAdapter.add((message.fromMe ? "我" : mContactName) + "：" + message.text);
        }
    }

    private void send() {
        // Text is trimmed, so input of only spaces sends nothing.
        final String text = mTextEdt.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!RLVoiceHelper.getInstance().isOnline()) {
            ToastUtil.showMessage("未连接到消息服务器");
            return;
        }
        RLVoiceHelper.getInstance().sendText(mRecipients, text, new SLDUICallback() {
            @Override
            public void onResponse(final SLDResponse response) {
                // A null error code from SCParser counts as success; the reply data is read as a
                // String.
                final String error = SCParser.parseErrorCode((String) response.getData());
                if (error == null) {
                    // Stored on the callback's thread before the UI task below runs, so that
                    // task's refresh already lists it.
                    SQLManager.getInstance().insertIMMessage(mRecipients, true, text, true);
                }
                // The field clear and the refresh touch views, so they are posted to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            mTextEdt.setText("");
                            refresh();
                        } else {
                            ToastUtil.showMessage("发送失败，" + error);
                        }
                    }
                });
            }

            @Override
            public void onException(String reason) {
                ToastUtil.showMessage("发送失败，" + reason);
            }
        });
    }

    @Override
    public void handleReceiver(Intent intent) {
        // Every broadcast for the registered action rebuilds the list and marks the conversation
        // read.
        refresh();
    }

    @Override
    protected void onActionbarBack(View v) {
        super.onActionbarBack(v);
        finish();
    }

    @Override
    public void onUpdateUI(SLDResponse response) {
    }
}
