/*
 * Sorts UhdmoviesEntry objects by the score UhdMoviesProvider.matchScore gives each entry's name,
 * with the provider, media type and season fixed at construction. Only for "tv" is the stored
 * season passed to the scorer; any other media type passes null, so the entry is scored on its
 * name alone.
 */
package com.app.mlounge.data.providers;

import java.util.Comparator;

/** Orders entries by match score, highest first; the season only counts for "tv". */
public final class MediaTypeComparator implements Comparator {
    public final UhdMoviesProvider provider;
    public final String mediaType;
    public final Integer season;

    public MediaTypeComparator(UhdMoviesProvider provider, String mediaType, Integer season) {
        this.provider = provider;
        this.mediaType = mediaType;
        this.season = season;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The second entry is scored before the first, which reverses the order: an entry scoring
        // 7 sorts ahead of one scoring 3. mediaType must be non-null, since equals is called on
        // it.
        String secondName = ((UhdmoviesEntry) second).name;
        String mediaType = this.mediaType;
        boolean isTv = mediaType.equals("tv");
        Integer season = this.season;
        Integer secondSeason = isTv ? season : null;
        UhdMoviesProvider provider = this.provider;
        return ComparisonUtils.compareValues(UhdMoviesProvider.matchScore(provider, secondName, secondSeason),
                UhdMoviesProvider.matchScore(provider, ((UhdmoviesEntry) first).name, mediaType.equals("tv") ? season : null));
    }
}
