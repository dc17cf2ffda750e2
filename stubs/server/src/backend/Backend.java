// Stand-in of the app's backend (its real server is not to be had): the HTTP API under /api/ that
// the app calls, and the pictures under http://images.example/, over the JDK's HttpServer with its
// data in memory, seeded from stubs/server/seed.json. The app reaches it through the JVM proxy
// setting, so requests arrive with their original host and path.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps every record in memory and answers each request by dispatching on the first two path
 * segments under /api/. Replies are either a JSON envelope, a plain string or a 404. Requests
 * whose Host starts with images.example are served from the images map instead.
 */
public class Backend {

    // ---- data -------------------------------------------------------------------------------

    public static class User {
        /**
         * A type of "1" marks a company owner and "2" a buyer, as register sets it. The authstatus
         * value "1" means certified. Buyers registered here keep a null city_id.
         */
        public String uid, type, mobilephone, password, name, city_id, authstatus = "0";
        // buyer profile
        String gender = "1", requirement = "", companyname = "", position = "";
    }

    public static class Company {
        /**
         * Keyed in Backend.companies by user_id, the owner's uid, not by id. Most API calls that
         * name a company pass the owner's uid.
         */
        public String id, user_id, name, city_id, addtress = "", introduce = "", telphone = "", mobilephone = "";
        public String latitude = "", longitude = "", type = "1", is_advertiser = "0";
        public List<Map<String, String>> partner = new ArrayList<>();
        public List<String> pics = new ArrayList<>();
        public List<String> mainBusinessType = new ArrayList<>(); // business type ids
        public List<Map<String, String>> products = new ArrayList<>();
    }

    static class Comment {
        String id, company_uid, user_id, content;
        long create_at;
    }

    /**
     * Gson builds this through its no-argument constructor, so a list or map missing from the seed
     * JSON stays empty instead of null.
     */
    static class Seed {
        List<User> users = new ArrayList<>();
        List<Company> companies = new ArrayList<>();
        Map<String, String> businessTypes = new LinkedHashMap<>(); // id -> name
        List<String[]> favorites = new ArrayList<>(); // [buyer uid, company uid]
        List<Comment> comments = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Company> companies = new LinkedHashMap<>(); // by owner uid
    final Map<String, String> businessTypes = new LinkedHashMap<>();
    /**
     * Each entry is one buyer–company pair joined by a bar, such as "1001|1005". The set keeps
     * pairs unique, so adding an existing favourite changes nothing.
     */
    public final Set<String> favorites = new LinkedHashSet<>(); // buyerUid + "|" + companyUid
    final List<Comment> comments = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    final Set<String> authApplications = new LinkedHashSet<>();
    /**
     * Holds one pending code per phone. A new request replaces the old code, and useSmsCode
     * removes it once it matches.
     */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // by phone, as an SMS would bring them
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /**
     * One counter hands out ids for users, companies, comments, products, partners and new
     * business types, so no two objects created in one run share an id.
     */
    private int nextId = 1000;
    private HttpServer server;

    public Backend(Path seedFile) throws IOException {
        Seed seed = gson.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) users.put(u.uid, u);
        for (Company c : seed.companies) companies.put(c.user_id, c);
        businessTypes.putAll(seed.businessTypes);
        // Seed favourites are [buyer uid, company uid] arrays and are turned into the same
        // bar-joined key that favorite() builds.
        for (String[] f : seed.favorites) favorites.add(f[0] + "|" + f[1]);
        comments.addAll(seed.comments);
        Path imageDir = seedFile.resolveSibling("images");
        if (Files.isDirectory(imageDir)) {
            try (var files = Files.list(imageDir)) {
                // The cast turns the stream's iterator method into an Iterable so a for-each loop
                // can read each file. The try block closes the directory stream.
                for (Path p : (Iterable<Path>) files::iterator) images.put("seed/" + p.getFileName(), Files.readAllBytes(p));
            }
        }
    }

    /** Starts on 127.0.0.1 at the given port (0: any free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        // A backlog of 0 lets the system choose it. The single context at "/" receives every path,
        // so handle() does all the routing.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Arguments are optional and positional: the seed file first, then the port. Without
        // arguments the server reads stubs/server/seed.json and listens on 8000.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8000;
        Backend backend = new Backend(Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json"));
        System.out.println("backend listening on 127.0.0.1:" + backend.start(port));
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getRawPath();
            // The Host header may carry a port, such as "images.example:80", which startsWith
            // still matches. The leading slash is cut so "/seed/a.png" finds the key "seed/a.png".
            if (host != null && host.startsWith("images.example")) {
                byte[] image = images.get(path.substring(1));
                if (image == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "image/png", image);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            // The path "/api/company/getDetail/uid/12" leaves segments [company, getDetail, uid,
            // 12]. The first two give the action "company/getDetail" and the rest pair up as
            // uid=12. A trailing segment without a partner is ignored.
            String[] segments = path.substring(5).split("/");
            Map<String, String> params = new HashMap<>();
            for (int i = 2; i + 1 < segments.length; i += 2) params.put(decode(segments[i]), decode(segments[i + 1]));
            Map<String, Object> files = new HashMap<>();
            // Body fields are read after the path pairs, so a POST field with the same name
            // overrides the value taken from the path.
            if ("POST".equals(ex.getRequestMethod())) readBody(ex, params, files);
            String action = segments[0] + "/" + (segments.length > 1 ? segments[1] : "");
            System.out.println("backend: " + ex.getRequestMethod() + " " + action + " " + params.keySet());
            Object reply;
            // All reads and changes of the maps, the counter and the lists happen under the
            // Backend monitor, so only one request touches the data at a time.
            synchronized (this) {
                reply = dispatch(action, params, files);
            }
            // A fail() envelope is still an HTTP 200 with status "1" in its JSON. Only a null
            // reply, which means an unknown action, gives a 404.
            if (reply instanceof String text) {
                send(ex, 200, action.equals("h5/protocol") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            } else if (reply == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpExchange takes -1 to mean no body, while 0 would mean a chunked body of unknown
        // length. Writing the empty array afterwards adds nothing.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String decode(String s) {
        // A literal plus is escaped first, so it survives as "+" instead of turning into a space.
        // For example, "a+b%20c" decodes to "a+b c".
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Object> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            // Everything after "boundary=" is taken as the boundary, and each part delimiter is
            // "--" followed by it. The bytes are compared raw, in ISO-8859-1.
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                // The 2 skips the CRLF that ends the delimiter line. The closing "--boundary--"
                // finds no header end and no later delimiter, so the loop stops there.
                int headerStart = pos + boundary.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, boundary, headerStart);
                if (headerEnd < 0 || next < 0) break;
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                // The part's content runs from after the blank line to 2 bytes before the next
                // delimiter, which drops the CRLF that precedes that delimiter.
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = between(headers, "name=\"", "\"");
                // Parts with a filename are kept as raw bytes in files, such as the "file" part
                // that image/upload reads. Other parts become UTF-8 strings in params, and a later
                // part with the same name overwrites an earlier one.
                if (headers.contains("filename=\"")) files.put(name, content);
                else params.put(name, new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
        } else {
            // Form bodies use plain URLDecoder, so "+" becomes a space here, unlike decode(). A
            // pair without "=", such as "flag", maps to an empty string.
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start, String end) {
        int i = s.indexOf(start);
        if (i < 0) return "";
        int j = s.indexOf(end, i + start.length());
        return s.substring(i + start.length(), j);
    }

    /**
     * A plain byte-by-byte search that returns the first match at or after from. It returns -1
     * when the pattern no longer fits in the remaining data.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- API --------------------------------------------------------------------------------

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "0");
        reply.put("msg", "ok");
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "1");
        reply.put("msg", msg);
        return reply;
    }

    /**
     * Wraps a list as data.list, the shape that all the list endpoints share.
     */
    private static Map<String, Object> list(Object list) {
        return ok(Map.of("list", list));
    }

    /**
     * Returning null sends a 404. The getSmsMessage action returns the bare code as text, or an
     * empty string when no code is pending for that phone. A missing phone is looked up as "null"
     * and so gives an empty string too.
     */
    private Object dispatch(String action, Map<String, String> p, Map<String, Object> files) {
        switch (action) {
            case "index/changeCity": return homeData(p.get("id"), null);
            case "index/search": return homeData(p.get("cityid"), p.get("key"));
            case "index/searching": return searching(p.get("cityid"), p.get("key"));
            case "company/getDetail": return companyDetail(p.get("uid"));
            case "buyer/getDetail": return buyerDetail(p.get("uid"));
            case "user/login": return login(p.get("mobilephone"), p.get("password"));
            case "user/register": return register(p);
            case "user/changepwd": return changePassword(p);
            case "util/getSmsCode": return sendSmsCode(p.get("mobilephone"));
            case "util/getSmsMessage": return smsCodes.getOrDefault(String.valueOf(p.get("mobilephone")), "");
            case "h5/protocol": return AGREEMENT;
            case "favorite/add": return favorite(p.get("uid"), p.get("cid"), true);
            case "favorite/cancel": return favorite(p.get("uid"), p.get("cid"), false);
            case "favorite/getMyFavorList": return myFavorites(p.get("uid"));
            case "favorite/getFavorMeList": return favoritesOfMe(p.get("uid"));
            case "comment/add": return addComment(p.get("uid"), p.get("cid"), p.get("content"));
            case "comment/getCommentMeList": return commentsOn(p.get("uid"));
            case "comment/getMyCommentList": return commentsBy(p.get("uid"));
            case "feedback/add": return addFeedback(p);
            case "buyer/auth": return applyForCertification(p.get("uid"));
            case "buyer/doEdit": return editBuyer(p);
            case "company/doEdit": return editCompany(p);
            case "company/delBusiness": return deleteBusiness(p.get("uid"), p.get("bid"));
            case "image/upload": return upload((byte[]) files.get("file"));
            default: return null;
        }
    }

    /**
     * Sent with an HTML content type. handle() chooses text/html only for the h5/protocol action.
     */
    static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
            + "<h1>用户协议</h1><p>本协议是您与优品商城之间关于使用本平台服务的约定。</p>"
            + "<p>您应保证注册信息真实有效，并妥善保管账号和密码。</p>"
            + "<p>企业和采购商发布的信息应真实合法，平台有权删除违规信息。</p></body></html>";

    /**
     * A linear scan in insertion order that returns the first user with that phone.
     */
    private User userByPhone(String phone) {
        for (User u : users.values()) if (u.mobilephone.equals(phone)) return u;
        return null;
    }

    /**
     * The same uid is sent as id, uid and user_id. The token is random for each login and is not
     * stored, and no action here reads it back.
     */
    private Object login(String phone, String password) {
        User u = userByPhone(phone);
        if (u == null || !u.password.equals(password)) return fail("手机号或密码错误");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("id", u.uid);
        data.put("uid", u.uid);
        data.put("user_id", u.uid);
        data.put("type", u.type);
        data.put("token", Long.toHexString(random.nextLong()));
        data.put("name", u.name);
        data.put("mobilephone", u.mobilephone);
        data.put("city_id", u.city_id == null ? "" : u.city_id);
        data.put("authstatus", u.authstatus);
        return ok(data);
    }

    /** Takes the SMS code issued for the phone, once; false when it does not match. */
    private boolean useSmsCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    /**
     * The checks run in order: the phone must be unused, the password must be non-empty and
     * confirmed, and only then is the SMS code consumed. A failed password check therefore leaves
     * the code usable. Any type other than "1" registers a buyer.
     */
    private Object register(Map<String, String> p) {
        String phone = p.get("mobilephone");
        String password = p.getOrDefault("password", "");
        if (phone == null || userByPhone(phone) != null) return fail("该手机号已注册");
        if (password.isEmpty() || !password.equals(p.get("confirmpwd"))) return fail("密码有误");
        if (!useSmsCode(phone, p.get("mobilecode"))) return fail("验证码错误");
        User u = new User();
        u.uid = String.valueOf(nextId++);
        u.type = "1".equals(p.get("type")) ? "1" : "2";
        u.mobilephone = phone;
        u.password = password;
        u.name = p.getOrDefault("name", "");
        if ("1".equals(u.type)) {
            u.city_id = p.getOrDefault("cityid", "");
            // A company owner gets a Company at once, with the next id. A first registration at
            // 1000 therefore gives uid "1000" and company id "1001".
            Company c = new Company();
            c.id = String.valueOf(nextId++);
            c.user_id = u.uid;
            c.name = u.name;
            c.city_id = u.city_id;
            c.mobilephone = phone;
            companies.put(u.uid, c);
        } else {
            u.companyname = p.getOrDefault("companyname", "");
            u.position = p.getOrDefault("position", "");
            u.requirement = p.getOrDefault("requirement", "");
        }
        users.put(u.uid, u);
        return ok(null);
    }

    /**
     * String.valueOf turns a missing phone into "null", which matches no user. The call then fails
     * with "not registered" before any SMS code is looked up.
     */
    private Object changePassword(Map<String, String> p) {
        String phone = p.get("mobilephone");
        User u = userByPhone(String.valueOf(phone));
        String password = p.getOrDefault("newpwd", "");
        if (u == null) return fail("该手机号未注册");
        if (password.isEmpty() || !password.equals(p.get("confirmpwd"))) return fail("密码有误");
        if (!useSmsCode(phone, p.get("mobilecode"))) return fail("验证码错误");
        u.password = password;
        return ok(null);
    }

    /**
     * Only checks that both users exist, not that the first is a buyer. Cancelling a favourite
     * that does not exist still succeeds.
     */
    private Object favorite(String uid, String companyUid, boolean add) {
        User buyer = users.get(uid);
        if (buyer == null || !companies.containsKey(companyUid)) return fail("收藏失败");
        if (add) favorites.add(uid + "|" + companyUid);
        else favorites.remove(uid + "|" + companyUid);
        return ok(null);
    }

    /**
     * Lists the companies a buyer has favourited, in the order the favourites were added. Pairs
     * whose company no longer exists are skipped.
     */
    private Object myFavorites(String uid) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String f : favorites) {
            String[] pair = f.split("\\|");
            Company c = companies.get(pair[1]);
            if (pair[0].equals(uid) && c != null) {
                list.add(Map.of("id", c.id, "name", c.name, "longitude", c.longitude, "latitude", c.latitude, "user_id", c.user_id));
            }
        }
        return list(list);
    }

    /**
     * The reverse view: uid is a company owner, and the list holds the buyers who favourited it.
     * Buyers have no coordinates, so both fields are empty.
     */
    private Object favoritesOfMe(String uid) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String f : favorites) {
            String[] pair = f.split("\\|");
            User buyer = users.get(pair[0]);
            if (pair[1].equals(uid) && buyer != null) {
                list.add(Map.of("id", buyer.uid, "name", buyer.name, "longitude", "", "latitude", "", "user_id", buyer.uid));
            }
        }
        return list(list);
    }

    /**
     * create_at is stored in seconds since the epoch. commentJson multiplies it by 1000 to format
     * it.
     */
    private Object addComment(String uid, String companyUid, String content) {
        if (!users.containsKey(uid) || !companies.containsKey(companyUid) || content == null || content.isBlank()) {
            return fail("评论失败");
        }
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.company_uid = companyUid;
        c.user_id = uid;
        c.content = content;
        c.create_at = System.currentTimeMillis() / 1000;
        comments.add(c);
        return ok(null);
    }

    private Map<String, String> commentJson(Comment c) {
        Map<String, String> json = new LinkedHashMap<>();
        json.put("id", c.id);
        // company_id is the Company's own id, looked up from the owner uid that the comment
        // stores.
        json.put("company_id", companies.get(c.company_uid).id);
        json.put("user_id", c.user_id);
        json.put("create_at", String.valueOf(c.create_at));
        json.put("content", c.content);
        json.put("create_format", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.create_at * 1000)));
        return json;
    }

    /** Comments on one company, or by one user, grouped by commenter or by company. */
    private Object groupedComments(String uid, boolean onCompany) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Comment c : comments) {
            if (!uid.equals(onCompany ? c.company_uid : c.user_id)) continue;
            String key = onCompany ? c.user_id : c.company_uid;
            Map<String, Object> group = groups.get(key);
            if (group == null) {
                group = new LinkedHashMap<>();
                User user = users.get(key);
                // A commenter without a user record gets an empty name. For the by-user view, the
                // company of each comment has to exist.
                String name = onCompany ? (user == null ? "" : user.name) : companies.get(key).name;
                group.put("id", key);
                group.put("user_id", key);
                group.put("type", onCompany ? "2" : "1");
                group.put("name", name);
                group.put("nickname", name);
                group.put("comments", new ArrayList<Map<String, String>>());
                groups.put(key, group);
            }
            @SuppressWarnings("unchecked")
            List<Map<String, String>> list = (List<Map<String, String>>) group.get("comments");
            list.add(commentJson(c));
        }
        return list(new ArrayList<>(groups.values()));
    }

    /**
     * String.valueOf turns a missing uid into the string "null", so uid.equals in groupedComments
     * matches nothing instead of throwing.
     */
    private Object commentsOn(String companyUid) {
        return groupedComments(String.valueOf(companyUid), true);
    }

    private Object commentsBy(String uid) {
        return groupedComments(String.valueOf(uid), false);
    }

    private Object addFeedback(Map<String, String> p) {
        if (p.get("content") == null || p.get("content").isBlank()) return fail("反馈内容为空");
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("uid", p.get("uid"));
        // The content goes through decode() even after the form or path decoding, so escapes left
        // over from a double encoding are resolved. A literal "+" stays as it is.
        entry.put("content", decode(p.get("content")));
        entry.put("email", p.get("email"));
        feedback.add(entry);
        return ok(null);
    }

    /**
     * Only buyers can apply, and only once. Nothing here sets authstatus, so a second request gets
     * "already submitted" until something outside this code changes it.
     */
    private Object applyForCertification(String uid) {
        User u = users.get(uid);
        if (u == null || !"2".equals(u.type)) return fail("用户不存在");
        if ("1".equals(u.authstatus)) return fail("您已通过认证");
        if (!authApplications.add(uid)) return fail("已提交过申请，请等待审核");
        return ok(null);
    }

    /**
     * Only the fields present in the request change. A new mobilephone takes effect at once for
     * login and password resets, because both find users by phone.
     */
    private Object editBuyer(Map<String, String> p) {
        User u = users.get(p.get("uid"));
        if (u == null || !"2".equals(u.type)) return fail("用户不存在");
        if (p.containsKey("name")) u.name = p.get("name");
        if (p.containsKey("mobilephone")) u.mobilephone = p.get("mobilephone");
        if (p.containsKey("requirement")) u.requirement = p.get("requirement");
        if (p.containsKey("gender")) u.gender = decode(p.get("gender"));
        return ok(null);
    }

    /**
     * Reuses the id of a business type with exactly this name, or registers the name under a new
     * id from the shared counter.
     */
    private String businessTypeId(String name) {
        for (Map.Entry<String, String> e : businessTypes.entrySet()) if (e.getValue().equals(name)) return e.getKey();
        String id = String.valueOf(nextId++);
        businessTypes.put(id, name);
        return id;
    }

    /**
     * Fields apply in order and are not rolled back. If product_id names an unknown product, the
     * earlier changes stay and the call still fails.
     */
    private Object editCompany(Map<String, String> p) {
        Company c = companies.get(p.get("uid"));
        if (c == null) return fail("企业不存在");
        if (p.containsKey("name")) c.name = p.get("name");
        if (p.containsKey("addtress")) c.addtress = p.get("addtress");
        if (p.containsKey("introduce")) c.introduce = p.get("introduce");
        if (p.containsKey("mobilephone")) c.mobilephone = p.get("mobilephone");
        if (p.containsKey("businessTypes")) {
            // The business types arrive as a JSON array of {id, name} and replace the whole list.
            // For [{"id":"","name":"Steel"}], an existing "Steel" id is reused, otherwise a new
            // one is created. Known ids are kept as they are.
            List<Map<String, String>> types = gson.fromJson(decode(p.get("businessTypes")),
                    new TypeToken<List<Map<String, String>>>() {}.getType());
            c.mainBusinessType.clear();
            for (Map<String, String> type : types) {
                String id = type.get("id");
                c.mainBusinessType.add(id == null || id.isEmpty() || !businessTypes.containsKey(id) ? businessTypeId(type.get("name")) : id);
            }
        }
        if (p.containsKey("partner")) {
            // The partner list replaces the old one completely. Entries without an id get a new
            // one from the shared counter.
            c.partner = gson.fromJson(decode(p.get("partner")), new TypeToken<List<Map<String, String>>>() {}.getType());
            for (Map<String, String> partner : c.partner) {
                if (partner.get("id") == null || partner.get("id").isEmpty()) partner.put("id", String.valueOf(nextId++));
            }
        }
        if (p.containsKey("pics")) {
            // A comma-separated list that replaces the pictures, skipping empty entries. An empty
            // value therefore clears all of them.
            c.pics.clear();
            for (String pic : p.get("pics").split(",")) if (!pic.isEmpty()) c.pics.add(pic);
        }
        if (p.containsKey("product_id")) {
            Map<String, String> product = null;
            // A product_id of "0" appends a new product with an empty picture. Any other id edits
            // the matching product. Only the listed fields are then copied, when present.
            if ("0".equals(p.get("product_id"))) {
                product = new LinkedHashMap<>();
                product.put("id", String.valueOf(nextId++));
                product.put("pic", "");
                c.products.add(product);
            } else {
                for (Map<String, String> existing : c.products) if (existing.get("id").equals(p.get("product_id"))) product = existing;
                if (product == null) return fail("产品不存在");
            }
            for (String key : new String[] {"model", "price", "material", "standard", "pic"}) {
                if (p.containsKey(key)) product.put(key, p.get(key));
            }
        }
        return ok(null);
    }

    private Object deleteBusiness(String uid, String bid) {
        Company c = companies.get(uid);
        // Removes one occurrence of the id from this company's list only. The business type itself
        // stays in businessTypes.
        if (c == null || !c.mainBusinessType.remove(bid)) return fail("删除失败");
        return ok(null);
    }

    private Object upload(byte[] file) {
        if (file == null || file.length == 0) return fail("没有文件");
        // Checks bytes 1 to 3 for "PNG", the text inside the PNG signature. Any other file is
        // named .jpg, whatever its content.
        boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        String ext = png ? "png" : "jpg";
        // The stored path combines today's date and a random hex name. The fullPath on
        // images.example is served back by handle() from the same key.
        String path = new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/" + Long.toHexString(random.nextLong()) + "." + ext;
        images.put(path, file);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("name", "upload_pic");
        data.put("size", String.valueOf(file.length));
        data.put("ext", ext);
        data.put("path", path);
        data.put("fullPath", "http://images.example/" + path);
        return ok(data);
    }

    private Object sendSmsCode(String phone) {
        // Only 11-digit numbers starting with 1 are accepted, such as "13800000000". The code is
        // zero-padded, so 42 becomes "000042". It is printed and can also be fetched through
        // util/getSmsMessage.
        if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号有误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("backend: SMS code for " + phone + " is " + code);
        return ok(null);
    }

    private List<Company> companiesOf(String cityId) {
        List<Company> result = new ArrayList<>();
        // Compares with c.city_id.equals, so a null cityId matches no company instead of throwing.
        for (Company c : companies.values()) if (c.city_id.equals(cityId)) result.add(c);
        return result;
    }

    /**
     * Matches when the key is a substring of one of the company's business type names or product
     * models. An empty key matches any company that has at least one of them.
     */
    private boolean deals(Company c, String key) {
        for (String bid : c.mainBusinessType) if (businessTypes.getOrDefault(bid, "").contains(key)) return true;
        for (Map<String, String> product : c.products) if (product.getOrDefault("model", "").contains(key)) return true;
        return false;
    }

    /**
     * With a null key, as for changeCity, every company in the city is listed. Advertisers appear
     * both in companies and in recommends. Buyers in the city are listed whatever the key.
     */
    private Object homeData(String cityId, String key) {
        List<Map<String, String>> mapCompanies = new ArrayList<>();
        List<Map<String, String>> recommends = new ArrayList<>();
        for (Company c : companiesOf(cityId)) {
            if (key != null && !deals(c, key)) continue;
            mapCompanies.add(Map.of("id", c.id, "user_id", c.user_id, "name", c.name, "latitude", c.latitude,
                    "longitude", c.longitude, "type", c.type));
            if ("1".equals(c.is_advertiser)) {
                recommends.add(Map.of("id", c.id, "user_id", c.user_id, "name", c.name, "latitude", c.latitude,
                        "longitude", c.longitude, "is_advertiser", c.is_advertiser));
            }
        }
        List<Map<String, String>> buyers = new ArrayList<>();
        for (User u : users.values()) {
            if ("2".equals(u.type) && cityId.equals(u.city_id)) {
                buyers.add(Map.of("id", u.uid, "name", u.name, "mobilephone", u.mobilephone));
            }
        }
        return ok(Map.of("companies", mapCompanies, "recommends", recommends, "ouerBuyer", buyers));
    }

    /**
     * Collects the distinct business type ids of the city's companies in first-seen order. It
     * returns those whose name contains the key, and a null key returns none.
     */
    private Object searching(String cityId, String key) {
        Set<String> ids = new LinkedHashSet<>();
        for (Company c : companiesOf(cityId)) ids.addAll(c.mainBusinessType);
        List<Map<String, String>> keywords = new ArrayList<>();
        for (String bid : ids) {
            String name = businessTypes.get(bid);
            if (name != null && key != null && name.contains(key)) keywords.add(businessType(bid));
        }
        return ok(Map.of("keywords", keywords));
    }

    private Map<String, String> businessType(String bid) {
        return Map.of("id", bid, "name", businessTypes.get(bid), "is_hot", "1", "status", "1");
    }

    /**
     * Serialises the whole Company, then replaces mainBusinessType's ids with full entries and
     * forces type to "1". authstatus comes from the owner's user record, or "0" when there is
     * none.
     */
    private Object companyDetail(String uid) {
        Company c = companies.get(uid);
        if (c == null) return fail("企业不存在");
        JsonObject data = gson.toJsonTree(c).getAsJsonObject();
        List<Map<String, String>> types = new ArrayList<>();
        for (String bid : c.mainBusinessType) types.add(businessType(bid));
        data.add("mainBusinessType", gson.toJsonTree(types));
        User owner = users.get(uid);
        data.addProperty("type", "1");
        data.addProperty("authstatus", owner == null ? "0" : owner.authstatus);
        return ok(data);
    }

    /**
     * Only buyers have a detail here. A company owner's uid gets "user not found", just like an
     * unknown uid.
     */
    private Object buyerDetail(String uid) {
        User u = users.get(uid);
        if (u == null || !"2".equals(u.type)) return fail("用户不存在");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("id", u.uid);
        data.put("user_id", u.uid);
        data.put("name", u.name);
        data.put("nickname", u.name);
        data.put("gender", u.gender);
        data.put("mobilephone", u.mobilephone);
        data.put("requirement", u.requirement);
        data.put("city_id", u.city_id == null ? "" : u.city_id);
        data.put("type", "2");
        data.put("authstatus", u.authstatus);
        return ok(data);
    }
}
