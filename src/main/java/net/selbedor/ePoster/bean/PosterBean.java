package net.selbedor.ePoster.bean;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One poster (ad) with its panes, and, for the favourite and share lists, the user's relation to
 * it. Stored as the "curPoster" bean, so every field keeps a safe default.
 */
public class PosterBean implements Serializable {

	/**
	 * Saved copies of "curPoster" are serialized objects. Changing this value, or a field's type,
	 * makes them unreadable.
	 */
	private static final long			serialVersionUID	= 1L;

	public int							id					= 0;
	public String						adId				= "";
	/**
	 * No constructor reads uId from JSON, so it stays 0 unless it is set before getInsertRelayCv.
	 */
	public int							uId					= 0;
	public int							flag				= 0;
	public String						title				= "";

	/**
	 * Reward for sharing, in hundredths.
	 */
	public double						scores				= 0f;
	public String						youhui				= "";
	/**
	 * yyyy-MM-dd, compared as a string with today.
	 */
	public String						endDate				= "";
	public String						address				= "";
	/**
	 * One or more numbers separated by "," or "，".
	 */
	public String						phone				= "";

	/**
	 * 0 hides the WeChat Moments or QZone share.
	 */
	public int							wcmMaxCnt			= 0;
	public int							qzMaxCnt			= 0;
	/**
	 * Repeat window for both the WeChat Moments and the QZone share.
	 */
	public int							wcmTimes			= 0;
	/**
	 * This field and qzRelayDate are never read from JSON, so they stay -1 unless set.
	 */
	public int							wcmRelayDate		= -1;
	public int							qzRelayDate			= -1;

	public String						shareTitle			= "";
	/**
	 * Relative to ComArgs.webURL.
	 */
	public String						shareUrl			= "";
	public String						shareImg			= "";

	public int							hasRelay			= 0;
	/**
	 * Score earned from this poster, in hundredths.
	 */
	public double						tScores				= 0f;
	public int							relayCnt			= 0;
	public int							readCnt				= 0;
	public int							hasReadCnt			= 0;
	public int							shoucang			= 0;
	/**
	 * Favourite time, the paging cursor of the favourite list.
	 */
	public int							scDate				= 0;
	/**
	 * Share time, the paging cursor of the share list.
	 */
	public int							crtTime				= 0;

	private List<PosterContentBean>		listContent			= new ArrayList<PosterContentBean>();

	/**
	 * Every field keeps its default, and listContent is an empty list.
	 */
	public PosterBean() {

	}

	/**
	 * relation true reads a favourite or share list entry, which also carries the user's relation
	 * to the poster (hasRelay, relayCnt, readCnt, tScores, shoucang, scDate, crtTime). relation
	 * false reads a poster on its own, with its read count hasReadCnt. A missing key stops parsing
	 * there and leaves the rest at their defaults.
	 */
	public PosterBean(JSONObject json, boolean relation) {
		try {
			id = json.getInt("id");
			adId = json.getString("adId");
			flag = json.getInt("flag");
			title = json.getString("title");

			// listPoster is read before scores. A poster without it therefore keeps only id, adId,
			// flag and title.
			JSONArray array = json.getJSONArray("listPoster");
			int cnt = array.length();
			// An element that is not an object ends parsing here and skips every field after the
			// panes.
			for (int i = 0; i < cnt; i++) {
				JSONObject js = array.getJSONObject(i);
				listContent.add(new PosterContentBean(js));
			}

			scores = json.getDouble("scores");
			youhui = json.getString("youhui");
			endDate = json.getString("endDate");
			address = json.getString("address");
			phone = json.getString("phone");

			wcmMaxCnt = json.getInt("wcmMaxCnt");
			qzMaxCnt = json.getInt("qzMaxCnt");
			wcmTimes = json.getInt("wcmTimes");

			shareTitle = json.getString("shareTitle");
			shareUrl = json.getString("shareUrl");
			shareImg = json.getString("shareImg");

			if (relation) {
				hasRelay = json.getInt("hasRelay");
				relayCnt = json.getInt("relayCnt");
				readCnt = json.getInt("readCnt");
				tScores = json.getDouble("tScores");
				shoucang = json.getInt("shoucang");
				scDate = json.getInt("scDate");
				crtTime = json.getInt("crtTime");
			} else {
				hasReadCnt = json.getInt("hasReadCnt");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The poster's panes in layout order; empty, never null, when it has none.
	 */
	public List<PosterContentBean> listPoster() {
		// This returns the live list, not a copy, so a caller's changes change the poster.
		return listContent;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Row for tb_ePoster_relay.
	 */
	public ContentValues getInsertRelayCv() {
		ContentValues cv = new ContentValues();
		// uId, crtTime and shoucang are whatever the bean holds now. Only a relation read sets
		// crtTime and shoucang.
		cv.put("uId", uId);
		cv.put("adId", adId);
		cv.put("crtTime", crtTime);
		cv.put("shoucang", shoucang);
		return cv;
	}
}
