/*
 * Runs the letter-writing screen: a title and body editor, a row of picture attachments, and a
 * fan-out menu of five buttons that fly out from a main button along a quarter circle. Sending
 * goes through a price query, a confirmation dialog, an optional re-copy of pictures, a content
 * submit, a multipart picture upload, a local database save and finally the pay screen, with every
 * server reply coming back through response() keyed by a flag string. needSendPath and picList are
 * parallel lists kept in the same order, and threadLock makes the picture-copy threads wait for
 * each other. initData must run before initView, because the menu animations read the offsets
 * setXY computes.
 */
package com.welratix.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.H5Activity;
import com.welratix.activitys.ModuleChooseActivity;
import com.welratix.activitys.PaperGridActivity;
import com.welratix.activitys.PayOffHandActivity;
import com.welratix.activitys.PictureCropActivity;
import com.welratix.activitys.SettingActivity;
import com.welratix.adapters.PictureListAdapter;
import com.welratix.bean.FontMsg;
import com.welratix.bean.MList;
import com.welratix.bean.Mail;
import com.welratix.bean.Pic;
import com.welratix.db.DBUtil;
import com.welratix.interfaces.OnDialogBtnClickListener;
import com.welratix.interfaces.OnThemeDialogClickListener;
import com.welratix.interfaces.ResponseListener;
import com.welratix.interfaces.ScrollViewListener;
import com.welratix.net.HttpMultipartPost;
import com.welratix.net.HttpMultipartPost.OnUploadOverListener;
import com.welratix.net.ReqApi;
import com.welratix.net.RequestService;
import com.welratix.net.RotateAnimTask;
import com.welratix.utils.AnimUtil;
import com.welratix.utils.FileUtil;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.utils.SDCardUtil;
import com.welratix.utils.StaticFinalCode;
import com.welratix.utils.TextTool;
import com.welratix.utils.TimeUtil;
import com.welratix.views.DialogForSend;
import com.welratix.views.HorizontalListView;
import com.welratix.views.MyScrollView;
import com.welratix.views.PopupForFontChoose;
import com.welratix.views.PopupForPictureChoose;
import com.welratix.views.PreviewPictureDialog;
import com.welratix.views.ThemeDialog;
import com.welratix.views.ThemeProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for list clicks, editor focus, touches, scrolling and network replies,
 * so one instance receives every callback it registers.
 */
public class WriteMailFragment extends Fragment implements
		OnItemClickListener, OnItemLongClickListener, OnFocusChangeListener,
		OnTouchListener, ScrollViewListener, ResponseListener {
	/**
	 * Self reference handed to ReqApi and to dialogs from inner classes, where a bare this would
	 * name the inner object.
	 */
	WriteMailFragment wFragment = this;
	HomeFragmentActivity act;
	/**
	 * Local file paths of the attached pictures, in the same order as picList; refreshPicView
	 * removes the same index from both, its size is the picture count sent to the server, and the
	 * picture button refuses once it reaches pictureMaxCount.
	 */
	ArrayList<String> needSendPath;
	/**
	 * Maps a local picture path to the URL the upload returned for it; filled by onSuccessOfOne
	 * and read by insertPics, which stores null for paths with no entry.
	 */
	Map<String, String> urls;
	int pictureMaxCount = 3;
	SharedPreferences spf;
	/**
	 * True while the menu is open or opening; TransAnimationListener reads it at each animation
	 * end to choose between the expanded and the collapsed position.
	 */
	boolean isPress = false;
	/**
	 * Number of menu buttons: it sizes composeX and composeY, sets the angle step, and is the
	 * count of finished open animations that unlocks the buttons, so it has to match the five
	 * buttons put in pathBtns.
	 */
	int pathCount = 5;
	// paths的所有子按钮
	Button btn_main, btn_font, btn_module, btn_send, btn_picture,
			btn_paper_choose;
	// 用于输入发信地址的按钮
	Button btn_location;
	// path的所有使用中的动画结果列表
	List<AnimationSet> pathOpenAnims;
	// pathCloseAnims
	List<AnimationSet> pathCloseAnims;

	/**
	 * Order here fixes each button's angle: index 0 (module) sits at 90 degrees, straight up, and
	 * index 4 (send) at 0 degrees, straight right.
	 */
	List<Button> pathBtns;
	// 动画结束动画数目的累加器
	int animEndCount = 0;
	// path子按钮展开后的坐标偏移
	int[] composeX;
	/**
	 * Offsets in pixels of each expanded button from its collapsed spot, indexed like pathBtns; Y
	 * counts upward and is negated when used as a translate delta.
	 */
	int[] composeY;
	// 计每个按钮（依照path排序）尺寸与bottom/left之间的间隔空隙
	int pathSonMargin_left;
	/**
	 * Left and bottom margins that centre a menu button in its container; every expanded position
	 * is these plus the matching compose offset.
	 */
	int pathSonMargin_bottom;
	// 半径
	float pathR;
	// tasks
	RotateAnimTask moduleTask, fontTask, paperTask, pictureTask, sendTask;

	/**
	 * Rebuilt on every open by setPathAnims, started once the buttons become clickable and ended
	 * in closeButton.
	 */
	List<RotateAnimTask> pathTasks;

	/**
	 * One-based index into MyApp.fontMsgs, so lookups use currentFontPos - 1; saved in preferences
	 * under "currentFontPos" and sent to the server as the font sequence.
	 */
	private int currentFontPos;
	String currentMobNum;

	// title和内容的总体长度限制
	int titleTotalCount = 10;
	/**
	 * Both limits only appear in the counter text built in goneViewIfVisible.
	 */
	int contentTotalCount = 1200;

	// title和content输入的邮件Title和Content
	String title, content;
	// 发信地址设置
	String senderLoc;

	private EditText mail_title_et, mail_content_et;
	private ImageButton stampsIb;
	// 内容长度输入提示框，根据mail_content_et的内容长度进行实时更新
	private TextView contentLengthTv;

	// 整个window的布局控件，用于设置背景
	private RelativeLayout windowRl;
	private MyScrollView contentSv;
	// 按钮点击事件
	BtnOnclick listener = new BtnOnclick();
	// 创建动画的基础时间点
	private int animTimeForPath = 420, animJXTime = 30, animInTime = 50;
	/**
	 * Interval handed to every RotateAnimTask built in setPathAnims.
	 */
	int spaceTime = 2000;
	// Pic列表的下标,file名编号用同一串行的number
	int currentPicPos = 0;
	// path子按钮的边长
	int pathSide;
	// 本次邮件的ID
	long currentMailId;

	// 自定义加载动画
	private ThemeProgressDialog tpd;

	// 用于选择字体时使用的popupwindow
	private PopupForFontChoose popupForFont;
	// 用于选择照片上传渠道的popwindow
	PopupForPictureChoose popupForPictureChoose;
	// Mail实体
	Mail mail;
	// picture列表的显示
	HorizontalListView pictureLv;
	// PicList:用于显示所有的图片
	List<Pic> picList;
	PictureListAdapter adapter;

	/**
	 * Copy threads poll this every 100 ms while it is true, then set it for the length of their
	 * copy and clear it afterwards, so copies started close together mostly run one after another.
	 */
	boolean threadLock;
	/**
	 * Built with the looper of the thread that creates the fragment, so the copy threads post here
	 * instead of touching the adapter or showing toasts themselves.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 0 comes from dillPicWithUri after a picture is copied. what 2 comes from
			// PicsCopy once every picture is copied, and it starts the upload. what 3 comes from
			// PicsCopy when a copy fails.
			if (msg.what == 0) {
				adapter.reSetList(picList);
			} else if (msg.what == 2) {
				uploadMail();
			} else if (msg.what == 3) {
				act.showToast("照片复制失败！");
			}
			// Returning false lets the Handler go on to its own handleMessage, which does nothing
			// here.
			return false;
		}
	});
	/**
	 * 从相册中选择照片
	 */
	List<String> pathChooseFromAlbum;
	/**
	 * Set only when a mail already past draft status is reopened; on confirm, send then copies the
	 * pictures to fresh files before uploading instead of uploading at once.
	 */
	boolean isCopyPics = false;
	/**
	 * Set by refreshPicView; the next item click only clears it instead of opening a preview or
	 * leaving delete mode.
	 */
	boolean isDelete;

	/**
	 * Total from the latest price reply; shown in the confirm dialog and passed on to the pay
	 * screen.
	 */
	String totalPrice;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData comes first because setXY fills the offsets the animations need; initView
		// builds the widgets that initLocationForViews later sizes and places.
		View rootView = inflater.inflate(R.layout.write_mail_fragment,
				container, false);
		act = (HomeFragmentActivity) getActivity();
		initData();
		initView(rootView);
		// 设置各控件的位置和大小
		initLocationForViews(rootView);
		// Copies the barcode drawable to StaticFinalCode.sharePicPath each time the view is
		// created.
		FileUtil.sourceImg2Sdcard(MyApp.context, R.drawable.barcode, StaticFinalCode.sharePicPath, null);
		return rootView;

	}

	public void initData() {
		pathTasks = new ArrayList<RotateAnimTask>();
		tpd = act.tpd;
		currentMailId = -1;
		spf = MyApp.getShared();
		Editor ed = spf.edit();
		// Records that the app has been opened before, each time this view is built.
		ed.putBoolean("isFirstEnter", false);
		ed.commit();
		// Defaults to 1, the first font in MyApp.fontMsgs.
		currentFontPos = spf.getInt("currentFontPos", 1);
		currentMobNum = spf.getString("currentMobNum", "");
		needSendPath = new ArrayList<String>();
		urls = new HashMap<String, String>();
		picList = new ArrayList<Pic>();
		// 图片列表的adapter
		adapter = new PictureListAdapter(this, picList);

		// Must run before processOpenBtnAnims, which reads composeX and composeY.
		setXY();
	}

	public void initView(View rootView) {
		initWiget(rootView);
		processOpenBtnAnims();
		processCloseBtnAnims();
	}

	/**
	 * Spreads pathCount buttons evenly from 90 down to 0 degrees on a circle of radius 140 * rate.
	 * With 5 buttons the step is 22.5 degrees, and at rate 1 the offsets are (0,140), (53,129),
	 * (98,98), (129,53) and (140,0), since each cast drops the fraction.
	 */
	void setXY() {
		// 准备数据
		// CompositeView 半径
		pathR = (float) (140.0 * act.rate);
		composeX = new int[pathCount];
		composeY = new int[pathCount];
		// 递减角度（相对于自身）
		float jianXiJiaoDu = (float) (90.0 / (pathCount - 1));
		for (int i = 0; i < pathCount; i++) {
			// 相对于自身旋转的度数
			composeX[i] = getX(90 - (i * jianXiJiaoDu), pathR);
			composeY[i] = getY(90 - (i * jianXiJiaoDu), pathR);
		}
	}

	/**
	 * Converts degrees to radians before taking the sine; the int cast truncates toward zero, e.g.
	 * 140 * sin 45 = 98.99 gives 98.
	 */
	int getY(double degress, float r) {
		// 角度与弧度之间的计算
		return (int) (r * Math.sin(degress / 180 * Math.PI));

	}

	int getX(double degress, float r) {
		// 角度与弧度之间的计算
		return (int) (r * Math.cos(degress / 180 * Math.PI));
	}

	/**
	 * setMailFonts has to create btn_location before the layout code uses it, and addPathBtns2List
	 * runs last so pathBtns exists before initView builds the animations.
	 */
	void initWiget(View rootView) {
		windowRl = (RelativeLayout) rootView.findViewById(R.id.write_root_view);
		// Background is the bitmap held in MyApp.currentPaper, re-applied whenever updateWindowBg
		// is called again.
		updateWindowBg();
		/**
		 * 邮票
		 */
		stampsIb = (ImageButton) rootView.findViewById(R.id.stamps);
		stampsIb.setOnClickListener(listener);
		// Touches on the stamp, the scroll area and the picture list all go to onTouch, which
		// hands them to the activity.
		stampsIb.setOnTouchListener(this);
		// 内容滚动区域
		contentSv = (MyScrollView) rootView
				.findViewById(R.id.content_scrollview);
		contentSv.setOnTouchListener(this);
		contentSv.setScrollViewListener(this);
		// path初始展开动画按钮
		btn_main = (Button) rootView.findViewById(R.id.btn_composer);
		btn_module = (Button) rootView.findViewById(R.id.btn_composer_module);
		btn_font = (Button) rootView.findViewById(R.id.btn_composer_font);
		btn_paper_choose = (Button) rootView
				.findViewById(R.id.btn_composer_paper_choose);
		btn_picture = (Button) rootView.findViewById(R.id.btn_composer_picture);
		btn_send = (Button) rootView.findViewById(R.id.btn_composer_send);
		btn_main.setOnClickListener(listener);
		// 设置字体
		setMailFonts(rootView);

		pictureLv = (HorizontalListView) rootView
				.findViewById(R.id.picture_list);
		contentLengthTv = (TextView) rootView
				.findViewById(R.id.content_length_tv);

		// Menu buttons start hidden and unclickable; pathTasks is still empty, so no rotate task
		// starts.
		setChickable(false);
		setIsVirable(false);
		bindListener();
		addPathBtns2List();
	}

	void addPathBtns2List() {
		pathBtns = new ArrayList<Button>();
		pathBtns.add(btn_module);
		pathBtns.add(btn_font);
		pathBtns.add(btn_paper_choose);
		pathBtns.add(btn_picture);
		pathBtns.add(btn_send);
	}

	@SuppressLint("NewApi")
	public void updateWindowBg() {
		// Wraps the current paper bitmap for the whole window; the suppressed lint warning marks
		// View.setBackground as needing a newer API level than the minimum.
		windowRl.setBackground(new BitmapDrawable(act.getResources(),
				MyApp.currentPaper));
	}

	/**
	 * write的时候
	 * 
	 * 将图片列表隐藏，将笔的按钮隐藏，然后将内容输入框变大
	 */
	void goneViewIfVisible() {
		btn_main.setVisibility(View.GONE);
		pictureLv.setVisibility(View.GONE);
		btn_location.setVisibility(View.GONE);
		contentLengthTv.setVisibility(View.VISIBLE);
		// 设置scrollview大小
		RelativeLayout.LayoutParams scroll_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scroll_lp.addRule(RelativeLayout.BELOW, R.id.title);
		scroll_lp.addRule(RelativeLayout.ABOVE, R.id.content_length_tv);
		contentSv.setLayoutParams(scroll_lp);
		if (mail_title_et.isFocused()) {
			contentLengthTv.setText("字数限制：" + mail_title_et.getText().length()
					+ "/" + titleTotalCount + "（包含空格）");
		} else if (mail_content_et.isFocused()) {
			contentLengthTv.setText("字数限制："
					+ mail_content_et.getText().length() + "/"
					+ contentTotalCount + "（包含空格）");
		}
		// Hides an open menu while typing without clearing isPress, so visibleViewIfGone can show
		// it again.
		if (isPress) {
			setIsVirable(false);
		}
	}

	/**
	 * 将图片列表显示，将笔的按钮显示，然后将内容输入框变小
	 */
	void visibleViewIfGone() {
		btn_main.setVisibility(View.VISIBLE);
		pictureLv.setVisibility(View.VISIBLE);
		btn_location.setVisibility(View.INVISIBLE);
		contentLengthTv.setVisibility(View.GONE);
		// Clearing focus also drops the two-space indent if the body holds nothing else.
		clearEditTextFocus();
		// 设置scrollview大小
		RelativeLayout.LayoutParams scroll_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scroll_lp.addRule(RelativeLayout.BELOW, R.id.title);
		scroll_lp.addRule(RelativeLayout.ABOVE, R.id.picture_list);
		contentSv.setLayoutParams(scroll_lp);
		// Brings back a menu that goneViewIfVisible hid while it was open.
		if (isPress) {
			setIsVirable(true);
		}
	}

	/**
	 * 初始化标题和内容输入框以及发信地址按钮，并设置字体
	 */
	public void setMailFonts(View rootView) {
		mail_title_et = (EditText) rootView.findViewById(R.id.title_wtite_et);
		mail_title_et.setOnFocusChangeListener(this);
		mail_content_et = (EditText) rootView
				.findViewById(R.id.content_write_et);
		mail_content_et.setOnFocusChangeListener(this);
		// The emoji filter is attached to the body editor only; the title editor has no watcher in
		// this code.
		mail_content_et
				.addTextChangedListener(new MyTextWatcher(mail_content_et));
		btn_location = (Button) rootView.findViewById(R.id.location_btn);
		// Uses its own BtnOnclick instance; any instance behaves the same, because the class keeps
		// no state.
		btn_location.setOnClickListener(new BtnOnclick());
		setFonts();
	}

	/**
	 * Reads the font at currentFontPos - 1; if it is not loaded yet, both editors get the default
	 * font and preferences are set back to position 1.
	 */
	void setFonts() {
		FontMsg fm = MyApp.fontMsgs.get(currentFontPos - 1);
		Typeface font = fm.getFont();
		if (font == null) {
			font = MyApp.defultFont;
			Editor editor = spf.edit();
			editor.putInt("currentFontPos", 1);
			editor.commit();
		}
		mail_title_et.setTypeface(font);
		mail_content_et.setTypeface(font);
	}

	void bindListener() {
		btn_module.setOnClickListener(listener);
		btn_font.setOnClickListener(listener);
		btn_paper_choose.setOnClickListener(listener);
		btn_send.setOnClickListener(listener);
		btn_picture.setOnClickListener(listener);
	}

	/**
	 * When enabling, starts every rotate task built by the last setPathAnims before making the
	 * buttons clickable; when disabling, only clickability changes.
	 */
	void setChickable(boolean isSet) {
		if (isSet && pathTasks != null) {
			for (RotateAnimTask task : pathTasks) {
				task.start();
			}
		}
		setIsChickable(isSet);

	}

	/**
	 * 设置各个按钮的显示
	 * 
	 * @param isShow
	 */
	void setIsVirable(boolean isShow) {
		// Clickability follows visibility, so a hidden menu button can't take clicks.
		setIsChickable(isShow);
		if (isShow) {
			setBtnsVisible(View.VISIBLE);
		} else {
			setBtnsVisible(View.INVISIBLE);
		}

	}

	/**
	 * 设置所有path的按钮的可见性
	 * 
	 * @param visibility
	 */
	void setBtnsVisible(int visibility) {
		btn_module.setVisibility(visibility);
		btn_font.setVisibility(visibility);
		btn_paper_choose.setVisibility(visibility);
		btn_picture.setVisibility(visibility);
		btn_send.setVisibility(visibility);
	}

	/**
	 * 设置iPath按钮的clickable属性
	 * 
	 * @param isChickable
	 */
	void setIsChickable(boolean isChickable) {
		btn_module.setClickable(isChickable);
		btn_font.setClickable(isChickable);
		btn_paper_choose.setClickable(isChickable);
		btn_picture.setClickable(isChickable);
		btn_send.setClickable(isChickable);
	}

	/**
	 * path的所有button动画全部准备搞定
	 */
	private void processOpenBtnAnims() {
		// 直接进行path的所有动画及资源控件都写在这里，共用的就是前面的那个透明动画，需要引入的就是delta
		pathOpenAnims = new ArrayList<AnimationSet>();
		// Button i flies to (composeX[i], -composeY[i]); Y is negated because screen Y grows
		// downward. Starts are staggered by i * 30 ms, so send (i = 4) starts 120 ms after module.
		for (int i = 0; i < pathBtns.size(); i++) {
			pathOpenAnims.add(animForPath(composeX[i], -composeY[i],
					pathBtns.get(i), composeX[i], composeY[i], animTimeForPath,
					i * animJXTime));
		}
	}

	/**
	 * 设置pathBtns的背景动画
	 */
	void setPathAnims() {
		// Called on every open, so the old tasks are dropped before five new ones are built.
		pathTasks.clear();
		// 文本
		btn_module.setTag(R.id.path_view_bg_id, R.drawable.icon_wenben);
		btn_module
				.setTag(R.id.path_view_bg_otherid, R.drawable.icon_wenben_other);
		btn_module.setBackgroundResource(R.drawable.icon_wenben);
		// Each button keeps its normal and alternate background ids as view tags under two keys,
		// next to a RotateAnimTask built with that view and spaceTime.
		moduleTask = new RotateAnimTask(btn_module, spaceTime);
		pathTasks.add(moduleTask);
		// 字体
		btn_font.setTag(R.id.path_view_bg_id, R.drawable.icon_xinzhi);
		btn_font.setTag(R.id.path_view_bg_otherid, R.drawable.icon_font_other);
		btn_font.setBackgroundResource(R.drawable.icon_xinzhi);
		fontTask = new RotateAnimTask(btn_font, spaceTime);
		pathTasks.add(fontTask);
		// 信纸
		btn_paper_choose.setTag(R.id.path_view_bg_id,
				R.drawable.icon_paper_choose);
		btn_paper_choose.setTag(R.id.path_view_bg_otherid,
				R.drawable.icon_xinzhi_other);
		btn_paper_choose.setBackgroundResource(R.drawable.icon_paper_choose);
		paperTask = new RotateAnimTask(btn_paper_choose, spaceTime);
		pathTasks.add(paperTask);
		// 照片
		btn_picture.setTag(R.id.path_view_bg_id, R.drawable.icon_xuanzezhaopian);
		btn_picture.setTag(R.id.path_view_bg_otherid,
				R.drawable.icon_picture_other);
		btn_picture.setBackgroundResource(R.drawable.icon_xuanzezhaopian);
		pictureTask = new RotateAnimTask(btn_picture, spaceTime);
		pathTasks.add(pictureTask);
		// 发送
		btn_send.setTag(R.id.path_view_bg_id, R.drawable.icon_fasong);
		btn_send.setTag(R.id.path_view_bg_otherid, R.drawable.icon_send_other);
		btn_send.setBackgroundResource(R.drawable.icon_fasong);
		sendTask = new RotateAnimTask(btn_send, spaceTime);
		pathTasks.add(sendTask);
	}

	/**
	 * 对各个按钮赋予展开动画效果 toXDelta,toYDelta控制位移，marginLeft,marginBottom是按钮view的最终位置
	 * view 子按钮, anim_time 动画时长，startOffSetTime 动画的开始延时
	 */
	AnimationSet animForPath(float toXDelta, float toYDelta, View view,
			int marginLeft, int marginBottom, int anim_time,
			int startOffSetTime) {
		// AnimUtil builds the move and attaches a TransAnimationListener holding the final
		// margins; a fade-in is then added whose listener makes the button visible at the end.
		AnimationSet animset = AnimUtil.getPathAnim(toXDelta, toYDelta,
				anim_time, startOffSetTime, new TransAnimationListener(view,
						marginLeft, marginBottom));
		// 叠加透明度动画
		animset.addAnimation(alphaAnimationForOpenBtns(view, anim_time));

		return animset;
	}

	/**
	 * 打开五个按钮
	 */
	void openButton() {
		// 准备动画
		setPathAnims();
		// Swaps the main button to its cancel icon; closeButton swaps it back to the pen icon.
		btn_main.setBackgroundResource(R.drawable.icon_quxiao);
		// isPress must be true before any animation ends, since TransAnimationListener reads it to
		// place buttons at their expanded spots and count the ends.
		clockPathMainBtn(true);
		for (int i = 0; i < pathBtns.size(); i++) {
			pathBtns.get(i).startAnimation(pathOpenAnims.get(i));
		}
	}

	/**
	 * 关闭五个按钮的动画全部准备搞定
	 */
	private void processCloseBtnAnims() {
		pathCloseAnims = new ArrayList<AnimationSet>();
		AnimationSet closeAnim;
		for (int i = 0; i < pathBtns.size(); i++) {
			// Close moves each button by (-composeX[i], +composeY[i]), from its expanded layout
			// position back to the centre, over 50 ms while fading out. Since isPress is false by
			// then, TransAnimationListener ignores the margins passed here and uses the base ones.
			closeAnim = new AnimationSet(true);
			closeAnim.addAnimation(getAlphaAnimation(pathBtns.get(i),
					animInTime));
			closeAnim.addAnimation(getTranslateAnimation(-composeX[i],
					composeY[i], pathBtns.get(i), -composeX[i], -composeY[i],
					animInTime));
			pathCloseAnims.add(closeAnim);
		}
	}

	/**
	 * 关闭五个按钮
	 */
	void closeButton() {
		// Tasks are ended first, then the buttons lose clickability, so none can be pressed during
		// the 50 ms close.
		if (pathTasks != null) {
			for (RotateAnimTask task : pathTasks) {
				task.end();
			}
		}
		btn_main.setBackgroundResource(R.drawable.icon_bi);
		clockPathMainBtn(false);
		setChickable(false);
		for (int i = 0; i < pathBtns.size(); i++) {
			pathBtns.get(i).startAnimation(pathCloseAnims.get(i));
		}
	}

	/**
	 * 记录展开状态并锁定主按钮
	 */
	void clockPathMainBtn(boolean is_press) {
		// 是否处理中
		isPress = is_press;
		// Reset on both open and close, so the open count of finished animations starts from zero.
		animEndCount = 0;
		// 将主button的clickable置为false，直到动画响应完所有事件为止
		btn_main.setClickable(false);
	}

	/**
	 * The confirm dialog shows the plan name, body length, picture count, paper price and
	 * totalPrice; totalPrice must already be set by the price reply.
	 */
	void showTaoCanMsg(String series, String paperPrice) {
		DialogForSend dialog = DialogForSend.createSendDialog(act, "套餐种类："
				+ series, content.length(), needSendPath.size(), paperPrice,
				totalPrice);
		dialog.setOnDialogBtnClickListener(new OnDialogBtnClickListener() {

			@Override
			public void onClicked(Dialog dialog, View v, String argStr) {
				dialog.cancel();
				DialogForSend dia = (DialogForSend) dialog;
				if (v == dia.sureBtn) {
					// Without copying, the upload starts at once; with copying, copyPath snapshots
					// the paths, needSendPath is emptied, and PicsCopy refills it with fresh
					// copies and posts message 2, which then calls uploadMail. The snapshot must
					// be taken before the clear.
					if(!isCopyPics){
						uploadMail();
					}else {
						copyPath();
						needSendPath.clear();
						new PicsCopy().start();
					}
				}else if(v == dia.helperBtn){
					toTaocanMsg();
				}
			}
		});
		dialog.show();
	}

	void toTaocanMsg() {
		// Opens the in-app web page that lists the plans, with a spaced title as the page heading.
		Intent intent = new Intent(act, H5Activity.class);
		intent.putExtra("title", "套  餐  查  询");
		intent.putExtra("url", "http://www.mail.example/welratix/admin.php?s=/Api/showMailKind.html");
		act.startActivity(intent);
	}

	void copyPath() {
		// Reuses the list when it exists, so the result is always a fresh copy of needSendPath in
		// the same order.
		if (pathChooseFromAlbum != null) {
			pathChooseFromAlbum.clear();
		} else {
			pathChooseFromAlbum = new ArrayList<String>();
		}
		for (String path : needSendPath) {
			pathChooseFromAlbum.add(path);
		}
	}

	/**
	 * 上传mail
	 */
	void uploadMail() {
		// Uses title, content and senderLoc as last read by getViewData in the send click; the
		// server answers through response() with flag SUBMIT_CONTENT, which dismisses the progress
		// dialog.
		tpd.show();
		ReqApi.submitContent(null, null,currentMobNum,senderLoc,null,null,title,null,null, content,
				currentFontPos + "", null, MyApp.currentPaperSeq + "", null,
				needSendPath == null ? "0" : needSendPath.size() + "", wFragment, 5000, 10000);
	}

	void getViewData() {
		// Other methods read title, content and senderLoc from these fields, so they are only
		// current after this runs.
		title = mail_title_et.getText().toString();
		content = mail_content_et.getText().toString();
		senderLoc = btn_location.getText().toString();
	}

	/**
	 * 启动模板选择界面
	 */
	public void startModuleChooseActivity() {
		// The reply comes back as GET_SAMPLE_MODEL_LIST, which stores the lists and then opens the
		// chooser.
		ReqApi.getSampleModelList(currentMobNum,wFragment, 3000, 10000);
	}

	/**
	 * 弹出字体选择框
	 */
	public void openPopupForFont() {
		// The popup is built once and reused. On first build, a position whose font isn't loaded
		// is reset to 1, so the popup opens on a usable font.
		if (popupForFont != null) {
			// 显示
			popupForFont.showAtLocation(btn_font, Gravity.BOTTOM, 0, 0);
		} else {
			FontMsg fm = MyApp.fontMsgs.get(currentFontPos - 1);
			if (fm.getFont() == null) {
				currentFontPos = 1;
				Editor editor = spf.edit();
				editor.putInt("currentFontPos", currentFontPos);
				editor.commit();
			}
			// 1.使用ADAPTER填充数据
			popupForFont = new PopupForFontChoose(this,
					new FontOnItemClickListener(), currentFontPos - 1);
			// 2.显示
			popupForFont.showAtLocation(btn_font, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 更新某项显示，只在字体下载的时候调用，其实就是代理了一下popupForFont的updateView()方法
	 */
	public void updateItemView(int position) {
		// Only valid once openPopupForFont has built the popup.
		popupForFont.updateItemView(position);
	}

	/**
	 * 管理字体选择的数据以及聚焦状态
	 */
	class FontOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A loaded font is applied and saved as position + 1. A font not yet downloading
			// starts a URL request with its one-based index. A font already downloading does
			// nothing.
			FontMsg fm = (FontMsg) parent.getItemAtPosition(position);
			if (fm.getFont() != null) {
				wFragment.popupForFont.refreshView(position);
				wFragment.currentFontPos = position + 1;
				setFonts();
				Editor editor = spf.edit();
				editor.putInt("currentFontPos", wFragment.currentFontPos);
				editor.commit();
			} else if (!fm.isStarted()) {
				wFragment.tpd.show();
				ReqApi.getFontUrl((position + 1) + "", wFragment, 3000, 5000);

			}
		}

	}

	/**
	 * 添加图片
	 */
	private void addPicture() {
		// A new popup is built on every tap.
		popupForPictureChoose = new PopupForPictureChoose(act);
		popupForPictureChoose.showAtLocation(btn_picture, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 处理原始数据
	 * 
	 * @param originalUri 照片原来的路径
	 */
	void dillPicWithUri(final Uri originalUri) {
		// Runs off the main thread, waits until no other copy holds threadLock, then copies the
		// file behind the URI into the data storage folder under "<millis>_<currentPicPos>.jpg".
		// On success it posts message 0 to refresh the list and deletes the source file.
		new Thread() {

			@Override
			public void run() {
				while (true) {
					if (!threadLock) {
						threadLock = true;
						// 获取原始的文件路径
						String oldPath = originalUri.getPath();
						FileInputStream inStream = null;
						FileOutputStream fs = null;
						String fileName = null;
						Pic pic = null;
						try {
							int byteread = 0;

							// 文件名
							fileName = SDCardUtil.getDataStorageDir()
									+ System.currentTimeMillis() + "_"
									+ currentPicPos+".jpg";
							// 修改图片list
							currentPicPos++;
							// The Pic and its path are added before the copy. If the source file
							// does not exist, both entries stay but no file is written and no
							// refresh is posted. If the copy fails, both are taken out again.
							pic = new Pic();
							pic.setMail_id(currentMailId);
							pic.setLocal_url(fileName);
							// 将pic加入到picList中
							picList.add(pic);
							needSendPath.add(fileName);

							File oldfile = new File(oldPath);
							if (oldfile.exists()) { // 文件存在时
								inStream = new FileInputStream(oldPath); // 读入原文件
								fs = new FileOutputStream(fileName);
								byte[] buffer = new byte[1024];
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								fs.flush();
								handler.sendEmptyMessage(0);
								oldfile.delete();
							}
						} catch (Exception e) {
							// 复制失败：去掉已加入的图片和路径，不附上缺失或残缺的文件
							picList.remove(pic);
							needSendPath.remove(fileName);
						} finally {
							if (inStream != null) {
								try {
									inStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (fs != null) {
								try {
									fs.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Reached after success and after a caught failure alike, since the catch
						// swallows the exception, so the lock is always released.
						threadLock = false;
						break;
					}
					// Lock held by another copy: check again after 100 ms.
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}

		}.start();
	}

	/**
	 * 进行图片剪切
	 */
	void toCropActivity(Uri picSourceUri, int type) {
		// Type 0 takes the URI's path as it is, type 1 resolves a content URI to a file path
		// through FileUtil, and any other type sends a null source. The cropped image goes to the
		// path of PopupForPictureChoose.imageUri, and the result returns to the activity under
		// PICTURE_CRAP_REQ_CODE.
		Intent intent = new Intent(act, PictureCropActivity.class);
		String sourcePath = null;
		if (type == 0) {
			sourcePath = picSourceUri.getPath();
		} else if (type == 1) {
			sourcePath = FileUtil
					.getAbsoluteImagePath(MyApp.context,picSourceUri);
		}
		intent.putExtra("sourcePath", sourcePath);
		String targetPath = PopupForPictureChoose.imageUri.getPath();
		intent.putExtra("targetPath", targetPath);
		act.startActivityForResult(intent, StaticFinalCode.PICTURE_CRAP_REQ_CODE);
	}

	/**
	 * Lets other classes read and set the same lock the copy threads poll.
	 */
	public boolean isThreadLock() {
		return threadLock;
	}

	public void setThreadLock(boolean threadLock) {
		this.threadLock = threadLock;
	}

	/**
	 * 从信纸列表界面使用该模板之后，为信件设置标题和内容
	 * 
	 * @param title
	 * @param content
	 */
	public void setTitleAndContent(String title, String content) {
		// Empty values leave the matching editor unchanged, so a template with no title keeps the
		// typed one.
		if (!TextTool.isEmpty(title)) {
			mail_title_et.setText(title);
		}
		if (!TextTool.isEmpty(content)) {
			mail_content_et.setText(content);
		}
	}

	public Animation getTranslateAnimation(float toXDelta, float toYDelta,
			View view, int marginLeft, int marginBottom, long time) {
		// Moves from the current place by the given deltas; at the end TransAnimationListener sets
		// the final layout position.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,
				toXDelta, 0, toYDelta);
		translateAnimation.setDuration(time);
		translateAnimation.setAnimationListener(new TransAnimationListener(
				view, marginLeft, marginBottom));
		return translateAnimation;
	}

	public Animation getAlphaAnimation(View view, int duration) {
		// Fades from opaque to clear, then hides the view for good at the end.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setAnimationListener(new MyAnimationListener(view, true));
		return alphaAnimation;
	}

	public Animation alphaAnimationForOpenBtns(View view, int duration) {
		// Fades in from clear, then marks the view visible at the end, so it stays shown after the
		// animation is cleared.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
		alphaAnimation.setDuration(duration);
		alphaAnimation
				.setAnimationListener(new MyAnimationListener(view, false));
		return alphaAnimation;
	}

	/**
	 * 动画结束后根据isHide设置view的可见性
	 */
	class MyAnimationListener implements AnimationListener {
		View view;
		boolean isHide;

		public MyAnimationListener(View view, boolean isHide) {
			this.view = view;
			this.isHide = isHide;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (isHide) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Removes emoji as soon as they are inserted into the editor it watches and shows a dialog
	 * saying they are not supported.
	 */
	class MyTextWatcher implements TextWatcher {

		private EditText titleOrContentEt;
		/**
		 * Set just before this watcher rewrites the text, so the onTextChanged call caused by that
		 * rewrite is skipped and the flag cleared.
		 */
		private boolean resetText;

		public MyTextWatcher(EditText titleOrContentEt) {
			super();
			this.titleOrContentEt = titleOrContentEt;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!resetText) {
				// Only insertions of two or more characters are checked. This covers emoji, which
				// take a surrogate pair. The inserted characters are those from start to
				// start + count, wherever the cursor was.
				if (count >= 2) {
					CharSequence input = s
							.subSequence(start, start + count);
					if (TextTool.containsEmoji(input.toString())) {
						// Must be set before setText, because setText calls onTextChanged again at
						// once.
						resetText = true;
						ThemeDialog emojiDialog = ThemeDialog
								.createDialog(act, "提示", "暂不支持输入表情符号！",
										true, "返回", false, "");
						emojiDialog.show();
						// 是表情符号就将其删除
						titleOrContentEt.setText(TextUtils.concat(s.subSequence(0, start),
								s.subSequence(start + count, s.length())));
						// Puts the cursor back where the removed run began, since setText would
						// otherwise move it.
						CharSequence text = titleOrContentEt.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, start);
						}
					}
				}
			} else {
				resetText = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}

	}

	/**
	 * 图片列表数据的点击事件
	 * 
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Three cases: in delete mode with no delete just done, a click leaves delete mode;
		// outside delete mode it opens a preview of the paths at that index; right after a delete
		// it only clears isDelete.
		if (parent == pictureLv) {
			/**
			 * 当处于删除状态时，点击light消除删除状态，好比用户不想删除而改变主意一样
			 * 简而言之，点击当前card时，除非就是单纯的想放大图片看，否则点击之后清除card的删
			 * 除状态
			 */
			if (adapter.isDeleteStatus()&&!isDelete) {
				adapter.setDeleteStatus(false);
			} else {
				if(!isDelete){
					adapter.preDialog = new PreviewPictureDialog(act,
							needSendPath, position);
				}else if(isDelete){
					isDelete=false;
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		/**
		 * 长按时，开启删除状态
		 */
		if (parent == pictureLv) {
			// Refuses delete mode while any picture is still loading, with a toast.
			for(Pic pic :picList){
				if(pic.isLoading()){
					act.showToast("照片同步中，无法进行删除操作！");
					return false;
				}
			}
			adapter.setDeleteStatus(true);
		}
		return false;
	}

	/*************************************************************************************************/
	/******************************* 刷新界面显示的一些方法 ***********************************/
	/*************************************************************************************************/
	/**
	 * 当执行和path操作无关事件的时候将各个path的button关闭，包括字体选择、发信地址选择、触屏事件至这些view的时候我们需
	 * 要将其关闭
	 */
	public void closePaths() {
		// Closes only when the menu is open and its animations have finished, which is when
		// btn_main is clickable again; the same guard is used wherever a touch or focus change
		// closes the menu.
		if (isPress && btn_main.isClickable()) {
			closeButton();
		}
	}

	/**
	 * setting按钮的点击事件：保存草稿后跳转设置界面
	 */
	public void settingBtnEvent() {
		// Saves as a draft (status 1): with no mail yet and some title or body text, a new row is
		// inserted. A loaded draft has its row updated and its picture rows replaced. A mail of
		// any other status is left alone. Settings opens in every case.
		getViewData();
		// Pictures are ignored here, so a mail with only pictures is not saved.
		if (mail == null && !isEmptyForAll(false)) {
			mail = new Mail();
			mail.setMob_num(currentMobNum);
			mail.setTitle(title);
			mail.setContent(content);
			mail.setFont_seq(currentFontPos);
			mail.setMail_status(1);
			mail.setTime(TimeUtil.getCurrentTime());
			currentMailId = DBUtil.insertMail(mail);
			mail.setId(currentMailId);
			insertPics();
		} else {
			if (mail != null && mail.getMail_status() == 1) {
				mail.setId(currentMailId);
				mail.setTitle(title);
				mail.setContent(content);
				mail.setFont_seq(currentFontPos);
				mail.setTime(TimeUtil.getCurrentTime());
				DBUtil.updateMail(mail);
				DBUtil.deletePicByMailId(currentMailId);
				insertPics();
			}
		}
		Intent intent = new Intent(act, SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 判断标题和内容（以及附件照片）是否全部为空
	 * @param isWithPics 是否判断附件照片
	 * @return
	 */
	boolean isEmptyForAll(boolean isWithPics) {
		// Reads the editors itself, so callers need not. E.g. empty title and body with one
		// picture gives false with pictures and true without.
		getViewData();
		boolean isEmpty = true;
		if(isWithPics){
			isEmpty = !(title.length() != 0
					|| content.length() != 0 || needSendPath.size() > 0);
		}else{
			isEmpty = !(title.length() != 0
					|| content.length() != 0);
		}
		return isEmpty;
	}

	public void refreshPicView(int position) {
		// Removes the picture at position from both parallel lists, reading the path before
		// needSendPath drops that index. The file is deleted only for a new mail or a draft; mails
		// of a higher status keep their files.
		isDelete =true;
		picList.remove(position);
		if (picList.size() == 0) {
			// The last picture is gone, so delete mode ends.
			adapter.setDeleteStatus(false);
		}
		adapter.reSetList(picList);
		File file = new File(needSendPath.get(position));
		if (file != null && file.exists()) {
			if (mail == null || mail.getMail_status() == 1) {
				file.delete();
			}
		}
		needSendPath.remove(position);
	}

	/**
	 * 设置各控件的位置和大小
	 */
	public void initLocationForViews(View rootView) {
		// 将height和width通过框架提供的方法得到
		RelativeLayout pathRl = (RelativeLayout) rootView.findViewById(R.id.composer_container);
		// At rate 1, the menu container is 100 by 90, the main button 60 square and centred, and
		// each menu button 50 square with margins left 25 and bottom 20, so all five start stacked
		// in the centre.
		int width = (int) (100.0 * act.rate);
		int height = (int) (90.0 * act.rate);
		RelativeLayout.LayoutParams pathRl_lp = new RelativeLayout.LayoutParams(
				width, height);
		pathRl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pathRl.setLayoutParams(pathRl_lp);

		int mainSide = (int) (60.0 * act.rate);
		RelativeLayout.LayoutParams mainSide_lp = new RelativeLayout.LayoutParams(
				mainSide, mainSide);
		mainSide_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		btn_main.setLayoutParams(mainSide_lp);

		// 将子按钮控件设置为规定尺寸
		pathSide = (int) (50.0 * act.rate);
		RelativeLayout.LayoutParams pathSide_lp = new RelativeLayout.LayoutParams(
				pathSide, pathSide);
		pathSide_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// These base margins are what TransAnimationListener adds the compose offsets to.
		pathSonMargin_left = (width - pathSide) / 2;
		pathSonMargin_bottom = (height - pathSide) / 2;
		pathSide_lp.leftMargin = pathSonMargin_left;
		pathSide_lp.bottomMargin = pathSonMargin_bottom;
		btn_module.setLayoutParams(pathSide_lp);
		btn_font.setLayoutParams(pathSide_lp);
		btn_paper_choose.setLayoutParams(pathSide_lp);
		btn_picture.setLayoutParams(pathSide_lp);
		btn_send.setLayoutParams(pathSide_lp);

		// 设置locatioin按钮的大小和位置
		RelativeLayout.LayoutParams location_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		location_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		location_lp.bottomMargin = (int) (15.0 * act.rate);
		// At rate 1: (140 + 25 + 50 + 5) * 2 / 3 = 146.67, truncated to 146 pixels from the left.
		location_lp.leftMargin = (int) ((pathR + pathSide / 2.0 + width
				/ 2.0 + 5.0 * act.rate) * 2 / 3);
		location_lp.rightMargin = (int) (10.0 * act.rate);
		btn_location.setLayoutParams(location_lp);

		// The picture list sits above the location button and shares its left and right edges.
		int picHeight = (int) (130.53571428571428 * act.rate);
		// 图片列表layoutparams的规则
		RelativeLayout.LayoutParams pic_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, picHeight);
		pic_lp.addRule(RelativeLayout.ABOVE, R.id.location_btn);
		pic_lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.location_btn);
		pic_lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.location_btn);
		pictureLv.setLayoutParams(pic_lp);
		pictureLv.setAdapter(adapter);
		pictureLv.setOnTouchListener(this);
		pictureLv.setOnItemClickListener(this);
		pictureLv.setOnItemLongClickListener(this);

		RelativeLayout.LayoutParams contentLengthTv_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentLengthTv_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contentLengthTv.setLayoutParams(contentLengthTv_lp);

		int padd = (int) (5.0 * act.rate);
		contentLengthTv.setPadding(padd, padd, padd, padd);

		// 设置scrollview大小
		RelativeLayout.LayoutParams scroll_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scroll_lp.addRule(RelativeLayout.BELOW, R.id.title);
		scroll_lp.addRule(RelativeLayout.ABOVE, R.id.picture_list);
		contentSv.setLayoutParams(scroll_lp);

		// Stamp button, 90 square at rate 1, pinned top-right with 15-pixel margins on the top,
		// left and right.
		int stamps_side = (int) (90.0 * act.rate);
		RelativeLayout.LayoutParams stamps_lp = new RelativeLayout.LayoutParams(
				stamps_side, stamps_side);
		stamps_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int margin = (int) (15.0 * act.rate);
		stamps_lp.setMargins(margin, margin, margin, 0);
		stampsIb.setLayoutParams(stamps_lp);
	}

	class BtnOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Every branch except the main button closes the menu first; the location and stamp
			// branches do so only if it is open and finished.
			switch (v.getId()) {
			case R.id.location_btn:
				if (isPress&&btn_main.isClickable()) {
					closeButton();
				}
				break;
			case R.id.stamps:
				if (isPress&&btn_main.isClickable()) {
					closeButton();
				}
				toTaocanMsg();
				break;
			case R.id.btn_composer_module:
				// 文本
				closeButton();
				tpd.show();
				// The reply arrives as CHECK_CONTENT_UPDATE, which dismisses the progress dialog
				// or keeps it up while the list downloads.
				ReqApi.checkContentUpdate(wFragment, 3000, 5000);
				break;
			case R.id.btn_composer_font:
				closeButton();
				openPopupForFont();
				break;
			case R.id.btn_composer_paper_choose:
				closeButton();
				// 跳转至信纸界面
				Intent intent = new Intent(act, PaperGridActivity.class);
				act.startActivity(intent);
				break;
			case R.id.btn_composer_picture:
				closeButton();
				// E.g. with 3 pictures attached and a limit of 3, only the toast is shown.
				if (needSendPath.size() < pictureMaxCount) {
					addPicture();
				} else {
					act.showToast("最多只能上传" + pictureMaxCount + "张照片！");
				}
				break;
			case R.id.btn_composer_send:
				closeButton();
				// The title must be filled first, then the body; only then is the price asked for
				// by picture count, body length and paper number, with the answer coming back as
				// GET_CHARGEINFOR_BY_CONTENTLENGTH.
				getViewData();
				if (title.length() == 0) {
					act.showToast("请填写抬头！");
				} else if (content.length() == 0) {
					act.showToast("请填写书信内容！");
				} else {
					tpd.show();
					ReqApi.getChargeInforByContentLength(
							needSendPath.size() + "", content.length() + "",
							MyApp.currentPaperSeq + "", wFragment, 3000, 5000);
				}
				break;
			case R.id.btn_composer:
				// The main button toggles; it only takes clicks once the last animation has ended.
				if (isPress) {
					closeButton();
				} else {
					openButton();
				}
				break;

			default:
				break;
			}
		}
	}

	void clearEditTextFocus() {
		mail_title_et.clearFocus();
		// 当没有任何内容时，清除不输入的空格
		if (mail_content_et.getText().toString().equals("\u3000\u3000")) {
			mail_content_et.setText("");
		}
		mail_content_et.clearFocus();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change closes a menu that is fully open.
		if (isPress&&btn_main.isClickable()) {
			closeButton();
		}
		if (v == mail_content_et && hasFocus
				&& mail_content_et.getText().length() == 0) {
			// An empty body that gains focus gets a two-space indent, with the cursor after it at
			// position 2.
			mail_content_et.setText("\u3000\u3000");
			mail_content_et.setSelection(mail_content_et.getText().length());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The activity's onTouchEvent decides whether the touch counts as consumed.
		return act.onTouchEvent(event);
	}

	@Override
	public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		if (isPress&&btn_main.isClickable()) {
			closeButton();
		}
	}

	/**
	 * 页面跳转之后，如果使用页传递了intent，则显示使用页intent的信息
	 * 
	 * @param intent
	 */
	public void onNewIntent(Intent intent) {
		// A "useThis" intent clears the form and loads only the template body. A mail_id of -1
		// clears the form. Any other id loads that mail's text, font and pictures from the
		// database.
		if (intent.getBooleanExtra("useThis", false)) {
			clearAllData();
			mail_content_et.setText(intent.getStringExtra("content"));
		} else {
			long tempCurrentMailId = intent.getLongExtra("mail_id", -1);
			if (tempCurrentMailId == -1) {
				clearAllData();
			} else {
				// Set even when no row is found; onResume then clears the form if the row is still
				// missing.
				currentMailId = tempCurrentMailId;
				mail = DBUtil.searchMailById(currentMailId);
				if (mail != null) {
					// A mail that was already submitted is reopened with its pictures marked for
					// copying on the next send; a draft is not.
					isCopyPics = mail.getMail_status()>1;
					title = mail.getTitle();
					if (!TextTool.isEmpty(title)) {
						mail_title_et.setText(title);
					}
					content = mail.getContent();
					if (!TextTool.isEmpty(content)) {
						mail_content_et.setText(content);
					}
					currentFontPos = mail.getFont_seq();
					setFonts();
					// picList becomes the list returned by the database, and needSendPath is
					// rebuilt from it in the same order. urls is emptied, so saving before a new
					// upload stores null URLs.
					picList = DBUtil.searchPicByMailId(currentMailId);
					needSendPath.clear();
					urls.clear();
					adapter.reSetList(picList);
					for (Pic pic : picList) {
						needSendPath.add(pic.getLocal_url());
					}
				}
			}
		}
	}

	/**
	 * 如果当前邮件已不在数据库中，清空所有数据
	 */
	@Override
	public void onResume() {
		// Clears the form when the linked row has been deleted while this screen was in the
		// background.
		if (currentMailId != -1) {
			if (DBUtil.searchMailById(currentMailId) == null) {
				clearAllData();
			}
		}
		super.onResume();
	}

	/**
	 * 插入mail
	 * 
	 * @param submit_id
	 */
	void insertMail(String submit_id) {
		// Called after a successful submit, with the server's submitId. With no mail, a new
		// status-2 row is added. A draft is updated to status 2 with its pictures replaced. A
		// status-2 mail is deleted and inserted again as a new row. Status 3 or more gets a new
		// row, and the old one stays.
		getViewData();
		if (mail == null) {
			mail = new Mail();
			mail.setMob_num(currentMobNum);
			mail.setTitle(title);
			mail.setContent(content);
			mail.setSubmit_id(submit_id);
			mail.setFont_seq(currentFontPos);
			mail.setTime(TimeUtil.getCurrentTime());
			mail.setMail_status(2);
			currentMailId = DBUtil.insertMail(mail);
			mail.setId(currentMailId);
			insertPics();
		} else {
			int mail_status = mail.getMail_status();
			if (mail_status == 1) {
				mail.setTitle(title);
				mail.setContent(content);
				mail.setSubmit_id(submit_id);
				mail.setFont_seq(currentFontPos);
				mail.setTime(TimeUtil.getCurrentTime());
				mail.setMail_status(2);
				DBUtil.updateMail(mail);
				DBUtil.deletePicByMailId(currentMailId);
				insertPics();
			} else if (mail_status == 2) {
				DBUtil.deleteMailById(currentMailId);
				DBUtil.deletePicByMailId(currentMailId);
				mail = null;
				mail = new Mail();
				mail.setMob_num(currentMobNum);
				mail.setTitle(title);
				mail.setContent(content);
				mail.setSubmit_id(submit_id);
				mail.setFont_seq(currentFontPos);
				mail.setTime(TimeUtil.getCurrentTime());
				mail.setMail_status(2);
				currentMailId = DBUtil.insertMail(mail);
				mail.setId(currentMailId);
				insertPics();
			} else if (mail_status >= 3) {
				mail.setTitle(title);
				mail.setContent(content);
				mail.setSubmit_id(submit_id);
				mail.setFont_seq(currentFontPos);
				mail.setTime(TimeUtil.getCurrentTime());
				mail.setMail_status(2);
				currentMailId = DBUtil.insertMail(mail);
				mail.setId(currentMailId);
				insertPics();
			}
		}
	}

	/**
	 * 插入pic
	 */
	void insertPics() {
		// One row per path, linked to currentMailId, with the uploaded URL or null if that path
		// has none in urls.
		if (needSendPath != null && needSendPath.size() > 0) {
			Pic pic;
			for (String path : needSendPath) {
				pic = new Pic();
				pic.setMail_id(currentMailId);
				pic.setLocal_url(path);
				pic.setUrl(urls.get(path));
				DBUtil.insertPic(pic);
			}
		}
	}

	/**
	 * 从异常退出情况下处理数据
	 * 
	 * @param saveData
	 */
	protected void onRestoreInstanceState(Bundle saveData) {
		// Reads the keys written by onSaveInstanceState. needSendPath becomes the list from the
		// bundle, and picList is filled from it only while empty, so existing entries are not
		// doubled.
		if (saveData != null) {
			currentMailId = saveData.getLong("currentMailId", -1);
			mail = DBUtil.searchMailById(currentMailId);
			isPress = saveData.getBoolean("isPress", false);
			title = saveData.getString("title");
			if (title != null) {
				mail_title_et.setText(title);
			}
			content = saveData.getString("content");
			if (content != null) {
				mail_content_et.setText(content);
			}
			needSendPath = saveData.getStringArrayList("needSendPath");
			if (needSendPath != null) {
				if (picList != null && picList.size() == 0) {
					Pic pic;
					for (String local_url : needSendPath) {
						pic = new Pic();
						pic.setMail_id(currentMailId);
						pic.setLocal_url(local_url);
						picList.add(pic);
					}
				}
			} else {
				needSendPath = new ArrayList<String>();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// title and content hold what getViewData last read, not necessarily what is in the
		// editors right now.
		outState.putString("title", title);
		outState.putString("content", content);
		outState.putBoolean("isPress", isPress);
		outState.putLong("currentMailId", currentMailId);
		outState.putStringArrayList("needSendPath", needSendPath);
		super.onSaveInstanceState(outState);
	}

	void clearAllData() {
		mail_title_et.setText("");
		mail_content_et.setText("");

		// Resets the picture name counter, the linked mail and the copy flag along with both
		// editors, so the next picture or send starts a new mail.
		currentMailId = -1;
		currentPicPos = 0;
		mail = null;
		isCopyPics = false;
		if (needSendPath != null) {
			needSendPath.clear();
			urls.clear();
		}
		if (pathChooseFromAlbum != null) {
			pathChooseFromAlbum.clear();
		}
		if (picList != null) {
			picList.clear();
		}
		adapter.reSetList(picList);
	}

	/**
	 * Copies every path in pathChooseFromAlbum to a new file name, appending each name to
	 * needSendPath, then posts 2 so the handler starts uploadMail. On any exception, needSendPath
	 * is set back to the original paths and 3 is posted, and nothing is uploaded.
	 */
	class PicsCopy extends Thread {
		@Override
		public void run() {
			while (true) {
				if (!threadLock) {
					threadLock = true;
					InputStream inStream = null;
					FileOutputStream fs = null;
					try {
						int byteread = 0;

						// 逐个复制原始文件
						for (String oldPath : pathChooseFromAlbum) {
							// 文件名
							String fileName = SDCardUtil.getDataStorageDir()
									+ System.currentTimeMillis() + "_"
									+ currentPicPos + ".jpg";

							// 修改图片list
							currentPicPos++;
							needSendPath.add(fileName);

							File oldfile = new File(oldPath);
							// A missing source keeps its new name in needSendPath, but no file is
							// written for it.
							if (oldfile.exists()) { // 文件存在时
								inStream = new FileInputStream(oldPath); // 读入原文件
								fs = new FileOutputStream(fileName);
								byte[] buffer = new byte[1024];
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								// 每张复制完即关闭，下一张会覆盖这两个引用
								inStream.close();
								fs.close();
							}
						}
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						// 复制失败：路径还原为原来的图片，并提示
						needSendPath.clear();
						needSendPath.addAll(pathChooseFromAlbum);
						handler.sendEmptyMessage(3);
					} finally {
						if (inStream != null) {
							try {
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (fs != null) {
							try {
								fs.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					super.run();
					// Released whether the copy succeeded or failed, since the finally block has
					// already closed the streams.
					threadLock = false;
					break;
				}
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getStringFromRes(int ResId) {
		// Looks up the string through the application context, so it works even while the fragment
		// is detached.
		return MyApp.context.getResources().getString(ResId);
	}

	@Override
	public void response(String resultJson, String flag) {
		/***********************************************************************************************/
		/***************** 请求字体的url *************/
		/***********************************************************************************************/
		if ("GET_FONT_URL".equals(flag)) {
			wFragment.tpd.dismiss();
			if (resultJson.startsWith("{")) {
				final Map<String, String> tempMap = JsonUtil.jsonToMap(resultJson);
				final String url = tempMap.get("url");
				// The server's fontIndex is one-based; the dialog gets position - 1 and passes
				// that zero-based index back to onSureClicked.
				final int position = Integer
						.parseInt(tempMap.get("fontIndex"));
				if (url != null && url.length() > 0) {
					// 弹出dialog
					final ThemeDialog dialog = ThemeDialog.createDialog(act,
							"字体下载", "字体大小：" + tempMap.get("size")
									+ "MB\r\n是否下载该字体？", true, "取消下载", true,
									"确认下载");
					dialog.setPositon(position - 1);
					dialog.setOnThemeDialogClickListener(new OnThemeDialogClickListener() {

						@Override
						public void onSureClicked(Dialog dialog, int position) {
							dialog.cancel();
							// Marked as started before the download, so a second tap on the same
							// font in FontOnItemClickListener does nothing; progress comes in
							// through a Messenger on the popup's handler.
							MyApp.fontMsgs.get(position).setStarted(true);
							wFragment.popupForFont.getAdapter().updateItemView(
									position);
							RequestService.downloadFonts(url, position + 1,
									wFragment,
									Integer.parseInt(tempMap.get("size")),
									new Messenger(wFragment.popupForFont.handler));
						}

						@Override
						public void onCancel(Dialog dialog) {
							dialog.cancel();
						}

					});
					dialog.show();
				} else {
					act.showToast(tempMap.get("rsCause"));
				}
			} else {
				act.showToast(resultJson);
			}
		}
		/***********************************************************************************************/
		/***************** 下载字体,返回为文件路径和字体的下标位置*********************/
		/***********************************************************************************************/
		else if ("DOWNLOAD_FONTS".equals(flag)) {
			// The reply looks like "filepath:<path>--<index>" on success or "<message>--<index>"
			// on failure; e.g. "filepath:/f/a.ttf--3" gives position 2 and path "/f/a.ttf".
			final int position = Integer.parseInt(resultJson.split("\\-\\-")[1]) - 1;
			if (resultJson.startsWith("filepath:")) {
				new AsyncTask<String, Integer, String>() {

					@Override
					protected String doInBackground(String... params) {
						// Loading the Typeface runs in the background; only the row refresh in
						// onPostExecute touches the UI.
						Typeface tf = Typeface.createFromFile(params[0]
								.split(":")[1].split("--")[0]);
						MyApp.fontMsgs.get(position).setFont(tf);
						MyApp.fontMsgs.get(position).setProgress(100);
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						wFragment.popupForFont.getAdapter().updateItemView(
								position);
						super.onPostExecute(result);
					}

				}.execute(resultJson);
			} else {
				act.showToast(resultJson.split("\\-\\-")[0]);
				// Clearing started and progress lets the user tap the font again to retry.
				MyApp.fontMsgs.get(position).setStarted(false);
				MyApp.fontMsgs.get(position).setProgress(0);
				wFragment.popupForFont.getAdapter().updateItemView(position);
			}
		}
		/***********************************************************************************************/
		/***************** 检查模板内容是否有更新 *************/
		/***********************************************************************************************/
		else if ("CHECK_CONTENT_UPDATE".equals(flag)) {
			if (resultJson.startsWith("{")) {
				Map<String, String> temp = JsonUtil.jsonToMap(resultJson);
				String updateTime = temp.get("updateTime");
				String oldUpdateTime = wFragment.spf.getString(
						"updateTime", "");
				// A changed updateTime is stored and the list fetched again, with the progress
				// dialog left up until GET_SAMPLE_MODEL_LIST arrives. Otherwise, or for a non-JSON
				// reply, the chooser opens at once.
				if (!updateTime.equals(oldUpdateTime)) {
					Editor ed = wFragment.spf.edit();
					ed.putString("updateTime", updateTime);
					ed.commit();
					startModuleChooseActivity();
					return;
				}
			}
			tpd.dismiss();
			Intent intent = new Intent(act, ModuleChooseActivity.class);
			intent.putExtra("stampsId", R.drawable.youchuo);
			intent.putExtra("currentFontPos", currentFontPos);
			act.startActivityForResult(intent, StaticFinalCode.WRITE_REQ_CODE);
		}
		/***********************************************************************************************/
		/***************** 根据内容长度和报纸type获取价格信息 *************/
		/***********************************************************************************************/
		else if ("GET_CHARGEINFOR_BY_CONTENTLENGTH".equals(flag)) {
			tpd.dismiss();
			if (resultJson.startsWith("{")) {
				// rsCode,series,paperPrice,totalPrice
				Map<String, String> map = JsonUtil
						.jsonToMap(resultJson);
				// Stored before the dialog, because showTaoCanMsg reads totalPrice.
				totalPrice = map.get("totalPrice");
				showTaoCanMsg(map.get("series"), map.get("paperPrice"));
			} else {
				act.showToast(resultJson);
			}
		}
		/***********************************************************************************************/
		/********************************* 上传mail ***********************************/
		/***********************************************************************************************/
		else if ("SUBMIT_CONTENT".equals(flag)) {
			tpd.dismiss();
			if (resultJson.startsWith("{")) {
				Map<String, String> tempMap = JsonUtil
						.jsonToMap(resultJson);

				String rsCode = tempMap.get("rsCode");
				// rsCode "0" means accepted. With no pictures, the mail is saved and the pay
				// screen opens. With pictures, they are uploaded first and the save happens only
				// when every upload reports success.
				if ("0".equals(rsCode)) {
					final String submit_id = tempMap
							.get("submitId");
					if (needSendPath.size() == 0) {
						insertMail(submit_id);
						toPayOffActivity();
					} else {
						HttpMultipartPost post = new HttpMultipartPost(act,
								needSendPath, submit_id,
								new OnUploadOverListener() {

									@Override
									public void onSuccessOfOne(
											String local_url, String url) {
										urls.put(local_url, url);
									}

									@Override
									public void onOver(boolean isSuccess) {
										if (isSuccess) {
											insertMail(submit_id);
											toPayOffActivity();
										}
									}
								});
						post.execute();
					}
				} else {
					// Any other code shows the server's rsCause in a dialog.
					final ThemeDialog dialog = ThemeDialog.createDialog(act,
							"提示", tempMap.get("rsCause"), true, "返回", false, "");
					dialog.show();
				}
			} else {
				act.showToast(resultJson);
			}
		}
		/********************************************************************************************************/
		/************************************* 获取模板列表 ************************* ***********************/
		/********************************************************************************************************/
		else if ("GET_SAMPLE_MODEL_LIST".equals(flag)) {
			if (resultJson.startsWith("{")) {
				new AsyncTask<String, Integer, String>() {

					@Override
					protected String doInBackground(String... arg0) {
						// 先存储数据
						JsonUtil.json2MLists(arg0[0]);
						// 第一步：获取需要下载的mList列表
						final List<String> downloadUrls = DBUtil
								.getUrlsForDownLoad();
						for (String url : downloadUrls) {
							String local_url = SDCardUtil.getAppCacheDir()
									+ url.substring(url.lastIndexOf("/") + 1);
							MList mList = new MList();
							mList.setUrl(url);
							mList.setLocal_url(local_url);
							DBUtil.updateMList(mList);
						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						tpd.dismiss();
						Intent intent = new Intent(act,
								ModuleChooseActivity.class);
						intent.putExtra("stampsId", R.drawable.youchuo);
						intent.putExtra("currentFontPos", currentFontPos);
						act.startActivityForResult(intent, StaticFinalCode.WRITE_REQ_CODE);
					}

				}.execute(resultJson);

			} else {
				tpd.dismiss();
				// 清掉已先存下的updateTime，下次检查时重新获取模板
				wFragment.spf.edit().remove("updateTime").commit();
				act.showToast("模版下载失败！");
			}
		}

	}

	void toPayOffActivity() {
		// Passes the mail id, the picture paths and the total price to the pay screen.
		Intent intent = new Intent(act, PayOffHandActivity.class);
		intent.putExtra("currentMailId", currentMailId);
		intent.putExtra("needSendPath", needSendPath);
		intent.putExtra("totalPrice", totalPrice);
		act.startActivity(intent);
	}

	/**
	 * 定义动画完成后的动作
	 * 
	 */
	public class TransAnimationListener implements AnimationListener {
		View view;
		int marginLeft, marginBottom;

		public TransAnimationListener(View view, int marginLeft,
				int marginBottom) {
			this.view = view;
			this.marginLeft = marginLeft;
			this.marginBottom = marginBottom;
		}

		// 开始动画
		@Override
		public void onAnimationStart(Animation animation) {

		}

		// 再次播放动画
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// 动画结束
		@Override
		public void onAnimationEnd(Animation animation) {
			// Open: e.g. index 2 at rate 1 ends at left 25 + 98 = 123 and bottom 20 + 98 = 118.
			// After the fifth end, the main button and the menu buttons become clickable and the
			// rotate tasks start.
			if (isPress) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						pathSide, pathSide);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.leftMargin = pathSonMargin_left + marginLeft;
				params.bottomMargin = pathSonMargin_bottom + marginBottom;
				view.setLayoutParams(params);
				animEndCount++;

				if (animEndCount == pathCount) {
					btn_main.setClickable(true);
					setChickable(true);

				}
			} else {
				// Close: back to the centred base margins; each end re-enables the main button.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						pathSide, pathSide);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.leftMargin = pathSonMargin_left;
				params.bottomMargin = pathSonMargin_bottom;
				view.setLayoutParams(params);
				btn_main.setClickable(true);

			}
			// Clearing the animation after the margins change keeps any leftover transform from
			// being applied on top of the new position.
			view.clearAnimation();
		}

	}

}
