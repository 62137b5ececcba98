/*
 * Edits a boleto rateio (description, receiving method, campus and status) and manages the list of
 * accounts that take part in it. setObjeto stores the record and refreshCampos reloads the
 * accounts table for its id. Add and edit open FrameCadastroBoletoRateioConta with the current
 * rateio and reload the table once that call returns; remove deletes the selected rows and
 * reloads. The accounts table shows the percentage with a comma as the decimal separator.
 */
package financeiro.gui.cadastros;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.UnidadeFisicaLov;
import base.gui.security.GuiSecurity;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaBoletoRateio;
import financeiro.gui.lov.MetodoRecebimentoLov;
import financeiro.persistencia.tables.BoletoRateio;
import financeiro.persistencia.tables.BoletoRateioConta;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

/**
 * Cadastro de rateio de boletos e das contas que participam do rateio.
 */
@Permissao(type="FORM",value="cadastro.boleto.rateio")
public class FrameCadastroBoletoRateio extends 
		    AbstractFrameCadastro implements IResultConsulta{

	/**
	 * Current rateio record; account actions need it to be non-null.
	 */
	private BoletoRateio br; 
	
	/**
	 * The id is shown but never editable, since it comes from the stored record.
	 */
	@Component(value="idBoletoRateio",alwaysDisable=true)
	private IntTextField tfIdBoletoRateio;

	@Component(value="descricao", isObrigatorio = true,
			   messageValidate = "Informe a Descrição deste Tipo de Equipamento" )
	private TextField tfDescricao;
	
	@Component(value="idMetodoRecebimento", isObrigatorio = true,
			   messageValidate = "Informe o método de recebimento")
	private MetodoRecebimentoLov tfMetodoRecebimento;

	@Component(value="idUnidadeFisica", isObrigatorio = true,
			   messageValidate = "Informe o Câmpus/Polo")
	private UnidadeFisicaLov tfUnidadeFisica;
	
	@Component(value="status",isObrigatorio=true)
	private Combo tfStatus;
	
	private Panel panel, panelContas;
	private TableBase tableContas;
	private Scroll scroll;
	private Botao btAdicionar, btEditar, btRemover;

	public FrameCadastroBoletoRateio(Window window, boolean modal) {
		super(window, modal);
	}
	
	@Override
	public Object newInstanceObject() {
		return new BoletoRateio();
	}

	@Override
	public Object getObjeto() {
		return this.br;
	}
	
	public void setObjeto(Object objeto) {
		this.br = (BoletoRateio) objeto; 
		refreshCampos();
	}
	
	/**
	 * Both the insert and the normal state put focus on the description field.
	 */
	public java.awt.Component getComponentFocusInsertState() {
		return this.tfDescricao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return this.tfDescricao;
	}
	
	public void initComponents() {
		initTelaInfo("Cadastro de Rateio para Boletos",
				    "Preencha os campos para cadastrar...","");
		
		tfIdBoletoRateio.setPreferredSize(80);
		tfDescricao.setPreferredSize(350);
		tfUnidadeFisica.setPreferredSize(350);
		tfMetodoRecebimento.setPreferredSize(350);
		tfStatus.setPreferredSize(100);

		// The grid() constraints added below are placed with this GridBagLayout.
		panelCenter.setLayout(new GridBagLayout());		
		
		panel = new Panel();
		panel.setLineBorderTitle("Dados do Rateio de Crédito");
		
		panel.add(new Label("Código:"), label().line(0));
		panel.add(tfIdBoletoRateio, grid().line(0).col(1).west());
		panel.add(btConsultar, grid().line(0).col(2).west().width(2));

		panel.add(new Label("Descrição:"), label().line(1));
		panel.add(tfDescricao, grid().line(1).col(1).west().fill().width(3));	
		
		panel.add(new Label("Metodo Recebimento:"), label().line(2));
		panel.add(tfMetodoRecebimento, grid().line(2).col(1).west().fill().width(3));		

		panel.add(new Label("Câmpus/Polo:"), label().line(3));
		panel.add(tfUnidadeFisica, grid().line(3).col(1).west().fill().width(3));		

	    // Two status choices, ATIVO and INATIVO.
	    tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");
		panel.add(new Label("Status:"), label().line(4));
		panel.add(tfStatus, grid().line(4).col(1).west().width(2));

		panelCenter.add(panel, grid().line(0).col(0).fill());
		
		panelContas = new Panel();
		panelContas.setLineBorderTitle("Configuração das Contas para Rateio");
		
		// Each CellConfig gives the header, the field read from BoletoRateioConta and the column
		// width.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();	
		columns.add(new CellConfig("Ord","ordem",40));	
		columns.add(new CellConfig("Titular","titular",200));
		columns.add(new CellConfig("Agencia","agencia",80));
		columns.add(new CellConfig("Conta","conta",80));
		columns.add(new CellConfig("%","percentual",70));
		columns.add(new CellConfig("Dias Cred","qtdDiasCredito",40));
		
		tableContas = new TableBase(columns,true) {
			
			// exibe o percentual com virgula no lugar do ponto decimal
			@Override
			public Object getValueAt(int row, int column) {
				
				// The column is found by header text, so renaming the "%" header turns off this
				// formatting.
				String colName = getColumnName(column);
				BoletoRateioConta parc = (BoletoRateioConta) getDados().get(row);
				
				if("%".equals(colName)) {
					
					// A null percentual shows an empty cell; 12.5 becomes "12.5" and then "12,5".
					// The dot is escaped because replaceAll takes a regex, where a bare "." would
					// replace every character.
					String str = "";
					if(parc!=null&&parc.getPercentual()!=null)
						str = parc.getPercentual().toString();
					str = str.replaceAll("\\.", ",");
					    
					return str;
				}
								
				return super.getValueAt(row, column);
			}

			// a coluna de percentual e tratada como texto
			@Override
			public Class<?> getColumnClass(int column) {
				// Declaring the column as String keeps the table from treating the comma text as a
				// number.
				String colName = getColumnName(column);

				if("%".equals(colName)) 
					return String.class;

				return super.getColumnClass(column);
			}
			
						
		};
		
		scroll = new Scroll(tableContas);
		scroll.setPreferredSize(650,160);

		btAdicionar = new Botao(this,"Adicionar", null,'A',
				      "cadastro.boleto.rateio.adicionar.conta");
		
		btEditar = new Botao(this, "Editar", null,'E',
				   "cadastro.boleto.rateio.editar.conta");
		
		btRemover = new Botao(this,"Remover", null,'R',
			    "cadastro.boleto.rateio.remover.conta");


		btAdicionar.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				adicionarConta();
			}
		});
		
		btEditar.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				editarConta();
			}
		});
		
		btRemover.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				removerConta();
			}
		});

		panelContas.add(scroll, grid().line(0).col(0).width(5));
		panelContas.add(btAdicionar, grid().line(1).col(0));
		panelContas.add(btEditar, grid().line(1).col(1));
		panelContas.add(btRemover, grid().line(1).col(2));
		
		panelCenter.add(panelContas, grid().line(1).col(0).expandAll());
	}
	
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		
		listarContas();
	}

	public void listarContas() {
		
		// Cleared first, so with no rateio loaded the table stays empty.
		tableContas.clear();
		
		if(br!=null){
			
			// The search example holds only the current rateio's id.
			BoletoRateioConta conta = new BoletoRateioConta();
			conta.setIdBoletoRateio(br.getIdBoletoRateio());
			
			try {
				tableContas.setDados(with().findByOthersFields(conta, Session.getUsuario()));
				
			} catch (RemoteException exce) {
				exce.printStackTrace();
				MessagesDialog.showException(this, exce);
			} catch (GenericException exce) {
				exce.printStackTrace();
				MessagesDialog.showException(this, exce);
			}
		}
	}

	protected void removerConta() {
		
		// The confirmation is asked even when no row is selected; the loop then does nothing.
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover",
				"Deseja realmente remover as contas selecionadas?"))
			return;

		ArrayList<BoletoRateioConta> array = tableContas.getSelectedItens();

		for(BoletoRateioConta obj : array){
			// Each delete has its own try, so one failure is reported and the loop goes on with
			// the remaining accounts.
			try {
				with().delete(obj, Session.getUsuario());
				
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}

		listarContas();
		
	}

	protected void editarConta() {
		// With no rateio loaded, or no single row selected, nothing happens and no message is
		// shown.
		if(br==null) return;

		BoletoRateioConta conta = 
			(BoletoRateioConta) tableContas.getOnlySelectedItem();
		
		if(conta==null)
			return;
		
		FrameCadastroBoletoRateioConta fc = new
		   FrameCadastroBoletoRateioConta(this, true, conta, br);
			
		new FrameConfig(this, fc);
		listarContas();
		
	}

	protected void adicionarConta() {
		if(br==null) return;
		
		// A null account is passed for a new entry, together with the current rateio.
		FrameCadastroBoletoRateioConta fc = new
		  FrameCadastroBoletoRateioConta(this, true, null, br);
		
		new FrameConfig(this, fc);
		listarContas();
	}

	public void consultar() {
		GuiSecurity.show(this, new FrameConsultaBoletoRateio(this, true));
	}



}
