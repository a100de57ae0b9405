package snr.keikopos.models

import snr.keikopos.db.entities.PerusahaanEntity

/** An account of the account service; akses holds its permission keys. */
data class UserModel(
    val uid: String,
    val email: String,
    val nama: String?,
    val type: String?,
    val expired: String?,
    val registered: String?,
    val akses: List<String>
)

/** The account service's answer: success and message always, the user and company where the call returns them. */
data class SimpleApiResponse(
    val success: Boolean,
    val message: String,
    val user: UserModel? = null,
    val perusahaan: PerusahaanEntity? = null
)
