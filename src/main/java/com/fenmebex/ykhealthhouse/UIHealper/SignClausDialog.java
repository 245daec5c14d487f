/*
 * Shows a full-screen, right-anchored list of signable service items fetched page by page from the
 * "mobileTraFamliydrServicesByAdmindCenterId" service, framed by HTML header and footer text
 * carried in the same response. The constructor builds the views and triggers the first load
 * through listView.refresh(). getDatas fills clausList, which the inline adapter renders with the
 * header at position 0 and the footer at the end. The row click listener and confirm share that
 * list through each row's "isChecked" entry. Given a serviceList the dialog is read-only, with the
 * submit bar hidden and rows pre-checked; otherwise confirm passes the checked service ids on to
 * SignInformation.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.SignInformation;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.StringUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签约条款对话框
 */
public class SignClausDialog extends Dialog {
    /**
     * Sent to the service as "adminCenterId" and forwarded to SignInformation on confirm.
     */
    private String hospitalId;
    private String studioId;
    /**
     * Credentials sent with every page request.
     */
    private String userName, pwd;
    /**
     * Ids of services already chosen; a non-null value switches the dialog into read-only mode,
     * and rows whose serviceId appears here start checked.
     */
    private List<String> serviceList=null;

    private Context mContext;
    /**
     * Header and footer rows that the adapter returns at the first and last positions instead of
     * inflated item rows.
     */
    private View topView, bottomView;

    private Button empty;
    private ViewStub vsLoadView;
    private PullToRefreshListView listView;

    /** 加载更多 */
    private boolean isLoadMore;
    /**
     * Next page to request, counting from 1; load-more increments it before the call, and a
     * successful non-empty refresh resets it to 1.
     */
    private int pagenum = 1;
    private int pagesize = 10;
    /** 签约条款 */
    private TextView tvTop, tvBottom;
    /**
     * Holds one string map per service row, in server order; getView adds "type", "amount",
     * "content" and "isChecked" entries to these maps, and confirm reads "isChecked" back.
     */
    private List<Map<String, String>> clausList = new ArrayList<Map<String, String>>();

    public SignClausDialog(Context context, final String hospitalId, final String studioId, final String userName, final String pwd, final List<String> serviceList) {
        super(context);
        // Done in the constructor rather than onCreate so that initView can find views
        // immediately; the feature request has to precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sign_claus);

        mContext = context;
        this.hospitalId = hospitalId;
        this.studioId = studioId;
        this.userName = userName;
        this.pwd = pwd;
        this.serviceList=serviceList;
        initView();
    }
    public SignClausDialog(Context context, final String hospitalId, final String studioId, final String userName, final String pwd) {
         // A null serviceList gives the selectable mode with a visible submit button.
         this( context,  hospitalId,  studioId,  userName,  pwd,null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Zero decor padding plus MATCH_PARENT in both directions lets the dialog cover the whole
        // screen.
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

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        empty = (Button) findViewById(R.id.empty);
        vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        // A ViewStub is GONE until inflated, so this inflates it on first use; later setVisibility
        // calls on the stub are forwarded to the inflated loading view.
        if (!vsLoadView.isShown()) {
            vsLoadView.inflate();
        }
        empty.setVisibility(View.GONE);
        vsLoadView.setVisibility(View.VISIBLE);

        // The header and footer views must exist before the adapter is attached, since getView
        // returns them directly and onSuccess writes into their TextViews.
        initTop();
        initBottom();

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh always restarts at page 1 and flags the result to replace
                // clausList rather than extend it.
                isLoadMore = false;
                getDatas(1);
            }
        });

        listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Bumps the page before requesting it, so with a page size of 10 the second load
                // asks for rows 11 to 20.
                isLoadMore = true;
                pagenum++;
                getDatas(pagenum);
            }
        });
        listView.setAdapter(adapter);
        // Called last, after both listeners and the adapter are in place.
        listView.refresh();

        // In read-only mode the submit bar is hidden, so confirm cannot be reached.
        if(serviceList!=null){
            findViewById(R.id.rl_submit).setVisibility(View.GONE);
        }
    }

    /**
     * 签约条款顶部
     */
    private void initTop() {
        topView = View.inflate(mContext, R.layout.dialog_sign_claus_top, null);
        tvTop = (TextView) topView.findViewById(R.id.tv_top);
    }

    /**
     * 签约条款底部
     */
    private void initBottom() {
        bottomView = View.inflate(mContext, R.layout.dialog_sign_claus_bottom, null);
        tvBottom = (TextView) bottomView.findViewById(R.id.tv_bottom);
    }

    /** 分页获取服务项目 */
    private void getDatas(int num) {
        // The parameter keys are the names the remote method expects; page number and size drive
        // server-side paging.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userName", userName);
        map.put("pwd", pwd);
        map.put("adminCenterId", hospitalId);
        map.put("studioId", studioId);
        map.put("pagenum", num);
        map.put("pagesize", pagesize);

        MyParcel parm = new MyParcel();
        parm.setMap(map);

        new AsyncHttp("mobileTraFamliydrServicesByAdmindCenterId", parm, 1) {
            @Override
            public void onFail(Object reult) {
                // On failure both spinners are stopped and loading is marked complete, leaving the
                // message visible in place of data.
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
                Object obj = map.get("famliydrServices");
                // Success requires status "1" and a "famliydrServices" entry; anything else is
                // reported as a failed request.
                if (map != null && "1".equals(map.get("statu")) && obj != null) {

                    @SuppressWarnings("unchecked")
                    List<Map<String, String>> centers = (List<Map<String, String>>) obj;
                    if (centers.size() > 0) {
                        // Only a non-empty refresh replaces the existing rows; a load-more page is
                        // appended to them.
                        if (!isLoadMore) {
                            clausList.clear();
                            pagenum = 1;
                        }

                        String headStr=(String)map.get("TRA_FAMLIYDR_SERVICE_HEAD");
                        String footStr=(String)map.get("TRA_FAMLIYDR_SERVICE_FOOT");

                        // Header and footer text arrive as HTML and are rendered with
                        // Html.fromHtml; an empty value keeps whatever text the view already
                        // shows.
                        if(!StringUtil.isEmpty(headStr)){
                            tvTop.setText(Html.fromHtml(headStr));
                        }
                        if(!StringUtil.isEmpty(footStr)){
                            tvBottom.setText(Html.fromHtml(footStr));
                        }

                        clausList.addAll(centers);
                        empty.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty load-more page shows no message, since the earlier rows are
                        // still listed.
                        if (!isLoadMore) {
                            empty.setText("没有服务项目");
                            empty.setVisibility(View.VISIBLE);
                        }
                    }
                    // A short page ends paging: 7 rows against a size of 10 passes true, while a
                    // full 10 passes false so the list can ask for another page.
                    if (centers.size() < pagesize) {
                        listView.onLoadMoreComplete(true);
                    } else {
                        listView.onLoadMoreComplete(false);
                    }

                } else {
                    empty.setText("网络请求失败");
                    empty.setVisibility(View.VISIBLE);
                    listView.onLoadMoreComplete(true);
                }
                // Refresh completion and hiding the loading view run on every success path.
                listView.onRefreshComplete();
                vsLoadView.setVisibility(View.GONE);
            }
        }.execute();

    }

    /**
     * Collects the serviceId of every row marked "true"; unchecked rows, and rows never rendered
     * (which lack "isChecked"), are left out.
     */
    private void confirm(){

        ArrayList<String> checkIdList=new ArrayList<String>();
        for(Map<String, String> map:clausList){
            if("true".equals(map.get("isChecked"))){
                checkIdList.add(map.get("serviceId"));
            }
        }
        // With nothing checked the dialog stays open and only shows a toast.
        if(checkIdList.size()==0){
            Toast.makeText(getContext(), "还没有选择服务", Toast.LENGTH_SHORT).show();
        }else{
            // Dismisses before starting SignInformation, which receives the hospital id, the
            // studio id and the checked ids as "clausIdList".
            dismiss();
            Intent i = new Intent(mContext, SignInformation.class);
            i.putExtra("hospitalId", hospitalId);
            i.putExtra("studioId", studioId);
            i.putStringArrayListExtra("clausIdList",checkIdList);
            mContext.startActivity(i);
        }
    }


    /**
     * 签约条款列表Adapter
     */

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Two extra positions hold the header and footer: with 3 services the count is 5,
            // position 0 is the header, positions 1 to 3 show clausList entries 0 to 2, and
            // position 4 is the footer.
            return clausList.size() + 2;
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
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view = null;
            ViewHolder viewHolder = null;

            if (position == 0) {
                view = topView;
            } else if (position == getCount() - 1) {
                view = bottomView;
            } else {
                // With a single view type the list may hand back the header or footer as
                // convertView for an item row, so those are never reused and a fresh item layout
                // is inflated instead.
                if (convertView == null || convertView == topView || convertView == bottomView) {
                    view = View.inflate(mContext, R.layout.sign_claus_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.check_box = (CheckBox) view.findViewById(R.id.check_box);
                    viewHolder.tv_type = (TextView) view.findViewById(R.id.tv_type);
                    viewHolder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                    viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                    view.setTag(viewHolder);
                } else {
                    view = convertView;
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                Map<String, String> map = clausList.get(position - 1);

                // 获取类型
                String type = map.get("serviceType");
                // Maps the "serviceType" codes 0 to 7 to display labels; any other or missing code
                // shows blank.
                if ("0".equals(type)) {
                    type = "普通人群";
                } else if ("1".equals(type)) {
                    type = "0～6岁儿童";
                } else if ("2".equals(type)) {
                    type = "孕产妇";
                } else if ("3".equals(type)) {
                    type = "老年人";
                } else if ("4".equals(type)) {
                    type = "高血压患者";
                } else if ("5".equals(type)) {
                    type = "2型糖尿病患者";
                } else if ("6".equals(type)) {
                    type = "重性精神疾病患者";
                } else if ("7".equals(type)) {
                    type = "残疾人";
                } else {
                    type = "";
                }

                // 有无收费
                String amount = map.get("feeAmount");
                // Only an "isFee" of "1" counts as charged: feeAmount "50" then shows as 收费：50元, a
                // missing amount shows just 收费, and every other value shows 免费.
                if ("1".equals(map.get("isFee"))) {

                    if (!StringUtil.isEmpty(amount)) {
                        amount = "收费：" + amount + "元";
                    } else {
                        amount = "收费";
                    }
                } else {
                    amount = "免费";
                }

                // 获取服务内容
                String content = map.get("servContent");
                if (StringUtil.isEmpty(content)) {
                    content = "";
                }

                // The derived display strings are written back into the row map, so the map keeps
                // them after the view is recycled.
                map.put("type", type);
                map.put("amount", amount);
                map.put("content", content);

                viewHolder.tv_type.setText(type);
                viewHolder.tv_amount.setText(amount);
                viewHolder.tv_content.setText(content);

                // In read-only mode a row without "isChecked" is seeded once from serviceList by
                // serviceId, and later renders reuse the stored value.
                if(serviceList!=null){
                    if ("true".equals(map.get("isChecked"))) {
                        viewHolder.check_box.setChecked(true);
                    } else if ("false".equals(map.get("isChecked"))) {
                        viewHolder.check_box.setChecked(false);
                    } else {
                        if(serviceList.indexOf(map.get("serviceId"))!=-1){
                            map.put("isChecked", "true");
                            viewHolder.check_box.setChecked(true);
                        }else{
                            map.put("isChecked", "false");
                            viewHolder.check_box.setChecked(false);
                        }

                    }

                    // No click listener is attached in this mode, so tapping a row cannot change
                    // its checkbox.
                    view.setClickable(true);
                }else{
                    // In selectable mode the checkbox reflects the stored flag, and a new listener
                    // bound to this row's map is set each time, replacing the one a recycled view
                    // carried from another row.
                    viewHolder.check_box.setChecked("true".equals(map.get("isChecked")));
                    view.setOnClickListener(new MyClickListener(viewHolder.check_box, map));
                }

            }
            return view;
        }
    };

    /**
     * Caches the child views of an item row; it is stored as the row's tag for reuse.
     */
    private class ViewHolder {
        public CheckBox check_box;
        public TextView tv_type;
        public TextView tv_amount;
        public TextView tv_content;
    }

    /**
     * Toggles a row's checkbox and records the new state in that row's map, which is what confirm
     * reads.
     */
    private class MyClickListener implements View.OnClickListener {
        private CheckBox checkBox;
        private Map<String, String> map;

        public MyClickListener(CheckBox checkBox, Map<String, String> map) {
            this.map = map;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View arg0) {
            // Flips from the checkbox's current state, so a row with no "isChecked" (shown
            // unchecked) becomes "true" on the first tap.
            boolean b = !this.checkBox.isChecked();
            this.checkBox.setChecked(b);
            this.map.put("isChecked", String.valueOf(b));
        }
    }
}
