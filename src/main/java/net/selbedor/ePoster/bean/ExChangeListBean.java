package net.selbedor.ePoster.bean;

import org.json.JSONObject;

/**
 * One item that can be exchanged for score.
 */
public class ExChangeListBean {

	public int		id		= 0;
	public String	exName	= "";
	/**
	 * Price in hundredths.
	 */
	public double	exScore	= 0f;

	/**
	 * A missing key stops parsing there and leaves the rest at their defaults.
	 */
	public ExChangeListBean(JSONObject json) {
		try {
			id = json.getInt("id");
			exName = json.getString("exName");
			// The value is in hundredths, so 250 means 2.50. getDouble also accepts a number sent
			// as a numeric string.
			exScore = json.getDouble("exScore");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
