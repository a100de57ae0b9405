package snr.keikopos.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity

/** The logged-in user of this program run; filled by login and registration, emptied by logout. */
class SessionManager private constructor() {
    var muEmail: String? = null
    var muPassword: String? = null
    var muType: String? = null
    var muNama: String? = null
    var muExpired: String? = null
    var muRegistered: String? = null
    private var userId: String? = null

    // State-backed so the menus that read them follow a login or logout.
    var currentHakAkses: HakAksesEntity? by mutableStateOf(null)
    var currentPerusahaan: PerusahaanEntity? by mutableStateOf(null)

    fun setId(uid: String) {
        userId = uid
    }

    fun getUserId(): String? = userId

    fun getCurrentUserId(): String = userId.orEmpty()

    // No outlet is chosen at login in this program, so there is no session lokasi; callers use
    // their own default.
    fun getLokasi(): String? = null

    fun logout() {
        muEmail = null
        muPassword = null
        muType = null
        muNama = null
        muExpired = null
        muRegistered = null
        userId = null
        currentHakAkses = null
        currentPerusahaan = null
    }

    companion object {
        private val current = SessionManager()

        fun getInstance(): SessionManager = current
    }
}
