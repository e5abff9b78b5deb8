package ru.obvatro.www.vodeksp

import android.database.sqlite.SQLiteDatabase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Orders delivery addresses with an ant colony search followed by 2-opt. Index 0 of adresa is
 * always the start point, and every tour keeps it in slot 0.
 */
class RouteOptimizerThread (
    var ma: MainActivity? = null,
    var tekShirota: String = "", // текущие координаты (начало маршрута)
    var tekDolgota: String = "",
    val koeffDorSeti: Double = 1.6, // коэффициент, переводящий прямое расстояние на расстояние по дорогам
    val skorost: Int = 50, // километров в час
    val sekundNaObr: Int = 120 // время на обработку в секундах
) {
    companion object {
        /**
         * Initial tolerated lateness. It is doubled to 30 when no usable tour is found.
         */
        const val MAX_15MINUT = 15 // минут
    }

    // исходные данные
    data class Address (
        val id: String,
        val ishO4ered: Int,
        val Naim: String,
        var latitude : Double,
        var longitude : Double,
        val nachVrem:Int = 0, // время начала окна доставки - в минутах от 00:00
        val konVrem:Int = 0, // конец окна
        val vremRazgr: Int = 4, // время разгрузки в минутах
        var vremPrib:Long = 0, // время прибытия
        val komm: String = ""
    )
    var dataObr: Long = 0 // дата начала обработки в милисекундах
    val adresa : MutableList<Address> = ArrayList()
    /**
     * Holds road distance estimates in metres. The matrix is symmetric with zeros on the diagonal.
     */
    lateinit var distanceMatrix: Array<IntArray> // матрица расстояний между адресами
    var maxNum:Int = 0 // число адресов вместе с начальной точкой

    var path:List<Int>? = null // оптимальный маршрут

    var midnight: Long = 0 // текущая полночь - ноль часов минут текущих суток
    var startTime:Int = 0 // с какого времени начинает двигаться, в минутах от полуночи
    var sredRasstOtSklada: Double = 0.0 //среднее расстояние от склада до адресов
    var vozvrNaBazu = false // надо ли возвращаться на базу
    var tekSost:String = "" // для историии - чем сейчас занимается модуль
    var osh:String = "" // сообщение об ошибках
    var rez:String = "" // сообщение с результатами оптимизации
    var log:String = "" // для отладки
    var uspeh = true // успешность оптимизации

    val id_start = "START"

    var tekMin = Int.MAX_VALUE // минимальное время
    var maxOpzd = MAX_15MINUT // допустимое опоздание в минутах
    val MAX_SHOD = 5
    /**
     * The equator length in metres is used as the cost of a failed or missing tour.
     */
    val DLINA_EKVATORA = 40_075_000.0 // в метрах

    // Параметры муравьиного алгоритма
    data class Settings (
        var alpha: Double = 1.0,     // Вес феромона
        var beta: Double = 2.0,       // Вес видимости (1/расстояние)
        var q: Double = 100.0,        // Коэффициент откладывания феромона
        var rho: Double = 0.4,        // Коэффициент испарения феромона
        var numAnts: Int = 12,        // Количество муравьев
        var iterationLimit: Int = 100 // Количество итераций
    )
    val settings : Settings = Settings()

    // Применяет 2-opt для устранения перекрытий
    fun improveBy2Opt(tour: MutableList<Int>, matrix: Array<IntArray>): Boolean {
        var improved = true
        val n = tour.size
        var hodov = 0
        while (improved) {
            improved = false
            hodov++
            if (hodov > n) return false
            // i starts at 1, so slot 0, the start point, is never moved. The neighbour of the last
            // slot wraps to slot 0.
            for (i in 1 until n - 1) {
                for (j in i + 1 until n) {
                    val currentCost = matrix[tour[i]][tour[(i + 1) % n]] + matrix[tour[j]][tour[(j + 1) % n]]
                    val newCost = matrix[tour[i]][tour[j]] + matrix[tour[(i + 1) % n]][tour[(j + 1) % n]]
                    if (newCost < currentCost) {
                        // Разворачиваем часть маршрута между i+1 и j
                        reverseSubtour(tour, i + 1, j)
                        improved = true
                    }
                }
            }
        }
        return true
    }

    // Разворачиваем часть маршрута
    private fun reverseSubtour(tour: MutableList<Int>, start: Int, end: Int) {
        var s = start
        var e = end
        // Reverses slots start..end inclusive, in place.
        while (s < e) {
            val temp = tour[s]
            tour[s] = tour[e]
            tour[e] = temp
            s++
            e--
        }
    }

    data class Edge(val fromNode: Int, val toNode: Int, val distance: Int, var pheromoneLevel: Double)

    // Инициализация графа
    fun initializeGraph(): Array<Array<Edge?>> {
        val graph = Array<Array<Edge?>>(adresa.size) { Array<Edge?>(adresa.size) {null} }
        for (i in distanceMatrix.indices) {
            for (j in distanceMatrix.indices) {
                if (i != j) {
                    graph[i][j] = Edge(i, j, distanceMatrix[i][j], 0.1)
                } else { // нет пути из точки самой в себя
                    // Zero pheromone makes the self-edge weight zero in transitionProbability.
                    graph[i][j] = Edge(i, j, distanceMatrix[i][j], 0.0)
                }
            }
        }
        return graph
    }

    // Испарение феромонов и их откладывание на лучшем маршруте
    fun updatePheromones(graph: Array<Array<Edge?>>, q: Double, rho: Double) {
        // Уничтожаем феромоны на всех ребрах
        for (i in graph.indices) {
            for (j in graph[i].indices) {
                if (graph[i][j] != null) {
                    val edge = graph[i][j]!!
                    // With rho 0.4, each edge keeps 60% per iteration, so 0.1 becomes 0.06.
                    edge.pheromoneLevel *= (1 - rho)
                }
            }
        }

        // Откладываем феромоны на ребрах лучшего маршрута
        for (k in bestTour.indices) {
            // The closing edge from the last slot back to slot 0 also gets pheromone.
            val nextIndex = if (k + 1 < bestTour.size) k + 1 else 0
            val edge = graph[bestTour[k]][bestTour[nextIndex]]
            edge?.let {
                // This adds settings.q, which is 100 by default.
                graph[bestTour[k]][bestTour[nextIndex]]?.pheromoneLevel =
                    (graph[bestTour[k]][bestTour[nextIndex]]?.pheromoneLevel ?: 0.0) + settings.q // Константное значение обозначающее количество феромона, оставляемого каждым муравьем
            }
        }
    }
    var currentTour = mutableListOf<Int>()
    var bestTour = mutableListOf<Int>()
    var bestTourCost = DLINA_EKVATORA

    fun antColonyOpt() : List<Int> {
        // создаем маршрут по порядку
        currentTour.clear()
        for (k in 0 until maxNum) {
            currentTour.add(k)
        }

        // Начальное заполнение лучшего маршрута
        bestTour.clear()
        // The sequential order is the baseline, and an ant must beat its cost to replace it.
        bestTour.addAll(currentTour)
        bestTourCost = fitnessFunction(currentTour)

        val graph = initializeGraph()
        for (iteration in 1..settings.iterationLimit) {
            antColonyOptimize(iteration, settings, graph)
            // Обновляем феромоны
            try {
                updatePheromones(graph, settings.q, settings.rho)
            }
            catch (ex: Exception) {
                // The error is recorded, and the remaining iterations still run.
                osh = ex.message ?: "сбой оптимизации на шаге ${iteration}"
            }

        }
        return bestTour
    }

    fun antColonyOptimize(iteration: Int, settings: Settings, graph: Array<Array<Edge?>>) {
        var tekMarRasst = Double.POSITIVE_INFINITY
        var firstZapusk = true // пока не найдено ни одного годного маршрута

        // сравниваем построенный маршрут с лучшим
        fun compareWithBest() {
            // A failed build costs DLINA_EKVATORA. Any cost below that counts as a usable tour,
            // even when it does not beat the best one.
            if(tekMarRasst < bestTourCost) { // это лучший маршрут
                bestTourCost = tekMarRasst
                bestTour.clear()
                bestTour.addAll(currentTour)
                firstZapusk = false
            } else if (tekMarRasst < DLINA_EKVATORA) { // не лучше наилучшего, но и не заблудился
                firstZapusk = false
            }
        }

        for (ant in 1..settings.numAnts) {
            // Строим маршрут
            try {
                tekMarRasst = buildTour(
                    iteration,
                    graph,
                    currentTour,
                    settings.alpha,
                    settings.beta
                )
            }
            catch (ex: Exception) {
                tekMarRasst = DLINA_EKVATORA
            }
            // This must run right after buildTour, because it copies currentTour and the next ant
            // overwrites it.
            compareWithBest()
        }

        // маршрут найден - пробуем улучшить лучший методом 2-opt
        if(!firstZapusk) {
            // currentTour is reused as scratch space for 2-opt, so it no longer holds the last
            // ant's tour.
            currentTour.clear()
            currentTour.addAll(bestTour)
            try {
                if (improveBy2Opt(currentTour,distanceMatrix)) {
                    tekMarRasst = fitnessFunction(currentTour)
                    compareWithBest()
                }
            } catch (ex: Exception) {
                MainActivity.vLogOsh(ex.toString() + " " + currentTour)
            }
        }

        // если годных маршрутов не нашли, то допускаем большие опоздания
        if(firstZapusk && maxOpzd < 30)
            maxOpzd *= 2
    }

    fun buildTour(numIter: Int, graph: Array<Array<Edge?>>, tour: MutableList<Int>, alpha: Double, beta: Double) : Double {
        val numNodes = adresa.size // Число узлов в графе
        val probabilities = Array(numNodes){0.0} // вероятности выбора следующего узла
        val normalizedProbabilities = Array(numNodes){0.0} // нормализованные вероятности
        var currentNode = 0
        var curTime = startTime
        var tekVremDv: Int

        var tekRasst = DLINA_EKVATORA
        // This local maxNum shadows the class property. When konecMar > 0, the last slot is
        // reserved for that address, so the ants fill only the slots before it.
        val maxNum = if(konecMar>0) tour.lastIndex -1 else tour.lastIndex
        // Every slot is reset to -1 so that indexOf and contains treat only the nodes placed in
        // this build as visited. The list keeps its size.
        Collections.fill(tour, -1)

        tour[0] = 0 // маршрут начинается с начальной точки
        // The pinned end address is already in the tour, so it gets probability zero in every
        // step.
        if(konecMar > 0) tour[tour.lastIndex] = konecMar
        var totalSum = 0.0 // Общая сумма для нормализации вероятностей
        for (shag in 0..<maxNum) {
            for (i in 1 until numNodes) {
                try {
                    if (i == currentNode || tour.indexOf(i) >= 0) {
                        probabilities[i] = 0.0
                        continue
                    }

                    val edge = graph[currentNode][i]!!
                    probabilities[i] = transitionProbability(edge, alpha, beta)

                    // нельзя изменять 0 элемент так как он указывает на склад
                    totalSum += probabilities[i]
                } catch (e: Exception) {
                    return DLINA_EKVATORA
                }
            }

            try {
                // Нормализуем вероятности на общую сумму
                for (i in adresa.indices) {
                    normalizedProbabilities[i] = if (totalSum == 0.0) probabilities[i] else probabilities[i] / totalSum
                }
            } catch (ex: Exception) {
                return DLINA_EKVATORA
            }
            try { // пробуем выбрать путь

                var chosenNode = rouletteWheelSelection(tour, normalizedProbabilities, currentNode) // Выбираем следующий узел на основе вероятностей

                // Если узел уже посещен или это склад, выбираем повторно
                if (tour.contains(chosenNode) || chosenNode == 0)
                    chosenNode = rouletteWheelSelection(tour, normalizedProbabilities, chosenNode)

                tekVremDv = vremDv(currentNode, chosenNode)

                tour[shag + 1] = chosenNode
                currentNode = chosenNode
                curTime += tekVremDv
                MainActivity.vLog("Попытка $numIter$tour")
            } catch (ex : Exception) {
                return DLINA_EKVATORA
            }
        }

        return fitnessFunction(tour)
    }

    /**
     * рассчитывает время проезда между адресами вместе с временем разгрузки в минутах
     * @param adr1
     * @param adr2
     * @param curTime текущее время по маршруту в минутах с полуночи
     */
    fun vremDv(adr1: Int, adr2: Int, curTime: Int = 0) : Int {
        if(adr1 == adr2 ) {
            println("Запрошено время от адреса до самого себя: ${adresa[adr1].Naim}")
            return 0
        }
        val Rasst = distanceMatrix[adr1][adr2]
        var vremRazgrMin = adresa[adr1].vremRazgr.toDouble()
        // A stop with zero unloading time still costs one minute. The unloading time is taken from
        // the departure address.
        if (vremRazgrMin == 0.0) vremRazgrMin = 1.0 // без разгрузки считаем минуту на остановку
        // если расстояние менее 10 м, то учитываем только остановку
        return if(Rasst < 10) {
            Math.round( vremRazgrMin).toInt()
        } else {
            Math.round(Rasst / (skorost * 1000.0 / 60) + vremRazgrMin).toInt()
        }
    }

    fun transitionProbability(edge: Edge, alpha: Double, beta: Double): Double {
        val pheromoneComponent = Math.pow(edge.pheromoneLevel, alpha)
        // Distances under 1 m are taken as 0.5 to avoid dividing by zero, which gives such nodes
        // the highest weight. With pheromone 0.1, 1000 m, alpha 1 and beta 2, the result is 0.1 ×
        // 10⁻⁶.
        val dist = if(edge.distance >= 1) edge.distance.toDouble() else 0.5
        val distanceComponent = Math.pow(1.0 / dist, beta)
        return pheromoneComponent * distanceComponent
    }

    fun rouletteWheelSelection(tour: List<Int>, probabilities: Array<Double>, exclNomer: Int = -1): Int {
        // Probabilities are renormalized here, so an unnormalized array also works. With a total
        // of 0 the draw is 0, and the first eligible node is returned.
        val totalProbability = probabilities.sum()
        var randomProbability = Math.random() * totalProbability

        // The loop never returns index 0, the excluded node or a node already placed.
        for (i in 1..<probabilities.size) {
            if(exclNomer != i && !tour.contains(i)) {
                randomProbability -= probabilities[i]
                if (randomProbability <= 0) {
                    return i
                }
            }
        }

        // This is reached when no eligible index brings the draw to zero. The index may already be
        // in the tour, which the caller checks.
        return probabilities.lastIndex
    }

    /**
     * функция определяет сумму расстояний, а также штрафы за опоздания и ожидание
     * @param tour маршрут (порядок точек доставки)
     * @return дистанция в метрах, умноженная на число опозданий + 1, плюс штрафы
     */
    fun fitnessFunction(tour: List<Int>): Double {
        var tekAdr: Address
        var predAdr: Address
        var tekVremDv: Int
        var tekRasst: Int
        var overs = 0 // будем считать опоздания
        var minutOzh = 0
        var minutOpozd = 0
        var vsegoMinut = 0L
        var rasst = 0L
        var bliz = 0.0 // показатель близости к складу
        var vozvrKNachalu = 0 // штраф за приближение обратно к складу
        var curTime = startTime
        var rasstDoSklada: Int
        var predRasstDoSklada = 0
        var ozhidanie: Int

        // Positions run from 1 to maxNum - 1. With maxNum equal to adresa.size, that covers every
        // order after the start point.
        for (i in 1..<maxNum) {
            tekAdr = adresa[tour[i]]
            predAdr = adresa[tour[i - 1]]
            tekVremDv = vremDv(tour[i - 1], tour[i], curTime)
            tekRasst = distanceMatrix[tour[i - 1]][tour[i]]
            rasstDoSklada = distanceMatrix[0][tour[i]] // расстояние до склада
            if (predRasstDoSklada > rasstDoSklada) { // текущая точка ближе к складу
                // Only the last move toward the depot counts, because the value is overwritten.
                // Stepping from 6000 m to 4000 m away sets it to 8000.
                vozvrKNachalu = (predRasstDoSklada - rasstDoSklada) * 4
            }
            if (rasstDoSklada < blizko && predRasstDoSklada - 300 > rasstDoSklada && tekAdr.nachVrem < 1)
                bliz += tekRasst
            predRasstDoSklada = rasstDoSklada
            curTime += tekVremDv // когда добрались до адреса
            vsegoMinut += tekVremDv
            rasst += tekRasst // увеличение длины маршрута в метрах
            if (tekAdr.konVrem > 0 && tekAdr.konVrem < curTime) { // опоздали
                // This holds only the latest late stop. Near the depot it is multiplied by 5, so 4
                // minutes late within 5000 m counts as 20.
                minutOpozd = curTime - tekAdr.konVrem
                if(rasstDoSklada < 5000) // близко к складу опоздания штрафуем сильнее
                    minutOpozd *= 5
                if(minutOpozd > maxOpzd) {
                    // Lateness beyond maxOpzd pushes the clock forward by five times the excess,
                    // which also delays every later stop.
                    curTime += (minutOpozd - maxOpzd) * 5
                    overs++
                }
                if (rasstDoSklada < 3000) overs++
                vsegoMinut += minutOpozd
            } else if (curTime < tekAdr.nachVrem) { // придется ждать
                ozhidanie = tekAdr.nachVrem - curTime
                vsegoMinut += ozhidanie
                // Arriving early means waiting until the window opens. The wait is penalized only
                // when it exceeds maxOpzd.
                curTime = tekAdr.nachVrem
                if (ozhidanie > maxOpzd)
                    minutOzh += ozhidanie
            }
        }

        // Each counted lateness multiplies the whole distance. 20000 m with two overs gives 60000
        // before the other penalties are added.
        return rasst * (overs + 1) + bliz + minutOzh + minutOpozd + vozvrKNachalu
    }

    // истекло ли время, отведенное на обработку
    fun stopByTime(): Boolean {
        // 1000L keeps the product Long to match the millisecond timestamps. 120 s means 120000 ms
        // after dataObr.
        return System.currentTimeMillis() - dataObr > sekundNaObr * 1000L
    }

    /**
     * расчитывает и подготавливает результаты
     */
    fun fillResults() {
        if(!uspeh) {
            ma!!.vIstoriju("последняя операция - $tekSost")
            ma!!.vIstoriju("маршрут оптимизировать не удалось")
            return
        }

        if(path == null) return

        var curTime = startTime
        var marRasst = 0 // расстояние оптимального маршрута
        var tekstMar = ""
        for (i in 1..path!!.lastIndex) {
            val predAdr = adresa[path!![i - 1]]
            val tekAdr = adresa[path!![i]]

            curTime += calculateTimeBetweenAddresses(predAdr, tekAdr, path!![i - 1], path!![i], curTime)
            marRasst += distanceMatrix[path!![i - 1]][path!![i]]
            tekAdr.vremPrib = midnight + curTime * 60000L
            tekstMar += "|$i)${tekAdr.Naim}[${tekAdr.latitude},${tekAdr.longitude}]"
        }
        val sdf = SimpleDateFormat()
        rez = """Маршрут изменен
            |адресов доставки: ${path!!.size - 1}
            |Пробег: ${marRasst/1000} км
            |Последний заказ будет выполнен в ${sdf.format(midnight + curTime * 60000L)}
            | $tekstMar
        """.trimMargin()
        ma!!.vIstoriju(rez)
    }

    /**
     * выводит длительность в часах и минутах
     * @param minutes количество минут
     */
    fun formatDuration(minutes: Double): String {
        val hours = minutes.toLong() / 60
        // 135.7 minutes gives "2h 15m", because fractions of a minute are dropped.
        val remainingMinutes = (minutes % 60).toLong()
        return "${hours}h ${remainingMinutes}m"
    }

    /**
     * Обновление списка и карты в главном потоке
     */
    private fun updateUI() {
        // Android UI calls must run on the main thread. GlobalScope ties the job to no lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            ma!!.obnSpisok(true)
            ma!!.zvukPerestroeno()
            ma!!.naKarte()
            ma!!.estRu4nKorrekt = true
        }
    }

    /**
     * записываем в базу новый порядок адресов
     */
    fun saveOrderChanges(db: SQLiteDatabase) {
        var estIzm = false
        var tekadr: Address

        if(path == null) return
        for (i in 1..path!!.lastIndex) {
            tekadr = adresa[path!![i]]
            // New 1-based positions are compared with the stored queue order, and only changed
            // rows are written.
            if(tekadr.ishO4ered != i) { // позиция адреса изменилась
                estIzm = true
                val addr_id = tekadr.id
                // The start point is not a zakaz row and is never written.
                if(addr_id != id_start) {
                    db.execSQL("UPDATE zakaz SET ochered=? WHERE _id=?", arrayOf<Any>(i, addr_id))
                }
            }
        }
        if(estIzm) {
            updateUI()
        } else {
            ma!!.vIstoriju("Оптимизация не привела к изменениям в маршруте")
        }
    }

    /**
     * высчитывает, сколько минут необходимо затратить на перемещение от адреса prevAddr
     * до адреса nextAddr с учетом разгрузки
     * @return время в минутах
     */
    fun calculateTimeBetweenAddresses(
        prevAddr: Address,
        nextAddr: Address,
        addrFrom: Int,
        addrTo: Int,
        curTime: Int): Int {
        val Rasst = distanceMatrix[addrFrom][addrTo] // это расстояние в метрах между двумя точками
        val vremrazgr = prevAddr.vremRazgr.toDouble()
        // skorost in km/h is converted to metres per minute. At 50 km/h that is 833.3 m/min, so
        // 5000 m takes 6 min, and the unloading minutes vremrazgr are added.
        val tekVremDv = Rasst/( skorost.toDouble() / 60 * 1000 ) + vremrazgr

        return tekVremDv.roundToInt()
    }

    /**
     * загружает адреса, рассчитывает оптимальный маршрут и сохраняет новый порядок адресов
     */
    suspend fun runOptimization(db: SQLiteDatabase) {
        dataObr = System.currentTimeMillis()
        val now = System.currentTimeMillis()
        // получаем полночь текущих суток
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Midnight is computed in the device's default time zone.
        midnight = calendar.getTimeInMillis()

        // текущее время в минутах от полуночи
        startTime = (now - midnight).div(60000).toInt()
        uspeh = true

        // Each stage catches its own errors. A failure clears uspeh, which fillResults reports and
        // which skips the database write.
        try {
            // загрузка адресов
            loadAddresses(db)
            maxNum = adresa.size // количество адресов теперь как границы массивов
            if (maxNum < 2) {
                ma!!.vIstoriju("Нет адресов для оптимизации")
                uspeh = false
                return
            }
            distanceMatrix = createDistanceMatrix()
        }
        catch (ex: Exception) {
            osh = ex.message ?: "сбой подготовки оптимизации"
            uspeh = false
        }
        // собственно расчет муравьиным алгоритмом
        try {
            path = antColonyOpt()

        }
        catch (ex: Exception) {
            osh = ex.message ?: "сбой оптимизации"
            uspeh = false
        }

        // разбираем результаты
        try {
            fillResults()
        }
        catch (ex: Exception) {
            osh = ex.message ?: "сбой заполнения результатов"
            uspeh = false
        }

        // записываем новый порядок в базу
        try {
            if (uspeh) saveOrderChanges(db)
        } catch (ex: Exception) {
            osh = ex.message ?: "сбой записи в базу"
            uspeh = false
        }
        ma!!.setIdetOptimiz(false)
    }

    /**
     * Переносим данные из базы данных в список адресов для оптимизации
     */
    fun loadAddresses(db: SQLiteDatabase): List<Address> {
        // The query takes rows with nevyp=0 and vyp=0 in ochered order, so list order follows the
        // stored queue.
        val cursor = db.rawQuery(
                """SELECT _id, ochered, shirota, adres,
           dolgota, nachvrem, konvrem, vremrazgr
           FROM zakaz
           WHERE nevyp=0 AND vyp=0
           ORDER BY ochered
        """, null
        )
        tekSost = "Заполнение списка"

        if(!tekShirota.isBlank()) // текущие координаты определены
            adresa.add(Address(
                    MainActivity.id_start, // sqlId
                    0,
                    "Текущие координаты",
                    tekShirota.toDouble(),
                    tekDolgota.toDouble())
            )
        else // текущие координаты неизвестны
            adresa.add(Address(
                    MainActivity.id_start, // sqlId
                    0,
                    "Первый адрес",
                    0.0,
                    0.0)
            )
            // This loop runs whichever branch was taken above. The else covers only the single
            // add.
            while (cursor.moveToNext()) { // добавляем адреса заказов
                // A NULL _id or adres throws here.
                val id: String = cursor.getString(cursor.getColumnIndex("_id"))!!
                val ishO4ered = cursor.getInt(cursor.getColumnIndex("ochered"))
                val naim = cursor.getString(cursor.getColumnIndex("adres"))!!
                val lati = cursor.getDouble(cursor.getColumnIndex("shirota"))
                val dolg = cursor.getDouble(cursor.getColumnIndex("dolgota"))
                val nachVrem = cursor.getInt(cursor.getColumnIndex("nachvrem"))
                val konVrem = cursor.getInt(cursor.getColumnIndex("konvrem"))
                val vremRazgr = cursor.getInt(cursor.getColumnIndex("vremrazgr"))
                adresa.add(Address(
                        id,
                        ishO4ered,
                        naim,
                        lati,
                        dolg,
                        nachVrem,
                        konVrem,
                        vremRazgr
                    )
                )
            }
            cursor.close()

        // если текущие координаты не определены, начинаем с координат первого адреса
        if (tekShirota.isBlank()) {
            // This needs at least one order. With none, adresa[1] throws, and runOptimization
            // catches the exception.
            adresa[0].longitude = adresa[1].longitude
            adresa[0].latitude = adresa[1].latitude
        }
        return adresa
    }

    /**
     * рассчитываем расстояние в метрах между двумя адресами
     * @param addr1 первый адрес
     * @param addr2 второй адрес
     * @return метры
     */
    fun Rasst(addr1: Address, addr2: Address) : Double {
        // One degree is taken as 111.32 km, and longitude is scaled by the cosine of the first
        // address's latitude. A 0.01° latitude difference gives about 1113 m.
        val dLat: Double = (addr1.latitude - addr2.latitude) * 111.32
        val dLon: Double = (addr1.longitude - addr2.longitude) * cos(addr1.latitude * Math.PI / 180) * 111.32
        val rez: Double = sqrt(dLat.pow(2)+dLon.pow(2)) * 1000
        return rez
    }

    var blizko = 5_000.0 // дистанция до склада, в пределах которой адрес считается ближним
    var konecMar = -1 // номер адреса последней точки

    fun createDistanceMatrix(): Array<IntArray> {
        // Заполняем матрицу расстояний между адресами
        val matrix = Array(adresa.size) { IntArray(adresa.size) }
        var tekrasst = 0.0
        var maxrasst = 0
        var tekSumRasst: Int
        var maxKrayRasst = 0 // самая дальняя точка
        var distFromCenter: Int
        var circleCenterLatitude = 0.0 // центральная точка
        var circleCenterLongitude = 0.0 // центральная точка
        val sklad = adresa[0]
        var maxsumrasst: Int
        var estSosedi: Boolean

        for (i in 1..<adresa.size) {
            val predAdr = adresa[i]
            tekrasst = Rasst(sklad,predAdr) // от склада
            sredRasstOtSklada += tekrasst
            circleCenterLatitude += adresa[i].latitude
            circleCenterLongitude += adresa[i].longitude
        }
        // This uses the sum of the distances, before the division by the count. A 30000 m sum
        // gives blizko 10000 m, and at 15000 m or less blizko stays 5000.
        if(sredRasstOtSklada/3.0 > 5000.0) blizko = sredRasstOtSklada / 3.0
        sredRasstOtSklada /= adresa.size

        // если начальная точка слишком далеко, за нее берем первый адрес
        if(sredRasstOtSklada > 100_000.0) {
            // sklad refers to adresa[0] itself, so the start point's own coordinates are replaced.
            sklad.latitude = adresa[1].latitude
            sklad.longitude = adresa[1].longitude
            sredRasstOtSklada = 0.0
            for (i in 1..<adresa.size) {
                val predAdr = adresa[i]
                tekrasst = Rasst(sklad,predAdr) // от склада
                sredRasstOtSklada += tekrasst
            }
            sredRasstOtSklada /= adresa.size
        }

        // центр всех точек
        circleCenterLatitude = (sklad.latitude + circleCenterLatitude) / (adresa.size)
        circleCenterLongitude = (sklad.longitude + circleCenterLongitude) / (adresa.size)
        // konecMar stays 0, meaning no pinned end, unless an order with no window end is found.
        // The start point is never a candidate.
        konecMar=0
        // конечной точкой выбираем адрес без конца окна доставки, наиболее удаленный
        for (i in adresa.indices) {
            val addr1 = adresa[i]
            estSosedi = addr1.konVrem > 0 || i == 0
            tekSumRasst = 0

            for (j in i+1..adresa.lastIndex) {
                val addr2 = adresa[j]
                // Multiplying the straight distance by koeffDorSeti approximates the road
                // distance, so 1000 m becomes 1600 m. Only the upper triangle is computed and
                // mirrored, and the diagonal stays 0.
                val dist = (Rasst(addr1, addr2) * koeffDorSeti).roundToInt()
                matrix[i][j] = dist
                matrix[j][i] = dist

                if(dist > maxrasst) maxrasst = dist
                // This keeps only the last distance from the inner loop. For the last address the
                // loop is empty, so it stays 0.
                tekSumRasst = dist
            }

            if(!estSosedi) {
                distFromCenter = Rasst(addr1, addr1.copy(latitude = circleCenterLatitude,
                        longitude = circleCenterLongitude)).roundToInt()
                maxsumrasst = tekSumRasst + distFromCenter
                if(maxsumrasst > maxKrayRasst) {
                    maxKrayRasst = maxsumrasst
                    konecMar = i
                }
            }
        }

        return matrix
    }
}
