/*
 * Shows a home screen with an auto-scrolling banner and a searchable hospital list, and lets the
 * user request an appointment at a tapped hospital. Hospital names and their pinyin come from a
 * local SQLite database. When the database is empty, a background thread parses capital.json from
 * assets and posts message 0 so the list appears at once, then writes each name into the database.
 * Typing in the search box queries the database through filterData, and clearing it reloads the
 * full list. Tapping an item opens a confirm dialog that submits the request, and onUpdateUI turns
 * the server reply into a toast.
 */
package com.rentarix.fxyyapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentarix.fxyyapp.R;
import com.rentarix.fxyyapp.adapter.SearchCapitalAdapter;
import com.rentarix.fxyyapp.bean.HospitalItem;
import com.rentarix.fxyyapp.bean.jsonbean.Hospital;
import com.rentarix.fxyyapp.fragment.base.SLDBaseFragment;
import com.rentarix.fxyyapp.pluge.ui.AutoSViewPager;
import com.rentarix.fxyyapp.service.SLDService;
import com.rentarix.fxyyapp.sqlite.MySQLiteOpenHelper;
import com.rentarix.fxyyapp.thread.task.SLDResponse;
import com.rentarix.fxyyapp.ui.mainassistant.ASPAssistant;
import com.rentarix.fxyyapp.util.BindView;
import com.rentarix.fxyyapp.util.CharacterParser;
import com.rentarix.fxyyapp.util.LoginStateUtil;
import com.rentarix.fxyyapp.util.PinYin;
import com.rentarix.fxyyapp.util.PinyinComparator;
import com.rentarix.fxyyapp.util.SCParser;
import com.rentarix.fxyyapp.util.TextUtil;
import com.rentarix.fxyyapp.util.ToastUtil;
import com.rentarix.fxyyapp.util.YuYueDialog;
import com.rentarix.fxyyapp.view.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class HomePageFragment_fxyy extends SLDBaseFragment implements View.OnKeyListener {
    @BindView(id = R.id.asp)
    private AutoSViewPager mAsp;
    @BindView(id = R.id.ll_dots)
    private LinearLayout mLlDots;
    @BindView(id = R.id.tv_auto_vp_title)
    private TextView mTvAutoVpTitle;
    /**
     * Drives the banner timer; created by resetAuto, then stopped and cleared by releaseAuto.
     */
    private ASPAssistant mASPAssistant;
    private EditText search_capital_editText;
    private ListView listView;
    /**
     * Pixel sizes read from dp_18 and dp_11, used as horizontal and vertical padding of the search
     * box once it shows the clear icon.
     */
    private int mP18;
    private int mP11;
    private static Drawable mIconSearchClear;
    private static Drawable search_capital_icon;
    private SearchCapitalAdapter mSearchCapitalAdapter;
    private CustomProgressDialog mProgressDialog = null;
    /**
     * 关于汉语言和拼音的一个工具类
     */
    private CharacterParser characterParser;
    /**
     * List shown while the search text is blank; replaced by the database result in initView and
     * whenever the text becomes blank, and filled by the import thread.
     */
    private ArrayList<HospitalItem> hopitalList;
    /**
     * 排序
     */
    private PinyinComparator pinyinComparator;
    private Thread thread;
    private SQLiteDatabase database;
    private ArrayList<HospitalItem> filterList;
    private MySQLiteOpenHelper helper;
    /**
     * Raw records parsed from capital.json by the import thread.
     */
    private ArrayList<Hospital.RECORDS> listSource = new ArrayList<Hospital.RECORDS>();
    private Object searchLock = new Object();
    private TextView listview_empty_text;
    /**
     * Created on the UI thread in onCreateView, so the import thread's message is handled on that
     * thread.
     */
    private static Handler handler;

    /**
     * The lists, parser and handler are set up before initView because initView may start the
     * import thread, which uses the handler and hopitalList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_layout_main_home_fxyy, container, false);
        filterList = new ArrayList<HospitalItem>();
        hopitalList = new ArrayList<HospitalItem>();
        mP11 = (int) getResources().getDimension(R.dimen.dp_11);
        mP18 = (int) getResources().getDimension(R.dimen.dp_18);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // 从assets读取医院列表，先显示，再写入数据库
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String json = readBufferReader();
                final Hospital hospital = JSON.parseObject(json, Hospital.class);
                listSource = (ArrayList<Hospital.RECORDS>) hospital.getRECORDS();
                for (int i = 0; i < listSource.size(); i++) {
                    String hospitalName = listSource.get(i).getName().trim();
                    String pinyinName = PinYin.getPinYin(hospitalName);
                    hopitalList.add(new HospitalItem(hospitalName, pinyinName));
                }
                // Reads element 0, so this assumes capital.json yields at least one record.
                Log.v("TAG", "hopitalList" + hopitalList.get(0).getName() + "pinyin" + hopitalList.get(0).getPinyinName());
                // Sent after the in-memory list is built but before the inserts, so the list shows
                // without waiting for the database writes.
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
                // Second pass recomputes each name's pinyin and inserts it, so a later start finds
                // rows and skips the import.
                for (int i = 0; i < listSource.size(); i++) {
                    String hospitalName = listSource.get(i).getName().trim();
                    String pinyinName = PinYin.getPinYin(hospitalName);
                    helper.add(hospitalName, pinyinName);
                }
            }
        });
        //接受消息，更新UI
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // What 0 is the only message handled: it closes the loading dialog and shows the
                // parsed list.
                switch (message.what) {
                    case 0:
                        closedLoadingDialog();
                        mSearchCapitalAdapter.setList(hopitalList);
                        break;
                }
            }
        };
        initView(v);
        return v;
    }


    private void initView(View v) {
        // Opens hospital.db at version 1 before anything reads from it.
        helper = new MySQLiteOpenHelper(getActivity(), "hospital.db", null, 1);
        database = helper.getDataBase();
        search_capital_editText = (EditText) v.findViewById(R.id.search_capital_fxyy);
        listview_empty_text = (TextView) v.findViewById(R.id.listview_empty_text);
        listView = (ListView) v.findViewById(R.id.listview_fxyy);

        // 默认需要显示的清除按钮资源
        Resources res = getResources();
        mIconSearchClear = res.getDrawable(R.drawable.search_clear);
        // 默认需要显示的搜索按钮图标
        search_capital_icon = res.getDrawable(R.drawable.search_capital_icon);

        mSearchCapitalAdapter = new SearchCapitalAdapter(getActivity());
        listView.setAdapter(mSearchCapitalAdapter);
        // The stored row count picks the path: zero rows starts the import thread and shows the
        // loading dialog; otherwise the stored list is shown directly.
        hopitalList = helper.cursorList(helper.queryAll());
        Log.v("TAG", "hopitalList----条目" + hopitalList.size());
        if (hopitalList.size() <= 0) {
            thread.start();
            showLoadingDialog();
        } else {
            mSearchCapitalAdapter.setList(hopitalList);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the adapter's current list, which is the filtered one while
                // search text is present.
                dialog(mSearchCapitalAdapter.getList().get(i).getName());
            }
        });
        search_capital_editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the cursor to the end after every change.
                search_capital_editText.setSelection(s.length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The search icon always stays on the left, and the clear icon appears on the right
            // only while text exists. Non-blank trimmed text filters the list. Blank text restores
            // the full list from the database and hides the keyboard. For example, typing two
            // spaces shows the clear icon but reloads the full list, because the trimmed length is
            // 0.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    search_capital_editText.setCompoundDrawablesWithIntrinsicBounds(search_capital_icon, null, null, null);
                } else {
                    search_capital_editText.setCompoundDrawablesWithIntrinsicBounds(search_capital_icon, null, mIconSearchClear, null);
                    search_capital_editText.setPadding(mP18, mP11, mP18, mP11);

                }
                if (search_capital_editText.getText().toString().trim().length() > 0) {
                    filterData(s.toString().trim());
                }
                if (search_capital_editText.getText().toString().trim().length() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    listview_empty_text.setVisibility(View.GONE);
                    hopitalList = helper.cursorList(helper.queryAll());
                    mSearchCapitalAdapter.setList(hopitalList);
                    hideSoftKeyboard();
                }
            }
        });
        search_capital_editText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        // 点击右侧清除按钮时清空输入
                        if (curX > v.getWidth() - 80 && !TextUtils.isEmpty(search_capital_editText.getText())) {
                            search_capital_editText.setText("");
                            // 临时清空输入类型后交给EditText自身处理触摸事件
                            int cacheInputType = search_capital_editText.getInputType();
                            search_capital_editText.setInputType(InputType.TYPE_NULL);
                            search_capital_editText.onTouchEvent(event);// Call native handler
                            search_capital_editText.setInputType(cacheInputType);// Restore input type
                            // Other touches return false and keep their normal handling.
                            return true; // Consume touch event
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;

                    default:

                        break;

                }

                return false;

            }

        });

        // 搜索文本框的键盘动作监听
        search_capital_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // GO, DONE, NEXT and SEND are consumed with no further effect, since filtering already
            // happens while the user types; other actions return false for default handling.
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEND:
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes the banner start and stop action strings to the base class, then builds the
        // banner once the view exists.
        registerReceiver("com.rentarix.fxyyApp.ACTION_START_BANNER", "com.rentarix.fxyyApp.ACTION_STOP_BANNER");
        resetAuto();
    }

    /*
     *
     * 读取本地assets中的json文件
     * return String
     */
    public String readBufferReader() {
        // Reads capital.json line by line and adds a newline after each line. On IOException it
        // prints the stack trace and returns what was read so far, possibly nothing, which the
        // import thread then parses.
        AssetManager assets = getResources().getAssets();

        StringBuffer buffer = new StringBuffer();
        try {
            InputStream is = assets.open("capital.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            while (line != null) {
                buffer.append(line);
                buffer.append("\n");
                line = reader.readLine();
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner timer together with the view.
        this.releaseAuto();
    }

    /**
     * 释放资源
     */
    public void releaseAuto() {
        if (mASPAssistant != null) {
            mASPAssistant.stopAutoTimer();
        }
        mASPAssistant = null;
    }

    /**
     * 重置资源<br>
     */
    public void resetAuto() {
        // Releasing first means a repeated call leaves only one running timer.
        this.releaseAuto();// 先释放资源
        if (mAsp == null || mLlDots == null) {
            return;
        }
        mASPAssistant = new ASPAssistant(mAsp, mLlDots, mTvAutoVpTitle);
        // The banner cycles through these three drawables.
        int[] resIds = new int[]{
                R.drawable.banner_1, R.drawable.banner_2, R.drawable.banner_3
        };
        mASPAssistant.start(resIds);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Always returns false, leaving every key event unhandled here.
        return false;
    }

    @Override
    public void onUpdateUI(SLDResponse resp) {
        // A null response is ignored. Otherwise the loading dialog from the submission is closed.
        // A non-empty error code is shown as is. With no error, a body result of "1" shows the
        // success toast, and any other result is shown as text.
        if (resp != null) {
            closedLoadingDialog();
            String error = SCParser.parseErrorCode((String) resp.getData());
            String resut = SCParser.parseBodyResult((String) resp.getData());
            Log.v("TAG", "resut" + resut);
            if (TextUtil.isEmpty(error)) {
                if ("1".equals(resut)) {
                    ToastUtil.showMessage("预约成功！");
                } else {
                    ToastUtil.showMessage("" + resut);
                }
            } else {
                ToastUtil.showMessage("" + error);
            }
        }
    }

    /**
     * Back only closes the loading dialog; false is returned for every key, so none is reported as
     * handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closedLoadingDialog();
                break;
        }
        return false;
    }

    /**
     * 隐藏输入键盘
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both null checks make this do nothing when the service is missing or no view has focus.
        if (inputmanger != null) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null && focusView.getWindowToken() != null) {
                inputmanger.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    private void dialog(final String hospitalName) {
        // The message names the hospital. sure() submits the stored phone number and the hospital
        // name, with this fragment as the reply target. It then shows the loading dialog, which
        // onUpdateUI closes. Cancelling does nothing.
        final YuYueDialog dialog = new YuYueDialog(getActivity(), "你将要挂" + hospitalName + "的号，稍后会有工作人员联系你", false);
        dialog.setCallBack(new YuYueDialog.CallBack() {

            @Override
            public void sure() {
                SLDService.getInstance().submitReservation(LoginStateUtil.readPhone(), hospitalName, HomePageFragment_fxyy.this);
                showLoadingDialog();
                dialog.dismiss();
            }

            @Override
            public void cancle() {
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void filterData(String filterStr) {
        // Queries the database with the trimmed text. An empty result hides the list and shows the
        // empty text without changing the adapter; otherwise the list shows the matches.
        ArrayList<HospitalItem> dataList = helper.cursorList(helper.query(filterStr));

        if (dataList.size() == 0) {
            listview_empty_text.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            listview_empty_text.setVisibility(View.GONE);
            mSearchCapitalAdapter.setList(dataList);
        }
    }

    public void showLoadingDialog() {
        showLoadingDialog(false);
    }

    @SuppressLint("NewApi")
    public void showLoadingDialog(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        if (getActivity().isDestroyed()) {
            return;
        }

        mProgressDialog = CustomProgressDialog.createDialog(getActivity(), cancelable);
        mProgressDialog.show();
    }

    /**
     * Calling this when no dialog is showing does nothing.
     */
    public void closedLoadingDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
