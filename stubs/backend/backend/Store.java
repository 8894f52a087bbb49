// Stands in for the app's server: its state in memory, seeded from seed.txt beside this file,
// and the work of every endpoint and page the app calls (served by Backend).
package backend;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class Store {

	static final Set<String> ENDPOINTS = new HashSet<String>(Arrays.asList("chkAppLogin", "registerUser",
			"sendRegValidSMS", "sendValidataSms", "resetUserPassword", "sendResetPhoneValidSMS", "resetUserPhone",
			"editPassword", "getUserInfo", "editUserInfo", "getProvinceCity", "getAppVersion", "seekFriends",
			"friendRequest", "getUserRequestFriends", "getNewUserRequestFriends", "addFriends", "getUserFriends",
			"getAllMessage", "getMessageList", "getNewMessageList", "getCanRelayEposter", "getNewRelayEposter",
			"getViewPosterInfo", "getPosterShareInfo", "checkCanRelay", "posterShare", "posterShoucang",
			"posterCancelShoucang", "getShoucangList", "getMyCreateEposter", "getShareEposterList",
			"getFriendRelayInfo", "getUserZhanghao", "pickupHongbao", "getUserExchange", "getUserConsume",
			"getAllExchange", "applyExchange"));

	/** An error answer: its message goes to the envelope's "exception". */
	public static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public Fail(String message) {
			super(message);
		}
	}

	public static class User {
		public int id, sex = -1, shouru = -1, hangye = -1, xueli = -1, jifen, hongbao, referee, sysRead;
		public String userName, phone, password, nick, pId, cId, header = "", face = "", sign = "", QQ = "",
				email = "", birthday = "", wechat = "", crtDate;
		public boolean usePhone = true;
		/** fen */
		public long totalScore, curScore, curQuan, tgScore;
		public Map<Integer, Rel> friends = new LinkedHashMap<Integer, Rel>();
	}

	/** One side of a friendship: type 1 someone I referred, 3 each other's friend, 4 my referee. */
	public static class Rel {
		public int type, flag;
		public String remark = "";
		public long shDate;
	}

	public static class Poster {
		public int id, uId, state, scores, wcmMaxCnt, qzMaxCnt, wcmTimes;
		public String adId, title, youhui, endDate, address, phone, shareTitle, shareImg;
		public List<String[]> cells = new ArrayList<String[]>();
		public Set<Integer> viewers = new HashSet<Integer>();
	}

	public static class Share {
		public int uId, flag, crtTime;
		public String adId;
		public long time, score;
	}

	public static class Req {
		public int id, from, to, status;
		public String validInfo, remark, crtDate;
	}

	public static class Msg {
		public int id, sId, rId, type, isRead, readDate, isTop, newCnt, flag;
		public String sFace = "", sUsername = "", sNick = "", rFace = "", rUsername = "", rNick = "", content = "", crtDate;
		public long updDate;
	}

	/** An exchange (consume false; state 0 pending, 1 finished) or a consumption (red packet). */
	public static class ExRec {
		public int id, uId, state;
		public boolean consume;
		public String exName, crtDate;
		public long telExScore;
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final List<Poster> posters = new ArrayList<Poster>();
	public final List<Share> shares = new ArrayList<Share>();
	/** uId to (adId to scDate) */
	public final Map<Integer, Map<String, Integer>> favs = new HashMap<Integer, Map<String, Integer>>();
	public final List<Req> requests = new ArrayList<Req>();
	public final List<Msg> messages = new ArrayList<Msg>();
	/** system messages: {id, crtDate, title, text, image file} */
	public final List<String[]> sysMsgs = new ArrayList<String[]>();
	/** {id, pId, cId, name, flag}; cId 0 is the province itself */
	public final List<String[]> places = new ArrayList<String[]>();
	/** exchange types {id, name} and items {typeId, id, exName, exScore} */
	public final List<String[]> exTypes = new ArrayList<String[]>(), exItems = new ArrayList<String[]>();
	public final List<ExRec> exRecs = new ArrayList<ExRec>();
	/** uploaded images ("upload/...") and the APK ("apk/...") */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** phone to the last SMS code sent to it */
	public final Map<String, String> sms = new HashMap<String, String>();
	public final Set<String> gatewayOpened = new HashSet<String>();
	public int version;
	public String versionName, apk, description;
	public boolean needUpdate;

	private final Random random = new Random();
	private long lastStamp;
	private int lastTick, nextId = 1;

	Store() throws IOException {
		InputStream in = new FileInputStream("stubs/backend/backend/seed.txt");
		String text = new String(Backend.readAll(in), "UTF-8");
		in.close();
		Map<String, Integer> byName = new HashMap<String, Integer>();
		for (String line : text.split("\r?\n")) {
			if (line.startsWith("#") || line.trim().length() == 0) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			String[] a = Arrays.copyOfRange(f, 1, f.length);
			if ("version".equals(f[0])) {
				version = (int) num(f[1]);
				versionName = f[2];
				needUpdate = Boolean.parseBoolean(f[3]);
				apk = "apk/" + f[4];
				description = f[5];
				files.put(apk, ("placeholder package " + f[4] + "\n").getBytes("UTF-8"));
			} else if ("province".equals(f[0])) {
				places.add(new String[] { f[1], f[1], "0", f[2], f[3] });
			} else if ("city".equals(f[0])) {
				places.add(new String[] { String.valueOf(num(f[1]) * 100 + num(f[2])), f[1], f[2], f[3], f[4] });
			} else if ("user".equals(f[0])) {
				User u = newUser(f[1], f[2], f[3], f[4], f[5], f[6], byName.containsKey(f[7]) ? users.get(byName.get(f[7])) : null);
				byName.put(u.userName, u.id);
			} else if ("poster".equals(f[0])) {
				Poster p = new Poster();
				p.id = (int) num(f[1]);
				p.adId = f[2];
				p.uId = byName.containsKey(f[3]) ? byName.get(f[3]) : 0;
				p.state = (int) num(f[4]);
				p.title = f[5];
				p.scores = (int) num(f[6]);
				p.youhui = f[7];
				p.endDate = f[8];
				p.address = f[9];
				p.phone = f[10];
				p.wcmMaxCnt = (int) num(f[11]);
				p.qzMaxCnt = (int) num(f[12]);
				p.wcmTimes = (int) num(f[13]);
				p.shareTitle = f[14];
				p.shareImg = f[15];
				posters.add(p);
			} else if ("cell".equals(f[0])) {
				poster(f[1]).cells.add(Arrays.copyOfRange(f, 2, f.length));
			} else if ("sysmsg".equals(f[0])) {
				sysMsgs.add(a);
			} else if ("exchangeType".equals(f[0])) {
				exTypes.add(a);
			} else if ("exchange".equals(f[0])) {
				exItems.add(a);
			}
		}
		for (User u : users.values()) {
			summary(u, 3);
		}
	}

	// ---------------------------------------------------------------- helpers

	static long num(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Real time, also when the caller's clock is a test's fake one. */
	private static long now() {
		return new Date().getTime();
	}

	private static String date(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** A unique, rising millisecond stamp (updDate, shDate). */
	private long stamp() {
		lastStamp = Math.max(now(), lastStamp + 1);
		return lastStamp;
	}

	/** A unique, rising second stamp (scDate, crtTime: the app keeps them as int). */
	private int tick() {
		lastTick = Math.max((int) (now() / 1000), lastTick + 1);
		return lastTick;
	}

	private static long day(long ms) {
		return (ms + TimeZone.getDefault().getOffset(ms)) / 86400000L;
	}

	private static String yuan(long fen) {
		return String.format("%.2f", fen / 100.0);
	}

	private static String two(long n) {
		return String.format("%02d", n);
	}

	private String place(String pId, String cId) {
		for (String[] pl : places) {
			if (num(pl[1]) == num(pId) && num(pl[2]) == num(cId)) {
				return pl[3];
			}
		}
		return null;
	}

	public User user(String nameOrPhone) {
		for (User u : users.values()) {
			if (u.userName.equals(nameOrPhone) || u.phone.equals(nameOrPhone)) {
				return u;
			}
		}
		return null;
	}

	public Poster poster(String adId) {
		for (Poster p : posters) {
			if (p.adId.equals(adId)) {
				return p;
			}
		}
		return null;
	}

	private Poster needPoster(String adId) {
		Poster p = poster(adId);
		if (p == null) {
			throw new Fail("广告不存在");
		}
		return p;
	}

	private User newUser(String userName, String phone, String password, String nick, String pId, String cId, User referee) {
		User u = new User();
		u.id = nextId++;
		u.userName = userName == null ? String.valueOf(100000 + u.id) : userName;
		u.phone = phone;
		u.password = password;
		u.nick = nick;
		u.pId = two(num(pId));
		u.cId = two(num(cId));
		u.crtDate = date("yyyy-MM-dd HH:mm:ss");
		users.put(u.id, u);
		if (referee != null) {
			u.referee = referee.id;
			befriend(referee, u, 1, "");
			befriend(u, referee, 4, "");
		}
		return u;
	}

	private void befriend(User owner, User friend, int type, String remark) {
		Rel r = new Rel();
		r.type = type;
		r.remark = remark == null ? "" : remark;
		r.shDate = stamp();
		owner.friends.put(friend.id, r);
	}

	private void sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": code " + code);
	}

	private void checkSms(String phone, String valid) {
		String code = sms.get(phone);
		if (code == null || !code.equals(valid)) {
			throw new Fail("验证码不正确");
		}
		sms.remove(phone);
	}

	private static void checkPhone(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new Fail("手机号码格式不正确");
		}
	}

	private static void checkNewPassword(String password, String qrPassword) {
		if (password == null || password.length() < 6) {
			throw new Fail("密码至少6位");
		}
		if (qrPassword != null && !password.equals(qrPassword)) {
			throw new Fail("两次输入的密码不一致");
		}
	}

	private static <T> List<T> first(List<T> list, long size) {
		return new ArrayList<T>(list.subList(0, (int) Math.min(list.size(), size <= 0 ? 20 : size)));
	}

	// ---------------------------------------------------------------- JSON shapes

	Map<String, Object> userJson(int uid, boolean full, String base) {
		User u = users.get(uid);
		int referred = 0;
		for (User o : users.values()) {
			referred += o.referee == u.id ? 1 : 0;
		}
		String province = place(u.pId, "0"), city = place(u.pId, u.cId);
		Map<String, Object> j = m("id", u.id, "header", u.header, "face", u.face, "userName", u.userName, "nick", u.nick,
				"phone", u.phone, "sign", u.sign, "pId", u.pId, "cId", u.cId, "cityCode", u.pId + u.cId,
				"province", province == null ? "" : province, "city", city == null ? "" : city, "usePhone", u.usePhone,
				"QQ", u.QQ, "email", u.email, "birthday", u.birthday, "sex", u.sex, "shouru", u.shouru,
				"hangye", u.hangye, "xueli", u.xueli, "maxFriendCnt", 500, "curFriendCnt", u.friends.size(),
				"refereeCnt", referred, "crtDate", u.crtDate, "totalScore", u.totalScore, "curScore", u.curScore,
				"curQuan", u.curQuan, "jifen", u.jifen, "hongbao", u.hongbao, "wechat", u.wechat);
		if (full) {
			j.put("remark", "");
			j.put("type", 0);
			j.put("flag", 0);
			j.put("listFriends", friends(u));
		}
		return j;
	}

	private List<Object> friends(User u) {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, Rel> e : u.friends.entrySet()) {
			User f = users.get(e.getKey());
			Rel r = e.getValue();
			list.add(m("id", f.id, "face", f.face, "userName", f.userName, "nick", f.nick, "sign", f.sign,
					"remark", r.remark, "type", r.type, "flag", r.flag, "shDate", r.shDate));
		}
		return list;
	}

	private List<Share> sharesOf(int uid, String adId) {
		List<Share> list = new ArrayList<Share>();
		for (Share s : shares) {
			if (s.uId == uid && (adId == null || s.adId.equals(adId))) {
				list.add(s);
			}
		}
		return list;
	}

	/** Days since the user's last share of the poster on that channel, -1 if never. */
	private int daysSince(int uid, String adId, int flag) {
		long last = -1;
		for (Share s : sharesOf(uid, adId)) {
			last = s.flag == flag ? Math.max(last, s.time) : last;
		}
		return last < 0 ? -1 : (int) (day(now()) - day(last));
	}

	Map<String, Object> posterJson(Poster p, User u, String base) {
		long tScores = 0;
		int hasRelay = 0, crtTime = 0, wcm = 0, qz = 0, readCnt = 0;
		List<Share> mine = sharesOf(u.id, p.adId);
		for (Share s : mine) {
			tScores += s.score;
			hasRelay |= s.flag == 0 ? 1 : 0;
			wcm |= s.flag == 1 ? 1 : 0;
			qz |= s.flag == 2 ? 1 : 0;
			crtTime = Math.max(crtTime, s.crtTime);
		}
		for (Integer v : p.viewers) {
			readCnt += u.friends.containsKey(v) ? 1 : 0;
		}
		Map<String, Integer> f = favs.get(u.id);
		Integer scDate = f == null ? null : f.get(p.adId);
		List<Object> cells = new ArrayList<Object>();
		for (String[] c : p.cells) {
			cells.add(m("type", num(c[0]), "lor", num(c[1]), "cols", num(c[2]), "rows", num(c[3]), "title", c[4],
					"titlePos", num(c[5]), "imgPath", c[6].length() > 0 ? "img/" + c[6] : "", "text", c[7]));
		}
		return m("id", p.id, "adId", p.adId, "uId", p.uId, "flag", p.state, "title", p.title, "scores", p.scores,
				"tScores", tScores, "youhui", p.youhui, "endDate", p.endDate, "address", p.address, "phone", p.phone,
				"wcmMaxCnt", p.wcmMaxCnt, "qzMaxCnt", p.qzMaxCnt, "wcmTimes", p.wcmTimes,
				"wcmRelayDate", daysSince(u.id, p.adId, 1), "qzRelayDate", daysSince(u.id, p.adId, 2),
				"hasRelay", hasRelay, "hasRelayWcm", wcm, "hasRelayQzone", qz, "relayCnt", mine.size(),
				"readCnt", readCnt, "hasReadCnt", p.viewers.size(), "shoucang", scDate == null ? 0 : 1,
				"scDate", scDate == null ? 0 : scDate, "crtTime", crtTime, "shareTitle", p.shareTitle,
				"shareUrl", "poster?adId=" + p.adId, "shareImg", p.shareImg.length() > 0 ? "img/" + p.shareImg : "",
				"listPoster", cells);
	}

	private Map<String, Object> versionJson(String base) {
		return m("version", version, "versionName", versionName, "updateUrl", base + apk, "needUpdate", needUpdate,
				"description", description);
	}

	/** Keeps the user's one summary row of type 2 (friend requests) or 3 (system messages) up to date. */
	private void summary(User u, int type) {
		Msg msg = null;
		for (Msg x : messages) {
			if (x.rId == u.id && x.type == type) {
				msg = x;
			}
		}
		if (msg == null) {
			if (type == 3 && sysMsgs.isEmpty()) {
				return;
			}
			msg = new Msg();
			msg.id = messages.size() + 1;
			msg.type = type;
			msg.rId = u.id;
			msg.rFace = u.face;
			msg.rUsername = u.userName;
			msg.rNick = u.nick;
			messages.add(msg);
		}
		String text = "";
		msg.newCnt = 0;
		if (type == 2) {
			for (Req r : requests) {
				if (r.to == u.id && r.status == 0) {
					User s = users.get(r.from);
					msg.newCnt++;
					msg.sId = s.id;
					msg.sFace = s.face;
					msg.sUsername = s.userName;
					msg.sNick = s.nick;
					msg.crtDate = r.crtDate;
					text = s.nick + "请求加您为好友：" + r.validInfo;
				}
			}
		} else {
			for (String[] sm : sysMsgs) {
				msg.newCnt += num(sm[0]) > u.sysRead ? 1 : 0;
				msg.crtDate = sm[1];
				text = sm[2];
			}
			msg.sNick = "系统消息";
		}
		if (msg.crtDate == null) {
			msg.crtDate = date("yyyy-MM-dd HH:mm:ss");
		}
		msg.content = Backend.json(m("message", text));
		msg.updDate = stamp();
	}

	// ---------------------------------------------------------------- accounts

	int login(String userName, String password) {
		User u = userName == null ? null : user(userName);
		if (u == null || !u.password.equals(password)) {
			throw new Fail("用户名或密码错误");
		}
		return u.id;
	}

	/** A forced update of a newer version stops the login; otherwise "{}". */
	Map<String, Object> loginVersion(long clientVersion, String base) {
		return version > clientVersion && needUpdate ? versionJson(base) : m();
	}

	Object upload(int uid, byte[] image, String base) {
		if (image.length == 0) {
			throw new Fail("没有收到图片");
		}
		String name = "u" + uid + "_" + stamp() + ".jpg";
		files.put("upload/" + name, image);
		return base + "upload/" + name;
	}

	/** Adds a system message for every user (the server's own admin work; for tests). */
	public void systemMessage(String title, String text) {
		sysMsgs.add(new String[] { String.valueOf(sysMsgs.size() + 1), date("yyyy-MM-dd HH:mm"), title, text, "" });
		for (User u : users.values()) {
			summary(u, 3);
		}
	}

	Object call(String name, int uid, Map<String, String> p, String base) {
		User u = users.get(uid);
		String phone = p.get("phone"), password = p.get("password");
		long id = num(p.get("id")), pageSize = num(p.get("pageSize"));
		List<Object> out = new ArrayList<Object>();
		if ("chkAppLogin".equals(name)) {
			return "";
		} else if ("getProvinceCity".equals(name)) {
			for (String[] pr : places) {
				if (num(pr[2]) != 0) {
					continue;
				}
				List<Object> cities = new ArrayList<Object>();
				for (String[] c : places) {
					if (num(c[2]) != 0 && c[1].equals(pr[1])) {
						cities.add(m("id", num(c[0]), "pId", num(c[1]), "province", pr[3], "cId", num(c[2]),
								"city", c[3], "flag", num(c[4])));
					}
				}
				out.add(m("id", num(pr[0]), "province", pr[3], "flag", num(pr[4]), "listCity", cities));
			}
			return out;
		} else if ("sendRegValidSMS".equals(name)) {
			checkPhone(phone);
			if (user(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			sendSms(phone);
			return "";
		} else if ("registerUser".equals(name)) {
			checkPhone(phone);
			if (user(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			String nick = p.get("nick"), ref = p.get("userName");
			if (nick == null || nick.length() == 0) {
				throw new Fail("请输入昵称");
			}
			if (place(p.get("pId"), p.get("cId")) == null) {
				throw new Fail("请选择所在城市");
			}
			User referee = null;
			if (ref != null && ref.length() > 0) {
				referee = user(ref);
				if (referee == null) {
					throw new Fail("推荐人不存在");
				}
			}
			checkNewPassword(password, p.get("qrPassword"));
			checkSms(phone, p.get("valid"));
			summary(newUser(null, phone, password, nick, p.get("pId"), p.get("cId"), referee), 3);
			return "";
		} else if ("sendValidataSms".equals(name)) {
			checkPhone(phone);
			if (user(phone) == null) {
				throw new Fail("该手机号未注册");
			}
			sendSms(phone);
			return "";
		} else if ("resetUserPassword".equals(name)) {
			User r = phone == null ? null : user(phone);
			if (r == null || !phone.equals(r.phone)) {
				throw new Fail("该手机号未注册");
			}
			checkNewPassword(password, null);
			checkSms(phone, p.get("valid"));
			r.password = password;
			return "";
		} else if ("sendResetPhoneValidSMS".equals(name) || "resetUserPhone".equals(name)) {
			if (!u.password.equals(password)) {
				throw new Fail("密码不正确");
			}
			checkPhone(phone);
			if (user(phone) != null) {
				throw new Fail("该手机号已被使用");
			}
			if ("sendResetPhoneValidSMS".equals(name)) {
				sendSms(phone);
			} else {
				checkSms(phone, p.get("valid"));
				u.phone = phone;
			}
			return "";
		} else if ("editPassword".equals(name)) {
			if (!u.password.equals(p.get("oriPassword"))) {
				throw new Fail("原密码不正确");
			}
			checkNewPassword(password, p.get("qrPassword"));
			u.password = password;
			return "";
		} else if ("getUserInfo".equals(name)) {
			return userJson(uid, true, base);
		} else if ("editUserInfo".equals(name)) {
			if (p.containsKey("nick") && p.get("nick").length() == 0) {
				throw new Fail("请输入昵称");
			}
			if (p.containsKey("pId") && place(p.get("pId"), p.get("cId")) != null) {
				u.pId = two(num(p.get("pId")));
				u.cId = two(num(p.get("cId")));
			}
			u.header = p.containsKey("header") ? p.get("header") : u.header;
			u.face = p.containsKey("face") ? p.get("face") : u.face;
			u.sign = p.containsKey("sign") ? p.get("sign") : u.sign;
			u.nick = p.containsKey("nick") ? p.get("nick") : u.nick;
			u.birthday = p.containsKey("birthday") ? p.get("birthday") : u.birthday;
			u.wechat = p.containsKey("wechat") ? p.get("wechat") : u.wechat;
			u.sex = p.containsKey("sex") ? (int) num(p.get("sex")) : u.sex;
			u.hangye = p.containsKey("hangye") ? (int) num(p.get("hangye")) : u.hangye;
			return "";
		} else if ("getAppVersion".equals(name)) {
			return versionJson(base);
		}
		return friendsAndMessages(name, u, p, id, pageSize, base);
	}

	// ---------------------------------------------------------------- friends and messages

	private Object friendsAndMessages(String name, User u, Map<String, String> p, long id, long pageSize, String base) {
		List<Object> out = new ArrayList<Object>();
		if ("seekFriends".equals(name)) {
			User f = user(p.containsKey("userName") ? p.get("userName") : "");
			if (f == null) {
				return m("id", 0, "userName", "", "province", "", "city", "", "nick", "", "birthday", "", "header", "",
						"face", "", "sign", "");
			}
			Map<String, Object> j = userJson(f.id, false, base);
			return m("id", f.id, "userName", f.userName, "province", j.get("province"), "city", j.get("city"),
					"nick", f.nick, "birthday", f.birthday, "header", f.header, "face", f.face, "sign", f.sign,
					"sex", f.sex, "hangye", f.hangye);
		} else if ("friendRequest".equals(name)) {
			User f = users.get((int) id);
			if (f == null || f == u) {
				throw new Fail("用户不存在");
			}
			if (u.friends.containsKey(f.id)) {
				return "1";
			}
			Req r = null;
			for (Req x : requests) {
				r = x.from == u.id && x.to == f.id && x.status == 0 ? x : r;
			}
			if (r == null) {
				r = new Req();
				r.id = requests.size() + 1;
				r.from = u.id;
				r.to = f.id;
				requests.add(r);
			}
			r.validInfo = p.containsKey("validInfo") ? p.get("validInfo") : "";
			r.remark = p.containsKey("remark") ? p.get("remark") : "";
			r.crtDate = date("yyyy-MM-dd HH:mm:ss");
			summary(f, 2);
			return "0";
		} else if ("getUserRequestFriends".equals(name) || "getNewUserRequestFriends".equals(name)) {
			boolean newer = "getNewUserRequestFriends".equals(name);
			for (int i = requests.size() - 1; i >= 0; i--) {
				Req r = requests.get(i);
				if (r.status == 0 && (r.from == u.id || r.to == u.id)
						&& (newer ? r.id > id : id <= 0 || r.id < id)) {
					User f = users.get(r.from == u.id ? r.to : r.from);
					out.add(m("id", f.id, "userName", f.userName, "nick", f.nick, "face", f.face, "sign", f.sign,
							"requestId", r.id, "requestType", r.from == u.id ? 0 : 1, "validInfo", r.validInfo));
				}
			}
			return first(out, pageSize);
		} else if ("addFriends".equals(name)) {
			Req r = id > 0 && id <= requests.size() ? requests.get((int) id - 1) : null;
			if (r == null || r.to != u.id || r.from != num(p.get("fId")) || r.status != 0) {
				throw new Fail("好友请求不存在或已处理");
			}
			r.status = num(p.get("flag")) == 3 ? 1 : 2;
			if (r.status == 1) {
				User f = users.get(r.from);
				befriend(u, f, 3, u.friends.containsKey(f.id) ? u.friends.get(f.id).remark : "");
				befriend(f, u, 3, r.remark);
			}
			summary(u, 2);
			return "";
		} else if ("getUserFriends".equals(name)) {
			// always the whole list: the app replaces its friend table with it
			return friends(u);
		} else if ("getFriendRelayInfo".equals(name)) {
			Poster po = needPoster(p.get("adId"));
			out.add(m("fId", u.id, "read", po.viewers.contains(u.id) ? 1 : 0));
			for (Integer f : u.friends.keySet()) {
				out.add(m("fId", f, "read", po.viewers.contains(f) ? 1 : 0));
			}
			return out;
		} else if ("getAllMessage".equals(name)) {
			long maxDate = num(p.get("maxDate"));
			List<Msg> list = new ArrayList<Msg>();
			for (Msg x : messages) {
				if (x.rId == u.id && x.updDate > maxDate) {
					list.add(x);
				}
			}
			Collections.sort(list, new Comparator<Msg>() {
				public int compare(Msg a, Msg b) {
					return Long.compare(a.updDate, b.updDate);
				}
			});
			for (Msg x : first(list, pageSize)) {
				out.add(m("id", x.id, "sId", x.sId, "sFace", x.sFace, "sUsername", x.sUsername, "sNick", x.sNick,
						"rId", x.rId, "rFace", x.rFace, "rUsername", x.rUsername, "rNick", x.rNick, "type", x.type,
						"content", x.content, "isRead", x.isRead, "crtDate", x.crtDate, "readDate", x.readDate,
						"isTop", x.isTop, "updDate", x.updDate, "newCnt", x.newCnt, "flag", x.flag));
			}
			return out;
		} else if ("getMessageList".equals(name) || "getNewMessageList".equals(name)) {
			boolean newer = "getNewMessageList".equals(name);
			for (int i = sysMsgs.size() - 1; i >= 0; i--) {
				String[] sm = sysMsgs.get(i);
				long mid = num(sm[0]);
				if (newer ? mid > id : id <= 0 || mid < id) {
					List<Object> parts = new ArrayList<Object>();
					parts.add(m("msgType", 0, "message", sm[3]));
					if (sm[4].length() > 0) {
						parts.add(m("msgType", 1, "message", base + "img/" + sm[4]));
					}
					out.add(m("id", mid, "type", 3, "title", sm[2], "crtDate", sm[1], "message", Backend.json(parts)));
				}
				u.sysRead = (int) Math.max(u.sysRead, mid);
			}
			for (Msg x : messages) {
				x.newCnt = x.rId == u.id && x.type == 3 ? 0 : x.newCnt;
			}
			return first(out, pageSize);
		}
		return posters(name, u, p, id, pageSize, base);
	}

	// ---------------------------------------------------------------- posters, score, exchange

	private boolean live(Poster p) {
		return p.state == 1 && p.endDate.compareTo(date("yyyy-MM-dd")) >= 0;
	}

	private void checkShare(User u, Poster p, int flag) {
		if (!live(p)) {
			throw new Fail("该广告已结束，不能分享");
		}
		int cnt = 0;
		for (Share s : sharesOf(u.id, p.adId)) {
			cnt += s.flag == flag ? 1 : 0;
		}
		if (flag == 0 || flag == 3) {
			if (cnt > 0) {
				throw new Fail("您已分享过该广告");
			}
		} else if (flag == 1 || flag == 2) {
			int max = flag == 1 ? p.wcmMaxCnt : p.qzMaxCnt;
			int days = daysSince(u.id, p.adId, flag);
			if (max == 0) {
				throw new Fail("该广告不支持此分享方式");
			}
			if (cnt >= max) {
				throw new Fail("该广告的分享次数已用完");
			}
			if (days > -1 && days < p.wcmTimes) {
				throw new Fail("请" + (p.wcmTimes - days) + "天后再分享");
			}
		} else {
			throw new Fail("分享方式不正确");
		}
	}

	private ExRec record(User u, boolean consume, int state, String exName, long fen) {
		ExRec r = new ExRec();
		r.id = exRecs.size() + 1;
		r.uId = u.id;
		r.consume = consume;
		r.state = state;
		r.exName = exName;
		r.telExScore = fen;
		r.crtDate = date("yyyy-MM-dd HH:mm");
		exRecs.add(r);
		return r;
	}

	private Object posters(String name, User u, Map<String, String> p, long id, long pageSize, String base) {
		List<Object> out = new ArrayList<Object>();
		String adId = p.get("adId");
		if ("getCanRelayEposter".equals(name) || "getNewRelayEposter".equals(name)) {
			boolean newer = "getNewRelayEposter".equals(name);
			for (int i = posters.size() - 1; i >= 0; i--) {
				Poster po = posters.get(i);
				if (live(po) && (newer ? po.id > id : id <= 0 || po.id < id)) {
					out.add(posterJson(po, u, base));
				}
			}
			return first(out, pageSize);
		} else if ("getMyCreateEposter".equals(name)) {
			for (int i = posters.size() - 1; i >= 0; i--) {
				Poster po = posters.get(i);
				if (po.uId == u.id && po.state == num(p.get("type")) && (id <= 0 || po.id < id)) {
					out.add(posterJson(po, u, base));
				}
			}
			return first(out, pageSize);
		} else if ("getShoucangList".equals(name) || "getShareEposterList".equals(name)) {
			boolean fav = "getShoucangList".equals(name);
			long minDate = num(p.get("minDate"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Poster po : posters) {
				Map<String, Object> j = posterJson(po, u, base);
				long date = (Integer) j.get(fav ? "scDate" : "crtTime");
				if (date > 0 && (minDate <= 0 || date < minDate)) {
					list.add(j);
				}
			}
			final String key = fav ? "scDate" : "crtTime";
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return ((Integer) b.get(key)).compareTo((Integer) a.get(key));
				}
			});
			return first(list, pageSize);
		} else if ("getViewPosterInfo".equals(name)) {
			Poster po = needPoster(adId);
			po.viewers.add(u.id);
			return posterJson(po, u, base);
		} else if ("getPosterShareInfo".equals(name)) {
			Map<String, Object> j = posterJson(needPoster(adId), u, base);
			return m("hasRelay", j.get("hasRelay"), "wcmRelayDate", j.get("wcmRelayDate"), "qzRelayDate",
					j.get("qzRelayDate"), "relayCnt", j.get("relayCnt"), "hasRelayWcm", j.get("hasRelayWcm"),
					"hasRelayQzone", j.get("hasRelayQzone"), "tScores", j.get("tScores"), "shoucang", j.get("shoucang"));
		} else if ("checkCanRelay".equals(name)) {
			checkShare(u, needPoster(adId), (int) num(p.get("flag")));
			return "";
		} else if ("posterShare".equals(name)) {
			int flag = (int) num(p.get("flag"));
			String url = p.get("shareUrl");
			if (url != null) {
				// a web page shared to WeChat Moments: a poster page earns its score
				int at = url.indexOf("adId=");
				adId = at < 0 ? "" : url.substring(at + 5).split("[&#]")[0];
				flag = 1;
				if (poster(adId) == null) {
					return "分享成功";
				}
			}
			Poster po = needPoster(adId);
			checkShare(u, po, flag);
			Share s = new Share();
			s.uId = u.id;
			s.adId = po.adId;
			s.flag = flag;
			s.time = now();
			s.crtTime = tick();
			s.score = po.scores;
			shares.add(s);
			u.totalScore += s.score;
			u.curQuan += s.score;
			u.jifen++;
			User ref = users.get(u.referee);
			if (ref != null) {
				ref.curScore += s.score / 10;
				ref.tgScore += s.score / 10;
				ref.totalScore += s.score / 10;
			}
			return "分享成功，获得" + yuan(s.score) + "元";
		} else if ("posterShoucang".equals(name)) {
			needPoster(adId);
			if (!favs.containsKey(u.id)) {
				favs.put(u.id, new HashMap<String, Integer>());
			}
			if (!favs.get(u.id).containsKey(adId)) {
				favs.get(u.id).put(adId, tick());
			}
			return "";
		} else if ("posterCancelShoucang".equals(name)) {
			if (favs.containsKey(u.id)) {
				favs.get(u.id).remove(adId);
			}
			return "";
		}
		return wallet(name, u, id, p, pageSize);
	}

	private Object wallet(String name, User u, long id, Map<String, String> p, long pageSize) {
		List<Object> out = new ArrayList<Object>();
		if ("getUserZhanghao".equals(name)) {
			int exTimes = 0, exFinish = 0, csTimes = 0;
			long exScore = 0, csScore = 0, jsScore = 0;
			for (ExRec r : exRecs) {
				if (r.uId != u.id) {
					continue;
				}
				if (r.consume) {
					csTimes++;
					csScore += r.telExScore;
				} else {
					exTimes++;
					exScore += r.telExScore;
					exFinish += r.state;
					jsScore += r.state == 1 ? r.telExScore : 0;
				}
			}
			return m("tScore", u.totalScore, "cScore", u.curScore, "cQuan", u.curQuan,
					"relayTimes", sharesOf(u.id, null).size(), "exTimes", exTimes, "exFinishTimes", exFinish,
					"exScore", exScore, "csTimes", csTimes, "csScore", csScore, "tgScore", u.tgScore,
					"jsScore", jsScore, "cJifen", u.jifen);
		} else if ("pickupHongbao".equals(name)) {
			if (u.curQuan < 100) {
				throw new Fail("余额不足1元，不能领取红包");
			}
			long fen = u.curQuan;
			u.curQuan = 0;
			u.hongbao++;
			record(u, true, 1, "红包", fen);
			return "红包领取成功：" + yuan(fen) + "元";
		} else if ("getAllExchange".equals(name)) {
			for (String[] t : exTypes) {
				List<Object> items = new ArrayList<Object>();
				for (String[] it : exItems) {
					if (it[0].equals(t[0])) {
						items.add(m("id", num(it[1]), "exName", it[2], "exScore", num(it[3])));
					}
				}
				out.add(m("id", num(t[0]), "name", t[1], "list", items));
			}
			return out;
		} else if ("applyExchange".equals(name)) {
			for (String[] it : exItems) {
				if (num(it[1]) == id) {
					if (u.curQuan < num(it[3])) {
						throw new Fail("余额不足，不能兑换");
					}
					u.curQuan -= num(it[3]);
					record(u, false, 0, it[2], num(it[3]));
					return "已申请兑换" + it[2] + "，请等待处理";
				}
			}
			throw new Fail("兑换项目不存在");
		} else if ("getUserExchange".equals(name) || "getUserConsume".equals(name)) {
			boolean consume = "getUserConsume".equals(name);
			for (int i = exRecs.size() - 1; i >= 0; i--) {
				ExRec r = exRecs.get(i);
				if (r.uId == u.id && r.consume == consume && (consume || r.state == num(p.get("flag")))
						&& (id <= 0 || r.id < id)) {
					out.add(m("id", r.id, "exName", r.exName, "telExScore", r.telExScore, "crtDate", r.crtDate));
				}
			}
			return first(out, pageSize);
		}
		throw new Fail("未知请求");
	}

	// ---------------------------------------------------------------- pages the WebViews load

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String page(String name, Integer uid, Map<String, String> p, String base) {
		if (!Arrays.asList("choujiang", "myYouhuiquanList", "chatRoom", "poster").contains(name)) {
			return null;
		}
		User u = uid == null ? null : users.get(uid);
		StringBuilder b = new StringBuilder();
		String share = "false", shareTitle = "", title = name;
		if ("poster".equals(name)) {
			Poster po = poster(String.valueOf(p.get("adId")));
			if (po == null) {
				return "<!DOCTYPE html><html><body><p>广告不存在</p></body></html>";
			}
			if (u != null) {
				po.viewers.add(u.id);
			}
			title = po.title;
			share = "true";
			shareTitle = po.shareTitle;
			for (String[] c : po.cells) {
				b.append(c[6].length() > 0 ? "<img src=\"img/" + c[6] + "\"/>" : "").append("<p>").append(esc(c[4] + c[7])).append("</p>");
			}
		} else if (u == null) {
			b.append("<p>未登录</p>");
		} else if ("choujiang".equals(name)) {
			title = "抽奖";
			share = "true";
			shareTitle = "分享海报赚红包";
			b.append("<p>").append(esc(u.nick)).append("，您的积分：").append(u.jifen).append("</p><ul>");
			for (Poster po : posters) {
				if (live(po)) {
					b.append("<li><a href=\"poster?adId=").append(po.adId).append("\">").append(esc(po.title)).append("</a></li>");
				}
			}
			b.append("</ul><p><a href=\"app:friends\">好友</a> <a href=\"app:message\">消息</a> ")
					.append("<a href=\"app:zhanghu\">账户</a> <a href=\"app:wo\">我</a> ")
					.append("<a href=\"myYouhuiquanList\">我的优惠券</a></p>");
		} else if ("myYouhuiquanList".equals(name)) {
			title = "我的优惠券";
			int n = 0;
			for (ExRec r : exRecs) {
				if (r.uId == u.id && !r.consume) {
					b.append("<p>").append(esc(r.exName)).append(" ").append(yuan(r.telExScore)).append("元 ")
							.append(r.state == 1 ? "已完成" : "处理中").append("</p>");
					n++;
				}
			}
			b.append(n == 0 ? "<p>暂无优惠券</p>" : "");
		} else if ("chatRoom".equals(name)) {
			title = "聊天室";
			b.append("<p>").append(esc(u.nick)).append("</p>");
			for (Integer f : u.friends.keySet()) {
				b.append("<p>").append(esc(users.get(f).nick)).append("</p>");
			}
		}
		String can = Backend.json(m("canShare", share, "shareTitle", shareTitle, "shareIcon", "img/share.png"));
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title><script>"
				+ "function getCanShare(){if(window.js2Java&&js2Java.getCanShare)js2Java.getCanShare('" + can + "');}"
				+ "function audioStartPlay(){}</script></head><body><h3>" + esc(title) + "</h3>" + b + "</body></html>";
	}
}
