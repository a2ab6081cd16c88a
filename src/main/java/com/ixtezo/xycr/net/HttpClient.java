/*
 * Static wrapper around one shared AsyncHttpClient with 20-second connect and response timeouts
 * that reports each result to an HttpIn. get and post parse the body as JSON and call the HttpIn's
 * onSuccess when its "success" field is true, otherwise onFailure with the server's message.
 * Connection errors become a fixed text and other HTTP failures pass the status code. downloadFile
 * writes the raw body to a file and reports success with a null response.
 */
package com.ixtezo.xycr.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.ixtezo.xycr.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(20 * 1000);
		client.setResponseTimeout(20 * 1000);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	public static void get(final HttpIn<?> in,
			AsyncHttpResponseHandler responseHandler) {
		client.get(in.getUrl(), in.getParam(), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// An IOException such as a refused connection or a timeout means no usable
				// response, so a fixed network text is given; other failures pass the status as
				// text, e.g. 500 becomes "500".
				if (error instanceof IOException) {
					in.onFailure("无法连接服务器，请检查网络", null);
				} else {
					in.onFailure(String.valueOf(statusCode), null);
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String response = new String(responseBody);
					Tools.showLog(response);

					JSONObject json = new JSONObject(response);
					// A missing success field counts as false, so the body goes to onFailure with
					// its message or the default text.
					boolean status = json.optBoolean("success", false);

					if (status) {
						// HttpIn.onSuccess runs parseData; a JSONException thrown there is also
						// caught below and reported as a parse error.
						in.onSuccess(json);
					} else {
						String resMsg = json.optString("message", "未知错误");
						in.onFailure(resMsg, json);
					}
				} catch (JSONException e) {
					in.onFailure("数据解析错误", null);
					e.printStackTrace();
				}
			}
		});
	}

	public static void post(final HttpIn<?> in) {
		// Logs the URL with its parameters before sending.
		Tools.showLog(in.getUrl() + "?" + in.getParam());
		client.post(in.getUrl(), in.getParam(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();

						if (error instanceof IOException) {
							in.onFailure("无法连接服务器", null);
						} else {
							in.onFailure(String.valueOf(statusCode), null);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String response = new String(responseBody);
							Tools.showLog(response);

							JSONObject json = new JSONObject(response);
							boolean status = json.optBoolean("success", false);
							if (status) {
								in.onSuccess(json);
							} else {
								String resMsg = json.optString("message", "未知错误");
								in.onFailure(resMsg, json);
							}
						} catch (JSONException e) {
							in.onFailure("数据解析错误", null);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 下载文件
	 * 
	 * @param downloadFile
	 */
	public static void downloadFile(final HttpIn<?> in, final File downloadFile) {
		Tools.showLog(in.getUrl());
		client.get(in.getUrl(), new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// try-with-resources closes the file even when write fails; the whole body is
				// already in memory.
				try (OutputStream outputStream = new FileOutputStream(
							downloadFile)) {
					outputStream.write(responseBody);

					// Passes a null response to parseData, so an HttpIn used for downloads has to
					// accept null.
					in.onSuccess(null);
				} catch (Exception e) {
					e.printStackTrace();
					in.onFailure("文件下载失败", null);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				in.onFailure("文件下载失败", null);
			}

		});
	}

}
