/*
 * Handles the pay dialog's cancel button. If the current activity is not finishing, it closes the
 * dialog, sets status 401 and no billing data on the shared callback, and posts that callback to
 * the result handler as message 5.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

class CancelClickListener implements View.OnClickListener
{
  final PayDialog owner;

  CancelClickListener(PayDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    if (((Activity)ActivityHolder.getActivity()).isFinishing())
    {
      Logger.log("PurchaseDialog", "Activity is finished!");
    }
    else
    {
      owner.dismiss();
		owner.callback.setStatusCode(401);
		owner.callback.setBillingData(null);
      Message msg = owner.resultHandler.obtainMessage();
      msg.what = 5;
		msg.obj=owner.callback;
      msg.sendToTarget();
    }
  }
}
