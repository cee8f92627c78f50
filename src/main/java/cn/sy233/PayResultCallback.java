/*
 * Handles the payment request's reply for WebviewActivity by scanning the response text line by
 * line for the pay URL scheme it expects. A matching line is launched with a VIEW intent, and the
 * activity records that the external pay app was started. If no line matches, the read fails or
 * the request fails, the activity is finished with result -1.
 */
package cn.sy233;

import android.content.Intent;
import android.net.Uri;

import cn.sy233.sdk.WebviewActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;

public class PayResultCallback implements RequestCallback {
    final WebviewActivity activity;

    public PayResultCallback(WebviewActivity webviewActivity) {
        activity = webviewActivity;
    }

    @Override
    public void onFailure(int errCode, String msg) {
        WebviewActivity.finishWithResult(activity, -1);
    }

    @Override
    public void onSuccess(int requestCode, ApiResponse response) {
        String data = response.json;
        ByteArrayInputStream is = new ByteArrayInputStream(data.getBytes());
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("weixin://wap/pay")) {
                    String encodeData = URLDecoder.decode(line, "utf-8");
                    int quoteStart = encodeData.indexOf("\"");
                    int quoteEnd = encodeData.lastIndexOf("\"");
                    String wxUrl = encodeData.substring(quoteStart + 1, quoteEnd);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(wxUrl));
                    activity.startActivityForResult(intent, 9999);
                    // The flag is set before the finally block runs, so that block does not finish
                    // the activity after a successful launch.
                    WebviewActivity.setWxStarted(activity, true);
                    break;
                }
            }
        } catch (IOException e) {
            WebviewActivity.setWxStarted(activity, false);
            WebviewActivity.finishWithResult(activity, -1);
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!WebviewActivity.isWxStarted(activity)) {
                WebviewActivity.finishWithResult(activity, -1);
            }
        }
    }
}
