/*
 * Asks an Android TextClassifier to suggest a selection for text B and records the outcome on D.
 * The range arrives packed in C and is split into start and end. The suggested bounds are packed
 * the same way and returned. On SDK 31 and above, a classification included with the suggestion is
 * stored in D.g under D's mutex; otherwise the text, selection and classifier go to s.a.
 */
package androidx.compose.foundation.text.selection

import android.os.Build
import android.view.textclassifier.TextClassifier
import android.view.textclassifier.TextSelection
import java.util.Objects

class r(val C: Long, val D: s, val B: CharSequence) : suspend (TextClassifier) -> Any {

    override suspend fun invoke(classifier: TextClassifier): Any {
        androidx.compose.foundation.text.contextmenu.internal.t.B()
        val start = androidx.compose.ui.text.l0.f(C)
        val end = androidx.compose.ui.text.l0.e(C)
        val request = TextSelection.Request.Builder(B, start, end)
            .setDefaultLocales(D.b())
        val sdk = Build.VERSION.SDK_INT
        if (sdk >= 31) {
            q.C(request)
        }
        val hint = classifier.suggestSelection(request.build())
        val selection = androidx.compose.ui.text.d0.b(hint.getSelectionStartIndex(), hint.getSelectionEndIndex())
        if (sdk < 31 || hint.getTextClassification() == null) {
            s.a(D, B, selection, classifier)
        } else {
            val mutex = D.e
            // The unlock sits in finally, so a throwing requireNonNull or setValue does not leave
            // the mutex held.
            mutex.lock(null)
            try {
                D.g.setValue(p0(B, selection, Objects.requireNonNull(hint.getTextClassification())))
            } finally {
                mutex.unlock(null)
            }
        }
        return androidx.compose.ui.text.l0(selection)
    }
}
