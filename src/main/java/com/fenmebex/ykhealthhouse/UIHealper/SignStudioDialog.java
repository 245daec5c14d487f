/*
 * Shows a full-screen, right-anchored list of team members in one of two modes. showList renders a
 * list the caller already has, with no request. showStudio pages through the members of one studio
 * from the "mobileExpertListByStudioId" service, appending each page to expertsList behind a
 * SignStudioDialogExpert adapter. The constructor reads the saved user name and password once and
 * initView builds the views, so either show method can be called on a freshly constructed dialog.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.SignStudioDialogExpert;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队成员显示对话框
 */
public class SignStudioDialog extends Dialog {

    /**
     * Read from shared preferences in the constructor and sent with every page request.
     */
    private String userName, pwd;
    private Button empty;
    private ViewStub vsLoadView;
    private PullToRefreshListView listView;

    /** 加载更多 */
    private boolean isLoadMore;
    /**
     * Page counter starting at 1; showStudio and a non-empty refresh reset it to 1, and load-more
     * increments it before requesting.
     */
    private int pagenum = 1;
    private int pagesize = 10;
    /**
     * Backing list handed to the paging adapter, so appending to it and calling
     * notifyDataSetChanged shows new rows without replacing the adapter.
     */
    private List<Map<String, String>> expertsList = new ArrayList<Map<String, String>>();
    private String studioId;
    private SignStudioDialogExpert mAdapter;
    private TextView title_text;

    public SignStudioDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sign_studio);
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
        // The stored password is decrypted here; if Decrypt returns null, pwd stays null, and
        // userName falls back to an empty string when none is saved.
        byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
        if (decrypt != null) {
            pwd = new String(decrypt);
        }
        userName = sp.getString("userName", "");

        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        win.setGravity(Gravity.RIGHT);
        win.setWindowAnimations(R.style.YkOptionsMenu);
    }

    private void initView() {
        findViewById(R.id.ib_common_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        empty = (Button) findViewById(R.id.empty);
        vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        // A ViewStub is GONE until inflated, so this inflates the loading view once; later
        // visibility changes on the stub reach the inflated view.
        if (!vsLoadView.isShown()) {
            vsLoadView.inflate();
        }
        title_text = (TextView)findViewById(R.id.title_text);
        empty.setVisibility(View.GONE);

    }
    /**
     * In static mode a null or empty list shows the empty message instead of setting an adapter.
     */
    public void showList(String title,List<Map<String, String>> lis){
        title_text.setText(title);
        vsLoadView.setVisibility(View.GONE);
        // Builds a new adapter over the caller's list; this path sets no paging listeners.
        if (lis!=null && lis.size()>0){
            empty.setVisibility(View.GONE);
            listView.setAdapter(new SignStudioDialogExpert(getContext(), lis));
        }else{
            empty.setText("没有团队成员");
            empty.setVisibility(View.VISIBLE);
        }
        show();
    }
    public void showStudio(String title,String studioId) {
        // The studio id is kept because each later page request reads it.
        this.studioId = studioId;
        title_text.setText(title);
        empty.setVisibility(View.GONE);
        vsLoadView.setVisibility(View.VISIBLE);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                getDatas(1);
            }
        });

        listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isLoadMore = true;
                pagenum++;
                getDatas(pagenum);
            }
        });
        // Clearing the list and resetting the page before binding a new adapter means that
        // reopening for another studio starts from an empty first page.
        expertsList.clear();
        pagenum = 1;
        mAdapter = new SignStudioDialogExpert(getContext(), expertsList);
        listView.setAdapter(mAdapter);
        // Called after the listeners and adapter are set; mAdapter is only created in this method,
        // and onSuccess depends on it.
        listView.refresh();
        show();
    }

    /*** 显示团队成员 */

    private void getDatas(int num) {
        // The studio id goes under the key "studioIds"; page number and size drive server-side
        // paging.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("studioIds", studioId);
        map.put("pagenum", num);
        map.put("pagesize", pagesize);

        MyParcel parm = new MyParcel();
        parm.setMap(map);

        new AsyncHttp("mobileExpertListByStudioId", parm, 1) {
            @Override
            public void onFail(Object reult) {
                // On failure the spinners stop and paging is marked complete, with the no-network
                // message left in view.
                empty.setText("无网络服务");
                empty.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();
                listView.onLoadMoreComplete(true);
                vsLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object reult) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) reult;
                Object obj = map.get("experts");
                // Success requires status "1" and an "experts" entry; anything else shows the
                // request-failed message.
                if (map != null && "1".equals(map.get("statu")) && obj != null) {

                    @SuppressWarnings("unchecked")
                    List<Map<String, String>> experts = (List<Map<String, String>>) obj;
                    if (experts.size() > 0) {
                        // A refresh replaces the earlier rows, while a load-more page is appended
                        // after them.
                        if (!isLoadMore) {
                            expertsList.clear();
                            pagenum = 1;
                        }

                        expertsList.addAll(experts);
                        empty.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty load-more page keeps the rows already shown and adds no
                        // message.
                        if (!isLoadMore) {
                            empty.setText("没有团队成员");
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                    // 本页不足一页时说明已无更多数据
                    if (experts.size() < pagesize) {
                        // For example, 4 members against a page size of 10 passes true, while
                        // exactly 10 passes false.
                        listView.onLoadMoreComplete(true);
                    } else {
                        listView.onLoadMoreComplete(false);
                    }

                } else {
                    empty.setText("网络请求失败");
                    empty.setVisibility(View.VISIBLE);
                    listView.onLoadMoreComplete(true);
                }
                // Runs on every success path, ending the refresh spinner and hiding the loading
                // view.
                listView.onRefreshComplete();
                vsLoadView.setVisibility(View.GONE);
            }
        }.execute();

    }

}
