/*
 * Drives the notice screens under Robolectric while calling the notice service over HTTP for setup
 * and checks. It covers reading notices, reviewing and approving a pending one, and publishing
 * with field validation. The static helpers do three jobs: addNotice posts a notice straight to
 * the service for review, pendingId and reviewList find its id, and find waits for a title to
 * appear as a laid-out row. Which account signs in, a new user, REVIEWER or MANAGER, decides
 * whether the layout_im_notice_setting entry is shown. The review test also runs a separate XMPP
 * client to receive the announcement that approval sends.
 */
package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hp.pfm.sauce2ylds.activitys.NoticeCheckDetailActivity;
import com.hp.pfm.sauce2ylds.activitys.NoticeCheckListActivity;
import com.hp.pfm.sauce2ylds.activitys.NoticeDetailActivity;
import com.hp.pfm.sauce2ylds.activitys.NoticeListActivity;
import com.hp.pfm.sauce2ylds.activitys.NoticePublicActivity;
import com.hp.pfm.sauce2ylds.im.manager.SystemNoticeManager;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Notice;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoticesTest extends AppTestSupport {

	/** Position of the notice with this title once the list shows it. */
	static int find(final ListView list, final String title) throws Exception {
		// The index sits in a one-element array because the lambda may only capture effectively
		// final locals.
		final int[] found = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (title.equals(((Notice) list.getAdapter().getItem(i)).getNoticeTitle())) {
					found[0] = i;
					// A match in the adapter is not enough: the row must also exist as a child
					// view, since callers fetch it with getChildAt.
					return list.getChildCount() > i;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Publishes a notice for review, as the publish screen does. */
	static void addNotice(String title) throws Exception {
		// The title is URL-encoded so that non-ASCII text survives in the path. The stream is
		// opened only to send the request and is closed unread.
		InputStream in = new URL("http://203.0.113.10/edibleOil.ui/services/NoticeService/addNotice/"
				+ URLEncoder.encode(title, "UTF-8") + "/summary/content/84/1").openStream();
		in.close();
	}

	/**
	 * Returns null if no notice among the first hundred on the review list has this title.
	 */
	static String pendingId(String title) throws Exception {
		for (BaseVo vo : reviewList()) {
			if (title.equals(((Notice) vo).getNoticeTitle())) {
				return ((Notice) vo).getNoticeId();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static List<BaseVo> reviewList() throws Exception {
		Notice vo = new Notice();
		vo.setDownLoadUrl("http://203.0.113.10/edibleOil.ui/services/NoticeService/selectNotice/{companyId}/{pageNum}/{pageSize}");
		vo.setPageNum("1");
		// Only page 1 with 100 rows is requested, so a pending notice beyond the first hundred is
		// not found.
		vo.setPageSize("100");
		return (List<BaseVo>) HttpFactory.downLoadVo(vo).get("db_data_result");
	}

	@Test
	public void noticesOpenTurnGreyReloadAndAreMarkedReadOnLeaving() throws Exception {
		signIn(newPhone(), "secret1");
		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		int position = find(list, "系统维护通知");
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one; e.g. position 5 with first visible 2 is child 3.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, 0);
		// The title turns grey as soon as it is clicked, before the detail screen is built.
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.collection_title)).getCurrentTextColor());
		Intent detail = shadowOf(notices).getNextStartedActivity();
		final Activity opened = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
		final WebView web = (WebView) opened.findViewById(R.id.notice_detail_webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The notice body reaches the WebView as HTML loaded with a base URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本周六晚进行系统维护"));
		// as the page renders, each of its two pictures gets an element of its own
		shadowOf(web).getWebViewClient().onLoadResource(web, "file:///upload/a.png");
		// The URL loaded before the picture is handled is remembered, so the wait ends only once a
		// newer URL has been loaded.
		final String placeholder = shadowOf(web).getLastLoadedUrl();
		waitFor(() -> !placeholder.equals(shadowOf(web).getLastLoadedUrl()));
		String first = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onLoadResource(web, "file:///upload/b.png");
		final String placeholder2 = shadowOf(web).getLastLoadedUrl();
		waitFor(() -> !placeholder2.equals(shadowOf(web).getLastLoadedUrl()));
		String second = shadowOf(web).getLastLoadedUrl();
		// Only the part before "', '" is compared; it must differ between the two pictures.
		assertNotEquals(first.substring(0, first.indexOf("', '")), second.substring(0, second.indexOf("', '")));

		// A fresh list activity still shows the notice grey, so its read state outlives the first
		// screen.
		NoticeListActivity again = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.notice_listview);
		int read = find(list2, "系统维护通知");
		View readRow = list2.getChildAt(read - list2.getFirstVisiblePosition());
		assertEquals(Color.GRAY, ((TextView) readRow.findViewById(R.id.collection_title)).getCurrentTextColor());
		String title = "新公告" + System.nanoTime();
		addNotice(title);
		// The notice is approved through checkNotice, and the broadcast that follows makes the
		// open list reload and show it.
		new URL("http://203.0.113.10/edibleOil.ui/services/NoticeService/checkNotice/" + pendingId(title)).openStream().close();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("roster.newnotification"));
		find(list2, title);
		assertTrue(SystemNoticeManager.getInstance(again).getUnReadNoticeCount() > 0);
		// Leaving the list brings the unread count from above zero down to 0.
		again.onBackPressed();
		assertEquals(0, (int) SystemNoticeManager.getInstance(again).getUnReadNoticeCount());
	}

	@Test
	public void reviewApprovesANoticeAndAnnouncesIt() throws Exception {
		String listener = newPhone();
		registerAccount(listener, "secret1");
		XMPPConnection client = xmppClient(listener, "secret1");
		// The collector is created before approval so that the announcement cannot arrive unseen.
		PacketCollector announcements = client.createPacketCollector(new FromContainsFilter("gonggaotuisong@localhost"));
		signIn(REVIEWER, REVIEWER_PASSWORD);
		String title = "待审公告" + System.nanoTime();
		addNotice(title);
		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		// For the reviewer the setting entry on the notice list is visible and opens the review
		// list, where the same entry is hidden.
		assertEquals(View.VISIBLE, notices.findViewById(R.id.layout_im_notice_setting).getVisibility());
		notices.findViewById(R.id.layout_im_notice_setting).performClick();
		NoticeCheckListActivity review = Robolectric.buildActivity(NoticeCheckListActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, review.findViewById(R.id.layout_im_notice_setting).getVisibility());
		ListView list = (ListView) review.findViewById(R.id.notice_listview);
		int position = find(list, title);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// A pending row shows its check-status icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_check_statues).getVisibility());
		list.performItemClick(row, position, 0);
		final NoticeCheckDetailActivity check = Robolectric.buildActivity(NoticeCheckDetailActivity.class,
				shadowOf(review).getNextStartedActivity()).setup().get();
		// The check screen is prefilled with the notice's title.
		assertEquals(title, ((EditText) check.findViewById(R.id.et_im_notice_create_title)).getText().toString());
		check.findViewById(R.id.btn_im_notice_submit).performClick();
		waitFor(() -> check.isFinishing());
		assertEquals("审核通过", lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		Notice approved = new Notice();
		// After approval the title is looked for on the user-side list, page 1 with 100 rows.
		approved.setUserId("1");
		approved.setPageNum("1");
		approved.setPageSize("100");
		boolean listed = false;
		for (Object vo : (List<?>) HttpFactory.downLoadVo(approved).get("db_data_result")) {
			// The OR keeps listed true once any row matches.
			listed |= title.equals(((Notice) vo).getNoticeTitle());
		}
		assertTrue(listed);
		Message announcement = (Message) announcements.nextResult(10000);
		assertNotNull(announcement);
		// The announcement body is JSON whose "content" equals the URL-encoded title.
		assertEquals(URLEncoder.encode(title, "UTF-8"), new org.json.JSONObject(announcement.getBody()).getString("content"));
		client.disconnect();
	}

	/**
	 * Fills title, summary and content, clicks submit and returns the latest toast, which is the
	 * validation message whenever a field is refused.
	 */
	private static String publish(NoticePublicActivity screen, String title, String summary, String content) {
		((EditText) screen.findViewById(R.id.et_im_notice_create_title)).setText(title);
		((EditText) screen.findViewById(R.id.et_im_notice_create_summarize)).setText(summary);
		((EditText) screen.findViewById(R.id.et_im_notice_create_content)).setText(content);
		screen.findViewById(R.id.btn_im_notice_submit).performClick();
		return lastToast();
	}

	@Test
	public void publishChecksTheFieldsAndTheReviewListReloads() throws Exception {
		signIn(MANAGER, MANAGER_PASSWORD);
		NoticeCheckListActivity review = Robolectric.buildActivity(NoticeCheckListActivity.class).setup().get();
		// For the manager the entry on the review list is visible and opens the publish screen.
		assertEquals(View.VISIBLE, review.findViewById(R.id.layout_im_notice_setting).getVisibility());
		review.findViewById(R.id.layout_im_notice_setting).performClick();
		Intent publishIntent = shadowOf(review).getNextStartedActivity();
		final NoticePublicActivity screen = Robolectric.buildActivity(NoticePublicActivity.class, publishIntent).setup().get();
		// 31 characters is one past the 30-character title limit, just as 501 is one past the
		// 500-character content limit below.
		String longText = new String(new char[31]).replace('\0', '字');
		// Each call breaks one field and leaves the others valid, so each expected toast belongs
		// to a single check.
		assertEquals("公告标题不能为空！", publish(screen, "", "s", "c"));
		assertEquals("公告标题不能多余30个字！", publish(screen, longText, "s", "c"));
		assertEquals("公告概括不能为空！", publish(screen, "t", "", "c"));
		assertEquals("公告内容不能多余500个字！", publish(screen, "t", "s", new String(new char[501]).replace('\0', '字')));
		String title = "发布" + System.nanoTime();
		publish(screen, title, "概括", "内容");
		waitFor(() -> screen.isFinishing());
		assertEquals("发布成功", lastToast());
		// The publish result is handed back to the review screen with the intent it started, so
		// its list reloads and shows the new title.
		shadowOf(review).receiveResult(publishIntent, shadowOf(screen).getResultCode(), null);
		find((ListView) review.findViewById(R.id.notice_listview), title);
	}
}
