/*
 * Registers a range of blank checks from one account in a single save. The form collects a payer
 * profile, an account, a series, the first and optional last check number and an optional value.
 * salvar validates these, builds one Cheque from the form through populaObjeto, inserts one record
 * for each number in the range, and then leaves the screen through actionVoltar. Both the Enter
 * key and the save action run salvar, and the button bar is hidden.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.components.lov.PerfilLov;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.lov.ContaLov;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Cheque;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.DoubleTextField;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

@Permissao(type = "FORM", value="cadastro.convenio")
public class FrameCadastroChequeNovoTalao extends AbstractFrameCadastro{

	private PerfilLov tfPagador; //obrigatorio
	private ContaLov tfConta;//obrigatorio
	private TextField tfSerie;//obrigatorio
	private IntTextField tfNumeroInicio; //obrigatorio
	/**
	 * Optional: when it is empty, salvar uses the first number as the last, so one check is saved.
	 */
	private IntTextField tfNumeroFim;
	/**
	 * Optional: populaObjeto stores an empty value as 0.0.
	 */
	private DoubleTextField tfValor;
	
	public FrameCadastroChequeNovoTalao(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		initTelaInfo("Cadastro de Cheque/Talão", "Informe os dados dos cheques...", null);
		
		tfPagador = new PerfilLov();
		tfConta = new ContaLov();
		tfSerie = new TextField();
		tfNumeroInicio = new IntTextField();
		tfNumeroFim = new IntTextField();
		tfValor = new DoubleTextField();
		
		tfPagador.setPreferredSize(100, 23);
		tfConta.setPreferredSize(400, 23);
		tfSerie.setPreferredSize(new Dimension(100, 23));
		tfNumeroInicio.setPreferredSize(100, 23);
		tfNumeroFim.setPreferredSize(100, 23);
		tfValor.setPreferredSize(100, 23);
		
		panelCenter.setLayout(new GridBagLayout());
		Panel panel = new Panel();
		
		panel.add(new Label("Pagador/Titular:"),label().line(0).col(0));
		panel.add(tfPagador,grid().line(0).col(1).fill().width(5));
		
		panel.add(new Label("Conta:*"),label().line(2).col(0));
		panel.add(tfConta,grid().line(2).col(1).width(5));
		
		panel.add(new Label("Serie:*"),label().line(3).col(0));
		panel.add(tfSerie,grid().line(3).col(1).fill());
		
		panel.add(new Label("Número Cheque de:*"),label().line(4).col(0));
		panel.add(tfNumeroInicio,grid().line(4).col(1));
		panel.add(new Label("Até:"),label().line(4).col(2));
		panel.add(tfNumeroFim,grid().line(4).col(3));
		
		panel.add(new Label("Valor:"),label().line(5).col(0));
		panel.add(tfValor,grid().line(5).col(1));
		
		panelCenter.add(panel, grid().margin(5).expandAll());
		
		hideButtonsBar();
	}

	protected void actionKeyEnter() {
		salvar();
	}	
	

	public boolean salvarCadastro(ActionEvent ae) {
		return salvar();
	}

	@Override
	public void changeState(boolean state) {
		// Ignores the state argument and keeps the save button enabled in every state.
		btSalvar.setEnabled(true);
	}
	
	/**
	 * Salva novo talão de cheque.
	 */
	public boolean salvar(){
		
		//se algum dado não estiver corretamente preenchido, não salva.
		if(!validaCampos())return false;
		
			try {
				ObjectManager om 	= FacadeFactoryLocal.newInstance(ObjectManager.class);
				int inicio 			= tfNumeroInicio.getValue();
				// The range is inclusive: first 101 and last 105 give five inserts numbered "101"
				// to "105". With the last number empty, fim equals inicio. If the last is lower
				// than the first, the loop never runs, nothing is inserted and the method still
				// returns true.
				int fim				= tfNumeroFim.getValue()==null?tfNumeroInicio.getValue():tfNumeroFim.getValue();
				// All fields except the number are filled once from the form. The same instance
				// goes to every insert, with the number and a new id for each pass.
				Cheque chequeDefault = populaObjeto(new Cheque());
				for(;inicio<=fim;inicio++){ //enquanto tiver cheque para inserir no banco.
					
					chequeDefault.setChequeNumero(String.valueOf(inicio));
					chequeDefault.setIdCheque(null);
					om.insert(chequeDefault,Session.getUsuario());
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.informMessage(this, "Erro ao salvar os cheques");
				return false;
			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.informMessage(this, "Erro ao salvar os cheques");
				return false;
			}
		
		actionVoltar(null);
		
		return true;
	}
	
	/**
	 * Fills the fields shared by the whole range and creates a fresh Cheque for a null argument.
	 * It reads the chosen payer and account objects directly, so it relies on validaCampos having
	 * passed first.
	 */
	@Override
	public Cheque populaObjeto(Object obj) {
		
		Cheque cheque = (Cheque) obj;
		
		if(cheque == null)
			cheque = new Cheque();
		
		Perfil perfil		= tfPagador.getObject();
		
		cheque.setIdPagador(perfil.getIdPerfil());
		cheque.setTitular(perfil.getNome());
		// For a legal entity the holder is the print name when one is set; otherwise the profile
		// name stays.
		if ("JURIDICA".equals(perfil.getTipoPessoa()) && !Validate.isNullOrEmpty(perfil.getNomeImpressao()))
			cheque.setTitular(perfil.getNomeImpressao());
		// CPF is kept only for a natural person and CNPJ only for a legal entity; any other person
		// type leaves both null.
		cheque.setCPF("FISICA".equals(perfil.getTipoPessoa())? perfil.getCpf() : null);
		cheque.setCNPJ("JURIDICA".equals(perfil.getTipoPessoa())? perfil.getCnpj() : null);
		
		AgenciaConta ac = tfConta.getObject();
		String banco 	= "";
		if(ac.get_codBanco()!=null)banco		= ac.get_codBanco();
		cheque.setBanco(banco);
		
		String agencia	= "";
		if(ac.get_numeroAgencia()!=null)agencia	= ac.get_numeroAgencia();
		// The check digit is appended after a hyphen only when it is present, so agency "1234"
		// with digit "5" gives "1234-5" and with an empty digit stays "1234". The account is built
		// the same way below.
		if(ac.get_dvAgencia()!=null && !"".equals(ac.get_dvAgencia()))agencia += "-" + ac.get_dvAgencia();
		cheque.setAgencia(agencia);
		
		String conta = "";
		if(ac.getNumero()!=null)conta = ac.getNumero();
		if(ac.getDvConta()!=null && !"".equals(ac.getDvConta()))conta += "-" + ac.getDvConta();
		cheque.setConta(conta);
	
		
		cheque.setSerie(tfSerie.getValue());
		cheque.setIdAgenciaConta(ac.getIdAgenciaConta());
		cheque.setIdAgenciaContaOrigem(ac.getIdAgenciaConta());
		// Each new check is marked open, received now and expected for deposit today, and is
		// flagged as created through a checkbook.
		cheque.setDataRecebimento(DateUtil.getTimestamp());
		cheque.setSituacao(Cheque.ABERTO);
		cheque.setDataPrevistaDeposito(DateUtil.getSQLDate());
		cheque.setCadastradoViaTalao(1);
		
		cheque.setValorCheque(tfValor.getValue());
		if(cheque.getValorCheque() == null)
			cheque.setValorCheque(0.0);
		return cheque;
	}
	
	/**
	 * Checks payer, account, series and first number in that order, shows a message for the first
	 * one that is missing and returns false. The last number and the value are not checked.
	 */
	@Override
	protected boolean validaCampos() {
		
		if(tfPagador.getValue()==null)
		{
			MessagesDialog.informMessage(this, "Informe o pagador");
			return false;
		}
		
		if(tfConta.getValue()==null)
		{
			MessagesDialog.informMessage(this, "Informe a conta");
			return false;
		}
		
		if(tfSerie.getValue().trim().isEmpty())
		{
			MessagesDialog.informMessage(this, "Informe a série");
			return false;
		}
		
		if(tfNumeroInicio.getValue() == null)
		{
			MessagesDialog.informMessage(this, "Informe o número inicial do cheque");
			return false;
		}
		
		return true;
	}

	
	
	public Component getComponentFocusInsertState() {
		return tfPagador.getTfCodigo();
	}

	
	public Component getComponentFocusNormalState() {
		return btConsultar;
	}

}
