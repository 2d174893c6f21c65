package com.gm99.host;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the push service (svc-three): the push token each user's device last sent, and how often each
 * sent push was opened.
 */
public class PushService {
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final Map<String, Integer> OPEN_TIMES = new HashMap<>();

    public static void install(StandInServer server) {
        server.on("svc-three.example/game_message/collect_token", call -> {
            String user = call.param("userId").isEmpty() ? call.param("loginAccount") : call.param("userId");
            String token = call.param("firebaseToken");
            if (user.isEmpty() || token.isEmpty()) {
                return StandInServer.refuse("user and token required");
            }
            synchronized (TOKENS) {
                TOKENS.put(user, token);
            }
            return StandInServer.ok(new JSONObject().put("userId", user).put("firebaseToken", token));
        });
        server.on("svc-three.example/game_message/open_times", call -> {
            String sendId = call.param("SEND_ID");
            if (sendId.isEmpty()) {
                return StandInServer.refuse("SEND_ID required");
            }
            int times;
            synchronized (OPEN_TIMES) {
                times = OPEN_TIMES.merge(sendId, 1, Integer::sum);
            }
            return StandInServer.ok(new JSONObject().put("SEND_ID", sendId).put("OPEN_TIMES", times));
        });
    }
}
