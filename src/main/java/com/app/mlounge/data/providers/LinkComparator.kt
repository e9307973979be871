package com.app.mlounge.data.providers

/** Orders SID links (type 2) with Google Drive ones first, the rest in page order. */
class LinkComparator(val type: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int =
        ComparisonUtils.compareValues((second as SidLink).isGoogleDrive, (first as SidLink).isGoogleDrive)
}
