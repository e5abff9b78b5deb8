package ru.obvatro.www.vodeksp

import android.app.Application

class vodEkspApp : Application() {
    // true, пока MainActivity на экране (LocServiceGoogle не будит водителя уведомлением)
    var isTargetActivityStarted = false
}
