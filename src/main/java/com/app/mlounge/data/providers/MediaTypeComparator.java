package com.app.mlounge.data.providers;

import java.util.Comparator;

/** Orders entries by match score, highest first; the season only counts for "tv". */
public final class MediaTypeComparator implements Comparator {
    public final UhdmoviesProvider provider;
    public final String mediaType;
    public final Integer season;

    public MediaTypeComparator(UhdmoviesProvider provider, String mediaType, Integer season) {
        this.provider = provider;
        this.mediaType = mediaType;
        this.season = season;
    }

    @Override
    public final int compare(Object first, Object second) {
        String secondName = ((UhdmoviesEntry) second).name;
        String mediaType = this.mediaType;
        boolean isTv = mediaType.equals("tv");
        Integer season = this.season;
        Integer secondSeason = isTv ? season : null;
        UhdmoviesProvider provider = this.provider;
        return ComparisonUtils.compareValues(UhdmoviesProvider.matchScore(provider, secondName, secondSeason),
                UhdmoviesProvider.matchScore(provider, ((UhdmoviesEntry) first).name, mediaType.equals("tv") ? season : null));
    }
}
