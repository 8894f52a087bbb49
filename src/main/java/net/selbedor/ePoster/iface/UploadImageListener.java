package net.selbedor.ePoster.iface;

import net.selbedor.ePoster.bean.UploadImageBean;

/**
 * 文件上传进度接口
 *
 */
public interface UploadImageListener {
	/**
	 * 返回当前上传图片信息
	 * @param image
	 */
	public void uploadProgress(UploadImageBean image);
}
