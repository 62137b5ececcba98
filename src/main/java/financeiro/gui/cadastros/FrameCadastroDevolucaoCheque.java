/*
 * Collects the date and reason for returning a cheque in a small dialog built on
 * AbstractFrameCadastro. Most inherited record hooks are overridden with empty bodies. The insert,
 * edit, cancel and delete buttons are hidden, and Voltar is relabelled Cancelar. actionSalvar runs
 * validaCampos, which checks the financial configuration from FinanceiroPerfil first and then the
 * two fields, and it closes the dialog only when every check passes. getData and getMotivo expose
 * the entered values.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaMotivoDevolucaoCheque;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.MotivoDevolucaoCheque;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.lov.ObjectLov;
import jdaap.gui.messages.MessagesDialog;

/**
 * Face para entrada dos dados necessários para efetuar a Devolução de um
 * cheque.
 */
@Permissao (type = "FORM", value = "cadastro.cheque")
public class FrameCadastroDevolucaoCheque extends AbstractFrameCadastro {

	private static final long serialVersionUID = 6400402588332055401L;

	//Campos
	private SQLData tfData;
	// Configured in initComponents to look up MotivoDevolucaoCheque records. getMotivo casts its
	// value back to that class.
	private ObjectLov tfMotivo;

	public FrameCadastroDevolucaoCheque(Window d, boolean modal) {
		super(d, modal);

		this.refreshCampos();
		changeState(false);
	}

	public void initComponents() {
		initTelaInfo("Devolução de Cheque", "Informe os dados da devolução...", null);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Labels sit in column 0, aligned to the line end with 4-pixel side insets. Fields sit in
		// column 1, aligned to the line start, one row per field.
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0, 4, 0, 4);
		panel.add(new JLabel("Data: "), gbc);

		tfData = new SQLData();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		panel.add(tfData, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.insets = new Insets(0, 4, 0, 4);
		panel.add(new JLabel("Motivo: "), gbc);

		tfMotivo = new ObjectLov();
		tfMotivo.setClasse(MotivoDevolucaoCheque.class);
		tfMotivo.setFieldCodigo("codigo");
		tfMotivo.setFieldDescricao("descricao");
		// Searches open the FrameConsultaMotivoDevolucaoCheque screen, passed by class name.
		// codigo and descricao name the properties used for code and description.
		tfMotivo.setTelaConsulta(FrameConsultaMotivoDevolucaoCheque.class.getName());
		tfMotivo.setPreferredSize(new Dimension(300, 23));
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		panel.add(tfMotivo, gbc);

		panel.setPreferredSize(new Dimension(400, 140));
		panelCenter.add(panel, BorderLayout.CENTER);

		btVoltar.setText("Cancelar");
		btInsert.setVisible(false);
		btEditar.setVisible(false);
		btCancel.setVisible(false);
		btApagar.setVisible(false);

		// pack sizes the window from the preferred sizes set above, such as the 400x140 panel.
		pack();
	}

	@Override
	public Cheque populaObjeto(Object e) {
		// Não usa...
		return null;
	}

	public void insert() {
		// Não usa...
	}

	public void update() {
		// Não usa...
	}

	@Override
	public void refreshCampos() {
		// Não usa...
	}

	@Override
	public boolean actionInsert(ActionEvent e) {
		// Não usa...
		return true;
	}

	public boolean actionCancel(ActionEvent e) {
		this.actionVoltar(e);
		return true;
	}

	@Override
	public boolean actionSalvar(ActionEvent e) {
		// Returns true even when validation fails. In that case validaCampos has already shown its
		// message and the dialog stays open.
		if (validaCampos()) {
			this.dispose();
		}
		return true;
	}

	@Override
	public boolean actionVoltar(ActionEvent e) {
		// Both Voltar and actionCancel only dispose the dialog and save nothing.
		this.dispose();
		return true;
	}

	public boolean actionApagar(ActionEvent e) {
		// Não usa.
		return false;
	}

	@Override
	public boolean actionEditar(ActionEvent e) {
		return true;
	}

	@Override
	public void changeState(boolean edicao) {
	}

	public void sobreEsteRegistro() {
		// Não usa...
	}

	@Override
	public void resultConsulta(Object e) {
		// Não usa...
	}

	@Override
	public boolean validaCampos() {

		// Checks run in this order: configuration, plano de contas, restore mode, data, motivo.
		// The first failure shows its message and returns false, so missing configuration blocks
		// Salvar however the fields are filled.
		ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();

		if (config == null) {
			MessagesDialog.informMessage(this, "Nenhuma configuração financeira encontrada.");
			return false;

		} else if (config.getIdPlanoContaDevolucaoCheque() == null) {
			MessagesDialog.informMessage(this, "Não há um Plano de Contas configurado para a Devolução de Cheques.\n" +
					"Acesse a tela Preferências -> Configurações -> Financeiros Gerais para configurar.");
			return false;

		} else if (config.getReestabelecerChequeData() == null || config.getReestabelecerChequeData().isEmpty()) {
			MessagesDialog.informMessage(this, "A forma de restabeler a dívida de cheques não está configurada.\n" +
					"Acesse a tela Preferências -> Configurações -> Financeiros Gerais para configurar.");
			return false;
		}

		if (tfData.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data");
			return false;
		}

		if (tfMotivo.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o motivo");
			return false;
		}

		return true;
	}

	public Date getData() {
		return tfData.getValue();
	}

	public MotivoDevolucaoCheque getMotivo() {
		// Throws ClassCastException if the lookup holds another type. It returns null when no
		// reason is chosen, which validaCampos rejects.
		return (MotivoDevolucaoCheque) tfMotivo.getValue();
	}

}
