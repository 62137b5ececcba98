/*
 * Provides a form for creating and editing a cheque-return reason: an id, a required description
 * and status, an optional reason code and a flag for restoring the debt when a cheque is returned.
 * initComponents lays the fields out in a four-row grid on a single panel. consultar opens the
 * matching query frame. The three object methods let the inherited form logic create, read and
 * replace the record held in motivoDevolucaoCheque.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;

import financeiro.gui.consultas.FrameConsultaMotivoDevolucaoCheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;

@Permissao(type = "FORM", value = "cadastro.motivo.devolucao.cheque")
public class FrameCadastroMotivoDevolucaoCheque extends AbstractFrameCadastro {
	
	/**
	 * The record being edited. Only setObjeto assigns it, so getObjeto returns whatever was last
	 * set, or null before the first call.
	 */
	private MotivoDevolucaoCheque motivoDevolucaoCheque;
	@Component(value = "idMotivoDevolucaoCheque", alwaysDisable = true)
	private IntTextField tfIdMotivoDevolucaoCheque;
	@Component(value = "descricao", isObrigatorio = true, messageValidate = "Informe a Descrição deste motivo de devolução de cheque")
	private TextField tfDescricao;
	@Component(value = "status", isObrigatorio = true, messageValidate = "Informe o Status deste motivo de devolução de cheque")
	private Combo tfStatus;
	@Component(value = "codigo")
	private TextField tfCodigo;
	@Component(value = "reestabelecerDivida")
	private Check tfReestabelecerDivida;
	
	
	public FrameCadastroMotivoDevolucaoCheque(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		super.initTelaInfo("Cadastro de Motivo Devolução Cheque",
				"Informe os dados do motivo de devolução do cheque...", null);
		
		tfIdMotivoDevolucaoCheque.setPreferredSize(50);
		tfDescricao.setPreferredSize(350);
		tfStatus.setPreferredSize(150);
		// Two status entries, ATIVO and INATIVO, each paired with its display text.
		tfStatus.setItens("ATIVO,Ativo;INATIVO,Inativo");
		tfCodigo.setPreferredSize(50);
		
		Panel geral = new Panel();
		
		geral.add(new Label("Código:"), label().line(0) );
		geral.add(tfIdMotivoDevolucaoCheque, grid().line(0).col(1).west() );
		// The query button sits on the id row and spans two columns, so a record can be looked up
		// right beside its id.
		geral.add(btConsultar, grid().line(0).col(2).west().width(2) );
		
		geral.add(new Label("Descrição:"), label().line(1) );
		geral.add(tfDescricao, grid().line(1).col(1).west().fill().width(4) );
		
		geral.add(new Label("Status:"), label().line(2) );
		geral.add(tfStatus, grid().line(2).col(1).width(2) );
		
		geral.add(new Label("Código Motivo:"), label().line(2).col(3) );
		geral.add(tfCodigo, grid().line(2).col(4).west().width(2) );
		
		tfReestabelecerDivida.setText("Reestabelecer dívida na devolução do cheque");
		// The checkbox starts in column 1 of the fourth row and spans three columns, so it lines
		// up under the inputs rather than beside a label.
		geral.add(tfReestabelecerDivida, grid().line(3).col(1).west().fill().width(3) );
		
		panelCenter.add(geral);
		
		setResizable(false);//desabilita o aumento do tamanho do Frame
	}	
	
	@Override
	public void consultar() {
		// Opens the query frame modally, with this frame as owner, through GuiSecurity.show rather
		// than making it visible directly.
		GuiSecurity.show(this, new FrameConsultaMotivoDevolucaoCheque(this, true) );
	}
	
	@Override
	public Object newInstanceObject() {
		return new MotivoDevolucaoCheque();
	}
	@Override
	public Object getObjeto() {
		return motivoDevolucaoCheque;
	}
	@Override
	public void setObjeto(Object objeto) {
		// The cast throws ClassCastException for any other type. refreshCampos runs after the
		// assignment so the fields show the new record.
		this.motivoDevolucaoCheque = (MotivoDevolucaoCheque) objeto;
		refreshCampos();
	}
}
