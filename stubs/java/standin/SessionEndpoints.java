package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session's endpoints of the local stand-in server (see LocalServer), at the URLs the GMC2
 * "session" service gives:
 * <ul>
 * <li>auth (/auth): POST /player/signIn makes players (player ID, device key) and issues game
 * tokens; /channel/get, /channel/set and /channel/profiles keep which player owns which channel
 * ID; /otp/issue, /otp/info and /otp/copy move a player to another device. Every call but
 * sign-in needs the player's last game token. Answers: {resultCode (200 = ok), resultMessage,
 * errorCode, resultData}.</li>
 * <li>EveryZalvovan, for the members of session/members.json: the login page
 * (/everyzalvovan/login/login sets the cookies UserNumber, PublicToken and PersistentToken and goes
 * on to .../catchLogin), application sign with the persistent token (/everyzalvovan/sign), access,
 * profiles and buddies (/everyzalvovan/profile, /everyzalvovan/community; AES with the GMC2
 * "security" key).</li>
 * <li>ZalvovanPC: the sign-in page /pc/mobile/signum (cookies NM_PublicToken and
 * NM_persistentSignToken, then /pc/catchLogin) and POST /pc/verify/token/verify.</li>
 * </ul>
 */
final class SessionEndpoints {
    static final String COUNTRY = "KR";
    static final int MAX_OTP_FAILS = 5;
    static final long OTP_LIFE = 10 * 60 * 1000L;

    /** The key each channel's player list goes under in /channel/profiles (the plug-in's getIdKey). */
    static final Map<String, String> ID_KEYS = new HashMap<>();
    /** What proves the channel ID a /channel/set request sets: the channel's token, per channel code. */
    private final Map<String, Function<LocalServer.Request, String>> channelProofs = new HashMap<>();

    private static final class Player {
        final String id;
        String gameToken;
        String deviceKey;
        final Map<String, String> channels = new HashMap<>();
        final JsonArray histories = new JsonArray();
        int otpFails;
        long restrictedUntil;

        Player(String id) {
            this.id = id;
        }
    }

    private static final class Otp {
        final String playerId;
        final long expires;

        Otp(String playerId, long expires) {
            this.playerId = playerId;
            this.expires = expires;
        }
    }

    private final LocalServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Player> players = new HashMap<>();
    /** "channelCode:channelUserKey" to the player that owns it. */
    private final Map<String, String> owners = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final List<JsonObject> members = new ArrayList<>();
    private final Map<String, JsonObject> everyPublic = new HashMap<>();
    private final Map<String, JsonObject> everyPersistent = new HashMap<>();
    private final Map<String, JsonObject> pcPublic = new HashMap<>();
    private final byte[] key;
    private final byte[] iv;

    static {
        ID_KEYS.put("0", "emailIdKey");
        ID_KEYS.put("2", "kakaoTalkKey");
        ID_KEYS.put("15", "nmPCKey");
        ID_KEYS.put("1", "fbKey");
        ID_KEYS.put("5", "gpKey");
    }

    private SessionEndpoints(LocalServer server) throws Exception {
        this.server = server;
        for (JsonElement member : JsonParser.parseString(LocalServer.data("session/members.json").replace("${server}", server.url())).getAsJsonArray()) {
            members.add(member.getAsJsonObject());
        }
        JsonObject security = JsonParser.parseString(LocalServer.data("session/gmc2/security.json")).getAsJsonObject();
        key = Base64.getDecoder().decode(security.get("key").getAsString());
        iv = Base64.getDecoder().decode(security.get("iv").getAsString());

        channelProofs.put("0", request -> cn(everyPublic.get(request.header("channelAccessToken"))));
        channelProofs.put("2", request -> request.header("kakao_user_id"));
        channelProofs.put("15", request -> cn(pcPublic.get(request.header("nmPCPublicToken"))));
        channelProofs.put("1", SocialEndpoints::facebookUser);
        channelProofs.put("5", SocialEndpoints::googleUser);
    }

    static void register(LocalServer server) {
        final SessionEndpoints endpoints;
        try {
            endpoints = new SessionEndpoints(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.handle("/auth/", (exchange, request) -> {
            synchronized (endpoints) {
                endpoints.auth(exchange, request);
            }
        });
        server.handle("/everyzalvovan/", (exchange, request) -> {
            synchronized (endpoints) {
                endpoints.everyZalvovan(exchange, request);
            }
        });
        server.handle("/pc/", (exchange, request) -> {
            synchronized (endpoints) {
                endpoints.pc(exchange, request);
            }
        });
    }

    private void auth(HttpExchange exchange, LocalServer.Request request) throws Exception {
        String path = request.path.substring("/auth".length());
        if (path.equals("/player/signIn")) {
            signIn(exchange, request);
            return;
        }

        Player me = players.get(param(request, "playerId"));
        if (me == null || !me.gameToken.equals(param(request, "gameToken"))) {
            fail(exchange, 401, "invalid game token", null);
            return;
        }
        String code = param(request, "channelCode");
        long now = System.currentTimeMillis();
        switch (path) {
            case "/channel/get": {
                String userKey = param(request, "channelUserKey");
                JsonArray data = new JsonArray();
                String owner = owners.get(code + ":" + userKey);
                if (owner != null) {
                    data.add(entry("channel", owner, null));
                }
                String mine = me.channels.get(code);
                if (mine != null && !mine.equals(userKey)) {
                    data.add(entry("player", me.id, mine));
                }
                ok(exchange, data);
                return;
            }
            case "/channel/set": {
                Function<LocalServer.Request, String> proof = channelProofs.get(code);
                String userKey = proof == null ? null : proof.apply(request);
                if (userKey == null) {
                    fail(exchange, 401, "invalid channel token", null);
                    return;
                }
                String owner = owners.get(code + ":" + userKey);
                if (owner != null && !owner.equals(me.id) && !owner.equals(param(request, "targetPlayerId"))) {
                    fail(exchange, 409, "the channel ID belongs to another player", null);
                    return;
                }
                if (owner != null) {
                    players.get(owner).channels.remove(code);
                }
                String old = me.channels.put(code, userKey);
                if (old != null) {
                    owners.remove(code + ":" + old);
                }
                owners.put(code + ":" + userKey, me.id);
                ok(exchange, null);
                return;
            }
            case "/channel/profiles": {
                String idKey = ID_KEYS.get(code);
                if (idKey == null) {
                    fail(exchange, 400, "unknown channel code", null);
                    return;
                }
                JsonArray found = new JsonArray();
                for (String userKey : param(request, "channelUserKeys").split(",")) {
                    String owner = owners.get(code + ":" + userKey);
                    if (owner != null) {
                        JsonObject player = new JsonObject();
                        player.addProperty("playerId", owner);
                        player.addProperty(idKey, userKey);
                        found.add(player);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", found.size());
                data.add("players", found);
                ok(exchange, data);
                return;
            }
            case "/otp/issue": {
                String otp;
                do {
                    otp = String.format("%06d", random.nextInt(1000000));
                } while (otps.containsKey(otp));
                otps.put(otp, new Otp(me.id, now + OTP_LIFE));
                JsonObject data = new JsonObject();
                data.addProperty("otp", otp);
                data.add("histories", me.histories);
                ok(exchange, data);
                return;
            }
            case "/otp/info":
            case "/otp/copy": {
                Otp otp = otps.get(param(request, "otp"));
                boolean valid = otp != null && otp.expires > now && !otp.playerId.equals(me.id);
                if (me.restrictedUntil > now || !valid) {
                    if (me.restrictedUntil <= now && ++me.otpFails >= MAX_OTP_FAILS) {
                        me.restrictedUntil = now + OTP_LIFE;
                        me.otpFails = 0;
                    }
                    JsonObject data = new JsonObject();
                    data.add("restrictOTPInput", restriction(me));
                    fail(exchange, me.restrictedUntil > now ? 429 : 404, me.restrictedUntil > now ? "OTP input restricted" : "invalid OTP", data);
                    return;
                }
                me.otpFails = 0;
                JsonObject data;
                if (path.equals("/otp/info")) {
                    data = new JsonObject();
                    data.addProperty("playerId", otp.playerId);
                    data.addProperty("expirationTime", otp.expires);
                } else {
                    Player copied = players.get(otp.playerId);
                    copied.deviceKey = param(request, "deviceKey");
                    JsonObject history = new JsonObject();
                    history.addProperty("deviceKey", copied.deviceKey);
                    history.addProperty("authenticatedTime", now);
                    copied.histories.add(history);
                    otps.remove(param(request, "otp"));
                    data = signedIn(exchange, copied);
                }
                data.add("restrictOTPInput", restriction(me));
                ok(exchange, data);
                return;
            }
            default:
                fail(exchange, 404, "unknown path", null);
        }
    }

    /** A known player needs its last game token, its device key, or a channel ID it owns. */
    private void signIn(HttpExchange exchange, LocalServer.Request request) throws Exception {
        String playerId = param(request, "playerId");
        String deviceKey = param(request, "deviceKey");
        Player player;
        if (playerId == null || playerId.isEmpty()) {
            player = new Player("P" + (100000000 + random.nextInt(900000000)));
            players.put(player.id, player);
        } else {
            player = players.get(playerId);
            boolean proven = player != null && (player.gameToken.equals(param(request, "gameToken"))
                    || player.deviceKey.equals(deviceKey)
                    || player.id.equals(owners.get(param(request, "channelCode") + ":" + param(request, "channelUserKey"))));
            if (!proven) {
                fail(exchange, 401, "unknown player or credentials", null);
                return;
            }
        }
        player.deviceKey = deviceKey == null || deviceKey.isEmpty() ? "D" + UUID.randomUUID() : deviceKey;
        ok(exchange, signedIn(exchange, player));
    }

    private JsonObject signedIn(HttpExchange exchange, Player player) {
        player.gameToken = "GT" + UUID.randomUUID();
        JsonObject data = new JsonObject();
        data.addProperty("playerId", player.id);
        data.addProperty("gameToken", player.gameToken);
        data.addProperty("deviceKey", player.deviceKey);
        data.addProperty("joinedCountryCode", COUNTRY);
        data.addProperty("ipAddress", exchange.getRemoteAddress().getAddress().getHostAddress());
        return data;
    }

    private void everyZalvovan(HttpExchange exchange, LocalServer.Request request) throws Exception {
        String path = request.path.substring("/everyzalvovan".length());
        if (path.equals("/login/login")) {
            signInPage(exchange, request, "UserNumber", "PublicToken", "PersistentToken", everyPublic, everyPersistent,
                    "/everyzalvovan/login/catchLogin");
            return;
        }
        if (path.equals("/sign")) {
            JsonObject member = everyPersistent.remove(param(request, "persistentSignToken"));
            JsonObject response = new JsonObject();
            if (member == null) {
                response.addProperty("errorCode", 401);
                response.addProperty("errorMessage", "invalid persistent token");
            } else {
                String publicToken = issue(everyPublic, "EP", member);
                response.addProperty("errorCode", 0);
                response.addProperty("errorMessage", "");
                JsonObject cookies = new JsonObject();
                cookies.addProperty("PublicToken", publicToken);
                JsonObject secure = new JsonObject();
                secure.addProperty("$", "ES" + UUID.randomUUID());
                cookies.add("SecureToken", secure);
                response.add("cookies", cookies);
                JsonObject clients = new JsonObject();
                clients.addProperty("cn", cn(member));
                clients.addProperty("DisplayCn", member.get("id").getAsString());
                clients.addProperty("MobileVerification", false);
                clients.addProperty("PersistentSignToken", issue(everyPersistent, "EPS", member));
                response.add("clients", clients);
            }
            JsonObject body = new JsonObject();
            body.add("response", response);
            LocalServer.respond(exchange, 200, "application/json", body.toString());
            return;
        }

        JsonObject member = everyPublic.get(cookie(request, "PublicToken"));
        if (member == null && (path.startsWith("/profile/") || path.startsWith("/community/"))) {
            LocalServer.respond(exchange, 401, "text/plain", "");
            return;
        }
        if (path.startsWith("/profile/v2-2/access/")) {
            LocalServer.respond(exchange, 200, "application/json", "{}");
        } else if (path.equals("/profile/v2-2/profiles")) {
            JsonObject profile = byCn(new String(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(param(request, "cn"))), StandardCharsets.UTF_8));
            if (profile == null) {
                LocalServer.respond(exchange, 404, "text/plain", "");
                return;
            }
            JsonArray profiles = new JsonArray();
            profiles.add(profile(profile));
            encrypted(exchange, "profiles", profiles);
        } else if (path.equals("/community/v2-3/buddies")) {
            JsonArray buddies = new JsonArray();
            for (JsonElement cn : member.getAsJsonArray("buddies")) {
                buddies.add(profile(byCn(cn.getAsString())));
            }
            encrypted(exchange, "buddies", buddies);
        } else {
            page(exchange, "EveryZalvovan", "<p>" + path + "</p>");
        }
    }

    private void pc(HttpExchange exchange, LocalServer.Request request) throws Exception {
        if (request.path.equals("/pc/mobile/signum")) {
            signInPage(exchange, request, null, "NM_PublicToken", "NM_persistentSignToken", pcPublic, new HashMap<>(), "/pc/catchLogin");
        } else if (request.path.equals("/pc/verify/token/verify")) {
            JsonObject member = pcPublic.get(param(request, "publicToken"));
            JsonObject body = new JsonObject();
            body.addProperty("result", member == null ? "INVALID_TOKEN" : "SUCCESS");
            if (member != null) {
                body.addProperty("cn", cn(member));
            }
            LocalServer.respond(exchange, 200, "application/json", body.toString());
        } else {
            page(exchange, "ZalvovanPC", "<p>" + request.path + "</p>");
        }
    }

    /**
     * GET: the sign-in form. POST with a member's id and password: issues the tokens as cookies
     * and redirects to the page the client catches; otherwise the form again.
     */
    private void signInPage(HttpExchange exchange, LocalServer.Request request, String idCookie, String publicCookie,
                            String persistentCookie, Map<String, JsonObject> publicTokens,
                            Map<String, JsonObject> persistentTokens, String catchPath) throws Exception {
        JsonObject member = null;
        if ("POST".equals(request.method)) {
            for (JsonObject candidate : members) {
                if (candidate.get("id").getAsString().equals(param(request, "id"))
                        && candidate.get("password").getAsString().equals(param(request, "password"))) {
                    member = candidate;
                }
            }
        }
        if (member == null) {
            page(exchange, "Sign in", "<form method=\"post\"><input name=\"id\"><input name=\"password\" type=\"password\">"
                    + "<button type=\"submit\">Sign in</button></form>"
                    + ("POST".equals(request.method) ? "<p>Wrong id or password</p>" : ""));
            return;
        }
        if (idCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", idCookie + "=" + cn(member) + "; Path=/");
        }
        exchange.getResponseHeaders().add("Set-Cookie", publicCookie + "=" + issue(publicTokens, "P", member) + "; Path=/");
        exchange.getResponseHeaders().add("Set-Cookie", persistentCookie + "=" + issue(persistentTokens, "PS", member) + "; Path=/");
        exchange.getResponseHeaders().set("Location", server.url() + catchPath);
        LocalServer.respond(exchange, 302, "text/html", "");
    }

    private static String issue(Map<String, JsonObject> tokens, String prefix, JsonObject member) {
        String token = prefix + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, member);
        return token;
    }

    private static String cn(JsonObject member) {
        return member == null ? null : member.get("cn").getAsString();
    }

    private JsonObject byCn(String cn) {
        for (JsonObject member : members) {
            if (cn(member).equals(cn)) {
                return member;
            }
        }
        return null;
    }

    private static JsonObject profile(JsonObject member) {
        JsonObject profile = new JsonObject();
        profile.addProperty("cn", cn(member));
        profile.addProperty("nickname", member.get("nickname").getAsString());
        profile.addProperty("introduceText", member.get("introduceText").getAsString());
        profile.addProperty("profileImage", member.get("profileImage").getAsString());
        profile.addProperty("profileThumbnailImage", member.get("profileImage").getAsString());
        return profile;
    }

    private void encrypted(HttpExchange exchange, String name, JsonArray list) throws Exception {
        JsonObject body = new JsonObject();
        body.add(name, list);
        LocalServer.respond(exchange, 200, "text/plain",
                Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, body.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private byte[] aes(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(input);
    }

    private static JsonObject entry(String type, String playerId, String channelUserKey) {
        JsonObject player = new JsonObject();
        player.addProperty("playerId", playerId);
        if (channelUserKey != null) {
            player.addProperty("channelUserKey", channelUserKey);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.add("player", player);
        return entry;
    }

    private static JsonObject restriction(Player player) {
        JsonObject restriction = new JsonObject();
        restriction.addProperty("failCount", player.otpFails);
        restriction.addProperty("maxFailCount", MAX_OTP_FAILS);
        restriction.addProperty("restrictedUntil", player.restrictedUntil);
        return restriction;
    }

    private static void ok(HttpExchange exchange, JsonElement resultData) throws Exception {
        answer(exchange, 200, "ok", resultData);
    }

    private static void fail(HttpExchange exchange, int code, String message, JsonElement resultData) throws Exception {
        answer(exchange, code, message, resultData);
    }

    private static void answer(HttpExchange exchange, int code, String message, JsonElement resultData) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("resultCode", code);
        body.addProperty("resultMessage", message);
        body.addProperty("errorCode", code == 200 ? 0 : code);
        if (resultData != null) {
            body.add("resultData", resultData);
        }
        LocalServer.respond(exchange, 200, "application/json", body.toString());
    }

    private static void page(HttpExchange exchange, String title, String body) throws Exception {
        LocalServer.respond(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    /** A query or form field; null if absent. */
    private static String param(LocalServer.Request request, String name) {
        String value = SdkEndpoints.param(request.query, name);
        return value != null ? value : SdkEndpoints.param(request.body, name);
    }

    private static String cookie(LocalServer.Request request, String name) {
        String cookies = request.header("Cookie");
        if (cookies != null) {
            for (String pair : cookies.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }
}
