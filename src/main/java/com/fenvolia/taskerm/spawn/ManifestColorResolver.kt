/*
 * Rewrites manifest XML text so that each "@xml/name" reference becomes "@color/other", where
 * other is the color resource whose integer id equals that xml resource's id. Resource ids are
 * read reflectively from the generated resource classes and joined on the id.
 */
package com.fenvolia.taskerm.spawn

import android.content.Context
import com.fenvolia.taskerm.util.ReflectionHelper
import net.ixletro.android.taskerm.R

class ManifestColorResolver {
    companion object {
        // Replaces each @xml/ reference with the @color/ resource that shares its resource id
        @JvmStatic
        fun applyColorResources(context: Context, manifestXml: String): String {
            // Name-to-id map of xml resources; each field value is cast to Int.
            val xmlToId = ReflectionHelper.getStaticFieldValues(R.xml::class.java).map {
                it.key to (it.value as Int)
            }.toMap()
            // Inverted to id-to-name so an xml id can be looked up; if two colors share an id,
            // toMap keeps the last.
            val colorToName = ReflectionHelper.getStaticFieldValues(RFactory.color::class.java).map {
                (it.value as Int) to it.key
            }.toMap()

            val xmlToColorName = xmlToId.map { it to colorToName[it.value] }

            var newManifestXml = manifestXml
            xmlToColorName.forEach {
                // Xml entries with no color of the same id are skipped and left unchanged.
                val colorName = it.second ?: return@forEach
                newManifestXml =
                    newManifestXml.replace("@xml/${it.first.key}", "@color/${colorName}")
            }
            return newManifestXml
        }

    }
}
