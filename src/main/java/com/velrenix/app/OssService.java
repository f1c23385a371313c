/*
 * Uploads local files to an OSS bucket through the Alibaba OSS SDK, using temporary STS
 * credentials. The constructor only stores the settings. initOSSClient must run next to build the
 * client, using 15-second connection and socket timeouts, at most 5 concurrent requests and 2
 * retries. beginupload then sends one file per call asynchronously. Progress is passed on as a
 * percentage to the ProgressCallback, and completion goes to the SDK callback set with
 * setmAliCallback, which must be set before beginupload because it is read at send time.
 */
package com.velrenix.app;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.velrenix.app.utils.LogUtil;

public class OssService {

    private String endpoint;
    private String bucketName;
    private String accessKeyId;
    private String accessKeySecret;
    private Context context;
    private String token;
    private OSS oss;
    private OSSCompletedCallback<PutObjectRequest, PutObjectResult> mAliCallback;
    private ProgressCallback progressCallback;
    /**
     * The constructor only stores its arguments. No client exists until initOSSClient is called.
     */
    public OssService(Context context, String token, String accessKeyId, String accessKeySecret, String endpoint, String bucketName) {
        this.context = context;
        this.endpoint = endpoint;
        this.bucketName = bucketName;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.token = token;
    }

    /*
        创建OSSClient实例
     */
    public void initOSSClient() {
        // The token is passed along with the key pair, so the credentials stay valid only as long
        // as that token does.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    /*
        开始上传
     */
    public void beginupload(Context contexts, String objectKey, String uploadFilePath) {
        // A null or empty object key stops the upload with a long toast before any request is
        // built.
        if (objectKey == null || objectKey.equals("")) {
            Toast.makeText(contexts, "文件名不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucketName, objectKey, uploadFilePath);
        //设置CRC64Config开启
        put.setCRC64(OSSRequest.CRC64Config.YES);

        // An empty or null file path returns after the request is built but before it is sent, so
        // no callback fires in that case.
        if (uploadFilePath != null && !uploadFilePath.equals("")) {
            LogUtil.d("正在上传中....", "正在上传中");
        } else {
            LogUtil.d("请选择图片....", "请选择图片");
            return;
        }
        //上传进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                LogUtil.d("currentSize: " + currentSize + " totalSize: " + totalSize, "");
                // Example: 512 of 2048 bytes gives 25.0. With totalSize 0, double division gives
                // NaN or Infinity rather than throwing.
                double progress = (double) currentSize * 1.0 / (double) totalSize * 100;
                Log.d("__my__", "onProgress: " + progress);
                if( progressCallback != null) {
                    progressCallback.onProgressCallback( progress );
                }
            }
        });
        // 异步上传,不必等待结束后再去执行其他操作
        oss.asyncPutObject(put, mAliCallback);
    }

    /**
     * 进度条回调接口
     * */
    public interface ProgressCallback {
        /**
         * Called from the SDK's progress callback with a value from 0 to 100. The thread it runs
         * on is whatever the SDK uses.
         */
        public void onProgressCallback( double progress);
    }

    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * This callback is passed to asyncPutObject unchanged. If it is left unset, null is passed and
     * completion goes unreported.
     */
    public void setmAliCallback(OSSCompletedCallback<PutObjectRequest, PutObjectResult> aliCallback) {
        this.mAliCallback = aliCallback;
    }
}
