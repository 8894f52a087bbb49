/*
 * A county record that carries its province and city names and numbers. Through BaseBeanInterface
 * it supplies the county name, ctId as its index and its flag. No constructor sets flag, so it
 * stays 0.
 */
package net.selbedor.common.bean;

import java.util.List;

import net.selbedor.common.iface.BaseBeanInterface;
import net.selbedor.common.util.StringUtil;

public class CountyBean implements BaseBeanInterface {

	public int id = 0;
	public int pId = 0;
	public String province = "";
	public int cId = 0;
	public String city = "";
	public int ctId = 0;
	public String county = "";
	public int flag = 0;

	public CountyBean() {

	}

	public CountyBean(int id, int pId, String province, int cId, String city,
			int ctId, String county) {
		this.id = ctId;
		this.pId = pId;
		this.province = province;
		this.cId = cId;
		this.city = city;
		this.ctId = ctId;
		this.county = county;
	}
	
	public String getProvinceCode(){
		return StringUtil.addStrBefore(pId, 2, "0");
	}
	
	public String getCityCode(){
		return StringUtil.addStrBefore(cId, 2, "0");
	}
	
	public String getCountyCode(){
		return StringUtil.addStrBefore(ctId, 2, "0");
	}

	@Override
	public String getName() {
		return county;
	}

	@Override
	public int getIndex() {
		return this.ctId;
	}

	@Override
	public int getFlag() {
		return this.flag;
	}

	@Override
	public List<BaseBeanInterface> getList() {
		// The null list makes a county a leaf only. Used as a group in ExpandableListViewAdapter,
		// it throws when the children are counted.
		return null;
	}

}
