/*
 * Reports "landscape" only for a landscape configuration; any other orientation value counts as
 * "portrait".
 */
package orientation

import android.content.Context
import android.content.res.Configuration

object OrientationHandler {
    fun getOrientation(ctx: Context): String =
        if (ctx.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
}
