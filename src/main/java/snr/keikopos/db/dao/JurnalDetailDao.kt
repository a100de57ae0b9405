/*
 * Stores journal lines in table jurnal_detail and reads back all lines of one journal header by
 * jurnalId.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.JurnalDetailEntity

class JurnalDetailDao(private val db: AppDatabase) {
    init {
        db.exec(
            "CREATE TABLE IF NOT EXISTS jurnal_detail (id TEXT PRIMARY KEY, jurnalId TEXT NOT NULL, kodeAkun TEXT NOT NULL, " +
                "debit REAL NOT NULL, kredit REAL NOT NULL)"
        )
    }

    /**
     * Plain INSERT, so reusing an id fails with a constraint error instead of replacing the line.
     */
    fun insert(e: JurnalDetailEntity) {
        db.exec("INSERT INTO jurnal_detail (id, jurnalId, kodeAkun, debit, kredit) VALUES (?, ?, ?, ?, ?)", e.id, e.jurnalId, e.kodeAkun, e.debit, e.kredit)
    }

    /**
     * Rows come back in no set order because the query has no ORDER BY.
     */
    fun getByJurnal(jurnalId: String): List<JurnalDetailEntity> =
        db.query("SELECT * FROM jurnal_detail WHERE jurnalId = ?", jurnalId) { rs ->
            JurnalDetailEntity(rs.getString("id"), rs.getString("jurnalId"), rs.getString("kodeAkun"), rs.getDouble("debit"), rs.getDouble("kredit"))
        }
}
