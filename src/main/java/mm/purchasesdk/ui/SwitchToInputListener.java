/*
 * Switches the pay dialog to its input panel, hides the main and secondary panels, and posts the
 * callback to the pay handler as message 4.
 */
package mm.purchasesdk.ui;

import android.os.Message;
import android.view.View;

class SwitchToInputListener implements View.OnClickListener
{
  final PayDialog owner;

  SwitchToInputListener(PayDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    owner.inputPanel.setVisibility(View.VISIBLE);
    owner.mainPanel.setVisibility(View.GONE);
    owner.secondaryPanel.setVisibility(View.GONE);
    Message msg = owner.payHandler.obtainMessage();
    msg.what = 4;
	msg.obj=owner.callback;
    msg.sendToTarget();
  }
}
