/*
 * Voyager screen that wraps BOMScreen in ResponsiveScaleBox and CommonGradientBackground; its back
 * action pops this screen from the current navigator.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BOMFullScreenBinding: Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when this screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // onBack is remembered per navigator, so BOMScreen keeps getting one lambda
                // instance across recompositions.
                BOMScreen(
                    onBack = remember(navigator) { { navigator.pop() } }
                )
            }
        }
    }
}
