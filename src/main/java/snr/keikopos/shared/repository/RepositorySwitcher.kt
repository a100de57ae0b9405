/*
 * Builds each repository once over one database, so every reader of a property shares that
 * instance; getAuthRepository returns a new one per call.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase

/** Hands out the repositories that the screens use. */
class RepositorySwitcher(db: AppDatabase) {
    val productionOrderRepository = ProductionOrderRepository(db)
    val barangRepository = BarangRepository(db)
    val lokasiRepository = LokasiRepository(db)
    val billOfMaterialsRepository = BillOfMaterialsRepository(db)

    fun getAuthRepository() = AuthRepository()
}
