/*
 * UI tests of the production order (SPK) screen on the shared local database. Each test uses its
 * own product code, and order finds an order by that code. Data is written through the
 * repositories and DAOs, the screen is driven through show, field and seen, and the results are
 * read back from the database. The tests cover: create, start and complete with their stock and
 * cost; postings that still finish after the screen is left while their message is showing; the
 * overhead sheet; daily numbering; and input checks.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import org.junit.BeforeClass
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class SPKScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun setUpDatabase() {
            // The path is set only when no other class has chosen one, so all classes share one
            // database file.
            if (System.getProperty("keikopos.db") == null) {
                System.setProperty("keikopos.db", File.createTempFile("keikopos-spk", ".db").apply { deleteOnExit() }.path)
            }
        }
    }

    private val db get() = DatabaseHelper.database
    private val repo get() = RepositoryHelper.switcher.productionOrderRepository
    private fun uid() = UUID.randomUUID().toString().take(6).uppercase()
    /**
     * BASIC_ISO_DATE gives year, month and day as eight digits with no separators, the middle part
     * of an order number.
     */
    private fun day(d: LocalDate) = d.format(DateTimeFormatter.BASIC_ISO_DATE)
    /**
     * single fails if no order, or more than one order, has this product code, so each test must
     * use a fresh code.
     */
    private fun order(kode: String) = repo.getAllList().single { it.kodeProduk == kode }

    // False leaves the screen, as its back key does in the home.
    private val open = mutableStateOf(true)

    /**
     * While open is false, the screen leaves the composition, but the providers around it stay.
     */
    private fun ComposeUiTest.show() = setContent {
        MaterialTheme {
            CompositionLocalProvider(
                LocalRepositorySwitcher provides RepositoryHelper.switcher,
                LocalSessionManager provides SessionManager.getInstance()
            ) { if (open.value) SPKScreen(onBack = {}) }
        }
    }

    /**
     * Finds the editable field whose label is the given text.
     */
    private fun ComposeUiTest.field(label: String) = onNode(hasSetTextAction() and hasText(label))
    private fun ComposeUiTest.seen(text: String) = waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Types the product code directly instead of picking it from the search, then saves.
     */
    private fun ComposeUiTest.create(kode: String, qty: String) {
        onNodeWithText("Buat SPK").performClick()
        field("Kode Produk").performTextInput(kode)
        field("Qty Rencana").performTextInput(qty)
        onNodeWithText("SIMPAN").performClick()
    }

    @Test
    fun createStartAndCompleteAnOrder() = runComposeUiTest {
        val id = uid(); val produk = "P$id"; val bahan = "B$id"; val lokasi = "L$id"
        RepositoryHelper.switcher.barangRepository.save(BarangModel(produk, "Roti $id", "PRD", "PCS", 5000.0))
        RepositoryHelper.switcher.lokasiRepository.save(LokasiModel(lokasi, "Gudang $id", "GUDANG"))
        // Each product unit uses 0.05 of the material, which has 100 in stock at 1000.
        db.billOfMaterialsDao().upsert(BillOfMaterialsEntity(UUID.randomUUID().toString(), produk, bahan, 0.05))
        db.stockDao().upsert(StockEntity(bahan, lokasi, 100.0, 1000.0))
        show()

        onNodeWithText("Buat SPK").performClick()
        onNodeWithContentDescription("Cari Produk").performClick()
        seen("$produk - Roti $id")
        onNodeWithText("$produk - Roti $id").performClick()
        // The dot is read as a thousands separator, so 1.000 is stored as 1000.
        field("Qty Rencana").performTextInput("1.000")
        onNodeWithText("Lokasi").performClick()
        onNodeWithText("Gudang $id").performClick()
        onNodeWithText("SIMPAN").performClick()
        waitUntil(timeoutMillis = 5_000) { repo.getAllList().any { it.kodeProduk == produk } }
        val created = order(produk)
        assertEquals(1000L, created.qtyRencana)
        assertEquals(lokasi, created.kodeLokasiPenyimpanan)
        assertEquals("DRAFT", created.status)

        seen("Cari")
        // Filtering by the new order number leaves only this order's action buttons on screen.
        field("Cari").performTextInput(created.noSpk)
        onNodeWithText("Mulai").performClick()
        // The first Mulai opens a confirmation. onLast picks the last node with that text, which
        // is the confirm button.
        onAllNodesWithText("Mulai").onLast().performClick()
        // Waits until the start journal exists, because the posting finishes after the click.
        waitUntil(timeoutMillis = 10_000) { db.jurnalHeadDao().getByNoRef(created.noSpk).size == 1 }
        assertEquals("IN_PROGRESS", order(produk).status)
        seen("IN_PROGRESS")
        // Starting uses 1000 × 0.05 = 50 of the 100 in stock.
        assertEquals(50.0, db.stockDao().get(bahan, lokasi)!!.qty)

        onNodeWithText("Selesaikan").performClick()
        field("Qty Jadi").performTextInput("900")
        // 900 good + 100 failed equals the target of 1000.
        field("Qty Gagal").performTextInput("100")
        onAllNodesWithText("Selesai").onLast().performClick()
        waitUntil(timeoutMillis = 10_000) { db.jurnalHeadDao().getByNoRef(created.noSpk).size == 2 }
        val done = order(produk)
        assertEquals("COMPLETED", done.status)
        assertEquals(900.0, done.actualQtyJadi)
        assertEquals(100.0, done.actualQtyGagal)
        seen("COMPLETED")
        val stock = db.stockDao().get(produk, lokasi)!!
        assertEquals(900.0, stock.qty)
        // Cost 50 × 1000 = 50,000 with no overhead, spread over the 900 good units only, as no
        // stock of the product existed before.
        assertEquals(50_000.0 / 900, stock.hpp, 1e-9)
    }

    @Test
    fun postingsRunOnWhenTheScreenIsLeftDuringTheirMessage() = runComposeUiTest {
        // Each uid() call gives a different suffix. Both orders are for the same product.
        val produk = "P${uid()}"; val bahan = "B${uid()}"; val lokasi = "L${uid()}"; val spk = listOf("SPK-L-$produk-1", "SPK-L-$produk-2")
        db.billOfMaterialsDao().upsert(BillOfMaterialsEntity(UUID.randomUUID().toString(), produk, bahan, 2.0))
        db.stockDao().upsert(StockEntity(bahan, lokasi, 100.0, 1000.0))
        // Two orders with a target of 10 and 5,000 overhead each, already saved, so the screen
        // only has to start and complete them.
        spk.forEach { repo.save(ProductionOrderEntity(uid(), it, produk, 10, kodeLokasiPenyimpanan = lokasi, totalOverhead = 5000.0, createdAt = "2000-01-01 00:00:00")) }
        show()
        // Brings the screen back if it was left, waits for the search field and replaces its text
        // with the order number.
        fun find(noSpk: String) { open.value = true; seen("Cari"); field("Cari").performTextReplacement(noSpk) }
        // The second order's message waits behind the first one's when the screen is left.
        fun posted(count: Int) = waitUntil(timeoutMillis = 10_000) { spk.all { db.jurnalHeadDao().getByNoRef(it).size == count } }

        // Both orders are started, each confirmed by its message, before the screen is left.
        spk.forEach { find(it); onNodeWithText("Mulai").performClick(); onAllNodesWithText("Mulai").onLast().performClick(); seen("Produksi dimulai") }
        open.value = false
        // Both start journals appear even though the screen is no longer shown.
        posted(1)
        // Each start uses 10 × 2 = 20 of the material, so 100 − 40 = 60 remain.
        assertEquals(60.0, db.stockDao().get(bahan, lokasi)!!.qty)
        // The second order's material use is stored exactly once.
        assertEquals(1, db.productionMaterialUseDao().getByNoSpk(spk[1]).size)

        spk.forEach {
            find(it)
            onNodeWithText("Selesaikan").performClick()
            field("Qty Jadi").performTextInput("10")
            onAllNodesWithText("Selesai").onLast().performClick()
            seen("Produksi selesai")
        }
        open.value = false
        posted(2)
        val stock = db.stockDao().get(produk, lokasi)!!
        // Each order adds 10 units costing 20 × 1000 + 5,000 = 25,000, i.e. 2,500 each. Two equal
        // batches give 20 units at an average of 2,500.
        assertEquals(20.0, stock.qty)
        assertEquals(2500.0, stock.hpp, 1e-9)
    }

    @Test
    fun overheadSheetCountsOnlyTheRowsItSaves() = runComposeUiTest {
        val kode = "O${uid()}"
        repo.save(ProductionOrderEntity(uid(), "SPK-O-$kode", kode, 1, createdAt = "2000-01-01 00:00:00"))
        show()
        seen("Cari")
        field("Cari").performTextInput("SPK-O-$kode")
        onNodeWithText("Overhead").performClick()
        onNodeWithText("Tambah").performClick()
        field("Nama").performTextInput("Listrik")
        field("Biaya").performTextInput("2000")
        // A cost with no name is not saved as a row, so it is no part of the order's total.
        onNodeWithText("Tambah").performClick()
        // The second row gets a cost of 3000 but no name, so only the 2,000 row may be stored and
        // counted.
        field("Biaya").performTextInput("3000")
        onNodeWithText("SIMPAN").performClick()
        seen("Biaya overhead disimpan")
        assertEquals(listOf(2000.0), db.productionOverheadCostDao().selectByNoSpk("SPK-O-$kode").map { it.biaya })
        assertEquals(2000.0, order(kode).totalOverhead)
    }

    @Test
    fun numbersRestartEachDayAndCountUp() = runComposeUiTest {
        // Clears every order, so only yesterday's order below can affect the numbering.
        db.exec("DELETE FROM production_order")
        val yesterday = day(LocalDate.now().minusDays(1))
        // Yesterday's number ends in 007, yet today's first order must be 001: the count is per
        // day.
        repo.save(ProductionOrderEntity("old-$yesterday", "SPK-$yesterday-007", "X", 1, createdAt = "2000-01-01 00:00:00"))
        val today = day(LocalDate.now())
        show()
        create("N1", "5")
        waitUntil(timeoutMillis = 5_000) { repo.getAllList().any { it.kodeProduk == "N1" } }
        assertEquals("SPK-$today-001", order("N1").noSpk)
        // Waits for the list and its Buat SPK button to return before the second order is created.
        seen("Buat SPK")
        create("N2", "5")
        waitUntil(timeoutMillis = 5_000) { repo.getAllList().any { it.kodeProduk == "N2" } }
        assertEquals("SPK-$today-002", order("N2").noSpk)
    }

    @Test
    fun saveChecksProductAndQtyAndReadsDotsAsThousands() = runComposeUiTest {
        val kode = "Q${uid()}"
        show()
        onNodeWithText("Buat SPK").performClick()
        // Saving an empty form fails on the product check first.
        onNodeWithText("SIMPAN").performClick()
        seen("Produk belum dipilih")
        field("Kode Produk").performTextInput(kode)
        field("Qty Rencana").performTextInput("0")
        onNodeWithText("SIMPAN").performClick()
        seen("Qty produksi harus lebih dari 0")
        // Text that is not a number is refused with the same message as 0.
        field("Qty Rencana").performTextReplacement("abc")
        onNodeWithText("SIMPAN").performClick()
        seen("Qty produksi harus lebih dari 0")
        // None of the refused attempts saved an order.
        assertEquals(0, repo.getAllList().count { it.kodeProduk == kode })
        // The dot is read as a thousands separator again, so 1.500 is stored as 1500.
        field("Qty Rencana").performTextReplacement("1.500")
        onNodeWithText("SIMPAN").performClick()
        waitUntil(timeoutMillis = 5_000) { repo.getAllList().any { it.kodeProduk == kode } }
        assertEquals(1500L, order(kode).qtyRencana)

        seen("Cari")
        field("Cari").performTextInput(order(kode).noSpk)
        onNodeWithText("Batalkan").performClick()
        // The upper-case BATALKAN is the confirmation of the cancel.
        onNodeWithText("BATALKAN").performClick()
        waitUntil(timeoutMillis = 5_000) { order(kode).status == "CANCELLED" }
    }

    @Test
    fun completionIsRefusedOverTheTargetOrWithoutQtyJadi() = runComposeUiTest {
        val kode = "C${uid()}"
        // The order is saved as IN_PROGRESS directly, so completion can be tried without starting
        // it.
        repo.save(ProductionOrderEntity(uid(), "SPK-T-$kode", kode, 10, status = "IN_PROGRESS", createdAt = "2000-01-01 00:00:00"))
        show()
        seen("Cari")
        field("Cari").performTextInput("SPK-T-$kode")
        onNodeWithText("Selesaikan").performClick()
        // Completing with an empty Qty Jadi is refused.
        onAllNodesWithText("Selesai").onLast().performClick()
        seen("Qty selesai harus lebih dari 0")
        field("Qty Jadi").performTextInput("8")
        // 8 + 3 = 11 exceeds the target of 10, so completion is refused and the status stays
        // unchanged.
        field("Qty Gagal").performTextInput("3")
        onAllNodesWithText("Selesai").onLast().performClick()
        seen("Qty jadi + qty gagal tidak boleh melebihi target (10)")
        assertEquals("IN_PROGRESS", order(kode).status)
        // 8 + 2 = 10 equals the target, which is allowed.
        field("Qty Gagal").performTextReplacement("2")
        onAllNodesWithText("Selesai").onLast().performClick()
        waitUntil(timeoutMillis = 5_000) { order(kode).status == "COMPLETED" }
        assertEquals(8.0, order(kode).actualQtyJadi)
        assertEquals(2.0, order(kode).actualQtyGagal)
    }
}
