/*
 * Gives confirm buttons a pressed look by swapping the owning dialog's two backgrounds on each
 * touch, returning false so normal click handling still runs.
 */
package mm.purchasesdk.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按钮触屏事件监听
 */
class ConfirmTouchListener implements View.OnTouchListener {
	 final BaseDialog dialog;

	ConfirmTouchListener(BaseDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * 设置按钮点击样式
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundDrawable(dialog.confirmPressBackground);
		} else {
			view.setBackgroundDrawable(dialog.confirmBackground);
		}
		return false;
	}

}
