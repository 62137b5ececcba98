/*
 * Records a month-and-year period that belongs to a projection handed in at construction. The date
 * field is the only input and the button bar is hidden, so saving happens when Enter triggers
 * salvarCadastro. That method validates, then fills the period through populaObjeto, which also
 * stamps the projection's id on it. It then inserts or updates the period through the shared
 * manager and closes the frame when the save succeeds.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;

import financeiro.persistencia.tables.PeriodoProjecao;
import financeiro.persistencia.tables.Projecao;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import jdaap.annotations.Component;
import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.SQLMonth;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.periodo.projecao")
public class FrameCadastroPeriodoProjecao extends AbstractFrameCadastro {

	private PeriodoProjecao periodo;
	/**
	 * Owner of every period saved here. It must be non-null by the time a save runs, because
	 * populaObjeto reads its id.
	 */
	private Projecao projecao;
	
	@Component(value = "data", messageValidate = "Informe a data")
	private SQLMonth tfData;

	public FrameCadastroPeriodoProjecao(Window window, boolean modal, Projecao projecao) {
		super(window, modal);
		this.projecao = projecao;
	}

	@Override
	public void initComponents() {
		super.initTelaInfo("Cadastro de Periodo Projeção", "Informe o periodo de projeção...", null);
		Panel panel = new Panel();
		panel.add(new Label("Data(Mês/Ano):"), label().line(0).col(0));
		panel.add(tfData, grid().line(0).col(1));
		// With the MM/yyyy format the field takes only a month and a year, not a day.
		tfData.setFormat("MM/yyyy");
		
		panel.setPreferredSize(new Dimension(200,50));
		this.panelCenter.setLayout(new GridBagLayout());
		this.panelCenter.add(panel, grid().margin(10));
		// With the bar hidden, actionKeyEnter is the route to saving.
		hideButtonsBar();
	}

	@Override
	public Object getObjeto() {
		return periodo;
	}

	@Override
	public Object newInstanceObject() {
		return new PeriodoProjecao();
	}

	@Override
	public void setObjeto(Object objeto) {
		this.periodo = (PeriodoProjecao) objeto;
		refreshCampos();
	}
	
	@Override
	protected void actionKeyEnter() {
		salvarCadastro(null);
	}
	
	/**
	 * On a failed insert the error is shown, the frame stays open and false is returned. On success
	 * the frame is disposed and true is returned.
	 */
	@Override
	public boolean salvarCadastro(ActionEvent ae) {
		if(validaCampos()){
			// Filling the object before the insert is the step that copies the projection id onto
			// it.
			periodo = (PeriodoProjecao) populaObjeto(periodo);
			try {
				TelaController.getInstance().getManager().insertOrUpdate(periodo);
			} catch (GuiException e) {
				MessagesDialog.showException(this, e);
				e.printStackTrace();
				return false;
			}
			dispose();
			return true;
		}
		return false;
	}
	
	@Override
	public Object populaObjeto(Object obj) {
		this.periodo = (PeriodoProjecao) super.populaObjeto(obj);
		// Set after the inherited fill, so the period is tied to the projection this frame was
		// opened for, whatever the fields held.
		periodo.setIdProjecao(projecao.getIdProjecao());
		return periodo;
	}
	
	@Override
	public void changeState(boolean state) {
		super.changeState(state);
		// Reapplied after the inherited state change, so the save button and the date field stay
		// usable whatever state was requested.
		this.btSalvar.setEnabled(true);
		this.tfData.setState(true);
	}
	
	@Override
	public java.awt.Component getComponentFocusInsertState() {
		return tfData;
	}
	
	@Override
	public java.awt.Component getComponentFocusNormalState() {
		return tfData;
	}

}
