/*
 * Lazily created single holder for the purchase flow's three dialogs: the payment dialog, the
 * result dialog and the loading spinner. Each show method first checks that the activity in
 * ActivityHolder is not finishing. The pay and loading dialogs are rebuilt only when they are
 * missing or belong to a different activity; otherwise they are reused. showPay hides the spinner
 * once the pay dialog is up. dismissAll closes whatever is showing, drops all three references and
 * clears the ResourceUtil cache.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;

import mm.purchasesdk.PurchaseCallback;
import mm.purchasesdk.billing.OrderSession;
import mm.purchasesdk.util.ActivityHolder;

public class DialogManager
{
  private static DialogManager instance = null;

  private PayDialog payDialog = null;
  private ResultDialog resultDialog = null;
  private WaitDialog loadingDialog = null;

  private DialogManager()
  {
  }

  public static DialogManager getInstance()
  {
    if (instance == null)
      instance = new DialogManager();

    return instance;
  }

  public void showResult(int code, PurchaseCallback info, Handler handle, Handler resultHandler, HashMap returnObject)
  {
    if (!((Activity)ActivityHolder.getActivity()).isFinishing())
    {

      // For codes 403, 404 and 115 the spinner is left up; these are the codes for which
      // ResultDialog shows the retry label. Other codes close the spinner first, which requires
      // showLoading to have created loadingDialog.
      if ((code != 403) && (code != 404) && (code != 115)) {
        this.loadingDialog.dismiss();
      }

      this.resultDialog = new ResultDialog(ActivityHolder.getActivity(), info, handle, resultHandler, code, returnObject);
      this.resultDialog.show();
    }
  }

  public void showPay(Handler payHandler, Handler resultHandler, PurchaseCallback info, OrderSession orderSession)
  {
    if (!((Activity)ActivityHolder.getActivity()).isFinishing())
    {

      // A pay dialog built for an earlier activity is replaced. Otherwise the existing dialog
      // keeps its views and only takes the new session.
      if ((this.payDialog == null) || (this.payDialog.getContext() != ActivityHolder.getActivity())) {
        this.payDialog = new PayDialog(ActivityHolder.getActivity(), payHandler, resultHandler, info, orderSession);
      }
      else {
        this.payDialog.resetSession(orderSession);
      }
      this.payDialog.show();

      dismissLoading();
    }
  }

  public void updatePay(OrderSession orderSession)
  {
    // Requires showPay to have run first, because payDialog is not checked for null here.
    this.payDialog.updateSession(orderSession);
  }

  public void showLoading()
  {
    if (!((Activity)ActivityHolder.getActivity()).isFinishing())
    {
      if ((this.loadingDialog == null) || (this.loadingDialog.getOwnerActivity() != ActivityHolder.getActivity()))
        this.loadingDialog = new WaitDialog(ActivityHolder.getActivity());

      if (!this.loadingDialog.isShowing())
        this.loadingDialog.show();
    }
  }

  public void dismissLoading()
  {
    if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
      this.loadingDialog.dismiss();
  }

  public void dismissPayDialog()
  {
    if ((this.payDialog != null) && (this.payDialog.isShowing()))
      this.payDialog.dismiss();
  }

  public void dismissAll()
  {
    if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
      this.loadingDialog.dismiss();

    if ((this.payDialog != null) && (this.payDialog.isShowing()))
      this.payDialog.dismiss();

    if ((this.resultDialog != null) && (this.resultDialog.isShowing()))
      this.resultDialog.dismiss();

    // Clearing the references makes the next show calls build fresh dialogs for the current
    // activity.
    this.loadingDialog = null;

    this.payDialog = null;

    this.resultDialog = null;

    ResourceUtil.clearCache();
  }
}
