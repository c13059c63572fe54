/*
 * Sends one key down/up pair for keyCode. It runs off the main thread because sendKeyDownUpSync
 * waits for the event to be handled.
 */
package mm.purchasesdk.ui;

import android.app.Instrumentation;

class KeyEventRunnable implements Runnable
{
  final KeyClickListener clickListener;
  final int keyCode;

  KeyEventRunnable(KeyClickListener clickListener, int keyCode)
  {
    this.clickListener = clickListener;
    this.keyCode = keyCode;
  }

  @Override
  public void run()
  {
    new Instrumentation().sendKeyDownUpSync(this.keyCode);
  }
}
