// Stand-in for the app's backend (not the real server): the /api/1403/<path> endpoints, written
// from the client's calls (NetManager callers) and the handler classes it parses replies into.
// Every reply is {"code": "e0000"|error, "data": ...}; callers hold the Store lock.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubserver.Store.Album;
import stubserver.Store.Chat;
import stubserver.Store.Clase;
import stubserver.Store.Discussion;
import stubserver.Store.FilterWord;
import stubserver.Store.Group;
import stubserver.Store.Invitation;
import stubserver.Store.Join;
import stubserver.Store.Kid;
import stubserver.Store.Leave;
import stubserver.Store.Measure;
import stubserver.Store.Media;
import stubserver.Store.Notice;
import stubserver.Store.Qa;
import stubserver.Store.School;
import stubserver.Store.User;

/**
 * Every reply is built from the shared Store s and the request alone; Api keeps no state of its
 * own besides the random source. handle picks a handler by path, and each handler returns an ok or
 * err map for BackendServer to serialize. Handlers mutate Store objects in place, so a change is
 * visible to the next request at once.
 */
final class Api {

	/**
	 * PAGE caps every paged list: albums, notices, discussions, Q&A and content. CHAT_PAGE caps
	 * one page of chat history. statuses doubles PAGE to 20 when the client asks for newer albums.
	 */
	private static final int PAGE = 10, CHAT_PAGE = 20;
	private static final String BASE = Store.BASE;

	private final Store s;
	private final BackendServer mServer;
	/**
	 * One SecureRandom serves both the six-digit SMS codes and the login tokens.
	 */
	private final SecureRandom mRandom = new SecureRandom();

	Api(Store store, BackendServer server) {
		s = store;
		mServer = server;
	}

	/** The reply for one request, or null for a path the stand-in does not know. */
	Map<String, Object> handle(Request r) {
		// Crash reports are taken before any signature check. Their fields are joined as one "key:
		// value" line each and kept as a single string.
		if (r.path.equals("app_log")) { // ACRA's crash report: a plain form, no KS-Sig
			StringBuilder b = new StringBuilder();
			r.params.forEach((k, v) -> b.append(k).append(": ").append(v).append('\n'));
			s.crashReports.add(b.toString());
			mServer.log("crash report received (" + r.params.size() + " fields)");
			return ok(null);
		}
		// Every other path needs the signature header, the auth paths included.
		if (r.sigHeader == null)
			return err("e1000");
		// When the header names a user, that user must exist and still hold a token. Without a
		// named user, u stays null and the request is checked against Signature.DEFAULT_KEY
		// instead of a token.
		Integer uid = Signature.userId(r.sigHeader);
		User u = null;
		if (uid != null) {
			u = s.users.get(uid);
			if (u == null || u.token == null) // unknown user, or logged out
				return err("e1000");
		}
		// Signature checks run only when the server has them switched on. With them off, any
		// header passes this step.
		if (mServer.checkSignatures() && !Signature.verify(r, u != null ? u.token : Signature.DEFAULT_KEY)) {
			mServer.log("KS-Sig mismatch on " + r.path + ": " + r.sigHeader);
			return err("e1000");
		}
		// These four paths answer whether or not a user was named.
		switch (r.path) {
			case "auth/register": return register(r);
			case "auth/token": return token(r);
			case "auth/login": return login(r);
			case "current_version": return currentVersion(r);
			// A copy of the params is stored, so later changes to the request map do not reach the
			// stored stats.
			case "app_stats": s.appStats.add(new HashMap<>(r.params)); return ok(null);
			default: break;
		}
		// Past this point a user is required. A known path without one gets e1006; an unknown path
		// gets null.
		if (u == null)
			return isKnown(r.path) ? err("e1006") : null;
		// Several paths share one handler that reads on GET and writes on POST.
		boolean post = r.method.equals("POST");
		switch (r.path) {
			// Clearing the token logs out every session of this user. Later requests naming him
			// fail with e1000 until auth/token or auth/login issues a new token.
			case "auth/logout": u.token = null; return ok(null);
			case "profile/set_password": return setPassword(r, u);
			case "profile":
				// Only a POST that carries name renames. Either way the reply is the account
				// without its token.
				if (post && r.params.containsKey("name"))
					u.name = r.get("name");
				return ok(account(u, false));
			case "profile/settings": return settings(r, u);
			case "profile/avatar": return avatar(r, u);
			case "profile/publish_scope": return ok(s.publishScopes);
			// profile/weight always stores and lists type "weight" with weight-shaped keys.
			// profile/measurable takes its type from the request and defaults to weight.
			case "profile/weight": return measures(r, u, "weight", true);
			case "profile/measurable": return measures(r, u, r.get("type", "weight"), false);
			case "profile/leave": return leaves(r, u, post);
			case "profile/delete_leave": return deleteLeave(r, u);
			case "kids": return kid(r, u);
			case "kids/set_avatar": return kidAvatar(r, u);
			case "kids/unconfirmed": return unconfirmed(u);
			case "kids/confirmed": return confirmed(r, u);
			case "kids/invite": return invite(r, u);
			case "class/kids": return classKids(u);
			case "school/search": return searchSchools(r);
			case "school/invited_schools": return invitedSchools(r, u);
			case "school/classes": return schoolClasses(r);
			case "school/register": return joinClass(r, u);
			case "school/request": s.schoolRequests.add(new HashMap<>(r.params)); return ok(null);
			case "statuses": return statuses(r, u, false);
			case "public/statuses": return statuses(r, u, true);
			case "album/upload": return upload(r, u);
			case "album/publish_new": return publish(r, u);
			case "album/media/delete": return deleteMedia(r, u);
			case "album/set_kid": return collect(r, u);
			case "album/discussions": return mediaDiscussions(r, u, post);
			case "share/album": return share(r);
			case "messages": return notices(r, u);
			case "messages/refresh": return noticeCounters(u);
			case "messages/discussions": return noticeDiscussions(r, u, post);
			case "chat_groups": return chatGroups(r, u);
			case "chat_groups/info": return groupInfo(r, u);
			case "chat_groups/chats": return post ? postChat(r, u) : chats(r, u);
			// The four filter and approval paths are for teachers only, as s.isTeacher decides;
			// anyone else gets e1006.
			case "chat_groups/approve": return s.isTeacher(u) ? approve(r, u) : err("e1006");
			case "chat_groups/filter_word": return s.isTeacher(u) ? addFilterWord(r, u) : err("e1006");
			case "chat_groups/filter_words": return s.isTeacher(u) ? filterWords(u) : err("e1006");
			case "chat_groups/del_filterword": return s.isTeacher(u) ? delFilterWord(r, u) : err("e1006");
			case "qa": return post ? askQa(r, u) : qaList(r, u);
			case "qa/search": return searchQa(r);
			case "qa/replies": return replies(r, u, post);
			case "cp": return cp(r);
			case "cp/add_pv": return addPv(r);
			case "cameras": return cameras(u);
			default: return null;
		}
	}

	/**
	 * The match is by prefix, so a path such as "profile/other" counts as known. An anonymous
	 * caller gets e1006 for it, while a logged-in caller falls through the second switch and gets
	 * null.
	 */
	private static boolean isKnown(String path) {
		return path.startsWith("profile") || path.startsWith("kids") || path.startsWith("school/") || path.startsWith("album/")
				|| path.startsWith("messages") || path.startsWith("chat_groups") || path.startsWith("qa") || path.startsWith("cp")
				|| path.equals("auth/logout") || path.equals("class/kids") || path.equals("statuses")
				|| path.equals("public/statuses") || path.equals("share/album") || path.equals("cameras");
	}

	// ---------------------------------------------------------------- auth

	private Map<String, Object> register(Request r) {
		String mobile = r.get("mobile", "");
		// A mobile must be exactly 11 digits starting with 1, for example "13800000000".
		if (!mobile.matches("1\\d{10}"))
			return err("e2000");
		User u = s.userByMobile(mobile);
		// With rp=1 (password reset), the account must exist and already have a password. Without
		// rp, a mobile whose account has a password is refused with e2001. An account made by
		// auth/token that has no password yet may register again.
		boolean reset = "1".equals(r.get("rp"));
		if (reset && (u == null || u.password == null))
			return err("e2000");
		if (!reset && u != null && u.password != null)
			return err("e2001");
		// The code is zero-padded to six digits, so 42 gives "000042". It replaces any earlier
		// code for that mobile.
		String code = String.format("%06d", mRandom.nextInt(1000000));
		s.codes.put(mobile, code);
		mServer.rememberCode(mobile, code);
		mServer.log("SMS code for " + mobile + ": " + code);
		return ok(null);
	}

	private Map<String, Object> token(Request r) {
		String mobile = r.get("mobile", "");
		// A code is good for one use: it is removed on success, so a second token call with the
		// same code gets e2002.
		String want = s.codes.get(mobile);
		if (want == null || !want.equals(r.get("code", "")))
			return err("e2002");
		s.codes.remove(mobile);
		User u = s.userByMobile(mobile);
		// The first successful code check creates the account, with no password.
		if (u == null) {
			u = new User();
			u.user_id = s.newUserId();
			u.mobile = mobile;
			s.users.put(u.user_id, u);
		}
		// An existing token is kept, so other sessions of the same user stay valid.
		if (u.token == null)
			u.token = newToken();
		return ok(account(u, true));
	}

	private Map<String, Object> login(Request r) {
		String mobile = r.get("mobile", ""), password = r.get("password", "");
		// Missing fields give e1008. An unknown mobile, or an account without a password, gives
		// e1009. A wrong password gives e2004.
		if (mobile.isEmpty() || password.isEmpty())
			return err("e1008");
		User u = s.userByMobile(mobile);
		if (u == null || u.password == null)
			return err("e1009");
		if (!u.password.equals(password))
			return err("e2004");
		if (u.token == null)
			u.token = newToken();
		return ok(account(u, true));
	}

	private Map<String, Object> setPassword(Request r, User u) {
		// The password must be non-empty. The name changes only when the request carries one. The
		// reply includes the token, as after a login.
		if (r.get("password", "").isEmpty())
			return err("e1008");
		u.password = r.get("password");
		if (r.params.containsKey("name"))
			u.name = r.get("name");
		return ok(account(u, true));
	}

	private String newToken() {
		// Sixteen random bytes become 32 lowercase hex characters.
		byte[] b = new byte[16];
		mRandom.nextBytes(b);
		StringBuilder t = new StringBuilder();
		for (byte x : b)
			t.append(String.format("%02x", x));
		return t.toString();
	}

	private Map<String, Object> currentVersion(Request r) {
		// s.version supplies latest, message and force. A client at or past latest gets e1007. A
		// client at "1.2" against latest "1.10" compares 2 with 10, so it is offered the update.
		String latest = s.version.get("latest").getAsString();
		if (compareVersions(r.get("ver", "0"), latest) >= 0)
			return err("e1007"); // no newer version
		return ok(obj("message", s.version.get("message").getAsString(), "url", BASE + "/files/gen/kidsapp-" + latest + ".apk",
				"force", s.version.get("force").getAsBoolean()));
	}

	/**
	 * Versions are compared part by part as numbers, and a missing part counts as 0. So "1.2"
	 * equals "1.2.0" and "1.9" is below "1.10".
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static int part(String[] v, int i) {
		try {
			// Non-digits are stripped from each part, so "3beta" counts as 3. A part with no
			// digits at all becomes "", which fails to parse and counts as 0.
			return i < v.length ? Integer.parseInt(v[i].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- profile

	private Map<String, Object> settings(Request r, User u) {
		// Only the switches present in the request change. A present switch with no number falls
		// back to 1.
		if (r.params.containsKey("group_chat_push_sw"))
			u.group_chat_push_sw = (int) r.num("group_chat_push_sw", 1);
		if (r.params.containsKey("kid_chat_push_sw"))
			u.kid_chat_push_sw = (int) r.num("kid_chat_push_sw", 1);
		return ok(settingsJson(u));
	}

	private Map<String, Object> avatar(Request r, User u) {
		// The file comes from the multipart part "avatar". The reply is the url the upload was
		// stored under.
		byte[] file = r.files.get("avatar");
		if (file == null)
			return err("e1008");
		u.avatar_url = s.putUpload(file);
		return ok(obj("url", u.avatar_url));
	}

	/** profile/weight and profile/measurable: a kid's records of one type, optionally of month y/m. */
	private Map<String, Object> measures(Request r, User u, String type, boolean weightShape) {
		// This check recurs across handlers: an unknown kid gives e1004, and a caller who is not
		// one of the kid's parents gives e1005.
		Kid k = s.kids.get(r.num("kid_id", -1));
		if (k == null)
			return err("e1004");
		if (!k.parents.containsKey(u.user_id))
			return err("e1005");
		// The value is read from "value", falling back to "weight", so callers of either path are
		// served.
		String value = r.get("value", r.get("weight", ""));
		// A POST with an empty value only lists. A value that does not parse as a float gives
		// e1008, and nothing is stored.
		if (r.method.equals("POST") && !value.isEmpty()) {
			Measure m = new Measure();
			m.kid_id = k.kid_id;
			m.type = type;
			try {
				m.value = Float.parseFloat(value);
			} catch (NumberFormatException e) {
				return err("e1008");
			}
			m.date = (int) r.num("date", Store.now());
			s.measures.add(m);
		}
		long y = r.num("y", 0), mon = r.num("m", 0);
		List<Object> out = new ArrayList<>();
		for (Measure m : s.measures) {
			if (m.kid_id != k.kid_id || !m.type.equals(type))
				continue;
			// The month filter applies only when both y and m are positive. Dates are read in the
			// server's default time zone, so with y=0 every record of the type is listed.
			if (y > 0 && mon > 0) {
				java.time.LocalDate d = java.time.Instant.ofEpochSecond(m.date).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
				if (d.getYear() != y || d.getMonthValue() != mon)
					continue;
			}
			out.add(weightShape ? obj("weight", m.value, "weight_date", m.date, "kid_id", m.kid_id)
					: obj("value", m.value, "measure_date", m.date, "kid_id", m.kid_id));
		}
		return ok(out);
	}

	/**
	 * profile/leave: GET a kid's leave days in one class (clase_id), optionally of month y/m;
	 * POST a leave on the day of date (seconds), stored as that day's first second.
	 */
	private Map<String, Object> leaves(Request r, User u, boolean post) {
		Kid k = s.kids.get(r.num("kid_id", -1));
		if (k == null)
			return err("e1004");
		if (!k.parents.containsKey(u.user_id))
			return err("e1005");
		// Leaves are kept per class; a request without clase_id uses class 0.
		long classId = r.num("clase_id", 0);
		if (post) {
			if (!r.params.containsKey("date"))
				return err("e1008");
			java.time.ZoneId zone = java.time.ZoneId.systemDefault();
			// The date is cut to local midnight, in epoch seconds. A date at 15:30 on some day is
			// stored as 00:00 of that day, so two posts on the same day compare equal.
			int day = (int) java.time.Instant.ofEpochSecond(r.num("date", 0)).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond();
			// Posting the same kid, class and day again returns the existing leave rather than
			// adding a second one.
			for (Leave l : s.leaves)
				if (l.kid_id == k.kid_id && l.clase_id == classId && l.leave_date == day)
					return ok(leaveJson(l));
			Leave l = new Leave();
			l.leave_id = s.newLeaveId();
			l.kid_id = k.kid_id;
			l.clase_id = classId;
			l.leave_date = day;
			s.leaves.add(l);
			return ok(leaveJson(l));
		}
		long y = r.num("y", 0), mon = r.num("m", 0);
		List<Object> out = new ArrayList<>();
		for (Leave l : s.leaves) {
			if (l.kid_id != k.kid_id || l.clase_id != classId)
				continue;
			java.time.LocalDate d = java.time.Instant.ofEpochSecond(l.leave_date).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
			if (y > 0 && mon > 0 && (d.getYear() != y || d.getMonthValue() != mon))
				continue;
			out.add(leaveJson(l));
		}
		return ok(out);
	}

	private Map<String, Object> deleteLeave(Request r, User u) {
		long id = r.num("leave_id", -1);
		// A leave is removed only when the caller is a parent of its kid. An unknown id and a
		// leave of someone else's kid both give e1007.
		boolean removed = s.leaves.removeIf(l -> l.leave_id == id && s.kids.get(l.kid_id).parents.containsKey(u.user_id));
		return removed ? ok(null) : err("e1007");
	}

	private static Map<String, Object> leaveJson(Leave l) {
		return obj("leave_id", l.leave_id, "leave_date", l.leave_date, "kid_id", l.kid_id, "clase_id", l.clase_id);
	}

	// ---------------------------------------------------------------- kids

	private Map<String, Object> kid(Request r, User u) {
		// birth is checked first, so a malformed birth changes nothing, not even on create.
		if (r.params.containsKey("birth") && !isBirth(r.get("birth")))
			return err("e1008");
		Kid k;
		// A non-empty kid_id means update. Otherwise a new kid is made, with the caller as parent
		// under the given role, which may be empty.
		if (!r.get("kid_id", "").isEmpty()) { // update
			k = s.kids.get(r.num("kid_id", -1));
			if (k == null)
				return err("e1004");
			if (!k.parents.containsKey(u.user_id))
				return err("e1005");
		} else { // create
			if (r.get("name", "").isEmpty())
				return err("e1008");
			k = new Kid();
			k.kid_id = s.newKidId();
			s.kids.put(k.kid_id, k);
			k.parents.put(u.user_id, r.get("role", ""));
			// A create may invite a second parent at once. The mobile is not format-checked here,
			// unlike in kids/invite.
			if (!r.get("invite_mobile", "").isEmpty())
				newInvitation(k, u, r.get("invite_mobile"), r.get("invite_role", ""));
		}
		// Each field keeps its current value when the request leaves it out, since r.get falls
		// back to the old value.
		k.name = r.get("name", k.name);
		k.nick = r.get("nick", k.nick);
		if (r.params.containsKey("birth"))
			k.birth = birthDate(r.get("birth"));
		k.gender = r.get("gender", k.gender);
		k.ethnic = r.get("ethnic", k.ethnic);
		k.health = r.get("health", k.health);
		// The caller's role is replaced only by a non-empty one.
		if (!r.get("role", "").isEmpty())
			k.parents.put(u.user_id, r.get("role"));
		return ok(childJson(k, u));
	}

	/** birth as CreateChildActivity sends it ("2014-3-5") or as KidInfoActivity does ("2014年3月5日"). */
	private static boolean isBirth(String birth) {
		return birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}|\\d{4}年\\d{1,2}月\\d{1,2}日");
	}

	/** A birth in either form sent, stored as a date is: zero-padded yyyy-MM-dd. */
	private static String birthDate(String birth) {
		// Splitting on runs of non-digits turns "2014年3月5日" into 2014, 3, 5; the trailing 日 leaves
		// no empty part. The result is "2014-03-05". isBirth guarantees the three numbers exist.
		String[] p = birth.split("\\D+");
		return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/**
	 * Each call adds a new invitation with its own confirm_id. The handlers treat state 0 as
	 * pending, 1 as accepted and 2 as declined.
	 */
	private Invitation newInvitation(Kid k, User inviter, String mobile, String role) {
		Invitation inv = new Invitation();
		inv.confirm_id = s.newConfirmId();
		inv.kid_id = k.kid_id;
		inv.inviter = inviter.user_id;
		inv.mobile = mobile;
		inv.role = role;
		s.invitations.add(inv);
		return inv;
	}

	private Map<String, Object> kidAvatar(Request r, User u) {
		Kid k = s.kids.get(r.num("kid_id", -1));
		if (k == null)
			return err("e1004");
		if (!k.parents.containsKey(u.user_id))
			return err("e1005");
		byte[] file = r.files.get("image");
		if (file == null)
			return err("e1008");
		k.avatar_url = s.putUpload(file);
		return ok(obj("url", k.avatar_url));
	}

	private Map<String, Object> unconfirmed(User u) {
		List<Object> out = new ArrayList<>();
		for (Invitation inv : s.invitations) {
			// Only pending invitations addressed to the caller's own mobile are listed.
			if (inv.state != 0 || !inv.mobile.equals(u.mobile))
				continue;
			Kid k = s.kids.get(inv.kid_id);
			User from = s.users.get(inv.inviter);
			// initiator_role is the inviter's current role for the kid, or "" if he is no longer
			// its parent.
			out.add(obj("confirm_id", inv.confirm_id, "initiator_role", k.parents.getOrDefault(from.user_id, ""), "kid_name", k.name,
					"initiator_name", from.name, "kid_avatar", k.avatar_url));
		}
		return ok(out);
	}

	/** confirm_ids = "<confirm_id>|1,<confirm_id>|0": 1 accepts, 0 declines; replies the accepted kids. */
	private Map<String, Object> confirmed(Request r, User u) {
		List<Object> out = new ArrayList<>();
		for (String item : r.get("confirm_ids", "").split(",")) {
			// Items without exactly one "|" are skipped. The id is compared as text, so "07" does
			// not match confirm_id 7.
			String[] p = item.trim().split("\\|");
			if (p.length != 2)
				continue;
			for (Invitation inv : s.invitations) {
				if (String.valueOf(inv.confirm_id).equals(p[0]) && inv.state == 0 && inv.mobile.equals(u.mobile)) {
					// Any answer other than "1" declines. Accepting adds the caller as a parent
					// with the role the inviter chose.
					inv.state = "1".equals(p[1]) ? 1 : 2;
					Kid k = s.kids.get(inv.kid_id);
					if (inv.state == 1) {
						k.parents.put(u.user_id, inv.role);
						out.add(childJson(k, u));
					}
				}
			}
		}
		return ok(out);
	}

	private Map<String, Object> invite(Request r, User u) {
		Kid k = s.kids.get(r.num("kid_id", -1));
		if (k == null)
			return err("e1004");
		if (!k.parents.containsKey(u.user_id))
			return err("e1005");
		String mobile = r.get("invite_mobile", "");
		// The invited mobile must look like a mobile number, as in register; otherwise the reply
		// is e2000.
		if (!mobile.matches("1\\d{10}"))
			return err("e2000");
		Invitation inv = newInvitation(k, u, mobile, r.get("invite_role", ""));
		return ok(pendingParentJson(inv));
	}

	private Map<String, Object> classKids(User u) {
		List<Object> out = new ArrayList<>();
		// Every confirmed join into any class s.classesOf gives for the caller is listed. A kid
		// with several such joins appears once per join.
		Set<Long> mine = s.classesOf(u.user_id);
		for (Join j : s.joins) {
			if (j.unconfirm || !mine.contains(j.class_id))
				continue;
			Kid k = s.kids.get(j.kid_id);
			out.add(obj("id", k.kid_id, "name", k.name, "avatar", k.avatar_url));
		}
		return ok(out);
	}

	// ---------------------------------------------------------------- schools

	private Map<String, Object> searchSchools(Request r) {
		String q = r.get("q", "").trim();
		List<Object> out = new ArrayList<>();
		// The query is matched as a plain substring in name, abbr, town or street. An empty query
		// lists every school.
		for (School sc : s.schools.values())
			if (q.isEmpty() || sc.name.contains(q) || sc.abbr.contains(q) || sc.town.contains(q) || sc.street.contains(q))
				out.add(schoolJson(sc));
		return ok(out);
	}

	private Map<String, Object> invitedSchools(Request r, User u) {
		// The mobile defaults to the caller's own, but the request may name another.
		String mobile = r.get("mobile", u.mobile);
		List<Object> out = new ArrayList<>();
		for (School sc : s.schools.values())
			if (sc.invited_mobiles.contains(mobile))
				out.add(schoolJson(sc));
		return ok(out);
	}

	private Map<String, Object> schoolClasses(Request r) {
		School sc = s.schools.get(r.num("school_id", -1));
		// An unknown school and a school with no classes both give e1007.
		if (sc == null || sc.classes.isEmpty())
			return err("e1007");
		List<Object> out = new ArrayList<>();
		for (Clase c : sc.classes)
			out.add(obj("clase_id", c.clase_id, "name", c.name));
		return ok(out);
	}

	/** Puts a kid in a class. The stand-in has no teacher to approve it, so it is confirmed at once. */
	private Map<String, Object> joinClass(Request r, User u) {
		Clase c = s.classes.get(r.num("class_id", -1));
		if (c == null)
			return err("e1007");
		Kid k = s.kids.get(r.num("kid_id", -1));
		if (k == null)
			return err("e1004");
		if (!k.parents.containsKey(u.user_id))
			return err("e1005");
		// A second request for the same kid and class returns the existing join unchanged.
		for (Join j : s.joins)
			if (j.kid_id == k.kid_id && j.class_id == c.clase_id)
				return ok(joinJson(j));
		Join j = new Join();
		j.kid_id = k.kid_id;
		j.class_id = c.clase_id;
		s.joins.add(j);
		return ok(joinJson(j));
	}

	// ---------------------------------------------------------------- albums

	/** statuses: published albums of the user's family; public/statuses: public albums of his classes. */
	private Map<String, Object> statuses(Request r, User u, boolean wall) {
		// Only published albums (status 1) with at least one media not deleted are listed.
		Set<Integer> family = s.familyOf(u.user_id);
		Set<Long> mine = s.classesOf(u.user_id);
		long newer = r.num("album_new", 0), older = r.num("album_old", 0);
		List<Album> list = new ArrayList<>();
		for (Album a : s.albums.values()) {
			if (a.status != 1 || live(a).isEmpty())
				continue;
			// The public wall shows public albums of the caller's classes. The private feed shows
			// albums whose owner s.familyOf lists for the caller.
			boolean visible = wall ? "public".equals(a.scope) && mine.contains(a.clase_id) : family.contains(a.user_id);
			// album_new keeps ids above it and album_old keeps ids below it; both may be given
			// together.
			if (!visible || (newer > 0 && a.g_album_id <= newer) || (older > 0 && a.g_album_id >= older))
				continue;
			list.add(a);
		}
		// Newest first. With visible ids 1 to 30 and album_new=5, the page is ids 30 down to 11,
		// that is 2 * PAGE.
		list.sort(Comparator.comparingInt((Album a) -> a.g_album_id).reversed());
		List<Object> out = new ArrayList<>();
		for (Album a : list.subList(0, Math.min(list.size(), newer > 0 ? 2 * PAGE : PAGE)))
			out.add(albumJson(a, u, wall ? "public" : "private"));
		return ok(out);
	}

	/** One media of an album; the album is found or made by (user, client_album_id). */
	private Map<String, Object> upload(Request r, User u) {
		byte[] file = r.files.get("file");
		if (file == null)
			return err("e1008");
		// A TreeSet, so a new album goes to the caller's lowest class id. A caller with no class
		// gets e2024.
		Set<Long> mine = new TreeSet<>(s.classesOf(u.user_id));
		if (mine.isEmpty())
			return err("e2024");
		int clientAlbum = (int) r.num("client_album_id", 0), clientMedia = (int) r.num("client_media_id", 0);
		String type = r.get("type", "photo");
		Album a = null;
		// The album is found by the uploader's own client_album_id, so every media of one album
		// may arrive in separate requests. Title, text, scope and date are taken only from the
		// request that creates it. It stays unpublished until album/publish_new.
		for (Album x : s.albums.values())
			if (x.user_id == u.user_id && x.client_album_id == clientAlbum)
				a = x;
		if (a == null) {
			a = new Album();
			a.g_album_id = s.newAlbumId();
			a.user_id = u.user_id;
			a.client_album_id = clientAlbum;
			a.type = "video".equals(type) ? "video_album" : "photo_album";
			a.title = r.get("title", "");
			a.text = r.get("text", "");
			a.scope = r.get("scope", "public");
			a.created_at = (int) r.num("client_created_at", Store.now());
			a.clase_id = mine.iterator().next();
			s.albums.put(a.g_album_id, a);
		}
		Media m = null;
		// Uploading the same client_media_id again returns the stored media and discards the new
		// file. A deleted media is not matched, so uploading it again makes a new one.
		for (Media x : live(a))
			if (x.client_media_id == clientMedia)
				m = x;
		if (m == null) {
			m = new Media();
			m.g_media_id = s.newMediaId();
			m.g_album_id = a.g_album_id;
			m.client_media_id = clientMedia;
			m.type = type;
			m.url = s.putUpload(file);
			if ("video".equals(type))
				m.cover_url = BASE + "/files/gen/cover-" + m.g_media_id + ".png";
			a.media.add(m);
		}
		return ok(mediaJson(m, a, u));
	}

	private Map<String, Object> publish(Request r, User u) {
		// Only the owner may publish; anyone else gets e1006. Publishing only sets status 1 and
		// does not check for media.
		Album a = s.albums.get((int) r.num("g_album_id", -1));
		if (a == null)
			return err("e1007");
		if (a.user_id != u.user_id)
			return err("e1006");
		a.status = 1;
		return ok(albumJson(a, u, "private"));
	}

	private Map<String, Object> deleteMedia(Request r, User u) {
		Media m = s.findMedia((int) r.num("g_media_id", -1));
		if (m == null)
			return err("e1007");
		if (s.albums.get(m.g_album_id).user_id != u.user_id)
			return err("e1006");
		// Media are only marked deleted. live() then drops them from listings, counts and the
		// upload match.
		m.deleted = true;
		return ok(null);
	}

	/** Copies a media into a new private album of the caller. */
	private Map<String, Object> collect(Request r, User u) {
		Media m = s.findMedia((int) r.num("g_media_id", -1));
		if (m == null)
			return err("e1007");
		Album from = s.albums.get(m.g_album_id);
		// e2016 when the caller already owns this media or a copy of it, so collecting twice
		// fails.
		for (Album a : s.albums.values())
			for (Media x : live(a))
				if (a.user_id == u.user_id && (x == m || x.copied_from == m.g_media_id))
					return err("e2016");
		Album a = new Album();
		a.g_album_id = s.newAlbumId();
		a.user_id = u.user_id;
		a.type = "video".equals(m.type) ? "video_album" : "photo_album";
		a.title = from.title;
		a.text = from.text;
		a.scope = "private";
		a.status = 1;
		a.created_at = Store.now();
		a.clase_id = from.clase_id;
		// The copy shares url and cover with the original but gets new ids. It sits alone in a
		// published private album, and copied_from links it back to the original.
		Media c = new Media();
		c.g_media_id = s.newMediaId();
		c.g_album_id = a.g_album_id;
		c.client_media_id = 1;
		c.type = m.type;
		c.url = m.url;
		c.cover_url = m.cover_url;
		c.copied_from = m.g_media_id;
		a.media.add(c);
		s.albums.put(a.g_album_id, a);
		return ok(albumJson(a, u, "private"));
	}

	/** Oldest first; a page holds the items after discussion_id (-1 = from the start). */
	private Map<String, Object> mediaDiscussions(Request r, User u, boolean post) {
		Media m = s.findMedia((int) r.num("g_media_id", -1));
		if (m == null)
			return err("e1007");
		if (post)
			return addDiscussion(m.discussions, r, u);
		long after = r.num("discussion_id", -1);
		List<Object> list = new ArrayList<>();
		// Items stay in insertion order, and the page holds at most PAGE items; total always
		// counts every discussion.
		for (Discussion d : m.discussions)
			if (d.discussion_id > after && list.size() < PAGE)
				list.add(discussionJson(d));
		return ok(obj("list", list, "total", m.discussions.size()));
	}

	/**
	 * Used for both media and notice discussions. Empty content gives e1008. The reply holds only
	 * the new item, with the new total.
	 */
	private Map<String, Object> addDiscussion(List<Discussion> to, Request r, User u) {
		String text = r.get("content", "");
		if (text.isEmpty())
			return err("e1008");
		Discussion d = new Discussion();
		d.discussion_id = s.newDiscussionId();
		d.user_id = u.user_id;
		d.text = text;
		d.created_at = Store.now();
		to.add(d);
		List<Object> list = new ArrayList<>();
		list.add(discussionJson(d));
		return ok(obj("list", list, "total", to.size()));
	}

	private Map<String, Object> share(Request r) {
		Album a = s.albums.get((int) r.num("album_id", -1));
		if (a == null || a.status != 1)
			return err("e1007");
		// The share id is kept per album and site, so the same pair always gets the same id. A new
		// id counts the shares made so far: the first share of album 7 gives "S1A7". Only
		// published albums can be shared.
		String id = s.shares.computeIfAbsent(a.g_album_id + "|" + r.get("site", ""), k -> "S" + (s.shares.size() + 1) + "A" + a.g_album_id);
		return ok(obj("share_id", id));
	}

	// ---------------------------------------------------------------- notices

	private List<Notice> noticesFor(User u) {
		List<Notice> out = new ArrayList<>();
		// A notice with class_id 0 goes to everyone; any other goes to members of that class only.
		for (Notice n : s.notices.values())
			if (n.class_id == 0 || s.classesOf(u.user_id).contains(n.class_id))
				out.add(n);
		out.sort(Comparator.comparingLong((Notice n) -> n.g_message_id).reversed());
		return out;
	}

	/** Newest first; new=<id> gives the newer ones, old=<id> the page before. Opening a notice's page counts as read. */
	private Map<String, Object> notices(Request r, User u) {
		long newer = r.num("new", 0), older = r.num("old", 0);
		List<Object> out = new ArrayList<>();
		for (Notice n : noticesFor(u)) {
			// Items past the first PAGE are skipped rather than ending the loop, so the page is
			// the newest PAGE items that pass the filters.
			if ((newer > 0 && n.g_message_id <= newer) || (older > 0 && n.g_message_id >= older) || out.size() >= PAGE)
				continue;
			out.add(noticeJson(n, u));
		}
		return ok(out);
	}

	private Map<String, Object> noticeCounters(User u) {
		List<Object> out = new ArrayList<>();
		// Every visible notice gets counters, with no paging.
		for (Notice n : noticesFor(u))
			out.add(obj("message_id", n.g_message_id, "reads", n.readers.size(), "unreads", unreads(n), "discussions",
					n.discussions.size()));
		return ok(out);
	}

	/** Newest first; a page holds the items before discussion_id (absent = newest page). */
	private Map<String, Object> noticeDiscussions(Request r, User u, boolean post) {
		Notice n = s.notices.get(r.num("message_id", -1));
		// A notice outside the caller's view answers as if unknown, with e1007.
		if (n == null || !noticesFor(u).contains(n))
			return err("e1007");
		if (post)
			return addDiscussion(n.discussions, r, u);
		long before = r.num("discussion_id", Long.MAX_VALUE);
		List<Object> list = new ArrayList<>();
		// Discussions are stored oldest first, so walking from the end yields newest first. With
		// no discussion_id the bound is Long.MAX_VALUE and the page starts at the newest.
		for (int i = n.discussions.size() - 1; i >= 0 && list.size() < PAGE; i--)
			if (n.discussions.get(i).discussion_id < before)
				list.add(discussionJson(n.discussions.get(i)));
		return ok(obj("list", list, "total", n.discussions.size()));
	}

	private int unreads(Notice n) {
		int unread = 0;
		// Unread counts recipients that s.recipientsOf gives for the notice and that are not yet
		// among its readers.
		for (User x : s.recipientsOf(n))
			if (!n.readers.contains(x.user_id))
				unread++;
		return unread;
	}

	// ---------------------------------------------------------------- chat groups

	private Map<String, Object> chatGroups(Request r, User u) {
		List<Object> out = new ArrayList<>();
		for (Group g : s.groups.values()) {
			if (!s.isMember(u, g))
				continue;
			// A cg_<id> param overrides the read mark stored for that group. Only chats after the
			// mark from other senders count, so the user's own messages never do.
			long mark = r.num("cg_" + g.g_cgroup_id, u.readMarks.getOrDefault(g.g_cgroup_id, 0));
			int unread = 0;
			for (Chat c : g.chats)
				if (c.g_chat_id > mark && c.sender_id != u.user_id)
					unread++;
			out.add(obj("g_cgroup_id", g.g_cgroup_id, "title", g.title, "avatar", g.avatar, "unread", unread, "version", g.version,
					"p2p", g.p2p, "class_id", g.class_id));
		}
		// The list is wrapped once more under "data" inside the reply's data.
		return ok(obj("data", out));
	}

	private Map<String, Object> groupInfo(Request r, User u) {
		Group g = s.groups.get(r.num("cgroup_id", -1));
		if (g == null)
			return err("e2014");
		// Non-members get the info too, with removed set to 1; only an unknown group gives e2014.
		return ok(obj("p2p", g.p2p, "class_id", g.class_id, "disabled", 0, "removed", s.isMember(u, g) ? 0 : 1, "title", g.title,
				"group_info", g.group_info, "avatar_url", g.avatar));
	}

	/** Oldest first; new=<id> gives what came after it (new=0 the latest page), old=<id> the page before it. */
	private Map<String, Object> chats(Request r, User u) {
		Group g = s.groups.get(r.num("cgroup_id", -1));
		if (g == null)
			return err("e2014");
		if (!s.isMember(u, g))
			return err("e2015");
		// Having an old param at all picks backward paging, whatever its value.
		boolean isOld = r.params.containsKey("old");
		long cursor = r.num(isOld ? "old" : "new", 0);
		List<Chat> picked = new ArrayList<>();
		for (Chat c : g.chats)
			if (isOld ? c.g_chat_id < cursor : c.g_chat_id > cursor)
				picked.add(c);
		// Only the last CHAT_PAGE matches are kept. With chats 1 to 50, new=0 gives 31 to 50,
		// old=31 gives 11 to 30, and new=45 gives 46 to 50.
		picked = picked.subList(Math.max(0, picked.size() - CHAT_PAGE), picked.size());
		List<Object> out = new ArrayList<>();
		for (Chat c : picked)
			out.add(chatJson(c, g));
		// Reading forward moves the stored read mark to the last chat shown. max keeps it from
		// going back. Reading older pages leaves it alone.
		if (!isOld && !picked.isEmpty())
			u.readMarks.merge(g.g_cgroup_id, picked.get(picked.size() - 1).g_chat_id, Math::max);
		return ok(out);
	}

	/** A text (message) or an image (multipart part "image"); pushed to the other members' sockets. */
	private Map<String, Object> postChat(Request r, User u) {
		Group g = s.groups.get(r.num("cgroup_id", -1));
		if (g == null)
			return err("e2014");
		if (!s.isMember(u, g))
			return err("e2015");
		byte[] image = r.files.get("image");
		// A chat needs an image, a non-empty message, or both.
		if (image == null && r.get("message", "").isEmpty())
			return err("e1008");
		Chat c = new Chat();
		c.g_chat_id = s.newChatId();
		c.cg_id = g.g_cgroup_id;
		c.sender_id = u.user_id;
		c.sender = u.name;
		c.avatar_url = u.avatar_url;
		c.created_at = Store.now();
		c.text = r.get("message", "");
		if (image != null) {
			c.type = 1;
			c.image_url = s.putUpload(image);
			// The thumbnail url is the image url plus a size suffix. Width and height come from
			// Generated.imageSize on the uploaded bytes.
			c.thumb_url = c.image_url + "_200.jpg";
			int[] size = Generated.imageSize(image);
			c.width = size[0];
			c.height = size[1];
		}
		List<User> members = s.membersOf(g);
		// A filter word counts only when its owner is a member of this group. The first word found
		// in the text flags the chat, which is still stored and pushed with its alert. An image
		// with no text is never flagged.
		for (FilterWord w : s.filterWords) {
			boolean ownerInGroup = members.stream().anyMatch(m -> m.user_id == w.user_id);
			if (ownerInGroup && !c.text.isEmpty() && c.text.contains(w.name)) {
				c.filtered = true;
				c.alert = "消息含有过滤词“" + w.name + "”，等待审核";
				break;
			}
		}
		g.chats.add(c);
		// The sender's own message counts as read for him.
		u.readMarks.merge(g.g_cgroup_id, c.g_chat_id, Math::max);
		List<Object> batch = new ArrayList<>();
		batch.add(chatJson(c, g));
		String frame = mServer.toJson(obj("group_chat", batch));
		// The same one-chat frame is pushed to each member except the sender.
		for (User m : members)
			if (m.user_id != u.user_id)
				mServer.push(m.user_id, frame);
		return ok(chatJson(c, g));
	}

	private Map<String, Object> approve(Request r, User u) {
		Group g = s.groups.get(r.num("cgroup_id", -1));
		if (g == null)
			return err("e2014");
		if (!s.isMember(u, g))
			return err("e2015");
		for (Chat c : g.chats) {
			// Approval clears the flag and alert of the matching chat. An id not in this group
			// gives e1007.
			if (c.g_chat_id == r.num("g_chat_id", -1)) {
				c.filtered = false;
				c.alert = "";
				return ok(null);
			}
		}
		return err("e1007");
	}

	private Map<String, Object> addFilterWord(Request r, User u) {
		// Words are kept per teacher and trimmed. The same word twice for one teacher gives e2026.
		String name = r.get("name", "").trim();
		if (name.isEmpty())
			return err("e1008");
		for (FilterWord w : s.filterWords)
			if (w.user_id == u.user_id && w.name.equals(name))
				return err("e2026");
		FilterWord w = new FilterWord();
		w.filter_word_id = s.newFilterId();
		w.user_id = u.user_id;
		w.name = name;
		s.filterWords.add(w);
		return ok(obj("filter_word_id", w.filter_word_id, "name", w.name));
	}

	private Map<String, Object> filterWords(User u) {
		List<Object> out = new ArrayList<>();
		for (FilterWord w : s.filterWords)
			if (w.user_id == u.user_id)
				out.add(obj("filter_word_id", w.filter_word_id, "name", w.name));
		return ok(out);
	}

	private Map<String, Object> delFilterWord(Request r, User u) {
		long id = r.num("filter_word_id", -1);
		// Only the caller's own words can be removed; any other id gives e1007.
		boolean removed = s.filterWords.removeIf(w -> w.user_id == u.user_id && w.filter_word_id == id);
		return removed ? ok(null) : err("e1007");
	}

	// ---------------------------------------------------------------- Q&A

	/** Newest first, the page after last_id (0 = newest); owned=1 gives the caller's own questions. */
	private Map<String, Object> qaList(Request r, User u) {
		long last = r.num("last_id", 0);
		boolean owned = "1".equals(r.get("owned"));
		List<Object> out = new ArrayList<>();
		// Replies are kept inside their question rather than in s.qas, so only questions are
		// listed. last_id 0 starts at the newest.
		for (Qa q : qasNewestFirst())
			if ((!owned || q.post_by_id == u.user_id) && (last <= 0 || q.qa_post_id < last) && out.size() < PAGE)
				out.add(qaJson(q));
		return ok(out);
	}

	private Map<String, Object> askQa(Request r, User u) {
		// A question needs a title or a text; empty both gives e1008.
		if (r.get("title", "").isEmpty() && r.get("text", "").isEmpty())
			return err("e1008");
		Qa q = new Qa();
		q.qa_post_id = s.newQaId();
		q.post_by_id = u.user_id;
		q.post_by = u.name;
		q.avatar_url = u.avatar_url;
		q.title = r.get("title", "");
		q.text = r.get("text", "");
		q.updated_at = Store.now();
		// The kid's birth and gender are copied only when the caller is its parent; otherwise they
		// stay unset.
		Kid k = s.kids.get(r.num("kid_id", -1));
		if (k != null && k.parents.containsKey(u.user_id)) {
			q.birth = k.birth;
			q.gender = k.gender;
		}
		s.qas.put(q.qa_post_id, q);
		return ok(qaJson(q));
	}

	private Map<String, Object> searchQa(Request r) {
		String q = r.get("q", "").trim();
		long page = r.num("p", 0);
		List<Qa> hits = new ArrayList<>();
		for (Qa x : qasNewestFirst())
			if (!q.isEmpty() && (x.title.contains(q) || x.text.contains(q)))
				hits.add(x);
		List<Object> out = new ArrayList<>();
		// p counts pages from 0, so p=2 starts at hit 20. A negative p gives no hits, and an empty
		// query matches nothing.
		for (int i = (int) (page * PAGE); i >= 0 && i < hits.size() && out.size() < PAGE; i++)
			out.add(qaJson(hits.get(i)));
		return ok(out);
	}

	/** GET: the question and page p of its replies (oldest first); POST: the question and the new reply. */
	private Map<String, Object> replies(Request r, User u, boolean post) {
		Qa q = s.qas.get(r.num("qa_post_id", -1));
		if (q == null)
			return err("e1007");
		List<Object> out = new ArrayList<>();
		if (post) {
			if (r.get("text", "").isEmpty())
				return err("e1008");
			Qa reply = new Qa();
			reply.qa_post_id = s.newQaId();
			reply.post_by_id = u.user_id;
			reply.post_by = u.name;
			reply.avatar_url = u.avatar_url;
			reply.text = r.get("text");
			reply.updated_at = Store.now();
			q.replies.add(reply);
			out.add(qaJson(reply));
		} else {
			long page = r.num("p", 0);
			// Replies are stored oldest first, and page p starts at reply p * PAGE.
			for (int i = (int) (page * PAGE); i >= 0 && i < q.replies.size() && out.size() < PAGE; i++)
				out.add(qaJson(q.replies.get(i)));
		}
		return ok(obj("question", qaJson(q), "replies", out));
	}

	private List<Qa> qasNewestFirst() {
		List<Qa> all = new ArrayList<>(s.qas.values());
		all.sort(Comparator.comparingLong((Qa q) -> q.qa_post_id).reversed());
		return all;
	}

	// ---------------------------------------------------------------- content, cameras

	private static String cpKey(String type) {
		// Each content type names its own id field. Any other type gives null, and the caller
		// answers e1008.
		switch (type) {
			case "issue": return "cp_issue_id";
			case "esr_homework": return "cp_esr_homework_id";
			case "media_album": return "cp_media_album_id";
			default: return null;
		}
	}

	/** Seeded content of one type, newest (highest id) first, the page after last_id. */
	private Map<String, Object> cp(Request r) {
		String type = r.get("type", "");
		String key = cpKey(type);
		if (key == null || !s.cp.has(type))
			return err("e1008");
		String category = r.get("category", ""), mediaType = r.get("media_type", "all");
		long last = r.num("last_id", 0);
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.cp.getAsJsonArray(type)) {
			JsonObject o = e.getAsJsonObject();
			// Items lacking a category field pass any category filter; the same holds for
			// media_type.
			if (!category.isEmpty() && o.has("category") && !category.equals(o.get("category").getAsString()))
				continue;
			if (!"all".equals(mediaType) && o.has("media_type") && !mediaType.equals(o.get("media_type").getAsString()))
				continue;
			if (last > 0 && o.get(key).getAsLong() >= last)
				continue;
			list.add(o);
		}
		list.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
		JsonArray out = new JsonArray();
		// After sorting newest first, the page keeps the first PAGE items.
		list.stream().limit(PAGE).forEach(out::add);
		return ok(out);
	}

	private Map<String, Object> addPv(Request r) {
		String key = cpKey(r.get("type", ""));
		if (key == null || !s.cp.has(r.get("type")))
			return err("e1008");
		for (JsonElement e : s.cp.getAsJsonArray(r.get("type"))) {
			JsonObject o = e.getAsJsonObject();
			if (o.get(key).getAsLong() == r.num("id", -1)) {
				// The count is written into the seeded JSON in place, so later cp replies show it
				// too. An item without a count starts from 0.
				int count = o.has("attendences") ? o.get("attendences").getAsInt() : 0;
				o.addProperty("attendences", count + 1);
				return ok(o);
			}
		}
		return err("e1007");
	}

	/** Cameras of the schools (class_id 0) and classes the user's kids are in, by school then class. */
	private Map<String, Object> cameras(User u) {
		Set<Long> mine = s.classesOf(u.user_id);
		Set<Long> schools = new TreeSet<>();
		// A camera with class_id 0 belongs to a whole school and shows to anyone with a kid in one
		// of its classes.
		for (long c : mine)
			schools.add(s.classes.get(c).school_id);
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : s.cameras) {
			JsonObject o = e.getAsJsonObject();
			long classId = o.get("class_id").getAsLong();
			if (classId == 0 ? schools.contains(o.get("school_id").getAsLong()) : mine.contains(classId))
				list.add(o);
		}
		list.sort(Comparator.comparingLong((JsonObject o) -> o.get("school_id").getAsLong())
				.thenComparingLong(o -> o.get("class_id").getAsLong()));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return ok(out);
	}

	// ---------------------------------------------------------------- JSON shapes

	static Map<String, Object> ok(Object data) {
		// A null data leaves the data key out altogether. A LinkedHashMap keeps code ahead of data
		// in the output.
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", "e0000");
		if (data != null)
			m.put("data", data);
		return m;
	}

	static Map<String, Object> err(String code) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		return m;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		// Arguments alternate key, value. An odd count makes kv[i + 1] throw.
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Map<String, Object> settingsJson(User u) {
		return obj("group_chat_push_sw", u.group_chat_push_sw, "kid_chat_push_sw", u.kid_chat_push_sw);
	}

	/** Account: with token only in the replies that log in. */
	private Map<String, Object> account(User u, boolean withToken) {
		List<Kid> mine = s.kidsOf(u.user_id);
		List<Object> kids = new ArrayList<>();
		for (Kid k : mine)
			kids.add(childJson(k, u));
		// role is the caller's role for his first kid, or "" when he has no kids.
		Map<String, Object> m = obj("user_id", u.user_id, "mobile", u.mobile, "name", u.name, "avatar_url", u.avatar_url, "role",
				mine.isEmpty() ? "" : mine.get(0).parents.get(u.user_id), "settings", settingsJson(u), "kids", kids);
		if (withToken)
			m.put("token", u.token);
		return m;
	}

	/** Children, as seen by parent u: his role, the kid's classes (schools) and parents (accounts). */
	private Map<String, Object> childJson(Kid k, User u) {
		List<Object> schools = new ArrayList<>();
		for (Join j : s.joins)
			if (j.kid_id == k.kid_id)
				schools.add(joinJson(j));
		List<Object> parents = new ArrayList<>();
		// Confirmed parents come first with unconfirm false, then pending invitations with
		// unconfirm true.
		k.parents.forEach((id, role) -> {
			User p = s.users.get(id);
			parents.add(obj("kid_id", k.kid_id, "mobile", p.mobile, "name", p.name, "role", role, "unconfirm", false));
		});
		for (Invitation inv : s.invitations)
			if (inv.kid_id == k.kid_id && inv.state == 0)
				parents.add(pendingParentJson(inv));
		return obj("kid_id", k.kid_id, "user_id", u.user_id, "name", k.name, "nick", k.nick, "birth", k.birth, "gender", k.gender,
				"role", k.parents.get(u.user_id), "ethnic", k.ethnic, "avatar_url", k.avatar_url, "health", k.health, "schools", schools,
				"accounts", parents);
	}

	private Map<String, Object> pendingParentJson(Invitation inv) {
		User p = s.userByMobile(inv.mobile);
		// The name is "" while no account has the invited mobile.
		return obj("kid_id", inv.kid_id, "mobile", inv.mobile, "name", p == null ? "" : p.name, "role", inv.role, "unconfirm", true);
	}

	private Map<String, Object> schoolJson(School sc) {
		return obj("school_id", sc.school_id, "name", sc.name, "school_log", sc.school_log, "town", sc.town, "street", sc.street,
				"abbr", sc.abbr);
	}

	private Map<String, Object> joinJson(Join j) {
		Clase c = s.classes.get(j.class_id);
		// schoolJson returns a new map, so adding the join's fields changes no other reply.
		Map<String, Object> m = schoolJson(s.schools.get(c.school_id));
		m.put("kid_id", j.kid_id);
		m.put("unconfirm", j.unconfirm);
		m.put("class_id", c.clase_id);
		m.put("class_name", c.name);
		return m;
	}

	private static List<Media> live(Album a) {
		List<Media> out = new ArrayList<>();
		for (Media m : a.media)
			if (!m.deleted)
				out.add(m);
		return out;
	}

	/** client_* ids mean something only to the uploader, so others get 0. */
	private Map<String, Object> albumJson(Album a, User viewer, String owned) {
		// Media counts and the discussion total cover live media only.
		boolean own = a.user_id == viewer.user_id;
		List<Object> media = new ArrayList<>();
		int discussions = 0;
		for (Media m : live(a)) {
			media.add(mediaJson(m, a, viewer));
			discussions += m.discussions.size();
		}
		return obj("g_album_id", a.g_album_id, "client_album_id", own ? a.client_album_id : 0, "type", a.type, "title", a.title,
				"text", a.text, "created_at", a.created_at, "clase_id", a.clase_id, "numbers", media.size(), "total_discussions",
				discussions, "owned", owned, "status", a.status, "scope", a.scope, "data", media);
	}

	private Map<String, Object> mediaJson(Media m, Album a, User viewer) {
		boolean own = a.user_id == viewer.user_id;
		// pickable is true only for other users' media, which they may collect into their own
		// album. status is always 1.
		return obj("g_album_id", a.g_album_id, "client_album_id", own ? a.client_album_id : 0, "g_media_id", m.g_media_id,
				"client_media_id", own ? m.client_media_id : 0, "url", m.url, "pickable", !own, "discussions", m.discussions.size(),
				"cover_url", m.cover_url, "type", m.type, "status", 1);
	}

	private Map<String, Object> discussionJson(Discussion d) {
		User w = s.users.get(d.user_id);
		return obj("discussion_id", d.discussion_id, "name", w.name, "avatar", w.avatar_url, "text", d.text, "created_at",
				d.created_at, "flag", false);
	}

	/** The page's url names the reader (u=), so that opening it marks the notice read for him (BackendServer.page). */
	private Map<String, Object> noticeJson(Notice n, User u) {
		return obj("g_message_id", n.g_message_id, "title", n.title, "summary", n.summary, "url",
				BASE + "/pages/notice/" + n.g_message_id + "?u=" + u.user_id,
				"image_url", n.image_url, "image_w", n.image_w, "image_h", n.image_h, "read", n.readers.size(), "unread", unreads(n),
				"discussions", n.discussions.size(), "publish_time", n.publish_time);
	}

	private Map<String, Object> chatJson(Chat c, Group g) {
		// local_id and status are always 0. The image object is added only for image chats (type
		// 1).
		Map<String, Object> m = obj("g_chat_id", c.g_chat_id, "sender", c.sender, "sender_id", c.sender_id, "cg_id", c.cg_id,
				"avatar_url", c.avatar_url, "created_at", c.created_at, "text", c.text, "type", c.type, "local_id", 0, "status", 0,
				"class_id", g.class_id, "p2p", g.p2p, "filtered", c.filtered, "alert", c.alert);
		if (c.type == 1)
			m.put("image", obj("g_chat_id", c.g_chat_id, "url", c.image_url, "thumb_url", c.thumb_url, "width", c.width, "height",
					c.height));
		return m;
	}

	private Map<String, Object> qaJson(Qa q) {
		// counter is the reply count, sent as a string.
		return obj("qa_post_id", q.qa_post_id, "title", q.title, "text", q.text, "birth", q.birth, "gender", q.gender, "updated_at",
				q.updated_at, "post_by", q.post_by, "avatar_url", q.avatar_url, "counter", String.valueOf(q.replies.size()),
				"post_by_id", q.post_by_id);
	}
}
