/*
 * Manages user accounts in MasterCrudScreen, with the HakAkses roles loaded once as kode/nama
 * pairs that feed both the role dropdown and the row subtitle. Save requires email, nama and a
 * role kode, trims and lower-cases the email, and gives records with a blank id a random UUID.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.UserEntity
import java.util.UUID

/** Users and their role (a HakAkses kode). */
@Composable
fun UserScreen(onBack: () -> Unit) {
    val db = DatabaseHelper.database
    // Empty until the query below returns, so meanwhile subtitles show the raw kodeHakAkses and
    // the dropdown has no options.
    var roles by remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    // Keyed on Unit, it runs once per entry into composition; roles added elsewhere appear only
    // after the screen is opened again.
    LaunchedEffect(Unit) { roles = db.hakAksesDao().getAll().map { it.kode to it.nama } }
    MasterCrudScreen(
        "User", "Akun pengguna", onBack,
        empty = UserEntity("", "", "", ""),
        load = db.userDao()::getAll,
        rowTitle = { "${it.nama} <${it.email}>" },
        rowSubtitle = { u -> roles.find { it.first == u.kodeHakAkses }?.second ?: u.kodeHakAkses },
        save = {
            require(it.email.isNotBlank() && it.nama.isNotBlank()) { "Email dan nama harus diisi" }
            require(it.kodeHakAkses.isNotBlank()) { "Hak akses harus dipilih" }
            // Stored as the account service keeps it (trimmed, lower case): login looks the role up by that e-mail.
            val u = it.copy(email = it.email.trim().lowercase())
            db.userDao().upsert(if (u.id.isBlank()) u.copy(id = UUID.randomUUID().toString()) else u)
        },
        delete = { db.userDao().delete(it.id) }
    ) { e ->
        MasterTextField("Email", e.value.email) { e.value = e.value.copy(email = it) }
        MasterTextField("Nama", e.value.nama) { e.value = e.value.copy(nama = it) }
        MasterDropdownField("Hak Akses", e.value.kodeHakAkses, roles) { e.value = e.value.copy(kodeHakAkses = it) }
    }
}
