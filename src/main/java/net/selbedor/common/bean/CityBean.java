/*
 * A city record inside a province. It holds its county children in listCounty and is built from
 * plain values or a JSON object. Through BaseBeanInterface it supplies the city name, cId as its
 * index, its flag and its county list, so the adapters can show it as a group or a child. The code
 * methods pass pId or cId to StringUtil.addStrBefore with 2 and "0".
 */
package net.selbedor.common.bean;

import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.iface.BaseBeanInterface;
import net.selbedor.common.util.StringUtil;

import org.json.JSONObject;

public class CityBean implements BaseBeanInterface {

	public int id = 0;
	public int pId = 0;
	public String province = "";
	public int cId = 0;
	public String city = "";
	public List<BaseBeanInterface> listCounty = new ArrayList<BaseBeanInterface>();
	public int flag = 0;

	public CityBean() {

	}

	public CityBean(int id, int pId, String province, int cId, String city) {
		this.id = id;
		this.pId = pId;
		this.province = province;
		this.cId = cId;
		this.city = city;
	}

	public CityBean(JSONObject json) {
		// A missing or mistyped key throws and is caught. Fields read before the failure keep
		// their parsed values, and the rest keep their defaults. For example, a missing "flag"
		// leaves flag at 0, and ProvinceBean then drops this city.
		try {
			this.id = json.getInt("id");
			this.pId = json.getInt("pId");
			this.province = json.getString("province");
			this.cId = json.getInt("cId");
			this.city = json.getString("city");
			this.flag = json.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getProvinceCode(){
		return StringUtil.addStrBefore(pId, 2, "0");
	}
	
	public String getCityCode(){
		return StringUtil.addStrBefore(cId, 2, "0");
	}
	
	@Override
	public String toString() {
		// ExpandableListViewAdapter shows this as a child row's text.
		return province + " - " + city;
	}

	@Override
	public String getName() {
		return city;
	}

	@Override
	public int getIndex() {
		return this.cId;
	}

	@Override
	public int getFlag() {
		return this.flag;
	}

	@Override
	public List<BaseBeanInterface> getList() {
		return this.listCounty;
	}

}
