package mm.purchasesdk.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Plain shapes for the dialogs.
 */
public class DrawableFactory {

	/**
	 * A rounded rectangle of the given colour with corner radii rx and ry.
	 */
	public static Drawable create(int color, int rx, int ry) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// Four x,y radius pairs, one per corner: top-left, top-right, bottom-right, bottom-left.
		drawable.setCornerRadii(new float[] { rx, ry, rx, ry, rx, ry, rx, ry });
		return drawable;
	}
}
