/*
 * Provides a dialog base that loads its images once, at construction, and builds the standard
 * pieces of the payment screen from them: a logo strip, a header bar with back button and centred
 * title, a styled confirm button and a footer. Each builder returns a view for the caller to
 * place; the dialog does not add them to itself. The builders only read the image fields, so an
 * image that failed to load gives a view without that background or picture. The confirm button's
 * pressed look comes from ConfirmTouchListener, which reads the two button drawables directly.
 */
package mm.purchasesdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mm.purchasesdk.util.ActivityHolder;

public class BaseDialog extends Dialog {
	/**
	 * 标题背景图片
	 */
	private Drawable  titleBackground;
	
	
	/**
	 * 按钮背景
	 */
	Drawable confirmBackground;
	/**
	 * 按钮按下背景
	 */
	Drawable confirmPressBackground ;

	/**
	 * Background of the bar built by createHeaderBar.
	 */
	private Drawable headerBackground;

	private Bitmap backBitmap;

	/**
	 * Taken from ResourceUtil's bitmap cache; when null, buildTitleView leaves the logo out and
	 * shows only the label.
	 */
	private Bitmap logoBitmap;

	/**
	 * The constructor's context loads the two confirm-button images, while the other images and
	 * views use ActivityHolder.getContext().
	 */
	private Context context=null;

	public BaseDialog(Context context)
	{
		super(context);
		this.context=context;
		// Images are loaded right after super so every builder can use the fields.
		loadImages();
	}
	
	
	public BaseDialog(Context context, int theme)
	{
		super(context, theme);
		this.context=context;
		loadImages();
	}
	
	/**
	 * Each constructor calls this once on a new instance, so every null check passes and each
	 * image is loaded exactly once per dialog.
	 */
	private void loadImages()
	{
		Bitmap bitmap = null;
		if (titleBackground == null) {
			bitmap = ResourceUtil.loadAssetBitmap(ActivityHolder.getContext(),
					"mmiap/image/vertical/title1_bg.png");
			titleBackground = new BitmapDrawable(bitmap);
		}
		
		if (confirmBackground == null) {
			bitmap = ResourceUtil.getBitmap(context,
					"mmiap/image/vertical/button1_Confirm.png");
			if (bitmap != null) {
				confirmBackground = new BitmapDrawable(bitmap);
			}
		}
		
		if (confirmPressBackground == null) {
			bitmap = ResourceUtil.getBitmap(context,
					"mmiap/image/vertical/button1_Confirm_Press.png");
			if (bitmap != null) {
				confirmPressBackground = new BitmapDrawable(bitmap);
			}
		}
		
		if (headerBackground == null) {
			bitmap = ResourceUtil.getBitmap(ActivityHolder.getContext(),
					"mmiap/image/vertical/title2_bg.png");
			if (bitmap != null) {
				headerBackground = new BitmapDrawable(bitmap);
			}
		}
		
		
		if (backBitmap == null) {
			backBitmap = ResourceUtil.getBitmap(ActivityHolder
					.getContext(), "mmiap/image/vertical/button_back_Press.png");
		}

		if (logoBitmap == null) {
			logoBitmap = ResourceUtil
					.getCachedBitmap("mmiap/image/vertical/logo2.png");
		}
	}
	
	/**
	 * Builds the title as a row of an optional logo followed by a single-line black label, centred
	 * inside createHeaderBar.
	 */
	private View buildTitleView()
	{
		Context act=ActivityHolder.getContext();
		LinearLayout titleLayout = new LinearLayout(act);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		
		if (logoBitmap != null) {
			ImageView logoImage = new ImageView(act);
			LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			logoImage.setLayoutParams(logoParams);
			logoImage.setScaleType(ScaleType.CENTER_INSIDE);
			logoImage.setBackgroundColor(Color.TRANSPARENT);
			logoImage.setImageBitmap(logoBitmap);
			titleLayout.addView(logoImage);
		}

		TextView labelText = new TextView(act);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		labelText.setLayoutParams(labelParams);
		labelText.setGravity(Gravity.CENTER);
		// One fixed app id marks a self-test build and adds the self-test suffix to the title; any
		// other id gets the plain title.
		if (ActivityHolder.getAppId().equals("100000000000")) {
			labelText.setText("手机话费支付(自测试)");
		} else {
			labelText.setText("手机话费支付");
		}
		labelText.setTextColor(Color.BLACK);
		labelText.setSingleLine(true);
		labelText.setTextSize(18);
		titleLayout.addView(labelText);
		return titleLayout;
	}
	
	/**
	 * The logo bitmap is loaded from assets on every call, unlike the cached images in the fields,
	 * and drawn over titleBackground.
	 */
	public View createLogoView(Context context) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(lp);

	    Bitmap	bitmap = ResourceUtil.loadAssetBitmap(ActivityHolder.getContext(),
				"mmiap/image/vertical/logo1.png");
		imageView.setImageBitmap(bitmap);
		imageView.setBackgroundDrawable(this.titleBackground);
		return imageView;
	}

	
	/**
	 * 标题条
	 * 
	 * @param context
	 * @param backView
	 * @param backClickListener
	 *            返回监听
	 */
	public View createHeaderBar(Context context,ImageView backView, View.OnClickListener backClickListener) {
        

		// The bar is a RelativeLayout: the back image is centred vertically at the left edge and
		// the title is centred in the bar, so the title stays centred whatever the back image's
		// width.
		RelativeLayout rtTitleLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rtLayParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Top and bottom padding come from ResourceUtil's offsetSmall and offsetTiny.
		rtTitleLayout.setPadding(0, ResourceUtil.offsetSmall, 0, ResourceUtil.offsetTiny);
		rtTitleLayout.setLayoutParams(rtLayParams);
		rtTitleLayout.setBackgroundDrawable(this.headerBackground);

		//创建一个返回实例图片
		ImageView backImage = new ImageView(context);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);

		backImage.setScaleType(ScaleType.CENTER_INSIDE);
		backImage.setBackgroundColor(Color.TRANSPARENT);


		backImage.setImageBitmap(this.backBitmap);
		backImage.setPadding(5, 0, 0, 0);
		// Only the back image is clickable, so the passed listener runs when it is tapped.
		backImage.setOnClickListener(backClickListener);

		rtTitleLayout.addView(backImage, backParams);
		
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rtTitleLayout.addView(buildTitleView(), titleParams);
		
		
		
		TextView labelTextView = new TextView(context);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
				0, 0, 1);
		labelTextView.setLayoutParams(labelParams);
		labelTextView.setBackgroundColor(Color.TRANSPARENT);
		rtTitleLayout.addView(labelTextView);

		return rtTitleLayout;
	}

	
	/**
	 * The button is wrapped in a vertical LinearLayout with 10 px side margins and
	 * ResourceUtil.marginLarge above, and that wrapper, not the button, is returned for the caller
	 * to add.
	 */
	public View styleButton(Button view,
			View.OnClickListener onClickListener, String buttonTitle) {

		Context act = ActivityHolder.getContext();
		LinearLayout buttonLayout = new LinearLayout(act);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.leftMargin = 10;
		buttonLayoutParams.rightMargin = 10;
		buttonLayoutParams.topMargin = ResourceUtil.marginLarge;
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonLayout.setLayoutParams(buttonLayoutParams);

		view.setGravity(Gravity.CENTER);
		// The touch listener swaps the normal and pressed backgrounds and returns false, so the
		// click listener set below still fires.
		view.setOnTouchListener(new ConfirmTouchListener(this));

		LinearLayout.LayoutParams buttonParams = null;
		// With debugFlag set the button is 60% of the screen width, e.g. 480 px gives (int)(480 *
		// 0.6) = 288 px; otherwise it fills the wrapper between the 10 px margins.
		if(ResourceUtil.debugFlag)
		{
			buttonParams = new LinearLayout.LayoutParams(
					(int)(ResourceUtil.screenWidth * 0.6), LayoutParams.WRAP_CONTENT);
		}
		else
		{
			buttonParams = new LinearLayout.LayoutParams(
					 LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
		
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setPadding(0,8,0,12);
		view.setText(buttonTitle);
		// The text size reuses ResourceUtil.marginMedium as a dip value.
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ResourceUtil.marginMedium);
		view.setTextColor(Color.WHITE);
		view.setLayoutParams(buttonParams);
		view.setBackgroundDrawable(this.confirmBackground);
		view.setOnClickListener(onClickListener);
		buttonLayout.addView(view);
		return buttonLayout;
	}
	
	public View createFooterView(Context context) {
		RelativeLayout footView = new RelativeLayout(context);
		footView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		footView.setPadding(0, 0, 0, 10);

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 5;
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);

		ImageView footerImg = new ImageView(context);
		Bitmap bitmap = ResourceUtil.getBitmap(context,
				"mmiap/image/vertical/logo3.png");
		if (bitmap != null) {
			footerImg.setImageBitmap(bitmap);
		}
		layout.addView(footerImg);

		TextView copyRightText = new TextView(context);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		lp.leftMargin = 5;
		lp.gravity = Gravity.CENTER;
		copyRightText.setGravity(Gravity.BOTTOM);
		copyRightText.setTextColor(Color.BLACK);
		copyRightText.setLayoutParams(lp);
		copyRightText.setText("版权所有 示例科技");
		layout.addView(copyRightText);

		RelativeLayout.LayoutParams rtLp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		rtLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footView.addView(layout, rtLp);

		return footView;
	}

}
