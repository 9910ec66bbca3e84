// Stand-in: the wallet endpoints of the app's back-end (/scserver/finance/..., withdraw password under
// /scserver/user/...): balance, balance change records, withdraw password, banks, bank cards, recharge
// and withdrawals; part of the replacement started by SCServer (spec: api-G4.md). The balance is the
// user's remainChange; every change goes through change(), which writes an SCMoneyChangeRecordInfo.
// Card fields arrive DES-encrypted (DesUtil) and are stored and echoed as they came; seeded cards
// (table "seedcard") are encrypted here at start. Signatures (sign=) are not checked.
package scserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.brasarel.bean.SCBankCardInfo;
import com.brasarel.bean.SCBankInfo;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCMoneyChangeRecordInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCWithdrawRequestInfo;
import com.brasarel.util.GeneralUtil;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DesUtil;

public class ApiWallet
{
	// 提现（支付）密码的哈希键（与 DYSetWithdrawPasswordView / DYWalletPayView 相同）
	public static final String WITHDRAW_HASH_KEY = "PASSWORD_SALT_PLACEHOLDER";
	public static final int PERPAGE = 15;
	// 提现到账天数：支付宝 / 银行卡
	public static final int WITHDRAW_DAYS_ALIPAY = 1;
	public static final int WITHDRAW_DAYS_BANK = 3;
	// 充值单状态
	public static final int RECHARGE_OPEN = 0;
	public static final int RECHARGE_PAID = 1;
	public static final int RECHARGE_CANCELED = 2;

	public static void register() throws Exception
	{
		SCServer.route("GET", "user/userremainchange", ApiWallet::remainChange);
		SCServer.route("GET", "finance/remainchanges", ApiWallet::changeRecords);
		SCServer.route("PUT", "user/withdrawpassword", ApiWallet::setPassword);
		SCServer.route("GET", "user/checkwithdrawpsw", r -> Wire.code(checkPassword(r.argLong(0), r.arg(1)) ? 1 : SCErrorCode.SC_ERROR_NOUSER_INVALIDPSW));
		SCServer.route("PUT", "user/changewithdrawpassword", ApiWallet::changePassword);
		SCServer.route("GET", "finance/allbanks", ApiWallet::banks);
		SCServer.route("GET", "finance/allbankcards", ApiWallet::cards);
		SCServer.route("GET", "finance/defaultbankcard", ApiWallet::defaultCard);
		SCServer.route("PUT", "finance/defaultbankcard", ApiWallet::setDefaultCard);
		SCServer.route("POST", "finance/bankcard", ApiWallet::newCard);
		SCServer.route("DELETE", "finance/bankcard", ApiWallet::deleteCard);
		// https；方法未定，GET 查询串与 POST 表单都收
		for (String strMethod : new String[] { "GET", "POST" })
		{
			SCServer.route(strMethod, "finance/dorecharge", ApiWallet::recharge);
			SCServer.route(strMethod, "finance/cancelrecharge", ApiWallet::cancelRecharge);
			SCServer.route(strMethod, "finance/rechargemakesure", ApiWallet::rechargeMakeSure);
			SCServer.route(strMethod, "finance/requestwithdraw", ApiWallet::withdraw);
		}

		// 种子：withdrawpsw 行的明文密码存为哈希；seedcard 行的卡号/户名/电话按客户端的方式加密
		for (Object o : Store.rows("withdrawpsw"))
		{
			Map<String, Object> m = map(o);
			if (m.containsKey("password"))
			{
				m.put("hash", AndroidHashUtil.quickCreateHash((String)m.remove("password"), WITHDRAW_HASH_KEY));
				SCUserBaseInfo user = Store.user(Long.parseLong(String.valueOf(m.get("userID"))));
				if (user != null)
					user.setHaveWithdrawPsw(1);
			}
		}
		for (Object o : Store.rows("seedcard"))
		{
			Map<String, Object> m = map(o);
			SCBankCardInfo card = new SCBankCardInfo();
			card.setCardID(Long.valueOf((String)m.get("cardID")));
			card.setOwnUser(Long.valueOf((String)m.get("ownUser")));
			card.setCardType(Integer.valueOf((String)m.get("cardType")));
			if (m.get("bankID") != null)
				card.setBankID(Long.valueOf((String)m.get("bankID")));
			card.setBankName(bankName(card.getBankID()));
			card.setAccountNumber(DesUtil.encrypt((String)m.get("accountNumber")));
			card.setAccountName(DesUtil.encrypt(GeneralUtil.TransDisplayStringToDB((String)m.get("accountName"))));
			card.setAccountPhone(DesUtil.encrypt((String)m.get("accountPhone")));
			card.setIsDefault("1".equals(m.get("isDefault")) ? 1 : 0);
			Store.add(card);
		}
		Store.rows("seedcard").clear();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o)
	{
		return (Map<String, Object>)o;
	}

	static BigDecimal balance(SCUserBaseInfo user)
	{
		BigDecimal n = ApiShop.amount(user.getRemainChange());
		return n == null ? BigDecimal.ZERO : n;
	}

	// 余额变动并记录；余额不足返回 false
	static boolean change(SCUserBaseInfo user, BigDecimal delta, String strDesc, String strTradeNumber)
	{
		BigDecimal remain = balance(user).add(delta);
		if (remain.signum() < 0)
			return false;
		user.setRemainChange(ApiShop.money(remain));
		SCMoneyChangeRecordInfo rec = new SCMoneyChangeRecordInfo();
		rec.setRecordID(Store.nextId());
		rec.setOwnerID(user.getUserid());
		rec.setChangeDesc(strDesc);
		rec.setChangeDate(new Date());
		rec.setChangeAmount(ApiShop.money(delta));
		rec.setTradeNumber(strTradeNumber);
		Store.add(rec);
		return true;
	}

	// 金额：大于0，至多两位小数；否则 null
	private static BigDecimal positiveAmount(String str)
	{
		if (str == null || !str.trim().matches("[0-9]+(\\.[0-9]{1,2})?"))
			return null;
		BigDecimal n = new BigDecimal(str.trim());
		return n.signum() > 0 ? n : null;
	}

	// user/userremainchange/{userID}
	static String remainChange(Req r)
	{
		SCUserBaseInfo user = Store.user(r.argLong(0));
		return user == null ? Wire.code(SCErrorCode.SC_ERROR_NOUSER) : Wire.val("string", ApiShop.money(balance(user)));
	}

	// finance/remainchanges/{userID}/{page}：新的在前
	static String changeRecords(Req r)
	{
		List<SCMoneyChangeRecordInfo> list = Store.where(SCMoneyChangeRecordInfo.class, "ownerID", r.argLong(0));
		list.sort(Comparator.comparing((SCMoneyChangeRecordInfo c) -> Store.ms(c.getChangeDate())).reversed());
		return Wire.list(SCMoneyChangeRecordInfo.class, Store.page(list, r.argInt(1), PERPAGE));
	}

	// ---------------------------------------------------------------- 提现密码

	private static Map<String, Object> passwordRow(long nUserID)
	{
		for (Object o : Store.rows("withdrawpsw"))
			if (Store.same(map(o).get("userID"), nUserID))
				return map(o);
		return null;
	}

	public static boolean checkPassword(long nUserID, String strHash)
	{
		Map<String, Object> m = passwordRow(nUserID);
		return m != null && strHash != null && strHash.equals(m.get("hash"));
	}

	// PUT user/withdrawpassword/{userID}/{hash}
	static String setPassword(Req r)
	{
		SCUserBaseInfo user = Store.user(r.argLong(0));
		if (user == null || r.arg(1) == null || r.arg(1).isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		Map<String, Object> m = passwordRow(user.getUserid());
		if (m == null)
		{
			m = new LinkedHashMap<String, Object>();
			m.put("userID", user.getUserid());
			Store.rows("withdrawpsw").add(m);
		}
		m.put("hash", r.arg(1));
		user.setHaveWithdrawPsw(1);
		return Wire.code(1);
	}

	// PUT user/changewithdrawpassword/{userID}/{oldHash}/{newHash}
	static String changePassword(Req r)
	{
		if (!checkPassword(r.argLong(0), r.arg(1)) || r.arg(2) == null || r.arg(2).isEmpty())
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER_INVALIDPSW);
		passwordRow(r.argLong(0)).put("hash", r.arg(2));
		return Wire.code(1);
	}

	// ---------------------------------------------------------------- 银行、银行卡

	private static String bankName(Long nBankID)
	{
		for (Object o : Store.rows("bank"))
			if (Store.same(map(o).get("bankID"), nBankID))
				return (String)map(o).get("bankName");
		return null;
	}

	// finance/allbanks/{cardType}：种子 bank 行的 cardTypes（如 "2,3"）含该类型的银行
	static String banks(Req r)
	{
		List<SCBankInfo> list = new ArrayList<SCBankInfo>();
		for (Object o : Store.rows("bank"))
		{
			Map<String, Object> m = map(o);
			if (!("," + m.get("cardTypes") + ",").contains("," + r.arg(0) + ","))
				continue;
			SCBankInfo bank = new SCBankInfo();
			bank.setBankID(Long.parseLong((String)m.get("bankID")));
			bank.setBankName((String)m.get("bankName"));
			list.add(bank);
		}
		return Wire.list(SCBankInfo.class, list);
	}

	private static List<SCBankCardInfo> userCards(long nUserID)
	{
		List<SCBankCardInfo> list = Store.where(SCBankCardInfo.class, "ownUser", nUserID);
		list.sort(Comparator.comparing((SCBankCardInfo c) -> -c.getIsDefault()).thenComparing(c -> c.getCardID()));
		return list;
	}

	// finance/allbankcards/{userID}/{flag}：flag 1 时第一行为余额（cardType 0，accountNumber 为余额）
	static String cards(Req r)
	{
		SCUserBaseInfo user = Store.user(r.argLong(0));
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOUSER);
		List<SCBankCardInfo> list = new ArrayList<SCBankCardInfo>();
		if (r.argInt(1) == 1)
		{
			SCBankCardInfo remain = new SCBankCardInfo();
			remain.setCardID(0L);
			remain.setOwnUser(user.getUserid());
			remain.setCardType(0);
			remain.setAccountNumber(ApiShop.money(balance(user)));
			list.add(remain);
		}
		list.addAll(userCards(user.getUserid()));
		return Wire.list(SCBankCardInfo.class, list);
	}

	// finance/defaultbankcard/{userID}：无默认卡时只回返回码
	static String defaultCard(Req r)
	{
		for (SCBankCardInfo c : userCards(r.argLong(0)))
			if (c.getIsDefault() == 1)
				return Wire.ok(c);
		return Wire.code(1);
	}

	// PUT finance/defaultbankcard/{userID}/{cardID}
	static String setDefaultCard(Req r)
	{
		SCBankCardInfo card = Store.find(SCBankCardInfo.class, "cardID", r.argLong(1));
		if (card == null || !Store.same(card.getOwnUser(), r.argLong(0)))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_UPDATEINFO);
		for (SCBankCardInfo c : userCards(r.argLong(0)))
			c.setIsDefault(c == card ? 1 : 0);
		return Wire.code(1);
	}

	// POST finance/bankcard：ownUser cardType accountNumber accountName accountPhone（密文）bankID（非支付宝）
	static String newCard(Req r)
	{
		SCUserBaseInfo user = Store.user(r.lng("ownUser", 0));
		int nType = r.num("cardType", 0);
		if (user == null || nType < 1 || nType > 3 || GeneralUtil.IsEmptyString(r.str("accountNumber"))
				|| GeneralUtil.IsEmptyString(r.str("accountName")) || GeneralUtil.IsEmptyString(r.str("accountPhone")))
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		SCBankCardInfo card = new SCBankCardInfo();
		if (nType != 1)
		{
			card.setBankID(r.lng("bankID", 0));
			card.setBankName(bankName(card.getBankID()));
			if (card.getBankName() == null)
				return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		}
		card.setCardID(Store.nextId());
		card.setOwnUser(user.getUserid());
		card.setCardType(nType);
		card.setAccountNumber(r.str("accountNumber"));
		card.setAccountName(r.str("accountName"));
		card.setAccountPhone(r.str("accountPhone"));
		// 第一张卡即为默认卡
		card.setIsDefault(userCards(user.getUserid()).isEmpty() ? 1 : 0);
		Store.add(card);
		return Wire.code(1);
	}

	// DELETE finance/bankcard/{cardID}：只能删会话用户自己的卡
	static String deleteCard(Req r)
	{
		Long nUserID = r.sessionUser();
		if (nUserID == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOT_LOGIN);
		SCBankCardInfo card = Store.find(SCBankCardInfo.class, "cardID", r.argLong(0));
		if (card == null || !Store.same(card.getOwnUser(), nUserID))
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_DELETEINFO);
		Store.all(SCBankCardInfo.class).remove(card);
		return Wire.code(1);
	}

	// ---------------------------------------------------------------- 充值、提现

	private static Map<String, Object> rechargeOrder(Req r)
	{
		for (Object o : Store.rows("recharge"))
			if (Store.same(map(o).get("orderID"), r.lng("orderid", 0)))
				return map(o);
		return null;
	}

	// finance/dorecharge?amount=&sign=（userid，缺省会话用户）：建充值单，回单号 bigint；付款后由 rechargemakesure 入账
	static String recharge(Req r)
	{
		SCUserBaseInfo user = ApiShop.reqUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOT_LOGIN);
		BigDecimal amount = positiveAmount(r.str("amount"));
		if (amount == null)
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("orderID", Store.nextId());
		m.put("userID", user.getUserid());
		m.put("amount", amount);
		m.put("status", RECHARGE_OPEN);
		m.put("date", new Date());
		Store.rows("recharge").add(m);
		return Wire.val("bigint", m.get("orderID"));
	}

	// finance/cancelrecharge?orderid=
	static String cancelRecharge(Req r)
	{
		Map<String, Object> m = rechargeOrder(r);
		if (m == null || (Integer)m.get("status") == RECHARGE_PAID)
			return Wire.code(SCErrorCode.SC_ERROR_FAIL_CANCEL_ORDER);
		m.put("status", RECHARGE_CANCELED);
		return Wire.code(1);
	}

	// finance/rechargemakesure?orderid=：付款后确认，金额入账（一次），回新余额 string
	static String rechargeMakeSure(Req r)
	{
		Map<String, Object> m = rechargeOrder(r);
		if (m == null || (Integer)m.get("status") == RECHARGE_CANCELED)
			return Wire.code(SCErrorCode.SC_ERROR_INVALID_TRADESTATUS);
		SCUserBaseInfo user = Store.user((Long)m.get("userID"));
		if ((Integer)m.get("status") == RECHARGE_OPEN)
		{
			change(user, (BigDecimal)m.get("amount"), "充值", String.valueOf(m.get("orderID")));
			m.put("status", RECHARGE_PAID);
		}
		return Wire.val("string", ApiShop.money(balance(user)));
	}

	// finance/requestwithdraw?amount=&cardid=&userid=&sign=：回到账天数 integer
	static String withdraw(Req r)
	{
		SCUserBaseInfo user = ApiShop.reqUser(r);
		if (user == null)
			return Wire.code(SCErrorCode.SC_ERROR_NOT_LOGIN);
		BigDecimal amount = positiveAmount(r.str("amount"));
		SCBankCardInfo card = Store.find(SCBankCardInfo.class, "cardID", r.lng("cardid", 0));
		if (amount == null || card == null || !Store.same(card.getOwnUser(), user.getUserid()))
			return Wire.code(SCErrorCode.SC_ERROR_PARAM);
		if (amount.compareTo(balance(user)) > 0)
			return Wire.code(SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH);
		SCWithdrawRequestInfo req = new SCWithdrawRequestInfo();
		req.setOrderID(Store.nextId());
		req.setCommuID(user.getCommuID());
		req.setCommuName(user.getCommuName());
		req.setOwnerID(user.getUserid());
		req.setOwnerAlias(user.getAlias());
		req.setOwnerHead(user.getHeadPath());
		req.setCardID(card.getCardID());
		req.setCardType(card.getCardType());
		req.setBankID(card.getBankID());
		req.setBankName(card.getBankName());
		req.setAccountNumber(card.getAccountNumber());
		req.setAccountName(card.getAccountName());
		req.setAccountPhone(card.getAccountPhone());
		req.setWithdrawAmount(ApiShop.money(amount));
		req.setDtRequest(new Date());
		req.setTradeStatus(SCWithdrawRequestInfo.WITHDRAW_STATUS_UNPROCESS);
		change(user, amount.negate(), "提现", Long.toString(req.getOrderID()));
		Store.add(req);
		return Wire.val("integer", card.getCardType() == 1 ? WITHDRAW_DAYS_ALIPAY : WITHDRAW_DAYS_BANK);
	}
}
