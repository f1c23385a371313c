/*
 * Builds server URLs and request pieces for OkHttp calls. Develop or check mode switches both HTTP
 * and websocket hosts to test servers; otherwise the system property velrenix.server, when set,
 * replaces the default host for both. The endpoint getters append fixed paths to getBaseUrl, and
 * the header helpers copy the stored token, id and version onto a request builder.
 */
package com.velrenix.app.http;

import com.velrenix.app.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class HttpConst {
    private static final String BASE_URL = "https://www.app-service.example";
    private static final String websocket_url = "wss://ws.app-service.example/wss";

    public static final String getBaseUrl() {
        if (SharedPreferencesUtil.isDevelopOrCheck()) {
            return "https://test-api.app-service.example";
        }
        return System.getProperty("velrenix.server", BASE_URL);
    }

    public static final String getWebsocket_url() {
        if (SharedPreferencesUtil.isDevelopOrCheck()) {
            return "ws://test-ws.app-service.example/wss";
        }
        String server = System.getProperty("velrenix.server");
        // Derives the socket URL from the override host: an https prefix turns into wss and an
        // http one into ws, then the default URL's path /wss is appended.
        return server == null ? websocket_url : server.replaceFirst("^http", "ws") + java.net.URI.create(websocket_url).getPath();
    }

    private static final String MYINFO = "/app/myinfo";

    public static final String getMyinfo() {
        return getBaseUrl() + MYINFO;
    }

    private static final String APP_GUIDE = "/app/appguide";

    public static final String getAppGuide() {
        return getBaseUrl() + APP_GUIDE;
    }

    private static final String APP_AUTHENTICATION = "/app/authentication";

    public static final String getAppAuthentication() {
        return getBaseUrl() + APP_AUTHENTICATION;
    }

    public static final Request.Builder setHttpHeader(Request.Builder build, Map<String, String> map) {
        if (build != null && map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // header replaces any value already set under the same name; a null builder, null
                // map or empty map returns the builder unchanged.
                build.header(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return build;
    }

    /**
     * Values are read from preferences on each call, so a token saved later is picked up by the
     * next request built.
     */
    public static Map<String, String> createProxyHttpHeader() {
        Map<String, String> maphead = new HashMap<>();
        String token = SharedPreferencesUtil.getToken();
        maphead.put("max-agent", token);
        maphead.put("max-id", SharedPreferencesUtil.getID());
        maphead.put("version", SharedPreferencesUtil.getVersion());
        return maphead;
    }


    public static FormBody.Builder createFormBody(Map<String, String> paramsMap) {

        //添加参数
        FormBody.Builder bodyrequest = new FormBody.Builder();
        // Every key and value must be non-null, since each is converted with toString.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            bodyrequest.add(entry.getKey().toString(), entry.getValue().toString());
        }
        return bodyrequest;
    }

}
