package com.app.mlounge.data.repository

import com.app.mlounge.FakeWeb
import com.app.mlounge.ui.viewmodel.ServerOption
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
    private val repository = MediaRepository(web.client)

    @After
    fun close() = web.close()

    private fun card(id: String, name: String) =
        """<div class="flw-item"><div class="film-poster"><div class="tick tick-rate">18+</div>
        <div class="tick ltr"><div class="tick-item tick-sub">12</div><div class="tick-item tick-dub">10</div></div>
        <img class="film-poster-img lazyload" data-src="https://img.example/$id.jpg"></div>
        <div class="film-detail"><h3 class="film-name"><a href="/$id?ref=search" class="dynamic-name" data-jname="$name jp">$name</a></h3>
        <div class="description">About $name</div>
        <div class="fd-infor"><span class="fdi-item">TV</span><span class="dot"></span><span class="fdi-item fdi-duration">24m</span></div></div></div>"""

    private fun searchPage(pages: String) =
        """<div id="main-content"><section class="block_area"><div class="tab-content"><div class="film_list-wrap">
        ${card("naruto-677", "Naruto")}${card("boruto-8143", "Boruto")}</div></div>
        <ul class="pagination">$pages</ul></section></div>"""

    @Test
    fun searchWithTypeAndGenresReadsCardsAndPages() = runBlocking {
        web.on(
            "aniwatchtv.to/search?keyword=naruto+x&page=1&sort=default&type=2&genres=1,4",
            searchPage(
                """<li class="page-item active"><a class="page-link">1</a></li>
                <li class="page-item"><a class="page-link" title="Next" href="/search?keyword=naruto+x&page=2">›</a></li>
                <li class="page-item"><a class="page-link" title="Last" href="/search?keyword=naruto+x&page=7">»</a></li>"""
            )
        )

        val data = repository.searchAnime("naruto x", 1, "TV", " Action,comedy,unknown").data!!

        assertEquals(listOf("naruto-677", "boruto-8143"), data.animes.map { it.id })
        val first = data.animes[0]
        assertEquals(listOf("Naruto", "Naruto jp", "About Naruto", "https://img.example/naruto-677.jpg", "TV", "18+", "24m"),
            listOf(first.name, first.jname, first.description, first.poster, first.type, first.rating, first.duration))
        assertEquals(12 to 10, first.episodes!!.sub to first.episodes!!.dub)
        assertEquals(Triple(1, 7, true), Triple(data.currentPage, data.totalPages, data.hasNextPage))
    }

    @Test
    fun searchOnTheLastPageHasNoNextPage() = runBlocking {
        web.on(
            "aniwatchtv.to/search?keyword=naruto&page=3",
            searchPage("""<li class="page-item"><a class="page-link" title="First" href="/search?keyword=naruto&page=1">«</a></li>
                <li class="page-item active"><a class="page-link">3</a></li>""")
        )

        val data = repository.searchAnimes("naruto", 3).data!!

        assertEquals(Triple(3, 3, false), Triple(data.currentPage, data.totalPages, data.hasNextPage))
        assertEquals("aniwatchtv.to/search?keyword=naruto&page=3&sort=default", web.asked("aniwatchtv.to/search").single().let { "aniwatchtv.to" + it.path })
    }

    @Test
    fun detailsReadSyncDataStatsInfoSeasonsRelatedAndRecommended() = runBlocking {
        web.on(
            "aniwatchtv.to/naruto-677",
            """<html><body><div id="ani_detail"><div class="container"><div class="anis-content">
            <div class="anisc-poster"><div class="film-poster"><img class="film-poster-img" src="https://img.example/n.jpg"></div></div>
            <div class="anisc-detail"><h2 class="film-name dynamic-name">Naruto</h2>
            <div class="film-stats"><div class="tick"><div class="tick-item tick-pg">PG-13</div><div class="tick-item tick-quality">HD</div>
            <div class="tick-item tick-sub">220</div><div class="tick-item tick-dub">220</div><span class="dot"></span><span class="item">TV</span>
            <span class="dot"></span><span class="item">23m</span></div></div>
            <div class="film-buttons"><a class="btn btn-play" href="/watch/naruto-677">Watch now</a></div>
            <div class="film-description"><div class="text">A ninja's story. [Written by MAL Rewrite]</div></div></div>
            <div class="anisc-info-wrap"><div class="anisc-info">
            <div class="item item-title"><span class="item-head">Japanese:</span> <span class="name">ナルト</span></div>
            <div class="item item-title"><span class="item-head">MAL Score:</span> <span class="name">8.0</span></div>
            <div class="item item-list"><span class="item-head">Genres:</span><a href="/genre/action">Action</a><a href="/genre/comedy">Comedy</a></div>
            <div class="item item-title w-hide"><span class="item-head">Overview:</span><span class="name">hidden</span></div>
            </div></div></div></div></div>
            <div id="main-content"><section class="block_area block_area-seasons"><div class="os-list">
            <a class="os-item active" href="/naruto-677" title="Naruto"><div class="title">Naruto</div>
            <div class="season-poster" style="background-image: url(https://img.example/s1.jpg);"></div></a>
            <a class="os-item" href="/naruto-shippuden-355" title="Naruto: Shippuden"><div class="title">Shippuden</div>
            <div class="season-poster" style="background-image: url(https://img.example/s2.jpg);"></div></a></div></section>
            <section class="block_area block_area_category"><div class="tab-content"><div class="film_list-wrap">${card("bleach-806", "Bleach")}</div></div></section></div>
            <div id="main-sidebar"><section class="block_area block_area_sidebar block_area-realtime">
            <div class="block_area-header"><h2 class="cat-heading">Related Anime</h2></div>
            <div class="anif-block-ul"><ul class="ulclear"><li><div class="film-poster"><img class="film-poster-img" data-src="https://img.example/b.jpg"></div>
            <div class="film-detail"><h3 class="film-name"><a href="/boruto-8143" class="dynamic-name" data-jname="Boruto jp">Boruto</a></h3>
            <div class="fd-infor"><div class="tick"><div class="tick-item tick-sub">293</div><div class="tick-item tick-dub">130</div> TV</div></div></div></li></ul></div></section>
            <section class="block_area block_area_sidebar block_area-realtime"><div class="block_area-header"><h2 class="cat-heading">Most Popular</h2></div>
            <div class="anif-block-ul"><ul><li><div class="film-detail"><a class="dynamic-name" href="/one-piece-100">One Piece</a></div></li></ul></div></section></div>
            <script type="application/json" id="syncData">{"page":"anime","anime_id":"677","mal_id":"20","anilist_id":"20"}</script>
            </body></html>"""
        )

        val data = repository.getAnimeDetails("naruto-677").data!!

        val info = data.anime.info
        assertEquals(listOf("naruto-677", "Naruto", "https://img.example/n.jpg", "A ninja's story."), listOf(info.id, info.name, info.poster, info.description))
        assertEquals(20 to 20, info.anilistId to info.malId)
        assertEquals(listOf("PG-13", "HD", "TV", "23m"), listOf(info.stats.type, info.stats.quality, info.stats.rating, info.stats.duration))
        assertEquals(220 to 220, info.stats.episodes.sub to info.stats.episodes.dub)
        val more = data.anime.moreInfo
        assertEquals(listOf("ナルト", "8.0"), listOf(more.japanese, more.malScore))
        assertEquals(listOf("Action", "Comedy"), more.genres)
        assertEquals(listOf("naruto-677", "naruto-shippuden-355"), data.seasons.map { it.id })
        assertEquals(listOf(true, false), data.seasons.map { it.isCurrent })
        assertEquals(listOf("Naruto: Shippuden", "Shippuden", "https://img.example/s2.jpg"), data.seasons[1].let { listOf(it.name, it.title, it.poster) })
        assertEquals(listOf("boruto-8143"), data.relatedAnimes.map { it.id })
        assertEquals(listOf("Boruto", "https://img.example/b.jpg", "TV"), data.relatedAnimes[0].let { listOf(it.name, it.poster, it.type) })
        assertEquals(293 to 130, data.relatedAnimes[0].episodes!!.let { it.sub to it.dub })
        assertEquals(listOf("bleach-806"), data.recommendedAnimes.map { it.id })
    }

    @Test
    fun serversAndEpisodesComeFromTheAjaxJson() = runBlocking {
        val servers = """<div class="server-notice"><strong>Servers available: 3</strong></div>
            <div class="ps_-block servers-sub"><div class="item server-item" data-type="sub" data-server-id="4"><a class="btn">HD-1</a></div>
            <div class="item server-item" data-type="sub" data-server-id="1"><a class="btn">HD-2</a></div></div>
            <div class="ps_-block servers-dub"><div class="item server-item" data-type="dub" data-server-id="4"><a class="btn">HD-1</a></div></div>"""
        web.on("aniwatchtv.to/ajax/v2/episode/servers?episodeId=1234", com.google.gson.Gson().toJson(mapOf("status" to true, "html" to servers)))
        val episodes = """<div class="detail-infor-content"><div class="ss-list">
            <a title="Enter" class="ssl-item ep-item" data-number="1" href="/watch/naruto-677?ep=1234"></a>
            <a title="Filler" class="ssl-item ep-item ssl-item-filler" data-number="2" href="/watch/naruto-677?ep=1235"></a></div></div>"""
        web.on("aniwatchtv.to/ajax/v2/episode/list/677", com.google.gson.Gson().toJson(mapOf("status" to true, "html" to episodes)))

        val serverData = repository.getEpisodeServers("naruto-677?ep=1234").data!!
        val episodeData = repository.getEpisodes("naruto-677").data!!

        assertEquals(3, serverData.totalServers)
        assertEquals(listOf(ServerOption("hd-1", "sub"), ServerOption("hd-2", "sub")), serverData.sub)
        assertEquals(listOf(ServerOption("hd-1", "dub")), serverData.dub)
        assertTrue(serverData.raw.isEmpty())
        val request = web.asked("aniwatchtv.to/ajax/v2/episode/servers").single()
        assertEquals("XMLHttpRequest", request.getHeader("X-Requested-With"))
        assertEquals(2, episodeData.totalEpisodes)
        assertEquals(listOf("naruto-677?ep=1234", "naruto-677?ep=1235"), episodeData.episodes.map { it.id })
        assertEquals(listOf(1, 2), episodeData.episodes.map { it.number })
        assertEquals(listOf("Enter" to false, "Filler" to true), episodeData.episodes.map { it.title to it.isFiller })
    }

    @Test
    fun emptyAjaxAnswersGiveNoServersOrEpisodes() = runBlocking {
        web.on("aniwatchtv.to/ajax/v2/episode/servers", "")
        web.on("aniwatchtv.to/ajax/v2/episode/list/677", "")

        val serverData = repository.getEpisodeServers("1234").data!!
        val episodeData = repository.getEpisodes("naruto-677").data!!

        assertEquals(0, serverData.totalServers)
        assertTrue(serverData.sub.isEmpty() && serverData.dub.isEmpty() && serverData.raw.isEmpty())
        assertEquals(0, episodeData.totalEpisodes)
        assertTrue(episodeData.episodes.isEmpty())
    }

    @Test
    fun genresComeFromTheHomeSidebar() = runBlocking {
        web.on(
            "aniwatchtv.to/home",
            """<div id="main-sidebar"><section class="block_area block_area_sidebar block_area-genres"><ul class="sb-genre-list">
            <li><a href="/genre/action"> Action </a></li><li><a href="/genre/cars">Cars</a></li></ul></section></div>"""
        )

        val data = repository.getGenres().data!!

        assertEquals(2, data.count)
        assertEquals(listOf("Action", "Cars"), data.genres)
    }

    @Test
    fun videoDetailAndSearchReadTheVideoApi() = runBlocking {
        web.on(
            "www.eporner.com/api/v2/video/id/?id=abc&thumbsize=medium",
            """{"id":"abc","title":"A clip","views":42,"length_sec":95,"length_min":"1:35","embed":"https://www.eporner.com/embed/abc/","default_thumb":{"src":"https://img.example/t.jpg"}}"""
        )
        web.on(
            "www.eporner.com/api/v2/video/search/?query=cats&page=2&thumbsize=medium",
            """{"count":2,"page":2,"total_pages":5,"videos":[{"id":"v1","title":"One"},{"id":"v2","title":"Two"}]}"""
        )

        val video = repository.getVideo("abc")!!
        val result = repository.searchEporner("cats", 2)!!

        assertEquals(listOf("A clip", "1:35", "https://www.eporner.com/embed/abc/", "https://img.example/t.jpg"),
            listOf(video.title, video.lengthMin, video.embed, video.defaultThumb?.src))
        assertEquals(42L to 95, video.views to video.lengthSec)
        assertEquals(listOf("v1", "v2"), result.videos!!.map { it.id })
        assertEquals(2 to 5, result.page to result.totalPages)
        assertNull(repository.getVideo("missing"))
    }
}
