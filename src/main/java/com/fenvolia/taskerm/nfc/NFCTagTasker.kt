/*
 * Wraps an Android Tag and exposes its data as Tasker output variables with the "nfc" prefix. It
 * maps each technology class named in the tag's techList to an instance from that class's static
 * get method. The read properties look up technologies in that map, and write chooses Ndef over
 * NdefFormatable.
 */
package com.fenvolia.taskerm.nfc

import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.nfc.tech.NfcBarcode
import android.nfc.tech.TagTechnology
import com.fenvolia.taskerm.inputoutput.TaskerOutputObject
import com.fenvolia.taskerm.rx.runAsCompletable
import com.fenvolia.taskerm.util.ReflectionHelper
import com.fenvolia.taskerm.util.toHexString
import io.reactivex.Completable
import net.ixletro.android.taskerm.Logger

@TaskerOutputObject(varPrefix = "nfc")
class NFCTagTasker(val tag:Tag) {
    /**
     * Built once, on first access. A technology that fails to load is logged and skipped, so the
     * map can be smaller than techList, or empty.
     */
    val techMap by lazy {
        HashMap<Class<TagTechnology>, TagTechnology>().also {
            tag.techList.forEach {className ->
                try {
                    val tech = Class.forName(className) as Class<TagTechnology>
                    // each tech class exposes a static get(Tag) factory
                    it[tech] = ReflectionHelper.findMethod(tech, "get").call(tag) as TagTechnology
                } catch (e: Exception) {
                    Logger.logError("NFC", "Couldn't get tech: $e")
                }
            }
        }
    }

    /**
     * Returns null when the tag has no entry for exactly that class.
     */
    private inline fun <reified T : TagTechnology> getTech() = techMap[T::class.java as Class<TagTechnology>] as T?

    val idString get() =  tag.id.toHexString()

    val techTypes get() = techMap.keys.map{it.name}

    val hasTextPayload
        get() = getTech<Ndef>()?.run { NfcTagHelper.readUri(this) == null && NfcTagHelper.readTagText(this) != null } ?: false

    /**
     * Tries a connection through only the first technology in the map. An empty map or any
     * exception gives false.
     */
    val isPresent get() = try {
        techMap.values.firstOrNull()?.let { NfcTagHelper.withConnection(it) {true} }?:false
    } catch (e:Exception) {
        false
    }

    val isWritable get() = techMap.values.any { it is Ndef || it is NdefFormatable }

    /**
     * Returns the first Ndef or NfcBarcode found, and for Ndef, text wins over a URI. HashMap
     * order is unspecified, so a tag with both technologies may give either.
     */
    val payload: String?
        get() {
            techMap.values.forEach {
                if (it is Ndef) return it.run {
                    NfcTagHelper.readTagText(this)?:NfcTagHelper.readUri(this)?.toString()
                }
                if (it is NfcBarcode) return it.run {
                    String(barcode, Charsets.UTF_8)
                }
            }
            return null
        }

    /**
     * Null or empty text completes without touching the tag.
     */
    fun write(text: String?, type: RecordType = RecordType.Text) = if (text.isNullOrEmpty()) Completable.complete() else runAsCompletable {
        getTech<Ndef>()?.let {
            NfcTagHelper.writeToTag(it, text, type)
        }?:getTech<NdefFormatable>()?.let{
            NfcTagHelper.formatTag(it, text, type)
        }?:throw RuntimeException("Tag can't be written to")
    }
}
