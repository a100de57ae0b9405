/*
 * Keeps the overhead cost rows of each production order in table production_overhead_cost, keyed
 * by id and grouped by noSpk.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.ProductionOverheadCostEntity

class ProductionOverheadCostDao(private val db: AppDatabase) {
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS production_overhead_cost (id TEXT PRIMARY KEY, noSpk TEXT NOT NULL, nama TEXT NOT NULL, " +
                "biaya REAL NOT NULL, createdAt INTEGER NOT NULL, isDeleted INTEGER NOT NULL DEFAULT 0, isSynced INTEGER NOT NULL DEFAULT 0)"
        )
    }

    /**
     * Skips soft-deleted rows; rows with the same createdAt keep their insertion order through
     * rowid.
     */
    fun selectByNoSpk(noSpk: String): List<ProductionOverheadCostEntity> =
        db.query("SELECT * FROM production_overhead_cost WHERE noSpk = ? AND isDeleted = 0 ORDER BY createdAt, rowid", noSpk) { rs ->
            ProductionOverheadCostEntity(
                rs.getString("id"), rs.getString("noSpk"), rs.getString("nama"), rs.getDouble("biaya"),
                rs.getLong("createdAt"), rs.getInt("isDeleted"), rs.getInt("isSynced")
            )
        }

    /**
     * Hard-deletes every row of the order, soft-deleted ones included, so a caller can rewrite the
     * whole list by deleting it and then upserting each line.
     */
    fun deleteByNoSpk(noSpk: String) {
        db.exec("DELETE FROM production_overhead_cost WHERE noSpk = ?", noSpk)
    }

    fun upsert(e: ProductionOverheadCostEntity) {
        db.exec(
            "INSERT OR REPLACE INTO production_overhead_cost (id, noSpk, nama, biaya, createdAt, isDeleted, isSynced) VALUES (?, ?, ?, ?, ?, ?, ?)",
            e.id, e.noSpk, e.nama, e.biaya, e.createdAt, e.isDeleted, e.isSynced
        )
    }
}
