/*
 * Shows a one-button dialog describing the app and listing contact numbers, with the phone numbers
 * turned into tappable links.
 */
package com.briratia.torresfood.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.briratia.torresfood.R;

public class MensagemSobre {

    Context context;

    public MensagemSobre(Context context) {
        this.context = context;
    }

    public void enviar() {

        // The app name comes from resources, so the text follows the configured name; the rest of
        // the text is fixed.
        String sobre = "Com o " + context.getString(R.string.app_name) + " você pode:" +
                "\n\n- Consultar os pratos servidos nos restaurantes;" +
                "\n- Antecipar o quanto irá gastar;" +
                "\n- Decidir o que irá comer antes mesmo de chegar ao local;" +
                "\n- Verificar dias e horários de funcionamento dos restaurantes;" +
                "\n- Fazer seu pedido por telefone ou WhatsApp*." +
                "\n\nCadastre seu restaurante ou solicite aplicativo personalizado:" +
                "\n\nDireção comercial/administrativa\n\nAna Souza: (00) 0000-0001 (WhatsApp)" +
                "\n\nBruno Lima: (00) 0000-0002 (WhatsApp)" +
                "\n\nDesenvolvimento de projetos:\n\nCarla Reis: (00) 0000-0003 (WhatsApp)" +
                "\n\n*Apenas para estabelecimentos que dispõem deste recurso.";

        final TextView mensagemSobreLink = new TextView(context);

        SpannableString s = new SpannableString(sobre);
        // Linkify scans the text for phone numbers and wraps each match in a link span. Building a
        // SpannableString first lets those spans be kept when the text is set on the TextView.
        Linkify.addLinks(s, Linkify.PHONE_NUMBERS);
        mensagemSobreLink.setText(s);

        mensagemSobreLink.setPadding(15, 15, 15, 15);
        mensagemSobreLink.setTextColor(Color.BLACK);
        // Without LinkMovementMethod, the link spans are drawn but tapping them does nothing.
        mensagemSobreLink.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder msgSobre = new AlertDialog.Builder(context);

        // The single button only dismisses the dialog, and the title also carries the app name.
        msgSobre.setView(mensagemSobreLink)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(context.getString(R.string.app_name) + ", seu pedido na palma da mão!")
                .setIcon(R.mipmap.ic_launcher).create();
        msgSobre.show();
    }
}
