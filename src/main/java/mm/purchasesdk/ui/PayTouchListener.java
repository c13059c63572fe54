/*
 * On touch down in the pay dialog, creates the custom keypad on first use and shows it for
 * keypadTarget. It then hides the keypad panel and moves focus by view id: 0 to the code field, 1
 * to the password field. Returning false lets the touched view still handle the event.
 */
package mm.purchasesdk.ui;

import android.view.MotionEvent;
import android.view.View;

class PayTouchListener implements View.OnTouchListener
{
  final PayDialog owner;

  PayTouchListener(PayDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      if (owner.keypad == null)
        owner.keypad = new PayKeypad(owner.keypadPanel, true);
      try {
        owner.keypad.show(owner.keypadTarget);
      }
      catch (Exception e)
      {
        // If showing the keypad fails, the error is only printed; the panel is still hidden and
        // focus still moves.
        e.printStackTrace();
      }
      owner.keypadPanel.setVisibility(View.GONE);
      
	    switch (view.getId())
	    {
	    default:
	      break;
	    case 0:
	      if (this.owner.passwordField != null)
	        this.owner.passwordField.clearFocus();
	      if (this.owner.codeField == null)
	        break;
	      this.owner.codeField.requestFocus();
	      break;
	    case 1:
	      if (this.owner.passwordField != null)
	        this.owner.passwordField.requestFocus();
	      if (this.owner.codeField == null)
	        break;
	      this.owner.codeField.clearFocus();
	    }

    }

    return false;
  }
}
