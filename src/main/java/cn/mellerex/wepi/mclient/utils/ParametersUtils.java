/*
 * Converts between JSON text, BaseModel objects and the two-array request format used by this
 * client. doRequest encodes the head and body models, copies the request's extend entries into the
 * body, joins them through getRequest and prints the result, then parses a fixed sample reply
 * instead of sending anything. parseToObject and parseToList turn JSON text into one object or a
 * list of objects with Gson.
 */
package cn.mellerex.wepi.mclient.utils;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取参数工具类<br/>
 *
 */
public class ParametersUtils {

    // 模拟接口方式：

    /**
     * 模拟请求：封装头和内容体
     * <p/>
     */
    public static Response doRequest(Request request,
                                     Class<? extends BaseModel> classOfT) {
        // Any exception below, such as a missing head or body parameter, is printed and an empty
        // Response is returned.
        Response response = new Response();
        try {
            Gson gson = new Gson();
            BaseModel headModel = request.getParam("head");
            String head = headModel.encode();
            BaseModel bodyModel = request.getParam("body");
            String content = bodyModel.encode();
            JSONObject jsonHead = new JSONObject(head);
            JSONObject jsonBody = new JSONObject();
            JSONObject jsonContent = new JSONObject(content);
           // Each extend key is cast to String, so a key of another type throws
           // ClassCastException, which the catch below absorbs.
           Iterator<Map.Entry<Object, Object>> it = request.getExtend().entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<Object, Object> entry = it.next();
                String key = (String) entry.getKey();
                jsonBody.put(key, entry.getValue());
            }
            // Set after the extend entries, so an extend entry named "content" is replaced by the
            // encoded body.
            jsonBody.put("content", jsonContent);
            String reqstr = getRequest(jsonHead, jsonBody);
            System.err.println(reqstr);
            // 模拟的返回数据
            String raw = "[{'from':'','to':'','type':'','time':,'':'','':'','ext':''}] "
                    + "[{'encode':'1','resultcode':'0','msg':'5oiQ5Yqf','content':{'location':'http://dl-ssl.google.com/android/repository/addon.apk','name':'mms','versionCode':1,'versionName':'1.0'}}]";
            // Splitting on whitespace separates the header array from the body array; the trailing
            // space yields no third item, so item[1] is the body array.
            Pattern spaces = Pattern.compile("\\s");
            String[] item = spaces.split(raw);
            // 第一个参数为头信息，第二个参数位body信息，
            JSONArray jsonArray = new JSONArray(item[1]);

            // The first body object's "content" member is converted into classOfT and stored under
            // the key "resuil".
            BaseModel appmodel = gson.fromJson(jsonArray.getJSONObject(0)
                    .getJSONObject("content").toString(), classOfT);
            response.setResult("resuil", appmodel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 最终请求参数方式
     * <p/>
     * [{"from":"","to":"","type":"","time":,"":"","":"","ext":""}]
     * [{"encode":"1","resultCode":"0","resultMsg":"成功"
     * ,"content":{"name":"mms","versionCode":1,"versionName":"1.0","location":"http://dl-ssl.google.com/android/repository/addon.apk"}}]
     *
     * @param head 头信息
     * @param body 内容信息
     * @return 返回最终请求数据参数
     */
    public static String getRequest(JSONObject head, JSONObject body) {
        // Each side is wrapped in a one-element array and the two are joined by a tab, e.g. head
        // {"a":1} and body {"b":2} give [{"a":1}]\t[{"b":2}].
        JSONArray heads = new JSONArray();
        heads.put(head);
        JSONArray bodys = new JSONArray();
        bodys.put(body);
        return heads.toString() + "\t" + bodys.toString();
    }


    /**
     * 将单个数据转换成对象
     *
     * @param jsonData
     * @param clazz
     * @return
     */
    public static <T> Object parseToObject(String jsonData, Class<T> clazz) {
        Object result;
        // A null input gives null; otherwise the trimmed text goes to Gson, which throws on
        // malformed JSON.
        if (jsonData == null) {
            result = null;
        } else {
            Gson gson = new Gson();
            result = gson.fromJson(jsonData.trim(), clazz);
        }
        return result;
    }


    /**
     * 接收返回值
     *
     * @param jsonData json数据
     * @param clazz    指定转换对象
     * @return 泛型
     * @throws JSONException json异常
     */
    public static <T> ArrayList<T> parseToList(String jsonData, Class<T> clazz)
            throws JSONException {
        ArrayList<T> list = null;
        // Null or empty text yields null rather than an empty list, while "[]" yields an empty
        // list.
        if (jsonData == null || "".equals(jsonData)) {
            list = null;
        } else {
            Gson gson = new Gson();
            list = new ArrayList<T>();
            JSONArray jsonArray = new JSONArray(jsonData.trim());
            int length = jsonArray.length();
            JSONObject objItem;
            for (int i = 0; i < length; i++) {
                // Every element must be a JSON object; any other element, such as a bare number,
                // makes the cast throw ClassCastException.
                objItem = (JSONObject) jsonArray.get(i);
                if (objItem != null) {
                    // Each object is turned back into text and converted by Gson, so the list
                    // keeps the array's order.
                    T objT = gson.fromJson(objItem.toString(), clazz);
                    list.add(objT);
                }
            }
        }

        return list;
    }
}
