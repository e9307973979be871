package com.app.mlounge.data.providers;

import com.app.mlounge.data.remote.model.ChqStream;
import com.app.mlounge.util.AppLogger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Resolves a TMDB id to HLS streams in three hops: getsuperembed gives a play URL, the play page
 * gives a token, and the token gives the server list. Each server's frame page is then scraped for
 * a stream URL.
 */
public final class MultiEmbedProvider implements StreamProvider {

    public final okhttp3.OkHttpClient client;

    public MultiEmbedProvider(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String type, Integer season, Integer episode, kotlin.coroutines.Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.foundation.relocation.g(this, tmdbId, type, season, episode, null, 1), continuation);
    }

    /**
     * GET with browser-like headers. Returns the body, or null when response.isSuccessful() is false, when
     * there is no body, or when anything throws. Callers treat all of these alike as a missing
     * page.
     */
    public final String fetchPage(String url) {
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Mobile Safari/537.36");
            requestBuilder.header("Referer", "https://streamingnow.mov/");
            requestBuilder.header("X-Requested-With", "XMLHttpRequest");
            okhttp3.Request request = requestBuilder.build();
            okhttp3.Response response = this.client.newCall(request).execute();
            String body;
            try {
                if (response.isSuccessful()) {
                    okhttp3.ResponseBody responseBody = response.body();
                    body = responseBody != null ? responseBody.string() : null;
                } else {
                    body = null;
                }
            } catch (Throwable t) {
                // close the response, keeping the failure as the primary error
                kotlin.io.CloseableKt.closeFinally(response, t);
                throw t;
            }
            response.close();
            return body;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same contract as fetchPage, but a POST of the given form. Its Referer is multiembed.mov
     * rather than streamingnow.mov.
     */
    public final String postForm(String url, okhttp3.FormBody formBody) {
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(url);
            requestBuilder.method("POST", formBody);
            requestBuilder.header("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Mobile Safari/537.36");
            requestBuilder.header("Referer", "https://multiembed.mov/");
            requestBuilder.header("X-Requested-With", "XMLHttpRequest");
            okhttp3.Request request = requestBuilder.build();
            okhttp3.Response response = this.client.newCall(request).execute();
            String body;
            try {
                if (response.isSuccessful()) {
                    okhttp3.ResponseBody responseBody = response.body();
                    body = responseBody != null ? responseBody.string() : null;
                } else {
                    body = null;
                }
            } catch (Throwable t) {
                // close the response, keeping the failure as the primary error
                kotlin.io.CloseableKt.closeFinally(response, t);
                throw t;
            }
            response.close();
            return body;
        } catch (Exception e) {
            return null;
        }
    }

    // Player config keys that may carry the stream URL
    public static final List streamPatterns = kotlin.collections.CollectionsKt.listOf(new kotlin.text.Regex[]{
            new kotlin.text.Regex("file\\s*:\\s*\"(https?://[^\"]+)\""),
            new kotlin.text.Regex("file\\s*:\\s*'(https?://[^']+)'"),
            new kotlin.text.Regex("source\\s*:\\s*\"(https?://[^\"]+)\""),
            new kotlin.text.Regex("source\\s*:\\s*'(https?://[^']+)'"),
            new kotlin.text.Regex("src\\s*:\\s*\"(https?://[^\"]+)\""),
            new kotlin.text.Regex("src\\s*:\\s*'(https?://[^']+)'"),
            new kotlin.text.Regex("hls\\s*:\\s*\"(https?://[^\"]+)\""),
            new kotlin.text.Regex("hlsUrl\\s*:\\s*\"(https?://[^\"]+)\""),
            new kotlin.text.Regex("playlistUrl\\s*:\\s*\"(https?://[^\"]+)\""),
            new kotlin.text.Regex("videoUrl\\s*:\\s*\"(https?://[^\"]+)\""),
            new kotlin.text.Regex("streamUrl\\s*:\\s*\"(https?://[^\"]+)\"")
    });

    // Stream URLs that contain a raw IP address are skipped
    public static final kotlin.text.Regex ipPattern = new kotlin.text.Regex("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");

    /**
     * Visits the servers in list order and returns at most one stream per server. A stream whose
     * URL an earlier server already produced is dropped, so the output order follows the server
     * order. Any exception for one server is swallowed, and the loop carries on with the next.
     */
    public static final ArrayList collectStreams(MultiEmbedProvider provider, String token, ArrayList servers) {
        ArrayList streams = new ArrayList();
        Set<String> seenUrls = new LinkedHashSet();
        for (Object item : servers) {
            EmbedServer server = (EmbedServer) item;
            try {
                StringBuilder serverPageUrl = new StringBuilder("https://streamingnow.mov/playvideo.php?video_id=");
                serverPageUrl.append(server.videoId);
                serverPageUrl.append("&server_id=");
                serverPageUrl.append(server.serverId);
                serverPageUrl.append("&token=");
                serverPageUrl.append(token);
                serverPageUrl.append("&init=1");
                String page = provider.fetchPage(serverPageUrl.toString());
                if (page != null) {
                    // A rate-limit page is only logged. The server adds no stream, and there is no
                    // retry.
                    if (kotlin.text.StringsKt.contains(page, "too many requests", false)) {
                        StringBuilder message = new StringBuilder("Rate-limited for ");
                        message.append(server.name);
                        AppLogger.d("MultiEmbed", message.toString());
                    } else {
                        org.jsoup.nodes.Element document = org.jsoup.Jsoup.parse(page);
                        // Frames carrying the "show" class are preferred. The first one that has a
                        // src attribute wins.
                        ArrayList shownFrames = document.select("iframe.source-frame.show");
                        int size = shownFrames.size();
                        int i = 0;
                        String frameUrl = "";
                        while (true) {
                            // Running off the end leaves frameUrl empty, which sends control into
                            // the fallback search below.
                            if (i >= size) {
                                frameUrl = "";
                                break;
                            }
                            Object element = shownFrames.get(i);
                            i++;
                            org.jsoup.nodes.Element frame = (org.jsoup.nodes.Element) element;
                            if (frame.hasAttr("src")) {
                                frameUrl = frame.attr("src");
                                break;
                            }
                        }
                        if (kotlin.text.StringsKt.isBlank(frameUrl)) {
                            // fall back to any source frame, shown or not
                            String fallbackUrl = "";
                            ArrayList frames = document.select("iframe.source-frame");
                            int frameCount = frames.size();
                            int j = 0;
                            while (j < frameCount) {
                                Object element = frames.get(j);
                                j++;
                                org.jsoup.nodes.Element frame = (org.jsoup.nodes.Element) element;
                                if (frame.hasAttr("src")) {
                                    fallbackUrl = frame.attr("src");
                                    break;
                                }
                            }
                            frameUrl = fallbackUrl;
                        }
                        // With no src found in either pass, the frame page is never fetched.
                        String sourceUrl = kotlin.text.StringsKt.isBlank(frameUrl) ? null : frameUrl;
                        if (sourceUrl != null) {
                            String framePage = provider.fetchPage(sourceUrl);
                            if (framePage != null) {
                                // The packed player script is tried first. Only when it yields
                                // nothing are streamPatterns tried, in list order, and the first
                                // pattern that matches decides the result.
                                String streamUrl = extractPackedUrl(framePage);
                                if (streamUrl == null) {
                                    Iterator it = streamPatterns.iterator();
                                    while (true) {
                                        if (!it.hasNext()) {
                                            streamUrl = null;
                                            break;
                                        }
                                        kotlin.text.MatchResult match = ((kotlin.text.Regex) it.next()).find(framePage, 0);
                                        if (match != null) {
                                            String matched = match.getGroupValues().get(1);
                                            Pattern srcPattern = Pattern.compile("src=([^&]+)");
                                            kotlin.text.MatchResult srcMatch = new kotlin.text.Regex(srcPattern).find(matched, 0);
                                            if (srcMatch != null) {
                                                try {
                                                    streamUrl = URLDecoder.decode(srcMatch.getGroupValues().get(1), "UTF-8");
                                                    break;
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            streamUrl = matched;
                                            break;
                                        }
                                    }
                                }
                                // The dedup set is updated only for URLs that pass both filters.
                                if (streamUrl != null && !seenUrls.contains(streamUrl) && !ipPattern.containsMatchIn(streamUrl)) {
                                    seenUrls.add(streamUrl);
                                    AppLogger.d("MultiEmbed", "Stream found: " + server.name);
                                    // Playback must send the same Referer and User-Agent as the
                                    // scraper, so they travel with each stream.
                                    streams.add(new ChqStream(
                                            "MultiEmbed - " + server.name,
                                            streamUrl,
                                            "Auto",
                                            "hls",
                                            "hls",
                                            null,
                                            kotlin.collections.MapsKt.mapOf(
                                                    new kotlin.Pair("Referer", "https://multiembed.mov/"),
                                                    new kotlin.Pair("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Mobile Safari/537.36")
                                            )
                                    ));
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return streams;
    }

    /**
     * Any failing hop returns null: no play URL, no play page, no token, or no server page. An
     * empty server list is still returned as a result. Only servers whose text contains
     * "vipstream", compared case-insensitively, are kept.
     */
    public static final EmbedResult fetchEmbedResult(MultiEmbedProvider provider, String tmdbId, String type, Integer season, Integer episode) {
        String playUrl;
        String embedUrl;
        if (type.equals("tv")) {
            // A missing season or episode falls back to 1. For example, season null with episode 3
            // requests s=1&e=3.
            int seasonNumber = season != null ? season.intValue() : 1;
            int episodeNumber = episode != null ? episode.intValue() : 1;
            embedUrl = "https://getsuperembed.link/?video_id=" + tmdbId + "&tmdb=1&s=" + seasonNumber + "&e=" + episodeNumber;
        } else {
            embedUrl = "https://getsuperembed.link/?video_id=" + tmdbId + "&tmdb=1";
        }
        try {
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(embedUrl);
            requestBuilder.header("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/137.0.0.0 Mobile Safari/537.36");
            okhttp3.Request request = requestBuilder.build();
            // redirects are not followed so the Location header can be read
            okhttp3.OkHttpClient.Builder clientBuilder = provider.client.newBuilder();
            clientBuilder.followRedirects(false);
            clientBuilder.followSslRedirects(false);
            okhttp3.Response response = clientBuilder.build().newCall(request).execute();
            String location;
            try {
                location = response.header("Location");
                if (location == null) {
                    okhttp3.ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        if (body != null) {
                            location = kotlin.text.StringsKt.trim((CharSequence) body).toString();
                            if (location == null || !kotlin.text.StringsKt.startsWith(location, "https://", false)) {
                                location = null;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // close the response, keeping the failure as the primary error
                kotlin.io.CloseableKt.closeFinally(response, t);
                throw t;
            }
            response.close();
            playUrl = location;
        } catch (Exception e) {
            playUrl = null;
        }
        if (playUrl == null) {
            AppLogger.e("MultiEmbed", "No play URL from getsuperembed");
            return null;
        }
        AppLogger.d("MultiEmbed", "Play URL: " + kotlin.text.StringsKt.take(playUrl, 80) + "...");
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        formBuilder.add("button-click", "ZEhKMVpTLVF0LVBTLVF0LVAtMGs1TFMtUXpPREF0TC0wLVYzTi0wVS1RTi0wQTFORGN6TmprLTU=");
        formBuilder.add("button-referer", "");
        String playPage = provider.postForm(playUrl, formBuilder.build());
        if (playPage == null) {
            return null;
        }
        // The token is the first quoted argument of load_sources(...). The lazy group stops at the
        // first closing quote-paren, so load_sources("abc123") gives abc123.
        kotlin.text.MatchResult tokenMatch = new kotlin.text.Regex("load_sources\\(\"(.*?)\"\\)").find(playPage, 0);
        if (tokenMatch == null) {
            AppLogger.e("MultiEmbed", "Token not found in response");
            return null;
        }
        String token = tokenMatch.getGroupValues().get(1);
        okhttp3.FormBody.Builder tokenForm = new okhttp3.FormBody.Builder();
        // The name and the value are encoded with the same reserved-character set, so the token
        // reaches response.php as a single form field.
        tokenForm.add("token", token);
        String serverPage = provider.postForm("https://streamingnow.mov/response.php", tokenForm.build());
        if (serverPage == null) {
            return null;
        }
        // Only li elements carrying both data attributes are selected. Blank values are skipped as
        // well, just below.
        Iterator it = org.jsoup.Jsoup.parse(serverPage).select("li[data-id][data-server]").iterator();
        ArrayList servers = new ArrayList();
        while (it.hasNext()) {
            org.jsoup.nodes.Element item = (org.jsoup.nodes.Element) it.next();
            String videoId = item.attr("data-id");
            String serverId = item.attr("data-server");
            if (!kotlin.text.StringsKt.isBlank(videoId) && !kotlin.text.StringsKt.isBlank(serverId)) {
                String text = item.text();
                // Locale.ROOT keeps the "vipstream" match independent of the device language, for
                // example under Turkish dotted and dotless i rules.
                String lowerCase = text.toLowerCase(Locale.ROOT);
                if (kotlin.text.StringsKt.contains(lowerCase, "vipstream", false)) {
                    String label = item.text();
                    servers.add(new EmbedServer(
                            videoId,
                            serverId,
                            kotlin.text.StringsKt.trim((CharSequence) (String) kotlin.collections.CollectionsKt.first(kotlin.text.StringsKt.lines(kotlin.text.StringsKt.trim((CharSequence) label).toString()))).toString()
                    ));
                }
            }
        }
        return new EmbedResult(token, servers);
    }

    // Decodes the payload of a packed player script: each chunk is a number written in the given base
    // using the given charset, and the character code is shifted back by the offset.
    public static String decodePacked(String payload, String charset, String prefix, int offset, int base) {
        StringBuilder decoded = new StringBuilder(prefix);
        int index = 0;
        while (index < payload.length()) {
            StringBuilder chunkBuilder = new StringBuilder();
            // The character at position base in the charset separates chunks. A charset no longer
            // than base throws here; extractPackedUrl catches that and returns null.
            while (index < payload.length() && payload.charAt(index) != charset.charAt(base)) {
                chunkBuilder.append(payload.charAt(index));
                index++;
            }
            int nextIndex = index + 1;
            String chunk = chunkBuilder.toString();
            int length = charset.length();
            int charIndex = 0;
            // Each charset character is swapped for its index, in charset order. If the charset
            // itself contains digits, a later swap can rewrite digits that an earlier swap
            // produced.
            while (charIndex < length) {
                charIndex++;
                chunk = kotlin.text.StringsKt.replace(chunk, String.valueOf(charset.charAt(charIndex - 1)), String.valueOf(charIndex - 1), false);
            }
            // Any base above 64 makes substring throw.
            String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+/".substring(0, base);
            String reversed = new StringBuilder(chunk).reverse().toString();
            long value = 0;
            int reversedLength = reversed.length();
            for (int position = 0; position < reversedLength; position++) {
                // A character outside the digit alphabet adds nothing, yet still takes up a place
                // value.
                int digit = kotlin.text.StringsKt.indexOf(digits, reversed.charAt(position), 0, false);
                if (digit >= 0) {
                    // Worked example: chunk "21" in base 5 reverses to "12", giving 1*1 + 2*5 =
                    // 11. A long chunk can overflow the long value.
                    value += digit * ((long) Math.pow(base, position));
                }
            }
            StringBuilder decimalBuilder = new StringBuilder();
            while (value > 0) {
                decimalBuilder.insert(0, "0123456789".charAt((int) (value % 10)));
                value /= 10;
            }
            String decimal = decimalBuilder.toString();
            // A value of zero would leave the string empty, so it is written as "0" and still
            // parses.
            if (decimal.length() == 0) {
                decimal = "0";
            }
            Integer code = kotlin.text.StringsKt.toIntOrNull(decimal, 10);
            if (code != null) {
                // A chunk whose value does not parse to an int is dropped. Otherwise the offset is
                // subtracted, so value 104 with offset 3 yields 'e' (101).
                decoded.append((char) (code.intValue() - offset));
            }
            // Skips past the separator character.
            index = nextIndex;
        }
        try {
            // The whole result is URL-decoded, which also turns '+' into a space. If decoding
            // fails, the raw text is returned.
            return URLDecoder.decode(decoded.toString(), "UTF-8");
        } catch (Exception e) {
            return decoded.toString();
        }
    }

    /**
     * Finds a self-invoking function call and splits its arguments into quoted strings or bare
     * integers. At least six are required. Argument 0 is the payload, 2 the charset, 3 the offset,
     * 4 the base and 5 the prefix. Any failure returns null.
     */
    public static String extractPackedUrl(String page) {
        kotlin.text.MatchResult packedMatch = new kotlin.text.Regex("\\(\\s*function\\s*\\([^)]*\\)\\s*\\{[\\s\\S]*?\\}\\s*\\(\\s*(.*?)\\s*\\)\\s*\\)").find(page, 0);
        if (packedMatch == null) {
            return null;
        }
        try {
            kotlin.sequences.Sequence argumentMatches = new kotlin.text.Regex("\"([^\"]*)\"|'([^']*)'|(\\d+)").findAll(packedMatch.getGroupValues().get(1), 0);
            androidx.room.a0 argumentMapper = new androidx.room.a0(14);
            List arguments = kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.map(argumentMatches, argumentMapper));
            if (arguments.size() < 6) {
                return null;
            }
            String payload = (String) arguments.get(0);
            String charset = (String) arguments.get(2);
            int offset = Integer.parseInt((String) arguments.get(3));
            int base = Integer.parseInt((String) arguments.get(4));
            String decoded = decodePacked(payload, charset, (String) (5 < arguments.size() ? arguments.get(5) : ""), offset, base);
            // Only the compact form file:"http..." is searched, with no spaces around the colon.
            Pattern filePattern = Pattern.compile("file:\"(https?://[^\"]+)\"");
            kotlin.text.MatchResult fileMatch = new kotlin.text.Regex(filePattern).find(decoded, 0);
            if (fileMatch != null) {
                return fileMatch.getGroupValues().get(1);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
