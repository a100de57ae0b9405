/*
 * Opens the SQLite database through JDBC and hands out one DAO per table. AppDatabase keeps a
 * single connection and runs each exec and query under the instance lock, so statements from
 * different threads never interleave. Each DAO is created on first request, and its constructor
 * creates its table, so a table exists only after its DAO has been asked for once.
 */
package snr.keikopos.db

import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.CoaDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.KodeNamaDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionOrderDao
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.UserDao
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet

/** The local SQLite database; its file is the setting keikopos.db (default keikopos.db). */
object DatabaseHelper {
    /**
     * The path comes from the JVM system property keikopos.db, for example
     * -Dkeikopos.db=/tmp/test.db; a relative path resolves against the working directory.
     */
    val database: AppDatabase by lazy { AppDatabase(System.getProperty("keikopos.db", "keikopos.db")) }
}

/** One JDBC connection; each DAO creates its own table (CREATE TABLE IF NOT EXISTS) on first use. */
class AppDatabase(path: String) {
    private val connection: Connection = DriverManager.getConnection("jdbc:sqlite:$path")

    @Synchronized
    fun exec(sql: String, vararg args: Any?): Int =
        connection.prepareStatement(sql).use { st -> bind(st, args); st.executeUpdate() }

    @Synchronized
    fun <T> query(sql: String, vararg args: Any?, map: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use { st ->
            bind(st, args)
            // map runs on each row while the result set is open, so it must copy out the columns
            // it needs and not keep rs.
            st.executeQuery().use { rs -> buildList { while (rs.next()) add(map(rs)) } }
        }

    /**
     * Binds args to placeholders 1..n in order; a Boolean becomes 1 or 0 to match the INTEGER flag
     * columns, and every other value, null included, goes to setObject unchanged.
     */
    private fun bind(st: PreparedStatement, args: Array<out Any?>) =
        args.forEachIndexed { i, a -> st.setObject(i + 1, if (a is Boolean) (if (a) 1 else 0) else a) }

    private val productionOverheadCost by lazy { ProductionOverheadCostDao(this) }
    private val productionOrder by lazy { ProductionOrderDao(this) }
    private val productionMaterialUse by lazy { ProductionMaterialUseDao(this) }
    private val billOfMaterials by lazy { BillOfMaterialsDao(this) }
    private val stock by lazy { StockDao(this) }
    private val connectedAccount by lazy { ConnectedAccountDao(this) }
    private val jurnalHead by lazy { JurnalHeadDao(this) }
    private val jurnalDetail by lazy { JurnalDetailDao(this) }
    private val hakAkses by lazy { HakAksesDao(this) }
    private val perusahaan by lazy { PerusahaanDao(this) }
    private val user by lazy { UserDao(this) }
    private val coa by lazy { CoaDao(this) }
    private val jenis by lazy { KodeNamaDao(this, "jenis") }
    private val customer by lazy { KodeNamaDao(this, "customer") }
    private val supplier by lazy { KodeNamaDao(this, "supplier") }
    private val edc by lazy { KodeNamaDao(this, "edc") }
    private val biaya by lazy { KodeNamaDao(this, "biaya") }

    fun productionOverheadCostDao() = productionOverheadCost
    fun productionOrderDao() = productionOrder
    fun productionMaterialUseDao() = productionMaterialUse
    fun billOfMaterialsDao() = billOfMaterials
    fun stockDao() = stock
    fun connectedAccountDao() = connectedAccount
    fun jurnalHeadDao() = jurnalHead
    fun jurnalDetailDao() = jurnalDetail
    fun hakAksesDao() = hakAkses
    fun perusahaanDao() = perusahaan
    fun userDao() = user
    fun coaDao() = coa
    fun jenisDao() = jenis
    fun customerDao() = customer
    fun supplierDao() = supplier
    fun edcDao() = edc
    fun biayaDao() = biaya
}
