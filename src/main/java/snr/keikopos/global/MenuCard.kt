/*
 * Draws a clickable menu tile and switches its layout by column count. Both layouts reuse two
 * private helpers: MenuIcon draws the tinted icon square and MenuText draws the title, the
 * description and the tag chips. The accent colour tints the icon background, the chip backgrounds
 * and the chip text. The whole card runs onClick.
 */
package snr.keikopos.global

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Clickable menu tile with an icon, title, description and tags in the [accent] colour. With
 * [columns] = 1 the icon sits above the text; with more, beside it.
 */
@Composable
fun MenuCard(
    title: String,
    description: String,
    icon: DrawableResource,
    tags: List<String>,
    accent: Color,
    columns: Int,
    onClick: () -> Unit,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // Only exactly 1 gives the stacked layout; 2, 3, and also 0 or negative counts, put the
        // icon beside the text.
        if (columns == 1) {
            Column(Modifier.padding(12.dp)) {
                MenuIcon(icon, title, accent)
                Spacer(Modifier.height(8.dp))
                MenuText(title, description, tags, accent)
            }
        } else {
            // The row centres the icon vertically against the whole text block.
            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                MenuIcon(icon, title, accent)
                Spacer(Modifier.width(12.dp))
                // MenuText emits its parts with no container of its own, so this Column stacks
                // them; in the stacked branch, the outer Column does the same.
                Column { MenuText(title, description, tags, accent) }
            }
        }
    }
}

@Composable
private fun MenuIcon(icon: DrawableResource, title: String, accent: Color) {
    Box(contentAlignment = Alignment.Center) {
        // A 44 dp square at 15% accent opacity sits behind the 28 dp image, and the Box centres
        // both.
        Surface(shape = RoundedCornerShape(10.dp), color = accent.copy(alpha = 0.15f), modifier = Modifier.size(44.dp)) {}
        // The title doubles as the image's content description.
        Image(painterResource(icon), contentDescription = title, modifier = Modifier.size(28.dp))
    }
}

@Composable
private fun MenuText(title: String, description: String, tags: List<String>, accent: Color) {
    Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    // The description is cut to two lines with an ellipsis, so tiles keep a similar height.
    Text(
        description,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
    // An empty tag list skips both the spacer and the row, leaving no gap below the description.
    if (tags.isNotEmpty()) {
        Spacer(Modifier.height(6.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            tags.forEach { tag ->
                Surface(shape = RoundedCornerShape(6.dp), color = accent.copy(alpha = 0.15f)) {
                    Text(
                        tag,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = accent,
                    )
                }
            }
        }
    }
}
