// Stand-in for the analytics service that records app shares: it only logs.
package analytics;

import android.content.Context;
import android.util.Log;

public class ShareTracker {
    public static void logShare(Context context) {
        Log.d("ShareTracker", "share");
    }
}
