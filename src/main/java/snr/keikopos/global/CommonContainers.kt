/*
 * Shared Compose building blocks for the screens: a padded card surface, a gradient backdrop, a
 * box that shrinks narrow windows, a two-line top bar, an error banner, a confirmation dialog and
 * a sheet that adapts to the window width. Each takes its content as a slot lambda and adds only
 * shape, colour and padding around it. The dialog and the sheet each register a back handler that
 * calls the caller's onDismissRequest, so Escape closes the topmost of them. ResponsiveScaleBox
 * changes LocalDensity for everything composed inside it, so it belongs near the root of the
 * layout.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import snr.keikopos.util.BackHandler

/**
 * A 12 dp rounded surface with light tonal and shadow elevation. It lays its content out in a
 * column with 12 dp of inner padding, so callers only pass the outer modifier.
 */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        shadowElevation = 2.dp,
    ) {
        Column(Modifier.padding(12.dp), content = content)
    }
}

/** Fills the screen with a soft vertical gradient from the theme's primary container colour. */
@Composable
fun CommonGradientBackground(
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit,
) {
    // The gradient runs from primaryContainer at the top to background at the bottom. fillMaxSize
    // comes after the caller's modifier, so the box fills whatever space that modifier leaves.
    val colors = MaterialTheme.colorScheme
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(colors.primaryContainer, colors.background))),
        contentAlignment = contentAlignment,
        content = content,
    )
}

// Below this width, ResponsiveScaleBox shrinks the content instead of letting it overflow.
private val MinDesignWidth = 360.dp

/** Scales its content down on windows narrower than 360 dp, so the layout keeps its proportions. */
@Composable
fun ResponsiveScaleBox(content: @Composable () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // Dividing Dp by Dp gives a Float ratio. For example, a 300 dp wide window gives 300 / 360
        // ≈ 0.833, and any window 360 dp or wider keeps 1f.
        val scale = if (maxWidth < MinDesignWidth) maxWidth / MinDesignWidth else 1f
        // Only the density is scaled, but sp sizes convert through density too, so text shrinks
        // with the layout. For example, a 300 dp window at ratio 0.833 measures as 360 dp to the
        // content inside.
        CompositionLocalProvider(LocalDensity provides Density(density.density * scale, density.fontScale)) {
            Box(Modifier.fillMaxSize()) { content() }
        }
    }
}

/**
 * Bold title with a smaller, muted subtitle beneath it; the back arrow calls onBack, and actions
 * default to an empty slot.
 */
@Composable
fun CommonTopAppBar(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    TopAppBar(
        title = {
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                // The auto-mirrored arrow flips in right-to-left layouts.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
            }
        },
        actions = actions,
    )
}

/**
 * A full-width row in error container colours. The icon has no content description because the
 * message text carries the meaning.
 */
@Composable
fun CommonErrorBanner(message: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.ErrorOutline, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            Text(message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Confirmation dialog. [onDismiss] is the "Batal" button, [onDismissRequest] a click outside the
 * dialog or Escape.
 */
@Composable
fun CommonDialog(
    title: String,
    message: String,
    confirmText: String,
    onDismiss: () -> Unit,
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Escape goes to onDismissRequest, the same path as a click outside, so only the "Batal"
    // button reaches onDismiss.
    BackHandler { onDismissRequest() }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } },
    )
}

/**
 * A bottom sheet on narrow screens; on wide screens a centred panel [widthFraction] of the window
 * wide. Nothing is shown while [show] is false.
 */
@Composable
fun CommonResponsiveSheet(
    show: Boolean,
    onDismissRequest: () -> Unit,
    sheetState: SheetState,
    isWideScreen: Boolean,
    widthFraction: Float,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning before anything is composed also means no back handler is registered, so Escape
    // reaches the screen underneath.
    if (!show) return
    // Escape closes the sheet only, not the screen beneath it.
    BackHandler { onDismissRequest() }
    if (isWideScreen) {
        // Turning off the platform default width lets the surface size itself by
        // fillMaxWidth(widthFraction) instead of the standard dialog width.
        Dialog(onDismissRequest = onDismissRequest, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(
                modifier = Modifier.fillMaxWidth(widthFraction).padding(vertical = 24.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 2.dp,
            ) {
                Column(content = content)
            }
        }
    } else {
        // On narrow screens the caller's sheetState drives the sheet, so the caller can hide or
        // expand it; widthFraction limits its width here too.
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            sheetState = sheetState,
            modifier = Modifier.fillMaxWidth(widthFraction),
            content = content,
        )
    }
}
