/*
 * Builds a cancelable receipt dialog whose buttons call back into the hosting MainActivity. The
 * positive button calls nal4ek, and the neutral and negative buttons both call platkart, each then
 * cancelling the dialog. The host activity has to be a MainActivity, or the cast in a button
 * handler throws.
 */
package ru.obvatro.www.vodeksp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MyDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // используем класс строителя для удобного создания диалогов
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // заголовок
        builder.setTitle("Оформление чека")
                // сообщение
                .setMessage("Деньги получены:")
                .setIcon(R.mipmap.ic_vodeksp)
                // кнопка положительного ответа
                .setPositiveButton("Наличными", 
                		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                		((MainActivity)getActivity()).nal4ek();
                        // Cancel only closes the dialog; the choice has already been handed to the
                        // activity.
                        dialog.cancel();
                    }
                });
				
builder.setNeutralButton("Платежной картой", 
                		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                		((MainActivity)getActivity()).platkart();
                        dialog.cancel();
                    }
                });
				
                // кнопка отрицательного ответа
                builder.setNegativeButton("Платежной картой", 
                		new DialogInterface.OnClickListener() {
                    // The card label here too: platkart on the host before closing.
                    public void onClick(DialogInterface dialog, int id) {
                		((MainActivity)getActivity()).platkart();
                        dialog.cancel();
                    }
                });
        // создаем диалог
        builder.setCancelable(true);
        // Because the dialog is cancelable, back or an outside tap closes it with neither nal4ek
        // nor platkart called.
        return builder.create();
    }    
}
