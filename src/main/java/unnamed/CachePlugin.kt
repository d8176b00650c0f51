package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.NoSuchAlgorithmException

class CachePlugin(
    val cacheDir: ec1,
    val maxAgeMillis: Long
) {
    companion object {
        @JvmField
        val smallPool = u30(2)

        // Key under which the plugin is registered, with its runtime type information.
        @JvmField
        val key = jo(
            "CachePlugin",
            h96(
                kr4.a(CachePlugin::class.java),
                try {
                    kr4.c(CachePlugin::class.java)
                } catch (e: Throwable) {
                    null
                }
            )
        )

        @JvmField
        val largePool = u30(20)
    }

    // Reads the response body, stores it in the directory under a hash of the
    // URL (plus query tokens) and returns a copy of the response holding the bytes.
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    suspend fun cacheResponse(response: n72, directory: ec1): t60 {
        val bytesCopy = h32.J(of3.N(response.b()), -1)
        var cacheKey: String = response.L().c().getUrl().x.value
        val params = o50.a(response.L().c().f())
        val bizContent: String? = params?.e("bizContent")
        val accessToken: String? = params?.e("accessToken")
        if (bizContent != null && accessToken != null) {
            cacheKey = cacheKey + "?bizContent=" + bizContent + "?accessToken=" + accessToken
        } else if (accessToken != null) {
            cacheKey = cacheKey + "?accessToken=" + accessToken
        }
        val cacheFileName = g32.O(cacheKey)
        val dir = directory.o
        if (!dir.exists()) {
            dir.mkdir()
        }
        FileOutputStream(File(dir, cacheFileName)).use { out ->
            out.write(bytesCopy)
        }
        val url = response.L().c().getUrl()
        val status = response.e()
        val requestTime = response.c()
        val version = response.a()
        val headers = response.g()
        val responseTime = response.d()
        val expires = response.d()
        return t60(url, status, requestTime, responseTime, headers, expires, version, bytesCopy)
    }
}
