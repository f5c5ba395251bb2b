/*
 * Java handle for a native RTF document object held by integer reference number; it is built
 * either from __New or from an existing number, and both constructors register it with Seq.
 */
package gambit;

import go.Seq;

import java.util.Arrays;

public final class RTFDocument implements Seq.Proxy {
    static { Gambit.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    RTFDocument(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public RTFDocument() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    
    /**
     * Compares type only, so any two RTFDocument handles are equal and share the constant hashCode
     * below.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RTFDocument)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RTFDocument").append("{");
        
        return b.append("}").toString();
    }
    
    private static native int __New();
}
