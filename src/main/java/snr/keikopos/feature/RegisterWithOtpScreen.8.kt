package snr.keikopos.feature

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.shared.repository.AuthRepository

class RegisterWithOtpScreen : Screen {
    // Registration form: account and company sections side by side on wide
    // screens, stacked otherwise, followed by the status banner and the actions.
    @Composable
    private fun registerContent(
        scope: kotlinx.coroutines.CoroutineScope,
        authRepository: AuthRepository,
        navigator: cafe.adriel.voyager.navigator.Navigator,
        email: androidx.compose.runtime.MutableState<String>,
        isBusy: androidx.compose.runtime.MutableState<Boolean>,
        statusMsg: androidx.compose.runtime.MutableState<String?>,
        otpSent: androidx.compose.runtime.MutableState<Boolean>,
        otpCode: androidx.compose.runtime.MutableState<String>,
        nama: androidx.compose.runtime.MutableState<String>,
        password: androidx.compose.runtime.MutableState<String>,
        perusahaanNama: androidx.compose.runtime.MutableState<String>,
        perusahaanSlogan: androidx.compose.runtime.MutableState<String>,
        perusahaanAlamat: androidx.compose.runtime.MutableState<String>,
        perusahaanTlp: androidx.compose.runtime.MutableState<String>,
        perusahaanTipeUsaha: androidx.compose.runtime.MutableState<String>,
        isPKP: androidx.compose.runtime.MutableState<Boolean>,
        isWideScreen: androidx.compose.runtime.State<Boolean>
    ) {
        Column(
            modifier = Modifier
                .padding(24.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "Registrasi dengan OTP",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(24.dp))

            // The content is passed as lambdas taking a Modifier so one definition serves both
            // layouts. Modifier.weight only exists inside a RowScope, so the caller has to build
            // the modifier and pass it in.
            val accountColumn: @Composable (Modifier) -> Unit = { mod ->
                accountContent(
                    email,
                    scope,
                    authRepository,
                    isBusy,
                    statusMsg,
                    otpSent,
                    otpCode,
                    nama,
                    password,
                    mod
                )
            }
            val companyColumn: @Composable (Modifier) -> Unit = { mod ->
                companyContent(
                    perusahaanNama,
                    perusahaanSlogan,
                    perusahaanAlamat,
                    perusahaanTlp,
                    perusahaanTipeUsaha,
                    isPKP,
                    mod
                )
            }

            // Reading the State here means the layout switches on recomposition whenever the width
            // class changes.
            if (isWideScreen.value) {
                // Desktop/wide layout — two columns side by side
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both columns have weight 1f, so each takes half the row. The end padding
                    // sits inside the account half and makes the gap between the two columns.
                    accountColumn(Modifier.weight(1f).padding(end = 16.dp))
                    companyColumn(Modifier.weight(1f))
                }
            } else {
                // Narrow layout — single column
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    accountColumn(Modifier.fillMaxWidth())
                    Spacer(modifier = Modifier.height(24.dp))
                    companyColumn(Modifier.fillMaxWidth())
                }
            }

            // UI status
            AnimatedVisibility(visible = statusMsg.value != null) {
                // AnimatedVisibility keeps composing its content during the exit animation, after
                // statusMsg has already become null, so the banner is drawn only while a message
                // exists.
                statusMsg.value?.let { msg ->
                    CommonErrorBanner(msg, Modifier.padding(vertical = 8.dp))
                }
            }
            Spacer(modifier = Modifier.height(16.dp))

            CommonPrimaryButton(
                "DAFTAR DENGAN OTP",
                remember(scope, authRepository, navigator) {
                    {
                        // Registration suspends, so it runs in the screen's coroutine scope rather
                        // than during composition.
                        scope.launch {
                            registerWithOtp(
                                authRepository,
                                navigator,
                                email,
                                statusMsg,
                                password,
                                perusahaanNama,
                                otpSent,
                                otpCode,
                                isBusy,
                                nama,
                                perusahaanSlogan,
                                perusahaanAlamat,
                                perusahaanTlp,
                                isPKP,
                                perusahaanTipeUsaha
                            )
                        }
                    }
                },
                enabled = !isBusy.value,
                isBusy = isBusy.value,
            )
            Spacer(modifier = Modifier.height(12.dp))
            TextButton(
                onClick = remember(navigator) { { navigator.pop() } },
                enabled = !isBusy.value,
            ) {
                backLabelContent()
            }
        }

    }
}
