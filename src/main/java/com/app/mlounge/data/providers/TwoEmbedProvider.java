/*
 * Scrapes an embed site's pages for HLS streams. parseEmbeds reads the page's embeds array into
 * ServerEmbed records. fetchEmbedStreams requests one embed link without following redirects. When
 * that link redirects to south.php, it loads the page, posts its data-encrypted value back with
 * action=decrypt, and turns the servers list in the reply into ChqStream entries.
 * decodeEncodedScripts and findPlaybackUrl extract script text and a player URL from HTML.
 * fetchPageBody is the GET helper that returns null on failure, and fetchStreams runs its work on
 * the IO dispatcher.
 */
package com.app.mlounge.data.providers;

import android.util.Base64;

import com.app.mlounge.data.remote.model.ChqStream;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class TwoEmbedProvider implements StreamProvider {
    /**
     * Three fixed server type names, shared by all instances. listOf returns a read-only list.
     */
    public static final List serverTypes = kotlin.collections.CollectionsKt.listOf(new String[]{"main", "torrent", "hydrax"});
    public final okhttp3.OkHttpClient client;

    public TwoEmbedProvider(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /** Decodes the double Base64 encoded contents of the page's enc_* script blocks, one per line. */
    public static final String decodeEncodedScripts(TwoEmbedProvider provider, String html) {
        ArrayList decodedScripts = new ArrayList<>();
        // Only script tags with type text/plain and an id starting with enc_ are matched, with the
        // attributes in that order and double-quoted. Any other script tag is ignored.
        kotlin.sequences.Sequence scripts = new kotlin.text.Regex("<script\\s+type=\"text/plain\"\\s+id=\"enc_[^\"]*\">([\\s\\S]*?)</script>").findAll(html, 0);
        java.util.Iterator iterator = scripts.iterator();
        while (iterator.hasNext()) {
            kotlin.text.MatchResult match = (kotlin.text.MatchResult) iterator.next();
            try {
                // Each block is Base64 twice: the outer decode yields text that is itself Base64,
                // which is decoded again and read as UTF-8. Base64.DEFAULT tolerates line breaks.
                // A block that is invalid at either stage throws IllegalArgumentException, and the
                // catch drops only that block.
                byte[] outer = Base64.decode(match.getGroupValues().get(1), Base64.DEFAULT);
                Charset charset = kotlin.text.Charsets.UTF_8;
                byte[] inner = Base64.decode(new String(outer, charset), Base64.DEFAULT);
                decodedScripts.add(new String(inner, charset));
            } catch (Exception ignored) {
                // blocks that fail to decode are skipped
            }
        }
        // Joins the decoded blocks with newlines. A page with no decodable block gives the empty
        // string, not null.
        return String.join("\n", decodedScripts);
    }

    public static final List parseEmbeds(TwoEmbedProvider provider, String html) {
        // Captures the array literal assigned to var embeds, up to the first "];" after it.
        kotlin.text.MatchResult embedsMatch = new kotlin.text.Regex("var\\s+embeds\\s*=\\s*(\\[[\\s\\S]*?\\]);").find(html, 0);
        if (embedsMatch != null) {
            try {
                CharSequence embedsJson = embedsMatch.getGroupValues().get(1);
                // drop trailing commas so the array parses as JSON
                Pattern trailingCommaPattern = Pattern.compile(",\\s*]");
                String cleanedJson = trailingCommaPattern.matcher(embedsJson).replaceAll("]");
                // getAsString and getAsInt throw on JSON null or on a wrong type. Those
                // exceptions, like Gson parse errors, land in the catch below, and any entries
                // already collected are discarded.
                com.google.gson.JsonObject[] entries = new com.google.gson.Gson()
                        .fromJson(cleanedJson, com.google.gson.JsonObject[].class);
                ArrayList embeds = new ArrayList<>();
                for (com.google.gson.JsonObject entry : entries) {
                    com.google.gson.JsonElement hostElement = entry.get("host");
                    ServerEmbed serverEmbed = null;
                    if (hostElement != null) {
                        String host = hostElement.getAsString();
                        if (host != null) {
                            com.google.gson.JsonElement hostIdElement = entry.get("host_id");
                            // A missing host_id defaults to 0. An entry without host or link is
                            // skipped on its own, and the other entries are kept.
                            int hostId = hostIdElement != null ? hostIdElement.getAsInt() : 0;
                            com.google.gson.JsonElement linkElement = entry.get("link");
                            if (linkElement != null) {
                                String link = linkElement.getAsString();
                                if (link != null) {
                                    serverEmbed = new ServerEmbed(hostId, host, link);
                                }
                            }
                        }
                    }
                    if (serverEmbed != null) {
                        embeds.add(serverEmbed);
                    }
                }
                return embeds;
            } catch (Exception ignored) {
                // malformed embeds fall through to an empty result
            }
        }
        // Returned when the page has no embeds array or parsing fails.
        return kotlin.collections.CollectionsKt.emptyList();
    }

    public static final String findPlaybackUrl(TwoEmbedProvider provider, String html) {
        // Takes the first data-src or src attribute, in any letter case, whose value starts with
        // /videoplayback.php. The path is made absolute against the site root and &amp; is
        // decoded, so src="/videoplayback.php?id=1&amp;s=2" ends in "?id=1&s=2". The method
        // returns null when no such attribute exists.
        Pattern pattern = Pattern.compile("(?:data-src|src)\\s*=\\s*\"(/videoplayback\\.php[^\"]+)\"", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        kotlin.text.MatchResult match = new kotlin.text.Regex(pattern).find(html, 0);
        if (match == null) {
            return null;
        }
        return "https://www.2embed.online"
                .concat(kotlin.text.StringsKt.replace(match.getGroupValues().get(1), "&amp;", "&", false));
    }

    /**
     * Requests the embed link without following redirects; a redirect to south.php is
     * decrypted into its server list, and HLS entries become streams.
     */
    public static final List fetchEmbedStreams(TwoEmbedProvider provider, ServerEmbed embed) {
        okhttp3.OkHttpClient client = provider.client;
        String link = embed.link;
        // A link with a leading slash is resolved against the site root. Any other link is used as
        // given.
        String url = kotlin.text.StringsKt.startsWith(link, "/", false) ? "https://www.2embed.online".concat(link) : link;
        String location;
        try {
            okhttp3.OkHttpClient.Builder builder = client.newBuilder();
            // Redirects are switched off so the 3xx Location header can be read instead of
            // followed. newBuilder keeps the original client's other settings.
            builder.followRedirects(false);
            okhttp3.OkHttpClient noRedirectClient = builder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
            requestBuilder.header("Referer", "https://www.2embed.online/");
            okhttp3.Request request = requestBuilder.build();
            okhttp3.Response response = noRedirectClient.newCall(request).execute();
            // On an exception, closeFinally closes the response and the exception is rethrown. On
            // success the response is closed explicitly. Any exception, including I/O and
            // invalid-URL errors, leaves location null and the method returns an empty list.
            try {
                int code = response.code();
                // Only a 3xx reply yields a Location. A 200 page ends here with no streams.
                if (300 <= code && code < 400) {
                    location = response.header("Location");
                } else {
                    location = null;
                }
            } catch (Throwable t) {
                kotlin.io.CloseableKt.closeFinally(response, t);
                throw t;
            }
            response.close();
        } catch (Exception e) {
            location = null;
        }
        List result = kotlin.collections.CollectionsKt.emptyList();
        // Only a redirect target containing south.php is followed up, loaded with the site root as
        // Referer.
        if (location != null && kotlin.text.StringsKt.contains(location, "south.php", false)) {
            String page = provider.fetchPageBody(location, "https://www.2embed.online/");
            List servers = result;
            if (page != null) {
                // Only the first data-encrypted attribute on the page is used.
                kotlin.text.MatchResult encryptedMatch = new kotlin.text.Regex("data-encrypted=\"([^\"]+)\"").find(page, 0);
                if (encryptedMatch != null) {
                    String encrypted = encryptedMatch.getGroupValues().get(1);
                    try {
                        // The encrypted value goes back to the same URL as a form POST with
                        // action=decrypt, with that URL as Referer.
                        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
                        formBuilder.add("action", "decrypt");
                        formBuilder.add("encrypted", encrypted);
                        okhttp3.FormBody formBody = formBuilder.build();
                        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                        requestBuilder.url(location);
                        requestBuilder.method("POST", formBody);
                        requestBuilder.header("User-Agent",
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
                        requestBuilder.header("Referer", location);
                        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
                        okhttp3.Request request = requestBuilder.build();
                        okhttp3.Response response = client.newCall(request).execute();
                        // A non-2xx reply, a null body or a reply without success:true leaves
                        // servers empty. A non-boolean success makes getAsBoolean throw into the
                        // catch.
                        if (response.isSuccessful()) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            okhttp3.ResponseBody responseBody = response.body();
                            com.google.gson.JsonObject json = gson.fromJson(responseBody != null ? responseBody.string() : null,
                                    com.google.gson.JsonObject.class);
                            if (json != null) {
                                com.google.gson.JsonElement success = json.get("success");
                                if (success != null && success.getAsBoolean()) {
                                    com.google.gson.JsonElement decryptedElement = json.get("decrypted");
                                    if (decryptedElement != null) {
                                        String decrypted = decryptedElement.getAsString();
                                        if (decrypted != null) {
                                            // Finds the servers array literal in the decrypted
                                            // text, then extracts each {name: "...", url: "..."}
                                            // object with the keys in that order. Objects with
                                            // other keys or another key order are skipped, and the
                                            // loop below reads the results as ServerLink.
                                            Pattern pattern = Pattern.compile("const\\s+servers\\s*=\\s*(\\[[\\s\\S]*?\\]);");
                                            kotlin.text.MatchResult serversMatch = new kotlin.text.Regex(pattern).find(decrypted, 0);
                                            if (serversMatch != null) {
                                                servers = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.map(new kotlin.text.Regex("\\{\\s*name\\s*:\\s*\"([^\"]*?)\"\\s*,\\s*url\\s*:\\s*\"([^\"]*?)\"").findAll(serversMatch.getGroupValues().get(1), 0),
                                                        new androidx.room.a0(15)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        response.close();
                    } catch (Exception ignored) {
                        // a failed decrypt request yields no servers
                    }
                }
            }
            // servers starts as the empty list and is replaced only when a servers array is found.
            if (!servers.isEmpty()) {
                ArrayList streams = new ArrayList<>();
                result = streams;
                for (ServerLink server : (List<ServerLink>) servers) {
                    String serverUrl = server.url;
                    ChqStream stream;
                    // Only URLs containing south_core or .m3u8 become streams. The label joins the
                    // embed host and server name, so host alpha with server Main ends in "alpha /
                    // Main". Each stream carries quality "Auto", "hls" twice, and Referer, Origin
                    // and User-Agent headers.
                    if (!kotlin.text.StringsKt.contains(serverUrl, "south_core", false) && !kotlin.text.StringsKt.contains(serverUrl, ".m3u8", false)) {
                        stream = null;
                    } else {
                        stream = new ChqStream("2Embed - " + embed.host + " / " + server.name, serverUrl, "Auto", "hls",
                                "hls", null,
                                kotlin.collections.MapsKt.mapOf(new kotlin.Pair("Referer", "https://usa.2embed.online/"),
                                new kotlin.Pair("Origin", "https://usa.2embed.online"),
                                new kotlin.Pair("User-Agent",
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")));
                    }
                    if (stream != null) {
                        streams.add(stream);
                    }
                }
            }
        }
        // Empty when any stage fails. Otherwise this holds the accepted streams, which may still
        // be none.
        return result;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String mediaType, Integer season, Integer episode, kotlin.coroutines.Continuation continuation) {
        // Runs the lookup on Dispatchers.IO, handing it the request parameters and this provider.
        // The result arrives through the continuation.
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.foundation.relocation.g(mediaType, tmdbId, season, episode, this, null, 3), continuation);
    }

    /** Returns the body of a successful GET request, or null on any failure. */
    public final String fetchPageBody(String url, String referer) {
        // Request.Builder.url throws on a malformed URL, which is caught here as well and gives
        // null. string() reads the whole body into memory, and the response is closed on both the
        // success and error paths.
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
            requestBuilder.header("Referer", referer);
            okhttp3.Request request = requestBuilder.build();
            okhttp3.OkHttpClient client = this.client;
            okhttp3.Response response = client.newCall(request).execute();
            String body;
            try {
                if (response.isSuccessful()) {
                    okhttp3.ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        body = responseBody.string();
                    } else {
                        body = null;
                    }
                } else {
                    body = null;
                }
            } catch (Throwable t) {
                kotlin.io.CloseableKt.closeFinally(response, t);
                throw t;
            }
            response.close();
            return body;
        } catch (Exception e) {
            return null;
        }
    }
}
