/*
 * Checks for a newer app version. doInBackground fetches JSON from AppConfig.updateUrl with a
 * 3-second connect timeout, reads the installed versionCode, and parses ver, url and desc into
 * fields. onPostExecute, on the UI thread, shows a confirm/cancel dialog only when the parsed
 * version is higher. The confirm listener later reads downloadUrl from this object, so those
 * fields are shared state between the task and its dialog.
 */
package com.hj.nej4;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.hj.nej4.utils.AppConfig;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 检查软件更新 */
public final class UpdateChecker extends AsyncTask<Object, Object, Object> {

	float latestVersion;
	float currentVersion;

	/** 更新地址 */
	String downloadUrl = "";

	/** 说明信息 */
	String description = "";

	/** Library对象 */
	final Library library;

	/** 创建UpdateChecker对象 */
	public UpdateChecker(Library library) {
		this.library = library;
	}

	private Integer checkForUpdate() {

		// 获取服务器配置文件
		HttpGet httpGet = null;
		URI uri = null;
		try {
			URL url = new URL(AppConfig.updateUrl);
			// The multi-argument URI constructor quotes characters the raw string may hold, such
			// as spaces in the path.
			uri = new URI(url.getProtocol(), url.getHost(), url.getPath(), url.getQuery(), null);

		} catch (MalformedURLException e) {
		} catch (URISyntaxException e) {
		}

		httpGet = new HttpGet(uri);

		String json = "";

		try {
			BasicHttpParams defaultHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(defaultHttpParams, 3000);
			
			HttpClient defaultHttpClient = new DefaultHttpClient(defaultHttpParams);

			HttpResponse httpResponse = defaultHttpClient.execute(httpGet);

			// Any non-200 status leaves json empty; parsing the empty string then throws
			// JSONException, and the check returns 0.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();

				json = EntityUtils.toString(entity);
			}

			// 获取版本号
			PackageInfo packageInfo = library.getPackageManager()
					.getPackageInfo(library.getPackageName(), 0);
			// If the request throws, this line is skipped and currentVersion stays 0, but json is
			// then empty, so no dialog appears. Otherwise versionCode is compared as a float, e.g.
			// ver "13" beats versionCode 12 and "12" does not.
			currentVersion = packageInfo.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 解析配置文件
		try {
			JSONObject jsonObject = new JSONObject(json);
			latestVersion = Float.parseFloat(jsonObject.getString("ver"));
			downloadUrl = jsonObject.getString("url");
			description = jsonObject.getString("desc");
			// 1 means all three keys parsed; malformed JSON or a missing key returns 0.
			return 1;
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	protected final Object doInBackground(Object[] params) {

		return checkForUpdate();

	}

	@Override
	protected final void onPostExecute(Object rst) {
		Integer result = (Integer) rst;
		// 解析配置文件成功
		if (result != 0) {
			// 如果存在最新版本
			if (!(latestVersion <= currentVersion)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(library);
				builder.setTitle(library.getResources().getString(R.string.update_hint));
				// 设置提示信息
				if ((description != null) && (!description.trim().equals(""))) {
					builder.setMessage(description);
				}
				builder.setPositiveButton(R.string.ensure_update, new UpdateConfirmListener(this));
				builder.setNegativeButton(R.string.cancel, new UpdateCancelListener(this));
				builder.show();
				super.onPostExecute(result);
			}
		}
	}
}
