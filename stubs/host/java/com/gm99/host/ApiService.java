package com.gm99.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the version service (api: check_version), the ad service's install report (api: installInfo)
 * and the game's config (svc-one: config_info). The latest version is the system property
 * "standin.api.latestVersion" (default 1, the app's own: no update); the privacy switch is
 * "standin.config.showPrivacy" (default 1, shown).
 */
public class ApiService {
    private static final List<Map<String, String>> INSTALLS = new ArrayList<>();

    public static void install(StandInServer server) {
        server.on("api.example/check_version", call -> {
            String packageName = call.param("packageName");
            int versionCode;
            try {
                versionCode = Integer.parseInt(call.param("versionCode"));
            } catch (NumberFormatException e) {
                return StandInServer.refuse("versionCode required");
            }
            if (packageName.isEmpty()) {
                return StandInServer.refuse("packageName required");
            }
            int latest = Integer.getInteger("standin.api.latestVersion", 1);
            return StandInServer.ok(new JSONObject()
                    .put("IS_UPDATE", latest > versionCode ? 1 : 0)
                    .put("VERSION_CODE", latest)
                    .put("UPDATE_URL", "https://play.google.com/store/apps/details?id=" + packageName));
        });
        server.on("api.example/installInfo", call -> {
            if (!signed(call)) {
                return StandInServer.refuse("sign error");
            }
            int count;
            synchronized (INSTALLS) {
                INSTALLS.add(new HashMap<>(call.params));
                count = INSTALLS.size();
            }
            return StandInServer.ok(new JSONObject().put("INSTALL_COUNT", count).put("flag", call.param("flag")));
        });
        server.on("svc-one.example/config_info", call -> {
            if (!signed(call)) {
                return StandInServer.refuse("sign error");
            }
            int showPrivacy = Integer.getInteger("standin.config.showPrivacy", 1) == 1 ? 1 : 0;
            return StandInServer.ok(new JSONObject().put("IS_SHOW_PRIVACY", showPrivacy));
        });
    }

    /** sign = MD5(gameId + gameCode + timeStamp + secret). */
    private static boolean signed(StandInServer.Call call) throws Exception {
        return StandInServer.md5(call.param("gameId") + call.param("gameCode") + call.param("timeStamp") + StandInServer.SECRET)
                .equals(call.param("sign"));
    }
}
