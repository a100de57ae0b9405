/*
 * Voyager screen that shows PerusahaanScreen inside ResponsiveScaleBox and
 * CommonGradientBackground; its back action pops this screen off the current navigator's stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PerusahaanFullScreenBinding: Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // The back lambda is remembered keyed on the navigator, so recompositions pass the
                // same instance until the navigator changes.
                PerusahaanScreen(
                    onBack = remember(navigator) { { navigator.pop() } }
                )
            }
        }
    }
}
