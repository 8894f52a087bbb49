/*
 * UserBean carries one user's or one friend's profile, counters and scores, and moves them between
 * a local database, JSON text and ContentValues. The Cursor constructor reads either the full user
 * columns or the friend columns, chosen by isUser. The JSON constructors parse three shapes: a
 * friend object, a friend-list entry, and a user profile that may also carry a nested friend list.
 * Each friend is built with the owning user's uId. The ContentValues builders each write a
 * different column subset back to a user or friend row.
 */
package net.selbedor.ePoster.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.selbedor.common.R;
import net.selbedor.common.util.StringUtil;
import net.selbedor.ePoster.arguments.ComArgs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so the whole object, including listFriends and every nested friend, can
 * be serialized as one graph.
 */
public class UserBean implements Serializable{

	private static final long	serialVersionUID	= 1L;

	/**
	 * Values stored in type; a new bean starts as type_friend_request until a Cursor friend row or
	 * JSON overwrites it.
	 */
	public static final int		type_friend_request	= 0;
	public static final int		type_my_friend		= 1;
	public static final int		type_me_is_friend	= 2;
	public static final int		type_each_friend	= 3;
	public static final int		type_referee		= 4;

	/**
	 * Selectors for getBirthday, picking part 0, 1 or 2 of a "year-month-day" birthday.
	 */
	public static final int		yearBirth			= 1;
	public static final int		monthBirth			= 2;
	public static final int		dateBirth			= 3;

	public static final int		f_type_friends		= 0;
	public static final int		f_type_referee		= 1;

	/**
	 * _id is set only by the Cursor constructor, and uId is the owning user's id. In friend beans,
	 * fId holds the friend's own id, which JSON supplies as "id".
	 */
	public int					_id					= 0;
	public int					uId					= 0;
	public int					fId					= 0;
	public String				pId					= "";
	public String				cId					= "";
	public String				cityCode			= "";
	public String				province			= "";
	public String				city				= "";
	public String				header				= "";
	public String				face				= "";
	public String				userName			= "";
	public String				nick				= "";
	public String				phone				= "";
	public String				QQ					= "";
	public String				birthday			= "";
	public String				sign				= "";

	public int					referee				= 0;
	public int					posterId			= 0;
	/**
	 * Stays 100 unless a user Cursor row or a profile JSON supplies maxFriendCnt.
	 */
	public int					maxFriendCnt		= 100;

	public int					curFriendCnt		= 0;
	public int					refereeCnt			= 0;
	/**
	 * For these four codes, -1 marks an unset value; getSex and getHangye turn -1 into a fallback
	 * instead of an array index.
	 */
	public int					sex					= -1;
	public int					shouru				= -1;
	public int					hangye				= -1;
	public int					xueli				= -1;

	public int					read				= 0;
	public String				remark				= "";
	public String				email				= "";
	public String				xingming			= "";

	public double				totalScore			= 0f;
	public double				curScore			= 0f;
	public double				curQuan				= 0f;

	public String				crtDate				= "";
	public int					flag				= 0;
	public int					type				= type_friend_request;

	/**
	 * Filled by the profile constructor when login is false, and by addFriend and setFriend.
	 */
	public List<UserBean>		listFriends			= new ArrayList<UserBean>();

	public int					relayTimes			= 0;
	public int					exTimes				= 0;
	public int					requestId			= 0;
	public int					requestType			= 0;
	public long					shDate				= 0L;

	public double				exScore				= 0f;
	public int					exFinishTimes		= 0;
	public double				csScore				= 0f;
	public double				tgScore				= 0f;
	public double				jsScore				= 0f;
	public int					csTimes				= 0;
	public int					jifen				= 0;

	public boolean				usePhone			= false;

	/**
	 * Friend-only counters; they are read from and written to the friend columns relayTimes,
	 * viewTimes and viewScores rather than columns of their own names.
	 */
	public int					sCnt				= 0;
	public int					vCnt				= 0;
	public double				oScore				= 0f;
	/**
	 * Loaded from the lastScoreDate column, which the score and friend-info updates set to today's
	 * date.
	 */
	public String				lastUpdDate			= "";
	public String				validInfo			= "";

	public int					hongbao				= 0;

	public String				wechat				= "";

	/**
	 * The cursor must sit on a row that has every column named in the chosen branch, because each
	 * value is looked up by column name.
	 */
	public UserBean(Cursor c, boolean isUser) {
		_id = c.getInt(c.getColumnIndex("_id"));
		uId = c.getInt(c.getColumnIndex("uId"));
		pId = c.getString(c.getColumnIndex("pId"));
		cId = c.getString(c.getColumnIndex("cId"));

		cityCode = c.getString(c.getColumnIndex("cityCode"));
		province = c.getString(c.getColumnIndex("province"));
		city = c.getString(c.getColumnIndex("city"));

		header = c.getString(c.getColumnIndex("header"));
		face = c.getString(c.getColumnIndex("face"));
		userName = c.getString(c.getColumnIndex("userName"));
		nick = c.getString(c.getColumnIndex("nick"));
		sign = c.getString(c.getColumnIndex("sign"));

		relayTimes = c.getInt(c.getColumnIndex("relayTimes"));

		sex = c.getInt(c.getColumnIndex("sex"));
		birthday = c.getString(c.getColumnIndex("birthday"));
		hangye = c.getInt(c.getColumnIndex("hangye"));
		flag = c.getInt(c.getColumnIndex("flag"));

		// Both branches read this column, so it must exist in user rows and in friend rows alike.
		lastUpdDate = c.getString(c.getColumnIndex("lastScoreDate"));

		// User rows also carry private details, scores and counters; friend rows carry the
		// relation fields and per-friend counts instead.
		if (isUser) {
			shouru = c.getInt(c.getColumnIndex("shouru"));
			xueli = c.getInt(c.getColumnIndex("xueli"));
			phone = c.getString(c.getColumnIndex("phone"));
			xingming = c.getString(c.getColumnIndex("xingming"));
			QQ = c.getString(c.getColumnIndex("QQ"));
			email = c.getString(c.getColumnIndex("email"));
			referee = c.getInt(c.getColumnIndex("referee"));
			maxFriendCnt = c.getInt(c.getColumnIndex("maxFriendCnt"));
			curFriendCnt = c.getInt(c.getColumnIndex("curFriendCnt"));
			refereeCnt = c.getInt(c.getColumnIndex("refereeCnt"));

			totalScore = c.getDouble(c.getColumnIndex("totalScore"));
			curScore = c.getDouble(c.getColumnIndex("curScore"));
			curQuan = c.getDouble(c.getColumnIndex("curQuan"));
			csScore = c.getDouble(c.getColumnIndex("csScore"));
			tgScore = c.getDouble(c.getColumnIndex("tgScore"));
			jsScore = c.getDouble(c.getColumnIndex("jsScore"));
			exScore = c.getDouble(c.getColumnIndex("exScore"));

			csTimes = c.getInt(c.getColumnIndex("csTimes"));
			exTimes = c.getInt(c.getColumnIndex("exTimes"));

			crtDate = c.getString(c.getColumnIndex("crtDate"));

			jifen = c.getInt(c.getColumnIndex("jifen"));

			hongbao = c.getInt(c.getColumnIndex("hongbao"));

			wechat = c.getString(c.getColumnIndex("wechat"));
		} else {
			// friend rows keep the friend's relay count in the relayTimes column
			sCnt = c.getInt(c.getColumnIndex("relayTimes"));
			// viewTimes and viewScores go into vCnt and oScore, the same pairing
			// getUpdateFriendInfoCv writes back.
			vCnt = c.getInt(c.getColumnIndex("viewTimes"));
			oScore = c.getDouble(c.getColumnIndex("viewScores"));
			remark = c.getString(c.getColumnIndex("remark"));
			fId = c.getInt(c.getColumnIndex("fId"));
			type = c.getInt(c.getColumnIndex("type"));
			shDate = c.getLong(c.getColumnIndex("shDate"));
		}
	}

	/**
	 * Builds a friend from an already parsed object; uid is the owner, and the object's "id"
	 * becomes fId. Any missing key throws inside the try. Fields read before that key keep their
	 * values, later ones keep defaults, and the bean is still returned.
	 */
	public UserBean(int uid, JSONObject json) {
		try {
			uId = uid;
			fId = json.getInt("id");

			header = json.getString("header");
			face = json.getString("face");
			userName = json.getString("userName");
			nick = json.getString("nick");
			sign = json.getString("sign");

			pId = json.getString("pId");
			cId = json.getString("cId");

			cityCode = json.getString("cityCode");
			province = json.getString("province");
			city = json.getString("city");

			birthday = json.getString("birthday");
			sex = json.getInt("sex");
			hangye = json.getInt("hangye");

			shDate = json.getLong("shDate");

			sCnt = json.getInt("sCnt");
			vCnt = json.getInt("vCnt");

			oScore = json.getDouble("oScore");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a friend-list entry from JSON text with only the relation fields (remark, type, flag,
	 * shDate). On a parse error or missing key the bean is left partly filled, as in the object
	 * constructor.
	 */
	public UserBean(int uid, String js) {
		try {
			JSONObject json = new JSONObject(js);

			uId = uid;
			fId = json.getInt("id");
			face = json.getString("face");
			userName = json.getString("userName");
			nick = json.getString("nick");
			sign = json.getString("sign");
			remark = json.getString("remark");
			type = json.getInt("type");
			flag = json.getInt("flag");
			shDate = json.getLong("shDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses a user profile; the JSON "id" becomes uId here, not fId. With login true, parsing
	 * stops after wechat. With login false it also reads remark, type, flag and listFriends.
	 */
	public UserBean(String js, boolean login) {
		try {
			JSONObject json = new JSONObject(js);

			uId = json.getInt("id");

			header = json.getString("header");
			face = json.getString("face");
			userName = json.getString("userName");
			nick = json.getString("nick");
			phone = json.getString("phone");
			sign = json.getString("sign");

			pId = json.getString("pId");
			cId = json.getString("cId");

			cityCode = json.getString("cityCode");
			province = json.getString("province");
			city = json.getString("city");

			usePhone = json.getBoolean("usePhone");

			QQ = json.getString("QQ");
			email = json.getString("email");
			birthday = json.getString("birthday");
			sex = json.getInt("sex");
			shouru = json.getInt("shouru");
			hangye = json.getInt("hangye");
			xueli = json.getInt("xueli");
			maxFriendCnt = json.getInt("maxFriendCnt");
			curFriendCnt = json.getInt("curFriendCnt");

			refereeCnt = json.getInt("refereeCnt");

			crtDate = json.getString("crtDate");
			totalScore = json.getDouble("totalScore");
			curScore = json.getDouble("curScore");
			curQuan = json.getDouble("curQuan");

			jifen = json.getInt("jifen");

			hongbao = json.getInt("hongbao");

			wechat = json.getString("wechat");
			if (!login) {
				remark = json.getString("remark");
				type = json.getInt("type");
				flag = json.getInt("flag");
				// listFriends arrives as a string that holds a JSON array, so it is read as text
				// and parsed a second time.
				String friends = json.getString("listFriends");
				JSONArray jsonArr = new JSONArray(friends);
				int friendsCnt = jsonArr.length();
				for (int i = 0; i < friendsCnt; i++) {

					// Each element is taken as a string and re-parsed by the (int, String)
					// constructor; for an object element that string is its JSON text.
					String jsonObjectStr = jsonArr.getString(i);
					// Friends are tagged with this bean's uId, which was set at the top of the
					// same try, so they all point to this user.
					UserBean friend = new UserBean(uId, jsonObjectStr);
					listFriends.add(friend);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves every field at its declared default; copyData starts from here.
	 */
	public UserBean() {

	}

	/**
	 * Makes a field-by-field copy, mostly by plain assignment. Strings and numbers become
	 * independent; reassigning one bean's String field does not touch the other.
	 */
	public UserBean copyData() {
		UserBean userBean = new UserBean();
		userBean._id = _id;
		userBean.uId = uId;
		userBean.fId = fId;
		userBean.pId = pId;
		userBean.cId = cId;
		userBean.province = province;
		userBean.city = city;
		userBean.cityCode = cityCode;
		userBean.header = header;
		userBean.face = face;
		userBean.userName = userName;
		userBean.nick = nick;
		userBean.phone = phone;
		userBean.QQ = QQ;
		userBean.birthday = birthday;
		userBean.sign = sign;
		userBean.posterId = posterId;
		userBean.maxFriendCnt = maxFriendCnt;
		userBean.curFriendCnt = curFriendCnt;
		userBean.refereeCnt = refereeCnt;
		userBean.sex = sex;
		userBean.shouru = shouru;
		userBean.hangye = hangye;
		userBean.xueli = xueli;
		userBean.remark = remark;
		userBean.email = email;
		userBean.xingming = xingming;
		userBean.referee = referee;
		userBean.totalScore = totalScore;
		userBean.curScore = curScore;
		userBean.curQuan = curQuan;
		userBean.crtDate = crtDate;
		userBean.shDate = shDate;
		userBean.flag = flag;
		userBean.type = type;
		// The same list object is shared, so adding friends to either bean shows in both, until
		// setFriend gives one of them a new list.
		userBean.listFriends = listFriends;
		userBean.relayTimes = relayTimes;
		userBean.exTimes = exTimes;
		userBean.requestId = requestId;
		userBean.requestType = requestType;
		userBean.shDate = shDate;

		userBean.exScore = exScore;
		userBean.exFinishTimes = exFinishTimes;
		userBean.csScore = csScore;
		userBean.tgScore = tgScore;
		userBean.jsScore = jsScore;
		userBean.csTimes = csTimes;
		userBean.usePhone = usePhone;

		userBean.jifen = jifen;
		userBean.lastUpdDate = lastUpdDate;

		userBean.sCnt = sCnt;
		userBean.vCnt = vCnt;
		userBean.oScore = oScore;

		userBean.hongbao = hongbao;

		userBean.wechat = wechat;

		return userBean;
	}

	/**
	 * sex is used directly as an index into ComArgs.sexArray, and -1 is redirected to index 2. For
	 * example, sex 0 returns sexArray[0]. A value outside the array's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getSex() {
		int sexIndex = sex;
		if (sex == -1)
			sexIndex = 2;
		return ComArgs.sexArray[sexIndex];
	}

	/**
	 * An unset hangye (-1) returns the localized tv_not_set text from the app context; any other
	 * value indexes ComArgs.hangyeArray directly.
	 */
	public String getHangye() {
		if (hangye == -1)
			return ComArgs.appContext.getString(R.string.tv_not_set);
		return ComArgs.hangyeArray[hangye];
	}

	/**
	 * Returns 0 for a null or empty birthday. For "1990-05-20", year 1990, month 5 and day 20 are
	 * passed to StringUtil.getAge.
	 */
	public int getAge() {
		int age = 0;
		if (birthday == null || "".equals(birthday))
			return age;
		int year = getBirthday(yearBirth);
		int month = getBirthday(monthBirth);
		int day = getBirthday(dateBirth);
		// A birthday of only spaces passes the empty check above, but getBirthday trims it and
		// returns 1, so year is 1 and the age stays 0.
		if (year > 1)
			age = StringUtil.getAge(year, month, day);

		return age;
	}

	/**
	 * Trims and stores birthday as a side effect, then returns one numeric part. For "1990-05-20",
	 * monthBirth gives parseInt("05") = 5.
	 */
	public int getBirthday(int flag) {
		// 1 is returned for a null or empty birthday and for any flag other than the three
		// selectors.
		int rltInt = 1;
		if (birthday != null)
			birthday = birthday.trim();
		if (birthday == null || "".equals(birthday))
			return rltInt;
		// A birthday with fewer than three "-" parts throws ArrayIndexOutOfBoundsException for a
		// missing part; a non-numeric part throws NumberFormatException.
		String[] birthArr = birthday.split("-");

		switch (flag) {
			case yearBirth:
				rltInt = Integer.parseInt(birthArr[0]);
				break;
			case monthBirth:
				rltInt = Integer.parseInt(birthArr[1]);
				break;
			case dateBirth:
				rltInt = Integer.parseInt(birthArr[2]);
				break;
		}

		return rltInt;

	}

	public void setBirthday(int year, int month, int date) {
		// Joins the parts with "-", which is the separator getBirthday splits on. Month and date
		// go through StringUtil.addStrBefore with width 2 and "0".
		birthday = year + "-" + StringUtil.addStrBefore(month, 2, "0") + "-" + StringUtil.addStrBefore(date, 2, "0");
	}

	/**
	 * Appends parsed friends to the current list without checking for duplicates. If an entry
	 * fails, the entries before it stay added.
	 */
	public void addFriend(String friends) {
		try {

			JSONArray jsonArr = new JSONArray(friends);
			int friendsCnt = jsonArr.length();
			for (int i = 0; i < friendsCnt; i++) {

				String jsonObjectStr = jsonArr.getString(i);
				UserBean friend = new UserBean(uId, jsonObjectStr);
				listFriends.add(friend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the friend list, but only after the outer array parses. A malformed array leaves
	 * the old list in place. A failure on a later element leaves a partly filled new list.
	 */
	public void setFriend(String friends) {
		try {
			JSONArray jsonArr = new JSONArray(friends);
			int friendsCnt = jsonArr.length();
			listFriends = new ArrayList<UserBean>();
			for (int i = 0; i < friendsCnt; i++) {
				String jsonObjectStr = jsonArr.getString(i);
				UserBean friend = new UserBean(uId, jsonObjectStr);
				listFriends.add(friend);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keys match the user columns the Cursor constructor reads with isUser true. Score details,
	 * relayTimes, lastScoreDate and xingming are not included, so they keep the table's defaults.
	 */
	public ContentValues getInsertUserCv() {
		ContentValues cv = new ContentValues();
		cv.put("uId", uId);
		cv.put("header", header);
		cv.put("face", face);
		cv.put("userName", userName);
		cv.put("nick", nick);
		cv.put("phone", phone);
		cv.put("sign", sign);

		cv.put("pId", pId);
		cv.put("cId", cId);

		cv.put("cityCode", cityCode);
		cv.put("province", province);
		cv.put("city", city);

		cv.put("referee", referee);
		cv.put("QQ", QQ);
		cv.put("email", email);
		cv.put("birthday", birthday);
		cv.put("sex", sex);
		cv.put("shouru", shouru);
		cv.put("hangye", hangye);
		cv.put("xueli", xueli);
		cv.put("maxFriendCnt", maxFriendCnt);
		cv.put("curFriendCnt", curFriendCnt);
		cv.put("refereeCnt", refereeCnt);

		cv.put("crtDate", crtDate);
		cv.put("totalScore", totalScore);
		cv.put("curScore", curScore);
		cv.put("curQuan", curQuan);

		cv.put("jifen", jifen);

		cv.put("flag", flag);

		cv.put("hongbao", hongbao);

		cv.put("wechat", wechat);
		return cv;
	}

	/**
	 * uId, userName, referee and crtDate are left out, so an update keeps the row's existing
	 * values for them.
	 */
	public ContentValues getUpdateUserCv() {
		ContentValues cv = new ContentValues();
		cv.put("header", header);
		cv.put("face", face);
		cv.put("nick", nick);
		cv.put("phone", phone);
		cv.put("sign", sign);

		cv.put("pId", pId);
		cv.put("cId", cId);
		cv.put("cityCode", cityCode);
		cv.put("province", province);
		cv.put("city", city);

		cv.put("QQ", QQ);
		cv.put("email", email);
		cv.put("birthday", birthday);
		cv.put("sex", sex);
		cv.put("shouru", shouru);
		cv.put("hangye", hangye);
		cv.put("xueli", xueli);
		cv.put("maxFriendCnt", maxFriendCnt);
		cv.put("curFriendCnt", curFriendCnt);
		cv.put("refereeCnt", refereeCnt);

		cv.put("totalScore", totalScore);
		cv.put("curScore", curScore);
		cv.put("curQuan", curQuan);

		cv.put("jifen", jifen);
		cv.put("flag", flag);

		cv.put("hongbao", hongbao);
		cv.put("wechat", wechat);

		return cv;
	}

	/**
	 * lastScoreDate is set to the date at call time, not copied from lastUpdDate.
	 */
	public ContentValues getUpdateUserScoreCv() {
		ContentValues cv = new ContentValues();
		cv.put("totalScore", totalScore);
		cv.put("curScore", curScore);
		cv.put("curQuan", curQuan);
		cv.put("csScore", csScore);
		cv.put("tgScore", tgScore);
		cv.put("jsScore", jsScore);
		cv.put("exScore", exScore);
		cv.put("relayTimes", relayTimes);
		cv.put("csTimes", csTimes);
		cv.put("exTimes", exTimes);
		cv.put("lastScoreDate", StringUtil.getToday());

		return cv;
	}

	/**
	 * A friend row is identified by the owner uId together with the friend's fId; both must be set
	 * before inserting.
	 */
	public ContentValues getInsertFriendCv() {
		ContentValues cv = new ContentValues();
		cv.put("uId", uId);
		cv.put("fId", fId);
		cv.put("face", face);
		cv.put("userName", userName);
		cv.put("nick", nick);
		cv.put("sign", sign);
		cv.put("sex", sex);
		cv.put("hangye", hangye);
		cv.put("shDate", shDate);

		cv.put("type", type);
		cv.put("remark", remark);
		cv.put("flag", flag);

		return cv;
	}

	/**
	 * Touches only the fields the (int, String) friend-list entry constructor fills, apart from
	 * type, which keeps the row's value.
	 */
	public ContentValues getUpdateFriendCv() {
		ContentValues cv = new ContentValues();
		cv.put("face", face);
		cv.put("nick", nick);
		cv.put("sign", sign);
		cv.put("remark", remark);
		cv.put("shDate", shDate);

		cv.put("flag", flag);
		return cv;
	}

	/**
	 * sCnt, vCnt and oScore go into relayTimes, viewTimes and viewScores, the same columns the
	 * Cursor friend branch reads them from.
	 */
	public ContentValues getUpdateFriendInfoCv() {
		ContentValues cv = new ContentValues();
		cv.put("header", header);
		cv.put("face", face);
		cv.put("pId", pId);
		cv.put("cId", cId);
		cv.put("cityCode", cityCode);
		cv.put("province", province);
		cv.put("city", city);
		cv.put("nick", nick);
		cv.put("sign", sign);
		cv.put("birthday", birthday);
		cv.put("sex", sex);
		cv.put("hangye", hangye);
		cv.put("relayTimes", sCnt);
		cv.put("viewTimes", vCnt);
		cv.put("viewScores", oScore);
		cv.put("lastScoreDate", StringUtil.getToday());
		cv.put("flag", flag);
		return cv;
	}
}
