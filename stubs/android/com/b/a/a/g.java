// Stand-in for the upload SDK's response info (called as com.b.a.a.g): the outcome of one upload,
// b() true when it went through. AudioUploader builds it from the stand-in server's reply.
package com.b.a.a;

public class g {
    private final boolean ok;

    public g(boolean ok) {
        this.ok = ok;
    }

    /** the upload went through */
    public boolean b() {
        return ok;
    }
}
