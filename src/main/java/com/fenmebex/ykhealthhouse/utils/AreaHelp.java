package com.fenmebex.ykhealthhouse.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The province / city / county lists of the area pickers, from a small built-in table of
 * administrative divisions (a few provinces, their cities and each city's districts and
 * counties). Municipalities list "市辖区" (and "县" where they still have counties) as their
 * cities, as in the national division code table.
 * <ul>
 * <li>getProvinces, getCity, getCountry: for the profile and doctor search pickers; row 0 is the
 * "nothing chosen" placeholder (选择省 / 选择市 / 选择县).</li>
 * <li>getMyProvinces: for the hospital area popup; row 0 "全国" stands for every region.</li>
 * <li>getDialogProvinces, getMyCity: the plain lists without a placeholder row.</li>
 * </ul>
 * An unknown name gives null.
 */
public class AreaHelp {

	private static final String PROVINCE_HINT = "选择省";
	private static final String CITY_HINT = "选择市";
	private static final String COUNTY_HINT = "选择县";
	private static final String ALL_AREAS = "全国";

	/** province -> (city -> districts and counties), in display order */
	private static final Map<String, Map<String, String[]>> AREAS = new LinkedHashMap<String, Map<String, String[]>>();

	static {
		Map<String, String[]> cities;

		cities = new LinkedHashMap<String, String[]>();
		cities.put("市辖区", new String[] { "东城区", "西城区", "朝阳区", "丰台区",
				"石景山区", "海淀区" });
		AREAS.put("北京市", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("市辖区", new String[] { "和平区", "河东区", "河西区", "南开区",
				"河北区" });
		AREAS.put("天津市", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("市辖区", new String[] { "黄浦区", "徐汇区", "长宁区", "静安区",
				"普陀区", "浦东新区" });
		AREAS.put("上海市", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("市辖区", new String[] { "渝中区", "江北区", "沙坪坝区", "九龙坡区",
				"南岸区" });
		cities.put("县", new String[] { "城口县", "丰都县", "垫江县", "忠县" });
		AREAS.put("重庆市", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("成都市", new String[] { "锦江区", "青羊区", "金牛区", "武侯区",
				"成华区" });
		cities.put("绵阳市", new String[] { "涪城区", "游仙区", "江油市" });
		cities.put("乐山市", new String[] { "市中区", "五通桥区", "峨眉山市" });
		AREAS.put("四川省", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("西安市", new String[] { "新城区", "碑林区", "莲湖区", "雁塔区",
				"未央区" });
		cities.put("宝鸡市", new String[] { "渭滨区", "金台区", "陈仓区" });
		cities.put("咸阳市", new String[] { "秦都区", "渭城区", "兴平市" });
		AREAS.put("陕西省", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("贵阳市", new String[] { "南明区", "云岩区", "花溪区", "乌当区",
				"白云区" });
		cities.put("遵义市", new String[] { "红花岗区", "汇川区", "仁怀市", "赤水市" });
		cities.put("安顺市", new String[] { "西秀区", "平坝区", "普定县" });
		AREAS.put("贵州省", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("昆明市", new String[] { "五华区", "盘龙区", "官渡区", "西山区" });
		cities.put("曲靖市", new String[] { "麒麟区", "沾益区", "宣威市" });
		cities.put("大理白族自治州", new String[] { "大理市", "祥云县", "宾川县" });
		AREAS.put("云南省", cities);

		cities = new LinkedHashMap<String, String[]>();
		cities.put("广州市", new String[] { "越秀区", "海珠区", "天河区", "白云区" });
		cities.put("深圳市", new String[] { "罗湖区", "福田区", "南山区", "宝安区" });
		cities.put("珠海市", new String[] { "香洲区", "斗门区", "金湾区" });
		AREAS.put("广东省", cities);
	}

	public static String[] getProvinces() {
		return withFirst(PROVINCE_HINT, getDialogProvinces());
	}

	public static String[] getCity(String province) {
		String[] cities = getMyCity(province);
		return cities == null ? null : withFirst(CITY_HINT, cities);
	}

	public static String[] getCountry(String province, String city) {
		Map<String, String[]> cities = AREAS.get(province);
		if (cities == null || cities.get(city) == null) {
			return null;
		}
		return withFirst(COUNTY_HINT, cities.get(city));
	}

	public static String[] getMyProvinces() {
		return withFirst(ALL_AREAS, getDialogProvinces());
	}

	public static String[] getMyCity(String province) {
		Map<String, String[]> cities = AREAS.get(province);
		if (cities == null) {
			return null;
		}
		return cities.keySet().toArray(new String[cities.size()]);
	}

	public static String[] getDialogProvinces() {
		return AREAS.keySet().toArray(new String[AREAS.size()]);
	}

	private static String[] withFirst(String first, String[] items) {
		String[] result = new String[items.length + 1];
		result[0] = first;
		System.arraycopy(items, 0, result, 1, items.length);
		return result;
	}
}
