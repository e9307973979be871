/*
 * Turns a torrent RSS feed into TorrentItem records and runs a stream lookup on the IO dispatcher.
 * parseFeed scans each item block with regular expressions, strips CDATA markers and reads the
 * title, description and link text. The info hash comes from the link's last path segment or,
 * failing that, a "Hash:" line in the description. Seeds and size are read from the description
 * and quality is inferred from the title. Each item that keeps a title and hash is appended in
 * feed order.
 */
package com.app.mlounge.data.providers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public final class TorrentRssProvider implements StreamProvider {
    public final okhttp3.OkHttpClient client;
    public final ProviderSource source;

    public TorrentRssProvider(okhttp3.OkHttpClient client, ProviderSource source) {
        this.client = client;
        this.source = source;
    }

    /**
     * Parses the RSS items of a torrent feed. Items without a 40-character info hash,
     * taken from the link or from the description, are skipped.
     */
    public static final ArrayList parseFeed(TorrentRssProvider provider, String xml) {
        ArrayList torrents = new ArrayList<>();
        // The lazy match captures each item pair separately, and [\s\S] lets the body span
        // newlines. An item with no closing tag is not matched at all.
        kotlin.sequences.Sequence items = new kotlin.text.Regex("<item>([\\s\\S]*?)</item>").findAll(xml, 0);
        java.util.Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            String item = ((kotlin.text.MatchResult) iterator.next()).getGroupValues().get(1);
            Pattern titlePattern = Pattern.compile("<title>([\\s\\S]*?)</title>");
            kotlin.text.MatchResult titleMatch = new kotlin.text.Regex(titlePattern).find(item, 0);
            // An item without a title element is skipped before any other field is read.
            if (titleMatch != null) {
                String rawTitle = titleMatch.getGroupValues().get(1);
                if (rawTitle != null) {
                    Pattern cdataPattern = Pattern.compile("<!\\[CDATA\\[|]]>");
                    // CDATA open and close markers are removed wherever they occur. Only &amp; is
                    // then decoded, so other entities stay as written; "<![CDATA[Tom &amp;
                    // Jerry]]>" becomes "Tom & Jerry".
                    String strippedTitle = cdataPattern.matcher(rawTitle).replaceAll("");
                    String title = kotlin.text.StringsKt.trim((CharSequence) kotlin.text.StringsKt.replace(strippedTitle, "&amp;", "&", false)).toString();
                    if (title != null) {
                        // A missing description becomes the empty string, so the hash, seeds and
                        // size searches below find nothing and fall back to their defaults.
                        kotlin.text.MatchResult descriptionMatch = new kotlin.text.Regex("<description>([\\s\\S]*?)</description>").find(item, 0);
                        String description;
                        if (descriptionMatch != null) {
                            String rawDescription = descriptionMatch.getGroupValues().get(1);
                            if (rawDescription != null) {
                                Pattern descriptionCdataPattern = Pattern.compile("<!\\[CDATA\\[|]]>");
                                String strippedDescription = descriptionCdataPattern.matcher(rawDescription).replaceAll("");
                                description = kotlin.text.StringsKt.trim((CharSequence) strippedDescription).toString();
                                if (description == null) {
                                    description = "";
                                }
                            } else {
                                description = "";
                            }
                        } else {
                            description = "";
                        }
                        kotlin.text.MatchResult linkMatch = new kotlin.text.Regex("<link>([\\s\\S]*?)</link>").find(item, 0);
                        String rawLink;
                        String link;
                        if (linkMatch == null || (rawLink = linkMatch.getGroupValues().get(1)) == null
                                || (link = kotlin.text.StringsKt.trim((CharSequence) rawLink).toString()) == null) {
                            link = "";
                        }
                        // substringAfterLast returns the whole link when it has no slash. A link
                        // ending in "/" followed by 40 hex digits yields exactly those 40
                        // characters.
                        String lastSegment = kotlin.text.StringsKt.substringAfterLast(link, "/", link);
                        Pattern linkHashPattern = Pattern.compile("[a-fA-F0-9]{40}");
                        // matches() requires the whole segment to be 40 hex digits. A segment with
                        // a query string or a file extension fails here and falls back to the
                        // description.
                        boolean matches = linkHashPattern.matcher(lastSegment).matches();
                        String hash = null;
                        if (!matches) {
                            lastSegment = null;
                        }
                        if (lastSegment == null) {
                            // The search is case-insensitive, so "hash:" also matches, and only
                            // the first occurrence is used. With no hash from either source,
                            // continue drops the item.
                            Pattern descriptionHashPattern = Pattern.compile("Hash:\\s*([a-fA-F0-9]{40})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                            kotlin.text.MatchResult hashMatch = new kotlin.text.Regex(descriptionHashPattern).find(description, 0);
                            if (hashMatch != null) {
                                hash = hashMatch.getGroupValues().get(1);
                            }
                            if (hash == null) {
                                continue;
                            }
                        } else {
                            hash = lastSegment;
                        }
                        // Seeds default to 0 when absent, and also when the digits overflow int,
                        // because toIntOrNull returns null in that case.
                        kotlin.text.MatchResult seedsMatch = new kotlin.text.Regex("Seeds:\\s*(\\d+)").find(description, 0);
                        String seedsText;
                        Integer parsedSeeds;
                        int seeds;
                        if (seedsMatch != null && (seedsText = seedsMatch.getGroupValues().get(1)) != null
                                && (parsedSeeds = kotlin.text.StringsKt.toIntOrNull(seedsText, 10)) != null) {
                            seeds = parsedSeeds;
                        } else {
                            seeds = 0;
                        }
                        // Size is kept as text with its unit, such as "1.4 GB". A size without a
                        // K, M, G or T unit leaves it empty.
                        Pattern sizePattern = Pattern.compile("Size:\\s*([\\d.]+\\s*[KMGT]B)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                        kotlin.text.MatchResult sizeMatch = new kotlin.text.Regex(sizePattern).find(description, 0);
                        String size;
                        if (sizeMatch == null || (size = sizeMatch.getGroupValues().get(1)) == null) {
                            size = "";
                        }
                        // Locale.ROOT keeps lower-casing independent of the device locale. Checks
                        // run from highest to lowest quality, so a title naming both 2160p and
                        // 1080p is labelled 2160p, and "4K" also counts as 2160p.
                        String lowerTitle = title.toLowerCase(Locale.ROOT);
                        String quality = "2160p";
                        if (!kotlin.text.StringsKt.contains(lowerTitle, "2160p", false) && !kotlin.text.StringsKt.contains(lowerTitle, "4k", false)) {
                            quality = "1080p";
                            if (!kotlin.text.StringsKt.contains(lowerTitle, "1080p", false)) {
                                quality = "720p";
                                if (!kotlin.text.StringsKt.contains(lowerTitle, "720p", false)) {
                                    quality = "480p";
                                    if (!kotlin.text.StringsKt.contains(lowerTitle, "480p", false)) {
                                        quality = "Unknown";
                                    }
                                }
                            }
                        }
                        // The TorrentItem arguments are, in order, seeds, title, hash, size and
                        // quality.
                        torrents.add(new TorrentItem(seeds, title, hash, size, quality));
                    }
                }
            }
        }
        return torrents;
    }

    @Override
    public final Object fetchStreams(String tmdbId, String mediaType, Integer season, Integer episode, kotlin.coroutines.Continuation continuation) {
        // Moves the lookup onto Dispatchers.IO. The result comes back through the continuation.
        return BuildersKt.withContext(Dispatchers.getIO(),
                new androidx.compose.animation.core.z0(this, tmdbId, mediaType, season, episode, null, 9), continuation);
    }
}
