/*
 * Starts the desktop program: one 1200 by 800 dp window whose content sits in a Material theme,
 * with the shared RepositorySwitcher and SessionManager provided to every screen below through the
 * two composition locals. The navigator opens on the login screen, and whenever the box content
 * runs it writes whether the window is at least 840 dp wide into AppState.wideScreen.
 */
package snr.keikopos

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.LoginMasterScreen
import snr.keikopos.global.AppState
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.dispatchBack

/**
 * Static locals with no usable default: reading either one outside the provider in main throws, so
 * any composable that uses them must sit under that provider.
 */
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("No RepositorySwitcher") }
val LocalSessionManager = staticCompositionLocalOf<SessionManager> { error("No SessionManager") }

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "KeiKo POS", state = rememberWindowState(width = 1200.dp, height = 800.dp),
        // Escape is the desktop back key: it goes to the innermost enabled BackHandler.
        onKeyEvent = { it.type == KeyEventType.KeyDown && it.key == Key.Escape && dispatchBack() }) {
        MaterialTheme {
            CompositionLocalProvider(
                LocalRepositorySwitcher provides RepositoryHelper.switcher,
                LocalSessionManager provides SessionManager.getInstance()
            ) {
                // The wide layouts follow the window's real width, so resizing reaches both branches.
                BoxWithConstraints {
                    // 840 dp is the threshold, so a window 839 dp wide counts as narrow.
                    AppState.wideScreen.value = maxWidth >= 840.dp
                    Navigator(LoginMasterScreen())
                }
            }
        }
    }
}
