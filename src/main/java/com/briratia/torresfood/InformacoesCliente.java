/*
 * Shows the details of the client currently held in the global ClienteAtual: header image, title,
 * weekly hours, payment methods, address, notes, delivery flag and status. onCreate binds every
 * TextView field first and only then calls carregarHorarios and carregarFormasPgto, because both
 * write into those fields. The floating action menu's buttons hand off to other apps: map
 * navigation, a WhatsApp chat, web links, and the phone dialer. Every value shown or sent is read
 * from ClienteAtual, so that state must be filled before this screen is opened.
 */
package com.briratia.torresfood;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.tasks.ChamadoTelefone;
import com.briratia.torresfood.tasks.ChamadoWhats;
import com.briratia.torresfood.util.AppInstalado;
import com.briratia.torresfood.util.WhatsApp;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InformacoesCliente extends AppCompatActivity {
    /**
     * Header image; it is only looked up and loaded when the client has an image, so it stays null
     * otherwise.
     */
    ImageView expandedImage;
    /**
     * Set once in onCreate and then filled by onCreate, carregarHorarios and carregarFormasPgto.
     */
    TextView tvDiaSemana, tvHorario, tvEndereco, tvNotas, tvDelivery, tvStatusInfo, tvLabelLocal, tvFormasPgtoLocal, tvLabelDelivery,
            tvFormasPgtoDelivery;
    /**
     * Request code matched in onRequestPermissionsResult; a result carrying any other code is
     * ignored.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_informacoes_cliente);

        // The image path is compared with the literal text "null", so only that string skips
        // loading; the path is appended to the server base plus "/admin/".
        if (!ClienteAtual.getImagem().equals("null")) {
            expandedImage = (ImageView) findViewById(R.id.expandedImage);
            Glide.with(this)
                    .load(Config.getServer() + "/admin/" + ClienteAtual.getImagem())
                    .into(expandedImage);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_menu_voltar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);

        tvDiaSemana = (TextView) findViewById(R.id.tvDiaSemana);
        tvHorario = (TextView) findViewById(R.id.tvHorario);
        tvEndereco = (TextView) findViewById(R.id.tvEnderecoUsuario);
        tvNotas = (TextView) findViewById(R.id.tvNotas);
        tvDelivery = (TextView) findViewById(R.id.tvDelivery);
        tvStatusInfo = (TextView) findViewById(R.id.tvStatusInfo);
        tvLabelLocal = (TextView) findViewById(R.id.tvLabelLocal);
        tvFormasPgtoLocal = (TextView) findViewById(R.id.tvFormasPgtoLocal);
        tvLabelDelivery = (TextView) findViewById(R.id.tvLabelDelivery);
        tvFormasPgtoDelivery = (TextView) findViewById(R.id.tvFormasPgtoDelivery);

        collapsingToolbarLayout.setTitle(ClienteAtual.getNome());

        // A transparent expanded title keeps the name hidden over the image, and it shows in white
        // only once the toolbar collapses.
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);

        // Must run after the findViewById calls above, since both loaders write into the bound
        // TextViews and hide some of them.
        carregarHorarios();
        carregarFormasPgto();

        tvEndereco.setText(ClienteAtual.getEndereco());
        tvNotas.setText(ClienteAtual.getNotas());
        tvDelivery.setText(ClienteAtual.isDelivery() ? "Sim" : "Não");
        // The check reads back the text just set, so green applies only when isDelivery is true.
        if (tvDelivery.getText().equals("Sim")) {
            tvDelivery.setTextColor(Color.GREEN);
        }
        tvStatusInfo.setText(ClienteAtual.getStatus());
        // "Aberto" is shown in green, "Fechado" in red, and any other status text in a third
        // color.
        if (tvStatusInfo.getText().equals("Aberto")) {
            tvStatusInfo.setTextColor(Color.GREEN);
        } else if (tvStatusInfo.getText().equals("Fechado")) {
            tvStatusInfo.setTextColor(Color.parseColor("#FF0000"));
        } else {
            tvStatusInfo.setTextColor(Color.parseColor("#FFC000"));
        }

        FloatingActionMenu menuMultipleActions = (FloatingActionMenu) findViewById(R.id.famInformacoes);
        menuMultipleActions.setMenuButtonColorNormal(getResources().getColor(R.color.colorPrimary));
        menuMultipleActions.setMenuButtonColorPressed(getResources().getColor(R.color.colorPrimaryDark));

        FloatingActionButton fabMaps = (FloatingActionButton) findViewById(R.id.fabMaps);
        fabMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstalado appInstalado = new AppInstalado(InformacoesCliente.this);
                // With Maps installed, a google.navigation intent pinned to that package starts
                // navigation to the raw address string. Otherwise a toast is shown and the store
                // page for Maps is opened.
                if (appInstalado.verificar("com.google.android.apps.maps")) {
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + ClienteAtual.getEndereco());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Google Maps não instalado", Toast.LENGTH_SHORT).show();
                    Uri uri = Uri.parse("market://details?id=com.google.android.apps.maps");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(goToMarket);
                }
            }
        });

        FloatingActionButton fabWhats = (FloatingActionButton) findViewById(R.id.fabWhats);
        fabWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: the client has no WhatsApp, the app is installed so a chat
                // opens, or it is missing so the store page opens when the Play Store is present.
                if (ClienteAtual.isTemWhats()) {
                    AppInstalado appInstalado = new AppInstalado(InformacoesCliente.this);
                    if (appInstalado.verificar("com.whatsapp")) {
                        // The ChamadoWhats task is started before the chat intent is launched.
                        new ChamadoWhats(InformacoesCliente.this).execute();
                        // The "+" is stripped from the stored number, e.g. "+123" becomes "123",
                        // and the prefilled message naming the app is URL-encoded as the text
                        // parameter.
                        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + ClienteAtual.getWhats().replace("+", "") +
                                "&text=" + URLEncoder.encode("Contato através do " + getString(R.string.app_name)));
                        Intent intentWhatsApp = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentWhatsApp);
                    } else if (appInstalado.verificar("com.android.vending")) {
                        Uri uri = Uri.parse("market://details?id=com.whatsapp");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    } else {
                        Toast.makeText(getApplicationContext(), "Play Store não encontrada, atualize e tente novamente", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Este cliente não possui atendimento via whatsapp", Toast.LENGTH_LONG).show();
                }
            }
        });

        FloatingActionButton fabFacebook = (FloatingActionButton) findViewById(R.id.fabFacebook);
        fabFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClienteAtual.getFacebook() != null && !ClienteAtual.getFacebook().equals("")) {
                    Uri uri = Uri.parse("http://" + ClienteAtual.getFacebook());
                    Intent intentFacebook = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentFacebook);
                } else {
                    Toast.makeText(InformacoesCliente.this, "Facebook não informado!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FloatingActionButton fabInstagram = (FloatingActionButton) findViewById(R.id.fabInstagram);
        fabInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClienteAtual.getInstagram() != null && !ClienteAtual.getInstagram().equals("")) {
                    // Same handling as the Facebook button: scheme prepended, toast when null or
                    // empty.
                    Uri uri = Uri.parse("http://" + ClienteAtual.getInstagram());
                    Intent intentInstagram = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentInstagram);
                } else {
                    Toast.makeText(InformacoesCliente.this, "Instagram não informado!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FloatingActionButton fabLigar = (FloatingActionButton) findViewById(R.id.fabLigar);
        fabLigar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Uri uri = Uri.parse("tel:" + ClienteAtual.getTelefone());
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                final Intent call = new Intent(Intent.ACTION_DIAL, uri);

                final ChamadoTelefone chamado = new ChamadoTelefone(InformacoesCliente.this);
                // The ChamadoTelefone task is started before the dialer opens.
                chamado.execute();

                startActivity(call);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void carregarHorarios() {
        // Each entry yields one line in diasSemana and one in horarios, shown in two TextViews
        // side by side. The day number follows Calendar's DAY_OF_WEEK numbering (1 = Sunday … 7 =
        // Saturday), so it can be compared directly with today's day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SpannableStringBuilder horarios = new SpannableStringBuilder();
        SpannableStringBuilder diasSemana = new SpannableStringBuilder();

        for (int i = 0; i < ClienteAtual.getListaHorarios().size(); i++) {
            // Lengths captured before and after each append give the exact span of this entry's
            // text for bolding.
            int inicioNegritoDia = diasSemana.length();

            switch (ClienteAtual.getListaHorarios().get(i).getDia_semana()) {
                case 1:
                    diasSemana.append("Domingo:\n");
                    break;
                case 2:
                    diasSemana.append("Segunda:\n");
                    break;
                case 3:
                    diasSemana.append("Terça:\n");
                    break;
                case 4:
                    diasSemana.append("Quarta:\n");
                    break;
                case 5:
                    diasSemana.append("Quinta:\n");
                    break;
                case 6:
                    diasSemana.append("Sexta:\n");
                    break;
                case 7:
                    diasSemana.append("Sábado:\n");
                    break;
                // An unknown day value adds no label, but the hours line below is still appended.
                default:
                    break;
            }

            int fimNegritoDia = diasSemana.length();

            int inicioNegritoHorario = horarios.length();
            // With both interval times present, e.g. 08:00, 12:00, 14:00 and 18:00 give "08:00 às
            // 12:00 h - 14:00 às 18:00 h". Without them, 08:00 and 18:00 give "08:00 às 18:00 h".
            if (ClienteAtual.getListaHorarios().get(i).getSaida_intervalo() != null && ClienteAtual.getListaHorarios().get(i).getRetorno_intervalo() != null) {
                horarios.append(sdf.format(ClienteAtual.getListaHorarios().get(i).getAbertura())).append(" às ")
                        .append(sdf.format(ClienteAtual.getListaHorarios().get(i).getSaida_intervalo())).append(" h - ").append(sdf.format(ClienteAtual.getListaHorarios().get(i).getRetorno_intervalo()))
                        .append(" às ").append(sdf.format(ClienteAtual.getListaHorarios().get(i).getFechamento())).append(" h").append("\n");
            } else {
                horarios.append(sdf.format(ClienteAtual.getListaHorarios().get(i).getAbertura())).append(" às ")
                        .append(sdf.format(ClienteAtual.getListaHorarios().get(i).getFechamento())).append(" h").append("\n");
            }
            int fimNegritoHorario = horarios.length();

            // One StyleSpan is set on both builders; they are separate Spannables, so each holds
            // its own range.
            StyleSpan negrito = new StyleSpan(Typeface.BOLD);
            Calendar calendar = Calendar.getInstance(); // o dia da semana seguirá a data atual do aparelho
            // Only the entry whose day equals the device's current day of week is made bold in
            // both columns.
            if (ClienteAtual.getListaHorarios().get(i).getDia_semana() == calendar.get(Calendar.DAY_OF_WEEK)) {
                // SPAN_INCLUSIVE_EXCLUSIVE means the next entry's text, appended right at the
                // span's end, does not become bold.
                horarios.setSpan(negrito, inicioNegritoHorario, fimNegritoHorario, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
                diasSemana.setSpan(negrito, inicioNegritoDia, fimNegritoDia, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        tvDiaSemana.setText(diasSemana);
        tvHorario.setText(horarios);
    }

    /**
     * A single payment method can appear in both lists when it is flagged for local use and for
     * delivery. Each is written as "- name" on its own line.
     */
    private void carregarFormasPgto() {
        StringBuilder formasPgtoLocal = new StringBuilder();
        StringBuilder formasPgtoDelivery = new StringBuilder();
        for (int i = 0; i < ClienteAtual.getListaFormas_Pgto().size(); i++) {
            if (ClienteAtual.getListaFormas_Pgto().get(i).isLocal()) {
                formasPgtoLocal.append("- ").append(ClienteAtual.getListaFormas_Pgto().get(i).getNome()).append("\n");
            }
            if (ClienteAtual.getListaFormas_Pgto().get(i).isDelivery()) {
                formasPgtoDelivery.append("- ").append(ClienteAtual.getListaFormas_Pgto().get(i).getNome()).append("\n");
            }
        }
        // When no method qualifies, both the label and the list are hidden (GONE), so the section
        // takes no space.
        if (formasPgtoLocal.length() == 0) {
            tvLabelLocal.setVisibility(View.GONE);
            tvFormasPgtoLocal.setVisibility(View.GONE);
        } else {
            tvFormasPgtoLocal.setText(formasPgtoLocal);
        }

        if (formasPgtoDelivery.length() == 0) {
            tvLabelDelivery.setVisibility(View.GONE);
            tvFormasPgtoDelivery.setVisibility(View.GONE);
        } else {
            tvFormasPgtoDelivery.setText(formasPgtoDelivery);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granting the request starts contact through the WhatsApp helper. A denial shows a toast,
        // and so does an empty grantResults, which Android delivers when the request is
        // interrupted.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                WhatsApp whatsApp = new WhatsApp(InformacoesCliente.this);
                whatsApp.iniciarContato();
            } else {
                Toast.makeText(getApplicationContext(), "É necessário permitir acesso aos contatos para continuar", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        finish();
        return null;
    }
}
