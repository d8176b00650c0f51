// Stand-in for Media3's androidx.media3.common.util.Util: the handler helper these files call.
package androidx.media3.common.util

import android.os.Handler
import android.os.Looper

object Util {
    /** createHandlerForCurrentOrMainLooper: a handler on this thread's looper, else the main one. */
    @JvmStatic
    fun m(callback: Handler.Callback?): Handler = Handler(Looper.myLooper() ?: Looper.getMainLooper(), callback)
}
