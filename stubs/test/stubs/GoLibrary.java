// Stand-in for the app's Go library (libgojni, not in this repository): Robolectric shadows of the
// gambit bindings' native methods. It keeps what Gambit.initialize was given and records, in
// order, what the activity delivers from then on; it draws nothing. back() and requiresRender()
// answer false, __New gives a fresh refnum, and CMLFormat3.write gives no bytes for a document.
package stubs;

import gambit.CMLDocument;
import gambit.CMLFormat3;
import gambit.Gambit;
import gambit.NativeInterface;
import gambit.RTFDocument;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class GoLibrary {
  public static NativeInterface nativeInterface;
  public static String platform;
  public static String mode;
  public static boolean isTab;
  public static boolean multitouch;
  /** What reached the library, one entry a call, such as "render 320x470" or "key Up". */
  public static final List<String> calls = new ArrayList<>();
  private static int lastRefnum;

  private static synchronized void record(String call) {
    calls.add(call);
  }

  private static synchronized int newRefnum() {
    return ++lastRefnum;
  }

  @Implements(Gambit.class)
  public static class ShadowGambit {
    @Implementation
    protected static void _init() {}

    @Implementation
    protected static void initialize(NativeInterface api, String platform, String mode, boolean isTab, boolean multitouch) {
      calls.clear();
      nativeInterface = api;
      GoLibrary.platform = platform;
      GoLibrary.mode = mode;
      GoLibrary.isTab = isTab;
      GoLibrary.multitouch = multitouch;
    }

    @Implementation
    protected static void start() {
      record("start");
    }

    @Implementation
    protected static void loadGL(long width, long height) {
      record("loadGL " + width + "x" + height);
    }

    @Implementation
    protected static void render(long width, long height) {
      record("render " + width + "x" + height);
    }

    @Implementation
    protected static boolean requiresRender() {
      return false;
    }

    @Implementation
    protected static void touch(long type, long x, long y, boolean multi, long x2, long y2) {
      record("touch " + type + " " + x + "," + y + (multi ? " " + x2 + "," + y2 : ""));
    }

    @Implementation
    protected static void wheel(long delta) {
      record("wheel " + delta);
    }

    @Implementation
    protected static boolean back() {
      record("back");
      return false;
    }

    @Implementation
    protected static void key(String key) {
      record("key " + key);
    }

    @Implementation
    protected static void inputSubmitted(String text) {
      record("input " + text);
    }

    @Implementation
    protected static void purchaseCallback(long requestId, boolean cancelled, boolean pending, String error) {
      record("purchase " + requestId + (cancelled ? " cancelled" : "") + (pending ? " pending" : "") + " " + error);
    }

    @Implementation
    protected static void ownedProductsCallback(long requestId, String result, String error) {
      record("owned " + requestId + " " + result + " " + error);
    }

    @Implementation
    protected static void priceCallback(long requestId, String price, String error) {
      record("price " + requestId + " " + price + " " + error);
    }

    @Implementation
    protected static void restoreTransactionsCallback(long requestId, String result, String error) {
      record("restore " + requestId + " " + result + " " + error);
    }
  }

  @Implements(CMLDocument.class)
  public static class ShadowCMLDocument {
    @Implementation
    protected static int __New() {
      return newRefnum();
    }
  }

  @Implements(CMLFormat3.class)
  public static class ShadowCMLFormat3 {
    @Implementation
    protected static int __New() {
      return newRefnum();
    }

    @Implementation
    protected byte[] write(CMLDocument doc) throws Exception {
      if (doc == null) {
        throw new Exception("no document to write");
      }
      return new byte[0];
    }
  }

  @Implements(RTFDocument.class)
  public static class ShadowRTFDocument {
    @Implementation
    protected static int __New() {
      return newRefnum();
    }
  }
}
