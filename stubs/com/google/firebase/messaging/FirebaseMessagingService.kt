// Stand-in for Firebase Messaging's FirebaseMessagingService (not on the class path); only what the library branches in src/main call.
package com.google.firebase.messaging

import android.content.Intent

interface FirebaseMessagingService {
    fun b(a: Intent?)
}
