// Stand-in for an R8-shortened internal of the luminis QUIC library (stream with its output); only what the first commit's library branches call.
package net.luminis.quic.stream

import java.io.OutputStream

interface e {
    val f: OutputStream
}
