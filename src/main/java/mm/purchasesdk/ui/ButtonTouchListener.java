/*
 * Swaps a keypad key's background, and for digit keys its text color, between a pressed look on
 * touch down and a normal look on touch up. The key's Integer tag picks the drawable pair from the
 * owning PayKeypad: 0 for digit buttons, 1 for the delete key, and any other value for the hide
 * key.
 */
package mm.purchasesdk.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class ButtonTouchListener implements View.OnTouchListener
{
  final PayKeypad dialog;

  ButtonTouchListener(PayKeypad dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Every key needs an Integer tag, because the cast and the unboxing below rely on it.
    Integer tag = (Integer)view.getTag();
    // Moves and cancels leave the pressed look in place.
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      if (tag.intValue() == 0)
      {
        view.setBackgroundDrawable(this.dialog.buttonPressBackground);
        ((Button)view).setTextColor(Color.WHITE);
      }
      else if (tag.intValue() == 1)
      {
        view.setBackgroundDrawable(this.dialog.deletePressBackground);
      }
      else
      {
        view.setBackgroundDrawable(this.dialog.hidePressBackground);
      }
    }
    else if (event.getAction() == MotionEvent.ACTION_UP)
    {
      if (tag.intValue() == 0)     
      {
        view.setBackgroundDrawable(this.dialog.buttonBackground);
        ((Button)view).setTextColor(Color.BLACK);
      }
      else if (tag.intValue() == 1)   
      {
        view.setBackgroundDrawable(this.dialog.deleteBackground);
      }
      else
      {
        view.setBackgroundDrawable(this.dialog.hideBackground);
      }

    }

    // Returning false leaves the event unconsumed, so the button's own click handling still runs
    // after the look changes.
    return false;
  }
}
