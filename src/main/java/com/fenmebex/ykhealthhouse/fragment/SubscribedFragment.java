/*
 * Shows the paged list of consultors the user has subscribed to, in a pull-to-refresh list that
 * also supports loading more. The lifecycle sets the order: onCreateView registers with EventBus,
 * onActivityCreated finds the views and builds the service and adapter, and onResume attaches the
 * refresh and load-more listeners and calls refresh on the list. Requests go out through
 * ConsultorListService, and replies arrive separately as ConsultorSubscribeListEvent in onEvent,
 * which fills the shared studios list. The fields pageNum, page and isLoadMore carry the paging
 * state from each request to its reply.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.ConsultorListAdapter;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ConsultorListService;
import com.fenmebex.ykhealthhouse.event.ConsultorSubscribeListEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已关注列表
 */
@SuppressLint("ValidFragment")
public class SubscribedFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();
    private String userName;
    private String pwd;
    private String searchType;
    private ConsultorListAdapter adapter;
    private ConsultorListService consultorListService;
    /**
     * pageNum is the highest page requested so far. A refresh reloads every page up to it in one
     * request.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    private PullToRefreshListView lv_subscribed_list;
    /**
     * This list instance is shared with the adapter. onEvent appends to it for load-more and
     * clears it first for a refresh.
     */
    private List<HashMap<String, Object>> studios = new ArrayList<HashMap<String, Object>>();
    private SharedPreferencesUtil sp;
    private ViewStub subscribed_LoadView;
    private String babyPersonId;
    /**
     * Set before each request and read in onEvent to choose between appending and replacing.
     */
    private boolean isLoadMore;
    /**
     * Holds pageNum as it was before a request, so onEvent can restore it when the reply is empty
     * or fails.
     */
    private int page = 0;

    public SubscribedFragment(String babyPersonId) {
        this.babyPersonId = babyPersonId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // A failed registration is only logged. onDestroy makes the matching unregister call.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.i(TAG, this.getClass().getSimpleName() + "    registerEventBus    error");
        }
        return inflater.inflate(R.layout.counseling_subscribed_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // lv_subscribed_list must already be set here. initView assigns it in onActivityCreated,
        // which runs before onResume.
        lv_subscribed_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listRefresh();
            }
        });
        lv_subscribed_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with pageNum 1, page becomes 1 and pageNum becomes 2, so page 2 with 10
                // rows is requested. An empty or failed reply sets pageNum back to 1.
                isLoadMore = true;
                page = pageNum;
                pageNum++;
                getDataList();
            }
        });
        lv_subscribed_list.refresh();

    }

    protected void listRefresh() {
        isLoadMore = false;
        page = pageNum;
        // The clamp keeps the page count at least 1, so the refresh request size stays positive.
        if (pageNum < 1) {
            pageNum = 1;
        }
        getDataList();
    }

    protected void getDataList() {
        if (isLoadMore) {
            consultorListService.getConsultors(userName, pwd, pageNum, pageSize, null, null, searchType);
        } else {
            // A refresh asks for page 1 sized to everything loaded so far. After three pages
            // (pageNum 3) it requests 30 rows, which keeps the visible depth while replacing the
            // data.
            consultorListService.getConsultors(userName, pwd, 1, pageNum * pageSize, null, null, searchType);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because init sets the adapter on the list view that initView
        // finds.
        initView();
        init();
    }

    private void init() {
        isLoadMore = false;
        sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
        userName = sp.getString("userName", "");
        // The stored password is decrypted only when it is non-empty. If Decrypt returns null, pwd
        // stays null and is passed on as is.
        if (!TextUtils.isEmpty(sp.getString("pwd", ""))) {
            byte[] decryptedPwd = Encryption.Decrypt(sp.getString("pwd", ""));
            if (decryptedPwd != null) {
                pwd = new String(decryptedPwd);
            }
        }

        searchType = "2";

        consultorListService = new ConsultorListService();
        adapter = new ConsultorListAdapter(getActivity(), studios, babyPersonId, userName, pwd);
        lv_subscribed_list.setAdapter(adapter);
    }

    private void initView() {
        // These views are looked up through the activity, not the fragment's own inflated view.
        // The stub is inflated only when it is not already shown.
        subscribed_LoadView = (ViewStub) getActivity().findViewById(R.id.subscribed_LoadView);
        if (!subscribed_LoadView.isShown()) {
            subscribed_LoadView.inflate();
            subscribed_LoadView.setVisibility(View.VISIBLE);
        }
        lv_subscribed_list = (PullToRefreshListView) getActivity().findViewById(R.id.lv_subscribed_list);
    }

    /**
     * Replies branch three ways: a null map shows the network-unavailable text, statu "1" is
     * success, and any other status shows the fetch-failed text. Every branch ends with
     * onLoadMoreComplete and onRefreshComplete, so the list leaves its loading state.
     */
    public void onEvent(ConsultorSubscribeListEvent event) {
        HashMap<String, Object> map = event.getMap();
        subscribed_LoadView.setVisibility(View.GONE);
        if (map != null) {
            String statu = (String) map.get("statu");
            if ("1".equals(statu)) {
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>) map.get("studios");
                if (!isLoadMore) {
                    // A refresh reply holds all rows up to pageNum, so the old rows are dropped
                    // first.
                    studios.clear();
                }
                if (newList != null && newList.size() != 0) {
                    studios.addAll(newList);
                    adapter.setList(studios);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty reply rolls pageNum back. The next load-more then asks for the same
                    // page again.
                    pageNum = page;
                    adapter.notifyDataSetChanged();
                    lv_subscribed_list.setEmptyContent("无任何关注");
                }
                if (isLoadMore) {
                    // A full page of pageSize (10) rows means more may exist. A shorter or missing
                    // page marks the end.
                    if (newList != null && newList.size() == pageSize) {
                        // 还可以加载更多 参数为false
                        lv_subscribed_list.onLoadMoreComplete(false);
                    } else {
                        // 没有更多数据 参数为true
                        lv_subscribed_list.onLoadMoreComplete(true);
                    }
                } else {
                    // 第一次加载数据，即不需要加载更多, 就恢复到初始状态
                    lv_subscribed_list.onLoadMoreComplete(false);
                }
                // 隐藏完成刷新
                lv_subscribed_list.onRefreshComplete();

            } else {
                // On failure the existing rows stay and pageNum is rolled back.
                pageNum = page;
                lv_subscribed_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
                lv_subscribed_list.onLoadMoreComplete(false);
                lv_subscribed_list.onRefreshComplete();

            }
        } else {
            pageNum = page;
            lv_subscribed_list.setEmptyContent(getString(R.string.net_canot_touse));
            lv_subscribed_list.onLoadMoreComplete(false);
            lv_subscribed_list.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
