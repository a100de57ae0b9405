package snr.keikopos.db.entities

/** A production order (SPK). Status: DRAFT, IN_PROGRESS, COMPLETED or CANCELLED. */
data class ProductionOrderEntity(
    val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qtyRencana: Long,
    val keteranganProduk: String = "",
    val kodeLokasiPenyimpanan: String = "",
    val status: String = "DRAFT",
    val tanggalMulai: String? = null,
    val tanggalSelesai: String? = null,
    val actualQtyJadi: Double = 0.0,
    val actualQtyGagal: Double = 0.0,
    val totalOverhead: Double = 0.0,
    val userId: String = "",
    val createdAt: String = "",
) {
    val qtyTarget: Long get() = qtyRencana

    /** The order's lokasi (where materials are taken and finished goods stored); null when none was chosen. */
    val lokasi: String? get() = kodeLokasiPenyimpanan.ifBlank { null }

    /** Production cost beyond materials: the order's overhead total. */
    val biayaProduksi: Double get() = totalOverhead
}
