/*
 * Sends one key down/up pair for the stored key code. It runs on its own thread because
 * sendKeyDownUpSync blocks and cannot be called on the main thread.
 */
package mm.purchasesdk.ui;

import android.app.Instrumentation;

class ClearKeyRunnable implements Runnable
{
  final ClearLongClickListener listener;
  final int keyCode;

  ClearKeyRunnable(ClearLongClickListener listener, int keyCode)
  {
    this.listener = listener;
    this.keyCode = keyCode;
  }

  @Override
  public void run()
  {
    new Instrumentation().sendKeyDownUpSync(this.keyCode);
  }
}
