package mm.purchasesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.PurchaseCallback;
import mm.purchasesdk.util.ActivityHolder;
import mm.purchasesdk.util.Logger;

/**
 * Shows a payment success or failure screen; the button either restarts the purchase or reports
 * the result.
 */
public class ResultDialog extends BaseDialog
{
  private final String tag = "ResultDialog";
  private TextView messageView;
  private String title = "";

  private String reason = "";
  private String buttonText = "";
  private Boolean success = Boolean.TRUE;
  private int titleColor;
  private Drawable background;
  private ScrollView scrollView;
  private ImageView iconView;
  private Bitmap icon;
  
  private Drawable boxBackground;
  Button actionButton;
  private View.OnClickListener retryListener = new ResultButtonListener(this);
  private View.OnClickListener closeListener = new CloseClickListener(this);
  int code;
  Handler targetHandler;
  Handler resultHandler;
  PurchaseCallback payInfo;
  HashMap returnObject;

  public ResultDialog(Context context, PurchaseCallback payInfo, Handler targetHandler, Handler resultHandler, int code, HashMap returnObject)
  {
    super(context, android.R.style.Theme);

    setOwnerActivity((Activity)context);
    getWindow().requestFeature(1);

    // Realigns the global activity with this dialog's context so later views and lookups use the
    // same activity.
    if ((ActivityHolder.getActivity() == null) || ((Activity)ActivityHolder.getActivity() != getOwnerActivity()))
      ActivityHolder.setActivity(context);

    this.code = code;
    this.targetHandler = targetHandler;
    this.resultHandler = resultHandler;
    this.payInfo = payInfo;
    this.returnObject = returnObject;

    // The button must exist before the listeners read its text.
    this.actionButton = new Button(ActivityHolder.getActivity());

    applyState(code);

    loadBackground();
  }

  private void applyState(int code) {
    // 102 and 104 are the success codes; every other code shows the failure layout.
    if ((code == 102) || (code == 104))
    {
      title = "支 付 成 功";
      buttonText = "确 定";
      icon = ResourceUtil.getBitmap(ActivityHolder.getActivity(), "mmiap/image/vertical/icon_success.png");
      titleColor = -11037110;
      reason = PurchaseCode.getReason(code);
      success = Boolean.TRUE;
    }
    else
    {
      title = "支 付 失 败";
      success = Boolean.FALSE;
      titleColor = -4703429;

      // The icon differs depending on whether the server returned an object; the reason text is
      // the same either way.
      if (returnObject == null)
      {
        Logger.log("ResultDialog", "mReturnObject null order fail =" + code);
        icon = ResourceUtil.getBitmap(ActivityHolder.getActivity(), "mmiap/image/vertical/icon_info.png");
      }
      else
      {
        Logger.log("ResultDialog", "mReturnObject order fail =" + code);
        icon = ResourceUtil.getBitmap(ActivityHolder.getActivity(), "mmiap/image/vertical/icon_false.png");
      }

      reason = PurchaseCode.getReason(code);

      // These codes get a retry button; ResultButtonListener matches this exact text, spaces
      // included.
      if ((code == 403) || (code == 404) || (code == 115))
        buttonText = "重 新 购 买";
      else {
        buttonText = "确 定";
      }
    }

    if (boxBackground == null)
    {
      Bitmap boxBm = ResourceUtil.getBitmap(ActivityHolder
        .getActivity(), "mmiap/image/vertical/infobg.9.png");
      if (boxBm != null)
      {
        // The nine-patch chunk carries the stretch areas from the asset; without it the box scales
        // as a plain bitmap.
        byte[] chunk = boxBm.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk))
          boxBackground = new NinePatchDrawable(boxBm, chunk, new Rect(), null);
        else
          boxBackground = new BitmapDrawable(boxBm);
      }
    }
  }

  private void loadBackground()
  {
    if (this.background == null)
    {
      Bitmap bm = ResourceUtil.getBitmap(ActivityHolder.getActivity(), "mmiap/image/vertical/bg.png");
      if (bm != null)
        this.background = new BitmapDrawable(bm);
    }
  }

  private View buildBox()
  {
    LinearLayout container = new LinearLayout(ActivityHolder.getActivity());
    // The box takes 95% of the screen width, e.g. 684 px on a 720 px screen.
    int infoBoxWidth = (int)(ResourceUtil.screenWidth * 0.95D);

    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(infoBoxWidth, ResourceUtil.screenHeight);
    // Gravity 1 is CENTER_HORIZONTAL; 17 below is CENTER and 16 is CENTER_VERTICAL.
    lllp.gravity = 1;
    lllp.topMargin = ResourceUtil.marginLarge;
    container.setOrientation(1);
    container.setLayoutParams(lllp);
    container.setBackgroundDrawable(this.boxBackground);

    // The title bar gets 75% of screenHeight; the message takes the rest minus the 2 px divider,
    // e.g. 100 gives 75, 2 and 23.
    int titleBarHeight = (int)(ResourceUtil.screenHeight * 0.75D);

    LinearLayout titleBar = new LinearLayout(ActivityHolder.getActivity());
    LinearLayout.LayoutParams titlePm = new LinearLayout.LayoutParams(-1, titleBarHeight);
    titleBar.setOrientation(0);
    titleBar.setLayoutParams(titlePm);
    titleBar.setGravity(17);

    ImageView iconImg = new ImageView(ActivityHolder.getActivity());
    iconImg.setImageBitmap(this.icon);

    titleBar.addView(iconImg);

    TextView titleTxt = new TextView(ActivityHolder.getActivity());
    titleTxt.setTextSize(30.0F);
    titleTxt.setTextColor(this.titleColor);
    titleTxt.setGravity(17);
    titleTxt.setText(this.title);
    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-2, -2);
    titleLp.leftMargin = 10;
    titleLp.gravity = 16;
    titleTxt.setLayoutParams(titleLp);

    titleBar.addView(titleTxt);

    container.addView(titleBar);

    TextView divider = new TextView(ActivityHolder.getActivity());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 2);
    divider.setLayoutParams(lp);
    Bitmap bitmap = ResourceUtil.getBitmap(ActivityHolder.getActivity(), "mmiap/image/vertical/line.png");
    divider.setBackgroundDrawable(new BitmapDrawable(bitmap));
    container.addView(divider);

    this.messageView = new TextView(ActivityHolder.getActivity());
    LinearLayout.LayoutParams labellp = new LinearLayout.LayoutParams(-2, ResourceUtil.screenHeight - titleBarHeight - 2);
    labellp.gravity = 17;
    this.messageView.setGravity(17);
    this.messageView.setLayoutParams(labellp);
    this.messageView.setTextColor(-8289919);
    this.messageView.setText(this.reason);
    this.messageView.setTextSize(15.0F);

    container.addView(this.messageView);

    return container;
  }

  private View buildTipView()
  {
    LinearLayout container = new LinearLayout(ActivityHolder.getActivity());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
    lp.leftMargin = 10;
    lp.rightMargin = 10;
    lp.topMargin = 10;
    lp.bottomMargin = 10;

    container.setLayoutParams(lp);
    container.setBackgroundDrawable(DrawableFactory.create(-1, 10, 10));
    container.setPadding(6, 6, 6, 6);

    TextView tip = new TextView(ActivityHolder.getActivity());
    tip.setTextColor(-8289919);

    tip.setText("欢迎您使用星桥通信手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收！");
    tip.setLineSpacing(1.0F, 1.3F);
    

    container.addView(tip);
    return container;
  }

  public View buildContent()
  {
    LinearLayout container = new LinearLayout(ActivityHolder.getActivity());
    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(-1, -1);
    lllp.gravity = 1;
    container.setOrientation(1);
    container.setLayoutParams(lllp);
    container.addView(createLogoView(ActivityHolder.getActivity()));
    container.addView(createHeaderBar(ActivityHolder.getActivity(), this.iconView, this.closeListener));
    container.addView(buildBox());
    View actionButton = styleButton(this.actionButton, this.retryListener, this.buttonText);
    container.addView(actionButton);
    // The SMS tip is shown only after a successful payment.
    if(success){
    	container.addView(buildTipView());
    }
    container.addView(createFooterView(ActivityHolder.getActivity()));

    this.scrollView = new ScrollView(ActivityHolder.getActivity());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);

    // The first ScrollView is thrown away; only this one is used.
    this.scrollView = new ScrollView(ActivityHolder.getActivity());
    this.scrollView.setLayoutParams(lp);
    this.scrollView.setFillViewport(true);
    this.scrollView.setBackgroundDrawable(this.background);
    this.scrollView.addView(container);

    return this.scrollView;
  }

  @Override
  public void dismiss()
  {
    // Closing the result also closes any pay dialog still open under it.
    DialogManager.getInstance().dismissPayDialog();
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
