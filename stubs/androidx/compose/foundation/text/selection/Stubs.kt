// Stand-in for R8-shortened internals of Compose foundation text selection (classifier state, specs, helpers); only what the library branches in src/main call.
package androidx.compose.foundation.text.selection

import android.os.LocaleList
import android.view.textclassifier.TextClassifier
import androidx.compose.animation.core.k1
import kotlinx.coroutines.sync.Mutex

interface o0

interface v {
    val e: Any?
}

interface y0

object l0 {
    lateinit var a: androidx.compose.animation.core.p
    lateinit var d: k1
}

interface s {
    val b: B
    val c_2: Enum<*>
    val e: Mutex
    var f: TextClassifier?
    val g: G
    fun b(): LocaleList

    interface B {
        val packageName: String
        fun <T> getSystemService(a: Class<T>): T
    }

    interface G {
        fun setValue(a: Any?)
    }

    companion object {
        fun a(vararg a: Any?) {}
    }
}

object q {
    fun C(a: Any?) {}
}

class p0(vararg a: Any?)

fun p(w: Any, c: Any?, e: Int) = p(w, e)
