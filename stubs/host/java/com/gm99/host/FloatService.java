package com.gm99.host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the float view's events server (events / eventsapi.sdkvendor.example "sdk/execute":
 * get_sdk_param = the function list, report_click, clear_red_point), the icons it names, and
 * svc-three's river_sdk/execute (fb_share = the share reward). The function list is built per game
 * (game_id), user and device; red points stay until that user clears their config id.
 */
public class FloatService {

    static final String ICON_HOST = "eventsapi.sdkvendor.example";

    /** The menu every game offers: name, FUNCTION_TYPE, FUNCTION_OPEN, page host and path. */
    static final String[][] MENU = {
        {"Share", "fb_share", "", "fbapps.example", "share"},
        {"Friends", "fb_social", "", "fbapps.example", "social"},
        {"Gifts", "gift", "webview", "service.sdkvendor.example", "floatview/gift"},
        {"Forum", "forum", "browser", "service.sdkvendor.example", "floatview/forum"},
        {"Support", "support", "webview", "msupport.sdkvendor.example", "floatview/support"},
        {"News", "news", "browser", "service.sdkvendor.example", "floatview/news"},
        {"Events", "events", "webview", "service.sdkvendor.example", "floatview/events"},
    };

    /** "user|config id" of every red point a user cleared. */
    static final Set<String> CLEARED = ConcurrentHashMap.newKeySet();
    /** Every click report: game_id, user, function_name, function_type, description. */
    static final List<Map<String, String>> CLICKS = Collections.synchronizedList(new ArrayList<>());
    /** Shares rewarded, by "game|server|role". */
    static final Map<String, Integer> SHARES = new ConcurrentHashMap<>();

    public static void install(StandInServer server) {
        server.on("eventsapi.sdkvendor.example/sdk/execute", FloatService::execute);
        server.on("events.sdkvendor.example/sdk/execute", FloatService::execute);
        server.on(ICON_HOST + "/sdk/icon/logo.png", call -> icon("logo"));
        for (String[] entry : MENU) {
            server.on(ICON_HOST + "/sdk/icon/" + entry[1] + ".png", call -> icon(entry[1]));
        }
        server.on("svc-three.example/river_sdk/execute", FloatService::shareReward);
    }

    static Object execute(StandInServer.Call call) throws Exception {
        JSONObject params = new JSONObject(call.param("params").isEmpty() ? "{}" : call.param("params"));
        String game = call.param("game_id");
        String user = params.optString("user");
        switch (call.param("action")) {
            case "get_sdk_param":
                return StandInServer.ok(functionList(game, user, params.optString("device")));
            case "clear_red_point": {
                String configId = params.optString("config_id");
                if (user.isEmpty() || configId.isEmpty()) {
                    return StandInServer.refuse("user and config_id are required");
                }
                CLEARED.add(user + "|" + configId);
                return StandInServer.ok(new JSONObject().put("config_id", configId).put("HAS_RED_POINT", "0"));
            }
            case "report_click": {
                Map<String, String> click = new ConcurrentHashMap<>();
                click.put("game_id", game);
                click.put("user", user);
                click.put("function_name", params.optString("function_name"));
                click.put("function_type", params.optString("function_type"));
                click.put("description", params.optString("description"));
                CLICKS.add(click);
                long count;
                synchronized (CLICKS) {
                    count = CLICKS.stream().filter(c -> user.equals(c.get("user"))).count();
                }
                return StandInServer.ok(new JSONObject().put("count", count));
            }
            default:
                return StandInServer.refuse("unknown action " + call.param("action"));
        }
    }

    /**
     * The float view is off (sdk_state "0") without a game id; a request without a user gets no
     * entries. Each entry's config id is the game id and its place; even places carry news (a red
     * point) until the user clears it.
     */
    static JSONObject functionList(String game, String user, String device) throws Exception {
        String query = "?game_id=" + enc(game) + "&user=" + enc(user);
        JSONArray list = new JSONArray();
        if (!user.isEmpty()) {
            for (int i = 0; i < MENU.length; i++) {
                String configId = game + "_" + (i + 1);
                boolean news = i % 2 == 0 && !CLEARED.contains(user + "|" + configId);
                list.put(new JSONObject()
                        .put("FUNCTION_NAME", MENU[i][0])
                        .put("FUNCTION_TYPE", MENU[i][1])
                        .put("FUNCTION_OPEN", MENU[i][2])
                        .put("FORWARD_LINK", "https://" + MENU[i][3] + "/" + MENU[i][4] + query)
                        .put("FUNCTION_ICON", "https://" + ICON_HOST + "/sdk/icon/" + MENU[i][1] + ".png")
                        .put("HAS_RED_POINT", news ? "1" : "0")
                        .put("FUNCTION_CONFIG_ID", configId));
            }
        }
        return new JSONObject()
                .put("sdk_url", "https://service.sdkvendor.example/floatview" + query + "&device=" + enc(device))
                .put("device", device)
                .put("sdk_state", game.isEmpty() ? "0" : "1")
                .put("sdk_icon", "https://" + ICON_HOST + "/sdk/icon/logo.png")
                .put("function_lists", list);
    }

    /**
     * GET game_id, action=fb_share, params {device, user, role_name, role_id, role_level, sid}: a
     * role earns 10 diamonds per level (at least 10) for each share.
     */
    static Object shareReward(StandInServer.Call call) throws Exception {
        if (!"fb_share".equals(call.param("action"))) {
            return StandInServer.refuse("unknown action " + call.param("action"));
        }
        JSONObject params = new JSONObject(call.param("params").isEmpty() ? "{}" : call.param("params"));
        String roleId = params.optString("role_id");
        String sid = params.optString("sid");
        if (roleId.isEmpty() || sid.isEmpty()) {
            return StandInServer.refuse("no role").put("code", 2);
        }
        int level;
        try {
            level = Integer.parseInt(params.optString("role_level").trim());
        } catch (NumberFormatException e) {
            level = 1;
        }
        int shares = SHARES.merge(call.param("game_id") + "|" + sid + "|" + roleId, 1, Integer::sum);
        return StandInServer.ok(new JSONObject()
                .put("user", params.optString("user"))
                .put("sid", sid)
                .put("role_id", roleId)
                .put("role_name", params.optString("role_name"))
                .put("reward_name", "diamond")
                .put("reward_num", 10 * Math.max(level, 1))
                .put("share_times", shares));
    }

    /** A 32x32 PNG: a circle in a colour made from the icon's name. */
    static byte[] icon(String name) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillOval(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
