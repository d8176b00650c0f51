/*
 * Collects static helpers on the companion of an abstract decoder base. The helpers cover 4x4
 * matrix inversion, trace checks, geometry tests on pointer changes, conversion of path command
 * lists (including elliptical arcs) into cubic and quadratic segments, coroutine start and yield
 * plumbing, composer-driven UI functions, Base64 and MD5 encoding, and request cookies. The only
 * shared mutable state the helpers touch is the reflective trace cache, which isAppTraceEnabled
 * fills lazily. Many helpers pack a float pair into one Long, with the first value's raw bits in
 * the high 32 bits and the second's in the low 32 bits. Some helpers call each other:
 * appendPathSegments feeds addSvgArc, getChildNodes uses isNodeIdle, drawPainter uses packSize,
 * and both runOnMainLooper and requestPermissions end in awaitListenerRegistration.
 */
package unnamed

import android.graphics.Path
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.util.Log
import android.util.SparseBooleanArray
import android.view.View
import android.view.WindowManager
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Subclasses supply decodeBuffer, and the inherited decode runs a buffer-shape check before
 * handing over.
 */
abstract class AppUtils {
    /**
     * Receives the input together with the ByteBuffer that decode took from input.s, so
     * implementations need not read it again.
     */
    abstract fun decodeBuffer(input: hi3, buffer: ByteBuffer): gi3

    /**
     * Open so subclasses may replace the shape check, but the default path always runs the check
     * before decodeBuffer.
     */
    open fun decode(input: hi3): gi3 {
        val buffer = input.s
        // The condition passed to c82.v holds only for a buffer at position 0 that has a backing
        // array starting at array offset 0, so array index 0 is the buffer's first byte.
        c82.v(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return decodeBuffer(input, buffer)
    }

    companion object {
        @JvmField
        var sFirstCache: kb2? = null
        @JvmField
        var sSecondCache: kb2? = null
        @JvmField
        var sPendingCache: kb2? = null

        const val defaultFlags: Int = 0

        const val defaultMode: Int = 0

        /**
         * Filled by isAppTraceEnabled from Trace.TRACE_TAG_APP the first time the field read
         * succeeds, and stays 0 before that.
         */
        @JvmField
        var sTraceTagApp: Long = 0L

        /**
         * While this is null, isAppTraceEnabled repeats the reflective lookup on every call; once
         * set, the Method is reused and only invoked.
         */
        @JvmField
        var sIsTagEnabledMethod: Method? = null

        /**
         * A null element yields 0f, so callers get a plain Float without their own null check.
         */
        @JvmStatic
        fun floatValueOrZero(element: ey4?): Float = element?.a ?: 0f

        /**
         * Inverts a row-major 4x4 matrix by cofactor expansion and writes the result into inv; it
         * returns false and leaves inv untouched when either array is shorter than 16 or the
         * determinant is exactly 0.
         */
        @JvmStatic
        fun invertMatrix(src: FloatArray, inv: FloatArray): Boolean {
            // Checking the sizes first means a short array produces false instead of an index
            // exception on the reads below.
            if (src.size < 16 || inv.size < 16) return false
            val m00 = src[0]
            val m01 = src[1]
            val m02 = src[2]
            val m03 = src[3]
            val m10 = src[4]
            val m11 = src[5]
            val m12 = src[6]
            val m13 = src[7]
            val m20 = src[8]
            val m21 = src[9]
            val m22 = src[10]
            val m23 = src[11]
            val m30 = src[12]
            val m31 = src[13]
            val m32 = src[14]
            val m33 = src[15]
            // The v0..v5 values are the 2x2 minors of rows 0 and 1, and v6..v11 those of rows 2
            // and 3; each is reused by several cofactors below instead of being recomputed.
            val v0 = m00 * m11 - m01 * m10
            val v1 = m00 * m12 - m02 * m10
            val v2 = m00 * m13 - m03 * m10
            val v3 = m01 * m12 - m02 * m11
            val v4 = m01 * m13 - m03 * m11
            val v5 = m02 * m13 - m03 * m12
            val v6 = m20 * m31 - m21 * m30
            val v7 = m20 * m32 - m22 * m30
            val v8 = m20 * m33 - m23 * m30
            val v9 = m21 * m32 - m22 * m31
            val v10 = m21 * m33 - m23 * m31
            val v11 = m22 * m33 - m23 * m32
            // Laplace expansion over the two row pairs: each product pairs a top minor with the
            // complementary bottom minor.
            val det = (v0 * v11 - v1 * v10 + v2 * v9 + v3 * v8 - v4 * v7 + v5 * v6)
            // Only an exact zero is rejected, so nearly singular matrices still invert and can
            // give very large values.
            if (det != 0f) {
                val invDet = 1f / det
                // Each entry is a cofactor divided by the determinant; for the identity matrix v0
                // = v11 = 1 and the rest are 0, so det = 1 and inv[0] = m11 * v11 = 1.
                inv[0] = (m11 * v11 - m12 * v10 + m13 * v9) * invDet
                inv[1] = (-m01 * v11 + m02 * v10 - m03 * v9) * invDet
                inv[2] = (m31 * v5 - m32 * v4 + m33 * v3) * invDet
                inv[3] = (-m21 * v5 + m22 * v4 - m23 * v3) * invDet
                inv[4] = (-m10 * v11 + m12 * v8 - m13 * v7) * invDet
                inv[5] = (m00 * v11 - m02 * v8 + m03 * v7) * invDet
                inv[6] = (-m30 * v5 + m32 * v2 - m33 * v1) * invDet
                inv[7] = (m20 * v5 - m22 * v2 + m23 * v1) * invDet
                inv[8] = (m10 * v10 - m11 * v8 + m13 * v6) * invDet
                inv[9] = (-m00 * v10 + m01 * v8 - m03 * v6) * invDet
                inv[10] = (m30 * v4 - m31 * v2 + m33 * v0) * invDet
                inv[11] = (-m20 * v4 + m21 * v2 - m23 * v0) * invDet
                inv[12] = (-m10 * v9 + m11 * v7 - m12 * v6) * invDet
                inv[13] = (m00 * v9 - m01 * v7 + m02 * v6) * invDet
                inv[14] = (-m30 * v3 + m31 * v1 - m32 * v0) * invDet
                inv[15] = (m20 * v3 - m21 * v1 + m22 * v0) * invDet
            }
            // The result reports whether inv was written; callers must not read inv when this is
            // false.
            return det != 0f
        }

        /**
         * Reports whether app-level tracing is on; from Android Q it asks jo0.b(), and on older
         * releases it calls the hidden Trace.isTagEnabled through reflection.
         */
        @JvmStatic
        fun isAppTraceEnabled(): Boolean {
            // The reflective path below is only reached on releases before Q.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return jo0.b()
            }

            try {
                // Resolves the tag constant and the method once and caches both in the companion
                // fields; a failed lookup leaves the method null, so the next call tries again.
                if (sIsTagEnabledMethod == null) {
                    val traceTagAppField =
                        Trace::class.java.getField("TRACE_TAG_APP")
                    sTraceTagApp = traceTagAppField.getLong(null)
                    sIsTagEnabledMethod =
                        Trace::class.java.getMethod(
                            "isTagEnabled",
                            java.lang.Long.TYPE
                        )
                }
                val isTagEnabled = requireNotNull(sIsTagEnabledMethod)
                // invoke returns a boxed Boolean, and the static target is passed as null.
                return isTagEnabled.invoke(null, sTraceTagApp) as Boolean
            } catch (e: Exception) {
                // A failure thrown inside isTagEnabled is rethrown rather than hidden: a
                // RuntimeException as-is, and anything else wrapped in a RuntimeException.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    } else {
                        throw RuntimeException(cause)
                    }
                }
                // This account for any exception calling Method#invoke, as
                // well as any exception in method resolution and field retrieval.
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                return false
            }
        }

        /**
         * True only when the root view's layout params are WindowManager.LayoutParams whose flags
         * include FLAG_SECURE; any other params type gives false.
         */
        @JvmStatic
        fun isSecureWindow(view: View): Boolean {
            // The root view is used because window flags sit on the window's top-level view, not
            // on nested children.
            val layoutParams = view.rootView.layoutParams
            val flags = if (layoutParams is WindowManager.LayoutParams)
                layoutParams.flags
            else null
            // For example, flags = FLAG_SECURE or FLAG_FULLSCREEN gives a non-zero masked value
            // and true, while flags = 0 gives false.
            return flags != null && (flags and WindowManager.LayoutParams.FLAG_SECURE) != 0
        }

        /**
         * Maps the ordinal of node.V.d to a Boolean: ordinals 1 and 3 give true, 0 and 2 give
         * false, and 4 defers to the parent node.
         */
        @JvmStatic
        fun isNodeIdle(node: wq2): Boolean {
            return when (node.V.d.ordinal) {
                0 -> false
                1 -> true
                2 -> false
                3 -> true
                // Recursion climbs parent by parent until it meets an ordinal other than 4, so a
                // chain of ordinal-4 nodes takes its answer from the first ancestor that decides.
                4 -> {
                    val parent = node.u()
                    if (parent != null) {
                        isNodeIdle(parent)
                    } else {
                        i50.j("no parent for idle node")
                        false
                    }
                }
                else -> {
                    // Any ordinal beyond 4 calls rf0.c() and, if control returns, answers false.
                    rf0.c()
                    false
                }
            }
        }

        /**
         * Tests whether the packed offset of change lies outside a box of the given size, widened
         * by padding only when change.i equals 1.
         */
        @JvmStatic
        fun isOutsideBounds(change: ue4, size: Long, padding: Long): Boolean {
            // the padding only applies when the change type equals 1
            val factor = if (change.i == 1) 1f else 0f
            val offset = change.c
            // Packed offsets hold the x float's bits in the high 32 bits and y's in the low 32
            // bits. size, however, is read as two plain Ints.
            val offsetPositionX = Float.fromBits((offset shr 32).toInt())
            val offsetPositionY = Float.fromBits((offset and 0xffffffffL).toInt())
            val paddingX = Float.fromBits((padding shr 32).toInt()) * factor
            val paddingY = Float.fromBits((padding and 0xffffffffL).toInt()) * factor
            // Example with change.i = 1, padding (2, 2) and size (100, 50): an offset of (-3, 5)
            // gives -3 < -2, so the result is true; with change.i = 0 the padding becomes 0 and
            // even x = -0.5 counts as outside.
            return offsetPositionX > (size shr 32).toInt() + paddingX ||
                offsetPositionX < -paddingX ||
                offsetPositionY < -paddingY ||
                offsetPositionY > (size and 0xffffffffL).toInt() + paddingY
        }

        /**
         * Builds an a95 and stores in its q field the result of a32.l called with the holder as
         * both of the first two arguments plus the block.
         */
        @JvmStatic
        fun createStateHolder(block: (Any?, Any?) -> Any?): a95 {
            val holder = a95()
            // The holder must already exist before this call because it is passed to a32.l as an
            // argument.
            holder.q = a32.l(holder, holder, block)
            return holder
        }

        /**
         * Runs awaitListenerRegistration on target's looper: directly when the caller is already
         * on that looper, otherwise by switching through a handler-backed context.
         */
        @JvmStatic
        suspend fun runOnMainLooper(target: wa4, block: (Any?, Any?) -> Any?) {
            // Compares loopers by identity, so a caller on a different thread that has no looper
            // also takes the dispatch path.
            val onLooper = Looper.myLooper() == target.Q0()
            if (onLooper) {
                // awaitListenerRegistration returns Nothing, so this branch can only end by
                // suspending until cancelled or by throwing.
                awaitListenerRegistration(target, null, block)
            } else {
                // The Handler from b10.q is bound to target's looper, and b02 wraps it so work
                // posted through it runs on that looper.
                val handler: Handler = b10.q(target.Q0())
                val dispatcher = d02.a

                val handlerContext = b02(handler, null, false)

                val callMain = fv2(target, block, null, 23)

                // ry.V receives the handler context and the fv2 task, which holds target and
                // block, so the registration happens on target's looper.
                ry.V(
                    handlerContext,
                    callMain
                )

                // gz0.e() runs after ry.V returns and is the last step of the off-looper path.
                gz0.e()
            }
        }

        /**
         * Registers an eb4 listener built from events, block and the continuation on target, then
         * suspends; the finally block removes the same listener however the suspension ends.
         */
        @JvmStatic
        suspend fun awaitListenerRegistration(target: wa4, events: ta4?, block: (Any?, Any?) -> Any?): Nothing {
            // The hr4 holder lets the finally block, which sits outside the suspend lambda, reach
            // the listener created inside it.
            val listenerRef = hr4()
            try {
                suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
                    val cont = v70(1, a32.z(continuation))
                    cont.v()
                    // The listener receives cont, so the listener holds the route by which the
                    // suspension can be resumed.
                    listenerRef.o = eb4(events, block, cont)
                    // cont.x receives xx(5, listenerRef) before registration, so the callback
                    // already holds the listener reference once target.u has added it.
                    cont.x(xx(5, listenerRef))
                    // Registration happens after cont.v() and after the callback is attached, so
                    // no event can reach a listener that is only partly set up.
                    target.u(listenerRef.o as eb4)
                    // The value of cont.t() is returned from the lambda, so
                    // suspendCoroutineUninterceptedOrReturn either suspends or finishes with
                    // whatever cont.t() yields.
                    cont.t()
                }
            } finally {
                // Runs on normal exit, exception or cancellation, so target never keeps the
                // listener after this call ends.
                target.o0(listenerRef.o as eb4)
            }
        }

        /**
         * Collects requestCode and every permission code as true keys in a SparseBooleanArray,
         * wraps them as ta4 events, then registers on target's looper just as runOnMainLooper
         * does.
         */
        @JvmStatic
        suspend fun requestPermissions(
            target: wa4,
            requestCode: Int,
            permissions: IntArray,
            block: (Any?, Any?) -> Any?
        ) {
            // SparseBooleanArray keeps its keys sorted and append falls back to an ordered insert
            // for a smaller key, so duplicate codes collapse into one entry.
            val array = SparseBooleanArray()
            c82.E(true)
            // For example, requestCode 3 with permissions [5, 1] ends as the keys 1, 3 and 5, all
            // mapped to true.
            array.append(requestCode, true)
            permissions.forEach { permission ->
                c82.E(true)
                array.append(permission, true)
            }
            c82.E(true)
            val flags = uo1(array)
            val events = ta4(flags)
            // Same looper test as runOnMainLooper: the caller's looper is compared by identity
            // with target.Q0().
            val onLooper = Looper.myLooper() == target.Q0()
            if (onLooper) {
                awaitListenerRegistration(target, events, block)
            } else {
                val handler: Handler = b10.q(target.Q0())
                val dispatcher = d02.a

                val handlerContext = b02(handler, null, false)

                val callMain = vp1(target, events, block, null, 15)

                ry.V(
                    handlerContext,
                    callMain
                )

                gz0.e()
            }
        }

        /**
         * Returns the packed value iu3.h builds from change.c and change.g, or 0L.
         */
        @JvmStatic
        fun getScrollOffset(change: ue4, ignoreConsumed: Boolean): Long {
            // The value is computed before the consumed test, but it is discarded when that test
            // fails.
            val positionChange = iu3.h(change.c, change.g)
            val keepsChange = ignoreConsumed || !change.b()
            // The change is dropped to 0 only when it was consumed and ignoreConsumed is false.
            return if (keepsChange) positionChange else 0L
        }

        /**
         * Copies bytes from source's head segment into byteBuffer and returns the count, or -1
         * when source has nothing left even after asking for more.
         */
        @JvmStatic
        fun readFromSource(source: ek5, byteBuffer: ByteBuffer): Int {
            // When the buffered count q is 0, source.g(8192L) is asked to load up to 8192 more
            // bytes before the read.
            if (source.c().q == 0L) {
                source.g(8192L)
                // A count that is still 0 after the request means source is exhausted, which is
                // reported as -1.
                if (source.c().q == 0L) return -1
            }
            val buffer = source.c()
            if (buffer.u()) return -1
            if (buffer.u()) {
                i50.j("Buffer is empty")
                return 0
            }
            // Only the head segment is read, so one call never copies more than that segment
            // holds, even when byteBuffer has room for more.
            val segment = buffer.o
            val sourceBuffer: ByteArray = segment.a
            val startIndex: Int = segment.b
            val endIndex: Int = segment.c
            // The readable bytes of the segment lie between b and c; with b = 10, c = 110 and 40
            // bytes left in byteBuffer, read = 40.
            val read: Int = byteBuffer.remaining().coerceAtMost(endIndex - startIndex)
            byteBuffer.put(sourceBuffer, startIndex, read)
            return if (read == 0) {
                read
            } else if (read < 0) {
                i50.m("Returned negative read bytes count")
                0
            } else if (read > segment.b()) {
                i50.m("Returned too many bytes")
                0
            } else {
                // Skipping after the put moves source past exactly the bytes now in byteBuffer, so
                // the next call goes on from there.
                buffer.skip(read.toLong())
                read
            }
        }

        /**
         * Packs the width (c - a) in the high 32 bits and the height (d - b) in the low 32 bits as
         * raw float bits; a rect with a = 10 and c = 30 puts the bits of 20f in the high half.
         */
        @JvmStatic
        fun packSize(rect: yq4): Long {
            return ((rect.c - rect.a).toRawBits().toLong() shl 32) or
                ((rect.d - rect.b).toRawBits().toLong() and 0xffffffffL)
        }

        /**
         * Starts block with receiver and coroutine as its completion, then either returns
         * COROUTINE_SUSPENDED or turns the immediate result into the coroutine's final value or a
         * thrown exception.
         */
        @JvmStatic
        fun runCoroutineBlock(
            coroutine: n15,
            handleCompletion: Boolean,
            receiver: n15,
            block: (Any?, Any?) -> Any?
        ): Any? {
            val completion: Any? = try {
                // An ls block is started by calling its o method directly after the arity check
                // i96.n(2, block); any other lambda goes through a32.S.
                if (block !is ls) {
                    a32.S(block, receiver, coroutine)
                } else {
                    i96.n(2, block)
                    block.o(receiver, coroutine)
                }
            } catch (e: x71) {
                // For x71 the wrapped cause e.o is first passed to coroutine.g0 as a fi0, then
                // thrown to the caller.
                coroutine.g0(fi0(e.o, false))
                throw e.o
            } catch (e: Throwable) {
                // Any other Throwable becomes a fi0 value, so it travels through the completion
                // handling below instead of escaping here.
                fi0(e, false)
            }
            // A suspended start skips all completion handling and reports COROUTINE_SUSPENDED at
            // the end.
            if (completion !== COROUTINE_SUSPENDED) {
                val state: Any? = coroutine.h0(completion)
                // h0 maps the immediate result to a state; el6.l from h0 also leads to
                // COROUTINE_SUSPENDED, just like a suspended start.
                if (state !== el6.l) {
                    coroutine.B0()
                    if (state is fi0) {
                        // A failure that is a d36 carrying this very coroutine is unwrapped when
                        // handleCompletion is false: the original result is rethrown or returned
                        // instead of the wrapping state.
                        if (!handleCompletion && (state.a is d36 && (state.a as d36).o === coroutine)) {
                            if (completion is fi0) throw completion.a
                            return completion
                        }
                        throw state.a
                    }
                    // A non-failure state is unwrapped through el6.O before being returned.
                    return el6.O(
                        state
                    )
                }
            }
            // Reached both when block suspended and when h0 returned el6.l.
            return COROUTINE_SUSPENDED
        }

        /**
         * Hashes the UTF-8 bytes of text with MD5 and gives the 16-byte digest to pl.V to build
         * the returned string.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun md5Hex(text: String): String {
            // pl.V receives the digest, an empty string, v66(15) and 30.
            return pl.V(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)), "", v66(15), 30)
        }

        /**
         * Replays path command nodes onto target, keeping the current point, the start of the
         * sub-path and the last control point so relative, smooth and arc commands can be turned
         * into absolute geometry; it returns null on an unknown node type.
         */
        @JvmStatic
        fun appendPathSegments(
            nodes: List<s54>,
            target: pd
        ): pd? {
            val platformPath = target.a
            // The fill type is read before target.k() and reapplied through target.l, so an
            // EVEN_ODD path keeps that rule afterwards.
            val fillType = if (platformPath.fillType == Path.FillType.EVEN_ODD)
                1
            else 0
            target.k()
            target.l(fillType)

            // previous command
            var previousCommand: s54 = if (nodes.isEmpty()) a54.c else nodes[0]

            // control point x0 & y0 from previous bezier curve command
            var previousControlX0 = 0.0f
            // Held in absolute coordinates even for relative commands, so smooth commands can
            // reflect it around the current point.
            var previousControlY0 = 0.0f

            // current point x and y coordinates
            var currentX = 0.0f
            var currentY = 0.0f

            // start point of the current sub-path
            var segmentStartX = 0.0f
            // Close commands jump back here, so it must be updated on every move, relative or
            // absolute.
            var segmentStartY = 0.0f
            // On the first pass previousCommand is nodes[0] itself, because it is initialised from
            // the list before the loop.
            for (index in 0 until nodes.size) {
                val node = nodes[index]
                when (node) {
                    is a54 -> {
                        // After a close the current point and the reflection point both go back to
                        // the sub-path start, so a following smooth curve reflects nothing.
                        platformPath.close()
                        previousControlX0 = segmentStartX
                        currentX = segmentStartX
                        previousControlY0 = segmentStartY
                        currentY = segmentStartY
                    }
                    is m54 -> {
                        // A relative move also starts a new sub-path, so the start is set from the
                        // updated current point.
                        currentX += node.c
                        currentY += node.d
                        platformPath.rMoveTo(node.c, node.d)
                        segmentStartX = currentX
                        segmentStartY = currentY
                    }
                    is e54 -> {
                        currentX = node.c
                        currentY = node.d
                        target.h(currentX, currentY)
                        segmentStartY = currentY
                        segmentStartX = currentX
                    }
                    is l54 -> {
                        // Relative lines and their horizontal and vertical forms only move the
                        // current point; they leave the last control point alone.
                        platformPath.rLineTo(node.c, node.d)
                        currentX += node.c
                        currentY += node.d
                    }
                    is d54 -> {
                        currentY = node.d
                        currentX = node.c
                        target.g(currentX, currentY)
                    }
                    is k54 -> {
                        platformPath.rLineTo(node.c, 0.0f)
                        currentX += node.c
                    }
                    is c54 -> {
                        currentX = node.c
                        target.g(currentX, currentY)
                    }
                    is q54 -> {
                        platformPath.rLineTo(0.0f, node.c)
                        currentY += node.c
                    }
                    is r54 -> {
                        currentY = node.c
                        target.g(currentX, currentY)
                    }
                    is j54 -> {
                        // The second control point is stored as absolute by adding the current
                        // point before the current point itself moves.
                        platformPath.rCubicTo(node.c, node.d, node.e, node.f, node.g, node.h)
                        previousControlX0 = node.e + currentX
                        previousControlY0 = node.f + currentY
                        currentX += node.g
                        currentY += node.h
                    }
                    is b54 -> {
                        target.e(node.c, node.d, node.e, node.f, node.g, node.h)
                        previousControlX0 = node.e
                        previousControlY0 = node.f
                        currentX = node.g
                        currentY = node.h
                    }
                    is o54 -> {
                        val reflectedX: Float
                        val reflectedY: Float
                        // Reflection happens only when the previous command's a flag is set; with
                        // current (10, 10) and last control (8, 6) the relative first control
                        // becomes (2, 4), otherwise (0, 0).
                        if (previousCommand.a) {
                            reflectedX = currentX - previousControlX0
                            reflectedY = currentY - previousControlY0
                        } else {
                            reflectedX = 0.0f
                            reflectedY = 0.0f
                        }
                        platformPath.rCubicTo(reflectedX, reflectedY, node.c, node.d, node.e, node.f)
                        previousControlX0 = node.c + currentX
                        previousControlY0 = node.d + currentY
                        currentX += node.e
                        currentY += node.f
                    }
                    is g54 -> {
                        if (previousCommand.a) {
                            // The absolute reflection 2 * current - control is stored in currentX
                            // and currentY only to serve as the first control point; both are
                            // overwritten with the end point a few lines later.
                            currentX = currentX * 2.0f - previousControlX0
                            currentY = 2.0f * currentY - previousControlY0
                        }
                        target.e(currentX, currentY, node.c, node.d, node.e, node.f)
                        previousControlX0 = node.c
                        previousControlY0 = node.d
                        currentX = node.e
                        currentY = node.f
                    }
                    is n54 -> {
                        platformPath.rQuadTo(node.c, node.d, node.e, node.f)
                        previousControlX0 = node.c + currentX
                        previousControlY0 = node.d + currentY
                        currentX += node.e
                        currentY += node.f
                    }
                    is f54 -> {
                        currentY = node.f
                        currentX = node.e
                        previousControlY0 = node.d
                        previousControlX0 = node.c
                        platformPath.quadTo(previousControlX0, previousControlY0, currentX, currentY)
                    }
                    is p54 -> {
                        val reflectedX: Float
                        val reflectedY: Float
                        // Quadratic smoothing tests the b flag, so a cubic before it does not feed
                        // its control point into a quadratic reflection.
                        if (previousCommand.b) {
                            reflectedX = currentX - previousControlX0
                            reflectedY = currentY - previousControlY0
                        } else {
                            reflectedX = 0.0f
                            reflectedY = 0.0f
                        }
                        platformPath.rQuadTo(reflectedX, reflectedY, node.c, node.d)
                        // The reflected control point is kept as absolute, so a chain of smooth
                        // quadratics keeps reflecting from the right point.
                        previousControlX0 = reflectedX + currentX
                        previousControlY0 = reflectedY + currentY
                        currentX += node.c
                        currentY += node.d
                    }
                    is h54 -> {
                        if (previousCommand.b) {
                            currentX = currentX * 2.0f - previousControlX0
                            currentY = 2.0f * currentY - previousControlY0
                        }
                        // Here currentX and currentY hold the reflected control point, not the pen
                        // position, when passed to quadTo.
                        platformPath.quadTo(currentX, currentY, node.c, node.d)
                        previousControlX0 = currentX
                        previousControlY0 = currentY
                        currentX = node.c
                        currentY = node.d
                    }
                    is i54 -> {
                        // A relative arc's absolute end point is current plus (h, i); it is held
                        // in previousControlX0 and previousControlY0, so an arc leaves its own end
                        // point as the reflection point.
                        previousControlX0 = node.h + currentX
                        previousControlY0 = node.i + currentY
                        addSvgArc(
                            target,
                            currentX.toDouble(),
                            currentY.toDouble(),
                            previousControlX0.toDouble(),
                            previousControlY0.toDouble(),
                            node.c.toDouble(),
                            node.d.toDouble(),
                            node.e.toDouble(),
                            node.f,
                            node.g
                        )
                        currentX = previousControlX0
                        currentY = previousControlY0
                    }
                    is z44 -> {
                        // An absolute arc takes (h, i) directly as its end point, with the same
                        // side effect on the reflection point as the relative form.
                        previousControlY0 = node.i
                        previousControlX0 = node.h
                        addSvgArc(
                            target,
                            currentX.toDouble(),
                            currentY.toDouble(),
                            previousControlX0.toDouble(),
                            previousControlY0.toDouble(),
                            node.c.toDouble(),
                            node.d.toDouble(),
                            node.e.toDouble(),
                            node.f,
                            node.g
                        )
                        currentY = previousControlY0
                        currentX = previousControlX0
                    }
                    else -> {
                        // An unknown node type calls rf0.c() and returns null, leaving target
                        // partly built.
                        rf0.c()
                        return null
                    }
                }
                // Updated after each node, so smooth commands test the flags of the node just
                // before them.
                previousCommand = node
            }
            return target
        }

        /**
         * Copies every entry of element.o into a new map with each value converted by toString,
         * built through an f63 builder and then copied into a LinkedHashMap.
         */
        @JvmStatic
        fun toStringMap(element: rm2): LinkedHashMap<String, String> {
            val builder = f63<String, String>()
            for (entry in element.o.entries) {
                builder.put(entry.key, entry.value.toString())
            }
            val built = builder.b()
            return LinkedHashMap<String, String>(built)
        }

        /**
         * Gives up the thread to other work: it returns COROUTINE_SUSPENDED when the continuation
         * was re-dispatched or queued, and Unit when it resumes in place.
         */
        @JvmStatic
        fun yieldCoroutine(continuation: Continuation<Any?>): Any {
            val context = continuation.p()
            // f62.r is called with the context before any dispatch work begins.
            f62.r(context)
            val intercepted = a32.z(continuation)
            val dispatched = intercepted as? y71
            val suspended = COROUTINE_SUSPENDED
            val unit = Unit
            val result: Any
            // A continuation whose intercepted form is not a y71 gets Unit at once, with no
            // dispatch.
            if (dispatched != null) {
                val dispatcher = dispatched.r
                // When kq6.L accepts the dispatcher for the context, the continuation is primed
                // with Unit and mode 1 and then handed straight to the dispatcher.
                if (kq6.L(dispatcher, context)) {
                    dispatched.t = unit
                    dispatched.q = 1
                    dispatcher.L(context, dispatched)
                    result = suspended
                } else {
                    // Otherwise an aq6 marker is added to the context before dispatch, and its p
                    // flag afterwards shows whether the dispatcher deferred the work back here.
                    val yieldContext = aq6(aq6.q)
                    val combined = context.O(yieldContext)
                    dispatched.t = unit
                    dispatched.q = 1
                    dispatcher.L(combined, dispatched)
                    // With p still false the dispatch took effect, so the coroutine suspends.
                    if (yieldContext.p) {
                        val eventLoop = l16.a()
                        val queue = eventLoop.s
                        // An event loop with no queue, or an empty one, has nothing else to run,
                        // so the yield ends in place with Unit.
                        if (queue == null || queue.isEmpty()) {
                            result = unit
                        } else if (eventLoop.q < 4294967296L) {
                            // run the queued tasks right here inside the event loop
                            eventLoop.i0(true)
                            // Tasks queued on the event loop run on this thread until k0() returns
                            // false; i0(true) and g0(true) bracket the run, and g0 runs in finally
                            // even after a failure.
                            try {
                                try {
                                    while (eventLoop.k0()) {
                                    }
                                } catch (e: Throwable) {
                                    // A failure from a queued task goes to dispatched.h instead of
                                    // propagating out of the yield.
                                    dispatched.h(e)
                                }
                            } finally {
                                eventLoop.g0(true)
                            }
                            result = unit
                        } else {
                            // When eventLoop.q is not below 4294967296L, the continuation is
                            // queued on the event loop by h0 and the call suspends.
                            dispatched.t = unit
                            dispatched.q = 1
                            eventLoop.h0(dispatched)
                            result = suspended
                        }
                    } else {
                        result = suspended
                    }
                }
            } else {
                result = unit
            }
            // result can only be suspended or Unit at this point, so Unit is the fallback.
            if (result === suspended) {
                return result
            }
            return unit
        }

        /**
         * Draws one of three outline kinds on canvas with paint; any other kind calls rf0.c() and
         * draws nothing.
         */
        @JvmStatic
        fun drawPainterShape(
            canvas: z70,
            outline: a32,
            paint: id
        ) {
            // An iz3 gives four edge coordinates that canvas.j receives directly.
            if (outline is iz3) {
                val rect = outline.e
                canvas.j(rect.a, rect.b, rect.c, rect.d, paint)
            } else if (outline is jz3) {
                val roundRect = outline.e
                val radius = roundRect.h
                val path = outline.f
                // An existing path on the jz3 is drawn as-is; otherwise the corner radius is
                // unpacked from roundRect.h, with x from the high 32 bits and y from the low 32
                // bits.
                if (path != null) {
                    canvas.e(path, paint)
                } else {
                    canvas.f(
                        roundRect.a,
                        roundRect.b,
                        roundRect.c,
                        roundRect.d,
                        Float.fromBits((radius shr 32).toInt()),
                        Float.fromBits((radius and 0xffffffffL).toInt()),
                        paint
                    )
                }
            } else if (outline is hz3) {
                canvas.e(outline.e, paint)
            } else {
                rf0.c()
            }
        }

        /**
         * Paints one of three outline kinds in color with style wn1.y through scope; any other
         * kind calls rf0.c().
         */
        @JvmStatic
        fun drawPainter(
            scope: fc1,
            outline: a32,
            color: Long
        ) {
            val style = wn1.y
            if (outline is iz3) {
                val rect = outline.e
                // topLeft packs left (a) in the high 32 bits and top (b) in the low 32 bits,
                // matching the layout packSize uses for the size.
                val topLeft = (rect.a.toRawBits().toLong() shl 32) or
                    (rect.b.toRawBits().toLong() and 0xffffffffL)
                scope.Y0(color, topLeft, packSize(rect), 1.0f, style, null, 3)
            } else if (outline is jz3) {
                val path = outline.f
                if (path != null) {
                    scope.o0(path, color, style)
                } else {
                    val roundRect = outline.e
                    val radius = Float.fromBits((roundRect.h shr 32).toInt())
                    val topLeft = (roundRect.a.toRawBits().toLong() shl 32) or
                        (roundRect.b.toRawBits().toLong() and 0xffffffffL)
                    val size = (roundRect.b().toRawBits().toLong() shl 32) or
                        (roundRect.a().toRawBits().toLong() and 0xffffffffL)
                    // Both halves receive the x radius, so a packed radius of x = 8, y = 4 is
                    // painted with 8 on both axes.
                    val cornerRadius = (radius.toRawBits().toLong() shl 32) or
                        (radius.toRawBits().toLong() and 0xffffffffL)
                    scope.p0(
                        color,
                        topLeft,
                        size,
                        cornerRadius,
                        style
                    )
                }
            } else if (outline is hz3) {
                scope.o0(outline.e, color, style)
            } else {
                rf0.c()
            }
        }

        /**
         * Identity covers the case where both are null; equals is only called on a non-null first
         * value, so a null first never throws.
         */
        @JvmStatic
        fun equalsNullable(first: Any?, second: Any?): Boolean =
            first === second || (first != null && first == second)

        /**
         * Returns searchIndex when it already holds key, and otherwise the index groups.e finds
         * for key, or searchIndex when that lookup returns -1.
         */
        @JvmStatic
        fun findIndexOf(
            searchIndex: Int,
            groups: st2,
            key: Any?
        ): Int {
            // The lookup is skipped for a null key or empty groups; for example, with a() = 5,
            // searchIndex 2 and b(2) == key, 2 is returned without calling e.
            if (key != null && groups.a() != 0 &&
                (searchIndex >= groups.a() || key != groups.b(searchIndex))
            ) {
                val index = groups.e(key)
                if (index != -1) return index
            }
            return searchIndex
        }

        /**
         * Converts coords from the layout's e() coordinates into its b() coordinates, returning
         * coords unchanged when either is missing or either reports F() as false.
         */
        @JvmStatic
        fun applyTransform(
            layout: l06,
            coords: Long
        ): Long {
            val textCoordinates = layout.e() ?: return coords
            val boxCoordinates = layout.b() ?: return coords

            // Both sides must pass F(), since c0 is only called when the conversion can be done.
            return if (textCoordinates.F() && boxCoordinates.F()) {
                textCoordinates.c0(boxCoordinates, coords)
            } else {
                coords
            }
        }

        /**
         * Lists the children of the node behind owner, taking l() from each child when that node
         * is idle and m() otherwise.
         */
        @JvmStatic
        fun getChildNodes(owner: gi2): ArrayList<Any?> {
            val node = (owner as x33).O0()
            // Idleness is decided once for the parent and applied to every child, not checked per
            // child.
            val isIdleNode = isNodeIdle(node)
            val children = node.o() as cn3
            val vector = children.p as wn3
            // The list is sized to the child count vector.q so adding all children never grows it.
            val result = ArrayList<Any?>(vector.q)
            for (i in 0 until vector.q) {
                val child = children.get(i) as wq2
                result.add(if (isIdleNode) child.l() else child.m())
            }
            return result
        }

        /**
         * A safe cast: any result of U() that is not an ey4 gives null.
         */
        @JvmStatic
        fun getModifierNode(source: z73): ey4? {
            return source.U() as? ey4
        }

        /**
         * Passes its arguments straight to dn1; logName and config default to null for callers
         * that omit them.
         */
        @JvmStatic
        fun createWithDefaults(
            source: t44,
            client: ln1,
            logName: String? = null,
            config: yo4? = null,
        ): dn1 = dn1(source, client, logName, config)

        /**
         * A composer-driven button whose click action and enabled flag come from a state derived
         * from target; when the composer skips, it only records a restart entry.
         */
        @JvmStatic
        fun stateButton(target: wa4, modifier: pj3, composer: gx1, changed: Int) {
            composer.b0(-1209555150)
            // Bit 4 marks target as changed according to composer.h, 2 as unchanged; the caller's
            // changed bits are merged in.
            val dirty = (if (composer.h(target)) 4 else 2) or changed
            val appliedModifier: pj3
            // composer.R decides whether the body runs; when it does not, composer.U() skips the
            // body and the modifier passed in is kept for the restart entry.
            if (composer.R(dirty and 1, (dirty and 3) != 2)) {
                val state = r42.A(target, composer, dirty and 0xe)
                val stateChanged = composer.h(state)
                var onClick = composer.M()
                // The click reference is rebuilt only when the state changed or the slot is still
                // the nk0.a sentinel, so later passes reuse the same object.
                if (stateChanged || onClick === nk0.a) {
                    val reference = ka(0, state, ei4::class.java, "onClick", "onClick()V", 0, 0, 12)
                    composer.j0(reference)
                    onClick = reference
                }
                val clickAction = onClick as tw1
                val size = n92.e()
                appliedModifier = mj3.o
                val sizedModifier = bf5.j(size, appliedModifier)
                // The enabled flag is read from state.b on every pass, not cached in a slot.
                val enabled = state.b.value as Boolean
                val style = n92.f(composer)
                s92.d(clickAction as () -> Any?, style, sizedModifier, enabled, null, i96.n, composer, 1572864, 48)
            } else {
                composer.U()
                appliedModifier = modifier
            }
            // The restart entry stored in scope.d captures the same arguments, so the function can
            // run again without its caller.
            val scope = composer.s()
            if (scope != null) {
                scope.d = rr3(target, appliedModifier, changed, 1)
            }
        }

        /**
         * Shows a popup whose layout object is created once per view and density, kept in composer
         * slots, disposed through a registered disposer, and updated when its inputs change.
         */
        @JvmStatic
        fun showPopup(
            dismissAction: () -> Any?,
            position: Long,
            properties: ij3,
            content: cj0,
            composer: gx1,
            changed: Int
        ) {
            composer.b0(-85756322)
            // Each parameter's composer check runs only when the caller left that parameter's bits
            // in changed at 0; otherwise the caller's bits are used as given.
            var dirty = if ((changed and 6) == 0) {
                (if (composer.h(dismissAction)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.e(position)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.f(properties)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.h(content)) 2048 else 1024)
            }
            // When composer.R reports that nothing needs to run, the whole body is skipped through
            // composer.U().
            if (composer.R(dirty and 1, (dirty and 0x493) != 1170)) {
                composer.W()
                if ((changed and 1) != 0 && !composer.z()) {
                    composer.U()
                }
                composer.r()
                val view = composer.j(lb.f) as View
                val density = composer.j(ll0.h) as h41
                val direction = composer.j(ll0.n) as eq2
                val parentContext = kq6.H(composer)
                val currentContent = s92.M(content, composer)
                val keys = arrayOf<Any>()
                var idFactory = composer.M()
                val empty = nk0.a
                // The id factory is remembered in a slot, so a32.J sees the same factory on every
                // pass and the popup keeps one UUID.
                if (idFactory === empty) {
                    idFactory = t53(6)
                    composer.j0(idFactory)
                }
                val popupId = a32.J(keys, idFactory as () -> Any?, composer) as UUID
                // f is called for both values; neither check is skipped when the first reports a
                // change.
                val layoutInvalid = composer.f(view) or composer.f(density)
                var cachedLayout = composer.M()
                // A new ej3 is built only on a view or density change or on the first pass; its
                // host gets the parent context and the wrapped content before host.e() runs.
                if (layoutInvalid || cachedLayout === empty) {
                    val created = ej3(dismissAction, properties, position, view, direction, density, popupId)
                    val wrapper = cd(currentContent, 3)
                    val composable = cj0(1379699857, true, wrapper)
                    val host = created.w
                    host.setParentCompositionContext(parentContext)
                    host.y.value = composable
                    host.z = true
                    host.e()
                    composer.j0(created)
                    cachedLayout = created
                }
                val layout = cachedLayout as ej3
                val layoutChanged = composer.h(layout)
                var disposer = composer.M()
                // The disposer is rebuilt whenever the layout object changes, so gy0.c always
                // registers disposal for the current layout.
                if (layoutChanged || disposer === empty) {
                    disposer = jj0(26, layout)
                    composer.j0(disposer)
                }
                gy0.c(layout, disposer as (Any?) -> Any?, composer)
                // The updater is rebuilt when the layout, dismissAction, properties, position or
                // direction differs from the last pass.
                val updateNeeded = composer.h(layout) or ((dirty and 0xe) == 4) or ((dirty and 0x380) == 256) or
                    ((((dirty and 0x70) xor 0x30) > 32 && composer.e(position)) || (dirty and 0x30) == 32) or
                    composer.d(direction.ordinal)
                var updater = composer.M()
                // The stored jj3 is handed to gy0.j on every executing pass, whether new or
                // reused.
                if (updateNeeded || updater === empty) {
                    val update = jj3(layout, dismissAction, properties, position, direction)
                    composer.j0(update)
                    updater = update
                }
                gy0.j(updater as () -> Any?, composer)
            } else {
                composer.U()
            }
            val scope = composer.s()
            if (scope != null) {
                scope.d = kj3(dismissAction, position, properties, content, changed)
            }
        }

        /**
         * Draws a radio dot whose radius animates to 6 when selected and 0 otherwise, in a colour
         * picked from four states; defaults come from the scheme when the caller's values are not
         * used.
         */
        @JvmStatic
        fun radioButton(
            selected: Boolean,
            modifier: pj3,
            enabled: Boolean,
            colors: en4,
            composer: gx1,
            changed: Int
        ) {
            composer.b0(408580840)
            // The constant ORed in is merged with the selected bit, so only selected is checked
            // through the composer here.
            val dirty = changed or (if (composer.g(selected)) 4 else 2) or 0x32d80
            var isEnabled = true
            val appliedModifier: pj3
            val appliedColors: en4
            if (composer.R(dirty and 1, (0x12493 and dirty) != 74898)) {
                composer.W()
                val base = mj3.o
                // The caller's modifier, enabled flag and colours are used only when bit 1 of
                // changed is set and composer.z() is false; otherwise defaults apply.
                if ((changed and 1) != 0 && !composer.z()) {
                    composer.U()
                    appliedModifier = modifier
                    isEnabled = enabled
                    appliedColors = colors
                } else {
                    // The default colours are built from scheme entries, with the last two at 0.38
                    // alpha via af0.b.
                    val scheme = (composer.j(r73.b) as o73).a
                    // the default colors are created once and cached on the scheme
                    appliedColors = scheme.i0 ?: en4(
                        of0.d(scheme, i96.c0),
                        of0.d(scheme, i96.d0),
                        af0.b(0.38f, of0.d(scheme, i96.Z)),
                        af0.b(0.38f, of0.d(scheme, i96.a0))
                    ).also { scheme.i0 = it }
                    appliedModifier = base
                }
                composer.r()
                // gh.a animates toward the target radius using the FastSpatial spec, so a
                // selection change grows or shrinks the dot over time.
                val dotRadius = gh.a(if (selected) 6.0f else 0.0f, f62.R(qk3.FastSpatial, composer), composer, 0)
                // Enabled picks a or b and disabled picks c or d, by selected; disabled and
                // unselected gives d.
                val color = when {
                    isEnabled && selected -> appliedColors.a
                    isEnabled && !selected -> appliedColors.b
                    !isEnabled && selected -> appliedColors.c
                    else -> appliedColors.d
                }
                val animatedColor: xl5
                // Only the enabled colour animates; a disabled colour is passed through s92.M
                // directly.
                if (isEnabled) {
                    composer.a0(1194671677)
                    animatedColor = qe5.a(color, f62.R(qk3.DefaultEffects, composer), composer, 12)
                    composer.q(false)
                } else {
                    composer.a0(1194849338)
                    animatedColor = s92.M(af0(color), composer)
                    composer.q(false)
                }
                val padded = fk6.d0(bf5.q(appliedModifier.Q(base).Q(base)), 2.0f)
                val size = i96.b0
                val sized = padded.Q(af5(size, size, size, size, false))
                val drawInvalid = composer.f(animatedColor) or composer.f(dotRadius)
                var drawBlock = composer.M()
                // The draw block is rebuilt only when the colour or radius state objects change,
                // not on every frame of the animation.
                if (drawInvalid || drawBlock === nk0.a) {
                    drawBlock = fn4(animatedColor, dotRadius, 0)
                    composer.j0(drawBlock)
                }
                s73.b(sized, drawBlock as (Any?) -> Any?, composer, 0)
            } else {
                composer.U()
                appliedModifier = modifier
                isEnabled = enabled
                appliedColors = colors
            }
            val scope = composer.s()
            if (scope != null) {
                scope.d = wy2(selected, appliedModifier, isEnabled, appliedColors, changed, 1)
            }
        }

        /**
         * Emits a box laid out with the registry, remembers its placed position, builds a vs4 item
         * for the content, and runs an effect tied to isActive, registry and key.
         */
        @JvmStatic
        fun registeredItem(
            registry: it4,
            key: Any,
            modifier: pj3,
            isActive: Boolean,
            isEnabled: Boolean,
            content: cj0,
            composer: gx1,
            changed: Int
        ) {
            composer.b0(1129341741)
            // Same per-parameter pattern as showPopup: each composer check runs only when the
            // caller left that parameter's bits at 0.
            var dirty = if ((changed and 6) == 0) {
                (if (composer.f(registry)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.h(key)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.f(modifier)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.g(isActive)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.g(isEnabled)) 16384 else 8192)
            }
            if ((0x30000 and changed) == 0) {
                dirty = dirty or (if (composer.h(content)) 131072 else 65536)
            }
            // The body is skipped when the collected bits match 74898 under the mask and
            // composer.B() is true.
            if ((0x12493 and dirty) == 74898 && composer.B()) {
                composer.U()
            } else {
                composer.a0(-1931603123)
                var positionState = composer.M()
                val empty = nk0.a
                // The position state starts at iu3(0L) and is created once, then reused from its
                // slot.
                if (positionState === empty) {
                    positionState = s92.H(iu3(0L))
                    composer.j0(positionState)
                }
                val position = positionState as un3
                composer.q(false)
                composer.a0(-1931600257)
                var placedCallback = composer.M()
                // The placement callback a8 captures the position state and is created once, since
                // it needs nothing else.
                if (placedCallback === empty) {
                    placedCallback = a8(21, position)
                    composer.j0(placedCallback)
                }
                val onPlaced = placedCallback as (Any?) -> Any?
                composer.q(false)
                val boxModifier = lx4.u(modifier, onPlaced)
                val measurePolicy = bz.d(fz4.q, false)
                val hashCode = composer.T.hashCode()
                val locals = composer.l()
                val materialized = oy.s(composer, boxModifier)
                val factory = gk0.b
                composer.d0()
                // composer.S selects between creating a new node with the factory and reusing the
                // existing one through m0.
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.m0()
                }
                m62.T(gk0.f, composer, measurePolicy)
                m62.T(gk0.e, composer, locals)
                val setHash = gk0.g
                // The hash is written only on insertion or when the stored slot differs, so
                // unchanged passes skip composer.b.
                if (composer.S || composer.M() != hashCode) {
                    composer.j0(hashCode)
                    composer.b(setHash, hashCode)
                }
                m62.T(gk0.d, composer, materialized)
                composer.a0(872013070)
                val registryBits = dirty and 0xe
                // The item is rebuilt when registry's bits equal 4 or key changed, so it always
                // refers to the current registry and key.
                val itemChanged = (registryBits == 4) or composer.f(key)
                var cachedItem = composer.M()
                if (itemChanged || cachedItem === empty) {
                    cachedItem = vs4(registry, key, wd(14, position))
                    composer.j0(cachedItem)
                }
                val item = cachedItem as vs4
                composer.q(false)
                // The content gets the item and isEnabled, with dirty shifted right by 9 and
                // masked by 0x3f0 as its bits.
                content.m(item, isEnabled, composer, (dirty shr 9) and 0x3f0)
                composer.q(true)
                val entries = registry.r
                composer.a0(-1931586729)
                // The effect lambda is rebuilt when isActive's bits equal 2048, registry's equal
                // 4, or key changed.
                val effectChanged = ((dirty and 0x1c00) == 2048) or (registryBits == 4) or composer.h(key)
                var cachedEffect = composer.M()
                if (effectChanged || cachedEffect === empty) {
                    cachedEffect = ws4(isActive, registry, key, null)
                    composer.j0(cachedEffect)
                }
                val effect = cachedEffect as (Any?, Any?) -> Any?
                composer.q(false)
                gy0.g(entries, isActive, effect, composer)
            }
            val scope = composer.s()
            if (scope != null) {
                scope.d = xs4(registry, key, modifier, isActive, isEnabled, content, changed)
            }
        }

        /**
         * Lays out a screen through t82.k with a top bar holding two controller actions and a
         * content area fed by state from model.entries.
         */
        @JvmStatic
        fun screenScaffold(model: ScaffoldModel, composer: gx1, changed: Int) {
            composer.b0(-743966006)
            val dirty = changed or (if (composer.h(model)) 4 else 2)
            if (composer.R(dirty and 1, (dirty and 3) != 2)) {
                val controller = composer.j(ControllerLocals.controller) as ScreenController
                val state = s92.w(model.entries, composer)
                val controllerChanged = composer.h(controller)
                var cachedPrimary = composer.M()
                val empty = nk0.a
                // Each action is cached separately, keyed on the controller; 20 and 21 select
                // which action each ControllerAction wraps.
                if (controllerChanged || cachedPrimary === empty) {
                    cachedPrimary = ControllerAction(controller, 20)
                    composer.j0(cachedPrimary)
                }
                val primaryAction = cachedPrimary as () -> Any?
                val controllerChangedAgain = composer.h(controller)
                var cachedSecondary = composer.M()
                if (controllerChangedAgain || cachedSecondary === empty) {
                    cachedSecondary = ControllerAction(controller, 21)
                    composer.j0(cachedSecondary)
                }
                val secondaryAction = cachedSecondary as () -> Any?
                val behavior = w53.d(composer)
                // The top bar lambda receives the secondary action first and the primary second.
                t82.k(
                    null, el6.K(-644991006, true, ScaffoldTopBarLambda(secondaryAction, primaryAction, 3), composer), null, null, null,
                    0, 0L, 0L, behavior,
                    el6.K(-1633739859, true, ScaffoldContentLambda(controller, state, 2), composer), composer, 805306416, 253
                )
            } else {
                composer.U()
            }
            // The restart entry ScaffoldRestart keeps changed and model, so the scaffold can run
            // again on its own.
            val scope = composer.s()
            if (scope != null) {
                scope.d = ScaffoldRestart(changed, 15, model)
            }
        }

        /**
         * Appends value to builder, going through transform when given, otherwise as text, a
         * single character, or toString().
         */
        @JvmStatic
        @Throws(IOException::class)
        fun appendValue(
            builder: StringBuilder,
            value: Any?,
            transform: ((Any?) -> Any?)?
        ) {
            if (transform != null) {
                // The transform's result must be a CharSequence or null; any other type fails the
                // cast.
                builder.append(transform(value) as CharSequence?)
            } else if (value == null || value is CharSequence) {
                // A null value goes through the CharSequence overload, so StringBuilder appends
                // the text "null".
                builder.append(value as CharSequence?)
            } else if (value is Char) {
                // A Char uses the Char overload and is appended as one character, not as its
                // numeric code.
                builder.append(value)
            } else {
                builder.append(value.toString())
            }
        }

        /**
         * Builds an h96 from element 0 of type.b.b(), which must be a zn2, using that element's
         * b.c() as a cc0 and its b.
         */
        @JvmStatic
        fun firstChildOf(type: h96): h96 {
            val first = type.b.b().get(0)
            return h96((first as zn2).b.c() as cc0, first.b)
        }

        /**
         * Base64-encodes bytes with the settings held in hs.f and returns the text, or null when a
         * capacity check or the final index check fails.
         */
        @JvmStatic
        fun base64Encode(bytes: ByteArray): String? {
            val base64 = hs.f
            val length = bytes.size
            val padding = base64.d
            jb.m(0, length, bytes.size)
            val capacity = base64.b(length)
            val output = ByteArray(capacity)
            jb.m(0, length, bytes.size)
            val needed = base64.b(length)
            // A negative capacity from base64.b means the output length could not be represented,
            // so the method returns null.
            if (capacity < 0) {
                i50.l("destination offset: 0, destination size: $capacity")
                return null
            }
            // Capacity and needed come from the same b call on the same length; the check is made
            // before any byte is written.
            if (needed < 0 || needed > capacity) {
                i50.l(
                    "The destination array does not have enough capacity, destination offset: 0, destination size: " +
                        "$capacity, capacity needed: $needed"
                )
                return null
            }
            // base64.a selects between two alphabet tables; the tables themselves are not
            // interpreted here.
            val alphabet = if (base64.a) `is`.c else `is`.a
            // Without base64.b no line breaks are inserted, since Int.MAX_VALUE groups never fill
            // a line.
            val lineLength = if (base64.b) base64.e else Int.MAX_VALUE
            var sourceIndex = 0
            var destIndex = 0
            // encode full three byte groups, breaking lines where required
            while (sourceIndex + 2 < length) {
                // lineLength counts three-byte groups, so each pass of the outer loop encodes at
                // most one line.
                val groups = minOf((length - sourceIndex) / 3, lineLength)
                for (group in 0 until groups) {
                    val first = bytes[sourceIndex].toInt() and 0xff
                    val second = bytes[sourceIndex + 1].toInt() and 0xff
                    val third = bytes[sourceIndex + 2].toInt() and 0xff
                    sourceIndex += 3
                    // Three bytes form 24 bits read as four 6-bit indices; bytes 0x4D, 0x61, 0x6E
                    // give 0x4D616E and indices 19, 22, 5 and 46.
                    val bits = (second shl 8) or (first shl 16) or third
                    output[destIndex] = alphabet[bits ushr 18]
                    output[destIndex + 1] = alphabet[(bits ushr 12) and 0x3f]
                    output[destIndex + 2] = alphabet[(bits ushr 6) and 0x3f]
                    output[destIndex + 3] = alphabet[bits and 0x3f]
                    destIndex += 4
                }
                // The two bytes of hs.g are written only after a full line when input remains, so
                // the text never ends with a separator.
                if (groups == lineLength && sourceIndex != length) {
                    val separator = hs.g
                    output[destIndex] = separator[0]
                    output[destIndex + 1] = separator[1]
                    destIndex += 2
                }
            }
            val optional = gs.PRESENT_OPTIONAL
            val present = gs.PRESENT
            // Leftover bytes never exceed 2, because the loop above runs while at least 3 bytes
            // remain.
            when (length - sourceIndex) {
                1 -> {
                    // One byte shifted left by 4 gives 12 bits, hence two characters, plus two '='
                    // when padding is PRESENT or PRESENT_OPTIONAL.
                    val bits = (bytes[sourceIndex].toInt() and 0xff) shl 4
                    sourceIndex += 1
                    output[destIndex] = alphabet[bits ushr 6]
                    output[destIndex + 1] = alphabet[bits and 0x3f]
                    if (padding == present || padding == optional) {
                        output[destIndex + 2] = '='.code.toByte()
                        output[destIndex + 3] = '='.code.toByte()
                    }
                }
                2 -> {
                    val first = bytes[sourceIndex].toInt() and 0xff
                    // Two bytes shifted into 18 bits give three characters, plus one '=' under the
                    // same padding rule.
                    val bits = ((bytes[sourceIndex + 1].toInt() and 0xff) shl 2) or (first shl 10)
                    output[destIndex] = alphabet[bits ushr 12]
                    output[destIndex + 1] = alphabet[(bits ushr 6) and 0x3f]
                    output[destIndex + 2] = alphabet[bits and 0x3f]
                    if (padding == present || padding == optional) {
                        output[destIndex + 3] = '='.code.toByte()
                    }
                    sourceIndex += 2
                }
            }
            // All input consumed means the output is complete; ISO_8859_1 turns each output byte
            // into exactly one character.
            if (sourceIndex == length) {
                return String(output, Charsets.ISO_8859_1)
            }
            i50.m("Check failed.")
            return null
        }

        // Trace section names are cut to 127 characters
        @JvmStatic
        fun beginTraceSection(sectionName: String) {
            // A 200-character name is passed as its first 127 characters, while names up to 127
            // pass through unchanged.
            Trace.beginSection(if (sectionName.length <= 127) sectionName else sectionName.substring(0, 127))
        }

        /**
         * True only with b() false, h false and d true; every fresh change is also ready.
         */
        @JvmStatic
        fun isFresh(change: ue4): Boolean
            = (!change.b() && !change.h && change.d)

        /**
         * Same as isFresh but ignores b(), so it also holds when b() is true.
         */
        @JvmStatic
        fun isReady(change: ue4): Boolean
            = (!change.h && change.d)

        /**
         * True only with b() false, h true and d false; every done change is also stopped.
         */
        @JvmStatic
        fun isDone(change: ue4): Boolean
            = (!change.b() && change.h && !change.d)

        /**
         * Same as isDone but ignores b().
         */
        @JvmStatic
        fun isStopped(change: ue4): Boolean
            = (change.h && !change.d)

        /**
         * Clamps each half of a packed offset into the box from (a, b) to (c, d), returning the
         * result packed the same way.
         */
        @JvmStatic
        fun clampOffset(
            offset: Long,
            bounds: yq4
        ): Long {
            val x = Float.fromBits((offset shr 32).toInt())
            // For bounds 0..100 by 0..30, an offset of (-5, 40) becomes (0, 30); a NaN coordinate
            // fails both comparisons and stays NaN.
            val clampedX = if (x < bounds.a) bounds.a else if (x > bounds.c) bounds.c else x
            val y = Float.fromBits((offset and 0xffffffffL).toInt())
            val clampedY = if (y < bounds.b) bounds.b else if (y > bounds.d) bounds.d else y

            // Repacks with x in the high 32 bits, the same layout the input was read from.
            return (clampedX.toRawBits().toLong() shl 32) or
                (clampedY.toRawBits().toLong() and 0xffffffffL)
        }

        /**
         * Converts an elliptical arc from (x0, y0) to (x1, y1) with radii a and b, rotated theta
         * degrees, into cubic segments passed to target.e, choosing the centre and direction from
         * the two flags.
         */
        @JvmStatic
        fun addSvgArc(
            target: pd,
            x0: Double,
            y0: Double,
            x1: Double,
            y1: Double,
            a: Double,
            b: Double,
            theta: Double,
            isMoreThanHalf: Boolean,
            isPositiveArc: Boolean
        ) {
            // theta is given in degrees; sine and cosine need radians.
            val thetaD = theta / 180.0 * PI

            val cosTheta = cos(thetaD)
            val sinTheta = sin(thetaD)

            // Rotating by -theta and dividing by the radii turns the ellipse into a unit circle,
            // so the centre can be found with circle geometry.
            val x0p = (x0 * cosTheta + y0 * sinTheta) / a
            val y0p = (-x0 * sinTheta + y0 * cosTheta) / b
            val x1p = (x1 * cosTheta + y1 * sinTheta) / a
            val y1p = (-x1 * sinTheta + y1 * cosTheta) / b

            val dx = x0p - x1p
            val dy = y0p - y1p

            val xm = (x0p + x1p) / 2
            val ym = (y0p + y1p) / 2

            // dsq is the squared chord length in the unit-circle space.
            val dsq = dx * dx + dy * dy

            // Equal end points give no arc, and nothing is drawn.
            if (dsq == 0.0) return

            // disc equals (1 - dsq / 4) / dsq, the squared distance from the chord midpoint to the
            // centre divided by dsq; it turns negative when the chord is longer than the diameter
            // 2.
            val disc = 1.0 / dsq - 0.25
            if (disc < 0.0) {
                // the radii are too small for the end points, scale them up and retry
                val adjust = (sqrt(dsq) / 1.99999).toFloat().toDouble()
                // With dsq = 9 the radii are multiplied by about 1.5, making the chord about
                // 1.99999 in the new unit space, so the retry finds a small non-negative disc and
                // does not recurse again.
                addSvgArc(
                    target,
                    x0,
                    y0,
                    x1,
                    y1,
                    a * adjust,
                    b * adjust,
                    theta,
                    isMoreThanHalf,
                    isPositiveArc
                )
                return
            }

            // Multiplying dx and dy by s2 gives a vector perpendicular-sized to reach the centre
            // from the midpoint.
            val s2 = sqrt(disc)

            val sdx: Double = dx * s2
            val sdy: Double = s2 * dy

            val cx: Double
            val cy: Double

            // Equal flags put the centre on one side of the chord and different flags on the
            // other, which picks which of the two candidate circles is used.
            if (isMoreThanHalf == isPositiveArc) {
                cx = xm - sdy
                cy = ym + sdx
            } else {
                cx = xm + sdy
                cy = ym - sdx
            }

            val eta0 = atan2((y0p - cy), (x0p - cx))

            val eta1 = atan2((y1p - cy), (x1p - cx))

            var sweep = eta1 - eta0
            // The sweep is moved by a full turn when its sign disagrees with isPositiveArc; eta0 =
            // 0 and eta1 = PI/2 with isPositiveArc false gives -3PI/2.
            if ((isPositiveArc != (sweep >= 0))) {
                if (sweep > 0) {
                    sweep -= 2 * PI
                } else {
                    sweep += 2 * PI
                }
            }

            // Scaling back by the radii and rotating by theta returns the centre to the caller's
            // coordinates.
            val cxp = cx * a
            val cyp = cy * b

            val cxx = cxp * cosTheta - cyp * sinTheta
            val cyx = cxp * sinTheta + cyp * cosTheta

            // split the arc into segments of at most a quarter turn
            val segmentCount = ceil(abs(sweep * 4 / PI)).toInt()

            val cosThetaArc = cos(thetaD)
            val sinThetaArc = sin(thetaD)
            val cosEta0 = cos(eta0)
            val sinEta0 = sin(eta0)
            val negA = -a
            val negACos = negA * cosThetaArc
            val bSin = b * sinThetaArc
            val negASin = negA * sinThetaArc
            val bCos = b * cosThetaArc

            // Each segment covers an equal angle; a sweep of PI/2 gives ceil(2) = 2 segments of
            // PI/4 each.
            val etaInc = sweep / segmentCount
            // cp1 is the derivative of the rotated ellipse at eta0, the tangent direction the
            // first control point leaves along.
            var cp1x: Double = negACos * sinEta0 - bSin * cosEta0
            var cp1y: Double = cosEta0 * bCos + sinEta0 * negASin
            var xn = x0
            var yn = y0
            var etaPrev = eta0
            for (i in 0 until segmentCount) {
                val eta = etaPrev + etaInc
                val sinEta = sin(eta)
                val cosEta = cos(eta)

                // The segment's end point on the ellipse, in the caller's coordinates, at angle
                // eta.
                val xep: Double = a * cosThetaArc * cosEta + cxx - bSin * sinEta
                val yep: Double = bCos * sinEta + (a * sinThetaArc * cosEta + cyx)

                // The tangent at the segment end, used to place the second control point back
                // along the curve.
                val cp2x: Double = negACos * sinEta - bSin * cosEta
                val cp2y: Double = cosEta * bCos + sinEta * negASin

                val delta = eta - etaPrev
                val tan: Double = tan(delta / 2.0)
                // t scales both tangents so the cubic stays close to the arc; for a segment of
                // PI/4, t is about 0.265.
                val t: Double = (sqrt(tan * 3.0 * tan + 4.0) - 1.0) * sin(delta) / 3.0

                // The first control point steps forward from the segment start along cp1, the
                // second steps back from the end along cp2, and the end point closes the segment.
                target.e(
                    (cp1x * t + xn).toFloat(),
                    (cp1y * t + yn).toFloat(),
                    (xep - t * cp2x).toFloat(),
                    (yep - t * cp2y).toFloat(),
                    xep.toFloat(),
                    yep.toFloat()
                )

                // The end point and end tangent carry over as the next segment's start, so
                // consecutive segments join without a gap.
                xn = xep
                etaPrev = eta
                cp1y = cp2y
                cp1x = cp2x
                yn = yep
            }
        }

        /**
         * Adds one "Cookie" entry per non-null value through httpRequest.c.b, formatted as
         * key=value; null values are skipped.
         */
        @JvmStatic
        fun addCookies(
            httpRequest: f72,
            cookies: LinkedHashMap<String, String?>
        ) {
            // LinkedHashMap iterates in insertion order, so the entries are added in the order the
            // cookies were put into the map.
            cookies.forEach { (key, value) ->
                if (value != null) {
                    httpRequest.c.b("Cookie", "$key=$value")
                }
            }
        }
    }
}
