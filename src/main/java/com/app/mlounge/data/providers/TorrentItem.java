package com.app.mlounge.data.providers;

/**
 * Value holder for one torrent. All five fields take part in equality, and the reference fields
 * must be non-null or equals and hashCode throw.
 */
public final class TorrentItem {
    public final String infoHash;
    public final String quality;
    public final int seeders;
    public final String size;
    public final String title;

    /**
     * The constructor takes seeders first, which is not the field order that toString prints.
     */
    public TorrentItem(int seeders, String title, String infoHash, String size, String quality) {
        this.title = title;
        this.infoHash = infoHash;
        this.seeders = seeders;
        this.size = size;
        this.quality = quality;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TorrentItem)) {
            return false;
        }
        TorrentItem torrentItem = (TorrentItem) obj;
        // Any field that differs, including the seeder count, makes two items unequal.
        return this.title.equals(torrentItem.title) && this.infoHash.equals(torrentItem.infoHash) && this.seeders == torrentItem.seeders && this.size.equals(torrentItem.size) && this.quality.equals(torrentItem.quality);
    }

    @Override
    public final int hashCode() {
        // Combines the fields with a multiplier of 31 in the order title, infoHash, seeders, size,
        // quality, which keeps it consistent with equals.
        return this.quality.hashCode() + (this.size.hashCode() + (Integer.hashCode(this.seeders) + (this.infoHash.hashCode() + this.title.hashCode() * 31) * 31) * 31) * 31;
    }

    @Override
    public final String toString() {
        String title = this.title;
        String infoHash = this.infoHash;
        StringBuilder sb = new StringBuilder("TorrentItem(title=").append(title).append(", infoHash=").append(infoHash).append(", seeders=");
        sb.append(this.seeders);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", quality=");
        return sb.append(this.quality).append(")").toString();
    }
}
