// Stand-in for Compose UI's Android platform pieces used by the input-method holder
// (MultiTypeHolder2 kind 17): the software keyboard controller compat and its API 30 impl, and
// the lazy callback that fetches the InputMethodManager of the view.
package unnamed

import android.content.Context
import android.view.View

open class ControllerCompat {
    @JvmField
    var view: View? = null

    @JvmField
    var impl: ControllerCompat? = null

    constructor()

    constructor(view: View) {
        this.view = view
    }
}

// Controls the keyboard through the view's WindowInsetsController.
class ControllerApi30(view: View) : ControllerCompat(view)

// kind 7: the InputMethodManager of the holder's view.
class ViewCallback(@JvmField val kind: Int, @JvmField val holder: MultiTypeHolder2) : () -> Any? {
    override fun invoke(): Any? =
        (holder.primary as View).context.getSystemService(Context.INPUT_METHOD_SERVICE)
}

// A layout node known by its semantics id.
class NodeRef(@JvmField val id: Int)

// The view holder of an interop view.
open class HolderView

// The views handler: holders by their layout node.
class HostView {
    @JvmField
    val layoutNodeToHolder: HashMap<NodeRef, HolderView> = LinkedHashMap()
}
