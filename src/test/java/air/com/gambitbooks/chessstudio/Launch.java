package air.com.gambitbooks.chessstudio;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GoLibrary;

/**
 * Starts the app under Robolectric as a device would, playing the GL thread's part (Robolectric
 * draws no GL), and prints what the Go library stand-in received: mvn -q test -Dtest=Launch.
 * Its helpers serve the tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  /** GL10 stand-in: every call does nothing. */
  static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
          new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

  /**
   * Builds the activity through create, start and resume, then creates its surface. Robolectric
   * does not apply the manifest's android:enableOnBackInvokedCallback, so it is set here as the
   * manifest sets it on a device.
   */
  static MainActivity start() {
    RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    // Robolectric runs no GL thread, so the surface callbacks are called here directly, with a
    // null EGLConfig.
    GLSurfaceView view = glSurfaceView(activity);
    activity.onSurfaceCreated(GL, null);
    // The view's laid-out size is passed on, so tests can expect loadGL and render at that size.
    activity.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
    return activity;
  }

  /**
   * Relies on the layout: the content view's first child holds the GLSurfaceView as its own first
   * child.
   */
  static GLSurfaceView glSurfaceView(MainActivity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    return (GLSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
  }

  /**
   * One frame on the test thread, where input queued since the last frame reaches Go.
   */
  static void frame(MainActivity activity) {
    activity.onDrawFrame(GL);
  }

  @Test
  public void launch() {
    MainActivity activity = start();
    frame(activity);
    System.out.println("Go library: initialize(" + GoLibrary.platform + ", " + GoLibrary.mode
            + ", isTab " + GoLibrary.isTab + ", multitouch " + GoLibrary.multitouch + "), then "
            + GoLibrary.calls);
  }
}
