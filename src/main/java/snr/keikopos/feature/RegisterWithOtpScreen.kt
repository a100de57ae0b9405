/*
 * Collects account and company details for a new POS registration that is verified by an e-mail
 * OTP, then registers through AuthRepository. Content remembers each form field as a MutableState
 * and passes the same objects down through RegisterCard, registerContent, AccountForm and
 * CompanyFields, so the composables and the suspend helpers read and write one shared set of
 * state. The steps run in order: sendOtp has to succeed before the OTP flag is set and the code
 * field appears, and only then can executeRegisterWithOtp pass validation. After that it registers
 * the user, seeds the local database, creates the company under a fresh UUID, fills SessionManager
 * and replaces the screen with LoginMasterScreen. isBusy disables the actions while a request
 * runs, and statusMsg carries progress and errors to the banner.
 */
package snr.keikopos.feature

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.DbSeeder
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.SimpleApiResponse
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.util.BackHandler

/**
 * A Voyager Screen whose Content holds the registration state. The private members below split the
 * form into sections and route every state read and write through small accessor functions.
 */
class RegisterWithOtpScreen : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow requires this screen to be shown inside a Voyager Navigator; it throws
        // otherwise.
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val switcher = LocalRepositorySwitcher.current
        // Remembered so that recomposition keeps one repository instance, taken from the switcher
        // supplied by LocalRepositorySwitcher.
        val authRepository = remember { switcher.getAuthRepository() }
        // This State decides whether registerContent puts the account and company sections side by
        // side; it is passed on as isWideScreenState.
        val isLandscape = AppState.isWideScreenState()

        // Keyed on navigator so BackHandler gets a stable lambda. The trailing Unit gives the
        // lambda the type () -> Unit, whatever pop returns.
        val onBack = remember(navigator) { { navigator.pop(); Unit } }
        BackHandler(onBack = onBack)

        // State
        val email = remember { mutableStateOf("") }
        val otp = remember { mutableStateOf("") }
        // Each field is remembered here, once per screen, and the same MutableState objects reach
        // every child, so text typed in AccountForm or CompanyFields is what
        // executeRegisterWithOtp reads.
        val nama = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val perusahaanNama = remember { mutableStateOf("") }
        val perusahaanSlogan = remember { mutableStateOf("") }
        val perusahaanAlamat = remember { mutableStateOf("") }
        val perusahaanTlp = remember { mutableStateOf("") }
        // The default key matches the first entry of tipeOpts in CompanyFields, so the dropdown
        // starts on "Ritel / Umum".
        val perusahaanTipeUsaha = remember { mutableStateOf("RETAIL") }
        val isPKP = remember { mutableStateOf(false) }

        // While true, the submit, back and OTP buttons are disabled; executeRegisterWithOtp and
        // sendOtp set it and clear it.
        val isBusy = remember { mutableStateOf(false) }
        // Null hides the banner in registerContent; any string shows it, progress text as well as
        // errors.
        val errorMessage = remember { mutableStateOf<String?>(null) }
        
        // Passed to RegisterCard in the otpSent slot: it becomes true only after a successful OTP
        // request, validasi requires it, and it controls whether the code field is shown.
        val isOtpStep = remember { mutableStateOf(false) }

        // Centers the card on the gradient background so that it stays in the middle when
        // RegisterCard narrows it to half width.
        CommonGradientBackground(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            RegisterCard(
                scope,
                authRepository,
                navigator,
                email,
                isBusy,
                errorMessage,
                isOtpStep,
                otp,
                nama,
                password,
                perusahaanNama,
                perusahaanSlogan,
                perusahaanAlamat,
                perusahaanTlp,
                perusahaanTipeUsaha,
                isPKP,
                isLandscape
            )
        }
    }

    // The one-column form of the same registration, with its own Scaffold and snackbar.
    @Composable
    private fun SingleColumnRegisterContent() {
        // Uses its own AuthRepository built with the no-argument constructor rather than the one
        // from the switcher, together with its own scope, navigator and snackbar host.
        val authRepository = remember { AuthRepository() }
        val scope = rememberCoroutineScope()
        val navigator = LocalNavigator.currentOrThrow
        val snackbarHost = remember { SnackbarHostState() }
        val windowInfo = LocalWindowInfo.current
        // Wide when the window is wider than it is tall
        val isWideScreen by remember(windowInfo) {
            // Example: a 1280x800 window gives true, and an 800x1280 window gives false. A square
            // window also gives false, because the comparison is strict.
            derivedStateOf { windowInfo.containerSize.width > windowInfo.containerSize.height }
        }

        // Fields that validasi needs are kept both as a MutableState object and as a delegated
        // var: the var is for reading and writing in this body, and the object is what gets passed
        // to validasi.
        val emailState = remember { mutableStateOf("") }
        var email by emailState
        val otpCodeState = remember { mutableStateOf("") }
        var otpCode by otpCodeState
        // Fields that validasi does not read are held only as delegated vars.
        var nama by remember { mutableStateOf("") }
        val passwordState = remember { mutableStateOf("") }
        var password by passwordState
        val perusahaanNamaState = remember { mutableStateOf("") }
        var perusahaanNama by perusahaanNamaState
        var perusahaanSlogan by remember { mutableStateOf("") }
        var perusahaanAlamat by remember { mutableStateOf("") }
        var perusahaanTlp by remember { mutableStateOf("") }
        var isPKP by remember { mutableStateOf(false) }
        // Starts empty, unlike the "RETAIL" default in Content, and is free text typed by the
        // user.
        var perusahaanTipeUsaha by remember { mutableStateOf("") }
        var isBusy by remember { mutableStateOf(false) }
        val statusMsgState = remember { mutableStateOf<String?>(null) }
        var statusMsg by statusMsgState
        val otpSentState = remember { mutableStateOf(false) }
        var otpSent by otpSentState

        // Suspends while the repository sends the OTP; launch it from a coroutine scope.
        suspend fun sendOtp() {
            // A blank email stops here with a message and makes no network call; unlike the member
            // sendOtp, the address is sent exactly as typed.
            if (email.isBlank()) {
                statusMsg = "Email diperlukan untuk mengirim OTP"
                return
            }
            // isBusy disables both buttons while the request runs, and the finally block clears it
            // even when sendOtp throws.
            isBusy = true
            statusMsg = "Mengirim OTP..."
            try {
                val resp: SimpleApiResponse = authRepository.sendOtp(email)
                // Only a successful response sets otpSent, which shows the OTP field and enables
                // the Registrasi button.
                if (resp.success) {
                    statusMsg = "OTP terkirim. Silakan cek email Anda."
                    otpSent = true
                } else {
                    statusMsg = "Gagal mengirim OTP: ${resp.message}"
                }
            } catch (e: Exception) {
                // Exceptions are turned into a status message, so a failure never leaves the
                // screen.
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
                    // Remembered inside the Box, so expert mode lasts as long as this content
                    // stays composed.
                    var isExpertMode by remember { mutableStateOf(false) }

                    // The narrow form applies only on wide screens with expert mode off. widthIn
                    // caps the width first, so fillMaxWidth takes 60 percent of the capped value:
                    // with a 1200dp parent, 500dp times 0.6 gives a 300dp form.
                    val formModifier = if (isWideScreen && !isExpertMode) {
                        Modifier.widthIn(max = 500.dp).fillMaxWidth(0.6f)
                    } else {
                        Modifier.fillMaxWidth()
                    }

                    // verticalScroll keeps every field reachable when the keyboard or a short
                    // window cuts off the height.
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
                            // Switching the box changes formModifier on the next recomposition,
                            // widening the form to the full width.
                            Checkbox(checked = isExpertMode, onCheckedChange = {isExpertMode = it})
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
                        // Launched in the remembered scope, so the request is tied to this
                        // composable and is cancelled if it leaves the composition.
                        Button(
                            onClick = {
                                scope.launch { sendOtp() }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isBusy && email.isNotBlank()
                        ) { Text("Kirim Kode Verifikasi") }

                        // Show OTP input only when code has been sent
                        if (otpSent) {
                            // Shown only after sendOtp has succeeded, so a code cannot be typed
                            // before one has been requested.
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

                        // Optional, and validasi does not check it; it is sent to registerFB as
                        // typed.
                        OutlinedTextField(
                            value = nama, onValueChange = {nama = it},
                            label = { Text("Nama Lengkap (Opsional)") },
                            modifier = Modifier.fillMaxWidth(), singleLine = true
                        )
                        Spacer(Modifier.height(8.dp))

                        // PasswordVisualTransformation only masks what is shown; the state holds
                        // the plain text that validasi measures against the six-character minimum.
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
                        // The business name field that follows upper-cases every keystroke in its
                        // onValueChange, and its keyboard also asks for capitals, so the state
                        // always holds upper-case text.
                        Spacer(Modifier.height(8.dp))

                        // Company info fields
                        OutlinedTextField(value=perusahaanNama, onValueChange={perusahaanNama=it.uppercase()}, label={Text("Nama Usaha *")}, modifier=Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters))
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value=perusahaanSlogan, onValueChange={perusahaanSlogan=it}, label={Text("Slogan Usaha (Optional)")}, modifier=Modifier.fillMaxWidth(), singleLine = true)
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value=perusahaanAlamat, onValueChange={perusahaanAlamat=it}, label={Text("Alamat Usaha")}, modifier=Modifier.fillMaxWidth(), singleLine = false, maxLines = 3)
                        Spacer(Modifier.height(8.dp))
                        OutlinedTextField(value=perusahaanTlp, onValueChange={perusahaanTlp=it}, label={Text("No. Telepon Usaha")}, modifier=Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                        Spacer(Modifier.height(8.dp))
                        // Each keystroke is run through normalizeProperCase, which trims,
                        // lower-cases and capitalises each word; typing "RETAIL" stores "Retail".
                        OutlinedTextField(value=perusahaanTipeUsaha, onValueChange = {perusahaanTipeUsaha=normalizeProperCase(it)}, label = {Text("Tipe Usaha (Misal: Retail, F&B)")}, modifier = Modifier.fillMaxWidth(), singleLine = true)


                        Spacer(Modifier.height(24.dp))
                        // Enabled only when nothing is running and an OTP has been sent. validasi
                        // runs synchronously in onClick and writes its own message, so an invalid
                        // form never launches a coroutine.
                        Button(
                            onClick = {
                                if(validasi(emailState, statusMsgState, passwordState, perusahaanNamaState, otpSentState, otpCodeState)){
                                    // isBusy and the status text are set inside the coroutine
                                    // before the call, and the finally block resets isBusy
                                    // whatever the outcome.
                                    scope.launch {
                                        isBusy=true
                                        statusMsg="Sedang Mendaftar..."

                                        try {
                                            // The onFB callback writes each message it receives
                                            // into statusMsg, so progress reported by registerFB
                                            // replaces "Sedang Mendaftar..." while the call is
                                            // still running.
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

                                            // A failed response keeps the user on the form with
                                            // the message shown, and isBusy is cleared by the
                                            // finally block.
                                            if(resp.success){
                                                statusMsg="Registrasi berhasil! Mengarahkan ke halaman login..."
                                                // showSnackbar suspends until the snackbar is
                                                // dismissed, so the delay and the pop below run only
                                                // after it has gone.
                                                snackbarHost.showSnackbar("Registrasi Berhasil!", duration = SnackbarDuration.Short)
                                                delay(1500)
                                                // pop goes back to the screen that opened
                                                // registration rather than pushing a login screen.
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
                        // orEmpty turns a null status into an empty Text instead of hiding the
                        // line.
                        Text(statusMsg.orEmpty())
                    }
                }
            }
        )
    }

    // Validates the form, registers the user with the OTP code, seeds the local
    // database, creates the company and opens the login screen.
    private suspend fun executeRegisterWithOtp(
        authRepository: AuthRepository,
        navigator: Navigator,
        emailState: MutableState<String>,
        statusMsgState: MutableState<String?>,
        passwordState: MutableState<String>,
        perusahaanNamaState: MutableState<String>,
        otpSentState: MutableState<Boolean>,
        otpCodeState: MutableState<String>,
        isBusyState: MutableState<Boolean>,
        namaState: MutableState<String>,
        perusahaanSloganState: MutableState<String>,
        perusahaanAlamatState: MutableState<String>,
        perusahaanTlpState: MutableState<String>,
        isPKPState: MutableState<Boolean>,
        perusahaanTipeUsahaState: MutableState<String>
    ) {
        // validasi writes its own status message, so an early return here needs no further
        // handling.
        if (!validasi(emailState, statusMsgState, passwordState, perusahaanNamaState, otpSentState, otpCodeState)) return

        // Set before the try so the buttons are disabled from the start; the finally block below
        // is what turns isBusy off again.
        setIsBusy(isBusyState, true)
        setStatusMsg(statusMsgState, "Mendaftarkan user menggunakan OTP...")

        // Register the user
        try {
            setIsBusy(isBusyState, true)
            setStatusMsg(statusMsgState, "Memverifikasi OTP dan mendaftarkan...")
            // The e-mail and OTP pass through getEmail and getOtpCode, which trim them, and
            // getEmail also lower-cases. The name and company strings go through
            // normalizeProperCase, so "TOKO MAJU" is sent as "Toko Maju". The access keys come
            // from HakAksesKeys.getAllKeys().
            val registerResp = authRepository.registerWithOtp(
                getEmail(emailState),
                getPassword(passwordState),
                normalizeProperCase(getNama(namaState)),
                getOtpCode(otpCodeState),
                HakAksesKeys.getAllKeys(),
                "Small",
                normalizeProperCase(getPerusahaanNama(perusahaanNamaState)),
                normalizeProperCase(getPerusahaanSlogan(perusahaanSloganState)),
                getPerusahaanAlamat(perusahaanAlamatState),
                getPerusahaanTlp(perusahaanTlpState),
                isPKP(isPKPState)
            )

            // Read once into a local val so that the null check below smart-casts it for the
            // SessionManager writes.
            val user = registerResp.user
            // Both a success flag and a non-null user are required; a successful response without
            // a user falls through to the else branch and shows the response message.
            if (registerResp.success && user != null) {
                // Initialize local database
                setStatusMsg(statusMsgState, "Inisialisasi database lokal...")
                // Seeding runs before the company is created, so a failure in createPerusahaan
                // leaves a seeded local database behind for a registered user.
                DbSeeder.seedNewTenant(DatabaseHelper.database, RepositoryHelper.switcher)

                // Create Perusahaan
                setStatusMsg(statusMsgState, "Menyiapkan data perusahaan...")
                // Each registration creates a new random tenant id, so retrying after a failed
                // company creation sends a different id.
                val tenantId = UUID.randomUUID().toString()
                // Gets the same normalised name and slogan as registerWithOtp, together with the
                // raw address and phone, the PKP flag, the normalised e-mail and the tipe usaha
                // key chosen in the dropdown.
                val perusahaanResp = authRepository.createPerusahaan(
                    tenantId, normalizeProperCase(getPerusahaanNama(perusahaanNamaState)), normalizeProperCase(getPerusahaanSlogan(perusahaanSloganState)),
                    getPerusahaanAlamat(perusahaanAlamatState), getPerusahaanTlp(perusahaanTlpState),
                    isPKP(isPKPState), getEmail(emailState), getPerusahaanTipeUsaha(perusahaanTipeUsahaState)
                )

                // Session data is written only when both the user and the company have been
                // created.
                if (perusahaanResp.success) {
                    SessionManager.getInstance().muEmail = getEmail(emailState)
                    SessionManager.getInstance().muPassword = getPassword(passwordState)
                    // Falls back to the same "Small" type that was sent to registerWithOtp when
                    // the response does not give one.
                    SessionManager.getInstance().muType = user.type ?: "Small"
                    SessionManager.getInstance().muNama = user.nama
                    SessionManager.getInstance().muExpired = user.expired
                    SessionManager.getInstance().muRegistered = user.registered
                    // The uid of the registered user becomes the session id.
                    SessionManager.getInstance().setId(user.uid)

                    setStatusMsg(statusMsgState, "Registrasi berhasil. Mengalihkan...")
                    // The pause keeps the success message visible before navigation; it suspends
                    // only this coroutine and does not block the UI.
                    delay(1200)
                    // replace swaps this screen for LoginMasterScreen on the navigator stack, so
                    // Back from login does not come back to the filled registration form.
                    navigator.replace(LoginMasterScreen())
                } else {
                    // Reached when the user account exists but the company does not; the text says
                    // so, so the user knows the account was registered.
                    setStatusMsg(statusMsgState, "User terdaftar tetapi pembuatan perusahaan gagal: ${perusahaanResp.message}")
                }
            } else {
                setStatusMsg(statusMsgState, registerResp.message)
            }
        } catch (e: Exception) {
            // Any exception from registration, seeding or company creation ends up here, with the
            // exception message in the banner.
            setStatusMsg(statusMsgState, "Terjadi kesalahan: ${e.message}")
        } finally {
             // Runs on success, failure and exception alike. On success this happens after
             // navigator.replace has already been called.
             setIsBusy(isBusyState, false)
        }
    }

    // Handlers that forward text typed into the form fields to their state holders.

    private fun onEmailChange(email: MutableState<String>, value: String) {
        // Forwards the new text to updateEmail, which stores it unchanged; the address is
        // normalised only when it is read through getEmail.
        updateEmail(email, value)
    }

    private fun onOtpCodeChange(otpCode: MutableState<String>, value: String) {
        // Stores the code as typed; getOtpCode trims it when the code is validated or sent.
        updateOtpCode(otpCode, value)
    }

    private fun onNamaChange(nama: MutableState<String>, value: String) {
        updateNama(nama, value)
    }

    private fun onPasswordChange(password: MutableState<String>, value: String) {
        updatePassword(password, value)
    }

    // Requests an OTP for the entered email and updates the form state with the result.
    private suspend fun sendOtp(
        authRepository: AuthRepository,
        email: MutableState<String>,
        statusMsg: MutableState<String?>,
        isBusy: MutableState<Boolean>,
        otpSent: MutableState<Boolean>
    ) {
        val normEmail = email.value.trim().lowercase()
        if (normEmail.isBlank()) {
            statusMsg.value = "Email wajib diisi"
            return
        }
        // Set before the request so AccountForm disables both of its buttons and the submit button
        // while the code is being requested.
        isBusy.value = true
        // Clearing the message hides the banner while the request is in flight.
        statusMsg.value = null
        // The onSuccess and onFailure handlers on the returned result each set the status; only
        // success sets otpSent.
        authRepository.requestEmailOtp(normEmail)
            .onSuccess {
                otpSent.value = true
                statusMsg.value = "OTP dikirim ke $normEmail"
            }
            .onFailure { err -> statusMsg.value = err.message ?: "Gagal mengirim OTP" }
        // Runs after the handlers have run, because onSuccess and onFailure are called inline on a
        // result that has already been returned.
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
        // Every field reads and writes the MutableState passed in, so the values last as long as
        // Content's remembered state does, even when the layout switches between one column and
        // two.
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
                // Disabled while busy or while the e-mail is blank. The blank check here looks at
                // the raw text, and sendOtp checks again after trimming, so an e-mail of only
                // spaces reaches sendOtp and gets "Email wajib diisi".
                CommonCompactOutlinedButton(
                    text = "Kirim OTP",
                    onClick = { scope.launch { sendOtp(authRepository,email,statusMsg,isBusy,otpSent) } },
                    enabled = !isBusy.value && email.value.isNotBlank(),
                    modifier = Modifier.weight(1f)
                )
                Spacer(Modifier.width(8.dp))
                // Hides the OTP field, empties the code and clears the banner, but keeps the
                // e-mail, so a new code can be requested for the same address.
                CommonCompactOutlinedButton(
                    text = "Bersihkan",
                    onClick = { otpSent.value = false; otpCode.value = ""; statusMsg.value = null },
                    enabled = !isBusy.value,
                    modifier = Modifier.weight(1f)
                )
            }
            // The code field exists only after a successful request; clearing otpSent with
            // Bersihkan removes it again.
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
            // The text is masked on screen, while the state keeps the plain text that validasi
            // checks and that is sent on registration.
            CommonCompactOutlinedInput(
                value = password.value,
                onValueChange = { password.value = it },
                label = "Password",
                modifier = Modifier.fillMaxWidth(),
                visualTransformation = PasswordVisualTransformation()
            )
        }
    }

    /**
     * One-line handlers that forward a value to the matching set function.
     */
    private fun onPerusahaanNamaChange(perusahaanNama: MutableState<String>, value: String) { setPerusahaanNama(perusahaanNama, value) }
    private fun onPerusahaanSloganChange(perusahaanSlogan: MutableState<String>, value: String) { setPerusahaanSlogan(perusahaanSlogan, value) }
    private fun onPerusahaanAlamatChange(perusahaanAlamat: MutableState<String>, value: String) { setPerusahaanAlamat(perusahaanAlamat, value) }
    private fun onPerusahaanTlpChange(perusahaanTlp: MutableState<String>, value: String) { setPerusahaanTlp(perusahaanTlp, value) }

    /**
     * Flips the expanded flag to the opposite of its current value; the value argument is not
     * used.
     */
    private fun onTipeExpChange(tipeExp: MutableState<Boolean>, value: Boolean) { setTipeExpanded(tipeExp, !isTipeExpanded(tipeExp)) }

    // The tipe usaha field is read-only, so typed input is ignored.
    private fun ignoreTipeInput(value: String) { }

    /**
     * Draws the arrow icon of the dropdown, which follows the expanded state held in tipeExp.
     */
    @Composable
    private fun TipeTrailingIcon(tipeExp: MutableState<Boolean>) {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTipeExpanded(tipeExp))
    }

    /**
     * Draws one menu entry's label as plain Text.
     */
    @Composable
    private fun ItemLabel(label: String) { Text(label) }

    /**
     * Stores the chosen key, not the label, and then closes the menu; the field shows the label
     * through the lookup in TipeDropdown.
     */
    private fun onTipeOptionSelected(value: String, perusahaanTipeUsaha: MutableState<String>, tipeExp: MutableState<Boolean>) {
        setPerusahaanTipeUsaha(perusahaanTipeUsaha, value); setTipeExpanded(tipeExp, false)
    }

    /**
     * Adds one DropdownMenuItem for each key and label pair.
     */
    @Composable
    private fun ColumnScope.TipeMenuItems(tipeOpts: List<String>, tipeLbls: List<String>, perusahaanTipeUsaha: MutableState<String>, tipeExp: MutableState<Boolean>) {
        // zip pairs keys and labels by index and stops at the shorter list, so an extra entry in
        // either list produces no menu item.
        tipeOpts.zip(tipeLbls).forEach { (value, label) ->
            val onClick = remember(value) { { onTipeOptionSelected(value, perusahaanTipeUsaha, tipeExp) } }
            // onClick is remembered per key, so each item keeps a stable lambda for its own option
            // across recompositions.
            DropdownMenuItem(text = { ItemLabel(label) }, onClick = onClick)
        }
    }

    /**
     * An extension on ExposedDropdownMenuBoxScope, so it can use menuAnchor and
     * ExposedDropdownMenu, which exist only inside the box.
     */
    @Composable
    private fun ExposedDropdownMenuBoxScope.TipeDropdown(tipeOpts: List<String>, tipeLbls: List<String>, perusahaanTipeUsaha: MutableState<String>, tipeExp: MutableState<Boolean>) {
        // Show the label of the stored option, or the default label when nothing matches.
        val selectedLabel = tipeOpts.zip(tipeLbls).find { it.first == getPerusahaanTipeUsaha(perusahaanTipeUsaha) }?.second ?: "Ritel / Umum"
        // The field shows the label of the chosen option and cannot be edited; input reaches the
        // no-op ignoreTipeInput, so only a menu selection changes the value.
        CommonCompactOutlinedInput(
            value = selectedLabel,
            onValueChange = remember { { value: String -> ignoreTipeInput(value) } },
            label = "Tipe Usaha",
            modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, enabled = true),
            readOnly = true,
            trailingIcon = { TipeTrailingIcon(tipeExp) }
        )
        // Dismissing only closes the menu and keeps the current selection; so does Escape.
        BackHandler(enabled = isTipeExpanded(tipeExp)) { setTipeExpanded(tipeExp, false) }
        // The dismiss lambda is remembered once; it captures the tipeExp object rather than its
        // value, so it still closes the current menu after recomposition.
        ExposedDropdownMenu(expanded = isTipeExpanded(tipeExp), onDismissRequest = remember { { setTipeExpanded(tipeExp, false) } }) {
            // Menu items are added inside the menu's ColumnScope, which TipeMenuItems needs as its
            // receiver.
            TipeMenuItems(tipeOpts, tipeLbls, perusahaanTipeUsaha, tipeExp)
        }
    }

    /**
     * Forwards the checkbox value to setIsPKP.
     */
    private fun onIsPKPChange(isPKP: MutableState<Boolean>, value: Boolean) { setIsPKP(isPKP, value) }

    /**
     * ExposedDropdownMenuBox is experimental in Material 3, which is why this function opts in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun CompanyFields(
        perusahaanNamaState: MutableState<String>,
        perusahaanSloganState: MutableState<String>,
        perusahaanAlamatState: MutableState<String>,
        perusahaanTlpState: MutableState<String>,
        perusahaanTipeUsahaState: MutableState<String>,
        isPKPState: MutableState<Boolean>,
        modifier: Modifier
    ) {
        // Reads and writes each company field through the get and set accessors, so the state
        // passed from Content holds what is typed.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Informasi Perusahaan", fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))

            // Unlike the single-column form, nothing here changes case while typing;
            // normalizeProperCase is applied only when the name is sent.
            CommonCompactOutlinedInput(
                value = getPerusahaanNama(perusahaanNamaState),
                onValueChange = { setPerusahaanNama(perusahaanNamaState, it) },
                label = "Nama Toko/Perusahaan",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            CommonCompactOutlinedInput(
                value = getPerusahaanSlogan(perusahaanSloganState),
                onValueChange = { setPerusahaanSlogan(perusahaanSloganState, it) },
                label = "Slogan",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            CommonCompactOutlinedInput(
                value = getPerusahaanAlamat(perusahaanAlamatState),
                onValueChange = { setPerusahaanAlamat(perusahaanAlamatState, it) },
                label = "Alamat",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            CommonCompactOutlinedInput(
                value = getPerusahaanTlp(perusahaanTlpState),
                onValueChange = { setPerusahaanTlp(perusahaanTlpState, it) },
                label = "Telepon",
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))

            // The open or closed menu state is local to this composable and is not part of the
            // registration state, so it resets whenever CompanyFields leaves the composition.
            val tipeExpState = remember { mutableStateOf(false) }
            // Business type keys and their display labels, matched by index
            val tipeOpts = listOf("RETAIL", "MANUFAKTUR", "APOTEK", "BENGKEL", "ELEKTRONIK")
            // The labels must stay in the same order as tipeOpts: the label at index 0 is shown
            // for the key at index 0, and so on.
            val tipeLbls = listOf("Ritel / Umum", "Manufaktur", "Apotek", "Bengkel", "Elektronik/HP")

            // The box reports every open and close request through onExpandedChange, which writes
            // it directly into tipeExpState.
            ExposedDropdownMenuBox(
                expanded = isTipeExpanded(tipeExpState),
                onExpandedChange = { setTipeExpanded(tipeExpState, it) },
                modifier = Modifier.fillMaxWidth()
            ) {
                // TipeDropdown extends the ExposedDropdownMenuBoxScope (`this` here), so it can build
                // the anchor and menu inside the box.
                TipeDropdown(tipeOpts, tipeLbls, perusahaanTipeUsahaState, tipeExpState)
            }

            Spacer(Modifier.height(8.dp))

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Writes through setPKP. executeRegisterWithOtp reads the flag through isPKP and
                // sends it to both registerWithOtp and createPerusahaan.
                Checkbox(
                    checked = isPKP(isPKPState),
                    onCheckedChange = { setPKP(isPKPState, it) }
                )
                Text("PKP (PPN 11%)", fontSize = 12.sp)
            }
        }
    }

    // Registration form: account and company sections side by side on wide
    // screens, stacked otherwise, followed by the status banner and the actions.
    @Composable
    private fun registerContent(
        scope: CoroutineScope,
        authRepository: AuthRepository,
        navigator: Navigator,
        email: MutableState<String>,
        isBusy: MutableState<Boolean>,
        statusMsg: MutableState<String?>,
        otpSent: MutableState<Boolean>,
        otpCode: MutableState<String>,
        nama: MutableState<String>,
        password: MutableState<String>,
        perusahaanNama: MutableState<String>,
        perusahaanSlogan: MutableState<String>,
        perusahaanAlamat: MutableState<String>,
        perusahaanTlp: MutableState<String>,
        perusahaanTipeUsaha: MutableState<String>,
        isPKP: MutableState<Boolean>,
        isWideScreen: State<Boolean>
    ) {
        // One scrolling column holds the title, both sections, the banner and the buttons, so a
        // short window can still reach the submit button.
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

            // Both sections are stored as composable lambdas that take a Modifier, so the same
            // content can be placed in the Row or in the Column below with different sizing.
            val accountColumn: @Composable (Modifier) -> Unit = { mod ->
                AccountForm(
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
            // Receives the company states only; the account states go to accountColumn.
            val companyColumn: @Composable (Modifier) -> Unit = { mod ->
                CompanyFields(
                    perusahaanNama,
                    perusahaanSlogan,
                    perusahaanAlamat,
                    perusahaanTlp,
                    perusahaanTipeUsaha,
                    isPKP,
                    mod
                )
            }

            // Reading the State here makes registerContent recompose and switch layout whenever
            // the wide-screen value changes.
            if (isWideScreen.value) {
                // Desktop/wide layout — two columns side by side
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Equal weights split the row into two halves, and the end padding leaves a
                    // 16dp gap before the company column.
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
                    // In the stacked layout both sections fill the width, with the account section
                    // first and 24dp between them.
                    accountColumn(Modifier.fillMaxWidth())
                    Spacer(modifier = Modifier.height(24.dp))
                    companyColumn(Modifier.fillMaxWidth())
                }
            }

            // UI status
            AnimatedVisibility(visible = statusMsg.value != null) {
                // During the exit animation the message is already null, so the let draws nothing
                // instead of a banner with no text.
                statusMsg.value?.let { msg ->
                    CommonErrorBanner(msg, Modifier.padding(vertical = 8.dp))
                }
            }
            Spacer(modifier = Modifier.height(16.dp))

            // The click lambda is remembered by scope, repository and navigator. It captures the
            // remembered MutableState objects themselves, so each click reads the current field
            // values, not the values from when the lambda was created.
            CommonPrimaryButton(
                "DAFTAR DENGAN OTP",
                remember(scope, authRepository, navigator) {
                    {
                        // Runs the whole registration in the screen's coroutine scope, so it is
                        // cancelled if the screen leaves the composition.
                        scope.launch {
                            executeRegisterWithOtp(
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
            // Disabled while busy, so a pending registration cannot be left in the middle. pop
            // returns to the previous screen, as the system back action does.
            TextButton(
                onClick = remember(navigator) { { navigator.pop() } },
                enabled = !isBusy.value,
            ) {
                // The label text comes from backLabelContent.
                backLabelContent()
            }
        }

    }

    /**
     * Wraps registerContent in a surface card and only decides the card's width; all state is
     * passed through unchanged.
     */
    @Composable
    private fun RegisterCard(
        scope: CoroutineScope,
        authRepository: AuthRepository,
        navigator: Navigator,
        emailState: MutableState<String>,
        isBusyState: MutableState<Boolean>,
        statusMsgState: MutableState<String?>,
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

        // The 16dp padding is applied after the width fraction, so it sits inside the half or full
        // width.
        CommonSurfaceCard(
            modifier = cardModifier.padding(16.dp)
        ) {
            // Passes isWideScreenState on, so the card width (set by CommonUiDimens) and the
            // column layout (set by this State) are decided separately.
            registerContent(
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
        // replaceFirstChar leaves an empty string empty, which normalizeProperCase relies on when
        // runs of spaces split into empty words. Char.uppercase returns a String, so a first
        // letter whose upper case has two characters grows the word.
        return word.replaceFirstChar { it.uppercase() }
    }

    /**
     * Runs the checks in a fixed order and stops at the first one that fails, writing its message
     * to statusMsgState. It returns true only when every check passes.
     */
    private fun validasi(
        emailState: MutableState<String>,
        statusMsgState: MutableState<String?>,
        passwordState: MutableState<String>,
        perusahaanNamaState: MutableState<String>,
        otpSentState: MutableState<Boolean>,
        otpCodeState: MutableState<String>
    ): Boolean {
        // The e-mail and OTP are read through accessors that trim them, so the checks look at the
        // same values that are sent.
        val email = getEmail(emailState)
        val password = getPassword(passwordState)
        val perusahaanNama = getPerusahaanNama(perusahaanNamaState)
        val otpSent = otpSentState.value
        val otpCode = getOtpCode(otpCodeState)
        var statusMsg by statusMsgState
        // Only requires the text to be non-blank and to contain "@": "budi" fails, while "a@"
        // passes.
        if (email.isBlank() || !email.contains("@")) {
            statusMsg = "Email tidak valid"
            return false
        }
        // A value of six spaces is long enough but blank, so it fails too; "12345" fails on
        // length.
        if (password.isBlank() || password.length < 6) {
            statusMsg = "Password minimal 6 karakter"
            return false
        }
        // Only checks that the company name is not blank; the slogan, address and phone are
        // optional.
        if (perusahaanNama.isBlank()) {
            statusMsg = "Nama Perusahaan harus diisi"
            return false
        }
        // Needs both a successful OTP request and a code that is not blank after trimming.
        if (!otpSent || otpCode.isBlank()) {
            statusMsg = "Silakan kirim dan masukkan OTP"
            return false
        }
        return true
    }

    /**
     * Splits on single spaces only, so runs of spaces survive: "  toko  MAJU jaya " is trimmed to
     * "toko  MAJU jaya", lower-cased and split into toko, an empty word, maju and jaya, then
     * joined back as "Toko  Maju Jaya". An empty or blank input gives an empty string.
     */
    private fun normalizeProperCase(value: String): String{
        return value.trim().lowercase().split(" ").joinToString(" "){word->
            capitalizeWord(word)}
    }

    /**
     * Draws the label of the back button at the bottom of registerContent.
     */
    @Composable
    private fun backLabelContent() {
        Text("Kembali ke Login")
    }

    // Plain accessors of the form states. The e-mail is read as sendOtp sends it (trimmed,
    // lower case), so the code is checked against the address it was issued for.
    private fun getEmail(emailState: MutableState<String>) = emailState.value.trim().lowercase()
    /**
     * The password is read exactly as typed, with no trimming, so leading and trailing spaces
     * count toward its length.
     */
    private fun getPassword(passwordState: MutableState<String>) = passwordState.value
    private fun getNama(namaState: MutableState<String>) = namaState.value
    /**
     * Trimming lets a pasted code with surrounding whitespace pass validasi and be sent without
     * the spaces.
     */
    private fun getOtpCode(otpCodeState: MutableState<String>) = otpCodeState.value.trim()
    private fun getPerusahaanNama(perusahaanNamaState: MutableState<String>) = perusahaanNamaState.value
    private fun getPerusahaanSlogan(perusahaanSloganState: MutableState<String>) = perusahaanSloganState.value
    private fun getPerusahaanAlamat(perusahaanAlamatState: MutableState<String>) = perusahaanAlamatState.value
    private fun getPerusahaanTlp(perusahaanTlpState: MutableState<String>) = perusahaanTlpState.value
    private fun getPerusahaanTipeUsaha(perusahaanTipeUsahaState: MutableState<String>) = perusahaanTipeUsahaState.value
    private fun isPKP(isPKPState: MutableState<Boolean>) = isPKPState.value
    private fun isTipeExpanded(tipeExpState: MutableState<Boolean>) = tipeExpState.value

    /**
     * Setters that write their value straight into the given state, with no normalisation.
     */
    private fun updateEmail(emailState: MutableState<String>, value: String) { emailState.value = value }
    private fun updateOtpCode(otpCodeState: MutableState<String>, value: String) { otpCodeState.value = value }
    private fun updateNama(namaState: MutableState<String>, value: String) { namaState.value = value }
    private fun updatePassword(passwordState: MutableState<String>, value: String) { passwordState.value = value }
    private fun setPerusahaanNama(perusahaanNamaState: MutableState<String>, value: String) { perusahaanNamaState.value = value }
    private fun setPerusahaanSlogan(perusahaanSloganState: MutableState<String>, value: String) { perusahaanSloganState.value = value }
    private fun setPerusahaanAlamat(perusahaanAlamatState: MutableState<String>, value: String) { perusahaanAlamatState.value = value }
    private fun setPerusahaanTlp(perusahaanTlpState: MutableState<String>, value: String) { perusahaanTlpState.value = value }
    private fun setPerusahaanTipeUsaha(perusahaanTipeUsahaState: MutableState<String>, value: String) { perusahaanTipeUsahaState.value = value }
    private fun setIsPKP(isPKPState: MutableState<Boolean>, value: Boolean) { isPKPState.value = value }
    /**
     * Writes the PKP flag just as setIsPKP does; the checkbox in CompanyFields calls this one.
     */
    private fun setPKP(isPKPState: MutableState<Boolean>, value: Boolean) { isPKPState.value = value }
    private fun setTipeExpanded(tipeExpState: MutableState<Boolean>, value: Boolean) { tipeExpState.value = value }
    /**
     * Any write here recomposes the readers of isBusy, which enables or disables the buttons.
     */
    private fun setIsBusy(isBusyState: MutableState<Boolean>, value: Boolean) { isBusyState.value = value }
    /**
     * Setting null hides the banner in registerContent, and any string shows it.
     */
    private fun setStatusMsg(statusMsgState: MutableState<String?>, value: String?) { statusMsgState.value = value }
}
