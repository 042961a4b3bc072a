/*
 * Reads the host app's version name and saves Base64 image text as a PNG in the shared Pictures
 * collection. saveBase64ImageToGallery moves the work to the IO dispatcher, turns the text into a
 * Bitmap with base64ToBitmap, then writes it with executeSavePngImage. A failure at either stage
 * gives a null Uri instead of an exception. The object keeps no state between calls except a log
 * tag.
 */
package com.pridabex.shopplus.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

import com.pridabex.shopplus.sdk.ShopPlusSDK

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppUtils {

    private const val SAVE_IMAGE_TAG = "SaveImage"
    /**
     * Returns the versionName from the package info of the host's own package, or an empty string
     * when none is declared; it reads ShopPlusSDK.context, not a caller's context.
     */
    fun getHostAppVersionInfo(): String {
        val context = ShopPlusSDK.context
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.versionName ?: ""
    }

    suspend fun saveBase64ImageToGallery(
        context: Context,
        base64Data: String,
        fileName: String
    ): Uri? {
        // This is set only inside the IO block, so it stays null when decoding fails and the block
        // exits early.
        var dataUri: Uri? = null

        withContext(Dispatchers.IO) {
            val appContext = context.applicationContext

            // 비트맵 변환에 실패하면 저장하지 않고 null 반환
            val bitmap = base64ToBitmap(base64Data) ?: return@withContext

            dataUri = executeSavePngImage(appContext, bitmap, fileName)
        }

        return dataUri
    }

    /**
     * Base64 문자열(순수 데이터 또는 Data URI)을 받아서 안드로이드 Bitmap으로 변환
     */
    internal fun base64ToBitmap(base64Str: String): Bitmap? {
        // An exception from URL decoding, such as a malformed % sequence, or from Base64 decoding,
        // such as invalid characters, is caught below and returns null. Bytes that are not an
        // image also return null.
        return try {
            // [1단계] URL 디코딩 (%2B -> +, %20 -> 공백 복구)
            val urlDecodedStr = URLDecoder.decode(base64Str, "UTF-8")

            // [2단계] Data URI 접두사(예: "data:image/png;base64,") 제거
            val cleanBase64Str = if (urlDecodedStr.contains(",")) {
                // Everything up to and including the first comma is dropped, so
                // "data:image/png;base64,iV+B" becomes "iV B" after URL decoding and this cut. The
                // space replace below restores "iV+B". Plain Base64 has no comma and passes
                // through unchanged.
                urlDecodedStr.substring(urlDecodedStr.indexOf(",") + 1)
            } else {
                urlDecodedStr
            }

            // [3단계] 공백을 + 기호로 복구하고 개행 문자 제거
            val finalCleanStr = cleanBase64Str
                .replace(" ", "+")
                .replace("\n", "")
                .replace("\r", "")

            Logs.d(SAVE_IMAGE_TAG, "최종 정제된 문자열 길이: ${finalCleanStr.length} (정상 규격: 200자)")

            // [4단계] Base64 디코딩
            val decodedBytes = Base64.decode(finalCleanStr, Base64.NO_WRAP)
            Logs.d(SAVE_IMAGE_TAG, "최종 바이트 크기: ${decodedBytes.size} bytes (정상 규격: 146 bytes)")

            // [5단계] ByteArray를 Bitmap 객체로 변환
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

            if (bitmap == null) {
                Logs.e(SAVE_IMAGE_TAG, "❌ 여전히 이미지 해석 실패")
            } else {
                Logs.d(SAVE_IMAGE_TAG, "🎉 [성공] 비트맵 생성 완료: ${bitmap.width}x${bitmap.height}")
            }

            bitmap

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun executeSavePngImage(
        context: Context,
        bitmap: Bitmap,
        fileName: String
    ): Uri? {
        val resolver = context.contentResolver
        var imageUri: Uri? = null
        var fos: OutputStream? = null

        try {
            // From Android 10, the image goes through MediaStore under Pictures/DownloadedImages.
            // Older versions write the file straight into the public Pictures directory and then
            // register its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileName.png")
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/DownloadedImages")
                    // IS_PENDING set to 1 keeps the new item hidden from other apps while the PNG
                    // is written. The update below sets it to 0 to publish the image.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }

                imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues)

                // If insert returns null, nothing is written, and the method returns null without
                // reaching the catch.
                imageUri?.let { uri ->
                    fos = resolver.openOutputStream(uri)
                    // If openOutputStream returns null, fos!! throws; the catch then deletes the
                    // pending row and returns null.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos!!)

                    contentValues.clear()
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                    resolver.update(uri, contentValues, null, null)
                }
            } else {
                val imagesDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DownloadedImages")
                imagesDir.mkdirs()

                val imageFile = File(imagesDir, "$fileName.png")
                fos = FileOutputStream(imageFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, imageFile.absolutePath)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                }
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A row whose image was not written is no saved image.
            imageUri?.let { resolver.delete(it, null, null) }
            imageUri = null
        } finally {
            // The stream is closed on success and after failures. It is still null if the insert
            // failed or the file could not be opened.
            fos?.close()
        }

        // Null when the insert or the write failed.
        return imageUri
    }
}
