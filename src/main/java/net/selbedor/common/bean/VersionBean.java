/*
 * A version code paired with a version name.
 */
package net.selbedor.common.bean;

public class VersionBean{
	
	public int versionCode = 0;
	public String versionName = "";
	
	public VersionBean(){
		
	}
	
	public VersionBean(int versionCode,String versionName){
		this.versionCode=versionCode;
		this.versionName=versionName;
	}
	
	public VersionBean(Object versionCode, Object versionName) {
		// String.valueOf lets an Integer or a numeric String both parse. A non-numeric value
		// throws NumberFormatException, and a null name becomes "null".
		this.versionCode = Integer.parseInt(String.valueOf(versionCode));
		this.versionName = String.valueOf(versionName);
	}
}
