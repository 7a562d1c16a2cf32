// Stand-in for the upload SDK's completion handler (called as com.b.a.b.f): AudioUploader calls
// complete once an upload has finished, with the file-store key, the outcome and the reply body.
package com.b.a.b;

import com.b.a.a.g;

import org.json.JSONObject;

public interface f {

    void complete(String key, g info, JSONObject response);
}
