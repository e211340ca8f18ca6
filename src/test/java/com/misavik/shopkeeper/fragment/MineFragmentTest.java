/*
 * Checks MineFragment's 我的 page and the screens it opens, against backend state seeded by Session.
 * Every test signs in through setUp and may change Session.state() before calling openMine,
 * because the page is built from that state when it is added. openMine hosts the fragment in a
 * bare FragmentActivity and runs the add at once. click taps a view, asserts which activity it
 * started and builds that activity from the intent so its page can be checked. notifyIcon reads
 * back which drawable resource the unread icon shows.
 */
package com.misavik.shopkeeper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.Session;
import com.misavik.shopkeeper.activity.AboutActivity;
import com.misavik.shopkeeper.activity.AccountManageActivity;
import com.misavik.shopkeeper.activity.AppHelpActivity;
import com.misavik.shopkeeper.activity.ClauseGongnengActivity;
import com.misavik.shopkeeper.activity.ClauseKefuActivity;
import com.misavik.shopkeeper.activity.ClauseToupiaoActivity;
import com.misavik.shopkeeper.activity.ClauseYinsiActivity;
import com.misavik.shopkeeper.activity.FeedBackActivity;
import com.misavik.shopkeeper.activity.MessageActivity;
import com.misavik.shopkeeper.backend.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 我的 tab, hosted as MainActivity hosts it, and the screens it opens */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
	/**
	 * Kept as a controller so tests can pause and resume the host, or destroy it.
	 */
	private ActivityController<FragmentActivity> mHost;
	/**
	 * The fragment's root view; it stays null until openMine runs.
	 */
	private View mView;

	@Before
	public void setUp() {
		// The default user is 940; a test that needs another user signs in again before openMine.
		Session.signIn();
	}

	private void openMine() {
		mHost = Robolectric.buildActivity(FragmentActivity.class).setup();
		MineFragment mine = new MineFragment();
		mHost.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commit();
		// Runs the add now instead of later, so getView() below is not null.
		mHost.get().getSupportFragmentManager().executePendingTransactions();
		Session.settle();
		mView = mine.getView();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Fails the test if the tap started any other activity than next.
	 */
	private <T extends Activity> T click(int id, Class<T> next) {
		mView.findViewById(id).performClick();
		Intent intent = shadowOf(mHost.get()).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		// Built from the very intent that was started, so the new screen gets the extras the
		// fragment put in.
		T activity = Robolectric.buildActivity(next, intent).setup().get();
		Session.settle();
		return activity;
	}

	private int notifyIcon() {
		ImageView icon = (ImageView) mView.findViewById(R.id.iv_notify);
		// getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void profileShowsNameIdHeadAndUnreadDot() {
		openMine();
		assertEquals("张掌柜的小店", text(mView, R.id.tv_nick_name));
		assertEquals("13812345678", text(mView, R.id.tv_id));
		ImageView head = (ImageView) mView.findViewById(R.id.iv_head);
		// The head image is decoded to a 48-pixel-wide bitmap and a copy is written as head.png in
		// the cache dir. icon_noti marks unread notices.
		assertEquals(48, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(mHost.get().getCacheDir(), "head.png").exists());
		assertEquals(R.drawable.icon_noti, notifyIcon());
		assertEquals(View.VISIBLE, mView.findViewById(R.id.rl_my_wallet).getVisibility());
	}

	@Test
	public void profileWithoutNameOrUnreadAndLevel4HidesWallet() {
		// User 941 with status -1. Together with store 226 having an empty name, the page falls
		// back to 没有昵称？, shows the no-unread icon and hides the wallet row.
		Session.signIn("941", -1);
		Session.state().store("226").store_name = "";
		openMine();
		assertEquals("没有昵称？", text(mView, R.id.tv_nick_name));
		assertEquals(R.drawable.icon_noti_none, notifyIcon());
		assertEquals(View.GONE, mView.findViewById(R.id.rl_my_wallet).getVisibility());
	}

	@Test
	public void accountPageChangesTheHeadImageThatMineShowsOnReturn() {
		openMine();
		// Tapping the head opens the account page, which repeats the store name and phone.
		AccountManageActivity account = click(R.id.iv_head, AccountManageActivity.class);
		assertEquals("张掌柜的小店", text(account.getWindow().getDecorView(), R.id.tv_store_name));
		assertEquals("13812345678", text(account.getWindow().getDecorView(), R.id.tv_phone));
		account.findViewById(R.id.rl_head).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(1).performClick(); // 相册
		// The gallery result hands back a local PNG; the account page takes it as the new head
		// image.
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		Uri image = Uri.fromFile(new File("stubs/backend/uploads/flag/au.png").getAbsoluteFile());
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		// Pausing and resuming the host makes the page reload the head, which is now the
		// 24-pixel-wide picture.
		mHost.pause().resume();
		ImageView head = (ImageView) mView.findViewById(R.id.iv_head);
		assertEquals(24, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		// The R.id.mine entry also leads to the account page.
		click(R.id.mine, AccountManageActivity.class);
	}

	@Test
	public void aboutOpensItsFourPagesAndHelpIsAWebPage() {
		openMine();
		AboutActivity about = click(R.id.rl_about, AboutActivity.class);
		assertEquals("当前版本：1.3.4", text(about.getWindow().getDecorView(), R.id.tv_version));
		// Each of the four rows on the about page must start its own clause screen, in this order.
		int[] rows = { R.id.tv_gongneng, R.id.tv_yinsi, R.id.tv_toupiao, R.id.tv_kefu };
		Class<?>[] pages = { ClauseGongnengActivity.class, ClauseYinsiActivity.class, ClauseToupiaoActivity.class,
				ClauseKefuActivity.class };
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			assertEquals(pages[i].getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		}
		// Built without an intent, since the clause page here is checked only for its title.
		ClauseKefuActivity kefu = Robolectric.buildActivity(ClauseKefuActivity.class).setup().get();
		assertEquals("联系客服", text(kefu.getWindow().getDecorView(), R.id.title_tv));

		// Help is a web page; the assertion checks the URL the WebView last loaded.
		AppHelpActivity help = click(R.id.rl_app_help, AppHelpActivity.class);
		assertEquals("帮助", text(help.getWindow().getDecorView(), R.id.title_tv));
		assertEquals("https://api.store-service.example/rrzg/Index/gongneng",
				shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextRefused() {
		openMine();
		FeedBackActivity feedback = click(R.id.rl_retrive, FeedBackActivity.class);
		// Submitting an empty text is refused with a toast and stores nothing.
		feedback.findViewById(R.id.bt_submit).performClick();
		Session.settle();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertTrue(Session.state().feedback.isEmpty());

		((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望增加夜间模式");
		feedback.findViewById(R.id.bt_submit).performClick();
		Session.settle();
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", Session.state().feedback.get(0).content);
		assertEquals("940", Session.state().feedback.get(0).user_id);
		// After a successful submit the screen finishes by itself.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void notificationsAreShownAndReadSoTheDotGoes() {
		openMine();
		assertEquals(R.drawable.icon_noti, notifyIcon());
		// Opening the message list shows 2 notices.
		MessageActivity messages = click(R.id.ll_icon_right, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.lv_list);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("订单发货通知", text(first, R.id.tv_title));
		// Passes only if every notice of user 940 has is_read 1, so opening the list marked them
		// all read. The page then swaps to the no-unread icon.
		for (State.Notification n : Session.state().notifications) {
			assertTrue(!n.user_id.equals("940") || n.is_read == 1);
		}
		assertEquals(R.drawable.icon_noti_none, notifyIcon());
		// The white message icon is a second way into the same message centre.
		assertEquals("消息中心", text(click(R.id.iv_message_white, MessageActivity.class).getWindow().getDecorView(),
				R.id.title_tv));
	}

	@Test
	public void serviceNumberIsCalledOnConfirm() {
		openMine();
		// The service row asks first. The number in the dialog keeps its dash, while the call
		// intent's tel: URI drops it.
		mView.findViewById(R.id.rl_kefu).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("400-8001234", text(dialog.getWindow().getDecorView(), R.id.title));
		dialog.findViewById(R.id.iv_dialog_confirm).performClick();
		Intent call = shadowOf(mHost.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void withoutServiceNumberItAsksToRefresh() {
		// With no service number the tap only shows a refresh toast.
		Session.state().tel = "";
		openMine();
		mView.findViewById(R.id.rl_kefu).performClick();
		Session.settle();
		assertEquals("网络异常，请刷新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNewerVersionSaysLatest() {
		openMine();
		// None of the seeded versions is newer than 1.3.4.
		mView.findViewById(R.id.rl_update).performClick();
		Session.settle();
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionsOfOtherLengthsAreComparedPartByPart() {
		// Only this version remains, so the two checks below depend on it alone.
		Session.state().versions.clear();
		State.Version v = new State.Version();
		v.id = "11";
		// Compared part by part as numbers: 2 < 3 in the second part decides it, whatever the 10
		// that follows.
		v.code = "1.2.10"; // older than 1.3.4, though its digits run longer
		v.description = v.code;
		Session.state().versions.add(v);
		openMine();
		mView.findViewById(R.id.rl_update).performClick();
		Session.settle();
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
		// Changed after openMine, and the second tap sees it, so the check reads the versions anew
		// on each tap. 1.4 wins on its second part, 4 > 3, despite having only two parts.
		v.code = "1.4"; // two parts, newer
		mView.findViewById(R.id.rl_update).performClick();
		Session.settle();
		assertEquals("检测到新版本，请及时更新！", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void aClosedMineNoLongerHearsTheNotifyBroadcast() {
		openMine();
		// The host is destroyed before the broadcast.
		mHost.pause().stop().destroy();
		// Session.state().calls records the backend paths requested. An unchanged size shows the
		// destroyed page's receiver made no request.
		int calls = Session.state().calls.size();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MineFragment.ACTION));
		Session.settle();
		assertEquals(calls, Session.state().calls.size());
	}

	@Test
	public void newerVersionIsDownloadedAndAnUnsignedFileDeleted() {
		// Version 14, 1.3.5, is newer than the installed 1.3.4, so the update dialog appears.
		State.Version v = new State.Version();
		v.id = "14";
		v.code = "1.3.5";
		v.description = "1.3.5";
		Session.state().versions.add(v);
		openMine();
		mView.findViewById(R.id.rl_update).performClick();
		Session.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，请及时更新！", text(ask.getWindow().getDecorView(), R.id.title));
		// Confirming starts the download. The download fails, no renren_updata.apk is left in
		// external storage, and the path for version 14's file was still requested.
		ask.findViewById(R.id.iv_dialog_confirm).performClick();
		Session.settle();
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "renren_updata.apk").exists());
		assertTrue(Session.state().calls.contains("/portal/version/applicationversion/findnewversionpath/14"));
	}
}
