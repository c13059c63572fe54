/*
 * Highlights whichever of the pay dialog's two fields matches the view id. For id 0 the password
 * field gets the active background and the code field the inactive one; for id 1 it is the
 * reverse. A null field is skipped, and any other id changes nothing.
 */
package mm.purchasesdk.ui;

import android.view.View;

class InputFocusListener implements View.OnFocusChangeListener
{
  final PayDialog owner;

  InputFocusListener(PayDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    // hasFocus is not read, so losing focus applies the same change as gaining it.
    switch (v.getId())
    {
    default:
      break;
    case 0:
      if (this.owner.passwordField != null)
        this.owner.passwordField.setBackgroundDrawable(this.owner.activeBackground);
      if (this.owner.codeField != null)
        this.owner.codeField.setBackgroundDrawable(this.owner.inactiveBackground);
      break;
    case 1:
      if (this.owner.passwordField != null)
        this.owner.passwordField.setBackgroundDrawable(this.owner.inactiveBackground);
      if (this.owner.codeField == null)
        break;
      this.owner.codeField.setBackgroundDrawable(this.owner.activeBackground);
    }
  }
}
