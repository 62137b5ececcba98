package financeiro.gui.cadastros;
import base.beansutils.FinanceiroUtil;
import base.beansutils.GenericListener;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.security.GuiSecurity;
import base.security.Session;
import base.util.validate.Validate;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.consultas.FrameConsultaDesconto;
import financeiro.gui.consultas.FrameConsultaDescontoAdicionarTransacaoDesconto;
import financeiro.gui.consultas.FrameConsultaEncargo;
import financeiro.gui.lov.PagadorLov;
import financeiro.manager.TransacaoManager;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;

@Permissao(type= "FORM", value="cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro
		implements GenericListener, IFrameParametros {
	
	protected TableBase tbBoletos;
	protected TableBase tbDescontos;
	protected TableBase tbEncargos;
	protected TableBase tbItensTransacao;
	protected TableBase tbParcelas;
	protected boolean isEditarVencimentos;
	
	protected PagadorLov lovPagador;

	/**
	 * The "Vecto." column is editable only if isEditarVencimentos is already true when this method
	 * runs. Setting the flag later does not change columns that were already built.
	 */
	protected ArrayList<CellConfig> getColumnsParcelas() {
		ArrayList<CellConfig> columnsParcelas = new ArrayList<CellConfig>();
		columnsParcelas.add(new CellConfig("Nr.", "numeroParcela", 40, false));
		columnsParcelas.add(new CellConfig("+/-", "operacao", 50, false));
		columnsParcelas.add(new CellConfig("Resp.", "_responsavel", 70, false));
		columnsParcelas.add(new CellConfig("Vecto.", "dataVencimento", 100, isEditarVencimentos));
		columnsParcelas.add(new CellConfig("Original", "valorOriginal", 70, false));
		columnsParcelas.add(new CellConfig("Valor", "valor", 70, false));
		columnsParcelas.add(new CellConfig("Pago", "valorPago", 70, false));
		columnsParcelas.add(new CellConfig("Pago+Enc", "totalPago", 70, false));
		columnsParcelas.add(new CellConfig("Devedor", "valorDevedor", 70, false));
		columnsParcelas.add(new CellConfig("Dev+Enc", "valorAPagar", 70, false));
		columnsParcelas.add(new CellConfig("Encargos", "valorEncargos", 70, false));
		columnsParcelas.add(new CellConfig("Descontos", "valorDescontos", 70, false));
		columnsParcelas.add(new CellConfig("Situação", "situacao", 70, false));
		columnsParcelas.add(new CellConfig("Origem", "origem", 70, false));
		columnsParcelas.add(new CellConfig("NF", "isNotaFiscal", 60, true));
		columnsParcelas.add(new CellConfig("AC", "isAssessoriaCobranca", 60, true));
		columnsParcelas.add(new CellConfig("SCPC/S", "isSCPCSerasa", 60, true));
		columnsParcelas.add(new CellConfig("Data SCPC/S", "dataSpcSerasa", 150, true));
		columnsParcelas.add(new CellConfig("Protestado", "isProtestado", 50, false));
		columnsParcelas.add(new CellConfig("Data Protestado", "dataProtestado", 80, false));
		columnsParcelas.add(new CellConfig("Descrição", "descricao", 70, false));
		columnsParcelas.add(new CellConfig("ID", "idTransacao", 90, false));
		columnsParcelas.add(new CellConfig("Ref.", "idReferencia", 110, false));
		columnsParcelas.add(new CellConfig("Tipo Ref.", "tipoReferencia", 100, false));
		columnsParcelas.add(new CellConfig("Pagador", "_pagador", 100, false));
		columnsParcelas.add(new CellConfig("Competência", "dataCompetencia", 80, false));
		columnsParcelas.add(new CellConfig("Emissão", "dataEmissao", 80, false));
		columnsParcelas.add(new CellConfig("Emp. Cobrança", "_nomeEmpCob", 80, false));
		columnsParcelas.add(new CellConfig("ID Contrato", "idContrato", 80, false));
		columnsParcelas.add(new CellConfig("Não Compõe Faturamento", "naoCompoeFaturamento", 80, false));
		columnsParcelas.add(new CellConfig("Câmpus/Polo", "_unidadeFisica", 80, false));
		return columnsParcelas;
	}

	/**
	 * Each width matches the column at the same position in getColumnsParcelas, from "Nr." (40)
	 * through "Pagador" (100). Keep both in the same order.
	 */
	protected Integer[] getTableParcelasSize() {
		return new Integer[]{40, 50, 70, 100, 70, 70, 70, 70, 70, 70, 70, 70, 70, 70, 60, 60, 60, 150, 50, 80, 70, 90, 110, 100, 100};
	}

	protected void removeDesconto() {
		if (!validarParcela()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		if ((tbDescontos.getSelectedItens() == null) || (tbDescontos.getSelectedItens().size() <= 0)) {
			MessagesDialog.errorMessage(this, "Selecione um Desconto!");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Atenção","O(s) Desconto(s) selecionado(s) será(ão) removido(s). Deseja continuar?")) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}
		
		FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
				"Informe a observação sobre a remoção do Desconto...");
		new FrameConfig(this, frame);
		String observacao = frame.getMotivo();
		frame.dispose();

		// A null or empty observation cancels the removal, so every removal is recorded with a
		// reason.
		if ((observacao == null) || (observacao.equals(""))) {
			return;
		}

		ArrayList<TransacaoDesconto> descontos = tbDescontos.getSelectedItens();
		// Builds a list such as "4, 7, 9." with the last id ending in a period. The selection
		// check above guarantees at least one item.
		String ids = "";
		for (int i = 0; i < descontos.size(); i++) {
			TransacaoDesconto td = descontos.get(i);
			if (i == (descontos.size() - 1)) {
				ids = ids + td.getIdTransacaoDesconto() + ".";
			} else {
				ids = ids + td.getIdTransacaoDesconto() + ", ";
			}
		}
		
		try {
			// Boletos are removed first. If that throws, the descontos are kept. listarItens
			// refreshes the table in both cases.
			removerBoletos("Remover os seguintes boletos: " + ids + "\n\n" + observacao);
			getTransacaoManager().removerTransacaoDescontos(descontos, observacao, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		listarItens();
	}

	protected void addDesconto() {
		if (lovPagador.getObject() == null) {
			MessagesDialog.informMessage(this, "Selecione um Pagador");
			return;
		}

		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione uma Transação");
			return;
		}

		if (!validarParcela()) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		// The parcela is captured now, so the callback uses it even if the table selection changes
		// while the lookup is open.
		final Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();
		
		IResultConsulta rc = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				ArrayList<Desconto> descontos = new ArrayList<Desconto>();
				ArrayList<TransacaoDesconto> existentes = tbDescontos.getDados();
				ArrayList<Desconto> selecionados = (ArrayList<Desconto>) obj;
				
				if(Validate.isEmpty(selecionados)) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Nenhum desconto selecionado.");
					return;
				}
				
				boolean hasDescontosInvalidos = false;
				boolean add;
				for (Desconto desconto : selecionados) {
					add = true;
					// A desconto whose idDesconto is already on the transaction is skipped without
					// a message. If every selected one is a duplicate, the empty-list message
					// below is shown.
					for (TransacaoDesconto e : existentes) {
						if (e.getIdDesconto().equals(desconto.getIdDesconto())) {
							add = false;
						}
					}
					
					// A VALOR desconto above the transaction value is rejected outright. Every
					// other desconto goes through the percentage test below, including a VALOR one
					// within the value.
					if(Desconto.VALOR.equals(desconto.getTipoCalculo()) && desconto.getValor() > transacao.getValor()) {
						hasDescontosInvalidos = true;
						add = false;
					} else {
						// Percentage test, e.g. value 200 and desconto 10: 10/100 = 0.10, 200*0.10
						// = 20, 200-20 = 180, which is accepted. A desconto value of -5 gives 210
						// > 200 and is rejected, so only negative values fail here.
						Double desc = FinanceiroUtil.divide(desconto.getValor(), 100.00, 2);
						Double valor = FinanceiroUtil.multiplica(transacao.getValor(), desc, 2);
						valor = FinanceiroUtil.subtrai(transacao.getValor(), valor, 2);
						
						if(valor > transacao.getValor()) {
							hasDescontosInvalidos = true;
							add = false;
						}
					}
					if (add) {
						descontos.add(desconto);
					}
				}
				
				// One invalid desconto cancels the whole batch, so the valid ones in the same
				// selection are not inserted either.
				if(hasDescontosInvalidos) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Existem descontos selecionados em que o valor é maior que o da transação selecionada.");
					return;
				}

				if (Validate.isEmpty(descontos)) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Nenhum novo desconto foi adicionado a transação selecionada.");
					return;
				}

				try {
					((TransacaoManager) with(TransacaoManager.class)).insertTransacaoDescontos(transacao, descontos, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

				listarItens();
			}
		};

		FrameConsultaDescontoAdicionarTransacaoDesconto fc = new FrameConsultaDescontoAdicionarTransacaoDesconto(this, true, rc, (Transacao) tbParcelas.getOnlySelectedItem());
		fc.setModal(true);
		fc.setMultipleSelection(true);
		// Status is fixed to ATIVO and the field is locked, so the lookup lists only active
		// descontos. The search runs before the dialog is shown.
		fc.getTfStatus().setValue("ATIVO");
		fc.getTfStatus().setState(false);
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(this, fc);
		tbDescontos.updateUI();
	}

	protected void removeEncargo() {
		if (!validarParcela()) {
			return;
		}

		if ((tbEncargos.getSelectedItens() == null) || (tbEncargos.getSelectedItens().size() <= 0)) {
			MessagesDialog.errorMessage(this, "Selecione um Encargo!");
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Atenção","O(s) Encargo(s) selecionado(s) será(ão) removido(s). Deseja continuar?")) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
				"Informe a observação sobre a remoção do Encargo...");
		new FrameConfig(this, frame);
		String observacao = frame.getMotivo();
		frame.dispose();

		if ((observacao == null) || (observacao.equals(""))) {
			return;
		}

		ArrayList<TransacaoEncargo> encargos = tbEncargos.getSelectedItens();
		String ids = "";
		for (int i = 0; i < encargos.size(); i++) {
			TransacaoEncargo te = encargos.get(i);
			if (i == (encargos.size() - 1)) {
				ids = ids + te.getIdEncargo() + ".";
			} else {
				ids = ids + te.getIdEncargo() + ", ";
			}
		}

		try {
			removerBoletos("Remover os seguintes encargos: " + ids + "\n\n" + observacao);
			getTransacaoManager().removerTransacaoEncargos(encargos, observacao, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		listarItens();
	}

	protected void addEncargo() {
		if (!validarParcela()) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		IResultConsulta rc = new IResultConsulta() {
			@Override
			public void resultConsulta(Object obj) {
				try {
					// The parcela is read from the table when the callback runs, not when
					// addEncargo started.
					getTransacaoManager().insertTransacaoEncargo((Transacao) tbParcelas.getOnlySelectedItem(), (ArrayList) obj, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}
				listarItens();
			}
		};

		FrameConsultaEncargo fc = new FrameConsultaEncargo(this, true, rc);
		fc.setMultipleSelection(true);
		fc.setModal(true);
		GuiSecurity.show(this, fc);
		tbEncargos.updateUI();
	}

	protected void removeItemTransacao() {
		// Does not use validarParcela. A paid parcela is still allowed here after an extra
		// confirmation.
		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.errorMessage(this, "Selecione uma parcela!");
			return;
		}

		if (((Transacao) tbParcelas.getOnlySelectedItem()).getSituacao().equals(Transacao.PAGO)) {
			if (!MessagesDialog.confirmMessageSimNao(this, "Remover Item", "Esta parcela esta como paga deseja realmente remover este item da transação")) {
				return;
			}
		}
		if (tbItensTransacao.getOnlySelectedItem() == null) {
			MessagesDialog.errorMessage(this, "Selecione um Item da Transação!");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Atenção","O(s) Item(ns) da Transação selecionado(s) será(ão) removido(s). Deseja continuar?")) {
			return;
		}

		if (!validarBoleto()) {
			return;
		}

		if (!validarBloqueadoAC()) {
			return;
		}

		FrameMotivoObservacao frame = new FrameMotivoObservacao(this, true,
				"Informe a observação sobre a remoção do Item da Transação...");
		new FrameConfig(this, frame);
		String observacao = frame.getMotivo();
		frame.dispose();

		if ((observacao == null) || (observacao.equals(""))) {
			return;
		}

		ArrayList<TransacaoItem> itens = tbItensTransacao.getSelectedItens();
		String ids = "";
		for (int i = 0; i < itens.size(); i++) {
			TransacaoItem ti = itens.get(i);
			if (i == (itens.size() - 1)) {
				ids = ids + ti.getIdTransacaoItem() + ".";
			} else {
				ids = ids + ti.getIdTransacaoItem() + ", ";
			}
		}

		try {
			getTransacaoManager().removerTransacaoItens(((Transacao) tbParcelas.getOnlySelectedItem()).getIdTransacao(), itens, observacao, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		// Both the parcelas and their items are reloaded.
		listarParcelas();
		listarItens();
	}

	public void removerDescontosTransacao(){
		ArrayList<Transacao> transacoes = tbParcelas.getSelectedItens();
		// An empty selection passes this check, so the emptiness test below is still reached.
		if (!validaSomenteTransacoesEmAberto(transacoes)) {
			MessagesDialog.informMessage(this, "É permitido remover os descontos somente de transações com situação em ABERTO");
			return;
		}

		if (transacoes.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione as parcelas");
			return;
		}
		
		if(!validarBloqueadoAC()){
			return;
		}
		
		FrameCadastroRemoverDescontosTransacao fc = new FrameCadastroRemoverDescontosTransacao(this, true, transacoes);	
		new FrameConfig(this, fc);	
		
		listarParcelas();
	}

	/**
	 * Each selected transacao is reloaded by primary key. A card payment in PROGRAMADO status
	 * stops the operation with a message. If a lookup throws, the error is only printed, and the
	 * transacoes loaded before it are still returned. Returns null if nothing loaded, or if any
	 * parcela is paid or baixada.
	 */
	protected ArrayList<Transacao> validaParcelasAbertasOuParciaisCartaoRecorrencia() {
		boolean isRecorrencia = false;
		ArrayList<Transacao> trs = tbParcelas.getSelectedItens();
		ArrayList<Transacao> transacoesSelecionadas = new ArrayList<Transacao>();
		PagamentoCartaoTransacao pct;
		try{
			for (Transacao transacao : trs) {
				transacao = (Transacao) with().findByOnlyPrimaryKey(transacao, Session.getUsuario());
				transacoesSelecionadas.add(transacao);
				pct = new PagamentoCartaoTransacao();
				pct.setIdTransacao(transacao.getIdTransacao());
				pct = (PagamentoCartaoTransacao) with().findByPrimaryKey(pct, Session.getUsuario());
				if(pct != null && pct.get_statusPagamento().equals("PROGRAMADO")){
					MessagesDialog.informMessage(this, "Este recebimento possui parcela(s) com recorrencia de cartão programado");
					return null;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(transacoesSelecionadas.size() < 1){
			return null;
		}
		
		if(contemParcelasPagas(transacoesSelecionadas)) {
			MessagesDialog.informMessage(this, "Este recebimento possui parcela(s) Paga(s)");
			return null;
		}
		if(contemParcelasBaixadas(transacoesSelecionadas)){
			MessagesDialog.informMessage(this, "Este recebimento possui parcela(s) Baixada(s)");
			return null;
		}
		return transacoesSelecionadas;
	}
	
	public void adicionarDescontosTransacao() {
		
		// When the first call returns a list, the method runs again, repeating every lookup. The
		// list it returns is not used; the code below works on the table selection.
		if(validaParcelasAbertasOuParciaisCartaoRecorrencia() == null || validaParcelasAbertasOuParciaisCartaoRecorrencia().isEmpty()){
			return;
		}
		
		ArrayList<Transacao> transacoes = tbParcelas.getSelectedItens();
		if (!validaSomenteTransacoesEmAberto(transacoes)) {
			MessagesDialog.informMessage(this, "É permitido adicionar os descontos somente em transações com situação em ABERTO");
			return;
		}

		if (transacoes.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione as parcelas");
			return;
		}
		
		if(!validarBloqueadoAC()){
			return;
		}
		
		FrameConsultaDesconto fc = new FrameConsultaDesconto(this, true);
		fc.pesquisar();
		new FrameConfig(this, fc);
		Desconto desconto = (Desconto) fc.getSelectedObject();

		if (desconto == null) {
			return;
		}
		
		// The user must accept that boletos em aberto will be cancelled before the descontos are
		// added.
		if (!MessagesDialog.confirmMessageSimNao(this, "Adicionar Descontos", "Para adicionar descontos os boletos em aberto serão cancelados, deseja continuar?")) {
			return;
		}

		try {
			((TransacaoManager) with(TransacaoManager.class)).adicionarDescontosTransacoes(transacoes, desconto, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.informMessage(this, "Erro ao adicionar desconto");
		} catch (GenericException e) {
			MessagesDialog.informMessage(this, "Erro ao adicionar desconto");
			e.printStackTrace();
		}
		
		listarParcelas();
	}

	/**
	 * An empty list returns true. Any situation other than ABERTO, including null, returns false.
	 */
	public static boolean validaSomenteTransacoesEmAberto(ArrayList<Transacao> transacoes) {
		for (Transacao t : transacoes) {
			if (!Transacao.ABERTO.equals(t.getSituacao())) {				
				return false;
			}
		}
		return true;
	}	

	/**
	 * Fails when getOnlySelectedItem gives null. PAGO is the only situation refused; every other
	 * situation passes.
	 */
	private boolean validarParcela() {
		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.errorMessage(this, "Selecione uma parcela!");
			return false;
		}

		if (((Transacao) tbParcelas.getOnlySelectedItem()).getSituacao().equals(Transacao.PAGO)) {
			MessagesDialog.errorMessage(this, "A parcela já foi paga!");
			return false;
		}
		return true;
	}

	/**
	 * true means there are no boletos, or the user agreed that they may be removed. The removal
	 * itself is left to the caller.
	 */
	public boolean validarBoleto() {
		if ((tbBoletos.getDados() != null) && (tbBoletos.getDados().size() > 0)) {
			return MessagesDialog.confirmMessageSimNao(this, "Atenção", "Esta Parcela já contém boleto(s) gerado(s).\nDeseja remover o(s) boleto(s) para realizar a operação?");
		}

		return true;
	}
	
	/**
	 * An operation is blocked only when a selected parcela has isAssessoriaCobranca = 1 and the
	 * profile config also blocks AC parcelas (= 1). The first matching parcela stops the check. An
	 * empty selection passes.
	 */
	public boolean validarBloqueadoAC() {
		ArrayList<Transacao> transacoes = tbParcelas.getSelectedItens();
		for (Transacao transacao : transacoes) {
			if(Validate.eq(transacao.getIsAssessoriaCobranca(), 1) && Validate.eq(FinanceiroPerfil.getConfig().getBloquearParcelasAC(), 1)){
				MessagesDialog.informMessage(this, "Não é possível realizar esta operação devido a parcela estar em A.C.");
				return false;
			}
		}
		return true;
	}
}
