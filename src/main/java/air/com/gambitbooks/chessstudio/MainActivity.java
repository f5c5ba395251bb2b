/*
 * Hosts a natively rendered app in one GLSurfaceView and bridges it to Android. onCreate builds a
 * NativeInterface that gives the native side storage under files/docs, preferences, an overlay
 * text field, dialogs, clipboard, billing and a background engine thread, then passes it to
 * Gambit.initialize. Touches, key presses, typed text, back presses and billing results are not
 * handed to Gambit on the thread where they arrive. They are stored in fields or lock-guarded
 * lists, followed by requestRender. onDrawFrame, on the GL thread, drains them in a fixed order
 * before Gambit.render. Billing methods return a call ID at once and deliver the result later
 * through those lists.
 */
package air.com.gambitbooks.chessstudio;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import gambit.Gambit;
import gambit.NativeInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity is its own renderer in RENDERMODE_WHEN_DIRTY, so a frame runs only after
 * requestRender; every producer of input or results must request a render after queueing, or the
 * data waits until some later frame.
 */
public class MainActivity extends ComponentActivity implements GLSurfaceView.Renderer {
  /**
   * Runs once, from the static initializer, after the "native" library is loaded.
   */
  public static native void nativeInit();

  /**
   * gullInit runs at most once per activity instance, guarded by engineInitialized;
   * gullPrepareStart and gullStart run on each engine thread started by runEngine, and gullStop is
   * called by stopEngine.
   */
  public native void gullInit();

  public native void gullPrepareStart();

  public native void gullStart(String fen);

  public native void gullStop();

  /**
   * Lets a recreated GL surface reload GL resources in onSurfaceCreated while Gambit.start still
   * runs only once.
   */
  private boolean initialized = false;

  /**
   * One queued touch event: type is 0 for down, 1 for move, 2 for up; x2 and y2 are written only
   * when multi is true, otherwise they keep whatever an earlier event left in this reused slot.
   */
  private static class Touch {
    int type;
    int x;
    int x2;
    int y;
    int y2;
    boolean multi;
  }

  /**
   * Holds a key name produced by onKeyDown, such as "Up" or "PageDown".
   */
  private static class KeyPress {
    String name;
  }

  /**
   * Result of one fetchPrice call, matched on the native side by callID; on failure error is
   * filled instead of price.
   */
  private static class PriceCallback {
    long callID;
    String price;
    String error;
  }

  /**
   * Installed in purchaseListener while a billing flow is open; the client's
   * PurchasesUpdatedListener forwards each purchase update to it.
   */
  private interface PurchaseListener {
    void purchaseDone(BillingResult billingResult, List<Purchase> purchases);
  }

  /**
   * Result of a purchase; callID is 1 for every purchase result in this class, and cancelled
   * false, pending false and error null together mean success.
   */
  private static class PurchaseCallback {
    long callID;
    boolean cancelled;
    boolean pending;
    String error;
  }

  /**
   * Result of getOwnedProducts; result holds tab-separated product IDs, empty when nothing is
   * owned, and error is set instead on failure.
   */
  private static class OwnedProductCallback {
    long callID;
    String result;
    String error;
  }

  static {
    // The library must be loaded before any native method, including nativeInit just below, can be
    // called.
    System.loadLibrary("native");
    nativeInit();
  }

  /**
   * Resolves files/docs, or files/docs/dirName when dirName is not null, creating missing
   * directories on the way; it throws IOException only when mkdirs fails, so every file method
   * below also creates its directory as a side effect.
   */
  private File getDocsDir(String dirName) throws IOException {
    File docsDir = new File(getFilesDir(), "docs");
    if (!docsDir.exists()) {
      if (!docsDir.mkdirs()) {
        throw new IOException("Failed to create docs directory");
      }
    }
    if (dirName != null) {
      File subDir = new File(docsDir, dirName);
      if (!subDir.exists()) {
        if (!subDir.mkdirs()) {
          throw new IOException("Failed to create docs subdirectory");
        }
      }
      return subDir;
    }
    return docsDir;
  }

  /**
   * Recursively counts and deletes .jpg and .book files, matched case-insensitively, that lie at
   * any depth below a directory named "Local Store"; once isLocalStore is true it stays true for
   * all deeper levels. Files that cannot be deleted are still counted and scheduled with
   * deleteOnExit. Example: dir/x/Local Store/a.JPG counts 1, while dir/b.jpg counts 0.
   */
  private int deleteOldFiles(File dir, boolean isLocalStore) throws IOException {
    int total = 0;
    File[] entries = dir.listFiles();
    for (File f : entries) {
      if (f.isDirectory()) {
        total += deleteOldFiles(f, isLocalStore || "Local Store".equals(f.getName()));
        continue;
      }

      if (!f.isFile())
        continue;

      String lowerCase = f.getName().toLowerCase();
      if (isLocalStore && (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".book"))) {
        total++;
        if (!f.delete()) {
          f.deleteOnExit();
        }
      }
    }
    return total;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    EdgeToEdge.enable(this);
    super.onCreate(savedInstanceState);

    // The cleanup runs until it completes once: the flag is written only after the loop, so an
    // exception thrown before that skips the write and the cleanup runs again on the next launch.
    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (!preferences.getBoolean("deletedOldFiles", false)) {
      try {
        File filesDir = getFilesDir();
        // Starts at filesDir and climbs to parent directories while the path still contains the
        // app's package-name string, stopping at the first level where something was deleted.
        while (filesDir != null && filesDir.getPath().contains("air.com.gambitbooks.chessstudio")) {
          System.out.println(filesDir);
          int total = deleteOldFiles(filesDir, false);
          if (total > 0)
            break;

          filesDir = filesDir.getParentFile();
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("deletedOldFiles", true);
        editor.apply();
      } catch (Exception e) {
        // ignore
      }
    }

    // A package name ending in ".test" switches billing to simulated delayed results and makes
    // Gambit.initialize receive "testing" instead of "live".
    testing = getPackageName().endsWith(".test");

    // Slot objects are created once, so the touch listener and onKeyDown overwrite fields in place
    // instead of allocating for each event.
    for (int i = 0; i < touches.length; i++) {
      touches[i] = new Touch();
    }
    for (int i = 0; i < keyPresses.length; i++) {
      keyPresses[i] = new KeyPress();
    }

    // The callback object handed to the native layer. File methods resolve paths through
    // getDocsDir. UI methods post their work with runOnUiThread. Billing methods return a call ID
    // immediately and queue their result for onDrawFrame.
    NativeInterface api = new NativeInterface() {
      @Override
      public byte[] loadAsset(String assetPath) throws Exception {
        // The asset is read fully into memory; loadStream closes the stream.
        return loadStream(getAssets().open(assetPath));
      }

      @Override
      public byte[] loadFile(String dirName, String fileName) throws Exception {
        // A missing file makes FileInputStream throw FileNotFoundException, which propagates to
        // the caller.
        File file = new File(getDocsDir(dirName), fileName);
        return loadStream(new FileInputStream(file));
      }

      @Override
      public void saveFile(String dirName, String fileName, byte[] contents) throws Exception {
        File file = new File(getDocsDir(dirName), fileName);
        OutputStream os = null;
        try {
          os = new FileOutputStream(file);
          if (contents != null) {
            os.write(contents);
          }
        } finally {
          if (os != null) {
            try {
              os.close();
            } catch (IOException e) {
              // ignore
            }
          }
        }
      }

      @Override
      public boolean fileExists(String dirName, String fileName) throws Exception {
        File file = new File(getDocsDir(dirName), fileName);
        return file.exists();
      }

      @Override
      public void copyFile(String srcDirName, String srcFileName, String dstDirName, String dstFileName) throws Exception {
        File srcFile = new File(getDocsDir(srcDirName), srcFileName);
        File dstFile = new File(getDocsDir(dstDirName), dstFileName);
        InputStream is = null;
        OutputStream os = null;
        try {
          is = new FileInputStream(srcFile);
          os = new FileOutputStream(dstFile);
          byte[] buffer = new byte[65536];
          while (true) {
            int readCnt = is.read(buffer);
            if (readCnt == -1)
              break;

            os.write(buffer, 0, readCnt);
          }
        } finally {
          if (is != null) {
            is.close();
          }
          if (os != null) {
            os.close();
          }
        }
      }

      @Override
      public void deleteFile(String dirName, String fileName) throws Exception {
        File file = new File(getDocsDir(dirName), fileName);
        if (!file.delete()) {
          file.deleteOnExit();
        }
      }

      @Override
      public void deleteAllStates(String exceptStateName) throws Exception {
        File docsDir = getDocsDir(null);
        boolean failure = false;
        for (File file : docsDir.listFiles()) {
          if (!file.isDirectory())
            continue;

          if (!file.getName().startsWith("state_"))
            continue;

          if (exceptStateName != null && exceptStateName.equals(file.getName()))
            continue;

          boolean dirFailure = false;
          // Only direct children are deleted, so a child directory that still has entries fails
          // File.delete and marks the whole state directory as failed.
          for (File f : file.listFiles()) {
            if (!f.delete()) {
              dirFailure = true;
            }
          }

          // The directory itself is attempted only when all its entries went, since File.delete
          // fails on a non-empty directory.
          if (!dirFailure) {
            if (!file.delete()) {
              dirFailure = true;
            }
          }
          if (dirFailure) {
            failure = true;
          }
        }
        if (failure) {
          throw new IOException("Failed to delete some files");
        }
      }

      // Reads until read returns -1 and returns all the bytes; the stream is closed even when
      // reading throws.
      private byte[] loadStream(InputStream is) throws IOException {
        try {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          byte[] buffer = new byte[65536];
          while (true) {
            int readCnt = is.read(buffer);
            if (readCnt == -1)
              break;

            bos.write(buffer, 0, readCnt);
          }
          return bos.toByteArray();
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // ignore
            }
          }
        }
      }

      // Values are stored as longs in this activity's private preferences, and apply writes them
      // asynchronously; a key must keep one type, because SharedPreferences throws
      // ClassCastException when a key written as a String is read with getLong.
      @Override
      public void setInt(String name, long value) {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(name, value);
        editor.apply();
      }

      @Override
      public long getInt(String name, long defaultValue) {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        return preferences.getLong(name, defaultValue);
      }

      @Override
      public void setString(String name, String value) {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.apply();
      }

      @Override
      public String getString(String name, String defaultValue) {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        return preferences.getString(name, defaultValue);
      }

      // Places the overlay EditText at a pixel rectangle and shows it, but only when the rectangle
      // changed or the field was hidden. The text is replaced only when the field was hidden, so
      // repositioning a visible field keeps what the user typed. The font is 60% of the height,
      // for example 100 px tall gives 60 px text.
      @Override
      public void showInput(long x, long y, long width, long height, String text, boolean showKeyboard) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (editTextLayoutParams.leftMargin != x
                    || editTextLayoutParams.topMargin != y
                    || editTextLayoutParams.width != width
                    || editTextLayoutParams.height != height
                    || editText.getVisibility() != View.VISIBLE) {
              if (editText.getVisibility() != View.VISIBLE) {
                editText.setText(text);
              }
              editText.setVisibility(View.VISIBLE);
              editTextLayoutParams.leftMargin = (int)x;
              editTextLayoutParams.topMargin = (int)y;
              editTextLayoutParams.width = (int) width;
              editTextLayoutParams.height = (int) height;
              editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.6f);
              editText.requestFocus();
              mainLayout.requestLayout();
              if (showKeyboard) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
              }
            }
          }
        });
      }

      // Chooses one of three cases: create a dialog when none exists and show is true, dismiss it
      // when one exists and show is false, or update it in place. Hiding when no dialog exists
      // does nothing. The outer test reads progressDialog off the UI thread, so each runnable
      // checks it again before acting.
      @Override
      public void showProgress(boolean show, String message, long progressAmount, long progressTotal) {
        if (progressDialog == null && show) {
          runOnUiThread(new Runnable() {
            public void run() {
              // Two create requests can be posted before the first one runs; this check stops a
              // second dialog from appearing.
              if (progressDialog != null)
                return;

              LinearLayout layout = new LinearLayout(MainActivity.this);
              layout.setOrientation(LinearLayout.VERTICAL);
              layout.setPadding(40, 40, 40, 40); // Padding on all sides
              layout.setGravity(Gravity.CENTER); // Center everything

              // Add a TextView for the message
              progressMessage = new TextView(MainActivity.this);
              progressMessage.setText(message);
              progressMessage.setPadding(0, 0, 0, 20); // Space between text and progress bar
              layout.addView(progressMessage);

              // A total of 0 or more selects a determinate horizontal bar, for example amount 30
              // of total 120 shows a quarter filled; a negative total selects an indeterminate
              // spinner.
              int progressBarType = android.R.attr.progressBarStyle;
              if (progressTotal >= 0) {
                progressBarType = android.R.attr.progressBarStyleHorizontal;
              }
              progressBar = new ProgressBar(MainActivity.this, null, progressBarType);
              if (progressTotal >= 0) {
                progressBar.setIndeterminate(false);
                progressBar.setMax((int) progressTotal);
                progressBar.setProgress((int) progressAmount);
              } else {
                progressBar.setIndeterminate(true);
              }
              layout.addView(progressBar);

              progressDialog = new AlertDialog.Builder(MainActivity.this)
                      .setView(layout)
                      .setCancelable(false) // Prevent dismissing
                      .create();
              progressDialog.show();
            }
          });
        } else if (progressDialog != null && !show) {
          runOnUiThread(new Runnable() {
            public void run() {
              if (progressDialog == null)
                return;

              progressDialog.dismiss();
              progressDialog = null;
              progressBar = null;
              progressMessage = null;
            }
          });
        } else if (show) {
          // Updates text and progress only; a negative total leaves the bar as it is, and a
          // spinner created earlier becomes determinate once a total of 0 or more arrives.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (progressDialog != null) {
                if (progressMessage != null) {
                  progressMessage.setText(message);
                }
                if (progressBar != null && progressTotal >= 0) {
                  progressBar.setIndeterminate(false);
                  progressBar.setMax((int) progressTotal);
                  progressBar.setProgress((int) progressAmount);
                }
              }
            }
          });
        }
      }

      @Override
      public void showToast(String text) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(MainActivity.this,text, Toast.LENGTH_SHORT).show();
          }
        });
      }

      // Hides the field and the keyboard but leaves its text, which the next showInput replaces
      // because the field is then hidden.
      @Override
      public void hideInput() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            editText.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
          }
        });
      }

      // isError takes precedence for the title, so crashed is set only when fatal is true and
      // isError is false; pressing the button finishes the activity whenever fatal is true. Once
      // crashed is set, onDrawFrame returns immediately.
      @Override
      public void alert(String message, boolean isError, boolean fatal) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            if (isError) {
              dialog.setTitle("Error");
            } else if (fatal) {
              crashed = true;
              dialog.setTitle("Sorry, the app has crashed");
            }
            dialog.setMessage(message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        if (fatal) {
                          MainActivity.this.finish();
                        }
                      }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
          }
        });
      }

      @Override
      public long fetchPrice(String productID) {
        // IDs come from idSequence, which getOwnedProducts shares, so IDs are unique across both
        // kinds of request.
        long callID = idSequence.incrementAndGet();
        // Test mode delivers a fixed price string after 300 ms on a plain thread, skipping the
        // billing library.
        if (testing) {
          new Thread(() -> {
            try {
              Thread.sleep(300);
            } catch (InterruptedException ex) {
              ex.printStackTrace();
            }
            PriceCallback priceCallback = new PriceCallback();
            priceCallback.price = "EUR 12,34";
            priceCallback.callID = callID;
            synchronized (priceCallbacks) {
              priceCallbacks.add(priceCallback);
            }
            glSurfaceView.requestRender();
          }).start();
          return callID;
        }

        // The product ID is the fixed prefix plus the lower-cased productID. If useBillingService
        // declines because a purchase flow is open, or the billing setup does not return OK, no
        // PriceCallback is queued for this ID.
        useBillingService(() -> {
          String finalProductID = "com.gambitbooks.chessstudio." + productID.toLowerCase();
          QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                  .setProductType(BillingClient.ProductType.INAPP)
                  .setProductId(finalProductID)
                  .build();
          ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>(1);
          productList.add(product);
          QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                  .setProductList(productList)
                  .build();
          billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            PriceCallback priceCallback = new PriceCallback();
            priceCallback.callID = callID;
            // Failures are checked in order: the response code, then exactly one product in the
            // answer, then a one-time purchase offer on it.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              priceCallback.error = "Billing result error " + billingResult.getResponseCode();
            } else if (productDetailsList.size() != 1) {
              priceCallback.error = "Billing result error, invalid response";
            } else {
              ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetailsList.get(0).getOneTimePurchaseOfferDetails();
              if (oneTimePurchaseOfferDetails == null) {
                priceCallback.error = "Billing result error, invalid response";
              } else {
                priceCallback.price = oneTimePurchaseOfferDetails.getFormattedPrice();
              }
            }
            synchronized (priceCallbacks) {
              priceCallbacks.add(priceCallback);
            }
            glSurfaceView.requestRender();
          });
        });
        return callID;
      }

      @Override
      public long purchase(String productID) {
        // purchasing is tested and set under the purchaseCallbacks lock, so only one purchase runs
        // at a time; a second call returns -1. onDrawFrame clears the flag when it delivers a
        // PurchaseCallback.
        synchronized (purchaseCallbacks) {
          if (purchasing)
            return -1;

          purchasing = true;
        }

        if (testing) {
          new Thread(() -> {
            try {
              Thread.sleep(300);
            } catch (InterruptedException ex) {
              ex.printStackTrace();
            }
            PurchaseCallback purchaseCallback = new PurchaseCallback();
            purchaseCallback.callID = 1;
            synchronized (purchaseCallbacks) {
              purchaseCallbacks.add(purchaseCallback);
            }
            glSurfaceView.requestRender();
          }).start();
          return 1;
        }

        useBillingService(() -> {
          String finalProductID = "com.gambitbooks.chessstudio." + productID.toLowerCase();
          QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                  .setProductType(BillingClient.ProductType.INAPP)
                  .setProductId(finalProductID)
                  .build();
          ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>(1);
          productList.add(product);
          QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                  .setProductList(productList)
                  .build();
          billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, queryProductDetailsResult) -> {
            List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
            String errorMessage = null;
            ProductDetails productDetails = null;
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              errorMessage = "Billing result error " + billingResult.getResponseCode();
            } else if (productDetailsList.size() != 1) {
              errorMessage = "Billing result error, invalid response";
            } else if (productDetailsList.get(0).getOneTimePurchaseOfferDetails() == null) {
              errorMessage = "Billing result error, invalid response";
            } else {
              productDetails = productDetailsList.get(0);
            }
            // A failed product lookup is reported as an error result and no billing flow is
            // launched.
            if (productDetails == null) {
              PurchaseCallback purchaseCallback = new PurchaseCallback();
              purchaseCallback.callID = 1;
              purchaseCallback.error = errorMessage;
              synchronized (purchaseCallbacks) {
                purchaseCallbacks.add(purchaseCallback);
              }
              glSurfaceView.requestRender();
              return;
            }

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(1);
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
              );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The listener is installed before launchBillingFlow, so the purchase update finds it;
            // while it is set, useBillingService refuses all other billing requests.
            purchaseListener = (BillingResult billingResult2, List<Purchase> purchases) -> {
              Purchase purchase = null;
              boolean pending = false;
              PurchaseCallback purchaseCallback = new PurchaseCallback();
              purchaseCallback.callID = 1;
              if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                purchaseCallback.cancelled = true;
              } else if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                purchaseCallback.error = "Purchase error, billing unavailable";
              } else if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.NETWORK_ERROR) {
                purchaseCallback.error = "Purchase error, network error";
              } else if (billingResult2.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                purchaseCallback.error = "Purchase error " + billingResult2.getResponseCode();
              } else {
                if (purchaseCallback.error == null) {
                  // Takes the first purchase that lists finalProductID among its products; a
                  // pending state is reported as pending and is not acknowledged.
                  for (Purchase p : purchases) {
                    for (String pid : p.getProducts()) {
                      if (finalProductID.equals(pid)) {
                        purchase = p;
                        if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                          pending = true;
                        }
                        break;
                      }
                    }
                    if (purchase != null)
                      break;
                  }
                }
                if (pending) {
                  purchaseCallback.pending = true;
                } else if (purchase != null) {
                  AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                          .setPurchaseToken(purchase.getPurchaseToken())
                          .build();
                  // A completed purchase is reported only after the acknowledgement returns, and
                  // purchaseListener is cleared there, so other billing calls stay blocked until
                  // then.
                  billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult3 -> {
                    PurchaseCallback postAcknowledge = new PurchaseCallback();
                    postAcknowledge.callID = 1;
                    if (billingResult3.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                      postAcknowledge.error = "Purchase error " + billingResult3.getResponseCode();
                    }
                    synchronized (purchaseCallbacks) {
                      purchaseCallbacks.add(postAcknowledge);
                    }
                    glSurfaceView.requestRender();
                    purchaseListener = null;
                  });
                  // Returning here leaves the acknowledgement callback to queue the single result
                  // for this flow.
                  return;
                } else {
                  purchaseCallback.error = "Product purchase error";
                }
              }
              synchronized (purchaseCallbacks) {
                purchaseCallbacks.add(purchaseCallback);
              }
              glSurfaceView.requestRender();
              purchaseListener = null;
            };
            billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
          });
        });
        return 1;
      }

      // Joins with tabs the product IDs of every INAPP purchase the client returns; for example,
      // two purchases of products a and b give "a\tb", and no purchases give "".
      @Override
      public long getOwnedProducts() {
        long callID = idSequence.incrementAndGet();
        if (testing) {
          new Thread(() -> {
            try {
              Thread.sleep(300);
            } catch (InterruptedException ex) {
              ex.printStackTrace();
            }
            OwnedProductCallback ownedProductCallback = new OwnedProductCallback();
            ownedProductCallback.callID = callID;
            ownedProductCallback.result = "";
            synchronized (ownedProductCallbacks) {
              ownedProductCallbacks.add(ownedProductCallback);
            }
            glSurfaceView.requestRender();
          }).start();
          return callID;
        }

        useBillingService(() -> {
          QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                  .setProductType(BillingClient.ProductType.INAPP)
                  .build();
          billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            OwnedProductCallback ownedProductCallback = new OwnedProductCallback();
            ownedProductCallback.callID = callID;
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
              ownedProductCallback.error = "Billing result error " + billingResult.getResponseCode();
            } else if (list.size() == 0) {
              ownedProductCallback.result = "";
            } else {
              StringBuilder sb = new StringBuilder();
              for (Purchase purchase : list) {
                for (String pid : purchase.getProducts()) {
                  if (sb.length() > 0) {
                    sb.append("\t");
                  }
                  sb.append(pid);
                }
              }
              ownedProductCallback.result = sb.toString();
            }
            synchronized (ownedProductCallbacks) {
              ownedProductCallbacks.add(ownedProductCallback);
            }
            glSurfaceView.requestRender();
          });
        });
        return callID;
      }

      @Override
      public void setClipboard(String fen) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("FEN", fen);
            clipboard.setPrimaryClip(clip);
          }
        });
      }

      // Synchronized on the callback object and on engineSync; a second call while engineRunning
      // is true throws. The worker runs gullPrepareStart, sets engineRunning, then calls gullStart
      // with "fen " prepended; afterwards it polls requestStop every 10 ms and clears
      // engineRunning when that is set. The caller polls every 10 ms until engineRunning is true
      // and then sets requestStop.
      @Override
      public synchronized void runEngine(String fen) {
        synchronized (engineSync) {
          if (engineRunning)
            throw new RuntimeException("Cannot run multiple Gull engines");

          // Set before the thread starts, so getEngineStatus reports status from this run until
          // stopEngine clears it.
          engineActive = true;

          // A one-element array lets the lambda see a flag the caller changes later, because
          // captured locals must be effectively final.
          boolean[] requestStop = new boolean[1];
          new Thread(() -> {
            if (!engineInitialized) {
              engineInitialized = true;
              gullInit();
            }
            gullPrepareStart();
            engineRunning = true;
            gullStart("fen " + fen);
            while (!requestStop[0]) {
              try {
                Thread.sleep(10);
              } catch (InterruptedException e) {
                break;
              }
            }
            engineRunning = false;
          }).start();

          // wait for the engine to start
          while (!engineRunning) {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              break;
            }
          }
          requestStop[0] = true;
        }
      }

      // Does nothing when no engine is running. Otherwise it calls gullStop and polls every 10 ms
      // until the worker clears engineRunning, then clears engineActive so getEngineStatus returns
      // "".
      @Override
      public synchronized void stopEngine() {
        synchronized (engineSync) {
          if (!engineRunning)
            return;

          gullStop();
          // wait for the engine to stop
          while (engineRunning) {
            try {
              Thread.sleep(10);
            } catch (InterruptedException e) {
              break;
            }
          }
          engineActive = false;
        }
      }

      // Returns "" while no engine run is active, otherwise the latest "type|status" text stored
      // by gullStatus.
      @Override
      public String getEngineStatus() {
        if (!engineActive)
          return "";

        return engineStatus;
      }

      // A missing ConnectivityManager counts as connected, and no active network counts as
      // disconnected.
      @Override
      public boolean isInternetConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
          return true;

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null)
          return false;

        return networkInfo.isConnected();
      }

      @Override
      public long restoreTransactions() {
        // Reports -1 without starting any work or queueing any callback.
        return -1;
      }
    };

    // Gambit.initialize receives the callbacks, the platform name, the live or testing mode, the
    // isTab resource flag and multitouch support.
    boolean multitouch = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    Gambit.initialize(
      api,
      "android",
      testing ? "testing" : "live",
      getResources().getBoolean(R.bool.isTab),
      multitouch);
    // Requests an OpenGL ES 2 context; with RENDERMODE_WHEN_DIRTY, frames are drawn only on
    // request.
    glSurfaceView = new GLSurfaceView(this);
    glSurfaceView.setEGLContextClientVersion(2);
    glSurfaceView.setRenderer(this);
    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    // Runs on the UI thread and only queues events. getAction is compared whole, so pointer-down,
    // pointer-up and cancel actions fall to the else branch and return false. A second pointer's
    // coordinates are taken whenever more than one pointer is down.
    glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent e) {
        synchronized (touches) {
          int type;
          if (e.getAction() == MotionEvent.ACTION_DOWN) {
            type = 0;
          } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            type = 1;
          } else if (e.getAction() == MotionEvent.ACTION_UP) {
            type = 2;
          } else {
            return false;
          }

          // the last slot is kept in reserve
          if (touchCount >= touches.length - 1)
            return true;

          // With 999 events pending, later touches are consumed but dropped until onDrawFrame
          // resets touchCount.
          touches[touchCount].type = type;
          touches[touchCount].x = Math.round(e.getX());
          touches[touchCount].y = Math.round(e.getY());
          touches[touchCount].multi = e.getPointerCount() > 1;
          if (touches[touchCount].multi) {
            touches[touchCount].x2 = Math.round(e.getX(1));
            touches[touchCount].y2 = Math.round(e.getY(1));
          }

          touchCount++;

          glSurfaceView.requestRender();

          return true;
        }
      }
    });

    // The GL view fills the layout, and the EditText floats above it, positioned by its margins.
    mainLayout = new RelativeLayout(this);

    mainLayout.addView(glSurfaceView, new RelativeLayout.LayoutParams(
      RelativeLayout.LayoutParams.MATCH_PARENT,
      RelativeLayout.LayoutParams.MATCH_PARENT));

    // Each text change stores the field's whole text for onDrawFrame, so several edits between two
    // frames reach Gambit.inputSubmitted once, as the latest text.
    editText = (EditText) getLayoutInflater().inflate(R.layout.edit_text, null);
    editText.setVisibility(View.GONE);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        submittedText = editText.getText().toString();
        glSurfaceView.requestRender();
      }
      @Override
      public void afterTextChanged(Editable s) {}
    });
    // Placeholder geometry of 400×100 at (200,100); showInput overwrites it before the field is
    // ever shown.
    editTextLayoutParams = new RelativeLayout.LayoutParams(400, 100);
    editTextLayoutParams.leftMargin = 200;
    editTextLayoutParams.topMargin = 100;
    mainLayout.addView(editText, editTextLayoutParams);

    // Pads the root by the system-bar insets so content is not drawn under the bars in
    // edge-to-edge mode.
    ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
      Insets systemBars = insets
              .getInsets(WindowInsetsCompat.Type.systemBars());
      v.setPadding(systemBars.left, systemBars.top, systemBars.right,
              systemBars.bottom);
      return insets;
    });

    // On API 33 and later, back gestures reach this callback, which does what onBackPressed does;
    // the dispatcher is fetched through the helper only after the SDK check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      OnBackInvokedDispatcher dispatcher = BackInvokedDispatcherHelper.dispatcherOf(this);
      dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
              () -> {
                backPressed = true;
                glSurfaceView.requestRender();
              });
    }

    setContentView(mainLayout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    glSurfaceView.onResume();
  }

  @Override
  protected void onPause() {
    // The GL thread is paused before the activity's own pause handling runs.
    glSurfaceView.onPause();
    super.onPause();
  }

  @Override
  protected void onDestroy()
  {
    // The field is read once into a local; the connection is ended only when billing was used at
    // least once.
    BillingClient localBillingClient = billingClient;
    if (localBillingClient != null) {
      localBillingClient.endConnection();
    }
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Runs on the GL thread each time a context is created, including after the old one is lost, so
   * GL resources are reloaded every time at the view's current size, while Gambit.start runs only
   * on the first call.
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    Gambit.loadGL(glSurfaceView.getWidth(), glSurfaceView.getHeight());
    if (!initialized) {
       initialized = true;
       Gambit.start();
    }
    glSurfaceView.requestRender();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // The stored size sets the viewport and the render size in onDrawFrame.
    glW = width;
    glH = height;
    glSurfaceView.requestRender();
  }

  /**
   * Set on the UI thread and consumed once by the next frame.
   */
  private boolean backPressed;
  private boolean testing = false;

  /**
   * Each frame handles, in order: the crash stop, back, all price results, at most one purchase
   * result, all owned-product results, queued touches, key presses, typed text, then rendering.
   * Each list is held under its own lock only while it is drained.
   */
  @Override
  public void onDrawFrame(GL10 gl) {
    if (crashed)
      return;

    if (backPressed) {
      backPressed = false;
      // When Gambit.back returns false the activity finishes, and the frame ends without
      // rendering.
      if (!Gambit.back()) {
        finish();
        return;
      }
    }

    synchronized (priceCallbacks) {
      while (priceCallbacks.size() > 0) {
        PriceCallback priceCallback = priceCallbacks.get(0);
        priceCallbacks.remove(0);
        Gambit.priceCallback(priceCallback.callID, priceCallback.price, priceCallback.error);
      }
    }

    synchronized (purchaseCallbacks) {
      // Only one purchase result is delivered per frame; delivering any result clears purchasing,
      // so purchase accepts a new call.
      if (purchaseCallbacks.size() > 0) {
        PurchaseCallback purchaseCallback = purchaseCallbacks.get(0);
        purchaseCallbacks.remove(0);
        Gambit.purchaseCallback(purchaseCallback.callID, purchaseCallback.cancelled,
                purchaseCallback.pending, purchaseCallback.error);
        purchasing = false;
      }
    }

    synchronized (ownedProductCallbacks) {
      while (ownedProductCallbacks.size() > 0) {
        OwnedProductCallback ownedProductCallback = ownedProductCallbacks.get(0);
        ownedProductCallbacks.remove(0);
        Gambit.ownedProductsCallback(ownedProductCallback.callID, ownedProductCallback.result, ownedProductCallback.error);
      }
    }

    synchronized (touches) {
      // Touches reach Gambit in arrival order, and resetting the count frees all slots for the UI
      // thread.
      for (int i = 0; i < touchCount; i++) {
        Touch touch = touches[i];
        Gambit.touch(touch.type, touch.x, touch.y, touch.multi, touch.x2, touch.y2);
      }
      touchCount = 0;
    }

    synchronized (keyPresses) {
      for (int i = 0; i < keyPressCount; i++) {
        Gambit.key(keyPresses[i].name);
      }
      keyPressCount = 0;
    }

    if (submittedText != null) {
      Gambit.inputSubmitted(submittedText);
      submittedText = null;
    }

    gl.glViewport(0, 0, glW, glH);
    Gambit.render(glW, glH);

    // Keeps frames coming for as long as Gambit reports more rendering is needed; otherwise
    // drawing stops until the next requestRender.
    if (Gambit.requiresRender()) {
      glSurfaceView.requestRender();
    }
  }

  /**
   * Maps a billing response code to a readable message; any code not listed gives "Unknown error:
   * " followed by the number.
   */
  private String errorForResponseCode(int responseCode) {
    if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
      return "User pressed back or canceled a dialog";
    } else if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
      return "Network connection is down";
    } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
      return "Billing API version is not supported for the type requested";
    } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
      return "Requested product is not available for purchase";
    } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
      return "Invalid arguments provided to the API";
    } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
      return "Fatal error during the API action";
    } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
      return "Failure to purchase since item is already owned";
    } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
      return "Failure to consume since item is not owned";
    } else if (responseCode == BillingClient.BillingResponseCode.OK) {
      return "Success";
    } else {
      return "Unknown error: " + responseCode;
    }
  }

  /**
   * super is not called, so a back press never finishes the activity directly; onDrawFrame
   * finishes only when Gambit.back returns false.
   */
  @Override
  public void onBackPressed() {
    backPressed = true;
    glSurfaceView.requestRender();
  }

  /**
   * Queues names for the nine listed keys, up to 100 per frame; other keys, and keys pressed while
   * the queue is full, are not queued. Every event is still passed to super for default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    synchronized (keyPresses) {
      if (keyPressCount < keyPresses.length) {
        String name = null;
        switch (event.getKeyCode()) {
          case KeyEvent.KEYCODE_DPAD_UP:
            name = "Up";
            break;
          case KeyEvent.KEYCODE_DPAD_DOWN:
            name = "Down";
            break;
          case KeyEvent.KEYCODE_DPAD_LEFT:
            name = "Left";
            break;
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            name = "Right";
            break;
          case KeyEvent.KEYCODE_MOVE_HOME:
            name = "Home";
            break;
          case KeyEvent.KEYCODE_MOVE_END:
            name = "End";
            break;
          case KeyEvent.KEYCODE_ESCAPE:
            name = "Escape";
            break;
          case KeyEvent.KEYCODE_PAGE_UP:
            name = "PageUp";
            break;
          case KeyEvent.KEYCODE_PAGE_DOWN:
            name = "PageDown";
            break;
        }
        if (name != null) {
          keyPresses[keyPressCount++].name = name;
          glSurfaceView.requestRender();
        }
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Stores the latest status as type, "|" and text; for example, type 2 with "depth 12" gives
   * "2|depth 12", which getEngineStatus returns while a run is active.
   */
  public void gullStatus(int type, String status) {
    synchronized (engineSync) {
      engineStatus = type + "|" + status;
    }
  }

  private int glW;
  private int glH;
  private int touchCount = 0;
  /**
   * Holds 1000 slots, but the touch listener leaves the last one unused, so at most 999 touches
   * wait for one frame.
   */
  private final Touch[] touches = new Touch[1000];
  private int keyPressCount = 0;
  private final KeyPress[] keyPresses = new KeyPress[100];
  private GLSurfaceView glSurfaceView;
  private EditText editText;
  private RelativeLayout mainLayout;
  private RelativeLayout.LayoutParams editTextLayoutParams;
  private ProgressBar progressBar;
  private AlertDialog progressDialog;
  private TextView progressMessage;
  private String submittedText;
  /**
   * Starts at 0, so the first ID handed out is 1; purchase does not draw from it.
   */
  private AtomicInteger idSequence = new AtomicInteger();
  /**
   * These three lists are filled by billing or test threads and drained on the GL thread; every
   * access locks the list itself.
   */
  private final ArrayList<PriceCallback> priceCallbacks = new ArrayList<>();
  private final ArrayList<PurchaseCallback> purchaseCallbacks = new ArrayList<>();
  private final ArrayList<OwnedProductCallback> ownedProductCallbacks = new ArrayList<>();
  private BillingClient billingClient;
  /**
   * Non-null from launchBillingFlow until the purchase result is queued; useBillingService refuses
   * requests while it is set.
   */
  private PurchaseListener purchaseListener;
  private boolean billingInitialized;
  private boolean purchasing;
  private boolean crashed;
  private boolean engineRunning;
  private boolean engineActive;
  private boolean engineInitialized;
  private String engineStatus = "";
  private final Object engineSync = new Object();

  private interface UseBillingReadyListener {
    void useBillingReady();
  }

  /**
   * Builds the single BillingClient on first use, routing purchase updates to purchaseListener. It
   * then returns false without running the listener while a purchase flow is open. If the client
   * is ready it runs the listener at once; otherwise it starts a connection and runs the listener
   * only if setup returns OK. It returns true in that case even when setup later fails.
   * Synchronized on the activity, so two callers cannot both create the client.
   */
  private synchronized boolean useBillingService(UseBillingReadyListener listener) {
    if (!billingInitialized) {
      billingInitialized = true;
      PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        PurchaseListener currentListener = purchaseListener;
        if (currentListener != null) {
          currentListener.purchaseDone(billingResult, list);
        } else {
          System.out.println("unhandled purchase event");
        }
      };
      billingClient = BillingClient.newBuilder(this)
              .setListener(purchasesUpdatedListener)
              .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                      .enableOneTimeProducts()
                      .build())
              .enableAutoServiceReconnection()
              .build();
    }

    if (purchaseListener != null) {
      return false; // purchase in progress, please come back later
    }

    if (billingClient.isReady()) {
      listener.useBillingReady();
      return true;
    }

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          listener.useBillingReady();
        }
      }
      @Override
      public void onBillingServiceDisconnected() {
      }
    });
    return true;
  }
}
