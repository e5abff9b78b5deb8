/*
 * Stores a delivery work list in a local SQLite database with four tables: orders, recorded
 * receipts, stock rows and a history log. Orders come in through dobavit, which replaces any row
 * with the same id_rn. They are listed and reordered by their COLUMN_OCHERED value, and zakazvyp,
 * zakaznevyp and zakazOtmenen close them by setting vyp or nevyp and parking them at 100, 200 or
 * 300. Every method works on a SQLiteDatabase passed in by the caller. The instance fields
 * nomerved and tolkoExpress only filter perenumerovatVseStroki, and spisokNeotpSMark fills
 * spisNeotpr4ekov as a side result. Raising DATABASE_VERSION makes onUpgrade drop all four tables
 * and create them again, so all local data is lost.
 */
package ru.obvatro.www.vodeksp

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Opens vodeksp.db at DATABASE_VERSION, and onCreate builds the schema from the DB_CREATE strings;
 * the companion object holds the column names and the helpers that need no instance state.
 */
@Suppress("unused", "JoinDeclarationAndAssignment")
class DatabaseHelper(context: Context) :
        SQLiteOpenHelper(
            context,
            DATABASE_NAME, null,
            DATABASE_VERSION
        ) {
    /**
     * Read only by perenumerovatVseStroki: 1 renumbers only rows with express=1, 2 renumbers only
     * the other rows, and any other value applies no express filter.
     */
    var tolkoExpress= 0
    @JvmField
    var nomerved: String=""
    // spisNeotpr4ekov формируемый в spisokNeotpSMark тип запроса на отметку чека
    var spisNeotpr4ekov: String=""

    /**
     * Every message goes to the debug log under the tag "voda" with the prefix "DB: ".
     */
    fun vLog(tekstSoob: String) {
        Log.d("voda", "DB: $tekstSoob")
    }
    /**
     * Drops all four tables without recreating them; onUpgrade calls createTable straight after
     * this.
     */
    fun dropTable(db: SQLiteDatabase) {
        var query: String
        query = "DROP TABLE IF EXISTS " + TABLE_ZAKAZ
        db.execSQL(query)
        query = "DROP TABLE IF EXISTS " + TABLE_QR
        db.execSQL(query)
        query = "DROP TABLE IF EXISTS " + TABLE_OST
        db.execSQL(query)
        query = "DROP TABLE IF EXISTS " + TABLE_PROTOKOL
        db.execSQL(query)
    }
    /**
     * Upserts an order keyed by idrn: the old row is deleted and a fresh row is inserted, so the
     * order keeps one row but gets a new AUTOINCREMENT _id. The counters vyp, nevyp, nal, est_4ek
     * and taravsego start at "0". The nomerved parameter shadows the field of the same name.
     */
    fun dobavit(db: SQLiteDatabase, ocheredn:String, idrn:String,  tekData: String?, kontr:String,
                adres:String,komment:String?,tlf:String?,shirota:String?,dolgota:String?,vrem:String,
                summaitog:String?,beznal:String?,idstrok:String?,avtor:String?,telavtora:String?,
                nomernakl:String?,dolg:String?,dolgtara:String?,tovar:String?,kolvo:String?,summa:String?,
                tekstzakaza:String?, koplate:String?,
                t1:String?,t2:String?,t3:String?,k1:String?,k2:String?,k3:String?,s1:String?,
                s2:String?,s3:String?,taraz:String?,emailtlf4eka:String?,express:String?,nomerved:String?,
                etoz:String?,verz:String?,kolvoMarkTov:String?) {
        // Removing the old row first keeps duplicates of the same order from building up when it
        // is loaded again.
        db.delete(TABLE_ZAKAZ, COLUMN_IDRN+"=?", arrayOf(idrn))
        vLog("Добавлен заказ $idrn $kontr $adres")
        var ocherednost = ocheredn
        // An empty ocheredn would leave the row without a usable position, so it defaults to 1;
        // perenumerovatVseStroki later closes any gaps or ties.
        if (ocherednost == "") ocherednost = "1"
        val cv = ContentValues()
        cv.put(COLUMN_DATAZ, tekData)
        cv.put(COLUMN_IDRN, idrn)
        cv.put(COLUMN_KONTR, kontr)
        cv.put(COLUMN_ADRES, adres)
        cv.put(COLUMN_COMMENT, komment)
        cv.put(COLUMN_TLF, tlf)
        cv.put(COLUMN_SHIROTA, shirota)
        cv.put(COLUMN_DOLGOTA, dolgota)
        // "-" means no delivery time, so vrem stays NULL; the regex below also fails on it, so
        // nachvrem and konvrem stay NULL too.
        if (vrem != "-") cv.put(COLUMN_VREM, vrem)
        // окно доставки "10:00-12:00" в минутах от полуночи (для оптимизации маршрута)
        Regex("(\\d\\d):(\\d\\d)-(\\d\\d):(\\d\\d)").matchEntire(vrem)?.destructured?.let { (ch1, m1, ch2, m2) ->
            cv.put("nachvrem", ch1.toInt() * 60 + m1.toInt())
            // For example, "09:30-11:15" gives nachvrem 9*60+30=570 and konvrem 11*60+15=675; a
            // time in any other form, such as "09:30", stores neither column.
            cv.put("konvrem", ch2.toInt() * 60 + m2.toInt())
        }
        cv.put(COLUMN_SUMMAITOG, summaitog)
        cv.put(COLUMN_ZAKAZ, tekstzakaza)
        cv.put(COLUMN_TOVAR, tovar)
        cv.put(COLUMN_KOLVO, kolvo)
        cv.put(COLUMN_SUMMA, summa)
        // These status fields start at "0", so a new order counts as active for every query
        // filtered by nevyp=0 and vyp=0.
        cv.put(COLUMN_VYP, "0")
        cv.put(COLUMN_NEVYP, "0")
        cv.put(COLUMN_BEZNAL, beznal)
        cv.put(COLUMN_SUM_NAL, "0")
        cv.put(COLUMN_OCHERED, ocherednost)
        cv.put(COLUMN_IDSTROK, idstrok)
        cv.put(COLUMN_AVTOR, avtor)
        cv.put(COLUMN_DOLGTARA, dolgtara)
        cv.put(COLUMN_DOLG, dolg)
        cv.put(COLUMN_KOPLATE, koplate)
        cv.put(COLUMN_T1, t1)
        cv.put(COLUMN_T2, t2)
        cv.put(COLUMN_T2, t2)
        cv.put(COLUMN_T3, t3)
        cv.put(COLUMN_K1, k1)
        cv.put(COLUMN_K2, k2)
        cv.put(COLUMN_K3, k3)
        cv.put(COLUMN_S1, s1)
        cv.put(COLUMN_S2, s2)
        cv.put(COLUMN_S3, s3)
        cv.put(COLUMN_TELAVTORA, telavtora)
        cv.put(COLUMN_NOMERNAKL, nomernakl)
        cv.put(COLUMN_4EK, "0")
        cv.put(COLUMN_TARA_TREB, taraz)
        cv.put(COLUMN_TARA_VSEGO, "0")
        cv.put(COLUMN_EMAIL_TEL, emailtlf4eka)
        cv.put(COLUMN_VED, nomerved)
        cv.put(COLUMN_ETOZ, etoz)
        cv.put(COLUMN_EXP, express)
        // The verz argument goes into the dataizm column.
        cv.put(COLUMN_DATAIZM, verz)
        cv.put(COLUMN_MARKTOV, kolvoMarkTov)
        db.insert(TABLE_ZAKAZ, null, cv)
    }
    /**
     * Joins every non-null kmark value in the orders table into one string, putting a space before
     * each value. Apostrophes, which zakazvyp stores as ~--~, are restored. For example, rows
     * "A~--~1" and "B" give " A'1 B". The result is "" when no row has a code.
     */
    fun spisokKMTekSmeny(db: SQLiteDatabase): String {
        var kodmark=""
        val cursor = db.rawQuery("select "+COLUMN_KODMARK+" from "+ TABLE_ZAKAZ+" WHERE NOT ("+COLUMN_KODMARK+" IS NULL) ", null)
        if (cursor.moveToFirst()) {
            do {
                var tekkodmark=cursor.getString(0)
                tekkodmark=snn(tekkodmark).replace(Regex("~--~"),"'")
                if (tekkodmark!="")
                    kodmark="$kodmark $tekkodmark"
            } while (cursor.moveToNext())
        }
        cursor.close()
        return(kodmark)
    }
    /**
     * Builds request strings for rows that have a marking code but no recorded receipt QR, in
     * COLUMN_OCHERED order, and joins them with "#@#@#". Each entry starts with the separator, so
     * a non-empty result begins with "#@#@#". As a side result, spisNeotpr4ekov gets
     * "#@#@#id_rn=type" entries for receipt types 1, 2 and 10, for example "#@#@#77=2".
     */
    fun spisokNeotpSMark(db: SQLiteDatabase,vodlogin:String?): String {
        var spisNeotprVZ=""
        val isprShirota=""
        val isprDolgota=""
        // The field is reset on each call, so repeated calls do not append to an older list.
        spisNeotpr4ekov=""
        val cursor = db.rawQuery("select "+COLUMN_IDRN+","+COLUMN_KODMARK+","+COLUMN_QR4EKA+","+COLUMN_SUM_NAL+
                "," + COLUMN_TIP4EKA+","+ COLUMN_TARA_POLUCH+","+ COLUMN_NOVKOLVO+","+ COLUMN_NOVSUM+" from "+ TABLE_ZAKAZ+
                " WHERE NOT ("+COLUMN_KODMARK+" IS NULL) "+" ORDER BY "+COLUMN_OCHERED, null)
        if (cursor.moveToFirst()) {
            do {
                val id_rn=snn(cursor.getString(0))
                var kodmark=cursor.getString(1)
                val qr4eka=snn(cursor.getString(2))
                kodmark=snn(kodmark).replace(Regex("~--~"), "'")
                // Rows whose receipt QR is already stored are skipped, so only unsent codes are
                // listed.
                if (kodmark!="" && qr4eka=="") {
                    val summaPoluch=snn(cursor.getString(3))
                    val tip4eka_str=snn(cursor.getString(4))
                    val taraPoluch=snn(cursor.getString(5))
                    val novkolvo=snn(cursor.getString(6))
                    val novsum=snn(cursor.getString(7))

                    // The stored label goes back to its numeric code; an unknown or empty label
                    // becomes 3 through tip4ekaInt.
                    val tip4eka = tip4ekaInt(tip4eka_str)
                    // The corrected coordinates are empty, so sostzaprosVZ leaves them out;
                    // sledzak is empty, so each entry ends with "&sledzak=".
                    val tekzaprosVZ=sostzaprosVZ(vodlogin,id_rn,tip4eka.toString(), summaPoluch, taraPoluch, novkolvo, novsum,
                            isprShirota,isprDolgota, kodmark,"")
                    spisNeotprVZ = "$spisNeotprVZ#@#@#$tekzaprosVZ"
                    if (tip4eka==1 || tip4eka==2 || tip4eka==10)
                        spisNeotpr4ekov="$spisNeotpr4ekov#@#@#${id_rn}=$tip4eka"
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return (spisNeotprVZ)
    }
    /**
     * Keeps only the orders dated tekData. NOT has lower precedence than = in SQLite, so this
     * reads NOT (dataz=?). A row whose dataz is NULL gives NULL for that test and is kept.
     */
    fun udalitStarZakazy(db: SQLiteDatabase, tekData: String) {
        val queryStrok = "DELETE FROM $TABLE_ZAKAZ WHERE NOT $COLUMN_DATAZ=?"
        db.execSQL(queryStrok, arrayOf(tekData))
    }
    /**
     * Gives the active rows (nevyp=0 and vyp=0) the positions 1..n in their current order, after
     * the nomerved and tolkoExpress filters. Only rows whose value changes are written. For
     * example, positions 2, 5 and 9 become 1, 2 and 3. Closed rows parked at 100, 200 or 300 are
     * not touched.
     */
    fun perenumerovatVseStroki(db: SQLiteDatabase) {
        var sledochered = 1
        var tekstZaprosa="select $COLUMN_ID,$COLUMN_OCHERED from $TABLE_ZAKAZ WHERE $COLUMN_NEVYP=0 and $COLUMN_VYP=0"
        val args = ArrayList<String>()
        if (nomerved != "") {
            tekstZaprosa += " AND $COLUMN_VED=?"
            args.add(nomerved)
        }
        if (tolkoExpress==1) tekstZaprosa += " AND $COLUMN_EXP=1"
        if (tolkoExpress==2) tekstZaprosa += " AND NOT $COLUMN_EXP=1"
        // When neither filter applies, the args array is empty and matches no placeholders.
        val cursor = db.rawQuery("$tekstZaprosa ORDER BY $COLUMN_OCHERED", args.toTypedArray())
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(1)!=sledochered) {
                    val sledid = cursor.getString(0)
                    // sledid comes from the table's own _id column, so it is put into the SQL text
                    // directly.
                    db.execSQL("UPDATE  $TABLE_ZAKAZ SET $COLUMN_OCHERED=$sledochered WHERE $COLUMN_ID=$sledid")
                }
                sledochered++
            } while (cursor.moveToNext())
        }
        cursor.close()
    }
    /**
     * Moves an order up by sdvig places. Renumbering first makes the positions contiguous, then
     * every active row with a position from ochered-sdvig up to ochered-1 moves down one place,
     * and the target takes ochered-sdvig. For example, with the target at 5 and sdvig 2, the rows
     * at 3 and 4 become 4 and 5, and the target becomes 3.
     */
    fun PeremestitZakazVverh(db: SQLiteDatabase, id: String, sdvig: Int) {
        perenumerovatVseStroki(db)
        var cursor = db.rawQuery("select $COLUMN_OCHERED from $TABLE_ZAKAZ WHERE $COLUMN_ID=?", arrayOf(id))
        cursor.moveToFirst()
        val ochered = cursor.getInt(0)
        cursor.close()
        val novochered = ochered - sdvig
        // The range query covers all active rows and does not apply the nomerved or tolkoExpress
        // filters used during renumbering.
        cursor = db.rawQuery("select $COLUMN_ID,$COLUMN_OCHERED from $TABLE_ZAKAZ WHERE $COLUMN_OCHERED<$ochered and $COLUMN_OCHERED>=$novochered and $COLUMN_NEVYP=0 and $COLUMN_VYP=0 ORDER BY $COLUMN_OCHERED", null)
        // задания между новой и старой позицией сдвигаются на одну позицию вниз
        var sledochered=novochered+1
        if (cursor.moveToFirst()) {
            do {
                val sledid = snn(cursor.getString(0))
                if (sledid!="") {
                    db.execSQL("UPDATE  $TABLE_ZAKAZ SET $COLUMN_OCHERED=$sledochered WHERE $COLUMN_ID=$sledid")
                    sledochered++
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.execSQL("UPDATE  $TABLE_ZAKAZ SET $COLUMN_OCHERED=$novochered WHERE $COLUMN_ID=?", arrayOf(id))
    }
    /**
     * Moves an order down by sdvig places. After renumbering, the active rows below the target
     * each move up one place until the counter reaches ochered+sdvig, then the target takes that
     * position. For example, with the target at 2 and sdvig 2, the row at 3 becomes 2 and the
     * target becomes 4, while the row at 4 stays at 4.
     */
    fun PeremestitZakazVniz(db: SQLiteDatabase, id: String, sdvig: Int) {
        perenumerovatVseStroki(db)
        var cursor = db.rawQuery("select $COLUMN_OCHERED from $TABLE_ZAKAZ WHERE $COLUMN_ID=?", arrayOf(id))
        cursor.moveToFirst()
        val ochered = cursor.getInt(0)
        cursor.close()
        val novochered = ochered + sdvig
        var sledochered = ochered
        cursor = db.rawQuery("select $COLUMN_ID,$COLUMN_OCHERED from $TABLE_ZAKAZ WHERE $COLUMN_OCHERED>$ochered and $COLUMN_NEVYP=0 and $COLUMN_VYP=0 ORDER BY $COLUMN_OCHERED", null)
        // The loop is skipped when sdvig is 0 or less. The do-while condition stops after at most
        // sdvig rows, or sooner when fewer active rows follow.
        if (sledochered < novochered && cursor.moveToFirst()) {
            do {
                val sledid = cursor.getString(0)
                db.execSQL("UPDATE  $TABLE_ZAKAZ SET $COLUMN_OCHERED=$sledochered WHERE $COLUMN_ID=$sledid")
                sledochered++
            } while (cursor.moveToNext() && sledochered < novochered)
        }
        cursor.close()
        db.execSQL("UPDATE  $TABLE_ZAKAZ SET $COLUMN_OCHERED=$novochered WHERE $COLUMN_ID=?", arrayOf(id))
    }
    /**
     * Deletes every order that is neither completed nor marked not done, whatever its date; closed
     * rows stay.
     */
    fun udalitAktivZak(db: SQLiteDatabase,tekData:String?) {
        val queryStrok = "DELETE FROM $TABLE_ZAKAZ WHERE $COLUMN_NEVYP=0 AND $COLUMN_VYP=0"
        db.execSQL(queryStrok)
    }
    /**
     * Stores the reason in nevyp, replaces the comment and parks the row at 300, after the rows at
     * 100 and 200. A non-zero prichina keeps the row out of active queries; with 0 the row stays
     * active and the next renumbering pulls it back into sequence.
     */
    fun zakazOtmenen(db: SQLiteDatabase, id_rn: String, prichina: Int, comment:String) {
        db.execSQL("UPDATE  $TABLE_ZAKAZ SET $COLUMN_NEVYP=$prichina,$COLUMN_COMMENT=?,$COLUMN_OCHERED=300 WHERE $COLUMN_IDRN=?", arrayOf(comment, id_rn))
    }
    /**
     * Creates the orders, receipts, history and stock tables from the schema strings below.
     */
    fun createTable(db: SQLiteDatabase) {
        db.execSQL(DB_CREATE)
        db.execSQL(DB_CREATE_QR)
        db.execSQL(DB_CREATE_PROTOKOL)
        db.execSQL(DB_CREATE_OST)
    }
    /**
     * Deletes by the local _id, unlike dobavit, which keys orders by id_rn.
     */
    fun udalitZakaz(db: SQLiteDatabase,idz: String) {
        val usl = "$COLUMN_ID=?"
        db.delete(TABLE_ZAKAZ, usl, arrayOf(idz))
    }
    /**
     * Records a receipt only once per id_rn. If the receipt table has no non-empty est_4ek for
     * this id_rn, the order row is updated, a receipt row is added, and the method returns true.
     * Otherwise nothing changes and it returns false, so the first recorded receipt wins.
     */
    fun otmetitNomer4eka(db: SQLiteDatabase,id_rn:String?, nomer4eka:String?, qr4eka:String?): Boolean {
        var nomer=""
        // rawQuery needs non-null String arguments, so snn turns a null id_rn into "".
        val cursor = db.rawQuery("SELECT $COLUMN_4EK FROM $TABLE_QR WHERE $COLUMN_IDRN=?", arrayOf(snn(id_rn)))
        if (cursor.moveToFirst())
            nomer=snn(cursor.getString(0))
        cursor.close()
        if (nomer=="") {
            db.execSQL("UPDATE  $TABLE_ZAKAZ SET $COLUMN_4EK=?,$COLUMN_QR4EKA=? WHERE $COLUMN_IDRN=?",
                    arrayOf<Any?>(nomer4eka, "$qr4eka", id_rn))
            val cv = ContentValues()
            cv.put(COLUMN_IDRN, id_rn)
            cv.put(COLUMN_4EK, nomer4eka)
            cv.put(COLUMN_QR4EKA,qr4eka)
            db.insert(TABLE_QR, null, cv)
            return(true)
        }
        return(false)
    }
    override fun onCreate(db: SQLiteDatabase) {
        createTable(db)
    }
    /**
     * Any version change wipes the local tables and recreates them empty, rather than migrating
     * the data.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        dropTable(db)
        createTable(db)
    }
    /**
     * Adds a load row (vidop=2) to the stock table with an opening balance and five intake
     * amounts. The row has no id_rn, so ubratNaklIzOst never removes it.
     */
    fun dobavitPogruzku(db: SQLiteDatabase,tovar:String,naimtovara:String,gtin:String,ost:String,
                        p1:String,p2:String,p3:String,p4:String,p5:String) {
        val cv = ContentValues()
        cv.put(COLUMN_TOVAR, tovar)
        cv.put(COLUMN_NAIMTOVARA, naimtovara)
        cv.put(COLUMN_GTIN, gtin)
        cv.put(COLUMN_VIDOP, 2)
        cv.put(COLUMN_NACHOST, ost)
        cv.put(COLUMN_PRIHOD1, p1)
        cv.put(COLUMN_PRIHOD2, p2)
        cv.put(COLUMN_PRIHOD3, p3)
        cv.put(COLUMN_PRIHOD4, p4)
        cv.put(COLUMN_PRIHOD5, p5)
        db.insert(TABLE_OST, null, cv)
    }
    /**
     * Finds a load row (vidop=2) for tovar. If there is none, it inserts one with opening balance
     * "0", prih1 equal to the amount and the other intakes "0". Otherwise it overwrites prih1 on
     * every matching load row. An empty vhkolvo counts as "0".
     */
    fun obnovitIliDobavitPogruzku(db: SQLiteDatabase, nomPogr:Int, tovar:String, naimtovara:String,
                                  vhkolvo:String) {
        val uslZapisi="$COLUMN_VIDOP=2 AND $COLUMN_TOVAR=?"
        var idTov=""
        val cursor = db.rawQuery("select $COLUMN_TOVAR from $TABLE_OST WHERE $uslZapisi LIMIT 1", arrayOf(tovar))
        if (cursor.moveToFirst()) {
            idTov=cursor.getString(0)
        }
        cursor.close()

        var ost="0"
        var kolvo = vhkolvo
        if (kolvo=="") kolvo="0"
        if (idTov=="")
            dobavitPogruzku(db,tovar,naimtovara,"",ost,kolvo,"0","0","0","0")
        else
            db.execSQL("UPDATE $TABLE_OST SET $COLUMN_PRIHOD1=? WHERE $uslZapisi", arrayOf(kolvo, tovar))
    }
    /**
     * Removes every stock row tied to one order, meaning the vidop=0 lines added by
     * dobavitNaklVOst.
     */
    fun ubratNaklIzOst(db: SQLiteDatabase, id_rn:String) {
        db.execSQL("DELETE FROM $TABLE_OST WHERE $COLUMN_IDRN=?", arrayOf(id_rn))
    }
    /**
     * Adds an order line (vidop=0) with its planned quantity in rashplan. The rash column stays
     * NULL until zakazvyp copies rashplan into it.
     */
    fun dobavitNaklVOst(db: SQLiteDatabase,id_rn:String,tovar:String,naimtovara:String,gtin:String,
                        rashodplan:String,tara:String,cena:String,markTov:String) {
        val cv = ContentValues()
        cv.put(COLUMN_IDRN, id_rn)
        cv.put(COLUMN_TOVAR, tovar)
        cv.put(COLUMN_NAIMTOVARA, naimtovara)
        cv.put(COLUMN_GTIN, gtin)
        cv.put(COLUMN_VIDOP, 0)
        cv.put(COLUMN_RASHODPLAN, rashodplan)
        cv.put(COLUMN_TARA, tara)
        cv.put(COLUMN_CENA, cena)
        cv.put(COLUMN_MARKTOV, markTov)
        db.insert(TABLE_OST, null, cv)
    }
    companion object {
        // Database info
        const val DATABASE_NAME = "vodeksp.db"
        /**
         * Changing this number triggers onUpgrade on existing installs, which drops all tables.
         */
        const val DATABASE_VERSION = 68
        // Table names
        const val TABLE_ZAKAZ = "zakaz"
        const val TABLE_QR = "qr4ekov"
        const val TABLE_PROTOKOL="protokol"
        const val TABLE_OST="ost_tov"
        const val COLUMN_ID = "_id"
        const val COLUMN_KONTR = "kontr"
        const val COLUMN_ADRES = "adres"
        const val COLUMN_TLF = "tlf"
        const val COLUMN_COMMENT = "comm"
        const val COLUMN_SHIROTA = "shirota"
        const val COLUMN_DOLGOTA = "dolgota"
        const val COLUMN_DATAZ = "dataz"
        const val COLUMN_VREM = "vrem"
        const val COLUMN_OCHERED="ochered"
        const val COLUMN_AVTOR="avtor"
        const val COLUMN_DOLG = "dolg"
        const val COLUMN_DOLGTARA = "dolgtara"
        const val COLUMN_TARA_POLUCH = "tarapoluch"
        const val COLUMN_KOPLATE = "koplate"
        const val COLUMN_VED = "ved"
        const val COLUMN_SUM_NAL = "nal"
        const val COLUMN_4EK = "est_4ek"
        const val COLUMN_TELAVTORA = "telavtora"
        const val COLUMN_BEZNAL = "beznal"
        const val COLUMN_EMAIL_TEL = "email_tel"
        const val COLUMN_TARA_TREB = "taratreb"
        const val COLUMN_TARA_VSEGO = "taravsego"
        const val COLUMN_KODMARK = "kmark"
        const val COLUMN_NOMVYP = "nomvyp"

        const val COLUMN_VREMIZM = "vremizm"
        const val COLUMN_DATAIZM = "dataizm"
        const val COLUMN_ETOZ = "etoz"


        // поля заказа
        const val COLUMN_ZAKAZ = "zak"
        const val COLUMN_TOVAR = "tovar"
        const val COLUMN_KOLVO = "kolvo"
        const val COLUMN_NOVKOLVO = "novkolvo"
        const val COLUMN_SUMMA = "summa"
        const val COLUMN_NOVSUM = "novsum"
        const val COLUMN_SUMMAITOG = "itogo"
        const val COLUMN_NOMERNAKL = "nomernakl"
        const val COLUMN_IDRN = "id_rn"
        const val COLUMN_IDSTROK = "idstrok"
        const val COLUMN_VYP = "vyp"
        const val COLUMN_NEVYP = "nevyp"
        const val COLUMN_EXP = "express"
        const val COLUMN_MARKTOV = "marktov"
        const val COLUMN_TIP4EKA = "tip4eka"

        const val COLUMN_T1 = "t1"
        const val COLUMN_T2 = "t2"
        const val COLUMN_T3 = "t3"
        const val COLUMN_K1 = "k1"
        const val COLUMN_K2 = "k2"
        const val COLUMN_K3 = "k3"
        const val COLUMN_S1 = "s1"
        const val COLUMN_S2 = "s2"
        const val COLUMN_S3 = "s3"
        // поля отметки чеков
        const val COLUMN_QR4EKA = "qr4ek"
        const val COLUMN_SOOB="soob"

        // поля остатков
        const val COLUMN_VIDOP="vidop"
        const val COLUMN_SKLAD = "sklad"
        const val COLUMN_NAIMTOVARA = "naim"
        const val COLUMN_GTIN = "gtin"
        const val COLUMN_RASHODPLAN = "rashplan"
        const val COLUMN_RASHOD = "rash"
        const val COLUMN_NACHOST = "nachost"
        const val COLUMN_TARA="tara"
        const val COLUMN_CENA = "cena"
        const val COLUMN_PRIHOD1 = "prih1"
        const val COLUMN_PRIHOD2 = "prih2"
        const val COLUMN_PRIHOD3 = "prih3"
        const val COLUMN_PRIHOD4 = "prih4"
        const val COLUMN_PRIHOD5 = "prih5"


        // SQL creation statements
        private const val DB_CREATE = "CREATE TABLE " + TABLE_ZAKAZ +
                " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT "+
            "," + COLUMN_KONTR + " TEXT" +
                "," + COLUMN_ADRES + " TEXT" +
                "," + COLUMN_SHIROTA + " TEXT" +
                "," + COLUMN_DOLGOTA + " TEXT" +
                "," + COLUMN_TLF + " TEXT" +
                "," + COLUMN_ZAKAZ + " TEXT" +
                "," + COLUMN_TOVAR + " TEXT" +
                "," + COLUMN_KOLVO + " TEXT" +
                "," + COLUMN_SUMMA + " TEXT" +
                "," + COLUMN_SUMMAITOG + " REAL" +
                "," + COLUMN_SUM_NAL + " REAL" +
                "," + COLUMN_TARA + " TEXT" +
                "," + COLUMN_DATAZ + " TEXT" +
                "," + COLUMN_VREM + " TEXT "+
                "," + COLUMN_COMMENT + " TEXT" +
                "," + COLUMN_IDRN + " TEXT" +
                "," + COLUMN_VREMIZM + " TEXT" +
                "," + COLUMN_OCHERED + " INTEGER "+
                "," + COLUMN_BEZNAL + " INTEGER "+
                "," + COLUMN_IDSTROK + " TEXT "+
                "," + COLUMN_AVTOR + " TEXT "+
                "," + COLUMN_DOLGTARA + " TEXT "+
                "," + COLUMN_TARA_POLUCH + " TEXT "+
                "," + COLUMN_DOLG + " TEXT "+
                "," + COLUMN_NEVYP + " INTEGER "+
                "," + COLUMN_VYP + " INTEGER "+
                "," + COLUMN_KOPLATE + " TEXT "+
                "," + COLUMN_T1 + " TEXT "+
                "," + COLUMN_T2 + " TEXT "+
                "," + COLUMN_T3 + " TEXT "+
                "," + COLUMN_K1 + " TEXT "+
                "," + COLUMN_K2 + " TEXT "+
                "," + COLUMN_K3 + " TEXT "+
                "," + COLUMN_S1 + " TEXT "+
                "," + COLUMN_S2 + " TEXT "+
                "," + COLUMN_S3 + " TEXT "+
                "," + COLUMN_NOVKOLVO + " TEXT "+
                "," + COLUMN_NOVSUM + " TEXT "+
                "," + COLUMN_TELAVTORA + " TEXT "+
                "," + COLUMN_NOMERNAKL + " TEXT "+
                "," + COLUMN_EMAIL_TEL + " TEXT "+
                "," + COLUMN_TARA_TREB + " INTEGER "+
                "," + COLUMN_TARA_VSEGO + " INTEGER "+
                "," + COLUMN_4EK + " INTEGER "+
                "," + COLUMN_QR4EKA + " TEXT "+
                "," + COLUMN_VED + " TEXT "+
                "," + COLUMN_ETOZ + " TEXT "+
                "," + COLUMN_MARKTOV + " TEXT "+
                "," + COLUMN_KODMARK + " TEXT "+
                "," + COLUMN_DATAIZM + " TEXT "+
                "," + COLUMN_NOMVYP + " INTEGER "+
                "," + COLUMN_TIP4EKA + " TEXT "+
                "," + COLUMN_EXP + " TEXT "+
                ",nachvrem INTEGER,konvrem INTEGER,vremrazgr INTEGER"+
            ")"
        /**
         * One row per recorded receipt. Nothing in the schema makes id_rn unique; otmetitNomer4eka
         * checks for an existing row before inserting.
         */
        private const val DB_CREATE_QR = "CREATE TABLE " + TABLE_QR +
                " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT "+
                "," + COLUMN_IDRN + " TEXT"+
                "," + COLUMN_4EK + " INTEGER "+
                "," + COLUMN_QR4EKA + " TEXT" +
                ")"
        /**
         * History log written by vIstoriju: a message, a time string and the coordinates at that
         * moment.
         */
        private const val DB_CREATE_PROTOKOL = "CREATE TABLE " + TABLE_PROTOKOL +
                " (" + COLUMN_SOOB + " TEXT"+
                "," + COLUMN_VREM +
                "," + COLUMN_SHIROTA + " TEXT" +
                "," + COLUMN_DOLGOTA + " TEXT" +
                ")"
        /**
         * Holds two kinds of row told apart by vidop: order lines (0) that carry id_rn, and load
         * rows (2) that carry opening balances and intake amounts.
         */
        private const val DB_CREATE_OST = "CREATE TABLE " + TABLE_OST +
                " (" + COLUMN_TOVAR + " TEXT" +
                "," + COLUMN_NAIMTOVARA + " TEXT"+
                 "," + COLUMN_GTIN + " TEXT"+
                "," + COLUMN_VIDOP + " INTEGER "+
                "," + COLUMN_VED + " TEXT "+
                 "," + COLUMN_VREM + " TEXT "+
                 "," + COLUMN_IDRN + " TEXT"+
                    "," + COLUMN_NACHOST + " REAL"+
                    "," + COLUMN_PRIHOD1 + " REAL"+
                    "," + COLUMN_PRIHOD2 + " REAL"+
                    "," + COLUMN_PRIHOD3 + " REAL"+
                    "," + COLUMN_PRIHOD4 + " REAL"+
                    "," + COLUMN_PRIHOD5 + " REAL"+
                    "," + COLUMN_SKLAD + " TEXT"+
                    "," + COLUMN_TARA + " TEXT"+
                    "," + COLUMN_CENA + " REAL"+
                    "," + COLUMN_MARKTOV + " INTEGER"+
                    "," + COLUMN_RASHODPLAN + " REAL"+
                    "," + COLUMN_RASHOD + " REAL"+
                 ")"

        /**
         * Turns a receipt type code into the label stored in tip4eka. Codes 1–5 and 10 have
         * labels; any other code becomes its decimal text, for example 7 gives "7".
         */
        fun tip4ekaStr(tip4eka: Int): String {
            var rez=tip4eka.toString()
            when (tip4eka) {
                1 -> rez="чек_н"
                2 -> rez="картой"
                3 -> rez="б/н"
                4 -> rez="н-"
                5 -> rez="ibox б/ч"
                10 -> rez="qr(СБП)"
            }
            return rez
        }
        /**
         * Does the reverse of tip4ekaStr. Any label outside the six known ones, including "7" from
         * above, falls back to 3, so a code that has no label does not survive the round trip.
         */
        fun tip4ekaInt(tip4eka_str:String): Int {
            var rez=3
            when (tip4eka_str) {
                "чек_н" -> rez=1
                "картой" -> rez=2
                "б/н" -> rez=3
                "н-" -> rez=4
                "ibox б/ч" -> rez=5
                "qr(СБП)" -> rez=10
            }
            return rez
        }
        /**
         * Marks an order completed and returns its id_rn. It reads the order by _id, works out the
         * container count, gives the order the next completion number, stores the marking code and
         * receipt label, and copies the planned stock usage into rash. Only types 1 and 4 also
         * store the cash sum and move the row to position 100.
         */
        fun zakazvyp(db:SQLiteDatabase, id:String, tip4eka:Int, summaPoluch:String, taraPoluch:String,
                     taravsego:String, kodMark: String):String {
            var taravsego=taravsego
            var summaPoluch=summaPoluch
            var cursor = db.rawQuery("select $COLUMN_IDRN,koplate,taratreb from $TABLE_ZAKAZ WHERE _id=?", arrayOf(id))
            cursor.moveToFirst()
            val id_rn=cursor.getString(0)
            val koplate=cursor.getString(1)
            // An empty or "0" container count falls back to the order's taratreb value, and "999"
            // forces 0; for example, "" with taratreb 3 stores 3.
            when (taravsego) {
                "", "0" -> taravsego=cursor.getString(2)
                "999" -> taravsego="0"
            }
            cursor.close()
            var nomerVyp=0
            // The completion number counts across the whole table. When no row has one yet, MAX
            // returns NULL, nomerVyp stays 0, and the first completed order gets 1.
            val cursorV = db.rawQuery("select MAX($COLUMN_NOMVYP) from $TABLE_ZAKAZ", null)
            if (cursorV.moveToFirst() && !cursorV.isNull(0))
                nomerVyp = cursorV.getInt(0)
            cursorV.close()
            nomerVyp++

            var dopStroka=",${COLUMN_TARA_POLUCH}=?,$COLUMN_TARA_VSEGO=?"
            val dopArgs = arrayListOf<Any?>(taraPoluch, taravsego)
            // апострофы в кодах маркировки хранятся как ~--~
            if (kodMark!="") {
                // The escaped form is what spisokKMTekSmeny and spisokNeotpSMark turn back into
                // apostrophes.
                val tekkodmark = kodMark.replace(Regex("'"), "~--~")
                dopStroka += ",$COLUMN_KODMARK=?"
                dopArgs.add(tekkodmark)
            }
            dopStroka=dopStroka+",${COLUMN_NOMVYP}=$nomerVyp,${COLUMN_TIP4EKA}=?"
            dopArgs.add(tip4ekaStr(tip4eka))
            if (summaPoluch=="")
                summaPoluch="0"
            // For example, type 1 with summaPoluch "" stores nal 0 and ochered 100. Type 2 leaves
            // nal and ochered unchanged, so the row keeps its position but drops out of the active
            // queries because vyp=1.
            when (tip4eka) {
                1,4 ->  db.execSQL("UPDATE $TABLE_ZAKAZ SET vyp=1,$COLUMN_SUM_NAL=?,ochered=100$dopStroka WHERE $COLUMN_IDRN=?",
                        (listOf<Any?>(summaPoluch) + dopArgs + id_rn).toTypedArray())
                else -> db.execSQL("UPDATE $TABLE_ZAKAZ SET vyp=1$dopStroka WHERE $COLUMN_IDRN=?",
                        (dopArgs + id_rn).toTypedArray())
                }

            // Once the order is completed, every stock line of this order records its planned
            // quantity as the actual quantity.
            db.execSQL("UPDATE $TABLE_OST SET rash=rashplan WHERE $COLUMN_IDRN=?", arrayOf<Any?>(id_rn))

            return (id_rn)
        }

    /**
     * Empties all four tables but keeps the schema, unlike dropTable.
     */
    fun udalitVse(db: SQLiteDatabase) {
        db.execSQL("DELETE FROM $TABLE_ZAKAZ")
        db.execSQL("DELETE FROM $TABLE_QR")
        db.execSQL("DELETE FROM $TABLE_OST")
        db.execSQL("DELETE FROM $TABLE_PROTOKOL")
    }
    /**
     * Looks up id_rn from the local _id, sets nevyp to the reason and parks every row with that
     * id_rn at 200, between completed cash orders (100) and cancelled ones (300).
     */
    fun zakaznevyp(db:SQLiteDatabase, id:String, prichina:Int):String {
        var cursor = db.rawQuery("select $COLUMN_IDRN from $TABLE_ZAKAZ WHERE _id=?", arrayOf(id))
        cursor.moveToFirst()
        val id_rn=cursor.getString(0)
        cursor.close()
        db.execSQL("UPDATE $TABLE_ZAKAZ SET $COLUMN_NEVYP=$prichina,ochered=200 WHERE $COLUMN_IDRN=?", arrayOf<Any?>(id_rn))

        return (id_rn)
    }
    /**
     * Treats null and "" alike and returns "" for both, so callers can compare with "" without
     * null checks.
     */
    fun snn(vhStr: String?): String {
        if (vhStr == null || vhStr.length==0)
            return ""
        return vhStr
    }
        /**
         * Returns up to three id_rn values of the first active orders, joined by commas, for
         * example "A,B,C"; with no active orders it returns "".
         */
        fun sled3zakaza(db: SQLiteDatabase): String {
            var id_rn = ""
            var shag=0
            val cursor = db.rawQuery("select $COLUMN_IDRN from $TABLE_ZAKAZ WHERE $COLUMN_NEVYP=0 and $COLUMN_VYP=0 ORDER BY $COLUMN_OCHERED LIMIT 3", null)
            if (cursor.moveToFirst()) {
                do {
                    if (id_rn!="") id_rn += ","
                    id_rn += snn(cursor.getString(0))
                    shag++
                } while (cursor.moveToNext() && shag<4)
            }
            cursor.close()
            return id_rn
        }

        /**
         * Builds one request string. It starts with the bare id_rn, followed by '&'-joined
         * key=value pairs for type, container count, sum and login. For example, "77", "1", "500",
         * "2" and "drv" give
         * "77&tip4eka=1&tarapol=2&summapol=500&login=drv&zf_estIzmZakaza=0&est_izmkol=0&sledzak=".
         * A null argument shows up as the text "null".
         */
        fun sostzaprosVZ(
            vodlogin:String?
            ,id_rn:String?, tip4eka:String?, summaPoluch:String?, taraPoluch:String?,
        zf_novkolvo:String, zf_novsum:String, zf_isprShirota:String?,
        zf_isprDolgota:String?, scan_spisokKodov: String?, sledzak: String?): String {
            var tekzaprosVZ="$id_rn&tip4eka=$tip4eka&tarapol=$taraPoluch&summapol=$summaPoluch&login=$vodlogin"
            if (zf_novkolvo.isNotEmpty())
                // zf_novkolvo follows "est_izmkol=1" directly with no separator, and zf_novsum
                // comes after a '&'.
                tekzaprosVZ += "&zf_estIzmZakaza=1&est_izmkol=1" + zf_novkolvo + '&' + zf_novsum
            else tekzaprosVZ += "&zf_estIzmZakaza=0&est_izmkol=0"
            // Corrected coordinates are sent only when there are any (confirmed by the driver).
            if (!zf_isprDolgota.isNullOrEmpty())
                // Only the longitude is tested, so the latitude is sent as it is, even "null",
                // whenever the longitude is non-empty.
                tekzaprosVZ += "&isprshirota=$zf_isprShirota&isprdolgota=$zf_isprDolgota"
            if (scan_spisokKodov!=null && scan_spisokKodov!="")
                // The codes go in as given, with no encoding; spisokNeotpSMark passes them with
                // apostrophes already restored.
                tekzaprosVZ += "&kodMark=$scan_spisokKodov"
            return tekzaprosVZ+"&sledzak=$sledzak"
        }


        /**
         * Adds one history row stamped with the device's current local time as HH:mm:ss. The stamp
         * has no date, so rows from different days cannot be told apart by time alone.
         */
        fun vIstoriju(db: SQLiteDatabase,soob:String?,tekShirota:String,tekDolgota:String) {
            val cv = ContentValues()
            val sdf = SimpleDateFormat("HH:mm:ss")
            val vrem = sdf.format(Calendar.getInstance().time)
            cv.put(COLUMN_VREM, vrem)
            cv.put(COLUMN_SOOB, soob)
            cv.put(COLUMN_SHIROTA, tekShirota)
            cv.put(COLUMN_DOLGOTA, tekDolgota)
            db.insert(TABLE_PROTOKOL, null, cv)
        }
    }
}
