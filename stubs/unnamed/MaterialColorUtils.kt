// Stand-in for material-color-utilities' HCT colour space (CAM16 hue and chroma with L* tone under
// the default viewing conditions), the key-colour chroma probe (ChromaProbe) and the resulting
// colours (ColorValue, TonalColor). Hct.from is found by bisection over CAM16 J and chroma instead
// of the library's closed-form solver. MixedOps.colorAt is Hct.from under its merged name.
package unnamed

class ColorValue(
    @JvmField val hue: Double,
    @JvmField val chroma: Double,
    @JvmField val tone: Double,
    @JvmField val argb: Int,
)

class TonalColor(@JvmField val hue: Double, @JvmField val chroma: Double, @JvmField val keyColor: ColorValue)

// The requested hue and chroma, and the highest chroma reachable at each tone (cached).
class ChromaProbe(@JvmField val hue: Double, @JvmField val targetChroma: Double) {
    private val cache = HashMap<Int, Double>()

    fun chromaAtTone(tone: Int): Double = cache.getOrPut(tone) { MixedOps.colorAt(hue, 200.0, tone).chroma }
}

internal object Cam16 {
    private val XYZ_TO_CAM16RGB = arrayOf(
        doubleArrayOf(0.401288, 0.650173, -0.051461),
        doubleArrayOf(-0.250268, 1.204414, 0.045854),
        doubleArrayOf(-0.002079, 0.048952, 0.953127),
    )
    private val CAM16RGB_TO_XYZ = arrayOf(
        doubleArrayOf(1.8620678, -1.0112547, 0.14918678),
        doubleArrayOf(0.38752654, 0.62144744, -0.00897398),
        doubleArrayOf(-0.01584150, -0.03412294, 1.0499644),
    )
    private val XYZ_TO_SRGB = arrayOf(
        doubleArrayOf(3.2413774792388685, -1.5376652402851851, -0.49885366846268053),
        doubleArrayOf(-0.9691452513005321, 1.8758853451067872, 0.04156585616912061),
        doubleArrayOf(0.05562093689691305, -0.20395524564742123, 1.0571799111220335),
    )
    private val SRGB_TO_XYZ = arrayOf(
        doubleArrayOf(0.41233895, 0.35762064, 0.18051042),
        doubleArrayOf(0.2126, 0.7152, 0.0722),
        doubleArrayOf(0.01932141, 0.11916382, 0.95034478),
    )
    private val WHITE = doubleArrayOf(95.047, 100.0, 108.883)

    // default viewing conditions
    private val n: Double
    private val aw: Double
    private val nbb: Double
    private val c = 0.69
    private val nc = 1.0
    private val z: Double
    private val fl: Double
    private val rgbD: DoubleArray

    init {
        val adaptingLuminance = 200.0 / Math.PI * yFromLstar(50.0) / 100.0
        val rW = mul(XYZ_TO_CAM16RGB, WHITE)
        val f = 1.0
        val d = (f * (1.0 - 1.0 / 3.6 * Math.exp((-adaptingLuminance - 42.0) / 92.0))).coerceIn(0.0, 1.0)
        rgbD = DoubleArray(3) { d * (100.0 / rW[it]) + 1.0 - d }
        val k = 1.0 / (5.0 * adaptingLuminance + 1.0)
        val k4 = k * k * k * k
        val k4F = 1.0 - k4
        fl = k4 * adaptingLuminance + 0.1 * k4F * k4F * Math.cbrt(5.0 * adaptingLuminance)
        n = yFromLstar(50.0) / WHITE[1]
        z = 1.48 + Math.sqrt(n)
        nbb = 0.725 / Math.pow(n, 0.2)
        val rgbA = DoubleArray(3) {
            val factor = Math.pow(fl * rgbD[it] * rW[it] / 100.0, 0.42)
            400.0 * factor / (factor + 27.13)
        }
        aw = (2.0 * rgbA[0] + rgbA[1] + 0.05 * rgbA[2]) * nbb
    }

    private fun mul(m: Array<DoubleArray>, v: DoubleArray): DoubleArray =
        DoubleArray(3) { m[it][0] * v[0] + m[it][1] * v[1] + m[it][2] * v[2] }

    fun yFromLstar(lstar: Double): Double {
        val ft = (lstar + 16.0) / 116.0
        val ft3 = ft * ft * ft
        return 100.0 * if (ft3 > 216.0 / 24389.0) ft3 else (116.0 * ft - 16.0) / (24389.0 / 27.0)
    }

    fun lstarFromY(y: Double): Double {
        val t = y / 100.0
        val f = if (t > 216.0 / 24389.0) Math.cbrt(t) else (24389.0 / 27.0 * t + 16.0) / 116.0
        return 116.0 * f - 16.0
    }

    // CAM16 J, chroma, hue → XYZ (0..100)
    fun xyzOf(j: Double, chroma: Double, hue: Double): DoubleArray {
        val alpha = if (chroma == 0.0 || j == 0.0) 0.0 else chroma / Math.sqrt(j / 100.0)
        val t = Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, n), 0.73), 1.0 / 0.9)
        val hRad = Math.toRadians(hue)
        val eHue = 0.25 * (Math.cos(hRad + 2.0) + 3.8)
        val ac = aw * Math.pow(j / 100.0, 1.0 / c / z)
        val p1 = eHue * (50000.0 / 13.0) * nc * nbb
        val p2 = ac / nbb
        val hSin = Math.sin(hRad)
        val hCos = Math.cos(hRad)
        val gamma = 23.0 * (p2 + 0.305) * t / (23.0 * p1 + 11.0 * t * hCos + 108.0 * t * hSin)
        val a = gamma * hCos
        val b = gamma * hSin
        val rgbA = doubleArrayOf(
            (460.0 * p2 + 451.0 * a + 288.0 * b) / 1403.0,
            (460.0 * p2 - 891.0 * a - 261.0 * b) / 1403.0,
            (460.0 * p2 - 220.0 * a - 6300.0 * b) / 1403.0,
        )
        val rgbF = DoubleArray(3) {
            val base = Math.max(0.0, 27.13 * Math.abs(rgbA[it]) / (400.0 - Math.abs(rgbA[it])))
            Math.signum(rgbA[it]) * (100.0 / fl) * Math.pow(base, 1.0 / 0.42) / rgbD[it]
        }
        return mul(CAM16RGB_TO_XYZ, rgbF)
    }

    // XYZ → (hue, chroma)
    fun hueChromaOf(xyz: DoubleArray): DoubleArray {
        val rC = mul(XYZ_TO_CAM16RGB, xyz)
        val rgbA = DoubleArray(3) {
            val rD = rgbD[it] * rC[it]
            val af = Math.pow(fl * Math.abs(rD) / 100.0, 0.42)
            Math.signum(rD) * 400.0 * af / (af + 27.13)
        }
        val a = (11.0 * rgbA[0] - 12.0 * rgbA[1] + rgbA[2]) / 11.0
        val b = (rgbA[0] + rgbA[1] - 2.0 * rgbA[2]) / 9.0
        val u = (20.0 * rgbA[0] + 20.0 * rgbA[1] + 21.0 * rgbA[2]) / 20.0
        val p2 = (40.0 * rgbA[0] + 20.0 * rgbA[1] + rgbA[2]) / 20.0
        var hue = Math.toDegrees(Math.atan2(b, a))
        if (hue < 0) hue += 360.0
        val j = 100.0 * Math.pow(p2 * nbb / aw, c * z)
        val huePrime = if (hue < 20.14) hue + 360.0 else hue
        val eHue = 0.25 * (Math.cos(Math.toRadians(huePrime) + 2.0) + 3.8)
        val p1 = 50000.0 / 13.0 * eHue * nc * nbb
        val t = p1 * Math.hypot(a, b) / (u + 0.305)
        val alpha = Math.pow(t, 0.9) * Math.pow(1.64 - Math.pow(0.29, n), 0.73)
        return doubleArrayOf(hue, alpha * Math.sqrt(j / 100.0))
    }

    // The linear sRGB (0..100) of hue/chroma at the tone, or null when out of gamut.
    fun linearRgbAt(hue: Double, chroma: Double, tone: Double): DoubleArray? {
        val targetY = yFromLstar(tone)
        var low = 0.0
        var high = 200.0
        var xyz = xyzOf(high, chroma, hue)
        for (i in 0 until 50) {
            val mid = (low + high) / 2
            xyz = xyzOf(mid, chroma, hue)
            if (xyz[1] < targetY) low = mid else high = mid
        }
        val rgb = mul(XYZ_TO_SRGB, xyz)
        for (value in rgb) {
            if (value.isNaN() || value < -0.01 || value > 100.01) return null
        }
        return rgb
    }

    private fun delinearize(value: Double): Int {
        val v = (value / 100.0).coerceIn(0.0, 1.0)
        val s = if (v <= 0.0031308) v * 12.92 else 1.055 * Math.pow(v, 1.0 / 2.4) - 0.055
        return Math.round(s * 255.0).toInt().coerceIn(0, 255)
    }

    private fun linearize(channel: Int): Double {
        val v = channel / 255.0
        return 100.0 * if (v <= 0.040449936) v / 12.92 else Math.pow((v + 0.055) / 1.055, 2.4)
    }

    // Hct.from: the colour of that hue and tone with the chroma asked for, or the most the sRGB
    // gamut allows there.
    fun from(hue: Double, chroma: Double, tone: Double): ColorValue {
        val sanitized = ((hue % 360.0) + 360.0) % 360.0
        var rgb: DoubleArray
        // Only a tone of 0 or below, or of 100 or above, becomes plain black or white here, and a
        // chroma of 0 goes through the same search as any other. The library's solver returns the
        // sRGB grey of the tone whenever chroma is below 0.0001 or the tone is below 0.0001 or
        // above 99.9999.
        if (tone <= 0.0 || tone >= 100.0) {
            val y = if (tone <= 0.0) 0.0 else 100.0
            rgb = doubleArrayOf(y, y, y)
        } else {
            val direct = linearRgbAt(sanitized, chroma, tone)
            if (direct != null) {
                rgb = direct
            } else {
                var low = 0.0
                var high = chroma
                // CAM16's chroma 0 is tinted and leaves the gamut at high tones; the sRGB grey does not
                rgb = linearRgbAt(sanitized, 0.0, tone) ?: DoubleArray(3) { yFromLstar(tone) }
                for (i in 0 until 30) {
                    val mid = (low + high) / 2
                    val candidate = linearRgbAt(sanitized, mid, tone)
                    if (candidate != null) {
                        low = mid
                        rgb = candidate
                    } else {
                        high = mid
                    }
                }
            }
        }
        val r = delinearize(rgb[0])
        val g = delinearize(rgb[1])
        val b = delinearize(rgb[2])
        val argb = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
        val xyz = mul(SRGB_TO_XYZ, doubleArrayOf(linearize(r), linearize(g), linearize(b)))
        val hueChroma = hueChromaOf(xyz)
        return ColorValue(hueChroma[0], hueChroma[1], lstarFromY(xyz[1]), argb)
    }
}

// Helpers merged under one name: colorAt is Hct.from(hue, chroma, tone).
object MixedOps {
    /**
     * The tone is an Int here, so only whole tones reach Hct.from, which takes a double tone in
     * the library.
     */
    @JvmStatic
    fun colorAt(hue: Double, chroma: Double, tone: Int): ColorValue = Cam16.from(hue, chroma, tone.toDouble())

    // kotlinx-io's Source.remaining: the bytes a packet still holds.
    @JvmStatic
    fun remaining(packet: ByteSink): Long = packet.size
}
