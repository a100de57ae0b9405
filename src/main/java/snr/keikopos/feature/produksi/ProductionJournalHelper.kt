package snr.keikopos.feature.produksi

import java.util.UUID
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.CoaDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.entities.CoaEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.StockEntity

/** Stock, HPP and journals of a production order (SPK). */
object ProductionJournalHelper {
    const val AKUN_BDP = "PRODUKSI_BDP"
    const val AKUN_BAHAN_BAKU = "PRODUKSI_BAHAN_BAKU"
    const val AKUN_BARANG_JADI = "PRODUKSI_BARANG_JADI"

    // Posting key -> (nama, default kode akun)
    private val defaults = listOf(
        ConnectedAccountEntity(AKUN_BDP, "Barang Dalam Proses", "1-1303"),
        ConnectedAccountEntity(AKUN_BAHAN_BAKU, "Persediaan Bahan Baku", "1-1301"),
        ConnectedAccountEntity(AKUN_BARANG_JADI, "Persediaan Barang Jadi", "1-1302"),
    )

    /**
     * Inserts the production posting keys that are missing, and their default accounts where the
     * chart lacks them; existing ones are left as they are.
     */
    fun seedAccounts(accDao: ConnectedAccountDao, coaDao: CoaDao) {
        defaults.filter { accDao.getByKode(it.kode) == null }.forEach { accDao.upsert(it) }
        val chart = coaDao.getAll().map { it.kode }
        defaults.filter { it.kodeAkun !in chart }.forEach { coaDao.upsert(CoaEntity(it.kodeAkun, it.nama, "Aset")) }
    }

    /**
     * Takes each BOM material (qty per unit x qtyRencana) from stock at lokasi, records the use,
     * and returns the material cost at the stock's hpp.
     */
    fun calculateStartHpp(
        stockDao: StockDao, bomDao: BillOfMaterialsDao, useDao: ProductionMaterialUseDao,
        kodeProduk: String, lokasi: String?, qtyRencana: Long, noSpk: String, userId: String,
    ): Double {
        val kodeLokasi = lokasi ?: ""
        return bomDao.getByProduk(kodeProduk).sumOf { bom ->
            val need = bom.qty * qtyRencana
            val stock = stockDao.get(bom.kodeBahan, kodeLokasi) ?: StockEntity(bom.kodeBahan, kodeLokasi, 0.0, 0.0)
            stockDao.upsert(stock.copy(qty = stock.qty - need))
            useDao.insert(
                ProductionMaterialUseEntity(
                    UUID.randomUUID().toString(), noSpk, bom.kodeBahan, kodeLokasi, need, stock.hpp, userId, System.currentTimeMillis()
                )
            )
            need * stock.hpp
        }
    }

    /**
     * Cost of the finished goods = the order's recorded material use + its overhead. Adds jadi units
     * at lokasi with a moving-average hpp (cost / jadi per unit) and returns the cost.
     */
    fun calculateAndUpdateHpp(
        stockDao: StockDao, bomDao: BillOfMaterialsDao,
        kodeProduk: String, lokasi: String?,
        order: ProductionOrderEntity?, useDao: ProductionMaterialUseDao,
        jadi: Double, gagal: Double,
    ): Double {
        val material = useDao.getByNoSpk(order?.noSpk ?: "").sumOf { it.qty * it.hpp }
        val total = material + (order?.biayaProduksi ?: 0.0)
        if (jadi <= 0) return total
        val kodeLokasi = lokasi ?: ""
        val stock = stockDao.get(kodeProduk, kodeLokasi) ?: StockEntity(kodeProduk, kodeLokasi, 0.0, 0.0)
        val newQty = stock.qty + jadi
        // Moving average over the stock on hand (negative stock counts as none) and the new units.
        val oldValue = stock.qty.coerceAtLeast(0.0) * stock.hpp
        val hpp = (oldValue + total) / (stock.qty.coerceAtLeast(0.0) + jadi)
        stockDao.upsert(stock.copy(qty = newQty, hpp = hpp))
        return total
    }

    /** Debit Barang Dalam Proses / kredit Persediaan Bahan Baku for the start of noSpk. */
    fun createStartJournal(
        headDao: JurnalHeadDao, detailDao: JurnalDetailDao, accDao: ConnectedAccountDao,
        noSpk: String, tanggal: Long, total: Double, userId: String,
    ) = post(headDao, detailDao, accDao, noSpk, tanggal, "Mulai produksi $noSpk", AKUN_BDP, AKUN_BAHAN_BAKU, total, userId)

    /** Debit Persediaan Barang Jadi / kredit Barang Dalam Proses for the completion of noSpk. */
    fun createCompleteJournal(
        headDao: JurnalHeadDao, detailDao: JurnalDetailDao, accDao: ConnectedAccountDao,
        noSpk: String, tanggal: Long, totalHpp: Double, jadi: Double, gagal: Double, userId: String,
    ) = post(
        headDao, detailDao, accDao, noSpk, tanggal, "Selesai produksi $noSpk: $jadi jadi, $gagal gagal",
        AKUN_BARANG_JADI, AKUN_BDP, totalHpp, userId
    )

    private fun post(
        headDao: JurnalHeadDao, detailDao: JurnalDetailDao, accDao: ConnectedAccountDao,
        noSpk: String, tanggal: Long, keterangan: String, debitKey: String, kreditKey: String, total: Double, userId: String,
    ): String {
        val akun = { key: String -> accDao.getByKode(key)?.kodeAkun ?: defaults.first { it.kode == key }.kodeAkun }
        val id = UUID.randomUUID().toString()
        headDao.insert(JurnalHeadEntity(id, noSpk, tanggal, keterangan, userId))
        detailDao.insert(JurnalDetailEntity(UUID.randomUUID().toString(), id, akun(debitKey), total, 0.0))
        detailDao.insert(JurnalDetailEntity(UUID.randomUUID().toString(), id, akun(kreditKey), 0.0, total))
        return id
    }
}
