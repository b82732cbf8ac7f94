/*
 * Turns a numeric revocation reason code into its name by indexing a fixed array with the code;
 * getDescrip is static and needs no instance.
 */
package cn.com.talvevo.cinas.authentication.certauthen;
/**
 * CRL吊销原因编码（RFC 5280 CRLReason）与其名称的对应。
 * @see cn.com.talvevo.cinas.authentication.certauthen.CrlStatusValidator
 */
public class CrlReasonCodeTool {
	/**
	 * 下标即编码，7未使用
	 */
	private static final String[] REASONS = { "unspecified", "keyCompromise", "cACompromise",
			"affiliationChanged", "superseded", "cessationOfOperation", "certificateHold", null,
			"removeFromCRL", "privilegeWithdrawn", "aACompromise" };
	/**
	 * 取得吊销原因编码的名称
	 * @param reasonCode 吊销原因编码
	 * @return 吊销原因名称，未定义的编码返回"unknown(编码)"
	 */
	public static String getDescrip(int reasonCode) {
		// Codes below 0, above 10 or equal to the unused 7 all take this branch, so getDescrip(7)
		// gives "unknown(7)" and getDescrip(-1) gives "unknown(-1)" instead of throwing.
		if (reasonCode < 0 || reasonCode >= REASONS.length || REASONS[reasonCode] == null) {
			return "unknown(" + reasonCode + ")";
		}
		return REASONS[reasonCode];
	}
}
