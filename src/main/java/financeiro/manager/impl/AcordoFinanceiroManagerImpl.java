/*
 * Creates, cancels and bills financial agreements that fold a debtor's open transactions into new
 * installment transactions. inserirAcordo, or inserirAcordoFinanceiro2 when isFinanceiro2 holds
 * for the user, merges the originals' items into a pool, splits the pool across the down payment
 * and the installments through getTransacaoItensAcordo and ajustaValorItens, saves the new
 * transactions, links each original to the agreement, and then either settles or flags it.
 * excluirAcordo follows the same links and identifiers backwards. initAcordoFinanceiro computes
 * totals such as encargosCalculados, descontosCalculados and totalValorPagarCalculado, and the
 * insert methods read these back from the AcordoFinanceiro they receive. The class holds no
 * fields; each writing method opens its own Transaction, commits at the end, and on any exception
 * rolls back and rethrows it wrapped in GenericException.
 */
package financeiro.manager.impl;

import base.beansutils.FinanceiroUtil;
import base.manager.mail.IFacadeContaEmail;
import base.manager.notificacao.NotificacaoMensagemManager;
import base.persistencia.tables.TemplateEmail;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.email.NotificacaoMensagemTipoDestinatario;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.AcordoFinanceiroManager;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoBaixaManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoResumoInadimplenteManager;
import financeiro.manager.impl.gestao.ConsolidacaoFinanceiraManagerImpl;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AcordoFinanceiroItem;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.CobrancaContatoPagador;
import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Encargo;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.IConvenioTransacao;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PagadorDefault;
import financeiro.persistencia.tables.PagadorItensTransacao4;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.PlanoContaDespesa;
import financeiro.persistencia.tables.PlanoContaReceita;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoAcordoFinanceiro;
import financeiro.persistencia.tables.TransacaoAcordoFinanceiroHonorario;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoCentroCusto;
import financeiro.persistencia.tables.TransacaoDesconto;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.engine.Select;
import swa.persistency.engine.Util;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Holds no state; lookups and id generation such as findByOthersFields, findByOnlyPrimaryKey,
 * findByCache and getGen are inherited from ObjectManagerImpl, and collaborating managers are
 * fetched from ObjectManagerServerCache where they are needed.
 */
@SuppressWarnings({ "unchecked", "unused" })
public class AcordoFinanceiroManagerImpl extends ObjectManagerImpl implements
		AcordoFinanceiroManager {

	public AcordoFinanceiroManagerImpl() throws RemoteException {
		
	}

	// Lists the agreements of the user's organisation between two inclusive dates, optionally for
	// one profile and one status, ordered by agreement date. The example object gives the org and
	// profile filters to Select.getSelect, and the appended clauses assume the generated select
	// aliases the table as af. A null perfil, inicio or fim, or an empty status, drops that
	// filter; usuario must not be null because its org is always read.
	@Override
	public ArrayList<AcordoFinanceiro> findAcordos(Perfil perfil,
			Date inicio, Date fim, String status, Usuario usuario)
			throws GenericException, RemoteException {
		AcordoFinanceiro af = new AcordoFinanceiro();
		if(perfil != null) {
			af.setIdPerfil(perfil.getIdPerfil());
		}
		af.setId_org(usuario.getId_org());
		String query = Select.getSelect(af);
		if(inicio != null) {
			query += " and af.data_acordo >= '"+Util.dateFormat.format(inicio)+"' ";
		}
		if(fim != null) {
			query += " and af.data_acordo <= '"+Util.dateFormat.format(fim)+"' ";
		}
		if(status != null && !"".equals(status)) {
			// Status is the only caller text placed in the SQL. Backslashes are doubled first and
			// then single quotes, so O'K becomes O''K inside the literal.
			query += " and af.status = '"+status.replace("\\", "\\\\").replace("'", "''")+"' ";
		}
		return QueryFactory.getInstance().newInstance(AcordoFinanceiro.class).select(query + " order by af.data_acordo ");
	}
	
	
	/**
	 *	Cancela o acordo financeiro, suas parcelas e boletos e estorna as baixas das transações acordadas.
	 */	

	@Override
	public void excluirAcordo(AcordoFinanceiro acordoFinanceiroTMP,
			Usuario usuario) throws GenericException, RemoteException {
		// Both arguments are checked before a connection is opened, so a missing agreement id or
		// user never starts a transaction.
		if(acordoFinanceiroTMP == null || acordoFinanceiroTMP.getIdAcordoFinanceiro() == null) {
			throw new GenericException("Nenhum acordo financeiro informado para o cancelamento");
		}
		if(usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para registrar o cancelamento do acordo");
		}
		// Every change below runs in this one transaction. When a business check inside the loops
		// fails after earlier updates, the catch blocks roll back those updates, so no partial
		// cancellation is committed.
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			// The agreement is reloaded through the transaction so the status and consolidation
			// checks use the stored row, not the caller's copy. Only ATIVO and PENDENTE agreements
			// may be cancelled.
			AcordoFinanceiro acordoFinanceiro = findByOnlyPrimaryKey(acordoFinanceiroTMP, trx, usuario);
			if(!AcordoFinanceiro.ATIVO.equals(acordoFinanceiro.getStatus()) && !AcordoFinanceiro.PENDENTE.equals(acordoFinanceiro.getStatus())){
				throw new GenericException("O acordo financeiro informado não está mais ativo/pendente");
			}
			
			// A consolidated agreement (flag equal to 1) is refused even while it is still active
			// or pending.
			if(Validate.eq(acordoFinanceiro.getConsolidado(), 1)){
				throw new GenericException("O acordo financeiro está consolidado e não pode ser cancelado.");
			}
			
			
			//Recupera as transações geradas e cancela os boletos relacionados
			Transacao t  = new Transacao();
			// Installments created by the insert methods carry this agreement's id in
			// idAcordoFinanceiro, so this example query returns the agreement's new transactions,
			// the down payment included.
			t.setIdAcordoFinanceiro(acordoFinanceiroTMP.getIdAcordoFinanceiro());
			ArrayList<Transacao> transacoesGeradas = findByOthersFields(t, trx, usuario);
			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			for (Transacao transacao : transacoesGeradas) {
				
				// A set idAcordoFinanceiroCancelamento means this installment was itself rolled
				// into a later agreement. Cancellation is refused while that later agreement is
				// ATIVO or PENDENTE. If it is cancelled or cannot be found, the link is cleared
				// and the installment is saved without it.
				if(transacao.getIdAcordoFinanceiroCancelamento() != null) {
					AcordoFinanceiro af = new AcordoFinanceiro();
					af.setIdAcordoFinanceiro(transacao.getIdAcordoFinanceiroCancelamento());
					af = findByOnlyPrimaryKey(af, usuario);
					if(af != null && (AcordoFinanceiro.ATIVO.equals(af.getStatus()) || AcordoFinanceiro.PENDENTE.equals(af.getStatus()))){
						throw new GenericException("Não é possível cancelar este acordo financeiro pois existe o acordo '"+af.getIdAcordoFinanceiro()+"' gerado posterior a este");
					}
					transacao.setIdAcordoFinanceiroCancelamento(null);
				}
				
				// One ATIVO receipt on any installment stops the whole cancellation; installments
				// already marked cancelled in earlier iterations are undone by the rollback.
				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdTransacao(transacao.getIdTransacao());
				tr.setStatus("ATIVO");
				ArrayList<TransacaoRecebimento> recebimentos = findByOthersFields(tr, usuario);
				if(recebimentos.size() > 0) {
					throw new GenericException("Não é possível cancelar o acordo pois existem recebimentos associados as parcelas");
				}
				// Installments are cancelled rather than deleted and are stamped with today's date
				// and a fixed reason. Throughout this class setDadosBasicos gets false before
				// updates and true before inserts.
				transacao.setDataCancelamento(DateUtil.getSQLDate());
				transacao.setStatus( Transacao.CANCELADO );
				transacao.setMotivo("Cancelamento de Acordo Financeiro");
				transacao.setDadosBasicos(usuario,false);
				trx.update(transacao, usuario);
				
				//Seta os boletos como cancelados
				Boleto b = new Boleto();
				// The ABERTO status on the example limits the slip lookup to open slips, and each
				// slip found is set to CANCELADO.
				b.setStatus(Boleto.ABERTO);
				ArrayList<Boleto> boletos = bm.findBoletosPorTransacao(transacao, b, trx, usuario);
				for (Boleto bol : boletos) {
					bol.setStatus(Boleto.CANCELADO);
					bol.setDadosBasicos(usuario, false);
					trx.update(bol,usuario);
				}
				
			}
			
			//Para cada transação do acordo, o sistema deve cancelar as baixas geradas pelo acordo resgatando as transações com status como 'ABERTO' ou 'PARCIAL'
			TransacaoAcordoFinanceiro tac = new TransacaoAcordoFinanceiro();
			tac.setIdAcordoFinanceiro(acordoFinanceiro.getIdAcordoFinanceiro());
			// Each link row ties one original transaction to this agreement. When the insert
			// methods settled that original, they stored the id of the baixa they registered on
			// the row.
			ArrayList<TransacaoAcordoFinanceiro> tacs = super.findByOthersFields(tac, trx, usuario);
			boolean possuiBaixas = false;
			TransacaoBaixaManager tbm = ObjectManagerServerCache.getInstance().getInstance(TransacaoBaixaManager.class);
			for (TransacaoAcordoFinanceiro transAcordo : tacs) {
				TransacaoBaixa baixa = new TransacaoBaixa();
				//Caso exista uma ID de baixa já cancela a baixa em questão
				if(transAcordo.getIdTransacaoBaixa() != null) {
					baixa.setIdTransacaoBaixa(transAcordo.getIdTransacaoBaixa());
					baixa = super.findByPrimaryKey(baixa, trx, usuario);
					
					if(baixa != null){
						tbm.cancelarBaixaTransacao(baixa, trx, "Cancelamento de acordo financeiro", usuario);
					}
					
					possuiBaixas = true;
					continue;
				}
				
				// Without a stored baixa id, a baixa is looked up from the original transaction's
				// id and cancelled if one is found. This branch leaves possuiBaixas unchanged.
				baixa.setIdTransacao(transAcordo.getIdTransacao());
				baixa = super.findByPrimaryKey(baixa, trx, usuario);
				if(baixa != null) {
					tbm.cancelarBaixaTransacao(baixa, trx, "Cancelamento de acordo financeiro", usuario);
				}
			}
			
			// When no link carried a baixa id, the originals were flagged ACORDADO/ACORDO at
			// creation instead of settled. They are found again through
			// idAcordoFinanceiroCancelamento and reopened. A single link with a baixa id is enough
			// to skip this block for all originals.
			if(!possuiBaixas){//Se o acordo nao tiver baixas
				
				t = new Transacao();
				t.setIdAcordoFinanceiroCancelamento(acordoFinanceiro.getIdAcordoFinanceiro());
				ArrayList<Transacao> transacoesCanceladas = findByOthersFields(t, trx, usuario);
				for (Transacao transacao : transacoesCanceladas) {
					
					transacao.setIdAcordoFinanceiroCancelamento(null); 
					
					// Status goes back to ATIVO, and situacao is derived from receipts: with no
					// ATIVO receipt it becomes ABERTO, otherwise PARCIAL. The situacao the
					// original had before the agreement is not restored.
					transacao.setStatus(Transacao.ATIVO);
					TransacaoRecebimento tr = new TransacaoRecebimento(transacao.getIdTransacao());
					tr.setStatus("ATIVO");
					ArrayList<TransacaoRecebimento> recebimentos = super.findByOthersFields(tr, usuario);
					
					if(  Validate.isEmpty(recebimentos) ){
						transacao.setSituacao(Transacao.ABERTO);
					} else {
						transacao.setSituacao(Transacao.PARCIAL);
					}
					
					trx.update(transacao, usuario);
					
				}
				// Delinquency summaries of the reopened originals are recalculated in the same
				// transaction; the list is empty when no original matched.
				ObjectManagerServerCache.getInstance().getInstance(TransacaoResumoInadimplenteManager.class).calculaTransacaoResumoInadimplenteLote(transacoesCanceladas, false, true, usuario, trx);
			}
			
			TransacaoAcordoFinanceiroHonorario hon = new TransacaoAcordoFinanceiroHonorario();
			hon.setIdAcordoFinanceiro(acordoFinanceiro.getIdAcordoFinanceiro());
			// The fee rows written by criarParcelaHonorario for this agreement are deleted
			// whatever their faturado flag holds.
			ArrayList<TransacaoAcordoFinanceiroHonorario> hons = super.findByOthersFields(hon, trx, usuario);
			for (TransacaoAcordoFinanceiroHonorario transacaoHonorario : hons) {
				trx.delete(transacaoHonorario, usuario);
			}
			
			// The agreement row is kept as CANCELADO with the cancelling user and date, so a
			// second cancellation fails the status check above.
			acordoFinanceiro.setStatus(AcordoFinanceiro.CANCELADO);
			acordoFinanceiro.setDataCancelamento(DateUtil.getSQLDate());
			acordoFinanceiro.setIdUsuarioCancelamento(usuario.getIdUsuario());
			trx.update(acordoFinanceiro, usuario);
			
			//Caso esteja configurado para notificar que este acordo foi cancelado
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(acordoFinanceiro.getId_org());
			// Configuration comes from the stored agreement's org, not the user's. A notice is
			// scheduled only when a cancellation template id is configured and that template still
			// exists, and it is passed the same transaction.
			config = findByCache(config, usuario);
			if(config != null && config.getIdTemplateNotificacaoAcordoCancelado() != null) {
				TemplateEmail template = new TemplateEmail();
				template.setIdTemplateEmail(config.getIdTemplateNotificacaoAcordoCancelado());
				template = findByOnlyPrimaryKey(template, usuario);
				if(template != null) {
					agendarNotificacaoAcordoFinanceiro(acordoFinanceiro,template,trx,usuario);
				}
			}
			
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			// The connection is closed on every path. If closing fails, the GenericException
			// thrown here replaces any exception already leaving the try or catch.
			try {
				trx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	
	// Builds an agreement from the given originals and the caller's installments (itens), reading
	// encargosCalculados, descontosCalculados and the acrescimo fields that initAcordoFinanceiro
	// fills. It returns the same acordo object, now holding its generated id, date, user, origin
	// and PENDENTE status. itens is changed in place: it gains the down payment at index 0 and a
	// Transacao on each element.
	@Override
	public AcordoFinanceiro inserirAcordo(AcordoFinanceiro acordo,
			ArrayList<Transacao> transacoes,
			ArrayList<AcordoFinanceiroItem> itens,
			boolean isAcessoriaCobranca, UnidadeFisica uf, String origem,
			Usuario usuario)
			throws GenericException, RemoteException {
		if(acordo == null){
			throw new GenericException("O acordo financeiro está nulo.");
		}
		
		// Only the two literal origins are accepted, and the value is stored on the agreement.
		if(origem == null || !StringUtil.in(origem, "DESKTOP","PORTAL") ){
			throw new GenericException("Informe a origem do acordo financeiro (DESKTOP, PORTAL)");
		}
		
		if(transacoes == null || transacoes.isEmpty()){
			throw new GenericException("Nenhuma transação foi informada para gerar o acordo financeiro.");
		}
		
		if(itens == null || itens.isEmpty()){
			throw new GenericException("O acordo financeiro precisa de itens para que seja gerado.");
		}
		
		if(usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null){
			throw new GenericException("Para gerar um acordo financeiro é obrigatório que seja informado um usuário do sistema.");
		}
		
		// The checks above run first. The alternate path then handles the whole request and
		// repeats these checks with its own configuration requirements.
		if(ConsolidacaoFinanceiraManagerImpl.isFinanceiro2(usuario, this)) {
			return inserirAcordoFinanceiro2(acordo,transacoes,itens,isAcessoriaCobranca,uf,origem,usuario);
		}
		
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(usuario.getId_org());
		config = super.findByCache(config, usuario);
		if(config == null){
			throw new GenericException("Não há uma configuração financeira para esta organização.");
		}
		
		// The agreement plan is required here even though it is used only when the pool is
		// collapsed into a single item below.
		if(config.getIdPlanoContaAcordo() == null){
			throw new GenericException("Para realizar acordo financeiro devem ser " +
					"informados o Plano de Contas para acordos financeiros\n " +
					"nas configurações do financeiro. " +
					"\n\nObs: Preferências -> Configurações -> Financeiro Gerais");
		}

		// With the flag on, each original is settled by a baixa at the agreement date; with it
		// off, originals are only flagged ACORDADO/ACORDO. excluirAcordo tells the two cases apart
		// by whether the link rows carry a baixa id.
		final boolean baixarParcelas = Validate.eq(config.getGerarBaixaAcordoFinanceiro(), 1);
		
		if(baixarParcelas && config.getIdPlanoContaBaixaAcordo() == null){
			throw new GenericException("Para realizar o acordo deve ser configurado o plano de contas para baixa das parcelas acordadas");
		}
		
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			
			// The size test always passes after the earlier empty check. The agreement's profile
			// is the first original's responsible person when one is set, otherwise its payer.
			if(transacoes.size() > 0){
				if(transacoes.get(0).getIdResponsavel() != null){
					acordo.setIdPerfil(transacoes.get(0).getIdResponsavel());
				}else{
					acordo.setIdPerfil(transacoes.get(0).getIdPagador());
				}
			}
			
			// Original items are merged into one row per plan of accounts and convenio flag, each
			// row taking its plan's operation. These rows form the pool from which every
			// installment is later cut.
			ArrayList<TransacaoItem> itensTransacoesAgrupados = findTransacaoItensAgrupadoPorReferenciaTipo(transacoes, usuario);
			
			//Caso alguma transacao seja serasa seta o campo na transacao do acordo como serasa
			boolean isSpc = false;
			// The first original flagged SCPC/Serasa sets the flag and reference date copied to
			// every new installment; later flagged originals are not consulted.
			Date dataReferenciaSCPCSerasa = null;
			for (Transacao t : transacoes) {
				if(Validate.eq(t.getIsSCPCSerasa(), 1)) {
					isSpc = true;
					dataReferenciaSCPCSerasa = t.getDataSpcSerasa();
					break;
				}
			}
			
			// All three plans are required even when the matching amounts are zero, because the
			// plan rows are loaded unconditionally below.
			if(config.getIdPlanoContaDescontoAcordoFinanceiro() == null || config.getIdPlanoContaEncargoAcordoFinanceiro() == null || config.getIdPlanoContaEncargoJurosSobreJuros() == null){
				throw new GenericException("Para realizar acordo financeiro devem ser " +
						"informados os planos de conta\n " +
						"nas configurações do financeiro. " +
						"\n\nObs: Preferências -> Configurações -> Financeiro Gerais");
			}
			
			TransacaoItem itemAcrescimoEncargos = new TransacaoItem();
			System.out.println("acordo.getAcrescimoEncargos() "+acordo.getAcrescimoEncargos());
			System.out.println("acordo.getEncargosCalculados() "+acordo.getEncargosCalculados());
			// The charge item adds manual extra charges to the computed ones; for example, 10.00
			// extra plus 4.50 computed gives 14.50.
			itemAcrescimoEncargos.setValor( FinanceiroUtil.soma(acordo.getAcrescimoEncargos(), acordo.getEncargosCalculados(),2) );
			itemAcrescimoEncargos.setDescricao("Encargos referentes ao Acordo Financeiro");
			System.out.println("Valor encargos: "+ FinanceiroUtil.soma(acordo.getAcrescimoEncargos().doubleValue(), acordo.getEncargosCalculados().doubleValue(),2));
			PlanoContaReceita encargoAcrescimo = new PlanoContaReceita();
			encargoAcrescimo.setIdPlanoConta(config.getIdPlanoContaEncargoAcordoFinanceiro());
			encargoAcrescimo = findByOnlyPrimaryKey(encargoAcrescimo,usuario);
			itemAcrescimoEncargos.setIdPlanoConta(encargoAcrescimo.getIdPlanoConta());
			itemAcrescimoEncargos.setTipo("ENCARGO");
			itemAcrescimoEncargos.setOperacao("SOMA");
			System.out.println("acordo.getAcrescimoDesconto(): "+acordo.getAcrescimoDesconto());
			System.out.println("acordo.getDescontosCalculados() "+acordo.getDescontosCalculados());
			// The discount item adds manual and computed discounts and is typed DESCONTO with
			// SUBTRAI. getTransacaoItensAcordo copies DESCONTO items whole into each installment
			// instead of prorating them.
			Double valorAcrescimos =  FinanceiroUtil.soma(acordo.getAcrescimoDesconto(), acordo.getDescontosCalculados(),2) ;
			TransacaoItem itemAcrescimoDesconto = new TransacaoItem();
			itemAcrescimoDesconto.setValor(valorAcrescimos);
			itemAcrescimoDesconto.setDescricao("Descontos referentes ao Acordo Financeiro: "+valorAcrescimos);
			
			PlanoContaDespesa desconto = new PlanoContaDespesa();
			desconto.setIdPlanoConta(config.getIdPlanoContaDescontoAcordoFinanceiro());
			desconto = findByOnlyPrimaryKey(desconto, usuario);
			itemAcrescimoDesconto.setIdPlanoConta(desconto.getIdPlanoConta());
			itemAcrescimoDesconto.setTipo(TransacaoItem.DESCONTO);
			itemAcrescimoDesconto.setOperacao("SUBTRAI");
			
			TransacaoItem itemAcrescimoJurosMensal = new TransacaoItem();
			// Monthly interest stays out of the pool until the down payment has been cut, so the
			// entry never gets any of it.
			itemAcrescimoJurosMensal.setValor(acordo.getValorTotalAcrescimoJurosMensal());
			itemAcrescimoJurosMensal.setDescricao("Juros Mensais referentes ao Acordo Financeiro");
			PlanoContaReceita encargo = new PlanoContaReceita();
			encargo.setIdPlanoConta(config.getIdPlanoContaEncargoJurosSobreJuros());
			encargo = findByOnlyPrimaryKey(encargo,usuario);
			itemAcrescimoJurosMensal.setIdPlanoConta(encargo.getIdPlanoConta());
			itemAcrescimoJurosMensal.setTipo("ENCARGO");
			itemAcrescimoJurosMensal.setOperacao("SOMA");
			
			//Caso possuam acrescimos verifica se ja possui o plano de contas 
			//em uma das transacoes agrupadas para somar os valores
			for (TransacaoItem ti : itensTransacoesAgrupados) { //Verifica se caso exista o plano de contas seta o item
				// When a pool row already uses the charge or discount plan, the extra amount is
				// added to that row and the separate item is set to zero so it is not appended.
				// For example, a 20.00 row on the charge plan plus a 14.50 item gives a 34.50 row
				// and a 0 item. The row keeps the operation of its plan.
				if(itemAcrescimoEncargos.getValor() != null && itemAcrescimoEncargos.getValor() > 0 && ti.getIdPlanoConta().equals(itemAcrescimoEncargos.getIdPlanoConta())) {
					ti.setValor(FinanceiroUtil.soma(ti.getValor(),itemAcrescimoEncargos.getValor(),2));
					itemAcrescimoEncargos.setValor(0d);
				}
				
				if(itemAcrescimoDesconto.getValor() != null && itemAcrescimoDesconto.getValor() > 0 && ti.getIdPlanoConta().equals(itemAcrescimoDesconto.getIdPlanoConta())) {
					ti.setValor(FinanceiroUtil.soma(ti.getValor(),itemAcrescimoDesconto.getValor(),2));
					itemAcrescimoDesconto.setValor(0d);
				}
				
			}
			
			//Adiciona os itens de encargo e desconto aos itens e os guarda também em uma lista separada
			ArrayList<TransacaoItem> itensEncargosDescontos = new ArrayList<TransacaoItem>();
			
			// Only positive amounts become items; a zero or null amount adds nothing to the pool.
			if(itemAcrescimoEncargos.getValor() != null && itemAcrescimoEncargos.getValor() > 0 ) {
				itensTransacoesAgrupados.add(itemAcrescimoEncargos);
				itensEncargosDescontos.add(itemAcrescimoEncargos);
			}
			
			if(itemAcrescimoDesconto.getValor() != null && itemAcrescimoDesconto.getValor() > 0) {
				itensTransacoesAgrupados.add(itemAcrescimoDesconto);
				itensEncargosDescontos.add(itemAcrescimoDesconto);
			}
			
			
			
			// Items are renumbered from 0 as a temporary key and summed by operation into the
			// amount the installments must cover. Rows whose convenio is lost after due date are
			// left out of the sum but stay in the pool. For example, 100.00 SOMA, 14.50 SOMA and
			// 5.00 SUBTRAI give 109.50.
			double valorTotalAcordo = 0;
			int count = 0;
			for (TransacaoItem ti : itensTransacoesAgrupados) {
				System.out.println("item: "+ti.getDescricao()+" = "+ti.getValor());
				ti.setIdTransacaoItem(count++);
				if( Validate.eq(ti.get_perdeAposVencimento(), 1) ){
					continue;
				}
				if("SOMA".equals(ti.getOperacao())){
					valorTotalAcordo = FinanceiroUtil.soma(valorTotalAcordo, ti.getValor(),2);
				}else{
					valorTotalAcordo = FinanceiroUtil.subtrai(valorTotalAcordo, ti.getValor(),2);
				}
				System.out.println( "valorTotalAcordo="+ valorTotalAcordo );
			}

			// The id is generated before anything refers to it, because the single item and
			// retagged convenio items carry it as idReferencia.
			acordo.setDataAcordo(DateUtil.getSQLDate());
			acordo.setIdUsuarioAcordo(usuario.getIdUsuario());
			acordo.setIdAcordoFinanceiro(getGen(acordo, trx));
			
			ArrayList<Transacao> transacoesAcordo = new ArrayList<Transacao>(0);
			
			AcordoFinanceiroItem itemEntrada = null;
			
			// Single-item mode replaces the pool with one ACORDO_FINANCEIRO item holding the net
			// value. With destacarEncargos, the separate charge and discount items are left out of
			// that net and appended after it. For example, 100.00 base, 14.50 charge and 5.00
			// discount give one 100.00 item plus the two extras; without the flag they give one
			// 109.50 item. Unlike valorTotalAcordo, this net does not skip lost-convenio rows.
			final boolean acordoItemUnico = Validate.eq(config.getGerarAcordoFinanceiroItemUnico(), 1);
			
			if(acordoItemUnico){
				if(config.getIdPlanoContaAcordo() == null){
					throw new GenericException("O plano de contas do Acordo de item único não foi informado.");
				}
				
				boolean destacarEncargos = Validate.eq(config.getGerarAcordoFinanceiroDestacarEncargos(), 1);
				
				double valorTotalAcordoItemUnico = 0;
				int count2 = 0;
				for (TransacaoItem ti : itensTransacoesAgrupados) {
					if(itensEncargosDescontos.contains(ti) && destacarEncargos ) {
						continue;
					}
					
					ti.setIdTransacaoItem(count2++);
					if("SOMA".equals(ti.getOperacao())){
						valorTotalAcordoItemUnico = FinanceiroUtil.soma(valorTotalAcordoItemUnico, ti.getValor(),2);
					}else{
						valorTotalAcordoItemUnico = FinanceiroUtil.subtrai(valorTotalAcordoItemUnico, ti.getValor(),2);
					}
				}
				
				TransacaoItem itemAgrupado = new TransacaoItem();
				itemAgrupado.setValor(valorTotalAcordoItemUnico);
				itemAgrupado.setDescricao("Acordo Financeiro");
				PlanoContaReceita acordoPC = new PlanoContaReceita();
				acordoPC.setIdPlanoConta(config.getIdPlanoContaAcordo());
				acordoPC = findByOnlyPrimaryKey(acordoPC,usuario);
				itemAgrupado.setIdPlanoConta(acordoPC.getIdPlanoConta());
				itemAgrupado.setTipo("ACORDO_FINANCEIRO");
				itemAgrupado.setIdReferencia(acordo.getIdAcordoFinanceiro());
				itemAgrupado.setOperacao("SOMA");
				itemAgrupado.setIdTransacaoItem(1);
				
				itensTransacoesAgrupados.clear();
				itensTransacoesAgrupados.add(itemAgrupado);
				
				if(destacarEncargos) {
					itensTransacoesAgrupados.addAll(itensEncargosDescontos);
				}
			}
			
			// Final numbering of the pool runs from 1 to n. getTransacaoItensAcordo appends one
			// clone per pool row in this order, and ajustaValorItens matches clones to pool rows
			// by this id.
			int contador = 1;
			for (TransacaoItem ti : itensTransacoesAgrupados) {
				ti.setIdTransacaoItem(contador++);
			}
			
			// A positive entry becomes an extra installment marked entrada and due on the entry
			// date. It is split over the full total, the total then drops by the entry, and
			// ajustaValorItens removes the entry's share from the pool, so later installments
			// split only the remainder. For example, a total of 300.00 with a 60.00 entry takes
			// 20% of each row and leaves 240.00.
			if(acordo.getValorEntrada() != null && acordo.getValorEntrada() > 0){
				AcordoFinanceiroItem afi = new AcordoFinanceiroItem();
				afi.setValor(acordo.getValorEntrada());
				afi.setValorInicial(acordo.getValorEntrada());
				afi.setDataVencimento(acordo.getDataEntrada());
				afi.setEntrada(true);
				
				Transacao transacaoEntrada = getTransacaoItensAcordo(acordo, afi, valorTotalAcordo, itensTransacoesAgrupados);
				afi.setTransacao(transacaoEntrada);
				
				itemEntrada = afi;
				valorTotalAcordo = FinanceiroUtil.subtrai(valorTotalAcordo, acordo.getValorEntrada(),2);
				
				// The entry holds one clone per pool row in pool order, so numbering from 1 here
				// matches the pool ids used by ajustaValorItens.
				contador = 1;
				for (TransacaoItem ti : itemEntrada.getTransacao().getItens()) {
					ti.setIdTransacaoItem(contador++);
				}
				
				ArrayList<AcordoFinanceiroItem> al = new ArrayList<AcordoFinanceiroItem>();
				al.add(itemEntrada);
				ajustaValorItens(al,itensTransacoesAgrupados);
				
			}
			
			// Interest takes the next id after the pool and is added to the total only now, after
			// the entry, so only the regular installments share it.
			if(itemAcrescimoJurosMensal.getValor() != null && itemAcrescimoJurosMensal.getValor() > 0) {
				itemAcrescimoJurosMensal.setIdTransacaoItem(itensTransacoesAgrupados.size() + 1);
				itensTransacoesAgrupados.add(itemAcrescimoJurosMensal);
				valorTotalAcordo = FinanceiroUtil.soma(valorTotalAcordo, itemAcrescimoJurosMensal.getValor(),2);
			}
			
			//Para cada item a ser lançado seja no contas a receber seja na entrada, é recuperado o percentual
			//desse item em relação ao valor total do acordo. Caso não seja possível atingir o valor da parcela
			//o primeiro item de soma recebe a diferença
			for (AcordoFinanceiroItem afi : itens) {
				// A zero total would divide by zero in the percentage, so those installments get
				// no transaction here. The caller's installment values are not checked to add up
				// to the total.
				if(valorTotalAcordo == 0){
					continue;
				}
				Transacao t = getTransacaoItensAcordo(acordo, afi, valorTotalAcordo, itensTransacoesAgrupados);
				
				afi.setTransacao(t);
			
			}
			
			//Abate dos itens agrupados os valores já distribuídos nas parcelas
			ajustaValorItens(itens,itensTransacoesAgrupados);

			// The entry goes first, so it becomes the first new transaction and is counted among
			// the installments by numeroParcelas.
			if(itemEntrada != null){
				itens.add(0, itemEntrada);
			}
			
			boolean todasTransacoesAjustadas = true;
			Iterator iteTransacaoItem = itensTransacoesAgrupados.iterator();
			while(iteTransacaoItem.hasNext()){
				TransacaoItem ti = (TransacaoItem) iteTransacaoItem.next();
				if(!todasTransacoesAjustadas){
					System.out.println("1. AJUSTE ITEM = "+ti.descricao()+" valor: "+ti.valor());
					while(ti.getValor() != 0 && !todasTransacoesAjustadas){
						
						int countTransacoesAjustadas = 0;
						for (AcordoFinanceiroItem afi : itens){
							System.out.println("	2. Parcela = "+DateUtil.getDataDDMMYYYY(afi.getDataVencimento())+" valor: "+afi.getValor());
							
							if(ti.getValor() == 0){
								break;
							}
							
							if(ti.getIdTransacaoItem().equals(itemAcrescimoJurosMensal.getIdTransacaoItem()) && afi.isEntrada()){
								continue;
							}
							
							if(afi.getValor().doubleValue() != afi.getTransacao().getValor().doubleValue()){
								Transacao trans = afi.getTransacao();
								System.out.println("	2.1 VALOR DA TRANSACAO = "+trans.getValor());
								
								while(afi.getValor().doubleValue() != afi.getTransacao().getValor().doubleValue() && ti.getValor() != 0){
									for (TransacaoItem item : trans.getItens()) {
										System.out.println("		3. ITEM DA TRANSACAO = "+item.descricao()+" valor: "+item.valor());
										if(item.getIdTransacaoItem().equals(ti.getIdTransacaoItem())){
											double val = 0.01;
											if(ti.getValor() < 0){
												val = val*-1;
											}
											double valorTransacao = trans.getValor();
											item.setValor(FinanceiroUtil.soma(item.getValor(),val,2));
											ti.setValor(FinanceiroUtil.subtrai(ti.getValor(),val,2));
											if("SOMA".equals(ti.getOperacao())){
												valorTransacao = FinanceiroUtil.soma(trans.getValor(), val,2);
												trans.setValor( valorTransacao );
											}else{
												valorTransacao = FinanceiroUtil.subtrai(trans.getValor(), val,2);
												trans.setValor( valorTransacao );
											}
											break;
										}else{
											System.out.println("			4. NOVO VALOR = "+item.descricao()+" valor: "+item.valor()+" tiValor: "+ti.valor()+" valor Trans: "+trans.getValor());
										}
									}
								}
							} else {
								countTransacoesAjustadas++;
							}
							
							if(countTransacoesAjustadas == itens.size()) {
								todasTransacoesAjustadas = true;
							}
						}
					}
					continue;
				}
			}
			
			//Insere as transações pertencentes aos itens materializados no sistema
			for (AcordoFinanceiroItem acordoItem : itens) {
				Transacao tran = acordoItem.getTransacao();
				// The physical unit is stamped on each new transaction only when one is given with
				// an id.
				if(uf != null && uf.getIdUnidadeFisica() != null){
					tran.setIdUnidadeFisica(uf.getIdUnidadeFisica());
				}
				transacoesAcordo.add(tran);
			}
			
			// A count set by the caller is kept; otherwise the count includes the entry.
			if(acordo.getNumeroParcelas() == null){
				acordo.setNumeroParcelas(itens.size());
			}
			
			acordo.setOrigem(origem);
			// New agreements start PENDENTE, one of the two statuses excluirAcordo accepts.
			acordo.setStatus(AcordoFinanceiro.PENDENTE);
			acordo.setPermiteCancelamentoAutomatico(1);
			
			// The agreement is inserted before the link rows and installments that refer to its
			// id.
			trx.insert(acordo, usuario);
			
			Transacao transacaoReferencia = null;
			// When matricula references are preferred, the last MATRICULA-typed original becomes
			// the reference; otherwise the first original processed below is used.
			if(Validate.eq(config.getPreferirReferenciaMatricula(), 1)){
				for (Transacao t : transacoes) {
					if("MATRICULA".equals(t.getTipoReferencia())){
						transacaoReferencia = t;
					}
				}
			}
			
			// Protest costs are split evenly and rounded per original; for example, 10.00 over
			// three originals gives 3.33 each, and the leftover cent is not assigned.
			Double valorProtestoPorTransacao =  (acordo.getValorProtesto() != null)?
											FinanceiroUtil.divide(acordo.getValorProtesto(),transacoes.size(),2 ): 
											0d ;
			
			TransacaoManagerImpl manager = (TransacaoManagerImpl)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			TransacaoBaixaManagerImpl tbm = new TransacaoBaixaManagerImpl();
			
			for (Transacao transacao : transacoes) {
				TransacaoAcordoFinanceiro tac = new TransacaoAcordoFinanceiro();
				// Each link row gets its own generated id from the transaction. The original is
				// marked with idAcordoFinanceiroCancelamento, which excluirAcordo uses both to
				// block cancelling an earlier agreement and to find the originals to reopen.
				tac.setIdTransacaoAcordoFinanceiro( getGen(tac, trx));
				tac.setIdTransacao(transacao.getIdTransacao());
				tac.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
				tac.setDadosBasicos(usuario, true);
				tac.setValorProtesto(valorProtestoPorTransacao);
				transacao.setIdAcordoFinanceiroCancelamento(acordo.getIdAcordoFinanceiro());
				
				if(!baixarParcelas){
					transacao.setSituacao(Transacao.ACORDADO);
					transacao.setStatus(Transacao.ACORDO);
				}
				transacao.setDadosBasicos(usuario, false);
				trx.update(transacao, usuario);
				
				// Settlement path: charges and discounts are recalculated as of the original's due
				// date, valorDevedor takes the resulting amount to pay, and a baixa of type ACORDO
				// is registered at the agreement date on the configured plan. The first baixa id
				// goes on the link, which is inserted only afterwards so that it carries the id.
				if(baixarParcelas){
					transacao = manager.calculaEncargosEDescontos(transacao, new ArrayList<TransacaoEncargo>(), new ArrayList<TransacaoDesconto>(), null, transacao.getDataVencimento(),usuario);
					transacao.setValorDevedor( transacao.getValorAPagar() );
					ArrayList<Transacao> transBaixa = new ArrayList<Transacao>();
					transBaixa.add(transacao);
					ArrayList<TransacaoBaixa> baixas = tbm.registrarBaixaTransacao(transBaixa, acordo.getDataAcordo(), TransacaoBaixa.ACORDO, config.getIdPlanoContaBaixaAcordo(), "Acordo financeiro", trx , usuario);
					if(!baixas.isEmpty()){
						tac.setIdTransacaoBaixa( baixas.get(0).getIdTransacaoBaixa());
					}
				}
				
				trx.insert(tac, usuario);
				
				//Busco os boletos desta transacao
				ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, trx, usuario);
				//E realizo o cancelamento destes boletos
				bm.cancelarBoletos(boletos, trx, usuario);
				
				// Without a preferred matricula reference, the first original in the list becomes
				// the reference.
				if(transacaoReferencia == null){
					transacaoReferencia = transacao;
				}
			}
			
			// Payer data for the new installments comes from the first original.
			Perfil pagador = transacoes.get(0).getPerfilPagador();
			
			// The originals' delinquency summaries are recalculated after their status or baixa
			// changes.
			ObjectManagerServerCache.getInstance().getInstance(TransacaoResumoInadimplenteManager.class).calculaTransacaoResumoInadimplenteLote(transacoes, false, true, usuario, trx);
			
			int parcelas = itensTransacoesAgrupados.size();
			
			// The pool is empty only when every original item was filtered out by the convenio
			// conditions, which is what the message points to.
			if(parcelas== 0 ){
				throw new GenericException("Nenhum item de transação agrupado pelas parcelas. Veja se todos não estão com 'id_convenio' setados.");
			}
			
			// The org's active default charges are attached both when installments are created and
			// when they are saved.
			ArrayList<Encargo> encargos = new ArrayList<Encargo>();
			Encargo encargoPadrao = new Encargo();
			encargoPadrao.setId_org(usuario.getId_org());
			encargoPadrao.setEncargoPadrao(1);
			encargoPadrao.setStatus("ATIVO");
			encargos = findByOthersFields(encargoPadrao, usuario);
			
			// PagadorDefault carries the payer plus the reference transaction's referencia and
			// tipo; a responsible person, when present, is passed separately as resp.
			PagadorItensTransacao4 resp = null;
			PagadorDefault pagadorDef = new PagadorDefault();
			pagadorDef.populaPagador(pagador);
			if(transacaoReferencia != null){
				
				if(transacaoReferencia.getIdResponsavel() != null){
					resp = new PagadorItensTransacao4();
					resp.setIdPagador(transacaoReferencia.getIdResponsavel());
				}
				
				pagadorDef.setIdReferencia(transacaoReferencia.getIdReferencia());
				pagadorDef.setTipoReferencia(transacaoReferencia.getTipoReferencia());
			}
			
			// Picks a description from one original: the description of its only non-convenio
			// item, else its motivo, else 'Diversos'. With GROUP BY and LIMIT 1 but no ORDER BY,
			// the database chooses which original supplies it.
			String query = " select "+
					"	if(count(distinct ti.id_transacao_item) = 1, "+
					"	 ti.descricao, if(t.motivo is not null and t.motivo <> '', t.motivo, 'Diversos')) motivo "+
					" from "+
					"	tb_transacao_item ti "+
					"	inner join tb_transacao t on t.id_transacao = ti.id_transacao "+
					" where "+
					"	ti.id_convenio is null "+
					"	and t.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") "+
					" group by "+
					"	t.id_transacao limit 1 ";
			
			ResultSet rs = trx.executeQuery(query);
			// Without any row, the plain label is kept.
			String motivoTransacaoAcordo = "Acordo Financeiro";
			if(rs.next()){
				motivoTransacaoAcordo = "Acordo Financeiro: "+rs.getString("motivo");
			}
			rs.close();
			
			// The prepared installments become transactions for the payer at the agreement date
			// with type ACORDO; the returned list replaces the prepared one from here on.
			transacoesAcordo = manager.criarTransacoes4(pagadorDef, resp, transacoesAcordo, encargos,  new ArrayList<Desconto>(0) , new ArrayList<IConvenioTransacao>(0), acordo.getDataAcordo(), false, false, Validate.isNullOrEmpty(motivoTransacaoAcordo)? "Acordo Financeiro": motivoTransacaoAcordo, Transacao.ACORDO, usuario, trx);
			
			for (Transacao ta : transacoesAcordo) {
				
				// Every installment gets the collection-agency and credit-bureau flags that apply
				// and is marked as not counting toward billing.
				if(isAcessoriaCobranca){
					ta.setIsAssessoriaCobranca(1);
				}
				
				if(isSpc){
					ta.setIsSCPCSerasa(1);
					ta.setDataSpcSerasa(dataReferenciaSCPCSerasa);
				}
				
				// Cost centres are derived per item from the originals, and the temporary ids used
				// for matching are cleared before saving.
				for (TransacaoItem item : ta.getItens()) {
					item.setCentrosCusto( findCentrosCustoItemAcordo( item, transacoes) );
					item.setIdTransacaoItem(null);
				}
				
				ta.setNaoCompoeFaturamento(1);
				
			}
			
			transacoesAcordo = manager.calculaCentrosCustoTransacao4(transacoesAcordo);
			
			for (Transacao transacao : transacoesAcordo) {
				System.out.println("transacao.getValor() "+transacao.getValor());
				// idAcordoFinanceiro is the field excluirAcordo queries to find these
				// installments. Only installments with a positive valorOriginal are saved, but
				// criarParcelaHonorario runs for every one.
				transacao.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
				if(transacao.getValorOriginal() != null && transacao.getValorOriginal() > 0){					
					
					transacao = manager.salvarTransacao3(transacao, encargos, new ArrayList<>(), usuario, trx);
				}
				System.out.println("transacao.getValor() depois - "+transacao.getValor());
				criarParcelaHonorario(acordo,transacao,usuario,trx);
			}
			
			// The creation notice uses the configuration of the user's org, whereas cancellation
			// uses the agreement's org.
			if (config.getIdTemplateNotificacaoAcordoCriado() != null) {
				TemplateEmail template = new TemplateEmail();
				template.setIdTemplateEmail(config.getIdTemplateNotificacaoAcordoCriado());
				template = findByOnlyPrimaryKey(template, usuario);
				if(template != null) {
					agendarNotificacaoAcordoFinanceiro(acordo,template,trx,usuario);
				}
			}
			
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
		// The returned object is the one passed in, now filled with id, date, user, origin and
		// status.
		return acordo;
	}
	
	// Alternate path: the whole pool always becomes one ACORDO_FINANCEIRO item whose value already
	// includes charges and discounts, and every original is always settled by a baixa carrying its
	// share of those amounts.
	private AcordoFinanceiro inserirAcordoFinanceiro2(AcordoFinanceiro acordo,
			ArrayList<Transacao> transacoes,
			ArrayList<AcordoFinanceiroItem> itens,
			boolean isAcessoriaCobranca, UnidadeFisica uf, String origem,
			Usuario usuario)
			throws GenericException, RemoteException {
		
		if(acordo == null){
			throw new GenericException("O acordo financeiro está nulo.");
		}
		
		if(origem == null || !StringUtil.in(origem, "DESKTOP","PORTAL") ){
			throw new GenericException("Informe a origem do acordo financeiro (DESKTOP, PORTAL)");
		}
		
		if(transacoes == null || transacoes.isEmpty()){
			throw new GenericException("Nenhuma transação foi informada para gerar o acordo financeiro.");
		}
		
		if(itens == null || itens.isEmpty()){
			throw new GenericException("O acordo financeiro precisa de itens para que seja gerado.");
		}
		
		if(usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null){
			throw new GenericException("Para gerar um acordo financeiro é obrigatório que seja informado um usuário do sistema.");
		}
		
		ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
		config.setId_org(usuario.getId_org());
		config = super.findByCache(config, usuario);
		if(config == null){
			throw new GenericException("Não há uma configuração financeira para esta organização.");
		}
		
		if(config.getIdPlanoContaAcordo() == null){
			throw new GenericException("Para realizar acordo financeiro devem ser " +
					"informados o Plano de Contas para acordos financeiros\n " +
					"nas configurações do financeiro. " +
					"\n\nObs: Preferências -> Configurações -> Financeiro Gerais");
		}
		
		// Required unconditionally, because this path always registers a baixa for each original.
		if(config.getIdPlanoContaBaixaAcordo() == null){
			throw new GenericException("Para realizar o acordo deve ser configurado o plano de contas para baixa das parcelas acordadas");
		}
		
		Transaction trx = DataModulo.newTransaction();
		try {
			trx.startTransaction();
			
			if(transacoes.size() > 0){
				if(transacoes.get(0).getIdResponsavel() != null){
					acordo.setIdPerfil(transacoes.get(0).getIdResponsavel());
				}else{
					acordo.setIdPerfil(transacoes.get(0).getIdPagador());
				}
			}
			
			ArrayList<TransacaoItem> itensTransacoesAgrupados = findTransacaoItensAgrupadoPorReferenciaTipo(transacoes, usuario);
			
			//Caso alguma transacao seja serasa seta o campo na transacao do acordo como serasa
			boolean isSpc = false;
			Date dataReferenciaSCPCSerasa = null;
			for (Transacao t : transacoes) {
				if(Validate.eq(t.getIsSCPCSerasa(), 1)) {
					isSpc = true;
					dataReferenciaSCPCSerasa = t.getDataSpcSerasa();
					break;
				}
			}
			
			// totalEncargos is manual extra charges plus the monthly interest total, and
			// totalDescontos is manual plus computed discounts. Computed charges are added
			// separately below.
			Double totalEncargos = 0d;
			Double totalDescontos = 0d;
			
			totalEncargos = FinanceiroUtil.soma(totalEncargos, acordo.getAcrescimoEncargos(),2);
			totalEncargos = FinanceiroUtil.soma(totalEncargos, acordo.getValorTotalAcrescimoJurosMensal(),2);
			

			totalDescontos = FinanceiroUtil.soma(totalDescontos, acordo.getAcrescimoDesconto(),2);
			totalDescontos = FinanceiroUtil.soma(totalDescontos, acordo.getDescontosCalculados(),2);
			
			// The three extra plans are checked only when destacarEncargos is set; this path
			// builds no separate charge or discount items.
			boolean destacarEncargos = Validate.eq(config.getGerarAcordoFinanceiroDestacarEncargos(), 1);
			
			if(destacarEncargos){
				if(config.getIdPlanoContaDescontoAcordoFinanceiro() == null || config.getIdPlanoContaEncargoAcordoFinanceiro() == null || config.getIdPlanoContaEncargoJurosSobreJuros() == null){
					throw new GenericException("Para realizar acordo financeiro devem ser " +
							"informados os planos de conta\n " +
							"nas configurações do financeiro. " +
							"\n\nObs: Preferências -> Configurações -> Financeiro Gerais");
				}
			}
			
			double valorTotalAcordo = 0;
			
			acordo.setDataAcordo(DateUtil.getSQLDate());
			acordo.setIdUsuarioAcordo(usuario.getIdUsuario());
			acordo.setIdAcordoFinanceiro(getGen(acordo, trx));
			
			ArrayList<Transacao> transacoesAcordo = new ArrayList<Transacao>(0);
			
			AcordoFinanceiroItem itemEntrada = null;
			
			// Repeats the agreement-plan check after the id has been generated.
			if(config.getIdPlanoContaAcordo() == null){
				throw new GenericException("O plano de contas para Acordo não foi informado.");
			}
			
			double valorTotalAcordoItemUnico = 0;
			int count2 = 0;
			// Net of the pool by operation, with no rows skipped.
			for (TransacaoItem ti : itensTransacoesAgrupados) {
				
				ti.setIdTransacaoItem(count2++);
				if("SOMA".equals(ti.getOperacao())){
					valorTotalAcordoItemUnico = FinanceiroUtil.soma(valorTotalAcordoItemUnico, ti.getValor(),2);
				}else{
					valorTotalAcordoItemUnico = FinanceiroUtil.subtrai(valorTotalAcordoItemUnico, ti.getValor(),2);
				}
			}
			
			// Agreement value = pool net + totalEncargos + computed charges - totalDescontos. For
			// example, net 500.00, extra charges 20.00, interest 10.00, computed charges 15.00,
			// extra discount 5.00 and computed discounts 30.00 give 510.00.
			valorTotalAcordo = FinanceiroUtil.soma(valorTotalAcordoItemUnico, totalEncargos,2);
			valorTotalAcordo = FinanceiroUtil.soma(valorTotalAcordo, acordo.getEncargosCalculados(),2);
			valorTotalAcordo = FinanceiroUtil.subtrai(valorTotalAcordo, totalDescontos,2);
			// The pool is replaced by this single item with id 1, which refers to the agreement,
			// so every installment is cut from one row.
			TransacaoItem itemAgrupado = new TransacaoItem();
			itemAgrupado.setValor(valorTotalAcordo);
			itemAgrupado.setDescricao("Acordo Financeiro");
			PlanoContaReceita acordoPC = new PlanoContaReceita();
			acordoPC.setIdPlanoConta(config.getIdPlanoContaAcordo());
			acordoPC = findByOnlyPrimaryKey(acordoPC,usuario);
			itemAgrupado.setIdPlanoConta(acordoPC.getIdPlanoConta());
			itemAgrupado.setTipo("ACORDO_FINANCEIRO");
			itemAgrupado.setIdReferencia(acordo.getIdAcordoFinanceiro());
			itemAgrupado.setOperacao("SOMA");
			itemAgrupado.setIdTransacaoItem(1);
			
			itensTransacoesAgrupados.clear();
			itensTransacoesAgrupados.add(itemAgrupado);
			
			// Same down-payment handling as inserirAcordo; no renumbering is needed because the
			// pool holds a single item.
			if(acordo.getValorEntrada() != null && acordo.getValorEntrada() > 0){
				AcordoFinanceiroItem afi = new AcordoFinanceiroItem();
				afi.setValor(acordo.getValorEntrada());
				afi.setValorInicial(acordo.getValorEntrada());
				afi.setDataVencimento(acordo.getDataEntrada());
				afi.setEntrada(true);
				
				Transacao transacaoEntrada = getTransacaoItensAcordo(acordo, afi, valorTotalAcordo, itensTransacoesAgrupados);
				afi.setTransacao(transacaoEntrada);
				
				itemEntrada = afi;
				valorTotalAcordo = FinanceiroUtil.subtrai(valorTotalAcordo, acordo.getValorEntrada(),2);
				
				ArrayList<AcordoFinanceiroItem> al = new ArrayList<AcordoFinanceiroItem>();
				al.add(itemEntrada);
				ajustaValorItens(al,itensTransacoesAgrupados);
				
			}
			
			//Para cada item a ser lançado seja no contas a receber seja na entrada, é recuperado o percentual
			//desse item em relação ao valor total do acordo. Caso não seja possível atingir o valor da parcela
			//o primeiro item de soma recebe a diferença
			for (AcordoFinanceiroItem afi : itens) {
				if(valorTotalAcordo == 0){
					continue;
				}
				Transacao t = getTransacaoItensAcordo(acordo, afi, valorTotalAcordo, itensTransacoesAgrupados);
				
				if(afi.getValorHonorario() != null) {
					
				}
				
				// The fee amount chosen for each installment is copied onto its transaction.
				t.setValorHonorario(afi.getValorHonorario());
				
				afi.setTransacao(t);
			
			}
			
			//Abate dos itens agrupados os valores já distribuídos nas parcelas
			ajustaValorItens(itens,itensTransacoesAgrupados);

			if(itemEntrada != null){
				itens.add(0, itemEntrada);
			}
			
			//Insere as transações pertencentes aos itens materializados no sistema
			for (AcordoFinanceiroItem acordoItem : itens) {
				Transacao tran = acordoItem.getTransacao();
				if(uf != null && uf.getIdUnidadeFisica() != null){
					tran.setIdUnidadeFisica(uf.getIdUnidadeFisica());
				}
				transacoesAcordo.add(tran);
			}
			
			if(acordo.getNumeroParcelas() == null){
				acordo.setNumeroParcelas(itens.size());
			}
			
			acordo.setOrigem(origem);
			acordo.setStatus(AcordoFinanceiro.PENDENTE);
			acordo.setPermiteCancelamentoAutomatico(1);
			
			trx.insert(acordo, usuario);
			
			Transacao transacaoReferencia = null;
			
			TransacaoManagerImpl manager = (TransacaoManagerImpl)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
			
			// Originals are processed from smallest to largest valorDevedor, for example 50.00,
			// 120.00, 300.00. This order also decides which original supplies the payer and the
			// fallback reference.
			transacoes.sort(new Comparator<Transacao>() {
				@Override
				public int compare(Transacao o1, Transacao o2) {
					if(o1.getValorDevedor() > o2.getValorDevedor()) {
						return 1;
					}
					if(o1.getValorDevedor() < o2.getValorDevedor()) {
						return -1;
					}
		            return 0;
				}
			});
			
			TransacaoBaixaManagerImpl tbm = (TransacaoBaixaManagerImpl) ObjectManagerServerCache.getInstance().getInstance(TransacaoBaixaManager.class);
			// totalValorPagarCalculado, set by initAcordoFinanceiro, is the base for each
			// original's share. Only the manual discount is shared out here; charges use
			// totalEncargos.
			Double valorTotal = acordo.getTotalValorPagarCalculado();
			Double totalAcrescimoDesconto = acordo.getAcrescimoDesconto();
			Double valorProtestoPorTransacao =  (acordo.getValorProtesto() != null)?
											FinanceiroUtil.divide(acordo.getValorProtesto(),transacoes.size(),2 ): 
											0d ;
			
			if(Validate.eq(config.getPreferirReferenciaMatricula(), 1)){
				for (Transacao t : transacoes) {
					if(Transacao.MATRICULA.equals(t.getTipoReferencia())){
						transacaoReferencia = t;
					}
				}
			}
			
			for (Transacao transacao : transacoes) {
				TransacaoAcordoFinanceiro tac = new TransacaoAcordoFinanceiro();
				tac.setIdTransacaoAcordoFinanceiro( getGen(tac));
				tac.setIdTransacao(transacao.getIdTransacao());
				tac.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
				tac.setDadosBasicos(usuario, true);
				tac.setValorProtesto(valorProtestoPorTransacao);
				transacao.setIdAcordoFinanceiroCancelamento(acordo.getIdAcordoFinanceiro());
				transacao.setDadosBasicos(usuario, false);
				trx.update(transacao, usuario);
				
				Double valorDescontoBaixa2 = 0.0;
				// Discount share = valorAPagar / valorTotal of the manual discount; for example,
				// 200.00 of 800.00 is 25%, so a 40.00 discount gives 10.00. The charge share uses
				// the same percentage of totalEncargos, and the protest share is added to it.
				if(totalAcrescimoDesconto > 0) {
					Double percentualDescontoBaixa = FinanceiroUtil.divide( FinanceiroUtil.multiplica(transacao.getValorAPagar(), 100, 6) , valorTotal, 6);
					valorDescontoBaixa2 = FinanceiroUtil.multiplica(totalAcrescimoDesconto,percentualDescontoBaixa/100,2);
				}
				
				Double valorEncargoBaixa2 = 0.0;
				if(totalEncargos > 0) {
					Double percentualEncargoBaixa = FinanceiroUtil.divide( FinanceiroUtil.multiplica(transacao.getValorAPagar(), 100, 6) , valorTotal, 6);
					valorEncargoBaixa2 = FinanceiroUtil.multiplica(totalEncargos,percentualEncargoBaixa/100,2);
				}
				
				valorEncargoBaixa2 = valorEncargoBaixa2 + valorProtestoPorTransacao;
				
				// The shares are added to the original's own charges and discounts, and
				// valorDevedor then rises by the whole charges and falls by the whole discounts.
				// For example, devedor 200.00 with charges 12.00 and discounts 10.00 gives 202.00.
				transacao.setValorEncargos(FinanceiroUtil.soma(valorEncargoBaixa2, transacao.getValorEncargos(), 2));
				transacao.setValorDescontos(FinanceiroUtil.soma(valorDescontoBaixa2, transacao.getValorDescontos(), 2));
				
				transacao.setValorDevedor(FinanceiroUtil.soma(transacao.getValorDevedor(), transacao.getValorEncargos(), 2));
				transacao.setValorDevedor(FinanceiroUtil.subtrai(transacao.getValorDevedor(), transacao.getValorDescontos(), 2));
				ArrayList<Transacao> transBaixa = new ArrayList<Transacao>();
				transBaixa.add(transacao);
				// Every original is settled here, and the baixa id stored on the link lets
				// excluirAcordo cancel it.
				ArrayList<TransacaoBaixa> baixas = tbm.registrarBaixaTransacao(transBaixa, acordo.getDataAcordo(), TransacaoBaixa.ACORDO, config.getIdPlanoContaBaixaAcordo(), "Acordo financeiro", trx , usuario);
				if(!baixas.isEmpty()){
					tac.setIdTransacaoBaixa( baixas.get(0).getIdTransacaoBaixa());
				}
				
				trx.insert(tac, usuario);
				
				//Busco os boletos desta transacao
				ArrayList<Boleto> boletos = bm.findBoletosAbertosPorTransacao(transacao, trx, usuario);
				//E realizo o cancelamento destes boletos
				bm.cancelarBoletos(boletos, trx, usuario);
				
				if(transacaoReferencia == null){
					transacaoReferencia = transacao;
				}
			}
			
			// After sorting, this is the original with the smallest valorDevedor.
			Perfil pagador = transacoes.get(0).getPerfilPagador();
			
			ObjectManagerServerCache.getInstance().getInstance(TransacaoResumoInadimplenteManager.class).calculaTransacaoResumoInadimplenteLote(transacoes, false, true, usuario, trx);
			
			
			int parcelas = itensTransacoesAgrupados.size();
			
			if(parcelas== 0 ){
				throw new GenericException("Nenhum item de transação agrupado pelas parcelas. Veja se todos não estão com 'id_convenio' setados.");
			}
			
			ArrayList<Encargo> encargos = new ArrayList<Encargo>();
			Encargo encargoPadrao = new Encargo();
			encargoPadrao.setId_org(usuario.getId_org());
			encargoPadrao.setEncargoPadrao(1);
			encargoPadrao.setStatus("ATIVO");
			encargos = findByOthersFields(encargoPadrao, usuario);
			
			PagadorItensTransacao4 resp = null;
			PagadorDefault pagadorDef = new PagadorDefault();
			pagadorDef.populaPagador(pagador);
			if(transacaoReferencia != null){
				
				if(transacaoReferencia.getIdResponsavel() != null){
					resp = new PagadorItensTransacao4();
					resp.setIdPagador(transacaoReferencia.getIdResponsavel());
				}
				
				pagadorDef.setIdReferencia(transacaoReferencia.getIdReferencia());
				pagadorDef.setTipoReferencia(transacaoReferencia.getTipoReferencia());
			}
			
			String query = " select "+
					"	if(count(distinct ti.id_transacao_item) = 1, "+
					"	 ti.descricao, if(t.motivo is not null and t.motivo <> '', t.motivo, 'Diversos')) motivo "+
					" from "+
					"	tb_transacao_item ti "+
					"	inner join tb_transacao t on t.id_transacao = ti.id_transacao "+
					" where "+
					"	ti.id_convenio is null "+
					"	and t.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") "+
					" group by "+
					"	t.id_transacao limit 1 ";
			
			ResultSet rs = trx.executeQuery(query);
			String motivoTransacaoAcordo = "Acordo Financeiro";
			if(rs.next()){
				motivoTransacaoAcordo = "Acordo Financeiro: "+rs.getString("motivo");
			}
			rs.close();
			
			// Same creation call as in inserirAcordo, with the single-item installments.
			transacoesAcordo = manager.criarTransacoes4(pagadorDef, resp, transacoesAcordo, encargos,  new ArrayList<Desconto>(0) , new ArrayList<IConvenioTransacao>(0), acordo.getDataAcordo(), false, false, Validate.isNullOrEmpty(motivoTransacaoAcordo)? "Acordo Financeiro": motivoTransacaoAcordo, Transacao.ACORDO, usuario, trx);
			
			for (Transacao ta : transacoesAcordo) {
				if(isAcessoriaCobranca){
					ta.setIsAssessoriaCobranca(1);
				}
				
				if(isSpc){
					ta.setIsSCPCSerasa(1);
					ta.setDataSpcSerasa(dataReferenciaSCPCSerasa);
				}
				
				for (TransacaoItem item : ta.getItens()) {
					item.setCentrosCusto( findCentrosCustoItemAcordo( item, transacoes) );
					item.setIdTransacaoItem(null);
				}
				
				ta.setNaoCompoeFaturamento(1);
			}
			
			transacoesAcordo = manager.calculaCentrosCustoTransacao4(transacoesAcordo);
			
			
			// Only installments with a positive valorOriginal are saved, but a fee row is
			// attempted for each one.
			for (Transacao transacao : transacoesAcordo) {
				System.out.println("transacao.getValor() "+transacao.getValor());
				transacao.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
				if(transacao.getValorOriginal() != null && transacao.getValorOriginal() > 0){					
					
					transacao = manager.salvarTransacao3(transacao, encargos, new ArrayList<>(), usuario, trx);
				}
				System.out.println("transacao.getValor() depois - "+transacao.getValor());
				criarParcelaHonorario(acordo,transacao,usuario,trx);
			}
			
			if (config.getIdTemplateNotificacaoAcordoCriado() != null) {
				TemplateEmail template = new TemplateEmail();
				template.setIdTemplateEmail(config.getIdTemplateNotificacaoAcordoCriado());
				template = findByOnlyPrimaryKey(template, usuario);
				if(template != null) {
					agendarNotificacaoAcordoFinanceiro(acordo,template,trx,usuario);
				}
			}
			
			trx.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
		return acordo;
		
	}
	
	/**
	 * 
	 *	@param acordo
	 *	@param transacao
	 *	@param usuario
	 *	@param trx
	 *	@throws GenericException "Lançada se houver erro de negócio ou acesso a dados;"
	 *	@throws RemoteException "Erro rpc"
	 *	@throws SQLException "Lançada se houver erro de acesso ao banco de dados;"
	 */	
	
	private void criarParcelaHonorario(AcordoFinanceiro acordo,
			Transacao transacao, Usuario usuario, Transaction trx) throws GenericException, RemoteException, SQLException {
		
		if(acordo.getPercentualHonorariosMensal() == null) {
			return;
		}
		
		// The rate keeps 6 decimals, as FrameCadastroDadosAcordo computes it. Example: 12.5 % gives
		// 0.125, so a 50.00 installment yields 6.25. No row is created when the agreement has no
		// monthly fee percentage.
		Double valorHonorario = FinanceiroUtil.divide(acordo.getPercentualHonorariosMensal(), 100, 6);
		valorHonorario = FinanceiroUtil.multiplica(transacao.getValor(), valorHonorario, 2);
		
		// The fee row starts unbilled (faturado 0). faturarEmpresaCobranca later sets it to 1 with
		// the payable's id, and excluirAcordo deletes it.
		TransacaoAcordoFinanceiroHonorario th = new TransacaoAcordoFinanceiroHonorario();
		th.setIdTransacaoAcordoFinanceiroHonorario(getGen(th, trx));
		th.setIdAcordoFinanceiro(acordo.getIdAcordoFinanceiro());
		th.setIdTransacaoAcordo(transacao.getIdTransacao());
		th.setFaturado(0);
		th.setValorHonorario(valorHonorario);
		th.setDadosBasicos(usuario, true);
		
		trx.insert(th, usuario);
	}

	/**
	 *	Monta a transação de uma parcela distribuindo os itens proporcionalmente ao valor da parcela.
	 */
	public Transacao getTransacaoItensAcordo(AcordoFinanceiro acordo, AcordoFinanceiroItem afi, double valorTotalAcordo, ArrayList<TransacaoItem> itens) throws GenericException, RemoteException{
		Transacao transacao = new Transacao();
		transacao.setDataVencimento(afi.getDataVencimento());
		
		// The installment's share of the total, to 4 places; for example, 100.00 of 300.00 gives
		// 33.3333.
		double percentual = FinanceiroUtil.multiplica(afi.getValor(), 100 ,2);
		percentual = FinanceiroUtil.divide(percentual, valorTotalAcordo,4);
		
		double valorTransacao = 0d;
		System.out.println("percentual "+percentual);
		for (TransacaoItem ti : itens) {
			System.out.println("ti.getDescricao() "+ti.getDescricao());
			TransacaoItem tiAcordado = ti.cloneTransacaoItem();
			// DESCONTO items are copied at their full pool value into every installment and only
			// counted toward its sum.
			if( TransacaoItem.DESCONTO.equals(ti.getTipo()) ){
				if("SOMA".equals(ti.getOperacao())){
					valorTransacao = FinanceiroUtil.soma(valorTransacao, tiAcordado.getValor(), 2);
				}else{
					valorTransacao = FinanceiroUtil.subtrai(valorTransacao, tiAcordado.getValor(),2);
				}
			}else{
				// Items typed as convenio are retagged ACORDO_FINANCEIRO, referring to this
				// agreement, and lose their convenio id.
				if(Transacao.CONVENIO.equals(tiAcordado.getTipo())){
					tiAcordado.setIdReferencia(acordo.getIdAcordoFinanceiro());
					tiAcordado.setTipo(Transacao.ACORDO_FINANCEIRO);
					tiAcordado.setIdConvenio(null);
				}
				
				System.out.println("ti.getValor() "+ti.getValor());
				// Other items get their share: 300.00 x 33.3333 = 9999.99, and dividing by 100
				// gives 100.00.
				double valorItem = FinanceiroUtil.multiplica(ti.getValor(), percentual,2);
				valorItem = FinanceiroUtil.divide(valorItem, 100,2);
				System.out.println("valorItem "+valorItem);
				
				tiAcordado.setValor(valorItem);
				System.out.println("tiAcordado.getValor() "+tiAcordado.getValor());
				
				if("SOMA".equals(ti.getOperacao())){
					valorTransacao = FinanceiroUtil.soma(valorTransacao, valorItem,2);
				}else{
					valorTransacao = FinanceiroUtil.subtrai(valorTransacao, valorItem,2);
				}
				
				System.out.println("valorTransacao "+valorTransacao);
				System.out.println("\n");
				
			}
			
			transacao.getItens().add(tiAcordado);
		}
		
		// When rounding leaves the sum different from the installment value, the first positive
		// SOMA item absorbs the difference. For example, a sum of 100.01 for an installment of
		// 100.00 gives a difference of 0.01, which is subtracted from that item. Without such an
		// item the build fails.
		if(valorTransacao != afi.getValor() ){
			System.out.println("afi.getValor().doubleValue()"+afi.getValor().doubleValue());
			System.out.println("valorTransacao "+valorTransacao);
			
			TransacaoItem ultimo  = null;
			for (TransacaoItem t : transacao.getItens()) {
				if(t.getValor() > 0 && t.getOperacao().equals("SOMA")){
					ultimo = t;
					break;
				}
			}
			
			if(ultimo == null){
				throw new GenericException("Nenhum item de Soma encontrado.");
			}
				
			System.out.println("ultimo.getdescricao() "+ultimo.getDescricao());
			System.out.println("ultimo.getValor()"+ultimo.getValor());
			
			Double diferenca = FinanceiroUtil.subtrai(valorTransacao, afi.getValor(), 2);
			System.out.println("diferenca "+diferenca);
			
			if(ultimo.getOperacao().equals("SOMA") && ultimo.valor() > 0) {
				ultimo.setValor(FinanceiroUtil.subtrai(ultimo.getValor(), diferenca, 2));
			
			} else if(ultimo.getOperacao().equals("SOMA") && ultimo.valor() < 0) {
				ultimo.setValor(FinanceiroUtil.soma(ultimo.getValor(), diferenca, 2));
			
			} else if(ultimo.getOperacao().equals("SUBTRAI") && ultimo.valor() < 0) {
				ultimo.setValor(FinanceiroUtil.soma(ultimo.getValor(), diferenca, 2));
			
			} else if(ultimo.getOperacao().equals("SUBTRAI") && ultimo.valor() > 0) {
				ultimo.setValor(FinanceiroUtil.subtrai(ultimo.getValor(), diferenca, 2));
			}
			
			System.out.println("ultimo.getValor()"+ultimo.getValor());
		} 
		
		// The transaction always takes the installment's value, whatever its items add up to.
		transacao.setValor( afi.getValor() );
		return transacao;
	}

	
	/**
	 *	Abate dos itens agrupados o valor dos itens correspondentes já lançados nas parcelas.
	 * 
	 *	@param parcelas Parcelas do acordo.
	 *	@param itens Itens agrupados do acordo.
	 *	@throws GenericException Lançada se houver erro de negócio ou acesso a dados.
	 *	@throws RemoteException Erro rpc.
	 */	

	protected void ajustaValorItens(ArrayList<AcordoFinanceiroItem> parcelas, ArrayList<TransacaoItem> itens) throws GenericException, RemoteException{
		// Each pool row loses the value of every installment item that shares its idTransacaoItem;
		// for example, a 300.00 row with items of 60.00 and 120.00 ends at 120.00. Ids must be
		// numbered the same way on both sides, as the insert methods do before calling this.
		for (TransacaoItem ti : itens) {
			System.out.println("1. ajustaValorItens() - "+ti.descricao()+" - "+ti.valor());
			for (AcordoFinanceiroItem afi : parcelas) {
				Transacao transacao = afi.getTransacao();
				for (TransacaoItem item : transacao.getItens()) {
					System.out.println("2. ajustaValorItens() - "+item.descricao()+ " - " +item.valor());
					if(ti.getIdTransacaoItem().equals(item.getIdTransacaoItem())){
						ti.setValor(FinanceiroUtil.subtrai(ti.getValor(), item.getValor(),2));
					}
				}
				System.out.println("2. ajustaValorItens() - "+ti.descricao()+ " - " +ti.valor()+"\n");
			}
		}
	}

	private ArrayList<TransacaoItem> findTransacaoItensAgrupadoPorReferenciaTipo(
			List<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException {
		
		// An empty list would produce an empty IN list, so it is refused.
		if(transacoes == null || transacoes.isEmpty()){
			throw new GenericException("Nenhuma transação informada.");
		}
		
		String ids = StringUtil.commafyIds(transacoes, "idTransacao");  
		// Keeps items without a convenio, plus convenio items that do not deduct from the original
		// value and either keep their value after due date or belong to a transaction not yet due.
		String where = " ti.id_transacao IN ("+ids+") " +
				"and (" +
				"    	(" +
				"    	ti.id_convenio is not null" +
				"    	and" +
				"    	c.deduzir_valor_original = 0" +
				"    	AND (c.perde_apos_vencimento = 0 or (date(t.data_vencimento) > current_date and c.perde_apos_vencimento = 1))" +
				"    	) or" +
				"    	ti.id_convenio is null" +
				"    ) ";
		
		// Groups by plan and convenio flag, with sums rounded to 2 places. Distinct descriptions
		// are joined and cut to 250 characters, and ungrouped columns such as id_referencia, tipo
		// and id_transacao_item come from one row of each group. perde_apos_vencimento is exposed
		// as _perdeAposVencimento for inserirAcordo, and rows are ordered by value ascending.
		String query = "select " +
				"			round(sum(ti.valor), 2) AS valor, " +
				"			ti.id_referencia, " +
				"			ti.id_plano_conta, "+
				"			ti.tipo, " +
				"			trim(rpad(group_concat(distinct ti.descricao),250,' ')) as descricao, " +
				"			ti.id_transacao_item, " +
				"			ti.id_convenio, " +
				"			p.operacao,"+
				"			if(ti.id_convenio is null, 0, 1) as is_convenio,"+
				"			c.perde_apos_vencimento as _perdeAposVencimento " +
				" 		from " +
				"			tb_transacao_item ti  " +
				"				inner join tb_transacao t on t.id_transacao = ti.id_transacao "+
				"				inner join tb_plano_conta p on (p.id_plano_conta = ti.id_plano_conta) "+
				"				left join tb_convenio c on c.id_convenio = ti.id_convenio "+
				"		where " +
				"			"+where+	
				"		GROUP BY " +
				"			ti.id_plano_conta, is_convenio "+
				"		ORDER BY " +
				"			1 ASC";
		
		ArrayList<TransacaoItem> itens = QueryFactory.getInstance().<TransacaoItem>newInstance(TransacaoItem.class).select(query);
		
		return itens;
	}
	
	
	protected ArrayList<ICentroCusto> findCentrosCustoItemAcordo(TransacaoItem item, ArrayList<Transacao> transacoes) throws GenericException, RemoteException{
		
		// Cost-centre split for an installment item, taken from the originals; for a convenio item
		// the filter is also narrowed to its referencia, tipo and plan.
		String idsTransacoes = StringUtil.commafyIds(transacoes, "idTransacao");
		
		String where = " ti.id_transacao in ("+idsTransacoes+") ";
		if(item.getIdConvenio() != null){ //Caso seja convenio usa as referencias do item	
			if(item.getIdReferencia() != null){
				where += " and ti.id_referencia = "+item.getIdReferencia()+" ";
			}
			
			if( item.getTipo() != null && !item.getTipo().isEmpty() ){
				where += " and ti.tipo = '"+item.getTipo()+"' ";
			}
			
			if(item.getIdPlanoConta() != null){
				where += " and ti.id_plano_conta = "+item.getIdPlanoConta()+" ";
			}
		}
		
		// Each centre's percentage is its allocated sum over the total of non-convenio item values
		// under the same filter; for example, 60.00 and 40.00 of 100.00 give 60.00% and 40.00%.
		// Ids and values are left null, so only percentages are carried.
		String query = 	" select "+
					"	null id_transacao_centro_custo,"+
					"	tcc.id_centro_custo,"+
					"	null id_transacao_item,"+
					"	round((round(sum(tcc.valor),2)*100/t.valor_total),2) percentual,"+
					"	null valor,"+
					"	tcc.status,"+
					"	tcc.id_usuario_criacao,"+
					"	tcc.id_usuario_alteracao,"+
					"	tcc.data_alteracao,"+
					"	tcc.data_criacao,"+
					"	tcc.id_org"+
					" from "+
					"	tb_transacao_centro_custo tcc,"+ 
					"	tb_transacao_item ti,"+
					"	(select round(sum(ti.valor),2) valor_total from tb_transacao_item ti where "+where+"and ti.id_convenio is null) t"+ 
					" where "+
					"	tcc.id_transacao_item = ti.id_transacao_item"+
					" and "+where+"and ti.id_convenio is null"+
					" group by "+
					"	tcc.id_centro_custo	";
		
		return QueryFactory.getInstance().<TransacaoCentroCusto>newInstance(TransacaoCentroCusto.class).select(query);
	}
	
	@Override
	public AcordoFinanceiro initAcordoFinanceiro(ArrayList<Transacao> transacoes, Usuario usuario) throws GenericException, RemoteException {
		if(transacoes == null || transacoes.isEmpty()){
			throw new GenericException("Nenhuma transação informada ao método AcordoFinanceiroManager.initAcordoFinanceiro(...)");
		}
		
		if(usuario == null){
			throw new GenericException("O usuário para o cadastrar acordo financeiro é obrigatório.");
		}
		
		// Under financeiro2, convenio items lost after due date count as convenio value instead of
		// charges.
		boolean financeiro2 = ConsolidacaoFinanceiraManagerImpl.isFinanceiro2(usuario, this);
		
		//As variavel com o valor ORIGINAL deve ser a base para o calculo do acordo
		Double valorTotalOriginal = new Double(0);
		Double valorTotalPagar = new Double(0);
		Double valorConvenio = new Double(0d);
		Double valorEncargos = new Double(0d);
		Double valorDescontos = new Double(0d);
		Double valorFinalAcordo = new Double(0);
		Double valorFinalCalculado = new Double(0);

		TransacaoManagerImpl manager = ((TransacaoManagerImpl)ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class));
		for (Transacao transacao : transacoes) { //Realiza a soma do valor das transações
			// Charges and discounts of each original are recalculated as of today.
			transacao = manager.calculaEncargosEDescontos(transacao, null, null, null,DateUtil.getSQLDate(), usuario);
			Double valorConvenioDeduzirEncargo = 0d;
			valorTotalOriginal = FinanceiroUtil.soma(valorTotalOriginal, transacao.getValorOriginal(),2);
			valorTotalPagar = FinanceiroUtil.soma(valorTotalPagar, transacao.getValorAPagar(),2);
			
			// Only convenio items are classified. Items that neither deduct from the original nor
			// are lost after due date add to valorConvenio. Items lost after due date add to
			// valorConvenio under financeiro2, otherwise to this original's extra charges.
			// Deducting items that are not lost are ignored.
			ArrayList<TransacaoItem> itens = manager.findByOthersFields(new TransacaoItem(transacao.getIdTransacao()), usuario, " c.id_convenio is not null  ", "", null);
			for (TransacaoItem ti : itens){
				System.out.println("ti: "+ti.getDescricao());
				System.out.println("id_conv: "+ti.getIdConvenio());
				System.out.println("ti.get_perdeAposVencimento() "+ti.get_perdeAposVencimento());
				System.out.println("ti.get_deduzirValorOriginal() "+ti.get_deduzirValorOriginal());
				if( Validate.eq(ti.get_deduzirValorOriginal(), 0) && Validate.eq(ti.get_perdeAposVencimento(),0) ){
					valorConvenio = FinanceiroUtil.soma(valorConvenio, ti.getValor(),2);
				}else if( Validate.eq(ti.get_perdeAposVencimento(),1) ){
					if(financeiro2) {
						valorConvenio = FinanceiroUtil.soma(valorConvenio, ti.getValor(),2);
					} else {
						valorConvenioDeduzirEncargo = FinanceiroUtil.soma(valorConvenioDeduzirEncargo, ti.getValor(),2);
					}
				}
			}
			
			System.out.println("valorConvenioDeduzirEncargo: "+valorConvenioDeduzirEncargo);
			
			//Soma dos encargos e dos descontos da transação
			if(transacao != null){
				// The lost-convenio amount is added to charges only when the original has
				// valorEncargos set.
				if(transacao.getValorEncargos() != null){
					valorEncargos = FinanceiroUtil.soma(valorEncargos, transacao.getValorEncargos(),2);
					
					//Soma aos encargos os convênios que perdem o valor após o vencimento
					valorEncargos = FinanceiroUtil.soma(valorEncargos, valorConvenioDeduzirEncargo,2);
				}
				if(transacao.getValorDescontos() != null){
					valorDescontos = FinanceiroUtil.soma(valorDescontos, transacao.getValorDescontos(),2);
				}
			}
			
		}
		
		//Inicializa o valor final do acordo no valor de total de valor original
		valorFinalAcordo = valorTotalOriginal;
		//Soma o valor dos convênios
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo,valorConvenio,2);
		//Subtrai o desconto caso possua
		valorFinalAcordo = FinanceiroUtil.subtrai(valorFinalAcordo,valorDescontos,2);
		//Soma o valor dos encargos
		valorFinalAcordo = FinanceiroUtil.soma(valorFinalAcordo,valorEncargos,2);
		
		// For example, original 1000.00, convenios 50.00, discounts 30.00 and charges 80.00 give
		// 1100.00; a negative result is refused.
		if(valorFinalAcordo < 0){
			throw new GenericException("O valor do acordo financeiro não pode ser menor que zero.\nVerifique os convênios que foram adicionados nas parcelas");
		}
		
		System.out.println("valorFinalAcordo: "+valorFinalAcordo);
		System.out.println("valorEncargos: "+valorEncargos);
		System.out.println("valorDescontos: "+valorDescontos);
		System.out.println("valorConvenio: "+valorConvenio);
		
		valorFinalCalculado = valorFinalAcordo;
		
		//Inicializa o acordo financeiro com os valores calculados
		AcordoFinanceiro acordo = new AcordoFinanceiro();
		acordo.setDataAcordo(DateUtil.getSQLDate());
		acordo.setTotalValorOriginal(valorTotalOriginal); 
		acordo.setTotalValorPagar(valorTotalPagar);
		acordo.setValorConvenios(valorConvenio); 
		acordo.setEncargosCalculados(valorEncargos);
		acordo.setDescontosCalculados(valorDescontos);
		acordo.setTotalValorPagarCalculado(valorFinalCalculado);
		acordo.setAcrescimoDesconto(new Double(0));
		acordo.setAcrescimoEncargos(new Double(0));
		acordo.setValorEntrada(new Double(0));
		
		acordo.setAcrescimoJurosMensal(0d);
		acordo.setValorTotalAcrescimoJurosMensal(0d);
		acordo.setNumeroParcelas(0);
		acordo.setValorFinalAcordo(valorFinalAcordo);
		
		acordo.setStatus(AcordoFinanceiro.ATIVO);
		
		return acordo;
	}

	@Override
	public void faturarEmpresaCobranca(
			Map<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> empresas,
			Date dataVencimento,
			Date dataCompetencia,
			Integer idPlanoConta, Integer idCentroCusto, Usuario usuario)
			throws GenericException, RemoteException {

		// All companies are billed in one transaction, so a failure for any company rolls back
		// every company.
		Transaction trxx = DataModulo.newTransaction();
		
		try {
			trxx.startTransaction();
			
			// The loaded plan's operation becomes the operation of every fee item, and the given
			// cost centre receives 100% of each item.
			PlanoConta pc = new PlanoConta();
			pc.setOperacao(PlanoConta.SUBTRAI);
			pc.setIdPlanoConta(idPlanoConta);
			pc = findByPrimaryKey(pc, usuario);
			
			CentroCusto cc = new CentroCusto();
			cc.setIdCentroCusto(idCentroCusto);
			cc = findByPrimaryKey(cc, usuario);
			
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(usuario.idOrganizacao());
			config = findByCache(config,usuario);
			
			TransacaoManagerImpl tm = (TransacaoManagerImpl) ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			
			RateioCentroCusto rcc = new RateioCentroCusto();
			rcc.setPercentual(100d);
			rcc.setIdCentroCusto(cc.getIdCentroCusto());
			
			// Each map key is the id of a profile that becomes the payer of one payable, and its
			// list holds the fee rows billed to it.
			for (Map.Entry<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> entry : empresas.entrySet()) {
				Map<Integer, Double> anotacoes = new WeakHashMap<Integer, Double>();
				
				Perfil pagador = new Perfil();
				pagador.setIdPerfil(entry.getKey());
				pagador = findByPrimaryKey(pagador, usuario);
				
				ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
				
				String nomePagador = "";
				
				for (TransacaoAcordoFinanceiroHonorario cpi : entry.getValue()) {
					// One CONTA_PAGAR item per fee row, each with a one-installment payment form
					// due on dataVencimento.
					TransacaoItem item = new TransacaoItem();
					item.setDescricao("Honorários acordo #"+cpi.getIdAcordoFinanceiro()+ " transação #"+cpi.getIdTransacaoAcordo());
					item.setValor( cpi.getValorHonorario() );
					item.setIdPlanoConta(pc.getIdPlanoConta());
					item.setTipo("CONTA_PAGAR");
					item.setFormaPagamento(getFormaPagamento(1, dataVencimento));//Irá gerar uma conta a pagar sempre
					item.setOperacao( pc.getOperacao() );
					// nomePagador ends up holding the last row's payer name and is used only in
					// the error message below.
					nomePagador = cpi.get_pagador();
					itens.add(item);
					
					
					// Totals per original payer for the annotations; for example, rows of 6.25 and
					// 3.75 for one payer give 10.00.
					if(!anotacoes.containsKey(cpi.get_idPagadorAcordo())) {
						anotacoes.put(cpi.get_idPagadorAcordo(),0d);
					}
					
					Double valorFaturado = FinanceiroUtil.soma(anotacoes.get(cpi.get_idPagadorAcordo()), cpi.getValorHonorario(),2);
					anotacoes.replace(cpi.get_idPagadorAcordo(),valorFaturado);
				}
				
				// Annotations are written only when enabled and a contact type is configured, and
				// they use this transaction.
				if (Validate.eq( config.getHabilitarAnotacaoFaturamentoHonorario(), 1 ) && config.getIdTipoCobrancaContatoAnotacaoFaturamentoHonorario() != null) {
					registrarAnotacoesFaturamento(config,pagador,anotacoes,trxx,usuario);
				}
				
				// Items are expanded into due dates and then into transactions, and the first
				// item's transaction list seeds the generation.
				itens = tm.getVencimentosItens4(itens, usuario);
				ITransacaoItem transacaoItem = itens.get(0);
				ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4( transacaoItem.getTransacoes(), itens, true, usuario);
				
				for (Transacao transacao : transacoes) {
					transacao.setNumeroParcela("1/1");
					ArrayList<TransacaoItem> al = transacao.getItens();
					// Each non-zero item gets its own copy of the 100% cost-centre split, so the
					// shared template never receives a value.
					for (TransacaoItem ti : al) {
						if(ti.getValor() != null && ti.getValor() != 0){
							ArrayList<ICentroCusto> centros = new ArrayList<ICentroCusto>();
							centros.add( (RateioCentroCusto) rcc.clone() );
							ArrayList<ICentroCusto> centroCustos = calculaRateioValorItem(ti.getValor(),centros);
							if(Validate.isEmpty(centroCustos) || centroCustos == null){
								throw new GenericException("O valor de honorários de uma transação do pagador: "+nomePagador+" não pôde ser calculado ou é inexistente. Para prosseguir, verifique a transação.");
							}
							ti.getCentrosCusto().addAll(centroCustos);
						}
					}
				}
				
				// Transactions of type OUTROS are created for the company at the given competence
				// and due dates.
				transacoes = tm.gerarTransacoes4(pagador, transacoes, null, null,null, null, dataCompetencia, dataVencimento, false, true,"",Transacao.OUTROS, usuario, trxx);
				
				
				// Every fee row is marked billed with today's date and the id of the first
				// generated transaction.
				Integer idTransacaoHonorario = transacoes.get(0).getIdTransacao();
				for (TransacaoAcordoFinanceiroHonorario cpi : entry.getValue()) {
					cpi.setFaturado(1);
					cpi.setDataFaturamento(DateUtil.getSQLDate());
					cpi.setDadosBasicos(usuario, false);
					cpi.setIdTransacaoHonorario(idTransacaoHonorario);
					trxx.update(cpi, usuario);
				}
			}
			
			
			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
		
	}

	private void registrarAnotacoesFaturamento(
			ConfiguracaoFinanceiro config, Perfil empresaCobranca, Map<Integer, Double> anotacoes,
			Transaction trxx, Usuario usuario) throws RemoteException, GenericException, SQLException {
		
		// With no transaction given, the method opens, commits and closes its own. With one given,
		// commit and close are left to the caller, but a failure still rolls that transaction
		// back.
		boolean closeConnection = false;
		
		if(trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}
		
		try {
			trxx.startTransaction();
			
			// One contact record per original payer, copying phone, mobile and e-mail, with the
			// configured contact type. The note prints the amount with Double.toString, so 10.00
			// appears as 10.0.
			for (Map.Entry<Integer, Double> entry : anotacoes.entrySet()) {
				Perfil pagador = new Perfil();
				pagador.setIdPerfil(entry.getKey());
				pagador = findByOnlyPrimaryKey(pagador, usuario);
				
				CobrancaContatoPagador cc = new CobrancaContatoPagador();
				cc.setIdCobrancaContatoPagador( getGen(cc, trxx) );
				cc.setIdPagador(pagador.getIdPerfil());
				cc.setTipoPagador("PERFIL");
				cc.setFonePagador(pagador.getFone());
				cc.setCelularPagador(pagador.getCelular());
				cc.setEmailPagador(pagador.getEmail());
				cc.set_pagador(pagador.getNome());
				cc.setIdUsuarioCobranca(usuario.getIdUsuario());
				cc.setDataCadastro(DateUtil.getTimestamp());
				cc.setDataContato(DateUtil.getTimestamp());
				cc.setDadosBasicos(usuario, true);
				cc.setIdTipoCobrancaContato(config.getIdTipoCobrancaContatoAnotacaoFaturamentoHonorario());
				cc.setObservacao("Pago R$ "+entry.getValue()+" para "+empresaCobranca.getNome());
				
				trxx.insert(cc,usuario);
			}
			
			if(closeConnection){
				trxx.commitTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				if(closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
		
	}

	private ArrayList<ICentroCusto> calculaRateioValorItem(Double valor,
			ArrayList<ICentroCusto> centrosCusto) {
		
		// A null or zero amount returns null, which faturarEmpresaCobranca treats as an error.
		if(valor == null){
			return null;
		}
		
		if(valor == 0){
			return null;
		}
		
		
		double total = 0d;
		// ArrayList.clone is shallow, so values are written onto the caller's centre objects;
		// faturarEmpresaCobranca passes a fresh clone each time.
		ArrayList<ICentroCusto> ccs = (ArrayList<ICentroCusto>) centrosCusto.clone();
		RateioCentroCusto rcc2 = null;
		for (ICentroCusto rcc3 : ccs){
			RateioCentroCusto rcc = (RateioCentroCusto) rcc3;
			// A zero percentage keeps a positive fixed value, or else sets 0; otherwise value =
			// percentage x amount / 100.
			if(rcc.getPercentual() != null){
				if(rcc.getPercentual() == 0){
					if(rcc.getValor() != null && rcc.getValor() > 0){
						total = FinanceiroUtil.soma(rcc.getValor(), total, 2);
					}else{
						rcc.setValor(0d);
					}
				}else{
					double v = FinanceiroUtil.multiplica(rcc.getPercentual(), valor, 4);
					v = FinanceiroUtil.divide(v, 100d, 2);
					rcc.setValor( v );
					total = FinanceiroUtil.soma(v, total, 2);
				}
			}
			rcc2 = rcc;
		}
		
		//A diferença de centavos fica no último centro de custo
		if(rcc2 != null && rcc2.getValor() != null){
			// For example, three centres of 33.33% on 100.00 get 33.33 each, totalling 99.99, and
			// the last one becomes 33.34.
			double v = FinanceiroUtil.subtrai(valor, total, 2);
			v = FinanceiroUtil.soma(rcc2.getValor(), v, 2);
			rcc2.setValor(v);
		}
		
		return ccs;
	}
	
	private FormaPagamento getFormaPagamento(Integer qtdeParcelas, Date dataVencimento) {
		// Payment form counted in business days, starting from the due date's day, month and year.
		// Calendar months are 0-based, hence the +1, and a null count falls back to 1.
		FormaPagamento fp = new FormaPagamento();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( dataVencimento );
		fp.setTipoVencimento(FormaPagamento.DIA_UTIL);
		fp.setDiaVencimento( calendar.get(Calendar.DAY_OF_MONTH));
		fp.setMesInicio( calendar.get(Calendar.MONTH)+1);
		fp.setAnoInicio( calendar.get(Calendar.YEAR));
		fp.setNumeroParcelas( qtdeParcelas);
		if(fp.getNumeroParcelas() == null){
			fp.setNumeroParcelas(1);
		}
		return fp;
	}
	
	@Override
	public void agendarNotificacaoAcordoFinanceiro(AcordoFinanceiro acordo,TemplateEmail template, Transaction trxx, Usuario usuario) throws RemoteException, GenericException {
		
		// A missing profile, org or template id skips the notice silently, and so does an invalid
		// e-mail on the profile.
		if(acordo.getIdPerfil() == null || acordo.getId_org() == null || template == null || template.getIdTemplateEmail() == null) {
			return;
		}
		
		Perfil perfil = findById(Perfil.class, acordo.getIdPerfil(), usuario);
		
		if( !Validate.isValidEmail(perfil.getEmail()) ) {
			return;
		}
		
		IFacadeContaEmail fce = ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
		
		// The org's default e-mail account sends the message; when there is none, the skip is only
		// logged.
		ContaEmail ce = fce.getEmailContaPadrao(acordo.getId_org(), false, false);
		
		if(ce == null || ce.getIdContaEmail() == null) {
			this.logger("AcordoFinanceiroManagerImpl.agendarNotificacaoAcordoFinanceiro() nao há uma "
					+ "conta padrão pra notificações.");
			return;
		}
		
		// Creates an e-mail notification to the profile from the template's title, body and
		// footer. It is linked to the agreement id with type ACORDO_FINANCEIRO and is passed the
		// caller's transaction.
		ObjectManagerServerCache.getInstance().getInstance(NotificacaoMensagemManager.class)
			.criarNotificacaoEmail(
					perfil.getIdPerfil(), 
					NotificacaoMensagemTipoDestinatario.PERFIL, 
					perfil.getEmail(), 
					ce.getIdContaEmail(), 
					acordo.getId_org(), 
					template.getTitulo(), 
					template.getMensagem(), 
					template.getRodape(), 
					acordo.getIdAcordoFinanceiro(), 
					"ACORDO_FINANCEIRO", 
					perfil,
					usuario, 
					trxx, 
					null);
	}
}
