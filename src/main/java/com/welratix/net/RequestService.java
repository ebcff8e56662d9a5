/*
 * Runs every request on a NetUtilThread and sends each reply back to the listener that made it.
 * Each call stores a Response, made of a listener and a flag, in one shared static SparseArray
 * under an integer key. The thread gets that key and a Messenger for the static handler. The
 * handler matches msg.what to the key, removes the entry, and calls the listener once with the
 * result and the flag.
 */
package com.welratix.net;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.SparseArray;

import com.welratix.bean.Response;
import com.welratix.interfaces.ResponseListener;

import java.io.File;

public class RequestService {

	private static SparseArray<Response> responses = new SparseArray<Response>();
	private static Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			// A missing result is replaced with a fixed error text, so listeners always receive a
			// non-null string.
			if(result == null){
				result = "服务器异常";
			}
			Response response = null;
			int key;
			for (int i = 0; i < responses.size(); i++) {
				key = responses.keyAt(i);
				if(msg.what == key){
					response = responses.get(key);
					// The entry is removed before the listener is called, so a listener that
					// starts a new request with the same base key finds the slot free.
					responses.remove(key);
					if(response.getListener() != null){
						response.getListener().response(result, response.getFlag());
					}
					break;
				}
			}
			
		}
		
	};
	
	/**
	 * 登记监听，返回所用的键：同一键的请求还没回复时另取空键（各键都小于100），每个回复都回到自己的监听
	 */
	private static int putResponse(int key, Response response) {
		while (responses.get(key) != null) key += 100;
		responses.put(key, response);
		return key;
	}
	
	public static void reqServer(String url, String params, int key,ResponseListener listener, String flag, int connectionTimeout, int socketTimeout) {
		// putResponse may move the key; for example, a second login while the first is pending
		// gets LOGIN_I + 100, and the thread must get this returned key so the reply finds its
		// listener.
		key = putResponse(key, new Response(listener, flag));
		new NetUtilThread(url,params,new Messenger(handler), key, connectionTimeout, socketTimeout);
	}
	
	public static void uploadPics(String url, long submit_id, File file, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		int key = putResponse(NetParams.SUB_PICS_I, new Response(listener, NetParams.SUB_PICS_S));
		new NetUtilThread(url,new Messenger(handler),submit_id,file, key, connectionTimeout, socketTimeout);
	}
	
	public static void downloadPic(String url, String fullPath, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		int key = putResponse(NetParams.DOWNLOAD_PIC_I, new Response(listener, NetParams.DOWNLOAD_PIC_S));
		new NetUtilThread(url, new Messenger(handler), fullPath, key, connectionTimeout, socketTimeout);
	}
	
	public static void downloadFonts(String url, int fontSeq, ResponseListener listener, int fontSize, Messenger updateUIMessenger) {
		int key = putResponse(NetParams.DOWNLOAD_FONTS_I, new Response(listener, NetParams.DOWNLOAD_FONTS_S));
		new NetUtilThread(url,fontSeq,new Messenger(handler), key, fontSize, updateUIMessenger);
	}
	
}
