// Stand-in for the Gull chess engine (libnative, not in this repository): a Robolectric shadow of
// MainActivity's native engine methods that hands the analysis on to Debian's stockfish over UCI.
// Reports reach MainActivity.gullStatus from a thread of their own: stopEngine holds the lock that
// gullStatus takes while it waits for gullStart, which returns only once bestmove has been read.
package stubs;

import air.com.gambitbooks.chessstudio.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowGull extends ShadowActivity {
  @RealObject
  private MainActivity activity;
  private PrintWriter engineInput;
  /** The answers that a caller waits for: uciok, readyok and bestmove lines. */
  private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
  private final ExecutorService reports = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "gull-status");
    thread.setDaemon(true);
    return thread;
  });

  @Implementation
  protected static void nativeInit() {}

  @Implementation
  protected void gullInit() throws IOException {
    Process process = new ProcessBuilder("/usr/games/stockfish").redirectErrorStream(true).start();
    engineInput = new PrintWriter(process.getOutputStream(), true);
    BufferedReader engineOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
    Thread reader = new Thread(() -> {
      try {
        for (String line; (line = engineOutput.readLine()) != null; ) {
          if (line.startsWith("info ") && line.contains(" pv ")) {
            String status = line.substring("info ".length());
            reports.execute(() -> activity.gullStatus(1, status));
          } else if (line.startsWith("bestmove ")) {
            String move = line.split(" ")[1];
            reports.execute(() -> activity.gullStatus(2, move));
            answers.add(line);
          } else if (line.equals("uciok") || line.equals("readyok")) {
            answers.add(line);
          }
        }
      } catch (IOException e) {
        // the engine has gone
      }
    }, "gull-output");
    reader.setDaemon(true);
    reader.start();
    engineInput.println("uci");
    await("uciok");
  }

  @Implementation
  protected void gullPrepareStart() {
    engineInput.println("ucinewgame");
    engineInput.println("isready");
    await("readyok");
  }

  /** Takes "fen FEN", searches until gullStop and returns when the engine has given its move. */
  @Implementation
  protected void gullStart(String fen) {
    engineInput.println("position " + fen);
    engineInput.println("go infinite");
    await("bestmove");
  }

  @Implementation
  protected void gullStop() {
    engineInput.println("stop");
  }

  private void await(String answer) {
    try {
      while (!answers.take().startsWith(answer)) {
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
