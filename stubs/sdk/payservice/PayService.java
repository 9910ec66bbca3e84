// Stand-in for the payment service (the mobile payment app the fee, recharge and discount-order
// screens pay the part not paid from the wallet through). No payment SDK is in the project: this
// plain class takes the request and answers "unpaid". Only a test's own call to setPaid(true)
// makes it answer "paid".
package payservice;

public class PayService {
	private static boolean m_bPaid = false;

	/** For tests only: what pay() answers from now on. */
	public static void setPaid(boolean bPaid) {
		m_bPaid = bPaid;
	}

	/**
	 * Pays strAmount for the order strOrderID of the type nOrderType (SCCommonParam.ALIPAY_ORDER_TYPE_*).
	 * @return true when paid
	 */
	public static boolean pay(int nOrderType, String strOrderID, String strAmount) {
		return m_bPaid;
	}
}
