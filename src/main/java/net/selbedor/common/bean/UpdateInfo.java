/*
 * Holds update details: version number and name, update address, description, whether an update is
 * needed (true unless set otherwise) and the platform type "Android".
 */
package net.selbedor.common.bean;

public class UpdateInfo {

	public int version = 0;
	public String versionName = "";
	/** 软件更新地址 */
	public String updateUrl = "";
	/** 更新包描述 */
	public String description = "";

	public boolean needUpdate = true;

	public String type="Android";
	
	public UpdateInfo() {

	}

	public UpdateInfo(int version, String versionName, String updateUrl,
			String description) {
		super();
		this.version = version;
		this.versionName = versionName;
		this.updateUrl = updateUrl;
		this.description = description;
	}
	
}
