/*
 * Stand-in for the vendor's server, for runs on this machine only; it listens on 127.0.0.1.
 * - POST api/Account/AppUserLogin: a plain sign-in against the accounts in stubs/accounts.json. It
 *   never answers paid: that flag is a purchase check.
 * - GET content/paidGKQuiz.zip: the content zip, made from stubs/content.
 * pointAppAtMe() sets the app's server settings (Constants) to it.
 */
package com.prirara.funracecaractivitygames.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class StubServer : AutoCloseable {

    class Account(val email: String, val password: String, val isVerified: Boolean, val applicationUserId: Int)

    private val accounts = Gson().fromJson(File("stubs/accounts.json").readText(), Array<Account>::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/api/Account/AppUserLogin") { exchange ->
            val form = exchange.requestBody.bufferedReader().readText().split("&").associate {
                val (key, value) = (it.split("=", limit = 2) + "").map { part -> URLDecoder.decode(part, "UTF-8") }
                key to value
            }
            val account = accounts.firstOrNull { it.email == form["email"] && it.password == form["password"] }
            val answer = if (account == null) mapOf("isSuccess" to false, "error" to "Invalid email or password.")
            else mapOf("isSuccess" to true, "isVerified" to account.isVerified, "isPaid" to false, "applicationUserId" to account.applicationUserId)
            send(exchange, Gson().toJson(answer).toByteArray())
        }
        server.createContext("/content/paidGKQuiz.zip") { exchange -> send(exchange, zip(File("stubs/content"))) }
        server.start()
    }

    fun pointAppAtMe() = apply {
        System.setProperty("app.api_base_url", url + "api/")
        System.setProperty("app.content_url", url + "content/paidGKQuiz.zip")
    }

    private fun send(exchange: HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun zip(root: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            root.walkTopDown().filter { it.isFile }.forEach {
                zip.putNextEntry(ZipEntry(it.relativeTo(root).invariantSeparatorsPath))
                zip.write(it.readBytes())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    override fun close() = server.stop(0)
}
