package ru.obvatro.www.vodeksp

import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Отметка окончания выполнения заказа:
 * - сохраняет строку в БД (DatabaseHelper.zakazvyp), обновляет tekvypz и координаты;
 * - отправляет подтверждение на сервер в scopeIO (до 2 попыток) и ждёт его ответа;
 * - если подтверждения нет — кладёт запрос в spisNeotprVZ и чек в spisNeotpr4ekov;
 * - иначе записывает id_rn в spisvypz и запрашивает копию чека.
 */
suspend fun markVypZakDone(
    activity: MainActivity,
    idRn: Ref.ObjectRef<String>,
    sledzak: Ref.ObjectRef<String>,
    estpodtv: Ref.BooleanRef,
    kodotv: Ref.IntRef,
) {
    // If saving fails, nothing is confirmed or queued: idRn would still hold the row's _id.
    try {
        idRn.element = DatabaseHelper.zakazvyp(
            activity.db!!,
            activity.zf_idz,
            activity.tip4eka,
            activity.zf_summaPoluch,
            activity.zf_taraPoluch,
            activity.zf_taravsego,
            activity.scan_spisokKodov
        )
        activity.tekvypz = idRn.element
        activity.ustKoordVZ()
        // This is read after the order is saved and is sent along with the confirmation query.
        sledzak.element = DatabaseHelper.sled3zakaza(activity.db!!)
    } catch (ex: Exception) {
        MainActivity.vLogOsh("Ошибка подготовки данных о выполненном заказе $ex  код " + activity.zf_idz)
        return
    }

    // Отправка на сервер (до 2 попыток); estpodtv читается после её окончания
    activity.scopeIO.launch { sendVypZakConfirmation(activity, idRn, sledzak, estpodtv, kodotv) }.join()

    if (!estpodtv.element) {
        MainActivity.vLogOsh("Не удалось подтвердить выполнение заказа ${idRn.element}!!!")
        // Entries are joined with "#@#@#". Checks are stored as "id_rn=tip4eka", the form
        // resendCheck splits on "=".
        activity.spisNeotprVZ += "#@#@#" + activity.tekzaprosVZ
        activity.spisNeotpr4ekov += "#@#@#${idRn.element}=${activity.tip4eka}"
    } else {
        // Every confirmed id_rn is added with a leading comma.
        activity.spisvypz += "," + idRn.element
        activity.tekzaprosVZ = ""
        // Запрос копии чека
        activity.scopeIO.launch { requestCheckCopy(activity, idRn) }
    }
}
