/*
 * Reads an input stream to its end on the IO dispatcher and returns its bytes as Base64 text, or
 * null when reading throws an IOException.
 */
package com.fenvaro.media.cv.ai.set.internel

import com.google.common.io.BaseEncoding
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Base64Helper {
    companion object {
        // inputStream 转 base64
        suspend fun inputStream2Base64(inputStream: InputStream?) = withContext(Dispatchers.IO) {
            try {
                val os = ByteArrayOutputStream()
                val b = ByteArray(1024)
                // Reads in 1024-byte chunks until read returns -1 at the end of the stream; the
                // stream must not be null.
                while (true) {
                    val length = inputStream!!.read(b, 0, b.size)
                    if (length <= 0) break
                    os.write(b, 0, length)
                }
                val bytes = os.toByteArray()
                BaseEncoding.base64().encode(bytes)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }
    }
}
