/*
 * Lists zakaz rows whose vyp is not zero through a SimpleCursorAdapter and shows a totals line in
 * both the title and a text view. Tapping a row starts a daemon thread that reads that row's
 * fields into the tek fields, then messages handlerVyborStroki on the main thread. That handler
 * opens QRGeneratorActivity when the row has a qr4ek value and otherwise plays a click. The thread
 * writes the tek fields before it sends the message, so the handler reads values for the tapped
 * row.
 */
package ru.obvatro.www.vodeksp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class VypZ extends AppCompatActivity {
    SQLiteDatabase db;
    private Cursor userCursor;
    public SimpleCursorAdapter userAdapter;
    private ListView spisok;
    DatabaseHelper databaseHelper;
    Handler handlerItog; // обработчик сообщений
    boolean vybranaStroka;
    Handler handlerVyborStroki;
    long IDtekstr;
    Integer tekposition;
    public static final Integer QRRC = 40;//код запроса для QRGeneratorActivity
    public static final Integer dmScanRC = 50;


    private String idz;
    private String kodprob;
    private String vrempo;
    private String vrems;
    private String novklient;
    private String novadres;
    private String tlf;
    private String summa;
    private String itogo;
    private String novkomment;
    private Integer tip4eka;
    private TextView mItogoText;
    private static final int NOTIFY_ID = 101;
    private String tekzsumma="";
    private String tekztel="";
    private String tekznomernakl="";
    private String tekqr="";
    private String tekkontr="";
    private String tekid_rn="";
    /**
     * The database read runs off the main thread; only the handler touches views and starts
     * activities.
     */
    public void spisokItemClick(long id, int position) {
        Runnable showVybStr = new Runnable() {
            public void run() {
                // An id of zero or less skips the read and sends no message, so the tap does
                // nothing.
                if(IDtekstr>0)
                {
                    // The column order here fixes the getString indexes read below.
                    Cursor c = db.rawQuery("select kontr,itogo,tlf,nomernakl,qr4ek,id_rn from zakaz WHERE _id="+Long.toString(id),null);
                    c.moveToFirst();
                    tekkontr = c.getString(0);
                    tekzsumma = c.getString(1);
                    tekztel = c.getString(2);
                    tekznomernakl = c.getString(3);
                    tekqr = c.getString(4);
                    tekid_rn = c.getString(5);
                    c.close();
                    // Sent after every tek field is set and the cursor is closed, so the main
                    // thread sees a complete row.
                    handlerVyborStroki.sendEmptyMessage(0);


                }

            }
        };

        IDtekstr = id;
        vybranaStroka = true;
        tekposition = position;
        Thread t = new Thread(showVybStr);
        t.setDaemon(true);
        t.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vyp_z);

        // находим список
        mItogoText = findViewById(R.id.itogovypz);
        // A Handler made without a Looper binds to the creating thread, here the main thread, so
        // setTitle and setText run where views may be changed.
        handlerItog = new Handler() {
            public void handleMessage(Message msg) {
                setTitle(itogo);
                mItogoText.setText(itogo);
            }
        };

        databaseHelper = new DatabaseHelper(getApplicationContext());


        novklient = "-";

        spisok = findViewById(R.id.SpisokLV);
        // from and to have to stay the same length and order: column i fills view i of the itemdop
        // layout.
        String[] from = new String[] {"nomvyp", "kontr", "adres", "nal", "zak", "summa", "koplate", "comm", "nomernakl", "taravsego", "tip4eka", "kmark"};
        int[] to = new int[] { R.id.col_ochered, R.id.col_kontr, R.id.col_adres, R.id.col_sumnal, R.id.col_zakaz, R.id.col_summa, R.id.col_k_oplate, R.id.col_comment, R.id.col_nomernakl, R.id.col_taravsego, R.id.col_tip4eka, R.id.col_km};




        spisok.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                spisokItemClick(id, position);
            }
        });
        // подключаемся к БД
        db = databaseHelper.getReadableDatabase();
        // This cursor stays open for the adapter's lifetime and is closed in onDestroy.
        userCursor = db.rawQuery("select * from zakaz where NOT (vyp=0)", null);//Запрос за выполненные заказы
        userAdapter = new SimpleCursorAdapter(this, R.layout.itemdop, userCursor,from,to,0);
        spisok.setAdapter(userAdapter);

        // SUM gives null when no rows match, so itogo and tara are null on an empty result; COUNT
        // counts only rows with a non-null id_rn.
        Cursor c = db.rawQuery("select SUM(nal) , SUM(taravsego) , COUNT(id_rn)  from zakaz AS Z where NOT (vyp=0)",null);
        c.moveToFirst();
        itogo = c.getString(0);
        String tara = c.getString(1);
        int zakazov = c.getInt(2);
        c.close();

        // E.g. three rows with nal 100, 200 and 300 give "Адресов 3, нал.600 руб.,"; with no
        // counted rows the fixed no-orders text replaces the null sum.
        if (zakazov<1)
        {
            itogo="Нет выполненных заказов";
        }
        else
        {
            itogo = "Адресов "+zakazov+", нал."+itogo+" руб.,";
        }
        // tara is null when no matching row has a taravsego value, and then no bottle count is
        // appended.
        if(tara!=null)
        {
            itogo=itogo+", бут.:"+tara;
        }
        handlerItog.sendEmptyMessage(0);

        handlerVyborStroki = new Handler() {
            public void handleMessage(Message msg) {
                // A null or empty QR string means the row has no QR data, so a click sound is the
                // only feedback.
                if(( tekqr != null && !tekqr.equals("") ) )
                {
                    Intent intent = new Intent(VypZ.this, QRGeneratorActivity.class);
                    intent.putExtra("tipQR", "4EK");
                    intent.putExtra("kontr", tekkontr);
                    intent.putExtra("summa", tekzsumma);
                    intent.putExtra("tel", tekztel);
                    intent.putExtra("nomernakl", tekznomernakl);
                    intent.putExtra("qr", tekqr);
                    intent.putExtra("id_rn", tekid_rn);
                    // Started for a result, tagged with request code QRRC.
                    startActivityForResult(intent, QRRC);


                }
                else {
                    spisok.playSoundEffect(SoundEffectConstants.CLICK);
                }

            }
        };





    }




    // по окончании
    @Override
    public void onDestroy(){
        // закрываем подключение при выходе
        db.close();
        // The database is closed first, then the adapter's cursor, before the activity is torn
        // down.
        userCursor.close();
        super.onDestroy();
    }
    // возобновление работы
    @Override
    protected void onResume(){
        super.onResume();
    }





}
