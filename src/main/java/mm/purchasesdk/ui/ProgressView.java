package mm.purchasesdk.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mm.purchasesdk.util.ActivityHolder;

/**
 * Wraps a ProgressBar centred in a layout that fills its parent.
 */
public class ProgressView
{
  private View rootView;

  public ProgressView()
  {
    this.rootView = createRootView();
  }

  private View createRootView() {
    RelativeLayout root = new RelativeLayout(ActivityHolder.getActivity());
    // -1 is MATCH_PARENT, so the root fills the dialog.
    root.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

    ProgressBar pb = new ProgressBar(ActivityHolder.getActivity());
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
    // Rule 13 is CENTER_IN_PARENT; -2 above is WRAP_CONTENT, keeping the bar at its natural size.
    lp.addRule(13);
    pb.setLayoutParams(lp);

    root.addView(pb);

    return root;
  }

  public View getRootView() {
    return this.rootView;
  }
}
