/*
 * Converts between JSON text and the app's beans and string maps. A shared Jackson ObjectMapper
 * binds whole objects, and org.json is used to walk the list payloads by hand. Each list parser
 * reads an array of objects, copies each element into a string map, and then copies named keys
 * from that map into a bean. A JSONException is printed, and the list built up to that point is
 * returned. json2MLists also has side effects: it replaces the stored menu rows and empties the
 * app cache directory.
 */
package com.welratix.utils;

import com.welratix.bean.DcItemMsg;
import com.welratix.bean.MList;
import com.welratix.bean.MMapList;
import com.welratix.bean.Mail;
import com.welratix.bean.Pic;
import com.welratix.db.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter is used only by the instance reverseJsonToObject methods, which build the
 * class given to the constructor; all other members are static.
 */
public class JsonUtil<T>{
/**
 * One mapper serves both convertObjectToJsonString and the instance reverseJsonToObject readers.
 */
public static ObjectMapper mapper=new ObjectMapper();
private Class<T> clazz;

 public JsonUtil(Class<T> clazz){
	 this.clazz=clazz;
 }

 /**
  * Returns null when Jackson cannot write the object, for example when a bean getter throws; the
  * error is only printed.
  */
 public static String convertObjectToJsonString(Object ob){
		String doc=null;
		try {
			
			doc=mapper.writeValueAsString(ob);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return doc;
	}
 
 
 /**
  * A null map gives "{}". If a put fails, the keys copied before the failure are kept and the rest
  * are dropped.
  */
 public static String mapToJsonStr(Map<String,String> paramsMap){
	 JSONObject job=new JSONObject();
	 if(paramsMap!=null){
		 try {
			for (String key : paramsMap.keySet()) {
				job.put(key, paramsMap.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	 }
	 return job.toString();
 }
 
 /**
  * An empty object has no names array, but its length of 0 means the loop never reads it. Invalid
  * JSON yields an empty map rather than null.
  */
 public static Map<String,String> jsonToMap(String jsonStr){
	 Map<String,String> tempMap=new HashMap<String, String>();
	 try {
		JSONObject obj=new JSONObject(jsonStr);
		JSONArray arr=obj.names();
		for(int i=0;i<obj.length();i++){
			tempMap.put(arr.getString(i),obj.getString(arr.getString(i)));
		}
		return tempMap;
	} catch (JSONException e) {
		e.printStackTrace();
	}
	 return tempMap;
 }
 /**
  * 将json转换成bean对象
  * @param jsonStr
  * @return bean对象
  */
 public T reverseJsonToObject(String jsonStr){
	 T obj=null;
	 try {
		 // Returns null when the text does not match the constructor's class or is not valid JSON.
		 obj=mapper.readValue(jsonStr,clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return obj;
 }
 public T reverseJsonToObject(File file){
	 T obj=null;
	 try {
		 // A missing file or unreadable content is printed and gives null.
		 obj=mapper.readValue(file,clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return obj;
 }
 
 /**
  * Each element of "list" must hold series, zan_count and isZan as integer text. A missing or
  * non-numeric value makes parseInt throw NumberFormatException, which this catch does not handle,
  * so the caller receives it.
  */
 public static List<DcItemMsg> json2DcItemMsgs(String result){
	 List<DcItemMsg> temp=new ArrayList<DcItemMsg>();
	 try {
		 	JSONObject obj0=new JSONObject(result);
		 	JSONArray listArr=obj0.getJSONArray("list");
			 for (int i = 0; i < listArr.length(); i++) {
				 JSONObject obj1=listArr.getJSONObject(i);
				 // Every field is read into the map as a string, so the nested small_pic and
				 // big_pic arrays arrive as JSON text and are parsed again further down.
				 Map<String, String> tempMap=new HashMap<String, String>();
				 JSONArray arrName=obj1.names();
				 for(int j=0;j<obj1.length();j++){
					 String key=arrName.getString(j);
					 String value=obj1.getString(arrName.getString(j));
					 tempMap.put(key,value);
				 }
				 
				 DcItemMsg msg=new DcItemMsg();
				 msg.setId(tempMap.get("id"));
				 msg.setSubmitId(tempMap.get("order_no"));
				 msg.setUserId(tempMap.get("show_user"));
				 msg.setType(Integer.parseInt(tempMap.get("series")));
				 msg.setContent(tempMap.get("content"));
				 msg.setZanCount(Integer.parseInt(tempMap.get("zan_count")));
				 msg.setTime(tempMap.get("show_time"));
				 msg.setH5Url(tempMap.get("h5url"));
				 msg.setIsZan(Integer.parseInt(tempMap.get("isZan")));
				 
				 // The small and big URL lists are built independently, so they may differ in
				 // length.
				 JSONArray jsonForSmallPic=new JSONArray(tempMap.get("small_pic"));
				 List<String> smallPic=new ArrayList<String>();
				 for (int k = 0; k < jsonForSmallPic.length(); k++) {					
					 smallPic.add(jsonForSmallPic.getString(k));
				 }
				 msg.setSmallUrls(smallPic);
				 
				 JSONArray jsonForBigPic=new JSONArray(tempMap.get("big_pic"));
				 List<String> bigPic=new ArrayList<String>();
				 for (int k = 0; k < jsonForBigPic.length(); k++) {					
					 bigPic.add(jsonForBigPic.getString(k));
				 }
				 msg.setBigUrls(bigPic);
				 
				 temp.add(msg);
			 }
			 return temp;
	 	} catch (JSONException e) {
			e.printStackTrace();
		}
	 return temp;
 }
 /**
  * Same walk as json2DcItemMsgs, but each element's string map is returned as is, with no bean
  * built.
  */
 public static List<Map<String,String>> json2PaperList(String result){
	 List<Map<String,String>> temp=new ArrayList<Map<String,String>>();
	 try {
		 	JSONObject obj0=new JSONObject(result);
		 	JSONArray listArr=obj0.getJSONArray("list");
			 for (int i = 0; i < listArr.length(); i++) {
				 JSONObject obj1=listArr.getJSONObject(i);
				 Map<String, String> tempMap=new HashMap<String, String>();
				 JSONArray arrName=obj1.names();
				 for(int j=0;j<obj1.length();j++){
					 String key=arrName.getString(j);
					 String value=obj1.getString(arrName.getString(j));
					 tempMap.put(key,value);
				 }
				 temp.add(tempMap);
			 }
			 return temp;
	 	} catch (JSONException e) {
			e.printStackTrace();
		}
	 return temp;
 }
 
 
 public static List<MMapList> json2MLists(String jsonMList){
	 List<MMapList> result=new ArrayList<MMapList>();
	
	 try {
		 JSONObject obj0=new JSONObject(jsonMList);
		 // The array is taken from the first entry of names(), whatever its key is, so the payload
		 // is expected to have a single top-level key.
		 JSONArray jsonArr=obj0.getJSONArray(obj0.names().getString(0));
		 for (int i = 0; i < jsonArr.length(); i++) {
			 JSONObject obj1=jsonArr.getJSONObject(i);
			 Map<String, String> tempMap=new HashMap<String, String>();
			 JSONArray arr=obj1.names();
			 for(int j=0;j<obj1.length();j++){
				 tempMap.put(arr.getString(j),obj1.getString(arr.getString(j)));
			 }
			 MMapList mMapList=new MMapList();
			 mMapList.setTitle(tempMap.get("title"));	
			 // pic holds a path relative to a fixed server base, which is joined on in front of
			 // it.
			 mMapList.setUrl("http://www.server.example/welratix/"+tempMap.get("pic"));
			 
			 // subMenu and subMenuContent are parallel arrays read by the same index. If
			 // subMenuContent is shorter, getString throws and the whole parse stops before the
			 // database refresh below.
			 JSONArray jsonArrForSubMenu=new JSONArray(tempMap.get("subMenu"));
			 JSONArray jsonArrForSubMenuContent=new JSONArray(tempMap.get("subMenuContent"));
			 List<MList> tempMList=new ArrayList<MList>();
			 MList temp=null;
			 for (int x = 0; x < jsonArrForSubMenu.length(); x++) {
				 temp=new MList();
				 // Each MList repeats its parent's title and URL so that a stored row can stand on
				 // its own.
				 temp.setTitle(mMapList.getTitle());
				 temp.setUrl(mMapList.getUrl());
				 temp.setSubMenu(jsonArrForSubMenu.getString(x));
				 temp.setSubMenuContent(jsonArrForSubMenuContent.getString(x));
				 tempMList.add(temp);
			}
			 mMapList.setmLists(tempMList);
			 result.add(mMapList);
		}
		 //刷新数据库		
		DBUtil.deleteMList();
		// The cache directory is the same one where MyApp keeps paper_N images, so clearing it
		// also removes those files.
		File dir=new File(SDCardUtil.getAppCacheDir());
		File[] allPaperFiles=dir.listFiles();
		for (File temp : allPaperFiles) {
			if(temp.exists()){
				temp.delete();
			}
		}
		for (MMapList mMapList : result) {
			for (MList mList : mMapList.getmLists()) {
				DBUtil.insertMList(mList);
			}
		}
	 } catch (JSONException e) {
		e.printStackTrace();
	}
	 return result;
 }
 public static List<Mail> json2Mails(String result){
	 List<Mail> temp=new ArrayList<Mail>();
	 try {
		 	JSONObject obj0=new JSONObject(result);
		 	JSONArray listArr=obj0.getJSONArray("list");
			 for (int i = 0; i < listArr.length(); i++) {
				 JSONObject obj1=listArr.getJSONObject(i);
				 Map<String, String> tempMap=new HashMap<String, String>();
				 JSONArray arrName=obj1.names();
				 for(int j=0;j<obj1.length();j++){
					 String key=arrName.getString(j);
					 String value=obj1.getString(arrName.getString(j));
					 tempMap.put(key,value);
				 }
				 Mail mail=new Mail();
				 mail.setMob_num(tempMap.get("mobNum"));
				 mail.setReceiver(tempMap.get("receiver"));
				 mail.setRec_addr(tempMap.get("recAddr"));
				 mail.setTitle(tempMap.get("title"));
				 mail.setContent(tempMap.get("content"));
				 mail.setPost_code(tempMap.get("postCode"));
				 mail.setPicCount(tempMap.get("picCount"));
				 mail.setRec_mob_num(tempMap.get("recMobNum"));
				 mail.setSender(tempMap.get("sender"));
				 mail.setFont_seq(Integer.parseInt(tempMap.get("fontSeq")));
				 // The server status is stored shifted up by one: mailStatus "0" becomes 1 and "2"
				 // becomes 3.
				 mail.setMail_status(Integer.parseInt(tempMap.get("mailStatus"))+1);//状态码+1
				 mail.setSubmit_id(tempMap.get("submitId"));
				 mail.setWuliudanhao(tempMap.get("kuaiDiNo"));
				 mail.setTime(tempMap.get("time"));
				 
				 // bigImgUrlArr and md5Arr are parallel; entry x of md5Arr names the local copy of
				 // entry x of bigImgUrlArr.
				 JSONArray arrForPicUrls=new JSONArray(tempMap.get("bigImgUrlArr"));
				 JSONArray arrForMd5s=new JSONArray(tempMap.get("md5Arr"));
				 List<Pic> tempPics=new ArrayList<Pic>();
				 
				 Pic pic=null;
				 for (int x = 0; x < arrForPicUrls.length(); x++) {
					 pic=new Pic();
					 pic.setUrl(arrForPicUrls.getString(x));
					 // The local name is "md5_" plus the hash plus the URL's extension from its
					 // last dot. For example, URL ".../a.jpg" with hash "abc" gives data dir +
					 // "md5_abc.jpg".
					 pic.setLocal_url(SDCardUtil.getDataStorageDir()+"md5_"+arrForMd5s.getString(x)+arrForPicUrls.getString(x).substring(arrForPicUrls.getString(x).lastIndexOf(".")));
					 tempPics.add(pic);
				}
				 mail.setPics(tempPics);
				 
				 temp.add(mail);
			 }
			 return temp;
	 	} catch (JSONException e) {
			e.printStackTrace();
		}
	 return temp;
 }
 
 
}
