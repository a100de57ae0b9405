package snr.keikopos.db.entities

/** A role; akses holds its permission keys (HakAksesKeys) separated by commas. */
data class HakAksesEntity(val kode: String, val nama: String, val akses: String)

/** True when the role's comma-separated akses contains key (exact match, spaces around keys ignored). */
fun hasPermission(akses: HakAksesEntity, key: String): Boolean =
    akses.akses.split(",").any { it.trim() == key }
