/*
 * Edits roles with MasterCrudScreen, showing one checkbox per permission key and storing the
 * checked keys in akses as a comma-separated list; saving requires a kode and a nama.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.hasPermission

/** Roles and their permission keys; saving the logged-in user's role updates the menu at once. */
@Composable
fun HakAksesScreen(onBack: () -> Unit) {
    val dao = DatabaseHelper.database.hakAksesDao()
    val session = LocalSessionManager.current
    // When the saved role is the session's current one, the session copy is replaced as well;
    // deleting that role leaves currentHakAkses unchanged.
    MasterCrudScreen(
        "Hak Akses", "Peran pengguna dan izinnya", onBack,
        empty = HakAksesEntity("", "", ""),
        load = dao::getAll,
        rowTitle = { "${it.kode} - ${it.nama}" },
        rowSubtitle = { it.akses.ifBlank { "Tanpa akses" } },
        save = {
            require(it.kode.isNotBlank() && it.nama.isNotBlank()) { "Kode dan nama harus diisi" }
            dao.upsert(it)
            if (session.currentHakAkses?.kode == it.kode) session.currentHakAkses = it
        },
        delete = { dao.delete(it.kode) }
    ) { e ->
        MasterKeyField("Kode", e.value.kode) { e.value = e.value.copy(kode = it) }
        MasterTextField("Nama", e.value.nama) { e.value = e.value.copy(nama = it) }
        Text("Akses")
        // Each toggle rebuilds akses from getAllKeys, e.g. "Users,Barang" with Jenis checked
        // becomes "Barang,Jenis,Users"; a stored key absent from getAllKeys is dropped on the
        // first toggle.
        HakAksesKeys.getAllKeys().forEach { key ->
            MasterCheckbox(key, hasPermission(e.value, key)) { checked ->
                // Rebuilt in getAllKeys() order so the stored list stays stable.
                val keys = HakAksesKeys.getAllKeys().filter { if (it == key) checked else hasPermission(e.value, it) }
                e.value = e.value.copy(akses = keys.joinToString(","))
            }
        }
    }
}
