/*
 * Edits company profiles through the shared MasterCrudScreen, which is given the DAO for loading,
 * saving and deleting, plus the form fields. Saving needs a non-blank name, gives a record with a
 * blank id a random UUID, and upserts it. When the saved record is the session's current company,
 * the new copy replaces it in the session so other screens see the change.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.PerusahaanEntity
import java.util.UUID

// Business type keys and their display labels, as registration offers them.
private val tipeUsahaOptions = listOf(
    "RETAIL" to "Ritel / Umum", "MANUFAKTUR" to "Manufaktur", "APOTEK" to "Apotek",
    "BENGKEL" to "Bengkel", "ELEKTRONIK" to "Elektronik/HP"
)

/** The company profile; saving the session's company updates the menu (the BOM card follows MANUFAKTUR). */
@Composable
fun PerusahaanScreen(onBack: () -> Unit) {
    val dao = DatabaseHelper.database.perusahaanDao()
    // Read here because save compares the saved id with the session's current company.
    val session = LocalSessionManager.current
    // The empty record has a blank id, which save treats as new, and starts with tipeUsaha RETAIL.
    MasterCrudScreen(
        "Perusahaan", "Profil identitas", onBack,
        empty = PerusahaanEntity("", "", "", "", "", false, "", "RETAIL"),
        load = dao::getAll,
        rowTitle = { it.nama },
        rowSubtitle = { p -> listOf(tipeUsahaOptions.find { it.first == p.tipeUsaha }?.second ?: p.tipeUsaha, p.alamat, p.telepon).joinToString(" · ") },
        save = {
            require(it.nama.isNotBlank()) { "Nama Perusahaan harus diisi" }
            val e = if (it.id.isBlank()) it.copy(id = UUID.randomUUID().toString()) else it
            dao.upsert(e)
            if (session.currentPerusahaan?.id == e.id) session.currentPerusahaan = e
        },
        delete = { dao.delete(it.id) }
    ) { e ->
        MasterTextField("Nama Toko/Perusahaan", e.value.nama) { e.value = e.value.copy(nama = it) }
        MasterTextField("Slogan", e.value.slogan) { e.value = e.value.copy(slogan = it) }
        MasterTextField("Alamat", e.value.alamat) { e.value = e.value.copy(alamat = it) }
        MasterTextField("Telepon", e.value.telepon) { e.value = e.value.copy(telepon = it) }
        MasterTextField("Email", e.value.email) { e.value = e.value.copy(email = it) }
        // Row subtitles look the stored value up among the keys of tipeUsahaOptions, so a value
        // outside the list is shown exactly as stored.
        MasterDropdownField("Tipe Usaha", e.value.tipeUsaha, tipeUsahaOptions) { e.value = e.value.copy(tipeUsaha = it) }
        MasterCheckbox("PKP", e.value.isPkp) { e.value = e.value.copy(isPkp = it) }
    }
}
