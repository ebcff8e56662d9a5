/*
 * Robolectric tests for the account screens, driven against StubServer: each test seeds users,
 * types into fields by id, clicks, and then checks toasts, started intents, saved preferences and
 * finishing activities. The helpers at the end chain screens by clicking a button and starting the
 * intent that the click produced.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import cn.smssdk.SMSSDK;

import com.evvovo.welratix.R;
import com.welratix.activitys.HelperActivity;
import com.welratix.activitys.LoginActivity;
import com.welratix.activitys.ManagerActivity;
import com.welratix.activitys.UpdatePwdActivity;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.MD5Coder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import welratix.server.StubServer;

/** Jobs 3, 4, 5, 7: log in, register, password change, account screen. */
public class AccountTest extends AppTest {

	/**
	 * An 11-digit number; one test drops a digit to fail the format check.
	 */
	static final String NUM = "13800000011";

	@Before
	public void noOldSmsHandlers() {
		SMSSDK.unregisterAllEventHandler();
	}

	@Test
	public void loginSavesTheAccountAndOpensTheHelp() {
		StubServer.addUser(NUM, "secret1");
		Activity a = start(LoginActivity.class, null);
		put(a, R.id.user_id, NUM);
		put(a, R.id.user_pwd, "secret1");
		logsIn(a);
		// The number and the MD5 of the password must both be stored in the "shared" preferences.
		assertEquals(NUM, app.getSharedPreferences("shared", 0).getString("currentMobNum", ""));
		assertEquals(MD5Coder.MD5("secret1"), app.getSharedPreferences("shared", 0).getString("pwd", ""));
		logsIn(start(LoginActivity.class, null));// 再次打开时预填的号码和密码
	}

	@Test // 号码、密码检查，服务器拒绝时显示 rsCause
	public void loginChecksItsInput() {
		StubServer.addUser(NUM, "secret1");
		Activity a = start(LoginActivity.class, null);
		put(a, R.id.user_id, "1380000001");
		assertEquals("用户名格式不正确！", toastOf(a, R.id.login_Btn));
		put(a, R.id.user_id, NUM);
		assertEquals("请输入密码！", toastOf(a, R.id.login_Btn));
		put(a, R.id.user_pwd, "secret2");
		click(a, R.id.login_Btn);
		// A valid number and a wrong password reach the server, and its refusal text is what the
		// toast shows.
		assertEquals("密码错误", nextToast());
	}

	@Test
	public void registerReturnsToLoginWithTheNumber() {
		Activity a = open(start(LoginActivity.class, null), R.id.to_register_btn);
		fillRegister(a);
		click(a, R.id.register_Btn);
		// The login screen opened after registering must carry the number, and a successful login
		// shows that the stub now holds the user.
		Activity login = start(nextStarted());
		assertEquals(NUM, text(login, R.id.user_id));
		put(login, R.id.user_pwd, "secret1");
		logsIn(login);
	}

	@Test // 验证码错误被拒；已注册的号码显示服务器的 rsCause
	public void registerRefusesAWrongCodeAndATakenNumber() {
		StubServer.addUser(NUM, "other1");
		Activity a = open(start(LoginActivity.class, null), R.id.to_register_btn);
		fillRegister(a);
		// A wrong code is refused and cleared before the server is asked; the right code then
		// reaches the server, which refuses the taken number.
		put(a, R.id.verify_code_et, "1");
		click(a, R.id.register_Btn);
		assertEquals("验证码错误！", nextToast());
		assertEquals("", text(a, R.id.verify_code_et));
		put(a, R.id.verify_code_et, SMSSDK.getCode(NUM));
		click(a, R.id.register_Btn);
		assertEquals("该号码已注册", nextToast());
	}

	@Test
	public void forgottenPasswordIsChangedFromLogin() {
		StubServer.addUser(NUM, "old123");
		Activity login = start(LoginActivity.class, null);
		put(login, R.id.user_id, NUM);
		// The number is never typed on the password screen, so it must carry over from the login
		// field.
		Activity a = open(login, R.id.forget_pwd_btn);
		newPwd(a);
		Intent i = nextStarted();
		assertEquals(2, i.getIntExtra("type", 0));
		assertTrue(text(a, R.id.get_verify_btn).matches("\\d+秒后重新获取"));
		assertFalse(a.findViewById(R.id.get_verify_btn).isClickable());
		login = start(i);
		put(login, R.id.user_pwd, "new123");
		logsIn(login);
	}

	@Test // 号码、两次密码、长度、验证码的检查
	public void passwordChangeChecksItsInput() {
		Activity a = start(UpdatePwdActivity.class, new Intent().putExtra("phoneNumber", "138"));
		// Each check passes only when the earlier ones pass: "abc12" against "abc123" reports a
		// mismatch before length, and only equal 5-character passwords report the length.
		assertEquals("手机号格式不正确！", toastOf(a, R.id.update_btn));
		put(a, R.id.update_phone_number, NUM);
		put(a, R.id.update_pwd, "abc12");
		put(a, R.id.update_again_pwd, "abc123");
		assertEquals("密码不一致！", toastOf(a, R.id.update_btn));
		put(a, R.id.update_again_pwd, "abc12");
		assertEquals("密码由6-16位数字或字母组成！", toastOf(a, R.id.update_btn));
		put(a, R.id.update_pwd, "abc123");
		put(a, R.id.update_again_pwd, "abc123");
		assertEquals("请输入验证码！", toastOf(a, R.id.update_btn));
	}

	@Test // 自动登录时，从账号页改密码后关闭 Manager、Setting、Home
	public void passwordChangeFromTheAccountScreenFinishesTheOthers() {
		login(NUM, "old123");
		// Auto-login is on before Home starts, and all four screens must then finish after the
		// change.
		app.getSharedPreferences("shared", 0).edit().putBoolean("isAutoLogin", true).commit();
		Activity home = start(HomeFragmentActivity.class, null);
		Activity set = open(home, R.id.setting_btn);
		Activity man = open(set, R.id.setting_manager_for_id_btn);
		Activity a = open(man, R.id.manager_update_pwd_btn);
		assertEquals(NUM, text(a, R.id.update_phone_number));
		assertFalse(a.findViewById(R.id.update_phone_number).isEnabled());
		newPwd(a);
		assertEquals(NUM, nextStarted().getStringExtra("phoneNumber"));
		assertTrue(a.isFinishing());
		assertTrue(man.isFinishing());
		assertTrue(set.isFinishing());
		assertTrue("Home not finished", home.isFinishing());
	}

	@Test
	public void logOutClearsTheSavedLogin() {
		login(NUM, "old123");
		Activity man = start(ManagerActivity.class, null);
		assertEquals(NUM, text(man, R.id.manager_current_id_btn));
		click(man, R.id.manager_exchange_id_btn);
		nextDialog(null).findViewById(R.id.dialog_sure).performClick();
		Activity login = start(nextStarted());
		assertEquals("", text(login, R.id.user_id));
		// A default of null means that logging out must write an empty string rather than remove
		// the key.
		assertEquals("", app.getSharedPreferences("shared", 0).getString("currentMobNum", null));
	}

	private void fillRegister(Activity a) {
		put(a, R.id.reg_phone_number, NUM);
		// A code is requested before the SMSSDK code for NUM is typed, and the agreement box is
		// ticked, so that only the condition under test can fail.
		click(a, R.id.get_verify_btn);
		put(a, R.id.reg_pwd, "secret1");
		put(a, R.id.reg_again_pwd, "secret1");
		put(a, R.id.verify_code_et, SMSSDK.getCode(NUM));
		((CheckBox) a.findViewById(R.id.register_isagree_falvtiaokuan_cb)).setChecked(true);
	}

	private void newPwd(Activity a) {
		// The number field is left to the caller.
		click(a, R.id.get_verify_btn);
		put(a, R.id.update_pwd, "new123");
		put(a, R.id.update_again_pwd, "new123");
		put(a, R.id.verify_code_et, SMSSDK.getCode(NUM));
		click(a, R.id.update_btn);
	}

	private void logsIn(Activity login) {
		click(login, R.id.login_Btn);
		assertEquals(HelperActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private Activity open(Activity from, int id) {
		click(from, id);
		return start(nextStarted());
	}

	private String toastOf(Activity a, int id) {
		// This returns the latest toast, so the click must show one for the check to mean
		// anything.
		click(a, id);
		return ShadowToast.getTextOfLatestToast();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
