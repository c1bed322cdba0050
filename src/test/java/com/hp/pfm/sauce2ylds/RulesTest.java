/*
 * Checks the helpers that requests and screens rely on. Request URLs are built from value objects.
 * JSON and XML answers become lists of records, and a failed request gives "-1". Values stored in
 * the cache come back as stored, and chat message bodies and jids are wrapped and unwrapped.
 */
package com.hp.pfm.sauce2ylds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.pfm.sauce2ylds.database.DataBaseFactory;
import com.hp.pfm.sauce2ylds.im.utils.StringUtil;
import com.hp.pfm.sauce2ylds.network.HttpFactory;
import com.hp.pfm.sauce2ylds.network.ParseTools;
import com.hp.pfm.sauce2ylds.utils.DateUtils;
import com.hp.pfm.sauce2ylds.vo.BaseVo;
import com.hp.pfm.sauce2ylds.vo.Comment;
import com.hp.pfm.sauce2ylds.vo.Notice;
import com.hp.pfm.sauce2ylds.vo.ResourceContent;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The rules that the jobs rest on: request URLs, answers, failures, the cache and message bodies. */
public class RulesTest extends AppTestSupport {

	@Test
	public void requestUrlsEncodeEachValueAndLeaveMissingOnesEmpty() {
		Comment comment = new Comment();
		comment.setUserId("7");
		comment.setResourceId("101");
		comment.setCommentContent("好 a/b&c");
		// Each value is form-encoded on its own: a space becomes +, / becomes %2F, & becomes %26,
		// and 好 becomes its UTF-8 bytes in percent form.
		assertEquals(BaseVo.ROOT_URL + "CommentService/addCommentInfo/7/101/%E5%A5%BD+a%2Fb%26c",
				ParseTools.getUrl(comment, "upLoadUrl"));
		Comment list = new Comment();
		list.setPageSize("10");
		// Unset fields leave their path segments empty: user id and page number are missing, which
		// gives "///10".
		assertEquals(BaseVo.ROOT_URL + "CommentService/getCommentInfoListPage///10",
				ParseTools.getRequestUrl(list));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void answersFillNewRecordsFromOneRecordAnArrayOrXml() throws Exception {
		// A single data object yields a one-record list. Its IS key fills the read status, and
		// CREATETIME is parsed into a date that formats back to the same text.
		Map<String, Object> one = ParseTools.parseJson(new Notice(), new JSONObject(
				"{\"result\":\"0\",\"data\":{\"NOTICEID\":\"5\",\"CREATETIME\":\"2026-11-20 10:00:00\",\"COMPANYID\":\"84\",\"IS\":\"1\"}}"));
		assertEquals("0", one.get("result_value"));
		Notice notice = (Notice) ((List<BaseVo>) one.get("result_data")).get(0);
		assertEquals("5", notice.getNoticeId());
		assertEquals("1", notice.getReadStatus());
		assertEquals("2026-11-20 10:00:00", DateUtils.getTime(notice.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		Map<String, Object> many = ParseTools.parseJson(new ResourceContent(),
				new JSONObject("{\"result\":\"0\",\"data\":[{\"RESOURCEID\":\"1\"},{\"RESOURCEID\":\"2\"}]}"));
		assertEquals(2, ((List<BaseVo>) many.get("result_data")).size());
		// An answer without data still gives an empty list, never null.
		Map<String, Object> none = ParseTools.parseJson(new Notice(), new JSONObject("{\"result\":\"-1\"}"));
		assertEquals(0, ((List<BaseVo>) none.get("result_data")).size());
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		// Each data element becomes one record, in document order, so index 1 holds the second
		// one.
		parser.setInput(new StringReader("<root><result>1</result><data><NOTICEID>8</NOTICEID></data>"
				+ "<data><NOTICEID>9</NOTICEID></data></root>"));
		Map<String, Object> xml = ParseTools.parseXml(new Notice(), parser);
		assertEquals("1", xml.get("result_value"));
		assertEquals("9", ((Notice) ((List<BaseVo>) xml.get("result_data")).get(1)).getNoticeId());
	}

	@Test
	public void aFailedRequestAnswersMinusOneWithNoData() {
		ResourceContent unknown = new ResourceContent();
		unknown.setDownLoadUrl("http://203.0.113.10/edibleOil.ui/services/NoSuchService/{resourceId}");
		unknown.setResourceId("1");
		// The unknown service makes the request fail, and downLoadVo reports "-1" with no data
		// list.
		Map<String, Object> result = HttpFactory.downLoadVo(unknown);
		assertEquals("-1", result.get("db_action_result"));
		assertNull(result.get("db_data_result"));
	}

	@Test
	public void theCacheGivesBackTheTextItStored() {
		DataBaseFactory cache = new DataBaseFactory(RuntimeEnvironment.getApplication());
		Notice notice = new Notice();
		notice.setNoticeId("1");
		// A title of digits with leading zeros comes back as the same text, not as a number.
		notice.setNoticeTitle("007");
		cache.insertVO(notice);
		Notice query = new Notice();
		query.setNoticeId("1");
		assertEquals("007", ((Notice) cache.select(query).get(0)).getNoticeTitle());
	}

	@Test
	public void messageBodiesAndJids() {
		String body = StringUtil.dataTojson("你好 & [微笑]", "text");
		// The content is stored URL-encoded, so decoding it restores the original text, & and the
		// bracketed tag included.
		assertEquals("你好 & [微笑]", java.net.URLDecoder.decode(StringUtil.getDataContent(body)));
		assertEquals("", StringUtil.getDataSender(body));
		// A body that is not wrapped is returned as it is.
		assertEquals("plain text", StringUtil.getDataContent("plain text"));
		// addPtserver appends @localhost only when no domain is present; removePtserver drops both
		// the domain and the resource.
		assertEquals("a@localhost", StringUtil.addPtserver("a"));
		assertEquals("a@host", StringUtil.addPtserver("a@host"));
		assertEquals("a", StringUtil.removePtserver("a@localhost/Smack"));
		assertTrue(StringUtil.empty(null));
	}
}
