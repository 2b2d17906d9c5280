// Stand-in for the app's backend (not the real server): the in-memory state of the stand-in,
// shaped after what the client sends and reads. Only what no client call can create (schools,
// classes, chat groups, teachers, notices, content, cameras, Q&A) is read from seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

	/** Host of every URL the stand-in hands out; the app's hosts file maps it here. */
	public static final String BASE = "http://backend.example";

	public static class User {
		public int user_id;
		public String mobile, name = "", avatar_url = "", password, token;
		public int group_chat_push_sw = 1, kid_chat_push_sw = 1;
		/** chat group id -> highest g_chat_id this user has fetched */
		public final Map<Long, Integer> readMarks = new HashMap<>();
	}

	public static class Kid {
		public long kid_id;
		public String name, nick, birth, gender, ethnic = "汉族", health = "", avatar_url = "";
		/** user_id -> role of that parent */
		public final Map<Integer, String> parents = new LinkedHashMap<>();
	}

	public static class Invitation {
		public int confirm_id, inviter;
		public long kid_id;
		public String mobile, role;
		public int state; // 0 pending, 1 accepted, 2 rejected
	}

	public static class School {
		public long school_id;
		public String name, abbr, town, street, school_log;
		public List<String> invited_mobiles = new ArrayList<>();
		public List<Clase> classes = new ArrayList<>();
	}

	public static class Clase {
		public long clase_id, school_id;
		public String name;
	}

	/** a kid's place in a class (school/register) */
	public static class Join {
		public long kid_id, class_id;
		public boolean unconfirm;
	}

	public static class Album {
		public int g_album_id, user_id, client_album_id, created_at, status;
		public long clase_id;
		public String type, title, text, scope;
		public final List<Media> media = new ArrayList<>();
	}

	public static class Media {
		public int g_media_id, g_album_id, client_media_id;
		public String type, url, cover_url;
		public boolean deleted;
		/** for a collected copy (album/set_kid): the media it was copied from */
		public int copied_from;
		public final List<Discussion> discussions = new ArrayList<>();
	}

	public static class Discussion {
		public int discussion_id, user_id, created_at;
		public String text;
	}

	public static class Notice {
		public long g_message_id, class_id;
		public String title, summary, body, image_url;
		public int image_w, image_h, publish_time;
		public final Set<Integer> readers = new HashSet<>();
		public final List<Discussion> discussions = new ArrayList<>();
	}

	public static class Group {
		public long g_cgroup_id, class_id;
		public int p2p, version;
		public String title, avatar, group_info;
		public final List<Chat> chats = new ArrayList<>();
	}

	public static class Chat {
		public int g_chat_id, sender_id, created_at, type, width, height;
		public long cg_id;
		public String sender, avatar_url, text, image_url, thumb_url, alert = "";
		public boolean filtered;
	}

	public static class FilterWord {
		public int filter_word_id, user_id;
		public String name;
	}

	public static class Qa {
		public long qa_post_id;
		public int post_by_id, updated_at;
		public String post_by, avatar_url = "", birth = "", gender = "", title = "", text = "";
		public final List<Qa> replies = new ArrayList<>();
	}

	public static class Measure {
		public long kid_id;
		public String type;
		public float value;
		public int date;
	}

	/** a day a kid is off from one class (profile/leave); leave_date is that day's first second */
	public static class Leave {
		public int leave_id, leave_date;
		public long kid_id, clase_id;
	}

	public static class StoredFile {
		public final byte[] data;
		public final String contentType;

		StoredFile(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}
	}

	// ---- state ----
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, String> codes = new HashMap<>(); // mobile -> pending SMS code
	public final Map<Long, Kid> kids = new LinkedHashMap<>();
	public final List<Invitation> invitations = new ArrayList<>();
	public final Map<Long, School> schools = new LinkedHashMap<>();
	public final Map<Long, Clase> classes = new LinkedHashMap<>();
	public final List<Join> joins = new ArrayList<>();
	public final Map<Integer, Album> albums = new LinkedHashMap<>();
	public final Map<Long, Notice> notices = new LinkedHashMap<>();
	public final Map<Long, Group> groups = new LinkedHashMap<>();
	public final List<FilterWord> filterWords = new ArrayList<>();
	/** mobile -> the class that teacher teaches (seeded: no client call makes a teacher) */
	public final Map<String, Long> teachers = new HashMap<>();
	public final Map<Long, Qa> qas = new LinkedHashMap<>();
	public final List<Measure> measures = new ArrayList<>();
	public final List<Leave> leaves = new ArrayList<>();
	public final Map<String, String> shares = new HashMap<>(); // album|site -> share_id
	public final Map<String, StoredFile> files = new HashMap<>(); // path under /files/ -> file
	public final List<Map<String, String>> schoolRequests = new ArrayList<>();
	public final List<Map<String, String>> appStats = new ArrayList<>();
	public final List<String> crashReports = new ArrayList<>();

	// seeded content served as written in seed.json
	public JsonObject version = new JsonObject();
	public JsonArray publishScopes = new JsonArray();
	public JsonObject cp = new JsonObject();
	public JsonArray cameras = new JsonArray();

	private int nextUser = 1001, nextKid = 501, nextConfirm = 1, nextAlbum = 1, nextMedia = 1,
			nextDiscussion = 1, nextChat = 1, nextFilter = 1, nextQa = 1000, nextFile = 1, nextLeave = 1;

	int newUserId() { return nextUser++; }
	long newKidId() { return nextKid++; }
	int newConfirmId() { return nextConfirm++; }
	int newAlbumId() { return nextAlbum++; }
	int newMediaId() { return nextMedia++; }
	int newDiscussionId() { return nextDiscussion++; }
	int newChatId() { return nextChat++; }
	int newFilterId() { return nextFilter++; }
	long newQaId() { return nextQa++; }
	int newLeaveId() { return nextLeave++; }

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Keeps an uploaded file; returns its URL (http://backend.example/files/up/<n>). */
	String putUpload(byte[] data) {
		String name = "up/" + (nextFile++);
		files.put(name, new StoredFile(data, Generated.sniff(data)));
		return BASE + "/files/" + name;
	}

	// ---- queries ----
	User userByMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile))
				return u;
		return null;
	}

	List<Kid> kidsOf(int userId) {
		List<Kid> out = new ArrayList<>();
		for (Kid k : kids.values())
			if (k.parents.containsKey(userId))
				out.add(k);
		return out;
	}

	/** classes a user belongs to: those of his kids' confirmed joins, and the class he teaches */
	Set<Long> classesOf(int userId) {
		Set<Long> out = new HashSet<>();
		User u = users.get(userId);
		if (u != null && isTeacher(u))
			out.add(teachers.get(u.mobile));
		for (Kid k : kidsOf(userId))
			for (Join j : joins)
				if (j.kid_id == k.kid_id && !j.unconfirm)
					out.add(j.class_id);
		return out;
	}

	/** the user and everyone who shares a kid with him */
	Set<Integer> familyOf(int userId) {
		Set<Integer> out = new HashSet<>();
		out.add(userId);
		for (Kid k : kidsOf(userId))
			out.addAll(k.parents.keySet());
		return out;
	}

	List<User> membersOf(Group g) {
		List<User> out = new ArrayList<>();
		for (User u : users.values())
			if (classesOf(u.user_id).contains(g.class_id))
				out.add(u);
		return out;
	}

	boolean isTeacher(User u) {
		return u.mobile != null && teachers.containsKey(u.mobile);
	}

	boolean isMember(User u, Group g) {
		return classesOf(u.user_id).contains(g.class_id);
	}

	List<User> recipientsOf(Notice n) {
		List<User> out = new ArrayList<>();
		for (User u : users.values())
			if (n.class_id == 0 || classesOf(u.user_id).contains(n.class_id))
				out.add(u);
		return out;
	}

	Media findMedia(int gMediaId) {
		for (Album a : albums.values())
			for (Media m : a.media)
				if (m.g_media_id == gMediaId && !m.deleted)
					return m;
		return null;
	}

	// ---- seed ----
	void loadSeed(Path file) throws IOException {
		JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
		version = seed.getAsJsonObject("version");
		publishScopes = seed.getAsJsonArray("publish_scopes");
		cp = seed.getAsJsonObject("cp");
		cameras = seed.getAsJsonArray("cameras");
		for (JsonElement e : seed.getAsJsonArray("schools")) {
			JsonObject o = e.getAsJsonObject();
			School s = new School();
			s.school_id = o.get("school_id").getAsLong();
			s.name = str(o, "name");
			s.abbr = str(o, "abbr");
			s.town = str(o, "town");
			s.street = str(o, "street");
			s.school_log = str(o, "school_log");
			if (o.has("invited_mobiles"))
				for (JsonElement m : o.getAsJsonArray("invited_mobiles"))
					s.invited_mobiles.add(m.getAsString());
			for (JsonElement ce : o.getAsJsonArray("classes")) {
				Clase c = new Clase();
				c.clase_id = ce.getAsJsonObject().get("clase_id").getAsLong();
				c.name = str(ce.getAsJsonObject(), "name");
				c.school_id = s.school_id;
				s.classes.add(c);
				classes.put(c.clase_id, c);
			}
			schools.put(s.school_id, s);
		}
		for (JsonElement e : seed.getAsJsonArray("chat_groups")) {
			JsonObject o = e.getAsJsonObject();
			Group g = new Group();
			g.g_cgroup_id = o.get("g_cgroup_id").getAsLong();
			g.class_id = o.get("class_id").getAsLong();
			g.p2p = o.get("p2p").getAsInt();
			g.title = str(o, "title");
			g.avatar = str(o, "avatar");
			g.group_info = str(o, "group_info");
			groups.put(g.g_cgroup_id, g);
		}
		for (JsonElement e : seed.getAsJsonArray("teachers"))
			teachers.put(str(e.getAsJsonObject(), "mobile"), e.getAsJsonObject().get("class_id").getAsLong());
		for (JsonElement e : seed.getAsJsonArray("notices")) {
			JsonObject o = e.getAsJsonObject();
			Notice n = new Notice();
			n.g_message_id = o.get("g_message_id").getAsLong();
			n.class_id = o.get("class_id").getAsLong();
			n.title = str(o, "title");
			n.summary = str(o, "summary");
			n.body = str(o, "body");
			n.image_url = str(o, "image_url");
			n.image_w = o.get("image_w").getAsInt();
			n.image_h = o.get("image_h").getAsInt();
			n.publish_time = o.get("publish_time").getAsInt();
			notices.put(n.g_message_id, n);
		}
		for (JsonElement e : seed.getAsJsonArray("qa")) {
			JsonObject o = e.getAsJsonObject();
			Qa q = seedQa(o);
			for (JsonElement r : o.getAsJsonArray("replies")) {
				Qa reply = seedQa(r.getAsJsonObject());
				reply.qa_post_id = newQaId();
				q.replies.add(reply);
			}
			qas.put(q.qa_post_id, q);
		}
	}

	private Qa seedQa(JsonObject o) {
		Qa q = new Qa();
		q.qa_post_id = o.has("qa_post_id") ? o.get("qa_post_id").getAsLong() : 0;
		q.post_by = str(o, "post_by");
		q.title = str(o, "title");
		q.text = str(o, "text");
		q.birth = str(o, "birth");
		q.gender = str(o, "gender");
		q.updated_at = o.get("updated_at").getAsInt();
		return q;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
