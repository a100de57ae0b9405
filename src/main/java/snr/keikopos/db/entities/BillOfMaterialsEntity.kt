package snr.keikopos.db.entities

/** One material line of a finished product's bill of materials; deletes are soft (isDeleted = 1). */
data class BillOfMaterialsEntity(
    val id: String,
    val kodeProduk: String,
    val kodeBahan: String,
    val qty: Double,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val updatedAt: Long = System.currentTimeMillis(),
)
