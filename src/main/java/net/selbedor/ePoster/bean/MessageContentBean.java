package net.selbedor.ePoster.bean;

import org.json.JSONObject;

/**
 * One system message. message is the text of a JSON array of {"msgType":0 text|1 image,
 * "message":text or image path}.
 */
public class MessageContentBean {

	public int		id		= 0;
	public int		type	= 0;
	public String	title	= "";
	public String	message	= "";
	/**
	 * yyyy-MM-dd HH:mm...
	 */
	public String	crtDate	= "";

	/**
	 * A missing key stops parsing there and leaves the rest at their defaults.
	 */
	public MessageContentBean(JSONObject json) {
		try {
			id = json.getInt("id");
			type = json.getInt("type");
			title = json.getString("title");
			// message is kept as the text of the JSON array. It is not parsed here.
			message = json.getString("message");
			// crtDate is read last, so a missing earlier key leaves it "".
			crtDate = json.getString("crtDate");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
