/*
 * Thin static wrappers around android.util.Log. Every call is gated by the single enabled flag,
 * which is private and never reassigned, so logging stays on. errorSafe replaces a null tag with
 * "Log" and a null message with "error", so it never passes null to Log.e.
 */
package com.pridalor.nativ.common.logging;

import android.util.Log;

public class AppLogger {
  /**
   * Shared by all four methods; setting it to false would silence every call in one place.
   */
  private static boolean enabled = true;

  //------------------------------------------------------------------------------------------//
  //-------------------------------- Public methods ------------------------------------------//
  //------------------------------------------------------------------------------------------//

  public static void info(String tag, String message) {
    if (enabled)
      Log.i(tag, message);
  }

  public static void error(String tag, String message, Throwable throwable) {
    if (enabled)
      Log.e(tag, message, throwable);
  }

  public static void debug(String tag, String message) {
    if (enabled)
      Log.d(tag, message);
  }

  public static void errorSafe(String tag, String message) {
    if (enabled) {
      if (tag == null)
        tag = "Log";

      if (message == null)
        message = "error";

      Log.e(tag, message);
    }
  }
}
