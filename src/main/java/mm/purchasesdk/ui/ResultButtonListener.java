/*
 * Handles the result dialog's main button. When the label is the retry text, it closes the dialog
 * and sends the callback to targetHandler as message 0 with arg1 0. Otherwise it sends the final
 * status and return map to resultHandler as message 5. If the activity is finishing, either path
 * only logs.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

class ResultButtonListener implements View.OnClickListener
{
  final ResultDialog owner;

  ResultButtonListener(ResultDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    // The label is compared, not the code, so this string must match exactly, spaces included, the
    // one applyState assigns for codes 403, 404 and 115.
    if (owner.actionButton.getText().equals("重 新 购 买"))
    {
      if (((Activity)ActivityHolder.getActivity()).isFinishing())
      {
        Logger.log("ResultDialog", "Activity is finished!");
      }
      else {
        owner.dismiss();
        Message msg = owner.targetHandler.obtainMessage();
        msg.what = 0;
        msg.obj = owner.payInfo;
        msg.arg1 = 0;
        msg.sendToTarget();
      }
    } else if (((Activity)ActivityHolder.getActivity()).isFinishing())
    {
      Logger.log("ResultDialog", "Activity is finished!");
    } else {
      owner.dismiss();
      owner.payInfo.setStatusCode(owner.code);
		owner.payInfo.setBillingData(owner.returnObject);
      Message msg = owner.resultHandler.obtainMessage();
      msg.what = 5;
		msg.obj=owner.payInfo;
      msg.sendToTarget();
    }
  }
}
