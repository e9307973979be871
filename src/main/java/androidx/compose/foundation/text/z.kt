/*
 * Packs five suspend blocks into one coroutine lambda, with caseId picking the block. invoke calls
 * create to build a fresh instance and then runs invokeSuspend on it directly. Cases 0, 3 and 4
 * take the lambda's receiver value as subject and start child coroutines in it. Case 1 fetches one
 * server's stream list over HTTP and turns every failure into an empty list. Case 2 forwards three
 * strings to a repository. Cases 1 and 2 ignore the receiver value and keep the subject captured
 * when they were built.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package androidx.compose.foundation.text

import androidx.compose.foundation.text.selection.y0
import androidx.compose.ui.input.pointer.w
import com.app.mlounge.data.providers.ServerParams
import com.app.mlounge.data.providers.ServerResponse
import com.app.mlounge.data.providers.ServerListProvider
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.data.repository.ProviderStreamsProducer
import com.app.mlounge.data.repository.SourceFetcher
import com.app.mlounge.ui.viewmodel.MediaState
import com.app.mlounge.ui.viewmodel.ServerOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import java.io.Serializable
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

class z : kotlin.coroutines.jvm.internal.SuspendLambda, Function2<Any?, Any?, Any?> {

    /**
     * caseId selects the branch in create, invoke and invokeSuspend, so all three must agree on
     * what each number means.
     */
    @JvmField
    val caseId: Int

    /**
     * subject is a var because create assigns it after construction for cases 0, 3 and 4.
     */
    @JvmField
    var subject: Any?

    @JvmField
    val arg1: Any?

    @JvmField
    val arg2: Any?

    @JvmField
    val arg3: Any?

    constructor(
        subject: Any?,
        arg1: Any?,
        arg2: Serializable?,
        arg3: String?,
        completion: Continuation<*>?,
        caseId: Int
    ) : super(2, completion as Continuation<Any?>?) {
        this.caseId = caseId
        this.subject = subject
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    /**
     * This constructor leaves subject null, so invokeSuspend would fail its cast unless create
     * sets subject first, as it does for cases 0, 3 and 4.
     */
    constructor(
        arg1: Any?,
        arg2: Any?,
        arg3: Any?,
        completion: Continuation<*>?,
        caseId: Int
    ) : super(2, completion as Continuation<Any?>?) {
        this.caseId = caseId
        this.subject = null
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    /**
     * For cases 1 and 2, value is discarded and the copy keeps this instance's subject.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (caseId) {
            0 -> {
                val c = z(arg1 as w?, arg2 as w0?, arg3 as y0?, completion, 0)
                c.subject = value
                c
            }
            1 -> z(subject as ServerListProvider?, arg1 as ServerParams?, arg2 as Ref.ObjectRef<*>?, arg3 as String?, completion, 1)
            2 -> z(subject as MediaRepository?, arg1 as String?, arg2 as String?, arg3 as String?, completion, 2)
            3 -> {
                val c = z(arg1 as MediaRepository?, arg2 as String?, arg3 as Set<*>?, completion, 3)
                c.subject = value
                c
            }
            else -> {
                val c = z(arg1 as ServerOption?, arg2 as MediaState?, arg3 as List<*>?, completion, 4)
                c.subject = value
                c
            }
        }
    }

    /**
     * Cases 0 and 3 drop what invokeSuspend returns and answer with a fixed value. Cases 1, 2 and
     * 4 pass it straight through, so a suspension marker from case 2 reaches the caller.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (caseId) {
            0 -> {
                (create(p1, p2 as Continuation<*>) as z).invokeSuspend(Result.success(Unit))
                Unit
            }
            1 -> (create(p1, p2 as Continuation<*>) as z).invokeSuspend(Result.success(Unit))
            2 -> (create(p1, p2 as Continuation<*>) as z).invokeSuspend(Result.success(Unit))
            3 -> {
                (create(p1, p2 as Continuation<*>) as z).invokeSuspend(Result.success(Unit))
                Unit
            }
            else -> (create(p1, p2 as Continuation<*>) as z).invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * result is never read, and every branch returns directly without resuming.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (caseId) {
            0 -> {
                val coroutineScope = subject as CoroutineScope
                // UNDISPATCHED makes each child run in the current thread up to its first
                // suspension before launch returns. Both children are therefore started before
                // this case returns Unit.
                val start = CoroutineStart.UNDISPATCHED
                val pointerScope = arg1 as w?
                coroutineScope.launch(
                    start = start,
                    block = y(pointerScope, arg2 as w0?, null, 0) as suspend CoroutineScope.() -> Unit
                )
                coroutineScope.launch(
                    start = start,
                    block = androidx.activity.compose.p(pointerScope, arg3 as y0?, null, 8) as suspend CoroutineScope.() -> Unit
                )
                Unit
            }
            1 -> {
                val provider = subject as ServerListProvider
                val server = arg1 as ServerParams
                // The id is read from the ref at run time, so any change made to element before
                // this point is used. A null id appears in the query as the text "null".
                val id = (arg2 as Ref.ObjectRef<*>).element as String?
                val response: okhttp3.Response = try {
                    val apiUrl = "https://player.vidzee.wtf/api/server?$id&sr=${server.serverId}"
                    val request = okhttp3.Request.Builder().url(apiUrl).build()
                    // execute blocks the current thread. Both network errors and request-building
                    // errors return an empty list.
                    provider.client.newCall(request).execute()
                } catch (e: Exception) {
                    return emptyList<Any?>()
                }
                try {
                    // use closes the response on every path, including the early return for an
                    // unsuccessful status and any exception thrown while parsing.
                    response.use { res ->
                        if (!res.isSuccessful) {
                            return emptyList<Any?>()
                        }
                        val parsed = com.google.gson.Gson().fromJson(
                            res.body?.string(),
                            ServerResponse::class.java
                        )
                        // Each link of the parsed body is one stream, named by the server's label.
                        ServerListProvider.toStreams(parsed)
                    }
                } catch (e: Exception) {
                    // Parse errors are turned into the empty list here.
                    emptyList<Any?>()
                }
            }
            2 -> {
                val repository = subject as MediaRepository
                repository.api.fetch(arg1 as String?, arg2 as String?, arg3 as String?)
            }
            3 -> {
                val producerScope = subject as ProducerScope<*>
                val repo = arg1 as MediaRepository?
                val id = arg2 as String?

                val providers = arrayOf(
                    "MultiEmbed" to SourceFetcher(4, repo, id, null),
                    "Vixsrc" to SourceFetcher(5, repo, id, null),
                    "Vidsrc" to SourceFetcher(6, repo, id, null),
                    "Torrentio" to SourceFetcher(7, repo, id, null),
                    "Vidzee" to SourceFetcher(8, repo, id, null),
                    "Vidrock" to SourceFetcher(9, repo, id, null),
                    "Primesrc" to SourceFetcher(10, repo, id, null),
                    "Twoembed" to SourceFetcher(11, repo, id, null),
                    "4khd" to SourceFetcher(12, repo, id, null),
                    "Kmmovies" to SourceFetcher(0, repo, id, null),
                    "Moviesmod" to SourceFetcher(1, repo, id, null),
                    "Uhdmovies" to SourceFetcher(2, repo, id, null),
                    "TorrentDL" to SourceFetcher(3, repo, id, null)
                )

                // Names must match a provider label exactly, and the set's own order is ignored.
                // For example, {"Vidzee", "MultiEmbed"} launches MultiEmbed first, then Vidzee,
                // and a name such as "vidzee" matches nothing.
                val enabledNames = arg3 as Set<*>
                val selected = ArrayList<Any?>()
                for (entry in providers) {
                    if (enabledNames.contains(entry.first)) {
                        selected.add(entry)
                    }
                }
                // Each selected provider becomes its own child of producerScope. This case returns
                // Unit as soon as the launches are made, without waiting for any fetch.
                for (entry in selected) {
                    val (name, fetch) = entry as Pair<*, *>
                    producerScope.launch(
                        block = ProviderStreamsProducer(name as String?, fetch as Function1<*, *>?, producerScope, null, 0)
                            as suspend CoroutineScope.() -> Unit
                    )
                }
                Unit
            }
            else -> {
                val coroutineScope = subject as CoroutineScope
                // The Deferred from async is returned, and invoke's final branch passes it back to
                // the caller unchanged.
                coroutineScope.async(
                    block = androidx.compose.animation.core.f(
                        arg1 as ServerOption?,
                        arg2 as MediaState?,
                        arg3 as List<*>?,
                        17
                    ) as suspend CoroutineScope.() -> Any?
                )
            }
        }
    }
}
