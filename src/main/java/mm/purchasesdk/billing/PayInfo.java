/*
 * Result holder for a payment screen, with a code, a message, named UI styles and extra messages.
 * Both collections are created on first add, so their getters return null until something has been
 * added.
 */
package mm.purchasesdk.billing;

import java.util.ArrayList;
import java.util.HashMap;

import mm.purchasesdk.ui.UiStyle;

public class PayInfo {

	private int resultCode;
	private String message;

	private HashMap views;
	private ArrayList messages;

	public String getMessage() {
		return message;
	}

	public PayInfo() {
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A null or blank key, or a null style, is ignored. Adding the same key again replaces the
	 * earlier style.
	 */
	public void addView(String key, UiStyle value) {
		if (key == null || value == null || key.trim().length() == 0) {
			return;
		}

		if (views == null) {
			views = new HashMap();
		}
		views.put(key, value);
	}

	public HashMap getViews() {
		return views;
	}

	/**
	 * Null and empty messages are skipped. Duplicates are kept in the order they were added.
	 */
	public void addMessage(String message) {
		if (message == null || message.length() == 0) {
			return;
		}

		if (messages == null) {
			messages = new ArrayList();
		}
		messages.add(message);
	}

	public ArrayList getMessages() {
		return messages;
	}

}
