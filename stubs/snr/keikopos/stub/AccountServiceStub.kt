// Stand-in for the account/sync service (e-mail OTP, registration, company, login, sync upload), which can't be had.
package snr.keikopos.stub

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID

/**
 * Answers the calls of AuthRepository and the sync upload on 127.0.0.1. It sends no e-mail: each
 * OTP is written to standard output. Users, companies and uploaded rows are kept in [dataFile].
 */
class AccountServiceStub private constructor(port: Int, private val dataFile: File) {
    private val data = if (dataFile.exists()) JSONObject(dataFile.readText()) else JSONObject()
    private val users get() = data.getJSONObject("users")
    private val companies get() = data.getJSONObject("perusahaan")
    private val uploads get() = data.getJSONObject("uploads")
    private val otps = mutableMapOf<String, String>()
    private val random = SecureRandom()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port

    init {
        listOf("users", "perusahaan", "uploads").forEach { if (!data.has(it)) data.put(it, JSONObject()) }
        route("/otp/send", ::sendOtp)
        route("/register", ::register)
        route("/perusahaan", ::perusahaan)
        route("/login", ::login)
        route("/sync/upload", ::upload)
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    fun lastOtp(email: String): String? = otps[norm(email)]

    @Synchronized
    fun uploaded(table: String): List<JSONObject> = uploads.optJSONArray(table)?.map { it as JSONObject }.orEmpty()

    private fun route(path: String, handle: (JSONObject) -> Pair<Int, JSONObject>) {
        server.createContext(path) { ex ->
            val (status, body) = try {
                if (ex.requestMethod != "POST") 405 to fail("Hanya POST")
                else synchronized(this) { handle(JSONObject(ex.requestBody.readBytes().decodeToString())) }
            } catch (e: JSONException) {
                400 to fail("Permintaan tidak valid: ${e.message}")
            }
            val bytes = body.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun sendOtp(req: JSONObject): Pair<Int, JSONObject> {
        val email = norm(req.optString("email"))
        if (!email.contains("@")) return 400 to fail("Email tidak valid")
        if (users.has(email)) return 409 to fail("Email $email sudah terdaftar")
        val code = "%06d".format(random.nextInt(1_000_000))
        otps[email] = code
        println("OTP untuk $email: $code")
        return 200 to ok("OTP dikirim ke $email")
    }

    private fun register(req: JSONObject): Pair<Int, JSONObject> {
        val email = norm(req.optString("email"))
        val password = req.optString("password")
        if (users.has(email)) return 409 to fail("Email $email sudah terdaftar")
        if (otps[email] == null || otps[email] != req.optString("otp")) return 400 to fail("Kode OTP salah")
        if (password.length < 6) return 400 to fail("Password minimal 6 karakter")
        otps.remove(email)
        val salt = ByteArray(16).also(random::nextBytes).toHex()
        val registered = LocalDate.now()
        val user = JSONObject()
            .put("uid", UUID.randomUUID().toString()).put("email", email).put("nama", req.optString("nama"))
            .put("type", req.optString("type")).put("akses", req.optJSONArray("akses") ?: JSONArray())
            .put("registered", registered.toString()).put("expired", registered.plusYears(1).toString())
            .put("usaha", req.optJSONObject("usaha") ?: JSONObject())
            .put("salt", salt).put("hash", hash(salt, password))
        users.put(email, user)
        save()
        return 200 to ok("Registrasi berhasil").put("user", publicUser(user))
    }

    private fun perusahaan(req: JSONObject): Pair<Int, JSONObject> {
        val email = norm(req.optString("email"))
        if (!users.has(email)) return 404 to fail("Email $email belum terdaftar")
        if (req.optString("nama").isBlank()) return 400 to fail("Nama perusahaan harus diisi")
        val p = JSONObject()
        for (key in listOf("id", "nama", "slogan", "alamat", "telepon", "tipeUsaha")) p.put(key, req.optString(key))
        p.put("isPkp", req.optBoolean("isPkp")).put("email", email)
        companies.put(email, p)
        save()
        return 200 to ok("Perusahaan ${p.getString("nama")} dibuat").put("perusahaan", p)
    }

    private fun login(req: JSONObject): Pair<Int, JSONObject> {
        val email = norm(req.optString("email"))
        val user = users.optJSONObject(email)
        if (user == null || hash(user.getString("salt"), req.optString("password")) != user.getString("hash")) {
            return 401 to fail("Email atau password salah")
        }
        return 200 to ok("Login berhasil").put("user", publicUser(user)).put("perusahaan", companies.optJSONObject(email))
    }

    // A row with an "id" replaces the row with the same id that was uploaded before.
    private fun upload(req: JSONObject): Pair<Int, JSONObject> {
        val table = req.getString("table")
        val rows = req.getJSONArray("rows").map { it as JSONObject }
        val ids = rows.mapNotNull { it.opt("id") }.toSet()
        val kept = uploaded(table).filter { it.opt("id") == null || it.opt("id") !in ids }
        uploads.put(table, JSONArray(kept + rows))
        save()
        return 200 to ok("${rows.size} baris $table diterima").put("count", rows.size)
    }

    private fun publicUser(user: JSONObject) = JSONObject().also { u ->
        for (key in listOf("uid", "email", "nama", "type", "akses", "registered", "expired")) u.put(key, user.get(key))
    }

    private fun save() = dataFile.writeText(data.toString(2))

    private fun norm(email: String) = email.trim().lowercase()
    private fun ok(message: String) = JSONObject().put("success", true).put("message", message)
    private fun fail(message: String) = JSONObject().put("success", false).put("message", message)
    private fun hash(salt: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).toHex()
    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    companion object {
        fun start(port: Int, dataFile: File) = AccountServiceStub(port, dataFile)
    }
}

fun main() {
    val file = File(System.getProperty("keikopos.stub.data", "keikopos-stub.json"))
    val stub = AccountServiceStub.start(System.getProperty("keikopos.stub.port", "8787").toInt(), file)
    println("Layanan akun pengganti berjalan di http://127.0.0.1:${stub.port} (data: ${file.absolutePath})")
    Thread.currentThread().join()
}
