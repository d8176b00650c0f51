// Stand-in for Compose UI graphics: packed Offset/Size helpers (FloatPacking, SizeOps), rects and
// round rects, the Path wrappers over android.graphics.Path (pd, PathBuilder, Paths), the vector
// path nodes (s54 and its kinds a54..r54, z44), outlines (RectOutline/RoundRectOutline/PathOutline
// and iz3/jz3/hz3), the Canvas and DrawScope interfaces (DrawCanvas, z70, fc1), paint and draw
// style (id, wn1), corner styles and the smooth-corner curve table. Nothing is rasterised.
package unnamed

import android.graphics.Path
import android.graphics.RectF

object FloatPacking {
    @JvmStatic
    fun pack(x: Float, y: Float): Long = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
}

object SizeOps {
    @JvmStatic
    fun minDimension(size: Long): Float =
        Math.min(Float.fromBits((size shr 32).toInt()), Float.fromBits((size and 0xffffffffL).toInt()))
}

object Unreachable {
    @JvmStatic
    fun fail(): Nothing = throw NoWhenBranchMatchedException()
}

class RectBounds(
    @JvmField val left: Float,
    @JvmField val top: Float,
    @JvmField val right: Float,
    @JvmField val bottom: Float,
)

// Rect: a left, b top, c right, d bottom.
class yq4(@JvmField val a: Float, @JvmField val b: Float, @JvmField val c: Float, @JvmField val d: Float)

// Round rect: a..d the edges, e..h the packed corner radii (top-left, top-right, bottom-right,
// bottom-left); b() is the width and a() the height.
class RoundRectBounds(
    @JvmField val a: Float,
    @JvmField val b: Float,
    @JvmField val c: Float,
    @JvmField val d: Float,
    @JvmField val e: Long,
    @JvmField val f: Long,
    @JvmField val g: Long,
    @JvmField val h: Long,
) {
    fun b(): Float = c - a

    fun a(): Float = d - b
}

// Compose's Path over an android.graphics.Path.
open class pd(@JvmField val a: Path) {
    // reset
    fun k() {
        a.reset()
    }

    // fill type: 1 even-odd, 0 non-zero
    fun l(fillType: Int) {
        a.fillType = if (fillType == 1) Path.FillType.EVEN_ODD else Path.FillType.WINDING
    }

    // moveTo
    fun h(x: Float, y: Float) {
        a.moveTo(x, y)
    }

    // lineTo
    fun g(x: Float, y: Float) {
        a.lineTo(x, y)
    }

    // cubicTo
    fun e(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        a.cubicTo(x1, y1, x2, y2, x3, y3)
    }
}

class PathBuilder(@JvmField val path: Path) {
    fun reset() {
        path.reset()
    }

    fun moveTo(x: Float, y: Float) {
        path.moveTo(x, y)
    }

    fun lineTo(x: Float, y: Float) {
        path.lineTo(x, y)
    }

    fun cubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        path.cubicTo(x1, y1, x2, y2, x3, y3)
    }

    companion object {
        @JvmStatic
        fun addRoundRect(builder: PathBuilder, roundRect: RoundRectBounds) {
            val radii = FloatArray(8)
            val corners = longArrayOf(roundRect.e, roundRect.f, roundRect.g, roundRect.h)
            for (i in 0 until 4) {
                radii[i * 2] = Float.fromBits((corners[i] shr 32).toInt())
                radii[i * 2 + 1] = Float.fromBits((corners[i] and 0xffffffffL).toInt())
            }
            builder.path.addRoundRect(RectF(roundRect.a, roundRect.b, roundRect.c, roundRect.d), radii, Path.Direction.CCW)
        }
    }
}

object Paths {
    @JvmStatic
    fun create(): PathBuilder = PathBuilder(Path())
}

class RectOutline(@JvmField val rect: RectBounds) : ShapeOutline()

class RoundRectOutline(@JvmField val roundRect: RoundRectBounds) : ShapeOutline()

class PathOutline(@JvmField val path: PathBuilder) : ShapeOutline()

// Outline.Rectangle, Outline.Rounded (with its path when the corners differ), Outline.Generic.
class iz3(@JvmField val e: yq4) : a32()

class jz3(@JvmField val e: RoundRectBounds, @JvmField val f: pd?) : a32()

class hz3(@JvmField val e: pd) : a32()

interface DrawCanvas {
    fun clipRect(left: Float, top: Float, right: Float, bottom: Float)

    fun clipPath(path: PathBuilder)

    companion object {
        @JvmStatic
        fun clipRect(canvas: DrawCanvas, rect: RectBounds) {
            canvas.clipRect(rect.left, rect.top, rect.right, rect.bottom)
        }
    }
}

// Paint
open class id {
    @JvmField
    var color: Long = 0L
}

// Canvas: j drawRect, e drawPath, f drawRoundRect.
interface z70 {
    fun j(left: Float, top: Float, right: Float, bottom: Float, paint: id)
    fun e(path: pd, paint: id)
    fun f(left: Float, top: Float, right: Float, bottom: Float, radiusX: Float, radiusY: Float, paint: id)
}

// Draw style; y is Fill.
open class wn1 {
    companion object {
        @JvmField
        val y = wn1()
    }
}

// DrawScope: Y0 drawRect, o0 drawPath, p0 drawRoundRect (colour, packed topLeft/size/radius).
interface fc1 {
    fun Y0(color: Long, topLeft: Long, size: Long, alpha: Float, style: wn1, colorFilter: Any?, blendMode: Int)
    fun o0(path: pd, color: Long, style: wn1)
    fun p0(color: Long, topLeft: Long, size: Long, cornerRadius: Long, style: wn1)
}

// Vector path nodes; a marks cubic curves, b quadratic ones. Relative kinds: m54 move, l54 line,
// k54 horizontal, q54 vertical, j54 cubic, o54 smooth cubic, n54 quad, p54 smooth quad, i54 arc.
// Absolute kinds: e54 move, d54 line, c54 horizontal, r54 vertical, b54 cubic, g54 smooth cubic,
// f54 quad, h54 smooth quad, z44 arc; a54 closes.
abstract class s54(@JvmField val a: Boolean, @JvmField val b: Boolean)

class a54 private constructor() : s54(false, false) {
    companion object {
        @JvmField
        val c = a54()
    }
}

class m54(@JvmField val c: Float, @JvmField val d: Float) : s54(false, false)
class e54(@JvmField val c: Float, @JvmField val d: Float) : s54(false, false)
class l54(@JvmField val c: Float, @JvmField val d: Float) : s54(false, false)
class d54(@JvmField val c: Float, @JvmField val d: Float) : s54(false, false)
class k54(@JvmField val c: Float) : s54(false, false)
class c54(@JvmField val c: Float) : s54(false, false)
class q54(@JvmField val c: Float) : s54(false, false)
class r54(@JvmField val c: Float) : s54(false, false)

class j54(
    @JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float,
    @JvmField val f: Float, @JvmField val g: Float, @JvmField val h: Float,
) : s54(true, false)

class b54(
    @JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float,
    @JvmField val f: Float, @JvmField val g: Float, @JvmField val h: Float,
) : s54(true, false)

class o54(@JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float, @JvmField val f: Float) : s54(true, false)
class g54(@JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float, @JvmField val f: Float) : s54(true, false)
class n54(@JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float, @JvmField val f: Float) : s54(false, true)
class f54(@JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float, @JvmField val f: Float) : s54(false, true)
class p54(@JvmField val c: Float, @JvmField val d: Float) : s54(false, true)
class h54(@JvmField val c: Float, @JvmField val d: Float) : s54(false, true)

// Arc: c, d radii, e rotation in degrees, f large-arc flag, g sweep flag, h/i end point.
class i54(
    @JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float,
    @JvmField val f: Boolean, @JvmField val g: Boolean, @JvmField val h: Float, @JvmField val i: Float,
) : s54(false, false)

class z44(
    @JvmField val c: Float, @JvmField val d: Float, @JvmField val e: Float,
    @JvmField val f: Boolean, @JvmField val g: Boolean, @JvmField val h: Float, @JvmField val i: Float,
) : s54(false, false)

enum class CornerStyle { Circular, Smooth }

/**
 * Smooth ("continuous") corner curves for a corner of radius 1 whose top-right corner spans
 * x 0..1 and y 0..1 around the centre (0, 1). A smoothing h (0..1) lets the curve start h before
 * the corner on the top edge, and v lets it end v below the corner on the right edge. Each curve is
 * a start point and three cubics: an ease from the edge onto the circle, the circular arc from
 * 45h° to 90 - 45v° (measured from the top), and the mirrored ease onto the right edge (20 values).
 */
class CornerCurveTable {
    // presets[h is 1][v is 1]
    @JvmField
    val presets: Array<Array<DoubleArray>> = Array(2) { h -> Array(2) { v -> curve(h.toDouble(), v.toDouble()) } }

    fun uniform(smoothing: Double): DoubleArray = curve(smoothing, smoothing)

    fun blend(horizontal: Double, vertical: Double): DoubleArray = curve(horizontal, vertical)

    private fun curve(h: Double, v: Double): DoubleArray {
        val a0 = Math.toRadians(45.0 * h)
        val a1 = Math.toRadians(90.0 - 45.0 * v)
        val p0x = Math.sin(a0)
        val p0y = 1.0 - Math.cos(a0)
        val p1x = Math.sin(a1)
        val p1y = 1.0 - Math.cos(a1)
        // ease onto the circle from the top edge: control spans 2b then b, then the tangent part
        val c0 = Math.tan(a0 / 2) * Math.cos(a0)
        val b0 = (p0x + h - c0) / 3.0
        // ease from the circle onto the right edge, mirrored across the corner's diagonal
        val c1 = Math.tan((Math.PI / 2 - a1) / 2) * Math.sin(a1)
        val b1 = ((1.0 - p1y) + v - c1) / 3.0
        // arc by one cubic: control distance 4/3 tan(angle / 4) along the tangents
        val k = 4.0 / 3.0 * Math.tan((a1 - a0) / 4.0)
        return doubleArrayOf(
            -h, 0.0,
            -h + 2 * b0, 0.0, -h + 3 * b0, 0.0, p0x, p0y,
            p0x + k * Math.cos(a0), p0y + k * Math.sin(a0), p1x - k * Math.cos(a1), p1y - k * Math.sin(a1), p1x, p1y,
            1.0, 1.0 + v - 3 * b1, 1.0, 1.0 + v - 2 * b1, 1.0, 1.0 + v,
        )
    }

    companion object {
        @JvmField
        val shared = CornerCurveTable()
    }
}
