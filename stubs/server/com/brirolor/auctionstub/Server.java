// Stand-in for the app's REST backend (KlumbaApi under /api/), and on the same port for the social
// sign-in provider's OAuth authorize/token endpoints (/oauth/), the update source (/api/app/version/),
// the LiqPay checkout page (/liqpay/checkout/), the mail links (/confirm/) and the auction rules page.
// State lives in memory, starts from seed.json and changes only through the calls; bids, comments,
// messages and order changes are published to the MQTT broker.
package com.brirolor.auctionstub;

import com.brirolor.auction.service.MqttBusController;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class Server {
    static final int PAGE = 20;
    static final String SEED = "stubs/server/com/brirolor/auctionstub/seed.json";
    static final String LIQPAY_PRIVATE_KEY = "stand-in-private-key";

    public static void main(String[] args) throws Exception {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "tcp://127.0.0.1:1883");
        System.out.println("Backend stand-in listening at " + s.baseUrl());
    }

    /** port 0 picks a free port; a null broker URI publishes nothing. Listens on loopback only. */
    public static Server start(int port, String mqttBrokerUri) throws IOException {
        Server s = new Server(mqttBrokerUri);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.workers);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        mqttQueue.shutdownNow();
        try {
            if (mqtt != null && mqtt.isConnected()) mqtt.disconnect();
        } catch (MqttException ignored) {
        }
    }

    /** Mails the server "sent" (password reset, e-mail confirmation), oldest first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The push tokens a user's devices registered (POST session/gcm/). */
    public synchronized Set<String> pushTokens(long userId) {
        return new HashSet<>(users.get(userId).pushTokens);
    }

    /** Publishes a release on the update source. */
    public synchronized void publishAppVersion(int versionCode, String version, boolean mandatory, String changelog) {
        appVersion = m("version_code", versionCode, "version", version, "mandatory", mandatory,
                "download_url", "app/auction-" + versionCode + ".apk", "changelog", changelog);
    }

    /** Moves the time timezone/ reports by that many seconds, as a device clock that far off would see it. */
    public synchronized void skewClock(long seconds) {
        clockSkew = seconds;
    }

    /** Until that time (epoch seconds) no auction runs: the auction list is empty and names it as the next start. */
    public synchronized void setNextAuctionStart(long epochSeconds) {
        nextAuctionStart = epochSeconds;
    }

    public static class Mail {
        public final String to, subject, link;

        Mail(String to, String subject, String link) {
            this.to = to;
            this.subject = subject;
            this.link = link;
        }

        @Override
        public String toString() {
            return "to " + to + ": " + subject + " " + link;
        }
    }

    // ---------------------------------------------------------------------------------- state

    static class User {
        long id;
        String name, email, password, avatarColor, avatar;
        boolean confirmed, banned, online, mustChangePassword, moderator;
        BigDecimal balance = BigDecimal.ZERO;
        Map<String, String> social = new HashMap<>();
        LinkedHashSet<Long> favorites = new LinkedHashSet<>();
        Map<String, Object> yellowCard;
        transient long lastSeen, yellowCardTill;
        transient String resetCode, confirmCode;
        transient Set<String> pushTokens = new HashSet<>();
    }

    static class Lot {
        long id, authorId, cat1, cat2, cat3, startedAgo, endsIn;
        String title, text, gender, sizesKey, sizes, brand, color, delivery = "all";
        Integer isNew;
        int price, priceStart, step, blitzPrice;
        List<String> images = new ArrayList<>();
        transient long timeStart, timeEnd;
        transient boolean settled;
        transient List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        long id, lotId, parentId, authorId, date, ago;
        String text;
        boolean isBid;
        int amount;
    }

    static class Conv {
        long id;
        List<Long> users = new ArrayList<>();
        List<Long> unreadFor = new ArrayList<>();
        transient Map<Long, Long> lastRead = new HashMap<>();
        transient Set<Long> hidden = new HashSet<>(), spam = new HashSet<>();

        long other(long u) {
            return users.get(0) == u ? users.get(1) : users.get(0);
        }
    }

    static class Msg {
        long id, threadId, userId, date, objectId, ago, itemAuc;
        int orderStatus = -100;
        String text, image, usedTitle, usedPrice, usedUrl, usedLocation, usedImageUrl;
    }

    static class Ev {
        long id, recipientId, objectId, threadId, messageId, date, ago;
        @SerializedName("class")
        String cls;
        String action, text, url, objectName, usedTitle;
        boolean read;
    }

    static class Opin {
        long id, authorId, targetId, threadId, messageId, date, ago;
        boolean negative;
        String text;
        List<String> images = new ArrayList<>();
    }

    static class LotType {
        long key;
        int startPercent, stepPercent, commissionPercent, minCommission;
    }

    static class Seed {
        String timezone;
        JsonObject auction, sizes, appVersion;
        JsonArray categories;
        long lotDurationSec;
        boolean fixedCommission, fixedStart;
        List<LotType> lotTypes;
        Map<String, String> oauthDefaultAccounts;
        List<User> users;
        List<Lot> lots;
        List<Comment> comments;
        List<Conv> threads;
        List<Msg> messages;
        List<Ev> events;
        List<Opin> opinions;
    }

    static class Pay {
        long id, userId;
        BigDecimal amount;
    }

    private final Gson pretty = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final Gson compact = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService workers = Executors.newCachedThreadPool(daemon());
    private final ExecutorService mqttQueue = Executors.newSingleThreadExecutor(daemon());
    private final String brokerUri;
    private MqttClient mqtt;
    private HttpServer http;

    private final Seed seed;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Lot> lots = new LinkedHashMap<>();
    private final Map<Long, Conv> convs = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Ev> events = new ArrayList<>();
    private final List<Opin> opinions = new ArrayList<>();
    private final Map<Long, Pay> payments = new HashMap<>();
    private final List<long[]> complaints = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String[]> oauthCodes = new HashMap<>(), oauthTokens = new HashMap<>();
    private final Map<String, Long> socialLinks = new HashMap<>();
    private final Set<Long> categoryIds = new HashSet<>();
    private final List<Mail> outbox = new ArrayList<>();
    private Map<String, Object> appVersion;
    private long nextAuctionStart;
    private long clockSkew;
    private long seq = 1000, messagesVersion = 1;

    private Server(String brokerUri) throws IOException {
        this.brokerUri = brokerUri;
        InputStream in = Server.class.getResourceAsStream("seed.json");
        String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                : new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8);
        seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(text, Seed.class);
        long now = now();
        for (User u : seed.users) {
            users.put(u.id, u);
            if (u.yellowCard != null) u.yellowCardTill = now + ((Number) u.yellowCard.get("days")).longValue() * 86400;
            if (u.avatarColor != null) u.avatar = picture("avatar-" + u.id + ".png", u.avatarColor);
            for (Map.Entry<String, String> e : u.social.entrySet()) socialLinks.put(e.getKey() + ":" + e.getValue(), u.id);
        }
        for (Lot l : seed.lots) {
            lots.put(l.id, l);
            l.timeStart = now - l.startedAgo;
            l.timeEnd = now + l.endsIn;
            l.settled = l.timeEnd <= now;
            List<String> names = new ArrayList<>();
            for (int i = 0; i < l.images.size(); i++) names.add(picture("lot-" + l.id + "-" + i + ".png", l.images.get(i)));
            l.images = names;
        }
        for (Comment c : seed.comments) {
            c.date = now - c.ago;
            lots.get(c.lotId).comments.add(c);
        }
        for (Msg x : seed.messages) {
            x.date = now - x.ago;
            messages.add(x);
        }
        for (Conv c : seed.threads) {
            convs.put(c.id, c);
            for (long u : c.users) {
                long read = 0;
                for (Msg x : msgs(c)) if (!c.unreadFor.contains(u) || x.userId == u) read = x.id;
                c.lastRead.put(u, read);
            }
        }
        for (Ev e : seed.events) {
            e.date = now - e.ago;
            if (e.url == null && "auction".equals(e.cls)) e.url = "auction/" + e.objectId + "/";
            events.add(e);
        }
        for (Opin o : seed.opinions) {
            o.date = now - o.ago;
            opinions.add(o);
        }
        fillCategories(seed.categories, -1);
        appVersion = plain(seed.appVersion);
        routes();
    }

    private void fillCategories(JsonArray list, long parent) {
        if (list == null) return;
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("id").getAsLong();
            categoryIds.add(id);
            c.addProperty("parent_id", parent);
            if (!c.has("filter_id")) c.addProperty("filter_id", id);
            fillCategories(c.getAsJsonArray("subcategories"), id);
        }
    }

    private String picture(String name, String color) {
        BufferedImage im = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        photos.put(name, out.toByteArray());
        return name;
    }

    // ---------------------------------------------------------------------------------- http

    static class Part {
        String name, filename;
        byte[] data;
    }

    class Req {
        final HttpExchange ex;
        final String method, domain;
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        final Map<String, String> out = new LinkedHashMap<>();
        Matcher m;
        User user;

        Req(HttpExchange ex, byte[] body) {
            this.ex = ex;
            method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            domain = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                for (Part part : multipart(body, type)) {
                    if (part.filename != null) files.add(part);
                    else p.put(part.name, new String(part.data, StandardCharsets.UTF_8).trim().replaceAll("^\"|\"$", ""));
                }
            }
        }

        String s(String k) {
            return p.get(k);
        }

        long l(String k) {
            String v = p.get(k);
            try {
                return v == null ? 0 : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw err(1000, "Неверное значение параметра " + k);
            }
        }

        int i(String k) {
            return (int) l(k);
        }

        long id() {
            return Long.parseLong(m.group(1));
        }

        String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }
    }

    static class ApiError extends RuntimeException {
        final int status, code;
        final Map<String, String> headers = new LinkedHashMap<>();

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        ApiError header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    static ApiError err(int code, String message) {
        return new ApiError(400, code, message);
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static class Route {
        String method;
        Pattern path;
        boolean auth;
        Handler h;
    }

    private final List<Route> routes = new ArrayList<>();

    private void on(String method, String path, boolean auth, Handler h) {
        Route r = new Route();
        r.method = method;
        r.path = Pattern.compile(path);
        r.auth = auth;
        r.h = h;
        routes.add(r);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            Req r = new Req(ex, ex.getRequestBody().readAllBytes());
            synchronized (this) {
                if (path.startsWith("/api/")) api(r, path.substring(5));
                else if (path.startsWith("/oauth/")) oauth(r, path);
                else if (path.startsWith("/img/")) image(r, path);
                else if (path.startsWith("/liqpay/checkout/")) checkout(r);
                else if (path.startsWith("/confirm/")) confirm(r);
                else if (path.equals("/" + seed.auction.get("auction_url").getAsString())) html(r, 200, "Правила аукциона",
                        "<p>Лот размещается за комиссию по выбранному типу аукциона; выигрывает самая высокая ставка к концу торгов.</p>");
                else send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void api(Req r, String path) throws IOException {
        settle();
        Route found = null;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(path);
            if (rt.method.equals(r.method) && m.matches()) {
                found = rt;
                r.m = m;
                break;
            }
        }
        int status = 200;
        Map<String, Object> body;
        try {
            if (found == null) throw new ApiError(404, 1000, "Неизвестный запрос: " + r.method + " " + path);
            if (found.auth) {
                Long uid = sessions.get(r.header("Access-Token"));
                if (uid == null || !String.valueOf(uid).equals(r.header("User-Id"))) {
                    throw new ApiError(401, 1007, "Сессия истекла, войдите снова");
                }
                r.user = users.get(uid);
                r.user.lastSeen = now();
            }
            body = m("data", found.h.handle(r));
        } catch (ApiError e) {
            status = e.status;
            r.out.putAll(e.headers);
            body = m("errors", Collections.singletonList(m("code", e.code, "message", e.getMessage())));
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (Map.Entry<String, String> h : r.out.entrySet()) r.ex.getResponseHeaders().set(h.getKey(), h.getValue());
        send(r.ex, status, "application/json; charset=utf-8", pretty.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static List<Part> multipart(byte[] body, String type) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attr(head, "name");
            part.filename = attr(head, "filename");
            part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------- routes

    private void routes() {
        on("GET", "timezone/", false, r -> m("timestamp", now() + clockSkew, "timezone", seed.timezone));
        on("GET", "app/version/", false, r -> {
            Map<String, Object> v = new LinkedHashMap<>(appVersion);
            v.put("download_url", abs(r.domain, (String) v.get("download_url")));
            return v;
        });
        on("PUT", "password/", false, r -> {
            User u = users.get(parseLong(r.header("User-Id")));
            if (u == null || u.resetCode == null || !u.resetCode.equals(r.s("code"))) {
                throw err(1005, "Ссылка для смены пароля устарела или неверна");
            }
            if (r.s("password") == null || r.s("password").length() < 6) throw err(1006, "Пароль должен быть не короче 6 символов");
            u.password = r.s("password");
            u.resetCode = null;
            u.confirmed = true;
            u.mustChangePassword = false;
            return m();
        });
        on("GET", "password-reset-code/", false, r -> {
            User u = byEmail(r.s("email"));
            if (u == null) throw err(1004, "Пользователь с таким e-mail не найден");
            sendResetLink(r, u);
            return m("message", "Ссылка для смены пароля отправлена на " + u.email);
        });
        on("POST", "session/", false, this::login);
        on("POST", "session/send-confirm-mail/", false, r -> {
            User u = byEmail(r.s("email"));
            if (u == null) throw err(1004, "Пользователь с таким e-mail не найден");
            if (u.confirmed) throw err(1009, "E-mail " + u.email + " уже подтверждён");
            u.confirmCode = code();
            mail(u.email, "Подтверждение e-mail", r.domain + "confirm/?uid=" + u.id + "&code=" + u.confirmCode);
            return m("message", "Письмо для подтверждения отправлено на " + u.email);
        });
        on("DELETE", "session/", false, r -> {
            sessions.remove(r.s("token"));
            return m();
        });
        on("POST", "session/gcm/", true, r -> {
            r.user.pushTokens.add(r.s("token"));
            return m();
        });

        // auction
        on("GET", "auction/", true, r -> {
            if (nextAuctionStart > now()) return m("lots", new ArrayList<>(), "is_last_block", true, "start", nextAuctionStart, "hide_sort_menu", false);
            List<Lot> list = listed(r);
            int from = 0;
            Lot last = lots.get(r.l("last_id"));
            if (last != null) for (Lot l : list) if (sorting(r).compare(l, last) <= 0) from++;
            List<Lot> page = list.subList(Math.min(from, list.size()), Math.min(from + PAGE, list.size()));
            return m("lots", page.stream().map(l -> lotJson(r, l, false)).collect(Collectors.toList()),
                    "is_last_block", from + PAGE >= list.size(), "start", 0, "hide_sort_menu", false);
        });
        on("GET", "auction/count/", true, r -> {
            Lot newest = lots.get(r.l("newest_id"));
            int count = 0;
            if (newest != null) for (Lot l : listed(r)) if (sorting(r).compare(l, newest) < 0) count++;
            return m("count", count);
        });
        on("GET", "auction/(\\d+)/", true, r -> m("lot", lotJson(r, lot(r.id()), true)));
        on("GET", "auction/(\\d+)/price/", true, r -> {
            Lot l = lot(r.id());
            return m("lot_id", l.id, "current_price", price(l), "lot_price", l.step);
        });
        on("GET", "auction/(\\d+)/status/", true, r -> {
            Lot l = lot(r.id());
            Comment w = leader(l);
            User u = w == null ? null : users.get(w.authorId);
            return m("status", m("_id", l.id, "auction_id", l.id, "winner_name", u == null ? null : u.name,
                    "final_bid", w == null ? 0 : w.amount, "winner_avatar", u == null ? null : avatar(r, u),
                    "winner_url", u == null ? null : userUrl(r, u)));
        });
        on("GET", "auction/(\\d+)/comments/", true, r -> m("comments", commentsJson(r, lot(r.id()), null)));
        on("POST", "auction/(\\d+)/bids/", true, this::bid);
        on("POST", "auction/(\\d+)/comments/", true, this::comment);
        on("POST", "auction/(\\d+)/complaints/", true, r -> {
            complaints.add(new long[]{lot(r.id()).id, r.user.id, now()});
            return m();
        });
        on("GET", "auction/lots/new/", true, r -> {
            Map<String, Object> info = plain(seed.auction);
            info.put("auction_url", abs(r.domain, (String) info.get("auction_url")));
            info.put("categories", seed.categories);
            info.put("sizes", seed.sizes);
            return info;
        });
        on("GET", "auction/categories/", true, r -> m("categories", seed.categories));
        on("GET", "auction/lots/new/(\\d+)/", true, r -> {
            Lot l = own(r, r.id());
            return m("lot", m("id", l.id, "title", l.title, "text", l.text,
                    "imageUrls", l.images.stream().map(n -> img(r, n)).collect(Collectors.toList()),
                    "images", String.join(",", l.images), "price", l.price, "startPrice", l.priceStart, "gender", l.gender,
                    "sizes", l.sizes, "sizesKey", l.sizesKey, "new", l.isNew,
                    "categoryLevel1", l.cat1, "categoryLevel2", l.cat2, "categoryLevel3", l.cat3));
        });
        on("GET", "auction/lots/new/types/", true, r -> m("types", types(r.user, r.i("price"), r.i("start"))));
        on("GET", "auction/lots/available/", true, r -> {
            mayCreateLots(r.user);
            return m("balance", money(r.user.balance));
        });
        on("POST", "auction/lots/new/add/", true, this::postLot);
        on("GET", "auction/favorite-lots/", true, r -> {
            List<Lot> list = new ArrayList<>();
            for (long id : r.user.favorites) list.add(0, lots.get(id));
            return paged(list, r.i("offset"), "lots", l -> m("id", l.id, "title", l.title, "image_url", img(r, first(l.images)),
                    "images", l.images.stream().map(n -> img(r, n)).collect(Collectors.toList()),
                    "price_start", l.priceStart, "current_price", price(l), "lot_price", l.step, "blitz_price", l.blitzPrice,
                    "time_start", l.timeStart, "time_end", l.timeEnd, "comments_count", l.comments.size()));
        });
        on("POST", "auction/favorite-lots/", true, r -> {
            r.user.favorites.add(lot(r.l("lot_id")).id);
            return m();
        });
        on("DELETE", "auction/favorite-lots/", true, r -> {
            r.user.favorites.remove(r.l("lot_id"));
            return m();
        });
        on("GET", "auction/bids/", true, r -> {
            List<Lot> list = new ArrayList<>();
            List<Comment> bids = new ArrayList<>();
            for (Lot l : lots.values()) for (Comment c : l.comments) if (c.isBid && c.authorId == r.user.id) bids.add(c);
            bids.sort(Comparator.comparingLong((Comment c) -> c.id).reversed());
            for (Comment c : bids) if (!list.contains(lots.get(c.lotId))) list.add(lots.get(c.lotId));
            return paged(list, r.i("offset"), "bids", l -> myItem(r, l, l.comments.stream()
                    .filter(c -> c.isBid && c.authorId == r.user.id).mapToInt(c -> c.amount).max().orElse(0)));
        });
        on("GET", "auction/lots/", true, r -> {
            List<Lot> list = lots.values().stream().filter(l -> l.authorId == r.user.id)
                    .sorted(Comparator.comparingLong((Lot l) -> l.timeStart).thenComparingLong(l -> l.id).reversed())
                    .collect(Collectors.toList());
            return paged(list, r.i("offset"), "lots", l -> myItem(r, l, price(l)));
        });

        // payments, users
        on("POST", "payments/create/", true, r -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.s("amount")).setScale(2, RoundingMode.HALF_UP);
            } catch (RuntimeException e) {
                amount = BigDecimal.ZERO;
            }
            if (amount.signum() <= 0) throw err(1070, "Укажите сумму пополнения");
            Pay p = new Pay();
            p.id = ++seq;
            p.userId = r.user.id;
            p.amount = amount;
            payments.put(p.id, p);
            Map<String, Object> params = m("version", 3, "public_key", "stand-in-public-key", "action", "pay",
                    "amount", amount, "currency", "UAH", "description", "Пополнение счёта пользователя " + r.user.id,
                    "order_id", p.id, "result_url", r.domain + "?order=" + p.id);
            String data = Base64.getEncoder().encodeToString(compact.toJson(params).getBytes(StandardCharsets.UTF_8));
            String signature = sign(data);
            return m("order_id", p.id, "amount", money(amount),
                    "amount_with_fee", money(amount.multiply(new BigDecimal("1.0275"))),
                    "data", data, "signature", signature,
                    "redirect_url", r.domain + "liqpay/checkout/?data=" + enc(data) + "&signature=" + enc(signature));
        });
        on("GET", "payments/status/", true, r -> {
            Pay p = payments.get(r.l("order_id"));
            if (p == null || p.userId != r.user.id) throw err(1071, "Платёж не найден");
            return m("status", 0);
        });
        on("GET", "users/", true, r -> {
            User u = user(r.l("user_id"));
            return m("id", u.id, "name", u.name, "avatar", avatar(r, u), "avatar_original", avatar(r, u),
                    "online", online(u), "opinion_count_positive", opinionCount(u, false),
                    "opinion_count_negative", opinionCount(u, true));
        });
        on("GET", "users/(\\d+)/balance/", true, r -> {
            if (r.id() != r.user.id) throw err(1061, "Можно смотреть только свой баланс");
            return m("balance", money(r.user.balance));
        });
        on("GET", "users/online/", true, r -> {
            List<Long> online = new ArrayList<>();
            for (String id : (r.s("id") == null ? "" : r.s("id")).split(",")) {
                User u = users.get(parseLong(id.trim()));
                if (u != null && online(u)) online.add(u.id);
            }
            return m("online", online);
        });

        // messages, threads, orders
        on("GET", "messages/", true, r -> {
            List<Conv> list = convs.values().stream().filter(c -> visible(c, r.user.id))
                    .sorted(Comparator.comparingLong((Conv c) -> last(c).date).reversed()).collect(Collectors.toList());
            Map<String, Object> data = paged(list, r.i("offset"), "threads", c -> threadJson(r, c));
            data.put("last_message_id", messages.stream().filter(x -> convs.get(x.threadId).users.contains(r.user.id))
                    .mapToLong(x -> x.id).max().orElse(0));
            data.put("messages_version", String.valueOf(messagesVersion));
            data.put("unread_threads_count", unreadThreads(r.user.id));
            return data;
        });
        on("GET", "threads/unread_count/", true, r -> m("count", unreadThreads(r.user.id)));
        on("GET", "threads/(\\d+)/", true, r -> m("thread", threadJson(r, conv(r, r.id()))));
        on("GET", "threads/", true, r -> {
            User other = user(r.l("user_id"));
            for (Conv c : convs.values()) {
                if (c.users.contains(r.user.id) && c.users.contains(other.id) && other.id != r.user.id) {
                    return m("thread", threadJson(r, c));
                }
            }
            return m();
        });
        on("GET", "messages/(\\d+)/", true, r -> {
            Conv c = conv(r, r.id());
            List<Msg> list = msgs(c);
            int to = Math.max(0, list.size() - r.i("offset")), from = Math.max(0, to - PAGE);
            long other = c.other(r.user.id);
            return m("messages", list.subList(from, to).stream().map(x -> msgJson(r.domain, x)).collect(Collectors.toList()),
                    "is_last_block", from == 0, "is_read", c.lastRead.getOrDefault(other, 0L) >= lastOwn(c, r.user.id),
                    "recipient_id", other, "recipient_name", users.get(other).name, "thread_id", c.id,
                    "last_message_id", last(c).id);
        });
        on("POST", "messages/(\\d+)/", true, r -> sendMessage(r, conv(r, r.id()), r.s("text"), null, r.l("lastMessageId")));
        on("POST", "messages/", true, r -> {
            User other = user(r.l("user_id"));
            if (other.id == r.user.id) throw err(1048, "Нельзя написать самому себе");
            Conv found = null;
            for (Conv c : convs.values()) if (c.users.contains(r.user.id) && c.users.contains(other.id)) found = c;
            if (found == null) {
                found = new Conv();
                found.id = ++seq;
                found.users.addAll(Arrays.asList(r.user.id, other.id));
                convs.put(found.id, found);
            }
            return sendMessage(r, found, r.s("text"), null, last(found).id);
        });
        on("POST", "messages/upload/", true, r -> {
            Conv c = conv(r, r.l("thread_id"));
            return sendMessage(r, c, null, store(r), r.l("last_message_id"));
        });
        on("DELETE", "messages/(\\d+)/new/", true, r -> {
            Conv c = conv(r, r.id());
            c.lastRead.put(r.user.id, last(c).id);
            messagesVersion++;
            return m();
        });
        on("PUT", "messages/(\\d+)/new/", true, r -> {
            Conv c = conv(r, r.id());
            c.lastRead.put(r.user.id, lastOwn(c, c.other(r.user.id)) - 1);
            messagesVersion++;
            return m();
        });
        on("DELETE", "messages/(\\d+)/visible/", true, r -> {
            conv(r, r.id()).hidden.add(r.user.id);
            return m();
        });
        on("PUT", "messages/(\\d+)/visible/", true, r -> {
            conv(r, r.id()).hidden.remove(r.user.id);
            return m();
        });
        on("DELETE", "messages/(\\d+)/spam/", true, r -> {
            Conv c = conv(r, r.id());
            c.spam.add(r.user.id);
            c.hidden.add(r.user.id);
            return m();
        });
        on("PUT", "orders/(accepted|declined)/", true, this::order);

        // events, opinions, photos
        on("GET", "events/", true, r -> {
            List<Ev> list = events.stream().filter(e -> e.recipientId == r.user.id)
                    .sorted(Comparator.comparingLong((Ev e) -> e.date).thenComparingLong(e -> e.id).reversed())
                    .collect(Collectors.toList());
            return paged(list, r.i("offset"), "events", e -> m("id", e.id, "thread_id", e.threadId == 0 ? null : e.threadId, "recipient_id", e.recipientId,
                    "is_read", e.read ? 1 : 0, "class", e.cls, "text", e.text, "url", abs(r.domain, e.url),
                    "object_id", e.objectId, "object_name", e.objectName, "action", e.action, "date", e.date,
                    "message_id", e.messageId, "used_title", e.usedTitle));
        });
        on("DELETE", "events/new/", true, r -> {
            for (Ev e : events) if (e.recipientId == r.user.id) e.read = true;
            return m();
        });
        on("GET", "users/(\\d+)/opinions/", true, r -> opinionsData(r, user(r.id()), r.i("filter"), r.i("offset")));
        on("POST", "users/(\\d+)/opinions/", true, r -> {
            User target = user(r.id());
            String text = r.s("text") == null ? "" : r.s("text").trim();
            if (target.id == r.user.id) throw err(1051, "Нельзя оставить отзыв о себе");
            if (r.user.banned) throw err(1050, "Вам запрещено оставлять отзывы");
            if (text.isEmpty()) throw err(1052, "Напишите текст отзыва");
            for (Opin o : opinions) {
                if (o.authorId == r.user.id && o.targetId == target.id) throw err(1053, "Вы уже оставили отзыв об этом пользователе");
            }
            Opin o = new Opin();
            o.id = ++seq;
            o.authorId = r.user.id;
            o.targetId = target.id;
            o.date = now();
            o.negative = r.i("is_positive") == 0;
            o.text = text;
            o.images = names(r.s("images"));
            opinions.add(o);
            Ev e = event(target.id, "opinion", "addOpinion", r.user.name + " оставил о вас отзыв");
            e.objectId = r.user.id;
            e.objectName = r.user.name;
            e.url = "users/" + r.user.id + "/";
            return opinionsData(r, target, 0, 0);
        });
        on("DELETE", "users/(\\d+)/opinions/", true, r -> {
            User u = user(r.id());
            Opin found = null;
            for (Opin o : opinions) if (o.id == r.l("opinion_id")) found = o;
            if (found == null) throw err(1054, "Отзыв не найден");
            if (found.authorId != r.user.id) throw err(1055, "Удалить отзыв может только его автор");
            opinions.remove(found);
            return opinionsData(r, u, 0, 0);
        });
        on("POST", "photos/", true, r -> {
            String name = store(r);
            return m("photo", m("url", "/img/uploads/" + name, "thumb_url", "/img/uploads/thumb/" + name, "name", name));
        });
    }

    // ---------------------------------------------------------------------------------- session

    private Object login(Req r) {
        String code = r.s("social_code"), token = r.s("social_token");
        User u;
        if (code != null || token != null) {
            String[] identity = code != null ? oauthCodes.remove(code) : oauthTokens.get(token);
            if (identity == null || !identity[0].equals(provider(r.s("social_provider")))) {
                throw err(1030, "Не удалось войти через соцсеть, попробуйте ещё раз");
            }
            Long linked = socialLinks.get(identity[0] + ":" + identity[1]);
            if (linked != null) {
                u = users.get(linked);
            } else if (r.s("email") != null) {
                u = checkPassword(r, r.s("email"), r.s("password"));
                socialLinks.put(identity[0] + ":" + identity[1], u.id);
                u.social.put(identity[0], identity[1]);
            } else {
                throw err(1029, "Этот аккаунт соцсети ещё не привязан. Войдите по e-mail и паролю, чтобы привязать его")
                        .header("User-Social-Token", issueToken(identity));
            }
        } else {
            u = checkPassword(r, r.s("email"), r.s("password"));
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, u.id);
        u.lastSeen = now();
        r.out.put("Access-Token", session);
        r.out.put("User-Id", String.valueOf(u.id));
        return m("name", u.name, "avatar", avatar(r, u));
    }

    private User checkPassword(Req r, String email, String password) {
        User u = byEmail(email);
        if (u == null || !u.password.equals(password)) throw err(1001, "Неверный e-mail или пароль");
        if (!u.confirmed) throw err(1008, "E-mail не подтверждён. Письмо для подтверждения было отправлено на").header("Email", u.email);
        if (u.mustChangePassword) {
            sendResetLink(r, u);
            throw err(1027, "Необходимо сменить пароль. Ссылка для смены пароля отправлена на " + u.email);
        }
        return u;
    }

    private void sendResetLink(Req r, User u) {
        u.resetCode = code();
        mail(u.email, "Смена пароля", r.domain + "?code=" + u.resetCode + "&uid=" + u.id + "#reset");
    }

    private void mail(String to, String subject, String link) {
        Mail mail = new Mail(to, subject, link);
        outbox.add(mail);
        System.out.println("[mail] " + mail);
    }

    // ---------------------------------------------------------------------------------- auction

    private List<Lot> listed(Req r) {
        long now = now(), tag = r.l("tag");
        Set<String> genders = csv(r.s("gender")), sizes = csv(r.s("sizes"));
        return lots.values().stream()
                .filter(l -> l.timeStart <= now && l.timeEnd > now)
                .filter(l -> tag <= 0 || l.cat1 == tag || l.cat2 == tag || l.cat3 == tag)
                .filter(l -> r.s("new") == null || l.isNew != null && l.isNew == r.i("new"))
                .filter(l -> genders.isEmpty() || !Collections.disjoint(genders, csv(l.gender)))
                .filter(l -> sizes.isEmpty() || !Collections.disjoint(sizes, sizeNames(l)))
                .sorted(sorting(r)).collect(Collectors.toList());
    }

    private static Comparator<Lot> sorting(Req r) {
        return r.i("expire") == 1
                ? Comparator.comparingLong((Lot l) -> l.timeEnd).thenComparingLong(l -> l.id)
                : Comparator.comparingLong((Lot l) -> l.timeStart).thenComparingLong(l -> l.id).reversed();
    }

    private Lot lot(long id) {
        Lot l = lots.get(id);
        if (l == null) throw err(1010, "Лот не найден");
        return l;
    }

    private Lot own(Req r, long id) {
        Lot l = lot(id);
        if (l.authorId != r.user.id) throw err(1021, "Это не ваш лот");
        return l;
    }

    private static int price(Lot l) {
        Comment w = leader(l);
        return w == null ? 0 : w.amount;
    }

    private static Comment leader(Lot l) {
        Comment w = null;
        for (Comment c : l.comments) if (c.isBid && (w == null || c.amount >= w.amount)) w = c;
        return w;
    }

    private Set<String> sizeNames(Lot l) {
        Set<String> names = new LinkedHashSet<>();
        if (l.sizesKey == null || !seed.sizes.has(l.sizesKey)) return names;
        Set<String> values = csv(l.sizes);
        for (JsonElement e : seed.sizes.getAsJsonArray(l.sizesKey)) {
            JsonObject s = e.getAsJsonObject();
            if (values.contains(s.get("value").getAsString())) names.add(s.get("name").getAsString());
        }
        return names;
    }

    private Map<String, Object> lotJson(Req r, Lot l, boolean withComments) {
        User a = users.get(l.authorId);
        Map<String, Object> j = m("id", l.id, "title", l.title, "text", l.text, "image_url", img(r, first(l.images)),
                "images", l.images.stream().map(n -> img(r, n)).collect(Collectors.toList()),
                "price_start", l.priceStart, "current_price", price(l), "lot_price", l.step, "blitz_price", l.blitzPrice,
                "time_start", l.timeStart, "time_end", l.timeEnd, "author_id", l.authorId,
                "advert_url", r.domain + "auction/" + l.id + "/", "comments_count", l.comments.size(),
                "bid_forbidden", r.user.id == l.authorId || r.user.banned, "in_favorites", r.user.favorites.contains(l.id),
                "author", m("author_name", a.name, "author_id", a.id, "author_url", userUrl(r, a), "author_avatar", avatar(r, a),
                        "author_online", online(a), "opinion_count_positive", opinionCount(a, false),
                        "opinion_count_negative", opinionCount(a, true)),
                "properties", m("new", l.isNew == null ? null : String.valueOf(l.isNew), "in_stock", "1", "brand", l.brand,
                        "gender", l.gender, "size", sizeNames(l).isEmpty() ? null : String.join(",", sizeNames(l)), "color", l.color, "delivery", l.delivery));
        Comment w = leader(l);
        if (w != null && l.timeEnd <= now()) {
            User u = users.get(w.authorId);
            j.put("winner", m("author_name", u.name, "author_id", u.id, "author_url", userUrl(r, u),
                    "author_avatar", avatar(r, u), "author_online", online(u), "price", String.valueOf(w.amount)));
        }
        if (withComments) {
            List<Object> all = commentsJson(r, l, null);
            j.put("comments", all.subList(Math.max(0, all.size() - 5), all.size()));
        }
        return j;
    }

    /** Top-level comments by date, each followed by its replies; a given comment goes first. */
    private List<Object> commentsJson(Req r, Lot l, Comment first) {
        List<Object> out = new ArrayList<>();
        if (first != null) out.add(commentJson(r.domain, first));
        for (Comment top : l.comments) {
            if (top.parentId != 0) continue;
            if (top != first) out.add(commentJson(r.domain, top));
            for (Comment c : l.comments) if (c.parentId == top.id && c != first) out.add(commentJson(r.domain, c));
        }
        return out;
    }

    private Map<String, Object> commentJson(String d, Comment c) {
        User a = users.get(c.authorId);
        return m("id", c.id, "auction_id", c.lotId, "text", c.text, "parent_id", c.parentId, "date", c.date,
                "author_id", a.id, "author_name", a.name, "author_url", d + "users/" + a.id + "/",
                "author_avatar", a.avatar == null ? null : d + "img/" + a.avatar, "author_online", online(a),
                "winner", false, "is_bid", c.isBid);
    }

    private Map<String, Object> myItem(Req r, Lot l, int winningBid) {
        return m("id", l.id, "title", l.title, "image_url", img(r, first(l.images)), "price_start", l.priceStart,
                "lot_price", price(l), "time_end", l.timeEnd, "comments_count", l.comments.size(), "time_start", l.timeStart,
                "winning_bid", winningBid);
    }

    private Object bid(Req r) {
        Lot l = lot(r.id());
        long now = now();
        if (l.authorId == r.user.id) throw err(1013, "Нельзя делать ставки на свой лот");
        if (r.user.banned) throw err(1014, "Вам запрещено делать ставки");
        if (now < l.timeStart) throw err(1012, "Торги по лоту ещё не начались");
        if (now >= l.timeEnd) throw err(1012, "Торги по лоту завершены");
        int amount;
        try {
            amount = Integer.parseInt(r.s("text").trim());
        } catch (RuntimeException e) {
            amount = -1;
        }
        int current = price(l), min = current > 0 ? Math.max(current + l.step, l.priceStart) : l.priceStart;
        if (amount < min) throw err(1011, "Ставка должна быть не меньше " + min + " грн");
        Comment before = leader(l);
        Comment c = addComment(l, r.user, 0, String.valueOf(amount), amount);
        if (l.blitzPrice > 0 && amount >= l.blitzPrice) l.timeEnd = now;
        event(l.authorId, "auction", "newBid", "Новая ставка " + amount + " грн на ваш лот «" + l.title + "»", l);
        if (before != null && before.authorId != r.user.id) {
            event(before.authorId, "auction", "newBid", "Вашу ставку на лот «" + l.title + "» перебили: " + amount + " грн", l);
        }
        publishLot(r.domain, l, c);
        return m("comments", commentsJson(r, l, c));
    }

    private Object comment(Req r) {
        Lot l = lot(r.id());
        String text = r.s("text") == null ? "" : r.s("text").trim();
        long now = now(), parentId = r.l("parent_id");
        if (text.isEmpty()) throw err(1002, "Комментарий пуст");
        if (r.user.banned || now < l.timeStart || now >= l.timeEnd) throw err(1003, "Комментарии к этому лоту закрыты");
        Comment parent = null;
        for (Comment c : l.comments) if (c.id == parentId) parent = c;
        if (parentId > 0 && parent == null) throw err(1002, "Комментарий, на который вы отвечаете, не найден");
        Comment c = addComment(l, r.user, parent == null ? 0 : parent.parentId > 0 ? parent.parentId : parent.id, text, 0);
        if (l.authorId != r.user.id) {
            event(l.authorId, "auction", "addComment", r.user.name + " прокомментировал ваш лот «" + l.title + "»", l);
        }
        if (parent != null && parent.authorId != r.user.id && parent.authorId != l.authorId) {
            event(parent.authorId, "auction", "addComment", r.user.name + " ответил на ваш комментарий к лоту «" + l.title + "»", l);
        }
        publishLot(r.domain, l, c);
        return m("comments", commentsJson(r, l, c));
    }

    private Comment addComment(Lot l, User u, long parentId, String text, int amount) {
        Comment c = new Comment();
        c.id = ++seq;
        c.lotId = l.id;
        c.parentId = parentId;
        c.authorId = u.id;
        c.date = now();
        c.text = text;
        c.isBid = amount > 0;
        c.amount = amount;
        l.comments.add(c);
        return c;
    }

    private void publishLot(String d, Lot l, Comment c) {
        publish(String.format(MqttBusController.TOPIC_LOT_PRICE, l.id),
                m("lot_id", l.id, "current_price", price(l), "comments_count", l.comments.size(), "lot_price", l.step));
        publish(String.format(MqttBusController.TOPIC_LOT_COMMENTS, l.id), commentJson(d, c));
    }

    /** Ends lots whose time is over: the winner and the seller get an event. */
    private void settle() {
        for (Lot l : lots.values()) {
            if (l.settled || l.timeEnd > now()) continue;
            l.settled = true;
            Comment w = leader(l);
            if (w != null) {
                event(w.authorId, "auction", "lotWinner", "Вы выиграли лот «" + l.title + "» за " + w.amount + " грн", l);
                event(l.authorId, "auction", "lotWinner", "Ваш лот «" + l.title + "» продан за " + w.amount + " грн", l);
            }
        }
    }

    private List<Map<String, Object>> steps(User u, int price, int start) {
        List<Map<String, Object>> steps = new ArrayList<>();
        for (LotType t : seed.lotTypes) {
            BigDecimal commission = new BigDecimal(price).multiply(new BigDecimal(t.commissionPercent))
                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).max(new BigDecimal(t.minCommission)).setScale(2);
            boolean active = u.balance.compareTo(commission) >= 0;
            steps.add(m("active", active, "commission", commission, "key", t.key,
                    "message", active ? null : "Недостаточно средств: нужно " + money(commission) + " грн, на счёте " + money(u.balance) + " грн",
                    "start", start > 0 ? start : Math.max(1, Math.round(price * t.startPercent / 100f)),
                    "step", Math.max(1, Math.round(price * t.stepPercent / 100f))));
        }
        return steps;
    }

    private Map<String, Object> types(User u, int price, int start) {
        if (price <= 0) throw err(1020, "Укажите цену лота");
        List<Map<String, Object>> steps = steps(u, price, start);
        if (steps.stream().noneMatch(s -> (Boolean) s.get("active"))) {
            throw err(1039, "Недостаточно средств на счёте для размещения лота (на счёте " + money(u.balance) + " грн)");
        }
        return m("fixedCommision", seed.fixedCommission, "fixedStart", seed.fixedStart, "steps", steps);
    }

    private void mayCreateLots(User u) {
        if (u.banned) throw err(1040, "Размещение лотов для вас недоступно");
        if (u.balance.signum() <= 0) throw err(1039, "Недостаточно средств на счёте. Пополните счёт, чтобы разместить лот");
    }

    private Object postLot(Req r) {
        User u = r.user;
        mayCreateLots(u);
        String title = r.s("title") == null ? "" : r.s("title").trim();
        int price = r.i("price"), start = r.i("startPrice");
        List<String> images = names(r.s("images"));
        if (title.isEmpty()) throw err(1020, "Укажите название лота");
        if (price <= 0) throw err(1020, "Укажите цену лота");
        if (!categoryIds.contains(r.l("categoryLevel1"))) throw err(1020, "Выберите категорию");
        if (images.isEmpty()) throw err(1020, "Добавьте хотя бы одну фотографию");
        Map<String, Object> step = null;
        for (Map<String, Object> s : steps(u, price, start)) if (String.valueOf(s.get("key")).equals(r.s("key"))) step = s;
        if (step == null) throw err(1020, "Выберите тип аукциона");
        if (!(Boolean) step.get("active")) throw err(1039, (String) step.get("message"));
        Lot l;
        // lot_id 0 is the app's draft of a new lot
        if (r.s("lot_id") != null && r.l("lot_id") != 0) {
            l = own(r, r.l("lot_id"));
            l.comments.clear();
            l.settled = false;
        } else {
            l = new Lot();
            l.id = ++seq;
            l.authorId = u.id;
            lots.put(l.id, l);
        }
        u.balance = u.balance.subtract((BigDecimal) step.get("commission"));
        l.title = title;
        l.text = r.s("text");
        l.price = price;
        l.blitzPrice = price;
        l.priceStart = ((Number) step.get("start")).intValue();
        l.step = ((Number) step.get("step")).intValue();
        l.gender = r.s("gender");
        l.sizesKey = r.s("sizesKey");
        l.sizes = r.s("sizes");
        l.cat1 = r.l("categoryLevel1");
        l.cat2 = r.l("categoryLevel2");
        l.cat3 = r.l("categoryLevel3");
        l.isNew = r.s("new") == null ? null : r.i("new");
        l.delivery = r.s("delivery");
        l.images = images;
        l.timeStart = now();
        l.timeEnd = l.timeStart + seed.lotDurationSec;
        return m("lot", lotJson(r, l, true));
    }

    // ---------------------------------------------------------------------------------- messages

    private Conv conv(Req r, long id) {
        Conv c = convs.get(id);
        if (c == null || !c.users.contains(r.user.id)) throw err(1045, "Диалог не найден");
        return c;
    }

    private List<Msg> msgs(Conv c) {
        return messages.stream().filter(x -> x.threadId == c.id).collect(Collectors.toList());
    }

    private Msg last(Conv c) {
        List<Msg> list = msgs(c);
        return list.isEmpty() ? new Msg() : list.get(list.size() - 1);
    }

    /** Id of the last message the given user wrote in the thread, 0 if none. */
    private long lastOwn(Conv c, long userId) {
        return msgs(c).stream().filter(x -> x.userId == userId).mapToLong(x -> x.id).max().orElse(0);
    }

    private boolean isRead(Conv c, long userId) {
        return c.lastRead.getOrDefault(userId, 0L) >= lastOwn(c, c.other(userId));
    }

    private boolean visible(Conv c, long userId) {
        return c.users.contains(userId) && !c.hidden.contains(userId) && last(c).id > 0;
    }

    private long unreadThreads(long userId) {
        return convs.values().stream().filter(c -> visible(c, userId) && !isRead(c, userId)).count();
    }

    private boolean closed(Conv c) {
        User a = users.get(c.users.get(0)), b = users.get(c.users.get(1));
        // a banned user may still write to the moderator
        return !c.spam.isEmpty() || (a.banned || b.banned) && !a.moderator && !b.moderator;
    }

    private Map<String, Object> threadJson(Req r, Conv c) {
        User o = users.get(c.other(r.user.id));
        Msg last = last(c);
        return m("id", c.id, "user_id", o.id, "message_forbidden", closed(c), "is_read", isRead(c, r.user.id),
                "last_message_date", last.date, "last_message_text", last.text == null ? "" : last.text,
                "user_name", o.name, "user_online", online(o), "user_avatar_url", avatar(r, o));
    }

    private Map<String, Object> msgJson(String d, Msg x) {
        User a = users.get(x.userId);
        Conv c = convs.get(x.threadId);
        long prev = 0;
        for (Msg y : msgs(c)) if (y.id < x.id) prev = y.id;
        return m("id", x.id, "thread_id", x.threadId, "user_id", x.userId, "order_status", x.orderStatus, "text", x.text,
                "date", x.date, "author_name", a.name, "author_url", d + "users/" + a.id + "/",
                "author_avatar", a.avatar == null ? null : d + "img/" + a.avatar, "object_id", x.objectId,
                "author_online", online(a), "used_image_url", x.usedImageUrl, "used_location", x.usedLocation,
                "used_price", x.usedPrice, "used_title", x.usedTitle, "used_url", x.usedUrl,
                "image_url", x.image == null ? null : d + "img/users/messages/" + x.image,
                "preview_url", x.image == null ? null : d + "img/users/messages/" + x.image, "status", 0,
                "is_readed", c.lastRead.getOrDefault(c.other(x.userId), 0L) >= x.id, "item_auc", x.itemAuc, "item_sp", 0,
                "prev_message_id", prev);
    }

    private Object sendMessage(Req r, Conv c, String text, String image, long lastMessageId) {
        if (closed(c)) throw err(1046, "Диалог закрыт");
        if (image == null && (text == null || text.trim().isEmpty())) throw err(1047, "Пустое сообщение");
        Msg x = new Msg();
        x.id = ++seq;
        x.threadId = c.id;
        x.userId = r.user.id;
        x.date = now();
        x.text = image != null ? "/img/users/messages/" + image : text.trim();
        x.image = image;
        messages.add(x);
        messagesVersion++;
        long other = c.other(r.user.id);
        c.lastRead.put(r.user.id, x.id);
        c.hidden.clear();
        publish(String.format(MqttBusController.TOPIC_USER_MESSAGES, other), msgJson(r.domain, x));
        List<Object> out = new ArrayList<>();
        out.add(msgJson(r.domain, x));
        for (Msg y : msgs(c)) if (y.id > lastMessageId && y != x) out.add(msgJson(r.domain, y));
        return m("thread_id", c.id, "messages", out, "is_last_block", true, "is_read", false, "recipient_id", other,
                "recipient_name", users.get(other).name, "last_message_id", x.id);
    }

    private Object order(Req r) {
        boolean accepted = "accepted".equals(r.m.group(1));
        Conv c = conv(r, r.l("threadId"));
        Msg x = null;
        for (Msg y : msgs(c)) if (y.id == r.l("messageId")) x = y;
        if (x == null || x.orderStatus != 1 || x.userId == r.user.id) throw err(1049, "Заказ не найден или уже обработан");
        x.orderStatus = accepted ? 10 : -1;
        messagesVersion++;
        Ev e = event(x.userId, "used", "updateOrder",
                (accepted ? "Продавец подтвердил заказ «" : "Продавец отклонил заказ «") + x.usedTitle + "»");
        e.objectId = x.objectId;
        e.objectName = x.usedTitle;
        e.usedTitle = x.usedTitle;
        e.threadId = c.id;
        e.messageId = x.id;
        publish(String.format(MqttBusController.TOPIC_USER_ORDERS, x.userId), m("thread_id", c.id, "last_message_id", last(c).id,
                "orders", Collections.singletonList(m("id", x.id, "thread_id", c.id, "object_id", x.objectId,
                        "status", x.orderStatus, "date", now(), "title", x.usedTitle))));
        return m();
    }

    // ---------------------------------------------------------------------------------- events, opinions

    private Ev event(long to, String cls, String action, String text) {
        Ev e = new Ev();
        e.id = ++seq;
        e.recipientId = to;
        e.cls = cls;
        e.action = action;
        e.text = text;
        e.date = now();
        events.add(e);
        return e;
    }

    private void event(long to, String cls, String action, String text, Lot l) {
        Ev e = event(to, cls, action, text);
        e.objectId = l.id;
        e.objectName = l.title;
        e.url = "auction/" + l.id + "/";
    }

    private Map<String, Object> opinionsData(Req r, User u, int filter, int offset) {
        boolean out = filter >= 10;
        int kind = filter % 10;
        List<Opin> list = opinions.stream().filter(o -> (out ? o.authorId : o.targetId) == u.id)
                .filter(o -> kind == 0 || (kind == 2) == o.negative)
                .sorted(Comparator.comparingLong((Opin o) -> o.date).reversed()).collect(Collectors.toList());
        Map<String, Object> data = paged(list, offset, "opinions", o -> {
            User other = users.get(out ? o.targetId : o.authorId);
            return m("id", o.id, "text", o.text, "message_id", o.messageId, "date", o.date, "negative", o.negative,
                    "thread_id", o.threadId, "user_name", other.name, "user_id", other.id, "user_online", online(other),
                    "user_avatar", avatar(r, other), "user_url", userUrl(r, other),
                    "images", o.images.stream().map(n -> img(r, n)).collect(Collectors.toList()));
        });
        List<Object> cards = new ArrayList<>();
        if (u.yellowCard != null) {
            cards.add(m("rules_url", abs(r.domain, seed.auction.get("auction_url").getAsString()),
                    "till", u.yellowCardTill, "title", u.yellowCard.get("title")));
        }
        boolean canAdd = u.id != r.user.id && !r.user.banned
                && opinions.stream().noneMatch(o -> o.authorId == r.user.id && o.targetId == u.id);
        data.putAll(m("yellow_cards", cards, "can_add_opinion", canAdd, "user_banned", u.banned,
                "opinion_count_positive", opinionCount(u, false), "opinion_count_negative", opinionCount(u, true),
                "count", list.size(), "limit", PAGE, "offset", offset));
        return data;
    }

    private long opinionCount(User u, boolean negative) {
        return opinions.stream().filter(o -> o.targetId == u.id && o.negative == negative).count();
    }

    // ---------------------------------------------------------------------------------- pictures

    private String store(Req r) {
        if (r.files.isEmpty()) throw err(1080, "Файл не получен");
        Part f = r.files.get(0);
        String ext = f.filename != null && f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".jpg";
        String name = "u" + (++seq) + ext.replaceAll("[^.A-Za-z0-9]", "");
        photos.put(name, f.data);
        return name;
    }

    private void image(Req r, String path) throws IOException {
        byte[] data = photos.get(path.substring(path.lastIndexOf('/') + 1));
        if (data == null) {
            send(r.ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "image/png"
                : data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
        send(r.ex, 200, type, data);
    }

    // ---------------------------------------------------------------------------------- oauth, mail links, checkout

    /**
     * The social provider: any path under /oauth/ ending in "token", "access_token" or "token.do" is the
     * token endpoint, every other one is the authorize endpoint. The provider comes from a path segment
     * (vk, ok|odnoklassniki, fb), the redirect_uri (.../social-auth/vk/) or a "provider" parameter. The
     * signed-in provider account is the "account" parameter, or the seed's default for the provider.
     */
    private void oauth(Req r, String path) throws IOException {
        String provider = null;
        for (String segment : path.split("/")) if (provider == null) provider = provider(segment);
        Matcher m = Pattern.compile("social-auth/(\\w+)").matcher(String.valueOf(r.s("redirect_uri")));
        if (provider == null && m.find()) provider = provider(m.group(1));
        if (provider == null) provider = provider(r.s("provider"));
        if (path.matches(".*(token|access_token|token\\.do)/?$")) {
            String[] identity = oauthCodes.remove(r.s("code"));
            Map<String, Object> body = identity == null ? m("error", "invalid_grant")
                    : m("access_token", issueToken(identity), "token_type", "bearer", "expires_in", 86400, "user_id", identity[1]);
            send(r.ex, identity == null ? 400 : 200, "application/json; charset=utf-8", pretty.toJson(body).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String redirect = r.s("redirect_uri");
        if (provider == null || redirect == null) {
            send(r.ex, 400, "text/plain; charset=utf-8", "Unknown provider or no redirect_uri".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String account = r.s("account") != null ? r.s("account") : seed.oauthDefaultAccounts.get(provider);
        String code = "c" + code() + code();
        oauthCodes.put(code, new String[]{provider, account});
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (r.s("state") != null ? "&state=" + enc(r.s("state")) : "");
        r.ex.getResponseHeaders().set("Location", location);
        send(r.ex, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    private static String provider(String name) {
        if (name == null) return null;
        switch (name.toLowerCase()) {
            case "vk": case "vkontakte": return "vk";
            case "ok": case "odnoklassniki": return "odnoklassniki";
            case "fb": case "facebook": return "fb";
            default: return null;
        }
    }

    private String issueToken(String[] identity) {
        String token = "t" + UUID.randomUUID().toString().replace("-", "");
        oauthTokens.put(token, identity);
        return token;
    }

    private void confirm(Req r) throws IOException {
        User u = users.get(parseLong(r.s("uid")));
        boolean ok = u != null && u.confirmCode != null && u.confirmCode.equals(r.s("code"));
        if (ok) {
            u.confirmed = true;
            u.confirmCode = null;
        }
        html(r, ok ? 200 : 400, ok ? "E-mail подтверждён" : "Ссылка устарела или неверна", "");
    }

    /** LiqPay checkout page: shows the signed order; this billing stand-in never completes a payment. */
    private void checkout(Req r) throws IOException {
        String data = r.s("data");
        if (data == null || !sign(data).equals(r.s("signature"))) {
            html(r, 400, "Неверная подпись платежа", "");
            return;
        }
        Map<String, Object> p = plain(compact.fromJson(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8), JsonObject.class));
        html(r, 200, "Оплата заказа " + p.get("order_id"), "<p>" + p.get("description") + ": " + p.get("amount") + " "
                + p.get("currency") + "</p><p>Тестовый платёжный шлюз не проводит оплату: заказ остаётся неоплаченным.</p>"
                + "<p><a href=\"" + p.get("result_url") + "\">Вернуться в приложение</a></p>");
    }

    private static void html(Req r, int status, String title, String body) throws IOException {
        send(r.ex, status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String sign(String data) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1")
                    .digest((LIQPAY_PRIVATE_KEY + data + LIQPAY_PRIVATE_KEY).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------------------------- mqtt

    /** Publishes on a worker thread; an unreachable broker is logged and the message dropped. */
    private void publish(String topic, Object payload) {
        if (brokerUri == null) return;
        byte[] bytes = compact.toJson(payload).getBytes(StandardCharsets.UTF_8);
        mqttQueue.execute(() -> {
            try {
                if (mqtt == null) mqtt = new MqttClient(brokerUri, "auction-stub-" + code(), new MemoryPersistence());
                if (!mqtt.isConnected()) {
                    MqttConnectOptions options = new MqttConnectOptions();
                    options.setConnectionTimeout(3);
                    mqtt.connect(options);
                }
                mqtt.publish(topic, bytes, 1, false);
            } catch (MqttException e) {
                System.err.println("[mqtt] publish to " + topic + " failed: " + e);
            }
        });
    }

    // ---------------------------------------------------------------------------------- helpers

    private <T> Map<String, Object> paged(List<T> list, int offset, String key, java.util.function.Function<T, Object> json) {
        int from = Math.min(Math.max(offset, 0), list.size()), to = Math.min(from + PAGE, list.size());
        return m(key, list.subList(from, to).stream().map(json).collect(Collectors.toList()), "is_last_block", to >= list.size());
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) throw err(1060, "Пользователь не найден");
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email == null ? "" : email.trim())) return u;
        return null;
    }

    private static boolean online(User u) {
        return u.online || now() - u.lastSeen < 300;
    }

    private String avatar(Req r, User u) {
        return u.avatar == null ? null : r.domain + "img/" + u.avatar;
    }

    private static String userUrl(Req r, User u) {
        return r.domain + "users/" + u.id + "/";
    }

    private static String img(Req r, String name) {
        return name == null ? null : r.domain + "img/" + name;
    }

    private static String abs(String domain, String url) {
        return url == null || url.startsWith("http") ? url : domain + url;
    }

    private List<String> names(String csv) {
        return new ArrayList<>(csv(csv)).stream().filter(photos::containsKey).collect(Collectors.toList());
    }

    private static Set<String> csv(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) for (String v : s.split(",")) if (!v.trim().isEmpty()) out.add(v.trim());
        return out;
    }

    /** JSON object to a map of plain values (numbers as BigDecimal, so 50 stays 50). */
    private static Map<String, Object> plain(JsonObject o) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            map.put(e.getKey(), !v.isJsonPrimitive() ? v : v.getAsJsonPrimitive().isBoolean() ? (Object) v.getAsBoolean()
                    : v.getAsJsonPrimitive().isNumber() ? v.getAsBigDecimal() : v.getAsString());
        }
        return map;
    }

    private static String first(List<String> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static long parseLong(String s) {
        try {
            return s == null ? -1 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return runnable -> {
            java.lang.Thread t = new java.lang.Thread(runnable, "auction-stub");
            t.setDaemon(true);
            return t;
        };
    }
}
