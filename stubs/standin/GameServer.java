/*
 * Answers each request from in-memory state while holding the server's lock. json_login checks the
 * api key and maps the device and device2 pair to one player, with uids counted from 1001, and
 * returns a session id. Later requests send that id in the X-Session header. misc/json_update and
 * the two image paths need no session; any other path without a known session gets 403 with no
 * body. So do a wrong api key, an unknown path and any exception. json_conn returns the player's
 * outbox and empties it. json_iap decrypts the payment through NetUtils, charges papayas and
 * encrypts its answer.
 */
package standin;

import com.jalvedex.core.NetUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the social SDK's game server, which these machines lack: an HTTP server on 127.0.0.1
 * for one game (its api key), keeping players, achievements, challenges, papayas, the newsfeed, the
 * page version and the connection's messages in memory, and computing each answer from the request.
 * The SDK finds it through PPYSocial.Config.getServerURL(). Players' papayas start at 0: only a run's
 * own givePapayas call lets a payment through.
 */
public final class GameServer implements HttpHandler
{
    private static final class Player
    {
        int uid;
        String nickname;
        int papayas;
        final HashSet<Integer> unlocked = new HashSet<Integer>();
        final JSONArray outbox = new JSONArray();
    }

    private final HttpServer server;
    private final String apiKey;
    private final HashMap<String, Player> devices = new HashMap<String, Player>();
    private final HashMap<String, Player> sessions = new HashMap<String, Player>();
    private final HashMap<Integer, Player> players = new HashMap<Integer, Player>();
    private final HashMap<Integer, JSONArray> friends = new HashMap<Integer, JSONArray>();
    private final HashMap<Integer, JSONObject> achievements = new HashMap<Integer, JSONObject>();
    private final HashMap<Integer, JSONObject> challenges = new HashMap<Integer, JSONObject>();
    private final HashMap<String, Integer> features = new HashMap<String, Integer>();
    /** Every request as path?query, in order of arrival. */
    public final List<String> requests = new ArrayList<String>();
    public final List<JSONObject> newsfeed = new ArrayList<JSONObject>();
    /** The page database's version on the server, and the pages (name, type pairs) changed since. */
    public int pageVersion = 1;
    public final JSONArray changedPages = new JSONArray();
    private int transactions;

    public GameServer(String apiKey) throws IOException
    {
        this.apiKey = apiKey;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", this);
        this.server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        this.server.stop(0);
    }

    public synchronized void givePapayas(int uid, int papayas)
    {
        players.get(uid).papayas += papayas;
    }

    public synchronized void befriend(int uid, int friend, String nickname, boolean playsThisGame) throws Exception
    {
        friends.computeIfAbsent(uid, k -> new JSONArray()).put(new JSONObject().put("uid", friend).put("nickname", nickname).put("app", playsThisGame ? 1 : 0));
    }

    public synchronized void addAchievement(int aid, String title, String desc, boolean secret) throws Exception
    {
        achievements.put(aid, new JSONObject().put("aid", aid).put("title", title).put("desc", desc).put("secret", secret ? 1 : 0));
    }

    /** A challenge record for w_challenge_accept: id, cid, sender_id, receiver_id, message, payload_type, payload. */
    public synchronized void addChallenge(JSONObject record) throws Exception
    {
        challenges.put(record.getInt("id"), record);
    }

    public synchronized void setFeature(String feature, int visible)
    {
        features.put(feature, visible);
    }

    /** Queues a connection message for the player: the next json_conn answer carries it. */
    public synchronized void push(int uid, JSONArray message)
    {
        players.get(uid).outbox.put(message);
    }

    public synchronized boolean hasUnlocked(int uid, int aid)
    {
        return players.get(uid).unlocked.contains(aid);
    }

    public synchronized int papayas(int uid)
    {
        return players.get(uid).papayas;
    }

    public synchronized void received(String request)
    {
        requests.add(request);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        received(path + (query == null ? "" : "?" + query));
        HashMap<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&"))
        {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        byte[] answer;
        try
        {
            synchronized (this)
            {
                answer = answer(path, params, sessions.get(exchange.getRequestHeaders().getFirst("X-Session")));
            }
        }
        catch (Exception e)
        {
            answer = null;
        }
        exchange.sendResponseHeaders(answer == null ? 403 : 200, answer == null ? -1 : answer.length);
        try (OutputStream body = exchange.getResponseBody())
        {
            if (answer != null)
                body.write(answer);
        }
    }

    private byte[] answer(String path, Map<String, String> params, Player player) throws Exception
    {
        if (path.equals("json_login"))
            return login(params);
        if (path.equals("misc/json_update"))
            return bytes(new JSONObject().put("version", pageVersion)
                    .put("updates", Integer.parseInt(params.get("db_version")) == pageVersion ? new JSONArray() : changedPages));
        if (path.equals("achievementicon") || path.equals("getavatarhead"))
            return image(path.length() + Integer.parseInt(params.values().iterator().next()));
        if (player == null)
            return null;
        JSONObject json = new JSONObject();
        switch (path)
        {
        case "json_conn":
            JSONArray message = new JSONArray(params.get("m"));
            if (message.getInt(0) == 109)
                player.outbox.put(new JSONArray().put(109).put(new JSONArray().put(message.getString(1)).put(features.getOrDefault(message.getString(1), 0))));
            JSONArray messages = new JSONArray(player.outbox.toString());
            while (player.outbox.length() > 0)
                player.outbox.remove(0);
            return bytes(messages);
        case "json_achievementlist":
            for (String aid : params.getOrDefault("unlock", "").split(","))
                if (!aid.isEmpty() && achievements.containsKey(Integer.parseInt(aid)))
                    player.unlocked.add(Integer.parseInt(aid));
            JSONArray items = new JSONArray();
            for (int aid : achievements.keySet())
                items.put(achievement(aid, player));
            return bytes(json.put("items", items));
        case "json_loadachievement":
            return bytes(achievement(Integer.parseInt(params.get("aid")), player));
        case "json_unlock":
            int aid = Integer.parseInt(params.get("aid"));
            return bytes(json.put("ret", achievements.containsKey(aid) && player.unlocked.add(aid) ? 1 : 0));
        case "w_challenge_accept":
            JSONObject record = challenges.remove(Integer.parseInt(params.get("rid")));
            return bytes(record != null ? record : json.put("error", "No such challenge"));
        case "papayas":
            return bytes(json.put("papayas", player.papayas));
        case "w_update_nickname":
            player.nickname = params.get("name");
            return bytes(json.put("nickname", player.nickname));
        case "newsfeed":
            newsfeed.add(new JSONObject(params).put("uid", player.uid));
            return bytes(json.put("posted", newsfeed.size()));
        case "json_iap":
            JSONObject payment = new JSONObject(NetUtils.decrypt(params.get("x")));
            int price = payment.getInt("ppys");
            if (price > player.papayas)
                json.put("status", 0).put("error", "Not enough papayas: " + player.papayas + " of " + price);
            else
            {
                player.papayas -= price;
                String tid = "T" + (++transactions);
                json.put("status", 1).put("tid", tid).put("receipt", NetUtils.encrypt(tid + ":" + player.uid + ":" + payment.getString("name") + ":" + price));
            }
            return NetUtils.encrypt(json.toString()).getBytes(StandardCharsets.UTF_8);
        default:
            return null;
        }
    }

    private byte[] login(Map<String, String> params) throws Exception
    {
        if (!apiKey.equals(params.get("api_key")))
            return null;
        Player player = devices.get(params.get("device") + "/" + params.get("device2"));
        if (player == null)
        {
            player = new Player();
            player.uid = 1001 + players.size();
            player.nickname = "player" + player.uid;
            players.put(player.uid, player);
            devices.put(params.get("device") + "/" + params.get("device2"), player);
        }
        String sid = Integer.toHexString(player.uid) + "-" + Long.toHexString(System.nanoTime());
        sessions.put(sid, player);
        return bytes(new JSONObject().put("sid", sid).put("uid", player.uid).put("nickname", player.nickname)
                .put("app_id", Math.abs(apiKey.hashCode() % 100000)).put("friends", friends.getOrDefault(player.uid, new JSONArray())));
    }

    private JSONObject achievement(int aid, Player player) throws Exception
    {
        return new JSONObject(achievements.get(aid).toString()).put("unlock", player.unlocked.contains(aid) ? 1 : 0);
    }

    /** A small square image whose colour follows the given seed. */
    private static byte[] image(int seed) throws IOException
    {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++)
            image.setRGB(i % 8, i / 8, seed * 0x3f1f7 & 0xffffff);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] bytes(Object json)
    {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
