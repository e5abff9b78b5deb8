package ru.obvatro.www.vodeksp

// Адрес, нанесенный на карту
data class AdrNaKarte(
    val id: String,
    val ishO4ered: Int,
    val Naim: String,
    val komm: String,
    val latitude: Double,
    val longitude: Double,
    val nachVrem: String = ""
)
