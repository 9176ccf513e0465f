/*
 * Registers the device's user with a remote endpoint and stores the profile it returns. A caller
 * builds the object with a fragment, a Volley queue and a shop id, may set extra query pairs with
 * setParam, then calls load. load builds a GET URL from the shop id, the device UUID and those
 * pairs, and queues a JSON request. The success listener saves each returned profile field into
 * SharedData and then calls the fragment's result method; other status codes and network failures
 * only show a toast.
 */
package com.sytalix.android.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sytalix.android.common.DeployUtil;
import com.sytalix.android.common.SharedData;
import com.sytalix.android.fragment.AccountDialogFragment;
import com.sytalix.android.ta00003.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserSegmentApi {

    private AccountDialogFragment context = null;
    private RequestQueue rq = null;
    /**
     * Optional extra query pairs, read only when load builds the URL; null means only the fixed
     * parameters are sent.
     */
    private ArrayList<NameValuePair> params = null;
    private String shopId = null;
    public UserSegmentApi(AccountDialogFragment requestContext, RequestQueue requestQueue,String shopId){
        context = requestContext;
        this.shopId = shopId;
        rq = requestQueue;
    }

    public void setParam(ArrayList<NameValuePair> params){
        this.params = params;
    }

    public void load(){
        String url = String.format("https://api.example/api/user/regist?key=YOUR_API_KEY&msid=%1$s&uid=%2$s",shopId,SharedData.getUUID(context.getActivity()));
        if(params!=null){
            // Pairs are URL-encoded as UTF-8 and appended after the fixed parameters, e.g. a pair
            // gender=1 adds "&gender=1".
            url += "&"+URLEncodedUtils.format(params, "UTF-8");
        }
        DeployUtil.debugLog(context.getActivity(),"API_URL_REGIST_SEGMENT",url);
        JsonObjectRequest req = new JsonObjectRequest(url,null,authListener,errorlistener);
        // Timeout, retry count and backoff are Volley's defaults, so a failed request may be sent
        // again before errorlistener runs.
        req.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rq.add(req);
    }
    private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // getString throws when statusCode is absent, which lands in the catch block and
                // shows the error toast with an empty code.
                String code = response.getString("statusCode");
                // A "801" status shows the server's message if it is non-empty, then reaches the
                // else branch below, so the error toast follows it; a missing message field also
                // ends in the catch.
                if("801".equals(code)){
                    if(!response.getString("message").equals("")){
                        Toast.makeText(context.getActivity(),response.getString("message"),Toast.LENGTH_LONG).show();
                    }
                }
                // Only "000" counts as success; each field is saved only if present, so fields the
                // response omits are not written.
                if ("000".equals(code)) {
                    // statuscode is correct.
                    if(response.has("user_no")){
                        SharedData.setUserId(context.getActivity(),response.getString("user_no"));
                    }
                    if(response.has("model_change_pin")){
                        SharedData.setUserPin(context.getActivity(),response.getString("model_change_pin"));
                    }
                    if(response.has("name")){
                        SharedData.setName(context.getActivity(),response.getString("name"));
                    }
                    if(response.has("position")){
                        SharedData.setPosition(context.getActivity(),response.getString("position"));
                    }
                    if(response.has("company_name")){
                        SharedData.setCompanyName(context.getActivity(),response.getString("company_name"));
                    }
                    if(response.has("birthday")){
                        SharedData.setBirthDay(context.getActivity(),response.getString("birthday"));
                    }
                    if(response.has("gender")){
                        SharedData.setGender(context.getActivity(),response.getString("gender"));
                    }
                    if(response.has("build_flg")){
                        SharedData.setBuild(context.getActivity(),response.getString("build_flg"));
                    }
                    if(response.has("info_flg")){
                        SharedData.setInfo(context.getActivity(),response.getString("info_flg"));
                    }
                } else {
                    throw new Exception();
                }
                // Reached only on the success path, so the fragment is notified after all present
                // fields are saved.
                context.result();
            } catch (Exception e) {
                Toast.makeText(context.getActivity(), "エラー: " + response.optString("statusCode"), Toast.LENGTH_LONG).show();
            }
        }
    };
    private Response.ErrorListener errorlistener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network, timeout and HTTP errors end here after retries with a generic message from
            // resources; the fragment's result is never called.
            Toast.makeText(context.getActivity(),context.getString(R.string.msg_volley_error),Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        }
    };
}
