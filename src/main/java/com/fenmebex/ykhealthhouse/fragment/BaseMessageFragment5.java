/*
 * Shows medicine compliance, diet habit and psychological recovery from a health record. Like the
 * other numbered pages, newInstance stores the map statically and returns one shared static
 * instance, and initView, called from createView, reads the map's "speciaInfo" entry.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

import java.util.Map;

public class BaseMessageFragment5 extends BaseFragment {
    //声明静态变量保存fragm对象
    private static BaseMessageFragment5 instance = new BaseMessageFragment5();
    View view = null;
    private static Map<String, Object> map5;

    public static BaseMessageFragment5 newInstance(Map<String, Object> map05) {
        map5 = map05;

        return instance;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.family_base_message_5,
                container, false);

        //以级联调用让view执行初始化
        initView();

        return view;
    }

    private void initView() {
        TextView take_medicine = (TextView) view.findViewById(R.id.take_medicine);
        TextView diethabit = (TextView) view.findViewById(R.id.diethabit);
        TextView psychological = (TextView) view.findViewById(R.id.psychological);

        // All three keys need non-null values because toString is called on each; the values are
        // shown as given, with no formatting.
        Map<String, Object> map = (Map<String, Object>) map5.get("speciaInfo");
        take_medicine.setText(map.get("takeMedicineCompliance").toString());
        diethabit.setText(map.get("dietHabit").toString());
        psychological.setText(map.get("psychologicalRecovery").toString());
    }

}
