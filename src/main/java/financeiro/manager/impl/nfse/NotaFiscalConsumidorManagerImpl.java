/*
 * Manages consumer NF-e records from creation through transmission to an external gateway, then
 * through polling, authorization, cancellation and discard, writing a NotaFiscalConsumidorLog row
 * at each step. The public geraNotaFiscal filters financial transactions, picks the invoice
 * recipient (tomador) for each transaction or group, and calls the private geraNotaFiscal, which
 * computes amounts and taxes and inserts the note. liberarNotasParaTransmissao moves notes into
 * the send queue. processar is called once per note: it queries the gateway by integration id,
 * maps the reply onto the note's status, and then transmits, resolves, cancels, discards or copies
 * the outcome onto the linked Transacao. When a caller passes a Transaction, the callee joins it
 * and leaves the commit to the caller; the two static date formats are shared and are always
 * parsed under a lock on the format instance.
 */
package financeiro.manager.impl.nfse;

import base.beansutils.EmailAnexo;
import base.beansutils.EmailObject;
import base.beansutils.FinanceiroUtil;
import base.manager.mail.IFacadeContaEmail;
import base.persistencia.tables.basicos.Ambiente;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.StringUtil;
import base.util.http.RedirectFilter;
import base.util.mail.BaseEmailWrapper;
import base.util.validate.Validate;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import financeiro.manager.TransacaoManager;
import financeiro.manager.email.EmailFinanceiroManager;
import financeiro.manager.nfse.NotaFiscalConsumidorManager;
import financeiro.nfse.ManagerSaasService;
import financeiro.nfse.impl.ManagerSaasServiceImpl;
import financeiro.nfse.saas.beans.NFeConsulta;
import financeiro.nfse.util.NotaFiscalUtil;
import financeiro.persistencia.tables.ResponsavelFinanceiro;
import financeiro.persistencia.tables.TipoRecebimento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalProduto;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.ws.rs.core.UriBuilder;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.util.Sorter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

public class NotaFiscalConsumidorManagerImpl extends ObjectManagerImpl implements NotaFiscalConsumidorManager {

	/**
	 * Day/month/year parser for the gateway's authorization date. SimpleDateFormat keeps mutable
	 * state, so the reply mapper parses only inside synchronized (SDF_DATA_AUTORIZACAO).
	 */
	protected static final SimpleDateFormat SDF_DATA_AUTORIZACAO = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Same layout for the cancellation date, kept as a separate instance with its own lock, so
	 * parsing a cancellation date never waits on an authorization parse.
	 */
	protected static final SimpleDateFormat SDF_DATA_CANCELAMENTO = new SimpleDateFormat("dd/MM/yyyy");

	public NotaFiscalConsumidorManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Inserts one audit row. When trxx is null, the method opens, commits and closes its own
	 * transaction, so the row survives a rollback in the caller; processar depends on this when it
	 * logs after rolling back. When trxx is given, the row joins that transaction and the caller
	 * must commit. Any failure, including a missing note or user, rolls back whatever transaction
	 * is in use and is rethrown as GenericException.
	 */
	@Override
	public void registrarLog(NotaFiscalConsumidor nf, String operacao, String descricao, String mensagemRetorno, String nfseStatusAnterior, String nfseStatusNovo, Usuario usuario, Transaction trxx) throws java.rmi.RemoteException, GenericException{

		// closeConnection records ownership. Only a transaction created here is committed and
		// closed here.
		boolean closeConnection = false;
		if (trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try{

			// Started even on a caller's transaction, so the validation below runs inside the try
			// and its exceptions take the rollback path.
			trxx.startTransaction();

			// Only the note id is required. The operation, description and status texts may be
			// null and are stored as they are.
			if (nf==null || nf.getIdNotaFiscalConsumidor()==null){
				throw new GenericException("Nenhuma NF-e informada.");
			}
			if (usuario==null || usuario.getIdUsuario()==null){
				throw new GenericException("Nenhum Usuário informado.");
			}

			NotaFiscalConsumidorLog log = new NotaFiscalConsumidorLog();
			log.setIdNotaFiscalConsumidor(nf.getIdNotaFiscalConsumidor());

			log.setDadosBasicos(usuario, true);
			log.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));
			log.setDescricao(descricao);
			log.setOperacao(operacao);
			log.setMensagemRetorno(mensagemRetorno);
			log.setNfeStatusAnterior(nfseStatusAnterior);
			log.setNfeStatusNovo(nfseStatusNovo);

			// Inserted on behalf of the user so the persistence layer can record who wrote the
			// row.
			trxx.insert(log, usuario);

			// A caller-supplied transaction is left open and uncommitted. The log row becomes
			// visible only when the caller commits.
			if (closeConnection){
				trxx.commitTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Rolls back even a caller's transaction, so a failed log insert also discards the
				// caller's pending work.
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally{
			try {

				// A caller-supplied connection is never closed here. Closing stays with whoever
				// opened it.
				if (closeConnection){
					trxx.closeConnection();
				}

			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}

		return;
	}

	@Override
	public void replicarNotas(ArrayList<NotaFiscalConsumidor> lista, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException {
	}

	/**
	 * Builds an unsaved note in its initial state: waiting for release, processing waiting,
	 * processando 0, situacao ATIVA. Each reference must carry its id, and both dates are
	 * required. The caller must still assign the primary key, integration id, tomador and amounts,
	 * and then insert the note.
	 */
	protected NotaFiscalConsumidor criaNotaFiscal(NotaFiscalProduto produto, NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config, 
			Org org, Usuario usuario, Timestamp dataEmissao, Date dataCompetencia, Transaction trx) throws java.rmi.RemoteException, GenericException{

		if (config==null || config.getIdNotaFiscalServicoGateway() == null){
			throw new GenericException("Nenhuma Configuração da NF-e informada.");
		}
		if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
			throw new GenericException("Nenhuma Empresa da NF-e informada.");
		}
		if (produto==null || produto.getIdNotaFiscalProduto() == null){
			throw new GenericException("Nenhum Produto informado.");
		}
		if (usuario==null || usuario.getIdUsuario()==null){
			throw new GenericException("Nenhum Usuário informado.");
		}
		if (org==null || org.getIdOrg()==null){
			throw new GenericException("Nenhuma Org informada.");
		}

		if (dataEmissao == null){
			throw new GenericException("Nenhuma Data de Emissão informada para a NF-e.");
		}
		if (dataCompetencia==null){
			throw new GenericException("Nenhuma Data de Competência informada para a NF-e.");
		}

		// With the company flag equal to 1, the emission timestamp is replaced by the competence
		// date. A note generated today for a given competence therefore reports that competence
		// day as its emission.
		if (Validate.eq(empresa.getUtilizarDataEmissaoIgualACompetencia(), 1)){
			Calendar cal = Calendar.getInstance();
			cal.setTime(dataCompetencia);
			dataEmissao = new Timestamp(cal.getTimeInMillis());
		}

		NotaFiscalConsumidor nota = new NotaFiscalConsumidor();
		nota.setDataEmissao(dataEmissao);
		nota.setIdNotaFiscalProduto(produto.getIdNotaFiscalProduto());
		nota.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());

		// These initial values make isPodeAlterarNFE true. processar still ignores the note until
		// its processing status becomes PROCESSAMENTO_EM_EXECUCAO, either through
		// liberarNotasParaTransmissao or the release step in the private geraNotaFiscal.
		nota.setNfeStatus((NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO));
		nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_AGUARDANDO);
		nota.setProcessando(0);
		nota.setSituacao("ATIVA");

		// The series is copied from the company at creation time. Later changes to the company do
		// not affect existing notes.
		nota.setSerieDocFiscal(empresa.getSerieDocFiscal());

		nota.setDadosBasicos(usuario, true);
		nota.setId_org(org.getIdOrg());
		
		nota.setIdUsuarioEmissao(usuario.getIdUsuario());

		return nota;
	}


	/**
	 * Batch entry point. It validates the inputs, opens one transaction, keeps only eligible
	 * transactions, resolves the tomador according to opcaoTipoResponsavel, and creates the notes
	 * through the private overload in that same transaction. Every note commits together, and a
	 * failure on any one rolls back the whole batch. Unknown option strings produce no note: in
	 * the ungrouped path every transaction falls back to its payer, but in the grouped path
	 * nothing is emitted and an exception is raised.
	 */
	@Override
	public void geraNotaFiscal(ArrayList<Transacao> transacoes, NotaFiscalProduto produto, NotaFiscalEmpresa empresa, Date dataCompetencia, String opcaoTipoResponsavel, 
			boolean isAgruparMesmoPagador, Org org, Usuario usuario, boolean isLiberarParaTransmissao) throws java.rmi.RemoteException, GenericException {

		if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
			throw new GenericException("Nenhuma Empresa da NF-e informada.");
		}
		if (empresa.getIdNotaFiscalServicoGateway()==null){
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
		}
		if (Validate.isEmpty(transacoes)){
			throw new GenericException("Nenhuma Transação para a emissão da NF-e.");
		}
		if (produto==null || produto.getIdNotaFiscalProduto() == null){
			throw new GenericException("Nenhum Produto informado.");
		}
		if (usuario==null || usuario.getIdUsuario()==null){
			throw new GenericException("Nenhum Usuário informado.");
		}
		if (org==null || org.getIdOrg()==null){
			throw new GenericException("Nenhuma Org informada.");
		}
		if (dataCompetencia == null){
			throw new GenericException("Nenhuma Data de Competência informada.");
		}
		if (Validate.isNullOrEmpty(opcaoTipoResponsavel)){
			throw new GenericException("Nenhuma forma de seleção do tomador foi informada.");
		}

		// This method owns the transaction, so it always commits or rolls back and then closes it.
		Transaction trxx = DataModulo.newTransaction();
		try{
			try{

				trxx.startTransaction();

				// The product is reloaded once here. The per-note calls then pass isRefreshObjects
				// false instead of reloading it for every note.
				produto = super.findByOnlyPrimaryKey(produto, trxx, usuario);

				// Excludes transactions already linked to a note that is authorized, registered,
				// failed, sent or in any AGUARDANDO_* status. It also keeps only credit ('+')
				// transactions with a nonzero original value. The list returned by bulkSelect
				// replaces the input list.
				String whereBulk = " and t.id_transacao not in ("
						+ "			select "
						+ "				nfe.id_transacao "
						+ "			from "
						+ "				tb_nota_fiscal_consumidor nfe "
						+ "			where "
						+ "				( "
						+ "					nfe.nfe_status in ('AUTORIZADA', 'REGISTRADA', 'ERRO_ENVIO', 'ENVIADA') "
						+ "					OR "
						+ "					nfe.nfe_status LIKE 'AGUARDANDO%' "
						+ "				) "
						+ "	) and t.operacao = '+' and t.valor_original <> 0 ";

				ArrayList<Transacao> transacoesNovas = new ArrayList<Transacao>(0);
				transacoes = super.bulkSelect(transacoes, whereBulk, trxx, usuario);
				// Repeats the eligibility rules in Java: cancelled, '-' and zero-value
				// transactions are dropped. Example: of three returned transactions where one is
				// cancelled, two go on.
				for (Transacao tr : transacoes){
					// A single transaction without an id aborts the whole batch before any note is
					// created.
					if (tr.getIdTransacao() == null){
						throw new GenericException("Existem transações sem o ID informado.");
					}
					if (tr!=null && Transacao.CANCELADO.equals(tr.getStatus()) || "-".equals(tr.getOperacao()) || tr.getValorOriginal().doubleValue() == 0){
						continue;
					}
					transacoesNovas.add(tr);
				}
				// Raised when every selected transaction already has a note or fails the filters.
				if (Validate.isEmpty(transacoesNovas)){
					throw new GenericException("As transações selecionadas não são elegíveis para a emissão de novas Notas Fiscais.");
				}

				// The list is refilled in place so that the branches below see only the eligible
				// transactions.
				transacoes.clear();
				transacoes.addAll(transacoesNovas);

				// Ungrouped mode emits one note per transaction, each with its own tomador.
				if (!isAgruparMesmoPagador){
					for (Transacao tr : transacoes){

						ArrayList<Transacao> aux = new ArrayList<Transacao>(0);
						aux.add(tr);
						Integer idTomadorNFe = tr.getIdPagador();

						// Uses the transaction's responsible person when set, otherwise its payer.
						// Example: responsavel 12 and pagador 7 give tomador 12; a null
						// responsavel with pagador 7 gives tomador 7.
						if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)){

							idTomadorNFe = (tr.getIdResponsavel()!=null) ? tr.getIdResponsavel() : tr.getIdPagador();

						}else if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)){

							// May yield null. Transactions without a responsible person are then
							// skipped silently.
							idTomadorNFe = tr.getIdResponsavel();

						}else if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_PAGADOR_TRANSACAO.equals(opcaoTipoResponsavel)){

							idTomadorNFe = tr.getIdPagador();

						}else if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel) ||
								NotaFiscalConsumidor.UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)){

							// Looks up one active ResponsavelFinanceiro for the payer in this org.
							// When the company flag is 1, records whose data_limite has passed are
							// excluded. A match supplies the tomador. With no match, the
							// SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE option skips the transaction,
							// and the other option falls back to the transaction's responsible
							// person, which may itself be null.
							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(tr.getIdPagador());
							rf.setId_org(org.getIdOrg());
							rf.setStatus(ResponsavelFinanceiro.ATIVO);
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)){
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							ArrayList<ResponsavelFinanceiro> result = (ArrayList<ResponsavelFinanceiro>)super.findByOthersFields(rf, usuario, where, null, 1);
							if (Validate.isNotEmpty(result)){
								idTomadorNFe = result.get(0).getIdResponsavel();
							}else{
								if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)){
									idTomadorNFe = null;
								}else{
									idTomadorNFe = tr.getIdResponsavel();
								}
							}
						}

						// A null tomador skips the transaction without an error, so the batch can
						// succeed while emitting fewer notes than transactions.
						if (idTomadorNFe==null){
							continue;
						}else{
							// Runs inside trxx, so the callee neither commits nor closes, and an
							// exception in it rolls back the whole batch.
							geraNotaFiscal(idTomadorNFe, aux, produto, empresa, dataCompetencia, org, usuario, trxx, false, isLiberarParaTransmissao);
						}
					}
				}else{

					// Grouped mode keys transactions by tomador id. HashMap iteration order is
					// unspecified, so notes are inserted in no particular tomador order. A later
					// put with the same key replaces the earlier group.
					Map<Integer, ArrayList<Transacao>> notasEmitir = new HashMap<Integer, ArrayList<Transacao>>(0);

					if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_PAGADOR_OU_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)){

						// Sorting makes the order of first appearance in the distinct-key list
						// below follow payer id.
						transacoes = Sorter.sortBy("idPagador", transacoes, true);

						// Collects distinct keys in first-seen order. contains is a linear scan,
						// so the cost grows with the square of the list size.
						ArrayList<Integer> pagadores = new ArrayList<Integer>(0);
						for (Transacao tr: transacoes){

							Integer idPagador = (tr.getIdResponsavel()!=null) ? tr.getIdResponsavel() : tr.getIdPagador();				
							if (!pagadores.contains(idPagador)){
								pagadores.add(idPagador);
							}
						}

						for (Integer idPagador : pagadores){

							ArrayList<Transacao> agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr: transacoes){
								// Uses the same responsible-else-payer key as the distinct list,
								// so every transaction lands in exactly one group.
								if (idPagador.equals((tr.getIdResponsavel()!=null) ? tr.getIdResponsavel() : tr.getIdPagador())){
									agrupadas.add(tr);
								}
							}

							if (Validate.isEmpty(agrupadas)){
								continue;
							}

							notasEmitir.put(idPagador, agrupadas);
						}

					}else if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_RESPONSAVEL_TRANSACAO.equals(opcaoTipoResponsavel)){

						// Transactions without a responsible person are never added to a group, so
						// they get no note in this mode.
						transacoes = Sorter.sortBy("idResponsavel", transacoes, true);

						ArrayList<Integer> pagadores = new ArrayList<Integer>(0);
						for (Transacao tr: transacoes){	
							if (tr.getIdResponsavel()==null || pagadores.contains(tr.getIdResponsavel())){
								continue;
							}
							pagadores.add(tr.getIdResponsavel());
						}

						for (Integer idResponsavel : pagadores){

							ArrayList<Transacao> agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr: transacoes){
								if (idResponsavel.equals(tr.getIdResponsavel())){
									agrupadas.add(tr);
								}
							}

							if (Validate.isEmpty(agrupadas)){
								continue;
							}

							// Groups are ordered by due date. The private overload re-queries the
							// group and orders it by t.data_vencimento anyway.
							agrupadas = Sorter.sortBy("dataVencimento", agrupadas, true);
							notasEmitir.put(idResponsavel, agrupadas);
						}

					}else if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_PAGADOR_TRANSACAO.equals(opcaoTipoResponsavel)){

						transacoes = Sorter.sortBy("idPagador", transacoes, true);

						ArrayList<Integer> pagadores = new ArrayList<Integer>(0);
						for (Transacao tr: transacoes){					
							if (!pagadores.contains(tr.getIdPagador())){
								pagadores.add(tr.getIdPagador());
							}
						}

						for (Integer idPagador : pagadores){

							ArrayList<Transacao> agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr: transacoes){
								if (tr.getIdPagador().equals(idPagador)){
									agrupadas.add(tr);
								}
							}

							if (Validate.isEmpty(agrupadas)){
								continue;
							}

							agrupadas = Sorter.sortBy("dataVencimento", agrupadas, true);
							notasEmitir.put(idPagador, agrupadas);
						}

					}else if (NotaFiscalConsumidor.UTILIZAR_SOMENTE_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)){

						// Payers without an active ResponsavelFinanceiro (after the optional
						// date-limit filter) are skipped. The group is keyed by the responsible
						// person's id. If two payers share one responsible person, the second put
						// replaces the first group.
						transacoes = Sorter.sortBy("idPagador", transacoes, true);

						ArrayList<Integer> pagadores = new ArrayList<Integer>(0);
						for (Transacao tr: transacoes){					
							if (!pagadores.contains(tr.getIdPagador())){
								pagadores.add(tr.getIdPagador());
							}
						}

						for (Integer idPagador : pagadores){

							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							rf.setIdPagador(idPagador);
							rf.setId_org(org.getIdOrg());
							rf.setStatus(ResponsavelFinanceiro.ATIVO);
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)){
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							ArrayList<ResponsavelFinanceiro> result = (ArrayList<ResponsavelFinanceiro>)super.findByOthersFields(rf, usuario, where, null, 1);
							// No current responsible person means this payer's transactions
							// produce no note.
							if (Validate.isEmpty(result)){
								continue;
							}

							ArrayList<Transacao> agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr: transacoes){
								if (tr.getIdPagador().equals(idPagador)){
									agrupadas.add(tr);
								}
							}

							if (Validate.isEmpty(agrupadas)){
								continue;
							}

							agrupadas = Sorter.sortBy("dataVencimento", agrupadas, true);
							// Keyed by the ResponsavelFinanceiro's responsible id, not by the
							// payer. Example: payer 7 whose active record names responsible 30
							// produces a group under 30.
							notasEmitir.put(result.get(0).getIdResponsavel(), agrupadas);
						}


					}else if (NotaFiscalConsumidor.UTILIZAR_RESPONSAVEL_TRANSACAO_OU_RESPONSAVEL_FINANCEIRO_VIGENTE.equals(opcaoTipoResponsavel)){

						// Groups by the transaction's responsible person, then tries to map that
						// person through ResponsavelFinanceiro. The person's id is used as the
						// payer key of that lookup.
						transacoes = Sorter.sortBy("idResponsavel", transacoes, true);

						ArrayList<Integer> pagadores = new ArrayList<Integer>(0);
						for (Transacao tr: transacoes){	
							if (tr.getIdResponsavel()==null || pagadores.contains(tr.getIdResponsavel())){
								continue;
							}
							pagadores.add(tr.getIdResponsavel());
						}

						for (Integer idResponsavel : pagadores){

							ResponsavelFinanceiro rf = new ResponsavelFinanceiro();
							// The responsible person's id is deliberately used as the idPagador
							// filter, to find who is financially responsible for that person.
							rf.setIdPagador(idResponsavel);
							rf.setId_org(org.getIdOrg());
							rf.setStatus(ResponsavelFinanceiro.ATIVO);
							String where = null;
							if (Validate.eq(empresa.getValidarDataLimiteResponsavelFinanceiro(), 1)){
								where = " (rf.data_limite is null or current_date <= date(rf.data_limite)) ";
							}
							ArrayList<ResponsavelFinanceiro> result = (ArrayList<ResponsavelFinanceiro>)super.findByOthersFields(rf, usuario, where, null, 1);

							// With no ResponsavelFinanceiro found, the transaction's own
							// responsible person stays the tomador.
							Integer idResponsavelParaNFSe = idResponsavel;
							if (!Validate.isEmpty(result)){
								idResponsavelParaNFSe = result.get(0).getIdResponsavel();
							}

							ArrayList<Transacao> agrupadas = new ArrayList<Transacao>(0);
							for (Transacao tr: transacoes){
								if (idResponsavel.equals(tr.getIdResponsavel())){
									agrupadas.add(tr);
								}
							}

							if (Validate.isEmpty(agrupadas)){
								continue;
							}

							agrupadas = Sorter.sortBy("dataVencimento", agrupadas, true);
							notasEmitir.put(idResponsavelParaNFSe, agrupadas);
						}

					}

					// Also reached when opcaoTipoResponsavel matches none of the branches, because
					// no group is then built.
					if (notasEmitir.isEmpty()){
						throw new GenericException("Nenhuma NF-e para emitir utilizando o agrupamento: " + opcaoTipoResponsavel);
					}

					// Each entry becomes one call with the tomador as key. Its transaction list
					// must reduce to exactly one row in the callee, or the whole batch fails.
					Iterator<Map.Entry<Integer, ArrayList<Transacao>>> iterator = notasEmitir.entrySet().iterator();
					while (iterator.hasNext()) {

						Map.Entry<Integer, ArrayList<Transacao>> entry = iterator.next();

						geraNotaFiscal(entry.getKey(), entry.getValue(), produto, empresa, dataCompetencia, org, usuario, trxx, false, isLiberarParaTransmissao);

					}

				}

				// The single commit for every note, its log row and its integration-sequence value
				// in this batch.
				trxx.commitTransaction();

			} catch (Exception e) {
				e.printStackTrace();
				try {
					// Discards every note created so far in the batch, not just the failing one.
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally{
			try {
				// Runs on success and on failure. A close failure is rethrown even after a
				// successful commit.
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}

	}
	
	/**
	 * Creates one note for tomador idPagador from the given transactions. It joins trxx when given
	 * and otherwise owns a new transaction. After the checks, it loads the gateway config and the
	 * tomador profile, builds the base note, assigns the ids, re-queries the transactions that
	 * still have no note, computes the amounts, ICMS/PIS/COFINS and payment type, inserts the
	 * note, optionally releases it for sending, and logs. Exactly one transaction may remain after
	 * the re-query, otherwise it throws.
	 */
	private NotaFiscalConsumidor geraNotaFiscal(Integer idPagador, ArrayList<Transacao> transacoes, NotaFiscalProduto produto, NotaFiscalEmpresa empresa, Date dataCompetencia, Org org, Usuario usuario, Transaction trxx, boolean isRefreshObjects, boolean isLiberarParaTransmissao) throws java.rmi.RemoteException, GenericException {

		boolean closeConnection = false;
		// Ownership flag, with the same contract as in registrarLog.
		if (trxx == null){
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try{

			trxx.startTransaction();

			if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
				throw new GenericException("Nenhuma Empresa da NF-e informada.");
			}
			
			if (empresa.getIdNotaFiscalServicoGateway()==null){
				throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
			}
			
			if (Validate.isEmpty(transacoes)){
				throw new GenericException("Nenhuma Transação para a emissão da NF-e.");
			}
			
			if (produto==null || produto.getIdNotaFiscalProduto() == null){
				throw new GenericException("Nenhum Produto informado.");
			}
			
			if (usuario==null || usuario.getIdUsuario()==null){
				throw new GenericException("Nenhum Usuário informado.");
			}
			
			if (org==null || org.getIdOrg()==null){
				throw new GenericException("Nenhuma Org informada.");
			}
			
			if (dataCompetencia == null){
				throw new GenericException("Nenhuma Data de Competência informada.");
			}
			
			// The gateway config is read by the company's gateway id. It is used only for the null
			// check inside criaNotaFiscal.
			NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
			configGateway.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
			configGateway = this.findByOnlyPrimaryKey(configGateway, null);
			
			Perfil tomador = new Perfil();
			tomador.setIdPerfil(idPagador);
			tomador = super.findByOnlyPrimaryKey(tomador, trxx, usuario);
			
			if (isRefreshObjects){
				produto = super.findByOnlyPrimaryKey(produto, trxx, usuario);
			}
			
			// An individual ("FISICA") needs a CPF and a company ("JURIDICA") needs a CNPJ. Other
			// person types pass with neither, and geraTx2 then throws when it builds the file.
			if ("FISICA".equals(tomador.getTipoPessoa()) && (tomador.getCpf()==null || tomador.getCpf().isEmpty())){
				throw new GenericException("O Perfil (pessoa física) do pagador não pode ter CPF nulo.");
			}
			if ("JURIDICA".equals(tomador.getTipoPessoa()) && (tomador.getCnpj()==null || tomador.getCnpj().isEmpty())){
				throw new GenericException("O Perfil (pessoa jurídica) do pagador não pode ter CNPJ nulo.");
			}
			
			// The emission is stamped with the current time, unless the company flag in
			// criaNotaFiscal swaps in the competence date.
			NotaFiscalConsumidor nota = criaNotaFiscal(produto, empresa, configGateway, org, usuario, new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()), dataCompetencia, trxx);
			nota.setIdNotaFiscalConsumidor(super.getGen(nota, trxx));
			// A separate database sequence supplies the integration id. It is stored as text and
			// later sent in the tx2 header and used as the gateway query filter.
			Integer idIntegracao = QueryFactory.getGenerator().getGen("nfe_sequencia_idintegracao", trxx);
	
			nota.setIdIntegracao(idIntegracao.toString());
			nota.setIdPerfilTomador(idPagador);
	
			// Chooses the operation locality from the first character of the product's CFOP: "1"
			// or "5" give 1, "2" or "6" give 2, anything else gives 3. Example: a CFOP starting
			// with 5 yields 1. A null CFOP raises an exception that rolls back.
			if (produto.getCodigoCFOP().startsWith("1") || produto.getCodigoCFOP().startsWith("5")){
				nota.setIdentificadorLocalOperacao(1);
			}else if (produto.getCodigoCFOP().startsWith("2") || produto.getCodigoCFOP().startsWith("6")){
				nota.setIdentificadorLocalOperacao(2);
			}else{
				nota.setIdentificadorLocalOperacao(3);
			}
			
			Transacao trn = new Transacao();
			trn.setId_org(org.getIdOrg());
			trn.setStatus(Transacao.ATIVO);
	
			// A correlated subquery drops any requested transaction that already has a note in one
			// of the listed statuses. This list is wider than the batch filter, adding for example
			// GERADA, DENEGADA and DISPENSADA. The rows are also restricted to the ids of the
			// given list, the org and active status.
			String where =  " t.id_transacao not in ( "
							+ "	select 	"
							+ "		nfex.id_transacao "
							+ " from "
							+ "		tb_nota_fiscal_consumidor nfex "
							+ " where "
							+ "		nfex.id_transacao = t.id_transacao "
							+ "		and nfex.nfe_status IN ("
							+ "				'AGUARDANDO_LIBERACAO_ENVIO', "
							+ "				'AGUARDANDO_ENVIO', "
							+ "				'AGUARDANDO_CONSULTA', "
							+ "				'AGUARDANDO_CANCELAMENTO', "
							+ "				'AGUARDANDO_DESCARTE', "
							+ "				'ERRO_ENVIO', "
							+ "				'GERADA', "
							+ "				'ENVIADA',"
							+ "				'DENEGADA', "
							+ " 			'DISPENSADA', "
							+ "				'AUTORIZADA', "
							+ "				'REGISTRADA' "
							+ " 		) "
							+ "	) "
							+ "	and t.id_transacao in ("+StringUtil.commafyIds(transacoes, "idTransacao")+") ";
	
			// Results are ordered by due date, so in a multi-row case the first row would be the
			// earliest due.
			transacoes = (ArrayList<Transacao>) super.findByOthersFields(trn, usuario, where, "t.data_vencimento", null );
	
			if (Validate.isEmpty(transacoes)){
				throw new GenericException("Nenhuma transação encontrada para ser adicionada a NF-e a ser emitida.");
			}
			
			// One note covers exactly one transaction. A group of two still-unnoted transactions
			// fails here and, inside a batch, rolls everything back.
			if (transacoes.size()>1){
				throw new GenericException("Apenas uma trasanção pode ser selecionada para a emissão de NF-e.");
			}
	
			Transacao tr = transacoes.get(0);
	
			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);
			// Replaces tr with the version that carries its charges and discounts, loaded through
			// TransacaoManager.
			tr = tm.carregaEncargosEDescontos(tr, usuario);
			
			Double totalEfetivamenteRecebido = 0d;
			Double totalEncargosRecebidos = 0d;
			Double totalDescontosRecebidos = 0d;
			Double valorBruto = 0d;
	
	
			TransacaoRecebimento rec = new TransacaoRecebimento();
			rec.setIdTransacao(tr.getIdTransacao());
			rec.setStatus("ATIVO");
			
			// Active receipts are loaded for every transaction. They are summed only in the paid
			// or partial case, but they also drive the payment type below.
			ArrayList<TransacaoRecebimento> recebimentos = (ArrayList<TransacaoRecebimento>) super.findByOthersFields(rec, trxx, usuario, null, null, null);
	
			// For paid or partial transactions, received, discount and charge amounts are summed
			// from the active receipts, with nulls counted as 0. For open ones, the received total
			// is the transaction value. Any other situation leaves every total at 0.
			if (Transacao.PAGO.equals(tr.getSituacao())|| Transacao.PARCIAL.equals(tr.getSituacao())){
	
				for (TransacaoRecebimento trec : recebimentos){
					totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, (trec.getValorRecebido()==null) ? 0d : trec.getValorRecebido().doubleValue(), 2);
					totalDescontosRecebidos = FinanceiroUtil.soma(totalDescontosRecebidos, (trec.getValorDescontos()==null) ? 0d : trec.getValorDescontos().doubleValue(), 2);
					totalEncargosRecebidos = FinanceiroUtil.soma(totalEncargosRecebidos, (trec.getValorEncargos()==null) ? 0d : trec.getValorEncargos().doubleValue(), 2);
				}
	
			}else if (Transacao.ABERTO.equals(tr.getSituacao())){
	
				totalEfetivamenteRecebido = FinanceiroUtil.soma(totalEfetivamenteRecebido, tr.getValor(), 2);
				
			}
	
			// Only negative totals are rejected. A zero total passes and produces a zero-value
			// note.
			if (totalEfetivamenteRecebido<0){
				throw new GenericException("O Valor da Nota Fiscal tem que ser maior que zero. \nO Valor efetivamente recebido foi '"+ totalEfetivamenteRecebido + "'.");
			}
	
			// The gross value adds the discounts back. Example: received 90 plus discounts 10
			// gives gross 100, while the note's total and payment stay 90.
			valorBruto = FinanceiroUtil.soma(totalEfetivamenteRecebido, totalDescontosRecebidos, 2);
			
			nota.setValorTotalProdutos(valorBruto);
			nota.setValorTotalDesconto(totalDescontosRecebidos);
	
			// codigoChaveAcesso "1" and the number "99999999" (set below) are placeholders. The
			// reply mapper overwrites them with the gateway's key and number on authorization.
			nota.setCodigoChaveAcesso("1");
			nota.setValorTotalSeguro(0d);
			nota.setTipoOperacao("1");
			nota.setFinanceiroNfe(1);
			nota.setConsumidorFinal(1);
			nota.setIndicadorPresencaComprador(1);
			nota.setProcessoEmissao(0);
			
			// The recipient's state-registration indicator: 9 for an individual, 1 for a company
			// with a state registration, 2 otherwise. geraTx2 writes IE_E17 only when the
			// indicator is 1.
			if ("FISICA".equals(tomador.getTipoPessoa())){
				nota.setIndicadorIETomador(9);
			}else if (tomador.getInscricaoEstadual()!=null && !tomador.getInscricaoEstadual().isEmpty()){
				nota.setIndicadorIETomador(1);
			}else{
				nota.setIndicadorIETomador(2);
			}
	
			// The note always has one item of quantity 1 valued at the gross amount. The total
			// fields carry the net received amount.
			nota.setUnidadeComercial("UN");
			nota.setQuantidadeComercial(1d);
			nota.setValorUnitario(valorBruto);
			nota.setValorTotal(totalEfetivamenteRecebido);
			nota.setUnidadeTributavel("UN");
			nota.setQuantidadeTributavel(1d);
			nota.setValorUnitarioTributavel(valorBruto);
			nota.setValorBaseCalculoICMS(valorBruto);
			
			nota.setAliquotaICMS(produto.getAliquotaICMS());
			
			// Each tax is base × (rate ÷ 100), computed through FinanceiroUtil with a precision
			// argument of 2. Example: base 100 at a rate of 18 gives 18. PIS and COFINS follow the
			// same pattern on the same gross base.
			nota.setValorICMS(FinanceiroUtil.multiplica(nota.getValorBaseCalculoICMS(), FinanceiroUtil.divide(nota.getAliquotaICMS(), 100d, 2), 2));
			nota.setValorICMSDesonerado(0d);
			nota.setCodigoSituacaoPIS(produto.getCodigoSituacaoPIS());
			nota.setValorBaseCalculoPIS(valorBruto);
			nota.setAliquotaPIS(produto.getAliquotaPIS());
			nota.setValorPIS(FinanceiroUtil.multiplica(nota.getValorBaseCalculoPIS(), FinanceiroUtil.divide(nota.getAliquotaPIS(), 100d, 2), 2));
			nota.setCodigoSituacaoCOFINS(produto.getCodigoSituacaoCOFINS());
			nota.setValorBaseCalculoCOFINS(valorBruto);
			nota.setAliquotaCOFINS(produto.getAliquotaCOFINS());
			nota.setValorCOFINS(FinanceiroUtil.multiplica(nota.getValorBaseCalculoCOFINS(), FinanceiroUtil.divide(nota.getAliquotaCOFINS(), 100d, 2), 2));
			nota.setValorTotalICMS(nota.getValorICMS());
			nota.setValorTotalICMSDesonerado(0d);
			nota.setValorTotalFCP(0d);
			nota.setBaseCalculoICMSST(0d);
			nota.setValorTotalICMSST(0d);
			nota.setValorTotalFCPRetidoSubTributaria(0d);
			nota.setValorTotalFCPRetidoAntSubTributaria(0d);
			nota.setValorTotalFrete(0d);
			nota.setValorTotalSeguro(0d);
			nota.setValorTotalII(0d);
			nota.setValorTotalIPIDevolvido(0d);
			nota.setValorTotalPIS(nota.getValorPIS());
			nota.setValorTotalCOFINS(nota.getValorCOFINS());
			nota.setValorTotalOutrasDespesas(0d);
			nota.setValorTotalNFE(totalEfetivamenteRecebido);
			nota.setModalidadeFrete(0);
			nota.setIndicadorEscalaRelevante(produto.getIndicadorEscalaRelevante());
			
			// The payment type comes from the first active receipt only: cash "01", cheque "02",
			// card "03", anything else "99". A transaction with no receipts defaults to "01".
			if (!recebimentos.isEmpty()){
				String tipoRecebimento = recebimentos.get(0).get_tipoRecebimento();
				if (TipoRecebimento.DINHEIRO.equals(tipoRecebimento)){
					nota.setTipoRecebimento("01");
				}else if (TipoRecebimento.CHEQUE.equals(tipoRecebimento)){
					nota.setTipoRecebimento("02");
				}else if (TipoRecebimento.CARTAO.equals(tipoRecebimento)){
					nota.setTipoRecebimento("03");
				}else{
					nota.setTipoRecebimento("99");
				}
			}else{
				nota.setTipoRecebimento("01");
			}
	
			nota.setValorPagamento(totalEfetivamenteRecebido);
			nota.setIdTransacao(tr.getIdTransacao());				
	
			// Placeholder number, kept until an AUTORIZADA reply supplies the real one.
			nota.setNumeroDocFiscal("99999999");
			
			// Inserted within trxx. The primary key was drawn from the generator above.
			trxx.insert(nota, usuario);
			
			// Re-read by primary key so that the validation below and the caller work with the
			// stored row.
			nota = super.findByOnlyPrimaryKey(nota, trxx, usuario);
			
			// A note is released only when the caller asked and NotaFiscalUtil reports no
			// validation errors. Otherwise it stays waiting for release and processar ignores it.
			if (isLiberarParaTransmissao && Validate.isNullOrEmpty(NotaFiscalUtil.getErrosValidacao(nota))){
				nota.setNfeStatus((NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO));
				nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
				trxx.update(nota, usuario);
			}
			
			// Logged in the same transaction, so a later rollback of the batch also removes this
			// row.
			registrarLog(nota, NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO, "Nota Fiscal cadastrada com sucesso", null, null, NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO, usuario, trxx);
			
			// Under the batch method, trxx is the caller's, so the commit happens there.
			if (closeConnection){
				trxx.commitTransaction();	
			}
			return nota;

		} catch (Exception e) {
			e.printStackTrace();
			try {
				// With a shared trxx, this rollback also undoes notes created earlier in the same
				// batch.
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally{
			try {
				if (closeConnection){
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	/**
	 * Builds the tx2 text, one "field=value" entry per list element. The sections are: the INCLUIR
	 * header, emitter and recipient groups, one item between INCLUIRITEM and SALVARITEM, totals, a
	 * payment part between INCLUIRPARTE=YA and SALVARPARTE=YA, then SALVAR and the fields the
	 * gateway should return. Empty strings are blank separator lines. Some branches write zeros
	 * back into nf's ICMS base fields; transmitir passes the note that processar then saves, so
	 * those zeros are persisted.
	 */
	@Override
	public LinkedList<String> geraTx2(NotaFiscalConsumidor nf, Usuario usuario) throws RemoteException,GenericException {

		if (nf == null || nf.getIdNotaFiscalConsumidor() == null) {
			throw new GenericException("Nenhuma nota fiscal informada.");
		}

		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		NotaFiscalProduto produto = new NotaFiscalProduto();
		try {
			// Lookup failures are wrapped. An empty result is caught by the null checks below.
			empresa.setIdNotaFiscalEmpresa(nf.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);

			produto.setIdNotaFiscalProduto(nf.getIdNotaFiscalProduto());
			produto = super.findByOnlyPrimaryKey(produto, usuario);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}

		if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
			throw new GenericException("Nenhuma Empresa da NF-e informada.");
		}

		if (produto == null || produto.getIdNotaFiscalProduto() == null) {
			throw new GenericException("Nenhum Produto da NF-e informado.");
		}

		if (empresa.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Gateway não configurado para a empresa da nota fiscal");
		}

		NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
		config.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
		config = this.findByOnlyPrimaryKey(config, null);

		if (config == null || config.getIdNotaFiscalServicoGateway() == null) {
			throw new GenericException("Gateway não configurado para a empresa da nota fiscal");
		}

		LinkedList<String> linhas = new LinkedList<String>();
		// Header lines. idintegracao is written only when present, so the gateway can match later
		// queries made with the same id.
		linhas.add("formato=tx2");
		
		if (nf.getIdIntegracao()!=null && !nf.getIdIntegracao().isEmpty()){
			linhas.add("idintegracao=" + nf.getIdIntegracao());
		}
		
		linhas.add("INCLUIR");

		linhas.add("Id_A03=0");
		linhas.add("versao_A02=4.00");
		linhas.add("cUF_B02=" + nf.get_codigoUF());

		// Falls back to "1" when the key is still null.
		if (nf.getCodigoChaveAcesso() != null) {
			linhas.add("cNF_B03=" + nf.getCodigoChaveAcesso()); 
		}else{
			linhas.add("cNF_B03=1"); 
		}
		
		
		if (nf.get_naturezaOperacao() != null && !nf.get_naturezaOperacao().isEmpty()) {
			linhas.add("natOp_B04=" + nf.get_naturezaOperacao());
		} else {
			linhas.add("natOp_B04=VENDA DE PRODUTO ADQ. DE TERCEIRO - PF E PJ NAO CONTRIBUI");
		}
		
		linhas.add("mod_B06=55");
		linhas.add("serie_B07=" + nf.getSerieDocFiscal());
		
		linhas.add("nNF_B08=" + nf.getNumeroDocFiscal());
		
		// A new formatter is built for each call, so no lock is needed. The output is an ISO-style
		// timestamp with a zone offset such as "-03:00". The emission value is used for both the
		// emission and the exit date lines.
		linhas.add("DHEMI_B09=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(nf.getDataEmissao()));

		linhas.add("DHSAIENT_B10=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(nf.getDataEmissao()));

		if (nf.getTipoOperacao() != null) {
			linhas.add("tpNF_B11=" + nf.getTipoOperacao());
		}else{
			linhas.add("tpNF_B11=1");
		}
		
		if (nf.getIdentificadorLocalOperacao() != null) {
			linhas.add("idDest_B11a=" + nf.getIdentificadorLocalOperacao());
		} else {
			linhas.add("idDest_B11a=1");
		}

		linhas.add("cMunFG_B12=" + nf.get_codigoMunicipio());
		
		
		if (config.getFormatoImpressaoDanfe() != null && !config.getFormatoImpressaoDanfe().isEmpty()) {
			linhas.add("tpImp_B21=" + config.getFormatoImpressaoDanfe());
		} else {
			linhas.add("tpImp_B21=0");
		}

		if (config.getTipoEmissaoNFe() != null && !config.getTipoEmissaoNFe().isEmpty()) {
			linhas.add("tpEmis_B22=" + config.getTipoEmissaoNFe());
		} else {
			linhas.add("tpEmis_B22=1");
		}

		linhas.add("cDV_B23=0");
		// Any environment other than PRODUCAO is sent as tpAmb 2, and the recipient name is also
		// replaced by the homologation text further down.
		if (!Ambiente.PRODUCAO.equals(config.getAmbiente())) {
			linhas.add("tpAmb_B24=2");
		} else {
			linhas.add("tpAmb_B24=1");
		}
		
		if (nf.getFinanceiroNfe() != null) {
			linhas.add("finNFe_B25=" + nf.getFinanceiroNfe());
		} else {
			linhas.add("finNFe_B25=1");
		}

		if (nf.getConsumidorFinal() != null) {
			linhas.add("INDFINAL_B25A=" + nf.getConsumidorFinal());
		} else {
			linhas.add("INDFINAL_B25A=1");
		}
		
		if (nf.getIndicadorPresencaComprador() != null) {
			linhas.add("INDPRES_B25B=" + nf.getIndicadorPresencaComprador());
		} else {
			linhas.add("INDPRES_B25B=1");
		}

		if (nf.getProcessoEmissao() != null) {
			linhas.add("procEmi_B26=" + nf.getProcessoEmissao());
		} else {
			linhas.add("procEmi_B26=0");
		}

		linhas.add("verProc_B27=1");

		// Blank line separating the identification group from the emitter group.
		linhas.add(""); 
		
		linhas.add("CRT_C21=" + nf.get_codigoRegimeTributario());

		// retiraFormatacao strips punctuation from documents, postal codes and phones before they
		// are written.
		linhas.add("CNPJ_C02=" + StringUtil.retiraFormatacao(nf.get_cnpjEmitente()));

		linhas.add("xNome_C03=" + nf.get_nomeEmitente()); 
		linhas.add("xFant_C04=" + nf.get_nomeFantasia());

		linhas.add("xLgr_C06=" + nf.get_logradouro());
		linhas.add("nro_C07=" + nf.get_numero());
		linhas.add("xBairro_C09=" + nf.get_bairro());
		linhas.add("cMun_C10=" + nf.get_codigoMunicipio());
		linhas.add("xMun_C11=" + nf.get_municipio());
		linhas.add("UF_C12=" + nf.get_siglaUf());
		linhas.add("CEP_C13=" + StringUtil.retiraFormatacao(nf.get_cep()));
		linhas.add("cPais_C14=1058");
		linhas.add("xPais_C15=BRASIL");

		if (nf.get_telefoneEmitente() != null && !nf.get_telefoneEmitente().isEmpty()) {
			linhas.add("fone_C16=" + StringUtil.retiraFormatacao(nf.get_telefoneEmitente()));

		} else {
			linhas.add("fone_C16=999999999"); 
		}

		linhas.add("IE_C17=" + StringUtil.retiraFormatacao(nf.get_inscricaoEstadual()));

		linhas.add("");

		// A CNPJ takes precedence over a CPF. With neither present this throws, and transmitir
		// then records the note as ERRO_ENVIO because the message matches none of its retry texts.
		if (nf.get_cnpjTomador() != null && !nf.get_cnpjTomador().isEmpty()) {
			linhas.add("CNPJ_E02=" + StringUtil.retiraFormatacao(nf.get_cnpjTomador()));
		
		} else if (nf.get_cpfTomador() != null && !nf.get_cpfTomador().isEmpty()) {
			linhas.add("CPF_E03=" + StringUtil.retiraFormatacao(nf.get_cpfTomador()));
		
		}else{
			throw new GenericException("CPF ou CNPJ do tomador não encontrados para gerar TX2");
		}

		// The foreign-id field is always written empty.
		linhas.add("IDESTRANGEIRO_E03A=");
		
		// Outside production, the real recipient name is never sent.
		if (!Ambiente.PRODUCAO.equals(config.getAmbiente())) {
			linhas.add("xNome_E04=NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
		} else {
			linhas.add("xNome_E04=" + nf.get_nomeTomador());
		}

		linhas.add("xLgr_E06=" + nf.get_logradouroTomador());
		linhas.add("nro_E07=" + nf.get_numeroTomador());
		linhas.add("xBairro_E09=" + nf.get_bairroTomador());
		linhas.add("cMun_E10=" + nf.get_codigoMunicipioTomador());
		linhas.add("xMun_E11=" + nf.get_municipioTomador());
		linhas.add("UF_E12=" + nf.get_UFTomador());
		linhas.add("CEP_E13=" + StringUtil.retiraFormatacao(nf.get_CEPTomador()));
		linhas.add("cPais_E14=1058");
		linhas.add("xPais_E15=BRASIL");
		// Only null is checked here, so an empty phone string is still used instead of falling
		// back to the mobile number or the default.
		if (nf.get_telefoneTomador() != null) {
			linhas.add("fone_E16=" + StringUtil.retiraFormatacao(nf.get_telefoneTomador()));
		} else if (nf.get_celularTomador() != null) {
			linhas.add("fone_E16=" + StringUtil.retiraFormatacao(nf.get_celularTomador()));
		} else {
			linhas.add("fone_E16=999999999");
		}

		// The IE value is sent only for indicator 1. The line for indicators 2 and 9 stays empty.
		linhas.add("INDIEDEST_E16A=" + nf.getIndicadorIETomador());
		if (nf.getIndicadorIETomador().equals(1)) {
			linhas.add("IE_E17=" + StringUtil.retiraFormatacao(nf.get_inscricaoEstadualTomador()));
		} else {
			linhas.add("IE_E17=");
		}
		linhas.add("IM_E18A=");
		linhas.add("");
		
		linhas.add("email_e19=");
		
		
		linhas.add("");
		linhas.add("CNPJ_GA02=");
		linhas.add("");

		// The single item block. nItem is always 1, matching the one-item note built in
		// geraNotaFiscal.
		linhas.add("INCLUIRITEM");
		linhas.add("nItem_H02=1");
		linhas.add("cProd_I02=" + nf.get_codigoProduto());

		// Defaults used when the product has no GTIN, CEST or scale indicator.
		if (nf.get_codigoProdutoGTIN() != null && !nf.get_codigoProdutoGTIN().isEmpty() ){
			linhas.add("cEAN_I03=" + nf.get_codigoProdutoGTIN()); 
		}else{
			linhas.add("cEAN_I03=" + "SEM GTIN");
		}
		
		linhas.add("xProd_I04=" + nf.get_produto());
		linhas.add("NCM_I05=" + nf.get_codigoNCM());

		if (nf.get_codigoCEST() != null && !nf.get_codigoCEST().isEmpty()) {
			linhas.add("CEST_I05c=" + nf.get_codigoCEST());
		} else{
			linhas.add("CEST_I05c=0000000");
		}

		if (nf.getIndicadorEscalaRelevante() != null && !nf.getIndicadorEscalaRelevante().isEmpty()) {
			linhas.add("indEscala_I05d=" + nf.getIndicadorEscalaRelevante());
		} else {
			linhas.add("indEscala_I05d=S");
		}

		
		linhas.add("CFOP_I08=" + nf.get_codigoCFOP());

		if (nf.getUnidadeComercial() != null && !nf.getUnidadeComercial().isEmpty()) {
			linhas.add("uCom_I09=" + nf.getUnidadeComercial());
		} else {
			linhas.add("uCom_I09=UN");
		}

		if (nf.getQuantidadeComercial() != null) {
			linhas.add("qCom_I10=" + nf.getQuantidadeComercial());
		} else {
			linhas.add("qCom_I10=1");
		}

		// Monetary values pass through NotaFiscalUtil.formataValorNfe. The unit value and the
		// product total both carry the gross amount.
		linhas.add("vUnCom_I10a=" + NotaFiscalUtil.formataValorNfe(nf.getValorUnitario()));

		linhas.add("vProd_I11=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalProdutos()));

		
		linhas.add("cEANTrib_I12=SEM GTIN");

		if (nf.getUnidadeTributavel() != null && !nf.getUnidadeTributavel().isEmpty()){
			linhas.add("uTrib_I13=" + nf.getUnidadeTributavel());	
		}else{
			linhas.add("uTrib_I13=UN");
		}
		
		
		if (nf.getQuantidadeTributavel() != null){
			linhas.add("qTrib_I14=" + NotaFiscalUtil.formataValorNfe(nf.getQuantidadeTributavel()));
		}else{
			linhas.add("qTrib_I14=1");
		}

		// The item discount line appears only for a positive discount, while the total-discount
		// line vDesc_W10 is always written.
		if (nf.getValorTotalDesconto() != null && nf.getValorTotalDesconto() > 0)
			linhas.add("vDesc_I17=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalDesconto()));

		linhas.add("vUnTrib_I14a=" + NotaFiscalUtil.formataValorNfe(nf.getValorUnitarioTributavel()));
		
		linhas.add("indTot_I17b=1"); 
		
		linhas.add("orig_N11=" + nf.get_origemMercadoria());

		
		// Company regime "1" or "2" uses the CSOSN branch and zeroes nf's ICMS base, so vBC_W03
		// below reports 0. Codes 101, 102, 103, 300 and 400 add zero credit lines. Codes 201, 202
		// and 203 add zero ST lines. Codes 500 and 900 write only the code. Any other code writes
		// no ICMS detail.
		if (empresa.getCodigoRegimeTributario().equals("1") || empresa.getCodigoRegimeTributario().equals("2")) {
			
			// This change to the caller's note object persists once processar saves the
			// transmitted note.
			nf.setValorBaseCalculoICMS(0d);
			
			// Comparisons call equals on the product's code, so a null tributacaoICMS throws here.
			if (produto.getTributacaoICMS().equals("101") || produto.getTributacaoICMS().equals("102") || produto.getTributacaoICMS().equals("103") || 
					produto.getTributacaoICMS().equals("300") || produto.getTributacaoICMS().equals("400")) {
				
				
				linhas.add("CSOSN_N12a=" + produto.getTributacaoICMS());
				linhas.add("pCredSN_N29=" + NotaFiscalUtil.formataValorNfe(0d)); 
				linhas.add("vCredICMSSN_N30=" + NotaFiscalUtil.formataValorNfe(0d));  

			} else if (produto.getTributacaoICMS().equals("201")) {
				
				linhas.add("CSOSN_N12a=" + produto.getTributacaoICMS());
				
				linhas.add("modBCST_N18=1"); 
				linhas.add("vBCST_N21=" + NotaFiscalUtil.formataValorNfe(0d));
				linhas.add("pICMSST_N22=" + NotaFiscalUtil.formataValorNfe(0d));
				linhas.add("vICMSST_N23=" + NotaFiscalUtil.formataValorNfe(0d));
			} else if (produto.getTributacaoICMS().equals("202") || produto.getTributacaoICMS().equals("203")){
				linhas.add("CSOSN_N12a=" + produto.getTributacaoICMS());
				linhas.add("modBCST_N18=1");
				linhas.add("vBCST_N21=" + NotaFiscalUtil.formataValorNfe(0d));
				linhas.add("pICMSST_N22=" + NotaFiscalUtil.formataValorNfe(0d));
				linhas.add("vICMSST_N23=" + NotaFiscalUtil.formataValorNfe(0d));
								
			}else if (produto.getTributacaoICMS().equals("500") ){
				// These codes need no extra ICMS fields.
				linhas.add("CSOSN_N12a=" + produto.getTributacaoICMS());
			}else if (produto.getTributacaoICMS().equals("900")){
				linhas.add("CSOSN_N12a=" + produto.getTributacaoICMS());
			}else if (produto.getTributacaoICMS().equals("101")){
				linhas.add("CSOSN_N12a=" + produto.getTributacaoICMS());
			}
			
		} else {

			// The regular regime writes CST and the base modality from the note's product fields.
			linhas.add("CST_N12=" + nf.get_tributacaoIcms());
			linhas.add("modBC_N13=" + nf.get_modalidadeBaseCalculoICMS());

			// CST 20 or 70 adds a base-reduction percentage of 0.00.
			if (nf.get_tributacaoIcms().equals("20") || nf.get_tributacaoIcms().equals("70")) {
				linhas.add("pRedBC_N14=0.00");
			}

			// For CST 30, 40, 41, 50 and 60 both base fields are zeroed on nf before they are
			// written. The zeros also reach vBC_W03 and, through processar, the database.
			if (nf.get_tributacaoIcms().equals("30") || nf.get_tributacaoIcms().equals("40") || nf.get_tributacaoIcms().equals("41") || 
					nf.get_tributacaoIcms().equals("50") || nf.get_tributacaoIcms().equals("60")) {
				nf.setBaseCalculoICMS(0d);
				nf.setValorBaseCalculoICMS(0d);
			}

			linhas.add("vBC_N15=" + NotaFiscalUtil.formataValorNfe(nf.getValorBaseCalculoICMS()));
			linhas.add("pICMS_N16=" + NotaFiscalUtil.formataValorNfe(nf.getAliquotaICMS()));

			// The ICMS value line is omitted for CST 40, 41 and 50.
			if (!nf.get_tributacaoIcms().equals("40") && !nf.get_tributacaoIcms().equals("41") && !nf.get_tributacaoIcms().equals("50")) {
				linhas.add("vICMS_N17=" + NotaFiscalUtil.formataValorNfe(nf.getValorICMS()));
			}

			linhas.add("modBCST_N18=1");
			linhas.add("vBCST_N21=0.00");
			linhas.add("pICMSST_N22=0.00");
			linhas.add("vICMSST_N23=0.00");
		}
		
		linhas.add("");

		linhas.add("");
		

		// PIS and COFINS groups each carry the CST, base, rate and value computed at creation.
		linhas.add("CST_Q06=" + nf.getCodigoSituacaoPIS());
		linhas.add("vBC_Q07=" + NotaFiscalUtil.formataValorNfe(nf.getValorBaseCalculoPIS()));
		linhas.add("pPIS_Q08=" + NotaFiscalUtil.formataValorNfe(nf.get_aliquotaPIS()));
		linhas.add("vPIS_Q09=" + NotaFiscalUtil.formataValorNfe(nf.getValorPIS()));

		linhas.add("");
		linhas.add("CST_S06="+nf.getCodigoSituacaoCOFINS());
		linhas.add("vBC_S07=" + NotaFiscalUtil.formataValorNfe(nf.getValorBaseCalculoCOFINS()));
		linhas.add("pCOFINS_S08=" + NotaFiscalUtil.formataValorNfe(nf.getAliquotaCOFINS()));
		linhas.add("vCOFINS_S11=" + NotaFiscalUtil.formataValorNfe((nf.getValorCOFINS())));

		linhas.add("");
		linhas.add("SALVARITEM");

		linhas.add("");
		// Totals group. Null totals fall back to 0.00, while IPI is written only when positive.
		// vBC_W03 reflects any zeroing done in the ICMS block.
		linhas.add("vBC_W03=" + NotaFiscalUtil.formataValorNfe(nf.getValorBaseCalculoICMS())); 
		linhas.add("vICMS_W04=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalICMS())); 
		if (nf.getValorTotalICMSDesonerado() != null) {
			linhas.add("vICMSDeson_W04a=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalICMSDesonerado()));
		} else {
			linhas.add("vICMSDeson_W04a=0.00"); 
		}
		if (nf.getValorTotalFCP() != null) {
			linhas.add("vFCP_W04h=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalFCP()));
		} else {
			linhas.add("vFCP_W04h=0.00"); 
		}
		if (nf.getBaseCalculoICMSST() != null) {
			linhas.add("vBCST_W05=" + NotaFiscalUtil.formataValorNfe(nf.getBaseCalculoICMSST()));
		} else {
			linhas.add("vBCST_W05=0.00");
		}
		if (nf.getValorTotalICMSST() != null) {
			linhas.add("vST_W06=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalICMSST()));
		} else {
			linhas.add("vST_W06=0.00");
		}
		if (nf.getValorTotalFCPRetidoSubTributaria() != null) {
			linhas.add("vFCPST_W06a=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalFCPRetidoSubTributaria()));
		} else {
			linhas.add("vFCPST_W06a=0.00"); 
		}
		if (nf.getValorTotalFCPRetidoAntSubTributaria() != null) {
			linhas.add("vFCPSTRet_W06b=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalFCPRetidoAntSubTributaria()));
		} else {
			linhas.add("vFCPSTRet_W06b=0.00");
		}

		linhas.add("vProd_W07=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalProdutos())); 
		
		if (nf.getValorTotalFrete() != null) {
			linhas.add("vFrete_W08=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalFrete()));
		} else {
			linhas.add("vFrete_W08=0.00"); 
		}
		if (nf.getValorTotalSeguro() != null) {
			linhas.add("vSeg_W09=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalSeguro()));
		} else {
			linhas.add("vSeg_W09=0.00"); 
		}
		if (nf.getValorTotalDesconto() != null) {
			linhas.add("vDesc_W10=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalDesconto())); 
		} else {
			linhas.add("vDesc_W10=0.00"); 
		}
		if (nf.getValorTotalII() != null) {
			linhas.add("vII_W11=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalII()));
		} else {
			linhas.add("vII_W11=0.00"); 
		}
		// IPI is never set during creation, so this normally writes 0.00.
		if (nf.getValorTotalIPI() != null && nf.getValorTotalIPI() > 0) {
			linhas.add("vIPI_W12=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalIPI()));
		} else {
			linhas.add("vIPI_W12=0.00");
		}
		if (nf.getValorTotalIPIDevolvido() != null) {
			linhas.add("vIPIDevol_W12a=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalIPIDevolvido()));
		} else {
			linhas.add("vIPIDevol_W12a=0.00"); 
		}
		if (nf.getValorTotalPIS() != null) {
			linhas.add("vPIS_W13=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalPIS()));
		} else {
			linhas.add("vPIS_W13=0.00"); 
		}
		if (nf.getValorTotalCOFINS() != null) {
			linhas.add("vCOFINS_W14=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalCOFINS()));
		} else {
			linhas.add("vCOFINS_W14=0.00");
		}
		if (nf.getValorTotalOutrasDespesas() != null) {
			linhas.add("vOutro_W15=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotalOutrasDespesas())); 
		} else {
			linhas.add("vOutro_W15=0.00"); 
		}
		
		// The note total is the net received amount, not the gross product value.
		linhas.add("vNF_W16=" + NotaFiscalUtil.formataValorNfe(nf.getValorTotal())); 


		if (nf.getModalidadeFrete() != null) {
			linhas.add("modFrete_X02=" + nf.getModalidadeFrete()); 
		} else {
			linhas.add("modFrete_X02=0");
		}
		linhas.add("");
		// Payment part: indPag is fixed at 0, the type is the receipt-derived code (default "01"),
		// and the amount is the net received value.
		linhas.add("INCLUIRPARTE=YA");
		linhas.add("indPag_YA01b=0");
		if (nf.getTipoRecebimento() != null) {
			linhas.add("tPag_YA02=" + nf.getTipoRecebimento());
		} else {
			linhas.add("tPag_YA02=01");
		}
		linhas.add("vPag_YA03=" + NotaFiscalUtil.formataValorNfe(nf.getValorPagamento()));
		linhas.add("SALVARPARTE=YA");

		// Free-text additional information is included only when the company has some configured.
		if (empresa.getInformacoesAdicionaisContribuinte() != null && !empresa.getInformacoesAdicionaisContribuinte().isEmpty()){
			linhas.add("infCpl_Z03=" + empresa.getInformacoesAdicionaisContribuinte());
		}

		linhas.add("SALVAR");

		// Asks the gateway to return these columns. The reply parsers below read the CSV back with
		// the layouts named in their calls.
		linhas.add("CamposRetorno=motivo, situacao, nnf, chave, handle, cstat, nlote");

		return linhas;
	}

	/**
	 * Queries the gateway for the note with this emitter CNPJ and integration id, newest handle
	 * first. Origin is fixed at "4". A reply that has no commas but has semicolons is normalized
	 * to commas, then parsed into NFeConsulta using the standard query layout. Failures are
	 * wrapped, and no log row is written.
	 */
	protected NFeConsulta findByIdIntegracao(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException {
		String response = null;
		try{
			// The keys are string literals, which stay strongly reachable, so entries in this
			// WeakHashMap are not dropped while the call runs.
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("grupo", config.getSaasGrupo());
			parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
			parameters.put("Ordem", "Handle desc");

			// The filter is built by string concatenation from the emitter CNPJ and the stored
			// integration id.
			String filtro = " cnpj="+StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "  AND idintegracao="+nota.getIdIntegracao() + " ";

			parameters.put("Origem", "4");
			parameters.put("Filtro", filtro);
			response = manager.consulta(nota, config, parameters, usuario);

			System.out.println("RESPONSE TECNOSPEED: " + response);

			// Example: "a;b;c" becomes "a,b,c". A reply that already contains a comma is parsed
			// unchanged.
			if (!response.contains(",") && response.contains(";")){
				response = response.replace(";", ",");
			}

			// The parsed object carries handle, situation, reason, number and dates according to
			// the layout constant. processar relies on the handle to detect "Nenhum registro
			// encontrado.".
			NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFeConsulta.class); 
			System.out.println("retorno obj: "+ nf);

			return nf;

		} catch (Exception e) {
			e.printStackTrace();
			response = e.getLocalizedMessage();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Sends exactly the same request as findByIdIntegracao, filtering by CNPJ and integration id
	 * rather than by document number. forcarResolve uses this one.
	 */
	protected NFeConsulta findByNumero(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException {
		String response = null;
		try{
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("grupo", config.getSaasGrupo());
			parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
			parameters.put("Ordem", "Handle desc");

			String filtro = " cnpj="+StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "  AND idintegracao="+nota.getIdIntegracao() + " ";

			parameters.put("Origem", "4");
			parameters.put("Filtro", filtro);
			response = manager.consulta(nota, config, parameters, usuario);

			System.out.println("RESPONSE TECNOSPEED: " + response);

			if (!response.contains(",") && response.contains(";")){
				response = response.replace(";", ",");
			}

			NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFeConsulta.class); 
			System.out.println("retorno obj: "+ nf);

			return nf;

		} catch (Exception e) {
			e.printStackTrace();
			response = e.getLocalizedMessage();
			throw new GenericException(e);
		}
	}

	/**
	 * The same query again, but it always writes a log row. The row goes to its own transaction,
	 * with the current status as the new status.
	 */
	protected NFeConsulta consulta(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService manager) throws RemoteException, GenericException {
		String response = null;
		try{
			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("grupo", config.getSaasGrupo());
			parameters.put("Campos", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO);
			parameters.put("Ordem", "Handle desc");

			String filtro = " cnpj="+StringUtil.retiraFormatacao(nota.get_cnpjEmitente()) + "  AND idintegracao="+nota.getIdIntegracao() + " ";

			parameters.put("Origem", "4");
			parameters.put("Filtro", filtro);
			response = manager.consulta(nota, config, parameters, usuario);

			System.out.println("RESPONSE TECNOSPEED: " + response);

			if (!response.contains(",") && response.contains(";")){
				response = response.replace(";", ",");
			}

			NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_CONSULTA_PADRAO, NFeConsulta.class); 
			System.out.println("retorno obj: "+ nf);

			return nf;

		} catch (Exception e) {
			e.printStackTrace();
			response = e.getLocalizedMessage();
			throw new GenericException(e);
		} finally{
			// Runs on success and on failure. On failure, response holds the exception message, so
			// the log records the error text.
			registrarLog(nota, NotaFiscalConsumidor.NFE_AGUARDANDO_CONSULTA, "Consultou no Saas pela Nota Fiscal #"+nota.getIdNotaFiscalConsumidor(), response, null, nota.getNfeStatus(), usuario, null);
		}
	}

	/**
	 * Re-syncs one note from the gateway outside the processar flow. Cancelled notes are left
	 * alone unless isResolverNotasCanceladas is set. The mapped reply is saved with super.update,
	 * in no enclosing transaction. A reply without an nnf value throws before the no-record check.
	 */
	@Override
	public void forcarResolve(NotaFiscalConsumidor nota, boolean isResolverNotasCanceladas, Usuario usuario) throws RemoteException, GenericException {

		if (nota==null || nota.getIdNotaFiscalConsumidor()==null){
			throw new GenericException("Nenhuma nfe informada.");
		}

		// A cancelled or manually cancelled note returns here without any gateway call.
		if (!isResolverNotasCanceladas && StringUtil.in(nota.getNfeStatus(), NotaFiscalConsumidor.NFE_CANCELADA, NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE)){
			return;
		}

		if (nota.get_idNotaFiscalServicoGateway()==null){
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a nota informado.");
		}

		NotaFiscalServicoGateway configGateway = new NotaFiscalServicoGateway();
		configGateway.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
		configGateway = this.findByOnlyPrimaryKey(configGateway, usuario);
		if (configGateway==null || configGateway.getIdNotaFiscalServicoGateway()==null){
			throw new GenericException("Não foi encontrado nenhum gateway configurado para a nota informado.");
		}

		ManagerSaasService saas = new ManagerSaasServiceImpl();

		try {
			// Any exception, including the one for a missing nnf, is wrapped and rethrown.
			NFeConsulta retorno = this.findByNumero(nota, configGateway, usuario, saas);
			if (retorno==null || retorno.getNnf()==null || retorno.getNnf().isEmpty()){
				throw new GenericException("Erro ao tentar resolver a nota com a Tecnospeed.");
			}
			// A no-record reason leaves the stored note unchanged.
			if (retorno.getMotivo().contains("Nenhum registro encontrado")){
				return;
			}
			nota = this.processaRetornoTecnoSpeed(nota, retorno, configGateway);
			nota.setDadosBasicos(usuario, false);
			// Saved directly, without the processar checks on status or processing state.
			super.update(nota, usuario);

		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}

	}

	/**
	 * Asks the gateway to force resolution of a pending or sent note. The gateway gets the city
	 * name in upper case (the company's alternative description when set, otherwise its city), the
	 * emitter CNPJ, forcar=true and the handle when known. The reply is stored in retorno, and the
	 * handle is adopted if the note had none. A log row is written in every case. On success the
	 * status becomes NFSE_AGUARDANDO_CONSULTA, so the next processar queries again. Exceptions are
	 * rethrown before that status change.
	 */
	protected NotaFiscalConsumidor resolve(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService saas) throws java.rmi.RemoteException, GenericException {

		try {

			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);

			if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){

				throw new GenericException("Nenhuma empresa da NFSe foi informada.");

			}

			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

			// A company without an alternative description and with a null city throws here.
			parameters.put("NomeCidade", !Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase());
			parameters.put("cnpj", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
			parameters.put("forcar", true);
			// The handle is sent only when known. Without it the gateway has only the city and
			// CNPJ to go on.
			if (!Validate.isNullOrEmpty(nota.getHandle())){
				parameters.put("Handle", nota.getHandle());
			}

			String response = saas.resolve(nota, config, parameters, usuario);

			// Three outcomes: a normal CSV reply, a reply prefixed "EXCEPTION" whose text (minus
			// the prefix) is kept, or an empty reply with a generic message.
			if (!Validate.isNullOrEmpty(response) && !response.startsWith("EXCEPTION")){ 

				if (!response.contains(",") && response.contains(";")){
					response = response.replace(";", ",");
				}

				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_RESOLVE, NFeConsulta.class);
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
				if (Validate.isNullOrEmpty(nota.getHandle()) && !Validate.isNullOrEmpty(nf.getHandle())){
					nota.setHandle(nf.getHandle());
				}
				nota.setRetorno(nf.getMotivo());

			}else if (!Validate.isNullOrEmpty(response) &&  response.startsWith("EXCEPTION")){

				// Example: "EXCEPTIONtimeout" stores "timeout".
				nota.setRetorno(response.replace("EXCEPTION", ""));

			}else{
				nota.setRetorno("Alguma inconsistência ocorreu durante a resolução da NFS-e/RPS.");
			}


		} catch (Exception e) {
			e.printStackTrace();

			nota.setRetorno(e.getLocalizedMessage());			
			throw new GenericException(e);

		} finally{		
			registrarLog(nota, NotaFiscalConsumidor.NFE_AGUARDANDO_CONSULTA, "Resolvendo situação da NF-e/RPS", nota.getRetorno(), nota.getNfeStatus(), NotaFiscalConsumidor.NFE_AGUARDANDO_CONSULTA, usuario, null);
		}

		// Reached only when no exception was thrown. The status is set on the object but not saved
		// here; processar saves it.
		nota.setNfeStatus(NotaFiscal.NFSE_AGUARDANDO_CONSULTA);
		return nota;

	}

	/**
	 * Downloads the note's PDF through a URL the gateway returns. The note is reloaded and its
	 * company looked up, with company lookup errors swallowed and then reported as a missing
	 * company. Notes still waiting for release or sending are refused. When config is null, the
	 * company's gateway config is read. The file goes through a temporary file into an RMIFile,
	 * and the temporary file is then deleted.
	 */
	@Override
	public RMIFile downloadPDF(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario) throws RemoteException, GenericException {

		if (nota==null || nota.getIdNotaFiscalConsumidor()==null){
			throw new GenericException("Nenhuma NF-e informada para esta operação.");
		}

		if (usuario==null || usuario.getIdUsuario()==null){
			throw new GenericException("Nenhum Usuário informado para esta operação.");
		}

		nota = super.findByOnlyPrimaryKey(nota, usuario);
		
		NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
		try {
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			empresa = super.findByOnlyPrimaryKey(empresa, usuario);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
			throw new GenericException("Nenhuma Empresa da NF-e informada para esta operação.");
		}
				
		// Only these two statuses are refused. Rejected or pending notes still reach the gateway,
		// which reports any problem through the EXCEPTION check below.
		if (NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nota.getNfeStatus()) || NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nota.getNfeStatus())){
			throw new GenericException("Esta NF-e ainda não fora autorizada.");
		}
		
		// Callers may pass null to have the gateway config resolved from the company.
		if (config==null){
			config = new NotaFiscalServicoGateway();
			config.setIdNotaFiscalServicoGateway(empresa.getIdNotaFiscalServicoGateway());
			config = this.findByOnlyPrimaryKey(config, null);
		}

		if (config==null){
			throw new GenericException("Configuração do gateway não encontrado para a empresa da nota fiscal.");
		}

		ManagerSaasService saas = new ManagerSaasServiceImpl();

		Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

		parameters.put("CNPJ", StringUtil.retiraFormatacao(nota.get_cnpjEmitente()));
		parameters.put("ChaveNota", nota.getCodigoChaveAcesso());
		parameters.put("Url", "1");
		
		// With Url "1", the gateway answers with a URL rather than file bytes. A null answer, or
		// one containing "EXCEPTION" in any case, is reported to the user with the returned text.
		String pdfFileUri = saas.imprimePDF(nota, config, parameters, usuario);
		if (pdfFileUri==null || pdfFileUri.toUpperCase().contains("EXCEPTION")){
			throw new GenericException("Nenhuma NF-e encontrada. O erro retornado foi: " + "\n" + pdfFileUri);
		}

		File out = null;
		InputStream is = null;
		OutputStream os = null;
		Client client = null;
		
		System.out.println("URL PDF: " + pdfFileUri);
		
		try {
			
			// The prefix carries the note id, for example "nfe_42", and the suffix is ".pdf". The
			// JVM adds a unique part in between, so concurrent downloads do not collide.
			out = File.createTempFile(FilenameUtils.removeExtension("nfe_" + nota.getIdNotaFiscalConsumidor()), ".pdf");
			ClientConfig clientConfig = new DefaultClientConfig();
			// Redirects are enabled through the client property, the client setter and
			// RedirectFilter, so a URL that answers with a redirect is followed to the file.
			clientConfig.getProperties().put("com.sun.jersey.client.property.followRedirects", true);
			client = Client.create(clientConfig);
			client.setFollowRedirects(true);			

			WebResource service = client.resource(UriBuilder.fromUri(pdfFileUri).build());
			// A GET on the URL returns the body as a stream, which IOUtils copies into the
			// temporary file.
			service.addFilter(new RedirectFilter());
			
			is = service.get(InputStream.class);			
			os = new FileOutputStream(out);
			IOUtils.copy(is, os);
			
			os.flush();
			os.close();
			is.close();
			client.destroy();

		} catch (Exception e) {
			e.printStackTrace();
			IOUtils.closeQuietly(os);
			if (client!=null){
				client.destroy();
			}
			throw new GenericException(e);

		} finally{
			if (is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		RMIFile f;
		try {
			// The temporary file is deleted right after the RMIFile is built. enviarEmail later
			// reads the PDF through getContent() and getOnlyFileName().
			f = new RMIFile(out);
			FileUtils.deleteQuietly(out);
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}

	/**
	 * Polling step for one note, run in its own transaction. The note and company are reloaded.
	 * Work happens only if the note is still changeable and its processing status is
	 * PROCESSAMENTO_EM_EXECUCAO; otherwise it rolls back and returns. The gateway is queried by
	 * integration id, and the reply and the previous status choose the next action. Whatever
	 * happens inside the action block, the note is updated and committed afterwards. Log rows are
	 * written in separate transactions.
	 */
	@Override
	public NotaFiscalConsumidor processar(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config,  Usuario usuario, Org org) 	throws java.rmi.RemoteException, GenericException {

		if (nota==null || nota.getIdNotaFiscalConsumidor() == null){
			throw new GenericException("Nenhuma NF-e informada para esta operação.");
		}
		
		if (usuario==null || usuario.getIdUsuario()==null){
			throw new GenericException("Nenhum Usuário informado para esta operação.");
		}

		if (config==null || config.getIdNotaFiscalServicoGateway()==null){
			throw new GenericException("Nenhuma Configuração da NFS-e informada para esta operação.");
		}
		
		if (Validate.isNullOrEmpty(nota.getNfeStatus())){
			throw new GenericException("A NF-e não possui um status.");
		}
		
		// Owned transaction. Every return path rolls it back or commits it, and the finally block
		// always closes it.
		Transaction trxx = DataModulo.newTransaction();

		try{
			try{

				trxx.startTransaction();
				
				// The stored row replaces the caller's object, so the status checks below use
				// database values.
				nota = super.findByOnlyPrimaryKey(nota, trxx, usuario);
				if (nota==null || nota.getIdNotaFiscalConsumidor()==null){
					throw new GenericException("Nenhuma NF-e encontrada para esta operação.");
				}
				
				NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
				empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
				empresa = super.findByOnlyPrimaryKey(empresa, trxx, usuario);
				if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
					throw new GenericException("Nenhuma Empresa da NFe foi encontrada para esta operação.");
				}

				// Both conditions must hold. A note waiting for release (PROCESSAMENTO_AGUARDANDO)
				// is skipped until liberarNotasParaTransmissao or the release step in
				// geraNotaFiscal sets EM_EXECUCAO.
				if (this.isPodeAlterarNFE(nota) && 
						(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO.equals(nota.getStatusProcessamento())))
				{

					// The caller's config is reloaded to get its full stored values.
					config = super.findByPrimaryKey(config, usuario);

					String statusAtual = null;

					try{
						ManagerSaasService saas = new ManagerSaasServiceImpl();
						NFeConsulta retorno = null;
						try{
							// A communication failure rolls back, logs the error in its own
							// transaction and returns the note unsaved, so the next run retries
							// the same step.
							retorno = this.findByIdIntegracao(nota, config, usuario, saas);
						} catch (Exception e) {
							e.printStackTrace();
							try{
								trxx.rollbackTransaction();
							}catch(SQLException e1){
								e1.printStackTrace();
							}
							// The log is written after the rollback. It survives because it opens
							// its own transaction.
							registrarLog(nota, "Consulta por ID de integração", "Erro de comunicação com o Manager Saas", e.getMessage(), nota.getNfeStatus(), nota.getNfeStatus(), usuario, null);
							return nota;
						}

						System.out.println(retorno);
						// The gateway reports no record and the note is waiting to be sent, so
						// this is a first transmission. Example: a freshly released note has no
						// gateway record and goes to transmitir. With no record and any other
						// status, the else branch maps the reply instead.
						if ("Nenhum registro encontrado.".equals(retorno.getHandle()) && 
								(NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nota.getNfeStatus()))){
						
														
							// If compareOnlyDates of today against the certificate expiry returns
							// 1, the note is left untouched (rollback, no transmission) until the
							// certificate is renewed.
							if ( (empresa.getDataVencimentoCertificado()!=null && DateUtil.compareOnlyDates(DateUtil.getCurrentDate(), empresa.getDataVencimentoCertificado())==1) ){
								
								try{
									trxx.rollbackTransaction();
								}catch(SQLException e1){
									e1.printStackTrace();
								}
								return nota;
								
							}else if ( (NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO.equals(nota.getNfeStatus())) ){

								// Marks the note as in progress before transmitting. The flag is
								// saved with the update below.
								if (!Validate.eq(nota.getProcessando(),1)){
									nota.setProcessando(1);
								}
								nota = this.transmitir(nota, config, usuario, saas);
							}
						}else{

							// The status before mapping is kept, because several branches depend
							// on the transition rather than on the new status alone.
							statusAtual = nota.getNfeStatus();

							System.out.println("STATUS ATUAL: "+ nota.getNfeStatus());							
							nota = this.processaRetornoTecnoSpeed(nota, retorno, config);
							System.out.println("STATUS PROCESSAMENTO: "+ nota.getNfeStatus());							

							// Branch order matters: the gateway's AUTORIZADA and CANCELADA are
							// handled before any rule based on the previous status. Example:
							// stored ENVIADA and gateway AUTORIZADA runs the authorization path,
							// not resolve.
							if (NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nota.getNfeStatus())){

								// An authorized note that the user had asked to cancel goes
								// straight to the gateway cancellation request.
								if (NotaFiscalConsumidor.NFE_AGUARDANDO_CANCELAMENTO.equals(statusAtual)){

									nota = this.cancelar(nota, config, usuario, saas);

								}else{

									nota = this.processsarAutorizacaoNotaFiscal(nota, empresa, config, usuario, org, trxx);

								}

							}else if (NotaFiscalConsumidor.NFE_CANCELADA.equals(nota.getNfeStatus())){

								// Clears the invoice data on the linked transaction within this
								// transaction.
								nota = this.processsarCancelamentoNotaFiscal(nota, config, usuario, org, trxx);

							}else if (NotaFiscalConsumidor.NFE_PENDENTE.equals(statusAtual) || 
									(NotaFiscalConsumidor.NFE_ENVIADA.equals(statusAtual) && 
											(!NotaFiscalConsumidor.NFE_REJEITADA.equals(nota.getNfeStatus())))){ 
								// Pending notes, and sent notes that did not come back rejected,
								// are sent to resolve. The status then becomes waiting for query.
								nota = this.resolve(nota, config, usuario, saas);

							}else if (NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE.equals(statusAtual)){

								// A pending discard is retried on every run until the gateway
								// confirms it.
								nota = this.descartar(nota, config, usuario, saas);

							}else if (NotaFiscalConsumidor.NFE_REJEITADA.equals(statusAtual) || 
									NotaFiscalConsumidor.NFE_REJEITADA.equals(nota.getNfeStatus())){

								// A rejected note is moved to pending discard, a note is appended
								// to the cancellation reason and stamped with the current time,
								// and a discard is requested immediately. Example: stored ENVIADA,
								// gateway REJEITADA, leads to this branch and then to descartar.
								nota.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE);
								nota.setMotivoCancelamento((Validate.isNullOrEmpty(nota.getMotivoCancelamento()) ? "" : nota.getMotivoCancelamento()) + "\nNota descartada automaticamente pelo JACAD.");
								nota.setDataCancelamento(new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()));

								nota = this.descartar(nota, config, usuario, saas);
							}                                                   
						}

					} catch (Exception e) {
						// Errors from any action are only logged, so the partially updated note is
						// still saved and committed below.
						e.printStackTrace();

						registrarLog(nota, statusAtual!=null?statusAtual:NotaFiscal.NFSE_AGUARDANDO_CONSULTA, "Erro durante o processamento da Nota Fiscal #"+nota.getIdNotaFiscalConsumidor(),e.getLocalizedMessage(), nota.getNfeStatus(), nota.getNfeStatus(), usuario, null);

					}

					// Saves the status, handle, number and retorno set by the branches above. This
					// is the only commit in processar.
					nota.setDadosBasicos(usuario, false);
					trxx.update(nota, usuario);
					trxx.commitTransaction();
					
				}else{
					// The note is final or not in execution, so nothing changes and the reloaded
					// note is returned.
					try{
						trxx.rollbackTransaction();
					}catch(SQLException e1){
						e1.printStackTrace();
					}
					return nota;
				}

			} catch (Exception e) {
				e.printStackTrace();

				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}

				throw new GenericException(e);

			}
		} finally{
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}		

		return nota;
	}

	/**
	 * Completes an authorization inside the caller's transaction. It copies the note's number,
	 * emission date, status and retorno onto the linked Transacao, and sends the PDF by e-mail
	 * when the company flag is 1. E-mail errors are only printed so that they never block the
	 * authorization. A log row is written in its own transaction.
	 */
	protected NotaFiscalConsumidor processsarAutorizacaoNotaFiscal(NotaFiscalConsumidor nota, NotaFiscalEmpresa empresa, NotaFiscalServicoGateway config, Usuario usuario, Org org, final Transaction trxx) throws GenericException, RemoteException, SQLException{

		Transacao tr = new Transacao();
		tr.setIdTransacao(nota.getIdTransacao());
		tr = super.findByOnlyPrimaryKey(tr, trxx, usuario);

		// A note whose transaction no longer exists still completes. Only the e-mail and the log
		// then apply.
		if (tr!=null && tr.getIdTransacao()!=null){                                                            

			tr.setNfseNumero(nota.getNumeroDocFiscal());
			tr.setNotaFiscal(nota.getNumeroDocFiscal());
			tr.setNfseEmissao(nota.getDataEmissao());
			tr.setNfseStatus(nota.getNfeStatus());
			tr.setNfseRetorno(nota.getRetorno());

			trxx.update(tr, usuario);
		}

		// The five-argument overload is used, which passes isEnvioDireto as false.
		if (Validate.eq(empresa.getEnviarNotaFiscalPorEmail(), 1)){
			try{
				this.enviarEmail(nota, config, usuario, org, false);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		// Written in a separate transaction, so it persists even if processar later rolls back.
		registrarLog(nota, NotaFiscalConsumidor.NFE_AUTORIZADA, "Nota Fiscal autorizada com sucesso", "", NotaFiscalConsumidor.NFE_AUTORIZADA, nota.getNfeStatus(), usuario, null);

		return nota;
	}

	/**
	 * Copies number, status and emission date from each authorized note onto its transactions with
	 * raw UPDATE statements, all in one transaction. Notes in any other status are skipped. Any
	 * failure rolls back every note in the list.
	 */
	@Override
	public void registrarNumeracaoTransacao(ArrayList<NotaFiscalConsumidor> notas, Usuario usuario) throws RemoteException, GenericException {

		if (Validate.isEmpty(notas)){
			throw new GenericException("Nenhuma NF-e informada");
		}

		if (usuario==null || usuario.getIdUsuario()==null){
			throw new GenericException("Nenhum usuário informado para esta operação");
		}

		Transaction trxx = DataModulo.newTransaction();
		try{
			try{

				trxx.startTransaction();

				for (NotaFiscalConsumidor nf : notas){

					// Compared against the NotaFiscal constant for the authorized status, so only
					// notes carrying that exact string are copied.
					if (!NotaFiscal.NFSE_AUTORIZADA.equals(nf.getNfeStatus())){
						continue;
					}

					// The lookup is restricted to the note's org and its transaction id.
					Transacao nft = new Transacao();
					nft.setId_org(nf.getId_org());					
					@SuppressWarnings("unchecked")
					ArrayList<Transacao> itens = (ArrayList<Transacao>) super.findByOthersFields(nft, trxx, usuario, " t.id_transacao = '"+nf.getIdTransacao()+ "' ", null, null);

					// o número vem do retorno do gateway; aspas simples são escapadas para o literal SQL
					String numeroDocFiscal = nf.getNumeroDocFiscal() == null ? null : nf.getNumeroDocFiscal().replace("'", "''");

					for (Transacao tr : itens){

						// The emission date is inserted as the Timestamp's toString text, and the
						// user id comes from usuario. The number uses the escaped value prepared
						// above.
						String query = ""
								+ "update "
								+ " 	tb_transacao tr "
								+ " set "
								+ "		tr.nfe_numero = '"+numeroDocFiscal+"', "
								+ "		tr.nota_fiscal = '"+numeroDocFiscal+"', "
								+ "		tr.nfe_status = '"+nf.getNfeStatus()+"', "
								+ "		tr.nfe_emissao = '"+nf.getDataEmissao()+"', "
								+ "		tr.data_alteracao = current_timestamp, "
								+ "		tr.id_usuario_alteracao = '"+usuario.getIdUsuario()+"' "
								+ " where "
								+ "		tr.id_transacao = " + tr.getIdTransacao();

						trxx.execute(query);
					}

				}

				// One commit for all notes. An exception on any of them rolls back every update.
				trxx.commitTransaction();

			} catch (Exception e) {
				e.printStackTrace();
				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				throw new GenericException(e);
			}
		} finally{
			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	/**
	 * Undoes the invoice data on the linked Transacao after a cancellation. Number, fiscal note,
	 * lot and emission date are set to null, and status and retorno are copied from the note. This
	 * runs inside the caller's transaction, and the log row goes to its own.
	 */
	protected NotaFiscalConsumidor processsarCancelamentoNotaFiscal(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, final Transaction trxx) throws GenericException, RemoteException, SQLException{

		Transacao tr = new Transacao();
		tr.setIdTransacao(nota.getIdTransacao());
		tr = super.findByPrimaryKey(tr, trxx, usuario);

		if (tr!=null && tr.getIdTransacao()!=null){                                                            

			// Clearing these fields lets the transaction's invoice fields show no active note
			// after the cancellation.
			tr.setNfseNumero(null);
			tr.setNotaFiscal(null);
			tr.setNfseLote(null);
			tr.setNfseEmissao(null);
			tr.setNfseStatus(nota.getNfeStatus());
			tr.setNfseRetorno(nota.getRetorno());

			trxx.update(tr, usuario);

		}

		// Logged with the authorized status as the operation, in a separate transaction.
		registrarLog(nota, NotaFiscalConsumidor.NFE_AUTORIZADA, "Nota Fiscal cancelada com sucesso", "", NotaFiscalConsumidor.NFE_AUTORIZADA, nota.getNfeStatus(), usuario, null);

		return nota;
	}

	/**
	 * Convenience overload. It always passes isEnvioDireto as false.
	 */
	@Override
	public void enviarEmail(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, boolean isRefreshObjects) throws RemoteException, GenericException {
		enviarEmail(nota, config, usuario, org, isRefreshObjects, false);
	}
	/**
	 * E-mails the authorized note's PDF to the recipient. The note, user, org and a config with an
	 * id are required. The note and config can be reloaded first. The call refuses unless
	 * isEnvioDireto is true. It then gets the org's e-mail account, downloads the PDF, writes it
	 * to the temp directory, builds the message with the attachment, sends it and fails if any
	 * recipient's status is not "ENVIO_REALIZADO". Every failure, including GenericException, is
	 * rethrown as GuiException.
	 */
	@Override
	public void enviarEmail(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, Org org, boolean isRefreshObjects, boolean isEnvioDireto) throws RemoteException, GenericException {

		if (nota==null || nota.getIdNotaFiscalConsumidor()==null){

			throw new GenericException("Nenhuma NF-e informada para esta operação.");

		}

		if (usuario==null || usuario.getIdUsuario()==null){

			throw new GenericException("Nenhum Usuário informado para esta operação.");

		}

		if (config==null || config.getIdNotaFiscalServicoGateway()==null){
			throw new GenericException("Nenhuma Configuração da NF-e informada para esta operação.");
		}

		if (org==null || org.getIdOrg()==null){
			throw new GenericException("Nenhuma Org informada para esta operação.");
		}


		if (config == null && nota.get_idNotaFiscalServicoGateway()==null){

			throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");

		}else if (config == null){

			config = new NotaFiscalServicoGateway();
			config.setIdNotaFiscalServicoGateway(nota.get_idNotaFiscalServicoGateway());
			config = this.findByOnlyPrimaryKey(config, null);

		}

		if (config==null || config.getIdNotaFiscalServicoGateway()==null){
			throw new GenericException("Nenhuma Configuração do gateway da NFS-e informada para esta operação.");
		}

		if (isRefreshObjects){

			nota = super.findByOnlyPrimaryKey(nota, usuario);
			config = super.findByOnlyPrimaryKey(config, usuario);

		}

		// Checked after the optional refresh, so a stale object is judged by its stored status
		// when isRefreshObjects is true.
		if (!NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nota.getNfeStatus())){

			throw new GenericException("Somente NF-e autorizadas podem ser enviadas por e-mail.");

		}


		// With isEnvioDireto false the method stops here, before any download or send.
		if (!isEnvioDireto){
			throw new GenericException("O serviço de envio de e-mails não está habitalado para o módulo de NF-e do SWA.JACAD.");
		}

		EmailFinanceiroManager em = ObjectManagerServerCache.getInstance().newInstance(EmailFinanceiroManager.class);
		try {

			IFacadeContaEmail fce = ObjectManagerServerCache.getInstance().newInstance(IFacadeContaEmail.class);
			// The sending account is the one returned for this org's NF-e mail.
			ContaEmail conta = fce.getEmailContaNFSE(org.getIdOrg());
			RMIFile file = this.downloadPDF(nota, config, usuario);

			// The PDF is rewritten to a predictable path in java.io.tmpdir, named from the
			// RMIFile, so the mail attachment can refer to a real file.
			String toSave = System.getProperty("java.io.tmpdir") + File.separator + file.getOnlyFileName();
			File novo = new File(toSave);

			// Locking on the interned path string serializes concurrent writers of the same file
			// name within this JVM. Writers of different names do not block each other.
			synchronized (toSave.intern()) {
				OutputStream output = new FileOutputStream(novo);
				try {
					IOUtils.write(file.getContent(), output);
					output.flush();
				} finally {
					output.close();
				}
			}

			// BaseEmailWrapper builds the base message from the note and account. The attachment
			// and text are added after that.
			EmailObject email = BaseEmailWrapper.getEmailObject(null, nota, conta);

			EmailAnexo ae = new EmailAnexo();
			ae.setDadosBasicos(usuario, true);
			ae.setFile(novo);
			ae.setFilename(file.getFileName());
			email.getAnexos().add(ae);

			// The text keeps angle-bracket placeholders for the mail layer. A CPF recipient gets
			// the personal form, a CNPJ recipient the company form, and a recipient with neither
			// keeps the wrapper's default text.
			if (!Validate.isNullOrEmpty(nota.get_cpfTomador())){
				email.setMensagem("Prezad<GENERO> <b><NOME>, segue em anexo a sua NF-e.");
			}else if (!Validate.isNullOrEmpty(nota.get_cnpjTomador())){
				email.setMensagem("Prezado <b><NOME_IMPRESSAO>, segue em anexo a sua NF-e.");
			}

			email.setTitulo("NF-e");

			// Each response entry reports one recipient. The first one that was not sent raises a
			// GuiException naming that address.
			ArrayList<EmailObject> response = em.enviarEmail(email, usuario);
			if (Validate.isNotEmpty(response)){
				for (EmailObject e : response){
					if (isEnvioDireto && !"ENVIO_REALIZADO".equals(e.getStatus())){
						throw new GuiException("Não foi possível enviar a NF-e para o tomador com o e-mail: "+e.getToEmail());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new GuiException(e);
		}		

	}

	/**
	 * Maps a gateway query reply onto the note. A non-empty handle and reason are copied, with one
	 * fixed error prefix and every '?' removed from the reason. The situation text sets nfeStatus,
	 * statusProcessamento and processando. An AUTORIZADA reply also takes the number, key, lot and
	 * authorization date, and is downgraded to rejected if authorized before emission. Finally nnf
	 * overrides the number unless the note is rejected. A null reply returns the note unchanged.
	 */
	protected NotaFiscalConsumidor processaRetornoTecnoSpeed(NotaFiscalConsumidor nota, NFeConsulta retorno, NotaFiscalServicoGateway config)throws GenericException, RemoteException{

		if (retorno==null){
			return nota;	
		}

		System.out.println(retorno.toString());
		
		// Empty values never erase a handle or reason already stored.
		if (!Validate.isNullOrEmpty(retorno.getHandle())){
			nota.setHandle(retorno.getHandle());
		}
		// Example: "EspdManNFSeScriptsConverterException,Falha?" becomes "Falha".
		if (!Validate.isNullOrEmpty(retorno.getMotivo())){
			nota.setRetorno(retorno.getMotivo().replace("EspdManNFSeScriptsConverterException,","").replace("?", ""));
		}

		// An empty situation keeps the note in execution as waiting for query, so processar polls
		// it again.
		if (Validate.isNullOrEmpty(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_CONSULTA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);

		}else if ("PENDENTE".equals(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_PENDENTE);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);

		}else if ("DISPENSADA".equals(retorno.getSituacao())){
			// DISPENSADA, CANCELADA, DENEGADA and AUTORIZADA end processing (processando 0,
			// PROCESSAMENTO_CONCLUIDO). Every other known situation stays in execution with
			// processando 1. Unknown situation texts leave the status untouched.
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_DISPENSADA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);

		}else if ("ENVIADA".equals(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_ENVIADA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);

		}else if ("CANCELADA".equals(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_CANCELADA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
			// An unparseable cancellation date is printed and left unset. The status change still
			// applies.
			if (!Validate.isNullOrEmpty(retorno.getDtcancelamento())){
				try{
					// Locked because the formatter is shared by every caller of this class.
					synchronized (SDF_DATA_CANCELAMENTO) {
						nota.setDataCancelamento(new java.sql.Timestamp((SDF_DATA_CANCELAMENTO.parse(retorno.getDtcancelamento())).getTime()));
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}else if ("REGISTRADA".equals(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_REGISTRADA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);

		}else if ("GERADA".equals(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_GERADA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);
			
		}else if ("DENEGADA".equals(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_DENEGADA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);

		}else if ("REJEITADA".equals(retorno.getSituacao())){
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_REJEITADA);
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
			nota.setProcessando(1);

		}else if ("AUTORIZADA".equals(retorno.getSituacao())){
			// On authorization the placeholder number and key from creation are replaced by the
			// gateway's nnota and chave, and the lot is stored.
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_AUTORIZADA);
			nota.setNumeroDocFiscal(retorno.getNnota());
			nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
			nota.setProcessando(0);
			nota.setCodigoChaveAcesso(retorno.getChave());
			nota.setLote(retorno.getLote());
			if (!Validate.isNullOrEmpty(retorno.getDtautorizacao())){ 
				try{
					synchronized (SDF_DATA_AUTORIZACAO) {
						nota.setDataAutorizacao(new java.sql.Timestamp((SDF_DATA_AUTORIZACAO.parse(retorno.getDtautorizacao())).getTime()));
					}
				}catch(ParseException e){
					e.printStackTrace();
				}
			}
			
			// The date sanity check runs only when an authorization date was parsed, and it needs
			// the company's skip flag.
			if (nota.getDataAutorizacao()!=null){
				
				NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
				empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
				try {
					empresa = super.findByOnlyPrimaryKey(empresa, null);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
					throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
				}
				
				// If the authorization day is earlier than the emission day and the company does
				// not disable the check, the note is turned into a rejected, inactive note with no
				// number. Example: emitted on the 10th and authorized on the 9th gives REJEITADA,
				// which processar then discards.
				if (!Validate.eq(empresa.getNaoValidarDataAutorizacao(), 1) && 
						(DateUtil.compareOnlyDates(new java.util.Date(nota.getDataAutorizacao().getTime()), new java.util.Date(nota.getDataEmissao().getTime())) < 0)){
					
					nota.setNfeStatus(NotaFiscalConsumidor.NFE_REJEITADA);
					nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
					nota.setRetorno("Nenhuma NF-e pode ser autorizada antes da sua emissão/competência: "+ (nota.getRetorno()==null? "sem mensagem de retorno da prefeitura." : nota.getRetorno()));
					nota.setMotivoCancelamento("O lote e/ou número é referente a uma nf-e antiga. Cancelada automaticamente pelo sistema JACAD");
					nota.setDataCancelamento(new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()));
					nota.setSituacao("INATIVA");
					nota.setNumeroDocFiscal(null);
					
				}
				
			}
		}

		// nnf wins over nnota for any non-rejected reply. A rejected note keeps the null number
		// set above.
		if (!NotaFiscalConsumidor.NFE_REJEITADA.equals(nota.getNfeStatus()) && !Validate.isNullOrEmpty(retorno.getNnf())){
			nota.setNumeroDocFiscal(retorno.getNnf());
		}

		return nota;
	}

	/**
	 * Returns false for authorized, cancelled, manually cancelled, discarded, dispensed and denied
	 * notes, and true for every other status, including null. processar uses this to stop polling
	 * notes in a final status.
	 */
	private boolean isPodeAlterarNFE(NotaFiscalConsumidor nota){

		if (NotaFiscalConsumidor.NFE_AUTORIZADA.equals(nota.getNfeStatus())){
			return false;
		}

		if (NotaFiscalConsumidor.NFE_CANCELADA.equals(nota.getNfeStatus()) ||
				NotaFiscalConsumidor.NFE_CANCELADA_MANUALMENTE.equals(nota.getNfeStatus())){

			return false;

		}else if (NotaFiscalConsumidor.NFE_DESCARTADA.equals(nota.getNfeStatus())){

			return false;

		}else if (NotaFiscalConsumidor.NFE_DISPENSADA.equals(nota.getNfeStatus())){

			return false;

		}else if (NotaFiscalConsumidor.NFE_DENEGADA.equals(nota.getNfeStatus())){

			return false;

		}


		return true;
	}
	
	/**
	 * Sends the tx2 for one note and maps the immediate reply. A normal reply can mark the note
	 * rejected, still processing (ENVIADA) or, when it contains "AUTORIZADO", fully mapped. An
	 * EXCEPTION-prefixed reply can mark it rejected. A null reply sets waiting for query. Network,
	 * timeout and signature errors put the note back to waiting for send for a retry, and other
	 * exceptions set ERRO_ENVIO. A log row is always written in its own transaction.
	 */
	protected NotaFiscalConsumidor transmitir(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {

		String response = null;

		try{

			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			// geraTx2 may throw, for example when the recipient has neither CPF nor CNPJ. That
			// lands in the catch below as ERRO_ENVIO.
			LinkedList<String> tx2 = this.geraTx2(nota, usuario);
			parameters.put("arquivo", this.tx2ToParameterString(tx2));
			response = saas.envia(nota, config, parameters, usuario);

			System.out.println("RESPONSE ENVIO TECNOSPEED: " + response);

			// A reply not starting with "EXCEPTION", in any case, is treated as a normal CSV
			// answer.
			if (response!=null && !response.toUpperCase().startsWith("EXCEPTION")){
				// Only the part before the first carriage return is parsed. Example:
				// "motivo,situacao\rextra" keeps "motivo,situacao".
				if (response.contains("\r")){
					String[] split = response.split("\r");
					response = split[0];
				}
				
				if (!response.contains(",") && response.contains(";")){
					response = response.replace(";", ",");
				}

				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_AUTORIZADA, NFeConsulta.class); 

				// Both rejection texts are matched case-insensitively against the whole reply
				// line.
				if ( response.toUpperCase().contains("REJEITADA") ||
					 response.toUpperCase().contains("LOTE DE NOTAS REJEITADO PELO SERVIDOR")){
					nota.setNfeStatus(NotaFiscal.NFSE_REJEITADA);
				}
				
				// Case-sensitive match. The note becomes ENVIADA, and processar later sends it to
				// resolve unless it comes back rejected.
				if ( response.contains("Lote ainda em processamento")){
					nota.setNfeStatus(NotaFiscalConsumidor.NFE_ENVIADA);
				}
				
				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));
				if (!Validate.isNullOrEmpty(nf.getHandle())){
					nota.setHandle(nf.getHandle());
				}
				
				// Only an "AUTORIZADO" reply runs the full mapper. Otherwise the status stays as
				// set above, or unchanged.
				if ( response.toUpperCase().contains("AUTORIZADO") ){
					nota = this.processaRetornoTecnoSpeed(nota, nf, config);
				}

			}else if (response!=null && !response.toUpperCase().startsWith("NOTA REJEITADA")){ 

				// Reached only for replies starting with "EXCEPTION" in any case, since all other
				// non-null replies took the first branch.
				if (!response.contains(",") && response.contains(";")){
					response = response.replace(";", ",");
				}

				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_AUTORIZADA, NFeConsulta.class); 
				
				// Only "REJEITADO" in the text marks rejection. Otherwise only the reason is
				// stored and the status is unchanged.
				if (response.toUpperCase().contains("REJEITADO") ){
					nota.setNfeStatus(NotaFiscalConsumidor.NFE_REJEITADA);
				}

				nota.setRetorno(nf.getMotivo().replace("\\delimiter", ""));


			}else{
				// A null reply is taken as accepted. The next processar run will query for the
				// result.
				nota.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_CONSULTA);
				nota.setRetorno("NF-e enviada com sucesso.");
			}

		} catch (Exception e) {
			e.printStackTrace();

			response = e.getMessage();

			// A null message, or one without any of the three retryable texts, is a hard send
			// error.
			if (e.getMessage()==null || (!e.getMessage().contains("Erro ao Enviar") && !e.getMessage().contains("Read time") && !e.getMessage().contains("EspdManNFSeSignatureException"))){

				nota.setNfeStatus(NotaFiscalConsumidor.NFE_ERRO_ENVIO); 
				nota.setRetorno(e.getMessage());

			}else{

				if (!response.contains(",") && response.contains(";")){
					response = response.replace(";", ",");
				}

				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_VENCIMENTO_CERTIFICADO, NFeConsulta.class); 

				// Retryable failures restore waiting for send, so the next processar run transmits
				// again. The reason comes from parsing the message with the certificate-error
				// layout.
				nota.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO);
				nota.setRetorno(nf.getMotivo());
				response = response.replace("EspdManNFSeSignatureException", "").replace(",", "").replace("Erro ao Assinar: ", "");
			}

		}finally{
			// The log records AGUARDANDO_ENVIO as the previous status whatever the note held, and
			// the final status as the new one.
			registrarLog(nota, NotaFiscalConsumidor.NFE_ENVIADA, "Trasmitiu a nota fiscal #"+nota.getIdNotaFiscalConsumidor(), response, NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO, nota.getNfeStatus(), usuario, null);
		}

		return nota;
	}

	/**
	 * Requests a discard of a note the gateway already knows. It needs a handle and sends the
	 * access key and lot. A reply starting "OK" marks the note discarded, inactive and concluded.
	 * Any other reply keeps it pending discard for the next processar run. An exception saying no
	 * NF-e was found also counts as discarded. A log row is always written.
	 */
	protected NotaFiscalConsumidor descartar(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {

		// Thrown before the try, so there is no log row. In processar the exception is caught and
		// only logged, and the note is saved unchanged.
		if (Validate.isNullOrEmpty(nota.getHandle())){
			throw new GenericException("A NF-e informada não possui Handle ainda, e por isto não pode ser descartada ainda.");
		}

		try{

			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			try {
				empresa = super.findByOnlyPrimaryKey(empresa, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
				throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
			}

			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("ChaveNota", nota.getCodigoChaveAcesso());
			parameters.put("NumeroLote", nota.getLote());


			// The raw reply is kept as the note's retorno in both outcomes.
			String response = saas.descarta(nota, config, parameters, usuario);

			System.out.println("RESPONSE DESCARTE: " + response);

			// Example: "OK - descartada" marks the note discarded. "Erro..." leaves it pending
			// discard.
			if (response!=null && response.startsWith("OK")){
				nota.setDataCancelamento(new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfeStatus(NotaFiscalConsumidor.NFE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
			}else{
				nota.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE);
			}
			nota.setRetorno(response);

		} catch (Exception e) {
			e.printStackTrace();

			// The gateway having no such note is treated as a completed discard.
			if (e.getMessage().contains("Nenhuma NF-e foi encontrada")){
				nota.setDataCancelamento(new java.sql.Timestamp(Calendar.getInstance().getTimeInMillis()));
				nota.setSituacao("INATIVA");
				nota.setNfeStatus(NotaFiscalConsumidor.NFE_DESCARTADA);
				nota.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_CONCLUIDO);
				nota.setProcessando(0);
			}else{
				nota.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE);
				nota.setRetorno(e.getLocalizedMessage());
			}	

		} finally{         
			registrarLog(nota, NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE, "Solicitou o descarte da nota fiscal", nota.getRetorno(), NotaFiscalConsumidor.NFE_AGUARDANDO_DESCARTE, nota.getNfeStatus(), usuario, null);
		}

		return nota;
	}
	/**
	 * Requests cancellation of an authorized note, with the key and the stored cancellation reason
	 * as justification. The status is first set to waiting for query. It becomes CANCELADA only
	 * when the reply contains "EVENTO REGISTRADO E VINCULADO", in any case. Exceptions are not
	 * rethrown: their message becomes the retorno and the note is returned. A log row is always
	 * written.
	 */
	protected NotaFiscalConsumidor cancelar(NotaFiscalConsumidor nota, NotaFiscalServicoGateway config, Usuario usuario, ManagerSaasService saas) throws RemoteException, GenericException {

		String response = "";
		try{

			NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
			empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
			try {
				empresa = super.findByOnlyPrimaryKey(empresa, null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (empresa==null || empresa.getIdNotaFiscalEmpresa()==null){
				throw new GenericException("Empresa da NFe não foi encontrada para realizar esta operação.");
			}

			Map<String, Object> parameters = new WeakHashMap<String, Object>(0);
			parameters.put("ChaveNota", nota.getCodigoChaveAcesso());
			parameters.put("Justificativa", nota.getMotivoCancelamento());

			response = saas.cancela(nota, config, parameters, usuario);

			System.out.println("RESPONSE CANCELAR: " + response);
			// Set before parsing, so an unparseable reply still leaves the note to be queried
			// again on the next run.
			nota.setNfeStatus(NotaFiscalConsumidor.NFE_AGUARDANDO_CONSULTA);
			if (!Validate.isNullOrEmpty(response) && !response.toUpperCase().startsWith("EXCEPTION")){

				if (!response.contains(",") && response.contains(";")){
					response = response.replace(";", ",");
				}

				NFeConsulta nf = (NFeConsulta) StringUtil.csvToObject(response, ",", NOTA_FISCAL_RETORNO_SOLICITACAO_CANCELAMENTO, NFeConsulta.class);
				nota.setRetorno(nf.getMotivo());
				// This phrase is the only reply text that confirms the cancellation. Any other
				// reply leaves the note waiting for query.
				if (response.toUpperCase().contains("EVENTO REGISTRADO E VINCULADO")){
					nota.setNfeStatus(NotaFiscalConsumidor.NFE_CANCELADA);
				}

			}else if (!Validate.isNullOrEmpty(response) &&  response.startsWith("EXCEPTION")){

				nota.setRetorno(response.replace("EXCEPTION", ""));

			}else{

				nota.setRetorno("Alguma inconsistência ocorreu durante a solicitação de cancelamento.");

			}


		} catch (Exception e) {
			e.printStackTrace();

			// The error text is kept on the note, and processar saves it with the
			// waiting-for-query status.
			nota.setRetorno(e.getLocalizedMessage());

		}finally{		
			registrarLog(nota, NotaFiscalConsumidor.NFE_AGUARDANDO_CANCELAMENTO, "Solicitou o cancelamento da nota fiscal", nota.getRetorno(), NotaFiscalConsumidor.NFE_AGUARDANDO_CANCELAMENTO, nota.getNfeStatus(), usuario, null);
		}

		return nota;
	}

	/**
	 * Joins the lines with CRLF after each one, including the last. Example: ["formato=tx2",
	 * "INCLUIR"] becomes "formato=tx2\r\nINCLUIR\r\n". Blank separator entries become empty lines.
	 */
	private String tx2ToParameterString(LinkedList<String> tx2) {

		String result = "";
		for (String s : tx2) {
			result+=s+"\r\n";
		}

		return result;
	}
	
	/**
	 * Releases notes for transmission. Only notes waiting for release are changed. They become
	 * waiting for send, in execution, with processando 1, which is exactly what processar needs to
	 * pick them up. Each note is updated and logged separately with no shared transaction, so a
	 * failure partway leaves earlier notes released.
	 */
	@Override
	public void liberarNotasParaTransmissao(ArrayList<NotaFiscalConsumidor> notas, Usuario usuario) throws java.rmi.RemoteException, GenericException {
		
		for (NotaFiscalConsumidor nf : notas) {
			// Notes in any other status are skipped, so releasing the same list twice has no
			// further effect.
			if (!NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO.equals(nf.getNfeStatus())){
				continue;
			}
			
			nf.setNfeStatus((NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO));
			nf.setStatusProcessamento(NotaFiscalConsumidor.PROCESSAMENTO_EM_EXECUCAO);
			nf.setProcessando(1);
			nf.setDadosBasicos(usuario, false);
			// The caller's object is saved as it is, without reloading from the database first.
			super.update(nf, usuario);
			registrarLog(nf, NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO, "Nota Liberada para envio", null, NotaFiscalConsumidor.NFE_AGUARDANDO_LIBERACAO_ENVIO, NotaFiscalConsumidor.NFE_AGUARDANDO_ENVIO, usuario, null);
		}
	
	}

}
