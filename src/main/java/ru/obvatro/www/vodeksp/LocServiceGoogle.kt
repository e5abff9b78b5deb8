/*
 * Runs a foreground service that follows GPS fixes and sends each fix's last known coordinates to
 * the configured server as an HTTP GET, each send on its own thread. onCreate reads the server
 * address, port, login and logging flag from the default shared preferences. When the sync setting
 * holds the sync URL plus a suffix, it also looks up the server IP on a daemon thread. It posts
 * the persistent service notification and registers two local receivers, which onDestroy
 * unregisters along with the GPS listener. A reply other than empty or "0" goes through Razbudit
 * to handlerObnz, which shows a new-orders notification when more than three minutes have passed
 * since the last one and the target activity is not started. vodip, estosh and posledop are
 * written from worker threads as well as the main thread.
 */
package ru.obvatro.www.vodeksp

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The service is its own LocationListener, so the same instance goes to requestLocationUpdates in
 * onCreate and to removeUpdates in onDestroy.
 */
class LocServiceGoogle : Service(), LocationListener {
    private val appTag = "vodaK1"

    /**
     * Answers a BROADCAST_ZAPROS query with BROADCAST_SRV_STARTED, so a caller in the process can
     * learn the service is alive.
     */
    val srvbroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {

            when (intent?.action) {
                "ru.obvatro.www.vodeksp.BROADCAST_ZAPROS" ->
                    otvetitForme()
            }

        }
    }

    val srvbroadCastReceiverZakr: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {

            when (intent?.action) {
                "ru.obvatro.www.vodeksp.BROADCAST_STOP_SRV" -> {
                    stopForeground(true)
                    stopSelf()
                }

            }
        }
    }

    /**
     * Title and text of the new-orders notification built in opovestitOZakaze.
     */
    var adresSoob = "Есть новые заказы"
    var kommentSoob = "Откройте приложение"

    /**
     * Created without a Looper, so the handler binds to the thread that builds the service. A
     * message sent from an HTTP worker thread therefore shows the notification on that thread, and
     * the message's what value is ignored.
     */
    var handlerObnz: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            opovestitOZakaze()
        }
    }

    var isGPSEnable = false
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var locationManager: LocationManager? = null
    var intent: Intent? = null
    var params: List<*>? = null
    var sdf: SimpleDateFormat? = null
    var tekshir = 0.0
    var tekdolg = 0.0
    /**
     * Loaded from preferences, then reset to the current time whenever an IP lookup starts.
     */
    var vremsinhr: Long = 0
    /**
     * Time of the last successful coordinate send.
     */
    var posledperedkoord: Long = 0
    var proverkaz: Long = 0
    var vodip: String? = ""
    var vodip2: String? = ""
    var vodport: String? = "10380"
    var vodlogin: String? = ""
    /**
     * 60000 ms. Razbudit compares against 3 * minut = 180000 ms.
     */
    var minut: Long = (1000 * 60).toLong()
    var sekund: Long = 1000
    /**
     * Appears only in the startup log. The GPS request itself uses a fixed 2000 ms and 10 m.
     */
    var intervalGPS = 30
    var igps = "1"
    var vestilog = true
    var adrsinhr: String? = ""

    /**
     * Time the last new-orders notification was shown. It starts at 0, so the first qualifying
     * reply passes the three-minute check.
     */
    var posledop: Long = 0
    /**
     * Set before the lookup thread starts and cleared when that thread ends, so lookups never
     * overlap.
     */
    private var idetPolu4enieIP = false
    var notificationID = "vod_zakaz"
    var srvID = "vodser"
    var notificationCode = 930
    var srvCode = 931

    /**
     * Set true by a failed coordinate send and false by a successful one or a found IP. The IP
     * lookup logs its exception only while this is already true.
     */
    private var estosh = false

    private var dinamIP = false

    /**
     * sdf must have been created in onCreate first. With HHmmss, a message at 14:03:07 is logged
     * as "140307: text".
     */
    fun vLog(tekstSoob: String) {
        if (BuildConfig.DEBUG || vestilog) Log.d(appTag, sdf!!.format(Date()) + ": " + tekstSoob)
    }

    /**
     * Logs whatever the debug or logging settings are, using the full Date text as the time stamp.
     */
    fun vLogOsh(tekstSoob: String) {
        Log.e(appTag, Calendar.getInstance().time.toString() + ": " + tekstSoob)
    }

    fun otvetitForme() {
        val myIntent = Intent("ru.obvatro.www.vodeksp.BROADCAST_SRV_STARTED")
        LocalBroadcastManager.getInstance(this).sendBroadcast(myIntent)
    }

    fun polu4itIpServeraVPotoke() {
        if (!dinamIP) return

        var polu4enIP = false
        try {
            val urlConnection = URL(adrsinhr).openConnection() as HttpURLConnection
            val bufferedReader = BufferedReader(InputStreamReader(urlConnection.inputStream, "utf-8"))
            var line = bufferedReader.readLine()
            while (line != null) {
                if (line.indexOf(".")>0 && line!="127.0.0.1") {
                    vodip = line
                    estosh=false
                    polu4enIP=false
                    vLog("Получен ip-адрес "+vodip)
                }
                line = bufferedReader.readLine()
            }
            bufferedReader.close()
            urlConnection.disconnect()
            estosh = polu4enIP
        } catch(ex:Exception) {
            if (estosh) vLogOsh("Исключение в запросе ip-адреса "+ex)
        }


        // Reached after success or an exception, so a failed lookup does not block later ones.
        idetPolu4enieIP = false
    }

    /**
     * Does nothing when dynamic mode is off or a lookup is already running. The daemon thread
     * keeps the lookup off the caller's thread and does not hold the process open.
     */
    fun polu4itIpServera () {
        if (!dinamIP) return
        if (idetPolu4enieIP) return

        vremsinhr = System.currentTimeMillis() //запомним время появления ip

            //опрос ip адреса сервера

        idetPolu4enieIP =true
         // перенесем в отдельный поток

        Thread {
            polu4itIpServeraVPotoke()
        }.apply {
            isDaemon = true
            start()
        }


    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Only the precise location permission is checked, because requestLocationUpdates in onCreate
     * asks the GPS provider.
     */
    fun estPrava(): Boolean {
        var rez = true

        // GPS_PROVIDER needs the precise location; the approximate one alone is not enough
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            rez = false
        }


        return rez
    }


    fun opovestitOZakaze() { // функция показывает уведомление о новых заказах
        val intent = Intent(applicationContext, MainActivity::class.java)
        posledop = System.currentTimeMillis()
        // Using the current time, cut to Int, as the request code gives each notification its own
        // PendingIntent.
        val pIntent = PendingIntent.getActivity(applicationContext, System.currentTimeMillis().toInt(), intent, 0)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(notificationID, "Заказы водителя", importance)
            // Creating a channel that already exists with this id does not add a second one, so
            // repeating this on every call is harmless.
            notificationManager.createNotificationChannel(notificationChannel)
            builder = NotificationCompat.Builder(applicationContext, notificationChannel.id)
        } else {
            builder = NotificationCompat.Builder(applicationContext)
        }

        builder.setSmallIcon(R.mipmap.ic_vodeksp)
                .setContentTitle(adresSoob)
                .setContentIntent(pIntent)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE).setContentText(kommentSoob)

        val notification = builder.build()
        // The fixed code 930 makes each new-orders notification replace the previous one.
        notificationManager.notify(notificationCode, notification)
    }

    override fun onCreate() {
        super.onCreate()

        // Has to come before any vLog call, since vLog dereferences sdf.
        sdf = SimpleDateFormat("HHmmss")

        intent = Intent(str_receiver)

        params = ArrayList<Any>()
        locationManager = applicationContext
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // getting GPS status
        isGPSEnable = locationManager!!
                .isProviderEnabled(LocationManager.GPS_PROVIDER)

        // Without the permission no updates are requested, so onLocationChanged never runs and
        // nothing is sent.
        if (estPrava()) locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 10F, this)

        estosh = false

        val mSettings = PreferenceManager.getDefaultSharedPreferences(this)
        vodlogin = mSettings.getString("pref_login", "admin")
        vodport = mSettings.getString("pref_vodport", "10380")
        vodip = mSettings.getString("pref_vod_ip", "")
        vodip2 = mSettings.getString("pref_vod_ip2", "")
        vestilog = mSettings.getString("pref_vesti_protokol", "0") == "1"

        vremsinhr = mSettings.getLong("pref_vremsinhr", 0)

        intervalGPS = 30

//        алгоритм определения динамическо адрес или нет
        adrsinhr = mSettings.getString("pref_adrsinhr", "")
        dinamIP = false

        // Dynamic mode needs a non-empty value that is neither the bare sync URL nor "voda" yet
        // contains it. For example, the sync URL followed by "abc" turns dynamic mode on, while
        // the bare URL leaves it off.
        if (adrsinhr!="") {
            if (adrsinhr!="https://ipsync.example/ipadr.php?token=") {
                if (adrsinhr!="voda") {
                    if (adrsinhr!!.contains("https://ipsync.example/ipadr.php?token=")) dinamIP=true
                }
            }



        }

        // "voda" becomes the bare sync URL only after dinamIP was decided, so it starts no lookup.
        if (adrsinhr=="voda") {
            adrsinhr="https://ipsync.example/ipadr.php?token="
        } else if (dinamIP) polu4itIpServera()


        vLog("отслеживание координат включено, частота (секунд): " + intervalGPS)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(srvID, "Заказы водителя", importance)
            notificationManager.createNotificationChannel(notificationChannel)
            builder = NotificationCompat.Builder(applicationContext, notificationChannel.id)
        } else {
            builder = NotificationCompat.Builder(applicationContext)
        }

        // The title shows vodip as read from the settings, since any lookup finishes later on its
        // own thread. setDefaults(-1) requests every default.
        builder.setSmallIcon(R.mipmap.ic_vodeksp)
                .setContentTitle("Сервер $vodip")
                .setContentText("включен сервис").setDefaults(-1).setAutoCancel(true)

        //включим постоянное уведомление для включенного сервиса GPS


        startForeground(srvCode, builder.build())



        // регистрируем (включаем) BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(
                srvbroadCastReceiver, IntentFilter("ru.obvatro.www.vodeksp.BROADCAST_ZAPROS"))
        // Both receivers go through LocalBroadcastManager, so only broadcasts sent inside this
        // app's process reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(srvbroadCastReceiverZakr, IntentFilter("ru.obvatro.www.vodeksp.BROADCAST_STOP_SRV"))

    }

    // A stopped service no longer follows the GPS nor answers the broadcasts.
    override fun onDestroy() {
        locationManager?.removeUpdates(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(srvbroadCastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(srvbroadCastReceiverZakr)
        super.onDestroy()
    }

    fun isRunning(): Boolean {
        // Relies on the application object being vodEkspApp and reads its activity-started flag.
        return (applicationContext as vodEkspApp).isTargetActivityStarted
    }

    fun Razbudit() {

        // Example: after a notification at time t, replies before t + 180000 ms are ignored, and
        // so is any reply while the activity is started.
        if ((System.currentTimeMillis() - posledop>3*minut) && !isRunning()) handlerObnz.sendEmptyMessage(1)

    }

    /**
     * The coordinates come from the GPS provider's last known location, not from the location
     * argument, and nothing is sent if there is none.
     */
    override fun onLocationChanged(location: Location) {
        params = ArrayList<Any>()

        // isGPSEnable is read once in onCreate, so if GPS was off then, fixes send nothing.
        if (isGPSEnable) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return
            }
            val lastLocation = locationManager!!.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: return
            val tekShirota = lastLocation.latitude.toString()
            val tekDolgota = lastLocation.longitude.toString()
            val adres = prothttp + vodip + ":" + vodport +
                    "/action=koord&shirota=" + tekShirota + "&dolgota=" + tekDolgota +
                    "&login=" + vodlogin + "&ver=83"
            // Each fix starts a new thread, so the network call stays off the thread delivering
            // the fix.
            val thr = Thread {
                var otvet: String? = ""
                try {

                    val url = URL(adres)
                    val conn = url.openConnection() as HttpURLConnection
                    conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8")


                    val otvett = BufferedReader(InputStreamReader(conn.inputStream, "utf-8"))

                    var line = otvett.readLine()
                    // Only the last line of the reply is kept as the answer.
                    while (line != null) {
                        otvet = line
                        line = otvett.readLine()
                    }

                    conn.disconnect()

                    estosh = false
                    posledperedkoord = System.currentTimeMillis()   // время последней успешной передачи координат


                    vLog("("+tekShirota+","+tekDolgota+") ip="+vodip)




                } catch (ex: Exception) {
                    vLogOsh(ex.toString())

                    estosh = true
                }

                // An empty reply, for example after an exception, or "0" means there are no new
                // orders. Any other reply may lead to a notification.
                if (otvet != "" && otvet != "0") {

                    vLog("Ответ на отправленные координаты " + otvet)

                    Razbudit()
                }//if
            }


        thr.start()



        }// if isGSPEnable
    }

    /**
     * These callbacks are required by LocationListener and need no action here.
     */
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onProviderDisabled(provider: String) {

    }

    companion object {
        /**
         * Prefix of the coordinate URL. The server address and port follow it directly.
         */
        const val prothttp = "http://"
        /**
         * Action of the Intent built in onCreate.
         */
        var str_receiver = "vodeksp.service.receiver"
        var NotificationTxt = "Координаты передаются в офис"
        var NotificationTitle = "Передача координат"
        var drawable_small = R.mipmap.ic_vodeksp
    }
}
