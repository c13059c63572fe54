/*
 * Holds dialog text plus ARGB colors, defaulting to grey background, black text.
 */
package mm.purchasesdk.ui;

public class UiStyle {
	public String itemId,message,title;
	public int backgroundColor = 0xFF818181,textColor = 0xFF000000;
}
