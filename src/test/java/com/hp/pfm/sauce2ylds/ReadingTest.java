/*
 * Tests the reading side of the app against a test backend whose data the counts and titles below
 * depend on. Covered are column tabs and paged article lists on the main screen, articles online
 * and from the cache, collecting, commenting, reading aloud, subscribing to columns, the update
 * check and image loading. openIndex registers and signs in a fresh user and opens the main screen
 * with the intent Login starts; other test classes reuse it and pullUp. drag and pullUp send touch
 * events to a pull-to-refresh view to load more or reload. setOnline changes the network state the
 * app sees through the shadow connectivity manager.
 */
package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.content.pm.PackageInfo;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.EditText;

import backend.Backend;

import com.hp.pfm.sauce2ylds.activitys.CommentActivity;
import com.hp.pfm.sauce2ylds.activitys.IndexActivity;
import com.hp.pfm.sauce2ylds.activitys.UpdateAppService;
import com.hp.pfm.sauce2ylds.vo.CollectionInfo;
import com.hp.pfm.sauce2ylds.vo.Comment;
import com.hp.pfm.sauce2ylds.activitys.ResourceActivity;
import com.hp.pfm.sauce2ylds.tts.TtsImplByIflytek;
import com.hp.pfm.sauce2ylds.activitys.Subscribe;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.utils.PreferenceManage;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.ResourceInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ReadingTest extends AppTestSupport {

	/** The main screen as Login opens it for a new user: the user's columns from the column service. */
	static IndexActivity openIndex() throws Exception {
		// A new phone number on each call means registration never meets an existing account.
		String phone = newPhone();
		registerAccount(phone, "secret1");
		// The main screen is built from the very intent Login started, extras included.
		Intent intent = nextStarted(login(phone, "secret1"));
		final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		// The list's count includes its header row of cover images, so more than one means at
		// least one article row has arrived.
		waitFor(() -> rows(index, 0).getCount() > 1);
		return index;
	}

	/**
	 * getChildAt picks among the pager's attached page views, not by adapter position, so it
	 * reaches only pages the pager has already created.
	 */
	static ListView rows(Activity index, int page) {
		ViewPager pager = (ViewPager) index.findViewById(R.id.center_vPager);
		return (ListView) pager.getChildAt(page).findViewById(R.id.column_listview);
	}

	/**
	 * Sends down, move and up events 10 ms apart at x = 10, moving through the midpoint. For
	 * example, drag(v, 400, 100) touches y = 400, 250 and 100, an upward swipe.
	 */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** Scrolls the list to its end, as a finger would, and pulls up past it. */
	static void pullUp(final ListView list, View pull) throws Exception {
		// Waits until rows are laid out and the list's count matches its adapter's, so the end
		// position used below is current.
		waitFor(() -> list.getChildCount() > 0 && list.getCount() == list.getAdapter().getCount());
		// Scrolls by half a list height per step, up to 50 steps, until the last row is visible
		// and its bottom lies within the list. Only then is the pull treated as being past the
		// end.
		for (int i = 0; i < 50 && !(list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()); i++) {
			list.scrollListBy(list.getHeight() / 2);
			idle();
		}
		drag(pull, 400, 100);
	}

	static void setOnline(boolean online) {
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// true installs a connected Wi-Fi network as the active one; false leaves no active
		// network at all.
		shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void mainScreenPagesColumnsAndOpensArticles() throws Exception {
		final IndexActivity index = openIndex();
		RadioGroup tabs = (RadioGroup) index.findViewById(R.id.center_rGp_title);
		assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
		// A new user starts with three column tabs.
		assertEquals(3, tabs.getChildCount());
		final ListView list = rows(index, 0);
		// Ten articles per page, with the header row left out of the count.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Position 0 is the header row, so the first article sits at position 1.
		assertEquals("年度优秀企业名单公布", ((ResourceInfo) list.getItemAtPosition(1)).getResourceTitle());
		ViewPager covers = (ViewPager) list.findViewById(R.id.img_vPager);
		assertEquals(2, covers.getAdapter().getCount());
		// pulling up past the last row loads the next page
		View pull = index.findViewById(R.id.content_pull_refresh_view);
		// The list is not at its end yet, so this pull up must not load anything: the count stays
		// at 10.
		drag(pull, 400, 100);
		idle();
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount());
		pullUp(list, pull);
		// Once scrolled to the end, pulling up appends the second page, which holds 2 articles.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 12);
		// pulling down at the top reloads the first page
		list.setSelection(0);
		idle();
		// At the top, pulling down reloads only the first page, so the count falls back to 10.
		drag(pull, 100, 400);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 10);
		list.performItemClick(list.getChildAt(0), 1, 0);
		Intent opened = shadowOf(index).getNextStartedActivity();
		assertEquals(ResourceActivity.class.getName(), opened.getComponent().getClassName());
		// The clicked article's id is passed to the article screen under RESOURCE_ID.
		assertEquals("112", opened.getStringExtra(ResourceActivity.RESOURCE_ID));
		// offline, the cached rows still show
		setOnline(false);
		// Rebuilt with the same intent but no network, the screen still fills its ten rows from
		// the cache.
		final IndexActivity offline = Robolectric.buildActivity(IndexActivity.class, index.getIntent()).setup().get();
		waitFor(() -> rows(offline, 0).getCount() - rows(offline, 0).getHeaderViewsCount() == 10);
	}

	static ResourceActivity openArticle(String resourceId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceActivity.class);
		intent.putExtra(ResourceActivity.RESOURCE_ID, resourceId);
		return Robolectric.buildActivity(ResourceActivity.class, intent).setup().get();
	}

	static String page(final Activity article) throws Exception {
		final WebView web = (WebView) article.findViewById(R.id.resource_webview);
		// The article screen shows its HTML through loadDataWithBaseURL; the wait lasts until that
		// call has happened, then the HTML passed to it is returned.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void articleShowsItsContentFromTheServiceOrTheCache() throws Exception {
		// Opening the main screen first signs in a user, which the article screen works with.
		openIndex();
		String html = page(openArticle("101"));
		assertTrue(html.contains("<h1>油脂行业年度会议召开</h1>"));
		assertTrue(html.contains("这是第 101 篇文章的正文"));
		setOnline(false);
		// The second visit is offline, so the body must come from what the first visit stored.
		assertTrue(page(openArticle("101")).contains("这是第 101 篇文章的正文"));
		setOnline(true);
		// An id the service does not know leads to the no-data layout, not an empty page.
		final ResourceActivity unknown = openArticle("999");
		waitFor(() -> unknown.findViewById(R.id.resource_noData_layout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void collectTogglesWithTheService() throws Exception {
		openIndex();
		ResourceActivity article = openArticle("102");
		page(article);
		article.findViewById(R.id.resource_collection).performClick();
		waitFor(() -> "收藏成功".equals(lastToast()));
		CollectionInfo vo = new CollectionInfo();
		vo.setUserId(PreferenceManage.getString("user_id", ""));
		vo.setResourceId("102");
		// A direct upload of the same pair answers "101" while the article is collected. After the
		// second click removes it, the same upload answers "0".
		assertEquals("101", HttpFactory.uploadVo(vo).get("db_action_result"));
		article.findViewById(R.id.resource_collection).performClick();
		waitFor(() -> "取消收藏".equals(lastToast()));
		assertEquals("0", HttpFactory.uploadVo(vo).get("db_action_result"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void commentIsCheckedAndSent() throws Exception {
		openIndex();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		intent.putExtra("resourceId", "103");
		final CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		EditText text = (EditText) comment.findViewById(R.id.comment_content);
		comment.findViewById(R.id.comment_commit).performClick();
		assertEquals("评论内容不能为空", lastToast());
		// Builds a string of 201 copies of one character; that length is refused as too long.
		text.setText(new String(new char[201]).replace('\0', '好'));
		comment.findViewById(R.id.comment_commit).performClick();
		assertEquals("评论内容太长", lastToast());
		// A space and a slash in the comment must survive the trip into the request URL; RulesTest
		// shows how values are encoded.
		text.setText("写得很好 / 赞");
		comment.findViewById(R.id.comment_commit).performClick();
		// A comment that is accepted closes the screen, and the success toast is checked only
		// after that.
		waitFor(() -> comment.isFinishing());
		assertEquals("提交评论成功", lastToast());
		Comment mine = new Comment();
		mine.setUserId(PreferenceManage.getString("user_id", ""));
		mine.setPageNum("1");
		mine.setPageSize("10");
		// Reads back the user's first page of comments straight from the service; the new comment
		// comes first.
		List<BaseVo> list = (List<BaseVo>) HttpFactory.downLoadVo(mine).get("db_data_result");
		assertEquals("写得很好 / 赞", ((Comment) list.get(0)).getCommentContent());
	}

	@Test
	public void readAloudOffersTheEngineThenSpeaksTheArticle() throws Exception {
		openIndex();
		final ResourceActivity article = openArticle("104");
		page(article);
		article.findViewById(R.id.resource_tts).performClick();
		// With no speech engine installed, the first click offers to install one, and accepting
		// starts a package install of language4.apk.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(article).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().getPath().endsWith("language4.apk"));

		PackageInfo engine = new PackageInfo();
		engine.packageName = "com.iflytek.tts";
		// Registers the engine's package with the shadow package manager, so a new article screen
		// finds it installed.
		shadowOf(article.getPackageManager()).installPackage(engine);
		final ResourceActivity again = openArticle("104");
		page(again);
		// a player that has read nothing yet is not reading
		assertFalse(new TtsImplByIflytek().isReading());
		again.findViewById(R.id.resource_tts).performClick();
		// The click first asks the engine to check its data by starting an activity for a result.
		Intent check = shadowOf(again).getNextStartedActivityForResult().intent;
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", check.getAction());
		// Result code 1 is TextToSpeech.Engine.CHECK_VOICE_DATA_PASS; passing it makes the screen
		// create its TextToSpeech.
		shadowOf(again).receiveResult(check, 1, null);
		waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// the engine reports that it is ready
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(shadowOf(tts).getLastSpokenText().contains("这是第 104 篇文章的正文"));
		// A second click while reading stops the speech.
		again.findViewById(R.id.resource_tts).performClick();
		assertTrue(shadowOf(tts).isStopped());
	}

	@Test
	public void subscribeChangesTheColumnsOfTheMainScreen() throws Exception {
		IndexActivity index = openIndex();
		index.findViewById(R.id.main_column_subscribe).performClick();
		final Subscribe subscribe = Robolectric.buildActivity(Subscribe.class, shadowOf(index).getNextStartedActivity())
				.setup().get();
		final ListView list = (ListView) subscribe.findViewById(R.id.sub_listview);
		// The backend offers three columns.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Clicking position 0 toggles the first column. With that change, back asks for
		// confirmation before saving.
		list.performItemClick(null, 0, 0);
		subscribe.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> subscribe.isFinishing());
		assertEquals("订阅成功", lastToast());
		assertEquals(IndexActivity.COLUMN_CHAGED, shadowOf(subscribe).getResultCode());
		// The result goes back to the main screen by hand, with the code and data Subscribe set.
		// The tabs then drop from three to two, starting at "政策".
		shadowOf(index).receiveResult(new Intent(index, Subscribe.class), IndexActivity.COLUMN_CHAGED,
				shadowOf(subscribe).getResultIntent());
		RadioGroup tabs = (RadioGroup) index.findViewById(R.id.center_rGp_title);
		assertEquals(2, tabs.getChildCount());
		assertEquals("政策", ((TextView) tabs.getChildAt(0)).getText().toString());
		// the first tab of the new columns is the checked one
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());

		// Built without an intent, the screen again lists the three columns. Clicking positions 1
		// and 2 deselects the two left subscribed, so back refuses with "subscribe at least one
		// column".
		final Subscribe none = Robolectric.buildActivity(Subscribe.class).setup().get();
		final ListView list2 = (ListView) none.findViewById(R.id.sub_listview);
		waitFor(() -> list2.getAdapter().getCount() == 3);
		list2.performItemClick(null, 1, 0);
		list2.performItemClick(null, 2, 0);
		none.onBackPressed();
		assertEquals("至少订阅一个栏目！", lastToast());
	}

	@Test
	public void updateCheckOffersAHigherVersionOnly() throws Exception {
		// the app is 1.0; a version with one more segment is higher too
		Backend.start().setApkVersion("1.0.1");
		try {
			openIndex();
			// Login's progress dialog is not the offer
			ShadowAlertDialog.reset();
			runStartedServices();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			// Accepting the offer opens the downloaded sauce2ylds.apk with ACTION_VIEW.
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertTrue(install[0].getData().getPath().endsWith("sauce2ylds.apk"));
			// an equal or a lower version offers nothing
			for (String version : new String[] { "1.0", "0.9" }) {
				Backend.start().setApkVersion(version);
				ShadowAlertDialog.reset();
				final UpdateAppService service = Robolectric.buildService(UpdateAppService.class).create().get();
				// For an equal version (1.0) or a lower one (0.9), the service stops itself
				// without any dialog.
				waitFor(() -> shadowOf(service).isStoppedBySelf());
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
			}
		} finally {
			// Restores the backend's version so later tests see 1.0 again.
			Backend.start().setApkVersion("1.0");
		}
	}

	@Test
	public void coversAndLogosLoadFromTheServer() throws Exception {
		IndexActivity index = openIndex();
		// Child 1 is the first article row, because child 0 is the header. The wait passes once a
		// 64-pixel-wide bitmap from the server has replaced the placeholder.
		final ImageView cover = (ImageView) rows(index, 0).getChildAt(1).findViewById(R.id.column_imageView);
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 64);
		final Subscribe subscribe = Robolectric.buildActivity(Subscribe.class).setup().get();
		final ListView list = (ListView) subscribe.findViewById(R.id.sub_listview);
		waitFor(() -> list.getChildCount() == 3);
		// Each subscribable column row gets its logo the same way, again a 64-pixel-wide bitmap.
		final ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.subscribe_imageView);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
	}
}
