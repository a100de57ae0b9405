/*
 * Stores journal headers in table jurnal_head and finds them by noRef, oldest tanggal first.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.JurnalHeadEntity

class JurnalHeadDao(private val db: AppDatabase) {
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS jurnal_head (id TEXT PRIMARY KEY, noRef TEXT NOT NULL, tanggal INTEGER NOT NULL, " +
                "keterangan TEXT NOT NULL, userId TEXT NOT NULL)"
        )
    }

    /**
     * Plain INSERT: a second header with the same id throws instead of replacing the first.
     */
    fun insert(e: JurnalHeadEntity) {
        db.exec("INSERT INTO jurnal_head (id, noRef, tanggal, keterangan, userId) VALUES (?, ?, ?, ?, ?)", e.id, e.noRef, e.tanggal, e.keterangan, e.userId)
    }

    /**
     * One noRef can have several headers, so the result is a list, empty when none match.
     */
    fun getByNoRef(noRef: String): List<JurnalHeadEntity> =
        db.query("SELECT * FROM jurnal_head WHERE noRef = ? ORDER BY tanggal", noRef) { rs ->
            JurnalHeadEntity(rs.getString("id"), rs.getString("noRef"), rs.getLong("tanggal"), rs.getString("keterangan"), rs.getString("userId"))
        }
}
