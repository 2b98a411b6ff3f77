/*
 * Fills an establishment's detail page from the ClienteAtual globals the first time the page
 * becomes visible, guarded by Config's informacoes flag. When a client id is set, it loads the
 * header image, title, opening hours, payment methods, address, notes, delivery and status; with
 * id 0 it only shows a toast. In both cases it then wires the floating buttons that hand off to
 * maps, WhatsApp, Facebook, Instagram and the phone dialer, and sets the flag so the setup is not
 * repeated. onRequestPermissionsResult starts a WhatsApp contact once request code 100 is granted.
 */
package com.briratia.torresfood.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.briratia.torresfood.R;
import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.tasks.ChamadoTelefone;
import com.briratia.torresfood.util.AppInstalado;
import com.briratia.torresfood.util.WhatsApp;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Informacoes extends Fragment {

    private View view;
    private ImageView expandedImage;
    private TextView tvDiaSemana, tvHorario, tvEndereco, tvNotas, tvDelivery, tvStatusInfo, tvLabelLocal, tvFormasPgtoLocal, tvLabelDelivery, tvFormasPgtoDelivery;
    /**
     * Only permission results carrying this request code are handled in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    public Informacoes() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_informacoes_cliente, container, false);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The flag is set at the end even when the client id is 0, so a page that showed the
            // error toast is not rebuilt on a later visit.
            if (!Config.isInformacoesVisualizado()) {
                if (ClienteAtual.getId_cliente()!= 0) {
                    // The literal string "null" marks a missing image; only when it differs is the
                    // image fetched with Glide from the server's /admin/ path and shown.
                    if (!ClienteAtual.getImagem().equals("null")) {
                        expandedImage = (ImageView) view.findViewById(R.id.expandedImage);
                        Glide.with(getContext()).load(Config.getServer() + "/admin/"+ClienteAtual.getImagem()).into(expandedImage);
                    }
                    CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
                    tvDiaSemana = (TextView) view.findViewById(R.id.tvDiaSemana);

                    tvHorario = (TextView) view.findViewById(R.id.tvHorario);
                    tvEndereco = (TextView) view.findViewById(R.id.tvEnderecoUsuario);
                    tvNotas = (TextView) view.findViewById(R.id.tvNotas);

                    tvDelivery = (TextView) view.findViewById(R.id.tvDelivery);
                    tvStatusInfo = (TextView) view.findViewById(R.id.tvStatusInfo);
                    tvLabelLocal = (TextView) view.findViewById(R.id.tvLabelLocal);
                    tvFormasPgtoLocal = (TextView) view.findViewById(R.id.tvFormasPgtoLocal);
                    tvLabelDelivery = (TextView) view.findViewById(R.id.tvLabelDelivery);
                    tvFormasPgtoDelivery = (TextView) view.findViewById(R.id.tvFormasPgtoDelivery);

                    collapsingToolbarLayout.setTitle(ClienteAtual.getNome());
                    // A transparent expanded title leaves the header image unobstructed; the name
                    // appears in white once the toolbar collapses.
                    collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
                    collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);

                    // Both helpers write into the TextViews looked up above, so they have to run
                    // after those lookups.
                    carregarHorarios();
                    carregarFormasPgto();
                    tvEndereco.setText(ClienteAtual.getEndereco());
                    tvNotas.setText(ClienteAtual.getNotas());

                    tvDelivery.setText(ClienteAtual.isDelivery() ? "Sim" : "Não");
                    // Green only for "Sim"; "Não" keeps the layout's own colour.
                    if (tvDelivery.getText().equals("Sim")) {
                        tvDelivery.setTextColor(Color.GREEN);
                    }

                    tvStatusInfo.setText(ClienteAtual.getStatus());
                    // The status text picks the colour: "Aberto" gets green, "Fechado" red, and
                    // any other text the third colour.
                    if (tvStatusInfo.getText().equals("Aberto")) {
                        tvStatusInfo.setTextColor(Color.GREEN);
                    } else if (tvStatusInfo.getText().equals("Fechado")) {
                        tvStatusInfo.setTextColor(Color.parseColor("#FF0000"));
                    } else {
                        tvStatusInfo.setTextColor(Color.parseColor("#FFC000"));
                    }
                }else{
                    Toast.makeText(getContext(), "Não foi possível carregar as informações do estabelecimento, tente novamente", Toast.LENGTH_LONG).show();
                }
                // Everything from here runs even with client id 0, so the buttons read whatever
                // ClienteAtual holds at click time.
                FloatingActionMenu famInformacoes = (FloatingActionMenu) view.findViewById(R.id.famInformacoes);
                famInformacoes.setMenuButtonColorNormal(getResources().getColor(R.color.colorPrimary));
                famInformacoes.setMenuButtonColorPressed(getResources().getColor(R.color.colorPrimaryDark));

                FloatingActionButton fabMaps = (FloatingActionButton) view.findViewById(R.id.fabMaps);
                fabMaps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInstalado appInstalado = new AppInstalado(getContext());
                        // With Google Maps installed, a google.navigation URI starts navigation to
                        // the address text; otherwise a short toast appears and the Play Store
                        // page for Maps opens.
                        if (appInstalado.verificar("com.google.android.apps.maps")) {
                            Uri mapit = Uri.parse("google.navigation:q=" + ClienteAtual.getEndereco());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapit);
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);
                        } else {
                            Toast.makeText(getContext(), "Google Maps não instalado", Toast.LENGTH_SHORT).show();
                            Uri uri = Uri.parse("market://details?id=" + "com.google.android.apps.maps");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                    }
                });
                FloatingActionButton fabWhats = (FloatingActionButton) view.findViewById(R.id.fabWhats);
                fabWhats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A client without WhatsApp only gets a toast; otherwise the app opens the
                        // chat link if WhatsApp is installed, falls back to WhatsApp's store page
                        // when the Play Store is present, and shows a toast when neither is.
                        if(ClienteAtual.isTemWhats()) {
                            AppInstalado appInstalado = new AppInstalado(getContext());
                            if (appInstalado.verificar("com.whatsapp")) {
                                // The '+' is stripped from the number, e.g. "+5511999990000"
                                // becomes "5511999990000", and the greeting with the app name is
                                // encoded by the one-argument URLEncoder.encode, which uses the
                                // platform default charset.
                                Uri whatsUri = Uri.parse("https://api.whatsapp.com/send?phone=" + ClienteAtual.getWhats().replace("+", "") + "&text=" + URLEncoder.encode("Contato através do " + getString(R.string.app_name)));
                                startActivity(new Intent(Intent.ACTION_VIEW, whatsUri));
                            } else if (appInstalado.verificar("com.android.vending")) {
                                Uri uri = Uri.parse("market://details?id=" + "com.whatsapp");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            } else {
                                Toast.makeText(getContext(), "Play Store não encontrada, atualize e tente novamente", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(getContext(), "Este cliente não possui atendimento via whatsapp", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                FloatingActionButton fabFacebook = (FloatingActionButton) view.findViewById(R.id.fabFacebook);
                fabFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClienteAtual.getFacebook()==null || ClienteAtual.getFacebook().equals("")) {
                            Toast.makeText(getContext(), "Facebook não informado!", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri uri = Uri.parse("http://" + ClienteAtual.getFacebook());
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                });

                FloatingActionButton fabInstagram = (FloatingActionButton) view.findViewById(R.id.fabInstagram);
                fabInstagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClienteAtual.getInstagram()==null || ClienteAtual.getInstagram().equals("")) {
                            Toast.makeText(getContext(), "Instagram não informado!", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri uri = Uri.parse("http://" + ClienteAtual.getInstagram());
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                });

                FloatingActionButton fabLigar = (FloatingActionButton) view.findViewById(R.id.fabLigar);
                fabLigar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed; the ChamadoTelefone task is started first, then
                        // the dialer.
                        Uri numero = Uri.parse("tel:" + ClienteAtual.getTelefone());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, numero);
                        new ChamadoTelefone(getContext()).execute();
                        startActivity(callIntent);
                    }
                });
                Config.setInformacoesVisualizado(true);
            }
        }
    }


    /**
     * Builds two parallel columns, day names and hours, one line per schedule entry, so line n of
     * each TextView belongs to the same entry.
     */
    private void carregarHorarios(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SpannableStringBuilder horariosContent = new SpannableStringBuilder();
        SpannableStringBuilder diasContent = new SpannableStringBuilder();
        for(int i = 0; i < ClienteAtual.getListaHorarios().size(); i++){
            int diaInicio = diasContent.length();
            // dia_semana follows Calendar's numbering, 1 for Sunday up to 7 for Saturday, which
            // the today check below relies on.
            switch (ClienteAtual.getListaHorarios().get(i).getDia_semana()){
                case 1: diasContent.append("Domingo:\n"); break;
                case 2: diasContent.append("Segunda:\n"); break;
                case 3: diasContent.append("Terça:\n"); break;
                case 4: diasContent.append("Quarta:\n"); break;
                case 5: diasContent.append("Quinta:\n"); break;
                case 6: diasContent.append("Sexta:\n"); break;
                case 7: diasContent.append("Sábado:\n"); break;
            }
            int diaFim = diasContent.length();
            int horarioInicio = horariosContent.length();

            // Both break times must be non-null for the split form, e.g. "11:00 às 14:00 h - 18:00
            // às 23:00 h"; otherwise a single range such as "11:00 às 23:00 h" is written, with
            // HH:mm giving 24-hour times.
            if (ClienteAtual.getListaHorarios().get(i).getSaida_intervalo() != null && ClienteAtual.getListaHorarios().get(i).getRetorno_intervalo() != null) {
                horariosContent.append(sdf.format(ClienteAtual.getListaHorarios().get(i).getAbertura())).append(" às ").append(sdf.format(ClienteAtual.getListaHorarios().get(i).getSaida_intervalo())).append(" h - ").append(sdf.format(ClienteAtual.getListaHorarios().get(i).getRetorno_intervalo())).append(" às ").append(sdf.format(ClienteAtual.getListaHorarios().get(i).getFechamento())).append(" h").append("\n");
            } else {
                horariosContent.append(sdf.format(ClienteAtual.getListaHorarios().get(i).getAbertura())).append(" às ").append(sdf.format(ClienteAtual.getListaHorarios().get(i).getFechamento())).append(" h").append("\n");
            }
            // The start and end offsets recorded around each append let the bold span cover only
            // this entry's line in each column.
            int horarioFim = horariosContent.length();
            StyleSpan bold = new StyleSpan(Typeface.BOLD);
            Calendar calendar = Calendar.getInstance();
            // Today's line is bolded in both columns; on a Monday DAY_OF_WEEK is 2, so a Segunda
            // entry is bolded, and several entries for the same day would all be bolded.
            if(ClienteAtual.getListaHorarios().get(i).getDia_semana() == calendar.get(Calendar.DAY_OF_WEEK)){
                horariosContent.setSpan(bold, horarioInicio, horarioFim, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                diasContent.setSpan(bold, diaInicio, diaFim, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        tvDiaSemana.setText(diasContent);
        tvHorario.setText(horariosContent);
    }

    /**
     * Each payment form can land in both lists; e.g. Dinheiro (local and delivery) plus Cartão
     * (local only) gives local "- Dinheiro\n- Cartão\n" and delivery "- Dinheiro\n".
     */
    private void carregarFormasPgto(){
        StringBuilder formasLocal = new StringBuilder();
        StringBuilder formasDelivery = new StringBuilder();
        for(int i = 0 ; i < ClienteAtual.getListaFormas_Pgto().size(); i++){
            if (ClienteAtual.getListaFormas_Pgto().get(i).isLocal()){
                formasLocal.append("- ");
                formasLocal.append(ClienteAtual.getListaFormas_Pgto().get(i).getNome());
                formasLocal.append("\n");
            }
            if (ClienteAtual.getListaFormas_Pgto().get(i).isDelivery()){
                formasDelivery.append("- ");
                formasDelivery.append(ClienteAtual.getListaFormas_Pgto().get(i).getNome());
                formasDelivery.append("\n");
            }
        }
        // An empty list hides both its label and its text instead of showing a blank section.
        if(formasLocal.length() == 0){
            tvLabelLocal.setVisibility(View.GONE);
            tvFormasPgtoLocal.setVisibility(View.GONE);
        }else{
            tvFormasPgtoLocal.setText(formasLocal);
        }

        if(formasDelivery.length() == 0){
            tvLabelDelivery.setVisibility(View.GONE);
            tvFormasPgtoDelivery.setVisibility(View.GONE);
        }else{
            tvFormasPgtoDelivery.setText(formasDelivery);
        }
    }


    /**
     * Only a grant in the first result slot starts the WhatsApp contact; an empty result array,
     * which Android passes when the request is cancelled, is treated like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new WhatsApp(getContext()).iniciarContato();
            } else {
                Toast.makeText(getContext(), "É necessário permitir acesso aos contatos para continuar", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
