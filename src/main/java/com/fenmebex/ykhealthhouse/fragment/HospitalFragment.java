/*
 * Builds the hospital hub screen: a horizontal list of hospitals and buttons that open other
 * screens. onCreateView inflates the layout, init captures the host activity and a
 * SharedPreferencesUtil instance, and initView wires up the list and five buttons. Consultation
 * and reservation open their activities directly. The counseling, my-registration and
 * visit-manager buttons go through checkPermissions, which either starts the intent or hands it to
 * the application's login dialog. The list uses MyLinearLayoutManager, which snaps to the last
 * visible item when scrolling stops, and MyAdapter, which binds one hospital name per row and
 * sizes each row to the fragment's width.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.CounselingActivity;
import com.fenmebex.ykhealthhouse.activity.HospitalMyRegisterActivity;
import com.fenmebex.ykhealthhouse.activity.ReservationActivity;
import com.fenmebex.ykhealthhouse.activity.SeekHospitalActivity;
import com.fenmebex.ykhealthhouse.activity.VisitManagerActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HospitalFragment extends Fragment {

    private View view;
    private Activity mActivity;
    private SharedPreferencesUtil sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hospital, container, false);

        init();
        initView();

        return view;
    }

    /**
     * mActivity is captured once here and used by the counseling, consultation and reservation
     * handlers; the my-registration and visit-manager handlers call getActivity() at click time
     * instead.
     */
    private void init(){
        mActivity = getActivity();
        sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
    }

    private void initView(){
        initHospitals();
        initConsultors();
        initConsultation();
        initReservation();
        initMyReservation();
        initCallback();
    }

    private void initConsultors(){
        view.findViewById(R.id.consultors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, CounselingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent starts only when a user is logged in; otherwise it is passed to the
                // login dialog as its callback.
                checkPermissions(mActivity, intent);
            }
        });
    }

    private void initConsultation(){
        view.findViewById(R.id.hospital_consultation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toSeekHospital = new Intent(mActivity, SeekHospitalActivity.class);
                startActivity(toSeekHospital);
            }
        });
    }
    private void initReservation(){
        view.findViewById(R.id.hospital_reservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toReservation = new Intent(mActivity, ReservationActivity.class);
                startActivity(toReservation);
            }
        });
    }
    private void initMyReservation(){
        view.findViewById(R.id.hospital_myReservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),
                        HospitalMyRegisterActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                checkPermissions(getActivity(), i);
            }
        });
    }
    private void initCallback(){
        view.findViewById(R.id.hospital_callback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),
                        VisitManagerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                checkPermissions(getActivity(), i);
            }
        });
    }

    /**
     * Returns true and starts callback when the application reports a logged-in user. Otherwise it
     * returns false and, if activity is non-null, passes callback to gotoLoginDialog. With a
     * logged-in user and a null callback it still returns true but starts nothing.
     */
    public boolean checkPermissions(Activity activity, Intent callback) {
        boolean bResult = true;
        if(!AppApplication.getInstance().isLogin()) {
            if(activity != null) {
                AppApplication.getInstance().gotoLoginDialog(activity, callback);
            }
            bResult = false;
        } else {
            if(callback != null) {
                startActivity(callback);
            }
        }
        return bResult;
    }


    /**
     * Kept as a field so MyLinearLayoutManager can scroll this list from its scroll-state
     * callback.
     */
    RecyclerView hosps;

    private void initHospitals(){
        hosps = (RecyclerView) view.findViewById(R.id.myhospitals);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity());
        layoutManager.setOrientation(MyLinearLayoutManager.HORIZONTAL);
        hosps.setLayoutManager(layoutManager);
        hosps.setHasFixedSize(true);

        ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();

        // The adapter keeps this list by reference, not as a copy, so the entry added below after
        // setAdapter is part of what the adapter reports.
        mAdapter = new MyAdapter(datas);
        hosps.setAdapter(mAdapter);

        // One entry holding only "HospName", the single key onBindViewHolder reads.
        HashMap<String, Object> h = new HashMap<>();
        h.put("HospName", "示例医院");
        datas.add(h);

    }


    /**
     * Horizontal layout manager for the hospital list that adds a snap step whenever scrolling
     * stops.
     */
    class MyLinearLayoutManager extends LinearLayoutManager {

        public MyLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public int computeHorizontalScrollOffset(RecyclerView.State state) {
            return super.computeHorizontalScrollOffset(state);
        }

        @Override
        public void onScrollStateChanged(int state) {
            super.onScrollStateChanged(state);
            // On reaching idle it smooth-scrolls to the last visible position, which pulls a
            // partly shown trailing item fully into view.
            if(state == RecyclerView.SCROLL_STATE_IDLE){
                int i = this.findLastVisibleItemPosition();
                hosps.smoothScrollToPosition(i);
            }
        }
    }


    MyAdapter mAdapter ;
    public class MyAdapter extends RecyclerView.Adapter<ViewHolder>
    {

        OnItemClickLitener mListener;
        private ArrayList<HashMap<String, Object>> mDataset = new ArrayList<>();

        public MyAdapter(ArrayList dataset) {
            mDataset = dataset;
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
        @Override
        public void onBindViewHolder(final ViewHolder vh, final int pos) {
            // The "HospName" value is cast to CharSequence, so it must be a String or other
            // CharSequence; any other type throws ClassCastException.
            HashMap<String, Object> data = mDataset.get(pos);

            TextView name = (TextView) vh.itemView.findViewById(R.id.hosp_name);
            name.setText((CharSequence) data.get("HospName"));

            // pos is the position captured at bind time; a click forwards it only if a listener
            // was set through setOnItemClickLitener.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener!=null)
                    {
                        ViewHolder data = (ViewHolder) v.getTag();
                        mListener.onItemClick(v, pos);
                    }
                }
            });

        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

            View root = View.inflate(viewGroup.getContext(), R.layout.healthhouse_hosps_item, null);
            // Each row is given the fragment root view's width, read when the holder is created,
            // so one hospital spans the visible width.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(view.getWidth(), ActionBar.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(params);

            return new ViewHolder(root);
        }


        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
        {
            this.mListener = mOnItemClickLitener;
        }
    }


    /**
     * Holds nothing beyond itemView, so onBindViewHolder looks up hosp_name again on every bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder
    {

        public ViewHolder(View root) {
            super(root);
        }
    }
}
