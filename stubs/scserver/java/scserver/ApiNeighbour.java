// Stand-in: the neighbourhood endpoints of the app's back-end (/scserver/user/...): latest info, forum
// threads and posts, praise, used market, user activities and applying; part of the replacement started
// by SCServer (spec: api-G3.md). Replies (forumpost/activitypost), praisers, applicants, picture lists
// and image upload are in ApiForumReply / ApiProperty / ApiCommu / ApiUser; they share the beans stored
// here and the Store's attachments ("forum", "market", "activity") and operators ("forumpraise",
// "activityapply").
package scserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCForumPostBaseInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCNeighbourLatestInfo;
import com.brasarel.bean.SCOperatorInfo;
import com.brasarel.bean.SCUsedMarketBaseInfo;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.bean.SCUserActivityPostInfo;
import com.brasarel.bean.SCUserBaseInfo;

import static scserver.Store.ms;
import static scserver.Store.nz;

public class ApiNeighbour
{
	public static final int PERPAGE = SCCommonParam.COMMON_PARAM_THREADCOUNT_PERPAGE;
	// 最新动态条数
	public static final int LATEST_COUNT = 20;

	public static void register()
	{
		SCServer.route("GET", "user/neighbourlatest", ApiNeighbour::latest);
		// 论坛
		SCServer.route("GET", "user/forumthread", ApiNeighbour::thread);
		SCServer.route("GET", "user/forumthreads", r -> threads(r, false));
		SCServer.route("GET", "user/myforumthreads", r -> threads(r, true));
		SCServer.route("PUT", "user/praiseforum", r -> ApiProperty.praise(r, findThread(r.argLong(0)), "forumpraise"));
		SCServer.route("GET", "user/forumposts", ApiNeighbour::forumPosts);
		SCServer.route("POST", "user/forumthread", ApiNeighbour::newThread);
		// 二手市场
		SCServer.route("GET", "user/market", ApiNeighbour::market);
		SCServer.route("GET", "user/markets", r -> markets(r, false));
		SCServer.route("GET", "user/mymarkets", r -> markets(r, true));
		SCServer.route("PUT", "user/closemarket", ApiNeighbour::closeMarket);
		SCServer.route("PUT", "user/increasemarketopen", r -> countMarket(r, false));
		SCServer.route("PUT", "user/increasemarketcall", r -> countMarket(r, true));
		SCServer.route("POST", "user/market", ApiNeighbour::newMarket);
		// 用户活动
		SCServer.route("GET", "user/activity", ApiNeighbour::activity);
		SCServer.route("GET", "user/activities", r -> activities(r, false));
		SCServer.route("GET", "user/myactivities", r -> activities(r, true));
		SCServer.route("PUT", "user/applyactivity", ApiNeighbour::applyActivity);
		SCServer.route("GET", "user/activityposts", ApiNeighbour::activityPosts);
		SCServer.route("POST", "user/activity", ApiNeighbour::newActivity);
	}

	// 作者的昵称、性别、头像取自用户表
	static void fillAuthor(Object bean, Long nAuthorID)
	{
		SCUserBaseInfo user = nAuthorID == null ? null : Store.user(nAuthorID);
		if (user == null)
			return;
		Store.set(bean, "authorAlias", user.getAlias());
		Store.set(bean, "authorHeadAddr", user.getHeadPath());
		Store.setIf(bean, "authorGender", user.getGender());
	}

	// 新帖的首帖/回复（isFirst=1 为楼主）
	static <T> T newPost(T p, SCUserBaseInfo user, String strContent, Date date, int nFirst)
	{
		Store.set(p, "postID", Store.nextId());
		Store.set(p, "authorID", user.getUserid());
		fillAuthor(p, user.getUserid());
		Store.set(p, "postContent", strContent);
		Store.set(p, "pubDate", date);
		Store.set(p, "isFirst", nFirst);
		Store.set(p, "postDeleted", 0);
		return Store.add(p);
	}

	// 帖子列表：楼主在前，其余按发表时间
	private static <T> String posts(List<T> list, Class<T> clazz, int nPage)
	{
		List<T> listShow = new ArrayList<T>();
		for (T p : list)
		{
			if (nz((Integer)Store.get(p, "postDeleted")) == 0)
			{
				fillAuthor(p, (Long)Store.get(p, "authorID"));
				listShow.add(p);
			}
		}
		listShow.sort(Comparator.comparing((T p) -> nz((Integer)Store.get(p, "isFirst")) == 1 ? 0 : 1)
				.thenComparing(p -> ms((Date)Store.get(p, "pubDate"))));
		return Wire.list(clazz, Store.page(listShow, nPage, SCCommonParam.COMMON_PARAM_POSTCOUNT_PERPAGE));
	}

	static int replyCount(Class<?> clazz, String strKey, long nKeyID)
	{
		int nCount = 0;
		for (Object p : Store.where(clazz, strKey, nKeyID))
			if (nz((Integer)Store.get(p, "isFirst")) != 1 && nz((Integer)Store.get(p, "postDeleted")) == 0)
				nCount++;
		return nCount;
	}

	// ---------------------------------------------------------------- 论坛

	static SCForumThreadBaseInfo fillThread(SCForumThreadBaseInfo t, long nUserID)
	{
		fillAuthor(t, t.getAuthorID());
		Store.fillOperators(t, "forumpraise", t.getThreadID(), "praised", "UserHeadAddr", "mePraised", nUserID);
		t.setPostCount(replyCount(SCForumPostBaseInfo.class, "threadID", t.getThreadID()));
		t.setOpenCount(nz(t.getOpenCount()));
		if (t.getLastPostDate() == null)
			t.setLastPostDate(t.getPubDate());
		Store.fillAttachs(t, "forum", t.getThreadID(), "pic");
		return t;
	}

	private static SCForumThreadBaseInfo findThread(long nThreadID)
	{
		SCForumThreadBaseInfo t = Store.find(SCForumThreadBaseInfo.class, "threadID", nThreadID);
		return t == null || nz(t.getIsDeleted()) != 0 ? null : t;
	}

	// user/forumthread/{threadID}/{userID}
	static String thread(Req r)
	{
		SCForumThreadBaseInfo t = findThread(r.argLong(0));
		return t == null ? Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO) : Wire.ok(fillThread(t, r.argLong(1)));
	}

	// user/forumthreads/{commuID}/{userID}/{page}，user/myforumthreads/...：我的为 userID 发表的帖子
	static String threads(Req r, boolean bMine)
	{
		long nUserID = r.argLong(1);
		List<SCForumThreadBaseInfo> list = new ArrayList<SCForumThreadBaseInfo>();
		for (SCForumThreadBaseInfo t : Store.all(SCForumThreadBaseInfo.class))
		{
			if (nz(t.getIsDeleted()) != 0)
				continue;
			if (bMine ? Store.same(t.getAuthorID(), nUserID) : Store.same(t.getCommuID(), r.argLong(0)))
				list.add(fillThread(t, nUserID));
		}
		list.sort(Comparator.comparing((SCForumThreadBaseInfo t) -> ms(t.getLastPostDate())).reversed());
		return Wire.list(SCForumThreadBaseInfo.class, Store.page(list, r.argInt(2), PERPAGE));
	}

	// user/forumposts/{threadID}/{page}：第0页计一次打开
	static String forumPosts(Req r)
	{
		SCForumThreadBaseInfo t = findThread(r.argLong(0));
		if (t == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (r.argInt(1) == 0)
			t.setOpenCount(nz(t.getOpenCount()) + 1);
		return posts(Store.where(SCForumPostBaseInfo.class, "threadID", t.getThreadID()), SCForumPostBaseInfo.class, r.argInt(1));
	}

	// POST user/forumthread：commuid userid subject content atta{n}addr/width/height
	static String newThread(Req r)
	{
		SCUserBaseInfo user = ApiProperty.formUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		String strSubject = r.text("subject"), strContent = r.text("content");
		if ((strSubject == null || strSubject.trim().isEmpty()) && (strContent == null || strContent.trim().isEmpty()))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CONTENT);
		SCForumThreadBaseInfo t = new SCForumThreadBaseInfo();
		t.setThreadID(Store.nextId());
		t.setCommuID(r.lng("commuid", 0));
		t.setThreadType(0);
		t.setAuthorID(user.getUserid());
		t.setSubject(strSubject == null ? "" : strSubject);
		t.setContent(strContent == null ? "" : strContent);
		t.setPubDate(new Date());
		t.setLastPostDate(t.getPubDate());
		t.setIsClosed(0);
		t.setIsDeleted(0);
		t.setOpenCount(0);
		t.setLevel(0);
		Store.addAttachs("forum", t.getThreadID(), r);
		newPost(new SCForumPostBaseInfo(), user, t.getContent(), t.getPubDate(), 1).setThreadID(t.getThreadID());
		Store.add(fillThread(t, user.getUserid()));
		return Wire.code(1);
	}

	// ---------------------------------------------------------------- 二手市场

	// 物品类别名（commu/allusedmarketgoodstypes 的类别表）
	private static String goodsTypeName(Integer nType)
	{
		for (Object o : Store.rows("SCGeneralTypeInfo:goods"))
			if (Store.same(Store.get(o, "typeID"), nType))
				return (String)Store.get(o, "typeName");
		return null;
	}

	static SCUsedMarketBaseInfo fillMarket(SCUsedMarketBaseInfo m)
	{
		fillAuthor(m, m.getAuthorID());
		m.setGoodsTypeDesc(goodsTypeName(m.getGoodsType()));
		m.setIsClosed(nz(m.getIsClosed()));
		m.setOpenCount(nz(m.getOpenCount()));
		m.setCallCount(nz(m.getCallCount()));
		Store.fillAttachs(m, "market", m.getInfoID(), "pic");
		return m;
	}

	private static SCUsedMarketBaseInfo findMarket(long nInfoID)
	{
		SCUsedMarketBaseInfo m = Store.find(SCUsedMarketBaseInfo.class, "infoID", nInfoID);
		return m == null || nz(m.getIsDeleted()) != 0 ? null : m;
	}

	// user/market/{infoID}
	static String market(Req r)
	{
		SCUsedMarketBaseInfo m = findMarket(r.argLong(0));
		return m == null ? Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO) : Wire.ok(fillMarket(m));
	}

	// user/markets/{commuID}/{goodsType}/{orderType}/{page}：未关闭的；
	// user/mymarkets/{commuID}/{userID}/{goodsType}/{orderType}/{page}：userID 发布的（含已关闭）
	static String markets(Req r, boolean bMine)
	{
		int nArg = bMine ? 2 : 1;
		int nGoodsType = r.argInt(nArg), nOrder = r.argInt(nArg + 1);
		List<SCUsedMarketBaseInfo> list = new ArrayList<SCUsedMarketBaseInfo>();
		for (SCUsedMarketBaseInfo m : Store.all(SCUsedMarketBaseInfo.class))
		{
			if (nz(m.getIsDeleted()) != 0 || (nGoodsType > 0 && !Store.same(m.getGoodsType(), nGoodsType)))
				continue;
			if (bMine ? Store.same(m.getAuthorID(), r.argLong(1)) : (Store.same(m.getCommuID(), r.argLong(0)) && nz(m.getIsClosed()) == 0))
				list.add(fillMarket(m));
		}
		Comparator<SCUsedMarketBaseInfo> cmpDate = Comparator.comparing((SCUsedMarketBaseInfo m) -> ms(m.getPubDate())).reversed();
		if (nOrder == SCUsedMarketBaseInfo.USEDMARKET_ORDER_TYPE_CALL_HOT)
			list.sort(Comparator.comparing((SCUsedMarketBaseInfo m) -> -m.getCallCount()).thenComparing(cmpDate));
		else if (nOrder == SCUsedMarketBaseInfo.USEDMARKET_ORDER_TYPE_OPEN_HOT)
			list.sort(Comparator.comparing((SCUsedMarketBaseInfo m) -> -m.getOpenCount()).thenComparing(cmpDate));
		else
			list.sort(cmpDate);
		return Wire.list(SCUsedMarketBaseInfo.class, Store.page(list, r.argInt(nArg + 2), PERPAGE));
	}

	// PUT user/closemarket/{infoID}：只有发布者（会话用户）可关闭
	static String closeMarket(Req r)
	{
		SCUsedMarketBaseInfo m = findMarket(r.argLong(0));
		Long nUserID = r.sessionUser();
		if (nUserID == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOT_LOGIN);
		if (m == null || !Store.same(m.getAuthorID(), nUserID))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CLOSETHREAD);
		m.setIsClosed(1);
		return Wire.val("bigint", m.getInfoID());
	}

	// PUT user/increasemarketopen/{infoID}，user/increasemarketcall/{infoID}
	static String countMarket(Req r, boolean bCall)
	{
		SCUsedMarketBaseInfo m = findMarket(r.argLong(0));
		if (m == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (bCall)
			m.setCallCount(nz(m.getCallCount()) + 1);
		else
			m.setOpenCount(nz(m.getOpenCount()) + 1);
		return Wire.code(1);
	}

	// POST user/market：commuid userid goodstype goodsprice contactphone goodsdesc atta{n}...
	static String newMarket(Req r)
	{
		SCUserBaseInfo user = ApiProperty.formUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		String strDesc = r.text("goodsdesc");
		if (strDesc == null || strDesc.trim().isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CONTENT);
		SCUsedMarketBaseInfo m = new SCUsedMarketBaseInfo();
		m.setInfoID(Store.nextId());
		m.setCommuID(r.lng("commuid", 0));
		m.setAuthorID(user.getUserid());
		m.setPubDate(new Date());
		m.setGoodsDesc(strDesc);
		m.setGoodsPrice(r.str("goodsprice") == null ? "" : r.str("goodsprice"));
		m.setContactPhone(r.str("contactphone"));
		m.setGoodsType(r.num("goodstype", 0));
		m.setIsDeleted(0);
		m.setLevel(0);
		Store.addAttachs("market", m.getInfoID(), r);
		Store.add(fillMarket(m));
		return Wire.code(1);
	}

	// ---------------------------------------------------------------- 用户活动

	static SCUserActivityBaseInfo fillActivity(SCUserActivityBaseInfo a, long nUserID)
	{
		fillAuthor(a, a.getAuthorID());
		Store.fillOperators(a, "activityapply", a.getActivityID(), "apply", "UserHeadAddr", "meApplied", nUserID);
		a.setPostCount(replyCount(SCUserActivityPostInfo.class, "activityID", a.getActivityID()));
		a.setOpenCount(nz(a.getOpenCount()));
		a.setIsClosed(nz(a.getIsClosed()));
		if (a.getLastPostDate() == null)
			a.setLastPostDate(a.getPubDate());
		Store.fillAttachs(a, "activity", a.getActivityID(), "pic");
		return a;
	}

	private static SCUserActivityBaseInfo findActivity(long nActivityID)
	{
		SCUserActivityBaseInfo a = Store.find(SCUserActivityBaseInfo.class, "activityID", nActivityID);
		return a == null || nz(a.getIsDeleted()) != 0 ? null : a;
	}

	// user/activity/{activityID}/{userID}
	static String activity(Req r)
	{
		SCUserActivityBaseInfo a = findActivity(r.argLong(0));
		return a == null ? Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO) : Wire.ok(fillActivity(a, r.argLong(1)));
	}

	// user/activities/{commuID}/{userID}/{ownForum}/{page}；
	// user/myactivities/{commuID}/{userID}/{page}：userID 发起或报名的
	static String activities(Req r, boolean bMine)
	{
		long nUserID = r.argLong(1);
		List<SCUserActivityBaseInfo> list = new ArrayList<SCUserActivityBaseInfo>();
		for (SCUserActivityBaseInfo a : Store.all(SCUserActivityBaseInfo.class))
		{
			if (nz(a.getIsDeleted()) != 0)
				continue;
			fillActivity(a, nUserID);
			if (bMine ? (Store.same(a.getAuthorID(), nUserID) || nz(a.getMeApplied()) > 0)
					: (Store.same(a.getCommuID(), r.argLong(0)) && Store.same(a.getOwnForum(), r.argInt(2))))
				list.add(a);
		}
		list.sort(Comparator.comparing((SCUserActivityBaseInfo a) -> ms(a.getLastPostDate())).reversed());
		return Wire.list(SCUserActivityBaseInfo.class, Store.page(list, r.argInt(bMine ? 2 : 3), PERPAGE));
	}

	// PUT user/applyactivity/{activityID}/{userID}
	static String applyActivity(Req r)
	{
		SCUserActivityBaseInfo a = findActivity(r.argLong(0));
		long nUserID = r.argLong(1);
		if (a == null || Store.user(nUserID) == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		List<SCOperatorInfo> applies = Store.operators("activityapply", a.getActivityID());
		if (Store.hasOperator(applies, nUserID))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_APPLIED);
		long nNow = System.currentTimeMillis();
		if (nz(a.getIsClosed()) != 0 || (a.getActivityDate() != null && ms(a.getActivityDate()) < nNow)
				|| (a.getExpDate() != null && ms(a.getExpDate()) < nNow))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_EXPIRED_ACTIVITY);
		if (nz(a.getMaxNumber()) > 0 && applies.size() >= a.getMaxNumber())
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_FULL_ACTIVITY);
		Store.addOperator("activityapply", a.getActivityID(), nUserID);
		return Wire.ok(ApiProperty.opRet(nUserID, a.getActivityID()));
	}

	// user/activityposts/{activityID}/{page}：第0页计一次打开
	static String activityPosts(Req r)
	{
		SCUserActivityBaseInfo a = findActivity(r.argLong(0));
		if (a == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (r.argInt(1) == 0)
			a.setOpenCount(nz(a.getOpenCount()) + 1);
		return posts(Store.where(SCUserActivityPostInfo.class, "activityID", a.getActivityID()), SCUserActivityPostInfo.class, r.argInt(1));
	}

	// POST user/activity：commuid userid subject activitydate activityaddr activityCost content ownForum atta{n}...
	static String newActivity(Req r)
	{
		SCUserBaseInfo user = ApiProperty.formUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		String strSubject = r.text("subject"), strContent = r.text("content");
		long nDate = r.lng("activitydate", 0);
		int nForum = r.num("ownForum", 0);
		if (strSubject == null || strSubject.trim().isEmpty() || nDate <= 0
				|| (nForum != SCUserActivityBaseInfo.USER_ACTIVITY_TYPE_MOMMY && nForum != SCUserActivityBaseInfo.USER_ACTIVITY_TYPE_EXERCISE))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CONTENT);
		SCUserActivityBaseInfo a = new SCUserActivityBaseInfo();
		a.setActivityID(Store.nextId());
		a.setCommuID(r.lng("commuid", 0));
		a.setOwnForum(nForum);
		a.setAuthorID(user.getUserid());
		a.setPubDate(new Date());
		a.setLastPostDate(a.getPubDate());
		a.setSubject(strSubject);
		a.setContent(strContent == null ? "" : strContent);
		a.setActivityDate(new Date(nDate));
		a.setActivityAddr(r.text("activityaddr"));
		a.setActivityCost(r.str("activityCost"));
		a.setActivityPhone(user.getPhone());
		a.setMaxNumber(0);
		a.setIsDeleted(0);
		a.setLevel(0);
		Store.addAttachs("activity", a.getActivityID(), r);
		newPost(new SCUserActivityPostInfo(), user, a.getContent(), a.getPubDate(), 1).setActivityID(a.getActivityID());
		Store.add(fillActivity(a, user.getUserid()));
		return Wire.code(1);
	}

	// ---------------------------------------------------------------- 最新动态

	private static SCNeighbourLatestInfo latestOf(long nKeyID, int nModule, Long nAuthorID, String strSubject, String strContent, Integer nOpen, Date date)
	{
		SCNeighbourLatestInfo info = new SCNeighbourLatestInfo();
		info.setKeyID(nKeyID);
		info.setOwnModule(nModule);
		info.setAuthorID(nAuthorID);
		fillAuthor(info, nAuthorID);
		info.setSubject(strSubject);
		info.setContent(strContent == null ? "" : strContent);
		info.setOpenCount(nz(nOpen));
		info.setLastPost(date);
		return info;
	}

	// user/neighbourlatest/{commuID}：小区内最近的二手、帖子、活动
	static String latest(Req r)
	{
		long nCommuID = r.argLong(0);
		List<SCNeighbourLatestInfo> list = new ArrayList<SCNeighbourLatestInfo>();
		for (SCUsedMarketBaseInfo m : Store.where(SCUsedMarketBaseInfo.class, "commuID", nCommuID))
			if (nz(m.getIsDeleted()) == 0 && nz(m.getIsClosed()) == 0)
				list.add(latestOf(m.getInfoID(), SCNeighbourLatestInfo.NEIGHBOUR_MODULE_USEDMARKET, m.getAuthorID(),
						goodsTypeName(m.getGoodsType()), m.getGoodsDesc(), m.getOpenCount(), m.getPubDate()));
		for (SCForumThreadBaseInfo t : Store.where(SCForumThreadBaseInfo.class, "commuID", nCommuID))
			if (nz(t.getIsDeleted()) == 0)
				list.add(latestOf(t.getThreadID(), SCNeighbourLatestInfo.NEIGHBOUR_MODULE_RECOMMEND, t.getAuthorID(),
						t.getSubject(), t.getContent(), t.getOpenCount(), t.getLastPostDate() == null ? t.getPubDate() : t.getLastPostDate()));
		for (SCUserActivityBaseInfo a : Store.where(SCUserActivityBaseInfo.class, "commuID", nCommuID))
			if (nz(a.getIsDeleted()) == 0)
				list.add(latestOf(a.getActivityID(), nz(a.getOwnForum()) == SCUserActivityBaseInfo.USER_ACTIVITY_TYPE_MOMMY
						? SCNeighbourLatestInfo.NEIGHBOUR_MODULE_MOMMY : SCNeighbourLatestInfo.NEIGHBOUR_MODULE_EXERCISE,
						a.getAuthorID(), a.getSubject(), a.getContent(), a.getOpenCount(), a.getLastPostDate() == null ? a.getPubDate() : a.getLastPostDate()));
		list.sort(Comparator.comparing((SCNeighbourLatestInfo i) -> ms(i.getLastPost())).reversed());
		return Wire.list(SCNeighbourLatestInfo.class, Store.page(list, 0, LATEST_COUNT));
	}
}
