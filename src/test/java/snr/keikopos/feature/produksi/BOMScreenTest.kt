/*
 * Tests the bill-of-materials feature on the shared local database. The first test uses the
 * screen: it picks a product, adds two materials, then deletes one, which is a soft delete. The
 * other tests call the repository, the sync manager, BomSyncAction and deleteAllBom directly. The
 * upload goes to an account service on a free port, and the failed upload goes to a port with
 * nothing listening. Items and BOM rows get random codes, so tests sharing the database file do
 * not see each other's data.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.BeforeClass
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.stub.AccountServiceStub
import java.io.File
import java.net.ServerSocket
import java.util.UUID
import kotlin.io.path.createTempDirectory
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class BOMScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun setUpDatabase() {
            // Set before anything touches DatabaseHelper; another test class may already have chosen the file.
            if (System.getProperty("keikopos.db") == null) {
                // The path is set only when no other class has chosen one, so all classes share
                // one database file.
                System.setProperty("keikopos.db", File.createTempFile("keikopos-bom", ".db").apply { deleteOnExit() }.path)
            }
        }

        /**
         * Binding port 0 gets a port from the system, and use closes the socket again. The port is
         * therefore free when returned but held by nothing, and a request to it fails unless a
         * service is started there.
         */
        fun freePort() = ServerSocket(0).use { it.localPort }
    }

    /**
     * These getters look the repository and DAO up on each access, not when the test instance is
     * built.
     */
    private val repo get() = RepositoryHelper.switcher.billOfMaterialsRepository
    private val dao get() = DatabaseHelper.database.billOfMaterialsDao()

    /**
     * Six upper-case characters of a random UUID, used as a suffix to make codes unique within the
     * shared database.
     */
    private fun uid() = UUID.randomUUID().toString().take(6).uppercase()

    /**
     * Saves the item before returning it, so the screen's search can find it.
     */
    private fun barang(kode: String, nama: String, prices: List<BarangMultiPriceModel>? = null) =
        BarangModel(kode, nama, "BHN", "PCS", 1000.0, multiPrices = prices).also {
            RepositoryHelper.switcher.barangRepository.save(it)
        }

    /**
     * save is a suspend function, so each row is written with runBlocking before the entity is
     * returned.
     */
    private fun bom(produk: String, bahan: String, qty: Double) =
        BillOfMaterialsEntity(UUID.randomUUID().toString(), produk, bahan, qty).also { runBlocking { repo.save(it) } }

    /** Runs [block] with keikopos.api pointing at the given port, then restores the setting. */
    private fun <T> withApiPort(port: Int, block: () -> T): T {
        // The old value is remembered. The finally block restores it, or clears it if it was
        // unset, even when the block throws, so later tests see the original setting.
        val old = System.getProperty("keikopos.api")
        System.setProperty("keikopos.api", "http://127.0.0.1:$port")
        try {
            return block()
        } finally {
            if (old == null) System.clearProperty("keikopos.api") else System.setProperty("keikopos.api", old)
        }
    }

    /**
     * Starts an action that ends in showSnackbar (which waits for a host) and returns the message it
     * shows with the toast level at that moment (cancelling it afterwards lets its catch run).
     */
    private fun snackbarOf(
        level: MutableState<ToastLevel>,
        action: suspend CoroutineScope.(SnackbarHostState) -> Unit,
    ): Pair<String, ToastLevel> = runBlocking {
        val host = SnackbarHostState()
        // The action runs in its own job because showSnackbar suspends until the message is
        // dismissed, and no UI is here to dismiss it.
        val job = launch { action(host) }
        // Polls every 10 ms for up to 15 seconds until a message appears on the host.
        withTimeout(15_000) { while (host.currentSnackbarData == null) delay(10) }
        (host.currentSnackbarData!!.visuals.message to level.value).also { job.cancel() }
    }

    @Test
    fun pickProductAddTwoMaterialsDeleteOne() = runComposeUiTest {
        val id = uid()
        val produk = barang("P$id", "Roti $id")
        // One multi price: from quantity 10 the price is 900. The screen shows this as Min 10.0:
        // 900.0.
        val tepung = barang("T$id", "Tepung $id", listOf(BarangMultiPriceModel("MP$id", "T$id", 10.0, 900.0)))
        val gula = barang("G$id", "Gula $id")

        setContent {
            MaterialTheme {
                CompositionLocalProvider(
                    LocalRepositorySwitcher provides RepositoryHelper.switcher,
                    LocalSessionManager provides SessionManager.getInstance()
                ) { BOMScreen(onBack = {}) }
            }
        }

        // Opens the search named by the button's content description, types the item code, waits
        // for the entry shown as code - name and clicks it.
        fun pick(button: String, b: BarangModel) {
            onNodeWithContentDescription(button).performClick()
            onNodeWithText("Kode / nama barang").performTextInput(b.kode)
            waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("${b.kode} - ${b.nama}").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("${b.kode} - ${b.nama}").performClick()
        }

        // Waits until a node with the code exists (present = true) or none is left (present =
        // false).
        fun waitForRow(kode: String, present: Boolean) = waitUntil(timeoutMillis = 10_000) {
            onAllNodesWithText(kode).fetchSemanticsNodes().isNotEmpty() == present
        }

        pick("Cari Produk", produk)
        // A heading BOM followed by the product name confirms the product was chosen.
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("BOM ${produk.nama}").fetchSemanticsNodes().isNotEmpty() }

        pick("Cari Bahan", tepung)
        // The chosen material's multi prices (loadMultiPrices) are shown under it.
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Min 10.0: 900.0").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Qty Bahan").performTextInput("2")
        onNodeWithText("TAMBAH").performClick()
        waitForRow(tepung.kode, true)

        pick("Cari Bahan", gula)
        // A decimal comma is entered, and it must be read as 0.5, as the row text and the stored
        // value show.
        onNodeWithText("Qty Bahan").performTextInput("0,5")
        onNodeWithText("TAMBAH").performClick()
        waitForRow(gula.kode, true)

        onNodeWithContentDescription("Hapus ${tepung.kode}").performClick()
        waitForRow(tepung.kode, false)
        onNodeWithText(gula.kode).assertExists()
        onNodeWithText("Qty 0.5").assertExists()

        val stored = runBlocking { repo.getByProduk(produk.kode) }
        // getByProduk returns only the sugar row, so rows marked deleted are left out of it.
        assertEquals(listOf(gula.kode to 0.5), stored.map { it.kodeBahan to it.qty })
        // The delete is soft: the row stays, marked deleted, and is still to upload.
        assertEquals(1, dao.getUnsynced().single { it.kodeBahan == tepung.kode }.isDeleted)
    }

    @Test
    fun uploadSendsUnsyncedRowsToTheServiceAndMarksThemSynced() {
        val port = freePort()
        // The service runs on the port chosen above, with its data in a fresh temporary directory.
        val stub = AccountServiceStub.start(port, File(createTempDirectory("keikopos-stub").toFile(), "stub.json"))
        try {
            val id = uid()
            val a = bom("P$id", "A$id", 2.0)
            val b = bom("P$id", "B$id", 1.0)
            // Saving a copy with the same id and isDeleted = 1 replaces row b, which marks it
            // deleted.
            runBlocking { repo.save(b.copy(isDeleted = 1)) }

            // keikopos.api points at the service only for the sync; afterwards the earlier value
            // is restored.
            withApiPort(port) { runBlocking { BackgroundSyncManager.triggerMasterSync() } }

            // The uploaded rows are keyed by id, so each one can be checked against the entity it
            // came from.
            val kept = stub.uploaded("bill_of_materials").associateBy { it.getString("id") }
            assertEquals("A$id", kept.getValue(a.id).getString("kodeBahan"))
            assertEquals(2.0, kept.getValue(a.id).getDouble("qty"))
            // The soft delete travels as a row with isDeleted = 1.
            assertEquals(1, kept.getValue(b.id).getInt("isDeleted"))
            val unsyncedIds = dao.getUnsynced().map { it.id }
            // After a successful upload neither row is still listed as unsynced.
            assertTrue(a.id !in unsyncedIds && b.id !in unsyncedIds)
        } finally {
            // The service is stopped even when an assertion fails, so its port is released.
            stub.stop()
        }
    }

    @Test
    fun failedUploadLeavesRowsUnsyncedAndReportsSyncGagal() {
        val id = uid()
        val row = bom("P$id", "A$id", 3.0)
        val toastLevel = mutableStateOf(ToastLevel.Info)

        // Nothing listens on the fresh port, so every upload inside this block fails.
        withApiPort(freePort()) {
            assertFailsWith<Exception> { runBlocking { repo.uploadUnsynced() } }
            // BomSyncAction is invoked with the coroutine scope. The failure must reach the user
            // as a message starting Sync gagal: with the level set to Danger.
            val (message, level) = snackbarOf(toastLevel) { host -> BomSyncAction(repo, host, toastLevel)(this) }
            assertTrue(message.startsWith("Sync gagal: "), message)
            assertEquals(ToastLevel.Danger, level)
        }
        // A failed upload marks nothing as synced, so the row is still waiting to be sent.
        assertTrue(dao.getUnsynced().any { it.id == row.id })
    }

    @Test
    fun deleteAllSoftDeletesEveryRowAndEmptiesTheList() {
        val id = uid()
        // The list state holds both rows of product P. The row of product Q shares material A but
        // must survive.
        val items = mutableStateOf(listOf(bom("P$id", "A$id", 1.0), bom("P$id", "B$id", 2.0)))
        val other = bom("Q$id", "A$id", 1.0)
        val toastLevel = mutableStateOf(ToastLevel.Info)

        val (message, level) = snackbarOf(toastLevel) { host -> deleteAllBom(host, items, repo, toastLevel) }

        assertEquals("BOM dihapus", message)
        assertEquals(ToastLevel.Success, level)
        // The in-memory list is emptied, and the repository returns no rows for P, while Q keeps
        // its one row.
        assertTrue(items.value.isEmpty())
        assertTrue(runBlocking { repo.getByProduk("P$id") }.isEmpty())
        assertEquals(listOf(other.id), runBlocking { repo.getByProduk("Q$id") }.map { it.id })
    }
}
