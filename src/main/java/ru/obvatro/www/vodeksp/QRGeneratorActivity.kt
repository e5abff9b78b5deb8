/*
 * Shows a check's QR code. It copies the kontr, nomernakl and summa extras into the layout and
 * titles the screen with the id_rn. Then it encodes the qr extra with ZXing's QRCodeWriter into a
 * 400 by 400 bit matrix and paints that as an ARGB_8888 bitmap.
 */
package ru.obvatro.www.vodeksp

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import ru.obvatro.www.vodeksp.databinding.ActivityQrgeneratorBinding
import ru.obvatro.www.vodeksp.databinding.ContentQrgeneratorBinding

/** QR-код чека выполненного заказа (extras от VypZ: kontr, nomernakl, summa, qr, id_rn). */
class QRGeneratorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityQrgeneratorBinding.inflate(layoutInflater).root)
        val content = ContentQrgeneratorBinding.bind(findViewById(R.id.content_qr))
        content.colKontr.text = intent.getStringExtra("kontr")
        content.colNomernakl.text = intent.getStringExtra("nomernakl")
        content.colSumma.text = intent.getStringExtra("summa")
        title = "Чек по заказу " + intent.getStringExtra("id_rn")
        val m = QRCodeWriter().encode(intent.getStringExtra("qr"), BarcodeFormat.QR_CODE, 400, 400)
        // Pixels go row by row: index it is column it % width and row it / width, e.g. 401 in a
        // 400-wide matrix is (1, 1); set bits are black.
        val pikseli = IntArray(m.width * m.height) { if (m[it % m.width, it / m.width]) Color.BLACK else Color.WHITE }
        findViewById<ImageView>(R.id.qrIV).setImageBitmap(Bitmap.createBitmap(pikseli, m.width, m.height, Bitmap.Config.ARGB_8888))
    }
}
