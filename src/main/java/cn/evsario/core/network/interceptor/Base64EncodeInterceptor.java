/*
 * Base64-encodes outgoing request content and decodes incoming response content and msg. Each step
 * runs only when the matching flag in the inherited cfg equals the required marker, so beforeSence
 * must have stored the config first. Encoding turns the text into UTF-8 bytes, encodes them, then
 * strips newlines, because Base64.DEFAULT wraps its output with line breaks. Decoding turns both
 * fields back into UTF-8 strings. A decode failure is only logged and leaves the fields as they
 * were.
 */
package cn.evsario.core.network.interceptor;

import android.util.Base64;
import android.util.Log;

import cn.evsario.core.network.SceneConfig;

import java.io.UnsupportedEncodingException;

public class Base64EncodeInterceptor extends ConfigEncodeInterceptor {

    @Override
    public void encodeContent(SceneConfig.WePiRequestBody requestBody) {
        try {
            if (NEED_ENCODER.equals(cfg.requestEncode)) {
                requestBody.content = Base64.encodeToString(
                        requestBody.content.getBytes(DEFAULT_CHARSET), Base64.DEFAULT);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(getEncoderName() + "编码出错", e);
        }
        if (requestBody.content != null) {
            // Newlines are removed even when encoding was skipped, so content that is sent without
            // encoding also loses its line breaks.
            requestBody.content = requestBody.content.replace("\n", "");
        }
    }

    @Override
    public void decodeContent(SceneConfig.WePiResponseBody dataBody) {
        byte[] dataBytes = null;
        byte[] msgBytes = null;
        if (NEED_ENCODER.equals(cfg.responseDecode)) {
            try {
                dataBytes = dataBody.content != null ?
                        Base64.decode(dataBody.content, Base64.DEFAULT) : null;
                msgBytes = dataBody.msg != null ?
                        Base64.decode(dataBody.msg, Base64.DEFAULT) : null;
            } catch (Exception ex) {
                // If content decodes but msg fails, dataBytes is already set. Content is then
                // still replaced below, while msg keeps its encoded form.
                Log.e(TAG, getEncoderName() + "解码消息体失败: " + dataBody, ex);
            }
        }
        if (dataBytes != null) {
            try {
                dataBody.content = new String(dataBytes, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.w(TAG, getEncoderName() + "解码content失败: " + dataBody.content, e);
            }
        }
        if (msgBytes != null) {
            try {
                dataBody.msg = new String(msgBytes, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.w(TAG, getEncoderName() + "解码msg字段失败: " + dataBody.msg, e);
            }
        }
    }

    @Override
    protected String getEncoderName() {
        return "base64";
    }
}
