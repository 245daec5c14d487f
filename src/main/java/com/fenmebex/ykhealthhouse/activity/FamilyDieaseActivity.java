/*
 * Shows a relative's blood-sugar history as a line chart plus a list, fetched for the user id
 * passed in the launching intent. onCreate builds the list adapter and a TableView seeded with two
 * seven-value arrays, then getData requests one page of records. When the status is 1, the JSON
 * list in the reply fills the shared list field and overwrites the chart arrays in place; setData,
 * the chart and the adapter are then refreshed. FamilyMyAdapter reads that same list for each row.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.entity.DiseaseBean;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Diaplay;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.wheelview.TableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyDieaseActivity extends Activity{
    /**
     * Fasting and random values for the chart, seven points each; they start as fixed sample
     * numbers and are overwritten by index as records arrive, so their length caps how many
     * records are charted.
     */
    float [] arr = new float[]{6.5f,1F,5.6F,4.8f,5.0f,4.0f,5.0f};
    float [] randomSuger = new float[]{4.5f,6.2f,7.0f,5.0f,4.0f,3.0f,6.0f};
    TableView view ;
    LinearLayout line;
    FamilyMyAdapter adapter ;
    ListView listView ;
    ArrayList<DiseaseBean> list ;
    String userId ;
    String nickName ;
    String KinShip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_list);
        // getStringExtra returns null for a missing extra; userId is sent as otherUserId and
        // KinShip appears in the page title.
        userId = getIntent().getStringExtra("ID");
        KinShip = getIntent().getStringExtra("ShipType");
        list = new ArrayList<>();
        adapter = new FamilyMyAdapter();
        line = (LinearLayout) findViewById(R.id.disase_table);
        listView = (ListView) findViewById(R.id.family_list);
        listView.setAdapter(adapter);
        //折线
        view= new TableView(this,arr,randomSuger);
        // The chart is one third of the window height, for example 640 px in a 1920 px tall
        // window; index 1 inserts it after the layout's first child.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Diaplay.getWindowHeight(this)/3));
        line.addView(view,1);
        getData();
    }
    public void getData(){
        HashMap<String,Object> map = new HashMap<>();
        map.put("userName","demo_user");
        map.put("pwd","YOUR_PASSWORD");
        map.put("otherUserId",userId);
        // Only the first page of up to 15 records is requested.
        map.put("pagenum","1");
        map.put("pagesize","15");

        MyParcel parm = new MyParcel();
        parm.setMap(map);
        new AsyncHttp("mobileDiabetesDynamic",parm,0) {
            @Override
            public void onSuccess(Object obj) {
                Map map = (Map) obj;
                String s = (String) map.get("statu");
                // statu arrives as a string; 0 shows a failure toast, 1 loads the data, and any
                // other value is ignored.
                byte statu = Byte.parseByte(s);
                System.out.println("获取血糖数据的状态码--------------------"+statu);
                switch (statu){
                    case 0 :
                        Toast.makeText(FamilyDieaseActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Cleared first so that a repeated request replaces the rows instead of
                        // adding to them.
                        list.clear();
                        String s1 = (String) map.get("diabetes_dm_list");
                        System.out.println("diabetes_dm_list           "+s1);
                        try {
                            JSONArray json = new JSONArray(s1);
                            for(int i = 0;i<json.length();i++){
                                JSONObject object = json.getJSONObject(i);
                                System.out.println("JSONObject           "+object.toString());
                                // Every record is listed, but only records with both readings
                                // filled and an index below seven reach the chart. With three
                                // records, slots 0 to 2 take server values while slots 3 to 6 keep
                                // their starting numbers, such as arr[3] = 4.8.
                                DiseaseBean diseaseBean = new DiseaseBean(object.getString("type2DiabetesDmId"),object.getString("measureTime"),
                                        object.getString("fbg"),object.getString("randomBloodSugar"),object.getString("source"),
                                        object.getString("sourceStr"),object.getString("deviceNo"));
                                // the chart only holds as many points as its arrays
                                if(!"".equals(object.getString("randomBloodSugar"))&&!"".equals(object.getString("fbg"))
                                        && i < randomSuger.length && i < arr.length){
                                    randomSuger[i] = Float.parseFloat(object.getString("randomBloodSugar"));
                                    arr[i] = Float.parseFloat(object.getString("fbg"));
                                }
                                list.add(diseaseBean);
                            }
                            setData(list);
                            view.setArray(arr,randomSuger);
                            view.invalidate();
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a JSON error, the records parsed before it are still shown, along
                            // with whichever chart slots were already filled.
                            setData(list);
                            view.setArray(arr,randomSuger);
                            view.invalidate();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
            @Override
            public void onFail(Object obj) {
                // Failures are only printed, so the screen stays as it was.
                System.out.println("失败"+obj.toString());
            }
        }.execute();
    }

    /**
     * Puts the first record's random reading in the summary field, leaving the field unchanged
     * when there are no records, and titles the page with the relationship name followed by a
     * fixed suffix.
     */
    public void setData(ArrayList<DiseaseBean> list){
        TextView father = (TextView) findViewById(R.id.father_title);
        TextView random = (TextView) findViewById(R.id.suiji_1);
        if (!list.isEmpty()) {
            random.setText(list.get(0).getRandomBloodSugar());
        }
        father.setText(KinShip+"的历史记录");

    }
    public interface BackToDieaseActivity {
        void back(String userId, String nickName, String KinShip);
    }
    class FamilyMyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Reads the activity's list directly, so notifyDataSetChanged after getData fills it
            // is enough to show the new rows.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Hodler hodler;
            // Holds the row's views in a tag so that recycled rows skip the inflate and lookups.
            if(view==null){
                hodler = new Hodler();
                view = LayoutInflater.from(FamilyDieaseActivity.this).inflate(R.layout.family_item,viewGroup,false);
                hodler.date = (TextView) view.findViewById(R.id.date_1);
                hodler.random = (TextView) view.findViewById(R.id.suiji_1);
                hodler.sugar = (TextView) view.findViewById(R.id.boold_1);
                view.setTag(hodler);
            }else {
                hodler = (Hodler) view.getTag();
            }
            // Even rows are white and odd rows gray, for example rows 0 and 2 white and row 1
            // gray; the color is set on every call because a recycled row keeps its old color.
            if(i%2==0){
                view.setBackgroundColor(Color.WHITE);
            }else {
                view.setBackgroundColor(Color.GRAY);
            }
            hodler.date.setText(list.get(i).getMeasureTime());
            hodler.random.setText(list.get(i).getRandomBloodSugar());
            hodler.sugar.setText(list.get(i).getFbg());
            hodler.date.setText(list.get(i).getMeasureTime());
            return view;
        }
        class Hodler{
            TextView date;
            TextView random;
            TextView sugar;
        }
    }
}
