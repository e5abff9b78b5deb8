/*
 * Cursor adapter over the zakaz table that can reload its rows. obnSpisok builds the query with
 * zaprosved and swaps the new cursor in, closing the old one; db must be set first.
 */
package ru.obvatro.www.vodeksp

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.widget.SimpleCursorAdapter

class GTAdapter(context: Context, layout: Int, private val userCursor: Cursor,
                from: Array<String?>, to: IntArray, flags: Int) :
    SimpleCursorAdapter(context, layout, userCursor, from, to, flags) {

    var tekpos = 0
    var db: SQLiteDatabase? = null

    fun zaprosved(nomerved:String):String{
        var rez = "select * from zakaz where nevyp=0 and vyp=0"
        // An empty nomerved skips the ved filter, so every row matching the other conditions is
        // listed.
        if(nomerved!="")
           // кавычки экранируются, чтобы значение не ломало SQL-запрос
           rez = rez + " AND ved='"+nomerved.replace("'", "''")+"'"
        rez = rez + " ORDER BY ochered,_id"
        return rez
    }

    fun obnSpisok(nomerved:String){
        val userCursor:Cursor = db!!.rawQuery(zaprosved(nomerved), null)
        this.swapCursor(userCursor)?.close()
    }

}
