package com.app.mlounge.data.providers

/** A server of the MultiEmbed player page. */
class EmbedServer(@JvmField val videoId: String, @JvmField val serverId: String, @JvmField val name: String)

/** What MultiEmbed's three hops give: the token and the servers it opens. */
class EmbedResult(@JvmField val token: String, @JvmField val servers: ArrayList<EmbedServer>)

/** A named link, such as a server of a decrypted 2Embed list or a resolved drive page. */
class ServerLink(@JvmField val name: String, @JvmField val url: String)

/** A link of a UHDMovies page to its SID bypass page. */
class SidLink(@JvmField val url: String, @JvmField val label: String, @JvmField val isGoogleDrive: Boolean)

/** One server of the Vidzee API. */
class ServerParams(@JvmField val serverId: Int)

/** What the Vidzee API answers for one server. */
class ServerResponse(@JvmField val url: List<ServerLink>?, @JvmField val headers: Map<String, String>?)

/** A link to follow for a quality: a provider's feed or a magic link of a KMMovies page. */
class ProviderSource(@JvmField val url: String, @JvmField val quality: String)

/** A download link of a 4KHDHub page, with its quality and the text beside it. */
class ResolveRequest(@JvmField val url: String, @JvmField val quality: String, @JvmField val details: String)

/** The page source and cookies that a WebView read. */
class WebPageResult(@JvmField val html: String, @JvmField val cookies: String)

/** A search result of UHDMovies. */
class UhdmoviesEntry(@JvmField val name: String, @JvmField val url: String)

/** A Torrentio stream, before it becomes a ChqStream. */
class StreamResult(@JvmField val title: String, @JvmField val infoHash: String, @JvmField val seeds: Int, @JvmField val quality: String, @JvmField val size: String)

class TorrentResult(@JvmField val seeds: Int)

class TorrentEntry(@JvmField val seeds: Int)
