// Stands in for androidx.tracing: Trace (isEnabled, beginSection) and TraceApi29Impl (jo0).
package unnamed

object Tracing {
    @JvmStatic
    fun isEnabled(): Boolean = AppUtils.isAppTraceEnabled()

    @JvmStatic
    fun beginSection(sectionName: String) {
        AppUtils.beginTraceSection(sectionName)
    }
}

object jo0 {
    @JvmStatic
    fun b(): Boolean = android.os.Trace.isEnabled()
}
