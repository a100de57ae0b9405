package snr.keikopos.feature

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.util.BackHandler

class RegisterWithOtpScreen : Screen {
    @Composable
    override fun Content() {
        // Throws unless this screen is shown inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val switcher = LocalRepositorySwitcher.current
        // With no key, the repository is fetched once when this screen enters composition; a later
        // switcher change will not replace it here.
        val authRepository = remember { switcher.getAuthRepository() }
        val isLandscape = AppState.isWideScreenState()

        // Keyed on navigator so BackHandler gets the same lambda across recompositions; the
        // trailing Unit discards the result of pop() so the lambda fits the () -> Unit handler
        // type.
        val onBack = remember(navigator) { { navigator.pop(); Unit } }
        BackHandler(onBack = onBack)

        // State
        val email = remember { mutableStateOf("") }
        val otp = remember { mutableStateOf("") }
        val nama = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val perusahaanNama = remember { mutableStateOf("") }
        val perusahaanSlogan = remember { mutableStateOf("") }
        val perusahaanAlamat = remember { mutableStateOf("") }
        val perusahaanTlp = remember { mutableStateOf("") }
        val perusahaanTipeUsaha = remember { mutableStateOf("RETAIL") }
        val isPKP = remember { mutableStateOf(false) }

        val isBusy = remember { mutableStateOf(false) }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        
        val isOtpStep = remember { mutableStateOf(false) }

        CommonGradientBackground(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {

        }
    }
}
