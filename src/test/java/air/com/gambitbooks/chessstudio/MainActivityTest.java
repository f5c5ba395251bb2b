/*
 * Runs MainActivity under Robolectric and checks both sides of its boundary with the Go library.
 * After Launch.start, the library's Robolectric shadows hold the NativeInterface, the initialize
 * arguments and, in GoLibrary.calls, each later call in order. Touches, keys, back and edited text
 * reach the library only during a frame, so they are read through the private frame helper. The
 * other tests call the NativeInterface as Go would and check Android state: files, dialogs,
 * clipboard, connectivity, billing and the engine. GoLibrary's fields are static and initialize
 * resets calls, so tests that read them begin with a fresh Launch.start.
 */
package air.com.gambitbooks.chessstudio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import gambit.CMLDocument;
import gambit.CMLFormat3;
import gambit.NativeInterface;
import gambit.RTFDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import stubs.GoLibrary;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** Runs one frame and returns what it delivered to the Go library before rendering. */
  private static List<String> frame(MainActivity activity) {
    // Clearing before the frame means every entry returned was handed over during this frame, not
    // sent earlier.
    GoLibrary.calls.clear();
    Launch.frame(activity);
    List<String> calls = new ArrayList<>(GoLibrary.calls);
    // Frames that draw record a render entry; dropping it leaves only the input and callbacks the
    // frame delivered.
    calls.removeIf(call -> call.startsWith("render "));
    return calls;
  }

  @Test
  public void startInitializesTheGoLibraryAndRendersAtTheSurfaceSize() {
    MainActivity activity = Launch.start();
    GLSurfaceView view = Launch.glSurfaceView(activity);
    String size = view.getWidth() + "x" + view.getHeight();
    // Launch.start already created and sized the surface. Creating it again and drawing shows that
    // a second creation loads GL again at the same size without a second start.
    activity.onSurfaceCreated(Launch.GL, null);
    Launch.frame(activity);

    assertSame(MainActivity.class, GoLibrary.nativeInterface.getClass().getEnclosingClass());
    assertEquals("android", GoLibrary.platform);
    assertEquals("live", GoLibrary.mode);
    assertFalse(GoLibrary.isTab);
    assertEquals(List.of("loadGL " + size, "start", "loadGL " + size, "render " + size), GoLibrary.calls);
  }

  /**
   * sw600dp gives a smallest width of 600dp, which the activity reports as a tablet; the default
   * configuration reports false.
   */
  @Test
  @Config(qualifiers = "sw600dp")
  public void tabletsAreToldSo() {
    Launch.start();
    assertTrue(GoLibrary.isTab);
  }

  @Test
  public void firstStartDeletesOldImagesAndBooksUnderLocalStoreOnce() throws IOException {
    File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
    File store = new File(filesDir, "books/Local Store/old");
    assertTrue(store.mkdirs());
    File image = new File(store, "cover.JPG");
    File book = new File(store, "game.book");
    File text = new File(store, "notes.txt");
    File outside = new File(filesDir, "photo.jpg");
    for (File file : List.of(image, book, text, outside)) {
      assertTrue(file.createNewFile());
    }
    // The first start removes cover.JPG and game.book, so the match ignores case. It keeps
    // notes.txt, and photo.jpg outside Local Store.
    Launch.start();
    assertFalse(image.exists());
    assertFalse(book.exists());
    assertTrue(text.exists());
    assertTrue(outside.exists());

    File later = new File(store, "later.jpg");
    assertTrue(later.createNewFile());
    // A later start leaves a new image in place, so the cleanup does not run again.
    Launch.start();
    assertTrue(later.exists());
  }

  @Test
  public void touchesReachTheGoLibraryOnTheNextFrame() {
    MainActivity activity = Launch.start();
    GLSurfaceView view = Launch.glSurfaceView(activity);
    MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    properties[1].id = 1;
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
    coords[0].x = 11;
    coords[0].y = 21;
    coords[1].x = 50;
    coords[1].y = 60;

    // Each accepted event waits for the frame, which delivers type 0 for down, 1 for move and 2
    // for up, with positions as whole numbers. A two-pointer move carries both positions.
    assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
    assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
    assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0)));
    // Cancel is not handled: dispatch returns false and nothing reaches the frame for it.
    assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 13, 23, 0)));
    assertEquals(List.of("touch 0 10,20", "touch 1 11,21 50,60", "touch 2 12,22"), frame(activity));
  }

  @Test
  public void navigationKeysReachTheGoLibraryByName() {
    MainActivity activity = Launch.start();
    activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    // The letter A is not forwarded, while D-pad up and page-down arrive as Up and PageDown.
    activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    activity.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
    assertEquals(List.of("key Up", "key PageDown"), frame(activity));
  }

  @Test
  public void backThatTheGoLibraryDoesNotConsumeFinishesTheActivity() {
    MainActivity activity = Launch.start();
    // Invoking the top OnBackInvokedCallback takes the API 33 back path that Launch.start enabled.
    activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback().onBackInvoked();
    // Back is only queued at first. The frame hands it to the library, whose shadow answers false
    // from back(), and only then does the activity finish.
    assertFalse(activity.isFinishing());
    assertEquals(List.of("back"), frame(activity));
    assertTrue(activity.isFinishing());

    // Below API 33 the back key arrives through onBackPressed; Gambit still decides.
    activity = Launch.start();
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    assertEquals(List.of("back"), frame(activity));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void textInputIsPlacedShownTypedAndHidden() {
    MainActivity activity = Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    // The EditText is the second child of the layout holding the GL view.
    EditText editText = (EditText) ((ViewGroup) Launch.glSurfaceView(activity).getParent()).getChildAt(1);
    api.showInput(30, 40, 300, 100, "Kasparov", true);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editText.getLayoutParams();

    assertEquals(View.VISIBLE, editText.getVisibility());
    assertEquals("Kasparov", editText.getText().toString());
    // The four numbers given to showInput become the field's left margin, top margin, width and
    // height, in that order.
    assertEquals(List.of(30, 40, 300, 100), List.of(params.leftMargin, params.topMargin, params.width, params.height));
    assertEquals(60f, editText.getTextSize(), 0.01f);
    // Editing the text queues it, and it reaches the library as an input entry on the next frame.
    editText.setText("Karpov");
    assertEquals(List.of("input Karpov"), frame(activity));
    api.hideInput();
    assertEquals(View.GONE, editText.getVisibility());
  }

  @Test
  public void documentsAreSavedLoadedCopiedAndDeletedUnderDocs() throws Exception {
    MainActivity activity = Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    byte[] game = "1. e4 e5".getBytes();
    // Each dir is a folder under files/docs, created as needed; copyFile writes into a folder that
    // did not exist before.
    api.saveFile("games", "a.pgn", game);
    api.copyFile("games", "a.pgn", "backup", "b.pgn");

    assertTrue(new File(activity.getFilesDir(), "docs/backup/b.pgn").isFile());
    assertArrayEquals(game, api.loadFile("backup", "b.pgn"));
    assertTrue(api.fileExists("games", "a.pgn"));
    api.deleteFile("games", "a.pgn");
    assertFalse(api.fileExists("games", "a.pgn"));
    assertThrows(FileNotFoundException.class, () -> api.loadFile("games", "a.pgn"));
  }

  @Test
  public void deleteAllStatesKeepsTheNamedStateAndOtherDirectories() throws Exception {
    MainActivity activity = Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    for (String dir : List.of("state_1", "state_2", "games")) {
      api.saveFile(dir, "board", new byte[] {1});
    }
    api.deleteAllStates("state_2");
    File docs = new File(activity.getFilesDir(), "docs");
    // state_1 is removed although it holds a file, so deletion takes contents too; the named
    // state_2 and games stay.
    assertFalse(new File(docs, "state_1").exists());
    assertTrue(new File(docs, "state_2/board").exists());
    assertTrue(new File(docs, "games/board").exists());
  }

  @Test
  public void assetsAreRead() throws Exception {
    Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    // sample.txt is an asset of the test build; a missing asset throws IOException instead of
    // giving empty bytes.
    assertEquals("A small asset of the tests, read through loadAsset.\n", new String(api.loadAsset("sample.txt")));
    assertThrows(IOException.class, () -> api.loadAsset("missing.txt"));
  }

  @Test
  public void settingsKeepValuesAndGiveDefaults() {
    Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    // An unset key gives back the default passed in; once set, the stored value wins over it.
    assertEquals(3, api.getInt("level", 3));
    api.setInt("level", 7);
    assertEquals(7, api.getInt("level", 3));
    assertEquals("white", api.getString("side", "white"));
    api.setString("side", "black");
    assertEquals("black", api.getString("side", "white"));
  }

  @Test
  public void messagesShowToastsAlertsAndProgress() {
    MainActivity activity = Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    api.showToast("Saved");
    assertEquals("Saved", ShadowToast.getTextOfLatestToast());

    // A max of -1 gives an indeterminate bar; passing false first dismisses the showing dialog.
    api.showProgress(true, "Loading", 0, -1);
    AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    assertTrue(find(progress.getWindow().getDecorView(), ProgressBar.class).isIndeterminate());
    api.showProgress(false, "", 0, 0);
    assertFalse(progress.isShowing());
    api.showProgress(true, "Importing", 1, 4);
    View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    ProgressBar bar = find(view, ProgressBar.class);
    assertEquals(List.of(false, 4, 1), List.of(bar.isIndeterminate(), bar.getMax(), bar.getProgress()));
    // Calling showProgress while a dialog shows updates that dialog in place: the bar found
    // earlier moves to 3 and the earlier view shows the new text.
    api.showProgress(true, "Copying", 3, 4);
    assertTrue(ShadowView.innerText(view).contains("Copying"));
    assertEquals(3, bar.getProgress());

    // With the flags true, false the alert is titled Error and frames keep rendering behind it.
    api.alert("Illegal move", true, false);
    assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    Launch.frame(activity);
    assertTrue(GoLibrary.calls.contains("render " + Launch.glSurfaceView(activity).getWidth() + "x" + Launch.glSurfaceView(activity).getHeight()));

    // With false, true the alert stops drawing: the next frame makes no library call, not even
    // render.
    api.alert("Out of memory", false, true);
    AlertDialog fatal = ShadowAlertDialog.getLatestAlertDialog();
    GoLibrary.calls.clear();
    Launch.frame(activity);
    assertEquals(List.of(), GoLibrary.calls);
    fatal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // AlertDialog hands button clicks to a Handler, so the main looper has to run before the
    // listener's finish shows.
    shadowOf(getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  /**
   * Depth-first search in child order that returns the first view of the type, the root included,
   * or null when none matches.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void clipboardTakesTheFen() {
    MainActivity activity = Launch.start();
    String fen = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1";
    GoLibrary.nativeInterface.setClipboard(fen);
    ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
    assertEquals(fen, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
  }

  @Test
  public void internetIsConnectedOnlyWithAnActiveConnectedNetwork() {
    MainActivity activity = Launch.start();
    // Robolectric's ConnectivityManager starts with an active connected network; clearing the
    // active network info makes the check false.
    assertTrue(GoLibrary.nativeInterface.isInternetConnected());
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertFalse(GoLibrary.nativeInterface.isInternetConnected());
  }

  @Test
  public void storeAnswersReachTheGoLibraryUnderTheirRequestIds() {
    MainActivity activity = Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    // restoreTransactions returns -1 and queues no restore answer; the next frame holds only the
    // owned one.
    assertEquals(-1, api.restoreTransactions());
    long none = api.getOwnedProducts();
    // With nothing owned the result is empty, which leaves two spaces between the request id and
    // the null error.
    assertEquals(List.of("owned " + none + "  null"), frame(activity));

    // Opening1 is asked for as the lowercased opening1 behind the product prefix, which is how it
    // matches the price added here.
    BillingClient.addProduct("com.gambitbooks.chessstudio.opening1", "EUR 4,99");
    BillingClient.addProduct("com.gambitbooks.chessstudio.opening2", "EUR 9,99");
    long first = api.fetchPrice("Opening1");
    long second = api.fetchPrice("Opening2");
    long unknown = api.fetchPrice("Endgame1");
    assertNotEquals(first, second);
    assertNotEquals(second, unknown);
    assertEquals(List.of("price " + first + " EUR 4,99 null", "price " + second + " EUR 9,99 null",
            "price " + unknown + " null Billing result error, invalid response"), frame(activity));

    // BillingClient answers USER_CANCELED until setPurchaseAnswer. A second purchase made before
    // the first answer reaches the library returns -1 and sends nothing.
    assertEquals(1, api.purchase("Opening1"));
    assertEquals(-1, api.purchase("Opening1"));
    assertEquals(List.of("purchase 1 cancelled null"), frame(activity));
    BillingClient.setPurchaseAnswer(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PENDING);
    api.purchase("Opening2");
    assertEquals(List.of("purchase 1 pending null"), frame(activity));
    BillingClient.setPurchaseAnswer(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PURCHASED);
    api.purchase("Opening1");
    assertEquals(List.of("purchase 1 null"), frame(activity));

    // Owned products are joined by a tab in purchase order. The pending Opening2 counts as owned,
    // and the cancelled attempt does not.
    long owned = api.getOwnedProducts();
    assertEquals(List.of("owned " + owned
            + " com.gambitbooks.chessstudio.opening2\tcom.gambitbooks.chessstudio.opening1 null"), frame(activity));
  }

  @Test(timeout = 60000)
  public void engineAnalysesUntilStopped() throws InterruptedException {
    Launch.start();
    NativeInterface api = GoLibrary.nativeInterface;
    String mateInOne = "6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1";
    api.runEngine(mateInOne);
    // Polls until the status starts with 1| and its principal variation begins with a1a8, the
    // rook's mate on the back rank. The timeout ends the test if that never comes.
    while (!(api.getEngineStatus().startsWith("1|") && api.getEngineStatus().contains(" pv a1a8"))) {
      Thread.sleep(20);
    }
    // A second runEngine while the first still runs throws, and after stopEngine the status is
    // empty.
    assertThrows(RuntimeException.class, () -> api.runEngine(mateInOne));
    api.stopEngine();
    assertEquals("", api.getEngineStatus());
  }

  @Test
  public void goObjectsAreMadeAndWrittenByTheGoLibrary() throws Exception {
    // No activity is needed here. Constructors take refnums from the shadows' shared counter, so
    // two objects differ. write gives no bytes for a document but throws for null.
    CMLDocument document = new CMLDocument();
    assertNotEquals(document.incRefnum(), new RTFDocument().incRefnum());
    assertArrayEquals(new byte[0], new CMLFormat3().write(document));
    assertThrows(Exception.class, () -> new CMLFormat3().write(null));
  }
}
