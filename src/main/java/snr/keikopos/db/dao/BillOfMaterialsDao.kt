/*
 * Stores bill-of-materials lines, one per product and material, with a soft-delete flag and a sync
 * flag. getByProduk reads the live lines; upsert writes a whole row by id; getUnsynced and
 * markSynced let a caller pick the pending rows, deleted ones included, and flag them once they
 * have been sent.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BillOfMaterialsEntity
import java.sql.ResultSet

class BillOfMaterialsDao(private val db: AppDatabase) {
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS bill_of_materials (id TEXT PRIMARY KEY, kodeProduk TEXT NOT NULL, " +
                "kodeBahan TEXT NOT NULL, qty REAL NOT NULL, isDeleted INTEGER NOT NULL DEFAULT 0, " +
                "isSynced INTEGER NOT NULL DEFAULT 0, updatedAt INTEGER NOT NULL)"
        )
    }

    private fun map(rs: ResultSet) = BillOfMaterialsEntity(
        id = rs.getString("id"),
        kodeProduk = rs.getString("kodeProduk"),
        kodeBahan = rs.getString("kodeBahan"),
        qty = rs.getDouble("qty"),
        isDeleted = rs.getInt("isDeleted"),
        isSynced = rs.getInt("isSynced"),
        updatedAt = rs.getLong("updatedAt"),
    )

    fun getByProduk(kodeProduk: String): List<BillOfMaterialsEntity> =
        db.query(
            "SELECT * FROM bill_of_materials WHERE kodeProduk = ? AND isDeleted = 0 ORDER BY updatedAt, id",
            kodeProduk, map = ::map
        )

    /**
     * INSERT OR REPLACE rewrites the whole row, so a caller that edits a synced line must pass
     * isSynced 0 for it to show up in getUnsynced again.
     */
    fun upsert(e: BillOfMaterialsEntity) {
        db.exec(
            "INSERT OR REPLACE INTO bill_of_materials (id, kodeProduk, kodeBahan, qty, isDeleted, isSynced, updatedAt) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?)",
            e.id, e.kodeProduk, e.kodeBahan, e.qty, e.isDeleted, e.isSynced, e.updatedAt
        )
    }

    fun getUnsynced(): List<BillOfMaterialsEntity> =
        db.query("SELECT * FROM bill_of_materials WHERE isSynced = 0 ORDER BY updatedAt, id", map = ::map)

    /**
     * Runs one UPDATE per id; an empty list does nothing.
     */
    fun markSynced(ids: List<String>) {
        ids.forEach { db.exec("UPDATE bill_of_materials SET isSynced = 1 WHERE id = ?", it) }
    }
}
