/*
 * Java handle for a native document object known only by an integer reference number; it is built
 * either through __New or from an existing number, and both constructors register the handle with
 * Seq.
 */
package gambit;

import go.Seq;

import java.util.Arrays;

public final class CMLDocument implements Seq.Proxy {
    static { Gambit.touch(); }
    
    private final int refnum;
    
    /**
     * Records one more Seq reference held by this wrapper, then returns the same number.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    CMLDocument(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public CMLDocument() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof CMLDocument)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("CMLDocument").append("{");
        
        return b.append("}").toString();
    }
    
    private static native int __New();
}
