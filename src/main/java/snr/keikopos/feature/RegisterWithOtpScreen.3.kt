package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.delay
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.DbSeeder
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.AuthRepository

class RegisterWithOtpScreen : Screen {
    // Validates the form, registers the user with the OTP code, seeds the local
    // database, creates the company and opens the login screen.
    private suspend fun executeRegisterWithOtp(
        authRepository: AuthRepository,
        navigator: Navigator,
        emailState: MutableState<String>,
        statusMsgState: MutableState<String>,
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
        // Returns before the busy flag is set, so invalid input never locks the form.
        if (!validasi(emailState, statusMsgState, passwordState, perusahaanNamaState, otpSentState, otpCodeState)) return

        setIsBusy(isBusyState, true)
        setStatusMsg(statusMsgState, "Mendaftarkan user menggunakan OTP...")

        // Register the user
        try {
            setIsBusy(isBusyState, true)
            setStatusMsg(statusMsgState, "Memverifikasi OTP dan mendaftarkan...")
            // Names, company name and slogan are normalized to proper case, while address and
            // phone are sent as typed. createPerusahaan repeats the same normalization so both
            // calls send matching values.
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

            val user = registerResp.user
            if (registerResp.success && user != null) {
                // Initialize local database
                setStatusMsg(statusMsgState, "Inisialisasi database lokal...")
                // Seeding runs only after the server accepts the OTP registration, and before the
                // company is created.
                DbSeeder.seedNewTenant(DatabaseHelper.database, RepositoryHelper.switcher)

                // Create Perusahaan
                setStatusMsg(statusMsgState, "Menyiapkan data perusahaan...")
                // A new random tenant id is generated on every attempt, so each retry sends a
                // different id.
                val tenantId = java.util.UUID.randomUUID().toString()
                val perusahaanResp = authRepository.createPerusahaan(
                    tenantId, normalizeProperCase(getPerusahaanNama(perusahaanNamaState)), normalizeProperCase(getPerusahaanSlogan(perusahaanSloganState)),
                    getPerusahaanAlamat(perusahaanAlamatState), getPerusahaanTlp(perusahaanTlpState),
                    isPKP(isPKPState), getEmail(emailState), getPerusahaanTipeUsaha(perusahaanTipeUsahaState)
                )

                // The session is filled only when both the registration and the company creation
                // succeed, so a half-finished signup never reaches the login screen with stored
                // credentials.
                if (perusahaanResp.success) {
                    SessionManager.getInstance().muEmail = getEmail(emailState)
                    SessionManager.getInstance().muPassword = getPassword(passwordState)
                    // Falls back to "Small", the same type sent at registration.
                    SessionManager.getInstance().muType = user.type ?: "Small"
                    SessionManager.getInstance().muNama = user.nama
                    SessionManager.getInstance().muExpired = user.expired
                    SessionManager.getInstance().muRegistered = user.registered
                    SessionManager.getInstance().setId(user.uid)

                    setStatusMsg(statusMsgState, "Registrasi berhasil. Mengalihkan...")
                    // Keeps the success message visible for 1.2 s. replace then drops this screen,
                    // so Back does not return to the form.
                    delay(1200)
                    navigator.replace(LoginMasterScreen())
                } else {
                    setStatusMsg(statusMsgState, "User terdaftar tetapi pembuatan perusahaan gagal: ${perusahaanResp.message}")
                }
            } else {
                setStatusMsg(statusMsgState, registerResp.message)
            }
        } catch (e: Exception) {
            setStatusMsg(statusMsgState, "Terjadi kesalahan: ${e.message}")
        } finally {
             // Clears the busy flag on success, server refusal and exception alike.
             setIsBusy(isBusyState, false)
        }
    }
}
