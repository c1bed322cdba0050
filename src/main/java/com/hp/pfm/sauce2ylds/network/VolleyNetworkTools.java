/*
 * Sends HTTP requests through one shared Volley RequestQueue and reports outcomes to a
 * ResultListener supplied with each call. The GET methods build or take a URL and parse the reply
 * through ParseTools into a result code and a list of BaseVo. When the code signals success, they
 * store that list through DataBaseFactory; when the code or the request fails, they may fall back
 * to the stored rows. Errors become a user-facing message chosen by network availability and the
 * error text.
 */
package com.hp.pfm.sauce2ylds.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hp.pfm.sauce2ylds.database.DataBaseFactory;
import com.hp.pfm.sauce2ylds.im.utils.LogUtils;
import com.hp.pfm.sauce2ylds.utils.NetworkUtils;
import com.hp.pfm.sauce2ylds.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class VolleyNetworkTools {

    protected static final String TAG = "VolleyNetworkTools";
    private Context mcontext;
    private RequestQueue mRequestQueue;
    /**
     * Static and created only in getInstance together with the instance; the callbacks use it to
     * store and read cached rows.
     */
    private static DataBaseFactory dbFactory = null;


    private static VolleyNetworkTools instance;

    /**
     * Private, so instances come only from getInstance, which also creates dbFactory; the queue is
     * built right away.
     */
    private VolleyNetworkTools(Context context) {
        mcontext = context;
        getRuquestQueue();
    }

    /**
     * Synchronized, so concurrent first calls create one instance and one DataBaseFactory; later
     * calls ignore their context.
     */
    public static synchronized VolleyNetworkTools getInstance(Context context) {

        if (null == instance) {
            instance = new VolleyNetworkTools(context);

            dbFactory = new DataBaseFactory(context);
        }
        return instance;
    }

    /**
     * Built lazily from the application context on first use; Volley.newRequestQueue already
     * starts the queue, so added requests are dispatched without calling start.
     */
    public RequestQueue getRuquestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mcontext.getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRuquestQueue().add(req);
    }

    /**
     * RequestQueue.start stops any running dispatchers before starting new ones, so calling it on
     * the already started queue restarts them.
     */
    public void start() {    //开始请求
        getRuquestQueue().start();
    }

    /**
     * JsonObjectRequest，结果值为 "1" 时视为成功
     */
    public void JsonGetRequest(final int reqCode, final BaseVo baseVo, final ResultListener resultListener) {
        // The URL comes from ParseTools.getRequestUrl, so baseVo describes the request, and the
        // reply is parsed with the same baseVo.
        String url = ParseTools.getRequestUrl(baseVo);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        LogUtils.d(TAG, obj.toString());

                        List<BaseVo> resultData = new ArrayList<BaseVo>();
                        // The map's result_value is the server's result code as a String, and its
                        // result_data is the parsed List of BaseVo, which can be null or empty.
                        Map<String,Object> result = ParseTools.parseJson(baseVo,obj);
                        String strResult = (String) result.get("result_value") ;
                        resultData = (List<BaseVo>)  result.get("result_data");
                        // On code "1", a non-empty list is stored only when baseVo asks for
                        // saving. On any other code, an empty or null list is replaced by cached
                        // rows when baseVo allows the cache. E.g. code "2" with no data and
                        // isGetCache true reports "2" with the stored rows.
                        if(strResult.equals("1")){
                            if(resultData != null && resultData.size() > 0){
                                // 获取数据，进行缓存处理
                                if(baseVo != null && baseVo.isNeedSave()){
                                    // Only a successful, non-empty reply reaches the database, so
                                    // an empty success makes no database call.
                                    dbFactory.insertList(resultData);
                                    LogUtils.d(TAG,baseVo.getClass().getName() + " insert into database.");
                                }
                            }
                        }else{
                            // 获取数据失败,根据本地缓存处理
                            if((resultData == null || resultData.size() == 0) && baseVo != null && baseVo.isGetCache()){
                                // The rows read by dbFactory.select(baseVo) replace the empty or
                                // null list handed to onSuccess, while the reported code stays the
                                // server's.
                                resultData = dbFactory.select(baseVo);
                            }
                        }


                        if (null != resultListener) {
                            // onSuccess fires for every parsed reply whatever its code, so the
                            // listener must check the result string itself.
                            resultListener.onSuccess(reqCode, strResult, obj,resultData);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, error.toString());
                        String errMsg = error.getMessage();

                        // Connectivity decides first: offline gives the no-network text; otherwise
                        // the generic failure text applies, upgraded to the server-error text when
                        // the error's string contains ServerError.
                        if (!NetworkUtils.isNetworkAvailable(mcontext)) {
                            errMsg = "没有网络，请连接网络！";
                        } else {
                            errMsg = "获取数据失败";
                            if(error.toString().contains("ServerError")){
                                errMsg = "服务器异常,获取数据失败";
                            }
                        }

                        if (null != resultListener) {
                            // With the cache allowed, the listener first gets onSuccess with code
                            // "1", a null JSONObject and the stored rows, and then still gets
                            // onError, so both callbacks run for one failure.
                            if(baseVo != null && baseVo.isGetCache()){
                                List<BaseVo> resultData = dbFactory.select(baseVo);
                                resultListener.onSuccess(reqCode, "1",null,resultData);
                            }

                            resultListener.onError(reqCode, errMsg);
                        }

                    }
                });

        addToRequestQueue(jsonObjectRequest);
    }

    /**
     * JsonObjectRequest，结果值为 "0" 时视为成功
     */
    public void JsonGetRequestToOld(final int reqCode, final BaseVo baseVo, final ResultListener resultListener) {
        // Identical to JsonGetRequest except that "0" is the success code, both for storing data
        // and for the code reported with cached rows after a request error.
        String url = ParseTools.getRequestUrl(baseVo);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        LogUtils.d(TAG, obj.toString());

                        List<BaseVo> resultData = new ArrayList<BaseVo>();
                        Map<String,Object> result = ParseTools.parseJson(baseVo,obj);
                        String strResult = (String) result.get("result_value") ;
                        resultData = (List<BaseVo>)  result.get("result_data");
                        if(strResult.equals("0")){
                            if(resultData != null && resultData.size() > 0){
                                // 获取数据，进行缓存处理
                                if(baseVo != null && baseVo.isNeedSave()){
                                    dbFactory.insertList(resultData);
                                    LogUtils.d(TAG,baseVo.getClass().getName() + " insert into database.");
                                }
                            }
                        }else{
                            // 获取数据失败,根据本地缓存处理
                            if((resultData == null || resultData.size() == 0) && baseVo != null && baseVo.isGetCache()){
                                resultData = dbFactory.select(baseVo);
                            }
                        }


                        if (null != resultListener) {
                            resultListener.onSuccess(reqCode, strResult, obj,resultData);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, error.toString());
                        String errMsg = error.getMessage();

                        if (!NetworkUtils.isNetworkAvailable(mcontext)) {
                            errMsg = "没有网络，请连接网络！";
                        } else {
                            errMsg = "获取数据失败";
                            if(error.toString().contains("ServerError")){
                                errMsg = "服务器异常,获取数据失败";
                            }
                        }

                        if (null != resultListener) {
                            if(baseVo != null && baseVo.isGetCache()){
                                List<BaseVo> resultData = dbFactory.select(baseVo);
                                resultListener.onSuccess(reqCode, "0",null,resultData);
                            }

                            resultListener.onError(reqCode, errMsg);
                        }

                    }
                });

        addToRequestQueue(jsonObjectRequest);
    }


    public void JsonIMGetRequest(final int reqCode, final BaseVo baseVo, String url, final ResultListener resultListener) {

        // Uses the caller's URL. Without a baseVo, the reply is not parsed and the listener gets
        // an empty code string, the raw JSONObject and an empty list. Neither callback touches the
        // database.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        LogUtils.d(TAG, obj.toString());

                        List<BaseVo> resultData = new ArrayList<BaseVo>();
                        String strResult = "";
                        if (baseVo != null) {
                            Map<String, Object> result = ParseTools.parseJson(baseVo, obj);
                            strResult = (String) result.get("result_value");
                            resultData = (List<BaseVo>) result.get("result_data");
                        }


                        if (null != resultListener) {
                            resultListener.onSuccess(reqCode, strResult, obj, resultData);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, error.toString());
                        String errMsg = error.getMessage();

                        if (!NetworkUtils.isNetworkAvailable(mcontext)) {
                            errMsg = "没有网络，请连接网络！";
                        } else {
                            errMsg = "获取数据失败";
                            if (error.toString().contains("ServerError")) {
                                errMsg = "服务器异常,获取数据失败";
                            }
                        }

                        // No cache fallback here: a failed request only produces onError.
                        if (null != resultListener) {
                            resultListener.onError(reqCode, errMsg);
                        }

                    }
                }) {
        };

        // A 30-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier; setShouldCache(false) keeps Volley's HTTP cache from serving or storing this
        // reply.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                // 设置请求超时时间
                30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES  //最大重发次数
                , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Same flow as the three-argument JsonGetRequest, but with a caller-given URL; a null baseVo
     * skips parsing and caching and yields an empty code, the raw JSONObject and an empty list.
     */
    public void JsonGetRequest(final int reqCode, final BaseVo baseVo, String url, final ResultListener resultListener) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        LogUtils.d(TAG, obj.toString());

                        List<BaseVo> resultData = new ArrayList<BaseVo>();
                        String strResult = "";
                        if (baseVo != null) {

                            Map<String, Object> result = ParseTools.parseJson(baseVo, obj);
                            strResult = (String) result.get("result_value");
                            resultData = (List<BaseVo>) result.get("result_data");

                            // The code check, storing and cache fallback all happen only inside
                            // the baseVo branch.
                            if (strResult.equals("1")) {
                                if (resultData != null && resultData.size() > 0) {
                                    // 获取数据，进行缓存处理
                                    if (baseVo != null && baseVo.isNeedSave()) {
                                        dbFactory.insertList(resultData);
                                        LogUtils.d(TAG, baseVo.getClass().getName() + " insert into database.");
                                    }
                                }
                            } else {
                                // 获取数据失败,根据本地缓存处理
                                if ((resultData == null || resultData.size() == 0) && baseVo != null && baseVo.isGetCache()) {
                                    resultData = dbFactory.select(baseVo);
                                }
                            }
                        }


                        if (null != resultListener) {
                            resultListener.onSuccess(reqCode, strResult, obj, resultData);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, error.toString());
                        String errMsg = error.getMessage();

                        if (!NetworkUtils.isNetworkAvailable(mcontext)) {
                            errMsg = "没有网络，请连接网络！";
                        } else {
                            errMsg = "获取数据失败";
                            if (error.toString().contains("ServerError")) {
                                errMsg = "服务器异常,获取数据失败";
                            }
                        }

                        if (null != resultListener) {
                            if (baseVo != null && baseVo.isGetCache()) {
                                List<BaseVo> resultData = dbFactory.select(baseVo);
                                // Unlike the three-argument overload, the cached rows are reported
                                // here with code "0".
                                resultListener.onSuccess(reqCode, "0", null, resultData);
                            }

                            resultListener.onError(reqCode, errMsg);
                        }

                    }
                });

        addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Posts the map as form fields and expects a JSON body back; there is no ParseTools parsing
     * and no database access.
     */
    public void JsonPostRequest(final int reqCode, String url,
                                final Map<String, String> map,
                                final ResultListener resultListener) {

        // The map is sent as form parameters through getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                LogUtils.d(TAG, str);

                if (null != resultListener) {
                    try {
                        // Any JSON response body is reported as result "1"; a body that is not
                        // valid JSON is reported through onError.
                        resultListener.onSuccess(reqCode, "1", new JSONObject(str), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultListener.onError(reqCode, "获取数据失败");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d(TAG, error.toString());
                String errMsg = error.getMessage();

                if (!NetworkUtils.isNetworkAvailable(mcontext)) {
                    errMsg = "没有网络，请连接网络！";
                } else {
                    errMsg = "获取数据失败";
                    if(error.toString().contains("ServerError")){
                        errMsg = "服务器异常,获取数据失败";
                    }
                }

                if (null != resultListener) {
                    resultListener.onError(reqCode, errMsg);
                }
            }


        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this map when building the body, so the caller's map is used as is.
                return map;
            }

        };

        // Queued at once; the listener runs when Volley delivers the reply.
        addToRequestQueue(stringRequest);
    }



    /**
     * XML counterpart of JsonGetRequest: XMLRequest hands a pull parser to ParseTools.parseXml,
     * and on code "1" a non-empty list is stored whatever isNeedSave says. There is no cache
     * fallback, and onSuccess gets a null JSONObject.
     */
    public void XmlGetRequest(final int reqCode, final BaseVo baseVo, final ResultListener resultListener) {
        String url = ParseTools.getRequestUrl(baseVo);

        XMLRequest xmlRequest = new XMLRequest(Request.Method.GET, url,
                new Response.Listener<XmlPullParser>() {

                    @Override
                    public void onResponse(XmlPullParser parser) {

                        List<BaseVo> resultData = new ArrayList<BaseVo>();
                        Map<String,Object> result = ParseTools.parseXml(baseVo,parser);
                        String strResult = (String) result.get("result_value") ;
                        resultData = (List<BaseVo>)  result.get("result_data");
                        if(strResult.equals("1")){
                            if(resultData != null && resultData.size() > 0){
                                //  获取数据进行缓存处理
                                dbFactory.insertList(resultData);
                            }
                        }
                        if (null != resultListener) {
                            resultListener.onSuccess(reqCode, strResult, null,resultData);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.d(TAG, error.toString());
                        // Unlike the JSON methods, while a network is available the listener
                        // receives Volley's own message, which may be null.
                        String errMsg = error.getMessage();

                        if (!NetworkUtils.isNetworkAvailable(mcontext)) {
                            errMsg = "没有网络，请连接网络！";
                        }

                        if (null != resultListener) {
                            resultListener.onError(reqCode, errMsg);
                        }

                    }
                });

        addToRequestQueue(xmlRequest);
    }

    private ResultListener resultListener;

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Callback used by every request method; reqCode is the caller's value passed back unchanged.
     * object is null when values come from the cache after an error or from XML, and values may be
     * null when parsing produced none.
     */
    public interface ResultListener {
        public void onSuccess(int reqCode, String result, JSONObject object, List<BaseVo> values);

        public void onError(int reqCode, String errorInfo);
    }

}
