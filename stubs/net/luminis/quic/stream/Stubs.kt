// Stand-in for an R8-shortened internal of the luminis QUIC library (stream with its output); only what the library branches in src/main call.
package net.luminis.quic.stream

import java.io.OutputStream

interface e {
    val f: OutputStream
}
