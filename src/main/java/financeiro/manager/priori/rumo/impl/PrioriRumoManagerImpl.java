/*
 * Builds accounting entries from payment receipts, groups them into batches and renders a closed
 * batch as semicolon-separated text. A receipt is loaded and converted by
 * convertToLancamentoAndValidate into a PrioriRumoLancamento. The entry carries debit and credit
 * account codes, one cost-centre id, a value, a date and a history line, and it is flagged invalid
 * with a reason when a mapping is missing. validateLancamento reruns that conversion on a stored
 * entry and saves it. fecharLoteEGerarArquivo revalidates every entry of a batch and stops if any
 * is invalid. It then writes a type-1 header, type-2 lines per date, type-3 entry lines and type-4
 * cost-centre lines, and stores the text on the batch, now marked closed.
 */
package financeiro.manager.priori.rumo.impl;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.impl.PesquisaTransacaoManagerImpl;
import financeiro.manager.priori.rumo.PrioriRumoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoAgenciaConta;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLancamento;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoLote;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoPlanoConta;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoTransacaoCentroCusto;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.StringUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class PrioriRumoManagerImpl extends ObjectManagerImpl implements PrioriRumoManager {

	public PrioriRumoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Creates an open batch for the given period and movement type and inserts it. Returns 1 on
	 * success and 0 when anything throws; the stack trace is printed instead of the error being
	 * propagated.
	 */
	public int 
	novoLote(Date dataInicio, Date dataFim, String descricao, String tipoMovimento, Usuario usuario) throws GenericException, RemoteException {
		try {
			PrioriRumoLote lote = new PrioriRumoLote();
			lote.setLoteSituacao(PrioriRumoLote.ABERTO);
			lote.setDataInicial(dataInicio);
			lote.setDataFinal(dataFim);
			lote.setDescricao(descricao);
			lote.setOperacao(tipoMovimento);
			lote.setDadosBasicos(usuario, true);
			insert(lote, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	@Override
	public int 
	removerLote(PrioriRumoLote lote, Usuario usuario) throws GenericException, RemoteException {
		if(lote == null || lote.getIdPrioriRumoLote() == null) {
			throw new GenericException("nenhum lote informado.");
		}
		lote = findByPrimaryKey(lote, usuario);
		PrioriRumoLancamento prl = new PrioriRumoLancamento();
		prl.setIdPrioriRumoLote(lote.getIdPrioriRumoLote());
		ArrayList<PrioriRumoLancamento> lancamentos = findByOthersFields(prl, usuario);
		for(PrioriRumoLancamento l : lancamentos) {
			try {
				delete(l, usuario);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		try {
			delete(lote, usuario);
		}catch(Exception s) {
			s.printStackTrace();
			return 0;
		}
		return 1;
	}

	/**
	 * Looks up the receipt named by the search row's transaction and receipt ids and converts it
	 * into a fresh, unsaved entry. Every failure is rewrapped in a new GenericException, including
	 * the validation GenericExceptions raised by the conversion.
	 */
	@Override
	public PrioriRumoLancamento 
	convertPesquisaTransacaoToPrioriRumoLacamento(PesquisaTransacao pesquisaTransacao, Org org, Usuario usuario) throws GenericException, RemoteException {
		PrioriRumoLancamento lancamento = null;
		try {
			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdTransacao(pesquisaTransacao.getIdTransacao());
			tr.setIdTransacaoRecebimento(pesquisaTransacao.getIdTransacaoRecebimento());
			tr = findByPrimaryKey(tr, usuario);
			lancamento = convertToLancamentoAndValidate(tr, null, usuario);
			tr = null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		return lancamento;
	}

	/**
	 * Only a persisted entry (non-null id) can be revalidated. The conversion is rerun on the same
	 * object, which is changed in place and then saved with update, so callers holding that
	 * object, such as validaLote's list, see the refreshed fields.
	 */
	@Override
	public PrioriRumoLancamento 
	validateLancamento(PrioriRumoLancamento lancamento, Usuario usuario) throws GenericException, RemoteException {
		if(lancamento != null && lancamento.getIdPrioriRumoLancamento() != null) {
			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdTransacao(lancamento.getIdTransacao());
			tr.setIdTransacaoRecebimento(lancamento.getIdTransacaoRecebimento());
			lancamento = convertToLancamentoAndValidate(tr, lancamento, usuario);
			if(lancamento != null)
				update(lancamento, usuario);
			return lancamento;
		}
		throw new GenericException("Não foi possivel validar o lançamento. Id nulo");
	}

	@Override
	public PrioriRumoLancamento 
	convertToLancamentoAndValidate(TransacaoRecebimento transacaoRecebimento, PrioriRumoLancamento lancamentoExistente, Usuario usuario) throws GenericException, RemoteException {
		if(transacaoRecebimento == null || transacaoRecebimento.getIdTransacaoRecebimento() == null) {
			throw new GenericException("Não foi possivel converter/validar o lançamento. Transação Recebimento não informada");
		}
		// The caller may pass only ids; the full receipt row is loaded here before its fields are
		// read.
		transacaoRecebimento = findByPrimaryKey(transacaoRecebimento, usuario);
		if(transacaoRecebimento.getValorRecebido() <= 0) {
			throw new GenericException("valor de recebimento igual a Zero");
		}
		PrioriRumoLancamento lancamento = null;
		if(lancamentoExistente == null) {
			lancamento = new PrioriRumoLancamento();
			lancamento.setIdTransacao(transacaoRecebimento.getIdTransacao());
			lancamento.setIsValido(1);
		} else {
			lancamento = lancamentoExistente;
			lancamento.setIsValido(1);
			lancamento.setMotivoInvalido(null);
		}
		// The liquidation date takes priority and the receipt date is the fallback; either is
		// copied into a new java.sql.Date.
		if(transacaoRecebimento.getDataLiquidacao() != null) {
			lancamento.setData(new Date(transacaoRecebimento.getDataLiquidacao().getTime()));
		}else {
			lancamento.setData(new Date(transacaoRecebimento.getDataRecebimento().getTime()));
		}
		lancamento.setIdTransacaoRecebimento(transacaoRecebimento.getIdTransacaoRecebimento());
		lancamento.setValor(transacaoRecebimento.getValorRecebido());
		PrioriRumoAgenciaConta agenciaConta = new PrioriRumoAgenciaConta();
		agenciaConta.setIdAgenciaConta(transacaoRecebimento.getIdAgenciaConta());
		agenciaConta = findByPrimaryKey(agenciaConta, usuario);
		if(transacaoRecebimento.getIdAgenciaConta() == null)
			throw new GenericException("Agencia conta não vinculada ao recebimento");	
		// A blank Rumo code on the bank-account mapping, or no mapping row, leaves the credit
		// account unset and flags the entry invalid, but the receipt's account id is still
		// recorded.
		if(agenciaConta != null && !agenciaConta.getCodigoRumoAgenciaConta().trim().equals("")) {
			lancamento.setIdAgenciaConta(agenciaConta.get_idAgenciaConta());
			lancamento.setContaCreditoRumo(agenciaConta.getCodigoRumoAgenciaConta());
			lancamento.set_descricaoAgenciaConta(agenciaConta.get_conta());
		}else {
			lancamento.setIdAgenciaConta(transacaoRecebimento.getIdAgenciaConta());
			lancamento.setIsValido(0);
			lancamento.setMotivoInvalido("Conta Credito Rumo (Agência Conta) não configurada");
		}
		
		TransacaoItem item = new TransacaoItem();
		item.setIdTransacao(transacaoRecebimento.getIdTransacao());
		// Every item of the transaction is read; the items' plan accounts decide the debit side,
		// and their cost-centre rows are collected.
		ArrayList<TransacaoItem> itens = findByOthersFields(item, usuario);
		
		boolean isPlano = false;
		ArrayList<TransacaoCentroCusto> tccs = new ArrayList<>();
		
		for(TransacaoItem ti : itens) {
			
			// For a new entry the first item has no plan to compare against, so its plan is looked
			// up, and any later item with a different plan id marks the entry invalid. For an
			// existing entry the stored plan id is compared from the first item on, and a mismatch
			// there skips the lookup.
			if(lancamento.getIdPlanoConta() != null && !ti.getIdPlanoConta().equals(lancamento.getIdPlanoConta())) {
				isPlano = true;
				lancamento.setIsValido(0);
				lancamento.setMotivoInvalido("Mais de um plano de contas associado.");
			}
			
			// isPlano is set in both branches, so the plan mapping lookup runs at most once per
			// call.
			if(!isPlano) {
				PrioriRumoPlanoConta plano = new PrioriRumoPlanoConta();
				plano.setIdPlanoConta(ti.getIdPlanoConta());
				plano = findByPrimaryKey(plano, usuario);
				if(plano != null && !plano.getContaRumo().trim().equals("")) {
					isPlano = true;
					lancamento.setIdPlanoConta(plano.getIdPlanoConta());
					lancamento.setContaDebitoRumo(plano.getContaRumo());
					lancamento.set_descricaoPlanoConta(plano.get_planoConta());
				}else {
					isPlano = true;
					lancamento.setIdPlanoConta(ti.getIdPlanoConta());
					lancamento.setIsValido(0);
					lancamento.setMotivoInvalido("Conta Debito Rumo (Plano de Conta) não configurada");
				}
			}
			
			TransacaoCentroCusto tcc = new TransacaoCentroCusto();
			tcc.setIdTransacaoItem(ti.getIdTransacaoItem());
			tccs.addAll(new ArrayList(findByOthersFields(tcc, usuario)));
		}
		
		// Only the first collected cost-centre row is linked, so the id list holds a single id.
		// With no rows at all the list keeps its previous value; for a new entry that means
		// getCentrosDeCusto below throws and the conversion aborts.
		if(!tccs.isEmpty()) {
			//APLICAR APENAS DO PRIMEIRO CENTRO DE CUSTO
			ArrayList<TransacaoCentroCusto> temporario = new ArrayList<>(0);
			temporario.add(tccs.get(0));
			lancamento.setIdsTransacaoCentroCusto(StringUtil.commafyIds(temporario, "idTransacaoCentroCusto"));
		}

		tccs = null;
		
		// Any cost-centre row reported invalid marks the whole entry invalid.
		ArrayList<PrioriRumoTransacaoCentroCusto> centrosDeCusto = getCentrosDeCusto(lancamento);
		if(!validaCentroDeCustos(centrosDeCusto)) {
			lancamento.setIsValido(0);
			lancamento.setMotivoInvalido("Verifique se a conta rumo do centro de custo está configurada.");
		}
		
		// History reads 'Lançamento <account description>. Data: <date>', with an empty part
		// wherever either value is missing.
		lancamento.setHistorico("Lançamento " +
				(Validate.isNullOrEmpty(lancamento.get_descricaoAgenciaConta()) ? "" : lancamento.get_descricaoAgenciaConta())
				+ ". Data: " + (lancamento.getData() == null ? "" : lancamento.getData().toString()));
		
		return lancamento;
	}

	protected boolean 
	validaCentroDeCustos(ArrayList<PrioriRumoTransacaoCentroCusto> centros) {
		// Returns false at the first invalid row; an empty list counts as valid.
		for(PrioriRumoTransacaoCentroCusto c : centros)
			if(!c.isValido()) return false;
		return true;
	}

	@Override
	public ArrayList<PrioriRumoTransacaoCentroCusto> 
	getCentrosDeCusto(PrioriRumoLancamento lancamento) throws GenericException, RemoteException {
		if(lancamento == null || Validate.isNullOrEmpty(lancamento.getIdsTransacaoCentroCusto())) {
			throw new GenericException("nenhum centro de custo encontrado");
		}
		ArrayList<PrioriRumoTransacaoCentroCusto> tccs = findByOthersFields(new PrioriRumoTransacaoCentroCusto(), null, " tcc.id_transacao_centro_custo in ("+ lancamento.getIdsTransacaoCentroCusto() +")", null, null);
		ArrayList<PrioriRumoTransacaoCentroCusto> retorno = new ArrayList<>(0);
		
		if(tccs != null && !tccs.isEmpty()) {
			retorno.add(tccs.get(0));
			retorno.get(0).set_valor(lancamento.getValor());
			retorno.get(0).set_centroCusto("ÚNICO");
		}
		
		return retorno;
	}
	
	@Override
	public int 
	realizarLancamento(PrioriRumoConfiguracao prioriRumoConfiguracao, ArrayList<Transacao> transacoes) throws GenericException, RemoteException {
		// Opens a transaction and commits it, and the finally block always closes the connection.
		// An exception during start or commit triggers a rollback, whose own failure is only
		// printed, and is rethrown as GenericException. A failure while closing the connection
		// also becomes a GenericException.
		Transaction trx = DataModulo.newTransaction();
		try {
			try {
				trx.startTransaction();
				trx.commitTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}catch (Exception e) {
				e.printStackTrace();
				try {
					trx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
			return 1;
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
	}
	
	/**
	 * Searches active transactions through PesquisaTransacaoManagerImpl. It forwards the payment
	 * and liquidation date ranges, the optional situation as a one-element list, the operation,
	 * the organisation and the caller's SQL fragments, and returns rows typed like the given
	 * search object.
	 */
	@Override
	public <T extends PesquisaTransacao>
	ArrayList<T> pesquisaLancamentos(T transacao, Date dataInicioPagamento,
			Date dataFimPagamento, Date dataInicioLiquidacao, Date dataFimLiquidacao, String situacao, String operacaoTransacao, Org org, String where, String groupby,
			String orderby, Usuario usuario) throws GenericException, RemoteException {
		if(transacao == null) {
			throw new GenericException("Transação de Pesquisa deve ser informada para realizar a consulta");
		}
		if(operacaoTransacao.equals("T"))
			operacaoTransacao = "";
		PesquisaTransacaoManagerImpl pm = new PesquisaTransacaoManagerImpl();
		// A non-empty caller clause gets a trailing space before the extra exclusion condition is
		// appended.
		if(!where.isEmpty()) {
			where = where + " ";
		}
		// ignora recebimentos que já possuem lançamento
		where = where + " and tr.id_transacao_recebimento not in "
				+ "(select \tl.id_transacao_recebimento "
				+ "from \ttb_priori_rumo_lancamento l "
				+ "where \tl.id_transacao_recebimento = tr.id_transacao_recebimento ) ";
		
		ArrayList<T> dados = pm.pesquisaTransacoes(
				transacao, null, 
				null, null, 
				null, null,
				dataInicioPagamento, dataFimPagamento, 
				dataInicioLiquidacao, 
				dataFimLiquidacao, 
				null, null, 
				null, null, 
				situacao == null ? null : Collections.singletonList(situacao), 
				Transacao.ATIVO, 
				operacaoTransacao, null, 
				null, null, 
				null, null, 
				org, false, 
				null, 
				where,
				groupby, 
				orderby, 
				usuario, null
				);
		return dados;
	}
	
	protected boolean 
	validaLote(ArrayList<PrioriRumoLancamento> lancamentos) {
		for(PrioriRumoLancamento l : lancamentos) {
			try {
				l = validateLancamento(l, null);
				if(Validate.eq(l.getIsValido(), 0))
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public String 
	fecharLoteEGerarArquivo(File arquivo, PrioriRumoLote lote, Org org, Usuario usuario, PrioriRumoConfiguracao config) throws GenericException, RemoteException {
		if(lote == null || lote.getIdPrioriRumoLote() == null) {
			throw new GenericException("Nenhum lote informado para geração do arquivo");
		}
		PrioriRumoLancamento l = new PrioriRumoLancamento();
		l.setIdPrioriRumoLote(lote.getIdPrioriRumoLote());
				
		ArrayList<PrioriRumoLancamento> lancamentos = findByOthersFields(l, usuario);
		if(!validaLote(lancamentos)) {
			throw new GenericException("Não foi possivel gerar o Arquivo! Lançamentos Inválidos Presentes no Lote!");
		}
		
		String QUEBRA_LINHA = "\n";
		String ARQUIVO = "";
		// Layout: one type-1 header line, a line break, then the date-grouped entry lines.
		ARQUIVO += gerarCabecalho(lote, config);
		ARQUIVO += QUEBRA_LINHA;
		ARQUIVO += gerarLotesLancamentos(lancamentos, config);

		lote.setArquivo(ARQUIVO);
		lote.setLoteSituacao(PrioriRumoLote.FECHADO);
		
		update(lote, usuario);
		return ARQUIVO;
		
	}
	
	protected String 
	gerarCabecalho(PrioriRumoLote lote, PrioriRumoConfiguracao config) {
		String cabecalho = "";
		String SEP = ";";
		cabecalho += "1" + SEP;
		cabecalho += config.getCodigoEstabelecimentoMatrizPrioriRumo() + SEP;
		cabecalho += config.get_cnpj() + SEP;
		cabecalho += config.get_inscricaoEstadual() + SEP;
		cabecalho += config.get_nomeFantasia() + SEP;
		cabecalho += new SimpleDateFormat("dd/MM/yyyy").format(lote.getDataInicial()) + SEP;
		cabecalho += new SimpleDateFormat("dd/MM/yyyy").format(lote.getDataFinal()) + SEP;
		cabecalho += config.getSistemaGeradorArquivo();
		return cabecalho;
	}
	
	protected String 
	gerarLotesLancamentos(ArrayList<PrioriRumoLancamento> lancamentos, PrioriRumoConfiguracao config) {
		String lote = "";
		String SEP = ";";
		String QUEBRA_LINHA = "\n";
		String lancamento = "";
		Collections.sort(lancamentos, new Comparator<PrioriRumoLancamento>() {
			@Override
			public int compare(PrioriRumoLancamento o1, PrioriRumoLancamento o2) {
				return o1.getData().compareTo(o2.getData());
			}});
		Date atual = null;
		// uma linha de cabeçalho para cada data distinta
		for(PrioriRumoLancamento l: lancamentos) {
			if(atual == null || DateUtil.compareOnlyDates(l.getData(), atual) != 0) {
				atual = l.getData();
				lote += gerarLinhaCabecalhoLancamentos(l, config);
				lote += QUEBRA_LINHA;
			}
			// No line break is added here; the cost-centre text begins with one, and that break
			// ends the type-3 line.
			lote += gerarLinhaLancamento(l);
			lote += gerarLinhasCentrosDeCustoLancamento(l);
		}
		return lote;
	}
	
	protected String 
	gerarLinhaCabecalhoLancamentos(PrioriRumoLancamento l, PrioriRumoConfiguracao config) {
		String lote = "";
		String SEP = ";";
		lote = lote + "2" + SEP;
		lote = lote + new SimpleDateFormat("dd/MM/yyyy").format(l.getData()) + SEP;
		lote = lote + config.getCodigoEstabelecimentoPrioriRumo() + SEP;
		lote = lote + "Lançamentos de " + new SimpleDateFormat("dd/MM/yyyy").format(l.getData());
		return lote;
	}
	
	protected String 
	gerarLinhaLancamento(PrioriRumoLancamento l) {
		String SEP = ";";
		String QUEBRA_LINHA = "\n";
		String lancamento = "";
		lancamento += "3" + SEP;
		lancamento += String.format("%.2f", l.getValor()).replace(",", ".") + SEP;
		lancamento += l.getContaDebitoRumo() + SEP;
		lancamento += l.get_descricaoPlanoConta() + SEP;
		lancamento += l.getContaCreditoRumo() + SEP;
		lancamento += l.get_descricaoAgenciaConta() + SEP;
		lancamento += l.getHistorico();
		return lancamento;
	}
	
	protected String 
	gerarLinhasCentrosDeCustoLancamento(PrioriRumoLancamento l) {
		String SEP = ";";
		String QUEBRA_LINHA = "\n";
		String centro_custo = "" + QUEBRA_LINHA;
		ArrayList<PrioriRumoTransacaoCentroCusto> centros = null;
		try {
			centros = getCentrosDeCusto(l);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(centros == null || centros.isEmpty())
			return centro_custo;
		for(PrioriRumoTransacaoCentroCusto cc : centros) {
			centro_custo += "4" + SEP;
			centro_custo += String.format("%.2f", cc.get_valor()).replace(",", ".") + SEP;
			centro_custo += cc.get_ContaRumoCentroCusto() + SEP;
			centro_custo += cc.get_centroCusto();
			centro_custo += QUEBRA_LINHA;
		}
		return centro_custo;
	}

}
