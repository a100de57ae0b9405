package snr.keikopos.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

private class BackEntry(val onBack: () -> Unit) {
    var enabled = true
}

// Handlers in the order they entered the composition; the last one is the innermost.
private val backEntries = mutableListOf<BackEntry>()

/**
 * Runs [onBack] when the user goes back (Escape on desktop, see [dispatchBack]) while [enabled].
 * When several handlers are active, only the one composed last runs.
 */
@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentOnBack by rememberUpdatedState(onBack)
    val entry = remember { BackEntry { currentOnBack() } }
    SideEffect { entry.enabled = enabled }
    DisposableEffect(entry) {
        backEntries.add(entry)
        onDispose { backEntries.remove(entry) }
    }
}

/**
 * Gives a back press to the innermost enabled [BackHandler]. Returns false when none is enabled,
 * so the caller can let the key go on.
 */
fun dispatchBack(): Boolean {
    val entry = backEntries.lastOrNull { it.enabled } ?: return false
    entry.onBack()
    return true
}
