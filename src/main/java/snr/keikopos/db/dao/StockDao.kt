/*
 * Holds one stock row per item and lokasi, with qty and the average unit cost hpp, in table stock.
 * get returns null for a pair that was never stored; getByBarang lists an item's rows ordered by
 * kodeLokasi.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.StockEntity
import java.sql.ResultSet

class StockDao(private val db: AppDatabase) {
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS stock (kodeBarang TEXT NOT NULL, kodeLokasi TEXT NOT NULL, " +
                "qty REAL NOT NULL DEFAULT 0, hpp REAL NOT NULL DEFAULT 0, PRIMARY KEY (kodeBarang, kodeLokasi))"
        )
    }

    private fun map(rs: ResultSet) = StockEntity(rs.getString("kodeBarang"), rs.getString("kodeLokasi"), rs.getDouble("qty"), rs.getDouble("hpp"))

    fun get(kodeBarang: String, kodeLokasi: String): StockEntity? =
        db.query("SELECT * FROM stock WHERE kodeBarang = ? AND kodeLokasi = ?", kodeBarang, kodeLokasi, map = ::map).firstOrNull()

    fun getByBarang(kodeBarang: String): List<StockEntity> =
        db.query("SELECT * FROM stock WHERE kodeBarang = ? ORDER BY kodeLokasi", kodeBarang, map = ::map)

    /**
     * Replaces the pair's row whole: qty and hpp are stored as given, not added, so callers must
     * compute the new totals first.
     */
    fun upsert(e: StockEntity) {
        db.exec("INSERT OR REPLACE INTO stock (kodeBarang, kodeLokasi, qty, hpp) VALUES (?, ?, ?, ?)", e.kodeBarang, e.kodeLokasi, e.qty, e.hpp)
    }
}
