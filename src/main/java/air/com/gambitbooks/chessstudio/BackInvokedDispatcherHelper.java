/*
 * Returns the activity's OnBackInvokedDispatcher; callers must have checked for API 33 or newer,
 * as the RequiresApi annotation requires.
 */
package air.com.gambitbooks.chessstudio;

import android.os.Build;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class BackInvokedDispatcherHelper {
  private BackInvokedDispatcherHelper() {
  }

  @RequiresApi(Build.VERSION_CODES.TIRAMISU)
  public static @NonNull OnBackInvokedDispatcher dispatcherOf(@NonNull MainActivity activity) {
    return activity.getOnBackInvokedDispatcher();
  }
}
