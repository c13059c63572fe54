/*
 * Acts on a keypad key according to its Integer tag. Digit keys (0) and the delete key (1) each
 * send their key code through KeyEventRunnable on a new thread. The hide key (2) closes the popup,
 * shows the content view again and scrolls the anchor back to the top.
 */
package mm.purchasesdk.ui;

import android.view.View;
import android.widget.Button;

class KeyClickListener implements View.OnClickListener
{
  final PayKeypad dialog;

  KeyClickListener(PayKeypad dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v)
  {
    Integer tag = (Integer)v.getTag();
    int code;
    if ((tag.intValue() == 0) || (tag.intValue() == 1))
    {
      String digit;
      if (tag.intValue() == 0)
        digit = String.valueOf(((Button)v).getText());
      else
        digit = "delete";

      code = this.dialog.keyCodeFor(digit);

      new Thread(new KeyEventRunnable(this, code)).start();
    } else if (tag.intValue() == 2) {
      dialog.popupWindow.dismiss();
      dialog.contentView.setVisibility(View.VISIBLE);
      dialog.anchorView.scrollTo(0, 0);
    }
  }
}
