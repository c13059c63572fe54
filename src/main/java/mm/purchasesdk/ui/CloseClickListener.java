/*
 * Handles the result dialog's close control. If the activity is not finishing, it dismisses the
 * dialog and any loading spinner. It then copies the dialog's status code and return map onto its
 * callback and posts the callback to the result handler as message 5, the same delivery
 * CancelClickListener uses.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

class CloseClickListener implements View.OnClickListener
{
  final ResultDialog owner;

  CloseClickListener(ResultDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    if (((Activity)ActivityHolder.getActivity()).isFinishing())
    {
      Logger.log("ResultDialog", "Activity is finished!");
    }
    else
    {
      owner.dismiss();
      DialogManager.getInstance().dismissLoading();
      owner.payInfo.setStatusCode(owner.code);
      owner.payInfo.setBillingData(owner.returnObject);
      Message msg = owner.resultHandler.obtainMessage();
      msg.what = 5;
		msg.obj=owner.payInfo;
      msg.sendToTarget();
    }
  }
}
