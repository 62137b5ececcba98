/*
 * Shows one AcordoFinanceiro in a read-only window with three tabs: its amounts and details, and
 * two tables of Transacao rows linked to the agreement through two different id fields. The
 * constructor stores the agreement, and refreshCampos copies its values into disabled fields and
 * queries both tables. The only write is alterarUsuarioAcordo, which updates the agreement's user
 * and then calls refreshCampos again. getParametrosRelatorio turns the agreement id and the rows
 * of the second table into report parameters for the two emit actions. The static view actions run
 * the same reports from parameters the caller supplies.
 */
package financeiro.gui.cadastros;

import base.beansutils.ValorExtenso;
import base.docs.IFiltroDocumento;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.FrameSobreEsteRegistro;
import base.gui.cadastros.docs.IFrameDocumento;
import base.gui.components.lov.UsuarioLov;
import base.gui.consultas.permissoes.FrameConsultaUsuario;
import base.gui.reports.ReportGen;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.lov.EmpresaCobrancaLov;
import financeiro.gui.lov.TipoAcordoFinanceiroLov;
import financeiro.gui.menu.MenuConsultaAcordoFinanceiro;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.Transacao;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.DateCellEditor;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.components.text.TextArea;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;

import swa.persistency.exceptions.GenericException;

/**
 * Form-level Permissao key for this frame. Through IFrameParametros it supplies report parameters,
 * and through IFrameDocumento it supplies the menu, type key and filter object for attached
 * documents.
 */
@Permissao(type = "FORM", value = "visualizar.acordo.financeiro")
public class FrameCadastroVisualizarAcordoFinanceiro extends AbstractFrameCadastro implements IFrameParametros, IFrameDocumento {

	/**
	 * The agreement on display. It is set once in the constructor, and alterarUsuarioAcordo
	 * changes it in place. Every method that reads it (refreshCampos, getParametrosRelatorio)
	 * returns early or yields an empty result when it is null, except getIdsForDocumento.
	 */
	private AcordoFinanceiro acordo;

	private SQLData dcDataAcordo;
	private MoneyTextField tfTotalValorOriginal;
	private MoneyTextField tfValorConverios;
	private MoneyTextField tfEncargosCalculados;
	private MoneyTextField tfDescontoCalculados;
	private MoneyTextField tfAcrescimoDesconto;
	private MoneyTextField tfAcrescimoEncargo;
	private MoneyTextField tfValorFinalAcordo;
	private MoneyTextField tfValorFinalCalculado;
	private MoneyTextField tfPercentualHonorario;
	private MoneyTextField tfValorHonorarioTotal;
	private MoneyTextField tfValorProtesto;
	private MoneyTextField tfSubTotal;
	private MoneyTextField tfJurosAplicados;
	private MoneyTextField tfValorParcelado;
	private IntTextField tfNrParcelas;
	private IntTextField tfNrParcelasCartao;
	private TextArea tfMotivo;
	private TipoAcordoFinanceiroLov tfIdTipoAcordo;

	private MoneyTextField tfValorEntrada;
	private SQLData dcDataEntrada;

	private TableBase tbParcelasAcordadas;
	/**
	 * Holds the Transacao rows whose idAcordoFinanceiro is this agreement. getParametrosRelatorio
	 * reads its current rows to build P_PARCELAS, so the text reflects the last successful
	 * refreshCampos.
	 */
	protected TableBase tbParcelasNovas;
	private Panel panel;
	private Panel panelMotivo;
	private UsuarioLov tfUsuarioAcordo;
	private Botao btAlterarUsuario;
	private EmpresaCobrancaLov tfEmpresaCobranca;

	/**
	 * Opens the frame for one agreement in view mode. tfMotivo and the two LOVs are created only
	 * in initComponents, yet they are dereferenced here, so the components must already exist once
	 * super returns. refreshCampos then fills them.
	 */
	public FrameCadastroVisualizarAcordoFinanceiro(Window owner, boolean modal, AcordoFinanceiro acordo) {
		super(owner, modal);

		this.acordo = acordo;

		refreshCampos();

		// The inherited state is set to INSERT before changeState(false) runs. The motivo, tipo
		// and empresa fields are then disabled one by one.
		estado = INSERT;

		changeState(false);

		tfMotivo.setState(false);

		tfIdTipoAcordo.setState(false);

		// Hides the registration button of the tipo LOV so the type can only be shown, not created
		// from here.
		tfIdTipoAcordo.getBtCadastro().setVisible(false);
		tfEmpresaCobranca.setState(false);

	}

	/**
	 * Builds every component. Most values go into one GridBagLayout panel: columns 0 and 1 hold
	 * the left label/field pairs, and columns 2 and 3 hold the right pairs on rows 0 to 10. Row 11
	 * is the user, row 12 is the change-user button, and row 13 is the motivo block. All amount
	 * fields are non-editable and disabled, so the values come only from refreshCampos.
	 */
	public void initComponents() {

		setTitle("Dados do Acordo");
		setOutputMessage("Informe os Dados do Acordo",null,INFORMATION);

		JTabbedPane tab = new JTabbedPane();

		// PANEL
		panel = new Panel();
		panel.setLayout(new GridBagLayout());
		panel.setText("Dados do Acordo");

		panel.add(new Label("Data do Acordo:"), grid().line(0).col(0).east());
		dcDataAcordo = new SQLData();
		dcDataAcordo.setPreferredSize(new Dimension(130, 21));
		panel.add(dcDataAcordo, grid().line(0).col(1).west());
		dcDataAcordo.setState(false);

		// LINHA 1
		panel.add(new JLabel("Total do Valor Original: (+)"), grid().line(1).col(0).east());
		tfTotalValorOriginal = new MoneyTextField();
		tfTotalValorOriginal.setPreferredSize(new java.awt.Dimension(130, 21));
		tfTotalValorOriginal.setEditable(false);
		tfTotalValorOriginal.setEnabled(false);
		panel.add(tfTotalValorOriginal, grid().line(1).col(1).west().fill());

		// LINHA 2
		panel.add(new JLabel("Valor Convênio: (-)"), grid().line(2).col(0).east());
		tfValorConverios = new MoneyTextField();
		tfValorConverios.setPreferredSize(new java.awt.Dimension(130, 21));
		tfValorConverios.setEditable(false);
		tfValorConverios.setEnabled(false);
		panel.add(tfValorConverios, grid().line(2).col(1).fill());

		// LINHA 3
		panel.add(new JLabel("Encargos Calculados: (+)"), label().line(3).col(0));
		tfEncargosCalculados = new MoneyTextField();
		tfEncargosCalculados.setPreferredSize(new java.awt.Dimension(130, 21));
		tfEncargosCalculados.setEditable(false);
		tfEncargosCalculados.setEnabled(false);
		panel.add(tfEncargosCalculados, grid().line(3).col(1).west());

		panel.add(new JLabel("Descontos Calculados: (-)"), label().line(4).col(0));
		tfDescontoCalculados = new MoneyTextField();
		tfDescontoCalculados.setPreferredSize(new java.awt.Dimension(130, 21));
		tfDescontoCalculados.setEditable(false);
		tfDescontoCalculados.setEnabled(false);
		panel.add(tfDescontoCalculados, grid().line(4).col(1).west());

		JLabel label = new JLabel("Valor a Pagar Calculado: (=)");
		label.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(label, label().line(5).col(0));
		tfValorFinalCalculado = new MoneyTextField();
		tfValorFinalCalculado.setPreferredSize(new java.awt.Dimension(130, 21));
		// Initial zero shown until refreshCampos overwrites it with the agreement's value.
		tfValorFinalCalculado.setValue(0);
		tfValorFinalCalculado.setEditable(false);
		tfValorFinalCalculado.setEnabled(false);
		panel.add(tfValorFinalCalculado, grid().line(5).col(1).fill());

		panel.add(new JLabel("Honorários: (%)"), label().line(6).col(0));
		tfPercentualHonorario = new MoneyTextField();
		tfPercentualHonorario.setPreferredSize(new java.awt.Dimension(130, 21));
		tfPercentualHonorario.setValue(0);
		tfPercentualHonorario.setEditable(false);
		tfPercentualHonorario.setEnabled(false);
		panel.add(tfPercentualHonorario, grid().line(6).col(1).fill());
		tfValorHonorarioTotal = new MoneyTextField();
		tfValorHonorarioTotal.setPreferredSize(new java.awt.Dimension(130, 21));
		tfValorHonorarioTotal.setValue(0);
		tfValorHonorarioTotal.setEditable(false);
		tfValorHonorarioTotal.setEnabled(false);
		panel.add(new JLabel("Valor Honorários total:"), label().line(7).col(0));
		panel.add(tfValorHonorarioTotal, grid().line(7).col(1).fill());

		panel.add(new JLabel("Acréscimo de Descontos: (-)"), label().line(0).col(2));
		tfAcrescimoDesconto = new MoneyTextField();
		tfAcrescimoDesconto.setPreferredSize(new java.awt.Dimension(130, 21));
		tfAcrescimoDesconto.setValue(0);
		tfAcrescimoDesconto.setEditable(false);
		tfAcrescimoDesconto.setEnabled(false);
		panel.add(tfAcrescimoDesconto, grid().line(0).col(3).fill());

		panel.add(new JLabel("Acréscimo de Encargos: (+)"), label().line(1).col(2));
		tfAcrescimoEncargo = new MoneyTextField();
		tfAcrescimoEncargo.setPreferredSize(new java.awt.Dimension(90, 21));
		tfAcrescimoEncargo.setValue(0);
		tfAcrescimoEncargo.setEditable(false);
		tfAcrescimoEncargo.setEnabled(false);
		panel.add(tfAcrescimoEncargo, grid().line(1).col(3).west().fill());

		tfValorProtesto = new MoneyTextField();
		tfValorProtesto.setPreferredSize(new java.awt.Dimension(130, 21));
		tfValorProtesto.setValue(0);
		tfValorProtesto.setEditable(false);
		tfValorProtesto.setEnabled(false);
		panel.add(new JLabel("Valor de Protesto: (+)"), label().pos(2, 2));
		panel.add(tfValorProtesto, label().pos(2, 3).fill());

		label = new JLabel("Sub-total: (=)");
		label.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(label, label().line(3).col(2));
		tfSubTotal = new MoneyTextField();
		tfSubTotal.setPreferredSize(new java.awt.Dimension(90, 21));
		tfSubTotal.setEditable(false);
		tfSubTotal.setEnabled(false);
		panel.add(tfSubTotal, grid().line(3).col(3).west().fill());

		panel.add(new JLabel("Juros Aplic. R$: (+)"), label().line(4).col(2));
		tfJurosAplicados = new MoneyTextField();
		tfJurosAplicados.setPreferredSize(new java.awt.Dimension(90, 21));
		tfJurosAplicados.setEditable(false);
		tfJurosAplicados.setEnabled(false);
		panel.add(tfJurosAplicados, grid().line(4).col(3).fill());

		label = new JLabel("Total: (=)");
		label.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(label, label().line(5).col(2));

		tfValorFinalAcordo = new MoneyTextField();
		tfValorFinalAcordo.setPreferredSize(new Dimension(90, 21));
		tfValorFinalAcordo.setEditable(false);
		tfValorFinalAcordo.setEnabled(false);
		tfValorFinalAcordo.setFont(new Font("SansSerif", Font.BOLD, 11));
		panel.add(tfValorFinalAcordo, grid().line(5).col(3).fill());

		panelMotivo = new Panel();
		tfMotivo = new TextArea();
		tfMotivo.setPreferredSize(new Dimension(200, 100));
		tfIdTipoAcordo = new TipoAcordoFinanceiroLov(this);
		tfEmpresaCobranca = new EmpresaCobrancaLov();
		panelMotivo.add(Label.with("Motivo:"), label().pos(0, 0).northEast());
		panelMotivo.add(tfMotivo, grid().pos(0, 1).west().fill().expandAll());
		panelMotivo.add(Label.with("Tipo do Acordo:"), label().pos(1, 0));
		panelMotivo.add(tfIdTipoAcordo, grid().pos(1, 1).west().fill());
		panelMotivo.add(Label.with("Empresa Cobrança:"), label().pos(2, 0));
		panelMotivo.add(tfEmpresaCobranca, grid().pos(2, 1).west().fill());
		// The motivo, tipo and empresa sub-panel spans all four columns at row 13, below both
		// columns of amounts.
		panel.add(panelMotivo, grid().line(13).col(0).width(4).expandHorizontal().fill().north());

		/**
		 * parte de parcelamento
		 */
		panel.add(new JLabel("Valor Entrada (R$):"), label().line(6).col(2));
		tfValorEntrada = new MoneyTextField();
		tfValorEntrada.setPreferredSize(new Dimension(90, 21));
		tfValorEntrada.setValue(new Double(0.00));
		tfValorEntrada.setEditable(false);
		tfValorEntrada.setEnabled(false);
		panel.add(tfValorEntrada, grid().line(6).col(3).fill());

		panel.add(new JLabel("Data Entrada:"), label().line(7).col(2));
		dcDataEntrada = new SQLData();
		dcDataEntrada.setPreferredSize(new Dimension(90, 23));
		// Today's date is only a placeholder. refreshCampos replaces it with
		// acordo.getDataEntrada().
		dcDataEntrada.setValue(DateUtil.getSQLDate());
		dcDataEntrada.setState(false);
		panel.add(dcDataEntrada, grid().line(7).col(3).fill());

		panel.add(new JLabel("Valor Parcelado:"), label().line(8).col(2));
		tfValorParcelado = new MoneyTextField();
		tfValorParcelado.setPreferredSize(new Dimension(90, 21));
		tfValorParcelado.setEditable(false);
		tfValorParcelado.setEnabled(false);
		panel.add(tfValorParcelado, grid().line(8).col(3).fill());

		panel.add(new JLabel("Nr. Parcelas:"), label().line(9).col(2));
		tfNrParcelas = new IntTextField();
		tfNrParcelas.setPreferredSize(new Dimension(100, 21));
		tfNrParcelas.setEditable(false);
		tfNrParcelas.setEnabled(false);
		panel.add(tfNrParcelas, grid().line(9).col(3).fill());

		panel.add(new JLabel("Parcelamento Máx. Cartão:"), label().line(10).col(2));
		tfNrParcelasCartao = new IntTextField();
		tfNrParcelasCartao.setPreferredSize(new Dimension(100, 21));
		tfNrParcelasCartao.setEditable(false);
		tfNrParcelasCartao.setEnabled(false);
		panel.add(tfNrParcelasCartao, grid().line(10).col(3).fill());

		tfUsuarioAcordo = new UsuarioLov();
		tfUsuarioAcordo.setState(false);
		panel.add(new JLabel("Usuário Acordo:"), label().line(11).col(0));
		panel.add(tfUsuarioAcordo, grid().line(11).col(1).width(3).fill());

		btAlterarUsuario = new Botao(this, "Alterar Usuário", null, 'A', "acordo.financeiro.alterar.usuario.acordo");
		panel.add(btAlterarUsuario, grid().line(12).col(3).east());
		// The only action left on this frame. It hands off to alterarUsuarioAcordo.
		btAlterarUsuario.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				alterarUsuarioAcordo();
			}
		});

		// panel is first placed in panelCenter, then added to the tab. A Swing component has one
		// parent, so adding it to the tab moves it out of panelCenter. After the layout switch,
		// panelCenter holds only the tabbed pane.
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().margin(10));

		tab.add("Dados do Acordo", panel);
		tab.add("Parcelas Acordadas", getPanelParcelasAcordadas());
		tab.add("Parcelas Novas", getPanelParcelasNovas());

		panelCenter.setLayout(new BorderLayout());
		panelCenter.add(tab, BorderLayout.CENTER);

		// The standard save, delete, cancel, edit and insert buttons are hidden. This matches the
		// no-op populaObjeto, validaCampos and insertData below.
		btSalvar.setVisible(false);
		btApagar.setVisible(false);
		btCancel.setVisible(false);
		btEditar.setVisible(false);
		btInsert.setVisible(false);
		setResizable(false);
	}

	/**
	 * Lets the user pick another Usuario and stores it on the agreement. On success the fields are
	 * reloaded, so tfUsuarioAcordo shows the new id.
	 */
	protected void alterarUsuarioAcordo() {
		FrameConsultaUsuario fc = new FrameConsultaUsuario(this, true);
		new FrameConfig(this, fc);
		// Read once FrameConfig returns. Null means no user was chosen, and the agreement is then
		// left untouched.
		Usuario usuario = (Usuario) fc.getSelectedObject();
		if (usuario == null)
			return;

		// The agreement is changed in memory before the update. If the update fails, a message is
		// shown, the previous user is restored and the fields are not refreshed.
		Integer idUsuarioAnterior = acordo.getIdUsuarioAcordo();
		acordo.setIdUsuarioAcordo(usuario.getIdUsuario());
		acordo.setDadosBasicos(usuario, false);
		try {
			with().update(acordo, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			acordo.setIdUsuarioAcordo(idUsuarioAnterior);
			MessagesDialog.informMessage(window, "Não foi possível alterar o usuário do acordo.");
			return;
		} catch (GenericException e) {
			e.printStackTrace();
			acordo.setIdUsuarioAcordo(idUsuarioAnterior);
			MessagesDialog.informMessage(window, "Não foi possível alterar o usuário do acordo.");
			return;
		}
		refreshCampos();
	}

	/**
	 * Table of Transacao rows whose idAcordoFinanceiroCancelamento is this agreement. It starts
	 * empty and is filled by refreshCampos.
	 */
	public JPanel getPanelParcelasAcordadas() {
		tbParcelasAcordadas = new TableBase(getModelParcelas(false), getTableParcelasSize(), new Integer[] {},
			true);
		tbParcelasAcordadas.getColumnModel().getColumn(0).setCellEditor(new DateCellEditor());
		// Renderers are looked up by header text, so these names must match the headers in
		// getModelParcelas exactly.
		tbParcelasAcordadas.getColumn("Valor Orig.").setCellRenderer(new ColumnRenderer());
		tbParcelasAcordadas.getColumn("Valor").setCellRenderer(new ColumnRenderer());
		tbParcelasAcordadas.getColumn("Vecto.").setCellRenderer(new ColumnRenderer());
		tbParcelasAcordadas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(tbParcelasAcordadas);
		scroll.setPreferredSize(new Dimension(600, 200));

		panel.add(scroll, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Same columns and renderers as the other table, with a taller scroll area (400 instead of
	 * 200). Filled by refreshCampos with rows whose idAcordoFinanceiro is this agreement.
	 */
	public JPanel getPanelParcelasNovas() {
		tbParcelasNovas = new TableBase(getModelParcelas(false), getTableParcelasSize(), new Integer[] {}, true);
		tbParcelasNovas.getColumnModel().getColumn(0).setCellEditor(new DateCellEditor());
		tbParcelasNovas.getColumn("Valor Orig.").setCellRenderer(new ColumnRenderer());
		tbParcelasNovas.getColumn("Valor").setCellRenderer(new ColumnRenderer());
		tbParcelasNovas.getColumn("Vecto.").setCellRenderer(new ColumnRenderer());
		tbParcelasNovas.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(tbParcelasNovas);
		scroll.setPreferredSize(new Dimension(600, 400));

		panel.add(scroll, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Each header is paired by position with a Transacao property name, so "Vecto." shows
	 * dataVencimento, "Valor Orig." shows valorOriginal, and so on. Each call returns a new model
	 * with an empty row list.
	 */
	private TableModelBase getModelParcelas(boolean editable) {

		TableModelBase model = new TableModelBase(
			new ArrayList(),
			new String[] {"Vecto.","Valor Orig.","Valor","Pago","Situação","Código","Tipo Referência"},
			new String[] {"dataVencimento","valorOriginal","valor","valorPago","situacao","idTransacao","tipoReferencia"},
			new Boolean[] {false,false,false,false,false,false,false,false,false,false});

		return model;
	}

	private Integer[] getTableParcelasSize() {

		return new Integer[] {100,100,100,100,100,100,100,20,20,35,50};
	}

	/**
	 * Always null. The frame never builds an object from its fields to save.
	 */
	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Always passes, since no field here is edited for saving.
	 */
	@Override
	protected boolean validaCampos() {
		return true;
	}

	@Override
	protected void insertData() {
	}

	/**
	 * Copies the agreement into the fields, then reloads both tables from the persistence layer.
	 * The first guard covers a frame with no agreement. The second makes the call a no-op while
	 * the components have not been built yet. Each call replaces the table data rather than
	 * appending to it.
	 */
	@Override
	public void refreshCampos() {
		if (acordo == null)
			return;
		if (this.tfTotalValorOriginal == null)
			return;

		this.tfTotalValorOriginal.setValue(acordo.getTotalValorOriginal());
		this.tfValorConverios.setValue(acordo.getValorConvenios());
		this.tfEncargosCalculados.setValue(acordo.getEncargosCalculados());
		this.tfDescontoCalculados.setValue(acordo.getDescontosCalculados());
		this.tfAcrescimoDesconto.setValue(acordo.getAcrescimoDesconto());
		this.tfAcrescimoEncargo.setValue(acordo.getAcrescimoEncargos());
		this.tfValorFinalAcordo.setValue(acordo.getTotal());
		tfMotivo.setValue(acordo.getMotivo());
		dcDataAcordo.setDate(acordo.getDataAcordo());

		tfValorEntrada.setValue(acordo.getValorEntrada());
		dcDataEntrada.setDate(acordo.getDataEntrada());

		tfValorFinalCalculado.setValue(acordo.getTotalValorPagarCalculado());
		tfPercentualHonorario.setValue(acordo.getPercentualHonorariosMensal());
		tfValorHonorarioTotal.setValue(acordo.getValorTotalHonorariosMensal());
		tfValorProtesto.setValue(acordo.getValorProtesto());
		tfJurosAplicados.setValue(acordo.getValorTotalAcrescimoJurosMensal());
		tfSubTotal.setValue(acordo.getSubTotal());

		tfNrParcelas.setValue(acordo.getNumeroParcelas());
		tfNrParcelasCartao.setValue(acordo.getNumeroParcelasCartao());
		// The "Valor Parcelado" field is filled from getValorFinalAcordo, while the "Total" field
		// above takes getTotal.
		tfValorParcelado.setValue(acordo.getValorFinalAcordo());
		tfUsuarioAcordo.setValue(acordo.getIdUsuarioAcordo());

		tfIdTipoAcordo.setObject(acordo.getIdTipoAcordoFinanceiro());
		tfEmpresaCobranca.setObject(acordo.getIdEmpresaCobranca());

		// Filter object: only idAcordoFinanceiroCancelamento is set, so the query matches
		// transactions carrying this agreement's id in that field. Rows are ordered by
		// data_vencimento.
		Transacao th = new Transacao();
		th.setIdAcordoFinanceiroCancelamento(acordo.getIdAcordoFinanceiro());

		try {
			tbParcelasAcordadas.setDados(with().findByOthersFields(th, Session.getUsuario(), "", " data_vencimento ",
				null));

			// A second filter object with only idAcordoFinanceiro set gives the rows for the
			// "Parcelas Novas" tab, in the same order.
			Transacao t = new Transacao();
			t.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
			tbParcelasNovas.setDados(with().findByOthersFields(t, Session.getUsuario(), "", " data_vencimento ", null));

		} catch (RemoteException e1) {
			e1.printStackTrace();
			limparParcelas();
		} catch (GenericException e) {
			e.printStackTrace();
			limparParcelas();
		}

	}

	/**
	 * Empties both tables and tells the user loading failed. The frame stays open with the amount
	 * fields already filled.
	 */
	private void limparParcelas() {
		tbParcelasAcordadas.setDados(new ArrayList());
		tbParcelasNovas.setDados(new ArrayList());
		MessagesDialog.informMessage(window, "Não foi possível carregar as parcelas do acordo.");
	}

	/**
	 * Opens the record-info window for the agreement, owned by this frame's window.
	 */
	protected void sobreEsteRegistro() {
		new FrameSobreEsteRegistro(window, acordo);
	}

	/**
	 * Nothing to receive. The agreement is fixed by the constructor.
	 */
	@Override
	public void resultConsulta(Object obj) {
	}

	/**
	 * Returns an empty map when there is no agreement. Callers detect that by the missing
	 * P_ID_ACORDO_FINANCEIRO key, not by a null map.
	 */
	@Override
	public Map getParametrosRelatorio() {
		Map parametros = new HashMap();
		if (acordo != null) {
			// The agreement must already have an id, since toString() is called on it directly.
			parametros.put("P_ID_ACORDO_FINANCEIRO", acordo.getIdAcordoFinanceiro().toString());

			ArrayList trans = tbParcelasNovas.getDados();
			String parcelas = "";
			Integer nr = 0;
			int cont = 0;
			// Builds P_PARCELAS by grouping installments of equal original value. The inner loop
			// skips t when its value already appeared at an earlier index, otherwise it
			// counts every entry matching t's value; nr is that group's count and cont keeps
			// adding across groups without being reset. Example: values 100, 200, 200 give ", 1
			// parcela de R$ 100,00 (...), 2 parcelas de R$ 200,00 (...)". The text starts with ",
			// " and an empty table leaves it "". Each getValorOriginal() must be non-null, or
			// equals() throws.
			for (int i = 0; i < trans.size(); i++) {
				Transacao t = (Transacao) trans.get(i);
				boolean jaContado = false;

				// Because j rises from 0, the first match is always the value's first occurrence.
				// A repeated value therefore breaks out before nr or cont is touched, and only a
				// value's first row counts its group.
				for (int j = 0; j < trans.size(); j++) {
					Transacao t1 = (Transacao) trans.get(j);
					if (t.getValorOriginal().equals(t1.getValorOriginal())) {
						if (j < i) {
							jaContado = true;
							break;
						}
						nr++;
						cont++;
					}
				}
				if (jaContado)
					continue;
				// Example: values 50, 50. At i=0 both rows match, so nr=2 and cont=2, which equals
				// the size. The text is then just " de R$ …" with no count and no leading comma,
				// and the loop ends. This shortcut can only apply at i=0.
				if (cont == trans.size() && i == 0) {

					parcelas = parcelas
							+ " de R$ "
							+ StringUtil.formataValorMonetario(t.getValorOriginal().doubleValue())
							+ " ("
							+ ValorExtenso.valorExtenso(t.getValorOriginal().doubleValue(),true) + ")";
					break;
				}

				parcelas = parcelas + ", " + nr + " parcela" + (nr == 1 ? "" : "s") + " de R$ "
							+ StringUtil.formataValorMonetario(t.getValorOriginal().doubleValue())
							+ " ("
							+ ValorExtenso.valorExtenso(t.getValorOriginal().doubleValue(),true) + ")";

				// Groups are listed in the order their value first appears in the table, which
				// comes from data_vencimento; equal values need not sit next to each other.
				// Stops once every installment has been counted into some group.
				if (cont == trans.size())
					break;
				// nr starts fresh for the next group. cont keeps the running total that the check
				// above compares against trans.size().
				nr = 0;
			}
			parametros.put("P_PARCELAS", parcelas);
			return parametros;
		} else
			return parametros;
	}

	/**
	 * Builds the frame's custom menu on the inherited jMenuBar1.
	 */
	public IMenuPersonalizado getConstrutorMenu() {
		return new MenuConsultaAcordoFinanceiro(this, jMenuBar1);
	}

	/**
	 * Runs the ReportGen.REL_TERMO_RENEGOCIACAO_TITULO report with the parameters above.
	 */
	public void actionEmitirTermoRenegociacaoTitulos() {
		Map par = getParametrosRelatorio();
		// getParametrosRelatorio never returns null here, so the check that matters is the missing
		// id key, which happens only when acordo is null.
		if (par == null || par.get("P_ID_ACORDO_FINANCEIRO") == null) {
			MessagesDialog.informMessage(window, "Selecione um Acordo para gerar o Instrumento de Confissão de Dívida!");
			return;
		}
		visualizaRelatorio(window, par, ReportGen.REL_TERMO_RENEGOCIACAO_TITULO);
	}

	public void actionEmitirTermoConfissaoDivida() {
		Map par = getParametrosRelatorio();
		if (par == null || par.get("P_ID_ACORDO_FINANCEIRO") == null) {
			MessagesDialog.informMessage(window, "Selecione um Acordo para gerar o Instrumento de Confissão de Dívida!");
			return;
		}

		// The default report constant is used unless a finance configuration exists and names a
		// non-empty getReportConfissaoDivida. In that case the configured report replaces it.
		ConfiguracaoFinanceiro conf = FinanceiroPerfil.getConfig();
		String jasper = ReportGen.REL_TERMO_CONFISSAO_DIVIDA;
		if (conf != null && !Validate.isNullOrEmpty(FinanceiroPerfil.getConfig().getReportConfissaoDivida()))
			jasper = conf.getReportConfissaoDivida();
		visualizaRelatorio(window, par, jasper);
	}

	/**
	 * Static entry point for running the report without this frame. The caller supplies both the
	 * report name and the parameters, and no agreement check is made.
	 */
	public static void actionViewTermoRenegociacaoTitulos(final Window window, String jasper,
		final Map<String, Object> par) {

		visualizaRelatorio(window, par, jasper);
	}

	/**
	 * Same as above for the other report. The caller chooses which report name to pass.
	 */
	public static void actionViewTermoConfissaoDivida(final Window window, String jasper, final Map<String, Object> par) {

		visualizaRelatorio(window, par, jasper);
	}

	/**
	 * Returns the first top-level menu whose text is exactly "Documentos". If none exists, it
	 * falls back to the inherited menu.
	 */
	@Override
	public JMenu getMenuDocumento() {
		Component[] components = getJMenuBar().getComponents();
		for (Component comp : components) {
			if (comp instanceof JMenu) {
				JMenu m = (JMenu) comp;
				if ("Documentos".equals(m.getText()))
					return m;
			}
		}
		return super.getMenuDocumento();
	}

	/**
	 * Fixed key identifying the document type for agreements.
	 */
	public String getTipoDocumento() {
		return "ACORDO_FINANCEIRO";
	}

	/**
	 * A single-element list holding the agreement as its IFiltroDocumento. When acordo is null,
	 * the list holds one null entry.
	 */
	public ArrayList<IFiltroDocumento> getIdsForDocumento() {
		ArrayList<IFiltroDocumento> obj = new ArrayList<>(0);
		obj.add(acordo);
		return obj;
	}
}
