/*
 * Supplies fixed UI data: arrays of drawable ids for several image sets, the payment options, the
 * share targets and the report reasons. Every call builds new arrays or lists, so a caller can
 * change its copy without affecting other callers. Element order is set here, so a position always
 * maps to the same entry.
 */
package com.welratix.utils;

import com.evvovo.welratix.R;
import com.welratix.bean.ViewIdAndText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @className : DataFactory
 * @see 数据工厂
 * 
 */
public class DataFactory {

	/**
	 * @see 字体背景图片id
	 */
	public static int[] getFontBgIds() {
		// Six font background drawables, returned as a new array each call.
		return new int[] { R.drawable.fontbg1, R.drawable.fontbg2,
				R.drawable.fontbg3, R.drawable.fontbg4, R.drawable.fontbg5,
				R.drawable.fontbg6 };
	}

	/**
	 * @see 引导页图片id
	 */
	public static int[] getGuidePicIds() {
		// Four guide page images, in display order.
		return new int[] { R.drawable.loading_1, R.drawable.loading_2,
				R.drawable.loading_3, R.drawable.loading_4 };
	}

	/**
	 * @see 帮助页图片id
	 */
	public static int[] getHelperPicIds() {
		// Seven help page images, in order.
		return new int[] { R.drawable.helper_1, R.drawable.helper_2,
				R.drawable.helper_3, R.drawable.helper_4, R.drawable.helper_5,
				R.drawable.helper_6, R.drawable.helper_7 };
	}

	/**
	 * @see 支付方式数据
	 */
	public static List<Map<String, Object>> getPayTypeList() {
		// Each option is a map with the keys "icon_id" (a drawable id boxed as Integer), "title"
		// and "content". There are three options, always in this order.
		List<Map<String, Object>> map = new ArrayList<Map<String, Object>>();
		Map<String, Object> weixin = new HashMap<String, Object>();
		weixin.put("icon_id", R.drawable.pay_weixin);
		weixin.put("title", "微信支付");
		weixin.put("content", "推荐使用微信5.0及以上版本");
		map.add(weixin);
		Map<String, Object> zhifubao = new HashMap<String, Object>();
		zhifubao.put("icon_id", R.drawable.pay_zhifubao);
		zhifubao.put("title", "支付宝支付");
		zhifubao.put("content", "推荐已有支付宝账号的用户使用");
		map.add(zhifubao);
		Map<String, Object> yaoqingma = new HashMap<String, Object>();
		yaoqingma.put("icon_id", R.drawable.pay_yaoqingma);
		yaoqingma.put("title", "邀请码支付");
		yaoqingma.put("content", "输入邀请码支付");
		map.add(yaoqingma);
		return map;
	}

	/**
	 * @see 图片id
	 */
	public static int[] getGuanggaoPicIds() {
		// A one-element array. The trailing comma is legal Java and adds no element.
		return new int[] { R.drawable.logo, };
	}

	/**
	 * @see 分享应用的数据
	 */
	public static List<ViewIdAndText> getShareAppData() {
		// Six share targets, each holding a drawable id and a title. Callers that match by
		// position depend on this order.
		List<ViewIdAndText> temp = new ArrayList<ViewIdAndText>();
		ViewIdAndText sina = new ViewIdAndText();
		sina.setId(R.drawable.share_sina);
		sina.setTitle("新浪微博");
		temp.add(sina);
		ViewIdAndText wechat = new ViewIdAndText();
		wechat.setId(R.drawable.share_wechat);
		wechat.setTitle("微信好友");
		temp.add(wechat);
		ViewIdAndText wechatMoments = new ViewIdAndText();
		wechatMoments.setId(R.drawable.share_wechatline);
		wechatMoments.setTitle("微信朋友圈");
		temp.add(wechatMoments);
		ViewIdAndText qq = new ViewIdAndText();
		qq.setId(R.drawable.share_qq);
		qq.setTitle("QQ");
		temp.add(qq);
		ViewIdAndText qZone = new ViewIdAndText();
		qZone.setId(R.drawable.share_qzone);
		qZone.setTitle("QQ空间");
		temp.add(qZone);
		
		ViewIdAndText wechatShouCang = new ViewIdAndText();
		wechatShouCang.setId(R.drawable.share_wechat_shoucang);
		wechatShouCang.setTitle("微信收藏");
		temp.add(wechatShouCang);

		return temp;
	}
	
	/**
	 * @see 举报信息（举报类型）
	 */
	public static List<String> getJuBaoContents() {
		// Six report reason strings, with the catch-all reason last.
		List<String> temp = new ArrayList<String>();
		temp.add("广告");
		temp.add("错别字");
		temp.add("色情低俗");
		temp.add("标题夸张");
		temp.add("敏感政治言论");
		temp.add("其他问题");
		return temp;
	}
}
