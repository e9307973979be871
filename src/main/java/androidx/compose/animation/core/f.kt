/*
 * Packs many unrelated suspend bodies into one callable. The private constructor stores a selector
 * in kind, up to four captured values and a page number. invoke dispatches on kind to one private
 * method, which casts those values back to the types it needs. Each public constructor fixes a
 * kind and the slot order for its call site, so a value's slot depends on the constructor used,
 * not on its parameter name. Instances share no state, and each body reads only what its own
 * constructor stored.
 */
package androidx.compose.animation.core

import android.content.Context
import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.textclassifier.TextClassifier
import androidx.media3.exoplayer.ExoPlayer
import com.app.mlounge.data.anime.AnimeScraper
import com.app.mlounge.data.providers.LinkComparator
import com.app.mlounge.data.providers.FourKHDHubProvider
import com.app.mlounge.data.providers.LinkResolver
import com.app.mlounge.data.providers.ResolveRequest
import com.app.mlounge.data.providers.ProviderSource
import com.app.mlounge.data.providers.ServerListProvider
import com.app.mlounge.data.providers.SidLink
import com.app.mlounge.data.providers.KMMoviesProvider
import com.app.mlounge.data.providers.UhdMoviesProvider
import com.app.mlounge.data.remote.model.ChqStream
import com.app.mlounge.data.remote.model.GamePlatform
import com.app.mlounge.data.remote.model.HiAnimeResponse
import com.app.mlounge.data.remote.model.HiAnimeSearchData
import com.app.mlounge.data.remote.model.HiAnimeSourcesData
import com.app.mlounge.data.repository.MediaRepository
import com.app.mlounge.ui.screens.player.PlayerSubtitleSource
import com.app.mlounge.ui.viewmodel.MediaState
import com.app.mlounge.ui.viewmodel.MediaViewModel
import com.app.mlounge.ui.viewmodel.ProviderState
import com.app.mlounge.ui.viewmodel.ProviderStatus
import com.app.mlounge.ui.viewmodel.ServerOption
import com.app.mlounge.util.AppLogger
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

/**
 * Suspend block shared by several call sites: [kind] selects the body that runs,
 * [firstValue] to [fourthValue] hold the values that body captured and [pageNumber]
 * is the result page asked for by the catalogue search.
 */
class f private constructor(
    val kind: Int,
    val firstValue: Any?,
    val secondValue: Any?,
    val thirdValue: Any?,
    val fourthValue: Any?,
    val pageNumber: Int
) : suspend (Any?) -> Any? {

    /**
     * Kind 13 stores repository, query, type and genres in the four slots and page in pageNumber;
     * it is the only constructor that passes a page other than 0.
     */
    constructor(repository: MediaRepository, query: String, page: Int, type: String?, genres: String?) :
        this(13, repository, query, type, genres, page)

    /**
     * Kind 15 puts the subtitle source and context in the first two slots and the state that
     * receives the loaded result in fourthValue, leaving thirdValue null.
     */
    constructor(state: androidx.compose.runtime.MutableState<*>, dataSource: PlayerSubtitleSource, context: Context) :
        this(15, dataSource, context, null, state, 0)

    /**
     * Kind 14 swaps the last two states: playingState lands in thirdValue and durationState in
     * fourthValue, which is the order trackPlayback reads them in.
     */
    constructor(
        player: ExoPlayer,
        positionState: androidx.compose.runtime.MutableLongState,
        durationState: androidx.compose.runtime.MutableLongState,
        playingState: androidx.compose.runtime.MutableState<*>
    ) : this(14, player, positionState, playingState, durationState, 0)

    /**
     * Kind 3 fills only the third slot, which holds the lock and the cached classifier, and the
     * fourth, which holds the block run with that classifier.
     */
    constructor(selectionState: androidx.compose.foundation.text.selection.s, block: suspend (Any?) -> Any?) :
        this(3, null, null, selectionState, block, 0)

    /**
     * Kind 20, like any kind above 19, reaches fetchSettings; headers are stored first and the
     * fetcher second, the reverse of the parameter order.
     */
    constructor(
        fetcher: com.google.firebase.sessions.settings.e,
        headers: Map<*, *>,
        onSuccess: com.google.firebase.sessions.settings.c,
        onFailure: androidx.compose.runtime.v1
    ) : this(20, headers, fetcher, onSuccess, onFailure, 0)

    /**
     * These generic constructors serve the remaining kinds; leading slots the caller leaves out
     * become null, and pageNumber is 0.
     */
    constructor(firstValue: Any?, secondValue: Any?, thirdValue: Any?, fourthValue: Any?, kind: Int) :
        this(kind, firstValue, secondValue, thirdValue, fourthValue, 0)

    constructor(secondValue: Any?, thirdValue: Any?, fourthValue: Any?, kind: Int) :
        this(kind, null, secondValue, thirdValue, fourthValue, 0)

    constructor(thirdValue: Any?, fourthValue: Any?, kind: Int) :
        this(kind, null, null, thirdValue, fourthValue, 0)

    /**
     * Kind 4 stores the factory that builds the value handed to the block, and the reference that
     * holds the current session across runs.
     */
    constructor(
        factory: (CoroutineScope) -> Any?,
        sessionRef: AtomicReference<*>,
        block: suspend (Any?) -> Any?
    ) : this(4, null, factory, sessionRef, block, 0)

    /**
     * Casts receiver to the type the chosen body expects, so a receiver of the wrong type throws
     * ClassCastException before the body starts; kinds 2, 8 and 14 never return normally.
     */
    override suspend fun invoke(receiver: Any?): Any? =
        when (kind) {
            0 -> settleAnimation()
            1 -> runFrameLoop(receiver as CoroutineScope)
            2 -> runInputSession(receiver as androidx.compose.ui.platform.o0)
            3 -> classifyText()
            4 -> runSession(receiver as CoroutineScope)
            5 -> captureScroll()
            6 -> settleEntry(receiver as CoroutineScope)
            7 -> runTransaction(receiver as CoroutineScope)
            8 -> observeTables(receiver as FlowCollector<Any?>)
            9 -> collectLinks(receiver as CoroutineScope)
            10 -> collectSources(receiver as CoroutineScope)
            11 -> extractUhdMoviesStreams(receiver as CoroutineScope)
            12 -> queryServers(receiver as CoroutineScope)
            13 -> searchCatalog()
            14 -> trackPlayback()
            15 -> loadPlayerData()
            16 -> downloadRom()
            17 -> loadServerSources()
            18 -> sendPayload()
            19 -> dispatchRequest()
            else -> fetchSettings()
        }

    // Animates towards the captured target unless it is already there, then reports the new value.
    private suspend fun settleAnimation(): Any? {
        // The comparison uses equals, so a target equal to the current value skips both the
        // animation and the callback.
        val targetValue = firstValue
        val animation = secondValue as d
        if (targetValue == animation.e_2.value) {
            return Unit
        }
        // The spec is read from thirdValue's state when the body runs, not when it was built; the
        // callback in fourthValue may be null, and it receives the value read after the animation
        // call returns.
        d.c(animation, targetValue, (thirdValue as androidx.compose.runtime.MutableState<Any?>).value as m)
        ((fourthValue as androidx.compose.runtime.MutableState<Any?>).value as ((Any?) -> Any?)?)?.invoke(animation.d())
        return Unit
    }

    // Runs the frame callback on every frame and waits while the duration scale is zero.
    private suspend fun runFrameLoop(scope: CoroutineScope): Any? {
        // Starts at 1 so that the first pass schedules a frame; the frame callback receives this
        // ref, and the loop reads it after each frame.
        val durationScale = Ref.FloatRef()
        durationScale.element = 1f
        while (true) {
            // A fresh callback is built on each pass, capturing the state, fourthValue, the scale
            // ref and the scope.
            val onFrame = i0(thirdValue as androidx.compose.runtime.MutableState<*>, fourthValue as k0, durationScale, scope, 0)
            // If the context holds an element under InfiniteAnimationPolicy.Key the loop ends at once and returns null
            // without scheduling a frame.
            if (coroutineContext[androidx.compose.ui.platform.InfiniteAnimationPolicy.Key] != null) {
                androidx.media3.extractor.mp4.k.f()
                return null
            }
            // Hands onFrame to the object looked up from the current coroutine context, and the
            // loop continues once this call returns.
            androidx.compose.runtime.s.o(coroutineContext).a(onFrame)
            // With a scale of zero the loop does not spin; it suspends until the flow built from
            // the scope emits a matching element, then checks again.
            if (durationScale.element == 0f) {
                val scaleFlow: Flow<Any?> = androidx.compose.runtime.s.y(androidx.activity.w(1, scope))
                scaleFlow.first(j0(2, null) as suspend (Any?) -> Boolean)
            }
        }
    }

    private suspend fun runInputSession(session: androidx.compose.ui.platform.o0): Nothing {
        // The session body runs in a child scope and returns Nothing, so this call ends only
        // through cancellation or an exception.
        coroutineScope(
            z0(
                session,
                secondValue as (Any?) -> Any?,
                thirdValue as androidx.compose.foundation.text.input.internal.c,
                fourthValue as androidx.compose.foundation.text.input.internal.p,
                null,
                4
            ) as suspend CoroutineScope.() -> Nothing
        )
    }

    // Reuses a live text classifier or waits briefly for a new one, then runs the block with it.
    private suspend fun classifyText(): Any? {
        val selectionState = thirdValue as androidx.compose.foundation.text.selection.s
        val mutex = selectionState.e
        // The lock guards the cached classifier, so concurrent callers share one live instance
        // instead of each fetching a new one.
        mutex.lock()
        val classifier: TextClassifier? = try {
            val current = selectionState.f
            if (current != null && !current.isDestroyed) {
                current
            } else {
                // A missing or destroyed classifier is replaced by one obtained within 300 ms; on
                // timeout the classifier is null, and the block below still runs with null.
                withTimeoutOrNull(
                    300L,
                    androidx.compose.foundation.text.selection.p(selectionState, null, 0)
                        as suspend CoroutineScope.() -> TextClassifier?
                )
            }
        } finally {
            // Unlocking here, before the block runs, means other callers wait only while the
            // classifier is chosen.
            mutex.unlock()
        }
        // The block has 200 ms to finish; if it does not, the result is null.
        return withTimeoutOrNull(
            200L,
            androidx.activity.compose.p(classifier, fourthValue as suspend (Any?) -> Any?, null)
                as suspend CoroutineScope.() -> Any?
        )
    }

    // Replaces the previous session, cancelling it first, and clears the reference when done.
    private suspend fun runSession(scope: CoroutineScope): Any? {
        val sessionRef = thirdValue as AtomicReference<androidx.compose.ui.u?>
        val job = scope.coroutineContext.job
        // The session pairs this scope's job with the factory result, so cancelling a session
        // cancels the scope that created it.
        val session = androidx.compose.ui.u(job, (secondValue as (CoroutineScope) -> Any?).invoke(scope))
        // The new session is published before the old one is cancelled and joined, so the previous
        // block has finished before this block starts.
        sessionRef.getAndSet(session)?.a?.cancelAndJoin()
        try {
            // The block receives the factory result, not the session object.
            return (fourthValue as suspend (Any?) -> Any?).invoke(session.b)
        } finally {
            while (!sessionRef.compareAndSet(session, null) && sessionRef.get() === session) {}
        }
    }

    private suspend fun captureScroll(): Any? {
        val rect = thirdValue as Rect
        // Copies the platform Rect's edges unchanged; for example, Rect(0, 10, 100, 210) becomes
        // IntRect(0, 10, 100, 210). The consumer is called only if the capture call returns.
        val bounds = androidx.compose.ui.unit.IntRect(rect.left, rect.top, rect.right, rect.bottom)
        val captured = androidx.compose.ui.scrollcapture.d.a(
            firstValue as androidx.compose.ui.scrollcapture.d,
            secondValue as ScrollCaptureSession,
            bounds
        )
        (fourthValue as Consumer<Any?>).accept(androidx.compose.ui.graphics.y.z(captured))
        return Unit
    }

    // Moves to the captured entry, or animates the current fraction back to zero when it is already shown.
    private suspend fun settleEntry(scope: CoroutineScope): Any? {
        val entry = thirdValue as androidx.navigation.NavBackStackEntry
        val transitionState = secondValue as h1
        val currentEntry = transitionState.x
        val fraction = transitionState.C
        // When a different entry is current, the call below runs only if a target state exists;
        // otherwise this branch does nothing.
        if (currentEntry.value != entry) {
            val targetState = transitionState.z
            if (targetState != null) {
                u0.a(transitionState.F, a1(targetState, transitionState, entry, null))
            }
        } else {
            // Divides the stored duration by 1,000,000 and truncates; for example, 300,000,000
            // becomes 300.
            val durationMillis = ((fourthValue as e2).l_2.value as Number).toLong() / 1000000
            val startFraction = fraction.floatValue
            // The value passed is the current fraction times that duration, truncated by toInt;
            // for example, 0.5 of 300 gives 150.
            val spec = e.m((fraction.floatValue * durationMillis).toInt())
            val onFrame = androidx.compose.foundation.gestures.w1(scope, transitionState, entry, 4)
            e.d(startFraction, 0f, spec, onFrame)
        }
        return Unit
    }

    private suspend fun runTransaction(scope: CoroutineScope): Any? {
        // Throws NullPointerException when the scope carries no ContinuationInterceptor.
        val dispatcher = scope.coroutineContext[ContinuationInterceptor]!!
        val database = secondValue as androidx.room.r
        val baseContext = dispatcher.plus(androidx.room.w(dispatcher))
        // Keeps the same dispatcher, adds an element built from it, and binds the database's
        // thread-local h to that context, so code inside the block sees the value on whichever
        // thread it resumes.
        val transactionContext = baseContext.plus(database.h.asContextElement(baseContext))
        val continuation = thirdValue as CancellableContinuation<Any?>
        val result = withContext(transactionContext, fourthValue as suspend CoroutineScope.() -> Any?)
        // The block's result goes to the waiting continuation rather than to this method's return
        // value; if the block throws, the exception propagates here and the continuation is not
        // resumed.
        continuation.resumeWith(Result.success(result))
        return Unit
    }

    // Keeps the observed tables registered with the invalidation tracker while the flow is collected.
    private suspend fun observeTables(collector: FlowCollector<Any?>): Nothing {
        // Table ids index the tracker's counter array, and each active collector adds one to the
        // count of every table it watches.
        val tableIds = thirdValue as IntArray
        val owner = secondValue as androidx.room.k0
        val tracker = owner.h
        tracker.a.lock()
        val shouldSync = try {
            var added = false
            for (tableId in tableIds) {
                // A count rising from 0 to 1 marks the tracker as needing a sync; a duplicate id
                // in the array is counted twice.
                if (tracker.b[tableId]++ == 0L) {
                    tracker.d = true
                    added = true
                }
            }
            // A sync also runs when either tracker flag was already set before this call.
            added || tracker.d || tracker.f
        } finally {
            tracker.a.unlock()
        }
        if (shouldSync) {
            val context = _COROUTINE.b.v(owner.a_2, false)
            withContext(context, c1(owner, null, 14) as suspend CoroutineScope.() -> Any?)
        }
        try {
            // The method never returns normally: once this call returns, the throw below ends it,
            // and cancellation or failure also leads to the finally block.
            owner.i.a(
                androidx.compose.foundation.l0(
                    Ref.ObjectRef<Any?>(),
                    collector,
                    fourthValue as Array<String>,
                    tableIds,
                    2
                )
            )
            throw androidx.compose.ui.res.e(9)
        } finally {
            // Undoes the registration under the same lock; a count dropping from 1 to 0 sets the
            // same flag that registration sets.
            tracker.a.lock()
            try {
                for (tableId in tableIds) {
                    if (tracker.b[tableId]-- == 1L) {
                        tracker.d = true
                    }
                }
            } finally {
                tracker.a.unlock()
            }
        }
    }

    private suspend fun collectLinks(scope: CoroutineScope): Any? {
        val results = ArrayList<Any?>()
        val provider = fourthValue as FourKHDHubProvider
        // At most the first 8 requests are resolved, each in its own IO coroutine; an empty list
        // gives an empty result.
        val requests = (thirdValue as ArrayList<ResolveRequest>).take(8).map { link ->
            scope.async(
                Dispatchers.IO,
                block = androidx.compose.foundation.text.input.internal.i(provider, link, null, 8)
                    as suspend CoroutineScope.() -> List<Any?>
            )
        }
        // Results are joined in request order, not completion order; if any request throws,
        // awaitAll throws and no partial list is returned.
        for (list in requests.awaitAll()) {
            results.addAll(list)
        }
        return results
    }

    private suspend fun collectSources(scope: CoroutineScope): Any? {
        val results = ArrayList<Any?>()
        val provider = fourthValue as KMMoviesProvider
        // Works the same way as collectLinks, but only the first 6 sources are used.
        val requests = (thirdValue as ArrayList<ProviderSource>).take(6).map { source ->
            scope.async(
                Dispatchers.IO,
                block = androidx.compose.foundation.text.input.internal.i(provider, source, null, 9)
                    as suspend CoroutineScope.() -> List<Any?>
            )
        }
        for (list in requests.awaitAll()) {
            results.addAll(list)
        }
        return results
    }

    // ── Stream fetchers ───────────────────────────────────────────────────────

    private suspend fun extractUhdMoviesStreams(scope: CoroutineScope): Any? {
        val html = thirdValue as String
        val provider = fourthValue as UhdMoviesProvider
        val client = provider.client
        val streams = ArrayList<ChqStream>()
        // Matches anchors whose href contains one of three host names, capturing the href and the
        // anchor's inner HTML.
        val sidPattern = Regex(
            "<a[^>]*href=\"([^\"]*(?:tech\\.unblockedgames\\.world|cloud\\.unblockedgames\\.world|tech\\.examzculture\\.in)[^\"]*)\"[^>]*>([\\s\\S]*?)</a>"
        )
        val sidLinks = ArrayList<SidLink>()
        for (match in sidPattern.findAll(html)) {
            val url = match.groupValues[1]
            // Removing tags leaves the visible label text.
            val label = Regex("<[^>]+>").replace(match.groupValues[2], "")
            // Matches regardless of case and allows spaces between the two words; for example,
            // 'GDrive' and 'g-drive' both count.
            val isGoogleDrive = Regex("g-drive|gdrive|google\\s*drive", RegexOption.IGNORE_CASE).containsMatchIn(label)
            sidLinks.add(SidLink(url, label, isGoogleDrive))
        }
        // Sorting happens before truncation, so the comparator decides which 3 links are resolved.
        sidLinks.sortWith(LinkComparator(2))
        val selected = sidLinks.take(3)
        AppLogger.d("UHDMovies", "Movie: " + sidLinks.size + " SID links, processing " + selected.size)
        // The selected links are resolved in parallel on IO, and null results are dropped below.
        val requests = selected.map { link ->
            scope.async(
                Dispatchers.IO,
                block = androidx.compose.foundation.text.t0(provider, link, html, null, 6)
                    as suspend CoroutineScope.() -> ChqStream?
            )
        }
        for (stream in requests.awaitAll()) {
            if (stream != null) {
                streams.add(stream)
            }
        }
        // A second pass over the same HTML finds direct-drive anchors, which are resolved one
        // after another in this coroutine rather than in parallel.
        val drivePattern = Regex(
            "<a[^>]*href=\"([^\"]*(?:driveleech\\.net|driveseed\\.org)[^\"]*)\"[^>]*>([\\s\\S]*?)</a>"
        )
        for (match in drivePattern.findAll(html)) {
            val url = match.groupValues[1]
            val label = LinkResolver.cleanLabel(match.groupValues[2])
            // A failure on one link is caught here, so the remaining links are still tried and
            // earlier streams are kept.
            try {
                val resolved = LinkResolver.resolveDriveLink(client, url)
                if (resolved != null) {
                    // Resolution takes two steps: first the drive page, then the direct URL taken
                    // from its result.
                    val directUrl = LinkResolver.resolveDirectUrl(client, resolved.url)
                    streams.add(UhdMoviesProvider.buildStream("UHDMovies Direct - $label", directUrl, label))
                }
            } catch (e: Exception) {
            }
        }
        return streams
    }

    private suspend fun queryServers(scope: CoroutineScope): Any? {
        val provider = secondValue as ServerListProvider
        val resultRef = thirdValue as Ref.ObjectRef<*>
        val query = fourthValue as String
        // Starts one coroutine per entry in servers on the scope's own dispatcher, since none is
        // given; every coroutine shares resultRef and query.
        val requests = ServerListProvider.servers.map { server ->
            scope.async(
                block = androidx.compose.foundation.text.z(provider, server, resultRef, query, null, 1)
                    as suspend CoroutineScope.() -> List<Any?>
            )
        }
        // The lists are concatenated in server order.
        return requests.awaitAll().flatten()
    }

    /**
     * Performs the fetch and parsing on the caller's dispatcher, because this method never
     * switches context.
     */
    private fun searchCatalog(): Any? {
        val scraper = (firstValue as MediaRepository).animeScraper
        val query = secondValue as String
        val page = pageNumber
        val type = thirdValue as String?
        val genres = fourthValue as String?
        val url = "https://aniwatchtv.to/search?keyword=" + URLEncoder.encode(query, "UTF-8") +
            "&page=" + page + "&sort=default"
        // The query is form-encoded, so 'one piece' on page 2 becomes keyword=one+piece&page=2.
        val builder = StringBuilder(url)
        // A type of 'all', an unknown type, or an id of 0 or less adds no type filter.
        if (type != null && type != "all") {
            val typeId = scraper.typeIds[type.lowercase()]
            if (typeId != null && typeId > 0) {
                builder.append("&type=$typeId")
            }
        }
        if (genres != null && !genres.isBlank()) {
            val genreIds = ArrayList<Int>()
            // Splits genres on commas, trims and lowercases each name, and drops unknown names;
            // for example, 'Action, foo ,Drama' keeps only the ids for action and drama.
            for (genre in genres.split(",")) {
                val genreId = scraper.genreIds[genre.trim().lowercase()]
                if (genreId != null) {
                    genreIds.add(genreId)
                }
            }
            if (genreIds.isNotEmpty()) {
                builder.append("&genres=" + genreIds.joinToString(","))
            }
        }
        val document = scraper.fetchDocument(builder.toString())
        val results = AnimeScraper.parseResults(document, "#main-content .tab-content .film_list-wrap .flw-item")
        var hasNextPage = false
        // A next page exists when the list has an active item and its last item is not the active
        // one; the !! below cannot fail, because the list was just found to be non-empty.
        if (document.select(".pagination > li").isNotEmpty() && document.select(".pagination li.active").isNotEmpty()) {
            val pageItems = document.select(".pagination > li")
            val lastItem = (if (pageItems.isEmpty()) null else pageItems[pageItems.size - 1])!!
            if (!lastItem.hasClass("active")) {
                hasNextPage = true
            }
        }
        // Takes the text after the last '=' in the Last link, then in the Next link, then the
        // active page's text, and finally falls back to 1; for example, an href ending in page=12
        // gives 12.
        val totalPages = document.selectFirst(".pagination > .page-item a[title=\"Last\"]")?.attr("href")
            ?.split("=")?.lastOrNull()?.toIntOrNull()
            ?: document.selectFirst(".pagination > .page-item a[title=\"Next\"]")?.attr("href")
                ?.split("=")?.lastOrNull()?.toIntOrNull()
            ?: document.selectFirst(".pagination > .page-item.active a")?.text()?.trim()?.toIntOrNull()
            ?: 1
        // The status is fixed at 200 here, whatever the fetch returned.
        return HiAnimeResponse(200, HiAnimeSearchData(results, page, totalPages, hasNextPage))
    }

    // Publishes the player's position, duration and playing flag once a second.
    private suspend fun trackPlayback(): Nothing {
        val player = firstValue as ExoPlayer
        while (true) {
            (secondValue as androidx.compose.runtime.MutableLongState).longValue = player.currentPosition
            var duration = player.duration
            // A negative duration, which the player reports while the duration is unknown, is
            // published as 0.
            if (duration < 0L) {
                duration = 0L
            }
            (fourthValue as androidx.compose.runtime.MutableLongState).longValue = duration
            (thirdValue as androidx.compose.runtime.MutableState<Any?>).value = player.isPlaying
            // The loop ends only when the coroutine is cancelled, which delay checks on each pass.
            delay(1000L)
        }
    }

    private suspend fun loadPlayerData(): Any? {
        val state = fourthValue as androidx.compose.runtime.MutableState<Any?>
        // The result is assigned after the IO work returns, back on the caller's context.
        state.value = withContext(
            Dispatchers.IO,
            androidx.compose.foundation.text.input.internal.i(
                firstValue as PlayerSubtitleSource,
                secondValue as Context,
                null,
                14
            ) as suspend CoroutineScope.() -> Any?
        )
        return Unit
    }

    // ── ROM file download ─────────────────────────────────────────────────────

    private suspend fun downloadRom(): Any? {
        val onDone = fourthValue as (Boolean) -> Unit
        val romName = thirdValue as String
        val gamePlatform = secondValue as GamePlatform
        val viewModel = firstValue as MediaViewModel
        val progress = viewModel.progress
        val loading = viewModel.loading
        // Loading and progress are reset before the request starts.
        loading.value = true
        progress.value = 0f
        try {
            // The request itself is not wrapped in withContext; only writing the body to the file
            // moves to IO.
            val body = viewModel.repository.api.downloadRom(gamePlatform.apiPath, romName)
            val romsDir = File(viewModel.context.filesDir, "roms")
            romsDir.mkdirs()
            // The file name is romName followed directly by the platform extension, with no
            // separator added.
            val file = File(romsDir, romName + gamePlatform.romExtension)
            withContext(
                Dispatchers.IO,
                androidx.compose.foundation.text.t0(body, file, viewModel, null, 11)
                    as suspend CoroutineScope.() -> Any?
            )
            // Progress is set to 1 after the write, whatever value the copy step last reported.
            progress.value = 1f
            onDone(true)
        } catch (e: Exception) {
            viewModel.error.value = "Download failed: ${e.message}"
            onDone(false)
        } finally {
            // loading is cleared on every path, including after onDone has run.
            loading.value = false
        }
        return Unit
    }

    private suspend fun loadServerSources(): Any? {
        val server = secondValue as ServerOption
        val mediaState = thirdValue as MediaState
        // For name 'hd-1' and category 'sub' the label is 'hd-1 (SUB)'; it must equal a status
        // entry's name for that entry to update.
        val label = server.name + " (" + server.category.uppercase() + ")"
        try {
            val response = withContext(
                Dispatchers.IO,
                androidx.compose.foundation.text.z(
                    mediaState.repository,
                    mediaState.episodeId,
                    server.name,
                    server.category,
                    null,
                    2
                ) as suspend CoroutineScope.() -> HiAnimeResponse<HiAnimeSourcesData>
            )
            val headers = response.data?.headers
            // A missing type defaults to 'HLS', and every stream carries the response headers; a
            // null data field gives no streams.
            val streams = response.data?.sources?.map { source ->
                ChqStream(label, source.url, source.type ?: "HLS", "hls", "hls", null, headers)
            } ?: emptyList()
            val collected = fourthValue as MutableList<ChqStream>
            // Several loads append to the same list, so the flow is given a copy made inside the
            // lock.
            synchronized(collected) {
                collected.addAll(streams)
                mediaState.streamsFlow.value = collected.toList()
            }
            val statusFlow = mediaState.statusFlow
            // Only the entry with this label is replaced, now holding the stream count; if no
            // entry matches, the list keeps the same entries.
            statusFlow.value = statusFlow.value.map { status ->
                if (status.name == label) ProviderStatus(label, ProviderState.DONE, streams.size) else status
            }
        } catch (e: Exception) {
            val statusFlow = mediaState.statusFlow
            statusFlow.value = statusFlow.value.map { status ->
                if (status.name == label) ProviderStatus(label, ProviderState.FAILED, 0) else status
            }
        }
        return Unit
    }

    // Writes the payload to the open socket; on failure reports the error and the closed state.
    private suspend fun sendPayload(): Any? {
        val connection = thirdValue as com.appsalt.internal.j0
        val payload = fourthValue as ByteArray
        // A missing socket or output stream gives a successful Result holding null; only a thrown
        // exception counts as failure.
        val result = runCatching {
            val socket = connection.g
            if (socket != null) {
                val outputStream: OutputStream? = socket.getOutputStream()
                if (outputStream != null) {
                    outputStream.write(payload)
                    outputStream.flush()
                    Unit
                } else {
                    null
                }
            } else {
                null
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            // On an exception, the error is passed to the connection, and the f_2 callback
            // receives false.
            connection.d(error)
            (connection.f_2 as suspend (Boolean) -> Any?).invoke(false)
        }
        // Returns the Result object itself rather than its value.
        return result
    }

    private suspend fun dispatchRequest(): Any? {
        // Forwards the four captured values to the static call and returns Unit.
        com.appsalt.internal.f.b(
            firstValue as com.appsalt.internal.f,
            secondValue as String,
            thirdValue as com.appsalt.internal.a,
            fourthValue as com.appsalt.internal.b1
        )
        return Unit
    }

    private suspend fun fetchSettings(): Any? {
        val onFailure = fourthValue as suspend (String) -> Any?
        try {
            val connection = com.google.firebase.sessions.settings.e
                .a(secondValue as com.google.firebase.sessions.settings.e)
                .openConnection() as HttpsURLConnection
            // Headers from the map are set after Accept, so a map entry named Accept replaces it.
            connection.requestMethod = "GET"
            connection.setRequestProperty("Accept", "application/json")
            for (entry in (firstValue as Map<*, *>).entries) {
                // Keys and values must be Strings; any other type throws ClassCastException, which
                // the catch turns into onFailure.
                connection.setRequestProperty(entry.key as String, entry.value as String)
            }
            val responseCode = connection.responseCode
            // Only 200 counts as success; other codes, including 204, go to onFailure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = connection.inputStream
                val reader = BufferedReader(InputStreamReader(inputStream))
                val builder = StringBuilder()
                // Lines are joined without separators before parsing.
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
                reader.close()
                inputStream.close()
                // Malformed JSON throws JSONException, which ends in onFailure.
                val json = JSONObject(builder.toString())
                (thirdValue as suspend (JSONObject) -> Any?).invoke(json)
            } else {
                onFailure.invoke("Bad response code: $responseCode")
            }
        } catch (e: Exception) {
            // Uses toString when the exception has no message; an exception thrown by the success
            // callback also reaches this point.
            onFailure.invoke(e.message ?: e.toString())
        }
        return Unit
    }
}
