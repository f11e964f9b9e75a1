/*
 * Asks the site's server whether a QQ or Weibo identity is already tied to a site account, then
 * either logs in or opens BindActivity. Params are the platform, the raw auth JSON and the
 * third-party uid. The background call stores the platform, the JSON and, on success, the site uid
 * and name in fields that onPostExecute reads on the main thread, and a progress dialog covers the
 * request.
 */
package com.hj.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.hj.login.sns.BindActivity;
import com.hj.login.utils.HttpUtils;
import com.hj.login.utils.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ThirdPartyLoginTask extends AsyncTask {
    private final LoginActivity activity;
    public final int successCode;
    public final int failureCode;
    private String uid;
    private String userName;
    /**
     * platform and rawJson are set at the start of the background call, so they are available for
     * the binding intent.
     */
    private String platform;
    private String rawJson;

    public ThirdPartyLoginTask(LoginActivity activity) {
        this.activity = activity;
        this.successCode = 1;
        this.failureCode = 0;
        this.uid = "";
        this.userName = "";
        this.platform = "";
        this.rawJson = "";
    }

    /**
     * Returns 1 when the server answers with ret 0, 0 for any other ret, and 999 for any
     * exception, including network and JSON errors. Example:
     * {"ret":0,"data":{"uid":42,"uname":"a"}} gives 1 with uid "42".
     */
    private Integer requestThirdPartyLogin(String... myparams) {
        int result = 0;

        try {
            Map<String, String> params = new HashMap<String, String>();
            this.platform = myparams[0];
            this.rawJson = myparams[1];
            params.put("plat", this.platform);
            params.put("uid", myparams[2]);

            String res = HttpUtils.request("http://yz.app.langsite.example/outapp/handle/mobile.ashx", params);
            System.out.println("##" + res);
            JSONObject json = new JSONObject(res);
            if (json.getInt("ret") == 0) {
                JSONObject subJson = json.getJSONObject("data");
                result = 1;
                // The uid is read as a number and then turned into a string, so a non-numeric uid
                // throws and the result becomes 999 even though it was already set to 1.
                this.uid = String.valueOf(subJson.getInt("uid"));
                this.userName = subJson.getString("uname");
            }
        } catch (Exception e) {
            result = 999;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    final protected Object doInBackground(Object[] params) {
        return requestThirdPartyLogin((String[]) params);
    }

    @Override
    final protected void onPostExecute(Object result) {
        Integer resultInt = (Integer) result;

        this.activity.progressDialog.dismiss();

        // Result 1 saves the login without a password and closes with state 1. Result 0 opens
        // BindActivity under request 3, whose success LoginActivity.onActivityResult handles, and
        // any other value shows an error toast.
        if (resultInt == 1) {
            UserPreferences.saveLoginInfo(this.userName, this.uid, "", false, this.activity);
            LoginActivity.loginState = 1;
            this.activity.finishWithResult();
        } else if (resultInt == 0) {
            // account not bound yet: let the user bind it
            Intent intent = new Intent(this.activity, BindActivity.class);
            intent.putExtra("plat", this.platform);
            intent.putExtra("json", this.rawJson);
            this.activity.startActivityForResult(intent, 3);
        } else {
            Toast.makeText(this.activity, "出错，稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    final protected void onPreExecute() {
        this.activity.progressDialog.show();
    }
}
