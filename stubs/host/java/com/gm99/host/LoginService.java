package com.gm99.host;

import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the login server (login-sdk: register, login, direct_login, facebook), svc-one's
 * addServer and check_bind, and the collect-data pixel. Accounts live in memory: registered ones
 * with their password, guest ones ("MVFN" + a hash of the device ids) and Facebook ones (a hash of
 * the access token) made at their first login. Every signed request is checked as the client signs it.
 */
public class LoginService {
    static class Account {
        final String name;
        final String type; // normal, guest, facebook
        final String pwd;
        final Map<String, String> roles = new ConcurrentHashMap<>();

        Account(String name, String type, String pwd) {
            this.name = name;
            this.type = type;
            this.pwd = pwd;
        }

        /** Registered and Facebook accounts count as bound; a guest is not (nothing here binds one). */
        boolean bound() {
            return !"guest".equals(type);
        }
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

    public static void install(StandInServer server) {
        server.on("login-sdk.example/register", call -> {
            String name = call.param("loginName");
            String pwd = call.param("loginPwd");
            if (!signed(call, name + pwd + call.param("gameCode") + call.param("timeStamp") + StandInServer.SECRET)) {
                return StandInServer.refuse("sign error");
            }
            if (name.isEmpty() || pwd.isEmpty()) {
                return StandInServer.refuse("account and password are required");
            }
            if (ACCOUNTS.putIfAbsent(name, new Account(name, "normal", pwd)) != null) {
                return StandInServer.refuse("account already exists");
            }
            return login(ACCOUNTS.get(name), call);
        });
        server.on("login-sdk.example/login", call -> {
            String name = call.param("loginName");
            String pwd = call.param("loginPwd");
            if (!signed(call, name + pwd + call.param("gameCode") + call.param("timeStamp") + StandInServer.SECRET)) {
                return StandInServer.refuse("sign error");
            }
            Account account = ACCOUNTS.get(name);
            if (account == null) {
                return StandInServer.refuse("account does not exist");
            }
            if (!pwd.equals(account.pwd)) {
                return StandInServer.refuse("wrong password");
            }
            return login(account, call);
        });
        server.on("login-sdk.example/direct_login", call -> {
            String gpid = call.param("gpid");
            if (!signed(call, gpid + call.param("gameCode") + call.param("timeStamp") + StandInServer.SECRET)) {
                return StandInServer.refuse("sign error");
            }
            if (call.param("loginId").isEmpty() && gpid.isEmpty()) {
                return StandInServer.refuse("no device id");
            }
            String name = "MVFN" + StandInServer.md5(call.param("loginId") + gpid).substring(0, 8).toUpperCase();
            ACCOUNTS.putIfAbsent(name, new Account(name, "guest", null));
            return login(ACCOUNTS.get(name), call);
        });
        server.on("login-sdk.example/facebook", call -> {
            String token = call.param("accessToken");
            if (!signed(call, call.param("appId") + token + call.param("businessToken") + call.param("timeStamp") + StandInServer.SECRET)) {
                return StandInServer.refuse("sign error");
            }
            if (token.isEmpty()) {
                return StandInServer.refuse("no access token");
            }
            String name = "FB" + StandInServer.md5(token).substring(0, 10).toUpperCase();
            ACCOUNTS.putIfAbsent(name, new Account(name, "facebook", null));
            return login(ACCOUNTS.get(name), call);
        });
        server.on("svc-one.example/addServer", call -> {
            String name = call.param("loginName");
            if (!signed(call, name + call.param("gameCode") + call.param("timeStamp") + StandInServer.SECRET)) {
                return StandInServer.refuse("sign error");
            }
            Account account = ACCOUNTS.get(name);
            if (account == null) {
                return StandInServer.refuse("account does not exist");
            }
            account.roles.put(call.param("gameServerId"), call.param("roleId") + "|" + call.param("roleName"));
            return StandInServer.ok(new JSONObject()
                    .put("loginName", name)
                    .put("gameServerId", call.param("gameServerId"))
                    .put("roleId", call.param("roleId"))
                    .put("roleName", call.param("roleName")));
        });
        server.on("svc-one.example/check_bind", call -> {
            String name = call.param("loginName");
            if (!signed(call, name + call.param("gameCode") + call.param("timeStamp") + StandInServer.SECRET)) {
                return StandInServer.refuse("sign error");
            }
            Account account = ACCOUNTS.get(name);
            if (account == null) {
                return StandInServer.refuse("account does not exist");
            }
            return StandInServer.ok(new JSONObject()
                    .put("IS_BINDING", account.bound() ? 1 : 0)
                    .put("BINDING_USER", account.bound() ? account.name : ""));
        });
        // The login error pixel: the report is kept in the server's call list; the answer is just received.
        server.on("collectdata.sdkvendor.example/ps.gif", call -> new JSONObject().put("result", 1));
    }

    /** A login's answer: data {ID, GAME_TOKEN, TIMESTAMP, LOGIN_ACCOUNT, IS_BINDING} for the account. */
    private static JSONObject login(Account account, StandInServer.Call call) throws Exception {
        String timeStamp = call.param("timeStamp").isEmpty() ? String.valueOf(System.currentTimeMillis()) : call.param("timeStamp");
        String id = new BigInteger(StandInServer.md5(account.name).substring(0, 8), 16).toString();
        return StandInServer.ok(new JSONObject()
                .put("ID", id)
                .put("GAME_TOKEN", StandInServer.md5(id + account.name + timeStamp + StandInServer.SECRET))
                .put("TIMESTAMP", timeStamp)
                .put("LOGIN_ACCOUNT", account.name)
                .put("IS_BINDING", account.bound() ? 1 : 0));
    }

    private static boolean signed(StandInServer.Call call, String text) throws Exception {
        return StandInServer.md5(text).equalsIgnoreCase(call.param("sign"));
    }
}
