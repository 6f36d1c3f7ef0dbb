/*
 * Drives the account screens through Robolectric against the local test server and checks both the
 * UI and the server's "user" rows. Covered are login, registration with SMS code and branch
 * choice, password retrieval and change, logout, avatar upload and profile editing. Most tests
 * fill fields with type(), press buttons with click() and then assert on a popup, a toast, the
 * next Intent or a server row. user() reads rows by phone number, so passwords are compared as
 * Tools.string2MD5 of the plain text. An @After step stops the register countdown thread so it
 * cannot post into later tests. MediaScanner stands in as the content provider that camera intents
 * with a file output consult.
 */
package com.quadenix.c85.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.jpush.android.api.JPushInterface;

import com.quadenix.c85.AppTestBase;
import com.quadenix.c85.R;
import com.quadenix.c85.tools.CommonConfig;
import com.quadenix.c85.tools.Tools;
import com.quadenix.c85.ui.AccountLogin;
import com.quadenix.c85.ui.AccountRegister;
import com.quadenix.c85.ui.AccountRetrievePassword;
import com.quadenix.c85.ui.ChainShopChangeRegister;
import com.quadenix.c85.ui.MainPerson;
import com.quadenix.c85.ui.ModifyPwd;
import com.quadenix.c85.ui.PersonInfo;
import com.quadenix.c85.widget.CameraImage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Logging in and out, registering, passwords, avatar and profile. */
public class AccountTest extends AppTestBase {
	private static final String BARE = "13800000002";// seed user with an empty profile
	/**
	 * This phone number has no user row until a registration succeeds, and
	 * registerChecksFormAndServerAnswers asserts that it still has none.
	 */
	private static final String NEW = "13900000009";

	/** Ends AccountRegister's 60 s countdown thread (each interrupt prints a trace), which would post into the next test otherwise. */
	@After
	public void endCountdown() throws InterruptedException {
		PrintStream err = System.err;
		// The interrupts make the countdown print stack traces, so System.err goes to a null
		// stream for the loop and is put back in finally even if a join throws.
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		try {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// A thread is taken to be the countdown while AccountRegister shows in its stack
				// trace, and each interrupt gets 5 ms to take effect before it is tried again.
				while (t.isAlive() && Arrays.toString(t.getStackTrace()).contains(AccountRegister.class.getName())) {
					t.interrupt();
					t.join(5);
				}
			}
		} finally {
			System.setErr(err);
		}
		// Runs whatever the countdown posted before it ended, so the next test starts with an
		// empty queue.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String popup() {
		// Assertions on this compare each message followed by " | ", which is the form texts()
		// produces here.
		return texts(shadowOf(app()).getLatestPopupWindow().getContentView());
	}

	private Map<String, String> user(String phone) {
		// A linear scan that matches on the "shouji" column; it gives null when no row matches,
		// which tests use to show that no account was created.
		for (Map<String, String> row : server.rows("user")) {
			if (phone.equals(row.get("shouji"))) {
				return row;
			}
		}
		return null;
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Only fills in and presses the button without waiting, so callers can check an input popup or
	 * wait for the outcome themselves.
	 */
	private static AccountLogin loginAs(Intent intent, String phone, String password) {
		AccountLogin login = start(AccountLogin.class, intent);
		type(login, R.id.et_login_account, phone);
		type(login, R.id.et_login_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	private static void loginAs(String phone) {
		// Every seed account is expected to accept "123456" here; the password tests confirm that
		// its MD5 is what the row holds.
		AccountLogin login = loginAs(new Intent(app(), AccountLogin.class), phone, "123456");
		waitUntil(() -> login.isFinishing());
	}

	@Test
	public void loginGoesOnToTheAskedScreen() {
		// The profile menu is opened while logged out, so the screen asks for login first; that
		// Intent is reused so login can pass on to the screen that was asked for.
		MainPerson person = start(MainPerson.class);
		click(person, R.id.ll_menu_grxx);
		Intent asked = next();
		assertEquals(AccountLogin.class.getName(), asked.getComponent().getClassName());
		AccountLogin login = loginAs(asked, PHONE, "123456");
		waitUntil(() -> login.isFinishing());
		assertTrue(app().isLogin);
		assertEquals(USERID, app().userInfo.getUserid());
		assertEquals(PHONE, JPushInterface.alias);
		assertEquals(PersonInfo.class.getName(), next().getComponent().getClassName());
		// A successful login also records the current shop as the user's "lastshop" on the server.
		assertEquals(SHOP, user(PHONE).get("lastshop"));
	}

	@Test
	public void loginChecksInputAndServerAnswers() {
		// The checks run in a fixed order: the phone number format first, then an empty password,
		// then fewer than six characters, and only then the server. Each step fixes the previous
		// fault so that the next message shows.
		AccountLogin login = loginAs(new Intent(app(), AccountLogin.class), "12800000000", "123456");
		assertEquals("请输入11位手机号 | ", popup());
		type(login, R.id.et_login_account, PHONE);
		type(login, R.id.et_login_password, "");
		click(login, R.id.btn_login);
		assertEquals("密码不允许为空 | ", popup());
		type(login, R.id.et_login_password, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码不能小于6位 | ", popup());
		// Attempts rejected on the client leave "lastshop" unset, which shows no login request
		// reached the server.
		assertNull(user(PHONE).get("lastshop"));
		type(login, R.id.et_login_password, "1234567");
		click(login, R.id.btn_login);
		waitToast("密码错误");
		type(login, R.id.et_login_account, "13900000001");
		click(login, R.id.btn_login);
		waitToast("用户不存在");
		assertFalse(app().isLogin || login.isFinishing());
	}

	/**
	 * Both password fields get the same value and the send-code button is pressed, but nothing
	 * waits, so callers decide which toast to expect.
	 */
	private static AccountRegister register(Intent intent, String phone) {
		AccountRegister reg = start(AccountRegister.class, intent);
		type(reg, R.id.et_register_account, phone);
		type(reg, R.id.et_register_password1, "abcdef");
		type(reg, R.id.et_register_password2, "abcdef");
		click(reg, R.id.btn_send_confirm);
		return reg;
	}

	@Test
	public void registerWithCodeAndBranchLogsInAndGoesOn() {
		syncShops();
		// The "class" extra names PersonInfo as the screen to open once the login succeeds, even
		// when it succeeds through registration.
		Intent guarded = new Intent(app(), AccountLogin.class).putExtra("class", PersonInfo.class);
		AccountLogin login = start(AccountLogin.class, guarded);
		click(login, R.id.btn_login_register);
		AccountRegister reg = register(next(), NEW);
		waitToast("验证短信已发送");
		Button send = reg.findViewById(R.id.btn_send_confirm);
		assertFalse(send.isEnabled());
		// After a send the button is disabled and counts down from 60 seconds; endCountdown stops
		// that thread after the test.
		assertEquals("验证码(60秒)", send.getText().toString());
		TextView code = reg.findViewById(R.id.et_register_recommender);
		assertEquals(InputType.TYPE_CLASS_TEXT, code.getInputType() & InputType.TYPE_MASK_CLASS);// invite codes have letters
		code.setText("A1B2C3");
		// The branch-choice row appears as soon as an invite code is entered.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_select_shop).getVisibility());
		click(reg, R.id.btn_select_shop);
		Intent pick = next();
		ChainShopChangeRegister shops = start(ChainShopChangeRegister.class, pick);
		ListView list = shops.findViewById(R.id.chainshop_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Position 3 is the fourth of the four shops loaded, and picking it sets the global
		// current-shop name at once.
		list.performItemClick(null, 3, 3);
		assertEquals("台江店", CommonConfig.NOW_SHOPNAME);
		// The result is handed back by hand because the two screens were built separately and no
		// result travels between them on its own.
		shadowOf(reg).receiveResult(pick, shadowOf(shops).getResultCode(), shadowOf(shops).getResultIntent());
		assertEquals("台江店", ((TextView) reg.findViewById(R.id.et_select_shop)).getText().toString());
		// server.lastCode returns the code the server produced for this phone, so the registration
		// passes the SMS check.
		type(reg, R.id.et_note_confirm, server.lastCode(NEW));
		click(reg, R.id.btn_register);
		waitUntil(() -> reg.isFinishing());
		assertTrue(app().isLogin && login.isFinishing());
		assertEquals(NEW, JPushInterface.alias);
		assertEquals(PersonInfo.class.getName(), next().getComponent().getClassName());
		Map<String, String> row = user(NEW);
		// The new row takes the branch picked above as "sjid" and the owner of the invite code,
		// USERID, as "referrerid".
		assertEquals(CommonConfig.NOW_SHOPID, row.get("sjid"));
		assertEquals(USERID, row.get("referrerid"));
		assertEquals(Tools.string2MD5("abcdef"), row.get("password"));
		assertEquals(row.get("userid"), app().userInfo.getUserid());
		// The one notification is the incomplete-profile reminder, since a new account has an
		// empty profile.
		assertEquals(1, notifications().size());
	}

	@Test
	public void registerChecksFormAndServerAnswers() {
		// PHONE is already registered, so the request for a code is refused, but the form stays
		// usable for the checks that follow.
		AccountRegister reg = register(new Intent(app(), AccountRegister.class), PHONE);
		waitToast("用户已注册过");
		type(reg, R.id.et_register_password2, "abcdeg");
		click(reg, R.id.btn_register);
		assertEquals("密码不一致 | ", popup());
		type(reg, R.id.et_register_password2, "abcdef");
		click(reg, R.id.btn_register);
		assertEquals("验证码不允许为空 | ", popup());
		// With an invite code filled in, a branch becomes required; clearing the code again hides
		// the row and drops that check.
		type(reg, R.id.et_register_recommender, "A1B2C3");
		type(reg, R.id.et_note_confirm, "000000");
		click(reg, R.id.btn_register);
		assertEquals("分店选择不允许为空 | ", popup());
		type(reg, R.id.et_register_recommender, "");
		assertEquals(View.GONE, reg.findViewById(R.id.ll_select_shop).getVisibility());
		click(reg, R.id.btn_register);
		// With all form checks passed, the server refuses PHONE because it exists, whatever the
		// code is.
		waitToast("注册失败，用户已存在");
		type(reg, R.id.et_register_account, NEW);
		click(reg, R.id.btn_send_confirm);
		waitToast("验证短信已发送");
		// Appending "0" makes the code one digit longer, so it can never equal the one sent.
		type(reg, R.id.et_note_confirm, server.lastCode(NEW) + "0");
		click(reg, R.id.btn_register);
		waitToast("注册失败，验证码错误");
		assertNull(user(NEW));
		assertFalse(app().isLogin);
	}

	/**
	 * Starts the retrieval screen, enters the phone and asks for a code, without waiting for the
	 * answer.
	 */
	private static AccountRetrievePassword askCode(String phone) {
		AccountRetrievePassword retrieve = start(AccountRetrievePassword.class);
		type(retrieve, R.id.et_login_account, phone);
		click(retrieve, R.id.btn_next);
		return retrieve;
	}

	@Test
	public void retrievePasswordBySmsCode() {
		AccountRetrievePassword retrieve = askCode(PHONE);
		waitToast("短信已发送，请查收");
		// A sent code flips the ViewSwitcher from child 0, the phone entry, to child 1, the code
		// and new-password form.
		assertEquals(1, ((ViewSwitcher) retrieve.findViewById(R.id.vs_retrieve)).getDisplayedChild());
		assertEquals("验证码短信已发送到手机" + PHONE, ((TextView) retrieve.findViewById(R.id.tv_txt)).getText().toString());
		type(retrieve, R.id.et_note_confirm, server.lastCode(PHONE));
		type(retrieve, R.id.et_register_password1, "654321");
		type(retrieve, R.id.et_register_password2, "654321");
		click(retrieve, R.id.btn_set_pwd);
		waitToast("密码修改成功");
		assertTrue(retrieve.isFinishing());
		assertEquals(Tools.string2MD5("654321"), user(PHONE).get("password"));
	}

	@Test
	public void retrievePasswordChecksUserAndCode() {
		AccountRetrievePassword unknown = askCode("13900000001");
		waitToast("用户不存在");
		// For an unknown phone the switcher stays on child 0.
		assertEquals(0, ((ViewSwitcher) unknown.findViewById(R.id.vs_retrieve)).getDisplayedChild());
		AccountRetrievePassword retrieve = askCode(PHONE);
		waitToast("短信已发送");
		type(retrieve, R.id.et_register_password1, "654321");
		type(retrieve, R.id.et_register_password2, "654321");
		// Form checks come first: an empty code, then mismatched passwords; only then is the
		// server asked, and it rejects the wrong code while the old password stays.
		click(retrieve, R.id.btn_set_pwd);
		assertEquals("验证码不允许为空 | ", popup());
		type(retrieve, R.id.et_note_confirm, server.lastCode(PHONE));
		type(retrieve, R.id.et_register_password2, "654320");
		click(retrieve, R.id.btn_set_pwd);
		assertEquals("密码不一致 | ", popup());
		type(retrieve, R.id.et_register_password2, "654321");
		type(retrieve, R.id.et_note_confirm, server.lastCode(PHONE) + "0");
		click(retrieve, R.id.btn_set_pwd);
		waitToast("密码修改失败");
		assertEquals(Tools.string2MD5("123456"), user(PHONE).get("password"));
	}

	@Test
	public void logoutFromPersonTab() {
		login();
		// The tab is built through a controller so that the test can drive pause and resume
		// itself.
		ActivityController<MainPerson> tab = Robolectric.buildActivity(MainPerson.class).setup();
		MainPerson person = tab.get();
		TextView name = person.findViewById(R.id.tv_username);
		Button button = person.findViewById(R.id.btn_login);
		assertEquals("欢迎您:小明", name.getText().toString());
		assertEquals("注销", button.getText().toString());
		click(person, R.id.btn_login);
		assertFalse(app().isLogin);
		assertEquals("登录", button.getText().toString());
		assertEquals("欢迎您:" + person.getString(R.string.app_name) + "用户", name.getText().toString());
		// Logging out replaces the push alias with "push_is_closed" rather than the phone number.
		assertEquals("push_is_closed", JPushInterface.alias);
		// A pause and resume makes the screen reload its state, after which userInfo is null.
		tab.pause().resume();
		assertNull(app().userInfo);
		// While logged out, both the avatar and the login button lead to AccountLogin, and the
		// avatar also shows a toast.
		click(person, R.id.img_photo);
		assertEquals("请在登入后上传图片", toast());
		assertEquals(AccountLogin.class.getName(), next().getComponent().getClassName());
		click(person, R.id.btn_login);
		assertEquals(AccountLogin.class.getName(), next().getComponent().getClassName());
	}

	/** The device's media scanner, as far as a camera intent with a file:// output needs it (Intent turns the file into a scanned Uri). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks "手机相册" (0) or "手机拍照" (1) in the avatar dialog and answers with a green JPEG, as the gallery or camera would. */
	private static void answerAvatar(ActivityController<MainPerson> tab, int item, String name) throws Exception {
		// Old toasts are cleared so that only toasts caused by this answer are counted.
		ShadowToast.reset();
		click(tab.get(), R.id.img_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent asked = next();
		// The gallery image is written under the app's external files directory and returned as
		// the result's data Uri; the camera image is written to the EXTRA_OUTPUT path the screen
		// asked for, and the result carries no Intent.
		File jpeg = item == 0 ? new File(app().getExternalFilesDir(null), name)
				: new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A plain 300×200 green picture, so uploadedAvatar can recognise it by a single pixel.
		Bitmap green = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			green.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The screen is stopped before the result arrives and resumed only afterwards, the order
		// it would go through while the other app was in front.
		tab.pause().stop().restart();
		shadowOf(tab.get()).receiveResult(asked, Activity.RESULT_OK, item == 0 ? new Intent().setData(Uri.fromFile(jpeg)) : null);
		tab.resume();
	}

	private String uploadedAvatar(ActivityController<MainPerson> tab, String before) {
		// Waits until the server's "touxiang" differs from the value before, then for the success
		// toast.
		waitUntil(() -> !before.equals(user(PHONE).get("touxiang")));
		waitToast("图片成功");
		Bitmap shown = ((BitmapDrawable) ((ImageView) tab.get().findViewById(R.id.img_photo)).getDrawable()).getBitmap();
		int pixel = shown.getPixel(50, 50);
		// Pixel (50, 50) must still be strongly green, with red and blue below 60 together, which
		// allows for JPEG drift but not another image.
		assertTrue(Color.green(pixel) > 200 && Color.red(pixel) + Color.blue(pixel) < 60);
		return user(PHONE).get("touxiang");
	}

	@Test
	public void avatarFromGalleryOrCamera() throws Exception {
		// Avatar selection is only offered with mounted external storage, so the shadow state is
		// set first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera path needs MediaScanner registered under the MediaStore authority.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		login();
		ActivityController<MainPerson> tab = Robolectric.buildActivity(MainPerson.class).setup();
		answerAvatar(tab, 0, "pick.jpg");
		String first = uploadedAvatar(tab, user(PHONE).get("touxiang"));
		answerAvatar(tab, 1, null);
		String second = uploadedAvatar(tab, first);
		// The file holds a valid JPEG, but its .txt name makes the screen reject it, and the
		// stored avatar stays as it was.
		answerAvatar(tab, 0, "pick.txt");
		waitToast("请选择图片文件！");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(second, user(PHONE).get("touxiang"));
	}

	@Test
	public void avatarThumbnailFailuresAreReported() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		ActivityController<MainPerson> tab = Robolectric.buildActivity(MainPerson.class).setup();
		String before = user(PHONE).get("touxiang");
		File photos = new File(CommonConfig.PHOTO_PATH);
		photos.mkdirs();
		// An empty big thumbnail whose small one is missing makes the next pick fail with an error
		// toast.
		new File(photos, "thumb_big_old.jpg").createNewFile();// an earlier big thumbnail whose small one is gone
		answerAvatar(tab, 0, "old.jpg");
		waitToast("图片修改失败");
		for (File f : photos.listFiles()) {
			f.delete();
		}
		photos.delete();
		// PHOTO_PATH is turned into a plain file, so no thumbnail directory can be made there;
		// finally removes it again for later tests.
		photos.createNewFile();// storage that takes no thumbnails
		try {
			answerAvatar(tab, 0, "new.jpg");
			waitToast("无法保存照片");
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			photos.delete();
		}
		assertEquals(before, user(PHONE).get("touxiang"));
	}

	@Test
	public void cameraImageTakesFileUrisAndShrinksBigPictures() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File png = new File(app().getExternalFilesDir(null), "big.png");
		// For a file: Uri the path is returned as it is, with no lookup in the media store.
		assertEquals(png.getPath(), CameraImage.getInstance().requestMediaImage(a, new Intent().setData(Uri.parse("file:" + png.getPath()))));
		Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int i = 0; i < 300 * 300; i++) {
			// Random(1) makes the noise repeatable, and OR-ing with Color.BLACK sets alpha to 0xFF
			// so each pixel is opaque. Noise barely compresses, so staying under the limit depends
			// on compressBitmap shrinking the picture.
			noise.setPixel(i % 300, i / 300, random.nextInt() | Color.BLACK);
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			noise.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The limit is 100 KiB, i.e. 102400 bytes, for the stream asked for with a target of 100.
		assertTrue(CameraImage.compressBitmap(png.getPath(), 100).available() < 100 * 1024);
	}

	@Test
	public void editProfileWithPickedBirthday() {
		loginAs(BARE);
		PersonInfo info = start(PersonInfo.class);
		type(info, R.id.person_vipName, "小刚");
		type(info, R.id.person_relName, "赵小刚");
		type(info, R.id.person_email, "xg@mail.example");
		click(info, R.id.person_sex_Male);
		click(info, R.id.person_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May and the field shows "1992-05-03".
		picker.updateDate(1992, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1992-05-03", ((TextView) info.findViewById(R.id.person_birthday)).getText().toString());
		click(info, R.id.person_modify);
		waitToast("信息修改成功");
		assertTrue(info.isFinishing());
		Map<String, String> row = user(BARE);
		assertEquals("小刚|赵小刚|1992-05-03|男|xg@mail.example", String.join("|", row.get("nicheng"), row.get("xingming"),
				row.get("csrq"), row.get("xingbie"), row.get("youxiang")));
		assertEquals("1992-05-03", app().userInfo.getBirthday());
		PersonInfo again = start(PersonInfo.class);
		// Once saved, the real name and the birthday can no longer be changed, while the nickname
		// stays editable.
		assertFalse(again.findViewById(R.id.person_relName).isEnabled() || again.findViewById(R.id.person_birthday).isEnabled());
		assertTrue(again.findViewById(R.id.person_vipName).isEnabled());
	}

	@Test
	public void profileChecksEachField() {
		loginAs(BARE);
		PersonInfo info = start(PersonInfo.class);
		// The checks fire in this order: email format, then a one-character real name, then a
		// missing birthday, then a missing nickname. Each step fixes the previous fault.
		type(info, R.id.person_email, "xg@mail");
		click(info, R.id.person_modify);
		assertEquals("邮箱格式错误 | ", popup());
		type(info, R.id.person_email, "xg@mail.example");
		type(info, R.id.person_relName, "赵");
		click(info, R.id.person_modify);
		assertEquals("请输入真实姓名 | ", popup());
		type(info, R.id.person_relName, "赵小刚");
		click(info, R.id.person_modify);
		assertEquals("请选择出生日期 | ", popup());
		type(info, R.id.person_birthday, "1992-05-03");
		click(info, R.id.person_modify);
		assertEquals("请填写昵称 | ", popup());
		// No field reached the server, so "xingming" stays the empty string of the bare seed
		// account.
		assertEquals("", user(BARE).get("xingming"));
	}

	@Test
	public void changePasswordFromProfile() {
		login();
		PersonInfo info = start(PersonInfo.class);
		click(info, R.id.person_modify_pwd);
		// The change-password button closes the profile screen and hands ModifyPwd the Intent
		// returned next.
		assertTrue(info.isFinishing());
		ModifyPwd modify = start(ModifyPwd.class, next());
		type(modify, R.id.modify_oldPwd, "123456");
		type(modify, R.id.modify_newPwd, "654321");
		type(modify, R.id.modify_newPwd_confirm, "654321");
		click(modify, R.id.modify_confirm);
		waitToast("密码修改成功");
		assertTrue(modify.isFinishing());
		assertEquals(Tools.string2MD5("654321"), user(PHONE).get("password"));
	}

	@Test
	public void changePasswordChecksInputAndOldPassword() {
		// Started directly with the "username" extra that the profile screen would normally
		// supply.
		ModifyPwd modify = start(ModifyPwd.class, new Intent(app(), ModifyPwd.class).putExtra("username", PHONE));
		// The length check on the old password comes before the match of the two new ones; only
		// when both pass does the server compare the old password.
		type(modify, R.id.modify_oldPwd, "12345");
		type(modify, R.id.modify_newPwd, "654321");
		type(modify, R.id.modify_newPwd_confirm, "654320");
		click(modify, R.id.modify_confirm);
		assertEquals("密码长度至少为6位 | ", popup());
		type(modify, R.id.modify_oldPwd, "1234567");
		click(modify, R.id.modify_confirm);
		assertEquals("密码不一致 | ", popup());
		type(modify, R.id.modify_newPwd_confirm, "654321");
		click(modify, R.id.modify_confirm);
		waitToast("信息错误");
		assertFalse(modify.isFinishing());
		assertEquals(Tools.string2MD5("123456"), user(PHONE).get("password"));
	}

	@Test
	public void incompleteProfileGetsReminder() {
		login();
		// The seed account from login() has a complete profile, so no reminder is raised; BARE
		// then raises exactly one.
		assertTrue(notifications().isEmpty());
		loginAs(BARE);
		assertEquals(1, notifications().size());
		Notification reminder = notifications().get(0);
		assertEquals("请完善个人资料", reminder.tickerText);
		// The custom content view is inflated with apply() so that its texts can be read.
		assertEquals("完善个人资料 | 您的资料还不完整，点击完善 | ", texts(reminder.contentView.apply(app(), null)));
		assertEquals(PersonInfo.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
