package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIn.Request;
import standin.StandIn.Response;

import static standin.AppBackend.map;
import static standin.AppBackend.str;

/**
 * Stand-in for the video account-opening SDK's server in its FAT environment, the one whose
 * addresses are all http (PAKHVideoSdk.setEnv(PAKHVideoSdk.FAT)): fat.stock-test.example:30074.
 * It answers what com.solvator.video.sdk.PAKHVideoSdk and com.pingan.paphone.utils.HttpUtils post:
 * the service config of a channel (responseCode "0" or not), the open platform's channel check
 * (head signed with SHA-1 over the app secret and the body text; resCode "0" with a pass flag per
 * channel asked) and funcNo 700010, saving a call number (error_no "0" or not); and, for the MCP
 * portal at 203.0.113.10:8090, the queue info of a customer waiting for a channel's video witness
 * (a customer not yet waiting joins the end of the queue). Channels, apps, the config values and the
 * customers already waiting come from data/video/config.json.
 */
public class VideoServer {

    /** The call numbers saved by funcNo 700010, oldest first. */
    static final List<Map<String, String>> CALLS = new CopyOnWriteArrayList<>();

    static Response handle(Request r) throws Exception {
        switch (AppBackend.path(r)) {
            case "/papp/oas/oas_video_queue.getServiceConfig":
                return serviceConfig(r);
            case "/openacc/channel/checkChannel":
                return checkChannel(r);
            case "/ydkh/servlet/json":
                return servlet(r);
        }
        return null;
    }

    /** The customers waiting per channel, first served first. */
    static final Map<String, List<String>> QUEUES = new ConcurrentHashMap<>();

    /** The queue of a channel: those config.json lists as waiting, then those who asked since. */
    public static List<String> queue(String channel) {
        return QUEUES.computeIfAbsent(channel, c -> {
            List<String> q = new CopyOnWriteArrayList<>();
            JsonArray waiting = config().getAsJsonObject("queue").getAsJsonArray(c);
            if (waiting != null) for (JsonElement e : waiting) q.add(e.getAsString());
            return q;
        });
    }

    /** The MCP portal: queryQueueInfo.do with systemId, ownerId (the channel), userId. */
    static Response mcp(Request r) {
        if (!"/eim-mcp-portal/common/queryQueueInfo.do".equals(AppBackend.path(r))) return null;
        JsonObject cfg = config();
        String channel = r.param("ownerId", ""), user = r.param("userId", "");
        if (!cfg.getAsJsonObject("channels").has(channel) || user.isEmpty()
                || !str(cfg.getAsJsonObject("service"), "systemId").equals(r.param("systemId", ""))) {
            return Response.json(map("code", "1", "msg", "渠道或用户不正确"));
        }
        List<String> q = queue(channel);
        synchronized (q) {
            if (!q.contains(user)) q.add(user);
        }
        return Response.json(map("code", "0", "msg", "", "position", q.indexOf(user) + 1, "size", q.size()));
    }

    static JsonObject config() {
        return AppBackend.load("video/config.json").getAsJsonObject();
    }

    static Response serviceConfig(Request r) {
        JsonObject cfg = config(), s = cfg.getAsJsonObject("service");
        JsonObject channel = cfg.getAsJsonObject("channels").getAsJsonObject(r.param("channelId", ""));
        if (channel == null || !"0".equals(r.param("source", ""))) {
            return Response.json(map("responseCode", "1", "responseMsg", "渠道不存在"));
        }
        String mcp = str(s, "mcp"), type = str(channel, "serviceUrlType");
        Map<String, Object> out = map("responseCode", "0", "responseMsg", "", "serviceUrlType", type,
                "getExtensionUrl", mcp + "common/clientInit.do", "refreshUrl", mcp + "common/registExtension.do",
                "releaseExtensionUrl", mcp + "common/releaseExtension.do", "mcpCallUrl", mcp + "common/call.do",
                "mcpQueueInfoUrl", mcp + "common/queryQueueInfo.do");
        for (String k : new String[]{"videoCalled", "setCustomType", "systemId"}) out.put(k, str(s, k));
        for (String k : new String[]{"registerTryNum", "registerInterval", "picompressionMin", "occupiedInterval"}) {
            out.put(k, s.get(k).getAsInt());
        }
        if ("1".equals(type)) {
            out.put("abandonedQueueUrl", mcp + "common/abandonedQueue.do");
            out.put("pollingExtensionUrl", mcp + "common/pollingExtension.do");
            out.put("addLogUrl", mcp + "common/addLog.do");
            out.put("sipHearBeatMax", s.get("sipHearBeatMax").getAsInt());
            out.put("sipHearBeatMin", s.get("sipHearBeatMin").getAsInt());
        }
        return Response.json(out);
    }

    /** {"head": {appId, format, openId, sign, timestamp}, "body": {channel_ids "a-b", app_id, channel_code, source}}. */
    static Response checkChannel(Request r) throws Exception {
        String text = r.body().trim();
        int at = text.indexOf(",\"body\":");
        if (!"OpenID".equals(r.headers.get("accesssign")) || at < 0 || !text.endsWith("}")) {
            return Response.json(map("resCode", "1", "resMsg", "请求格式不正确"));
        }
        String bodyText = text.substring(at + ",\"body\":".length(), text.length() - 1);
        JsonObject head = AppBackend.parse(text).getAsJsonObject("head"), body = AppBackend.parse(bodyText);
        JsonObject app = config().getAsJsonObject("apps").getAsJsonObject(String.valueOf(str(head, "appId")));
        if (app == null || !str(head, "appId").equals(str(body, "app_id"))) {
            return Response.json(map("resCode", "2", "resMsg", "应用不存在"));
        }
        if (!sha1(str(app, "secret") + bodyText).equals(str(head, "sign"))) {
            return Response.json(map("resCode", "3", "resMsg", "签名错误"));
        }
        List<String> allowed = new ArrayList<>();
        for (JsonElement c : app.getAsJsonArray("channels")) allowed.add(c.getAsString());
        JsonArray results = new JsonArray();
        for (String c : String.valueOf(str(body, "channel_ids")).split("-")) {
            if (c.isEmpty()) continue;
            JsonObject one = new JsonObject();
            one.addProperty("results", c);
            one.addProperty("pass", allowed.contains(c) ? "1" : "0");
            results.add(one);
        }
        return Response.json(map("resCode", "0", "resMsg", "", "resBody", results));
    }

    static Response servlet(Request r) {
        if (!"700010".equals(r.param("funcNo", ""))) return Response.json(map("error_no", "-1", "error_info", "功能号不存在"));
        String flow = r.param("flow_sn", ""), channel = r.param("channel_id", "");
        if (flow.isEmpty() || !config().getAsJsonObject("channels").has(channel)) {
            return Response.json(map("error_no", "-2", "error_info", "呼叫号或渠道不正确"));
        }
        Map<String, String> call = new LinkedHashMap<>();
        for (String k : new String[]{"user_id", "flow_sn", "token_key", "channel_id"}) call.put(k, r.param(k, ""));
        CALLS.add(call);
        return Response.json(map("error_no", "0", "error_info", ""));
    }

    static String sha1(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }
}
