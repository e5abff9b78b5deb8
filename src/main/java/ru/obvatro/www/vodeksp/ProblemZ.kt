/*
 * Lists cancelled orders: rows of the zakaz table whose nevyp value is not zero are shown in a
 * ListView, each through the itemdop layout. onCreate opens a readable database through
 * DatabaseHelper, runs the query and binds the cursor to a SimpleCursorAdapter. It then sets itogo
 * and posts a message so that handlerItog writes it into the title and the total TextView. The
 * cursor and database stay open while the activity lives and are closed in onDestroy.
 */
package ru.obvatro.www.vodeksp

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.ListView
import android.widget.SimpleCursorAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class ProblemZ : AppCompatActivity() {

    var db: SQLiteDatabase? = null
    var databaseHelper: DatabaseHelper? = null
    private var spisok: ListView? = null
    private var userCursor: Cursor? = null
    var userAdapter: SimpleCursorAdapter? = null
    private var itogo: String? = null
    private var kodprob:String? = null
    private var idz:String? = null
    private var tip4eka:Int?=null
    private var novadres:String? = null
    private var vrempo:String?=null
    private var vrems:String?=null
    private var tlf: String? = null
    private var novklient: String? = null
    private var novkomment: String? = null
    private var summa: String? = null
    private lateinit var mItogoText:TextView
    private var mSelectText: TextView? = null

    /**
     * Created with the activity, so it runs on the main thread's looper; it only copies itogo into
     * the title and mItogoText, so itogo must be set before a message is sent.
     */
    var handlerItog: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            title = itogo
            mItogoText.text = itogo
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vyp_z)
        mItogoText = findViewById(R.id.itogovypz)
        databaseHelper = DatabaseHelper(applicationContext)
        novklient="-"
        spisok=findViewById(R.id.SpisokLV)
        // Cursor column names are paired by position with the view ids in columns: kontr goes to
        // col_kontr, nomernakl to col_nomernakl.
        val headers = arrayOf(
            "kontr", "adres", "nal", "zak", "summa","koplate","comm","nomernakl")
        val columns=intArrayOf(
            R.id.col_kontr,R.id.col_adres, R.id.col_sumnal, R.id.col_zakaz, R.id.col_summa, R.id.col_k_oplate, R.id.col_comment, R.id.col_nomernakl)
        db = databaseHelper!!.readableDatabase
        // SimpleCursorAdapter needs an _id column in the cursor, which select * must supply from
        // zakaz.
        userCursor = db!!.rawQuery("select * from zakaz where NOT (nevyp)=0",null)
        userAdapter=SimpleCursorAdapter(this, R.layout.itemdop, userCursor, headers, columns, 0)
        spisok!!.adapter= userAdapter
        itogo="Отмененные заказы"
        handlerItog.sendEmptyMessage(0)
    }

    override fun onDestroy() {
        db!!.close()
        userCursor!!.close()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        private const val NOTIFY_ID = 101
    }

}
