// Stand-in for AndroidVideoCache's HttpProxyCacheServer: a plain replacement with only the members this app calls.
// It caches nothing: the player is handed the original URL.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public void shutdown() {
    }
}
