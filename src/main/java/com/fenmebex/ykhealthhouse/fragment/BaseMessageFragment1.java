package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.FamilyHeathListDetailService;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的问诊一般健康信息第一个fragment
 */
public class BaseMessageFragment1 extends Fragment {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Held per instance, so each fragment shows its own data.
     */
    private Map<String, Object> map1;
    View view = null;
    private FamilyHeathListDetailService familyHeathListDetailService;


    /**
     * Returns a new fragment holding a copy of the given map in its arguments, so a fragment
     * restored by the system has it too. The map is only read when the view is created.
     */
    public static BaseMessageFragment1 newInstance(
            Map<String, Object> map) {
        BaseMessageFragment1 fragment = new BaseMessageFragment1();
        Bundle args = new Bundle();
        args.putSerializable("map1", new HashMap<String, Object>(map));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        map1 = (Map<String, Object>) getArguments().getSerializable("map1");
        view = inflater.inflate(R.layout.family_base_message_1, container, false);
        //级联调用让view执行初始化
        initView();
        // initView has already run here; it needs view to be assigned first, because it looks up
        // its TextViews through it.
        return view;
    }

    /**
     * initialize
     */
    private void initView() {
        TextView normal_pulseRate = (TextView) view.findViewById(R.id.normal_pulseRate);
        TextView nomarl_height = (TextView) view.findViewById(R.id.nomarl_height);
        TextView nomarl_weight = (TextView) view.findViewById(R.id.nomarl_weight);
        TextView nomarl_bmi = (TextView) view.findViewById(R.id.nomarl_bmi);
        TextView nomarl_date = (TextView) view.findViewById(R.id.nomarl_date);
        System.out.println("--------------------------"+map1);
        // map1 must hold a Map under "speciaInfo" with non-null pulseRate, height, weight, bmi and
        // recodeDate, because toString is called on each one.
        Map<String, Object> map = (Map<String, Object>) map1.get("speciaInfo");
        normal_pulseRate.setText(map.get("pulseRate").toString());
        nomarl_height.setText(map.get("height").toString());
        nomarl_weight.setText(map.get("weight").toString());
        nomarl_bmi.setText(map.get("bmi").toString());
        nomarl_date.setText(map.get("recodeDate").toString());
    }
}
