// Stand-in: property endpoints of the app's back-end (/scserver/property/...): announcements,
// performance posts, property activities, Q&A, repairs, fees and pay records; part of the
// replacement started by SCServer (spec: api-G2.md; fee flow as DYPropertyChargeView calls it).
package scserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCFixBaseInfo;
import com.brasarel.bean.SCOperatorInfo;
import com.brasarel.bean.SCPropertyActivityBaseInfo;
import com.brasarel.bean.SCPropertyActivityDetailInfo;
import com.brasarel.bean.SCPropertyChargeInfo;
import com.brasarel.bean.SCPropertyPayMakesureRetInfo;
import com.brasarel.bean.SCPropertyPayPreRetInfo;
import com.brasarel.bean.SCPropertyPayRecord;
import com.brasarel.bean.SCPropertyQABaseInfo;
import com.brasarel.bean.SCPropertyQAPostInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserOperateRetInfo;

import static scserver.Store.nz;

public class ApiProperty
{
	public static final int PERPAGE = SCCommonParam.COMMON_PARAM_POSTCOUNT_PERPAGE;

	// 缴费订单状态（表 feeorder 的 status）
	public static final int FEEORDER_OPEN = 0;
	public static final int FEEORDER_PAID = 1;
	public static final int FEEORDER_CANCELED = 2;

	public static void register()
	{
		SCServer.route("GET", "property/announces", ApiProperty::announces);
		SCServer.route("PUT", "property/praiseannou", r -> praise(r, Store.find(SCAnnounceInfo.class, "annouID", r.argLong(0)), "annoupraise"));
		SCServer.route("PUT", "property/openannounce", ApiProperty::openAnnounce);
		SCServer.route("GET", "property/annoupariseusers", r -> operators(r, "annoupraise", SCCommonParam.COMMON_PARAM_PRAISEUSERCOUNT_PERPAGE));
		SCServer.route("GET", "user/forumpraiseusers", r -> operators(r, "forumpraise", SCCommonParam.COMMON_PARAM_PRAISEUSERCOUNT_PERPAGE));
		SCServer.route("GET", "user/activityapplicants", r -> operators(r, "activityapply", SCCommonParam.COMMON_PARAM_APPLICANTCOUNT_PERPAGE));
		SCServer.route("GET", "property/payrecords", ApiProperty::payRecords);
		SCServer.route("GET", "property/propactivities", ApiProperty::propActivities);
		SCServer.route("GET", "property/propactivitydetail", ApiProperty::propActivityDetail);
		SCServer.route("PUT", "property/praisepropactivity", r -> praise(r, Store.find(SCPropertyActivityBaseInfo.class, "activityID", r.argLong(0)), "propactivitypraise"));
		SCServer.route("PUT", "property/applypropactivity", ApiProperty::applyPropActivity);
		SCServer.route("GET", "property/propqas", ApiProperty::qas);
		SCServer.route("GET", "property/propqaposts", ApiProperty::qaPosts);
		SCServer.route("POST", "property/propqa", ApiProperty::newQA);
		SCServer.route("POST", "property/fix", ApiProperty::newFix);
		SCServer.route("GET", "property/topayfees", ApiProperty::toPayFees);
		SCServer.route("POST", "property/paypre", ApiProperty::payPre);
		SCServer.route("DELETE", "property/order", ApiProperty::cancelOrder);
		SCServer.route("GET", "property/orderstatus", r -> confirmOrder(r.arg(0), SCPropertyPayRecord.PAYWAY_ALIPAY));
		SCServer.route("POST", "property/adminpay", r -> confirmOrder(r.str("orderid"), SCPropertyPayRecord.PAYWAY_MANUAL));
	}

	static SCUserOperateRetInfo opRet(long nUserID, long nKeyID)
	{
		SCUserOperateRetInfo ret = new SCUserOperateRetInfo();
		ret.setUserID(nUserID);
		ret.setKeyID(nKeyID);
		return ret;
	}

	// 点赞 {keyID}/{userID}：key 为所赞的对象（不存在为 null），名单为表 "oper:<strKind>:<keyID>"
	static String praise(Req r, Object key, String strKind)
	{
		if (key == null || Store.user(r.argLong(1)) == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (!Store.addOperator(strKind, r.argLong(0), r.argLong(1)))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_PRAISED);
		return Wire.ok(opRet(r.argLong(1), r.argLong(0)));
	}

	// property/announces/{commuID}/{userID}/{ownForum}/{page}
	static String announces(Req r)
	{
		long nUserID = r.argLong(1);
		List<SCAnnounceInfo> list = new ArrayList<SCAnnounceInfo>();
		for (SCAnnounceInfo a : Store.where(SCAnnounceInfo.class, "commuID", r.argLong(0)))
			if (Store.same(a.getOwnForum(), r.argInt(2)) && nz(a.getAnnouDeleted()) == 0)
				list.add(fillAnnounce(a, nUserID));
		list.sort(Comparator.comparing((SCAnnounceInfo a) -> a.getDtPub() == null ? 0 : a.getDtPub().getTime()).reversed());
		return Wire.list(SCAnnounceInfo.class, Store.page(list, r.argInt(3), PERPAGE));
	}

	private static SCAnnounceInfo fillAnnounce(SCAnnounceInfo a, long nUserID)
	{
		Store.fillOperators(a, "annoupraise", a.getAnnouID(), "praise", "UserHead", "mePraised", nUserID);
		a.setOpenCount(nz(a.getOpenCount()));
		Store.fillAttachs(a, "annou", a.getAnnouID(), "atta");
		return a;
	}

	// property/openannounce/{annouID}
	static String openAnnounce(Req r)
	{
		SCAnnounceInfo a = Store.find(SCAnnounceInfo.class, "annouID", r.argLong(0));
		if (a == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		a.setOpenCount(nz(a.getOpenCount()) + 1);
		return Wire.code(1);
	}

	// 点赞/报名名单：{keyID}/{page}
	static String operators(Req r, String strKind, int nPerPage)
	{
		// 名单中的昵称、头像取用户当前资料
		for (SCOperatorInfo o : Store.operators(strKind, r.argLong(0)))
		{
			SCUserBaseInfo user = Store.user(o.getUserID());
			if (user != null)
			{
				o.setUserAlias(user.getAlias());
				o.setUserGender(user.getGender());
				o.setUserHeadAddr(user.getHeadPath());
			}
		}
		return Wire.list(SCOperatorInfo.class, Store.page(Store.operators(strKind, r.argLong(0)), r.argInt(1), nPerPage));
	}

	// property/payrecords/{roomID}/{page}
	static String payRecords(Req r)
	{
		List<SCPropertyPayRecord> list = Store.where(SCPropertyPayRecord.class, "roomID", r.argLong(0));
		list.sort(Comparator.comparing((SCPropertyPayRecord p) -> p.getPayDate() == null ? 0 : p.getPayDate().getTime()).reversed());
		return Wire.list(SCPropertyPayRecord.class, Store.page(list, r.argInt(1), SCCommonParam.COMMON_PARAM_PAYRECORDCOUNT_PERPAGE));
	}

	private static SCPropertyActivityBaseInfo fillPropActivity(SCPropertyActivityBaseInfo a, long nUserID)
	{
		Store.fillOperators(a, "propactivitypraise", a.getActivityID(), "praise", "UserHeadAddr", "mePraised", nUserID);
		Store.fillOperators(a, "propactivityapply", a.getActivityID(), "apply", "UserHeadAddr", "meApplied", nUserID);
		a.setOpenCount(nz(a.getOpenCount()));
		a.setIsClosed(nz(a.getIsClosed()));
		return a;
	}

	// property/propactivities/{commuID}/{userID}/{page}：活动属于发布者（物业管理员）所在的小区
	static String propActivities(Req r)
	{
		List<SCPropertyActivityBaseInfo> list = new ArrayList<SCPropertyActivityBaseInfo>();
		for (SCPropertyActivityBaseInfo a : Store.all(SCPropertyActivityBaseInfo.class))
		{
			SCUserBaseInfo author = a.getAuthorID() == null ? null : Store.user(a.getAuthorID());
			if (nz(a.getIsDeleted()) == 0 && (author == null || Store.same(author.getCommuID(), r.argLong(0))))
				list.add(fillPropActivity(a, r.argLong(1)));
		}
		list.sort(Comparator.comparing((SCPropertyActivityBaseInfo a) -> a.getPubDate() == null ? 0 : a.getPubDate().getTime()).reversed());
		return Wire.list(SCPropertyActivityBaseInfo.class, Store.page(list, r.argInt(2), PERPAGE));
	}

	// property/propactivitydetail/{activityID}：打开一次
	static String propActivityDetail(Req r)
	{
		SCPropertyActivityBaseInfo a = Store.find(SCPropertyActivityBaseInfo.class, "activityID", r.argLong(0));
		if (a == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		a.setOpenCount(nz(a.getOpenCount()) + 1);
		SCPropertyActivityDetailInfo detail = new SCPropertyActivityDetailInfo();
		detail.setDescription(a.getContent() == null ? a.getSummary() : a.getContent());
		String strAddrs = Store.attachAddrs(Store.attachs("propactivity", a.getActivityID()));
		detail.setBrowseAttachAddr(strAddrs.isEmpty() ? a.getPicIcon() : strAddrs);
		return Wire.ok(detail);
	}

	// property/applypropactivity/{activityID}/{userID}
	static String applyPropActivity(Req r)
	{
		SCPropertyActivityBaseInfo a = Store.find(SCPropertyActivityBaseInfo.class, "activityID", r.argLong(0));
		if (a == null || Store.user(r.argLong(1)) == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (Store.hasOperator(Store.operators("propactivityapply", a.getActivityID()), r.argLong(1)))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_APPLIED);
		if (nz(a.getIsClosed()) != 0 || (a.getActivityDate() != null && a.getActivityDate().before(new Date())))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_EXPIRED_ACTIVITY);
		Store.addOperator("propactivityapply", a.getActivityID(), r.argLong(1));
		return Wire.ok(opRet(r.argLong(1), a.getActivityID()));
	}

	static SCPropertyQABaseInfo fillQA(SCPropertyQABaseInfo qa)
	{
		qa.setPostCount(Store.where(SCPropertyQAPostInfo.class, "qaID", qa.getQaID()).size());
		qa.setOpenCount(nz(qa.getOpenCount()));
		Store.fillAttachs(qa, "qa", qa.getQaID(), "atta");
		return qa;
	}

	// property/propqas/{commuID}/{page}
	static String qas(Req r)
	{
		List<SCPropertyQABaseInfo> list = new ArrayList<SCPropertyQABaseInfo>();
		for (SCPropertyQABaseInfo qa : Store.where(SCPropertyQABaseInfo.class, "commuID", r.argLong(0)))
			if (nz(qa.getIsDeleted()) == 0)
				list.add(fillQA(qa));
		list.sort(Comparator.comparing((SCPropertyQABaseInfo q) -> q.getLastPostDate() == null ? 0 : q.getLastPostDate().getTime()).reversed());
		return Wire.list(SCPropertyQABaseInfo.class, Store.page(list, r.argInt(1), PERPAGE));
	}

	// property/propqaposts/{qaID}/{page}：第 0 页先列问题本身（isFirst=1），再按时间列回复
	static String qaPosts(Req r)
	{
		SCPropertyQABaseInfo qa = Store.find(SCPropertyQABaseInfo.class, "qaID", r.argLong(0));
		if (qa == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		if (r.argInt(1) == 0)
			qa.setOpenCount(nz(qa.getOpenCount()) + 1);
		List<SCPropertyQAPostInfo> list = Store.where(SCPropertyQAPostInfo.class, "qaID", qa.getQaID());
		list.removeIf(p -> nz(p.getPostDeleted()) != 0);
		list.sort(Comparator.comparing((SCPropertyQAPostInfo p) -> p.getPubDate() == null ? 0 : p.getPubDate().getTime()));
		list = Store.page(list, r.argInt(1), PERPAGE);
		if (r.argInt(1) == 0)
		{
			SCPropertyQAPostInfo host = new SCPropertyQAPostInfo();
			host.setPostID(qa.getQaID());
			host.setQaID(qa.getQaID());
			host.setAuthorID(qa.getAuthorID());
			host.setAuthorAlias(qa.getAuthorAlias());
			host.setAuthorGender(qa.getAuthorGender());
			host.setAuthorHeadAddr(qa.getAuthorHeadAddr());
			host.setPostContent(qa.getContent());
			host.setPubDate(qa.getPubDate());
			host.setIsFirst(1);
			host.setPostDeleted(0);
			list.add(0, host);
		}
		for (SCPropertyQAPostInfo p : list)
			if (p.getIsFirst() == null)
				p.setIsFirst(0);
		return Wire.list(SCPropertyQAPostInfo.class, list);
	}

	// 表单里的 commuid + userid 对应的用户（不存在则 null）
	static SCUserBaseInfo formUser(Req r)
	{
		return Store.user(r.lng("userid", 0));
	}

	static String commuName(long nCommuID)
	{
		SCCommunityBaseInfo commu = Store.find(SCCommunityBaseInfo.class, "commuID", nCommuID);
		return commu == null ? null : commu.getCommuName();
	}

	// POST property/propqa：commuid userid subject content atta{n}addr/width/height
	static String newQA(Req r)
	{
		SCUserBaseInfo user = formUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		String strSubject = r.text("subject"), strContent = r.text("content");
		if (strSubject == null || strSubject.trim().isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CONTENT);
		SCPropertyQABaseInfo qa = new SCPropertyQABaseInfo();
		qa.setQaID(Store.nextId());
		qa.setCommuID(r.lng("commuid", 0));
		qa.setCommuName(commuName(qa.getCommuID()));
		qa.setAuthorID(user.getUserid());
		qa.setAuthorAlias(user.getAlias());
		qa.setAuthorGender(user.getGender());
		qa.setAuthorHeadAddr(user.getHeadPath());
		qa.setPubDate(new Date());
		qa.setLastPostDate(qa.getPubDate());
		qa.setSubject(strSubject);
		qa.setContent(strContent == null ? "" : strContent);
		qa.setQaLevel(0);
		qa.setIsClosed(0);
		qa.setIsDeleted(0);
		qa.setOpenCount(0);
		Store.addAttachs("qa", qa.getQaID(), r);
		Store.add(fillQA(qa));
		return Wire.code(1);
	}

	// POST property/fix：commuid userid fixtype number content atta{n}...
	static String newFix(Req r)
	{
		SCUserBaseInfo user = formUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		String strContent = r.text("content");
		if (strContent == null || strContent.trim().isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CONTENT);
		SCFixBaseInfo fix = new SCFixBaseInfo();
		fix.setFixID(Store.nextId());
		fix.setFixType(r.num("fixtype", SCFixBaseInfo.FIX_TYPE_FAMILY_FAULT));
		fix.setUserID(user.getUserid());
		fix.setUserAlias(user.getAlias());
		fix.setUserGender(user.getGender());
		fix.setUserHeadAddr(user.getHeadPath());
		fix.setUserPhone(r.str("number"));
		fix.setUserRoom(user.getUserRoomDesc());
		fix.setCommuID(r.lng("commuid", 0));
		fix.setCommuName(commuName(fix.getCommuID()));
		fix.setPublishDate(new Date());
		fix.setCurStatus(SCFixBaseInfo.FIX_STATUS_UNPROCESS);
		fix.setFixDesc(strContent);
		fix.setAttaCount(Store.addAttachs("fix", fix.getFixID(), r).size());
		Store.add(fix);
		return Wire.code(1);
	}

	// 缴费订单（表 feeorder：orderID feeids total walletpay userID status date）
	private static List<Object> orders()
	{
		return Store.rows("feeorder");
	}

	private static Map<String, Object> order(String strOrderID)
	{
		for (Object o : orders())
			if (Store.same(Store.get(o, "orderID"), strOrderID))
				return cast(o);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> cast(Object o)
	{
		return (Map<String, Object>)o;
	}

	// 费用状态：已付 FEEORDER_PAID，在未结订单中 FEEORDER_OPEN（返回该订单），否则 null
	private static Map<String, Object> feeOrder(long nFeeID)
	{
		Map<String, Object> open = null;
		for (Object o : orders())
		{
			Map<String, Object> m = cast(o);
			int nStatus = (Integer)m.get("status");
			if (nStatus != FEEORDER_CANCELED && ((List<?>)m.get("feeids")).contains(nFeeID))
			{
				if (nStatus == FEEORDER_PAID)
					return m;
				open = m;
			}
		}
		return open;
	}

	// property/topayfees/{roomID}/{feeType}：该房间未缴的费用，feeType 0 为全部
	static String toPayFees(Req r)
	{
		int nType = r.argInt(1);
		List<SCPropertyChargeInfo> list = new ArrayList<SCPropertyChargeInfo>();
		for (SCPropertyChargeInfo fee : Store.where(SCPropertyChargeInfo.class, "roomID", r.argLong(0)))
		{
			Map<String, Object> m = feeOrder(fee.getFeeID());
			if ((nType == 0 || Store.same(fee.getFeeType(), nType)) && (m == null || (Integer)m.get("status") != FEEORDER_PAID))
				list.add(fee);
		}
		return Wire.list(SCPropertyChargeInfo.class, list);
	}

	// POST property/paypre：feeids(逗号分隔) total user walletpay -> proppaypreret{orderID,totalFee}
	static String payPre(Req r)
	{
		SCUserBaseInfo user = Store.user(r.lng("user", 0));
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		List<Long> listFeeIDs = new ArrayList<Long>();
		BigDecimal total = BigDecimal.ZERO;
		try
		{
			for (String s : r.str("feeids").split(","))
			{
				SCPropertyChargeInfo fee = Store.find(SCPropertyChargeInfo.class, "feeID", Long.parseLong(s.trim()));
				if (fee == null)
					return Wire.code(SCErrorCode.SC_ERROR_FAIL_FEE_CHECK);
				Map<String, Object> m = feeOrder(fee.getFeeID());
				if (m != null && (Integer)m.get("status") == FEEORDER_PAID)
					return Wire.code(SCErrorCode.SC_ERROR_FAIL_TRADE_ITEM_PAID);
				if (m != null && !Store.same(m.get("userID"), user.getUserid()))
					return Wire.code(SCErrorCode.SC_ERROR_FAIL_TRADE_ITEM_SUBMITTED);
				if (m != null)
					m.put("status", FEEORDER_CANCELED);
				listFeeIDs.add(fee.getFeeID());
				total = total.add(new BigDecimal(fee.getTotalFee()));
			}
			if (listFeeIDs.isEmpty() || total.compareTo(new BigDecimal(r.str("total"))) != 0)
				return Wire.code(SCErrorCode.SC_ERROR_FAIL_FEE_CHECK);
		}
		catch (RuntimeException e)
		{
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_FEE_CHECK);
		}
		BigDecimal walletPay = ApiShop.amount(r.str("walletpay"));
		int nCheck = ApiShop.checkWalletPay(walletPay, total, user);
		if (nCheck <= 0)
			return Wire.code(nCheck);

		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("orderID", "P" + Store.nextId());
		m.put("feeids", listFeeIDs);
		m.put("total", ApiShop.money(total));
		m.put("walletpay", walletPay);
		m.put("userID", user.getUserid());
		m.put("status", FEEORDER_OPEN);
		m.put("date", new Date());
		orders().add(m);
		SCPropertyPayPreRetInfo ret = new SCPropertyPayPreRetInfo();
		ret.setOrderID((String)m.get("orderID"));
		ret.setTotalFee((String)m.get("total"));
		return Wire.ok(ret);
	}

	// DELETE property/order/{orderID}
	static String cancelOrder(Req r)
	{
		Map<String, Object> m = order(r.arg(0));
		if (m == null || (Integer)m.get("status") == FEEORDER_PAID)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CANCEL_ORDER);
		m.put("status", FEEORDER_CANCELED);
		return Wire.code(1);
	}

	// 确认支付（app 在支付服务付完余下部分后查询订单状态时）：扣钱包部分，费用记为已缴，生成缴费记录
	static String confirmOrder(String strOrderID, String strPayWay)
	{
		Map<String, Object> m = order(strOrderID);
		if (m == null || (Integer)m.get("status") == FEEORDER_CANCELED)
			return Wire.code(SCErrorCode.SC_ERROR_INVALID_TRADESTATUS);
		if ((Integer)m.get("status") == FEEORDER_OPEN)
		{
			SCUserBaseInfo user = Store.user((Long)m.get("userID"));
			BigDecimal walletPay = (BigDecimal)m.get("walletpay");
			if (walletPay.signum() > 0 && !ApiWallet.change(user, walletPay.negate(), "物业缴费", strOrderID))
				return Wire.code(SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH);
			for (Object o : (List<?>)m.get("feeids"))
			{
				SCPropertyChargeInfo fee = Store.find(SCPropertyChargeInfo.class, "feeID", o);
				SCPropertyPayRecord rec = new SCPropertyPayRecord();
				rec.setTotleFee(fee.getTotalFee());
				rec.setCommuID(fee.getCommuID());
				rec.setRoomID(fee.getRoomID());
				rec.setFeeID(fee.getFeeID());
				rec.setUserID(user.getUserid());
				rec.setUserNickname(user.getAlias());
				rec.setPayDate(new Date());
				rec.setPayWay(strPayWay);
				rec.setPayDesc(fee.getFeeDesc());
				rec.setTradeNo(strOrderID);
				rec.setOrderID(strOrderID);
				Store.add(rec);
			}
			m.put("status", FEEORDER_PAID);
		}
		SCPropertyPayMakesureRetInfo ret = new SCPropertyPayMakesureRetInfo();
		ret.setOrderID(strOrderID);
		ret.setTradeStatus(FEEORDER_PAID);
		return Wire.ok(ret);
	}
}
