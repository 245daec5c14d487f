/*
 * Shows a paged, pull-to-refresh list of health guidance entries for the studio id passed in the
 * fragment arguments, and opens HealthGuide_DetailActivity for a tapped entry. createView first
 * runs init, which registers on the EventBus, reads the stored credentials and builds the adapter
 * and HealthGuideListService. It then sends the first request through getDataList and attaches the
 * listeners in initView. The isLoadMore flag and pageNum are shared by the listeners, getDataList
 * and onEvent. The flag picks both the request shape and whether a HealthGuideListEvent reply
 * replaces or extends studios, and a failed load-more lowers pageNum again.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.HealthGuide_DetailActivity;
import com.fenmebex.ykhealthhouse.adapter.HealthGuideListAdapter;
import com.fenmebex.ykhealthhouse.appservice.HealthGuideListService;
import com.fenmebex.ykhealthhouse.event.HealthGuideListEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class FamilyGuideFragment extends BaseFragment implements
        View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    PullToRefreshListView lv_hospital_house;
    ArrayList<HashMap<String, Object>> studios = new ArrayList<HashMap<String, Object>>();
    int pageNum = 1;
    int pageSize = 10;
    String allStudioId;
    /**
     * True from a load-more gesture until the next refresh; getDataList and onEvent both branch on
     * it, so it must be set before getDataList runs.
     */
    private boolean isLoadMore;
    SharedPreferencesUtil sp;
    private String userName;
    private String pwd;
    HealthGuideListAdapter adapter;
    HealthGuideListService service;
    private Context context;
    private Activity mActivity;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.family_guide_list,
                null);
        context = getActivity();
        mActivity = getActivity();
        lv_hospital_house = (PullToRefreshListView) view
                .findViewById(R.id.lv_hospital_house);

        init();
        getDataList();
        initView();
        return view;
    }

    private void init() {
        isLoadMore = false;
        try {
            EventBus.getDefault().register(this);
            Log.i(TAG, getClass().getSimpleName() + " register EventBus");
        } catch (Exception e) {
            Log.i(TAG, getClass().getSimpleName()
                    + "    registerEventBus    error");
        }
        // getArguments() must be non-null here; the studioId read from it is sent with every list
        // request.
        allStudioId = getArguments().getString("studioId");
        sp = SharedPreferencesUtil.getInstance(getActivity());
        userName = sp.getString("userName", "");
        byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));
        if (pwdByte != null)
            pwd = new String(pwdByte);

        // The adapter is built on studios, and onEvent passes the same list again through setList
        // after each change.
        adapter = new HealthGuideListAdapter(getActivity(), studios, userName, pwd);
        service = new HealthGuideListService();
    }

    private void initView() {
        lv_hospital_house.setAdapter(adapter);
        lv_hospital_house
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        isLoadMore = false;
                        pageNum = 1;
                        // isLoadMore and pageNum are set before getDataList so that both the
                        // request and the later onEvent take the refresh path.
                        adapter.notifyDataSetChanged();
                        getDataList();
                    }

                });
        lv_hospital_house
                .setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        // The flag is set before pageNum is raised and the request sent, so the
                        // reply is appended and a failed reply can lower pageNum again.
                        isLoadMore = true;
                        pageNum++;
                        getDataList();
                    }
                });

        lv_hospital_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int pos,long id){

                // Only positions 1 through getCount() map to rows, as item pos-1; position 0 and
                // any position past the last row are ignored. With 5 rows, pos 5 opens item 4 and
                // pos 6 does nothing.
                if (pos>=1&&pos<=adapter.getCount()){
                    HashMap<String,Object> data =(HashMap<String, Object>) adapter.getItem(pos-1);
                    Intent intent = new Intent(mActivity,HealthGuide_DetailActivity.class);
                    // The detail screen receives three ids read from the row map, each cast to
                    // String.
                    intent.putExtra("healthGuidanceId",(String)data.get("healthGuidanceId"));
                    intent.putExtra("expertId",(String)data.get("expertId"));
                    intent.putExtra("studioId",(String) data.get("studioId"));
                    startActivity(intent);
                }
            }
        });

    }

    protected void getDataList() {
        // Load-more asks for the single page pageNum. Otherwise page 1 is requested with
        // pageNum*pageSize rows: pageNum 3 and pageSize 10 would ask for 30 rows, but the refresh
        // listener resets pageNum first, so it asks for 10.
        if (isLoadMore) {
            service.getDataList(userName, pwd, allStudioId, this.pageNum,
                    this.pageSize);
        } else {
            service.getDataList(userName, pwd, allStudioId, 1, this.pageNum
                    * this.pageSize);
        }
    }

    public void onEvent(HealthGuideListEvent event) {

        HashMap<String, Object> map = event.getMap();
        if (map != null) {
            String statu = (String) map.get("statu");
            // Comparing from the literal keeps a missing statu from throwing; it then counts as a
            // failure.
            if ("1".equals(statu)) {
                ArrayList<HashMap<String, Object>> newList = (ArrayList<HashMap<String, Object>>) map
                        .get("guidances");

                if (newList == null || newList.size() == 0) {

                    // Lowering pageNum on an empty load-more makes the next load-more ask for the
                    // same page again; on a refresh, an empty reply clears the shown rows.
                    if (isLoadMore) {
                        pageNum--;
                    } else {
                        studios.clear();
                        adapter.setList(studios);
                        adapter.notifyDataSetChanged();
                    }
                    lv_hospital_house.setEmptyContent("没有历史");
                } else {
                    if (!isLoadMore) {
                        studios.clear();
                    }
                    studios.addAll(newList);
                    adapter.setList(studios);
                    adapter.notifyDataSetChanged();
                }

                // After a load-more, only a full page passes false: with pageSize 10, a reply of
                // 10 rows passes false and 4 rows pass true. A refresh always passes false.
                if (isLoadMore) {
                    if (newList != null && newList.size() == pageSize) {
                        lv_hospital_house.onLoadMoreComplete(false);
                    } else {
                        lv_hospital_house.onLoadMoreComplete(true);
                    }
                } else {
                    lv_hospital_house.onLoadMoreComplete(false);
                }
                lv_hospital_house.onRefreshComplete();

            } else {
                // A failed load-more gives back its page number, so pageNum keeps matching the
                // pages actually held in studios.
                if (isLoadMore) {
                    pageNum--;
                }
                lv_hospital_house.onLoadMoreComplete(false);
                lv_hospital_house.onRefreshComplete();
                lv_hospital_house.setEmptyContent(getString(R.string.failtoget_data_fromenet));
            }
        } else {
            // A null map is handled like a failure, except that it shows the same empty text used
            // for an empty reply instead of the network error string.
            if (isLoadMore) {
                pageNum--;
            }
            lv_hospital_house.onLoadMoreComplete(false);
            lv_hospital_house.onRefreshComplete();
            lv_hospital_house.setEmptyContent("没有历史");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init, so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

    }

}
