package snr.keikopos.db.entities

/** The company; tipeUsaha is one of RETAIL, MANUFAKTUR, APOTEK, BENGKEL, ELEKTRONIK. */
data class PerusahaanEntity(
    val id: String,
    val nama: String,
    val slogan: String,
    val alamat: String,
    val telepon: String,
    val isPkp: Boolean,
    val email: String,
    val tipeUsaha: String
)
