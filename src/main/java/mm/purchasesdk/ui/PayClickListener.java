/*
 * Handles the pay button. It checks the required inputs, optionally creates a device fingerprint,
 * then shows the spinner and posts message 2 to the pay handler. That message carries the callback
 * and a Bundle of session details and user entries. A failed check shows a toast and sends
 * nothing. A fingerprint error other than -6 closes the dialog and reports status 400 through the
 * callback.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import mm.purchasesdk.fingerprint.DeviceFingerprint;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

class PayClickListener implements View.OnClickListener
{
  final PayDialog owner;

  PayClickListener(PayDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    if (owner.session.needInput()) {
      String code = owner.codeField.getText().toString();
      // The trimmed text is written back to the field, so the emptiness check below treats a field
      // of only spaces as empty.
      owner.codeField.setText(code.trim());
      if ((owner.codeField != null) && 
        (owner.codeField.getText().toString().length() == 0)) {
        Toast.makeText(ActivityHolder.getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
        return;
      }

    }

    if ((owner.session.needPassword()) && 
      (owner.passwordField != null)) {
      // A password is required only while its field is on screen; if the field is hidden, the
      // payment goes ahead without one.
      if (owner.passwordField.isShown()) {
        if (owner.passwordField.getText().toString().length() == 0) {
          Toast.makeText(ActivityHolder.getActivity(), "请输入支付密码", Toast.LENGTH_SHORT).show();
          return;
        }
      }
    }
    
    // Stays empty when fingerprinting is off, and is sent as dyMark in either case.
    String fingerprint = "";
    if (DeviceFingerprint.enabled)
    {
      fingerprint = DeviceFingerprint.getFingerprint();

      // A result of -6 leaves the dialog open for another try, while any other non-zero result
      // ends this purchase attempt.
      int ret = DeviceFingerprint.create();

      if (ret == -6)
      {
        Toast.makeText(ActivityHolder.getActivity(), "指纹正在获取中,请稍后再试", Toast.LENGTH_SHORT).show();
        return;
      }
      if (ret != 0)
      {
        owner.dismiss();

        Logger.log("PurchaseDialog", "failed to create fingerprint,error code=" + ret);
        owner.callback.dispatchToUi(400, null);
        return;
      }
    }

    if (((Activity)ActivityHolder.getActivity()).isFinishing())
    {
    	
      Logger.log("PurchaseDialog", "Activity is finished!");
    } else {
      DialogManager.getInstance().showLoading();
      Bundle args = new Bundle();
      args.putString("dyMark", fingerprint);
      args.putString("CheckAnswer", owner.getCheckAnswer());
      args.putString("CheckId", owner.session.getSerialNo());
      args.putString("Password", owner.getPassword());
      args.putString("SessionId", owner.session.getOrderId());
      args.putInt("OrderCount", owner.session.getCount());
      args.putBoolean("multiSubs", owner.session.isMultiSubs());
      args.putBoolean("NeedPasswd", owner.session.needPassword());
      args.putBoolean("NeedInput", owner.session.needInput());
      Message msg = owner.payHandler.obtainMessage();
      msg.what = 2;
		msg.obj=owner.callback;
      msg.arg1 = 1;
      msg.setData(args);
      msg.sendToTarget();
    }
  }
}
