package snr.keikopos.feature

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.models.SimpleApiResponse
import snr.keikopos.shared.repository.AuthRepository

/**
 * This is a single Voyager screen: the email is verified with an OTP, then the account and company
 * details are submitted together.
 */
class RegisterWithOtpScreen : Screen {

    @Composable
    override fun Content() {
        // remember keeps one repository for as long as this screen stays in the composition.
        val authRepository = remember { AuthRepository() }
        val scope = rememberCoroutineScope()
        // currentOrThrow throws if this screen is shown without a Voyager navigator.
        val navigator = LocalNavigator.currentOrThrow
        val snackbarHost = remember { SnackbarHostState() }
        val windowInfo = LocalWindowInfo.current
        // Wide when the window is wider than it is tall
        val isWideScreen by remember(windowInfo) {
            // The value is recomputed only when the container size changes, and is keyed on
            // windowInfo so a new window info instance is observed.
            derivedStateOf { windowInfo.containerSize.width > windowInfo.containerSize.height }
        }

        var email by remember { mutableStateOf("") }
        var otpCode by remember { mutableStateOf("") }
        var nama by remember { mutableStateOf("") }
        var password by remember { mutableStateOf("") }
        var perusahaanNama by remember { mutableStateOf("") }
        var perusahaanSlogan by remember { mutableStateOf("") }
        var perusahaanAlamat by remember { mutableStateOf("") }
        var perusahaanTlp by remember { mutableStateOf("") }
        var isPKP by remember { mutableStateOf(false) }
        var perusahaanTipeUsaha by remember { mutableStateOf("") }
        var isBusy by remember { mutableStateOf(false) }
        var statusMsg by remember { mutableStateOf("") }
        var otpSent by remember { mutableStateOf(false) }

        // The checks run in order and stop at the first failure, so only that message is shown.
        // Name, slogan, address, phone and business type are not checked here.
        fun validasi(): Boolean {
            if (email.isBlank() || !email.contains("@")) {
                statusMsg = "Email tidak valid"
                return false
            }
            // A password of six spaces is rejected by isBlank even though it meets the length
            // rule.
            if (password.isBlank() || password.length < 6) {
                statusMsg = "Password minimal 6 karakter"
                return false
            }
            if (perusahaanNama.isBlank()) {
                statusMsg = "Nama Perusahaan harus diisi"
                return false
            }
            // otpSent becomes true only after a successful send, so this check blocks registration
            // until a code has actually been delivered and typed in.
            if (!otpSent || otpCode.isBlank()) {
                statusMsg = "Silakan kirim dan masukkan OTP"
                return false
            }
            return true
        }

        // The value is trimmed and lowercased, then each word separated by a single space gets an
        // uppercase first letter, so " fOOD  COURT" becomes "Food  Court". A double space yields
        // an empty piece that is kept, so the double space survives.
        fun normalizeProperCase(value: String): String{
            return value.trim().lowercase().split(" ").joinToString(" "){o->
                o.replaceFirstChar { it.uppercase() }}
        }

        // Suspends while the repository sends the OTP; launch it from a coroutine scope.
        suspend fun sendOtp() {
            // This returns before isBusy is set, so an empty email leaves the busy state
            // untouched.
            if (email.isBlank()) {
                statusMsg = "Email diperlukan untuk mengirim OTP"
                return
            }
            // isBusy disables both buttons. The finally block clears it whether the send succeeds,
            // fails or throws.
            isBusy = true
            statusMsg = "Mengirim OTP..."
            try {
                val resp: SimpleApiResponse = authRepository.sendOtp(email)
                if (resp.success) {
                    statusMsg = "OTP terkirim. Silakan cek email Anda."
                    // Nothing on this screen sets otpSent back to false, so a later failed resend
                    // leaves the OTP field and the register button available.
                    otpSent = true
                } else {
                    statusMsg = "Gagal mengirim OTP: ${resp.message}"
                }
            } catch (e: Exception) {
                statusMsg = "Kesalahan saat mengirim OTP: ${e.message}"
            } finally {
                isBusy = false
            }
        }

        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHost) },
            content = { paddingValues ->
                Box(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    contentAlignment = Alignment.Center
                ) {
                    // This toggle is remembered inside the Scaffold content and changes only the
                    // form width. It lets a wide window use the full width.
                    var tipeExp by remember { mutableStateOf(false) }

                    // With a 1000dp-wide window, widthIn caps the width at 500dp and
                    // fillMaxWidth(0.6f) then takes 60% of that, giving 300dp. In expert mode, or
                    // when the window is taller than wide, the form spans the full width.
                    val formModifier = if (isWideScreen && !tipeExp) {
                        Modifier.widthIn(max = 500.dp).fillMaxWidth(0.6f)
                    } else {
                        Modifier.fillMaxWidth()
                    }

                    Column(
                        modifier = formModifier
                            .padding(16.dp)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            "Registrasi KeiKo POS (Unified 2-Tier Flow)",
                            style = MaterialTheme.typography.headlineSmall
                        )
                        Spacer(Modifier.height(16.dp))

                        // Expert mode toggle
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(checked = tipeExp, onCheckedChange = {tipeExp = it})
                            Text("Aktifkan Mode Ahli (Manual Input)", style = MaterialTheme.typography.bodyMedium)
                        }
                        Divider()
                        Spacer(Modifier.height(8.dp))

                        // --- Step 1: OTP Verification ---
                        OutlinedTextField(
                            value = email,
                            onValueChange = {email = it},
                            label = {Text("Alamat Email *")},
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true
                        )
                        Spacer(Modifier.height(8.dp))
                        // Both this enabled condition and sendOtp check for a blank email, so the
                        // message inside sendOtp shows only if the email becomes blank after the
                        // click.
                        Button(
                            onClick = {
                                scope.launch { sendOtp() }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isBusy && email.isNotBlank()
                        ) { Text("Kirim Kode Verifikasi") }

                        // Show OTP input only when code has been sent
                        if (otpSent) {
                            Spacer(Modifier.height(16.dp))
                            OutlinedTextField(
                                value = otpCode,
                                onValueChange = {otpCode = it},
                                label = {Text("Kode Verifikasi (OTP) *")},
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true
                            )
                        }
                        Spacer(Modifier.height(16.dp))
                        Divider()
                        Text("Informasi Akun dan Perusahaan", style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(16.dp))

                        OutlinedTextField(
                            value = nama, onValueChange = {nama = it},
                            label = { Text("Nama Lengkap (Opsional)") },
                            modifier = Modifier.fillMaxWidth(), singleLine = true
                        )
                        Spacer(Modifier.height(8.dp))

                        OutlinedTextField(
                            value = password, onValueChange = {password = it},
                            label = {Text("Password (Min. 6 karakter) *")},
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation()
                        )
                        Spacer(Modifier.height(16.dp))
                        Divider()
                        Text("Informasi Rincian Perusahaan", style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.height(8.dp))

                        // Company info fields
                        OutlinedTextField(value=perusahaanNama, onValueChange={perusahaanNama=it.uppercase()}, label={Text("Nama Usaha *")}, modifier=Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value=perusahaanSlogan, onValueChange={perusahaanSlogan=it}, label={Text("Slogan Usaha (Optional)")}, modifier=Modifier.fillMaxWidth(), singleLine = true)
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value=perusahaanAlamat, onValueChange={perusahaanAlamat=it}, label={Text("Alamat Usaha")}, modifier=Modifier.fillMaxWidth(), singleLine = false, maxLines = 3)
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value=perusahaanTlp, onValueChange={perusahaanTlp=it}, label={Text("No. Telepon Usaha")}, modifier=Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Phone))
                        Spacer(Modifier.height(8.dp))
                        // Every edit, including each keystroke, is replaced by its normalized form
                        // before it is stored.
                        OutlinedTextField(value=perusahaanTipeUsaha, onValueChange = {perusahaanTipeUsaha=normalizeProperCase(it)}, label = {Text("Tipe Usaha (Misal: Retail, F&B)")}, modifier = Modifier.fillMaxWidth(), singleLine = true)


                        Spacer(Modifier.height(24.dp))
                        // The button is enabled only after an OTP has been sent and while nothing
                        // is busy. validasi repeats the OTP check and also requires the typed
                        // code.
                        Button(
                            onClick = {
                                if(validasi()){
                                    scope.launch {
                                        isBusy=true
                                        statusMsg="Sedang Mendaftar..."

                                        try {
                                            // The first callback argument is ignored. Each
                                            // progress message from the repository replaces
                                            // statusMsg while registration runs.
                                            val resp = authRepository.registerFB(
                                                onFB = { _, message -> statusMsg = message },
                                                email = email,
                                                otpCode = otpCode,
                                                nama = nama,
                                                password = password,
                                                nmUsaha = perusahaanNama,
                                                slogan = perusahaanSlogan,
                                                almtUsaha = perusahaanAlamat,
                                                tlpUsaha = perusahaanTlp,
                                                isPkp = isPKP,
                                                tipeUsaha = perusahaanTipeUsaha
                                            )

                                            if(resp.success){
                                                statusMsg="Registrasi berhasil! Mengarahkan ke halaman login..."
                                                // showSnackbar suspends until the snackbar is
                                                // dismissed or its short duration ends, and only
                                                // then does the 1500 ms delay start. The screen pops
                                                // after both have finished.
                                                snackbarHost.showSnackbar("Registrasi Berhasil!", duration = SnackbarDuration.Short)
                                                kotlinx.coroutines.delay(1500)
                                                // The finally block below still runs after pop, so
                                                // isBusy is reset only once navigation has already
                                                // been requested.
                                                navigator.pop()
                                            }else{
                                                statusMsg="Registrasi gagal ${resp.message}"}
                                        }catch (e: Exception){statusMsg="Error: ${e.message}"}
                                        finally{isBusy=false}
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled=!isBusy && otpSent
                        ){Text("Registrasi")}

                        Spacer(Modifier.height(16.dp))
                        // Validation, the OTP send and registration all write this one line, so it
                        // shows whichever message was set last.
                        Text(statusMsg)
                    }
                }
            }
        )
    }
}
