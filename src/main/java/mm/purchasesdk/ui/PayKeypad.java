/*
 * Shows a numeric password keypad in a PopupWindow at the bottom of the screen, with the digits
 * placed in a random order. The constructor loads the key images into drawable fields; show builds
 * the keyboard view once, in either a three-row compact layout or a two-row full layout, and
 * reuses it on later calls. Every key shares one touch listener and one click listener, the delete
 * key also gets a long-click listener, and each key's tag marks its kind. keyCodeFor maps key
 * names to KeyEvent codes.
 */
package mm.purchasesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import mm.purchasesdk.util.ActivityHolder;

/** 
 * 一个输入密码的键盘类
 * 
 */
public class PayKeypad {
	/**
	 * Fields are package-private, so the listener classes in this package, which are given this
	 * keypad, can reach them.
	 */
	View contentView;
	PopupWindow popupWindow;
	View anchorView;
	private Drawable keyboardBackground; 
	Drawable buttonBackground ;
	Drawable deleteBackground ;
	Drawable hideBackground ;

	Drawable buttonPressBackground ;
	/**
	 * 删除键按下
	 */
	Drawable deletePressBackground ;

	/**
	 * 隐藏键盘--按下
	 */
	Drawable hidePressBackground ;
	/**
	 * Chooses buildCompactKeyboard when true and buildKeyboard when false; show overwrites it from
	 * ResourceUtil.debugFlag.
	 */
	private Boolean compactLayout = true ;
	
	
	
	
	/**
	 * One instance of each listener serves every key and is created before the constructor body
	 * runs.
	 */
	private OnTouchListener touchListener= new ButtonTouchListener(this);
	private OnClickListener clickListener = new KeyClickListener(this);
	
	private OnLongClickListener longClickListener=new ClearLongClickListener(this);
	
	private HashMap<String, Integer> keyCodeMap=null;
	
	public PayKeypad(View contentView,
			Boolean compactLayout) {
		// Exceptions from loadDrawables are only printed, so the keypad still exists; loading
		// stops at the first image that fails, leaving it and every image after it null.
		this.compactLayout = compactLayout;
		this.contentView = contentView;
		try
		{
		   loadDrawables();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	
	}

    // 将按键名映射为KeyEvent键码，未知按键返回0
    int keyCodeFor(String s)
    {
    	// The map is filled on the first call and reused after that.
    	if(this.keyCodeMap==null)
    	{
    		this.keyCodeMap = new HashMap<String, Integer>();
    		
    		keyCodeMap.put("0", KeyEvent.KEYCODE_0);
    		keyCodeMap.put("1", KeyEvent.KEYCODE_1);
    		keyCodeMap.put("2", KeyEvent.KEYCODE_2);
    		
    		keyCodeMap.put("3", KeyEvent.KEYCODE_3);
    		keyCodeMap.put("4", KeyEvent.KEYCODE_4);
    		keyCodeMap.put("5", KeyEvent.KEYCODE_5);
    		
    		keyCodeMap.put("6", KeyEvent.KEYCODE_6);
    		keyCodeMap.put("7", KeyEvent.KEYCODE_7);
    		keyCodeMap.put("8", KeyEvent.KEYCODE_8);
    		keyCodeMap.put("9", KeyEvent.KEYCODE_9);
    		
    		
    		keyCodeMap.put("back", KeyEvent.KEYCODE_BACK);
    		keyCodeMap.put("clear", KeyEvent.KEYCODE_CLEAR);
    		keyCodeMap.put("delete", KeyEvent.KEYCODE_DEL);
    	}
    	
    	// Known names map to their KeyEvent code, e.g. "7" gives KEYCODE_7 and "delete" gives
    	// KEYCODE_DEL; any other string gives 0.
    	return keyCodeMap.get(s)!=null?keyCodeMap.get(s):0;
    }
    
    /**
     * Builds the compact layout: three equal-height rows holding three digits plus delete, four
     * digits, and three digits plus hide.
     */
    private View buildCompactKeyboard(Context act)
    {

		LinearLayout keyboardLinearLayout = new LinearLayout(act);
		LayoutParams keyboardParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		keyboardLinearLayout.setOrientation(LinearLayout.VERTICAL);

		keyboardLinearLayout.setLayoutParams(keyboardParams);
		keyboardLinearLayout.setBackgroundDrawable(keyboardBackground);
		keyboardLinearLayout.setPadding(5, 5, 5, 5);
		
		LinkedList<Button> list = new LinkedList<Button>();
		
		// Ten digit buttons, 0 to 9 in order and tagged 0, are created first and then drawn from
		// this list at random to fill the rows.
		for(int i=0;i<=9;i++){
			Button b = new Button(act);
			b.setPadding(1, 1, 1, 1);
			b.setBackgroundDrawable(this.buttonBackground);
			b.setText(String.valueOf(i));
			b.setTextSize(25);
			b.setOnClickListener(this.clickListener);
			b.setOnTouchListener(this.touchListener);
			b.setTag(Integer.valueOf(0));
			list.add(b);
		}
		int keyGap=5;
		
		
		
		// 数字键随机排列
		Random r = new Random();

		// 第一排
		LinearLayout row1 = new LinearLayout(act);
		// Height 0 with weight 1 gives the three rows equal shares of the keyboard's height.
		row1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		row1.setBackgroundColor(Color.TRANSPARENT);
		for(int i=0;i<3;i++){
			// The bound 10-i always equals the list's current size, so each draw picks one of the
			// remaining buttons and every digit is placed once; e.g. draws 4, 0, 7 from the full
			// list remove "4", then "0", then "9".
			Button digitButton = list.remove(r.nextInt(10-i));
			// Width 0 with weight 1 makes the four keys in the row equal in width.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
			p.rightMargin=keyGap;
			p.bottomMargin=keyGap;
			digitButton.setLayoutParams(p);
			row1.addView(digitButton);
		}
		
		Button b = new Button(act);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
		p.bottomMargin=keyGap;
		b.setLayoutParams(p);
		b.setBackgroundDrawable(deleteBackground);
		// Tag 1 marks the delete key, the only key with a long-click listener; digits carry 0 and
		// hide carries 2.
		b.setTag(Integer.valueOf(1));
		b.setOnTouchListener(touchListener);
		b.setOnLongClickListener(longClickListener);
		b.setOnClickListener(clickListener);
		row1.addView(b);
		
		
		keyboardLinearLayout.addView(row1);
		
		// 第二排
		LinearLayout row2 = new LinearLayout(act);
		row2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		row2.setBackgroundColor(Color.TRANSPARENT);
		for(int i=3;i<7;i++){
			Button digitButton = list.remove(r.nextInt(10-i));
			LinearLayout.LayoutParams pRow2Item = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
			// The last of row two's four digits gets no right margin because no key follows it in
			// that row.
			if(i!=6)
			{
			  pRow2Item.rightMargin=keyGap;
			}	
			pRow2Item.bottomMargin=keyGap;
			digitButton.setLayoutParams(pRow2Item);
			row2.addView(digitButton);
		}
		
		keyboardLinearLayout.addView(row2);
		
		
		LinearLayout row3 = new LinearLayout(act);
		row3.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		row3.setBackgroundColor(Color.TRANSPARENT);
		for(int i=7;i<10;i++){
			Button digitButton = list.remove(r.nextInt(10-i));
			LinearLayout.LayoutParams pRow3Item = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
			pRow3Item.rightMargin=keyGap;
			pRow3Item.bottomMargin=keyGap;
			digitButton.setLayoutParams(pRow3Item);
			row3.addView(digitButton);
		}
		
		b = new Button(act);
		p = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
		p.bottomMargin=keyGap;
		b.setLayoutParams(p);
		b.setBackgroundDrawable(hideBackground);
		b.setTag(Integer.valueOf(2));
		b.setOnTouchListener(this.touchListener);
		b.setOnClickListener(this.clickListener);
		row3.addView(b);
		keyboardLinearLayout.addView(row3);
		
		
		return keyboardLinearLayout;
    }
    
	/**
	 * Converts a missing asset into an exception naming the file, so callers never get a null
	 * bitmap from here.
	 */
	private Bitmap loadBitmap(String name) throws Exception
	{
		Context act=ActivityHolder.getContext();
		Bitmap bitmap = ResourceUtil.getBitmap(act, name);
		if(bitmap==null)
			throw new Exception("error,"+name+" is not exist!");
		return bitmap;
	}
	
	/**
	 * 创建软件盘
	 * 
	 * @param act
	 * @throws Exception
	 */
	private View buildKeyboard(Context act) throws Exception{
		// Builds the full layout: two equal-height rows, each of five random digits followed by
		// delete in the first row and hide in the second.
		LinearLayout keyboardLinearLayout = new LinearLayout(act);
		LayoutParams keyboardParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		keyboardLinearLayout.setOrientation(LinearLayout.VERTICAL);
		keyboardLinearLayout.setLayoutParams(keyboardParams);
		keyboardLinearLayout.setBackgroundDrawable(keyboardBackground);
		keyboardLinearLayout.setPadding(5, 5, 5, 5);

		Bitmap buttonBitmap = loadBitmap("mmiap/image/vertical/keyboard_button.png"); 
		
		LinkedList<Button> list = new LinkedList<Button>();
		
		for(int i=0;i<=9;i++){
			Button b = new Button(act);
			b.setPadding(1, 1, 1, 1);
			// Each digit key gets its own BitmapDrawable over the shared bitmap, unlike the
			// compact layout, where all digits use the one buttonBackground.
			if (buttonBitmap != null) {
				b.setBackgroundDrawable(new BitmapDrawable(buttonBitmap));
			}
			b.setText(String.valueOf(i));
			b.setTextSize(25);
			b.setOnClickListener(this.clickListener);
			b.setOnTouchListener(this.touchListener);
			b.setTag(Integer.valueOf(0));
			list.add(b);
		}
		int keyGap=5;
		
		// 数字键随机排列
		Random r = new Random();

		// 第一排
		LinearLayout row1 = new LinearLayout(act);
		row1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		row1.setBackgroundColor(Color.TRANSPARENT);
		// The same shrinking-list draw as the compact layout: i runs 0 to 4 here and 5 to 9 in row
		// two, so the bound tracks the list size and uses all ten buttons.
		for(int i=0;i<5;i++){
			Button digitButton = list.remove(r.nextInt(10-i));
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
			p.rightMargin=keyGap;
			p.bottomMargin=keyGap;
			digitButton.setLayoutParams(p);
			row1.addView(digitButton);
		}
		
		Button b = new Button(act);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
		p.bottomMargin=keyGap;
		b.setLayoutParams(p);
		b.setBackgroundDrawable(deleteBackground);
		b.setTag(Integer.valueOf(1));
		b.setOnLongClickListener(this.longClickListener);
		b.setOnTouchListener(touchListener);
		b.setOnClickListener(clickListener);
		
		row1.addView(b);
		keyboardLinearLayout.addView(row1);
		
		
		LinearLayout row2 = new LinearLayout(act);
		row2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		row2.setBackgroundColor(Color.TRANSPARENT);
		for(int i=5;i<10;i++){
			Button digitButton = list.remove(r.nextInt(10-i));
			LinearLayout.LayoutParams pRow2Item = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
			pRow2Item.rightMargin=keyGap;
			pRow2Item.bottomMargin=keyGap;
			digitButton.setLayoutParams(pRow2Item);
			row2.addView(digitButton);
		}
		b = new Button(act);
		p = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT, 1);
		p.bottomMargin=keyGap;
		b.setLayoutParams(p);
		b.setBackgroundDrawable(hideBackground);
		b.setTag(Integer.valueOf(2));
		b.setOnTouchListener(this.touchListener);
		b.setOnClickListener(this.clickListener);
		row2.addView(b);
		keyboardLinearLayout.addView(row2);
		return keyboardLinearLayout;
	}

	/**
	 * Images load in a fixed order: keyboard background, key, delete, hide, key pressed, hide
	 * pressed, delete pressed. Only the background goes through getBitmap directly; the rest go
	 * through loadBitmap, which throws on a missing file.
	 */
	private void loadDrawables() throws Exception {
		Bitmap bitmap = null;
		if (this.keyboardBackground == null) {
			bitmap = ResourceUtil.getBitmap(ActivityHolder.getContext(),
					"mmiap/image/vertical/keyboard_bg.png");
			if (bitmap == null) {
				throw new Exception("error!mmiap/image/vertical/keyboard_bg.png"
						+ "read failed!");
			} else {
				keyboardBackground = new BitmapDrawable(bitmap);
			}
		}

		if (buttonBackground == null) {

			bitmap = loadBitmap("mmiap/image/vertical/keyboard_button.png"); 
			
			if (bitmap == null) {
				throw new Exception("error!"
						+ "mmiap/image/vertical/keyboard_button.png" + "read failed!");
			} else {
				buttonBackground = new BitmapDrawable(bitmap);
			}
		}
		
		if( this.deleteBackground == null){
			bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_delete.png"); 
			if (bitmap == null) {
				throw new Exception(
						"error!"
								+ "mmiap/image/vertical/keyboard_button_delete.png"
								+ "read failed!");
			}else
				deleteBackground = new BitmapDrawable(bitmap);
		}

		if( this.hideBackground == null){
			bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_hide.png"); 
			if (bitmap == null) {
				throw new Exception(
						"error!"
								+ "mmiap/image/vertical/keyboard_button_hide.png"
								+ "read failed!");
			}else
				hideBackground = new BitmapDrawable(bitmap);
		}
		
		if( buttonPressBackground == null){
			bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_press.png"); 
			if (bitmap == null) {
				throw new Exception(
						"error!"
								+ "mmiap/image/vertical/keyboard_button_press.png"
								+ "read failed!");
			}else
				buttonPressBackground = new BitmapDrawable(bitmap);
		}

		if( hidePressBackground == null){
			bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_hide_press.png");
			if (bitmap == null) {
				throw new Exception(
						"error!"
								+ "mmiap/image/vertical/keyboard_button_hide_press.png"
								+ "read failed!");
			}else
				this.hidePressBackground = new BitmapDrawable(bitmap);
		}
		
		if( deletePressBackground == null){
			bitmap = loadBitmap("mmiap/image/vertical/keyboard_button_delete_press.png"); 
			if (bitmap == null) {
				throw new Exception(
						"error!"
								+ "mmiap/image/vertical/keyboard_button_delete_press.png"
								+ "read failed!");
			}else
			   this.deletePressBackground = new BitmapDrawable(bitmap);
		}
	}

	/**
	 * Each call builds a new view with a fresh random digit order.
	 */
	public  View createKeyboardView() throws Exception {
		return this.compactLayout?buildCompactKeyboard(ActivityHolder.getContext()):buildKeyboard(ActivityHolder.getContext());
	}

	
	public  void show(View anchorView) throws Exception{
		this.anchorView = anchorView;
		// The layout here comes from debugFlag: compact when the flag is false, full when it is
		// true.
		this.compactLayout = !ResourceUtil.debugFlag;
		// The popup and its keyboard are built only on the first show; later calls reuse the same
		// view, so the digit order stays as first drawn.
		if (this.popupWindow == null) {
			// The popup height comes from ResourceUtil.keypadHeight, and the width fills the
			// screen.
			this.popupWindow = new PopupWindow(createKeyboardView(),
					LayoutParams.FILL_PARENT,
					 ResourceUtil.keypadHeight);
		}
		// Showing is skipped while the popup is already visible, so repeated calls only update the
		// anchor and the layout flag.
		if (!this.popupWindow.isShowing()) {
		  this.popupWindow.showAtLocation(this.anchorView, Gravity.BOTTOM, 0, 0);
		}
	}
}
