/*
 * Immutable value for one embed server entry: host name, numeric host id and link, as built by
 * TwoEmbedProvider.parseEmbeds. Equality, hashing and toString cover all three fields, so two
 * entries with equal fields behave as one in hash-based sets and maps.
 */
package com.app.mlounge.data.providers;

public final class ServerEmbed {
    public final String host;
    public final int hostId;
    public final String link;

    public ServerEmbed(int hostId, String host, String link) {
        this.host = host;
        this.hostId = hostId;
        this.link = link;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ServerEmbed) {
                ServerEmbed serverEmbed = (ServerEmbed) other;
                if (host.equals(serverEmbed.host) && hostId == serverEmbed.hostId && link.equals(serverEmbed.link)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (host * 31 + hostId) * 31 + link. Both host and link must be non-null,
        // because hashCode and equals call methods on them.
        int hostHash = host.hashCode() * 31;
        int combined = (hostHash + Integer.hashCode(this.hostId)) * 31;
        return link.hashCode() + combined;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ServerEmbed(host=")
                .append(host).append(", hostId=").append(hostId).append(", link=").append(link).append(")").toString();
    }
}
