package mm.purchasesdk.util;

/**
 * Keeps the host app's package name.
 */
public class AppChecker {
	private static String packageName;

	public static void setPackageName(String name) {
		packageName = name;
	}
}
