/*
 * Java handle for a native writer object whose write call turns a CMLDocument into bytes; like the
 * document handle, it is created by __New or from an existing reference number and registered with
 * Seq on construction.
 */
package gambit;

import go.Seq;

import java.util.Arrays;

public final class CMLFormat3 implements Seq.Proxy {
    static { Gambit.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    CMLFormat3(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public CMLFormat3() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    /**
     * Runs natively; a failure on the native side reaches Java as a thrown Exception.
     */
    public native byte[] write(CMLDocument doc) throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CMLFormat3)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CMLFormat3").append("{");
        
        return b.append("}").toString();
    }
    
    private static native int __New();
}
