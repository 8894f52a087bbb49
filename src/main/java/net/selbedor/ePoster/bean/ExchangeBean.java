package net.selbedor.ePoster.bean;

import org.json.JSONObject;

/**
 * One exchange or consumption record of the user.
 */
public class ExchangeBean {

	public int		id			= 0;
	/**
	 * Amount in hundredths.
	 */
	public double	telExScore	= 0f;
	public String	crtDate		= "";

	/**
	 * A missing key stops parsing there and leaves the rest at their defaults.
	 */
	public ExchangeBean(JSONObject json) {
		try {
			id = json.getInt("id");
			// The value is in hundredths, so 1200 means 12.00.
			telExScore = json.getDouble("telExScore");
			// crtDate is read last, so a missing earlier key leaves it "".
			crtDate = json.getString("crtDate");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
