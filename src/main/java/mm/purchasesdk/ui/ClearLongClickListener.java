/*
 * On a long press of the delete key (tag 1), sends the keypad's clear key code from a new thread.
 * Long presses on other keys do nothing, but every long press is still consumed.
 */
package mm.purchasesdk.ui;

import android.view.View;

class ClearLongClickListener implements View.OnLongClickListener
{
  final PayKeypad dialog;

  ClearLongClickListener(PayKeypad dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public boolean onLongClick(View v)
  {
    Integer tag = (Integer)v.getTag();
    if (tag.intValue() == 1)
    {
      int keyCode = this.dialog.keyCodeFor("clear");

      new Thread(new ClearKeyRunnable(this, keyCode)).start();
    }
    return true;
  }
}
