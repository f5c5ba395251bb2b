/*
 * Services the host supplies to native code through Gambit.initialize: store requests, an engine
 * run on a given position string, file access under named directories, connectivity checks,
 * dialogs and an on-screen text input, key-value settings, and the clipboard.
 */
package gambit;

public interface NativeInterface {
    long purchase(String productId);
    long restoreTransactions();
    long fetchPrice(String productId);
    long getOwnedProducts();
    void runEngine(String fen);
    void stopEngine();
    String getEngineStatus();
    /**
     * File operations declare Exception, so an implementation can report a missing or unreadable
     * file by throwing.
     */
    byte[] loadAsset(String path) throws Exception;
    byte[] loadFile(String dir, String name) throws Exception;
    void saveFile(String dir, String name, byte[] data) throws Exception;
    void copyFile(String srcDir, String srcName, String dstDir, String dstName) throws Exception;
    boolean fileExists(String dir, String name) throws Exception;
    void deleteFile(String dir, String name) throws Exception;
    void deleteAllStates(String exceptStateName) throws Exception;
    boolean isInternetConnected();
    void showToast(String message);
    void alert(String message, boolean isError, boolean fatal);
    void showProgress(boolean show, String message, long current, long total);
    void showInput(long x, long y, long width, long height, String text, boolean showKeyboard);
    void hideInput();
    String getString(String key, String def);
    void setString(String key, String val);
    long getInt(String key, long def);
    void setInt(String key, long val);
    void setClipboard(String text);
}
