/*
 * Tests ProductionJournalHelper and saveOverheadCosts directly on the shared local database,
 * without a screen. The first test walks an order from start to completion and checks each result
 * with the numbers. Starting uses materials from stock according to the BOM. Completion adds the
 * product to stock at an averaged cost. Each step writes a balanced journal. The second test saves
 * overhead costs and checks that the old rows are replaced and the order's total is updated.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.BeforeClass
import org.junit.Test
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.global.ToastLevel
import java.io.File
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ProductionJournalHelperTest {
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
    private fun uid() = UUID.randomUUID().toString().take(6).uppercase()

    /** Each journal of noSpk has one debit and one credit line of the same amount; returns (debit akun, credit akun, amount) per journal. */
    private fun journals(noSpk: String) = db.jurnalHeadDao().getByNoRef(noSpk).map { head ->
        val lines = db.jurnalDetailDao().getByJurnal(head.id)
        assertEquals(lines.sumOf { it.debit }, lines.sumOf { it.kredit }, 1e-9)
        // single fails unless each journal has exactly one debit line and one credit line; the
        // assertion above also requires both sides to be equal within 1e-9.
        Triple(lines.single { it.debit > 0 }.kodeAkun, lines.single { it.kredit > 0 }.kodeAkun, lines.sumOf { it.debit })
    }

    @Test
    fun startTakesBomMaterialsAndCompletionStocksTheCostWithBalancedJournals() {
        val id = uid(); val produk = "P$id"; val lokasi = "L$id"; val noSpk = "SPK-J-$id"
        // Per unit of product, 2.0 of B1 and 0.5 of B2. Stock at the location: B1 100 at 1000, B2
        // 10 at 4000, and 2 of the product at 3000.
        db.billOfMaterialsDao().upsert(BillOfMaterialsEntity(UUID.randomUUID().toString(), produk, "B1$id", 2.0))
        db.billOfMaterialsDao().upsert(BillOfMaterialsEntity(UUID.randomUUID().toString(), produk, "B2$id", 0.5))
        db.stockDao().upsert(StockEntity("B1$id", lokasi, 100.0, 1000.0))
        db.stockDao().upsert(StockEntity("B2$id", lokasi, 10.0, 4000.0))
        db.stockDao().upsert(StockEntity(produk, lokasi, 2.0, 3000.0))
        val acc = db.connectedAccountDao()
        ProductionJournalHelper.seedAccounts(acc, db.coaDao())
        acc.upsert(ConnectedAccountEntity(ProductionJournalHelper.AKUN_BAHAN_BAKU, "Bahan", "1-9999"))
        // seedAccounts runs again after the material account was set to 1-9999. The assertion
        // shows that seeding keeps a mapping that already exists instead of resetting it.
        ProductionJournalHelper.seedAccounts(acc, db.coaDao())
        assertEquals("1-9999", acc.getByKode(ProductionJournalHelper.AKUN_BAHAN_BAKU)!!.kodeAkun)

        // For 4 units: B1 needs 4 × 2 = 8 at 1000 (8,000) and B2 needs 4 × 0.5 = 2 at 4000
        // (8,000), so material = 16,000. Stock drops to 92 and 8, and one use row is stored per
        // material (8 and 2).
        val material = ProductionJournalHelper.calculateStartHpp(
            db.stockDao(), db.billOfMaterialsDao(), db.productionMaterialUseDao(), produk, lokasi, 4, noSpk, "u1"
        )
        assertEquals(8 * 1000.0 + 2 * 4000.0, material)
        assertEquals(92.0, db.stockDao().get("B1$id", lokasi)!!.qty)
        assertEquals(8.0, db.stockDao().get("B2$id", lokasi)!!.qty)
        assertEquals(listOf(8.0, 2.0), db.productionMaterialUseDao().getByNoSpk(noSpk).map { it.qty })
        // The order carries 2,000 of overhead. The start journal amount, material + biayaProduksi,
        // must come to the 18,000 expected below.
        val order = ProductionOrderEntity(id, noSpk, produk, 4, kodeLokasiPenyimpanan = lokasi, totalOverhead = 2000.0)
        ProductionJournalHelper.createStartJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), acc, noSpk, 1L, material + order.biayaProduksi, "u1")

        // Completion with 3 good and 1 failed unit. The whole 18,000 (16,000 material + 2,000
        // overhead) goes to the 3 good units. Product stock becomes 2 + 3 = 5 at (2 × 3,000 +
        // 18,000) / 5 = 4,800.
        val total = ProductionJournalHelper.calculateAndUpdateHpp(
            db.stockDao(), db.billOfMaterialsDao(), produk, order.lokasi, order, db.productionMaterialUseDao(), 3.0, 1.0
        )
        assertEquals(18_000.0, total)
        val stock = db.stockDao().get(produk, lokasi)!!
        assertEquals(5.0, stock.qty)
        assertEquals((2 * 3000.0 + 18_000.0) / 5, stock.hpp, 1e-9)
        ProductionJournalHelper.createCompleteJournal(db.jurnalHeadDao(), db.jurnalDetailDao(), acc, noSpk, 2L, total, 3.0, 1.0, "u1")

        val bdp = acc.getByKode(ProductionJournalHelper.AKUN_BDP)!!.kodeAkun
        val jadi = acc.getByKode(ProductionJournalHelper.AKUN_BARANG_JADI)!!.kodeAkun
        // The start journal debits work in process and credits the material account, here the
        // 1-9999 set above. The completion journal debits finished goods and credits work in
        // process. Both are 18,000.
        assertEquals(listOf(Triple(bdp, "1-9999", 18_000.0), Triple(jadi, bdp, 18_000.0)), journals(noSpk))
    }

    @Test
    fun savingOverheadsReplacesTheRowsAndPutsTheTotalIntoTheOrder() = runBlocking {
        val noSpk = "SPK-O-${uid()}"
        val repo = RepositoryHelper.switcher.productionOrderRepository
        val dao = db.productionOverheadCostDao()
        // The order starts with a stale total of 999 and an old overhead row named Lama. Saving
        // must replace both.
        val order = ProductionOrderEntity(uid(), noSpk, "X", 1, totalOverhead = 999.0)
        repo.save(order)
        dao.upsert(ProductionOverheadCostEntity(uid(), noSpk, "Lama", 999.0, 1L))
        val host = SnackbarHostState()
        val editItem = mutableStateOf<ProductionOrderEntity?>(order)
        val show = mutableStateOf(true)
        // saveOverheadCosts ends in showSnackbar, which suspends until dismissed, so it runs in a
        // job that is cancelled once the message appears.
        val job = launch {
            saveOverheadCosts(
                dao, repo, {}, host, mutableStateOf(listOf(OverheadItem(nama = "Listrik", biaya = "1500"), OverheadItem(nama = "Tenaga", biaya = "2500"))),
                editItem, show, mutableStateOf(ToastLevel.Info)
            )
        }
        withTimeout(5_000) { while (host.currentSnackbarData == null) delay(10) }
        job.cancel()
        assertEquals("Biaya overhead disimpan", host.currentSnackbarData!!.visuals.message)
        assertEquals(listOf("Listrik" to 1500.0, "Tenaga" to 2500.0), dao.selectByNoSpk(noSpk).map { it.nama to it.biaya })
        // The new total is 1500 + 2500 = 4000, taken only from the saved rows.
        assertEquals(4000.0, repo.getAllList().single { it.noSpk == noSpk }.totalOverhead)
        // A successful save closes the sheet and clears the order being edited.
        assertEquals(false, show.value)
        assertNull(editItem.value)
    }
}
