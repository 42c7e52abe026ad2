// Stand-in for the app's backend: the API of www.shipnews.example and www.shippingnews.example (/app/...,
// /android_version.txt, uploaded avatars), the image host 203.0.113.10 (any other GET answers placeholder.png)
// and the Weibo, WeChat and QQ user-info APIs the sign-in helpers call. State in memory, seeded from data.json.
package com.teltero.mcshippingnews.stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.toList;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teltero.mcshippingnews.model.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

public class StubServer {
    static final int PAGE = 10, COMMENT_PAGE = 20;
    static final String IMG_HOST = "http://203.0.113.10";
    static final ObjectMapper M = new ObjectMapper();

    /** The seed data file's shape; also the live state. */
    public static class Data {
        public List<News> news;
        public List<VideoType> videoTypes;
        public List<VideoInfo> videos;
        public List<AnalysisReport> reports;
        public Map<String, List<String>> reportImgs;
        public List<AuthorColumn> columns;
        public List<UserInfo> users;
        public List<ModelComment> comments;
        public List<int[]> likes; // [commentId, userInfoId]
        public List<UserFav> favs;
        public List<Indexhis> bdi;
        public List<BunkerParticular> bunker;
        public List<ScrollInfo> scroll;
        public List<AdvInfo> ads;
        public AndroidVersion version;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("HTTP " + code, null, false, false);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final byte[] placeholder;
    private final Random random = new Random();
    private Data d;
    private final Set<String> likes = new HashSet<>(); // "commentId/userInfoId"
    private final Map<String, byte[]> uploads = new HashMap<>(); // path -> uploaded bytes

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("placeholder.png")) {
            placeholder = in.readAllBytes();
        }
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void reset() {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            d = M.readValue(in, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        likes.clear();
        for (int[] l : d.likes) {
            likes.add(l[0] + "/" + l[1]);
        }
        uploads.clear();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            URI uri = ex.getRequestURI();
            byte[] body = ex.getRequestBody().readAllBytes();
            Object r;
            synchronized (this) {
                r = route(ex.getRequestMethod(), uri.getPath(), query(uri.getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                out = r instanceof byte[] ? (byte[]) r : M.writeValueAsBytes(r);
            }
            if (r instanceof byte[]) {
                type = "image/png";
            }
        } catch (Exception e) {
            status = e instanceof Fail ? ((Fail) e).code
                    : e instanceof IllegalArgumentException || e instanceof JsonProcessingException ? 400 : 500;
            if (status == 500) {
                e.printStackTrace();
            }
            out = ("{\"error\":" + status + "}").getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                q.put(decode(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : decode(p.substring(i + 1)));
            }
        }
        return q;
    }

    // The helpers encode their text values as forms do, so a '+' is a space and an escaped "%2B" a plus.
    static String decode(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body, String contentType)
            throws IOException {
        switch (path) {
            case "/android_version.txt":
                return d.version;
            case "/2/users/show.json": // Weibo
                String uid = signedIn(q, "uid");
                return map("name", "微博用户-" + uid, "profile_image_url", snsAvatar("weibo", uid));
            case "/sns/userinfo": // WeChat
                String openid = signedIn(q, "openid");
                return map("unionid", "union-" + openid, "nickname", "微信用户-" + openid,
                        "headimgurl", snsAvatar("weixin", openid));
            case "/user/get_user_info": // QQ
                openid = signedIn(q, "openid");
                return map("nickname", "QQ用户-" + openid, "figureurl", snsAvatar("qq", openid));
        }
        if (!path.startsWith("/app/")) {
            if (!"GET".equals(method)) {
                throw new Fail(404);
            }
            return uploads.getOrDefault(path, placeholder);
        }
        String[] seg = path.substring(5).split("/");
        final int pathId = seg.length > 1 ? Integer.parseInt(seg[1]) : 0;
        final int uid = num(q, "userInfoId", 0);
        switch (seg[0]) {
            // news, index page
            case "findNewsList":
                return news(0, null);
            case "findNewsListForLatest":
                return news(1, q.get("issueTime"));
            case "findNewsListForMore":
                return news(-1, q.get("issueTime"));
            case "updateNewsReadTotal":
                must(find(d.news, n -> n.id == pathId)).readTotal++;
                return ok();
            case "findIndexContent_2": {
                IndexContent c = new IndexContent();
                String latest = q.get("latestIssueTime");
                c.newsList = blank(latest) ? news(-1, q.get("moreIssueTime")) : news(1, latest);
                c.bdiList = newest(d.bdi, i -> i.date, i -> true);
                c.bunkerList = newest(d.bunker, b -> b.updateDate, b -> true);
                c.scrollList = d.scroll.stream().sorted(Comparator.comparingInt(s -> s.scrollFlag)).collect(toList());
                return c;
            }
            // columns
            case "findColumnList":
                return columns(num(q, "authorId", 0), 0, null);
            case "findColumnListForLatest":
                return columns(num(q, "authorId", 0), 1, q.get("updatedTime"));
            case "findColumnListForMore":
                return columns(num(q, "authorId", 0), -1, q.get("updatedTime"));
            case "findColumnById":
                return column(must(find(d.columns, c -> c.id == pathId)));
            case "updateColumnReadTotal":
                must(find(d.columns, c -> c.id == pathId)).readTotal++;
                return ok();
            // videos
            case "findVideoInfoList_2":
                return videos(num(q, "videoType", 0), 0, null);
            case "findVideoInfoListForLatest_2":
                return videos(num(q, "videoType", 0), 1, q.get("createdTime"));
            case "findVideoInfoListForMore_2":
                return videos(num(q, "videoType", 0), -1, q.get("createdTime"));
            case "findVideoInfoById":
                return video(must(find(d.videos, v -> v.id == pathId)));
            case "updatePlayTimes":
                must(find(d.videos, v -> v.id == pathId)).playTimes++;
                return ok();
            case "findVideoTypeList":
                return d.videoTypes.stream().sorted(Comparator.comparingInt(t -> t.no)).collect(toList());
            // reports
            case "findReportList":
                return feed(d.reports, r -> r.issueDate, r -> true, 0, null);
            case "findReportListForLatest":
                return feed(d.reports, r -> r.issueDate, r -> true, 1, q.get("issueDate"));
            case "findReportListForMore":
                return feed(d.reports, r -> r.issueDate, r -> true, -1, q.get("issueDate"));
            case "findReportById":
                return must(find(d.reports, r -> r.id == pathId));
            case "findReportImgList":
                return must(d.reportImgs.get(q.get("id")));
            // ads, search
            case "findAllAdvInfo": {
                List<AdvInfo> pub = newest(d.ads, a -> a.issueTime, a -> a.pubFlag == 1);
                return map("coverAdvInfo", find(pub, a -> a.coverFlag == 1), "advInfoList", pub);
            }
            case "search":
                return search(q.getOrDefault("words", "").trim());
            // comments and likes
            case "addModelCommentJson":
                return addComment(M.readValue(body, InparamModelComment.class));
            case "findCommentCountByModel":
                return map("count", onModel(q).size());
            case "findModelCommentInfoByModel": {
                List<ModelComment> all = onModel(q);
                return map("count", all.size(), "list", comments(all, q, uid));
            }
            case "findCommentListForMoreByModel": {
                String cur = q.get("createdTime");
                return comments(onModel(q).stream().filter(c -> blank(cur) || c.createdTime.compareTo(cur) < 0)
                        .collect(toList()), q, uid);
            }
            case "findModelCommentInfoByUser": {
                List<ModelComment> all = newest(d.comments, c -> c.createdTime, c -> c.userInfoId == uid);
                return map("count", all.size(), "list", comments(all, q, uid));
            }
            case "findToMeListByUserId": {
                int to = num(q, "toUserInfoId", 0);
                return comments(newest(d.comments, c -> c.createdTime, c -> c.toUserInfoId == to), q, to);
            }
            case "deleteModelCommentInfoById": {
                int id = num(q, "id", 0);
                ModelComment c = must(find(d.comments, x -> x.id == id));
                if (c.userInfoId != uid) {
                    throw new Fail(403);
                }
                d.comments.remove(c);
                likes.removeIf(l -> l.startsWith(id + "/"));
                return ok();
            }
            case "saveLike":
            case "cancelLike":
            case "findLikeCountByUserId": {
                int id = num(q, "commentId", 0);
                must(find(d.comments, c -> c.id == id));
                must(user(uid));
                String like = id + "/" + uid;
                boolean r = seg[0].equals("saveLike") ? likes.add(like)
                        : seg[0].equals("cancelLike") ? likes.remove(like) : likes.contains(like);
                return map("result", r ? 1 : 0);
            }
            // favourites
            case "addUserFav": {
                must(user(uid));
                UserFav f = fav(q);
                if (f == null) {
                    f = new UserFav();
                    f.id = next(d.favs, x -> x.id);
                    f.userInfoId = uid;
                    f.favType = num(q, "favType", 0);
                    f.favId = num(q, "favId", 0);
                    f.title = q.getOrDefault("title", "");
                    f.imgUrl = q.getOrDefault("imgUrl", "");
                    f.createdTime = now();
                    d.favs.add(f);
                }
                return map("userFav", f);
            }
            case "findModelUserFav": {
                UserFav f = fav(q);
                return f == null ? map() : map("userFav", f);
            }
            case "deleteUserFavById": {
                int id = num(q, "id", 0);
                UserFav f = must(find(d.favs, x -> x.id == id));
                if (f.userInfoId != uid) {
                    throw new Fail(403);
                }
                d.favs.remove(f);
                return ok();
            }
            case "findFavsForByUser":
                return feed(d.favs, f -> f.createdTime, f -> f.userInfoId == uid, 0, null);
            case "findFavsForMoreByUser":
                return feed(d.favs, f -> f.createdTime, f -> f.userInfoId == uid, -1, q.get("createdTime"));
            // users
            case "getValidateCode":
            case "getValidateCodeForReset": {
                String mobile = q.get("mobile");
                if (blank(mobile)) {
                    return map("flag", "0");
                }
                boolean known = byMobile(mobile) != null;
                return known == seg[0].equals("getValidateCode") ? map("flag", "-1")
                        : map("flag", "1", "code", String.format("%06d", random.nextInt(1000000)));
            }
            case "regByMobile": {
                String mobile = q.get("mobile"), password = q.get("password"), nickname = q.get("nickname");
                if (blank(mobile) || blank(password) || byMobile(mobile) != null) {
                    throw new Fail(400);
                }
                UserInfo u = newUser(blank(nickname) ? mobile : nickname);
                u.mobile = mobile.trim();
                u.password = password;
                u.lastLoginBy = 1;
                return out(u);
            }
            case "loginByMobile": {
                UserInfo u = byMobile(q.get("mobile"));
                if (u == null || !u.password.equals(q.get("password"))) {
                    throw new Fail(401);
                }
                u.lastLoginBy = 1;
                return out(u);
            }
            case "loginByWeibo":
                return out(social(q, 2, "weiboId", u -> u.weiboId, (u, v) -> u.weiboId = v));
            case "loginByWeixinUnionid": {
                UserInfo u = social(q, 3, "unionid", x -> x.unionid, (x, v) -> x.unionid = v);
                if (!blank(q.get("wexinOpenid"))) {
                    u.wexinOpenid = q.get("wexinOpenid");
                }
                return out(u);
            }
            case "loginByQQ":
                return out(social(q, 4, "qqOpenid", u -> u.qqOpenid, (u, v) -> u.qqOpenid = v));
            case "findUserInfo":
                return map("userInfo", out(must(user(num(q, "id", 0)))));
            case "editUserInfoBase": {
                UserInfo u = must(user(num(q, "id", 0)));
                String nickname = q.get("nickname"), description = q.get("description");
                if (blank(nickname)) {
                    return map("flag", "0");
                }
                if (!nickname.equals(u.nickname)) {
                    u.nickname = nickname;
                    u.nicknameUpdated = 1;
                }
                u.description = blank(description) ? "" : description;
                u.updatedTime = now();
                return map("flag", "1");
            }
            case "findAuthorList":
                return d.users.stream().filter(u -> u.isAuthor == 1).skip(num(q, "first", 0))
                        .limit(num(q, "max", PAGE)).map(this::out).collect(toList());
            case "uploadProfileImg": {
                UserInfo u = must(user(num(q, "id", 0)));
                byte[] file = part(body, contentType, "file");
                if (file == null || file.length == 0) {
                    return map("result", "0");
                }
                String p = "/upload/profile/" + u.id + "-" + (uploads.size() + 1) + ".png";
                uploads.put(p, file);
                u.profileUrl = "http://www.shippingnews.example" + p;
                u.profileUrlUpdated = 1;
                return map("result", "1", "profileUrl", u.profileUrl);
            }
            case "updatePasswordById": {
                UserInfo u = must(user(num(q, "id", 0)));
                if (blank(q.get("password"))) {
                    throw new Fail(400);
                }
                u.password = q.get("password");
                return map("flag", "1");
            }
            default:
                throw new Fail(404);
        }
    }

    // ---- lists and cursors

    /** A page of the rows kept, newest first: sign 1 newer than the cursor, -1 older, 0 or no cursor first page. */
    static <T> List<T> feed(List<T> rows, Function<T, String> time, Predicate<T> keep, int sign, String cursor) {
        boolean cut = sign != 0 && !blank(cursor);
        return newest(rows, time, r -> keep.test(r)
                && (!cut || Integer.signum(time.apply(r).compareTo(cursor)) == sign))
                .stream().limit(PAGE).collect(toList());
    }

    static <T> List<T> newest(List<T> rows, Function<T, String> time, Predicate<T> keep) {
        List<T> l = rows.stream().filter(keep).collect(toList());
        Collections.reverse(l); // later rows first among equal times
        l.sort(Comparator.comparing(time).reversed());
        return l;
    }

    private List<News> news(int sign, String cursor) {
        return feed(d.news, n -> n.issueTime, n -> true, sign, cursor);
    }

    private List<AuthorColumn> columns(int authorId, int sign, String cursor) {
        List<AuthorColumn> l = feed(d.columns, c -> c.updatedTime, c -> authorId == 0 || c.authorId == authorId,
                sign, cursor);
        l.forEach(this::column);
        return l;
    }

    private AuthorColumn column(AuthorColumn c) {
        UserInfo a = user(c.authorId);
        c.nickname = a == null ? "" : a.nickname;
        c.profileUrl = a == null ? "" : a.profileUrl;
        return c;
    }

    private List<VideoInfo> videos(int type, int sign, String cursor) {
        List<VideoInfo> l = feed(d.videos, v -> v.createdTime, v -> type == 0 || v.type == type, sign, cursor);
        l.forEach(this::video);
        return l;
    }

    private VideoInfo video(VideoInfo v) {
        v.commentCount = (int) d.comments.stream().filter(c -> c.modelType == 3 && c.modelId == v.id).count();
        return v;
    }

    private Map<String, Object> search(String words) {
        List<SearchRecord> docs = new ArrayList<>();
        if (!words.isEmpty()) {
            String[] w = words.split("\\s+");
            d.news.forEach(n -> hit(docs, w, "news-", 1, n.id, n.title, n.imgUrl, n.issueTime));
            // SearchRecordHelper prefixes column images with "http://www.shipnews.example/"
            d.columns.forEach(c -> hit(docs, w, "column-", 2, c.id, c.title, c.imgUrl.replaceFirst("^/", ""),
                    c.updatedTime));
            d.videos.forEach(v -> hit(docs, w, "video-", 3, v.id, v.title, v.imgUrl, v.createdTime));
        }
        docs.sort(Comparator.comparing((SearchRecord s) -> s.model_datatime).reversed());
        return map("response", map("numFound", docs.size(), "docs", docs));
    }

    private static void hit(List<SearchRecord> docs, String[] words, String prefix, int type, int id, String title,
                            String imgUrl, String time) {
        for (String w : words) {
            if (!title.contains(w)) {
                return;
            }
        }
        SearchRecord r = new SearchRecord();
        r.id = prefix + id;
        r.model_title = title;
        r.model_imgUrl = imgUrl;
        r.model_type = type;
        r.model_datatime = time;
        r.model_id = id;
        r._version_ = String.valueOf(1560000000000000000L + type * 100000L + id);
        docs.add(r);
    }

    // ---- comments

    private List<ModelComment> onModel(Map<String, String> q) {
        int type = num(q, "modelType", 0), id = num(q, "modelId", 0);
        return newest(d.comments, c -> c.createdTime, c -> c.modelType == type && c.modelId == id);
    }

    /** One page (firstResult, maxResults) of the rows, filled in as seen by user {@code asker}. */
    private List<ModelComment> comments(List<ModelComment> rows, Map<String, String> q, int asker) {
        int max = num(q, "maxResults", 0);
        return rows.stream().skip(num(q, "firstResult", 0)).limit(max > 0 ? max : COMMENT_PAGE)
                .map(c -> comment(c, asker)).collect(toList());
    }

    private ModelComment comment(ModelComment c, int asker) {
        UserInfo u = user(c.userInfoId), to = user(c.toUserInfoId);
        c.nickname = u == null ? "" : u.nickname;
        c.profileUrl = u == null ? "" : u.profileUrl;
        c.toUserNickname = to == null ? "" : to.nickname;
        c.likeCount = (int) likes.stream().filter(l -> l.startsWith(c.id + "/")).count();
        c.myLike = likes.contains(c.id + "/" + asker) ? 1 : 0;
        return c;
    }

    private Map<String, Object> addComment(InparamModelComment in) {
        if (user(in.userInfoId) == null || blank(in.content)) {
            return map("result", "0");
        }
        ModelComment c = new ModelComment();
        c.id = next(d.comments, x -> x.id);
        c.modelId = in.modelId;
        c.modelType = in.modelType;
        c.modelTitle = in.modelTitle;
        c.modelImgUrl = in.modelImgUrl;
        c.videoContentUrl = in.videoContentUrl;
        c.content = in.content;
        c.userInfoId = in.userInfoId;
        c.toId = in.toId;
        c.toUserInfoId = in.toUserInfoId;
        ModelComment to = find(d.comments, x -> x.id == in.toId);
        if (c.toUserInfoId == 0 && to != null) {
            c.toUserInfoId = to.userInfoId;
        }
        c.createdTime = now();
        d.comments.add(c);
        return map("result", "1", "comment", comment(c, in.userInfoId));
    }

    // ---- users and favourites

    private UserInfo user(int id) {
        return find(d.users, u -> u.id == id);
    }

    private UserInfo byMobile(String mobile) {
        return blank(mobile) ? null : find(d.users, u -> mobile.trim().equals(u.mobile));
    }

    private UserInfo newUser(String nickname) {
        UserInfo u = new UserInfo();
        u.id = next(d.users, x -> x.id);
        u.nickname = nickname;
        u.createdTime = u.updatedTime = now();
        d.users.add(u);
        return u;
    }

    /** Third-party login: finds the user by the id in parameter {@code key}, or registers one. */
    private UserInfo social(Map<String, String> q, int way, String key, Function<UserInfo, String> get,
                            BiConsumer<UserInfo, String> set) {
        String id = q.get(key), nickname = q.get("nickname"), profileUrl = q.get("profileUrl");
        if (blank(id)) {
            throw new Fail(400);
        }
        UserInfo u = find(d.users, x -> id.equals(get.apply(x)));
        if (u == null) {
            u = newUser(blank(nickname) ? id : nickname);
            set.accept(u, id);
            u.gender = num(q, "gender", 0);
        } else if (!blank(nickname) && u.nicknameUpdated == 0) {
            u.nickname = nickname;
        }
        if (!blank(profileUrl) && u.profileUrlUpdated == 0) {
            u.profileUrl = profileUrl;
        }
        u.lastLoginBy = way;
        return u;
    }

    /** A copy for the wire: no password, column count filled. */
    private UserInfo out(UserInfo u) {
        UserInfo c = M.convertValue(u, UserInfo.class);
        c.password = "";
        c.columnCount = (int) d.columns.stream().filter(x -> x.authorId == u.id).count();
        return c;
    }

    private UserFav fav(Map<String, String> q) {
        int uid = num(q, "userInfoId", 0), type = num(q, "favType", 0), id = num(q, "favId", 0);
        return find(d.favs, f -> f.userInfoId == uid && f.favType == type && f.favId == id);
    }

    /**
     * This only checks that access_token and the id are non-blank and answers 401 otherwise; the
     * real Weibo, WeChat and QQ user-info APIs also verify that the token is valid.
     */
    private static String signedIn(Map<String, String> q, String idKey) {
        if (blank(q.get("access_token")) || blank(q.get(idKey))) {
            throw new Fail(401);
        }
        return q.get(idKey);
    }

    private static String snsAvatar(String platform, String id) {
        return IMG_HOST + "/resource/sns/" + platform + "-" + id + ".png";
    }

    /** The bytes of form field {@code name} in a multipart body. */
    static byte[] part(byte[] body, String contentType, String name) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        String s = new String(body, ISO_8859_1);
        int i = s.indexOf("name=\"" + name + "\"");
        if (b < 0 || i < 0) {
            return null;
        }
        int start = s.indexOf("\r\n\r\n", i) + 4;
        int end = s.indexOf("\r\n--" + contentType.substring(b + 9).replace("\"", ""), start);
        return start < 4 || end < 0 ? null : s.substring(start, end).getBytes(ISO_8859_1);
    }

    // ---- small tools

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok() {
        return map("result", "1");
    }

    static <T> T find(List<T> rows, Predicate<T> p) {
        return rows.stream().filter(p).findFirst().orElse(null);
    }

    static <T> T must(T t) {
        if (t == null) {
            throw new Fail(404);
        }
        return t;
    }

    static <T> int next(List<T> rows, ToIntFunction<T> id) {
        return rows.stream().mapToInt(id).max().orElse(0) + 1;
    }

    static int num(Map<String, String> q, String key, int def) {
        String v = q.get(key);
        return blank(v) ? def : Integer.parseInt(v.trim());
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
