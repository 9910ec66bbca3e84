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
		SCServer.route("POST", "user/forumpost", r -> reply(r, SCForumThreadBaseInfo.class, "threadID", new SCForumPostBaseInfo()));
		SCServer.route("POST", "user/activitypost", r -> reply(r, SCUserActivityBaseInfo.class, "activityID", new SCUserActivityPostInfo()));
		SCServer.route("POST", "property/propqapost", r -> reply(r, SCPropertyQABaseInfo.class, "qaID", new SCPropertyQAPostInfo()));
	}

	// 表单：commuid userid keyid content；keyid 为所回复的帖子/活动/问题（clazz 的 strKeyField），
	// 回复 p 记下它，它的回复数和最后回复时间随之更新
	private static String reply(Req r, Class<?> clazz, String strKeyField, Object p)
	{
		SCUserBaseInfo user = ApiProperty.formUser(r);
		Object key = Store.find(clazz, strKeyField, r.lng("keyid", 0));
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		if (key == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (GeneralUtil.IsEmptyString(r.text("content")))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CONTENT);
		long nKeyID = (Long)Store.get(key, strKeyField);
		Store.set(p, strKeyField, nKeyID);
		ApiNeighbour.newPost(p, user, r.text("content"), new Date(), 0);
		Store.set(key, "postCount", ApiNeighbour.replyCount(p.getClass(), strKeyField, nKeyID));
		Store.set(key, "lastPostDate", Store.get(p, "pubDate"));
		return Wire.ok(p);
	}
}
