// Stand-in for R8-shortened internals of Firebase sessions settings (remote settings fetcher); only what the library branches in src/main call.
package com.google.firebase.sessions.settings

import java.net.URL

interface e {
    companion object {
        fun a(a: e): URL = throw UnsupportedOperationException("library internal stand-in")
    }
}

interface c

interface h
