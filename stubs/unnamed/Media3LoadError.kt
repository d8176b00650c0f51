// Stand-in for Media3's Loader.LoadErrorAction: an action type and the retry delay.
package unnamed

class ErrorAction(@JvmField val type: Int, @JvmField val retryDelayMs: Long)
