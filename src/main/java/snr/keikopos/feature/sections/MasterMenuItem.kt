package snr.keikopos.feature.sections

import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource

/** One card of the master-data menu; hasAccess decides whether the card is shown. */
data class MasterMenuItem(
    val title: String,
    val description: String,
    val icon: DrawableResource,
    val badges: List<String>,
    val color: Color,
    val hasAccess: Boolean
)
