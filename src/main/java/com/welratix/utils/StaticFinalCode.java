/*
 * Holds shared request and result codes for activity calls and two file paths in the picture cache
 * folder. The paths are built when the class is first initialized, which calls
 * SDCardUtil.getAppCacheDir, needs MyApp.context by then and creates that folder.
 */
package com.welratix.utils;

/**
 * 定义项目中使用到的静态变量或静态code
 */
public class StaticFinalCode {
	
	/**
	 * Values 0 to 10 are all distinct, so one switch on a code can tell requests apart.
	 */
	public static final int WRITE_REQ_CODE = 0;
	public static final int CAMERA_REQ_CODE = 1;
	public static final int MODULE_RES_CODE = 2;
	public static final int PICTURE_CHOOSE_REQ = 3;
	public static final int PICTURE_CHOOSE_RES = 4;
	public static final int PICTURE_CHOOSE_DETAIL_REQ = 5;
	public static final int PICTURE_CHOOSE_DETAIL_RES_SUCCESS = 6;
	public static final int PICTURE_CHOOSE_DETAIL_RES_FAILED = 7;
	public static final int PICTURE_CRAP_REQ_CODE = 8;
	public static final int PICTURE_CHOOSE_ABLUM_REQ = 9;
	public static final int REQUEST_CODE_PAYMENT = 10;
	public static final String sharePicPath = SDCardUtil.getAppCacheDir()+"barcode.png";
	public static final String shareLogoPath = SDCardUtil.getAppCacheDir()+"logo_for_share.png";
	
	public static final int PIC_WIDTH = 85;
}
