/*
 * Shows either the stored conversations or the followed persons in one list view. Every refresh
 * rebuilds two lists from SQLManager: the adapter's text rows and a parallel list of contacts. A
 * refresh happens on resume, on each registered broadcast, and when a show method switches mode. A
 * row click reads the same index from mContacts and opens ChattingUI with that voip id and name,
 * so the two lists must stay index-aligned.
 */
package com.rentarix.fxyyapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.bean.ConsultInfo;
import com.rentarix.fxyyapp.fragment.base.SLDBaseFragment;
import com.rentarix.fxyyapp.pluge.callback.RLVoiceHelper;
import com.rentarix.fxyyapp.sqlite.SQLManager;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.ChattingUI;
import com.rentarix.fxyyapp.ui.HospitalMainUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages page: the conversations with their unread counts, or the followed persons; a row
 * opens the chat with that contact.
 */
public class MsgFragment extends SLDBaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private TextView mEmptyView;
    private ArrayAdapter<String> mAdapter;
    /** voip id and name of each row */
    private final List<String[]> mContacts = new ArrayList<String[]>();
    /**
     * False shows the conversations and true the followed persons. It starts false, and only the
     * two show methods change it.
     */
    private boolean mShowAttention;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_msg, container, false);
        mListView = (ListView) v.findViewById(R.id.lv_msg);
        mEmptyView = (TextView) v.findViewById(R.id.tv_msg_empty);
        // Rows are plain strings. The contact behind each row is kept in mContacts at the same
        // index.
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        // Runs once, when the view is built. If HospitalMainUI.CONTENTHEIGHT is still 0 at that
        // point, the empty view keeps its layout height.
        setComUiEmptyHeight();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both a new IM message and a doctor-list update reach handleReceiver, which rebuilds the
        // list. This is registered here rather than earlier because the base class needs
        // getActivity.
        registerReceiver(RLVoiceHelper.INTENT_IM_RECIVE, "com.hisun.rentarix.action_update_doctor_list");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list each time the page returns, so it shows whatever SQLManager holds at
        // that moment.
        refresh();
    }

    @Override
    public void handleReceiver(Intent intent) {
        refresh();
    }

    public void showMsgFragment() {
        mShowAttention = false;
        refresh();
    }

    public void showAttentionFragment() {
        mShowAttention = true;
        refresh();
    }

    /**
     * Gives the empty view the height of the main screen's pages.
     */
    public void setComUiEmptyHeight() {
        if (mEmptyView != null && HospitalMainUI.CONTENTHEIGHT > 0) {
            mEmptyView.getLayoutParams().height = HospitalMainUI.CONTENTHEIGHT;
            mEmptyView.requestLayout();
        }
    }

    private void refresh() {
        // Returns when onCreateView has not yet built the adapter, for example when a show method
        // is called early. The mode flag is already stored and applies at the next refresh.
        if (mAdapter == null) {
            return;
        }
        // Both lists are cleared together, so each row position matches its index in mContacts.
        mContacts.clear();
        mAdapter.clear();
        if (mShowAttention) {
            mEmptyView.setText("还没有关注的人");
            for (ConsultInfo person : SQLManager.getInstance().queryAttentionPersons()) {
                mContacts.add(new String[]{person.getVoipId(), person.getName()});
                mAdapter.add(person.getName());
            }
        } else {
            mEmptyView.setText("暂无消息");
            for (SQLManager.IMMessage message : SQLManager.getInstance().queryConversations()) {
                // A conversation with no stored name falls back to its contact id, both for the
                // row text and for the chat title.
                String name = message.name != null ? message.name : message.contact;
                mContacts.add(new String[]{message.contact, name});
                // Example: name A, text hi and unread 2 give "A：hi（2条未读）". With unread 0 the
                // suffix is left off.
                mAdapter.add(name + "：" + message.text + (message.unread > 0 ? "（" + message.unread + "条未读）" : ""));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ChattingUI.class);
        // Index 0 holds the voip id or contact and index 1 the display name, in the order refresh
        // stored them.
        intent.putExtra("recipients", mContacts.get(position)[0]);
        intent.putExtra("contact_user", mContacts.get(position)[1]);
        startActivity(intent);
    }

    /**
     * Nothing in this page issues an SLDService call, so there is no reply to show.
     */
    @Override
    public void onUpdateUI(SLDResponse response) {
    }
}
