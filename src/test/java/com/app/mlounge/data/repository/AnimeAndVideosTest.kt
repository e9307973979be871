/*
 * Checks MediaRepository's scraping of an anime site and its reading of a JSON video API, all
 * against FakeWeb pages built to look like the site's HTML. card and searchPage build
 * search-result markup, so one search test can check card fields, pagination and the query string
 * the repository sends. Other tests serve a details page, the AJAX endpoints that wrap HTML inside
 * JSON, and the home sidebar. Anime results are read through .data, and video results come back
 * nullable, with null when nothing is found.
 */
package com.app.mlounge.data.repository

import com.app.mlounge.FakeWeb
import com.app.mlounge.ui.viewmodel.ServerOption
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The anime site (search, details, servers, episodes, genres) and the video API, through MediaRepository. */
@RunWith(RobolectricTestRunner::class)
class AnimeAndVideosTest {
    private val web = FakeWeb()
    /**
     * The repository shares the fake server's client, so every request it makes goes to FakeWeb.
     */
    private val repository = MediaRepository(web.client)

    @After
    fun close() = web.close()

    /**
     * One search card: poster from data-src, jname from data-jname, episode counts from tick-sub
     * and tick-dub, type and duration from the fdi-item spans, rating from tick-rate.
     */
    private fun card(id: String) = """<div class="flw-item"><div class="film-poster"><div class="tick tick-rate">18+</div>
        <div class="tick"><div class="tick-sub">12</div><div class="tick-dub">10</div></div><img class="film-poster-img" data-src="/$id.jpg"></div>
        <div class="film-detail"><h3 class="film-name"><a href="/$id?ref=search" class="dynamic-name" data-jname="$id jp">$id</a></h3>
        <div class="description">About</div><div class="fd-infor"><span class="fdi-item">TV</span><span class="fdi-item fdi-duration">24m</span></div></div></div>"""

    /**
     * Two cards plus whatever pagination items the caller passes in.
     */
    private fun searchPage(pages: String) = """<div id="main-content"><div class="tab-content"><div class="film_list-wrap">
        ${card("naruto-677")}${card("boruto-8143")}</div></div><ul class="pagination">$pages</ul></div>"""

    @Test
    fun searchWithTypeAndGenresReadsCardsAndPages() = runBlocking {
        // Type TV is sent as 2 and the genres as 1,4; names are trimmed and matched without regard
        // to case, and unknown is dropped.
        web.on("aniwatchtv.to/search?keyword=naruto+x&page=1&sort=default&type=2&genres=1,4", searchPage(
            """<li class="page-item active"><a>1</a></li><li class="page-item"><a title="Next" href="/search?page=2">›</a></li>
            <li class="page-item"><a title="Last" href="/search?keyword=naruto+x&page=7">»</a></li>"""))

        val data = repository.searchAnime("naruto x", 1, "TV", " Action,comedy,unknown").data!!

        assertEquals(listOf("naruto-677", "boruto-8143"), data.animes.map { it.id })
        val first = data.animes[0]
        assertEquals(listOf("naruto-677", "naruto-677 jp", "About", "/naruto-677.jpg", "TV", "18+", "24m", 12, 10),
            listOf(first.name, first.jname, first.description, first.poster, first.type, first.rating, first.duration, first.episodes!!.sub, first.episodes!!.dub))
        assertEquals(Triple(1, 7, true), Triple(data.currentPage, data.totalPages, data.hasNextPage))
    }

    @Test
    fun searchOnTheLastPageHasNoNextPage() = runBlocking {
        // There is no Last or Next link here, so totalPages falls back to the active page 3 and
        // hasNextPage is false.
        web.on("aniwatchtv.to/search?keyword=naruto&page=3", searchPage(
            """<li class="page-item"><a title="First" href="/search?page=1">«</a></li><li class="page-item active"><a>3</a></li>"""))

        val data = repository.searchAnime("naruto", 3).data!!

        assertEquals(Triple(3, 3, false), Triple(data.currentPage, data.totalPages, data.hasNextPage))
        // Without type or genres, the query carries only keyword, page and the default sort.
        assertEquals("/search?keyword=naruto&page=3&sort=default", web.asked("aniwatchtv.to/search").single().path)
    }

    @Test
    fun detailsReadSyncDataStatsInfoSeasonsRelatedAndRecommended() = runBlocking {
        // The bracketed MAL credit must be cut from the description, and anime_id, mal_id and
        // anilist_id come from the syncData JSON script.
        web.on("aniwatchtv.to/naruto-677", """<html><body><div id="ani_detail"><div class="container"><div class="anis-content">
            <div class="film-poster"><img class="film-poster-img" src="/n.jpg"></div>
            <div class="anisc-detail"><h2 class="film-name dynamic-name">Naruto</h2>
            <div class="film-stats"><div class="tick"><div class="tick-pg">PG-13</div><div class="tick-quality">HD</div>
            <div class="tick-sub">220</div><div class="tick-dub">220</div><span>TV</span> <span>23m</span></div></div>
            <div class="film-buttons"><a class="btn btn-play" href="/watch/naruto-677">Watch</a></div>
            <div class="film-description"><div class="text">A ninja's story. [Written by MAL Rewrite]</div></div></div>
            <div class="anisc-info-wrap"><div class="anisc-info">
            <div class="item"><span class="item-head">Japanese:</span> <span class="name">ナルト</span></div>
            <div class="item"><span class="item-head">MAL Score:</span> <span class="name">8.0</span></div>
            <div class="item"><span class="item-head">Genres:</span><a href="/genre/action">Action</a><a href="/genre/comedy">Comedy</a></div>
            </div></div></div></div></div>
            <div id="main-content"><div class="os-list">
            <a class="os-item active" href="/naruto-677" title="Naruto"><div class="title">Naruto</div></a>
            <a class="os-item" href="/naruto-shippuden-355" title="Naruto: Shippuden"><div class="title">Shippuden</div>
            <div class="season-poster" style="background-image: url(https://img.example/s2.jpg);"></div></a></div>
            <section class="block_area block_area_category"><div class="tab-content">${card("bleach-806")}</div></section></div>
            <div id="main-sidebar"><section class="block_area block_area_sidebar block_area-realtime">
            <div class="block_area-header"><h2 class="cat-heading">Related Anime</h2></div><div class="anif-block-ul"><ul><li>
            <div class="film-detail"><h3 class="film-name"><a href="/boruto-8143" class="dynamic-name">Boruto</a></h3>
            <div class="fd-infor"><div class="tick"><div class="tick-sub">293</div><div class="tick-dub">130</div> TV</div></div></div></li></ul></div></section>
            <section class="block_area block_area_sidebar block_area-realtime"><div class="block_area-header"><h2 class="cat-heading">Most Popular</h2></div>
            <div class="anif-block-ul"><ul><li><div class="film-detail"><a class="dynamic-name" href="/one-piece-100">One Piece</a></div></li></ul></div></section></div>
            <script type="application/json" id="syncData">{"page":"anime","anime_id":"677","mal_id":"20","anilist_id":"21"}</script></body></html>""")

        val data = repository.getAnimeDetails("naruto-677").data!!

        val info = data.anime.info
        // malId and anilistId are read from strings in syncData and turned into numbers, 20 and
        // 21.
        assertEquals(listOf("naruto-677", "Naruto", "/n.jpg", "A ninja's story.", 21, 20), listOf(info.id, info.name, info.poster, info.description, info.anilistId, info.malId))
        assertEquals(listOf("PG-13", "HD", "TV", "23m", 220, 220), info.stats.let { listOf(it.type, it.quality, it.rating, it.duration, it.episodes.sub, it.episodes.dub) })
        val more = data.anime.moreInfo
        assertEquals(listOf("ナルト", "8.0", listOf("Action", "Comedy")), listOf(more.japanese, more.malScore, more.genres))
        // The active class marks the current season.
        assertEquals(listOf("naruto-677" to true, "naruto-shippuden-355" to false), data.seasons.map { it.id to it.isCurrent })
        // A season's name comes from the title attribute, its title from the inner div, and its
        // poster from the url() in background-image.
        assertEquals(listOf("Naruto: Shippuden", "Shippuden", "https://img.example/s2.jpg"), data.seasons[1].let { listOf(it.name, it.title, it.poster) })
        // Related anime come only from the sidebar section headed Related Anime; the Most Popular
        // section is ignored.
        assertEquals(listOf("boruto-8143", "Boruto", "TV", 293, 130), data.relatedAnimes.single().let { listOf(it.id, it.name, it.type, it.episodes!!.sub, it.episodes!!.dub) })
        assertEquals(listOf("bleach-806"), data.recommendedAnimes.map { it.id })
    }

    @Test
    fun serversAndEpisodesComeFromTheAjaxJson() = runBlocking {
        // The servers endpoint wraps HTML in JSON; names are lowercased, HD-1 becomes hd-1, the
        // type comes from data-type, and the total comes from the notice text.
        web.on("aniwatchtv.to/ajax/v2/episode/servers?episodeId=1234", Gson().toJson(mapOf("status" to true, "html" to
            """<div class="server-notice"><strong>Servers: 3</strong></div><div class="item server-item" data-type="sub"><a class="btn">HD-1</a></div>
            <div class="item server-item" data-type="sub"><a class="btn">HD-2</a></div><div class="item server-item" data-type="dub"><a class="btn">HD-1</a></div>""")))
        // The episode list is asked by the number after the last dash of the anime id: naruto-677
        // gives 677.
        web.on("aniwatchtv.to/ajax/v2/episode/list/677", Gson().toJson(mapOf("status" to true, "html" to
            """<div class="detail-infor-content"><div class="ss-list"><a title="Enter" class="ssl-item" data-number="1" href="/watch/naruto-677?ep=1234"></a>
            <a title="Filler" class="ssl-item ssl-item-filler" data-number="2" href="/watch/naruto-677?ep=1235"></a></div></div>""")))

        // The part after ep= is what goes into the servers request as episodeId=1234.
        val servers = repository.getEpisodeServers("naruto-677?ep=1234").data!!
        val episodes = repository.getEpisodes("naruto-677").data!!

        assertEquals(3, servers.totalServers)
        assertEquals(listOf(ServerOption("hd-1", "sub"), ServerOption("hd-2", "sub")), servers.sub)
        assertEquals(listOf(ServerOption("hd-1", "dub")), servers.dub)
        assertTrue(servers.raw.isEmpty())
        // The AJAX calls send X-Requested-With: XMLHttpRequest.
        assertEquals("XMLHttpRequest", web.asked("aniwatchtv.to/ajax/v2/episode/servers").single().getHeader("X-Requested-With"))
        assertEquals(2, episodes.totalEpisodes)
        assertEquals(listOf("naruto-677?ep=1234", "naruto-677?ep=1235"), episodes.episodes.map { it.id })
        // number comes from data-number, title from the title attribute, and the ssl-item-filler
        // class sets isFiller.
        assertEquals(listOf(Triple(1, "Enter", false), Triple(2, "Filler", true)), episodes.episodes.map { Triple(it.number, it.title, it.isFiller) })
    }

    @Test
    fun emptyAjaxAnswersGiveNoServersOrEpisodes() = runBlocking {
        // Empty bodies must give zero counts and empty lists, not a null data.
        web.on("aniwatchtv.to/ajax/v2/episode/servers", "")
        web.on("aniwatchtv.to/ajax/v2/episode/list/677", "")

        // A bare id without ?ep= is also accepted.
        val servers = repository.getEpisodeServers("1234").data!!
        val episodes = repository.getEpisodes("naruto-677").data!!

        assertEquals(0, servers.totalServers)
        assertTrue(servers.sub.isEmpty() && servers.dub.isEmpty() && servers.raw.isEmpty())
        assertEquals(0, episodes.totalEpisodes)
        assertTrue(episodes.episodes.isEmpty())
    }

    @Test
    fun genresComeFromTheHomeSidebar() = runBlocking {
        // Genre names are trimmed of surrounding spaces, and count is the number of genres found.
        web.on("aniwatchtv.to/home", """<div id="main-sidebar"><section class="block_area block_area_sidebar block_area-genres">
            <ul class="sb-genre-list"><li><a href="/genre/action"> Action </a></li><li><a href="/genre/cars">Cars</a></li></ul></section></div>""")

        val data = repository.getGenres().data!!

        assertEquals(2 to listOf("Action", "Cars"), data.count to data.genres)
    }

    @Test
    fun videoDetailAndSearchReadTheVideoApi() = runBlocking {
        // length_sec, length_min and default_thumb map onto lengthSec, lengthMin and defaultThumb.
        web.on("www.eporner.com/api/v2/video/id/?id=abc&thumbsize=medium",
            """{"id":"abc","title":"A clip","views":42,"length_sec":95,"length_min":"1:35","embed":"https://e.example/abc/","default_thumb":{"src":"/t.jpg"}}""")
        web.on("www.eporner.com/api/v2/video/search/?query=cats&page=2&thumbsize=medium",
            """{"count":2,"page":2,"total_pages":5,"videos":[{"id":"v1","title":"One"},{"id":"v2","title":"Two"}]}""")

        val video = repository.getVideo("abc")!!
        val result = repository.searchVideos("cats", 2)!!

        assertEquals(listOf("A clip", 42L, 95, "1:35", "https://e.example/abc/", "/t.jpg"),
            listOf(video.title, video.views, video.lengthSec, video.lengthMin, video.embed, video.defaultThumb?.src))
        assertEquals(listOf("v1", "v2"), result.videos!!.map { it.id })
        assertEquals(2 to 5, result.page to result.totalPages)
        // An id with no served answer gives null instead of throwing.
        assertNull(repository.getVideo("missing"))
    }
}
