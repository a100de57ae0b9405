package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.ProductionOrderEntity

/** Production orders (SPK) in the local database. */
class ProductionOrderRepository(db: AppDatabase) {
    private val dao = db.productionOrderDao()

    fun getAllList(): List<ProductionOrderEntity> = dao.getAll()

    fun getMaxNoSpkWithPrefix(prefix: String): String? = dao.getMaxNoSpkWithPrefix(prefix)

    /** Inserts a new order or replaces the one with the same id. */
    fun save(item: ProductionOrderEntity) = dao.upsert(item)
}
