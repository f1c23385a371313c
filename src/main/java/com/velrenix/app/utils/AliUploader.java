/*
 * Chains two asynchronous steps: an HTTP token request whose callback arrives on the main thread,
 * then an OSS put whose progress and completion are forwarded to the caller's callback. Any
 * failure before the upload reports onComplete with null bucket, key and URL.
 */
package com.velrenix.app.utils;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velrenix.app.OssService;
import com.velrenix.app.bean.ALiTokenBean;
import com.velrenix.app.services.JYMHttpService;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Request;

/**
 * Uploads a local file to the object store: asks the server for an STS token of the given type
 * (getandroidtoken), then puts the file through OssService under the token's Dir with a unique
 * name. The OSS callbacks arrive off the UI thread.
 */
public class AliUploader {

    public interface onUploaderInterface {
        void onProgress(double progress);

        /**
         * code 0 is success; net_dir is then the URL the stored object is served from.
         */
        void onComplete(int code, String message, String bucket, String objectKey, String net_dir);
    }

    private final Context mContext;

    public AliUploader(Context context) {
        mContext = context;
    }

    /**
     * Returns at once. type selects the kind of token the server issues, and each call fetches a
     * fresh token.
     */
    public void upload(String type, final String localFilePath, final onUploaderInterface cb) {
        JYMHttpService.webcastapi_getandroidtoken(type, new OkHttpUtils.HttpCallBack() {
            @Override
            public void onError(Request request, IOException e) {
                // Covers network failures and non-2xx statuses of the token request; the code is
                // -1 and the message is the exception's text.
                cb.onComplete(-1, e.toString(), null, null, null);
            }

            @Override
            public void onSuccess(Request request, String result) {
                ALiTokenBean bean = null;
                try {
                    // A body that is not valid JSON is logged and leaves bean null, so the raw
                    // body becomes the message with code -1.
                    bean = new Gson().fromJson(result, ALiTokenBean.class);
                } catch (JsonSyntaxException e) {
                    LogUtil.e("AliUploader", "token: " + result);
                }
                // A reply that parses but has a non-zero code or no result passes the server's own
                // code and message on.
                if (bean == null || bean.getCode() != 0 || bean.getResult() == null) {
                    cb.onComplete(bean == null ? -1 : bean.getCode(), bean == null ? result : bean.getMessage(), null, null, null);
                    return;
                }
                final ALiTokenBean.ResultBean token = bean.getResult();
                int dot = localFilePath.lastIndexOf('.');
                // The extension is kept only when the last dot comes after the last slash. With
                // Dir "img/", /a/b.mp4 gives img/ plus 32 hex characters plus .mp4, while
                // /a.b/file gets no extension. Removing the dashes from the UUID leaves 32
                // characters.
                final String objectKey = token.getDir() + UUID.randomUUID().toString().replace("-", "")
                        + (dot > localFilePath.lastIndexOf('/') ? localFilePath.substring(dot) : "");
                // Each upload builds its own client from this token's temporary credentials,
                // endpoint and bucket.
                OssService ossService = new OssService(mContext, token.getSecurityToken(), token.getAccessKeyId(),
                        token.getAccessKeySecret(), token.getEndpoint(), token.getBucket());
                ossService.initOSSClient();
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {
                        cb.onProgress(progress);
                    }
                });
                // Both outcomes report the bucket and key, so a caller can still identify the
                // object after a failure.
                ossService.setmAliCallback(new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        cb.onComplete(0, "success", token.getBucket(), objectKey,
                                netDir(token.getEndpoint(), token.getBucket(), objectKey));
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // The server's raw message is preferred; otherwise the client exception's
                        // text is used, which is "null" when both are null.
                        cb.onComplete(-1, serviceException != null ? serviceException.getRawMessage() : String.valueOf(clientException),
                                token.getBucket(), objectKey, null);
                    }
                });
                ossService.beginupload(mContext, objectKey, localFilePath);
            }
        });
    }

    /**
     * The object's URL, addressed as the OSS SDK addressed the upload: an OSS host with the
     * bucket as subdomain, a numeric IP path-style (/bucket/key), any other host as a CNAME (/key).
     */
    private static String netDir(String endpoint, String bucket, String objectKey) {
        String ep = endpoint.trim();
        // Only an endpoint without a scheme gets https; one that already starts with http keeps
        // its own scheme.
        if (!ep.startsWith("http")) {
            ep = "https://" + ep;
        }
        Uri uri = Uri.parse(ep);
        String host = uri.getHost();
        if (OSSUtils.isOssOriginHost(host)) {
            return uri.getScheme() + "://" + bucket + "." + host + "/" + objectKey;
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority()
                + (host.matches("[0-9.]+") ? "/" + bucket : "") + "/" + objectKey;
    }
}
