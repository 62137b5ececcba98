/*
 * Shows a Swing screen that lists payers with boleto data, filtered by a due-date range and a name
 * prefix, and acts on the rows the user selects. listar fills the table from
 * BoletoManager.findBoletos, and each change of selection re-sums the Total field from the
 * selected rows. The Gerar Boletos action runs a Loader over the selection that gathers each
 * payer's transactions into the transacoes field, hands that list to FrameGerarBoletos and then
 * reloads the table. The Visualizar Boletos action gathers open boletos into the boletos field and
 * shows them with classGerarBoleto when the loader finishes, while a double-click or Visualizar
 * Financeiro opens the payer's financial screen for a single selected row.
 */
package financeiro.gui.cadastros;

import base.Application;
import base.beansutils.FinanceiroUtil;
import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.boleto.BoletoGeral;
import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoFinanceiro;
import financeiro.persistencia.tables.Transacao;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM", value="cadastro.gerar.boletos.geral")
public class FrameGerarBoletosGeral extends AbstractFrameCadastro implements GenericListener {
	
	/**
	 * Payer financial screen, created on the first call to financeiroAluno and reused on every
	 * later call, so it keeps whatever state it had.
	 */
	protected FrameCadastroFinanceiroPagador fcfa;

	public FrameGerarBoletosGeral(Window owner, boolean modal) {
		super(owner, modal);
		setPreferredSize(new Dimension(980, 670));
	}
	
	@Override
	public void onInit(){
		// Managers are set up before the components are built.
		initManagers();
		initComponents();
	}
	
	public void initComponents() {
		jLabel4 = new JLabel();
		tfInicio = new SQLData();
		jLabel5 = new JLabel();
		tfFim = new SQLData();
		jLabel6 = new JLabel();
		tfNome = new JTextField();
		btListar = new JButton();
		jScrollPane1 = new JScrollPane();
		tfTotal = new DoubleTextField();
		// A double-click on a row opens the selected payer's financial screen, and every selection
		// change recomputes the Total field.
		table = getTable();
		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				financeiroAluno();
			}
		});
		IChangeSelection ic = new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				calculaTotalSelecionados();
			}
		};
		table.addItemChangeSelection(ic);
		// Multiple-interval selection lets several payers be summed, and have boletos generated or
		// viewed, in one action.
		table.setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
        // Grid layout: row 1 holds the date range, row 2 holds the name filter and Listar, row 6
        // holds the table and row 7 holds the total; rows 3 to 5 hold nothing.
        panelCenter.setLayout(new GridBagLayout());

        jLabel4.setText("Vencimentos de:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        panelCenter.add(jLabel4, gridBagConstraints);

        tfInicio.setPreferredSize(new Dimension(120, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;gridBagConstraints.gridy = 1;
        panelCenter.add(tfInicio, gridBagConstraints);

        jLabel5.setText("Até:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        panelCenter.add(jLabel5, gridBagConstraints);

        tfFim.setPreferredSize(new Dimension(120, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCenter.add(tfFim, gridBagConstraints);

        jLabel6.setText("Nome:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        panelCenter.add(jLabel6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelCenter.add(tfNome, gridBagConstraints);

        btListar.setText("Listar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panelCenter.add(btListar, gridBagConstraints);
        btListar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	listar();
            }
        });

        jScrollPane1.setPreferredSize(new Dimension(100, 100));
        jScrollPane1.setViewportView(table);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only the table's scroll pane has non-zero weights, so it takes all the extra space when
        // the window is resized.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        panelCenter.add(jScrollPane1, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 4);
        panelCenter.add(new JLabel("Total:"), gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelCenter.add(tfTotal, gridBagConstraints);
        
        // The total is computed, never typed, so the field is read-only and keeps a white
        // background.
        tfTotal.setEditable(false);
        tfTotal.setBackground(Color.WHITE);

        // The inherited insert, edit, delete, save and cancel buttons are hidden because this
        // screen does not edit records.
        btInsert.setVisible(false);
        btEditar.setVisible(false);
        btApagar.setVisible(false);
        btSalvar.setVisible(false);
        btCancel.setVisible(false);
        
        // btVoltar is removed here and added back at the end, so it sits after the three new
        // buttons in the south panel.
        panelSouth.remove(btVoltar);
        
        Botao btGerar = new Botao(this, "Gerar Boletos", null, 'G', "gerar.boletos.geral");
        panelSouth.add(btGerar);
        btGerar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	gerarBoletos();
            }
        });
        
        Botao btFinanceiro = new Botao(this, "Visualizar Financeiro", null, 'F', "visualizar.financeiro.pagador");
        panelSouth.add(btFinanceiro);
        btFinanceiro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	financeiroAluno();
            }
        });
        
        Botao btVisualizar = new Botao(this, "Visualizar Boletos", null, 'B', "visualizar.boletos.geral");
        panelSouth.add(btVisualizar);
        btVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	visualizarBoleto();
            }
        });
        
        panelSouth.add(btVoltar);
	}

	/**
	 * Column titles are paired by position with the property names read from each row object, so
	 * ID shows idPagador, Total shows valor, and so on.
	 */
	public TableBase getTable() {
		return new TableBase(new TableModelBase(
				new String[] {"ID","Nome","Nr. Parcelas","Possui Bol.", "Total"}, 
				new String[] {"idPagador","nome","nrParcelas","possuiBoleto","valor"}
				), 
				new Integer[] {
			20,200,100,100,60,30,30,50,100,50
		}, new Integer[]{}, true);
	}
	
	/**
	 * The total is reset to zero first, so it reads 0 whenever no row is selected.
	 */
	protected void calculaTotalSelecionados() {
		tfTotal.setValue(0D);
		// Every selected row is read as a BoletoFinanceiro and its valor is added with
		// FinanceiroUtil.soma at scale 2; for example, rows of 10.50 and 4.25 give 14.75.
		if(!table.getSelectedItens().isEmpty()){
			ArrayList<BoletoFinanceiro> boletos = table.getSelectedItens();
			double total = 0D;
			for (BoletoFinanceiro bf : boletos) {
				total = FinanceiroUtil.soma( total, bf.getValor(), 2 );
			}
			tfTotal.setValue(total);
		}
	}
	
	/**
	 * The table is cleared before the query, so a failed query leaves it empty; errors are
	 * printed and shown to the user.
	 */
	public void listar(){
		table.clear();
		BoletoManager tm;
		try {
			// A trailing % is appended, so typing Ana sends Ana% and an empty field sends just %.
			String nome = tfNome.getText()+"%";
			Date dataInicio = tfInicio.getValue(); 
			Date dataFim = tfFim.getValue();
			tm = FacadeFactoryLocal.newInstance(BoletoManager.class);
			// The rows returned here are the objects that later methods cast to BoletoFinanceiro.
			table.setDados(tm.findBoletos(nome, dataInicio, dataFim, Session.getUsuario()));
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	public void financeiroAluno(){
		// Acts only when getOnlySelectedItem returns a row. The Perfil carries just the payer id
		// and name, to preset the payer field of the financial screen.
		if(table.getOnlySelectedItem() != null){
			BoletoFinanceiro bf = (BoletoFinanceiro)table.getOnlySelectedItem();
			if(fcfa == null){
				fcfa = new FrameCadastroFinanceiroPagador(Application.getFramePrincipal(), false);
			}
			Perfil p = new Perfil();
			p.setIdPerfil(bf.getIdPagador());
			p.setNome(bf.getNome());
			fcfa.getLovPagador().setObject(p);
			GuiSecurity.show(Application.getFramePrincipal(), fcfa);
		}
	}
	
	public void clear() {
	}

	public void gerarBoletos(){
		// Does nothing when no row is selected.
		if(table.getSelectedItens().size() < 1){
			return;
		}
		// A new list for each run, filled by the loader below and then passed to
		// FrameGerarBoletos.
		transacoes = new ArrayList<Transacao>();
		Loader loader = new Loader(this, table.getSelectedItens()) {
			@Override
			public String getStringItem(Object obj, int index) {
				BoletoFinanceiro bf = (BoletoFinanceiro) obj;
				if (bf != null) {
					return "Carregando transações... "
							+ (index) + " de " + getDados().size()
							+ " ("+bf.getNome()+")";
				}
				return "";
			}

			public String getMessagesTermino() {
				return null;
			}

			@Override
			public void executaAtividade(Object obj)
					throws GuiException {
				BoletoFinanceiro bf = (BoletoFinanceiro) obj;
				if (bf != null) {
					// The Transacao serves as a search example holding only the payer id and type,
					// and the dates filter on the data_vencimento column.
					Transacao t = new Transacao();
					t.setIdPagador(bf.getIdPagador());
					t.setTipoPagador(bf.getTipoPagador());
					try {
						ArrayList trans = with()
								.findByOthersFieldsDatas(
										t,
										tfInicio.getValue(),
										tfFim.getValue(),
										" data_vencimento ",
										Session.getUsuario());
						// If one payer's query fails, that payer adds nothing and the user gets an
						// error message naming them.
						transacoes.addAll(trans);
					} catch (RemoteException e) {
						e.printStackTrace();
						MessagesDialog.errorMessage(FrameGerarBoletosGeral.this, "Erro ao carregar transações de " + bf.getNome() + ": " + e.getMessage());
					} catch (GenericException e) {
						e.printStackTrace();
						MessagesDialog.errorMessage(FrameGerarBoletosGeral.this, "Erro ao carregar transações de " + bf.getNome() + ": " + e.getMessage());
					}
				}
			}
		};
		// After the generation frame is shown, listar reloads the table so the Possui Bol. column
		// reflects any new boletos.
		loader.execute();
		GuiSecurity.show(this, new FrameGerarBoletos(
				this, true, transacoes, this));
		listar();
	}
	
	/**
	 * Não implementados
	 */
	public void adicionarEntidades() {}
	
	public void removerEntidade() { }
	
	public void removerBoleto(){
	}
	
	/**
	 * Collects open boletos across the selected payers. visualizarBoleto replaces it with a new
	 * list on each run.
	 */
	protected ArrayList<Boleto> boletos = new ArrayList<Boleto>(0);
	
	public void visualizarBoleto() {
		boletos = new ArrayList<Boleto>();
		Loader loader = new Loader(this, table.getSelectedItens()) {
			@Override
			public String getStringItem(Object obj, int index) {
				BoletoFinanceiro bf = (BoletoFinanceiro) obj;
				if (bf != null) {
					return "Carregando boletos... "
							+ (index) + " de " + getDados().size()
							+ " ("+bf.getNome()+")";
				}
				return "";
			}

			public String getMessagesTermino() {
				return null;
			}
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				BoletoFinanceiro bf = (BoletoFinanceiro)obj;
				// Rows without a payer id are skipped.
				if(bf != null && bf.getIdPagador() != null){
					Transacao t = new Transacao();
					t.setIdPagador(bf.getIdPagador());
					t.setTipoPagador(bf.getTipoPagador());
					try {
						ArrayList< Transacao > transacoes = with().findByOthersFieldsDatas(
								t,tfInicio.getValue(),tfFim.getValue()," data_vencimento ",
								Session.getUsuario()
						);
						
						// Open boletos for that payer's transactions in the date range are added
						// to the shared list; the second argument is passed as null.
						ArrayList<Boleto> abertosPorTransacao = with(BoletoManager.class)
								.findBoletosAbertosPorTransacao(
										transacoes, null, Session.getUsuario() );

						boletos.addAll( abertosPorTransacao );
					} catch (RemoteException e1) {
						// Errors here are only printed, so a payer whose lookup fails is just left
						// out of the viewer.
						e1.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void finish() {
				// Runs once the loader has finished and shows everything collected in boletos,
				// using the configured boleto class.
				FrameCadastroFinanceiroPagador.visualizaBoletos(
						FrameGerarBoletosGeral.this, boletos, getClassGerarBoleto());
			}
		};
		loader.execute();
	}
	
	/**
	 * Shows a list the caller supplies, without querying anything.
	 */
	public void visualizarBoletos(ArrayList<Boleto> boletos){
		FrameCadastroFinanceiroPagador.visualizaBoletos(
				this, boletos, getClassGerarBoleto());
	}

	protected JButton btListar;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JScrollPane jScrollPane1;
    protected TableBase table;
    protected SQLData tfFim;
    protected SQLData tfInicio;
    protected JTextField tfNome;
    protected DoubleTextField tfTotal;

	protected void visualizarFinanceiroTransacaoItem(){
	}
	
	public void update(Object obj) { }
    
	/**
	 * Null unless setClassGerarBoleto was called. It is passed through to
	 * FrameCadastroFinanceiroPagador.visualizaBoletos.
	 */
	public Class<? extends BoletoGeral> getClassGerarBoleto() {
		return classGerarBoleto;
	}

	public void setClassGerarBoleto(Class<? extends BoletoGeral> classGerarBoleto) {
		this.classGerarBoleto = classGerarBoleto;
	}

	private Class<? extends BoletoGeral> classGerarBoleto = null;
	
	/**
	 * @param obj - É o proprio objeto se iniciar a classe com um objeto
	 * @return - Este método retorna um Objeto com valores para ser passado no construtor
	 * deste cadastro. Retorna null quando nao é passado nenhum valor.
	 */
	public Object populaObjeto(Object obj) {
		return null;
	}

	public void resultConsulta(Object obj) {
		
	}

	public void refreshCampos() {
	}
	
	/**
	 * Shared between gerarBoletos and its loader: the loader adds to it and FrameGerarBoletos
	 * receives the same list.
	 */
	private ArrayList<Transacao> transacoes;
}
