// Stand-in for the app's analytics client: the analytics backend is a server that is not here, so
// each event is logged with its parameters instead of being sent.
package analytics

import android.util.Log
import com.fenrotor.client.datastructures.NameValuePair

object AnalyticsEvents {
    private const val TAG = "AnalyticsEvents"

    @JvmStatic
    fun send(context: String, eventName: String, params: List<NameValuePair>, immediate: Boolean) {
        Log.i(TAG, "$context/$eventName ${params.joinToString { "${it.name}=${it.value}" }} immediate=$immediate")
    }
}
