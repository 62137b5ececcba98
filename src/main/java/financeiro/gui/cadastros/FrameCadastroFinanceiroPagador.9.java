package financeiro.gui.cadastros;

import base.beansutils.GenericListener;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.lov.PagadorLov;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoDetalhe;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.TransacaoReferenciada;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;

/**
 * Form listing a payer's parcels, their details, boletos and the actions on them. Access is
 * checked against the "cadastro.financeiro.pagador" form permission.
 */
@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro
		implements GenericListener, IFrameParametros {

	/** Detalhe mestre da transação selecionada (itens, descontos, encargos, recebimentos, referências). */
	protected TransacaoDetalhe detalhe;

	/** Filtra somente parcelas em aberto. */
	protected JCheckBox cbSomenteAberto;

	/** Oculta parcelas do responsável. */
	protected Check cbOcultarResponsavel;

	/** Painel de parcelas referenciadas de Parcelas . */
	private Panel panelParcelasReferenciadas;

	private JTabbedPane tabItens;

	/** Lista de Boletos das Parcelas */
	protected TableBase tbBoletos;
	/** Lista de descontos cadastrados. */
	protected TableBase tbDescontos;

	/** Lista de encargos cadastrados. */
	protected TableBase tbEncargos;

	/** Lista de itens da transação. */
	protected TableBase tbItensTransacao;

	/** Lista de parcelas referenciadas. */
	protected TableBase tbParcelasReferenciadas;

	/** Lista de parcelas. */
	protected TableBase tbParcelas;

	/** Lista de recebidos da parcela. */
	protected TableBase tbRecebimentos;

	/** LOV Pagador da parcela. */
	protected PagadorLov lovPagador;

	/** Baixas realizadas. */
	protected TableBase tbBaixas;

	/** Campo texto que representa o idPagador. */
	protected TextField tfCodigo;

	protected void actionEditarTransacaoDesconto(TransacaoDesconto desc, String atributo) {
		if(desc == null)
			return;

		Transacao trx = tbParcelas.getOnlySelectedItem();
		if(trx == null)
			return;

		if(!Transacao.ABERTO.equals(trx.getSituacao())){
			MessagesDialog.informMessage(this, "Somente parcela com situação em ABERTO pode ser alterada a data" +
					" limite para desconto");
			return;
		}

		// The user confirms the boleto cancellation before choosing the new value. Cancelling the
		// value dialog after this changes nothing.
		if(!MessagesDialog.confirmMessageSimNao(this, "Boleto", "O boleto desta transação será cancelado, deseja continuar?"))
			return;

		Double valor = null;
		if("DATA_LIMITE".equals(atributo)){
			DateDialog dd = new DateDialog(this, "Data Limite", "Informe a data limite para desconto:");

			if(dd.getDate() == null)
				return;

			// A limit date on the same day as the due date is accepted. Only a later day is
			// rejected.
			if(DateUtil.compareOnlyDates(dd.getDate(), trx.getDataVencimento()) > 0){
				MessagesDialog.informMessage(this, "A data limite para o desconto não pode " +
						"ser posterior ao vencimento da transação");
				return; 
			}
			
			desc.setDataLimiteDesconto(DateUtil.getSQLDate(dd.getDate()));
		}else if("VALOR".equals(atributo)){
			valor = MessagesDialog.inputDouble(this, "Valor Desconto",
					"Valor Desconto", desc.getValor().toString());
			
			// Zero and negative discounts are rejected. A discount equal to the transaction value
			// passes the next check.
			if(valor == null || valor<=0l){
				MessagesDialog.informMessage(this, "Informe um Valor de desconto maior que zero");
				return;
			}
			if(valor > trx.getValor()){
				MessagesDialog.informMessage(this, "O Valor do desconto não pode" +
						" ser maior que o valor da transação");
				return;
			}
			desc.setValor(valor);
		}
		
		try {
			desc.setDadosBasicos(Session.getUsuario(), true);
			// The discount is saved before the boletos are cancelled. If the save fails, no boleto
			// is cancelled. If the cancel fails, the new discount stays saved. Either error is
			// only printed and the list is still reloaded.
			with().update(desc, Session.getUsuario());
			((BoletoManager)with(BoletoManager.class)).cancelarBoletosByTransacao(trx, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

		listarParcelas();
	}
	
	protected void visualizaFinanceiroPagador(TransacaoItem si) {

	}

	private void exibirDescricao(MouseEvent e, String texto) {
		if(texto != null && !texto.equals(""))
			return;
	}

	protected void updateNotaFiscal(final Integer value, int selected) {
		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		// The row is changed before the server call and restored on failure, so the table does not
		// show a flag the server rejected.
		Integer old = o.getIsNotaFiscal();
		try{
			o.setIsNotaFiscal(value);
			getTransacaoManager().updateNotaFiscalTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsNotaFiscal(old);

			MessagesDialog.showException(this, e2);
		}
	}

	protected void updateAcessoriaCobranca(final Integer value, int selected) {
		// The permission check runs before the row is read, so a user without permission leaves
		// the row and server untouched.
		if(!PermissoesController.getInstance().validaPermissao(this, "marcar.desmarcar.parcelas.ac")){
			MessagesDialog.informMessage(this,"O Usuário conectado não possui permissão para realizar esta ação");
			return;
		}

		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		Integer old = o.getIsAssessoriaCobranca();
		try{
			o.setIsAssessoriaCobranca(value);
			getTransacaoManager().updateAcessoriaCobrancaTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsAssessoriaCobranca(old);

			MessagesDialog.showException(this, e2);
		}
	}

	protected void updateSCPCSerasa(final Integer value, int selected) {
		if(!PermissoesController.getInstance().validaPermissao(this, "marcar.desmarcar.parcelas.scpc")){
			MessagesDialog.informMessage(this,"O Usuário conectado não possui permissão para realizar esta ação");
			return;
		}

		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		Integer old = o.getIsSCPCSerasa();
		try{
			o.setIsSCPCSerasa(value);
			TransacaoManager tm = ((TransacaoManager)FacadeFactoryLocal.newInstance(TransacaoManager.class));
			// 0 clears the SPC date and 1 sets it to today. Any other value leaves the date alone
			// but still updates the flag. The table is reloaded whether or not the update
			// succeeded.
			if(value == 0){
				tm.alterarDataSpc(o, null,Session.getUsuario());
			}else if(value == 1){
				tm.alterarDataSpc(o, new java.sql.Date(Calendar.getInstance().getTimeInMillis()), Session.getUsuario());
			}
			getTransacaoManager().updateSCPCSerasaTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsSCPCSerasa(old);
			MessagesDialog.showException(this, e2);
		}
		listarParcelas();
	}

	protected void updateProtestado(final Integer value, int selected) {
		Transacao o = (Transacao) tbParcelas.getModelBase().getRow(selected);
		Integer old = o.getIsProtestado();
		try{
			o.setIsProtestado(value);
			TransacaoManager tm = ((TransacaoManager)FacadeFactoryLocal.newInstance(TransacaoManager.class));
			// Same rule as the SPC flag: 0 clears the protest date, 1 stamps today, other values
			// only update the flag.
			if(value == 0){
				tm.alterarDataProtestado(o, null,Session.getUsuario());
			}else if(value == 1){
				tm.alterarDataProtestado(o, new java.sql.Date(Calendar.getInstance().getTimeInMillis()), Session.getUsuario());
			}
			getTransacaoManager().updateProtestadoTransacao(
					o.getIdTransacao(),
					value, Session.getUsuario());
		}catch(Exception e2){
			e2.printStackTrace();
			o.setIsProtestado(old);
			MessagesDialog.showException(this, e2);
		}
		listarParcelas();
	}

	protected void refreshPagador(){
		Perfil p = (Perfil) lovPagador.getObject();
		if(p!=null){
			// Only a chosen profile updates the code field. Clearing the LOV leaves the previous
			// code in place.
			tfCodigo.setValue(p.getIdPerfil().toString());
		}
	}

	protected void gerarBoletos(){

		// An empty selection also stops here, showing the paid-parcel message.
		if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens())){
			MessagesDialog.informMessage(this, "Existem parcelas pagas selecionadas.");
			return;
		}

		ArrayList<Transacao> selecionadas = tbParcelas.getSelectedItens();
		// The first parcel in collection advisory or with a despesa operation stops the whole
		// action. No boleto is generated for the others.
		for (Transacao transacao : selecionadas) {
			if(transacao.getIsAssessoriaCobranca() != null 
					&& transacao.getIsAssessoriaCobranca() == 1){
				MessagesDialog.informMessage(this, "Existem parcelas em 'Assessoria de Cobrança' selecionadas.");
				return;
			}
			
			if(Transacao.DESPESA.equals(transacao.getOperacao())){
				MessagesDialog.informMessage(this, "Não é possivel gerar boletos para operações de despesa.");
				return;
			}
		}

		GuiSecurity.show(this, new FrameGerarBoletos(this, true, tbParcelas.getSelectedItens(), this));

	}

	protected void baixaPorCancelamento(ArrayList<Transacao> transacoesSelecionadas) {
		if(FinanceiroPerfil.getConfig() == null){
			MessagesDialog.informMessage(this, "Nenhuma configuração financeira definida para esta " +
					"Organização.\nFavor acesse Preferências / Configurações / Financeiro Gerais para criar uma configuração financeira.");
			return;
		}


		// With no list given, the table selection is used. If it is empty or has any paid or
		// non-open parcel, the action ends silently.
		if(transacoesSelecionadas == null){
			if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens()) ||
					contemParcelasBaixadas(tbParcelas.getSelectedItens())){
				return;
			}
			transacoesSelecionadas = tbParcelas.getSelectedItens();
		}

		alertaParcelasSPC(this, transacoesSelecionadas);

		new FrameConfig(this, new FrameCadastroBaixaCancelamento(this, true, transacoesSelecionadas));
		listarParcelas();
	}

	protected void baixaDiversa(ArrayList<Transacao> transacoesSelecionadas) {
		if(FinanceiroPerfil.getConfig() == null){
			MessagesDialog.informMessage(this, "Nenhuma configuração financeira definida para esta " +
					"Organização.\nFavor acesse Preferências / Configurações / Financeiro Gerais para criar uma configuração financeira.");
			return;
		}


		if(transacoesSelecionadas == null){
			if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens()) ||
					contemParcelasBaixadas(tbParcelas.getSelectedItens())){
				return;
			}
			transacoesSelecionadas = tbParcelas.getSelectedItens();
		}

		alertaParcelasSPC(this, transacoesSelecionadas);

		new FrameConfig(this, new FrameCadastroBaixaDiversa(this, true, transacoesSelecionadas));
		listarParcelas();
	}

	/**
	 * Exibe o formulário de recebimento das transações selecionadas.
	 * @param transacoesSelecionadas Transações selecionadas a serem recebidas.
	 * @param allTransacoes Todas as transações listadas.
	 */
	protected void receberParcelas(ArrayList<Transacao> transacoesSelecionadas, ArrayList<Transacao> allTransacoes) {
		if(FinanceiroPerfil.getConfig() == null){
			MessagesDialog.informMessage(this, "Nenhuma configuração financeira definida para esta " +
					"Organização.\nFavor acesse Preferências / Configurações / Financeiro Gerais para criar uma configuração financeira.");
			return;
		}


		if(transacoesSelecionadas == null){
			if(tbParcelas.getSelectedItens().size()<1 || contemParcelasPagas(tbParcelas.getSelectedItens()) || 
					contemParcelasBaixadas(tbParcelas.getSelectedItens())){
				return;
			}
			transacoesSelecionadas = tbParcelas.getSelectedItens();
		}


		// The list sent to the receipt form is the one returned here, not the one set above. A
		// null or empty result ends the action with no further message.
		transacoesSelecionadas = validaParcelasAbertasOuParciaisCartaoRecorrencia();

		if(transacoesSelecionadas == null || transacoesSelecionadas.isEmpty()) {
			return;
		}

		alertaParcelasSPC(this, transacoesSelecionadas);

		if(allTransacoes == null)
			allTransacoes = tbParcelas.getDados();

		ArrayList<Transacao> proximas = new ArrayList<Transacao>();
		ArrayList<Transacao> al = transacoesSelecionadas;

		if(al.size() > 0){
			// The last element of the list is the reference. Every listed parcel due strictly
			// after it goes into "proximas", e.g. with the reference due on day 10, a parcel due
			// on day 15 is included and one due on day 10 is not.
			Transacao tx = al.get(al.size()-1);
			
			for (Transacao transacao : allTransacoes) {
				if(DateUtil.compareOnlyDates(transacao.getDataVencimento(), tx.getDataVencimento()) == 1){
					proximas.add(transacao);
				}
			}
			
		}

		GuiSecurity.show(this, new FrameCadastroTransacaoRecebimento(
				this, true, transacoesSelecionadas, proximas, this));
	}

	/**
	 * @param trxs Lista de trasações selecionadas na tela.
	 * @return Boolean que indica se são ou não do mesmo pagador.
	 */
	public static boolean verificaPagadorTransacoesSelecionadas(ArrayList<Transacao> trxs){
		Integer idPagador = null;
		String tipoPagador = null;
		for (Transacao transacao : trxs) {
			// The first transaction fixes the payer id and type. Any missing value or any mismatch
			// returns true, so true means "not all from the same payer". An empty list returns
			// false.
			if(idPagador == null && tipoPagador == null){
				idPagador = transacao.getIdPagador();
				tipoPagador = transacao.getTipoPagador();
			}
			if(idPagador==null || tipoPagador==null)
				return true;


			if(!idPagador.equals(transacao.getIdPagador()) || !tipoPagador.equals(transacao.getTipoPagador()))
				return true;
		}
		return false;
	}

	/**
	 * Verifica se tem parcelas pagas dentro da lista.
	 * @param parcelas Lista de Parcelas.
	 * @return boolean Indica se tem ao menos uma parcela paga.
	 */
	public static boolean contemParcelasPagas(ArrayList<Transacao> parcelas){
		for (Transacao transacao : parcelas) {
			// Every parcel must have a non-null situação, because equals is called on it.
			if(transacao.getSituacao().equals(Transacao.PAGO))
				return true;
		}
		return false;
	}

	/**
	 * Verifica se tem parcelas baixadas dentro da lista.
	 * @param parcelas Lista de Parcelas.
	 * @return boolean Indica se tem ao menos uma parcela baixada.
	 */
	public static boolean contemParcelasBaixadas(ArrayList<Transacao> parcelas){
		for (Transacao transacao : parcelas) {
			if(transacao.getSituacao().equals(Transacao.BAIXADA))
				return true;
			// Any parcel that is not open counts here, so paid or otherwise closed parcels also
			// make this return true, not just BAIXADA ones.
			if(!transacao.isAberto())
				return true;
		}
		return false;
	}

	/**
	 * Alerta para SPC somente se essa configuração estiver ativa (valor 1 para ativo)
	 * em FinanceiroPerfil.
	 * @param parcelas
	 */
	public static void alertaParcelasSPC(Window owner, ArrayList<Transacao> parcelas) {
		// The warning is shown at most once, on the first parcel flagged 1, and only when the
		// config flag is also 1.
		if(FinanceiroPerfil.getConfig() != null && Validate.eq(FinanceiroPerfil.getConfig().getEmitirAlertaRecebimentoParcelasSpc(), 1)){
			for (Transacao transacao : parcelas) {
				if(Validate.eq(transacao.getIsSCPCSerasa(), 1)) {
					MessagesDialog.informMessage(owner, 
							"Este pagador está com parcelas em protesto SPC/SERASA.\n"
							+"Certifique-se que seu cadastro foi ajustado nos sistemas de protesto.");
					return;
				}
			}
		}
	}

	/**
	 * Remove parcelas baixadas da lista.
	 * @param parcelas Lista de parcelas
	 * @return ArrayList contendo parcelas sem parcelas baixadas.
	 */
	public static ArrayList<Transacao> removeParcelasBaixadas(ArrayList<Transacao> parcelas){
		// The result is a new list holding every parcel whose situação is not BAIXADA. The input
		// list is not changed.
		ArrayList<Transacao> transacoes = new ArrayList<Transacao>();
		for (Transacao transacao : parcelas) {
			if(!transacao.getSituacao().equals(Transacao.BAIXADA))
				transacoes.add(transacao);
		}

		return transacoes;
	}

	/**
	 * Lista as transações do pagador selecionado.
	 */
	@SuppressWarnings("unchecked")
	public void listarParcelas(){
		// Nothing is cleared when no payer is chosen, so the tables keep their previous rows.
		if(lovPagador.getValue() == null) return;

		tbParcelas.clear();
		tbRecebimentos.clear();
		tbBoletos.clear();
		tbItensTransacao.clear();

		Perfil pagador = (Perfil) lovPagador.getValue();
		if(pagador == null)
			return;

		try {
			TransacaoManager tm =  ((TransacaoManager)FacadeFactoryLocal.newInstance(TransacaoManager.class));
			if(tm != null){
				ArrayList<Transacao> transacoes = tm.buscarTransacoes(pagador, getOrigem(), cbSomenteAberto.isSelected(), 
						cbOcultarResponsavel.isSelected(), false, null, Session.getUsuario());

				// Encargos and descontos are loaded only when the config exists and its flag is
				// exactly 0. A null flag or null config skips loading.
				if(FinanceiroPerfil.getConfig() != null && FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao() != null
						&& FinanceiroPerfil.getConfig().getNaoCalcularSaldoTransacao() == 0)
					transacoes = FrameCadastroFinanceiroPagador.carregaEncargosEDescontos(transacoes);

				tbParcelas.setDados(transacoes);
			}

			// Item listing is deferred to the event queue, so it reads the parcel selection after
			// the new rows are set.
			listarItens();
			calculaTotais();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getOrigem(){
		return null;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<Transacao> carregaEncargosEDescontos(ArrayList<Transacao> transacoes) throws RemoteException, GenericException{
		// A null list becomes an empty list, so callers can iterate without a null check.
		if(transacoes == null)
			return new ArrayList<Transacao>(0);
		transacoes = ((TransacaoManager)with(TransacaoManager.class)).
			carregaEncargosEDescontos(transacoes, Session.getUsuario());

		return transacoes;
	}

	/**
	 * Lista os itens da parcela selecionada
	 */
	public void listarItens(){
		// Runs later on the event thread, so the selected parcel is read at that moment, not at
		// call time.
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				tbItensTransacao.clear();
				tbDescontos.clear();
				tbEncargos.clear();
				tbRecebimentos.clear();
				tbBaixas.clear();
				tbParcelasReferenciadas.clear();

				Transacao transacao = tbParcelas.getOnlySelectedItem();

				// With no single selected parcel, all detail tables stay empty and the boletos are
				// left as they were.
				if(transacao != null){
					try{
						TransacaoManager tm = ((TransacaoManager) FacadeFactoryLocal.newInstance(TransacaoManager.class));
						TransacaoDetalhe detalhe = tm.findTransacaoDetalhe(transacao,  Session.getUsuario());

						if(detalhe!=null){
							listarTransacoesItens(detalhe.getItens());
							listarEncargos(detalhe.getEncargos());
							listarDescontos(detalhe.getDescontos());
							listarRecebimentos(detalhe.getRecebimentos());
							listarBaixas(detalhe.getBaixas());
							listarParcelasReferenciadas(detalhe.getReferencias());
						}

					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (GenericException e) {
						e.printStackTrace();
					}

					// With several parcels selected, boletos of all of them are shown. Otherwise
					// only the single selected parcel's boletos are shown.
					if(tbParcelas.getSelectedItens().size() > 1)
						listarBoletos(tbParcelas.getSelectedItens());
					else{
						listarBoletos(new ArrayList<Transacao>(Arrays.asList(tbParcelas.getOnlySelectedItem())));
					}
				}
			}

		});
	}

	@SuppressWarnings("unchecked")
	protected void listarBoletos(ArrayList<Transacao> trxs) {
		tbBoletos.clear();
		if(Validate.isEmpty(trxs))
			return;

		try {
			// The transaction ids are joined with commas into the IN clause of the subquery that
			// selects the linked boletos.
			String ids = StringUtil.commafyIds(trxs, "idTransacao");
			String where = "b.id_boleto IN ("
							+"\t\tSELECT"
							+"\t\t\tbt.id_boleto"
							+"\t\tFROM "
							+"\t\t\t\ttb_boleto_transacao bt "
							+"\t\tWHERE "
							+"\t\t\tbt.id_transacao IN ("+ ids +") )";
			// Boletos come back ordered by their due date.
			ArrayList<Boleto> boletos = (ArrayList<Boleto>) with().findByOthersFields(new Boleto(), Session.getUsuario(), 
			where, " b.data_vencimento ", null);

			tbBoletos.setDados(boletos);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lista Recebimentos da Parcela.
	 *
	 * @param recebimentos Lista de recebimentos.
	 */
	public void listarRecebimentos(ArrayList<TransacaoRecebimento> recebimentos) {
		tbRecebimentos.setDados(recebimentos);
	}

	/**
	 * Lista Baixas realizadas para a Parcela.
	 *
	 * @param baixas Baixas realizadas.
	 */
	public void listarBaixas(ArrayList<TransacaoBaixa> baixas) {
		tbBaixas.setDados(baixas);
	}

	/**
	 * @param refs Lista de Parcelas Referenciadas da transação selecionada
	 */
	public void listarParcelasReferenciadas(ArrayList<TransacaoReferenciada> refs) {
		// The referenced-parcels tab exists only while there are references. addTab on a component
		// that is already a tab removes the old tab first, so repeated calls never duplicate it
		// and the tab moves to the end.
		if(refs == null || refs.isEmpty()) {
			tabItens.remove(panelParcelasReferenciadas);
		}else{
			tbParcelasReferenciadas.setDados(refs);
			tabItens.addTab("Parcelas Referenciadas", panelParcelasReferenciadas);
		}
	}

	/**
	 * Lista Itens .
	 *
	 * @param itens Itens .
	 */
	public void listarTransacoesItens(ArrayList<TransacaoItem> itens) {
		tbItensTransacao.setDados(itens);
	}

	/**
	 * Lista Encargos da Parcela.
	 *
	 * @param encargos Lista de encargos.
	 */
	public void listarEncargos(ArrayList<TransacaoEncargo> encargos) {
		tbEncargos.setDados(encargos);
	}

	/**
	 * Lista Descontos da Parcela.
	 *
	 * @param descontos Lista de descontos.
	 */
	public void listarDescontos(ArrayList<TransacaoDesconto> descontos) {
		tbDescontos.setDados(descontos);
	}

}
