/*
 * Lets the user choose a receiving method and bank instructions, then creates boletos for a given
 * list of transactions, either one per transaction or one per group. Choosing a method in the
 * lookup reloads the instruction table from that method's linked instructions, and the Add and
 * Remove buttons edit the table by hand. The Generate button, or Ctrl+O, checks that a method is
 * chosen and then runs the creation calls on BoletoManager inside a Loader. The boletos it creates
 * are collected in boletosGerados and handed to the optional listener when the Loader finishes.
 */
package financeiro.gui.cadastros;

import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaInstrucaoBancaria;
import financeiro.gui.lov.MetodoRecebimentoLov;
import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.InstrucaoBancaria;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.Transacao;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "gerar.boletos")
public class FrameGerarBoletos extends AbstractFrameCadastro {

	/**
	 * The transactions to bill. They are set by the first two constructors or by setTransacoes,
	 * and generation reads them without checking for null.
	 */
	ArrayList<Transacao> transacoes;
	BoletoManager manager;
	/**
	 * Collects every boleto created by this frame. It is never cleared, so a second run adds to
	 * the results of the first.
	 */
	ArrayList<Boleto> boletosGerados = new ArrayList<Boleto>();
	GenericListener telaFinanceiro;
	/**
	 * Text placed in front of the count message at the end. It defaults to empty, so only the
	 * count is shown.
	 */
	String msgTermino = "";

	public FrameGerarBoletos(Window w, boolean modal,
			ArrayList<Transacao> transacoesGerarBoletos, GenericListener telaFinanceiro) {
		super(w, modal);
		this.transacoes = transacoesGerarBoletos;
		this.telaFinanceiro = telaFinanceiro;
	}

	public FrameGerarBoletos(Window w, boolean modal,
			ArrayList<Transacao> transacoesGerarBoletos,
			GenericListener telaFinanceiro,
			String msgTermino) {

		this(w, modal, transacoesGerarBoletos,telaFinanceiro);
		this.msgTermino = msgTermino;
	}

	/**
	 * Leaves the transactions and the listener unset, so setTransacoes has to be called before
	 * generating.
	 */
	public FrameGerarBoletos(Window f, boolean modal) {
		super(f, modal);
	}

	public void initComponents() {
		initTelaInfo("Geração de Boletos", "Informe os dados da conta...", "");

		// Its initial state comes from the profile config at the end of this method.
		cbAgruparBoletosMesmoPagador = new Check("Agrupar boletos de transações de um mesmo Pagador e Vencimento."); 

		lbMetodoRecebimento = new JLabel();
		lbMetodoRecebimento.setText("Método de Recebimento: ");

		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(lbMetodoRecebimento, label().pos(0, 0));
		panelCenter.add(getLovMetodoRecebimento(), grid().pos(0, 1).west().fill());
		panelCenter.add(getPanelTable(), grid().pos(1, 0).west().width(2).expandAll());
		panelCenter.add(getCbxConsiderarSelecionadas(), grid().pos(2, 0).west().width(2).fill());
		panelCenter.add(cbAgruparBoletosMesmoPagador, grid().pos(3, 0).west().width(2).fill());

		panelSouth.removeAll();
		panelSouth.add(getBtGerarBoletos());

		panelNorth.setVisible(false);
		try {
			// If the factory throws, the error is only printed and manager keeps whatever value it
			// had before.
			manager = FacadeFactoryLocal.newInstance(BoletoManager.class);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// The grouping box is checked when the config flag equals 1 and unchecked for any other
		// value. If there is no config, the box keeps its default state.
		if (FinanceiroPerfil.getConfig() != null){
			if (Validate.eq(FinanceiroPerfil.getConfig().getAgruparBoletosMesmoPagadorPorPadrao(), 1))
				this.cbAgruparBoletosMesmoPagador.setSelected(true);
			else 
				this.cbAgruparBoletosMesmoPagador.setSelected(false);
		}
	}

	protected JLabel getLbMetodoRecebimento() {
		return lbMetodoRecebimento;
	}

	private JLabel lbMetodoRecebimento;
	private MetodoRecebimentoLov lovMetodoRecebimento;
	private JScrollPane jspInstrucoes;
	private TableBase tbInstrucoes;
	private JCheckBox cbxConsiderarSelecionadas;
	private Check cbAgruparBoletosMesmoPagador;
	private Panel panelTable;
	private Panel panelButtons;
	private JButton btAdicionar;
	private JButton btRemover;

	private Botao btGerarBoletos;

	public MetodoRecebimentoLov getLovMetodoRecebimento() {
		if (lovMetodoRecebimento == null) {
			// Overrides the selection event so that each new choice, including a cleared one,
			// resets the instruction table for that method.
			lovMetodoRecebimento = new MetodoRecebimentoLov() {
				@Override
				public void eventSelection(Object objeto) {
					super.eventSelection(objeto);
					validaConsiderarSomenteInstrucoesSelecionadas((MetodoRecebimento) objeto);
				}
			};
			lovMetodoRecebimento.setStatus("ATIVO");
			lovMetodoRecebimento.setPreferredSize(380);
		}
		return lovMetodoRecebimento;
	}

	/**
	 * Always clears the table and unchecks the box first. A null method, a method whose flag is
	 * not 1, or a failed query therefore leaves both empty. Only a flag of 1 loads the
	 * instructions linked through tb_metodo_recebimento_instrucao and checks the box again.
	 */
	protected void validaConsiderarSomenteInstrucoesSelecionadas(MetodoRecebimento mr) {
		tbInstrucoes.clear();
		this.cbxConsiderarSelecionadas.setSelected(false);
		if (mr != null && Validate.eq(mr.getConsiderarSomenteInstrucoesSelecionadas(), 1)) {

			// The method's id is joined straight into the SQL condition. For example, id 12 gives
			// "... where mri.id_metodo_recebimento = 12".
			String where = " id_instrucao_bancaria in (select mri.id_instrucao_bancaria from tb_metodo_recebimento_instrucao mri where mri.id_metodo_recebimento = "
					+ mr.getIdMetodoRecebimento() + ") ";
			try {
				ArrayList<InstrucaoBancaria> instrucoes = with().findByOthersFields(new InstrucaoBancaria(),
						Session.getUsuario(), where, null, null);
				tbInstrucoes.setDados(instrucoes);
				this.cbxConsiderarSelecionadas.setSelected(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}

		}
	}

	protected JScrollPane getJspInstrucoes() {
		if (jspInstrucoes == null) {
			jspInstrucoes = new JScrollPane();
			jspInstrucoes.setViewportView(getTbInstrucoes());
			jspInstrucoes.setPreferredSize(new Dimension(380, 120));
		}
		return jspInstrucoes;
	}

	protected TableBase getTbInstrucoes() {
		if (tbInstrucoes == null) {
			// One column, headed by the description property of each InstrucaoBancaria row.
			tbInstrucoes = new TableBase(new TableModelBase(new String[] { "Instrução Bancária" }, new String[] { "descricao" }),
					new Integer[] {}, new Integer[] {}, true);
		}
		return tbInstrucoes;
	}

	protected JCheckBox getCbxConsiderarSelecionadas() {
		if (cbxConsiderarSelecionadas == null) {
			cbxConsiderarSelecionadas = new JCheckBox();
			cbxConsiderarSelecionadas.setText("Considerar somente instruções selecionadas");
		}
		return cbxConsiderarSelecionadas;
	}

	protected JPanel getPanelTable() {
		if (panelTable == null) {
			panelTable = Panel.withLineBorderTitle("Instruções Bancárias");
			panelTable.setLayout(new BorderLayout());
			panelTable.add(getJspInstrucoes(), BorderLayout.CENTER);
			panelTable.add(getPanelButtons(), BorderLayout.SOUTH);
		}
		return panelTable;
	}

	protected JPanel getPanelButtons() {
		if (panelButtons == null) {
			panelButtons = new Panel();
			panelButtons.setLayout(new FlowLayout());
			panelButtons.add(getBtAdicionar(), null);
			panelButtons.add(getBtRemover(), null);
		}
		return panelButtons;
	}

	private JButton getBtAdicionar() {
		if (btAdicionar == null) {
			btAdicionar = new JButton(new AbstractAction("Adicionar") {
				public void actionPerformed(ActionEvent e) {
					adicionarInstrucao();
				}
			});
		}
		return btAdicionar;
	}

	private JButton getBtRemover() {
		if (btRemover == null) {
			btRemover = new JButton(new AbstractAction("Remover") {
				public void actionPerformed(ActionEvent e) {
					removerInstrucao();
				}
			});
		}
		return btRemover;
	}

	private Botao getBtGerarBoletos() {
		if (btGerarBoletos == null) {
			btGerarBoletos = new Botao(this, "Gerar Boletos", null, 'S', null);
			btGerarBoletos.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (validaCampos())
						gerarBoletos();
				}
			});

			// Atalho Ctrl+O dispara a geração dos boletos
			btGerarBoletos.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).clear();
			// The map is cleared first, so Ctrl+O becomes the only key binding this button has in
			// the focused window.
			btGerarBoletos.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK),
					"gerar.boletos");

			btGerarBoletos.getActionMap().put("gerar.boletos", new AbstractAction("gerar.boletos") {
				public void actionPerformed(ActionEvent evt) {
					// Goes through doClick so that the shortcut runs the same validaCampos check
					// as a mouse click.
					if (isEnabled() && isVisible()) {
						btGerarBoletos.doClick();
					}
				}
			});
			btGerarBoletos.updateUI();
		}
		return btGerarBoletos;
	}

	protected void adicionarInstrucao() {
		// Passes this frame as the result listener. The chosen instructions come back through
		// resultConsulta.
		FrameConsultaInstrucaoBancaria fc = new FrameConsultaInstrucaoBancaria(this, true, this);
		fc.setModal(true);
		fc.setMultipleSelection(true);
		GuiSecurity.show(this, fc);
	}

	protected void removerInstrucao() {
		getTbInstrucoes().removeSelectedItens();
		// The box ends up checked exactly when rows remain. Removing the last row unchecks it.
		this.getCbxConsiderarSelecionadas().setSelected(this.getTbInstrucoes().getDados().size() > 0);
	}

	public void refreshCampos() {
	}

	protected void sobreEsteRegistro() {
	}

	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Accepts only an ArrayList result, and anything else is ignored. Each item is cast to
	 * InstrucaoBancaria and added only if no row with the same id is already in the table. For
	 * example, if rows 3 and 5 are present and ids 5 and 8 arrive, only 8 is added.
	 */
	public void resultConsulta(Object obj) {
		if (obj instanceof ArrayList<?>) {
			for (Object objeto : (ArrayList<?>) obj) {
				ArrayList<InstrucaoBancaria> tabela = getTbInstrucoes().getDados();
				InstrucaoBancaria in = (InstrucaoBancaria) objeto;
				boolean adicionar = true;
				for (InstrucaoBancaria instrucaoBancaria : tabela) {
					if (in.getIdInstrucaoBancaria().equals(instrucaoBancaria.getIdInstrucaoBancaria())) {
						adicionar = false;
						break;
					}
				}
				if (adicionar) {
					getTbInstrucoes().addObjeto(objeto);
				}
			}
		}
	}

	protected boolean validaCampos() {
		// Generation is allowed only once a receiving method is chosen. The instruction table may
		// be empty.
		if (getLovMetodoRecebimento().getObject() == null) {
			MessagesDialog.informMessage(this, "Favor informar um Método de Recebimento!");
			getLovMetodoRecebimento().requestFocusComponent();
			return false;
		}
		return true;
	}

	// Agrupa as transações por pagador (ou responsável) e data de vencimento
	public static ArrayList<AuxBoleto> agruparBoletos(ArrayList<Transacao> transacoes,boolean agruparSomentePagadorPrincipal){
		// Groups come out in the order of their first transaction, and inside each group the
		// transactions keep their input order.
		ArrayList<AuxBoleto> boletosAgrupados = new ArrayList<AuxBoleto>(0);
		// The due date is reduced to day, month and year. Two transactions due on the same day at
		// different times therefore give the same key string.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		for (Transacao transacao : transacoes) {
			// The responsible party takes precedence over the payer. A transaction with
			// responsible 7 and payer 9 is grouped under 7, and one with no responsible and payer
			// 9 is grouped under 9.
			Integer idPagador = transacao.getIdResponsavel() != null ? transacao.getIdResponsavel() : transacao.getIdPagador();
			String data = sdf.format(transacao.getDataVencimento());
			AuxBoleto aux = new AuxBoleto(data, idPagador);
			if (agruparSomentePagadorPrincipal){
				aux.setIdPagadorPrincipal(transacao.getIdPagador());
			}
			// List.indexOf matches through AuxBoleto.equals. An equal group already in the list is
			// reused, and otherwise the new one is added.
			int index = boletosAgrupados.indexOf(aux);
			if (index >= 0){
				aux = boletosAgrupados.get(index);
			}else {
				boletosAgrupados.add(aux);
			}
			aux.getTransacoes().add(transacao);
		}

		return boletosAgrupados;
	}



	@SuppressWarnings("unchecked")
	protected void gerarBoletos() {

		ArrayList array = new ArrayList();
		array.add("");
		Loader loader = new Loader(this, array) {

			Integer contBoletos = 0;

			public void executaAtividade(Object obj) throws GuiException {

				try {

					// Read once for each run. When the config flag equals 1, the main payer is
					// also set on each grouping key.
					boolean agruparSomentePagadorPrincipal = false;
					if (FinanceiroPerfil.getConfig() != null){
						if (Validate.eq(FinanceiroPerfil.getConfig().getAgruparBoletosSepararPagadorPrincipal(), 1))
							agruparSomentePagadorPrincipal = true;
					}

					if (cbAgruparBoletosMesmoPagador.isSelected()){
						getLoader().getProgressBar().setString("Agrupando boletos...");
						ArrayList<AuxBoleto> boletosAgrupados = agruparBoletos(transacoes,agruparSomentePagadorPrincipal);
						getLoader().getProgressBar().setMaximum(boletosAgrupados.size());

						for (AuxBoleto auxBoleto : boletosAgrupados) {
							// One call per group, with the group's transactions, the current table
							// rows, the chosen method and the box state. The transactions come
							// from the field as it was when the run started.
							Boleto novo = manager.criarBoleto2(null, auxBoleto.getTransacoes(), getTbInstrucoes().getDados(),
									lovMetodoRecebimento.getObject(), 
									getCbxConsiderarSelecionadas().isSelected(), 
									Session.getUsuario(),true);

							if (novo != null) {
								boletosGerados.add(novo);
								// In this branch the counter advances only when a boleto is
								// returned. A null result leaves the progress bar value where it
								// was.
								contBoletos++;
							}
							getLoader().getProgressBar().setValue(contBoletos);
							getLoader().getProgressBar().setString("Gerando "+contBoletos + " de "+boletosAgrupados.size() + " boletos.");
						}

					} else {
						getLoader().getProgressBar().setMaximum(transacoes.size());

						// One call per transaction. Here the counter below advances for every
						// transaction, whether or not a boleto is returned.
						for (Transacao trx : transacoes) {
							Boleto boleto = manager.criarBoleto(trx, getTbInstrucoes().getDados(), lovMetodoRecebimento.getObject(),
									getCbxConsiderarSelecionadas().isSelected(), Session.getUsuario());
							if (boleto != null) {
								boletosGerados.add(boleto);
							}
							contBoletos++;
							getLoader().getProgressBar().setValue(contBoletos);
							getLoader().getProgressBar().setString("Gerando "+contBoletos + " de "+transacoes.size() + " boletos.");
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FrameGerarBoletos.this, "Erro de comunicação com o servidor.");
				} catch (GenericException e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(FrameGerarBoletos.this, e.getMessage());
				}

			}

			public void finish() {
				if (telaFinanceiro != null) {
					// Receives the whole accumulated list, including boletos from any earlier run
					// on this frame.
					telaFinanceiro.update(boletosGerados);
				}

				actionVoltar(null);
			}
			public String getMessagesTermino(){
				// The count text is appended to msgTermino. With an empty prefix and 3 boletos the
				// result is "Foram gerados 3 boletos!", and with none it is "Nenhum boleto
				// gerado!".
				String msg =msgTermino;

				if (getBoletosGerados().size() == 0){
					msg += "Nenhum boleto gerado!";
				}else if (getBoletosGerados().size() == 1){
					msg +="Foi gerado 1 boleto!";
				}else if (getBoletosGerados().size() > 1){
					msg +="Foram gerados " + getBoletosGerados().size() +" boletos!";
				}
				return msg;
			}
		};

		loader.execute();
	}

	public ArrayList<Transacao> getTransacoes() {
		return transacoes;
	}

	public void setTransacoes(ArrayList<Transacao> transacoes) {
		this.transacoes = transacoes;
	}

	public BoletoManager getManager() {
		return manager;
	}

	public void setManager(BoletoManager manager) {
		this.manager = manager;
	}

	public ArrayList<Boleto> getBoletosGerados() {
		return boletosGerados;
	}

	/**
	 * Replacing the list also changes what finish passes to the listener and what the end message
	 * counts.
	 */
	public void setBoletosGerados(ArrayList<Boleto> boletosGerados) {
		this.boletosGerados = boletosGerados;
	}

	public GenericListener getTelaFinanceiro() {
		return telaFinanceiro;
	}

	public void setTelaFinanceiro(GenericListener telaFinanceiro) {
		this.telaFinanceiro = telaFinanceiro;
	}

	public String getMsgTermino() {
		return msgTermino;
	}

	public void setMsgTermino(String msgTermino) {
		this.msgTermino = msgTermino;
	}

	/**
	 * Exposes the grouping box, whose state decides which generation branch runs.
	 */
	public Check getCbAgruparBoletosMesmoPagador() {
		return cbAgruparBoletosMesmoPagador;
	}

}
