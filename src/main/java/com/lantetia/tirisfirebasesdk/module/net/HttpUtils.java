/*
 * Sends a JSON body by POST on a background AsyncTask and turns the reply into a typed callback.
 * One shared instance is made lazily and handed out by getInstances; sendPost starts a task and
 * returns that instance at once. The background step writes the body, then either keeps the UTF-8
 * reply text or records a status code and message. onPostExecute then reports the failure, or
 * passes the text to process, which parses it with Gson into the callback's generic type and
 * chooses call or error from the bean's code.
 */
package com.lantetia.tirisfirebasesdk.module.net;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * Holds the one instance getInstances hands out; this class sets it once and never clears it.
     */
    static HttpUtils httpUtils;

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each creating one.
     */
    public static HttpUtils getInstances(){
        if(httpUtils == null){
            synchronized (HttpUtils.class){
                if(httpUtils == null){
                    httpUtils = new HttpUtils();
                }
            }
        }
        return httpUtils;
    }

    private HttpUtils() {
    }

    /**
     * Both arguments must be non-null, since doInBackground calls toString on them.
     */
    public HttpUtils sendPost(final String url,final String request, final ResponseCall responseCall) {
        AsyncTask task = new AsyncTask<Object, Integer, String>() {
            // Why a request got no body (8888: it failed here); onPostExecute reports it.
            int errorCode = 8888;
            // Stays null on success; otherwise it takes the status message or the exception
            // message.
            String errorMessage;

            @Override
            protected String doInBackground(Object... params) {
                String result = null;
                InputStream in = null;
                // The task's parameters shadow the outer finals and carry the same values given to
                // execute.
                String url = params[0].toString();
                String request = params[1].toString();
                GCLogger.debug("[地址："+url+"][request："+request+"]");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 提交模式
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    // Counts bytes, not characters, using the same getBytes call as the write
                    // below: "abc" gives 3, while "é" gives 2 under Android's UTF-8 default.
                    connection.setRequestProperty("Content-Length", String.valueOf(request.getBytes().length));
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    connection.setRequestProperty("accept", "application/json");

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // 以上配置必须在connect之前完成
                    connection.connect();
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    dos.write(request.getBytes());
                    dos.close();
                    dos.flush();
                    // Any non-200 status is kept for onPostExecute, which reports it as error.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // A 404 reply, for example, leaves errorCode 404 and result null, and no
                        // body is read.
                        errorCode = connection.getResponseCode();
                        errorMessage = connection.getResponseMessage();
                        GCLogger.debug("[请求异常][地址："+url+"][ResponseCode："+connection.getResponseCode()+"][ResponseMessage："+connection.getResponseMessage()+"]");
                        return result;
                    }
                    in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                    StringBuffer response=new StringBuffer();
                    String line;
                    // readLine drops line breaks and they are not added back, so a multi-line body
                    // arrives as one line.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    result = response.toString();
                    GCLogger.debug("[请求成功][地址："+url+"][Response："+result+"]");
                }catch (Exception e){
                    errorMessage = e.getMessage();
                    GCLogger.debug("[请求异常][地址："+url+"][错误信息："+e.getMessage()+"]");
                }finally {
                    // in stays null when the request fails before getInputStream or gets a non-200
                    // status, so there is nothing to close.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            responseCall.error(8888,e.getMessage());
                            GCLogger.debug("[关闭流异常][错误信息："+e.getMessage()+"]");
                        }
                    }
                }
                // Null on every failure path; otherwise the joined body, which may be an empty
                // string.
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, so the call and error callbacks run there
                // too. No body means the request failed.
                if (s == null) {
                    responseCall.error(errorCode, errorMessage);
                } else {
                    process(s, responseCall);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }
        };
        // execute queues the task. Android's default executor runs these tasks one at a time, so a
        // slow request delays the ones after it.
        task.execute(url, request);

        // The result is not ready yet; it reaches responseCall later.
        return this;
    }

    /**
     * 按回调接口的泛型类型解析返回的json，code为0时回调call，否则回调error
     */
    private <T> void process(String json, ResponseCall<T> call) {
        try {
            // A new Gson is built for each reply, and every String field in the target type is
            // read through StringConverter.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(String.class, new StringConverter())
                    .create();
            // The body type is read from the callback's own generic interface, so call must be a
            // class that directly implements ResponseCall<SomeType>, such as an anonymous class.
            // Any other shape, like a body that is not JSON, throws inside this try and goes to
            // error.
            Type[] myTypes = call.getClass().getGenericInterfaces();
            for (Type type : myTypes) {
                Type[] types = ((ParameterizedType) type).getActualTypeArguments();
                if (types.length > 0) {
                    // For a BaseBean subtype, a body with code 0 goes to call; a body such as code
                    // 3 with msg "x" gives error(3, "x").
                    Object res = gson.fromJson(json, types[0]);
                    // A parsed value that is not a BaseBean reaches neither callback.
                    if (res instanceof BaseBean) {
                        BaseBean baseBean = (BaseBean) res;
                        if (baseBean.getCode() != 0) {
                            call.error(baseBean.getCode(),baseBean.getMsg());
                        } else {
                            call.call((T) res);
                        }
                    }
                    // Only the first interface that has type arguments is used.
                    return;
                }
            }
        } catch (Exception e) {
            GCLogger.debug("异常"+e.getMessage());
            e.printStackTrace();
            // Parse and cast failures use the same 8888 code as transport failures.
            call.error(8888, e.getMessage());
        }
    }

}
