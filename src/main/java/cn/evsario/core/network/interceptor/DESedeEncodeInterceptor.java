/*
 * Encrypts outgoing request content with triple DES plus Base64 and reverses this for response
 * content. It uses a key from the app configuration and the flags in the inherited cfg. Unlike the
 * Base64 variant it handles only content and leaves msg untouched. Decryption first Base64-decodes
 * the text, then decrypts the bytes, then reads them as UTF-8.
 */
package cn.evsario.core.network.interceptor;

import android.util.Base64;
import android.util.Log;

import cn.evsario.core.network.SceneConfig;
import cn.evsario.core.tool.DESede;
import cn.evsario.wifi.config.Config;

import java.io.UnsupportedEncodingException;

public class DESedeEncodeInterceptor extends ConfigEncodeInterceptor {

    @Override
    public void decodeContent(SceneConfig.WePiResponseBody dataBody) {
        byte[] dataBytes = null;

        if (NEED_ENCODER.equals(cfg.responseDecode) && dataBody.content != null) {
            dataBytes = Base64.decode(dataBody.content, Base64.DEFAULT);
            dataBytes = DESede.decryptMode(Config.DES_KEY, dataBytes);
        }
        // dataBytes stays null when decoding is off or content is null, and also if decryptMode
        // yields null. In those cases content is left unchanged.
        if (dataBytes != null) {
            try {
                dataBody.content = new String(dataBytes, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "3des解码失败: " + dataBody.content, e);
            }
        }
    }

    @Override
    public void encodeContent(SceneConfig.WePiRequestBody requestBody) {
        try {
            if (NEED_ENCODER.equals(cfg.requestEncode) && requestBody.content != null) {
                requestBody.content = DESede.encryptAndBase64(Config.DES_KEY,
                        requestBody.content.getBytes(DEFAULT_CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("3des编码出错", e);
        }
        if (requestBody.content != null) {
            // Strips line breaks that the Base64 text may contain. This also runs when encryption
            // was skipped.
            requestBody.content = requestBody.content.replace("\n", "");
        }
    }

    @Override
    protected String getEncoderName() {
        return "3des";
    }
}
