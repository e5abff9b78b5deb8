package ru.obvatro.www.vodeksp

import android.content.Context

class PackagingStorage(private val context: Context) {

    /**
     * Keyed by (packagingCode, unitCode), so adding the same pair again replaces the entry.
     */
    private var storage = mutableMapOf<Pair<String, String>, PackagingInfo>()

    init {
        loadFromPrefs()
    }

    companion object {
        /**
         * The same name serves as the preferences file name and as the key inside it.
         */
        const val STORAGE_KEY = "GTIN_UPAK"
    }

    // Сохранение данных в тихой памяти
    fun saveToPrefs() {
        val prefs = context.getSharedPreferences(STORAGE_KEY, Context.MODE_PRIVATE)
        // One line per entry, "packagingCode,unitCode,coefficient", e.g. "кор,шт,12.0".
        val data = storage.entries.fold(StringBuilder()) { acc, entry ->
            acc.append("${entry.value.packagingCode},${entry.value.unitCode},${entry.value.packingCoefficient}\n")
        }
        prefs.edit().putString(STORAGE_KEY, data.toString()).apply()
    }

    // Загрузка данных из тихой памяти
    fun loadFromPrefs() {
        val prefs = context.getSharedPreferences(STORAGE_KEY, Context.MODE_PRIVATE)
        val savedData = prefs.getString(STORAGE_KEY, "") ?: ""
        // Loading replaces everything in memory with what was saved.
        storage.clear()
        savedData.lines().forEach { line ->
            val parts = line.split(",")
            // The empty line after the final newline, and any code containing a comma, fail this
            // check and are skipped.
            if (parts.size == 3) {
                val packagingCode = parts[0]
                val unitCode = parts[1]
                val coefficient = parts[2].toDoubleOrNull()
                if (coefficient != null) {
                    storage[Pair(packagingCode, unitCode)] = PackagingInfo(packagingCode, unitCode, coefficient)
                }
            }
        }
    }

    // Добавление записи и сохранение
    fun addItem(info: PackagingInfo) {
        storage[Pair(info.packagingCode, info.unitCode)] = info
        saveToPrefs()
    }

    // Поиск: передаём код упаковки или единицы измерения → возвращаем коэффициент или 0.0
    fun koeffUpak(code: String): Double {
        for ((_, info) in storage) {
            when {
                info.packagingCode == code -> return info.packingCoefficient // Найден код упаковки
                info.unitCode == code -> return 1.0 / info.packingCoefficient  // Найден код единицы измерения
            }
        }
        return 0.0 // Если ничего не найдено
    }

    // Обратный поиск: передаём код упаковки или единицы измерения → возвращаем код упаковки или единицы измерения
    fun reverseCode(code: String): String? {
        for ((_, info) in storage) {
            when {
                info.packagingCode == code -> return info.unitCode    // Найден код упаковки
                info.unitCode == code -> return info.packagingCode    // Найден код единицы измерения
            }
        }
        return null // Если ничего не найдено
    }

}
