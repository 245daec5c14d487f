/*
 * Shows the logged-in user's follow-up records as a paged, pull-to-refresh list, and opens a
 * detail page when a row is tapped. onCreate loads the stored credentials and builds the views,
 * and every resume asks the list to refresh. Both refresh and load-more go through getDatas, which
 * posts the credentials and page number to the "mobileFollowList" service. Its callbacks fill or
 * extend the shared list, update the empty-state button and tell the list view whether to stop
 * loading more. isLoadMore and pagenum, set by the list listeners, decide whether a response
 * replaces or extends the list.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowRecordListActivity extends Activity {
    private PullToRefreshListView listView;
    private ViewStub vsLoadView;
    private Button empty;
    private List<Map<String, String>> list;
    /**
     * Page number sent to the server, starting at 1; refresh resets it to 1 and each load-more
     * adds one.
     */
    private int pagenum = 1;
    /**
     * Page size; a response shorter than this is treated as the last page.
     */
    private int pagesize = 10;
    private Context mContext;
    /**
     * True when the current request came from load-more, so onSuccess appends instead of
     * replacing.
     */
    private boolean isLoadMore;
    private String pwd;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_notify_list);
        // init must run first: it creates list, which the adapter's getCount reads once initView
        // attaches the adapter.
        init();
        initView();
    }

    private void init() {
        mContext = this;
        list = new ArrayList<>();
        byte[] pwdString = null;
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
        // The password is stored encrypted; if Decrypt returns null, pwd stays null and is sent
        // that way.
        pwdString = Encryption.Decrypt(sp.getString("pwd", ""));
        if (pwdString != null) {
            pwd = new String(pwdString);
        }
        userName = sp.getString("userName", "");
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_common_title_text)).setText("随访记录");
        findViewById(R.id.ib_common_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowRecordListActivity.this.finish();
            }
        });

        empty = (Button) findViewById(R.id.empty);
        vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The loading view is inflated once, then shown until a response or a failure hides it.
        if (!vsLoadView.isShown()) {
            vsLoadView.inflate();
        }
        empty.setVisibility(View.GONE);
        vsLoadView.setVisibility(View.VISIBLE);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1 and marks the request so that the result replaces
                // the list.
                isLoadMore = false;
                pagenum = 1;
                getDatas(1);
            }
        });
        listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isLoadMore = true;
                // pagenum moves on before the request, so after two loaded pages the next call
                // asks for page 3.
                pagenum += 1;
                getDatas(pagenum);
            }
        });
        // adapter is a field initialised when the activity is constructed, so it already exists
        // here.
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        empty.setVisibility(View.GONE);
        // Each return to the page hides the empty button and asks the list view to refresh.
        listView.refresh();
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.servre_notify_item, null);
                vh = new ViewHolder();
                vh.time = (TextView) convertView.findViewById(R.id.time);
                vh.type = (TextView) convertView.findViewById(R.id.type);
                vh.isRead = (TextView) convertView.findViewById(R.id.is_yuedu);
                vh.context = (TextView) convertView.findViewById(R.id.context);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = list.get(position);

            vh.type.setVisibility(View.VISIBLE);
            // answerStatu "1" means feedback was given; any other value, including a missing key,
            // shows the other label and colour.
            if ("1".equals(map.get("answerStatu"))) {
                vh.isRead.setText("已反馈");
                vh.isRead.setTextColor(0xff666666);
            } else {
                vh.isRead.setText("未反馈");
                vh.isRead.setTextColor(0xffe64d3d);
            }
            vh.type.setText(map.get("followTypeStr"));
            vh.context.setText(map.get("followDesc"));
            vh.time.setText(map.get("followTime"));
            // The ids serve only as tag keys. The tags are rewritten on every call, so a recycled
            // row carries this row's followId and followType to the click handler.
            convertView.setTag(R.id.auto_focus, map.get("followId"));
            convertView.setTag(R.id.restart_preview, map.get("followType"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the record's type and id to FollowInfoActivity.
                    Intent intent = new Intent(FollowRecordListActivity.this, FollowInfoActivity.class);
                    intent.putExtra("type", (String) v.getTag(R.id.restart_preview));
                    intent.putExtra("followId", (String) v.getTag(R.id.auto_focus));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    };

    class ViewHolder {
        public TextView time;
        public TextView type;
        public TextView isRead;
        public TextView context;
    }

    private void getDatas(final int num) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("pagenum", num);
        map.put("pagesize", pagesize);

        MyParcel parm = new MyParcel();
        parm.setMap(map);

        // Whichever callback runs ends the refresh and load-more states and hides the loading
        // view.
        AsyncHttp async = new AsyncHttp("mobileFollowList", parm, 1) {
            @Override
            public void onFail(Object result) {
                empty.setText("无网络服务");
                empty.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();
                listView.onLoadMoreComplete(true);
                vsLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object result) {
                Map<String, Object> map = (Map) result;
                Object obj = map != null ? map.get("followList") : null;
                // A reply counts only when statu is "1" and followList is present; otherwise the
                // error text shows and load-more is ended with true.
                if (map != null && "1".equals(map.get("statu")) && obj != null) {
                    List<Map<String, String>> datas = (List<Map<String, String>>) obj;
                    // Refresh replaces the list and load-more appends to it. An empty page on
                    // refresh clears the list and shows the no-records text; an empty page on
                    // load-more changes only the load-more state.
                    if (datas.size() > 0) {
                        if (!isLoadMore) list.clear();
                        list.addAll(datas);
                        adapter.notifyDataSetChanged();
                        empty.setVisibility(View.GONE);
                    } else if (!isLoadMore) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        empty.setText("没有随访记录");
                        empty.setVisibility(View.VISIBLE);
                    }
                    // Example: with pagesize 10, a page of 7 rows passes true, as the failure
                    // paths do, while a full page of 10 rows passes false.
                    if (datas.size() < pagesize) {
                        listView.onLoadMoreComplete(true);
                    } else {
                        listView.onLoadMoreComplete(false);
                    }
                } else {
                    empty.setText("网络请求失败");
                    empty.setVisibility(View.VISIBLE);
                    listView.onLoadMoreComplete(true);
                }
                listView.onRefreshComplete();
                vsLoadView.setVisibility(View.GONE);
            }
        };
        async.execute();
    }
}
