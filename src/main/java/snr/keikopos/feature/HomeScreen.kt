/*
 * Shows the screen after login: a top bar with the company name, a button that opens production
 * orders and a logout button, above the master-data section. Opening SPK does not push a navigator
 * screen; a remembered flag swaps the whole content for SPKScreen, and its onBack clears the flag.
 * Logout empties the session before it replaces the whole navigator stack with a new login screen,
 * so there is no way back into the home.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.produksi.SPKScreen
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonGradientBackground

/** The home after login: the master-data menu, the production orders and logout. */
class HomeScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val sessionManager = LocalSessionManager.current
        var showSpk by remember { mutableStateOf(false) }

        CommonGradientBackground {
            // showSpk is held by remember, so it resets to false if HomeScreen leaves the
            // composition.
            if (showSpk) {
                SPKScreen(onBack = { showSpk = false })
            } else {
                Column(Modifier.fillMaxSize()) {
                    // The title falls back to KeiKo POS while no company is loaded;
                    // currentPerusahaan is state-backed, so the title updates once it is set.
                    TopAppBar(
                        title = { Text(sessionManager.currentPerusahaan?.nama ?: "KeiKo POS") },
                        actions = {
                            CommonCompactButton("SPK / Produksi", onClick = { showSpk = true })
                            Spacer(Modifier.width(8.dp))
                            CommonCompactOutlinedButton("Keluar", onClick = {
                                sessionManager.logout()
                                navigator.replaceAll(LoginMasterScreen())
                            })
                            Spacer(Modifier.width(8.dp))
                        }
                    )
                    // weight(1f) gives the section all the height left under the top bar.
                    Box(Modifier.weight(1f).padding(16.dp)) {
                        MasterDataSection(sessionManager)
                    }
                }
            }
        }
    }
}
