/*
 * Holds process-wide static state: the application context, the current paper bitmap, the font
 * list, the default typeface, the postcode list and a registry of activities by name. onCreate
 * stores the context first and then starts a background task. That task seeds paper 1 and font 1
 * into the cache, loads the saved paper, builds the font list and loads the sorted postcodes.
 * fontMsgs and postCodeList are filled on that background thread, so code that reads them early
 * may find them incomplete or null. The static helpers all read context, so they work only after
 * onCreate has run.
 */
package com.welratix.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evvovo.welratix.R;
import com.welratix.bean.FontMsg;
import com.welratix.bean.PostCode;
import com.welratix.fragments.HomeFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApp extends Application{
	
	/**字体缓存集合*/
	public static List<FontMsg> fontMsgs;
	public static ArrayList<String> fontPathList;
	public static Typeface defultFont;
	public static List<PostCode> postCodeList;
	public static int currentPaperSeq;
	public static Bitmap currentPaper;
	
	@Override
	public void onCreate() {		
		super.onCreate();
		JPushInterface.init(this);
		// This must come before startThread, because the task and loadPaperFromLocal both read
		// context.
		context=this.getApplicationContext();
		
		// Created here, before the task starts appending FontMsg entries to it.
		fontMsgs=new ArrayList<FontMsg>();
		defultFont=Typeface.createFromAsset(getAssets(),"fonts/font_1.ttf");
		
		startThread();		
	}
	/**
	 * Recycles the previous bitmap before decoding. Tries paper_<seq>.jpg, then .png; if neither
	 * opens or decodes, it falls back to paper 1 and stores 1 as the saved choice; a missing paper 1
	 * leaves currentPaper null.
	 */
	public static void loadPaperFromLocal(int paperSeq) {
		// Recorded before the load; a fallback call overwrites it with 1.
		currentPaperSeq=paperSeq;		
		if (currentPaper!=null) {
			if (!currentPaper.isRecycled()) {
				// Frees the old paper's pixels before the new one is decoded, so only one paper
				// bitmap is held at a time.
				currentPaper.recycle();
				currentPaper=null;
			}
		}
		try {
			File jpg=new File(SDCardUtil.getAppCacheDir()+"paper_"+paperSeq+".jpg");
			// A missing jpg leaves null here, which sends the code on to try the png.
			currentPaper=jpg.exists()?BitmapFactory.decodeStream(new FileInputStream(jpg)):null;
			if(currentPaper==null){
				currentPaper=BitmapFactory.decodeStream(new FileInputStream(SDCardUtil.getAppCacheDir()+"paper_"+paperSeq+".png"));
				if (currentPaper==null) {
					if (paperSeq!=1) loadPaperFromLocal(1);
					SharedPreferences spf=context.getSharedPreferences("shared", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed=spf.edit();
					ed.putInt("currentPaperSeq", 1);
					ed.commit();
				}
			}
		} catch (FileNotFoundException e) {
			if (paperSeq!=1) loadPaperFromLocal(1);
			SharedPreferences spf=context.getSharedPreferences("shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed=spf.edit();
			ed.putInt("currentPaperSeq", 1);
			ed.commit();
		}
	}
	
	public void startThread(){
		new AsyncTask<String, Integer, String>() {
			protected String doInBackground(String... params) {
				InputStream in=null;
				FileOutputStream fos=null;
				try {
					// Writes paper 1 from the bundled drawable at JPEG quality 100, and only once,
					// so the fallback in loadPaperFromLocal always has a file to open after this.
					File f1=new File(SDCardUtil.getAppCacheDir()+"paper_1.jpg");
					if(!f1.exists()){
						fos=new FileOutputStream(f1);
						Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.paper_1);
						ByteArrayOutputStream baos=new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG,100,baos);
						byte[] datas=baos.toByteArray();
						fos.write(datas);
						fos.flush();
						fos.close();
					}
					
					SharedPreferences spf=context.getSharedPreferences("shared", Context.MODE_PRIVATE);
					// The saved choice defaults to 1. Once the paper has loaded, a registered
					// "Home" activity has its window background refreshed.
					loadPaperFromLocal(spf.getInt("currentPaperSeq", 1));
					if (acts.get("Home")!=null&&(acts.get("Home") instanceof HomeFragmentActivity)) {
						((HomeFragmentActivity)acts.get("Home")).writeFragment.updateWindowBg();
					}
					// Copies font 1 from the assets into the font cache in 1 KB chunks, only when
					// the file is absent.
					in= context.getAssets().open("fonts/font_1.ttf");
					File f=new File(SDCardUtil.getAppCacheDirForFonts()+"font_1.ttf");
					if (!f.exists()) { 
						fos=new FileOutputStream(f);
						
						byte[] buf=new byte[1024];
						int len=0;
						while((len=in.read(buf))!=-1){
							fos.write(buf, 0, len);
						}
						fos.flush();
					}
				} catch (IOException e) {
				e.printStackTrace();
				}finally {
					try {
						if(in!=null){ in.close();}
						if(fos!=null){fos.close();}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			//根据描述生成字体缓存
				int[] fontBgIds = DataFactory.getFontBgIds();
				String[] titles = context.getResources().getStringArray(R.array.paper_titles);
				for(int i=0;i<titles.length;i++){
					FontMsg fm = new FontMsg();
					fm.setTitle(titles[i]);
					fm.setFontBgId(fontBgIds[i]);
					fm.setFontSeq(i+1);
					fontMsgs.add(fm);
				}
				
				File file = new File(SDCardUtil.getAppCacheDirForFonts());
				File[] allFontsFils = file.listFiles();
				String tempFontName;
				int fontSeq;
				Typeface font;
				for (File file1 : allFontsFils) {
					tempFontName=file1.getName();
					if (tempFontName.endsWith(".ttf")) {
						// Only the one character before the last dot is read: "font_1.ttf" gives
						// 1, which fills fontMsgs index 0.
						fontSeq=Integer.parseInt(tempFontName.substring(tempFontName.lastIndexOf(".")-1,tempFontName.lastIndexOf(".")));
						font=Typeface.createFromFile(file1);						
						fontMsgs.get(fontSeq-1).setFont(font);
					} 
				}
				
				//将邮编信息解析到集合
				postCodeList=XmlUtil.getPostCodeFromXml();
				// Postcodes are ordered by sort key, ascending.
				Collections.sort(postCodeList, new Comparator<PostCode>() {
					@Override
					public int compare(PostCode pc0, PostCode pc1) {
						return pc0.getSort_key().compareTo(pc1.getSort_key());
					}
				});
				return null;
			}
		}.execute(new String[]{});
	}
			
	/**Toast显示 */
	public static void showToast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	/** 从资源文件取出字符串*/
	public static String getStrFromId(int id){
		return context.getResources().getString(id);
	}
	
	/**
	 * Activities register under a name; the background task looks up "Home".
	 */
	public static Map<String,Activity> acts=new HashMap<String,Activity>();
	/**想要全局的上下文,可用context.getSharedPreferences()代替getSharedPreferences() */
	public static Context context;
	/**获取控制文件 */
	public static SharedPreferences getShared(){
		return context.getSharedPreferences("shared", MODE_PRIVATE);
	}
	/** 根据id获取颜色*/
	public static int getSourceColor(int resoureId){
		return context.getResources().getColor(resoureId);
	}
	/** 根据id获取Drawable对象*/
	public static Drawable getSourceImg(int resoureId){
		return context.getResources().getDrawable(resoureId);
	}
	
	/**转换成0.00格式 */
	public static DecimalFormat df=new DecimalFormat("0.00");
	
	
	
}
