/*
 * Shows realised monthly net profit for a year as a bar chart, with a coloured yearly total beside
 * it, filtered by year and account group. initComponents builds the widgets and fills the year
 * combo from AnoRecebimento records. It also wires the year combo and the Carregar button to
 * carregar, which showing the frame calls as well. carregar fetches the year's rows, turns each
 * into one "Saldo" chart item, sums them and passes the sum to updateTotal. Its protected fields
 * and overridable carregar let the revenue and income-versus-expense screens keep this layout and
 * swap the query.
 */
package financeiro.gui.graficos;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.components.combo.ComboBoxGrupoContas;
import financeiro.manager.FluxoCaixaManager;
import financeiro.persistencia.tables.AnoRecebimento;
import financeiro.persistencia.tables.grafico.GraficoReceitasDespesasMensal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.chart.IChartItem;
import jdaap.gui.components.chart.SimpleBarChart;
import jdaap.gui.components.combo.JComboBoxFlex;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value = "grafico.lucratividade.mensal")
public class FrameGraficoLucratividade extends JAbstractFrameCadastro {

	/**
	 * Protected so subclasses can read and reconfigure these widgets after calling initComponents.
	 */
	protected SimpleBarChart chart;
	protected JComboBoxFlex tfAno;
	protected ComboBoxGrupoContas tfGrupoContas;
	protected Botao btCarregar;
	protected DoubleTextField tfTotal;
	protected Label lbTotal;

	// CONSTRUTOR
	public FrameGraficoLucratividade(Window w, boolean modal) {
		super(w, modal);

	}

	public void initComponents() {
		this.initTelaInfo("Lucratividade Mensal", "", "lucratividade_40.png");
		this.panelSouth.setVisible(false);

		this.chart = new SimpleBarChart();
		// Prints each value on its bar.
		this.chart.setItemLabelVisible(true);

		this.panelCenter.setLayout(new GridBagLayout());

		this.tfTotal = new DoubleTextField();
		this.tfTotal.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
		this.tfTotal.setState(false);
		this.tfTotal.setBackground(Color.WHITE);
		this.tfTotal.setPreferredSize(150, 24);

		this.lbTotal = new Label("TOTAL:");
		this.lbTotal.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));

		// Built over an empty list; the years are filled in further down.
		this.tfAno = new JComboBoxFlex(new ArrayList(), "ano", "ano");
		this.tfAno.setPreferredSize(new Dimension(100, 25));

		this.tfGrupoContas = new ComboBoxGrupoContas();
		this.tfGrupoContas.setPreferredSize(new Dimension(300, 25));
		this.tfGrupoContas.setItemTodos(true);
		this.tfGrupoContas.refresh();

		this.btCarregar = new Botao(this, "Carregar");
		this.btCarregar.setPreferredSize(new Dimension(80, 25));
		this.btCarregar.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				try {
					carregar();
				} catch (GuiException e) {
					e.printStackTrace();
				}

			}

		});

		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);

			// Years come newest first ("ano desc"). If the query fails the combo stays empty, the
			// user is told, and carregar then returns without loading.
			ArrayList<AnoRecebimento> anos = (ArrayList<AnoRecebimento>) om.findByOthersFields( new AnoRecebimento() , Session.getUsuario(), "", " ano desc " , null);
			this.tfAno.setDados( anos );

		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		// Attached only after setDados, so any events raised while the combo is filled reach no
		// listener. From here on, a year selection reloads.
		this.tfAno.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e)
			{
				try {
					carregar();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
				
			}
			
		});

		Panel panelFiltros = new Panel();
		panelFiltros.add(new Label("Ano:"), grid().line(0).col(0));
		panelFiltros.add(this.tfAno, grid().line(0).col(1));

		panelFiltros.add(new Label("Grupo de Contas:"), grid().line(0).col(2));
		panelFiltros.add(this.tfGrupoContas, grid().line(0).col(3));

		panelFiltros.add(this.btCarregar, grid().line(0).col(4));

		Panel panelTotal = new Panel();
		panelTotal.add(this.lbTotal, grid().line(0).col(3));
		panelTotal.add(this.tfTotal, grid().line(0).col(4));

		this.panelCenter.add(panelFiltros, grid().west().margin(10).line(0).col(0));

		// The total panel shares row 0 with the filters; east() and horizontal expansion push it
		// to the right.
		this.panelCenter.add(panelTotal, grid().west().margin(10).line(0).col(1).east().expandHorizontal());

		// The chart spans both columns of row 1 and takes all spare space.
		this.panelCenter.add(this.chart, grid().expandAll().margin(0).line(1).col(0).width(2));

	}

	/**
	 * The inner try catches RemoteException and the outer one catches GenericException. Both are
	 * printed and shown in a dialog, and in either case updateTotal and the chart update are
	 * skipped.
	 */
	public void carregar() throws GuiException {
		ArrayList<IChartItem> itens = new ArrayList<IChartItem>();
		AnoRecebimento ano = (AnoRecebimento) this.tfAno.getObject();
		if (ano == null)
			return;

		try {

			try {

				ArrayList<IChartItem> itensFinal = new ArrayList<IChartItem>();
				FluxoCaixaManager gm = FacadeFactoryLocal.newInstance(FluxoCaixaManager.class);
				itens.addAll(gm.findDadosLucratividadeRealizadoForGrafico(Session.getOrganizacao().getIdCliente(), ano.getAno(),
						this.tfGrupoContas.getObject()));

				Double total = new Double(0);
				// Each row must be a GraficoReceitasDespesasMensal or the cast throws. Copies keep
				// month, label and saldo under the single category "Saldo", so the chart has one
				// series. Example: saldos 1200.0, -300.0 and 450.0 give three bars and a total of
				// 1350.0.
				for (IChartItem item : itens) {
					GraficoReceitasDespesasMensal rm = (GraficoReceitasDespesasMensal) item;
					GraficoReceitasDespesasMensal resumo = new GraficoReceitasDespesasMensal();
					resumo.setCategoria("Saldo");
					resumo.setMes(rm.getMes());
					resumo.setSaldo(rm.getSaldo());
					resumo.setDescMes(rm.getDescMes());
					itensFinal.add(resumo);

					// The sum goes through FinanceiroUtil.soma, with 2 as its third argument,
					// rather than plain addition.
					total = FinanceiroUtil.soma(total, resumo.getSaldo(), 2);
				}
				this.updateTotal(total);
				this.chart.getBase().setTitulo("Lucro Líquido Mensal - Realizado - " + ano.getAno());
				this.chart.getBase().setValues(itensFinal);
				this.chart.updateChart();

			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);

		}
	}

	/**
	 * Zero counts as a loss here: a total of 0.0 shows in red, and only values above zero turn
	 * dark green (RGB 0,128,0).
	 */
	public void updateTotal(double total) {
		this.tfTotal.setValue(total);
		if (total > 0)
			this.tfTotal.setForeground(new Color(0, 128, 0));
		else
			this.tfTotal.setForeground(Color.RED);
	}

	/**
	 * Empty hook of the base form; this screen shows no query result.
	 */
	public void resultConsulta(Object obj) {

	}

	public void refreshCampos() {

	}

	/**
	 * Returns null, so this screen never builds an object for the base form.
	 */
	public Object populaObjeto(Object obj) {
		return null;
	}

	/**
	 * Loads with the current selections each time the frame is shown.
	 */
	public void eventShowFrame() {
		try {
			this.carregar();
		} catch (GuiException e) {
			e.printStackTrace();
		}

	}

}
