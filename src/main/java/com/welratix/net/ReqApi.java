/*
 * Builds each server call by putting named string parameters into a map, turning the map into a
 * JSON string with JsonUtil, and passing it to RequestService.reqServer with an endpoint, an
 * integer key, a string flag and the two timeouts. Every method returns at once, and the reply
 * arrives later through a ResponseListener along with the flag, so one listener can serve several
 * calls and tell them apart. RequestService keeps the listener under the key until the reply comes
 * back. Only getPayStatusBySubmitId supplies its own listener, which parses the reply off the
 * calling thread, updates matching Mail objects and their stored rows, and asks
 * MailsManagerActivity to redraw one item.
 */
package com.welratix.net;

import android.os.AsyncTask;

import com.welratix.activitys.MailsManagerActivity;
import com.welratix.bean.Mail;
import com.welratix.db.DBUtil;
import com.welratix.interfaces.ResponseListener;
import com.welratix.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, and every method is static and independent of the others, so calls need no setup
 * or order.
 */
public class ReqApi {

	/**
	 * All four values are put as given, so a null argument is still added to the map, unlike
	 * submitContent, which drops null values.
	 */
	public static void register(String mobNum, String pwd,String secSeq,String secCode, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobNum", mobNum);
		paramsMap.put("pwd", pwd);
		paramsMap.put("secSeq", secSeq);
		paramsMap.put("secCode", secCode);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		// REG_I chooses the RequestService slot for this listener, and REG_S is returned with the
		// reply as its flag.
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/register.html", params, NetParams.REG_I, listener, NetParams.REG_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Sends the same four keys as register; only the endpoint and the MODIFY key and flag differ,
	 * so a listener shared by both calls tells them apart by the flag.
	 */
	public static void modifyPwd(String mobNum, String pwd,String secSeq,String secCode, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobNum", mobNum);
		paramsMap.put("pwd", pwd);
		paramsMap.put("secSeq", secSeq);
		paramsMap.put("secCode", secCode);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/modifyPwd.html", params, NetParams.MODIFY_I, listener, NetParams.MODIFY_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Sends only the number and password and keeps nothing here, so anything in the reply that
	 * must last has to be stored by the listener.
	 */
	public static void login(String mobNum,String pwd, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobNum", mobNum);
		paramsMap.put("pwd", pwd);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/login.html", params, NetParams.LOGIN_I, listener, NetParams.LOGIN_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * The phoneNumber argument is sent under the key mobNum, the same key the other calls use for
	 * the number.
	 */
	public static void getSampleModelList(String phoneNumber, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobNum", phoneNumber);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getSampleModelList.html", params, NetParams.MLIST_I, listener, NetParams.MLIST_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * The map is empty, so the body is whatever JsonUtil makes of an empty map and the endpoint
	 * gets no input.
	 */
	public static void getMailPaperlist(ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/mailPaperList.html", params, NetParams.PLIST_I, listener, NetParams.PLIST_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Every argument is optional: each one is added only when non-null, so passing null for
	 * submitId leaves that key out of the JSON instead of sending an empty value.
	 */
	public static void submitContent(String submitId, String postCode, String mobNum, String senderLoc, String sender,String receiver,String title,String recMobNum,String recAddr,String content,String fontSeq,String logisticWay,String paperIndex,String isSMSNotify, String picCount, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if(submitId != null)paramsMap.put("submitId", submitId);
		if(postCode!=null)paramsMap.put("postCode", postCode);
		if(mobNum!=null)paramsMap.put("mobNum", mobNum);
		if(senderLoc!=null)paramsMap.put("senderLoc", senderLoc);
		if(sender!=null)paramsMap.put("sender", sender);
		if(receiver!=null)paramsMap.put("receiver", receiver);
		if(title!=null)paramsMap.put("title", title);
		if(recMobNum!=null)paramsMap.put("recMobNum", recMobNum);
		if(recAddr!=null)paramsMap.put("recAddr", recAddr);
		if(content!=null)paramsMap.put("content", content);
		if(fontSeq!=null)paramsMap.put("fontSeq", fontSeq);
		if(logisticWay!=null)paramsMap.put("logisticWay", logisticWay);
		
		// HashMap has no fixed key order, so the position of a put in this list does not change
		// the order of keys in the JSON.
		if(isSMSNotify!=null)paramsMap.put("isSMSNotify", isSMSNotify);
		
		if(paperIndex!=null)paramsMap.put("paperIndex", paperIndex);
		if(picCount!=null)paramsMap.put("picCount", picCount);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/submitContent.html", params, NetParams.SUB_CONTENT_I, listener, NetParams.SUB_CONTENT_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Both values are put even when null, unlike the checked puts in submitContent.
	 */
	public static void adviceSubmit(String mobNum, String content, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobNum", mobNum);
		paramsMap.put("content", content);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/adviceSubmit.html", params, NetParams.ADVICE_I, listener, NetParams.ADVICE_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * The submit_id argument is sent under the key submitId.
	 */
	public static void deleteMailBySubmitId(String submit_id, ResponseListener listener, int connectionTimeout,
			int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("submitId", submit_id);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/deleteMailBySubmitId.html", params, NetParams.DELETE_MAIL_I, listener, NetParams.DELETE_MAIL_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Takes no input, so the request body always comes from an empty map.
	 */
	public static void checkContentUpdate(ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/checkContentUpdate.html", params, NetParams.CHECK_CONTENT_UPDATE_I, listener, NetParams.CHECK_CONTENT_UPDATE_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * picCount and contentLength are always put, while paperSeq is left out when it is null, so
	 * the same call works with or without a paper value.
	 */
	public static void getChargeInforByContentLength(String picCount, String contentLength, String paperSeq, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("picCount", picCount);
		paramsMap.put("contentLength", contentLength);
		if(paperSeq != null)paramsMap.put("paperSeq", paperSeq);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getChargeInforByContentLength.html", params, NetParams.GET_CHARGEINFOR_BY_CONTENTLENGTH_I, listener, NetParams.GET_CHARGEINFOR_BY_CONTENTLENGTH_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * The amount is a string and is sent as given; no parsing, checking or rounding happens here.
	 */
	public static void getCharge(String submitId ,String  money, String channel, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("submitId", submitId);
		paramsMap.put("money", money);
		paramsMap.put("channel", channel);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getCharge.html", params, NetParams.GET_CHARGE_I, listener, NetParams.GET_CHARGE_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Takes the same two keys as payWithInviteCode; the endpoint and the VERIFY_INVITE_CODE key
	 * and flag tell the two calls apart.
	 */
	public static void verifyInviteCode(String submitId ,String  inviteCode, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("submitId", submitId);
		paramsMap.put("inviteCode", inviteCode);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/verifyInviteCode.html", params, NetParams.VERIFY_INVITE_CODE_I, listener, NetParams.VERIFY_INVITE_CODE_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Sends only fontIndex, and the reply goes to the listener with the GET_FONT_URL flag.
	 */
	public static void getFontUrl(String fontIndex, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("fontIndex", fontIndex);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getFontUrl.html", params, NetParams.GET_FONT_URL_I, listener, NetParams.GET_FONT_URL_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Empty body; the reply goes to the listener with the GET_ANDROID_VERSION flag.
	 */
	public static void getAndroidVersion(ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getAndroidVersion.html", params, NetParams.GET_ANDROID_VERSION_I, listener, NetParams.GET_ANDROID_VERSION_S, connectionTimeout, socketTimeout);
	}
	
	/**
	 * Same submitId and inviteCode pair as verifyInviteCode, sent with the PAY_WITH_INVITE_CODE
	 * key and flag.
	 */
	public static void payWithInviteCode(String submitId ,String  inviteCode, ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("submitId", submitId);
		paramsMap.put("inviteCode", inviteCode);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/payWithInviteCode.html", params, NetParams.PAY_WITH_INVITE_CODE_I, listener, NetParams.PAY_WITH_INVITE_CODE_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Takes no listener from the caller; the anonymous listener below handles the reply by writing
	 * into the given mails list and the database and then refreshing one row of act, so act and
	 * mails must still be in use when the reply arrives.
	 */
	public static void getPayStatusBySubmitId(final MailsManagerActivity act,final List<Mail> mails,
			String submit_id, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("submitId", submit_id);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/payStatusCheck.html", params, NetParams.GET_PAY_STATUS_I, new ResponseListener() {
			
			@Override
			public void response(String resultJson, String flag) {
				// Only a reply that begins with an opening brace is parsed; any other text,
				// including the error string RequestService passes when no result came back, is
				// ignored.
				if(resultJson.startsWith("{")){
					// Parsing, the list scan and the DBUtil writes run in an AsyncTask off the
					// thread the listener runs on; only onPostExecute touches the activity.
					new AsyncTask<String, Integer, Integer>(){

						@Override
						protected Integer doInBackground(String... params) {
							Map<String, String> temp = JsonUtil.jsonToMap(params[0]);
							// A reply that carries rsCause counts as a failure and returns -1,
							// which makes onPostExecute skip the view update.
							if(temp.get("rsCause")==null){
								// Holds the list index to refresh, and each match overwrites it,
								// so if mails at indexes 2 and 5 both match, 5 is returned.
								int result = 0;
								for (int i=0;i<mails.size();i++) {
									Mail mail = mails.get(i);
									// Mails whose status is 0 or 1 are skipped and never updated
									// by this reply.
									if(mail.getMail_status() <= 1)continue;
									
									if(temp.get("submit_id").equals(mail.getSubmit_id())){
										result = i;
										// The server status is stored plus one; for example, a
										// reply status of 0 stores 1, and this loop then skips
										// that mail on later checks.
										int status = Integer.parseInt(temp.get("status"));
										mail.setMail_status(status+1);
										String kuaidi = temp.get("kuaidi");
										// A missing or empty kuaidi keeps the Wuliudanhao the mail
										// already has instead of clearing it.
										if(kuaidi!=null && !"".equals(kuaidi)){
											mail.setWuliudanhao(kuaidi);
										}
										// Each matched mail is written back inside the loop, so
										// the stored row matches the in-memory object before the
										// view is refreshed.
										DBUtil.updateMail(mail);
									}
								}
								return result;
							}
							return -1;
						}

						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							// Runs on the main thread after doInBackground; -1 means the reply
							// reported rsCause, and any other value is the list index to redraw.
							if(result != -1)act.updateItemView(result);
						}
						
					}.execute(resultJson);
				}
			}
		} , NetParams.GET_PAY_STATUS_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Uses a different endpoint and different NetParams constants from getMailPaperlist, though
	 * both send an empty map.
	 */
	public static void getPaperList(ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getPaperList.html", params, NetParams.GET_PAPER_LIST_I, listener, NetParams.GET_PAPER_LIST_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Takes no input; the reply goes to the listener with the GET_LOGISTICWAY_LIST flag.
	 */
	public static void getLogisticWayList(ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getLogisticWayList.html", params, NetParams.GET_LOGISTICWAY_LIST_I, listener, NetParams.GET_LOGISTICWAY_LIST_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Sends orderNum and zanMobNum as given, nulls included.
	 */
	public static void dianzan(String orderNum, String zanMobNum,ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orderNum", orderNum);
		paramsMap.put("zanMobNum", zanMobNum);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/dianzan.html", params, NetParams.DIANZAN_I, listener, NetParams.DIANZAN_S, connectionTimeout, socketTimeout);
	}

	/**
	 * isShowPic is passed as a string and sent without any check.
	 */
	public static void showOrder(String orderNum, String isShowPic,ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orderNum", orderNum);
		paramsMap.put("isShowPic", isShowPic);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/showOrder.html", params, NetParams.SHOW_ORDER_I, listener, NetParams.SHOW_ORDER_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Sends only orderNum to the content lookup endpoint.
	 */
	public static void getContentByOrderNum(String orderNum, ResponseListener listener,
			int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orderNum", orderNum);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getContentByOderNum.html", params, NetParams.GET_CONTENT_BY_ORDERNUM_I, listener, NetParams.GET_CONTENT_BY_ORDERNUM_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Puts all three values as given; a null one is still added to the map.
	 */
	public static void jubao(String mobNum, String content, String orderNum, ResponseListener listener,
			int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobNum", mobNum);
		paramsMap.put("content", content);
		paramsMap.put("orderNum", orderNum);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/jubao.html", params, NetParams.JUBAO_I, listener, NetParams.JUBAO_S, connectionTimeout, socketTimeout);
	}

	/**
	 * page and pageCount are strings that the caller fills in; this method does no paging itself.
	 */
	public static void getSquareDataList(String mobNum, String page, String pageCount,
			ResponseListener listener, int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("mobNum", mobNum);
		paramsMap.put("page", page);
		paramsMap.put("pageCount", pageCount);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getSquareDataList.html", params, NetParams.GET_SQUAREDATA_LIST_I, listener, NetParams.GET_SQUAREDATA_LIST_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Sends only submitId under the DELETE_SQUAREDATA key and flag.
	 */
	public static void deleteSquareData(String submitId, ResponseListener listener,
			int connectionTimeout, int socketTimeout) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("submitId", submitId);
		String params = JsonUtil.mapToJsonStr(paramsMap);
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/deleteSquareData.html", params, NetParams.DELETE_SQUAREDATA_I, listener, NetParams.DELETE_SQUAREDATA_S, connectionTimeout, socketTimeout);
	}

	/**
	 * Unlike every other method, takes params as a finished string and sends it unchanged, so the
	 * caller builds the JSON body itself.
	 */
	public static void getPayOrdersByMobNum(String params, ResponseListener listener,
			int connectionTimeout, int socketTimeout) {
		RequestService.reqServer("http://api.mailservice.example/welratix/admin.php?s=/Api/getPayOrdersByMobNum.html", params, NetParams.GET_PAYORDERS_I, listener, NetParams.GET_PAYORDERS_S, connectionTimeout, socketTimeout);
	}

}
