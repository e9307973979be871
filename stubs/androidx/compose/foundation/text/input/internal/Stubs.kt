// Stand-in for R8-shortened internals of Compose foundation text input (input session parts); only what the library branches in src/main call.
package androidx.compose.foundation.text.input.internal

import java.util.concurrent.atomic.AtomicReference

interface c

interface p

interface j {
    val b: AtomicReference<Any?>
}
