/*
 * Records each raw material taken for a production order in table production_material_use and
 * reads those rows back by noSpk, oldest createdAt first. Each row keeps the material, lokasi,
 * qty, hpp and user as given.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.ProductionMaterialUseEntity

class ProductionMaterialUseDao(private val db: AppDatabase) {
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS production_material_use (id TEXT PRIMARY KEY, noSpk TEXT NOT NULL, kodeBahan TEXT NOT NULL, " +
                "kodeLokasi TEXT NOT NULL, qty REAL NOT NULL, hpp REAL NOT NULL, userId TEXT NOT NULL, createdAt INTEGER NOT NULL)"
        )
    }

    /**
     * Plain INSERT, so rows are only ever added; there is no update or delete, and a repeated id
     * throws.
     */
    fun insert(e: ProductionMaterialUseEntity) {
        db.exec(
            "INSERT INTO production_material_use (id, noSpk, kodeBahan, kodeLokasi, qty, hpp, userId, createdAt) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            e.id, e.noSpk, e.kodeBahan, e.kodeLokasi, e.qty, e.hpp, e.userId, e.createdAt
        )
    }

    fun getByNoSpk(noSpk: String): List<ProductionMaterialUseEntity> =
        db.query("SELECT * FROM production_material_use WHERE noSpk = ? ORDER BY createdAt", noSpk) { rs ->
            ProductionMaterialUseEntity(
                rs.getString("id"), rs.getString("noSpk"), rs.getString("kodeBahan"), rs.getString("kodeLokasi"),
                rs.getDouble("qty"), rs.getDouble("hpp"), rs.getString("userId"), rs.getLong("createdAt")
            )
        }
}
