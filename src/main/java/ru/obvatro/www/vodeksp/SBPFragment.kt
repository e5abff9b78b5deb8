package ru.obvatro.www.vodeksp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Insets
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SBPFragment : Fragment() {
    private var QRcodeImage: ImageView? = null
    private var gotovKod = false
    var ma: MainActivity? = null
    private var pokazanKod = false
    var statusSBP: TextView? = null
    var summaSBP: TextView? = null
    private var qrURL = ""
    var qrID = ""
    var tekStatus = ""
    val scopeIO = CoroutineScope(Dispatchers.IO)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pokazanKod = false
        requireActivity().onBackPressedDispatcher.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().popBackStack() // при нажатии кнопки "Назад" в телефоне
                } // handleOnBackPressed
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { // наполняет вид XML-шкой
        val rootView = inflater.inflate(R.layout.fragment_s_b_p, container, false)
        return rootView
    }

    fun vozvrat() {
        // Leaves the screen only in a final state, success or error; in any other state the call
        // does nothing.
        if (ma!!.zf_sost != ma!!.z_plat_nfc_ili_ibox_gotovo &&
            ma!!.zf_sost != ma!!.z_plat_nfc_ili_ibox_oshibka
        ) return // нельзя возвращаться, пока по оплате неопределённость
        if (!isAdded) return // экран уже закрыт ("Назад" или ошибка до его показа)
        // Blocks the calling thread for half a second before popping the back stack.
        Thread.sleep(500)
        findNavController().popBackStack()
    }

    fun testUspeh() {
        ma!!.zf_qrStatus = "ACCEPTED"
        ma!!.zf_pokazSBPzakon4en = true // останавливаем проверку
        ma!!.zf_sost = ma!!.z_plat_nfc_ili_ibox_gotovo // оплачено
    }

    fun testNeuda4a() {
        ma!!.zf_qrStatus = "REJECTED"
        ma!!.ustSost(
            ma!!.z_plat_nfc_ili_ibox_oshibka,
            "Код тестовый, считаем неудачным"
        )
    }

    fun obrabotkaKodaZavershena(): Boolean { // проверка, что процесс проверки статуса пора завершить
        var zavershaem = false
        // Called from scopeIO: the views and the navigation are touched on the UI thread only,
        // with the activity's resources, since the screen may already be closed.
        if (ma!!.zf_sost == ma!!.z_plat_nfc_ili_ibox_gotovo) { // всё уже оплачено
            ma!!.runOnUiThread {
                summaSBP!!.setText("ПЛАТЕЖ ПРИНЯТ! " + ma!!.zf_summaZakazaSIzm + " руб. ")
                summaSBP!!.setBackgroundColor(ma!!.getResources().getColor(R.color.silver, ma!!.theme)) // меняем цвет
                summaSBP!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48f)
            }
            zavershaem = true
            ma!!.zf_pokazSBPzakon4en = true
        }
        if (ma!!.zf_sost == ma!!.z_plat_nfc_ili_ibox_oshibka) { // ошибка
            ma!!.runOnUiThread {
                summaSBP!!.setText("НЕ УДАЛОСЬ принять платеж СБП на сумму " + ma!!.zf_summaZakazaSIzm + " руб. ")
                summaSBP!!.setBackgroundColor(
                    ma!!.getResources().getColor(R.color.darkRed, ma!!.theme)
                ) // меняем цвет
                summaSBP!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48f)
            }
            zavershaem = true
            ma!!.zf_pokazSBPzakon4en = true
        }
        // A test code is always reported as successful.
        if (qrID.equals(ma!!.testQR)) { // тестируем
            ma!!.alfaGotovo("Т.к. код тестовый, то считаем успешным ответ")
        }
        // This flag is set by either branch above or by testUspeh, so both success and error lead
        // back to the previous screen.
        if (ma!!.zf_pokazSBPzakon4en) {
            ma!!.runOnUiThread { vozvrat() }
        } // возврат на предыдущий экран
        return zavershaem
    } // obrabotkaKodaZavershena

    fun proveritStatus() {
        if (!gotovKod) return  // берём статус только если код пришёл
        var promejStatus = ""
        val na4alo = System.currentTimeMillis()
        var mojnoProverjat = true
        statusSBP!!.setText("Для расчета считайте код банковским приложением")
        ma!!.vIstoriju("Начнем запрашивать статус платежа СБП, код $qrID")
        scopeIO.launch {
            // Polls once a second on the IO dispatcher for at most 20 minutes (20 * 60000 ms =
            // 1,200,000 ms), and stops earlier once the state moves past z_plat_sbp_qr_sform.
            while (mojnoProverjat && System.currentTimeMillis() - na4alo < 20 * minut) {
                // A test code never reaches the bank; it is marked as paid right away.
                if (qrID.equals(ma!!.testQR)) {
                    testUspeh() // успешно
                } else {
                    // Skips a new request while the previous status check is still running.
                    if (!ma!!.idetProverkaStatusaQR) { // небольшая защита от запроса несколько раз в секунду
                        ma!!.proverkaStatusaSBP()
                    }
                }
                // The status is read after the pause, so the request started above has had time to
                // update zf_qrStatus. The pause ends the polling once the screen is destroyed.
                delay(sekund)
                tekStatus = ma!!.zf_qrStatus // просто, чтобы показать

                if (tekStatus != promejStatus) { // поменялось, надо выводить на экран
                    // The screen is updated on the UI thread, and promejStatus is only updated
                    // there, so the same text may be posted more than once.
                    ma!!.runOnUiThread {
                        statusSBP!!.setText(ma!!.statusSBPTekstom(tekStatus))
                        promejStatus = tekStatus
                    }
                } // обновляем на экране, если перешли в новый статус
                if (ma!!.zf_sost > ma!!.z_plat_sbp_qr_sform
                ) { // теоретически - оплачено или отменено
                    mojnoProverjat = false
                }
            } // while

            if (!obrabotkaKodaZavershena()) { // проверка, что можно процесс завершить
                ma!!.vIstoriju("закончили проверять статус платежа, хотя не получена ни ошибка, ни подтверждение")
            }
        } // scopeIO.launch
    } // proveritStatus

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ma is assigned only here, so the methods using ma!! throw if they are called before the
        // view exists.
        ma = getActivity() as MainActivity
        ma!!.tekFragment = ma!!.tfSBP
        // vozvrat leaves only if the state is already success or error.
        if (ma!!.zf_sost >= ma!!.z_plat_sbp_qr_sform
        ) { // теоретически - оплачено или отменено
            vozvrat() // удалим предыдущие фрагменты, вдруг тупик
        }
        summaSBP = view.findViewById<TextView?>(R.id.summaSBP_TV)
        summaSBP!!.setText(ma!!.zf_summaZakazaSIzm.toString() + " руб. ")
        summaSBP!!.setOnClickListener { v: View? -> vozvrat() }
        statusSBP = view.findViewById<TextView?>(R.id.pojasnSBP_TV)
        statusSBP!!.setText("Подготовка платежа СБП, подождите несколько секунд...")
        statusSBP!!.setOnClickListener { v: View? -> vozvrat() }
        QRcodeImage = view.findViewById<ImageView?>(R.id.QRcodeIV)
        zagruzkaKoda() // ждём код и выводим на экран
    } // onViewCreated

    override fun onDestroy() {
        scopeIO.cancel() // экран закрыт: код и статус больше не ждём
        super.onDestroy()
    }

    // Формирует картинку с QR-кодом из матрицы точек
    private fun matrixToBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.getWidth()
        val height = matrix.getHeight()
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        for (x in 0 until width) {
            for (y in 0 until height) {
                image.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
            }
        }
        return image
    }

    fun getScreenWidth(activity: Activity): Int {
        val screenWidth: Int
        // From API 30, the system bar insets are subtracted from the window width. Older versions
        // use the display width in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets: Insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            screenWidth = (windowMetrics.bounds.width()
                    - insets.left - insets.right)
        } else {
            val displayMetrics = DisplayMetrics()
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
            screenWidth = displayMetrics.widthPixels
        }
        return screenWidth
    }

    fun zagruzkaQRImage(strihkod: String) { // загрузка картинки с QR-кодом
        val w = getScreenWidth(ma!!) // ширина экрана
        try {
            val qrAtom = QRCodeWriter() // объект-кодировщик QR
            // The matrix is requested as a square as wide as the screen, so the image fills the
            // width.
            val pamti = qrAtom.encode(strihkod, BarcodeFormat.QR_CODE, w, w)
            val bitmap = matrixToBitmap(pamti)
            QRcodeImage!!.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    } // zagruzkaQRImage

    fun zagruzkaKoda() { //  загрузка кода
        val na4alo = System.currentTimeMillis()
        scopeIO.launch {
            // Waits up to 5 minutes (300,000 ms) for the code id, checking about once a second; it
            // also stops when gotovKod is set or the payment is already finished.
            while (!gotovKod && System.currentTimeMillis() - na4alo < 5 * minut) {
                if (ma!!.zf_pokazSBPzakon4en
                ) break // повторное нажатие СБП, когда оплата уже закончена
                qrID = ma!!.zf_tekQRid // код пока может уже прийти
                // An empty id means the code has not arrived yet.
                gotovKod = qrID.length != 0
                if (gotovKod && !ma!!.zf_pokazSBPzakon4en) {
                    ma!!.runOnUiThread {
                        // The link given to the bank application is this base address with the
                        // code id appended.
                        var strihkod = "https://qr.nspk.ru/"
                        strihkod += qrID
                        zagruzkaQRImage(strihkod)
                        pokazanKod = true
                        proveritStatus() // пора проверять статус платежа
                    }
                } else if (obrabotkaKodaZavershena()) {
                    gotovKod = true
                } else {
                    delay(sekund)
                }
            } // while
        } // scopeIO.launch
    } // zagruzkaKoda

    companion object {
        val sekund = 1000L
        val minut = 60 * sekund
    } // companion object
}
