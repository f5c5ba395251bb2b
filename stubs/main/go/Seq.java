// Stand-in for gomobile's Java runtime class go.Seq, which is not in this repository. It keeps the
// count of Java references to each Go object that the gambit bindings track; no Go runtime is
// loaded.
package go;

import java.util.HashMap;
import java.util.Map;

public class Seq {
  /** A Java proxy of a Go object. */
  public interface Proxy {
    int incRefnum();
  }

  private static final Map<Integer, Integer> goRefs = new HashMap<>();

  /** Calling this forces the static initializer to run. */
  public static void touch() {}

  public static synchronized void incGoRef(int refnum, Proxy proxy) {
    goRefs.merge(refnum, 1, Integer::sum);
  }

  public static void trackGoRef(int refnum, Proxy proxy) {
    incGoRef(refnum, proxy);
  }
}
