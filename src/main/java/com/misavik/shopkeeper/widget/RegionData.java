/*
 * Region lookup over a JSON asset that is parsed once and cached in a static field. Each query
 * goes through load, then walks the province array and, by name, the nested city and area arrays.
 * Unknown or null names give a new empty list, not null.
 */
package com.misavik.shopkeeper.widget;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据，读自 assets/region.json：[{"name":省,"city":[{"name":市,"area":[区,...]}]}]。
 * 地址选择弹窗和选择省市区的页面共用。名字找不到时返回空列表。
 */
public class RegionData {
	private static final String FILE_NAME = "region.json";
	private static JSONArray sProvinces;

	/**
	 * Synchronized so that concurrent first calls parse only once. On failure this call throws an
	 * unchecked exception, the cache stays null, and the next call tries again.
	 */
	private static synchronized JSONArray load(Context context) {
		if (sProvinces == null) {
			InputStream in = null;
			try {
				in = context.getAssets().open(FILE_NAME);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole asset is read into memory before decoding, so no multi-byte character
				// is split across buffers.
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				sProvinces = new JSONArray(out.toString("UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException("无法读取 " + FILE_NAME, e);
			} catch (JSONException e) {
				throw new IllegalStateException(FILE_NAME + " 格式错误", e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return sProvinces;
	}

	/** 所有省（直辖市）。 */
	public static List<String> getProvinces(Context context) {
		return names(load(context));
	}

	/** 某省下的市。 */
	public static List<String> getCities(Context context, String province) {
		JSONObject p = find(load(context), province);
		return p == null ? new ArrayList<String>() : names(p.optJSONArray("city"));
	}

	/** 某省某市下的区县。 */
	public static List<String> getDistricts(Context context, String province, String city) {
		List<String> list = new ArrayList<String>();
		JSONObject p = find(load(context), province);
		JSONObject c = p == null ? null : find(p.optJSONArray("city"), city);
		JSONArray areas = c == null ? null : c.optJSONArray("area");
		if (areas != null) {
			for (int i = 0; i < areas.length(); i++) {
				// Areas are plain strings, not objects with a name.
				list.add(areas.optString(i));
			}
		}
		return list;
	}

	private static List<String> names(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optJSONObject(i).optString("name"));
			}
		}
		return list;
	}

	private static JSONObject find(JSONArray array, String name) {
		// A null array or a null name means no match.
		if (array == null || name == null) {
			return null;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			// Linear scan; with duplicate names the first one wins.
			if (name.equals(o.optString("name"))) {
				return o;
			}
		}
		return null;
	}
}
