/*
 * Runs the flow that passes amounts on to polos. It works out which account is current for a
 * polo's gestor or supervisor on a given date. It queues transactions for import under a log, adds
 * each repasse onto a movimento and links them, and undoes the records of a cancelled import. It
 * then closes the log and creates a payable transaction for a polo fatura. The queue table and the
 * log are shared in order: addTransacaoAFila creates the log as INICIADO, cancelaImportacao sets
 * CANCELANDO, removeRepassesEMovimentosCancelados sets CANCELADO, and finalizaThread sets the end
 * state and empties the queue.
 */
package financeiro.manager.impl.repasse.polos.v2;

import base.beansutils.FinanceiroUtil;
import base.persistencia.tables.basicos.UnidadeFisica;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.TransacaoManager;
import financeiro.manager.repasse.polos.v2.RepassePolosV2Manager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoComprovante;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.repasse.polos.RepasseFatura;
import financeiro.persistencia.tables.repasse.polos.RepasseFaturaComprovante;
import financeiro.persistencia.tables.repasse.polos.RepasseFaturaItem;
import financeiro.persistencia.tables.repasse.polos.RepasseMovimento;
import financeiro.persistencia.tables.repasse.polos.RepasseMovimentoTransacao;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConfiguracao;
import financeiro.persistencia.tables.repasse.polos.RepassePoloConta;
import financeiro.persistencia.tables.repasse.polos.RepassePolosFilaImportacao;
import financeiro.persistencia.tables.repasse.polos.RepassePolosLogImportacao;
import financeiro.persistencia.tables.repasse.polos.RepasseTransacao;

import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class RepassePolosV2ManagerImpl extends ObjectManagerImpl implements RepassePolosV2Manager {
	
	public RepassePolosV2ManagerImpl() throws RemoteException {
		super();
	}



	/**
	 * Define vigência do Gestor ou Supervisor do Polo com base em uma data
	 * Param Polo (UnidadeFisica): Objeto passado precisa ser enviado com o ID
	 * Param gestor (Boolean): NULO = Não foi enviado. TRUE = Gestor | FALSE = Supervisor
	 * Param dataConsulta (Date): Data passada como parâmetro
	 * Param persistir (Boolean): NULO = Não foi enviado. TRUE = Persiste na base os Gestores/Supervisores com vigências corretas | FALSE = Não persiste nada
	 * Param trxx (Transaction): NULO = Cria, confirma e fecha uma nova transação
	 */
	@Override
	public RepassePoloConta defineVigenciaGestorSupervisor(UnidadeFisica polo, Boolean gestor, Date dataConsulta, Boolean persistir, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		// All five arguments are required; a null one stops the call before any transaction is
		// opened.
		if (polo == null || polo.getIdUnidadeFisica() == null) throw new GenericException("Erro! Informe o Câmpus/Polo");
		if (gestor == null) throw new GenericException("Erro! Informe o papel do Usuário, Gestor ou Supervisor.");
		if (dataConsulta == null) throw new GenericException("Erro! Informe a Data para consulta do Gestor ou Supervisor.");
		if (persistir == null) throw new GenericException("Erro! Informe se deseja Persistir ou não os Dados.");
		if (usuario == null) throw new GenericException("Erro! Usuário não pode ser nulo.");
		
		// A transaction passed in stays owned by the caller, so this method commits and closes
		// only the one it creates here.
		Boolean hasCloseConnection = false;
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			hasCloseConnection = true;			
		}
		
		try {
			// startTransaction is called on a caller's transaction too, so the caller's
			// transaction object must allow this.
			trxx.startTransaction();
			
			// Busca conta ativa do Polo
			RepassePoloConta rpc = new RepassePoloConta();
			rpc.setIdUnidadeFisica(polo.getIdUnidadeFisica());
			// Exactly one of the two role flags is 1, so the lookup example selects the gestor
			// accounts or the supervisor accounts of the polo, never both.
			rpc.setGestor(gestor ? 1 : 0);
			rpc.setSupervisor((!gestor) ? 1 : 0);
			
			List<RepassePoloConta> contas = (List<RepassePoloConta>) findByOthersFields(rpc, trxx, usuario);
			// A null result becomes an empty list so the stream lookups below always run; with no
			// accounts the method ends up returning an empty RepassePoloConta.
			if (contas == null || contas.isEmpty()) contas = new ArrayList<RepassePoloConta>();

			// Busca Conta com vigência do Polo
			RepassePoloConta atualVigencia = contas.stream().filter(c -> c.getVigente() == 1).findAny().orElse(null);
			
			// The current account is searched again when there is none, when its closed range does
			// not hold dataConsulta, or when it is open-ended and dataConsulta falls before its
			// start. For example, an open-ended account starting on day 15 stays current for a
			// query on day 20 but not for day 10.
			if (atualVigencia == null || (atualVigencia.getDataFimRepasse() != null && !DateUtil.between(atualVigencia.getDataInicialRepasse(), atualVigencia.getDataFimRepasse(), dataConsulta))
					|| (atualVigencia.getDataFimRepasse() == null && !(dataConsulta.after(atualVigencia.getDataInicialRepasse()) || dataConsulta.compareTo(atualVigencia.getDataInicialRepasse()) == 0))) {
				
				// With persistir false nothing is written, yet the same account is still chosen
				// and returned, so the call can be used as a plain query.
				if (atualVigencia != null && persistir) {
					// Revoga vigencia da Conta Atual
					atualVigencia.setVigente(0);
					atualVigencia.setDadosBasicos(usuario, false);
					trxx.update(atualVigencia, usuario);
				}
				
				// The first account with no end date whose start is not after dataConsulta, or
				// whose range holds dataConsulta, matches. The account just revoked may be picked
				// again and set back to vigente.
				atualVigencia = contas.stream()
						.filter(c -> (c.getDataFimRepasse() == null && DateUtil.compareOnlyDates(dataConsulta, c.getDataInicialRepasse()) >= 0) || DateUtil.between(c.getDataInicialRepasse(), c.getDataFimRepasse(), dataConsulta))
						.findFirst().orElse(null);
						
				// Persiste a nova vigência
				if (atualVigencia != null && persistir) {
					// The chosen account is marked current; other accounts of the role are not
					// touched here.
					atualVigencia.setVigente(1);
					atualVigencia.setDadosBasicos(usuario, false);
					trxx.update(atualVigencia, usuario);
				}
				
				// When no account covers the date, a new empty account is returned, so callers get
				// no null; its null _idPerfil then flows into the polo update below.
				atualVigencia = (atualVigencia != null) ? atualVigencia : new RepassePoloConta();
			}
			
			if (persistir) {
				// The polo is reloaded inside the transaction so the update writes the full stored
				// record, not just the id the caller sent.
				polo = findByOnlyPrimaryKey(polo, trxx, usuario);
				
				if (gestor) {
					// The polo's billing profile is written when it differs from the account's
					// profile or when either is null. With 7 on both sides nothing is written.
					// With no matching account, a null profile is written even when the polo's is
					// already null.
					if (polo.getIdPerfilFaturamento() == null || atualVigencia.get_idPerfil() == null || polo.getIdPerfilFaturamento().compareTo(atualVigencia.get_idPerfil()) != 0) {
						polo.setIdPerfilFaturamento(atualVigencia.get_idPerfil());
						polo.setDadosBasicos(usuario, false);
						trxx.update(polo, usuario);
					}
				} else {
					// The supervisor profile follows the same rule as the gestor branch, on its
					// own field.
					if (!gestor && (polo.getIdPerfilSupervisor() == null || atualVigencia.get_idPerfil() == null || polo.getIdPerfilSupervisor().compareTo(atualVigencia.get_idPerfil()) != 0)) {
						polo.setIdPerfilSupervisor(atualVigencia.get_idPerfil());
						polo.setDadosBasicos(usuario, false);
						trxx.update(polo, usuario);
					}
				}
			}
			
			// With a caller's transaction, the updates stay uncommitted until the caller commits.
			if (hasCloseConnection) trxx.commitTransaction();
			return atualVigencia;
			
		} catch (Exception e) {
			e.printStackTrace();
			// The rollback runs on the transaction whether or not it was passed in, so a caller's
			// earlier work in it is rolled back too.
			try { trxx.rollbackTransaction(); } catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			// Only a connection created by this method is closed; a caller's connection stays
			// open.
			if (hasCloseConnection) {
				try { trxx.closeConnection(); } 
				catch (SQLException e) { throw new GenericException(e); }
			}
		}
	}
	
	/*
	 * Função usada para pegar todas as transações marcadas e importá-las para a tabela temporaria tb_repasse_polos_fila_importacao,
	 * criando também o Log da importação
	 * Erros relevantes que podem ocorrer:
	 * 	- Não existe Configuração
	 * 	- Já existe uma fila ativa
	 */
	@Override
	public void addTransacaoAFila(List<Transacao> transacoes, Integer idRepassePeriodo, String filtros, Usuario usuario) throws GenericException, RemoteException {
		// An empty list is rejected, so the log never records zero transactions.
		if (transacoes == null || transacoes.isEmpty()) throw new GenericException("Erro! Informe as Transações.");
		if (usuario == null) throw new GenericException("Erro! Usuário não pode ser nulo.");
		
		// This method always uses its own transaction, so the log and the queue rows are committed
		// or rolled back together.
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			// A lookup with an empty configuration object must find something; null stops the
			// import with a message pointing to the configuration screen. This read runs outside
			// trxx.
			RepassePoloConfiguracao rpc = findByPrimaryKey(new RepassePoloConfiguracao(), usuario);
			if (rpc == null) throw new GenericException("Nenhuma Configuração inserida. Acesse Financeiro -> Repasse aos Polos -> Configurações");
			
			// Any existing queue row blocks a new import, so only one queue exists at a time until
			// finalizaThread empties the table.
			RepassePolosFilaImportacao existeFila = findByPrimaryKey(new RepassePolosFilaImportacao(), usuario);
			if (existeFila != null) throw new GenericException("Erro! Já existem itens na Fila para Importação.");
			
			// Cria Log, colocando o status de INICIADO
			RepassePolosLogImportacao log = new RepassePolosLogImportacao();
			// The log id is generated before the insert so every queue row below can carry it.
			log.setIdLog(getGen(log, trxx));
			log.setIdRepassePeriodo(idRepassePeriodo);
			log.setStatus(RepassePolosLogImportacao.INICIADO);
			log.setFiltros(filtros);
			// The transaction count is stored so that finalizaThread can compare the number of
			// errors with it.
			log.setQtdTransacoes(transacoes.size());
			log.setDataInicio(DateUtil.getTimestamp());
			log.setDadosBasicos(usuario, true);
			trxx.insert(log, usuario);
			
			ArrayList<RepassePolosFilaImportacao> filaItens = new ArrayList<RepassePolosFilaImportacao>();
			// Each transaction in the list gets one queue row with every status flag at 0; a
			// transaction listed twice gets two rows.
			for (Transacao t : transacoes) {
				RepassePolosFilaImportacao rpfi = new RepassePolosFilaImportacao();
				rpfi.setIdLog(log.getIdLog());
				rpfi.setIdRepassePeriodo(idRepassePeriodo);
				rpfi.setIdTransacao(t.getIdTransacao());
				rpfi.setHasRepasse(0);
				rpfi.setHasMovimento(0);
				rpfi.setHasErro(0);
				rpfi.setIsCancelado(0);
				rpfi.setDadosBasicos(usuario, true);
				
				filaItens.add(rpfi);
			}
			
			// All rows are sent in one batch whose size equals the list size.
			bulkInsert(filaItens, trxx, transacoes.size(), usuario);
			
			// Commita o Log e os itens da Fila
			trxx.commitTransaction();
			
		} catch (Exception e) {
			// A failure rolls back the log and the queue rows together, leaving no half-created
			// queue.
			try { trxx.rollbackTransaction(); } 
			catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { trxx.closeConnection(); }
			catch (SQLException e1) { throw new GenericException(e1); }
		}
	}
	
	/*
	 * Ainda não implementado: sempre retorna null
	 */
	@Override
	public List<RepasseTransacao> criaRepasseTransacao(RepassePolosFilaImportacao fila, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		return null;
	}
	
	
	/*
	 * Aplica os repasses nos movimentos, somando ao movimento já existente ou criando um novo,
	 * e vincula cada repasse ao seu movimento
	 */
	@Override
	public void criaRepasseMovimento(RepassePolosFilaImportacao fila, List<RepasseTransacao> repasses, Boolean cancelando, Usuario usuario, Transaction trxx) throws GenericException, RemoteException {
		if (fila == null) throw new GenericException("Erro! Fila não pode ser nula.");
		if (repasses == null || repasses.isEmpty()) throw new GenericException("Erro! Deve ter ao menos 1 Repasse da Transação.");
		if (usuario == null) throw new GenericException("Erro! Usuário não pode ser nulo.");
		
		Boolean hasCloseConnection = false;
		// A passed transaction without a connection is treated like none, and a new one is created
		// and owned here.
		if (trxx == null || trxx.getConnection() == null) {
			trxx = DataModulo.newTransaction();
			hasCloseConnection = true;			
		}
		
		try {
			trxx.startTransaction();

			for (RepasseTransacao repasse : repasses) {
				// The caller's usuario is switched to each repasse's organisation in turn and
				// keeps the last one after the call.
				usuario.setId_org(repasse.getId_org());
				
				// The fields set here form the lookup for an existing movimento with the same
				// period, plan account, polo account and date.
				RepasseMovimento movimento = new RepasseMovimento();
				movimento.setIdRepassePeriodo(repasse.getIdRepassePeriodo());
				movimento.setIdPlanoConta(repasse.getIdPlanoConta());
				movimento.setIdRepassePoloConta(repasse.getIdRepassePoloConta());
				movimento.setDataMovimento(repasse.getDataMovimento());
				movimento.setPercentual(repasse.getPercentual());
				movimento.setImportadoFinanceiro(1);
				movimento.setFaturado(0);
				
				// Se já existe movimento, soma o valor do repasse; senão insere um novo
				RepasseMovimento movimentoExistente = findByPrimaryKey(movimento, trxx, usuario);
				// When a matching movimento exists, it is reused and the repasse value is added to
				// it instead of inserting a new row.
				if (movimentoExistente != null && movimentoExistente.getIdRepasseMovimento() != null) {
					movimento = movimentoExistente;
					
					// A repasse already linked to this movimento was added to its value before, so
					// it is skipped.
					RepasseMovimentoTransacao vinculo = new RepasseMovimentoTransacao();
					vinculo.setIdRepassePeriodo(repasse.getIdRepassePeriodo());
					vinculo.setIdRepasseMovimento(movimento.getIdRepasseMovimento());
					vinculo.setIdRepasseTransacao(repasse.getIdRepasseTransacao());
					// This check stops a repasse from being summed twice into the same movimento
					// when the method is run again for the same repasses.
					if (findByPrimaryKey(vinculo, trxx, usuario) != null) continue;
					
					// The existing value and the repasse value are summed at 5 decimal places, the
					// sign kept as on insert. For example 100.0 plus -30.0 stores 70.0, and 10.0 plus
					// -30.0 stores -20.0. The operacao set at insert is left unchanged.
					Double valor = FinanceiroUtil.soma(movimento.getValor(), repasse.getValorRepasse(), 5);
					movimento.setValor(valor);
					movimento.setDadosBasicos(usuario, false);
					trxx.update(movimento, usuario);
				} else {
					// A new movimento takes its id from the generator and its value and operacao
					// from the repasse.
					movimento.setIdRepasseMovimento(getGen(movimento, trxx));
					movimento.setValor(repasse.getValorRepasse());
					movimento.setOperacao(repasse.getOperacao());
					movimento.setDadosBasicos(usuario, true);
					trxx.insert(movimento, usuario);
				}
				
				RepasseMovimentoTransacao rmt = new RepasseMovimentoTransacao();
				rmt.setIdRepassePeriodo(repasse.getIdRepassePeriodo());
				rmt.setIdRepasseMovimento(movimento.getIdRepasseMovimento());
				rmt.setIdRepasseTransacao(repasse.getIdRepasseTransacao());
				
				// An existing link is not inserted again.
				RepasseMovimentoTransacao movimentoTransacaoExistente = findByPrimaryKey(rmt, trxx, usuario);
				// The link check covers the case where a movimento was just created but its link
				// already exists.
				if (movimentoTransacaoExistente != null && movimentoTransacaoExistente.getIdRepasseMovimentoTransacao() != null) {
					continue;
				}
				
				rmt.setIdRepasseMovimentoTransacao(getGen(rmt, trxx));
				rmt.setDadosBasicos(usuario, true);
				trxx.insert(rmt, usuario);
			}
			
			// cancelando must be non-null. When it is true, as in
			// removeRepassesEMovimentosCancelados, the queue row's flags are left as they are.
			if (!cancelando) {
				fila.setHasMovimento(1);
				trxx.update(fila, usuario);
			}
		
			// With a caller's transaction, nothing is committed here; the caller commits or rolls
			// back the whole set.
			if (hasCloseConnection) trxx.commitTransaction();
			
		} catch (Exception e) {
			// After the rollback, the error is written through super.update outside trxx, so the
			// mark survives the rollback. Messages are appended with ", ", so "A" then "B" becomes
			// "A, B", which finalizaThread later splits on the same separator.
			try { 
				trxx.rollbackTransaction(); 
				
				fila.setHasErro(1);
				fila.setMsgErro(!Validate.isNullOrEmpty(fila.getMsgErro()) ? fila.getMsgErro() + ", " + e.getMessage() : e.getMessage());
				super.update(fila, usuario);
			} 
			catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			if (hasCloseConnection) {
				try { trxx.closeConnection(); } 
				catch (SQLException e1) { throw new GenericException(e1); }
			}
		}
	}
	
	
	/* Cancela a importação da Fila
	 * Marca o Log ativo (INICIADO ou IMPORTANDO) como CANCELANDO e atualiza os registros informados com "isCancelado" = 1
	 */
	@Override
	public void cancelaImportacao(List<RepassePolosFilaImportacao> toCancelar, Usuario usuario) throws GenericException, RemoteException {
		if (toCancelar == null || toCancelar.isEmpty()) throw new GenericException("Erro! Não existe Fila de Importação para ser cancelada.");
		if (usuario == null) throw new GenericException("Erro! Usuário não pode ser nulo.");
		
		try {
			// Only a log still INICIADO or IMPORTANDO can be cancelled; a finished or already
			// cancelling log is not found.
			String where = " rpli.status in ('INICIADO', 'IMPORTANDO') ";
			
			RepassePolosLogImportacao log = new RepassePolosLogImportacao();
			// The log is taken from the first row only, so all rows in the list are expected to
			// share one log.
			log.setIdLog(toCancelar.get(0).getIdLog());
			log = findByPrimaryKey(log, usuario, where);
			if (log == null || log.getIdLog() == null) throw new GenericException("Erro! Nenhum Log inexistente ou Thread Finalizada.");
			
			log.setStatus(RepassePolosLogImportacao.CANCELANDO);
			log.setDadosBasicos(usuario, false);
			// The updates run one by one without a shared transaction; if a row update fails, the
			// log stays CANCELANDO and the rows already updated stay marked.
			update(log, usuario);
			
			for (RepassePolosFilaImportacao rpfi : toCancelar) {
				rpfi.setIsCancelado(1);
				rpfi.setDadosBasicos(usuario, false);
				update(rpfi, usuario);
			}
			
		} catch (Exception e) {
			throw new GenericException(e);
		}
	}
	
	/*
	 * Remove os repasses, vínculos e movimentos das transações da fila cancelada, recalcula os movimentos
	 * dos repasses que não foram cancelados e marca o Log como CANCELADO
	 */
	@Override
	public void removeRepassesEMovimentosCancelados() throws GenericException, RemoteException {
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			// Every row in the queue table is read, because finalizaThread keeps one import queued
			// at a time.
			ArrayList<RepassePolosFilaImportacao> fila = (ArrayList<RepassePolosFilaImportacao>) findByOthersFields(new RepassePolosFilaImportacao(), null);
			if (fila == null || fila.isEmpty()) throw new GenericException("Erro! Informe os Repasses da Fila a serem Cancelados.");
			
			// The rows carry no session user, so the user of the first row's last change is used
			// for all reads and writes below.
			Usuario usuario = new Usuario(fila.get(0).getId_usuario_alteracao());
			if (usuario == null) throw new GenericException("Erro! Usuário não pode ser nulo.");
			
			// The '-999999999' entry seeds the IN list so it is never empty. For example, ids 5
			// and 8 give "'-999999999', '5', '8'".
			String whereIdsTransacao = new String("'-999999999'");
			for (RepassePolosFilaImportacao f : fila) { whereIdsTransacao += ", '" + f.getIdTransacao() + "'"; }
			
			// These are the repasses created for the queued transactions; their ids feed the next
			// lookup.
			ArrayList<RepasseTransacao> repasses = (ArrayList<RepasseTransacao>) findByOthersFields(new RepasseTransacao(), usuario, " rt.id_transacao in (" + whereIdsTransacao + ") ", null, null);
			if (repasses != null && !repasses.isEmpty()) {
				String whereIdsRepasseTransacao = new String("'-999999999'");
				for (RepasseTransacao rt : repasses) { whereIdsRepasseTransacao += ", '" + rt.getIdRepasseTransacao() + "'"; }
				
				// The links of the cancelled repasses point to the movimentos that must be
				// removed.
				ArrayList<RepasseMovimentoTransacao> repassesMovimentoTransacao = (ArrayList<RepasseMovimentoTransacao>) findByOthersFields(new RepasseMovimentoTransacao(), usuario, " rmt.id_repasse_transacao in (" + whereIdsRepasseTransacao + ") ", null, null);
				if (repassesMovimentoTransacao != null && !repassesMovimentoTransacao.isEmpty()) {
					String whereIdsRepasseMovimento = new String("'-999999999'");
					for (RepasseMovimentoTransacao rmt : repassesMovimentoTransacao) { whereIdsRepasseMovimento += ", '" + rmt.getIdRepasseMovimento() + "'"; }
					
					// Other repasses also linked to those movimentos are kept aside, because
					// deleting a movimento drops their share as well.
					ArrayList<RepasseMovimentoTransacao> rmtForaCancelamento = (ArrayList<RepasseMovimentoTransacao>) findByOthersFields(new RepasseMovimentoTransacao(), usuario, " rmt.id_repasse_movimento in (" + whereIdsRepasseMovimento + ") and rmt.id_repasse_transacao not in (" + whereIdsRepasseTransacao + ") ", null, null);
					// Dados relevantes para recalcular todos os movimentos de acordo com o que foi removido e o que não foi removido
					if (rmtForaCancelamento != null && !rmtForaCancelamento.isEmpty()) {
						// Their links are deleted along with the movimentos and rebuilt below from
						// the kept repasses.
						repassesMovimentoTransacao.addAll(rmtForaCancelamento);						
					} else {
						rmtForaCancelamento = new ArrayList<RepasseMovimentoTransacao>();
					}
					
					ArrayList<RepasseMovimento> movimentos = (ArrayList<RepasseMovimento>) findByOthersFields(new RepasseMovimento(), usuario, " rm.id_repasse_movimento in (" + whereIdsRepasseMovimento + ") ", null, null);
					if (movimentos == null || movimentos.isEmpty()) throw new GenericException("Erro! Nenhum Movimento encontrado para ser excluído.");
					
					// Fatura items on those movimentos are deleted too, since they refer to
					// movimentos about to be removed.
					ArrayList<RepasseFaturaItem> faturas = (ArrayList<RepasseFaturaItem>) findByOthersFields(new RepasseFaturaItem(), usuario, " rm.id_repasse_movimento in (" + whereIdsRepasseMovimento + ") ", null, null);
					
					// Links and fatura items go first, then movimentos, then repasses, so no
					// deleted row is still referred to by a remaining one.
					for (RepasseMovimentoTransacao rmt : repassesMovimentoTransacao) { trxx.delete(rmt, usuario); }
					for (RepasseFaturaItem rfi : faturas) { trxx.delete(rfi, usuario); }
					for (RepasseMovimento rm : movimentos) { trxx.delete(rm, usuario); }
					for (RepasseTransacao rt : repasses) { trxx.delete(rt, usuario); }
					
					// The IN list is rebuilt from the kept repasses only. For example, a movimento
					// of 100 made of cancelled repasse A (60) and kept repasse B (40) is deleted,
					// and B alone recreates a movimento of 40 with its link.
					whereIdsRepasseTransacao = new String("'-999999999'");
					for (RepasseMovimentoTransacao rmt : rmtForaCancelamento) { whereIdsRepasseTransacao += ", '" + rmt.getIdRepasseTransacao() + "'"; }
					repasses.clear();
					repasses = (ArrayList<RepasseTransacao>) findByOthersFields(new RepasseTransacao(), usuario, " rt.id_repasse_transacao in (" + whereIdsRepasseTransacao + ") ", null, null);
					// trxx is passed so the rebuild joins this transaction and is not committed on
					// its own; a failure there also marks the first queue row with the error.
					if (repasses != null && !repasses.isEmpty()) criaRepasseMovimento(fila.get(0), repasses, true, usuario, trxx);
					
				} else {
					// Without links there are no movimentos to rebuild, so only the repasses are
					// deleted.
					for (RepasseTransacao rt : repasses) { trxx.delete(rt, usuario); }
				}
			}

			// The log must be CANCELANDO, so cancelaImportacao has to have run first; otherwise
			// everything above is rolled back.
			String where = " rpli.status = 'CANCELANDO' ";
			RepassePolosLogImportacao log = new RepassePolosLogImportacao();
			log.setIdLog(fila.get(0).getIdLog());
			log = findByPrimaryKey(log, usuario, where);
			if (log == null || log.getIdLog() == null) throw new GenericException("Erro! Nenhum Log inexistente ou Thread Finalizada.");
			
			log.setStatus(RepassePolosLogImportacao.CANCELADO);
			log.setMensagem("Cancelado com Sucesso!");
			log.setDadosBasicos(usuario, false);
			trxx.update(log, usuario);
			
			// The deletes, the rebuilt movimentos and the CANCELADO status are committed together;
			// the queue rows stay until finalizaThread removes them.
			trxx.commitTransaction();
			
		} catch (Exception e) {
			try { trxx.rollbackTransaction(); } 
			catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { trxx.closeConnection(); } 
			catch (SQLException e) { throw new GenericException(e); }
		}
	}
	
	
	/*
	 * Método executado no momento da finalização da thread, atualizando o Log e removendo os registros da tb_repasse_polos_fila_importacao
	 */
	@Override
	public void finalizaThread(RepassePolosFilaImportacao fila, Usuario usuario) throws GenericException, RemoteException {
		if (fila == null) throw new GenericException("Erro! Informe os Repasses da Fila a serem Cancelados.");
		if (usuario == null) throw new GenericException("Erro! Usuário não pode ser nulo.");
		
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			RepassePolosLogImportacao log = new RepassePolosLogImportacao();
			log.setIdLog(fila.getIdLog());
			// The log is read outside trxx and must exist in any status.
			log = findByPrimaryKey(log, usuario);
			if (log == null || log.getIdLog() == null) throw new GenericException("Erro! Nenhum Log inexistente ou Thread Finalizada.");
			
			String mensagemErro = "";
			RepassePolosFilaImportacao rpf = new RepassePolosFilaImportacao();
			rpf.setIdLog(fila.getIdLog());
			// Only queue rows of this log that have an error message are read; their messages are
			// joined with ", " and a trailing separator.
			ArrayList<RepassePolosFilaImportacao> logsFilaImportacao = (ArrayList<RepassePolosFilaImportacao>) findByOthersFields(rpf, usuario, " rpfi.msg_erro is not null ", null, null);
			for (RepassePolosFilaImportacao x : logsFilaImportacao) { mensagemErro += x.getMsgErro() + ", "; }
			
			// A CANCELADO log keeps its status and message and only gets its end time.
			if (!(RepassePolosLogImportacao.CANCELADO.equals(log.getStatus()))) {
				if (Validate.isNullOrEmpty(mensagemErro)) {
					log.setStatus(RepassePolosLogImportacao.FINALIZADO);
					log.setMensagem("Finalizado com Sucesso!");
										
				} else {
					// split drops the trailing empty piece, so "X, Y, " counts 2. A row whose
					// message already holds "A, B" counts as 2 errors, so this counts pieces, not
					// rows.
					Integer qtdErros = mensagemErro.split(", ").length;
					// With 10 transactions, 3 errors give FINALIZADO with the messages, while 10
					// or more give ERRO.
					if (qtdErros < log.getQtdTransacoes()) {
						log.setStatus(RepassePolosLogImportacao.FINALIZADO);
						log.setMensagem(qtdErros + " inconsistências em Transações, seguem erros: " + mensagemErro);
						
					} else {
						log.setStatus(RepassePolosLogImportacao.ERRO);
						log.setMensagem("Todas as Transações se encontram com inconsistências, seguem erros: " + mensagemErro);
					}
				}
			}
			
			
			log.setDataFim(DateUtil.getTimestamp());
			log.setDadosBasicos(usuario, false);
			trxx.update(log, usuario);
			
			// Esvazia a Tabela de Fila
			trxx.execute("DELETE FROM tb_repasse_polos_fila_importacao where 1=1");
			
			// The log update and the queue delete are committed together.
			trxx.commitTransaction();
			
		} catch (Exception e) {
			try { trxx.rollbackTransaction(); } 
			catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { trxx.closeConnection(); } 
			catch (SQLException e) { throw new GenericException(e); }
		}
	}



	/* Gera financeiro (transação, item, rateio e vencimento) relacionado com a fatura do polo
	 * Recebe como parâmetro: fatura, código da conta, código do centro de custo e descontos
	 */
	@Override
	public void geraFinanceiroDaFatura(RepasseFatura fatura, Integer idPlanoConta, Integer idCentroCusto, Double descontos, String motivoDesconto, Date dataVencimento, Date dataCompetencia, Boolean hasComprovante, String tipoFatura, Usuario usuario) throws GenericException, RemoteException {
		if (fatura == null || fatura.getIdRepasseFatura() == null) throw new GenericException("Erro! Informe uma Fatura.");
		if (idPlanoConta == null) throw new GenericException("Erro! Informe o Cód. do Plano de Conta.");
		if (idCentroCusto == null) throw new GenericException("Erro! Informe o Cód. do Centro de Custo.");
		// A missing discount counts as 0, and a missing flag requires a comprovante.
		if (descontos == null) descontos = 0.0;
		if (hasComprovante == null) hasComprovante = true;
		if (usuario == null || usuario.getIdUsuario() == null) throw new GenericException("Erro! Informe uma Fatura.");
		// The fatura's organisation is applied to usuario before any lookup, so every read and
		// write below uses it.
		usuario.setId_org(fatura.getId_org());
		
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			
			// These lookups run outside trxx; their results supply the pagador data, the plan
			// account and the cost center.
			Perfil per = new Perfil();
			per.setIdPerfil(fatura.get_idPerfil());
			per = findByPrimaryKey(per, usuario);
			
			PlanoConta pc = new PlanoConta();
			pc.setIdPlanoConta(idPlanoConta);
			pc = findByPrimaryKey(pc, usuario);
			
			CentroCusto cc = new CentroCusto();
			cc.setIdCentroCusto(idCentroCusto);
			cc = findByPrimaryKey(cc, usuario);
			
			// Transaction creation is handed to TransacaoManager, taken from the server cache.
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);


			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
			// The payable value is the fatura value minus discounts at 2 decimals, for example
			// 1500.00 minus 125.50 gives 1374.50.
			Double valorTotal = FinanceiroUtil.subtrai(fatura.getValor(), descontos, 2);

			Calendar calendar = Calendar.getInstance();
			// dataVencimento must not be null here; its day, month and year set the single due
			// date below.
			calendar.setTime(dataVencimento);
			
			FormaPagamento fp = new FormaPagamento();
			fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
			fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
			// Calendar.MONTH starts at 0, hence the +1: a due date in March gives mesInicio 3.
			fp.setMesInicio(calendar.get(Calendar.MONTH)+1);
			fp.setAnoInicio(calendar.get(Calendar.YEAR));
			fp.setNumeroParcelas(1);
			
			TransacaoItem item = new TransacaoItem();
			// "GESTOR" names the polo in the description; any other tipoFatura, null included,
			// gives the supervisors' commission text.
			item.setDescricao("GESTOR".equals(tipoFatura) ? "Repasse aos Polos - " + fatura.get_unidadeFisica() : "Comissão de Supervisores");
			item.setValor(valorTotal);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setTipo("CONTA_PAGAR");
			item.setFormaPagamento(fp);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setOperacao(pc.getOperacao());
			itens.add(item);
			
			// The manager fills the due dates for the item, and the first item's transactions are
			// then expanded with their item splits.
			itens = tm.getVencimentosItens4(itens, usuario);
			ITransacaoItem transacaoItem = itens.get(0);
			ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);
			
			// Parcela única e Rateio 100% no Centro de Custo
			for (Transacao transacao : transacoes) {
				transacao.setNumeroParcela("1/1");
				for (TransacaoItem ti : transacao.getItens()) {
					RateioCentroCusto rcc = new RateioCentroCusto();
					rcc.setPercentual(100d);
					rcc.setIdCentroCusto(cc.getIdCentroCusto());
					ti.getCentrosCusto().add(rcc);
				}
			}
			
			// These locals give the anonymous pagador below fixed copies of the fatura id and
			// profile.
			Integer idFatura = fatura.getIdRepasseFatura();
			Perfil perfil = per;
			// The pagador ties the new transaction to this fatura as reference type
			// FATURA_REPASSE, with name and ids from the profile and no unidade fisica.
			IPagador pag = new IPagador() {
				@Override
				public String tipoReferencia() {
					return "FATURA_REPASSE";
				}
				
				@Override
				public String tipoPagador() {
					return perfil.tipoPagador();
				}
				
				@Override
				public String nome() {
					return perfil.nome();
				}
				
				@Override
				public Integer idUnidadeFisica() {
					return null;
				}

				@Override
				public Integer idReferencia() {
					return idFatura;
				}

				@Override
				public Integer idPagador() {
					return perfil.idPagador();
				}

				@Override
				public String descricao() {
					return perfil.descricao();
				}
			};
			
			// The transactions are generated inside trxx, so they are undone if the fatura or
			// comprovante steps below fail.
			transacoes = (ArrayList<Transacao>) tm.gerarTransacoes4(pag, transacoes, null, null, null, null, dataCompetencia, null, false, true, "", Transacao.OUTROS, usuario, trxx);

			// The fatura is reloaded in the transaction and linked to the first generated
			// transaction, along with the discount and final value.
			fatura = findByOnlyPrimaryKey(fatura, trxx, usuario);
			if (fatura == null || fatura.getIdRepasseFatura() == null) throw new GenericException("Erro! Fatura não encontrada.");
			fatura.setIdTransacao(transacoes.get(0).getIdTransacao());
			fatura.setMotivoDescontos(motivoDesconto);
			fatura.setValorDescontos(descontos);
			fatura.setValorTransacao(valorTotal);
			fatura.setDadosBasicos(usuario, false);
			trxx.update(fatura, usuario);
	
			// When a comprovante is required, its absence aborts the whole call; when found, its
			// TransacaoComprovante is moved to the new transaction.
			if (hasComprovante) {
				RepasseFaturaComprovante rfc = new RepasseFaturaComprovante();
				rfc.setIdRepasseFatura(fatura.getIdRepasseFatura());
				
				rfc = findByPrimaryKey(rfc, trxx, usuario);
				if (rfc == null || rfc.getIdRepasseFaturaComprovante() == null) throw new GenericException("Erro! Não existe nenhum Comprovante/Nota Fiscal associado a Fatura.");
				
				TransacaoComprovante tc = rfc.getTransacaoComprovante();
				tc.setIdTransacao(transacoes.get(0).getIdTransacao());
				tc.setDadosBasicos(usuario, false);
				trxx.update(tc, usuario);
				
			}
			
			// The transactions, the fatura update and the comprovante link are committed together.
			trxx.commitTransaction();
			
		} catch (Exception e) {
			try { trxx.rollbackTransaction(); } 
			catch (SQLException e1) { e1.printStackTrace(); }
			throw new GenericException(e);
		} finally {
			try { trxx.closeConnection(); } 
			catch (SQLException e) { throw new GenericException(e); }
		}
	}
	
}
