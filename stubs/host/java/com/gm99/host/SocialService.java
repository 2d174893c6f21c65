/*
 * Registers three endpoints on the in-JVM server. The time endpoint checks only the sign, while
 * share content and share reward also need a timestamp within MAX_CLOCK_SKEW seconds. The content
 * call stores the request's fields under a new token in SHARES, which is kept in memory. The
 * reward call pays out only when the token's stored roleId and achievementId match the request,
 * and it removes the token so the same token cannot pay twice.
 */
package com.gm99.host;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook social server (social.example): server time, the share content for an uploaded
 * picture, and the share reward, once per share token. Requests are signed like the client's
 * WebRequestUtil.getSignature: MD5 of every field's value but "sign" (and "postId", added after
 * signing) in ascending key order, then the secret key; timestamps must be within ten minutes of the
 * server's time.
 */
public class SocialService {
    static final long MAX_CLOCK_SKEW = 600;

    /** Share tokens handed out: token to the share's fields; a token is removed when its reward is given. */
    private static final Map<String, Map<String, String>> SHARES = new ConcurrentHashMap<>();

    public static void install(StandInServer server) {
        server.on("social.example/common/time", call -> {
            String refusal = checkSign(call);
            if (refusal != null) {
                return StandInServer.refuse(refusal);
            }
            return StandInServer.ok(new JSONObject().put("TIME", now()));
        });

        server.on("social.example/ingame/get_share_content", call -> {
            String refusal = checkSign(call);
            if (refusal == null) {
                refusal = checkTime(call);
            }
            if (refusal != null) {
                return StandInServer.refuse(refusal);
            }
            byte[] pic = call.files.get("pic");
            if (pic == null || pic.length == 0) {
                return StandInServer.refuse("no picture uploaded");
            }
            String picHash = StandInServer.md5(new String(pic, StandardCharsets.ISO_8859_1));
            String token = StandInServer.md5(call.param("loginAccount") + "|" + call.param("roleId") + "|" + call.param("achievementId")
                    + "|" + picHash + "|" + System.nanoTime());
            SHARES.put(token, new TreeMap<>(call.params));
            String roleName = call.param("roleName");
            return StandInServer.ok(new JSONObject()
                    .put("TITLE", roleName + " reached achievement " + call.param("achievementId"))
                    .put("LINK", "https://fbapps.example/share/" + token)
                    .put("THUMB", "https://social.example/pic/" + picHash + ".png")
                    .put("DESCRIPTION", roleName + " of server " + call.param("serverId") + " shares an achievement in game " + call.param("gameId"))
                    .put("TOKEN", token));
        });

        server.on("social.example/ingame/get_share_reward", call -> {
            String refusal = checkSign(call);
            if (refusal == null) {
                refusal = checkTime(call);
            }
            if (refusal != null) {
                return StandInServer.refuse(refusal);
            }
            Map<String, String> share = SHARES.get(call.param("token"));
            if (share == null || !share.get("roleId").equals(call.param("roleId"))
                    || !share.get("achievementId").equals(call.param("achievementId"))) {
                return StandInServer.refuse("unknown share token");
            }
            if (SHARES.remove(call.param("token")) == null) {
                return StandInServer.refuse("reward already given");
            }
            return StandInServer.ok(new JSONObject()
                    .put("achievementId", share.get("achievementId"))
                    .put("roleId", share.get("roleId"))
                    .put("postId", call.param("postId")));
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String checkSign(StandInServer.Call call) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(call.params).entrySet()) {
            if (!"sign".equals(entry.getKey()) && !"postId".equals(entry.getKey())) {
                text.append(entry.getValue());
            }
        }
        return StandInServer.md5(text.append(StandInServer.SECRET).toString()).equals(call.param("sign")) ? null : "sign error";
    }

    private static String checkTime(StandInServer.Call call) {
        try {
            return Math.abs(now() - Long.parseLong(call.param("timestamp"))) <= MAX_CLOCK_SKEW ? null : "timestamp expired";
        } catch (NumberFormatException e) {
            return "timestamp missing";
        }
    }
}
