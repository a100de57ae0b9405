/*
 * Signs a user in with e-mail and password and, on success, replaces the whole navigation stack
 * with HomeScreen. Four remembered states (email, password, isBusy, statusMsg) drive the form. The
 * Masuk button launches a coroutine that calls the auth repository, then either fills the
 * SessionManager through fillSession or shows the service's message in the error banner. isBusy is
 * raised for the length of the call and disables both the button and the registration link until
 * the call ends.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.global.CommonErrorBanner
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonPrimaryButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.models.UserModel

/** Login against the account service; the way to registration, and on success to the home. */
class LoginMasterScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val switcher = LocalRepositorySwitcher.current
        val sessionManager = LocalSessionManager.current
        // Wrapped in remember so the repository is taken from the switcher once while the screen
        // stays in composition, not on every recomposition.
        val authRepository = remember { switcher.getAuthRepository() }

        // These values survive recomposition; a null statusMsg means no error banner is drawn.
        val email = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val isBusy = remember { mutableStateOf(false) }
        val statusMsg = remember { mutableStateOf<String?>(null) }

        CommonGradientBackground(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CommonSurfaceCard(modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth().padding(16.dp)) {
                Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Masuk KeiKo POS", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(16.dp))
                    CommonCompactOutlinedInput(
                        value = email.value,
                        onValueChange = { email.value = it },
                        label = "Email",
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
                    statusMsg.value?.let { msg ->
                        CommonErrorBanner(msg, Modifier.padding(vertical = 8.dp))
                    }
                    Spacer(Modifier.height(16.dp))
                    // The button is enabled only when no call is running, the e-mail has a
                    // non-space character and the password is non-empty; a password of only spaces
                    // counts as filled, since it is never trimmed.
                    CommonPrimaryButton(
                        "Masuk",
                        {
                            // The scope belongs to this screen's composition, so a login still in
                            // flight is cancelled if the screen leaves composition.
                            scope.launch {
                                isBusy.value = true
                                statusMsg.value = null
                                try {
                                    // The e-mail is trimmed and lowercased before sending, so "
                                    // AbC " goes out as "abc"; the password is sent exactly as
                                    // typed.
                                    val resp = authRepository.login(email.value.trim().lowercase(), password.value)
                                    val user = resp.user
                                    // Both must hold: a response flagged success but carrying no
                                    // user takes the else branch and shows its message.
                                    if (resp.success && user != null) {
                                        fillSession(sessionManager, user, resp.perusahaan, password.value)
                                        // The session is already filled when HomeScreen is
                                        // composed, and replaceAll empties the stack, so Back from
                                        // the home cannot return to this form.
                                        navigator.replaceAll(HomeScreen())
                                    } else {
                                        statusMsg.value = resp.message
                                    }
                                } catch (e: Exception) {
                                    // Any exception from the call, for example a network failure,
                                    // is shown with its message instead of escaping the coroutine.
                                    statusMsg.value = "Terjadi kesalahan: ${e.message}"
                                } finally {
                                    // Runs after success, failure and exception alike, so the form
                                    // is re-enabled after every outcome.
                                    isBusy.value = false
                                }
                            }
                        },
                        enabled = !isBusy.value && email.value.isNotBlank() && password.value.isNotEmpty(),
                        isBusy = isBusy.value
                    )
                    Spacer(Modifier.height(8.dp))
                    // Disabled while a login runs, so registration cannot be pushed over a call
                    // still in flight.
                    TextButton(onClick = { navigator.push(RegisterWithOtpScreen()) }, enabled = !isBusy.value) {
                        Text("Belum punya akun? Daftar")
                    }
                }
            }
        }
    }

    // The role is the local user's one where this device knows the e-mail, else the keys the
    // service holds for the account. The company is the local row (edited in the Perusahaan
    // screen); the service's copy fills in only where this device holds none yet.
    private fun fillSession(sessionManager: SessionManager, user: UserModel, perusahaan: PerusahaanEntity?, password: String) {
        val db = DatabaseHelper.database
        sessionManager.setId(user.uid)
        sessionManager.muEmail = user.email
        sessionManager.muPassword = password
        sessionManager.muNama = user.nama
        sessionManager.muType = user.type
        sessionManager.muExpired = user.expired
        sessionManager.muRegistered = user.registered
        // With no company in the response, currentPerusahaan stays null. Otherwise a local row
        // with the same id wins, and only when none exists is the service's copy upserted and
        // used, so a company edited on this device survives later logins.
        sessionManager.currentPerusahaan = perusahaan?.let { p ->
            db.perusahaanDao().getAll().find { it.id == p.id } ?: p.also { db.perusahaanDao().upsert(it) }
        }
        // A local user with this e-mail whose kodeHakAkses names an existing role gets that role;
        // if either lookup finds nothing, a role AKUN is built from the account's keys, e.g. akses
        // ["Barang", "Jenis"] gives "Barang,Jenis".
        sessionManager.currentHakAkses = db.userDao().getByEmail(user.email)?.let { db.hakAksesDao().getByKode(it.kodeHakAkses) }
            ?: HakAksesEntity("AKUN", "Akses akun", user.akses.joinToString(","))
    }
}
