/*
 * Checked exception that carries a numeric purchase status in its public code field.
 */
package mm.purchasesdk;

/**
 * 计费异常
 * PurchaseException
 *
 */
public class PurchaseException extends Exception {
	public int code;
	public PurchaseException(int code){
		this.code=code;
	}
}
