/*
 * Compares two results by seed count, with the element class chosen by the integer type fixed at
 * construction. Type 0 is StreamResult, 1 TorrentItem, 2 TorrentResult, and any other value
 * TorrentEntry; elements of another class make the cast throw ClassCastException.
 */
package com.app.mlounge.data.providers;

import java.util.Comparator;

/** Orders each result type by its seed count, highest first. */
public final class ResultComparator implements Comparator {
    public final int type;

    public ResultComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Every branch passes second before first, so larger seed counts sort earlier.
        switch (type) {
            case 0:
                return ComparisonUtils.compareValues(((StreamResult) second).seeds, ((StreamResult) first).seeds);
            case 1:
                return ComparisonUtils.compareValues(((TorrentItem) second).seeders, ((TorrentItem) first).seeders);
            case 2:
                return ComparisonUtils.compareValues(((TorrentResult) second).seeds, ((TorrentResult) first).seeds);
            default:
                return ComparisonUtils.compareValues(((TorrentEntry) second).seeds, ((TorrentEntry) first).seeds);
        }
    }
}
