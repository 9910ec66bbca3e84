// Stand-in: the shop, discount, order and consignee endpoints of the app's back-end (/scserver/commu/...,
// /scserver/user/consignee...); part of the replacement started by SCServer (spec: api-G4.md, api-G2.md
// §16-17). Stock, order status (with its change records), shop scores and addresses are kept in the
// Store; wallet payments go through ApiWallet.change. Picture lists (shoprealbmps, cheaprealbmps) are
// served by ApiCommu from the Store's attachments "shop" / "cheap".
package scserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.brasarel.bean.SCCheapInfo;
import com.brasarel.bean.SCCheapOrderChangeRecord;
import com.brasarel.bean.SCCheapOrderInfo;
import com.brasarel.bean.SCCheapOrderRetInfo;
import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCConsigneeInfo;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCRealAttachBmp;
import com.brasarel.bean.SCShopAttachInfo;
import com.brasarel.bean.SCShopBaseInfo;
import com.brasarel.bean.SCShopDetailInfo;
import com.brasarel.bean.SCShopScoreRetInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.util.GeneralUtil;

import static scserver.Store.ms;
import static scserver.Store.nz;

public class ApiShop
{
	public static final int PERPAGE = SCCommonParam.COMMON_PARAM_THREADCOUNT_PERPAGE;
	// 待付款订单的付款时限（过时由系统取消）
	public static final long PAY_TIMEOUT_MS = 30 * 60 * 1000L;

	public static void register()
	{
		// 商户
		SCServer.route("GET", "commu/shops", ApiShop::shops);
		SCServer.route("PUT", "commu/increaseshopcall", ApiShop::shopCall);
		SCServer.route("GET", "commu/shopdetail", ApiShop::shopDetail);
		SCServer.route("PUT", "commu/scoreshop", ApiShop::scoreShop);
		// 优惠商品
		SCServer.route("GET", "commu/cheaps", ApiShop::cheaps);
		SCServer.route("GET", "commu/cheap", ApiShop::cheap);
		SCServer.route("GET", "commu/cheapdetail", ApiShop::cheapDetail);
		// 订单（https；方法未定，GET 查询串与 POST 表单都收）
		for (String strMethod : new String[] { "GET", "POST" })
		{
			SCServer.route(strMethod, "commu/makeCheapOrder", ApiShop::makeOrder);
			SCServer.route(strMethod, "commu/repayCheapOrder", ApiShop::repayOrder);
			SCServer.route(strMethod, "commu/cheapmakesure", ApiShop::makeSureOrder);
			SCServer.route(strMethod, "commu/changecheaporderstatus", ApiShop::changeOrderStatus);
		}
		SCServer.route("GET", "commu/cheaporders", r -> orders(r, 0));
		SCServer.route("GET", "commu/cheapnormalorders", r -> orders(r, 1));
		SCServer.route("GET", "commu/cheapreturnorders", r -> orders(r, 2));
		SCServer.route("GET", "commu/cheaporderstatusrecords", ApiShop::orderRecords);
		// 收货地址
		SCServer.route("GET", "user/consignees", ApiShop::consignees);
		SCServer.route("PUT", "user/consignee", ApiShop::updateConsignee);
		SCServer.route("DELETE", "user/consignee", ApiShop::removeConsignee);
		SCServer.route("PUT", "user/defaultconsignee", ApiShop::defaultConsignee);
	}

	static String money(BigDecimal n)
	{
		return n.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// 金额文本（空为0）；格式不对返回 null
	static BigDecimal amount(String str)
	{
		try
		{
			return str == null || str.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(str.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	// 请求的用户：userid 字段，缺省为会话用户
	static SCUserBaseInfo reqUser(Req r)
	{
		long nUserID = r.lng("userid", 0);
		if (nUserID <= 0 && r.sessionUser() != null)
			nUserID = r.sessionUser();
		return Store.user(nUserID);
	}

	// ---------------------------------------------------------------- 商户

	// 本用户本月打分的记录
	@SuppressWarnings("unchecked")
	private static Map<String, Object> lastScore(long nShopID, long nUserID)
	{
		Map<String, Object> last = null;
		for (Object o : Store.rows("shopscore"))
		{
			Map<String, Object> m = (Map<String, Object>)o;
			if (Store.same(m.get("shopID"), nShopID) && Store.same(m.get("userID"), nUserID)
					&& (last == null || ms((Date)m.get("date")) > ms((Date)last.get("date"))))
				last = m;
		}
		return last;
	}

	private static SCShopBaseInfo fillShop(SCShopBaseInfo s, long nUserID)
	{
		Map<String, Object> last = lastScore(s.getShopID(), nUserID);
		s.setLastScoreDate(last == null ? null : (Date)last.get("date"));
		s.setOpenCount(nz(s.getOpenCount()));
		s.setCallCount(nz(s.getCallCount()));
		s.setScoreCount(nz(s.getScoreCount()));
		if (s.getAverageScore() == null)
			s.setAverageScore(0.0);
		return s;
	}

	// 类别串 "2_" "2_<主类>_" "2_<主类>_<子类>" "1_<类>" "3_"：各段与商户 shopType 的对应段相同
	private static boolean typeMatches(String strFilter, String strShopType)
	{
		String[] arrFilter = strFilter.split("_");
		String[] arrShop = strShopType == null ? new String[0] : strShopType.split("_");
		for (int i = 0; i < arrFilter.length; i++)
			if (!arrFilter[i].isEmpty() && (i >= arrShop.length || !arrFilter[i].equals(arrShop[i])))
				return false;
		return true;
	}

	private static SCShopBaseInfo findShop(long nShopID)
	{
		SCShopBaseInfo s = Store.find(SCShopBaseInfo.class, "shopID", nShopID);
		return s == null || nz(s.getIsDeleted()) != 0 ? null : s;
	}

	// commu/shops/{commuID}/{userID}/{type}/{order}/{page}
	static String shops(Req r)
	{
		long nUserID = r.argLong(1);
		int nOrder = r.argInt(3);
		List<SCShopBaseInfo> list = new ArrayList<SCShopBaseInfo>();
		for (SCShopBaseInfo s : Store.all(SCShopBaseInfo.class))
			if (nz(s.getIsDeleted()) == 0 && typeMatches(r.arg(2), s.getShopType()))
				list.add(fillShop(s, nUserID));
		Comparator<SCShopBaseInfo> cmpOpen = Comparator.comparing((SCShopBaseInfo s) -> -s.getOpenCount());
		if (nOrder == SCShopBaseInfo.SHOP_ORDER_TYPE_CALL_HOT)
			list.sort(Comparator.comparing((SCShopBaseInfo s) -> -s.getCallCount()).thenComparing(cmpOpen));
		else if (nOrder == SCShopBaseInfo.SHOP_ORDER_TYPE_SCORE_HIGH)
			list.sort(Comparator.comparing((SCShopBaseInfo s) -> -s.getAverageScore()).thenComparing(cmpOpen));
		else
			list.sort(cmpOpen);
		return Wire.list(SCShopBaseInfo.class, Store.page(list, r.argInt(4), PERPAGE));
	}

	// PUT commu/increaseshopcall/{shopID}
	static String shopCall(Req r)
	{
		SCShopBaseInfo s = findShop(r.argLong(0));
		if (s == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		s.setCallCount(nz(s.getCallCount()) + 1);
		return Wire.code(1);
	}

	// commu/shopdetail/{shopID}：打开一次
	static String shopDetail(Req r)
	{
		SCShopBaseInfo s = findShop(r.argLong(0));
		if (s == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		s.setOpenCount(nz(s.getOpenCount()) + 1);
		SCShopDetailInfo detail = new SCShopDetailInfo();
		detail.setDescription(s.getShopDesc() == null ? s.getShopSummary() : s.getShopDesc());
		String strAddrs = Store.attachAddrs(Store.attachs("shop", s.getShopID()));
		detail.setBrowseAttachAddr(strAddrs.isEmpty() ? s.getShopIconAddr() : strAddrs);
		return Wire.ok(detail);
	}

	// PUT commu/scoreshop/{shopID}/{userID}/{stars}：每人每店每月一次
	static String scoreShop(Req r)
	{
		SCShopBaseInfo s = findShop(r.argLong(0));
		long nUserID = r.argLong(1);
		int nStars = r.argInt(2);
		if (s == null || Store.user(nUserID) == null || nStars < 1 || nStars > 5)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_UPDATESCORE);
		Map<String, Object> last = lastScore(s.getShopID(), nUserID);
		Calendar calNow = Calendar.getInstance(), calLast = Calendar.getInstance();
		if (last != null)
		{
			calLast.setTime((Date)last.get("date"));
			if (calLast.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) && calLast.get(Calendar.MONTH) == calNow.get(Calendar.MONTH))
				return Wire.code(SCErrorCode.SC_ERROR_FAIL_SCORED_THISMONTH);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("shopID", s.getShopID());
		m.put("userID", nUserID);
		m.put("stars", nStars);
		m.put("date", calNow.getTime());
		Store.rows("shopscore").add(m);
		fillShop(s, nUserID);
		double dTotal = s.getAverageScore() * s.getScoreCount() + nStars;
		s.setScoreCount(s.getScoreCount() + 1);
		s.setAverageScore(Math.round(dTotal * 10 / s.getScoreCount()) / 10.0);
		SCShopScoreRetInfo ret = new SCShopScoreRetInfo();
		ret.setShopID(s.getShopID());
		ret.setAverageScore(s.getAverageScore());
		ret.setScoreCount(s.getScoreCount());
		ret.setLastScoreDate(calNow.getTime());
		return Wire.ok(ret);
	}

	// ---------------------------------------------------------------- 优惠商品

	// 用户已买（未取消的订单）件数
	private static int selfBought(long nCheapID, long nUserID)
	{
		int nCount = 0;
		for (SCCheapOrderInfo o : Store.where(SCCheapOrderInfo.class, "cheapID", nCheapID))
			if (Store.same(o.getUserID(), nUserID) && nz(o.getTradeStatus()) != SCCheapOrderInfo.ORDER_TYPE_CANCELED)
				nCount += nz(o.getBuyCount());
		return nCount;
	}

	static SCCheapInfo fillCheap(SCCheapInfo c, long nUserID)
	{
		long nNow = System.currentTimeMillis();
		c.setBoughtCount(nz(c.getBoughtCount()));
		c.setBrowseCount(nz(c.getBrowseCount()));
		c.setSelfBoughtCount(selfBought(c.getCheapID(), nUserID));
		c.setEmptied(nz(c.getTotalCount()) > 0 && c.getBoughtCount() >= c.getTotalCount() ? 1 : 0);
		c.setExpired(c.getEndDate() != null && ms(c.getEndDate()) <= nNow ? 1 : 0);
		c.setUnstarted(c.getStartDate() != null && ms(c.getStartDate()) > nNow ? 1 : 0);
		c.setAttachCount(Store.attachs("cheap", c.getCheapID()).size());
		return c;
	}

	private static SCCheapInfo findCheap(long nCheapID)
	{
		SCCheapInfo c = Store.find(SCCheapInfo.class, "cheapID", nCheapID);
		return c == null || nz(c.getIsDeleted()) != 0 ? null : c;
	}

	// commu/cheaps/{userID}/{page}
	static String cheaps(Req r)
	{
		List<SCCheapInfo> list = new ArrayList<SCCheapInfo>();
		for (SCCheapInfo c : Store.all(SCCheapInfo.class))
			if (nz(c.getIsDeleted()) == 0)
				list.add(fillCheap(c, r.argLong(0)));
		list.sort(Comparator.comparing((SCCheapInfo c) -> -nz(c.getCheapRank())).thenComparing(c -> -ms(c.getPublishDate())));
		return Wire.list(SCCheapInfo.class, Store.page(list, r.argInt(1), PERPAGE));
	}

	// commu/cheap/{cheapID}/{userID}
	static String cheap(Req r)
	{
		SCCheapInfo c = findCheap(r.argLong(0));
		return c == null ? Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO) : Wire.ok(fillCheap(c, r.argLong(1)));
	}

	// commu/cheapdetail/{cheapID}：商品图片（第一张为顶图），打开一次
	static String cheapDetail(Req r)
	{
		SCCheapInfo c = findCheap(r.argLong(0));
		if (c == null)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_GETINFO);
		c.setBrowseCount(nz(c.getBrowseCount()) + 1);
		List<SCShopAttachInfo> list = new ArrayList<SCShopAttachInfo>();
		List<SCRealAttachBmp> listAtta = new ArrayList<SCRealAttachBmp>(Store.attachs("cheap", c.getCheapID()));
		if (listAtta.isEmpty() && c.getCheapIconAddr() != null)
		{
			SCRealAttachBmp icon = new SCRealAttachBmp();
			icon.setAttaID(0L);
			icon.setAttaAddr(c.getCheapIconAddr());
			icon.setAttaWidth(160);
			icon.setAttaHeight(120);
			icon.setIndex(1);
			listAtta.add(icon);
		}
		for (SCRealAttachBmp a : listAtta)
		{
			SCShopAttachInfo s = new SCShopAttachInfo();
			s.setShopID(c.getCheapID());
			s.setAttaID(a.getAttaID());
			s.setThumbAddr(a.getAttaAddr());
			s.setBrowseAddr(a.getAttaAddr());
			s.setRealAddr(a.getAttaAddr());
			s.setBrowseWidth(a.getAttaWidth());
			s.setBrowseHeight(a.getAttaHeight());
			s.setRealWidth(a.getAttaWidth());
			s.setRealHeight(a.getAttaHeight());
			s.setIndex(a.getIndex());
			list.add(s);
		}
		return Wire.list(SCShopAttachInfo.class, list);
	}

	// ---------------------------------------------------------------- 订单

	private static void addRecord(SCCheapOrderInfo o, Long nOperID, int nStatus, String strDesc)
	{
		SCCheapOrderChangeRecord rec = new SCCheapOrderChangeRecord();
		SCUserBaseInfo user = nOperID == null ? null : Store.user(nOperID);
		rec.setOrderID(o.getOrderID());
		rec.setOperateID(nOperID == null ? 0L : nOperID);
		// 系统操作不带昵称（app 显示"系统"）
		rec.setOperateAlias(user == null ? null : user.getAlias());
		rec.setNewStatus(nStatus);
		rec.setDtOperate(new Date());
		rec.setOperateDesc(strDesc);
		Store.add(rec);
	}

	// 改状态并记一笔；取消时退回库存
	private static void setStatus(SCCheapOrderInfo o, Long nOperID, int nStatus, String strDesc)
	{
		o.setTradeStatus(nStatus);
		o.setVersion(nz(o.getVersion()) + 1);
		if (nStatus == SCCheapOrderInfo.ORDER_TYPE_CANCELED)
		{
			SCCheapInfo c = Store.find(SCCheapInfo.class, "cheapID", o.getCheapID());
			if (c != null)
				c.setBoughtCount(Math.max(0, nz(c.getBoughtCount()) - nz(o.getBuyCount())));
		}
		addRecord(o, nOperID, nStatus, strDesc);
	}

	// 待付款超时的订单由系统取消
	private static SCCheapOrderInfo expire(SCCheapOrderInfo o)
	{
		if (nz(o.getTradeStatus()) == SCCheapOrderInfo.WAIT_BUYER_PAY && ms(o.getBuyDate()) + PAY_TIMEOUT_MS < System.currentTimeMillis())
			setStatus(o, null, SCCheapOrderInfo.ORDER_TYPE_CANCELED, "付款超时");
		return o;
	}

	// 付款：钱包部分从余额扣除，订单记为已付
	private static boolean pay(SCCheapOrderInfo o)
	{
		SCUserBaseInfo user = Store.user(o.getUserID());
		BigDecimal walletPay = amount(o.getWalletPay());
		if (user == null || walletPay == null)
			return false;
		if (walletPay.signum() > 0 && !ApiWallet.change(user, walletPay.negate(), "购买" + o.getCheapName(), Long.toString(o.getOrderID())))
			return false;
		setStatus(o, o.getUserID(), SCCheapOrderInfo.TRADE_SUCCESS, null);
		return true;
	}

	private static SCCheapOrderRetInfo orderRet(SCCheapOrderInfo o, int nBuyCount, SCCheapInfo c)
	{
		if (c != null)
			fillCheap(c, o.getUserID());
		SCCheapOrderRetInfo ret = new SCCheapOrderRetInfo();
		ret.setUserID(o.getUserID());
		ret.setCheapID(o.getCheapID());
		ret.setBuyCount(nBuyCount);
		ret.setRealBuyCount(o.getBuyCount());
		ret.setTotalBoughtCount(c == null ? null : c.getBoughtCount());
		ret.setIsEmpty(c == null ? 0 : c.getEmptied());
		ret.setOrderID(o.getOrderID());
		ret.setTotalFee(o.getTotalDollar());
		ret.setWalletPay(o.getWalletPay());
		return ret;
	}

	// 钱包支付金额：0..总额，且不超过余额
	static int checkWalletPay(BigDecimal walletPay, BigDecimal total, SCUserBaseInfo user)
	{
		if (walletPay == null || walletPay.signum() < 0 || walletPay.compareTo(total) > 0)
			return SCErrorCode.SC_ERROR_FAIL_FEE_CHECK;
		BigDecimal remain = amount(user.getRemainChange());
		if (walletPay.compareTo(remain == null ? BigDecimal.ZERO : remain) > 0)
			return SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH;
		return 1;
	}

	// commu/makeCheapOrder：cheapid buycount name phonenum addr walletpay userid（缺省会话用户）
	// 库存或限购不足时按剩余量成交（realBuyCount）；钱包付清即为已付，否则待付款，付款后由 cheapmakesure 确认
	static String makeOrder(Req r)
	{
		SCUserBaseInfo user = reqUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOT_LOGIN);
		SCCheapInfo c = findCheap(r.lng("cheapid", 0));
		int nBuyCount = r.num("buycount", 0);
		if (c == null || nBuyCount <= 0)
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		fillCheap(c, user.getUserid());
		if (c.getUnstarted() == 1)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_DIDNOT_STARTBUY);
		if (c.getExpired() == 1)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_BUYDATE_EXPIRED);
		if (c.getEmptied() == 1)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_OUT_OF_STOCK);
		int nReal = nBuyCount;
		if (nz(c.getTotalCount()) > 0)
			nReal = Math.min(nReal, c.getTotalCount() - c.getBoughtCount());
		if (nz(c.getLimitCount()) > 0)
		{
			if (c.getSelfBoughtCount() >= c.getLimitCount())
				return Wire.code(SCErrorCode.SC_ERROR_FAIL_BEYOND_LIMIT);
			nReal = Math.min(nReal, c.getLimitCount() - c.getSelfBoughtCount());
		}
		String strName = r.text("name"), strAddr = r.text("addr");
		if (strName == null || strName.trim().isEmpty() || strAddr == null || strAddr.trim().isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		BigDecimal total = amount(c.getUnitPrice()).multiply(new BigDecimal(nReal));
		BigDecimal walletPay = amount(r.str("walletpay"));
		int nCheck = checkWalletPay(walletPay, total, user);
		if (nCheck <= 0)
			return Wire.code(nCheck);

		SCCheapOrderInfo o = new SCCheapOrderInfo();
		o.setOrderID(Store.nextId());
		o.setCheapID(c.getCheapID());
		o.setCheapName(c.getCheapName());
		o.setCheapDesc(c.getCheapDesc());
		o.setCheapIconAddr(c.getCheapIconAddr());
		o.setUserID(user.getUserid());
		o.setUserAlias(user.getAlias());
		o.setCommuName(user.getCommuName());
		o.setBuyCount(nReal);
		o.setTotalDollar(money(total));
		o.setWalletPay(money(walletPay));
		o.setConsigneeName(strName);
		o.setConsigneePhone(r.str("phonenum"));
		o.setConsigneeAddr(strAddr);
		o.setBuyDate(new Date());
		o.setTradeStatus(SCCheapOrderInfo.WAIT_BUYER_PAY);
		o.setVersion(0);
		Store.add(o);
		c.setBoughtCount(c.getBoughtCount() + nReal);
		fillCheap(c, user.getUserid());
		addRecord(o, user.getUserid(), SCCheapOrderInfo.WAIT_BUYER_PAY, null);
		if (walletPay.compareTo(total) >= 0)
			pay(o);
		return Wire.ok(orderRet(o, nBuyCount, c));
	}

	private static SCCheapOrderInfo findOrder(Req r)
	{
		SCCheapOrderInfo o = Store.find(SCCheapOrderInfo.class, "orderID", r.lng("orderid", 0));
		return o == null ? null : expire(o);
	}

	// commu/repayCheapOrder：orderid walletpay —— 待付款订单重新定钱包支付额；付清即为已付
	static String repayOrder(Req r)
	{
		SCCheapOrderInfo o = findOrder(r);
		SCUserBaseInfo user = reqUser(r);
		if (o == null || (user != null && !Store.same(user.getUserid(), o.getUserID())))
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		if (nz(o.getTradeStatus()) == SCCheapOrderInfo.ORDER_TYPE_CANCELED)
			return Wire.code(SCErrorCode.SC_ERROR_PAY_TIMEOUT);
		if (nz(o.getTradeStatus()) != SCCheapOrderInfo.WAIT_BUYER_PAY)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_TRADE_ITEM_PAID);
		BigDecimal total = amount(o.getTotalDollar()), walletPay = amount(r.str("walletpay"));
		int nCheck = checkWalletPay(walletPay, total, Store.user(o.getUserID()));
		if (nCheck <= 0)
			return Wire.code(nCheck);
		o.setWalletPay(money(walletPay));
		if (walletPay.compareTo(total) >= 0 && !pay(o))
			return Wire.code(SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH);
		return Wire.ok(orderRet(o, o.getBuyCount(), Store.find(SCCheapInfo.class, "cheapID", o.getCheapID())));
	}

	// commu/cheapmakesure：orderid —— 余下部分经支付服务付完后确认：扣钱包部分，记为已付；回订单
	static String makeSureOrder(Req r)
	{
		SCCheapOrderInfo o = findOrder(r);
		if (o == null)
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		if (nz(o.getTradeStatus()) == SCCheapOrderInfo.ORDER_TYPE_CANCELED)
			return Wire.code(SCErrorCode.SC_ERROR_PAY_TIMEOUT);
		if (nz(o.getTradeStatus()) == SCCheapOrderInfo.WAIT_BUYER_PAY && !pay(o))
			return Wire.code(SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH);
		return Wire.ok(o);
	}

	// commu/changecheaporderstatus?orderid=&reason=&status=&userid=&sign=（签名不验）
	// 买家可：待付款 -> 10 取消；已发货 -> 3 收货；已付/已发货/已收货 -> 21 申请退货
	static String changeOrderStatus(Req r)
	{
		SCCheapOrderInfo o = findOrder(r);
		SCUserBaseInfo user = reqUser(r);
		if (o == null || user == null || !Store.same(user.getUserid(), o.getUserID()))
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		int nOld = nz(o.getTradeStatus()), nNew = r.num("status", -1);
		if (nOld == nNew)
			return Wire.code(SCErrorCode.SC_ERROR_SAME_STATUS);
		boolean bOk;
		if (nNew == SCCheapOrderInfo.ORDER_TYPE_CANCELED)
		{
			if (nOld >= SCCheapOrderInfo.ORDER_TYPE_DELIVERED)
				return Wire.code(SCErrorCode.SC_ERROR_FAIL_CANNOT_CANCLE_DELIVERED);
			bOk = nOld == SCCheapOrderInfo.WAIT_BUYER_PAY;
		}
		else if (nNew == SCCheapOrderInfo.ORDER_TYPE_RECEIVED)
			bOk = nOld == SCCheapOrderInfo.ORDER_TYPE_DELIVERED;
		else if (nNew == SCCheapOrderInfo.ORDER_TYPE_REQUEST_RETURN)
			bOk = nOld >= SCCheapOrderInfo.TRADE_SUCCESS && nOld <= SCCheapOrderInfo.ORDER_TYPE_RECEIVED;
		else
			bOk = false;
		if (!bOk)
			return Wire.code(nNew == SCCheapOrderInfo.ORDER_TYPE_CANCELED ? SCErrorCode.SC_ERROR_FAIL_CANNOT_CANCEL_STATUS : SCErrorCode.SC_ERROR_INVALID_TRADESTATUS);
		setStatus(o, user.getUserid(), nNew, r.text("reason"));
		return Wire.code(1);
	}

	// commu/cheaporders/{userID}/{page}：全部；cheapnormalorders：非退货；cheapreturnorders：退货（21-25）
	static String orders(Req r, int nKind)
	{
		List<SCCheapOrderInfo> list = new ArrayList<SCCheapOrderInfo>();
		for (SCCheapOrderInfo o : Store.where(SCCheapOrderInfo.class, "userID", r.argLong(0)))
		{
			boolean bReturn = nz(expire(o).getTradeStatus()) >= SCCheapOrderInfo.ORDER_TYPE_REQUEST_RETURN;
			if (nKind == 0 || (nKind == 2) == bReturn)
				list.add(o);
		}
		list.sort(Comparator.comparing((SCCheapOrderInfo o) -> ms(o.getBuyDate())).reversed());
		return Wire.list(SCCheapOrderInfo.class, Store.page(list, r.argInt(1), PERPAGE));
	}

	// commu/cheaporderstatusrecords/{orderID}：按时间先后
	static String orderRecords(Req r)
	{
		List<SCCheapOrderChangeRecord> list = Store.where(SCCheapOrderChangeRecord.class, "orderID", r.argLong(0));
		list.sort(Comparator.comparing((SCCheapOrderChangeRecord c) -> ms(c.getDtOperate())));
		return Wire.list(SCCheapOrderChangeRecord.class, list);
	}

	// ---------------------------------------------------------------- 收货地址

	// user/consignees/{userID}：默认地址在前
	static String consignees(Req r)
	{
		List<SCConsigneeInfo> list = Store.where(SCConsigneeInfo.class, "userID", r.argLong(0));
		list.sort(Comparator.comparing((SCConsigneeInfo c) -> -nz(c.getIsDefault())).thenComparing(c -> ms(c.getAddDate())));
		return Wire.list(SCConsigneeInfo.class, list);
	}

	private static void makeDefault(long nUserID, SCConsigneeInfo cDefault)
	{
		for (SCConsigneeInfo c : Store.where(SCConsigneeInfo.class, "userID", nUserID))
			c.setIsDefault(c == cDefault ? 1 : 0);
	}

	// PUT user/consignee/{userID}/{consigneeID}/{name}/{phone}/{addr}/{isDefault}：consigneeID 为0时新建
	static String updateConsignee(Req r)
	{
		long nUserID = r.argLong(0), nID = r.argLong(1);
		String strName = GeneralUtil.TransDBStringToDisplay(r.arg(2));
		String strAddr = GeneralUtil.TransDBStringToDisplay(r.arg(4));
		if (Store.user(nUserID) == null || r.argCount() < 6 || strName.trim().isEmpty() || strAddr.trim().isEmpty() || r.arg(3).trim().isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		SCConsigneeInfo c;
		if (nID == 0)
		{
			c = new SCConsigneeInfo();
			c.setConsigneeID(Store.nextId());
			c.setUserID(nUserID);
			c.setAddDate(new Date());
			c.setIsDefault(0);
			Store.add(c);
		}
		else
		{
			c = Store.find(SCConsigneeInfo.class, "consigneeID", nID);
			if (c == null || !Store.same(c.getUserID(), nUserID))
				return Wire.code(SCErrorCode.SC_ERROR_FAIL_UPDATEINFO);
		}
		c.setConsigneeName(strName);
		c.setConsigneePhone(r.arg(3));
		c.setConsigneeAddr(strAddr);
		if (r.argInt(5) == 1)
			makeDefault(nUserID, c);
		else
			c.setIsDefault(0);
		return Wire.code(1);
	}

	// DELETE user/consignee/{userID}/{consigneeID}
	static String removeConsignee(Req r)
	{
		SCConsigneeInfo c = Store.find(SCConsigneeInfo.class, "consigneeID", r.argLong(1));
		if (c == null || !Store.same(c.getUserID(), r.argLong(0)))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_DELETEINFO);
		Store.all(SCConsigneeInfo.class).remove(c);
		return Wire.code(1);
	}

	// PUT user/defaultconsignee/{userID}/{consigneeID}
	static String defaultConsignee(Req r)
	{
		SCConsigneeInfo c = Store.find(SCConsigneeInfo.class, "consigneeID", r.argLong(1));
		if (c == null || !Store.same(c.getUserID(), r.argLong(0)))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_UPDATEINFO);
		makeDefault(r.argLong(0), c);
		return Wire.code(1);
	}
}
