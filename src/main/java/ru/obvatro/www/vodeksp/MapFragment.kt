package ru.obvatro.www.vodeksp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

// Клас фрагмента с картой
class MapFragment : Fragment () {
    /**
     * Assigned in onViewCreated; dobMarkerAvto and pokazatAdresa must not run before that.
     */
    private lateinit var osmMap: MapView
    var ma : MainActivity ?= null
    val scopeIO = CoroutineScope(Dispatchers.IO)
    val scope = CoroutineScope(Dispatchers.Main)
    var db: SQLiteDatabase? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Loaded in onAttach so the osmdroid configuration is in place before the MapView is
        // inflated in onCreateView.
        Configuration.getInstance().load(requireContext(), requireContext().getSharedPreferences("osmdroid", Context.MODE_PRIVATE))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    // Разместить на карте маркер автомобиля
    //
    fun dobMarkerAvto(S: String, D: String) {
        // A latitude string of zero or one character leaves the map without a vehicle marker.
        if (S.length>1) {
            val shir: Double = S.toDouble()
            val dolg: Double = D.toDouble()
            // Создадим маркер с позицией
            val marker = Marker(osmMap)
            marker.position = GeoPoint(shir, dolg) // Позиция маркера (широта и долгота)
            marker.icon = ma!!.getDrawable(R.mipmap.ic_truck) // Иконка маркера
            marker.title = "текущие координаты "+ma!!.vodlogin // Заголовок маркера
            // The snippet shows the raw strings, e.g. "[55.75,37.61]".
            marker.snippet = "["+S+","+D+"]" // Описание маркера
            osmMap.overlays.add(marker) // Добавим маркер на карту
        }
    }

    // Разместить маркера точек авто на карте
    //
    fun pokazatAdresa(adresa: List<AdrNaKarte>) {
        // Refreshes tekShirota and tekDolgota before they are read; a null value there throws.
        ma!!.ustKoord() // Уточнить текущие координаты
        dobMarkerAvto(ma?.tekShirota!!, ma?.tekDolgota!!)
        // Перемещаем центр карты на первый маркер
        if (adresa.isNotEmpty()) {
            val firstPoint = GeoPoint(adresa.first().latitude, adresa.first().longitude)
            osmMap.controller.animateTo(firstPoint)
            osmMap.controller.setZoom(15.0) // Установить масштаб
        }
        // Markers are numbered by list position (index + 1), not by the ochered value.
        adresa.forEachIndexed { index, adr ->
            val marker = Marker(osmMap)
            marker.position = GeoPoint(adr.latitude, adr.longitude)

            val icon: Drawable? = if (!adr.nachVrem.isBlank()) ma!!.getDrawable(R.mipmap.ic_marker)
                else ma!!.getDrawable(R.mipmap.ic_vrem)
            val iconWidth = icon!!.intrinsicWidth
            val iconHeight = icon.intrinsicHeight
            // Copied at its intrinsic size so the number is drawn on a copy, not on the shared
            // resource.
            val customIcon: Bitmap = icon.toBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888)

            // Настраиваем текст
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = if (adr.nachVrem.isBlank()) Color.WHITE else Color.DKGRAY
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = 30f // Размер текста
            paint.typeface = android.graphics.Typeface.DEFAULT_BOLD // Жирный шрифт

            // Создаем Bitmap размером как иконка маркера
            val bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // Рисуем иконку маркера на Canvas
            canvas.drawBitmap(customIcon, 0f, 0f, null)

            // Вычисляем позицию текста с учетом его размера
            val text = (index + 1).toString() // Номер очереди
            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)

            // Рисуем текст поверх иконки маркера
            val textX = iconWidth / 2f // Центр по горизонтали
            // exactCenterY is negative for text above the baseline, so subtracting it centres the
            // glyphs; 20 px then lifts them. Example: height 96, bounds -22..0 → 48 + 11 − 20 =
            // 39.
            val textY = iconHeight / 2f - bounds.exactCenterY() - 20 // Центр по вертикали
            canvas.drawText(text, textX, textY, paint)

            // Устанавливаем иконку маркера
            marker.icon = BitmapDrawable(resources, bitmap)

            // Устанавливаем заголовок с нумерацией
            marker.title = "${index + 1}) ${adr.Naim}"
            // Указываем время и комментарий в описании (snippet)
            marker.snippet = adr.nachVrem+' '+adr.komm

            osmMap.overlays.add(marker) // Добавляем маркер на карту
        }
    }

    // Загрузте данные и разместите на карте
    //
    suspend fun loadAdr() {
        var adresa : MutableList<AdrNaKarte> = mutableListOf()
        // Runs on the IO thread, unlike the call inside pokazatAdresa.
        ma!!.ustKoord() // Уточнить текущие координаты
        // Only orders with nevyp=0 and vyp=0, in queue order; this order drives the marker
        // numbers.
        val curs = db!!.rawQuery("""SELECT _id, ochered, shirota, adres,
           dolgota, vrem,  comm
           FROM zakaz
           WHERE nevyp=0 AND vyp=0
           ORDER BY ochered
           """, null)

        while (curs.moveToNext()) {
            val addressId = curs.getString(curs.getColumnIndex("_id"))
            val addressO4eredn = curs.getInt(curs.getColumnIndex("ochered"))
            val addressNaim = curs.getString(curs.getColumnIndex("adres"))
            val shirota = curs.getDouble(curs.getColumnIndex("shirota"))
            val dolgota = curs.getDouble(curs.getColumnIndex("dolgota"))
            val nachVrem = curs.getString(curs.getColumnIndex("vrem")) ?: ""
            val komm = curs.getString(curs.getColumnIndex("comm")) ?: ""
            adresa.add(AdrNaKarte(addressId, addressO4eredn, addressNaim, komm, shirota, dolgota , nachVrem))
        }
        // Closed before the list is handed to the main thread.
        curs.close()
        // Overlays and the map controller are touched only on the main thread; the list is built
        // on IO.
        scope.launch { // сопрограмма на UI-main
            pokazatAdresa(adresa)
        }
    }

    // Вызывается сразу после onCreateView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host activity is not MainActivity.
        ma = getActivity() as MainActivity
        ma!!.tekFragment = ma!!.tfMap // Установим контекст текущего фрагмента (карта)
        db = ma!!.db
        osmMap = view.findViewById<MapView>(R.id.osmMap)
        osmMap.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE)
        // Загружаем и отображаем адреса
        scopeIO.launch {
            loadAdr()
        }
    }

    override fun onResume() {
        super.onResume()
        // osmdroid needs its MapView resumed and paused together with the fragment.
        osmMap.onResume()
    }

    override fun onPause() {
        super.onPause()
        osmMap.onPause()
    }
    override fun onDestroy() {
        // карта закрыта: адреса больше не загружаем и не рисуем
        scopeIO.cancel()
        scope.cancel()
        super.onDestroy()
    }
    override fun onDetach() {
        super.onDetach()
    }
}
