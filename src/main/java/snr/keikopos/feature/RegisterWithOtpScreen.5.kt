package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.shared.repository.AuthRepository

class RegisterWithOtpScreen : Screen {

    // Requests an OTP for the entered email and updates the form state with the result.
    private suspend fun sendOtp(
        authRepository: AuthRepository,
        email: MutableState<String>,
        statusMsg: MutableState<String?>,
        isBusy: MutableState<Boolean>,
        otpSent: MutableState<Boolean>
    ) {
        val normEmail = email.value.trim().lowercase()
        // The button only checks the raw text, so whitespace-only input reaches here and is
        // rejected once trimmed.
        if (normEmail.isBlank()) {
            statusMsg.value = "Email wajib diisi"
            return
        }
        // Disables both buttons while the request runs; it is reset below after success or
        // failure.
        isBusy.value = true
        // Clears the previous result so an old message isn't shown during a new request.
        statusMsg.value = null
        authRepository.requestEmailOtp(normEmail)
            .onSuccess {
                // Reveals the OTP code field, which stays visible until "Bersihkan" resets it.
                otpSent.value = true
                statusMsg.value = "OTP dikirim ke $normEmail"
            }
            .onFailure { err -> statusMsg.value = err.message ?: "Gagal mengirim OTP" }
        isBusy.value = false
    }

    // Account section: email with OTP request, optional OTP code, name and password.
    @Composable
    private fun AccountForm(
        email: MutableState<String>,
        scope: CoroutineScope,
        authRepository: AuthRepository,
        isBusy: MutableState<Boolean>,
        statusMsg: MutableState<String?>,
        otpSent: MutableState<Boolean>,
        otpCode: MutableState<String>,
        nama: MutableState<String>,
        password: MutableState<String>,
        modifier: Modifier
    ) {
        Column(modifier = modifier) {
            Text("Akun & OTP", fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            CommonCompactOutlinedInput(
                value = email.value,
                onValueChange = { email.value = it },
                label = "Email",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                CommonCompactOutlinedButton(
                    text = "Kirim OTP",
                    onClick = { scope.launch { sendOtp(authRepository,email,statusMsg,isBusy,otpSent) } },
                    enabled = !isBusy.value && email.value.isNotBlank(),
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(8.dp))
                CommonCompactOutlinedButton(
                    text = "Bersihkan",
                    onClick = { otpSent.value = false; otpCode.value = ""; statusMsg.value = null },
                    enabled = !isBusy.value,
                    modifier = Modifier.weight(1f)
                )
            }
            if (otpSent.value) {
                Spacer(Modifier.height(8.dp))
                CommonCompactOutlinedInput(
                    value = otpCode.value,
                    onValueChange = { otpCode.value = it },
                    label = "Kode OTP",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            Spacer(Modifier.height(8.dp))
            CommonCompactOutlinedInput(
                value = nama.value,
                onValueChange = { nama.value = it },
                label = "Nama Lengkap",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            CommonCompactOutlinedInput(
                value = password.value,
                onValueChange = { password.value = it },
                label = "Password",
                modifier = Modifier.fillMaxWidth(),
                visualTransformation = PasswordVisualTransformation()
            )
        }
    }
}
