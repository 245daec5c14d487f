/*
 * Shows the sport fields of a health record. newInstance saves the given map in a static field and
 * returns one static instance, so each call replaces the data of that same shared fragment. The
 * map must be set before createView, which inflates the layout and then calls initView to read the
 * map's "speciaInfo" sub-map.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

import java.util.Map;

/**
 * 我的问诊一般健康信息第二个fragment
 */
public class BaseMessageFragment2 extends BaseFragment {
    //声明静态变量保存fragm对象
    private static BaseMessageFragment2 instance = new BaseMessageFragment2();
    View view = null;
    private static Map<String, Object> map2;



    public static BaseMessageFragment2 newInstance(Map<String, Object> map02) {
        map2 = map02;
        return instance;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.family_base_message_2,
                container, false);
        //以级联调用让view执行初始化
        initView();
        return view;
    }

    private void initView() {
        TextView sport_rate = (TextView) view.findViewById(R.id.sport_rate);
        TextView sport_everyTime = (TextView) view.findViewById(R.id.sport_everyTime);
        TextView sport_time = (TextView) view.findViewById(R.id.sport_time);
        TextView sport_way = (TextView) view.findViewById(R.id.sport_way);

        // Each of the four keys needs a non-null value, since toString is called on it; a missing
        // key ends in a NullPointerException.
        Map<String, Object> map = (Map<String, Object>) map2.get("speciaInfo");
        sport_rate.setText(map.get("sportRate").toString());
        sport_everyTime.setText(map.get("sportEveryTime").toString());
        sport_time.setText(map.get("sportTime").toString());
        sport_way.setText(map.get("sportWay").toString());
    }

}
