/*
 * Opens a WhatsApp chat with the current client's number, or offers to save that number as a
 * contact when it isn't among the phone's contacts. iniciarContato reads the number and name from
 * ClienteAtual and checks the contacts through contatoExiste. It then either starts the chat and
 * returns true, or shows a yes/no dialog and returns false. The Context given to the constructor
 * must be an Activity, since it is cast to one for the contacts query.
 */
package com.briratia.torresfood.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.briratia.torresfood.R;
import com.briratia.torresfood.global.ClienteAtual;

public class WhatsApp {

    private Context context;

    public WhatsApp(Context context) {
        this.context = context;
    }

    /**
     * Returns false whenever the dialog is shown, even if the user then adds the contact; a later
     * call can then open the chat.
     */
    public boolean iniciarContato() {
        if (contatoExiste((Activity) context, ClienteAtual.getWhats())) {
            // The smsto URI together with the WhatsApp package sends the intent only to that app's
            // chat screen for this number.
            Uri uri = Uri.parse("smsto:" + ClienteAtual.getWhats());
            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
            i.setPackage("com.whatsapp");
            context.startActivity(i);
            return true;
        } else {

            View view = View.inflate(context, R.layout.alert_padrao, null);
            TextView tvTituloAlert = view.findViewById(R.id.tvTituloAlert);
            TextView tvMensagemAlert = view.findViewById(R.id.tvMensagemAlert);

            tvMensagemAlert.setVisibility(View.VISIBLE);
            tvTituloAlert.setText(context.getString(R.string.app_name));
            tvMensagemAlert.setText("O contato não está na sua agenda, deseja adicionar?");

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setView(view).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the contacts app's insert screen with the client's name and WhatsApp
                    // number already filled in, so the user only has to confirm.
                    Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
                    contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, ClienteAtual.getNome());
                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, ClienteAtual.getWhats());
                    context.startActivity(contactIntent);
                }
            }).setNeutralButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false);
            final AlertDialog alert = dialog.create();

            // The window and buttons exist only after show, so the styling below must come after
            // this call.
            alert.show();

            // On API 21 and 22 the dialog background is forced to white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (alert.getWindow() != null) {
                    alert.getWindow().setBackgroundDrawableResource(android.R.color.white);
                }
            }
            // On API 14 through 22 both buttons get red text on a white background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.RED);
                alert.getButton(DialogInterface.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);
            }
        }
        return false;
    }

    private boolean contatoExiste(Activity activity,String number) {
        boolean existe = false;
        // A null number returns false without querying the contacts.
        if(number!=null){
            // PhoneLookup matches the number against stored phone numbers. Encoding keeps
            // characters such as '+' or spaces from breaking the URI path.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] fields = {
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };
            Cursor c = activity.getContentResolver().query(uri, fields, null, null, null);
            if (c != null) {
                try {
                    // Any matching row means the contact exists, and the finally block closes the
                    // cursor even if reading it fails.
                    if(c.moveToFirst()) {
                        existe = true;
                    }
                } finally {
                    c.close();
                }
            }
            return existe;
        }else{
            return existe;
        }
    }

}
