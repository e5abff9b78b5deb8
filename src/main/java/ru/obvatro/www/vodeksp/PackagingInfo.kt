package ru.obvatro.www.vodeksp

/**
 * One packaging-to-unit conversion, keyed in PackagingStorage by the code pair.
 */
data class PackagingInfo(
    val packagingCode: String, // Код упаковки (уп, кор, паял)
    val unitCode: String,      // Код единицы измерения (шт)
    val packingCoefficient: Double // Коэффициент упаковки
)
