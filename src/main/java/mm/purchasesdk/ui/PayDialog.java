/*
 * Full-screen pay dialog whose content is rebuilt from the current OrderSession on every show. The
 * view has a logo and a header with a cancel action. Below that are a main panel of info rows with
 * a confirm button, the session description, and an input panel that starts hidden. The input
 * panel holds the captcha, an optional code field (id 1), an optional password field (id 0) and
 * the pay button. The fields take input from the SDK's keypad instead of the soft keyboard.
 * Listeners receive this dialog and use its handlers, callback and panels.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mm.purchasesdk.PurchaseCallback;
import mm.purchasesdk.billing.OrderSession;
import mm.purchasesdk.billing.PayInfo;

/**
 * 支付窗口：计费信息、确认、验证码与支付密码输入
 * PayDialog
 */
public class PayDialog extends BaseDialog {
	/**
	 * The handlers, callback and session are kept for the click, focus and touch listeners built
	 * with this dialog.
	 */
	Handler payHandler;
	Handler resultHandler;
	PurchaseCallback callback;
	OrderSession session;

	/**
	 * Reset to null on each build.
	 */
	PayKeypad keypad;
	/** The ScrollView the keypad is shown over. */
	View keypadTarget;
	View mainPanel;
	View secondaryPanel;
	View inputPanel;
	/** The row with the pay button, hidden while the keypad is open. */
	View keypadPanel;
	EditText codeField;
	EditText passwordField;
	/**
	 * Two rounded backgrounds with radius 8.
	 */
	Drawable activeBackground = DrawableFactory.create(0xFFFFE0B2, 8, 8);
	Drawable inactiveBackground = DrawableFactory.create(0xFFE0E0E0, 8, 8);
	private ImageView captchaView;

	public PayDialog(Context context, Handler payHandler, Handler resultHandler,
			PurchaseCallback callback, OrderSession session) {
		// The full-screen platform theme.
		super(context, android.R.style.Theme);
		// The context must be an Activity, or this cast throws.
		setOwnerActivity((Activity) context);
		// Requested in the constructor, before show sets the content view, as window features must
		// be.
		getWindow().requestFeature(1);
		this.payHandler = payHandler;
		this.resultHandler = resultHandler;
		this.callback = callback;
		this.session = session;
	}

	private TextView createText(Context act, String text, int color) {
		TextView view = new TextView(act);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(16);
		return view;
	}

	/**
	 * A field typed into from the keypad: id 0 the password, id 1 the captcha code.
	 */
	private EditText createField(Context act, int id, String hint, int inputType) {
		EditText field = new EditText(act);
		field.setId(id);
		field.setHint(hint);
		field.setInputType(inputType);
		// The system keyboard is suppressed; text comes from the keypad through key events.
		field.setShowSoftInputOnFocus(false);
		field.setOnFocusChangeListener(new InputFocusListener(this));
		field.setOnTouchListener(new PayTouchListener(this));
		// The keypad's long press on delete sends KEYCODE_CLEAR, which a text field ignores.
		field.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every other key goes on to the field's normal handling.
				if (keyCode != KeyEvent.KEYCODE_CLEAR) {
					return false;
				}
				((EditText) v).setText("");
				// The clear is consumed so nothing else handles it.
				return true;
			}
		});
		return field;
	}

	private View buildContent() {
		Context act = getContext();
		LinearLayout container = new LinearLayout(act);
		container.setOrientation(LinearLayout.VERTICAL);
		container.addView(createLogoView(act));
		container.addView(createHeaderBar(act, null, new CancelClickListener(this)));

		LinearLayout main = new LinearLayout(act);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(20, 10, 20, 10);
		PayInfo info = session.getInfo();
		// With no messages, the main panel holds only the confirm button.
		if (info.getMessages() != null) {
			for (Object name : info.getMessages()) {
				// Each message name keys its UiStyle in the views map; an entry missing from the
				// map would fail at style.title.
				UiStyle style = (UiStyle) info.getViews().get(name);
				LinearLayout row = new LinearLayout(act);
				row.addView(createText(act, style.title, Color.BLACK));
				row.addView(createText(act, style.message, style.textColor));
				main.addView(row);
			}
		}
		// The same label the example looks up to switch to the input panel.
		main.addView(styleButton(new Button(act), new SwitchToInputListener(this), "确 认"));
		mainPanel = main;
		container.addView(mainPanel);

		secondaryPanel = createText(act, session.getDesc(), Color.DKGRAY);
		secondaryPanel.setPadding(20, 10, 20, 10);
		container.addView(secondaryPanel);

		LinearLayout input = new LinearLayout(act);
		input.setOrientation(LinearLayout.VERTICAL);
		input.setPadding(20, 10, 20, 10);
		// Hidden until the confirm button switches panels.
		input.setVisibility(View.GONE);
		captchaView = new ImageView(act);
		captchaView.setImageBitmap(session.getCaptcha());
		input.addView(captchaView);
		// Cleared on every build, so a session that does not need the field leaves it null and
		// getCheckAnswer returns an empty string.
		codeField = null;
		if (session.needInput()) {
			codeField = createField(act, 1, "验证码", InputType.TYPE_CLASS_NUMBER);
			input.addView(codeField);
		}
		passwordField = null;
		// The password field is added only when the session is checked.
		if (session.isChecked()) {
			passwordField = createField(act, 0, "支付密码",
					InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			input.addView(passwordField);
		}
		keypadPanel = styleButton(new Button(act), new PayClickListener(this), "确认支付");
		keypad = null;
		input.addView(keypadPanel);
		inputPanel = input;
		container.addView(inputPanel);
		container.addView(createFooterView(act));

		ScrollView scrollView = new ScrollView(act);
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(0xFFF5F5F5);
		scrollView.addView(container);
		// The scroll view is the root of the content, and the keypad is shown over it.
		keypadTarget = scrollView;
		return scrollView;
	}

	/**
	 * Shows the new captcha of a refreshed session.
	 */
	public void updateSession(OrderSession session) {
		// Only the captcha image is refreshed; the fields keep what was typed.
		this.session = session;
		if (captchaView != null) {
			captchaView.setImageBitmap(session.getCaptcha());
		}
	}

	public void resetSession(OrderSession session) {
		// Swaps the session without touching the views; they reflect it only at the next show.
		this.session = session;
	}

	public String getCheckAnswer() {
		return codeField == null ? "" : codeField.getText().toString();
	}

	public String getPassword() {
		return passwordField == null ? "" : passwordField.getText().toString();
	}

	@Override
	public void show() {
		// Rebuilt on every show, so a retry picks up the current session's fields and captcha.
		setContentView(buildContent());
		// The back key does not dismiss the dialog; leaving goes through the header or the result
		// flow.
		setCancelable(false);
		super.show();
	}
}
