/*
 * Static entry points into native code for rendering, input and store results, plus the host
 * services that native code calls back through NativeInterface. Loading this class runs Seq.touch
 * and then _init, so the empty touch() lets other classes force that setup from their own static
 * blocks. proxyNativeInterface wraps a NativeInterface held on the native side by reference
 * number, so it can be used as an ordinary Java implementation.
 */
package gambit;

import go.Seq;

public abstract class Gambit {
    static { Seq.touch(); _init(); }
    
    /**
     * Has no body; calling it only forces class initialization, so the static block runs once
     * before the caller continues.
     */
    public static void touch() {}
    
    private static native void _init();
    
    private Gambit() {}
    
    public static native void initialize(NativeInterface nativeInterface, String platform, String mode, boolean isTab, boolean multitouch);
    
    public static native void start();
    
    public static native void loadGL(long width, long height);
    
    public static native void render(long width, long height);
    
    public static native boolean requiresRender();
    
    /**
     * Overloads the empty touch(); this one passes a pointer event of the given type, with x2 and
     * y2 as a second point alongside the multi flag.
     */
    public static native void touch(long type, long x, long y, boolean multi, long x2, long y2);
    
    public static native void wheel(long delta);
    
    public static native boolean back();
    
    public static native void key(String key);
    
    public static native void inputSubmitted(String text);
    
    public static native void purchaseCallback(long requestId, boolean firstFlag, boolean secondFlag, String message);
    
    public static native void ownedProductsCallback(long requestId, String first, String second);
    
    public static native void priceCallback(long requestId, String first, String second);
    
    public static native void restoreTransactionsCallback(long requestId, String first, String second);
    
    /**
     * Every method here is native and resolved through the reference number; incRefnum adds a Seq
     * reference before handing the number out.
     */
    private static final class proxyNativeInterface implements Seq.Proxy, NativeInterface {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        /**
         * Registers this proxy with Seq under the given number.
         */
        proxyNativeInterface(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native long purchase(String productId);
        
        public native long restoreTransactions();
        
        public native long fetchPrice(String productId);
        
        public native long getOwnedProducts();
        
        public native void runEngine(String fen);
        
        public native void stopEngine();
        
        public native String getEngineStatus();
        
        public native byte[] loadAsset(String path) throws Exception;
        
        public native byte[] loadFile(String dir, String name) throws Exception;
        
        public native void saveFile(String dir, String name, byte[] data) throws Exception;
        
        public native void copyFile(String srcDir, String srcName, String dstDir, String dstName) throws Exception;
        
        public native boolean fileExists(String dir, String name) throws Exception;
        
        public native void deleteFile(String dir, String name) throws Exception;
        
        public native void deleteAllStates(String exceptStateName) throws Exception;
        
        public native boolean isInternetConnected();
        
        public native void showToast(String message);
        
        public native void alert(String message, boolean isError, boolean fatal);
        
        public native void showProgress(boolean show, String message, long current, long total);
        
        public native void showInput(long x, long y, long width, long height, String text, boolean showKeyboard);
        
        public native void hideInput();
        
        public native String getString(String key, String def);
        
        public native void setString(String key, String val);
        
        public native long getInt(String key, long def);
        
        public native void setInt(String key, long val);
        
        public native void setClipboard(String text);
    }
}
