package app.core

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Throws(NoSuchAlgorithmException::class)
fun md5(input: String): String {
    val bytes = MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8))
    // Signum 1 keeps the digest non-negative, but toString(16) drops leading zero digits, so the
    // loop below restores them.
    var result = BigInteger(1, bytes).toString(16)

    // Left-pad with zeros up to the full 32 hex digits
    while (result.length < 32) {
        result = "0$result"
    }

    return result
}
