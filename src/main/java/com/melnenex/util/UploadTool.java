/*
 * Uploads a batch of local images to qiniu storage: doUpload first asks the server for an upload
 * token, then starts one put per image with that token, reporting every stage to an
 * OnMultiUpImgHandler. imgPaths and imgKeys are parallel lists, with entry i uploaded under key i,
 * and the completion and progress handlers map a key back to its position in imgKeys. The listener
 * must be set before doUpload, as must yuantu, since it decides compression; isCanceled is polled
 * by every running upload, so setting it later stops them.
 */
package com.melnenex.util;

import com.edmodo.cropper.util.BigImage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.Proxy;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.melnenex.handler.OnMultiUpImgHandler;
import com.melnenex.model.dao.HttpImp;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadTool {
    private ArrayList<String>imgKeys;
    private ArrayList<String>imgPaths;
    private OnMultiUpImgHandler onUpListener;
    private boolean yuantu=false;
    private boolean isCanceled=false;
    private UploadManager uploadManager = newUploadManager();
    public UploadTool(ArrayList<String> imgPaths, ArrayList<String> imgKeys) {
        this.imgKeys = imgKeys;
        this.imgPaths=imgPaths;
    }


    /**
     * Uploads go through the proxy that the standard properties name, when they are set. The
     * qiniu client takes the proxy only with a user and password, so they are empty here.
     */
    private static UploadManager newUploadManager() {
        String host = System.getProperty("http.proxyHost");
        if (host == null) {
            return new UploadManager();
        }
        // The port defaults to 80 when only the host is set; a non-numeric value makes parseInt
        // throw during field initialization, so the constructor fails.
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        return new UploadManager(new Configuration.Builder().proxy(new Proxy(host, port, "", "")).build());
    }

    public void doUpload() {
        // With no network, no request is made and the listener gets noNetWork followed by
        // onFinish.
        if (IsConnect.isNetworkConnected()) {
        RequestParams params = new RequestParams();
        params.put("uphone", "123456");
        HttpImp.getInstance().getClient().post("http://203.0.113.26:8080/tmb/getToken", params, new JsonHttpResponseHandler() {
            // Each request gets its own DelayUtil: onStart arms it with 1000 and a task that calls
            // onTimeOut, and both success and failure call release on it.
            private DelayUtil delayUtil = new DelayUtil();
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                delayUtil.release();
                onUpListener.onSuccess();
                try {
                    // A response without data.token throws here and is reported through onFailue,
                    // after onSuccess has already been sent for the token request itself.
                    String token = response.getJSONObject("data").getString("token");
                    onUpListener.setMaxCnt(imgPaths.size());
                    for (int i = 0; i < imgPaths.size(); i++) {
                        File file = new File(imgPaths.get(i));
                        // The cancel signal reads the field each time it is asked, so
                        // setCanceled(true) after this point still cancels uploads in progress.
                        UploadOptions uploadOptions=new UploadOptions(null, null, false, new Prohand(),
                                new UpCancellationSignal() {
                                    @Override
                                    public boolean isCancelled() {
                                        return isCanceled;
                                    }
                                });
                        if (yuantu) {
                            // If imgKeys has fewer entries than imgPaths, get(i) throws and the
                            // catch reports onFailue, while puts already started keep running.
                            uploadManager.put(imgPaths.get(i), imgKeys.get(i), token, new Comhand(), uploadOptions);
                        } else {
                            // compress images larger than 512 KB before uploading
                            if (file.length() > 512 * 1024) {
                                // A 600 KB file is 614400 bytes, over the 524288 limit, so it goes
                                // through BigImage.getCompress; a file of exactly 524288 bytes
                                // takes the else branch unchanged.
                                uploadManager.put(BigImage.getCompress(imgPaths.get(i)), imgKeys.get(i), token, new Comhand(), uploadOptions);
                            } else {
                                uploadManager.put(imgPaths.get(i), imgKeys.get(i), token, new Comhand(), uploadOptions);
                            }
                        }
                    }
                } catch (Exception ex) {
                    onUpListener.onFailue();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onUpListener.onFailue();
                delayUtil.release();
                onUpListener.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
                delayUtil.doDelay(1000, new Runnable() {
                    @Override
                    public void run() {
                        onUpListener.onTimeOut();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onUpListener.onFinish();
            }
        });
        }else{
            onUpListener.noNetWork();
            onUpListener.onFinish();

        }
    }


    private class Comhand implements UpCompletionHandler {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (info.isOK()) {
                // indexOf returns the first match, so duplicate keys all report the first index,
                // and a key not in the list reports -1.
                int idx = imgKeys.indexOf(key);
                onUpListener.onLoading(idx, key);
            } else {
                int idx = imgKeys.indexOf(key);
                onUpListener.onFail(idx);
            }
        }

    }

    private class Prohand implements UpProgressHandler {
        @Override
        public void progress(String key, double percent) {
            // Progress uses the same key lookup as completion, so its indices line up with
            // onLoading and onFail.
            int idx = imgKeys.indexOf(key);
            onUpListener.onPercent(idx, percent);
        }
    }
    public OnMultiUpImgHandler getOnUpListener() {
        return onUpListener;
    }

    public void setOnUpListener(OnMultiUpImgHandler onUpListener) {
        this.onUpListener = onUpListener;
    }

    public boolean isYuantu() {
        return yuantu;
    }

    public void setYuantu(boolean yuantu) {
        this.yuantu = yuantu;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }
}
