package com.valtevex.adsdk.zhouyou.http.request;

/**
 * Adds nothing: BaseRequest.body returns null, so execute sends a GET.
 */
public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }
}
