/*
 * Keeps locations with a code, a name and a type in the lokasi table, and lists them sorted by
 * code.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.LokasiModel

class LokasiRepository(private val db: AppDatabase) {
    init {
        db.exec("CREATE TABLE IF NOT EXISTS lokasi (kode TEXT PRIMARY KEY, nama TEXT NOT NULL, tipe TEXT NOT NULL)")
    }

    fun getLokasiList(): List<LokasiModel> =
        db.query("SELECT * FROM lokasi ORDER BY kode") { LokasiModel(it.getString("kode"), it.getString("nama"), it.getString("tipe")) }
    /**
     * Code is the primary key, so saving an existing code overwrites its name and type instead of
     * adding a second row.
     */
    fun save(m: LokasiModel) = db.exec("INSERT OR REPLACE INTO lokasi (kode, nama, tipe) VALUES (?, ?, ?)", m.kode, m.nama, m.tipe)
    fun delete(kode: String) = db.exec("DELETE FROM lokasi WHERE kode = ?", kode)
}
