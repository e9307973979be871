package com.app.mlounge.data.providers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class TorrentRssProvider implements StreamProvider {
    public final okhttp3.x client;
    public final ProviderSource source;

    public TorrentRssProvider(okhttp3.x client, ProviderSource source) {
        this.client = client;
        this.source = source;
    }

    /**
     * Parses the RSS items of a torrent feed. Items without a 40-character info hash,
     * taken from the link or from the description, are skipped.
     */
    public static final ArrayList parseFeed(TorrentRssProvider provider, String xml) {
        ArrayList list = new ArrayList<>();
        kotlin.io.h items = kotlin.text.i.c(new kotlin.text.i("<item>([\\s\\S]*?)</item>", 0), xml);
        androidx.collection.m0 iterator = new androidx.collection.m0(items);
        while (iterator.hasNext()) {
            String item = (String) ((kotlin.collections.b0) ((kotlin.text.g) iterator.next()).a()).get(1);
            Pattern titlePattern = Pattern.compile("<title>([\\s\\S]*?)</title>");
            Matcher titleMatcher = titlePattern.matcher(item);
            kotlin.text.g titleMatch = androidx.room.s.b(titleMatcher, 0, item);
            if (titleMatch != null) {
                String rawTitle = (String) ((kotlin.collections.b0) titleMatch.a()).get(1);
                if (rawTitle != null) {
                    Pattern cdataPattern = Pattern.compile("<!\\[CDATA\\[|]]>");
                    String strippedTitle = cdataPattern.matcher(rawTitle).replaceAll("");
                    String title = kotlin.text.k.v0(kotlin.text.r.N(false, strippedTitle, "&amp;", "&")).toString();
                    if (title != null) {
                        kotlin.text.g descriptionMatch = androidx.compose.runtime.snapshots.t.n(0,
                                "<description>([\\s\\S]*?)</description>", item, item);
                        String description;
                        if (descriptionMatch != null) {
                            String rawDescription = (String) ((kotlin.collections.b0) descriptionMatch.a()).get(1);
                            if (rawDescription != null) {
                                Pattern descriptionCdataPattern = Pattern.compile("<!\\[CDATA\\[|]]>");
                                String strippedDescription = descriptionCdataPattern.matcher(rawDescription).replaceAll("");
                                description = kotlin.text.k.v0(strippedDescription).toString();
                                if (description == null) {
                                    description = "";
                                }
                            } else {
                                description = "";
                            }
                        } else {
                            description = "";
                        }
                        kotlin.text.g linkMatch = androidx.compose.runtime.snapshots.t.n(0, "<link>([\\s\\S]*?)</link>", item,
                                item);
                        String rawLink;
                        String link;
                        if (linkMatch == null || (rawLink = (String) ((kotlin.collections.b0) linkMatch.a()).get(1)) == null
                                || (link = kotlin.text.k.v0(rawLink).toString()) == null) {
                            link = "";
                        }
                        String lastSegment = kotlin.text.k.o0(link, "/", link);
                        Pattern linkHashPattern = Pattern.compile("[a-fA-F0-9]{40}");
                        boolean matches = linkHashPattern.matcher(lastSegment).matches();
                        String hash = null;
                        if (!matches) {
                            lastSegment = null;
                        }
                        if (lastSegment == null) {
                            Pattern descriptionHashPattern = Pattern.compile("Hash:\\s*([a-fA-F0-9]{40})", 66);
                            Matcher hashMatcher = descriptionHashPattern.matcher(description);
                            kotlin.text.g hashMatch = androidx.room.s.b(hashMatcher, 0, description);
                            if (hashMatch != null) {
                                hash = (String) ((kotlin.collections.b0) hashMatch.a()).get(1);
                            }
                            if (hash == null) {
                                continue;
                            }
                        } else {
                            hash = lastSegment;
                        }
                        kotlin.text.g seedsMatch = androidx.compose.runtime.snapshots.t.n(0, "Seeds:\\s*(\\d+)", description,
                                description);
                        String seedsText;
                        Integer parsedSeeds;
                        int seeds;
                        if (seedsMatch != null && (seedsText = (String) ((kotlin.collections.b0) seedsMatch.a()).get(1)) != null
                                && (parsedSeeds = kotlin.text.r.Q(10, seedsText)) != null) {
                            seeds = parsedSeeds;
                        } else {
                            seeds = 0;
                        }
                        Pattern sizePattern = Pattern.compile("Size:\\s*([\\d.]+\\s*[KMGT]B)", 66);
                        Matcher sizeMatcher = sizePattern.matcher(description);
                        kotlin.text.g sizeMatch = androidx.room.s.b(sizeMatcher, 0, description);
                        String size;
                        if (sizeMatch == null || (size = (String) ((kotlin.collections.b0) sizeMatch.a()).get(1)) == null) {
                            size = "";
                        }
                        String lowerTitle = title.toLowerCase(Locale.ROOT);
                        String quality = "2160p";
                        if (!kotlin.text.k.T(lowerTitle, "2160p", false) && !kotlin.text.k.T(lowerTitle, "4k", false)) {
                            quality = "1080p";
                            if (!kotlin.text.k.T(lowerTitle, "1080p", false)) {
                                quality = "720p";
                                if (!kotlin.text.k.T(lowerTitle, "720p", false)) {
                                    quality = "480p";
                                    if (!kotlin.text.k.T(lowerTitle, "480p", false)) {
                                        quality = "Unknown";
                                    }
                                }
                            }
                        }
                        list.add(new TorrentItem(seeds, title, hash, size, quality));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String mediaType, Integer season, Integer episode, kotlin.coroutines.d continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.animation.core.z0(this, tmdbId, mediaType, season, episode, null, 9), continuation);
    }
}
