/*
 * Lists the products of the current category and walks a tapped product through a chain of modal
 * dialogs that build one cart line. A background task fills the list. Tapping a deliverable
 * product resets the per-item fields and opens the first non-empty stage among options, flavours,
 * ingredients and add-ons, always in that order. Each stage's confirm handler calls either the
 * next stage or the quantity dialog. Every stage appends "*"-prefixed lines to the line item's
 * description and adds its prices to valor_adicional. The quantity dialog scales the unit price,
 * appends the line to Pedido.itensPedido and updates the shared item count and cart total in
 * Config.
 */
package com.briratia.torresfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.briratia.torresfood.adapters.ProdutoAdapter;
import com.briratia.torresfood.global.CategoriaAtual;
import com.briratia.torresfood.global.ClienteAtual;
import com.briratia.torresfood.global.Config;
import com.briratia.torresfood.model.Adicional;
import com.briratia.torresfood.model.Ingrediente;
import com.briratia.torresfood.model.IngredienteItem;
import com.briratia.torresfood.model.Opcional;
import com.briratia.torresfood.model.OpcionalItem;
import com.briratia.torresfood.model.Produto;
import com.briratia.torresfood.model.Sabor;
import com.briratia.torresfood.services.JSONProdutos;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Produtos extends Activity
{
	/**
	 * Created in the loader's onPreExecute and dismissed in its onPostExecute, so both callbacks
	 * share it through this field.
	 */
	private ProgressDialog pDialog;
	/**
	 * Assigned on the background thread in doInBackground and read on the main thread in
	 * atualizarPainelProdutos, which runs only after that work has returned true.
	 */
	private JSONProdutos jsonProdutos;
	private TextView tvTotalItens, tvNomeCategoria, tvDescricaoCategoria;
	private ListView lvProdutos;
	private FloatingActionButton fabPedido;
	
	/**
	 * The catalogue product last tapped in the list. Every stage reads its option, flavour,
	 * ingredient and add-on lists and its base price from this object while its dialogs are open.
	 */
	private Produto produto; 
	/**
	 * The cart line under construction. Its description starts null and grows one line per
	 * confirmed choice. Its valor starts as the base price, becomes base plus extras for one unit,
	 * and finally becomes the quantity-scaled line total.
	 */
	private Produto itemPedido; 
	private Sabor itemSabor;
	
	/**
	 * Holds one Sabor per confirmed flavour round, so a flavour picked twice appears twice. The
	 * grouping loop in the flavour confirm handler empties it.
	 */
	private ArrayList<Sabor> itensSabores;
	private ArrayList<Adicional> listaAdicionaisPedido;
	private ArrayList<Ingrediente> listaIngredientesPedido;
	private ArrayList<IngredienteItem> listaIngredienteItens;
	private ArrayList<Opcional> listaOpcionaisPedido;
	private ArrayList<Sabor> listaSaboresPedido;
	
	/**
	 * On the final confirm, total holds this line's quantity-scaled value and total_anterior holds
	 * the cart total read from Config before the addition.
	 */
	private double total, total_anterior;
	/**
	 * Sum of every extra price for one unit, accumulated across the option, flavour and add-on
	 * stages. It is reset to 0 on each product tap.
	 */
	private double valor_adicional;
	/**
	 * Raw sum of the chosen flavour prices. It is rescaled by qtd_sabores / qtd_sabores_escolhidos
	 * before being added to valor_adicional.
	 */
	private double valor_sabor;
	
	/**
	 * selecionado is the row picked in the single-choice dialog currently shown, with -1 meaning
	 * none. qtd_sabores is the product's number of flavour slots.
	 */
	private int selecionado, qtd_sabores;
	
	/**
	 * sabores_selecionados counts flavour rounds. Leaving a round empty forces it up to
	 * qtd_sabores to end the stage. qtd_sabores_escolhidos counts only the flavours actually
	 * picked.
	 */
	private int sabores_selecionados;
	private int qtd_sabores_escolhidos;
	/**
	 * Index of the option group and ingredient group currently shown. Each stage's confirm handler
	 * advances its own counter.
	 */
	private int cont_opcionais;
	private int cont_ingredientes;
	
	/**
	 * Running total shown in the quantity dialog, kept equal to quantity × the unit value in
	 * itemPedido.
	 */
	private double valor_final;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produtos);
		
		tvNomeCategoria = (TextView) findViewById(R.id.tvNomeCategoria);
		tvNomeCategoria.setText(CategoriaAtual.getNome());
		
		tvDescricaoCategoria = (TextView) findViewById(R.id.tvDescricaoCategoria);
		tvDescricaoCategoria.setText(CategoriaAtual.getDescricao());
		
		// The loader's onPostExecute is posted to the main thread, so it cannot run before
		// onCreate returns. That keeps it safe to start here, before lvProdutos and the cart views
		// are looked up.
		new CarregarProdutos().execute();
		
		fabPedido = (FloatingActionButton) findViewById(R.id.fabPedido);
		tvTotalItens = (TextView) findViewById(R.id.tvTotalItens);
		
		lvProdutos = (ListView) findViewById(R.id.lvProdutos);
		lvProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The adapter installed by atualizarPainelProdutos holds Produto objects, so the
				// row item casts straight to the tapped product.
				produto = (Produto) parent.getAdapter().getItem(position);
				
				if (produto.isDelivery())
				{
					// These per-item fields carry over from the previous product, so each must be
					// zeroed here before the first stage reads it.
					valor_adicional = 0;
					valor_final = 0;
					valor_sabor = 0;
					qtd_sabores = produto.getQtd_sabores();
					
					sabores_selecionados = 0;
					qtd_sabores_escolhidos = 0;				
					cont_opcionais = 0;
					cont_ingredientes = 0;
					
					itensSabores = new ArrayList<Sabor>();
					
					// Only identity and base price are copied. The description is left null, and
					// each stage tests for null to decide whether to prefix "\n" before its line.
					itemPedido = new Produto();
					itemPedido.setId_produto(produto.getId_produto());
					itemPedido.setCodigo(produto.getCodigo());
					itemPedido.setNome(produto.getNome());
					itemPedido.setValor(produto.getValor());
					itemPedido.setImagem("null");
					
					// The stages run in a fixed order: options, flavours, ingredients, add-ons.
					// The first non-empty list decides where the chain starts, and each stage
					// later checks the lists after its own in the same order.
					if (produto.getListaOpcionais().size() > 0)
					{
						selecionarOpcionais();
					}
					
					else if (produto.getListaSabores().size() > 0)
					{
						selecionarSabores();
					}
					
					else if (produto.getListaIngredientes().size() > 0)
					{
						selecionarIngredientes();
					}
					
					else if (produto.getListaAdicionais().size() > 0)
					{
						selecionarAdicionais();
					}
					
					else
					{
						// With no stage to run, itemPedido keeps the plain base price as its unit
						// value going into the quantity dialog.
						finalizarProduto();
					}					
				}
				
				else
				{
					// Products that are not deliverable only get an informational alert, and
					// nothing is added to the cart.
					View alerta = View.inflate(Produtos.this, R.layout.alert_padrao, null);	
					
					TextView tvTituloAlert = (TextView) alerta.findViewById(R.id.tvTituloAlert);
			        TextView tvMensagemAlert = (TextView) alerta.findViewById(R.id.tvMensagemAlert);
	
			        tvMensagemAlert.setVisibility(View.VISIBLE);
			        tvTituloAlert.setText("Adicionar ao pedido"); 	
			        tvMensagemAlert.setText("Esse produto não pode ser adicionado ao pedido.");
			         
			        AlertDialog.Builder builder = new AlertDialog.Builder(Produtos.this);
			        builder.setView(alerta)
			               .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
			               {
			                   @Override
			                   public void onClick(DialogInterface dialog, int id) 
			                   {
			                	   dialog.dismiss();
			                   }
			               })
			               .setCancelable(false);	    
			        
			        AlertDialog dialog = builder.create();
			        dialog.show();
			        
					// On API 21 and 22 the dialog window gets a white background. On API 14 to 22
					// the positive button is drawn red on white. The same styling block follows
					// every dialog in this class.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					{
						if (dialog.getWindow() != null)
						{
							dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
						}
					}
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					{
						dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.RED);
						dialog.getButton(dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
					}
				}				
			}
		});
		
		registerForContextMenu(lvProdutos);
		
		ImageButton ibVoltar = (ImageButton) findViewById(R.id.ibVoltar);
		ibVoltar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		fabPedido.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				// Opens the cart screen. onResume refreshes the badge when the user comes back.
				startActivity(new Intent(Produtos.this, Pedido.class));
			}
		});
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The cart is open while it holds items, even a "Consulte" product priced 0.00.
		if (Pedido.itensPedido.size() != 0)
		{		
			// Config.getTotalItens() is the sum of quantities across cart lines, not the number of
			// lines, because the final confirm adds each line's quantity to it.
			tvTotalItens.setText(String.valueOf(Config.getTotalItens()));
			tvTotalItens.setVisibility(View.VISIBLE);
			fabPedido.setVisibility(View.VISIBLE);
		} 
		else
		{
			tvTotalItens.setVisibility(View.INVISIBLE);
			fabPedido.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shows one option group, the one at index cont_opcionais. On confirm it advances
	 * cont_opcionais and either reopens itself for the next group or moves on to the next stage. Only one item per group can be
	 * chosen.
	 */
	private void selecionarOpcionais()
	{
		// selecionado starts at 0 and row 0 is pre-checked, so confirming without a tap picks the
		// first item of the group.
		selecionado = 0;
		listaOpcionaisPedido = new ArrayList<Opcional>();
		listaOpcionaisPedido.addAll(produto.getListaOpcionais());		
		
		// Labels come from the group at cont_opcionais. A price of exactly "0.00" is hidden, and
		// any other price is shown as " + R$ x".
		String[] opcionais_itens = new String[produto.getListaOpcionais().get(cont_opcionais).getListaOpcionaisItens().size()];
		
		for (int j = 0; j < produto.getListaOpcionais().get(cont_opcionais).getListaOpcionaisItens().size(); j++)
		{
			String valor = produto.getListaOpcionais().get(cont_opcionais).getListaOpcionaisItens().get(j).getValor().equals("0.00") ? "" : " + R$ " + produto.getListaOpcionais().get(cont_opcionais).getListaOpcionaisItens().get(j).getValor();
			opcionais_itens[j] = produto.getListaOpcionais().get(cont_opcionais).getListaOpcionaisItens().get(j).getNome() + valor;		
		}
		
		View alertView = View.inflate(Produtos.this, R.layout.alert_padrao, null);
		TextView tvTitulo = (TextView) alertView.findViewById(R.id.tvTituloAlert);
		ListView lista = (ListView) alertView.findViewById(R.id.lvAlert);
		
		lista.setVisibility(View.VISIBLE);		
		// The title shows the product name above the name of the current group.
		tvTitulo.setText(produto.getNome().trim() + "\n" + produto.getListaOpcionais().get(cont_opcionais).getNome());		
		AlertDialog.Builder builder = new AlertDialog.Builder(Produtos.this);
		lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);			
		ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.lista_single_choice, opcionais_itens);
		lista.setAdapter(adapter);
		lista.setItemChecked(0, true);			
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Records the tapped row. The confirm handler reads selecionado instead of asking
				// the ListView for its checked item.
				selecionado = position;
			}
		});
		
		builder.setView(alertView)
	       .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() 
	       {
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {				          
	        	   // Builds a line such as "*Size: Large + R$ 5.00" for the picked item and adds
	        	   // its price to valor_adicional.
	        	   String valor = listaOpcionaisPedido.get(cont_opcionais).getListaOpcionaisItens().get(selecionado).getValor().equals("0.00") ? "" : " + R$ " + listaOpcionaisPedido.get(cont_opcionais).getListaOpcionaisItens().get(selecionado).getValor();
		           
	        	   if (itemPedido.getDescricao() == null)
		           {
		        	   itemPedido.setDescricao("*" + listaOpcionaisPedido.get(cont_opcionais).getNome().trim() + ": " + (listaOpcionaisPedido.get(cont_opcionais).getListaOpcionaisItens().get(selecionado).getNome()).trim() + valor);		               
		           } 
		           else
		           {
		        	   itemPedido.setDescricao(itemPedido.getDescricao() + "\n*" + listaOpcionaisPedido.get(cont_opcionais).getNome().trim() + ": " + (listaOpcionaisPedido.get(cont_opcionais).getListaOpcionaisItens().get(selecionado).getNome()).trim() + valor);
		           }
		           
		           valor_adicional += Double.valueOf(listaOpcionaisPedido.get(cont_opcionais).getListaOpcionaisItens().get(selecionado).getValor());		           
			           
		           // cont_opcionais must be incremented before the bounds check. When it reaches the
		           // group count, the option stage is over.
		           cont_opcionais++;
	        	   
		           // After the last group, control passes to the first non-empty later stage. If
		           // none remains, the unit value is set to base plus extras before the quantity
		           // dialog opens.
		           if (cont_opcionais >= produto.getListaOpcionais().size())
		           {
		        	    if (produto.getListaSabores().size() > 0)
						{
							selecionarSabores();
						}
						
						else if (produto.getListaIngredientes().size() > 0)
						{
							selecionarIngredientes();
						}
						
						else if (produto.getListaAdicionais().size() > 0)
						{
							selecionarAdicionais();
						}
						
						else
						{
							// String.format uses the default locale, which may produce a decimal
							// comma. Replacing "," with "." keeps the value parseable by
							// Double.valueOf later.
							itemPedido.setValor(String.format("%.2f", (Double.valueOf(produto.getValor()) + valor_adicional)).replace(",", "."));							
							finalizarProduto();
						}
				   } 
				   else
				   {
					   // Reopens the same dialog method for the next group. The next dialog is
					   // shown before this one is dismissed.
					   selecionarOpcionais();  
				   }
				   
		           dialog.dismiss();	           
	           }
	       }).setNeutralButton("Cancelar", new DialogInterface.OnClickListener()
	       {			
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   // Cancelling abandons the item, and nothing is added to the cart.
	        	   cont_opcionais = produto.getListaOpcionais().size();
	        	   dialog.dismiss();
	           }
	       }).setCancelable(false);    
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (dialog.getWindow() != null)
			{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			}			
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
			
			dialog.getButton(dialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);
		}
	}
	
	private void selecionarSabores()
	{
		// The first round is mandatory and pre-checks row 0. Later rounds pre-select nothing, so
		// confirming without a tap leaves selecionado at -1 and ends the flavour stage early.
		selecionado = sabores_selecionados == 0 ? 0 : -1;		
		listaSaboresPedido = new ArrayList<Sabor>();
		listaSaboresPedido.addAll(produto.getListaSabores());
		
		String[] sabores = new String[produto.getListaSabores().size()];
		
		for (int j = 0; j < produto.getListaSabores().size(); j++)
		{
			String valor = produto.getListaSabores().get(j).getValor().equals("0.00") ? "" : " + R$ " + produto.getListaSabores().get(j).getValor();
			sabores[j] = produto.getListaSabores().get(j).getNome() + valor;		
		}
		
		View alertView = View.inflate(Produtos.this, R.layout.alert_padrao, null);
		TextView tvTitulo = (TextView) alertView.findViewById(R.id.tvTituloAlert);
		ListView lista = (ListView) alertView.findViewById(R.id.lvAlert);
		
		lista.setVisibility(View.VISIBLE);		
		// For example, the second of three slots reads "Sabor 2 de 3 (Opcional)".
		tvTitulo.setText(produto.getNome().trim() + "\nSabor " + (sabores_selecionados + 1) + " de " + qtd_sabores + " " + (sabores_selecionados == 0 ? "(Obrigatório)" : "(Opcional)"));		
		AlertDialog.Builder builder = new AlertDialog.Builder(Produtos.this);
		lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);			
		ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.lista_single_choice, sabores);
		lista.setAdapter(adapter);
		lista.setItemChecked(selecionado, true);			
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selecionado = position;
			}
		});
		
		builder.setView(alertView)
	       .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() 
	       {
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {	
	        	   // qtd_sabores_escolhidos counts the flavours actually chosen. It later divides the
	        	   // per-flavour price, so it is at least 1 whenever the pricing below runs.
	        	   if (selecionado != -1)
		           {
	        		   qtd_sabores_escolhidos++;
	        		   itemSabor = new Sabor();
	        		   itemSabor.setId_sabor(listaSaboresPedido.get(selecionado).getId_sabor());
	        		   itemSabor.setNome(listaSaboresPedido.get(selecionado).getNome().trim());
	        		   itemSabor.setValor(listaSaboresPedido.get(selecionado).getValor());
	        		   itensSabores.add(itemSabor);
	        		   
	        		   valor_sabor += Double.valueOf(listaSaboresPedido.get(selecionado).getValor());
	        		   sabores_selecionados++;
		           }				
				   else
				   {
					   sabores_selecionados = qtd_sabores;
				   }				   
				   
				   // The stage ends once every slot is filled or a round was confirmed empty.
				   if (sabores_selecionados >= qtd_sabores)
				   {
					   // A case-insensitive name sort fixes the order in which grouped flavours
					   // are numbered "Sabor 1", "Sabor 2" and so on.
					   Collections.sort(itensSabores, new Comparator<Sabor>()	{
						      public int compare(Sabor s1, Sabor s2) {
						         return String.CASE_INSENSITIVE_ORDER.compare(s1.getNome(), s2.getNome());
						      }
					   });					   
					   
					   int cont = 1;
					   
					   // Each outer pass takes the first remaining name and removes every entry
					   // with that name, so the loop ends when the list is empty. For example,
					   // picks Calabresa, Mussarela, Calabresa give "*Sabor 1: Calabresa (2/3)"
					   // and "*Sabor 2: Mussarela (1/3)".
					   while (itensSabores.size() != 0)
					   {
						   String nome = itensSabores.get(0).getNome();
						   double valor = 0;
						   int qtd_itens = 0;
						   int x = 0;
						   
						   // Agrupa os sabores de mesmo nome, removendo-os da lista
						   while (x < itensSabores.size())
						   {
							   if (nome.equals(itensSabores.get(x).getNome()))
							   {
								   // Each flavour's price is scaled by qtd_sabores /
								   // qtd_sabores_escolhidos. For example, with 3 slots and 2
								   // flavours picked, a 6.00 flavour counts as 6 × 3 / 2 = 9.00.
								   valor += Double.valueOf(itensSabores.get(x).getValor()) * qtd_sabores / qtd_sabores_escolhidos;
								   qtd_itens++;
								   itensSabores.remove(x);
							   }
							   else
							   {
								   // x only advances when nothing was removed, because a removal
								   // shifts the next element into index x.
								   x++;
							   }
						   }
						   
						   String valor_sabor = String.format("%.2f", valor).replace(",", ".");						   
						   
						   if (itemPedido.getDescricao() == null)
						   {							
							   itemPedido.setDescricao("*Sabor " + cont + ": " + nome + " (" + qtd_itens + "/" + qtd_sabores_escolhidos + ")" + (!valor_sabor.equals("0.00") ? " + R$ " + valor_sabor : ""));		               
						   } 
						   
						   else
						   {
							   itemPedido.setDescricao(itemPedido.getDescricao() + "\n*Sabor " + cont + ": " + nome + " (" + qtd_itens + "/" + qtd_sabores_escolhidos + ")" + (!valor_sabor.equals("0.00") ? " + R$ " + valor_sabor : ""));
						   }
						   
						   cont++;
					   }
					   
					   // Scales the raw flavour sum the same way as the per-line prices. With 3
					   // slots and two picks at 6.00 and 4.00, the sum of 10.00 becomes 10 × 3 / 2
					   // = 15.00, which is added to the extras.
					   valor_sabor = (valor_sabor * qtd_sabores) / qtd_sabores_escolhidos;
					   valor_adicional += valor_sabor;
					   
					   if (produto.getListaIngredientes().size() > 0)
				       {
						   selecionarIngredientes();
					   }
				   
					   else if (produto.getListaAdicionais().size() > 0)
					   {
						   selecionarAdicionais();
					   }
					   
					   else
					   {
						   itemPedido.setValor(String.format("%.2f", (Double.valueOf(produto.getValor()) + valor_adicional)).replace(",", "."));							
						   finalizarProduto(); 
					   }				   
				   }
				   
				   else
				   {
					   // Not all slots are filled yet, so another flavour round opens. It sees
					   // sabores_selecionados > 0 and is optional.
					   selecionarSabores();
				   }
				   
		           dialog.dismiss();
	           }
	       }).setNeutralButton("Cancelar", new DialogInterface.OnClickListener()
	       {			
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   cont_opcionais = produto.getListaOpcionais().size();
	        	   dialog.dismiss();
	           }
	       }).setCancelable(false);    
		
		AlertDialog dialog = builder.create();
		dialog.show();		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (dialog.getWindow() != null)
			{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			}			
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
			
			dialog.getButton(dialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);
		}
	}
	
	private void selecionarIngredientes()
	{
		listaIngredientesPedido = new ArrayList<Ingrediente>();
		listaIngredienteItens = new ArrayList<IngredienteItem>();
		listaIngredientesPedido.addAll(produto.getListaIngredientes());
		// Only the items of the ingredient group at cont_ingredientes are listed.
		// listaIngredientesPedido keeps every group so that getQtd_itens and the stage length can
		// be read.
		listaIngredienteItens.addAll(produto.getListaIngredientes().get(cont_ingredientes).getListaIngredientesItens());
		
		final String[] ingredientes = new String[listaIngredienteItens.size()];
		
		for (int j = 0; j < listaIngredienteItens.size(); j++)
		{
			ingredientes[j] = listaIngredienteItens.get(j).getNome();		
		}		
		
		View alertView = View.inflate(Produtos.this, R.layout.alert_padrao, null);		
		
		TextView tvTitulo = (TextView) alertView.findViewById(R.id.tvTituloAlert);
		final ListView lista = (ListView) alertView.findViewById(R.id.lvAlert);
		
		lista.setVisibility(View.VISIBLE);
		
		// A qtd_itens of 0 means the group has no limit. In that case no "(Máximo n itens)" suffix
		// is shown and every item starts checked. With a limit, every item starts unchecked.
		String texto_limite = listaIngredientesPedido.get(cont_ingredientes).getQtd_itens() != 0 ? " (Máximo " + listaIngredientesPedido.get(cont_ingredientes).getQtd_itens() + " itens)" : "";
		tvTitulo.setText(produto.getNome().trim() + "\n" + produto.getListaIngredientes().get(cont_ingredientes).getNome() + texto_limite);		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Produtos.this);
		lista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);			
		ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.lista_multi_choice, ingredientes);
		lista.setAdapter(adapter);
		for (int j = 0; j < listaIngredienteItens.size(); j++)
		{
			if (listaIngredientesPedido.get(cont_ingredientes).getQtd_itens() == 0)			
				lista.setItemChecked(j, true);
			else
				lista.setItemChecked(j, false);
		}
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The ListView has already toggled the row when this runs. If the checked count is
				// now one over the limit, the new check is undone. For example, with a limit of 2,
				// a third check is reverted and a toast is shown.
				if (listaIngredientesPedido.get(cont_ingredientes).getQtd_itens() > 0)
				{
					int qtd_checked = lista.getCheckedItemCount();
					
					if (qtd_checked == listaIngredientesPedido.get(cont_ingredientes).getQtd_itens() + 1)
					{
						lista.setItemChecked(position, false);
						Toast.makeText(Produtos.this, "Limite máximo de " + listaIngredientesPedido.get(cont_ingredientes).getQtd_itens() + " itens atingido", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		builder.setView(alertView)
	       .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() 
	       {
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {	               
	        	   StringBuilder ingredientes_itens = new StringBuilder();		           
		           SparseBooleanArray checked = lista.getCheckedItemPositions();
		           
				   // The client setting picks the wording. When it is on, the line lists the
				   // checked items. When it is off, it lists the unchecked items after "Sem".
				   if (ClienteAtual.isIngredientes_selecionados())
				   {   
					   for (int j = 0; j < listaIngredienteItens.size(); j++)
					   {
						   if (checked.get(j))
						   {
							   ingredientes_itens.append(listaIngredienteItens.get(j).getNome());
							   ingredientes_itens.append(", ");
						   }
					   }
				   }
				   
				   else
				   {
					   for (int j = 0; j < listaIngredienteItens.size(); j++)
					   {
						   if (!checked.get(j))
						   {
							   ingredientes_itens.append(listaIngredienteItens.get(j).getNome());
							   ingredientes_itens.append(", ");
						   }
					   }
				   }
				   
				   // Each name is followed by ", ", so the last two characters are cut. Skipping
				   // this when nothing matched avoids cutting into an empty builder.
				   if (!ingredientes_itens.toString().equals(""))
				   {
					   ingredientes_itens.trimToSize();
					   ingredientes_itens.replace(ingredientes_itens.length() - 2, ingredientes_itens.length(), "");
				   }
				   
				   if (ClienteAtual.isIngredientes_selecionados())
				   {
					   if (itemPedido.getDescricao() == null)
					   {		
						   // A group with nothing to list adds no description line at all.
						   if (!ingredientes_itens.toString().equals(""))
							   itemPedido.setDescricao("*" + produto.getListaIngredientes().get(cont_ingredientes).getNome() + ": " + ingredientes_itens.toString());
			           } 
					   
					   else
					   {
						   if (!ingredientes_itens.toString().equals(""))
							   itemPedido.setDescricao(itemPedido.getDescricao() + "\n*" + produto.getListaIngredientes().get(cont_ingredientes).getNome() + ": " + ingredientes_itens.toString());
			           }
				   }
				   
				   else
				   {
					   if (itemPedido.getDescricao() == null)
					   {		
						   if (!ingredientes_itens.toString().equals(""))
							   itemPedido.setDescricao("*" + produto.getListaIngredientes().get(cont_ingredientes).getNome() + ": Sem " + ingredientes_itens.toString());
			           } 
					   
					   else
					   {
						   if (!ingredientes_itens.toString().equals(""))
							   itemPedido.setDescricao(itemPedido.getDescricao() + "\n*" + produto.getListaIngredientes().get(cont_ingredientes).getNome() + ": Sem " + ingredientes_itens.toString());
			           }			   
				   }
		           
		           cont_ingredientes++;	           
		           
		           // After the last ingredient group, the chain moves to add-ons or prices the
		           // unit at base plus extras. Ingredients themselves carry no price.
		           if (cont_ingredientes >= listaIngredientesPedido.size())
				   {
		        	   if (produto.getListaAdicionais().size() > 0)
					   {
						   selecionarAdicionais();			       
					   } 
					   
					   else
					   {
						   itemPedido.setValor(String.format("%.2f", (Double.valueOf(produto.getValor()) + valor_adicional)).replace(",", "."));							
						   finalizarProduto();
					   }
				   }
				   
				   else
				   {
					   selecionarIngredientes();
				   }
		           
		           dialog.dismiss();
	           }
	       }).setNeutralButton("Cancelar", new DialogInterface.OnClickListener()
	       {			
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   cont_ingredientes = produto.getListaOpcionais().size();
	        	   dialog.dismiss();
	           }
	       }).setCancelable(false);    
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (dialog.getWindow() != null)
			{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			}			
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
			
			dialog.getButton(dialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);
		}
	}
	
	private void selecionarAdicionais()
	{		
		listaAdicionaisPedido = new ArrayList<Adicional>();
		// itemPedido gets its own list, which holds only the add-ons checked on confirm.
		itemPedido.setListaAdicionais(new ArrayList<Adicional>());
		
		// Labels use the trimmed name plus " + R$ x" unless the price is exactly "0.00".
		final String[] adicionais = new String[produto.getListaAdicionais().size()];
		
		for (int j = 0; j < produto.getListaAdicionais().size(); j++)
		{
			String valor = produto.getListaAdicionais().get(j).getValor().equals("0.00") ? "" : " + R$ " + produto.getListaAdicionais().get(j).getValor();
			adicionais[j] = produto.getListaAdicionais().get(j).getNome().trim() + valor;		
		}
		
		listaAdicionaisPedido.addAll(produto.getListaAdicionais());
		
		View alertView = View.inflate(Produtos.this, R.layout.alert_padrao, null);
		TextView tvTitulo = (TextView) alertView.findViewById(R.id.tvTituloAlert);
		final ListView lista = (ListView) alertView.findViewById(R.id.lvAlert);
		
		lista.setVisibility(View.VISIBLE);
		tvTitulo.setText(produto.getNome().trim() + "\nAdicionais");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Produtos.this);
		lista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);			
		ListAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.lista_multi_choice, adicionais);
		lista.setAdapter(adapter);
		// Every add-on starts unchecked, so confirming without a tap adds nothing.
		for (int j = 0; j < listaAdicionaisPedido.size(); j++)
		{
			lista.setItemChecked(j, false);
		}		
		
		builder.setView(alertView)
	       .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() 
	       {
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {		        
	        	   SparseBooleanArray checked = lista.getCheckedItemPositions();
		           
				   // Each checked add-on adds one "*Adicional:" line, its price and its object in
				   // itemPedido's list. The positions follow listaAdicionaisPedido, which has the
				   // same order as the labels.
				   for (int j = 0; j < listaAdicionaisPedido.size(); j++)
				   {
					   if (checked.get(j))
					   {
						   String valor = listaAdicionaisPedido.get(j).getValor().equals("0.00") ? "" : " + R$ " + listaAdicionaisPedido.get(j).getValor();
						   
						   if (itemPedido.getDescricao() == null)
				           {			        	   
				        	   itemPedido.setDescricao("*Adicional: " + (listaAdicionaisPedido.get(j).getNome()).trim() + valor);		               
				           } 
				           else
				           {
				        	   itemPedido.setDescricao(itemPedido.getDescricao() + "\n*Adicional: " + (listaAdicionaisPedido.get(j).getNome()).trim() + valor);
				           }
						   
						   valor_adicional += Double.valueOf(listaAdicionaisPedido.get(j).getValor());
						   itemPedido.getListaAdicionais().add(listaAdicionaisPedido.get(j));
					   }
				   }
				   
				   // Add-ons are the last stage, so the unit value is always fixed here before the
				   // quantity dialog.
				   itemPedido.setValor(String.format("%.2f", (Double.valueOf(produto.getValor()) + valor_adicional)).replace(",", "."));							
				   finalizarProduto();
		           
		           dialog.dismiss();
	           }
	       }).setNeutralButton("Cancelar", new DialogInterface.OnClickListener()
	       {			
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   // Cancelling here also drops the whole item, including choices made in earlier
	        	   // stages.
	        	   dialog.dismiss();
	           }
	       }).setCancelable(false);    
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (dialog.getWindow() != null)
			{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			}			
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
			
			dialog.getButton(dialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);
		}
	}
	
	private void finalizarProduto()
	{
		// Builds the quantity, total and notes controls in code and adds them to the shared alert
		// layout's body.
		View alertView = View.inflate(Produtos.this, R.layout.alert_padrao, null);	
		TextView tvTitulo = (TextView) alertView.findViewById(R.id.tvTituloAlert);
		tvTitulo.setText("Adicionar " + produto.getNome().trim() + " ao pedido");		
		
		LinearLayout body_layout = (LinearLayout) alertView.findViewById(R.id.body_layout);
		
		LinearLayout layoutBody = new LinearLayout(Produtos.this);
        layoutBody.setOrientation(LinearLayout.VERTICAL);
        layoutBody.setPadding(10, 10, 10, 10);     
        layoutBody.setVerticalScrollBarEnabled(true);
        
        LinearLayout layoutButton = new LinearLayout(Produtos.this);
        layoutButton.setOrientation(LinearLayout.HORIZONTAL);
        layoutButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
               .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutButton.setGravity(Gravity.CENTER);
        
        DrawerLayout.LayoutParams buttonParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT,
              DrawerLayout.LayoutParams.WRAP_CONTENT);

        ImageButton btnDiminuir = new ImageButton(Produtos.this);        
        ImageButton btnAumentar = new ImageButton(Produtos.this);
        
        btnDiminuir.setImageResource(R.drawable.ic_btn_diminuir);
        btnDiminuir.setBackgroundColor(Color.TRANSPARENT);
        btnDiminuir.setLayoutParams(buttonParams);

        btnAumentar.setImageResource(R.drawable.ic_btn_aumentar);
        btnAumentar.setBackgroundColor(Color.TRANSPARENT);
        btnAumentar.setLayoutParams(buttonParams);
        
        TextView lblQuantidade = new TextView(Produtos.this);        
        lblQuantidade.setText("Quantidade:");
        
        final TextView quantidade = new TextView(Produtos.this);
        quantidade.setPadding(30, 0, 30, 0);
        quantidade.setTextSize(24);
        quantidade.setTypeface(Typeface.DEFAULT_BOLD);
        quantidade.setTextColor(Color.BLACK);
        quantidade.setText("1");
        
        layoutButton.addView(btnDiminuir);
        layoutButton.addView(quantidade);
        layoutButton.addView(btnAumentar);
        
        LinearLayout layoutTotal = new LinearLayout(Produtos.this);
        layoutTotal.setOrientation(LinearLayout.HORIZONTAL);
        layoutTotal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
               .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layoutTotal.setGravity(Gravity.CENTER);
        
        TextView lblTotal = new TextView(Produtos.this);        
        lblTotal.setText("Total:");
        
        final TextView totalProduto = new TextView(Produtos.this);
        totalProduto.setTextSize(24);
        totalProduto.setTypeface(Typeface.DEFAULT_BOLD);
        totalProduto.setTextColor(Color.RED);
        totalProduto.setText("R$ " + itemPedido.getValor());        
       
        layoutTotal.addView(totalProduto);
           
        TextView lblObservacoes = new TextView(Produtos.this);
        final EditText observacoes = new EditText(Produtos.this);
        
        lblObservacoes.setText("Observações:");
        
        observacoes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        observacoes.setSingleLine(false);
        observacoes.setLines(3);
        observacoes.setMaxLines(5);
        observacoes.setHint("Informe suas observações...");
           
        layoutBody.addView(lblQuantidade);
        layoutBody.addView(layoutButton);
        
        layoutBody.addView(lblTotal);
        layoutBody.addView(layoutTotal);
        
        layoutBody.addView(lblObservacoes);
        layoutBody.addView(observacoes);
        
        body_layout.addView(layoutBody); 
           
        // The running total starts at one unit. itemPedido's valor still holds the unit price here
        // and is only overwritten on confirm.
        valor_final = Double.valueOf(itemPedido.getValor());
           
        btnDiminuir.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Quantity never drops below 1. A decrement from 1 is ignored and leaves the total
               // unchanged.
               int qtd = Integer.parseInt(quantidade.getText().toString()) - 1;

               if (qtd >= 1) {
            	   valor_final -= Double.valueOf(itemPedido.getValor());
            	   
                   quantidade.setText(String.valueOf(qtd));
                   totalProduto.setText("R$ " + String.format("%.2f", valor_final).replace(",", "."));
               }
           }
        });
           
        btnAumentar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
            	   int qtd = Integer.parseInt(quantidade.getText().toString());           
                   qtd += 1;
                   
                   // There is no upper bound. For example, a unit of 12.50 pressed twice gives a
                   // quantity of 3 and a total of R$ 37.50.
                   valor_final += Double.valueOf(itemPedido.getValor());
                   
                   quantidade.setText(String.valueOf(qtd));
                   totalProduto.setText("R$ " + String.format("%.2f", valor_final).replace(",", "."));
               }
           });
        
		AlertDialog.Builder builder = new AlertDialog.Builder(Produtos.this);
		builder.setView(alertView)
	       .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() 
	       {
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   // The cart total is read before it is updated, so the vibration check below
	        	   // sees the total from before this line was added.
	        	   total = valor_final; 
				   total_anterior = Double.valueOf(Config.getTotalPedido()); 
				   
				   // The item badge grows by the chosen quantity, not by one.
				   Config.setTotalItens(Config.getTotalItens() + Integer.valueOf(quantidade.getText().toString()));				   
				   
				   if (!observacoes.getText().toString().equals(""))
				   {
					   if (itemPedido.getDescricao() == null)
			           {				        	   
			        	   itemPedido.setDescricao("*Observações: " + observacoes.getText().toString());		               
			           } 
			           else
			           {
			        	   itemPedido.setDescricao(itemPedido.getDescricao() + "\n*Observações: " + observacoes.getText().toString());
			           }
				   }
					
				   // From here on, itemPedido's valor is the line total (quantity × unit), not the
				   // unit price.
				   itemPedido.setValor(String.format("%.2f", total).replace(",", "."));
				   itemPedido.setQuantidade(Integer.parseInt(quantidade.getText().toString()));
				   
				   Pedido.itensPedido.add(itemPedido);
				   
				   // The device vibrates only when this is the first value added to an empty cart,
				   // since Config is not updated until after this check.
				   if (Config.getTotalPedido().equals("0.00"))
				   {
					   Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				       vib.vibrate(100);
				   }
				   
				   tvTotalItens.setText(String.valueOf(Config.getTotalItens()));
				   tvTotalItens.setVisibility(View.VISIBLE);
				   fabPedido.setVisibility(View.VISIBLE);				   
				   
				   // The cart total is stored in the same "0.00" string form that the check above
				   // compares against.
				   Config.setTotalPedido(String.format("%.2f", (total + total_anterior)).replace(",", ".")); 
		           
	        	   dialog.dismiss();
	           }
	       }).setNeutralButton("Cancelar", new DialogInterface.OnClickListener()
	       {			
	           @Override
	           public void onClick(DialogInterface dialog, int id) 
	           {
	        	   dialog.dismiss();
	           }
	       }).setCancelable(false);    
		
		AlertDialog dialog = builder.create();
		dialog.show();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (dialog.getWindow() != null)
			{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			}			
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
			
			dialog.getButton(dialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);
		}
	}
	
	private void finalizar()
	{
		View alertView = View.inflate(Produtos.this, R.layout.alert_padrao, null);	
		
		TextView tvTitulo = (TextView) alertView.findViewById(R.id.tvTituloAlert);
        TextView tvMensagem = (TextView) alertView.findViewById(R.id.tvMensagemAlert);

        tvMensagem.setVisibility(View.VISIBLE);
        tvTitulo.setText("Pedido"); 	
        tvMensagem.setText("Produto adicionado com sucesso ao seu carrinho de compras. Deseja continuar as compras ou finalizar o pedido?");
         
        AlertDialog.Builder builder = new AlertDialog.Builder(Produtos.this);
        builder.setView(alertView)
               .setPositiveButton("Continuar", new DialogInterface.OnClickListener() 
               {
                   @Override
                   public void onClick(DialogInterface dialog, int id) 
                   {
                	   dialog.dismiss();
                   }
               })
               .setNeutralButton("Finalizar pedido", new DialogInterface.OnClickListener()
               {			
                   @Override
                   public void onClick(DialogInterface dialog, int id) 
                   {
                	   Intent i = new Intent(Produtos.this, Pedido.class);
                       startActivity(i);
                       dialog.dismiss();
                   }
               })
               .setCancelable(false);    
        
        AlertDialog dialog = builder.create();
        dialog.show();
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (dialog.getWindow() != null)
			{
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
			}			
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_POSITIVE).setBackgroundColor(Color.WHITE);
			
			dialog.getButton(dialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
			dialog.getButton(dialog.BUTTON_NEUTRAL).setBackgroundColor(Color.WHITE);
		}
	}
	
	/**
	 * Loads the product list off the main thread, showing a progress dialog while the request
	 * runs.
	 */
	public class CarregarProdutos extends AsyncTask<Void, Void, Boolean>
    {
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			pDialog = new ProgressDialog(Produtos.this);
			// show() runs the dialog's own setup, so the custom layout and transparent window are
			// applied afterwards to replace its default look.
			pDialog.show();
			pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			pDialog.setContentView(R.layout.progress_dialog);
		}
		
         @Override
         protected Boolean doInBackground(Void... arg0)
         {
        	 jsonProdutos = new JSONProdutos(Produtos.this);
             // Returns whatever atualizar reports. The list is only read when this is true.
             return jsonProdutos.atualizar();
         }

         @Override
         protected void onPostExecute(Boolean resposta)
         {
              super.onPostExecute(resposta);

              // A true result with a failure while building the adapter gets a different toast
              // than a failed download. In either case the progress dialog is closed below.
              if (resposta)
              {
            	  try
            	  {
            		 atualizarPainelProdutos();
            	  }
            	  
            	  catch (Exception e)
            	  {
            		  Toast.makeText(getApplicationContext(), "Não foi possível listar produtos, tente novamente", Toast.LENGTH_LONG).show();
            	  }
              }
             
              else
              {
                  Toast.makeText(getApplicationContext(), "Não foi possível carregar a lista de produtos, verifique sua conexão e tente novamente", Toast.LENGTH_LONG).show();
              }
              
              if (pDialog.isShowing())
            	  pDialog.dismiss();
         }
    }
	
	private void atualizarPainelProdutos()
	{
		// The click listener set in onCreate stays attached to this same ListView, so replacing
		// the adapter is enough for taps to reach the new products.
		lvProdutos = (ListView) findViewById(R.id.lvProdutos);
		lvProdutos.setAdapter(new ProdutoAdapter(this, jsonProdutos.getListaProdutos()));
	}
}
