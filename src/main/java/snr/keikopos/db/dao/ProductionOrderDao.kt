/*
 * Stores production orders (SPK) in table production_order, one row per id. getAll lists the
 * orders, getMaxNoSpkWithPrefix finds the current highest number of a series so a caller can build
 * the next one, and upsert writes a whole order. createdAt is TEXT, so the newest-first sort
 * compares strings, not times.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.ProductionOrderEntity
import java.sql.ResultSet

class ProductionOrderDao(private val db: AppDatabase) {
    init {
        // tanggalMulai and tanggalSelesai are the only nullable columns; every other field needs a
        // value, which the entity's defaults supply.
        db.exec(
            "CREATE TABLE IF NOT EXISTS production_order (id TEXT PRIMARY KEY, noSpk TEXT NOT NULL, kodeProduk TEXT NOT NULL, " +
                "qtyRencana INTEGER NOT NULL, keteranganProduk TEXT NOT NULL, kodeLokasiPenyimpanan TEXT NOT NULL, status TEXT NOT NULL, " +
                "tanggalMulai TEXT, tanggalSelesai TEXT, actualQtyJadi REAL NOT NULL, actualQtyGagal REAL NOT NULL, " +
                "totalOverhead REAL NOT NULL, userId TEXT NOT NULL, createdAt TEXT NOT NULL)"
        )
    }

    /**
     * qtyRencana is read as Long from an INTEGER column, while the actual quantities and overhead
     * are REAL; getString gives null for a NULL tanggal column, which matches the nullable fields.
     */
    private fun map(rs: ResultSet) = ProductionOrderEntity(
        id = rs.getString("id"),
        noSpk = rs.getString("noSpk"),
        kodeProduk = rs.getString("kodeProduk"),
        qtyRencana = rs.getLong("qtyRencana"),
        keteranganProduk = rs.getString("keteranganProduk"),
        kodeLokasiPenyimpanan = rs.getString("kodeLokasiPenyimpanan"),
        status = rs.getString("status"),
        tanggalMulai = rs.getString("tanggalMulai"),
        tanggalSelesai = rs.getString("tanggalSelesai"),
        actualQtyJadi = rs.getDouble("actualQtyJadi"),
        actualQtyGagal = rs.getDouble("actualQtyGagal"),
        totalOverhead = rs.getDouble("totalOverhead"),
        userId = rs.getString("userId"),
        createdAt = rs.getString("createdAt"),
    )

    /** Newest first; orders of the same second by number, highest first. */
    fun getAll(): List<ProductionOrderEntity> =
        db.query("SELECT * FROM production_order ORDER BY createdAt DESC, noSpk DESC", map = ::map)

    /** The highest number starting with "prefix-" (longer numbers count as higher), or null. */
    fun getMaxNoSpkWithPrefix(prefix: String): String? =
        db.query(
            "SELECT noSpk FROM production_order WHERE substr(noSpk, 1, ?) = ? ORDER BY length(noSpk) DESC, noSpk DESC LIMIT 1",
            prefix.length + 1, "$prefix-"
        ) { it.getString(1) }.firstOrNull()

    /**
     * INSERT OR REPLACE on id rewrites every column when an order is saved again, so callers pass
     * the full current entity, for example the same order with status changed from DRAFT to
     * IN_PROGRESS.
     */
    fun upsert(e: ProductionOrderEntity) {
        db.exec(
            "INSERT OR REPLACE INTO production_order (id, noSpk, kodeProduk, qtyRencana, keteranganProduk, kodeLokasiPenyimpanan, status, " +
                "tanggalMulai, tanggalSelesai, actualQtyJadi, actualQtyGagal, totalOverhead, userId, createdAt) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            e.id, e.noSpk, e.kodeProduk, e.qtyRencana, e.keteranganProduk, e.kodeLokasiPenyimpanan, e.status,
            e.tanggalMulai, e.tanggalSelesai, e.actualQtyJadi, e.actualQtyGagal, e.totalOverhead, e.userId, e.createdAt
        )
    }
}
