/*
 * Drives the login screen against the account service started by AuthTestEnv. Each test first
 * registers an account and its company through AuthRepository, then logs in through the UI. It
 * checks the session, the local database and the master menu. The second test puts a local role
 * and an edited company in place first, to show that these are kept over the service's data.
 */
package snr.keikopos.feature

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.shared.repository.AuthRepository
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class LoginMasterScreenTest {
    private lateinit var stub: snr.keikopos.stub.AccountServiceStub

    @Before
    fun setUp() {
        // The account service is shared, so it keeps registrations from earlier tests. The e-mail
        // addresses therefore differ between tests.
        stub = AuthTestEnv.start()
    }

    // An account with its company, made through the program's own client of the service.
    private fun register(email: String, akses: List<String>, tipeUsaha: String) = runBlocking {
        val repo = AuthRepository()
        assertTrue(repo.sendOtp(email).success)
        // The code is read back from the service (stub.lastOtp). The !! makes the test fail here
        // if no code was sent for that address.
        val resp = repo.registerWithOtp(email, "rahasia1", "Dewi", stub.lastOtp(email)!!, akses, "Small", "Toko Dewi", "", "", "", false)
        assertTrue(resp.success, resp.message)
        // The company gets a random id, and its address is what the later assertions look for in
        // the local copy.
        assertTrue(repo.createPerusahaan(UUID.randomUUID().toString(), "Toko Dewi", "", "Jl. Mawar 1", "", true, email, tipeUsaha).success)
    }

    @Test
    fun wrongPasswordIsRefusedThenLoginOpensTheHome() = runComposeUiTest {
        register("dewi@contoh.id", listOf("Barang", "Lokasi"), "MANUFAKTUR")
        setContent { AppUnderTest(LoginMasterScreen()) }

        // The wrong password comes first. The screen must show the error and stay usable, because
        // the second attempt is typed into the same fields.
        logIn("dewi@contoh.id", "salah123")
        waitForText("Email atau password salah")

        logIn("dewi@contoh.id", "rahasia1")
        waitForText("SPK / Produksi")
        val session = SessionManager.getInstance()
        assertNotNull(session.getUserId())
        // The two permissions given at registration are stored in the session as one comma-joined
        // string.
        assertEquals("Barang,Lokasi", session.currentHakAkses?.akses)
        assertEquals("MANUFAKTUR", session.currentPerusahaan?.tipeUsaha)
        // The company is kept locally for the Perusahaan screen.
        assertEquals("Jl. Mawar 1", DatabaseHelper.database.perusahaanDao().getAll().find { it.id == session.currentPerusahaan!!.id }?.alamat)
        // The master menu shows what the permissions allow (BOM through the company type).
        onNodeWithText("Toko Dewi").assertExists()
        onNodeWithText("Lokasi").assertExists()
        onNodeWithText("BOM").assertExists()
        // Supplier is not among the permissions, so no node may carry that text.
        onAllNodesWithText("Supplier").assertCountEquals(0)
    }

    @Test
    fun theLocalRoleAndCompanyWinOverTheServicesCopy() = runComposeUiTest {
        // The service holds every permission for this account. The local role set up below allows
        // only Barang.
        register("kasir@contoh.id", HakAksesKeys.getAllKeys(), "RETAIL")
        val db = DatabaseHelper.database
        db.hakAksesDao().upsert(HakAksesEntity("KASIR", "Kasir", "Barang"))
        // The local user row is tied to the KASIR role by its last argument. Both rows exist
        // before the first login.
        db.userDao().upsert(UserEntity(UUID.randomUUID().toString(), "kasir@contoh.id", "Kasir", "KASIR"))
        setContent { AppUnderTest(LoginMasterScreen()) }

        logIn("kasir@contoh.id", "rahasia1")
        waitForText("SPK / Produksi")
        val session = SessionManager.getInstance()
        // The session takes its role from the local database, not from the service's permission
        // list.
        assertEquals("KASIR", session.currentHakAkses?.kode)

        // The company as edited on this device (Perusahaan screen) outlives the next login.
        db.perusahaanDao().upsert(session.currentPerusahaan!!.copy(alamat = "Jl. Baru 2"))
        // Logging out must bring back the login fields, so that logIn can type into them again.
        onNodeWithText("Keluar").performClick()
        logIn("kasir@contoh.id", "rahasia1")
        waitForText("SPK / Produksi")
        assertEquals("Jl. Baru 2", session.currentPerusahaan?.alamat)
        // single requires exactly one local row with that id, so the second login updated the
        // company in place and added no copy.
        assertEquals("Jl. Baru 2", db.perusahaanDao().getAll().single { it.id == session.currentPerusahaan!!.id }.alamat)
    }
}

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.logIn(email: String, password: String) {
    typeInto("Email", email)
    typeInto("Password", password)
    onNodeWithText("Masuk").performClick()
}
