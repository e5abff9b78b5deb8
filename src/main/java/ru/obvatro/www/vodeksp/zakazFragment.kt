/*
 * Shows one delivery order whose data is read from fields on MainActivity: a customer header, a
 * table of goods rows, and one button per way of paying. onViewCreated fills the header and calls
 * zapolnitTovarIKolvo. That method builds each row through dobavitStrokuTT, which appends to a set
 * of parallel arrays indexed by row number. Text watchers on the row editors feed changes back
 * through peres4etSumm and izmTaru, which update those arrays, the order total and the amount due.
 * Each payment button compares the invoice's payment form (tekzbeznal) with the button, asks for
 * confirmation through podtvFR when they differ, and ends in vozvrat. vozvrat writes the result
 * into MainActivity's zf_ fields and leaves the screen; the refusal menu reaches vozvrat the same
 * way with code 100 plus a problem code.
 */
package ru.obvatro.www.vodeksp

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ru.obvatro.www.vodeksp.databinding.ZakazFragmentBinding
import kotlin.math.roundToInt

class zakazFragment : Fragment() {

    private var _binding: ZakazFragmentBinding? = null
    /**
     * requireNotNull throws if this is read before onCreateView has set _binding.
     */
    private val binding get() = requireNotNull(_binding)

    /**
     * Set in onCreateView by casting the host activity, so nearly every method here needs
     * onCreateView to have run first.
     */
    var ma: MainActivity? = null

    private var mTekNaimTV: TextView? = null
    private var mTekAdresTV: TextView? = null
    private var mTekTlfTV: TextView? = null
    /**
     * The amount-due field. dobKSummeKOplate, PM4ek and vozvrat read or write it; the local of the
     * same name inside dobavitStrokuTT is a row's sum cell, not this field.
     */
    private var mTekSumma: EditText? = null
    private var mTekTelNomerNaklTV: TextView? = null
    private var mTekAvtorTV: TextView? = null
    private var mTekTelAvtoraTV: TextView? = null
    private var mTekDolgTV: TextView? = null
    private var mTekDolgTaraTV: TextView? = null
    private var mTekVremTV: TextView? = null
    private var mTekCommentTV: TextView? = null
    private var ttovara: TableLayout? = null
    /**
     * isprShirota and isprDolgota are filled by isprKoordBClick; vozvrat passes them on only while
     * izmkoord is true.
     */
    var isprShirota = ""
    var isprDolgota = ""
    var idTekZak = ""
    var telTekZ = ""
    /**
     * Amount still to pay; dobKSummeKOplate never lets it go below 0.
     */
    private var koplate = 0.0F
    var dolg = 0.0F             // долг клиента
    var itogSumma = 0.0F        // итоговая сумма заказа
    var izmkoord = false        // нужно ли исправить координаты клиента в базе (true - нужно)
    var tekstOsh: String? = ""

    /**
     * These arrays run in parallel: entry i of each one belongs to table row i, and that row's
     * editors carry i as their tag. sozdMassivy empties all of them before any row is added.
     */
    var kodyTovarovA = arrayOf<String>()
    var naimTovarovA = arrayOf<String>("")
    var ishKolvoTovarovA = arrayOf<Float>(0.0F)      //исходное кол-во чтобы отследить изменение
    var kolvoTovarovA = arrayOf<Float>(0.0F)
    var sumTovarovA = arrayOf<Float>(0.0F)
    var cenaTovarovA = arrayOf<Float>(0.0F)
    var taraTovarovA = arrayOf<Int>(0)
    var taraTreb = 0            // требуется тары со стола (мест)
    var estIzmZakaza = false
    /**
     * Copied from ma.tekzkolvoMarkTov; a value below 1 makes tovarMark return false for every row.
     */
    var ishKolvoMarkTov = 0     // сколько по заказу маркированных товаров
    /**
     * Counts only rows with a non-empty name; tovarMark and tovarVTare handle the single-kind case
     * specially.
     */
    private var vsegoTovarov = 0        // сколько разных видов товара в заказе

    /**
     * Index of the next row; once the table is filled it equals the row count, which
     * taraIIzmKolvaVStroke uses as its loop bound.
     */
    private var tekNomStr = 0   // для заполнения (номер обрабатываемой строки)
    /**
     * Column counter: ustCvet raises it once per cell and dobavitStrokuTT resets it after each
     * row.
     */
    private var tekNomStolb = 0
    private var tip4eka = 0             //  1-нал,2-платкарта,3-безнал.р/с,4-нал без чека,5-ibox,10-СБП

    /**
     * Divides, except that a zero divisor returns a unchanged: razdelit(6F, 2F) gives 3,
     * razdelit(5F, 0F) gives 5.
     */
    fun razdelit(a: Float, b: Float): Float =
        // сделано чтобы не получить a/0.0
        if (b == 0.0F) a else a/b

    /**
     * Adds the change to both the order total and the amount due, but clamps only the amount due
     * at 0. For example, with 100 due and a change of -150, koplate becomes 0 while itogSumma
     * drops by the full 150. The field then shows the new amount through GTFloatToStr.
     */
    fun dobKSummeKOplate(deltaSum:Float){
        itogSumma += deltaSum
        koplate += deltaSum
        if(koplate<0.0F){koplate=0.0F}
        val kOpl:Editable = Editable.Factory.getInstance().newEditable(GTFloatToStr(koplate))
        mTekSumma!!.setText(kOpl)
    }

    /**
     * Called by the quantity watcher. It reads the row index from the editor's tag (-1 means no
     * usable index, so nothing happens) and recomputes that row's sum as price times the new
     * quantity. For example, at price 150 a change from 2 to 3 gives a sum of 450 and a change of
     * +150, which is added to the total and to the amount due.
     */
    fun peres4etSumm(vhTekKolvoTV:EditText,novKol:String?,vhTekSummaTV:TextView){
        val kolvonov = MainActivity.GTStrToFloat(novKol)
        val i = MainActivity.GTStrToInt(vhTekKolvoTV.tag.toString(),-1)
        if(i>=0) {
            // если изменение больше 0.005 то пересчитаем сумму
            if (kotlin.math.abs(kolvonov - kolvoTovarovA[i]) > 0.005) {
                val summanov = cenaTovarovA[i] * kolvonov
                val deltaSum = summanov - sumTovarovA[i]
                sumTovarovA[i] = summanov
                kolvoTovarovA[i] = kolvonov
                vhTekSummaTV.text = GTFloatToStr(summanov)
                dobKSummeKOplate(deltaSum)
            }
        }
    }

    /**
     * Stores the typed bottle count for the row whose index is in the editor's tag; GTStrToInt is
     * given 0 as its second argument.
     */
    fun izmTaru(vhTaraTV:EditText,novKol:String){
        val i = MainActivity.GTStrToInt(vhTaraTV.tag.toString(),-1)
        if(i>=0) {
            taraTovarovA[i] = MainActivity.GTStrToInt(novKol,0)
        }
    }

    /**
     * Binds every button to its handler; onViewCreated calls this last, after the header and table
     * are filled.
     */
    fun naznObr(){
        binding.platkartB.setOnClickListener(){
            platkartBClick()
        }
        binding.isprKoordB.setOnClickListener(){
            isprKoordBClick()
        }
        binding.kkmB.setOnClickListener(){
            kkmBClick()
        }
        binding.tekadres.setOnClickListener(){
            AdresKlientaClick()
        }
        binding.tektlf.setOnClickListener(){
            ZvonokKlientuClick()
        }
        binding.nazadB.setOnClickListener(){
            nazadBClick()
        }
        binding.OtmSpravaB.setOnClickListener(){
            OtmSpravaBClick()
        }
        binding.tekavtor.setOnClickListener(){
            ZvonokClick()
        }
        binding.beznalB.setOnClickListener(){
            beznalBClick()
        }
        binding.nalB.setOnClickListener(){
            nalBClick()
        }
        binding.qrplatB.setOnClickListener(){
            qrPlatBClick()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is tied to this fragment's lifecycle, so the back key pops the navigation
        // back stack only while this screen is active.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().popBackStack()
                }
            })
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        _binding = ZakazFragmentBinding.inflate(inflater, container, false)
        ma = getActivity() as MainActivity
        ttovara = _binding!!.tablTovara
        // Tells the activity that the order screen, tfZakaz, is now the current fragment.
        ma!!.tekFragment = ma!!.tfZakaz
        return binding.root

    }
    /**
     * Empties the parallel arrays so that rows from an earlier fill do not remain; it must run
     * before dobavitStrokuTT.
     */
    fun sozdMassivy(){

        kodyTovarovA = arrayOf<String>()
        naimTovarovA = arrayOf<String>()
        cenaTovarovA = arrayOf<Float>()
        kolvoTovarovA = arrayOf<Float>()
        ishKolvoTovarovA = arrayOf<Float>()
        sumTovarovA = arrayOf<Float>()
        taraTovarovA = arrayOf<Int>()
    }

    /**
     * Adds the view to the row, centres it, sets the text to 18 dip, and shows the text "0" as
     * blank.
     */
    fun ustCvet(tv:TextView, row:TableRow, tekst:String){
        row.addView(tv)
        tv.gravity = Gravity.CENTER
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
        // A blank bottle editor shows its hint instead of a zero.
        if(tekst == "0"){
            tv.setText("")
        } else {
            tv.setText(tekst)
        }
        tekNomStolb++
    }

    fun dobavitTV(row:TableRow, tekst:String):TextView{
        val tv = TextView(ma)
        ustCvet(tv,row,tekst)
        return(tv)
    }

    fun dobavitEdit(row:TableRow, tekst:String):EditText{
        val et = EditText(ma)
        // TYPE_CLASS_NUMBER without the decimal flag accepts digits only, so quantities and bottle
        // counts can be entered only as whole numbers.
        et.inputType = InputType.TYPE_CLASS_NUMBER
        et.minWidth = 3
        ustCvet(et,row,tekst)
        return(et)
    }

    /**
     * Appends one goods row. It derives the unit price, appends the row's values to every parallel
     * array at index tekNomStr, and adds the row sum to itogSumma. It then builds the cells: the
     * name, quantity and sum (editable or not, depending on ma.redaktirovatKolvo), and a bottle
     * editor that every row gets.
     */
    fun dobavitStrokuTT(naimTovara:String,kodTovara:String,kolvoStr:String,sumStr:String,taraStr:String){
        val row = TableRow(ma)
        val lp = TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.WRAP_CONTENT)
        // For a quantity of 2 and a sum of 300 the price is 150; with a quantity of 0 the price is
        // the whole sum, so 0 and 50 give 50.
        val kolvoFloat = MainActivity.GTStrToFloat(kolvoStr)
        val sumFloat = MainActivity.GTStrToFloat(sumStr)
        val cena = if (kolvoFloat==0.0F) sumFloat else sumFloat / kolvoFloat //сделано чтобы не получить ошибку деления на 0
        kodyTovarovA += kodTovara
        naimTovarovA += naimTovara
        kolvoTovarovA += kolvoFloat
        ishKolvoTovarovA += kolvoFloat
        sumTovarovA += sumFloat
        cenaTovarovA += cena
        taraTovarovA += MainActivity.GTStrToInt(taraStr,0)
        itogSumma += sumFloat
        row.layoutParams = lp
        // Only the first 20 characters are shown; the full name stays in naimTovarovA, where
        // tovarMark and tovarVTare look it up.
        if(naimTovara.length>20 ){
            val s1 = naimTovara.substring(0,20)
            dobavitTV(row, s1)
        } else {
            dobavitTV(row, naimTovara)
        }
        // When editing is allowed, the quantity cell is an editor and the sum cell a label, both
        // tagged with the row index. The watcher passes both to peres4etSumm after every change.
        if(ma!!.redaktirovatKolvo){
            val tekKolvo = dobavitEdit(row, kolvoStr)
            tekKolvo.tag = tekNomStr
            val mTekSumma = dobavitTV(row,sumStr)
            mTekSumma.tag = tekNomStr
            val tw1: TextWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start:Int, count:Int, after:Int) { }
                override fun onTextChanged(s: CharSequence, start:Int, before:Int, count:Int) { }
                override fun afterTextChanged(s: Editable) {
                    peres4etSumm(tekKolvo,s.toString(),mTekSumma)
                }
            }
            tekKolvo.addTextChangedListener(tw1)
        } else {
            dobavitTV(row, kolvoStr)
            dobavitTV(row,sumStr)
        }

        // Each row gets a bottle editor, whatever the value of redaktirovatKolvo.
        val tekTara = dobavitEdit(row,taraStr)
        tekTara.tag = tekNomStr
        val twTara1: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start:Int, count:Int, after:Int) { }
            override fun onTextChanged(s: CharSequence, start:Int, before:Int, count:Int) { }
            override fun afterTextChanged(s: Editable) {
                izmTaru(tekTara,s.toString())
            }

        }
        tekTara.addTextChangedListener(twTara1)
        tekTara.hint = "бут."
        // Rows alternate colours: even indexes use antiqueWhite and odd ones whiteSmoke.
        var tekCvet = R.color.antiqueWhite
        if (tekNomStr.rem(2) > 0) {
            tekCvet = R.color.whiteSmoke
        }
        row.setBackgroundColor(resources.getColor(tekCvet,ma!!.theme))
        // Inserted at child position tekNomStr, the same number as the row's array index.
        ttovara!!.addView(row,tekNomStr)
        tekNomStolb = 0
        // tekNomStr advances for every row, even one with an empty name, so such a row still has
        // an array entry but is not counted as a kind of goods.
        tekNomStr++
        if (naimTovara != "") vsegoTovarov++
    }

    /**
     * Resets the counters and the total, then adds slots 1 and 2 as rows whether or not they are
     * empty. Slot 3 holds "~"-separated lists: names "A~B", quantities "1~2" and sums "100~200"
     * give two rows. The quantity and sum lists must split into at least as many pieces as the
     * names.
     */
    fun zapolnitTovarIKolvo() {
        // заносит товары заказа в ttovara
        sozdMassivy()
        // Lets the name column shrink so that long names do not push the other columns off screen.
        ttovara!!.setColumnShrinkable(0,true)
        tekNomStr = 0
        tekNomStolb = 0
        itogSumma = 0.0F
        vsegoTovarov = 0
        ishKolvoMarkTov = ma!!.tekzkolvoMarkTov
        taraTreb = ma!!.tekzTaraTreb

        val tektov1: String = ma!!.tektov1
        val tekkol1: String = ma!!.tekkol1
        dobavitStrokuTT(tektov1,"GTIN",tekkol1, ma!!.teksum1,"")

        val tektov2: String = ma!!.tektov2
        val tekkol2: String = ma!!.tekkol2
        dobavitStrokuTT(tektov2,"GTIN",tekkol2, ma!!.teksum2,"")

        val tov3: String = ma!!.tektov3
        if (tov3 != "") {
            val arrNaim = tov3.split("~").toTypedArray()
            val arrKolvo = ma!!.tekkol3.split("~").toTypedArray()
            val arrSum = ma!!.teksum3.split("~").toTypedArray()
            val vsegoTov = arrNaim.size - 1
            for (i in 0..vsegoTov) {
                dobavitStrokuTT(arrNaim[i], "GTIN", arrKolvo[i], arrSum[i], "")
            }
        }

        // Sets the amount due and the debt from ma.tekzkoplate. For example, 500 due against goods
        // totalling 400 gives a dolg of 100; a negative amount due is clamped to 0.
        val f = MainActivity.GTStrToFloat(ma!!.tekzkoplate)  // сколько осталось еще к оплате
        koplate = f
        dolg = f-itogSumma  //есть ли долг
        if (f < 0) {koplate = 0.0F}
        // onViewCreated overwrites this text straight after the call, showing a blank for amounts
        // below 0.01.
        mTekSumma!!.setText(koplate.toString())

    }

    /**
     * Copies the header texts from ma, fills the goods table, then shows the amount due. That
     * amount is blank below 0.01, otherwise the activity's text unchanged. Handlers are bound
     * last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTekNaimTV = binding.teknaim
        mTekAdresTV = binding.tekadres
        mTekTlfTV = binding.tektlf
        mTekSumma = binding.teksumma
        mTekVremTV = binding.tekvrem
        mTekAvtorTV = binding.tekavtor
        mTekTelNomerNaklTV = binding.tekznomernakl
        mTekDolgTV = binding.dolg
        mTekDolgTaraTV = binding.dolgtara

        telTekZ = ma!!.tekztel

        mTekNaimTV!!.text = ma!!.tekznaim
        mTekAdresTV!!.text = ma!!.tekzadres
        mTekAvtorTV!!.text = ma!!.tekzavtor
        mTekTelNomerNaklTV!!.text = ma!!.tekznomernakl + " " + ma!!.tekzbeznal
        // Must come after mTekSumma is assigned, because zapolnitTovarIKolvo writes to that field.
        zapolnitTovarIKolvo()
        mTekVremTV!!.text = ma!!.tekzvrem
        mTekDolgTV!!.text = ma!!.tekzdolg
        koplate = MainActivity.GTStrToFloat(ma!!.tekzkoplate)
        if(koplate<0.01) {mTekSumma!!.setText("")} else{mTekSumma!!.setText(ma!!.tekzkoplate)}
        mTekDolgTaraTV!!.text = ma!!.tekzdolgtara
        idTekZak = ma!!.tekzid
        naznObr()
    }

    /**
     * Reads the GPS position once and asks whether to save it. ad.show does not wait for an
     * answer, so stopUsingGPS runs at once; by then the coordinates have already been copied into
     * strings.
     */
    fun isprKoordBClick(){
        val gps = GPSTracker(context!!)
        if (gps.canGetLocation()){
            val ad: AlertDialog.Builder = AlertDialog.Builder(context!!)
            val Shirota = gps.getLatitude()
            val Dolgota = gps.getLongitude()
            // The coordinates are kept even when the user answers "No"; izmkoord records the
            // answer, and vozvrat passes them on only after "Yes".
            isprShirota = Shirota.toString()
            isprDolgota = Dolgota.toString()
            ad.setTitle("Изменить координаты в базе на ${isprShirota},${isprDolgota}?")
            ad.setMessage("Вы находитесь у клиента?")
            ad.setIcon(R.mipmap.ic_beznal)
            ad.setPositiveButton("Да") { dialog,arg1 ->
                izmkoord = true
            }
            ad.setNegativeButton("Нет") { dialog,arg1 ->
                izmkoord = false
            }
            ad.show()
        } else {
            // Clears any earlier "Да" answer, so vozvrat sends empty coordinates after a failed
            // reading.
            izmkoord = false
            val ad: AlertDialog.Builder = AlertDialog.Builder(context!!)
            ad.setTitle("Не определяются координаты")
            ad.setMessage("Скорректировать координаты не удастся, сообщите об ошибке оператору для ручного исправления")
            ad.setIcon(R.mipmap.ic_otmena)
            ad.setPositiveButton("ОК") { dialog, arg1 ->
            }
            ad.show()

        }
        gps.stopUsingGPS()
    }

    /**
     * A blank amount becomes "0" before the menu opens. A chosen item maps to payment type 1 to 4
     * and goes straight to vozvrat with no confirmation. An unknown item gives 999, which vozvrat
     * treats as a refusal with kodprob 899.
     */
    fun PM4ek() {
        // цеплялка от кнопки к меню чеков (в порядке значения tip4eka)
        // если сумма "", ставит 0

        if (mTekSumma!!.text.toString() == ""){mTekSumma!!.setText("0")}
        val popupMenu = PopupMenu(ma, mTekSumma)
        popupMenu.inflate(R.menu.menu_vyp_z)

        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            val idmenu = item.itemId
            tip4eka = when (idmenu) {
                R.id.mv_nal -> 1
                R.id.mv_platkart -> 2
                R.id.mv_beznal -> 3
                R.id.mv_nalbez4eka -> 4
                else -> 999
            }
            vozvrat(tip4eka,"")
            true
        }

        popupMenu.setOnDismissListener {
        }
        popupMenu.show()
    }

    /**
     * Shows the current text of the amount field; confirming reports payment type 4.
     */
    fun nalbezKKM(){
        // Прием наличных без чека
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        ad.setTitle("Прием наличных без чека")
        ad.setMessage("Наличные приняты в сумме ${mTekSumma!!.text}?")
        ad.setIcon(R.mipmap.ic_nal)
        ad.setPositiveButton("Деньги получены") { dialog,arg1 ->
            tip4eka = 4
            vozvrat(tip4eka,"")
        }
        ad.setNegativeButton("X") { dialog,arg1 ->              // без реакции
        }
        ad.show()
    }

    /**
     * The title shows koplate; confirming reports payment type 1.
     */
    fun kkmNal() {
        // Нал с печатью чека
        val tekstSoob = "Оформить чек (наличные)?"
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        ad.setTitle("Прием наличных с чеком ($koplate)")
        ad.setMessage(tekstSoob)
        ad.setIcon(R.mipmap.ic_beznal)
        ad.setPositiveButton("Пробить") { dialog,arg1 ->
            tip4eka = 1
            vozvrat(tip4eka,"")
        }
        ad.setNegativeButton("X") { dialog,arg1 ->              // без реакции
        }
        ad.show()
    }

    /**
     * When the invoice form is not a non-cash one, a note naming that form is added to the
     * message; confirming reports type 3.
     */
    fun beznal(){
        // Заказ выполнен, безнал
        var tekstSoob = "Заказ выполнен? Не забудьте подписанные документы (безнал)"
        if(!etoBeznal()) {
            tekstSoob += "Примечание: в накладной форма расчетов ${ma!!.tekzbeznal}"}
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        ad.setTitle("Выполнен заказ (безнал. расчет ЮЛ/ИП)")
        ad.setMessage(tekstSoob)
        ad.setIcon(R.mipmap.ic_beznal)
        ad.setPositiveButton("Заказ выполнен") { dialog,arg1 ->
            tip4eka = 3
            vozvrat(tip4eka,"")
        }
        ad.setNegativeButton("X") { dialog,arg1 -> }
        ad.show()
    }

    /**
     * Unlike kkmNal, the title shows the whole order total, itogSumma, not the amount due;
     * confirming reports type 2.
     */
    fun kkmPlatKarta() {
        // ККМ Платежная карта
        val tekstSoob = "Оформить чек на карточный платеж?"
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        ad.setTitle("Платеж банковской картой ($itogSumma)")
        ad.setMessage(tekstSoob)
        ad.setIcon(R.mipmap.ic_beznal)
        ad.setPositiveButton("Пробить чек") { dialog,arg1 ->
            tip4eka = 2
            vozvrat(tip4eka,"")
        }
        ad.setNegativeButton("X") { dialog,arg1 -> }
        ad.show()
    }

    /**
     * Confirming reports type 5.
     */
    fun iboxPlatKarta() {
        // платеж ibox Платежная карта
        val tekstSoob = "Подготовить платеж картой через ibox?"
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        ad.setTitle("Платеж картой через ibox ($itogSumma)")
        ad.setMessage(tekstSoob)
        ad.setIcon(R.mipmap.ic_platkart)
        ad.setPositiveButton("Провести платеж") { dialog,arg1 ->
            tip4eka = 5
            vozvrat(tip4eka,"")
        }
        ad.setNegativeButton("X") { dialog,arg1 -> }
        ad.show()
    }

    /**
     * ma.ibox_est selects the ibox flow instead of the card flow through the till.
     */
    fun kkmIliIboxPlatKarta(){

        // выбираем платеж картой через ККМ или ibox

        if (!ma!!.ibox_est) {
            kkmPlatKarta()
        } else {
            iboxPlatKarta()
        }
    }

    /**
     * Confirming reports type 10, the same code that platSBPVnesh uses.
     */
    fun platSBPTlf(){
        // сформировать qr-код на платеж через СБП

        val tekstSoob = "Подготовить платеж через систему быстрых платежей?"
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        ad.setTitle("Сформировать код СБП на сумму ($itogSumma)")
        ad.setMessage(tekstSoob)
        ad.setIcon(R.mipmap.ic_platkart)
        ad.setPositiveButton("Запустить формирование qr-кода через СБП") { dialog,arg1 ->
            tip4eka = 10
            vozvrat(tip4eka,"")
        }
        ad.setNegativeButton("X") { dialog,arg1 -> }
        ad.show()
    }

    /**
     * When reached through qrPlatSBP, sbp_est is always false here, so only the second title
     * appears on that path.
     */
    fun platSBPVnesh() {
        // платеж через СБП получен с помощью внешних средств
        val tekstSoob = "Платеж через СБП принят вне приложения?"
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        if(ma!!.sbp_est) {
            ad.setTitle("Принять платеж через СБП?")
        } else {
            ad.setTitle("Клиент заплатил ранее через СБП?")
        }
        ad.setMessage(tekstSoob)
        ad.setIcon(R.mipmap.ic_sbp)
        ad.setPositiveButton("Пробить чек на платеж через СБП") { dialog,arg1 ->
            tip4eka = 10
            vozvrat(tip4eka,"")
        }
        ad.setNegativeButton("X") { dialog,arg1 -> }
        ad.show()
    }

    fun qrPlatSBP() {

        if (ma!!.sbp_est) {
            platSBPTlf()
        } else {
            platSBPVnesh()
        }

    }


    /**
     * Lowercases the invoice form and checks its prefix, so "Безналичный" gives true. Because of
     * the !!, tekzbeznal must not be null.
     */
    fun etoBeznal():Boolean{
        // форма расчетов в накладной - безналичная
        val frb = ma!!.tekzbeznal!!.lowercase()
        val res = if (frb.startsWith("безнал") or (frb.startsWith("предва")) or (frb.startsWith("ндс"))
            ){true} else {false}
        return(res)
    }

    fun etoPlatKart():Boolean{
        // форма расчетов в накладной - картой через терминал
        val frb = ma!!.tekzbeznal!!.lowercase()
        val res = if (frb.startsWith("термин") or (frb.startsWith("платеж")) or (frb.startsWith("картой"))
        ){true} else {false}
        return(res)
    }

    /**
     * Any form that is neither non-cash nor card counts as cash; etoSBP is not consulted, so a
     * form starting with "сбп" also counts as cash here.
     */
    fun etoNal():Boolean{
        return (!(etoBeznal() or etoPlatKart()))
    }

    fun etoSBP():Boolean{
        // форма расчетов в накладной - через СБП
        val frb = ma!!.tekzbeznal!!.lowercase()
        val res = if (frb.startsWith("qr") or (frb.startsWith("сбп"))
        ){true} else {false}
        return(res)
    }

    /**
     * "Да, вернуться" does nothing. The other button continues to the dialog chosen by the tip4eka
     * parameter, which shadows the field; for type 1 it first puts the full order sum, tekzsumma,
     * into the amount field.
     */
    fun podtvFR(podtv:String, tip4eka:Int ){
        // запрос подтверждения при несовпадении формы расчетов
        val tekstSoob:String = "(в накладной форма расчетов ${ma!!.tekzbeznal})"
        val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
        ad.setTitle("Вы ошиблись?")
        ad.setMessage(tekstSoob)
        ad.setIcon(R.mipmap.ic_beznal)
        ad.setPositiveButton("Да, вернуться") { dialog,arg1 ->
        }
        ad.setNegativeButton("Ошибки нет, ${podtv}!") { dialog,arg1 ->
            when(tip4eka){
                1 -> {mTekSumma!!.setText(ma!!.tekzsumma);
                        kkmNal()}
                2 -> kkmIliIboxPlatKarta()
                3 -> beznal()
                4 -> nalbezKKM()
                10 -> qrPlatSBP()
            }
        }
        ad.show()
    }

    /**
     * The five button handlers share one pattern: when the invoice form matches the button, the
     * payment dialog opens directly; otherwise podtvFR first asks whether the choice is a mistake.
     */
    fun kkmBClick(){
        if (etoNal()) {kkmNal()} else {podtvFR("нужен чек на наличные (сумма ${ma!!.tekzsumma})",1)}
    }

    fun nalBClick(){
        if (etoNal()) {nalbezKKM()} else {podtvFR("я получил наличные",4)}
    }

    fun beznalBClick(){
        if (etoBeznal()) {beznal()} else {podtvFR("я отдал документы по безналичному расчету",3)}
    }

    fun platkartBClick(){
        if (etoPlatKart()) {kkmIliIboxPlatKarta()} else {podtvFR("я принял платеж картой через терминал",2)}
    }

    fun qrPlatBClick(){
        if (etoSBP()) {qrPlatSBP()} else {podtvFR("принимаю платеж через СБП (qr код)",10)}
    }

    /**
     * Returns false when the order has no marked goods, true when the name is in the activity's
     * list of marked goods, and otherwise true only for a single-kind order. For example, with
     * ishKolvoMarkTov 2 and one kind of goods not in the list, the result is true.
     */
    fun tovarMark(i:Int):Boolean{
        // это маркированный товар, который просился
        if (ishKolvoMarkTov < 1) {return false}
        val naim = naimTovarovA[i]
        if (ma!!.tekspisokMarkTov.contains(naim)) return true
        else if ((vsegoTovarov==1)&&(ishKolvoMarkTov>0)) {
            return true
        }
        return false
    }

    /**
     * Same rule as tovarMark, but uses the list of goods in bottles and taraTreb.
     */
    fun tovarVTare(i:Int):Boolean{
        // это бутылка просившаяся при заказе
        val naim = naimTovarovA[i]
        if (ma!!.tekspisokTovVTare.contains(naim)) return true
        else if ((vsegoTovarov==1)&&(taraTreb>0)) {return true}
        return(false)
    }

    /**
     * Walks every row and builds "&k<n>=<qty>" and "&s<n>=<sum>" pieces, with 1-based n, for rows
     * whose quantity changed. Row 0 going from 2 to 3 at price 150 gives "&k1=3.0" and
     * "&s1=450.0". Rounded changes adjust the marked-goods count and the bottle change, and bottle
     * counts are joined with "~": counts 0 and 2 give "0~2". When no bottles were entered but the
     * bottle change is not zero, the total is taraTreb plus that change, so 2 and +1 give 3.
     */
    fun taraIIzmKolvaVStroke() {
        // если поменялась сумма и есть тара в заказе, указываем сколько получено
        var novKolvo:String = ""
        var novSum =""
        var tara:String = ""
        var taravsego:Int = 0
        var tekKolvoMarkTov = ishKolvoMarkTov
        var deltaKolvo:Float
        var sumFloat = 0.0F
        var deltaTara = 0

        for ( i in 0..tekNomStr-1 ) {
            deltaKolvo = kolvoTovarovA[i] - ishKolvoTovarovA[i]
            sumFloat += sumTovarovA[i]
            // Any non-zero difference counts, although peres4etSumm stores only changes larger
            // than 0.005.
            if(deltaKolvo != 0.0F) {
                val nomStr = (i + 1).toString()
                novKolvo = novKolvo + "&k" + nomStr + "=" + kolvoTovarovA[i]
                novSum = novSum + "&s" + nomStr + "=" + sumTovarovA[i]
                if(tovarMark(i)) {tekKolvoMarkTov += deltaKolvo.roundToInt()}
                if(tovarVTare(i)) {deltaTara += deltaKolvo.roundToInt()}
            }
            taravsego += taraTovarovA[i]
            if (i > 0) {tara = tara +"~"}
            tara += taraTovarovA[i]
        }
        ma!!.zf_taraPoluch = tara
        if((taravsego<1)&&(deltaTara != 0)) {
            taravsego = taraTreb + deltaTara
        }
        ma!!.zf_taravsego = taravsego.toString()
        ma!!.tekzkolvoMarkTov = tekKolvoMarkTov
        ma!!.zf_novkolvo = novKolvo
        ma!!.zf_novsum = novSum
        ma!!.zf_summaZakazaSIzm = sumFloat
    }

    /**
     * Writes the order id, the extra text and, only after a "Да" answer, the corrected
     * coordinates, and clears scan_spisokKodov. A code above 100 is a refusal: state 3 with
     * kodprob set to the code minus 100. Any other code records state 2, the changed rows and the
     * amount received. All zf_ fields are written before popBackStack and priSmeneFragmenta run.
     */
    fun vozvrat(rez:Int,dopinf:String){
        // rez:1-нал,2-платкарта,3-безнал.р/с,4-нал без чека,5-ibox,10-СБП, больше 100 - отказ (100+код проблемы)
        ma!!.zf_idz = idTekZak
        ma!!.zf_dopinf = dopinf

        ma!!.scan_spisokKodov = ""
        ma!!.zf_isprShirota = if (izmkoord) isprShirota else ""
        ma!!.zf_isprDolgota = if (izmkoord) isprDolgota else ""
        if(rez>100) {
            //это отмена
            ma!!.zf_sost = 3
            ma!!.zf_kodprob = rez - 100
        } else {
            taraIIzmKolvaVStroke()
            ma!!.zf_sost = 2
            ma!!.zf_kodprob = 0
            tip4eka = rez
            ma!!.tip4eka = tip4eka
            var sumnal = mTekSumma!!.text.toString()
            if (sumnal==null)   {sumnal = "0"}
            koplate = MainActivity.GTStrToFloat(sumnal)
            // A negative amount such as "-5" is reported as "0".
            if (koplate < 0) {
                sumnal = "0"
            }
            ma!!.zf_summaPoluch = sumnal
        }

        findNavController().popBackStack()
        ma!!.priSmeneFragmenta()
    }

    /**
     * Maps the chosen menu item to a problem code (R.id.m_netdoma gives 1, so vozvrat gets 101 and
     * kodprob 1), then asks for an optional note. The dialog has only an ОК button, so closing it
     * any other way sends nothing.
     */
    fun PMOtkaz() {
        val popupMenu = PopupMenu(getActivity()!!, mTekSumma)
        popupMenu.inflate(R.menu.menu_nevyp)
        val input = EditText(getActivity()!!)
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            val idmenu = item.itemId
            val kodprob = when (idmenu) {
                R.id.m_netdoma -> 1
                R.id.m_netdeneg -> 3
                R.id.m_probki -> 2
                R.id.m_avarija -> 4
                R.id.m_oshdisp -> 6
                R.id.m_pro4ee -> 5
                else -> 899
            }
            val ad: AlertDialog.Builder = AlertDialog.Builder(getActivity()!!)
            ad.setTitle("Пояснения")
            ad.setMessage("Вы можете ввести пояснение к проблеме")
            ad.setIcon(R.mipmap.ic_otmena)
            ad.setView(input)
            ad.setPositiveButton("ОК") { dialog,arg1 ->
                val komm_nevyp = input.text.toString()
                vozvrat((100+kodprob),komm_nevyp)
            }
            ad.show()
            true
        }
        popupMenu.setOnDismissListener {
        }
        popupMenu.show()
    }

    fun OtmSpravaBClick() {
        PMOtkaz()
    }

    fun zvonokPoNomeru(vhtel: String) {
        ma!!.zvonokPoNomeru(vhtel)
    }

    /**
     * ComponentActivity.onBackPressed goes through the back dispatcher, so while this screen is
     * active it reaches the callback registered in onCreate.
     */
    fun nazadBClick(){
        ma!!.onBackPressed()
    }

    fun ZvonokClick() {
        ma!!.Pozvonit(ma!!.tekztelavtora)
    }

    /**
     * Nothing happens when the order has no phone number.
     */
    fun ZvonokKlientuClick() {
        if(telTekZ != "") {
            ma!!.Pozvonit(telTekZ)
        }
    }

    fun AdresKlientaClick() {
        if (ma!!.tolko2Gis) {
            ma!!.otkrytNavigator()
        } else {
            ma!!.otkrytNavigator()
        }
    }

    companion object {
        const val dmScanRC = 200    // идентификатор запроса сканера
        private const val REQUEST_PHONE_CALL = 10100

        /**
         * A value within 0.001 of a whole number prints as that number, for example 150.0004
         * and 149.9996 give "150". Other values print in full, for example 150.5 gives "150.5".
         * A null value gives "".
         */
        fun GTFloatToStr(d: Float?): String {
            if (d == null) {
                return ""
            } else if (Math.abs(Math.round(d) - d) < 0.001) {
                return String.format("%d", Math.round(d))
            } else
                return String.format("%s", d)
        }
    }

}
