package dalravex.bankcard;

/**
 * 银行卡识别结果
 */
public class EXBankCardInfo {
	public String cardNum;   // 卡号
	public String bankName;  // 发卡行
	public String cardName;  // 卡名
	public String cardType;  // 卡类型
	public String validDate; // 有效期
}
