/*
 * Sends a POST through BaseRequest.execute, which picks POST whenever body returns non-null.
 */
package com.valtevex.adsdk.zhouyou.http.request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** POST with the params in the query and an optional JSON body. */
public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    @Override
    protected RequestBody body() {
        // Without JSON an empty body is still sent, since a null body would make execute send a
        // GET.
        return json == null ? RequestBody.create(null, new byte[0]) : RequestBody.create(JSON, json);
    }
}
