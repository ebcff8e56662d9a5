/*
 * Uploads image files one at a time as multipart POST requests while a modal dialog shows a count
 * and a percentage ring. onPreExecute builds the dialog on the UI thread. doInBackground posts
 * each file index to the Handler and reports bytes written through ProgressOutHttpEntity and
 * CountingOutputStream into publishProgress. It returns one string that onPostExecute reads as a
 * JSON reply, the no_picture marker or an error text to toast. The task must be created on a
 * thread with a Looper, because the Handler binds to that thread.
 */
package com.welratix.net;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovo.welratix.R;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MD5Coder;
import com.welratix.views.RoundProgressBar;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 上传文件
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	/**
	 * onSuccessOfOne is called from doInBackground on the worker thread once per accepted file;
	 * onOver is called once from onPostExecute on the UI thread.
	 */
	public static interface OnUploadOverListener {
		public void onOver(boolean isSuccess);
		/**
		 * 
		 * @param filePath 上传时所用的文件路径
		 * @param url 服务器上文件保存的路径
		 */
		public void onSuccessOfOne(String filePath, String url);
	}
	
	/**
	 * 监听上传情况
	 */
	public static interface ProgressListener {
		/**
		 * Receives the running total of bytes written so far, not the size of the latest chunk.
		 */
		public void transferred(long num);
	}
	OnUploadOverListener listener;
	
	/**
	 * With no Looper argument this runs on the thread that built the task; msg.what is the
	 * zero-based file index, so 0 of 3 shows 1/3, and countTv already exists because onPreExecute
	 * runs first.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			countTv.setText("照片提交："+(msg.what + 1)+"/"+(picPathList==null?0:picPathList.size()));
			return false;
		}
	});
	private Activity act;
	private ArrayList<String> picPathList;
	private String submit_id;
	
	/**
	 * 请求网络操作
	 * 
	 * @param act
	 *            UI线程
	 * @param picPathList
	 *            要上传的照片的路径
	 * @param submit_id
	 *            提交编号
	 * @param listener
	 *            上传结果的回调
	 */
	public HttpMultipartPost(Activity act, ArrayList<String> picPathList, String submit_id, OnUploadOverListener listener) {
		// The list is kept by reference, not copied, so it must not change while the task runs; a
		// null or empty list ends as success.
		this.act = act;
		this.picPathList = picPathList;
		this.submit_id = submit_id;
		this.listener = listener;
	}

	private Dialog dialog;
	private RoundProgressBar rpb;
	RelativeLayout rootView;
	TextView countTv;
	
	/**
	 * Sizes scale against a 480-pixel-wide screen: at width 720 the padding is 15 px and the ring
	 * is 144 px square.
	 */
	@Override
	protected void onPreExecute() {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;//屏幕宽度
		
		//配置要展示的窗体
		dialog = new Dialog(act);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		//配置要展示的根布局
		rootView = new RelativeLayout(act);
		rootView.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
		rootView.setBackgroundResource(R.drawable.deep_gray_round);
		int p_for_root = (int) (width*10/480d);
		rootView.setPadding(p_for_root, p_for_root, p_for_root, p_for_root);
		//配置提交数量文本
		countTv = new TextView(act);
		countTv.setTextColor(Color.WHITE);
		// Text size is 13 plus 1.5 times the width ratio, except that a ratio of exactly 1 counts
		// as 0: width 480 gives 13, width 720 gives 15.25.
		float textSize_for_ct = (float) (width/480d);
		textSize_for_ct = textSize_for_ct==1d ? 0 : textSize_for_ct;
		textSize_for_ct = (float) (13 + 1.5 * textSize_for_ct);
		countTv.setTextSize(textSize_for_ct);
		countTv.setText("照片上传："+(0)+"/"+(picPathList==null?0:picPathList.size()));
		RelativeLayout.LayoutParams lp_cot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp_cot.addRule(RelativeLayout.CENTER_HORIZONTAL);
		countTv.setLayoutParams(lp_cot);
		rootView.addView(countTv);
		//配置比例滚动条
		rpb = new RoundProgressBar(act);
		rpb.setRoundColor(Color.WHITE);
		rpb.setRoundProgressColor(Color.WHITE);
		rpb.setTextColor(Color.WHITE);
		rpb.setTextSize(18 * width /480f);
		rpb.setRoundWidth(1);//内圈厚度
		rpb.setRoundProgressWidth((6 * width/480f));//外圈厚度
		rpb.setMax(100);
		rpb.setTextIsDisplayable(true);
		rpb.setStyle(0);
		rpb.invalidate();
		//配置进度条的位置
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width/5, width/5);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Puts the ring below the count text by 30 scaled pixels plus the measured width of the
		// text's first character, e.g. 45 px plus that width at 720.
		lp.topMargin = (int) (30*width/480d + countTv.getPaint().measureText(countTv.getText(), 0, 1));
		rpb.setLayoutParams(lp);
		rootView.addView(rpb);
			
		dialog.setContentView(rootView, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
		// Not cancelable, so the dialog stays up until one of onPostExecute's branches dismisses
		// it.
		dialog.setCancelable(false);
		dialog.show();
	}

	private long totalSize;
	@Override
	protected String doInBackground(String... params) {
		// Returned unchanged if every path is missing on disk, and onPostExecute then toasts it as
		// an error.
		String serverResponse = "网络异常！";
		if (picPathList == null || picPathList.size() == 0) return "no_picture";
		
		for (int i = 0; i < picPathList.size(); i++) {
			// Sent before the existence check, so a skipped missing file still advances the count
			// text.
			handler.sendEmptyMessage(i);
			
			String filePath = picPathList.get(i);
			File file = new File(filePath);
			if (!file.exists()) continue;
			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
				HttpProtocolParams.setUseExpectContinue(httpParams, true);
				ConnManagerParams.setTimeout(httpParams, 10000);
				HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
				HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
				HttpConnectionParams.setSocketBufferSize(httpParams,
						Integer.MIN_VALUE);
				
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), 443));
			
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
						httpParams, schemeRegistry);
				DefaultHttpClient client = new DefaultHttpClient(conMgr, httpParams);
				
				HttpPost post = new HttpPost(NetParams.URL_SUB_PICS);
				
				// The text after the last dot, e.g. jpg for a/b.jpg, becomes FileBody's MIME type
				// argument; a path with no dot yields the whole path.
				String imageType = filePath.substring(filePath.lastIndexOf(".") + 1);// 图片类型
				
				MultipartEntity entityForPost = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				FileBody fileBody = new FileBody(file, imageType);
				entityForPost.addPart("file", fileBody);
				String fileMd5 = MD5Coder.getFileMD5(file);
				entityForPost.addPart("md5", new StringBody(fileMd5));
				entityForPost.addPart("submitId", new StringBody(submit_id ));
				//明确需要上传的实体中被上传文件的大小
				totalSize = file.length();
				
				// Each write to the socket stream reports progress on this worker thread, and
				// publishProgress hands the value to onProgressUpdate on the UI thread.
				ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(entityForPost, new ProgressListener() {
					@Override
					public void transferred(long transferedBytes) {
						// The counted bytes include the md5 and submitId parts and the multipart
						// headers, but totalSize is only the file length, so the value is capped
						// at 99; 150000 of 200000 bytes gives 75.
						HttpMultipartPost.this.publishProgress((int) (100*transferedBytes/totalSize < 99 ? 100*transferedBytes/totalSize : 99));
					}
				});
				post.setEntity(progressHttpEntity);
				HttpResponse response = client.execute(post);
				int status = response.getStatusLine().getStatusCode();
				// The first non-200 status ends the whole loop and returns serverResponse as it
				// stands.
				if (status != 200) return serverResponse;
				String jsonStr = EntityUtils.toString(response.getEntity());
				if (!jsonStr.startsWith("{")) return serverResponse;
				serverResponse = jsonStr;
				
				Map<String, String> temp = JsonUtil.jsonToMap(jsonStr);
				String rsCode = temp.get("rsCode");
				// A non-zero rsCode returns rsCause for onPostExecute to toast; without rsCause
				// the raw JSON is returned and reported as a generic failure.
				if (!"0".equals(rsCode)) return temp.get("rsCause") != null ? temp.get("rsCause") : serverResponse;
				// 100 is published only after the server accepts the file.
				publishProgress(100);
				
				//操作进入这里时。表示当前文件上传成功。需要将其标记好
				if (listener != null) {
					// Runs on the worker thread, so a listener that touches views must post to the
					// UI thread itself.
					listener.onSuccessOfOne(filePath, temp.get("url"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception ends the loop; files uploaded earlier have already been passed to
				// onSuccessOfOne.
				return "照片上传失败！";
			}
		}
		
		return serverResponse;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		rpb.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		// Every branch dismisses the dialog. JSON succeeds only with rsCode 0, no_picture also
		// counts as success, and any other text is toasted and reported as failure.
		if (result.startsWith("{")) {
			dialog.dismiss();
			Map<String, String> temp = JsonUtil.jsonToMap(result);
			String rsCode = temp.get("rsCode");
			if ("0".equals(rsCode)) {
				if (listener != null) listener.onOver(true);
			}else {
				Toast.makeText(act, "照片上传失败！", Toast.LENGTH_SHORT).show();
				if (listener != null) listener.onOver(false);
			}
		}else if ("no_picture".equals(result)) {
			dialog.dismiss();
			if (listener != null) listener.onOver(true);
		}else {
			dialog.dismiss();
			Toast.makeText(act, result, Toast.LENGTH_SHORT).show();
			if (listener != null) listener.onOver(false);
		}
	}
	
	/**
	 * Android calls this instead of onPostExecute after cancel(), so onOver is not called on this
	 * path.
	 */
	@Override
	protected void onCancelled() {
		System.out.println("cancle");
	}

	public class ProgressOutHttpEntity extends HttpEntityWrapper {
		private final ProgressListener listener;

		public ProgressOutHttpEntity(final HttpEntity entity, final ProgressListener lstener) {
			super(entity);
			this.listener = lstener;
		}

		@Override
		public void writeTo(final OutputStream out) throws IOException {
			// A stream that already counts is passed through unchanged, so the same bytes are not
			// counted twice.
			wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, listener));
		}

		public class CountingOutputStream extends FilterOutputStream {
			private final ProgressListener listener;
			private long transferred;

			CountingOutputStream(final OutputStream out, final ProgressListener listener) {
				super(out);
				this.listener = listener;
				this.transferred = 0;
			}

			/**
			 * The whole chunk is forwarded in one call; FilterOutputStream's default would split
			 * it into single-byte writes, each one reporting progress.
			 */
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		}

	}
}
