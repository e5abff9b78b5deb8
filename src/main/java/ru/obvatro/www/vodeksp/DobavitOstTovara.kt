/*
 * When rez is true, reads code, name, gtin, prihod and ost from arr and saves them through
 * dobavitPogruzku, once per code.
 */
package ru.obvatro.www.vodeksp

import ru.obvatro.www.vodeksp.MainActivity.Companion.kodyTovarovOst

fun MainActivity.dobavitOstTovara(rez: Boolean, arr: Array<String>) {
    if (rez) {
        val kod_tovara = arr.get(0).trim();
        // kodyTovarovOst is a comma list with a trailing comma, e.g. "12,34,", so an exact match
        // blocks a repeat of code 12.
        if (!kodyTovarovOst.split(",").contains(kod_tovara)) {
            val naim_tovara = arr.get(1).trim();
            val gtin = arr.get(2).trim();
            val prihod = arr.get(3).trim();
            val ost = arr.get(4).trim(); //остаток товара
            kodyTovarovOst = kodyTovarovOst + kod_tovara + ",";
            databaseHelper!!.dobavitPogruzku(db!!, kod_tovara, naim_tovara, gtin, ost, prihod, "0", "0","0", "0");
        }
    }

}
