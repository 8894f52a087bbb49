/*
 * A province record built from plain values or a JSON object, with its CityBean children in
 * listCity. This list makes a province a group row in ExpandableListViewAdapter. getProvinceCode
 * passes id to StringUtil.addStrBefore with 2 and "0".
 */
package net.selbedor.common.bean;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.iface.BaseBeanInterface;
import net.selbedor.common.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceBean implements BaseBeanInterface {

	public int id = 0;
	public String province = "";
	public List<BaseBeanInterface> listCity = new ArrayList<BaseBeanInterface>();
	public int flag = 0;

	public ProvinceBean() {

	}

	public ProvinceBean(int id, String province) {
		this.id = id;
		this.province = province;
	}

	public ProvinceBean(JSONObject json) {
		try {
			this.id = json.getInt("id");
			this.province = json.getString("province");
			this.flag = json.getInt("flag");
			JSONArray array = json.getJSONArray("listCity");
			int cnt = array.length();
			for (int i = 0; i < cnt; i++) {
				JSONObject js = array.getJSONObject(i);
				CityBean city = new CityBean(js);
				// Only cities with flag 1 are kept. Cities flagged 1, 0 and 1 leave two entries in
				// listCity.
				if (city.flag == 1) {
					this.listCity.add(city);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getProvinceCode(){
		return StringUtil.addStrBefore(id, 2, "0");
	}

	public String toString() {
		return province;
	}

	@Override
	public String getName() {
		return this.province;
	}

	@Override
	public int getIndex() {
		return this.id;
	}

	@Override
	public int getFlag() {
		return this.flag;
	}

	@Override
	public List<BaseBeanInterface> getList() {
		return this.listCity;
	}

}
