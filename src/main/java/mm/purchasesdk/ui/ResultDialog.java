/*
 * Full-screen dialog that shows the outcome of a purchase for a status code. The constructor picks
 * the title, icon, colors, message and button label from the code and loads the backgrounds. show
 * rebuilds the view tree each time and makes the dialog non-cancelable, so it closes through its
 * own controls. The main button goes to ResultButtonListener and the header close control to
 * CloseClickListener; both read the code, payInfo, returnObject and the handlers stored here.
 * Dismissing this dialog also closes the pay dialog through DialogManager.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

public class ResultDialog extends BaseDialog
{
  private final String tag = "ResultDialog";
  private TextView messageView;
  private String title = "";

  private String reason = "";
  private String buttonText = "";
  /**
   * Decides whether buildContent adds the tip box below the button; set by applyState.
   */
  private Boolean success = Boolean.TRUE;
  private int titleColor;
  private Drawable background;
  private ScrollView scrollView;
  private ImageView iconView;
  private Bitmap icon;
  
  /**
   * Kept as a NinePatchDrawable when the image carries chunk data, so the box can stretch to its
   * layout size.
   */
  private Drawable boxBackground;
  /**
   * Package-visible so ResultButtonListener can read the label that applyState chose.
   */
  Button actionButton;
  private View.OnClickListener retryListener = new ResultButtonListener(this);
  private View.OnClickListener closeListener = new CloseClickListener(this);
  /**
   * These fields are package-visible because the click listeners build their outgoing messages
   * from them.
   */
  int code;
  Handler targetHandler;
  Handler resultHandler;
  PurchaseCallback payInfo;
  HashMap returnObject;

  public ResultDialog(Context context, PurchaseCallback payInfo, Handler targetHandler, Handler resultHandler, int code, HashMap returnObject)
  {
    super(context, android.R.style.Theme);

    // The context must be an Activity, or this cast fails.
    setOwnerActivity((Activity)context);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    // Points ActivityHolder at this dialog's activity when it holds none or a different one,
    // because every view below is created from ActivityHolder's activity.
    if ((ActivityHolder.getActivity() == null) || (ActivityHolder.getActivity() != getOwnerActivity()))
      ActivityHolder.setActivity(context);

    this.code = code;
    this.targetHandler = targetHandler;
    this.resultHandler = resultHandler;
    this.payInfo = payInfo;
    this.returnObject = returnObject;

    this.actionButton = new Button(ActivityHolder.getActivity());

    // Must run after returnObject is stored, because the failure icon is chosen from it.
    applyState(code);

    loadBackground();
  }

  private void applyState(int code) {
    // Only codes 102 and 104 count as success; every other code takes the failure branch. For
    // example, 403 gets the failure title with the retry label, while 401 gets the failure title
    // with the confirm label.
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

      // A null return map selects the info icon and a non-null map the false icon, but the title
      // is the failure title either way.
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

      if ((code == 403) || (code == 404) || (code == 115))
        buttonText = "重 新 购 买";
      else {
        buttonText = "确 定";
      }
    }

    // Loaded once per dialog. If getNinePatchChunk yields no valid chunk, the image falls back to
    // a plain BitmapDrawable; if the image is missing, the box has no background.
    if (boxBackground == null)
    {
      Bitmap boxBm = ResourceUtil.getBitmap(ActivityHolder
        .getActivity(), "mmiap/image/vertical/infobg.9.png");
      if (boxBm != null)
      {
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
    // The box is 95% of the screen width; for example, 720 px gives 684 px.
    int infoBoxWidth = (int)(ResourceUtil.screenWidth * 0.95D);

    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(infoBoxWidth, ResourceUtil.screenHeight);
    containerParams.gravity = Gravity.CENTER_HORIZONTAL;
    containerParams.topMargin = ResourceUtil.marginLarge;
    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(containerParams);
    container.setBackgroundDrawable(this.boxBackground);

    // The title bar gets 75% of the box height and the message gets the rest minus the 2 px
    // divider. For example, a height of 400 gives 300 for the title bar and 98 for the message.
    int titleBarHeight = (int)(ResourceUtil.screenHeight * 0.75D);

    LinearLayout titleBar = new LinearLayout(ActivityHolder.getActivity());
    LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
    titleBar.setOrientation(LinearLayout.HORIZONTAL);
    titleBar.setLayoutParams(titleBarParams);
    titleBar.setGravity(Gravity.CENTER);

    ImageView iconImg = new ImageView(ActivityHolder.getActivity());
    iconImg.setImageBitmap(this.icon);

    titleBar.addView(iconImg);

    TextView titleTxt = new TextView(ActivityHolder.getActivity());
    titleTxt.setTextSize(30.0F);
    titleTxt.setTextColor(this.titleColor);
    titleTxt.setGravity(Gravity.CENTER);
    titleTxt.setText(this.title);
    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    titleLp.leftMargin = 10;
    titleLp.gravity = Gravity.CENTER_VERTICAL;
    titleTxt.setLayoutParams(titleLp);

    titleBar.addView(titleTxt);

    container.addView(titleBar);

    // A 2 px TextView with the line image as its background serves as the divider; its height
    // matches the 2 subtracted for the message.
    TextView divider = new TextView(ActivityHolder.getActivity());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
    divider.setLayoutParams(lp);
    Bitmap bitmap = ResourceUtil.getBitmap(ActivityHolder.getActivity(), "mmiap/image/vertical/line.png");
    divider.setBackgroundDrawable(new BitmapDrawable(bitmap));
    container.addView(divider);

    this.messageView = new TextView(ActivityHolder.getActivity());
    LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ResourceUtil.screenHeight - titleBarHeight - 2);
    messageParams.gravity = Gravity.CENTER;
    this.messageView.setGravity(Gravity.CENTER);
    this.messageView.setLayoutParams(messageParams);
    this.messageView.setTextColor(-8289919);
    this.messageView.setText(this.reason);
    this.messageView.setTextSize(15.0F);

    container.addView(this.messageView);

    return container;
  }

  /**
   * Builds a padded box with margins and fixed tip text; buildContent adds it only on success.
   */
  private View buildTipView()
  {
    LinearLayout container = new LinearLayout(ActivityHolder.getActivity());
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp.leftMargin = 10;
    lp.rightMargin = 10;
    lp.topMargin = 10;
    lp.bottomMargin = 10;

    container.setLayoutParams(lp);
    container.setBackgroundDrawable(DrawableFactory.create(Color.WHITE, 10, 10));
    container.setPadding(6, 6, 6, 6);

    TextView tip = new TextView(ActivityHolder.getActivity());
    tip.setTextColor(-8289919);

    tip.setText("欢迎您使用星桥通信手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收！");
    tip.setLineSpacing(1.0F, 1.3F);
    

    container.addView(tip);
    return container;
  }

  /**
   * Stacks the logo, the header bar with the close listener, the result box, the action button,
   * the optional tip and the footer in one column, then wraps the column in a ScrollView.
   */
  public View buildContent()
  {
    LinearLayout container = new LinearLayout(ActivityHolder.getActivity());
    LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    containerParams.gravity = Gravity.CENTER_HORIZONTAL;
    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(containerParams);
    container.addView(createLogoView(ActivityHolder.getActivity()));
    container.addView(createHeaderBar(ActivityHolder.getActivity(), this.iconView, this.closeListener));
    container.addView(buildBox());
    container.addView(styleButton(this.actionButton, this.retryListener, this.buttonText));
    if(success){
    	container.addView(buildTipView());
    }
    container.addView(createFooterView(ActivityHolder.getActivity()));

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.scrollView = new ScrollView(ActivityHolder.getActivity());
    this.scrollView.setLayoutParams(lp);
    // setFillViewport makes the column at least as tall as the scroll view when the content is
    // shorter.
    this.scrollView.setFillViewport(true);
    this.scrollView.setBackgroundDrawable(this.background);
    this.scrollView.addView(container);

    return this.scrollView;
  }

  @Override
  public void dismiss()
  {
    // Closing the result also closes the pay dialog if it is still showing, so neither stays on
    // screen.
    DialogManager.getInstance().dismissPayDialog();
    super.dismiss();
  }

  @Override
  public void show()
  {
    // The content is rebuilt on each show from the state applyState set in the constructor, so a
    // different code needs a new ResultDialog.
    setContentView(buildContent());
    setCancelable(false);
    super.show();
  }
}
