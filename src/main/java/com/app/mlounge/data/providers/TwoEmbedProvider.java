package com.app.mlounge.data.providers;

import android.util.Base64;

import com.app.mlounge.data.remote.model.ChqStream;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class TwoEmbedProvider implements StreamProvider {
    public static final List serverTypes = androidx.media3.common.audio.h.Q(new String[]{"main", "torrent", "hydrax"});
    public final okhttp3.x client;

    public TwoEmbedProvider(okhttp3.x client) {
        this.client = client;
    }

    /** Decodes the double Base64 encoded contents of the page's enc_* script blocks, one per line. */
    public static final String decodeEncodedScripts(TwoEmbedProvider provider, String html) {
        ArrayList list = new ArrayList<>();
        kotlin.io.h scripts = kotlin.text.i.c(new kotlin.text.i("<script\\s+type=\"text/plain\"\\s+id=\"enc_[^\"]*\">([\\s\\S]*?)</script>"),
                html);
        androidx.collection.m0 iterator = new androidx.collection.m0(scripts);
        while (iterator.hasNext()) {
            kotlin.text.g match = (kotlin.text.g) iterator.next();
            try {
                byte[] outer = Base64.decode((String) ((kotlin.collections.b0) match.a()).get(1), 0);
                Charset charset = kotlin.text.a.a;
                byte[] inner = Base64.decode(new String(outer, charset), 0);
                list.add(new String(inner, charset));
            } catch (Exception ignored) {
                // blocks that fail to decode are skipped
            }
        }
        return kotlin.collections.o.v0(list, "\n", null, null, null, 62);
    }

    public static final List parseEmbeds(TwoEmbedProvider provider, String html) {
        kotlin.text.g embedsMatch = androidx.compose.runtime.snapshots.t.n(0, "var\\s+embeds\\s*=\\s*(\\[[\\s\\S]*?\\]);", html,
                html);
        if (embedsMatch != null) {
            try {
                CharSequence embedsJson = (CharSequence) ((kotlin.collections.b0) embedsMatch.a()).get(1);
                // drop trailing commas so the array parses as JSON
                Pattern trailingCommaPattern = Pattern.compile(",\\s*]");
                String cleanedJson = trailingCommaPattern.matcher(embedsJson).replaceAll("]");
                com.google.gson.j[] entries = (com.google.gson.j[]) new com.google.gson.e()
                        .b(cleanedJson, new com.google.gson.reflect.a<>(com.google.gson.j[].class));
                ArrayList list = new ArrayList<>();
                for (com.google.gson.j entry : entries) {
                    com.google.gson.g hostElement = entry.i("host");
                    ServerEmbed serverEmbed = null;
                    if (hostElement != null) {
                        String host = hostElement.h();
                        if (host != null) {
                            com.google.gson.g hostIdElement = entry.i("host_id");
                            int hostId = hostIdElement != null ? hostIdElement.d() : 0;
                            com.google.gson.g linkElement = entry.i("link");
                            if (linkElement != null) {
                                String link = linkElement.h();
                                if (link != null) {
                                    serverEmbed = new ServerEmbed(hostId, host, link);
                                }
                            }
                        }
                    }
                    if (serverEmbed != null) {
                        list.add(serverEmbed);
                    }
                }
                return list;
            } catch (Exception ignored) {
                // malformed embeds fall through to an empty result
            }
        }
        return kotlin.collections.u.e;
    }

    public static final String findPlaybackUrl(TwoEmbedProvider provider, String html) {
        Pattern pattern = Pattern.compile("(?:data-src|src)\\s*=\\s*\"(/videoplayback\\.php[^\"]+)\"", 66);
        Matcher matcher = pattern.matcher(html);
        kotlin.text.g match = androidx.room.s.b(matcher, 0, html);
        if (match == null) {
            return null;
        }
        return "https://www.2embed.online"
                .concat(kotlin.text.r.N(false, (String) ((kotlin.collections.b0) match.a()).get(1), "&amp;", "&"));
    }

    /**
     * Requests the embed link without following redirects; a redirect to south.php is
     * decrypted into its server list, and HLS entries become streams.
     */
    public static final List fetchEmbedStreams(TwoEmbedProvider provider, ServerEmbed embed) {
        okhttp3.x client = provider.client;
        String link = embed.link;
        String url = kotlin.text.r.P(link, "/", false) ? "https://www.2embed.online".concat(link) : link;
        String location;
        try {
            okhttp3.w builder = client.a();
            builder.i_2 = false;
            okhttp3.x noRedirectClient = new okhttp3.x(builder);
            androidx.compose.runtime.internal.c requestBuilder = new androidx.compose.runtime.internal.c(12);
            requestBuilder.L(url);
            requestBuilder.C("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
            requestBuilder.C("Referer", "https://www.2embed.online/");
            okhttp3.z request = new okhttp3.z(requestBuilder);
            okhttp3.e0 response = new okhttp3.internal.connection.m(noRedirectClient, request, false).e();
            try {
                int code = response.y;
                if (300 <= code && code < 400) {
                    location = response.A.b("Location");
                } else {
                    location = null;
                }
            } catch (Throwable t) {
                com.google.firebase.b.c(response, t);
                throw t;
            }
            response.close();
        } catch (Exception e) {
            location = null;
        }
        List result = kotlin.collections.u.e;
        if (location != null && kotlin.text.k.T(location, "south.php", false)) {
            String page = provider.fetchPageBody(location, "https://www.2embed.online/");
            List servers = result;
            if (page != null) {
                kotlin.text.g encryptedMatch = androidx.compose.runtime.snapshots.t.n(0, "data-encrypted=\"([^\"]+)\"", page, page);
                if (encryptedMatch != null) {
                    String encrypted = (String) ((kotlin.collections.b0) encryptedMatch.a()).get(1);
                    try {
                        com.google.firebase.crashlytics.internal.c formBuilder = new com.google.firebase.crashlytics.internal.c(12);
                        formBuilder.j("action", "decrypt");
                        formBuilder.j("encrypted", encrypted);
                        okhttp3.o formBody = new okhttp3.o((ArrayList) formBuilder.w, (ArrayList) formBuilder.x);
                        androidx.compose.runtime.internal.c requestBuilder = new androidx.compose.runtime.internal.c(12);
                        requestBuilder.L(location);
                        requestBuilder.E("POST", formBody);
                        requestBuilder.C("User-Agent",
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
                        requestBuilder.C("Referer", location);
                        requestBuilder.C("Content-Type", "application/x-www-form-urlencoded");
                        okhttp3.z request = new okhttp3.z(requestBuilder);
                        okhttp3.e0 response = new okhttp3.internal.connection.m(client, request, false).e();
                        if (response.L) {
                            com.google.gson.e gson = new com.google.gson.e();
                            okhttp3.h0 responseBody = response.B;
                            com.google.gson.j json = (com.google.gson.j) gson.b(responseBody != null ? responseBody.E() : null,
                                    new com.google.gson.reflect.a<>(com.google.gson.j.class));
                            if (json != null) {
                                com.google.gson.g success = json.i("success");
                                if (success != null && success.b()) {
                                    com.google.gson.g decryptedElement = json.i("decrypted");
                                    if (decryptedElement != null) {
                                        String decrypted = decryptedElement.h();
                                        if (decrypted != null) {
                                            Pattern pattern = Pattern.compile("const\\s+servers\\s*=\\s*(\\[[\\s\\S]*?\\]);");
                                            Matcher matcher = pattern.matcher(decrypted);
                                            kotlin.text.g serversMatch = androidx.room.s.b(matcher, 0, decrypted);
                                            if (serversMatch != null) {
                                                servers = kotlin.sequences.j.C(kotlin.sequences.j.B(kotlin.text.i.c(new kotlin.text.i("\\{\\s*name\\s*:\\s*\"([^\"]*?)\"\\s*,\\s*url\\s*:\\s*\"([^\"]*?)\""),
                                                        (CharSequence) ((kotlin.collections.b0) serversMatch.a()).get(1)),
                                                        new androidx.room.a0(15)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // a failed decrypt request yields no servers
                    }
                }
            }
            if (!servers.isEmpty()) {
                ArrayList streams = new ArrayList<>();
                result = streams;
                for (ServerLink server : (List<ServerLink>) servers) {
                    String serverUrl = server.url;
                    ChqStream stream;
                    if (!kotlin.text.k.T(serverUrl, "south_core", false) && !kotlin.text.k.T(serverUrl, ".m3u8", false)) {
                        stream = null;
                    } else {
                        stream = new ChqStream(androidx.room.b0.e("2Embed - ", embed.host, " / ", server.name), serverUrl, "Auto", "hls",
                                "hls", null,
                                kotlin.collections.a0.G(new kotlin.k("Referer", "https://usa.2embed.online/"),
                                new kotlin.k("Origin", "https://usa.2embed.online"),
                                new kotlin.k("User-Agent",
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")),
                                null, null, null, null, 1920, null);
                    }
                    if (stream != null) {
                        streams.add(stream);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String mediaType, Integer season, Integer episode, kotlin.coroutines.d continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.foundation.relocation.g(mediaType, tmdbId, season, episode, this, null, 3), continuation);
    }

    /** Returns the body of a successful GET request, or null on any failure. */
    public final String fetchPageBody(String url, String referer) {
        try {
            androidx.compose.runtime.internal.c requestBuilder = new androidx.compose.runtime.internal.c(12);
            requestBuilder.L(url);
            requestBuilder.C("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
            requestBuilder.C("Referer", referer);
            okhttp3.z request = new okhttp3.z(requestBuilder);
            okhttp3.x client = this.client;
            okhttp3.e0 response = new okhttp3.internal.connection.m(client, request, false).e();
            String body;
            try {
                if (response.L) {
                    okhttp3.h0 responseBody = response.B;
                    if (responseBody != null) {
                        body = responseBody.E();
                    } else {
                        body = null;
                    }
                } else {
                    body = null;
                }
            } catch (Throwable t) {
                com.google.firebase.b.c(response, t);
                throw t;
            }
            response.close();
            return body;
        } catch (Exception e) {
            return null;
        }
    }
}
