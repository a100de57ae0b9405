package snr.keikopos.feature

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.shared.repository.AuthRepository

class RegisterWithOtpScreen : Screen {

    @Composable
    private fun RegisterCard(
        scope: CoroutineScope,
        authRepository: AuthRepository,
        navigator: Navigator,
        emailState: MutableState<String>,
        isBusyState: MutableState<Boolean>,
        statusMsgState: MutableState<String>,
        otpSentState: MutableState<Boolean>,
        otpCodeState: MutableState<String>,
        namaState: MutableState<String>,
        passwordState: MutableState<String>,
        perusahaanNamaState: MutableState<String>,
        perusahaanSloganState: MutableState<String>,
        perusahaanAlamatState: MutableState<String>,
        perusahaanTlpState: MutableState<String>,
        perusahaanTipeUsahaState: MutableState<String>,
        isPKPState: MutableState<Boolean>,
        isWideScreenState: State<Boolean>
    ) {

        // KONTEN UTAMA
        // Half width on wide screens, full width otherwise
        val cardModifier = Modifier.fillMaxWidth(if (CommonUiDimens.isWideScreen()) 0.5f else 1f)

        // Padding is applied after fillMaxWidth, so the 16dp sits inside the half or full width
        // rather than adding to it.
        CommonSurfaceCard(
            modifier = cardModifier.padding(16.dp)
        ) {
            // The same MutableState objects go to the form, so its edits show up in the caller's
            // state.
            RegisterForm(
                scope,
                authRepository,
                navigator,
                emailState,
                isBusyState,
                statusMsgState,
                otpSentState,
                otpCodeState,
                namaState,
                passwordState,
                perusahaanNamaState,
                perusahaanSloganState,
                perusahaanAlamatState,
                perusahaanTlpState,
                perusahaanTipeUsahaState,
                isPKPState,
                isWideScreenState
            )
        }
    }

    // Upper-cases the first character of a word, leaving the rest unchanged
    private fun capitalizeWord(word: String): CharSequence {
        // An empty word comes back unchanged. Char.uppercase() returns a String and ignores the
        // locale, so one character can turn into several and the result may be longer than the
        // input.
        return word.replaceFirstChar { it.uppercase() }
    }

}
