/*
 * An Android screen for finding a doctor in two modes. In symptom mode, the user picks a symptom,
 * disease names are fetched from the server page by page into a second ViewPager page, and the
 * user marks one disease. In filter mode, province, city, county, hospital type, grade, doctor
 * title and office are each chosen from a list shown in one shared PopupWindow. The array indexs
 * holds the chosen row of each list at the slot given by the index constants, and MyListAdapter
 * reads it to draw the checked marker. The find button and the keyword search each start
 * SeekDoctorListActivity, with searchMode 1, 2 or 3.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.AreaHelp;
import com.fenmebex.ykhealthhouse.utils.DensityUtil;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 找医生主页面
 */
public class SeekDoctorActivity extends Activity {
	/**
	 * One popup is reused for every filter list; showPopupWindow swaps its content view and height
	 * before each showing.
	 */
	private PopupWindow popupWindow;
	private View symptom, district;// 根据症状找医生、地区找医生
	private View symptomImg, districtImg;// 根据症状找医生的选中标识、地区找医生的选中标识
	private View symptomContent, districtContent;
	private TextView areaCity, areaCounty, doctorTitle, hospitalType,
			areaProvince, hospitalGrade, generalOffice;
	private LayoutInflater inflater;
	/**
	 * True in symptom mode and false in filter mode; the find button uses it to choose which
	 * extras to send.
	 */
	private boolean isSeelSymptom;// 标识是否是根据症状找医生
	/**
	 * Slots follow the index constants. Slot 0 (symptoms) comes from the first pager page, and the
	 * other seven are inflated as standalone lists for the popup.
	 */
	private ListView[] listViews = new ListView[8];// 症状列表和地区找医生所用到的列表，共八个
	private View[] views;// ViewPager 中不同的view
	private Context mContext;
	// 以下数据是索引
	private int[] indexs = new int[8];
	/**
	 * <p/>
	 * indexCity 城市index <br/>
	 * indexType 医院类型index <br/>
	 * indexGrade 医院等级index <br/>
	 * indexTitle 医生职称 <br/>
	 * indexCounty 地区index <br/>
	 * indexOffice 主诊科室 <br/>
	 * indexSymptom 症状 <br/>
	 * indexProvince 省index <br/>
	 */
	private final int indexCity = 2, indexType = 5, indexGrade = 4,
			indexTitle = 7, indexCounty = 3, indexOffice = 6, indexSymptom = 0,
			indexProvince = 1;

	// 根据症状找医生用到的控件和参数
	private ViewPager viewPager;// 显示症状和疾病两个view
	private PullToRefreshListView pullListView;// 疾病ListView
	private BaseAdapter diseaseAdapter;
	/**
	 * Sent as "pagesize" on every disease request.
	 */
	private final int pageSize = 10;// 一页展示10条
	/**
	 * pageNum is the page last requested, and page keeps its value from before the increment so a
	 * failed or empty reply can roll back. Example: after picking a symptom, pageNum is 1; a
	 * load-more sets page=1 and pageNum=2 and asks for page 2; if that fails, pageNum returns to
	 * 1, so the next load-more asks for page 2 again.
	 */
	private int page = 0, pageNum = 1;
	private int diseaseIndex;// 用户选择的疾病
	private int viewPagerSize;// 因为开始不显示疾病，所以用该字段先设置为1，当选择症状有了疾病，就设置为2，能够滑动了。
	private ViewStub vsLoadView;
	private String symptomName;// 用户选择的症状
	private int requestSeq;// 每次选择症状时递增，旧症状的回复据此丢弃
	/**
	 * 保存了某个症状下的疾病对应的动态内容<br/>
	 * key:"diseaseName"
	 */
	private ArrayList<HashMap<String, String>> textDiseases = new ArrayList<HashMap<String, String>>();

	// 以下是地区Listview数据
	/** 城市 */
	private String[] textCity;
	/** 区县 */
	private String[] textCounty;
	/** 省 */
	private final String[] textProvince = AreaHelp.getProvinces();

	// 以下是根据症状找医生数据
	private final String[] textSymptoms = { "发烧", "胸痛", "咳嗽", "呼吸困难", "头疼", "头晕",
			"恶心", "失眠", "便血", "腹痛", "腹泻", "腹胀", "便秘", "水肿", "乏力", "食欲不振", "耳鸣", "气短" };// 展示在界面上的症状文字
	// 以下是地区找医生数据
	private final String[] textTitle = { "不限职称", "主任医师", "副主任医师", "主治医师" },
	// 主诊科室
	textOffice = { "不限科室", "内科", "外科", "儿科", "妇产科", "男科", "五官科", "肿瘤科", "中医科",
					"急诊科", "皮肤性病科", "精神科", "传染科", "其它" },
	// 医院类型
	textType = { "不限类型", "综合医院", "肿瘤医院", "妇产医院", "儿科医院", "五官科医院" },
	// 医院类型上传到服务器的值，从0开始到5结束。
	textTypeVulse = { "0", "1", "2", "3", "4", "5" },
	// 医院等级展示在界面上的文字
	textGrade = { "不限等级", "一级甲等", "二级甲等", "二级乙等", "三级甲等", "三级乙等" },
	// 医院等级上传到服务器的值
	textGradeVulse = { "0", "3", "6", "5", "9", "8" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seek_doctor);
		init();
		initView();

	}

	/**
	 * Sets the starting selection. Every filter starts at row 0, which the find button treats as
	 * no filter. The symptom slot is -1 so no symptom row is checked, and diseaseIndex -1 makes
	 * the find button refuse until a disease is marked.
	 */
	private void init() {
		mContext = this;
		// indexs数组每个元素代表 医院地区(城市index) ， 医院类型 ，医院等级 ，医生职称 ，医院地区(区县)
		// ， 主诊科室 ，症状 ，省
		indexs[indexCity] = 0;
		indexs[indexType] = 0;
		indexs[indexGrade] = 0;
		indexs[indexTitle] = 0;
		indexs[indexCounty] = 0;
		indexs[indexOffice] = 0;
		indexs[indexSymptom] = -1;
		indexs[indexProvince] = 0;
		diseaseIndex = -1;
		viewPagerSize = 1;
		isSeelSymptom = true;
		views = new View[2];
	}

	/**
	 * Order matters: initTypeChoice assigns symptom, which is later used as the popup anchor.
	 * initSymptomView assigns inflater and vsLoadView, which initDistrictView and the mode tabs
	 * rely on.
	 */
	private void initView() {
		initTitle();
		initTypeChoice();
		initSymptomView();// viewPager
		initDistrictView();
		initSeekDoctorButton();
		initSeekDoctorSearch();
	}

	/**
	 * 搜索按钮
	 */
	private void initSeekDoctorSearch() {
		// A click trims the keyword. An empty result shows a toast; otherwise the list screen
		// opens in searchMode 3 with the keyword.
		final EditText et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.ib_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchContent = et_search.getText().toString().trim();
				if (searchContent != null && searchContent.length() > 0) {
					Intent intent = new Intent(mContext, SeekDoctorListActivity.class);
					intent.putExtra("searchMode", 3);
					intent.putExtra("searchContent", searchContent);
					startActivity(intent);
				} else {
					Toast.makeText(mContext, "关键词不能为空", 3000).show();
				}
			}
		});
	}

	/**
	 * 找到医生按钮
	 */
	private void initSeekDoctorButton() {
		// A single button serves both modes and branches on isSeelSymptom at click time, so it
		// sends whichever mode's selections are current.
		View seek_btn = findViewById(R.id.seek_doctor);
		seek_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSeelSymptom) {// 根据症状找医生

					// diseaseIndex is reset to -1 on every symptom pick, so a disease marked under
					// an earlier symptom is never sent.
					if (diseaseIndex < 0) {
						Toast.makeText(mContext, "您还没有选择疾病", 3000).show();
						return;
					}
					Intent intent = new Intent(mContext,
							SeekDoctorListActivity.class);
					intent.putExtra("searchMode", 1);
					// The disease is sent by name, read from the fetched row at the marked
					// position under key "diseaseName".
					intent.putExtra("diseaseName",
							textDiseases.get(diseaseIndex).get("diseaseName"));
					startActivity(intent);

				} else {// 根据地区找医生

					Intent intent = new Intent(mContext,
							SeekDoctorListActivity.class);
					// Type and grade are always sent, mapped by position through the *Vulse
					// arrays, so row 0 sends "0". For example, grade row 4 sends
					// textGradeVulse[4], not the label. The other filters are sent only when their
					// row is above 0, with the displayed label as the value.
					intent.putExtra("searchMode", 2);
					intent.putExtra("textType", textTypeVulse[indexs[indexType]]);
					intent.putExtra("textGrade",
							textGradeVulse[indexs[indexGrade]]);
					// textCity and textCounty exist only after a province or city pick, and their
					// index can be above 0 only through those lists, so these lookups run after
					// the arrays are loaded.
					if (indexs[indexCity] > 0) {
						intent.putExtra("textCity",
								textCity[indexs[indexCity]]);
					}
					if (indexs[indexTitle] > 0) {
						intent.putExtra("textTitle",
								textTitle[indexs[indexTitle]]);
					}
					if (indexs[indexCounty] > 0) {
						intent.putExtra("textCounty",
								textCounty[indexs[indexCounty]]);
					}
					if (indexs[indexOffice] > 0) {
						intent.putExtra("textOffice",
								textOffice[indexs[indexOffice]]);
					}
					if (indexs[indexProvince] > 0) {
						intent.putExtra("textProvince",
								textProvince[indexs[indexProvince]]);
					}

					startActivity(intent);
				}

			}
		});
	}

	/**
	 * The popup and its lists are built first. One listener then routes each filter label by view
	 * id to the popup for that list.
	 */
	private void initDistrictView() {
		initPopupWindow();
		initDistrictListView();
		OnClickListener onClickList = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.area_province:
					showPopupWindow(indexProvince);
					break;
				case R.id.area_city:
					// City needs a province above row 0 because textCity is loaded only then;
					// county likewise needs a chosen city.
					if (indexs[indexProvince] > 0) {
						showPopupWindow(indexCity);
					} else {
						Toast.makeText(mContext, "请先选择省份", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case R.id.area_county:
					if (indexs[indexCity] > 0) {
						showPopupWindow(indexCounty);
					} else {
						Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case R.id.hospital_grade:
					showPopupWindow(indexGrade);
					break;
				case R.id.hospital_type:
					showPopupWindow(indexType);
					break;
				case R.id.general_office:
					showPopupWindow(indexOffice);
					break;
				case R.id.doctor_title:
					showPopupWindow(indexTitle);
					break;
				}
			}
		};
		areaCity = (TextView) findViewById(R.id.area_city);
		areaCounty = (TextView) findViewById(R.id.area_county);
		doctorTitle = (TextView) findViewById(R.id.doctor_title);
		hospitalType = (TextView) findViewById(R.id.hospital_type);
		areaProvince = (TextView) findViewById(R.id.area_province);
		hospitalGrade = (TextView) findViewById(R.id.hospital_grade);
		generalOffice = (TextView) findViewById(R.id.general_office);
		areaCity.setOnClickListener(onClickList);
		areaCounty.setOnClickListener(onClickList);
		doctorTitle.setOnClickListener(onClickList);
		hospitalType.setOnClickListener(onClickList);
		areaProvince.setOnClickListener(onClickList);
		hospitalGrade.setOnClickListener(onClickList);
		generalOffice.setOnClickListener(onClickList);
	}

	/**
	 * 弹出popupWindow
	 * 根据显示item的多少，设置popupWindow的高度，条数少于8条时按条数计算
	 *
	 * @param which indexSymptom : 症状 ==0 <br/>
	 *              indexProvince : 省index ==1 <br/>
	 *              indexCity : 城市index ==2 <br/>
	 *              indexCounty : 地区index ==3 <br/>
	 *              indexGrade : 医院等级 ==4 <br/>
	 *              indexType : 医院类型 ==5 <br/>
	 *              indexOffice : 主诊科室 ==6 <br/>
	 *              indexTitle : 医生职称 ==7 <br/>
	 */
	protected void showPopupWindow(int which) {
		// The default height is 328, which equals 8 rows of 40 plus 8. Lists of fewer than 8 rows
		// shrink to rows*40+8; for example, textTitle has 4 entries, giving 168. Province, office
		// and symptom are not in the switch and keep the default, with the list scrolling.
		int height = DensityUtil.dp2px(mContext, 328);// 默认高度
		switch (which) {
		case indexCity:
			if (textCity.length < 8) {
				height = DensityUtil.dp2px(mContext, textCity.length * 40 + 8);
			}
			break;
		case indexCounty:
			if (textCounty.length < 8) {
				height = DensityUtil
						.dp2px(mContext, textCounty.length * 40 + 8);
			}
			break;
		case indexGrade:
			if (textGrade.length < 8) {
				height = DensityUtil
						.dp2px(mContext, textGrade.length * 40 + 8);
			}
			break;
		case indexType:
			if (textType.length < 8) {
				height = DensityUtil.dp2px(mContext, textType.length * 40 + 8);
			}
			break;
		case indexTitle:
			if (textTitle.length < 8) {
				height = DensityUtil.dp2px(mContext, textTitle.length * 40 + 8);
			}
			break;
		}
		popupWindow.setHeight(height);
		// update() applies the new height to the reused window. It is shown centered over the
		// window that holds the symptom view.
		popupWindow.setContentView(listViews[which]);
		popupWindow.update();
		popupWindow.showAtLocation(symptom, Gravity.CENTER, 0, 0);
	}

	private void initPopupWindow() {
		// The width is fixed; height is set per list in showPopupWindow. Focusable plus
		// outside-touchable lets a touch outside close the popup, and the background is fully
		// transparent.
		int width = DensityUtil.dp2px(mContext, 250.0F);
		popupWindow = new PopupWindow();
		popupWindow.setWidth(width);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

	}

	/**
	 * Seven lists share one layout. City and county get adapters only when their parent is chosen,
	 * because their data depends on that choice.
	 */
	private void initDistrictListView() {
		listViews[indexCity] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexType] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexGrade] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexTitle] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexCounty] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexOffice] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);
		listViews[indexProvince] = (ListView) inflater.inflate(
				R.layout.seek_doctor_list_view, null);

		listViews[indexType].setAdapter(new MyListAdapter(indexType, textType));
		listViews[indexGrade].setAdapter(new MyListAdapter(indexGrade,
				textGrade));
		listViews[indexTitle].setAdapter(new MyListAdapter(indexTitle,
				textTitle));
		listViews[indexOffice].setAdapter(new MyListAdapter(indexOffice,
				textOffice));
		listViews[indexProvince].setAdapter(new MyListAdapter(indexProvince,
				textProvince));
		// ***********省listView
		listViews[indexProvince]
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dismissPopupWindow();
						// Picking the row already chosen does nothing. A new province resets city
						// and county to row 0 and their labels. Cities are loaded only for rows
						// above 0; for row 0 the old textCity stays but is unreachable, since the
						// city label then refuses to open.
						if (indexs[indexProvince] != position) {
							indexs[indexProvince] = position;
							((BaseAdapter) parent.getAdapter())
									.notifyDataSetChanged();
							// notifyDataSetChanged above redraws the list so the checked marker
							// moves to the new row.
							String province = textProvince[position];
							areaProvince.setText(province);
							// 改变省，城市和区县也需要重新设置
							areaCity.setText("选择城市");
							indexs[indexCity] = 0;
							areaCounty.setText("选择县区");
							indexs[indexCounty] = 0;
							if (position != 0) {
								textCity = AreaHelp.getCity(province);
								listViews[indexCity]
										.setAdapter(new MyListAdapter(
												indexCity, textCity));
							}
						}
					}
				});
		// ***********城市listView
		listViews[indexCity].setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismissPopupWindow();
				// A new city clears the county choice, then loads counties by the current province
				// name and this city name.
				if (indexs[indexCity] != position) {
					indexs[indexCity] = position;
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
					String city = textCity[position];
					areaCity.setText(city);
					// 改变城市，地区也需要重新设置
					areaCounty.setText("选择县区");
					indexs[indexCounty] = 0;
					if (position != 0) {
						textCounty = AreaHelp.getCountry(
								textProvince[indexs[indexProvince]], city);
						listViews[indexCounty].setAdapter(new MyListAdapter(
								indexCounty, textCounty));
					}
				}
			}
		});
		// ***********地区listView
		listViews[indexCounty]
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dismissPopupWindow();
						// County is the last level, so only its index and label change.
						if (indexs[indexCounty] != position) {
							indexs[indexCounty] = position;
							((BaseAdapter) parent.getAdapter())
									.notifyDataSetChanged();
							areaCounty.setText(textCounty[position]);
						}
					}
				});
		// ***********医院类型listView
		listViews[indexType].setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The type, grade, title and office lists all follow the same pattern: close the
				// popup; on a new row, store the index, redraw the checked marker and show the
				// label.
				dismissPopupWindow();
				if (indexs[indexType] != position) {
					indexs[indexType] = position;
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
					hospitalType.setText(textType[position]);
				}
			}
		});
		// ***********医院等级listView
		listViews[indexGrade].setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismissPopupWindow();
				if (indexs[indexGrade] != position) {
					indexs[indexGrade] = position;
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
					hospitalGrade.setText(textGrade[position]);
				}
			}
		});
		// ***********医生职称listView
		listViews[indexTitle].setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismissPopupWindow();
				if (indexs[indexTitle] != position) {
					indexs[indexTitle] = position;
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
					doctorTitle.setText(textTitle[position]);
				}
			}
		});
		// ***********主诊科室listView
		listViews[indexOffice].setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismissPopupWindow();
				if (indexs[indexOffice] != position) {
					indexs[indexOffice] = position;
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
					generalOffice.setText(textOffice[position]);
				}
			}
		});
	}

	/**
	 * The check lets item handlers call this whether or not the popup is open.
	 */
	public void dismissPopupWindow() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * inflater is first assigned here. Both pager pages are inflated once and reused, and getCount
	 * reads viewPagerSize, so only the symptom page exists until a reply sets it to 2.
	 */
	private void initSymptomView() {
		inflater = getLayoutInflater();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		views[0] = inflater.inflate(R.layout.viewpager_content_symptom, null);
		views[1] = inflater.inflate(R.layout.viewpager_content_disease, null);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return viewPagerSize;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views[position]);
			}

			// The prebuilt page is returned as its own key, which is what isViewFromObject
			// compares against.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views[position], 0);
				return views[position];
			}

		});

		// The stub is inflated once and hidden. After inflation, ViewStub forwards setVisibility
		// to the inflated layout, so later show and hide calls through vsLoadView still work.
		if (vsLoadView.isShown() == false) {
			vsLoadView.inflate();
		}
		vsLoadView.setVisibility(View.GONE);
		initSymptomListView();
		initDiseaseListView();

	}

	private void initDiseaseListView() {
		pullListView = (PullToRefreshListView) views[1]
				.findViewById(R.id.pullListView);
		// Each pull for more first saves the current page in page, then requests the next one.
		pullListView
				.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// 记录当前页，加载失败时回退
						page = pageNum;
						pageNum++;
						getDiseaseBySymptom(pageNum, pageSize);
					}
				});
		// Rows come from textDiseases, which grows as pages are appended. getItem and getItemId
		// are not meaningful here; selection is tracked only through diseaseIndex.
		diseaseAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return textDiseases.size();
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
			public View getView(int position, View convertView, ViewGroup parent) {
				Item item = null;
				if (convertView != null) {
					item = (Item) convertView.getTag();
				} else {
					convertView = inflater.inflate(
							R.layout.viewpager_content_item, null);
					item = new Item();
					item.img = convertView.findViewById(R.id.item_img);
					item.text = (TextView) convertView
							.findViewById(R.id.item_text);
					convertView.setTag(item);
				}
				// A recycled row can show a different position, so the position tag is rewritten
				// on every bind and read back by the click handler.
				item.img.setTag(position);
				item.text.setText(textDiseases.get(position).get("diseaseName"));
				if (diseaseIndex == position) {
					item.img.setBackgroundResource(R.drawable.radiobutton_on);
				} else {
					item.img.setBackgroundResource(R.drawable.radiobutton_off);
				}
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click reads the position from the row's holder, marks it as the
						// chosen disease, and redraws so only that row shows the on marker.
						diseaseIndex = (Integer) ((Item) v.getTag()).img
								.getTag();
						diseaseAdapter.notifyDataSetChanged();
					}
				});

				return convertView;
			}
		};
		pullListView.setAdapter(diseaseAdapter);
	}

	private void initSymptomListView() {

		// The symptom list lives inside the first pager page, not the popup.
		listViews[indexSymptom] = (ListView) views[0]
				.findViewById(R.id.listView);
		listViews[indexSymptom].setAdapter(new MyListAdapter(indexSymptom,
				textSymptoms));
		listViews[indexSymptom]
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A new symptom restarts everything: it clears the marked disease, resets
						// paging to page 1, increments requestSeq so replies for the previous
						// symptom are ignored, empties the fetched rows, shows the loading view,
						// and requests the first page.
						diseaseIndex = -1;
						indexs[indexSymptom] = position;
						((BaseAdapter) parent.getAdapter())
								.notifyDataSetChanged();
						vsLoadView.setVisibility(View.VISIBLE);
						symptomName = textSymptoms[position];
						page = 0;
						pageNum = 1;
						requestSeq++;
						textDiseases.clear();
						getDiseaseBySymptom(pageNum, pageSize);

					}
				});
	}

	/**
	 * Builds the request map from the stored account and password, the page number and size, and
	 * symptomName. It captures the current requestSeq and starts an AsyncHttp call to
	 * "mobileGetDiseaseBySymptomName"; both callbacks first drop replies whose sequence is out of
	 * date.
	 */
	private synchronized void getDiseaseBySymptom(int pageNum, int pageSize) {
		HashMap<String, Object> pendingMap = new HashMap<String, Object>();
		pendingMap.put("userId", Utilities.CURRENR_ACCOUNT);
		pendingMap.put("pwd", Utilities.CURRENR_PASSWORD);
		pendingMap.put("pagenum", pageNum);
		pendingMap.put("pagesize", pageSize);
		pendingMap.put("symptomName", symptomName);
		// Captured per request so each callback can tell whether the symptom changed after it was
		// sent.
		final int requestSeqAtSend = requestSeq;
		MyParcel parm = new MyParcel();
		parm.setMap(pendingMap);
		AsyncHttp ah = new AsyncHttp("mobileGetDiseaseBySymptomName", parm, 1,
				true) {

			@Override
			public void onFail(Object reult) {
				Log.e("YYQ", "onFail");
				// A stale failure must not touch paging or the loading view of the newer request.
				if (requestSeqAtSend != SeekDoctorActivity.this.requestSeq) {
					return;
				}
				// Rolls pageNum back so the next load-more asks for the same page again. After a
				// first-page failure, page is 0, so the next load-more requests page 1.
				SeekDoctorActivity.this.pageNum = SeekDoctorActivity.this.page;
				pullListView.onLoadMoreComplete(false);
				Toast.makeText(mContext, "网络连接异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				vsLoadView.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object reult) {
				Log.e("YYQ", "onSuccess > " + reult.toString());
				if (requestSeqAtSend != SeekDoctorActivity.this.requestSeq) {
					return;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				ArrayList<HashMap<String, String>> disease_list = (ArrayList<HashMap<String, String>>) map
						.get("disease_list");
				// Counts as success only when state is "1" and the list is non-empty. Rows are
				// appended, not replaced, so pages build up. The disease page is then enabled and
				// shown.
				if ("1".equals(map.get("state")) && null != disease_list
						&& disease_list.size() > 0) {
					textDiseases.addAll(disease_list);
					diseaseAdapter.notifyDataSetChanged();
					viewPagerSize = 2;
					viewPager.getAdapter().notifyDataSetChanged();
					if (viewPager.getCurrentItem() != 1) {
						viewPager.setCurrentItem(1);
					}
				} else {
					// An empty or refused page is treated like a failure for paging. For example,
					// an empty page 3 sets pageNum back to 2, so the next pull asks for page 3
					// again.
					SeekDoctorActivity.this.pageNum = SeekDoctorActivity.this.page;
					Toast.makeText(mContext, "未找到症状相对的疾病", Toast.LENGTH_SHORT)
							.show();
				}
				// Reached for both outcomes of a current reply, ending the list's load-more state
				// and hiding the loading view.
				pullListView.onLoadMoreComplete(false);
				vsLoadView.setVisibility(View.GONE);
			}

		};
		ah.execute();
	}

	/**
	 * The two mode tabs act only when switching away from the current mode, so repeat taps do
	 * nothing. The active tab gets the opaque color and the other the same color with alpha 0x99.
	 * The loading view is hidden, while selections in both modes are kept.
	 */
	private void initTypeChoice() {
		symptom = findViewById(R.id.symptom);
		district = findViewById(R.id.district);
		symptomImg = findViewById(R.id.symptom_img);
		districtImg = findViewById(R.id.district_img);
		symptomContent = findViewById(R.id.symptom_content);
		districtContent = findViewById(R.id.district_content);
		symptom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isSeelSymptom == false) {
					isSeelSymptom = true;
					vsLoadView.setVisibility(View.GONE);
					symptom.setBackgroundColor(0xFF00CC15);
					district.setBackgroundColor(0x9900CC15);
					symptomContent.setVisibility(View.VISIBLE);
					districtContent.setVisibility(View.GONE);
					symptomImg.setBackgroundResource(R.drawable.radiobutton_sele);
					districtImg.setBackgroundResource(R.drawable.radiobutton_off);
				}

			}
		});
		district.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isSeelSymptom == true) {
					isSeelSymptom = false;
					vsLoadView.setVisibility(View.GONE);
					symptom.setBackgroundColor(0x9900CC15);
					district.setBackgroundColor(0xFF00CC15);
					symptomContent.setVisibility(View.GONE);
					districtContent.setVisibility(View.VISIBLE);
					symptomImg.setBackgroundResource(R.drawable.radiobutton_off);
					districtImg.setBackgroundResource(R.drawable.radiobutton_sele);
				}

			}
		});
	}

	/**
	 * 设置title界面
	 */
	private void initTitle() {
		// Sets the header text; the back button closes this screen.
		TextView tv_common_title_text = (TextView) findViewById(R.id.tv_common_title_text);
		tv_common_title_text.setText("找医生");
		findViewById(R.id.ib_common_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Row holder shared by both adapters and stored as the row view's tag, so recycled rows skip
	 * repeated view lookups.
	 */
	private class Item {
		View img;
		TextView text;
	}

	/**
	 * index names the indexs slot that marks the checked row, so one class serves every list. It
	 * holds the array passed in, so a new array needs a new adapter, as the province and city
	 * handlers do.
	 */
	private class MyListAdapter extends BaseAdapter {
		private String[] lists;
		private int index;

		public MyListAdapter(int index, String[] lists) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = null;
			if (convertView != null) {
				item = (Item) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.viewpager_content_item,
						null);
				item = new Item();
				item.img = convertView.findViewById(R.id.item_img);
				item.text = (TextView) convertView.findViewById(R.id.item_text);
				convertView.setTag(item);
			}

			item.text.setText(lists[position]);
			// Compares live state on every bind. After indexs changes, notifyDataSetChanged is
			// enough to move the marker.
			if (indexs[index] == position) {
				item.img.setBackgroundResource(R.drawable.radiobutton_on);
			} else {
				item.img.setBackgroundResource(R.drawable.radiobutton_off);
			}

			return convertView;
		}
	}
}
