/*
 * Searches diseases by free text plus gender and body-part filters, shows the matches in a list
 * with an A–Z jump index, and offers to download or update an offline disease database. onCreate
 * reads the intent extras, starts the update check and builds the two filter popups.
 * onEvent(DiseaseUpdeteEvent) then either asks to download (progress arrives on han as codes
 * 100–104) or goes straight to researchClick, whose results are shown by
 * onEvent(DiseaseSerachResultEvent). The fields gender, bodypart, mIndexs, datas and
 * isDiseaseAvailable are shared across these steps. The letter index is built once, after
 * onResume's delayed message, when layoutIndex has been measured.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.adapter.DiseaseResearchAdapter;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.DiseaseResearchService;
import com.fenmebex.ykhealthhouse.appservice.DiseaseUpdeteService;
import com.fenmebex.ykhealthhouse.event.DiseaseSerachResultEvent;
import com.fenmebex.ykhealthhouse.event.DiseaseUpdeteEvent;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.DBCopyManager;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 疾病搜索
 */
public class DiseaseRerachActivity extends AppActivity {

    private ListView pr_disease_reserach_list;
    private EditText et_disease_reserach;
    private ImageButton iv_disease_reseach_icon;
    private LinearLayout layoutIndex;
    private TextView research_show_tv;
    private ViewStub vsLoadView;
    private TextView vsEmptyText;
    private DiseaseResearchService diseaseResearchService;
    /**
     * Last search result. It is null until the first result event, and the letter index scans its
     * "SPELL" values to find where to jump.
     */
    List<HashMap<String, Object>> datas;
    private DiseaseResearchAdapter diseaseResearchAdapter;
    /**
     * Pixel height of one index letter row. It is 0 until message 10 is handled, and it is used
     * both to lay out the letters and to map touch y to a letter.
     */
    private int height;
    /**
     * Set once in onCreate, from whether a local database existed before any download. It picks
     * "update" or "download" wording and decides whether cancelling searches or closes the screen.
     */
    private boolean isDiseaseAvailable;

    /**
     * Only page 1 with 15 rows is ever requested; nothing in this class changes either value.
     */
    private int pageNum = 1;
    private int pageSize = 15;

    public List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * The position of each letter here is also its row index in layoutIndex and its view tag, so
     * the order must stay A to Z.
     */
    private String[] indexStr = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z" };

    /**
     * Guards against rebuilding the index, which would add a second set of letters each time
     * onResume runs again.
     */
    private boolean flag = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 10: {
                if (!flag) {
                    // Splits the measured height evenly across the 26 letters, e.g. 780 px / 26 =
                    // 30 px per letter.
                    height = layoutIndex.getMeasuredHeight() / indexStr.length;
                    getIndexView();
                    flag = true;
                }
                break;
            }
            }
            super.handleMessage(msg);
        }
    };
    private Context mContext;
    private String searchContent = "";
    private String spell;
    private SharedPreferencesUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disease_reserach);
        findView();
        // This context is later used to inflate the popup lists and rows and to show toasts.
        mContext = getBaseContext();
        diseaseResearchService = new DiseaseResearchService();
        sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
        Intent fromDisActivity = getIntent();
        // This replaces the "全部" default only when the intent carries a "gender" extra.
        String genderExtra = fromDisActivity.getStringExtra("gender");
        if (genderExtra != null) {
            gender = genderExtra;
        }
        // Pre-fills the search box with text passed by the caller.
        String stringExtra = fromDisActivity.getStringExtra("text");
        et_disease_reserach.setText(stringExtra);
        // Hides the keyboard first so the results are not covered, then searches with the current
        // text and filters.
        iv_disease_reseach_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                doSpellSearch = false;
                researchClick();
            }
        });
        // An uninflated stub is GONE, so this inflates the loading view, which stays visible
        // during the update check. Later setVisibility calls on the stub are applied to the
        // inflated view.
        if (!vsLoadView.isShown()) {
            vsLoadView.inflate();
        }
        vsEmptyText.setVisibility(View.GONE);

        // The update check's outcome is handled by onEvent(DiseaseUpdeteEvent), which decides
        // between a download prompt and a search.
        DiseaseUpdeteService.getRequestDiseaseUpdate(sp);
        // Must be set before the update event arrives, because that handler reads it.
        isDiseaseAvailable = isDiseaseAvailable();

        initCatalog();

    }

    /**
     * Binds every view that later code touches, so it must run right after setContentView.
     */
    private void findView() {
        pr_disease_reserach_list = (ListView) findViewById(R.id.pr_disease_reserach_list);
        et_disease_reserach = (EditText) findViewById(R.id.et_disease_reserach);
        iv_disease_reseach_icon = (ImageButton) findViewById(R.id.iv_disease_reseach_icon);
        layoutIndex = (LinearLayout) findViewById(R.id.ll_dis_res_layout);
        research_show_tv = (TextView) findViewById(R.id.research_show_tv);
        vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
        vsEmptyText = (TextView) findViewById(R.id.vsEmptyText);

        tv_gender = (TextView) findViewById(R.id.gender);
        tv_bodypart = (TextView) findViewById(R.id.bodypart);
    }

    private TextView tv_gender;
    private TextView tv_bodypart;
    /**
     * Index 0 holds the gender dropdown list and index 1 holds the body-part list. Both are shown
     * in the single popupWindow.
     */
    private ListView[] mLists = new ListView[2];
    /**
     * The selected row per dropdown. MyListAdapter reads it to mark the selection, and the click
     * handlers compare it to avoid a needless search.
     */
    private int[] mIndexs = { 0, 0 };
    private PopupWindow popupWindow;
    private String[] indexGender = { "全部", "男", "女" };
    private String[] indexBodyPart = { "全部", "头部", "脑部", "眼部", "口部", "颈部",
            "咽部", "胸部", "腹部", "背部", "腰部", "盆腔部", "臀部", "男性股沟", "生殖部位",
            "骨关节", "上肢", "下肢", "四肢", "皮肤", };
    /**
     * "全部" means no filter. researchClick refuses to search when both filters are "全部" and the
     * text is empty.
     */
    private String gender = "全部";
    private String bodypart = "全部";

    /**
     * Syncs the dropdown selection with gender and bodypart, which onCreate may have changed. A
     * gender extra not in indexGender still shows as the label, but mIndexs[0] stays 0.
     */
    private void initCatalog() {
        mIndexs[0] = 0; // 默认选中第一个
        mIndexs[1] = 0;
        tv_gender.setText(gender);
        for (int i = 0; i < indexGender.length; i++) { // 匹配默认选中,显示是否跟gender一致
            if (indexGender[i].equals(gender)) {
                mIndexs[0] = i;
            }
        }

        tv_bodypart.setText(bodypart);
        for (int i = 0; i < indexBodyPart.length; i++) { // 匹配默认选中,显示是否跟bodypart一致
            if (indexBodyPart[i].equals(bodypart)) {
                mIndexs[1] = i;
            }
        }

        // The popup must exist before the label click listener can show it.
        initPopupWindow();

        // One listener serves both labels. Each click swaps the matching list into the shared
        // popup and anchors it under the tapped label.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.gender:
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setContentView(mLists[0]);
                    popupWindow.update();
                    popupWindow.showAsDropDown(tv_gender);
                    break;
                case R.id.bodypart:
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setContentView(mLists[1]);
                    popupWindow.update();
                    popupWindow.showAsDropDown(tv_bodypart);
                    break;
                default:
                    break;
                }
            }
        };

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mLists[0] = (ListView) inflater
                .inflate(R.layout.seek_doctor_list_view, null);
        mLists[1] = (ListView) inflater
                .inflate(R.layout.seek_doctor_list_view, null);
        mLists[0].setAdapter(new MyListAdapter(0, indexGender));
        mLists[1].setAdapter(new MyListAdapter(1, indexBodyPart));
        mLists[0].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Picking the row that is already selected only closes the popup, with no new
                // search.
                if (mIndexs[0] != arg2) {
                    mIndexs[0] = arg2;
                    ((BaseAdapter) arg0.getAdapter()).notifyDataSetChanged();
                    tv_gender.setText(indexGender[arg2]); // 设置当前显示
                    gender = indexGender[arg2];
                    // Searches with the new gender and the current text. If the text is empty and
                    // both filters are now "全部", a toast appears instead.
                    researchClick();
                }
                dismissPopupWindow();
            }
        });
        mLists[1].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                if (mIndexs[1] != arg2) {
                    mIndexs[1] = arg2;
                    ((BaseAdapter) arg0.getAdapter()).notifyDataSetChanged();
                    tv_bodypart.setText(indexBodyPart[arg2]); // 设置当前显示
                    bodypart = indexBodyPart[arg2];
                    researchClick();
                }
                dismissPopupWindow();
            }
        });

        tv_gender.setOnClickListener(listener);
        tv_bodypart.setOnClickListener(listener);
    }

    /**
     * A focusable popup with a background drawable and outside touches enabled closes when the
     * user taps outside it; the background is transparent so nothing extra is drawn.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Checking first makes this safe to call when the popup is already closed.
     */
    public void dismissPopupWindow() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * index tells the adapter which mIndexs slot to read for the selected row. getItem and
     * getItemId return placeholders because the click handlers use only the position.
     */
    private class MyListAdapter extends BaseAdapter {
        private int index;
        private String[] lists;

        public MyListAdapter(int index, String[] lists) {
            super();
            this.index = index;
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row through the Item holder stored as its tag, so findViewById runs
         * only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = null;
            if (convertView != null) {
                item = (Item) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.viewpager_content_item, null);
                item = new Item();
                item.img = convertView.findViewById(R.id.item_img);
                item.text = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(item);
            }
            item.text.setText(lists[position]);
            // Runs for every bound row, including recycled ones, so a stale selected state is
            // always cleared.
            if (mIndexs[index] == position) { // 当前选中项显示为选中状态
                item.img.setSelected(true);
            } else {
                item.img.setSelected(false);
            }
            return convertView;
        }

    }

    private class Item {
        View img;
        TextView text;
    }

    /**
     * The one-second delay gives layout time to measure layoutIndex before message 10 reads its
     * height.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTitle("疾病百科", true);
        handler.postDelayed(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, 1000);
    }

    /**
     * "statu" equal to "1" means the check succeeded, and "dirStatu" equal to "1" means a newer
     * database is offered. On failure, a local database still allows a search, which replaces the
     * network error text with the loading view.
     */
    public void onEvent(DiseaseUpdeteEvent event) {
        HashMap<String, Object> resultMap = event.getMap();
        if (resultMap != null && "1".equals(resultMap.get("statu"))) {
            if ("1".equals(resultMap.get("dirStatu"))) {
                HashMap<String, Object> map = (HashMap<String, Object>) resultMap
                        .get("diseaseVersion");
                // Kept until the download finishes, then saved by han case 100, so a failed
                // download leaves the stored version unchanged.
                disVersionCode = map.get("disVersionCode").toString();
                vsLoadView.setVisibility(View.GONE);
                final String url = map.get("downloadAddress").toString();
                if (isDiseaseAvailable) {

                    // Passing isOk as false makes the confirm button check the network before
                    // downloading.
                    showDiseaseDialog("有新的疾病库，约50M，是否更新？", url, false);

                } else {

                    showDiseaseDialog("你还没有疾病库离线包，约50M，是否下载？", url, false);

                }
            } else {
                researchClick();
            }
        } else {
            vsEmptyText.setText("网络异常");
            vsEmptyText.setVisibility(View.VISIBLE);
            layoutIndex.setVisibility(View.GONE);
            pr_disease_reserach_list.setVisibility(View.GONE);
            if (isDiseaseAvailable) {
                researchClick();
            } else {
                vsLoadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-cancellable notice. Closing it shows the loading view and searches again, so the newly
     * downloaded database is queried.
     */
    private void showResultDialog(String message) {
        final MyDialog dialogs = new MyDialog(this);
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.setCancelable(false);
        dialogs.show();
        Window window = dialogs.getWindow();
        window.setContentView(R.layout.dialog_siglesure);
        TextView exit_prompt = (TextView) window
                .findViewById(R.id.dialog_sampleText);
        exit_prompt.setText(message);
        Button dialog_verBtn = (Button) window
                .findViewById(R.id.dialog_sample_close);
        dialog_verBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();

                vsLoadView.setVisibility(View.VISIBLE);
                researchClick();
            }
        });
    }

    private DownloadDialog downloadDialog;
    private String disVersionCode = "";
    /**
     * Created on the main thread, so download messages are handled there and may touch dialogs.
     * Message 104 carries progress in tenths of a percent in arg1.
     */
    private Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                // The version is saved only on success, so a later check offers the update again
                // after a failure.
                sp.addOrModify("DiseaseVersionName", disVersionCode);
                // 下载完成
                dismissDownloadDialog();
                if (isDiseaseAvailable) {
                    showResultDialog("更新成功！");
                } else {
                    showResultDialog("下载完成！");
                }

                break;
            case 101:
                // 失败
                dismissDownloadDialog();
                if (isDiseaseAvailable) {
                    showResultDialog("更新失败！");
                } else {
                    showResultDialog("下载失败！");
                }

                break;

            case 102:
                // 手机空间不够
                dismissDownloadDialog();
                showResultDialog("您的手机内存不够，需清理内存！");
                break;
            case 103:
                // 去下载
                showDownloadDialog();
                break;

            case 104:
                // 进度
                downloadDialog.updeteProgress(msg.arg1);
                break;

            default:
                break;
            }
        }
    };

    /**
     * The wording matches isDiseaseAvailable: updating an existing database or downloading a first
     * one.
     */
    private void showDownloadDialog() {
        if (isDiseaseAvailable) {
            downloadDialog = new DownloadDialog(this, "正在更新中...");
        } else {
            downloadDialog = new DownloadDialog(this, "正在下载中...");
        }
        downloadDialog.show();
    }

    /**
     * isOk true means the user already accepted the poor-network warning, so confirming downloads
     * without checking again. Cancelling searches when a local database exists; otherwise it
     * closes the screen, since there is nothing to search.
     */
    private void showDiseaseDialog(String content, final String url,
            final boolean isOk) {
        final MyDialog dialog = new MyDialog(this);
        dialog.setContent(content);
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!isOk) {
                    if (APIUtils.isNetworkAvailable(mContext)) {
                        DiseaseUpdeteService.downloadDisease(han, url);
                    } else {
                        // Asks again with isOk true, so a second confirm downloads even on a poor
                        // network.
                        showDiseaseDialog("当前网络状态不佳，是否继续？", url, true);
                    }
                } else {
                    DiseaseUpdeteService.downloadDisease(han, url);
                }
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isDiseaseAvailable) {
                    vsLoadView.setVisibility(View.VISIBLE);
                    researchClick();
                } else {
                    DiseaseRerachActivity.this.finish();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Setting the field to null makes repeated calls do nothing.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Builds a fresh adapter for each result. The letter index appears only for more than 100
     * rows: 150 rows show it, 80 rows hide it.
     */
    public void onEvent(DiseaseSerachResultEvent event) {
        datas = event.getList();
        if (datas == null || datas.size() == 0) {
            vsEmptyText.setText("未找到相关的疾病");
            vsEmptyText.setVisibility(View.VISIBLE);
            layoutIndex.setVisibility(View.GONE);
            pr_disease_reserach_list.setVisibility(View.GONE);
        } else {
            diseaseResearchAdapter = new DiseaseResearchAdapter(this, datas,
                    R.layout.disease_list_item, new String[] { "DISEASE_NAME" },
                    new int[] { R.id.tv_disease_list_item });
            pr_disease_reserach_list.setAdapter(diseaseResearchAdapter);
            diseaseResearchAdapter.notifyDataSetChanged();

            if (datas.size() > 100) {
                layoutIndex.setVisibility(View.VISIBLE);
            } else {
                layoutIndex.setVisibility(View.GONE);
            }
            vsEmptyText.setVisibility(View.GONE);
            pr_disease_reserach_list.setVisibility(View.VISIBLE);
        }
        // Hides the loading view on both the empty and the non-empty path.
        vsLoadView.setVisibility(View.GONE);

    }

    /**
     * Reads the box on every call, so filter changes also pick up edited text. While
     * Utilities.isCopyFinish is false, the offline database is not ready, so everything is hidden
     * and nothing is queried. Otherwise it shows loading and requests page 1, whose rows come back
     * through onEvent(DiseaseSerachResultEvent).
     */
    private void researchClick() {
        searchContent = et_disease_reserach.getText().toString();
        if (TextUtils.isEmpty(searchContent) && "全部".equals(gender)
                && "全部".equals(bodypart)) {
            Toast.makeText(getApplicationContext(), "请输入查询条件",
                    Toast.LENGTH_SHORT).show();
        } else {
            searchContent = et_disease_reserach.getText().toString();
            if (!Utilities.isCopyFinish) {
                Toast.makeText(mContext, "后台正在加压缩离线数据库,请稍后再试",
                        Toast.LENGTH_SHORT).show();
                vsLoadView.setVisibility(View.GONE);
                vsEmptyText.setVisibility(View.GONE);
                layoutIndex.setVisibility(View.GONE);
                pr_disease_reserach_list.setVisibility(View.GONE);
            } else {
                vsLoadView.setVisibility(View.VISIBLE);
                vsEmptyText.setVisibility(View.GONE);
                pr_disease_reserach_list.setVisibility(View.GONE);
                diseaseResearchService.getDataList(mContext, pageNum, pageSize,
                        searchContent, gender, bodypart);
            }
        }
    }

    /**
     * Line height in pixels for a text size: descent minus top (top is negative), rounded up, plus
     * 2 px of slack.
     */
    public double getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.ceil(fm.descent - fm.top) + 2;
    }

    private boolean doSpellSearch = false;

    /**
     * 将字母索引放入垂直线性布局中并监听触摸
     */
    public void getIndexView() {
        // Picks the largest text size from 16 down whose font height fits under five eighths of a
        // row. With height 30, integer math gives 30 * 5 / 8 = 18, so the first size measuring
        // under 18 px wins. If none fits, the loop ends at 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int textSize = 16;
        for (; textSize > 0; textSize--) {
            if (getFontHeight(textSize) < height * 5 / 8) {
                break;
            }
        }

        for (int i = 0; i < indexStr.length; i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setPadding(6, 0, 6, 0);
            // The tag is the row position as a string, which lets the touch handler find the
            // letter view for an index.
            tv.setTag("" + i);
            tv.setText(indexStr[i]);
            tv.setTextSize(textSize);
            layoutIndex.addView(tv);
        }
        layoutIndex.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doSpellSearch = true;
                float y = event.getY();
                // Maps the touch to a letter row, e.g. y = 95 with height 30 gives index 3, "D".
                // The bounds check ignores touches below the last letter.
                int index = (int) (y / height);
                if (index > -1 && index < indexStr.length) {// 防止越界
                    research_show_tv.setVisibility(View.VISIBLE);
                    research_show_tv.setText(indexStr[index]);
                }
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (datas != null && datas.size() != 0
                            && index > -1 && index < indexStr.length) {
                        // Finds the first result whose SPELL equals the letter. If none matches, j
                        // ends at datas.size().
                        spell = ((TextView) layoutIndex.findViewWithTag(""
                                + index)).getText().toString();
                        int j = 0;
                        for (HashMap<String, Object> hashMap : datas) {
                            if (spell.equals(hashMap.get("SPELL"))) {
                                break;
                            }
                            j++;
                        }
                        pr_disease_reserach_list.setSelection(j);
                    }
                    research_show_tv.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
                // Consuming the event keeps move and up events coming to this listener, so the
                // letter bubble follows the finger.
                return true;
            }
        });
    }

    /**
     * A bundled zip in assets counts as available. Otherwise, the extracted database file at
     * DBCopyManager.DB_PATH must exist. The local flag hides the field of the same name.
     */
    private boolean isDiseaseAvailable() {
        boolean flag = false;
        try {
            getAssets().open("_YKHealthHouse.zip").close();
            flag = true;
        } catch (Exception e) {
            flag = new File(DBCopyManager.DB_PATH + "_YKHealthHouse.db")
                    .exists();
        }
        return flag;
    }

    /**
     * A non-cancellable progress dialog whose bar runs from 0 to 1000, in tenths of a percent.
     */
    private class DownloadDialog extends Dialog {
        private TextView progressTv;
        private ProgressBar progressBar;
        private String tishi;

        public DownloadDialog(Context context, String msg) {
            super(context);
            tishi = msg;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, or the window feature request fails.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_updete);
            ((TextView) findViewById(R.id.dialog_text)).setText(tishi);
            progressTv = (TextView) findViewById(R.id.dialog_progress);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            progressTv.setText("0.0%");

            progressBar.setMax(1000);
            progressBar.setProgress(0);
        }

        public void updeteProgress(int prss) {
            if (prss >= 1000) {
                prss = 999;
            }
            // Renders tenths of a percent, e.g. 537 becomes "53.7%". Values of 1000 or more are
            // clamped to 999, so "99.9%" is the highest shown and completion is signalled by
            // message 100.
            progressTv.setText((prss / 10) + "." + (prss % 10) + "%");
            progressBar.setProgress(prss);
        }
    }
}
