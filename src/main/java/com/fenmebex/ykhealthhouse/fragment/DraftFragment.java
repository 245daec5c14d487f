/*
 * Shows the user's draft messages as a paged, pull-to-refresh list. A tap reopens a draft for
 * editing in SendMessage, and a long press switches to a multi-select mode for deleting drafts.
 * Pages are requested through SendFraService and deletions through DeleteSendMsgService, and their
 * results come back as DraftFraEvent and DeleteSendMsgEvent through the EventBus onEvent methods.
 * The fragment and its adapter share the drafts list and three position-keyed maps for checked
 * state, checkbox visibility and the current row, and changes to them show only after
 * notifyDataSetChanged. onPause records the scroll state, and onEvent keeps loading pages after a
 * return until that state can be restored.
 */
package com.fenmebex.ykhealthhouse.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.SendMessage;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.DeleteSendMsgService;
import com.fenmebex.ykhealthhouse.appservice.SendFraService;
import com.fenmebex.ykhealthhouse.event.DeleteSendMsgEvent;
import com.fenmebex.ykhealthhouse.event.DraftFraEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DraftFragment extends Fragment {

    private PullToRefreshListView lv_draft_list;//草稿列表
    private LinearLayout ll_end_draft;//删除操作条目
    private TextView iv_draft_select_all;//全选
    private ImageView iv__draft_delete_checked;//删除选中草稿
    private MessageSendListAdapter messageListAdapter;//草稿箱列表的Adater
    private ImageButton ib_comm_return;

    /**
     * drafts is the same list object the adapter renders, so rows added or removed here change
     * what the list shows once the adapter is notified.
     */
    private List<HashMap<String, String>> drafts = new ArrayList<>();//草稿集合
    /**
     * Filled by the delete button with the rows chosen for deletion, then used by the delete
     * result to remove those rows from drafts.
     */
    private List<HashMap<String, String>> selectedList = new ArrayList<>();//选中的草稿集合

    private String userName;//用户名
    private String pwd;//密码
    private SharedPreferencesUtil sp;
    private SendFraService sendFraService;
    /**
     * Reused buffer in which the selected sendMessageId values are joined, each followed by a
     * comma.
     */
    private StringBuilder sbDraftMessageId;
    /**
     * True while the list is in multi-select mode, which a long press enters; it decides whether
     * taps toggle checkboxes or open a draft, and whether refresh, load-more and back leave the
     * mode instead of doing their usual work.
     */
    private boolean isOperate = false;//是否可进行编辑操作
    private boolean selectAll = false;//全选标示,默认为false，没有选择
    private final String TAG = getClass().getSimpleName();

    /**
     * Page number last requested: reset to 1 on refresh, raised by load-more, and lowered again
     * when a later page comes back empty.
     */
    private int pageNum = 1;//页码
    private int pageSize = 10;//每页显示条数
    /**
     * Passed unchanged as the type argument of every draft list request.
     */
    private int type = 1;

    //返回界面时恢复列表位置
    private int position = 0;
    /**
     * position, size and top are captured in onPause and used by onEvent to put the list back
     * where it was.
     */
    private int size = 0;
    private int top = 0;
    /**
     * Set in onPause so that the page results after a return keep loading until the earlier list
     * length is reached.
     */
    private boolean isReturn = false;


    /**
     * Maps each row position to a View visibility constant for that row's checkbox.
     */
    private HashMap<Integer, Integer> isVisibleList = new HashMap<>();//显示和隐藏
    private HashMap<Integer, Boolean> currentItemChecked = new HashMap<>();//记录当前被点击编辑的条目
    /**
     * Position-keyed checked flags; getView unboxes the value for its position, so each shown
     * position needs an entry.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // A failed registration is only logged, so the layout still appears but no result
            // events would arrive.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.i(this.TAG, this.getClass().getSimpleName() + "    registerEventBus    error");
        }
        return inflater.inflate(R.layout.fragment_draft, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up in the fragment's own view: the list it replaces, whose widgets have the same
        // ids, is still attached to the activity at this point.
        lv_draft_list = (PullToRefreshListView) getView().findViewById(R.id.lv_draft_list);
        ll_end_draft = (LinearLayout) getView().findViewById(R.id.ll_end_draft);
        iv_draft_select_all = (TextView) getView().findViewById(R.id.iv_draft_select_all);
        iv__draft_delete_checked = (ImageView) getView().findViewById(R.id.iv__draft_delete_checked);
        ib_comm_return = (ImageButton) getView().findViewById(R.id.ib_comm_return);
        sendFraService = new SendFraService();
        // Credentials come from shared preferences; the stored password is decrypted, and if
        // decryption returns null, pwd stays null and is passed to the services that way.
        sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
        userName = sp.getString("userName", "");
        sbDraftMessageId = new StringBuilder();
        byte[] decrypt2 = Encryption.Decrypt(sp.getString("pwd", ""));
        if (decrypt2 != null) {
            pwd = new String(decrypt2);
        }
        // The adapter gets references to the same drafts list and maps, not copies.
        messageListAdapter = new MessageSendListAdapter(drafts, currentItemChecked, isSelected, isVisibleList);
        lv_draft_list.setAdapter(messageListAdapter);

    }

    @Override
    public void onResume() {
        //下拉刷新
        lv_draft_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //当处于可以进行编辑的状态下，下拉刷新，使界面变为刚进入时，未点击编辑状态
                if (isOperate) {
                    isOperate = false;
                    for (int i = 0; i < messageListAdapter.getList().size(); i++) {
                        messageListAdapter.getIsSelected().put(i, false);
                        messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
                    }
                    ll_end_draft.setVisibility(View.GONE);
                    lv_draft_list.onRefreshComplete();
                    messageListAdapter.notifyDataSetChanged();
                } else {
                    // Otherwise page 1 is requested again; the DraftFraEvent for that page clears
                    // drafts before adding rows.
                    pageNum = 1;
                    sendFraService.getDraftMessageList(userName, pwd, pageNum, pageSize, type);
                }
            }
        });
        //加载更多
        lv_draft_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //当处于可以进行编辑的状态下，加载更多，使界面变为刚进入时，未点击编辑状态
                if (isOperate) {
                    isOperate = false;
                    for (int i = 0; i < messageListAdapter.getList().size(); i++) {
                        messageListAdapter.getIsSelected().put(i, false);
                        messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
                    }
                    ll_end_draft.setVisibility(View.GONE);
                    lv_draft_list.onLoadMoreComplete(false);
                    messageListAdapter.notifyDataSetChanged();
                } else {
                    // pageNum advances before the request; if the page comes back empty, onEvent
                    // steps it back.
                    pageNum++;
                    sendFraService.getDraftMessageList(userName, pwd, pageNum, pageSize, type);
                }
            }
        });

        //全选：切换全选状态，并把所有条目设为选中或未选中
        iv_draft_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles selectAll and writes the same flag for every position; checkboxes change
                // when notifyDataSetChanged makes getView read the map again. With 3 drafts and
                // selectAll false, one tap puts true at positions 0, 1 and 2.
                int lenght = drafts.size();
                selectAll = !selectAll;
                if (selectAll) {
                    sbDraftMessageId.delete(0, sbDraftMessageId.length());
                    for (int j = 0; j < lenght; j++) {
                        messageListAdapter.getIsSelected().put(j, true);
                    }
                } else {
                    sbDraftMessageId.delete(0, sbDraftMessageId.length());
                    for (int j = 0; j < lenght; j++) {
                        messageListAdapter.getIsSelected().put(j, false);
                    }
                }
                messageListAdapter.notifyDataSetChanged();
            }
        });

        //删除选中草稿
        iv__draft_delete_checked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedList.clear();
                sbDraftMessageId.delete(0, sbDraftMessageId.length());
                // Read through the adapter because a long press gives the adapter a new map, which
                // the fragment's own isSelected field does not follow.
                HashMap<Integer, Boolean> isSelected = messageListAdapter.getIsSelected();
                for (int i = 0; i < drafts.size(); i++) {
                    if (isSelected.get(i)) {
                        String id = drafts.get(i).get("sendMessageId");
                        sbDraftMessageId.append(id + ",");
                        selectedList.add(drafts.get(i));
                    }
                }
                // A request is sent whenever at least one id was joined, so nothing goes out when
                // no row is selected. For ids 12 and 34 the builder holds "12,34," and "12,34" is
                // sent.
                if ((sbDraftMessageId.length() - 1) > 0) {
                    String receiveIds = sbDraftMessageId.toString().substring(0, sbDraftMessageId.length() - 1);
                    DeleteSendMsgService deleteSendMsgService = new DeleteSendMsgService();
                    // Nothing is removed from drafts here; removal waits for a successful
                    // DeleteSendMsgEvent and uses selectedList.
                    deleteSendMsgService.doDeleteMessage(userName, pwd, receiveIds);
                }
            }
        });

        //返回
        ib_comm_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves edit mode first and finishes the activity only when not editing.
                if (isOperate) {
                    isOperate = false;
                    for (int i = 0; i < messageListAdapter.getList().size(); i++) {
                        messageListAdapter.getIsSelected().put(i, false);
                        messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
                    }
                    ll_end_draft.setVisibility(View.GONE);
                    messageListAdapter.notifyDataSetChanged();
                } else {
                    getActivity().finish();
                }
            }
        });

        super.onResume();
        // Called last, once every listener above has been set.
        lv_draft_list.refresh();//显示加载条数据，加载更多数据
    }


    //删除信息响应
    public void onEvent(DeleteSendMsgEvent event) {
        // Handles the delete result. A statu of "1" removes the rows in selectedList from drafts
        // by map equality, ends edit mode, hides the bar and refreshes the list; any other statu
        // only shows a failure toast and leaves the selection as it was.
        String statu = (String) event.getMap().get("statu");
        if ("1".equals(statu)) {
            Toast.makeText(getActivity().getApplicationContext(), "信息删除成功", Toast.LENGTH_SHORT).show();
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < drafts.size(); j++) {
                    if (selectedList.get(i).equals(drafts.get(j))) {
                        drafts.remove(j);
                    }
                }
            }
            isOperate = false;
            lv_draft_list.refresh();
            ll_end_draft.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "删除操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

    //通知界面改变事件
    public void onEvent(DraftFraEvent event) {
        // Handles one page of drafts: a null map is shown as a network error and a statu other
        // than "1" as a fetch failure.
        HashMap<String, Object> map = event.getMap();
        ArrayList<HashMap<String, String>> msgs = null;
        if (map != null) {
            if ("1".equals(map.get("statu").toString())) {
                // Clearing only on page 1 makes a refresh replace the list while load-more appends
                // to it.
                if (pageNum == 1) {
                    drafts.clear();
                    messageListAdapter.notifyDataSetChanged();
                }
                msgs = (ArrayList<HashMap<String, String>>) map.get("messages");
                if (msgs != null && msgs.size() != 0) {
                    ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>) map.get("messages");
                    drafts.addAll(newList);
                    messageListAdapter.setList(drafts);
                    messageListAdapter.notifyDataSetChanged();
                    // Every row, old and new, is reset to unchecked, not current and checkbox
                    // hidden, so loading any page drops an earlier selection.
                    for (int i = 0; i < drafts.size(); i++) {
                        messageListAdapter.getIsSelected().put(i, false);
                        messageListAdapter.currentItemChecked.put(i, false);
                        messageListAdapter.isVisibleList.put(i, View.INVISIBLE);
                    }
                    // This is the same map object the adapter holds, so row 0 becomes the current
                    // row.
                    currentItemChecked.put(0, true); //将第一项设置为编辑状态
                    // While restoring after a return, the scroll position waits until the last
                    // needed page has arrived.
                    if (!isReturn) {
                        if (messageListAdapter == null) {
                            messageListAdapter = new MessageSendListAdapter(drafts, currentItemChecked, isSelected, isVisibleList);
                            lv_draft_list.setAdapter(messageListAdapter);
                        } else {
                            messageListAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Empty or missing page: on page 1 the list shows the empty text; on a later
                    // page pageNum steps back so the next load-more asks for that page again, e.g.
                    // an empty page 3 leaves pageNum at 2.
                    if (pageNum == 1) {
                        lv_draft_list.setEmptyContent("草稿箱为空");
                        lv_draft_list.onRefreshComplete();
                    } else {
                        pageNum--;
                        lv_draft_list.onLoadMoreComplete(true);
                    }
                }
            } else {
                lv_draft_list.setEmptyContent(getString(R.string.failtoget_data_fromenet));
            }
        } else {
            lv_draft_list.setEmptyContent(getString(R.string.net_canot_touse));
        }
        // Only a page of exactly pageSize rows passes false to onLoadMoreComplete. With pageSize
        // 10, a page of 10 passes false, while a page of 7, an empty page or a failed request
        // passes true.
        if (map != null && msgs != null && msgs.size() == pageSize) {
            lv_draft_list.onLoadMoreComplete(false);
        } else {
            lv_draft_list.onLoadMoreComplete(true);
        }
        lv_draft_list.onRefreshComplete();
        if (isReturn) {
            // After a return, a failed or empty first page clears drafts and ends the restore.
            if (pageNum == 1 && msgs == null) {
                isReturn = false;
                drafts.clear();
                messageListAdapter.setList(drafts);
                messageListAdapter.notifyDataSetChanged();
            } else {
                // Pages keep loading while fewer than size - 1 rows are held and the last page was
                // full. With 25 rows before leaving and pageSize 10, page 1 gives 10 and page 2
                // gives 20, both below 24, so loadMore runs twice; page 3 brings 5, and the list
                // returns to position and top.
                if (drafts.size() < size - 1 && msgs != null && msgs.size() == pageSize) {
                    lv_draft_list.loadMore();
                } else {
                    isReturn = false;
                    messageListAdapter.notifyDataSetChanged();
                    lv_draft_list.setSelectionFromTop(position, top);
                }
            }
        }
    }

    /**
     * Renders drafts as message rows. It holds the fragment's list and maps by reference and uses
     * each row's position as its item id.
     */
    class MessageSendListAdapter extends BaseAdapter {
        private List<HashMap<String, String>> list;
        private HashMap<Integer, Boolean> currentItemChecked;
        private HashMap<Integer, Boolean> isSelected;
        private int length;
        public HashMap<Integer, Integer> isVisibleList;

        public MessageSendListAdapter(List<HashMap<String, String>> list, HashMap<Integer, Boolean> currentItemChecked,
                                      HashMap<Integer, Boolean> isSelected, HashMap<Integer, Integer> isVisibleList) {
            this.list = list;
            this.currentItemChecked = currentItemChecked;
            this.isSelected = isSelected;
            this.isVisibleList = isVisibleList;
        }

        @Override
        public int getCount() {
            // Counts whatever list was set last, which is drafts itself because onEvent passes
            // drafts to setList.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setList(List list) {
            this.list = list;
        }

        public List<HashMap<String, String>> getList() {
            return list;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }


        /**
         * Records one row's checked flag in the adapter's current selection map.
         */
        public void setPositionSelected(int position, boolean flag) {
            isSelected.put(position, flag);
        }

        public void deletePositionSelected(int position) {
            isSelected.remove(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A view is inflated only when no recycled row is given; otherwise the ViewHolder
            // stored as its tag is reused, which avoids repeating findViewById.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.message_send_item, null);
                holder = new ViewHolder();
                holder.iv_message_header = (ImageView) convertView.findViewById(R.id.iv_message_header);
                holder.tv_from_who = (TextView) convertView.findViewById(R.id.tv_from_who);
                holder.tv_message_title = (TextView) convertView.findViewById(R.id.tv_message_title);
                holder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);
                holder.tv_accept_time = (TextView) convertView.findViewById(R.id.tv_accept_time);
                holder.tv_message_selector = (CheckBox) convertView.findViewById(R.id.tv_message_selector);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> singleMessage = list.get(position);
            // Unboxing here requires isSelected to hold this position. The old listener is detached
            // first, since the view may be recycled.
            holder.tv_message_selector.setOnCheckedChangeListener(null);
            holder.tv_message_selector.setChecked(isSelected.get(position));
            String photoUrl = "";
            // Takes the first comma-separated piece longer than 10 characters as the avatar
            // address; if no piece qualifies, photoUrl stays empty.
            String[] urlSplits = singleMessage.get("photoUrl").split(",");
            for (String url : urlSplits) {
                if (url.length() > 10) {
                    photoUrl = url;
                    break;
                }
            }
            //多个图片地址连在一起时，取第一个
            if (photoUrl.length() > 100) {
                // A piece longer than 100 characters is split on "jpghttp", and the first part
                // longer than 10 characters gets back the "jpg" that the split removed from its
                // end.
                String[] split = photoUrl.split("jpghttp");
                for (String url : split) {
                    if (url.length() > 10) {
                        photoUrl = url + "jpg";
                        break;
                    }
                }
            }

            ImageLoader.getInstance().displayImage(photoUrl, holder.iv_message_header);
            holder.tv_from_who.setText(singleMessage.get("receiverName"));
            holder.tv_message_title.setText(singleMessage.get("title"));
            holder.tv_message_content.setText(singleMessage.get("content"));
            holder.tv_accept_time.setText(trunTimeFormat(singleMessage.get("sendedTime")));
            // isVisibleList holds a View visibility constant for each row, which is passed
            // directly to setVisibility.
            holder.tv_message_selector.setVisibility(isVisibleList.get(position));
            // Final copy so the click listener below can reach this row's checkbox.
            final ViewHolder holder1 = holder;

            holder.tv_message_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Writes the new state to the adapter's selection map, so the flag survives
                    // when the row scrolls away and is rebuilt.
                    if (isChecked) {
                        setPositionSelected(position, true);
                    } else {
                        setPositionSelected(position, false);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Entering edit mode gives the adapter a new selection map with every row
                    // false, then shows each checkbox and the delete bar; the fragment's handlers
                    // see this map through getIsSelected.
                    if (false == isOperate) {
                        isOperate = true;
                        selectedList.clear();
                        isSelected = new HashMap<>();
                        for (int i = 0; i < list.size(); i++) {
                            isSelected.put(i, false);
                            isVisibleList.put(i, View.VISIBLE);
                        }
                        ll_end_draft.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Outside edit mode a tap opens the draft in SendMessage with its id,
                    // receivers, receiver name, title and content; the receiverIds value travels
                    // under the key "receiverId".
                    if (false == isOperate) {

                        //将已经编辑的条目置为false
                        for (int i = 0; i < list.size(); i++) {
                            if (currentItemChecked.get(i) == true) {
                                currentItemChecked.put(i, false);
                                messageListAdapter.notifyDataSetChanged();//更新界面
                                break;
                            }
                        }
                        currentItemChecked.put(position, true);
                        String sendMessageId = drafts.get(position).get("sendMessageId");
                        String title = drafts.get(position).get("title");
                        String content = drafts.get(position).get("content");
                        String receiverName = drafts.get(position).get("receiverName");
                        String receiverIds = drafts.get(position).get("receiverIds");
                        Intent toEditMessage = new Intent(getActivity(), SendMessage.class);
                        toEditMessage.putExtra("sendMessageId", sendMessageId);
                        toEditMessage.putExtra("receiverId", receiverIds);
                        toEditMessage.putExtra("name", receiverName);
                        toEditMessage.putExtra("title", title);
                        toEditMessage.putExtra("content", content);
                        startActivity(toEditMessage);

                    } else {
                        // In edit mode a tap flips this row's checkbox and flag, then counts the
                        // checked rows so that selectAll matches. With 3 drafts, checking the last
                        // unchecked one gives a count of 3 and sets selectAll to true, so the next
                        // select-all tap clears every row.
                        if (holder1.tv_message_selector.isChecked()) {
                            isSelected.put(position, false);
                            holder1.tv_message_selector.setChecked(false);
                        } else {
                            isSelected.put(position, true);
                            holder1.tv_message_selector.setChecked(true);
                        }
                        //所有条目都选中时，同步全选状态
                        int lenght = 0;
                        for (int i = 0; i < drafts.size(); i++) {
                            if (isSelected.get(i) == true) {
                                lenght++;
                            }
                        }
                        if (lenght == drafts.size()) {
                            selectAll = true;
                        } else {
                            selectAll = false;
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches one row's child views and is kept as that row's tag.
     */
    class ViewHolder {
        ImageView iv_message_header;
        TextView tv_from_who;
        TextView tv_message_title;
        TextView tv_message_content;
        TextView tv_accept_time;
        CheckBox tv_message_selector;
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" time. Today gives "今天" plus the time and yesterday gives
     * "昨天" plus the time. An earlier day in the current week, counted from Sunday, gives the
     * weekday name plus the time, and anything else comes back unchanged.
     */
    public String trunTimeFormat(String time) {
        String[] week = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};
        SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendarCurrent = Calendar.getInstance(); //当前时间的calendar

        Date parsetime = null;
        try {
            parsetime = formatAll.parse(time); //接收时间的Date
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendarReceive = Calendar.getInstance(); //接收到短信时间的calendar
        calendarReceive.setTime(parsetime); //转换为calendar

        Calendar today = Calendar.getInstance(); //今天的0点时间
        today.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);

        Calendar yestoday = Calendar.getInstance(); //昨天0点时间
        // Subtracting 1 from the day relies on the lenient Calendar, so on the 1st it rolls back
        // to the last day of the previous month.
        yestoday.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH) - 1,
                0, 0, 0);

        Calendar currentWeek = Calendar.getInstance(); //本周第一天（周日）的0点时间
        // Day minus DAY_OF_WEEK plus 1 gives this week's Sunday: for Thursday the 15th,
        // DAY_OF_WEEK is 5 and the day becomes 11.
        currentWeek.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH) - calendarCurrent.get(Calendar.DAY_OF_WEEK) + 1,
                0, 0, 0);
        if (calendarReceive.after(today)) { //比今天还晚，那就是今天了
            SimpleDateFormat hhmmss = new SimpleDateFormat("HH:mm:ss");
            time = "今天  " + hhmmss.format(parsetime);
        } else if (calendarReceive.before(today) && calendarReceive.after(yestoday)) { //比今天早，比昨天晚，那就是昨天
            SimpleDateFormat hhmmss = new SimpleDateFormat("HH:mm:ss");
            time = "昨天  " + hhmmss.format(parsetime);
        } else if (calendarCurrent.get(Calendar.DAY_OF_WEEK) > 2 && calendarReceive.before(yestoday) && calendarReceive.after(currentWeek)) {
            //本周内更早的日期，显示为星期几
            SimpleDateFormat hhmmss = new SimpleDateFormat("HH:mm:ss");
            //DAY_OF_WEEK中周日为1、周一为2，换算成week数组下标
            int weekIndex = (calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // This branch runs only when today is Tuesday or later. Sunday gives (1 + 5) % 7 = 6,
            // "星期天", and Monday gives (2 + 5) % 7 = 0, "星期一".
            time = week[weekIndex] + " " + hhmmss.format(parsetime);
        }

        return time;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the next loaded pages as a return, so onEvent restores the scroll state saved
        // here.
        isReturn = true;
        View v = lv_draft_list.getChildAt(0);
        // top is the first visible child's pixel offset, or 0 when the list has no children.
        top = (v == null) ? 0 : v.getTop();
        position = lv_draft_list.getFirstVisiblePosition();
        size = drafts.size();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so that events stop reaching the destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
