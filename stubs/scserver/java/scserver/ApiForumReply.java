// Stand-in: the reply endpoints of the app's back-end (user/forumpost, user/activitypost,
// property/propqapost, posted by DYGeneralReplyView); part of the replacement started by SCServer
// (spec: api-G1.md §5). The threads and activities replied to are the beans other endpoints store.
package scserver;

import java.util.Date;

import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCForumPostBaseInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCPropertyQABaseInfo;
import com.brasarel.bean.SCPropertyQAPostInfo;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.bean.SCUserActivityPostInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.util.GeneralUtil;

public class ApiForumReply
{
	public static void register()
	{
		SCServer.route("POST", "user/forumpost", ApiForumReply::forumPost);
		SCServer.route("POST", "user/activitypost", ApiForumReply::activityPost);
		SCServer.route("POST", "property/propqapost", ApiForumReply::qaPost);
	}

	// 表单：commuid userid keyid content；回复人和内容有误时返回错误码，否则 null
	private static String check(Req r, Object key)
	{
		if (ApiProperty.formUser(r) == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (key == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (GeneralUtil.IsEmptyString(r.text("content")))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CONTENT);
		return null;
	}

	// 新回复的公共字段
	private static <T> T post(T p, Req r)
	{
		SCUserBaseInfo user = ApiProperty.formUser(r);
		Store.set(p, "postID", Store.nextId());
		Store.set(p, "authorID", user.getUserid());
		Store.set(p, "authorAlias", user.getAlias());
		Store.set(p, "authorGender", user.getGender());
		Store.set(p, "authorHeadAddr", user.getHeadPath());
		Store.set(p, "postContent", r.text("content"));
		Store.set(p, "pubDate", new Date());
		Store.set(p, "isFirst", 0);
		Store.set(p, "postDeleted", 0);
		return Store.add(p);
	}

	// POST user/forumpost
	static String forumPost(Req r)
	{
		SCForumThreadBaseInfo thread = Store.find(SCForumThreadBaseInfo.class, "threadID", r.lng("keyid", 0));
		String strErr = check(r, thread);
		if (strErr != null)
			return strErr;
		SCForumPostBaseInfo p = new SCForumPostBaseInfo();
		p.setThreadID(thread.getThreadID());
		post(p, r);
		thread.setPostCount(ApiProperty.nz(thread.getPostCount()) + 1);
		thread.setLastPostDate(p.getPubDate());
		return Wire.ok(p);
	}

	// POST user/activitypost
	static String activityPost(Req r)
	{
		SCUserActivityBaseInfo activity = Store.find(SCUserActivityBaseInfo.class, "activityID", r.lng("keyid", 0));
		String strErr = check(r, activity);
		if (strErr != null)
			return strErr;
		SCUserActivityPostInfo p = new SCUserActivityPostInfo();
		p.setActivityID(activity.getActivityID());
		post(p, r);
		activity.setPostCount(ApiProperty.nz(activity.getPostCount()) + 1);
		activity.setLastPostDate(p.getPubDate());
		return Wire.ok(p);
	}

	// POST property/propqapost
	static String qaPost(Req r)
	{
		SCPropertyQABaseInfo qa = Store.find(SCPropertyQABaseInfo.class, "qaID", r.lng("keyid", 0));
		String strErr = check(r, qa);
		if (strErr != null)
			return strErr;
		SCPropertyQAPostInfo p = new SCPropertyQAPostInfo();
		p.setQaID(qa.getQaID());
		post(p, r);
		ApiProperty.fillQA(qa);
		qa.setLastPostDate(p.getPubDate());
		return Wire.ok(p);
	}
}
