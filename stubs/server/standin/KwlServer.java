package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandIn.Request;
import standin.StandIn.Response;

import static standin.AppBackend.map;
import static standin.AppBackend.str;

/**
 * Stand-in for the KWL broker service 203.0.113.37:8081, as com.fenneno.module.broker.KWLService
 * calls it: POST /{channel}/common/kesb_req with {"REQUESTS": [{REQ_MSG_HDR, REQ_COMM_DATA}]}.
 * It answers each request with {ANS_MSG_HDR, ANS_COMM_DATA} in "ANSWERS". Service 800007A lists
 * the brokers of the channel (USER_ID_CLS) from data/kwl/brokers.json. A request is signed with MD5
 * over its header fields then its data fields, each sorted by name ("K=V" joined by "&"), then
 * "&key=" and the channel's key from data/kwl/channels.json. MSG_CODE "0" means ok; otherwise
 * MSG_TEXT says why and ANS_COMM_DATA is empty.
 */
public class KwlServer {

    static final Pattern PATH = Pattern.compile("/(\\w+)/common/kesb_req");
    static final String LIST_BROKERS = "800007A";

    static Response handle(Request r) throws Exception {
        Matcher m = PATH.matcher(AppBackend.path(r));
        if (!m.matches()) return null;
        if (!"POST".equals(r.method)) return Response.status(405, "POST only");
        JsonArray requests = AppBackend.parse(r.body()).getAsJsonArray("REQUESTS");
        if (requests == null) return Response.status(400, "no REQUESTS");
        List<Object> answers = new ArrayList<>();
        for (JsonElement e : requests) answers.add(answer(m.group(1), e.getAsJsonObject()));
        return Response.json(map("ANSWERS", answers));
    }

    static Object answer(String channel, JsonObject req) throws Exception {
        JsonObject hdr = req.getAsJsonObject("REQ_MSG_HDR"), data = req.getAsJsonObject("REQ_COMM_DATA");
        if (hdr == null || data == null) return error("-1", "请求格式不正确");
        String key = str(AppBackend.load("kwl/channels.json").getAsJsonObject(), channel);
        if (key == null || !channel.equals(str(data, "USER_ID_CLS"))) return error("-2", "渠道不存在");
        if (!"MD5".equals(str(hdr, "SIGN_TYPE")) || str(hdr, "SERIAL") == null) return error("-3", "请求头不完整");
        if (!sign(hdr, data, key).equals(str(hdr, "SIGN"))) return error("-4", "签名错误");
        if (!LIST_BROKERS.equals(str(hdr, "SERVICE_ID"))) return error("-5", "服务不存在");
        List<JsonElement> brokers = new ArrayList<>();
        for (JsonElement b : AppBackend.load("kwl/brokers.json").getAsJsonArray()) {
            if (channel.equals(str(b.getAsJsonObject(), "USER_ID_CLS"))) brokers.add(b);
        }
        return map("ANS_MSG_HDR", header("0", ""), "ANS_COMM_DATA", brokers);
    }

    static String sign(JsonObject hdr, JsonObject data, String key) throws Exception {
        StringBuilder b = new StringBuilder();
        for (JsonObject part : new JsonObject[]{hdr, data}) {
            Map<String, String> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> f : part.entrySet()) {
                if (part != hdr || !f.getKey().equals("SIGN")) sorted.put(f.getKey(), f.getValue().getAsString());
            }
            for (Map.Entry<String, String> f : sorted.entrySet()) b.append(f.getKey()).append('=').append(f.getValue()).append('&');
        }
        b.append("key=").append(key);
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    static Object header(String code, String text) {
        return map("MSG_CODE", code, "MSG_LEVEL", "0", "MSG_TEXT", text, "DEBUG_MSG", "", "SESSION", "");
    }

    static Object error(String code, String text) {
        return map("ANS_MSG_HDR", header(code, text), "ANS_COMM_DATA", new ArrayList<>());
    }
}
