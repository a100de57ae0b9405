package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen

// Handlers that forward text typed into the form fields to their state holders.
// Members declared elsewhere in this class and used here:
//   private fun updateEmail(emailState: MutableState<String>, value: String)
//   private fun updateOtpCode(otpCodeState: MutableState<String>, value: String)
//   private fun updateNama(namaState: MutableState<String>, value: String)
//   private fun updatePassword(passwordState: MutableState<String>, value: String)
class RegisterWithOtpScreen : Screen {

    /**
     * Each handler passes the typed value on unchanged and does no checks of its own, so any
     * change to how a field's input is accepted belongs in its matching update function.
     */
    private fun onEmailChange(email: MutableState<String>, value: String) {
        updateEmail(email, value)
    }

    private fun onOtpCodeChange(otpCode: MutableState<String>, value: String) {
        updateOtpCode(otpCode, value)
    }

    private fun onNamaChange(nama: MutableState<String>, value: String) {
        updateNama(nama, value)
    }

    private fun onPasswordChange(password: MutableState<String>, value: String) {
        updatePassword(password, value)
    }
}
