/*
 * Backs a Swing registration form for a Projecao record and the list of PeriodoProjecao periods
 * that belong to it. setObjeto stores the record and calls refreshCampos, which runs the inherited
 * refresh and then reloads the period table through listarPeriodos. Adding a period opens
 * FrameCadastroPeriodoProjecao for the current record and then reloads the list. Removing a period
 * asks for confirmation, deletes the selected row through ObjectManager and reloads the list.
 * changeState enables or disables the two period buttons together with the inherited state.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaProjecao;
import financeiro.persistencia.tables.PeriodoProjecao;
import financeiro.persistencia.tables.Projecao;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type="FORM", value="cadastro.projecao")
public class FrameCadastroProjecao extends AbstractFrameCadastro {

	private Projecao projecao;
	
	@Component(value="idProjecao", alwaysDisable=true)
	private IntTextField tfCodigo;
	
	@Component(value="descricao", messageValidate="Informe a descrição")
	private TextField tfDescricao;
	
	@Component("status")
	private Combo tfStatus;
	
	@Component("saldoInicial")
	private DoubleTextField tfSaldoInicial;
	
	@Component("metaLucro")
	private DoubleTextField tfMetaLucro;
	
	@Component("metaFaturamento")
	private DoubleTextField tfMetaFaturamento;
	
	@Component("projecaoPorDataVencimento")
	private Check tfProjecaoPorDataVencimento;
	
	@Component("somentePagos")
	private  Check tfSomentePagos;
	
	private TableBase tablePeriodos;
	
	private JButton btAdicionar;
	private JButton btRemover;
	
	public FrameCadastroProjecao(Window aFrameOwner, boolean isWASP) {
		super(aFrameOwner, isWASP);
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Projeção", "Informe os dados da projeção...", "projecao_40.png");
		// The table has one column, "Período", bound to each row's "data" property, and it is
		// shown as month/year by the renderer set on the next line.
		tablePeriodos  = new TableBase(new TableModelBase(new String[]{"Período"}, new String[]{"data"}), new Integer[0], new Integer[0], false);
		tablePeriodos.getColumn("Período").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		
		tfCodigo.setPreferredSize(100, 23);
		tfDescricao.setPreferredSize(300, 23);
		tfSaldoInicial.setPreferredSize(100, 23);
		tfMetaFaturamento.setPreferredSize(100, 23);
		tfMetaLucro.setPreferredSize(100, 23);
		
		
		// Both entries use the same text on each side of the comma, so the stored value and the
		// shown text match.
		tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");
	
		Panel panel = new Panel();
		
		Panel panelDados = new Panel();
		panelDados.setLineBorderTitle("Dados da Projeção");
		
		panelDados.add(new Label("Código:"), label().line(0).col(0));
		panelDados.add(tfCodigo, grid().line(0).col(1));
		// btConsultar is inherited and sits beside the code field, which is always disabled, so a
		// lookup is the way to load an existing record here.
		panelDados.add(btConsultar, grid().line(0).col(2));
		
		panelDados.add(new Label("Descrição:"), label().line(1).col(0));
		panelDados.add(tfDescricao, grid().line(1).col(1).width(5).expandHorizontal().fill());
		
		panelDados.add(new Label("Saldo Inicial:"), label().line(2).col(0));
		panelDados.add(tfSaldoInicial, grid().line(2).col(1));
		
		panelDados.add(new Label("Meta de Lucro:"), label().line(2).col(2));
		panelDados.add(tfMetaLucro, grid().line(2).col(3));
		
		panelDados.add(new Label("Meta de Faturamento"), label().line(2).col(4));
		panelDados.add(tfMetaFaturamento, grid().line(2).col(5));
		
		panelDados.add(new Label("Status:"), label().line(3).col(0));
		panelDados.add(tfStatus, grid().line(3).col(1).fill());
		
		tfProjecaoPorDataVencimento.setText("Projeção com base na data de vencimento");
		panelDados.add(tfProjecaoPorDataVencimento, grid().line(3).col(2).width(3).fill());
		
		
		tfSomentePagos.setText("Somente transações pagas");
		panelDados.add(tfSomentePagos, grid().line(4).col(2).width(3).fill());
		
		panel.add(panelDados, grid().line(0).col(0).expandHorizontal());
		
		Panel panelPeriodos = new Panel();
		panelPeriodos.setLineBorderTitle("Divisão dos Períodos");
		
		Scroll scroll = new Scroll(tablePeriodos);
		
		
		btAdicionar = new JButton("Adicionar");
		// A GuiException from either period button is only printed to the console, and the user
		// sees no dialog.
		btAdicionar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					adicionarPeriodo();
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		btRemover = new JButton("Remover");
		btRemover.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The argument is ignored, because removerPeriodo takes the row from the table
					// selection.
					removerPeriodo(null);
				} catch (GuiException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		scroll.setPreferredSize(new Dimension(300, 200));
		
		panelPeriodos.add(scroll, grid().expandAll().width(3));
		panelPeriodos.add(btAdicionar, grid().line(1).col(0));
		panelPeriodos.add(btRemover, grid().line(1).col(1));
		
		panel.add(panelPeriodos, grid().line(1).expandAll());
		
		
		panelCenter.setLayout(new GridBagLayout());
		// panelCenter is switched to GridBagLayout first so that the grid() constraints apply to
		// it.
		panelCenter.add(panel, grid().margin(10));
		
	}

	public void consultar() {
		// The lookup frame gets this form as its owner.
		new FrameConfig(this, new FrameConsultaProjecao(this, true));
	}

	@Override
	public Object getObjeto() {
		return projecao;
	}

	@Override
	public Object newInstanceObject() {
		return new Projecao();
	}

	public java.awt.Component getComponentFocusInsertState() {
		return tfDescricao;
	}

	public java.awt.Component getComponentFocusNormalState() {
		return btConsultar;
	}

	public void setObjeto(Object objeto) {
		projecao = (Projecao)objeto;
		refreshCampos();
	}
	
	@Override
	public void changeState(boolean state) {
		// The null check covers calls made before initComponents has created the buttons. Both
		// buttons are assigned in the same method, so one check covers both.
		super.changeState(state);
		if(this.btAdicionar != null){
			this.btAdicionar.setEnabled(state);
			this.btRemover.setEnabled(state);
		}
	}
	
	public void listarPeriodos() throws GuiException{
		// A record that has not been saved yet has no id, so there are no periods to query and the
		// table is emptied instead.
		if(projecao == null || projecao.getIdProjecao() == null){
			tablePeriodos.clear();
			return;
		}
		// Builds an example object with only idProjecao set, so the lookup returns the periods of
		// the current projection and passes "data" as one of its arguments.
		PeriodoProjecao pp = new PeriodoProjecao();
		pp.setIdProjecao(projecao.getIdProjecao());
		
		try {
			ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
			tablePeriodos.setDados(om.findByOthersFields(pp, Session.getUsuario(), "", "data", null));
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void refreshCampos() {
		super.refreshCampos();
		try {
			listarPeriodos();
		} catch (GuiException e) {
			e.printStackTrace();
		}
	}
	
	public void adicionarPeriodo() throws GuiException{
		// With no record loaded, the button does nothing.
		if(projecao == null){
			return;
		}
		FrameCadastroPeriodoProjecao fc = new FrameCadastroPeriodoProjecao(this, true, projecao);
		new FrameConfig(this, fc);
		// The list is reloaded after the FrameConfig call returns, so a period saved in the child
		// form shows up here.
		listarPeriodos();
	}
	
	public void removerPeriodo(Object objeto) throws GuiException{
		// The selection is read before the dialog. If no row is selected, the question is still
		// asked, but nothing is deleted.
		PeriodoProjecao pp = (PeriodoProjecao)tablePeriodos.getOnlySelectedItem();
		if(!MessagesDialog.confirmMessageSimNao(this, "Remover", "Deseja remover o periodo selecionado?")){
			return;
		}
		if(pp != null){
			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				om.delete(pp, Session.getUsuario());
				// The list is reloaded only after a delete succeeds.
				listarPeriodos();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
		}
	}
}
