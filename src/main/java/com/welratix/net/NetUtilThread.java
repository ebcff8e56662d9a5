/*
 * Runs one HTTP job on its own thread and reports the outcome to a Messenger as a string stored
 * under "result" in a Bundle. Each constructor stores the job kind in type, together with that
 * job's inputs, and then calls start(), so building the object is enough to launch it. The job
 * kinds are a plain POST, a GET download to a file, a file upload by POST, and a font download
 * over HttpURLConnection. run builds a fresh client, does the job, turns the HTTP status or the
 * exception into a message, and then closes the streams and shuts down the client's connection
 * manager. Download progress goes to updateUIMessenger, which is separate from the final result.
 */
package com.welratix.net;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.ProgressBar;

import com.welratix.adapters.FontListAdapter;
import com.welratix.utils.MyApp;
import com.welratix.utils.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 用于网络交互的工具类
 */
public class NetUtilThread extends Thread {

	/**
	 * Copied into every result Message so the receiver can tell requests apart; sendBackMsg
	 * unboxes it, so a null value throws there.
	 */
	private Integer what;
	private Messenger messenger;
	private String url;
	private String params;
	/**
	 * Sent as the "submitId" header on uploads.
	 */
	long submit_id;
	private File uploadFile;
	/**
	 * Font jobs require it and send a message on every buffer read; file downloads use it only
	 * when it is non-null.
	 */
	private Messenger updateUIMessenger;
	private String fullPath;
	// 传入进度条，没有使用
	ProgressBar progressBar;
	/**
	 * Treated as megabytes when the font progress percentage is computed.
	 */
	int fontSize;
	/**
	 * Used 1-based: it names the file font_<fontSeq>, its value minus one indexes MyApp.fontMsgs,
	 * and it is appended to every font result.
	 */
	int fontSeq;
	FontListAdapter fontAdapter;
	/**
	 * Given in milliseconds; font jobs leave both at zero and set their own fixed timeouts on the
	 * HttpURLConnection instead.
	 */
	private int connectionTimeout;
	private int socketTimeout;
	// 用于标记线程工作类型
	// 0 表示普通请求
	// 1表示下载文件请求
	// 2表示上传文件
	// 3表示下载更多字体
	private int type = 0;

	// 下载更多字体线程
	public NetUtilThread(String url, int fontSeq, Messenger messenger,
			Integer what, int fontSize, Messenger updateUIMessenger) {
		// start() comes last in every starting constructor so that all fields are set before run
		// can read them.
		this.type = 3;
		this.url = url;
		this.fontSeq = fontSeq;
		this.messenger = messenger;
		this.what = what;
		this.fontSize = fontSize;
		this.updateUIMessenger = updateUIMessenger;
		start();
	}

	// 上传图片线程
	public NetUtilThread(String url, Messenger messenger, long submit_id,
			File file, Integer what, int connectionTimeout, int socketTimeout) {
		this.type = 2;
		this.url = url;
		this.submit_id = submit_id;
		this.messenger = messenger;
		this.uploadFile = file;
		this.what = what;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		start();
	}

	// 下载文件线程
	public NetUtilThread(String url, Messenger messenger, String fullPath,
			Integer what, int connectionTimeout, int socketTimeout) {
		this.type = 1;
		this.url = url;
		this.messenger = messenger;
		this.fullPath = fullPath;
		this.what = what;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		start();
	}

	// 下载文件线程，并通过updateUIMessenger通知下载进度
	public NetUtilThread(String url, Messenger messenger, String fullPath,
			Integer what, Messenger updateUIMessenger, int connectionTimeout,
			int socketTimeout) {
		this.type = 1;
		this.url = url;
		this.messenger = messenger;
		this.fullPath = fullPath;
		this.what = what;
		this.updateUIMessenger = updateUIMessenger;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		start();
	}

	public NetUtilThread(String url, String params, Messenger messenger,
			Integer what, int connectionTimeout, int socketTimeout) {
		this.type = 0;
		this.params = params;
		this.url = url;
		this.messenger = messenger;
		this.what = what;
		this.connectionTimeout = connectionTimeout;
		this.socketTimeout = socketTimeout;
		start();
	}

	/**
	 * Starts no thread, so getHttpClient can be called on its own.
	 */
	public NetUtilThread() {
	}

	/**
	 * Each call creates its own connection manager, so the caller must shut it down, as run does
	 * in finally.
	 */
	public DefaultHttpClient getHttpClient(int connectionTimeout,
			int socketTimeout) {
		HttpParams params = new BasicHttpParams();

		// 设置一些基本参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams
				.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
								+ "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

		// 超时设置
		/* 从连接池中取连接的超时时间 */
		ConnManagerParams.setTimeout(params, 5000);

		/* 连接超时 */
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);

		/* 请求超时 */
		HttpConnectionParams.setSoTimeout(params, socketTimeout);

		// 设置我们的HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		// Registers plain sockets on port 80 and SSL sockets on port 443, so both URL schemes
		// resolve.
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		HttpConnectionParams.setSocketBufferSize(params, Integer.MIN_VALUE);
		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}

	@Override
	public void run() {
		DefaultHttpClient client = getHttpClient(connectionTimeout,
				socketTimeout);
		HttpPost post = null;
		//对于下载文件，不需要创建post对象
		if (type != 1) {
			post = new HttpPost(url);
		}
		HttpResponse response = null;
		InputStream in = null;
		FileOutputStream out = null;
		String result = null;
		int status = 0;
		try {
			// 0 普通请求 <br>1 文件下载请求 <br>2 文件上传请求<br>3下载更多字体
			if (type == 0) {
				// With null or empty params the POST is sent with no body.
				if (params != null && params.length() > 0) {
					StringEntity entity = new StringEntity(params,
							HTTP.UTF_8);
					post.setEntity(entity);
				}
			} else if (type == 2) {
				post.addHeader("Content-Type", "application/octet-stream");
				post.addHeader("submitId", submit_id + "");
				// Takes the text after the last dot, e.g. "photo.jpg" gives "jpg"; a name with no
				// dot yields the whole name.
				String imageType = uploadFile.getName().split("\\.")[uploadFile
						.getName().split("\\.").length - 1];
				post.addHeader("Image-Type", imageType);
				// Returning here still runs finally, so the client is shut down even though no
				// request was made.
				if (!uploadFile.exists()) {
					sendBackMsg("上传文件找不到！");
					return;
				}
				post.setEntity(new FileEntity(uploadFile,
						"binary/octet-stream"));
			} else if (type == 1) {
				HttpGet get = new HttpGet(url);
				// The GET runs here, and its status is handled by the shared branch below.
				response = client.execute(get);
				status = response.getStatusLine().getStatusCode();
			}else if(type == 3){
				
				//下载字体：从网络直接写入临时文件，完成后重命名为.ttf
				HttpURLConnection conn = null;
				URL postUrl = new URL(url);
				conn = (HttpURLConnection) postUrl.openConnection();
				conn.setConnectTimeout(5 * 1000);
				// These fixed limits, 5 s to connect and 2 min to read, ignore the constructor
				// timeouts.
				conn.setReadTimeout(2*60*1000);//单位毫秒
				
				String fontFileNameWithoutFix = "font_"+fontSeq;
				String fontFileName = fontFileNameWithoutFix+".tmp";
				File tempFile = new File(SDCardUtil.getAppCacheDirForFonts() + fontFileName);
				
				out = new FileOutputStream(tempFile);
				in = conn.getInputStream();
				int ch;
				byte[] buffer = new byte[1024];  
                //计算已经下载的字节数  
                long count = 0;  
                int percent = 0;
				while ((ch = in.read(buffer)) != -1) {
					out.write(buffer,0,ch);
					count += ch;  
					//计算已经下载的百分比
					percent = (int) (((count/1024.0/1024.0)/fontSize)*100);
					//更新下载进度百分比
					MyApp.fontMsgs.get(fontSeq-1).setProgress(percent);
					//通知UI更新
					Message msg = new Message();
	        		msg.what = fontSeq-1;
	        		// Sent once per read, so there can be one UI message for every 1 KB buffer.
	        		updateUIMessenger.send(msg);
				}    
				File realFileName = new File(SDCardUtil.getAppCacheDirForFonts() + fontFileNameWithoutFix+".ttf");
				out.flush();
				// The data stays under a .tmp name while it downloads and takes the .ttf name only
				// after the loop ends.
				tempFile.renameTo(realFileName);
				// sendBackMsg adds "--" and fontSeq to this, e.g. "filepath:/dir/font_3.ttf--3".
				result = "filepath:"+realFileName.getAbsolutePath();
				sendBackMsg(result);
			}

			if (type != 1 && type != 3) {
				response = client.execute(post);
				status = response.getStatusLine().getStatusCode();
			}
			
			// status stays 0 for fonts, so without this branch a finished download would also
			// report "请求数据异常".
			if (type == 3) {
				// 字体已下载完成，无需处理响应
			} else if (status == 200) {
				HttpEntity entity = response.getEntity();

				// 封装数据返回
				if (type == 0 || type == 2) {
					result = EntityUtils.toString(entity);
					sendBackMsg(result);
				} else if (type == 1) {
					in = entity.getContent();
					// For "/sdcard/app/a.apk", str is "a.apk", and the temp file gets prefix "a"
					// in "/sdcard/app/"; File.createTempFile rejects prefixes shorter than three
					// characters, and that exception lands in the generic catch below.
					String str = fullPath.substring(fullPath.lastIndexOf("/") + 1);
					File tempFile = File.createTempFile(str.substring(0, str
							.lastIndexOf(".")), ".tmp", new File(fullPath
							.substring(0, fullPath.lastIndexOf("/") + 1)));
					out = new FileOutputStream(tempFile);
					
					int ch;
					int count = 0;
					byte[] buffer = new byte[1024];  
					while ((ch = in.read(buffer)) != -1) {
						out.write(buffer,0,ch);
						count += ch;  
						if(updateUIMessenger != null){
							Message msg = new Message();
			        		// This is kilobytes so far plus 100, e.g. 5120 bytes gives 105.
			        		msg.what = count/1024+100;
			        		updateUIMessenger.send(msg);
						}
					}    
					out.flush();
					tempFile.renameTo(new File(fullPath.substring(0, fullPath
							.lastIndexOf("/") + 1), str));
					tempFile.delete();
					result = "filepath:"+fullPath;
					sendBackMsg(result);
				}
			} else if (status == 404) {
				sendBackMsg("网络异常");
			} else if (status == 500) {
				sendBackMsg("服务器异常！");
			} else {
				sendBackMsg("请求数据异常");
			}
		} catch (SocketTimeoutException e) {
			sendBackMsg("请求超时！");
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			sendBackMsg("网络异常,请检查网络状态！");
			e.printStackTrace();
		} catch (Exception e) {
			sendBackMsg("请求数据异常！");
			e.printStackTrace();
		} finally {
			// Errors while closing are only printed, so the connection manager is still shut down
			// after them.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 释放连接
			client.getConnectionManager().shutdown();
		}

		// With no Runnable target, Thread.run does nothing here.
		super.run();
	}

	/**
	 * Wraps the text in a Bundle under "result"; for font jobs every message, errors included,
	 * carries "--fontSeq", e.g. "请求超时！--3". A RemoteException is printed and the message is not
	 * resent.
	 */
	private void sendBackMsg(String result) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		if(type == 3){
			bundle.putString("result", result+"--"+fontSeq);
		}else{
			bundle.putString("result", result);
		}
		msg.setData(bundle);
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
