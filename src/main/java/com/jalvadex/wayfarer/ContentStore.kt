package com.jalvadex.wayfarer

import android.content.Context
import android.content.res.AssetManager
import kotlinx.serialization.json.Json

/**
 * Loads all content JSON from assets via kotlinx.serialization and
 * assembles a [ContentModel]. Encounter files are discovered from the
 * region ids listed in the manifest, falling back to the ids in
 * regions.json and then to the files in the encounters directory.
 */
class ContentStore(context: Context) {

    /**
     * Unknown keys are ignored so extra JSON fields don't fail a whole file.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val assetManager: AssetManager = context.assets
    private val errors = mutableListOf<String>()

    /** Soft failures collected during the last [reload] — missing/malformed
     *  asset files. */
    val loadErrors: List<String> get() = errors.toList()

    var manifest: Manifest? = null
        private set
    var encounters: List<Encounter> = emptyList()
        private set
    var regions: List<Region> = emptyList()
        private set
    var conditions: List<ConditionDef> = emptyList()
        private set
    var traits: List<TraitDef> = emptyList()
        private set
    var asides: List<Aside> = emptyList()
        private set
    var lines: LinesPack = LinesPack()
        private set

    /**
     * Rebuilt on every access; with duplicate ids associateBy keeps the last entry while
     * encounter() returns the first.
     */
    val model: ContentModel
        get() = ContentModel(
            regions = regions.associateBy { it.id },
            encounters = encounters.associateBy { it.id },
            conditions = conditions.associateBy { it.id },
            traits = traits.associateBy { it.id },
            asides = asides,
            lines = lines,
            manifest = manifest,
        )

    fun encounter(id: String): Encounter? = encounters.find { it.id == id }

    init {
        reload()
    }

    /** Re-reads everything from assets. Individual file failures become
     *  warnings in [loadErrors]; the store always ends up usable. */
    fun reload() {
        // Every field is reset first so a failed file leaves an empty default, never data from the
        // previous reload.
        errors.clear()
        encounters = emptyList()
        regions = emptyList()
        conditions = emptyList()
        traits = emptyList()
        asides = emptyList()
        lines = LinesPack()
        manifest = null

        manifest = decodeAsset<Manifest?>("content/manifest.json")
        regions = decodeAsset<List<Region>?>("content/regions.json") ?: emptyList()

        // Encounter files: prefer the manifest, then regions.json, then what's in the assets directory.
        val regionIds = manifest?.regions ?: regions.map { it.id }
        // An empty manifest list (or empty regions.json) counts the same as none and falls through
        // to listing the directory.
        val encounterFiles = if (regionIds.isNotEmpty()) {
            regionIds
        } else {
            (runCatching {
                // AssetManager.list strips the directory, so "forest.json" becomes id "forest";
                // non-JSON entries keep their full name and later fail to open.
                assetManager.list("content/encounters")
                    ?.map { it.removeSuffix(".json") }
            }.getOrElse { e ->
                errors.add("content/encounters: ${e.message ?: "cannot list assets"}")
                null
            } ?: emptyList())
        }
        // Each id names one file; a missing or malformed file adds a warning and contributes no
        // encounters, so one bad region never blanks the rest. Ids repeated in the list load that
        // file twice.
        encounters = encounterFiles.flatMap { id ->
            decodeAsset<List<Encounter>>("content/encounters/$id.json") ?: emptyList()
        }

        conditions = decodeAsset<List<ConditionDef>?>("content/conditions.json") ?: emptyList()
        traits = decodeAsset<List<TraitDef>?>("content/traits.json") ?: emptyList()
        asides = decodeAsset<List<Aside>?>("content/asides.json") ?: emptyList()
        lines = decodeAsset<LinesPack?>("content/lines.json") ?: LinesPack()
    }

    /**
     * Any exception, whether a missing file, an IO error or a decode error, is caught and logged
     * as "path: message", falling back to the class name when the message is null.
     */
    private inline fun <reified T> decodeAsset(path: String): T? = runCatching {
        assetManager.open(path).bufferedReader().use { json.decodeFromString<T>(it.readText()) }
    }.onFailure { e ->
        errors.add("$path: ${e.message ?: e::class.simpleName}")
    }.getOrNull()
}
