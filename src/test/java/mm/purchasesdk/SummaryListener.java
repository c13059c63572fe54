package mm.purchasesdk;

import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Prints the closing count of the run, which surefire keeps to itself under mvn -q.
 */
public class SummaryListener extends RunListener {

	@Override
	public void testRunFinished(Result result) {
		// Passed is runs minus failures, so ignored tests appear in neither number.
		System.out.println("Tests: " + (result.getRunCount() - result.getFailureCount())
				+ " passed, " + result.getFailureCount() + " failed");
	}
}
