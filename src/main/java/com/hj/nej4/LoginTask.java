/*
 * Logs the user in by posting account and password to a remote handler off the UI thread, then
 * reports the outcome on the UI thread. performLogin treats any non-empty response body as the
 * user id and saves the login details to the DownloadSettings preferences. It returns one of four
 * codes. onPostExecute maps each code to a toast; on success it also relabels the options menu and
 * resumes a panel whose download was waiting for login.
 */
package com.hj.nej4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.hj.nej4.view.ExerciseItemView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

/**
 * <b>个人中心登录任务<b>
 */
public final class LoginTask extends AsyncTask
{
	final Library library;
	
	/** 待登录成功后下载的栏目 */
	ExerciseItemView pendingPanel = null;

	/**
	 * 个人中心登录异步任务构造函数
	 * @param aMainActivity
	 *            应用程序主Activity
	 */
	LoginTask(Library aMainActivity)
	{
		library = aMainActivity;
	}

	/**
	 * 处理登录流程
	 *  
	 * @param mParams 用户名、密码、是否记住密码
	 * @return 0 验证失败，1 登录成功，2 连接超时，3 其他错误
	 */
	private Integer performLogin(String... mParams)
	{
		String account = mParams[0];
		String password = mParams[1];
		String remember = mParams[2];
		
		int result=0;

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			// Connect and read timeouts are both 5000 ms; a connect timeout yields code 2, while
			// any other exception, a read timeout included, yields 3.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

			HttpPost request = new HttpPost("http://m.portal.example/api/UserHandler.ashx?action=user.id");
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", account);
			params.put("pwd", password);
			// key用户名 value用户值
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// Sends the fields uid and pwd as a UTF-8 form body; HashMap iteration decides their
			// order.
			for (Map.Entry<String, String> m : params.entrySet())
			{
				BasicNameValuePair value = new BasicNameValuePair(m.getKey(), m.getValue());
				list.add(value);
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);

			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);
			HttpEntity httpEntity = response.getEntity();
			InputStream jsonStream = httpEntity.getContent();

			StringBuffer respStr = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(jsonStream));
			String line = null;
			// readLine strips line breaks, so a multi-line body is joined into a single string.
			while ((line = reader.readLine()) != null)
			{
				respStr.append(line);
			}

			reader.close();
			jsonStream.close();
			
			String user_id=respStr.toString();

			// An empty body means the credentials were rejected; any other text, whatever it
			// contains, is stored as user_id.
			if (user_id.equals(""))
			{// 用户名密码验证错误
				result=0;
			}
			else
			{// 登录成功
				SharedPreferences prefs = library.appContext.getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = prefs.edit();
				// The password is saved encrypted only when the third parameter is exactly "true";
				// otherwise any password already stored is left as it was.
				if (remember.equals("true"))
				{
					prefEditor.putString("password",com.hj.nej4.utils.CryptoUtil.encrypt(password, com.hj.nej4.utils.AppConfig.emailDomain));
				}
				
				// With no checkbox view available, the remember flag defaults to true.
				if (library.rememberCheckBox==null)
				{
					prefEditor.putBoolean("remember",true);
				}
				else
				{
					prefEditor.putBoolean("remember", library.rememberCheckBox.isChecked());
				}
				prefEditor.putString("user_name", account);
				prefEditor.putBoolean("autologin", true);
				prefEditor.putString("user_id", respStr.toString());

				prefEditor.commit();
				// These run only after the preferences are committed, so they happen on the
				// background thread and only for a successful login.
				com.hj.nej4.utils.AppConfig.dataLoaded=true;
				library.reportDeviceInfo();
				result=1;
			}
		}
		catch (ConnectTimeoutException e)
		{
			result=2;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			result=3;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 执行登录流程
	 */
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		/*
		 * 参数格式：params[0] 用户名, params[1] 密码, params[2] 是否记住密码
		 */
		return performLogin((String[]) params);
	}

	/**
	 * 返回结果
	 */
	@Override
	protected final void onPostExecute(final Object result)
	{
		try
		{
			// If the download layout is absent, setVisibility throws and the empty catch lets
			// result handling continue.
			View downloadLayout = library.findViewById(R.id.download_layout);
			downloadLayout.setVisibility(View.INVISIBLE);
		}
		catch (Exception e)
		{
		}
		
		int mResult = (Integer) result;
		
		switch(mResult)
		{
			case 0:
				Toast.makeText(library.appContext, R.string.login_password_error, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(library.appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(library.appContext, R.string.connection_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// The success toast and the relabelling of menu item 3 to logout both happen only
				// when the options menu exists.
				if (library.optionsMenu != null)
				{
					Toast.makeText(library.appContext, R.string.login_succ, Toast.LENGTH_SHORT).show();
					
					// 改变个人登录菜单的文字及图标
					library.optionsMenu.findItem(3).setTitle(R.string.menu_logout);
					library.optionsMenu.findItem(3).setIcon(R.drawable.logout);
				}
				
				// 登录前待下载的栏目，开始下载
				if (pendingPanel != null)
				{
					// A panel queued before login hides its not-ready layout and starts
					// downloading now that login succeeded.
					ExerciseItemView.hideView(pendingPanel.getUnreadyLayout());
					pendingPanel.startDownload();
				}
				break;
		}
		super.onPostExecute(result);
	}
}
