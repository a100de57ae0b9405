/*
 * Tests the registration screen against the account service from AuthTestEnv. The first test comes
 * from the login screen's Daftar link and completes a registration. It then checks how the input
 * was normalised, the session, the local defaults that were seeded, and the account as the service
 * returns it on login. The second test submits too early, again and again, and shows that the
 * checks report one at a time in a fixed order; it ends with a wrong code.
 */
package snr.keikopos.feature

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.shared.repository.AuthRepository
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class RegisterWithOtpScreenTest {
    private lateinit var stub: snr.keikopos.stub.AccountServiceStub

    @Before
    fun setUp() {
        stub = AuthTestEnv.start()
    }

    @Test
    fun registersFromTheLoginScreenWithTheMailedCode() = runComposeUiTest {
        setContent { AppUnderTest(LoginMasterScreen()) }
        // substring is needed because the link text only contains the word Daftar.
        onNodeWithText("Daftar", substring = true).performClick()

        typeInto("Email", " Sari@Contoh.ID ")
        onNodeWithText("Kirim OTP").performClick()
        // The address typed with spaces and capitals is expected back trimmed and lower-cased, and
        // the code is looked up under that form.
        waitForText("OTP dikirim ke sari@contoh.id")
        typeInto("Kode OTP", assertNotNull(stub.lastOtp("sari@contoh.id")))
        // The expected name is Sari  Wulandari: each word is capitalised, and the double space is
        // kept.
        typeInto("Nama Lengkap", "sari  WULANDARI")
        typeInto("Password", "rahasia1")
        typeInto("Nama Toko/Perusahaan", " toko MAJU jaya")
        onNodeWithText("Ritel / Umum").performClick()
        // The first click opens the business-type choice, which shows the current Ritel / Umum.
        // The second click picks Manufaktur, which the service later reports as MANUFAKTUR.
        onNodeWithText("Manufaktur").performClick()
        onNodeWithText("DAFTAR DENGAN OTP").performClick()

        // After the success message the screen is replaced by the login screen.
        waitForText("Masuk KeiKo POS")
        val session = SessionManager.getInstance()
        assertEquals("sari@contoh.id", session.muEmail)
        assertEquals("Sari  Wulandari", session.muNama)
        // The test sets no account type, so Small is the value registration fills in by itself.
        assertEquals("Small", session.muType)
        assertNotNull(session.getUserId())

        // The new tenant's local defaults are seeded.
        val db = DatabaseHelper.database
        assertEquals(HakAksesKeys.getAllKeys().joinToString(","), db.hakAksesDao().getByKode("ADMIN")?.akses)
        // A location with code TK must exist after registration.
        assertTrue(RepositoryHelper.switcher.lokasiRepository.getLokasiList().any { it.kode == "TK" })

        // The service holds the account and its company, names in proper case.
        val login = runBlocking { AuthRepository().login("sari@contoh.id", "rahasia1") }
        assertEquals(HakAksesKeys.getAllKeys(), login.user?.akses)
        assertEquals("Toko Maju Jaya", login.perusahaan?.nama)
        assertEquals("MANUFAKTUR", login.perusahaan?.tipeUsaha)
    }

    @Test
    fun checksRunInOrderAndAWrongCodeIsRefused() = runComposeUiTest {
        setContent { AppUnderTest(RegisterWithOtpScreen()) }
        val daftar = onNodeWithText("DAFTAR DENGAN OTP")

        // Each click reports only the first check that fails. The order is: e-mail, password of at
        // least 6 characters, company name, then the code.
        daftar.performClick()
        waitForText("Email tidak valid")
        typeInto("Email", "andi@contoh.id")
        typeInto("Password", "12345")
        daftar.performClick()
        waitForText("Password minimal 6 karakter")
        typeInto("Password", "123456")
        daftar.performClick()
        waitForText("Nama Perusahaan harus diisi")
        typeInto("Nama Toko/Perusahaan", "Toko Andi")
        daftar.performClick()
        waitForText("Silakan kirim dan masukkan OTP")

        onNodeWithText("Kirim OTP").performClick()
        waitForText("OTP dikirim ke andi@contoh.id")
        // Adding 1 modulo 1,000,000 and padding to 6 digits always gives a different code of the
        // same length, e.g. 004211 becomes 004212 and 999999 becomes 000000.
        val wrong = ((assertNotNull(stub.lastOtp("andi@contoh.id")).toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        typeInto("Kode OTP", wrong)
        daftar.performClick()
        waitForText("Kode OTP salah")

        // A refused code creates no account, so logging in with this password fails.
        assertFalse(runBlocking { AuthRepository().login("andi@contoh.id", "123456") }.success)
    }
}
