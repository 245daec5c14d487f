/*
 * Shows the smoking fields of a health record in the same way as the other numbered pages:
 * newInstance stores the map in a static field and hands back one static instance shared by all
 * callers. createView inflates the layout, and initView fills four text views from the map's
 * "speciaInfo" entry, so the map must be set first.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

import java.util.Map;

public class BaseMessageFragment3 extends BaseFragment {
    //声明静态变量保存fragm对象
    private static BaseMessageFragment3 instance = new BaseMessageFragment3();
    View view = null;
    private static Map<String, Object> map3;

    public static BaseMessageFragment3 newInstance(Map<String, Object> map03) {
        map3 = map03;
        return instance;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.family_base_message_3,
                container, false);
        //以级联调用让view执行初始化
        initView();
        return view;
    }

    private void initView() {
        TextView smoke_status = (TextView) view.findViewById(R.id.smoke_status);
        TextView smoke_everyDay = (TextView) view.findViewById(R.id.smoke_everyDay);
        TextView smoke_startyear = (TextView) view.findViewById(R.id.smoke_startyear);
        TextView smoke_quityear = (TextView) view.findViewById(R.id.smoke_quityear);

        // The cast needs "speciaInfo" to hold a Map, and each of the four values must be non-null
        // because toString is called on it.
        Map<String, Object> map = (Map<String, Object>) map3.get("speciaInfo");
        smoke_status.setText(map.get("smokeStatus").toString());
        smoke_everyDay.setText(map.get("smokeEveryDay").toString());
        smoke_startyear.setText(map.get("smokeStartYear").toString());
        smoke_quityear.setText(map.get("smokeQuitYear").toString());

    }

}
