/*
 * Builds, once per instance, a full-size RelativeLayout with a default ProgressBar centered in it,
 * using the activity held by ActivityHolder as context. WaitDialog places getRootView's result in
 * its content.
 */
package mm.purchasesdk.ui;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import mm.purchasesdk.util.ActivityHolder;

public class ProgressView
{
  private View rootView;

  public ProgressView()
  {
    // The view is built in the constructor, so ActivityHolder must already hold an activity when
    // this object is created.
    this.rootView = createRootView();
  }

  private View createRootView() {
    RelativeLayout root = new RelativeLayout(ActivityHolder.getActivity());
    root.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    ProgressBar pb = new ProgressBar(ActivityHolder.getActivity());
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    pb.setLayoutParams(lp);

    root.addView(pb);

    return root;
  }

  public View getRootView() {
    return this.rootView;
  }
}
