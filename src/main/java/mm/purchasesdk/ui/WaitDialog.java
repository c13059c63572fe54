/*
 * Loading dialog at 0.8 window alpha that holds a centered spinner from ProgressView. The alpha is
 * set once in the constructor. show rebuilds the content each time and turns off cancelling, so
 * only dismiss closes the dialog.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import mm.purchasesdk.util.ActivityHolder;

public class WaitDialog extends Dialog
{

  private ProgressView progressView;
  private LinearLayout container;
  private int requestCode = 1003;

  public WaitDialog(Context context)
  {
    super(context, android.R.style.Theme);
    // The context must be an Activity. getOwnerActivity is what DialogManager and dismiss compare
    // against ActivityHolder.
    setOwnerActivity((Activity)context);
    // This must be requested before any content is set.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    WindowManager.LayoutParams attr = getWindow().getAttributes();
    attr.alpha = 0.8F;
    getWindow().setAttributes(attr);
  }

  private View buildContent()
  {
    this.container = new LinearLayout(ActivityHolder.getActivity());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.container.setOrientation(LinearLayout.VERTICAL);
    this.container.setLayoutParams(params);

    this.progressView = new ProgressView();

    this.container.addView(this.progressView.getRootView());

    return this.container;
  }

  @Override
  public void dismiss()
  {
    // If ActivityHolder has since switched to another activity, dismissing is skipped and this
    // dialog stays as it is.
    if (getOwnerActivity() == ActivityHolder.getActivity())
      super.dismiss();
  }

  @Override
  public void show()
  {
    setContentView(buildContent());
    setCancelable(false);
    super.show();
  }
}
