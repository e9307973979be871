package androidx.room

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import com.app.mlounge.data.providers.ServerLink

/**
 * Merged one-argument lambda; [kind] picks the body. 14 and 15 map a regex match (the text of a
 * packed call's argument; a 2Embed server), 19 to 29 set the type and default of a destination's
 * argument.
 */
class a0(val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        if (kind == 14 || kind == 15) {
            val match = value as MatchResult
            return if (kind == 14) {
                // The quoted string, in double or single quotes, or else the bare number.
                match.groups[1]?.value ?: match.groups[2]?.value ?: match.groups[3]?.value ?: ""
            } else {
                ServerLink(match.groupValues[1], match.groupValues[2])
            }
        }
        val argument = value as NavArgumentBuilder
        when (kind) {
            19, 20, 28 -> argument.type = NavType.StringType
            26, 27 -> {
                argument.type = NavType.IntType
                argument.defaultValue = 0
            }
            29 -> argument.type = NavType.IntType
            else -> {
                argument.type = NavType.StringType
                argument.defaultValue = ""
            }
        }
        return Unit
    }
}
