/*
 * Splits a reply on "#", takes the first field as an id, and routes on markers found in the second
 * field. The first marker that matches wins. Only the fallback branch can return true, via
 * obrOtvetZak, and it also sets estzak.
 */
package ru.obvatro.www.vodeksp

import ru.obvatro.www.vodeksp.MainActivity.Companion.estzak
import ru.obvatro.www.vodeksp.MainActivity.Companion.vLog

suspend fun MainActivity.obrOtvet(stroka1:String): Boolean {
    var etoZakaz=false
    val arr = stroka1.split("#").toTypedArray();
    // Replies with fewer than two fields are skipped, and the function returns false.
    if (arr.size > 1) {
        val idz=arr.get(0);
        val param2 = arr.get(1).trim();
        vLog("obrOtvet:"+arr.size+" - "+stroka1);
        if (param2.contains("OTMENA")) {
            // The cancel runs only if dobVSpisokPoluch accepts idz with "_otm" appended.
            if (dobVSpisokPoluch(idz+"_otm",param2)) {
                otmenaZakaza(idz);
            }
        }
        else if (param2.contains("PROBIT")) {
            pe4atkopii4eka(arr);
        }
        else if (param2.contains("PARAMKKM")) {
            poluchitParamKKM(arr);
        }
        else if (param2.contains("OSTATKI")) {
            poluchitOstatki(arr);
        }
        else {
            etoZakaz=obrOtvetZak(arr);
            estzak = true;
        }
    }
    return etoZakaz;
}
