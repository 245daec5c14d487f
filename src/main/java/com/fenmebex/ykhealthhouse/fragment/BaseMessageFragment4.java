/*
 * Shows the drinking fields of a health record. newInstance keeps the map in a static field and
 * returns one static instance, so a second call changes the data that any later createView reads.
 * createView inflates the page, and initView copies seven values from the map's "speciaInfo" entry
 * into text views, which requires the map to be set beforehand.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

import java.util.Map;

public class BaseMessageFragment4 extends BaseFragment {
    //声明静态变量保存fragm对象
    private static BaseMessageFragment4 instance = new BaseMessageFragment4();
    View view = null;
    private static Map<String, Object> map4;

    public static BaseMessageFragment4 newInstance(Map<String, Object> map04) {
        map4 = map04;
        return instance;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // The inflated view is kept in a field so initView can look up its text views.
        view = inflater.inflate(R.layout.family_base_message_4,
                container, false);
        //以级联调用让view执行初始化
        initView();
        return view;
    }

    private void initView() {
        TextView drink_rate = (TextView) view.findViewById(R.id.drink_rate);
        TextView drink_everyday = (TextView) view.findViewById(R.id.drink_everyday);
        TextView drink_quit = (TextView) view.findViewById(R.id.drink_quit);
        TextView drink_quityear = (TextView) view.findViewById(R.id.drink_quityear);
        TextView drink_startyear = (TextView) view.findViewById(R.id.drink_startyear);
        TextView drink_oneyearornot = (TextView) view.findViewById(R.id.drink_oneyearornot);
        TextView drink_type = (TextView) view.findViewById(R.id.drink_type);

        // Every one of the seven keys must map to a non-null value, since toString is called on
        // each; otherwise a NullPointerException stops the view from being built.
        Map<String, Object> map = (Map<String, Object>) map4.get("speciaInfo");
        drink_rate.setText(map.get("drinkRate").toString());
        drink_everyday.setText(map.get("drinkEveryDay").toString());
        drink_quit.setText(map.get("drinkQuit").toString());
        drink_quityear.setText(map.get("drinkQuitYear").toString());
        drink_startyear.setText(map.get("drinkStartYear").toString());
        drink_oneyearornot.setText(map.get("drinkOneYearOrnot").toString());
        drink_type.setText(map.get("drinkType").toString());
    }

}
